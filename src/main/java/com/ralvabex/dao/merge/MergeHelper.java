package com.ralvabex.dao.merge;

import com.ralvabex.model.patient.BaseObject;
import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.ExternalID;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;

public class MergeHelper {

	/**
	 * The latest creation date of the patient's sources, or null when none has one.
	 */
	public static DateTime getLatestSourceDate(Patient apo) {
		DateTime latest = null;
		for (Source source : apo.getSources()) {
			if (source.getCreationDate() != null && (latest == null || source.getCreationDate().isAfter(latest))) {
				latest = source.getCreationDate();
			}
		}
		return latest;
	}

	/**
	 * The latest edit date of all the patient's objects; the epoch when none has one, so the result is
	 * never null.
	 */
	public static DateTime getLatestEditDate(Patient apo) {
		List<BaseObject> objects = new ArrayList<BaseObject>(Arrays.asList(apo.getPrimaryDemographics(), apo.getPrimaryContactDetails()));
		for (List<? extends BaseObject> list : Arrays.<List<? extends BaseObject>>asList(apo.getAlternateDemographics(),
				apo.getAlternateContactDetails(), apo.getSources(), apo.getParsingDetails(), apo.getDocuments(),
				apo.getEncounters(), apo.getClinicalActors(), apo.getProblems(), apo.getProcedures(), apo.getPrescriptions(),
				apo.getAdministrations(), apo.getLabs(), apo.getAllergies(), apo.getBiometricValues(), apo.getCareSites(),
				apo.getSocialHistories(), apo.getFamilyHistories(), apo.getClinicalEvents())) {
			objects.addAll(list);
		}
		DateTime latest = new DateTime(0L);
		for (BaseObject object : objects) {
			if (object != null && object.getEditDate() != null && object.getEditDate().isAfter(latest)) {
				latest = object.getEditDate();
			}
		}
		return latest;
	}

	/**
	 * Key of the per-object summaries: "authority^id" of the original id. It is never null, as the
	 * callers hash it unchecked; objects without an original id share the key "". The separator is
	 * not "_", which the summary row keys are split on.
	 */
	public static String getSummaryKey(ExternalID originalId) {
		return (originalId == null) ? "" : originalId.getAssignAuthority() + "^" + originalId.getId();
	}

	/**
	 * Adds to target the clinical actor of source with the given internal UUID, if there is one and
	 * target does not hold it yet.
	 */
	public static void addClinicalActorIfNotNull(Patient target, Patient source, UUID clinicalActorId) {
		ClinicalActor clinicalActor = source.getClinicalActorById(clinicalActorId);
		if (clinicalActor != null && target.getClinicalActorById(clinicalActorId) == null) {
			target.addClinicalActor(clinicalActor);
		}
	}

	public static void addClinicalActorsIfNotNull(Patient target, Patient source, Iterable<UUID> clinicalActorIds) {
		if (clinicalActorIds != null) {
			for (UUID clinicalActorId : clinicalActorIds) {
				addClinicalActorIfNotNull(target, source, clinicalActorId);
			}
		}
	}

	/**
	 * A new map holding both maps' entries; on equal keys the first map's value wins.
	 */
	public static Map<String, String> mergeStringMap(Map<String, String> first, Map<String, String> second) {
		Map<String, String> merged = new HashMap<String, String>(second);
		merged.putAll(first);
		return merged;
	}
}
