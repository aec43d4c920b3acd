/*
 * Writes four metrics for one object into a new, randomly named table and reads them back through
 * both get forms. The checks cover range bounds, time ordering, and filtering by group type and
 * id.
 */
package com.ralvabex.dao.metricdao;

import static org.junit.Assert.*;

import com.ralvabex.TestOrg;
import com.ralvabex.model.metric.Metric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class MetricDAOTest {

	private static Metric metric(String objectId, long time, String groupType, String groupId, double value)
	{
		Metric metric = new Metric();
		metric.setObjectId(objectId);
		metric.setObjectType("patient");
		metric.setMetricType("documents");
		metric.setPeriodType("hour");
		metric.setTimestamp(time);
		metric.setGroupType(groupType);
		metric.setGroupId(groupId);
		metric.setValue(value);
		return metric;
	}

	private static List<Double> values(Iterator<Metric> it)
	{
		List<Double> values = new ArrayList<>();
		it.forEachRemaining(m -> values.add(m.getValue()));
		return values;
	}

	@Test
	public void putsAndReadsMetricsBetweenTimesAndFromATime() throws Exception
	{
		// A UUID without dashes gives a unique table name, so reruns never see old rows.
		String cf = "metric_" + UUID.randomUUID().toString().replace("-", "");
		TestOrg.crud().createTable(cf);
		MetricDAO dao = new MetricDAO();
		dao.setCqlCrud(TestOrg.crud());
		dao.setMetricColumnFamily(cf);
		String id = UUID.randomUUID().toString();
		dao.put(Arrays.asList(metric(id, 1000L, null, null, 1), metric(id, 2000L, null, null, 2), metric(id, 30000L, null, null, 3),
				metric(id, 2000L, "org", "7", 20)));

		Metric model = metric(id, 0L, null, null, 0);
		// The range 1000 to 2001 takes both values at 2000 and leaves out 30000. At the tied time,
		// the ungrouped 2.0 comes before the org group's 20.0, and a model with no group matches
		// every group.
		assertEquals(Arrays.asList(1.0, 2.0, 20.0), values(dao.get(model, 1000L, 2000L + 1)));
		// Bounds of 0 and 0 return all four metrics in time order.
		assertEquals(Arrays.asList(1.0, 2.0, 20.0, 3.0), values(dao.get(model, 0L, 0L)));
		// Starting from 2000 returns both 2000 values and then 30000.
		assertEquals(Arrays.asList(2.0, 20.0, 3.0), values(dao.get(model, 2000L)));
		// Setting the group type and id narrows the result to that group; equal bounds of 2000
		// still return its metric.
		assertEquals(Arrays.asList(20.0), values(dao.get(metric(id, 0L, "org", "7", 0), 2000L, 2000L)));
		// An unknown object id gives an empty iterator.
		assertFalse(dao.get(metric("other", 0L, null, null, 0), 0L).hasNext());
	}
}
