package com.ralvabex.datasource.cassandra;

import java.nio.ByteBuffer;

/**
 * Writes the column values of the DAOs into their column families through CqlCrud.
 */
public class CqlCache {

	protected CqlCrud cqlCrud;

	public void setCqlCrud(CqlCrud cqlCrud)
	{
		this.cqlCrud = cqlCrud;
	}

	public void put(String columnFamily, String row, String column, ByteBuffer value) throws Exception
	{
		cqlCrud.insertColumn(columnFamily, row, column, value);
	}
}
