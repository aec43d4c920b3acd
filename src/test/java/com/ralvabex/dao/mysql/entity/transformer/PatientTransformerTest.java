/*
 * Builds a patient model with alternate demographics, several addresses, phones and external ids,
 * then runs it through PatientTransformer and checks the resulting entity field by field. The
 * entity is then saved with PatientService and found again by its Ralvabex-UUID id. A second test
 * feeds transformDemo names with parts missing. Encrypted fields are checked by decrypting them
 * with Security.
 */
package com.ralvabex.dao.mysql.entity.transformer;

import static org.junit.Assert.*;

import com.ralvabex.dao.mysql.entity.PatientContact;
import com.ralvabex.dao.mysql.entity.PatientIds;
import com.ralvabex.dao.mysql.entity.Patients;
import com.ralvabex.dao.mysql.service.PatientService;
import com.ralvabex.model.patient.*;
import com.ralvabex.security.Security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.Test;

public class PatientTransformerTest {

	private static ExternalID id(String id, String authority)
	{
		ExternalID e = new ExternalID();
		e.setId(id);
		e.setAssignAuthority(authority);
		return e;
	}

	private static TelephoneNumber phone(String number, TelephoneType type)
	{
		TelephoneNumber phone = new TelephoneNumber();
		phone.setPhoneNumber(number);
		phone.setPhoneType(type);
		return phone;
	}

	private static Address address(String city, String... streets)
	{
		Address address = new Address();
		address.setCity(city);
		address.setStreetAddresses(Arrays.asList(streets));
		return address;
	}

	@Test
	public void patientBecomesAnEncryptedEntityWithContactsAndIds() throws Exception
	{
		Security s = Security.getInstance();
		String uuid = "uuid-" + UUID.randomUUID();
		Patient apo = new Patient();
		Demographics dem = new Demographics();
		Name name = new Name();
		// With two given names, the first becomes the given name and the second the middle name.
		name.setGivenNames(Arrays.asList("Ann", "Marie"));
		name.setFamilyNames(Arrays.asList("Lee"));
		name.setSuffixes(Arrays.asList("Jr"));
		dem.setName(name);
		dem.setGender(Gender.FEMALE);
		dem.setDateOfBirth(new DateTime(1980, 3, 5, 0, 0));
		apo.addAlternateDemographics(dem);
		ContactDetails home = new ContactDetails();
		// Three street lines; only the first two are expected, as street1 and street2.
		home.setPrimaryAddress(address("Springfield", "1 Main St", "Apt 2", "Back"));
		// The alternate address does not appear in the result; the home contact keeps the primary
		// address's city.
		home.setAlternateAddresses(new ArrayList<>(Arrays.asList(address("Elsewhere"))));
		home.setPrimaryPhone(phone("555-1", TelephoneType.HOME_PHONE));
		// The primary phone 555-1 fills the home phone, so the alternate home phone 555-0 is not
		// used, while the cell phone fills the cell phone field.
		home.setAlternatePhones(new ArrayList<>(Arrays.asList(phone("555-0", TelephoneType.HOME_PHONE), phone("555-2", TelephoneType.CELL_PHONE))));
		apo.setPrimaryContactDetails(home);
		ContactDetails work = new ContactDetails();
		work.setPrimaryPhone(phone("555-3", TelephoneType.WORK_PHONE));
		apo.addAlternateContactDetails(work);
		// The empty contact adds no row, which leaves two contacts in all.
		apo.addAlternateContactDetails(new ContactDetails());
		// This id is later the lookup key for getPatientFromUUID.
		apo.addExternalId(id(uuid, "Ralvabex-UUID"));
		apo.addExternalId(id("M1", "MRN"));
		// The same id under another authority is kept as a separate row.
		apo.addExternalId(id("M1", "OTHER"));
		// An id with a null value is dropped, which leaves three ids.
		apo.addExternalId(id(null, "MRN"));

		Patients p = new PatientTransformer().transformPatient(apo);

		// demographics come from the first alternate when there is no primary, encrypted
		assertEquals(Arrays.asList("Ann", "Marie", "Lee", "F", "19800305", "Jr"), Arrays.asList(s.decrypt(p.getGivenName()),
				s.decrypt(p.getMiddleName()), s.decrypt(p.getFamilyName()), s.decrypt(p.getGender()),
				s.decrypt(p.getDateOfBirth()), s.decrypt(p.getSuffix())));
		// A newly transformed patient gets status active.
		assertEquals("active", p.getStatus());
		assertEquals(2, p.getContacts().size());
		for (PatientContact c : p.getContacts()) {
			// Set order is not fixed, so the presence of a work phone tells the two contacts
			// apart.
			if (c.getWorkPhone() == null) {
				assertEquals(Arrays.asList("1 Main St", "Apt 2", "Springfield", "555-1", "555-2"),
						Arrays.asList(c.getStreet1(), c.getStreet2(), c.getCity(), c.getHomePhone(), c.getCellPhone()));
			} else {
				assertEquals("555-3", c.getWorkPhone());
				assertNull(c.getCity());
			}
		}
		Set<String> ids = new HashSet<>();
		for (PatientIds i : p.getPatientIds())
			ids.add(i.getExternalId() + "@" + i.getExternalSource() + ":" + i.getStatus());
		assertEquals(new HashSet<>(Arrays.asList(uuid + "@Ralvabex-UUID:active", "M1@MRN:active", "M1@OTHER:active")), ids);

		PatientService service = new PatientService();
		Long saved = service.savePatient(p).getId();
		Patients found = service.getPatientFromUUID(uuid);
		assertEquals(saved, found.getId());
		assertEquals("Lee", s.decrypt(found.getFamilyName()));
		// The reloaded entity keeps its three ids and two contacts.
		assertEquals(3, found.getPatientIds().size());
		assertEquals(2, found.getContacts().size());
	}

	@Test
	public void demographicsWithoutSomeNamesKeepTheRest() throws Exception
	{
		Security s = Security.getInstance();
		Demographics dem = new Demographics();
		Name name = new Name();
		name.setFamilyNames(Arrays.asList("Lee"));
		name.setGivenNames(new ArrayList<String>());
		dem.setName(name);
		dem.setGender(Gender.MALE);
		Patients p = new PatientTransformer().transformDemo(dem);
		// An empty given-name list gives a null given name, while the family name is still set.
		assertNull(p.getGivenName());
		assertEquals("Lee", s.decrypt(p.getFamilyName()));
		name.setFamilyNames(null);
		// Null family names leave the family name null.
		assertNull(new PatientTransformer().transformDemo(dem).getFamilyName());
		dem.setName(null);
		// With no name at all, gender is still mapped, MALE to M.
		assertEquals("M", s.decrypt(new PatientTransformer().transformDemo(dem).getGender()));
	}
}
