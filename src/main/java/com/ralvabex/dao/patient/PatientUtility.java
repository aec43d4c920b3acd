package com.ralvabex.dao.patient;

public class PatientUtility {

	/**
	 * The partial patient key of an external id: the assigning authority, the id and a 4-character
	 * mark.
	 */
	public static String getPatientKey(String assignAuthority, String id)
	{
		return assignAuthority + id + "_ppk";
	}
}
