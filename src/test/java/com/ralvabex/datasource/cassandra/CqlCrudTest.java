package com.ralvabex.datasource.cassandra;

import static org.junit.Assert.*;

import com.ralvabex.TestOrg;
import com.ralvabex.utility.DataSourceUtility;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

public class CqlCrudTest {

	private static CqlCrud crud;
	private static String cf = "crud_" + UUID.randomUUID().toString().replace("-", "");

	@BeforeClass
	public static void createTable() throws Exception
	{
		crud = TestOrg.crud();
		crud.createTable(cf);
		CqlCache cache = new CqlCache();
		cache.setCqlCrud(crud);
		for (String column : new String[] {"b_2", "a_1", "b_1", "c_1", "b_3"})
			DataSourceUtility.saveRawData(cache, "row", column, column.getBytes("UTF-8"), cf);
		DataSourceUtility.saveRawData(cache, "other", "x", "x".getBytes("UTF-8"), cf);
	}

	@Test
	public void readsPrefixesAndSlicesInColumnOrder() throws Exception
	{
		assertEquals(Arrays.asList("b_1", "b_2", "b_3"), new ArrayList<>(DataSourceUtility.readColumns(crud, "row", "b_", cf, 2).keySet()));
		assertEquals(5, DataSourceUtility.readColumns(crud, "row", null, cf).size());
		assertTrue(DataSourceUtility.readColumns(crud, "row", "d_", cf).isEmpty());
		assertEquals(Arrays.asList("b_2", "b_3", "c_1"), new ArrayList<>(DataSourceUtility.readColumns(crud, "row", "b_2", "c_1", cf).keySet()));
		assertEquals(Arrays.asList("a_1", "b_1"), new ArrayList<>(DataSourceUtility.readColumns(crud, "row", null, "b_1", cf).keySet()));
		assertEquals("c_1", DataSourceUtility.getString(DataSourceUtility.readColumnValue(crud, "row", "c_1", cf)));
		assertNull(DataSourceUtility.readColumnValue(crud, "row", "z", cf));
	}

	@Test
	public void pagesThroughColumnsForwardAndReversed() throws Exception
	{
		assertEquals(Arrays.asList("a_1", "b_1", "b_2", "b_3", "c_1"), columns(crud.getAllColumns(cf, "row", 2)));
		assertEquals(Arrays.asList("b_2", "b_3", "c_1"), columns(crud.getAllColumns(cf, "row", "b_2", false)));
		assertEquals(Arrays.asList("b_2", "b_1", "a_1"), columns(crud.getAllColumns(cf, "row", "b_2", true)));
	}

	@Test
	public void listsTheKeysTheFilterKeeps() throws Exception
	{
		List<String> keys = new ArrayList<>();
		crud.getAllKeys(cf, null, id -> id.startsWith("r")).forEachRemaining(keys::add);
		assertEquals(Arrays.asList("row"), keys);
	}

	@Test
	public void workAreaKeepsTheFirstWriterAndSwapsOnlyFromTheValueSeen() throws Exception
	{
		String work = cf + "_wk";
		crud.createWorkTable(work);
		assertTrue(crud.insertIntoWorkAreaTable(work, "k", bytes("first")));
		assertFalse(crud.insertIntoWorkAreaTable(work, "k", bytes("second")));
		assertEquals("first", DataSourceUtility.getString(crud.getColumnValueFromWorkAreaTable(work, "k")));
		assertFalse(crud.updateWorkAreaTable(work, "k", bytes("second"), bytes("third")));
		assertTrue(crud.updateWorkAreaTable(work, "k", bytes("first"), bytes("third")));
		assertEquals("third", DataSourceUtility.getString(crud.getColumnValueFromWorkAreaTable(work, "k")));
		assertNull(crud.getColumnValueFromWorkAreaTable(work, "none"));
	}

	private static ByteBuffer bytes(String value) throws Exception
	{
		return ByteBuffer.wrap(value.getBytes("UTF-8"));
	}

	private static List<String> columns(Iterator<ColumnAndValue> it)
	{
		List<String> names = new ArrayList<>();
		it.forEachRemaining(c -> names.add(c.column));
		return names;
	}
}
