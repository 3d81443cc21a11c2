/*
 * Collects the state of one task run while its workflow executes: which time series were read and
 * written, over which periods and by which ensemble members and threads, the overruling start and
 * end times, module instance timings, and cost counters. The main constructor resolves task
 * properties, active module runs, config files, region and workflow, and captures baselines of
 * CPU, GC, file and database counters that getRuntimeInfoText subtracts when reporting. Per-thread
 * state sits in ThreadLocalInfo and OverrulingPeriods objects reached through the current
 * ParallelTaskRunThread, with main instances for other threads. updateCompletedRunTimes turns
 * recorded start and end times into rows of the ModuleRunTimes table.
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
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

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
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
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
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Floats;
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
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.output.LongOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TaskRunTime {
    private static final Logger log = LogManager.getLogger();

    /**
     * Read once when the class loads. When true, writes to series outside the loop member are
     * tolerated inside an ensemble loop, but only on a thread that is not an executor thread (see
     * validateRunInLoopEnsembleMember).
     */
    private static final boolean ALLOW_WRITE_TO_NON_ENSEMBLE_IN_ENSEMBLE_LOOP =
            GlobalProperties.getBoolean("allowWriteToNonEnsembleInEnsembleLoop", false);

    private final ArchiveMetaDataBuilder archiveMetaDataBuilder;
    private final TaskProperties taskProperties;
    private final ActiveModuleRuns activeModuleRuns;

    private final RegionConfig regionConfig;
    /**
     * Null when the region has no modifier types, and always null in the two lighter constructors;
     * otherwise it holds the modifier types enabled by the workflow's enabled modifier groups.
     */
    @Nullable
    private final UnmodifiableSet<ModifierType> enabledModifierTypes;

    private final ActiveConfigFiles activeConfigFiles;
    private final WorkflowDescriptor workflowDescriptor;
    private final Timeout timeout;
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * Taken from the virtual clock at construction. startDatabaseTime below uses the database
     * server clock where a data source exists, and expiry times are based on that value.
     */
    private final long startTime = VirtualTime.currentTimeMillis();
    private final long startDatabaseTime;
    private final long originalExpiryTime;

    /**
     * Reads of temporary series are never recorded. Writes are split by whether the group's series
     * type is TEMPORARY, so isTimeSeriesChanged and the report can look at each kind separately.
     */
    private final TaskRunTimeSeries nonTemporaryReadTimeSeries = new TaskRunTimeSeries();
    private final TaskRunTimeSeries nonTemporaryWrittenTimeSeries = new TaskRunTimeSeries();
    private final TaskRunTimeSeries temporaryWrittenTimeSeries = new TaskRunTimeSeries();
    /**
     * Long.MAX_VALUE until setLastObservationTime is called.
     */
    private final AtomicLong lastObservationTime = new AtomicLong(Long.MAX_VALUE);

    /**
     * Both maps are keyed by module instance index. Start times hold the first execution only and
     * end times the latest finish; readers pass Long.MIN_VALUE as the value for an index never
     * stored.
     */
    private final IntLongMap moduleInstanceStartTimes = new IntLongMap();
    private final IntLongMap moduleInstanceEndTimes = new IntLongMap();

    /**
     * These two lists run in parallel: entry i of transformationProcessIds names the
     * transformation whose output keys are entry i of transformationProcessOutput. Both are
     * appended together under the lock of transformationProcessOutput.
     */
    private final List<String> transformationProcessIds = new ArrayList<>();
    private final List<TimeSeriesKeys> transformationProcessOutput = new ArrayList<>();
    /**
     * For each module instance and ensemble member, holds the name of the thread that last wrote
     * each group. It is used only on executor threads, to detect two parallel branches writing the
     * same series.
     */
    private final Map<CompoundKey<ModuleInstanceDescriptor, EnsembleMember>, Map<TimeSeriesGroup, String>>
            writtenTimeSeriesGroupPerThread = new ConcurrentHashMap<>();

    private final AtomicBoolean errorLogged = new AtomicBoolean(false);
    private final AtomicBoolean warningLogged = new AtomicBoolean(false);

    /**
     * For each ensemble id, a box holds the member set written so far (object0) and a cached
     * sorted Ensemble built from it (object1). object1 is null whenever a new member has been
     * added since the last build.
     */
    private final Map<String, Box<Set<EnsembleMember>, Ensemble>> writtenEnsembleMembers = new HashMap<>();

    /**
     * Module times are keyed by module class and stored undivided. Executable times are keyed by
     * executable id and divided by the parallel thread count when added.
     */
    private final ConcurrentMap<Class<?>, AtomicLong> moduleRunTimes = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, AtomicLong> executableRunTimes = new ConcurrentHashMap<>();
    /**
     * Total executable time already subtracted from the module counter by earlier
     * getRuntimeInfoText calls, so that each call subtracts only what was added since.
     */
    private long subtractedExecutableRunTime = 0;
    private final ConcurrentMap<String, Long> externalForecastTimes = new ConcurrentHashMap<>();
    private final ConcurrentEntrySet<InputProduct> inputProducts = new ConcurrentEntrySet<>(InputProduct.clasz);

    private final AtomicLong dataStoreAccessTime = new AtomicLong(0);
    private final AtomicLong timeSeriesMarshalTime = new AtomicLong(0);
    private final AtomicLong timeSeriesUnmarshalTime = new AtomicLong(0);
    private final AtomicLong bytesSegmentLoadTime = new AtomicLong(0);
    private final AtomicLong primaryValidationRuntime = new AtomicLong(0);

    /**
     * The file counters are global and only grow. These baselines are taken at construction and
     * subtracted in the report, so only this run's file time and bytes are shown.
     */
    private final long startFileAccessTime = FileUtils.getTotalReadNanos() + FileUtils.getTotalWriteNanos();
    private final long startByteCount = FileUtils.getTotalReadBytes() + FileUtils.getTotalWriteBytes();
    private final AtomicLong threadedTime = new AtomicLong(0);
    private final AtomicLong loggingTime = new AtomicLong(0);
    private final AtomicLong timeSeriesReadCount = new AtomicLong(0);
    private final AtomicLong timeSeriesWrittenCount = new AtomicLong(0);
    private final DataStore dataStore;
    private final ArrayList<Location> locationsSelectedAtRuntime = new ArrayList<>();
    private final ArrayBuilder<String> eventActionLogMessages = Clasz.strings.newArrayBuilder();

    /**
     * Baselines for database, CPU, compression, GC and cache counters. The main constructor fills
     * them from live counters; the other constructors, and a run without a data source, leave them
     * at zero.
     */
    private final long startConnectionAcquiredNanos;
    private final long startTotalByteReadCount;
    private final long startTotalQueryNanos;
    private final long startTotalReadFromBlobHandleNanos;
    private final long startTotalQueryCount;
    private final long startTotalQueryRowCount;
    private final ElapsedTime elapsedTime = ElapsedTime.start();
    private final long startCompressionNanos;
    private final long startCpuStartTime;
    private final long startGcStartTime;
    private final long startCacheGcClearCount;

    /**
     * Row ids found invisible to this task. Only filled for a partitioned run; null otherwise.
     */
    @Nullable
    private final RowIdSet disapprovedExternalForecastRowIds;

    /**
     * The encoded partition sequence for this workflow. It is only looked up for an FS system
     * activity and is null otherwise; isAnyPartitionActive treats null as every partition being
     * active.
     */
    @Nullable
    private final String encodedPartitionSequence;

    private long totalRunNano = 0;
    private StateSelection stateSelectionOverruledByWorkflowLoopRunner = StateSelection.NONE;
    /**
     * The setters replace this map as a whole rather than changing it in place, so volatile is
     * enough for readers on other threads to see the new map.
     */
    private volatile IntMap<IntRange> moduleInstancePartitions = new IntMap<>();

    /**
     * Module instances the caller marked as completed. updateCompletedRunTimes skips these unless
     * durations are forced.
     */
    private volatile ModuleInstanceDescriptors explicitCompletedModuleInstanceDescriptors = ModuleInstanceDescriptor.NONE;
    private volatile IntMap<IntRange> explicitDeletedModuleInstanceTemporaryPartitions = new IntMap<>();
    private volatile ConfigFile existingValueOverwrittenByMissingConfigFile = ConfigFile.NONE;

    @Nullable
    private volatile String existingValueOverwrittenByMissingTransformationProcessId = null;
    private volatile boolean logTaskRunIdForEveryLogMessage = false;
    private volatile int workflowNodeIndex = 0;
    private volatile int progressPercentage = 0;

    /**
     * Used by every thread that is not an executor thread; executor threads carry their own
     * instances.
     */
    private final ThreadLocalInfo mainThreadLocalInfo = new ThreadLocalInfo();
    private final OverrulingPeriods mainOverrulingPeriods = new OverrulingPeriods();
    private final Caches caches = new Caches();
    // configured number of days in millis, capped at 100 years
    private final long expiryTimeSpanMillis = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS", 30) * 86400000L,
            100L * TimeUnit.YEAR.getMaximumMillis());

    ActiveModuleRuns getActiveModuleRuns() {
        return activeModuleRuns;
    }

    public TaskProperties getTaskProperties() {
        return taskProperties;
    }

    /**
     * The stored cold state selection comes second in getOverrulingStartTime, after the
     * shift-to-time0 option and before the task properties' own selection. StateSelection.NONE
     * means not overruled.
     */
    public void setStateSelectionOverruledByWorkflowLoopRunner(ColdStateSelection stateSelectionOverruledByWorkflowLoopRunner) {
        this.stateSelectionOverruledByWorkflowLoopRunner = stateSelectionOverruledByWorkflowLoopRunner;
    }

    public StateSelection getStateSelectionOverruledByWorkflowLoopRunner() {
        return stateSelectionOverruledByWorkflowLoopRunner;
    }

    public void clearErrorLogged() {
        errorLogged.set(false);
    }

    public boolean locationIsSelectedAtRuntime(Location location) {
        return locationsSelectedAtRuntime.contains(location);
    }

    public void addLocationSelectedAtRuntime(Location location) {
        // Keeps first-insertion order without duplicates, so the indexes passed to
        // getAdditionalSelectedLocation stay stable as long as locations are only added.
        if (locationsSelectedAtRuntime.contains(location)) return;
        locationsSelectedAtRuntime.add(location);
    }

    public int outputLocationCount() {
        return locationsSelectedAtRuntime.size();
    }

    public Location getAdditionalSelectedLocation(int index) {
        return locationsSelectedAtRuntime.get(index);
    }

    /**
     * Lightweight instance for running a workflow without a stored task. It shares the data
     * store's current module runs instead of a copy, uses the default config files, starts the
     * workflow's timeout and takes the local start time as the database time. Every counter
     * baseline is zero, there is no archive metadata, and the original expiry time is unbounded.
     */
    public TaskRunTime(DataStore dataStore, RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor,
                       WorkflowDescriptor workflowDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
        this.regionConfig = regionConfig;
        taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        activeModuleRuns = dataStore.getRuns().getModuleRunDescriptors().getCurrents();
        archiveMetaDataBuilder = ArchiveMetaDataBuilder.NONE;
        activeConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
        enabledModifierTypes = null;
        this.workflowDescriptor = workflowDescriptor;
        timeout = Timeout.start(workflowDescriptor.getTimeOutMillis());
        startDatabaseTime = startTime;
        originalExpiryTime = Long.MAX_VALUE;

        startConnectionAcquiredNanos = 0;
        startTotalByteReadCount = 0;
        startTotalQueryNanos = 0;
        startTotalReadFromBlobHandleNanos = 0;
        startTotalQueryCount = 0;
        startTotalQueryRowCount = 0;
        startCpuStartTime = 0;
        startCompressionNanos = 0;
        startGcStartTime = 0;
        startCacheGcClearCount = 0;

        this.dataStore = dataStore;
        encodedPartitionSequence = null;
        disapprovedExternalForecastRowIds = null;
    }

    /**
     * Instance without a workflow: a fresh, empty set of active module runs, an infinite timeout
     * and WorkflowDescriptor.NONE. The database time is read from the data source, with any SQL
     * failure rethrown unchecked. Counter baselines stay zero and archive metadata is gathered for
     * the descriptor.
     */
    public TaskRunTime(TaskRunDescriptor taskRunDescriptor, RegionConfig regionConfig, DataStore dataStore) {
        this.taskRunDescriptor = taskRunDescriptor;
        this.regionConfig = regionConfig;
        taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        activeModuleRuns = new ActiveModuleRuns();
        archiveMetaDataBuilder = new ArchiveMetaDataBuilder(taskRunDescriptor);
        activeConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
        enabledModifierTypes = null;
        workflowDescriptor = WorkflowDescriptor.NONE;
        timeout = Timeout.INFINITE;
        this.dataStore = dataStore;
        startDatabaseTime = ExceptionUtils.uncheck(() -> dataStore.getDataSource().getCurrentServerTime());
        originalExpiryTime = taskRunDescriptor.getExpiryTime();

        startConnectionAcquiredNanos = 0;
        startTotalByteReadCount = 0;
        startTotalQueryNanos = 0;
        startTotalReadFromBlobHandleNanos = 0;
        startTotalQueryCount = 0;
        startTotalQueryRowCount = 0;
        startCpuStartTime = 0;
        startCompressionNanos = 0;
        startGcStartTime = 0;
        startCacheGcClearCount = 0;
        disapprovedExternalForecastRowIds = null;
        encodedPartitionSequence = null;
    }

    public TaskRunTime(TaskRunDescriptor taskRunDescriptor, DataStore dataStore) throws DataStoreException {
        // Full instance for a stored task run; a null or NONE descriptor is rejected before
        // anything else is read.
        Arguments.require.notNull(taskRunDescriptor).notSame(TaskRunDescriptor.NONE, taskRunDescriptor);
        this.taskRunDescriptor = taskRunDescriptor;
        TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
        taskProperties = taskDescriptor.unmarshallTaskProperties();

        // The in-memory test data store has no data source, and a local one keeps no query
        // statistics. Local clock time and zero database baselines are used instead.
        ExtendedDataSource dataSource = dataStore.isInMemoryTestDataStore() ? null : dataStore.getSqlDataSource();
        try {
            startDatabaseTime = dataSource == null ? System.currentTimeMillis() : dataSource.getCurrentServerTime();
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }

        // A real task whose properties unmarshal to NONE is treated as expired and fails here.
        ExceptionUtils.illegalStateWhen(!this.taskRunDescriptor.getTaskDescriptor().isNone() && taskProperties.isNone(), "Task is expired %s", taskDescriptor);

        activeModuleRuns = createActiveModuleRuns(taskRunDescriptor, taskProperties, dataStore.getRuns());
        // Archive metadata is only gathered for forecast runs.
        archiveMetaDataBuilder = taskRunDescriptor.isForecast() ? new ArchiveMetaDataBuilder(taskRunDescriptor) : ArchiveMetaDataBuilder.NONE;

        long forecastLength = this.taskProperties.getForecastLength();
        // A forecast length of Long.MIN_VALUE means no limit. Otherwise the main end time is time0
        // plus the length; for example, time0 1_000_000 and length 86_400_000 give 87_400_000.
        mainOverrulingPeriods.endTime.set(forecastLength == Long.MIN_VALUE ? Long.MAX_VALUE : taskRunDescriptor.getTime0() + forecastLength);

        Config config = dataStore.getConfig();
        // taskRunDescriptor must already be assigned here, because the active files depend on its
        // what-if scenario.
        activeConfigFiles = getActiveConfigFiles(config);
        regionConfig = config.unmarshalRegionConfig();
        // getWorkflowDescriptor reads regionConfig, so the region must be unmarshalled on the line
        // before.
        workflowDescriptor = getWorkflowDescriptor(taskDescriptor);
        timeout = Timeout.start(workflowDescriptor.getTimeOutMillis());
        originalExpiryTime = taskRunDescriptor.getExpiryTime();

        ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        enabledModifierTypes = modifierTypes.isNone() ? null : modifierTypes.getEnabledModifierTypes(nl.ixvodex.util.UnmodifiableList.asList(workflowDescriptor.getEnabledModifierGroups().toArray(new String[0])));

        // The process CPU time, GC time and cache clear count are captured here, and the
        // lock-acquire time and maximum memory usage are reset. getRuntimeInfoText then reports
        // only what happened after this point.
        startCpuStartTime = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuTime();
        startGcStartTime = SystemUtils.getGcNanos();
        startCacheGcClearCount = CacheUtils.getGcClearCount();
        ThreadUtils.resetLockAcquireTime();
        MemoryManager.resetMaxMemoryUsage();

        // Assigned before scanWrittenEnsembleMembersByPreviousPartitions, which reads dataStore.
        this.dataStore = dataStore;
        if (dataSource != null) {
            startConnectionAcquiredNanos = dataSource.getConnectionAcquireNanos();
            startTotalByteReadCount = dataSource.getTotalByteReadCount();
            startTotalQueryNanos = dataSource.getTotalQueryNanos();
            startTotalReadFromBlobHandleNanos = dataSource.getTotalReadFromBlobHandleNanos();
            startTotalQueryCount = dataSource.getTotalQueryCount();
            startTotalQueryRowCount = dataSource.getTotalQueryRowCount();
            startCompressionNanos = dataStore.getRuns().getTimeSeriesBlobs().getGZCompressionNanos() + Floats.getCompressNanos();
        } else {
            startConnectionAcquiredNanos = 0;
            startTotalByteReadCount = 0;
            startTotalQueryNanos = 0;
            startTotalReadFromBlobHandleNanos = 0;
            startTotalQueryCount = 0;
            startTotalQueryRowCount = 0;
            startCompressionNanos = 0;
        }

        // For a partitioned run, collects the row ids that findInvisibleExternalForecastRowIds
        // reports for this task run.
        if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
            disapprovedExternalForecastRowIds = new RowIdSet();
            dataStore.getRuns().getTimeSeriesBlobs().findInvisibleExternalForecastRowIds(taskRunDescriptor, disapprovedExternalForecastRowIds);
        } else {
            disapprovedExternalForecastRowIds = null;
        }

        Map<String, String> encodedPartitionSequences = taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS ?
                dataStore.getConfig().getEncodedPartitionSequences(dataStore.getConfig().getActiveRevisionId()) : null;
        encodedPartitionSequence = encodedPartitionSequences == null ? null : encodedPartitionSequences.get(taskDescriptor.getWorkflowId());

        // This must stay the last step, because it uses dataStore and the partition state set
        // above.
        scanWrittenEnsembleMembersByPreviousPartitions();
    }

    /**
     * Looks up the task's workflow by id. A NONE task, or an id the region does not know, gives
     * WorkflowDescriptor.NONE rather than null.
     */
    private WorkflowDescriptor getWorkflowDescriptor(TaskDescriptor taskDescriptor) {
        // The region's workflow descriptors have no NONE instance; an empty set stands for it.
        if (regionConfig.getWorkflowDescriptors().size() == 0) return WorkflowDescriptor.NONE;
        if (taskDescriptor.isNone()) return WorkflowDescriptor.NONE;
        String workflowId = taskDescriptor.getWorkflowId();
        return ObjectUtils.defaultIfNull(regionConfig.getWorkflowDescriptors().get(workflowId), WorkflowDescriptor.NONE);
    }

    /**
     * Partition 1 runs first, so only later partitions pre-fill writtenEnsembleMembers with
     * members this task run already stored. These members are flagged as coming from a previous
     * partition, so no debug line is logged for them.
     */
    private void scanWrittenEnsembleMembersByPreviousPartitions() throws DataStoreException {
        if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) return;
        if (getPartitionIndex() == 1) return;
        dataStore.getRuns().getTimeSeriesBlobs().findEnsembleMembers(taskRunDescriptor,
                ensemble -> ensemble.forEach(member -> addWrittenEnsembleMember(member, true)));
    }

    public ActiveConfigFiles getActiveConfigFiles() {
        return activeConfigFiles;
    }

    public RegionConfig getRegionConfig() {
        return regionConfig;
    }

    public IdMap getIdMap(String idMapId) {
        return getIdMap(idMapId, false);
    }

    /**
     * A null or blank id gives a one-to-one map over the region's locations, parameters and
     * qualifiers. A named id must have an active id map file or a RuntimeException is thrown; a
     * failure while building the map is rethrown with the file appended to the message.
     */
    public IdMap getIdMap(@Nullable String idMapId, boolean strict) {
        if (idMapId != null && !idMapId.trim().isEmpty()) {
            ConfigFile idMapConfigFile = activeConfigFiles.getActiveIdMapFiles().get(idMapId);
            if (idMapConfigFile == null) throw new RuntimeException("Cannot find id map config file for " + idMapId);
            try {
                return IdMapFactory.createFromConfigFile(idMapConfigFile, regionConfig, strict, taskRunDescriptor);
            } catch (Exception e) {
                throw new RuntimeException(String.format("%s%n%s", ExceptionUtils.getMessage(e), idMapConfigFile), e);
            }
        } else {
            return new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), strict);
        }
    }

    @Nullable
    public FlagConversions getFlagConversions(@Nullable String flagConversionsId) {
        if (flagConversionsId == null) return null;
        if (flagConversionsId.trim().isEmpty()) return null;
        ConfigFile flagConversionsConfigFile = activeConfigFiles.getActiveFlagConversionsFiles().get(flagConversionsId);
        if (flagConversionsConfigFile == null) throw new RuntimeException("Cannot find flag conversions config file for " + flagConversionsId);
        try {
            // The parsed file is cached per config file by FlagConversionsList; an id the region
            // does not describe gets a descriptor named by the id.
            nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptor descriptor = regionConfig.getFlagConversionsDescriptors().get(flagConversionsId);
            if (descriptor == null) descriptor = new nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptor("", flagConversionsId, flagConversionsId);
            return nl.ixvodex.fews.system.data.config.flagConversions.FlagConversionsList.createFromConfigFile(flagConversionsConfigFile, descriptor);
        } catch (Exception e) {
            throw new RuntimeException(String.format("%s%n%s", ExceptionUtils.getMessage(e), flagConversionsConfigFile), e);
        }
    }

    @Nullable
    public UnitConversions getUnitConversions(@Nullable String unitConversionsId) {
        if (unitConversionsId == null) return null;
        if (unitConversionsId.trim().isEmpty()) return null;
        ConfigFile unitConversionsConfigFile = activeConfigFiles.getActiveUnitConversionsFiles().get(unitConversionsId);
        if (unitConversionsConfigFile == null) throw new RuntimeException("Cannot find unit conversions config file for " + unitConversionsId);
        try {
            nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptor descriptor = regionConfig.getUnitConversionsDescriptors().get(unitConversionsId);
            if (descriptor == null) descriptor = new nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptor(unitConversionsId);
            return nl.ixvodex.fews.system.data.config.unitConversions.UnitConversionsList.createFromConfigFile(unitConversionsConfigFile, descriptor);
        } catch (Exception e) {
            throw new RuntimeException(String.format("%s%n%s", ExceptionUtils.getMessage(e), unitConversionsConfigFile), e);
        }
    }

    @Nullable
    public CoefficientSets getCoefficientSets(@Nullable String coefficientSetsId) {
        if (coefficientSetsId == null) return null;
        if (coefficientSetsId.trim().isEmpty()) return null;
        ConfigFile coefficientSetsConfigFile = activeConfigFiles.getActiveCoefficientSetsFiles().get(coefficientSetsId);
        if (coefficientSetsConfigFile == null) throw new RuntimeException("Cannot find coefficient sets config file for \"" + coefficientSetsId + "\"");
        try {
            return CoefficientSetsList.createFromConfigFile(coefficientSetsConfigFile, new nl.ixvodex.fews.system.data.config.region.CoefficientSetsDescriptor(coefficientSetsId));
        } catch (Exception e) {
            throw new RuntimeException(String.format("%s%n%s", ExceptionUtils.getMessage(e), coefficientSetsConfigFile), e);
        }
    }

    /**
     * @param member          Ensemble part of time series set
     * @param defaultForEmpty <code>Ensemble.ONLY_MAIN</code> for simple runs <br>
     *                        For an ensemble loop, provide the ensemble of the loop member; it must not be <code>Ensemble.ONLY_MAIN</code>
     */
    public void addWrittenTimeSeriesGroup(TimeSeriesGroup group, ModuleInstanceDescriptor moduleInstance, EnsembleMember member, Ensemble defaultForEmpty,
                                          long startTime, long endTime, boolean fromReadData) {
        // These checks run before the empty-period test below, so a write whose startTime is after
        // endTime is still validated. The call fails for a group holding more than one series, or
        // when the group's ensemble flag disagrees with whether the member is MAIN.
        Arguments.require
                .notNull(group)
                .notNull(moduleInstance)
                .notNull(member)
                .isTrue(group.isSingular())
                .isTrue(group.isEnsemble() == (member != EnsembleMember.MAIN));

        // Inside an ensemble loop only the loop-member check applies; an ensemble loop running on
        // an executor thread also gets only this check. Outside a loop, the parallel-branch check
        // applies on executor threads.
        if (isRunningInEnsembleLoop()) {
            if (defaultForEmpty == Ensemble.ONLY_MAIN)
                throw new IllegalArgumentException("runningInEnsembleLoop && defaultEnsemble == Ensemble.ONLY_MAIN");
            validateRunInLoopEnsembleMember(group, member, defaultForEmpty);
        } else if (ThreadUtils.isExecutorThread()) {
            validateParallelWorkflow(group, moduleInstance, member);
        }

        // An empty period records nothing, not even the ensemble member.
        if (startTime > endTime) return;
        TaskRunTimeSeries writtenTimeSeries = group.getTimeSeriesType() == TimeSeriesType.TEMPORARY ? temporaryWrittenTimeSeries : nonTemporaryWrittenTimeSeries;
        writtenTimeSeries.add(startTime, endTime);
        // The period is always merged in, while the series key itself is recorded only when
        // fromReadData is true.
        if (fromReadData) writtenTimeSeries.add(group, moduleInstance, member);

        addWrittenEnsembleMember(member, false);
    }

    /**
     * MAIN is never recorded. A member new to the set drops the cached Ensemble by replacing the
     * box, so the next getWrittenEnsembleMembers call rebuilds it including the new member.
     */
    private void addWrittenEnsembleMember(EnsembleMember member, boolean fromPreviousPartition) {
        if (member == EnsembleMember.MAIN) return;
        String ensembleId = member.getEnsembleId();
        synchronized (writtenEnsembleMembers) {
            Box<Set<EnsembleMember>, Ensemble> box = writtenEnsembleMembers.get(ensembleId);
            Set<EnsembleMember> members;
            if (box == null) {
                members = new HashSet<>();
                box = new Box<>(members, null);
                CollectionUtils.extend(writtenEnsembleMembers, ensembleId, box);
            } else {
                members = box.getObject0();
            }
            boolean added = members.add(member);
            if (added && !fromPreviousPartition) log.debug("New ensemble member %s written for running task", member);
            if (added && box.getObject1() != null) CollectionUtils.replace(writtenEnsembleMembers, ensembleId, new Box<>(members, null));
        }
    }

    /**
     * Executor threads are cast to ParallelTaskRunThread to reach their own info; every other
     * thread shares mainThreadLocalInfo.
     */
    private ThreadLocalInfo getThreadLocalInfo() {
        if (!ThreadUtils.isExecutorThread()) return mainThreadLocalInfo;
        return ((ParallelTaskRunThread) Thread.currentThread()).getThreadLocalInfo();
    }

    /**
     * An executor thread that has no overruling periods of its own falls back to the main ones.
     */
    private OverrulingPeriods getOverrulingPeriods() {
        if (!ThreadUtils.isExecutorThread()) return mainOverrulingPeriods;

        OverrulingPeriods overrulingPeriods = ((ParallelTaskRunThread) Thread.currentThread()).getOverrulingPeriods();
        if (overrulingPeriods == null) return mainOverrulingPeriods;
        return overrulingPeriods;
    }

    /**
     * Records an external historical series written by the running transformation. It then warns,
     * once per transformation, when an earlier transformation of this run with a different id
     * already wrote the same series. Gap-filling transformations and groups of any other series
     * type are not checked.
     */
    public void preventExternalHistoricalOutputWrittenByTwoTransformationProcesses(TimeSeriesGroup group, ModuleInstanceDescriptor moduleInstance, EnsembleMember member) {
        ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
        if (threadLocalInfo.runningTransformationFillsGaps) return;
        if (threadLocalInfo.runningTransformationConfigWarnLogged) return;

        TimeSeriesKeys output = threadLocalInfo.runningTransformationProcessOutput;
        if (output == null) return;
        if (group.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL) return;
        output.add(group, moduleInstance, member);

        List<TimeSeriesKeys> transformationProcessOutput;
        List<String> transformationProcessIds;
        // The shared lists are copied under their lock and scanned outside it, so other threads
        // can keep archiving transformations during the scan.
        synchronized (this.transformationProcessOutput) {
            transformationProcessOutput = new ArrayList<>(this.transformationProcessOutput);
            transformationProcessIds = new ArrayList<>(this.transformationProcessIds);
        }
        String runningTransformationProcessId = threadLocalInfo.runningTransformationProcessId;
        int size = transformationProcessOutput.size();
        for (int i = 0; i < size; i++) {
            if (!transformationProcessOutput.get(i).contains(group, moduleInstance, member)) continue;
            String transformationProcessId = transformationProcessIds.get(i);
            if (TextUtils.equals(transformationProcessId, runningTransformationProcessId)) continue;
            // This check sits inside the loop, so a split period after the first skips every match
            // and never warns.
            if (threadLocalInfo.runningTransformationSplitRunPeriodIndex > 0) continue;
            log.warn("Config.Warn. In transformation file '%s': Time series written in transformation '%s' already written in earlier transformation '%s' of same workflow%n" +
                            "Use temporary output in transformation '%s'%nGroup: %s, ModuleInstance: %s, EnsembleMember: %s",
                    threadLocalInfo.runningModuleConfigFile.getOriginalFileName(), runningTransformationProcessId, transformationProcessId,
                    transformationProcessId, group, moduleInstance, member);
            threadLocalInfo.runningTransformationConfigWarnLogged = true;
            return;
        }
    }

    /**
     * Records which thread wrote each group, per module instance and member. A different thread
     * writing the same group later logs a configuration error; a rewrite by the same thread is
     * allowed.
     */
    private void validateParallelWorkflow(TimeSeriesGroup group, ModuleInstanceDescriptor moduleInstance, EnsembleMember member) {
        if (!ThreadUtils.isExecutorThread()) return;

        Map<TimeSeriesGroup, String> writes = writtenTimeSeriesGroupPerThread.computeIfAbsent(new CompoundKey<>(moduleInstance, member), k -> new ConcurrentHashMap<>());
        // Once the map's shallow size reaches 1_048_576 bytes (1 MiB), further writes for that key
        // are neither stored nor checked.
        if (MemorySizeUtils.getShallowSizeOf(writes) >= 1_048_576) return;

        String currentThreadName = Thread.currentThread().getName();
        String duplicateThreadName = writes.put(group, currentThreadName);
        if (duplicateThreadName == null) return;
        if (TextUtils.equals(currentThreadName, duplicateThreadName)) return;

        log.error("Config.Error: Every <parallel></parallel> or runInLoop item in a workflow.xml file should write to different time series. %n" +
                        "Time series %s %s %s is written by thread %s and %s%n%s",
                group, moduleInstance, member, currentThreadName, duplicateThreadName, getRunningModuleConfigFile());
    }

    /**
     * The loop member is the first member of defaultForEmpty, and writes to it, matched by
     * identity or by id, are accepted. Any other write logs a configuration error whose text
     * depends on whether the target was MAIN.
     */
    private void validateRunInLoopEnsembleMember(TimeSeriesGroup group, EnsembleMember member, Ensemble defaultForEmpty) {
        if (member.fastEquals(defaultForEmpty.get(0))) return;
        if (TextUtils.equals(member.getId(), defaultForEmpty.get(0).getId())) return;
        if (ALLOW_WRITE_TO_NON_ENSEMBLE_IN_ENSEMBLE_LOOP && !ThreadUtils.isExecutorThread()) return;
        if (member == EnsembleMember.MAIN) {
            log.error("Config.Error: An ensemble loop can only write ensemble time series. " +
                            "Time series sets with configured <ensembleId>main</ensembleId> are read-only within an ensemble loop.%nTime series %s%n%s",
                    group, getRunningModuleConfigFile());
        } else {
            log.error("Config.Error: An ensemble loop can only write time series for the loop ensemble member. " +
                            "Time series set with configured ensemble members are read-only within an ensemble loop.%nTime series %s%n%s",
                    group, getRunningModuleConfigFile());
        }
    }

    /**
     * Temporary series and empty periods are not recorded. Otherwise both the key and the period
     * go into the read collection counted in the report.
     */
    public void addReadTimeSeriesGroup(TimeSeriesGroup group, ModuleInstanceDescriptor moduleInstance, EnsembleMember member, long startTime, long endTime) {
        Arguments.require.notNull(group).isTrue(group.isSingular());
        if (startTime > endTime) return;
        if (group.getTimeSeriesType() == TimeSeriesType.TEMPORARY) return;
        TaskRunTimeSeries readTimeSeries = nonTemporaryReadTimeSeries;
        readTimeSeries.add(group, moduleInstance, member);
        readTimeSeries.add(startTime, endTime);
    }

    @Nullable
    public Ensemble getWrittenEnsembleMembers(String ensembleId) {
        synchronized (writtenEnsembleMembers) {
            Box<Set<EnsembleMember>, Ensemble> box = writtenEnsembleMembers.get(ensembleId);
            if (box == null) return null;
            Ensemble ensemble = box.getObject1();
            if (ensemble != null) return ensemble;
            Set<EnsembleMember> memberSet = box.getObject0();
            EnsembleMember[] members = EnsembleMember.clasz.newArrayFrom(memberSet);
            Arrays.sort(members);
            ensemble = new Ensemble(ensembleId, members);
            writtenEnsembleMembers.replace(ensembleId, new Box<>(memberSet, ensemble));
            return ensemble;
        }
    }

    /**
     * True when any series of the resolved group was recorded as written for this module instance
     * and member. It looks in the temporary or non-temporary collection according to the group's
     * type.
     */
    public boolean isTimeSeriesChanged(TimeSeriesGroup group, ModuleInstanceDescriptor moduleInstance, EnsembleMember member) {
        Arguments.require.notNull(group).isTrue(group.isResolved());
        int size = group.size();
        for (int i = 0; i < size; i++) {
            TaskRunTimeSeries timeSeries;
            if (group.getTimeSeriesType() == TimeSeriesType.TEMPORARY) timeSeries = temporaryWrittenTimeSeries;
            else timeSeries = nonTemporaryWrittenTimeSeries;
            if (timeSeries.contains(group.get(i), moduleInstance, member)) return true;
        }
        return false;
    }

    /**
     * The current thread's periods are tried first. If they leave the end unbounded
     * (Long.MAX_VALUE) and are not the main ones, the main periods decide.
     */
    public long getOverrulingEndTime(Ensemble ensemble) {
        Arguments.require.notNull(ensemble);

        OverrulingPeriods overrulingPeriods = getOverrulingPeriods();
        long endTime = getOverrulingEndTime(overrulingPeriods, ensemble);
        if (endTime == Long.MAX_VALUE && overrulingPeriods != mainOverrulingPeriods) endTime = getOverrulingEndTime(mainOverrulingPeriods, ensemble);
        return endTime;
    }

    /**
     * Returns the earliest of the general end time and the per-member end times of the ensemble's
     * members; members without an entry are ignored. For example, a general end of 100, member A
     * at 80 and member B with no entry give 80.
     */
    private static long getOverrulingEndTime(OverrulingPeriods overrulingPeriods, Ensemble ensemble) {
        if (ensemble == Ensemble.ONLY_MAIN) return overrulingPeriods.endTime.get();

        long endTime = overrulingPeriods.endTime.get();
        int size = ensemble.size();
        for (int i = 0; i < size; i++) {
            Long memberEndTime = overrulingPeriods.endTimePerEnsembleMember.get(ensemble.get(i));
            if (memberEndTime != null && memberEndTime < endTime) endTime = memberEndTime;
        }
        return endTime;
    }

    public long getOverrulingEndTime(EnsembleMember member) {
        Arguments.require.notNull(member);

        OverrulingPeriods overrulingPeriods = getOverrulingPeriods();
        long endTime = getOverrulingEndTime(overrulingPeriods, member);
        if (endTime == Long.MAX_VALUE && overrulingPeriods != mainOverrulingPeriods) endTime = getOverrulingEndTime(mainOverrulingPeriods, member);
        return endTime;
    }

    /**
     * A member without its own entry falls back to the general end time.
     */
    private static long getOverrulingEndTime(OverrulingPeriods overrulingPeriods, EnsembleMember member) {
        if (member == EnsembleMember.MAIN) return overrulingPeriods.endTime.get();
        Long overrulingEndTime = overrulingPeriods.endTimePerEnsembleMember.get(member);
        if (overrulingEndTime == null) return overrulingPeriods.endTime.get();
        return overrulingEndTime;
    }

    public void setEarlierOverrulingEndTime(Ensemble ensemble, long endTime) {
        Arguments.require.notNull(ensemble);
        ensemble.forEach(m -> setEarlierOverrulingEndTime(m, endTime));
    }

    /**
     * Only ever moves an end time earlier, using min for MAIN. A member without its own entry gets
     * one only if the new time is before the general end time: with a general end of 100, a new
     * time of 120 is ignored and 90 is stored.
     */
    public void setEarlierOverrulingEndTime(EnsembleMember member, long endTime) {
        Arguments.require.notNull(member);

        OverrulingPeriods overrulingPeriods = getOverrulingPeriods();
        if (member == EnsembleMember.MAIN) {
            overrulingPeriods.endTime.accumulateAndGet(endTime, Math::min);
            return;
        }

        Long overrulingEndTime = overrulingPeriods.endTimePerEnsembleMember.get(member);
        if (overrulingEndTime == null) {
            if (endTime < overrulingPeriods.endTime.get()) CollectionUtils.replace(overrulingPeriods.endTimePerEnsembleMember, member, endTime);
            return;
        }
        if (endTime >= overrulingEndTime) return;
        CollectionUtils.replace(overrulingPeriods.endTimePerEnsembleMember, member, endTime);
    }

    /**
     * There is no null check on the ensemble here; each member goes through the single-member
     * setter.
     */
    public void setOverrulableEndTime(Ensemble ensemble, long endTime) {
        ensemble.forEach(m -> setOverrulableEndTime(m, endTime));
    }

    /**
     * Sets the main periods directly, whichever thread calls.
     */
    public void setMainOverrulingEndTime(long endTime) {
        mainOverrulingPeriods.endTime.set(endTime);
    }

    /**
     * Unlike setEarlierOverrulingEndTime, this may move an end time later. The task run
     * descriptor's maximum overruling end time is raised first, so it keeps the latest end ever
     * set by any thread.
     */
    public void setOverrulableEndTime(EnsembleMember member, long endTime) {
        Arguments.require.notNull(member);
        if (endTime > taskRunDescriptor.getMaxOverrulingEndTime()) taskRunDescriptor.setMaxOverrulingEndTime(endTime);

        OverrulingPeriods overrulingPeriods = getOverrulingPeriods();
        if (member == EnsembleMember.MAIN) {
            overrulingPeriods.endTime.set(endTime);
            return;
        }
        CollectionUtils.replace(overrulingPeriods.endTimePerEnsembleMember, member, endTime);
    }

    public void setOverrulableStartTime(Ensemble ensemble, long startTime) {
        ensemble.forEach(m -> setOverrulableStartTime(m, startTime));
    }

    public void setExternalForecastTime(String externalForecastId, long time) {
        CollectionUtils.replace(externalForecastTimes, externalForecastId, time);
    }

    public void setModuleInstancePartitions(IntMap<IntRange> moduleInstancePartitions) {
        this.moduleInstancePartitions = moduleInstancePartitions;
    }

    /**
     * A module instance without a stored range gives IntRange.NONE, never null.
     */
    public IntRange getModuleInstancePartitions(ModuleInstanceDescriptor moduleInstance) {
        return ObjectUtils.defaultIfNull(this.moduleInstancePartitions.get(moduleInstance.getIndex()), IntRange.NONE);
    }

    ModuleInstanceDescriptors getExplicitCompletedModuleInstanceDescriptors() {
        return explicitCompletedModuleInstanceDescriptors;
    }

    public void setExplicitCompletedModuleInstanceDescriptors(ModuleInstanceDescriptors explicitCompletedModuleInstanceDescriptors) {
        this.explicitCompletedModuleInstanceDescriptors = explicitCompletedModuleInstanceDescriptors;
    }

    public void setExplicitDeletedModuleInstanceTemporaryPartitions(IntMap<IntRange> explicitDeletedModuleInstanceTemporaryPartitions) {
        this.explicitDeletedModuleInstanceTemporaryPartitions = explicitDeletedModuleInstanceTemporaryPartitions;
    }

    public IntRange getExplicitDeletedModuleInstanceTemporaryPartitions(ModuleInstanceDescriptor moduleInstance) {
        return ObjectUtils.defaultIfNull(this.explicitDeletedModuleInstanceTemporaryPartitions.get(moduleInstance.getIndex()), IntRange.NONE);
    }

    /**
     * Returns Long.MIN_VALUE when no time was set for that external forecast.
     */
    public long getExternalForecastTime(String externalForecastId) {
        Long time = externalForecastTimes.get(externalForecastId);
        if (time == null) return Long.MIN_VALUE;
        return time;
    }

    /**
     * Returns a copy, or an empty map when none were set, so callers never hold the live map.
     */
    public Map<String, Long> getExternalForecastTimes() {
        if (externalForecastTimes.isEmpty()) return Collections.emptyMap();
        return new HashMap<>(externalForecastTimes);
    }

    public void addInputProduct(InputProduct product) {
        inputProducts.add(product);
    }

    /**
     * Returns NONE when empty; otherwise a new InputProducts over a list filled from the set.
     */
    public InputProducts getInputProducts() {
        if (inputProducts.isEmpty()) return InputProducts.NONE;
        final java.util.List<InputProduct> list = new java.util.ArrayList<>(inputProducts.size());
        inputProducts.forEach(list::add);
        return new InputProducts(list);
    }

    /**
     * Private; public callers set start times per ensemble. Overwrites without comparing: the
     * general start for MAIN, and otherwise the member's own entry.
     */
    private void setOverrulableStartTime(EnsembleMember member, long startTime) {
        Arguments.require.notNull(member);
        OverrulingPeriods overrulingPeriods = getOverrulingPeriods();
        if (member == EnsembleMember.MAIN) {
            overrulingPeriods.startTime.set(startTime);
            return;
        }
        CollectionUtils.replace(overrulingPeriods.startTimePerEnsembleMember, member, startTime);
    }

    public long getLastObservationTime() {
        return lastObservationTime.get();
    }

    public void setLastObservationTime(long lastObservationTime) {
        this.lastObservationTime.set(lastObservationTime);
    }

    /**
     * Records the first time a module instance starts executing, using the database server clock
     * where a SQL data source exists and the local clock otherwise. Later executions of the same
     * instance return early, so the pending duration in the table is updated at most once per
     * instance per run.
     */
    public synchronized void markModuleInstanceExecuted(ModuleInstanceDescriptor moduleInstance) throws DataStoreException {
        try {
            if (moduleInstance.isNone()) return;

            ExtendedDataSource dataSource = dataStore.isInMemoryTestDataStore() ? null : dataStore.getSqlDataSource();
            long startTime = dataSource == null ? System.currentTimeMillis() : dataSource.getCurrentServerTime();

            // Only a call that gets Long.MIN_VALUE back, meaning no earlier start was stored, goes
            // on.
            long firstExecutionStartTime = moduleInstanceStartTimes.putIfAbsent(moduleInstance.getIndex(), startTime, Long.MIN_VALUE);
            if (firstExecutionStartTime != Long.MIN_VALUE) return;
            if (!moduleInstance.isUpdateModuleRunTimesOnCompletion()) return;
            // The ModuleRunTimes table is only kept in a database of the newer SQL layer.
            if (dataSource == null) return;

            new ModuleRunTimesTable(dataSource)
                    .updatePendingDurationMillis(taskRunDescriptor.getMasterControllerId(), workflowDescriptor.getId(),
                            moduleInstance.getId(), taskRunDescriptor.getDispatchTime());
        } catch (Exception e) {
            // Every failure, including SQL errors from the server clock, is converted to a
            // DataStoreException.
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Overwrites on every call, so the last finish wins. It uses the local clock even where start
     * times come from the server.
     */
    public synchronized void markModuleInstanceFinished(ModuleInstanceDescriptor moduleInstance) {
        if (moduleInstance.isNone()) return;
        long endTime = System.currentTimeMillis();
        moduleInstanceEndTimes.put(moduleInstance.getIndex(), endTime, Long.MIN_VALUE);
    }

    public synchronized long getModuleInstanceStartTime(ModuleInstanceDescriptor moduleInstance) {
        if (moduleInstance.isNone()) return Long.MIN_VALUE;
        return moduleInstanceStartTimes.get(moduleInstance.getIndex(), Long.MIN_VALUE);
    }

    private synchronized long getModuleInstanceEndTime(ModuleInstanceDescriptor moduleInstance) {
        if (moduleInstance.isNone()) return Long.MIN_VALUE;
        return moduleInstanceEndTimes.get(moduleInstance.getIndex(), Long.MIN_VALUE);
    }

    /**
     * An id prefixed "GROUP_" stands for a module instance group. Its start is the earliest start
     * of any instance in that group; instances that never started count as Long.MAX_VALUE, so they
     * never win. The asserts expect at least one started instance in the group, or a started
     * single instance.
     */
    public synchronized long getModuleInstanceStartTime(ModuleRunDescriptor moduleRunDescriptor) {
        String moduleInstanceIdOrPrefixedGroupId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
        if (moduleInstanceIdOrPrefixedGroupId.startsWith("GROUP_")) {
            String groupId = moduleInstanceIdOrPrefixedGroupId.substring("GROUP_".length());
            LongOutput startTime = Output.of(Long.MAX_VALUE);
            regionConfig.getModuleInstanceDescriptors().forEachWhere(
                    moduleInstance -> TextUtils.equals(moduleInstance.getGroup().getId(), groupId),
                    moduleInstance -> startTime.set(Math.min(startTime.get(), moduleInstanceStartTimes.get(moduleInstance.getIndex(), Long.MAX_VALUE))));
            assert startTime.get() != Long.MAX_VALUE;
            return startTime.get();
        }

        ModuleInstanceDescriptor moduleInstance = regionConfig.getModuleInstanceDescriptors().get(moduleInstanceIdOrPrefixedGroupId);
        assert moduleInstance != null;
        long startTime = moduleInstanceStartTimes.get(moduleInstance.getIndex(), Long.MAX_VALUE);
        assert startTime != Long.MAX_VALUE;
        return startTime;
    }

    @Nullable
    public Period getOverrulingViewPeriod(Ensemble ensemble) {
        long startTime = getOverrulingStartTime(ensemble);
        long endTime = getOverrulingEndTime(ensemble);
        if (startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE) return null;
        return new Period(startTime, endTime);
    }

    /**
     * The start is chosen in this order: shifting all states to time0 wins, then a cold state
     * overrule from the loop runner, then a cold selection in the task properties, then the
     * overruling start periods, then the start of a warm selection's search period. Long.MIN_VALUE
     * means there is no start.
     */
    public long getOverrulingStartTime(Ensemble ensemble) {
        if (workflowDescriptor.isShiftAllExportedStatesToTime0()) return taskRunDescriptor.getTime0();
        if (!stateSelectionOverruledByWorkflowLoopRunner.isNone())
            return stateSelectionOverruledByWorkflowLoopRunner.getColdStateTime(taskRunDescriptor.getTime0());

        // The task properties hold the module instance form: a cold selection keeps its time as an
        // offset from time0.
        ModuleInstanceStateSelection stateSelection = taskProperties.getStateSelection();
        if (stateSelection instanceof ColdModuleInstanceStateSelection)
            return taskRunDescriptor.getTime0() + ((ColdModuleInstanceStateSelection) stateSelection).getRelativeColdStateTime();

        OverrulingPeriods overrulingPeriods = getOverrulingPeriods();
        long startTime = getOverrulingStartTime(overrulingPeriods, ensemble);
        if (startTime == Long.MIN_VALUE && overrulingPeriods != mainOverrulingPeriods)
            startTime = getOverrulingStartTime(mainOverrulingPeriods, ensemble);
        if (startTime != Long.MIN_VALUE) return startTime;

        if (stateSelection instanceof WarmModuleInstanceStateSelection)
            return ((WarmModuleInstanceStateSelection) stateSelection).getStateSearchPeriod().getPeriod(taskRunDescriptor.getTime0()).getStartTime();

        return Long.MIN_VALUE;
    }

    /**
     * Long.MIN_VALUE means unset, so any member time replaces it; otherwise the earliest time
     * wins. For example, an unset general start with members at 50 and 30 gives 30, while a
     * general start of 40 with a member at 50 gives 40.
     */
    private static long getOverrulingStartTime(OverrulingPeriods overrulingPeriods, Ensemble ensemble) {
        long startTime = overrulingPeriods.startTime.get();
        if (ensemble == Ensemble.ONLY_MAIN) return startTime;

        int size = ensemble.size();
        for (int i = 0; i < size; i++) {
            Long memberStartTime = overrulingPeriods.startTimePerEnsembleMember.get(ensemble.get(i));
            if (memberStartTime != null && (startTime == Long.MIN_VALUE || memberStartTime < startTime)) startTime = memberStartTime;
        }
        return startTime;
    }

    public void markErrorLogged() {
        errorLogged.set(true);
    }

    public boolean isErrorLogged() {
        return errorLogged.get();
    }

    public void resetErrorLogged() {
        errorLogged.set(false);
    }

    public void markWarningLogged() {
        warningLogged.set(true);
    }

    public boolean isWarningLogged() {
        return warningLogged.get();
    }

    public boolean existingValuesOverwrittenWithMissings() {
        return !existingValueOverwrittenByMissingConfigFile.isNone();
    }

    public boolean isRunningInEnsembleLoop() {
        return getThreadLocalInfo().runningInEnsembleLoop;
    }

    public boolean isRunningInLocationLoop() {
        return getThreadLocalInfo().runningInLocationLoop;
    }

    /**
     * Nesting is refused: entering a loop while already in one on the same thread throws, while
     * leaving (false) is always allowed.
     */
    public void setRunningInEnsembleLoop(boolean runningInEnsembleLoop) {
        ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
        ExceptionUtils.illegalStateWhen(runningInEnsembleLoop && threadLocalInfo.runningInEnsembleLoop, "Nested ensemble loops not allowed");
        threadLocalInfo.runningInEnsembleLoop = runningInEnsembleLoop;
    }

    public void setRunningInLocationLoop(boolean runningInLocationLoop) {
        ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
        ExceptionUtils.illegalStateWhen(runningInLocationLoop && threadLocalInfo.runningInLocationLoop, "Nested location loops not allowed");
        threadLocalInfo.runningInLocationLoop = runningInLocationLoop;
    }

    /**
     * Resets the parallel-branch duplicate tracking, so a later parallel block may write series an
     * earlier block already wrote.
     */
    public void clearWrittenTimeSeriesPerThread() {
        writtenTimeSeriesGroupPerThread.clear();
    }

    public boolean isRunningInEnsembleOrLocationLoop() {
        return isRunningInEnsembleLoop() || isRunningInLocationLoop();
    }

    /**
     * Switching transformations archives the previous one's output keys into the shared lists,
     * when it wrote any, then resets the per-transformation flags and starts a new empty key set.
     * Passing null ends the transformation without a new set. Setting the same id again does
     * nothing.
     */
    public void setRunningTransformationProcessId(@Nullable String runningTransformationProcessId) {
        ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
        if (TextUtils.equals(threadLocalInfo.runningTransformationProcessId, runningTransformationProcessId)) return;

        synchronized (transformationProcessOutput) {
            if (threadLocalInfo.runningTransformationProcessId != null && !Objects.requireNonNull(threadLocalInfo.runningTransformationProcessOutput).isEmpty()) {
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

    public void setRunningTransformationSplitRunPeriodIndex(int splitRunPeriodIndex) {
        getThreadLocalInfo().runningTransformationSplitRunPeriodIndex = splitRunPeriodIndex;
    }

    @Nullable
    private String getRunningTransformationProcessId() {
        return getThreadLocalInfo().runningTransformationProcessId;
    }

    public void setRunningTransformationFillsGaps(boolean runningTransformationFillsGaps) {
        getThreadLocalInfo().runningTransformationFillsGaps = runningTransformationFillsGaps;
    }

    /**
     * Each addition is divided by the parallel thread count: with 4 threads each adding 2 s, the
     * counter grows by 4 × 0.5 s = 2 s.
     */
    public void incrementDataStoreAccessTime(ElapsedTime increment) {
        dataStoreAccessTime.addAndGet(increment.toNanos() / ThreadUtils.getParallelThreadCount());
    }

    public void incrementTimeSeriesMarshalTime(ElapsedTime increment) {
        timeSeriesMarshalTime.addAndGet(increment.toNanos() / ThreadUtils.getParallelThreadCount());
    }

    public void incrementTimeSeriesUnmarshalTime(ElapsedTime increment) {
        timeSeriesUnmarshalTime.addAndGet(increment.toNanos() / ThreadUtils.getParallelThreadCount());
    }

    void incrementBytesSegmentLoadTime(ElapsedTime increment) {
        bytesSegmentLoadTime.addAndGet(increment.toNanos() / ThreadUtils.getParallelThreadCount());
    }

    public void incrementPrimaryValidationRunTime(ElapsedTime increment) {
        primaryValidationRuntime.addAndGet(increment.toNanos() / ThreadUtils.getParallelThreadCount());
    }

    public void incrementTimeSeriesWritten(int count) {
        if (count == 0) return;
        timeSeriesWrittenCount.addAndGet(count);
    }

    public void incrementTimeSeriesRead(int count) {
        if (count == 0) return;
        timeSeriesReadCount.addAndGet(count);
    }

    /**
     * Added undivided, unlike the other time counters.
     */
    public void incrementThreadedTime(ElapsedTime increment) {
        threadedTime.addAndGet(increment.toNanos());
    }

    public void incrementLoggingTime(long increment) {
        loggingTime.addAndGet(increment / ThreadUtils.getParallelThreadCount());
    }

    public void incrementLoggingTime(ElapsedTime increment) {
        incrementLoggingTime(increment.toNanos());
    }

    public void incrementExecutableRuntime(String executableId, ElapsedTime increment) {
        incrementRunTime(executableRunTimes, executableId, increment, ThreadUtils.getParallelThreadCount());
    }

    /**
     * Module times use a divisor of 1, so they are not scaled by the thread count.
     */
    public void incrementModuleRuntime(Class<?> moduleClass, ElapsedTime increment) {
        incrementRunTime(moduleRunTimes, moduleClass, increment, 1);
    }

    /**
     * Uses get, then putIfAbsent: when two threads create a counter for the same key at once, the
     * one that loses adopts the counter already stored, so no time is dropped.
     */
    private static <T> void incrementRunTime(ConcurrentMap<T, AtomicLong> times, T key, ElapsedTime increment, int threadCount) {
        AtomicLong atomicTime = times.get(key);
        if (atomicTime == null) {
            atomicTime = new AtomicLong(0);
            AtomicLong ignored = times.putIfAbsent(key, atomicTime);
            if (ignored != null) atomicTime = ignored;
        }
        atomicTime.addAndGet(increment.toNanos() / threadCount);
    }

    public WorkflowDescriptor getWorkflowDescriptor() {
        return workflowDescriptor;
    }

    public Timeout getTimeout() {
        return timeout;
    }

    @Nullable
    public UnmodifiableSet<ModifierType> getEnabledModifierTypes() {
        return enabledModifierTypes;
    }

    public ArchiveMetaDataBuilder getArchiveMetaDataBuilder() {
        return archiveMetaDataBuilder;
    }

    /**
     * Builds the one-line cost report. Modules and executables above 2% of the run time come
     * first, followed by datastore, marshalling, cache, database, file, logging, GC, CPU, memory
     * and lock figures. Each call also lowers the module counter of the class named below, so
     * repeated calls build on earlier ones.
     */
    public String getRuntimeInfoText() {

        OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ExtendedDataSource dataSource = dataStore.getSqlDataSource();

        long endCpuTime = operatingSystemMXBean.getProcessCpuTime();
        long endGcTime = SystemUtils.getGcNanos();
        // The executable time not yet subtracted by an earlier call is subtracted from the stored
        // module counter of the class named in the string, not from a copy. The report then shows
        // that module without its executables, which is why it is labelled "(without executables)".
        if (executableRunTimes != null) {
            long totalExecutableRunTime = 0;
            for (AtomicLong time : executableRunTimes.values()) totalExecutableRunTime += time.get();
            // For example, if executables total 5 s at the first call and 8 s at the second, 5 s
            // and then 3 s are subtracted.
            long newExecutableRunTime = totalExecutableRunTime - subtractedExecutableRunTime;
            subtractedExecutableRunTime = totalExecutableRunTime;
            for (Map.Entry<Class<?>, AtomicLong> entry : moduleRunTimes.entrySet()) {
                if (!TextUtils.equals(entry.getKey().getName(), "nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter")) continue;
                entry.getValue().addAndGet(-newExecutableRunTime);
            }
        }

        // Fixed here, before the lists below, because their 2% filter and every percentage divide
        // by it.
        totalRunNano = elapsedTime.toNanos();
        StringBuilder text = new StringBuilder(100);
        addModuleRunTimesInfoText(text);
        addExecutableRunTimeSeriesInfoText(text);

        TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
        text.append(String.format("datastore %s  ", formatDuration(dataStoreAccessTime.get())));
        if (timeSeriesMarshalTime.get() > 0) text.append(String.format("time series marshal %s  ", formatDuration(timeSeriesMarshalTime.get())));
        if (timeSeriesUnmarshalTime.get() > 0) text.append(String.format("time series unmarshal %s  ", formatDuration(timeSeriesUnmarshalTime.get())));
        if (bytesSegmentLoadTime.get() > 0) text.append(String.format("reading grid data %s  ", formatDuration(bytesSegmentLoadTime.get())));
        if (primaryValidationRuntime.get() != 0) text.append(String.format("primary validation %s  ", formatDuration(primaryValidationRuntime.get())));
        text.append(String.format("cache files %s %s  ", ByteSize.toStringLazy(timeSeriesBlobs.getLoadedCacheFileBytes()), formatSpeed(timeSeriesBlobs.getLoadedCacheFileBytes(), timeSeriesBlobs.getLoadedCacheFileNanos())));

        // The database part appears only when queries were made since construction. This also
        // keeps the per-query division in getBytesReadAndSpeedText from dividing by a zero count.
        if (dataSource != null && startTotalQueryCount != dataSource.getTotalQueryCount()) text.append(String.format("database %s  ", getBytesReadAndSpeedText()));
        text.append(String.format("reloaded %s  ", ByteSize.toStringLazy(timeSeriesBlobs.getReloadedBytes())));

        text.append(String.format("time series read %s (unique=%d, view period=%s)  ",
                timeSeriesReadCount, nonTemporaryReadTimeSeries.size(), TimeSpan.formatTimeSpanLazy(nonTemporaryReadTimeSeries.getTimeSpan())));
        text.append(String.format("time series written %s (modified=%d, write period=%s, modified period=%s)  ",
                timeSeriesWrittenCount, nonTemporaryWrittenTimeSeries.size(),
                TimeSpan.formatTimeSpanLazy(nonTemporaryWrittenTimeSeries.getTimeSpan()),
                TextUtils.defaultIfNull(TimeSpan.formatTimeSpan(taskRunDescriptor.getTimeSeriesOutputTimeSpanMillis()), "0s")));

        long compressionNanos = dataStore.getRuns().getTimeSeriesBlobs().getGZCompressionNanos() + Floats.getCompressNanos() - startCompressionNanos;
        // Nanoseconds are converted to milliseconds for the time span formatter.
        text.append(String.format("compression %s ", TimeSpan.formatTimeSpanLazy(compressionNanos / 1_000_000)));

        long endFileAccessTime = FileUtils.getTotalReadNanos() + FileUtils.getTotalWriteNanos() - startFileAccessTime;
        long endByteCount = FileUtils.getTotalReadBytes() + FileUtils.getTotalWriteBytes() - startByteCount;
        text.append(String.format("files %s  %s ", formatDuration(endFileAccessTime), ByteSize.formatSpeed(endByteCount, endFileAccessTime)));

        text.append(String.format("logging %s  ", formatDuration(loggingTime.get())));
        text.append(String.format("gc %s  ", formatDuration(endGcTime - startGcStartTime)));
        text.append(String.format("gc cleared cache entries %d  ", CacheUtils.getGcClearCount() - startCacheGcClearCount));

        long wallClockTime = threadedTime.get();
        if (wallClockTime > 0) text.append(String.format("ensemble/location loop parallel %s  ", formatDuration(wallClockTime)));

        // CPU time is shown as a share of the wall-clock run time, so it goes above 100% when more
        // than one core was busy.
        text.append(String.format("cpu %s  ", formatPercentage(endCpuTime - startCpuStartTime)));
        text.append(String.format("max mem. %s  ", ByteSize.toStringLazy(MemoryManager.getMaxMemoryAfterGC())));
        text.append(String.format("index mem. %s  ", ByteSize.toStringLazy(timeSeriesBlobs.getIndexMemUsage())));
        text.append(String.format("db con. acquire time %s  ", formatDuration(dataSource == null ? 0L : dataSource.getConnectionAcquireNanos() - startConnectionAcquiredNanos)));
        text.append(String.format("lock. acquire time %s  ", formatDuration(ThreadUtils.getLockAcquireNanos())));

        appendWarningExistingValueOverwrittenByMissing(text);
        return text.toString();
    }

    /**
     * Sorts the counters through a rank array and walks it from the end, so modules print largest
     * first; those under 2% of totalRunNano are left out.
     */
    private void addModuleRunTimesInfoText(StringBuilder text) {
        double[] runTimes = new double[moduleRunTimes.size()];
        int index = 0;

        for (AtomicLong runTime : moduleRunTimes.values()) runTimes[index++] = runTime.get();
        int[] ranks = IntArrayUtils.create(0, moduleRunTimes.size() - 1);
        SortUtils.sort(runTimes, ranks, 0, runTimes.length);
        @SuppressWarnings("unchecked")
        Map.Entry<Class<?>, AtomicLong>[] entries = Clasz.entries.newArrayFrom(moduleRunTimes.entrySet());

        for (int i = ranks.length - 1; i >= 0; i--) {
            Map.Entry<Class<?>, AtomicLong> entry = entries[ranks[i]];
            long value = entry.getValue().get();
            if ((double) value / totalRunNano < 0.02) continue;
            if (TextUtils.equals(entry.getKey().getName(), "nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter")) {
                text.append(String.format("%s (without executables) %s  ", entry.getKey().getSimpleName(), formatDuration(value)));
            } else {
                text.append(String.format("%s %s  ", entry.getKey().getSimpleName(), formatDuration(value)));
            }
        }
    }

    /**
     * Same ranking and 2% cut as the module list, applied to executables by id.
     */
    private void addExecutableRunTimeSeriesInfoText(StringBuilder text) {
        double[] runTimes = new double[executableRunTimes.size()];
        int index = 0;

        for (AtomicLong runTime : executableRunTimes.values()) runTimes[index++] = runTime.get();
        int[] ranks = IntArrayUtils.create(0, executableRunTimes.size() - 1);
        SortUtils.sort(runTimes, ranks);
        @SuppressWarnings("unchecked")
        Map.Entry<String, AtomicLong>[] entries = Clasz.entries.newArrayFrom(executableRunTimes.entrySet());

        for (int i = ranks.length - 1; i >= 0; i--) {
            Map.Entry<String, AtomicLong> entry = entries[ranks[i]];
            long value = entry.getValue().get();
            if ((double) value / totalRunNano < 0.02) continue;
            text.append(String.format("%s %s  ", entry.getKey(), formatDuration(value)));
        }
    }

    private void appendWarningExistingValueOverwrittenByMissing(StringBuilder text) {
        if (existingValueOverwrittenByMissingConfigFile.isNone()) return;
        text.append(String.format(" WARN existing value overwritten by missing by %s %s",
                existingValueOverwrittenByMissingConfigFile.getOriginalFileName(), existingValueOverwrittenByMissingTransformationProcessId));
    }

    /**
     * Every occurrence is logged, but only the first module config file and transformation id are
     * kept for the warning appended to the report.
     */
    public void logWarnExistingValueOverwrittenByMissing(FewsTimeSeriesHeader header, long time) {
        String runningTransformationProcessId = TextUtils.defaultIfNull(getRunningTransformationProcessId(), "");
        ConfigFile runningModuleConfigFile = getRunningModuleConfigFile();
        log.warn("Existing value overwritten by missing by %s %s at %s for %s", runningModuleConfigFile, runningTransformationProcessId, DateUtils.toDate(time), header.getTimeSeriesGroup());
        if (!existingValueOverwrittenByMissingConfigFile.isNone()) return;
        existingValueOverwrittenByMissingConfigFile = runningModuleConfigFile;
        existingValueOverwrittenByMissingTransformationProcessId = runningTransformationProcessId;
    }

    public boolean isLogTaskRunIdForEveryLogMessage() {
        return logTaskRunIdForEveryLogMessage;
    }

    public void setLogTaskRunIdForEveryLogMessage(boolean logTaskRunIdForEveryLogMessage) {
        this.logTaskRunIdForEveryLogMessage = logTaskRunIdForEveryLogMessage;
    }

    /**
     * Gives database figures since construction. The duration is query time plus blob read time,
     * the speed is bytes per second of that duration, and milliseconds per query use query time
     * only. For example, 10_000_000 bytes in 2 s is 5_000_000 bytes per second.
     */
    private String getBytesReadAndSpeedText() {
        ExtendedDataSource dataSource = dataStore.getSqlDataSource();

        long queryDuration = dataSource.getTotalQueryNanos() - startTotalQueryNanos;
        long duration = queryDuration + dataSource.getTotalReadFromBlobHandleNanos() - startTotalReadFromBlobHandleNanos;
        long rowCount = dataSource.getTotalQueryRowCount() - startTotalQueryRowCount;
        long byteCount = dataSource.getTotalByteReadCount() - startTotalByteReadCount;
        long queryCount = dataSource.getTotalQueryCount() - startTotalQueryCount;
        float speed = byteCount / (duration / 1_000f / 1_000f / 1_000f);
        long queryTimeMs = queryDuration / 1_000 / 1_000;
        return String.format("%s (%s,  %s/s, %d queries, %d ms/query , %d rows)",
                ByteSize.toStringLazy(byteCount), formatDuration(duration), ByteSize.toString((long) speed), queryCount, queryTimeMs / queryCount, rowCount);
    }

    /**
     * Rounds to whole seconds and splits them into minutes (h) and remaining seconds (m), followed
     * by the share of total run time. For example, 125 s gives "2m 5s" and 3725 s gives "62m 5s";
     * under a minute only the seconds appear.
     */
    private String formatDuration(long duration) {
        int seconds = MathUtils.round(duration / 1_000_000_000d);
        int m = seconds % 60;
        int h = seconds / 60;
        return h == 0 ? m + "s " + formatPercentage(duration) : h + "m " + m + "s " + formatPercentage(duration);
    }

    /**
     * Returns "0%" until getRuntimeInfoText has set totalRunNano.
     */
    private String formatPercentage(long partTime) {
        long totalTime = totalRunNano;
        if (totalTime == 0) return "0%";
        return MathUtils.round((double) partTime / totalTime * 100) + "%";
    }

    /**
     * Empty when less than one second was measured; otherwise mebibytes per second with one
     * decimal, so 52_428_800 bytes in 2 s gives 25.0 MB/s.
     */
    private static String formatSpeed(long byteCount, long time) {
        if (time < 1_000_000_000) return "";
        return TextUtils.format((float) byteCount / (1024 * 1024) / (time / 1_000_000_000f), '.', 1, 1, new char[10]) + " MB/s";
    }

    /**
     * Explicit module par files and module dataset files in a what-if scenario are obsolete,
     * but are still applied when the scenario specifies them.
     */
    private ActiveConfigFiles getActiveConfigFiles(Config config) throws DataStoreException {
        WhatIfScenarioDescriptor whatIfDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
        if (whatIfDescriptor == null || whatIfDescriptor.isNone()) return config.getDefaultConfigFiles(); // TaskProperties(workflowId) leaves it null
        // A descriptor that carries its own what-if object also uses the defaults; only a stored
        // scenario is looked at below.
        if (whatIfDescriptor.getWhatIf() != null) return config.getDefaultConfigFiles();

        // process triggered by what-if scenario
        WhatIfScenario whatIfScenario = whatIfDescriptor.getWhatIfScenario();
        if (whatIfScenario == null)
            throw new DataStoreException(String.format("What-if scenario for existing task removed from database  %s", whatIfDescriptor.getId()));

        // The scenario names the files (name and version); the config selects the actives for them.
        nl.ixvodex.fews.system.data.config.files.FileDescriptor[] moduleParFiles = whatIfScenario.getSpecificModuleParFiles();
        nl.ixvodex.fews.system.data.config.files.FileDescriptor[] moduleDataSetFiles = whatIfScenario.getSpecificModuleDataSetFiles();
        // Without specific files, the defaults are used.
        if (moduleParFiles.length == 0 && moduleDataSetFiles.length == 0) return config.getDefaultConfigFiles();


        // the what-if scenario specifies module par or dataset files, so the actives are not the defaults
        log.debug("Explicit version of  module par file and module dataset in what-if is obsolete. Use properties instead FEWS-13609");
        // Every kind keeps its defaults except module par and module dataset files, which are the
        // actives for the files the scenario names.
        ConfigFileSelection systemConfigFiles = config.getSystemConfigFiles().getDefaults();
        ConfigFileSelection regionConfigFiles = config.getRegionConfigFiles().getDefaults();
        ConfigFileSelection idMapFiles = config.getIdMapFiles().getDefaults();
        ConfigFileSelection unitConversionsFiles = config.getUnitConversionsFiles().getDefaults();
        ConfigFileSelection flagConversionsFiles = config.getFlagConversionsFiles().getDefaults();
        ConfigFileSelection travelTimesFiles = config.getTravelTimesFiles().getDefaults();
        ConfigFileSelection correlationSetsFiles = config.getCorrelationEventSetsFiles().getDefaults();
        ConfigFileSelection coefficientSetsFiles = config.getCoefficientSetsFiles().getDefaults();
        ConfigFileSelection workflowFiles = config.getWorkflowFiles().getDefaults();
        ConfigFileSelection moduleFiles = config.getModuleConfigFiles().getDefaults();
        ConfigFileSelection moduleParFileSelection = config.getModuleParFiles().getActives(moduleParFiles);
        ConfigFileSelection moduleDataSetFileSelection = config.getModuleDataSetFiles().getActives(moduleDataSetFiles);
        ConfigFileSelection displayConfigFiles = config.getDisplayConfigFiles().getDefaults();
        ConfigFileSelection reportTemplateFiles = config.getReportTemplateFiles().getDefaults();
        ConfigFileSelection reportImageFiles = config.getReportImageFiles().getDefaults();
        ConfigFileSelection mapLayerFiles = config.getMapLayerFiles().getDefaults();
        ConfigFileSelection iconFiles = config.getIconFiles().getDefaults();
        ConfigFileSelection rootConfigFiles = config.getRootConfigFiles().getDefaults();
        ConfigFileSelection piServiceConfigFiles = config.getPiServiceConfigFiles().getDefaults();
        // This core keeps no web resource files among the active files; it has the PI client
        // files there instead, and no system config files.
        ConfigFileSelection piClientConfigFiles = config.getPiClientConfigFiles().getDefaults();
        ConfigFileSelection coldStatesConfigFiles = config.getColdStatesConfigFiles().getDefaults();

        return new ActiveConfigFiles(regionConfigFiles, idMapFiles, unitConversionsFiles, flagConversionsFiles,
                travelTimesFiles, correlationSetsFiles, coefficientSetsFiles, workflowFiles, moduleFiles, moduleParFileSelection, moduleDataSetFileSelection,
                displayConfigFiles, reportTemplateFiles, reportImageFiles, mapLayerFiles, iconFiles, rootConfigFiles, piServiceConfigFiles, piClientConfigFiles, coldStatesConfigFiles);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStartDatabaseTime() {
        return startDatabaseTime;
    }

    public long getOriginalExpiryTime() {
        return originalExpiryTime;
    }

    public void setDownloadDataFromArchive(boolean downloadDataFromArchive) {
        getThreadLocalInfo().downloadDataFromArchive = downloadDataFromArchive;
    }

    public void setDownloadStatesFromArchive(boolean downloadStatesFromArchive) {
        getThreadLocalInfo().downloadStatesFromArchive = downloadStatesFromArchive;
    }

    public boolean isDownloadDataFromArchive() {
        return getThreadLocalInfo().downloadDataFromArchive;
    }

    public boolean isDownloadStatesFromArchive() {
        return getThreadLocalInfo().downloadStatesFromArchive;
    }

    public void setThreadLocalInfo(Properties properties, ConfigFile runningModuleConfigFile, byte defaultFlagSource, FlagSourceColumn flagSourceColumn) {
        ThreadLocalInfo threadLocalInfo = getThreadLocalInfo();
        threadLocalInfo.properties = properties;
        threadLocalInfo.runningModuleConfigFile = runningModuleConfigFile;
        threadLocalInfo.defaultFlagSource = defaultFlagSource;
        threadLocalInfo.flagSourceColumn = flagSourceColumn;
    }

    public Properties getLocalProperties() {
        return getThreadLocalInfo().properties;
    }

    public ConfigFile getRunningModuleConfigFile() {
        return getThreadLocalInfo().runningModuleConfigFile;
    }

    public byte getDefaultFlagSource() {
        return getThreadLocalInfo().defaultFlagSource;
    }

    public FlagSourceColumn getFlagSourceColumn() {
        return getThreadLocalInfo().flagSourceColumn;
    }

    /**
     * SSD activities use the current module runs as they are. Otherwise the base is a copy of the
     * currents, with temporary local currents rolled back except for IFD. The base is empty
     * instead when a cold state is selected and currents are not reused with it. Every active
     * module run named in the task properties is added on top; a reference to a missing task run
     * or module run fails.
     */
    private static ActiveModuleRuns createActiveModuleRuns(TaskRunDescriptor runDescriptor, TaskProperties properties, Runs runs) throws DataStoreException {
        TaskRunDescriptors taskRunDescriptors = runs.getTaskRunDescriptors();
        ModuleRunDescriptors moduleRunDescriptors = runs.getModuleRunDescriptors();
        ActiveModuleRuns activeModuleRuns;

        if (runDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
            return moduleRunDescriptors.getCurrents();
        }

        if (!properties.isColdStateSelected() || ModuleRunDescriptors.isCurrentSimulatedUsedWithColdStateSelection()) {
            activeModuleRuns = moduleRunDescriptors.getCurrents().duplicate();
            if (runDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.IFD)
                activeModuleRuns.rollbackTemporaryLocalCurrents();
        } else {
            activeModuleRuns = new ActiveModuleRuns();
        }

        for (TripleKey<String, String, String> keys : properties.getActiveModuleRunKeys()) {
            String taskRunId = keys.getKey0();
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
            if (taskRunDescriptor == null) throw new DataStoreException(String.format("Invalid task properties %s %s, " +
                    "active module runs in task properties references a non-existing/deleted task run %s", runDescriptor.getTaskDescriptor().getId(), runDescriptor.getId(), taskRunId));
            String moduleInstanceIdOrGroupId = keys.getKey1();
            ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrGroupId, keys.getKey2());
            if (moduleRunDescriptor != null) {
                activeModuleRuns.put(moduleRunDescriptor, false, false, false);
            } else {
                throw new DataStoreException(String.format("Invalid task properties %s, active module runs in task properties references a non-existing/deleted module run %s/%s",
                        runDescriptor.getTaskDescriptor().getId(), taskRunId, moduleInstanceIdOrGroupId));
            }
        }
        return activeModuleRuns;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    /**
     * The partition comes from FssPartitionedRun, not from this instance, so the method is static.
     */
    public static short getPartitionIndex() {
        return FssPartitionedRun.getPartition();
    }

    /**
     * Combines the task run id with the current partition index and the partition count.
     */
    public String getDecoratedTaskRunId() {
        short partitionIndex = getPartitionIndex();
        short partitionCount = taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();
        return TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), partitionIndex, partitionCount);
    }

    @Nullable
    public String getEncodedPartitionSequence() {
        return encodedPartitionSequence;
    }

    @Nullable
    public String getForecastingShellId() {
        return taskRunDescriptor.getForecastingShellId(getPartitionIndex());
    }

    /**
     * Non-partitioned runs, and runs without an encoded partition sequence, count as active for
     * every range.
     */
    public boolean isAnyPartitionActive(IntRange partitions) {
        if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) return true;
        if (encodedPartitionSequence == null) return true;
        return partitions.contains(getPartitionIndex());
    }

    /**
     * A task with its own run expiry keeps its original expiry. Otherwise the expiry is the
     * database start time plus the configured days, 30 by default: 30 × 86_400_000 = 2_592_000_000
     * ms, which is beyond int range, so the product is taken in long. With
     * preventTaskRunPropertiesExtension, the result never passes the original expiry.
     */
    public long getDefaultExpiryTime(boolean preventTaskRunPropertiesExtension) {
        if (taskProperties.getRunExpiryMillis() != Long.MIN_VALUE) return originalExpiryTime;
        long defaultExpiryTime = startDatabaseTime + expiryTimeSpanMillis;
        if (preventTaskRunPropertiesExtension) return Math.min(defaultExpiryTime, originalExpiryTime);
        return defaultExpiryTime;
    }

    @Nullable
    public RowIdSet getDisapprovedExternalForecastRowIds() {
        return disapprovedExternalForecastRowIds;
    }

    public void addEventActionLogMessage(String message) {
        eventActionLogMessages.add(message);
    }

    public void logEventActionMessages() {
        // Logged at info level in the order the messages were added.
        for (String s : eventActionLogMessages.build()) log.info(s);
    }

    public int getWorkflowNodeIndex() {
        return workflowNodeIndex;
    }

    /**
     * Progress listeners fire only when the value actually changes.
     */
    public void setWorkflowNodeIndex(int workflowNodeIndex) {
        if (this.workflowNodeIndex == workflowNodeIndex) return;
        this.workflowNodeIndex = workflowNodeIndex;
        dataStore.getRuns().getTaskRunDescriptors().fireLocalRunProgressListener(taskRunDescriptor);
    }

    public int getProgressPercentage() {
        return progressPercentage;
    }

    public void setProgressPercentage(int progressPercentage) {
        if (this.progressPercentage == progressPercentage) return;
        this.progressPercentage = progressPercentage;
        dataStore.getRuns().getTaskRunDescriptors().fireLocalRunProgressListener(taskRunDescriptor);
    }

    public Caches getCaches() {
        return caches;
    }

    /**
     * Writes pending and run durations for completed module instances that update run times on
     * completion. Instances already marked explicitly completed are skipped unless
     * ensureUpdatePendingDurations is set. For a partitioned run, the earliest creation times of
     * earlier partitions are loaded only when forced or on the last partition.
     */
    public void updateCompletedRunTimes(ModuleInstanceDescriptors completedModuleInstances, boolean ensureUpdatePendingDurations) throws Exception {
        // The ModuleRunTimes table is only kept in a database of the newer SQL layer.
        if (dataStore.getSqlDataSource() == null) return;
        ModuleRunTimesTable table = new ModuleRunTimesTable(dataStore.getSqlDataSource());
        boolean isPartitionedRun = taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun();
        // True when this partition's index equals the partition count, that is, this is the last
        // partition.
        boolean lastPartitionExecuted = taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == getPartitionIndex();
        IntLongMap earliestCreationTimes = !isPartitionedRun || !ensureUpdatePendingDurations && !lastPartitionExecuted ? new IntLongMap() :
                dataStore.getRuns().getModuleRunDescriptors().getSavedEarliestCreationTimes(taskRunDescriptor, regionConfig.getModuleInstanceDescriptors());

        completedModuleInstances.forEachWhere(moduleInstance -> moduleInstance.isUpdateModuleRunTimesOnCompletion()
                && (ensureUpdatePendingDurations || !explicitCompletedModuleInstanceDescriptors.contains(moduleInstance)), moduleInstance -> {
            IntRange partition = moduleInstancePartitions.get(moduleInstance.getIndex());
            // Instances with no stored partition range are skipped.
            if (partition == null) return;

            long startTime = getStartTime(earliestCreationTimes, moduleInstance, partition, ensureUpdatePendingDurations);
            if (startTime == Long.MIN_VALUE) return;

            long lastCreationTime = dataStore.getRuns().getTimeSeriesBlobs().newCreationTime();
            // The end is capped at the newest creation time. An instance that never finished
            // yields Long.MIN_VALUE and is skipped.
            long endTime = Math.min(lastCreationTime, getCompletionTime(ensureUpdatePendingDurations, moduleInstance, partition));
            if (endTime == Long.MIN_VALUE) return;

            // Pending is start minus dispatch, and run is end minus the later of dispatch and
            // start, both clamped at zero. For example, dispatch 1000, start 1300 and end 2000
            // give pending 300 and run 700; a start of 900 gives pending 0 and run 1000.
            long pendingDuration = Math.max(0, startTime - taskRunDescriptor.getDispatchTime());
            long runTime = Math.max(0, endTime - taskRunDescriptor.getDispatchTime() - pendingDuration);

            ModuleRunTime moduleRunTime = ModuleRunTime.clasz.newBuilder()
                    .workflowId(workflowDescriptor.getId())
                    .moduleInstanceId(moduleInstance.getId())
                    .pendingMillis(pendingDuration)
                    .partitionRange(partition)
                    .runTimeMillis(runTime)
                    .build();
            table.upsert(taskRunDescriptor.getMasterControllerId(), moduleRunTime);
        });
    }

    /**
     * When the range is just the current partition, the recorded first start is used. For a range
     * covering other partitions, single partitions are skipped and multi-partition ranges are
     * handled only on the last partition, both unless forced. The start is then the earliest saved
     * creation time, or else the minimum dispatch time over the range.
     */
    private long getStartTime(IntLongMap earliestCreationTimes, ModuleInstanceDescriptor moduleInstance, IntRange partition, boolean ensureUpdatePendingDurations) throws DataStoreException {
        long startTime = moduleInstanceStartTimes.get(moduleInstance.getIndex(), Long.MIN_VALUE);

        if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && !partition.fastEquals(IntRange.create(getPartitionIndex()))) {
            if (!ensureUpdatePendingDurations && partition.size() == 1) return Long.MIN_VALUE;
            if (!ensureUpdatePendingDurations && partition.size() > 1
                    && taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() != getPartitionIndex())
                return Long.MIN_VALUE;
            long earliestCreationTime = earliestCreationTimes.get(moduleInstance.getIndex(), Long.MIN_VALUE);
            if (earliestCreationTime != Long.MIN_VALUE) return earliestCreationTime;
            return dataStore.getRuns().getTaskRunDescriptors().getMinDispatchTime(taskRunDescriptor, partition);
        }

        return startTime;
    }

    /**
     * A forced update ends now; a range covering other partitions ends at their maximum completion
     * time; otherwise the recorded finish of this run is used.
     */
    private long getCompletionTime(boolean ensureUpdatePendingDurations, ModuleInstanceDescriptor moduleInstance, IntRange partition) throws DataStoreException {
        if (ensureUpdatePendingDurations) return dataStore.getRuns().getTimeSeriesBlobs().newCreationTime();
        if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && !partition.fastEquals(IntRange.create(getPartitionIndex())))
            return dataStore.getRuns().getTaskRunDescriptors().getMaxCompletionTime(taskRunDescriptor, partition);
        return getModuleInstanceEndTime(moduleInstance);
    }

    /**
     * Releases the run's caches.
     */
    void dispose() {
        caches.dispose();
    }

    /**
     * Holds the running module's properties, config file, flag source defaults, archive download
     * flags, the running transformation and the loop flags. The defaults mean that no module,
     * transformation or loop is running.
     */
    final static class ThreadLocalInfo {
        private Properties properties = Properties.NONE;
        private ConfigFile runningModuleConfigFile = ConfigFile.NONE;
        @Nullable
        private String runningTransformationProcessId = null;
        /**
         * Set after the first duplicate-output warning, so each transformation warns at most once.
         */
        private boolean runningTransformationConfigWarnLogged = false;
        private boolean downloadDataFromArchive = false;
        private boolean downloadStatesFromArchive = false;
        @Nullable
        private TimeSeriesKeys runningTransformationProcessOutput = null;
        private boolean runningTransformationFillsGaps = false;
        private FlagSourceColumn flagSourceColumn = FlagSourceColumn.NONE;
        private byte defaultFlagSource = 0;
        /**
         * 0 for the first split period; duplicate outputs are only reported then.
         */
        private int runningTransformationSplitRunPeriodIndex = 0;
        private boolean runningInEnsembleLoop = false;
        private boolean runningInLocationLoop = false;
    }

    /**
     * A start of Long.MIN_VALUE and an end of Long.MAX_VALUE mean unbounded. The per-member maps
     * override the general times for their members and are synchronized, because several threads
     * can reach the main instance.
     */
    final static class OverrulingPeriods {
        private final AtomicLong startTime = new AtomicLong(Long.MIN_VALUE);
        private final AtomicLong endTime = new AtomicLong(Long.MAX_VALUE);
        private final Map<EnsembleMember, Long> startTimePerEnsembleMember = Collections.synchronizedMap(new HashMap<>());
        private final Map<EnsembleMember, Long> endTimePerEnsembleMember = Collections.synchronizedMap(new HashMap<>());
    }
}
