/*
 * Inserts one active and one inactive param under unique names and checks that getParamValue
 * returns only the active value, and null for a null name.
 */
package com.ralvabex.dao.mysql.service;

import static com.ralvabex.datasource.mysql.MySqlTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ApxConfigServiceTest {

	@Test
	public void getParamValueAnswersActiveParamsOnly() {
		String active = "p" + suffix(), inactive = "q" + suffix();
		String insert = "insert into apx_config (apx_config_id, param, value, status) values (?, ?, ?, ?)";
		update(insert, randomId(), active, "v1", "active");
		update(insert, randomId(), inactive, "v2", "inactive");
		// Resetting the instance means the lookups below go through a new instance, created after
		// the inserts.
		ApxConfigService.setInstanceToNull();
		assertEquals("v1", ApxConfigService.getParamValue(active));
		assertNull(ApxConfigService.getParamValue(inactive));
		assertNull(ApxConfigService.getParamValue(null));
	}
}
