/*
 * Holds each organization's property rows in memory, keyed by org id, and answers lookups of named
 * settings for an org. addProperty keeps at most one entry per exact property name within an org
 * and replaces the older one. The named getters each pass a fixed property name to
 * parserUserConfig. That method parses the string org id, scans that org's list, and throws when
 * the org or the name is missing.
 */
package com.ralvabex.dao.mysql.service.deprecated;

import com.ralvabex.dao.mysql.entity.OrgProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgPropertiesMap implements Serializable{
	private static final long serialVersionUID = 1L;
	private Map<Long, List<OrgProperties>> orgIdToPropsMap = new HashMap<Long, List<OrgProperties>>();
	
	public OrgPropertiesMap() {
	}

	public void addProperty(Long orgId, OrgProperties property) {
		List<OrgProperties> props = this.orgIdToPropsMap.get(orgId);
		// A first property for an org gets a fresh list, which the put below stores in the map.
		if( props == null ){
			props = new ArrayList<OrgProperties>();
		}
		OrgProperties match = null;
		for( OrgProperties prop : props ){
			if( prop.getPropertyName().equals(property.getPropertyName()) ){
				match = prop;
				break;
			}
		}
		// Replacing removes the old entry and appends the new one, so an updated property moves to
		// the end of its list.
		if( match != null ){
			props.remove(match);
		}
		props.add(property);
		this.orgIdToPropsMap.put(orgId, props);
	}

	public void setOrgIdToPropsMap(Map<Long, List<OrgProperties>> orgIdToPropsMap) {
		// Swaps in the caller's map itself, so later adds and lookups read and change that map.
		this.orgIdToPropsMap = orgIdToPropsMap;
	}

	public Map<Long, List<OrgProperties>> getOrgIdToPropsMap() {
		return orgIdToPropsMap;
	}
	
    public String getColumnFamily(String orgId) throws Exception {
    	return this.parserUserConfig(orgId, "patient_datastore_folder");
    }
    
    public String getTraceColumnFamily(String orgId) throws Exception {
    	return this.parserUserConfig(orgId, "trace_datastore_folder");
    }
    
	public String getSummaryColumnFamily(String orgId) throws Exception {
		return this.parserUserConfig(orgId, "summary_datastore_folder");
	}

	public String getEventColumnFamily(String orgId) throws Exception {
		return this.parserUserConfig(orgId, "event_datastore_folder");
	}
	
	public String getSequenceStoreColumnFamily(String orgId) throws Exception {
		return this.parserUserConfig(orgId, "sequence_store_datastore_folder");
	}
	
	public String getWorkColumnFamily(String orgId) throws Exception {
		return this.parserUserConfig(orgId, "work_datastore_folder");
	}
    
    public String getAFSFolder(String orgId) throws Exception {
    	return this.parserUserConfig(orgId, "afs_datastore_folder");
    }
    
    public String getPrimaryAssignAuthority(String orgId) throws Exception {
    	return this.parserUserConfig(orgId, "primary_assign_authority");
    }
    
	private String parserUserConfig(String orgId, String propertyName) throws Exception {
		if (orgId == null) {
			throw new Exception("OrgId cannot be null");
		}
		String value = null;
		// The org id must parse as a long: "42" looks up key 42L, and a non-numeric id makes
		// Long.parseLong throw NumberFormatException.
		List<OrgProperties> orgProps = this.orgIdToPropsMap.get(Long.parseLong(orgId));
		if (null != orgProps && !orgProps.isEmpty()) {
				for (OrgProperties prop : orgProps) {
					// Names match here regardless of case, while addProperty deduplicates by exact
					// name. Two case variants can both be stored, and the first one in list order
					// is returned.
					if (prop.getPropertyName().equalsIgnoreCase(propertyName)) {
						value = prop.getPropertyValue();
						break;
					}
				}
				if (value == null) {
					throw new Exception("Property: "+propertyName+" is not found for this orgId:" + orgId);
				}
				return value;
			
		} else {
			throw new Exception("No org properties found for this org:" + orgId);
		} 
	}
}
