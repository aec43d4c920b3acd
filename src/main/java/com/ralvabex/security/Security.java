package com.ralvabex.security;

import com.ralvabex.security.exception.RalvabexSecurityException;
import com.ralvabex.utility.Utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the key of the setting security.key. The same input always gives the
 * same output, so encrypted columns can be matched by SQL equality. Null in gives null out.
 */
public class Security {

	private static Security instance;
	private final SecretKeySpec key;

	private Security() {
		key = new SecretKeySpec(Utils.getSetting("security.key").getBytes(StandardCharsets.UTF_8), "AES");
	}

	public static synchronized Security getInstance() {
		if (instance == null)
			instance = new Security();
		return instance;
	}

	public String encrypt(String value) throws RalvabexSecurityException {
		return encrypt(value, null);
	}

	/**
	 * urlSafe true gives URL-safe Base64 without padding (used for search terms and indexes);
	 * null or false gives standard Base64. decrypt must be given the same flag.
	 */
	public String encrypt(String value, Boolean urlSafe) throws RalvabexSecurityException {
		if (value == null)
			return null;
		byte[] bytes = encryptBytesToBytes(value.getBytes(StandardCharsets.UTF_8));
		return Boolean.TRUE.equals(urlSafe) ? Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
				: Base64.getEncoder().encodeToString(bytes);
	}

	public String decrypt(String value) throws RalvabexSecurityException {
		return decrypt(value, null);
	}

	public String decrypt(String value, Boolean urlSafe) throws RalvabexSecurityException {
		if (value == null)
			return null;
		byte[] bytes;
		try {
			bytes = Boolean.TRUE.equals(urlSafe) ? Base64.getUrlDecoder().decode(value) : Base64.getDecoder().decode(value);
		} catch (IllegalArgumentException e) {
			throw new RalvabexSecurityException("Not an encrypted value", e);
		}
		return new String(decryptBytesToBytes(bytes), StandardCharsets.UTF_8);
	}

	public byte[] encryptBytesToBytes(byte[] data) throws RalvabexSecurityException {
		return crypt(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decryptBytesToBytes(byte[] data) throws RalvabexSecurityException {
		return crypt(Cipher.DECRYPT_MODE, data);
	}

	private byte[] crypt(int mode, byte[] data) throws RalvabexSecurityException {
		if (data == null)
			return null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new RalvabexSecurityException("AES failed", e);
		}
	}
}
