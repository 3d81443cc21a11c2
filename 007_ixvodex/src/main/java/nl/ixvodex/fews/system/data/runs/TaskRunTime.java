/*
 * Holds the mutable state of one running task and collects its statistics. Construction takes a
 * snapshot of the task properties, region config, active config files, workflow, module runs and
 * process counters (CPU, GC, file and database totals). While modules run, callers report the time
 * series they read and write, written ensemble members, overruling start and end times, thread
 * counts and timing increments. Write reports are checked against ensemble-loop and
 * parallel-workflow rules, and breaches are logged as config errors. Per-thread ThreadLocalInfo
 * carries the running module's config file, properties and transformation process, and
 * getRuntimeInfoText turns the counters into a one-line summary relative to the start snapshot.
 */
package nl.ixvodex.fews.system.data.runs;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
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
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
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
import nl.ixvodex.util.TripleKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TaskRunTime {
    private static final Logger log = LogManager.getLogger();

    /**
     * Read once at class load from the global properties, default false. When true,
     * validateRunInLoopEnsembleMember lets a single-threaded ensemble loop write to series other
     * than the loop member without logging an error.
     */
    private static final boolean ALLOW_WRITE_TO_NON_ENSEMBLE_IN_ENSEMBLE_LOOP = GlobalProperties.getBoolean("allowWriteToNonEnsembleInEnsembleLoop", false);

    private final ArchiveMetaDataBuilder archiveMetaDataBuilder;
    private final TaskProperties taskProperties;
    private final ActiveModuleRuns activeModuleRuns;
    private final Set<SystemActivityDescriptor> archiveSystemActivityDescriptors = Collections.synchronizedSet(new HashSet<>());
    private final RegionConfig regionConfig;
    /**
     * Long.MIN_VALUE means no main start time has been set, and getOverrulingStartTime then falls
     * back to the state selection.
     */
    private final AtomicLong overrulingStartTime = new AtomicLong(Long.MIN_VALUE);
    /**
     * Main end time, where Long.MAX_VALUE means unbounded. setEarlierOverrulingEndTime only ever
     * lowers it, while setOverrulableEndTime overwrites it.
     */
    private final AtomicLong overrulingEndTime;
    private final Set<String> enabledModifierTypes;
    private final ActiveConfigFiles activeConfigFiles;
    private final WorkflowDescriptor workflowDescriptor;
    private final TaskRunDescriptor taskRunDescriptor;

    /**
     * Taken from VirtualTime, so it follows simulated time, whereas startDatabaseTime comes from
     * the database server clock in the constructors that have a data store.
     */
    private final long startTime = VirtualTime.currentTimeMillis();
    private final long startDatabaseTime;
    /**
     * Expiry of the task run at construction; getDefaultExpiryTime returns it or caps its result
     * to it.
     */
    private final long originalExpiryTime;
    /**
     * Per ensemble member overrides of the main start time; a member absent from this map uses the
     * main value.
     */
    private final Map<EnsembleMember, Long> overrulingStartTimePerEnsembleMember = Collections.synchronizedMap(new HashMap<EnsembleMember, Long>());
    /**
     * Per ensemble member overrides of the main end time; getOverrulingEndTime treats them
     * differently for a single member and for a whole ensemble.
     */
    private final Map<EnsembleMember, Long> overrulingEndTimePerEnsembleMember = Collections.synchronizedMap(new HashMap<EnsembleMember, Long>());
    /**
     * Keys and combined time span of every non-temporary series read; temporary reads are never
     * recorded.
     */
    private final TaskRunTimeSeries nonTemporaryReadTimeSeries = new TaskRunTimeSeries();
    private final TaskRunTimeSeries nonTemporaryWrittenTimeSeries = new TaskRunTimeSeries();
    /**
     * Written series are split by type so that isTimeSeriesChanged can look up temporary and
     * non-temporary writes separately.
     */
    private final TaskRunTimeSeries temporaryWrittenTimeSeries = new TaskRunTimeSeries();
    /**
     * Stays Long.MAX_VALUE until setLastObservationTime is called.
     */
    private final AtomicLong lastObservationTime = new AtomicLong(Long.MAX_VALUE);
    /**
     * Plain HashSet guarded by this object's monitor, because only the two synchronized methods
     * touch it.
     */
    private final Set<String> executedModuleInstanceIds = new HashSet<>(1);
    /**
     * Parallel lists: index i of transformationProcessIds names the process whose output keys sit
     * at index i of transformationProcessOutput. Both lists are changed only while holding the
     * lock on transformationProcessOutput.
     */
    private final List<String> transformationProcessIds = new ArrayList<>();
    private final List<TimeSeriesKeys> transformationProcessOutput = new ArrayList<>();
    /**
     * Maps each written group to the name of the first thread that wrote it, to detect two
     * parallel branches writing the same series. The map is cleared whenever an ensemble or
     * location loop ends.
     */
    private final Map<TimeSeriesGroup, String> writtenTimeSeriesGroupPerThread = Collections.synchronizedMap(new HashMap<TimeSeriesGroup, String>());
    /**
     * Number of threads currently running the workflow, at least 1. Most time counters divide
     * their increments by it, so parallel work is not counted several times.
     */
    private final AtomicInteger currentThreadCount = new AtomicInteger(1);
    private final AtomicBoolean runningInEnsembleLoop = new AtomicBoolean(false);
    private final AtomicBoolean runningInLocationLoop = new AtomicBoolean(false);
    private final AtomicBoolean errorLogged = new AtomicBoolean(false);
    private final AtomicBoolean warningLogged = new AtomicBoolean(false);
    /**
     * Per ensemble id, a pair of the written member set and a sorted Ensemble of those members.
     * The Ensemble is null until getWrittenEnsembleMembers builds it, and again after a new member
     * invalidates it.
     */
    private final Map<String, Box<Set<EnsembleMember>, Ensemble>> writtenEnsembleMembers = new HashMap<>(); // synchronized on the map itself
    /**
     * Accumulated nanoseconds per module class; counters are created on first use by
     * incrementRunTime.
     */
    private final ConcurrentMap<Class<?>, AtomicLong> moduleRunTimes = new ConcurrentHashMap<>();
    /**
     * Accumulated nanoseconds per executable path, already divided by the thread count when added.
     */
    private final ConcurrentMap<String, AtomicLong> executableRunTimes = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, Long> externalForecastTimes = new ConcurrentHashMap<>();
    private final AtomicLong dataStoreAccessTime = new AtomicLong(0L);
    private final AtomicLong primaryValidationRuntime = new AtomicLong(0L);
    /**
     * Process-wide file access nanoseconds at start; the summary reports only the time used since
     * then.
     */
    private final long startFileAccessTime = FileUtils.getTotalReadNanos() + FileUtils.getTotalWriteNanos();
    /**
     * Process-wide file byte count at start, subtracted in the summary in the same way.
     */
    private final long startByteCount = FileUtils.getTotalReadBytes() + FileUtils.getTotalWriteBytes();
    private final AtomicLong threadedTime = new AtomicLong(0L);
    private final AtomicLong loggingTime = new AtomicLong(0L);
    private final AtomicLong timeSeriesReadCount = new AtomicLong(0L);
    private final AtomicLong timeSeriesWrittenCount = new AtomicLong(0L);
    private final DataStore dataStore;
    /**
     * Plain list kept free of duplicates by addLocationSelectedAtRuntime, so indexes follow
     * insertion order.
     */
    private final ArrayList<Location> locationsSelectedAtRuntime = new ArrayList<>();
    /**
     * Database counters captured at start. The first two constructors and a missing data source
     * leave them zero, so differences are then measured from zero.
     */
    private final long startConnectionAcquiredNanos;
    private final long startTotalByteReadCount;
    private final long startTotalQueryNanos;
    private final long startTotalQueryCount;
    private final long startTotalQueryRowCount;
    /**
     * System.nanoTime at start; getRuntimeInfoText derives totalRunNano from it.
     */
    private final long startNanoTime;
    /**
     * Process CPU nanoseconds at start, the baseline for the summary's cpu percentage.
     */
    private final long startCpuStartTime;
    private final long startGcStartTime;
    /**
     * Filled only for partitioned runs and null otherwise.
     */
    private final RowIdSet invisibleExternalForecastRowIds;
    /**
     * Wall-clock nanoseconds of the run, updated only by getRuntimeInfoText. formatPercentage
     * divides by it, so percentages read 0% until that method has run.
     */
    private long totalRunNano = 0L;
    /**
     * NONE means the workflow loop runner has not overruled the task's own state selection.
     */
    private StateSelection stateSelectionOverruledByWorkflowLoopRunner = StateSelection.NONE;
    /**
     * First config file reported by logWarnExistingValueOverwrittenByMissing. It stays NONE until
     * then, which is what existingValuesOverwrittenWithMissings tests.
     */
    private volatile ConfigFile existingValueOverwrittenByMissingConfigFile = ConfigFile.NONE;
    private volatile String existingValueOverwrittenByMissingTransformationProcessId = null;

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
     * A selection set here takes priority over the task properties' state selection in
     * getOverrulingStartTime.
     */
    public void setStateSelectionOverruledByWorkflowLoopRunner(final ColdStateSelection stateSelectionOverruledByWorkflowLoopRunner) {
        this.stateSelectionOverruledByWorkflowLoopRunner = stateSelectionOverruledByWorkflowLoopRunner;
    }

    public StateSelection getStateSelectionOverruledByWorkflowLoopRunner() {
        return stateSelectionOverruledByWorkflowLoopRunner;
    }

    /**
     * Resets the flag set by markErrorLogged, so a later error can be detected anew through
     * isErrorLogged.
     */
    public void clearErrorLogged() {
        errorLogged.set(false);
    }

    /**
     * Per-thread state of the module running on a thread. Instances exist only after
     * setThreadLocalInfo or setDownloadDataFromArchive is called on that thread, and every getter
     * returns a default when none exists.
     */
    private static class ThreadLocalInfo {
        private Properties properties = null;
        private ConfigFile runningModuleConfigFile = null;
        private String runningTransformationProcessId = null;
        /**
         * Keeps the duplicate-output warning to one per running transformation process.
         */
        private boolean runningTransformationConfigWarnLogged = false;
        private boolean downloadDataFromArchive = false;
        /**
         * Keys written as external historical output by the running transformation process; null
         * while no process runs.
         */
        private TimeSeriesKeys runningTransformationProcessOutput = null;
        /**
         * When true, the running transformation fills gaps and its writes skip the
         * duplicate-output check.
         */
        private boolean runningTransformationFillsGaps = false;
        private FlagSourceColumn flagSourceColumn = FlagSourceColumn.NONE;
        private byte defaultFlagSource = 0;
    }

    private final ThreadLocal<ThreadLocalInfo> threadLocalInfo = new ThreadLocal<>();
    /**
     * Shared cache used when loading flag and unit conversions; dispose releases it.
     */
    private final Caches caches = new Caches();

    public boolean locationIsSelectedAtRuntime(final Location location){
        return locationsSelectedAtRuntime.contains(location);
    }

    public void addLocationSelectedAtRuntime(final Location location){
        // Skips duplicates, so each location appears once and indexes stay stable for
        // getAdditionalSelectedLocation.
        if (locationsSelectedAtRuntime.contains(location)) return;
        locationsSelectedAtRuntime.add(location);
    }

    public int outputLocationCount(){
        return locationsSelectedAtRuntime.size();
    }

    /**
     * Valid indexes run from 0 to outputLocationCount() minus 1; other values make ArrayList throw
     * IndexOutOfBoundsException.
     */
    public Location getAdditionalSelectedLocation(final int index){
        return locationsSelectedAtRuntime.get(index);
    }

    /**
     * Builds a run state from configuration alone without a data store. The database counters are
     * zero, the database start time equals the virtual start time and the original expiry is
     * unbounded.
     */
    public TaskRunTime(Config config, final ActiveModuleRuns activeModuleRuns, final TaskRunDescriptor taskRunDescriptor, final WorkflowDescriptor workflowDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
        regionConfig = config.unmarshalRegionConfig();
        taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        this.activeModuleRuns = activeModuleRuns;
        // No archive metadata is collected in this variant.
        archiveMetaDataBuilder = ArchiveMetaDataBuilder.NONE;
        overrulingEndTime = new AtomicLong(Long.MAX_VALUE);
        activeConfigFiles = config.getDefaultConfigFiles();
        enabledModifierTypes = Collections.emptySet();
        this.workflowDescriptor = workflowDescriptor;
        startDatabaseTime = startTime;
        originalExpiryTime = Long.MAX_VALUE;
        startConnectionAcquiredNanos = 0;
        startTotalByteReadCount = 0;
        startTotalQueryNanos = 0;
        startTotalQueryCount = 0;
        startTotalQueryRowCount = 0;
        startNanoTime = System.nanoTime();
        startCpuStartTime = 0;
        startGcStartTime = 0;
        dataStore = null;
        invisibleExternalForecastRowIds = null;
    }

    /**
     * Builds a run state with a fresh, empty ActiveModuleRuns and no active config files, taking
     * the database start time from the data store's server clock.
     */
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
        this.dataStore = dataStore;
        // The server-time query goes through ExceptionUtils.uncheck because this constructor
        // declares no checked exception.
        startDatabaseTime = ExceptionUtils.uncheck(() -> dataStore.getDataSource().getCurrentServerTime());
        originalExpiryTime = taskRunDescriptor.getExpiryTime();
        startConnectionAcquiredNanos = 0;
        startTotalByteReadCount = 0;
        startTotalQueryNanos = 0;
        startTotalQueryCount = 0;
        startTotalQueryRowCount = 0;
        startNanoTime = System.nanoTime();
        startCpuStartTime = 0;
        startGcStartTime = 0;
        invisibleExternalForecastRowIds = null;
    }

    /**
     * Main constructor for a real task run; a null or NONE descriptor is rejected before any work
     * starts.
     */
    public TaskRunTime(TaskRunDescriptor taskRunDescriptor, DataStore dataStore) throws DataStoreException {
        Arguments.require.notNull(taskRunDescriptor).notSame(TaskRunDescriptor.NONE, taskRunDescriptor);
        
        this.taskRunDescriptor = taskRunDescriptor;
        TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
        // Properties are unmarshalled here rather than taken from the descriptor, and the result
        // is checked below.
        taskProperties = taskDescriptor.unmarshallTaskProperties();
        ExtendedDataSource dataSource = dataStore.getDataSource();
        try {
            // Without a data source the local system clock is used; an SQLException from the
            // server becomes a DataStoreException.
            startDatabaseTime = dataSource == null ? System.currentTimeMillis() : dataSource.getCurrentServerTime();
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
        // A real task descriptor whose properties unmarshal to NONE is treated as expired.
        if (this.taskRunDescriptor.getTaskDescriptor() != TaskDescriptor.NONE && taskProperties == TaskProperties.NONE) {
            throw new IllegalStateException("Task is expired " + taskDescriptor);
        }
        activeModuleRuns = createActiveModuleRuns(taskRunDescriptor, taskProperties, dataStore.getRuns());
        // Archive metadata is only gathered for forecast runs.
        archiveMetaDataBuilder = taskRunDescriptor.isForecast() ? new ArchiveMetaDataBuilder(taskRunDescriptor) : ArchiveMetaDataBuilder.NONE;
        long forecastLength = taskProperties.getForecastLength();
        // An unset forecast length (Long.MIN_VALUE) leaves the end unbounded. Otherwise the end is
        // time0 plus the length, so a length of 172800000 ms puts it two days after time0.
        overrulingEndTime = new AtomicLong(forecastLength == Long.MIN_VALUE ? Long.MAX_VALUE : taskRunDescriptor.getTime0() + forecastLength);
        Config config = dataStore.getConfig();
        activeConfigFiles = getActiveConfigFiles(config, taskProperties);
        regionConfig = config.unmarshalRegionConfig();

        // The workflow descriptor is NONE when the region has no workflow descriptors, when the
        // task is NONE, or when the task's workflow id is not found.
        if (regionConfig.getWorkflowDescriptors() == WorkflowDescriptors.NONE) {
            workflowDescriptor = WorkflowDescriptor.NONE;

        } else if (taskDescriptor == TaskDescriptor.NONE) {
            workflowDescriptor = WorkflowDescriptor.NONE;

        } else {
            String workflowId = taskDescriptor.getWorkflowId();
            workflowDescriptor = ObjectUtils.defaultIfNull(regionConfig.getWorkflowDescriptors().get(workflowId), WorkflowDescriptor.NONE);
        }

        originalExpiryTime = taskRunDescriptor.getExpiryTime();
        ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        // Only the modifier types enabled by the workflow's modifier groups are kept.
        enabledModifierTypes = modifierTypes == ModifierTypes.NONE ? Collections.<String>emptySet() : modifierTypes.enabledModifiersIds(workflowDescriptor.getEnabledModifierGroups());
        OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
        startNanoTime = System.nanoTime();
        // The cast needs the JVM's com.sun.management extension of the operating system bean.
        startCpuStartTime = ((com.sun.management.OperatingSystemMXBean) operatingSystemMXBean).getProcessCpuTime();
        startGcStartTime = SystemUtils.getGcNanos();
        // Process-wide lock-acquire time and peak memory statistics are reset, so the summary's
        // figures start from this run.
        ThreadUtils.resetLockAcquireTime();
        MemoryManager.resetMaxMemoryUsage();
        this.dataStore = dataStore;
        // Database counters are taken as a baseline so the summary can report the difference.
        if (dataSource != null) {
            startConnectionAcquiredNanos = dataSource.getConnectionAcquireNanos();
            startTotalByteReadCount = dataSource.getTotalByteReadCount();
            startTotalQueryNanos = dataSource.getTotalQueryNanos();
            startTotalQueryCount = dataSource.getTotalQueryCount();
            startTotalQueryRowCount = dataSource.getTotalQueryRowCount();
        } else {
            startConnectionAcquiredNanos = 0L;
            startTotalByteReadCount = 0L;
            startTotalQueryNanos = 0L;
            startTotalQueryCount = 0L;
            startTotalQueryRowCount = 0L;
        }
        // For partitioned runs, the row ids of external forecasts invisible to this task run are
        // collected once, here.
        if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
            invisibleExternalForecastRowIds = new RowIdSet();
            dataStore.getRuns().getTimeSeriesBlobs().findInvisibleExternalForecastRowIds(taskRunDescriptor, invisibleExternalForecastRowIds);
        } else {
            invisibleExternalForecastRowIds = null;
        }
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
     * A null or blank id yields a one-to-one map over the region's locations, parameters and
     * qualifiers. Otherwise the named active id map file is loaded, and the method throws if that
     * file is not active.
     */
    public IdMap getIdMap(String idMapId, boolean validate) {
        if (idMapId == null || idMapId.trim().isEmpty()) {
            RegionConfig regionConfig = this.regionConfig;
            return new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), validate);
        }
        ConfigFile file = activeConfigFiles.getActiveIdMapFiles().get(idMapId);
        if (file == null)
            throw new RuntimeException("Cannot find id map config file for " + idMapId);
        try {
            return IdMapFactory.createFromConfigFile(file, regionConfig, validate, taskRunDescriptor);
        } catch (Exception e) {
            // Wraps any load failure and appends the config file to the message, so the log names
            // the file that failed.
            throw new RuntimeException(ExceptionUtils.getMessage(e) + '\n' + file, e);
        }
    }

    /**
     * A null or blank id means no conversions and returns null; the file is loaded through the
     * shared caches.
     */
    public FlagConversions getFlagConversions(String flagConversionsId) {
        if (flagConversionsId == null) return null;
        if (flagConversionsId.trim().isEmpty()) return null;

        ConfigFile file = activeConfigFiles.getActiveFlagConversionsFiles().get(flagConversionsId);
        if (file == null)
            throw new RuntimeException("Cannot find flag conversions config file for " + flagConversionsId);
        try {
            return FlagConversions.createFromConfigFile(file, caches);
        } catch (Exception e) {
            throw new RuntimeException(ExceptionUtils.getMessage(e) + '\n' + file, e);
        }
    }

    /**
     * Follows the same rules as getFlagConversions: null for a blank id, an exception for an
     * inactive id, and loading through the shared caches.
     */
    public UnitConversions getUnitConversions(String unitConversionsId) {
        if (unitConversionsId == null) return null;
        if (unitConversionsId.trim().isEmpty()) return null;

        ConfigFile file = activeConfigFiles.getActiveUnitConversionsFiles().get(unitConversionsId);
        if (file == null)
            throw new RuntimeException("Cannot find unit conversions config file for " + unitConversionsId);
        try {
            return UnitConversions.createFromConfigFile(file, caches);
        } catch (Exception e) {
            throw new RuntimeException(ExceptionUtils.getMessage(e) + '\n' + file, e);
        }
    }

    /**
     * The active files are looked up by a CoefficientSetsDescriptor built from the id rather than
     * by the string itself.
     */
    public CoefficientSets getCoefficientSets(String coefficientSetsId) {
        if (coefficientSetsId == null) return null;
        if (coefficientSetsId.trim().isEmpty()) return null;

        CoefficientSetsDescriptor descriptor = new CoefficientSetsDescriptor(coefficientSetsId);
        ConfigFile file = activeConfigFiles.getActiveCoefficientSetsFiles().get(descriptor);
        if (file == null)
            throw new RuntimeException("Cannot find coefficient sets config file for " + '"' + descriptor + '"');
        try {
            return CoefficientSetsList.createFromConfigFile(file, descriptor);
        } catch (Exception e) {
            throw new RuntimeException(ExceptionUtils.getMessage(e) + '\n' + file, e);
        }
    }

    /**
     * Records one written single time series. Validation runs first: inside an ensemble loop the
     * member must match the loop member, and with several threads each group must belong to one
     * thread. The period always widens the written span, but the key is stored only when modified
     * is true, so isTimeSeriesChanged reports only modified series.
     */
    public void addWrittenTimeSeriesGroup(TimeSeriesGroup group, final ModuleInstanceDescriptor moduleInstanceDescriptor, final EnsembleMember ensembleMember, final Ensemble defaultEnsemble, final long startTime, final long endTime, boolean modified) {
        // Ensemble groups must come with a non-main member, and non-ensemble groups with MAIN.
        Arguments.require.notNull(group).notNull(moduleInstanceDescriptor).notNull(ensembleMember).isTrue(group.isSingular()).isTrue(group.isEnsemble() == (ensembleMember != EnsembleMember.MAIN));
        if (runningInEnsembleLoop.get()) {
            // Inside an ensemble loop, a default ensemble of only the main member is a caller
            // error and is thrown rather than logged.
            if (defaultEnsemble == Ensemble.ONLY_MAIN) throw new IllegalArgumentException("runningInEnsembleLoop && defaultEnsemble == Ensemble.ONLY_MAIN");
            validateRunInLoopEnsembleMember(group, ensembleMember, defaultEnsemble);
        } else if (currentThreadCount.get() > 1) {
            validateParallelWorkflow(group);
        }
        // An empty period (startTime greater than endTime) stops here after validation, so neither
        // the span nor the written ensemble member is recorded.
        if (startTime > endTime) return;
        TaskRunTimeSeries timeSeriesRange = group.getTimeSeriesType() == TimeSeriesType.TEMPORARY ? temporaryWrittenTimeSeries : nonTemporaryWrittenTimeSeries;
        timeSeriesRange.add(startTime, endTime);
        if (modified) timeSeriesRange.add(group, moduleInstanceDescriptor, ensembleMember);
        addWrittenEnsembleMember(ensembleMember);
    }

    /**
     * Registers a non-main member under its ensemble id. All of it runs under the map's lock,
     * because the pair of member set and cached Ensemble must change together with
     * getWrittenEnsembleMembers.
     */
    private void addWrittenEnsembleMember(final EnsembleMember ensembleMember) {
        if (ensembleMember == EnsembleMember.MAIN)
            return;

        final String ensembleId = ensembleMember.getEnsembleId();
        final Map<String, Box<Set<EnsembleMember>, Ensemble>> writtenEnsembleMembers = this.writtenEnsembleMembers;
        synchronized (writtenEnsembleMembers) {
            Box<Set<EnsembleMember>, Ensemble> box = writtenEnsembleMembers.get(ensembleId);
            Set<EnsembleMember> writtenMembers;
            if (box == null) {
                writtenMembers = new HashSet<>();
                box = new Box<>(writtenMembers, null);
                writtenEnsembleMembers.put(ensembleId, box);
            } else {
                writtenMembers = box.getObject0();
            }
            boolean added = writtenMembers.add(ensembleMember);
            if (added && log.isDebugEnabled())
                log.debug("New ensemble member " + ensembleMember + " written for running task");

            if (added && box.getObject1() != null) // drop the cached ensemble so it is rebuilt with the new member
                writtenEnsembleMembers.put(ensembleId, new Box<>(writtenMembers, null));
        }
    }

    /**
     * Detects two transformation processes of one workflow writing the same external historical
     * series. The running process's keys collect in its thread info, while earlier processes sit
     * in the shared parallel lists. A match against a different process id logs one config
     * warning, and the flag then silences further checks until the next process starts.
     */
    public void preventExternalHistoricalOutputWrittenByTwoTransformationProcesses(TimeSeriesGroup group, final ModuleInstanceDescriptor moduleInstanceDescriptor, final EnsembleMember ensembleMember) {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) return;
        if (info.runningTransformationFillsGaps) return;
        if (info.runningTransformationConfigWarnLogged) return;
        TimeSeriesKeys runningTransformationProcessOutput = info.runningTransformationProcessOutput;
        if (runningTransformationProcessOutput == null)
            return;
        if (group.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL) return;
        // Recorded first. The running process's keys join the shared lists only when
        // setRunningTransformationProcessId moves on, and the id comparison below skips earlier
        // entries of the same process.
        runningTransformationProcessOutput.add(group, moduleInstanceDescriptor, ensembleMember);

        List<TimeSeriesKeys> transformationProcessOutput = this.transformationProcessOutput;
        List<String> transformationProcessIds = this.transformationProcessIds;
        String runningTransformationProcessId = info.runningTransformationProcessId;
        synchronized (transformationProcessOutput) {
        for (int i = 0, size = transformationProcessOutput.size(); i < size; i++) {
            TimeSeriesKeys tts = transformationProcessOutput.get(i);
            if (tts.contains(group, moduleInstanceDescriptor, ensembleMember)) {
                String processId = transformationProcessIds.get(i);
                if (!TextUtils.equals(processId, runningTransformationProcessId)) {
                    log.warn("Config.Warn. In transformation file '" + info.runningModuleConfigFile.getOriginalFileName() + "': Time series written in transformation '" + runningTransformationProcessId + "' already written in earlier transformation '" + processId + "' of same workflow\n" +
                             "Use temporary output in transformation '" + processId + "'\n" +
                             "Group: " + group + ", ModuleInstance: " + moduleInstanceDescriptor + ", EnsembleMember: " + ensembleMember);
                    info.runningTransformationConfigWarnLogged = true;
                    return;
                }
            }
        }
        }

    }

    /**
     * Records which thread wrote each group and logs a config error when a second, differently
     * named thread writes the same group. Once the map's shallow size reaches 1 MiB, no further
     * groups are recorded or checked, which bounds its memory.
     */
    private void validateParallelWorkflow(TimeSeriesGroup group) {
        if (currentThreadCount.get() <= 1) return;
        Map<TimeSeriesGroup, String> writtenTimeSeriesGroupPerThread = this.writtenTimeSeriesGroupPerThread;
        if (MemorySizeUtils.getShallowSizeOf(writtenTimeSeriesGroupPerThread) >= 1024L * 1024L) return;
        String threadName = Thread.currentThread().getName();
        String otherThreadName = writtenTimeSeriesGroupPerThread.put(group, threadName);
        if (otherThreadName == null) return;
        if (TextUtils.equals(threadName, otherThreadName)) return;
        log.error("Config.Error: Every <parallel></parallel> item in a workflow.xml file should write to different time series. \n" +
                  "Time series " + group + " is written by thread " + threadName + " and " + otherThreadName + "\n" +
                  getRunningModuleConfigFile());
    }

    /**
     * Allows writes to the loop's current member, taken as the first member of the default
     * ensemble and matched by equality or by id. Any other write logs a config error but is not
     * blocked.
     */
    private void validateRunInLoopEnsembleMember(TimeSeriesGroup group, final EnsembleMember ensembleMember, final Ensemble defaultEnsemble) {
        if (ensembleMember.equals(defaultEnsemble.get(0))) return;
        if (TextUtils.equals(ensembleMember.getId(), defaultEnsemble.get(0).getId())) return;
        // The global switch exempts only single-threaded loops.
        if (ALLOW_WRITE_TO_NON_ENSEMBLE_IN_ENSEMBLE_LOOP && currentThreadCount.get() <= 1) return;

        if (ensembleMember == EnsembleMember.MAIN)
            log.error("Config.Error: An ensemble loop can only write ensemble time series. Time series sets with configured <ensembleId>main</ensembleId> are read-only within an ensemble loop.\n" +
                      "Time series " + group + '\n' +
                      getRunningModuleConfigFile());
        else
            log.error("Config.Error: An ensemble loop can only write time series for the loop ensemble member. Time series set with configured ensemble members are read-only within an ensemble loop.\n" +
                      "Time series " + group + '\n' +
                      getRunningModuleConfigFile());
    }

    /**
     * Temporary series and empty periods (startTime greater than endTime) are not recorded;
     * otherwise both the key and the period are added.
     */
    public void addReadTimeSeriesGroup(TimeSeriesGroup group, final ModuleInstanceDescriptor moduleInstanceDescriptor, final EnsembleMember defaultEnsembleMember, final long startTime, final long endTime) {
        Arguments.require.notNull(group).isTrue(group.isSingular());
        if (startTime > endTime)
            return;
        if (group.getTimeSeriesType() == TimeSeriesType.TEMPORARY)
            return;
        TaskRunTimeSeries nonTemporaryReadTimeSeries = this.nonTemporaryReadTimeSeries;
        nonTemporaryReadTimeSeries.add(group, moduleInstanceDescriptor, defaultEnsembleMember);
        nonTemporaryReadTimeSeries.add(startTime, endTime);
    }

    /**
     * Returns null for an ensemble id with no written members. Otherwise it builds, once, an
     * Ensemble of the members sorted by their natural order and caches it until
     * addWrittenEnsembleMember adds a new member.
     */
    public Ensemble getWrittenEnsembleMembers(final String ensembleId) {
        synchronized (writtenEnsembleMembers) {
            Box<Set<EnsembleMember>, Ensemble> box = writtenEnsembleMembers.get(ensembleId);
            if (box == null)
                return null;

            Ensemble values = box.getObject1();
            if (values != null)
                return values;

            Set<EnsembleMember> ensemble = box.getObject0();
            EnsembleMember[] members = EnsembleMember.clasz.newArrayFrom(ensemble);
            Arrays.sort(members);
            values = new Ensemble(ensembleId, members);
            // A new pair is stored because the cached Ensemble is the pair's second element; the
            // member set itself is shared by the old and new pair.
            writtenEnsembleMembers.replace(ensembleId, new Box<>(ensemble, values));
            return values;
        }
    }

    /**
     * Requires a resolved group and checks each member against the written keys of the group's
     * type, returning true as soon as one was recorded as modified.
     */
    public boolean isTimeSeriesChanged(TimeSeriesGroup group, final ModuleInstanceDescriptor moduleInstanceDescriptor, final EnsembleMember ensembleMember) {
        Arguments.require.notNull(group).isTrue(group.isResolved());
        for (int i = 0, size = group.size(); i < size; i++) {
            TaskRunTimeSeries timeSeriesRange = group.getTimeSeriesType() == TimeSeriesType.TEMPORARY ? temporaryWrittenTimeSeries : nonTemporaryWrittenTimeSeries;
            if (timeSeriesRange.contains(group.get(i), moduleInstanceDescriptor, ensembleMember)) return true;
        }
        return false;
    }

    /**
     * Returns the earliest of the main end time and the overrides of the given members. For
     * example, main 100 with overrides A=80 and B=120 gives 80, because an override later than the
     * main end cannot win the minimum.
     */
    public long getOverrulingEndTime(final Ensemble ensemble)  {
        Arguments.require.notNull(ensemble);
        if (ensemble == Ensemble.ONLY_MAIN) return overrulingEndTime.get();

        long endTime = overrulingEndTime.get();
        for (int i = 0, size = ensemble.size(); i < size; i++) {
            Long memberEndTime = overrulingEndTimePerEnsembleMember.get(ensemble.get(i));
            if (memberEndTime != null && memberEndTime < endTime) endTime = memberEndTime;
        }
        return endTime;
    }

    /**
     * Unlike the ensemble variant, a member override replaces the main end time even when it is
     * later: with main 100 and B=120 this returns 120.
     */
    public long getOverrulingEndTime(final EnsembleMember ensembleMember) {
        Arguments.require.notNull(ensembleMember);
        if (ensembleMember == EnsembleMember.MAIN) return overrulingEndTime.get();

        Long time = overrulingEndTimePerEnsembleMember.get(ensembleMember);
        return time == null ? overrulingEndTime.get() : time;
    }

    /**
     * Applies the single-member rule below to every member of the ensemble.
     */
    public void setEarlierOverrulingEndTime(final Ensemble ensemble, final long time) {
        Arguments.require.notNull(ensemble);
        for (int i = 0, size = ensemble.size(); i < size; i++)
            setEarlierOverrulingEndTime(ensemble.get(i), time);
    }

    /**
     * Only ever moves an end time earlier. A member without an override gets one only if time is
     * before the main end, since otherwise the main end already applies: with main 100, time 90
     * stores 90 and time 110 stores nothing. An existing override is replaced only by an earlier
     * time.
     */
    public void setEarlierOverrulingEndTime(final EnsembleMember ensembleMember, final long time) {
        Arguments.require.notNull(ensembleMember);
        if (ensembleMember == EnsembleMember.MAIN) {
            overrulingEndTime.set(Math.min(overrulingEndTime.get(), time));
            return;
        }
        Long timeObject = overrulingEndTimePerEnsembleMember.get(ensembleMember);
        if (timeObject == null) {
            if (time < overrulingEndTime.get())
                overrulingEndTimePerEnsembleMember.put(ensembleMember, time);
            return;
        }
        if (time >= timeObject)
            return;
        overrulingEndTimePerEnsembleMember.put(ensembleMember, time);
    }

    /**
     * Sets the end time of every member unconditionally, unlike setEarlierOverrulingEndTime.
     */
    public void setOverrulableEndTime(final Ensemble ensemble, final long time) {
        for (int i = 0, size = ensemble.size(); i < size; i++)
            setOverrulableEndTime(ensemble.get(i), time);
    }

    /**
     * Overwrites the end time whether it is later or earlier. It also raises the task run
     * descriptor's maximum overruling end time when time exceeds it, even for member overrides.
     */
    public void setOverrulableEndTime(final EnsembleMember ensembleMember, final long time) {
        Arguments.require.notNull(ensembleMember);
        if (time > taskRunDescriptor.getMaxOverrulingEndTime())
            taskRunDescriptor.setMaxOverrulingEndTime(time);
        if (ensembleMember == EnsembleMember.MAIN) {
            overrulingEndTime.set(time);
            return;
        }
        overrulingEndTimePerEnsembleMember.put(ensembleMember, time);
    }

    public void setOverrulableStartTime(final Ensemble ensemble, final long time) {
        for (int i = 0, size = ensemble.size(); i < size; i++)
            setOverrulableStartTime(ensemble.get(i), time);
    }

    public void setExternalForecastTime(final String externalForecastId, final long time) {
        CollectionUtils.replace(externalForecastTimes, externalForecastId, time);
    }

    /**
     * Long.MIN_VALUE marks an external forecast with no recorded time.
     */
    public long getExternalForecastTime(String externalForecastId) {
        Long time = externalForecastTimes.get(externalForecastId);
        if (time == null) return Long.MIN_VALUE;
        return time;
    }

    /**
     * Returns a snapshot copy, or an immutable empty map when nothing is recorded.
     */
    public Map<String, Long> getExternalForecastTimes() {
        if (externalForecastTimes.isEmpty()) return Collections.emptyMap();
        return new HashMap<>(externalForecastTimes);
    }

    /**
     * Overwrites the start time of MAIN or of a single member, with no earlier-only rule.
     */
    private void setOverrulableStartTime(final EnsembleMember ensembleMember, final long time) {
        Arguments.require.notNull(ensembleMember);
        if (ensembleMember == EnsembleMember.MAIN) {
            overrulingStartTime.set(time);
            return;
        }
        overrulingStartTimePerEnsembleMember.put(ensembleMember, time);
    }

    public long getLastObservationTime() {
        return lastObservationTime.get();
    }

    public void setLastObservationTime(long lastImportObservationTime) {
        lastObservationTime.set(lastImportObservationTime);
    }

    /**
     * Synchronized together with isModuleExecuted because the backing set is a plain HashSet; the
     * id is checked against the GROUP_ prefix through Arguments before use.
     */
    public synchronized void markModuleInstanceExecuted(String moduleInstanceId) {
        Arguments.require.notNullAndNot(String::startsWith, "GROUP_", moduleInstanceId);
        executedModuleInstanceIds.add(moduleInstanceId);
    }

    public synchronized boolean isModuleExecuted(String moduleInstanceId) {
        Arguments.require.notNullAndNot(String::startsWith, "GROUP_", moduleInstanceId);
        return executedModuleInstanceIds.contains(moduleInstanceId);
    }

    /**
     * Null means neither start nor end is overruled; otherwise the period spans both, and one side
     * may still be unbounded.
     */
    public Period getOverrulingViewPeriod(final Ensemble ensemble) {
        long overrulingStartTime = getOverrulingStartTime(ensemble);
        long overrulingEndTime = getOverrulingEndTime(ensemble);
        if (overrulingStartTime == Long.MIN_VALUE && overrulingEndTime == Long.MAX_VALUE) return null;
        return new Period(overrulingStartTime, overrulingEndTime);
    }

    /**
     * Picks the start in priority order. Shifting all exported states gives time0, and a
     * loop-runner state selection or a task cold state selection gives its cold state time
     * relative to time0. Otherwise the main start is lowered by any earlier member override, and
     * if it is still unset, a warm state selection gives the start of its search period around
     * time0; if none applies, the result is Long.MIN_VALUE.
     */
    public long getOverrulingStartTime(final Ensemble ensemble) {
        if (workflowDescriptor.isShiftAllExportedStatesToTime0())
            return taskRunDescriptor.getTime0();
        if (stateSelectionOverruledByWorkflowLoopRunner != StateSelection.NONE)
            return stateSelectionOverruledByWorkflowLoopRunner.getColdStateTime(taskRunDescriptor.getTime0());
        StateSelection stateSelection = taskProperties.getStateSelection();
        if (stateSelection instanceof ColdStateSelection)
            return ((ColdStateSelection) stateSelection).getColdStateTime(taskRunDescriptor.getTime0());
        long time = overrulingStartTime.get();
        // While the main start is still Long.MIN_VALUE no member value can be smaller, so member
        // overrides only lower a main start that was set.
        if (ensemble != Ensemble.ONLY_MAIN) {
            for (int i = 0, size = ensemble.size(); i < size; i++) {
                Long startObject = overrulingStartTimePerEnsembleMember.get(ensemble.get(i));
                if (startObject != null && startObject < time) time = startObject;
            }
        }
        if (time != Long.MIN_VALUE) return time;
        if (stateSelection instanceof WarmStateSelection) {
            return ((WarmStateSelection) stateSelection).getStateSearchPeriod().getPeriod(taskRunDescriptor.getTime0()).getStartTime();
        }
        return Long.MIN_VALUE;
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
        return existingValueOverwrittenByMissingConfigFile != ConfigFile.NONE;
    }

    public int getCurrentThreadCount() {
        return currentThreadCount.get();
    }

    /**
     * Counts below 1 are rejected, because the time counters divide by this value.
     */
    public void setCurrentThreadCount(final int threads) {
        Arguments.require.min(1, threads);
        currentThreadCount.set(threads);
    }

    public boolean isRunningInEnsembleLoop() {
        return runningInEnsembleLoop.get();
    }

    public boolean isRunningInLocationLoop() {
        return runningInLocationLoop.get();
    }

    /**
     * getAndSet reports whether a loop was already running, so a nested loop throws. Leaving a
     * loop clears the per-thread write map, so the next loop or parallel block starts with no
     * recorded writers.
     */
    public void setRunningInEnsembleLoop(final boolean runningInLoop) {
        boolean oldValue = runningInEnsembleLoop.getAndSet(runningInLoop);
        if (runningInLoop && oldValue) throw new IllegalStateException("Nested ensemble loops not allowed");
        if (!runningInLoop)
            writtenTimeSeriesGroupPerThread.clear();
    }

    /**
     * Follows the same rules as setRunningInEnsembleLoop and shares the same per-thread write map.
     */
    public void setRunningInLocationLoop(final boolean runningInLoop) {
        boolean oldValue = runningInLocationLoop.getAndSet(runningInLoop);
        if (runningInLoop && oldValue) throw new IllegalStateException("Nested location loops not allowed");
        if (!runningInLoop)
            writtenTimeSeriesGroupPerThread.clear();
    }

    /**
     * Switching to a different id archives the previous process's non-empty output into the shared
     * lists and starts an empty key set for the new id. Null ends the process without starting
     * another, and setting the same id again keeps collecting. There is no effect on a thread
     * without ThreadLocalInfo.
     */
    public void setRunningTransformationProcessId(String runningTransformationProcessId) {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) return;
        if (TextUtils.equals(info.runningTransformationProcessId, runningTransformationProcessId)) return;
        synchronized (transformationProcessOutput) {
            if (info.runningTransformationProcessId != null && !info.runningTransformationProcessOutput.isEmpty()) {
                transformationProcessIds.add(info.runningTransformationProcessId);
                transformationProcessOutput.add(info.runningTransformationProcessOutput);
            }
            info.runningTransformationProcessId = runningTransformationProcessId;
            // Each new process starts with its own warning flag and with gap filling reset to
            // false.
            info.runningTransformationConfigWarnLogged = false;
            info.runningTransformationProcessOutput = runningTransformationProcessId == null ? null : new TimeSeriesKeys();
            info.runningTransformationFillsGaps = false;
        }
    }

    public String getRunningTransformationProcessId() {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) return null;
        return info.runningTransformationProcessId;
    }

    public void setRunningTransformationFillsGaps(boolean fillsGaps) {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) return;
        info.runningTransformationFillsGaps = fillsGaps;
    }

    /**
     * Divides by the current thread count so that N threads each reporting their own time add up
     * to about wall-clock time: 8 s reported with 4 threads adds 2 s. Non-positive values are
     * ignored.
     */
    public void incrementDataStoreAccessTime(final long nano) {
        if (nano <= 0) return;
        dataStoreAccessTime.addAndGet(nano / currentThreadCount.get());
    }

    public void incrementPrimaryValidationRunTime(final long nano) {
        if (nano <= 0) return;
        primaryValidationRuntime.addAndGet(nano / currentThreadCount.get());
    }

    /**
     * Zero is skipped, and any other count, negative included, is added as given.
     */
    public void incrementTimeSeriesWritten(final int count) {
        if (count == 0) return;
        timeSeriesWrittenCount.addAndGet(count);
    }

    public void incrementTimeSeriesRead(final int count) {
        if (count == 0) return;
        timeSeriesReadCount.addAndGet(count);
    }

    /**
     * Not divided by the thread count, unlike the data store, validation and logging counters.
     */
    public void incrementThreadedTime(final long nano) {
        if (nano <= 0) return;
        threadedTime.addAndGet(nano);
    }

    public void incrementLoggingTime(final long nano) {
        if (nano <= 0) return;
        loggingTime.addAndGet(nano / currentThreadCount.get());
    }

    /**
     * Executable time is divided by the thread count, while module time below is added undivided.
     */
    public void incrementExecutableRuntime(String executablePath, long nanos) {
        incrementRunTime(executableRunTimes, executablePath, nanos / currentThreadCount.get());
    }

    public void incrementModuleRuntime(Class<?> clasz, long nanos) {
        incrementRunTime(moduleRunTimes, clasz, nanos);
    }

    /**
     * Creates counters without a lock: when two threads race, putIfAbsent returns the winner's
     * counter and both add to it.
     */
    private static <T> void incrementRunTime(ConcurrentMap<T, AtomicLong> runTimes, T key, long nanos) {
        if (nanos <= 0L) return;

        AtomicLong runTime = runTimes.get(key);
        if (runTime == null) {
            runTime = new AtomicLong(0);
            AtomicLong existing = runTimes.putIfAbsent(key, runTime);
            if (existing != null) runTime = existing;
        }
        runTime.addAndGet(nanos);
    }

    public WorkflowDescriptor getWorkflowDescriptor() {
        return workflowDescriptor;
    }

    public Set<String> getEnabledModifierTypes() {
        return enabledModifierTypes;
    }

    public ArchiveMetaDataBuilder getArchiveMetaDataBuilder() {
        return archiveMetaDataBuilder;
    }

    /**
     * Builds the one-line run summary. It sets totalRunNano first, because every percentage
     * divides by it. Module and executable times are listed from largest to smallest, skipping any
     * below 2% of the run, and database, file, GC, CPU and connection figures are differences from
     * the constructor's baseline. It needs a data store.
     */
    public String getRuntimeInfoText() {
        final StringBuilder sb = new StringBuilder(100);
        OperatingSystemMXBean osMbean = ManagementFactory.getOperatingSystemMXBean();

        ExtendedDataSource dataSource = dataStore.getDataSource();

        long cpuTime = ((com.sun.management.OperatingSystemMXBean) osMbean).getProcessCpuTime();
        long gctime = SystemUtils.getGcNanos();

        // Total executable time is subtracted from the stored GeneralAdapter module counter, so
        // that module is reported without the executables it launched.
        if (executableRunTimes != null){
            long cummulativeTime = 0;
            for (AtomicLong runTime : executableRunTimes.values()) {
                cummulativeTime += runTime.get();
            }
            for (Map.Entry<Class<?>, AtomicLong> entry : moduleRunTimes.entrySet()) {
                if (entry.getKey().getName().equals("nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter")) {
                    entry.getValue().addAndGet(-cummulativeTime);
                }
            }
        }

        // Clamped at zero, and it must be set before any formatDuration or formatPercentage call
        // below.
        totalRunNano = Math.max(0L, System.nanoTime() - startNanoTime);

        if (moduleRunTimes != null){

            double[] values = new double[moduleRunTimes.size()];
            int i=0;
            for (AtomicLong runTime : moduleRunTimes.values()) {
                values[i++] = runTime.get();
            }
            // The index array 0..n-1 is sorted together with the values, so indexes[j] points to
            // the entry with the j-th smallest time; walking j backwards lists the longest first.
            int[] indexes = IntArrayUtils.create(0, moduleRunTimes.size() - 1);
            SortUtils.sort(values, indexes, 0, values.length);
            // The entry order must match the order used to fill values above, or indexes would
            // point to the wrong entries.
            Map.Entry<Class<?>, AtomicLong>[] entries = Clasz.entries.newArrayFrom(moduleRunTimes.entrySet());
            for (int j = indexes.length - 1; j >= 0; j--) {
                Map.Entry<Class<?>, AtomicLong> entry = entries[indexes[j]];
                long runTime = entry.getValue().get();
                // Skips entries under 2% of the total run time; in a 100 s run, a module with 1.5
                // s is left out.
                if ((double) runTime / totalRunNano < 0.02) continue;
                if (entry.getKey().getName().equals("nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter")){
                    sb.append(entry.getKey().getSimpleName() + " (without executables) " + formatDuration(runTime) + "  ");
                } else {
                    sb.append(entry.getKey().getSimpleName() + " " + formatDuration(runTime) + "  ");
                }
            }
        }


        if (executableRunTimes != null){

            double[] values = new double[executableRunTimes.size()];
            int i=0;
            for (AtomicLong runTime : executableRunTimes.values()) {
                values[i++] = runTime.get();
            }
            int[] indexes = IntArrayUtils.create(0, executableRunTimes.size() - 1);
            SortUtils.sort(values, indexes);
            Map.Entry<String, AtomicLong>[] entries = Clasz.entries.newArrayFrom(executableRunTimes.entrySet());
            for (int j = indexes.length - 1; j >= 0; j--) {
                Map.Entry<String, AtomicLong> entry = entries[indexes[j]];
                long runTime = entry.getValue().get();
                if ((double) runTime / totalRunNano < 0.02) continue;
                sb.append(entry.getKey() + " " + formatDuration(runTime) + "  ");
            }
        }

        TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
        sb.append("datastore " + formatDuration(dataStoreAccessTime.get()) + "  ");
        if (primaryValidationRuntime.get() != 0L) {
            sb.append("primary validation " + formatDuration(primaryValidationRuntime.get()) + "  ");
        }
        sb.append("cache files " + ByteSize.toString(timeSeriesBlobs.getLoadedCacheFileBytes()) + " " + formatSpeed(timeSeriesBlobs.getLoadedCacheFileBytes(), timeSeriesBlobs.getLoadedCacheFileNanos()) + "  ");
        // The database part is written only when queries ran since start, which also keeps the
        // per-query division in getBytesReadAndSpeedText away from zero.
        if (startTotalQueryCount != dataSource.getTotalQueryCount()) sb.append("database " + getBytesReadAndSpeedText() + "  ");
        sb.append("reloaded " + ByteSize.toString(timeSeriesBlobs.getReloadedBytes()) + "  ");
        List<String> tmPds = new ArrayList<>();
        sb.append("time series read " + timeSeriesReadCount + " (unique=" + nonTemporaryReadTimeSeries.size() + ", view period=" + TimeSpan.formatTimeSpan(nonTemporaryReadTimeSeries.getTimeSpan(), tmPds) + ")  ");
        // The modified period comes from the descriptor and falls back to 0s when formatTimeSpan
        // returns null.
        sb.append("time series written " + timeSeriesWrittenCount + " (modified=" + nonTemporaryWrittenTimeSeries.size() + ", write period=" + TimeSpan.formatTimeSpan(nonTemporaryWrittenTimeSeries.getTimeSpan(), tmPds) + ", modified period=" + TextUtils.defaultIfNull(TimeSpan.formatTimeSpan(taskRunDescriptor.getTimeSeriesOutputTimeSpanMillis(), tmPds), "0s") + ")  ");
        long writeReadTime = FileUtils.getTotalReadNanos() + FileUtils.getTotalWriteNanos() - startFileAccessTime;
        long byteCount = FileUtils.getTotalReadBytes() + FileUtils.getTotalWriteBytes() - startByteCount;
        // One nanosecond is added to the divisor so a run with no file time does not divide by
        // zero; bytes times 1e9 over nanoseconds gives bytes per second.
        sb.append("files " + formatDuration(writeReadTime) + "  " + ByteSize.toString(byteCount) + " " + ByteSize.toString((long) (byteCount * 1e9 / (writeReadTime + 1))) + "/s ");
        sb.append("logging " + formatDuration(loggingTime.get()) + "  ");
        sb.append("gc " + formatDuration(gctime - startGcStartTime) + "  ");
        long threaded = threadedTime.get();
        if (threaded > 0L) {
            sb.append("ensemble loop parallel " + formatDuration(threaded) + "  ");
        }
        // CPU nanoseconds are shown as a share of wall time, so use of several cores can exceed
        // 100%.
        sb.append("cpu " + formatPercentage(cpuTime - startCpuStartTime) + "  ");
        sb.append("max mem. " + ByteSize.toString(MemoryManager.getMaxMemoryAfterGC()) + "  ");
        sb.append("index mem. " + ByteSize.toString(timeSeriesBlobs.getIndexMemUsage()) + "  ");
        sb.append("db con. acquire time " + formatDuration(dataSource.getConnectionAcquireNanos() - startConnectionAcquiredNanos) + "  ");
        // Reported as an absolute total; only the main constructor resets it at start.
        sb.append("lock. acquire time " + formatDuration(ThreadUtils.getLockAcquireNanos()) + "  ");

        appendWarningExistingValueOverwrittenByMissing(sb);

        return sb.toString();
    }

    /**
     * Adds one warning naming the first config file and transformation that overwrote an existing
     * value with a missing one.
     */
    private void appendWarningExistingValueOverwrittenByMissing(StringBuilder sb) {
        if (existingValueOverwrittenByMissingConfigFile == ConfigFile.NONE) return;
        sb.append(" WARN existing value overwritten by missing by " + existingValueOverwrittenByMissingConfigFile.getOriginalFileName() + " " + existingValueOverwrittenByMissingTransformationProcessId);
    }

    /**
     * Every occurrence is logged, but only the first config file and transformation id are kept
     * for the summary, and later calls leave them unchanged.
     */
    public void logWarnExistingValueOverwrittenByMissing(FewsTimeSeriesHeader header, long time) {
        String transformationId = TextUtils.defaultIfNull(getRunningTransformationProcessId(), "");
        ConfigFile configFile = getRunningModuleConfigFile();
        log.warn("Existing value overwritten by missing by " + configFile + " " + transformationId + " at " + DateUtils.toDate(time) + " for " + header.getTimeSeriesGroup());
        if (existingValueOverwrittenByMissingConfigFile != ConfigFile.NONE) return;
        existingValueOverwrittenByMissingConfigFile = configFile;
        existingValueOverwrittenByMissingTransformationProcessId = transformationId;
    }

    /**
     * Reports query time, average milliseconds per query, bytes read and their rate, and query and
     * row counts since construction. For example, 3 s over 30 queries gives 100 ms/query, and 60
     * MB read in those 3 s gives 20 MB/s. It divides by the query count difference, so it is
     * called only when that changed.
     */
    private String getBytesReadAndSpeedText() {
        ExtendedDataSource dataSource = dataStore.getDataSource();

        long timeDiff = dataSource.getTotalQueryNanos() - startTotalQueryNanos;
        long rowCountDiff = dataSource.getTotalQueryRowCount() - startTotalQueryRowCount;
        long countDiff = dataSource.getTotalByteReadCount() - startTotalByteReadCount;
        long nrQueriesDiff = dataSource.getTotalQueryCount() - startTotalQueryCount;

        final float speed = countDiff / (timeDiff / 1000.0f / 1000.0f / 1000.0f);
        // Integer division truncates, so 250 ms over 3 queries reports 83 ms/query.
        long avgTimePerQueryMS = (timeDiff / 1000 / 1000) / nrQueriesDiff;
        return formatDuration(timeDiff) + " (" + avgTimePerQueryMS + " ms/query, " + ByteSize.toString(countDiff) + ",  " + ByteSize.toString(speed) + "/s, " + nrQueriesDiff + " queries, " + rowCountDiff + " rows)";
    }

    /**
     * Rounds to whole seconds, then prints whole minutes with an m suffix and the remaining
     * seconds, followed by the share of the run: 125 s gives 2m 5s and 45 s gives 45s. The
     * variable named hours holds the whole minutes, and the one named minutes holds the remaining
     * seconds.
     */
    private String formatDuration(long nanos) {
        int seconds = MathUtils.round(nanos / 1e9);
        int minutes = seconds % 60;
        int hours = seconds / 60;
        return hours == 0 ? minutes + "s " + formatPercentage(nanos) : hours + "m " + minutes + "s " + formatPercentage(nanos);
    }

    /**
     * Gives the rounded percentage of totalRunNano, or 0% before getRuntimeInfoText has set it: 30
     * s of a 120 s run gives 25%.
     */
    private String formatPercentage(long nanos) {
        long totalRunNano = this.totalRunNano;
        if (totalRunNano == 0) return "0%";
        return MathUtils.round((double) nanos / totalRunNano * 100) + "%";
    }

    /**
     * Empty for load times under one second; otherwise the rate in MiB per second, so 200 MiB
     * loaded over 4 s gives 50.
     */
    private static String formatSpeed(long byteCount, long nanos) {
        if (nanos < 1000000000L) return "";
        float mbPerSecond = byteCount / (1024f * 1024f) / (nanos / 1e9f);
        return TextUtils.format(mbPerSecond, '.', 1, 1, new char[10]) + " MB/s";
    }

    /**
     * Uses the default config files when there is no what-if scenario, or when the scenario names
     * no specific module parameter or dataset files. Otherwise every kind uses its defaults except
     * module parameter and dataset files, which are selected by the scenario's file descriptors. A
     * scenario descriptor whose scenario no longer exists throws.
     */
    private static ActiveConfigFiles getActiveConfigFiles(Config config, TaskProperties taskProperties) throws DataStoreException {
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskProperties.getWhatIfScenarioDescriptor();
        if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE)
            return config.getDefaultConfigFiles();

        WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
        if (whatIfScenario == null) throw new DataStoreException("What-if scenario for existing task removed from database  " + taskProperties.getWhatIfScenarioUserDefinedId());
        FileDescriptor[] specificModuleParFiles = whatIfScenario.getSpecificModuleParFiles();
        FileDescriptor[] specificModuleDataSetFiles = whatIfScenario.getSpecificModuleDataSetFiles();
        if (specificModuleParFiles.length == 0 && specificModuleDataSetFiles.length == 0)
            return config.getDefaultConfigFiles();
        if (log.isDebugEnabled())
            log.debug("Explicit version of  module par file and module dataset in what-if is obsolete. Use properties instead FEWS-13609");

        ConfigFileSelection systemConfigFiles = config.getSystemConfigFiles().getDefaults();
        ConfigFileSelection regionConfigFiles = config.getRegionConfigFiles().getDefaults();
        ConfigFileSelection activeIdMapFiles = config.getIdMapFiles().getDefaults();
        ConfigFileSelection activeUnitConversionsFiles = config.getUnitConversionsFiles().getDefaults();
        ConfigFileSelection activeFlagConversionsFiles = config.getFlagConversionsFiles().getDefaults();
        ConfigFileSelection activeTravelTimesFiles = config.getTravelTimesFiles().getDefaults();
        ConfigFileSelection activeCorrelationEventSetFiles = config.getCorrelationEventSetsFiles().getDefaults();
        ConfigFileSelection activeCoefficientSetsFiles = config.getCoefficientSetsFiles().getDefaults();
        ConfigFileSelection workflowFiles = config.getWorkflowFiles().getDefaults();
        ConfigFileSelection moduleConfigFiles = config.getModuleConfigFiles().getDefaults();
        ConfigFileSelection activeModuleParFiles = config.getModuleParFiles().getActives(specificModuleParFiles);
        ConfigFileSelection activeModuleDataSetFiles = config.getModuleDataSetFiles().getActives(specificModuleDataSetFiles);
        ConfigFileSelection displayConfigFiles = config.getDisplayConfigFiles().getDefaults();
        ConfigFileSelection reportTemplateFiles = config.getReportTemplateFiles().getDefaults();
        ConfigFileSelection reportImageFiles = config.getReportImageFiles().getDefaults();
        ConfigFileSelection mapLayerFiles = config.getMapLayerFiles().getDefaults();
        ConfigFileSelection iconFiles = config.getIconFiles().getDefaults();
        ConfigFileSelection rootConfigFiles = config.getRootConfigFiles().getDefaults();
        ConfigFileSelection piServiceConfigFiles = config.getPiServiceConfigFiles().getDefaults();
        ConfigFileSelection piClientConfigFiles = config.getPiClientConfigFiles().getDefaults();
        ConfigFileSelection coldStatesConfigFiles = config.getColdStatesConfigFiles().getDefaults();
        return new ActiveConfigFiles(systemConfigFiles, regionConfigFiles, activeIdMapFiles, activeUnitConversionsFiles, activeFlagConversionsFiles, activeTravelTimesFiles, activeCorrelationEventSetFiles, activeCoefficientSetsFiles,
                                     workflowFiles, moduleConfigFiles, activeModuleParFiles, activeModuleDataSetFiles, displayConfigFiles, reportTemplateFiles, reportImageFiles, mapLayerFiles, iconFiles,
                                     rootConfigFiles, piServiceConfigFiles, piClientConfigFiles, coldStatesConfigFiles);
    }

    /**
     * Changes time0 on the shared descriptor. Times derived from it on each call, such as
     * cold-state and warm-state overruling starts, follow the new value, but the end time computed
     * at construction does not.
     */
    public void setTime0(long time0) {
        Arguments.require.notEqualsMinMax(time0);
        taskRunDescriptor.setTime0(time0);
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

    /**
     * Creates the thread's info on first use; this method and setThreadLocalInfo are the only ones
     * that do, so the transformation setters work only after one of them.
     */
    public void setDownloadDataFromArchive(boolean downloadDataFromArchive) {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) {
            info = new ThreadLocalInfo();
            threadLocalInfo.set(info);
        }
        info.downloadDataFromArchive = downloadDataFromArchive;
    }

    public boolean isDownloadDatafromArchive() {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) return false;
        return info.downloadDataFromArchive;
    }

    /**
     * Creates this thread's info if needed and sets the module's properties, config file and flag
     * source, leaving the transformation fields as they are.
     */
    public void setThreadLocalInfo(Properties properties, ConfigFile runningModuleConfigFile, byte defaultFlagSource, FlagSourceColumn flagSourceColumn) {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) {
            info = new ThreadLocalInfo();
            threadLocalInfo.set(info);
        }
        info.properties = properties;
        info.runningModuleConfigFile = runningModuleConfigFile;
        info.defaultFlagSource = defaultFlagSource;
        info.flagSourceColumn = flagSourceColumn;
    }

    /**
     * Returns Properties.NONE when the thread has no info or no properties set.
     */
    public Properties getLocalProperties() {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) return Properties.NONE;
        Properties properties = info.properties;
        if (properties == null) return Properties.NONE;
        return properties;
    }

    /**
     * Null on a thread without info; the config error messages above include this value.
     */
    public ConfigFile getRunningModuleConfigFile() {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) return null;
        return info.runningModuleConfigFile;
    }

    public byte getDefaultFlagSource() {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) return 0;
        return info.defaultFlagSource;
    }

    public FlagSourceColumn getFlagSourceColumn() {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) return FlagSourceColumn.NONE;
        return info.flagSourceColumn;
    }

    /**
     * SSD runs use the current module runs directly. Other runs clone the currents unless a cold
     * state is selected and ModuleRunDescriptors does not keep currents with cold state selection,
     * and outside IFD runs the clone's temporary local currents are rolled back. The task's active
     * module run keys then add module runs, where the first key names a task run descriptor and
     * the other two go to getByModuleInstanceIdOrPrefixedGroupId.
     */
    private static ActiveModuleRuns createActiveModuleRuns(final TaskRunDescriptor taskRunDescriptor, final TaskProperties taskProperties, final Runs runs) {
        TaskRunDescriptors taskRunDescriptors = runs.getTaskRunDescriptors();
        ModuleRunDescriptors moduleRunDescriptors = runs.getModuleRunDescriptors();
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return moduleRunDescriptors.getCurrents();
        ActiveModuleRuns active;
        if (!taskProperties.isColdStateSelected() || ModuleRunDescriptors.isCurrentSimulatedUsedWithColdStateSelection()) {
            active = moduleRunDescriptors.getCurrents().clone();
            if (taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.IFD) {
                active.rollbackTemporaryLocalCurrents();
            }
        } else {
            active = new ActiveModuleRuns();
        }
        for (TripleKey<String, String, String> key : taskProperties.getActiveModuleRunKeys()) {
            TaskRunDescriptor ssd = taskRunDescriptors.get(key.getKey0());
            ModuleRunDescriptor localCurrent = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(ssd, key.getKey1(), key.getKey2());
            active.put(localCurrent, false, false, false);
        }
        return active;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    /**
     * Partition of the current thread as reported by FssPartitionedRun; static because it does not
     * read this object.
     */
    public static int getPartitionIndex() {
        return FssPartitionedRun.getPartition();
    }

    /**
     * Decorates the run id with the current partition index and the activity's partition count.
     */
    public String getDecoratedTaskRunId() {
        int index = getPartitionIndex();
        int count = taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();
        return TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), index, count);
    }

    public String getForecastingShellId() {
        return taskRunDescriptor.getForecastingShellId(getPartitionIndex());
    }

    /**
     * True for non-partitioned runs and for tasks without an encoded partition sequence; otherwise
     * only when the current partition index lies in the range.
     */
    public boolean isAnyPartitionActive(IntRange partitions) {
        if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) return true;
        if (taskRunDescriptor.getTaskDescriptor().getEncodedPartitionSequence() == null) return true;
        return partitions.contains(getPartitionIndex());
    }

    /**
     * Default expiry span from the DEFAULT_EXPIRY_DAYS global property (default 30), capped at 100
     * years; 30 days gives 2592000000 ms.
     */
    private final long expiryTimeSpanMillis = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS", 30) * 86400000L, 100L * TimeUnit.YEAR.getMaximumMillis());

    /**
     * An explicit run expiry in the task properties wins and returns the original expiry.
     * Otherwise the span is added to the database start time, and restricted caps the result at
     * the original expiry when that is earlier.
     */
    public long getDefaultExpiryTime(boolean restricted) {
        if (taskProperties.getRunExpiryMillis() != Long.MIN_VALUE) return originalExpiryTime;
        long expiry = startDatabaseTime + expiryTimeSpanMillis;
        if (restricted) expiry = Math.min(expiry, originalExpiryTime);
        return expiry;
    }

    /**
     * Null unless the run is partitioned.
     */
    public RowIdSet getInvisibleExternalForecastRowIds() {
        return invisibleExternalForecastRowIds;
    }

    public Caches getCaches() {
        return caches;
    }

    /**
     * Releases the caches used by conversion loading; only code in the same package can call it.
     */
    void dispose() {
        caches.dispose();
    }

}
