/*
 * Passes each biometric value held by existingP to newP.addBiometricValue in iteration order, and
 * does nothing when existingP returns no biometric value list at all.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.BiometricValue;
import com.ralvabex.model.patient.Patient;

public class BioMetricValueReconciler {

    public void mergeBioMetrics(Patient existingP, Patient newP) {

        Iterable<BiometricValue> existingBio = existingP.getBiometricValues();

        if (existingBio != null) {

            for (BiometricValue biometricValue : existingBio) {
                newP.addBiometricValue(biometricValue);
            }
        }
    }

}
