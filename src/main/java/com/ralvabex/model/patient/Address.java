/*
 * Postal address used by ContactDetails, as a bean with no validation; every field starts null.
 */
package com.ralvabex.model.patient;

import java.util.List;

public class Address {
	private String city;
	private String county;
	private String state;
	private String zip;
	private String country;
	/**
	 * The setter keeps the caller's list itself rather than a copy, so later changes to that list
	 * show here, in the list's own order.
	 */
	private List<String> streetAddresses;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public List<String> getStreetAddresses() {
		return streetAddresses;
	}

	public void setStreetAddresses(List<String> streetAddresses) {
		this.streetAddresses = streetAddresses;
	}
}
