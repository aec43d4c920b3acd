/*
 * Values are stored as UTF-8 strings, the org id and the patient UUID text. Writes go through
 * CqlCache, which inserts through CqlCrud, and reads go straight to CqlCrud. Each reader returns
 * null when the column is absent, for example for a UUID never saved. The org id and patient UUID
 * of a document are two separate inserts into the same row.
 */
package com.ralvabex.dao.utility;

import com.ralvabex.datasource.cassandra.CqlCache;
import com.ralvabex.datasource.cassandra.CqlCrud;
import com.ralvabex.utility.DataSourceUtility;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * The link table maps a patient UUID to its org (row pat_<uuid>) and a document UUID to its org
 * and patient (row doc_<uuid>).
 */
public class LinkDataUtility {

	private static final String ORG_ID_COLUMN = "orgId";
	private static final String PATIENT_UUID_COLUMN = "patientUUID";

	public static void saveOrgIdForPatient(CqlCache cqlCache, UUID patientUUID, String orgId, String linkCF) throws Exception
	{
		// A null orgId throws a NullPointerException at getBytes before anything is written.
		DataSourceUtility.saveRawData(cqlCache, "pat_" + patientUUID, ORG_ID_COLUMN, orgId.getBytes("UTF-8"), linkCF);
	}

	public static void saveOrgIdAndPatientUUIDForDocument(CqlCache cqlCache, UUID docUUID, UUID patientUUID, String orgId, String linkCF) throws Exception
	{
		// The org id is written before the patient UUID; if the second insert fails, the row holds
		// only the org id.
		DataSourceUtility.saveRawData(cqlCache, "doc_" + docUUID, ORG_ID_COLUMN, orgId.getBytes("UTF-8"), linkCF);
		DataSourceUtility.saveRawData(cqlCache, "doc_" + docUUID, PATIENT_UUID_COLUMN, patientUUID.toString().getBytes("UTF-8"), linkCF);
	}

	public static String getOrgIdByPatientUUID(CqlCrud cqlCrud, UUID patientUUID, String linkCF) throws Exception
	{
		ByteBuffer value = DataSourceUtility.readColumnValue(cqlCrud, "pat_" + patientUUID, ORG_ID_COLUMN, linkCF);
		// Null when the row has no orgId column; otherwise the stored bytes are decoded back to
		// the org id string.
		return value != null ? DataSourceUtility.getString(value) : null;
	}

	public static String getOrgIdByDocumentUUID(CqlCrud cqlCrud, UUID docUUID, String linkCF) throws Exception
	{
		ByteBuffer value = DataSourceUtility.readColumnValue(cqlCrud, "doc_" + docUUID, ORG_ID_COLUMN, linkCF);
		return value != null ? DataSourceUtility.getString(value) : null;
	}
}
