/*
 * Reads stored time series through a configurable view that decides which blobs, modifiers and
 * runs a reader may see. The constructor checks its inputs, wires the array builder, info builder
 * and both header factories around the same blobs, region config and system time, and derives a
 * creation-time cutoff from the running task run. Every public read overload turns its request
 * into FewsTimeSeriesHeaders and ends in read(headers, Long.MAX_VALUE, false). The private
 * predicates isModifierVisible and isVisibleForPerspective filter modifiers and blobs. Most other
 * fields are per-view flags and defaults, changed through the setters below.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Calendar;
import java.util.Set;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.validation.ValidationController;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class TimeSeriesView {
    /**
     * Selects whether and how external data is downloaded; each view starts at NO_DOWNLOAD through
     * externalDataIntegrationMode.
     */
    public enum ExternalDataDownloadMode {
        NO_DOWNLOAD,
        SYNCHRONOUS_DOWNLOAD,
        ASYNCHRONOUS_DOWNLOAD
    }

    private static final Logger log = Logger.getLogger(TimeSeriesView.class);

    /**
     * Static thread-local caches, so every view on one thread shares the same entries while views
     * on other threads each get their own.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_RECYCLABLE = new ThreadLocalCache<TimeSeriesArray>();
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<TimeSeriesArray>();

    /**
     * These global properties are read once when the class loads, so changing them later has no
     * effect on new views; the first two only give the starting values of the per-instance fields
     * allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance and allowDummyModuleRuns.
     */
    private static final boolean ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE =
            GlobalProperties.getBoolean("alwaysAllowWriteSimulatedBelongingToAlreadyRunnedModuleInstance", true);
    private static final boolean ALWAYS_ALLOW_DUMMY_MODULE_RUNS =
            GlobalProperties.getBoolean("alwaysAllowDummyModuleInstanceRuns", true);
    /**
     * Package-private and off unless the global property is set to true.
     */
    static final boolean READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST =
            GlobalProperties.getBoolean("readCompleteBranchSimulatedHistoricalWhenReadCompleteForecast", false);

    private boolean onlyModifiedPartOfExternalArraysStored = true;

    private boolean preservePersistentValues = false;
    private boolean preservePersistentFlagsAndComments = false;
    private boolean preserveExistingValueWhenOverwrittenWithCompletedMissing = true;
    private boolean trimMissingsRegularExternalHistoricalWhenOverwritingMissings = true;
    private boolean preserveFlagSourceColumns = true;
    private boolean removeDeletedOnRead = true;
    private boolean removeArchiveMissingOnRead = true;
    private boolean removeEmptyDynamicEnsembleMembersForReadCompleteForecast = true;
    private boolean removeEmptyAndFullyCompletedMissing = false;
    private boolean validatedOnWrite = true;
    private boolean logWarningWhenOverwritingNonMissingWithMissing = false;

    private boolean modifiersVisible = true;
    private boolean unreliablesVisible = true;
    private boolean temporaryAlwaysVisible = false;
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    private long intervalStatistics = 0;
    private boolean thresholdsVisible = false;
    private boolean onlyLinkedHistoricalVisibleWhenForecastVisible = false;
    private boolean extremeValuesValidationLimitsVisible = false;
    private boolean externalCommentsVisible = true;
    private boolean writeExternalEditActions = false;
    private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;
    private WorkflowDescriptor singleWorkflowDescriptor = null;
    private boolean firingChangeEventsEnabled = true;
    private ThresholdGroupList selectedThresholdGroups;

    /**
     * Built with capacity argument 100 and passed to the array builder in the constructor, so the
     * view and its array builder work on one shared cache.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Starts with room for 16 blobs; neededBlobsSize starts at 0.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    private boolean maxMemoryExceeded = false;
    private boolean archiveIntegrationBlobUsed = false;
    private FewsTimeSeriesHeaders transactionTimeSeriesHeaders = null;
    private Set<TripleKey<TimeSeriesGroup, Period, Long>> transactionSet = null;
    private boolean privateHideUncommitted = false;
    private boolean logInfoAboutModifiedPart = false;
    private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance =
            ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;
    private boolean allowDummyModuleRuns = ALWAYS_ALLOW_DUMMY_MODULE_RUNS;
    /**
     * Set once in the constructor from the running task run; isVisibleForPerspective hides blobs
     * created after it by other activities.
     */
    private final long maxBlobCreationTime;
    private Period blobCreationTimePeriod = null;
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;

    private static final int BATCH_SIZE = 10000;

    private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;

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
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;

    private int maxNrOfTimeSteps = Integer.MAX_VALUE;

    private long checkInterruptedTime = Long.MIN_VALUE;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;

    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    /**
     * Null means no filter on modifier type; the constructor sets it only when the running task
     * run lists at least one enabled type.
     */
    private Set<String> enabledModifierTypes = null;
    private final long systemTime;
    private Period geometryAndRelationPeriod = null;
    private final ModuleRunDescriptors moduleRunDescriptors;
    private int amalgamateBlobsRead = 0;
    private long amalgamateReadDiskSpace = 0;
    /**
     * Long.MIN_VALUE and -1 serve as the unset values here until the setters below change them.
     */
    private long defaultExpiryTimeSpanMillis = Long.MIN_VALUE;
    private long defaultCreationTime = Long.MIN_VALUE;
    private int defaultSyncLevel = -1;
    private int requiredSyncLevel = -1;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;
    private final TimeSeriesInfoCache timeSeriesInfoCache;

    /**
     * Captures the thread that built the view, and whether it was the event dispatch thread, at
     * construction time.
     */
    private final Thread thread = Thread.currentThread();
    private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
    private final BlobFilter blobFilter = new BlobFilter();
    /**
     * Iterates blobs through the shared blobFilter instance.
     */
    private final CompoundSortedIterator recyclableIterator = new CompoundSortedIterator(blobFilter);
    private Calendar calendar = null;
    private long thinningTimeResolutionMillis = 1L;
    private boolean commitTransaction = false;
    private SamplesQuery samplesQuery = null;
    private boolean emptyTimeSeriesVisible = true;
    /**
     * Volatile so a thread polling getProgress sees updates made by the reading thread; it stays
     * at 100 until changed.
     */
    private volatile int progress = 100;
    private int updatedInfosCount = 0;
    private FlagSourceColumn activeFlagSourceColumn = FlagSourceColumn.NONE;
    private byte defaultFlagSource = 0;
    private int amalgamateOverwriteInfoCount = 0;
    private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();

    /**
     * Checks run from cheapest to costliest and the first failure returns false. Example: with
     * enabledModifierTypes {"A"}, an enabled and visible modifier of type "B" is rejected at the
     * type-set check before the region config is consulted.
     */
    private boolean isModifierVisible(ModifierDescriptor descriptor) {
        if (!descriptor.isEnabled())
            return false;

        if (!descriptor.isVisible())
            return false;

        if (enabledModifierTypes != null && !enabledModifierTypes.contains(descriptor.getModType()))
            return false;

        // a modifier whose type is not configured is hidden, unless no modifier types are defined at all
        ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        if (modifierTypes.getModifierType(descriptor.getModType()) == null && !modifierTypes.isUndefined()) {
            // The guard avoids building the log message when debug logging is off.
            if (log.isDebugEnabled())
                log.debug("Modifier type " + descriptor.getModType() + " not found in region config");
            return false;
        }
        return true;
    }

    /**
     * Decides whether a blob may be read by this view. Temporary blobs are checked first, then the
     * selected-runs modes, then the creation-time limits. What-if blobs are only let through by
     * the final test.
     */
    private boolean isVisibleForPerspective(TimeSeriesBlob blob) {
        // Compares by reference identity, so only the exact descriptor object passed to the
        // constructor marks a blob as the creator's own.
        boolean creatorBlob = blob.getSystemActivityDescriptor() == creatorSystemActivityDescriptor;
        // A temporary blob is visible when temporaryAlwaysVisible is set; otherwise only to its
        // creator, and a creator's temporary blob still has to pass the checks that follow.
        if (blob.isTemporary()) {
            if (temporaryAlwaysVisible) {
                return true;
            }
            if (!creatorBlob)
                return false;
        }
        TimeSeriesHeaderFactory headerFactory = this.headerFactory;
        final TimeSeriesViewMode viewMode = headerFactory.getViewMode();

        final TaskRunDescriptorSelection selectedTaskRuns = headerFactory.getSelectedTaskRuns();
        boolean addedBySelection = false, visibleForSelection = false;
        // Both flags stay false unless the mode uses selected runs, and an empty selection also
        // leaves them false. So in ADDED_BY_SELECTED_RUNS or WATCHED_BY_SELECTED_RUNS mode an
        // empty selection hides every blob.
        if (viewMode.isSelectedRunsPerspectiveUsed()) {
            addedBySelection = !selectedTaskRuns.isEmpty() && selectedTaskRuns.get(blob.getSystemActivityDescriptor()) != null;
            visibleForSelection = !selectedTaskRuns.isEmpty() && isVisibleForSelection(blob);
        }

        if (viewMode == TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS && !addedBySelection)
            return false;

        if (viewMode == TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS && !visibleForSelection)
            return false;

        // The creation-time cutoff skips the creator's own blobs and archive-integration blobs,
        // and does not apply while VirtualTime has a water coach time set. Example: with
        // maxBlobCreationTime T, a blob another activity created at T+1 is hidden.
        if (!creatorBlob && blob.getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION) {
            if (blob.getCreationTime() > maxBlobCreationTime && !VirtualTime.isWaterCoachTimeSet())
                return false;
        }

        // A null period means no extra creation-time filter; otherwise the blob's creation time
        // must lie inside it.
        if (blobCreationTimePeriod != null && !blobCreationTimePeriod.contains(blob.getCreationTime()))
            return false;

        // A blob created by a what-if passes this last test only if one of the other conditions
        // holds. Example: a what-if blob from another activity, whose group needs no module run,
        // is hidden in any mode other than ADDED_BY_SPECIFIC_TASK_RUN or a selected-runs mode.
        return (viewMode == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN
                || creatorBlob
                || blob.getTimeSeriesGroup().isModuleRunRequired()
                || !blob.isCreatedByWhatIf()
                || viewMode.isSelectedRunsPerspectiveUsed());
    }

    /**
     * The running task run must be NONE or currently running, and systemTime may not be
     * Long.MIN_VALUE. regionConfig is not checked here but is dereferenced right away, so a null
     * fails when the time series set builder is created.
     */
    public TimeSeriesView(TimeSeriesBlobs blobs, ExternalTables externalTables, RegionConfig regionConfig,
                          SystemActivityDescriptor creatorSystemActivityDescriptor, TaskRunDescriptor runningTaskRunDescriptor,
                          ModuleInstanceDescriptor creatorModuleInstanceDescriptor, long systemTime,
                          ModuleRunDescriptors moduleRunDescriptors, TaskRunDescriptors taskRunDescriptors,
                          SystemActivityDescriptors descriptors, Samples samples) {
        Arguments.require.notNull(blobs).notNull(externalTables).notNull(runningTaskRunDescriptor)
                .notNull(moduleRunDescriptors).notNull(taskRunDescriptors)
                .isTrue(runningTaskRunDescriptor == TaskRunDescriptor.NONE || runningTaskRunDescriptor.isRunning())
                .notEquals(Long.MIN_VALUE, systemTime);
        this.blobs = blobs;
        this.taskRunDescriptors = taskRunDescriptors;
        this.samples = samples;
        this.externalTables = externalTables;
        this.regionConfig = regionConfig;
        timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
        this.creatorSystemActivityDescriptor = creatorSystemActivityDescriptor;
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
        this.creatorModuleInstanceDescriptor = creatorModuleInstanceDescriptor;
        // An empty set of enabled types is stored as null, which turns the type check in
        // isModifierVisible off instead of hiding every modifier.
        enabledModifierTypes = runningTaskRunDescriptor != TaskRunDescriptor.NONE
                && !runningTaskRunDescriptor.getRunTime().getEnabledModifierTypes().isEmpty()
                ? runningTaskRunDescriptor.getRunTime().getEnabledModifierTypes() : null;
        this.systemTime = systemTime;
        // The geometry and relation period starts as a zero-length period at systemTime until
        // setGeometryAndRelationPeriod replaces it.
        geometryAndRelationPeriod = new Period(systemTime, systemTime);
        this.moduleRunDescriptors = moduleRunDescriptors;
        selectedThresholdGroups = regionConfig.getThresholdGroups();
        // The array builder gets the same cache instance as the view; the info builder in turn is
        // given this array builder.
        arrayBuilder = new TimeSeriesViewArrayBuilder(blobs, descriptors, regionConfig.getLocations(), systemTime, cache);
        timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        infoBuilder = new TimeSeriesInfoBuilder(blobs, externalTables, systemTime, samples, arrayBuilder, regionConfig);
        // The threshold groups come from the region config at construction; the info builder keeps
        // the same list as selectedThresholdGroups.
        infoBuilder.setSelectedThresholdGroups(selectedThresholdGroups);
        timeSeriesInfoCache = new TimeSeriesInfoCache();

        // blobs created after the start of the running task run are not visible to it
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE
                && runningTaskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD) {
            // Partitioned runs are cut off at their dispatch time and other runs at the start
            // database time of their run.
            if (runningTaskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
                maxBlobCreationTime = runningTaskRunDescriptor.getDispatchTime();
            } else {
                maxBlobCreationTime = runningTaskRunDescriptor.getRunTime().getStartDatabaseTime();
            }
        } else {
            // With no running task run, or an SSD run, the cutoff is Long.MAX_VALUE, so no blob is
            // hidden for its creation time.
            maxBlobCreationTime = Long.MAX_VALUE;
        }

        // The header factory is built after maxBlobCreationTime is fixed; isVisibleForPerspective
        // reads the view mode and selected runs from it.
        headerFactory = new TimeSeriesHeaderFactory(creatorSystemActivityDescriptor, runningTaskRunDescriptor, blobs,
                taskRunDescriptors, moduleRunDescriptors, regionConfig, creatorModuleInstanceDescriptor, systemTime);
        taskRunHeaderFactory = new TaskRunTimeSeriesHeaderFactory(blobs, regionConfig, moduleRunDescriptors);
        // Without a running task run the flag source stays at 0 and the active flag source column
        // at FlagSourceColumn.NONE.
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE) {
            TaskRunTime runTime = runningTaskRunDescriptor.getRunTime();
            defaultFlagSource = runTime.getDefaultFlagSource();
            setActiveFlagSourceColumn(runTime.getFlagSourceColumn());
        }
    }

    public Period getGeometryAndRelationPeriod() {
        return geometryAndRelationPeriod;
    }

    /**
     * Also passes the period on to the header factory; setting only the field would leave the
     * factory on the old period.
     */
    public void setGeometryAndRelationPeriod(Period geometryAndRelationPeriod) {
        this.geometryAndRelationPeriod = geometryAndRelationPeriod;
        headerFactory.setGeometryAndRelationPeriod(geometryAndRelationPeriod);
    }

    public long getDefaultExpiryTimeSpanMillis() {
        return defaultExpiryTimeSpanMillis;
    }

    public void setDefaultExpiryTimeSpanMillis(long defaultExpiryTimeSpanMillis) {
        this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
    }

    public void setDefaultCreationTime(long defaultCreationTime) {
        this.defaultCreationTime = defaultCreationTime;
    }

    public int getDefaultSyncLevel() {
        return defaultSyncLevel;
    }

    public int getProgress() {
        return progress;
    }

    public void setDefaultSyncLevel(int defaultSyncLevel) {
        this.defaultSyncLevel = defaultSyncLevel;
    }

    public int getRequiredSyncLevel() {
        return requiredSyncLevel;
    }

    /**
     * Keeps no state here and only passes the setting to the header factory.
     */
    public void setTruncateViewPeriodToVisibilityPeriod(boolean truncate) {
        headerFactory.setTruncateViewPeriodToVisibilityPeriod(truncate);
    }

    public void setRequiredSyncLevel(int requiredSyncLevel) {
        this.requiredSyncLevel = requiredSyncLevel;
    }

    public boolean isThresholdsVisible() {
        return thresholdsVisible;
    }

    public void setThresholdsVisible(boolean thresholdsVisible) {
        this.thresholdsVisible = thresholdsVisible;
    }

    public boolean isExtremeValuesValidationLimitsVisible() {
        return extremeValuesValidationLimitsVisible;
    }

    public void setExtremeValuesValidationLimitsVisible(boolean extremeValuesValidationLimitsVisible) {
        this.extremeValuesValidationLimitsVisible = extremeValuesValidationLimitsVisible;
    }

    public boolean isExternalCommentsVisible() {
        return externalCommentsVisible;
    }

    public void setExternalCommentsVisible(boolean externalCommentsVisible) {
        this.externalCommentsVisible = externalCommentsVisible;
    }

    public boolean isWriteExternalEditActions() {
        return writeExternalEditActions;
    }

    public void setWriteExternalEditActions(boolean writeExternalEditActions) {
        this.writeExternalEditActions = writeExternalEditActions;
    }

    public QualifierGroups getSumQualifierGroups() {
        return sumQualifierGroups;
    }

    public void setSumQualifierGroups(QualifierGroups sumQualifierGroups) {
        this.sumQualifierGroups = sumQualifierGroups;
    }

    public boolean isFiringChangeEventsEnabled() {
        return firingChangeEventsEnabled;
    }

    public void setFiringChangeEventsEnabled(boolean firingChangeEventsEnabled) {
        this.firingChangeEventsEnabled = firingChangeEventsEnabled;
    }

    /**
     * Builds a single header from the set and reads through the one-header read, so the result is
     * null when nothing was read.
     */
    public TimeSeriesArray<FewsTimeSeriesHeader> readOne(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        return read(createTimeSeriesHeader(timeSeriesSet));
    }

    public TimeSeriesArrays read(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        return read(createTimeSeriesHeaders(timeSeriesSets));
    }

    /**
     * Reads rating curves for one location as an external historical series of value type
     * RATING_CURVE, with only the main ensemble member. The period is made relative to systemTime
     * first. Every checked exception, DataStoreException included, comes back wrapped in a
     * RuntimeException.
     */
    @Deprecated
    public TimeSeriesArray<FewsTimeSeriesHeader> readRatingCurve(Period period, final Location location, QualifierSet qualifiers) {
        try {
            RelativePeriod relativePeriod = period.toRelativePeriod(systemTime);
            TimeSeriesArrays timeSeriesArrays = read(new TimeSeriesSet("",
                    ModuleInstanceDescriptor.NONE, TimeSeriesValueType.RATING_CURVE,
                    Parameter.NONE, Parameter.NONE,
                    qualifiers, LocationRelation.NONE, location,
                    TimeSeriesType.EXTERNAL_HISTORICAL, IrregularTimeStep.INSTANCE,
                    RelativePeriod.NEVER, TimeSpan.NONE, relativePeriod,
                    0, RelativePeriod.NEVER, RelativePeriod.TO_ZERO,
                    IrregularTimeStep.INSTANCE, TimeSeriesReadWriteMode.ADD_ORIGINALS, 315360000000L, 0,
                    ReadTransformation.NONE, EnsembleSelection.ONLY_MAIN, -1, regionConfig.getTimeSeriesSetBuilderFactory().create()));
            // Throws inside the try block, so the catch below wraps this in a RuntimeException
            // too. Example: two matching rating curves for one location and qualifier set fail the
            // call, while none returns null.
            if (timeSeriesArrays.size() > 1)
                throw new Exception("More than one rating curve was retrieved for the location:" +
                        location +
                        " qualifier:" + qualifiers);
            return timeSeriesArrays.isEmpty() ? null : timeSeriesArrays.get(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * One set may expand into several headers, so this returns all arrays read, not only the
     * first.
     */
    public TimeSeriesArrays read(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        return read(createTimeSeriesHeaders(timeSeriesSet));
    }

    /**
     * Wraps the single header in a collection; it returns null when nothing was read, otherwise
     * the first array.
     */
    public TimeSeriesArray<FewsTimeSeriesHeader> read(FewsTimeSeriesHeader timeSeriesHeader) throws DataStoreException {
            TimeSeriesArrays timeSeriesArrays = read(new FewsTimeSeriesHeaders(timeSeriesHeader));
            return timeSeriesArrays.isEmpty() ? null : timeSeriesArrays.get(0);
    }

    /**
     * All public read overloads end here, passing Long.MAX_VALUE and false to the three-argument
     * read.
     */
    public TimeSeriesArrays read(FewsTimeSeriesHeaders timeSeriesHeaders) throws DataStoreException {
            return read(timeSeriesHeaders, Long.MAX_VALUE, false);
    }
}
