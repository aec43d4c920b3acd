/*
 * Passes each clinical actor held by existingP to newP.addClinicalActor in iteration order, and
 * leaves newP unchanged when existingP returns a null list of clinical actors.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.Patient;

public class ClinicalActorReconciler {

    public void mergeClinicalActors(Patient existingP, Patient newP) {

        Iterable<ClinicalActor> existingCli = existingP.getClinicalActors();

        if (existingCli != null) {

            for (ClinicalActor clinicalActor : existingCli) {
                newP.addClinicalActor(clinicalActor);
            }
        }
    }

}
