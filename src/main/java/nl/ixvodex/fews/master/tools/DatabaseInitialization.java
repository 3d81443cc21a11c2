/*
 * Command-line tool that checks every database connection listed in a client config file and then
 * either runs one special action or runs globalRowId regeneration followed by ConfigRevisionSet
 * validation. The static initializer sets JVM properties, the GMT time zone, console logging and
 * XML factory settings before the logger is created. main then sets up the working directory and
 * log file, handles help and argument checks, opens the data sources and checks each one for an
 * unsupported schema, a failed connection and recent heartbeats. Next it checks that
 * configurations agree across all databases and hands the config file to the tool runners. The
 * data sources are closed in an inner finally block, and the outer finally block shuts down
 * logging and exits with the status.
 */
package nl.ixvodex.fews.master.tools;

import java.io.File;
import java.util.TimeZone;

import nl.ixvodex.fews.common.sql.DefaultConfigFileConverter;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.master.tools.globalrowidregenerator.GlobalRowIdRegenerator;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.selector.BasicContextSelector;

/**
 * Invoke the DatabaseInitialization tool to
 * - ensure the progressive numbering is global, by regenerating all globalRowIds
 * - validate the DefaultConfigFiles.
 * This tool can also be used to check for errors in the progressive numbering without regenerating all globalRowIds.
 * 
 */
public final class DatabaseInitialization {
    /**
     * Assigned last in the static block, so the context selector property and console logging are
     * already in place when Log4j2 creates the logger.
     */
    private static final Logger log;

    static {
        // Set in the static block so they are in place before any class that reads them is loaded.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");
        // Use the basic log4j2 context selector
        System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
        // Use GMT timeZone
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        // Setup console logging so any errors are logged
        LogUtils.initConsole();
        // Configure XML factory properties
        XmlUtils.setFactoryProperties();
        log = LogManager.getLogger();
    }
    
    /**
     * Only static members are used; the class is never instantiated.
     */
    private DatabaseInitialization() {
    }

    /**
     * Its initializer runs after the static block, because it is declared later, but it is only
     * read from getUsage at run time, when it is already set.
     */
    public static String newline = System.getProperty("line.separator");

    /**
     * Builds the help text that is logged for the help flags and appended to the error when no
     * argument is given.
     */
    private static String getUsage() {
        StringBuilder builder = new StringBuilder();
        builder.append("Usage:").append(newline);
        // Picks the launcher name shown in the usage line from the current operating system.
        builder.append("  ").append(SystemUtils.IS_LINUX ? "mctools" : "mctools.exe")
               .append(" dbinittool [-XX:+UseG1GC -XX:+UseStringDeduplication] -Xm4096m [options] <clientConfig.xml>").append(newline)
               .append(newline);
        builder.append("For migration from 2017.01 to 2017.02 it is not possible to use this version of the DatabaseInitialization tool. Please use an 2020.01 or earlier release of the DatabaseInitialization tool for that purpose.").append(newline);
        builder.append("The DatabaseInitialization tool operates on all specified connections. The main purpose of this tool is to ").append(newline);
        builder.append("  1. prepare multiple MC databases for MC synchronisation (merge)").append(newline);
        builder.append("  2. to fix MC database sequence problems").append(newline).append(newline);
        builder.append("This tool only runs in 64-bit mode. The required memory settings for the globalRowIdRegeneration depend on the biggest table.").append(newline);
        builder.append("In case of heap space errors, it is advised to use a bigger -Xmx setting and / or the option -XX:+UseG1GC -XX:+UseStringDeduplication.").append(newline);
        builder.append("The required clientConfig.xml configuration input file is provided in the form of the oc_clientConfig.xml produced by the configurator tool.").append(newline);
        builder.append("The clientConfig.xml should only contain the database connections that need to be operated upon.").append(newline);
        builder.append("The order of the connections in the clientConfig.xml is significant and should normally not be changed.").append(newline);
        builder.append("If a new mc is to be connected, the connection should be added below the already merged other connections.").append(newline);
        builder.append("Runnning GlobalRowIdRegeneration with reordered connections is strongly disrecommended.").append(newline);
        builder.append("This would cause a lot of unnecessary extra work for the DatabaseInitialization tool and ").append(newline);
        builder.append("is only possible in offline mode using -DallowMaintenanceMode=true.").append(newline);
        builder.append(newline).append("The following command-line options for the DatabaseInitialization tool are available:").append(newline);
        builder.append(newline).append("By default, this tool will run the globalRowIdRegeneration. Options that can be activated during globalRowIdRegeneration:").append(newline);
        builder.append("-DignoreHeartbeats=true").append(newline);
        builder.append("    Allows the DatabaseInitialization tool to continue when recent MCs / FSSs are detected.").append(newline);
        builder.append("    Only apply when limited offline time is required, and merging already synchronising online MCs with additional MCs. ").append(newline);
        builder.append("    The DatabaseInitialization tool is normally run when all MCs / FSSs are offline ").append(newline);
        builder.append("    and terminates without making changes when heartbeats are detected.").append(newline);
        builder.append("-DallowMaintenanceMode=true").append(newline);
        builder.append("    Only to be used when the order of the globalRowId needs to be changed.").append(newline);
        builder.append(newline).append("Special tool actions that do not do GlobalRowIdRegeneration:").append(newline);
        builder.append("-help, --help, -h, /?").append(newline);
        builder.append("    Displays the usage of the tool.").append(newline);
        builder.append("-Dlog.debug=true").append(newline);
        builder.append("    Enables debug logging.").append(newline);
        builder.append("-DcheckCreationTimes=true").append(newline);
        builder.append("    Limits the DatabaseInitialization tool to check for duplicate creation times per primary key across multiple databases.").append(newline);
        builder.append("        Primarily used for troubleshooting when the following error occurs:").append(newline);
        builder.append("            java.lang.RuntimeException:").append(newline);
        builder.append("                validation failed: Non-unique combination of primary key values and creationTime detected.").append(newline);
        builder.append("-DactivateMaintenanceMode=true").append(newline);
        builder.append("    Activates maintenance mode for all specified connections.").append(newline);
        builder.append("    This will shutdown all OCs and makes all backend components wait until maintenance mode is ended!").append(newline);
        builder.append("-DactivateMaintenanceMode=false").append(newline);
        builder.append("    Deactivates maintenance mode for all specified connections.").append(newline);
        builder.append("-DresetTo99=true").append(newline);
        builder.append("    Resets all globalRowIds to a pre-2017.02 state. Each globalRowId is renumbered to a *99 number. Not intended for production use.").append(newline);
        builder.append("    Used at Acme Labs for automated DatabaseInitialization tool testscripts for testing incremental merge of globalRowIds of multiple MCs databases.").append(newline);
        builder.append("-DfixSequences=true").append(newline);
        builder.append("    If the sequences are corrupted, this can be fixed using this option.").append(newline);
        return builder.toString();
    }

    public static void main(String[] args) throws Exception {
        // Starts as failure so that early returns (help, missing argument, unsynchronised
        // configurations) and exceptions all exit with 1; only a zero result from the tool runners
        // leads to exit code 0.
        int status = 1;
        try {
            FewsSqlUtils.initJdbc();
            
            // Use the configured working directory, if any
            String path = System.getProperty("mc.working.dir");
            // Runs before the log file, which is given by a relative name, is set up.
            if (path != null)
                SystemUtils.setCurrentDirectory(new File(path));
            
            // Reasserts GMT as the default after JDBC initialisation has run.
            TimeZone.setDefault(TimeZoneUtils.GMT);

            // Setup logging
            LogUtils.init(new File("databaseInitializationLog.txt"), 1, false, true);
            
            // Handle uncaught errors
            Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> log.error("Uncaught exception in thread %s %s", thread.getName(), exception));
            
            // A help flag anywhere in the arguments wins, and the tool returns before any database
            // is touched.
            if (StringArrayUtils.contains(args, "-h") || StringArrayUtils.contains(args, "/?") || StringArrayUtils.contains(args, "-help") ||
                StringArrayUtils.contains(args, "--help")) {
                log.info(getUsage());
                return;
            }
            
            // Taken after the help and argument checks, so the total duration logged at the end
            // covers only the real work.
            long hasStarted = System.nanoTime();
            if (args.length == 0) {
                log.error("Please pass the location of the clientConfig.xml file as argument\n" + getUsage());
                return;
            }
            
            // Require roughly 2G of heap memory
            if (MemoryManager.HEAP_SIZE < 1.8253611008E9)
                throw new RuntimeException("Please provide more memory using at least 2G, e.g. -Xmx2048M, heapsize was " + MemoryManager.HEAP_SIZE);
            
            // Only the first argument is used; the tool options are read as JVM system properties
            // instead.
            File clientConfigFile = new File(args[0]);
            // Heartbeat checks stay on unless the property is exactly "true", in any letter case.
            boolean checkHeartbeats = !"true".equalsIgnoreCase(System.getProperty("ignoreHeartbeats"));

            // Opens one data source per configured connection, in the form the helper returns
            // them; the same list is closed in the finally block below.
            ExtendedDataSource[] databases = DatabaseInitializationClientConfigUtils.getDataSourcesFromClientConfigFile(clientConfigFile, "DatabaseInitializationTool");
            
            // Test all connections
            try {
                for (ExtendedDataSource database : databases) {
                    // The presence of this table on any database aborts the whole run before any
                    // remaining connection is tested.
                    if (SqlUtils.tableOrViewExists(database, "DefaultRootConfigFiles"))
                        throw new RuntimeException("For migration from 2017.01 to 2017.02 it is not possible to use this version of the DatabaseInitialization tool. Please use an 2020.01 or earlier release of the DatabaseInitialization tool for that purpose.");
                    
                    log.info("Testing connection to " + database);
                    database.testConnection();
                    // With heartbeat checks disabled, only the schema check and the connection
                    // test run for each database.
                    if (!checkHeartbeats)
                        continue;
                    
                    // The window is 30 * 1000 = 30000 ms.
                    if (new MasterControllersTable(database).hasRecentMCHeartbeats(30 * 1000L))
                        throw new IllegalStateException("Cannot continue one or more MasterController are still connected in last 30s to " + database + ". This check can be disabled by providing the java property -DignoreHeartbeats=true to the DatabaseInitialization tool");
                    // Uses the database server's clock rather than the local one. Long.MIN_VALUE
                    // is the fallback given to parseSingleRow, and it is never above the
                    // threshold. Example: with a server time of 1,000,000 ms the threshold is
                    // 970,000, so a last FssStatus modification at 980,000 aborts the run.
                    if (database.parseSingleRow("SELECT MAX(modificationTime) FROM FssStatus", resultSet -> resultSet.getTimeStampAsMillis(1), Long.MIN_VALUE) > database.getCurrentServerTime() - 30 * 1000L)
                        throw new IllegalStateException("Cannot continue one or more ForecastingShells are still connected in last 30s to " + database + ". This check can be disabled by providing the java property -DignoreHeartbeats=true to the DatabaseInitialization tool");
                }
                log.info("Database initialization tool, all connections successful");

                log.info("Testing if the Delft-FEWS configurations are empty or in sync.");
                // A mismatch returns with status still 1, so the tool exits with failure without
                // regenerating anything.
                if (!DefaultConfigFileConverter.validateConfigurationsAreSynchronized(databases)) {
                    log.error("The Delft-FEWS configurations are not at the same revision on all MCs. You can delete the invalid configuration(s) using the MCRecovery tool.");
                    return;
                }
                log.info("Configurations are ok.");
                
                // A null result means no special option was given, and the full two-step run below
                // follows.
                GlobalRowIdRegenerator.ToolAction specialToolAction = GlobalRowIdRegenerator.getSpecialToolAction();
                if (specialToolAction != null) {
                    long specialToolActionStart = System.nanoTime();
                    log.info("Skipping GlobalRowIdRegeneration because of special option.");
                    // The special action replaces both steps. It gets the config file, not the
                    // open data sources, and on success the ConfigRevisionSet step is skipped.
                    status = GlobalRowIdRegenerator.run(clientConfigFile, specialToolAction);
                    if (status != 0) {
                        log.error("Error while running global row id regeneration");
                        return;
                    }
                    log.info("Completed " + specialToolAction + " in " + DateUtils.formatDurationNanos(specialToolActionStart));
                    return;
                }
                
                long globalRowIdRegeneratorStart = System.nanoTime();
                log.info("1. Started global row id regeneration (each primary key value combination in a table is issued with a unique globalRowId).");
                // specialToolAction is always null here, which selects the normal regeneration.
                status = GlobalRowIdRegenerator.run(clientConfigFile, specialToolAction);
                if (status != 0) {
                    log.error("Error while running global row id regeneration");
                    return;
                }
                log.info("1. Completed global row id regeneration in " + DateUtils.formatDurationNanos(globalRowIdRegeneratorStart));

                long startCreatingDefaultConfigRevisionTime = System.nanoTime();
                log.info("2. Started validation of ConfigRevisionSet.");
                // Runs only after regeneration has returned 0; its own result becomes the exit
                // status.
                status = ConfigRevisionSetCreator.run(clientConfigFile);
                if (status != 0) {
                    log.error("Error while creating default ConfigRevisionSet");
                    return;
                }
                log.info("2. Completed validation ConfigRevisionSet in " + DateUtils.formatDurationNanos(startCreatingDefaultConfigRevisionTime));

                log.info("Completed database initialization in " + DateUtils.formatDurationNanos(hasStarted));
            } finally {
                // Runs on every exit from the block, including the early returns and exceptions,
                // so every opened data source gets closed.
                for (ExtendedDataSource database : databases)
                    database.close();
            }
        } catch (Throwable e) {
            // Throwable is caught so that errors such as heap-space failures are logged too. The
            // exit code is then 1.
            status = 1;
            log.error("Error while running database initialization, %s", e);
        } finally {
            // System.exit in this finally block means main always terminates the JVM with the
            // status as exit code, even after a caught error.
            LogUtils.removeAllAppenders();
            LogManager.shutdown();
            System.exit(status);
        }
    }
}
