/*
 * Holds an aggregate key and a column name in two public mutable fields; only code in this package
 * can construct one.
 */
package com.ralvabex.dao.summary;

public class AggregateKeyAndAggregateColumn {
    public String aggregateKey;
    public String aggregateColumnName;

    AggregateKeyAndAggregateColumn(String aggregateKey, String aggregateColumnName) {
        this.aggregateKey = aggregateKey;
        this.aggregateColumnName = aggregateColumnName;
    }

    @Override
    public String toString() {
        return "[AggregateKeyAndAggregateColumn: " + "aggregateKey=" + aggregateKey + "; aggregateColumnName=" + aggregateColumnName + "]";
    }
}
