/*
 * Checked exception that Security throws when Base64 decoding or AES fails.
 */
package com.ralvabex.security.exception;

public class RalvabexSecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public RalvabexSecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
