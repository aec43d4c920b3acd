package com.ralvabex.dao.customerproperties;

import static com.ralvabex.dao.mysql.service.MySqlDataConstants.*;
import static com.ralvabex.datasource.mysql.MySqlTestSupport.randomId;
import static org.junit.Assert.*;

import com.ralvabex.dao.mysql.service.deprecated.OrgConfigurationService;

import org.junit.Test;

public class CustomerPropertiesTest {

	@Test
	public void answersEachTableNameOfTheOrg() throws Exception {
		long org = randomId();
		String[] keys = {PATIENT_DATASRC_KEY, TRACE_DATASRC_KEY, SUMMARY_DATASRC_KEY, EVENT_DATASRC_KEY,
				SEQUENCE_STORE_DATASRC_KEY, WORK_DATASRC_KEY};
		for (String key : keys)
			new OrgConfigurationService().setOrgProperty(org, key, key + "_" + org);
		CustomerProperties cp = new CustomerProperties();
		String o = Long.toString(org);
		assertEquals(PATIENT_DATASRC_KEY + "_" + org, cp.getColumnFamily(o));
		assertEquals(TRACE_DATASRC_KEY + "_" + org, cp.getTraceColumnFamily(o));
		assertEquals(SUMMARY_DATASRC_KEY + "_" + org, cp.getSummaryColumnFamily(o));
		assertEquals(EVENT_DATASRC_KEY + "_" + org, cp.getEventColumnFamily(o));
		assertEquals(SEQUENCE_STORE_DATASRC_KEY + "_" + org, cp.getSequenceStoreColumnFamily(o));
		assertEquals(WORK_DATASRC_KEY + "_" + org, cp.getWorkColumnFamily(o));
	}

	@Test
	public void missingOrgOrPropertyThrows() throws Exception {
		long org = randomId();
		new OrgConfigurationService().setOrgProperty(org, PATIENT_DATASRC_KEY, "patients");
		CustomerProperties cp = new CustomerProperties();
		assertEquals("patients", cp.getColumnFamily(Long.toString(org)));
		assertThrows(Exception.class, () -> cp.getTraceColumnFamily(Long.toString(org)));
		assertThrows(Exception.class, () -> cp.getColumnFamily(Long.toString(randomId())));
	}
}
