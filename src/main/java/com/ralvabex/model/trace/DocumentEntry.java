/*
 * Bean tying a document's UUID to its hash, its id string and a time in milliseconds, with a
 * one-line toString for logs.
 */
package com.ralvabex.model.trace;

import java.util.UUID;

public class DocumentEntry {

	private UUID documentUUID;
	private String documentHash;
	private String documentId;
	/**
	 * Primitive, so an entry whose time was never set reports 0 rather than null.
	 */
	private long timeInMillis;

	public UUID getDocumentUUID()
	{
		return documentUUID;
	}

	public void setDocumentUUID(UUID documentUUID)
	{
		this.documentUUID = documentUUID;
	}

	public String getDocumentHash()
	{
		return documentHash;
	}

	public void setDocumentHash(String documentHash)
	{
		this.documentHash = documentHash;
	}

	public String getDocumentId()
	{
		return documentId;
	}

	public void setDocumentId(String documentId)
	{
		this.documentId = documentId;
	}

	public long getTimeInMillis()
	{
		return timeInMillis;
	}

	public void setTimeInMillis(long timeInMillis)
	{
		this.timeInMillis = timeInMillis;
	}

	@Override
	public String toString()
	{
		// Prints every field by plain concatenation, so an unset reference field appears as the
		// text null.
		return "[DocumentEntry: documentUUID=" + documentUUID + "; documentHash=" + documentHash + "; documentId=" + documentId + "; timeInMillis=" + timeInMillis + "]";
	}
}
