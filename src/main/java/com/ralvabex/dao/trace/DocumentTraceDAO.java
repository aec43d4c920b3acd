package com.ralvabex.dao.trace;

import com.ralvabex.dao.customerproperties.CustomerProperties;
import com.ralvabex.dao.utility.ActivityDataUtility;
import com.ralvabex.dao.utility.LinkDataUtility;
import com.ralvabex.datasource.cassandra.ColumnAndValue;
import com.ralvabex.datasource.cassandra.CqlCache;
import com.ralvabex.datasource.cassandra.CqlCrud;
import com.ralvabex.model.trace.DocumentEntry;
import com.ralvabex.model.trace.DocumentTrace;
import com.ralvabex.utility.DataSourceUtility;
import com.ralvabex.utility.HashCalculator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * To manage the DocumentTrace record in Cassandra.
 *
 * Document UUID, a unique identifier for each document, which is the table key.
 *   - docuuid_<docuuid>
 *   - docentry_<time in milliseconds>: a json of DocumentEntry.
 *
 *   - for document hash
 *   - rk_dochash_<hashcode> for document hash as row key
 *     - docuuid_<docUUID>_<docEntryTimeInMillis>
 *
 *   - for document id
 *   - rk_docid_<hashcode> of document Id as row key
 *     - docuuid_<docUUID>_<docEntryTimeInMillis>
 *
 *  ActivityDataUtility:
 *      - entry_<time chunk> and trace_<time chunk> as keys.
 *      - To get documents by time, by hour.
 *      - Column value is just a string like "x"
 *
 *  Process Trace, a processName can contain any number of versions.
 *  The process name could be the entry point for link_id, commit_id, etc
 *  - Document Trace: row = docuuid_<docuuid>
 *    column name = proc_<processName>[_<timeInMillis for version>]
 *    json: DocumentTrace
 *
 */
public class DocumentTraceDAO
{
    /**
     * Every collaborator is injected through a setter and must be set before any call. None of
     * them is checked for null.
     */
    private CqlCrud cqlCrud;
    private CqlCache cqlCache;
    private String activityCF;
    private String linkCF;
    private CustomerProperties customerProperties;

    /**
     * A single ObjectMapper is shared by all instances and is never reconfigured here.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    public void setCqlCrud(CqlCrud cqlCrud) {
        this.cqlCrud = cqlCrud;
    }

    public void setCqlCache(CqlCache cqlCache) {
        this.cqlCache = cqlCache;
    }

    public void setActivityCF(String activityCF) {
        this.activityCF = activityCF;
    }

    public void setLinkCF(String linkCF) {
        this.linkCF = linkCF;
    }

    public void setCustomerProperties(CustomerProperties customerProperties) {
        this.customerProperties = customerProperties;
    }

    /**
     * Save DocumentEntry
     * @param docEntry
     * @param orgId
     * @throws Exception
     */
    public void createDocumentEntry(DocumentEntry docEntry, String orgId) throws Exception {
        // The UUID and the hash are required because both become row keys. The document id is
        // optional and only adds the id index.
        if (docEntry != null && docEntry.getDocumentUUID() != null && docEntry.getDocumentHash() != null) {
            String columnFamilyName = customerProperties.getTraceColumnFamily(orgId);

            // for document UUID
            String documentUUIDKey = prepareDocumentUUIDKey(docEntry.getDocumentUUID().toString());
            String docEntryColumn = prepareDocEntryColumn(docEntry.getTimeInMillis());
            // for document Hash
            String hashRKey = prepareDocumentHashRKey(docEntry.getDocumentHash());
            // The same column name indexes both the hash row and the id row. It carries the UUID
            // and the time, so every entry gets its own column. An entry saved again with the same
            // UUID and time only rewrites "x".
            String rKeyColumn = prepareRKColumn(documentUUIDKey, docEntry.getTimeInMillis());

            // document entry
            DataSourceUtility.saveRawData(
                    cqlCache,
                    documentUUIDKey,
                    docEntryColumn,
                    objectMapper.writeValueAsBytes(docEntry),
                    columnFamilyName);
            // save document Hash as row key
            DataSourceUtility.saveRawData(
                    cqlCache,
                    hashRKey,
                    rKeyColumn,
                    "x".getBytes("UTF-8"),
                    columnFamilyName);
            // save hash of document Id as row key
            if (docEntry.getDocumentId() != null) {
                // The document id is hashed over its UTF-8 bytes before it becomes a row key.
                // getDocumentEntryById and getDocumentTraceById must hash the same way, or they
                // will not find this row.
                String docIdRKey = prepareDocumentIdRKey(HashCalculator.getFileHash(docEntry.getDocumentId().getBytes("UTF-8")));
                DataSourceUtility.saveRawData(
                        cqlCache,
                        docIdRKey,
                        rKeyColumn,
                        "x".getBytes("UTF-8"),
                        columnFamilyName);
            }

            // save to activity column family
            String activityColumn = ActivityDataUtility.prepareActivityColumn(columnFamilyName, documentUUIDKey, docEntryColumn);
            // The activity column records the column family, row key and column name. That lets
            // the "entry_" iterator read the entry back through ActivityDataUtility's getters.
            ActivityDataUtility.saveActivityData(
                    cqlCache,
                    "entry_",
                    docEntry.getTimeInMillis(),
                    activityColumn,
                    "x".getBytes("UTF-8"),
                    activityCF);
        } else {
            // Nothing has been written when this is thrown, because the check runs before any
            // save.
            throw new Exception("DocumentTraceDAO: docEntry, Document UUID, Document Hash cannot be null.");
        }
    }
    /**
     * Get the DocumentEntry by document UUID, looking up the organization first.
     * @param documentUUID
     * @return the entry, or null if no organization is linked to the document
     * @throws Exception
     */
    public DocumentEntry getDocumentEntryByUUID(UUID documentUUID) throws Exception {
        String orgId = LinkDataUtility.getOrgIdByDocumentUUID(
                cqlCrud,
                documentUUID,
                linkCF);
        // Null here means no organization is linked to the document. An empty or missing entry for
        // a linked document is reported separately by the org-specific overload.
        if (orgId == null) {
            return null;
        }

        return getDocumentEntryByUUID(documentUUID, orgId);
    }
    /**
     * Get the latest DocumentEntry from column family by document UUID.
     * @param documentUUID
     * @param orgId
     * @return
     * @throws Exception
     */
    public DocumentEntry getDocumentEntryByUUID(UUID documentUUID, String orgId) throws Exception {
        String columnFamilyName = customerProperties.getTraceColumnFamily(orgId);

        String documentUUIDKey = prepareDocumentUUIDKey(documentUUID.toString());
        // Only columns starting with "docentry_" are read, so the "proc_" trace columns in the
        // same row are ignored.
        Map<String, ByteBuffer> fromDocEntryColumnToDocEntry = DataSourceUtility.readColumns(cqlCrud, documentUUIDKey, "docentry_", columnFamilyName, 5);
        ByteBuffer jsonBytes = null;
        // Starting at 0 means a column whose time is 0 or less, or a non-"docentry_" column (which
        // parses as 0), is never picked. On equal times the first one seen wins.
        long latest = 0;
        for (Map.Entry<String, ByteBuffer> element : fromDocEntryColumnToDocEntry.entrySet()) {
            String key = element.getKey();
            long t = getTimeFromDocEntryColumn(key);
            if (t > latest) {
                latest = t;
                jsonBytes = element.getValue();
            }
        }
        // Null when the row holds no usable "docentry_" column.
        return jsonBytes != null ? objectMapper.readValue(DataSourceUtility.getString(jsonBytes), DocumentEntry.class) : null;
    }
    /**
     * Get the DocumentEntry by document hash. This is not unique, so return a list.
     * This is used to find the duplicate on the incoming document.
     * @param documentHash
     * @param orgId
     * @return
     * @throws Exception
     */
    public List<DocumentEntry> getDocumentEntryByHash(String documentHash, String orgId) throws Exception {
        String hashRKey = prepareDocumentHashRKey(documentHash);
        return getDocumentEntryByRK(hashRKey, orgId);
    }
    /**
     * Get the DocumentEntry by document id. This is not unique, so return a list.
     * @param documentId
     * @param orgId column family is at customer/org level.
     * @return
     * @throws Exception
     */
    public List<DocumentEntry> getDocumentEntryById(String documentId, String orgId) throws Exception {
        String docIdRKey = prepareDocumentIdRKey(HashCalculator.getFileHash(documentId.getBytes("UTF-8")));
        return getDocumentEntryByRK(docIdRKey, orgId);
    }
    /**
     * Get the DocumentEntry by row key.
     * @param rk Row key: rk_dochash_<hash> or rk_docid_<hash of id>
     * @return
     * @throws Exception
     */
    private List<DocumentEntry> getDocumentEntryByRK(String rk, String orgId) throws Exception {
        String columnFamilyName = customerProperties.getTraceColumnFamily(orgId);
        Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, rk, "docuuid_", columnFamilyName, 5);
        // get unique doc UUID
        Set<String> docUUIDs = new HashSet<String>();
        for (Map.Entry<String, ByteBuffer> entry : results.entrySet()) {
            String docUUID = getDocUUIDFromRKColumn(entry.getKey());
            if (docUUID != null) {
                docUUIDs.add(docUUID);
            }
        }
        // for each document UUID, get one document entry
        List<DocumentEntry> entries = new ArrayList<DocumentEntry>();
        for (String docUUID : docUUIDs) {
            // Only the latest entry per UUID is returned. A UUID whose entry row has no readable
            // "docentry_" column is dropped silently.
            DocumentEntry documentEntry = getDocumentEntryByUUID(UUID.fromString(docUUID), orgId);
            if (documentEntry != null) {
                entries.add(documentEntry);
            }
        }

        return entries;
    }

    /**
     * Get all the document entries for a particular time, hourly.
     * The response is an iterator.
     *
     * @param timeInMillis
     * @return an iterator of DocumentEntry
     */
    public Iterator<DocumentEntry> getDocumentEntries(long timeInMillis) throws Exception {
        return new EntryIterator(timeInMillis);
    }
    private class EntryIterator implements Iterator<DocumentEntry> {
        Iterator<ColumnAndValue> activityColumnAndValue;
        @Override
        public boolean hasNext() {
            return activityColumnAndValue.hasNext();
        }

        @Override
        public DocumentEntry next() {
            // At the end this returns null instead of throwing NoSuchElementException. A null
            // element can also mean the column was missing or unreadable, so callers must treat
            // null as "skip", not as the end.
            if (!hasNext()) {
                return null;
            } else {
                try {
                    ColumnAndValue columnAndValue = activityColumnAndValue.next();
                    String activityColumn = columnAndValue.column;
                    String cf = ActivityDataUtility.getColumnFamilyFromActivityColumn(activityColumn);
                    String rowkey = ActivityDataUtility.getRowkeyFromActivityColumn(activityColumn);
                    String column = ActivityDataUtility.getColNameFromActivityColumn(activityColumn);

                    ByteBuffer buffer = cqlCrud.getColumnValue(cf, rowkey, column);
                    // The activity index can point to a column that no longer exists; that also
                    // yields null.
                    return buffer != null ? objectMapper.readValue(DataSourceUtility.getBytes(buffer), DocumentEntry.class) : null;
                } catch (Exception e) {
                    // Any read or JSON failure becomes a null element. The underlying iterator has
                    // still advanced, so the failed column is not retried.
                    return null;
                }
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Column Family Iterators cannot remove columns");
        }

        private EntryIterator(long timeInMillis) throws Exception {
            // The "entry_" prefix must match the one passed to saveActivityData in
            // createDocumentEntry, or this hourly row is never found.
            String key = "entry_" + ActivityDataUtility.makeTimeChunk(timeInMillis);
            this.activityColumnAndValue = cqlCrud.getAllColumns(activityCF, key);
        }
    }

    /**
     * Save the DocumentTrace in the organization's trace column family.
     * @param docTrace
     * @param orgId
     * @throws Exception
     */
    public void createDocumentTrace(DocumentTrace docTrace, String orgId) throws Exception {
        // Only the UUID is checked. A null processName fails later in prepareProcessNameColumn.
        if (docTrace != null && docTrace.getDocumentUUID() != null) {
            String columnFamilyName = customerProperties.getTraceColumnFamily(orgId);

            String documentUUIDKey = prepareDocumentUUIDKey(docTrace.getDocumentUUID().toString());
            String docTraceColumn = prepareProcessNameColumn(docTrace.getProcessName(), docTrace.getTimeInMillis());
            // The row is keyed by document UUID, so traces sit in the same row as that document's
            // "docentry_" columns.
            DataSourceUtility.saveRawData(
                    cqlCache,
                    documentUUIDKey,
                    docTraceColumn,
                    objectMapper.writeValueAsBytes(docTrace),
                    columnFamilyName);
            // save to activity column family
            String activityColumn = ActivityDataUtility.prepareActivityColumn(columnFamilyName, documentUUIDKey, docTraceColumn);
            // Each trace is also indexed by hour under "trace_" so TraceIterator can list it.
            ActivityDataUtility.saveActivityData(
                    cqlCache,
                    "trace_",
                    docTrace.getTimeInMillis(),
                    activityColumn,
                    "x".getBytes("UTF-8"),
                    activityCF);
        } else {
            throw new Exception("Document UUID cannot be null.");
        }
    }

    /**
     * Get the DocumentTrace.
     * @param documentUUID The document UUID
     * @return DocumentTrace list
     * @throws Exception
     */
    public List<DocumentTrace> getDocumentTraceByUUID(UUID documentUUID) throws Exception {
        String orgId = LinkDataUtility.getOrgIdByDocumentUUID(
                cqlCrud,
                documentUUID,
                linkCF);
        // Null means the organization could not be resolved, unlike an empty list, which means the
        // document has no traces.
        if (orgId == null) {
            return null;
        }
        return getDocumentTraceByUUID(documentUUID, orgId);
    }

    /**
     * Get the Document trace with the given organization id.
     * This returns the DocumentTraces of all process names.
     * @param documentUUID
     * @param orgId column family is at customer/org level.
     * @return
     * @throws Exception
     */
    public List<DocumentTrace> getDocumentTraceByUUID(UUID documentUUID, String orgId) throws Exception {
        // Passing "proc_" as the name reads all process columns of the document.
        return getDocumentTraceByUUID(documentUUID, "proc_", orgId);
    }
    /**
     * Same as {@link #getDocumentTraceByUUID(UUID, String)}, but return the JSON instead of the DocumentTrace object.
     * This avoids deserialize then serialize these objects.
     * @param documentUUID
     * @param orgId
     * @return
     * @throws Exception
     */
    public List<String> getDocumentTraceJsonByUUID(UUID documentUUID, String orgId) throws Exception {
        return getDocumentTraceJsonByUUID(documentUUID, "proc_", orgId);
    }

    /**
     * Get the trace for a particular process.
     * @param documentUUID The document UUID
     * @param processName The process name.
     * @return the traces, or null if no organization is linked to the document
     * @throws Exception
     */
    public List<DocumentTrace> getDocumentTraceByUUIDForProcess(UUID documentUUID, String processName) throws Exception {
        String orgId = LinkDataUtility.getOrgIdByDocumentUUID(
                cqlCrud,
                documentUUID,
                linkCF);
        // Null means the organization is unknown; an empty list means no traces matched
        // processName.
        if (orgId == null) {
            return null;
        }
        return getDocumentTraceByUUID(documentUUID, processName, orgId);
    }

    /**
     * Get the DocumentTrace by Document UUID and the process name with the specified column family.
     * @param documentUUID
     * @param processName
     * @param orgId column family is at customer/org level.
     * @return the history.
     * @throws Exception
     */
    public List<DocumentTrace> getDocumentTraceByUUID(UUID documentUUID, String processName, String orgId) throws Exception {
        Map<String, ByteBuffer> results = readDocumentTraceByUUID(documentUUID, processName, orgId);
        List<DocumentTrace> traces = new ArrayList<DocumentTrace>();
        for (Map.Entry<String, ByteBuffer> entry: results.entrySet()) {
            traces.add(objectMapper.readValue(DataSourceUtility.getBytes(entry.getValue()), DocumentTrace.class));
        }
        return traces;
    }
    /**
     * Same as {@link #getDocumentTraceByUUID(UUID, String, String)}, but return the JSON instead of the DocumentTrace object.
     * This avoids deserialize then serialize these objects.
     * @param documentUUID
     * @param processName
     * @param orgId
     * @return the history.
     * @throws Exception
     */
    public List<String> getDocumentTraceJsonByUUID(UUID documentUUID, String processName, String orgId) throws Exception {
        Map<String, ByteBuffer> results = readDocumentTraceByUUID(documentUUID, processName, orgId);
        List<String> traces = new ArrayList<String>();
        for (Map.Entry<String, ByteBuffer> entry: results.entrySet()) {
            // This returns the stored JSON bytes as text without parsing them.
            traces.add(DataSourceUtility.getString(entry.getValue()));
        }
        return traces;
    }

    private Map<String, ByteBuffer> readDocumentTraceByUUID(UUID documentUUID, String processName, String orgId) throws Exception {
        // This is checked first because prepareProcessNameColumn would otherwise throw
        // NullPointerException on a null name.
        if (processName == null) {
            throw new Exception("Process name not submitted.");
        }

        String columnFamilyName = customerProperties.getTraceColumnFamily(orgId);
        String documentUUIDKey = prepareDocumentUUIDKey(documentUUID.toString());
        // A time of 0 leaves off the "_<millis>" suffix, so the read uses "proc_<name>" as the
        // column prefix and returns every version of that process. When processName is "proc_",
        // every process column of the document matches.
        String docTraceColumn = prepareProcessNameColumn(processName, 0);
        return DataSourceUtility.readColumns(cqlCrud, documentUUIDKey, docTraceColumn, columnFamilyName);
    }

    /**
     * Get the DocumentTraces by Document Hash.
     * @param documentHash
     * @param orgId
     * @return the traces.
     * @throws Exception
     */
    public List<DocumentTrace> getDocumentTraceByHash(String documentHash, String orgId) throws Exception {
        String hashRKey = prepareDocumentHashRKey(documentHash);
        return getDocumentTraceByRK(hashRKey, "proc_", orgId);
    }

    /**
     * The most comprehensive call to pull the document trace by document hash.
     * @param documentHash
     * @param processName the proc_ prefix is added if missing.
     * @param orgId
     * @return the traces.
     * @throws Exception
     */
    public List<DocumentTrace> getDocumentTraceByHash(String documentHash, String processName, String orgId) throws Exception {
        String hashRKey = prepareDocumentHashRKey(documentHash);
        return getDocumentTraceByRK(hashRKey, processName, orgId);
    }

    /**
     * Get the DocumentTraces by Document Id.
     * @param documentId
     * @param orgId
     * @return the traces.
     * @throws Exception
     */
    public List<DocumentTrace> getDocumentTraceById(String documentId, String orgId) throws Exception {
        String docIdRKey = prepareDocumentIdRKey(HashCalculator.getFileHash(documentId.getBytes("UTF-8")));
        return getDocumentTraceByRK(docIdRKey, "proc_", orgId);
    }

    /**
     * The most comprehensive call to pull the document trace by document id.
     * @param documentId
     * @param processName the proc_ prefix is added if missing.
     * @param orgId
     * @return the traces.
     * @throws Exception
     */
    public List<DocumentTrace> getDocumentTraceById(String documentId, String processName, String orgId) throws Exception {
        String docIdRKey = prepareDocumentIdRKey(HashCalculator.getFileHash(documentId.getBytes("UTF-8")));
        return getDocumentTraceByRK(docIdRKey, processName, orgId);
    }

    /**
     * Get the document traces by row key.
     * @param rk Row key: rk_dochash_<hash> or rk_docid_<hash of id>
     * @param processName similar to {@link #getDocumentTraceByUUIDForProcess(UUID, String)}
     * @param orgId
     * @return
     * @throws Exception
     */
    private List<DocumentTrace> getDocumentTraceByRK(String rk, String processName, String orgId) throws Exception {
        String columnFamilyName = customerProperties.getTraceColumnFamily(orgId);
        Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, rk, "docuuid_", columnFamilyName, 5);
        // get unique doc UUID
        Set<String> docUUIDs = new HashSet<String>();
        for (Map.Entry<String, ByteBuffer> entry : results.entrySet()) {
            String docUUID = getDocUUIDFromRKColumn(entry.getKey());
            if (docUUID != null) {
                docUUIDs.add(docUUID);
            }
        }
        // for each document UUID, get its document traces
        List<DocumentTrace> traces = new ArrayList<DocumentTrace>();
        for (String docUUID : docUUIDs) {
            // processName is passed through, so "proc_" returns every process. Traces from all
            // UUIDs are flattened into one list with no grouping by document.
            traces.addAll(getDocumentTraceByUUID(UUID.fromString(docUUID), processName, orgId));
        }

        return traces;
    }

    /**
     * Get all the document traces for a particular time, hourly.
     * The response is an iterator.
     * @param timeInMillis
     * @return an iterator of DocumentTrace
     */
    public Iterator<DocumentTrace> getDocumentTraces(long timeInMillis) throws Exception {
        return new TraceIterator(timeInMillis);
    }
    private class TraceIterator implements Iterator<DocumentTrace> {
        Iterator<ColumnAndValue> activityColumnAndValue;
        @Override
        public boolean hasNext() {
            return activityColumnAndValue.hasNext();
        }

        @Override
        public DocumentTrace next() {
            // Same contract as EntryIterator.next: null at the end, on a missing column, or on any
            // failure.
            if (!hasNext()) {
                return null;
            } else {
                try {
                    ColumnAndValue columnAndValue = activityColumnAndValue.next();
                    String activityColumn = columnAndValue.column;
                    String cf = ActivityDataUtility.getColumnFamilyFromActivityColumn(activityColumn);
                    String rowkey = ActivityDataUtility.getRowkeyFromActivityColumn(activityColumn);
                    String column = ActivityDataUtility.getColNameFromActivityColumn(activityColumn);

                    ByteBuffer buffer = cqlCrud.getColumnValue(cf, rowkey, column);
                    return buffer != null ? objectMapper.readValue(DataSourceUtility.getBytes(buffer), DocumentTrace.class) : null;
                } catch (Exception e) {
                    return null;
                }
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Column Family Iterators cannot remove columns");
        }

        private TraceIterator(long timeInMillis) throws Exception {
            // The "trace_" prefix must match the one passed to saveActivityData in
            // createDocumentTrace.
            String key = "trace_" + ActivityDataUtility.makeTimeChunk(timeInMillis);
            this.activityColumnAndValue = cqlCrud.getAllColumns(activityCF, key);
        }
    }

    private String prepareDocumentUUIDKey(String key) {
        // These helpers are idempotent: a key that already has its prefix is left as is. A null
        // key is returned as null.
        if (key != null && !key.startsWith("docuuid_")) {
            return "docuuid_" + key;
        }
        return key;
    }
    private String prepareDocumentHashRKey(String key) {
        if (key != null && !key.startsWith("rk_dochash_")) {
            return "rk_dochash_" + key;
        }
        return key;
    }
    private String prepareDocumentIdRKey(String key) {
        if (key != null && !key.startsWith("rk_docid_")) {
            return "rk_docid_" + key;
        }
        return key;
    }
    private String prepareDocEntryColumn(long timeInMillis) {
        return "docentry_" + timeInMillis;
    }
    private long getTimeFromDocEntryColumn(String docEntryColumn) {
        if (docEntryColumn != null && docEntryColumn.startsWith("docentry_")) {
            // A suffix that is not a plain long makes Long.valueOf throw NumberFormatException,
            // which aborts the whole lookup.
            return Long.valueOf(docEntryColumn.substring("docentry_".length()));
        } else {
            return 0;
        }
    }
    private String prepareProcessNameColumn(String processName, long timeInMillis) {
        // The prefix is added only when missing, so "x" and "proc_x" name the same column.
        // processName must not be null here, because it is dereferenced before any check.
        String column = processName.startsWith("proc_") ? processName : "proc_" + processName;
        // A trace saved with time 0 goes to the bare "proc_<name>" column, so a later time-0 trace
        // for the same process overwrites it. Any other time creates a separate version column.
        if (timeInMillis != 0) {
            return column + "_" + timeInMillis;
        } else {
            return column;
        }
    }
    private String prepareRKColumn(String documentUUIDKey, long timeInMillis) {
        return documentUUIDKey + "_" + timeInMillis;
    }
    /**
     * Null input gives null, which callers filter out.
     */
    private String getDocUUIDFromRKColumn(String rKColumn) {
        if (rKColumn == null) {
            return null;
        }

        if (rKColumn.startsWith("docuuid_")) {
            rKColumn = rKColumn.substring("docuuid_".length());
        }
        // The column is "docuuid_<uuid>_<millis>" with the prefix already stripped, so it splits
        // into exactly [uuid, millis]. A UUID string uses hyphens, not underscores. For example,
        // "abc-def_123" gives ["abc-def", "123"]. Any other shape yields null, and the caller
        // skips that column.
        String[] split = rKColumn.split("_");
        if (split.length != 2) {
            return null;
        }
        return split[0];
    }

}
