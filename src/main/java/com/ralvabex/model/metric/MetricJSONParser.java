/*
 * Converts a Metric to JSON and back through one static Jackson ObjectMapper shared by every
 * parser instance.
 */
package com.ralvabex.model.metric;

import com.fasterxml.jackson.databind.ObjectMapper;

public class MetricJSONParser {

	private static ObjectMapper objectMapper = new ObjectMapper();

	public String toJSON(Metric metric) throws Exception
	{
		return objectMapper.writeValueAsString(metric);
	}

	public Metric parseMetricTypeData(String json) throws Exception
	{
		return objectMapper.readValue(json, Metric.class);
	}
}
