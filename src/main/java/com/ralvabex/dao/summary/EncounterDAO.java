/*
 * Splits a patient into one summary per encounter and merges two such summaries. Each entry, keyed
 * by MergeHelper.getSummaryKey of the encounter's original id, holds that encounter, the clinical
 * actors it references and a source from the whole patient; buildKeys yields the same keys in the
 * same order. mergeTwoAPOs pools encounters and actors from both inputs and keeps only actors that
 * some merged encounter still references.
 */
package com.ralvabex.dao.summary;

import com.ralvabex.dao.merge.MappedBaseObjectMerger;
import com.ralvabex.dao.merge.MergeHelper;
import com.ralvabex.model.patient.BaseObject;
import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.Encounter;
import com.ralvabex.model.patient.Patient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EncounterDAO extends SummaryDAO {

    @Override
    protected String getPrefix() {
        return "encounter_";
    }

    @Override
    protected List<KeyAndAPO> buildSummaries(Patient APO) {
        if (APO == null) {
            return null;
        }
        return buildKeyAndApoList(APO);
    }

    @Override
    protected List<String> buildKeys(Patient APO) {
        // A null patient or encounter list gives null; an empty encounter list gives an empty key
        // list.
        if (APO == null || APO.getEncounters() == null) {
            return null;
        }
        List<String> keys = new ArrayList<String>();
        for (Encounter encounter : APO.getEncounters()) {
            String key = MergeHelper.getSummaryKey(encounter.getOriginalId());
            keys.add(key);
        }
        return keys;
    }

    private List<KeyAndAPO> buildKeyAndApoList(Patient APO) {
        if (APO == null || APO.getEncounters() == null) {
            return null;
        }
        List<KeyAndAPO> keyAndAPOList = new ArrayList<KeyAndAPO>();
        for (Encounter encounter : APO.getEncounters()) {
            String key = MergeHelper.getSummaryKey(encounter.getOriginalId());
            Patient encounterPatient = new Patient();
            encounterPatient.addEncounter(encounter);
            // Actors are looked up in the full input patient by the encounter's primary and
            // supplementary ids, so each single-encounter summary carries the actors it names.
            MergeHelper.addClinicalActorIfNotNull(encounterPatient, APO, encounter.getPrimaryClinicalActorId());
            MergeHelper.addClinicalActorsIfNotNull(encounterPatient, APO, encounter.getSupplementaryClinicalActorIds());
            encounterPatient.addSource(createSourceWithLatestSourceDate(APO));
            KeyAndAPO keyAndAPO = new KeyAndAPO(key, encounterPatient);
            keyAndAPOList.add(keyAndAPO);
        }
        return keyAndAPOList;
    }

    @Override
    protected Patient mergeTwoAPOs(Patient existingPatient, Patient newPatient) throws Exception {
        // A null on either side returns the other unchanged.
        if (existingPatient == null || newPatient == null) {
            return (existingPatient == null) ? newPatient : existingPatient;
        }
        Patient mergedPatient = new Patient();

        Patient basePatient;
        Patient additionalPatient;
        // The new patient becomes base only with a strictly later latest source date; ties keep
        // the existing one.
        if (MergeHelper.getLatestSourceDate(newPatient).isAfter(MergeHelper.getLatestSourceDate(existingPatient))) {
            basePatient = newPatient;
            additionalPatient = existingPatient;
        }
        else {
            basePatient = existingPatient;
            additionalPatient = newPatient;
        }
        mergedPatient.addSource(createSourceWithLatestSourceDate(basePatient));

        // Actors from both sides are pooled only to be looked up by UUID below; none is added to
        // the result directly.
        MappedBaseObjectMerger clinicalActorMerger = new MappedBaseObjectMerger();
        clinicalActorMerger.addBaseObjects(basePatient.getClinicalActors());
        clinicalActorMerger.addBaseObjects(additionalPatient.getClinicalActors());

        MappedBaseObjectMerger encounterMerger = new MappedBaseObjectMerger();
        encounterMerger.addBaseObjects(basePatient.getEncounters());
        encounterMerger.addBaseObjects(additionalPatient.getEncounters());

        // A List with contains checks keeps the ids distinct in first-seen order, e.g. encounters
        // E1 (primary A, supplementary B and A) then E2 (primary B) give A, B.
        List<UUID> providersToAdd = new ArrayList<UUID>();

        for (BaseObject encounterObject : encounterMerger.getBaseObjects()) {
            Encounter mergedEncounter = (Encounter) encounterObject;
            mergedPatient.addEncounter(mergedEncounter);
            if (mergedEncounter.getPrimaryClinicalActorId() != null && !providersToAdd.contains(mergedEncounter.getPrimaryClinicalActorId())) {
                providersToAdd.add(mergedEncounter.getPrimaryClinicalActorId());
            }
            for (UUID clinicalActorUUID : mergedEncounter.getSupplementaryClinicalActorIds()) {
                if (clinicalActorUUID != null && !providersToAdd.contains(clinicalActorUUID)) {
                    providersToAdd.add(clinicalActorUUID);
                }
            }
        }
        // An actor that no merged encounter names is left out of the merged patient.
        for (UUID providerId : providersToAdd) {
            ClinicalActor provider = (ClinicalActor) clinicalActorMerger.getBaseObjectByUUID(providerId);
            // an encounter may reference an actor that neither patient carries
            if (provider != null) {
                mergedPatient.addClinicalActor(provider);
            }
        }
        return mergedPatient;
    }
}
