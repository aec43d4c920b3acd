package com.ralvabex.utility;

import java.util.Date;

public class TimeHelper {

	/**
	 * The start of the chunk of granularitySeconds that holds the time, as convertToString gives it.
	 */
	public static String makeTimeChunk(long timeInMillis, long granularitySeconds)
	{
		long chunk = granularitySeconds * 1000L;
		return convertToString(Math.floorDiv(timeInMillis, chunk) * chunk);
	}

	public static String makeTimeChunk(Date date, long granularitySeconds)
	{
		return makeTimeChunk(date.getTime(), granularitySeconds);
	}

	/**
	 * Fixed-width text, so that the strings sort as the times do.
	 */
	public static String convertToString(long timeInMillis)
	{
		return String.format("%015d", timeInMillis);
	}
}
