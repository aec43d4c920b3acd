package com.ralvabex.dao.patient;

import com.ralvabex.model.patient.Patient;

public class PatientWithTS {

	public Patient patient;
	public long TS;

	/**
	 * Only code in com.ralvabex.dao.patient can construct this; fields stay publicly mutable.
	 */
	PatientWithTS(Patient patient, long TS) {

		this.patient = patient;

		this.TS = TS;
	}

	@Override
	public String toString() {
		return "[PatientWithTS: patient=" + patient + "; TS=" + TS + "]";
	}

}
