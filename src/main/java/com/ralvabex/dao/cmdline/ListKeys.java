/*
 * Command-line tool that writes the row keys of one Cassandra column family to numbered text
 * files, one key per line. The column family comes from the columnFamily option. Without that
 * option, setup looks it up for orgId through CustomerProperties. executeProgram runs setup, run
 * and done in that order: run needs filePath and cqlCrud ready, and done closes the last open
 * file. Keys are kept or dropped by a prefix test named by keyFilter, and a new file is started
 * after every numKeysPerFile keys.
 */
package com.ralvabex.dao.cmdline;

import com.ralvabex.dao.customerproperties.CustomerProperties;
import com.ralvabex.datasource.cassandra.CqlCrud;
import com.ralvabex.datasource.cassandra.CqlException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class ListKeys extends CmdLineBase
{
    /** Key selection options */
    private String columnFamily;
    private String orgId;
    /**
     * Filter name matched in getKeys and used in output file names; "all" keeps every key and
     * gives the plain "-keyList-" file name.
     */
    private String keyFilter = "all";
    /**
     * Stays -1 unless the option is given; keyCount in run is at least 1 when compared, so any
     * value below 1 never matches and all keys go to a single file.
     */
    private int    numKeysPerFile = -1;
    private String startKey;

    private CustomerProperties  customerProperties;

    /** Output file variables */
    private String      filePath;
    private File        listsOutput;
    /**
     * Number of files opened so far, which is also the suffix of the next file name, so files are
     * numbered from 0.
     */
    private int         fileCount = 0;
    /**
     * The stream pair of the file currently being written; newListFile closes both before
     * replacing them.
     */
    private FileOutputStream fileOut;
    private PrintStream printOut;

    public static void main(String[] args)
    {
        // Any throwable from parsing, setup or the run is printed and gives exit status 1; on
        // success done() calls System.exit(0) itself, so this finally block is not reached.
        int status = 0;
        try
        {
            ListKeys listKeys = new ListKeys(args);
            listKeys.executeProgram();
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

    private ListKeys(String[] args)
    {
        parseCommandLine(args);
    }

    @Override
    protected void setup() throws Exception
    {
        setupObjectMapper();
        setUpCassandra(false);
        // CustomerProperties must exist before setPatientCF asks it for the column family of
        // orgId; a columnFamily option skips that lookup.
        setupCustomerProperties();
        if (columnFamily == null) setPatientCF();
        // Runs last because the file-name prefix it builds includes the column family.
        makeOutputDir();
    }
    
    private void setupCustomerProperties() throws Exception {
        customerProperties = new CustomerProperties();
    }

    @Override
    protected void executeProgram() throws Exception
    {
        // parseCommandLine clears runProgram when there are no arguments, the arguments can't be
        // parsed, or neither columnFamily nor orgId is given; then only the usage text is printed.
        if (runProgram)
        {
            setup();
            run();
            done();
        }
        else
        {
            printUsage("ListKeys");
        }
    }

    @Override
    protected void run() throws Exception {
        System.out.println("Fetching keys...");
        // count is the running total for the summary; keyCount restarts at 0 with every new file.
        int count = 0;
        int keyCount = 0;
        Iterator<String> it = getKeys();
        // Opens file 0 before the first key, so an empty key set still leaves one empty file.
        newListFile();
        while (it.hasNext()) {
            String next = it.next();
            printOut.println(next);
            keyCount++;
            count++;
            // Example: numKeysPerFile 100 and 250 keys write keys 1-100 to file 0, 101-200 to file
            // 1 and 201-250 to file 2, ending with fileCount 3; with exactly 200 keys the rollover
            // after key 200 opens an empty third file.
            if (keyCount == numKeysPerFile) {
                System.out.println("Wrote " + count + " keys till now");
                newListFile();
                keyCount = 0;
            }
        }
        // A zero or negative numKeysPerFile means one file, so the per-file summary is printed
        // only for positive values.
        if (numKeysPerFile > 0) {
            System.out.print(count);
            System.out.print(" keys printed to ");
            System.out.print(fileCount);
            System.out.print(" files with ");
            System.out.print(numKeysPerFile);
            System.out.println(" keys per file.");
        }
        else {
            System.out.print(count);
            System.out.println(" keys printed to keylist.");
        }
    }

    @Override
    protected void done() throws Exception
    {
        // Closes the file still open after the last rollover; System.exit then ends the process
        // with status 0.
        printOut.close();
        fileOut.close();
        System.exit(0);
    }
    
    private void parseCommandLine(String[] args) {
        if (args.length == 0) {
            runProgram = false;
            return;
        }
        
        try {
            CommandLineParser parser = new PosixParser();
            CommandLine line = parser.parse(cOptions, args);
            // Hands the parsed line to the CmdLineBase overload before the options specific to
            // this tool are read.
            parseCommandLine(line, args);
            
            // columnFamily wins when both are given: orgId is then never read, so setup does no
            // CustomerProperties lookup.
            if (line.hasOption("columnFamily")) {
                columnFamily = line.getOptionValue("columnFamily");
            } else if (line.hasOption("orgId")){
                orgId = line.getOptionValue("orgId");
            } else {
                System.out.println("ERROR: Either columnFamily or orgId required to run ListKeys");
                runProgram = false;
            }
            if (line.hasOption("keyFilter")) {
                keyFilter = line.getOptionValue("keyFilter");
            }
            if (line.hasOption("numKeysPerFile")) {
                // A non-numeric value throws NumberFormatException, which is not a ParseException,
                // so it reaches main and the exit status is 1.
                numKeysPerFile = Integer.parseInt(line.getOptionValue("numKeysPerFile"));
            }
            if (line.hasOption("startKey")) {
                startKey = line.getOptionValue("startKey");
            }
        } catch (ParseException e) {
            e.printStackTrace();
            runProgram = false;
        }
    }
        
    static
    {
        // Runs when the class is initialised, before main builds the instance and parses arguments
        // against cOptions.
        cOptions.addOption(null, "columnFamily",        true,  "Column family - required if no orgId provided, will override any provided orgId");
        cOptions.addOption(null, "orgId",               true,  "Org ID - required if no column family provided");
        cOptions.addOption(null, "keyFilter",           true,  "Key filter type {partialPatientKey, patientUUID, documentUUID, documentHash, documentId, all} - optional, default all");     
        cOptions.addOption(null, "numKeysPerFile",      true,  "Number of keys per file - optional, default all in one file");
        cOptions.addOption(null, "startKey",            true,  "Start key implemented for debugging - optional");
        cOptions.addOption(null, "input",               true,  "No input required!");
        cOptions.addOption(null, "mysqlHost",           true,  "MySql Host - required if no column family provided");
        cOptions.addOption(null, "mysqlUser",           true,  "MySql User - required if no column family provided");
        cOptions.addOption(null, "mysqlPwd",            true,  "*Encrypted* MySql Password - required if no column family provided");
    }

    private void setPatientCF() throws Exception {
        columnFamily = customerProperties.getColumnFamily(orgId);
    }

    private void makeOutputDir() {
        // Creates the directory if absent; its path is also the prefix of every list file.
        listsOutput = new File(outputFile);
        listsOutput.mkdir();
        
        // Example: outputFile out, column family cf1 and filter documentHash give
        // out/cf1-documentHashList-0 as the first file.
        if (keyFilter.equals("all")) {
            filePath = outputFile + "/" + columnFamily + "-keyList-";
        }
        else {
            filePath = outputFile + "/" + columnFamily + "-" + keyFilter + "List-";
        }
    }

    private void newListFile() throws IOException {
        // On the first call both streams are still null, so there is nothing to close.
        if (printOut != null && fileOut != null) {
            printOut.close();
            fileOut.close();
        }
        // Opened in append mode, so rerunning with the same settings adds to existing files rather
        // than replacing them.
        fileOut = new FileOutputStream(filePath + fileCount, true);
        printOut = new PrintStream(fileOut);
        fileCount++;
    }

    private Iterator<String> getKeys() throws CqlException
    {
        // Each keyFilter name maps to a prefix test that getAllKeys applies to every key; names
        // are matched case-sensitively.
        CqlCrud.KeyFilter filter;
        // key prefixes are hardcoded here
        if (keyFilter.equals("partialPatientKey")) {
            filter = new CqlCrud.KeyFilter() {
                public boolean filter(String id) {
                    return id.startsWith("part_");
                }
            };
        }
        else if (keyFilter.equals("patientUUID")) {
            filter = new CqlCrud.KeyFilter() {
                public boolean filter(String id) {
                    return id.startsWith("pat_");
                }
            };
        }
        else if (keyFilter.equals("documentUUID")) {
            filter = new CqlCrud.KeyFilter() {
                public boolean filter(String id) {
                    return id.startsWith("rk_docuuid_");
                }
            };
        }
        else if (keyFilter.equals("documentHash")) {
            filter = new CqlCrud.KeyFilter() {
                public boolean filter(String id) {
                    return id.startsWith("rk_dochash_");
                }
            };
        }
        else if (keyFilter.equals("documentId")) {
            filter = new CqlCrud.KeyFilter() {
                public boolean filter(String id) {
                    return id.startsWith("doc_");
                }
            };
        }
        else if (keyFilter.equals("all")) {
            filter = new CqlCrud.KeyFilter() {
                public boolean filter(String id) {
                    return true;
                }
            };
        }
        else {
            // An unknown name still runs the scan but rejects every key, so the single file stays
            // empty and the summary reports 0 keys.
            System.out.println("WARNING: invalid key filter");
            filter = new CqlCrud.KeyFilter() {
                public boolean filter(String id) {
                    return false;
                }
            };
        }
        return cqlCrud.getAllKeys(columnFamily, startKey, filter);
    }
}
