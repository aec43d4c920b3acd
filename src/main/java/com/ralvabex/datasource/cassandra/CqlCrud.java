/*
 * Opens one session when constructed, creating the keyspace first if it is missing, and runs every
 * statement through it. Statements are prepared once per distinct CQL text and then reused, so the
 * table name is part of the cache key. Reads return lazy iterators that fetch further pages as
 * they are consumed. Work-area writes use conditional statements (IF NOT EXISTS, IF value = ?), so
 * concurrent writers settle on one value.
 */
package com.ralvabex.datasource.cassandra;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.Statement;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.ralvabex.utility.Utils;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The project's Cassandra access. A column family is a table of wide rows: row key, column name
 * (sorted within the row) and a blob value. A work-area table holds one value per row key.
 */
public class CqlCrud {

	/**
	 * Returns true to keep a row key in the result of getAllKeys.
	 */
	public interface KeyFilter {
		boolean filter(String id);
	}

	/**
	 * The default number of rows fetched per page for key and column reads.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 100;

	private Session session;
	/**
	 * Keyed by the full CQL text; a ConcurrentHashMap, so threads sharing this object can read and
	 * fill it at the same time.
	 */
	private Map<String, PreparedStatement> statements = new ConcurrentHashMap<String, PreparedStatement>();

	/**
	 * Connects to the host, port and keyspace of the settings.
	 */
	public CqlCrud()
	{
		String host = Utils.getSetting("cassandra.host");
		// A missing or non-numeric port fails here with a NumberFormatException.
		int port = Integer.parseInt(Utils.getSetting("cassandra.port"));
		String keyspace = Utils.getSetting("cassandra.keyspace");
		Cluster cluster = Cluster.builder().addContactPoint(host).withPort(port).withoutJMXReporting().build();
		Session root = cluster.connect();
		// SimpleStrategy with replication factor 1 keeps a single copy of each row; the keyspace
		// name is concatenated into the CQL, not bound.
		root.execute("CREATE KEYSPACE IF NOT EXISTS " + keyspace + " WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
		// Only the root session is closed; the cluster stays open for the keyspace session below.
		root.close();
		// Binding the session to the keyspace lets the unqualified table names in every statement
		// resolve.
		session = cluster.connect(keyspace);
	}

	public boolean createTable(String columnFamily)
	{
		// wasApplied is true for any non-conditional statement, so true does not tell whether the
		// table was newly created.
		return session.execute("CREATE TABLE IF NOT EXISTS " + columnFamily + " (rowkey text, column1 text, value blob, PRIMARY KEY (rowkey, column1))").wasApplied();
	}

	public boolean createWorkTable(String columnFamily)
	{
		// Here the row key alone is the primary key, with no clustering column, so each row holds
		// one value.
		return session.execute("CREATE TABLE IF NOT EXISTS " + columnFamily + " (rowkey text PRIMARY KEY, value blob)").wasApplied();
	}

	/**
	 * Returns table name -> keyspace name for every keyspace of the cluster.
	 */
	public Map<String, String> describeTables()
	{
		// Keyed by table name, so if two keyspaces share a table name, only the last one read is
		// kept.
		Map<String, String> tables = new HashMap<String, String>();
		for (Row row : session.execute("SELECT keyspace_name, table_name FROM system_schema.tables"))
			tables.put(row.getString("table_name"), row.getString("keyspace_name"));
		return tables;
	}

	public void insertColumn(String columnFamily, String row, String column, ByteBuffer value)
	{
		session.execute(prepare("INSERT INTO " + columnFamily + " (rowkey, column1, value) VALUES (?, ?, ?)").bind(row, column, value));
	}

	public ByteBuffer getColumnValue(String columnFamily, String row, String column)
	{
		// Null when there is no row for that key and column.
		Row result = session.execute(prepare("SELECT value FROM " + columnFamily + " WHERE rowkey = ? AND column1 = ?").bind(row, column)).one();
		return result != null ? result.getBytes(0) : null;
	}

	/**
	 * The distinct row keys, from startKey's token on when it is given, that the filter keeps.
	 */
	public Iterator<String> getAllKeys(String columnFamily, String startKey, final KeyFilter filter) throws CqlException
	{
		try
		{
			// Rows come in partitioner token order, not key order, so startKey resumes a scan at
			// that key's token, and the startKey row itself is included.
			Statement statement = (startKey == null)
					? prepare("SELECT DISTINCT rowkey FROM " + columnFamily).bind()
					: prepare("SELECT DISTINCT rowkey FROM " + columnFamily + " WHERE token(rowkey) >= token(?)").bind(startKey);
			statement.setFetchSize(DEFAULT_BUFFER_SIZE);
			Iterator<String> keys = Iterators.transform(session.execute(statement).iterator(), new Function<Row, String>() {
				public String apply(Row row)
				{
					return row.getString(0);
				}
			});
			// The filter runs lazily on the client as keys are iterated; a null filter fails on
			// the first key, not here.
			return Iterators.filter(keys, new Predicate<String>() {
				public boolean apply(String key)
				{
					return filter.filter(key);
				}
			});
		}
		catch (RuntimeException e)
		{
			// This wraps only errors raised while building and running the first page; errors on
			// later pages surface from the iterator unwrapped.
			throw new CqlException("Cannot list the keys of " + columnFamily, e);
		}
	}

	public Iterator<ColumnAndValue> getAllColumns(String columnFamily, String row)
	{
		return getAllColumns(columnFamily, row, null, false, DEFAULT_BUFFER_SIZE);
	}

	public Iterator<ColumnAndValue> getAllColumns(String columnFamily, String row, int bufferSize)
	{
		return getAllColumns(columnFamily, row, null, false, bufferSize);
	}

	public Iterator<ColumnAndValue> getAllColumns(String columnFamily, String row, String startColumn, boolean reversed)
	{
		return getAllColumns(columnFamily, row, startColumn, reversed, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Pages through the row in column order (or reversed), starting at startColumn when given.
	 */
	public Iterator<ColumnAndValue> getAllColumns(String columnFamily, String row, String startColumn, boolean reversed, int bufferSize)
	{
		String cql = "SELECT column1, value FROM " + columnFamily + " WHERE rowkey = ?";
		// With startColumn "doc_x" and reversed true, the query becomes "... AND column1 <= ?
		// ORDER BY column1 DESC", so it reads from doc_x downward.
		if (startColumn != null)
			cql += reversed ? " AND column1 <= ?" : " AND column1 >= ?";
		if (reversed)
			cql += " ORDER BY column1 DESC";
		// The number of bound values must match the placeholders: two with a start column, one
		// without.
		Statement statement = (startColumn != null) ? prepare(cql).bind(row, startColumn) : prepare(cql).bind(row);
		statement.setFetchSize(bufferSize);
		return Iterators.transform(session.execute(statement).iterator(), new Function<Row, ColumnAndValue>() {
			public ColumnAndValue apply(Row r)
			{
				return new ColumnAndValue(r.getString(0), r.getBytes(1));
			}
		});
	}

	/**
	 * The first writer wins: the value is stored only if the row has none.
	 */
	public boolean insertIntoWorkAreaTable(String columnFamily, String row, ByteBuffer value)
	{
		// Returns false when the row already exists, and the existing value is kept.
		return session.execute(prepare("INSERT INTO " + columnFamily + " (rowkey, value) VALUES (?, ?) IF NOT EXISTS").bind(row, value)).wasApplied();
	}

	public ByteBuffer getColumnValueFromWorkAreaTable(String columnFamily, String row)
	{
		Row result = session.execute(prepare("SELECT value FROM " + columnFamily + " WHERE rowkey = ?").bind(row)).one();
		return result != null ? result.getBytes(0) : null;
	}

	/**
	 * Compare-and-set: the value is replaced only while it still is oldValue.
	 */
	public boolean updateWorkAreaTable(String columnFamily, String row, ByteBuffer oldValue, ByteBuffer newValue)
	{
		// Bind order follows the placeholders: newValue, row, oldValue. If the row holds A and
		// oldValue is A, it is set and returns true; if another writer already changed it to B, it
		// returns false.
		return session.execute(prepare("UPDATE " + columnFamily + " SET value = ? WHERE rowkey = ? IF value = ?").bind(newValue, row, oldValue)).wasApplied();
	}

	private PreparedStatement prepare(String cql)
	{
		PreparedStatement statement = statements.get(cql);
		// The get and the put are not one step, so two threads may prepare the same CQL; the
		// statements are equivalent, and the later put replaces the earlier one.
		if (statement == null)
		{
			statement = session.prepare(cql);
			statements.put(cql, statement);
		}
		return statement;
	}
}
