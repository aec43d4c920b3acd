/*
 * Maps one external identifier of a patient to the patientids table: an id string, its source,
 * idSystem, hieDomain and status, linked to Patients through patient_id. Before insert or update,
 * externalId and externalSource are encrypted in place, and encrypted lowercase copies go to the
 * two searchable columns. After load, insert or update, only the two main values are decrypted
 * again. Setters trim, and setting externalId or externalSource also refreshes its searchable
 * field with plain lowercase text until the next write. equals and hashCode use only externalId
 * and externalSource.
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

/**
 * Patient IDs POJO
 *
 */
@Entity
@Table(name="patientids")
@EntityRelation(column="patientId",referencTable="Patients",referenceColumn="id",joinerName="patientIds")
public class PatientIds implements MedicalEntity {
	@Transient
	private static Logger log = Logger.getLogger(PatientIds.class.getName());

	/**
	 * Generated row key. getId returns null rather than this, so read it through getPatientidsId.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name="patientids_id")
	private Long patientidsId;
	@Column(name="patient_id")
	private Long patientId;
	@Transient
	private String patientUUID;
	@Transient
	private UUID parserHistoryUUID;
	@Column(name="external_id")
	private String externalId;
	@Column(name="external_source")
	private String externalSource;
	@Column(name="status")
	private String status;
	/**
	 * Reached only through getParsingHistoryId/setParsingHistoryId. The interface's
	 * getParserHistoryId returns null and setParserHistoryId ignores its argument.
	 */
	@Column(name="parser_history_id")
	private Long parsingHistoryId;
	@Column(name="id_system")
	private String idSystem;
	@Column(name="hie_domain")
	private String hieDomain;
	@Column(name="create_timestamp")
	private Timestamp createTimestamp;
	@Column(name="update_timestamp")
	private Timestamp updateTimestamp;
	@Transient
	private Long apixionId=null;
	/**
	 * Right after a setter these hold plain lowercase text. After a write they hold the encrypted
	 * lowercase value that prePersist computes, and postLoad leaves them encrypted.
	 */
	@Column(name="external_id_searchable")
	private String externalIdSearchable;
	@Column(name="external_source_searchable")
	private String externalSourceSearchable;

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

	public String getIdSystem() {
		return StringUtils.trim(idSystem);
	}

	public void setIdSystem(String idSystem) {
		this.idSystem = StringUtils.trim(idSystem);
	}

	public String getHieDomain() {
		return StringUtils.trim(hieDomain);
	}

	public void setHieDomain(String hieDomain) {
		this.hieDomain = StringUtils.trim(hieDomain);
	}

	public Long getPatientidsId() {
		return patientidsId;
	}
	public void setPatientidsId(Long patientidsId) {
		this.patientidsId = patientidsId;
	}
	
	@Override
	public Long getPatientID() {
		return patientId;
	}

	@Override
	public void setPatientID(Long patientId) {
		this.patientId = patientId;
	}

	public String getExternalId() {
		return StringUtils.trim(externalId);
	}
	
	public void setExternalId(String externalId) {
		// Example: "  AB12 " is stored as "AB12" with searchable copy "ab12"; a null input sets
		// both fields to null.
		this.externalId = StringUtils.trim(externalId);
		try
		{
			this.externalIdSearchable=this.externalId==null ? null:this.externalId.toLowerCase();
		}
		catch(Exception e) {}
	}
	
	public String getExternalSource() {
		return StringUtils.trim(externalSource);
	}
	
	public void setExternalSource(String externalSource) {
		this.externalSource = StringUtils.trim(externalSource);
		try
		{
			this.externalSourceSearchable=this.externalSource==null ? null:this.externalSource.toLowerCase();
		}
		catch(Exception e) {}
	}
	
	public String getStatus() {
		return StringUtils.trim(status);
	}
	public void setStatus(String status) {
		this.status = StringUtils.trim(status);
	}

	public Long getParsingHistoryId() {
		return parsingHistoryId;
	}
	public void setParsingHistoryId(Long parsingHistoryId) {
		this.parsingHistoryId = parsingHistoryId;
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

	public String getExternalIdSearchable() {
		return externalIdSearchable;
	}

	public void setExternalIdSearchable(String externalIdSearchable) {
		this.externalIdSearchable = externalIdSearchable;
	}

	public String getExternalSourceSearchable() {
		return externalSourceSearchable;
	}

	public void setExternalSourceSearchable(String externalSourceSearchable) {
		this.externalSourceSearchable = externalSourceSearchable;
	}

	/**
	 * Always null for this entity; the row key lives in patientidsId.
	 */
	@Override
	public Long getId() {
		return null;
	}

	/**
	 * Quality is not kept: this always returns 0 and setQuality discards its argument.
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

	@Override
	public Long getParserHistoryId() {
		return null;
	}

	@Override
	public void setParserHistoryId(Long id) {
		
	}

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
	 * Runs after a load, and after each insert or update so that the entity holds plain text again.
	 * Only externalId and externalSource are decrypted. The two searchable columns remain in their
	 * stored encrypted form in memory. Any decryption exception propagates to the JPA provider.
	 */
	@PostLoad
	@PostPersist
	@PostUpdate
	public void postLoad() throws Exception
	{
		Security s=Security.getInstance();
		
		this.externalId=s.decrypt(this.externalId);
		this.externalSource=s.decrypt(this.externalSource);
	}
	
	@PrePersist
	@PreUpdate
	public void prePersist() throws  Exception
	{
		Security s=Security.getInstance();
		// The searchable copies are computed first, while externalId and externalSource still hold
		// plain text; doing the two steps below first would lowercase and encrypt ciphertext
		// instead. Nothing is caught here, so any failure propagates out of the callback.
		this.externalIdSearchable=s.encrypt(this.externalId==null?null:this.externalId.toLowerCase(), null);
		this.externalSourceSearchable=s.encrypt(this.externalSource==null?null:this.externalSource.toLowerCase(), null);
		
		this.externalId=s.encrypt(this.externalId, null);
		this.externalSource=s.encrypt(this.externalSource, null);
		
	}

	/**
	 * Matches on externalId and externalSource only: both null is a match, and one null is not.
	 * This object's value is trimmed and case is ignored, e.g. this externalId "AB12 " equals
	 * another's "ab12".
	 */
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof PatientIds)) {
			return false;
		}
		PatientIds p=(PatientIds)obj;
		boolean isEqual=false;
		if(externalId==null && p.externalId==null) {
			isEqual=true;
		}
		else if(externalId==null || p.externalId==null || !externalId.trim().equalsIgnoreCase(p.externalId)) {
			return false;
		}
		else {
			isEqual=true;
		}
		if(isEqual && externalSource==null&& p.externalSource==null) {
			isEqual=true;
		}
		else if(isEqual && externalSource==null || p.externalSource==null|| !externalSource.trim().equalsIgnoreCase(p.externalSource)) {
			return false;
		}
		else {
			isEqual=true;
		}
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		// values are normalised the same way equals compares them (trimmed, case-insensitive)
		return new HashCodeBuilder(17,31) // two prime numbers
         .append(externalId==null ? null : externalId.trim().toLowerCase())
         .append(externalSource==null ? null : externalSource.trim().toLowerCase())
         .toHashCode();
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
