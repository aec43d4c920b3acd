package com.ralvabex.dao.admin;

import com.ralvabex.dao.customerproperties.CustomerProperties;
import com.ralvabex.datasource.cassandra.CqlCrud;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Thin admin layer over CqlCrud. Every query re-reads describeTables(), a map from table name to
 * keyspace, so results reflect the cluster at the time of the call.
 */
public class AdminDAO
{
    private CqlCrud           cqlCrud;
    private CustomerProperties customerProperties;

    /**
     * Dependency injection
     */
    public void setCqlCrud(CqlCrud cqlCrud)
    {
        this.cqlCrud = cqlCrud;
    }

    /**
     * Dependency injection
     */
    public void setCustomerProperties(CustomerProperties customerProperties)
    {
        this.customerProperties = customerProperties;
    }

    /**
     * Creates the patient schema (ie, column family)
     */
    public boolean createSchema(String orgId) throws Exception
    {
        String columnFamily = customerProperties.getColumnFamily(orgId);
        return createTable(columnFamily);
    }

    /**
    Creates the patient work schema (ie, column family)
     */
    public boolean createWorkSchema(String orgId) throws Exception
    {
        String columnFamily = customerProperties.getWorkColumnFamily(orgId);
        return createWorkTable(columnFamily);
    }

    /**
     * Creates the trace schema (ie, column family)
     */
    public boolean createTraceSchema(String orgId) throws Exception
    {
        String columnFamily = customerProperties.getTraceColumnFamily(orgId);
        return createTable(columnFamily);
    }

    /**
     * Creates the summary schema (ie, column family)
     */
    public boolean createSummarySchema(String orgId) throws Exception
    {
        String columnFamily = customerProperties.getSummaryColumnFamily(orgId);
        return createTable(columnFamily);
    }

    /**
     * Creates the event schema (ie, column family)
     */
    public boolean createEventSchema(String orgId) throws Exception
    {
        String columnFamily = customerProperties.getEventColumnFamily(orgId);
        return createTable(columnFamily);
    }

    /**
     * Creates the sequence store schema (ie, column family)
     */
    public boolean createSequenceStoreSchema(String orgId) throws Exception
    {
        String columnFamily = customerProperties.getSequenceStoreColumnFamily(orgId);
        return createTable(columnFamily);
    }

    /**
     * If the table does not already exist, then create it.
     */
    private boolean createTable(String columnFamily) throws Exception
    {
        // Returns false when a table of that name already exists, and does not create it. The
        // existence check ignores case and keyspace, so a same-named table in any keyspace counts.
        // The check and the create are separate calls.
        return !tableExists(columnFamily) ? cqlCrud.createTable(columnFamily) : false;
    }

    /**
     * If the table does not already exist, then create it as a WORK table.
     */
    private boolean createWorkTable(String columnFamily) throws Exception
    {
        // Same rule as createTable, but the table is created through createWorkTable instead.
        return !tableExists(columnFamily) ? cqlCrud.createWorkTable(columnFamily) : false;
    }

    /**
     * Checks to see if a keyspace exists
     */
    public boolean keyspaceExists(String keyspace) throws Exception
    {
        Map<String, String> tableToKeyspace = cqlCrud.describeTables();
        // A null map is treated as an empty cluster, so every lookup below answers false or empty.
        if (tableToKeyspace == null) return false;

        for (Map.Entry<String, String> entry : tableToKeyspace.entrySet())
        {
            // A keyspace is seen only if some table maps to it. The name match ignores case.
            if (entry.getValue().equalsIgnoreCase(keyspace)) return true;
        }

        return false;
    }

    /**
     * Returns the list of keyspaces currently in the cassandra cluster
     */
    public List<String> listKeyspaceNames() throws Exception
    {
        // Many tables share one keyspace, so a set removes the repeats. The resulting list has no
        // defined order, and names differing only in case are kept apart.
        Set<String> names = new HashSet<>();

        Map<String, String> tableToKeyspace = cqlCrud.describeTables();
        if (tableToKeyspace == null) return new ArrayList<>(names);

        for (Map.Entry<String, String> entry : tableToKeyspace.entrySet())
        {
            names.add(entry.getValue());
        }

        return new ArrayList<>(names);
    }

    /**
     * Returns the list of table names currently in the cassandra cluster
     */
    public List<String> listTableNames() throws Exception
    {
        // Passing null turns off the keyspace filter.
        return listTableNames(null);
    }

    /**
     * Returns the list of table names in the "ralvabex" keyspace currently in the cassandra cluster
     */
    public List<String> listRalvabexTableNames() throws Exception
    {
        return listTableNames("ralvabex");
    }

    /**
     * Returns the list of table names in the "system" keyspace currently in the cassandra cluster
     */
    public List<String> listSystemTableNames() throws Exception
    {
        return listTableNames("system");
    }

    /**
     * Returns the list of table names in the "system_traces" keyspace currently in the cassandra cluster
     */
    public List<String> listTraceTableNames() throws Exception
    {
        return listTableNames("system_traces");
    }

    /**
     * Checks to see if a table exists
     */
    public boolean tableExists(String tableName) throws Exception
    {
        Map<String, String> tableToKeyspace = cqlCrud.describeTables();
        if (tableToKeyspace == null) return false;

        for (Map.Entry<String, String> entry : tableToKeyspace.entrySet())
        {
            // Only the table name is compared, ignoring case. The keyspace is not checked.
            if (entry.getKey().equalsIgnoreCase(tableName)) return true;
        }

        return false;
    }

    /**
     * Returns the list of table names currently in the cassandra cluster,
     * limited to the given keyspace unless it is null
     */
    private List<String> listTableNames(String keyspace) throws Exception
    {
        List<String> names = new ArrayList<>();

        Map<String, String> tableToKeyspace = cqlCrud.describeTables();
        if (tableToKeyspace == null) return names;

        for (Map.Entry<String, String> entry : tableToKeyspace.entrySet())
        {
            // With a null keyspace, every table is listed. Otherwise the keyspace match ignores
            // case.
            if (keyspace == null || entry.getValue().equalsIgnoreCase(keyspace))
            {
                names.add(entry.getKey());
            }
        }

        return names;
    }
}
