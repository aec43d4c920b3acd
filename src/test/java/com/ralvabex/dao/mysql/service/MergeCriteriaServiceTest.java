/*
 * Seeds merge criteria through MySqlTestSupport and checks which rows the two load methods return,
 * compared as sorted org:rule strings.
 */
package com.ralvabex.dao.mysql.service;

import static com.ralvabex.datasource.mysql.MySqlTestSupport.*;
import static org.junit.Assert.*;

import com.ralvabex.dao.mysql.entity.MergeCriteria;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class MergeCriteriaServiceTest {

	private final MergeCriteriaService service = new MergeCriteriaService();

	private static List<String> rows(List<MergeCriteria> criteria) {
		return criteria.stream().map(c -> c.getOrganizationID() + ":" + c.getRuleID()).sorted().collect(Collectors.toList());
	}

	@Test
	public void loadOrgMergeCriteriaForRuleTypeTakesOnlyActiveRuleTypes() {
		long org = randomId();
		String desc = "Desc" + suffix();
		// Only criteria under an active rule type with this description count: rules 1 and 2, not
		// 3 under the inactive type or 4 under another description.
		criteria(org, ruleType(desc, "active"), "Patients", 2, 1);
		criteria(org, ruleType(desc, "inactive"), "Patients", 3);
		criteria(org, ruleType("Other" + suffix(), "active"), "Patients", 4);
		assertEquals(Arrays.asList(org + ":1", org + ":2"), rows(service.loadOrgMergeCriteriaForRuleType(org, desc)));
		assertTrue(service.loadOrgMergeCriteriaForRuleType(randomId(), desc).isEmpty());
	}

	@Test
	public void loadOrgMergeCriteriaFallsBackToTheRalvabexOrg() {
		long org = randomId(), ruleType = ruleType("Desc" + suffix(), "active");
		String recordType = "Type" + suffix();
		long ralvabex = MySqlDataConstants.RALVABEX_ORG_ID;
		criteria(org, ruleType, recordType, 7);
		criteria(ralvabex, ruleType, recordType, 8, 9);
		// An org with its own criteria gets only those; an org with none gets the RALVABEX_ORG_ID
		// rows; an unknown record type gives an empty list.
		assertEquals(Arrays.asList(org + ":7"), rows(service.loadOrgMergeCriteria(org, recordType)));
		assertEquals(Arrays.asList(ralvabex + ":8", ralvabex + ":9"), rows(service.loadOrgMergeCriteria(randomId(), recordType)));
		assertTrue(service.loadOrgMergeCriteria(org, "Type" + suffix()).isEmpty());
	}
}
