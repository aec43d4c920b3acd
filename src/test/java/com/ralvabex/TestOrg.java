/*
 * Builds a per-test org with a random id, registers its table names under the datasource keys, and
 * hands out DAOs wired to one process-wide CqlCrud and to the org's own CqlCache. Construct it
 * first, call withTables before any DAO touches Cassandra, then ask for patientDAO or traceDAO.
 * Both DAOs share the same crud, cache, customer properties and the fixed link and activity
 * tables, so data written through one is visible to the other.
 */
package com.ralvabex;

import com.ralvabex.dao.admin.AdminDAO;
import com.ralvabex.dao.customerproperties.CustomerProperties;
import com.ralvabex.dao.mysql.service.MySqlDataConstants;
import com.ralvabex.dao.mysql.service.deprecated.OrgConfigurationService;
import com.ralvabex.dao.patient.PatientDAO;
import com.ralvabex.dao.trace.DocumentTraceDAO;
import com.ralvabex.datasource.cassandra.CqlCache;
import com.ralvabex.datasource.cassandra.CqlCrud;
import com.ralvabex.datasource.mysql.MySqlTestSupport;

/**
 * A new org for one test class: its table names in MySQL, its Cassandra tables, and the link and
 * activity tables, wired as the program wires them.
 */
public class TestOrg {

	public static final String ACTIVITY_CF = "apx_cfActivity";
	public static final String LINK_CF = "apx_cfLink";
	/**
	 * Created lazily by crud() and then reused by every TestOrg in the JVM.
	 */
	private static CqlCrud sharedCrud;

	/**
	 * The random id keeps orgs from different tests apart. It must parse as a long, because the
	 * constructor converts it with Long.valueOf.
	 */
	public final String orgId = String.valueOf(MySqlTestSupport.randomId());
	public final CqlCrud cqlCrud;
	public final CqlCache cqlCache = new CqlCache();
	public final CustomerProperties customerProperties;

	public TestOrg() throws Exception
	{
		OrgConfigurationService orgs = new OrgConfigurationService();
		Long id = Long.valueOf(orgId);
		// Each table name is a short prefix plus the org id; for example, pt with id 123 gives
		// pt123. Tests rebuild the same strings to look up the tables.
		orgs.setOrgProperty(id, MySqlDataConstants.PATIENT_DATASRC_KEY, "pt" + orgId);
		orgs.setOrgProperty(id, MySqlDataConstants.TRACE_DATASRC_KEY, "tr" + orgId);
		orgs.setOrgProperty(id, MySqlDataConstants.SUMMARY_DATASRC_KEY, "su" + orgId);
		orgs.setOrgProperty(id, MySqlDataConstants.EVENT_DATASRC_KEY, "ev" + orgId);
		orgs.setOrgProperty(id, MySqlDataConstants.SEQUENCE_STORE_DATASRC_KEY, "sq" + orgId);
		orgs.setOrgProperty(id, MySqlDataConstants.WORK_DATASRC_KEY, "wk" + orgId);
		cqlCrud = crud();
		// The cache receives the crud here, before any DAO can use it.
		cqlCache.setCqlCrud(cqlCrud);
		customerProperties = new CustomerProperties();
	}

	/** Creates the org's tables through AdminDAO, and the shared link and activity tables. */
	public TestOrg withTables() throws Exception
	{
		AdminDAO admin = new AdminDAO();
		admin.setCqlCrud(cqlCrud);
		admin.setCustomerProperties(customerProperties);
		// Only four schemas are created here; the event and sequence-store names are registered
		// but get no tables from this method.
		admin.createSchema(orgId);
		admin.createTraceSchema(orgId);
		admin.createSummarySchema(orgId);
		admin.createWorkSchema(orgId);
		// These tables have fixed names and are created on every call, shared by all test orgs.
		cqlCrud.createTable(ACTIVITY_CF);
		cqlCrud.createTable(LINK_CF);
		return this;
	}

	public PatientDAO patientDAO()
	{
		PatientDAO dao = new PatientDAO();
		dao.setCqlCrud(cqlCrud);
		dao.setCqlCache(cqlCache);
		dao.setActivityCF(ACTIVITY_CF);
		dao.setLinkCF(LINK_CF);
		dao.setCustomerProperties(customerProperties);
		return dao;
	}

	public DocumentTraceDAO traceDAO()
	{
		DocumentTraceDAO dao = new DocumentTraceDAO();
		dao.setCqlCrud(cqlCrud);
		dao.setCqlCache(cqlCache);
		dao.setActivityCF(ACTIVITY_CF);
		dao.setLinkCF(LINK_CF);
		dao.setCustomerProperties(customerProperties);
		return dao;
	}

	/**
	 * synchronized so that two threads calling it for the first time still end up with a single
	 * instance.
	 */
	public static synchronized CqlCrud crud()
	{
		if (sharedCrud == null)
			sharedCrud = new CqlCrud();
		return sharedCrud;
	}
}
