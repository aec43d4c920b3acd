/*
 * Tests the org property and LDAP org reads and writes of OrgConfigurationService against the
 * database, using random org ids so each test sees only its own property rows. Rows are marked
 * inactive with direct SQL updates to show that reads skip inactive rows and that writes do not
 * reuse them.
 */
package com.ralvabex.dao.mysql.service.deprecated;

import static com.ralvabex.datasource.mysql.MySqlTestSupport.*;
import static org.junit.Assert.*;

import com.ralvabex.dao.mysql.entity.LdapOrg;
import com.ralvabex.dao.mysql.entity.OrgProperties;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class OrgConfigurationServiceTest {

	private final OrgConfigurationService service = new OrgConfigurationService();

	@Test
	public void setOrgPropertyCreatesThenUpdatesActiveRows() throws Exception {
		long org = randomId();
		service.setOrgProperty(org, "a", "1");
		service.setOrgProperty(org, "b", "2");
		// Setting "a" again updates its active row in place, so the org keeps two rows and "a" now
		// holds "3".
		service.setOrgProperty(org, "a", "3");
		List<OrgProperties> props = service.getOrgProperties(org);
		assertEquals(2, props.size());
		assertEquals("3", props.stream().filter(p -> p.getPropertyName().equals("a")).findFirst().get().getPropertyValue());

		// an inactive row is neither returned nor reactivated: setting it again adds a row
		update("update org_properties set status = 'inactive' where ldap_org_id = ? and property_name = 'b'", org);
		assertEquals(1, service.getOrgProperties(org).size());
		service.setOrgProperty(org, "b", "4");
		// The count is taken from the table itself, so it includes the inactive "b" row as well as
		// the new active one.
		assertEquals(2, query("select 1 from org_properties where ldap_org_id = ? and property_name = 'b'", org).size());
		// An org with no rows gives an empty list, not null.
		assertTrue(service.getOrgProperties(randomId()).isEmpty());
	}

	@Test
	public void getOrgPropertiesMapGroupsActiveRowsByOrg() throws Exception {
		long org = randomId(), other = randomId();
		service.setOrgProperty(org, "x", "1");
		service.setOrgProperty(org, "y", "2");
		service.setOrgProperty(other, "x", "9");
		update("update org_properties set status = 'inactive' where ldap_org_id = ? and property_name = 'y'", org);
		OrgPropertiesMap map = service.getOrgPropertiesMap();
		// The map is keyed by org id; the inactive "y" row is left out, so this org's list holds
		// only "x", and the other org's row sits under its own key.
		List<OrgProperties> props = map.getOrgIdToPropsMap().get(org);
		assertEquals(1, props.size());
		assertEquals("1", props.get(0).getPropertyValue());
		assertEquals("9", map.getOrgIdToPropsMap().get(other).get(0).getPropertyValue());
	}

	@Test
	public void getLdapOrgsReturnsOnlyActiveOrgs() {
		LdapOrg active = new LdapOrg(), inactive = new LdapOrg();
		active.setStatus("active");
		inactive.setStatus("inactive");
		persist(active, inactive);
		// Other orgs may already exist in the table, so the test checks for these two ids rather
		// than the size of the list.
		List<Long> ids = service.getLdapOrgs().stream().map(LdapOrg::getLdapOrgId).collect(Collectors.toList());
		assertTrue(ids.contains(active.getLdapOrgId()));
		assertFalse(ids.contains(inactive.getLdapOrgId()));
	}
}
