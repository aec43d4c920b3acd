/*
 * Phone number kept as unchecked text with an optional TelephoneType; both fields start null.
 */
package com.ralvabex.model.patient;

public class TelephoneNumber {
	private String phoneNumber;
	private TelephoneType phoneType;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public TelephoneType getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(TelephoneType phoneType) {
		this.phoneType = phoneType;
	}
}
