/*
 * Person name split into lists of given names, family names and suffixes. Each list is stored by
 * reference without copying, starts null, and keeps the order its caller chose.
 */
package com.ralvabex.model.patient;

import java.util.List;

public class Name {
	private List<String> givenNames;
	private List<String> familyNames;
	private List<String> suffixes;

	public List<String> getGivenNames() {
		return givenNames;
	}

	public void setGivenNames(List<String> givenNames) {
		this.givenNames = givenNames;
	}

	public List<String> getFamilyNames() {
		return familyNames;
	}

	public void setFamilyNames(List<String> familyNames) {
		this.familyNames = familyNames;
	}

	public List<String> getSuffixes() {
		return suffixes;
	}

	public void setSuffixes(List<String> suffixes) {
		this.suffixes = suffixes;
	}
}
