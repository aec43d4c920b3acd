/*
 * With compress true, the compressed bytes are encrypted as bytes. Otherwise the serialized bytes
 * are read as UTF-8 text, encrypted to a string, and stored as that string's UTF-8 bytes. Reading
 * back must take the same branch, or decryption gets the wrong form.
 */
package com.ralvabex.dao.patient;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.security.Security;
import com.ralvabex.utility.DataCompression;

/**
 * Converts a Patient (APO) to JSON, compresses it, then encrypts it; getPatientObj reverses these
 * steps. The compress flag must be the same both ways.
 */
public class PatientDataUtility {

	/**
	 * One static mapper serves every instance, and its JodaModule lets Joda date fields of Patient
	 * serialize and deserialize.
	 */
	private static ObjectMapper objectMapper = new ObjectMapper().registerModule(new JodaModule());

	private Security encryptor = Security.getInstance();

	public byte[] makePatientBytes(Patient patient, boolean compress) throws Exception
	{
		byte[] compressedData = new DataCompression().compressData(objectMapper.writeValueAsBytes(patient), compress);
		if (compress)
			return encryptor.encryptBytesToBytes(compressedData);
		// The string path: the output of compressData is decoded as UTF-8, so the bytes must be
		// valid UTF-8 text.
		return encryptor.encrypt(new String(compressedData, "UTF-8")).getBytes("UTF-8");
	}

	public Patient getPatientObj(byte[] patientData, boolean isCompressed) throws Exception
	{
		// Mirrors makePatientBytes: byte decryption for compressed data, string decryption
		// otherwise, before decompressData and JSON parsing.
		byte[] decryptedBytes = isCompressed ? encryptor.decryptBytesToBytes(patientData)
				: encryptor.decrypt(new String(patientData, "UTF-8")).getBytes("UTF-8");
		return objectMapper.readValue(new DataCompression().decompressData(decryptedBytes, isCompressed), Patient.class);
	}
}
