/*
 * Runs one configured general adapter module inside a workflow: it parses the module configuration
 * into ordered lists of activities, then for each run executes them phase by phase (startup,
 * export, wait, execute, import and shutdown), repeating the whole sequence when an activity asks
 * for it. Activities call back into this object to resolve %tag% placeholders in paths, create
 * time series views and content handlers, and read or write files; in in-memory transfer mode
 * those files are byte chunks kept in maps instead of on disk. Per-run state such as the run
 * period, state loop times, the temp dir and the in-memory maps is reset or cleared around each
 * run, while the parsed activities are reused as long as the module and task run objects stay the
 * same and no location loop runs. A static single-thread scheduler can run selected import
 * activities repeatedly while execute activities are still running, and a static lock makes
 * parallel loop runs that share one directory take turns.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLStreamReader;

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
import nl.ixvodex.fews.system.data.config.system.Archive;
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
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.netcdf.ChunkedArrayRandomAccessFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.BinarySerializer;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.io.VirtualInputDir;
import nl.ixvodex.util.io.VirtualInputDirConsumer;
import nl.ixvodex.util.io.VirtualOutputDir;
import nl.ixvodex.util.io.VirtualOutputDirConsumer;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.io.XmlSerializer;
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

public final class GeneralAdapter implements WorkflowPlugin {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Read once when the class loads; when true and running on Windows, resolveFile warns about
	 * configured paths whose canonical form differs from what was written.
	 */
	private static final boolean CHECK_FILE_WILL_EXIST_ON_CASE_SENSITIVE_FILE_SYSTEM = GlobalProperties.getBoolean("checkFileWillExistOnCaseSensitiveFileSystem", false);
	/**
	 * When true, init sets externalTimeShift so that times seen by the external model are moved by
	 * whole days towards the year 2000 reference.
	 */
	private static final boolean SHIFT_EXTERNAL_TIMES_TO_YEAR2000 = GlobalProperties.getBoolean("GA_shiftExternalTimesToYear2000", false);
	/**
	 * Static, so it orders runs across all instances, not only within one;
	 * runActivitiesSynchronized takes it for parallel loop runs that have no directory of their
	 * own.
	 */
	private static final AutoLock SHARED_DIR_LOCK = new AutoLock();

	/**
	 * Cache of in-memory files that later runs can reuse: the outer key is the identity of a
	 * workflow plugin activity, the inner key a file path relative to the temp dir, the value its
	 * byte chunks. getExportStream fills it, recycle reads it and clearRecyclableInMemoryFiles
	 * drops an activity's entries.
	 */
	private static final ConcurrentHashMap<IdentityKey, ConcurrentHashMap<String, byte[][]>> RECYCLABLE_IN_MEMORY_FILES = new ConcurrentHashMap<>();
	/**
	 * Gives each in-memory temp dir a unique name, because such a dir is never created through
	 * TempDirFactory.
	 */
	private static final AtomicLong VIRTUAL_TEMP_DIR_NUMBER = new AtomicLong();

	/**
	 * Set from outside by setWorkflowPluginActivity; its identity keys this instance's entries in
	 * RECYCLABLE_IN_MEMORY_FILES.
	 */
	private WorkflowPluginActivity workflowPluginActivity = null;

	private DataStore dataStore = null;
	private TaskRunDescriptor taskRunDescriptor = null;
	private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
	/**
	 * ensemble is the whole ensemble of the run, possibly replaced by
	 * applyEnsembleMemberCountHack; activeEnsemble is narrowed to one member while an activity
	 * runs in an ensemble member loop and is set back to ensemble afterwards.
	 */
	private Ensemble ensemble = null;
	private Ensemble activeEnsemble = null;
	private GeneralAdapterRunComplexType config = null;
	private GeneralComplexType generalSettings = null;
	private RegionConfig regionConfig = null;
	private PiVersion piVersion = PiVersion.VERSION_1_7;
	/**
	 * When true, files exchanged with the model are held in the inMemory* maps below instead of
	 * being written to disk, and directory creation and several file existence checks are skipped.
	 */
	private boolean inMemoryFileTransfer = false;

	private IdMap exportIdMap = null;
	private IdMap importIdMap = null;
	private final List<String> dumpDirList = new ArrayList<>();
	/**
	 * Stays -999 unless the general settings configure a missing value; used as a number and,
	 * through Float.toString, as text such as "-999.0" in exported content.
	 */
	private float missingValue = -999f;
	private boolean convertDatum = false;
	private TimeZone timeZone = TimeZoneUtils.GMT;
	/**
	 * All three formats start with the same pattern in GMT; readGeneralSettings moves them to the
	 * configured time zone and applies configured patterns. They are separate objects so the
	 * time0, start and end tags can each have their own pattern.
	 */
	private final FastDateFormat time0DateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, null);
	private final FastDateFormat startTimeDateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, null);
	private final FastDateFormat endTimeDateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, null);
	/**
	 * Custom date formats keyed by configured id, selected by a tag argument such as %TIME0(id)%;
	 * when an id appears twice the format read last wins.
	 */
	private final Map<String, FastDateFormat> overrulingDateFormats = new HashMap<>(10);
	private TimeStep modelTimeStep = null;
	/**
	 * Milliseconds added to times shown to the model and subtracted from times read back from it;
	 * zero unless SHIFT_EXTERNAL_TIMES_TO_YEAR2000 is set.
	 */
	private long externalTimeShift = 0L;
	private BurnInProfiles burnInProfiles = null;
	private UnitConversions exportUnitConverter = null;
	private UnitConversions importUnitConverter = null;

	/**
	 * One list per phase, filled in a fixed type order by the read*Activities methods and run in
	 * that order by runActivities; an activity's position becomes currentActivityIndex for log and
	 * error messages.
	 */
	private final List<GeneralAdapterRunnable> startUpActivities = new ArrayList<>();
	private final List<GeneralAdapterRunnable> exportActivities = new ArrayList<>();
	private final List<GeneralAdapterRunnable> waitActivities = new ArrayList<>();
	private final List<GeneralAdapterRunnable> executeActivities = new ArrayList<>();
	private final List<GeneralAdapterRunnable> importActivities = new ArrayList<>();
	private final List<GeneralAdapterRunnable> shutDownActivities = new ArrayList<>();
	/**
	 * Subset of the import activities, also present in importActivities, that the scheduler runs
	 * repeatedly during the execute phase; entries removed here stay removed until
	 * readImportActivities rebuilds the list.
	 */
	private final List<ImportActivity> importActivitiesThatRunDuringExecuteActivities = new ArrayList<>();
	private String currentActivityName = null;  // name of the activity whose configuration was read last
	private int currentActivityIndex = -1;      // index of current activity within one of the above lists
	private Period runPeriod = null;            // for GA's that produce variable length periods for submodules
	/**
	 * One run period per ensemble member, indexed like ensemble; runActivity merges each member's
	 * value with runPeriod and stores the result back.
	 */
	private Period[] ensembleMemberRunPeriods = null;
	private ConfigFile configFile = null;
	private GeneralAdapterRunnable currentActivity = null;

	/**
	 * Set through runActivitiesAgainAfterFinishingAll() by an activity; cleared at the start of
	 * every pass of the do-while loop in runActivities.
	 */
	private boolean runActivitiesAgainAfterFinishingAll = false;
	private boolean stateLoopDefined = false;
	/**
	 * These four markers start each run at their unset extremes; MIN_VALUE and MAX_VALUE mean no
	 * bound, which adjustOverrulingViewPeriod relies on.
	 */
	private long overrulingStartTime = Long.MIN_VALUE;
	private long lastExportedStateTime = Long.MIN_VALUE;
	private long nextImportedLoopStateTime = Long.MAX_VALUE;
	private long nextImportedStateExpiryTimeMillis = Long.MAX_VALUE;
	private boolean coldStatedExported = false;
	/**
	 * Synchronized because import activities can also create handlers on the scheduler thread
	 * while execute activities run; closeContentHandlers closes each handler after its activity
	 * has run.
	 */
	private final Map<GeneralAdapterRunnable, TimeSeriesImportContentHandler> unclosedContentHandlers =
			Collections.synchronizedMap(new HashMap<GeneralAdapterRunnable, TimeSeriesImportContentHandler>());
	/**
	 * Cache handed to GeneralAdapterUtils.getCanonical so the same path is not made canonical
	 * again and again.
	 */
	private final Map<String, String> canonicalPaths = new HashMap<>(16);
	private File tempDir = null;
	/**
	 * Set when a temp dir or an ensemble member tag is resolved; runActivitiesSynchronized then
	 * treats the directory as not shared between parallel runs.
	 */
	private boolean dirPerEnsembleMember = false;
	/**
	 * Directories already ensured by ensureDirExists, so each is created or checked only once
	 * until clearExistingDirsCache.
	 */
	private final Set<File> existingDirs = new HashSet<>();

	/**
	 * Used as the first delay and as the fixed delay between the end of one pass and the start of
	 * the next.
	 */
	private static final long DELAY_IN_MILLIS_FOR_IMPORT_ACTIVITIES_THAT_RUN_DURING_EXECUTE_ACTIVITIES = 1000;
	/**
	 * Static single-thread scheduler shared by all instances, so passes from concurrent adapters
	 * run one after another; stopImportActivitiesThatRunDuringExecuteActivities depends on there
	 * being only one thread.
	 */
	private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor(ThreadUtils.newExecutorThreadFactory(
			new ExtendedThreadGroup(ExtendedThreadGroup.SYSTEM, "#run import activities during execute activities"),
			Thread.NORM_PRIORITY, "#run import activities during execute activities-"));
	private ScheduledFuture<?> scheduledFutureForImportActivitiesThatRunDuringExecuteActivities = null;

	/**
	 * In-memory file contents: export files are held as input streams for the model side to read,
	 * import files as output streams to be written, NetCDF files as raw chunks, and
	 * inMemoryCreatedFilesByAdapter is checked first by getImportStream and isImportFileWritten.
	 * clearInMemoryFile empties these five maps after each pass and each run.
	 */
	private final Map<File, ChunkedByteArrayInputStream> inMemoryExportFiles = new HashMap<>();
	/**
	 * Files that recycle accepted as candidates; when getExportStream finishes writing one of
	 * them, its chunks go into RECYCLABLE_IN_MEMORY_FILES.
	 */
	private final Set<File> inMemoryRecyclableFiles = new HashSet<>();
	private final Map<File, ChunkedByteArrayOutputStream> inMemoryImportFiles = new HashMap<>();
	private final Map<File, byte[][]> inMemoryExportNcFiles = new HashMap<>();
	private final Map<File, byte[][]> inMemoryImportNcFiles = new HashMap<>();
	private final Map<File, byte[][]> inMemoryCreatedFilesByAdapter = new HashMap<>();
	/**
	 * Taken from the execute activities section; when true, import activities still run after an
	 * execute activity fails.
	 */
	private boolean executeImportActivitiesOnError = false;

	/**
	 * Body of each scheduled pass; exceptions are caught and logged here because an exception
	 * escaping a scheduleWithFixedDelay task stops all later passes.
	 */
	private final Runnable runImportActivitiesDuringExecuteActivitiesTask = () -> {
		try {
			runImportActivitiesDuringExecuteActivities();
		} catch (Exception e) {
			log.warn("Exception while running import activities during execute activities. Message was: %s", e);
		}
	};

	/**
	 * Resolves one tag name without its % markers: simple tags first, then date-time tags; an
	 * unknown tag comes back with its markers, so the text is left as it was. A
	 * GeneralAdapterException is rethrown as ParseException, which resolveTags turns into a
	 * RuntimeException.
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
	 * Drops every recyclable in-memory file cached for the given activity; because the key uses
	 * identity, only that exact object's cache is removed.
	 */
	public static void clearRecyclableInMemoryFiles(WorkflowPluginActivity workflowPluginActivity) {
		RECYCLABLE_IN_MEMORY_FILES.remove(IdentityKey.from(workflowPluginActivity));
	}

	/**
	 * Runs a given task.
	 *
	 * @param dataStore               the data-store to use for fetching input, putting results in.
	 * @param taskRunDescriptor       the task-run to generate results for.
	 * @param moduleInstanceDescriptor the moduleInstanceDescriptor describing the general adapter and its options.
	 * @param ensemble                the ensemble to run
	 */
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile) throws Exception {
		// All five arguments must be non-null. Both ensemble fields start as the full ensemble;
		// activeEnsemble narrows later only inside ensemble member loops.
		Arguments.require.notNull(dataStore)
				.notNull(taskRunDescriptor)
				.notNull(moduleInstanceDescriptor)
				.notNull(ensemble)
				.notNull(configFile);
		if (ensemble != Ensemble.ONLY_MAIN && log.isDebugEnabled()) {
			log.debug("Run GA %s for ensemble %s", moduleInstanceDescriptor, ensemble);
		}
		this.dataStore = dataStore;
		this.ensemble = ensemble;
		this.activeEnsemble = ensemble;
		this.configFile = configFile;

		// The finally block of the previous run cleared tempDir through deleteTempDir, so a run
		// starts without a temp dir.
		assert tempDir == null;

		try {
			// Configuration is parsed again only when the module instance or task run object
			// changes, or on every call inside a location loop; otherwise the activity lists of
			// the previous call are reused, which is why the per-run fields below are reset
			// separately.
			if (this.moduleInstanceDescriptor != moduleInstanceDescriptor ||
					this.taskRunDescriptor != taskRunDescriptor ||
					taskRunDescriptor.getRunTime().isRunningInLocationLoop()) {
				this.taskRunDescriptor = taskRunDescriptor;
				this.moduleInstanceDescriptor = moduleInstanceDescriptor;
				init();
			}

			// Runs before the activities so export activities already see overruling end times
			// moved back onto the model time step.
			setEarlierOverrulingEndTimeForModelTimeStep();

			// Done before ensembleMemberRunPeriods is sized, so the array matches the ensemble
			// that may be replaced here.
			if (generalSettings.hasEnsembleMemberCount()) {
				applyEnsembleMemberCountHack();
			}

			// Per-run state that state activities and updateRunPeriod write during the run;
			// cleared here because init may be skipped.
			runPeriod = null;
			ensembleMemberRunPeriods = new Period[this.ensemble.size()];
			overrulingStartTime = Long.MIN_VALUE;
			lastExportedStateTime = Long.MIN_VALUE;
			nextImportedLoopStateTime = Long.MAX_VALUE;
			nextImportedStateExpiryTimeMillis = Long.MAX_VALUE;
			coldStatedExported = false;

			logDebugOverrulingEndTimes();
			runActivitiesSynchronized(); // allow multiple ensembles to run simultaneously when threading enabled

			// for next modules: overrule earlier end time for this run
			if (modelTimeStep != null) {
				// Only with a model time step: the end of the produced run periods is passed on as
				// an earlier overruling end time, per member and for the whole ensemble.
				setEarlierOverrulingEndTimeForNextModules();
			}

		} finally {
			// Runs also on failure: in-memory contents are dropped and the temp dir is removed or
			// recycled, leaving tempDir null for the next call.
			clearInMemoryFile();
			deleteTempDir();
		}
	}

	/**
	 * Skipped in file mode; inMemoryRecyclableFiles is not cleared here.
	 */
	private void clearInMemoryFile() {
		if (!isInMemoryFileTransfer()) {
			return;
		}
		inMemoryExportFiles.clear();
		inMemoryImportFiles.clear();
		inMemoryExportNcFiles.clear();
		inMemoryImportNcFiles.clear();
		inMemoryCreatedFilesByAdapter.clear();
	}

	private void deleteTempDir() throws IOException {
		// The field is cleared before any early return, so even in debug mode the next run gets a
		// new temp dir.
		var tempDir = this.tempDir;
		if (tempDir == null) {
			return;
		}
		this.tempDir = null;
		// With debug logging on, the directory is left on disk for inspection.
		if (log.isDebugEnabled()) {
			log.debug("Temp dir not deleted debug mode");
			return;
		}

		// In in-memory mode the directory exists on disk only if dumpInMemoryFilesToDisk wrote
		// files under it, which deleteIfExists then removes; otherwise a one-member ensemble
		// recycles the dir and anything else deletes it in the background.
		if (isInMemoryFileTransfer()) {
			FileUtils.deleteIfExists(tempDir);
			return;
		}

		// single ensemble member: the temp dir can be reused
		if (ensemble != Ensemble.ONLY_MAIN && ensemble.size() == 1) {
			// recycle
			TempDirFactory.addTempDirToRecycleBin(tempDir);
		} else {
			// delete temp dir in another thread
			TempDirFactory.deleteTempDirInBackground(tempDir);
		}
	}

	/**
	 * Logs each member's overruling end time, skipping members without one (MAX_VALUE); the main
	 * member is logged without a member suffix.
	 */
	private void logDebugOverrulingEndTimes() {
		// Log ensemble specific overruling end time
		int size = ensemble.size();
		for (int i = 0; i < size; i++) {
			if (log.isDebugEnabled()) {
				EnsembleMember member = ensemble.get(i);
				long overrulingEndTime = taskRunDescriptor.getRunTime().getOverrulingEndTime(member);
				if (overrulingEndTime != Long.MAX_VALUE) {
					String s = member == EnsembleMember.MAIN ? "" : " for ensemble member " + member;
					log.debug("Current overruling end time is %tc %s", overrulingEndTime, s);
				}
			}
		}
	}

	/**
	 * For configs that still set ensembleMemberCount: without a workflow ensemble, ensemble
	 * becomes a local loop over members 0 to count-1, so a count of 3 gives members 0, 1 and 2.
	 * With a workflow ensemble the setting is reported as an error and ignored.
	 */
	private void applyEnsembleMemberCountHack() {
		assert generalSettings.hasEnsembleMemberCount();
		if (ensemble != Ensemble.ONLY_MAIN) {
			log.error("Config.Error: Do not specify the obsolete ensembleMemberCount when ensemble configured in the workflow %n%s", configFile);
		} else {
			ensemble = new Ensemble("general adapter loop", 0, generalSettings.getEnsembleMemberCount() - 1);
		}
	}

	private void init() throws Exception {
		if (SHIFT_EXTERNAL_TIMES_TO_YEAR2000) {
			// The shift is in whole days: the division truncates toward zero before multiplying
			// back, so a time0 10.5 days after the reference gives -10.5 days, truncated to -10
			// days (-864000000 ms).
			externalTimeShift = (DateUtils.YEAR2000 - taskRunDescriptor.getTime0()) / 86400000 * 86400000;
		}

		// Order matters: the general settings need config, burn-in profiles need regionConfig, and
		// activities read the settings resolved before them.
		readConfiguration();
		readGeneralSettings();
		readBurnInProfiles();
		readActivities();

		if (log.isInfoEnabled()) {
			log.info("General Adapter initialized for task - %s", taskRunDescriptor);
		}
	}

	private void readActivities() throws Exception {
		try {
			// note order matters!
			readStartUpActivities();
			readExportActivities(false);
			readWaitActivities();
			readExecuteActivities();
			readImportActivities();
			readShutDownActivities();
		} catch (Exception e) {
			// Wraps the failure with the activity being read, for example "... in 2:export time
			// series activity" for the second export time series activity, using the name and
			// index stored by startReadActivity.
			throw new Exception(ExceptionUtils.getMessage(e) + " in " + (currentActivityIndex + 1) + ":" + currentActivityName + " activity", e);
		}
	}

	private void readBurnInProfiles() throws Exception {
		// Optional; burnInProfiles is only created when the configuration lists burn-in profiles.
		BurnInProfileComplexType[] burnInProfileConfigs = config.getBurnInProfile();
		if (burnInProfileConfigs != null) {
			burnInProfiles = BurnInProfiles.createFromCastor(burnInProfileConfigs, regionConfig, taskRunDescriptor, configFile);
		}
	}

	private void readConfiguration() throws Exception {
		// Parses the whole module configuration as a general adapter run; generalSettings and
		// regionConfig are cached from it for the lookups that follow.
		config = (GeneralAdapterRunComplexType) configFile.unmarshal(GeneralAdapterRunComplexType.class, taskRunDescriptor);
		generalSettings = config.getGeneral();
		regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
	}

	private void readGeneralSettings() throws Exception {
		// The configured version is mapped by its text onto a PiVersion constant.
		piVersion = PiVersion.get(generalSettings.getPiVersion().toString());
		assert piVersion != null;

		// These checks keep tag resolution finite: %ROOT_DIR% is resolved from the root dir and
		// %WORK_DIR% from the work dir relative to the root, both in resolveTags and in
		// containsEnsembleMemberIndexTag, so a self reference would recurse without end.
		if (generalSettings.getRootDir().contains("%ROOT_DIR%"))
			throw new GeneralAdapterException("root dir contains %ROOT_DIR%");
		if (generalSettings.getRootDir().contains("%WORK_DIR%"))
			throw new GeneralAdapterException("root dir contains %WORK_DIR%");
		if (generalSettings.getWorkDir().contains("%WORK_DIR%"))
			throw new GeneralAdapterException("work dir contains %WORK_DIR%");

		inMemoryFileTransfer = CastorUtils.parseBoolean(generalSettings.getInMemoryFileTransfer(), false, "inMemoryFileTransfer", configFile);
		TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
		// Id maps and unit conversions are looked up by configured id on the task run time, with
		// separate ids for export and import.
		exportIdMap = taskRunTime.getIdMap(generalSettings.getExportIdMap());
		importIdMap = taskRunTime.getIdMap(generalSettings.getImportIdMap());

		int dumpDirCount = generalSettings.getDumpDirCount();
		// Cleared first because init can run again on the same instance.
		dumpDirList.clear();
		for (int i = 0; i < dumpDirCount; i++)
			dumpDirList.add(generalSettings.getDumpDir(i));

		if (generalSettings.hasMissVal())
			missingValue = (float) generalSettings.getMissVal();

		convertDatum = generalSettings.getConvertDatum();

		// Without a configured zone the previous value, initially GMT, is kept.
		if (generalSettings.getTimeZone() != null)
			timeZone = CastorUtils.createTimeZoneFromCastor(generalSettings.getTimeZone(), configFile);
		time0DateFormat.setTimeZone(timeZone);
		if (generalSettings.getTime0Format() != null)
			time0DateFormat.applyPattern(generalSettings.getTime0Format());

		startTimeDateFormat.setTimeZone(timeZone);
		if (generalSettings.getStartDateTimeFormat() != null)
			startTimeDateFormat.applyPattern(generalSettings.getStartDateTimeFormat());

		endTimeDateFormat.setTimeZone(timeZone);
		if (generalSettings.getEndDateTimeFormat() != null)
			endTimeDateFormat.applyPattern(generalSettings.getEndDateTimeFormat());

		// Custom formats use the adapter's time zone and the US locale, like the three default
		// formats.
		if (generalSettings.getDateTimeFormatCount() > 0) {
			for (int i = 0; i < generalSettings.getDateTimeFormatCount(); i++) {
				GeneralAdapterDateFormatComplexType dateFormatConfig = generalSettings.getDateTimeFormat(i);
				FastDateFormat dateFormat = FastDateFormat.getInstance(dateFormatConfig.getDateTimePattern(), timeZone, Locale.US, null);
				overrulingDateFormats.put(dateFormatConfig.getId(), dateFormat);
			}
		}

		// The model time step is built with the workflow's time zone, not with the adapter's
		// timeZone.
		if (generalSettings.getModelTimeStep() != null)
			modelTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(generalSettings.getModelTimeStep(), taskRunTime.getRegionConfig().getTimeSteps(), taskRunTime.getWorkflowDescriptor().getTimeZone(), configFile);

		exportUnitConverter = taskRunTime.getUnitConversions(generalSettings.getExportUnitConversionsId());
		importUnitConverter = taskRunTime.getUnitConversions(generalSettings.getImportUnitConversionsId());
	}

	/**
	 * Runs all phases, but first resolves every export and import file name; if that expands
	 * %TEMP_DIR% or an ensemble member tag, tempDir or dirPerEnsembleMember is set before the
	 * check below reads them.
	 */
	private void runActivitiesSynchronized() throws Exception {

		// resolve the export files before running the activities
		int size = exportActivities.size();
		for (int i = 0; i < size; i++) {
			ExportActivity exportActivity = (ExportActivity) exportActivities.get(i);
			exportActivity.getExportFile();
		}

		// resolve the import files before running the activities
		size = importActivities.size();
		for (int i = 0; i < size; i++) {
			ImportActivity importActivity = (ImportActivity) importActivities.get(i);
			File file = importActivity.getImportFile();
			// state activities have no single import file name
			if (importActivity instanceof ImportStateActivity && file == null) {
				((ImportStateActivity) importActivity).getImportStateFiles();
			}
		}

		// parallel runs that share a directory are run one after the other
		if (ThreadUtils.isExecutorThread() && taskRunDescriptor.getRunTime().isRunningInEnsembleOrLocationLoop() &&
				tempDir == null && !dirPerEnsembleMember) {
			// Parallel loop threads that resolved no per-thread directory share one work dir, so
			// they take SHARED_DIR_LOCK and run one at a time; the time spent waiting is booked as
			// executable runtime.
			log.debug("Config.Debug: Parallel general adapter run disabled. " +
					"When using runInLoopParallelProcessorCount use %%TEMP_DIR%% or %%ENSEMBLE%% tags in your general adapter configuration to ensure every thread uses it's own directory%n%s", configFile);
			ElapsedTime time = ElapsedTime.start();

			try (AutoLock lock = SHARED_DIR_LOCK.lock()) {
				taskRunDescriptor.getRunTime().incrementExecutableRuntime("Waiting for  " + getWorkDir(), time);
				runActivities();
			}
		} else {
			runActivities();
		}
	}

	/**
	 * Creates an empty in-memory slot for every import file before the wait and execute phases,
	 * ready to be written into. State imports use their single file or all their state files,
	 * skipping ones already present; NetCDF imports get a raw chunk slot; time series imports also
	 * get a slot for the same name with a .bin extension.
	 */
	private void addImportStreamPlaceHolders() {
		if (!isInMemoryFileTransfer()) {
			return;
		}

		// Import activities
		int size = importActivities.size();
		for (int i = 0; i < size; i++) {
			ImportActivity importActivity = (ImportActivity) importActivities.get(i);
			File file = importActivity.getImportFile();
			// state activities may have no single import file name
			if (importActivity instanceof ImportStateActivity) {
				if (file == null) {
					ObjectArrayUtils.forEachWhere(
							((ImportStateActivity) importActivity).getImportStateFiles(),
							f -> !inMemoryImportFiles.containsKey(f),
							f -> addInMemoryImportStreamPlaceholder(f, false)
					);
				} else if (!inMemoryImportFiles.containsKey(file)) {
					addInMemoryImportStreamPlaceholder(file, false);
				}
			} else {
				addInMemoryImportStreamPlaceholder(file, importActivity instanceof ImportNetcdfActivity);
				if (importActivity.getImportFileType() == FileType.TIME_SERIES && importActivity instanceof ImportTimeSeriesActivity) {
					File binFile = FileUtils.getFileWithOtherExtension(file, "bin");
					addInMemoryImportStreamPlaceholder(binFile, false);
				}
			}
		}
	}

	/**
	 * Does nothing in file mode; ncFile selects the raw chunk map instead of the stream map.
	 */
	void addInMemoryImportStreamPlaceholder(File file, boolean ncFile) {
		if (!isInMemoryFileTransfer()) {
			return;
		}

		if (ncFile) {
			CollectionUtils.extend(inMemoryImportNcFiles, file, (byte[][]) Clasz.byteArrays.emptyArray());
		} else {
			CollectionUtils.extend(inMemoryImportFiles, file, new ChunkedByteArrayOutputStream(file));
		}
	}

	/**
	 * Closes class loaders opened on the export data set directory before it may be purged, so no
	 * loader still uses it when it is deleted or rewritten. Runs only if some
	 * ExportDataSetActivity reports that a run is required, and failures are logged without
	 * stopping the run.
	 */
	private void checkExportDataSetActivities() throws Exception {
		boolean runRequired = false;
		for (GeneralAdapterRunnable exportActivitie : exportActivities) {
			if (exportActivitie instanceof ExportDataSetActivity && ((ExportDataSetActivity) exportActivitie).isRunRequired()) {
				runRequired = true;
				break;
			}
		}
		if (runRequired) {
			String exportDataSetDirName = getExportDataSetDirName();
			File dir = resolveRootFile(exportDataSetDirName);
			try {
				BinDirClassLoader.close(dir);
			} catch (IOException e) {
				log.error("Error checking export dataset activities! Exception thrown closing class loaders for directory: %s %s", dir, e);
			}
			if (generalSettings.getPurgeExportDataSetDirOnUpdate()) {
				try {
					FileUtils.deleteIfExists(dir);
				} catch (IOException e) {
					log.error("Error checking export dataset activities! Exception thrown purging export dataset directory: %s %s", dir, e);
				}
			}
		}
	}

	/**
	 * A pass runs the phases in a fixed order and repeats while an activity requested it; any
	 * failure is rethrown with the current activity and, for a real ensemble, the active ensemble
	 * added to the message.
	 */
	private void runActivities() throws Exception {
		// Resolved once; null when the dump directory cannot be created, which turns dump zipping
		// off.
		File dumpFileDir = getDumpFileDir();
		try {
			do {
				runActivitiesAgainAfterFinishingAll = false;

				runActivities(startUpActivities, "Performing startup activities.");
				runExportActivities(exportActivities, "Performing export activities.");
				// Import slots are added after the exports and before the waits, so they exist
				// before the model is started.
				addImportStreamPlaceHolders();
				runActivities(waitActivities, "Performing wait activities.");
				// Import directories are created before execute activities so the model can write
				// into them.
				ensureDirsExistsImportActivities();
				// Stale files are removed before the scheduler starts, or a leftover file from an
				// earlier run would be imported as if it were new output.
				removeImportFilesFromPreviousRunForImportActivitiesThatRunDuringExecuteActivities();
				// Placeholder files are written after the import directories exist and before the
				// model runs.
				exportPlaceholderFileImportActivities();
				try {
					startImportActivitiesThatRunDuringExecuteActivities();
					try {
						runActivities(executeActivities, "Performing execute activities.");
					} catch (GeneralAdapterException e) {
						// Background imports are stopped first, so no background pass overlaps
						// with the import phase that may follow.
						stopImportActivitiesThatRunDuringExecuteActivities();
						if (executeImportActivitiesOnError) {
							// Saved and restored so the final error message names the failed
							// execute activity, not the last import activity.
							GeneralAdapterRunnable activity = currentActivity;
							runActivities(importActivities, "Performing import activities.");
							currentActivity = activity;
						}
						throw e; // rethrow exception
					}
					stopImportActivitiesThatRunDuringExecuteActivities();
					runActivities(importActivities, "Performing import activities.");
					// With inCaseOfError false no zip is made; when dumping is configured only the
					// in-memory files are written to disk.
					zipDumpDirectory(dumpFileDir, false);
				} catch (Exception | RestartWorkflow e) {
					zipDumpDirectory(dumpFileDir, true);
					throw e;
				}
				// Shutdown runs only after a successful import phase; the in-memory maps are then
				// cleared so the next pass starts empty.
				runActivities(shutDownActivities, "Performing shutdown activities.");
				clearInMemoryFile();
			} while (runActivitiesAgainAfterFinishingAll);
		} catch (Exception e) {
			String ensembleString = activeEnsemble == Ensemble.ONLY_MAIN ? "" : " for ensemble " + activeEnsemble;
			throw new Exception(ExceptionUtils.getMessage(e) + " while running " + currentActivity + ensembleString, e);
		}
	}

	/**
	 * Deletes leftover import files of background imports; a file that cannot be deleted removes
	 * its activity from background import, while it still runs in the normal import phase.
	 */
	private void removeImportFilesFromPreviousRunForImportActivitiesThatRunDuringExecuteActivities() {
		if (importActivitiesThatRunDuringExecuteActivities.isEmpty() || executeActivities.isEmpty()) {
			return;
		}
		Iterator<ImportActivity> iterator = importActivitiesThatRunDuringExecuteActivities.iterator();
		while (iterator.hasNext()) {
			ImportActivity activity = iterator.next();
			File importFile = activity.getImportFile();
			if (!importFile.exists()) {
				continue;
			}
			if (log.isInfoEnabled()) {
				log.info("Deleting import file from previous run: " + importFile.getAbsolutePath());
			}
			if (importFile.delete()) {
				continue;
			}
			log.warn("Cannot delete import file from previous run %s for activity %s " +
					"This activity will not run during execute activities. " +
					"Please make sure import files from previous runs are not present.",
					importFile.getAbsolutePath(), activity);
			iterator.remove();
		}
	}

	/**
	 * Nothing is scheduled without background imports or without execute activities; otherwise the
	 * future is kept so stopImportActivitiesThatRunDuringExecuteActivities can cancel it.
	 */
	private void startImportActivitiesThatRunDuringExecuteActivities() throws Exception {
		if (importActivitiesThatRunDuringExecuteActivities.isEmpty() || executeActivities.isEmpty()) {
			return;
		}
		if (log.isInfoEnabled()) {
			log.info("Starting import activities that run during execute activities.");
		}
		scheduledFutureForImportActivitiesThatRunDuringExecuteActivities = SCHEDULED_EXECUTOR_SERVICE.scheduleWithFixedDelay(
			runImportActivitiesDuringExecuteActivitiesTask,
			DELAY_IN_MILLIS_FOR_IMPORT_ACTIVITIES_THAT_RUN_DURING_EXECUTE_ACTIVITIES,
			DELAY_IN_MILLIS_FOR_IMPORT_ACTIVITIES_THAT_RUN_DURING_EXECUTE_ACTIVITIES,
			TimeUnit.MILLISECONDS);
	}

	/**
	 * One background pass: ThreadUtils.checkInterrupted lets cancel(true) end a pass between
	 * activities, activities that need an ensemble member loop are removed because this path runs
	 * them once for the whole ensemble, and the data store is flushed after each pass.
	 */
	private void runImportActivitiesDuringExecuteActivities() throws Exception {
		if (importActivitiesThatRunDuringExecuteActivities.isEmpty()) {
			return;
		}
		log.debug("Performing import activities that run during execute activities.");
		Iterator<ImportActivity> iterator = importActivitiesThatRunDuringExecuteActivities.iterator();
		while (iterator.hasNext()) {
			ThreadUtils.checkInterrupted();
			ImportActivity activity = iterator.next();
			if (ensemble.size() != 1 && activity.isRunEnsembleMemberLoopRequired()) {
				log.warn("Running import activity with ensemble during execute activities is not supported. " +
						"Activity %s will not run during execute activities. " +
						"Please change configuration for this activity.", activity);
				iterator.remove();
				continue;
			}
			runImportActivityDuringExecuteActivities(activity);
		}
		dataStore.flush();
	}

	/**
	 * Skipped in in-memory mode and while the import file does not exist yet. Failures are only
	 * debug-logged, so the file is tried again in the next pass and in the import phase; the
	 * activity's content handler is closed after every attempt.
	 */
	private void runImportActivityDuringExecuteActivities(ImportActivity activity) {
		if (isInMemoryFileTransfer()) {
			return;
		}
		if (!activity.getImportFile().exists()) {
			return;
		}
		try {
			activity.incRunCount();
			activity.run();
		} catch (Exception e) {
			log.debug("Exception while running import activity %s during execute activities. Message was: %s", activity, e);
		}
		closeContentHandlers(activity);
	}

	/**
	 * Returns at once when nothing was scheduled. An interrupt ends the wait and keeps the
	 * interrupt flag, and a failure of the empty task is rethrown unchecked.
	 */
	private void stopImportActivitiesThatRunDuringExecuteActivities() {
		if (scheduledFutureForImportActivitiesThatRunDuringExecuteActivities == null) {
			return;
		}
		if (log.isInfoEnabled()) {
			log.info("Stopping import activities that run during execute activities.");
		}
		// Interrupts a pass that is still running and waits for it to end. No further passes
		// start after this.
		scheduledFutureForImportActivitiesThatRunDuringExecuteActivities.cancel(true);
		try {
			// The executor has a single thread, so this empty task runs only after the current pass.
			SCHEDULED_EXECUTOR_SERVICE.submit(() -> { }).get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Substitute tags in the format %tag% with text as defined. If the tag is not defined, it is
	 * left untouched (i.e.: includes the surrounding tag markers in the String returned).
	 *
	 * @param text the text to parse tags from.
	 * @return text with tags replaced, or <code>null</code> if text parameter is <code>null</code>.
	 */
	public String resolveTags(String text) {
		if (text == null) return null;
		try {
			// %tag% markers are resolved first through tagTranslator; #TIME0# is a second,
			// case-insensitive syntax that becomes time0 plus externalTimeShift as epoch
			// milliseconds, so "run_#time0#" becomes "run_" followed by those digits.
			text = TextUtils.replaceTags(text, '%', '%', tagTranslator);
			if (TextUtils.containsIgnoreCase(text, "#TIME0#"))
				text = TextUtils.replaceAllIgnoreCase(text, "#TIME0#", Long.toString(taskRunDescriptor.getTime0() + externalTimeShift));
		} catch (ParseException e) {
			// A ParseException from an unknown date format id or bad brackets surfaces as an
			// unchecked exception.
			throw new RuntimeException(e);
		}
		return text;
	}

	/**
	 * Some tags have side effects: TEMP_DIR creates the temp dir on first use, and the ensemble
	 * member tags mark the directory as per member. Ensemble tags read the first member of
	 * activeEnsemble, which is the single current member inside an ensemble member loop. Returns
	 * null for date tags and unknown tags.
	 */
	private String getSimpleTag(String tag) {
		switch (tag) {
			case "TEMP_DIR":
				if (tempDir == null) createTempDir();
				return tempDir.getPath();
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
				return taskRunDescriptor.getTaskDescriptor().getUserId();
			case "WHAT_IF_ID":
				// Scenario ids and names fall back to "none"; the _FOR_PATH variants replace
				// characters that are invalid in file names with '_'.
				return TextUtils.defaultIfNull(taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getUserDefinedId(), "none");
			case "WHAT_IF_ID_FOR_PATH":
				return FileUtils.replaceInvalidFileNameChars(TextUtils.defaultIfNull(taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getUserDefinedId(), "none"), '_');
			case "WHAT_IF_NAME":
				return TextUtils.defaultIfNull(taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getName(), "none");
			case "TIME_ZONE_OFFSET_SECONDS":
				// Raw offset only, so daylight saving is left out; a zone at +01:00 gives "3600".
				return String.valueOf(timeZone.getRawOffset() / 1000);
			case "ROOT_DIR":
				String rootDir = generalSettings.getRootDir();
				assert rootDir != null;
				// ROOT_DIR is resolved without a base dir, so a relative root dir is made absolute
				// with a warning; WORK_DIR is resolved against the root dir.
				return resolveFile((File) null, rootDir).getPath();
			case "WORK_DIR":
				String workDir = generalSettings.getWorkDir();
				assert workDir != null;
				return resolveRootFile(workDir).getPath();
		}
		return null;
	}

	/**
	 * Marks the directory as per run. In in-memory mode only a unique path under the system temp
	 * dir is built, not created: prefix "GA_mod_ens_" with counter 7 gives "GA_mod_ens__7".
	 * Otherwise TempDirFactory creates a real directory.
	 */
	private void createTempDir() {
		dirPerEnsembleMember = true;
		try {
			String dirPrefix = FileUtils.replaceInvalidFileNameChars("GA_" + moduleInstanceDescriptor.getId() + '_' + ensemble + '_', '_');
			if (isInMemoryFileTransfer()) {
				tempDir = new File(SystemUtils.getTempDir(), String.format("%s_%d", dirPrefix, VIRTUAL_TEMP_DIR_NUMBER.incrementAndGet()));
			} else {
				tempDir = TempDirFactory.createTempDir(dirPrefix);
			}
			log.debug("Temp dir created %s in debug mode the temp dir is not deleted till shutdown of FEWS", tempDir);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Matches by prefix so an argument can follow, as in "TIME0(myFormat)". Start and end times
	 * come from the run period GeneralAdapterUtils determines for time0, CURRENT_TIME uses the
	 * wall clock with the time0 format, and anything else gives null.
	 */
	private String getDateTime(String tag) throws ParseException, GeneralAdapterException {
		if (tag.startsWith("TIME0") || tag.startsWith("time0")) {
			return format(tag, time0DateFormat, taskRunDescriptor.getTime0());
		} else if (tag.startsWith("START_DATE_TIME")) {
			return format(tag, startTimeDateFormat, GeneralAdapterUtils.determineRunPeriod(this, taskRunDescriptor.getTime0()).getStartTime());
		} else if (tag.startsWith("END_DATE_TIME")) {
			return format(tag, endTimeDateFormat, GeneralAdapterUtils.determineRunPeriod(this, taskRunDescriptor.getTime0()).getEndTime());
		} else if (tag.startsWith("CURRENT_TIME")) {
			return format(tag, time0DateFormat, System.currentTimeMillis());
		}
		return null;
	}

	/**
	 * The external time shift is added to every formatted date.
	 */
	private String format(String tag, FastDateFormat dateFormat, long time) throws ParseException {
		return getDateFormat(tag, dateFormat).format(time + externalTimeShift);
	}

	/**
	 * No argument selects the default format; an argument naming no configured format is an error.
	 */
	private FastDateFormat getDateFormat(String tag, FastDateFormat defaultDateFormat) throws ParseException {
		String dateFormatId = getArgumentString(tag);
		if (dateFormatId == null) return defaultDateFormat;
		FastDateFormat customDateFormat = overrulingDateFormats.get(dateFormatId);
		if (customDateFormat != null) return customDateFormat;
		throw new ParseException("Date format with id '" + dateFormatId + "' not defined in general adapter config file.", 0);
	}

	/**
	 * The argument lies between the first '(' and the last ')' and is trimmed: "TIME0( a )" gives
	 * "a", "TIME0()" gives null and so the default format, and a ')' before the '(' raises
	 * ParseException.
	 */
	private static String getArgumentString(String tag) throws ParseException {
		int lBracketIndex = tag.indexOf('(');
		if (lBracketIndex == -1) {
			return null;   // without argument
		}
		int rBracketIndex = tag.lastIndexOf(')');
		if (rBracketIndex == -1 || rBracketIndex < lBracketIndex) {
			throw new ParseException("Incorrect brackets in tag " + tag, 0);
		}
		return TextUtils.trimToNull(tag.substring(lBracketIndex + 1, rBracketIndex));
	}

	/**
	 * Null entries stay null; the result keeps the size and order of the input.
	 */
	public List<String> resolveTags(List<String> listWithTags) {
		List<String> out = new ArrayList<>(listWithTags.size());
		for (int i = 0, size = listWithTags.size(); i < size; i++) {
			out.add(resolveTags(listWithTags.get(i)));
		}
		return out;
	}

	/**
	 * Export, import, root and work names are resolved against their configured base dir, whose
	 * own tags are resolved first.
	 */
	public File resolveExportFile(String name) {
		return resolveFile(generalSettings.getExportDir(), name);
	}

	public File resolveImportFile(String name) {
		return resolveFile(generalSettings.getImportDir(), name);
	}

	public File resolveRootFile(String name) {
		return resolveFile(getRootDir(), name);
	}

	public File resolveWorkFile(String name) {
		return resolveFile(getWorkDir(), name);
	}

	/**
	 * The base dir text is resolved with no base of its own, so a relative base is made absolute
	 * from the process working directory after a warning.
	 */
	private File resolveFile(String baseDir, String file) {
		return resolveFile(resolveFile((File) null, baseDir), file);
	}

	/**
	 * A null name gives null. The name's tags are resolved, a relative result is placed under
	 * baseDir and the path is made canonical using the temp dir and the cache, so "out/a.xml" with
	 * base /work becomes /work/out/a.xml.
	 */
	public File resolveFile(File baseDir, String name) {
		if (name == null)
			return null;
		String resolvedName = resolveTags(name);
		File file = new File(resolvedName);

		if (!file.isAbsolute()) {
			if (baseDir != null)
				file = new File(baseDir, resolvedName);
			else {
				log.warn("Config.Warn: Please specify an absolute path instead of %s", resolvedName);
				file = file.getAbsoluteFile();
			}
		}
		File canonicalFile = GeneralAdapterUtils.getCanonical(file, tempDir, canonicalPaths);
		checkFileWillExistOnLinux(file, canonicalFile);
		return canonicalFile;
	}

	/**
	 * Active only on Windows with the global property set; compares the configured path with its
	 * canonical form after upper-casing the drive letter, and warns about any difference that
	 * remains, such as letter case.
	 */
	private static void checkFileWillExistOnLinux(File specifiedFile, File file) {
		if (!CHECK_FILE_WILL_EXIST_ON_CASE_SENSITIVE_FILE_SYSTEM) return;
		if (!SystemUtils.IS_MS_WINDOWS) return;
		String specified = FileUtils.driveLetterToUpperCase(specifiedFile.getPath());
		String path = FileUtils.driveLetterToUpperCase(file.getPath());
		if (specified.equals(path)) {
			return;
		}
		log.warn("GA.Warn:File will not exist on linux case sensitive file system." +
				"%n specified: %s" + "%n file system: %s", specified, path);
	}

	/**
	 * Startup activities are grouped by type rather than kept in file order: all purges first,
	 * then make dirs, unzips and zips.
	 */
	private void readStartUpActivities() throws Exception {
		StartUpActivitiesComplexType startUpActivitiesConfig = config.getActivities().getStartUpActivities();
		if (startUpActivitiesConfig == null)
			return;

		startUpActivities.clear();

		int purgeActivityCount = startUpActivitiesConfig.getPurgeActivityCount();
		for (int i = 0; i < purgeActivityCount; i++) {
			startReadActivity("purge", i);
			startUpActivities.add(new PurgeActivity(startUpActivitiesConfig.getPurgeActivity(i), this));
		}

		int makeDirCount = startUpActivitiesConfig.getMakeDirCount();
		for (int i = 0; i < makeDirCount; i++) {
			startReadActivity("make dir", i);
			startUpActivities.add(new MakeDirActivity(startUpActivitiesConfig.getMakeDir(i), this));
		}

		int unzipActivityCount = startUpActivitiesConfig.getUnzipActivityCount();
		for (int i = 0; i < unzipActivityCount; i++) {
			startReadActivity("unzip", i);
			startUpActivities.add(new UnzipActivity(startUpActivitiesConfig.getUnzipActivity(i), this));
		}

		int zipActivityCount = startUpActivitiesConfig.getZipActivityCount();
		for (int i = 0; i < zipActivityCount; i++) {
			startReadActivity("zip", i);
			startUpActivities.add(new ZipActivity(startUpActivitiesConfig.getZipActivity(i), this));
		}
	}

	/**
	 * Export activities are grouped by type in the fixed order below, which is also the order they
	 * run in; parseOnly leaves out data set activities, as
	 * parseImportExportActivitiesFromConfigFile requests.
	 */
	private void readExportActivities(boolean parseOnly) throws Exception {
		ExportActivitiesComplexType exportActivitiesConfig = config.getActivities().getExportActivities();
		if (exportActivitiesConfig == null)
			return;

		exportActivities.clear();

		int exportStateActivityCount = exportActivitiesConfig.getExportStateActivityCount();
		for (int i = 0; i < exportStateActivityCount; i++) {
			startReadActivity("export state", i);
			exportActivities.add(new ExportStateActivity(exportActivitiesConfig.getExportStateActivity(i), this));
		}

		int exportTimeSeriesActivityCount = exportActivitiesConfig.getExportTimeSeriesActivityCount();
		for (int i = 0; i < exportTimeSeriesActivityCount; i++) {
			startReadActivity("export time series", i);
			exportActivities.add(new ExportTimeSeriesActivity(exportActivitiesConfig.getExportTimeSeriesActivity(i), this));
		}

		if (!parseOnly) {
			int exportDataSetActivityCount = exportActivitiesConfig.getExportDataSetActivityCount();
			for (int i = 0; i < exportDataSetActivityCount; i++) {
				startReadActivity("export data set", i);
				exportActivities.add(new ExportDataSetActivity(exportActivitiesConfig.getExportDataSetActivity(i), this));
			}
		}

		int exportParameterActivityCount = exportActivitiesConfig.getExportParameterActivityCount();
		for (int i = 0; i < exportParameterActivityCount; i++) {
			startReadActivity("export parameter", i);
			exportActivities.add(new ExportParameterActivity(exportActivitiesConfig.getExportParameterActivity(i), this));
		}

		int exportLocationAttributesCsvActivityCount = exportActivitiesConfig.getExportLocationAttributesCsvActivityCount();
		for (int i = 0; i < exportLocationAttributesCsvActivityCount; i++) {
			startReadActivity("export location attributes csv", i);
			exportActivities.add(new ExportLocationAttributesCsvActivity(exportActivitiesConfig.getExportLocationAttributesCsvActivity(i), this));
		}

		int exportMapStacksActivityCount = exportActivitiesConfig.getExportMapStacksActivityCount();
		for (int i = 0; i < exportMapStacksActivityCount; i++) {
			startReadActivity("export map stack", i);
			exportActivities.add(new ExportMapStacksActivity(exportActivitiesConfig.getExportMapStacksActivity(i), this));
		}

		// Area selection, location area, run file and NetCDF run file are single optional
		// elements, always read with index 0.
		if (exportActivitiesConfig.getExportAreaSelectionActivity() != null) {
			startReadActivity("export area selection", 0);
			exportActivities.add(new ExportAreaSelectionActivity(exportActivitiesConfig.getExportAreaSelectionActivity(), this));
		}

		if (exportActivitiesConfig.getExportLocationAreaActivity() != null) {
			startReadActivity("export location area", 0);
			exportActivities.add(new ExportLocationAreaActivity(exportActivitiesConfig.getExportLocationAreaActivity(), this));
		}

		int exportProfilesActivityCount = exportActivitiesConfig.getExportProfilesActivityCount();
		for (int i = 0; i < exportProfilesActivityCount; i++) {
			startReadActivity("export profile", i);
			// Profile exports reuse the time series export and only report a longitudinal profile
			// file type.
			exportActivities.add(new ExportTimeSeriesActivity(exportActivitiesConfig.getExportProfilesActivity(i), this) {
				@Override
				public FileType getExportFileType() {
					return FileType.LONGITUDINAL_PROFILE;
				}
			});
		}

		int exportNetcdfActivityCount = exportActivitiesConfig.getExportNetcdfActivityCount();
		for (int i = 0; i < exportNetcdfActivityCount; i++) {
			startReadActivity("export net cdf", i);
			exportActivities.add(new ExportNetcdfActivity(exportActivitiesConfig.getExportNetcdfActivity(i), this));
		}

		int exportCustomFormatTimeSeriesActivityCount = exportActivitiesConfig.getExportCustomFormatTimeSeriesActivityCount();
		for (int i = 0; i < exportCustomFormatTimeSeriesActivityCount; i++) {
			startReadActivity("export custom format time series", i);
			exportActivities.add(new ExportCustomFormatTimeSeriesActivity(exportActivitiesConfig.getExportCustomFormatTimeSeriesActivity(i), this));
		}

		int exportRatingCurveActivityCount = exportActivitiesConfig.getExportRatingCurveActivityCount();
		for (int i = 0; i < exportRatingCurveActivityCount; i++) {
			startReadActivity("export rating curve", i);
			exportActivities.add(new ExportRatingCurveActivity(exportActivitiesConfig.getExportRatingCurveActivity(i), this));
		}

		int exportPiTablesActivityCount = exportActivitiesConfig.getExportPiTablesActivityCount();
		for (int i = 0; i < exportPiTablesActivityCount; i++) {
			startReadActivity("export pi_tables", i);
			exportActivities.add(new ExportPiTablesActivity(exportActivitiesConfig.getExportPiTablesActivity(i), this));
		}

		int exportTableActivityCount = exportActivitiesConfig.getExportTableActivityCount();
		for (int i = 0; i < exportTableActivityCount; i++) {
			startReadActivity("export table", i);
			exportActivities.add(new DeprecatedExportTablesActivity(exportActivitiesConfig.getExportTableActivity(i), this));
		}

		if (exportActivitiesConfig.getExportRunFileActivity() != null) {
			startReadActivity("export run file", 0);
			exportActivities.add(new ExportRunFileActivity(exportActivitiesConfig.getExportRunFileActivity(), this));
		}

		if (exportActivitiesConfig.getExportNetcdfRunFileActivity() != null) {
			startReadActivity("export netcdf run file", 0);
			exportActivities.add(new ExportNetcdfRunFileActivity(exportActivitiesConfig.getExportNetcdfRunFileActivity(), this));
		}

		int exportCustomFormatRunFileActivityCount = exportActivitiesConfig.getExportCustomFormatRunFileActivityCount();
		for (int i = 0; i < exportCustomFormatRunFileActivityCount; i++) {
			startReadActivity("export custom format run file", i);
			exportActivities.add(new ExportCustomFormatRunFileActivity(exportActivitiesConfig.getExportCustomFormatRunFileActivity(i), this));
		}

		int exportCsvModuleRunTablesActivityCount = exportActivitiesConfig.getExportCsvModuleRunTablesActivityCount();
		for (int i = 0; i < exportCsvModuleRunTablesActivityCount; i++) {
			startReadActivity("export module run table csv file", i);
			exportActivities.add(new ExportCsvModuleRunTablesActivity(exportActivitiesConfig.getExportCsvModuleRunTablesActivity(i), this));
		}
	}

	/**
	 * Only wait-for-file-creation activities exist in this phase.
	 */
	private void readWaitActivities() throws Exception {
		WaitActivitiesComplexType waitActivitiesConfig = config.getActivities().getWaitActivities();
		if (waitActivitiesConfig == null)
			return;

		waitActivities.clear();

		int waitForFileCreationCount = waitActivitiesConfig.getWaitForFileCreationCount();
		for (int i = 0; i < waitForFileCreationCount; i++) {
			waitActivities.add(new WaitForFileCreationActivity(waitActivitiesConfig.getWaitForFileCreation(i), this));
		}
	}

	private void readExecuteActivities() throws Exception {
		ExecuteActivitiesComplexType executeActivitiesConfig = config.getActivities().getExecuteActivities();
		if (executeActivitiesConfig == null)
			return;

		executeActivities.clear();

		// Read with the execute section, so it keeps its earlier value when that section is
		// missing.
		executeImportActivitiesOnError = executeActivitiesConfig.getExecuteImportActivitiesOnError();

		double totalWeight = 0;
		int executeActivityCount = executeActivitiesConfig.getExecuteActivityCount();
		for (int i = 0; i < executeActivityCount; i++) {
			ExecuteActivityComplexType executeActivity = executeActivitiesConfig.getExecuteActivity(i);
			CommandComplexType command = executeActivity.getCommand();
			// The command decides the class: an executable, or a Java command whose inner sequence
			// is present, becomes ExecuteExecutableActivity (the latter logged as "(JVM)"), while
			// a Java command without it becomes ExecuteJavaActivity.
			if (command.getExecutable() != null) {
				startReadActivity("execute executable", i);
				executeActivities.add(new ExecuteExecutableActivity(executeActivity, this));
			} else if (command.getCommandComplexTypeSequence() != null) {
				if (command.getCommandComplexTypeSequence().getCommandComplexTypeSequenceSequence() == null) {
					startReadActivity("execute java", i);
					executeActivities.add(new ExecuteJavaActivity(executeActivity, this));
				} else {
					startReadActivity("execute java (JVM)", i);
					executeActivities.add(new ExecuteExecutableActivity(executeActivity, this));
				}
			}
			// The weights of all entries are summed for progress reporting.
			totalWeight += executeActivity.getActivityDurationWeight();
		}

		// Without any weight the activities keep their default progress range.
		if (totalWeight == 0) return;

		// Update or set progress info of execute-activities using the weights
		double weightStart = 0;
		for (int i = 0, size = executeActivities.size(); i < size; i++) {
			// Each activity gets its share of 0 to 100 in order, floored: weights 1, 1 and 1 give
			// 0-33, 33-66 and 66-100, from weightEnd values 33.3, 66.7 and 100.
			double weightEnd = weightStart + 100.0 * executeActivitiesConfig.getExecuteActivity(i).getActivityDurationWeight() / totalWeight;
			((ExecuteActivity) executeActivities.get(i)).setProgressPercentageFromTo((int) Math.floor(weightStart), (int) Math.floor(weightEnd));
			weightStart = weightEnd;
		}

	}

	/**
	 * The background import list is rebuilt together with importActivities; only NetCDF imports
	 * can join it.
	 */
	protected void readImportActivities() throws Exception {
		ImportActivitiesComplexType importActivitiesConfig = config.getActivities().getImportActivities();
		if (importActivitiesConfig == null)
			return;

		importActivities.clear();
		importActivitiesThatRunDuringExecuteActivities.clear();

		int importStateActivityCount = importActivitiesConfig.getImportStateActivityCount();
		for (int i = 0; i < importStateActivityCount; i++) {
			startReadActivity("import state", i);
			importActivities.add(new ImportStateActivity(importActivitiesConfig.getImportStateActivity(i), this));
		}

		int importTimeSeriesActivityCount = importActivitiesConfig.getImportTimeSeriesActivityCount();
		for (int i = 0; i < importTimeSeriesActivityCount; i++) {
			ImportTimeSeriesActivity importTimeSeries = new ImportTimeSeriesActivity(importActivitiesConfig.getImportTimeSeriesActivity(i), this);
			// Time series imports without any time series set are left out and only logged.
			if (importTimeSeries.getTimeSeriesSets().size() > 0) {
				startReadActivity("import time series", i);
				importActivities.add(importTimeSeries);
			} else {
				log.debug("The file %s will be ignored during import, it contains no valid timeseriessets", importTimeSeries.getImportFile());
			}
		}

		int importMapStacksActivityCount = importActivitiesConfig.getImportMapStacksActivityCount();
		for (int i = 0; i < importMapStacksActivityCount; i++) {
			startReadActivity("import map stack", i);
			importActivities.add(new ImportMapStacksActivity(importActivitiesConfig.getImportMapStacksActivity(i), this));
		}

		int importProfilesActivityCount = importActivitiesConfig.getImportProfilesActivityCount();
		for (int i = 0; i < importProfilesActivityCount; i++) {
			startReadActivity("import profile", i);
			importActivities.add(new ImportProfilesActivity(importActivitiesConfig.getImportProfilesActivity(i), this));
		}

		int importShapeFileActivityCount = importActivitiesConfig.getImportShapeFileActivityCount();
		for (int i = 0; i < importShapeFileActivityCount; i++) {
			startReadActivity("import shape file", i);
			importActivities.add(new ImportShapeFileActivity(importActivitiesConfig.getImportShapeFileActivity(i), this));
		}

		int importPiNetcdfActivityCount = importActivitiesConfig.getImportPiNetcdfActivityCount();
		for (int i = 0; i < importPiNetcdfActivityCount; i++) {
			startReadActivity("import pi netcdf", i);
			ImportNetcdfActivity importPiNetcdf = new ImportNetcdfActivity(importActivitiesConfig.getImportPiNetcdfActivity(i), this);
			importActivities.add(importPiNetcdf);
			if (importPiNetcdf.isRunDuringExecuteActivities()) {
				importActivitiesThatRunDuringExecuteActivities.add(importPiNetcdf);
			}
		}

		int importNetcdfActivityCount = importActivitiesConfig.getImportNetcdfActivityCount();
		for (int i = 0; i < importNetcdfActivityCount; i++) {
			startReadActivity("import netcdf", i);
			ImportNetcdfActivity importNetcdf = new ImportNetcdfActivity(importActivitiesConfig.getImportNetcdfActivity(i), this);
			importActivities.add(importNetcdf);
			if (importNetcdf.isRunDuringExecuteActivities()) {
				importActivitiesThatRunDuringExecuteActivities.add(importNetcdf);
			}
		}

		int importCustomFormatTimeSeriesActivityCount = importActivitiesConfig.getImportCustomFormatTimeSeriesActivityCount();
		for (int i = 0; i < importCustomFormatTimeSeriesActivityCount; i++) {
			startReadActivity("import custom format time series", i);
			importActivities.add(new ImportCustomFormatTimeSeriesActivity(importActivitiesConfig.getImportCustomFormatTimeSeriesActivity(i), this));
		}

		int importCsvModuleRunTablesActivityCount = importActivitiesConfig.getImportCsvModuleRunTablesActivityCount();
		for (int i = 0; i < importCsvModuleRunTablesActivityCount; i++) {
			startReadActivity("import CSV module data", i);
			importActivities.add(new ImportCsvModuleRunTablesActivity(importActivitiesConfig.getImportCsvModuleRunTablesActivity(i), this));
		}
	}

	private void readShutDownActivities() throws Exception {
		ShutDownActivitiesComplexType shutDownActivitiesConfig = config.getActivities().getShutDownActivities();
		if (shutDownActivitiesConfig == null)
			return;

		shutDownActivities.clear();

		// Shutdown items keep their file order, unlike startup activities; each item holds one of
		// unzip, zip or purge, with purge as the fallback.
		int complexTypeItemCount = shutDownActivitiesConfig.getShutDownActivitiesComplexTypeItemCount();
		for (int i = 0; i < complexTypeItemCount; i++) {
			ShutDownActivitiesComplexTypeItem item = shutDownActivitiesConfig.getShutDownActivitiesComplexTypeItem(i);
			if (item.getUnzipActivity() != null) {
				startReadActivity("unzip activity", i);
				shutDownActivities.add(new UnzipActivity(item.getUnzipActivity(), this));
			} else if (item.getZipActivity() != null) {
				startReadActivity("zip activity", i);
				shutDownActivities.add(new ZipActivity(item.getZipActivity(), this));
			} else { // otherwise a purge activity
				assert item.getPurgeActivity() != null;
				startReadActivity("purge activity", i);
				shutDownActivities.add(new PurgeActivity(item.getPurgeActivity(), this));
			}
		}
	}

	/**
	 * Stores the name and index that readActivities puts into its error message; the log shows the
	 * index plus one.
	 */
	private void startReadActivity(String name, int index) {
		log.debug("Start reading config for %d:%s", index + 1, name);
		currentActivityName = name;
		currentActivityIndex = index;
	}

	/**
	 * Runs the activities before the first data set export, then checkExportDataSetActivities
	 * once, then the rest, so the data set directory is prepared just before it is written; with
	 * no data set export the check runs after all of them. Unlike runActivities, nothing runs
	 * after an error.
	 */
	private void runExportActivities(List<GeneralAdapterRunnable> activities, String message) throws Exception {
		if (activities.size() == 0) return;
		log.debug(message);
		int i;
		for (i = 0; i < activities.size(); i++) {
			GeneralAdapterRunnable activity = activities.get(i);
			if (activity instanceof ExportDataSetActivity) {
				break;
			}
			currentActivityIndex = i;
			runActivity(activity);
		}
		checkExportDataSetActivities();
		for (; i < activities.size(); i++) {
			currentActivityIndex = i;
			runActivity(activities.get(i));
		}
	}

	/**
	 * After a GeneralAdapterException, later activities marked to execute on a previous error
	 * still run, their failures only logged, and the first error is rethrown; any other exception
	 * ends the phase at once.
	 */
	private void runActivities(List<GeneralAdapterRunnable> activities, String message) throws Exception {
		if (activities.size() == 0) return;
		log.debug(message);
		try {
			for (int i = 0; i < activities.size(); i++) {
				currentActivityIndex = i;
				runActivity(activities.get(i));
			}
		} catch (GeneralAdapterException e) {
			for (int i = currentActivityIndex + 1; i < activities.size(); i++) {
				currentActivityIndex = i;
				GeneralAdapterRunnable activity = activities.get(i);
				if (activity.isExecuteOnPreviousError()) {
					try {
						runActivity(activity);
					} catch (GeneralAdapterException e1) {
						log.error("Activity ran after previous error failed due to %s", e1);
					}
				}
			}
			throw e; // rethrow exception for further error handling
		}
	}

	/**
	 * Writes placeholder files for imports that ask for one, except state imports; each
	 * placeholder runs as its own activity under the import's index.
	 */
	private void exportPlaceholderFileImportActivities() throws Exception {
		log.debug("Export placeholder file for import activities");
		for (int i = 0, size = importActivities.size(); i < size; i++) {
			ImportActivity importActivity = (ImportActivity) importActivities.get(i);
			if (importActivity.getExportPlaceholder() &&
					importActivity.getImportFileType() != FileType.STATE) { // no placeholder activity for state files
				currentActivityIndex = i;
				runActivity(new ExportPlaceholderActivity(importActivity, this));
			}
		}
	}

	private void ensureDirsExistsImportActivities() throws Exception {
		log.debug("Ensure dirs for import activities");
		for (int i = 0, size = importActivities.size(); i < size; i++) {
			currentActivityIndex = i;
			ensureDirExistsImportActivity((ImportActivity) importActivities.get(i));
		}
	}

	/**
	 * In an ensemble member loop each member's import file is resolved with activeEnsemble set to
	 * that member, so member tags in the name give each member its own directory.
	 */
	private void ensureDirExistsImportActivity(ImportActivity importActivity) throws Exception {
		currentActivity = importActivity;
		if (ensemble.size() != 1 && importActivity.isRunEnsembleMemberLoopRequired()) {
			for (int ensembleMemberIndex = 0, size = ensemble.size(); ensembleMemberIndex < size; ensembleMemberIndex++) {
				activeEnsemble = new Ensemble(ensemble.get(ensembleMemberIndex));
				if (log.isDebugEnabled()) {
					log.debug("* Ensure dir for import activity %d : %s for ensemble member %s", currentActivityIndex + 1, importActivity, activeEnsemble.get(0));
				}
				File file = importActivity.getImportFile();
				if (importActivity instanceof ImportStateActivity && file == null) {
					for (File stateFile : ((ImportStateActivity) importActivity).getImportStateFiles()) {
						ensureDirExists(stateFile.getParentFile());
					}
				} else {
					ensureDirExists(file.getParentFile());
				}
			}
			activeEnsemble = ensemble;
		} else {
			log.debug("* Ensure dir for import activity %s : %s", currentActivityIndex + 1, importActivity);
			File file = importActivity.getImportFile();
			if (importActivity instanceof ImportStateActivity && file == null) {
				for (File stateFile : ((ImportStateActivity) importActivity).getImportStateFiles()) {
					ensureDirExists(stateFile.getParentFile());
				}
			} else {
				ensureDirExists(file.getParentFile());
			}
		}
	}

	/**
	 * Runs an activity once, or once per member when the ensemble has several members and the
	 * activity needs a member loop; its content handler is closed after each run.
	 */
	private void runActivity(GeneralAdapterRunnable generalAdapterRunnable) throws Exception {
		currentActivity = generalAdapterRunnable;
		if (ensemble.size() != 1 && generalAdapterRunnable.isRunEnsembleMemberLoopRequired()) {
			Period currentRunPeriod = runPeriod;
			for (int ensembleMemberIndex = 0, size = ensemble.size(); ensembleMemberIndex < size; ensembleMemberIndex++) {
				activeEnsemble = new Ensemble(ensemble.get(ensembleMemberIndex));
				Period ensembleMemberRunPeriod = ensembleMemberRunPeriods[ensembleMemberIndex];
				// A member's period is the shared runPeriod joined with the member's stored
				// period, ignoring whichever is null; what the activity adds through
				// updateRunPeriod is stored back for that member.
				runPeriod = currentRunPeriod == null ? ensembleMemberRunPeriod :
						ensembleMemberRunPeriod == null ? currentRunPeriod : ensembleMemberRunPeriod.join(currentRunPeriod);

				log.debug("* Start %d:%s  for ensemble member %s", currentActivityIndex + 1, generalAdapterRunnable, activeEnsemble.get(0));
				generalAdapterRunnable.incRunCount();
				generalAdapterRunnable.run();
				closeContentHandlers(generalAdapterRunnable);
				ensembleMemberRunPeriods[ensembleMemberIndex] = runPeriod;
			}
			activeEnsemble = ensemble;
			runPeriod = currentRunPeriod; // restore the run period from before the ensemble loop
		} else {
			log.debug("* Start %d:%s", currentActivityIndex + 1, generalAdapterRunnable);
			generalAdapterRunnable.incRunCount();
			generalAdapterRunnable.run();
			closeContentHandlers(generalAdapterRunnable);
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

	/**
	 * The diagnostic file name is resolved against the work dir text.
	 */
	public File getDiagnosticFile() {
		return resolveFile(generalSettings.getWorkDir(), generalSettings.getDiagnosticFile());
	}

	public List<String> getDumpDirList() {
		return dumpDirList;
	}

	/**
	 * Package-private access for activities to the in-memory file maps.
	 */
	Map<File, ChunkedByteArrayInputStream> getInMemoryExportFiles() {
		return (Map) ObjectUtils.unsafe(inMemoryExportFiles);
	}

	Map<File, ChunkedByteArrayOutputStream> getInMemoryImportFiles() {
		return (Map) ObjectUtils.unsafe(inMemoryImportFiles);
	}

	Map<File, byte[][]> getInMemoryExportNcFiles() {
		return (Map) ObjectUtils.unsafe(inMemoryExportNcFiles);
	}

	Map<File, byte[][]> getInMemoryImportNcFiles() {
		return (Map) ObjectUtils.unsafe(inMemoryImportNcFiles);
	}

	Map<File, byte[][]> getInMemoryCreatedFilesByAdapter() {
		return (Map) ObjectUtils.unsafe(inMemoryCreatedFilesByAdapter);
	}

	/**
	 * Created if needed; on failure a warning is logged and null returned, which zipDumpDirectory
	 * treats as nothing to do.
	 */
	private File getDumpFileDir() {
		File dumpFileDir = resolveFile(getWorkDir(), generalSettings.getDumpFileDir());
		try {
			FileUtils.ensureDirExists(dumpFileDir);
			return dumpFileDir;
		} catch (Exception e) {
			log.warn("GA.Warn: Dump directory does not exist%n%s", dumpFileDir);
			return null;
		}
	}

	public IdMap getExportIdMap() {
		return exportIdMap;
	}

	public List<GeneralAdapterRunnable> getImportActivities() {
		return importActivities;
	}

	List<ImportActivity> getImportActivitiesThatRunDuringExecuteActivities() {
		return importActivitiesThatRunDuringExecuteActivities;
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

	/**
	 * The root dir has no base, so a relative root is made absolute after a warning.
	 */
	public File getRootDir() {
		return resolveFile((File) null, generalSettings.getRootDir()); // no import/export dir support at root level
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

	public File getWorkDir() {
		return resolveRootFile(generalSettings.getWorkDir());
	}

	public String getExportDataSetDirName() {
		return generalSettings.getExportDataSetDir();
	}

	public File getImportDir() {
		return resolveRootFile(generalSettings.getImportDir());
	}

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
	 * Views use the active ensemble, so inside a member loop each member reads its own data.
	 * Archive data is downloaded synchronously only when the run asks for archive data and a
	 * connected catalogue hook exists; the view period is then adjusted by the state loop markers.
	 */
	public TimeSeriesView createActiveTimeSeriesView() throws Exception {
		TimeSeriesView view = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, activeEnsemble);
		Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
		if (taskRunDescriptor.getRunTime().isDownloadDatafromArchive() && archive != Archive.NONE
				&& dataStore.getRuns().getTimeSeriesBlobs().getExternalDataIntegrationHook() != null
				&& dataStore.getRuns().getTimeSeriesBlobs().getExternalDataIntegrationHook().isCatalogueConnected()) {
			// download archive data synchronously through the data integration hook
			view.setExternalDataIntegrationMode(TimeSeriesView.ExternalDataDownloadMode.SYNCHRONOUS_DOWNLOAD);
		}
		adjustOverrulingViewPeriod(view);
		return view;
	}

	/**
	 * Narrows the view period with the overruling start and next loop state times, keeping the
	 * view's own bound where a marker is unset: start S set, loop time unset and view period [A,
	 * B] give [S, B]; with neither marker set nothing changes.
	 */
	private void adjustOverrulingViewPeriod(TimeSeriesView timeSeriesView) {
		long minTime = overrulingStartTime;
		long maxTime = nextImportedLoopStateTime;
		if (minTime == Long.MIN_VALUE && maxTime == Long.MAX_VALUE)
			return; // no adjustment to do

		Period overrulingViewPeriod = timeSeriesView.getHeaderFactory().getOverrulingViewPeriod();
		if (minTime == Long.MIN_VALUE && overrulingViewPeriod != null) {
			minTime = overrulingViewPeriod.getStartTime();
		}
		if (maxTime == Long.MAX_VALUE && overrulingViewPeriod != null) {
			maxTime = overrulingViewPeriod.getEndTime();
		}
		timeSeriesView.getHeaderFactory().setOverrulingViewPeriod(new Period(minTime, maxTime));
	}

	/**
	 * Default overload: no snapping distances (NaN), no layer sigma mapping and no default
	 * properties.
	 */
	public TimeSeriesContentHandler createTimeSeriesContentHandler(TimeSeriesSets timeSeriesSets, GeneralAdapterRunnable importActivity) throws Exception {
		return createTimeSeriesContentHandler(timeSeriesSets, importActivity, Double.NaN, Double.NaN, false, Properties.NONE);
	}

	public TimeSeriesContentHandler createTimeSeriesContentHandler(TimeSeriesSets timeSeriesSets,
																   GeneralAdapterRunnable importActivity,
																   double maximumHorizontalSnapDistanceMeters,
																   double maximumVerticalSnapDistanceMeters,
																   boolean mapLocationsByLayerSigmaCoordinate,
																   Properties defaultProperties) throws Exception {
		// With default properties the handler is wrapped so those properties are fixed; the bare
		// import handler, not the wrapper, is registered under the activity for closing. With a
		// time shift, imported times are moved back by the shift that exports added.
		TimeSeriesView timeSeriesView = createActiveTimeSeriesView();
		TimeSeriesImportContentHandler timeSeriesImportContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
		timeSeriesImportContentHandler.setTimeSeriesSets(timeSeriesSets);
		timeSeriesImportContentHandler.setIdMap(importIdMap);
		timeSeriesImportContentHandler.setConvertDatum(convertDatum);
		timeSeriesImportContentHandler.setDefaultEnsemble(activeEnsemble);
		timeSeriesImportContentHandler.setDefaultTimeZone(timeZone);
		timeSeriesImportContentHandler.setUnitConversions(importUnitConverter);
		timeSeriesImportContentHandler.setDefaultGeoDatum(EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936);
		timeSeriesImportContentHandler.setMaximumHorizontalSnapDistanceMeters(maximumHorizontalSnapDistanceMeters);
		timeSeriesImportContentHandler.setMaximumVerticalSnapDistanceMeters(maximumVerticalSnapDistanceMeters);
		timeSeriesImportContentHandler.setMapLocationsByLayerSigmaCoordinate(mapLocationsByLayerSigmaCoordinate);
		TimeSeriesContentHandler handler = timeSeriesImportContentHandler;
		if (!defaultProperties.isNone()) {
			LockableContentHandler lockableContentHandler = new LockableContentHandler(timeSeriesImportContentHandler);
			lockableContentHandler.setProperties(defaultProperties);
			lockableContentHandler.setPropertiesLocked(true);
			handler = lockableContentHandler;
		}
		unclosedContentHandlers.put(importActivity, timeSeriesImportContentHandler);
		if (externalTimeShift == 0) {
			return handler;
		}
		return new TimeSeriesContentHandlerDelay(handler, -externalTimeShift);
	}

	/**
	 * Returns quickly when no handler is open; otherwise closes and forgets only the handler of
	 * the given activity.
	 */
	private void closeContentHandlers(GeneralAdapterRunnable activity) {
		if (unclosedContentHandlers.isEmpty()) {
			return;
		}
		TimeSeriesImportContentHandler importContentHandler = unclosedContentHandlers.get(activity);
		if (importContentHandler != null) {
			importContentHandler.close();
			unclosedContentHandlers.remove(activity);
		}
	}

	/**
	 * Configured like an import handler but without snapping, properties, time shift or
	 * registration, so closeContentHandlers never closes it.
	 */
	public TimeSeriesImportContentHandler createFewsHeaderFactory(TimeSeriesSets timeSeriesSets) throws Exception {
		TimeSeriesView timeSeriesView = createActiveTimeSeriesView();
		TimeSeriesImportContentHandler timeSeriesImportContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
		timeSeriesImportContentHandler.setTimeSeriesSets(timeSeriesSets);
		timeSeriesImportContentHandler.setIdMap(importIdMap);
		timeSeriesImportContentHandler.setConvertDatum(convertDatum);
		timeSeriesImportContentHandler.setDefaultEnsemble(activeEnsemble);
		timeSeriesImportContentHandler.setDefaultTimeZone(timeZone);
		timeSeriesImportContentHandler.setUnitConversions(importUnitConverter);
		return timeSeriesImportContentHandler;
	}

	/**
	 * Export content uses the export id map and unit conversion, and unreliable values are written
	 * as missing values.
	 */
	public TimeSeriesExportContent createTimeSeriesContent(TimeSeriesArrays timeSeriesArrays,
														   boolean allowUnreliables,
														   final Map<Parameter, Parameter> customUnitSelection) throws Exception {
		TimeSeriesExportContent timeSeriesExportContent = new TimeSeriesExportContent(
				timeSeriesArrays,
				timeZone,
				null,
				regionConfig.getCustomFlagSources(),
				regionConfig.getFlagSourceColumns(),
				exportUnitConverter,
				exportIdMap,
				missingValue,
				Float.toString(missingValue),
				convertDatum,
				allowUnreliables,
				customUnitSelection);
		timeSeriesExportContent.setUnreliablesAsMissings(true);
		return timeSeriesExportContent;
	}

	/**
	 * Placeholder content holds empty arrays for the sets and uses the import id map and unit
	 * conversion, because it describes data that comes back through an import.
	 */
	public TimeSeriesContent createPlaceholderTimeSeriesContent(TimeSeriesSets timeSeriesSets) throws Exception {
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
				missingValue,
				Float.toString(missingValue),
				false,
				true);
	}

	/**
	 * Reads the sets through an active view; with autoLoopPeriod every forecast in that period is
	 * searched. Burn-in profiles apply only after a cold state export and before the external
	 * shift is added; with filterOnMissings only series with values remain, reliable or doubtful
	 * ones when reliableTimesOnly.
	 */
	public TimeSeriesArrays readTimeSeries(TimeSeriesSets sets, boolean reliableTimesOnly, boolean filterOnMissings, Period autoLoopPeriod, boolean visibleLinkedThresholds) throws Exception {
		TimeSeriesView timeSeriesView = createActiveTimeSeriesView();
		timeSeriesView.getHeaderFactory().setThresholdsVisible(visibleLinkedThresholds);
		timeSeriesView.getHeaderFactory().setUseOverrulingPeriodForMissingPeriod(true);
		if (autoLoopPeriod != null) {
			timeSeriesView.getHeaderFactory().setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
			timeSeriesView.getHeaderFactory().setForecastSearchPeriods(new Period[]{autoLoopPeriod});
		}
		TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesView.createTimeSeriesHeaders(sets), Long.MAX_VALUE, true);

		if (coldStatedExported) {
			applyBurnInProfiles(timeSeriesArrays);
		}
		timeSeriesArrays.applyDelay(externalTimeShift);
		if (filterOnMissings) {
			return reliableTimesOnly ? timeSeriesArrays.getWithAnyDoubtfulOrReliableValue() : timeSeriesArrays.getNonEmpty();
		}
		return timeSeriesArrays;
	}

	/**
	 * Joins the new period with the current one, so the run period only grows; null is ignored.
	 */
	public void updateRunPeriod(Period newRunPeriod) { // for GA's that produce variable length periods for submodules
		if (newRunPeriod == null) return;
		runPeriod = runPeriod == null ? newRunPeriod : runPeriod.join(newRunPeriod);
	}

	/**
	 * Joins the series' periods: a view period of ANY_TIME is replaced by the data period and
	 * NEVER is skipped; the end moves back onto the model time step and the start is clamped to
	 * never pass the end. Returns null when no series gives a period.
	 */
	public Period getRunPeriod(TimeSeriesArrays timeSeriesArrays, boolean reliableTimesOnly) {
		Period timeSeriesArraysRunPeriod = null;

		for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			Period timeSeriesArrayRunPeriod = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getViewPeriod();
			if (timeSeriesArrayRunPeriod == Period.ANY_TIME)
				timeSeriesArrayRunPeriod = reliableTimesOnly ? timeSeriesArray.getReliableOrDoubtfulPeriod() : timeSeriesArray.getPeriod();
			if (timeSeriesArrayRunPeriod != Period.NEVER) {
				long endTime = timeSeriesArrayRunPeriod.getEndTime();
				if (modelTimeStep != null && !modelTimeStep.isValidTime(endTime))
					endTime = modelTimeStep.previousTime(endTime);
				long startTime = timeSeriesArrayRunPeriod.getStartTime();
				if (startTime > endTime) startTime = endTime;
				timeSeriesArraysRunPeriod = timeSeriesArraysRunPeriod == null ?
						new Period(startTime, endTime) :
						timeSeriesArraysRunPeriod.join(new Period(startTime, endTime));
			}
		}

		return timeSeriesArraysRunPeriod;
	}

	/**
	 * For each member whose overruling end time is off the model time step, the end moves back to
	 * the previous model time, so an end at 13:30 with an hourly step becomes 13:00.
	 */
	private void setEarlierOverrulingEndTimeForModelTimeStep() {
		if (modelTimeStep == null) return;
		for (int i = 0, size = ensemble.size(); i < size; i++) {
			EnsembleMember ensembleMember = ensemble.get(i);
			TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
			long overrulingEndTime = taskRunTime.getOverrulingEndTime(ensembleMember);
			if (overrulingEndTime != Long.MAX_VALUE && !modelTimeStep.isValidTime(overrulingEndTime)) {
				long previousModelTime = modelTimeStep.previousTime(overrulingEndTime);
				taskRunTime.setOverrulableEndTime(ensembleMember, previousModelTime);
			}
		}
	}

	/**
	 * Member periods are passed on per member first, then the overall run period for the whole
	 * ensemble; null and NEVER periods set nothing.
	 */
	private void setEarlierOverrulingEndTimeForNextModules() {
		TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
		for (int i = 0; i < ensembleMemberRunPeriods.length; i++) {
			Period ensembleMemberRunPeriod = ensembleMemberRunPeriods[i];
			if (ensembleMemberRunPeriod != null && ensembleMemberRunPeriod != Period.NEVER) {
				taskRunTime.setEarlierOverrulingEndTime(ensemble.get(i), ensembleMemberRunPeriod.getEndTime());
			}
		}
		if (runPeriod == null) return;
		if (runPeriod == Period.NEVER) return;
		taskRunTime.setEarlierOverrulingEndTime(ensemble, runPeriod.getEndTime());
	}

	/**
	 * Only scalar series with a profile for their parameter and location are changed.
	 */
	private void applyBurnInProfiles(TimeSeriesArrays timeSeriesArrays) throws Exception {
		for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			if (timeSeriesArray.isScalar()) {
				TimeSeriesHeader header = timeSeriesArray.getHeader();
				BurnInProfile burnInProfile = burnInProfiles.getBurnInProfile(header.getParameterId(), header.getLocationId());
				if (burnInProfile != null) {
					burnInProfile.updateTimeSeries(timeSeriesArray);
				}
			}
		}
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	/**
	 * A file name refers to an ensemble member if it holds the tag itself or, when relative and
	 * not built on %WORK_DIR% or %ROOT_DIR%, if its base dir holds it, also through a base built
	 * on %ROOT_DIR%; absolute names ignore the base dir.
	 */
	private boolean fileNameContainsEnsembleMemberIndexTag(String baseDir, String file) {
		if (file == null) return false;
		if (containsEnsembleMemberIndexTag(file)) return true;
		if (new File(file).isAbsolute() || file.contains("%WORK_DIR%") || file.contains("%ROOT_DIR%"))
			return false;
		if (baseDir == null) return false;
		if (containsEnsembleMemberIndexTag(baseDir)) return true;
		if (!baseDir.contains("%ROOT_DIR%")) return false;
		return containsEnsembleMemberIndexTag(generalSettings.getRootDir());
	}

	public boolean workDirContainsEnsembleMemberIndexTag() {
		return containsEnsembleMemberIndexTag(generalSettings.getWorkDir());
	}

	public boolean importFileContainsEnsembleMemberIndexTag(String file) {
		return fileNameContainsEnsembleMemberIndexTag(generalSettings.getImportDir(), file);
	}

	public boolean exportFileContainsEnsembleMemberIndexTag(String file) {
		return fileNameContainsEnsembleMemberIndexTag(generalSettings.getExportDir(), file);
	}

	public boolean fileContainsEnsembleMemberIndexTag(String file) {
		return fileNameContainsEnsembleMemberIndexTag(generalSettings.getRootDir(), file);
	}

	/**
	 * Follows %WORK_DIR% and %ROOT_DIR% into the configured dirs; the checks in
	 * readGeneralSettings forbid the self references that would make this recursion endless.
	 */
	boolean containsEnsembleMemberIndexTag(String s) {
		if (s == null) return false;
		if (s.contains("%WORK_DIR%") && containsEnsembleMemberIndexTag(generalSettings.getWorkDir()))
			return true;
		if (s.contains("%ROOT_DIR%") && containsEnsembleMemberIndexTag(generalSettings.getRootDir()))
			return true;
		return s.contains("%ENSEMBLE_MEMBER_INDEX%") || s.contains("%ENSEMBLE_MEMBER_ID%");
	}

	/**
	 * True if any entry refers to an ensemble member; a null list gives false.
	 */
	public boolean containsEnsembleMemberIndexTag(List<String> strings) {
		if (strings == null) return false;
		for (int i = 0, size = strings.size(); i < size; i++)
			if (containsEnsembleMemberIndexTag(strings.get(i)))
				return true;
		return false;
	}

	/**
	 * Reads the general settings and the export and import activities from a configFile
	 * without running this GeneralAdapter.
	 */
	public void parseImportExportActivitiesFromConfigFile(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
														  ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile) throws Exception {
		// Only for a fresh instance: run and this method set dataStore, so a second call or a call
		// after run fails. Unlike run, no per-run state is reset and no temp dir is cleaned up.
		Arguments.require.notNull(dataStore)
				.notNullAndNotNone(taskRunDescriptor)
				.notNull(moduleInstanceDescriptor)
				.notNull(ensemble);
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
	 * Called by an activity to request another full pass after the current one.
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
	 * Does nothing in in-memory mode; a directory is cached only after creation succeeds, so a
	 * failure is tried again on the next call.
	 */
	public void ensureDirExists(File directory) throws IOException {
		if (isInMemoryFileTransfer()) {
			return;
		}
		if (existingDirs.contains(directory)) return;
		FileUtils.ensureDirExists(directory);
		existingDirs.add(directory);
	}

	/**
	 * Collects every series whose parameter forbids missing values but has missing periods and
	 * throws once listing all of them; headers of other types are not checked.
	 */
	public static void checkForMissingValues(TimeSeriesArrays timeSeriesArrays) throws GeneralAdapterException {
		StringBuilder errorMessage = new StringBuilder("Missing values not allowed but found for time series :\n");
		boolean missingFound = false;
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			TimeSeriesHeader header = timeSeriesArray.getHeader();
			if (FewsTimeSeriesHeader.class.isInstance(header)) {
				FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) header;
				if (!fewsTimeSeriesHeader.getParameter().isAllowMissing()) {
					Period[] missingValuePeriods = TimeSeriesUtils.getMissingValuePeriods(timeSeriesArray, true);
					if (missingValuePeriods.length != 0) {
						missingFound = true;
						errorMessage.append(fewsTimeSeriesHeader).append(" periods: ");
						for (Period missingValuePeriod : missingValuePeriods) {
							errorMessage.append(missingValuePeriod).append(", ");
						}
						errorMessage.append('\n');
					}
				}
			}
		}
		if (missingFound) {
			throw new GeneralAdapterException(errorMessage.toString());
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

	public boolean recycle(File file) {
		return recycle(file, false);
	}

	/**
	 * Reuse is only tried for an ensemble of one member other than ONLY_MAIN, with a temp dir and
	 * no state loop, and for disk files not in debug mode. On disk TempDirFactory decides; in
	 * memory a file under the temp dir is marked recyclable and, if a cached copy exists under its
	 * relative path, that copy replaces the export entry and true is returned.
	 */
	public boolean recycle(File file, boolean netCdf) {
		if (tempDir == null) return false;
		if (stateLoopDefined) return false;
		if (log.isDebugEnabled() && !isInMemoryFileTransfer()) {
			log.debug("File not recycled when debug enabled");
			return false;
		}
		if (ensemble == Ensemble.ONLY_MAIN) return false;
		if (ensemble.size() > 1) return false;
		if (!isInMemoryFileTransfer()) {
			return TempDirFactory.recycle(file, tempDir);
		}
		String filePath = file.getPath();
		if (!filePath.startsWith(tempDir.getPath())) {
			return false;
		}
		inMemoryRecyclableFiles.add(file);
		// Relative to the temp dir, keeping the leading separator: temp dir /tmp/GA_x and file
		// /tmp/GA_x/in/a.xml give "/in/a.xml".
		String relativePath = filePath.substring(tempDir.getPath().length());
		byte[][] chunks = RECYCLABLE_IN_MEMORY_FILES
				.computeIfAbsent(IdentityKey.from(workflowPluginActivity), key -> new ConcurrentHashMap<>())
				.get(relativePath);
		if (chunks == null) {
			return false;
		}
		if (netCdf) {
			CollectionUtils.replace(inMemoryExportNcFiles, file, chunks);
		} else {
			CollectionUtils.replace(inMemoryExportFiles, file, new ChunkedByteArrayInputStream(chunks, file));
		}
		return true;
	}

	public float getMissingValue() {
		return missingValue;
	}

	/**
	 * Returns without dump dirs or dump file dir. In-memory files are first written to their paths
	 * so they can be zipped; only on error is each dump dir zipped into its own file, and a
	 * failing zip is only logged.
	 */
	public void zipDumpDirectory(File dumpFileDir, boolean inCaseOfError) {
		if (dumpDirList.isEmpty()) return;
		if (dumpFileDir == null) return;

		// Timestamp pattern for the zip names, in the adapter's time zone.
		FastDateFormat sdf = FastDateFormat.getInstance("yyyy.MM.dd.HH.mm.ss", timeZone, Locale.US, null);
		dumpInMemoryFilesToDisk();
		List<String> listOfStringsForDetermineDumpZipName = new ArrayList<>();
		for (int i = 0, size = dumpDirList.size(); i < size; i++) {
			File dumpDir = getSourceDumpDir(dumpFileDir, dumpDirList.get(i));
			if (dumpDir != null && (inCaseOfError)) {
				File currentDumpFileDir = getDumpZipFile(dumpDir, dumpFileDir, sdf, listOfStringsForDetermineDumpZipName);

				try {
					log.debug("Start zipping directory %s to file %s.", dumpDir, currentDumpFileDir);
					try (ZipOutputStream zipOutputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(currentDumpFileDir))) {
						List<File> dirChildren = FileUtils.searchDirectoryStructure(dumpDir, FileUtils.ALL_FILES, true);
						ZipUtils.zipFiles(dirChildren, dumpDir, null, zipOutputStream, Long.MAX_VALUE, true);
					}
					log.debug("Finished zipping directory %s to file %s.", dumpDir, currentDumpFileDir);
				} catch (Exception e) {
					log.error("GA.Zipping.Error: Could not zip directory %s %s", dumpDir, e);
				}
			}
		}
	}

	/**
	 * Export, import and NetCDF entries are written to disk; empty ones are skipped by writeBytes,
	 * and any failure is logged.
	 */
	private void dumpInMemoryFilesToDisk() {
		if (!isInMemoryFileTransfer()) {
			return;
		}
		try {
			CollectionUtils.forEach(inMemoryExportNcFiles, (file, chunks) -> writeBytes(file, chunks));
			CollectionUtils.forEach(inMemoryImportNcFiles, (file, chunks) -> writeBytes(file, chunks));
			CollectionUtils.forEach(inMemoryExportFiles, (file, stream) -> writeBytes(file, stream.getChunks()));
			CollectionUtils.forEach(inMemoryImportFiles, (file, stream) -> writeBytes(file, stream.getChunks()));
		} catch (Exception e) {
			log.error("GA.Zipping.Error: Could not dump in memory files %s", e);
		}
	}

	private static void writeBytes(File file, byte[][] chunks) throws Exception {
		if (chunks.length == 0) {
			return;
		}
		FileUtils.ensureDirExists(file.getParentFile());
		FileUtils.writeBytes(file, chunks);
	}

	/**
	 * A dump dir is skipped when the dump output dir lies inside it, since the zip would then be
	 * written into the tree being zipped, or when it does not exist.
	 */
	private File getSourceDumpDir(File dumpFileDir, String dirToDump) {
		File directoryToZip = resolveRootFile(dirToDump);
		if (directoryToZip == null) return null;

		// Check if dump directory is not included in source dir list
		if (dumpFileDir.getPath().startsWith(directoryToZip.getPath())) {
			log.error("Config.Error:Dump file included in dump source directory list%nSource: %s%nDest: %s%n%s", directoryToZip, dumpFileDir, configFile);
			return null;
		}
		// Check if path to zip exists
		if (directoryToZip.exists()) {
			return directoryToZip;
		}
		log.error("Config.Error:Directory to dump to zip not exists%n%s%n%s", directoryToZip, configFile);
		return null;
	}

	/**
	 * The parts are joined with '_' and invalid name characters replaced, so module "M" and dir
	 * "work" at timestamp T give "M_work_T.zip"; the shared list is cleared on each call.
	 */
	private File getDumpZipFile(File dumpDir, File dumpFileDir, FastDateFormat sdf, List<String> listOfStringsForDetermineDumpZipName) {
		// Construct zip name: [forecastingShellId_] moduleId [_ensembleId] _ dirId _ timestampOfDump
		listOfStringsForDetermineDumpZipName.clear();
		String forecastingShellId = taskRunDescriptor.getRunTime().getForecastingShellId();
		if (forecastingShellId != null && !forecastingShellId.equals("none")) {
			listOfStringsForDetermineDumpZipName.add(forecastingShellId);
		}
		listOfStringsForDetermineDumpZipName.add(moduleInstanceDescriptor.getId());
		if (activeEnsemble != Ensemble.ONLY_MAIN) {
			listOfStringsForDetermineDumpZipName.add(activeEnsemble.toString());
		}
		listOfStringsForDetermineDumpZipName.add(dumpDir.getName());
		listOfStringsForDetermineDumpZipName.add(sdf.format(System.currentTimeMillis()));
		return new File(dumpFileDir, FileUtils.replaceInvalidFileNameChars(TextUtils.join(listOfStringsForDetermineDumpZipName, '_', (char) 0), '_') + ".zip");
	}

	void clearExistingDirsCache() {
		existingDirs.clear();
	}

	/**
	 * Null in file mode; the returned file starts empty and on close stores its chunks as the
	 * NetCDF export entry for file.
	 */
	ChunkedArrayRandomAccessFile getExportRaf(File file) {
		if (!isInMemoryFileTransfer()) {
			return null;
		}
		return new ChunkedArrayRandomAccessFile(file.getName(), (byte[][]) Clasz.byteArrays.emptyArray()) {
			@Override
			public void close() throws IOException {
				super.close();
				CollectionUtils.extend(inMemoryExportNcFiles, file, super.chunks);
			}
		};
	}

	/**
	 * In-memory only: the import slot must have been registered, else IllegalStateException, and
	 * an empty slot means nothing was written, giving FileNotFoundException.
	 */
	ChunkedArrayRandomAccessFile getImportRaf(File file) throws Exception {
		if (!isInMemoryFileTransfer()) {
			return null;
		}
		byte[][] chunks = inMemoryImportNcFiles.get(file);
		if (chunks == null) {
			throw new IllegalStateException();
		}
		ChunkedArrayRandomAccessFile raf = (ChunkedArrayRandomAccessFile) ObjectUtils.ignoreCloseable(new ChunkedArrayRandomAccessFile(file.getPath(), chunks));
		if (raf.length() == 0) {
			throw new FileNotFoundException("File not written by export activity " + file);
		}
		return raf;
	}

	/**
	 * On disk the file must exist; in memory it counts as written if the adapter created it or its
	 * import stream holds bytes.
	 */
	boolean isImportFileWritten(File file) {
		if (!isInMemoryFileTransfer()) {
			return file.exists();
		}
		if (inMemoryCreatedFilesByAdapter.containsKey(file)) {
			return true;
		}
		ChunkedByteArrayOutputStream stream = inMemoryImportFiles.get(file);
		return stream != null && stream.size() > 0;
	}

	/**
	 * Files created by the adapter come first; otherwise the import stream must already be closed
	 * before it can be read.
	 */
	FastBufferedInputStream getImportStream(File file) throws Exception {
		if (!isInMemoryFileTransfer()) {
			return FileUtils.newBufferedInputStream(file);
		}
		byte[][] chunks = inMemoryCreatedFilesByAdapter.get(file);
		if (chunks != null) {
			return new ChunkedByteArrayInputStream(chunks, file);
		}

		ChunkedByteArrayOutputStream outputStream = inMemoryImportFiles.get(file);
		if (outputStream != null && outputStream.isClosed()) {
			return outputStream.toInputStream();
		}
		throw new FileNotFoundException("In memory file not found " + file);
	}

	/**
	 * In memory, the stream's chunks are published as an export entry; for recyclable files they
	 * first go through CollectionUtils.intern into the shared cache under their temp-dir relative
	 * path, and the chunks it returns are used.
	 */
	FastBufferedOutputStream getExportStream(File file) throws Exception {
		if (!isInMemoryFileTransfer()) {
			return FileUtils.newBufferedOutputStream(file);
		}
		return new ChunkedByteArrayOutputStream(1028L, 10240L, file, stream -> {
			byte[][] chunks = stream.getChunks();
			if (inMemoryRecyclableFiles.contains(file)) {
				String relativePath = file.getPath().substring(tempDir.getPath().length());
				chunks = (byte[][]) CollectionUtils.intern(
						RECYCLABLE_IN_MEMORY_FILES.computeIfAbsent(IdentityKey.from(workflowPluginActivity), key -> new ConcurrentHashMap<>()),
						relativePath,
						chunks);
			}
			inMemoryExportFiles.put(file, new ChunkedByteArrayInputStream(chunks, file));
		});
	}

	/**
	 * Writes content with the serializer matching its interface: file serializers write the file
	 * themselves and get no stream, others write into getExportStream, which may be in memory. A
	 * serializer that is a FileFilter must accept the file; one that takes a virtual output dir
	 * can create further files beside the main one, which are returned.
	 */
	@SuppressWarnings("unchecked")
	public <C> File[] write(File file, C content, Serializer<C> serializer) throws IOException {
		if (serializer instanceof FileFilter && !((FileFilter) serializer).accept(file)) {
			throw new IOException(file + " is not accepted by " + serializer.getClass().getSimpleName());
		}
		ArrayList<File> newlyCreatedFiles = null;
		VirtualOutputDir outDir;
		if (serializer instanceof VirtualOutputDirConsumer) {
			newlyCreatedFiles = new ArrayList<>();
			outDir = createVirtualOutputDir(file.getParentFile(), newlyCreatedFiles);
			((VirtualOutputDirConsumer) serializer).setVirtualOutputDir(outDir);
		} else {
			outDir = null;
		}
		try (FastBufferedOutputStream outputStream = serializer instanceof FileSerializer
				? null
				: getExportStream(file)) {
			if (serializer instanceof XmlSerializer && XmlUtils.isFastInfoset(file)) {
				try (AutoCloseableXMLStreamWriter writer = XmlUtils.createStreamWriter(outputStream, file.getPath())) {
					((XmlSerializer<C>) serializer).serialize(content, writer, file.getPath());
				}
			} else if (serializer instanceof XmlSerializer) {
				try (AutoCloseableXMLStreamWriter writer = XmlUtils.createStreamWriter(outputStream, file.getPath())) {
					((XmlSerializer<C>) serializer).serialize(content, writer, file.getPath());
				}
			} else if (serializer instanceof TextSerializer) {
				try (LineWriter writer = new LineWriter(outputStream, null)) {
					((TextSerializer<C>) serializer).serialize(content, writer, file.getPath());
				}
			} else if (serializer instanceof BinarySerializer) {
				((BinarySerializer<C>) serializer).serialize(content, outputStream, file.getPath());
			} else if (serializer instanceof FileSerializer) {
				((FileSerializer<C>) serializer).serialize(content, file);
			} else {
				throw new UnsupportedOperationException("Unknown serializer interface " + serializer.getClass().getName());
			}
		} catch (UnsupportedOperationException e) {
			// The interrupt state is checked before rethrowing, so an interrupted thread can
			// surface as an interruption instead of a plain I/O error.
			ThreadUtils.checkInterrupted();
			throw e;
		} catch (Exception e) {
			ThreadUtils.checkInterrupted();
			throw new IOException(e.getMessage() + '\n' + file, e);
		} finally {
			// Closing the virtual dir closes any streams the serializer left open.
			if (outDir != null) {
				outDir.close();
			}
		}
		return (File[]) Clasz.files.newArrayFrom(newlyCreatedFiles);
	}

	/**
	 * Streams handed out are tracked in closeables until they are closed; a closed stream removes
	 * itself from the list.
	 */
	private VirtualOutputDir createVirtualOutputDir(File directory, List<File> newlyCreatedFiles) {
		Arguments.require.notNull(directory);
		return new VirtualOutputDir() {

			private final List<Closeable> closeables = new ArrayList<>(3);

			@Override
			public String getName() {
				return directory.getPath();
			}

			@Override
			public LineWriter getWriter(String name) throws IOException {
				return new LineWriter(getOutputStream(name), null);
			}

			@Override
			public FastBufferedOutputStream getOutputStream(String name) throws IOException {
				File file = getFile(name);
				// AutoCloseOnFailure closes the new stream if anything fails before markSuccessful
				// registers it.
				try (AutoCloseOnFailure autoClose = new AutoCloseOnFailure(new AsynchronousOutputStream(getExportStream(file)) {
					@Override
					public void close() throws IOException {
						CollectionUtils.removeLastReference(closeables, this);
						super.close();
					}
				})) {
					if (newlyCreatedFiles != null) {
						newlyCreatedFiles.add(file);
					}
					return (FastBufferedOutputStream) autoClose.markSuccessful(closeables::add);
				} catch (IOException e) {
					throw e;
				} catch (Exception e) {
					throw new IOException(e.getMessage(), e);
				}
			}

			@Override
			public void delete(String name) {
				// no-op
			}

			@Override
			public void close() throws IOException {
				// Iterates a copy because each close removes its stream from closeables.
				for (Closeable closeable : new ArrayList<>(closeables)) {
					closeable.close();
				}
			}

			// A name with any path separator is taken as is; a plain name is placed in directory.
			private File getFile(String name) {
				if (name.indexOf('\\') != -1 || name.indexOf('/') != -1) {
					return new File(name);
				}
				return new File(directory, name);
			}
		};
	}

	/**
	 * On disk FileUtils.parse is used. In memory the import stream content is parsed with the
	 * reader type the parser's interface needs, through ObjectUtils.toMultiPass for repeated
	 * passes, and file parsers are refused; errors carry the XML location or line number of the
	 * reader in use.
	 */
	@SuppressWarnings("unchecked")
	public <H> void parse(File file, Parser<H> parser, H content) throws IOException {
		if (!isInMemoryFileTransfer()) {
			FileUtils.parse(file, parser, content);
			return;
		}

		if (parser instanceof FileFilter && !((FileFilter) parser).accept(file)) {
			throw new IOException(file + " is not accepted by " + parser.getClass().getName());
		}
		ChunkedByteArrayOutputStream chunkedByteArrayOutputStream = inMemoryImportFiles.get(file);
		if (chunkedByteArrayOutputStream.size() == 0) {
			throw new FileNotFoundException(file.getPath());
		}
		FastBufferedInputStream inputStream = chunkedByteArrayOutputStream.toInputStream();
		// Holds the reader in use so the catch block can report where parsing failed.
		AtomicReference<Object> currentReference = new AtomicReference<>(null);
		try {
			VirtualInputDir inputDir;
			if (parser instanceof VirtualInputDirConsumer) {
				inputDir = createVirtualInputDir(file.getParentFile());
				((VirtualInputDirConsumer) parser).setVirtualInputDir(inputDir);
			} else {
				inputDir = VirtualInputDir.NONE;
			}
			try {
				if (parser instanceof XmlParser) {
					if (XmlUtils.isFastInfoset(file)) {
						ObjectUtils.toMultiPass(parser).forEach(() -> {
							try (AutoCloseableXMLStreamReader reader = XmlUtils.createStreamReader(inputStream, file.getPath())) {
								currentReference.set(reader);
								((XmlParser<H>) parser).parse(reader, file.getPath(), content);
							}
						});
					} else {
						ObjectUtils.toMultiPass(parser).forEach(() -> {
							try (AutoCloseableXMLStreamReader reader = XmlUtils.createStreamReader(new LineReader(inputStream))) {
								currentReference.set(reader);
								((XmlParser<H>) parser).parse(reader, file.getPath(), content);
							}
						});
					}
					return;
				} else if (parser instanceof TextParser) {
					ObjectUtils.toMultiPass(parser).forEach(() -> {
						try (LineReader reader = new LineReader(inputStream)) {
							currentReference.set(reader);
							((TextParser<H>) parser).parse(reader, file.getPath(), content);
						}
					});
					return;
				} else if (parser instanceof BinaryParser) {
					ObjectUtils.toMultiPass(parser).forEach(() -> ((BinaryParser<H>) parser).parse(inputStream, FileUtils.getVirtualFileName(file), content));
					return;
				} else if (parser instanceof FileParser) {
					throw new Exception("File parser not supported for in memory file transfer");
				}
			} finally {
				inputDir.close();
			}
		} catch (Exception e) {
			if (currentReference.get() instanceof XMLStreamReader) {
				throw new IOException(ExceptionUtils.getMessage(e) + " at " + XmlUtils.getXmlStreamReaderLocationInfo((XMLStreamReader) currentReference.get()), e);
			} else if (currentReference.get() != null) {
				throw new IOException(ExceptionUtils.getMessage(e) + " at " + ((LineReader) currentReference.get()).getFileAndLineNumber(), e);
			}
			throw new IOException(ExceptionUtils.getMessage(e) + " at " + FileUtils.getVirtualFileName(file), e);
		}
		// Reached only when the parser implements none of the known interfaces.
		throw new UnsupportedOperationException("Not supported for " + parser.getClass().getName());
	}

	/**
	 * Looks a file up first among the import streams, when non-empty, then among the
	 * adapter-created files.
	 */
	private VirtualInputDir createVirtualInputDir(File directory) {
		Arguments.require.notNull(directory);
		return new VirtualInputDir() {

			@Override
			public String getName() {
				return directory.getName();
			}

			@Override
			public boolean exists(String name) {
				File file = getFile(name);
				ChunkedByteArrayOutputStream chunkedByteArrayOutputStream = inMemoryImportFiles.get(file);
				if (chunkedByteArrayOutputStream != null && chunkedByteArrayOutputStream.size() > 0) {
					return true;
				}
				return inMemoryCreatedFilesByAdapter.containsKey(file);
			}

			@Override
			public LineReader getReader(String name) throws IOException {
				return new LineReader(getInputStream(name));
			}

			@Override
			public FastBufferedInputStream getInputStream(String name) throws IOException {
				File file = getFile(name);
				ChunkedByteArrayOutputStream chunkedByteArrayOutputStream = inMemoryImportFiles.get(file);
				if (chunkedByteArrayOutputStream != null && chunkedByteArrayOutputStream.size() > 0) {
					return chunkedByteArrayOutputStream.toInputStream();
				}
				byte[][] chunks = inMemoryCreatedFilesByAdapter.get(file);
				if (chunks != null) {
					return new ChunkedByteArrayInputStream(chunks, name);
				}
				throw new FileNotFoundException("in memory file not found " + file);
			}

			@Override
			public void close() {
			}

			// Absolute names are used as is; a relative name keeps only its last part, so
			// "sub/a.xml" resolves to a.xml in directory.
			private File getFile(String name) {
				File file = new File(name);
				if (file.isAbsolute()) {
					return file;
				}
				return new File(directory, file.getName());
			}
		};
	}

	boolean isInMemoryFileTransfer() {
		return inMemoryFileTransfer;
	}

	/**
	 * Must be set before in-memory recycling, since the cache key is this object's identity.
	 */
	public void setWorkflowPluginActivity(WorkflowPluginActivity workflowPluginActivity) {
		this.workflowPluginActivity = workflowPluginActivity;
	}
}
