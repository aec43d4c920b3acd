/*
 * One set of identity facts for a patient, held by Patient as primary or alternate; dateOfBirth is
 * a Joda DateTime and every field starts null.
 */
package com.ralvabex.model.patient;

import org.joda.time.DateTime;

public class Demographics extends BaseObject {
	private DateTime dateOfBirth;
	private Gender gender;
	private Name name;

	public DateTime getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(DateTime dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Name getName() {
		return name;
	}

	public void setName(Name name) {
		this.name = name;
	}
}
