/*
 * Hands each allergy of existingP to newP.addAllergy in the existing list's order; a null allergy
 * list on existingP leaves newP unchanged.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.Allergy;
import com.ralvabex.model.patient.Patient;

public class AllergyReconciler {

   public void mergeAllergyResults(Patient existingP,Patient newP){

       Iterable<Allergy> existingAll = existingP.getAllergies();

        if(existingAll != null){
           
             for ( Allergy allergy: existingAll){
                 newP.addAllergy(allergy);
             }   
        }
   }

}
