/*
 * Plain bean whose getter and setter pairs define the JSON form that MetricJSONParser reads and
 * writes. The parser's ObjectMapper keeps Jackson's defaults, so a JSON property with no matching
 * setter makes parsing fail.
 */
package com.ralvabex.model.metric;

/**
 * One measured value of an object (objectId, objectType) for a metric and period, at a time,
 * optionally within a group.
 */
public class Metric {

	private String objectId;
	private String objectType;
	private String metricType;
	private String periodType;
	/**
	 * Primitive, so a timestamp that is unset or absent from the JSON reads as 0, never null.
	 */
	private long timestamp;
	private String groupType;
	private String groupId;
	/**
	 * Primitive as well: an unset value reads as 0.0 and is still written to JSON.
	 */
	private double value;

	public String getObjectId()
	{
		return objectId;
	}

	public void setObjectId(String objectId)
	{
		this.objectId = objectId;
	}

	public String getObjectType()
	{
		return objectType;
	}

	public void setObjectType(String objectType)
	{
		this.objectType = objectType;
	}

	public String getMetricType()
	{
		return metricType;
	}

	public void setMetricType(String metricType)
	{
		this.metricType = metricType;
	}

	public String getPeriodType()
	{
		return periodType;
	}

	public void setPeriodType(String periodType)
	{
		this.periodType = periodType;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public String getGroupType()
	{
		return groupType;
	}

	public void setGroupType(String groupType)
	{
		this.groupType = groupType;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	public double getValue()
	{
		return value;
	}

	public void setValue(double value)
	{
		this.value = value;
	}
}
