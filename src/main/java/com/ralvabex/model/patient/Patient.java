/*
 * Gathers everything known about one patient: a primary demographics, contact details and external
 * ID, plus alternates and lists of clinical items that each extend BaseObject. Items refer to
 * their provenance by UUID, and getSourceById, getParsingDetailById and getClinicalActorById
 * resolve those UUIDs by scanning the matching list. Items arrive one at a time through the add
 * methods or, for some lists, through setters that replace the whole list with a copy. toString
 * renders the whole record as JSON through a shared Jackson mapper that handles Joda dates.
 */
package com.ralvabex.model.patient;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.ralvabex.model.patient.event.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A patient record (APO). Collection getters return the live collections, which are never null;
 * collection setters copy their argument, so adding to this patient leaves the caller's collection
 * alone. Collections without a setter are filled through their getter when read from JSON.
 */
public class Patient {
	/**
	 * Registering JodaModule lets Jackson write the DateTime fields of BaseObject, Demographics,
	 * Document and Source; one static mapper serves every Patient.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper().registerModule(new JodaModule());

	private UUID patientId;
	private Demographics primaryDemographics;
	private ContactDetails primaryContactDetails;
	/**
	 * Kept apart from externalIDs: setting it does not add it to that set.
	 */
	private ExternalID primaryExternalID;
	/**
	 * LinkedHashSet keeps insertion order and, through ExternalID equals and hashCode, holds one
	 * entry per id and authority pair; changing an ID's fields after it has been added leaves it
	 * filed under its old hash.
	 */
	private Set<ExternalID> externalIDs = new LinkedHashSet<ExternalID>();
	private List<Demographics> alternateDemographics = new ArrayList<Demographics>();
	private List<ContactDetails> alternateContactDetails = new ArrayList<ContactDetails>();
	/**
	 * Sources, documents, problems, procedures, prescriptions, administrations, labs and
	 * allergies, like the two alternate lists, have copying setters; parsing details, encounters,
	 * clinical actors, biometric values, care sites, social and family histories and clinical
	 * events change only through add methods or the live list.
	 */
	private List<Source> sources = new ArrayList<Source>();
	private List<ParsingDetail> parsingDetails = new ArrayList<ParsingDetail>();
	private List<Document> documents = new ArrayList<Document>();
	private List<Encounter> encounters = new ArrayList<Encounter>();
	private List<ClinicalActor> clinicalActors = new ArrayList<ClinicalActor>();
	private List<Problem> problems = new ArrayList<Problem>();
	private List<Procedure> procedures = new ArrayList<Procedure>();
	private List<Prescription> prescriptions = new ArrayList<Prescription>();
	private List<Administration> administrations = new ArrayList<Administration>();
	private List<LabResult> labs = new ArrayList<LabResult>();
	private List<Allergy> allergies = new ArrayList<Allergy>();
	private List<BiometricValue> biometricValues = new ArrayList<BiometricValue>();
	private List<CareSite> careSites = new ArrayList<CareSite>();
	private List<SocialHistory> socialHistories = new ArrayList<SocialHistory>();
	private List<FamilyHistory> familyHistories = new ArrayList<FamilyHistory>();
	private List<Event> clinicalEvents = new ArrayList<Event>();
	/**
	 * Patient-level metadata, separate from the metadata map each BaseObject carries.
	 */
	private Map<String, String> metadata = new HashMap<String, String>();

	public UUID getPatientId() {
		return patientId;
	}

	public void setPatientId(UUID patientId) {
		this.patientId = patientId;
	}

	public Demographics getPrimaryDemographics() {
		return primaryDemographics;
	}

	public void setPrimaryDemographics(Demographics primaryDemographics) {
		this.primaryDemographics = primaryDemographics;
	}

	public ContactDetails getPrimaryContactDetails() {
		return primaryContactDetails;
	}

	public void setPrimaryContactDetails(ContactDetails primaryContactDetails) {
		this.primaryContactDetails = primaryContactDetails;
	}

	public ExternalID getPrimaryExternalID() {
		return primaryExternalID;
	}

	public void setPrimaryExternalID(ExternalID primaryExternalID) {
		this.primaryExternalID = primaryExternalID;
	}

	public Set<ExternalID> getExternalIDs() {
		return externalIDs;
	}

	/**
	 * Adding an ID equal to one already present leaves the set unchanged.
	 */
	public void addExternalId(ExternalID externalID) {
		externalIDs.add(externalID);
	}

	public List<Demographics> getAlternateDemographics() {
		return alternateDemographics;
	}

	public void setAlternateDemographics(List<Demographics> alternateDemographics) {
		// Because of the copy, a null argument throws NullPointerException here, and the other
		// copying setters behave the same way.
		this.alternateDemographics = new ArrayList<Demographics>(alternateDemographics);
	}

	/**
	 * List add methods accept duplicates and null; only addExternalId drops an equal entry.
	 */
	public void addAlternateDemographics(Demographics demographics) {
		alternateDemographics.add(demographics);
	}

	public List<ContactDetails> getAlternateContactDetails() {
		return alternateContactDetails;
	}

	public void setAlternateContactDetails(List<ContactDetails> alternateContactDetails) {
		this.alternateContactDetails = new ArrayList<ContactDetails>(alternateContactDetails);
	}

	public void addAlternateContactDetails(ContactDetails contactDetails) {
		alternateContactDetails.add(contactDetails);
	}

	public List<Source> getSources() {
		return sources;
	}

	public void setSources(List<Source> sources) {
		this.sources = new ArrayList<Source>(sources);
	}

	public void addSource(Source source) {
		sources.add(source);
	}

	public List<ParsingDetail> getParsingDetails() {
		return parsingDetails;
	}

	public void addParsingDetail(ParsingDetail parsingDetail) {
		parsingDetails.add(parsingDetail);
	}

	public List<Document> getDocuments() {
		return documents;
	}

	public void setDocuments(List<Document> documents) {
		this.documents = new ArrayList<Document>(documents);
	}

	public void addDocument(Document document) {
		documents.add(document);
	}

	public List<Encounter> getEncounters() {
		return encounters;
	}

	public void addEncounter(Encounter encounter) {
		encounters.add(encounter);
	}

	public List<ClinicalActor> getClinicalActors() {
		return clinicalActors;
	}

	public void addClinicalActor(ClinicalActor clinicalActor) {
		clinicalActors.add(clinicalActor);
	}

	public List<Problem> getProblems() {
		return problems;
	}

	public void setProblems(List<Problem> problems) {
		this.problems = new ArrayList<Problem>(problems);
	}

	public void addProblem(Problem problem) {
		problems.add(problem);
	}

	public List<Procedure> getProcedures() {
		return procedures;
	}

	public void setProcedures(List<Procedure> procedures) {
		this.procedures = new ArrayList<Procedure>(procedures);
	}

	public void addProcedure(Procedure procedure) {
		procedures.add(procedure);
	}

	public List<Prescription> getPrescriptions() {
		return prescriptions;
	}

	public void setPrescriptions(List<Prescription> prescriptions) {
		this.prescriptions = new ArrayList<Prescription>(prescriptions);
	}

	public void addPrescription(Prescription prescription) {
		prescriptions.add(prescription);
	}

	public List<Administration> getAdministrations() {
		return administrations;
	}

	public void setAdministrations(List<Administration> administrations) {
		this.administrations = new ArrayList<Administration>(administrations);
	}

	public void addAdministration(Administration administration) {
		administrations.add(administration);
	}

	public List<LabResult> getLabs() {
		return labs;
	}

	public void setLabs(List<LabResult> labs) {
		this.labs = new ArrayList<LabResult>(labs);
	}

	public void addLabResult(LabResult labResult) {
		labs.add(labResult);
	}

	public List<Allergy> getAllergies() {
		return allergies;
	}

	public void setAllergies(List<Allergy> allergies) {
		this.allergies = new ArrayList<Allergy>(allergies);
	}

	public void addAllergy(Allergy allergy) {
		allergies.add(allergy);
	}

	public List<BiometricValue> getBiometricValues() {
		return biometricValues;
	}

	public void addBiometricValue(BiometricValue biometricValue) {
		biometricValues.add(biometricValue);
	}

	public List<CareSite> getCareSites() {
		return careSites;
	}

	public void addCareSite(CareSite careSite) {
		careSites.add(careSite);
	}

	public List<SocialHistory> getSocialHistories() {
		return socialHistories;
	}

	public void addSocialHistory(SocialHistory socialHistory) {
		socialHistories.add(socialHistory);
	}

	public List<FamilyHistory> getFamilyHistories() {
		return familyHistories;
	}

	public void addFamilyHistory(FamilyHistory familyHistory) {
		familyHistories.add(familyHistory);
	}

	public List<Event> getClinicalEvents() {
		return clinicalEvents;
	}

	public void addClinicalEvent(Event event) {
		clinicalEvents.add(event);
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String, String> metadata) {
		// Copies into a new HashMap, so neither the caller's map type nor its later changes carry
		// over; null throws NullPointerException.
		this.metadata = new HashMap<String, String>(metadata);
	}

	/**
	 * Linear scan returning the first Source whose sourceId equals the argument, which for a
	 * Source is its own id; a null argument never matches, so it returns null even when a Source
	 * has a null sourceId.
	 */
	public Source getSourceById(UUID sourceId) {
		for (Source source : sources) {
			if (sourceId != null && sourceId.equals(source.getSourceId())) {
				return source;
			}
		}
		return null;
	}

	/**
	 * Same scan over parsingDetails, matching on each detail's parsingDetailsId.
	 */
	public ParsingDetail getParsingDetailById(UUID parsingDetailsId) {
		for (ParsingDetail parsingDetail : parsingDetails) {
			if (parsingDetailsId != null && parsingDetailsId.equals(parsingDetail.getParsingDetailsId())) {
				return parsingDetail;
			}
		}
		return null;
	}

	/**
	 * Unlike the two lookups above, this matches on internalUUID; if two actors share one, the
	 * earlier added wins.
	 */
	public ClinicalActor getClinicalActorById(UUID internalUUID) {
		for (ClinicalActor clinicalActor : clinicalActors) {
			if (internalUUID != null && internalUUID.equals(clinicalActor.getInternalUUID())) {
				return clinicalActor;
			}
		}
		return null;
	}

	/**
	 * The patient as JSON, the form it is stored in (before compression and encryption).
	 */
	@Override
	public String toString() {
		try {
			// Jackson writes each getter-backed property, so a null primary appears as JSON null
			// and an empty list as [].
			return objectMapper.writeValueAsString(this);
		} catch (Exception e) {
			// Any serialization failure falls back to Object's class name and hash form, so
			// toString itself never throws.
			return super.toString();
		}
	}
}
