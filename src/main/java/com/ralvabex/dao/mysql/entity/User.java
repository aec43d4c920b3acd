/*
 * A JPA entity holding a user id and the user's primary org. The primary_org_id column is turned
 * into an LdapOrg object, and a ManyToOne fetches eagerly by default, so loading a User also loads
 * its org.
 */
package com.ralvabex.dao.mysql.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Maps the "user" table; Subs and UserTerms refer to it by user_id.
 */
@Entity
@Table(name = "user")
public class User implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "user_id")
	private Long userID;

	@ManyToOne
	@JoinColumn(name = "primary_org_id")
	private LdapOrg primaryUserOrg;

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public LdapOrg getPrimaryUserOrg() {
		return primaryUserOrg;
	}

	public void setPrimaryUserOrg(LdapOrg primaryUserOrg) {
		this.primaryUserOrg = primaryUserOrg;
	}
}
