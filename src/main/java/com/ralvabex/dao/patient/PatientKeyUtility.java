package com.ralvabex.dao.patient;

/**
 * Row keys and column names of the patient column family.
 *   part_<partialPatientKeyHash>: the partial patients, columns doc_<documentIdHash>_<time>
 *   partdoc_<partialPatientKeyHash>: the document UUIDs, columns doc_<documentIdHash>_<time>
 *   rk_part_<partialPatientKeyHash>: the linked patients, columns pat_<patientUUID>
 *   pat_<patientUUID>: the linked partial patients, columns part_<partialPatientKeyHash>
 *   rk_dochash_<documentHash>, doc_<documentIdHash>, rk_docuuid_<documentUUID>: the partial patient
 *   row key, columns doc_<documentIdHash>_<time>
 * The work-area row patuuid_<keyHash> holds the shared patient UUID.
 */
class PatientKeyUtility {

	static String getPartialPatientKey(String key)
	{
		return key.startsWith("part_") ? key.substring("part_".length()) : key;
	}

	static String preparePartialPatientKey(String partialPatientKeyHash)
	{
		return "part_" + partialPatientKeyHash;
	}

	static String preparePartialDocKey(String partialPatientKeyHash)
	{
		return "partdoc_" + partialPatientKeyHash;
	}

	static String preparePartialPatientRKey(String partialPatientKeyHash)
	{
		return "rk_part_" + partialPatientKeyHash;
	}

	static String preparePatientUUIDKey(String patientUUID)
	{
		return "pat_" + patientUUID;
	}

	static String getPatientUUIDKey(String key)
	{
		return key.startsWith("pat_") ? key.substring("pat_".length()) : key;
	}

	static String preparePatientUUIDSharedKey(String keyHash)
	{
		return "patuuid_" + keyHash;
	}

	static String prepareDocumentHashRKey(String documentHash)
	{
		return "rk_dochash_" + documentHash;
	}

	static String prepareDocumentIdRKey(String documentIdHash)
	{
		return "doc_" + documentIdHash;
	}

	static String prepareDocumentUUIDRKey(String documentUUID)
	{
		return "rk_docuuid_" + documentUUID;
	}

	/**
	 * A time of 0 leaves off "_<time>", so the name is the prefix of every version of the document.
	 */
	static String preparePartialColumnName(String documentIdHash, long time)
	{
		return "doc_" + documentIdHash + (time != 0L ? "_" + time : "");
	}

	static String getIdFromPartialColumnName(String column)
	{
		return column.substring("doc_".length(), column.lastIndexOf('_'));
	}

	static long getTimeFromPartialColumnName(String column)
	{
		return Long.parseLong(column.substring(column.lastIndexOf('_') + 1));
	}

	static String preparePartialDocIdColumnName(String documentIdHash, long time)
	{
		return preparePartialColumnName(documentIdHash, time);
	}

	static String getIdFromPartialDocIdColumnName(String column)
	{
		return getIdFromPartialColumnName(column);
	}

	static long getTimeFromPartialDocIdColumnName(String column)
	{
		return getTimeFromPartialColumnName(column);
	}
}
