/*
 * Reads and writes per-organization name/value settings and lists active organizations through
 * JPA. Every call opens a fresh EntityManager from DBConnector's main factory and closes it before
 * returning. setOrgProperty looks up an org's active rows through getOrgProperties. It then either
 * inserts a new active row or updates the matching one, and both paths end in saveOrgProperty's
 * merge. getOrgPropertiesMap loads every active row into an OrgPropertiesMap grouped by org id.
 */
package com.ralvabex.dao.mysql.service.deprecated;

import com.ralvabex.dao.mysql.entity.LdapOrg;
import com.ralvabex.dao.mysql.entity.OrgProperties;
import com.ralvabex.dao.mysql.service.MySqlDataConstants;
import com.ralvabex.datasource.mysql.DBConnector;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class OrgConfigurationService {

	
	public void setOrgProperty(Long orgId, String propertyNameInDB, String propertyValue) 
		throws Exception 
	{
		// Only rows with ACTIVE_STATUS come back, so a same-named row in any other status is not
		// found here and a new row is created instead.
		List<OrgProperties> orgPropertiesList = getOrgProperties(orgId);
		if (orgPropertiesList == null) {
			createNewOrgProperty(orgId, propertyNameInDB, propertyValue);
		}
		
		OrgProperties orgProperties = null;
		for (OrgProperties orgProp : orgPropertiesList) {
			// Names match exactly and case-sensitively, and the first matching row wins.
			if (orgProp.getPropertyName().equals(propertyNameInDB)) {
				orgProperties = orgProp;
				break;
			}
		}
		
		if (orgProperties == null) {
			createNewOrgProperty(orgId, propertyNameInDB, propertyValue);
			
		} else {
			updateOrgProperty(orgProperties, propertyValue);
		}
		
	}
	
	private void createNewOrgProperty(Long orgId, String propertyNameInDB, String propertyValue)
			throws Exception 
	{
		OrgProperties orgProperties = new OrgProperties();
		orgProperties.setLdapOrgId(orgId);
		orgProperties.setPropertyName(propertyNameInDB);
		orgProperties.setPropertyValue(propertyValue);
		orgProperties.setStatus(MySqlDataConstants.ACTIVE_STATUS);
		saveOrgProperty(orgProperties);
	}

	private void updateOrgProperty(OrgProperties orgProperties, String propertyValue)
			throws Exception 
	{
		orgProperties.setPropertyValue(propertyValue);
		orgProperties.setStatus(MySqlDataConstants.ACTIVE_STATUS);
		saveOrgProperty(orgProperties);
	}

	/**
	 * Rows reach here detached, because each query closes its EntityManager. merge copies their
	 * state into this new persistence context, persisting a new entity or updating an existing
	 * one.
	 */
	private void saveOrgProperty(OrgProperties orgProperties) throws Exception {
		EntityManager em = DBConnector.getMainFactory().createEntityManager();
		try {
			em.getTransaction().begin();
			em.merge(orgProperties);
			em.getTransaction().commit();
		} finally {
			// The transaction is still active only if begin succeeded but commit failed or was
			// never reached, so the rollback runs just on error paths, before the close.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}	
	
	public OrgPropertiesMap getOrgPropertiesMap() throws Exception {
		final String sqlQuery = "Select op from OrgProperties op where op.status= :status";
		OrgPropertiesMap oConfig = new OrgPropertiesMap();

		EntityManager em = DBConnector.getMainFactory().createEntityManager();
		try {
			Query query = em.createQuery(sqlQuery);
			query.setParameter("status", MySqlDataConstants.ACTIVE_STATUS);
			List<OrgProperties> rows = query.getResultList();
			if (null != rows && !rows.isEmpty()) {
				for (OrgProperties orgProp : rows) {
					// Rows are keyed by their own org id, and a later row with the same org and
					// exact name replaces an earlier one.
					oConfig.addProperty(orgProp.getLdapOrgId(), orgProp);
				}
			}
		} catch (Exception e) {
			throw new Exception("Error while fetching user data", e);
		} finally {
			em.close();
		}
		return oConfig;
	}
	
	
	public List<OrgProperties> getOrgProperties(Long orgId) throws Exception {
		final String sqlQuery = "Select op from OrgProperties op where op.status= :status and op.ldapOrgId= :orgId";

		EntityManager em = DBConnector.getMainFactory().createEntityManager();
		try {
			Query query = em.createQuery(sqlQuery);
			query.setParameter("status", MySqlDataConstants.ACTIVE_STATUS);
			query.setParameter("orgId", orgId);
			// The list is returned as JPA gives it, empty when the org has no active rows.
			return query.getResultList();
		} catch (Exception e) {
			throw new Exception("Error while fetching user data", e);
		} finally {
			em.close();
		}
	}

	public List<LdapOrg> getLdapOrgs() {
		String query = "select o from LdapOrg o where o.status= :status";
		EntityManager em = DBConnector.getMainFactory().createEntityManager();
		try {
			Query sqlQuery = em.createQuery(query);
			sqlQuery.setParameter("status", MySqlDataConstants.ACTIVE_STATUS);
			return sqlQuery.getResultList();
		} catch (Throwable t) {
			// Unlike the other readers, this one wraps failures in an unchecked exception, so
			// callers need not declare Exception.
			throw new RuntimeException("Error while fetching orgs", t);
		} finally {
			em.close();
		}
	}

}
