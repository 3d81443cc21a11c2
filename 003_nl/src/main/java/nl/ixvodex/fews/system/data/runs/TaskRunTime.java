/*
 * Holds the mutable per-run state that module adapters and plugins share while one task run
 * executes. The constructors fix the config view (region config, active config files, workflow,
 * enabled modifier types); lookup methods then resolve id maps, flag and unit conversions and
 * coefficient sets from that view. While modules run, callers report written and read time series
 * groups, overruling start and end times per ensemble member, executed module instances, loop
 * state and timing counters. Most shared state sits in atomics, synchronized maps or sets locked
 * on themselves, because parallel workflow items and ensemble loops call in from several threads.
 * Per-thread context such as the running module's config file lives in a ThreadLocal.
 * getRuntimeInfoText turns the collected counters into one summary line at the end of the run.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.coefficientsets.CoefficientSets;
import nl.ixvodex.fews.system.data.config.coefficientsets.CoefficientSetsList;
import nl.ixvodex.fews.system.data.config.coldStates.ColdStateDescriptor;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversionsList;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.CoefficientSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.PiClientDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.ReportTemplateDescriptor;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.fews.system.data.config.region.TravelTimesDescriptor;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversionsList;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.log4j.Logger;

/**
 * This class represents the internal state the module adapters and plugins need while running a task.
 */
public final class TaskRunTime {
    private static final Logger log = Logger.getLogger(TaskRunTime.class);
    /**
     * Read once when the class loads and defaults to false; validateRunInLoopEnsembleMember
     * consults it only when a single thread is running.
     */
    private static final boolean ALLOW_WRITE_TO_NON_ENSEMBLE_IN_ENSEMBLE_LOOP = GlobalProperties.getBoolean("allowWriteToNonEnsembleInEnsembleLoop", false);
    private final ArchiveMetaData unsavedArchiveMetaData;
    private final TaskRunProperties unsavedTaskRunProperties;
    private final RegionConfig regionConfig;
    /**
     * Long.MIN_VALUE means no start time has been set for the main member; getOverrulingStartTime
     * then falls back to the state selection.
     */
    private final AtomicLong overrulingStartTime = new AtomicLong(Long.MIN_VALUE);
    /**
     * End time for the main member; Long.MAX_VALUE means unbounded. The lightweight constructor
     * leaves this holder null.
     */
    private final AtomicLong overrulingEndTime;
    private final Set<String> enabledModifierTypes;
    private final ActiveConfigFiles activeConfigFiles;
    private final WorkflowDescriptor workflowDescriptor;
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * Virtual time at construction, returned unchanged by getStartTime.
     */
    private final long startTime = VirtualTime.currentTimeMillis();

    /**
     * Per-member overrides of the main start and end times, keyed by ensemble member. Members
     * without an entry use the main value. Synchronized because ensemble loops may run members on
     * several threads.
     */
    private final Map<EnsembleMember, Long> overrulingStartTimePerEnsembleMember = Collections.synchronizedMap(new HashMap<EnsembleMember, Long>());
    private final Map<EnsembleMember, Long> overrulingEndTimePerEnsembleMember = Collections.synchronizedMap(new HashMap<EnsembleMember, Long>());
    /**
     * Starts at Long.MAX_VALUE and keeps that value until setLastObservationTime is called.
     */
    private final AtomicLong lastObservationTime = new AtomicLong(Long.MAX_VALUE);

    /**
     * Guarded by the instance lock, which both synchronized methods that touch it hold.
     */
    private final Set<String> executedModuleInstanceIds = new HashSet<String>(1);
    /**
     * Both index sets are guarded by synchronizing on the set itself. They hold TimeSeriesGroup
     * indices and feed the "changed" and "unique" counts in the runtime summary.
     */
    private final IntSet changedTimeSeriesGroups = new IntSet();
    private final IntSet readTimeSeriesGroups = new IntSet();
    /**
     * Maps each written group to the name of the thread that first wrote it. Used to detect two
     * parallel items writing the same series, and cleared whenever an ensemble or location loop
     * ends.
     */
    private final Map<TimeSeriesGroup, String> writtenTimeSeriesGroupPerThread = Collections.synchronizedMap(new HashMap<TimeSeriesGroup, String>());
    /**
     * Starts at 1 and is kept at least 1 by setCurrentThreadCount, because several increment
     * methods divide by it.
     */
    private final AtomicInteger currentThreadCount = new AtomicInteger(1);
    private final AtomicBoolean runningInEnsembleLoop = new AtomicBoolean(false);
    private final AtomicBoolean runningInLocationLoop = new AtomicBoolean(false);

    /**
     * One-way flags: nothing in this class resets them once they are set.
     */
    private final AtomicBoolean errorLogged = new AtomicBoolean(false);
    private final AtomicBoolean warningLogged = new AtomicBoolean(false);


    /**
     * Maps ensemble id to a Box of the set of written members and a cached sorted Ensemble. The
     * cached Ensemble is null when stale. All access synchronizes on this map.
     */
    private final Map<String, Box<Set<EnsembleMember>, Ensemble>> writtenEnsembleMembers = new HashMap<String, Box<Set<EnsembleMember>, Ensemble>>();
    /**
     * Accumulated nanoseconds per module class and per executable path. Each AtomicLong counter is
     * created once by incrementRunTime.
     */
    private final ConcurrentMap<Class<?>, AtomicLong> moduleRunTimes = new ConcurrentHashMap<Class<?>, AtomicLong>();
    private final ConcurrentMap<String, AtomicLong> executableRunTimes = new ConcurrentHashMap<String, AtomicLong>();
    private final AtomicLong dataStoreAccessTime = new AtomicLong(0);
    /**
     * Baseline of the global file read and write timers, so the summary reports only file time
     * spent since this run started.
     */
    private final long startFileAccessTime = FileUtils.getTotalReadNanos() + FileUtils.getTotalWriteNanos();
    private final AtomicLong threadedTime = new AtomicLong(0);
    private final AtomicLong loggingTime = new AtomicLong(0);
    /**
     * Stays zero until setTotalRunNano is called. It is the denominator for every percentage and
     * for the 2% cut-off in the summary.
     */
    private final AtomicLong totalRunNano = new AtomicLong(0);
    private final AtomicLong timeSeriesReadCount = new AtomicLong(0);
    private final AtomicLong timeSeriesWrittenCount = new AtomicLong(0);

    /**
     * Plain ArrayList with no synchronization; lookups use equals and take linear time.
     */
    private final ArrayList<Location> locationsSelectedAtRuntime = new ArrayList<Location>();

    public boolean locationIsSelectedAtRuntime(Location location)
    {
        return locationsSelectedAtRuntime.contains(location);
    }

    /**
     * The contains check keeps the list free of duplicates, so outputLocationCount counts distinct
     * locations in insertion order.
     */
    public void addLocationSelectedAtRuntime(Location location)
    {
        // ensure that the output-location is in the list
        if (locationsSelectedAtRuntime.contains(location))
        {
            return;
        }

        locationsSelectedAtRuntime.add(location);
    }

    public int outputLocationCount()
    {
        return locationsSelectedAtRuntime.size();
    }

    /**
     * Valid indices run from 0 to outputLocationCount() - 1; the list's get throws outside that
     * range.
     */
    public Location getAdditionalSelectedLocation(int i)
    {
        return locationsSelectedAtRuntime.get(i);
    }

    // local (per thread) info
    private final ThreadLocal<ThreadLocalInfo> threadLocalInfo = new ThreadLocal<ThreadLocalInfo>();

    /**
     * One cache set is shared by all flag and unit conversion loads in this run and released by
     * dispose.
     */
    private final Caches caches = new Caches();

    /**
     * Builds a run view from a given workflow without task properties: no forecast length is
     * applied and no archive metadata is kept.
     */
    public TaskRunTime(Config config, TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor workflowDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
        this.regionConfig = config.getDefaultRegionConfig();
        unsavedTaskRunProperties = TaskRunProperties.NONE;
        unsavedArchiveMetaData = null;
        // Because Math.min(Long.MIN_VALUE, x) stays Long.MIN_VALUE, setEarlierOverrulingEndTime
        // cannot lower this main end time. It changes only through setOverrulableEndTime.
        overrulingEndTime = new AtomicLong(Long.MIN_VALUE);
        activeConfigFiles = config.getDefaultConfigFiles();
        enabledModifierTypes = Collections.emptySet();
        this.workflowDescriptor = workflowDescriptor;
    }

    /**
     * Lightweight instance that only carries the unsaved properties and metadata. Region config,
     * active config files, workflow and the end-time holder are null, so only methods that avoid
     * them work on such an instance.
     */
    public TaskRunTime(TaskRunDescriptor taskRunDescriptor, TaskRunProperties unsavedTaskRunProperties, ArchiveMetaData unsavedArchiveMetaData) {
        this.taskRunDescriptor = taskRunDescriptor;
        this.unsavedTaskRunProperties = unsavedTaskRunProperties;
        this.unsavedArchiveMetaData = unsavedArchiveMetaData;
        regionConfig = null;
        overrulingEndTime = null;
        activeConfigFiles = null;
        enabledModifierTypes = Collections.emptySet();
        workflowDescriptor = null;
    }

    /**
     * Full constructor for a dispatched task. It derives run properties and archive metadata, the
     * main end time, the active config files, the workflow and the enabled modifier types from the
     * task descriptor and config. It throws DataStoreException when the task names a workflow the
     * region config lacks.
     */
    public TaskRunTime(TaskRunDescriptor taskRunDescriptor, Config config) throws DataStoreException {
        this.taskRunDescriptor = taskRunDescriptor;
        TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
        TaskProperties taskProperties = taskDescriptor.getTaskProperties();
        unsavedTaskRunProperties = new TaskRunProperties(taskProperties, taskRunDescriptor.getId(), null, null);

        ArchiveMetaData archiveMetaData = new ArchiveMetaData(taskRunDescriptor.getId(), taskRunDescriptor.getDispatchTime());
        archiveMetaData.addUsedJre(SystemUtils.JAVA_VERSION);
        String sourcesVersion = App.getManifest().getSourcesVersion();
        // The build string is recorded only when the manifest has one and it does not begin with
        // "svn:".
        if (sourcesVersion != null && !sourcesVersion.startsWith("svn:")) {
            archiveMetaData.addUsedBuild(sourcesVersion);
        }
        unsavedArchiveMetaData = archiveMetaData;

        long forecastLength = taskProperties.getForecastLength();
        // Long.MIN_VALUE as forecast length means no limit, giving an unbounded end. Otherwise the
        // end is time0 plus the length: time0 1000 and length 500 give 1500.
        overrulingEndTime = new AtomicLong(forecastLength == Long.MIN_VALUE ?
                Long.MAX_VALUE : taskRunDescriptor.getTime0() + forecastLength);
        activeConfigFiles = getActiveConfigFiles(config, taskProperties);
        regionConfig = config.getDefaultRegionConfig();
        // The workflow stays NONE when the region has no workflow descriptors or the task has no
        // descriptor; otherwise the task's workflow id must resolve.
        if (regionConfig.getWorkflowDescriptors() == WorkflowDescriptors.NONE) {
            workflowDescriptor = WorkflowDescriptor.NONE;
        } else if (taskDescriptor == TaskDescriptor.NONE) {
            workflowDescriptor = WorkflowDescriptor.NONE;
        } else {
            String workFlowId = taskDescriptor.getWorkflowId();
            workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workFlowId);
            if (workflowDescriptor == null) {
                throw new DataStoreException("Can not find workflow " + workFlowId);
            }
        }
        ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        // With no modifier types configured, the set is empty. Otherwise the modifier ids enabled
        // by the workflow's modifier groups are used.
        enabledModifierTypes = modifierTypes == ModifierTypes.NONE ? Collections.<String>emptySet()
                : modifierTypes.enabledModifiersIds(workflowDescriptor.getEnabledModifierGroups());
    }

    public ActiveConfigFiles getActiveConfigFiles() {
        return activeConfigFiles;
    }

    public RegionConfig getRegionConfig() {
        return regionConfig;
    }

    /**
     * Same as getIdMap(id, false): missing locations or parameters are not added as temporary
     * entries.
     */
    public IdMap getIdMap(String id) {
        return getIdMap(id, false);
    }

    /**
     * Resolves an id map in two steps: region descriptor by id, then the active config file for
     * that descriptor. A missing link at either step throws a RuntimeException.
     */
    public IdMap getIdMap(String id, boolean addTemporaryForMissingLocationAndParameters) {
        // A null or blank id does not mean "no map" here: it yields a one-to-one map over the
        // region's locations, parameters and qualifiers.
        if (id == null || id.trim().isEmpty()) {
            RegionConfig regionConfig = this.regionConfig;
            return new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), addTemporaryForMissingLocationAndParameters);
        }
        IdMapDescriptor descriptor = regionConfig.getIdMapDescriptors().get(id);
        if (descriptor == null) throw new RuntimeException("Cannot find id map descriptor for " + id);
        ConfigFile configFile = activeConfigFiles.getActiveIdMapFiles().get(descriptor);
        if (configFile == null) throw new RuntimeException("Cannot find id map config file for " + descriptor);
        try {
            return IdMapFactory.createFromConfigFile(configFile, descriptor, regionConfig,
                    addTemporaryForMissingLocationAndParameters, taskRunDescriptor);
        } catch (Exception e) {
            // Any failure while building the map is rethrown unchecked, with the config file
            // appended to the message so the faulty file is named.
            throw new RuntimeException(ExceptionUtils.getMessage(e) + '\n' + configFile, e);
        }
    }

    /**
     * Unlike getIdMap, a null or blank id returns null. Otherwise the descriptor and active file
     * are resolved as for id maps, and the shared caches are passed to the loader.
     */
    public FlagConversions getFlagConversions(String id) {
        if (id == null) return null;
        if (id.trim().isEmpty()) return null;
        FlagConversionsDescriptor descriptor = regionConfig.getFlagConversionsDescriptors().get(id);
        if (descriptor == null) throw new RuntimeException("Cannot find flag conversions descriptor for " + id);
        ConfigFile configFile = activeConfigFiles.getActiveFlagConversionsFiles().get(descriptor);
        if (configFile == null) throw new RuntimeException("Cannot find flag conversions config file for " + descriptor);
        try {
            return FlagConversionsList.createFromConfigFile(configFile, descriptor, caches);
        } catch (Exception e) {
            throw new RuntimeException(ExceptionUtils.getMessage(e) + '\n' + configFile, e);
        }
    }

    /**
     * Same lookup chain as getFlagConversions: a null or blank id returns null, and a missing
     * descriptor or active file throws.
     */
    public UnitConversions getUnitConversions(String id) {
        if (id == null) return null;
        if (id.trim().isEmpty()) return null;
        UnitConversionsDescriptor unitConversionsDescriptor = regionConfig.getUnitConversionsDescriptors().get(id);
        if (unitConversionsDescriptor == null) throw new RuntimeException("Cannot find unit conversions unitConversionsDescriptor for " + id);
        ConfigFile configFile = activeConfigFiles.getActiveUnitConversionsFiles().get(unitConversionsDescriptor);
        if (configFile == null)
            throw new RuntimeException("Cannot find unit conversions config file for " + unitConversionsDescriptor);
        try {
            return UnitConversionsList.createFromConfigFile(configFile, unitConversionsDescriptor, caches);
        } catch (Exception e) {
            throw new RuntimeException(ExceptionUtils.getMessage(e) + '\n' + configFile, e);
        }
    }

    /**
     * No region descriptor is looked up here: a descriptor is built straight from the id and used
     * as the key into the active coefficient sets files.
     */
    public CoefficientSets getCoefficientSets(String id) {
        if (id == null) return null;
        if (id.trim().isEmpty()) return null;
        CoefficientSetsDescriptor coefficientSetsDescriptor = new CoefficientSetsDescriptor(id);
        ConfigFile configFile = activeConfigFiles.getActiveCoefficientSetsFiles().get(coefficientSetsDescriptor);
        if (configFile == null)
            throw new RuntimeException("Cannot find coefficient sets config file for \"" + coefficientSetsDescriptor + '"');
        try {
            return CoefficientSetsList.createFromConfigFile(configFile, coefficientSetsDescriptor);
        } catch (Exception e) {
            throw new RuntimeException(ExceptionUtils.getMessage(e) + '\n' + configFile, e);
        }
    }

    /**
     * Records that a single-group time series was written. Inside an ensemble loop it checks the
     * loop member; outside a loop with more than one thread it checks for clashing parallel
     * writers. For non-empty writes it then marks the group changed and adds its ensemble member
     * to the written set of that ensemble.
     */
    public void addWrittenTimeSeriesGroup(TimeSeriesGroup group, Ensemble defaultEnsemble, boolean emptyTimeSeries) {
        // Plural groups are rejected because only a single group has one index and one ensemble
        // member to record.
        if (group.isPlural()) throw new IllegalArgumentException("group.isPlural()");
        if (runningInEnsembleLoop.get()) {
            // In an ensemble loop the default ensemble must be a real loop ensemble, since its
            // first member is compared with the written group's member.
            if (defaultEnsemble == Ensemble.ONLY_MAIN)
                throw new IllegalArgumentException("runningInEnsembleLoop && defaultEnsemble == Ensemble.ONLY_MAIN");
            validateRunInLoopEnsembleMember(group, defaultEnsemble);
        } else if (currentThreadCount.get() > 1) {
            validateParallelWorkflow(group);
        }
        // Empty writes still pass validation above but are not counted as changes or written
        // members.
        if (emptyTimeSeries) return;
        synchronized (changedTimeSeriesGroups) {
            changedTimeSeriesGroups.add(group.getIndex());
        }
        Ensemble ensembleMembers = group.getEnsembleMembers();
        // Main-only series are tracked only through changedTimeSeriesGroups, never in
        // writtenEnsembleMembers.
        if (ensembleMembers == Ensemble.ONLY_MAIN) return;
        // Only the first member of the group's ensemble is recorded, the member a single group
        // refers to.
        EnsembleMember ensembleMember = ensembleMembers.get(0);
        String ensembleId = ensembleMember.getEnsembleId();
        synchronized (writtenEnsembleMembers) {
            Set<EnsembleMember> set;
            Box<Set<EnsembleMember>, Ensemble> box = writtenEnsembleMembers.get(ensembleId);
            if (box == null) {
                set = new HashSet<EnsembleMember>();
                box = new Box<Set<EnsembleMember>, Ensemble>(set, null);
                writtenEnsembleMembers.put(ensembleId, box);
            } else {
                set = box.getObject0();
            }
            boolean successful = set.add(ensembleMember);
            if (successful && log.isDebugEnabled())
                log.debug("New ensemble member " + ensembleMember + " written for running task");
            // A newly added member makes any cached sorted Ensemble stale, so the box is replaced
            // with one whose cache is null; getWrittenEnsembleMembers rebuilds it on demand.
            if (successful && box.getObject1() != null) {
                writtenEnsembleMembers.put(ensembleId, new Box<Set<EnsembleMember>, Ensemble>(set, null));
            }
        }
    }

    /**
     * Detects two threads writing the same time series during a parallel workflow. A clash is only
     * logged as a config error; the write itself goes ahead.
     */
    private void validateParallelWorkflow(TimeSeriesGroup group) {
        if (currentThreadCount.get() <= 1) return;
        Map<TimeSeriesGroup, String> timeSeriesGroupPerThread = writtenTimeSeriesGroupPerThread;
        // Tracking stops once the map's shallow size reaches 1 MiB (1L << 20 bytes); later groups
        // go unchecked for the rest of the loop.
        if (MemorySizeUtils.getShallowSizeOf(timeSeriesGroupPerThread) >= 1L << 20) return;
        String currentThreadName = Thread.currentThread().getName();
        // put records the current thread and returns the previous writer; a group written again by
        // the same thread is not a clash.
        String existing = timeSeriesGroupPerThread.put(group, currentThreadName);
        if (existing == null) return;
        if (TextUtils.equals(currentThreadName, existing)) return;
        log.error("Config.Error: Every <parallel></parallel> item in a workflow.xml file should write to different time series. \nTime series "
                + group + " is written by thread " + currentThreadName + " and " + existing + '\n' + getRunningModuleConfigFile());
    }

    /**
     * Inside an ensemble loop, a write is accepted only when its member equals the loop member, by
     * object or by id. When the global property is on and only one thread runs, any member is
     * accepted. Everything else is logged as a config error and not thrown.
     */
    private void validateRunInLoopEnsembleMember(TimeSeriesGroup group, Ensemble defaultEnsemble) {
        if (group.getEnsembleMember().equals(defaultEnsemble.get(0))) return;
        if (TextUtils.equals(group.getEnsembleMember().getId(), defaultEnsemble.get(0).getId()))
            return;
        if (ALLOW_WRITE_TO_NON_ENSEMBLE_IN_ENSEMBLE_LOOP && currentThreadCount.get() <= 1) return;

        // The message differs depending on whether the offending series is the main member or
        // another ensemble member.
        if (group.getEnsembleMember() == EnsembleMember.MAIN)
            log.error("Config.Error: An ensemble loop can only write ensemble time series. Time series sets with configured <ensembleId>main</ensembleId> are read-only within an ensemble loop.\nTime series " + group + '\n' + getRunningModuleConfigFile());
        else
            log.error("Config.Error: An ensemble loop can only write time series for the loop ensemble member. Time series set with configured ensemble members are read-only within an ensemble loop.\nTime series " + group + '\n' + getRunningModuleConfigFile());
    }

    /**
     * Records the group index so the summary can count distinct groups read.
     */
    public void addReadTimeSeriesGroup(TimeSeriesGroup group) {
        synchronized (readTimeSeriesGroups) {
            readTimeSeriesGroups.add(group.getIndex());
        }
    }

    /**
     * Returns the sorted Ensemble of members written for the id, or null if none were written. The
     * sorted result is cached in the box and reused until addWrittenTimeSeriesGroup adds a member.
     */
    public Ensemble getWrittenEnsembleMembers(String ensembleId) {
        synchronized (writtenEnsembleMembers) {
            Box<Set<EnsembleMember>, Ensemble> box = writtenEnsembleMembers.get(ensembleId);
            if (box == null) return null;
            Ensemble res = box.getObject1();
            if (res != null) return res;
            Set<EnsembleMember> set = box.getObject0();
            EnsembleMember[] members = set.toArray(new EnsembleMember[set.size()]);
            // Sorting gives a stable member order regardless of which thread wrote first; it
            // relies on EnsembleMember's natural ordering.
            Arrays.sort(members);
            res = new Ensemble(ensembleId, members);
            writtenEnsembleMembers.put(ensembleId, new Box<Set<EnsembleMember>, Ensemble>(set, res));
            return res;
        }
    }

    /**
     * Only single groups can be asked, mirroring addWrittenTimeSeriesGroup.
     */
    public boolean isTimeSeriesGroupChanged(TimeSeriesGroup group) {
        if (group.isPlural()) throw new IllegalArgumentException("group.isPlural()");
        synchronized (changedTimeSeriesGroups) {
            return changedTimeSeriesGroups.contains(group.getIndex());
        }
    }

    /**
     * Returns the earliest end among the main value and the overrides of the ensemble's members;
     * members without an override are skipped. With main 100 and overrides a=80, b=120, the result
     * is 80.
     */
    public long getOverrulingEndTime(Ensemble ensemble) {
        if (ensemble == Ensemble.ONLY_MAIN) return overrulingEndTime.get();
        long res = overrulingEndTime.get();
        for (int i = 0, n = ensemble.size(); i < n; i++) {
            Long memberForecastLength = overrulingEndTimePerEnsembleMember.get(ensemble.get(i));
            if (memberForecastLength == null) continue;
            if (memberForecastLength < res) res = memberForecastLength;
        }
        return res;
    }

    /**
     * Returns the member's own end time, which may be later than the main one, or the main end
     * time when the member has no override.
     */
    public long getOverrulingEndTime(EnsembleMember ensembleMember) {
        if (ensembleMember == EnsembleMember.MAIN) {
            return overrulingEndTime.get();
        }
        Long memberForecastLength = overrulingEndTimePerEnsembleMember.get(ensembleMember);
        if (memberForecastLength == null) return overrulingEndTime.get();
        return memberForecastLength;
    }

    /**
     * Applies the per-member rule below to every member of the ensemble.
     */
    public void setEarlierOverrulingEndTime(Ensemble ensemble, long forecastLength) {
        for (int i = 0, n = ensemble.size(); i < n; i++) {
            setEarlierOverrulingEndTime(ensemble.get(i), forecastLength);
        }
    }

    /**
     * Only ever moves an end time earlier. For MAIN it takes the minimum with the current main
     * value. For another member it stores the value only if it is earlier than the member's
     * current override, or earlier than the main value when there is no override.
     */
    public void setEarlierOverrulingEndTime(EnsembleMember ensembleMember, long overrulingEndTime) {
        if (ensembleMember == null) throw new IllegalArgumentException("ensembleMember == null");
        if (ensembleMember == EnsembleMember.MAIN) {
            this.overrulingEndTime.set(Math.min(this.overrulingEndTime.get(), overrulingEndTime));
            return;
        }
        Long memberOverrulingEndTime = overrulingEndTimePerEnsembleMember.get(ensembleMember);
        // With no override, a value not earlier than main is dropped, since getOverrulingEndTime
        // already falls back to main. For example, main 100 and value 120 store nothing, while
        // value 90 stores 90.
        if (memberOverrulingEndTime == null) {
            if (overrulingEndTime < this.overrulingEndTime.get())
                overrulingEndTimePerEnsembleMember.put(ensembleMember, overrulingEndTime);
            return;
        }
        if (overrulingEndTime >= memberOverrulingEndTime) return;

        overrulingEndTimePerEnsembleMember.put(ensembleMember, overrulingEndTime);
    }

    /**
     * Unlike setEarlierOverrulingEndTime this overwrites the value, so it can move an end time
     * later; it also raises the descriptor's maximum.
     */
    public void setOverrulableEndTime(Ensemble ensemble, long overrulingEndTime) {
        for (int i = 0, n = ensemble.size(); i < n; i++) {
            setOverrulableEndTime(ensemble.get(i), overrulingEndTime);
        }
    }

    public void setOverrulableEndTime(EnsembleMember ensembleMember, long overrulingEndTime) {
        if (ensembleMember == null) throw new IllegalArgumentException("ensembleMember == null");
        // The task run descriptor keeps the largest end time ever set through this path, whichever
        // member it came from.
        if(overrulingEndTime > taskRunDescriptor.getMaxOverrulingEndTime())
            taskRunDescriptor.setMaxOverrulingEndTime(overrulingEndTime);
        if (ensembleMember == EnsembleMember.MAIN) {
            this.overrulingEndTime.set(overrulingEndTime);
            return;
        }
        overrulingEndTimePerEnsembleMember.put(ensembleMember, overrulingEndTime);
    }

    /**
     * Sets the same start time for every member of the ensemble, overwriting any earlier value.
     */
    public void setOverrulableStartTime(Ensemble ensemble, long overrulingStartTime) {
        for (int i = 0, n = ensemble.size(); i < n; i++)
            setOverrulableStartTime(ensemble.get(i), overrulingStartTime);
    }

    /**
     * MAIN goes to the shared start holder; other members get their own override entry.
     */
    private void setOverrulableStartTime(EnsembleMember ensembleMember, long overrulingStartTime) {
        if (ensembleMember == null) throw new IllegalArgumentException("ensembleMember == null");
        if (ensembleMember == EnsembleMember.MAIN) {
            this.overrulingStartTime.set(overrulingStartTime);
            return;
        }
        overrulingStartTimePerEnsembleMember.put(ensembleMember, overrulingStartTime);
    }

    public long getLastObservationTime() {
        return lastObservationTime.get();
    }

    public void setLastObservationTime(long lastObservationTime) {
        this.lastObservationTime.set(lastObservationTime);
    }

    /**
     * Ids beginning with "GROUP_" are refused here and in isModuleExecuted, so only individual
     * module instance ids are tracked.
     */
    public synchronized void markModuleInstanceExecuted(String moduleInstanceId) {
        if (moduleInstanceId == null)
            throw new IllegalArgumentException("moduleInstanceId == null");
        if (moduleInstanceId.startsWith("GROUP_"))
            throw new IllegalArgumentException("moduleInstanceId.startsWith(\"GROUP_\")");
        executedModuleInstanceIds.add(moduleInstanceId);
    }

    public synchronized boolean isModuleExecuted(String moduleInstanceId) {
        if (moduleInstanceId == null)
            throw new IllegalArgumentException("moduleInstanceId == null");
        if (moduleInstanceId.startsWith("GROUP_"))
            throw new IllegalArgumentException("moduleInstanceId.startsWith(\"GROUP_\")");
        return executedModuleInstanceIds.contains(moduleInstanceId);
    }

    /**
     * Returns null when neither bound is set, meaning no overruling period applies; otherwise the
     * period runs between the two overruling times.
     */
    public Period getOverrulingViewPeriod(Ensemble ensemble) {
        long overrulingStartTime = getOverrulingStartTime(ensemble);
        long overrulingEndTime = getOverrulingEndTime(ensemble);
        if (overrulingStartTime == Long.MIN_VALUE && overrulingEndTime == Long.MAX_VALUE) return null;
        return new Period(overrulingStartTime, overrulingEndTime);
    }

    /**
     * Start time precedence: time0 when the workflow shifts all exported states to time0.
     * Otherwise the cold state time for a cold state selection. Otherwise the earliest of the main
     * and member start times. If that is still unset, the start of the warm state search period
     * around time0. Failing all of these, Long.MIN_VALUE.
     */
    public long getOverrulingStartTime(Ensemble ensemble) {
        if (workflowDescriptor.isShiftAllExportedStatesToTime0()) return taskRunDescriptor.getTime0();
        StateSelection stateSelection = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getStateSelection();
        if (stateSelection instanceof ColdStateSelection) {
            ColdStateSelection coldStateSelection = (ColdStateSelection) stateSelection;
            return coldStateSelection.getColdStateTime(taskRunDescriptor.getTime0());
        }
        // Because the main value starts at Long.MIN_VALUE and the loop only lowers res, member
        // start times change the result only after a main start time has been set.
        long res = overrulingStartTime.get();
        if (ensemble != Ensemble.ONLY_MAIN) {
            for (int i = 0, n = ensemble.size(); i < n; i++) {
                Long memberForecastLength = overrulingStartTimePerEnsembleMember.get(ensemble.get(i));
                if (memberForecastLength == null) continue;
                if (memberForecastLength < res) res = memberForecastLength;
            }
        }
        // Long.MIN_VALUE here means no explicit start was set, so the state selection decides.
        if (res != Long.MIN_VALUE) return res;
        if (stateSelection instanceof WarmStateSelection) {
            WarmStateSelection warmStateSelection = (WarmStateSelection) stateSelection;
            return warmStateSelection.getStateSearchPeriod().getPeriod(taskRunDescriptor.getTime0()).getStartTime();
        }

        return Long.MIN_VALUE;
    }

    /**
     * Error and warning flags record only that something was logged during the run; they hold no
     * count.
     */
    public void markErrorLogged() {
        errorLogged.set(true);
    }

    public boolean isErrorLogged() {
        return errorLogged.get();
    }

    public void markWarningLogged() {
        warningLogged.set(true);
    }

    public boolean isWarningLogged() {
        return warningLogged.get();
    }


    public int getCurrentThreadCount() {
        return currentThreadCount.get();
    }

    /**
     * Values below 1 are refused because this count divides datastore, logging and executable
     * times.
     */
    public void setCurrentThreadCount(int currentThreadCount) {
        if (currentThreadCount < 1) throw new IllegalArgumentException("currentThreadCount < 1");
        this.currentThreadCount.set(currentThreadCount);
    }

    public boolean isRunningInEnsembleLoop() {
        return runningInEnsembleLoop.get();
    }

    public boolean isRunningInLocationLoop() {
        return runningInLocationLoop.get();
    }

    /**
     * Entering a loop twice without leaving throws, although the flag stays set. Leaving clears
     * the per-thread write map so the next loop starts its clash detection afresh.
     */
    public void setRunningInEnsembleLoop(boolean runningInEnsembleLoop) {
        boolean oldValue = this.runningInEnsembleLoop.getAndSet(runningInEnsembleLoop);
        if (runningInEnsembleLoop && oldValue)
            throw new IllegalStateException("Nested ensemble loops not allowed");
        if (!runningInEnsembleLoop)
            writtenTimeSeriesGroupPerThread.clear();
    }

    /**
     * Same rules as the ensemble loop flag. Both flags share the one per-thread write map, so
     * leaving either loop clears it.
     */
    public void setRunningInLocationLoop(boolean runningInLocationLoop) {
        boolean oldValue = this.runningInLocationLoop.getAndSet(runningInLocationLoop);
        if (runningInLocationLoop && oldValue)
            throw new IllegalStateException("Nested location loops not allowed");
        if (!runningInLocationLoop)
            writtenTimeSeriesGroupPerThread.clear();
    }

    /**
     * The time is divided by the current thread count, so concurrent waits add up to about
     * wall-clock time. For example, 8 s reported while 4 threads run adds 2 s.
     */
    public void incrementDataStoreAccessTime(long nanos) {
        if(nanos <=0) return;
        dataStoreAccessTime.addAndGet(nanos / currentThreadCount.get());
    }

    /**
     * Zero counts are skipped; negative counts would lower the total.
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
     * Not divided by the thread count, unlike datastore and logging time; the summary shows it as
     * ensemble loop parallel time.
     */
    public void incrementThreadedTime(long nanos) {
        if(nanos <=0) return;
        threadedTime.addAndGet(nanos);
    }

    public void incrementLoggingTime(long nanos) {
        if(nanos <=0) return;
        loggingTime.addAndGet(nanos / currentThreadCount.get());
    }

    /**
     * Executable time is divided by the thread count; module time below is stored as given.
     */
    public void incrementExecutableRuntime(String path, long nanos) {
        incrementRunTime(executableRunTimes, path, nanos/currentThreadCount.get());
    }

    public void incrementModuleRuntime(Class<?> clz, long nanos) {
        incrementRunTime(moduleRunTimes, clz, nanos);
    }

    /**
     * Adds nanos to the key's counter, creating the counter lazily. Non-positive durations are
     * ignored.
     */
    private static <T> void incrementRunTime(ConcurrentMap<T, AtomicLong> runTimes, T key, long nanos) {
        if(nanos <=0) return;
        AtomicLong atomicLong = runTimes.get(key);
        // Two threads may both see no counter. putIfAbsent lets only one counter win, and the
        // loser adopts it, so no time is lost.
        if (atomicLong == null) {
            atomicLong = new AtomicLong(0);
            AtomicLong previous = runTimes.putIfAbsent(key, atomicLong);
            if (previous != null) atomicLong = previous;
        }
        atomicLong.addAndGet(nanos);
    }

    /**
     * Must be set before getRuntimeInfoText; until then every percentage reads 0% and the 2%
     * cut-off filters nothing.
     */
    public void setTotalRunNano(long totalRunNano) {
        this.totalRunNano.set(totalRunNano);
    }

    public WorkflowDescriptor getWorkflowDescriptor() {
        return workflowDescriptor;
    }


    public Set<String> getEnabledModifierTypes() {
        return enabledModifierTypes;
    }

    public TaskRunProperties getUnsavedTaskRunProperties() {
        return unsavedTaskRunProperties;
    }

    public ArchiveMetaData getUnsavedArchiveMetaData() {
        return unsavedArchiveMetaData;
    }


    /**
     * Builds one summary line whose items are separated by two spaces. It lists modules, then
     * executables, each in the reverse of their sorted order and only if at least 2% of the total
     * run time. After these come datastore, cache, database, reload, read and write counts, file,
     * logging, gc, parallel, cpu, memory and acquire-time figures.
     */
    public String getRuntimeInfoText(long gcNanos, long cpuNanos, TimeSeriesBlobs blobs, long totalQueryNanos,
                                     long connectionAcquiredNanos, long totalByteReadCount, long totalQueryCount,
                                     long totalRowCount, long timeSeriesIndexMemUsage) {
        StringBuilder res = new StringBuilder(100);
        // Module times includes executables time for which only a summary is logged under the name GENERAL ADAPTER
        // adapt the runtime of GENERAL ADAPTER by subtracting the time of the executables
        long totalExecutableNanos = 0;
        // Sum of all executable times, subtracted from the general adapter's module time so that
        // time is not counted twice.
        if (executableRunTimes != null) {
            for (AtomicLong atomicLong : executableRunTimes.values()) {
                totalExecutableNanos += atomicLong.get();
            }
        }

        if (moduleRunTimes != null) {
            double[] nanos = new double[moduleRunTimes.size()];
            int i = 0;
            for (Map.Entry<Class<?>, AtomicLong> entry : moduleRunTimes.entrySet()) {
                nanos[i++] = getModuleRunNanos(entry, totalExecutableNanos);
            }
            // SortUtils reorders indices together with nanos. The indices point into the entries
            // array only because both are built from the same map iteration order.
            int[] indices = IntArrayUtils.create(0, moduleRunTimes.size() - 1);
            SortUtils.sort(nanos, indices, 0, nanos.length);
            Map.Entry<Class<?>, AtomicLong>[] entries = moduleRunTimes.entrySet().toArray(new Map.Entry[moduleRunTimes.size()]);
            for (int j = indices.length - 1; j >= 0; j--) {
                Map.Entry<Class<?>, AtomicLong> entry = entries[indices[j]];
                long runNanos = getModuleRunNanos(entry, totalExecutableNanos);
                // Entries below 2% of the total are left out. For example, 1.5 s of a 100 s run is
                // skipped. If totalRunNano is still 0 the ratio is infinite or NaN, neither is
                // below 0.02, and the entry is listed.
                if ((double) runNanos / totalRunNano.get() < 0.02) continue;
                // The general adapter is labelled to show its time excludes the executables it
                // launched.
                if(entry.getKey().getName().equals("nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter"))
                    res.append(entry.getKey().getSimpleName() + " (without executables) " + formatDuration(runNanos) + "  ");
                else
                    res.append(entry.getKey().getSimpleName() + ' ' + formatDuration(runNanos) + "  ");
            }
        }
        // Same listing for executables, keyed by path and using their stored (thread-divided)
        // times.
        if (executableRunTimes != null) {
            double[] nanos = new double[executableRunTimes.size()];
            int i = 0;
            for (AtomicLong atomicLong : executableRunTimes.values()) {
                nanos[i++] = atomicLong.get();
            }
            int[] indices = IntArrayUtils.create(0, executableRunTimes.size() - 1);
            SortUtils.sort(nanos, indices);
            Map.Entry<String, AtomicLong>[] entries = executableRunTimes.entrySet().toArray(new Map.Entry[executableRunTimes.size()]);
            for (int j = indices.length - 1; j >= 0; j--) {
                Map.Entry<String, AtomicLong> entry = entries[indices[j]];
                long runNanos = entry.getValue().get();
                if ((double) runNanos / totalRunNano.get() < 0.02) continue;
                res.append(entry.getKey() + ' ' + formatDuration(runNanos) + "  ");
            }
        }
        if (dataStoreAccessTime != null) {
            res.append("datastore " + formatDuration(dataStoreAccessTime.get()) + "  ");
        }
        // The speed part is empty when loading cache files took under one second, as formatSpeed
        // returns "".
        res.append("cache files " + ByteSize.toString(blobs.getLoadedCacheFileBytes()) + ' ' + formatSpeed(blobs.getLoadedCacheFileBytes(), blobs.getLoadedCacheFileNanos()) + "  ");
        // The database item appears only when at least one query ran, which also keeps the
        // ms/query division below from dividing by zero.
        if (totalQueryCount > 0) {
            res.append("database " + getBytesReadAndSpeedText(totalQueryNanos, totalByteReadCount, totalQueryCount, totalRowCount) + "  ");
        }
        res.append("reloaded " + ByteSize.toString(blobs.getReloadedBytes()) + "  ");
        // Counts are totals of every read or write call; the bracketed number is the distinct
        // group indices.
        res.append("time series read " + timeSeriesReadCount + " (unique=" + readTimeSeriesGroups.size() + ")  ");
        res.append("time series written " + timeSeriesWrittenCount + " (changed=" + changedTimeSeriesGroups.size() + ")  ");
        // File time is the growth of the global read and write timers since construction.
        res.append("files " + formatDuration(FileUtils.getTotalReadNanos() + FileUtils.getTotalWriteNanos() - startFileAccessTime) + "  ");
        res.append("logging " + formatDuration(loggingTime.get()) + "  ");
        res.append("gc " + formatDuration(gcNanos) + "  ");
        // Parallel time is shown only when some was recorded.
        long threadedTime = this.threadedTime.get();
        if (threadedTime > 0) {
            res.append("ensemble loop parallel " + formatDuration(threadedTime) + "  ");
        }
        res.append("cpu " + formatPercentage(cpuNanos) + "  ");
        res.append("max mem. " + ByteSize.toString(SystemUtils.getMaxMemoryAfterGC()) + "  ");
        res.append("index mem. " + ByteSize.toString(timeSeriesIndexMemUsage) + "  ");
        res.append("db con. acquire time " + formatDuration(connectionAcquiredNanos) + "  ");
        res.append("lock. acquire time " + formatDuration(ThreadUtils.getLockAcquireNanos()) + "  ");
        return res.toString();
    }

    /**
     * Formats total query time, whole milliseconds per query by integer division, bytes read,
     * throughput, query count and row count. For example, 3e9 ns over 6 queries gives 500
     * ms/query.
     */
    private String getBytesReadAndSpeedText(long totalQueryNanos, long totalByteReadCount, long totalQueryCount, long totalRowCount) {
        float seconds = (((float) totalQueryNanos) / 1000) / 1000 / 1000;
        float bytesPerSecond = totalByteReadCount / seconds;
        long millis = (totalQueryNanos) / 1000 / 1000;
        return formatDuration(totalQueryNanos) + " (" + millis / totalQueryCount + " ms/query" + ',' + ByteSize.toString(totalByteReadCount) + ",  " +
                ByteSize.toString(bytesPerSecond) + "/s" + ", " + totalQueryCount + " queries, " + totalRowCount + " rows)";
    }

    /**
     * Rounds to whole seconds and splits off minutes, then appends the share of the total run. For
     * example, 125.6e9 ns rounds to 126 s and prints "2m 6s" plus the percentage.
     */
    private String formatDuration(long nano) {
        int secondsTime = MathUtils.round((double) nano / 1000 / 1000 / 1000);
        int seconds = secondsTime % 60;
        int minutes = secondsTime / 60;
        if (minutes == 0) return seconds + "s " + formatPercentage(nano);
        return minutes + "m " + seconds + "s " + formatPercentage(nano);
    }

    /**
     * Share of totalRunNano rounded to a whole percent: 30e9 of 120e9 ns gives "25%". While the
     * total is 0 it prints "0%".
     */
    private String formatPercentage(long nano) {
        long totalNanos = this.totalRunNano.get();
        if (totalNanos == 0) return "0%";
        return MathUtils.round(((double) nano) / totalNanos * 100) + "%";
    }

    /**
     * Returns "" for under one second, otherwise MB/s with 1 MB = 1048576 bytes. For example,
     * 209715200 bytes in 2e9 ns is 200 MB over 2 s, printed as 100.0 MB/s.
     */
    private static String formatSpeed(long bytes, long nano) {
        if (nano < 1e9) return "";
        float speed = (bytes / 1048576f) / (float) (nano / 1e9f);
        return TextUtils.format(speed, '.', 1, 1, new char[10]) + " MB/s";
    }

    /**
     * For the general adapter class it subtracts all executable time from the module time; 10 s of
     * module time with 7 s of executables reports 3 s. Other modules are returned unchanged.
     */
    private static long getModuleRunNanos(Map.Entry<Class<?>, AtomicLong> entry, long totalExecutableNanos) {
        long res = entry.getValue().get();
        if (!entry.getKey().getName().equals("nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter"))
            return res;
        return res - totalExecutableNanos;
    }

    /**
     * Without task-specific module parameter or dataset files, the config's shared default
     * selection is reused. Otherwise a new selection takes the defaults for every file kind except
     * those two, which come from the task's own file lists.
     */
    private static ActiveConfigFiles getActiveConfigFiles(Config config, TaskProperties taskProperties) throws DataStoreException {
        if (taskProperties.getSpecificModuleParFiles().length == 0 && taskProperties.getSpecificModuleDataSetFiles().length == 0) {
            return config.getDefaultConfigFiles();
        }
        ConfigFileSelection<SystemConfigType> activeSystemConfigFiles = config.getSystemConfigFiles().getDefaults();
        ConfigFileSelection<RegionConfigType> activeRegionConfigFiles = config.getRegionConfigFiles().getDefaults();
        ConfigFileSelection<IdMapDescriptor> activeIdMapFiles = config.getIdMapFiles().getDefaults();
        ConfigFileSelection<UnitConversionsDescriptor> activeUnitConversionsFiles = config.getUnitConversionsFiles().getDefaults();
        ConfigFileSelection<FlagConversionsDescriptor> activeFlagConversionsFiles = config.getFlagConversionsFiles().getDefaults();
        ConfigFileSelection<TravelTimesDescriptor> activeTravelTimesFiles = config.getTravelTimesFiles().getDefaults();
        ConfigFileSelection<CorrelationEventsSetsDescriptor> activeCorrelationEventsSetFiles = config.getCorrelationEventSetsFiles().getDefaults();
        ConfigFileSelection<CoefficientSetsDescriptor> activeCoefficientSetsFiles = config.getCoefficientSetsFiles().getDefaults();
        ConfigFileSelection<WorkflowDescriptor> activeWorkflowFiles = config.getWorkflowFiles().getDefaults();
        ConfigFileSelection<ModuleInstanceDescriptor> activeModuleConfigFiles = config.getModuleConfigFiles().getDefaults();
        ConfigFileSelection<ModuleInstanceDescriptor> activeModuleParFiles = config.getModuleParFiles().getActives(taskProperties.getSpecificModuleParFiles());
        ConfigFileSelection<ModuleInstanceDescriptor> activeModuleDataSetFiles = config.getModuleDataSetFiles().getActives(taskProperties.getSpecificModuleDataSetFiles());
        ConfigFileSelection<DisplayInstanceDescriptor> activeDisplayConfigFiles = config.getDisplayConfigFiles().getDefaults();
        ConfigFileSelection<ReportTemplateDescriptor> activeReportTemplateFiles = config.getReportTemplateFiles().getDefaults();
        ConfigFileSelection<ReportImageDescriptor> activeReportImageFiles = config.getReportImageFiles().getDefaults();
        ConfigFileSelection<MapLayerDescriptor> activeMapLayerFiles = config.getMapLayerFiles().getDefaults();
        ConfigFileSelection<IconDescriptor> activeIconFiles = config.getIconFiles().getDefaults();
        ConfigFileSelection<RootConfigFileDescriptor> activeRootConfigFiles = config.getRootConfigFiles().getDefaults();
        ConfigFileSelection<PiClientDescriptor> activePiServiceConfigFiles = config.getPiServiceConfigFiles().getDefaults();
        ConfigFileSelection<PiClientDescriptor> activePiClientConfigFiles = config.getPiClientConfigFiles().getDefaults();
        ConfigFileSelection<ColdStateDescriptor> activeColdStateConfigFiles = config.getColdStatesConfigFiles().getDefaults();
        return new ActiveConfigFiles(activeSystemConfigFiles, activeRegionConfigFiles, activeIdMapFiles,
                activeUnitConversionsFiles, activeFlagConversionsFiles, activeTravelTimesFiles, activeCorrelationEventsSetFiles,
                activeCoefficientSetsFiles, activeWorkflowFiles, activeModuleConfigFiles, activeModuleParFiles,
                activeModuleDataSetFiles, activeDisplayConfigFiles, activeReportTemplateFiles, activeReportImageFiles,
                activeMapLayerFiles, activeIconFiles, activeRootConfigFiles, activePiServiceConfigFiles, activePiClientConfigFiles,
                activeColdStateConfigFiles);
    }

    /**
     * Long.MIN_VALUE and Long.MAX_VALUE are refused because this class uses them as the unbounded
     * markers for overruling times.
     */
    public void setTime0(long time0) {
        if(time0 == Long.MIN_VALUE) {
            throw new IllegalArgumentException("time0 == Long.MIN_VALUE");
        }
        if(time0 == Long.MAX_VALUE) {
            throw new IllegalArgumentException("time0 == Long.MAX_VALUE");
        }
        taskRunDescriptor.setTime0(time0);
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Stores context for the calling thread only, creating its holder on first use. Each module
     * thread must call this before getters such as getRunningModuleConfigFile return its data.
     */
    public void setThreadLocalInfo(Properties localProperties, ConfigFile runningModuleConfigFile,
                                   byte defaultFlagSource, FlagSourceColumn flagSourceColumn) {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) {
            info = new ThreadLocalInfo();
            threadLocalInfo.set(info);
        }
        info.localProperties = localProperties;
        info.runningModuleConfigFile = runningModuleConfigFile;
        info.defaultFlagSource = defaultFlagSource;
        info.flagSourceColumn = flagSourceColumn;
    }

    /**
     * Threads that never set info, or set null properties, get Properties.NONE rather than null.
     */
    public Properties getLocalProperties() {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) return Properties.NONE;
        Properties res = info.localProperties;
        if (res == null) {
            return Properties.NONE;
        }
        return res;
    }

    /**
     * Returns null for a thread without info; the validation error messages append this value as
     * is.
     */
    public ConfigFile getRunningModuleConfigFile() {
        ThreadLocalInfo info = threadLocalInfo.get();
        if (info == null) return null;
        return info.runningModuleConfigFile;
    }

    /**
     * Defaults to 0 for a thread without info; getFlagSourceColumn likewise defaults to
     * FlagSourceColumn.NONE.
     */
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

    public Caches getCaches() {
        return caches;
    }

    /**
     * Package-private; releases the caches shared by the conversion loaders.
     */
    void dispose() {
        caches.dispose();
    }
}
