/*
 * Reads one configuration file, sets up logging in a "logs" folder beside it, and applies the data
 * management rules it describes to the archive's events. main checks the command line, starts
 * log4j through ArchiveLogUtil, unmarshals the file into a DataManagementComplexType, checks the
 * configured output path, and passes the parsed settings to analyseArchive. analyseArchive checks
 * that the events and archive config folders exist, loads the events, builds Rules from the
 * settings and the archive's event types, and applies them. Logging has to start before anything
 * else is logged, and LogManager.shutdown runs last.
 */
package nl.ixvodex.archive.server.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.ArchiveLogUtil;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.events.EventsLoader;
import nl.ixvodex.fews.castor.archive.DataManagementComplexType;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DataManagementTool
{

    private static final Logger log = Logger.getLogger(DataManagementTool.class.getName());
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    private DataManagementTool()
    {
    }

    /**
     * Expects exactly one argument, the path of the configuration file; any other count prints the
     * usage line and exits without logging anything.
     */
    public static void main(String[] args) throws IOException
    {
        if (args.length != 1)
        {
            System.out.println("Usage DataManagementTool configFile");
            return;
        }

        // The absolute form gives getParentFile a value even for a bare file name, so the log
        // folder and log4j config lookup resolve next to the config file.
        File configFile = new File(args[0]).getAbsoluteFile();
        if (!configFile.exists())
        {
            System.err.println("Config File not found, exiting program");
            return;
        } else
        {
            System.out.println("Config file found.");
            File logFolder = new File(configFile.getParentFile(), "logs");
            // The property "log.file.path" is set to logs/DataManagementTool.txt before log4j is
            // configured, so the log4j config can refer to it.
            ArchiveLogUtil.initLogging(logFolder, configFile, DataManagementTool.class, "log.file.path");
        }

        log.info("Data management tool started at:" + simpleDateFormat.format(new Date()));

        String fileName = configFile.getPath();
        BufferedReader reader = new BufferedReader(new FileReader(configFile));
        DataManagementComplexType dataManagementComplexType;
        try
        {
            // Closing the reader in the finally block frees the file handle even when
            // unmarshalling throws; that exception still leaves main, because only analyseArchive
            // is wrapped in a catch.
            dataManagementComplexType = (DataManagementComplexType) ArchiveCastorUtils.unmarshal(reader, fileName, DataManagementComplexType.class);
        } finally
        {
            reader.close();
        }

        File outputFile = new File(dataManagementComplexType.getOutputFile());
        // A missing output file is allowed; only an existing directory with that name stops the
        // run, and then before the archive is analysed.
        if (outputFile.exists() && outputFile.isDirectory())
        {
            log.error("Choose another output file name, the outfile is a directory");
            return;
        }
        try
        {
            analyseArchive(dataManagementComplexType);
        } catch (Exception e)
        {
            // Any failure during analysis is logged rather than thrown, so the finish message and
            // LogManager.shutdown still run.
            log.error("An error occurred while executing the data management tool", e);
        }

        log.info("Data management tool finished at:" + simpleDateFormat.format(new Date()));
        LogManager.shutdown();
    }

    /**
     * Each missing folder is logged and the method returns without loading events or applying
     * rules; the event types from one ArchiveConfig are passed both to rule creation and to rule
     * application.
     */
    public static void analyseArchive(DataManagementComplexType dataManagementComplexType) throws IOException
    {
        String eventsString = dataManagementComplexType.getEventsFolder();
        File eventsFolder = new File(eventsString);
        if (!eventsFolder.exists())
        {
            log.error("Events folder " + eventsFolder + " does not exists");
            return;
        }

        String archiveConfigString = dataManagementComplexType.getArchiveConfigFolder();
        File configFolder = new File(archiveConfigString);
        if (!configFolder.exists())
        {
            log.error("config folder " + configFolder + " does not exists");
            return;
        }
        ArchiveConfig archiveConfig = new ArchiveConfig(configFolder);

        EventsLoader eventsLoader = new EventsLoader();
        eventsLoader.loadEvents(eventsFolder, false, false);
        Set<Event> events = eventsLoader.getEvents();
        log.info("Finished loading the events, " + events.size() + " events were loaded");

        Rules rules = Rules.createFromCastor(dataManagementComplexType, archiveConfig.getArchiveEventTypes());
        log.info("Finished created the life time rules");
        rules.applyRules(events, archiveConfig.getArchiveEventTypes());
    }

}
