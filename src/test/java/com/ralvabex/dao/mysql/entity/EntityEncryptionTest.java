/*
 * Persists patient, id, contact and ACT entities through JPA and checks the raw columns with SQL.
 * Personal fields are stored as Security ciphertext, lower-cased searchable copies sit beside
 * names and ids, and entity loads return plain text for the ids and city. Comparisons against
 * s.encrypt rely on encryption giving the same ciphertext for the same text.
 */
package com.ralvabex.dao.mysql.entity;

import static com.ralvabex.datasource.mysql.MySqlTestSupport.*;
import static org.junit.Assert.*;

import com.ralvabex.datasource.mysql.DBConnector;
import com.ralvabex.security.Security;

import java.util.Collections;

import javax.persistence.EntityManager;

import org.junit.Test;

public class EntityEncryptionTest {

	private final Security s = Security.getInstance();

	/**
	 * Returns the first row of the result; when several columns are selected, that row is an
	 * Object[].
	 */
	private Object column(String sql, Long id) {
		return query(sql, id).get(0);
	}

	@Test
	public void patientRowsHoldCiphertextAndLoadAsPlainText() throws Exception {
		// The suffix keeps rows from different runs apart, including in the lower-cased searchable
		// columns.
		String sfx = suffix();
		Patients p = new Patients();
		// Names are encrypted by the test itself, while the external id, source and city are set
		// as plain text and stored encrypted.
		p.setGivenName(s.encrypt("Mary"));
		p.setFamilyName(s.encrypt("Smith" + sfx));
		PatientIds ids = new PatientIds();
		ids.setExternalId("AB" + sfx);
		ids.setExternalSource("MRN");
		PatientContact contact = new PatientContact();
		contact.setCity("Springfield");
		p.setPatientIds(Collections.singleton(ids));
		p.setContacts(Collections.singleton(contact));
		persist(p);

		Object[] names = (Object[]) column("select first_name, first_name_searchable, last_name_searchable from patients where patient_id = ?", p.getId());
		// first_name holds the ciphertext as set, while each searchable column holds the
		// ciphertext of the lower-cased text, for example mrn for MRN.
		assertArrayEquals(new Object[] {s.encrypt("Mary"), s.encrypt("mary"), s.encrypt("smith" + sfx)}, names);
		Object[] extId = (Object[]) column("select external_id, external_source, external_id_searchable, external_source_searchable from patientids where patient_id = ?", p.getId());
		assertArrayEquals(new Object[] {s.encrypt("AB" + sfx), s.encrypt("MRN"), s.encrypt("ab" + sfx), s.encrypt("mrn")}, extId);
		assertEquals(s.encrypt("Springfield"), column("select city from patient_contact where patient_id = ?", p.getId()));

		EntityManager em = DBConnector.getMainFactory().createEntityManager();
		try {
			Patients loaded = em.find(Patients.class, p.getId());
			// The given name loads as ciphertext and is decrypted here. The external id, source
			// and city load as plain text, and the searchable id stays ciphertext.
			assertEquals("Mary", s.decrypt(loaded.getGivenName()));
			PatientIds loadedIds = loaded.getPatientIds().iterator().next();
			assertEquals("AB" + sfx, loadedIds.getExternalId());
			assertEquals("MRN", loadedIds.getExternalSource());
			assertEquals(s.encrypt("ab" + sfx), loadedIds.getExternalIdSearchable());
			assertEquals("Springfield", loaded.getContacts().iterator().next().getCity());
		} finally {
			em.close();
		}
	}

	@Test
	public void aSecondFlushEncryptsEachFieldOnce() throws Exception {
		String sfx = suffix();
		Patients p = new Patients();
		PatientIds ids = new PatientIds();
		ids.setExternalId("AB" + sfx);
		ids.setExternalSource("MRN");
		PatientContact contact = new PatientContact();
		contact.setCity("Springfield");
		contact.setZip("12345");
		p.setPatientIds(Collections.singleton(ids));
		p.setContacts(Collections.singleton(contact));
		// Edits made after the flush force a second flush at commit. Those fields must end up as
		// ciphertext of the new text encrypted exactly once, and untouched fields must not be
		// encrypted again.
		inTransaction(em -> {
			em.persist(p);
			em.flush();
			contact.setCity("Shelbyville");
			ids.setExternalSource("EHR");
		});
		// After commit, the object in memory still reads as plain text.
		assertEquals("Shelbyville", contact.getCity());
		assertArrayEquals(new Object[] {s.encrypt("Shelbyville"), s.encrypt("12345")},
				(Object[]) column("select city, zip from patient_contact where patient_id = ?", p.getId()));
		assertArrayEquals(new Object[] {s.encrypt("AB" + sfx), s.encrypt("EHR")},
				(Object[]) column("select external_id, external_source from patientids where patient_id = ?", p.getId()));
	}

	@Test
	public void actStoresThePatientIdEncrypted() throws Exception {
		ACT act = new ACT();
		// The numeric id is stored as the ciphertext of its decimal string.
		act.setPatientID(42L);
		persist(act);
		assertEquals(s.encrypt("42"), column("select patient_id from act where act_id = ?", act.getActId()));
		EntityManager em = DBConnector.getMainFactory().createEntityManager();
		try {
			ACT loaded = em.find(ACT.class, act.getActId());
			// Passing true returns the decrypted id; passing false returns the stored ciphertext.
			assertEquals("42", loaded.getPatientID(true));
			assertEquals(s.encrypt("42"), loaded.getPatientID(false));
		} finally {
			em.close();
		}
	}
}
