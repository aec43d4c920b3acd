/*
 * Builds the allergy summary for a patient: buildSummaries wraps transform's result in a
 * one-element list whose single KeyAndAPO carries no key, and transform keeps only the allergy
 * list on a fresh Patient.
 */
package com.ralvabex.dao.summary;

import com.ralvabex.model.patient.Allergy;
import com.ralvabex.model.patient.Patient;

import java.util.ArrayList;
import java.util.List;

public class AllergyDAO extends SummaryDAO {

    @Override
    protected String getPrefix() {
        return "allergy_";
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
     * Returns null for a null patient or when allergies are null or empty, so buildSummaries then
     * yields one entry whose APO is null; no source is attached.
     */
    private Patient transform(Patient APO) {
        if (APO == null) {
            return null;
        }
        Patient transformedAPO = new Patient();

        List<Allergy> allergies = APO.getAllergies();

        if (allergies == null || allergies.isEmpty()) {
            return null;
        }
        transformedAPO.setAllergies(allergies);
        return transformedAPO;

    }
}
