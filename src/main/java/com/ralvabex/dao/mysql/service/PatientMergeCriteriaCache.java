package com.ralvabex.dao.mysql.service;

import com.ralvabex.dao.mysql.entity.MergeCriteria;
import com.ralvabex.dao.mysql.entity.MergeRuleType;
import com.ralvabex.datasource.mysql.DBConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Loads active patient merge criteria once and serves them grouped by organization id, then by
 * rule description.
 */
public class PatientMergeCriteriaCache {
	// Cache all the patient
	private static PatientMergeCriteriaCache cacheInstance = null;
	private static Logger log = Logger.getLogger(PatientMergeCriteriaCache.class.getName());
	//it will group all the criteria with the rule type in this map
	private static Map<Long, Map<String,List<MergeCriteria>>> patientRulesMap = new HashMap<Long, Map<String, List<MergeCriteria>>>();

	private PatientMergeCriteriaCache(){}
	
	public static PatientMergeCriteriaCache getInstance() {
		synchronized (PatientMergeCriteriaCache.class) {
			// The instance is assigned before the load, all under the class lock, so the load runs
			// once per instance. A failed load still leaves this instance in place.
			if(cacheInstance == null){
				cacheInstance = new PatientMergeCriteriaCache();
	    		EntityManager em = null;
	    		try{
	    			em = DBConnector.getMainFactory().createEntityManager();
	    			loadPatientCriteria(em);
	    		}finally{
	    			if(em!=null){
	    				em.close();
	    			}
	    		}
	    		log.info("Cached Merge Criteria in memory.");
	    	} 
		} 
		
		return cacheInstance;
	}
	
	// This removes the instance all together
	public static PatientMergeCriteriaCache setInstanceToNull() {
		synchronized (PatientMergeCriteriaCache.class) {
			cacheInstance = null;
			// Replacing the map as well as the instance makes the next getInstance reload from an
			// empty map. This method always returns null.
			patientRulesMap = new HashMap<Long, Map<String,List<MergeCriteria>>>();
    	}
    	return cacheInstance;
	}
	
	/*
	 * Eg: we are associating all the patient criteria like given name, family name, dob etc. with patient rule like global clique
 	 * We will create Map with Rule type like global clique, and add the list of criteria associated with the global clique
	 */
	@SuppressWarnings("unchecked")
	private static void loadPatientCriteria(EntityManager em) {
		try {
			String query = "select r, m from MergeRuleType r, MergeCriteria m where r.status= :status and m.mergeRuleType=r and m.recordType in (:patientTypes)";
			Query q = em.createQuery(query);
			q.setParameter("status",MySqlDataConstants.ACTIVE_STATUS);
			List<String> patientTypes= new ArrayList<String>();
			patientTypes.add(MySqlDataConstants.DTO_TYPE.PATIENT.getDtoName());
			patientTypes.add(MySqlDataConstants.DTO_TYPE.PATIENTCONTACT.getDtoName());
			patientTypes.add(MySqlDataConstants.DTO_TYPE.PATIENTIDS.getDtoName());
			
	    	
			q.setParameter("patientTypes",patientTypes);
			List<Object[]> results = q.getResultList();
			
			if(null != results && !results.isEmpty()){
		    	for(Object[] row: results) {
		    		
		    		MergeRuleType r = (MergeRuleType) row[0];
		    		MergeCriteria m = (MergeCriteria) row[1];
		    		
		    		List<MergeCriteria> criteria = null;
		    		
		    		if (null != r) {
		    			// The first row seen for an organization creates its inner map. Later rows
		    			// append to the list for their rule description. For example, rows (org 5,
		    			// "global clique", c1) and (org 5, "global clique", c2) give {5: {"global
		    			// clique": [c1, c2]}}.
		    			if(null == patientRulesMap.get(m.getOrganizationID())){ //check if organization is available
		    				criteria = new ArrayList<MergeCriteria>();
		    				patientRulesMap.put(m.getOrganizationID(), new HashMap<String, List<MergeCriteria>>());
		    			}else{
		    				//get the criteria based on the rule type so that we can add more criteria to the same rule type
		    				criteria = patientRulesMap.get(m.getOrganizationID()).get(r.getMergeRuleDesc());
		    			}
		    			
		    				if(criteria == null){
		    					criteria = new ArrayList<MergeCriteria>();
		    				}
		    			
		    			criteria.add(m); //put all the criteria associated with this rule type in the list
		    			patientRulesMap.get(m.getOrganizationID()).put(r.getMergeRuleDesc(),criteria); 
		    		} else {                     
		    			// A row with no rule type stops the whole load. It is caught below, so
		    			// rows added before it stay cached.
		    			throw new NullPointerException("Row Type was null.");
		    		} 
		    	}
			}
		} catch (Exception e) {
			// Load errors are only logged, so callers get whatever was cached before the failure.
			log.error("Error while fetching patient rules from Merge Criteria table...",e);
		}
	}
	
	/*
	 * For a given patient rule of the document, it returns list of criteria associated with the patient rule
	 */
	public List<MergeCriteria> getPatientCriteriaOfRuleType(String ruleType, Long orgId){
		List<MergeCriteria> criteria = null;
		
		if (null != orgId && null != patientRulesMap.get(orgId)) {
			criteria = patientRulesMap.get(orgId).get(ruleType);  
		}
		
		// defaulting to Ralvabex criteria
    	if (null == criteria || criteria.size() == 0) {
    		log.info("could not find org specific criteria defaulting to Ralvabex criteria");
    		if (null != patientRulesMap.get(MySqlDataConstants.RALVABEX_ORG_ID)) {
    			criteria = patientRulesMap.get(MySqlDataConstants.RALVABEX_ORG_ID).get(ruleType);
    		}
    	} 
		
		return criteria;
	}
	
	
	/*
	 * For a given patient rule type of the document, it returns map of criteria associated with the patient rule
	 */
	public Map<Integer,List<MergeCriteria>> getMultiplePatientCriteriaOfRuleType(String ruleType, Long orgId){
		List<MergeCriteria> criteria = null;
		if(null != orgId && null != patientRulesMap.get(orgId)){
			criteria =  patientRulesMap.get(orgId).get(ruleType);
		}

		// defaulting to Ralvabex criteria
    	if (null == criteria || criteria.size() == 0) {
    		log.info("could not find org specific criteria defaulting to Ralvabex criteria");
    		if (null != patientRulesMap.get(MySqlDataConstants.RALVABEX_ORG_ID)) {
    			criteria = patientRulesMap.get(MySqlDataConstants.RALVABEX_ORG_ID).get(ruleType);
    		}
    	} 
		
    	Map<Integer,List<MergeCriteria>> criteriaMap = new HashMap<Integer,List<MergeCriteria>>();
		if(null != criteria && !criteria.isEmpty()){
			for(MergeCriteria c : criteria){
				// Criteria are grouped by rule id in list order. For example, ids 1, 1, 2 give {1:
				// [a, b], 2: [c]}. The returned map is never null and is empty when no criteria
				// are found.
				if(criteriaMap.containsKey(c.getRuleID())){
					List<MergeCriteria> ruleCriteria = criteriaMap.get(c.getRuleID());
					if(ruleCriteria == null){
						ruleCriteria = new ArrayList<MergeCriteria>();
					}
					ruleCriteria.add(c);
					criteriaMap.put(c.getRuleID(), ruleCriteria);
				} else {
					List<MergeCriteria> ruleCriteria = new ArrayList<MergeCriteria>();
					ruleCriteria.add(c);
					criteriaMap.put(c.getRuleID(), ruleCriteria);
				}
			}
		}
		return criteriaMap;
	}	
}
