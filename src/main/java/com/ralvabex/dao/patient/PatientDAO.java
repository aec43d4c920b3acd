/*
 * Stores and reads partial patient records in Cassandra column families chosen per organization.
 * Writes go through the CqlCache via DataSourceUtility and LinkDataUtility. Reads use CqlCrud
 * directly or hand this DAO's crud, customer properties, data utility and merger to
 * PatientSearchUtility. createPartialPatient stores one partial plus reverse-lookup rows and an
 * activity entry. linkPartialPatient then ties partial keys to a patient UUID in both directions
 * and records org ids in the link table. Overloads without an orgId first resolve it from the link
 * table. All setters must run before any other method, because their fields are used without null
 * checks.
 */
package com.ralvabex.dao.patient;

import com.ralvabex.dao.Constants;
import com.ralvabex.dao.customerproperties.CustomerProperties;
import com.ralvabex.dao.patient.datamerge.PatientDataMerger;
import com.ralvabex.dao.utility.ActivityDataUtility;
import com.ralvabex.dao.utility.LinkDataUtility;
import com.ralvabex.datasource.cassandra.ColumnAndValue;
import com.ralvabex.datasource.cassandra.CqlCache;
import com.ralvabex.datasource.cassandra.CqlCrud;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.utility.DataSourceUtility;
import com.ralvabex.utility.HashCalculator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

public class PatientDAO {
	
	private static final Logger logger = Logger.getLogger(PatientDAO.class);
	
	/**
	 * Helpers built once per DAO; the search utility receives dataUtility and patientDataMerger as
	 * arguments, so decoding and merging use these same instances.
	 */
	private PatientDataUtility dataUtility = new PatientDataUtility();
	private PatientSearchUtility searchUtility = new PatientSearchUtility();
	private PatientDataMerger patientDataMerger = new PatientDataMerger();
	
	/**
	 * Injected collaborators and column-family names; reads go through cqlCrud, while writes to
	 * customer and link rows go through cqlCache.
	 */
	private CqlCrud cqlCrud;
	private CqlCache cqlCache;
	/**
	 * Activity column family whose rows are keyed "part_" plus a time chunk; the iterators at the
	 * end of the class scan it.
	 */
	private String activityCF;
	/**
	 * Link column family holding the org id for each patient UUID and document UUID; every
	 * overload without an orgId reads it.
	 */
	private String linkCF;
	private CustomerProperties customerProperties;

	public void setCqlCrud(CqlCrud cqlCrud)
    {
        this.cqlCrud = cqlCrud;
    }

    public void setCqlCache(CqlCache cqlCache)
    {
        this.cqlCache = cqlCache;
    }

    public void setActivityCF(String activityCF)
	{
		this.activityCF = activityCF;
	}
	
	public void setLinkCF(String linkCF)
	{
		this.linkCF = linkCF;
	}
	
	public void setCustomerProperties(CustomerProperties customerProperties)
	{
		this.customerProperties = customerProperties;
	}
	
	// returns the partial patient row key built from partialPatientKeyHash
	public String createPartialPatient(
        String partialPatientKey,
        String documentId,
        String documentHash,
        UUID documentUUID,
        Patient apo,
        String orgId)
        throws Exception
    {
		// One timestamp feeds both column names, so the document column and the document-id column
		// written by this call carry the same time.
		long currentTime = System.currentTimeMillis();
		String columnFamily = customerProperties.getColumnFamily(orgId);
		String documentIdHash = HashCalculator.getFileHash(documentId.getBytes("UTF-8"));
		// The key passes through getPartialPatientKey before hashing; getSinglePartialPatient
		// repeats exactly this step so that its lookup reaches the same row.
		String partialPatientKeyHash = HashCalculator.getFileHash(PatientKeyUtility.getPartialPatientKey(partialPatientKey).getBytes("UTF-8"));
		String partPatientKey = PatientKeyUtility.preparePartialPatientKey(partialPatientKeyHash);
		String docColumnName = PatientKeyUtility.preparePartialColumnName(documentIdHash, currentTime);
		byte[] patientBytes = dataUtility.makePatientBytes(apo, true);
		// The serialized patient goes into the partial patient row under a column built from the
		// document id hash and the time, so each document adds its own column.
		DataSourceUtility.saveRawData(cqlCache, partPatientKey, docColumnName, patientBytes, columnFamily);
		
		String partDocKey = PatientKeyUtility.preparePartialDocKey(partialPatientKeyHash);
		String docIdColumnName = PatientKeyUtility.preparePartialDocIdColumnName(documentIdHash, currentTime);
		// The partial doc row maps each document id hash and time to the document UUID as UTF-8
		// text.
		DataSourceUtility.saveRawData(cqlCache, partDocKey, docIdColumnName, documentUUID.toString().getBytes("UTF-8"), columnFamily);
		
		// The next three writes are reverse indexes keyed by document hash, document id hash and
		// document UUID. Each stores partPatientKey under the same docColumnName, so any of the
		// three identifiers leads back to this partial row.
		String hashRKey = PatientKeyUtility.prepareDocumentHashRKey(documentHash);
		DataSourceUtility.saveRawData(cqlCache, hashRKey, docColumnName, partPatientKey.getBytes("UTF-8"), columnFamily);
		
		String documentIdRKey = PatientKeyUtility.prepareDocumentIdRKey(documentIdHash);
		DataSourceUtility.saveRawData(cqlCache, documentIdRKey, docColumnName, partPatientKey.getBytes("UTF-8"), columnFamily);
		
		String docUUIDRKey = PatientKeyUtility.prepareDocumentUUIDRKey(documentUUID.toString());
		DataSourceUtility.saveRawData(cqlCache, docUUIDRKey, docColumnName, partPatientKey.getBytes("UTF-8"), columnFamily);
		
		// The activity column packs the column family, row key and document column.
		// PartialPatientIterator and PartialPatientInfoIterator later split it apart again to
		// locate the stored patient.
		String activityColumn = ActivityDataUtility.prepareActivityColumn(columnFamily, partPatientKey, docColumnName);
		// The stored value is the document hash, which PartialPatientInfoIterator returns as the
		// documentHash of each info.
		ActivityDataUtility.saveActivityData(cqlCache, "part_", currentTime, activityColumn, documentHash.getBytes("UTF-8"), activityCF);
		
		return partPatientKey;
    }
	
	/**
	 * Returns the patient UUID held in the work-area row for keyHash, which is not necessarily the
	 * one passed in or generated here. A null uuid is replaced with a random one. The result is
	 * null when a read-back finds nothing.
	 */
	public UUID createPatientUUID(UUID uuid, String keyHash, String orgId)
	throws Exception
    {
	    if (uuid == null)
	        uuid = UUID.randomUUID();
	    
	    String workAreaColumnFamily = customerProperties.getWorkColumnFamily(orgId);
        String rowKey = PatientKeyUtility.preparePatientUUIDSharedKey(keyHash);
        long timeOfInsert = System.currentTimeMillis();
        // Stored format is the UUID, "__", then the insert time in milliseconds;
        // isPatientUUIDExpired parses this time part.
        String value = uuid.toString() + "__" + timeOfInsert;
        
        // put the patient uuid and timestamp in the shared row for keyHash, then read back what was stored
        cqlCrud.insertIntoWorkAreaTable(workAreaColumnFamily, rowKey, ByteBuffer.wrap(value.getBytes("UTF-8")));
        // Returning what is read back, rather than the local value, means the caller gets whatever
        // UUID the row actually holds after the insert.
        ByteBuffer bufferSaved = cqlCrud.getColumnValueFromWorkAreaTable(workAreaColumnFamily, rowKey);
        // A missing value ends the call with null, with no retry.
        if (bufferSaved == null) 
            return null;
        
        String valueSaved = DataSourceUtility.getString(bufferSaved);
        
        // if the current value expired, need to replace with the new value
        if (!isPatientUUIDExpired(valueSaved))
        {
            logger.info(">>>>>>>>>> patientuuid not expired for keyHash: " + keyHash);
            // A value written under three minutes ago is kept, so repeated calls for the same
            // keyHash within that window receive the same UUID.
            return extractPatientUUID(valueSaved);
        } else {
            logger.info(">>>>>>>>>> patientuuid expired for keyHash: " + keyHash);
        }
        
        // The expired value read above is passed alongside the new value. The row is then reread,
        // and its current UUID is returned, whichever write is now stored.
        cqlCrud.updateWorkAreaTable(workAreaColumnFamily, rowKey, ByteBuffer.wrap(valueSaved.getBytes("UTF-8")), ByteBuffer.wrap(value.getBytes("UTF-8")));
        ByteBuffer bufferUpdated = cqlCrud.getColumnValueFromWorkAreaTable(workAreaColumnFamily, rowKey); 
        return (bufferUpdated != null) ? extractPatientUUID(DataSourceUtility.getString(bufferUpdated)) : null;
	}
	
	/**
	 * Malformed values count as expired so that createPatientUUID replaces them. A non-numeric
	 * time part makes Long.valueOf throw NumberFormatException instead.
	 */
	private boolean isPatientUUIDExpired(String value)
	{
	    if (!value.contains("__"))
	        return true;
	    
	    String[] split = value.split("__");
	    // A UUID string contains only hex digits and hyphens, so a well-formed value splits into
	    // exactly two parts.
	    if (split.length != 2)
	        return true;
	    
	    long timeOfInsert = Long.valueOf(split[1]);
	    // Example: inserted at 1000 and checked at 181001, the difference is 180001, which exceeds
	    // 180000, so the value is expired. At a difference of exactly 180000 it is still valid.
	    if (System.currentTimeMillis() - timeOfInsert > 180000L) // 3 minutes diff
	        return true;
	    
	    return false;
	}

	/**
	 * Parses the part before "__" as a UUID. UUID.fromString throws IllegalArgumentException if
	 * that part is not a valid UUID.
	 */
	private UUID extractPatientUUID(String value)
	{
	    String[] split = value.split("__");
	    return UUID.fromString(split[0]);
	}
	
	public void linkPartialPatient(UUID patientUUID, List<UUID> docUUIDs, String partialPatientKeyHash, String orgId)
	throws Exception
	{
	    // A single timestamp, stored as decimal text, is the value of both link columns written
	    // below.
	    long currentTime = System.currentTimeMillis();
        String currentTimeSt = currentTime + "";
        String columnFamily = customerProperties.getColumnFamily(orgId);
        // The argument is normalized with getPartialPatientKey, the same step getPatient applies
        // to the column names it reads back.
        partialPatientKeyHash = PatientKeyUtility.getPartialPatientKey(partialPatientKeyHash);
        
        String patientUUIDKey = PatientKeyUtility.preparePatientUUIDKey(patientUUID.toString());
        String patientColumnName = PatientKeyUtility.preparePartialPatientKey(partialPatientKeyHash);
        // Forward link: the patient UUID row gains one column per partial key. getPatient,
        // getDocUUIDs and getPartialPatientKeysByPatientUUID scan this row for the "part_" prefix.
        DataSourceUtility.saveRawData(cqlCache, patientUUIDKey, patientColumnName, currentTimeSt.getBytes("UTF-8"), columnFamily);
        
        String partialPatientRKey = PatientKeyUtility.preparePartialPatientRKey(partialPatientKeyHash);
        String partialPatientColumnName = PatientKeyUtility.preparePatientUUIDKey(patientUUID.toString());
        // Reverse link: the partial patient row records the patient UUID key, so a partial can
        // lead back to its patient.
        DataSourceUtility.saveRawData(cqlCache, partialPatientRKey, partialPatientColumnName, currentTimeSt.getBytes("UTF-8"), columnFamily); 
        
        addPatientToLinkTable(patientUUID, docUUIDs, orgId); //already includes saveOrgIdForPatient
	}
	
	/**
	 * Writes only the forward link and the patient's org id. It skips the reverse partial row and
	 * all document links that linkPartialPatient also writes.
	 */
	public void shallowLinkPartialPatient(UUID patientUUID, String partialPatientKeyHash, String orgId)
    throws Exception
    {
        long currentTime = System.currentTimeMillis();
        String currentTimeSt = currentTime + "";
        String columnFamily = customerProperties.getColumnFamily(orgId);
        partialPatientKeyHash = PatientKeyUtility.getPartialPatientKey(partialPatientKeyHash);
        
        String patientUUIDKey = PatientKeyUtility.preparePatientUUIDKey(patientUUID.toString());
        String patientColumnName = PatientKeyUtility.preparePartialPatientKey(partialPatientKeyHash);
        DataSourceUtility.saveRawData(cqlCache, patientUUIDKey, patientColumnName, currentTimeSt.getBytes("UTF-8"), columnFamily);
        
        saveOrgIdForPatient(patientUUID, orgId);
    }
	
	public void addPatientToLinkTable(UUID patientUUID, List<UUID> docUUIDs, String orgId)
    throws Exception
    {
	    //docUUIDs can be empty; the patientUUID is still saved in the link table
	    saveOrgIdForPatient(patientUUID, orgId);
        // Each document UUID gets its own link entry carrying both the org id and the patient
        // UUID.
        saveOrgIdAndPatientUUIDForDocuments(patientUUID, docUUIDs, orgId);
    }
	
	public void saveOrgIdForPatient(UUID patientUUID, String orgId)
	throws Exception
	{
	    LinkDataUtility.saveOrgIdForPatient(cqlCache, patientUUID, orgId, linkCF);
	}
	
	public void saveOrgIdAndPatientUUIDForDocuments(UUID patientUUID, List<UUID> docUUIDs, String orgId)
    throws Exception
	{
	    // An empty list writes nothing, and a null list throws NullPointerException.
	    for (UUID docUUID: docUUIDs)
	        saveOrgIdAndPatientUUIDForDocument(patientUUID, docUUID, orgId);
	}
	
	public void saveOrgIdAndPatientUUIDForDocument(UUID patientUUID, UUID docUUID, String orgId)
	throws Exception
	{
	    LinkDataUtility.saveOrgIdAndPatientUUIDForDocument(cqlCache, docUUID, patientUUID, orgId, linkCF);
	}
	
	public List<PatientUUIDWithTS> getPatientUUIDsByPartialPatientKey(String partialPatientKey, Constants.KeyType keyType, String orgId)
		throws Exception
	{
		// A raw key passes true to the search utility, and an already-hashed key passes false. Any
		// other key type returns null.
		switch (keyType) {
			case partialPatientKey:
				return searchUtility.getPatientUUIDsByPartialPatientKey(cqlCrud, customerProperties, partialPatientKey, true, orgId);
			case partialPatientKeyHash:
				return searchUtility.getPatientUUIDsByPartialPatientKey(cqlCrud, customerProperties, partialPatientKey, false, orgId);
			default:
				return null;
		}
	}

	public UUID getPatientUUID(String key, Constants.KeyType keyType, String orgId)
	throws Exception
	{
		// Dispatches on the key type; any type not listed, such as an unsupported enum value,
		// yields null rather than an exception.
		switch (keyType) {
			case partialPatientKey:
				return searchUtility.getPatientUUIDByPartialPatientKey(cqlCrud, customerProperties, key, true, orgId);
			case partialPatientKeyHash:
				return searchUtility.getPatientUUIDByPartialPatientKey(cqlCrud, customerProperties, key, false, orgId);
			case documentHash:
				return searchUtility.getPatientUUIDByDocumentHash(cqlCrud, customerProperties, key, orgId);
			case documentId:
				return searchUtility.getPatientUUIDByDocumentId(cqlCrud, customerProperties, key, orgId);
			case documentUUID:
				return searchUtility.getPatientUUIDByDocumentUUID(cqlCrud, customerProperties, key, orgId);
			default:
				return null;
		}
	}

	// looks up orgId from the link table
	public UUID getPatientUUIDByDocumentUUID(UUID documentUUID) 
	throws Exception
	{
	    // Returns null when the link table has no org for the document, without touching any
	    // customer column family.
	    String orgId = getOrgIdByDocumentUUID(documentUUID);
	    if (orgId == null)
	        return null;
	    return searchUtility.getPatientUUIDByDocumentUUID(cqlCrud, customerProperties, documentUUID.toString(), orgId);
	}
	
	public String getDocumentIdHash(String key, Constants.KeyType keyType, String orgId)
	throws Exception
	{
		// Only document hash and document UUID can locate a document id hash; other key types
		// return null.
		switch (keyType) {
			case documentHash:
				return searchUtility.getDocumentIdHashByDocumentHash(cqlCrud, customerProperties, key, orgId);
			case documentUUID:
				return searchUtility.getDocumentIdHashByDocumentUUID(cqlCrud, customerProperties, key, orgId);
			default:
				return null;
		}
	}
	
	// looks up orgId from the link table
    public String getDocumentIdHashByDocumentUUID(UUID documentUUID) 
    throws Exception
    {
        String orgId = getOrgIdByDocumentUUID(documentUUID);
        if (orgId == null)
            return null;
        return searchUtility.getDocumentIdHashByDocumentUUID(cqlCrud, customerProperties, documentUUID.toString(), orgId);
    }
	
	public String getPartialPatientKey(String key, Constants.KeyType keyType, String orgId)
	throws Exception
	{
		// Partial keys can be found only from the document-side reverse indexes written by
		// createPartialPatient; other key types return null.
		switch (keyType) {
			case documentHash:
				return searchUtility.getPartialPatientKeyByDocumentHash(cqlCrud, customerProperties, key, orgId);
			case documentId:
				return searchUtility.getPartialPatientKeyByDocumentId(cqlCrud, customerProperties, key, orgId);
			case documentUUID:
				return searchUtility.getPartialPatientKeyByDocumentUUID(cqlCrud, customerProperties, key, orgId);
			default:
				return null;
		}
	}
	
	// looks up orgId from the link table
    public String getPartialPatientKeyByDocumentUUID(UUID documentUUID) 
    throws Exception
    {
        String orgId = getOrgIdByDocumentUUID(documentUUID);
        if (orgId == null)
            return null;
        return searchUtility.getPartialPatientKeyByDocumentUUID(cqlCrud, customerProperties, documentUUID.toString(), orgId);
    }
	
	public List<String> getPartialPatientKeysByPatientUUID(UUID patientUUID, String orgId)
	throws Exception
	{
		String patientUUIDKey = PatientKeyUtility.preparePatientUUIDKey(patientUUID.toString());
		String columnFamily = customerProperties.getColumnFamily(orgId);
		// The result holds the raw column names of the patient UUID row, not normalized hashes.
		// getAllPartialPatients passes them straight to the hash-based search.
		Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, patientUUIDKey, "part_", columnFamily, 5);
		List<String> partPatKeyHashes = new ArrayList<String>();
		// With no linked partials, the result is an empty list, unlike getPatient and getDocUUIDs,
		// which return null in that case.
		if (results.isEmpty())
			return partPatKeyHashes;

		for (Map.Entry<String, ByteBuffer> entry : results.entrySet())
			partPatKeyHashes.add(entry.getKey());
		return partPatKeyHashes;
	}
	
	// looks up orgId from the link table
    public List<String> getPartialPatientKeysByPatientUUID(UUID patientUUID) 
    throws Exception
    {
        String orgId = getOrgIdByPatientUUID(patientUUID);
        // Returns null when no org is found, whereas getAllPartialPatients(UUID, boolean) returns
        // an empty list in the same case.
        return (orgId != null) ? getPartialPatientKeysByPatientUUID(patientUUID, orgId) : null;
    }
		
	public List<PartialPatientInfo> getPartialPatientInfos(String key, Constants.KeyType keyType, String orgId)
	throws Exception
	{
		// Dispatches only on document-based key types; partial-key types return null.
		switch (keyType) {
			case documentHash:
				return searchUtility.getPartialPatientInfosByDocumentHash(cqlCrud, customerProperties, key, orgId);
			case documentId:
				return searchUtility.getPartialPatientInfosByDocumentId(cqlCrud, customerProperties, key, orgId);
			case documentUUID:
				return searchUtility.getPartialPatientInfosByDocumentUUID(cqlCrud, customerProperties, key, orgId);
			default:
				return null;
		}
	}

	/**
	 * returns a single partial
	 */
	public Patient getSinglePartialPatient(String partialPatientKey, String documentId, String orgId)
	throws Exception
	{
		// Hashes the key and the document id exactly as createPartialPatient does, so the lookup
		// addresses the same row and column.
		String partialPatientKeyHash = HashCalculator.getFileHash(PatientKeyUtility.getPartialPatientKey(partialPatientKey).getBytes("UTF-8"));
		String documentIdHash = HashCalculator.getFileHash(documentId.getBytes("UTF-8"));
		return searchUtility.getSinglePartialPatientByHash(cqlCrud, customerProperties, dataUtility, partialPatientKeyHash, documentIdHash, orgId);
	}
	
	/**
	 * returns a single partial
	 */
	public Patient getSinglePartialPatient(String key, Constants.KeyType keyType, String orgId)
	throws Exception
	{
		// Dispatch for a single, unmerged partial by document identifier; other key types return
		// null.
		switch (keyType) {
			case documentHash:
				return searchUtility.getSinglePartialPatientByDocumentHash(cqlCrud, customerProperties, dataUtility, key, orgId);
			case documentId:
				return searchUtility.getSinglePartialPatientByDocumentId(cqlCrud, customerProperties, dataUtility, key, orgId);
			case documentUUID:
				return searchUtility.getSinglePartialPatientByDocumentUUID(cqlCrud, customerProperties, dataUtility, key, orgId);
			default:
				return null;
		}
	}
	
	// looks up orgId from the link table
    public Patient getSinglePartialPatientByDocumentUUID(UUID documentUUID) 
    throws Exception
    {
        String orgId = getOrgIdByDocumentUUID(documentUUID);
        if (orgId == null)
            return null;
        return searchUtility.getSinglePartialPatientByDocumentUUID(cqlCrud, customerProperties, dataUtility, documentUUID.toString(), orgId);
    }
	
	/**
	 * returns merged partial
	 */
	public Patient getPartialPatient(String key, Constants.KeyType keyType, String orgId)
	throws Exception
	{
		// Each key type is routed to a search method that merges every document column of the
		// resolved partial through patientDataMerger.
		switch (keyType) {
			case partialPatientKey:
				return searchUtility.getPartialPatientByPartialPatientKey(cqlCrud, customerProperties, dataUtility, patientDataMerger, key, orgId);
			case partialPatientKeyHash:
				return searchUtility.getPartialPatientByPartialPatientKeyHash(cqlCrud, customerProperties, dataUtility, patientDataMerger, key, orgId);
			case documentHash:
				return searchUtility.getPartialPatientByDocumentHash(cqlCrud, customerProperties, dataUtility, patientDataMerger, key, orgId);
			case documentId:
				return searchUtility.getPartialPatientByDocumentId(cqlCrud, customerProperties, dataUtility, patientDataMerger, key, orgId);
			case documentUUID:
				return searchUtility.getPartialPatientByDocumentUUID(cqlCrud, customerProperties, dataUtility, patientDataMerger, key, orgId);
			default:
				return null;
		}
	}
	
	// looks up orgId from the link table
    public Patient getPartialPatientByDocumentUUID(UUID documentUUID) 
    throws Exception
    {
        String orgId = getOrgIdByDocumentUUID(documentUUID);
        if (orgId == null)
            return null;
        return searchUtility.getPartialPatientByDocumentUUID(cqlCrud, customerProperties, dataUtility, patientDataMerger, documentUUID.toString(), orgId);
    }
	
	/**
	 * Only partial-key types are supported; the duplicates flag is passed through unchanged to the
	 * search utility.
	 */
	public List<PatientWithTS> getAllPartialPatients(String key, Constants.KeyType keyType, String orgId, boolean duplicates)
	throws Exception
	{
		switch (keyType) {
			case partialPatientKey:
				return searchUtility.getAllPartialPatientsByPartialPatientKey(cqlCrud, customerProperties, dataUtility, key, orgId, duplicates);
			case partialPatientKeyHash:
				return searchUtility.getAllPartialPatientsByPartialPatientKeyHash(cqlCrud, customerProperties, dataUtility, key, orgId, duplicates);
			default:
				return null;
		}
	}
	
	public List<PatientByteBufferWithTS> getAllPartialPatientsAsByteBuffer(String key, Constants.KeyType keyType, String orgId, boolean duplicates)
	throws Exception
	{
		switch (keyType) {
			case partialPatientKey:
				return searchUtility.getAllPartialPatientsAsByteBufferByPartialPatientKey(cqlCrud, customerProperties, dataUtility, key, orgId, duplicates);
			case partialPatientKeyHash:
				return searchUtility.getAllPartialPatientsAsByteBufferByPartialPatientKeyHash(cqlCrud, customerProperties, dataUtility, key, orgId, duplicates);
			default:
				return null;
		}
	}
	
	/**
	 * Same dispatch as getAllPartialPatients, but for partials returned as duplicates by the
	 * search utility.
	 */
	public List<PatientWithTS> getDuplicatedPartialPatients(String key, Constants.KeyType keyType, String orgId)
    throws Exception
    {
        switch (keyType) {
            case partialPatientKey:
                return searchUtility.getDuplicatedPartialPatientsByPartialPatientKey(cqlCrud, customerProperties, dataUtility, key, orgId);
            case partialPatientKeyHash:
                return searchUtility.getDuplicatedPartialPatientsByPartialPatientKeyHash(cqlCrud, customerProperties, dataUtility, key, orgId);
            default:
                return null;
        }
    }
	
	/**
	 * returns merged partial
	 */
	public Patient getPatient(UUID patientUUID, String orgId)
	throws Exception
	{
		// Merges every document column of every partial linked to the patient into one Patient.
		// The result is null if there are no links or no document columns.
		String patientUUIDKey = PatientKeyUtility.preparePatientUUIDKey(patientUUID.toString());
		String columnFamily = customerProperties.getColumnFamily(orgId);
		Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, patientUUIDKey, "part_", columnFamily, 5);
		if (results.isEmpty())
			return null;

		// Keyed by column name, so a name that appears under two partial rows keeps only the value
		// put last.
		Map<String, ByteBuffer> totalPartialPatients = new HashMap<String, ByteBuffer>();
		for (Map.Entry<String, ByteBuffer> entry : results.entrySet()) {
			String partPatKeyHash = PatientKeyUtility.getPartialPatientKey(entry.getKey());
			// Each link column is normalized, then turned back into the partial row key that
			// createPartialPatient wrote, and its "doc_" columns are read.
			Map<String, ByteBuffer> partials = DataSourceUtility.readColumns(cqlCrud, PatientKeyUtility.preparePartialPatientKey(partPatKeyHash), "doc_", columnFamily);
			if (partials.isEmpty())
				continue;
			totalPartialPatients.putAll(partials);
		}

		if (totalPartialPatients.isEmpty())
			return null;

		Patient patient = searchUtility.makePartialPatient(totalPartialPatients, dataUtility, patientDataMerger);

		// The merged result is stamped with the requested UUID before it is returned.
		if (patient != null)
			patient.setPatientId(patientUUID);

		return patient;
	}
	
    /**
     * returns merged partial, looking up orgId from the link table
     */
    public Patient getPatient(UUID patientUUID)
    throws Exception
    {
        String orgId = getOrgIdByPatientUUID(patientUUID);
        return (orgId != null) ? getPatient(patientUUID, orgId) : null;
    }
	
	public List<PatientWithTS> getAllPartialPatients(UUID patientUUID, boolean duplicates)
	throws Exception
	{
		// Returns an empty list, not null, when the link table has no org for the patient.
		List<PatientWithTS> all = new ArrayList<PatientWithTS>();
		String orgId = getOrgIdByPatientUUID(patientUUID);
		if (orgId == null)
		    return all;
		
		return getAllPartialPatients(patientUUID, orgId, duplicates);
	}
	
	public List<PatientByteBufferWithTS> getAllPartialPatientsAsByteBuffer(UUID patientUUID, boolean duplicates)
    throws Exception
    {
        List<PatientByteBufferWithTS> all = new ArrayList<PatientByteBufferWithTS>();
        String orgId = getOrgIdByPatientUUID(patientUUID);
        if (orgId == null)
            return all;
        
        return getAllPartialPatientsAsByteBuffer(patientUUID, orgId, duplicates);
    }

	public List<PatientWithTS> getAllPartialPatients(UUID patientUUID, String orgId, boolean duplicates) 
	throws Exception
	{
        // Concatenates the partials of every linked partial key in link-row order. Partials from
        // different keys are not merged or deduplicated.
        List<PatientWithTS> all = new ArrayList<PatientWithTS>();
        List<String> partialPatientKeyHashes = getPartialPatientKeysByPatientUUID(patientUUID, orgId);
        for (String partialPatientKeyHash: partialPatientKeyHashes)
        {
            List<PatientWithTS> some = searchUtility.getAllPartialPatientsByPartialPatientKeyHash(cqlCrud, customerProperties, dataUtility, partialPatientKeyHash, orgId, duplicates);
            all.addAll(some);
        }
        return all;
    }
	
	public List<PatientByteBufferWithTS> getAllPartialPatientsAsByteBuffer(UUID patientUUID, String orgId, boolean duplicates) 
    throws Exception
    {
        // Byte-buffer counterpart of the loop above: it walks the same keys and applies the same
        // concatenation.
        List<PatientByteBufferWithTS> all = new ArrayList<PatientByteBufferWithTS>();
        List<String> partialPatientKeyHashes = getPartialPatientKeysByPatientUUID(patientUUID, orgId);
        for (String partialPatientKeyHash: partialPatientKeyHashes)
        {
            List<PatientByteBufferWithTS> some = searchUtility.getAllPartialPatientsAsByteBufferByPartialPatientKeyHash(cqlCrud, customerProperties, 
                            dataUtility, partialPatientKeyHash, orgId, duplicates);
            all.addAll(some);
        }
        return all;
    }

	/*
	 * return document uuids that represent partial patient
	 * key can be partialPatientKey or partialPatientKeyHash
	 */
	public List<UUID> getDocUUIDs(String key, Constants.KeyType keyType, String orgId)
	throws Exception
	{
		// Only partial-key types are supported; other key types return null.
		switch (keyType) {
			case partialPatientKey:
				return searchUtility.getDocUUIDsByPartialPatientKey(cqlCrud, customerProperties, key, orgId);
			case partialPatientKeyHash:
				return searchUtility.getDocUUIDsByPartialPatientKeyByHash(cqlCrud, customerProperties, key, orgId); 
			default:
				return null;
		}
	}
	
	/*
	 * return document uuids of all partial patients linked to patientUUID
	 */
	public List<UUID> getDocUUIDs(UUID patientUUID, String orgId) 
	throws Exception
	{
		String columnFamily = customerProperties.getColumnFamily(orgId);
		String patientUUIDKey = PatientKeyUtility.preparePatientUUIDKey(patientUUID.toString());
		// Returns null when no partials are linked. Otherwise it returns the document UUIDs of
		// every linked partial, in link order.
		Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, patientUUIDKey, "part_", columnFamily, 5);
		if (results.isEmpty())
			return null;
		
		List<UUID> uuids = new ArrayList<UUID>();
		for (Map.Entry<String, ByteBuffer> entry : results.entrySet())
			uuids.addAll(searchUtility.getDocUUIDsByPartialPatientKeyByHash(
					cqlCrud, customerProperties, PatientKeyUtility.getPartialPatientKey(entry.getKey()), orgId));
		return uuids;
	}
	
    /*
     * return document uuids of all partial patients linked to patientUUID,
     * looking up orgId from the link table
     */
    public List<UUID> getDocUUIDs(UUID patientUUID) 
    throws Exception
    {
        String orgId = getOrgIdByPatientUUID(patientUUID);
        return (orgId != null) ? getDocUUIDs(patientUUID, orgId) : null;
    }
	
	public String getOrgIdByDocumentUUID(UUID documentUUID) 
	throws Exception
	{
	    return LinkDataUtility.getOrgIdByDocumentUUID(cqlCrud, documentUUID, linkCF);
	}
	
	public String getOrgIdByPatientUUID(UUID patientUUID)
	throws Exception
	{
	    return LinkDataUtility.getOrgIdByPatientUUID(cqlCrud, patientUUID, linkCF);
	}
	
	public Iterator<PatientWithTS> getSinglePartialPatients(String partialPatientKeyHash, String orgId)
	throws Exception
	{
		return new SinglePartialPatientIterator(partialPatientKeyHash, orgId, CqlCrud.DEFAULT_BUFFER_SIZE);
	}
	
	public Iterator<PatientWithTS> getSinglePartialPatients(String partialPatientKeyHash, String orgId, int bufferSize)
	throws Exception
	{
		return new SinglePartialPatientIterator(partialPatientKeyHash, orgId, bufferSize);
	}
	
	/**
	 * Streams the document columns of one partial row in pages of bufferSize. Each column becomes
	 * a patient paired with the time parsed from the column name.
	 */
	private class SinglePartialPatientIterator implements Iterator<PatientWithTS>
	{
		Iterator<ColumnAndValue> patientColumnAndValue;
		
		@Override
		public boolean hasNext()
		{
			return patientColumnAndValue.hasNext();
		}

		@Override
		public PatientWithTS next() 
		{
			// Past the end, next returns null instead of throwing NoSuchElementException.
			if (!hasNext())
				return null;
			
			try {
				ColumnAndValue columnAndValue = patientColumnAndValue.next();
				String column = columnAndValue.column;
				ByteBuffer buffer = columnAndValue.value;
				
				return new PatientWithTS(dataUtility.getPatientObj(
						DataSourceUtility.getBytes(buffer), true),
						PatientKeyUtility.getTimeFromPartialColumnName(column));
				
			} catch (Exception e) {
				// A column that fails to decode yields a null element; iteration can continue with
				// the next column.
				return null;
			}
		}

		@Override
		public void remove() 
		{
			 // The iterators are read-only views over a column scan, so removal is refused.
			 throw new UnsupportedOperationException("Column Family Iterators cannot remove columns");
		}
		
		private SinglePartialPatientIterator(String partialPatientKeyHash, String orgId, int bufferSize) throws Exception
		{
			String columnFamily = customerProperties.getColumnFamily(orgId);
			// Builds the row key exactly as createPartialPatient does, from the normalized key
			// hash.
			String partPatKey = PatientKeyUtility.preparePartialPatientKey(PatientKeyUtility.getPartialPatientKey(partialPatientKeyHash));
			patientColumnAndValue = cqlCrud.getAllColumns(columnFamily, partPatKey, bufferSize);
		}
	}
	
	// activity columnfamily
	// rowkey - timechunk
	// column - prepareActivityColumn()
	public Iterator<Patient> getSinglePartialPatients(long timeInMillis) throws Exception
	{
		return new PartialPatientIterator(timeInMillis);
	}
	
	/**
	 * Walks the activity row for one time chunk and rereads each referenced partial patient from
	 * the row and column packed into the activity column.
	 */
	private class PartialPatientIterator implements Iterator<Patient>
	{
		Iterator<ColumnAndValue> activityColumnAndValue;
		
		@Override
		public boolean hasNext()
		{
			return activityColumnAndValue.hasNext();
		}

		@Override
		public Patient next() 
		{
			if (!hasNext())
				return null;
			
			try {
				ColumnAndValue columnAndValue = activityColumnAndValue.next();
				String activityColumn = columnAndValue.column;
				
				String partPatientKey = ActivityDataUtility.getRowkeyFromActivityColumn(activityColumn);
				String columnFamily = ActivityDataUtility.getColumnFamilyFromActivityColumn(activityColumn);
				String docColumn = ActivityDataUtility.getColNameFromActivityColumn(activityColumn);
				
				ByteBuffer buffer = DataSourceUtility.readColumnValue(cqlCrud, partPatientKey, docColumn, columnFamily);
				// A document column that no longer exists gives a null element; a failed read
				// throws.
				return buffer != null ? dataUtility.getPatientObj(DataSourceUtility.getBytes(buffer), true) :  null;
				    
			} catch (Exception e) {
				// Iterator.next cannot throw checked exceptions, so a read or decode failure is
				// wrapped and stops iteration. PartialPatientInfoIterator returns null for such
				// failures instead.
				throw new RuntimeException(e);
			}
		}

		@Override
		public void remove() 
		{
			 throw new UnsupportedOperationException("Column Family Iterators cannot remove columns");
		}
		
		private PartialPatientIterator(long timeInMillis) throws Exception
		{
			// The "part_" prefix matches the one createPartialPatient passes to saveActivityData,
			// so every partial saved within this time chunk is covered.
			String key = "part_" + ActivityDataUtility.makeTimeChunk(timeInMillis);
			activityColumnAndValue = cqlCrud.getAllColumns(activityCF, key);
		}
	}
	
	// activity column family
	// rowkey - timechunk
	// column - prepareActivityColumn()
	public Iterator<PartialPatientInfo> getPartialPatientInfos(long timeInMillis) throws Exception
	{
		return new PartialPatientInfoIterator(timeInMillis);
	}
	
	/**
	 * Builds partial patient infos from activity columns alone, without reading any patient data.
	 * The document hash is taken from the activity value.
	 */
	private class PartialPatientInfoIterator implements Iterator<PartialPatientInfo>
	{
		Iterator<ColumnAndValue> activityColumnAndValue;
		
		@Override
		public boolean hasNext()
		{
			return activityColumnAndValue.hasNext();
		}

		@Override
		public PartialPatientInfo next() 
		{
			if (!hasNext())
				return null;
			
			try {
				ColumnAndValue columnAndValue = activityColumnAndValue.next();
				String activityColumn = columnAndValue.column;
				ByteBuffer activityBuffer = columnAndValue.value;
				
				// Despite its name, this variable holds the row key packed into the activity
				// column, which createPartialPatient set to the prepared partPatientKey.
				String partialPatientKeyHash = ActivityDataUtility.getRowkeyFromActivityColumn(activityColumn);
				String columnFamily = ActivityDataUtility.getColumnFamilyFromActivityColumn(activityColumn);
				String column = ActivityDataUtility.getColNameFromActivityColumn(activityColumn);
				String documentIdHash = PatientKeyUtility.getIdFromPartialColumnName(column);
				long time = PatientKeyUtility.getTimeFromPartialColumnName(column);
				String documentHash = DataSourceUtility.getString(activityBuffer);
				
				return new PartialPatientInfo(partialPatientKeyHash, documentIdHash, time, documentHash, columnFamily);
				    
			} catch (Exception e) {
				// Any parse failure yields a null element rather than stopping the iteration.
				return null;
			}
		}

		@Override
		public void remove() 
		{
			 throw new UnsupportedOperationException("Column Family Iterators cannot remove columns");
		}
		
		private PartialPatientInfoIterator(long timeInMillis) throws Exception
		{
			// Uses the same chunk key as PartialPatientIterator, so both iterators see the same
			// activity columns for a given time.
			String key = "part_" + ActivityDataUtility.makeTimeChunk(timeInMillis);
			activityColumnAndValue = cqlCrud.getAllColumns(activityCF, key);
		}
	}
	
}
