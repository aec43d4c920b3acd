/*
 * Splits a patient into one summary per clinical actor and merges two such summaries.
 * buildSummaries and buildKeys both walk getClinicalActors in the same order and derive each key
 * with MergeHelper.getSummaryKey from the actor's original id, so the two lists match entry for
 * entry. mergeTwoAPOs rebuilds one patient from the actors of both inputs, led by whichever has
 * the later source date.
 */
package com.ralvabex.dao.summary;

import com.ralvabex.dao.merge.MappedBaseObjectMerger;
import com.ralvabex.dao.merge.MergeHelper;
import com.ralvabex.model.patient.BaseObject;
import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.Patient;

import java.util.ArrayList;
import java.util.List;

public class ClinicalActorDAO extends SummaryDAO {

    @Override
    protected String getPrefix() {
        return "clinicalactor_";
    }

    @Override
    protected List<KeyAndAPO> buildSummaries(Patient APO) {
        if (APO == null) {
            return null;
        }
        return transform(APO);
    }

    @Override
    protected List<String> buildKeys(Patient APO) {
        // A null patient or null actor list gives null, while an empty actor list gives an empty
        // key list.
        if (APO == null || APO.getClinicalActors() == null) {
            return null;
        }
        List<String> keys = new ArrayList<String>();
        for (ClinicalActor actor : APO.getClinicalActors()) {
            String key = MergeHelper.getSummaryKey(actor.getOriginalId());
            keys.add(key);
        }
        return keys;
    }

    /**
     * Each entry is a fresh Patient holding one actor and a source built from the whole input
     * patient, so all actors of one patient get the same source.
     */
    private List<KeyAndAPO> transform(Patient APO) {
        if (APO == null || APO.getClinicalActors() == null) {
            return null;
        }
        List<KeyAndAPO> keyAndAPOList = new ArrayList<KeyAndAPO>();
        for (ClinicalActor actor : APO.getClinicalActors()) {
            String key = MergeHelper.getSummaryKey(actor.getOriginalId());
            Patient clinicalActorPatient = new Patient();
            clinicalActorPatient.addClinicalActor(actor);
            clinicalActorPatient.addSource(createSourceWithLatestSourceDate(APO));
            KeyAndAPO keyAndAPO = new KeyAndAPO(key, clinicalActorPatient);
            keyAndAPOList.add(keyAndAPO);
        }
        return keyAndAPOList;
    }

    @Override
    protected Patient mergeTwoAPOs(Patient existingPatient, Patient newPatient) throws Exception {
        // When either side is null the other is returned as is, so two nulls yield null.
        if (existingPatient == null || newPatient == null) {
            return (existingPatient == null) ? newPatient : existingPatient;
        }
        Patient mergedPatient = new Patient();

        Patient basePatient;
        Patient additionalPatient;
        // The new patient leads only when its latest source date is strictly later; equal dates
        // keep the existing one as base.
        if (MergeHelper.getLatestSourceDate(newPatient).isAfter(MergeHelper.getLatestSourceDate(existingPatient))) {
            basePatient = newPatient;
            additionalPatient = existingPatient;
        }
        else {
            basePatient = existingPatient;
            additionalPatient = newPatient;
        }
        mergedPatient.addSource(createSourceWithLatestSourceDate(basePatient));

        MappedBaseObjectMerger clinicalActorMerger = new MappedBaseObjectMerger();
        // Base actors go into the merger before the additional ones; the merged actor order is
        // whatever getBaseObjects returns.
        clinicalActorMerger.addBaseObjects(basePatient.getClinicalActors());
        clinicalActorMerger.addBaseObjects(additionalPatient.getClinicalActors());

        for (BaseObject clinicalActorObject : clinicalActorMerger.getBaseObjects()) {
            // A non-actor fails at run time with ClassCastException.
            ClinicalActor mergedClinicalActor = (ClinicalActor) clinicalActorObject;
            mergedPatient.addClinicalActor(mergedClinicalActor);
        }
        return mergedPatient;
    }
}
