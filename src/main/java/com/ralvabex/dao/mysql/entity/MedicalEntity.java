/*
 * Accessor contract for patient-linked record entities, letting callers read and set the id, UUID,
 * patient link by number and UUID, parser history by id and UUID, quality, search string and
 * uploader info without knowing the class.
 */
package com.ralvabex.dao.mysql.entity;

import java.sql.Timestamp;
import java.util.UUID;

public interface MedicalEntity {
    public Long getId();

    public Long getPatientID();

    public UUID getUuid();

    public void setPatientUUID(String patientUUID);

    public String getPatientUUID();

    public void setParserHistoryUUID(UUID parserHistoryUUID);

    public UUID getParserHistoryUUID();

    public void setUuid(UUID uuid);

    public int getQuality();

    public void setQuality(int quality);

    public Long getParserHistoryId();

    public void setParserHistoryId(Long parserHistoryId);

    public String getLuceneSearchString();

    public void setLuceneSearchString(String luceneSearchString);

    public void setPatientID(Long patientID);

    public void setUpdateTimestamp(Timestamp updateTimestamp);

    /**
     * Read-only in this contract, since no matching setter is declared.
     */
    public Long getApixionId();
    
    public String getUploaderInfo();

    public void setUploaderInfo(String uploaderInfo);
}
