/*
 * Persists an issued token string together with the user id, end user name and the orgs the token
 * is authorized for, in the token table. Authorized orgs arrive as a set of ids but are stored and
 * returned as one comma-separated string.
 */
package com.ralvabex.dao.mysql.entity;

import com.google.common.base.Joiner;

import java.sql.Timestamp;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="token")
public class Token {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name="token_id")
    private String  token_id;

    @Column(name="token_string")
    private String  token_string;

    /**
     * A raw id column with no mapped relation to a User entity.
     */
    @Column(name="user_id")
    private Long  user_id;

    /**
     * The enduserid column holds a name string, not a numeric id.
     */
    @Column(name="enduserid")
    private String  endUsername;

    @Column(name="authorizedOrgs")
    private String  authorizedOrgs;

    @Column(name = "create_timestamp")
    private Timestamp createdTimestamp;

    public String getToken_string() {
        return token_string;
    }

    public void setToken_string(String token_string) {
        this.token_string = token_string;
    }

    public Long getUserId() {
        return user_id;
    }

    public void setUserId(Long userId) {
        this.user_id = userId;
    }

    public Timestamp getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Timestamp createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }
    /**
     * Joins the ids with commas and drops nulls, so {4, null, 9} becomes "4,9" in the set's
     * iteration order. A null set leaves the current value unchanged rather than clearing it.
     */
    public void setAuthorizedOrgs(Set<Long> newValue) {
        if (newValue != null) {
            authorizedOrgs = Joiner.on(",").skipNulls().join(newValue);
        }
    }
    public String getAuthorizedOrgs() {
        return authorizedOrgs;
    }
    public void setToken_id(String token_id) {
        this.token_id = token_id;
    }

    public String getToken_id() {
        return token_id;
    }
    public void setEndUsername(String endUsername) {
        this.endUsername = endUsername;
    }

    public String getEndUsername() {
        return endUsername;
    }

}
