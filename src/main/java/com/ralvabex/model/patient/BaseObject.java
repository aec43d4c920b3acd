package com.ralvabex.model.patient;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Common part of every patient object. sourceId and parsingDetailsId point at the Source and the
 * ParsingDetail the object came from; for a Source and a ParsingDetail they are the object's own id.
 */
public abstract class BaseObject {
	private UUID internalUUID;
	private ExternalID originalId;
	private UUID sourceId;
	private UUID parsingDetailsId;
	private Map<String, String> metadata = new HashMap<String, String>();
	private DateTime editDate;

	public UUID getInternalUUID() {
		return internalUUID;
	}

	public void setInternalUUID(UUID internalUUID) {
		this.internalUUID = internalUUID;
	}

	public ExternalID getOriginalId() {
		return originalId;
	}

	public void setOriginalId(ExternalID originalId) {
		this.originalId = originalId;
	}

	public UUID getSourceId() {
		return sourceId;
	}

	public void setSourceId(UUID sourceId) {
		this.sourceId = sourceId;
	}

	public UUID getParsingDetailsId() {
		return parsingDetailsId;
	}

	public void setParsingDetailsId(UUID parsingDetailsId) {
		this.parsingDetailsId = parsingDetailsId;
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}

	public DateTime getEditDate() {
		return editDate;
	}
}
