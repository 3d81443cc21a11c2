/*
 * Points log4j output at files in one log folder by publishing their paths as system properties
 * and then loading an XML log4j configuration that can refer to them. The File-based initLogging
 * first publishes the eight fixed per-component paths, picks a config named after the main class
 * or falls back to a shared one, and derives that class's own log file name. It then calls the
 * String-based initLogging, which creates the folder, sets the caller's property and runs
 * DOMConfigurator. Every property must be set before doConfigure, because the XML is read at that
 * moment.
 */
package nl.ixvodex.archive.util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public final class ArchiveLogUtil
{

    private static final Logger log = Logger.getLogger(ArchiveLogUtil.class.getName());

    public static final String FILE_SWEEPER_LOG = "ArchiveFileSweeper.txt";
    public static final String HARVESTER_LOG = "HarvestRunner.txt";
    public static final String INTERNAL_HARVESTER_LOG = "InternalHarvestRunner.txt";
    public static final String CLEAR_CATALOG_LOG = "ClearCatalogue.txt";
    public static final String CLEAR_INTERNAL_CATALOG_LOG = "ClearInternalCatalogue.txt";
    public static final String ARCHIVE_METADATA_UPDATER_LOG = "MetaDataUpdater.txt";
    public static final String EXPORT_HISTORICAL_EVENTS_LOG = "HistoricalEventsExporter.txt";
    public static final String ARCHIVE_TASK_RUN_LOG = "ArchiveTaskRunLog.txt";

    private ArchiveLogUtil()
    {
    }

    /**
     * Returns a new array on each call holding the eight fixed log file names, in the order the
     * constants are declared.
     */
    public static String[] getLogFiles()
    {
        return new String[]{FILE_SWEEPER_LOG, HARVESTER_LOG, INTERNAL_HARVESTER_LOG, CLEAR_CATALOG_LOG, CLEAR_INTERNAL_CATALOG_LOG, ARCHIVE_METADATA_UPDATER_LOG, EXPORT_HISTORICAL_EVENTS_LOG, ARCHIVE_TASK_RUN_LOG};
    }

    /**
     * @param logFolder  directory where the log files are located
     * @param configFile configuration file of the program; the log4j config is looked up next to it
     * @param clazz      main class that runs program
     * @param property   system property that receives the log file path
     */
    public static void initLogging(File logFolder, File configFile, Class clazz, String property)
    {
        // Runs before the config is parsed so that the fixed log.file.* properties already exist
        // when the XML is read.
        initSystemPropertiesForLog4J(logFolder);
        // Example: for DataManagementTool the lookup is Log4jConfig-DataManagementTool.xml, then
        // Log4jConfig.xml, both in the config file's directory; configFile must therefore have a
        // parent directory.
        File logConfigFile = new File(configFile.getParent(), "Log4jConfig-" + clazz.getSimpleName() + ".xml");
        if (!logConfigFile.exists())
            logConfigFile = new File(configFile.getParent(), "Log4jConfig.xml");
        // With neither file present, an info message is logged and the method returns, so the
        // program runs with log4j never configured.
        if (!logConfigFile.exists())
        {
            log.info(String.format("No log4jConfig found in directory %s. Will not attempt initialize logging.", configFile.getAbsoluteFile().getParentFile().getAbsolutePath()));
            return;
        }
        String simpleName = clazz.getSimpleName();
        String logFileName = simpleName + ".txt";
        try
        {
            initLogging(logFolder, logConfigFile.getAbsolutePath(), logFileName, property);
        } catch (IOException e)
        {
            // Only the message of the IOException is carried into the unchecked exception, so
            // callers that do not catch it stop at this point.
            throw new RuntimeException(String.format("Error initializing log file %s: %s", logFileName, e.getMessage()));
        }
    }

    public static void initLogging(File logFolder, String log4jConfigFilePath, String logFileName, String property) throws IOException
    {
        // mkdir makes one directory level only; if it fails, a console line is printed and
        // configuration goes on with that path anyway.
        if (!logFolder.exists())
            if (!logFolder.mkdir())
                System.out.println("Failed to create log file directory " + logFolder.getAbsolutePath());
        // The property must hold its value before doConfigure runs, since the XML is read then;
        // example: folder /data/logs and DataManagementTool.txt give
        // /data/logs/DataManagementTool.txt.
        System.setProperty(property, logFolder.getAbsolutePath() + File.separator + logFileName);
        DOMConfigurator domConfigurator = new DOMConfigurator();
        if (!new File(log4jConfigFilePath).exists())
            throw new IOException("Cannot find provided log configuration file: " + log4jConfigFilePath);
        try
        {
            // Any exception from parsing or applying the XML is turned into an IOException holding
            // the path and the original message.
            domConfigurator.doConfigure(log4jConfigFilePath, LogManager.getLoggerRepository());
        } catch (Exception e)
        {
            throw new IOException(String.format("Error initializing log configuration %s: %s", log4jConfigFilePath, e.getMessage()));
        }
    }

    /**
     * @param logFolder logfolder
     */
    public static void initSystemPropertiesForLog4J(File logFolder)
    {
        // Each path is the log folder joined with one of the fixed names; getAbsolutePath makes
        // the properties absolute even when logFolder is relative.
        File sweeperLogFile = new File(logFolder + File.separator + FILE_SWEEPER_LOG);
        File harvesterLogFile = new File(logFolder + File.separator + HARVESTER_LOG);
        File embeddedHarvesterLogFile = new File(logFolder + File.separator + INTERNAL_HARVESTER_LOG);
        File exporterLogFile = new File(logFolder + File.separator + EXPORT_HISTORICAL_EVENTS_LOG);
        File dropCatalogueLog = new File(logFolder + File.separator + CLEAR_CATALOG_LOG);
        File dropEmbeddedCatalogueLogFile = new File(logFolder + File.separator + CLEAR_INTERNAL_CATALOG_LOG);
        File metaDataUpdaterLogFile = new File(logFolder + File.separator + ARCHIVE_METADATA_UPDATER_LOG);
        File runLogFile = new File(logFolder + File.separator + ARCHIVE_TASK_RUN_LOG);
        System.setProperty("log.file.filesweeper", sweeperLogFile.getAbsolutePath());
        System.setProperty("log.file.harvester", harvesterLogFile.getAbsolutePath());
        System.setProperty("log.file.embeddedharvester", embeddedHarvesterLogFile.getAbsolutePath());
        System.setProperty("log.file.exporter", exporterLogFile.getAbsolutePath());
        System.setProperty("log.file.dropcatalogue", dropCatalogueLog.getAbsolutePath());
        System.setProperty("log.file.dropembeddedcatalogue", dropEmbeddedCatalogueLogFile.getAbsolutePath());
        System.setProperty("log.file.runlogger", runLogFile.getAbsolutePath());
        System.setProperty("log.file.metadataupdater", metaDataUpdaterLogFile.getAbsolutePath());

    }
}
