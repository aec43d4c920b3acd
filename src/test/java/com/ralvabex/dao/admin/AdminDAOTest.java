/*
 * Checks AdminDAO schema creation for a fresh org and its catalog queries. Each create call
 * returns true the first time and false once the table exists. tableExists and keyspaceExists
 * match names regardless of case, as the upper-case PT and RALVABEX lookups show. The listed table
 * names split by keyspace: the org's tables appear under ralvabex and not under system.
 */
package com.ralvabex.dao.admin;

import static org.junit.Assert.*;

import com.ralvabex.TestOrg;

import org.junit.Test;

public class AdminDAOTest {

	@Test
	public void createsEachSchemaOnceAndListsTheCluster() throws Exception
	{
		TestOrg org = new TestOrg();
		AdminDAO admin = new AdminDAO();
		admin.setCqlCrud(org.cqlCrud);
		admin.setCustomerProperties(org.customerProperties);

		assertTrue(admin.createSchema(org.orgId));
		assertTrue(admin.createTraceSchema(org.orgId));
		assertTrue(admin.createSummarySchema(org.orgId));
		assertTrue(admin.createEventSchema(org.orgId));
		assertTrue(admin.createSequenceStoreSchema(org.orgId));
		assertTrue(admin.createWorkSchema(org.orgId));
		// A second create call for an existing table reports false.
		assertFalse(admin.createSchema(org.orgId));
		assertFalse(admin.createWorkSchema(org.orgId));

		assertTrue(admin.tableExists("PT" + org.orgId));
		assertFalse(admin.tableExists("pt" + org.orgId + "x"));
		assertTrue(admin.keyspaceExists("RALVABEX"));
		assertFalse(admin.keyspaceExists("no_such_keyspace"));
		assertTrue(admin.listKeyspaceNames().containsAll(java.util.Arrays.asList("ralvabex", "system", "system_traces")));
		assertTrue(admin.listRalvabexTableNames().contains("wk" + org.orgId));
		assertFalse(admin.listSystemTableNames().contains("wk" + org.orgId));
		assertTrue(admin.listSystemTableNames().contains("local"));
		assertTrue(admin.listTraceTableNames().contains("sessions"));
		assertTrue(admin.listTableNames().containsAll(admin.listRalvabexTableNames()));
	}
}
