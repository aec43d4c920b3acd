package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.Administration;
import com.ralvabex.model.patient.Patient;

/**
 * Appends every administration of the existing patient to the new one, with no duplicate check.
 */
public class AdminReconciler {

    public void mergeAdministration(Patient existingP, Patient newP){

       Iterable<Administration> existingAdm = existingP.getAdministrations();

       if (existingAdm != null){

           for(Administration administration:existingAdm){
               newP.addAdministration(administration);
           }
       }
    }
}
