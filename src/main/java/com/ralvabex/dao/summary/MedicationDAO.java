/*
 * Produces the prescription summary, returned by buildSummaries as a one-element list holding
 * transform's result under a null key.
 */
package com.ralvabex.dao.summary;

import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Prescription;

import java.util.ArrayList;
import java.util.List;

public class MedicationDAO extends SummaryDAO {

    @Override
    protected String getPrefix() {
        return "medication_";
    }

    @Override
    protected List<KeyAndAPO> buildSummaries(Patient APO) {
        Patient transformedAPO = transform(APO);
        KeyAndAPO keyAndAPO = new KeyAndAPO(transformedAPO);
        List<KeyAndAPO> keyAndAPOList = new ArrayList<KeyAndAPO>();
        keyAndAPOList.add(keyAndAPO);
        return keyAndAPOList;
    }

    /**
     * A fresh Patient receives only the prescriptions, with no source attached; null comes back
     * for a null patient or when prescriptions are null or empty, and buildSummaries still wraps
     * that null.
     */
    private Patient transform(Patient APO) {
        if (APO == null) {
            return null;
        }
        Patient transformedAPO = new Patient();

        List<Prescription> prescriptions = APO.getPrescriptions();

        if (prescriptions == null || prescriptions.isEmpty()) {
            return null;
        }
        transformedAPO.setPrescriptions(prescriptions);
        return transformedAPO;

    }
}
