/*
 * Produces the problem summary: buildSummaries returns a one-element list whose entry has no key
 * and holds transform's result.
 */
package com.ralvabex.dao.summary;

import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Problem;

import java.util.ArrayList;
import java.util.List;

public class ProblemDAO extends SummaryDAO {

    @Override
    protected String getPrefix() {
        return "problem_";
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
     * The result holds nothing but the problem list and no source; a null patient or a null or
     * empty list makes it null, which buildSummaries then wraps as one entry.
     */
    private Patient transform(Patient APO) {
        if (APO == null) {
            return null;
        }
        Patient transformedAPO = new Patient();

        List<Problem> problems = APO.getProblems();

        if (problems == null || problems.isEmpty()) {
            return null;
        }
        transformedAPO.setProblems(problems);
        return transformedAPO;

    }
}
