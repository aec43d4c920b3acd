/*
 * Thin helpers over the Cassandra classes: writes go through CqlCache, and reads go through
 * CqlCrud. Both column scans stop at the first column past the prefix or end bound, so they rely
 * on getAllColumns returning columns in ascending order from the start column. The ByteBuffer
 * helpers copy a buffer's remaining bytes without moving its position.
 */
package com.ralvabex.utility;

import com.ralvabex.datasource.cassandra.ColumnAndValue;
import com.ralvabex.datasource.cassandra.CqlCache;
import com.ralvabex.datasource.cassandra.CqlCrud;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class DataSourceUtility {

	public static void saveRawData(CqlCache cqlCache, String row, String column, byte[] data, String columnFamily) throws Exception
	{
		cqlCache.put(columnFamily, row, column, ByteBuffer.wrap(data));
	}

	/**
	 * The columns of the row whose names start with prefix (every column when prefix is null), in
	 * column order.
	 */
	public static Map<String, ByteBuffer> readColumns(CqlCrud cqlCrud, String row, String prefix, String columnFamily) throws Exception
	{
		return readColumns(cqlCrud, row, prefix, columnFamily, CqlCrud.DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Same as above, reading bufferSize columns at a time.
	 */
	public static Map<String, ByteBuffer> readColumns(CqlCrud cqlCrud, String row, String prefix, String columnFamily, int bufferSize) throws Exception
	{
		Map<String, ByteBuffer> columns = new LinkedHashMap<String, ByteBuffer>();
		Iterator<ColumnAndValue> it = cqlCrud.getAllColumns(columnFamily, row, prefix, false, bufferSize);
		while (it.hasNext())
		{
			ColumnAndValue columnAndValue = it.next();
			// This breaks rather than skips, because in sorted order the first name outside the
			// prefix means no later name matches. For example, with prefix "a_" the scan stops at
			// "b1".
			if (prefix != null && !columnAndValue.column.startsWith(prefix))
				break;
			columns.put(columnAndValue.column, columnAndValue.value);
		}
		return columns;
	}

	/**
	 * The columns of the row from begin to end, both included. A null bound is open.
	 */
	public static SortedMap<String, ByteBuffer> readColumns(CqlCrud cqlCrud, String row, String begin, String end, String columnFamily) throws Exception
	{
		SortedMap<String, ByteBuffer> columns = new TreeMap<String, ByteBuffer>();
		// begin is passed as the start column, and the end bound is applied by the loop below.
		Iterator<ColumnAndValue> it = cqlCrud.getAllColumns(columnFamily, row, begin, false);
		while (it.hasNext())
		{
			ColumnAndValue columnAndValue = it.next();
			// A column equal to end gives compareTo of 0 and is kept, so end is inclusive. For
			// example, with end "c", column "c" is kept and the scan stops at "ca".
			if (end != null && columnAndValue.column.compareTo(end) > 0)
				break;
			columns.put(columnAndValue.column, columnAndValue.value);
		}
		return columns;
	}

	public static ByteBuffer readColumnValue(CqlCrud cqlCrud, String row, String column, String columnFamily) throws Exception
	{
		return cqlCrud.getColumnValue(columnFamily, row, column);
	}

	public static String getString(ByteBuffer buffer)
	{
		return new String(getBytes(buffer), StandardCharsets.UTF_8);
	}

	public static byte[] getBytes(ByteBuffer buffer)
	{
		// The array is sized to remaining(), so only the bytes from position to limit are copied.
		byte[] bytes = new byte[buffer.remaining()];
		// duplicate() shares the content but has its own position, so the read leaves the caller's
		// buffer unchanged and readable again.
		buffer.duplicate().get(bytes);
		return bytes;
	}
}
