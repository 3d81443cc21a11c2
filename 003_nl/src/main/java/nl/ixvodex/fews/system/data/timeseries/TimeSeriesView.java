/*
 * Holds the settings and shared state that a time series view uses to read and write stored time
 * series blobs, and decides which blobs the view may see. The constructor validates its
 * collaborators, derives the creation-time cutoff, the enabled modifier types and the flag source
 * defaults from the running task run, and wires one blob cache into the array builder, the info
 * builder and the header factories. The inner blob filter chains its checks from cheapest to most
 * specific: referenced ids, forecast time, activity, period, module run chain, deletion and load
 * state, modifiers, perspective, sync level and workflow. Perspective checks read the view mode
 * and selected task runs from the header factory. Most remaining members are flags with getters
 * and setters.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunChain;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.validation.ValidationController;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Filter;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class TimeSeriesView implements nl.ixvodex.fews.openapi.TimeSeriesView {
    private static final Logger log = Logger.getLogger(TimeSeriesView.class);
    /**
     * Only NO_DOWNLOAD is assigned here, as the starting value of externalDataIntegrationMode.
     */
    public enum ExternalDataDownloadMode {NO_DOWNLOAD, SYNCHRONOUS_DOWNLOAD, ASYNCHRONOUS_DOWNLOAD}
    /**
     * Static, so one cache object is shared by every view rather than owned by a single instance.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_RECYCLABLE = new ThreadLocalCache<TimeSeriesArray>();
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<TimeSeriesArray>();
    /**
     * Read once when the class loads, with a default of true, and then copied into each new view's
     * own flag, so a view can change its setting without touching the global value.
     */
    private static final boolean ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE =
                    GlobalProperties.getBoolean("alwaysAllowWriteSimulatedBelongingToAlreadyRunnedModuleInstance", true);
    private static final boolean ALWAYS_ALLOW_DUMMY_MODULE_RUNS =
                    GlobalProperties.getBoolean("alwaysAllowDummyModuleInstanceRuns", true);
    /**
     * Package-visible and off by default unless the global property enables it.
     */
    static final boolean READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST =
            GlobalProperties.getBoolean("readCompleteBranchSimulatedHistoricalWhenReadCompleteForecast", false);

    /**
     * External arrays start in the mode where only the modified part is stored, while simulated
     * arrays start with the opposite default.
     */
    private boolean onlyModifiedPartOfExternalArraysStored = true;
    private boolean onlyModifiedPartOfSimulatedArraysStored = false;
    private boolean preservePersistent = false;
    private boolean preserveFlagSourceColumns = true;
    private boolean removeDeletedOnRead = true;
    private boolean removeArchiveMissingOnRead = true;
    private boolean removeEmptyDynamicEnsembleMembersForReadCompleteForecast = true;
    private boolean validatedOnWrite = true;
    private boolean modifiersVisible = true;
    private boolean unreliablesVisible = true;
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    private long intervalStatistics = TimeSeriesInfoStatistics.DEFAULT;
    private boolean externalTableValidationTimeSeriesInfosReadEnabled = false;
    private boolean thresholdsVisible = false;
    private boolean extremeValuesValidationLimitsVisible = false;
    private boolean externalCommentsVisible = true;
    private boolean writeExternalEditActions = false;
    private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;
    private WorkflowDescriptor singleWorkflowDescriptor = null;
    private boolean firingChangeEventsEnabled = true;
    private ThresholdGroupList selectedThresholdGroups;
    /**
     * The constructor passes this cache, created with capacity 100, to the array builder, so blobs
     * cached here and by the builder are the same ones.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Starts with 16 slots and a size of 0; the size counter, not the array length, tracks how
     * many entries are filled.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;

    public QualifierGroups getSumQualifierGroups() {
        return sumQualifierGroups;
    }

    public void setSumQualifierGroups(final QualifierGroups sumQualifierGroups) {
        this.sumQualifierGroups = sumQualifierGroups;
    }

    public boolean isFiringChangeEventsEnabled() {
        return firingChangeEventsEnabled;
    }

    public void setFiringChangeEventsEnabled(final boolean firingChangeEventsEnabled) {
        this.firingChangeEventsEnabled = firingChangeEventsEnabled;
    }

    /**
     * Both transaction fields are null by default.
     */
    private FewsTimeSeriesHeaders transactionTimeSeriesHeaders = null;
    private Set<TripleKey<TimeSeriesGroup, Period, Long>> transactionSet = null;
    private boolean privateHideUncommitted = false;
    private boolean logInfoAboutModifiedPart = false;
    /**
     * Seeded from the static global value; each instance can override it.
     */
    private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;
    private boolean allowDummyModuleRuns = ALWAYS_ALLOW_DUMMY_MODULE_RUNS;
    /**
     * Final and set exactly once in the constructor, where it gets either an unlimited value or
     * the running task's start time.
     */
    private final long maxBlobCreationTime;
    /**
     * Null means no creation-time window; when set, isVisibleForPerspective hides blobs whose
     * creation time lies outside it.
     */
    private Period blobCreationTimePeriod = null;
    private boolean downloadScheduledOnDemand = false;
    private Object externalDataIntegrationQueueKey = null;
    private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;

    /**
     * Each restriction field starts in a state that disables its check: MIN_VALUE for the forecast
     * time, null for the activity, workflow and run chain. referencedLocalIntIds starts null and
     * is read without a null check, so it must be set before accept is called.
     */
    private class BlobFilter implements Filter<TimeSeriesBlob> {
        private IntSet referencedLocalIntIds = null;
        private Period storedViewPeriod = null;
        private Period lastAvailableCyclePeriod = null;
        private long externalForecastTime = Long.MIN_VALUE;
        private SystemActivityDescriptor singleSystemActivityDescriptor = null;
        private String singleWorkflowId = null;
        private ModuleRunChain moduleRunChain = null;

        /**
         * Rejects at the first failing check. The reference test runs first, before any per-blob
         * lookup. A blob is accepted if it passes every restriction and either no workflow is
         * selected or the workflow matches.
         */
        public boolean accept(final TimeSeriesBlob blob) {
            if (!isReferenced(blob)) return false;
            assert blob.getTaskRunDescriptor() != null;

            final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();

            assert externalForecastTime == Long.MIN_VALUE || timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;

            assert !timeSeriesGroup.getTimeSeriesType().isSimulated() ||
                    timeSeriesGroup.isModifier() ||
                    blob.getTaskRunDescriptor() != TaskRunDescriptor.NONE;

            // Copied to a local so the sentinel test and the comparison both use the same value.
            final long externalForecastTime = this.externalForecastTime;
            // With a forecast time set, only blobs whose external forecasting start time equals it
            // exactly pass.
            if (externalForecastTime != Long.MIN_VALUE && blob.getExternalForecastingStartTime() != externalForecastTime) return false;

            final SystemActivityDescriptor singleSystemActivityDescriptor = this.singleSystemActivityDescriptor;
            // The activity is compared by identity, not by equals.
            if (singleSystemActivityDescriptor != null && blob.getSystemActivityDescriptor() != singleSystemActivityDescriptor) return false;

            if (!isPeriodVisible(blob.getPeriod())) return false;

            final ModuleRunChain moduleRunChain = this.moduleRunChain;
            // Blobs whose system activity is not part of the chain are excluded only when a chain
            // is set.
            if (moduleRunChain != null && !moduleRunChain.contains(blob.getSystemActivityDescriptor())) return false;

            // Deleted blobs and blobs whose load failed are never visible.
            if (blob.isDeleted()) return false;
            if (blob.isLoadFailed()) return false;

            final ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
            // Blobs without a modifier skip the modifier check entirely.
            if (modifierDescriptor != ModifierDescriptor.NONE && !isModifierVisible(modifierDescriptor))
                return false;

            if (!isVisibleForPerspective(blob)) return false;
            // Sync level 90 blocks a blob only when privateHideUncommitted is set.
            if (privateHideUncommitted && blob.getSynchLevel() == 90) return false;
            // No selected workflow means nothing further restricts the blob.
            if (singleWorkflowId == null) return true;
            // A blob with sync level 5 passes the workflow check without a task run lookup.
            if (blob.getSynchLevel() == 5) return true;
            // A blob whose activity has no known task run cannot be matched to the workflow and is
            // rejected.
            final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(blob.getSystemActivityDescriptor());
            if (taskRunDescriptor == null) return false;
            // Uses TextUtils.equals to compare the selected workflow id with the id of the blob's
            // task run.
            return TextUtils.equals(singleWorkflowId, taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        }

        /**
         * Visible if the blob period overlaps the stored view period. Otherwise it is visible only
         * if a last available cycle period is set (compared to Period.NEVER by identity) and the
         * blob period overlaps that.
         */
        private boolean isPeriodVisible(final Period period) {
            if (period.isAnyTimeCommon(storedViewPeriod)) return true;
            final Period lastAvailableCyclePeriod = this.lastAvailableCyclePeriod;
            if (lastAvailableCyclePeriod == Period.NEVER) return false;
            return period.isAnyTimeCommon(lastAvailableCyclePeriod);
        }

        /**
         * For example, a local id of 7 that is not referenced, with a referenced temporary id of
         * 12, gives true. A local id of -3 gives false without looking at the temporary id. A
         * temporary id of -1, or one equal to the local id, adds nothing and gives false.
         */
        private boolean isReferenced(final TimeSeriesBlob timeSeriesBlob) {
            // falls back to the temporary local id when the local id itself is not referenced
            final int localIntId = timeSeriesBlob.getLocalIntId();
            if (referencedLocalIntIds.contains(localIntId)) return true;
            if (localIntId <= -2) return false;
            final int temporaryLocalIntId = timeSeriesBlob.getTemporaryLocalIntId();
            if (temporaryLocalIntId == -1) return false;
            if (temporaryLocalIntId == localIntId) return false;
            return referencedLocalIntIds.contains(temporaryLocalIntId);
        }
    }

    /**
     * A descriptor must be enabled and visible. If the running task run limits modifier types, the
     * type must be in that set. The type must also exist in the region config, unless the region's
     * modifier types are undefined, in which case any type passes.
     */
    private boolean isModifierVisible(final ModifierDescriptor modifierDescriptor) {
        if (!modifierDescriptor.isEnabled() || !modifierDescriptor.isVisible()) return false;
        // enabledModifierTypes is null when there is no running task run or it lists no types, and
        // null allows every type.
        if (enabledModifierTypes != null && !enabledModifierTypes.contains(modifierDescriptor.getModType())) return false;
        final ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        final ModifierType modifierType = modifierTypes.getModifierType(modifierDescriptor.getModType());
        if (modifierType == null && !modifierTypes.isUndefined()) {
            if (log.isDebugEnabled()) log.debug("Modifier type " + modifierDescriptor.getModType() + " not found in region config");
            return false;
        }
        return true;
    }

    /**
     * A temporary blob is visible only to the system activity that created it.
     */
    private boolean isVisibleForPerspective(final TimeSeriesBlob blob) {
        final boolean createdByRunning = blob.getSystemActivityDescriptor() == creatorSystemActivityDescriptor;
        if (blob.isTemporary() && !createdByRunning) return false;
        final TimeSeriesHeaderFactory headerFactory = this.headerFactory;
        final TimeSeriesViewMode viewMode = headerFactory.getViewMode();
        final TaskRunDescriptorSelection selectedTaskRuns = headerFactory.getSelectedTaskRuns();
        final boolean createdByPerspective;
        final boolean visibleForPerspective;
        // Both perspective flags stay false when the view mode does not use the selected runs
        // perspective, or when no task runs are selected.
        if (viewMode.isSelectedRunsPerspectiveUsed()) {
            createdByPerspective = !selectedTaskRuns.isEmpty() && selectedTaskRuns.get(blob.getSystemActivityDescriptor()) != null;
            visibleForPerspective = !selectedTaskRuns.isEmpty() && isVisibleForSelection(blob);
        } else {
            createdByPerspective = false;
            visibleForPerspective = false;
        }
        // In the "added by selected runs" mode, the blob's own activity must be among the selected
        // task runs. In the "watched" mode, the blob must pass the selection check.
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS && !createdByPerspective) return false;
        if (viewMode == TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS && !visibleForPerspective) return false;
        // Blobs created after the running task started are hidden from other activities, unless
        // VirtualTime reports a water coach time. The creator always sees its own blobs.
        if (!createdByRunning && blob.getCreationTime() > maxBlobCreationTime && !VirtualTime.isWaterCoachTimeSet()) return false;
        if (blobCreationTimePeriod != null && !blobCreationTimePeriod.contains(blob.getCreationTime())) return false;
        // This final rule only affects blobs created by a what-if that are not simulated. Such
        // blobs stay hidden unless the view is in the specific task run mode, was created by the
        // running activity, or uses the selected runs perspective.
        return viewMode == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN || createdByRunning || blob.getTimeSeriesGroup().getTimeSeriesType()
                .isSimulated() || !blob.isCreatedByWhatIf() || viewMode.isSelectedRunsPerspectiveUsed();
    }

    private final List<TimeSeriesBlob> downloadOnDemandBlobs = new ArrayList<TimeSeriesBlob>();
    private final TaskRunDescriptors taskRunDescriptors;
    private final Samples samples;
    private final TimeSeriesBlobs blobs;
    private final ExternalTables externalTables;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesInfoBuilder infoBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;
    private final ValidationController validationController = new ValidationController();
    private final RegionConfig regionConfig;
    /**
     * Unlimited by default.
     */
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    private long checkInterruptedTime = Long.MIN_VALUE;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    private Set<String> enabledModifierTypes = null;
    private final long systemTime;
    /**
     * The constructor narrows this period to the single instant of the system time.
     */
    private Period geometryAndRelationPeriod = null;

    // ModuleRun Stuff
    private final ModuleRunDescriptors moduleRunDescriptors;

    private int amalgamateBlobsRead = 0;
    private long amalgamateReadDiskSpace = 0;
    private long defaultExpiryTimeSpanMillis;
    private long defaultCreationTime = Long.MIN_VALUE;
    private int defaultSyncLevel = -1;
    private int requiredSyncLevel = -1;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();

    private IntMap<TimeSeriesInfo> fastInfoCache = null;
    private Map<Object, TimeSeriesInfo> slowInfoCache = null;

    /**
     * Records the thread and whether it is the event dispatch thread at construction time, not at
     * the time of later calls.
     */
    private final Thread thread = Thread.currentThread();
    private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();

    // Blob Filtering Stuff
    private final BlobFilter blobFilter = new BlobFilter();
    private Calendar gmtCalendar = null;

    // Thinning Stuff
    private long thinningTimeResolutionMillis = 1;

    // Transaction Stuff
    private boolean commitTransaction = false;

    // Timestep reading Stuff
    private SamplesQuery samplesQuery = null;
    private boolean emptyTimeSeriesVisible = true;

    /**
     * Volatile so that getProgress on another thread sees the latest value. It starts at 100.
     */
    private volatile int progress = 100;
    private int updatedInfosCount = 0;
    private FlagSourceColumn activeFlagSourceColumn = FlagSourceColumn.NONE;
    private byte defaultFlagSource = 0;
    private int amalgamateOverwriteInfoCount = 0;

    /**
     * The argument check requires non-null blobs, external tables, running task run, module run
     * descriptors and task run descriptors, and a system time other than MIN_VALUE. It rejects a
     * running task run that is not NONE, not RUNNING and not in archive import mode, unless the
     * blobs allow adding to completed task runs. regionConfig is dereferenced during construction,
     * so it must be non-null as well.
     */
    public TimeSeriesView(final TimeSeriesBlobs blobs, final ExternalTables externalTables,
                          final RegionConfig regionConfig, final SystemActivityDescriptor creatorSystemActivityDescriptor,
                          final TaskRunDescriptor runningTaskRunDescriptor, final ModuleInstanceDescriptor creatorModuleInstanceDescriptor,
                          final long systemTime, final ModuleRunDescriptors moduleRunDescriptors,
                          final TaskRunDescriptors taskRunDescriptors, final SystemActivityDescriptors systemActivityDescriptors, final Samples samples) {
        Arguments.require.notNull(blobs).notNull(externalTables)
                .notNull(runningTaskRunDescriptor).notNull(moduleRunDescriptors)
                .notNull(taskRunDescriptors)
                .not(!blobs.isAddBlobsForCompletedTaskRunsAllowed() &&
                        runningTaskRunDescriptor != TaskRunDescriptor.NONE && runningTaskRunDescriptor.getStatus() != TaskRunStatus.RUNNING && !runningTaskRunDescriptor.isArchiveImportMode())
                .notEquals(Long.MIN_VALUE, systemTime);
        this.blobs = blobs;
        this.taskRunDescriptors = taskRunDescriptors;
        this.samples = samples;
        this.externalTables = externalTables;
        this.regionConfig = regionConfig;
        this.creatorSystemActivityDescriptor = creatorSystemActivityDescriptor;
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
        this.creatorModuleInstanceDescriptor = creatorModuleInstanceDescriptor;
        // A null set here means all modifier types are enabled. It is used when there is no
        // running task run or when its run time lists no types.
        this.enabledModifierTypes = runningTaskRunDescriptor == TaskRunDescriptor.NONE || runningTaskRunDescriptor.getRunTime().getEnabledModifierTypes().isEmpty() ? null : runningTaskRunDescriptor.getRunTime().getEnabledModifierTypes();
        this.systemTime = systemTime;
        this.geometryAndRelationPeriod = new Period(systemTime, systemTime);
        this.moduleRunDescriptors = moduleRunDescriptors;
        // The region's threshold groups become the initial selection, and the info builder
        // receives the same selection.
        this.selectedThresholdGroups = regionConfig.getThresholdGroups();
        this.arrayBuilder = new TimeSeriesViewArrayBuilder(blobs, systemActivityDescriptors, cache);
        this.infoBuilder = new TimeSeriesInfoBuilder(blobs, externalTables, systemTime, samples, arrayBuilder);
        this.infoBuilder.setSelectedThresholdGroups(selectedThresholdGroups);
        // Views without a running task run, or whose running activity is of type SSD, have no
        // creation-time cutoff. All others cut off at the task's start time rounded to whole
        // seconds.
        if (runningTaskRunDescriptor == TaskRunDescriptor.NONE ||
                runningTaskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
            maxBlobCreationTime = Long.MAX_VALUE;
        } else {
            maxBlobCreationTime = DateUtils.roundTimeToWholeSeconds(runningTaskRunDescriptor.getRunTime().getStartTime());
        }
        defaultExpiryTimeSpanMillis = blobs.getDefaultExpiryTimeSpanMillis();
        headerFactory =
                new TimeSeriesHeaderFactory(creatorSystemActivityDescriptor, runningTaskRunDescriptor, blobs, taskRunDescriptors,
                        moduleRunDescriptors,
                        regionConfig, creatorModuleInstanceDescriptor, systemTime);

        this.taskRunHeaderFactory = new TaskRunTimeSeriesHeaderFactory(blobs, regionConfig, moduleRunDescriptors);

        // Without a running task run, defaultFlagSource stays 0 and the active flag source column
        // stays NONE.
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE) {
            final TaskRunTime runTime = runningTaskRunDescriptor.getRunTime();
            this.defaultFlagSource = runTime.getDefaultFlagSource();
            setActiveFlagSourceColumn(runTime.getFlagSourceColumn());
        }
    }

    public Period getGeometryAndRelationPeriod() {
        return geometryAndRelationPeriod;
    }

    /**
     * Also forwarded to the header factory so that the period stored here and the one it uses for
     * headers stay the same.
     */
    public void setGeometryAndRelationPeriod(final Period geometryAndRelationPeriod) {
        this.geometryAndRelationPeriod = geometryAndRelationPeriod;
        this.headerFactory.setGeometryAndRelationPeriod(geometryAndRelationPeriod);
    }

    public long getDefaultExpiryTimeSpanMillis() {
        return defaultExpiryTimeSpanMillis;
    }

    public void setDefaultExpiryTimeSpanMillis(final long defaultExpiryTimeSpanMillis) {
        this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
    }

    /**
     * The argument check requires whole seconds, so 1000 ms is accepted and 1500 ms is rejected.
     * MIN_VALUE, the field's starting value, means no default has been set.
     */
    public void setDefaultCreationTime(final long defaultCreationTime) {
        Arguments.require.roundedToWholeSeconds(defaultCreationTime);
        this.defaultCreationTime = defaultCreationTime;
    }

    public int getDefaultSyncLevel() {
        return defaultSyncLevel;
    }

    /**
     * Reads the volatile field, so it can be polled from a thread other than the one doing the
     * work.
     */
    public int getProgress() {
        return this.progress;
    }

    public void setDefaultSyncLevel(final int defaultSyncLevel) {
        this.defaultSyncLevel = defaultSyncLevel;
    }

    public int getRequiredSyncLevel() {
        return requiredSyncLevel;
    }

    /**
     * Only delegated to the header factory; the view keeps no copy of the flag.
     */
    public void setTruncateViewPeriodToVisibilityPeriod(final boolean truncateViewPeriodToVisibilityPeriod) {
        headerFactory.setTruncateViewPeriodToVisibilityPeriod(truncateViewPeriodToVisibilityPeriod);
    }

    /**
     * -1, the starting value, is the same sentinel used by defaultSyncLevel.
     */
    public void setRequiredSyncLevel(final int requiredSyncLevel) {
        this.requiredSyncLevel = requiredSyncLevel;
    }

    public boolean isThresholdsVisible() {
        return this.thresholdsVisible;
    }

    /**
     * Off by default, unlike the external comments flag, which starts on.
     */
    public void setThresholdsVisible(final boolean thresholdsVisible) {
        this.thresholdsVisible = thresholdsVisible;
    }

    public boolean isExtremeValuesValidationLimitsVisible() {
        return this.extremeValuesValidationLimitsVisible;
    }

    public void setExtremeValuesValidationLimitsVisible(final boolean extremeValuesValidationLimitsVisible) {
        this.extremeValuesValidationLimitsVisible = extremeValuesValidationLimitsVisible;
    }

    public boolean isExternalCommentsVisible() {
        return externalCommentsVisible;
    }

    public void setExternalCommentsVisible(final boolean externalCommentsVisible) {
        this.externalCommentsVisible = externalCommentsVisible;
    }

    public boolean isWriteExternalEditActions() {
        return writeExternalEditActions;
    }

    /**
     * Off by default.
     */
    public void setWriteExternalEditActions(final boolean writeExternalEditActions) {
        this.writeExternalEditActions = writeExternalEditActions;
    }

}
