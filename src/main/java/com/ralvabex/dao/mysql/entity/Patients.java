/*
 * Maps one row of the patients table to a JPA entity that also serves as a MedicalEntity. The
 * given and family name setters take values that Security can decrypt. From each name they derive
 * a lowercase, re-encrypted copy stored in its own searchable column, so assigning a searchable
 * field directly bypasses that derivation. Most string fields are trimmed with StringUtils on both
 * write and read, and a null input stays null. External identifiers and contacts are child rows
 * joined on patient_id, loaded eagerly, and saved or merged together with the patient, while
 * equality and hashing rest only on the database id.
 */
package com.ralvabex.dao.mysql.entity;

import com.ralvabex.security.Security;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Entity
@Table(name="patients")
public class Patients implements MedicalEntity {
    @Id @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name="patient_id")
    private Long id;

    /**
     * Transient fields like this one have no column, so their values live only in this object and
     * are gone once the patient is reloaded from the database.
     */
    @Transient
    private UUID parserHistoryUUID;

    @Transient
    private String patientUUID;

    @Column(name="first_name")
    private String givenName;
 
    @Column(name="last_name")
    private String familyName;

    /**
     * setGivenName fills this with the encryption of the lowercased plain given name, so names
     * that differ only in case give the same input to encryption.
     */
    @Column(name="first_name_searchable")
    private String givenNameSearchable;
 
    @Column(name="last_name_searchable")
    private String familyNameSearchable;

    /**
     * Stays null until set through the MedicalEntity setter and is never persisted.
     */
    @Transient
    private String uploaderInfo = null;
     
    @Column(name="dob")
    private String dateOfBirth;
 
    @Column(name="gender")
    private String	gender;
 
    @Column(name="suffix")
    private String	suffix;
 
    @Column(name="middle_name")
    private String	middleName;
 
    @Column(name="title")
    private String	title;
 
    @Column(name="nick_names")
    private String	nickName;
 
    @Column(name = "create_timestamp")
    private Timestamp createTimestamp;
	
    @Column(name = "update_timestamp")
    private Timestamp updateTimestamp;
 
    /**
     * Persisted link to a parser history row, unlike parserHistoryUUID, which is held only in
     * memory.
     */
    @Column(name="parser_history_id")
    private Long parserHistoryId;
    
	@Column(name="status")
	private String status;

    /**
     * Kept apart from the persisted patientIds set, so filling this list adds no rows to the
     * database.
     */
    @Transient
    private List<PatientIds> externalIds;
    
    /**
     * Each child row carries patient_id as its foreign key. With PERSIST and MERGE cascaded,
     * saving or merging a patient also saves its ids, but removing the patient does not cascade.
     * EAGER loads the set with every patient.
     */
    @OrderColumn(name = "create_timestamp")
    @OneToMany(fetch = FetchType.EAGER,cascade={CascadeType.PERSIST,CascadeType.MERGE})
    @JoinColumn(name="patient_id")
    private Set<PatientIds> patientIds;
    
    @OrderColumn(name = "create_timestamp")
    @OneToMany(fetch = FetchType.EAGER,cascade={CascadeType.PERSIST,CascadeType.MERGE})
    @JoinColumn(name="patient_id")
    private Set<PatientContact> contacts;
    
    @Override
    public String getUploaderInfo() {
		return uploaderInfo;
	}

	@Override
	public void setUploaderInfo(String uploaderInfo) {
		this.uploaderInfo = uploaderInfo;
	}

	public String getGivenNameSearchable() {
		return givenNameSearchable;
	}

	public void setGivenNameSearchable(String givenNameSearchable) {
		this.givenNameSearchable = givenNameSearchable;
	}

	public String getFamilyNameSearchable() {
		return familyNameSearchable;
	}

	public void setFamilyNameSearchable(String familyNameSearchable) {
		this.familyNameSearchable = familyNameSearchable;
	}

	/**
	 * getApixionId returns null until setApixionId is called on this same instance.
	 */
	@Transient
    private Long apixionId = null;
    

	@Override
    public int getQuality() {
		return 0;
	}

	@Override
	public void setQuality(int quality) {
	}


	@Override
	public Long getParserHistoryId() {
		return parserHistoryId;
	}

	@Override
	public Long getId() {
		return id;
	}

	/**
	 * Writes the same field as setPatientID, so either setter changes the value that getId and
	 * getPatientID return.
	 */
	public void setId(Long patientID) {
		this.id = patientID;
	}



	/**
	 * Trims on read as well as on write, so a value loaded from the database with surrounding
	 * whitespace still comes back trimmed.
	 */
	public String getGivenName() {
		return StringUtils.trim(givenName);
	}

	/**
	 * Assigns the trimmed name first, then decrypts it, lowercases the plain text and encrypts the
	 * result into givenNameSearchable. A null name clears the searchable copy. If Security throws,
	 * givenName has already been replaced while givenNameSearchable keeps its previous value.
	 */
	public void setGivenName(String givenName) throws Exception {
        this.givenName = StringUtils.trim(givenName);
        Security sec = Security.getInstance();
        this.givenNameSearchable = (this.givenName == null) ? null : sec.encrypt(sec.decrypt(this.givenName).toLowerCase(), null);
	}

	public String getFamilyName() {
		return StringUtils.trim(familyName);
	}

	/**
	 * Follows the same steps as setGivenName for the family name, writing familyNameSearchable,
	 * with the same order of assignment if Security fails.
	 */
	public void setFamilyName(String familyName) throws Exception{
        this.familyName = StringUtils.trim(familyName);
        Security sec = Security.getInstance();
        this.familyNameSearchable = (this.familyName == null) ? null : sec.encrypt(sec.decrypt(this.familyName, null).toLowerCase(), null);
	}

	public String getDateOfBirth() {
		return StringUtils.trim(dateOfBirth);
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = StringUtils.trim(dateOfBirth);
	}

	public String getGender() {
		return StringUtils.trim(gender);
	}

	public void setGender(String gender) {
		this.gender = StringUtils.trim(gender);
	}

	public String getSuffix() {
		return StringUtils.trim(suffix);
	}

	public void setSuffix(String suffix) {
		this.suffix = StringUtils.trim(suffix);
	}

	public String getMiddleName() {
		return StringUtils.trim(middleName);
	}

	public void setMiddleName(String middleName) {
		this.middleName = StringUtils.trim(middleName);
	}

	public String getTitle() {
		return StringUtils.trim(title);
	}

	public void setTitle(String title) {
		this.title = StringUtils.trim(title);
	}

	public String getNickName() {
		return StringUtils.trim(nickName);
	}

	public void setNickName(String nickName) {
		this.nickName = StringUtils.trim(nickName);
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
    
    
	@Override
	public void setParserHistoryId(Long parserHistoryId) {
		this.parserHistoryId = parserHistoryId;
	}

	/**
	 * Returns the in-memory list only, with no link to the rows in patientIds.
	 */
	public List<PatientIds> getExternalIds() {
		return externalIds;
	}

	public void setExternalIds(List<PatientIds> externalIds) {
		this.externalIds = externalIds;
	}

	public Set<PatientIds> getPatientIds() {
		return patientIds;
	}

	public void setPatientIds(Set<PatientIds> patientIds) {
		this.patientIds = patientIds;
	}
	

	public Set<PatientContact> getContacts() {
		return contacts;
	}

	public void setContacts(Set<PatientContact> contacts) {
		this.contacts = contacts;
	}


	public void setStatus(String status) { 
		this.status=StringUtils.trim(status);
	}

	public String getStatus() { 
        return StringUtils.trim(status);
    }

	@Override
	public String getLuceneSearchString() {
		return null;
	}

	@Override
	public Long getPatientID() {
		return this.getId();
	}

	@Override
	public void setPatientID(Long id) {
		this.id = id;
		
	}

    @Override
    public Long getApixionId() {
        return this.apixionId;
    }

    public void setApixionId(Long id) {
        this.apixionId = id;
    }
    
    @Override
    public boolean equals(Object o) {
        // Two patients are equal when their database ids are equal, and any argument that is not a
        // Patients, null included, gives false.
        if (o instanceof Patients) {
            return this.id.equals(((Patients)o).getId());
        }
        else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        // Hashes only the id, matching equals, so two patients with the same id collide in a
        // hash-based set.
        return new HashCodeBuilder(17, 31). // two prime numbers
            append(this.id).
            toHashCode();
    }

	@Override
	public void setLuceneSearchString(String luceneStr) {
		
	}
	

	@Override
	public UUID getUuid() {
		return null;
	}

	@Override
	public void setUuid(UUID uuid) {
		
	}
	
	/**
	 * Backed by a transient field, so the value does not survive a reload.
	 */
	@Override
	public UUID getParserHistoryUUID() {
		return this.parserHistoryUUID;
	}
	
	@Override
	public void setParserHistoryUUID(UUID parserHistoryUUID) {
		this.parserHistoryUUID = parserHistoryUUID;
		
	}
	
    @Override
    public String getPatientUUID() {
        return this.patientUUID;
    }
    
    @Override
    public void setPatientUUID(String patientUUID) {
    	this.patientUUID = patientUUID;
    }
	
}
