package com.ralvabex.dao.summary;

import com.ralvabex.dao.customerproperties.CustomerProperties;
import com.ralvabex.dao.merge.MergeHelper;
import com.ralvabex.dao.patient.PatientDataUtility;
import com.ralvabex.dao.patient.datamerge.PatientDataMerger;
import com.ralvabex.dao.utility.LinkDataUtility;
import com.ralvabex.datasource.cassandra.CqlCache;
import com.ralvabex.datasource.cassandra.CqlCrud;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Source;
import com.ralvabex.utility.DataSourceUtility;
import com.ralvabex.utility.HashCalculator;
import com.ralvabex.utility.TimeHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;

/*
 * The class implemented Template method design pattern.
 * 
 */
public abstract class SummaryDAO {

	/*
	 * Instance variables
	 */
    // for serialization/deserialization
	private PatientDataUtility dataUtility = new PatientDataUtility();
	private PatientDataMerger patientDataMerger = new PatientDataMerger();
	private CqlCrud cqlCrud;
	private CqlCache cqlCache;
	// for summaries
	private String linkCF;  // shared CF with OrgId
	// for data aggregation
	private int mergeMinNumThreshold;
	private int mergeMaxNumThreshold;
	private long mergeMinPeriodThresholdInMs;
	private long mergeMaxPeriodThresholdInMs;

	// during initialization
	private CustomerProperties customerProperties;


	/*
	 * Setters 
	 */
	public void setCqlCrud(CqlCrud cqlCrud) {
		this.cqlCrud = cqlCrud;
	}
	
	public void setCqlCache(CqlCache cqlCache) {
		this.cqlCache = cqlCache;
	}
	
	public void setLinkCF(String linkCF) {
		this.linkCF = linkCF;
	}
	
	public void setMergeMinNumThreshold(int mergeMinNumThreshold) {
		this.mergeMinNumThreshold = mergeMinNumThreshold;
	}
	
	public void setMergeMaxNumThreshold(int mergeMaxNumThreshold) {
		this.mergeMaxNumThreshold = mergeMaxNumThreshold;
	}
	
	public void setMergeMinPeriodThresholdInMs(long mergeMinPeriodThresholdInMs) {
		this.mergeMinPeriodThresholdInMs = mergeMinPeriodThresholdInMs;
	}
	
	public void setMergeMaxPeriodThresholdInMs(long mergeMaxPeriodThresholdInMs) {
		this.mergeMaxPeriodThresholdInMs = mergeMaxPeriodThresholdInMs;
	}
	
	public void setCustomerProperties(CustomerProperties customerProperties) {
		this.customerProperties = customerProperties;
	}
	
	/*
	 * Template methods
	 */
	protected abstract String getPrefix();
	protected List<String> buildKeys(Patient APO) {
		// default implementation - to be overwritten
		return null;
	}
	protected abstract List<KeyAndAPO> buildSummaries(Patient APO);
	/**
	 * With both present, the merger is called with the existing object first and newPatient is
	 * returned, so callers pass the older object first. Either side being null returns the other
	 * unchanged.
	 */
	protected Patient mergeTwoAPOs(Patient existingPatient, Patient newPatient) throws Exception {
		Patient patient;
		if (existingPatient == null && newPatient == null) {
			patient = null;
		} else if (existingPatient == null) {
			patient = newPatient;
		} else if (newPatient == null) {
			patient = existingPatient;
		} else {
			patientDataMerger.mergePatientData(existingPatient, newPatient);
			patient = newPatient;
		}
		return patient;
	}
	
	public List<String> getBasicKeys(UUID patientUUID, Patient APO, String orgId) throws Exception {
		// base on APO build keys
		List<String> keys = buildKeys(APO);
		
		// prepare BasicKey
		List<String> basicKeys = new ArrayList<String>();
		// The default buildKeys gives one unkeyed basic key, while a subclass returning an empty
		// list gives no keys at all.
		if (keys == null) {
			// key is null
			String basicKey = prepareBasicKey(patientUUID, null);
			basicKeys.add(basicKey);
		} else {
			for (String key : keys) {
				// Keys are hashed from UTF-8 bytes, the same way addSummaries does, so these basic
				// keys match the rows it wrote.
				String keyHash = HashCalculator.getFileHash(key.getBytes("UTF-8"));
				String basicKey = prepareBasicKey(patientUUID, keyHash);
				basicKeys.add(basicKey);
			}
		}
		return basicKeys;
	}
	
	public List<String> addSummaries(UUID patientUUID, String documentId, Patient APO, String orgId) throws Exception {
		String columnFamily = customerProperties.getSummaryColumnFamily(orgId);
		String workAreaColumnFamily = customerProperties.getWorkColumnFamily(orgId);
		// documentId must not be null; its hash is the suffix of every summary column written in
		// this call.
		String documentIdHash = HashCalculator.getFileHash(documentId.getBytes("UTF-8"));
		
		// get the current time
		long currentTime = System.currentTimeMillis();	
	
		// build summaries from APO
		List<KeyAndAPO> keyAndAPOList = buildSummaries(APO);

		// process summaries
		List<String> basicKeys = new ArrayList<String>();
		for (KeyAndAPO keyAndAPO : keyAndAPOList) {
			
			if (keyAndAPO.APO == null) {
				// there is nothing to be saved
				continue;
			}
			String keyHash = (keyAndAPO.key != null) ? HashCalculator.getFileHash(keyAndAPO.key.getBytes("UTF-8")) : null;
		
			// Every summary from one call shares the same time text in its column name.
			String currentDateAsString = TimeHelper.convertToString(currentTime);
		
			// get the summary time key or create it
			long summaryTimeKey = getSummaryTimeKeyAndCreateIfNoneExist(patientUUID, keyHash, workAreaColumnFamily);
			// Zero means the time key could not be read back even after creating it.
			if (summaryTimeKey == 0L) {
				// problem with creation of key - unexpected - nothing to be saved
				continue;
			}
			// prepare row key and column.
			String summaryKey = prepareSummaryKey(patientUUID, keyHash, summaryTimeKey);
			String summaryColName = prepareSummaryColumnName(currentDateAsString, documentIdHash);		
		
			// prepare data
			keyAndAPO.APO.setPatientId(patientUUID);
			byte[] patientBytes = dataUtility.makePatientBytes(keyAndAPO.APO, true);		
		
			// save summary
			DataSourceUtility.saveRawData(cqlCache, summaryKey, summaryColName, patientBytes, columnFamily);
		
			// save document id reverse key: column name is the summary column name and its value is the summary row key. 
			String documentIdRKey = prepareDocumentIdRKey(documentIdHash, keyHash);
			// Reverse index: the row is keyed by document hash (plus key hash), the column name
			// equals the summary column, and the value is the summary row key. getSingleSummary
			// follows it back.
			DataSourceUtility.saveRawData(cqlCache, documentIdRKey, summaryColName, summaryKey.getBytes("UTF-8"), columnFamily);
		
			if (keyHash != null) {
				// add the Id to the key list. The list of Ids is stored in one row per patient.
				String summaryListKey = prepareKeyListKey(patientUUID);
				// Only keyed summaries are listed. The column name is the key hash and the value
				// is a placeholder, so getListOfSummaries never sees unkeyed summaries.
				DataSourceUtility.saveRawData(cqlCache, summaryListKey, keyHash, ("x".getBytes("UTF-8")), columnFamily);
			}
		
			// add the key to the keys list.
			String basicKey = prepareBasicKey(patientUUID, keyHash);
			basicKeys.add(basicKey);
		}
		return basicKeys;
	}
	
	/*
	 * Public methods: APIs for the caller
	 */
	public Patient getSummary(UUID patientUUID, String key, boolean hashed, String orgId) throws Exception {
		String columnFamily = customerProperties.getSummaryColumnFamily(orgId);
		String workAreaColumnFamily = customerProperties.getWorkColumnFamily(orgId);
		
		// get the keyHash
		String keyHash = (key != null && !hashed) ? HashCalculator.getFileHash(key.getBytes("UTF-8")) : key;
		
		Patient combinedPatient1 = getSummaryOfPatientsStoredAsAggregate(patientUUID, keyHash, columnFamily);
		Patient combinedPatient2 = getSummaryOfPatientsStoredIndividually(patientUUID, keyHash, columnFamily, workAreaColumnFamily);
		
		// Aggregates are passed as the older side, so data from the current individual row is
		// treated as newer.
		Patient apo = mergeTwoAPOs(combinedPatient1, combinedPatient2);
		if (apo != null) {
			apo.setPatientId(patientUUID);
		}
		return apo;
	}
	
	public Patient getSummary(UUID patientUUID, String key, boolean hashed) throws Exception {
		// determine orgId
		String orgId = LinkDataUtility.getOrgIdByPatientUUID(cqlCrud, patientUUID, linkCF);
		// Returns null, not an empty summary, when no org is linked to the patient.
		if (orgId == null) {
			return null;
		}
		return getSummary(patientUUID, key, hashed, orgId);
	}
		
	
	public List<Patient> getListOfSummaries(UUID patientUUID, String orgId) throws Exception {
		String columnFamily = customerProperties.getSummaryColumnFamily(orgId);
		String keyListKey = prepareKeyListKey(patientUUID);
		List<Patient> apos = new ArrayList<Patient>();
		
		// read the values from database - keys are column names
		Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, keyListKey, null, columnFamily);
		// process keys one by one
		for (Map.Entry<String, ByteBuffer> entry : results.entrySet()) {
			// get patient with the key
			Patient apo = getSummary(patientUUID, entry.getKey(), true, orgId);
			// Entries can be null when a listed key has neither an aggregate nor an individual
			// row.
			apos.add(apo);
		}
		return apos;
	}
	
	public List<Patient> getListOfSummaries(UUID patientUUID) throws Exception {
		// determine orgId
		String orgId = LinkDataUtility.getOrgIdByPatientUUID(cqlCrud, patientUUID, linkCF);
		if (orgId == null) {
			return null;
		}
		return getListOfSummaries(patientUUID, orgId);
	}
	
	/*
	 * Get the parts of the summary that were created from the given document.
	 */
	public List<Patient> getSingleSummary(String documentId, String key, boolean hashed, String orgId) throws Exception {
		String columnFamily = customerProperties.getSummaryColumnFamily(orgId);
		// get the keyHash
		String keyHash = (key != null && !hashed) ? HashCalculator.getFileHash(key.getBytes("UTF-8")) : key;
		// get the HashCode of document Id
		String documentIdHash = HashCalculator.getFileHash(documentId.getBytes("UTF-8"));
		// get document id reverse row key.
		String documentIdRKey = prepareDocumentIdRKey(documentIdHash, keyHash);
		// prepare result - list of APOs
		List<Patient> apos = new ArrayList<Patient>();
		
		Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, documentIdRKey, null, columnFamily);
		// process keys one by one
		for (Map.Entry<String, ByteBuffer> entry : results.entrySet()) {
			// the value is the summary row key
			String row = DataSourceUtility.getString(entry.getValue()); 
			String col = entry.getKey();
			ByteBuffer buffer = DataSourceUtility.readColumnValue(cqlCrud, row, col, columnFamily);
			Patient apo = (buffer != null) ? dataUtility.getPatientObj(DataSourceUtility.getBytes(buffer), true) : null;
			if (apo != null) {
				apos.add(apo);
			}
		}
		return apos;
	}
	

		
	/*
	 * Get summary of aggregate - this can be used if the number of entries is too big
	 */
	public Patient getAggregateSummary(String aggregateKey, String aggregateColumnName, String orgId) throws Exception {
		String columnFamily = customerProperties.getSummaryColumnFamily(orgId);
		// get the record from the database
		ByteBuffer buffer = DataSourceUtility.readColumnValue(cqlCrud, aggregateKey, aggregateColumnName, columnFamily);
		return (buffer != null) ? dataUtility.getPatientObj(DataSourceUtility.getBytes(buffer), true) : null;
	}
	public AggregateKeyAndAggregateColumn merge(String basicKey, String orgId, boolean force) throws Exception {
		String columnFamily = customerProperties.getSummaryColumnFamily(orgId);
		String workAreaColumnFamily = customerProperties.getWorkColumnFamily(orgId);
		long summaryTimeKey = getSummaryTimeKey(basicKey, workAreaColumnFamily);
		long currentTime = System.currentTimeMillis();
		// Returns null when there is no time key or the current row is younger than the minimum
		// period.
		if (summaryTimeKey == 0L || (System.currentTimeMillis() - summaryTimeKey < mergeMinPeriodThresholdInMs)) {
			// the time is too short since last merge
			return null;
		}
		NumberAndPatient numberAndPatient = getSummaryOfPatientsStoredIndividually(basicKey, columnFamily, workAreaColumnFamily);
		// A merge happens only if forced, if the part count exceeds the max threshold, or if it
		// exceeds the min threshold and the row is older than the max period. For example, with
		// min 10, max 100 and a max period of one hour, 50 parts written two hours ago merge, but
		// 50 parts written 30 minutes ago do not.
		if (numberAndPatient.patient == null || 
				!(force || 
						numberAndPatient.number > mergeMaxNumThreshold ||
				(numberAndPatient.number > mergeMinNumThreshold && 
				currentTime - summaryTimeKey > mergeMaxPeriodThresholdInMs))) {
			// we don't need to merge these summaries
			return null;
		}
		// Each contender writes a random UUID to a row keyed by basic key and old time key. Only
		// the caller whose UUID is read back continues.
		if (!acquirePermissionToMerge(basicKey, summaryTimeKey, workAreaColumnFamily)) {
			return null;
		}
		// update summary time key
		if (updateSummaryTimeKey(basicKey, summaryTimeKey, workAreaColumnFamily) == 0L) {
			return null;
		}
		// prepare data
		byte[] patientBytes = dataUtility.makePatientBytes(numberAndPatient.patient, true);		
		// prepare key and column
		String aggregateKey = prepareAggregateKey(basicKey);
		
		// The column name is "<old time key>_<part count>", e.g. "1500000000000_42". Its time part
		// orders aggregates when they are read.
		String aggregateColumnName = prepareAggregateColumnName(summaryTimeKey, numberAndPatient.number);
		// save to DB
		DataSourceUtility.saveRawData(cqlCache, aggregateKey, aggregateColumnName, patientBytes, columnFamily);
		return new AggregateKeyAndAggregateColumn(aggregateKey, aggregateColumnName);
	}	
	/*
	 * Auxiliary private methods
	 */
	private Patient getSummaryOfPatientsStoredAsAggregate(UUID patientUUID, String key, String columnFamily) throws Exception {
		Patient combinedPatient = null;
		// first find Aggregates
		String aggregateKey = prepareAggregateKey(patientUUID, key);
		Map<String, ByteBuffer> totalPartialPatients = DataSourceUtility.readColumns(cqlCrud, aggregateKey, null, columnFamily);
		if (totalPartialPatients.isEmpty()) {
			// there are no aggregate summary objects
			return combinedPatient;
		}
		// combine data 
		// sort entries to guarantee that objects are processed in the chronological order.
		List<String> columnNames = new ArrayList<String>(totalPartialPatients.keySet());
		// Aggregate columns are ordered by the numeric time prefix, so older aggregates are merged
		// first.
		Collections.sort(columnNames, new AggregateColumnComparator());
		// process all columns
		for (String columnName : columnNames) {
			// deserialize partial patient
			Patient patient = dataUtility.getPatientObj((DataSourceUtility.getBytes(totalPartialPatients.get(columnName))), true);
			combinedPatient = mergeTwoAPOs(combinedPatient, patient);
		}
		if (combinedPatient != null) {
			combinedPatient.setPatientId(patientUUID);
		}
		return combinedPatient;
	}
	private Patient getSummaryOfPatientsStoredIndividually(UUID patientUUID, String key, String columnFamily, String workAreaColumnFamily) throws Exception {
		long summaryTimeKey = getSummaryTimeKey(prepareBasicKey(patientUUID, key), workAreaColumnFamily);
		if (summaryTimeKey == 0L) {
			return null;
		}
		String currentKey = prepareSummaryKey(patientUUID, key, summaryTimeKey);
		// Returns null when no time key exists for this patient and key.
		return makeSummaryObjectFromPartialObjects(patientUUID, currentKey, columnFamily).patient;
	}
	// key is row key of basic summary - the prefix is optional
	private NumberAndPatient getSummaryOfPatientsStoredIndividually(String basicKey, String columnFamily, String workAreaColumnFamily) throws Exception {
		long summaryTimeKey = getSummaryTimeKey(basicKey, workAreaColumnFamily);
		if (summaryTimeKey == 0L) {
			// Returns null when there is no time key, so callers must check the time key first.
			return null;
		}
		String currentKey = prepareSummaryKey(basicKey, summaryTimeKey);
		return makeSummaryObjectFromPartialObjects(getPatientUuidFromBasicKey(basicKey), currentKey, columnFamily);
	}
	
	private NumberAndPatient makeSummaryObjectFromPartialObjects(UUID patientUUID, String key, String columnFamily)	throws Exception {
		// find the row with the key - columns of the row are the partial summaries
		Map<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, key, null, columnFamily);

		Patient combinedPatient = null;
		// sort entries to guarantee that objects are processed in the chronological order.
		List<String> columnNames = new ArrayList<String>(results.keySet());
		// Columns are ordered by comparing the date text lexicographically. This matches
		// chronological order only if the TimeHelper string format sorts that way.
		Collections.sort(columnNames, new TimeSummaryColumnComparator());
		
		// process all columns
		for (String columnName : columnNames) {
				// deserialize partial patient
				Patient patient = dataUtility.getPatientObj(DataSourceUtility.getBytes(results.get(columnName)), true);
				combinedPatient = mergeTwoAPOs(combinedPatient, patient);
		}
		if (combinedPatient != null) {
			combinedPatient.setPatientId(patientUUID);
		}
		// The count covers every column read, including ones that deserialize to null.
		return new NumberAndPatient(columnNames.size(), combinedPatient);
	}
	private static class NumberAndPatient {
		 int number;
		 Patient patient;
		 NumberAndPatient(int number, Patient patient) {
			 this.number = number;
			 this.patient = patient;
		 }
	}
	
	private long getSummaryTimeKeyAndCreateIfNoneExist(UUID patientUUID, String key, String workAreaColumnFamily) throws Exception {
		String rowKey = prepareSharedKey(patientUUID, key);
		ByteBuffer buffer = cqlCrud.getColumnValueFromWorkAreaTable(workAreaColumnFamily, rowKey);
		// The time key is stored as decimal text of epoch milliseconds; a missing row creates one.
		return (buffer != null) ? Long.valueOf(DataSourceUtility.getString(buffer)) :	createSummaryTimeKey(patientUUID, key, workAreaColumnFamily);
	}
	private long getSummaryTimeKey(String basicKey, String workAreaColumnFamily) throws Exception {
		String rowKey = prepareSharedKey(basicKey);
		ByteBuffer buffer = cqlCrud.getColumnValueFromWorkAreaTable(workAreaColumnFamily, rowKey);
		return (buffer != null) ? Long.valueOf(DataSourceUtility.getString(buffer)) : 0L;
	}
	private long createSummaryTimeKey(UUID patientUUID, String key, String workAreaColumnFamily) throws Exception {
		String rowKey = prepareSharedKey(patientUUID, key);
		String now = String.valueOf(System.currentTimeMillis());
		cqlCrud.insertIntoWorkAreaTable(workAreaColumnFamily, rowKey, ByteBuffer.wrap(now.getBytes("UTF-8")));
		// The value is read back after inserting, so concurrent creators use whatever value the
		// store holds.
		ByteBuffer buffer = cqlCrud.getColumnValueFromWorkAreaTable(workAreaColumnFamily, rowKey);
		return (buffer != null) ? Long.valueOf(DataSourceUtility.getString(buffer)) :	0L;
	}
	private long updateSummaryTimeKey(String basicKey, long oldSummaryTimeKey, String workAreaColumnFamily) throws Exception {
		String rowKey = prepareSharedKey(basicKey);
		String now = String.valueOf(System.currentTimeMillis());
		cqlCrud.updateWorkAreaTable(workAreaColumnFamily, rowKey, ByteBuffer.wrap(
				String.valueOf(oldSummaryTimeKey).getBytes("UTF-8")), ByteBuffer.wrap(now.getBytes("UTF-8")));
		ByteBuffer buffer = cqlCrud.getColumnValueFromWorkAreaTable(workAreaColumnFamily, rowKey);
		return (buffer != null) ? Long.valueOf(DataSourceUtility.getString(buffer)) : 0L;
	}
	private boolean acquirePermissionToMerge(String basicKey, long previousSummaryTimeKey, String workAreaColumnFamily) throws Exception {
		String rowKey = preparePermissionKey(basicKey, previousSummaryTimeKey);
		String uuid = UUID.randomUUID().toString();
		cqlCrud.insertIntoWorkAreaTable(workAreaColumnFamily, rowKey, ByteBuffer.wrap(uuid.getBytes("UTF-8")));
		ByteBuffer buffer = cqlCrud.getColumnValueFromWorkAreaTable(workAreaColumnFamily, rowKey);
		if (buffer == null) {
			return false;
		} else {
			String savedUuid = DataSourceUtility.getString(buffer);
			if (savedUuid.equals(uuid)) {
				return true;
			} else {
				return false;
			}
		}
	}
	/*
	 * helper methods
	 */
	
	// SummaryTimeKey 
	
	private String prepareSharedKey(UUID patientUUID, String key) {
		// Key layout for prefix P, patient U and key hash h: basic key "PU_h" (or "PU" without a
		// key), time key row "summary_shared_PU_h", summary row "summary_PU_h_<time>", aggregate
		// row "aggregate_PU_h".
		return  "summary_shared_" + prepareBasicKey(patientUUID, key);
	}
	private String prepareSharedKey(String basicKey) {
		return  "summary_shared_" + addPrefixIfNecessary(basicKey);	
	}
	private String preparePermissionKey(String basicKey, long previousSummaryTimeKey) {
		// The old time key is part of this row key, so each merge round has its own permission
		// row.
		return "summary_perm_" + addPrefixIfNecessary(basicKey) + "_" + previousSummaryTimeKey;
	}
	
	// prepare summary key - row key of summary column family
	private String prepareSummaryKey(UUID patientUUID, String key, long summaryTimeKey) {
		return "summary_" + prepareBasicKey(patientUUID, key) + "_" +	summaryTimeKey;
	}
	private String prepareSummaryKey(String basicKey, long summaryTimeKey) {
		return "summary_" + addPrefixIfNecessary(basicKey) + "_" +	summaryTimeKey;
	}
	
	
	// prepare DocumentIdRKey - row key of columnfamily used as index 
	private String prepareDocumentIdRKey(String documentIdHash, String key) {
		String documentIdRKey = "rk_" + getPrefix() + documentIdHash;
		if (key != null) {
			// add key
			documentIdRKey += "_" + key;
		}
		return documentIdRKey;
	}

	// prepare key list key - row key of columnfamily list keys by patient
	private String prepareKeyListKey(UUID patientUUID) {
		return "keyList_" + prepareBasicKey(patientUUID, null);
	}
	
	// prepare aggregate key - row key of the aggregated summaries
	private String prepareAggregateKey(UUID patientUUID, String key) {
		return  "aggregate_" + prepareBasicKey(patientUUID, key);
	}
	private String prepareAggregateKey(String basicKey) {
		return  "aggregate_" + addPrefixIfNecessary(basicKey);
	}

	// prepare basic key
	private String prepareBasicKey(UUID patientUUID, String key) {
		String basicKey = getPrefix() + patientUUID;
		if (key != null) {
			// add key
			basicKey += "_" + key;
		}
		return basicKey;
	}
	
	/**
	 * The UUID is the text before the first "_" after the prefix; UUID text uses hyphens, not
	 * underscores.
	 */
	private UUID getPatientUuidFromBasicKey(String basicKey) {
		// remove possible prefix
		String key = (basicKey.startsWith(getPrefix())) ? basicKey.substring(getPrefix().length()) :  basicKey;
		// get Uuid
		return UUID.fromString(key.split("_")[0]);
	}
	public String getKeyFromBasicKey(String basicKey) {
		// remove possible prefix
		String key = (basicKey.startsWith(getPrefix())) ? basicKey.substring(getPrefix().length()) :  basicKey;
		// get suffix if any
		String [] split = key.split("_");
		// A suffix is returned only when exactly one "_" remains after the prefix, so key hashes
		// must not contain "_".
		return (split.length == 2) ? split[1] : null; 
	}
	/**
	 * A null key yields just the prefix; a key already carrying the prefix is left unchanged.
	 */
	private String addPrefixIfNecessary(String key) {
		String prefix = getPrefix();
		if (key == null) {
			return prefix;
		} else {
			return (key.startsWith(prefix)) ? key : prefix + key;
		}
	}
	
	// prepare column name from summary
	private String prepareSummaryColumnName(String currentTimeAsString, String id) {
		return "sum_" + currentTimeAsString + "_" + id;
	}
	
	// get date from summary column name - the last "_" separates the date from the id
	private String getDateAsStringFromSummaryColumnName(String column) {
		// The last "_" is used so the date text may contain underscores, but the id after it may
		// not.
		int index = column.lastIndexOf("_");
		if (index == -1) {
			// something is wrong
			return null;
		} else {
			// Assumes the column name starts with "sum_".
			return column.substring("sum_".length(), index);
		}
	}
	// get id from the summary column name
	private String getIdFromSummaryColumnName(String column) {
		int index = column.lastIndexOf("_");
		if (index == -1) {
			// something is wrong
			return null;
		} else {
			return column.substring(index+1);
		}
	}
	
	private class TimeSummaryColumnComparator implements Comparator<String> {
	    public int compare(String o1, String o2) {
	    	String dateAsString1 = getDateAsStringFromSummaryColumnName(o1);
	    	String dateAsString2 = getDateAsStringFromSummaryColumnName(o2);
	      return dateAsString1.compareTo(dateAsString2);
	    }
	}
	
	// prepare aggregate column - used when creating aggregate object
	private String prepareAggregateColumnName(long period, int count) {
		return String.valueOf(period) + "_" + String.valueOf(count);
	}
	private class AggregateColumnComparator implements Comparator<String> {

	    public int compare(String o1, String o2) {
	    	Long time1 = getTimeFromAggregateColumnName(o1);
	    	Long time2 = getTimeFromAggregateColumnName(o2);
	    	if (time1 < time2) {
	    		return -1;
	    	} else if (time1 > time2) {
	    		return 1;
	    	} else {
	    		return 0;
	    	}
	    }
	}
	
	/**
	 * The aggregate time is the text before the first "_", parsed as a long.
	 */
	private long getTimeFromAggregateColumnName(String column) {
		String [] splits = column.split("_");
		return Long.valueOf(splits[0]);
	}
	
	/**
	 * Uses the latest source date in the patient, or the current time when there is none.
	 */
	protected Source createSourceWithLatestSourceDate(Patient APO) {
		// create source
		Source source = new Source();
		source.setSourceSystem("Ralvabex Patient Object Merger");
		// assign latest source date
		DateTime sourceDate = MergeHelper.getLatestSourceDate(APO);
		if (sourceDate == null) {
			sourceDate = DateTime.now();
		}
		source.setCreationDate(sourceDate);
		return source;
	}


	
}
