package com.ralvabex.dao.mysql.service;

import com.ralvabex.dao.mysql.entity.ApxConfig;
import com.ralvabex.datasource.mysql.DBConnector;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

/**
 * Lazily created singleton that caches the active ApxConfig param/value pairs. The pairs are
 * loaded on the first getInstance call, and on each later one until a load succeeds.
 */
public class ApxConfigService
{
  private static Map<String,String> configParams=Collections.synchronizedMap(new HashMap<String,String>());
  private static Logger log = Logger.getLogger(ApxConfigService.class.getName());
  private static ApxConfigService instance=null;

  /**
   * Errors are logged and false is returned, which can leave the cache empty or partly filled. If
   * a param name is duplicated, the last row read wins.
   */
  private static boolean loadConfigParams() {
    EntityManager em=DBConnector.getRalvabexFactory().createEntityManager();
    try {
      String query="select a from ApxConfig a where a.status='active'";
      List<ApxConfig> configs=em.createQuery(query).getResultList();
      if(configs!=null) {
        for(ApxConfig config : configs) {
          configParams.put(config.getParam(),config.getValue());  
        }
      }
      return true;
    }
    catch (Exception e) {
      log.error("Error occured while fetching configuration params", e);
    }
    finally { em.close(); }
    return false;
  }
  
  private ApxConfigService() { }
  public static ApxConfigService getInstance() {
    synchronized(ApxConfigService.class) {
      if(instance==null) {
        instance=new ApxConfigService();
        if(!loadConfigParams()) {
          // not kept, so the next call loads again
          instance=null;
          return new ApxConfigService();
        }
      }
    }
    return instance;
  }
  
  /**
   * The next getInstance reloads from the database. The map is not cleared, so params no longer
   * active keep their old values. This method always returns null.
   */
  public static ApxConfigService setInstanceToNull() {
    synchronized(ApxConfigService.class) {
      instance=null;
    }
    return instance;
  }
  
  public String getConfParamValue(String param) {
    String value=null;
    if(param!=null) {
      value=configParams.get(param);
    }
    return value;
  }
  
  public static String getParamValue(String param) {
    return getInstance().getConfParamValue(param);
  }
}
