/*
 * Reads one key per nonblank line of the input file, fetches every stored partial patient byte
 * buffer for that key within one org through PatientDAO, and writes each as a line of key,
 * timestamp and Base64 payload. main constructs the tool, which parses options, then
 * executeProgram runs setup, run and done in that order, or prints usage when a required option is
 * missing or parsing failed. run wraps each key in a Runnable and hands batches of 50 to a shared
 * 10-thread pool. The workers share one PrintWriter, so writeAPOs is synchronized on the instance.
 */
package com.ralvabex.dao.cmdline;

import com.ralvabex.dao.Constants;
import com.ralvabex.dao.customerproperties.CustomerProperties;
import com.ralvabex.dao.patient.PatientByteBufferWithTS;
import com.ralvabex.dao.patient.PatientDAO;
import com.ralvabex.thread.ThreadPool;
import com.ralvabex.thread.ThreadWorker;
import com.ralvabex.utility.DataSourceUtility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.codec.binary.Base64;

public class ReadApo extends CmdLineBase {

    private PatientDAO patientDAO;

    private String orgId;
    private BufferedReader reader;
    private PrintWriter writer;
    private String keyType;
    private boolean suppress;
    /**
     * Defaults to true and is passed unchanged to every DAO lookup. Boolean.parseBoolean turns any
     * value other than a case-insensitive "true" into false.
     */
    private boolean duplicates = true;

    private CustomerProperties customerProperties;

    /**
     * Ten worker threads; the same pool serves every batch submitted by run.
     */
    private ThreadPool readApoThreadPool = ThreadPool.getThreadPool("readActivityTableThread-",10);
    /**
     * Batch buffer filled and cleared only by the thread running run; it is emptied after each
     * hand-off to the pool.
     */
    private List<Runnable> tasks = new ArrayList<>();

    /**
     * Adds this tool's options to the shared cOptions when the class loads, before the constructor
     * parses arguments against them.
     */
    static
    {
        cOptions.addOption(null,"orgId",true,"OrgId - required");
        cOptions.addOption(null,"keyType",true,"keyType: right now supports only 'patientUUID' and 'partialPatientKey' - required");
        cOptions.addOption(null,"suppress",false,"suppress output");
        cOptions.addOption(null,"duplicates",true,"duplicate APOs : say 'true' if no filtering of duplicates needed, else say 'false'. By default duplicates filtering is turned off, i.e --duplicates true");
    }

    /**
     * Any Throwable, including one from setup or option handling, is printed and turns the exit
     * status into 1; System.exit in finally makes the process exit with 0 or 1.
     */
    public static void main(String args[])
    {
        int status = 0;
        try
        {
            ReadApo readPatientApo = new ReadApo(args);
            readPatientApo.executeProgram();
        }
        catch ( Throwable e)
        {
            System.out.println("ERROR: "+ e);
            e.printStackTrace();
            status = 1;
        }
        finally
        {
            System.exit(status);
        }
    }

    private ReadApo(String args[])
    {
        parseCommandLine( args );
    }

    @Override
    protected void setup() throws Exception
    {
        // setupPatientDAO reads both cqlCrud and customerProperties, so it has to come after the
        // Cassandra and customer-properties steps.
        openFiles();
        setupObjectMapper();
        setUpCassandra( true );
        setupCustomerProperties();
        setupPatientDAO();
    }

    @Override
    protected void executeProgram() throws Exception
    {
        if ( runProgram )
        {
            setup();
            run();
            done();
            System.out.println("Done.");
        }
        else
        {
            printUsage("ReadPatientApo");
        }
    }

    /**
     * Example: 120 nonblank lines are dispatched as batches of 50, 50 and, after the loop, 20
     * because 120 % 50 is 20; with exactly 100 lines the final check is skipped because the last
     * batch was already sent.
     */
    @Override
    protected void run() throws Exception
    {
        String line;
        // Counts only nonblank lines, so the number printed by a task is the zero-based index
        // among nonblank lines, not the file line.
        int lineNumber = 0;
        while ((line = reader.readLine()) != null)
        {
            line = line.trim();
            if ( line.length() == 0 )
            {
                continue;
            }
            // Final copies are needed so the anonymous Runnable can capture this line's key and
            // index.
            final String key = line;
            final int ln = lineNumber++;
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    System.out.println(ln + " - Fetching this patient: " + key) ;
                    // A keyType other than these two values leaves the task printing its fetch
                    // message and doing nothing else.
                    if (keyType.equals("partialPatientKey")) {
                        getAndWriteAPO(key);
                    } else if (keyType.equals("patientUUID")) {
                        // A leading "pat_" is removed first; UUID.fromString throws
                        // IllegalArgumentException for text that is not a UUID.
                        getAndWriteAPO(UUID.fromString(getPatientUUIDKey(key)));
                    }
                }
            });
            if ( lineNumber % 50 == 0 ) {
                ThreadWorker.runTasks(readApoThreadPool, tasks);
                tasks.clear();
            }
        }
        if ( lineNumber % 50 != 0 ) {
            ThreadWorker.runTasks(readApoThreadPool, tasks);
            tasks.clear();
        }
    }

    @Override
    protected void done() throws Exception
    {
        // Closing the PrintWriter flushes whatever it still buffers to the output file.
        reader.close();
        writer.close();
    }

    /**
     * With no arguments the tool only prints usage. Missing orgId or keyType, or a ParseException,
     * also clears runProgram so executeProgram prints usage instead of running.
     */
    private void parseCommandLine( String[] args )
    {
        if ( args.length == 0 )
        {
            runProgram = false;
            return;
        }

        try
        {
            runProgram = true;

            CommandLineParser parser = new PosixParser();
            CommandLine line = parser.parse( cOptions, args );

            // The base-class overload receives the parsed line before the tool-specific options
            // are read.
            parseCommandLine(line,args);

            if ( line.hasOption("orgId") )
            {
                orgId = line.getOptionValue("orgId");
            }
            else
            {
                runProgram = false;
            }

            if ( line.hasOption("keyType") )
            {
                keyType = line.getOptionValue("keyType");
            }
            else
            {
                runProgram = false;
            }

            if ( line.hasOption("suppress"))
            {
                suppress = true;
            }

            if ( line.hasOption("duplicates"))
            {
                duplicates = Boolean.parseBoolean(line.getOptionValue("duplicates"));
            }

        }
        catch ( ParseException e )
        {
            e.printStackTrace();
            runProgram = false;
        }
    }

    private void openFiles()
        throws Exception
    {
        // FileReader throws FileNotFoundException when the input file cannot be opened, and the
        // PrintWriter constructor creates or truncates the output file with UTF-8 encoding.
        reader = new BufferedReader(new FileReader(inputFile));
        if ( reader == null )
        {
            System.out.println("Error: Input File " + inputFile + " is not available");
            throw new Exception("Input file is not available");
        }

        writer = new PrintWriter( outputFile, "UTF-8");
        if ( writer == null )
        {
            System.out.println("Error: Output File " + outputFile + " is not available");
            throw new Exception("Output file is not available");
        }
    }

    private void setupPatientDAO()
        throws Exception
    {
        patientDAO = new PatientDAO();
        patientDAO.setCqlCrud(cqlCrud);
        patientDAO.setCustomerProperties(customerProperties);
    }

    private void setupCustomerProperties()
        throws Exception
    {
        customerProperties = new CustomerProperties();
    }

    /**
     * Exceptions are printed and swallowed here, so one failing key does not stop the other tasks
     * in its batch.
     */
    private void getAndWriteAPO(UUID patientUUID) {
        try {
            List<PatientByteBufferWithTS> patientByteBufferWithTSs = patientDAO.getAllPartialPatientsAsByteBuffer(patientUUID, orgId, duplicates);
            writeAPOs(patientUUID.toString(), patientByteBufferWithTSs);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getAndWriteAPO(String partKey) {
        try {
            // The line is looked up as a partialPatientKeyHash key rather than as a raw partial
            // patient key.
            List<PatientByteBufferWithTS> patientByteBufferWithTSs = patientDAO.getAllPartialPatientsAsByteBuffer(partKey, Constants.KeyType.partialPatientKeyHash, orgId, duplicates);
            writeAPOs(partKey, patientByteBufferWithTSs);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty result prints a not-found message to standard output and writes nothing to the
     * file. With suppress set, the payloads are still read and encoded but no line is written.
     * Each line has the form key, tab, TS, tab, Base64 text.
     */
    private synchronized void writeAPOs(String key, List<PatientByteBufferWithTS> patientByteBufferWithTSs) throws Exception {
        if (patientByteBufferWithTSs.isEmpty()) {
            System.out.println("can't find patient " + key + " in org " + orgId);
        } else {
            for (PatientByteBufferWithTS patientByteBufferWithTS:patientByteBufferWithTSs) {
                ByteBuffer apoByteBuffer = patientByteBufferWithTS.patientByteBuffer;
                String apoEncSt = new String(Base64.encodeBase64(DataSourceUtility.getBytes(apoByteBuffer)), "UTF-8");
                if (!suppress) {
                    writer.println(key + "\t" + patientByteBufferWithTS.TS + "\t" + apoEncSt);
                }
            }
        }
    }

    /**
     * "pat_" followed by a UUID yields the UUID text; null or any other key is returned unchanged.
     */
    private static String getPatientUUIDKey(String key) {
        if ((key != null) && key.startsWith("pat_")) {
            return key.substring("pat_".length());
        }
        return key;
    }
}
