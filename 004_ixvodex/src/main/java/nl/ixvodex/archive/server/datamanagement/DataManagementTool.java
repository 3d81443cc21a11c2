/*
 * Runs the archive data-management rules from a parsed configuration. run receives that
 * configuration and checks that the output path is not an existing directory and that the events
 * and config folders exist. It then builds ArchiveConfig and Rules with no backup folder and
 * analyses the archive while discarding progress messages. It reports failure as false instead of
 * throwing for these checks and for analysis errors. runFromArchiveServer instead unmarshals the
 * configuration from a file, passes a backup folder and the caller's message consumer, and lets
 * exceptions reach the caller. Both paths end in analyseArchive, which loads all events before
 * asking the rules to search for expired data.
 */
package nl.ixvodex.archive.server.datamanagement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.config.ArchiveEventTypes;
import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.events.EventsLoader;
import nl.ixvodex.fews.castor.archive.DataManagementComplexType;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static entry points; the private constructor prevents instances.
 */
public final class DataManagementTool {

    private static final Logger log = LogManager.getLogger();

    private DataManagementTool() {
    }

    public static boolean run(DataManagementComplexType dmt) throws IOException {

        File outputFile = new File(dmt.getOutputFile());
        // Only an output path that already exists as a directory is rejected. A path that does not
        // exist yet passes this check.
        if(outputFile.exists() && outputFile.isDirectory()){
            log.error("Choose another output file name, the outfile is a directory");
            return false;
        }
        
        String eventsFolderName = dmt.getEventsFolder();
        File eventsFolder = new File(eventsFolderName);
        if (!eventsFolder.exists()) {
            log.error("Events folder " + eventsFolder + " does not exists");
            return false;
        }

        String configFolderName = dmt.getArchiveConfigFolder();
        File configFolder = new File(configFolderName);
        if (!configFolder.exists()) {
            log.error("config folder " + configFolder + " does not exists");
            return false;
        }
        final ArchiveConfig archiveConfig = new ArchiveConfig(configFolder);

        // No backup folder is given on this path, unlike runFromArchiveServer.
        final Rules rules = Rules.createFromCastor(null, dmt, archiveConfig.getArchiveEventTypes());

        // Only the analysis is guarded. Exceptions from building ArchiveConfig or Rules above are
        // not caught here and reach the caller.
        try {
            // Progress messages are dropped on this path; only the log records what happened.
            analyseArchive(eventsFolder, archiveConfig.getArchiveEventTypes(), rules, new Consumer<String>() {
                @Override
                public void accept(String m) {
                    // do nothing
                }
            });
        } catch (Exception e) {
            log.error("An error occurred while executing the data management tool", e);
            return false;
        }

        // Only the date, in GMT and day-month-year form, is logged, not the time of day.
        final SimpleDateFormat dm = FastDateFormat.getInstance("dd-MM-yyyy", TimeZoneUtils.GMT, Locale.US, null);
        log.info("Data management tool finished at:" + dm.format(new Date()));

        return true;
    }

    private static DataManagementComplexType getDataManagementComplexType(File file) throws IOException {
        // try-with-resources closes the reader even when unmarshalling fails. FileReader decodes
        // with the platform default charset.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {

            return (DataManagementComplexType) ArchiveCastorUtils.unmarshal(reader, file.getPath(), DataManagementComplexType.class);
        }
    }

    public static void runFromArchiveServer(File dataManagmentFile, File eventsFolder, File configFolder, File backupFolder, Consumer<String> messageConsumer) throws IOException {

        final DataManagementComplexType dataManagementComplexType = getDataManagementComplexType(dataManagmentFile);
        final ArchiveConfig archiveConfig = new ArchiveConfig(configFolder);
        final Rules rules = Rules.createFromCastor(backupFolder, dataManagementComplexType, archiveConfig.getArchiveEventTypes());
                
        // Any exception from loading events or applying rules propagates to the archive server
        // caller.
        analyseArchive(eventsFolder, archiveConfig.getArchiveEventTypes(), rules, messageConsumer);
    }

    private static void analyseArchive(File eventsFolder, ArchiveEventTypes archiveEventTypes, Rules rules, Consumer<String> messageConsumer) throws IOException {
        final EventsLoader eventsLoader = new EventsLoader();
        boolean cleanEvents = false;
        boolean sort = false;
        // Events must be fully loaded before the rules run, because the rules check every data set
        // against the whole event set.
        eventsLoader.loadEvents(eventsFolder, cleanEvents, sort);
        final Set<Event> events = eventsLoader.getEvents();
        log.info("Finished loading the events, " + events.size() + " events were loaded");
        rules.searchForExpiredData(events, archiveEventTypes, messageConsumer);
    }
}
