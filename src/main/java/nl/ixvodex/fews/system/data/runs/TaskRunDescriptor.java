/*
 * Keeps everything one process knows about a single task run. That covers its identity, its times,
 * its status, the configuration it resolves lazily and the statistics gathered while it runs. Four
 * kinds of instance exist: the NONE singleton, dummies with no config, newly submitted runs and
 * runs loaded from storage, and each kind has its own constructor. setStatus drives the lifecycle,
 * checking each transition, freezing the run properties on completion and telling the
 * StatusChangeListener. Until markCompletelySaved, run properties and archive metadata are built
 * and cached in memory; after it they are read through the TaskRunUnmarshaller. Local yes/no facts
 * share one volatile int of bit flags, updated only through setFlag.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.coefficientsets.CoefficientSets;
import nl.ixvodex.fews.system.data.config.coldStates.ColdStateDescriptor;
import nl.ixvodex.fews.system.data.config.correlationeventsets.CorrelationEventSets;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.CoefficientSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.PiClientDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.ReportTemplateDescriptor;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.fews.system.data.config.region.TravelTimesDescriptor;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.ModuleDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimes;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.states.UnexpectedUsedColdState;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

/**
 * One instance stands for one task run. Identity for equals and hashCode comes only from the
 * system activity descriptor, so two instances with the same descriptor are equal whatever their
 * status or times. Getters guarded by NONE and isDummy checks throw IllegalStateException for the
 * placeholder and for dummies.
 */
public class TaskRunDescriptor implements Expirable, TaskRunDescriptorProvider, None {
    private static final Logger log = Logger.getLogger(TaskRunDescriptor.class);

    public static TaskRunDescriptor[] EMPTY_ARRAY = new TaskRunDescriptor[0];

    // this comparator may also (indirectly) be used by sortedSet and will thus not be consistent with hashcode (and equals)
    public static final Comparator<TaskRunDescriptor> NEW_TO_OLD_COMPARATOR = new Comparator<TaskRunDescriptor>() {
        // The order is: later dispatch time first, then the larger integer postfix of the activity
        // id (-1 when there is none), then the later time0, then identity hash.
        public int compare(TaskRunDescriptor a, TaskRunDescriptor b) {
            // Example: two runs dispatched at the same moment with ids ending in 12 and 9 sort
            // with the 12 run first. getTime0 is reached only on a tie of the first two keys, and
            // it throws for NONE and for dummies, so such runs must not tie here.
            if (a.dispatchTime != b.dispatchTime) return a.dispatchTime < b.dispatchTime ? 1 : -1;
            int aInt = TextUtils.getIntegerPostfix(a.getSystemActivityDescriptor().getId(), -1);
            int bInt = TextUtils.getIntegerPostfix(b.getSystemActivityDescriptor().getId(), -1);
            if (aInt != bInt) return aInt < bInt ? 1 : -1;
            if (a.getTime0() != b.getTime0()) return a.getTime0() < b.getTime0() ? 1 : -1;

            // The identity hash tie-break makes distinct objects with equal keys compare as
            // nonzero in almost every case, so a sorted set keeps both. Two distinct objects whose
            // identity hashes collide still compare as 0.
            int aHashCode = System.identityHashCode(a);
            int bHashCode = System.identityHashCode(b);
            return aHashCode < bHashCode ? -1 : aHashCode > bHashCode ? 1 : 0;
        }
    };

    public static final Clasz<TaskRunDescriptor> clasz = Clasz.get(TaskRunDescriptor.class);

    /**
     * Shared placeholder for "no task run". It is equal only to itself, its hashCode is 0, it
     * counts as a dummy because its config is null, and it reports INVALID status internally.
     */
    public static final TaskRunDescriptor NONE = new TaskRunDescriptor();

    /**
     * Divisor for executable run times recorded by incrementExecutableRuntime.
     * setCurrentThreadCount keeps it at 1 or more, so the division never hits zero.
     */
    private int currentThreadCount = 1;
    private final StatusChangeListener statusChangeListener;
    private final TaskRunDescriptorsStorage storage;
    private final SystemActivityDescriptor systemActivityDescriptor;
    private final TaskDescriptor taskDescriptor;
    private final String masterControllerId;
    private final String forecastingShellId;
    private boolean errorLogged = false;
    private final long creationTime;
    /**
     * Both completion info times stay at Long.MIN_VALUE until the run completes in this process or
     * updateCompletionInfo sets them. getTaskRunProperties and getArchiveMetaData use MIN_VALUE as
     * "completion not known yet".
     */
    private long completionInfoCreationTime;
    private long completionInfoModificationTime;
    private final long dispatchTime;
    private final long scheduledDispatchTime;
    /**
     * Long.MIN_VALUE means not started. It is set once, on the first setStatus(RUNNING), or to the
     * dispatch time when a completed run is loaded.
     */
    private long startTime = Long.MIN_VALUE;
    /**
     * Once an unmarshal attempt returns null, this flag and the one below make later calls return
     * null straight away instead of reading storage again.
     */
    private boolean loadingTaskRunPropertiesFailed = false;
    private boolean loadingArchiveMetaDataFailed = false;
    /**
     * Both caches are non-null only while the run is not completely saved; markCompletelySaved
     * clears them.
     */
    private TaskRunProperties unsavedTaskRunProperties = null;
    private ArchiveMetaData unsavedArchiveMetaData = null; // unsaved means cached when not isCompletelySaved yet
    private long expiryTime;
    /**
     * Filled on the first getEarliestExpiryTime call and never cleared. Later expiry changes
     * through setExpiryTime or extendExpiryTimeTo therefore do not change what that method
     * returns.
     */
    private transient long cachedEarliestExpiryTime = Long.MIN_VALUE;
    private boolean completelySaved;
    private TaskRunStatus status;
    /**
     * Zero until updateCompletionInfo sets it. The completion branch of setStatus does not touch
     * it.
     */
    private long completionTime = 0;
    private final Config config;
    private final TaskRunUnmarshaller unmarshaller;

    private boolean forecast = false;
    /**
     * Marks whether forecast holds a computed value, because false is both the default and a valid
     * result.
     */
    private boolean forecastFieldInitialised = false;
    /**
     * Long.MIN_VALUE means time0 is not computed yet; getTime0 fills it lazily, and setTime0 can
     * overwrite it.
     */
    private long cachedTime0 = Long.MIN_VALUE;
    /**
     * Zero means not computed; byteHashCode never stores 0, so a stored value is final.
     */
    private byte byteHashCode = 0;
    private RegionConfig regionConfig = null;
    private ActiveConfigFiles activeConfigFiles = null;
    /**
     * Long.MAX_VALUE means unbounded. initTaskRunProperties sets it from the forecast length, and
     * the setters below change it for the main member only.
     */
    private long overrulingEndTime = Long.MAX_VALUE;
    /**
     * Per member end times for members other than MAIN. A missing key means the member follows
     * overrulingEndTime.
     */
    private Map<EnsembleMember, Long> overrulingEndTimePerEnsembleMember = Collections.synchronizedMap(new HashMap<EnsembleMember, Long>());
    private long lastObservationTime = Long.MIN_VALUE;
    private ArrayList<UnexpectedUsedColdState> cachedUnexpectedUsedColdStateList = null;
    private boolean loadingUnexpectedUsedColdStateListFailed = false;
    private Map<String, ModuleRunInfo> moduleInstanceRunInfos = null;
    private Set<String> runnedModuleInstanceIds = null;
    private final Set<TimeSeriesGroup> writtenTimeSeriesGroups = Collections.synchronizedSet(new HashSet<TimeSeriesGroup>());
    /**
     * Maps an ensemble id to the set of member indices written. Every access locks the map itself,
     * because a plain HashMap is used.
     */
    private final Map<String, BitSet> writtenEnsembleMembers = new HashMap<String, BitSet>();
    /**
     * Both run time maps are created on first increment by incrementRunTime. Until then they stay
     * null, and getRuntimeInfoText skips the sections whose map is null.
     */
    private ConcurrentMap<ModuleDescriptor, AtomicLong> moduleRunTimes = null;
    private ConcurrentMap<String, AtomicLong> executableRunTimes = null;
    /**
     * Running total of executable nanos already subtracted from general adapter entries. It lets
     * getRuntimeInfoText subtract only the part added since its previous call.
     */
    private long subtractedExecutableNanos = 0;
    /**
     * Denominator for the percentages and the 2% cutoff in getRuntimeInfoText. It must be set
     * through setTotalRunNano before that text is built.
     */
    private long totalRunNano = 0;
    private WorkflowDescriptor workflowDescriptor = null;
    private boolean timeSeriesAvailable = false;

    // Only to be called when this is NONE
    private TaskRunDescriptor() {
        // A null config makes isDummy true as well, so every guarded getter rejects this instance.
        // completelySaved is true, so nothing is treated as pending save.
        storage = null;
        systemActivityDescriptor = SystemActivityDescriptor.NONE;
        taskDescriptor = TaskDescriptor.NONE;
        masterControllerId = "none";
        forecastingShellId = "none";
        creationTime = Long.MIN_VALUE;
        completionInfoCreationTime = Long.MIN_VALUE;
        completionInfoModificationTime = Long.MIN_VALUE;
        dispatchTime = Long.MIN_VALUE;
        scheduledDispatchTime = Long.MIN_VALUE;
        status = TaskRunStatus.INVALID;
        expiryTime = Long.MIN_VALUE;
        config = null;
        unmarshaller = null;
        statusChangeListener = null;
        completelySaved = true;
    }

    // Only to be called for dummies
    public TaskRunDescriptor(String id) {
        // Delegates with TaskDescriptor.NONE and a null config, giving a dummy.
        this(id, TaskDescriptor.NONE, null);
    }

    // Only to be called for dummies
    public TaskRunDescriptor(String id, Config config) {
        // With a non-null config this instance is not a dummy by isDummy, even though storage,
        // unmarshaller and listener are all null.
        this(id, TaskDescriptor.NONE, config);
    }

    // Only to be called for dummies
    public TaskRunDescriptor(String id, TaskDescriptor taskDescriptor, Config config) {
        // The id becomes an FS type system activity descriptor. All times are Long.MIN_VALUE and
        // the status is INVALID, so only identity based operations are meaningful.
        if (id == null) throw new IllegalArgumentException("id == null");
        systemActivityDescriptor = new SystemActivityDescriptor(id, SystemActivityType.FS);
        this.taskDescriptor = taskDescriptor;
        masterControllerId = "none";
        forecastingShellId = "none";
        creationTime = Long.MIN_VALUE;
        completionInfoCreationTime = Long.MIN_VALUE;
        completionInfoModificationTime = Long.MIN_VALUE;
        dispatchTime = Long.MIN_VALUE;
        scheduledDispatchTime = Long.MIN_VALUE;
        status = TaskRunStatus.INVALID;
        expiryTime = Long.MIN_VALUE;
        this.config = config;
        unmarshaller = null;
        storage = null;
        statusChangeListener = null;
        completelySaved = false;
    }

    // Only to be called for newly submitted tasks
    public TaskRunDescriptor(TaskRunDescriptorsStorage storage,
                             SystemActivityDescriptor systemActivityDescriptor,
                             TaskDescriptor taskDescriptor,
                             Config config,
                             TaskRunUnmarshaller unmarshaller,
                             long expiryTime,
                             StatusChangeListener statusChangeListener) {
        // Passes Long.MIN_VALUE as the dispatch time, which the next constructor turns into the
        // creation time.
        this(storage, systemActivityDescriptor, taskDescriptor, config, unmarshaller, expiryTime, statusChangeListener, Long.MIN_VALUE);
    }

    // Only to be called for newly submitted tasks; a dispatchTime of Long.MIN_VALUE means
    // dispatched at creation
    public TaskRunDescriptor(TaskRunDescriptorsStorage storage,
                             SystemActivityDescriptor systemActivityDescriptor,
                             TaskDescriptor taskDescriptor,
                             Config config,
                             TaskRunUnmarshaller unmarshaller,
                             long expiryTime,
                             StatusChangeListener statusChangeListener,
                             long dispatchTime) {
        // Uses "none" as the master controller id.
        this(storage, systemActivityDescriptor, taskDescriptor, "none", config, unmarshaller, expiryTime, statusChangeListener, dispatchTime);
    }

    // Only to be called for newly submitted tasks, of the master controller masterControllerId
    public TaskRunDescriptor(TaskRunDescriptorsStorage storage,
                             SystemActivityDescriptor systemActivityDescriptor,
                             TaskDescriptor taskDescriptor,
                             String masterControllerId,
                             Config config,
                             TaskRunUnmarshaller unmarshaller,
                             long expiryTime,
                             StatusChangeListener statusChangeListener,
                             long dispatchTime) {
        // Every reference argument except masterControllerId must be non-null. The expiry time may
        // not exceed the task descriptor's expiry time.
        if (storage == null) throw new IllegalArgumentException("storage == null");
        if (systemActivityDescriptor == null) {
            throw new IllegalArgumentException("systemActivityDescriptor == null");
        }
        if (config == null) throw new IllegalArgumentException("config == null");
        if (unmarshaller == null) throw new IllegalArgumentException("unmarshaller == null");
        if (statusChangeListener == null) throw new IllegalArgumentException("statusChangeListener == null");
        if (taskDescriptor == null) throw new IllegalArgumentException("taskDescriptor == null");
        if (expiryTime > taskDescriptor.getExpiryTime()) throw new IllegalArgumentException("expiryTime > taskDescriptor.getExpiryTime()");

        this.storage = storage;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskDescriptor = taskDescriptor;
        this.masterControllerId = masterControllerId;
        forecastingShellId = "none";
        // Rounded to whole seconds, the same rule the loading constructor enforces with
        // creationTime % 1000 == 0, so a saved and reloaded run keeps an identical creation time.
        creationTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        completionInfoCreationTime = Long.MIN_VALUE;
        completionInfoModificationTime = Long.MIN_VALUE;
        unsavedTaskRunProperties = null;
        // A newly submitted run is dispatched at the moment it is created, so all three times are
        // equal, unless a dispatch time is given.
        this.dispatchTime = dispatchTime == Long.MIN_VALUE ? creationTime : dispatchTime;
        // The scheduled dispatch time always equals the actual dispatch time for a new run, so
        // getTime0 derives time0 from this value.
        scheduledDispatchTime = this.dispatchTime;
        status = TaskRunStatus.INVALID;
        this.expiryTime = expiryTime;
        this.config = config;
        this.unmarshaller = unmarshaller;
        this.statusChangeListener = statusChangeListener;
        // A new run starts INVALID and unsaved; its properties and archive metadata are built on
        // demand until markCompletelySaved.
        completelySaved = false;
    }

    // Only to be called for loaded persistent disks tasks
    public TaskRunDescriptor(TaskRunDescriptorsStorage storage,
                             SystemActivityDescriptor systemActivityDescriptor,
                             TaskDescriptor taskDescriptor,
                             String masterControllerId,
                             String forecastingShellId,
                             long creationTime,
                             long dispatchTime,
                             long scheduledDispatchTime,
                             Config config,
                             long expiryTime,
                             TaskRunStatus status,
                             TaskRunUnmarshaller unmarshaller,
                             StatusChangeListener statusChangeListener) {

        // Same checks as for a new run. In addition, creationTime must already be whole seconds,
        // for example 1700000000000 passes and 1700000000500 is rejected.
        if (storage == null) throw new IllegalArgumentException("storage == null");
        if (systemActivityDescriptor == null) {
            throw new IllegalArgumentException("systemActivityDescriptor == null");
        }
        if (taskDescriptor == null) throw new IllegalArgumentException("taskDescriptor == null");
        if (config == null) throw new IllegalArgumentException("config == null");
        if (unmarshaller == null) throw new IllegalArgumentException("unmarshaller == null");
        if (statusChangeListener == null) throw new IllegalArgumentException("statusChangeListener == null");
        if (expiryTime > taskDescriptor.getExpiryTime()) throw new IllegalArgumentException("expiryTime > taskDescriptor.getExpiryTime()");
        if (creationTime % 1000 != 0) throw new IllegalArgumentException("creationTime not rounded to whole seconds");

        this.storage = storage;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskDescriptor = taskDescriptor;
        this.masterControllerId = masterControllerId;
        this.forecastingShellId = forecastingShellId;
        this.creationTime = creationTime;
        completionInfoCreationTime = Long.MIN_VALUE;
        completionInfoModificationTime = Long.MIN_VALUE;
        unsavedTaskRunProperties = null;
        unsavedArchiveMetaData = null;
        this.dispatchTime = dispatchTime;
        this.scheduledDispatchTime = scheduledDispatchTime;
        this.status = status;
        this.expiryTime = expiryTime;
        this.config = config;
        this.unmarshaller = unmarshaller;
        this.statusChangeListener = statusChangeListener;

        // A run stored as completed is treated as fully saved, so its properties and metadata come
        // from the unmarshaller and are never rebuilt here.
        completelySaved = status.isCompleted();

        // A loaded completed run has no recorded start time, so the dispatch time stands in for
        // it.
        if (this.status.isCompleted()) startTime = this.dispatchTime;
    }

    /**
     * Rebuilds the run properties from the task properties, the run id, time0 and the active
     * config files. It then resets the main overruling end time, which discards any earlier
     * narrowing.
     */
    public synchronized void initTaskRunProperties() throws DataStoreException {
        unsavedTaskRunProperties = new TaskRunProperties(
                taskDescriptor.getTaskProperties(),
                systemActivityDescriptor.getId(),
                getTime0(),
                getActiveConfigFiles(), null, null);

        long forecastLength = taskDescriptor.getTaskProperties().getForecastLength();
        // Example: time0 = 1,000,000 ms and a forecast length of 3,600,000 ms give an end time of
        // 4,600,000. A forecast length of Long.MIN_VALUE means none, so the end stays unbounded.
        overrulingEndTime = forecastLength == Long.MIN_VALUE ? Long.MAX_VALUE : getTime0() + forecastLength;
    }

    /**
     * Computed once and cached. When the task has no properties, null is returned and nothing is
     * cached, so the next call checks again.
     */
    public ActiveConfigFiles getActiveConfigFiles() throws DataStoreException {
        if (activeConfigFiles != null) return activeConfigFiles;

        TaskProperties taskProperties = taskDescriptor.getTaskProperties();
        if (taskProperties == null) return null;
        // Only when the task names its own module par or dataset files are those two selections
        // taken from the task. Every other config type uses the defaults of the config.
        if (taskProperties.getSpecificModuleParFiles().length != 0 ||
                taskProperties.getSpecificModuleDataSetFiles().length != 0) {
            ConfigFileSelection<RegionConfigType> activeRegionConfigFiles =
                    config.getRegionConfigFiles().getDefaults();
            ConfigFileSelection<IdMapDescriptor> activeIdMapFiles =
                    config.getIdMapFiles().getDefaults();
            ConfigFileSelection<UnitConversionsDescriptor> activeUnitConversionsFiles =
                    config.getUnitConversionsFiles().getDefaults();
            ConfigFileSelection<FlagConversionsDescriptor> activeFlagConversionsFiles =
                    config.getFlagConversionsFiles().getDefaults();
            ConfigFileSelection<TravelTimesDescriptor> activeTravelTimesFiles =
                    config.getTravelTimesFiles().getDefaults();
            ConfigFileSelection<CorrelationEventsSetsDescriptor> activeCorrelationEventsSetFiles =
                    config.getCorrelationEventSetsFiles().getDefaults();
            ConfigFileSelection<CoefficientSetsDescriptor> activeCoefficientSetsFiles =
                    config.getCoefficientSetsFiles().getDefaults();
            ConfigFileSelection<WorkflowDescriptor> activeWorkflowFiles =
                    config.getWorkflowFiles().getDefaults();
            ConfigFileSelection<ModuleInstanceDescriptor> activeModuleConfigFiles =
                    config.getModuleConfigFiles().getDefaults();
            ConfigFileSelection<ModuleInstanceDescriptor> activeModuleParFiles =
                    config.getModuleParFiles().getActives(taskProperties.getSpecificModuleParFiles());
            ConfigFileSelection<ModuleInstanceDescriptor> activeModuleDataSetFiles =
                    config.getModuleDataSetFiles().getActives(taskProperties.getSpecificModuleDataSetFiles());
            ConfigFileSelection<DisplayInstanceDescriptor> activeDisplayConfigFiles =
                    config.getDisplayConfigFiles().getDefaults();
            ConfigFileSelection<ReportTemplateDescriptor> activeReportTemplateFiles =
                    config.getReportTemplateFiles().getDefaults();
            ConfigFileSelection<ReportImageDescriptor> activeReportImageFiles =
                    config.getReportImageFiles().getDefaults();
            ConfigFileSelection<MapLayerDescriptor> activeMapLayerFiles =
                    config.getMapLayerFiles().getDefaults();
            ConfigFileSelection<IconDescriptor> activeIconFiles =
                    config.getIconFiles().getDefaults();
            ConfigFileSelection<RootConfigFileDescriptor> activeRootConfigFiles =
                    config.getRootConfigFiles().getDefaults();
            ConfigFileSelection<PiClientDescriptor> activePiServiceConfigFiles =
                    config.getPiServiceConfigFiles().getDefaults();
            ConfigFileSelection<PiClientDescriptor> activePiClientConfigFiles =
                    config.getPiClientConfigFiles().getDefaults();
            ConfigFileSelection<ColdStateDescriptor> activeColdStateConfigFiles =
                    config.getColdStatesConfigFiles().getDefaults();
            // The arguments are positional: keep their order in step with the ActiveConfigFiles
            // constructor when adding a config type.
            activeConfigFiles = new ActiveConfigFiles(
                    activeRegionConfigFiles, activeIdMapFiles, activeUnitConversionsFiles,
                    activeFlagConversionsFiles, activeTravelTimesFiles, activeCorrelationEventsSetFiles,
                    activeCoefficientSetsFiles, activeWorkflowFiles, activeModuleConfigFiles, activeModuleParFiles,
                    activeModuleDataSetFiles, activeDisplayConfigFiles, activeReportTemplateFiles,
                    activeReportImageFiles, activeMapLayerFiles, activeIconFiles, activeRootConfigFiles,
                    activePiServiceConfigFiles, activePiClientConfigFiles, activeColdStateConfigFiles);

        } else activeConfigFiles = config.getDefaultConfigFiles();
        return activeConfigFiles;
    }

    /**
     * Cached after the first success. A DataStoreException from resolving active config files or
     * from building the region config is rethrown unchecked, so callers need no checked handling.
     */
    public RegionConfig getRegionConfig() {
        RegionConfig res = regionConfig;
        if (res != null) return res;
        try {
            ActiveConfigFiles configFiles = getActiveConfigFiles();
            ConfigFile locationIconsFile =
                    config.getSystemConfigFiles().getDefaults().get(SystemConfigType.LOCATION_ICONS);
            res = config.getRegionConfig2(configFiles.getActiveRegionConfigFiles(), locationIconsFile,
                    configFiles.getActiveIconFiles(), configFiles.getActiveMapLayerFiles(),
                    configFiles.getActiveUnitConversionsFiles());
            regionConfig = res;
            return res;
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null or blank id does not return null, unlike the other String lookups here. It gives a
     * one-to-one map over the region's locations, parameters and qualifiers. An id not present in
     * the region config throws.
     */
    public IdMap getIdMap(String id) {
        if (id == null || id.trim().length() == 0) {
            RegionConfig regionConfig = getRegionConfig();
            return new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(),
                    regionConfig.getQualifiers());
        }
        IdMapDescriptor descriptor = getRegionConfig().getIdMapDescriptors().get(id);
        if (descriptor == null) throw new RuntimeException("Cannot find id map descriptor for " + id);
        return getIdMap(descriptor);
    }

    /**
     * Passes the regionConfig field as it stands; that field is filled by getRegionConfig, which
     * the String overload calls before reaching here. Every failure, including a missing config
     * file, is rethrown with the config file appended to the message.
     */
    public IdMap getIdMap(IdMapDescriptor idMapDescriptor) throws RuntimeException {
        if (idMapDescriptor == null) throw new IllegalArgumentException("idMapDescriptor == null");
        ConfigFile configFile = null;
        try {
            configFile = getActiveConfigFiles().getActiveIdMapFiles().get(idMapDescriptor);
            if (configFile == null) throw new RuntimeException("Cannot find id map config file for " + idMapDescriptor);
            return config.getIdMap(configFile, regionConfig, idMapDescriptor);
        } catch (Exception e) {
            // configFile is still null when the lookup itself failed, so the message then ends in
            // a line reading null.
            throw new RuntimeException(ExceptionUtils.getMessage(e) + '\n' + configFile, e);
        }
    }

    /**
     * Null or blank ids return null. Ids not found in the region config throw; the same pattern
     * holds for unit conversions, travel times and correlation event sets below.
     */
    public FlagConversions getFlagConversions(String id) {
        if (id == null) return null;
        if (id.trim().length() == 0) return null;
        FlagConversionsDescriptor descriptor =
                getRegionConfig().getFlagConversionsDescriptors().get(id);
        if (descriptor == null) throw new RuntimeException("Cannot find flag conversions descriptor for " + id);
        return getFlagConversions(descriptor);
    }

    public FlagConversions getFlagConversions(FlagConversionsDescriptor flagConversionsDescriptor) {
        if (flagConversionsDescriptor == null) throw new IllegalArgumentException("flagConversionsDescriptor == null");
        ConfigFile configFile = null;
        try {
            configFile = getActiveConfigFiles().getActiveFlagConversionsFiles().get(flagConversionsDescriptor);
            if (configFile == null) throw new RuntimeException("Cannot find flag conversions config file for " + flagConversionsDescriptor);
            return config.getFlagConversions(configFile, regionConfig, flagConversionsDescriptor);
        } catch (Exception e) {
            throw new RuntimeException(ExceptionUtils.getMessage(e) + '\n' + configFile, e);
        }
    }

    /**
     * Null or blank ids give null, an unknown id throws, and a known id goes through the
     * descriptor overload.
     */
    public UnitConversions getUnitConversions(String id) {
        if (id == null) return null;
        if (id.trim().length() == 0) return null;
        UnitConversionsDescriptor descriptor =
                getRegionConfig().getUnitConversionsDescriptors().get(id);
        if (descriptor == null) throw new RuntimeException("Cannot find unit conversions descriptor for " + id);
        return getUnitConversions(descriptor);
    }

    public UnitConversions getUnitConversions(UnitConversionsDescriptor unitConversionsDescriptor) {
        if (unitConversionsDescriptor == null) throw new IllegalArgumentException("unitConversionsDescriptor == null");
        ConfigFile configFile = null;
        try {
            configFile = getActiveConfigFiles().getActiveUnitConversionsFiles().get(unitConversionsDescriptor);
            if (configFile == null) throw new RuntimeException("Cannot find unit conversions config file for " + unitConversionsDescriptor);
            return config.getUnitConversions(configFile, regionConfig, unitConversionsDescriptor);
        } catch (Exception e) {
            throw new RuntimeException(ExceptionUtils.getMessage(e) + '\n' + configFile, e);
        }
    }

    public TravelTimes getTravelTimes(String id) {
        if (id == null) return null;
        if (id.trim().length() == 0) return null;
        TravelTimesDescriptor descriptor =
                getRegionConfig().getTravelTimesDescriptors().get(id);
        if (descriptor == null) throw new RuntimeException("Cannot find travel times descriptor for " + id);
        return getTravelTimes(descriptor);
    }

    /**
     * Unlike the sibling loaders, the rethrown message carries only the original message, without
     * the config file.
     */
    public TravelTimes getTravelTimes(TravelTimesDescriptor travelTimesDescriptor) {
        if (travelTimesDescriptor == null) throw new IllegalArgumentException("travelTimesDescriptor == null");
        try {
            ConfigFile configFile = getActiveConfigFiles().getActiveTravelTimesFiles().get(travelTimesDescriptor);
            if (configFile == null) throw new RuntimeException("Cannot find travel times config file for " + travelTimesDescriptor);
            return config.getTravelTimes(configFile, regionConfig, travelTimesDescriptor);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public CorrelationEventSets getCorrelationEventSets(String id) {
        if (id == null) return null;
        if (id.trim().length() == 0) return null;
        CorrelationEventsSetsDescriptor descriptor =
                getRegionConfig().getCorrelationEventSetsDescriptors().get(id);
        if (descriptor == null) throw new RuntimeException("Cannot find correlation event sets descriptor for " + id);
        return getCorrelationEventSets(descriptor);
    }

    public CorrelationEventSets getCorrelationEventSets(
            CorrelationEventsSetsDescriptor correlationEventSetsDescriptor) {
        if (correlationEventSetsDescriptor == null) {
            throw new IllegalArgumentException("correlationEventSetsDescriptor == null");
        }
        ConfigFile configFile = null;
        try {
            configFile = getActiveConfigFiles().getActiveCorrelationEventsSetFiles().get(correlationEventSetsDescriptor);
            if (configFile == null) {
                throw new RuntimeException("Cannot find correlation event sets config file for " + correlationEventSetsDescriptor);
            }
            return config.getCorrelationEventsSets(configFile, regionConfig, correlationEventSetsDescriptor);
        } catch (Exception e) {
            throw new RuntimeException(ExceptionUtils.getMessage(e) + '\n' + configFile, e);
        }
    }

    public CoefficientSets getCoefficientSets(String id) {
        if (id == null) return null;
        if (id.trim().length() == 0) return null;
        // No region config lookup is made here: the descriptor is built straight from the id, so
        // an unknown id fails later, when no config file is found for it.
        return getCoefficientSets(new CoefficientSetsDescriptor(id));
    }

    public CoefficientSets getCoefficientSets(
            CoefficientSetsDescriptor coefficientSetsDescriptor) {
        if (coefficientSetsDescriptor == null) {
            throw new IllegalArgumentException("coefficientSetsDescriptor == null");
        }
        ConfigFile configFile = null;
        try {
            configFile = getActiveConfigFiles().getActiveCoefficientSetsFiles().get(coefficientSetsDescriptor);
            if (configFile == null) {
                throw new RuntimeException("Cannot find coefficient sets config file for "+ '"' + coefficientSetsDescriptor + '"');
            }
            return config.getCoefficientSets(configFile, regionConfig, coefficientSetsDescriptor);
        } catch (Exception e) {
            throw new RuntimeException(ExceptionUtils.getMessage(e) + '\n' + configFile, e);
        }
    }

    /**
     * Both checks throw IllegalStateException, so neither the placeholder nor a dummy can report a
     * status.
     */
    public TaskRunStatus getStatus() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return status;
    }


    /**
     * Package-private raw setter. It skips the transition checks, the timestamps and the listener
     * that setStatus applies.
     */
    void updateStatus(TaskRunStatus status) {
        if (status == null) throw new IllegalArgumentException("status == null");
        this.status = status;
    }

    /**
     * Records completion data read from elsewhere. The status must be a completed one, no listener
     * is told, and completelySaved is left as it was.
     */
    void updateCompletionInfo(
            TaskRunStatus status,
            long completionInfoCreationTime,
            long completionInfoModificationTime,
            long completionTime) {
        if (status == null) throw new IllegalArgumentException("status == null");
        if (!status.isCompleted()) throw new IllegalArgumentException("!status.isCompleted()");

        this.status = status;
        this.completionInfoCreationTime = completionInfoCreationTime;
        this.completionInfoModificationTime = completionInfoModificationTime;
        this.completionTime = completionTime;
    }

    /**
     * Checks the transition first, then applies it in one of four branches: terminate, run,
     * complete or approve. After the change it tells the listener with the old status. Setting the
     * same status again returns early without notifying, unless a check rejects it first.
     */
    public void setStatus(TaskRunStatus status) throws DataStoreException {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("isDummy()");

        if (status == TaskRunStatus.INVALID) throw new IllegalArgumentException("status == TaskRunStatus.INVALID");

        // The checks run before the same-status return. Because of that, terminating an already
        // terminated run, or completing a completed run again, throws instead of being ignored.
        if (this.status == TaskRunStatus.TERMINATED) {
            throw new IllegalStateException("Can not change the status of a terminated run");
        } else if (status.isApproved() && this.status.isFailed()) {
            throw new IllegalStateException("Can not approve a failed task run");
        } else if (status == TaskRunStatus.TERMINATED && this.status.isCompleted()) {
            throw new IllegalStateException("Can not terminate a completed run" + this.status);
        } else if (status.isCompleted() && !status.isApproved() && this.status.isCompleted()) {
            throw new IllegalStateException("Can not set the state to completed when the task run is already completed:" + this.status);
        } else if ((status == TaskRunStatus.APPROVED) && this.status.isPartlySuccessFul()) {
            throw new IllegalStateException("Use TaskRunStatus.APPROVED_PARTLY_SUCCESFULLY to approve a partly successful task run");
        } else if ((status == TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL) && this.status.isFullySuccessFul()) {
            throw new IllegalStateException("Use TaskRunStatus.APPROVED to approve a fully successful task run");
        }

        // This runs before the same-status check.
        if (status == TaskRunStatus.RUNNING && startTime == Long.MIN_VALUE) {
            startTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        }

        TaskRunStatus oldStatus = this.status;
        if (oldStatus == status) return;

        if (status == TaskRunStatus.TERMINATED) {
            this.status = status;
            // Freezing keeps the properties built so far fixed once the run is terminated.
            if (unsavedTaskRunProperties != null) unsavedTaskRunProperties.freeze();
        } else if (status == TaskRunStatus.RUNNING) {
            // The run time lives as long as this task run is running in this process.
            if (runTime == null && unmarshaller != null) runTime = new TaskRunTime(this, unmarshaller.getDataStore());
            this.status = status;
        } else if (!this.status.isCompleted()) {
            assert status.isCompleted(); // new state is 'completed' and the task run was not completed before
            // Completion always leaves frozen properties, building them first when none were made.
            // markCompletelySaved later depends on this when it asserts the properties are frozen.
            if (unsavedTaskRunProperties == null) initTaskRunProperties();
            this.status = status;
            // Both completion info times start equal; approval later moves only the modification
            // time.
            completionInfoCreationTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
            completionInfoModificationTime = completionInfoCreationTime;
            unsavedTaskRunProperties.freeze();
        } else {
            assert status.isApproved(); // a completed task run is approved
            this.status = status;
            completionInfoModificationTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
            approvedTime = completionInfoModificationTime;
            // Approval is passed to storage after the in-memory status and times are updated, and
            // before the listener is called.
            storage.approve(this);
        }
        // Reached for every real change, after the new status is stored, so listeners see the new
        // status through getStatus and the previous one as an argument.
        statusChangeListener.statusChanged(this, oldStatus);
    }

    /**
     * Chooses the approval status that setStatus accepts: APPROVED for a fully successful run,
     * APPROVED_PARTLY_SUCCESSFUL otherwise. Runs that are not completed or that failed throw
     * before setStatus is called.
     */
    public void approveCompleted() throws DataStoreException {
        if (!status.isCompleted()) throw new IllegalStateException("!this.status.isCompleted()");
        if (status.isFailed()) throw new IllegalStateException("Can not approve a failed task run");
        if (status.isFullySuccessFul()) {
            setStatus(TaskRunStatus.APPROVED);
        } else {
            assert status.isPartlySuccessFul();
            setStatus(TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL);
        }
    }

    /**
     * Looks in this order: the unsaved cache, fresh properties for an unsaved run, the failure
     * flag, the completion marker, and finally the unmarshaller. It returns null for a run that is
     * not completed, and also after one failed load.
     */
    public TaskRunProperties getTaskRunProperties() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        TaskRunProperties res = unsavedTaskRunProperties;
        if (res != null) return res;
        // A run that is not completely saved gets fresh properties built from the task instead of
        // being read from storage, unless its completion was read from the store: its properties
        // are stored with it.
        if (!completelySaved && completionInfoCreationTime == Long.MIN_VALUE) {
            try {
                initTaskRunProperties();
                return unsavedTaskRunProperties;
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }
        }

        // Null is returned without reading storage again once a previous unmarshal failed.
        if (loadingTaskRunPropertiesFailed) return null;
        //when the task run is not completed.
        if (completionInfoCreationTime == Long.MIN_VALUE) return null;

        res = unmarshaller.unmarshallTaskRunProperties(this);
        // Only a null result is remembered as a failure; a loaded value is not cached, so each
        // call reads it again.
        if (res == null) loadingTaskRunPropertiesFailed = true;
        return res;
    }

    public long getScheduledDispatchTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return scheduledDispatchTime;
    }

    public TaskDescriptor getTaskDescriptor() {
        return taskDescriptor;
    }

    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public String getId() {
        return systemActivityDescriptor.getId();
    }

    public String getMasterControllerId() {
        return masterControllerId;
    }

    public String getForecastingShellId() {
        return forecastingShellId;
    }

    /**
     * Comparing hash codes first skips the class check and the descriptor comparison for most
     * unequal pairs. Equal objects share a descriptor and so share a hash code.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (this == NONE || o == NONE) return false;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;

        if (getClass() != o.getClass()) return false;

        return equals((TaskRunDescriptor) o);
    }

    public boolean equals(TaskRunDescriptor o) {
        if (this == o) return true;
        if (this == NONE || o == NONE) return false;
        if (o == null) return false;

        // Exact class equality means an instance of a subclass never equals an instance of this
        // class, even with the same descriptor.
        if (getClass() != o.getClass()) return false;

        return systemActivityDescriptor.equals(o.systemActivityDescriptor);
    }

    public int hashCode() {
        if (this == NONE) return 0;
        return systemActivityDescriptor.hashCode();
    }

    public long getCreationTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return creationTime;
    }

    public long getStartTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return startTime;
    }

    public long getCompletionInfoCreationTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return completionInfoCreationTime;
    }

    public long getCompletionInfoModificationTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return completionInfoModificationTime;
    }

    public long getCompletionTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return completionTime;
    }

    /**
     * Overrides the lazily derived time0, including for dummies, which getTime0 would otherwise
     * reject. The asserts reject 0 and -1 only when assertions are enabled.
     */
    public void setTime0(long time0) {
        assert time0 != 0L;
        assert time0 != -1L;
        cachedTime0 = time0;
    }

    /**
     * Derived once from the task properties using the scheduled dispatch time, then cached.
     * Example: when the task properties round dispatch times to whole hours, a run scheduled at
     * 10:17 would get time0 10:00. Without task properties, Long.MIN_VALUE is returned and not
     * cached.
     */
    public long getTime0() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        if (cachedTime0 == Long.MIN_VALUE) {
            TaskProperties taskProperties = taskDescriptor.getTaskProperties();
            if (taskProperties == null) return Long.MIN_VALUE;
            long res = taskProperties.getTime0(getScheduledDispatchTime());
            assert res != Long.MIN_VALUE;
            assert res != -1L;
            cachedTime0 = res;
        }
        return cachedTime0;
    }

    public String toString() {
        if (this == NONE) return "NONE";
        if (isDummy()) return "DUMMY";
        // Produces the id, the status and time0 as a Date joined by colons. It calls getTime0, so
        // time0 gets cached as a side effect.
        return systemActivityDescriptor.getId() + ':' + status + ':' + new Date(getTime0());
    }

    /**
     * Depends on config alone, so NONE and any instance built with a null config count as dummies.
     */
    public boolean isDummy() {
        return config == null;
    }

    /**
     * Has no NONE or dummy guard; for those the status is INVALID.
     */
    public boolean isFinished() {
        return status.isCompleted();
    }

    public long getDispatchTime() {
        return dispatchTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * Unlike extendExpiryTimeTo, this can move the expiry earlier, and it does not set the
     * extended flag.
     */
    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    /**
     * Looks up the workflow in the default region config rather than the run's own region config,
     * and caches the result. A workflow id that is not found counts as not forecast. Dummies
     * return false without caching.
     */
    public boolean isForecast() throws DataStoreException {
        if (config == null) return false;
        if (forecastFieldInitialised) return forecast;
        RegionConfig regionConfig = config.getDefaultRegionConfig();
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(taskDescriptor.getWorkFlowId());
        if (workflowDescriptor == null) {
            forecast = false;
        } else {
            forecast = workflowDescriptor.isForecast();
        }
        forecastFieldInitialised = true;
        return forecast;
    }

    /**
     * Null before the first getArchiveMetaData call on an unsaved run, and again after
     * markCompletelySaved.
     */
    public ArchiveMetaData getUnsavedArchiveMetaData() {
        return unsavedArchiveMetaData;
    }

    /**
     * The older, misspelt name of getArchiveMetaData, as used by the dispatcher.
     */
    public ArchiveMetaData getArchiveMetaDeta() {
        return getArchiveMetaData();
    }

    /**
     * Checks the failure flag before the unsaved branch, an order getTaskRunProperties does not
     * use. A run marked failed here therefore gets null even while unsaved.
     */
    public ArchiveMetaData getArchiveMetaData() {
        ArchiveMetaData res = unsavedArchiveMetaData;
        if (res != null) return res;
        if (loadingArchiveMetaDataFailed) return null;
        // Unsaved runs get new metadata that records the running JRE, plus the build version
        // unless it starts with "svn:". It is cached until markCompletelySaved. A run whose
        // completion was read from the store has its metadata there too.
        if (!completelySaved && completionInfoCreationTime == Long.MIN_VALUE) {
            res = new ArchiveMetaData(systemActivityDescriptor.getId(), dispatchTime);
            res.addUsedJre(System.getProperty("java.version"));
            String sourcesVersion = App.getManifest().getSourcesVersion();
            if (sourcesVersion != null && !sourcesVersion.startsWith("svn:")) {
                res.addUsedBuild(sourcesVersion);
            }
            unsavedArchiveMetaData = res;
            return res;
        }

        // As with the properties, only a null result is remembered; loaded metadata is fetched
        // again on every call.
        res = unmarshaller.unmarshallArchiveMetaData(this);
        if (res == null) loadingArchiveMetaDataFailed = true;
        return res;
    }

    // Should never return 0
    public byte byteHashCode() {
        if (byteHashCode == 0) {
            // try to turn the last digits of the id into an hashcode
            String id = systemActivityDescriptor.getId();
            int start;
            if (id.length() <= 5) start = 0;
            else start = id.length() - 5;
            // Starting at Byte.MIN_VALUE uses the whole byte range. Example: for an id ending
            // "12345", h goes -128, -123 (+5), -83 (+40), and then 300 would pass 127, so it stops
            // at -83.
            int h = Byte.MIN_VALUE;
            int multiplier = 1;
            for (int i = id.length() - 1; i >= start; i--) {
                char c = id.charAt(i);
                if (c != '0' && Character.isDigit(c)) { // We dont consider 0 because a 1 can be different from a 01
                    int digit = Character.digit(c, 10);
                    int inc = multiplier * digit;
                    // The loop stops at the first digit that would overflow a byte, so h always
                    // stays within -128 to 127 and the cast cannot wrap.
                    if (h + inc > Byte.MAX_VALUE) break;
                    h += inc;
                    multiplier *= 10;
                }
            }
            assert h <= Byte.MAX_VALUE;
            byte b = (byte) h;
            // A sum that lands exactly on 0 is mapped to 1, because 0 is the "not computed" marker
            // in the field.
            byteHashCode = (b == 0) ? 1 : b;
        }
        return byteHashCode;
    }

    /**
     * Must follow completion: the status has to be completed and, when assertions are on, the
     * properties frozen. After this both unsaved caches are dropped, and later reads go through
     * the unmarshaller.
     */
    public void markCompletelySaved() {
        if (!status.isCompleted()) {
            throw new IllegalStateException("!status.isCompleted()");
        }
        assert unsavedTaskRunProperties.isFrozen();
        assert unsavedArchiveMetaData == null || unsavedArchiveMetaData.isFrozen();
        completelySaved = true;
        unsavedTaskRunProperties = null;
        unsavedArchiveMetaData = null;
    }

    /**
     * Uses the archive metadata's earliest expiry when metadata exists, otherwise this run's own
     * expiry time. An unsaved run whose metadata was never built is not given new metadata here;
     * it falls back to expiryTime.
     */
    public long getEarliestExpiryTime() {
        long res = cachedEarliestExpiryTime;
        if (res != Long.MIN_VALUE) return res;
        ArchiveMetaData archiveMetaData =
                unsavedArchiveMetaData == null && !completelySaved ? null : getArchiveMetaData();
        res = archiveMetaData == null ? expiryTime : archiveMetaData.getEarliestExpiryTime();
        cachedEarliestExpiryTime = res;
        return res;
    }

    /**
     * Ensemble member indices are recorded per ensemble id under the map's lock.
     */
    public void addWrittenTimeSeriesGroup(TimeSeriesGroup group) {
        writtenTimeSeriesGroups.add(group);
        String ensembleId = group.getEnsembleId();
        // A group with no ensemble id is recorded only in the group set, not in the member index
        // map.
        if (ensembleId == null) return;
        synchronized (writtenEnsembleMembers) {
            BitSet bitSet = writtenEnsembleMembers.get(ensembleId);
            if (bitSet == null) {
                bitSet = new BitSet(32);
                writtenEnsembleMembers.put(ensembleId, bitSet);
            }
            bitSet.set(group.getEnsembleMemberIndex());
        }
    }

    /**
     * Iterating a synchronizedSet requires holding its lock, so the copy is made inside it.
     * Callers get a snapshot that later writes do not change.
     */
    public Set<TimeSeriesGroup> getWrittenTimeSeriesGroups() {
        synchronized (writtenTimeSeriesGroups) {
            return new HashSet<TimeSeriesGroup>(writtenTimeSeriesGroups);
        }
    }

    /**
     * Returns the set member indices in ascending order, or null when the ensemble id is unknown
     * or has no bits set. Example: bits 0, 3 and 5 give [0, 3, 5]. The first pass counts the bits
     * and the second fills the array.
     */
    public int[] getWrittenEnsembleMemberIndices(String ensembleId) {
        synchronized (writtenEnsembleMembers) {
            BitSet bitSet = writtenEnsembleMembers.get(ensembleId);
            if (bitSet == null) return null;
            int count = 0;
            for (int i = -1; (i = bitSet.nextSetBit(i + 1)) != -1; ) count++;
            if (count == 0) return null;
            int[] res = new int[count];
            for (int i = -1, j = 0; (i = bitSet.nextSetBit(i + 1)) != -1; ) res[j++] = i;
            return res;
        }
    }

    /**
     * Clears only the group set; member indices already recorded per ensemble id are kept.
     */
    public void resetWrittenTimeSeriesGroups() {
        writtenTimeSeriesGroups.clear();
    }

    public boolean isTimeSeriesGroupWritten(TimeSeriesGroup group) {
        return writtenTimeSeriesGroups.contains(group);
    }

    public boolean isCompletelySaved() {
        return completelySaved;
    }

    /**
     * Takes the earliest of the main end time and the end times of the listed members. Example:
     * main 100, member A 80 and member B without an entry give 80. A member entry later than the
     * main end time cannot raise the result above it.
     */
    public long getOverrulingEndTime(Ensemble ensemble) {
        if (ensemble == Ensemble.ONLY_MAIN) return overrulingEndTime;
        long res = overrulingEndTime;
        for (int n = ensemble.size(), i = 0; i < n; i++) {
            Long memberForecastLength = overrulingEndTimePerEnsembleMember.get(ensemble.get(i));
            if (memberForecastLength != null && memberForecastLength < res) res = memberForecastLength;
        }
        return res;
    }

    /**
     * Unlike the Ensemble overload, this returns a member's own entry even when it is later than
     * the main end time, which setOverrulableEndTime can produce.
     */
    public long getOverrulingEndTime(EnsembleMember ensembleMember) {
        if (ensembleMember == EnsembleMember.MAIN) return overrulingEndTime;
        Long memberForecastLength = overrulingEndTimePerEnsembleMember.get(ensembleMember);
        if (memberForecastLength == null) return overrulingEndTime;
        return memberForecastLength;
    }

    public void setEarlierOverrulingEndTime(Ensemble ensemble, long forecastLength) {
        for (int n = ensemble.size(), i = 0; i < n; i++) {
            setEarlierOverrulingEndTime(ensemble.get(i), forecastLength);
        }
    }

    /**
     * Moves an end time only earlier. For MAIN the minimum is kept. A member's first entry must be
     * earlier than the main end time, and later entries must be earlier than the member's current
     * one.
     */
    public void setEarlierOverrulingEndTime(EnsembleMember ensembleMember, long overrulingEndTime) {
        if (ensembleMember == null) throw new IllegalArgumentException("ensembleMember == null");
        if (ensembleMember == EnsembleMember.MAIN) {
            this.overrulingEndTime = Math.min(this.overrulingEndTime, overrulingEndTime);
            return;
        }
        Long memberOverrulingEndTime = overrulingEndTimePerEnsembleMember.get(ensembleMember);
        if (memberOverrulingEndTime == null) { // no cache
            // in case this method is accidently called with a forecastLength longer than the initial forecastLength
            // the overrulingEndTime should not be updated
            if (overrulingEndTime < this.overrulingEndTime) {
                overrulingEndTimePerEnsembleMember.put(ensembleMember, overrulingEndTime);
            }
            return;
        }
        //in case this method is accidently called with a forecastLength longer than the initial forecastLength
        //the overrulingEndTime should not be updated
        if (overrulingEndTime >= memberOverrulingEndTime) return;
        overrulingEndTimePerEnsembleMember.put(ensembleMember, overrulingEndTime);
    }

    public void setOverrulableEndTime(Ensemble ensemble, long overrulingEndTime) {
        for (int n = ensemble.size(), i = 0; i < n; i++) {
            setOverrulableEndTime(ensemble.get(i), overrulingEndTime);
        }
    }

    /**
     * Sets the end time unconditionally, so unlike setEarlierOverrulingEndTime it can also move
     * the time later.
     */
    public void setOverrulableEndTime(EnsembleMember ensembleMember, long overrulingEndTime) {
        if (ensembleMember == null) throw new IllegalArgumentException("ensembleMember == null");
        if (ensembleMember == EnsembleMember.MAIN) {
            this.overrulingEndTime = overrulingEndTime;
            return;
        }
        overrulingEndTimePerEnsembleMember.put(ensembleMember, overrulingEndTime);
    }

    public long getLastObservationTime() {
        return lastObservationTime;
    }

    public void setLastObservationTime(long lastObservationTime) {
        this.lastObservationTime = lastObservationTime;
    }

    /**
     * Returns a new empty list after a failed load; that empty list is not cached. Otherwise the
     * list held by the run properties is cached and returned as the same object, so changes to it
     * show up in later calls.
     */
    public ArrayList<UnexpectedUsedColdState> getCachedUnexpectedUsedColdStateList() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        if (loadingUnexpectedUsedColdStateListFailed) return new ArrayList<UnexpectedUsedColdState>();
        if (cachedUnexpectedUsedColdStateList == null) {
            TaskRunProperties tempTaskRunProperties = getTaskRunProperties();
            if (tempTaskRunProperties == null) {
                loadingUnexpectedUsedColdStateListFailed = true;
                return new ArrayList<UnexpectedUsedColdState>();
            }
            cachedUnexpectedUsedColdStateList =
                tempTaskRunProperties.getUnexpectedUsedColdStateList();
        }
        return cachedUnexpectedUsedColdStateList;
    }

    /**
     * Only leaf module instances of a running task can be recorded. Ids with the GROUP_ prefix and
     * any status other than RUNNING are rejected.
     */
    public void addRunnedModuleInstanceId(String moduleInstanceId) {
        if (moduleInstanceId == null) throw new IllegalArgumentException("moduleInstanceId == null");
        if (moduleInstanceId.startsWith("GROUP_")) {
            throw new IllegalArgumentException("moduleInstanceId.startsWith(\"GROUP_\")");
        }
        if (status != TaskRunStatus.RUNNING) {
            throw new IllegalStateException("status != TaskRunStatus.RUNNING");
        }

        Set<String> runnedModuleInstanceIds = this.runnedModuleInstanceIds;
        if (runnedModuleInstanceIds == null) {
            // a module may be called twice within the same run, for example for cold states
            // or group adapters that call their sub adapter multiple times
            runnedModuleInstanceIds = new HashSet<String>(1);
            this.runnedModuleInstanceIds = runnedModuleInstanceIds;
        }
        runnedModuleInstanceIds.add(moduleInstanceId);
    }

    /**
     * The preconditions mirror addRunnedModuleInstanceId, so this can be asked only while the run
     * is RUNNING.
     */
    public boolean isModuleInstanceRunned(String moduleInstanceId) {
        if (moduleInstanceId == null) throw new IllegalArgumentException("moduleInstanceId == null");
        if (moduleInstanceId.startsWith("GROUP_")) {
            throw new IllegalArgumentException("moduleInstanceId.startsWith(\"GROUP_\")");
        }
        if (status != TaskRunStatus.RUNNING) {
            throw new IllegalStateException("status != TaskRunStatus.RUNNING");
        }

        Set<String> runnedModuleInstanceIds = this.runnedModuleInstanceIds;
        if (runnedModuleInstanceIds == null) return false;
        return runnedModuleInstanceIds.contains(moduleInstanceId);
    }

    /**
     * Synchronized, so two threads asking for the same module instance id get the same info
     * object. New entries start with a default end time of Long.MAX_VALUE.
     */
    public synchronized ModuleRunInfo getModuleRunInfo(ModuleInstanceDescriptor moduleInstanceDescriptor) {
        Map<String, ModuleRunInfo> moduleInstanceRunInfos = this.moduleInstanceRunInfos;
        if (moduleInstanceRunInfos == null) {
            // more than one thread may access this map
            moduleInstanceRunInfos = Collections.synchronizedMap(new HashMap<String, ModuleRunInfo>(1));
            this.moduleInstanceRunInfos = moduleInstanceRunInfos;
        }
        ModuleRunInfo res = moduleInstanceRunInfos.get(moduleInstanceDescriptor.getId());
        if (res != null) return res;
        res = new ModuleRunInfo();
        res.setDefaultEndTime(Long.MAX_VALUE);
        moduleInstanceRunInfos.put(moduleInstanceDescriptor.getId(), res);
        return res;
    }

    /**
     * The start comes from the state handling of the task and the end from the ensemble's
     * overruling end time. It returns Period.NEVER unless RUNNING, and null when both ends are
     * unbounded. getStatus throws for NONE and dummies.
     */
    public Period getOverrulingViewPeriod(Ensemble ensemble) {
        if (getStatus() != TaskRunStatus.RUNNING) return Period.NEVER;
        long systemTime = getTime0();
        TaskProperties taskProperties = taskDescriptor.getTaskProperties();
        assert taskProperties != null;
        ModuleInstanceStateSelection stateSelection = taskProperties.getStateSelection();
        long overullingStartTime;
        // The workflow's shift-to-time0 setting takes priority over any state selection of the
        // task.
        if (getWorkflowDescriptor().isShiftAllExportedStatesToTime0()) {
            overullingStartTime = getTime0();
        } else if (stateSelection == ModuleInstanceStateSelection.NONE) {
            overullingStartTime = Long.MIN_VALUE;
        } else if (stateSelection instanceof WarmModuleInstanceStateSelection) {
            WarmModuleInstanceStateSelection warmStateSelection =
                    (WarmModuleInstanceStateSelection) stateSelection;
            overullingStartTime = warmStateSelection.getStateSearchPeriod().getPeriod(systemTime).getStartTime();
        } else if (stateSelection instanceof ColdModuleInstanceStateSelection) {
            ColdModuleInstanceStateSelection coldStateSelection =
                    (ColdModuleInstanceStateSelection) stateSelection;
            // Example: with time0 at 12:00 and a relative cold state time of minus one day, the
            // period starts at 12:00 the day before.
            overullingStartTime = systemTime + coldStateSelection.getRelativeColdStateTime();
        } else {
            // Any other kind of state selection is unsupported and throws.
            throw new RuntimeException();
        }
        long overrulingEndTime = getOverrulingEndTime(ensemble);
        if (overullingStartTime == Long.MIN_VALUE && overrulingEndTime == Long.MAX_VALUE) return null;
        return new Period(overullingStartTime, overrulingEndTime);
    }

    public void markErrorLogged() {
        errorLogged = true;
    }

    public boolean isErrorLogged() {
        return errorLogged;
    }

    public int getCurrentThreadCount() {
        return currentThreadCount;
    }

    /**
     * Values below 1 are rejected so the division in incrementExecutableRuntime stays defined.
     */
    public void setCurrentThreadCount(int currentThreadCount) {
        if (currentThreadCount < 1) throw new IllegalArgumentException("currentThreadCount < 1");
        this.currentThreadCount = currentThreadCount;
    }

    /**
     * Spreads the time over the current thread count with integer division. Example: 8,000,000,007
     * ns on 4 threads adds 2,000,000,001 ns.
     */
    public synchronized void incrementExecutableRuntime(String path, long nanos) {
        nanos /= currentThreadCount;
        executableRunTimes = incrementRunTime(executableRunTimes, path, nanos);
    }

    public synchronized void incrementModuleRuntime(ModuleDescriptor moduleDescriptor, long nanos) {
        moduleRunTimes = incrementRunTime(moduleRunTimes, moduleDescriptor, nanos);
    }

    /**
     * Returns the map so callers can store one created here on first use; both callers are
     * synchronized, so that creation is not raced. putIfAbsent makes a concurrent first increment
     * of the same key add to one shared counter.
     */
    private static <T> ConcurrentMap<T,AtomicLong> incrementRunTime(ConcurrentMap<T, AtomicLong> runTimes, T key,
                                                                long nanos) {
        if (runTimes == null) runTimes = new ConcurrentHashMap<T,AtomicLong>();
        AtomicLong atomicLong = runTimes.get(key);
        if (atomicLong == null) {
            atomicLong = new AtomicLong(0);
            AtomicLong previous = runTimes.putIfAbsent(key, atomicLong);
            if (previous != null) atomicLong = previous;
        }
        atomicLong.addAndGet(nanos);
        return runTimes;
    }

    // sorts the adapters and operations and returns it in string format
    public String getRuntimeInfoText() {
        StringBuilder res = new StringBuilder(100);
        long totalExecutableNanos = 0;
        if (executableRunTimes != null && moduleRunTimes != null) {
            for (AtomicLong atomicLong : executableRunTimes.values()) totalExecutableNanos += atomicLong.get();
            // Only executable time added since the previous call is subtracted. Example: totals of
            // 30 s and then 45 s take 30 s off on the first call and 15 s on the second. The
            // subtraction happens only when both maps exist.
            long newExecutableNanos = totalExecutableNanos - subtractedExecutableNanos;
            subtractedExecutableNanos = totalExecutableNanos;
            // remove all execute time from general adapter run time to prevent also showing general adapter because of execute
            for (Map.Entry<ModuleDescriptor, AtomicLong> entry : moduleRunTimes.entrySet()) {
                if (!entry.getKey().getClassName().equals("nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter")) continue;
                entry.getValue().addAndGet(-newExecutableNanos);
            }
        }

        if (moduleRunTimes != null) {
            // module runtime
            float[] nanos = new float[moduleRunTimes.size()];
            int i = 0;
            for (AtomicLong atomicLong : moduleRunTimes.values()) nanos[i++] = atomicLong.get();
            // Holds the positions 0 to n-1; the sort reorders them together with the float copies
            // of the times, so they point back into the entries array taken from the same map.
            int[] indices = IntArrayUtils.create(0, moduleRunTimes.size() - 1);
            SortUtils.sort(nanos, indices);
            @SuppressWarnings("unchecked")
            Map.Entry<ModuleDescriptor, AtomicLong>[] entries = moduleRunTimes.entrySet().toArray(new Map.Entry[moduleRunTimes.size()]);
            // Walking the sorted indices backwards puts the longest run time first.
            for (int j = indices.length - 1; j >= 0; j--) {
                Map.Entry<ModuleDescriptor, AtomicLong> entry = entries[indices[j]];
                long runNanos = entry.getValue().get();
                if ((double) runNanos / totalRunNano < 0.02) continue;// if it time is < 2% skip it
                if (entry.getKey().getClassName().equals("nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter")) {
                    res.append(entry.getKey().getId() + " (without executables) " + formatDuration(runNanos )+ "  ");
                } else res.append(entry.getKey().getId() + ' ' + formatDuration(runNanos) + "  ");
            }
        }

        if (executableRunTimes != null) {
            // executable runtime
            float[] nanos = new float[executableRunTimes.size()];
            int i = 0;
            for (AtomicLong atomicLong : executableRunTimes.values()) nanos[i++] = atomicLong.get();
            int[] indices = IntArrayUtils.create(0, executableRunTimes.size() - 1);
            SortUtils.sort(nanos, indices);
            @SuppressWarnings("unchecked")
            Map.Entry<String, AtomicLong>[] entries = executableRunTimes.entrySet().toArray(new Map.Entry[executableRunTimes.size()]);
            for (int j = indices.length - 1; j >= 0; j--) {
                Map.Entry<String, AtomicLong> entry = entries[indices[j]];
                long runNanos = entry.getValue().get();
                if ((double) runNanos / totalRunNano < 0.02) continue; // if it time is < 2% skip it
                res.append(entry.getKey() + ' ' + formatDuration(runNanos) + "  ");
            }
        }

        return res.toString();
    }

    /**
     * Formats as minutes, seconds and the share of totalRunNano. Example: 125.4e9 ns of 500e9 ns
     * total gives "2m 5s 25%". Under a minute the minutes are left out, as in "45s 9%".
     */
    private String formatDuration(long nano) {
        String percentage = MathUtils.round((double) nano / totalRunNano * 100) + "%";
        int secondsTime = MathUtils.round(nano / 1000000000.0);
        int seconds = secondsTime % 60;
        int minutes = secondsTime / 60;
        if (minutes == 0) return seconds + "s " + percentage;
        return minutes + "m " + seconds + "s " + percentage;
    }

    public long getTotalRunNano() {
        return totalRunNano;
    }

    public void setTotalRunNano(long totalRunNano) {
        this.totalRunNano = totalRunNano;
    }

    /**
     * Removes runs of activity type OC from the iterable, which must support Iterator.remove. A
     * non-null workflow list limits removal to runs whose workflow is in the list. NONE entries
     * are always kept.
     */
    public static void removeLocalOcRuns(Iterable<? extends TaskRunDescriptorProvider> taskRuns, ArrayList<WorkflowDescriptor> workflowDescriptors) {
        // Remove task runs that have activity type OC
        for (Iterator<? extends TaskRunDescriptorProvider> iterator = taskRuns.iterator(); iterator.hasNext();) {
            TaskRunDescriptorProvider provider = iterator.next();
            TaskRunDescriptor taskRunDescriptor = provider.getTaskRunDescriptor();
            if (taskRunDescriptor == TaskRunDescriptor.NONE) continue;
            if (taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.OC) continue;
            if (workflowDescriptors != null &&
                    !workflowDescriptors.contains(taskRunDescriptor.getWorkflowDescriptor())) continue;
            iterator.remove();
        }
    }

    /**
     * Matches by identity, not equals, and removes every occurrence of that object.
     */
    public static void removeTaskRun(Iterable<? extends TaskRunDescriptorProvider> taskRuns,
                                     TaskRunDescriptor removedTaskRunDescriptor) {
        for (Iterator<? extends TaskRunDescriptorProvider> iterator = taskRuns.iterator(); iterator.hasNext();) {
            TaskRunDescriptorProvider provider = iterator.next();
            TaskRunDescriptor taskRunDescriptor = provider.getTaskRunDescriptor();
            if (taskRunDescriptor != removedTaskRunDescriptor) continue;
            iterator.remove();
        }
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptor() {
        return this;
    }

    /**
     * A workflow found in the region config is cached. A missing one is returned as
     * WorkflowDescriptor.NONE without caching, so the lookup repeats on each call.
     */
    public WorkflowDescriptor getWorkflowDescriptor() {
        if (this == NONE) return WorkflowDescriptor.NONE;
        WorkflowDescriptor res = workflowDescriptor;
        if (res != null) return res;
        String workFlowId = taskDescriptor.getWorkFlowId();
        RegionConfig regionConfig = getRegionConfig();
        res = regionConfig.getWorkflowDescriptors().get(workFlowId);
        workflowDescriptor = res;
        if (res == null) res = WorkflowDescriptor.NONE;
        return res;
    }

    public boolean isTimeSeriesAvailable() {
        return timeSeriesAvailable;
    }

    public void markTimeSeriesAvailable() {
        timeSeriesAvailable = true;
    }

    public interface StatusChangeListener {
        /**
         * Called by setStatus after each real status change, with the run already holding its new
         * status.
         */
        void statusChanged(TaskRunDescriptor taskRunDescriptor, TaskRunStatus oldStatus);
    }

    /*
     * Local state flags, one bit each.
     */
    private static int nextFlagBit = 0;
    /**
     * Bits are given out in declaration order through the static counter. DELETED_FLAG is 1 and
     * TERMINATE_REQUESTED, the twelfth, is 1 << 11 = 2048. New flags go at the end.
     */
    private static final int DELETED_FLAG = 1 << (nextFlagBit++);
    private static final int MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
    private static final int UNCOMPLETABLE_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
    private static final int STARTED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
    private static final int COMPLETED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
    private static final int COMPLETED_AUTO_APPROVED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
    private static final int WARM_STATE_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
    private static final int NEW_STATE_FLAG = 1 << (nextFlagBit++);
    private static final int MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
    private static final int BACKUP_WARM_STATE_USED = 1 << (nextFlagBit++);
    private static final int EXPIRY_TIME_EXTENDED = 1 << (nextFlagBit++);
    private static final int TERMINATE_REQUESTED = 1 << (nextFlagBit++);

    /**
     * Read without a lock by the is methods; written only under the lock in setFlag.
     */
    private volatile int flags = 0;
    /**
     * Non-null while the run runs in this process; isRunning and getRunTime rely on that.
     */
    private volatile TaskRunTime runTime = null;
    /**
     * Long.MIN_VALUE until an approval. setStatus sets it to the approval's modification time, and
     * approve then overwrites it with the time it is given.
     */
    private volatile long approvedTime = Long.MIN_VALUE;
    private volatile long maxOverrulingEndTime = Long.MIN_VALUE;
    /**
     * The start is above the end while no period is recorded, which the output period getters read
     * as empty.
     */
    private volatile long timeSeriesOutputStartTime = Long.MAX_VALUE;
    private volatile long timeSeriesOutputEndTime = Long.MIN_VALUE;
    private volatile int moduleRunCount = 0;

    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Task runs of this version have no partitions; every partition index gives the run itself.
     */
    public String getForecastingShellId(int partitionIndex) {
        return getForecastingShellId();
    }

    /**
     * Ignores the partition index, as getForecastingShellId(int) does.
     */
    public TaskRunStatus getStatus(int partitionIndex) {
        return getStatus();
    }

    /**
     * Approves the completed run as approveCompleted does and records the approval time.
     */
    public void approve(long approvedTime) throws DataStoreException {
        // Terminated runs are rejected here with a specific message before approveCompleted checks
        // them.
        if (status == TaskRunStatus.TERMINATED) throw new IllegalStateException("Can not approve a terminated run");
        approveCompleted();
        this.approvedTime = approvedTime;
    }

    /**
     * Same rules as equals(TaskRunDescriptor), but compares descriptors through their fastEquals.
     */
    public boolean fastEquals(final TaskRunDescriptor taskRunDescriptor) {
        if (this == taskRunDescriptor) return true;
        if (this == NONE || taskRunDescriptor == NONE) return false;
        if (taskRunDescriptor == null) return false;
        if (getClass() != taskRunDescriptor.getClass()) return false;

        return systemActivityDescriptor.fastEquals(taskRunDescriptor.systemActivityDescriptor);
    }

    /**
     * Newest dispatch time first; ties are broken by main id, sub id and id prefix, all
     * descending.
     */
    public static int newToOldComparator(final TaskRunDescriptor left, final TaskRunDescriptor right) {
        if (left == right) return 0;

        int compare = Long.compare(right.dispatchTime, left.dispatchTime);
        if (compare != 0) return compare;

        final SystemActivityDescriptor leftSad = left.systemActivityDescriptor;
        final SystemActivityDescriptor rightSad = right.systemActivityDescriptor;

        compare = Integer.compare(rightSad.getMainIntId(), leftSad.getMainIntId());
        if (compare != 0) return compare;

        compare = Integer.compare(rightSad.getSubIntId(), leftSad.getSubIntId());
        if (compare != 0) return compare;

        return rightSad.getIdPrefix().compareTo(leftSad.getIdPrefix());
    }

    /**
     * Removes every run the selection contains; the iterable's iterator must support remove.
     */
    public static void removeTaskRuns(final Iterable<? extends TaskRunDescriptorProvider> list, final TaskRunDescriptorSelection taskRunSelection) {
        for (final Iterator<? extends TaskRunDescriptorProvider> iterator = list.iterator(); iterator.hasNext(); ) {
            if (taskRunSelection.contains(iterator.next().getTaskRunDescriptor()))
                iterator.remove();
        }
    }

    /**
     * True while this task run runs in this process, i.e. while a run time is attached.
     */
    public boolean isRunning() {
        return runTime != null;
    }

    /**
     * True for a run of a temporary system activity.
     */
    public boolean isTemporary() {
        return systemActivityDescriptor.isTemporary();
    }

    /**
     * True only for a temporary system activity of type IFD.
     */
    public boolean isTemporaryIfdRun() {
        return systemActivityDescriptor.getType() == SystemActivityType.IFD && systemActivityDescriptor.isTemporary();
    }

    /**
     * Throws when no run time is attached: the run time exists only while this task run runs in
     * this process.
     */
    /**
     * (used by config): the run time of a workflow navigator dummy, which never runs itself.
     */
    public void setWorkflowNavigatorRunTime(TaskRunTime runTime) {
        // Allowed only when isDummy is true. It makes isRunning true and getRunTime usable without
        // changing the status.
        if (!isDummy()) throw new IllegalStateException("Only allowed for workflow navigator dummy");
        this.runTime = runTime;
    }

    /**
     * (used by the forecast mixer): the run time of a forecast mixer run, which runs no
     * workflow. The run is running from now on, so its status becomes RUNNING:
     * the views of this store write only for a task run with that status.
     */
    public void setForecastMixerRunTime(TaskRunTime runTime) throws DataStoreException {
        // The run time is assigned before setStatus, so the RUNNING branch finds it non-null and
        // keeps it instead of creating another. For NONE or a dummy, setStatus throws after the
        // assignment.
        this.runTime = runTime;
        setStatus(TaskRunStatus.RUNNING);
    }

    /** (used by the forecasting shell) The run time while this task run runs in this process, else null. */
    public TaskRunTime tryGetRunTime() {
        return runTime;
    }

    /** (used by the forecasting shell) True when termination was requested or the task run is terminated. */
    public boolean isTerminateRequested() {
        // Reads the volatile flags and the status without locking.
        return (flags & TERMINATE_REQUESTED) != 0 || status == TaskRunStatus.TERMINATED;
    }

    /**
     * (used by the forecasting shell) Asks the running workflow to stop. The central data store
     * also writes the request to its task run table for the other processes; the task run
     * storage of this store keeps no such column, so the request stays in this process.
     */
    public void requestTerminate() {
        // setFlag returns false when termination was already requested, so repeated requests are
        // harmless.
        setFlag(TERMINATE_REQUESTED, true);
    }

    /**
     * (used by the forecasting shell) Writes an expiry time made later by extendExpiryTimeTo. The
     * task run storage of this store keeps the expiry time in memory only (as setExpiryTime), so
     * there is nothing to write and only the mark is cleared.
     */
    public void flushExtendedExpiryTime() {
        // Only the mark is cleared; the extended expiry time itself stays.
        setFlag(EXPIRY_TIME_EXTENDED, false);
    }

    /**
     * Throws, with a message that tells NONE apart from a run that is not running, instead of
     * returning null as tryGetRunTime does.
     */
    public TaskRunTime getRunTime() {
        final TaskRunTime runTime = this.runTime;
        if (runTime != null) return runTime;

        if (this == NONE) throw new IllegalStateException("this == NONE");
        else throw new IllegalStateException("not running");
    }

    public long getApprovedTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("isDummy()");

        return approvedTime;
    }

    /**
     * Package-private; no check against the current overruling end times is made.
     */
    void setMaxOverrulingEndTime(final long maxOverrulingEndTime) {
        this.maxOverrulingEndTime = maxOverrulingEndTime;
    }

    public long getMaxOverrulingEndTime() {
        return maxOverrulingEndTime;
    }

    /**
     * Makes the task run descriptor expire later. Does nothing when {@code newExpiryTime} is not
     * later than the current expiry time.
     */
    public void extendExpiryTimeTo(long newExpiryTime) {
        if (newExpiryTime <= expiryTime) return;
        setFlag(EXPIRY_TIME_EXTENDED, true);

        synchronized (this) {
            expiryTime = Math.max(expiryTime, newExpiryTime);
        }
    }

    public boolean isDeleted() {
        return (flags & DELETED_FLAG) != 0;
    }

    public void markDeleted() {
        setFlag(DELETED_FLAG, true);
    }

    public void markModuleRunTableLocallyAvailable() {
        setFlag(MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isModuleRunTableLocallyAvailable() {
        return (flags & MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public boolean isModuleRunDescriptorLocallyAvailable() {
        return (flags & MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public void markModuleRunDescriptorAvailable() {
        setFlag(MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isUncompletableModuleRunDescriptorLocallyAvailable() {
        return (flags & UNCOMPLETABLE_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public void markUncompletableModuleRunDescriptorAvailable() {
        setFlag(UNCOMPLETABLE_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isStartedModuleRunDescriptorLocallyAvailable() {
        return (flags & STARTED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public boolean markStartedModuleRunDescriptorAvailable() {
        // Returns true only for the caller that actually set the flag, so it can be used to act
        // once.
        return setFlag(STARTED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isCompletedModuleRunDescriptorLocallyAvailable() {
        return (flags & COMPLETED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public boolean markCompletedModuleRunDescriptorAvailable() {
        return setFlag(COMPLETED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isCompletedAutoApprovedModuleRunDescriptorLocallyAvailable() {
        return (flags & COMPLETED_AUTO_APPROVED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public void markCompletedAutoApprovedModuleRunDescriptorAvailable() {
        // An auto-approved completed descriptor also counts as completed, so both bits are set.
        setFlag(COMPLETED_AUTO_APPROVED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
        markCompletedModuleRunDescriptorAvailable();
    }

    public boolean isUncompletableOrCompletedModuleRunDescriptorLocallyAvailable() {
        return isUncompletableModuleRunDescriptorLocallyAvailable() || isCompletedModuleRunDescriptorLocallyAvailable();
    }

    public boolean isWarmStateLocallyAvailable() {
        return (flags & WARM_STATE_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public boolean markWarmStateLocallyAvailable() {
        return setFlag(WARM_STATE_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isNewState() {
        return (flags & NEW_STATE_FLAG) != 0;
    }

    public void markNewState() {
        setFlag(NEW_STATE_FLAG, true);
    }

    public void clearNewStateFlag() {
        setFlag(NEW_STATE_FLAG, false);
    }

    public void markBackupWarmStateUsed() {
        setFlag(BACKUP_WARM_STATE_USED, true);
    }

    public boolean isBackupWarmStateUsed() {
        return (flags & BACKUP_WARM_STATE_USED) != 0;
    }

    /**
     * The checks run in priority order: a backup warm state first, then the configured state
     * selection of the task.
     */
    public String getUsedStateInfo() {
        // A backup warm state takes priority. Without task properties, or with the DUMMY
        // properties, the result is "unknown state".
        if ((flags & BACKUP_WARM_STATE_USED) != 0)
            return "backup warm state";

        final TaskProperties taskProperties = taskDescriptor.getTaskProperties();
        if (taskProperties == null || taskProperties == TaskProperties.DUMMY) return "unknown state";

        if (taskProperties.isColdStateSelected())
            return "cold state";
        else
            return "warm state";
    }

    /**
     * Widens the recorded span to cover the period; null and NEVER are ignored. Example: [10, 20]
     * and then [5, 15] give [5, 20]. Both bounds update under one lock, so concurrent adds do not
     * lose a widening.
     */
    public void addTimeSeriesOutputPeriod(Period period) {
        if (period == null || period == Period.NEVER) return;
        synchronized (this) {
            if (period.getStartTime() < timeSeriesOutputStartTime) timeSeriesOutputStartTime = period.getStartTime();
            if (period.getEndTime() > timeSeriesOutputEndTime) timeSeriesOutputEndTime = period.getEndTime();
        }
    }

    /**
     * Restores the empty sentinel pair, start above end.
     */
    void clearTimeSeriesOutputPeriod() {
        timeSeriesOutputStartTime = Long.MAX_VALUE;
        timeSeriesOutputEndTime = Long.MIN_VALUE;
    }

    public Period getTimeSeriesOutputPeriod() {
        final long start = timeSeriesOutputStartTime;
        final long end = timeSeriesOutputEndTime;
        // An empty span, with no period added since the last clear, gives Period.NEVER.
        if (start > end) return Period.NEVER;
        return new Period(start, end);
    }

    public long getTimeSeriesOutputTimeSpanMillis() {
        final long timeSeriesOutputStartTime = this.timeSeriesOutputStartTime;
        final long timeSeriesOutputEndTime = this.timeSeriesOutputEndTime;
        // Returns Long.MIN_VALUE when empty, otherwise end minus start. Example: [5, 20] gives 15.
        if (timeSeriesOutputStartTime > timeSeriesOutputEndTime)
            return Long.MIN_VALUE;
        else
            return timeSeriesOutputEndTime - timeSeriesOutputStartTime;
    }

    public void incrementModuleRunCount() {
        // The lock makes the increment atomic; volatile alone would not stop lost updates.
        synchronized (this) {
            moduleRunCount++;
        }
    }

    public void clearModuleRunCount() {
        moduleRunCount = 0;
    }

    public int getModuleRunCount() {
        return moduleRunCount;
    }

    /**
     * The unsynchronized read skips a no-op because flags is volatile; the update runs under the
     * lock so concurrent changes to different bits are not lost. Returns true only when the flag
     * changed.
     */
    private boolean setFlag(final int flag, final boolean value) {
        // The test parses as ((flags & flag) != 0) == value, so it is true when the bit already
        // has the requested state. It runs again inside the lock because another thread may change
        // the bit in between.
        if ((flags & flag) != 0 == value) return false;

        synchronized (this) {
            if ((flags & flag) != 0 == value) return false;
            if (value)
                flags |= flag;
            else
                flags &= ~flag;
        }

        return true;
    }
}
