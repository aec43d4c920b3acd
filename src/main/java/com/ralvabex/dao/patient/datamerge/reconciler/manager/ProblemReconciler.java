/*
 * Passes each problem of existingP to newP.addProblem in iteration order; a null problem list on
 * existingP leaves newP unchanged.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Problem;

public class ProblemReconciler {

   public void mergeProblems(Patient existingP,Patient newP){

       Iterable<Problem> existingProb = existingP.getProblems();

       if(existingProb != null){
           for (Problem problem:existingProb){
             newP.addProblem(problem);
           }
       }

   }

}
