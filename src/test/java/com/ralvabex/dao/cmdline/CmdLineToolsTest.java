/*
 * Seeds one org with two partial patients linked to one patient, plus a document entry and a trace
 * for the first document. Each command-line tool is then launched in a separate JVM on the test
 * classpath, and the test checks the files it writes to a temporary directory. Setup runs once per
 * class, so every test reads the same static keys and UUIDs and writes its own file names in the
 * shared directory.
 */
package com.ralvabex.dao.cmdline;

import static org.junit.Assert.*;

import com.ralvabex.TestOrg;
import com.ralvabex.dao.patient.PatientDAO;
import com.ralvabex.dao.patient.PatientDataUtility;
import com.ralvabex.dao.patient.PatientUtility;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.trace.DocumentEntry;
import com.ralvabex.model.trace.DocumentTrace;
import com.ralvabex.dao.trace.DocumentTraceDAO;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each tool as its own process, as a user does, on data written through the DAOs.
 */
public class CmdLineToolsTest {

	private static TestOrg org;
	private static File dir;
	/**
	 * Holds the key returned by the second createPartialPatient call. The tests treat it as the
	 * one partial-patient key for both documents.
	 */
	private static String partKey;
	private static UUID patientUUID;
	private static UUID[] docUUIDs = {UUID.randomUUID(), UUID.randomUUID()};
	/**
	 * The trace data below is stamped with this time, so that ReadActivityTable finds patient and
	 * trace rows for the same hour.
	 */
	private static long time;

	@BeforeClass
	public static void writePatientAndTrace() throws Exception
	{
		org = new TestOrg().withTables();
		dir = Files.createTempDirectory("tools").toFile();
		PatientDAO dao = org.patientDAO();
		String key = PatientUtility.getPatientKey("AUTH", "X" + org.orgId);
		for (int i = 0; i < 2; i++)
		{
			Patient apo = new Patient();
			apo.setMetadata(new HashMap<>(Collections.singletonMap("document", "doc" + i)));
			// Both calls use the same patient key, built from authority AUTH and external id X
			// plus the org id. ReadKey's externalID case looks up that same pair.
			partKey = dao.createPartialPatient(key, "doc" + i + org.orgId, "hash" + i + org.orgId, docUUIDs[i], apo, org.orgId);
		}
		patientUUID = dao.createPatientUUID(null, partKey, org.orgId);
		// Links both document UUIDs to the patient; the ReadKey and ReadApo checks depend on this
		// link.
		dao.linkPartialPatient(patientUUID, Arrays.asList(docUUIDs), partKey, org.orgId);
		// the hour the partial patients were written in
		time = dao.getAllPartialPatients(patientUUID, true).get(0).TS;

		DocumentTraceDAO traceDAO = org.traceDAO();
		DocumentEntry entry = new DocumentEntry();
		entry.setDocumentUUID(docUUIDs[0]);
		entry.setDocumentHash("hash0" + org.orgId);
		entry.setTimeInMillis(time);
		traceDAO.createDocumentEntry(entry, org.orgId);
		DocumentTrace trace = new DocumentTrace();
		trace.setDocumentUUID(docUUIDs[0]);
		trace.setProcessName("parser");
		trace.setTimeInMillis(time);
		traceDAO.createDocumentTrace(trace, org.orgId);
	}

	private static String run(Class<?> tool, String... args) throws Exception
	{
		// Uses the same java binary and classpath as the test JVM, so the tool sees the same
		// classes and resources.
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), tool.getName()));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout means a single read drains all output, so the child cannot
		// block on a full error pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reads to end of stream before waitFor, because waiting first could hang once the child
		// fills the pipe. The exit code is ignored; tests judge only by output and files.
		String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
		process.waitFor();
		return out;
	}

	private static File input(String name, String... lines) throws Exception
	{
		File file = new File(dir, name);
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	private static List<String> read(String name) throws Exception
	{
		return Files.readAllLines(new File(dir, name).toPath());
	}

	@Test
	public void createColumnFamiliesCreatesTheOrgTablesOnce() throws Exception
	{
		// A fresh org ensures the first run really has to create the tables.
		TestOrg fresh = new TestOrg();
		String[] args = {"--orgId", fresh.orgId, "--output", new File(dir, "created").getPath(), "--columnFamily", "pt" + fresh.orgId,
				"--traceColumnFamily", "tr" + fresh.orgId, "--workAreaColumnFamily", "wk" + fresh.orgId};
		assertTrue(run(CreateColumnFamilies.class, args).contains("patient column family created: pt" + fresh.orgId));
		// The second run with the same arguments must report the table as already there. The
		// output file still holds exactly the three names, in this order.
		assertTrue(run(CreateColumnFamilies.class, args).contains("work area  column family already exists"));
		assertEquals(Arrays.asList("pt" + fresh.orgId, "tr" + fresh.orgId, "wk" + fresh.orgId), read("created"));
	}

	@Test
	public void listKeysWritesFilteredKeysIntoNumberedFiles() throws Exception
	{
		// With one key per file, the two document keys land in files -0 and -1. Their order is not
		// fixed, so both lists are sorted before comparing.
		run(ListKeys.class, "--orgId", org.orgId, "--keyFilter", "documentUUID", "--numKeysPerFile", "1", "--output", new File(dir, "keys").getPath());
		List<String> keys = new ArrayList<>(read("keys/pt" + org.orgId + "-documentUUIDList-0"));
		keys.addAll(read("keys/pt" + org.orgId + "-documentUUIDList-1"));
		Collections.sort(keys);
		List<String> expected = new ArrayList<>(Arrays.asList("rk_docuuid_" + docUUIDs[0], "rk_docuuid_" + docUUIDs[1]));
		Collections.sort(expected);
		assertEquals(expected, keys);

		// Without --keyFilter, the keys of the patient table go to keyList files. The first file
		// must include both the partial key and the pat_ key of the patient.
		run(ListKeys.class, "--columnFamily", "pt" + org.orgId, "--output", new File(dir, "all").getPath());
		assertTrue(read("all/pt" + org.orgId + "-keyList-0").containsAll(Arrays.asList(partKey, "pat_" + patientUUID)));
	}

	@Test
	public void readKeyResolvesEachKeyType() throws Exception
	{
		String[] common = {"--orgId", org.orgId, "--keyType"};
		// Two unknown keys surround the real one, to check that missing keys neither stop the run
		// nor drop out of the output.
		run(ReadKey.class, concat(common, "partialPatientKey", "--input", input("part", "part_none1", partKey, "part_none2").getPath(),
				"--output", new File(dir, "r1").getPath()));
		List<String> r1 = read("r1");
		assertEquals(3, r1.size());
		// a key with no patient stands on its own line
		assertTrue(r1.containsAll(Arrays.asList("part_none1", "part_none2")));
		// The resolved key's line starts with the key and ends with the patient UUID, with tab
		// separators.
		assertTrue(r1.stream().anyMatch(l -> l.startsWith(partKey + "\t") && l.endsWith("\t" + patientUUID)));
		run(ReadKey.class, concat(common, "externalID", "--assignAuthority", "AUTH", "--input", input("ext", "X" + org.orgId).getPath(),
				"--output", new File(dir, "r2").getPath()));
		assertTrue(read("r2").get(0).startsWith("X" + org.orgId + "\t") && read("r2").get(0).endsWith(patientUUID.toString()));
		run(ReadKey.class, concat(common, "patientUUID", "--input", input("pat", "pat_" + patientUUID).getPath(), "--output", new File(dir, "r3").getPath()));
		// For a patientUUID input, the first line is the bare UUID, followed by one line per
		// partial key.
		assertEquals(Arrays.asList(patientUUID.toString(), patientUUID + "\t" + partKey), read("r3"));
		run(ReadKey.class, concat(common, "documentUUID", "--input", input("doc", docUUIDs[1].toString()).getPath(), "--output", new File(dir, "r4").getPath()));
		// A document UUID resolves to one line: document, patient, then partial key.
		assertEquals(Arrays.asList(docUUIDs[1] + "\t" + patientUUID + "\t" + partKey), read("r4"));
	}

	@Test
	public void readApoWritesEveryStoredApo() throws Exception
	{
		run(ReadApo.class, "--orgId", org.orgId, "--keyType", "patientUUID", "--input", input("apo", patientUUID.toString()).getPath(),
				"--output", new File(dir, "apos").getPath());
		List<String> lines = read("apos");
		// Two lines, one for each partial patient stored under the patient.
		assertEquals(2, lines.size());
		String[] fields = lines.get(0).split("\t");
		assertEquals(patientUUID.toString(), fields[0]);
		// The third field is the stored patient in Base64. Decoding and parsing it must give back
		// the metadata set during setup.
		Patient apo = new PatientDataUtility().getPatientObj(Base64.decodeBase64(fields[2]), true);
		assertTrue(apo.getMetadata().get("document").startsWith("doc"));

		run(ReadApo.class, "--orgId", org.orgId, "--keyType", "partialPatientKey", "--input", input("apo2", partKey).getPath(),
				"--output", new File(dir, "apos2").getPath());
		assertEquals(2, read("apos2").size());
	}

	@Test
	public void readActivityTableWritesEachHourOnce() throws Exception
	{
		// Two input times an hour apart; only the first one has data written at it.
		run(ReadActivityTable.class, "--input", input("times", String.valueOf(time), String.valueOf(time - 3600 * 1000L)).getPath(),
				"--output", new File(dir, "act").getPath());
		// Activity lines carry the key without its part_ prefix.
		String id = partKey.substring("part_".length());
		// Exactly two patientinfo lines for the hour, one per partial patient. Patient lines may
		// number more, hence the >= 2 check below.
		assertEquals(2, read("act_patientinfo").stream().filter(l -> l.startsWith(time + "\t") && l.contains(id)).count());
		assertTrue(read("act_patient").stream().filter(l -> l.startsWith(time + "\t")).count() >= 2);
		// The entry and the trace for the first document each appear once, even though two hours
		// were requested.
		assertEquals(1, read("act_entry").stream().filter(l -> l.contains(docUUIDs[0].toString())).count());
		assertEquals(1, read("act_trace").stream().filter(l -> l.contains(docUUIDs[0].toString())).count());
	}

	private static String[] concat(String[] a, String... b)
	{
		List<String> all = new ArrayList<>(Arrays.asList(a));
		all.addAll(Arrays.asList(b));
		return all.toArray(new String[0]);
	}
}
