package com.ralvabex.dao.patient.datamerge;

import com.ralvabex.model.patient.Patient;

/**
 This interface can be used to do any custom clean up or reconsciliation of
 data elements within an existing patient record and a new patient record.
 */
public interface DataReconciler {

    /** This is a convenience method that clients can use to reconcile two patients */
    public void mergeData(Patient existingP, Patient newP);

}
