/*
 * Command-line tool that creates Cassandra tables (column families) for one organization. main
 * builds the tool, and its constructor parses the options into fields. executeProgram then runs
 * setup, run and done in that order, or prints usage when parsing cleared runProgram. setup opens
 * the output file for appending and wires an AdminDAO to the Cassandra connection and a
 * CustomerProperties instance. run asks the DAO to create each selected table and appends the name
 * of each table it actually created to the output file, while tables that already exist are
 * reported on the console only.
 */
package com.ralvabex.dao.cmdline;

import com.ralvabex.dao.admin.AdminDAO;
import com.ralvabex.dao.customerproperties.CustomerProperties;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class CreateColumnFamilies extends CmdLineBase
{
    private String columnFamily;
    private String traceCF;
    private String summaryCF;
    private String eventCF;
    private String sequenceStoreCF;
    private String workAreaCF;

    private String              orgId;
    private CustomerProperties  customerProperties;

    private FileOutputStream    fileOut;
    private PrintStream         printOut;

    private AdminDAO           dao;

    /**
     * Options are added to the shared cOptions when the class is initialized, before main parses
     * any arguments. Each table option takes a value, but only its presence matters, because run
     * replaces the value with the name CustomerProperties gives for the org. "input" is registered
     * so the parser accepts it instead of rejecting it as an unrecognized option.
     */
    static
    {
        cOptions.addOption(null, "columnFamily", true, "Patient Column family - optional");
        cOptions.addOption(null, "traceColumnFamily", true, "Trace Column family - optional");
        cOptions.addOption(null, "summaryColumnFamily", true, "Summary Column family - optional");
        cOptions.addOption(null, "eventColumnFamily", true, "Event Column family - optional");
        cOptions.addOption(null, "sequenceStoreColumnFamily", true, "Sequence Store Column family - optional");
        cOptions.addOption(null, "workAreaColumnFamily", true, "Work Area Column family - optional");
        cOptions.addOption(null, "orgId", true, "OrgId - required");
        cOptions.addOption(null, "input", true, "No input required!");

    }

    public static void main(String[] args)
    {
        int status = 0;
        // Any failure during parsing, setup or run is printed and ends the process with status 1;
        // on success done exits with status 0 itself, so this finally block is not reached.
        try
        {
            CreateColumnFamilies createColumnFamilies = new CreateColumnFamilies(args);

            createColumnFamilies.executeProgram();
        }
        catch (Throwable e)
        {
            System.out.println("ERROR: " + e);
            e.printStackTrace();
            status = 1;
        }
        finally
        {
            System.exit(status);
        }
    }

    private CreateColumnFamilies(String[] args)
    {
        parseCommandLine(args);
    }

    @Override
    protected void setup() throws Exception
    {
        // Order matters here: setupAdminDao hands the DAO the cqlCrud and customerProperties
        // references as they are at that moment, so it has to run after setUpCassandra and
        // setupCustomerProperties.
        setupOutputFile();
        setupObjectMapper();
        setUpCassandra(false);
        setupCustomerProperties();
        setupAdminDao();

    }

    private void setupCustomerProperties() throws Exception
    {
        customerProperties = new CustomerProperties();
    }

    private void setupAdminDao()
    {
        dao = new AdminDAO();
        dao.setCqlCrud(cqlCrud);
        dao.setCustomerProperties(customerProperties);
 
    }

    private void setupOutputFile() throws FileNotFoundException
    {
        // The file is opened in append mode, so each run adds its created table names after those
        // of earlier runs instead of overwriting them.
        fileOut = new FileOutputStream(outputFile, true);
        printOut = new PrintStream(fileOut);
    }

    @Override
    protected void executeProgram() throws Exception
    {
        // parseCommandLine clears runProgram when no arguments are given or they fail to parse.
        if (runProgram)
        {
            setup();
            run();
            done();
        }
        else
        {
            printUsage("CreateColumnFamilies");
        }
    }

    @Override
    protected void run()  throws Exception
    {
        System.out.println();
        System.out.println("Creating column families for org "+ orgId +"...");

        // The option only selects the column family. The one created is named by
        // customerProperties for the org, and that name is printed and recorded.
        if (columnFamily != null)
        {
            columnFamily = customerProperties.getColumnFamily(orgId);
            // createSchema returns false when AdminDAO already finds a table of that name,
            // compared case-insensitively, so only newly created tables reach the output file.
            if (dao.createSchema(orgId))
            {
                System.out.println("patient column family created: " + columnFamily);
                printOut.println(columnFamily);
            }
            else
            {
                System.out.println("patient column family already exists: " + columnFamily);
            }
        }

        if (traceCF != null)
        {
            traceCF = customerProperties.getTraceColumnFamily(orgId);
            if (dao.createTraceSchema(orgId))
            {
                System.out.println("trace column family created: " + traceCF);
                printOut.println(traceCF);
            }
            else
            {
                System.out.println("trace column family already exists: " + traceCF);
            }
        }

        if (summaryCF != null)
        {
            summaryCF = customerProperties.getSummaryColumnFamily(orgId);
            if (dao.createSummarySchema(orgId))
            {
                System.out.println("summary column family created: " + summaryCF);
                printOut.println(summaryCF);
            }
            else
            {
                System.out.println("summary column family already exists: " + summaryCF);
            }
        }

        if (eventCF != null)
        {
            eventCF = customerProperties.getEventColumnFamily(orgId);
            if (dao.createEventSchema(orgId))
            {
                System.out.println("event column family created: " + eventCF);
                printOut.println(eventCF);
            }
            else
            {
                System.out.println("event column family already exists: " + eventCF);
            }
        }

        if (sequenceStoreCF != null)
        {
            sequenceStoreCF = customerProperties.getSequenceStoreColumnFamily(orgId);
            if (dao.createSequenceStoreSchema(orgId))
            {
                System.out.println("sequence store column family created: " + sequenceStoreCF);
                printOut.println(sequenceStoreCF);
            }
            else
            {
                System.out.println("sequence store family already exists: " + sequenceStoreCF);
            }
        }

        if (workAreaCF != null)
        {
            // The work area table goes through createWorkSchema, which calls
            // cqlCrud.createWorkTable; the other five tables all use AdminDAO's createTable path.
            workAreaCF = customerProperties.getWorkColumnFamily(orgId);
            if (dao.createWorkSchema(orgId))
            {
                System.out.println("work area column family created: " + workAreaCF);
                printOut.println(workAreaCF);
            }
            else
            {
                System.out.println("work area  column family already exists: " + workAreaCF);
            }
        }

        System.out.println("...done.");
    }

    @Override
    protected void done()  throws Exception
    {
        // System.exit ends the JVM here, so control never returns to executeProgram or main after
        // a successful run.
        fileOut.close();
        System.exit(0);
    }

    private void parseCommandLine(String[] args)
    {
        // With no arguments at all the tool only prints usage.
        if (args.length == 0)
        {
            runProgram = false;
            return;
        }

        try
        {
            CommandLineParser parser = new PosixParser();
            CommandLine line = parser.parse(cOptions, args);

            // The inherited overload gets the parsed line first; the checks below read only the
            // options this class added in its static block.
            parseCommandLine(line, args);

            if (line.hasOption("columnFamily"))
            {
                columnFamily = line.getOptionValue("columnFamily");
            }

            if (line.hasOption("traceColumnFamily"))
            {
                traceCF = line.getOptionValue("traceColumnFamily");
            }

            if (line.hasOption("summaryColumnFamily"))
            {
                summaryCF = line.getOptionValue("summaryColumnFamily");
            }

            if (line.hasOption("eventColumnFamily"))
            {
                eventCF = line.getOptionValue("eventColumnFamily");
            }

            if (line.hasOption("sequenceStoreColumnFamily"))
            {
                sequenceStoreCF = line.getOptionValue("sequenceStoreColumnFamily");
            }

            if (line.hasOption("workAreaColumnFamily"))
            {
                workAreaCF = line.getOptionValue("workAreaColumnFamily");
            }

            // If orgId is absent it stays null, and that null is what run passes to
            // CustomerProperties and the DAO.
            if (line.hasOption("orgId"))
            {
                orgId = line.getOptionValue("orgId");
            }

        }
        catch (ParseException e)
        {
            // A parse failure prints the trace and clears runProgram, so executeProgram shows
            // usage instead of touching Cassandra.
            e.printStackTrace();
            runProgram = false;
        }
    }
}
