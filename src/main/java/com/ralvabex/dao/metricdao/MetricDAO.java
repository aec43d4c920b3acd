/*
 * Stores metrics in a Cassandra column family through CqlCrud and reads them back, with one row
 * per metric series and one column per timestamp. The row key joins object id, object type, metric
 * type and period type. The column name starts with the timestamp string and may add group type
 * and id, so a series is read by one row key over a range of column names. put encodes each metric
 * with MetricDataUtility and writes through a fresh LocalCqlCache. The range get decodes every
 * result up front, while the single-bound get returns a lazy MetricIterator; setCqlCrud and
 * setMetricColumnFamily must both be called first.
 */
package com.ralvabex.dao.metricdao;

import com.ralvabex.datasource.cassandra.ColumnAndValue;
import com.ralvabex.datasource.cassandra.CqlCrud;
import com.ralvabex.datasource.cassandra.LocalCqlCache;
import com.ralvabex.model.metric.Metric;
import com.ralvabex.utility.DataSourceUtility;
import com.ralvabex.utility.TimeHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class MetricDAO {
	
	/**
	 * Built with the default constructor, so it uses Security.getInstance(). put and both get
	 * paths pass true for compression, which keeps the write and read formats matched.
	 */
	private MetricDataUtility dataUtility = new MetricDataUtility();
    private CqlCrud cqlCrud;
    private String metricColumnFamily;

    public MetricDAO() {}

    public void setCqlCrud(CqlCrud cqlCrud) {
        this.cqlCrud = cqlCrud;
    }

    public void setMetricColumnFamily(String metricColumnFamily) {
        this.metricColumnFamily = metricColumnFamily;
    }

    public void put(List<Metric> metrics) throws Exception {
    	// A new cache is built on each call, so separate put calls never share a cache instance.
    	// It is flushed once, after every metric in the list has been handed to saveRawData.
    	LocalCqlCache localCqlCache = getLocalCqlCache();
    	for (Metric metric : metrics) {
    		String key = prepareKey(metric);
        	String column = prepareColumn(metric);
        	byte[] data = dataUtility.makeMetricBytes(metric, true);
        	DataSourceUtility.saveRawData(localCqlCache, key, column, data, metricColumnFamily);
		}
    	// An empty list still reaches this flush.
    	localCqlCache.flush();
    }

    public Iterator<Metric> get(Metric model, long startTime, long endTime) throws Exception {
    	String key = prepareKey(model);
    	// A zero startTime or endTime becomes a null bound here and is passed to readColumns
    	// unchanged.
    	String beg = prepareSearchColumn(model, startTime);
    	String end = prepareSearchColumn(model, endTime);
    	SortedMap<String, ByteBuffer> results = DataSourceUtility.readColumns(cqlCrud, key, beg, end, metricColumnFamily);
    	List<Metric> metrics = new ArrayList<Metric>();
    	// A SortedMap iterates in ascending column-name order, so metrics are returned in that
    	// order, all decoded before the iterator is handed back.
    	for (Map.Entry<String, ByteBuffer> element : results.entrySet()) {
    		ByteBuffer buffer = element.getValue();
    		Metric metric = dataUtility.getMetric(DataSourceUtility.getBytes(buffer), true);
    		metrics.add(metric);
    	}
    	return metrics.iterator();
    }

    public Iterator<Metric> get(Metric model, long timeInMillis) throws Exception {
        return new MetricIterator(model, timeInMillis);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    // Inner Classes //////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private class MetricIterator implements Iterator<Metric> {
        Iterator<ColumnAndValue> metricColumnAndValue;

        public boolean hasNext() {
            return metricColumnAndValue.hasNext();
        }

        /**
         * Returns null at the end, and throws when a column cannot be read or decoded.
         */
        public Metric next() {
            if (!hasNext()) {
                return null;
            }
            try {
                ColumnAndValue columnAndValue = metricColumnAndValue.next();
                // Checked decode errors are wrapped because Iterator.next cannot declare them.
                return dataUtility.getMetric(DataSourceUtility.getBytes(columnAndValue.value), true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void remove() {
            throw new UnsupportedOperationException("Column Family Iterators cannot remove columns");
        }

        /**
         * The key and starting column are computed once, so the column iterator is fixed when this
         * object is built.
         */
        private MetricIterator(Metric model, long timeInMillis) throws Exception {
        	String key = prepareKey(model);
        	String startingColumn = prepareSearchColumn(model, timeInMillis);
            metricColumnAndValue = cqlCrud.getAllColumns(metricColumnFamily, key, startingColumn, false);
        }
    }
    
    private LocalCqlCache getLocalCqlCache() {
    	LocalCqlCache localCqlCache = new LocalCqlCache();
    	localCqlCache.setBufferSize(0);
    	localCqlCache.setDontFlush(true);
    	localCqlCache.setCqlCrud(cqlCrud);
    	return localCqlCache;
    }
    
    private String prepareKey(Metric metric) {
    	// Example: id 42, type user, metric steps and period day give 42__user__steps__day. A null
    	// field appears as the text null.
    	return metric.getObjectId() + "__" + metric.getObjectType() + "__" + metric.getMetricType() + "__" + metric.getPeriodType();
    }	
    
    private String prepareColumn(Metric metric) {
    	String column = TimeHelper.convertToString(metric.getTimestamp());
    	// The group suffix is added only when both group type and id are set, giving T__team__7.
    	// If either is missing, the column is the bare timestamp string T.
    	if(metric.getGroupType() != null && metric.getGroupId() != null) {
    		column = column + "__" + metric.getGroupType() + "__" + metric.getGroupId();
    	}
    	return column;
    }
    
    private String prepareSearchColumn(Metric metric, long timestamp) {
    	if(timestamp == 0L)
    		return null;
    	String column = TimeHelper.convertToString(timestamp);
    	// Unlike prepareColumn, the group type is appended even without a group id, giving
    	// T__team, which is a string prefix of every T__team__id column.
    	if (metric.getGroupType() != null) {
    		column = column + "__" + metric.getGroupType();
    		if (metric.getGroupId() != null) {
        		column = column + "__" + metric.getGroupId();
        	}
    	}
    	return column;
    }	
}
