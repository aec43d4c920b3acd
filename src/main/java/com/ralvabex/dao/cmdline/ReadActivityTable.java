/*
 * Command-line tool that reads one time value per line from the input file and, for each time,
 * fetches four kinds of activity records from the apx_cfActivity column family in parallel.
 * PatientDAO supplies single partial patients and partial patient infos, and DocumentTraceDAO
 * supplies document entries and document traces; setup wires both to the same cqlCrud and activity
 * column family. Each kind goes to its own UTF-8 file named from outputFile plus a suffix, one
 * line per record: the time, a tab and the record's string form. executeProgram runs setup, run
 * and done in that order, and done closes the reader and all four writers.
 */
package com.ralvabex.dao.cmdline;

import com.ralvabex.dao.patient.PartialPatientInfo;
import com.ralvabex.dao.patient.PatientDAO;
import com.ralvabex.dao.trace.DocumentTraceDAO;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.trace.DocumentEntry;
import com.ralvabex.model.trace.DocumentTrace;
import com.ralvabex.thread.ThreadPool;
import com.ralvabex.thread.ThreadWorker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class ReadActivityTable extends CmdLineBase
{
    /**
     * Column family that both DAOs are pointed at by their setup methods.
     */
    private static final String activityCF = "apx_cfActivity";

    protected PatientDAO     patientDAO;
    protected DocumentTraceDAO traceDAO;

    private BufferedReader reader;
    /**
     * One writer per record kind, each filled only by its matching get...Activity method and
     * closed in done.
     */
    private PrintWriter writerPatient;
    private PrintWriter writerPatientInfo;
    private PrintWriter writerEntry;
    private PrintWriter writerTrace;
    private ThreadPool         readActivityTableThreadPool = ThreadPool.getThreadPool("ReadActivityTableThread-", 10);
    /**
     * Reused batch: run fills it with the four tasks of one time value, hands it to ThreadWorker
     * and clears it before the next line.
     */
    private List<Runnable>     tasks = new ArrayList<>();

    /**
     * Main program
     */
    public static void main(String[] args)
    {
        // Errors from parsing, setup or the run, including a non-numeric input line, are printed
        // and give exit status 1; otherwise the process exits with 0.
        int status = 0;
        try
        {
            ReadActivityTable readActivityTable = new ReadActivityTable(args);
            readActivityTable.executeProgram();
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

    private ReadActivityTable(String[] args)
    {
        parseCommandLine(args);
    }

    @Override
    protected void setup() throws Exception
    {
        // Files are opened before setUpCassandra is called, so a missing input file fails before
        // Cassandra is touched.
        openFiles();
        setupObjectMapper();
        setUpCassandra(true);
        // The DAO setups come after setUpCassandra because both take cqlCrud.
        setupPatientDAO();
        setupTraceDAO();
    }

    @Override
    protected void executeProgram() throws Exception
    {
        if (runProgram)
        {
            setup();
            run();
            done();
            System.out.println("Done.");
        }
        else
        {
            printUsage("ReadActivityTable");
        }
    }

    @Override
    protected void run() throws Exception
    {
        String temp;
        int    index = 0;
        // Each line's four tasks are handed to ThreadWorker together before the next line is read.
        while ((temp = reader.readLine()) != null)
        {
            temp = temp.trim();
            if (temp.length() == 0)
                continue;

            // Must be a whole number after trimming; anything else throws NumberFormatException
            // out of run, so done is skipped and main exits with status 1.
            long time = Long.valueOf(temp);
            System.out.println(index++ + " - Fetching this time: " + time);

            // time is declared inside the loop, so each group of anonymous tasks captures its own
            // value.
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    getSinglePatientActivity(time);
                }});

            tasks.add(new Runnable() {
                @Override
                public void run() {
                    getPartialPatientInfoActivity(time);
                }});

            tasks.add(new Runnable() {
                @Override
                public void run() {
                    getEntryActivity(time);
                }});

            tasks.add(new Runnable() {
                @Override
                public void run() {
                    getTraceActivity(time);
                }});

            ThreadWorker.runTasks(readActivityTableThreadPool, tasks);
            // Clearing keeps the next batch to exactly the next line's four tasks.
            tasks.clear();
        }
    }

    @Override
    protected void done() throws Exception
    {
        // The PrintWriters buffer their output, so closing them here is what writes out any
        // records still buffered.
        reader.close();
        writerPatient.close();
        writerPatientInfo.close();
        writerEntry.close();
        writerTrace.close();
    }

    /**
     * Needs only the shared options; no arguments or a parse error clear runProgram so that only
     * usage is printed.
     */
    private void parseCommandLine(String[] args)
    {
        if (args.length == 0)
        {
            runProgram = false;
            return;
        }

        try
        {
            CommandLineParser parser = new PosixParser();
            CommandLine line = parser.parse(cOptions, args);
            parseCommandLine(line, args);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            runProgram = false;
        }
    }

    private void openFiles() throws Exception
    {
        // FileReader throws FileNotFoundException if the input file cannot be opened.
        reader = new BufferedReader(new FileReader(inputFile));
        if (reader == null)
        {
            System.out.println("Error: Input File " + inputFile + " is not available");
            throw new Exception("Input file is not available");
        }

        // PrintWriter creates or truncates each file; for outputFile out the four files are
        // out_patient, out_patientinfo, out_entry and out_trace.
        writerPatient = new PrintWriter(outputFile + "_patient", "UTF-8");
        if (writerPatient == null)
        {
            System.out.println("Error: Output File " + outputFile + "_patient is not available");
            throw new Exception("Output file is not available");
        }

        writerPatientInfo = new PrintWriter(outputFile + "_patientinfo", "UTF-8");
        if (writerPatientInfo == null)
        {
            System.out.println("Error: Output File " + outputFile + "_patientinfo is not available");
            throw new Exception("Output file is not available");
        }

        writerEntry = new PrintWriter(outputFile + "_entry", "UTF-8");
        if (writerEntry == null)
        {
            System.out.println("Error: Output File " + outputFile + "_entry is not available");
            throw new Exception("Output file is not available");
        }

        writerTrace = new PrintWriter(outputFile + "_trace", "UTF-8");
        if (writerTrace == null)
        {
            System.out.println("Error: Output File " + outputFile + "_trace is not available");
            throw new Exception("Output file is not available");
        }
    }

    private void setupPatientDAO()
    {
        patientDAO = new PatientDAO();
        patientDAO.setCqlCrud(cqlCrud);
        patientDAO.setActivityCF(activityCF);
    }

    private void setupTraceDAO()
    {
        traceDAO = new DocumentTraceDAO();
        traceDAO.setCqlCrud(cqlCrud);
        traceDAO.setActivityCF(activityCF);
    }

    private void getSinglePatientActivity(long time)
    {
        // Each lookup catches and prints its own exceptions, so a failure for one time and kind
        // leaves the other tasks and later lines running.
        try
        {
            // The counter is local, so progress numbering restarts at 0 for each time value and
            // record kind.
            int index = 0;
            Iterator<Patient> patients = patientDAO.getSinglePartialPatients(time);
            while (patients.hasNext())
            {
                Patient patient = patients.next();
                System.out.println(index++ + " - Fetching patient");
                writerPatient.println(time + "\t" + patient);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void getPartialPatientInfoActivity(long time)
    {
        try
        {
            int index = 0;
            // Uses the same patientDAO as the single-patient lookup but writes to the separate
            // _patientinfo file.
            Iterator<PartialPatientInfo> partialPatientInfos = patientDAO.getPartialPatientInfos(time);
            while (partialPatientInfos.hasNext())
            {
                PartialPatientInfo partialPatientInfo = partialPatientInfos.next();
                System.out.println(index++ + " - Fetching PartialPatientInfo");
                writerPatientInfo.println(time + "\t" + partialPatientInfo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void getEntryActivity(long time)
    {
        try
        {
            int index = 0;
            // Document entries and traces come from traceDAO rather than patientDAO, each into its
            // own file.
            Iterator<DocumentEntry> documentEntryInfos = traceDAO.getDocumentEntries(time);
            while (documentEntryInfos.hasNext())
            {
                DocumentEntry documentEntryInfo = documentEntryInfos.next();
                System.out.println(index++ + " - Fetching DocumentEntry");
                writerEntry.println(time + "\t" + documentEntryInfo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void getTraceActivity(long time)
    {
        try
        {
            int index = 0;
            Iterator<DocumentTrace> documentTraceInfos = traceDAO.getDocumentTraces(time);
            while (documentTraceInfos.hasNext())
            {
                DocumentTrace documentTraceInfo = documentTraceInfos.next();
                System.out.println(index++ + " - Fetching DocumentTrace");
                // Same line format as the other three lookups: time, tab, then the trace's string
                // form.
                writerTrace.println(time + "\t" + documentTraceInfo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
