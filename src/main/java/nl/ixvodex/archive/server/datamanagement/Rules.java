/*
 * Builds one Rule per life time rule in the data management configuration and runs them all to
 * produce one report of proposed actions. createFromCastor turns the configuration elements into
 * the parallel arrays and sentinels Rule expects, with TimeSpan.NONE and a null action marking an
 * absent entry. applyRules then scans each rule's folder in list order, merges and sorts their
 * actions, reports totals to the consumer and writes them as comma-separated lines to the output
 * file.
 */
package nl.ixvodex.archive.server.datamanagement;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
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
import nl.ixvodex.util.TimeSpan;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Rules {

    private static final Logger log = LogManager.getLogger();

    /**
     * Scanned in insertion order; add appends a Rule built elsewhere after those from
     * createFromCastor.
     */
    private final ArrayList<Rule> rules = new ArrayList<>();
    private final File outputFile;

    public Rules(final File outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * The consumer serves both as each Rule's progress sink and for the final summary, so it must
     * not be null. An IOException from one Rule is logged and the next rule still runs; failure to
     * create the output folder or to write the file is thrown to the caller.
     */
    public void applyRules(final Set<Event> events, final ArchiveEventTypes archiveEventTypes, final Consumer<String> consumer) throws IOException {
        log.info("Start applying rules to the data in archive");
        for (int ii = 0; ii < rules.size(); ii++) {
            try {
                rules.get(ii).setConsumer(consumer);
                rules.get(ii).addAction(events, archiveEventTypes);
            } catch (IOException e) {
                log.error("Error while processing path:" + rules.get(ii).getBasePath());
            }
        }
        int count = 0;
        ArrayList<Action> actions = new ArrayList<>();
        // Totals are gathered after all scans, so a rule whose scan was cut short still
        // contributes the actions and counts it collected before that.
        for (int ii = 0; ii < rules.size(); ii++) {
            count += rules.get(ii).getMetaDataFileCount();
            actions.addAll(rules.get(ii).getActions());
        }
        // Collections.sort uses the natural ordering of Action, so Action has to define one; the
        // report rows follow that order.
        Collections.sort(actions);
        log.info("Finished collecting actions");
        log.info("In total there were " + actions.size() + " actions found");
        consumer.accept(String.format("Task finished. %s metadata files were analyzed, %s actions were found.", count, actions.size()));
        // getParentFile is null for a bare file name; the file then lands in the working directory
        // and no folder is created.
        final File outputFolder = outputFile.getParentFile();
        if (outputFolder != null && !outputFolder.exists()) {
            if (!outputFolder.mkdirs()) {
                throw new IOException("It was not possible to create the output folder: " + outputFolder);
            }
        }
        // No time zone is set on this format, so creation times are printed in the JVM's default
        // time zone.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // FileWriter replaces any existing report; try-with-resources closes, and so flushes, the
        // writer even if a write fails.
        try (final BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile))) {
            writer.write("Creation time,file,action,type,source id\n");
            // With no actions, the header is followed by two plain text lines instead of data
            // rows, and the same text goes to the log.
            if (actions.isEmpty()) {
                final String resultMetaDataFilesFound = "In total " + count + " metadata files were found\n";
                String noActionNeeded = "The analysis is finished, no action needs to be taken\n";
                writer.write(noActionNeeded);
                writer.write(resultMetaDataFilesFound);
                log.info(noActionNeeded);
                log.info(resultMetaDataFilesFound);
            }
            // Each row starts with a line separator; columns follow the header, and a null action
            // or source id is written as the text null by string concatenation.
            for (Action action : actions) {
                writer.newLine();
                writer.write(simpleDateFormat.format(action.getCreationTime()) + "," + action.getFile() + "," + action.getAction() + "," + action.getType() + "," + action.getSourceId());
            }
        }
    }

    /**
     * Builds one Rule per lifeTimeRules element, in configuration order. The Rule constructor
     * throws IllegalStateException when a time series kind has more than one entry without a
     * source id, which ends this method. The global backup folder, when set, is given to every
     * Rule.
     */
    public static Rules createFromCastor(final File archiveRootFolder, final DataManagementComplexType dataManagementComplexType,
                                         final ArchiveEventTypes archiveEventTypes) {
        Rules rules = new Rules(new File(dataManagementComplexType.getOutputFile()));
        for (int ii = 0; ii < dataManagementComplexType.getLifeTimeRulesCount(); ii++) {
            final RuleComplexType ruleComplexType = dataManagementComplexType.getLifeTimeRules(ii);
            // Without its own base path a rule scans the whole archive root.
            final String path = ruleComplexType.getBasePath() != null ? ruleComplexType.getBasePath() : archiveRootFolder.getAbsolutePath();
            final TimeSpan defaultLifeTime = ArchiveCastorUtils.createTimeSpanObjectFromCastor(ruleComplexType.getDefaultLifeTime());
            final String defaultAction = ruleComplexType.getDefaultAction();
            final int dataSetsSimulatedCount = ruleComplexType.getLifeTimeSimulatedDataSetsCount();
            // Parallel arrays: index jj of the life time, action and source id arrays all come
            // from the jj-th configured entry, which is how Rule pairs them.
            final TimeSpan[] timeSpanSimulatedArray = new TimeSpan[dataSetsSimulatedCount];
            final String[] actionSimulatedArray = new String[dataSetsSimulatedCount];
            final String[] sourcesIdSimulatedArray = new String[dataSetsSimulatedCount];
            for (int jj = 0; jj < dataSetsSimulatedCount; jj++) {
                final TimeSeriesLifeTimeComplexType timeSeriesLifeTimeComplexType = ruleComplexType.getLifeTimeSimulatedDataSets(jj);
                timeSpanSimulatedArray[jj] = getTimeSpan(timeSeriesLifeTimeComplexType);
                actionSimulatedArray[jj] = getAction(timeSeriesLifeTimeComplexType);
                sourcesIdSimulatedArray[jj] = getSourceId(timeSeriesLifeTimeComplexType);
            }
            final int dataSetsObservedCount = ruleComplexType.getLifeTimeObservedDataSetsCount();
            final TimeSpan[] timeSpanObservedArray = new TimeSpan[dataSetsObservedCount];
            final String[] actionObservedArray = new String[dataSetsObservedCount];
            final String[] sourcesIdObservedArray = new String[dataSetsObservedCount];
            for (int jj = 0; jj < dataSetsObservedCount; jj++) {
                final TimeSeriesLifeTimeComplexType timeSeriesLifeTimeComplexType = ruleComplexType.getLifeTimeObservedDataSets(jj);
                timeSpanObservedArray[jj] = getTimeSpan(timeSeriesLifeTimeComplexType);
                actionObservedArray[jj] = getAction(timeSeriesLifeTimeComplexType);
                sourcesIdObservedArray[jj] = getSourceId(timeSeriesLifeTimeComplexType);
            }
            final int dataSetsExternalForecastCount = ruleComplexType.getLifeTimeExternalForecastDataSetsCount();
            final TimeSpan[] timeSpanExternalForecastArray = new TimeSpan[dataSetsExternalForecastCount];
            final String[] actionExternalForecastArray = new String[dataSetsExternalForecastCount];
            final String[] sourcesIdExternalForecastArray = new String[dataSetsExternalForecastCount];
            for (int jj = 0; jj < dataSetsExternalForecastCount; jj++) {
                final TimeSeriesLifeTimeComplexType timeSeriesLifeTimeComplexType = ruleComplexType.getLifeTimeExternalForecastDataSets(jj);
                timeSpanExternalForecastArray[jj] = getTimeSpan(timeSeriesLifeTimeComplexType);
                actionExternalForecastArray[jj] = getAction(timeSeriesLifeTimeComplexType);
                sourcesIdExternalForecastArray[jj] = getSourceId(timeSeriesLifeTimeComplexType);
            }

            // A missing element yields TimeSpan.NONE, which makes Rule use the default life time
            // and default action for that kind.
            final TimeSpan timeSpanMessages = getTimeSpan(ruleComplexType.getLifeTimeMessagesDataSets());
            final TimeSpan timeSpanConfig = getTimeSpan(ruleComplexType.getLifeTimeConfigurationDataSets());
            final TimeSpan timeSpanRatingCurves = getTimeSpan(ruleComplexType.getLifeTimeRatingCurveDataSets());
            final TimeSpan timeSpanProducts = getTimeSpan(ruleComplexType.getLifeTimeProductDataSets());
            final TimeSpan timeSpanSnapShots = getTimeSpan(ruleComplexType.getLifeTimeSnapShotDataSets());
            final TimeSpan timeSpanLogFiles = getTimeSpan(ruleComplexType.getLifeTimeLogFilesDataSets());

            final String actionMessages = getAction(ruleComplexType.getLifeTimeMessagesDataSets());
            final String actionConfig = getAction(ruleComplexType.getLifeTimeConfigurationDataSets());
            final String actionRatingCurves = getAction(ruleComplexType.getLifeTimeRatingCurveDataSets());
            final String actionProducts = getAction(ruleComplexType.getLifeTimeProductDataSets());
            final String actionSnapShots = getAction(ruleComplexType.getLifeTimeSnapShotDataSets());
            final String actionLogFiles = getAction(ruleComplexType.getLifeTimeLogFilesDataSets());

            // Event types unknown to archiveEventTypes are logged and left out, so they protect
            // nothing; when one event type occurs in several event rules, put keeps the life time
            // of the last.
            final Map<ArchiveEventType, TimeSpan> eventTimeSpanMap = new HashMap<>();
            for (int jj = 0; jj < ruleComplexType.getEventRuleCount(); jj++) {
                final EventRuleComplexType eventRuleComplexType = ruleComplexType.getEventRule(jj);
                final ArchiveEventType archiveEventType = archiveEventTypes.getArchiveEventType(eventRuleComplexType.getEventTypeId());
                if (archiveEventType == null) {
                    log.error("Unknown event type " + eventRuleComplexType.getEventTypeId() + " detected");
                } else {
                    eventTimeSpanMap.put(archiveEventType, ArchiveCastorUtils.createTimeSpanObjectFromCastor(eventRuleComplexType.getLifeTime()));
                }
            }
            // Arguments follow the constructor's order, where log file values come before snapshot
            // values.
            final Rule rule = new Rule(path, defaultLifeTime, defaultAction, timeSpanSimulatedArray, actionSimulatedArray, sourcesIdSimulatedArray,
                    timeSpanObservedArray, actionObservedArray, sourcesIdObservedArray, timeSpanExternalForecastArray,
                    actionExternalForecastArray, sourcesIdExternalForecastArray, timeSpanMessages, actionMessages,
                    timeSpanConfig, actionConfig, timeSpanRatingCurves,
                    actionRatingCurves, timeSpanProducts, actionProducts, timeSpanLogFiles, actionLogFiles, timeSpanSnapShots, actionSnapShots,
                    eventTimeSpanMap);
            if (dataManagementComplexType.getBackupFolder() != null) {
                rule.setBackupFolder(new File(dataManagementComplexType.getBackupFolder()));
            }
            rules.add(rule);
        }
        return rules;
    }

    public void add(final Rule rule) {
        rules.add(rule);
    }

    /**
     * Both overloads return the shared TimeSpan.NONE for an absent element; Rule recognises it by
     * identity, so returning some other empty TimeSpan here would not select the defaults.
     */
    private static TimeSpan getTimeSpan(final LifeTimeComplexType lifeTimeComplexType) {
        if (lifeTimeComplexType == null) {
            return TimeSpan.NONE;
        } else {
            return ArchiveCastorUtils.createTimeSpanObjectFromCastor(lifeTimeComplexType.getLifeTime());
        }
    }

    private static TimeSpan getTimeSpan(final TimeSeriesLifeTimeComplexType lifeTimeComplexType) {
        if (lifeTimeComplexType == null) {
            return TimeSpan.NONE;
        } else {
            return ArchiveCastorUtils.createTimeSpanObjectFromCastor(lifeTimeComplexType.getLifeTime());
        }
    }

    /**
     * Null for an absent element; Rule then ignores it and uses the default action, because the
     * matching life time is TimeSpan.NONE.
     */
    private static String getAction(final LifeTimeComplexType lifeTimeComplexType) {
        if (lifeTimeComplexType == null) {
            return null;
        } else {
            return lifeTimeComplexType.getAction();
        }
    }

    private static String getAction(final TimeSeriesLifeTimeComplexType lifeTimeComplexType) {
        if (lifeTimeComplexType == null) {
            return null;
        } else {
            return lifeTimeComplexType.getAction();
        }
    }

    /**
     * Null marks the default entry of its kind; Rule accepts at most one such entry per kind.
     */
    private static String getSourceId(final TimeSeriesLifeTimeComplexType lifeTimeComplexType) {
        if (lifeTimeComplexType == null) {
            return null;
        } else {
            return lifeTimeComplexType.getSourceId();
        }
    }


}
