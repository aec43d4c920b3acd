/*
 * Maps one patient contact record (address, phone, fax and email values) to the patient_contact
 * table, and its EntityRelation annotation points patientID at the id column of Patients. The
 * pre-persist/pre-update callback encrypts twenty text fields in place. The
 * post-load/persist/update callback decrypts the same twenty back, so the fields hold plain text
 * except while a write is running. Setters and most getters trim surrounding whitespace. equals
 * and hashCode compare address, email and phone values, not the database id. isEmpty reports
 * whether any of the checked address, phone or email fields has a non-blank value.
 */
package com.ralvabex.dao.mysql.entity;

import com.ralvabex.datasource.mysql.EntityRelation;
import com.ralvabex.security.Security;

import java.sql.Timestamp;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

/*
 * This POJO maps to patient_contact table in MySQL database
 * 
 */
@Entity
@Table(name="patient_contact")
@EntityRelation(column="patientID",referencTable="Patients",referenceColumn="id",joinerName="contacts")
public class PatientContact implements MedicalEntity {
	/**
	 * Used only to log failures of the two encryption callbacks before they are rethrown.
	 */
	@Transient
	private static Logger log = Logger.getLogger(PatientContact.class.getName());
	/**
	 * JPA assigns this key on insert and picks the generation strategy itself (AUTO).
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name="patient_contact_id")
	private Long id;
	/**
	 * Key of the owning patient row. The caller sets it, and the callbacks never change it.
	 */
	@Column(name="patient_id")
	private Long patientID;
	/**
	 * Not stored; carries the patient's UUID in memory next to the numeric patientID.
	 */
	@Transient
	private String patientUUID;
	@Transient
	private UUID parserHistoryUUID;
	@Column(name="address_type")
	private String addressType;
	@Column(name="street_address1")
	private String street1;
	@Column(name="street_address2")
	private String street2;
	@Column(name="unit")
	private String unit;
	@Column(name="unit_type")
	private String unitType;
	@Column(name="city")
	private String city;
	@Column(name="county")
	private String county;
	@Column(name="state")
	private String state;
	@Column(name="country")
	private String country;
	@Column(name="zip")
	private String zip;
	@Column(name="house_number")
	private String houseNumber;
	@Column(name="care_of")
	private String careOf;
	@Column(name="home_phone")
	private String homePhone;
	@Column(name="work_phone")
	private String workPhone;
	@Column(name="cell_phone")
	private String cellPhone;
	@Column(name="home_fax")
	private String homeFax;
	@Column(name="work_fax")
	private String workFax;
	@Column(name="email")
	private String email;
	@Column(name="alternate_email")
	private String alternateEmail;
	@Column(name="create_timestamp")
	private Timestamp createTimestamp;
	@Column(name="update_timestamp")
	private Timestamp updateTimestamp;
	@Column(name="status")
	private String status;
	@Column(name="misc_comm")
	private String misc;
	/**
	 * Stored as is: neither callback encrypts it. The same holds for status, the ids and the
	 * timestamps.
	 */
	@Column(name="parser_history_id")
	private Long parserHistoryId;
	/**
	 * Transient fields are neither read nor written by JPA, so on a loaded entity they keep their
	 * initial null until set.
	 */
	@Transient
	private Long apixionId=null;
	@Transient
	private String uploaderInfo=null;

	@Override
	public String getUploaderInfo() {
		return this.uploaderInfo;
	}

	@Override
	public void setUploaderInfo(String info) {
		this.uploaderInfo=info;
	}



	/**
	 * JPA calls this after a row is loaded, and after each insert or update so that the entity
	 * holds plain text again. Each listed column is stored encrypted and is replaced in place with
	 * its decrypted value, so this list must match the one in prePrsist. status, misc_comm is
	 * included, ids and timestamps are not encrypted. If any decrypt throws, it is rethrown as
	 * IllegalStateException, so no ciphertext is taken for data.
	 */
	@PostLoad
	@PostPersist
	@PostUpdate
	public void postLoad() {
		try
		{
			Security s=Security.getInstance();
			// Fields are replaced one by one, so if a call throws partway, the earlier fields
			// already hold plain text and the later ones still hold ciphertext.
			this.addressType=s.decrypt(this.addressType);this.alternateEmail=s.decrypt(this.alternateEmail);this.careOf=s.decrypt(this.careOf);this.cellPhone=s.decrypt(this.cellPhone);
			this.city=s.decrypt(this.city);this.country=s.decrypt(this.country);this.county=s.decrypt(this.county);this.email=s.decrypt(this.email);
			this.homeFax=s.decrypt(this.homeFax);this.homePhone=s.decrypt(this.homePhone);this.houseNumber=s.decrypt(this.houseNumber);
			this.misc=s.decrypt(this.misc);this.state=s.decrypt(this.state);this.street1=s.decrypt(this.street1);this.street2=s.decrypt(this.street2);
			this.unit=s.decrypt(this.unit);this.unitType=s.decrypt(this.unitType);this.workFax=s.decrypt(this.workFax);this.workPhone=s.decrypt(this.workPhone);
			this.zip=s.decrypt(this.zip);

		}
		catch(Exception e)
		{
			log.error("Error while decrypting Patient Contact", e);
			throw new IllegalStateException("Error while decrypting Patient Contact", e);
		}

	}
	
	/**
	 * Runs before both insert and update. It overwrites each listed field in place with its
	 * encrypted form, and postLoad turns them back to plain text once the row is written. Any
	 * failure is rethrown as IllegalStateException, so the write is
	 * aborted rather than storing plain text.
	 */
	@PrePersist
	@PreUpdate
	public void prePrsist() {
		try
		{
			// Encrypts the same twenty fields postLoad decrypts; status is written unencrypted. As
			// in postLoad, a failure partway leaves the earlier fields already encrypted in
			// memory.
			Security s=Security.getInstance();
			this.addressType=s.encrypt(this.addressType,null);this.alternateEmail=s.encrypt(this.alternateEmail,null);this.careOf=s.encrypt(this.careOf,null);this.cellPhone=s.encrypt(this.cellPhone,null);
			this.city=s.encrypt(this.city,null);this.country=s.encrypt(this.country,null);this.county=s.encrypt(this.county,null);this.email=s.encrypt(this.email,null);
			this.homeFax=s.encrypt(this.homeFax,null);this.homePhone=s.encrypt(this.homePhone,null);this.houseNumber=s.encrypt(this.houseNumber,null);
			this.misc=s.encrypt(this.misc,null);this.state=s.encrypt(this.state,null);this.street1=s.encrypt(this.street1,null);this.street2=s.encrypt(this.street2,null);
			this.unit=s.encrypt(this.unit,null);this.unitType=s.encrypt(this.unitType,null);this.workFax=s.encrypt(this.workFax,null);this.workPhone=s.encrypt(this.workPhone,null);
			this.zip=s.encrypt(this.zip,null);
			
			// Set only when still null, so an update keeps the time of the first insert;
			// updateTimestamp is never set here and changes only through setUpdateTimestamp.
			if(createTimestamp==null) {
				createTimestamp=new Timestamp(System.currentTimeMillis());
			}
		}
		catch(Exception e)
		{
			log.error("Error while decrypting Patient Contact",e);
			throw new IllegalStateException("Error while encrypting Patient Contact", e);
		}

	}
	
	@Override
	public Long getParserHistoryId() {
		return parserHistoryId;
	}

	@Override
	public void setParserHistoryId(Long parserHistoryId) {
		this.parserHistoryId = parserHistoryId;
	}

	public String getMisc() {
		return StringUtils.trim(misc);
	}

	public void setMisc(String misc) {
		this.misc = StringUtils.trim(misc);
	}

	public String getAddressType() {
		return StringUtils.trim(addressType);
	}

	public void setAddressType(String addressType) {
		this.addressType = StringUtils.trim(addressType);
	}

	@Override
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	@Override
	public Long getPatientID() {
		return patientID;
	}

	@Override
	public void setPatientID(Long patientID) {
		this.patientID = patientID;
	}
	
	public String getStreet1() {
		// postLoad writes decrypted values straight into the fields, bypassing the trimming
		// setters, so this trim is what normalises loaded values on read.
		return StringUtils.trim(street1);
	}
	
	public void setStreet1(String street1) {
		// A null argument stays null; any other value is stored without leading or trailing
		// whitespace, e.g. " 12 Main St " becomes "12 Main St". The other setters below behave the
		// same way.
		if(street1!=null)this.street1 = StringUtils.trim(street1);
		else this.street1 =  StringUtils.trim(street1);
	}
	
	public String getStreet2() {
		return StringUtils.trim(street2);
	}
	public void setStreet2(String street2) {
		if(street2!=null) this.street2 = StringUtils.trim(street2);
		else this.street2 = StringUtils.trim(street2);
	}
	public String getUnit() {
		return StringUtils.trim(unit);
	}
	public void setUnit(String unit) {
		if(unit!=null)this.unit = StringUtils.trim(unit);
		else this.unit =  StringUtils.trim(unit);
	}
	public String getUnitType() {
		return StringUtils.trim(unitType);
	}
	public void setUnitType(String unitType) {
		if(unitType!=null)this.unitType = StringUtils.trim(unitType);
		else this.unitType = StringUtils.trim(unitType);
	}
	public String getCity() {
		return StringUtils.trim(city);
	}
	public void setCity(String city) {
		if(city!=null)this.city = StringUtils.trim(city);
		else this.city =  StringUtils.trim(city);
	}
	public String getCounty() {
		return StringUtils.trim(county);
	}
	public void setCounty(String county) {
		if(county!=null)this.county = StringUtils.trim(county);
		else this.county =  StringUtils.trim(county);
	}
	public String getState() {
		return StringUtils.trim(state);
	}
	public void setState(String state) {
		if(state!=null)this.state = StringUtils.trim(state);
		else this.state =  StringUtils.trim(state);
	}
	public String getCountry() {
		return StringUtils.trim(country);
	}
	public void setCountry(String country) {
		if(country!=null)this.country = StringUtils.trim(country);
		else this.country =  StringUtils.trim(country);
	}
	public String getZip() {
		return StringUtils.trim(zip);
	}
	public void setZip(String zip) {
		if(zip!=null)this.zip = StringUtils.trim(zip);
		else this.zip =  StringUtils.trim(zip);
	}
	public String getHouseNumber() {
		return StringUtils.trim(houseNumber);
	}
	public void setHouseNumber(String houseNumber) {
		if(houseNumber!=null)this.houseNumber = StringUtils.trim(houseNumber);
		else this.houseNumber = StringUtils.trim(houseNumber);
	}
	public String getCareOf() {
		return StringUtils.trim(careOf);
	}
	public void setCareOf(String careOf) {
		if(careOf!=null)this.careOf = StringUtils.trim(careOf);
		else this.careOf =  StringUtils.trim(careOf);
	}
	public String getHomePhone() {
		return StringUtils.trim(homePhone);
	}
	public void setHomePhone(String homePhone) {
		if(homePhone!=null)this.homePhone = StringUtils.trim(homePhone);
		else this.homePhone = StringUtils.trim(homePhone);
	}
	public String getWorkPhone() {
		return StringUtils.trim(workPhone);
	}
	public void setWorkPhone(String workPhone) {
		if(workPhone!=null)this.workPhone = StringUtils.trim(workPhone);
		else this.workPhone =  StringUtils.trim(workPhone);
	}
	public String getCellPhone() {
		return StringUtils.trim(cellPhone);
	}
	public void setCellPhone(String cellPhone) {
		if(cellPhone!=null)this.cellPhone = StringUtils.trim(cellPhone);
		else this.cellPhone =  StringUtils.trim(cellPhone);
	}
	public String getHomeFax() {
		return StringUtils.trim(homeFax);
	}
	public void setHomeFax(String homeFax) {
		if(homeFax!=null)this.homeFax = StringUtils.trim(homeFax);
		else this.homeFax =  StringUtils.trim(homeFax);
	}
	public String getWorkFax() {
		return StringUtils.trim(workFax);
	}
	public void setWorkFax(String workFax) {
		if(workFax!=null)this.workFax = StringUtils.trim(workFax);
		else this.workFax =  StringUtils.trim(workFax);
	}
	public String getEmail() {
		return StringUtils.trim(email);
	}
	public void setEmail(String email) {
		if(email!=null)this.email = StringUtils.trim(email);
		else this.email =  StringUtils.trim(email);
	}
	public String getAlternateEmail() {
		return StringUtils.trim(alternateEmail);
	}
	public void setAlternateEmail(String alternateEmail) {
		if(alternateEmail!=null)this.alternateEmail = StringUtils.trim(alternateEmail);
		else this.alternateEmail = StringUtils.trim(alternateEmail);
	}
	
	public Timestamp getCreateTimestamp() {
		return createTimestamp;
	}

	public void setCreateTimestamp(Timestamp createTimestamp) {
		this.createTimestamp = createTimestamp;
	}

	public Timestamp getUpdateTimestamp() {
		return updateTimestamp;
	}

	@Override
	public void setUpdateTimestamp(Timestamp updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}
	
	public String getStatus() {
		return StringUtils.trim(status);
	}
	
	public void setStatus(String status) {
		this.status = StringUtils.trim(status);
	}

	/**
	 * Quality is not kept for contacts: this always returns 0 and setQuality discards its
	 * argument.
	 */
	@Override
	public int getQuality()
	{
		return 0;
	}

	@Override
	public void setQuality(int quality)
	{
		
	}

	/**
	 * No search string is built for contacts; this always returns null and setLuceneSearchString
	 * discards its input.
	 */
	@Override
	public String getLuceneSearchString() {
		return null;
	}

	@Override
	public Long getApixionId() {
		return apixionId;
	}

	public void setApixionId(Long apixionId) {
		this.apixionId = apixionId;
	}

	/**
	 * Compares ten raw fields case-sensitively: street1, street2, city, email, state, zip, county,
	 * alternateEmail, homePhone and workPhone. id, patientID and the other columns are ignored, so
	 * rows of two different patients with the same values compare equal. A pair matches when both
	 * are null or equal; one null returns false. isEqual is true after the first check, so only
	 * the early returns make the result false.
	 */
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof PatientContact)) {
			return false;
		}
		PatientContact data = (PatientContact)obj;
		boolean isEqual=false;
		if(data.street1==null && this.street1==null) {
			isEqual=true;
		}
		else if(data.street1==null || !data.street1.equals(this.street1)) {
			return false;
		}
		else {
			isEqual=true;
		}
		if(isEqual && data.street2==null && this.street2==null) {
			isEqual=true;
		}
		else if(isEqual && data.street2==null || !data.street2.equals(this.street2)) {
			return false;
		}
		else {
			isEqual=true;
		}
		if(isEqual && data.city==null && this.city==null) {
			isEqual=true;
		}
		else if(isEqual && data.city==null || !data.city.equals(this.city)) {
			return false;
		}
		else {
			isEqual=true;
		}
		if(isEqual && data.email==null && this.email==null) {
			isEqual=true;
		}
		else if(isEqual && data.email==null || !data.email.equals(this.email)) {
			return false;
		}
		else {
			isEqual=true;
		}
		if(isEqual && data.state==null && this.state==null) {
			isEqual=true;
		}
		else if(isEqual && data.state==null || !data.state.equals(this.state)) {
			return false;
		}
		else {
			isEqual=true;
		}
		if(isEqual && data.zip==null && this.zip==null) {
			isEqual=true;
		}
		else if(isEqual && data.zip==null || !data.zip.equals(this.zip)) {
			return false;
		}
		else {
			isEqual=true;
		}
		if(isEqual && data.county==null && this.county==null) {
			isEqual=true;
		}
		else if(isEqual && data.county==null || !data.county.equals(this.county)) {
			return false;
		}
		else {
			isEqual=true;
		}
		if(isEqual && data.alternateEmail==null && this.alternateEmail==null) {
			isEqual=true;
		}
		else if(isEqual && data.alternateEmail==null || !data.alternateEmail.equals(this.alternateEmail)) {
			return false;
		}
		else {
			isEqual=true;
		}
		if(isEqual && data.homePhone==null && this.homePhone==null) {
			isEqual=true;
		}
		else if(isEqual && data.homePhone==null || !data.homePhone.equals(this.homePhone)) {
			return false;
		}
		else {
			isEqual=true;
		}
		if(isEqual && data.workPhone==null && this.workPhone==null) {
			isEqual=true;
		}
		else if(isEqual && data.workPhone==null || !data.workPhone.equals(this.workPhone)) {
			return false;
		}
		else {
			isEqual=true;
		}
		return isEqual;
	}

	/**
	 * Uses eight of the ten fields equals compares (county and alternateEmail are left out), so
	 * equal objects still get equal hashes. Because the raw fields are used, the hash differs
	 * while prePrsist has the fields encrypted.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(17,31) // two prime numbers
	        .append(street1)
	        .append(street2)
	        .append(city)
	        .append(email)
	        .append(state)
	        .append(zip)
	        .append(homePhone)
	        .append(workPhone)
	        .toHashCode();
	}

	/**
	 * Returns false as soon as one of fifteen fields holds a non-blank value; addressType, careOf,
	 * cellPhone, alternateEmail, misc and status are not checked. Example: city "  " with every
	 * other field null returns true, since whitespace-only counts as empty.
	 */
	public boolean isEmpty() {
		if(city!=null && city.trim().length()!=0) {
			return false;
		}
		if(country!=null && country.trim().length()!=0) {
			return false;
		}
		if(county!=null && county.trim().length()!=0) {
			return false;
		}
		if(email!=null && email.trim().length()!=0) {
			return false;
		}
		if(homeFax!=null && homeFax.trim().length()!=0) {
			return false;
		}
		if(homePhone!=null && homePhone.trim().length()!=0) {
			return false;
		}
		if(houseNumber!=null && houseNumber.trim().length()!=0) {
			return false;
		}
		if(state!=null && state.trim().length()!=0) {
			return false;
		}
		if(street1!=null && street1.trim().length()!=0) {
			return false;
		}
		if(street2!=null && street2.trim().length()!=0) {
			return false;
		}
		if(unit!=null && unit.trim().length()!=0) {
			return false;
		}
		if(unitType!=null && unitType.trim().length()!=0) {
			return false;
		}
		if(workFax!=null && workFax.trim().length()!=0) {
			return false;
		}
		if(workPhone!=null && workPhone.trim().length()!=0) {
			return false;
		}
		if(zip!=null && zip.trim().length()!=0) {
			return false;
		}
		
		return true;
	}

	@Override
	public void setLuceneSearchString(String luceneStr) {
	
	}
	
	/**
	 * No UUID is kept here: getUuid always returns null and setUuid ignores its argument.
	 */
	@Override
	public UUID getUuid() {
		return null;
	}

	@Override
	public void setUuid(UUID uuid) {
	}
	
	@Override
	public UUID getParserHistoryUUID() {
		return parserHistoryUUID;
	}

	@Override
	public void setParserHistoryUUID(UUID parserHistoryUUID) {
		this.parserHistoryUUID = parserHistoryUUID;
		
	}

	@Override
	public String getPatientUUID() {
		return patientUUID;
	}

	@Override
	public void setPatientUUID(String patientUUID) {
		this.patientUUID = patientUUID;
	}

}
