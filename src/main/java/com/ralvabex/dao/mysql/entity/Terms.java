package com.ralvabex.dao.mysql.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps the "terms" table; UserTerms joins to it by term_id.
 */
@Entity
@Table(name = "terms")
public class Terms {
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "term_id")
	private Long termId;
}
