/*
 * Lists five kinds of query; the constants carry no data or behavior.
 */
package com.ralvabex.dao.seqstore.store;

public enum QueryType {
    QuerySubjectStore,
    QuerySubjectPathStore,
    QuerySubjectPathValueStore,
    QueryForKey,
    QueryForValue
}
