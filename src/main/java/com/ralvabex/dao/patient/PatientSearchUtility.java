package com.ralvabex.dao.patient;

import com.ralvabex.dao.customerproperties.CustomerProperties;
import com.ralvabex.dao.patient.datamerge.PatientDataMerger;
import com.ralvabex.datasource.cassandra.CqlCrud;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.utility.DataSourceUtility;
import com.ralvabex.utility.HashCalculator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Package-private helper holding the read paths for patients and partial patients. Every method
 * picks its column family from orgId, so the same keys read under another orgId hit a different
 * table.
 */
class PatientSearchUtility {

    /********************************************************************
     *
     * Query/retrieving functions.
     *
     *******************************************************************/

    /**
     * Returns all the patientUUIDs (with their timestamps) that are associated with the
     * partialPatientKey.  This should almost always be just 1 patientUUID.  The columns that are
     * read are named pat_<patientUUID>.
     *
     * If hashKey is set, the partialPatientKey is hashed here; otherwise it is expected to be
     * already in hash form.
     */
    List<PatientUUIDWithTS> getPatientUUIDsByPartialPatientKey(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String partialPatientKey, boolean hashKey, String orgId) throws Exception
    {
        String partialPatientKeyHash;
        // The UTF-8 bytes of the partial key are hashed. Other *ByPartialPatientKey methods in
        // this class hash the same way, so all of them reach the same rows. Pass hashKey as false
        // only when the caller already holds the hash, as getPatientUUIDByRK does with a hash read
        // back from an index row.
        if (hashKey)
            partialPatientKeyHash = HashCalculator.getFileHash(PatientKeyUtility.getPartialPatientKey(partialPatientKey).getBytes("UTF-8"));
        else
            partialPatientKeyHash = PatientKeyUtility.getPartialPatientKey(partialPatientKey);

        String columnFamily = customerProperties.getColumnFamily(orgId);
        String partialPatientRKey = PatientKeyUtility.preparePartialPatientRKey(PatientKeyUtility.getPartialPatientKey(partialPatientKeyHash));
        Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, partialPatientRKey, "pat_", columnFamily, 5);

        List<PatientUUIDWithTS> uuidWitTSs = new ArrayList<PatientUUIDWithTS>();

        // The result order is the map's iteration order. Nothing is sorted here, so callers should
        // not assume newest first.
        for (Map.Entry<String, ByteBuffer> element : results.entrySet())
        {
            PatientUUIDWithTS uuidWitTS = new PatientUUIDWithTS(
                    UUID.fromString(PatientKeyUtility.getPatientUUIDKey(element.getKey())),
                    Long.valueOf(DataSourceUtility.getString(element.getValue()))
                );
            uuidWitTSs.add(uuidWitTS);
        }
        return uuidWitTSs;
    }

    /**
     * Similar to getPatientUUIDsByPartialPatientKey except that it will return null upon > 1 (collision)
     * or 0.  Callers should use getPatientUUIDsByPartialPatientKey(...) to fix a collision issue.
     */
    UUID getPatientUUIDByPartialPatientKey(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String partialPatientKey, boolean hashKey, String orgId) throws Exception
    {
        List<PatientUUIDWithTS> uuidWitTSs = this.getPatientUUIDsByPartialPatientKey(cqlCrud, customerProperties,
                partialPatientKey, hashKey, orgId);
        // Both zero matches and a collision give null, so a caller cannot tell them apart from
        // this result alone.
        return (uuidWitTSs.isEmpty() || uuidWitTSs.size() > 1) ? null : uuidWitTSs.get(0).patientUUID;
    }

    /**
     * Returns the patientUUID that is associated with the given documentHash.
     */
    UUID getPatientUUIDByDocumentHash(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String documentHash, String orgId) throws Exception
    {
        String docHashRKey = PatientKeyUtility.prepareDocumentHashRKey(documentHash);
        return getPatientUUIDByRK(cqlCrud, customerProperties, docHashRKey, orgId);
    }

    /**
     * Similar to getPatientUUIDByDocumentHash except that the original documentId is hashed to create
     * the lookup key.
     */
    UUID getPatientUUIDByDocumentId(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String documentId, String orgId) throws Exception
    {
        // A null documentId throws NullPointerException here. The hash must be made the same way
        // as in the other *ByDocumentId methods, or the index row key will not match.
        String documentIdHash = HashCalculator.getFileHash(documentId.getBytes ("UTF-8"));
        String docIdRKey = PatientKeyUtility.prepareDocumentIdRKey(documentIdHash);
        return getPatientUUIDByRK(cqlCrud, customerProperties, docIdRKey, orgId);
    }

    /**
     * Similar to getPatientUUIDByDocumentHash except that the documentUUID is used as the lookup key.
     */
    UUID getPatientUUIDByDocumentUUID(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String documentUUID, String orgId) throws Exception
    {
        String docUUIDRKey = PatientKeyUtility.prepareDocumentUUIDRKey(documentUUID);
        return getPatientUUIDByRK(cqlCrud, customerProperties, docUUIDRKey, orgId);
    }

    /**
     * Returns the documentIdHash that is associated with the given documentHash.
     */
    String getDocumentIdHashByDocumentHash(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String documentHash, String orgId) throws Exception
    {
        String docHashRKey = PatientKeyUtility.prepareDocumentHashRKey(documentHash);
        PartialPatientInfo result = getPartialPatientInfoByRK(cqlCrud, customerProperties, docHashRKey, orgId);
        // Null when the index row has no column with a time above zero (see
        // getPartialPatientInfoByRK).
        return result != null ? result.documentIdHash : null;
    }

    /**
     * Similar to getDocumentIdHashByDocumentHash(...) except that the documentUUID is used as the
     * lookup key.
     */
    String getDocumentIdHashByDocumentUUID(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String documentUUID, String orgId) throws Exception
    {
        String docUUIDRKey = PatientKeyUtility.prepareDocumentUUIDRKey(documentUUID);
        PartialPatientInfo result = getPartialPatientInfoByRK(cqlCrud, customerProperties, docUUIDRKey, orgId);
        return result != null ? result.documentIdHash : null;
    }

    /**
     * Returns the partialPatientKeyHash that is associated with the given documentHash.
     */
    String getPartialPatientKeyByDocumentHash(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String documentHash, String orgId) throws Exception
    {
        String docHashRKey = PatientKeyUtility.prepareDocumentHashRKey(documentHash);
        PartialPatientInfo result = getPartialPatientInfoByRK(cqlCrud, customerProperties, docHashRKey, orgId);
        return result != null ? result.partialPatientKeyHash : null;
    }

    /**
     * Similar to getPartialPatientKeyByDocumentHash(...) except that the documentId hash is done by
     * this call therefore, the documentId is passed into here.
     */
    String getPartialPatientKeyByDocumentId(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String documentId, String orgId) throws Exception
    {
        String documentIdHash = HashCalculator.getFileHash(documentId.getBytes ("UTF-8"));
        String docIdRKey = PatientKeyUtility.prepareDocumentIdRKey(documentIdHash);
        PartialPatientInfo result = getPartialPatientInfoByRK(cqlCrud, customerProperties, docIdRKey, orgId);
        return result != null ? result.partialPatientKeyHash : null;
    }

    /**
     * Similar to getPartialPatientKeyByDocumentHash(...) except that the documentUUID is used as
     * the lookup key.
     */
    String getPartialPatientKeyByDocumentUUID(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String documentUUID, String orgId) throws Exception
    {
        String docUUIDRKey = PatientKeyUtility.prepareDocumentUUIDRKey(documentUUID);
        PartialPatientInfo result = getPartialPatientInfoByRK(cqlCrud, customerProperties, docUUIDRKey, orgId);
        return result != null ? result.partialPatientKeyHash : null;
    }

    /**
     * Similar to getPartialPatientKeyByDocumentHash(...) except that not only the partial patient
     * key hash is returned but also the timestamp (so we can better sort the results) and the
     * documentIdHash.  All the matching columns are returned, not only the latest one.
     */
    List<PartialPatientInfo> getPartialPatientInfosByDocumentHash(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String documentHash, String orgId) throws Exception
    {
        // Every column is returned as found: no sorting, no removal of older versions.
        String docHashRKey = PatientKeyUtility.prepareDocumentHashRKey(documentHash);
        return getPartialPatientInfosByRK(cqlCrud, customerProperties, docHashRKey, orgId);
    }

    /**
     * Similar to getPartialPatientInfosByDocumentHash except that the documentId hash is embedded
     * into this call (i.e. you pass in the documentId and not the documentIdHash).
     */
    List<PartialPatientInfo> getPartialPatientInfosByDocumentId(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String documentId, String orgId) throws Exception
    {
        String documentIdHash = HashCalculator.getFileHash(documentId.getBytes ("UTF-8"));
        String docIdRKey = PatientKeyUtility.prepareDocumentIdRKey(documentIdHash);
        return getPartialPatientInfosByRK(cqlCrud, customerProperties, docIdRKey, orgId);
    }

    /**
     * Similar to getPartialPatientInfosByDocumentHash except that the documentUUID is passed into
     * this call.
     */
    List<PartialPatientInfo> getPartialPatientInfosByDocumentUUID(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String documentUUID, String orgId) throws Exception
    {
        String docUUIDRKey = PatientKeyUtility.prepareDocumentUUIDRKey(documentUUID);
        return getPartialPatientInfosByRK(cqlCrud, customerProperties, docUUIDRKey, orgId);
    }

    /**
     * Returns the partial patient (as patient object) associated with the given documentHash.  The
     * partial patient column with the most recent timestamp is used. The PatientDataUtility has to be
     * passed in as this datasource does not have that component knowledge.
     */
    Patient getSinglePartialPatientByDocumentHash(CqlCrud cqlCrud, CustomerProperties customerProperties,
            PatientDataUtility dataUtility, String documentHash, String orgId) throws Exception
    {
        String docHashRKey = PatientKeyUtility.prepareDocumentHashRKey(documentHash);
        PartialPatientInfo result = getPartialPatientInfoByRK(cqlCrud, customerProperties, docHashRKey, orgId);
        // Only the documentIdHash from the newest index column is used. The partial patient row is
        // then searched again for that document's newest version, so the index column's own time
        // is not used.
        return (result != null) ? getSinglePartialPatientByHash(cqlCrud, customerProperties, dataUtility,
                result.partialPatientKeyHash, result.documentIdHash, orgId) : null;
    }

    /**
     * Returns the partial patient (as patient object) associated with the given documentId, which
     * is hashed here.  The PatientDataUtility has to be passed in as this datasource does not have
     * that component knowledge.
     */
    Patient getSinglePartialPatientByDocumentId(CqlCrud cqlCrud, CustomerProperties customerProperties,
            PatientDataUtility dataUtility, String documentId, String orgId) throws Exception
    {
        String documentIdHash = HashCalculator.getFileHash(documentId.getBytes ("UTF-8"));
        String docIdRKey = PatientKeyUtility.prepareDocumentIdRKey(documentIdHash);
        PartialPatientInfo result = getPartialPatientInfoByRK(cqlCrud, customerProperties, docIdRKey, orgId);
        return (result != null) ? getSinglePartialPatientByHash(cqlCrud, customerProperties, dataUtility,
                result.partialPatientKeyHash, result.documentIdHash, orgId) : null;
    }

    /**
     * Unlike the hash and id variants, this reads the exact column (documentIdHash plus time)
     * named by the newest index column, not the newest version found in the partial patient row.
     */
    Patient getSinglePartialPatientByDocumentUUID(CqlCrud cqlCrud, CustomerProperties customerProperties,
            PatientDataUtility dataUtility, String documentUUID, String orgId) throws Exception
    {
        String docUUIDRKey = PatientKeyUtility.prepareDocumentUUIDRKey(documentUUID);
        PartialPatientInfo partialPatientInfo = getPartialPatientInfoByRK(cqlCrud, customerProperties, docUUIDRKey, orgId);
        return (partialPatientInfo != null) ? getSinglePartialPatientByHash(cqlCrud, customerProperties, dataUtility,
                partialPatientInfo, orgId) : null;
    }

    /**
     * Returns a single partial patient (NOT MERGED) using the "hashed" part of the "column" name.
     * This is the operation that does the actual lookup on the table.  It will use the
     * documentIdHash to get the proper column and that column value (which is a serialized object)
     * is then deserialized and returned to the caller as a patient object.
     */
    Patient getSinglePartialPatientByHash(CqlCrud cqlCrud, CustomerProperties customerProperties,
            PatientDataUtility dataUtility, String partialPatientKeyHash, String documentIdHash,
            String orgId) throws Exception
    {
        String columnFamily = customerProperties.getColumnFamily(orgId);
        String partPatKey = PatientKeyUtility.preparePartialPatientKey(PatientKeyUtility.getPartialPatientKey(partialPatientKeyHash));
        // Built with time 0L and passed where the other reads pass a prefix such as "doc_", so the
        // read returns the versions of this one documentIdHash.
        String docColumnName = PatientKeyUtility.preparePartialColumnName(documentIdHash, 0L);

        Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, partPatKey, docColumnName, columnFamily, 5);
        ByteBuffer buffer = null;

        // Starting at 0 means a column whose time is 0 or negative is never chosen. If every
        // column is like that, the result is null.
        long latest = 0L;
        for (Map.Entry<String, ByteBuffer> element : results.entrySet())
        {
            String key = element.getKey();
            long t = PatientKeyUtility.getTimeFromPartialColumnName(key);
            // A strict comparison: on equal times the first column met in map iteration order
            // wins.
            if (t > latest)
            {
                latest = t;
                buffer = element.getValue();
            }
        }
        return (buffer != null) ? dataUtility.getPatientObj(DataSourceUtility.getBytes(buffer), true) : null;
    }

    /**
     * Same as previous except that the PartialPatientInfo is passed into here and its exact column
     * (including the time) is read.  This is for callers that have gotten the PartialPatientInfo
     * from other APIs.
     */
    Patient getSinglePartialPatientByHash(CqlCrud cqlCrud, CustomerProperties customerProperties,
            PatientDataUtility dataUtility, PartialPatientInfo partialPatientInfo, String orgId)
            throws Exception
    {
        String columnFamily = customerProperties.getColumnFamily(orgId);
        String partPatKey = PatientKeyUtility.preparePartialPatientKey(PatientKeyUtility.getPartialPatientKey(partialPatientInfo.partialPatientKeyHash));
        // The exact time is part of the name, so a version written later under the same
        // documentIdHash is not seen.
        String docColumnName = PatientKeyUtility.preparePartialColumnName(partialPatientInfo.documentIdHash, partialPatientInfo.time);

        // A missing column gives null here, and the method then returns null.
        ByteBuffer buffer = DataSourceUtility.readColumnValue(cqlCrud, partPatKey, docColumnName, columnFamily);
        return (buffer != null) ? dataUtility.getPatientObj(DataSourceUtility.getBytes(buffer), true) : null;
    }

    /**
     * Returns the merged partial patient object.  The partial patient key that is passed into this
     * is hashed here and then passed to the getPartialPatientByPartialPatientKeyHash(...)
     * operation.
     */
    Patient getPartialPatientByPartialPatientKey(CqlCrud cqlCrud, CustomerProperties customerProperties,
            PatientDataUtility dataUtility, PatientDataMerger patientDataMerger,
            String partialPatientKey, String orgId) throws Exception
    {
        // Same UTF-8 hashing as getPatientUUIDsByPartialPatientKey with hashKey true, so both
        // reach the same partial patient row.
        String partialPatientKeyHash = HashCalculator.getFileHash(PatientKeyUtility.getPartialPatientKey(partialPatientKey).getBytes("UTF-8"));
        return this.getPartialPatientByPartialPatientKeyHash(cqlCrud, customerProperties, dataUtility,
                patientDataMerger, partialPatientKeyHash, orgId);
    }

    /**
     * Same as getPartialPatientByPartialPatientKey(...) except that the partial patient key is
     * already hashed.  Returns null if no partial patient columns exist.
     */
    Patient getPartialPatientByPartialPatientKeyHash(CqlCrud cqlCrud, CustomerProperties customerProperties,
            PatientDataUtility dataUtility, PatientDataMerger patientDataMerger,
            String partialPatientKeyHash, String orgId) throws Exception
    {
        String columnFamily = customerProperties.getColumnFamily(orgId);
        String partPatKey = PatientKeyUtility.preparePartialPatientKey(PatientKeyUtility.getPartialPatientKey(partialPatientKeyHash));

        Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, partPatKey, "doc_", columnFamily);
        // Null rather than an empty patient, so callers can tell "no data" from "empty data". This
        // also keeps makePartialPatient from being given an empty map.
        if (results.isEmpty())
            return null;

        return makePartialPatient(results, dataUtility, patientDataMerger);
    }
    
    /**
     * With all the partial patients (component objects) for a patient sorted by the "documentId"
     * hash used as a column in the table, we can then loop through these list of objects and
     * merge them lineally (one by one) to get to their "final" composition.
     */
    Patient makePartialPatient(Map<String, ByteBuffer> totalPartialPatients,
            PatientDataUtility dataUtility, PatientDataMerger patientDataMerger) throws Exception
    {
        Patient totalPatient = null;
        List<String> docColumnNames = new ArrayList<String>(totalPartialPatients.keySet());
        // The loop below compares each column only with the one before it. Sorting first groups
        // the versions of each documentIdHash together with the newest first, which is what lets
        // it skip the older ones.
        Collections.sort(docColumnNames, new DocumentColumnComparator());

        //
        // Columns of the same documentId hash are sorted with the most recent time first, so only
        // the first column of each documentId hash (its latest version) is merged and the older
        // versions are skipped.
        //
        String duplicateDocIdHash = null;
        for (String docColumnName : docColumnNames)
        {
            String docIdHash = PatientKeyUtility.getIdFromPartialColumnName(docColumnName);
            // Case-insensitive to match DocumentColumnComparator. If the two differ, versions of
            // one document could fail to group and be merged twice.
            if ((duplicateDocIdHash != null) && (duplicateDocIdHash.equalsIgnoreCase(docIdHash)))
                continue;
            else
            {
                duplicateDocIdHash = docIdHash;
                // The first surviving column becomes the base and each later document is merged
                // into it. For example, columns A@9, A@5 and B@3 sort as A@9, A@5, B@3. A@9 is the
                // base, A@5 is skipped and B@3 is merged in.
                if (totalPatient == null)
                    totalPatient = dataUtility.getPatientObj(DataSourceUtility.getBytes(totalPartialPatients.get(docColumnName)), true);
                else
                {
                    Patient p = dataUtility.getPatientObj(DataSourceUtility.getBytes(totalPartialPatients.get(docColumnName)), true);
                    // totalPatient is never reassigned, so a merge takes effect only through
                    // changes the merger makes to that object.
                    patientDataMerger.mergePatientData(p, totalPatient);
                }
            }
        }
        // Null only when the map is empty.
        return totalPatient;
    }

    /**
     * Returns the partial patient (as patient object) associated with the given documentHash.  The
     * PatientDataUtility has to be passed in as this datasource does not have that component
     * knowledge.  To get the partial patient one requires doing a merge operation on all the
     * component objects (this is done by the makePartialPatient(...) operation).
     */
    Patient getPartialPatientByDocumentHash(CqlCrud cqlCrud, CustomerProperties customerProperties,
            PatientDataUtility dataUtility, PatientDataMerger patientDataMerger,
            String documentHash, String orgId) throws Exception
    {
        String docHashRKey = PatientKeyUtility.prepareDocumentHashRKey(documentHash);
        PartialPatientInfo result = getPartialPatientInfoByRK(cqlCrud, customerProperties, docHashRKey, orgId);
        return (result != null) ? getPartialPatientByPartialPatientKeyHash(cqlCrud, customerProperties,
                dataUtility, patientDataMerger, result.partialPatientKeyHash, orgId) : null;
    }

    /**
     * Similar to getPartialPatientByDocumentHash except that the documentId (i.e. non-hashed) is
     * used.
     */
    Patient getPartialPatientByDocumentId(CqlCrud cqlCrud, CustomerProperties customerProperties,
            PatientDataUtility dataUtility, PatientDataMerger patientDataMerger,
            String documentId, String orgId) throws Exception
    {
        String documentIdHash = HashCalculator.getFileHash(documentId.getBytes ("UTF-8"));
        String docIdRKey = PatientKeyUtility.prepareDocumentIdRKey(documentIdHash);
        PartialPatientInfo result = getPartialPatientInfoByRK(cqlCrud, customerProperties, docIdRKey, orgId);
        return (result != null) ? getPartialPatientByPartialPatientKeyHash(cqlCrud, customerProperties,
                dataUtility, patientDataMerger, result.partialPatientKeyHash, orgId) : null;
    }

    /**
     * Similar to getPartialPatientByDocumentHash except that the documentUUID is used.
     */
    Patient getPartialPatientByDocumentUUID(CqlCrud cqlCrud, CustomerProperties customerProperties,
            PatientDataUtility dataUtility, PatientDataMerger patientDataMerger,
            String documentUUID, String orgId) throws Exception
    {
        String docUUIDRKey = PatientKeyUtility.prepareDocumentUUIDRKey(documentUUID);
        PartialPatientInfo result = getPartialPatientInfoByRK(cqlCrud, customerProperties, docUUIDRKey, orgId);
        return (result != null) ? getPartialPatientByPartialPatientKeyHash(cqlCrud, customerProperties,
                dataUtility, patientDataMerger, result.partialPatientKeyHash, orgId) : null;
    }

    /**
     * Methods to return all the components that made up a partial patient entity... Duplicates
     * means that if 2 (or more time-based) versions of a partial patient exist for the
     * exact same document, then it is "duplicated" in the listing. The "duplicates" parameter to
     * this function will turn off and on the same.
     */
    List<PatientWithTS> getAllPartialPatientsByPartialPatientKey(CqlCrud cqlCrud, CustomerProperties customerProperties,
            PatientDataUtility dataUtility, String partialPatientKey, String orgId, boolean duplicates) throws Exception
    {
        String partialPatientKeyHash = HashCalculator.getFileHash(PatientKeyUtility.getPartialPatientKey(partialPatientKey).getBytes("UTF-8"));
        return getAllPartialPatientsByPartialPatientKeyHash(cqlCrud, customerProperties, dataUtility,
                partialPatientKeyHash, orgId, duplicates);
    }

    List<PatientWithTS> getAllPartialPatientsByPartialPatientKeyHash(CqlCrud cqlCrud,
            CustomerProperties customerProperties, PatientDataUtility dataUtility,
            String partialPatientKeyHash, String orgId, boolean duplicates) throws Exception
    {
        String columnFamily = customerProperties.getColumnFamily(orgId);
        String partPatKey = PatientKeyUtility.preparePartialPatientKey(PatientKeyUtility.getPartialPatientKey(partialPatientKeyHash));
        Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, partPatKey, "doc_", columnFamily);

        List<PatientWithTS> patients = new ArrayList<PatientWithTS>();
        List<String> docColumnNames = new ArrayList<String>(results.keySet());
        Collections.sort(docColumnNames, new DocumentColumnComparator());

        String duplicateDocIdHash = null;
        for (String docColumnName : docColumnNames)
        {
            String docIdHash = PatientKeyUtility.getIdFromPartialColumnName(docColumnName);
            // With duplicates true every version is kept, newest first within each document. With
            // false only the newest version per document is kept.
            if (!duplicates && (duplicateDocIdHash != null) && (duplicateDocIdHash.equalsIgnoreCase(docIdHash)))
                continue;
            else
            {
                // Updated even when duplicates is true. It then has no effect because the skip
                // test is short-circuited.
                duplicateDocIdHash = docIdHash;
                PatientWithTS patientWithTS = new PatientWithTS(dataUtility.getPatientObj(
                        DataSourceUtility.getBytes(results.get(docColumnName)), true),
                        PatientKeyUtility.getTimeFromPartialColumnName(docColumnName));
                patients.add(patientWithTS);
            }
        }
        return patients;
    }

    List<PatientByteBufferWithTS> getAllPartialPatientsAsByteBufferByPartialPatientKey(CqlCrud cqlCrud,
            CustomerProperties customerProperties, PatientDataUtility dataUtility,
            String partialPatientKey, String orgId, boolean duplicates) throws Exception
    {
        String partialPatientKeyHash = HashCalculator.getFileHash(PatientKeyUtility.getPartialPatientKey(partialPatientKey).getBytes("UTF-8"));
        return getAllPartialPatientsAsByteBufferByPartialPatientKeyHash(cqlCrud, customerProperties, dataUtility,
                partialPatientKeyHash, orgId, duplicates);
    }

    List<PatientByteBufferWithTS> getAllPartialPatientsAsByteBufferByPartialPatientKeyHash(CqlCrud cqlCrud,
            CustomerProperties customerProperties, PatientDataUtility dataUtility,
            String partialPatientKeyHash, String orgId, boolean duplicates) throws Exception
    {
        String columnFamily = customerProperties.getColumnFamily(orgId);
        String partPatKey = PatientKeyUtility.preparePartialPatientKey(PatientKeyUtility.getPartialPatientKey(partialPatientKeyHash));
        Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, partPatKey, "doc_", columnFamily);

        List<PatientByteBufferWithTS> patients = new ArrayList<PatientByteBufferWithTS>();
        List<String> docColumnNames = new ArrayList<String>(results.keySet());
        Collections.sort(docColumnNames, new DocumentColumnComparator());

        String duplicateDocIdHash = null;
        for (String docColumnName : docColumnNames)
        {
            String docIdHash = PatientKeyUtility.getIdFromPartialColumnName(docColumnName);
            if (!duplicates && (duplicateDocIdHash != null) && (duplicateDocIdHash.equalsIgnoreCase(docIdHash)))
                continue;
            else
            {
                duplicateDocIdHash = docIdHash;
                PatientByteBufferWithTS patientWithTS = new PatientByteBufferWithTS(
                        results.get(docColumnName), PatientKeyUtility.getTimeFromPartialColumnName(docColumnName));
                patients.add(patientWithTS);
            }
        }
        return patients;
    }

    /**
     * A duplicated partial patient object is when 2 or more objects (with different versions) for
     * the same document has been returned.  This returns only that duplicated portion... This is
     * really just a duplicated version of getAllPartialPatientsByPartialPatientKeyHash without the
     * "duplicates" setting available.
     */
    List<PatientWithTS> getDuplicatedPartialPatientsByPartialPatientKey(CqlCrud cqlCrud,
            CustomerProperties customerProperties, PatientDataUtility dataUtility,
            String partialPatientKey, String orgId) throws Exception
    {
        String partialPatientKeyHash = HashCalculator.getFileHash(PatientKeyUtility.getPartialPatientKey(partialPatientKey).getBytes("UTF-8"));
        return getDuplicatedPartialPatientsByPartialPatientKeyHash(cqlCrud, customerProperties,
                dataUtility, partialPatientKeyHash, orgId);
    }

    List<PatientWithTS> getDuplicatedPartialPatientsByPartialPatientKeyHash(CqlCrud cqlCrud,
            CustomerProperties customerProperties, PatientDataUtility dataUtility,
            String partialPatientKeyHash, String orgId) throws Exception
    {
        String columnFamily = customerProperties.getColumnFamily(orgId);
        String partPatKey = PatientKeyUtility.preparePartialPatientKey(PatientKeyUtility.getPartialPatientKey(partialPatientKeyHash));

        Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, partPatKey, "doc_", columnFamily);
        List<PatientWithTS> duplicatedPatients = new ArrayList<PatientWithTS>();
        // An empty list, not null, when the row has no "doc_" columns.
        if (results.isEmpty())
            return duplicatedPatients;

        List<String> docColumnNames = new ArrayList<String>(results.keySet());
        Collections.sort(docColumnNames, new DocumentColumnComparator());
        
        String duplicateDocIdHash = null;
        for (String docColumnName : docColumnNames)
        {
            String docIdHash = PatientKeyUtility.getIdFromPartialColumnName(docColumnName);
            // Every version except the newest of each document is emitted. For example, A@9, A@5,
            // A@2, B@3 gives A@5 and A@2.
            if ((duplicateDocIdHash != null) && duplicateDocIdHash.equalsIgnoreCase(docIdHash))
            {
                PatientWithTS patientWithTS = new PatientWithTS(dataUtility.getPatientObj(
                        DataSourceUtility.getBytes(results.get(docColumnName)), true),
                        PatientKeyUtility.getTimeFromPartialColumnName(docColumnName));
                duplicatedPatients.add(patientWithTS);
            }
            else
                duplicateDocIdHash = docIdHash;
        }
        return duplicatedPatients;
    }

    /**
     * Returns ONLY the docUUIDs for the given partialPatientKey... While this isn't the patient
     * object, it returns the list of docUUIDs from the partial document key column values of the
     * given patient.  This doc UUID set can then be used to further traverse the patient
     * object (if you have the patient object)
     */
    List<UUID> getDocUUIDsByPartialPatientKey(CqlCrud cqlCrud,
            CustomerProperties customerProperties, String partialPatientKey, String orgId)
                    throws Exception
    {
        String partialPatientKeyHash = HashCalculator.getFileHash(PatientKeyUtility.getPartialPatientKey(partialPatientKey).getBytes("UTF-8"));
        return getDocUUIDsByPartialPatientKeyByHash(cqlCrud, customerProperties, partialPatientKeyHash, orgId);
    }

    /**
     * Returns ONLY the docUUIDs for the given hashed partialPatientKey... While this isn't the
     * patient object, it returns the list of docUUIDs from the partial document key column
     * values of the given patient.
     */
    List<UUID> getDocUUIDsByPartialPatientKeyByHash(CqlCrud cqlCrud,
            CustomerProperties customerProperties, String partialPatientKeyHash, String orgId)
                    throws Exception
    {
        String columnFamily = customerProperties.getColumnFamily(orgId);
        // Reads the partial doc row, not the partial patient row. Its column names follow a
        // different layout, hence the DocId parsers and comparator below.
        String partDocKey = PatientKeyUtility.preparePartialDocKey(PatientKeyUtility.getPartialPatientKey(partialPatientKeyHash));

        Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, partDocKey, "doc_", columnFamily);
        List<UUID> uuids = new ArrayList<UUID>();
        if (results.isEmpty())
            return uuids;

        List<String> docColumnNames = new ArrayList<String>(results.keySet());
        // This comparator must be used with getIdFromPartialDocIdColumnName in the loop so that
        // grouping and skipping agree.
        Collections.sort(docColumnNames, new DocumentIdColumnComparator());
        
        String duplicateDocIdHash = null;
        for (String docColumnName : docColumnNames)
        {
            String docIdHash = PatientKeyUtility.getIdFromPartialDocIdColumnName(docColumnName);
            if ((duplicateDocIdHash != null) && duplicateDocIdHash.equalsIgnoreCase(docIdHash))
                continue;

            duplicateDocIdHash = docIdHash;
            // Only the newest version's value is used. It must be a UUID string, or
            // UUID.fromString throws.
            uuids.add(UUID.fromString(DataSourceUtility.getString(results.get(docColumnName))));
        }
        return uuids;
    }

    /********************************************************************
     *
     * Support functions for each API call.
     *
     *******************************************************************/

    /**
     * Returns the patientUUID associated with the given index row key, looked up through the
     * latest partial patient key hash stored in that row.
     */
    private UUID getPatientUUIDByRK(CqlCrud cqlCrud, CustomerProperties customerProperties,
            String rKey, String orgId) throws Exception
    {
        PartialPatientInfo result = getPartialPatientInfoByRK(cqlCrud, customerProperties, rKey, orgId);
        // false because the value stored in the index row is already the partial patient key hash.
        return (result != null) ? getPatientUUIDByPartialPatientKey(cqlCrud, customerProperties,
                result.partialPatientKeyHash, false, orgId) : null;
    }

    /**
     * Returns the partial patient info (partial patient key hash, documentId hash and time) of the
     * latest column in the given index row, or null if there is none.
     */
    private PartialPatientInfo getPartialPatientInfoByRK(CqlCrud cqlCrud,
            CustomerProperties customerProperties, String rKey, String orgId) throws Exception
    {
        String columnFamily = customerProperties.getColumnFamily(orgId);
        Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, rKey, "doc_", columnFamily, 5);
        
        String documentIdHash = null;
        ByteBuffer partialPatientKeyHash = null;
        // Only columns with a time above 0 can be chosen. Ties keep the first column met in map
        // iteration order.
        long latest = 0L;
        
        // Loop through the items and find the one with the latest timestamp.
        for (Map.Entry<String, ByteBuffer> element : results.entrySet())
        {
            String key = element.getKey();
            long t = PatientKeyUtility.getTimeFromPartialColumnName(key);
            if (t > latest)
            {
                latest = t;
                documentIdHash = PatientKeyUtility.getIdFromPartialColumnName(key);
                partialPatientKeyHash = element.getValue();
            }
        }

        // Null when no column qualified. The documentIdHash, key hash and time all come from the
        // same column.
        return ((partialPatientKeyHash != null) && (documentIdHash != null)) ? (new PartialPatientInfo(
                DataSourceUtility.getString(partialPatientKeyHash), documentIdHash, latest)) : null;
    }

    private List<PartialPatientInfo> getPartialPatientInfosByRK(CqlCrud cqlCrud,
            CustomerProperties customerProperties, String rKey, String orgId) throws Exception
    {
        String columnFamily = customerProperties.getColumnFamily(orgId);
        // Unlike getPartialPatientInfoByRK, all versions are kept and nothing is picked or sorted.
        Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, rKey, "doc_", columnFamily, 5);
        List<PartialPatientInfo> all = new ArrayList<PartialPatientInfo>();
        
        for (Map.Entry<String, ByteBuffer> element : results.entrySet())
        {
            String documentIdHash = PatientKeyUtility.getIdFromPartialColumnName(element.getKey());
            long time = PatientKeyUtility.getTimeFromPartialColumnName(element.getKey());
            String partialPatientKeyHash = DataSourceUtility.getString(element.getValue());
            all.add(new PartialPatientInfo(partialPatientKeyHash, documentIdHash, time));
        }
        
        return all;
    }

    /********************************************************************
     *
     * Sorting algorithms.
     *
     *******************************************************************/

    /**
     * Internal class to get the sort order requirement.  This will put the time higher order
     * (i.e. more recent) first --- meaning that for the same changing column, the version with
     * the most recent time would be first in the list and thus be the latest in time.
     */
    private class DocumentColumnComparator implements Comparator<String>
    {
        @Override
        public int compare(String o1, String o2)
        {
            String docIdHash1 = PatientKeyUtility.getIdFromPartialColumnName(o1);
            String docIdHash2 = PatientKeyUtility.getIdFromPartialColumnName(o2);

            // Must stay case-insensitive like the loops' equalsIgnoreCase checks, or versions of
            // one document might not sit next to each other.
            if (docIdHash1.equalsIgnoreCase(docIdHash2))
            {
                Long time1 = PatientKeyUtility.getTimeFromPartialColumnName(o1);
                Long time2 = PatientKeyUtility.getTimeFromPartialColumnName(o2);
                // The Long values are unboxed for the comparison. The larger time sorts first, and
                // equal times return 0, leaving their order to the sort.
                if (time1 < time2)
                    return 1;
                else if (time1 > time2)
                    return -1;
                else
                    return 0;
            }
            else
                return o1.compareTo(o2);
        }
    }

    /**
     * Internal class to get the sort order requirement.  This will put the time higher order
     * (i.e. more recent) first --- meaning that for the same changing column, the version with
     * the most recent time would be first in the list and thus be the latest in time.
     */
    private class DocumentIdColumnComparator implements Comparator<String>
    {
        @Override
        public int compare(String o1, String o2)
        {
            String docIdHash1 = PatientKeyUtility.getIdFromPartialDocIdColumnName(o1);
            String docIdHash2 = PatientKeyUtility.getIdFromPartialDocIdColumnName(o2);

            // Case-insensitive, matching the equalsIgnoreCase check in
            // getDocUUIDsByPartialPatientKeyByHash.
            if (docIdHash1.equalsIgnoreCase(docIdHash2))
            {
                Long time1 = PatientKeyUtility.getTimeFromPartialDocIdColumnName(o1);
                Long time2 = PatientKeyUtility.getTimeFromPartialDocIdColumnName(o2);
                if (time1 < time2)
                    return 1;
                else if (time1 > time2)
                    return -1;
                else
                    return 0;
            }
            else
                return o1.compareTo(o2);
        }
    }
}
