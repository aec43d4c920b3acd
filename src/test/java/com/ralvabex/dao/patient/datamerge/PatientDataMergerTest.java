/*
 * Tests PatientDataMerger.mergePatientData(older, newer), which completes the newer patient from
 * the older one in place. Documents with the same internal UUID are combined. Demographics and
 * contact details are filled field by field. The other clinical lists are appended. Patients are
 * built in memory by small helpers. A null older patient leaves the newer one unchanged, and a
 * null newer patient makes the call throw.
 */
package com.ralvabex.dao.patient.datamerge;

import static org.junit.Assert.*;

import com.ralvabex.dao.patient.datamerge.reconciler.utility.ReconcilerUtility;
import com.ralvabex.model.metric.Metric;
import com.ralvabex.model.patient.*;
import com.ralvabex.model.patient.event.Event;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.Test;

public class PatientDataMergerTest {

	private final PatientDataMerger merger = new PatientDataMerger();

	/**
	 * The detail is added to the patient, and documents refer to it by its fresh id.
	 */
	private static ParsingDetail parsingDetail(Patient p)
	{
		ParsingDetail detail = new ParsingDetail();
		detail.setParsingDetailsId(UUID.randomUUID());
		p.addParsingDetail(detail);
		return detail;
	}

	private static Document document(Patient p, UUID uuid, ParsingDetail detail, String title, String contents)
	{
		Document doc = new Document();
		doc.setInternalUUID(uuid);
		doc.setParsingDetailsId(detail.getParsingDetailsId());
		// Each document gets a random source id, which matches no Source on either patient unless
		// the test replaces it.
		doc.setSourceId(UUID.randomUUID());
		doc.setDocumentTitle(title);
		doc.setDocumentContents(contents);
		p.addDocument(doc);
		return doc;
	}

	@Test
	public void documentsArePairedByInternalUUID() throws Exception
	{
		Patient older = new Patient(), newer = new Patient();
		ParsingDetail oldDetail = parsingDetail(older), newDetail = parsingDetail(newer);
		oldDetail.setContentSourceDocumentType(DocumentType.IMAGE_OR_SCANNED);
		Source oldSource = new Source();
		oldSource.setSourceId(UUID.randomUUID());
		older.addSource(oldSource);
		UUID shared = UUID.randomUUID();
		// oldDoc and newDoc share the internal UUID shared, so the merger pairs them; other has
		// its own UUID and is carried over unpaired.
		Document oldDoc = document(older, shared, oldDetail, "old title", "old contents");
		oldDoc.setSourceId(oldSource.getSourceId());
		oldDoc.setStringContent("scanned text");
		oldDoc.getMetadata().put("k", "old");
		oldDoc.getMetadata().put("o", "1");
		Document other = document(older, UUID.randomUUID(), oldDetail, "other", null);
		Document newDoc = document(newer, shared, newDetail, null, "new contents");
		newDoc.setStringContent("new text");
		newDoc.getMetadata().put("k", "new");

		merger.mergePatientData(older, newer);

		// The paired document stays the newer object, and the unpaired older document is appended
		// after it.
		assertEquals(Arrays.asList(newDoc, other), newer.getDocuments());
		// The title, null on the newer copy, comes from the older copy, while the newer contents
		// are kept.
		assertEquals("old title", newDoc.getDocumentTitle());
		assertEquals("new contents", newDoc.getDocumentContents());
		// a scanned older copy gives its type and text
		assertEquals(DocumentType.IMAGE_OR_SCANNED, newDetail.getContentSourceDocumentType());
		assertEquals("scanned text", newDoc.getStringContent());
		// For a metadata key both copies hold, the older value "old" is the one kept; keys only
		// the older copy has are added.
		assertEquals("old", newDoc.getMetadata().get("k"));
		assertEquals("1", newDoc.getMetadata().get("o"));
		// a document whose source the new patient lacks points at the older copy's source
		assertEquals(oldSource.getSourceId(), newDoc.getSourceId());
		// The older patient's parsing detail is appended after the newer patient's own.
		assertEquals(Arrays.asList(newDetail, oldDetail), newer.getParsingDetails());
	}

	@Test
	public void documentsMergeWithoutParsingDetailsOrNewMetadata() throws Exception
	{
		Patient older = new Patient(), newer = new Patient();
		// The detail is never added to either patient, so neither document's parsing detail can be
		// found.
		ParsingDetail nowhere = new ParsingDetail();
		nowhere.setParsingDetailsId(UUID.randomUUID());
		UUID shared = UUID.randomUUID();
		Document oldDoc = document(older, shared, nowhere, "old title", null);
		oldDoc.getMetadata().put("o", "1");
		Document newDoc = document(newer, shared, nowhere, null, "new contents");
		// The newer copy has no metadata map at all, yet after the merge it holds the older copy's
		// "o".
		newDoc.setMetadata(null);

		merger.mergePatientData(older, newer);
		assertEquals("old title", newDoc.getDocumentTitle());
		assertEquals("1", newDoc.getMetadata().get("o"));
	}

	@Test
	public void isEmptyReadsDoubleFields() throws Exception
	{
		Metric metric = new Metric();
		// A new Metric counts as empty, while setting its double value to 2.5 makes it non-empty.
		assertTrue(ReconcilerUtility.isEmpty(metric));
		metric.setValue(2.5);
		assertFalse(ReconcilerUtility.isEmpty(metric));
	}

	private static Demographics demographics(String given, DateTime birth)
	{
		Demographics dem = new Demographics();
		Name name = new Name();
		name.setGivenNames(Arrays.asList(given));
		dem.setName(name);
		dem.setDateOfBirth(birth);
		return dem;
	}

	private static ExternalID id(String id)
	{
		ExternalID e = new ExternalID();
		e.setId(id);
		e.setAssignAuthority("MRN");
		return e;
	}

	@Test
	public void demographicsAreFilledFromTheOlderPatient() throws Exception
	{
		Patient older = new Patient();
		Demographics oldDem = demographics("Ann", new DateTime(1970, 5, 1, 0, 0));
		older.setPrimaryDemographics(oldDem);
		ContactDetails oldContact = new ContactDetails();
		Address address = new Address();
		address.setCity("Springfield");
		oldContact.setPrimaryAddress(address);
		older.setPrimaryContactDetails(oldContact);
		Demographics alternate = demographics("Annie", null);
		older.addAlternateDemographics(alternate);
		older.addExternalId(id("A"));

		Patient empty = new Patient();
		merger.mergePatientData(older, empty);
		// A patient with nothing set takes the older patient's demographics and contact objects
		// themselves, not copies.
		assertSame(oldDem, empty.getPrimaryDemographics());
		assertSame(oldContact, empty.getPrimaryContactDetails());

		Patient newer = new Patient();
		Demographics newDem = demographics("Bea", null);
		newer.setPrimaryDemographics(newDem);
		ContactDetails newContact = new ContactDetails();
		TelephoneNumber phone = new TelephoneNumber();
		phone.setPhoneNumber("555");
		newContact.setPrimaryPhone(phone);
		newer.setPrimaryContactDetails(newContact);
		newer.addExternalId(id("B"));
		merger.mergePatientData(older, newer);

		// When the newer patient has demographics, its object is kept with given name "Bea", and
		// only its missing date of birth is filled from the older one.
		assertSame(newDem, newer.getPrimaryDemographics());
		assertEquals(Arrays.asList("Bea"), newDem.getName().getGivenNames());
		assertEquals(oldDem.getDateOfBirth(), newDem.getDateOfBirth());
		// Contact details merge the same way: the older address fills the gap and the newer phone
		// object is kept.
		assertEquals("Springfield", newer.getPrimaryContactDetails().getPrimaryAddress().getCity());
		assertSame(phone, newer.getPrimaryContactDetails().getPrimaryPhone());
		assertEquals(Arrays.asList(alternate), newer.getAlternateDemographics());
		// The newer patient's id comes first and the older one's is appended. The fresh id(...)
		// objects must equal the stored ones by value.
		assertEquals(Arrays.asList(id("B"), id("A")), Arrays.asList(newer.getExternalIDs().toArray()));
	}

	private static List<List<?>> lists(Patient p)
	{
		// The fourteen lists come in a fixed order, allergies first, so subList(1, 14) compares
		// the thirteen other kinds in one assertion.
		return Arrays.asList(p.getAllergies(), p.getLabs(), p.getAdministrations(), p.getProblems(), p.getProcedures(),
				p.getPrescriptions(), p.getEncounters(), p.getClinicalActors(), p.getBiometricValues(), p.getCareSites(),
				p.getSocialHistories(), p.getFamilyHistories(), p.getClinicalEvents(), p.getSources());
	}

	@Test
	public void otherKindsAreAppendedToTheNewPatient() throws Exception
	{
		Patient older = new Patient(), newer = new Patient();
		older.addAllergy(new Allergy());
		older.addLabResult(new LabResult());
		older.addAdministration(new Administration());
		older.addProblem(new Problem());
		older.addProcedure(new Procedure());
		older.addPrescription(new Prescription());
		older.addEncounter(new Encounter());
		older.addClinicalActor(new ClinicalActor());
		older.addBiometricValue(new BiometricValue());
		older.addCareSite(new CareSite());
		older.addSocialHistory(new SocialHistory());
		older.addFamilyHistory(new FamilyHistory());
		older.addClinicalEvent(new Event());
		older.addSource(new Source());
		Allergy own = new Allergy();
		newer.addAllergy(own);

		merger.mergePatientData(older, newer);
		// The newer patient's own allergy stays first and the older one is appended.
		assertEquals(Arrays.asList(own, older.getAllergies().get(0)), newer.getAllergies());
		// The newer patient had none of the other thirteen kinds, so each list now equals the
		// older patient's list.
		assertEquals(lists(older).subList(1, 14), lists(newer).subList(1, 14));

		merger.mergePatientData(null, newer);
		// A null older patient leaves the newer one as it was, still with two allergies.
		assertEquals(2, newer.getAllergies().size());
		try {
			// Any exception passes this check; returning normally fails the test.
			merger.mergePatientData(older, null);
			fail("a missing new patient must be refused");
		} catch (Exception expected) {
		}
	}
}
