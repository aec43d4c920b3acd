/*
 * Origin of patient data, giving its source system and creation time; Patient.getSourceById
 * matches on the sourceId inherited from BaseObject.
 */
package com.ralvabex.model.patient;

import org.joda.time.DateTime;

public class Source extends BaseObject {
	private String sourceSystem;
	private DateTime creationDate;

	public String getSourceSystem() {
		return sourceSystem;
	}

	public void setSourceSystem(String sourceSystem) {
		this.sourceSystem = sourceSystem;
	}

	public DateTime getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(DateTime creationDate) {
		this.creationDate = creationDate;
	}
}
