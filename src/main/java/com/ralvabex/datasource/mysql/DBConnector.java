package com.ralvabex.datasource.mysql;

import com.ralvabex.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Holds one EntityManagerFactory per persistence unit of META-INF/persistence.xml, each made on
 * first use. URL, user and password come from the settings mysql.main.url or mysql.ralvabex.url,
 * mysql.user and mysql.password, so system properties set before that first use redirect them.
 */
public class DBConnector {

	private static EntityManagerFactory mainFactory;
	private static EntityManagerFactory ralvabexFactory;

	public static synchronized EntityManagerFactory getMainFactory() {
		if (mainFactory == null)
			mainFactory = createFactory("main", "mysql.main.url");
		return mainFactory;
	}

	public static synchronized EntityManagerFactory getRalvabexFactory() {
		if (ralvabexFactory == null)
			ralvabexFactory = createFactory("ralvabex", "mysql.ralvabex.url");
		return ralvabexFactory;
	}

	private static EntityManagerFactory createFactory(String unit, String urlSetting) {
		Map<String, String> props = new HashMap<String, String>();
		props.put("javax.persistence.jdbc.url", Utils.getSetting(urlSetting));
		props.put("javax.persistence.jdbc.user", Utils.getSetting("mysql.user"));
		props.put("javax.persistence.jdbc.password", Utils.getSetting("mysql.password"));
		return Persistence.createEntityManagerFactory(unit, props);
	}
}
