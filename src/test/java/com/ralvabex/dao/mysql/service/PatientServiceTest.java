/*
 * Exercises PatientService against the database: the savedPatient helper, which
 * SearchTokenServiceTest also uses, saves patients with encrypted name and birth-date fields. The
 * tests then look those patients up by the UUID external id, by lists of ids, by a JPQL query with
 * a limit, and through ACT patient records. Each test creates its own rows with random or suffixed
 * values. Where a service call needs an EntityManager, the test opens one and closes it in a
 * finally block.
 */
package com.ralvabex.dao.mysql.service;

import static com.ralvabex.datasource.mysql.MySqlTestSupport.*;
import static org.junit.Assert.*;

import com.ralvabex.dao.mysql.entity.PatientIds;
import com.ralvabex.dao.mysql.entity.Patients;
import com.ralvabex.datasource.mysql.DBConnector;
import com.ralvabex.security.Security;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.persistence.EntityManager;

import org.junit.Test;

public class PatientServiceTest {

	private final PatientService service = new PatientService();

	/** A saved patient with the names given in plain text and, if uuid is not null, a Ralvabex-UUID id. */
	static Patients savedPatient(String given, String family, String status, String uuid) throws Exception {
		Security s = Security.getInstance();
		Patients p = new Patients();
		// Names and the birth date are stored as Security.encrypt output, so callers pass plain
		// text and the tests compare ids rather than name fields.
		p.setGivenName(s.encrypt(given));
		p.setFamilyName(s.encrypt(family));
		p.setDateOfBirth(s.encrypt("19800312"));
		p.setStatus(status);
		if (uuid != null) {
			PatientIds id = new PatientIds();
			id.setExternalId(uuid);
			id.setExternalSource("Ralvabex-UUID");
			id.setStatus("active");
			// The single id is copied into a HashSet because Collections.singleton returns an
			// immutable set.
			p.setPatientIds(new HashSet<PatientIds>(Collections.singleton(id)));
		}
		return new PatientService().savePatient(p);
	}

	@Test
	public void savedPatientIsFoundByItsUuid() throws Exception {
		String uuid = "uuid-" + suffix();
		Patients p = savedPatient("Ann", "Lee", "active", uuid);
		Patients found = service.getPatientFromUUID(uuid);
		assertEquals(p.getId(), found.getId());
		// equal by id, so found in a set whatever its names
		found.setGivenName(Security.getInstance().encrypt("Anne"));
		assertTrue(new HashSet<Patients>(Arrays.asList(p)).contains(found));
		// An unknown uuid and a null uuid both give null rather than an exception.
		assertNull(service.getPatientFromUUID("uuid-" + suffix()));
		assertNull(service.getPatientFromUUID(null));
	}

	@Test
	public void getPatientsByIdsReturnsOnlyActivePatients() throws Exception {
		Patients active = savedPatient("Ann", "Lee", "active", null), inactive = savedPatient("Bob", "Lee", "inactive", null);
		EntityManager em = DBConnector.getMainFactory().createEntityManager();
		try {
			// The random third id matches no row and the inactive patient is dropped, so the
			// result is exactly the active patient.
			assertEquals(Arrays.asList(active), service.getPatientsByIds(Arrays.asList(active.getId(), inactive.getId(), randomId()), em));
			assertEquals(active.getId(), service.getPatientsById(active.getId(), em).getId());
			// Looking up a single id applies the same status rule: the inactive patient's id gives
			// null.
			assertNull(service.getPatientsById(inactive.getId(), em));
		} finally {
			em.close();
		}
	}

	@Test
	public void executeQueryAppliesTheLimit() throws Exception {
		String family = "Fam" + suffix();
		savedPatient("Ann", family, "active", null);
		savedPatient("Bob", family, "active", null);
		// The query matches familyNameSearchable against the encrypted lower-cased family name.
		// The random suffix means only the two patients saved here match.
		String jpql = "from Patients p where p.familyNameSearchable = '" + Security.getInstance().encrypt(family.toLowerCase()) + "'";
		EntityManager em = DBConnector.getMainFactory().createEntityManager();
		try {
			// A null or empty limit string returns every match, while "1" caps the result at one
			// row.
			assertEquals(2, service.executeQuery(jpql, em, null).size());
			assertEquals(2, service.executeQuery(jpql, em, "").size());
			assertEquals(1, service.executeQuery(jpql, em, "1").size());
		} finally {
			em.close();
		}
	}

	@Test
	public void filterACTPatientsKeepsPatientsOfTheUserOrTheOrgs() throws Exception {
		Patients a = savedPatient("Ann", "Lee", "active", null), b = savedPatient("Bob", "Lee", "active", null),
				c = savedPatient("Cy", "Lee", "active", null);
		long user = randomId(), org = randomId();
		// Patient a gets an ACT row for the user and b one for the org; c has no ACT row at all.
		new ACTPatientService().createACTPatientData(a.getId(), user, randomId());
		new ACTPatientService().createACTPatientData(b.getId(), randomId(), org);
		assertEquals(Arrays.asList(a, b), service.filterACTPatients(Arrays.asList(a, b, c), user, Collections.singleton(org)));
		// With an org that has no ACT rows, only a is kept, through its user.
		assertEquals(Arrays.asList(a), service.filterACTPatients(Arrays.asList(c, a), user, Collections.singleton(randomId())));
		// A random user and a random org match no ACT row, so the result is empty.
		assertTrue(service.filterACTPatients(Arrays.asList(a, b, c), randomId(), Collections.singleton(randomId())).isEmpty());
	}
}
