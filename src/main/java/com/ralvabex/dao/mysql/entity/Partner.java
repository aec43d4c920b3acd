/*
 * Maps a row of the partner table holding a directory server setting: a domain, the primary LDAP
 * URL and port, the credential columns partner_user_id and partner_password, a base DN and a
 * status, plus creation and update timestamps. It is a plain getter and setter holder, and every
 * value is stored and returned as given.
 */
package com.ralvabex.dao.mysql.entity;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "partner")
public class Partner {
	
	/**
	 * Key chosen by the provider under GenerationType.AUTO; null on a new instance until it is
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "partner_id")
	private Long partnerId;

	@Column(name = "domain")
	private String domain;
	
	@Column(name = "primary_ldap_url")
	private String primaryLDAPUrl;
	
	/**
	 * Primitive int, so a new instance reports port 0 until set.
	 */
	@Column(name = "primary_port")
	private int primaryPort;
	
	/**
	 * The Java name differs from the column: primaryUserId maps to partner_user_id and primaryPwd
	 * below to partner_password, so JPQL must use the Java names.
	 */
	@Column(name = "partner_user_id")
	private String primaryUserId;
	
	@Column(name = "partner_password")
	private String primaryPwd;
	
	@Column(name = "base_dn")
	private String baseDN;
	
	@Column(name = "status")
	private String status;
	
	@Column(name = "create_timestamp")
	private Timestamp createTimestamp;
	
	/**
	 * The underscore in the field name carries into the accessor names getUpdate_timestamp and
	 * setUpdate_timestamp and into any JPQL path to this value.
	 */
	@Column(name = "update_timestamp")
	private Timestamp update_timestamp;

	public Long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPrimaryLDAPUrl() {
		return primaryLDAPUrl;
	}

	public void setPrimaryLDAPUrl(String primaryLDAPUrl) {
		this.primaryLDAPUrl = primaryLDAPUrl;
	}

	public int getPrimaryPort() {
		return primaryPort;
	}

	public void setPrimaryPort(int primaryPort) {
		this.primaryPort = primaryPort;
	}

	public String getPrimaryUserId() {
		return primaryUserId;
	}

	public void setPrimaryUserId(String primaryUserId) {
		this.primaryUserId = primaryUserId;
	}

	public String getPrimaryPwd() {
		return primaryPwd;
	}

	public void setPrimaryPwd(String primaryPwd) {
		this.primaryPwd = primaryPwd;
	}

	public String getBaseDN() {
		return baseDN;
	}

	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Timestamp getCreateTimestamp() {
		return createTimestamp;
	}

	public void setCreateTimestamp(Timestamp createTimestamp) {
		this.createTimestamp = createTimestamp;
	}

	public Timestamp getUpdate_timestamp() {
		return update_timestamp;
	}

	public void setUpdate_timestamp(Timestamp update_timestamp) {
		this.update_timestamp = update_timestamp;
	}

	
}
