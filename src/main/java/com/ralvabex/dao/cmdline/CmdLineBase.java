package com.ralvabex.dao.cmdline;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.ralvabex.datasource.cassandra.CqlCrud;
import com.ralvabex.security.Security;
import com.ralvabex.utility.Utils;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

/**
 * Base of the command-line tools: the options they share, their parsing, and the Cassandra and
 * MySQL connections. Each tool adds its own options to cOptions in a static block.
 */
public abstract class CmdLineBase
{
    protected static Options cOptions = new Options();

    protected boolean      runProgram = true;
    protected String       inputFile;
    protected String       outputFile;
    protected CqlCrud      cqlCrud;
    protected ObjectMapper objectMapper;

    static
    {
        cOptions.addOption(null, "input",         true, "Input file");
        cOptions.addOption(null, "output",        true, "Output file or directory");
        cOptions.addOption(null, "mysqlHost",     true, "MySql Host - optional, default from ralvabex.properties");
        cOptions.addOption(null, "mysqlUser",     true, "MySql User - optional, default from ralvabex.properties");
        cOptions.addOption(null, "mysqlPwd",      true, "*Encrypted* MySql Password - optional, default from ralvabex.properties");
    }

    protected abstract void setup() throws Exception;

    protected abstract void run() throws Exception;

    protected abstract void done() throws Exception;

    protected abstract void executeProgram() throws Exception;

    /**
     * Reads the shared options. The MySQL ones become the system properties that DBConnector reads,
     * so every org lookup of the tool goes to that server.
     */
    protected void parseCommandLine(CommandLine line, String[] args)
    {
        inputFile = line.getOptionValue("input");
        outputFile = line.getOptionValue("output");
        if (line.hasOption("mysqlHost"))
        {
            for (String urlSetting : new String[] {"mysql.main.url", "mysql.ralvabex.url"})
                System.setProperty(urlSetting, Utils.getSetting(urlSetting).replaceFirst("//[^/]+/", "//" + line.getOptionValue("mysqlHost") + "/"));
        }
        if (line.hasOption("mysqlUser"))
            System.setProperty("mysql.user", line.getOptionValue("mysqlUser"));
        if (line.hasOption("mysqlPwd"))
        {
            try
            {
                System.setProperty("mysql.password", Security.getInstance().decrypt(line.getOptionValue("mysqlPwd")));
            }
            catch (Exception e)
            {
                System.out.println("ERROR: mysqlPwd is not an encrypted password: " + e);
                runProgram = false;
            }
        }
    }

    protected void setupObjectMapper()
    {
        objectMapper = new ObjectMapper().registerModule(new JodaModule());
    }

    /**
     * multiThreaded tells that the tool reads on a thread pool; one driver session serves any
     * number of threads, so both kinds of tool share this connection.
     */
    protected void setUpCassandra(boolean multiThreaded)
    {
        cqlCrud = new CqlCrud();
    }

    protected void printUsage(String programName)
    {
        new HelpFormatter().printHelp(programName, cOptions);
    }
}
