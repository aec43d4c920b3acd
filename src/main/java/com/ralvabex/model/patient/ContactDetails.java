/*
 * One set of addresses and phone numbers for a patient, kept by Patient as its primary or as
 * alternates.
 */
package com.ralvabex.model.patient;

import java.util.List;

public class ContactDetails extends BaseObject {
	private Address primaryAddress;
	/**
	 * Unlike Patient's lists, both alternate lists start null and the setters store the caller's
	 * list without copying, so check for null before adding.
	 */
	private List<Address> alternateAddresses;
	private TelephoneNumber primaryPhone;
	private List<TelephoneNumber> alternatePhones;

	public Address getPrimaryAddress() {
		return primaryAddress;
	}

	public void setPrimaryAddress(Address primaryAddress) {
		this.primaryAddress = primaryAddress;
	}

	public List<Address> getAlternateAddresses() {
		return alternateAddresses;
	}

	public void setAlternateAddresses(List<Address> alternateAddresses) {
		this.alternateAddresses = alternateAddresses;
	}

	public TelephoneNumber getPrimaryPhone() {
		return primaryPhone;
	}

	public void setPrimaryPhone(TelephoneNumber primaryPhone) {
		this.primaryPhone = primaryPhone;
	}

	public List<TelephoneNumber> getAlternatePhones() {
		return alternatePhones;
	}

	public void setAlternatePhones(List<TelephoneNumber> alternatePhones) {
		this.alternatePhones = alternatePhones;
	}
}
