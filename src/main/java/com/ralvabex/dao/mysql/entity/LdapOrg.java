/*
 * Maps one row of the ldap_org table to a JPA entity for an organization: its identity, parent
 * link, external source, address, flags and declaration text, reached through plain getters and
 * setters with no logic of their own. Two fields, siblingOrgs and props, are marked @Transient, so
 * the persistence provider neither reads nor writes them, and a loaded instance holds null there
 * until a caller sets them. Because the class is Serializable and those fields lack the Java
 * transient keyword, Java serialization still carries them.
 */
package com.ralvabex.dao.mysql.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Serializable with no declared serialVersionUID, so the runtime computes one from the class shape
 * and adding or removing members changes it.
 */
@Entity
@Table(name = "ldap_org")
public class LdapOrg implements Serializable {
	/**
	 * The provider picks the key strategy under GenerationType.AUTO; leave this null on a new
	 * instance and read it back once the provider has persisted the row.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "ldap_org_id")
	private Long ldapOrgId;

	/**
	 * The parent is held as a bare id, not a mapped relationship, so walking up the hierarchy
	 * needs a separate lookup by this value; the wrapper type lets a row have no parent.
	 */
	@Column(name = "parent_ldap_org_id")
	private Long parentOrgId;

	@Column(name = "org_name")
	private String orgName;

	@Column(name = "org_domain")
	private String orgDomain;

	@Column(name = "external_id")
	private String externalId;

	@Column(name = "external_source")
	private String externalSource;

	@Column(name = "parsing_history_id")
	private String parsingHistoryId;

	@Column(name = "status")
	private String status;

	@Column(name = "logo_file_name")
	private String logoFileName;

	@Column(name = "create_timestamp")
	private Timestamp createTimestamp;

	@Column(name = "update_timestamp")
	private Timestamp updateTimestamp;

	/**
	 * No column backs this set; it is filled only through setSiblingOrgs and is empty (null) again
	 * whenever the entity is loaded anew.
	 */
	@Transient
	private Set<Long> siblingOrgs;

	@Column(name = "org_license")
	private String orgLicense;

	@Column(name = "org_street")
	private String orgStreet;

	@Column(name = "org_unit")
	private String orgUnit;

	@Column(name = "org_city")
	private String orgCity;

	@Column(name = "org_state")
	private String orgState;

	@Column(name = "org_phone")
	private String orgPhone;

	@Column(name = "zip_code")
	private String zipCode;

	@Column(name = "org_primary_npi")
	private String orgPrimaryNPI;

	@Column(name = "hie_domain")
	private String hieDomain;
	
	@Column(name = "aes_user_root")
	private String aesUserRoot;

	/**
	 * The primitive flags here and below start as false on a new instance and can never be null in
	 * memory.
	 */
	@Column(name = "verified_org")
	private boolean verifiedOrg;
	
	@Column(name = "declaration_required")
	private boolean declarationRequired;
	
	/**
	 * The field uses a lowercase m, so the bean property derived from its accessors is
	 * declarationmsg, not declarationMsg; expressions and mappings that refer to the property must
	 * use that spelling.
	 */
	@Column(name = "declaration_msg")
	private String declarationmsg;
	
	/**
	 * A free-form key/value map kept only in memory; it is neither stored in a column nor printed
	 * by toString.
	 */
	@Transient
	private Map<String,String> props;
	

	public String getDeclarationmsg() {
		return declarationmsg;
	}

	public void setDeclarationmsg(String declarationmsg) {
		this.declarationmsg = declarationmsg;
	}

	public boolean isVerifiedOrg() {
		return verifiedOrg;
	}

	public void setVerifiedOrg(boolean verifiedOrg) {
		this.verifiedOrg = verifiedOrg;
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

	public void setUpdateTimestamp(Timestamp updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}

	/**
	 * Returns the field's own reference, so changes made to the returned set show up in this
	 * instance; the setter likewise keeps the caller's set rather than a copy.
	 */
	public Set<Long> getSiblingOrgs() {
		return siblingOrgs;
	}

	public void setSiblingOrgs(Set<Long> siblingOrgs) {
		this.siblingOrgs = siblingOrgs;
	}

	public Long getLdapOrgId() {
		return ldapOrgId;
	}

	public void setLdapOrgId(Long ldapOrgId) {
		this.ldapOrgId = ldapOrgId;
	}

	public Long getParentOrgId() {
		return parentOrgId;
	}

	public void setParentOrgId(Long parentOrgId) {
		this.parentOrgId = parentOrgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgDomain() {
		return orgDomain;
	}

	public void setOrgDomain(String orgDomain) {
		this.orgDomain = orgDomain;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getExternalSource() {
		return externalSource;
	}

	public void setExternalSource(String externalSource) {
		this.externalSource = externalSource;
	}

	public String getParsingHistoryId() {
		return parsingHistoryId;
	}

	public void setParsingHistoryId(String parsingHistoryId) {
		this.parsingHistoryId = parsingHistoryId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrgLicense() {
		return orgLicense;
	}

	public void setOrgLicense(String orgLicense) {
		this.orgLicense = orgLicense;
	}

	public String getOrgStreet() {
		return orgStreet;
	}

	public void setOrgStreet(String orgStreet) {
		this.orgStreet = orgStreet;
	}

	public String getOrgUnit() {
		return orgUnit;
	}

	public void setOrgUnit(String orgUnit) {
		this.orgUnit = orgUnit;
	}

	public String getOrgCity() {
		return orgCity;
	}

	public void setOrgCity(String orgCity) {
		this.orgCity = orgCity;
	}

	public String getOrgState() {
		return orgState;
	}

	public void setOrgState(String orgState) {
		this.orgState = orgState;
	}

	public String getOrgPhone() {
		return orgPhone;
	}

	public void setOrgPhone(String orgPhone) {
		this.orgPhone = orgPhone;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getOrgPrimaryNPI() {
		return orgPrimaryNPI;
	}

	public void setOrgPrimaryNPI(String orgPrimaryNPI) {
		this.orgPrimaryNPI = orgPrimaryNPI;
	}

	public String getHieDomain() {
		return hieDomain;
	}

	public void setHieDomain(String hieDomain) {
		this.hieDomain = hieDomain;
	}
	
	public String getAesUserRoot() {
		return aesUserRoot;
	}

	public void setAesUserRoot(String aesUserRoot) {
		this.aesUserRoot = aesUserRoot;
	}

	@Override
	public String toString() {
		// Builds the text from 19 fields in a fixed order, reporting zipCode under the label
		// orgZipCode. logoFileName, hieDomain, aesUserRoot, verifiedOrg, declarationRequired,
		// declarationmsg and props are left out, and a null field prints as the word null.
		return "LdapOrg [createTimestamp=" + createTimestamp + ", externalId=" + externalId + ", externalSource="
				+ externalSource + ", ldapOrgId=" + ldapOrgId + ", orgCity=" + orgCity + ", orgDomain=" + orgDomain
				+ ", orgLicense=" + orgLicense + ", orgName=" + orgName + ", orgPhone=" + orgPhone + ", orgPrimaryNPI="
				+ orgPrimaryNPI + ", orgState=" + orgState + ", orgStreet=" + orgStreet + ", orgUnit=" + orgUnit
				+ ", orgZipCode =" + zipCode + ", parentOrgId=" + parentOrgId + ", parsingHistoryId=" + parsingHistoryId
				+ ", siblingOrgs=" + siblingOrgs + ", status=" + status + ", updateTimestamp=" + updateTimestamp + "]";
	}
	
	public void setLogoFileName(String logoFileName){
		this.logoFileName = logoFileName;
	}
	
	public String getLogoFileName(){
		return logoFileName;
	}

	public boolean isDeclarationRequired() {
		return declarationRequired;
	}

	public void setDeclarationRequired(boolean declarationRequired) {
		this.declarationRequired = declarationRequired;
	}
	
	/**
	 * Like siblingOrgs, the map is stored by reference and has no effect on what the provider
	 * saves.
	 */
	public void setProps(Map<String, String> props) {
		this.props = props;
	}

	public Map<String, String> getProps() { 
		return props;
	}
	
}
