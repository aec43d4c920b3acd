/*
 * A mutable holder for one version of a partial patient: its key hash, document id hash and time,
 * which make up row keys like part_<hash> and columns like doc_<idhash>_<time>, plus an optional
 * document hash and column family.
 */
package com.ralvabex.dao.patient;

public class PartialPatientInfo {

	public String partialPatientKeyHash;
	public String documentIdHash;
	public long time;
	public String documentHash;
	public String columnFamily;

	PartialPatientInfo(String partialPatientKeyHash, String documentIdHash, long time)
	{
		// Leaves documentHash and columnFamily null, and toString prints them as "null".
		this(partialPatientKeyHash, documentIdHash, time, null, null);
	}

	PartialPatientInfo(String partialPatientKeyHash, String documentIdHash, long time, String documentHash, String columnFamily)
	{
		this.partialPatientKeyHash = partialPatientKeyHash;
		this.documentIdHash = documentIdHash;
		this.time = time;
		this.documentHash = documentHash;
		this.columnFamily = columnFamily;
	}

	@Override
	public String toString()
	{
		return "[PartialPatientInfo: partialPatientKeyHash=" + partialPatientKeyHash + "; documentIdHash=" + documentIdHash
				+ "; time=" + time + "; documentHash=" + documentHash + "; columnFamily=" + columnFamily + "]";
	}
}
