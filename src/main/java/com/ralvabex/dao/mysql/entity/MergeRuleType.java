package com.ralvabex.dao.mysql.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Row of mergeruletype. mergeRuleDesc holds a MySqlDataConstants.RULE_TYPE description, and
 * MergeCriteria refers to the row by rule_type_id.
 */
@Entity
@Table(name = "mergeruletype")
public class MergeRuleType {
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "rule_type_id")
	private Long mergeRuleTypeId;

	@Column(name = "rule_desc")
	private String mergeRuleDesc;

	@Column(name = "status")
	private String status;

	public String getMergeRuleDesc() {
		return mergeRuleDesc;
	}
}
