/*
 * Passes each family history entry of existingP to newP.addFamilyHistory in iteration order, and
 * leaves newP unchanged when existingP returns a null family history list.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.FamilyHistory;
import com.ralvabex.model.patient.Patient;

public class FamilyHistoryReconciler {

    public void mergeFamilyHistory(Patient existingP, Patient newP){

        Iterable<FamilyHistory> existingFam = existingP.getFamilyHistories();

        if(existingFam != null){
            for(FamilyHistory familyHistory:existingFam){
                newP.addFamilyHistory(familyHistory);
            }
        }
    }
}
