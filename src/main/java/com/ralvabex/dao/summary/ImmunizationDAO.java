/*
 * Builds the immunization summary from a patient's administrations, returned by buildSummaries as
 * a single entry with no key.
 */
package com.ralvabex.dao.summary;

import com.ralvabex.model.patient.Administration;
import com.ralvabex.model.patient.Patient;

import java.util.ArrayList;
import java.util.List;

public class ImmunizationDAO extends SummaryDAO {

    @Override
    protected String getPrefix() {
        return "immunization_";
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
     * Copies only the administration list onto a fresh Patient with no source; a null patient or a
     * null or empty list returns null, and the single entry's APO is then null.
     */
    private Patient transform(Patient APO) {
        if (APO == null) {
            return null;
        }
        Patient transformedAPO = new Patient();

        List<Administration> administrations = APO.getAdministrations();

        if (administrations == null || administrations.isEmpty()) {
            return null;
        }
        transformedAPO.setAdministrations(administrations);
        return transformedAPO;

    }
}
