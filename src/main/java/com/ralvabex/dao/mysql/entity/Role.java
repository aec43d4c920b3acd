/*
 * Each role links to many Function rows through role_function, with role_id on this side and
 * function_id on the other. The class has no accessors, so the set is filled by JPA.
 */
package com.ralvabex.dao.mysql.entity;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * Maps the "role" table. It owns the role_function join table that Function.roles reads.
 */
@Entity
@Table(name = "role")
public class Role implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "role_id")
	private Long roleId;

	/**
	 * The JoinTable sits on this side, so changes to this set are what JPA writes to
	 * role_function.
	 */
	@ManyToMany
	@JoinTable(name = "role_function", joinColumns = @JoinColumn(name = "role_id"), inverseJoinColumns = @JoinColumn(name = "function_id"))
	private Set<Function> privileges;
}
