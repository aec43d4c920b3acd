package com.ralvabex.dao.customerproperties;

import com.ralvabex.dao.mysql.service.deprecated.OrgConfigurationService;
import com.ralvabex.dao.mysql.service.deprecated.OrgPropertiesMap;

/**
 * The active org properties as read from MySQL when this object is made; the column family
 * getters come from OrgPropertiesMap and throw when an org or property is missing.
 */
public class CustomerProperties extends OrgPropertiesMap {

	private static final long serialVersionUID = 1L;

	public CustomerProperties() throws Exception {
		setOrgIdToPropsMap(new OrgConfigurationService().getOrgPropertiesMap().getOrgIdToPropsMap());
	}
}
