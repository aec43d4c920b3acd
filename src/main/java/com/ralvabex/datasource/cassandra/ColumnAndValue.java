/*
 * One column of a wide row: its name and raw blob value, as getAllColumns yields them.
 */
package com.ralvabex.datasource.cassandra;

import java.nio.ByteBuffer;

public class ColumnAndValue {

	public String column;
	public ByteBuffer value;

	public ColumnAndValue(String column, ByteBuffer value)
	{
		this.column = column;
		this.value = value;
	}
}
