/*
 * Links a patient ID to a user, and to the user's LDAP organization when one is known, by writing
 * an ActPatient row and an ACT row. The first createACTPatientData looks for an existing active
 * ActPatient entry and persists both new entities in one transaction only when none matches. The
 * second builds a User with its org from bare IDs and delegates to the first. Each call opens its
 * own EntityManager from the main factory and closes it before returning.
 */
package com.ralvabex.dao.mysql.service;

import com.ralvabex.dao.mysql.entity.ACT;
import com.ralvabex.dao.mysql.entity.ActPatient;
import com.ralvabex.dao.mysql.entity.LdapOrg;
import com.ralvabex.dao.mysql.entity.User;
import com.ralvabex.datasource.mysql.DBConnector;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class ACTPatientService {

	private static Logger log = Logger.getLogger(ACTPatientService.class.getName());
	
	
	/**
	 * Makes an entry for the patient in the ACT patient table and in the ACT table,
	 * unless an active entry already exists for the user or the user's organization.
	 * @param patientId
	 * @param user
	 * @throws Exception
	 */
	public void createACTPatientData(Long patientId, User user) throws Exception {
		
		String query = "";
		EntityManager entityManager = DBConnector.getMainFactory().createEntityManager();
		try {	
			
			// With an LDAP org ID, an active row for either the user or the org counts as
			// existing; without one only the user's rows are checked. E.g. for user 7 in org 3, a
			// row under org 3 for another user still stops the insert.
			if(user.getPrimaryUserOrg() != null && user.getPrimaryUserOrg().getLdapOrgId() != null){
				query = "select act.actPatientId from ActPatient act where act.ralvabexID=?1 and act.status=?2 and (act.userID=?3 or act.ldapOrgId=?4)";
			}else{
				query = "select act.actPatientId from ActPatient act where act.ralvabexID=?1 and act.status=?2 and act.userID=?3";
			}
			
			Query q = entityManager.createQuery(query);
			q.setParameter(1, patientId);
			q.setParameter(2, MySqlDataConstants.ACTIVE_STATUS);
			q.setParameter(3, user.getUserID());
			// Parameter 4 is bound only when the query text contains ?4, so this test must stay
			// identical to the one above.
			if(user.getPrimaryUserOrg() != null && user.getPrimaryUserOrg().getLdapOrgId() != null){
				q.setParameter(4, user.getPrimaryUserOrg().getLdapOrgId());
			}
			
			List<Long> actId = null;
			try{
				actId = q.getResultList();
			}catch (NoResultException e) {
				actId = null;
			}
			
			if (actId == null || actId.isEmpty()) {
				Long ldapOrgId = user.getPrimaryUserOrg() != null ? user.getPrimaryUserOrg().getLdapOrgId() : null;
				ActPatient act = new ActPatient();
				ACT actForSearch = new ACT();
				act.setRalvabexID(patientId);
				actForSearch.setPatientID(patientId);
				actForSearch.setUserId(user.getUserID());
				act.setPrimary(true);
				act.setUserID(user.getUserID());
				act.setLdapOrgId(ldapOrgId);
				actForSearch.setLdapOrgId(ldapOrgId);
				act.setStatus(MySqlDataConstants.ACTIVE_STATUS);


				// Both entities are committed in one transaction, so both rows are written
				// together.
				entityManager.getTransaction().begin();				
				entityManager.persist(act);
				entityManager.persist(actForSearch);
				entityManager.getTransaction().commit();
				log.info("Added userid: " + user.getUserID() + "and orgId:"+ ldapOrgId + " to ACT of the patient: " + patientId);
			}
		}finally{
			// Rolls back a transaction left open by a failed persist or commit, then closes the
			// EntityManager on every path.
			if(entityManager.getTransaction().isActive())
				entityManager.getTransaction().rollback();
			entityManager.close();
		}
		
	}
	
	
	public void createACTPatientData(Long patientId, Long userId,Long orgId) throws Exception{
		
		// The org object is always set, even for a null orgId, and its null LDAP org ID then
		// selects the user-only query.
		User user = new User();
		LdapOrg org = new LdapOrg();
		org.setLdapOrgId(orgId);
		user.setUserID(userId);
		user.setPrimaryUserOrg(org);
		
		createACTPatientData(patientId, user);
		
	}
	
	
}
