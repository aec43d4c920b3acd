/*
 * Checks the singleton cipher's URL-safe mode, its handling of null input, and its rejection of
 * text that was never encrypted.
 */
package com.ralvabex.security;

import static org.junit.Assert.*;

import com.ralvabex.security.exception.RalvabexSecurityException;

import org.junit.Test;

public class SecurityTest {

	private final Security s = Security.getInstance();

	@Test
	public void urlSafeFormIsTheSameCipherInUrlAlphabet() throws Exception {
		String u = s.encrypt("03/12/1980", true);
		// The URL-safe form is the standard Base64 output with '+' changed to '-', '/' changed to
		// '_', and '=' padding dropped.
		assertEquals(s.encrypt("03/12/1980").replace('+', '-').replace('/', '_').replace("=", ""), u);
		assertEquals("03/12/1980", s.decrypt(u, true));
	}

	@Test
	public void nullGivesNull() throws Exception {
		assertNull(s.encrypt(null, true));
		assertNull(s.decrypt(null));
		assertNull(s.encryptBytesToBytes(null));
	}

	@Test(expected = RalvabexSecurityException.class)
	public void decryptRejectsPlainText() throws Exception {
		s.decrypt("plain text");
	}
}
