/*
 * Carries a patient UUID together with a long TS value in public, mutable fields, with a toString
 * that prints both.
 */
package com.ralvabex.dao.patient;

import java.util.UUID;

public class PatientUUIDWithTS {

	public UUID patientUUID;
	public long TS;

	/**
	 * Package-private, so only com.ralvabex.dao.patient code can construct instances.
	 */
	PatientUUIDWithTS(UUID patientUUID, long TS) {

		this.patientUUID = patientUUID;

		this.TS = TS;
	}

	@Override
	public String toString() {
		return "[PatientUUIDWithTS: patientUUID=" + patientUUID + "; TS=" + TS + "]";
	}

}
