/*
 * Checks that SearchTokenService.createSearchTables indexes each searchable value of a patient
 * exactly once per patient, even when it runs twice for the same patient. The indexed values are
 * the given name, family name, UUID id and birth date. The test reads the searchcontext and
 * triindex tables directly through query. It decrypts their values with Security to recover which
 * patient ids are filed under each term.
 */
package com.ralvabex.dao.mysql.service;

import static com.ralvabex.datasource.mysql.MySqlTestSupport.*;
import static org.junit.Assert.*;

import com.ralvabex.dao.mysql.entity.Patients;
import com.ralvabex.datasource.mysql.DBConnector;
import com.ralvabex.security.Security;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.Test;

public class SearchTokenServiceTest {

	private final Security s = Security.getInstance();

	/** Patient ids indexed under the term, read back from the random-padded triindex rows. */
	private List<String> indexedPatients(String term) throws Exception {
		// The term is looked up by its encrypt(term, true) form, and exactly one searchcontext row
		// must exist for it, however many patients share the term.
		List<?> index = query("select searchcontext_id, searchitem_index from searchcontext where searchitem = ?", s.encrypt(term, true));
		assertEquals(1, index.size());
		Object[] context = (Object[]) index.get(0);
		// The row's searchitem_index decrypts, with the same flag, back to the row's own
		// searchcontext_id.
		assertEquals(context[0].toString(), s.decrypt((String) context[1], true));
		List<String> ids = new ArrayList<String>();
		for (Object o : query("select patient_id from triindex where searchitem_index = ?", context[1])) {
			String v = (String) o;
			// Each patient_id value has three extra characters at the start, three after its fifth
			// real character and three at the end. For a 20-character value, indices 3–7 and 11–16
			// are joined and decrypted without the flag.
			ids.add(s.decrypt(v.substring(3, 8) + v.substring(11, v.length() - 3)));
		}
		return ids;
	}

	/**
	 * Each patient is read back through getPatientsById, so createSearchTables works on the stored
	 * entity rather than the object savePatient returned.
	 */
	private Patients load(Long id) throws Exception {
		EntityManager em = DBConnector.getMainFactory().createEntityManager();
		try {
			return new PatientService().getPatientsById(id, em);
		} finally {
			em.close();
		}
	}

	@Test
	public void createSearchTablesIndexesEachTermOncePerPatient() throws Exception {
		String sfx = suffix(), uuid = "Id-" + sfx;
		Patients a = load(PatientServiceTest.savedPatient("Zed" + sfx, "Doe" + sfx, "active", uuid).getId());
		Patients b = load(PatientServiceTest.savedPatient("Yan", "Doe" + sfx, "active", null).getId());
		new SearchTokenService().createSearchTables(a);
		// Indexing a a second time must still leave one entry per term, as the singleton lists
		// below require.
		new SearchTokenService().createSearchTables(a);
		new SearchTokenService().createSearchTables(b);
		String ida = a.getId().toString(), idb = b.getId().toString();
		assertEquals(Collections.singletonList(ida), indexedPatients("zed" + sfx));
		// The UUID external id is indexed in lower case.
		assertEquals(Collections.singletonList(ida), indexedPatients(uuid.toLowerCase()));
		List<String> family = indexedPatients("doe" + sfx);
		Collections.sort(family);
		List<String> expected = new ArrayList<String>(List.of(ida, idb));
		Collections.sort(expected);
		assertEquals(expected, family);
		// The helper's birth date 19800312 is indexed as 03/12/1980; both patients share it, so
		// each id must appear exactly once.
		List<String> dob = indexedPatients("03/12/1980");
		assertEquals(1, Collections.frequency(dob, ida));
		assertEquals(1, Collections.frequency(dob, idb));
	}
}
