/*
 * Gathers a patient's demographics, contact details, external ids and metadata into one summary
 * and merges two such summaries. buildSummaries returns a one-element list whose entry has no key
 * and holds transform's result. mergeTwoAPOs picks a base patient by source date, then by edit
 * date, and pools each kind of data from both sides through a merger, where the first object back
 * becomes the primary and the rest become alternates.
 */
package com.ralvabex.dao.summary;

import com.ralvabex.dao.merge.MappedBaseObjectMerger;
import com.ralvabex.dao.merge.MappedObjectMerger;
import com.ralvabex.dao.merge.MergeHelper;
import com.ralvabex.model.patient.ContactDetails;
import com.ralvabex.model.patient.Demographics;
import com.ralvabex.model.patient.ExternalID;
import com.ralvabex.model.patient.Patient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class DemographicDAO extends SummaryDAO {

    @Override
    protected String getPrefix() {
        return "demographic_";
    }

    @Override
    protected List<KeyAndAPO> buildSummaries(Patient APO) {
        // transform may return null, and the list then still holds one entry whose APO is null.
        Patient transformedAPO = transform(APO);
        KeyAndAPO keyAndAPO = new KeyAndAPO(transformedAPO);
        List<KeyAndAPO> keyAndAPOList = new ArrayList<KeyAndAPO>();
        keyAndAPOList.add(keyAndAPO);
        return keyAndAPOList;
    }

    private Patient transform(Patient APO) {
        if (APO == null) {
            return null;
        }
        Patient transformedAPO = new Patient();

        Demographics primDemo = APO.getPrimaryDemographics();
        List<Demographics> altDemos = APO.getAlternateDemographics();
        ContactDetails primContacts = APO.getPrimaryContactDetails();
        List<ContactDetails> altContacts = APO.getAlternateContactDetails();
        ExternalID primExtId = APO.getPrimaryExternalID();
        Set<ExternalID> extIds = APO.getExternalIDs();

        // Null is returned only when all six values are absent; a single alternate contact is
        // enough to build a summary.
        if (primDemo == null
                && (altDemos == null || altDemos.isEmpty())
                && primContacts == null
                && (altContacts == null || altContacts.isEmpty())
                && primExtId == null
                && (extIds == null || extIds.isEmpty())) {
            return null;
        }

        // Demographics and contact details are set as they are, without merging; only the external
        // ids below are pooled.
        transformedAPO.setPrimaryDemographics(primDemo);
        transformedAPO.setAlternateDemographics(altDemos);
        transformedAPO.setPrimaryContactDetails(primContacts);
        transformedAPO.setAlternateContactDetails(altContacts);

        // The primary id is added before the rest, and the first object the merger returns becomes
        // the primary; the remainder go in through addExternalId.
        MappedObjectMerger externalIdMerger = new MappedObjectMerger();
        externalIdMerger.addObject(primExtId);
        externalIdMerger.addObjects(extIds);

        for (Object externalIdObject : externalIdMerger.getObjects()) {
            if (transformedAPO.getPrimaryExternalID() == null) {
                transformedAPO.setPrimaryExternalID((ExternalID) externalIdObject);
            }
            else {
                transformedAPO.addExternalId((ExternalID) externalIdObject);
            }
        }

        // Metadata entries are copied into the new patient's own map instead of replacing that
        // map.
        Map<String, String> metadata = APO.getMetadata();
        transformedAPO.getMetadata().putAll(metadata);

        transformedAPO.addSource(createSourceWithLatestSourceDate(APO));

        return transformedAPO;
    }

    @Override
    protected Patient mergeTwoAPOs(Patient existingPatient, Patient newPatient) throws Exception {
        // A null on either side returns the other unchanged.
        if (existingPatient == null) {
            return newPatient;
        }
        if (newPatient == null) {
            return existingPatient;
        }
        Patient mergedPatient = new Patient();

        DateTime newPatientSourceDate = MergeHelper.getLatestSourceDate(newPatient);
        DateTime existingPatientSourceDate = MergeHelper.getLatestSourceDate(existingPatient);

        Patient basePatient;
        Patient additionalPatient;
        // Example: with equal latest source dates, a new patient edited later than the existing
        // one becomes base, and if the edit dates also match the existing patient stays base; with
        // different source dates the later one wins outright.
        if (newPatientSourceDate.equals(existingPatientSourceDate)) {
            if (MergeHelper.getLatestEditDate(newPatient).isAfter(MergeHelper.getLatestEditDate(existingPatient))) {
                basePatient = newPatient;
                additionalPatient = existingPatient;
            }
            else {
                basePatient = existingPatient;
                additionalPatient = newPatient;
            }
        }
        else if (newPatientSourceDate.isAfter(existingPatientSourceDate)) {
            basePatient = newPatient;
            additionalPatient = existingPatient;
        }
        else {
            basePatient = existingPatient;
            additionalPatient = newPatient;
        }
        // The merged patient gets one source, built from the base patient only.
        mergedPatient.addSource(createSourceWithLatestSourceDate(basePatient));

        // Additions run base primary, base alternates, additional primary, additional alternates,
        // so the merger sees the base's data first.
        MappedBaseObjectMerger demographicsMerger = new MappedBaseObjectMerger();
        demographicsMerger.addBaseObject(basePatient.getPrimaryDemographics());
        demographicsMerger.addBaseObjects(basePatient.getAlternateDemographics());
        demographicsMerger.addBaseObject(additionalPatient.getPrimaryDemographics());
        demographicsMerger.addBaseObjects(additionalPatient.getAlternateDemographics());

        // The first merged demographics object becomes primary and each later one an alternate;
        // the contact-details and external-id loops below follow the same rule.
        for (Object demographicsObject : demographicsMerger.getBaseObjects()) {
            if (mergedPatient.getPrimaryDemographics() == null) {
                mergedPatient.setPrimaryDemographics((Demographics) demographicsObject);
            }
            else {
                mergedPatient.addAlternateDemographics((Demographics) demographicsObject);
            }
        }

        MappedBaseObjectMerger contactDetailsMerger = new MappedBaseObjectMerger();
        contactDetailsMerger.addBaseObject(basePatient.getPrimaryContactDetails());
        contactDetailsMerger.addBaseObjects(basePatient.getAlternateContactDetails());
        contactDetailsMerger.addBaseObject(additionalPatient.getPrimaryContactDetails());
        contactDetailsMerger.addBaseObjects(additionalPatient.getAlternateContactDetails());

        for (Object contactDetailsObject : contactDetailsMerger.getBaseObjects()) {
            if (mergedPatient.getPrimaryContactDetails() == null) {
                mergedPatient.setPrimaryContactDetails((ContactDetails) contactDetailsObject);
            }
            else {
                mergedPatient.addAlternateContactDetails((ContactDetails) contactDetailsObject);
            }
        }

        // External ids go through MappedObjectMerger rather than the base-object merger, in the
        // same base-first order.
        MappedObjectMerger externalIdMerger = new MappedObjectMerger();
        externalIdMerger.addObject(basePatient.getPrimaryExternalID());
        externalIdMerger.addObjects(basePatient.getExternalIDs());
        externalIdMerger.addObject(additionalPatient.getPrimaryExternalID());
        externalIdMerger.addObjects(additionalPatient.getExternalIDs());

        for (Object externalIdObject : externalIdMerger.getObjects()) {
            if (mergedPatient.getPrimaryExternalID() == null) {
                mergedPatient.setPrimaryExternalID((ExternalID) externalIdObject);
            }
            else {
                mergedPatient.addExternalId((ExternalID) externalIdObject);
            }
        }

        // Base metadata is passed to mergeStringMap first and the additional patient's second.
        mergedPatient.setMetadata(MergeHelper.mergeStringMap(basePatient.getMetadata(), additionalPatient.getMetadata()));

        return mergedPatient;
    }
}
