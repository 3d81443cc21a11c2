/*
 * Holds the changing state of one running task. It records which time series the task read and
 * wrote, the overruling start and end times for the main member and for each ensemble member, the
 * context of the module and transformation running on each thread, and performance counters. The
 * constructors take a snapshot of the configuration, workflow, timeout and, in the full
 * constructor, of database and process counters, so that getRuntimeInfoText can later report
 * deltas against them. Workflow code reports reads and writes through addReadTimeSeriesGroup and
 * addWrittenTimeSeriesGroup, which also check that ensemble loops and parallel threads keep to
 * their own series. For partitioned runs, the partition index decides when updateCompletedRunTimes
 * saves module run times.
 */
package nl.ixvodex.fews.system.data.runs;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.tables.ModuleRunTime;
import nl.ixvodex.fews.common.tables.ModuleRunTimesTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.coefficientsets.CoefficientSets;
import nl.ixvodex.fews.system.data.config.coefficientsets.CoefficientSetsList;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.FileDescriptor;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.CoefficientSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.CacheUtils;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.output.LongOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shared between the task's main thread and its executor threads, so counters are atomic and
 * shared collections are concurrent, wrapped as synchronized, or guarded by explicit locks in the
 * methods that use them.
 */
public final class TaskRunTime {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Read once from the global properties, with false as the default. When true,
	 * validateRunInLoopEnsembleMember accepts writes outside the loop member from a non-executor
	 * thread without logging an error.
	 */
	private static final boolean ALLOW_WRITE_TO_NON_ENSEMBLE_IN_ENSEMBLE_LOOP = GlobalProperties.getBoolean("allowWriteToNonEnsembleInEnsembleLoop", false);
	private final ArchiveMetaDataBuilder archiveMetaDataBuilder;
	private final TaskProperties taskProperties;
	private final ActiveModuleRuns activeModuleRuns;
	/**
	 * Wrapped with Collections.synchronizedSet, and read out as an array by
	 * getArchiveSystemActivityDescriptors.
	 */
	private final Set<SystemActivityDescriptor> archiveSystemActivityDescriptors = Collections.synchronizedSet(new HashSet<>());
	private final RegionConfig regionConfig;
	/**
	 * Long.MIN_VALUE means the main member has no overruling start. getOverrulingStartTime then
	 * falls back to the member overrides or to the warm state search period.
	 */
	private final AtomicLong overrulingStartTime = new AtomicLong(Long.MIN_VALUE);
	/**
	 * Long.MAX_VALUE means unbounded. The full constructor derives it from time0 plus the forecast
	 * length. setEarlierOverrulingEndTime only lowers it, while setOverrulableEndTime overwrites
	 * it.
	 */
	private final AtomicLong overrulingEndTime;
	private final Set<String> enabledModifierTypes;
	private final ActiveConfigFiles activeConfigFiles;
	private final WorkflowDescriptor workflowDescriptor;
	private final Timeout timeout;
	private final TaskRunDescriptor taskRunDescriptor;

	/**
	 * Local start time, taken from VirtualTime at construction. startDatabaseTime is the
	 * server-side counterpart that default expiry is based on.
	 */
	private final long startTime = VirtualTime.currentTimeMillis();
	private final long startDatabaseTime;
	/**
	 * Expiry time of the descriptor at construction, returned by getDefaultExpiryTime when the
	 * task has its own run expiry. It is Long.MAX_VALUE in the config-based constructor.
	 */
	private final long originalExpiryTime;

	public ActiveModuleRuns getActiveModuleRuns() {
		return activeModuleRuns;
	}

	public TaskProperties getTaskProperties() {
		return taskProperties;
	}

	public SystemActivityDescriptor[] getArchiveSystemActivityDescriptors() {
		return SystemActivityDescriptor.clasz.newArrayFrom(archiveSystemActivityDescriptors);
	}

	/**
	 * Overrides for each ensemble member. A member missing from these maps inherits the main
	 * overruling time held in the atomic fields above.
	 */
	private final Map<EnsembleMember, Long> overrulingStartTimePerEnsembleMember = Collections.synchronizedMap(new HashMap<>());
	private final Map<EnsembleMember, Long> overrulingEndTimePerEnsembleMember = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Reads are tracked only for non-temporary series. Writes are split by TEMPORARY type so that
	 * isTimeSeriesChanged searches the set that matches the group's type.
	 */
	private final TaskRunTimeSeries nonTemporaryReadTimeSeries = new TaskRunTimeSeries();
	private final TaskRunTimeSeries nonTemporaryWrittenTimeSeries = new TaskRunTimeSeries();
	private final TaskRunTimeSeries temporaryWrittenTimeSeries = new TaskRunTimeSeries();

	private final AtomicLong lastObservationTime = new AtomicLong(Long.MAX_VALUE); // Default is no limitation
	/**
	 * Keyed by module instance index. markModuleInstanceExecuted keeps the first start and
	 * markModuleInstanceFinished keeps the latest end. Every method that touches these two maps
	 * synchronizes on this object.
	 */
	private final IntLongMap moduleInstanceStartTimes = new IntLongMap();
	private final IntLongMap moduleInstanceEndTimes = new IntLongMap();
	/**
	 * Parallel lists: entry i of transformationProcessIds names the finished transformation whose
	 * external historical output is entry i of transformationProcessOutput. Both are guarded by
	 * synchronizing on transformationProcessOutput.
	 */
	private final List<String> transformationProcessIds = new ArrayList<>();
	private final List<TimeSeriesKeys> transformationProcessOutput = new ArrayList<>();
	/**
	 * For each module instance and ensemble member, maps each group to the name of the thread that
	 * last wrote it. validateParallelWorkflow uses it to detect two threads writing the same
	 * series.
	 */
	private final Map<CompoundKey<ModuleInstanceDescriptor, EnsembleMember>, Map<TimeSeriesGroup, String>> writtenTimeSeriesGroupPerThread = new ConcurrentHashMap<>();
	private final AtomicBoolean runningInEnsembleLoop = new AtomicBoolean(false);
	private final AtomicBoolean runningInLocationLoop = new AtomicBoolean(false);
	private final AtomicBoolean errorLogged = new AtomicBoolean(false);
	private final AtomicBoolean warningLogged = new AtomicBoolean(false);
	/**
	 * Maps an ensemble id to a box holding the set of written members and a sorted Ensemble. The
	 * Ensemble is built lazily and is null until requested, or again after a new member arrives.
	 * Guarded by synchronizing on the map itself.
	 */
	private final Map<String, Box<Set<EnsembleMember>, Ensemble>> writtenEnsembleMembers = new HashMap<>();
	/**
	 * Accumulated nanoseconds for each module class and each executable id. Counters are created
	 * on first use by incrementRunTime.
	 */
	private final ConcurrentMap<Class<?>, AtomicLong> moduleRunTimes = new ConcurrentHashMap<>();
	private final ConcurrentMap<String, AtomicLong> executableRunTimes = new ConcurrentHashMap<>();
	private final ConcurrentMap<String, Long> externalForecastTimes = new ConcurrentHashMap<>();
	private final ConcurrentEntrySet<InputProduct> inputProducts = new ConcurrentEntrySet<>(InputProduct.clasz);
	
	private final AtomicLong dataStoreAccessTime = new AtomicLong(0);
	private final AtomicLong bytesSegmentLoadTime = new AtomicLong(0);

	private final AtomicLong primaryValidationRuntime = new AtomicLong(0);

	/**
	 * Baselines of the process-wide file counters. getRuntimeInfoText subtracts them so it reports
	 * only the file time and bytes accumulated since construction.
	 */
	private final long startFileAccessTime = FileUtils.getTotalReadNanos() + FileUtils.getTotalWriteNanos();
	private final long startByteCount = FileUtils.getTotalReadBytes() + FileUtils.getTotalWriteBytes();
	private final AtomicLong threadedTime = new AtomicLong(0);
	private final AtomicLong loggingTime = new AtomicLong(0);
	private final AtomicLong timeSeriesReadCount = new AtomicLong(0);
	private final AtomicLong timeSeriesWrittenCount = new AtomicLong(0);
	private final DataStore dataStore;
	/**
	 * Kept free of duplicates by addLocationSelectedAtRuntime and indexed in insertion order by
	 * getAdditionalSelectedLocation.
	 */
	private final ArrayList<Location> locationsSelectedAtRuntime = new ArrayList<>();
	private final ArrayBuilder<String> eventActionLogMessages = Clasz.strings.newArrayBuilder();

	/**
	 * Baselines of the data source's cumulative counters. They are zero when there is no data
	 * source and in the two lighter constructors.
	 */
	private final long startConnectionAcquiredNanos;
	private final long startTotalByteReadCount;
	private final long startTotalQueryNanos;
	private final long startTotalReadFromBlobHandleNanos;
	private final long startTotalQueryCount;
	private final long startTotalQueryRowCount;
	private final ElapsedTime elapsedTime = ElapsedTime.start();
	/**
	 * Baselines of process CPU time, GC time and cache GC clear count, used for deltas in
	 * getRuntimeInfoText. They are zero in the two lighter constructors.
	 */
	private final long startCpuStartTime;
	private final long startGcStartTime;
	private final long startCacheGcClearCount;
	/**
	 * Non-null only for partitioned runs built by the full constructor, which fills it from the
	 * time series blobs.
	 */
	private final RowIdSet disapprovedExternalForecastRowIds;
	/**
	 * Non-null only for FS activities whose workflow has an entry in the encoded partition
	 * sequences. isAnyPartitionActive treats null as every partition being active.
	 */
	private final String encodedPartitionSequence;

	/**
	 * Total elapsed nanoseconds of the run, set by getRuntimeInfoText before any duration is
	 * formatted. While it is still zero, formatPercentage returns "0%".
	 */
	private long totalRunNano = 0;

	/**
	 * Has the same effect as resetErrorLogged.
	 */
	public void clearErrorLogged() {
		this.errorLogged.set(false);
	}
	
	/**
	 * Linear search using the locations' equals.
	 */
	public boolean locationIsSelectedAtRuntime(Location location) {
		return locationsSelectedAtRuntime.contains(location);
	}

	/**
	 * An already present location is ignored, so outputLocationCount counts distinct locations.
	 */
	public void addLocationSelectedAtRuntime(Location location) {
		if (locationsSelectedAtRuntime.contains(location)) return;
		locationsSelectedAtRuntime.add(location);
	}

	public int outputLocationCount() {
		return locationsSelectedAtRuntime.size();
	}

	/**
	 * Valid indexes run from 0 to outputLocationCount() - 1, in the order the locations were first
	 * added.
	 */
	public Location getAdditionalSelectedLocation(int index) {
		return locationsSelectedAtRuntime.get(index);
	}

	/**
	 * Lightweight constructor driven by a Config and an ActiveModuleRuns supplied by the caller.
	 * It has no archive metadata and no data store, so every database and process baseline is
	 * zero. Methods that read dataStore, such as getRuntimeInfoText and updateCompletedRunTimes,
	 * need one of the other constructors.
	 */
	@SuppressWarnings("ThisEscapedInObjectConstruction")
	public TaskRunTime(Config config, ActiveModuleRuns activeModuleRuns, TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor workflowDescriptor) {
		this.taskRunDescriptor = taskRunDescriptor;
		regionConfig = config.unmarshalRegionConfig();
		taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
		this.activeModuleRuns = activeModuleRuns;
		archiveMetaDataBuilder = ArchiveMetaDataBuilder.NONE;
		overrulingEndTime = new AtomicLong(Long.MAX_VALUE);
		activeConfigFiles = config.getDefaultConfigFiles();
		enabledModifierTypes = Collections.emptySet();
		this.workflowDescriptor = workflowDescriptor;
		// The timeout starts counting now, using the workflow's configured milliseconds.
		timeout = Timeout.start(workflowDescriptor.getTimeOutMillis());
		// Without a data source, the local start time also serves as database time.
		startDatabaseTime = startTime;
		originalExpiryTime = Long.MAX_VALUE;
		startConnectionAcquiredNanos = 0;
		startTotalByteReadCount = 0;
		startTotalQueryNanos = 0;
		startTotalReadFromBlobHandleNanos = 0;
		startTotalQueryCount = 0;
		startTotalQueryRowCount = 0;
		startCpuStartTime = 0;
		startGcStartTime = 0;
		startCacheGcClearCount = 0;
		dataStore = null;
		encodedPartitionSequence = null;
		disapprovedExternalForecastRowIds = null;
		// The main-thread context is created here, so ThreadLocalInfo lookups from non-executor
		// threads find it.
		mainThreadLocalInfo = new ThreadLocalInfo();
	}

	private final ThreadLocalInfo mainThreadLocalInfo;
	/**
	 * Constructor for a given region config and data store. It starts with an empty
	 * ActiveModuleRuns, no workflow and an infinite timeout. It has no active config files, so
	 * lookups by a non-blank id cannot be used. It has no main-thread context, so the getters fall
	 * back to defaults on non-executor threads and the asserting setters fail there.
	 */
	@SuppressWarnings("ThisEscapedInObjectConstruction")
	public TaskRunTime(TaskRunDescriptor taskRunDescriptor, RegionConfig regionConfig, DataStore dataStore) {
		this.taskRunDescriptor = taskRunDescriptor;
		this.regionConfig = regionConfig;
		taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
		activeModuleRuns = new ActiveModuleRuns();
		archiveMetaDataBuilder = new ArchiveMetaDataBuilder(taskRunDescriptor);
		overrulingEndTime = new AtomicLong(Long.MAX_VALUE);
		activeConfigFiles = null;
		enabledModifierTypes = Collections.emptySet();
		workflowDescriptor = WorkflowDescriptor.NONE;
		timeout = Timeout.INFINITE;
		this.dataStore = dataStore;
		//noinspection Convert2MethodRef
		startDatabaseTime = ExceptionUtils.uncheck(() -> dataStore.getDataSource().getCurrentServerTime());
		// The expiry time is captured before anything can change the descriptor.
		originalExpiryTime = taskRunDescriptor.getExpiryTime();
		startConnectionAcquiredNanos = 0;
		startTotalByteReadCount = 0;
		startTotalQueryNanos = 0;
		startTotalReadFromBlobHandleNanos = 0;
		startTotalQueryCount = 0;
		startTotalQueryRowCount = 0;
		startCpuStartTime = 0;
		startGcStartTime = 0;
		startCacheGcClearCount = 0;
		disapprovedExternalForecastRowIds = null;
		encodedPartitionSequence = null;
		mainThreadLocalInfo = null;
	}

	/**
	 * Full constructor for a real task run. It rejects TaskRunDescriptor.NONE and resolves active
	 * module runs, config files, workflow, timeout and enabled modifier types. It takes process
	 * and database counters as baselines. For partitioned runs it also loads invisible external
	 * forecast row ids and, after the first partition, the ensemble members already written by
	 * earlier partitions.
	 */
	@SuppressWarnings("ThisEscapedInObjectConstruction")
	public TaskRunTime(TaskRunDescriptor taskRunDescriptor, DataStore dataStore) throws DataStoreException {
		Arguments.require.notNull(taskRunDescriptor).notSame(TaskRunDescriptor.NONE, taskRunDescriptor);
		this.taskRunDescriptor = taskRunDescriptor;
		TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
		taskProperties = taskDescriptor.unmarshallTaskProperties();
		ExtendedDataSource dataSource = dataStore.getDataSource();

		try {
			// Falls back to local wall-clock time when the store has no data source. A failure
			// reading server time is rethrown as DataStoreException.
			startDatabaseTime = dataSource == null ? System.currentTimeMillis() : dataSource.getCurrentServerTime();
		} catch (SQLException e) {
			throw new DataStoreException(e);
		}

		// A NONE task descriptor is allowed. Only a real task whose unmarshalled properties come
		// back NONE is reported as expired.
		if (!this.taskRunDescriptor.getTaskDescriptor().isNone()) {
			if (taskProperties.isNone()) {
				throw new IllegalStateException(String.format("Task is expired %s", taskDescriptor));
			}
		}
		activeModuleRuns = createActiveModuleRuns(taskRunDescriptor, taskProperties, dataStore.getRuns());
		// Only forecast runs collect archive metadata; others share ArchiveMetaDataBuilder.NONE.
		archiveMetaDataBuilder = taskRunDescriptor.isForecast() ? new ArchiveMetaDataBuilder(taskRunDescriptor) : ArchiveMetaDataBuilder.NONE;
		long forecastLength = taskProperties.getForecastLength();
		// A forecast length of Long.MIN_VALUE means none, which leaves the end unbounded.
		// Otherwise, for example, time0 1000 and length 500 give an end of 1500.
		overrulingEndTime = new AtomicLong(forecastLength == Long.MIN_VALUE ? Long.MAX_VALUE : taskRunDescriptor.getTime0() + forecastLength);

		Config config = dataStore.getConfig();
		activeConfigFiles = getActiveConfigFiles(config, taskProperties);
		regionConfig = config.unmarshalRegionConfig();

		// The workflow stays NONE when no workflows are configured, when the task descriptor is
		// NONE, or when the workflow id is unknown. This matters because the timeout and enabled
		// modifier types below derive from it.
		if (regionConfig.getWorkflowDescriptors().isNone()) {
			workflowDescriptor = WorkflowDescriptor.NONE;
		} else if (taskDescriptor.isNone()) {
			workflowDescriptor = WorkflowDescriptor.NONE;
		} else {
			String workflowId = taskDescriptor.getWorkflowId();
			workflowDescriptor = ObjectUtils.defaultIfNull(regionConfig.getWorkflowDescriptors().get(workflowId), WorkflowDescriptor.NONE);
		}
		timeout = Timeout.start(workflowDescriptor.getTimeOutMillis());

		originalExpiryTime = taskRunDescriptor.getExpiryTime();

		ModifierTypes modifierTypes = regionConfig.getModifierTypes();
		// Enabled modifier ids come from the modifier groups enabled by the resolved workflow, or
		// are empty if no modifier types are configured.
		enabledModifierTypes = modifierTypes.isNone() ? Collections.emptySet() : modifierTypes.enabledModifiersIds(workflowDescriptor.getEnabledModifierGroups());

		// Casts to the com.sun.management bean to read process CPU nanoseconds, which later give
		// the cpu percentage.
		startCpuStartTime = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuTime();
		startGcStartTime = SystemUtils.getGcNanos();
		startCacheGcClearCount = CacheUtils.getGcClearCount();
		// Process-wide lock acquire time and maximum memory usage are reset rather than stored as
		// baselines, so the summary reads their current values directly.
		ThreadUtils.resetLockAcquireTime();
		MemoryManager.resetMaxMemoryUsage();
		this.dataStore = dataStore;
		// Without a data source the baselines stay zero, and the summary omits the database parts
		// that need one.
		if (dataSource != null) {
			startConnectionAcquiredNanos = dataSource.getConnectionAcquireNanos();
			startTotalByteReadCount = dataSource.getTotalByteReadCount();
			startTotalQueryNanos = dataSource.getTotalQueryNanos();
			startTotalReadFromBlobHandleNanos = dataSource.getTotalReadFromBlobHandleNanos();
			startTotalQueryCount = dataSource.getTotalQueryCount();
			startTotalQueryRowCount = dataSource.getTotalQueryRowCount();
		} else {
			startConnectionAcquiredNanos = 0;
			startTotalByteReadCount = 0;
			startTotalQueryNanos = 0;
			startTotalReadFromBlobHandleNanos = 0;
			startTotalQueryCount = 0;
			startTotalQueryRowCount = 0;
		}

		// The invisible external forecast row ids are collected once and exposed through
		// getDisapprovedExternalForecastRowIds.
		if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
			disapprovedExternalForecastRowIds = new RowIdSet();
			dataStore.getRuns().getTimeSeriesBlobs().findInvisibleExternalForecastRowIds(taskRunDescriptor, disapprovedExternalForecastRowIds);
		} else {
			disapprovedExternalForecastRowIds = null;
		}

		// Only FS activities look up the encoded partition sequences of the active config
		// revision, and the task's workflow id selects one of them.
		Map<String, String> map = taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS ?  dataStore.getConfig().getEncodedPartitionSequences(dataStore.getConfig().getActiveRevisionId()) : null;
		encodedPartitionSequence = map == null ? null : map.get(taskDescriptor.getWorkflowId());

		// Runs after dataStore and taskRunDescriptor are assigned, because the scan reads from
		// both.
		scanWrittenEnsembleMembersByPreviousPartitions();
		mainThreadLocalInfo = new ThreadLocalInfo();
	}

	/**
	 * Seeds writtenEnsembleMembers with the members that earlier partitions of the same
	 * partitioned run already wrote. It adds them silently, so no debug line is logged per member.
	 * Partition 1 has no predecessors and is skipped.
	 */
	private void scanWrittenEnsembleMembersByPreviousPartitions() throws DataStoreException {
		if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) return;
		if (getPartitionIndex() == 1) return;
		dataStore.getRuns().getTimeSeriesBlobs().findEnsembleMembers(taskRunDescriptor, ensemble -> ensemble.forEach(member -> addWrittenEnsembleMember(member, true)));
	}

	public ActiveConfigFiles getActiveConfigFiles() {
		return activeConfigFiles;
	}

	public RegionConfig getRegionConfig() {
		return regionConfig;
	}

	public IdMap getIdMap(String id) {
		return getIdMap(id, false);
	}

	/**
	 * A null or blank id gives a one-to-one map over the region's locations, parameters and
	 * qualifiers. Any other id must name an active id map file, or a RuntimeException is thrown. A
	 * failure while building the map is rethrown with the file appended to the message.
	 */
	public IdMap getIdMap(String id, boolean strict) {
		if (id == null || id.trim().isEmpty()) {
			RegionConfig regionConfig = this.regionConfig;
			return new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), strict);
		}
		ConfigFile file = activeConfigFiles.getActiveIdMapFiles().get(id);
		if (file == null) throw new RuntimeException("Cannot find id map config file for " + id);
		try {

			return IdMapFactory.createFromConfigFile(file, this.regionConfig, strict, taskRunDescriptor);
		} catch (Exception e) {
			throw new RuntimeException(String.format("%s%n%s", ExceptionUtils.getMessage(e), file), e);
		}
	}

	/**
	 * A null or blank id means no conversion and returns null, while an unknown id throws. The
	 * file is parsed with this run's caches, and a parse failure is rethrown with the file
	 * appended.
	 */
	public FlagConversions getFlagConversions(String id) {
		if (id == null) return null; // fail safe fallback
		if (id.trim().isEmpty()) {
			return null;
		}
		ConfigFile file = activeConfigFiles.getActiveFlagConversionsFiles().get(id);
		if (file == null) throw new RuntimeException("Cannot find flag conversions config file for " + id);
		try {
			return FlagConversions.createFromConfigFile(file, caches);
		} catch (Exception e) {
			throw new RuntimeException(String.format("%s%n%s", ExceptionUtils.getMessage(e), file), e);
		}
	}

	/**
	 * Same contract as getFlagConversions, but for unit conversion files. It also passes this
	 * run's caches.
	 */
	public UnitConversions getUnitConversions(String id) {
		if (id == null) return null; // fail safe fallback
		if (id.trim().isEmpty()) {
			return null;
		}

		ConfigFile file = activeConfigFiles.getActiveUnitConversionsFiles().get(id);
		if (file == null) throw new RuntimeException("Cannot find unit conversions config file for " + id);
		try {
			return UnitConversions.createFromConfigFile(file, caches);
		} catch (Exception e) {
			throw new RuntimeException(String.format("%s%n%s", ExceptionUtils.getMessage(e), file), e);
		}
	}

	/**
	 * Files are looked up by a CoefficientSetsDescriptor built from the id rather than by the raw
	 * string. No caches are passed here.
	 */
	public CoefficientSets getCoefficientSets(String id) {
		if (id == null) return null; // fail safe fallback
		if (id.trim().isEmpty()) {
			return null;
		}

		CoefficientSetsDescriptor descriptor = new CoefficientSetsDescriptor(id);
		ConfigFile file = activeConfigFiles.getActiveCoefficientSetsFiles().get(descriptor);
		if (file == null) throw new RuntimeException("Cannot find coefficient sets config file for \"" + descriptor + '\"');
		try {
			return CoefficientSetsList.createFromConfigFile(file, descriptor);
		} catch (Exception e) {
			throw new RuntimeException(String.format("%s%n%s", ExceptionUtils.getMessage(e), file), e);
		}
	}

	/**
	 * Records a write of one singular group. The group's ensemble flag must match whether the
	 * member differs from MAIN; for example, an ensemble group written for MAIN fails the argument
	 * check. Inside an ensemble loop it checks the member against the loop's ensemble; on executor
	 * threads outside a loop it checks that no other thread writes the same series. The series key
	 * is recorded only for sampled grids, while the period and the ensemble member are recorded
	 * for every non-empty period.
	 */
	public void addWrittenTimeSeriesGroup(TimeSeriesGroup group, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, Ensemble defaultEnsemble, long start0, long end0, boolean sampledGrid) {
		Arguments.require.notNull(group).notNull(moduleInstanceDescriptor).notNull(ensembleMember).isTrue(group.isSingular()).isTrue(group.isEnsemble() == (ensembleMember != EnsembleMember.MAIN));
		if (runningInEnsembleLoop.get()) {
			// An ensemble loop needs a real ensemble, so ONLY_MAIN here is a caller error.
			if (defaultEnsemble == Ensemble.ONLY_MAIN) throw new IllegalArgumentException("runningInEnsembleLoop && defaultEnsemble == Ensemble.ONLY_MAIN");
			validateRunInLoopEnsembleMember(group, ensembleMember, defaultEnsemble);
		} else if (ThreadUtils.isExecutorThread()) {
			validateParallelWorkflow(group, moduleInstanceDescriptor, ensembleMember);
		}
		// Validation above runs even for an empty period, such as start 200 and end 100. Only the
		// recording is skipped.
		if (start0 > end0) return;
		TaskRunTimeSeries writtenTimeSeries = group.getTimeSeriesType() == TimeSeriesType.TEMPORARY ? temporaryWrittenTimeSeries : nonTemporaryWrittenTimeSeries;
		writtenTimeSeries.add(start0, end0);
		if (sampledGrid) writtenTimeSeries.add(group, moduleInstanceDescriptor, ensembleMember);
		addWrittenEnsembleMember(ensembleMember, false);
	}

	/**
	 * MAIN is not an ensemble member and is never tracked. The first member of an ensemble id
	 * creates its box. When a new member is added to a box whose Ensemble was already built, the
	 * box is replaced so the next getWrittenEnsembleMembers call rebuilds the sorted array; a
	 * duplicate member changes nothing.
	 */
	private void addWrittenEnsembleMember(EnsembleMember ensembleMember, boolean silently) {
		if (ensembleMember == EnsembleMember.MAIN) return;
		String ensembleId = ensembleMember.getEnsembleId();
		synchronized (writtenEnsembleMembers) {
			Box<Set<EnsembleMember>, Ensemble> box = writtenEnsembleMembers.get(ensembleId);
			Set<EnsembleMember> members;
			if (box == null) {
				members = new HashSet<>();
				// The Ensemble slot starts null and is filled lazily by getWrittenEnsembleMembers.
				box = new Box(members, null);
				writtenEnsembleMembers.put(ensembleId, box);
			} else {
				members = box.getObject0();
			}
			boolean added = members.add(ensembleMember);
			if (added && !silently) log.debug("New ensemble member %s written for running task", ensembleMember);
			//reset cached Ensemble only when new member added
			if (added && box.getObject1() != null) writtenEnsembleMembers.put(ensembleId, new Box(members, null));
		}
	}

	/**
	 * Context of the module and transformation running on a thread. Each executor thread carries
	 * its own instance, and all non-executor threads share mainThreadLocalInfo.
	 */
	static class ThreadLocalInfo {

		private Properties properties = null;
		/**
		 * ConfigFile.NONE until setThreadLocalInfo sets the running module's file. Error messages
		 * and the overwritten-by-missing warning read it.
		 */
		private ConfigFile runningModuleConfigFile = ConfigFile.NONE;
		private String runningTransformationProcessId = null;
		private boolean runningTransformationConfigWarnLogged = false;
		private boolean downloadDataFromArchive = false;
		/**
		 * Keys of external historical series written by the running transformation. It is null
		 * while no transformation runs, and it joins the shared lists only when the transformation
		 * id changes.
		 */
		private TimeSeriesKeys runningTransformationProcessOutput = null;
		private boolean runningTransformationFillsGaps = false;
		private FlagSourceColumn flagSourceColumn = FlagSourceColumn.NONE;
		private byte defaultFlagSource = 0;
		/**
		 * Split run period index of the running transformation. Values above zero silence the
		 * duplicate-writer warning, and the index resets to zero when the transformation changes.
		 */
		private int runningTransformationSplitRunPeriodIndex = 0;
	}

	/**
	 * Executor threads are cast to ParallelTaskRunThread to get their own context. Any other
	 * thread gets the main context, which is null when the second constructor was used, so callers
	 * must handle null.
	 */
	private ThreadLocalInfo getThreadLocalInfo() {
		if (!ThreadUtils.isExecutorThread()) return mainThreadLocalInfo;
		return ((ParallelTaskRunThread) Thread.currentThread()).getThreadLocalInfo();
	}

	/**
	 * Warns once per transformation when an external historical series it writes was already
	 * written by an earlier, different transformation of the same workflow. It returns early when
	 * there is no context, when the transformation fills gaps, when the warning was already
	 * logged, when no transformation runs, or when the series is not external historical. Only
	 * split-run period index zero or less logs; later periods keep scanning without a warning.
	 */
	public void preventExternalHistoricalOutputWrittenByTwoTransformationProcesses(TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember) {
		ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
		if (threadLocalInfo == null) return;
		if (threadLocalInfo.runningTransformationFillsGaps) return;
		if (threadLocalInfo.runningTransformationConfigWarnLogged) return;
		TimeSeriesKeys runningTransformationProcessOutput = threadLocalInfo.runningTransformationProcessOutput;
		if (runningTransformationProcessOutput == null) return;
		if (timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL) return;
		// The key is added to the running transformation's own set before the search, so it is
		// compared against other transformations later, after a switch registers it.
		runningTransformationProcessOutput.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember);
		List<TimeSeriesKeys> transformationProcessOutput = this.transformationProcessOutput;
		List<String> transformationProcessIds = this.transformationProcessIds;
		String runningTransformationProcessId = threadLocalInfo.runningTransformationProcessId;
		// Uses the same lock as setRunningTransformationProcessId, which appends to both lists.
		synchronized (transformationProcessOutput) {
			//noinspection ForLoopReplaceableByForEach
			for (int i = 0, size = transformationProcessOutput.size(); i < size; i++) {
				if (transformationProcessOutput.get(i).contains(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember)) {
					String currentId = transformationProcessIds.get(i);
					// Output recorded under the same id as the running transformation is not
					// reported.
					if (!TextUtils.equals(currentId, runningTransformationProcessId)) {
						if (threadLocalInfo.runningTransformationSplitRunPeriodIndex <= 0) {
							log.warn("Config.Warn. In transformation file '%s': Time series written in transformation '%s' already written in earlier transformation '%s' of same workflow%nUse temporary output in transformation '%s'%nGroup: %s, ModuleInstance: %s, EnsembleMember: %s", threadLocalInfo.runningModuleConfigFile.getOriginalFileName(), runningTransformationProcessId, currentId, currentId, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember);
							threadLocalInfo.runningTransformationConfigWarnLogged = true;
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Detects two executor threads writing the same group for the same module instance and
	 * ensemble member. Each write records the writing thread's name against the group. When the
	 * previous name differs, a config error is logged and the newer name replaces it, so
	 * alternating writers log again on each change. Non-executor threads are ignored.
	 */
	private void validateParallelWorkflow(TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember) {
		if (!ThreadUtils.isExecutorThread()) return;
		Map<TimeSeriesGroup, String> myWrittenTimeSeriesGroupPerThread = writtenTimeSeriesGroupPerThread.computeIfAbsent(new CompoundKey(moduleInstanceDescriptor, ensembleMember), k -> new ConcurrentHashMap<>());
		if (MemorySizeUtils.getShallowSizeOf(myWrittenTimeSeriesGroupPerThread) >= 1 << 20) return; // Prevent memory leaks

		String threadName = Thread.currentThread().getName();
		String preExistingName = myWrittenTimeSeriesGroupPerThread.put(timeSeriesGroup, threadName); // Register another thread accesses this time series for the same moduleInstance

		if (preExistingName == null) return;
		// The same thread writing a series again is allowed.
		if (TextUtils.equals(threadName, preExistingName)) return;

		log.error("Config.Error: Every <parallel></parallel> or runInLoop item in a workflow.xml file should write to different time series. %nTime series %s %s %s is written by thread %s and %s%n%s", timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, threadName, preExistingName, getRunningModuleConfigFile());
	}

	/**
	 * Only the first member of the default ensemble counts as the loop's member. When a write is
	 * rejected, the error distinguishes a write to MAIN from a write to another member, but the
	 * write is still recorded by the caller.
	 */
	private void validateRunInLoopEnsembleMember(TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, Ensemble defaultEnsemble) {
		if (ensembleMember.equals(defaultEnsemble.get(0))) return; // Typical single run in loop ensemble
		if (TextUtils.equals(ensembleMember.getId(), defaultEnsemble.get(0).getId())) return; // Other command manager runs in ensemble loop
		// The global property exempts only non-executor threads, so parallel ensemble members are
		// still checked.
		if (ALLOW_WRITE_TO_NON_ENSEMBLE_IN_ENSEMBLE_LOOP && !ThreadUtils.isExecutorThread()) return;
		if (ensembleMember == EnsembleMember.MAIN) {
			log.error("Config.Error: An ensemble loop can only write ensemble time series. Time series sets with configured <ensembleId>main</ensembleId> are read-only within an ensemble loop.%nTime series %s%n%s", timeSeriesGroup, getRunningModuleConfigFile());
		} else {
			log.error("Config.Error: An ensemble loop can only write time series for the loop ensemble member. Time series set with configured ensemble members are read-only within an ensemble loop.%nTime series %s%n%s", timeSeriesGroup, getRunningModuleConfigFile());
		}
	}

	/**
	 * Records a read of one singular group. Empty periods and temporary series are ignored. The
	 * key and the period go into one set, whose size and time span the summary reports as unique
	 * series and view period.
	 */
	public void addReadTimeSeriesGroup(TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, long start0, long end0) {
		Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isSingular());
		if (start0 > end0) return;
		if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.TEMPORARY) return;
		TaskRunTimeSeries timeSeries = nonTemporaryReadTimeSeries;
		timeSeries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember);
		timeSeries.add(start0, end0);
	}

	/**
	 * Returns null if nothing was written for the ensemble id. Otherwise it returns an Ensemble of
	 * the written members in their natural sort order and caches it until addWrittenEnsembleMember
	 * adds a new member. For example, members {m3, m1} give the ensemble [m1, m3].
	 */
	public Ensemble getWrittenEnsembleMembers(String ensembleId) {
		synchronized (writtenEnsembleMembers) {
			Box<Set<EnsembleMember>, Ensemble> box = writtenEnsembleMembers.get(ensembleId);
			if (box == null) return null;
			Ensemble ensemble = box.getObject1();
			if (ensemble != null) return ensemble;
			Set<EnsembleMember> members = box.getObject0();
			EnsembleMember[] ensembleMembers = EnsembleMember.clasz.newArrayFrom(members);
			Arrays.sort(ensembleMembers);
			ensemble = new Ensemble(ensembleId, ensembleMembers);
			// The set of members stays the same object, so later additions go into it and the box
			// is reset then.
			writtenEnsembleMembers.replace(ensembleId, new Box<>(members, ensemble));
			return ensemble;
		}
	}

	/**
	 * The group must be resolved. Returns true when any of its series was recorded as written for
	 * the module instance and member, searching the temporary or non-temporary written set
	 * according to the group's type.
	 */
	public boolean isTimeSeriesChanged(TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember) {
		Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isResolved());
		for (int ts = 0, size = timeSeriesGroup.size(); ts < size; ts++) {
			TaskRunTimeSeries timeSeries = timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.TEMPORARY ? temporaryWrittenTimeSeries : nonTemporaryWrittenTimeSeries;
			if (timeSeries.contains(timeSeriesGroup.get(ts), moduleInstanceDescriptor, ensembleMember)) return true;
		}
		return false;
	}

	/**
	 * For ONLY_MAIN this is the main end time. Otherwise it is the smallest of the main time and
	 * all member overrides. For example, main 2000 with members at 1500 and 2500 gives 1500; a
	 * member later than main does not raise the result.
	 */
	public long getOverrulingEndTime(Ensemble ensemble) {
		Arguments.require.notNull(ensemble);
		if (ensemble == Ensemble.ONLY_MAIN) return overrulingEndTime.get();

		// Take the earliest ensemble member overruling end time
		long endTime = overrulingEndTime.get();
		for (int i = 0, size = ensemble.size(); i < size; i++) {
			EnsembleMember member = ensemble.get(i);
			Long memberEndTime = overrulingEndTimePerEnsembleMember.get(member);
			if (memberEndTime != null && memberEndTime < endTime) endTime = memberEndTime;
		}
		return endTime;
	}

	/**
	 * MAIN, or a member without an override, gets the main end time.
	 */
	public long getOverrulingEndTime(EnsembleMember member) {
		Arguments.require.notNull(member);
		if (member == EnsembleMember.MAIN) return overrulingEndTime.get();
		Long memberEndTime = overrulingEndTimePerEnsembleMember.get(member);
		return memberEndTime == null ? overrulingEndTime.get() : memberEndTime;
	}

	/**
	 * Applies the lowering rule below to each member of the ensemble.
	 */
	public void setEarlierOverrulingEndTime(Ensemble ensemble, long overrulingEndTime) {
		Arguments.require.notNull(ensemble);
		ensemble.forEach(ensembleMember -> setEarlierOverrulingEndTime(ensembleMember, overrulingEndTime));
	}

	/**
	 * Only ever lowers an end time. MAIN is lowered atomically with Math::min. A member without an
	 * override gets one only when the value is earlier than the current main time; otherwise it
	 * keeps inheriting. An existing override is replaced only by an earlier value. For example,
	 * main 2000, member unset and value 2500 leave the member at 2000.
	 */
	public void setEarlierOverrulingEndTime(EnsembleMember member, long overrulingEndTime) {
		Arguments.require.notNull(member);
		if (member == EnsembleMember.MAIN) {
			this.overrulingEndTime.accumulateAndGet(overrulingEndTime, Math::min);
			return;
		}
		Long currentOverrulingEndTime = overrulingEndTimePerEnsembleMember.get(member);
		if (currentOverrulingEndTime == null) {
			if (overrulingEndTime < this.overrulingEndTime.get())
				overrulingEndTimePerEnsembleMember.put(member, overrulingEndTime);
			return;
		}
		if (overrulingEndTime >= currentOverrulingEndTime) return;
		overrulingEndTimePerEnsembleMember.put(member, overrulingEndTime);
	}

	public void setOverrulableEndTime(Ensemble ensemble, long overrulingEndTime) {
		ensemble.forEach(ensembleMember -> setOverrulableEndTime(ensembleMember, overrulingEndTime));
	}

	/**
	 * Unlike setEarlierOverrulingEndTime, this overwrites without comparing, so it can move a time
	 * later. It also raises the descriptor's maximum overruling end time whenever the new value
	 * exceeds it, for example from 1000 to 3000.
	 */
	public void setOverrulableEndTime(EnsembleMember member, long overrulingEndTime) {
		Arguments.require.notNull(member);
		if (overrulingEndTime > taskRunDescriptor.getMaxOverrulingEndTime()) taskRunDescriptor.setMaxOverrulingEndTime(overrulingEndTime);
		if (member == EnsembleMember.MAIN) {
			this.overrulingEndTime.set(overrulingEndTime);
			return;
		}
		overrulingEndTimePerEnsembleMember.put(member, overrulingEndTime);
	}

	/**
	 * Overwrites the start time of each member, using the private per-member variant further down.
	 */
	public void setOverrulableStartTime(Ensemble ensemble, long overrulingStartTime) {
		ensemble.forEach(ensembleMember -> setOverrulableStartTime(ensembleMember, overrulingStartTime));
	}

	public void setExternalForecastTime(String externalForecastSetId, long forecastTime) {
		CollectionUtils.replace(externalForecastTimes, externalForecastSetId, Long.valueOf(forecastTime));
	}

	/**
	 * Partition ranges keyed by module instance index. Setters replace the whole map, and volatile
	 * makes the new map visible to other threads. updateCompletedRunTimes skips module instances
	 * that are missing here.
	 */
	private volatile IntMap<IntRange> moduleInstancePartitions = new IntMap<>();
	/**
	 * Module instances listed here are skipped by updateCompletedRunTimes unless forceUpdate is
	 * set.
	 */
	private volatile ModuleInstanceDescriptors explicitCompletedModuleInstanceDescriptors = ModuleInstanceDescriptor.NONE;
	private volatile IntMap<IntRange> explicitDeletedModuleInstanceTemporaryPartitions = new IntMap<>();

	public void setModuleInstancePartitions(IntMap<IntRange> moduleInstancePartitions) {
		this.moduleInstancePartitions = moduleInstancePartitions;
	}

	/**
	 * IntRange.NONE when no range is set for the module instance.
	 */
	public IntRange getModuleInstancePartitions(ModuleInstanceDescriptor moduleInstanceDescriptor) {
		return ObjectUtils.defaultIfNull(moduleInstancePartitions.get(moduleInstanceDescriptor.getIndex()), IntRange.NONE);
	}

	public ModuleInstanceDescriptors getExplicitCompletedModuleInstanceDescriptors() {
		return explicitCompletedModuleInstanceDescriptors;
	}

	public void setExplicitCompletedModuleInstanceDescriptors(ModuleInstanceDescriptors explicitCompletedModuleInstanceDescriptors) {
		this.explicitCompletedModuleInstanceDescriptors = explicitCompletedModuleInstanceDescriptors;
	}

	public void setExplicitDeletedModuleInstanceTemporaryPartitions(IntMap<IntRange> explicitDeletedModuleInstanceTemporaryPartitions) {
		this.explicitDeletedModuleInstanceTemporaryPartitions = explicitDeletedModuleInstanceTemporaryPartitions;
	}

	public IntRange getExplicitDeletedModuleInstanceTemporaryPartitions(ModuleInstanceDescriptor moduleInstanceDescriptor) {
		return ObjectUtils.defaultIfNull(explicitDeletedModuleInstanceTemporaryPartitions.get(moduleInstanceDescriptor.getIndex()), IntRange.NONE);
	}

	/**
	 * Long.MIN_VALUE for a forecast set id that was never given a time.
	 */
	public long getExternalForecastTime(String forecastSetId) {
		Long time = externalForecastTimes.get(forecastSetId);
		return time == null ? Long.MIN_VALUE : time.longValue();
	}

	public Map<String, Long> getExternalForecastTimes() {
		// A snapshot copy, or an immutable empty map when nothing was set.
		return externalForecastTimes.isEmpty() ? Collections.emptyMap() : new HashMap<>(externalForecastTimes);
	}

	public void addInputProduct(InputProduct inputProduct) {
		inputProducts.add(inputProduct);
	}

	/**
	 * InputProducts.NONE when no product was added; otherwise built from the concurrent set.
	 */
	public InputProducts getInputProducts() {
		return inputProducts.isEmpty() ? InputProducts.NONE : new InputProducts(inputProducts);
	}

	/**
	 * Overwrites the start of MAIN or of the member without comparing, unlike the end-time
	 * lowering.
	 */
	private void setOverrulableStartTime(EnsembleMember member, long overrulingStartTime) {
		Arguments.require.notNull(member);
		if (member == EnsembleMember.MAIN) {
			this.overrulingStartTime.set(overrulingStartTime);
			return;
		}
		overrulingStartTimePerEnsembleMember.put(member, overrulingStartTime);
	}

	/**
	 * Long.MAX_VALUE until set, meaning observations are not limited.
	 */
	public long getLastObservationTime() {
		return lastObservationTime.get();
	}

	public void setLastObservationTime(long time) {
		lastObservationTime.set(time);
	}

	/**
	 * The first call per module instance sets the start, and later calls keep it. NONE descriptors
	 * are ignored.
	 */
	public synchronized void markModuleInstanceExecuted(ModuleInstanceDescriptor moduleInstanceDescriptor) {
		if (moduleInstanceDescriptor.isNone()) return;
		moduleInstanceStartTimes.putIfAbsent(moduleInstanceDescriptor.getIndex(), System.currentTimeMillis(), Long.MIN_VALUE);
	}

	/**
	 * Each call overwrites the end, so the last call is the one that counts.
	 */
	public synchronized void markModuleInstanceFinished(ModuleInstanceDescriptor moduleInstanceDescriptor) {
		if (moduleInstanceDescriptor.isNone()) return;
		moduleInstanceEndTimes.put(moduleInstanceDescriptor.getIndex(), System.currentTimeMillis(), Long.MIN_VALUE);
	}

	/**
	 * Long.MIN_VALUE for NONE or for a module instance that has not started.
	 */
	public synchronized long getModuleInstanceStartTime(ModuleInstanceDescriptor moduleInstanceDescriptor) {
		if (moduleInstanceDescriptor.isNone()) return Long.MIN_VALUE;
		return moduleInstanceStartTimes.get(moduleInstanceDescriptor.getIndex(), Long.MIN_VALUE);
	}

	public synchronized long getModuleInstanceEndTime(ModuleInstanceDescriptor moduleInstanceDescriptor) {
		if (moduleInstanceDescriptor.isNone()) return Long.MIN_VALUE;
		return moduleInstanceEndTimes.get(moduleInstanceDescriptor.getIndex(), Long.MIN_VALUE);
	}

	/**
	 * For a GROUP_-prefixed id, returns the earliest recorded start among the region's module
	 * instances in that group; otherwise, the start of the named instance. Instances that have not
	 * started count as Long.MAX_VALUE so they never win the minimum, and the asserts require at
	 * least one start. For example, group starts of 100 and 80 plus one instance that has not
	 * started give 80.
	 */
	public synchronized long getModuleInstanceStartTime(ModuleRunDescriptor moduleRunDescriptor) {
		String id = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
		if (id.startsWith("GROUP_")) {
			//noinspection SpellCheckingInspection
			String groupId = id.substring("GROUP_".length());
			LongOutput startTime = Output.of(Long.MAX_VALUE);
			regionConfig.getModuleInstanceDescriptors().forEachWhere(mid -> TextUtils.equals(mid.getGroup().getId(), groupId), mid -> startTime.set(Math.min(startTime.get(), moduleInstanceStartTimes.get(mid.getIndex(), Long.MAX_VALUE))));
			assert startTime.get() != Long.MAX_VALUE;
			return startTime.get();
		} else {
			ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(id);
			assert moduleInstanceDescriptor != null;
			long startTime = moduleInstanceStartTimes.get(moduleInstanceDescriptor.getIndex(), Long.MAX_VALUE);
			assert startTime != Long.MAX_VALUE;
			return startTime;
		}
	}

	/**
	 * Null when neither end is overruled, that is when start is Long.MIN_VALUE and end is
	 * Long.MAX_VALUE. Otherwise the period may be open on one side with that sentinel.
	 */
	public Period getOverrulingViewPeriod(Ensemble ensemble) {
		long start = getOverrulingStartTime(ensemble);
		long end = getOverrulingEndTime(ensemble);
		return start == Long.MIN_VALUE && end == Long.MAX_VALUE ? null : new Period(start, end);
	}

	//region Start and end times
	private StateSelection stateSelectionOverruledByWorkflowLoopRunner = StateSelection.NONE;

	/**
	 * Takes the first case that applies, in this order. Time0 when the workflow shifts exported
	 * states to time0. Then the cold state time of a loop-runner override, then the cold state
	 * time of the task's own cold selection. Then the main start, replaced by any earlier member
	 * override; Long.MIN_VALUE counts as unset, so main unset with members at 300 and 200 gives
	 * 200. Last, the start of the warm state search period around time0, or Long.MIN_VALUE.
	 */
	public long getOverrulingStartTime(Ensemble ensemble) {
		if (workflowDescriptor.isShiftAllExportedStatesToTime0()) return taskRunDescriptor.getTime0();
		if (!stateSelectionOverruledByWorkflowLoopRunner.isNone()) return stateSelectionOverruledByWorkflowLoopRunner.getColdStateTime(taskRunDescriptor.getTime0());
		StateSelection stateSelection = taskProperties.getStateSelection();
		if (stateSelection instanceof ColdStateSelection) return ((ColdStateSelection) stateSelection).getColdStateTime(taskRunDescriptor.getTime0());
		long overrulingStartTime = this.overrulingStartTime.get();
		if (ensemble != Ensemble.ONLY_MAIN) {
			// Take the earliest ensemble member overruling start time
			for (int i = 0, size = ensemble.size(); i < size; i++) {
				EnsembleMember ensembleMember = ensemble.get(i);
				Long startTime = overrulingStartTimePerEnsembleMember.get(ensembleMember);
				if (startTime != null && (overrulingStartTime == Long.MIN_VALUE || startTime < overrulingStartTime))
					overrulingStartTime = startTime;
			}
		}
		if (overrulingStartTime != Long.MIN_VALUE) return overrulingStartTime;
		return (stateSelection instanceof WarmStateSelection) ? ((WarmStateSelection) stateSelection).getStateSearchPeriod().getPeriod(taskRunDescriptor.getTime0()).getStartTime() : Long.MIN_VALUE;
	}

	/**
	 * Once set, it takes precedence over the task's own state selection in getOverrulingStartTime,
	 * unless the workflow shifts states to time0.
	 */
	public void setStateSelectionOverruledByWorkflowLoopRunner(ColdStateSelection stateSelection) {
		stateSelectionOverruledByWorkflowLoopRunner = stateSelection;
	}

	public StateSelection getStateSelectionOverruledByWorkflowLoopRunner() {
		return stateSelectionOverruledByWorkflowLoopRunner;
	}

	//endregion
	//region Task flags
	public void markErrorLogged() {
		this.errorLogged.set(true);
	}

	public boolean isErrorLogged() {
		return this.errorLogged.get();
	}

	public void resetErrorLogged() {
		this.errorLogged.set(false);
	}

	public void markWarningLogged() {
		this.warningLogged.set(true);
	}

	public boolean isWarningLogged() {
		return this.warningLogged.get();
	}

	/**
	 * True once logWarnExistingValueOverwrittenByMissing has recorded a first occurrence.
	 */
	public boolean existingValuesOverwrittenWithMissings() {
		return !existingValueOverwrittenByMissingConfigFile.isNone();
	}
	//endregion

	//region Ensemble and location loops and parallel threads
	public boolean isRunningInEnsembleLoop() {
		return runningInEnsembleLoop.get();
	}

	public boolean isRunningInLocationLoop() {
		return runningInLocationLoop.get();
	}

	/**
	 * Entering a loop while already in one throws, after getAndSet has set the flag to true again.
	 * Leaving a loop never throws.
	 */
	public void setRunningInEnsembleLoop(boolean runningInEnsembleLoop) {
		boolean wasRunningInEnsembleLoop = this.runningInEnsembleLoop.getAndSet(runningInEnsembleLoop);
		if (runningInEnsembleLoop && wasRunningInEnsembleLoop) throw new IllegalStateException("Nested ensemble loops not allowed");
	}

	public void setRunningInLocationLoop(boolean runningInLocationLoop) {
		boolean wasRunningInLocationLoop = this.runningInLocationLoop.getAndSet(runningInLocationLoop);
		if (runningInLocationLoop && wasRunningInLocationLoop) throw new IllegalStateException("Nested location loops not allowed");
	}

	/**
	 * Clears the registry used by validateParallelWorkflow, so later writes are not compared
	 * against earlier registrations.
	 */
	public void clearWrittenTimeSeriesPerThread() {
		writtenTimeSeriesGroupPerThread.clear();
	}

	public boolean isRunningInEnsembleOrLocationLoop() {
		return isRunningInEnsembleLoop() || isRunningInLocationLoop();
	}
	//endregion

	//region Transformation process
	public void setRunningTransformationProcessId(String runningTransformationProcessId) {
		ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
		if (threadLocalInfo == null) return;
		if (TextUtils.equals(threadLocalInfo.runningTransformationProcessId, runningTransformationProcessId)) return;
		synchronized (transformationProcessOutput) {
			// Output is non-null whenever an id is set, because the two are assigned together
			// below.
			if (threadLocalInfo.runningTransformationProcessId != null && !threadLocalInfo.runningTransformationProcessOutput.isEmpty()) {
				transformationProcessIds.add(threadLocalInfo.runningTransformationProcessId);
				transformationProcessOutput.add(threadLocalInfo.runningTransformationProcessOutput);
			}
			threadLocalInfo.runningTransformationProcessId = runningTransformationProcessId;
			threadLocalInfo.runningTransformationConfigWarnLogged = false;
			threadLocalInfo.runningTransformationProcessOutput = runningTransformationProcessId == null ? null : new TimeSeriesKeys();
			threadLocalInfo.runningTransformationFillsGaps = false;
			threadLocalInfo.runningTransformationSplitRunPeriodIndex = 0;
		}
	}

	/**
	 * Kept until the next transformation switch resets it to zero. It has no effect when there is
	 * no thread context.
	 */
	public void setRunningTransformationSplitRunPeriodIndex(int splitRunPeriodIndex) {
		ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
		if (threadLocalInfo == null) return;
		threadLocalInfo.runningTransformationSplitRunPeriodIndex = splitRunPeriodIndex;
	}

	public String getRunningTransformationProcessId() {
		ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
		return threadLocalInfo == null ? null : threadLocalInfo.runningTransformationProcessId;
	}

	//endregion
	//region Performance metrics
	public void setRunningTransformationFillsGaps(boolean runningTransformationFillsGaps) {
		ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
		if (threadLocalInfo == null) return;
		threadLocalInfo.runningTransformationFillsGaps = runningTransformationFillsGaps;
	}

	/**
	 * Dividing by the current parallel thread count turns summed thread time into an approximate
	 * wall-clock share. For example, 8 s measured with 4 threads adds 2 s.
	 */
	public void incrementDataStoreAccessTime(ElapsedTime elapsedTime) {
		dataStoreAccessTime.addAndGet(elapsedTime.toNanos() / ThreadUtils.getParallelThreadCount());
	}

	void incrementBytesSegmentLoadTime(ElapsedTime elapsedTime) {
		bytesSegmentLoadTime.addAndGet(elapsedTime.toNanos() / ThreadUtils.getParallelThreadCount());
	}

	public void incrementPrimaryValidationRunTime(ElapsedTime elapsedTime) {
		primaryValidationRuntime.addAndGet(elapsedTime.toNanos() / ThreadUtils.getParallelThreadCount());
	}

	/**
	 * A zero count skips the atomic update.
	 */
	public void incrementTimeSeriesWritten(int count) {
		if (count == 0) return;
		timeSeriesWrittenCount.addAndGet(count);
	}

	public void incrementTimeSeriesRead(int count) {
		if (count == 0) return;
		timeSeriesReadCount.addAndGet(count);
	}

	/**
	 * Unlike the other timers, this adds the full elapsed nanoseconds without dividing by the
	 * thread count.
	 */
	public void incrementThreadedTime(ElapsedTime elapsedTime) {
		threadedTime.addAndGet(elapsedTime.toNanos());
	}

	public void incrementLoggingTime(ElapsedTime elapsedTime) {
		loggingTime.addAndGet(elapsedTime.toNanos() / ThreadUtils.getParallelThreadCount());
	}

	/**
	 * Executable times are divided by the thread count, while module times below are added in
	 * full.
	 */
	public void incrementExecutableRuntime(String executableId, ElapsedTime elapsedTime) {
		incrementRunTime(executableRunTimes, executableId, elapsedTime, ThreadUtils.getParallelThreadCount());
	}

	public void incrementModuleRuntime(Class<?> moduleClass, ElapsedTime elapsedTime) {
		incrementRunTime(moduleRunTimes, moduleClass, elapsedTime, 1);
	}

	/**
	 * Get-or-create without a lock: if another thread installs a counter first, putIfAbsent
	 * returns that counter and this thread adds to it, so no increment is lost.
	 */
	private static	 <T> void incrementRunTime(ConcurrentMap<T, AtomicLong> map, T key, ElapsedTime elapsedTime, int parallelThreadCount) {
		AtomicLong runTime = map.get(key);
		if (runTime == null) {
			AtomicLong newDuration = new AtomicLong(0);
			runTime = map.putIfAbsent(key, newDuration);
			if (runTime == null)
				runTime = newDuration;
		}
		runTime.addAndGet(elapsedTime.toNanos() / parallelThreadCount);
	}
	//endregion

	//region Workflow descriptor
	public WorkflowDescriptor getWorkflowDescriptor() {
		return workflowDescriptor;
	}

	public Timeout getTimeout() {
		return timeout;
	}

	public Set<String> getEnabledModifierTypes() {
		return enabledModifierTypes;
	}

	public ArchiveMetaDataBuilder getArchiveMetaDataBuilder() {
		return archiveMetaDataBuilder;
	}
	//endregion

	public String getRuntimeInfoText() {
		StringBuilder builder = new StringBuilder(100);

		java.lang.management.OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();

		ExtendedDataSource dataSource = dataStore.getDataSource();
		long endCpuTime = ((OperatingSystemMXBean) bean).getProcessCpuTime();
		long endGcDuration = SystemUtils.getGcNanos();

		//remove executables from model time (is a non accurate method in some cases)
		if (executableRunTimes != null) {
			long totalExecutableRunTime = 0;
			for (AtomicLong executableRunDuration : executableRunTimes.values()) {
				totalExecutableRunTime += executableRunDuration.get();
			}
			// Matches on the fully qualified class name, so only that exact module class is
			// adjusted.
			for (Map.Entry<Class<?>, AtomicLong> entry : moduleRunTimes.entrySet()) {
				if (entry.getKey().getName().equals("nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter")) {
					entry.getValue().addAndGet(-totalExecutableRunTime);
				}
			}
		}
		// Must be set before the durations below are formatted, because formatPercentage divides
		// by it.
		totalRunNano = elapsedTime.toNanos();

		if (moduleRunTimes != null) {
			double[] moduleRunDurationArray = new double[moduleRunTimes.size()];
			int index = 0;
			for (AtomicLong duration : moduleRunTimes.values()) {
				moduleRunDurationArray[index++] = duration.get();
			}

			// order starts as 0..n-1 and is permuted together with the durations, so walking it
			// backwards visits entries from longest to shortest. order[i] indexes the entry array
			// built from the same map.
			int[] order = IntArrayUtils.create(0, moduleRunTimes.size() - 1);
			SortUtils.sort(moduleRunDurationArray, order, 0, moduleRunDurationArray.length);

			Map.Entry<Class<?>, AtomicLong>[] entries = Clasz.entries.newArrayFrom(moduleRunTimes.entrySet());
			for (int i = order.length - 1; i >= 0; i--) {
				Map.Entry<Class<?>, AtomicLong> entry = entries[order[i]];
				long duration = entry.getValue().get();

				// For example, 1 s of a 60 s run is 1.7%, so it is skipped.
				if (duration / (double) totalRunNano < 0.02) continue;

				if (entry.getKey().getName().equals("nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter")) {
					builder.append(String.format("%s (without executables) %s  ", entry.getKey().getSimpleName(), formatDuration(duration)));
				} else {
					builder.append(String.format("%s %s  ", entry.getKey().getSimpleName(), formatDuration(duration)));
				}
			}
		}

		if (executableRunTimes != null) {
			double[] executableRunDurationArray = new double[executableRunTimes.size()];
			int index = 0;
			for (AtomicLong duration : executableRunTimes.values()) {
				executableRunDurationArray[index++] = duration.get();
			}
			int[] order = IntArrayUtils.create(0, executableRunTimes.size() - 1);
			SortUtils.sort(executableRunDurationArray, order);

			Map.Entry<String, AtomicLong>[] entries = Clasz.entries.newArrayFrom(executableRunTimes.entrySet());
			for (int i = order.length - 1; i >= 0; i--) {
				Map.Entry<String, AtomicLong> entry = entries[order[i]];
				long duration = entry.getValue().get();
				if (duration / (double) totalRunNano < 0.02) continue;
				builder.append(String.format("%s %s  ", entry.getKey(), formatDuration(duration)));
			}
		}

		// The blob figures (cache files, reloaded bytes and index memory) come from the store's
		// time series blobs.
		TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
		builder.append(String.format("datastore %s  ", formatDuration(dataStoreAccessTime.get())));
		if (bytesSegmentLoadTime.get() > 0) {
			builder.append(String.format("reading grid data %s  ", formatDuration(bytesSegmentLoadTime.get())));
		}

		if (primaryValidationRuntime.get() != 0) {
			builder.append(String.format("primary validation %s  ", formatDuration(primaryValidationRuntime.get())));
		}

		// The cache file speed is empty when loading took less than a second; see formatSpeed.
		builder.append(String.format("cache files %s %s  ", ByteSize.toStringLazy(timeSeriesBlobs.getLoadedCacheFileBytes()), formatSpeed(timeSeriesBlobs.getLoadedCacheFileBytes(), timeSeriesBlobs.getLoadedCacheFileNanos())));
		// The database part appears only after the data source has run queries since construction,
		// which also keeps getBytesReadAndSpeedText from dividing by zero queries.
		if (dataSource != null && startTotalQueryCount != dataSource.getTotalQueryCount())
			builder.append(String.format("database %s  ", getBytesReadAndSpeedText()));
		builder.append(String.format("reloaded %s  ", ByteSize.toStringLazy(timeSeriesBlobs.getReloadedBytes())));
		// Total reads, the number of distinct non-temporary series read, and the span of their
		// periods.
		builder.append(String.format("time series read %s (unique=%d, view period=%s)  ", timeSeriesReadCount, nonTemporaryReadTimeSeries.size(), TimeSpan.formatTimeSpanLazy(nonTemporaryReadTimeSeries.getTimeSpan())));
		// The modified period comes from the descriptor's output time span, shown as "0s" when it
		// formats to null.
		builder.append(String.format("time series written %s (modified=%d, write period=%s, modified period=%s)  ", timeSeriesWrittenCount, nonTemporaryWrittenTimeSeries.size(), TimeSpan.formatTimeSpanLazy(nonTemporaryWrittenTimeSeries.getTimeSpan()), TextUtils.defaultIfNull(TimeSpan.formatTimeSpan(taskRunDescriptor.getTimeSeriesOutputTimeSpanMillis()), "0s")));
		// Deltas of the process-wide file counters since construction.
		long deltaFileAccessTime = FileUtils.getTotalReadNanos() + FileUtils.getTotalWriteNanos() - startFileAccessTime;
		long deltaFileAccessBytes = FileUtils.getTotalReadBytes() + FileUtils.getTotalWriteBytes() - startByteCount;

		builder.append(String.format("files %s  %s", formatDuration(deltaFileAccessTime), ByteSize.formatSpeed(deltaFileAccessBytes, deltaFileAccessTime)));
		builder.append(String.format("logging %s  ", formatDuration(loggingTime.get())));
		// GC time since construction, as a duration and a share of the run.
		builder.append(String.format("gc %s  ", formatDuration(endGcDuration - startGcStartTime)));
		builder.append(String.format("gc cleared cache entries %d  ", CacheUtils.getGcClearCount() - startCacheGcClearCount));

		long parallelDuration = threadedTime.get();
		// Shown only when threaded time was recorded.
		if (parallelDuration > 0) builder.append(String.format("ensemble loop parallel %s  ", formatDuration(parallelDuration)));
		// CPU time is shown only as a share of elapsed run time, so with several busy cores it can
		// exceed 100%.
		builder.append(String.format("cpu %s  ", formatPercentage(endCpuTime - startCpuStartTime)));
		// Maximum memory after GC since the reset in the full constructor.
		builder.append(String.format("max mem. %s  ", ByteSize.toStringLazy(MemoryManager.getMaxMemoryAfterGC())));
		builder.append(String.format("index mem. %s  ", ByteSize.toStringLazy(timeSeriesBlobs.getIndexMemUsage())));
		// Connection acquire time appears only when a data source exists, as a delta from the
		// baseline.
		if (dataSource != null) builder.append(String.format("db con. acquire time %s  ", formatDuration(dataSource.getConnectionAcquireNanos() - startConnectionAcquiredNanos)));
		builder.append(String.format("lock. acquire time %s  ", formatDuration(ThreadUtils.getLockAcquireNanos())));

		// The overwritten-by-missing warning, if any, is appended last.
		appendWarningExistingValueOverwrittenByMissing(builder);

		return builder.toString();
	}

	/**
	 * The first module config file and transformation that overwrote an existing value with a
	 * missing one. The file stays NONE until then.
	 */
	private volatile ConfigFile existingValueOverwrittenByMissingConfigFile = ConfigFile.NONE;
	private volatile String existingValueOverwrittenByMissingTransformationProcessId = null;

	private void appendWarningExistingValueOverwrittenByMissing(StringBuilder builder) {
		if (existingValueOverwrittenByMissingConfigFile.isNone()) return;
		builder.append(String.format(" WARN existing value overwritten by missing by %s %s", existingValueOverwrittenByMissingConfigFile.getOriginalFileName(), existingValueOverwrittenByMissingTransformationProcessId));
	}

	/**
	 * Every occurrence is logged, but only the first is stored for the summary and for
	 * existingValuesOverwrittenWithMissings. The transformation id is blank when none is running.
	 */
	public void logWarnExistingValueOverwrittenByMissing(FewsTimeSeriesHeader header, long time) {
		String transformationProcessId = TextUtils.defaultIfNull(getRunningTransformationProcessId(), "");
		ConfigFile configFile = getRunningModuleConfigFile();
		log.warn("Existing value overwritten by missing by %s %s at %s for %s", configFile, transformationProcessId, DateUtils.toDate(time), header.getTimeSeriesGroup());
		if (!existingValueOverwrittenByMissingConfigFile.isNone())
			return; //register only the first occurrence
		existingValueOverwrittenByMissingConfigFile = configFile;
		existingValueOverwrittenByMissingTransformationProcessId = transformationProcessId;
	}

	//region
	private volatile boolean logTaskRunIdForEveryLogMessage;

	public boolean isLogTaskRunIdForEveryLogMessage() {
		return logTaskRunIdForEveryLogMessage;
	}

	public void setLogTaskRunIdForEveryLogMessage(boolean logTaskRunIdForEveryLogMessage) {
		this.logTaskRunIdForEveryLogMessage = logTaskRunIdForEveryLogMessage;
	}
	//endregion

	private String getBytesReadAndSpeedText() {

		// Reports deltas since construction of bytes read, blob read duration, throughput, query
		// count, mean milliseconds per query and row count. The blob read duration is query time
		// plus time spent reading from blob handles. The caller must ensure at least one query
		// ran.
		ExtendedDataSource dataSource = dataStore.getDataSource();
		long queryDuration = dataSource.getTotalQueryNanos() - startTotalQueryNanos;
		long blobReadDuration = queryDuration + dataSource.getTotalReadFromBlobHandleNanos() - startTotalReadFromBlobHandleNanos;
		long rowsRead = dataSource.getTotalQueryRowCount() - startTotalQueryRowCount;
		long bytesRead = dataSource.getTotalByteReadCount() - startTotalByteReadCount;
		long queryCount = dataSource.getTotalQueryCount() - startTotalQueryCount;
		// Converts nanoseconds to seconds in three steps. For example, 50,000,000 bytes over 2e9
		// ns gives 25,000,000 bytes per second.
		float bytesReadPerSecond = bytesRead / ((blobReadDuration / 1e3f) / 1e3f / 1e3f);
		// Holds total query time in milliseconds. The format call divides it by queryCount to get
		// the mean.
		long queryTimePerQuery = queryDuration / 1000 / 1000;


		return String.format("%s (%s,  %s/s, %d queries, %d ms/query , %d rows)", ByteSize.toStringLazy(bytesRead), formatDuration(blobReadDuration), ByteSize.toString(bytesReadPerSecond), queryCount, queryTimePerQuery / queryCount, rowsRead);
	}

	/**
	 * Rounds nanoseconds to whole seconds, splits the result into minutes and seconds, and appends
	 * the share of the run. For example, 125.4e9 ns in a 250.8 s run gives "2m 5s 50%".
	 */
	private String formatDuration(long duration) {
		int seconds = MathUtils.round(duration / 1e9);
		int minutes = seconds / 60;
		seconds = seconds % 60;

		if (minutes == 0) return seconds + "s " + formatPercentage(duration);
		return minutes + "m " + seconds + "s " + formatPercentage(duration);
	}

	/**
	 * Rounded percentage of totalRunNano. For example, 3e9 of 12e9 gives "25%". It returns "0%"
	 * before getRuntimeInfoText has set the total.
	 */
	private String formatPercentage(long duration) {
		long nano = totalRunNano;
		if (nano == 0) return "0%";
		return MathUtils.round(duration / (double) nano * 100) + "%";
	}

	/**
	 * Empty below one second of access time. Otherwise it gives mebibytes per second; for example,
	 * 100 MiB over 2 s gives a value of 50.
	 */
	private static String formatSpeed(long deltaFileAccessBytes, long deltaFileAccessDuration) {
		if (deltaFileAccessDuration < 1e9) return "";
		return TextUtils.format(deltaFileAccessBytes / (float) (1 << 20) / (deltaFileAccessDuration / 1e9f), '.', 1, 1, new char[10]) + " MB/s";
	}

	/**
	 * Default config files apply unless the task has a stored what-if scenario (one not given
	 * inline through getWhatIf) that names specific module parameter or module dataset files. In
	 * that case those two categories use the scenario's versions and all others use defaults. A
	 * what-if descriptor whose scenario is no longer in the database throws DataStoreException.
	 */
	private static ActiveConfigFiles getActiveConfigFiles(Config config, TaskProperties taskProperties) throws DataStoreException {
		// Check whether some config files are defined in taskDescriptor
		WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskProperties.getWhatIfScenarioDescriptor();
		if (whatIfScenarioDescriptor.isNone()) return config.getDefaultConfigFiles();
		if (whatIfScenarioDescriptor.getWhatIf() != null) {
			return config.getDefaultConfigFiles();
		}
		WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
		if (whatIfScenario == null)
			throw new DataStoreException(String.format("What-if scenario for existing task removed from database  %s", taskProperties.getWhatIfScenarioUserDefinedId()));

		FileDescriptor[] specificModuleParFiles = whatIfScenario.getSpecificModuleParFiles();
		FileDescriptor[] specificModuleDataSetFiles = whatIfScenario.getSpecificModuleDataSetFiles();
		if (specificModuleParFiles.length == 0 && specificModuleDataSetFiles.length == 0)
			return config.getDefaultConfigFiles();

		log.debug("Explicit version of  module par file and module dataset in what-if is obsolete. Use properties instead FEWS-13609");

		// Every category except module parameter files and module dataset files keeps its default
		// selection.
		ConfigFileSelection systemConfigFiles = config.getSystemConfigFiles().getDefaults();
		ConfigFileSelection regionConfigFiles = config.getRegionConfigFiles().getDefaults();
		ConfigFileSelection idMapFiles = config.getIdMapFiles().getDefaults();
		ConfigFileSelection unitConversionsFiles = config.getUnitConversionsFiles().getDefaults();
		ConfigFileSelection flagConversionsFiles = config.getFlagConversionsFiles().getDefaults();
		ConfigFileSelection travelTimesFiles = config.getTravelTimesFiles().getDefaults();
		ConfigFileSelection correlationEventFiles = config.getCorrelationEventSetsFiles().getDefaults();
		ConfigFileSelection coefficientSetsFiles = config.getCoefficientSetsFiles().getDefaults();
		ConfigFileSelection workflowFiles = config.getWorkflowFiles().getDefaults();
		ConfigFileSelection moduleConfigFiles = config.getModuleConfigFiles().getDefaults();
		// Only these two selections take the versions named by the scenario.
		ConfigFileSelection moduleParFiles = config.getModuleParFiles().getActives(specificModuleParFiles);
		ConfigFileSelection moduleDataSetFiles = config.getModuleDataSetFiles().getActives(specificModuleDataSetFiles);
		ConfigFileSelection displayConfigFiles = config.getDisplayConfigFiles().getDefaults();
		ConfigFileSelection reportTemplateFiles = config.getReportTemplateFiles().getDefaults();
		ConfigFileSelection reportImageFiles = config.getReportImageFiles().getDefaults();
		ConfigFileSelection mapLayerConfigFiles = config.getMapLayerFiles().getDefaults();
		ConfigFileSelection iconsFiles = config.getIconFiles().getDefaults();
		ConfigFileSelection rootFiles = config.getRootConfigFiles().getDefaults();
		ConfigFileSelection piServiceFiles = config.getPiServiceConfigFiles().getDefaults();
		ConfigFileSelection piClientFiles = config.getPiClientConfigFiles().getDefaults();
		ConfigFileSelection coldStatesFiles = config.getColdStatesConfigFiles().getDefaults();

		return new ActiveConfigFiles(systemConfigFiles, regionConfigFiles, idMapFiles, unitConversionsFiles,
				flagConversionsFiles, travelTimesFiles, correlationEventFiles, coefficientSetsFiles, workflowFiles,
				moduleConfigFiles, moduleParFiles, moduleDataSetFiles, displayConfigFiles, reportTemplateFiles,
				reportImageFiles, mapLayerConfigFiles, iconsFiles, rootFiles, piServiceFiles, piClientFiles,
				coldStatesFiles);
	}

	//region Time0
	public void setTime0(long overruledTime0) {
		// The argument check runs before the shared descriptor changes. The descriptor's failures
		// are rethrown unchecked. Methods such as getOverrulingStartTime read time0 from the
		// descriptor on each call, so they see the new value.
		Arguments.require.notEqualsMinMax(overruledTime0);
		try {
			taskRunDescriptor.setTime0(overruledTime0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	//endregion

	//region Start time also used for configurable expiry time period
	public long getStartTime() {
		// Local virtual time at construction. Expiry is based on getStartDatabaseTime instead.
		return startTime;
	}

	public long getStartDatabaseTime() {
		return startDatabaseTime;
	}

	public long getOriginalExpiryTime() {
		return originalExpiryTime;
	}
	//endregion

	//region Thread local info
	public void setDownloadDataFromArchive(boolean downloadDataFromArchive) {
		// Asserts a thread context exists. There is none on non-executor threads when the second
		// constructor was used.
		ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
		assert threadLocalInfo != null;
		threadLocalInfo.downloadDataFromArchive = downloadDataFromArchive;
	}

	public boolean isDownloadDatafromArchive() {
		ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
		assert threadLocalInfo != null;
		return threadLocalInfo.downloadDataFromArchive;
	}

	/**
	 * Sets the calling thread's module context. On an executor thread it affects only that thread;
	 * on any other thread it changes the shared main context.
	 */
	public void setThreadLocalInfo(Properties properties, ConfigFile configFile, byte defaultFlagSource, FlagSourceColumn flagSourceColumn) {
		ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
		assert threadLocalInfo != null;
		threadLocalInfo.properties = properties;
		threadLocalInfo.runningModuleConfigFile = configFile;
		threadLocalInfo.defaultFlagSource = defaultFlagSource;
		threadLocalInfo.flagSourceColumn = flagSourceColumn;
	}

	/**
	 * Properties.NONE when there is no context or no properties were set.
	 */
	public Properties getLocalProperties() {
		ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();

		if (threadLocalInfo == null) {
			return Properties.NONE;
		}

		Properties properties = threadLocalInfo.properties;
		return properties == null ? Properties.NONE : properties;
	}

	/**
	 * Null without a context, and ConfigFile.NONE until setThreadLocalInfo runs.
	 */
	public ConfigFile getRunningModuleConfigFile() {
		ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
		return threadLocalInfo == null ? null : threadLocalInfo.runningModuleConfigFile;
	}

	public byte getDefaultFlagSource() {
		ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
		return threadLocalInfo == null ? 0 : threadLocalInfo.defaultFlagSource;
	}

	public FlagSourceColumn getFlagSourceColumn() {
		ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
		return threadLocalInfo == null ? FlagSourceColumn.NONE : threadLocalInfo.flagSourceColumn;
	}
	//endregion

	private static ActiveModuleRuns createActiveModuleRuns(TaskRunDescriptor taskRunDescriptor, TaskProperties taskProperties, Runs runs) {
		// SSD activities use the current module runs directly, without a duplicate. Cold-state
		// tasks start with empty runs unless current simulated runs may be used with cold state
		// selection. Otherwise the task gets a duplicate of the currents, with temporary local
		// currents rolled back except for IFD activities.
		TaskRunDescriptors taskRunDescriptors = runs.getTaskRunDescriptors();
		ModuleRunDescriptors moduleRunDescriptors = runs.getModuleRunDescriptors();

		if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD)
			return moduleRunDescriptors.getCurrents();

		ActiveModuleRuns activeModuleRuns;
		if (taskProperties.isColdStateSelected() && !ModuleRunDescriptors.isCurrentSimulatedUsedWithColdStateSelection()) {
			activeModuleRuns = new ActiveModuleRuns();
		} else {
			activeModuleRuns = moduleRunDescriptors.getCurrents().duplicate();
			if (taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.IFD){
				activeModuleRuns.rollbackTemporaryLocalCurrents();
			}
		}

		// Each active module run key in the task properties names a task run and two further keys,
		// and the matching module run is put into the selection.
		for (TripleKey<String, String, String> activeModuleRunKey : taskProperties.getActiveModuleRunKeys()) {
			TaskRunDescriptor mainTaskRunDescriptor = taskRunDescriptors.get(activeModuleRunKey.getKey0());
			ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(mainTaskRunDescriptor, activeModuleRunKey.getKey1(), activeModuleRunKey.getKey2());
			activeModuleRuns.put(moduleRunDescriptor, false, false, false);
		}
		return activeModuleRuns;
	}

	public TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}

	/**
	 * Static and taken from FssPartitionedRun, so it does not depend on this instance. It is
	 * compared with the partition count to find the last partition, and 1 marks the first.
	 */
	public static short getPartitionIndex() {
		return FssPartitionedRun.getPartition();
	}

	/**
	 * Decorates the task run id with the current partition index and the activity's partition
	 * count.
	 */
	public String getDecoratedTaskRunId() {
		short partitionIndex = getPartitionIndex();
		short partitionCount = taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();
		return TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), partitionIndex, partitionCount);
	}

	public String getEncodedPartitionSequence() {
		return encodedPartitionSequence;
	}

	public String getForecastingShellId() {
		return taskRunDescriptor.getForecastingShellId(getPartitionIndex());
	}

	/**
	 * True unless a partitioned run with an encoded partition sequence has the current partition
	 * outside the given range. For example, with partition 3, the range 1..2 gives false.
	 */
	public boolean isAnyPartitionActive(IntRange partitionRange) {
		if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) return true;
		if (encodedPartitionSequence == null) return true;
		return partitionRange.contains(getPartitionIndex());
	}

	//region Expiration
	private final long expiryTimeSpanMillis = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS", 30) * 24L * 3600L * 1000L, 100L * TimeUnit.YEAR.getMaximumMillis());

	/**
	 * A task with its own run expiry keeps the original descriptor expiry. Otherwise expiry is the
	 * database start time plus DEFAULT_EXPIRY_DAYS (default 30) converted to milliseconds and
	 * capped at 100 years; 30 days is 2,592,000,000 ms. When asked for the earliest, the original
	 * expiry caps it; for example, an original expiry one day after the start wins over 30 days.
	 */
	public long getDefaultExpiryTime(boolean earliestWithOriginalExpiryTime) {
		if (taskProperties.getRunExpiryMillis() != Long.MIN_VALUE) {
			return originalExpiryTime;
		} else {
			long defaultExpiryTime = startDatabaseTime + expiryTimeSpanMillis;
			return earliestWithOriginalExpiryTime ? Math.min(defaultExpiryTime, originalExpiryTime) : defaultExpiryTime;
		}
	}
	//endregion

	public RowIdSet getDisapprovedExternalForecastRowIds() {
		return disapprovedExternalForecastRowIds;
	}

	/**
	 * Messages are collected and logged together by logEventActionMessages.
	 */
	public void addEventActionLogMessage(String eventActionLogMessage) {
		eventActionLogMessages.add(eventActionLogMessage);
	}

	/**
	 * Logs each collected message at info level in insertion order.
	 */
	public void logEventActionMessages() {
		String[] messages = eventActionLogMessages.build();
		for (String message : messages) {
			log.info(message);
		}
	}

	//region Current index within workflow nodes for diagnostics
	private volatile int workflowNodeIndex = 0;

	public int getWorkflowNodeIndex() {
		return workflowNodeIndex;
	}

	public void setWorkflowNodeIndex(int workflowNodeIndex) {
		this.workflowNodeIndex = workflowNodeIndex;
	}
	//endregion

	//region Progress percentage
	private volatile int progressPercentage = 0;

	public int getProgressPercentage() {
		return progressPercentage;
	}

	public void setProgressPercentage(int progressPercentage) {
		this.progressPercentage = progressPercentage;
	}
	//endregion

	//region Caches

	private final Caches caches = new Caches();

	/**
	 * Shared by flag and unit conversion loading, and released by dispose.
	 */
	public Caches getCaches() {
		return caches;
	}
	//endregion

	public void updateCompletedRunTimes(ModuleInstanceDescriptors moduleInstanceDescriptors, boolean forceUpdate) throws Exception {

		// Upserts pending and run times for each module instance that is flagged for update on
		// completion, has a partition range and, unless forced, is not explicitly completed.
		// Pending time is start minus the task's dispatch time and run time is end minus start,
		// both floored at zero. For example, dispatch 1000, start 1500 and end 4000 give pending
		// 500 and run 2500. Saved earliest creation times are fetched only for partitioned runs
		// that are forced or on the last partition.
		ModuleRunTimesTable table = new ModuleRunTimesTable(dataStore.getDataSource());
		boolean partitionedRun = taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun();
		boolean lastPartition = taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == getPartitionIndex();
		IntLongMap savedEarliestCreationTimes = partitionedRun && (forceUpdate || lastPartition) ? dataStore.getRuns().getModuleRunDescriptors().getSavedEarliestCreationTimes(taskRunDescriptor, regionConfig.getModuleInstanceDescriptors()) : new IntLongMap();

		moduleInstanceDescriptors.forEachWhere(
				moduleInstanceDescriptor -> moduleInstanceDescriptor.isUpdateModuleRunTimesOnCompletion() && (forceUpdate || !explicitCompletedModuleInstanceDescriptors.contains(moduleInstanceDescriptor)),
				moduleInstanceDescriptor -> {
					IntRange partitionRange = moduleInstancePartitions.get(moduleInstanceDescriptor.getIndex());
					// A module instance without a partition range has no run information to save.
					if (partitionRange == null) {
						return;
					}
					long startTime = getStartTime(savedEarliestCreationTimes, moduleInstanceDescriptor, partitionRange, forceUpdate);
					// Long.MIN_VALUE from either helper means there is nothing to save yet for
					// this module instance.
					if (startTime == Long.MIN_VALUE) {
						return;
					}
					long endTime = getCompletionTime(forceUpdate, moduleInstanceDescriptor, partitionRange);
					if (endTime == Long.MIN_VALUE) {
						return;
					}
					long pendingTime = Math.max(0, startTime - taskRunDescriptor.getDispatchTime());
					long runTime = Math.max(0, endTime - startTime);

					ModuleRunTime moduleRunTime = ModuleRunTime.clasz.newBuilder()
							.workflowId(workflowDescriptor.getId())
							.moduleInstanceId(moduleInstanceDescriptor.getId())
							.pendingMillis(pendingTime)
							.partitionRange(partitionRange)
							.runTimeMillis(runTime)
							.build();
					// Rows are written under the task's master controller id.
					table.upsert(taskRunDescriptor.getMasterControllerId(), moduleRunTime);
				});
	}

	/**
	 * For a non-partitioned run, or a module confined to exactly the current partition, this
	 * returns the locally recorded start, which is Long.MIN_VALUE if the module never started.
	 * Otherwise, unless forced, single-partition modules are skipped, and multi-partition modules
	 * are handled only on the last partition. It then uses the saved earliest creation time, or
	 * the minimum dispatch time over the partition range when none is saved.
	 */
	private long getStartTime(IntLongMap savedEarliestCreationTimes, ModuleInstanceDescriptor moduleInstanceDescriptor, IntRange partitionRange, boolean forceUpdate) throws DataStoreException {
		long startTime = moduleInstanceStartTimes.get(moduleInstanceDescriptor.getIndex(), Long.MIN_VALUE);
		if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && !partitionRange.equals(IntRange.create(getPartitionIndex()))) {
			// Not all modules have run in this partition
			if (!forceUpdate && partitionRange.size() == 1 ) {
				// Save modules that only run on non-final partitions until the module has run
				return Long.MIN_VALUE;
			}
			if (!forceUpdate && partitionRange.size() > 1 && taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() != getPartitionIndex()) {
				// Otherwise save only on last partition
				return Long.MIN_VALUE;
			}
			long savedEarliestStartTime = savedEarliestCreationTimes.get(moduleInstanceDescriptor.getIndex(), Long.MIN_VALUE);
			return savedEarliestStartTime != Long.MIN_VALUE ? savedEarliestStartTime : dataStore.getRuns().getTaskRunDescriptors().getMinDispatchTime(taskRunDescriptor, partitionRange);
		}
		return startTime;
	}

	/**
	 * Forced updates use the current time. Modules spanning other partitions use the latest
	 * completion time among the task runs of the range. Otherwise it returns the locally recorded
	 * end, which is Long.MIN_VALUE while the module is unfinished, so the caller skips it.
	 */
	private long getCompletionTime(boolean forceUpdate, ModuleInstanceDescriptor moduleInstanceDescriptor, IntRange partitionRange) throws DataStoreException {
		if (forceUpdate) {
			return System.currentTimeMillis();
		}
		if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && !partitionRange.equals(IntRange.create(getPartitionIndex()))) {
			return dataStore.getRuns().getTaskRunDescriptors().getMaxCompletionTime(taskRunDescriptor, partitionRange);
		}
		return getModuleInstanceEndTime(moduleInstanceDescriptor);
	}

	/**
	 * Releases the caches used by the config loaders; package-private so only code in this package
	 * ends the run's lifetime.
	 */
	void dispose() {
		caches.dispose();
	}
}
