/*
 * Checks that createACTPatientData adds an act row and an act_patient row only when the patient
 * has no access entry yet for the given user or org, in both the id form and the User form.
 */
package com.ralvabex.dao.mysql.service;

import static com.ralvabex.datasource.mysql.MySqlTestSupport.*;
import static org.junit.Assert.*;

import com.ralvabex.dao.mysql.entity.User;
import com.ralvabex.security.Security;

import org.junit.Test;

public class ACTPatientServiceTest {

	private final ACTPatientService service = new ACTPatientService();

	/**
	 * Counts act rows by the encrypted patient id and act_patient rows by the plain id. The two
	 * counts must match, so each act_patient row has its own act row.
	 */
	private int actRows(long patient) throws Exception {
		int searchRows = query("select 1 from act where patient_id = ?", Security.getInstance().encrypt(patient + "")).size();
		int rows = query("select 1 from act_patient where ralvabex_id = ?", patient).size();
		assertEquals(rows, searchRows);
		return rows;
	}

	@Test
	public void orgFormAddsNothingForAUserOrOrgAlreadyEntered() throws Exception {
		long patient = randomId(), user = randomId(), org = randomId();
		service.createACTPatientData(patient, user, org);
		// Repeating the call, changing only the user, or changing only the org adds nothing: an
		// existing entry for either one is enough to match.
		service.createACTPatientData(patient, user, org);
		service.createACTPatientData(patient, randomId(), org);
		service.createACTPatientData(patient, user, randomId());
		assertEquals(1, actRows(patient));
		// The single row is active and primary and holds the first user and org.
		assertEquals(1, query("select 1 from act_patient where ralvabex_id = ? and user_id = ? and ldap_org_id = ? and status = 'active' and isPrimary", patient, user, org).size());
		// Only when both the user and the org are new is a second entry added.
		service.createACTPatientData(patient, randomId(), randomId());
		assertEquals(2, actRows(patient));
	}

	@Test
	public void userFormWithoutOrgChecksOnlyTheUser() throws Exception {
		long patient = randomId();
		User user = new User();
		user.setUserID(randomId());
		service.createACTPatientData(patient, user);
		service.createACTPatientData(patient, user);
		// A null org with the same user checks only the user, finds the entry, and adds nothing.
		service.createACTPatientData(patient, user.getUserID(), null);
		assertEquals(1, actRows(patient));
		service.createACTPatientData(patient, randomId(), null);
		assertEquals(2, actRows(patient));
	}
}
