/*
 * Runs an external model adapter as a workflow step: it reads an activity configuration, builds
 * ordered lists of startup, export, wait, execute, import and shutdown activities, and runs those
 * phases in that order. Each activity calls back into this object to resolve file paths through
 * %TAG% substitution, to open time series views and import content handlers, and to report run
 * periods and state times. Parsed configuration and activities are cached on the instance and
 * rebuilt only when the module instance or task run changes, or in a location loop. After a run,
 * the collected run period can shorten the overruling end time used by later modules, and a
 * temporary directory is always released in a finally block. Parallel loop runs that would share
 * one directory are serialized on a static lock.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.BurnInProfileComplexType;
import nl.ixvodex.fews.castor.CommandComplexType;
import nl.ixvodex.fews.castor.ExecuteActivitiesComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.castor.ExportActivitiesComplexType;
import nl.ixvodex.fews.castor.GeneralAdapterDateFormatComplexType;
import nl.ixvodex.fews.castor.GeneralAdapterRunComplexType;
import nl.ixvodex.fews.castor.GeneralComplexType;
import nl.ixvodex.fews.castor.ImportActivitiesComplexType;
import nl.ixvodex.fews.castor.ShutDownActivitiesComplexType;
import nl.ixvodex.fews.castor.ShutDownActivitiesComplexTypeItem;
import nl.ixvodex.fews.castor.StartUpActivitiesComplexType;
import nl.ixvodex.fews.castor.WaitActivitiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.workflow.RestartWorkflow;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.LockableContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandlerDelay;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One instance serves repeated run calls; fields hold both the cached configuration, kept across
 * runs, and per-run state that run resets before each pass.
 */
public class GeneralAdapter implements WorkflowPlugin {

    private static final Logger log = LogManager.getLogger();

    /**
     * Read once per JVM from the global properties, default false; when true and running on
     * Windows, resolveFile logs a warning whenever the canonical path differs from the written
     * path by more than the drive letter case.
     */
    private static final boolean CHECK_FILE_WILL_EXIST_ON_CASE_SENSITIVE_FILE_SYSTEM = GlobalProperties.getBoolean(
            "checkFileWillExistOnCaseSensitiveFileSystem", false);

    /**
     * When true, init computes externalTimeShift so that time0 lands on the same time of day in
     * the year 2000, and every exported time is moved forward and every imported time back by that
     * amount.
     */
    private static final boolean SHIFT_EXTERNAL_TIMES_TO_YEAR2000 = GlobalProperties.getBoolean(
            "GA_shiftExternalTimesToYear2000", false);

    /**
     * Static, so it is shared by every adapter instance in the JVM; runActivitiesSynchronized
     * holds it for a whole run when loop threads would otherwise write into the same directory.
     */
    private static final AutoLock SHARED_DIR_LOCK = new AutoLock();

    private DataStore dataStore = null;
    private TaskRunDescriptor taskRunDescriptor = null;
    private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
    /**
     * The full ensemble for this run; applyEnsembleMemberCountHack may replace it with a generated
     * loop ensemble before the per-member arrays are sized from it.
     */
    private Ensemble ensemble = null;
    /**
     * Normally equal to ensemble, but narrowed to a single member while an activity loops over
     * members; tag resolution, views and content handlers all read this field, so they see only
     * the member being processed.
     */
    private Ensemble activeEnsemble = null;
    private GeneralAdapterRunComplexType config = null;
    private GeneralComplexType generalSettings = null;
    private RegionConfig regionConfig = null;
    /**
     * Default until readGeneralSettings replaces it with the configured version.
     */
    private PiVersion piVersion = PiVersion.VERSION_1_7;
    private IdMap exportIdMap = null;
    private IdMap importIdMap = null;
    /**
     * Refilled by readGeneralSettings and handed out as the live list by getDumpDirList;
     * zipDumpDirectory does nothing while it is empty.
     */
    private final List<String> dumpDirList = new ArrayList<String>();
    /**
     * Value written for missing data in exports; -999 unless the configuration sets missVal.
     */
    private float missingValue = -999;
    private boolean convertDatum = false;
    /**
     * GMT until the configuration sets a zone; the same zone drives every date format, export
     * content and the default zone of import handlers.
     */
    private TimeZone timeZone = TimeZoneUtils.GMT;
    /**
     * All three formats start with the pattern yyyyMMddHHmm and are mutated in place by
     * readGeneralSettings (zone and optional pattern), which is why each instance owns its own
     * copies.
     */
    private final FastDateFormat time0DateFormat =
            FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, null);
    private final FastDateFormat
            startTimeDateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, null);
    private final FastDateFormat
            endTimeDateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Named formats from the configuration, keyed by id; a tag argument such as TIME0(id) selects
     * one of them instead of the default format.
     */
    private final Map<String, FastDateFormat> overrulingDateFormats = new HashMap<String, FastDateFormat>(10);
    private TimeStep modelTimeStep = null;
    /**
     * Milliseconds added to times on export and subtracted on import; stays zero unless the
     * year-2000 shift is enabled.
     */
    private long externalTimeShift = 0L;
    private BurnInProfiles burnInProfiles = null;

    private UnitConversions exportUnitConverter = null;
    private UnitConversions importUnitConverter = null;

    /**
     * One list per phase; runActivities walks them in declaration order, and within a list the
     * order of insertion by the read methods is the execution order.
     */
    private final List<GeneralAdapterRunnable> startUpActivities = new ArrayList<GeneralAdapterRunnable>();
    private final List<GeneralAdapterRunnable> exportActivities = new ArrayList<GeneralAdapterRunnable>();
    private final List<GeneralAdapterRunnable> waitActivities = new ArrayList<GeneralAdapterRunnable>();
    private final List<GeneralAdapterRunnable> executeActivities = new ArrayList<GeneralAdapterRunnable>();
    private final List<GeneralAdapterRunnable> importActivities = new ArrayList<GeneralAdapterRunnable>();
    private final List<GeneralAdapterRunnable> shutDownActivities = new ArrayList<GeneralAdapterRunnable>();
    /**
     * Subset of importActivities that a background task polls while execute activities run; the
     * same objects also appear in importActivities, so they run again in the normal import phase.
     */
    protected List<ImportActivity> importActivitiesThatRunDuringExecuteActivities = new ArrayList<ImportActivity>();
    /**
     * Position of the activity being read or run; the index is zero-based and error and log
     * messages add one.
     */
    private String currentActivityName = null;
    private int currentActivityIndex = -1;

    /**
     * Union of the periods reported through updateRunPeriod; null until the first report and reset
     * to null at the start of every run.
     */
    private Period runPeriod = null;
    /**
     * One slot per ensemble member, kept across activities so each member's period accumulates;
     * sized from ensemble at the start of each run.
     */
    private Period[] ensembleMemberRunPeriods = null;
    private ConfigFile configFile = null;

    private GeneralAdapterRunnable currentActivity = null;
    /**
     * Set by runActivitiesAgainAfterFinishingAll; the do-while in runActivities repeats all phases
     * while it is set, and each pass clears it first.
     */
    private boolean runActivitiesAgainAfterFinishingAll = false;

    private boolean stateLoopDefined = false;

    /**
     * State-loop bookkeeping set by activities; MIN_VALUE and MAX_VALUE mean unset, and run resets
     * them before each run. adjustOverrulingViewPeriod applies overrulingStartTime and
     * nextImportedLoopStateTime to every new view.
     */
    private long overrulingStartTime = Long.MIN_VALUE;
    private long lastExportedStateTime = Long.MIN_VALUE;
    private long nextImportedLoopStateTime = Long.MAX_VALUE;
    private long nextImportedStateExpiryTimeMillis = Long.MAX_VALUE;
    private boolean coldStatedExported = false;

    /**
     * Synchronized because the polling task registers and closes handlers on the scheduler thread
     * while the main thread does the same; keyed by activity so runActivity can close the handler
     * that activity opened.
     */
    private final Map<GeneralAdapterRunnable, TimeSeriesImportContentHandler> unclosedContentHandlers =
            Collections.synchronizedMap(new HashMap<GeneralAdapterRunnable, TimeSeriesImportContentHandler>());
    /**
     * Cache handed to GeneralAdapterUtils.getCanonical, shared by every path resolution on this
     * instance.
     */
    private final Map<String, String> canonicalPaths = new HashMap<String, String>(16);

    /**
     * Created lazily the first time %TEMP_DIR% is resolved; run's finally block detaches it and
     * deletes or recycles it.
     */
    private File tempDir = null;
    /**
     * Set when a tag that gives each run its own directory is resolved; runActivitiesSynchronized
     * takes the shared lock only while this is false and no temp dir exists.
     */
    private boolean dirPerEnsembleMember = false;
    /**
     * Directories already ensured; ensureDirExists skips the file system for any directory
     * recorded here for the life of the instance.
     */
    private final Set<File> existingDirs = new HashSet<File>();

    /**
     * Used both as the initial delay and as the pause between the end of one polling pass and the
     * start of the next.
     */
    private static final long DELAY_IN_MILLIS_FOR_IMPORT_ACTIVITIES_THAT_RUN_DURING_EXECUTE_ACTIVITIES = 1000L;
    /**
     * A single daemon-style executor thread shared by all instances, so polling passes from
     * concurrently running adapters execute one at a time.
     */
    private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE = Executors
            .newSingleThreadScheduledExecutor(ThreadUtils
                    .newExecutorThreadFactory(new ExtendedThreadGroup("#run import activities during execute activities"), Thread.NORM_PRIORITY, "#run import activities during execute activities-"));
    private ScheduledFuture<?> scheduledFutureForImportActivitiesThatRunDuringExecuteActivities = null;
    private boolean executeImportActivitiesOnError = false;

    /**
     * Catches everything an import pass throws because a task scheduled with fixed delay is not
     * rescheduled after it throws, which would silently stop the polling.
     */
    private final Runnable runImportActivitiesDuringExecuteActivitiesTask = () -> {
        try {
            runImportActivitiesDuringExecuteActivities();
        } catch (Exception e) {
            log.warn("Exception while running import activities during execute activities. Message was: %s", e);
        }
    };

    /**
     * Entry point per module run: optionally re-initialises, aligns overruling end times, resets
     * per-run state, runs all phases (possibly under the shared lock), then propagates the run
     * period to later modules.
     */
    @Override
    public void run(final DataStore dataStore,
                    TaskRunDescriptor descriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble,
                    ConfigFile configFile)
            throws Exception {
        // All five arguments are required; a null fails here before any field is overwritten.
        Arguments.require.notNull(dataStore).notNull(descriptor).notNull(moduleInstanceDescriptor).notNull(ensemble).notNull(configFile);

        if (ensemble != Ensemble.ONLY_MAIN && log.isDebugEnabled()) {
            log.debug("Run GA %s for ensemble %s", moduleInstanceDescriptor, ensemble);
        }

        this.dataStore = dataStore;
        this.ensemble = ensemble;
        this.activeEnsemble = ensemble;
        this.configFile = configFile;

        // Holds because the finally block below always clears tempDir before returning.
        assert tempDir == null;
        try {
            // Configuration is parsed again only for a new module instance or task run, or on
            // every location-loop run; otherwise the activities built earlier are reused.
            if (this.moduleInstanceDescriptor != moduleInstanceDescriptor
                    || this.taskRunDescriptor != descriptor
                    || descriptor.getRunTime().isRunningInLocationLoop()) {
                this.taskRunDescriptor = descriptor;
                this.moduleInstanceDescriptor = moduleInstanceDescriptor;
                init();
            }

            // Must run before the activities so they see an overruling end time that falls on the
            // model time step.
            setEarlierOverrulingEndTimeForModelTimeStep();

            // Runs before ensembleMemberRunPeriods is sized, because it can replace ensemble with
            // a larger loop ensemble.
            if(generalSettings.hasEnsembleMemberCount()) {
                applyEnsembleMemberCountHack();
            }

            // Per-run state is reset after init so nothing reported during a previous run leaks
            // into this one.
            this.runPeriod = null;
            this.ensembleMemberRunPeriods = new Period[this.ensemble.size()];
            this.overrulingStartTime = Long.MIN_VALUE;
            this.lastExportedStateTime = Long.MIN_VALUE;
            this.nextImportedLoopStateTime = Long.MAX_VALUE;
            nextImportedStateExpiryTimeMillis = Long.MAX_VALUE;
            this.coldStatedExported = false;
            logDebugOverrulingEndTimes();
            runActivitiesSynchronized();
            // Without a model time step the run period is not passed on to later modules.
            if (modelTimeStep != null) {
                setEarlierOverrulingEndTimeForNextModules();
            }
        } finally {
            // The field is cleared first so the next run starts without a temp dir; in debug mode
            // the directory is kept, a single-member loop run recycles it, and anything else is
            // deleted in the background.
            File tempDir = this.tempDir;
            this.tempDir = null;
            if (tempDir != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Temp dir not deleted debug mode");
                } else if (ensemble != Ensemble.ONLY_MAIN && ensemble.size() == 1) {
                    TempDirFactory.addTempDirToRecycleBin(tempDir);
                } else {
                    TempDirFactory.deleteTempDirInBackground(tempDir);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////
    //////////////////// INITIALISATION ////////////////////////
    ////////////////////////////////////////////////////////////

    private void logDebugOverrulingEndTimes() {
        // Logs only members whose overruling end time is set (not MAX_VALUE); the main member is
        // logged without the member suffix.
        int size = ensemble.size();
        for (int i = 0; i < size; i++) {
            if (log.isDebugEnabled()) {
                EnsembleMember member = ensemble.get(i);
                long endTime = taskRunDescriptor.getRunTime().getOverrulingEndTime(member);
                if (endTime != Long.MAX_VALUE) {
                    String s = member == EnsembleMember.MAIN ? "" : " for ensemble member " + member;
                    log.debug("Current overruling end time is %s %s", new Date(endTime), s);
                }
            }
        }
    }
    
    /**
     * Builds an ensemble whose members run from 0 to count minus one, so a count of 3 gives
     * members 0, 1 and 2; if the workflow already passes a real ensemble it only logs a
     * configuration error and keeps that ensemble.
     */
    private void applyEnsembleMemberCountHack() {
        assert generalSettings.hasEnsembleMemberCount();
        if (ensemble != Ensemble.ONLY_MAIN) {
            log.error("Config.Error: Do not specify the obsolete ensembleMemberCount when ensemble configured in the workflow %n%s", configFile);
            return;
        }
        ensemble = new Ensemble("general adapter loop", 0, generalSettings.getEnsembleMemberCount() - 1);
    }

    /**
     * Order matters: the time shift is needed by tag resolution, and general settings must be read
     * before activities, whose constructors resolve paths and formats through this object. Worked
     * example for the shift: if time0 is 10.5 days after year 2000, the difference is minus 10.5
     * days, integer division truncates toward zero to minus 10 days, and the shifted time0 lands
     * half a day after year 2000, keeping its time of day.
     */
    private void init() throws Exception {
        if (SHIFT_EXTERNAL_TIMES_TO_YEAR2000) {
            // shift in whole days
            externalTimeShift = (DateUtils.YEAR2000 - taskRunDescriptor.getTime0()) / 86400000L * 86400000L;
        }

        readConfiguration();
        readGeneralSettings();
        readBurnInProfiles();
        readActivities();

        if (log.isInfoEnabled()) {
            log.info("General Adapter initialized for task - %s", taskRunDescriptor);
        }
    }

    /**
     * Any failure is rethrown with the one-based index and name last recorded by
     * startReadActivity, for example a message ending in "in 2:export time series activity".
     */
    private void readActivities() throws Exception {
        try {
            readStartUpActivities();
            readExportActivities(false);
            readWaitActivities();
            readExecuteActivities();
            readImportActivities();
            readShutDownActivities();
        } catch (Exception e) {
            throw new Exception(ExceptionUtils.getMessage(e) + " in " +
                    (currentActivityIndex + 1) + ":" + currentActivityName + " activity", e);
        }
    }

    /**
     * burnInProfiles stays null when none are configured.
     */
    private void readBurnInProfiles() throws Exception {
        BurnInProfileComplexType[] burnInProfileTypes = config.getBurnInProfile();
        if (burnInProfileTypes == null) {
            return;
        }
        burnInProfiles = BurnInProfiles.createFromCastor(burnInProfileTypes, regionConfig, taskRunDescriptor, configFile);
    }

    /**
     * The region configuration comes from the task run time, not from the adapter file.
     */
    private void readConfiguration() throws Exception {
        config = (GeneralAdapterRunComplexType) configFile.unmarshal(GeneralAdapterRunComplexType.class, taskRunDescriptor);
        generalSettings = config.getGeneral();
        regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
    }

    /**
     * Root and work dirs may not refer to themselves: resolving %ROOT_DIR% resolves the root dir
     * text again, and %WORK_DIR% resolves the work dir against the root dir, so such references
     * would recurse without end.
     */
    private void readGeneralSettings() throws Exception {
        piVersion = PiVersion.get(generalSettings.getPiVersion().toString());
        assert piVersion != null;

        if (generalSettings.getRootDir().contains("%ROOT_DIR%")) {
            throw new GeneralAdapterException("root dir contains %ROOT_DIR%");
        }
        if (generalSettings.getRootDir().contains("%WORK_DIR%")) {
            throw new GeneralAdapterException("root dir contains %WORK_DIR%");
        }
        if (generalSettings.getWorkDir().contains("%WORK_DIR%")) {
            throw new GeneralAdapterException("work dir contains %WORK_DIR%");
        }

        TaskRunTime runTime = taskRunDescriptor.getRunTime();
        // Id maps and unit conversions are looked up by the configured ids through the task run
        // time.
        this.exportIdMap = runTime.getIdMap(generalSettings.getExportIdMap());
        this.importIdMap = runTime.getIdMap(generalSettings.getImportIdMap());

        int dumpCount = generalSettings.getDumpDirCount();
        dumpDirList.clear();
        for (int i = 0; i < dumpCount; i++) {
            dumpDirList.add(generalSettings.getDumpDir(i));
        }

        if (generalSettings.hasMissVal()) {
            this.missingValue = (float) generalSettings.getMissVal();
        }
        this.convertDatum = generalSettings.getConvertDatum();

        if (generalSettings.getTimeZone() != null) {
            timeZone = CastorUtils.createTimeZoneFromCastor(generalSettings.getTimeZone(), configFile);
        }
        // The zone is set on each default format before its pattern is replaced; the named formats
        // below are created with the zone already chosen.
        this.time0DateFormat.setTimeZone(timeZone);
        if (generalSettings.getTime0Format() != null) {
            this.time0DateFormat.applyPattern(generalSettings.getTime0Format());
        }
        this.startTimeDateFormat.setTimeZone(timeZone);
        if (generalSettings.getStartDateTimeFormat() != null) {
            this.startTimeDateFormat.applyPattern(generalSettings.getStartDateTimeFormat());
        }
        this.endTimeDateFormat.setTimeZone(timeZone);
        if (generalSettings.getEndDateTimeFormat() != null) {
            this.endTimeDateFormat.applyPattern(generalSettings.getEndDateTimeFormat());
        }

        // Each named format is stored under its id; when two share an id the later one wins.
        if (generalSettings.getDateTimeFormatCount() > 0) {
            for (int i = 0; i < generalSettings.getDateTimeFormatCount(); i++) {
                GeneralAdapterDateFormatComplexType formatComplexType = generalSettings.getDateTimeFormat(i);
                FastDateFormat format =
                        FastDateFormat.getInstance(formatComplexType.getDateTimePattern(), timeZone, Locale.US, null);
                overrulingDateFormats.put(formatComplexType.getId(), format);
            }
        }

        // The model time step is built with the workflow's time zone rather than the adapter's
        // timeZone.
        if (generalSettings.getModelTimeStep() != null) {
            this.modelTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(generalSettings.getModelTimeStep(),
                    runTime.getRegionConfig().getTimeSteps(),
                    runTime.getWorkflowDescriptor().getTimeZone(),
                    configFile);
        }

        exportUnitConverter = runTime.getUnitConversions(generalSettings.getExportUnitConversionsId());
        importUnitConverter = runTime.getUnitConversions(generalSettings.getImportUnitConversionsId());
    }    

    ////////////////////////////////////////////////////////////
    /////////////////////// RUNNING ////////////////////////////
    ////////////////////////////////////////////////////////////

    private void runActivitiesSynchronized() throws Exception {
        // resolve the export and import files before any activity runs

        int exportCount = exportActivities.size();
        // Resolving these paths runs tag substitution, and that is what creates tempDir and sets
        // dirPerEnsembleMember; the lock decision below reads both, so it must come after this
        // resolution.
        for (int i = 0; i < exportCount; i++) {
            ExportActivity activity = (ExportActivity) exportActivities.get(i);
            //noinspection ResultOfMethodCallIgnored
            activity.getExportFile();
        }
        int importCount = importActivities.size();
        for (int i = 0; i < importCount; i++) {

            ImportActivity activity = (ImportActivity) importActivities.get(i);
            // when no import file is set, resolve the import state files now

            File importFile = activity.getImportFile();
            if (activity instanceof ImportStateActivity && importFile == null) {
                ((ImportStateActivity) activity).getImportStateFiles();
            }
        }


        // The lock is taken only on an executor thread inside an ensemble or location loop when no
        // temp dir and no member tag separates the runs; waiting time is charged to the executable
        // runtime and the wait can be interrupted.
        if (ThreadUtils.isExecutorThread() &&
                taskRunDescriptor.getRunTime().isRunningInEnsembleOrLocationLoop() &&
                tempDir == null &&
                !dirPerEnsembleMember) {

            // no per-thread directory configured, so parallel runs share the directory and must be serialized

            log.debug("Config.Debug: Parallel general adapter run disabled. When using runInLoopParallelProcessorCount use %%TEMP_DIR%% or %%ENSEMBLE%% tags in your general adapter configuration to ensure every thread uses it's own directory%n%s", configFile);
            ElapsedTime lockTime = ElapsedTime.start();
            try (AutoLock ignored = SHARED_DIR_LOCK.lockInterruptibly()) {
                taskRunDescriptor.getRunTime().incrementExecutableRuntime("Waiting for  " + getWorkDir(), lockTime);
                runActivities();
            }
        } else {
            runActivities();
        }
    }

    /**
     * If any data set export needs to run, class loaders bound to the data set directory are
     * closed so its files can be replaced, and the directory is optionally purged; failures are
     * only logged so the export still proceeds.
     */
    private void checkExportDataSetActivities() throws Exception {

        boolean exportDataSetActivitiesRequireRun = false;
        for (GeneralAdapterRunnable activity : exportActivities) {
            if (activity instanceof ExportDataSetActivity) {
                if (((ExportDataSetActivity) activity).isRunRequired()) {
                    exportDataSetActivitiesRequireRun = true;
                    break;
                }
            }
        }

        if (exportDataSetActivitiesRequireRun) {
            File exportDataSetDir = resolveRootFile(getExportDataSetDirName());
            try {
                BinDirClassLoader.close(exportDataSetDir);
            } catch (IOException e) {
                log.error("Error checking export dataset activities! Exception thrown closing class loaders for directory: %s %s", exportDataSetDir.getAbsolutePath(), e);
            }

            if (generalSettings.getPurgeExportDataSetDirOnUpdate()) {
                try {
                    FileUtils.deleteIfExists(exportDataSetDir);
                } catch (IOException e) {
                    log.error("Error checking export dataset activities! Exception thrown purging export dataset directory: %s %s", exportDataSetDir, e);
                }
            }
        }
    }

    private void runActivities() throws Exception {

        // Resolved once per run before any phase; null when it cannot be created, which turns
        // later zipDumpDirectory calls into no-ops.
        File dumpFileDir = getDumpFileDir();

        try {
            do {
                // Cleared at the start of every pass so an activity must request each additional
                // pass again.
                runActivitiesAgainAfterFinishingAll = false;
                runActivities(startUpActivities, "Performing startup activities.");
                runExportActivities(exportActivities, "Performing export activities.");
                runActivities(waitActivities, "Performing wait activities.");

                ensureDirsExistsImportActivities(); // before creating placeholders and removing import files
                // Stale files are removed so the polling task cannot import the previous run's
                // output as if it were new.
                removeImportFilesFromPreviousRunForImportActivitiesThatRunDuringExecuteActivities();
                exportPlaceholderFileImportActivities();
                try {
                    // Polling starts right before the execute phase and is stopped before the
                    // normal import phase, so both never import the same file at once.
                    startImportActivitiesThatRunDuringExecuteActivities();
                    try {
                        runActivities(executeActivities, "Performing execute activities.");
                    } catch (GeneralAdapterException e) {
                        // With executeImportActivitiesOnError, imports still run after a failed
                        // execute activity; currentActivity is restored afterwards so the wrapped
                        // message names the failing execute activity, not the last import.
                        if (executeImportActivitiesOnError) {
                            GeneralAdapterRunnable currentActivity = this.currentActivity;
                            stopImportActivitiesThatRunDuringExecuteActivities();
                            runActivities(importActivities, "Performing import activities.");
                            this.currentActivity = currentActivity;
                        }
                        throw e;
                    }
                    stopImportActivitiesThatRunDuringExecuteActivities();
                    runActivities(importActivities, "Performing import activities.");
                    // Normal completion zips dump directories with isOnError false.
                    zipDumpDirectory(dumpFileDir, false);
                } catch (Exception | RestartWorkflow e) {
                    stopImportActivitiesThatRunDuringExecuteActivities();
                    zipDumpDirectory(dumpFileDir, true);
                    throw e;
                }
                runActivities(shutDownActivities, "Performing shutdown activities.");
            } while (this.runActivitiesAgainAfterFinishingAll);
        } catch (Exception e) {
            String s = activeEnsemble == Ensemble.ONLY_MAIN ? "" : " for ensemble " + activeEnsemble;
            throw new Exception(ExceptionUtils.getMessage(e) + " while running " + currentActivity + s, e);
        }
    }

    /**
     * Nothing is polled without execute activities, so nothing is deleted either. An activity
     * whose stale file cannot be deleted is dropped from the polling list for the rest of this
     * instance's life, since only readImportActivities refills it.
     */
    private void removeImportFilesFromPreviousRunForImportActivitiesThatRunDuringExecuteActivities() {
        if (importActivitiesThatRunDuringExecuteActivities.isEmpty() || executeActivities.isEmpty()) {
            return;
        }
        for (Iterator<ImportActivity> iterator = importActivitiesThatRunDuringExecuteActivities.iterator(); iterator.hasNext(); ) {
            ImportActivity activity = iterator.next();
            File importFile = activity.getImportFile();
            if (!importFile.exists()) {
                continue;
            }
            if (log.isInfoEnabled()) {
                log.info("Deleting import file from previous run: " + importFile.getAbsolutePath());
            }
            boolean deletedFile = importFile.delete();
            if (deletedFile) {
                continue;
            }
            log.warn("Cannot delete import file from previous run %s for activity %s This activity will not run during execute activities. Please make sure import files from previous runs are not present.", importFile.getAbsolutePath(), activity);
            iterator.remove();
        }
    }

    /**
     * The future is kept so stopImportActivitiesThatRunDuringExecuteActivities can cancel it; the
     * first pass starts one second after scheduling.
     */
    private void startImportActivitiesThatRunDuringExecuteActivities() throws Exception {
        if(importActivitiesThatRunDuringExecuteActivities.isEmpty() || executeActivities.isEmpty()) {
            return;
        }
        if (log.isInfoEnabled()) {
            log.info("Starting import activities that run during execute activities.");
        }
        scheduledFutureForImportActivitiesThatRunDuringExecuteActivities =
                SCHEDULED_EXECUTOR_SERVICE.scheduleWithFixedDelay(runImportActivitiesDuringExecuteActivitiesTask, DELAY_IN_MILLIS_FOR_IMPORT_ACTIVITIES_THAT_RUN_DURING_EXECUTE_ACTIVITIES, DELAY_IN_MILLIS_FOR_IMPORT_ACTIVITIES_THAT_RUN_DURING_EXECUTE_ACTIVITIES, TimeUnit.MILLISECONDS);
    }

    /**
     * The interrupt check before each activity lets cancel(true) stop a pass between activities;
     * activities that need a member loop are dropped because the poller runs them only once, and
     * the data store is flushed after each pass.
     */
    private void runImportActivitiesDuringExecuteActivities() throws Exception {
        if(importActivitiesThatRunDuringExecuteActivities.isEmpty()) {
            return;
        }
        log.debug("Performing import activities that run during execute activities.");
        for (Iterator<ImportActivity> iterator = importActivitiesThatRunDuringExecuteActivities.iterator(); iterator.hasNext(); ) {
            ThreadUtils.checkInterrupted();
            ImportActivity activity = iterator.next();
            if (ensemble.size() != 1 && activity.isRunEnsembleMemberLoopRequired()) {
                log.warn("Running import activity with ensemble during execute activities is not supported. Activity %s will not run during execute activities. Please change configuration for this activity.", activity);
                iterator.remove();
                continue;
            }
            runImportActivityDuringExecuteActivities(activity);
        }
        dataStore.flush();
    }

    /**
     * An activity runs only once its import file exists; failures are logged at debug level
     * because the file may still be incomplete, and its handler is closed after the attempt, also
     * after a failure.
     */
    private void runImportActivityDuringExecuteActivities(ImportActivity activity) {
        if(!activity.getImportFile().exists()) {
            return;
        }
        try {
            activity.run();
        } catch (Exception e) {
            log.debug("Exception while running import activity %s during execute activities. Message was: %s", activity, e);
        }
        closeContentHandlers(activity);
    }

    /**
     * cancel(true) also interrupts a pass in progress; the future is left in place, and cancelling
     * it again has no effect.
     */
    private void stopImportActivitiesThatRunDuringExecuteActivities() {
        if(scheduledFutureForImportActivitiesThatRunDuringExecuteActivities == null) {
            return;
        }
        if (log.isInfoEnabled()) {
            log.info("Stopping import activities that run during execute activities.");
        }
        scheduledFutureForImportActivitiesThatRunDuringExecuteActivities.cancel(true);
    }

    /**
     * Two stages: %TAG% markers go through the translator, then #TIME0# is replaced
     * case-insensitively by time0 plus externalTimeShift in epoch milliseconds. For example
     * "%WORK_DIR%/out" becomes the resolved work dir path followed by "/out". A parse failure
     * surfaces as a RuntimeException.
     */
    public String resolveTags(String text) {
        if (text == null) {
            return null;
        }
        try {
            String s = TextUtils.replaceTags(text, '%', '%', tagTranslator);
            if (TextUtils.containsIgnoreCase(s, "#TIME0#")) {
                return TextUtils.replaceAllIgnoreCase(s, "#TIME0#", Long.toString(taskRunDescriptor.getTime0() + externalTimeShift));
            }
            return s;
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Simple tags are tried before date tags; a tag neither recognises is returned with its
     * percent signs, so "%FOO%" passes through unchanged instead of failing.
     */
    private final Translator tagTranslator = tag -> {
        String simpleTag = getSimpleTag(tag);
        if (simpleTag != null) {
            return simpleTag;
        }
        String dateTime;
        try {
            dateTime = getDateTime(tag);
        } catch (GeneralAdapterException e) {
            throw new ParseException(e.getMessage(), 0);
        }
        if (dateTime == null) {
            return '%' + tag + '%';
        }
        return dateTime;
    };


    /**
     * Returns null for unknown tags so the translator can try date tags; ROOT_DIR and WORK_DIR
     * resolve recursively through resolveFile and therefore through this method again.
     */
    private String getSimpleTag(String tag) {
        switch (tag) {
            case "TEMP_DIR":
                // The temp dir is created at most once per run; its name combines module instance
                // id and ensemble with invalid file name characters replaced by underscores.
                if (tempDir == null) {
                    dirPerEnsembleMember = true;
                    try {
                        tempDir = TempDirFactory.createTempDir(FileUtils.replaceInvalidFileNameChars("GA_" + moduleInstanceDescriptor.getId() + "_" + ensemble + "_", '_'), "");
                        log.debug("Temp dir created %s in debug mode the temp dir is not deleted till shutdown of FEWS", tempDir);
                    } catch (Exception e) {
                        throw new RuntimeException(e.getMessage(), e);
                    }
                }
                return tempDir.getPath();
            // Reads the first member of activeEnsemble, which is the member being processed inside
            // a member loop and the ensemble's first member outside one.
            case "ENSEMBLE_MEMBER_INDEX":
                dirPerEnsembleMember = true;
                return Integer.toString(activeEnsemble.get(0).getIntId());
            case "ENSEMBLE_MEMBER_ID":
                dirPerEnsembleMember = true;
                return activeEnsemble.get(0).getId();
            case "TASK_ID":
                return taskRunDescriptor.getTaskDescriptor().getId();
            case "TASK_RUN_ID":
                return taskRunDescriptor.getId();
            case "TASK_RUN_ID_FOR_PATH":
                return FileUtils.replaceInvalidFileNameChars(taskRunDescriptor.getId(), '_');
            case "TASK_DESCRIPTION":
                return taskRunDescriptor.getTaskDescriptor().getDescription();
            case "TASK_USER_ID":
                return taskRunDescriptor.getTaskDescriptor().getTaskProperties().getUserId();
            case "WHAT_IF_ID":
                return TextUtils.defaultIfNull(taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getUserDefinedId(), "none");
            case "WHAT_IF_NAME":
                return TextUtils.defaultIfNull(taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getName(), "none");
            // Raw offset only, ignoring daylight saving; a zone of GMT+1 yields "3600".
            case "TIME_ZONE_OFFSET_SECONDS":
                return String.valueOf(timeZone.getRawOffset() / 1000L);
            case "ROOT_DIR":
                return resolveFile((File)null, generalSettings.getRootDir()).getPath();
            case "WORK_DIR":
                return resolveRootFile(generalSettings.getWorkDir()).getPath();
        }

        return null;
    }


    /**
     * Matched by prefix so an argument in brackets may follow, as in TIME0(myId); START and END
     * tags recompute the run period from time0 on every use.
     */
    private String getDateTime(String tag) throws ParseException, GeneralAdapterException {
        if (tag.startsWith("TIME0") || tag.startsWith("time0")) {
            return format(tag, time0DateFormat, taskRunDescriptor.getTime0());
        } else if (tag.startsWith("START_DATE_TIME")) {
            Period period = GeneralAdapterUtils.determineRunPeriod(this, taskRunDescriptor.getTime0());
            return format(tag, startTimeDateFormat, period.getStartTime());
        } else if (tag.startsWith("END_DATE_TIME")) {
            Period period = GeneralAdapterUtils.determineRunPeriod(this, taskRunDescriptor.getTime0());
            return format(tag, endTimeDateFormat, period.getEndTime());
        } else if (tag.startsWith("CURRENT_TIME")) {
            return format(tag, time0DateFormat, System.currentTimeMillis());
        }
        return null;
    }

    /**
     * The external time shift is applied here, so every formatted date tag is in shifted time.
     */
    private String format(String tag, FastDateFormat simpleDateFormat, long dateTime) throws ParseException {
        FastDateFormat format = getDateFormat(tag, simpleDateFormat);
        return format.format(dateTime + externalTimeShift);
    }

    /**
     * Without an argument the phase's default format is used; an id with no configured format
     * raises a ParseException, which resolveTags turns into a RuntimeException.
     */
    private FastDateFormat getDateFormat(String tag, FastDateFormat defaultFormat) throws ParseException {
        String argument = getArgumentString(tag);
        if (argument == null) {
            return defaultFormat;
        }
        FastDateFormat overrulingDateFormat = overrulingDateFormats.get(argument);
        if (overrulingDateFormat != null) {
            return overrulingDateFormat;
        } else {
            throw new ParseException("Date format with id '" + argument + "' not defined in general adapter config file.", 0);
        }
    }

    /**
     * For "TIME0(fmt)" the argument is "fmt"; "TIME0()" and "TIME0( )" give null after trimming
     * and so fall back to the default; "TIME0(" and "TIME0)(" throw because no closing bracket
     * follows the opening one.
     */
    private static String getArgumentString(String tag) throws ParseException {
        int i1 = tag.indexOf('(');
        if (i1 == -1) {
            return null;
        } else {
            int i2 = tag.lastIndexOf(')');
            if (i2 == -1 || i2 < i1) {
                throw new ParseException("Incorrect brackets in tag " + tag, 0);
            }
            return TextUtils.trimToNull(tag.substring(i1 + 1, i2));
        }
    }

    /**
     * Keeps order and size; a null entry stays null.
     */
    public List<String> resolveTags(List<String> paths) {
        List<String> resolvedPaths = new ArrayList<String>(paths.size());
        int size = paths.size();
        for (int i = 0; i < size; i++) {
            resolvedPaths.add(resolveTags(paths.get(i)));
        }
        return resolvedPaths;
    }

    ////////////////////////////////////////////////////////////
    /////////////// ACTIVITY CONFIGURATION /////////////////////
    ////////////////////////////////////////////////////////////

    public File resolveExportFile(final String fileName) {
        // The export dir is resolved without a parent, so it needs to be absolute after tag
        // substitution; otherwise it resolves against the process working directory with a
        // warning.
        return resolveFile(generalSettings.getExportDir(), fileName);
    }

    public File resolveImportFile(final String fileName) {
        return resolveFile(generalSettings.getImportDir(), fileName);
    }

    /**
     * Tags in the root dir are resolved again on every call.
     */
    public File resolveRootFile(String s) {
        return resolveFile(getRootDir(), s);
    }

    /**
     * The directory text is resolved first, then fileName is resolved against the result.
     */
    private File resolveFile(String relativeRootDir, String fileName) {
        return resolveFile(resolveFile((File)null, relativeRootDir), fileName);
    }


    /**
     * Returns null for a null name; otherwise tags are substituted, a relative result is joined to
     * rootDir (or made absolute with a warning when rootDir is null), and the canonical form is
     * returned from the shared cache.
     */
    public File resolveFile(File rootDir, String fileName) {
        if (fileName == null) {
            return null;
        }
        fileName = resolveTags(fileName);
        File file = new File(fileName);

        if (!file.isAbsolute()) {
            if (rootDir != null) {
                file = new File(rootDir, fileName);
            } else {
                log.warn("Config.Warn: Please specify an absolute path instead of %s", fileName);
                file = file.getAbsoluteFile();
            }
        }
        File canonicalFile = GeneralAdapterUtils.getCanonical(file, tempDir, canonicalPaths, taskRunDescriptor);
        checkFileWillExistOnLinux(file, canonicalFile);
        return canonicalFile;
    }

    /**
     * Only active with the global flag on Windows; drive letters are upper-cased on both sides so
     * "c:\a" against "C:\a" is not reported, while any other difference, such as folder name case,
     * logs a warning.
     */
    private static void checkFileWillExistOnLinux(final File file,
                                                 final File canonicalFile) {

        if (!CHECK_FILE_WILL_EXIST_ON_CASE_SENSITIVE_FILE_SYSTEM) {
            return;
        }

        if (!SystemUtils.IS_MS_WINDOWS) {
            return;
        }
        final String filePath = FileUtils.driveLetterToUpperCase(file.getPath());
        final String resolvedFilePath = FileUtils.driveLetterToUpperCase(canonicalFile.getPath());

        if (filePath.equals(resolvedFilePath)) {
            return;
        }

        log.warn("GA.Warn:File will not exist on linux case sensitive file system.%n specified: %s%n file system: %s", filePath, resolvedFilePath);
    }

    //////////////// ACTIVTIES CONFIGURATION ///////////////////

    private void readStartUpActivities() throws Exception {

        // Activities are grouped by kind (all purges, then make dirs, unzips and zips), so this
        // list does not follow the order of the elements in the configuration file.
        StartUpActivitiesComplexType castorStartUpActivities = config.getActivities().getStartUpActivities();
        if (castorStartUpActivities == null) {
            return;
        }

        this.startUpActivities.clear();
        int purgeActivityCount = castorStartUpActivities.getPurgeActivityCount();
        for (int i = 0; i < purgeActivityCount; i++) {
            startReadActivity("purge", i);
            startUpActivities.add(new PurgeActivity(castorStartUpActivities.getPurgeActivity(i), this));
        }
        int makeDirCount = castorStartUpActivities.getMakeDirCount();
        for (int i = 0; i < makeDirCount; i++) {
            startReadActivity("make dir", i);
            startUpActivities.add(new MakeDirActivity(castorStartUpActivities.getMakeDir(i), this));
        }
        int unzipActivityCount = castorStartUpActivities.getUnzipActivityCount();
        for (int i = 0; i < unzipActivityCount; i++) {
            startReadActivity("unzip", i);
            startUpActivities.add(new UnzipActivity(castorStartUpActivities.getUnzipActivity(i), this));
        }
        int zipActivityCount = castorStartUpActivities.getZipActivityCount();
        for (int i = 0; i < zipActivityCount; i++) {
            startReadActivity("zip", i);
            startUpActivities.add(new ZipActivity(castorStartUpActivities.getZipActivity(i), this));
        }
    }

    /**
     * Also grouped by kind; profile exports reuse ExportTimeSeriesActivity. With
     * skipDataSetActivities true, data set exports are left out entirely.
     */
    private void readExportActivities(boolean skipDataSetActivities) throws Exception {

        ExportActivitiesComplexType castorExportActivities = config.getActivities().getExportActivities();
        if (castorExportActivities == null) {
            return;
        }

        exportActivities.clear();
        int exportStateActivityCount = castorExportActivities.getExportStateActivityCount();
        for (int i = 0; i < exportStateActivityCount; i++) {
            startReadActivity("export state", i);
            exportActivities.add(new ExportStateActivity(castorExportActivities.getExportStateActivity(i), this));
        }
        int exportTimeSeriesActivityCount = castorExportActivities.getExportTimeSeriesActivityCount();
        for (int i = 0; i < exportTimeSeriesActivityCount; i++) {
            startReadActivity("export time series", i);
            exportActivities.add(new ExportTimeSeriesActivity(castorExportActivities.getExportTimeSeriesActivity(i), this));
        }
        if (!skipDataSetActivities) {
            int exportDataSetActivityCount = castorExportActivities.getExportDataSetActivityCount();
            for (int i = 0; i < exportDataSetActivityCount; i++) {
                startReadActivity("export data set", i);
                exportActivities.add(new ExportDataSetActivity(castorExportActivities.getExportDataSetActivity(i), this));
            }
        }
        int exportParameterActivityCount = castorExportActivities.getExportParameterActivityCount();
        for (int i = 0; i < exportParameterActivityCount; i++) {
            startReadActivity("export parameter", i);
            exportActivities.add(new ExportParameterActivity(castorExportActivities.getExportParameterActivity(i), this));
        }
        int exportLocationAttributesCsvActivityCount = castorExportActivities.getExportLocationAttributesCsvActivityCount();
        for (int i = 0; i < exportLocationAttributesCsvActivityCount; i++) {
            startReadActivity("export location attributes csv", i);
            exportActivities.add(new ExportLocationAttributesCsvActivity(castorExportActivities.getExportLocationAttributesCsvActivity(i), this));
        }
        int exportMapStacksActivityCount = castorExportActivities.getExportMapStacksActivityCount();
        for (int i = 0; i < exportMapStacksActivityCount; i++) {
            startReadActivity("export map stack", i);
            exportActivities.add(new ExportMapStacksActivity(castorExportActivities.getExportMapStacksActivity(i), this));
        }
        // Activities that occur at most once are reported with index 0.
        if (castorExportActivities.getExportAreaSelectionActivity() != null) {
            startReadActivity("export area selection", 0);
            exportActivities.add(new ExportAreaSelectionActivity(castorExportActivities.getExportAreaSelectionActivity(), this));
        }
        if (castorExportActivities.getExportLocationAreaActivity() != null) {
            startReadActivity("export location area", 0);
            exportActivities.add(new ExportLocationAreaActivity(castorExportActivities.getExportLocationAreaActivity(), this));
        }
        int exportProfilesActivityCount = castorExportActivities.getExportProfilesActivityCount();
        for (int i = 0; i < exportProfilesActivityCount; i++) {
            startReadActivity("export profile", i);
            exportActivities.add(new ExportTimeSeriesActivity(castorExportActivities.getExportProfilesActivity(i), this));
        }
        int exportNetcdfActivityCount = castorExportActivities.getExportNetcdfActivityCount();
        for (int i = 0; i < exportNetcdfActivityCount; i++) {
            startReadActivity("export net cdf", i);
            exportActivities.add(new ExportNetcdfActivity(castorExportActivities.getExportNetcdfActivity(i), this));
        }
        int exportCustomFormatTimeSeriesActivityCount = castorExportActivities.getExportCustomFormatTimeSeriesActivityCount();
        for (int i = 0; i < exportCustomFormatTimeSeriesActivityCount; i++) {
            startReadActivity("export custom format time series", i);
            exportActivities.add(new ExportCustomFormatTimeSeriesActivity(castorExportActivities.getExportCustomFormatTimeSeriesActivity(i), this));
        }
        int exportRatingCurveActivityCount = castorExportActivities.getExportRatingCurveActivityCount();
        for (int i = 0; i < exportRatingCurveActivityCount; i++) {
            startReadActivity("export rating curve", i);
            exportActivities.add(new ExportRatingCurveActivity(castorExportActivities.getExportRatingCurveActivity(i), this));
        }
        int exportPiTablesActivityCount = castorExportActivities.getExportPiTablesActivityCount();
        for (int i = 0; i < exportPiTablesActivityCount; i++) {
            startReadActivity("export pi_tables", i);
            exportActivities.add(new ExportPiTablesActivity(castorExportActivities.getExportPiTablesActivity(i), this));
        }
        int exportTableActivityCount = castorExportActivities.getExportTableActivityCount();
        for (int i = 0; i < exportTableActivityCount; i++) {
            startReadActivity("export table", i);
            exportActivities.add(new DeprecatedExportTablesActivity(castorExportActivities.getExportTableActivity(i), this));
        }
        if (castorExportActivities.getExportRunFileActivity() != null) {
            startReadActivity("export run file", 0);
            exportActivities.add(new ExportRunFileActivity(castorExportActivities.getExportRunFileActivity(), this));
        }
        if(castorExportActivities.getExportNetcdfRunFileActivity() != null) {
            startReadActivity("export netcdf run file", 0);
            exportActivities.add(new ExportNetcdfRunFileActivity(castorExportActivities.getExportNetcdfRunFileActivity(), this));
        }
        final int runFileActivityCount = castorExportActivities.getExportCustomFormatRunFileActivityCount();
        for (int i = 0; i < runFileActivityCount; i++) {
            startReadActivity("export custom format run file", i);
            exportActivities.add(new ExportCustomFormatRunFileActivity(castorExportActivities.getExportCustomFormatRunFileActivity(i), this));
        }
        final int exportCsvModuleRunTablesActivityCount = castorExportActivities.getExportCsvModuleRunTablesActivityCount();
        for (int i = 0; i < exportCsvModuleRunTablesActivityCount; i++) {
            startReadActivity("export module run table csv file", i);
            exportActivities.add(new ExportCsvModuleRunTablesActivity(castorExportActivities.getExportCsvModuleRunTablesActivity(i), this));
        }

    }

    /**
     * Wait activities do not update the recorded name and index.
     */
    private void readWaitActivities() throws Exception {

        WaitActivitiesComplexType castorWaitActivities = config.getActivities().getWaitActivities();
        if (castorWaitActivities == null) {
            return;
        }

        waitActivities.clear();
        int waitForFileCreationCount = castorWaitActivities.getWaitForFileCreationCount();
        for (int i = 0; i < waitForFileCreationCount; i++) {
            waitActivities.add(new WaitForFileCreationActivity(castorWaitActivities.getWaitForFileCreation(i), this));
        }
    }

    /**
     * An item with an executable or a command sequence becomes an executable activity, anything
     * else a Java activity; every item adds exactly one activity, so list index i matches
     * configuration index i in the loop below.
     */
    private void readExecuteActivities() throws Exception {

        ExecuteActivitiesComplexType castorExecuteActivities = config.getActivities().getExecuteActivities();
        if (castorExecuteActivities == null) {
            return;
        }

        executeActivities.clear();
        executeImportActivitiesOnError = castorExecuteActivities.getExecuteImportActivitiesOnError();
        double sumOfWeights = 0;
        for (int i = 0, n = castorExecuteActivities.getExecuteActivityCount(); i < n; i++) {
            ExecuteActivityComplexType castorExecuteActivity = castorExecuteActivities.getExecuteActivity(i);
            CommandComplexType castorCommand = castorExecuteActivity.getCommand();
            if (castorCommand.getExecutable() != null ||
                    castorCommand.getCommandComplexTypeSequence().getCommandComplexTypeSequenceSequence() != null) {
                startReadActivity("execute executable", i);
                executeActivities.add(new ExecuteExecutableActivity(castorExecuteActivity, this));
            } else {
                startReadActivity("execute java", i);
                ExecuteJavaActivity executeJavaActivity = new ExecuteJavaActivity(castorExecuteActivity, this);
                log.debug("Java activity: %s", executeJavaActivity);
                executeActivities.add(executeJavaActivity);
            }
            sumOfWeights += castorExecuteActivity.getActivityDurationWeight();
        }
        // With no weights configured, no progress ranges are assigned.
        if (sumOfWeights == 0) {
            return;
        }
        // Each activity gets a slice of 0 to 100 proportional to its weight: weights 1 and 3 sum
        // to 4, giving ranges 0 to 25 and 25 to 100.
        double progress = 0;
        for (int i = 0, size = executeActivities.size(); i < size; i++) {
            double weightPercentage = 100 * castorExecuteActivities.getExecuteActivity(i).getActivityDurationWeight() / sumOfWeights;
            ((ExecuteActivity) executeActivities.get(i)).setProgressPercentageFromTo((int) Math.floor(progress), (int) Math.floor(progress + weightPercentage));
            progress += weightPercentage;
        }
    }

    /**
     * Time series imports without any valid time series set are dropped, so import list positions
     * can differ from configuration positions. NetCDF imports flagged to run during execute are
     * added to both lists.
     */
    protected void readImportActivities() throws Exception {

        ImportActivitiesComplexType castorImportActivities = config.getActivities().getImportActivities();
        if (castorImportActivities == null) {
            return;
        }

        importActivities.clear();
        importActivitiesThatRunDuringExecuteActivities.clear();
        int importStateActivityCount = castorImportActivities.getImportStateActivityCount();
        for (int i = 0; i < importStateActivityCount; i++) {
            startReadActivity("import state", i);
            importActivities.add(new ImportStateActivity(castorImportActivities.getImportStateActivity(i), this));
        }
        int importTimeSeriesActivityCount = castorImportActivities.getImportTimeSeriesActivityCount();
        for (int i = 0; i < importTimeSeriesActivityCount; i++) {
            ImportTimeSeriesActivity timeSeriesActivity =
                    new ImportTimeSeriesActivity(castorImportActivities.getImportTimeSeriesActivity(i), this);
            if (timeSeriesActivity.getTimeSeriesSets().size() > 0) {
                startReadActivity("import time series", i);
                importActivities.add(timeSeriesActivity);
            } else {
                log.debug("The file %s will be ignored during import, it contains no valid timeseriessets", timeSeriesActivity.getImportFile());
            }
        }
        int importMapStacksActivityCount = castorImportActivities.getImportMapStacksActivityCount();
        for (int i = 0; i < importMapStacksActivityCount; i++) {
            startReadActivity("import map stack", i);
            importActivities.add(new ImportMapStacksActivity(castorImportActivities.getImportMapStacksActivity(i), this));
        }
        int importProfilesActivityCount = castorImportActivities.getImportProfilesActivityCount();
        for (int i = 0; i < importProfilesActivityCount; i++) {
            startReadActivity("import profile", i);
            importActivities.add(new ImportProfilesActivity(castorImportActivities.getImportProfilesActivity(i), this));
        }
        int importShapeFileActivityCount = castorImportActivities.getImportShapeFileActivityCount();
        for (int i = 0; i < importShapeFileActivityCount; i++) {
            startReadActivity("import shape file", i);
            importActivities.add(new ImportShapeFileActivity(castorImportActivities.getImportShapeFileActivity(i), this));
        }
        int importPiNetcdfActivityCount = castorImportActivities.getImportPiNetcdfActivityCount();
        for (int i = 0; i < importPiNetcdfActivityCount; i++) {
            startReadActivity("import pi netcdf", i);
            ImportNetcdfActivity activity = new ImportNetcdfActivity(castorImportActivities.getImportPiNetcdfActivity(i), this);
            importActivities.add(activity);
            if(activity.isRunDuringExecuteActivities()) {
                importActivitiesThatRunDuringExecuteActivities.add(activity);
            }
        }
        int importNetcdfActivityCount = castorImportActivities.getImportNetcdfActivityCount();
        for (int i = 0; i < importNetcdfActivityCount; i++) {
            startReadActivity("import netcdf", i);
            ImportNetcdfActivity activity = new ImportNetcdfActivity(castorImportActivities.getImportNetcdfActivity(i), this);
            importActivities.add(activity);
            if(activity.isRunDuringExecuteActivities()) {
                importActivitiesThatRunDuringExecuteActivities.add(activity);
            }
        }
        int importCustomFormatTimeSeriesActivityCount = castorImportActivities.getImportCustomFormatTimeSeriesActivityCount();
        for (int i = 0; i < importCustomFormatTimeSeriesActivityCount; i++) {
            startReadActivity("import custom format time series", i);
            importActivities.add(new ImportCustomFormatTimeSeriesActivity(castorImportActivities.getImportCustomFormatTimeSeriesActivity(i), this));
        }
        int importCsvModuleRunTablesActivityCount = castorImportActivities.getImportCsvModuleRunTablesActivityCount();
        for (int i = 0; i < importCsvModuleRunTablesActivityCount; i++) {
            startReadActivity("import CSV module data", i);
            importActivities.add(new ImportCsvModuleRunTablesActivity(castorImportActivities.getImportCsvModuleRunTablesActivity(i), this));
        }
    }

    /**
     * Unlike startup activities, shutdown items keep their configuration order; an item with
     * neither unzip nor zip is taken as a purge.
     */
    private void readShutDownActivities() throws Exception {

        ShutDownActivitiesComplexType castorShutDownActivities = config.getActivities().getShutDownActivities();
        if (castorShutDownActivities == null) {
            return;
        }

        shutDownActivities.clear();
        int size = castorShutDownActivities.getShutDownActivitiesComplexTypeItemCount();
        for (int i = 0; i < size; i++) {
            ShutDownActivitiesComplexTypeItem castorShutDownActivitiesItem = castorShutDownActivities.getShutDownActivitiesComplexTypeItem(i);
            if (castorShutDownActivitiesItem.getUnzipActivity() != null) {
                startReadActivity("unzip activity", i);
                shutDownActivities.add(new UnzipActivity(castorShutDownActivitiesItem.getUnzipActivity(), this));
            } else if (castorShutDownActivitiesItem.getZipActivity() != null) {
                startReadActivity("zip activity", i);
                shutDownActivities.add(new ZipActivity(castorShutDownActivitiesItem.getZipActivity(), this));
            } else {
                assert castorShutDownActivitiesItem.getPurgeActivity() != null;
                startReadActivity("purge activity", i);
                shutDownActivities.add(new PurgeActivity(castorShutDownActivitiesItem.getPurgeActivity(), this));
            }
        }
    }

    ////////////////////////////////////////////////////////////
    ///////////////////// HELPER METHODES //////////////////////
    ////////////////////////////////////////////////////////////

    private void startReadActivity(final String activityName,
                                   final int activityIndex) {
        // Recorded so readActivities can name the activity whose configuration failed.
        log.debug("Start reading config for %d:%s", activityIndex + 1, activityName);
        currentActivityName = activityName;
        currentActivityIndex = activityIndex;
    }

    /**
     * Activities before the first data set export run first, then the data set directory is
     * prepared, then the rest run; since all data set exports are added contiguously, every one of
     * them runs after the preparation.
     */
    private void runExportActivities(final List<GeneralAdapterRunnable> activitiesToRun,
                                     final String msg) throws Exception {

        if (activitiesToRun.size() == 0) {
            return;
        }
        log.debug(msg);
        int size = activitiesToRun.size();
        int i;
        // run the activities before the first export data set activity
        for (i = 0; i < size; i++) {
            GeneralAdapterRunnable activity = activitiesToRun.get(i);
            if (activity instanceof ExportDataSetActivity) {
                break;
            }
            currentActivityIndex = i;
            runActivity(activity);
        }

        checkExportDataSetActivities();

        for (; i < size; i++) {
            currentActivityIndex = i;
            runActivity(activitiesToRun.get(i));
        }
    }

    /**
     * Other exceptions propagate at once. On a GeneralAdapterException the remaining activities
     * run only when flagged to execute on previous error, their failures are only logged, and the
     * original exception is rethrown; with A, B, C where B fails, C runs only if flagged.
     */
    private void runActivities(final List<GeneralAdapterRunnable> activitiesToRun,
                               final String msg) throws Exception {

        if (activitiesToRun.size() == 0) {
            return;
        }

        log.debug(msg);
        try {
            int size = activitiesToRun.size();

            for (int i = 0; i < size; i++) {
                currentActivityIndex = i;
                runActivity(activitiesToRun.get(i));
            }
        } catch (GeneralAdapterException e) {

            int size = activitiesToRun.size();
            for (int i = currentActivityIndex + 1; i < size; i++) {
                currentActivityIndex = i;
                GeneralAdapterRunnable activity = activitiesToRun.get(currentActivityIndex);

                if (activity.isExecuteOnPreviousError()) {
                    try {
                        runActivity(activity);
                    } catch (GeneralAdapterException e1) {
                        log.error("Activity ran after previous error failed due to %s", e1);
                    }
                }
            }
            throw e;
        }
    }

    /**
     * Placeholders are written only for imports that ask for one and whose file is not a state
     * file; the generated activity goes through runActivity, so member looping applies to it too.
     */
    private void exportPlaceholderFileImportActivities() throws Exception {
        log.debug("Export placeholder file for import activities");

        int size = importActivities.size();
        for (int i = 0; i < size; i++) {
            ImportActivity importActivity = (ImportActivity) importActivities.get(i);

            if ((importActivity).getExportPlaceholder() && importActivity.getImportFileType() != FileType.STATE) {
                currentActivityIndex = i;
                runActivity(new ExportPlaceholderActivity(importActivity, this));
            }
        }
    }

    private void ensureDirsExistsImportActivities() throws Exception {
        log.debug("Ensure dirs for import activities");

        int size = importActivities.size();
        for (int i = 0; i < size; i++) {
            currentActivityIndex = i;
            ensureDirExistsImportActivity((ImportActivity) importActivities.get(i));
        }
    }

    /**
     * For member-loop activities activeEnsemble is narrowed to each member in turn so member tags
     * resolve to that member's paths; state imports without a single file create the parent of
     * each state file.
     */
    private void ensureDirExistsImportActivity(final ImportActivity activityToRun) throws Exception {

        currentActivity = activityToRun;

        if (ensemble.size() != 1 && activityToRun.isRunEnsembleMemberLoopRequired()) {

            int size = ensemble.size();
            for (int i = 0; i < size; i++) {
                activeEnsemble = new Ensemble(ensemble.get(i));
                if (log.isDebugEnabled()) {
                    log.debug("* Ensure dir for import activity %d : %s for ensemble member %s", currentActivityIndex + 1, activityToRun, activeEnsemble.get(0));
                }
                File importFile = activityToRun.getImportFile();
                if ((activityToRun instanceof ImportStateActivity && importFile == null)) {
                    File[] importFiles = ((ImportStateActivity) activityToRun).getImportStateFiles();
                    for (File f : importFiles) {
                        ensureDirExists(f.getParentFile());
                    }
                } else {
                    ensureDirExists(importFile.getParentFile());
                }
            }
            activeEnsemble = ensemble;
        } else {
            log.debug("* Ensure dir for import activity %s : %s", (currentActivityIndex + 1), activityToRun);
            File importFile = activityToRun.getImportFile();
            if ((activityToRun instanceof ImportStateActivity && importFile == null)) {
                File[] importFiles = ((ImportStateActivity) activityToRun).getImportStateFiles();
                for (File f : importFiles) {
                    ensureDirExists(f.getParentFile());
                }
            } else {
                ensureDirExists(importFile.getParentFile());
            }
        }
    }

    /**
     * Member-loop activities run once per member with activeEnsemble narrowed; the shared run
     * period is combined with that member's saved period, the activity can extend it, and the
     * result is stored back for the member before the shared value is restored.
     */
    private void runActivity(final GeneralAdapterRunnable activityToRun) throws Exception {

        currentActivity = activityToRun;

        if (ensemble.size() != 1 && activityToRun.isRunEnsembleMemberLoopRequired()) {

            Period oldRunPeriod = runPeriod;
            int size = ensemble.size();
            for (int i = 0; i < size; i++) {
                activeEnsemble = new Ensemble(ensemble.get(i));
                Period ensemblePeriod = ensembleMemberRunPeriods[i];
                // Null means nothing reported yet: if only one side is set that side is used, and
                // if both are null the activity starts with null.
                runPeriod = oldRunPeriod == null ? ensemblePeriod
                        : ensemblePeriod == null ? oldRunPeriod
                        : ensemblePeriod.join(oldRunPeriod);

                log.debug("* Start %d:%s  for ensemble member %s", currentActivityIndex + 1, activityToRun, activeEnsemble.get(0));
                try {
                    activityToRun.run();
                } finally {
                    // The handler opened by this activity for this member is closed in finally, so
                    // each member's import is closed even when the activity fails.
                    closeContentHandlers(activityToRun);
                }
                ensembleMemberRunPeriods[i] = runPeriod;

            }
            activeEnsemble = ensemble;

            runPeriod = oldRunPeriod;
        } else {
            log.debug("* Start %d:%s", currentActivityIndex + 1, activityToRun);
            try {
                activityToRun.run();
            } finally {
                closeContentHandlers(activityToRun);
            }
        }

    }

    public boolean isConvertDatum() {
        return convertDatum;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public PiVersion getPiVersion() {
        return piVersion;
    }

    public File getDiagnosticFile() {
        // The work dir text is resolved here without the root dir as parent, unlike getWorkDir.
        return resolveFile(generalSettings.getWorkDir(), generalSettings.getDiagnosticFile());
    }

    /**
     * The live list is returned, not a copy.
     */
    public List<String> getDumpDirList() {
        return dumpDirList;
    }

    /**
     * A directory that cannot be created is logged and reported as null, which disables dump
     * zipping for the run.
     */
    private File getDumpFileDir() {
        File dir = resolveFile(getWorkDir(), generalSettings.getDumpFileDir());
        try {
            FileUtils.ensureDirExists(dir);
        } catch (Exception e) {
            log.warn("GA.Warn: Dump directory does not exist%n%s", dir.getAbsolutePath());
            return null;
        }
        return dir;
    }


    public IdMap getExportIdMap() {
        return exportIdMap;
    }

    /**
     * These getters return the live activity lists.
     */
    public List<GeneralAdapterRunnable> getImportActivities() {
        return importActivities;
    }

    public List<GeneralAdapterRunnable> getExecuteActivities() {
        return executeActivities;
    }

    public List<GeneralAdapterRunnable> getExportActivities() {
        return exportActivities;
    }

    public IdMap getImportIdMap() {
        return importIdMap;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptor;
    }

    public RegionConfig getRegionConfig() {
        return regionConfig;
    }


    public GeneralAdapterRunComplexType getConfig() {
        return config;
    }

    public File getRootDir() {
        return resolveFile((File) null, generalSettings.getRootDir());
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public long getExternalTimeShift() {
        return externalTimeShift;
    }

    /**
     * Resolved against the root dir on each call, including tag substitution.
     */
    public File getWorkDir() {
        return resolveRootFile(generalSettings.getWorkDir());
    }

    public String getExportDataSetDirName() {
        return generalSettings.getExportDataSetDir();
    }

    public File getImportDir() {
        return resolveRootFile(generalSettings.getImportDir());
    }

    /**
     * A single member while a member loop runs, the whole ensemble otherwise.
     */
    public Ensemble getActiveEnsemble() {
        return activeEnsemble;
    }

    public Ensemble getEnsemble() {
        return ensemble;
    }

    public UnitConversions getExportUnitConverter() {
        return exportUnitConverter;
    }

    public UnitConversions getImportUnitConverter() {
        return importUnitConverter;
    }

    public Period getRunPeriod() {
        return runPeriod;
    }

    /**
     * The view is bound to activeEnsemble; archive runs download external data synchronously, and
     * state-loop bounds are applied last.
     */
    public TimeSeriesView createActiveTimeSeriesView() throws Exception {

        TimeSeriesView view = dataStore.createTimeSeriesView(taskRunDescriptor,
                moduleInstanceDescriptor,
                activeEnsemble);
        if (taskRunDescriptor.getRunTime().isDownloadDatafromArchive()) {
            view.setExternalDataIntegrationMode(TimeSeriesView.ExternalDataDownloadMode.SYNCHRONOUS_DOWNLOAD);
        }
        adjustOverrulingViewPeriod(view);
        return view;
    }

    /**
     * Only the bounds that are set replace the view's own; an unset bound falls back to the
     * existing overruling period, and if there is none the sentinel stays, so a set start with no
     * end gives a period from start to Long.MAX_VALUE.
     */
    private void adjustOverrulingViewPeriod(TimeSeriesView view) {
        long start = overrulingStartTime;
        long end = nextImportedLoopStateTime;
        if (start == Long.MIN_VALUE && end == Long.MAX_VALUE) {
            return; // no adjustment needed
        }

        Period period = view.getOverrulingViewPeriod();
        if (start == Long.MIN_VALUE && period != null) {
            start = period.getStartTime();
        }
        if (end == Long.MAX_VALUE && period != null) {
            end = period.getEndTime();
        }
        view.setOverrulingViewPeriod(new Period(start, end));
    }

    /**
     * Defaults: no snapping distances (NaN), no sigma-coordinate mapping and no locked properties.
     */
    public TimeSeriesContentHandler
    createTimeSeriesContentHandler(final TimeSeriesSets timeSeriesSets,
                                   final GeneralAdapterRunnable activity) throws Exception {
        return createTimeSeriesContentHandler(timeSeriesSets, activity, Double.NaN, Double.NaN, false, Properties.NONE);
    }

    /**
     * The inner import handler is registered under the activity so runActivity can close it;
     * properties lock values through a wrapper, and a non-zero external shift wraps the result
     * once more to move times back by the shift.
     */
    public TimeSeriesContentHandler
    createTimeSeriesContentHandler(final TimeSeriesSets timeSeriesSets,
                                   final GeneralAdapterRunnable activity,
                                   final double maximumHorizontalSnapDistanceMeters,
                                   final double maximumVerticalSnapDistanceMeters,
                                   final boolean mapLocationsByLayerSigmaCoordinate,
                                   final Properties properties)
            throws Exception {

        TimeSeriesView timeSeriesView = createActiveTimeSeriesView();
        TimeSeriesImportContentHandler importContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
        importContentHandler.setTimeSeriesSets(timeSeriesSets);
        importContentHandler.setIdMap(importIdMap);
        importContentHandler.setConvertDatum(convertDatum);
        importContentHandler.setDefaultEnsemble(activeEnsemble);
        importContentHandler.setDefaultTimeZone(timeZone);
        importContentHandler.setUnitConversions(importUnitConverter);
        importContentHandler.setDefaultGeoDatum(EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936);
        importContentHandler.setMaximumHorizontalSnapDistanceMeters(maximumHorizontalSnapDistanceMeters);
        importContentHandler.setMaximumVerticalSnapDistanceMeters(maximumVerticalSnapDistanceMeters);
        importContentHandler.setMapLocationsByLayerSigmaCoordinate(mapLocationsByLayerSigmaCoordinate);

        TimeSeriesContentHandler contentHandler = importContentHandler;

        if (properties != Properties.NONE) {
            LockableContentHandler lockableContentHandler = new LockableContentHandler(importContentHandler);
            lockableContentHandler.setProperties(properties);
            lockableContentHandler.setPropertiesLocked(true);
            contentHandler = lockableContentHandler;
        }

        unclosedContentHandlers.put(activity, importContentHandler);

        if (externalTimeShift == 0L) {
            return contentHandler;
        }
        return new TimeSeriesContentHandlerDelay(contentHandler, -externalTimeShift);
    }

    /**
     * The early return avoids a map lookup in the common case of no open handlers.
     */
    private void closeContentHandlers(GeneralAdapterRunnable activity) {
        if (unclosedContentHandlers.isEmpty()) {
            return;
        }
        TimeSeriesImportContentHandler timeSeriesImportContentHandler = unclosedContentHandlers.get(activity);
        if (timeSeriesImportContentHandler != null) {
            timeSeriesImportContentHandler.close();
            unclosedContentHandlers.remove(activity);
        }
    }

    /**
     * Configured like the import handler above, but not registered for automatic closing and not
     * shifted in time, so the caller owns it.
     */
    public TimeSeriesImportContentHandler

    createFewsHeaderFactory(final TimeSeriesSets timeSeriesSets)
            throws Exception {

        TimeSeriesView timeSeriesView = createActiveTimeSeriesView();
        TimeSeriesImportContentHandler importContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
        importContentHandler.setTimeSeriesSets(timeSeriesSets);
        importContentHandler.setIdMap(importIdMap);
        importContentHandler.setConvertDatum(convertDatum);
        importContentHandler.setDefaultEnsemble(activeEnsemble);
        importContentHandler.setDefaultTimeZone(timeZone);
        importContentHandler.setUnitConversions(importUnitConverter);
        return importContentHandler;
    }

    /**
     * Two id maps are involved: the adapter's export id map field and the parameter map passed in
     * by the caller. The missing value is passed both as a number and as text, for example -999
     * and "-999.0", and unreliable values are written as missing.
     */
    public TimeSeriesExportContent createTimeSeriesContent
            (final TimeSeriesArrays timeSeriesArrays, final boolean exportDataSingleColumn, final Map<Parameter, Parameter> exportIdMap) throws Exception {

        TimeSeriesExportContent timeSeriesExportContent = new TimeSeriesExportContent(
                timeSeriesArrays,
                timeZone,
                null,
                regionConfig.getCustomFlagSources(),
                 regionConfig.getFlagSourceColumns(),
                exportUnitConverter,
                this.exportIdMap,
                this.missingValue,
                Float.toString(this.missingValue),
                convertDatum,
                exportDataSingleColumn,
                exportIdMap);
        timeSeriesExportContent.setUnreliablesAsMissings(true);
        return timeSeriesExportContent;
    }

    /**
     * Builds empty arrays for the sets and writes them with the import unit conversions and import
     * id map, because the placeholder stands in for the file that will later be imported.
     */
    public TimeSeriesContent
    createPlaceholderTimeSeriesContent(final TimeSeriesSets timeSeriesSets)
            throws Exception {

        TimeSeriesView timeSeriesView = createActiveTimeSeriesView();
        TimeSeriesArrays timeSeriesArrays = timeSeriesView.createEmptyTimeSeriesArrays(timeSeriesSets);
        return new TimeSeriesExportContent(
                timeSeriesArrays,
                timeZone,
                null,
                regionConfig.getCustomFlagSources(),
                regionConfig.getFlagSourceColumns(),
                importUnitConverter,
                importIdMap,
                timeSeriesView.getSamples(),
                this.missingValue,
                Float.toString(this.missingValue),
                false,
                true);
    }

    /**
     * Burn-in profiles are applied only after a cold state was exported and before the time shift,
     * so profiles work on internal times; empty arrays are dropped last if requested.
     */
    public TimeSeriesArrays readTimeSeries(TimeSeriesSets timeSeriesSets,
                                           boolean includeAnyDoubtfulFewsHeader,
                                           boolean removeEmptyTimeSeriesArray,
                                           final Period forecastSearchPeriod,
                                           final boolean addThresholds)
            throws Exception {


        TimeSeriesView timeSeriesView = createActiveTimeSeriesView();
        timeSeriesView.setThresholdsVisible(addThresholds);
        timeSeriesView.setUseOverrulingPeriodForMissingPeriod(true);
        if (forecastSearchPeriod != null) {
            timeSeriesView.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
            Period[] forecastSearchPeriods = {forecastSearchPeriod};
            timeSeriesView.setForecastSearchPeriods(forecastSearchPeriods);
        }
        TimeSeriesHeader[] headers = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
        TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(headers, Long.MAX_VALUE, true);
        if (coldStatedExported) {
            applyBurnInProfiles(timeSeriesArrays);
        }
        timeSeriesArrays.applyDelay(externalTimeShift);
        if (removeEmptyTimeSeriesArray) {
            timeSeriesArrays = includeAnyDoubtfulFewsHeader ?
                    timeSeriesArrays.getWithAnyDoubtfulOrReliableValue() :
                    timeSeriesArrays.getNonEmpty();
        }

        return timeSeriesArrays;
    }

    /**
     * A null period is ignored; otherwise the run period grows to cover both.
     */
    public void updateRunPeriod(Period period) {
        if (period == null) {
            return;
        }
        runPeriod = runPeriod == null ? period : runPeriod.join(period);
    }

    /**
     * For each array the header's view period is used unless it is ANY_TIME, in which case the
     * data period is used. The end is moved back to a valid model time step and the start clamped
     * to it: with a 6-hourly step an end at 14:00 becomes 12:00, and a start at 13:00 becomes
     * 12:00. Returns null when no array has data.
     */
    public Period getRunPeriod(TimeSeriesArrays timeSeriesArrays, boolean reliableOnly) {
        Period runPeriod = null;
        int size = timeSeriesArrays.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

            Period period;
            Period viewPeriod = header.getViewPeriod();
            if (viewPeriod == Period.ANY_TIME) {
                period = reliableOnly ? timeSeriesArray.getReliableOrDoubtfulPeriod() : timeSeriesArray.getPeriod();
            } else {
                period = viewPeriod;
            }

            if (period != Period.NEVER) {
                long endTime = period.getEndTime();
                if (modelTimeStep != null && !modelTimeStep.isValidTime(endTime)) {
                    endTime = modelTimeStep.previousTime(endTime);
                }
                long startTime = period.getStartTime();
                if (startTime > endTime) {
                    startTime = endTime;
                }

                if (runPeriod == null) {
                    runPeriod = new Period(startTime, endTime);
                } else {
                    runPeriod = runPeriod.join(new Period(startTime, endTime));
                }
            }
        }
        return runPeriod;
    }

    /**
     * Moves each member's overruling end time back to the previous model time step when it is set
     * and off the step, for example from 14:00 to 12:00 with a 6-hourly step.
     */
    private void setEarlierOverrulingEndTimeForModelTimeStep() {
        if (modelTimeStep == null) {
            return;
        }
        int size = ensemble.size();
        for (int i = 0; i < size; i++) {
            EnsembleMember ensembleMember = ensemble.get(i);
            TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
            long overruledEndTime = taskRunTime.getOverrulingEndTime(ensembleMember);
            if (overruledEndTime != Long.MAX_VALUE) {
                if (!modelTimeStep.isValidTime(overruledEndTime)) {
                    long earlierEndTime = modelTimeStep.previousTime(overruledEndTime);
                    taskRunTime.setOverrulableEndTime(ensembleMember, earlierEndTime);
                }
            }
        }
    }

    /**
     * Per-member periods are applied first, then the shared run period for the whole ensemble;
     * null and NEVER periods are skipped.
     */
    private void setEarlierOverrulingEndTimeForNextModules() {

        // limit the overruling end time for the following modules to the end of the run period

        TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();

        for (int i = 0; i < ensembleMemberRunPeriods.length; i++) {
            Period ensemblePeriod = ensembleMemberRunPeriods[i];
            if ((ensemblePeriod != null)  && (ensemblePeriod != Period.NEVER)) {
                taskRunTime.setEarlierOverrulingEndTime(ensemble.get(i), ensemblePeriod.getEndTime());
            }
        }
        if (runPeriod == null) {
            return;
        }

        if (runPeriod == Period.NEVER) {
            return;
        }

        taskRunTime.setEarlierOverrulingEndTime(ensemble, runPeriod.getEndTime());

    }

    /**
     * Only scalar arrays are adjusted, each by the profile matched on its parameter and location.
     */
    private void applyBurnInProfiles(TimeSeriesArrays timeSeriesArrays) throws Exception {
        int size = timeSeriesArrays.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);

            if (!timeSeriesArray.isScalar()) {
                continue;
            }
            TimeSeriesHeader header = timeSeriesArray.getHeader();
            BurnInProfile burnInProfile =
                    burnInProfiles.getBurnInProfile(header.getParameterId(), header.getLocationId());
            if (burnInProfile == null) {
                continue;
            }
            burnInProfile.updateTimeSeries(timeSeriesArray);
        }
    }


    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * True when the file name itself has a member tag, or when a relative name is resolved in a
     * directory that has one, directly or through %ROOT_DIR%. For example import dir
     * "%ROOT_DIR%/in", root dir "/m/%ENSEMBLE_MEMBER_ID%" and file "a.xml" give true.
     */
    private boolean fileNameContainsEnsembleMemberIndexTag(String directory, String fileName) {
        if (fileName == null) {
            return false;
        }
        if (containsEnsembleMemberIndexTag(fileName)) {
            return true;
        }
        File file = new File(fileName);
        if (file.isAbsolute() || fileName.contains("%WORK_DIR%") || fileName.contains("%ROOT_DIR%")) {
            return false;
        }
        if (directory == null) {
            return false;
        }
        if (containsEnsembleMemberIndexTag(directory)) {
            return true;
        }
        if (directory.contains("%ROOT_DIR%")) {
            return containsEnsembleMemberIndexTag(generalSettings.getRootDir());
        }
        return false;
    }

    public boolean workDirContainsEnsembleMemberIndexTag() {
        return containsEnsembleMemberIndexTag(generalSettings.getWorkDir());
    }

    public boolean importFileContainsEnsembleMemberIndexTag(String fileName) {
        return fileNameContainsEnsembleMemberIndexTag(generalSettings.getImportDir(), fileName);
    }

    public boolean exportFileContainsEnsembleMemberIndexTag(String fileName) {
        return fileNameContainsEnsembleMemberIndexTag(generalSettings.getExportDir(), fileName);
    }
    public boolean fileContainsEnsembleMemberIndexTag(String fileName) {
        return fileNameContainsEnsembleMemberIndexTag(generalSettings.getRootDir(), fileName);
    }

    /**
     * Follows %WORK_DIR% and %ROOT_DIR% into the configured directories, so a work dir of
     * "%ROOT_DIR%/w" is tagged whenever the root dir is.
     */
    boolean containsEnsembleMemberIndexTag(String directory) {
        if (directory == null) {
            return false;
        }
        if (directory.contains("%WORK_DIR%") && containsEnsembleMemberIndexTag(generalSettings.getWorkDir())) {
            return true;
        }
        if (directory.contains("%ROOT_DIR%") && containsEnsembleMemberIndexTag(generalSettings.getRootDir())) {
            return true;
        }
        if (directory.contains("%ENSEMBLE_MEMBER_INDEX%") ||
                directory.contains("%ENSEMBLE_MEMBER_ID%")) {
            return true;
        }
        return false;
    }

    /**
     * True if any entry is tagged; null or empty lists give false.
     */
    public boolean containsEnsembleMemberIndexTag(List<String> directories) {
        if (directories == null) {
            return false;
        }
        int size = directories.size();
        for (int i = 0; i < size; i++) {
            if (containsEnsembleMemberIndexTag(directories.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prepares the activity lists for inspection without running: only configuration, general
     * settings, export (without data set exports) and import activities are read, and it refuses
     * an instance that already has a data store.
     */
    public void parseImportExportActivitiesFromConfigFile(DataStore dataStore,
                                                          TaskRunDescriptor taskRunDescriptor,
                                                          ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                          Ensemble ensemble,
                                                          ConfigFile configFile)

            throws Exception {

        Arguments.require.notNull(dataStore).notNullAndNotNone(taskRunDescriptor).notNull(moduleInstanceDescriptor).notNull(ensemble);

        if (this.dataStore != null) {
            throw new IllegalStateException("GeneralAdapter is already initialized. You cannot use this method if GeneralAdapter is running !");
        }

        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.configFile = configFile;
        this.ensemble = ensemble;
        this.activeEnsemble = ensemble;

        readConfiguration();
        readGeneralSettings();
        readExportActivities(true);
        readImportActivities();
    }


    /**
     * Called by an activity to request another full pass of all phases after the current one
     * finishes.
     */
    public void runActivitiesAgainAfterFinishingAll() {
        runActivitiesAgainAfterFinishingAll = true;
    }

    public boolean isStateLoopDefined() {
        return stateLoopDefined;
    }

    public void setStateLoopDefined(boolean stateLoopDefined) {
        this.stateLoopDefined = stateLoopDefined;
    }

    public long getLastExportedStateTime() {
        return lastExportedStateTime;
    }

    public void setLastExportedStateTime(long lastExportedStateTime) {
        this.lastExportedStateTime = lastExportedStateTime;
    }

    public long getNextImportedLoopStateTime() {
        return nextImportedLoopStateTime;
    }

    public void setNextImportedLoopStateTime(long nextImportedLoopStateTime) {
        this.nextImportedLoopStateTime = nextImportedLoopStateTime;
    }

    /**
     * A directory is recorded only after creation succeeds, so a failed attempt is retried on the
     * next call.
     */
    public void ensureDirExists(File dir) throws IOException {
        if (existingDirs.contains(dir)) {
            return;
        }
        FileUtils.ensureDirExists(dir);
        existingDirs.add(dir);
    }


    /**
     * Checks only arrays with FEWS headers whose parameter forbids missing values, collects every
     * offending series with its missing periods into one message, and throws a
     * GeneralAdapterException so runActivities treats it like a failed activity.
     */
    public static void checkForMissingValues(TimeSeriesArrays timeSeriesArrays) throws GeneralAdapterException {
        StringBuilder sb = new StringBuilder("Missing values not allowed but found for time series :\n");
        boolean issues = false;
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            TimeSeriesHeader header = array.getHeader();
            if (!FewsTimeSeriesHeader.class.isInstance(header)) {
                continue;
            }
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
            Parameter parameter = fewsHeader.getParameter();
            if (parameter.isAllowMissing()) {
                continue;
            }
            Period[] missingValuePeriods = TimeSeriesUtils.getMissingValuePeriods(array, true);
            if (missingValuePeriods.length == 0) {
                continue;
            }
            issues = true;
            sb.append(fewsHeader);
            sb.append(" periods: ");
            for (Period period : missingValuePeriods) {
                sb.append(period).append(", ");
            }
            sb.append('\n');
        }
        if (issues) {
            throw new GeneralAdapterException(sb.toString());
        }
    }

    public long getNextImportedStateExpiryTimeMillis() {
        return nextImportedStateExpiryTimeMillis;
    }

    public void setNextImportedStateExpiryTimeMillis(long nextImportedStateExpiryTimeMillis) {
        this.nextImportedStateExpiryTimeMillis = nextImportedStateExpiryTimeMillis;
    }

    public boolean isColdStatedExported() {
        return coldStatedExported;
    }

    public void setColdStatedExported(boolean coldStatedExported) {
        this.coldStatedExported = coldStatedExported;
    }

    public long getOverrulingStartTime() {
        return overrulingStartTime;
    }

    public void setOverrulingStartTime(long overrulingStartTime) {
        this.overrulingStartTime = overrulingStartTime;
    }

    public File getTempDir() {
        return tempDir;
    }

    public TimeStep getModelTimeStep() {
        return modelTimeStep;
    }

    /**
     * Recycling is allowed only with a temp dir, without a state loop, outside debug mode, and for
     * a real single-member ensemble, the same case in which run's finally recycles the temp dir.
     */
    public boolean recycle(File file) {
        if (tempDir == null) {
            return false;
        }
        if (stateLoopDefined) {
            return false;
        }
        if (log.isDebugEnabled()) {
            log.debug("File not recycled when debug enabled");
            return false;
        }
        if (ensemble == Ensemble.ONLY_MAIN) {
            return false;
        }
        if (ensemble.size() > 1) {
            return false;
        }
        return TempDirFactory.recycle(file, tempDir);
    }


    public float getMissingValue() {
        return missingValue;
    }

    /**
     * Needs dump dirs and an existing dump file dir; each source dir is validated, but a zip is
     * written only when isOnError is true, and a failing directory is logged without stopping the
     * others.
     */
    public void zipDumpDirectory(File dumpFileDir, boolean isOnError) {
        if (dumpDirList.isEmpty()) {
            return;
        }
        if (dumpFileDir == null) {
            return;
        }

        FastDateFormat format = FastDateFormat.getInstance("yyyy.MM.dd.HH.mm.ss",
                timeZone,
                Locale.US,
                null);

        List<String> zipNameParts = new ArrayList<String>();
        for (int i = 0; i < dumpDirList.size(); i++) {
            File dirToZip = getSourceDumpDir(dumpFileDir, dumpDirList.get(i));
            if (dirToZip == null) {
                continue;
            }
            if (!isOnError) {
                continue;
            }

            File zipFile = getDumpZipFile(dirToZip, dumpFileDir, format, zipNameParts);

            try {
                log.debug("Start zipping directory %s to file %s.", dirToZip, zipFile);
                try (ZipOutputStream zipOutputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(zipFile))) {
                    ZipUtils.zipFiles(dirToZip, zipOutputStream);

                }
                log.debug("Finished zipping directory %s to file %s.", dirToZip, zipFile);
            } catch (Exception e) {
                log.error("GA.Zipping.Error: Could not zip directory %s %s", dirToZip, e);
            }
        }
    }

    /**
     * Name parts are the forecasting shell id unless null or "none", the module instance id, the
     * ensemble unless main-only, the source dir name and a timestamp, joined with underscores,
     * giving for example "<module id>_<dir name>_<timestamp>.zip".
     */
    private File getDumpZipFile(File dirToZip, File dumpFileDir, FastDateFormat format, List<String> zipNameParts) {
        zipNameParts.clear();
        String forecastingShellId = taskRunDescriptor.getRunTime().getForecastingShellId();
        if (forecastingShellId != null && !forecastingShellId.equals("none")) {
            zipNameParts.add(forecastingShellId);
        }
        zipNameParts.add(moduleInstanceDescriptor.getId());
        if (activeEnsemble != Ensemble.ONLY_MAIN) {
            zipNameParts.add(activeEnsemble.toString());
        }
        zipNameParts.add(dirToZip.getName());
        long now = System.currentTimeMillis();
        zipNameParts.add(format.format(now));
        String zipFileName = FileUtils.replaceInvalidFileNameChars(TextUtils.join(zipNameParts, '_', '\0'), '_') + ".zip";
        return new File(dumpFileDir, zipFileName);
    }

    /**
     * A source containing the dump output path is rejected, since zipping it would include the
     * zips themselves, as is a source that does not exist; both cases return null so the caller
     * skips that entry.
     */
    private File getSourceDumpDir(File dumpFileDir, String sourceDir) {
        File dirToZip = resolveRootFile(sourceDir);
        if (dumpFileDir.getPath().startsWith(dirToZip.getPath())) {
            log.error("Config.Error:Dump file included in dump source directory list%nSource: %s%nDest: %s%n%s",
                    dirToZip, dumpFileDir, configFile);
            return null;
        }
        if (!dirToZip.exists()) {
            log.error("Config.Error:Directory to dump to zip not exists%n%s%n%s", dirToZip, configFile);
            return null;
        }
        return dirToZip;

    }
}
