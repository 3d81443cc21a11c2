/*
 * Applies one retention rule to an archive folder tree. It walks every file under basePath and
 * reads each metaData.xml. It picks a lifetime and action by the file's schema and, for simulated,
 * observed and external-forecast data, by source id. Each data set older than its lifetime is
 * reported as an Action to a consumer, unless a matching event still protects it. The public
 * searchForExpiredData must run first, because it stores the events, event types and both
 * consumers that the walk depends on. The per-category lifetime, action and source-id arrays are
 * parallel, and a null source id marks the fallback entry.
 */
package nl.ixvodex.archive.server.datamanagement;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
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
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Rule {

    private static final Logger log = LogManager.getLogger();
    /**
     * Both consumers stay null until the public searchForExpiredData sets them. The walk calls
     * them without null checks, so that method must come first.
     */
    private Consumer<String> messageConsumer = null;
    private Consumer<Action> actionConsumer = null;

    /**
     * Used only to print the event protection boundary in the log message.
     */
    private final FastDateFormat simpleDateFormat = FastDateFormat.getInstance("dd-MMM-yyyy", TimeZoneUtils.GMT, Locale.US, null);
    private Set<Event> events = null;
    private ArchiveEventTypes archiveEventTypes = null;
    private final ArrayList<Action> files = new ArrayList<Action>();
    /**
     * Taken once at construction, so every lifetime of this Rule is measured from the same
     * instant, however long the walk lasts.
     */
    private final long now;
    private final File basePath;
    private File backupFolder;
    private final TimeSpan defaultLifeTime;
    private final String defaultAction;
    private final TimeSpan[] lifeTimeSimulatedArray;
    private final String[] actionSimulatedArray;
    private final String[] sourceIdSimulatedArray;
    /**
     * Index of the entry whose source id is null, or -1 when there is none. The same holds for the
     * observed and external-forecast indices.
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
     * Maps an event type to how long its data stays protected. Event types not in the map protect
     * nothing.
     */
    private final Map<ArchiveEventType, TimeSpan> timeSpanEvents;
    private final Calendar calendar;
    /**
     * Counts each metaData.xml whose schema could be determined. This includes files later skipped
     * because their metadata is null or they belong to an event. The count is never reset, so
     * repeated walks add up.
     */
    private int fileCount;

    public int getMetaDataFileCount() {
        return fileCount;
    }

    private static Calendar getCalendar() {
        // One GMT calendar is built per Rule and passed to every TimeSpan.getStartTime call.
        final Calendar calendar = new GregorianCalendar(0, 0, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        return calendar;
    }

    public void setBackupFolder(File backupFolder) {
        this.backupFolder = backupFolder;
    }

    public Rule(String basePath, TimeSpan defaultLifeTime, String defaultAction,
            TimeSpan[] lifeTimeSimulatedArray, String[] actionSimulatedArray, String[] sourceIdSimulatedArray,
            TimeSpan[] lifeTimeObservedArray, String[] actionObservedArray, String[] sourceIdObservedArray,
            TimeSpan[] lifeTimeExternalForecastArray, String[] actionExternalForecastArray, String[] sourceIdExternalForecastArray,
            TimeSpan lifeTimeMessages, String actionMessages, TimeSpan lifeTimeConfig,
            String actionConfig, TimeSpan lifeTimeRatingCurves,
            String actionRatingCurves, TimeSpan lifeTimeProducts, String actionProducts,
            TimeSpan lifeTimeLogFiles, String actionLogFiles, TimeSpan lifeTimeSnapShots,
            String actionSnapShots, Map<ArchiveEventType, TimeSpan> timeSpanEvents) {
        this.basePath = new File(basePath);
        this.defaultLifeTime = defaultLifeTime;
        this.defaultAction = defaultAction;
        // The checks run before the arrays are stored, so a bad configuration fails before the
        // Rule exists. A null source-id array throws NullPointerException inside checkSourceIds.
        this.defaultSimulatedLifeTimeIndex = checkSourceIds(sourceIdSimulatedArray);
        // -99 signals that more than one entry lacks a source id, so no single fallback could be
        // chosen.
        if (defaultSimulatedLifeTimeIndex == -99) {
            throw new IllegalStateException("Config.Error: Only specify 1 life time without sourceId for simulated data sets");
        }
        this.lifeTimeSimulatedArray = lifeTimeSimulatedArray;
        this.actionSimulatedArray = actionSimulatedArray;
        this.sourceIdSimulatedArray = sourceIdSimulatedArray;
        this.defaultObservedLifeTimeIndex = checkSourceIds(sourceIdObservedArray);
        if (defaultObservedLifeTimeIndex == -99) {
            throw new IllegalStateException("Config.Error: Only specify 1 life time without sourceId for observed data sets");
        }
        this.lifeTimeObservedArray = lifeTimeObservedArray;
        this.actionObservedArray = actionObservedArray;
        this.sourceIdObservedArray = sourceIdObservedArray;
        this.defaultExternalForecastLifeTimeIndex = checkSourceIds(sourceIdExternalForecastArray);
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
        this.now = System.currentTimeMillis();
        this.calendar = getCalendar();
    }

    private static int checkSourceIds(String[] sourceIds) {
        // we expect at most 1 null id: return its index, -1 if none, -99 if more than one
        int index = -1;
        // Example: {"a", null, "b"} gives 1, {"a", "b"} gives -1, and {null, "a", null} returns
        // -99 when the second null is met at index 2.
        int l = sourceIds.length;
        for (int i = 0; i < l; i++) {
            if (sourceIds[i] == null) {
                if (index == -1) {
                    index = i;
                } else {
                    return -99;
                }
            }
        }
        return index;
    }

    private FileVisitResult harvestFile(File file) {
        try {

            // Only files named metaData.xml, in any letter case, are data sets. Every other file
            // is passed over.
            if (!("metaData.xml".equalsIgnoreCase(file.getName()))) {
                return FileVisitResult.CONTINUE;
            }
            String schemaName = ArchiveUtil.getSchemaName(file);
            if (schemaName == null) {
                log.error("It was not possible to determine the schema from file " + file);
                return FileVisitResult.CONTINUE;
            }

            // The message and count come before reading, so they also cover data sets that turn
            // out unreadable or event-protected.
            messageConsumer.accept("analysing data set:" + file.getAbsolutePath());
            fileCount++;
            MetaData metaData = ArchiveMetaDataReader.readMetaData(file, schemaName);
            if (metaData == null) {

                return FileVisitResult.CONTINUE;
            }

            // Data still protected by an event is skipped entirely, before any lifetime is
            // checked.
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

    private void searchForExpiredData(String schemaName, MetaData metaData) throws Exception {

        Set<String> sourceIds = getSourceId(metaData);
        // Data sets without source ids get a single pass with null. That selects the fallback
        // entry for the categories that use source ids.
        if (sourceIds == null || sourceIds.isEmpty()) {
            addActionForDataSet(schemaName, metaData, null);
        } else {
            // Each source id is checked on its own. A data set with two source ids can produce two
            // actions for the same folder.
            sourceIds.forEach(new java.util.function.Consumer<String>() {
                @Override
                public void accept(String sourceId) {
                    try {
                        addActionForDataSet(schemaName, metaData, sourceId);
                    } catch (Exception ex) {
                        // A Consumer cannot throw checked exceptions, so they are wrapped. Once
                        // one source id fails, the remaining source ids of that data set are not
                        // checked.
                        throw new RuntimeException(ex);
                    }
                }
            });
        }
    }

    private void addActionForDataSet(String schemaName, MetaData metaData, String sourceId) throws Exception {
        int dataSetIndex;
        switch (schemaName) {
            case "configMetaData.xsd":
                // These categories have a single lifetime and action. The source id is only
                // carried into the Action.
                searchForExpiredData(actionConfig, metaData.getDataSetCreationTime(), Action.Type.CONFIG, metaData.getMetaDataFile().getParentFile(), lifeTimeConfig, sourceId);
                break;
            case "netcdfMetaData.xsd":
                dataSetIndex = getLifeTimeIndex(sourceIdObservedArray, sourceId, defaultObservedLifeTimeIndex);
                // -1 means the source id has no entry and there is no fallback entry, so this data
                // set is left untouched.
                if (dataSetIndex == -1) {
                    return;
                }
                searchForExpiredData(actionObservedArray[dataSetIndex], metaData.getDataSetCreationTime(), Action.Type.OBSERVED, metaData.getMetaDataFile().getParentFile(), lifeTimeObservedArray[dataSetIndex], sourceId);
                break;
            case "messagesMetaData.xsd":
                searchForExpiredData(actionMessages, metaData.getDataSetCreationTime(), Action.Type.MESSAGES, metaData.getMetaDataFile().getParentFile(), lifeTimeMessages, sourceId);
                break;
            case "ratingCurvesMetaData.xsd":
                searchForExpiredData(actionRatingCurves, metaData.getDataSetCreationTime(), Action.Type.RATINGCURVES, metaData.getMetaDataFile().getParentFile(), lifeTimeRatingCurves, sourceId);
                break;
            case "simulationMetaData.xsd":
                dataSetIndex = getLifeTimeIndex(sourceIdSimulatedArray, sourceId, defaultSimulatedLifeTimeIndex);
                if (dataSetIndex == -1) {
                    return;
                }
                searchForExpiredData(actionSimulatedArray[dataSetIndex], metaData.getDataSetCreationTime(), Action.Type.SIMULATED, metaData.getMetaDataFile().getParentFile(), lifeTimeSimulatedArray[dataSetIndex], sourceId);
                break;
            case "externalForecastMetaData.xsd":
                dataSetIndex = getLifeTimeIndex(sourceIdExternalForecastArray, sourceId, defaultExternalForecastLifeTimeIndex);
                if (dataSetIndex == -1) {
                    return;
                }
                searchForExpiredData(actionExternalForecastArray[dataSetIndex], metaData.getDataSetCreationTime(), Action.Type.EXTERNAL_FORECAST, metaData.getMetaDataFile().getParentFile(), lifeTimeExternalForecastArray[dataSetIndex], sourceId);
                break;
            case "snapShotMetaData.xsd":
                searchForExpiredData(actionSnapShots, metaData.getDataSetCreationTime(), Action.Type.SNAPSHOT, metaData.getMetaDataFile().getParentFile(), lifeTimeSnapShots, sourceId);
                break;
            case "productsMetaData.xsd":
                searchForExpiredData(actionProducts, metaData.getDataSetCreationTime(), Action.Type.PRODUCTS, metaData.getMetaDataFile().getParentFile(), lifeTimeProducts, sourceId);
                break;
            case "logFileMetaData.xsd":
                searchForExpiredData(actionLogFiles, metaData.getDataSetCreationTime(), Action.Type.LOG_FILES, metaData.getMetaDataFile().getParentFile(), lifeTimeLogFiles, sourceId);
                break;
            default:
                log.info("Schema " + schemaName + " is not supported yet by this tool");
                break;
        }
    }

    /**
     * Example: with {"a", null} and default 1, "a" gives 0, while "x" and null give 1. With {"a"}
     * and default -1, "x" gives -1, which callers treat as no rule.
     */
    private static int getLifeTimeIndex(String[] sourceIdArray, String sourceId, int defaultIndex) {
        if (sourceId == null) {
            return defaultIndex;
        }
        int index = StringArrayUtils.indexOf(sourceIdArray, sourceId);
        if (index == -1) {
            return defaultIndex;
        }
        return index;
    }

    private static Set<String> getSourceId(MetaData metaData) {
        if (metaData instanceof SourceIdProvider) {
            return ((SourceIdProvider) metaData).getSourceIds();
        }
        return null;
    }

    private boolean isPartOfEvent(MetaData metaData) throws Exception {
        for (Event event : events) {
            // An event whose type is not configured aborts the check of this data set with an
            // exception. harvestFile catches it, so the data set is neither protected nor expired.
            ArchiveEventType eventArchiveEventType = archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId());
            if (eventArchiveEventType == null) {
                throw new Exception("Unknown event type");
            }
            if (metaData.containsDataSetOfEvent(eventArchiveEventType)) {
                if (metaData.isPartOf(event.getAreaId(), event.getPeriod())) {
                    TimeSpan timeSpan = timeSpanEvents.get(eventArchiveEventType);
                    // No protection span for this event type, so this event cannot protect the
                    // data set. The remaining events are still checked.
                    if (timeSpan == null) {
                        continue;
                    }
                    long startTime = timeSpan.getStartTime(now, calendar);
                    // A data set created after the boundary is still inside the protection window.
                    // Example: with a boundary at day 70, data created on day 80 is kept, while
                    // data from day 60 goes on to the lifetime check.
                    if (startTime < metaData.getDataSetCreationTime()) {
                        log.info("metaData file " + metaData.getMetaDataFile() + " is part of event " + event + ", this event is of event type:" + eventArchiveEventType.getName() + ", data for this event type will only if the creation time is older than " + simpleDateFormat.format(startTime));

                        return true;
                    }
                }
            }
        }
        return false;
    }

    public ArrayList<Action> getActions() {
        return files;
    }

    public File getBasePath() {
        return basePath;
    }

    /**
     * Stores the shared state the walk needs, then walks. Calling it again replaces events and
     * consumers, but fileCount keeps growing.
     */
    public void searchForExpiredData(Set<Event> events, ArchiveEventTypes archiveEventTypes, Consumer<String> messageConsumer, Consumer<Action> actionConsumer) throws IOException {
        this.events = events;
        this.messageConsumer = messageConsumer;
        this.actionConsumer = actionConsumer;
        this.archiveEventTypes = archiveEventTypes;
        log.info("Start applying rules for archive folder " + basePath);
        // File.listFiles returns null when basePath is not a directory or cannot be read. The log
        // then reports 0 and nothing is walked.
        File[] foldersBasePath = basePath.listFiles();
        log.info(String.format("Found %s files for base folder", foldersBasePath != null ? foldersBasePath.length : 0));
        if (foldersBasePath == null) {
            return;
        }
        harvestFolder(foldersBasePath);
        log.info(String.format("In total %s data sets were found", fileCount));
    }

    /**
     * Walks depth-first and skips the backup folder so that backups are not analysed themselves.
     * If listFiles returns null for a subfolder, it is logged and skipped and the walk goes on.
     */
    private void harvestFolder(File[] folders) {
        for (File file : folders) {
            if (file.isFile()) {
                harvestFile(file);
            } else {
                // File.equals compares path names, so the backup folder is skipped only when given
                // in the same path form as the walked entries.
                if (file.equals(backupFolder)) {
                    continue;
                }
                if (file == null || !file.exists()) {
                    log.warn("Cannot harvest file: {}. Please check if file isn't open or corrupt.", file.getAbsolutePath());
                } else {
                    // The recursion descends one level per nested folder, so depth is bounded by
                    // the folder nesting.
                    File[] subFolders = file.listFiles();
                    if (subFolders == null) {
                        log.warn("Cannot list folder: {}", file.getAbsolutePath());
                    } else {
                        harvestFolder(subFolders);
                    }
                }
            }
        }
    }

    private void searchForExpiredData(String action, long time, Action.Type type, File dataSetFolder, TimeSpan lifeTime, String sourceId) {
        long lastTime;
        String expAction;
        // TimeSpan.NONE is compared by identity and means "no lifetime configured". The Rule then
        // uses its default lifetime and default action, ignoring the given action.
        if (lifeTime == TimeSpan.NONE) {
            lastTime = defaultLifeTime.getStartTime(now, calendar);
            expAction = defaultAction;
        } else {
            lastTime = lifeTime.getStartTime(now, calendar);
            expAction = action;
        }
        // Strictly older only. With a boundary at day 70, a data set created on day 60 yields an
        // Action, while one created exactly at the boundary does not.
        if (lastTime > time) {
            // The Action targets the folder holding metaData.xml and records the creation time,
            // chosen action, category and source id.
            Action actionDataSet = new Action(time, dataSetFolder, expAction, type, sourceId);
            actionConsumer.accept(actionDataSet);
        }
    }
}
