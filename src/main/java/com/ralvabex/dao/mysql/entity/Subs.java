/*
 * Maps one row of the subs table, tying a User, an LdapOrg and an EcomPartner to a set of account
 * fields, a status and a billing method id. The three related entities are referenced by foreign
 * key columns and fetched eagerly, so loading a Subs also loads them. The account fields are plain
 * strings copied to and from their columns with no trimming or checking, and acctCode lives only
 * in memory. Every accessor just reads or writes its field.
 */
package com.ralvabex.dao.mysql.entity;

import java.io.Serializable;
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
import javax.persistence.Transient;

@Entity
@Table(name="subs")
public class Subs  implements Serializable{

    @Id @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name="subs_id")
    private Long subsId;

    /**
     * Many Subs rows may point at the same user through user_id. EAGER means each load of a Subs
     * also reads that user.
     */
    @ManyToOne(fetch=FetchType.EAGER)
    @JoinColumn(name="user_id")
    private User user;

    /**
     * Joined through ldaporg_id and fetched along with the Subs row.
     */
    @ManyToOne(fetch=FetchType.EAGER)
    @JoinColumn(name="ldaporg_id")
    private LdapOrg ldaporg;

    /**
     * Stored as text, so any numeric use needs the caller to parse it.
     */
    @Column(name="estimated_user_count")
    private String estimatedUserCount;

    /**
     * Joined through ecom_partner_id and, like the other two relations, loaded eagerly.
     */
    @ManyToOne(fetch=FetchType.EAGER)
    @JoinColumn(name="ecom_partner_id")
    private EcomPartner ecomPartner;

    /**
     * A plain string column, not a relation, so nothing checks that the value names an existing
     * profile.
     */
    @Column(name="user_profile_id")
    private String userProfileId;


    @Column(name="acct")
    private String acct;

    @Column(name="acct_type")
    private String acctType;

    @Column(name="acct_fname")
    private String acctFirstname;

    @Column(name="acct_lname")
    private String acctLastname;

    /**
     * Kept as a string, so no date parsing or format check happens here.
     */
    @Column(name="acct_date")
    private String acctDate;

    @Column(name="acct_address")
    private String acctAddress;

    @Column(name="acct_city")
    private String acctCity;

    @Column(name="acct_state")
    private String acctState;

    @Column(name="acct_zip")
    private String acctZip;


    @Column(name="status")
    private String status;

    @Column(name = "create_timestamp")
    private Timestamp createTimestamp;

    @Column(name = "update_timestamp")
    private Timestamp updateTimestamp;

    /**
     * Transient, so its value is never written to or read from the subs table.
     */
    @Transient
    private String acctCode;
    
    /**
     * A primitive int, so a Subs built without calling setBillingMethodId stores 0.
     */
    @Column(name = "billing_method_id")
    private int billingMethodId;

	public int getBillingMethodId() {
		return billingMethodId;
	}

	public void setBillingMethodId(int billingMethodId) {
		this.billingMethodId = billingMethodId;
	}

	public String getAcctCode() {
		return acctCode;
	}

	public void setAcctCode(String acctCode) {
		this.acctCode = acctCode;
	}

	public Long getSubsId() {
        return subsId;
    }

    public void setSubsId(Long subsId) {
        this.subsId = subsId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public LdapOrg getLdaporg() {
        return ldaporg;
    }

    public void setLdaporg(LdapOrg ldaporg) {
        this.ldaporg = ldaporg;
    }

    public String getEstimatedUserCount() {
        return estimatedUserCount;
    }

    public void setEstimatedUserCount(String estimatedUserCount) {
        this.estimatedUserCount = estimatedUserCount;
    }

    public EcomPartner getEcomPartner() {
        return ecomPartner;
    }

    public void setEcomPartner(EcomPartner ecomPartner) {
        this.ecomPartner = ecomPartner;
    }

    public String getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(String userProfileId) {
        this.userProfileId = userProfileId;
    }

    public String getAcct() {
        return acct;
    }

    public void setAcct(String acct) {
        this.acct = acct;
    }

    public String getAcctType() {
        return acctType;
    }

    public void setAcctType(String acctType) {
        this.acctType = acctType;
    }

    public String getAcctFirstname() {
        return acctFirstname;
    }

    public void setAcctFirstname(String acctFirstname) {
        this.acctFirstname = acctFirstname;
    }

    public String getAcctLastname() {
        return acctLastname;
    }

    public void setAcctLastname(String acctLastname) {
        this.acctLastname = acctLastname;
    }

    public String getAcctDate() {
        return acctDate;
    }

    public void setAcctDate(String acctDate) {
        this.acctDate = acctDate;
    }

    public String getAcctAddress() {
        return acctAddress;
    }

    public void setAcctAddress(String acctAddress) {
        this.acctAddress = acctAddress;
    }

    public String getAcctCity() {
        return acctCity;
    }

    public void setAcctCity(String acctCity) {
        this.acctCity = acctCity;
    }

    public String getAcctState() {
        return acctState;
    }

    public void setAcctState(String acctState) {
        this.acctState = acctState;
    }

    public String getAcctZip() {
        return acctZip;
    }

    public void setAcctZip(String acctZip) {
        this.acctZip = acctZip;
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

    public Timestamp getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(Timestamp updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }
}
