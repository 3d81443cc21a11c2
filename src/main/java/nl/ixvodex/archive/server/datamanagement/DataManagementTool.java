/*
 * Reads a data-management XML configuration, loads every archive event from an events folder and
 * applies the configured rules to them. It has two entry paths: main, which sets up logging and
 * goes through runFromCommandLine, and runFromArchiveServer. The command-line path unmarshals the
 * config, then run checks the output file and both folders before building an ArchiveConfig and a
 * Rules set with no report file. The server path takes the folders and report file as arguments
 * and passes its own report-line consumer. Both paths end in analyseArchive, which loads events
 * through EventsLoader and hands them with the event types to Rules.applyRules.
 */
package nl.ixvodex.archive.server.datamanagement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.function.Consumer;

import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.config.ArchiveEventTypes;
import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.events.EventsLoader;
import nl.ixvodex.fews.castor.archive.DataManagementComplexType;
import nl.ixvodex.util.LogUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DataManagementTool {
    private static Logger log = LogManager.getLogger();
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    private DataManagementTool() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.out.println("Usage DataManagementTool configFile");
        } else {
            File configFile = new File(args[0]).getAbsoluteFile(); //get full path otherwise it might not have a parent folder

            if (!configFile.exists()) {
                System.err.println("Config File not found, exiting program");
            } else {
                System.out.println("Config file found.");
                // The logs folder sits next to the config file, so for a config at /a/b/dm.xml the
                // log goes to /a/b/logs/DataManagementToolLog.txt.
                File logFolder = new File(configFile.getParentFile(), "logs");
                // Logging is set up only when nothing has initialised it yet, so a host that
                // already configured logging keeps its setup.
                if (!LogUtils.isInitialized()) {
                    LogUtils.init(new File(logFolder, "DataManagementToolLog.txt"), 5);
                }
                // The logger is fetched again after LogUtils.init so it is obtained after logging
                // has been set up.
                log = LogManager.getLogger();
                log.info("Data management tool started at:" + simpleDateFormat.format(new Date()));
                runFromCommandLine(configFile);
            }
        }
    }

    public static boolean runFromCommandLine(File configFile) throws IOException {
        DataManagementComplexType dataManagementComplexType = getDataManagementComplexType(configFile);
        return run(dataManagementComplexType);
    }

    /**
     * Returns false when the output path is an existing directory, when either folder is missing,
     * or when analysis throws. Otherwise it returns true. A nonexistent output file passes the
     * check.
     */
    public static boolean run(DataManagementComplexType dataManagementComplexType) throws IOException {
        File outputFile = new File(dataManagementComplexType.getOutputFile());
        if (outputFile.exists() && outputFile.isDirectory()) {
            log.error("Choose another output file name, the outfile is a directory");
            return false;
        }

        String eventsFolderStr = dataManagementComplexType.getEventsFolder();
        File eventsFolder = new File(eventsFolderStr);
        if (!eventsFolder.exists()) {
            log.error("Events folder " + eventsFolder + " does not exists");
            return false;
        }

        String importConfigFolderStr = dataManagementComplexType.getArchiveConfigFolder();
        File importConfigFolder = new File(importConfigFolderStr);
        if (!importConfigFolder.exists()) {
            log.error("config folder " + importConfigFolder + " does not exists");
            return false;
        }
        ArchiveConfig archiveConfig = new ArchiveConfig(importConfigFolder);

        // A null report file is passed on the command-line path, and report lines go to the no-op
        // consumer below.
        Rules ruleSet = Rules.createFromCastor(null, dataManagementComplexType, archiveConfig.getArchiveEventTypes());

        // Any exception from loading events or applying rules is logged and turned into a false
        // result rather than propagated.
        try {
            analyseArchive(eventsFolder, archiveConfig.getArchiveEventTypes(), ruleSet, line -> {});
        } catch (Exception e) {
            log.error("An error occurred while executing the data management tool", e);
            return false;
        }
        log.info("Data management tool finished at:" + simpleDateFormat.format(new Date()));
        return true;
    }

    /**
     * Parse failures come back as IOException with the config path in the message. The reader is
     * closed by unmarshal and again by try-with-resources.
     */
    private static DataManagementComplexType getDataManagementComplexType(File configFile) throws IOException {
        try(BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
            return ArchiveCastorUtils.unmarshal(reader, configFile.getPath(), DataManagementComplexType.class);
        }
    }

    /**
     * Unlike run, this checks no paths and catches nothing, so every failure propagates to the
     * caller. Rules receive the report file, and report lines go to the caller's consumer.
     */
    public static void runFromArchiveServer(File configFile, File eventsFolder, File archiveConfigFolder, File reportFile, Consumer<String> reportLineAppender) throws IOException {
        DataManagementComplexType dataManagementComplexType = getDataManagementComplexType(configFile);
        ArchiveConfig archiveConfig = new ArchiveConfig(archiveConfigFolder);
        Rules ruleSet = Rules.createFromCastor(reportFile, dataManagementComplexType, archiveConfig.getArchiveEventTypes());
        analyseArchive(eventsFolder, archiveConfig.getArchiveEventTypes(), ruleSet, reportLineAppender);
    }

    private static void analyseArchive(File eventsFolder, ArchiveEventTypes archiveEventTypes, Rules ruleSet, Consumer<String> reportLineAppender) throws IOException {
        EventsLoader eventsLoader = new EventsLoader();
        eventsLoader.loadEvents(eventsFolder, false, false);
        Set events = eventsLoader.getEvents();
        log.info("Finished loading the events, " + events.size() + " events were loaded");
        ruleSet.applyRules(events, archiveEventTypes, reportLineAppender);
    }

}
