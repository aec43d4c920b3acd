package com.ralvabex.utility;

import org.apache.commons.codec.digest.DigestUtils;

public class HashCalculator {

	/**
	 * The SHA-256 digest in hex, so it never contains "_".
	 */
	public static String getFileHash(byte[] data)
	{
		return DigestUtils.sha256Hex(data);
	}
}
