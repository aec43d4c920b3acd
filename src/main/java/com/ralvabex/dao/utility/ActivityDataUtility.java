/*
 * Saves activity data into time-bucketed rows, and builds and parses composite activity column
 * names. Saving appends a time chunk of the timestamp to the caller's prefix to form the row key,
 * then passes the write to DataSourceUtility. The name helpers join the column family, row key and
 * column name with "__" and split them apart again.
 */
package com.ralvabex.dao.utility;

import com.ralvabex.datasource.cassandra.CqlCache;
import com.ralvabex.utility.DataSourceUtility;
import com.ralvabex.utility.TimeHelper;

import java.util.Date;

public class ActivityDataUtility {
	/**
	 * Used by every time chunk computed in this class, so saved rows and chunks from makeTimeChunk
	 * line up.
	 */
	private final static long TIME_GRANULARITY = 3600L;

	public static void saveActivityData(CqlCache cqlCache, String cacheKeyPrefix, long activityTs, String columnName, byte[] data, String columnFamily) throws Exception
	{
		// Compute timechunk
		String tc = TimeHelper.makeTimeChunk(activityTs, TIME_GRANULARITY);

		// Combine prefix with timechunk
		String rowKey = cacheKeyPrefix + tc;

		DataSourceUtility.saveRawData(cqlCache, rowKey, columnName, data, columnFamily);
	}

	public static String prepareActivityColumn(String CF, String rowkey, String colname)
	{
		return(CF + "__" + rowkey + "__" + colname);
	}

	// actcolname = 'cf__rk__colname';  ==> split on '__' returns [cf, rk, colname]
	public static String getColumnFamilyFromActivityColumn(String actcolname)
	{
		String[]  split = null;

		// Returns null unless the split gives exactly three parts. For example, "cf__a__b__c"
		// gives four parts, and "cf__rk__" gives two because split drops trailing empty strings.
		if ((actcolname != null) && ((split = actcolname.split("__")).length == 3))
			return(split[0]);
		else
			return(null);
	}

	public static String getRowkeyFromActivityColumn(String actcolname)
	{
		String[]  split = null;

		if ((actcolname != null) && ((split = actcolname.split("__")).length == 3))
			return(split[1]);
		else
			return(null);
	}

	public static String getColNameFromActivityColumn(String actcolname)
	{
		String[]  split = null;

		if ((actcolname != null) && ((split = actcolname.split("__")).length == 3))
			return(split[2]);
		else
			return(null);
	}

	// Provide direct access to makeTimeChunk method
	public static String makeTimeChunk(Date date)
	{
		return(TimeHelper.makeTimeChunk(date, TIME_GRANULARITY));
	}
	public static String makeTimeChunk(long time)
	{
		return(TimeHelper.makeTimeChunk(time, TIME_GRANULARITY));
	}
}
