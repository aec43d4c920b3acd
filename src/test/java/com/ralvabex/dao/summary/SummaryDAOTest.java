/*
 * Tests the SummaryDAO subclasses against tables made by TestOrg. Each DAO stores per-document
 * summaries of one kind of patient data, reads them back for the patient, for one document, or by
 * actor or encounter key. It also merges stored parts into an aggregate under count and time
 * thresholds. Two sample patients from patient(n) stand for two documents of one patient. content
 * and contents reduce summaries to sorted lists of original ids, so results compare as strings.
 * Each DAO is wired through dao(...) before its first call.
 */
package com.ralvabex.dao.summary;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvabex.TestOrg;
import com.ralvabex.dao.merge.MergeHelper;
import com.ralvabex.dao.patient.PatientDAO;
import com.ralvabex.model.patient.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;

public class SummaryDAOTest {

	private static TestOrg org;
	/**
	 * Fixed UUIDs give the actor and the encounter the same internal UUID in both sample patients.
	 */
	private static final UUID ACT1 = UUID.randomUUID(), ENC1 = UUID.randomUUID();

	@BeforeClass
	public static void createOrg() throws Exception
	{
		org = new TestOrg().withTables();
	}

	private static <T extends SummaryDAO> T dao(T dao)
	{
		// Connects the DAO to the test org's CQL access, cache, link column family and customer
		// properties, and returns it for chaining.
		dao.setCqlCrud(org.cqlCrud);
		dao.setCqlCache(org.cqlCache);
		dao.setLinkCF(TestOrg.LINK_CF);
		dao.setCustomerProperties(org.customerProperties);
		return dao;
	}

	private static ExternalID id(String id)
	{
		ExternalID e = new ExternalID();
		e.setId(id);
		e.setAssignAuthority("EHR");
		return e;
	}

	/**
	 * The original id string given here is what content later reports for the object.
	 */
	private static <T extends BaseObject> T item(T o, String id, UUID uuid)
	{
		o.setInternalUUID(uuid);
		o.setOriginalId(id(id));
		return o;
	}

	private static <T extends BaseObject> T item(T o, String id)
	{
		return item(o, id, UUID.randomUUID());
	}

	/** One object of each kind, named with n; patient 2 is newer, adds actor act2 to encounter enc1 and has no contacts. */
	private static Patient patient(int n)
	{
		Patient p = new Patient();
		Source source = item(new Source(), "src" + n);
		// The creation years are 2001 and 2002, so patient 2's source is the newer one.
		source.setCreationDate(new DateTime(2000 + n, 1, 1, 0, 0));
		p.addSource(source);
		p.setPrimaryDemographics(item(new Demographics(), "dem" + n));
		p.setPrimaryExternalID(id("mrn" + n));
		p.addAllergy(item(new Allergy(), "alg" + n));
		p.addProblem(item(new Problem(), "prb" + n));
		p.addPrescription(item(new Prescription(), "rx" + n));
		p.addAdministration(item(new Administration(), "imm" + n));
		p.addProcedure(item(new Procedure(), "prc" + n));
		p.addLabResult(item(new LabResult(), "lab" + n));
		p.addDocument(item(new Document(), "doc" + n));
		p.addClinicalActor(item(new ClinicalActor(), "act1", ACT1));
		Encounter encounter = item(new Encounter(), "enc1", ENC1);
		// Both patients name act1 as the primary actor; only patient 2 adds act2 as a
		// supplementary actor.
		encounter.setPrimaryClinicalActorId(ACT1);
		p.addEncounter(encounter);
		// Only patient 1 has contact details and the extra external id mrn0, which is why doc1's
		// demographic summary lists con1 and mrn0.
		if (n == 1) {
			p.setPrimaryContactDetails(item(new ContactDetails(), "con1"));
			p.addExternalId(id("mrn0"));
		} else {
			ClinicalActor act2 = item(new ClinicalActor(), "act2");
			p.addClinicalActor(act2);
			encounter.getSupplementaryClinicalActorIds().add(act2.getInternalUUID());
		}
		return p;
	}

	/** The sorted original ids of all a summary holds, sources aside. */
	private static String content(Patient p)
	{
		// Primary demographics and contact details may be null, and nulls are skipped below.
		List<BaseObject> objects = new ArrayList<>(Arrays.asList(p.getPrimaryDemographics(), p.getPrimaryContactDetails()));
		for (List<? extends BaseObject> list : Arrays.<List<? extends BaseObject>>asList(p.getAlternateDemographics(),
				p.getAlternateContactDetails(), p.getDocuments(), p.getEncounters(), p.getClinicalActors(), p.getProblems(),
				p.getProcedures(), p.getPrescriptions(), p.getAdministrations(), p.getLabs(), p.getAllergies()))
			objects.addAll(list);
		List<String> ids = new ArrayList<>();
		for (BaseObject o : objects)
			if (o != null)
				ids.add(o.getOriginalId().getId());
		if (p.getPrimaryExternalID() != null)
			ids.add(p.getPrimaryExternalID().getId());
		p.getExternalIDs().forEach(e -> ids.add(e.getId()));
		// Sorting makes the result independent of storage order; e.g. ids dem1 and con1 print as
		// "[con1, dem1]".
		Collections.sort(ids);
		return ids.toString();
	}

	private static String contents(List<Patient> patients)
	{
		List<String> all = new ArrayList<>();
		patients.forEach(p -> all.add(content(p)));
		Collections.sort(all);
		return all.toString();
	}

	@Test
	public void eachDaoSummarisesAndMergesItsOwnKind() throws Exception
	{
		UUID pat = UUID.randomUUID();
		String doc1 = "d1-" + pat;
		Patient p1 = patient(1), p2 = patient(2);
		// The order matters: the expected rows below cover indices 0 to 7 in this order, while the
		// actor DAO at 8 and the encounter DAO at 9 are checked separately.
		SummaryDAO[] daos = {new AllergyDAO(), new DemographicDAO(), new DocumentDAO(), new ImmunizationDAO(), new LabDAO(),
				new MedicationDAO(), new ProblemDAO(), new ProcedureDAO(), new ClinicalActorDAO(), new EncounterDAO()};
		List<List<String>> keys = new ArrayList<>(), keys2 = new ArrayList<>();
		for (SummaryDAO d : daos) {
			keys.add(dao(d).addSummaries(pat, doc1, p1, org.orgId));
			// The second call stores the newer patient as document "d2-" plus the patient UUID.
			keys2.add(d.addSummaries(pat, "d2-" + pat, p2, org.orgId));
		}
		// Each row gives the summary over both parts and then doc1's alone. For example,
		// DemographicDAO yields con1, dem1, dem2, mrn0, mrn1, mrn2 over both parts but only con1,
		// dem1, mrn0, mrn1 for doc1.
		String[][] expected = {{"[alg1, alg2]", "[alg1]"}, {"[con1, dem1, dem2, mrn0, mrn1, mrn2]", "[con1, dem1, mrn0, mrn1]"},
				{"[doc1, doc2]", "[doc1]"}, {"[imm1, imm2]", "[imm1]"}, {"[lab1, lab2]", "[lab1]"},
				{"[rx1, rx2]", "[rx1]"}, {"[prb1, prb2]", "[prb1]"}, {"[prc1, prc2]", "[prc1]"}};
		for (int i = 0; i < expected.length; i++) {
			SummaryDAO d = daos[i];
			String name = d.getClass().getSimpleName();
			// Recomputing the basic keys for p1 must give the keys addSummaries returned.
			assertEquals(name, keys.get(i), d.getBasicKeys(pat, p1, org.orgId));
			assertEquals(name, expected[i][0], content(d.getSummary(pat, null, false, org.orgId)));
			// getSingleSummary returns a list, so a single summary prints inside an extra pair of
			// brackets.
			assertEquals(name, "[" + expected[i][1] + "]", contents(d.getSingleSummary(doc1, null, false, org.orgId)));
			// These kinds are not keyed by actor or encounter, so getListOfSummaries is empty.
			assertTrue(name, d.getListOfSummaries(pat, org.orgId).isEmpty());
		}
		// the newer part gives the primary demographics and external id
		Patient demographics = daos[1].getSummary(pat, null, false, org.orgId);
		assertEquals("dem2", demographics.getPrimaryDemographics().getOriginalId().getId());
		assertEquals("mrn2", demographics.getPrimaryExternalID().getId());

		// keyed by actor: one basic key per actor, and the actor in both parts is kept once
		SummaryDAO actors = daos[8];
		// The actor DAO yields one basic key per actor in p2, act1 then act2. The second key is
		// turned into the summary key for act2.
		assertEquals(keys2.get(8), actors.getBasicKeys(pat, p2, org.orgId));
		String act2Hash = actors.getKeyFromBasicKey(keys2.get(8).get(1));
		assertEquals("[act2]", content(actors.getSummary(pat, act2Hash, true, org.orgId)));
		String act1Key = MergeHelper.getSummaryKey(id("act1"));
		// getSummary finds act1 by MergeHelper.getSummaryKey of its original id with the third
		// argument false, and act2 above by a key taken from a basic key with true.
		assertEquals("[act1]", content(actors.getSummary(pat, act1Key, false, org.orgId)));
		// act1, present in both parts, is listed once.
		assertEquals("[[act1], [act2]]", contents(actors.getListOfSummaries(pat, org.orgId)));
		assertEquals("[[act1]]", contents(actors.getSingleSummary(doc1, act1Key, false, org.orgId)));

		// keyed by encounter: one merged encounter with the actors of both parts
		SummaryDAO encounters = daos[9];
		assertEquals(keys.get(9), encounters.getBasicKeys(pat, p1, org.orgId));
		String encHash = encounters.getKeyFromBasicKey(keys.get(9).get(0));
		// The single merged encounter holds enc1 with act1 from both parts and act2 from the
		// second.
		assertEquals("[act1, act2, enc1]", content(encounters.getSummary(pat, encHash, true, org.orgId)));
		assertEquals("[[act1, act2, enc1]]", contents(encounters.getListOfSummaries(pat, org.orgId)));
		// doc1 alone holds only act1 with the encounter.
		assertEquals("[[act1, enc1]]", contents(encounters.getSingleSummary(doc1, MergeHelper.getSummaryKey(id("enc1")), false, org.orgId)));

		// without an org the patient's link gives it
		assertNull(daos[0].getSummary(pat, null, false));
		PatientDAO patientDAO = new PatientDAO();
		patientDAO.setCqlCache(org.cqlCache);
		patientDAO.setLinkCF(TestOrg.LINK_CF);
		patientDAO.saveOrgIdForPatient(pat, org.orgId);
		assertEquals("[alg1, alg2]", content(daos[0].getSummary(pat, null, false)));
		assertEquals("[[act1], [act2]]", contents(actors.getListOfSummaries(pat)));
	}

	@Test
	public void actorsOfAnApoWithoutEncountersAreSummarised() throws Exception
	{
		UUID pat = UUID.randomUUID();
		// a stored APO may carry a null list
		Patient p = new ObjectMapper().readValue("{\"encounters\":null}", Patient.class);
		p.addClinicalActor(item(new ClinicalActor(), "act9"));
		ClinicalActorDAO actors = dao(new ClinicalActorDAO());
		actors.addSummaries(pat, "d-" + pat, p, org.orgId);
		assertEquals("[[act9]]", contents(actors.getListOfSummaries(pat, org.orgId)));
	}

	/** Adds one part per name, each an allergy of that name from its own document, and returns the basic key. */
	private static String add(AllergyDAO dao, UUID pat, String... names) throws Exception
	{
		List<String> keys = null;
		for (String name : names) {
			Patient p = new Patient();
			p.addAllergy(item(new Allergy(), name));
			keys = dao.addSummaries(pat, name + UUID.randomUUID(), p, org.orgId);
		}
		// The 2 ms pause separates this batch's timestamps from parts added later.
		Thread.sleep(2);
		// Only the last call's first key is returned; the merge tests reuse it for later batches
		// of the same patient.
		return keys.get(0);
	}

	private static String mergedCount(AllergyDAO dao, String key, boolean force) throws Exception
	{
		AggregateKeyAndAggregateColumn merged = dao.merge(key, org.orgId, force);
		// The merged count is the second "_"-separated part of the aggregate column name, so a
		// name "a_2_b" would give "2".
		return (merged == null) ? null : merged.aggregateColumnName.split("_")[1];
	}

	@Test
	public void mergeFollowsThresholdsAndForce() throws Exception
	{
		AllergyDAO dao = dao(new AllergyDAO());
		UUID pat = UUID.randomUUID();
		String key = add(dao, pat, "a", "b");
		dao.setMergeMinNumThreshold(1);
		dao.setMergeMaxNumThreshold(5);
		dao.setMergeMaxPeriodThresholdInMs(3600000);
		// With a minimum count of 1, a maximum of 5 and a one-hour maximum period, the two fresh
		// parts are not merged without force.
		assertNull(mergedCount(dao, key, false));
		dao.setMergeMinPeriodThresholdInMs(3600000);
		// A one-hour minimum period blocks even a forced merge of parts just written.
		assertNull(mergedCount(dao, key, true));
		dao.setMergeMinPeriodThresholdInMs(0);
		// With no minimum period, the forced merge takes both parts.
		assertEquals("2", mergedCount(dao, key, true));

		add(dao, pat, "c");
		dao.setMergeMaxNumThreshold(0);
		// With a maximum count of 0, the single new part is merged without force.
		assertEquals("1", mergedCount(dao, key, false));

		add(dao, pat, "d", "e");
		dao.setMergeMaxNumThreshold(5);
		dao.setMergeMinNumThreshold(2);
		dao.setMergeMaxPeriodThresholdInMs(0);
		// With a minimum count of 2 the two new parts stay unmerged; lowering it to 1 merges both.
		assertNull(mergedCount(dao, key, false));
		dao.setMergeMinNumThreshold(1);
		assertEquals("2", mergedCount(dao, key, false));
		// After three merges the summary still holds all five allergies.
		assertEquals("[a, b, c, d, e]", content(dao.getSummary(pat, null, false, org.orgId)));
	}

	@Test
	public void mergeMovesTheTimeKeySoLaterPartsStayApart() throws Exception
	{
		AllergyDAO dao = dao(new AllergyDAO());
		UUID pat = UUID.randomUUID();
		String key = add(dao, pat, "a", "b");
		AggregateKeyAndAggregateColumn merged = dao.merge(key, org.orgId, true);
		// An immediate second merge finds nothing left to merge and gives null.
		assertNull(dao.merge(key, org.orgId, true));
		assertEquals("[a, b]", content(dao.getAggregateSummary(merged.aggregateKey, merged.aggregateColumnName, org.orgId)));
		add(dao, pat, "c");
		// A part added after the merge is read together with the aggregate.
		assertEquals("[a, b, c]", content(dao.getSummary(pat, null, false, org.orgId)));
	}

	@Test
	public void onlyOneOfConcurrentMergesGetsPermission() throws Exception
	{
		AllergyDAO dao = dao(new AllergyDAO());
		UUID pat = UUID.randomUUID();
		String key = add(dao, pat, "a", "b");
		ExecutorService pool = Executors.newFixedThreadPool(4);
		// Four identical forced merges run at once, and exactly one may return a result.
		Callable<AggregateKeyAndAggregateColumn> merge = () -> dao.merge(key, org.orgId, true);
		int merged = 0;
		for (Future<AggregateKeyAndAggregateColumn> f : pool.invokeAll(Collections.nCopies(4, merge)))
			merged += (f.get() != null) ? 1 : 0;
		pool.shutdown();
		assertEquals(1, merged);
		// The summary holds a and b once, whichever merge won.
		assertEquals("[a, b]", content(dao.getSummary(pat, null, false, org.orgId)));
	}
}
