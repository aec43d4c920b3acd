/*
 * Maps between patient identifiers for one org: each nonblank input line is a key whose kind is
 * given by keyType, and the matching identifiers are looked up through PatientDAO and written to
 * the output file. An externalID is first turned into a partial patient key together with
 * assignAuthority and then resolved to patient UUIDs. A partialPatientKey is resolved to UUIDs as
 * a hash, a patientUUID to its partial patient keys, and a documentUUID to both its patient UUID
 * and partial key. As in the APO reader, lines are dispatched in batches of 50 to a 10-thread
 * pool. DAO lookups run concurrently, while each writer block is synchronized on the instance so
 * one key's lines stay together.
 */
package com.ralvabex.dao.cmdline;

import com.ralvabex.dao.Constants;
import com.ralvabex.dao.customerproperties.CustomerProperties;
import com.ralvabex.dao.patient.PatientDAO;
import com.ralvabex.dao.patient.PatientUUIDWithTS;
import com.ralvabex.dao.patient.PatientUtility;
import com.ralvabex.thread.ThreadPool;
import com.ralvabex.thread.ThreadWorker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class ReadKey extends CmdLineBase {

    private PatientDAO patientDAO;

    private String orgId;
    private BufferedReader reader;
    private PrintWriter writer;
    private String keyType;
    /**
     * Needed only when keyType is externalID: it goes into building the partial key, and its
     * length decides how much is cut off when that key is printed.
     */
    private String assignAuthority;

    private CustomerProperties customerProperties;

    /**
     * Ten worker threads; the same pool runs every batch that run submits.
     */
    private ThreadPool readKeyThreadPool = ThreadPool.getThreadPool("ReadKeyThread-",10);
    private List<Runnable> tasks = new ArrayList<>();

    /**
     * Adds this tool's options to the shared cOptions at class load, before any instance parses
     * its arguments.
     */
    static
    {
        cOptions.addOption(null,"orgId",true,"OrgId - required");
        cOptions.addOption(null,"keyType",true,"keyType: right now supports {externalID, patientUUID, partialPatientKey, documentUUID} - required");
        cOptions.addOption(null,"assignAuthority",true,"assignAuthority: used with externalID");
    }

    public static void main(String args[])
    {
        int status = 0;
        try
        {
            ReadKey  readKey = new ReadKey(args);
            readKey.executeProgram();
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

    private ReadKey(String args[])
    {
        parseCommandLine( args );
    }

    @Override
    protected void setup() throws Exception
    {
        openFiles();
        setupObjectMapper();
        setUpCassandra( true );
        setupCustomerProperties();
        setupPatientDAO();
    }

    private void setupCustomerProperties()
        throws Exception
    {
        customerProperties = new CustomerProperties();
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
     * Dispatches in batches of 50. Example: 73 nonblank lines give one batch of 50 inside the loop
     * and one of 23 after it; a count that is a multiple of 50 leaves nothing for the final check.
     */
    @Override
    protected void run() throws Exception
    {
        String line;
        int lineNumber = 0;
        while ((line = reader.readLine()) != null)
        {
            line = line.trim();
            if ( line.length() == 0 )
            {
                continue;
            }
            final String key = line;
            final int ln = lineNumber++;
            // Captures the final key and index copies; a keyType outside the four handled values
            // makes the task only print its fetch message.
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    System.out.println(ln + " - Fetching this patient: " + key) ;
                    if (keyType.equals("externalID")) {
                        getAndWritePatientUUIDGivenExternalID(key);
                    } else if (keyType.equals("partialPatientKey")) {
                        getAndWritePatientUUID(key, true);
                    } else if (keyType.equals("patientUUID")) {
                        getAndWritePatientKey(UUID.fromString(getPatientUUIDKey(key)));
                    } else if (keyType.equals("documentUUID")) {
                        getAndWritePatientUUIDAndKey(key);
                    }
                }
            });
            if ( lineNumber % 50 == 0 ) {
                ThreadWorker.runTasks(readKeyThreadPool, tasks);
                tasks.clear();
            }
        }
        if ( lineNumber % 50 != 0 ) {
            ThreadWorker.runTasks(readKeyThreadPool, tasks);
            tasks.clear();
        }
    }

    @Override
    protected void done() throws Exception
    {
        reader.close();
        writer.close();
    }

    /**
     * None of the options is enforced here. This method only ever clears runProgram, on an empty
     * argument list or a ParseException; otherwise it keeps whatever value the base class set.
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
            CommandLineParser parser = new PosixParser();
            CommandLine line = parser.parse( cOptions, args );

            parseCommandLine(line,args);

            if ( line.hasOption("orgId") )
            {
                orgId = line.getOptionValue("orgId");
            }

            if ( line.hasOption("keyType") )
            {
                keyType = line.getOptionValue("keyType");
            }

            if ( line.hasOption("assignAuthority") )
            {
                assignAuthority = line.getOptionValue("assignAuthority");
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
        // FileReader throws FileNotFoundException for an unreadable input file; the PrintWriter
        // creates or truncates the output file as UTF-8.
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

    /**
     * Passes hashed=false because the key built here is used as a plain partialPatientKey, not as
     * a hash.
     */
    private void getAndWritePatientUUIDGivenExternalID(String key) {
        // the goal is to generate the partial patient key
        String partKey = PatientUtility.getPatientKey(assignAuthority, key);
        // use that partial patient key to get patientUUID
        getAndWritePatientUUID(partKey, false);
    }

    /**
     * The hashed flag chooses between the partialPatientKeyHash and partialPatientKey lookups, and
     * also chooses how the key is printed. The lookup runs outside the lock so that workers can
     * query concurrently.
     */
    private void getAndWritePatientUUID(String partKey, boolean hashed) {
        try {
            List<PatientUUIDWithTS> patientUUIDWithTSs = hashed ?
                    patientDAO.getPatientUUIDsByPartialPatientKey(partKey, Constants.KeyType.partialPatientKeyHash, orgId) :
                    patientDAO.getPatientUUIDsByPartialPatientKey(partKey, Constants.KeyType.partialPatientKey, orgId);
            if (patientUUIDWithTSs.isEmpty()) {
                System.out.println("Empty results in getAndWritePatientUUID: " + partKey);
            }
            synchronized (this) {
                // print the key
                if (hashed) {
                    // The key is printed without a line break, so the first UUID line starts with
                    // the key and each later one starts with a tab; with no UUIDs the key ends its line.
                    writer.print(partKey);
                } else {
                    // Drops the leading characters that match assignAuthority's length and the
                    // last 4 characters. For example, an authority of length 2 and a key of length
                    // 12 print substring(2, 8), six characters.
                    writer.print(partKey.substring(assignAuthority.length(), partKey.length() - 4));
                }
                // print all the patientUUIDs
                for (PatientUUIDWithTS patientUUIDWithTS : patientUUIDWithTSs) {
                    // Each UUID line is tab, TS, tab, UUID.
                    writer.println("\t" + patientUUIDWithTS.TS + "\t" + patientUUIDWithTS.patientUUID);
                }
                if (patientUUIDWithTSs.isEmpty()) {
                    writer.println();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the UUID alone on one line, then one line of UUID, tab, key for each partial key. An
     * empty result therefore leaves only the UUID line.
     */
    private void getAndWritePatientKey(UUID patientUUID) {
        try {
            List<String> partKeys = patientDAO.getPartialPatientKeysByPatientUUID(patientUUID, orgId);
            if (partKeys.isEmpty()) {
                System.out.println("Empty results in getAndWritePatientKey: " + patientUUID);
            }
            synchronized (this) {
                // print the patientUUID
                writer.println(patientUUID);
                // print all the partialPatientKeys
                for (String partKey : partKeys) {
                    writer.println(patientUUID + "\t" + partKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes two independent lookups by document UUID. A null from either one is still written,
     * because string concatenation prints it as "null", giving one line of docUUID, patientUUID
     * and partKey.
     */
    private void getAndWritePatientUUIDAndKey(String docUUID) {
        try {
            UUID patientUUID = patientDAO.getPatientUUID(docUUID, Constants.KeyType.documentUUID, orgId);
            if (patientUUID == null) {
                System.out.println("Empty results in getAndWritePatientUUIDAndKey for patientUUID: " + docUUID);
            }
            String partKey = patientDAO.getPartialPatientKey(docUUID, Constants.KeyType.documentUUID, orgId);
            if (partKey == null) {
                System.out.println("Empty results in getAndWritePatientUUIDAndKey for partKey: " + docUUID);
            }
            synchronized (this) {
                // print docUUID, patientUUID and partialPatientKey
                writer.println(docUUID + "\t" + patientUUID + "\t" + partKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips a leading "pat_" so the rest can be parsed as a UUID; null or unprefixed keys come
     * back unchanged.
     */
    private static String getPatientUUIDKey(String key) {
        if ((key != null) && key.startsWith("pat_")) {
            return key.substring("pat_".length());
        }
        return key;
    }
}
