package com.ralvabex.security;

import static org.junit.Assert.*;

import com.ralvabex.security.exception.RalvabexSecurityException;

import org.junit.Test;

public class SecurityTest {

	private final Security s = Security.getInstance();

	@Test
	public void stringEncryptionIsDeterministicAndReversible() throws Exception {
		String c = s.encrypt("Mary Ann");
		assertNotEquals("Mary Ann", c);
		assertEquals(c, s.encrypt("Mary Ann", null));
		assertEquals(c, s.encrypt("Mary Ann", false));
		assertEquals("Mary Ann", s.decrypt(c));
		assertEquals("Mary Ann", s.decrypt(c, null));
	}

	@Test
	public void urlSafeFormIsTheSameCipherInUrlAlphabet() throws Exception {
		String u = s.encrypt("03/12/1980", true);
		assertEquals(s.encrypt("03/12/1980").replace('+', '-').replace('/', '_').replace("=", ""), u);
		assertEquals("03/12/1980", s.decrypt(u, true));
	}

	@Test
	public void nullGivesNullAndBytesRoundTrip() throws Exception {
		assertNull(s.encrypt(null, true));
		assertNull(s.decrypt(null));
		assertNull(s.encryptBytesToBytes(null));
		byte[] data = {0, 1, -1, 42};
		assertArrayEquals(data, s.decryptBytesToBytes(s.encryptBytesToBytes(data)));
	}

	@Test(expected = RalvabexSecurityException.class)
	public void decryptRejectsPlainText() throws Exception {
		s.decrypt("plain text");
	}
}
