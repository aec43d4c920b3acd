/*
 * Hands each prescription held by existingP to newP.addPrescription in iteration order; a null
 * prescription list on existingP leaves newP unchanged.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Prescription;

public class PrescriptionReconciler {

    public void mergePrescriptions(Patient existingP,Patient newP){

       Iterable<Prescription> existingPre = existingP.getPrescriptions();

       if (existingPre != null){

           for(Prescription prescription:existingPre){
               newP.addPrescription(prescription);
           }
       }
    }
}
