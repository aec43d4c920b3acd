/*
 * Writes one document entry and three traces for a random document UUID once for the class, then
 * checks the trace DAO's lookups against those rows. The lookups are by UUID, hash or id, with or
 * without an org, for all processes or one, as JSON, and by hour of activity. The static fields
 * hold the shared keys that both the setup and the assertions use.
 */
package com.ralvabex.dao.trace;

import static org.junit.Assert.*;

import com.ralvabex.TestOrg;
import com.ralvabex.model.trace.DocumentEntry;
import com.ralvabex.model.trace.DocumentTrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

public class DocumentTraceDAOTest {

	private static TestOrg org;
	private static DocumentTraceDAO dao;
	/**
	 * A fresh UUID per run keeps these rows apart from leftovers of earlier runs; the hash and id
	 * are both derived from it.
	 */
	private static UUID docUUID = UUID.randomUUID();
	private static String hash = "hash-" + docUUID;
	/**
	 * The entry and the parser trace use this time, and the two linker traces use time + 1 and
	 * time + 2, so all three fall in the same hour.
	 */
	private static long time = System.currentTimeMillis();

	@BeforeClass
	public static void writeEntryAndTraces() throws Exception
	{
		org = new TestOrg().withTables();
		dao = org.traceDAO();

		DocumentEntry entry = new DocumentEntry();
		entry.setDocumentUUID(docUUID);
		entry.setDocumentHash(hash);
		entry.setDocumentId("id-" + docUUID);
		entry.setTimeInMillis(time);
		// The entry must exist before its traces so that lookups by hash or id can resolve them.
		dao.createDocumentEntry(entry, org.orgId);
		dao.createDocumentTrace(trace("parser", time), org.orgId);
		dao.createDocumentTrace(trace("linker", time + 1), org.orgId);
		dao.createDocumentTrace(trace("linker", time + 2), org.orgId);
	}

	private static DocumentTrace trace(String processName, long timeInMillis)
	{
		DocumentTrace trace = new DocumentTrace();
		trace.setDocumentUUID(docUUID);
		trace.setProcessName(processName);
		trace.setTimeInMillis(timeInMillis);
		return trace;
	}

	@Test
	public void findsTheEntryByUUIDHashAndId() throws Exception
	{
		assertEquals(hash, dao.getDocumentEntryByUUID(docUUID, org.orgId).getDocumentHash());
		assertEquals(docUUID, dao.getDocumentEntryByHash(hash, org.orgId).get(0).getDocumentUUID());
		assertEquals(time, dao.getDocumentEntryById("id-" + docUUID, org.orgId).get(0).getTimeInMillis());
		assertTrue(dao.getDocumentEntryByHash("unknown", org.orgId).isEmpty());

		// Without an org the entry is not found until the patient mapping below links the document
		// to the org, so this assertion must come first.
		assertNull(dao.getDocumentEntryByUUID(docUUID));
		org.patientDAO().saveOrgIdAndPatientUUIDForDocument(UUID.randomUUID(), docUUID, org.orgId);
		assertEquals("id-" + docUUID, dao.getDocumentEntryByUUID(docUUID).getDocumentId());
		assertEquals(3, dao.getDocumentTraceByUUID(docUUID).size());
	}

	@Test
	public void findsTracesForAllProcessesOrOne() throws Exception
	{
		assertEquals(3, dao.getDocumentTraceByUUID(docUUID, org.orgId).size());
		List<DocumentTrace> linker = dao.getDocumentTraceByUUID(docUUID, "linker", org.orgId);
		assertEquals(2, linker.size());
		assertEquals("linker", linker.get(0).getProcessName());
		// The hash lookup takes a process name with a prefix and still expects the two linker
		// traces.
		assertEquals(2, dao.getDocumentTraceByHash(hash, "proc_linker", org.orgId).size());
		assertEquals(3, dao.getDocumentTraceById("id-" + docUUID, org.orgId).size());
		assertTrue(dao.getDocumentTraceJsonByUUID(docUUID, "parser", org.orgId).get(0).contains("\"processName\":\"parser\""));
		// An unknown UUID gives null, not an empty list.
		assertNull(dao.getDocumentTraceByUUIDForProcess(UUID.randomUUID(), "parser"));
	}

	@Test
	public void iteratesTheHourOfActivity() throws Exception
	{
		assertTrue(list(dao.getDocumentEntries(time)).stream().anyMatch(e -> docUUID.equals(e.getDocumentUUID())));
		assertEquals(3, list(dao.getDocumentTraces(time)).stream().filter(t -> docUUID.equals(t.getDocumentUUID())).count());
		// One hour earlier, 3,600,000 ms before time, must hold none of this document's traces.
		assertFalse(list(dao.getDocumentTraces(time - 3600 * 1000L)).stream().anyMatch(t -> docUUID.equals(t.getDocumentUUID())));
	}

	/**
	 * Drains the iterator so that stream filters can count the matches.
	 */
	private static <T> List<T> list(Iterator<T> it)
	{
		List<T> items = new ArrayList<>();
		it.forEachRemaining(items::add);
		return items;
	}
}
