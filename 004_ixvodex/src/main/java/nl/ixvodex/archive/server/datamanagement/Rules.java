/*
 * Builds archive lifetime rules from the data-management configuration and runs them to find
 * expired data, writing each action found as one comma-separated line to a single output file.
 * createFromCastor turns every configured rule element into a Rule, filling per-category
 * lifetimes, actions and source ids, and uses TimeSpan.NONE and null for optional sections that
 * are missing. searchForExpiredData then runs the rules in list order. It hands each rule a
 * callback that counts every Action and appends it to the one shared writer. Progress and the
 * final summary go to the log and to the caller's updateTask consumer.
 */
package nl.ixvodex.archive.server.datamanagement;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.config.ArchiveEventTypes;
import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.castor.archive.DataManagementComplexType;
import nl.ixvodex.fews.castor.archive.EventRuleComplexType;
import nl.ixvodex.fews.castor.archive.LifeTimeComplexType;
import nl.ixvodex.fews.castor.archive.RuleComplexType;
import nl.ixvodex.fews.castor.archive.TimeSeriesLifeTimeComplexType;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for the collection of rules that should be applied to manage the archive
 */
public class Rules {
    private static final Logger log = LogManager.getLogger();
    /**
     * Rules run in insertion order (parsed rules first, then any added later), so their actions
     * appear in the output file in that order.
     */
    private final ArrayList<Rule> rules = new ArrayList<>();
    private final File outputFile;

    /**
     * @param outputFile textfile where the found actions should be stored
     */
    public Rules(File outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * Function that starts the search for expired data and write the actions to a text file
     *
     * @param existingEventIds  Set of events defined in the archive configuration
     * @param archiveEventTypes Archive event types defined in events.xml
     * @param updateTask        method that should used to update the task progress (e.g. to the HTML output)
     * @throws IOException when the output file cannot be created
     */
    public void searchForExpiredData(Set<Event> existingEventIds,
                                     ArchiveEventTypes archiveEventTypes,
                                     Consumer<String> updateTask)
            throws IOException {

        log.info("Start applying rules to the data in the archive");

        // Creation times are formatted in GMT with a US locale, so the file content does not
        // depend on the server's time zone or language settings.
        final FastDateFormat fileTimeStampFormat =
                FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

        // A mutable holder is needed because the lambda below can only capture effectively final
        // locals; it is incremented once per action reported by any rule.
        AtomicInteger totalActionsFound = new AtomicInteger();

        final File parentFile = outputFile.getParentFile();
        // The parent folder is created only when it is missing; a bare file name has no parent and
        // is written relative to the working directory, and a failed mkdirs stops the run before
        // the file is opened.
        if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
            throw new IOException("It was not possible to create the output folder: " + parentFile);
        }

        // FileWriter truncates an existing file, so each run replaces earlier results;
        // try-with-resources flushes and closes the writer even if a rule throws an unchecked
        // exception.
        try (BufferedWriter output = new BufferedWriter(new FileWriter(outputFile))) {
            String header = "Creation time,file,action,type,source id\n";
            output.write(header);

            for (int i = 0; i < rules.size(); i++) {
                final Rule rule = rules.get(i);
                try {
                    // The callback counts the action before writing it, so the total includes
                    // actions whose line could not be written.
                    rule.searchForExpiredData(existingEventIds, archiveEventTypes, updateTask, actionInfo -> {
                        totalActionsFound.getAndIncrement();
                        writeActionToFile(output, fileTimeStampFormat, actionInfo);
                    });
                } catch (IOException exception) {
                    // An IOException from one rule is logged and the loop moves on to the next
                    // rule; lines that rule already wrote stay in the file, and the exception's
                    // own message is not logged.
                    log.error("Error while processing path:" + rule.getBasePath());
                }
            }

            // Sums getMetaDataFileCount over all rules after the loop, so rules that failed part
            // way still contribute; for example, rules reporting 3 and 5 files give 8.
            int nrOfFilesAnalyzed =
                    rules.stream().reduce(0, (total, element) -> total + element.getMetaDataFileCount(), Integer::sum);
            log.info("Finished collecting actions");
            log.info("In total there were " + totalActionsFound.get() + " actions found");
            updateTask.accept(String.format("Task finished. %s metadata files were analyzed, %s actions were found.",
                                            nrOfFilesAnalyzed, totalActionsFound.get()));

            // The explanatory lines are written only when no rule reported an action, and they
            // follow the header directly.
            if (totalActionsFound.get() == 0) {
                String message = "The analysis is finished, no action needs to be taken\n";
                output.write(message);
                String filesMessage = "In total " + nrOfFilesAnalyzed + " metadata files were found\n";
                output.write(filesMessage);
                log.info(message);
                log.info(filesMessage);
            }
        }

    }

    /**
     * The line separator is written before each record rather than after it, so the file ends
     * without one; because the header already ends in "\n", an empty line separates the header
     * from the first record.
     */
    private static void writeActionToFile(BufferedWriter output, FastDateFormat fileTimeStampFormat, Action actionInfo) {
        try {
            output.newLine();
            output.write(fileTimeStampFormat.format(actionInfo.getCreationTime()) +
                         "," +
                         actionInfo.getFile() +
                         "," +
                         actionInfo.getAction() +
                         "," +
                         actionInfo.getType() +
                         "," +
                         actionInfo.getSourceId());
        } catch (IOException e) {
            // Write errors are logged and swallowed so the calling rule keeps searching instead of
            // aborting on one failed line.
            log.error(e);
        }
    }

    /**
     * Function that parses the data management xml into a Rules object
     *
     * @param configDir   folder that contains the configuration files
     * @param dataManager xml object that is filled based on the xml contents
     * @return the parsed rules
     */
    public static Rules createFromCastor(File configDir, DataManagementComplexType dataManager,
                                         ArchiveEventTypes archiveEventTypes) {
        // The configured output path is used as given; a relative path resolves against the
        // working directory, not against configDir.
        File outputFile = new File(dataManager.getOutputFile());
        final Rules rules = new Rules(outputFile);
        for (int i = 0; i < dataManager.getLifeTimeRulesCount(); i++) {
            final RuleComplexType ruleType = dataManager.getLifeTimeRules(i);
            // When a rule element has no base path, the rule searches the configuration folder
            // itself.
            String basePath = ruleType.getBasePath() != null ? ruleType.getBasePath() : configDir.getAbsolutePath();
            TimeSpan defaultLifeTime =
                    ArchiveCastorUtils.createTimeSpanObjectFromCastor(ruleType.getDefaultLifeTime());
            String defaultAction = ruleType.getDefaultAction();

            //Simulated
            int nSim = ruleType.getLifeTimeSimulatedDataSetsCount();
            // Three parallel arrays per category: index j in the lifetime, action and source-id
            // arrays always describes the same configured dataset element, and Rule relies on that
            // alignment. A missing element at index j gives TimeSpan.NONE and null through the
            // helpers.
            TimeSpan[] simulated = new TimeSpan[nSim];
            String[] simulatedActions = new String[nSim];
            String[] simulatedSourceIds = new String[nSim];
            for (int j = 0; j < nSim; j++) {
                TimeSeriesLifeTimeComplexType lifeTimeSimulatedDataSets = ruleType.getLifeTimeSimulatedDataSets(j);
                simulated[j] = getTimeSpan(lifeTimeSimulatedDataSets);
                simulatedActions[j] = getAction(lifeTimeSimulatedDataSets);
                simulatedSourceIds[j] = getSourceId(lifeTimeSimulatedDataSets);
            }
            //Observed
            int nObs = ruleType.getLifeTimeObservedDataSetsCount();
            TimeSpan[] observed = new TimeSpan[nObs];
            String[] observedActions = new String[nObs];
            String[] observedSourceIds = new String[nObs];
            for (int j = 0; j < nObs; j++) {
                TimeSeriesLifeTimeComplexType lifeTimeObservedDataSets = ruleType.getLifeTimeObservedDataSets(j);
                observed[j] = getTimeSpan(lifeTimeObservedDataSets);
                observedActions[j] = getAction(lifeTimeObservedDataSets);
                observedSourceIds[j] = getSourceId(lifeTimeObservedDataSets);
            }

            //External forecasts
            int nExtFor = ruleType.getLifeTimeExternalForecastDataSetsCount();
            TimeSpan[] externalForecast = new TimeSpan[nExtFor];
            String[] externalForecastActions = new String[nExtFor];
            String[] externalForecastSourceIds = new String[nExtFor];
            for (int j = 0; j < nExtFor; j++) {
                TimeSeriesLifeTimeComplexType lifeTimeExternalForecastDataSets =
                        ruleType.getLifeTimeExternalForecastDataSets(j);
                externalForecast[j] = getTimeSpan(lifeTimeExternalForecastDataSets);
                externalForecastActions[j] = getAction(lifeTimeExternalForecastDataSets);
                externalForecastSourceIds[j] = getSourceId(lifeTimeExternalForecastDataSets);
            }

            //Messages
            TimeSpan messages = getTimeSpan(ruleType.getLifeTimeMessagesDataSets());
            // Messages, configuration, rating curves, products, snapshots and log files are single
            // optional elements; a missing one yields TimeSpan.NONE as lifetime and null as
            // action, which is passed to Rule unchanged.
            String messagesAction = getAction(ruleType.getLifeTimeMessagesDataSets());

            //Configuration
            TimeSpan configuration = getTimeSpan(ruleType.getLifeTimeConfigurationDataSets());
            String configurationAction = getAction(ruleType.getLifeTimeConfigurationDataSets());
            //Rating curves
            TimeSpan ratingCurves = getTimeSpan(ruleType.getLifeTimeRatingCurveDataSets());
            String ratingCurveAction = getAction(ruleType.getLifeTimeRatingCurveDataSets());

            //Products
            TimeSpan products = getTimeSpan(ruleType.getLifeTimeProductDataSets());
            String productAction = getAction(ruleType.getLifeTimeProductDataSets());

            //Snapshots
            TimeSpan snapShots = getTimeSpan(ruleType.getLifeTimeSnapShotDataSets());
            String snapShotAction = getAction(ruleType.getLifeTimeSnapShotDataSets());

            //Log files
            TimeSpan logFiles = getTimeSpan(ruleType.getLifeTimeLogFilesDataSets());
            String logFileAction = getAction(ruleType.getLifeTimeLogFilesDataSets());

            // Event lifetimes are keyed by the resolved event type; if the same type id appears
            // twice, put keeps the lifetime of the later entry.
            final Map<ArchiveEventType, TimeSpan> eventTypes = new HashMap<>();
            for (int j = 0; j < ruleType.getEventRuleCount(); j++) {
                EventRuleComplexType event = ruleType.getEventRule(j);

                final ArchiveEventType archiveEventType = archiveEventTypes.getArchiveEventType(event.getEventTypeId());

                // An event type id that events.xml does not define is logged and skipped, so the
                // rule is still created without it rather than failing the whole parse.
                if (archiveEventType == null) {
                    log.error("Unknown event type " + event.getEventTypeId() + " detected");
                    continue;
                }

                eventTypes.put(archiveEventType,
                               ArchiveCastorUtils.createTimeSpanObjectFromCastor(event.getLifeTime()));
            }


            // Arguments are positional: log files are passed before snapshots here, the reverse of
            // the order they were read in, so any change to Rule's constructor must keep this
            // order in step.
            Rule r = new Rule(basePath,
                              defaultLifeTime,
                              defaultAction,
                              simulated,
                              simulatedActions,
                              simulatedSourceIds,
                              observed,
                              observedActions,
                              observedSourceIds,
                              externalForecast,
                              externalForecastActions,
                              externalForecastSourceIds,
                              messages,
                              messagesAction,
                              configuration,
                              configurationAction,
                              ratingCurves,
                              ratingCurveAction,
                              products,
                              productAction,
                              logFiles,
                              logFileAction,
                              snapShots,
                              snapShotAction,
                              eventTypes);

            // The backup folder is global to the data-management element, so every rule gets the
            // same folder, and only when one is configured.
            if (dataManager.getBackupFolder() != null) {
                r.setBackupFolder(new File(dataManager.getBackupFolder()));
            }

            rules.add(r);
        }
        return rules;
    }

    /**
     * Add a rule to the Rules collection
     *
     * @param rule rule describing the maximum time before a data set should be deleted
     */
    public void add(Rule rule) {
        // The rule is appended after any rules parsed from configuration and runs last; no null
        // check is made.
        rules.add(rule);
    }

    /**
     * Null-safe helpers: an absent configuration element becomes TimeSpan.NONE for a lifetime and
     * null for an action or source id, so the parsing code above needs no checks per category.
     */
    private static TimeSpan getTimeSpan(LifeTimeComplexType lifeTimeComplexType) {
        if (lifeTimeComplexType == null) {
            return TimeSpan.NONE;
        }
        return ArchiveCastorUtils.createTimeSpanObjectFromCastor(lifeTimeComplexType.getLifeTime());
    }

    private static TimeSpan getTimeSpan(TimeSeriesLifeTimeComplexType timeSeriesLifeTimeComplexType) {
        if (timeSeriesLifeTimeComplexType == null) {
            return TimeSpan.NONE;
        }
        return ArchiveCastorUtils.createTimeSpanObjectFromCastor(timeSeriesLifeTimeComplexType.getLifeTime());
    }

    private static String getAction(LifeTimeComplexType lifeTimeComplexType) {
        if (lifeTimeComplexType == null) {
            return null;
        }
        return lifeTimeComplexType.getAction();
    }

    private static String getAction(TimeSeriesLifeTimeComplexType timeSeriesLifeTimeComplexType) {
        if (timeSeriesLifeTimeComplexType == null) {
            return null;
        }
        return timeSeriesLifeTimeComplexType.getAction();
    }

    private static String getSourceId(TimeSeriesLifeTimeComplexType timeSeriesLifeTimeComplexType) {
        if (timeSeriesLifeTimeComplexType == null) {
            return null;
        }
        return timeSeriesLifeTimeComplexType.getSourceId();
    }
}
