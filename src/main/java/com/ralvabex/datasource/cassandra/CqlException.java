/*
 * Checked exception for CQL data access, carrying a message and cause.
 */
package com.ralvabex.datasource.cassandra;

public class CqlException extends Exception {

	private static final long serialVersionUID = 1L;

	public CqlException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
