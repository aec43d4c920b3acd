package com.ralvabex.model.trace;

import java.util.UUID;

/**
 * Bean recording a process name and time in milliseconds against a document UUID. The only link
 * between a trace and a DocumentEntry is an equal documentUUID value; toString prints null fields
 * as null.
 */
public class DocumentTrace {

	private UUID documentUUID;
	private String processName;
	private long timeInMillis;

	public UUID getDocumentUUID()
	{
		return documentUUID;
	}

	public void setDocumentUUID(UUID documentUUID)
	{
		this.documentUUID = documentUUID;
	}

	public String getProcessName()
	{
		return processName;
	}

	public void setProcessName(String processName)
	{
		this.processName = processName;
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
		return "[DocumentTrace: documentUUID=" + documentUUID + "; processName=" + processName + "; timeInMillis=" + timeInMillis + "]";
	}
}
