/*
 * Reads MergeCriteria rows for an organization from the main database. One method filters by an
 * active merge rule type's description and orders by rule type ID. The other filters by record
 * type and falls back to default-org rows. Each opens and closes its own EntityManager, and on any
 * error it logs and returns null.
 */
package com.ralvabex.dao.mysql.service;

import com.ralvabex.dao.mysql.entity.MergeCriteria;
import com.ralvabex.datasource.mysql.DBConnector;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class MergeCriteriaService
{

  private static Logger log = Logger.getLogger(MergeCriteriaService.class.getName());
  

  public List<MergeCriteria> loadOrgMergeCriteriaForRuleType(Long orgId, String ruleType) {
    EntityManager em = DBConnector.getMainFactory().createEntityManager();
    List<MergeCriteria> results=null;
    try {
      // Joins each criterion to its MergeRuleType by description and org. There is no default-org
      // fallback here, so an org with no matching rows gets an empty list.
      String query = "select m from MergeRuleType r, MergeCriteria m where r.status= :status and m.mergeRuleType=r and r.mergeRuleDesc = :ruleType and m.organizationID= :orgId order by (r.mergeRuleTypeId)";
      Query q=em.createQuery(query);
      q.setParameter("status", MySqlDataConstants.ACTIVE_STATUS);
      q.setParameter("orgId", orgId);
      q.setParameter("ruleType", ruleType);
      results=q.getResultList(); 
    } catch (Exception e) {
        log.error("Error while fetching data from Merge Criteria table...", e);
    }
    finally {
      em.close();
    }
    return results;
  }


  /**
   * If the org has no criteria for the record type, the defaults stored under RALVABEX_ORG_ID are
   * returned. Any error is logged and gives null.
   */
  public List<MergeCriteria> loadOrgMergeCriteria(Long orgId, String recordType) {
    EntityManager em = DBConnector.getMainFactory().createEntityManager();
    List<MergeCriteria> results=null;
    try {
      String query = "from MergeCriteria where organizationID = :orgId and recordType = :recordType";
      Query q=em.createQuery(query);
      q.setParameter("orgId", orgId);
      q.setParameter("recordType", recordType);
      results=q.getResultList();
      if(results==null || results.isEmpty()) {
        // Only orgId is rebound and recordType keeps its value, so the fallback returns the
        // defaults for the same record type.
        q.setParameter("orgId", MySqlDataConstants.RALVABEX_ORG_ID);
        results=q.getResultList();
      }
    }
    catch (Exception e) {
      log.error(e.getMessage(), e);
    }
    finally {
      em.close();
    }
    return results;  
  }
}
