/*
 * Instances expose only param and value, with no setters, and JPA fills in the id through the AUTO
 * generation strategy when a row is persisted.
 */
package com.ralvabex.dao.mysql.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Row of apx_config: one named configuration value with a status.
 */
@Entity
@Table(name = "apx_config")
public class ApxConfig {
	/**
	 * Generated by the JPA provider and has no accessor in this class.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "apx_config_id")
	private Long apxConfigId;

	@Column(name = "param")
	private String param;

	@Column(name = "value")
	private String value;

	@Column(name = "status")
	private String status;

	public String getParam() {
		return param;
	}

	public String getValue() {
		return value;
	}
}
