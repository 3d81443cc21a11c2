/*
 * Holds the settings, dependencies and per-view state used to read time series from stored blobs,
 * and decides which blobs are visible from this view's perspective. The constructor checks its
 * arguments and wires shared collaborators together: the blob cache goes to the array builder,
 * which goes to the info builder. It also derives the blob creation-time limit and the flag-source
 * defaults from the running task run. `isVisibleForPerspective` combines that limit with the
 * header factory's view mode and selected task runs. Every public `read` overload turns its
 * argument into headers and ends in the three-argument `read` with `Long.MAX_VALUE` and `false`.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesView {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Modes for downloading external data; a new view starts in `NO_DOWNLOAD` through the
	 * `externalDataIntegrationMode` field.
	 */
	public enum ExternalDataDownloadMode {NO_DOWNLOAD, SYNCHRONOUS_DOWNLOAD, ASYNCHRONOUS_DOWNLOAD, ONLY_MIN_MAX_VALUES}

    public static final int HASH = 0;

    /**
     * Static, so every `TimeSeriesView` instance refers to the same two cache objects rather than
     * owning its own.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_RECYCLABLE = new ThreadLocalCache<>();
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

    /**
     * Read once when the class is initialised, with true as the default; the constructor copies it
     * into the per-instance flag, so each view starts from this value.
     */
    private static final boolean ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE =
            GlobalProperties.getBoolean("alwaysAllowWriteSimulatedBelongingToAlreadyRunnedModuleInstance", true);
    /**
     * Same pattern as above: a class-wide default, true unless the global property says otherwise,
     * copied into `allowDummyModuleRuns` by the constructor.
     */
    private static final boolean ALWAYS_ALLOW_DUMMY_MODULE_RUNS =
            GlobalProperties.getBoolean("alwaysAllowDummyModuleInstanceRuns", true);

    /**
     * Package-private and false unless the global property is set, so other classes in this
     * package can read the same switch without reading the property again.
     */
    static final boolean READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST =
            GlobalProperties.getBoolean("readCompleteBranchSimulatedHistoricalWhenReadCompleteForecast", false);

    /*Fields based on logic/time, fairly static*/

    // When true only the modified part of an existing external time series array is stored.
    private boolean onlyModifiedPartOfExternalArraysStored = true;
    /**
     * Defaults for how writes and reads treat persistent values, flags, missings and deleted
     * values; each view can change them, and they start with the values given here.
     */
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
    /*Fields based on user selection and properties, fairly static*/
    private boolean modifiersVisible = true;
    private boolean unreliablesVisible = true;
    private boolean temporaryAlwaysVisible = false;
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    private long intervalStatistics = 0L;
    private boolean thresholdsVisible = false;
    private boolean onlyLinkedHistoricalVisibleWhenForecastVisible = false;
    private boolean extremeValuesValidationLimitsVisible = false;
    private boolean externalCommentsVisible = true;
    private boolean writeExternalEditActions = false; // Should external edit actions be written during write
    private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;
    private WorkflowDescriptor singleWorkflowDescriptor = null;
    private boolean firingChangeEventsEnabled = true;
    /**
     * Initialised in the constructor to the region's threshold groups and handed to the info
     * builder at the same time.
     */
    private ThresholdGroupList selectedThresholdGroups;
    /*Fields without dependencies that are key to high performance */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16]; // Array instead of Collections to store blobs that are not available in cache for read
    private int neededBlobsSize = 0; // Number of elements in neededBlobs
    private boolean maxMemoryExceeded = false;
    private boolean archiveIntegrationBlobUsed = false;
    /*Fields for protection against view changes*/
    private FewsTimeSeriesHeaders transactionTimeSeriesHeaders = null;
    private Set<TripleKey<TimeSeriesGroup, Period, Long>> transactionSet = null;
    private boolean privateHideUncommitted = false;
    private boolean logInfoAboutModifiedPart = false;
    private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance;
    private boolean allowDummyModuleRuns;
    /*Fields based on provided context*/
    private final long maxBlobCreationTime;
    /**
     * Null means no creation-time window; when set, any blob whose creation time falls outside it
     * is hidden, including the creator's own blobs.
     */
    private Period blobCreationTimePeriod = null;
    // Last sync levels read
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;
    private static final int BATCH_SIZE = 10000;
    /*Dependencies used by read*/
    private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;
    private final TaskRunDescriptors taskRunDescriptors;
    private final Samples samples;
    private final TimeSeriesBlobs blobs;
    private final ExternalTables externalTables;
    private final TimeSeriesViewArrayBuilder arrayBuilder; //Really depends on blobs
    private final TimeSeriesInfoBuilder infoBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;
    private final ValidationController validationController = new ValidationController();
    /*Originating setup*/
    private final RegionConfig regionConfig;
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    /**
     * `Integer.MAX_VALUE` means no practical limit until a caller lowers it.
     */
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    private int maxNrOfHeaders = Integer.MAX_VALUE;
    private long checkInterruptedTime = Long.MIN_VALUE;
    /*Constructor arguments converted to internal state*/
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    /**
     * Null means every modifier type passes the type check in `isModifierVisible`; a non-null set
     * limits visible modifiers to the listed types.
     */
    private Set<String> enabledModifierTypes = null;
    private final long systemTime;
    /**
     * Starts as a zero-length period at the system time; the setter also passes any new value on
     * to the header factory.
     */
    private Period geometryAndRelationPeriod = null;
    private final ModuleRunDescriptors moduleRunDescriptors;
    /*Counters for information*/
    private int amalgamateBlobsRead = 0;
    private long amalgamateReadDiskSpace = 0;
    /**
     * `Long.MIN_VALUE` and -1 stay in these fields until a setter gives them a value.
     */
    private long defaultExpiryTimeSpanMillis = Long.MIN_VALUE;
    private long defaultCreationTime = Long.MIN_VALUE;
    private int defaultSyncLevel = -1;
    private int requiredSyncLevel = -1;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;
    private final TimeSeriesInfoCache timeSeriesInfoCache = new TimeSeriesInfoCache();
    private final Thread thread;
    private final boolean eventDispatchThread;
    private final BlobFilter blobFilter;
    private final CompoundSortedIterator recyclableIterator;

    private Calendar calendar = null;
    private long thinningTimeResolutionMillis = 1L;
    private boolean commitTransaction = false;
    private SamplesQuery samplesQuery = null;
    private boolean emptyTimeSeriesVisible = true;
    /*Progress monitoring*/
    private volatile int progress = 100;
    private int updatedInfosCount = 0;

    private FlagSourceColumn activeFlagSourceColumn = FlagSourceColumn.NONE;
    /**
     * Stays 0 when the view has no running task run; otherwise the constructor copies the run
     * time's default flag source.
     */
    private byte defaultFlagSource = 0;

    private int amalgamateOverwriteInfoCount = 0;
    private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();

    /**
     * Applies four checks in order and stops at the first failure: the modifier must be enabled,
     * visible, of an allowed type when `enabledModifierTypes` is set, and known to the region's
     * modifier types.
     */
    private boolean isModifierVisible(ModifierDescriptor descriptor) {
        if (!descriptor.isEnabled())
            return false;
        if (!descriptor.isVisible())
            return false;
        if (enabledModifierTypes != null && !enabledModifierTypes.contains(descriptor.getModType()))
            return false;
        ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        // A type missing from the region config hides the modifier only if the config defines
        // modifier types; when the modifier types are undefined, any type passes. For example,
        // type "X" with defined types {"A"} is hidden, but it is shown when the types are
        // undefined.
        if (modifierTypes.getModifierType(descriptor.getModType()) == null && !modifierTypes.isUndefined()) {
            if (log.isDebugEnabled())
                log.debug("Modifier type " + descriptor.getModType() + " not found in region config");
            return false;
        }
        return true;
    }

    /**
     * Used to determine visibility of external historical time series,
     * internal time series and the modifications.
     *
     * @param blob Time series blob to check for visibility
     * @return True when the blob is visible for the current perspective/context.
     */
    private boolean isVisibleForPerspective(final TimeSeriesBlob blob) {
        // Reference comparison: only the exact descriptor instance this view was created with
        // counts as the creator.
        final boolean isCreator = blob.getSystemActivityDescriptor() == creatorSystemActivityDescriptor;

        //Accept perspective depending on temporary blob
        if (blob.isTemporary()) if (temporaryAlwaysVisible) return true;
        else if (!isCreator) return false;

        // Local copy of the final field, used for the view mode and selected runs read next.
        final TimeSeriesHeaderFactory headerFactory = this.headerFactory;
        //Accept perspective depending on view mode
        final TimeSeriesViewMode viewMode = headerFactory.getViewMode();
        final TaskRunDescriptorSelection selectedTaskRuns = headerFactory.getSelectedTaskRuns();
        final boolean isSelectedRun;
        final boolean isWatched;
        // Both flags are only worked out when the view mode uses the selected-runs perspective;
        // otherwise both are false.
        if (viewMode.isSelectedRunsPerspectiveUsed()) {
            // An empty selection gives false at once without looking up the blob's activity;
            // otherwise the blob counts as selected when its system activity has an entry in the
            // selection.
            isSelectedRun = !selectedTaskRuns.isEmpty() && selectedTaskRuns.get(blob.getSystemActivityDescriptor()) != null;
            isWatched = !selectedTaskRuns.isEmpty() && isVisibleForSelection(blob);
        } else {
            isSelectedRun = false;
            isWatched = false;
        }
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS && !isSelectedRun) return false;
        if (viewMode == TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS && !isWatched) return false;
        //Accept perspective depending on block creation time
        if (!isCreator && blob.getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION) {
            if (blob.getCreationTime() > maxBlobCreationTime) {
                //a set water coach time lifts the creation time limit
                if (!VirtualTime.isWaterCoachTimeSet()) return false;
            }
        }
        // This window applies to every blob, creator or not, on top of the limit above.
        if (blobCreationTimePeriod != null) {
            if (!blobCreationTimePeriod.contains(blob.getCreationTime())) return false;
        }
        //Accept perspective depending on origin of blob
        if (viewMode != TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            if (!isCreator && !blob.getTimeSeriesGroup().isModuleRunRequired() && blob.isCreatedByWhatIf()
                    && !viewMode.isSelectedRunsPerspectiveUsed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the collaborators in dependency order. The array builder needs the cache, the info
     * builder needs the array builder, and the iterator needs the blob filter. It then fixes the
     * creation-time limit and takes the flag-source settings from the running task run.
     */
    public TimeSeriesView(TimeSeriesBlobs blobs,
                          ExternalTables externalTables,
                          RegionConfig regionConfig,
                          SystemActivityDescriptor creatorSystemActivityDescriptor,
                          TaskRunDescriptor runningTaskRunDescriptor,
                          ModuleInstanceDescriptor creatorModuleInstanceDescriptor,
                          long systemTime,
                          ModuleRunDescriptors moduleRunDescriptors,
                          TaskRunDescriptors taskRunDescriptors,
                          SystemActivityDescriptors descriptors,
                          Samples samples) {
        // Fails fast unless the listed dependencies are non-null, the task run is either `NONE` or
        // currently running, and `systemTime` is not the `Long.MIN_VALUE` sentinel.
        Arguments.require
                .notNull(blobs)
                .notNull(externalTables)
                .notNull(runningTaskRunDescriptor)
                .notNull(moduleRunDescriptors)
                .notNull(taskRunDescriptors)
                .isTrue(runningTaskRunDescriptor == TaskRunDescriptor.NONE || runningTaskRunDescriptor.isRunning())
                .notEquals(Long.MIN_VALUE, systemTime);
        this.blobs = blobs;
        this.taskRunDescriptors = taskRunDescriptors;
        this.samples = samples;
        this.externalTables = externalTables;
        this.regionConfig = regionConfig;
        this.timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
        this.creatorSystemActivityDescriptor = creatorSystemActivityDescriptor;
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
        this.creatorModuleInstanceDescriptor = creatorModuleInstanceDescriptor;
        // An empty set of enabled modifier types becomes null rather than an empty set. An empty
        // set would fail the `contains` check in `isModifierVisible` for every modifier, while
        // null places no restriction on type.
        this.enabledModifierTypes = runningTaskRunDescriptor != TaskRunDescriptor.NONE && !runningTaskRunDescriptor.getRunTime().getEnabledModifierTypes().isEmpty()
                ? runningTaskRunDescriptor.getRunTime().getEnabledModifierTypes() : null;
        this.systemTime = systemTime;
        // Zero-length period at the system time, the same value the getter returns until
        // `setGeometryAndRelationPeriod` replaces it.
        this.geometryAndRelationPeriod = new Period(systemTime, systemTime);
        this.moduleRunDescriptors = moduleRunDescriptors;
        selectedThresholdGroups = regionConfig.getThresholdGroups();
        // Passes the view's own cache instance, so blobs cached by the array builder are the ones
        // this view holds.
        this.arrayBuilder = new TimeSeriesViewArrayBuilder(blobs, descriptors, regionConfig.getLocations(), systemTime, cache);
        this.timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        // Must follow the array builder, which it receives. It is then given the same threshold
        // groups held in `selectedThresholdGroups`.
        this.infoBuilder = new TimeSeriesInfoBuilder(blobs, externalTables, systemTime, samples, arrayBuilder, regionConfig);
        infoBuilder.setSelectedThresholdGroups(selectedThresholdGroups);

        // Records the constructing thread and whether it is the event dispatch thread; both are
        // final and never change afterwards.
        this.thread = Thread.currentThread();
        this.eventDispatchThread = ThreadUtils.isEventDispatchThread();
        this.blobFilter = new BlobFilter();
        // The iterator is built around the blob filter created just above, so the filter must
        // exist first.
        this.recyclableIterator = new CompoundSortedIterator(blobFilter);
        //blob creation time
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE && runningTaskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD) { //then the max blob creation time will determine the visibility
            if (runningTaskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
                maxBlobCreationTime = runningTaskRunDescriptor.getScheduledDispatchTime();
            else
                maxBlobCreationTime = runningTaskRunDescriptor.getRunTime().getStartDatabaseTime();
        } else { //no creation time limit
            maxBlobCreationTime = Long.MAX_VALUE;
        }
        //Create the TimeSeriesHeader Factory that is used by this view.
        headerFactory = new TimeSeriesHeaderFactory(creatorSystemActivityDescriptor, runningTaskRunDescriptor, blobs, taskRunDescriptors, moduleRunDescriptors, regionConfig, creatorModuleInstanceDescriptor, systemTime);
        taskRunHeaderFactory = new TaskRunTimeSeriesHeaderFactory(blobs, regionConfig, moduleRunDescriptors);
        // Per-instance copies of the class-wide defaults, so each view can hold its own value.
        allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = TimeSeriesView.ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;
        allowDummyModuleRuns = TimeSeriesView.ALWAYS_ALLOW_DUMMY_MODULE_RUNS;

        // Without a running task run, `defaultFlagSource` stays 0 and the active flag-source
        // column stays `NONE`.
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
     * Keeps the header factory in step with this field; updating only the field would leave the
     * factory working on the old period.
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

    /**
     * Reads the volatile field, so a call from another thread returns the latest value written.
     */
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
     * Has no field of its own here; the setting lives only in the header factory.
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
     * Builds a single header for the set and reads it through the single-header overload, so the
     * result is null when no time series is found.
     */
    public TimeSeriesArray<FewsTimeSeriesHeader> readOne(
            final TimeSeriesSet set) throws DataStoreException {
        return read(createTimeSeriesHeader(set));
    }

    /**
     * Creates headers for every set and reads them all in one call.
     */
    public TimeSeriesArrays read(
            final TimeSeriesSets sets)
            throws DataStoreException {
        return read(createTimeSeriesHeaders(sets));
    }

    /**
     * Reads one rating curve by building an ad hoc external-historical set with an irregular time
     * step and only the main ensemble member, for the given location and qualifiers. It returns
     * null when nothing is found and the only array when there is exactly one.
     */
    @Deprecated
    public TimeSeriesArray<FewsTimeSeriesHeader> readRatingCurve(
            Period period, Location location,
            QualifierSet qualifiers) {
        try {
            // The set stores its view period relative to the system time, so the absolute period
            // is converted first.
            final RelativePeriod relativePeriod = period.toRelativePeriod(systemTime);
            final TimeSeriesSet timeSeriesSet = new TimeSeriesSet(
                    "",
                    ModuleInstanceDescriptor.NONE,
                    TimeSeriesValueType.RATING_CURVE,
                    Parameter.NONE, Parameter.NONE, qualifiers,
                    LocationRelation.NONE, location,
                    TimeSeriesType.EXTERNAL_HISTORICAL,
                    IrregularTimeStep.INSTANCE,
                    RelativePeriod.NEVER, TimeSpan.NONE, relativePeriod,
                    0, RelativePeriod.NEVER, RelativePeriod.TO_ZERO, null, IrregularTimeStep.INSTANCE,
                    TimeSeriesReadWriteMode.ADD_ORIGINALS, 315360000000L, 0, ReadTransformation.NONE, EnsembleSelection.ONLY_MAIN, -1, regionConfig.getTimeSeriesSetBuilderFactory().create());

            final TimeSeriesArrays arrays = read(timeSeriesSet);
            if (arrays.isEmpty())
                return null;
            // Two or more matching arrays, for example two rating curves at the same location and
            // qualifiers, are treated as an error rather than choosing one.
            if (arrays.size() > 1)
                throw new Exception("More than one rating curve was retrieved for the location:" + location + " qualifier:" + qualifiers);
            return arrays.get(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the time series of the headers created for the given set.
     *
     * @param set the set
     * @return the time series arrays
     * @throws DataStoreException the data store exception
     */
    public TimeSeriesArrays<FewsTimeSeriesHeader> read(final TimeSeriesSet set) throws DataStoreException {
        // Unlike `readOne`, this keeps every array produced by the headers created for the set.
        return read(createTimeSeriesHeaders(set));
    }

    public TimeSeriesArray<FewsTimeSeriesHeader> read(final FewsTimeSeriesHeader header) throws DataStoreException {
        // Wraps the single header in a headers collection so the shared read path handles it.
        final TimeSeriesArrays arrays = read(new FewsTimeSeriesHeaders(header));
        if (arrays.isEmpty()) // A null will be returned when no Time Series found for a given location
            return null;
        return arrays.get(0);
    }

    /**
     * Uses `Long.MAX_VALUE` and `false` as the two extra arguments of the full read.
     */
    public TimeSeriesArrays<FewsTimeSeriesHeader> read(final FewsTimeSeriesHeaders headers) throws DataStoreException {
        return read(headers, Long.MAX_VALUE, false);
    }
}
