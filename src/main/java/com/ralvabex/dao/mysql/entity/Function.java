/*
 * JPA entity for the function table, holding a named link and a status string. It is the inverse
 * side of a many-to-many association with Role.
 */
package com.ralvabex.dao.mysql.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

@Entity
@Table(name = "function")
public class Function implements Serializable
{
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "function_id")
    private Long functionID;

    @Column(name="function_name")
    private String function_name;

    @Column(name="link")
    private String link;

    public enum func_status {ACTIVE, INACTIVE;}
    @Column(name="status")
    private String status;

    /**
     * mappedBy makes Role's privileges field the owning side, so JPA writes the join table from
     * Role and not from changes made only to this set.
     */
    @ManyToMany(mappedBy = "privileges")
    private Set<Role> roles;

    /**
     * No-arg constructor used by JPA. It leaves roles null until the set is assigned or loaded.
     */
    public Function() {}

    public Function(String name, String link, String stat) {
        // Starts with an empty mutable set so roles can be added to a new function.
        roles = new HashSet<>();
        this.function_name = name;
        this.link = link;
        this.status = stat;
    }


    public Long getFunctionID() {
        return functionID;
    }

    public void setFunctionID(Long functionID) {
        this.functionID = functionID;
    }

    public String getFunctionName() {
        return function_name;
    }

    public void setFunctionName(String functionName) {
        this.function_name = functionName;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Status is any string; nothing here limits it to the names in func_status.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Set<Role> getRoles() {
        return roles;
    }

    public void setRoles(Set<Role> roles) {
        this.roles = roles;
    }
}
