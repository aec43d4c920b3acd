/*
 * Maps a row of the mergecriteria table: a per-organization setting that names a record type, one
 * field of it and an integer threshold, tied to a rule id and to a MergeRuleType row. Loading a
 * criteria also loads its rule type, because the many-to-one link through rule_type_id is fetched
 * eagerly.
 */
package com.ralvabex.dao.mysql.entity;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "mergecriteria")
public class MergeCriteria {
	/**
	 * The provider assigns this key under GenerationType.AUTO, so it stays null until the row is
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "mergecriteria_id")
	private Long mergecriteriaID;

	@Column(name = "organization_id")
	private Long organizationID;

	/**
	 * A plain int column kept apart from the rule_type_id join below; setting one never changes
	 * the other.
	 */
	@Column(name = "rule_id")
	private int ruleID;

	@Column(name = "record_type")
	private String recordType;

	@Column(name = "record_field")
	private String recordField;

	/**
	 * Primitive int, so a new instance starts at 0 until set.
	 */
	@Column(name = "threshold")
	private int threshold;

	/**
	 * Field names differ from column names (createdTimestamp maps to create_timestamp,
	 * updatedTimestamp to update_timestamp), so JPQL must use the field names and native SQL the
	 * column names.
	 */
	@Column(name = "create_timestamp")
	private Timestamp createdTimestamp;

	@Column(name = "update_timestamp")
	private Timestamp updatedTimestamp;

	/**
	 * The creating and updating users are held as raw ids with no mapped relationship.
	 */
	@Column(name = "created_by")
	private Long createdBy;

	@Column(name = "updated_by")
	private Long updatedBy;

	/**
	 * EAGER fetch brings the rule type back with every criteria that is loaded; as the owning
	 * side, assigning a different MergeRuleType changes the stored rule_type_id when the entity is
	 * flushed.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "rule_type_id")
	private MergeRuleType mergeRuleType;

	public Long getMergecriteriaID() {
		return mergecriteriaID;
	}

	public void setMergecriteriaID(Long mergecriteriaID) {
		this.mergecriteriaID = mergecriteriaID;
	}

	public Long getOrganizationID() {
		return organizationID;
	}

	public void setOrganizationID(Long organizationID) {
		this.organizationID = organizationID;
	}

	public int getRuleID() {
		return ruleID;

	}
	public void setRuleID(int ruleID) {
		this.ruleID = ruleID;
	}

	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	public String getRecordField() {
		return recordField;
	}

	public void setRecordField(String recordField) {
		this.recordField = recordField;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public Timestamp getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(Timestamp createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public Timestamp getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	public void setUpdatedTimestamp(Timestamp updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	public Long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public Long getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(Long updatedBy) {
		this.updatedBy = updatedBy;
	}

	public MergeRuleType getMergeRuleType() {
		return mergeRuleType;
	}

	public void setMergeRuleType(MergeRuleType mergeRuleType) {
		this.mergeRuleType = mergeRuleType;
	}

}
