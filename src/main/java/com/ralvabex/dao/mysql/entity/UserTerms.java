/*
 * Links a user, held only as a raw user_id value, to a Terms row through the term_id foreign key,
 * one row per pair in the user_terms table.
 */
package com.ralvabex.dao.mysql.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="user_terms")
public class UserTerms {
	@Id @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name="user_terms_id")
    private Long   userTermsId;

	@Column(name="user_id")
	private Long userId;
	
	/**
	 * A ManyToOne fetches eagerly by default in JPA, so loading a UserTerms also loads its Terms.
	 */
	@ManyToOne
    @JoinColumn(name="term_id")
	private Terms terms;
	
	public Long getUserTermsId() {
		return userTermsId;
	}

	public void setUserTermsId(Long userTermsId) {
		this.userTermsId = userTermsId;
	}


	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
	public Terms getTerms() {
		return terms;
	}
	public void setTerms(Terms terms) {
		this.terms = terms;
	}
}
