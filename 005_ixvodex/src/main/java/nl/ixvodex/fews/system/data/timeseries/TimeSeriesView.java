/*
 * Holds the settings and shared state used to read time series from the stored blobs, task runs,
 * samples and external tables of a region. The constructor wires several collaborators around the
 * same blob store, cache, region config and system time: the post-processing applier, the array
 * builder, the info builder, and the header and task-run header factories. It also derives from
 * the running task run the latest creation time at which other runs' blobs are still visible.
 * isVisibleForPerspective combines that limit with the header factory's view mode and selected
 * task runs to decide whether a blob is shown. The public read methods turn a set or sets into
 * headers and pass them to read for headers.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;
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
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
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
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesView {
	private static final Logger log = LogManager.getLogger();


	private static final ThreadLocalCache<TimeSeriesArray<FewsTimeSeriesHeader>> SCALAR_RECYCLABLE =
			new ThreadLocalCache<TimeSeriesArray<FewsTimeSeriesHeader>>();

	private static final ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>> SCALAR_BUILDER_BUFFER =
			new ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>>();

	/**
	 * Read once when the class loads, with a default of true. It only seeds the per-view field
	 * allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance, so one view can differ from
	 * another without touching the global property.
	 */
	private static final boolean ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE =
			GlobalProperties.getBoolean("alwaysAllowWriteSimulatedBelongingToAlreadyRunnedModuleInstance", true);

	/**
	 * Read once when the class loads, with a default of true, and copied into allowDummyModuleRuns
	 * for each new view.
	 */
	private static final boolean ALWAYS_ALLOW_DUMMY_MODULE_RUNS =
			GlobalProperties.getBoolean("alwaysAllowDummyModuleInstanceRuns", true);

	/**
	 * Package-visible and read once when the class loads; unless the global property sets it, it
	 * stays false.
	 */
	static final boolean READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST =
			GlobalProperties.getBoolean("readCompleteBranchSimulatedHistoricalWhenReadCompleteForecast", false);

	private boolean onlyModifiedPartOfExternalArraysStored = true;

	/**
	 * Per-view read and write options. Each one starts with the value shown here, and in the code
	 * shown it changes only where a setter or the constructor assigns it.
	 */
	private boolean preservePersistentValues = false;
	private boolean preservePersistentFlags = false;
	private boolean preservePersistentComments = false;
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
	 * The constructor passes this same cache instance to the array builder, so blobs cached
	 * through the builder are held by this view's cache.
	 */
	private TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);

	/**
	 * A growable buffer: neededBlobsSize counts the slots in use, and the array starts with room
	 * for 16 blobs.
	 */
	private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
	private int neededBlobsSize = 0;
	private int lastNeededBlobsSize = 0;
	private boolean maxMemoryExceeded = false;

	private boolean archiveIntegrationBlobUsed = false;

	private Map<QuadKey<TimeSeriesGroup, ModuleInstanceDescriptor, EnsembleMember, Long>, FewsTimeSeriesHeader>
	        transactionTimeSeriesHeaders = null;
	private boolean privateHideUncommitted = false;
	private boolean logInfoAboutModifiedPart = false;
	/**
	 * Starts from the class-wide property value, so a view follows the global setting until this
	 * field is changed.
	 */
	private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance =
			ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;
	private boolean allowDummyModuleRuns = ALWAYS_ALLOW_DUMMY_MODULE_RUNS;
	// blobs of other runs created after this time are not visible
	private final long maxBlobCreationTime;

	private int lastReadSynchLevel = -1;
	private int lastReadInconsistentSyncLevel = -1;
	private static final int BATCH_SIZE = 10000;
	/**
	 * Modes for fetching external data. A new view starts in NO_DOWNLOAD, as set by
	 * externalDataIntegrationMode below.
	 */
	public enum ExternalDataDownloadMode{ NO_DOWNLOAD,SYNCHRONOUS_DOWNLOAD, ASYNCHRONOUS_DOWNLOAD;}



	private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;
	private final TaskRunDescriptors taskRunDescriptors;
	private final Samples samples;

	private final TimeSeriesBlobs blobs;
	private final ExternalTables externalTables;

	private final TimeSeriesViewArrayBuilder arrayBuilder;

	private final CoveragePostProcessingApplier postProcessingApplier;

	private final TimeSeriesInfoBuilder infoBuilder;

	private final TimeSeriesHeaderFactory headerFactory;

	private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;

	private final ValidationController validationController = new ValidationController();

	private final RegionConfig regionConfig;

	private final TimeSeriesSet.Builder timeSeriesSetBuilder;

	/**
	 * Integer.MAX_VALUE here sets no practical limit on time steps or headers until smaller values
	 * are assigned.
	 */
	private int maxNrOfTimeSteps = Integer.MAX_VALUE;
	private int maxNrOfHeaders = Integer.MAX_VALUE;
	private final SystemActivityDescriptor creatorSystemActivityDescriptor;
	private final TaskRunDescriptor runningTaskRunDescriptor;
	private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
	/**
	 * A null value means no filter by modifier type. isModifierVisible skips the type check when
	 * this is null, and the constructor leaves it null when there is no running task run or that
	 * run enables no types.
	 */
	private Set<String> enabledModifierTypes = null;
	private final long systemTime;
	private Period geometryAndRelationPeriod = null;

	private final ModuleRunDescriptors moduleRunDescriptors;

	private int amalgamateBlobsRead = 0;
	private long amalgamateReadDiskSpace = 0;


	/**
	 * Long.MIN_VALUE is the starting value until a setter supplies one. The constructor rejects
	 * the same value for systemTime.
	 */
	private long defaultExpiryTimeSpanMillis = Long.MIN_VALUE;
	private long defaultCreationTime = Long.MIN_VALUE;

	/**
	 * Both sync levels start at -1 and change only through their setters shown below.
	 */
	private int defaultSyncLevel = -1;
	private int requiredSyncLevel = -1;

	private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;

	private final TimeSeriesInfoCache timeSeriesInfoCache = new TimeSeriesInfoCache();


	/**
	 * Both values are captured from the thread that builds the view, not from the thread that
	 * later calls it.
	 */
	private final Thread thread = Thread.currentThread();
	private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
	private final BlobFilter blobFilter = new BlobFilter();
	/**
	 * A single iterator, built once around the view's blobFilter, so every use of it applies that
	 * same filter.
	 */
	private final CompoundSortedIterator<TimeSeriesBlob> recyclableIterator = new CompoundSortedIterator<TimeSeriesBlob>(blobFilter);
	private Calendar calendar = null;
	private long thinningTimeResolutionMillis = 1;
	private boolean commitTransaction = false;
	private SamplesQuery samplesQuery = null;
	private boolean emptyTimeSeriesVisible = true;
	/**
	 * Volatile so that getProgress, when called from another thread, sees the latest value
	 * written; a new view reports 100.
	 */
	private volatile int progress = 100;
	private int updatedInfosCount = 0;
	private FlagSourceColumn activeFlagSourceColumn = FlagSourceColumn.NONE;
	/**
	 * Replaced in the constructor by the running task run's default flag source when there is one;
	 * otherwise it stays 0.
	 */
	private byte defaultFlagSource = 0;
	private int amalgamateOverwriteInfoCount = 0;
	private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();


	private int infoReadCount = 0;






	/**
	 * A modifier is hidden when any of these holds: it is disabled, it is not visible, its type is
	 * missing from enabledModifierTypes (when that set exists), or its type is unknown to the
	 * region's modifier types while those types are defined. For example, a type absent from the
	 * region config is still visible when modifierTypes.isUndefined() is true, and is hidden with
	 * a debug log when it is false.
	 */
	private boolean isModifierVisible(final ModifierDescriptor descriptor) {
		if (!descriptor.isEnabled()) return false;
		if (!descriptor.isVisible()) return false;
		if (enabledModifierTypes != null && !enabledModifierTypes.contains(descriptor.getModType())) return false;
		final ModifierTypes modifierTypes = regionConfig.getModifierTypes();
		if (modifierTypes.getModifierType(descriptor.getModType()) == null && !modifierTypes.isUndefined()) {
			log.debug("Modifier type {} not found in region config", descriptor.getModType());
			return false;
		}
		else return true;
	}

	/**
	 * Applies the checks in a fixed order, returning false as soon as one fails. First come
	 * temporary blobs, then the selected-runs view modes, then the creation-time limit, and last
	 * the what-if rule. A blob written by this view's creator activity gets past the creation-time
	 * check and the what-if rule.
	 */
	private boolean isVisibleForPerspective(final TimeSeriesBlob blob) {
		final boolean creatorRun = blob.getSystemActivityDescriptor() == creatorSystemActivityDescriptor;

		// Outside the ADDED_BY_SPECIFIC_TASK_RUN mode, a temporary blob is shown only when
		// temporaryAlwaysVisible is set or when the blob belongs to the creator activity. In that
		// mode, temporary blobs go on to the later checks.
		if (blob.isTemporary() && getViewMode() != TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
			if (temporaryAlwaysVisible) return true;
			if (!creatorRun) return false;
		}

		final TimeSeriesHeaderFactory headerFactory = this.headerFactory;
		final TimeSeriesViewMode viewMode = headerFactory.getViewMode();
		final TaskRunDescriptorSelection selectedTaskRuns = headerFactory.getSelectedTaskRuns();

		final boolean addedBySelectedRuns;
		final boolean watchedBySelectedRuns;

		// Both flags are worked out only for perspectives that use selected runs. With an empty
		// selection, or in any other perspective, both are false, so the two selected-runs modes
		// below hide every blob.
		if (viewMode.isSelectedRunsPerspectiveUsed()) {
			addedBySelectedRuns =
					!selectedTaskRuns.isEmpty() &&
							selectedTaskRuns.get(blob.getSystemActivityDescriptor()) != null;

			watchedBySelectedRuns =
					!selectedTaskRuns.isEmpty() &&
							isVisibleForSelection(blob);
		}
		else addedBySelectedRuns = watchedBySelectedRuns = false;

		// Check statuses.
		if (viewMode == TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS && !addedBySelectedRuns) return false;
		if (viewMode == TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS && !watchedBySelectedRuns) return false;

		// Blobs of other runs created after the maximum creation time are hidden, except archive integration blobs.
		if (!creatorRun
		        && blob.getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION
		        && blob.getCreationTime() > maxBlobCreationTime
		        && !VirtualTime.isWaterCoachTimeSet()
		        ) return false;

		// what-if results of other runs are only shown in a task run or selected runs perspective,
		// or when the module run is required
		return (viewMode == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN ||
		        creatorRun ||
		        blob.getTimeSeriesGroup().isModuleRunRequired() ||
		        !blob.isCreatedByWhatIf() ||
		        viewMode.isSelectedRunsPerspectiveUsed());
	}





	/**
	 * Validates the arguments, then builds the collaborators in dependency order. The
	 * post-processing applier is created before the array builder that takes it, and the array
	 * builder before the info builder that takes it. All three share blobs, systemTime and the
	 * cache.
	 */
	public TimeSeriesView(Runs runs, ExternalTables externalTables, RegionConfig regionConfig,
	                      SystemActivityDescriptor creatorSystemActivityDescriptor,
	                      TaskRunDescriptor runningTaskRunDescriptor,
	                      ModuleInstanceDescriptor creatorModuleInstanceDescriptor, long systemTime) {
		// A running task run descriptor must be given: either TaskRunDescriptor.NONE or one that
		// is still running. systemTime must not be Long.MIN_VALUE.
		Arguments.require
				.notNull(runs)
				.notNull(externalTables)
				.notNull(runningTaskRunDescriptor)
				.isTrue(runningTaskRunDescriptor == TaskRunDescriptor.NONE || runningTaskRunDescriptor.isRunning())
				.notEquals(Long.MIN_VALUE, systemTime);
		this.blobs = runs.getTimeSeriesBlobs();
		this.taskRunDescriptors = runs.getTaskRunDescriptors();
		this.samples = runs.getSamples();
		this.externalTables = externalTables;
		this.regionConfig = regionConfig;
		this.timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
		this.creatorSystemActivityDescriptor = creatorSystemActivityDescriptor;
		this.runningTaskRunDescriptor = runningTaskRunDescriptor;
		this.creatorModuleInstanceDescriptor = creatorModuleInstanceDescriptor;
		this.enabledModifierTypes = runningTaskRunDescriptor == TaskRunDescriptor.NONE ||
			runningTaskRunDescriptor.getRunTime().getEnabledModifierTypes().isEmpty() ?
			null : runningTaskRunDescriptor.getRunTime().getEnabledModifierTypes();
		this.systemTime = systemTime;
		// Starts as a zero-length period at systemTime until setGeometryAndRelationPeriod replaces
		// it.
		this.geometryAndRelationPeriod = new Period(systemTime, systemTime);
		this.moduleRunDescriptors = runs.getModuleRunDescriptors();

		// The same threshold group list is kept in this view and handed to the info builder right
		// after it is created.
		this.selectedThresholdGroups = regionConfig.getThresholdGroups();
		this.postProcessingApplier = new CoveragePostProcessingApplier(regionConfig.getLocations());
		this.arrayBuilder = new TimeSeriesViewArrayBuilder(blobs, taskRunDescriptors.getSystemActivityDescriptors(),
		        systemTime, cache, postProcessingApplier, runningTaskRunDescriptor);
		timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
		infoBuilder = new TimeSeriesInfoBuilder(blobs, externalTables, systemTime, samples, arrayBuilder,regionConfig);
		infoBuilder.setSelectedThresholdGroups(selectedThresholdGroups);

		// With a running, non-SSD task run, other runs' blobs count only up to the run's start
		// database time, or up to its scheduled dispatch time when the run is partitioned.
		// Otherwise the limit is Long.MAX_VALUE, and the creation-time check in
		// isVisibleForPerspective never hides a blob.
		if (runningTaskRunDescriptor != TaskRunDescriptor.NONE &&
		        runningTaskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD) {
			if (!runningTaskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
				maxBlobCreationTime = runningTaskRunDescriptor.getRunTime().getStartDatabaseTime();
			}
			else {
				maxBlobCreationTime = runningTaskRunDescriptor.getScheduledDispatchTime();
			}
		}
		else maxBlobCreationTime = Long.MAX_VALUE;
		this.headerFactory = new TimeSeriesHeaderFactory(runs, creatorSystemActivityDescriptor,
		        runningTaskRunDescriptor, regionConfig, creatorModuleInstanceDescriptor, systemTime);
		this.taskRunHeaderFactory =
				new TaskRunTimeSeriesHeaderFactory(blobs, regionConfig, moduleRunDescriptors);

		// With a real running task run, the default flag source and active flag source column come
		// from its run time. Otherwise the field defaults stay in place.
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
	 * Stores the period here and forwards it to the header factory so that both hold the same
	 * value. Assigning the field directly would leave the header factory with its own period.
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
	 * Nothing is stored in this view; the setting lives only in the header factory.
	 */
	public void setTruncateViewPeriodToVisibilityPeriod(boolean truncateViewPeriodToVisibilityPeriod) {
		headerFactory.setTruncateViewPeriodToVisibilityPeriod(truncateViewPeriodToVisibilityPeriod);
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
	 * Builds a single header for the set and reads it through read for headers, returning the one
	 * array.
	 */
	public TimeSeriesArray<FewsTimeSeriesHeader> readOne(TimeSeriesSet set) throws DataStoreException {
		return read(createTimeSeriesHeader(set));
	}
    /**
     * Turns every set into headers and reads them all in a single call to read for headers.
     */
    public TimeSeriesArrays<FewsTimeSeriesHeader> read(TimeSeriesSets sets) throws DataStoreException
    {
        return read(createTimeSeriesHeaders(sets));
    }

	/**
	 * Builds an irregular external-historical set of value type RATING_CURVE for the given
	 * location and qualifiers. The period is made relative to this view's systemTime, and only the
	 * main ensemble member is read. Every exception, including a DataStoreException from read, is
	 * rethrown wrapped in a RuntimeException.
	 */
	@Deprecated
	public TimeSeriesArray<FewsTimeSeriesHeader> readRatingCurve(Period period, Location location,
	                                                             QualifierSet qualifiers) {
		try {
			RelativePeriod relativePeriod = period.toRelativePeriod(systemTime);

			TimeSeriesSet set = new TimeSeriesSet("", ModuleInstanceDescriptor.NONE,
					TimeSeriesValueType.RATING_CURVE,
					Parameter.NONE, Parameter.NONE, qualifiers, LocationRelation.NONE, location,
					TimeSeriesType.EXTERNAL_HISTORICAL, IrregularTimeStep.INSTANCE,
					RelativePeriod.NEVER, TimeSpan.NONE, relativePeriod, 0,
					RelativePeriod.NEVER, RelativePeriod.TO_ZERO, null, IrregularTimeStep.INSTANCE,
					TimeSeriesReadWriteMode.ADD_ORIGINALS, 315360000000L, 0, ReadTransformation.NONE,
					EnsembleSelection.ONLY_MAIN, -1, regionConfig.getTimeSeriesSetBuilderFactory().create());

			// More than one array for the location and qualifiers is treated as an error. The
			// IOException thrown here ends up wrapped by the catch below.
			TimeSeriesArrays timeSeriesArrays = read(set);
			if(timeSeriesArrays.size()>1)
				throw new IOException(String.format("More than one rating curve was retrieved for the location:%s qualifier:%s",location,qualifiers));

			return timeSeriesArrays.get(0);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike readOne, the set may yield several headers, and all of them are read and returned
	 * together.
	 */
	public TimeSeriesArrays<FewsTimeSeriesHeader> read(TimeSeriesSet set) throws DataStoreException {
		return read(createTimeSeriesHeaders(set));
	}

}
