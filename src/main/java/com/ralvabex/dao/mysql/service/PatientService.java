/*
 * Loads, filters and saves `Patients` entities through JPA. `filterACTPatients` opens its own
 * entity manager on the main factory. `savePatient` and `getPatientFromUUID` use the Ralvabex
 * factory. The overloads that take an `EntityManager` leave transactions and closing to the
 * caller. `getPatientsById` delegates to `getPatientsByIds`, so both apply the same active-status
 * filter.
 */
package com.ralvabex.dao.mysql.service;

import com.ralvabex.dao.mysql.entity.Patients;
import com.ralvabex.datasource.mysql.DBConnector;
import com.ralvabex.security.Security;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class PatientService {
	private static Logger log = Logger.getLogger(PatientService.class
			.getName());
	
	/**
	 * A null or empty limit means no row cap; otherwise it must parse as an int (so "25" caps the
	 * result at 25 rows), or `Integer.parseInt` throws. The query text must select `Patients` rows
	 * for the unchecked result to hold.
	 */
	public List<Patients> executeQuery(String sql, EntityManager em,String limit) throws Exception {
		List<Patients> patients = null;	
		Query q = em.createQuery(sql);
		//set limit if specified
		if(limit!=null&&!limit.equals("")){
			q.setMaxResults(Integer.parseInt(limit));
		}
		patients = q.getResultList();
		return patients;
	}

	public List<Patients> filterACTPatients(List<Patients> patients,
			Long userId, Set<Long> limitorgids) {
		List<Patients> authorizedPatients = new ArrayList<Patients>();
		// An empty or null input returns an empty list without touching the database.
		if (patients != null && !patients.isEmpty()) {
			List<Long> ids = new ArrayList<Long>();
			for (Patients p : patients) {
				ids.add(p.getId());
			}
			EntityManager em = DBConnector.getMainFactory()
					.createEntityManager();
			try {
				StringBuffer query = new StringBuffer(
						"select ralvabexID from ActPatient where ralvabexID in (:ids) and (userID = :userId or ldapOrgId in (:limitorgids)) and status=:status");
				Query q = em.createQuery(query.toString());

				q.setParameter("ids", ids);
				q.setParameter("userId", userId);
				q.setParameter("limitorgids", limitorgids);
				q.setParameter("status", MySqlDataConstants.ACTIVE_STATUS);
				// `ids` now holds only the `ralvabexID` values that passed the user/org and
				// active-status check.
				ids = q.getResultList();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				// no patient counts as authorized when the check fails
				ids = new ArrayList<Long>();
			} finally {
				if (em.isOpen()) {
					em.close();
				}
			}

			// Keeps input order and any duplicates. For example, patients 1, 2 and 3 with
			// authorized ids [3, 1] yield patients [1, 3].
			for (Patients p : patients) {
				boolean exist = false;
				// Unboxing to long means a patient with a null id throws `NullPointerException`
				// here.
				long patientId = p.getId();
				for (Long id : ids) {
					if (id.longValue() == patientId) {
						exist = true;
						break;
					}
				}
				if (exist) {
					authorizedPatients.add(p);
				}
			}
		}
		return authorizedPatients;
	}


	/**
	 * Owns its transaction. If `merge` or `commit` throws, the finally block rolls back and the
	 * exception propagates. The returned object is the managed copy from `merge`, not the
	 * argument.
	 */
	public Patients savePatient(Patients patient) throws Exception{
		EntityManager em = DBConnector.getRalvabexFactory().createEntityManager();
		Patients p = null;
		try {
			em.getTransaction().begin();
			p = savePatient(patient, em);
			em.getTransaction().commit();

		} finally {
			// After a successful commit the transaction is no longer active, so rollback runs only
			// on the failure path.
			if(em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
		return p;
	}

	/**
	 * The timestamp is set on the caller's object before `merge`, so that object also carries the
	 * new update time.
	 */
	public Patients savePatient(Patients patient, EntityManager em) throws Exception{
		patient.setUpdateTimestamp(new Timestamp(System.currentTimeMillis()));
		patient = em.merge(patient);
		return patient;
	}
	
	//returns null if there is no patient associated with the UUID passed in. Else the Patient object
	public Patients getPatientFromUUID(String uuid) throws Exception {
		Patients p = null;
		// A null uuid returns null without opening an entity manager.
		if (null != uuid) {
			EntityManager entityManager = DBConnector.getRalvabexFactory().createEntityManager();
			try {
				Security sec = Security.getInstance();
				String query = "Select p from Patients p, PatientIds pid where pid.externalId = :id and p.id=pid.patientId and pid.externalSource = :source";
				Query q = entityManager.createQuery(query);
				// Both columns are compared in encrypted form, so the parameters go through the
				// same `encrypt(value, null)` call.
				q.setParameter("id", sec.encrypt(uuid, null));
				q.setParameter("source", sec.encrypt("Ralvabex-UUID", null));
				List<Patients> ps = q.getResultList();
				if (null != ps && !ps.isEmpty()) {
					// When several rows match, the first returned is used; the query sets no
					// order.
					p = ps.get(0);
				}	
			} catch (Exception e) {
				log.error("Error occured at getPatientRalvabexId",e);
				throw e;				
			} finally {
				entityManager.close();
			}
		}
		return p;
	}
	
	public Patients getPatientsById(Long patientId, EntityManager em) throws Exception {
		Patients patient = null;
		List<Long> ids = new ArrayList<Long>();
		ids.add(patientId);
		List<Patients> patients = getPatientsByIds(ids, em);
		if(null != patients && !patients.isEmpty()) {
			patient = patients.get(0);
		}
		return patient;
	}
	
	public List<Patients> getPatientsByIds(List<Long> patientsIds, EntityManager em) throws Exception {
		List<Patients> patients = new ArrayList<Patients>();
		// Ids that are missing or not active are dropped, so the result can be shorter than the
		// input list.
		String sql = "from Patients p where p.id in (:ids) and p.status = :status";
        Query q = em.createQuery(sql);
        q.setParameter("status", MySqlDataConstants.ACTIVE_STATUS);
        q.setParameter("ids", patientsIds);
        patients = q.getResultList();
        return patients;
	}
}
