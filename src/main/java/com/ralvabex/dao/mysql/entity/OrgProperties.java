/*
 * A JPA entity with a getter and setter for every mapped field except the generated id. Unlike
 * User, which joins primary_org_id to an LdapOrg, this class keeps the org as a plain Long column,
 * so loading a row loads no related org.
 */
package com.ralvabex.dao.mysql.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps the "org_properties" table: one named setting of an org, held as a raw ldap_org_id.
 */
@Entity
@Table(name = "org_properties")
public class OrgProperties implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across recompiles, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "org_properties_id")
	private Long orgPropertiesId;

	@Column(name = "ldap_org_id")
	private Long ldapOrgId;

	@Column(name = "property_name")
	private String propertyName;

	@Column(name = "property_value")
	private String propertyValue;

	/**
	 * A free-form string that nothing in this class checks.
	 */
	@Column(name = "status")
	private String status;

	public Long getLdapOrgId() {
		return ldapOrgId;
	}

	public void setLdapOrgId(Long ldapOrgId) {
		this.ldapOrgId = ldapOrgId;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
