package com.ralvabex.datasource.mysql;

import com.ralvabex.dao.mysql.entity.MergeCriteria;
import com.ralvabex.dao.mysql.entity.MergeRuleType;

import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Helpers for tests against the MariaDB of the settings. Ids are random and far above the
 * sequence values, so tests neither see nor disturb each other's rows or leftovers.
 */
public class MySqlTestSupport {

	private static final Random RANDOM = new Random();

	public static long randomId() {
		return 1_000_000_000L + (RANDOM.nextLong() & 0xFFFFFFFFFFL);
	}

	public static String suffix() {
		return Long.toString(randomId(), 36);
	}

	public static void inTransaction(Consumer<EntityManager> work) {
		EntityManager em = DBConnector.getMainFactory().createEntityManager();
		try {
			em.getTransaction().begin();
			work.accept(em);
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}

	public static void persist(Object... entities) {
		inTransaction(em -> { for (Object e : entities) em.persist(e); });
	}

	public static void update(String sql, Object... params) {
		inTransaction(em -> bind(em.createNativeQuery(sql), params).executeUpdate());
	}

	public static List<?> query(String sql, Object... params) {
		EntityManager em = DBConnector.getMainFactory().createEntityManager();
		try {
			return bind(em.createNativeQuery(sql), params).getResultList();
		} finally {
			em.close();
		}
	}

	private static Query bind(Query q, Object... params) {
		for (int i = 0; i < params.length; i++)
			q.setParameter(i + 1, params[i]);
		return q;
	}

	public static long ruleType(String desc, String status) {
		long id = randomId();
		update("insert into mergeruletype (rule_type_id, rule_desc, status) values (?, ?, ?)", id, desc, status);
		return id;
	}

	/** One MergeCriteria row per rule id, all of the org, rule type and record type given. */
	public static void criteria(long org, long ruleType, String recordType, int... ruleIds) {
		inTransaction(em -> {
			for (int ruleId : ruleIds) {
				MergeCriteria m = new MergeCriteria();
				m.setOrganizationID(org);
				m.setRecordType(recordType);
				m.setRuleID(ruleId);
				m.setMergeRuleType(em.getReference(MergeRuleType.class, ruleType));
				em.persist(m);
			}
		});
	}
}
