/*
 * Checks that the work-area update in CqlCrud is a compare-and-set: a write only succeeds when the
 * expected value matches what is stored.
 */
package com.ralvabex.datasource.cassandra;

import static org.junit.Assert.*;

import com.ralvabex.TestOrg;
import com.ralvabex.utility.DataSourceUtility;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.junit.Test;

public class CqlCrudTest {

	@Test
	public void workAreaSwapsOnlyFromTheValueSeen() throws Exception
	{
		CqlCrud crud = TestOrg.crud();
		// Hyphens are stripped because unquoted CQL table names may only hold letters, digits and
		// underscores.
		String work = "crud_" + UUID.randomUUID().toString().replace("-", "") + "_wk";
		crud.createWorkTable(work);
		assertTrue(crud.insertIntoWorkAreaTable(work, "k", bytes("first")));
		// The write is refused because the stored value is "first", not "second".
		assertFalse(crud.updateWorkAreaTable(work, "k", bytes("second"), bytes("third")));
		assertTrue(crud.updateWorkAreaTable(work, "k", bytes("first"), bytes("third")));
		assertEquals("third", DataSourceUtility.getString(crud.getColumnValueFromWorkAreaTable(work, "k")));
	}

	private static ByteBuffer bytes(String value) throws Exception
	{
		return ByteBuffer.wrap(value.getBytes("UTF-8"));
	}
}
