/*
 * Converts a domain Patient into a Patients persistence entity, with a set of PatientContact rows
 * and a set of PatientIds rows attached to it. transformPatient picks the demographics and contact
 * details, then passes them through transformDemo, transformContact and transformExternalId. It
 * attaches the two resulting sets to the Patients that transformDemo built. Name, gender, birth
 * date and suffix are encrypted through the shared Security instance, while contact and ID fields
 * are copied as they are.
 */
package com.ralvabex.dao.mysql.entity.transformer;

import com.ralvabex.dao.mysql.entity.MedicalEntity;
import com.ralvabex.dao.mysql.entity.PatientContact;
import com.ralvabex.dao.mysql.entity.PatientIds;
import com.ralvabex.dao.mysql.entity.Patients;
import com.ralvabex.model.patient.Address;
import com.ralvabex.model.patient.BaseObject;
import com.ralvabex.model.patient.ContactDetails;
import com.ralvabex.model.patient.Demographics;
import com.ralvabex.model.patient.ExternalID;
import com.ralvabex.model.patient.Gender;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.TelephoneNumber;
import com.ralvabex.model.patient.TelephoneType;
import com.ralvabex.security.Security;
import com.ralvabex.security.exception.RalvabexSecurityException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.IteratorUtils;
import org.apache.log4j.Logger;

public class PatientTransformer implements WidgetTransformer {
	/**
	 * Every encrypt call in transformDemo goes through this one Security instance.
	 */
	private final Security security = Security.getInstance();
	private static Logger log = Logger.getLogger(PatientTransformer.class.getName());


	@Override
	public Patients transformPatient(Patient o) throws Exception{

		// Without primary demographics the first alternate is used; if neither exists primarydemo
		// stays null and transformDemo builds an almost empty Patients.
		Demographics primarydemo = o.getPrimaryDemographics();
		Iterable<Demographics> demodata = o.getAlternateDemographics();
		if(primarydemo == null){
			if(demodata != null && demodata.iterator() != null && demodata.iterator().hasNext()){
				primarydemo = demodata.iterator().next();
			}
		}
		ContactDetails primaryContact = o.getPrimaryContactDetails();
		Iterable<ContactDetails> c = o.getAlternateContactDetails();

		// The primary contact goes first and alternates follow in iteration order, and
		// transformContact maps each entry to its own PatientContact.
		List<ContactDetails> cInList = new ArrayList<ContactDetails>();

		if(primaryContact != null){
			cInList.add(0,primaryContact);
		}
		if(c != null && c.iterator() != null && c.iterator().hasNext()){
			cInList.addAll((List<ContactDetails>) IteratorUtils.toList(c.iterator()));
		}

		Iterable<ExternalID> externalIdData = o.getExternalIDs();

		// transformDemo returns a new Patients or throws, so resultP is non-null below and
		// contacts are always set, to an empty set when there are no contact details.
		Patients resultP = null;
		//Process DemoGraphics
		resultP = transformDemo(primarydemo);

		//Process ContactDetails
		if(resultP != null && cInList!=null){
			resultP.setContacts(transformContact(cInList));
		}

		//Process External Ids
		if(resultP != null && externalIdData!=null){
			// External IDs are attached only when getExternalIDs is non-null; otherwise patientIds
			// keeps whatever Patients starts with.
			resultP.setPatientIds(transformExternalId(externalIdData));
		}

		return resultP;

	}

	/**
	 * A null argument gives a Patients whose only field is status "active". Blank or null names
	 * are skipped, so those fields stay unset. Any RalvabexSecurityException from encryption is
	 * logged and rethrown.
	 */
	public Patients transformDemo(Demographics demodata) throws Exception{
		Patients patient = new Patients();

		if(demodata != null){
			//Process demographic data
			//Given Name
			try{
			// Index 0 of the given names fills givenName and index 1 fills middleName; any further
			// given names are dropped.
			List<String> givenNames = demodata.getName() == null ? null : demodata.getName().getGivenNames();
			if(givenNames != null && !givenNames.isEmpty() && givenNames.get(0) != null && !givenNames.get(0).trim().equals("")){
				patient.setGivenName(security.encrypt(givenNames.get(0), null));
			}

			//Middle Name
			if(givenNames != null && givenNames.size() > 1){
				if(givenNames.get(1) != null && !givenNames.get(1).trim().equals("")){
					patient.setMiddleName(security.encrypt(givenNames.get(1), null));
				}
			}
			//Family Name
			if(demodata.getName() != null && demodata.getName().getFamilyNames() != null && !demodata.getName().getFamilyNames().isEmpty()
					&& demodata.getName().getFamilyNames().get(0) != null && !demodata.getName().getFamilyNames().get(0).trim().equals("") ){
				// Only the first family name is stored.
				patient.setFamilyName(security.encrypt(demodata.getName().getFamilyNames().get(0), null));
			}
			//Gender
			String gender = demodata.getGender() == null ? "" : demodata.getGender().name();
			// Gender starts as the enum name, or an empty string when null, and the four known
			// values are shortened to one letter, e.g. Gender.FEMALE becomes "F". Any other
			// constant keeps its full name.
			if(demodata.getGender() != null && demodata.getGender().equals(Gender.FEMALE)){
				gender = "F" ;
			}else if(demodata.getGender() != null && demodata.getGender().equals(Gender.MALE)){
				gender = "M" ;
			}else if(demodata.getGender() != null && demodata.getGender().equals(Gender.TRANSGENDER)){
				gender = "T" ;
			}else if(demodata.getGender() != null && demodata.getGender().equals(Gender.UNKNOWN)){
				gender = "U" ;
			}

			// Gender is always written, even as an encrypted empty string, so unlike the name
			// fields it is never left unset.
			patient.setGender(security.encrypt(gender.toUpperCase(), null));

			//Date of Birth
			if(demodata.getDateOfBirth() != null){
				// The date is formatted as yyyyMMdd, eight digits without separators, before
				// encryption.
				patient.setDateOfBirth(security.encrypt(demodata.getDateOfBirth().toString("yyyyMMdd"), null));
			}
			//Suffix
			if(demodata.getName() != null && demodata.getName().getSuffixes() != null && !demodata.getName().getSuffixes().isEmpty()){
				// Only the first suffix is kept, and unlike the names it is not checked for blank
				// text.
				patient.setSuffix(security.encrypt(demodata.getName().getSuffixes().get(0), null));
			}
		}catch(RalvabexSecurityException e){
			log.error("Ralvabex Security Exception" + e.getMessage());
			throw e;
		}
	}
		patient.setStatus("active");
		return patient;
	}

	public Set <PatientContact> transformContact(Iterable<ContactDetails> contactData) {


	Set<PatientContact> contacts = null ;
	if(contactData != null){
		contacts = new HashSet<PatientContact>();

		for(ContactDetails contact : contactData){
			//Address
			PatientContact patientContact = new PatientContact();
			List<Address> addresses = contact.getAlternateAddresses();
			if(addresses == null){
				addresses = new ArrayList<Address>();
			}
			// The primary address is put ahead of the alternates, so it alone is mapped when
			// present; otherwise the first alternate is used.
			if(contact.getPrimaryAddress() != null){
				addresses.add(0,contact.getPrimaryAddress());
			}
			if(addresses != null && addresses.size() > 0){
				Address primaryAddress = addresses.get(0);
				List<String> streetAddresses = primaryAddress.getStreetAddresses();
				// The first two street lines fill street1 and street2; any more are dropped.
				if(streetAddresses != null && streetAddresses.size()>0){
					patientContact.setStreet1(streetAddresses.get(0));
					if(streetAddresses.size() > 1) {
						patientContact.setStreet2(streetAddresses.get(1));
					}
				}
				patientContact.setCity(primaryAddress.getCity());
				patientContact.setCounty(primaryAddress.getCounty());
				patientContact.setState(primaryAddress.getState());
				patientContact.setZip(primaryAddress.getZip());
				patientContact.setCountry(primaryAddress.getCountry());
			}



			//Telephone
			List<TelephoneNumber> telephones = contact.getAlternatePhones();
			if(telephones == null){
				telephones = new ArrayList<TelephoneNumber>();
			}
			// The primary phone is appended after the alternates, so for a shared type the later
			// set call wins. E.g. alternate HOME 111 followed by primary HOME 222 gives homePhone
			// 222.
			TelephoneNumber telephone = contact.getPrimaryPhone();
			if(telephone != null){
				telephones.add(telephone);
			}

			if(telephones != null){
			for(TelephoneNumber tele : telephones){

				// Types other than home, work and cell are ignored.
				if(tele != null && tele.getPhoneType().equals(TelephoneType.HOME_PHONE)){
					patientContact.setHomePhone(tele.getPhoneNumber());
				}else
					if(tele != null && tele.getPhoneType().equals(TelephoneType.WORK_PHONE)){
						patientContact.setWorkPhone(tele.getPhoneNumber());
					}else
						if(tele != null && tele.getPhoneType().equals(TelephoneType.CELL_PHONE)){
							patientContact.setCellPhone(tele.getPhoneNumber());
						}
			}
			}
			// Contacts that isEmpty reports as empty are dropped, and only the kept ones are
			// marked active.
			if(!patientContact.isEmpty()){
				patientContact.setStatus("active");
				contacts.add(patientContact);
			}
		}
	}

	// Null input gives null; input with no entries gives an empty set.
	return contacts;
	}

	public Set <PatientIds> transformExternalId(Iterable<ExternalID> externalIdData) throws Exception{

		Set<PatientIds> externalIDs = null;
		// Null input returns null rather than an empty set.
		if(externalIdData != null){
			externalIDs = new HashSet<PatientIds>();
		}
		else{
			return externalIDs;
		}

		// Maps each ID to the authority of its most recently added entry, with "*" standing for a
		// null authority.
		Map<String,String> exterIdMap = new HashMap<String,String>();
		for(ExternalID externalId : externalIdData){
			// An entry is added when its ID is non-null and its authority marker differs from the
			// one last recorded for that ID. E.g. (X,null),(X,null),(X,A),(X,null) adds the first,
			// skips the second, adds the third and adds the fourth, since only the latest marker
			// is remembered. An authority spelled "*" counts the same as null.
			if(externalId.getId() != null && ((externalId.getAssignAuthority() == null &&
				!"*".equals(exterIdMap.get(externalId.getId()))) || exterIdMap.get(externalId.getId()) == null ||
				(!exterIdMap.get(externalId.getId()).equals(externalId.getAssignAuthority() == null? "*" : externalId.getAssignAuthority())))){
				exterIdMap.put(externalId.getId(), externalId.getAssignAuthority() == null? "*" : externalId.getAssignAuthority());
				PatientIds patientIds = new PatientIds();
				patientIds.setExternalId(externalId.getId());
				// A null authority is stored as a null source, not as "*".
				patientIds.setExternalSource(externalId.getAssignAuthority());
				patientIds.setStatus("active");
				externalIDs.add(patientIds);
			}
		}
		return externalIDs;
	}

	@Override
	public List<MedicalEntity> transformList(Patient o) throws Exception{
		return null;
	}
	
	@Override
	public MedicalEntity transformEntity(BaseObject o, Patient p) throws Exception {
		return null;
	}

	@Override
	public List<MedicalEntity> transformList(Patient p, Long userOrgId)throws Exception {
		throw new Exception("Unsupported method.");
	}

}
