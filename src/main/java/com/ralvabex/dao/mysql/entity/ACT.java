/*
 * JPA entity for the act table, linking an organisation, a user and a patient id. The patient id
 * is kept encrypted in the patientID field through the Security singleton.
 */
package com.ralvabex.dao.mysql.entity;

import com.ralvabex.security.Security;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "act")
public class ACT {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "act_id")
    private Long actId;

    @Column(name="ldap_org_id")
    private Long ldapOrgId;

    @Column(name="patient_id")
    private String patientID;

    @Column(name="user_id")
    private Long userId;

    public Long getActId() {
        return actId;
    }

    public void setActId(Long actId) {
        this.actId = actId;
    }

    public Long getLdapOrgId() {
        return ldapOrgId;
    }

    public void setLdapOrgId(Long ldapOrgId) {
        this.ldapOrgId = ldapOrgId;
    }

    /**
     * True returns the decrypted id, or null if decryption throws; false returns the stored
     * ciphertext as is.
     */
    public String getPatientID(boolean decrypted) {
        if (decrypted) {
            Security sec = Security.getInstance();
            try {
                return sec.decrypt(patientID);
            } catch (Exception e) {
                return null;
            }
        }
        return patientID;
    }

    public void setPatientID(Long patientID) throws Exception {
        Security sec = Security.getInstance();
        // The id is turned into decimal text before encrypting, so 1234 becomes "1234", and a null
        // id becomes the text "null".
        this.patientID = sec.encrypt(patientID + "", null);
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }
}
