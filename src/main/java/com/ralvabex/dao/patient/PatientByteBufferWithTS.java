/*
 * Pairs a patient's ByteBuffer with a long TS value in public mutable fields; only code in the
 * same package can construct it.
 */
package com.ralvabex.dao.patient;

import java.nio.ByteBuffer;

public class PatientByteBufferWithTS {

	public ByteBuffer patientByteBuffer;
	public long TS;

	PatientByteBufferWithTS(ByteBuffer patientByteBuffer, long TS) {

		this.patientByteBuffer = patientByteBuffer;

		this.TS = TS;
	}

	@Override
	public String toString() {
		return "[PatientByteBufferWithTS: patientByteBuffer=" + patientByteBuffer + "; TS=" + TS + "]";
	}

}
