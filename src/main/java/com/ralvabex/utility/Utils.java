package com.ralvabex.utility;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class Utils {

	private static Properties settings;

	/**
	 * Reformats a date string, e.g. changeDateFormat("20200131", "yyyyMMdd", "MM/dd/yyyy").
	 */
	public static String changeDateFormat(String value, String fromPattern, String toPattern) throws Exception
	{
		if (value == null)
			return null;
		return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(value));
	}

	/**
	 * Returns a setting from ralvabex.properties, or the system property of the same name when it is set.
	 */
	public static synchronized String getSetting(String name)
	{
		if (settings == null)
		{
			settings = new Properties();
			try (InputStream in = Utils.class.getResourceAsStream("/ralvabex.properties"))
			{
				if (in != null)
					settings.load(in);
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Cannot read ralvabex.properties", e);
			}
		}
		return System.getProperty(name, settings.getProperty(name));
	}
}
