/*
 * Feeds each lab result of existingP to newP.addLabResult in iteration order; a null lab list on
 * existingP leaves newP unchanged.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.LabResult;
import com.ralvabex.model.patient.Patient;

public class LabResultReconciler {

   public void mergeLabResults(Patient existingP,Patient newP){

      Iterable<LabResult> existingLabs = existingP.getLabs();

      if(existingLabs != null){

          for (LabResult labResult:existingLabs){
             newP.addLabResult(labResult);
          }
      }

    }

}
