/*
 * Scans one archive folder tree for metaData.xml files and turns every data set created before its
 * configured cutoff into an Action, collected in the actions list. The public addAction(Set,
 * ArchiveEventTypes) walks the tree through harvestFolder and harvestFile. harvestFile reads each
 * metadata file, drops data sets protected by a matching event, and hands the rest to
 * searchForExpiredData and addActionForDataSet, which pick a life time and action by schema name
 * and source id. The private addAction then compares the cutoff with the creation time.
 * setConsumer has to be called before a scan, and the reference time is fixed when the Rule is
 * built, so every data set in one scan is judged against the same instant.
 */
package nl.ixvodex.archive.server.datamanagement;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Consumer;

import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.config.ArchiveEventTypes;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.metadata.ArchiveMetaDataReader;
import nl.ixvodex.archive.util.metadata.MetaData;
import nl.ixvodex.archive.util.metadata.SourceIdProvider;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TimeSpan;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Rule {

    private static final Logger log = LogManager.getLogger();
    /**
     * Receives one progress line per metadata file with a known schema; it is used without a null
     * check, so setConsumer must run before the scan, as Rules.applyRules does.
     */
    private Consumer<String> consumer = null;
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
    /**
     * Both are set by the public addAction at the start of each scan and read by isPartOfEvent for
     * every metadata file, so they are null until a scan starts.
     */
    private Set<Event> events = null;
    private ArchiveEventTypes archiveEventTypes = null;
    /**
     * Grows across scans: nothing here clears it, so calling addAction twice on one Rule keeps the
     * earlier actions as well.
     */
    private final ArrayList<Action> actions = new ArrayList<>();
    /**
     * Taken once at construction; every cutoff of this Rule is computed from this value, not from
     * the moment each file is read.
     */
    private final long now;
    private final File basePath;
    /**
     * harvestFolder skips this folder by File.equals, which compares path names, so it must be
     * given in the same form as the paths listFiles returns under basePath for the match to hold.
     */
    private File backupFolder;

    private final TimeSpan defaultLifeTime;
    private final String defaultAction;

    /**
     * The three arrays of each data set kind are parallel: entry i holds the life time, action and
     * source id of the same configured entry, and a null source id marks the default entry.
     */
    private final TimeSpan[] lifeTimeSimulatedArray;
    private final String[] actionSimulatedArray;
    private final String[] sourceIdSimulatedArray;
    /**
     * Index of the entry without a source id, or -1 if there is none; with -1, data sets of this
     * kind whose source id has no entry are skipped.
     */
    private final int defaultSimulatedLifeTimeIndex;

    private final TimeSpan[] lifeTimeObservedArray;
    private final String[] actionObservedArray;
    private final String[] sourceIdObservedArray;
    private final int defaultObservedLifeTimeIndex;

    private final TimeSpan[] lifeTimeExternalForecastArray;
    private final String[] actionExternalForecastArray;
    private final String[] sourceIdExternalForecastArray;
    private final int defaultExternalForecastLifeTimeIndex;

    private final TimeSpan lifeTimeMessages;
    private final String actionMessages;

    private final TimeSpan lifeTimeConfig;
    private final String actionConfig;

    private final TimeSpan lifeTimeRatingCurves;
    private final String actionRatingCurves;

    private final TimeSpan lifeTimeProducts;
    private final String actionProducts;

    private final TimeSpan lifeTimeSnapShots;
    private final String actionSnapShots;

    private final TimeSpan lifeTimeLogFiles;
    private final String actionLogFiles;

    /**
     * Life time per event type; an event type without an entry gives no protection in
     * isPartOfEvent.
     */
    private Map<ArchiveEventType, TimeSpan> timeSpanEvents;
    /**
     * Shared calendar handed to every TimeSpan.getStartTime call, with its time zone fixed to GMT
     * by getCalendar.
     */
    private final Calendar calendar = getCalendar();
    /**
     * Counts metadata files whose schema could be determined, including ones that later fail to
     * parse or are protected by an event.
     */
    private int metaDataFileCount;

    public int getMetaDataFileCount() {
        return metaDataFileCount;
    }

    private static Calendar getCalendar() {
        final Calendar calendar = new GregorianCalendar(0, 0, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        return calendar;
    }

    public void setConsumer(final Consumer<String> consumer) {
        this.consumer = consumer;
    }

    public void setBackupFolder(final File backupFolder) {
        this.backupFolder = backupFolder;
    }

    /**
     * Checks each of the three source id arrays before storing it: when checkSourceIds returns
     * -99, two entries lack a source id, and the constructor throws IllegalStateException, so a
     * bad configuration fails here rather than during a scan. The arrays are stored as given.
     */
    public Rule(final String basePath, final TimeSpan defaultLifeTime, final String defaultAction, final TimeSpan[] lifeTimeSimulatedArray,
                final String[] actionSimulatedArray, final String[] sourceIdSimulatedArray, final TimeSpan[] lifeTimeObservedArray,
                final String[] actionObservedArray, final String[] sourceIdObservedArray, final TimeSpan[] lifeTimeExternalForecastArray,
                final String[] actionExternalForecastArray, final String[] sourceIdExternalForecastArray, final TimeSpan lifeTimeMessages,
                final String actionMessages, final TimeSpan lifeTimeConfig, final String actionConfig, final TimeSpan lifeTimeRatingCurves,
                final String actionRatingCurves, final TimeSpan lifeTimeProducts, final String actionProducts,
                final TimeSpan lifeTimeLogFiles, final String actionLogFiles, final TimeSpan lifeTimeSnapShots, final String actionSnapShots,
                final Map<ArchiveEventType, TimeSpan> timeSpanEvents) {
        this.basePath = new File(basePath);
        this.defaultLifeTime = defaultLifeTime;
        this.defaultAction = defaultAction;

        defaultSimulatedLifeTimeIndex = checkSourceIds(sourceIdSimulatedArray);
        if (defaultSimulatedLifeTimeIndex == -99) {
            throw new IllegalStateException("Config.Error: Only specify 1 life time without sourceId for simulated data sets");
        }
        this.lifeTimeSimulatedArray = lifeTimeSimulatedArray;
        this.actionSimulatedArray = actionSimulatedArray;
        this.sourceIdSimulatedArray = sourceIdSimulatedArray;

        defaultObservedLifeTimeIndex = checkSourceIds(sourceIdObservedArray);
        if (defaultObservedLifeTimeIndex == -99) {
            throw new IllegalStateException("Config.Error: Only specify 1 life time without sourceId for observed data sets");
        }
        this.lifeTimeObservedArray = lifeTimeObservedArray;
        this.actionObservedArray = actionObservedArray;
        this.sourceIdObservedArray = sourceIdObservedArray;

        defaultExternalForecastLifeTimeIndex = checkSourceIds(sourceIdExternalForecastArray);
        if (defaultExternalForecastLifeTimeIndex == -99) {
            throw new IllegalStateException("Config.Error: Only specify 1 life time without sourceId for external forecast data sets");
        }
        this.lifeTimeExternalForecastArray = lifeTimeExternalForecastArray;
        this.actionExternalForecastArray = actionExternalForecastArray;
        this.sourceIdExternalForecastArray = sourceIdExternalForecastArray;

        this.lifeTimeMessages = lifeTimeMessages;
        this.actionMessages = actionMessages;
        this.lifeTimeConfig = lifeTimeConfig;
        this.actionConfig = actionConfig;
        this.lifeTimeRatingCurves = lifeTimeRatingCurves;
        this.actionRatingCurves = actionRatingCurves;
        this.timeSpanEvents = timeSpanEvents;
        this.lifeTimeProducts = lifeTimeProducts;
        this.actionProducts = actionProducts;
        this.lifeTimeSnapShots = lifeTimeSnapShots;
        this.actionSnapShots = actionSnapShots;
        this.lifeTimeLogFiles = lifeTimeLogFiles;
        this.actionLogFiles = actionLogFiles;
        now = System.currentTimeMillis();
    }

    /**
     * Returns the index of the one null entry, -1 when every entry has a source id, or -99 as soon
     * as a second null is found; for example {"a", null, "b"} gives 1, an empty array gives -1,
     * and {null, "a", null} gives -99 on reaching index 2.
     */
    private static int checkSourceIds(final String[] sourceIds) {
        int defaultIndex = -1;
        for (int i = 0; i < sourceIds.length; i++) {
            final String sourceId = sourceIds[i];
            if (sourceId == null) {
                if (defaultIndex != -1) {
                    // More than one entry without sourceId is a config error.
                    return -99;
                }
                defaultIndex = i;
            }
        }
        return defaultIndex;
    }

    /**
     * Handles one file of the walk; any exception, including an unknown event type from
     * isPartOfEvent or a wrapped one from searchForExpiredData, is logged and the walk goes on, so
     * one bad file does not end the scan.
     */
    private FileVisitResult harvestFile(final File file) {
        try {
            // Only files named metaData.xml, in any letter case, are data sets; other files are
            // passed over without logging.
            if (!"metaData.xml".equalsIgnoreCase(file.getName())) {
                return FileVisitResult.CONTINUE;
            }
            final String schemaName = ArchiveUtil.getSchemaName(file);
            if (schemaName == null) {
                log.error("It was not possible to determine the schema from file " + file);
                return FileVisitResult.CONTINUE;
            }
            consumer.accept("analysing data set:" + file.getAbsolutePath());
            metaDataFileCount++;
            final MetaData metaData = ArchiveMetaDataReader.readMetaData(file, schemaName);
            if (metaData == null) {
                return FileVisitResult.CONTINUE;
            }
            // Data sets still inside the protection window of a matching event get no action at
            // all, whatever their own life time.
            if (isPartOfEvent(metaData)) {
                return FileVisitResult.CONTINUE;
            }
            searchForExpiredData(schemaName, metaData);
            return FileVisitResult.CONTINUE;
        } catch (Exception e) {
            log.error("Error when trying to read file " + file.getAbsolutePath(), e);
            return FileVisitResult.CONTINUE;
        }
    }

    /**
     * A data set without source ids yields one candidate with a null source id; with source ids it
     * yields one candidate per id, so one folder can appear several times with different actions.
     */
    private void searchForExpiredData(final String schemaName, final MetaData metaData) throws Exception {
        final Set<String> sourceIds = getSourceId(metaData);
        if (sourceIds == null || sourceIds.isEmpty()) {
            addActionForDataSet(schemaName, metaData, null);
        } else {
            sourceIds.forEach(sourceId -> {
                try {
                    addActionForDataSet(schemaName, metaData, sourceId);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    /**
     * Chooses life time and action by schema name: the observed, simulated and external forecast
     * kinds look up a per-source-id entry, the other kinds use their single configured entry, and
     * an unknown schema is only logged. The folder holding the metadata file is what the Action
     * refers to.
     */
    private void addActionForDataSet(final String schemaName, final MetaData metaData, final String sourceId) throws Exception {
        switch (schemaName) {
            case "configMetaData.xsd":
                addAction(actionConfig, metaData.getDataSetCreationTime(), Action.Type.CONFIG,
                        metaData.getMetaDataFile().getParentFile(), lifeTimeConfig,
                        sourceId);
                break;
            case "netcdfMetaData.xsd": {
                // For example, with source ids {"a", null} and a data set id "x", index resolves
                // to the default entry 1; with {"a"} alone it resolves to -1 and the data set is
                // skipped.
                final int index = getLifeTimeIndex(sourceIdObservedArray, sourceId, defaultObservedLifeTimeIndex);
                if (index == -1) {
                    //DataSource not relevant for search, skip it.
                    return;
                }
                addAction(actionObservedArray[index], metaData.getDataSetCreationTime(), Action.Type.OBSERVED, metaData.getMetaDataFile().getParentFile(),
                        lifeTimeObservedArray[index], sourceId);
                break;
            }
            case "messagesMetaData.xsd":
                addAction(actionMessages, metaData.getDataSetCreationTime(), Action.Type.MESSAGES, metaData.getMetaDataFile().getParentFile(),
                        lifeTimeMessages, sourceId);
                break;
            case "ratingCurvesMetaData.xsd":
                addAction(actionRatingCurves, metaData.getDataSetCreationTime(), Action.Type.RATINGCURVES, metaData.getMetaDataFile().getParentFile(),
                        lifeTimeRatingCurves, sourceId);
                break;
            case "simulationMetaData.xsd": {
                final int index = getLifeTimeIndex(sourceIdSimulatedArray, sourceId, defaultSimulatedLifeTimeIndex);
                if (index == -1) {
                    //DataSource not relevant for search, skip it.
                    return;
                }
                addAction(actionSimulatedArray[index], metaData.getDataSetCreationTime(), Action.Type.SIMULATED, metaData.getMetaDataFile().getParentFile(),
                        lifeTimeSimulatedArray[index], sourceId);
                break;
            }
            case "externalForecastMetaData.xsd": {
                final int index = getLifeTimeIndex(sourceIdExternalForecastArray, sourceId, defaultExternalForecastLifeTimeIndex);
                if (index == -1) {
                    //DataSource not relevant for search, skip it.
                    return;
                }
                addAction(actionExternalForecastArray[index], metaData.getDataSetCreationTime(), Action.Type.EXTERNAL_FORECAST, metaData.getMetaDataFile().getParentFile(),
                        lifeTimeExternalForecastArray[index], sourceId);
                break;
            }
            case "snapShotMetaData.xsd":
                addAction(actionSnapShots, metaData.getDataSetCreationTime(), Action.Type.SNAPSHOT, metaData.getMetaDataFile().getParentFile(),
                        lifeTimeSnapShots, sourceId);
                break;
            case "productsMetaData.xsd":
                addAction(actionProducts, metaData.getDataSetCreationTime(), Action.Type.PRODUCTS, metaData.getMetaDataFile().getParentFile(),
                        lifeTimeProducts, sourceId);
                break;
            case "logFileMetaData.xsd":
                addAction(actionLogFiles, metaData.getDataSetCreationTime(), Action.Type.LOG_FILES, metaData.getMetaDataFile().getParentFile(),
                        lifeTimeLogFiles, sourceId);
                break;
            default:
                log.info("Schema " + schemaName + " is not supported yet by this tool");

        }
    }

    /**
     * Falls back to defaultLifeTimeIndex both for a null source id and when indexOf reports -1, so
     * the result is a matching index, the default index, or -1 when no default exists.
     */
    private static int getLifeTimeIndex(final String[] sourceIds, final String sourceId, final int defaultLifeTimeIndex) {
        if (sourceId == null) {
            return defaultLifeTimeIndex;
        }
        final int index = StringArrayUtils.indexOf(sourceIds, sourceId);
        if (index == -1) {
            return defaultLifeTimeIndex;
        }
        return index;
    }

    /**
     * Only metadata implementing SourceIdProvider carries source ids; for any other kind null is
     * returned, which the caller treats like an empty set.
     */
    private static Set<String> getSourceId(final MetaData metaData) {
        if (metaData instanceof SourceIdProvider) {
            return ((SourceIdProvider) metaData).getSourceIds();
        } else {
            return null;
        }
    }

    /**
     * Returns true as soon as one event both covers this data set and has a cutoff later than its
     * creation time. An event type without a configured life time is skipped, and an event whose
     * type id is unknown throws, which makes harvestFile skip the file.
     */
    private boolean isPartOfEvent(final MetaData metaData) throws Exception {
        for (final Event event : events) {
            final ArchiveEventType archiveEventType = archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId());
            if (archiveEventType == null) {
                throw new Exception("Unknown event type");
            }
            if (metaData.containsDataSetOfEvent(archiveEventType) && metaData.isPartOf(event.getAreaId(), event.getPeriod())) {
                final TimeSpan timeSpan = timeSpanEvents.get(archiveEventType);
                // No life time configured for this event type.
                if (timeSpan == null) {
                    continue;
                }
                final long usedNow = timeSpan.getStartTime(this.now, calendar);
                // Strictly later: a data set created exactly at the event cutoff is not protected
                // by this event, but the loop still checks the remaining events.
                if (usedNow < metaData.getDataSetCreationTime()) {
                    log.info("metaData file " + metaData.getMetaDataFile() + " is part of event " + event + ", this event is of event type:"
                            + archiveEventType.getName() + ", data for this event type will only if the creation time is older than "
                            + simpleDateFormat.format(usedNow));
                    return true;
                }
            }
        }
        return false;
    }


    public ArrayList<Action> getActions() {
        return actions;
    }

    public File getBasePath() {
        return basePath;
    }

    /**
     * Entry point of a scan: stores the events for isPartOfEvent, lists the top level of basePath
     * and walks it. listFiles returns null when basePath is not a readable folder, which ends the
     * scan with zero data sets. Results are read afterwards through getActions and
     * getMetaDataFileCount.
     */
    public void addAction(final Set<Event> events, final ArchiveEventTypes archiveEventTypes) throws IOException {
        this.events = events;
        this.archiveEventTypes = archiveEventTypes;
        log.info("Start applying rules for archive folder " + basePath);
        final File[] files = basePath.listFiles();
        log.info(String.format("Found %s files for base folder", files != null ? files.length : 0));
        if (files == null) {
            return;
        }
        harvestFolder(files);
        log.info(String.format("In total %s data sets were found", metaDataFileCount));
    }

    /**
     * Depth-first walk: entries are handled in the order listFiles gives, and each subfolder
     * except the backup folder is descended into at once.
     */
    private void harvestFolder(final File[] files) {
        for (final File file : files) {
            if (file.isFile()) {
                harvestFile(file);
                continue;
            }
            if (file.equals(backupFolder)) {
                continue;
            }
            // If listFiles returns null for a subfolder, that entry is skipped and the walk goes on.
            final File[] children = file.listFiles();
            if (children == null) {
                continue;
            }
            harvestFolder(children);
        }
    }

    /**
     * Uses the given life time and action unless the life time is the TimeSpan.NONE sentinel; then
     * the rule-wide default life time and default action both replace them, even if an action was
     * given.
     */
    private void addAction(final String action, final long creationTime, final Action.Type type, final File metaDataFileParentFile,
                           final TimeSpan lifeTime, final String sourceId) throws Exception {
        final long usedNow;
        final String usedAction;
        // Identity comparison: only the shared TimeSpan.NONE instance selects the defaults.
        if (lifeTime == TimeSpan.NONE) {
            usedNow = defaultLifeTime.getStartTime(this.now, calendar);
            usedAction = defaultAction;
        } else {
            usedNow = lifeTime.getStartTime(this.now, calendar);
            usedAction = action;

        }
        // An action is recorded only when the creation time is strictly before the cutoff; with
        // cutoff T, a data set created at T - 1 gets an action and one created at T does not.
        if (usedNow > creationTime) {
            final Action actionItem = new Action(creationTime, metaDataFileParentFile, usedAction, type, sourceId);
            actions.add(actionItem);
        }
    }

}
