/*
 * JPA entity for the act_patient table, one row per link between a user, an organisation and a
 * ralvabex id, with a primary flag, a status and creation and update times. It only holds values;
 * no field is checked or converted here.
 */
package com.ralvabex.dao.mysql.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "act_patient")
public class ActPatient {

    /**
     * Stays null until the persistence provider assigns it on persist under the AUTO strategy.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "act_patient_id")
    private Long actPatientId;

    @Column(name="user_id")
    private Long userID;

    @Column(name="ldap_org_id")
    private Long ldapOrgId;

    @Column(name="ralvabex_id")
    private Long ralvabexID;

    /**
     * Primitive, so an entity built without calling setPrimary starts as false. The column name is
     * the literal isPrimary.
     */
    @Column(name="isPrimary")
    private boolean isPrimary;

    @Column(name="status")
    private String status;

    /**
     * Both timestamps are plain strings, so their format is whatever the caller sets; nothing here
     * parses them.
     */
    @Column(name="create_timestamp")
    private String create_timestamp;

    @Column(name="update_timestamp")
    private String update_timestamp;

    public Long getActPatientId() {
        return actPatientId;
    }

    public void setActPatientId(Long actPatientId) {
        this.actPatientId = actPatientId;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Long getLdapOrgId() {
        return ldapOrgId;
    }

    public void setLdapOrgId(Long ldapOrgId) {
        this.ldapOrgId = ldapOrgId;
    }

    public Long getRalvabexID() {
        return ralvabexID;
    }

    public void setRalvabexID(Long ralvabexID) {
        this.ralvabexID = ralvabexID;
    }

    /**
     * The accessors are named isPrimary and setPrimary after the boolean property rather than
     * after the field.
     */
    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreate_timestamp() {
        return create_timestamp;
    }

    public void setCreate_timestamp(String create_timestamp) {
        this.create_timestamp = create_timestamp;
    }

    public String getUpdate_timestamp() {
        return update_timestamp;
    }

    public void setUpdate_timestamp(String update_timestamp) {
        this.update_timestamp = update_timestamp;
    }
}
