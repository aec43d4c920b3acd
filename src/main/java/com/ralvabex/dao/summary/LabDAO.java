/*
 * Builds the lab summary: buildSummaries puts transform's result into a one-element list whose
 * single entry has no key.
 */
package com.ralvabex.dao.summary;

import com.ralvabex.model.patient.LabResult;
import com.ralvabex.model.patient.Patient;

import java.util.ArrayList;
import java.util.List;

public class LabDAO extends SummaryDAO {

    @Override
    protected String getPrefix() {
        return "lab_";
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
     * Keeps only the lab result list on a fresh Patient without adding a source; a null patient or
     * a null or empty list gives null, still wrapped as one entry.
     */
    private Patient transform(Patient APO) {
        if (APO == null) {
            return null;
        }
        Patient transformedAPO = new Patient();

        List<LabResult> labs = APO.getLabs();

        if (labs == null || labs.isEmpty()) {
            return null;
        }
        transformedAPO.setLabs(labs);
        return transformedAPO;

    }
}
