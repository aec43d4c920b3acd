/*
 * Compresses a byte array with GZIP or decompresses it, but only when the caller's flag is set;
 * otherwise the same array comes back. A decompress call undoes a compress call only when both get
 * the same flag.
 */
package com.ralvabex.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression; with the flag off the bytes pass through unchanged.
 */
public class DataCompression {

	public byte[] compressData(byte[] data, boolean compress) throws Exception
	{
		if (!compress)
			return data;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out))
		{
			gzip.write(data);
		}
		// This read happens after the try block has closed gzip, which is when the GZIP trailer is
		// written, so the returned bytes form a complete stream.
		return out.toByteArray();
	}

	public byte[] decompressData(byte[] data, boolean compressed) throws Exception
	{
		if (!compressed)
			return data;
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data)))
		{
			return gzip.readAllBytes();
		}
	}
}
