/*
 * Checks that PatientMergeCriteriaCache, built after fresh criteria rows are inserted, returns an
 * org's criteria for active rule types, falls back to rows of the
 * MySqlDataConstants.RALVABEX_ORG_ID org when the org has none, and groups criteria by rule id.
 * Random org ids and suffixed rule-type names keep every count to the rows written here.
 */
package com.ralvabex.dao.mysql.service;

import static com.ralvabex.datasource.mysql.MySqlTestSupport.*;
import static org.junit.Assert.*;

import com.ralvabex.dao.mysql.entity.MergeCriteria;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PatientMergeCriteriaCacheTest {

	@Test
	public void servesOrgCriteriaByRuleTypeAndFallsBackToTheRalvabexOrg() {
		long org = randomId();
		String own = "Own" + suffix(), shared = "Shared" + suffix();
		long ownType = ruleType(own, "active"), sharedType = ruleType(shared, "active");
		criteria(org, ownType, "Patients", 1, 1);
		criteria(org, ownType, "PatientIds", 2);
		criteria(org, ownType, "Document", 3);
		// This criterion belongs to the inactive rule type of the same name, so it is left out;
		// that is why the own type gives 3 criteria and not 4.
		criteria(org, ruleType(own, "inactive"), "Patients", 4);
		criteria(MySqlDataConstants.RALVABEX_ORG_ID, sharedType, "PatientContact", 5);
		// The singleton is cleared before getInstance, so the cache read below is built after the
		// inserts above.
		PatientMergeCriteriaCache.setInstanceToNull();
		PatientMergeCriteriaCache cache = PatientMergeCriteriaCache.getInstance();

		assertEquals(3, cache.getPatientCriteriaOfRuleType(own, org).size());
		assertEquals(5, cache.getPatientCriteriaOfRuleType(shared, org).get(0).getRuleID());
		assertEquals(1, cache.getPatientCriteriaOfRuleType(shared, null).size());
		// An org with no rows of its own and no shared row for that rule type gives null, not an
		// empty list.
		assertNull(cache.getPatientCriteriaOfRuleType(own, randomId()));

		Map<Integer, List<MergeCriteria>> byRule = cache.getMultiplePatientCriteriaOfRuleType(own, org);
		assertEquals(2, byRule.size());
		assertEquals(2, byRule.get(1).size());
		assertEquals(1, byRule.get(2).size());
		// A random org has no rows for the shared type, so only the shared org's rule 5 is
		// returned.
		assertEquals(Collections.singleton(5), cache.getMultiplePatientCriteriaOfRuleType(shared, randomId()).keySet());
		assertTrue(cache.getMultiplePatientCriteriaOfRuleType(own, null).isEmpty());
	}
}
