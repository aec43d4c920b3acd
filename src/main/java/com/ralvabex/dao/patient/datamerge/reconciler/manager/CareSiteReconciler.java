/*
 * Feeds each care site of existingP to newP.addCareSite in iteration order; when existingP returns
 * a null care site list, newP is left as it was.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.model.patient.CareSite;
import com.ralvabex.model.patient.Patient;

public class CareSiteReconciler {

    public void mergeCareSites(Patient existingP, Patient newP) {

        Iterable<CareSite> existingCar = existingP.getCareSites();

        if (existingCar != null) {

            for (CareSite careSite : existingCar) {
                newP.addCareSite(careSite);
            }
        }
    }

}
