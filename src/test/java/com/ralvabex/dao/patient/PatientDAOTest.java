/*
 * Stores three partial-patient versions under one authentication key, once for the class. Document
 * id0 is stored twice, the earlier version labelled "old" and the later "doc0". Document id1 is
 * stored once, labelled "doc1". The tests look the patient UUID and partial key up by each
 * KeyType, merge the newest version of each document, list versions with and without duplicates,
 * and walk the hourly activity rows. They share the static state the setup writes; only the expiry
 * test and the shallow link add rows of their own.
 */
package com.ralvabex.dao.patient;

import static org.junit.Assert.*;

import com.ralvabex.TestOrg;
import com.ralvabex.dao.Constants.KeyType;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Problem;
import com.ralvabex.utility.HashCalculator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

public class PatientDAOTest {

	private static TestOrg org;
	private static PatientDAO dao;
	private static String key;
	private static String keyHash;
	private static String partKey;
	private static UUID patientUUID;
	/**
	 * Index 0 is used for both versions of id0 and index 1 for id1.
	 */
	private static UUID[] docUUIDs = {UUID.randomUUID(), UUID.randomUUID()};

	@BeforeClass
	public static void storeTwoDocumentsOfOnePatient() throws Exception
	{
		org = new TestOrg().withTables();
		dao = org.patientDAO();
		key = "AUTH" + UUID.randomUUID();
		// keyHash is the file hash of the key's UTF-8 bytes; the first test expects the partial
		// key to be "part_" followed by it.
		keyHash = HashCalculator.getFileHash(key.getBytes("UTF-8"));
		partKey = dao.createPartialPatient(key, "id0", "hash0" + key, docUUIDs[0], apo("old"), org.orgId);
		// The 2 ms pauses make each version's timestamp later than the previous one, so the "doc0"
		// copy written last is the newest version of id0 and "old" becomes its duplicate.
		Thread.sleep(2);
		dao.createPartialPatient(key, "id1", "hash1" + key, docUUIDs[1], apo("doc1"), org.orgId);
		Thread.sleep(2);
		dao.createPartialPatient(key, "id0", "hash0" + key, docUUIDs[0], apo("doc0"), org.orgId);
		// With a null proposed UUID the DAO supplies one for keyHash; linkPartialPatient then ties
		// both documents and the partial key to it.
		patientUUID = dao.createPatientUUID(null, keyHash, org.orgId);
		dao.linkPartialPatient(patientUUID, Arrays.asList(docUUIDs), partKey, org.orgId);
	}

	/**
	 * Each version carries its label on both the patient metadata and its single problem, plus the
	 * key in the metadata. Merged problems and listed versions can therefore be told apart, and
	 * the hourly scan can pick out this class's patients.
	 */
	private static Patient apo(String label)
	{
		Patient apo = new Patient();
		Problem problem = new Problem();
		problem.setInternalUUID(UUID.randomUUID());
		problem.getMetadata().put("label", label);
		apo.addProblem(problem);
		apo.getMetadata().put("label", label);
		apo.getMetadata().put("key", key);
		return apo;
	}

	private static List<String> labels(List<PatientWithTS> patients)
	{
		List<String> labels = new ArrayList<>();
		for (PatientWithTS p : patients)
			labels.add(p.patient.getMetadata().get("label"));
		return labels;
	}

	@Test
	public void patientUUIDIsSharedUntilItExpires() throws Exception
	{
		assertEquals("part_" + keyHash, partKey);
		// Asking again for the same key hash with a different proposed UUID returns the UUID
		// already stored.
		assertEquals(patientUUID, dao.createPatientUUID(UUID.randomUUID(), keyHash, org.orgId));

		String workCF = org.customerProperties.getWorkColumnFamily(org.orgId);
		UUID stale = UUID.randomUUID();
		// The stored value has the form uuid, "__", millis, with a time 180001 ms in the past.
		// createPatientUUID must treat it as expired and create a new UUID, which a second call
		// then returns.
		String staleValue = stale + "__" + (System.currentTimeMillis() - 180001L);
		org.cqlCrud.insertIntoWorkAreaTable(workCF, "patuuid_expired" + keyHash, ByteBuffer.wrap(staleValue.getBytes("UTF-8")));
		UUID fresh = dao.createPatientUUID(null, "expired" + keyHash, org.orgId);
		assertNotEquals(stale, fresh);
		assertEquals(fresh, dao.createPatientUUID(null, "expired" + keyHash, org.orgId));
	}

	@Test
	public void findsThePatientAndPartialKeysByEveryKeyType() throws Exception
	{
		// The plain key, the part_ hash, a document hash, a document id and a document UUID all
		// resolve to the same patient UUID.
		assertEquals(patientUUID, dao.getPatientUUID(key, KeyType.partialPatientKey, org.orgId));
		assertEquals(patientUUID, dao.getPatientUUID(partKey, KeyType.partialPatientKeyHash, org.orgId));
		assertEquals(patientUUID, dao.getPatientUUID("hash1" + key, KeyType.documentHash, org.orgId));
		assertEquals(patientUUID, dao.getPatientUUID("id1", KeyType.documentId, org.orgId));
		assertEquals(patientUUID, dao.getPatientUUID(docUUIDs[0].toString(), KeyType.documentUUID, org.orgId));
		assertEquals(patientUUID, dao.getPatientUUIDByDocumentUUID(docUUIDs[1]));
		assertNull(dao.getPatientUUID("no-such-key", KeyType.partialPatientKey, org.orgId));
		assertEquals(1, dao.getPatientUUIDsByPartialPatientKey(key, KeyType.partialPatientKey, org.orgId).size());

		assertEquals(partKey, dao.getPartialPatientKey("hash0" + key, KeyType.documentHash, org.orgId));
		assertEquals(partKey, dao.getPartialPatientKey("id0", KeyType.documentId, org.orgId));
		assertEquals(Arrays.asList(partKey), dao.getPartialPatientKeysByPatientUUID(patientUUID));
		// The document id hash is the same file hash, taken over the document id's UTF-8 bytes.
		String idHash = HashCalculator.getFileHash("id1".getBytes("UTF-8"));
		assertEquals(idHash, dao.getDocumentIdHash("hash1" + key, KeyType.documentHash, org.orgId));
		assertEquals(idHash, dao.getDocumentIdHashByDocumentUUID(docUUIDs[1]));
		// Two infos come back for id0's hash, one per stored version of that document.
		assertEquals(2, dao.getPartialPatientInfos("hash0" + key, KeyType.documentHash, org.orgId).size());

		assertEquals(new java.util.HashSet<>(Arrays.asList(docUUIDs)), new java.util.HashSet<>(dao.getDocUUIDs(key, KeyType.partialPatientKey, org.orgId)));
		assertEquals(2, dao.getDocUUIDs(patientUUID).size());
		assertEquals(org.orgId, dao.getOrgIdByPatientUUID(patientUUID));
		assertEquals(org.orgId, dao.getOrgIdByDocumentUUID(docUUIDs[0]));
		assertNull(dao.getOrgIdByPatientUUID(UUID.randomUUID()));

		UUID shallow = UUID.randomUUID();
		// A shallow link maps a new UUID to the partial key, but the key's own lookup still gives
		// the original patient UUID.
		dao.shallowLinkPartialPatient(shallow, partKey, org.orgId);
		assertEquals(Arrays.asList(partKey), dao.getPartialPatientKeysByPatientUUID(shallow));
		assertEquals(patientUUID, dao.getPatientUUID(key, KeyType.partialPatientKey, org.orgId));
	}

	@Test
	public void mergesTheNewestVersionOfEachDocument() throws Exception
	{
		// The merged patient holds one version per document, so its problems are doc0 and doc1 and
		// the superseded "old" is absent.
		Patient merged = dao.getPatient(patientUUID);
		assertEquals(patientUUID, merged.getPatientId());
		List<String> problems = new ArrayList<>();
		for (Problem problem : merged.getProblems())
			problems.add(problem.getMetadata().get("label"));
		// Sorting the labels naturally makes the comparison independent of the order the merge
		// produces.
		problems.sort(null);
		assertEquals(Arrays.asList("doc0", "doc1"), problems);
		assertEquals(2, dao.getPartialPatient(key, KeyType.partialPatientKey, org.orgId).getProblems().size());
		assertEquals("doc0", dao.getSinglePartialPatient(key, "id0", org.orgId).getMetadata().get("label"));
		assertEquals("doc1", dao.getSinglePartialPatient(docUUIDs[1].toString(), KeyType.documentUUID, org.orgId).getMetadata().get("label"));
		// An unknown patient UUID gives null.
		assertNull(dao.getPatient(UUID.randomUUID()));
	}

	@Test
	public void listsPartialPatientsWithAndWithoutDuplicates() throws Exception
	{
		List<String> all = labels(dao.getAllPartialPatients(patientUUID, true));
		List<String> newest = labels(dao.getAllPartialPatients(key, KeyType.partialPatientKey, org.orgId, false));
		assertEquals(3, all.size());
		// With duplicates all three versions are listed, and the newer doc0 comes before old;
		// without them only the newest version of each document remains.
		assertTrue(all.indexOf("doc0") < all.indexOf("old"));
		assertEquals(2, newest.size());
		assertFalse(newest.contains("old"));
		// Only the superseded version comes back as a duplicate.
		assertEquals(Arrays.asList("old"), labels(dao.getDuplicatedPartialPatients(partKey, KeyType.partialPatientKeyHash, org.orgId)));
		assertEquals(3, dao.getAllPartialPatientsAsByteBuffer(patientUUID, org.orgId, true).size());
	}

	@Test
	public void iteratesTheRowAndTheHourOfActivity() throws Exception
	{
		// the hours the versions were written in, as the activity rows are keyed
		Iterator<PatientWithTS> versions = dao.getSinglePartialPatients(partKey, org.orgId, 1);
		int count = 0;
		Set<Long> hours = new TreeSet<>();
		for (; versions.hasNext(); count++)
			hours.add(versions.next().TS / 3600000L * 3600000L);
		assertEquals(3, count);

		int mine = 0, ours = 0;
		for (long hour : hours)
		{
			// Each hour's activity rows may hold entries written elsewhere in the run, so only
			// entries with this partial key are counted, and each must name the org's column
			// family.
			Iterator<PartialPatientInfo> infos = dao.getPartialPatientInfos(hour);
			while (infos.hasNext())
			{
				PartialPatientInfo info = infos.next();
				if (partKey.equals(info.partialPatientKeyHash))
				{
					assertEquals(org.customerProperties.getColumnFamily(org.orgId), info.columnFamily);
					mine++;
				}
			}
			Iterator<Patient> patients = dao.getSinglePartialPatients(hour);
			while (patients.hasNext())
			{
				Patient patient = patients.next();
				// Null entries are skipped, and only patients whose metadata key is this class's
				// key are counted.
				if (patient != null && key.equals(patient.getMetadata().get("key")))
					ours++;
			}
		}
		// Three writes give three activity entries and three patients, even when all the writes
		// fall in the same hour.
		assertEquals(3, mine);
		assertEquals(3, ours);
	}
}
