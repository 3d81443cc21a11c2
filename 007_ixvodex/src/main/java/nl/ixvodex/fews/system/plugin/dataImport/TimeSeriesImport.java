/*
 * Imports time series into the data store as a workflow plugin, reading from a local or remote
 * folder (through Commons VFS), a JDBC connection or a server URL. run unmarshals the import
 * configuration, creates one TimeSeriesView and calls runImportTask once per configured import.
 * Each task builds a fresh Current holding the parser, the content handler, filters and options,
 * then hands settings to the parser through the consumer interfaces it implements. importSource
 * then feeds every file, connection or URL, wrapped in a VirtualFile, through importResource into
 * the content handler, which may be wrapped to fix time, forecast time, location, parameter or
 * ensemble member taken from the file name. Per-task counters end up in an ImportStatusData that
 * run stores after all tasks finish.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;

import nl.ixvodex.fews.castor.CommentComplexType;
import nl.ixvodex.fews.castor.CommentIgnoreFilter;
import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.ExternUnit;
import nl.ixvodex.fews.castor.InterpolateSerie;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence3;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice3;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice6;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequence;
import nl.ixvodex.fews.castor.TimeSeriesImportRun;
import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.UserAndPassword;
import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.ModuleDataSetUpdater;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionConfigHistoricalEventImport;
import nl.ixvodex.fews.system.data.config.region.RegionConfigHistoricalEventsParser;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.timeDelays.TimeDelays;
import nl.ixvodex.fews.system.data.config.timetolerance.TimeTolerances;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.tables.ImportStatusTable;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.libx.vfs.VFSInputDir;
import nl.ixvodex.libx.vfs.VFSUtils;
import nl.ixvodex.libx.vfs.ZFileProvider;
import nl.ixvodex.netcdf.NetcdfGridDatasetTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfGridDatasetTimeSeriesParser.FileFormat;
import nl.ixvodex.netcdf.NetcdfTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfUnstructuredGridDatasetTimeSeriesParser;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.timeseriesparsers.GeneralCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.NwsDataCardTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.QboSoiClimateIndexTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.WW3SpectrumTimeSeriesParser;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ColumnSeparatorConsumer;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateTimePatternConsumer;
import nl.ixvodex.util.DecimalSeparatorConsumer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileNamePatternConsumer;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.GridCornerType;
import nl.ixvodex.util.GridStartPointConsumer;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SchemaSourceProvider;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TrimPeriodToLastImportedTimeStepConsumer;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.CharsetProvider;
import nl.ixvodex.util.io.DatabaseParser;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.io.VirtualInputDirConsumer;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.io.auth.AuthProvider;
import nl.ixvodex.util.io.auth.AuthProviderConsumer;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.LockableContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandlerDelay;
import nl.ixvodex.util.timeseries.TimeSeriesFillers;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadataConsumer;

import org.apache.commons.vfs.CacheStrategy;
import org.apache.commons.vfs.FileDepthSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.cache.DefaultFilesCache;
import org.apache.commons.vfs.impl.StandardFileSystemManager;
import org.apache.commons.vfs.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs.provider.local.LocalFile;
import org.apache.commons.vfs.provider.sftp.SftpFileSystemConfigBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Instance state is split between fields that live for the whole run (view, region config, task
 * run descriptor) and the Current object that runImportTask replaces for every import task; most
 * private methods read their inputs from these fields rather than from parameters, so they depend
 * on being called after the fields they read are set.
 */
public class TimeSeriesImport implements WorkflowPlugin {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Read once when the class loads; when the keepImportedFiles system property is exactly
	 * "true", isDeleteImportedFiles returns false for every task, so imported files are copied to
	 * the backup or failed folder instead of moved and are never deleted.
	 */
	private static final boolean KEEP_IMPORTED_FILES_ALWAYS = "true".equals(System.getProperty("keepImportedFiles"));
	/**
	 * Serves two tag syntaxes: parseComment uses its first character as both opening and closing
	 * delimiter of tags such as %FILE_NAME%, and replaceTags prefixes it to TIME_ZERO_TAG or
	 * RELATIVE_TIME_IN_SECONDS_TAG as the opening delimiter and uses it alone as the closing one.
	 */
	private static final String TAG_SEPARATOR_CHARACTER = "%";
	private static final String TIME_ZERO_TAG = "TIME_ZERO";
	private static final String RELATIVE_TIME_IN_SECONDS_TAG = "RELATIVE_TIME_IN_SECONDS";

	/**
	 * Static cache of compiled XML schemas keyed by parser class, shared by every instance;
	 * validateFile fills it with putIfAbsent, so when two imports compile the same schema at once
	 * the first stored one stays in the map while each still validates with its own copy.
	 */
	private static final ConcurrentMap<Class, Schema> SCHEMAS = new ConcurrentHashMap<Class, Schema>();
	/**
	 * Package prefixes handed to ModuleDataSetUpdater and BinDirClassLoader together with this
	 * class's loader. The JDBC driver loader passes its own list without nl.ixvodex.util.
	 */
	private static final String[] REDIRECT_CLASSES = {"nl.ixvodex.util", "org.apache.log4j", "org.apache.logging.log4j", "com.sun.jna"};

	//Global
	private TaskRunDescriptor taskRunDescriptor = null;
	private ConfigFile configFile = null;
	private TimeSeriesView timeSeriesView = null;
	private RegionConfig regionConfig = null;

	/**
	 * Reset to true at the start of each task and cleared by any folder, connection or server
	 * setup failure or by any failed file; it only decides whether the "not fully successful"
	 * warning is logged at the end of runImportTask.
	 */
	private boolean lastImportTaskFullySuccessful = true;
	/**
	 * Per-file result flag: importAndCloseVirtualFile resets it for each file, exceptions,
	 * unmappable series or locations and rejected samples clear it, and it then decides between
	 * filesImportedCount and filesFailedCount and, in importFolderObject, between the backup and
	 * the failed folder.
	 */
	private boolean lastFileImportFullySuccessful = true;
	/**
	 * Decides whether a local file is moved at the end of its loop step in importFolderObject: it
	 * is set false before each local file and set true again by importAndCloseVirtualFile or by
	 * the empty or corrupt archive branches, so a file skipped by the name filters stays in the
	 * import folder.
	 */
	private boolean anyFileAccessedOrCorrupt = true;
	/**
	 * Text stored as the last imported item in the status row: a file's base name, "jdbc" for
	 * database imports or "none" when nothing was read; for server imports getLastFileImportedText
	 * may replace it with a formatted time.
	 */
	private String lastFileImported = "none";
	/**
	 * Both counters are zeroed per task and raised once per file by importAndCloseVirtualFile or
	 * the deprecated folder path; they are reported in the status row and gate the action log
	 * event and the unqueried properties warning.
	 */
	private int filesImportedCount = 0;
	private int filesFailedCount = 0;

	//Current
	private Current current = null;
	/**
	 * Created just before importSource and closed and set back to null right after it, so it is
	 * only usable while a task is reading its source, including the archive folders opened in
	 * importFolderObject.
	 */
	private StandardFileSystemManager fileSystemManager = null;
	/**
	 * Kept across files and passed back as the last argument of FastDateFormat.getInstance on
	 * every parseComment call.
	 */
	private FastDateFormat commentDateFormat = null;
	private DataStore dataStore = null;
	private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
	private boolean logWarningsToSeparateFile = false;
	/**
	 * When set from the general charset element it overrides the parser's own charset for text
	 * parsers in importFile; runImportTask clears it at the start of every task.
	 */
	private Charset charset = null;
	/**
	 * Set true only by the server branch of importSource; it makes getLastFileImportedText report
	 * the latest imported time instead of a file name.
	 */
	private boolean serverImport = false;

	/**
	 * The same format writes the last-imported text of server imports and parses it back in
	 * trimPeriodByLastImported, so any change must keep both directions compatible; it always uses
	 * GMT and millisecond precision regardless of the import time zone.
	 */
	public static final FastDateFormat LAST_IMPORTED_FORMAT = FastDateFormat
			.getInstance("yyyy-MM-dd HH:mm:ss:SSS", TimeZoneUtils.GMT, Locale.US, null);

	/**
	 * Built in importFromFolder for the folder URL scheme and reused when archives inside that
	 * folder are opened as folders.
	 */
	private FileSystemOptions fileSystemOptions = null;
	/**
	 * Negated FewsCalendar time delay of the default time zone; when non-zero,
	 * lockContentHandlerForFieldsAndApplyWaterCoachDelay wraps the import content handler in a
	 * TimeSeriesContentHandlerDelay with this value.
	 */
	private long waterCoachTimeDelayMillis = 0;

	public void run(
			DataStore dataStore,
			TaskRunDescriptor taskRunDescriptor,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			Ensemble ensemble,
			ConfigFile configFile
	) throws Exception {
		// Partitioned ensemble runs and ensemble loops are rejected before any state is set, so no
		// view is created and nothing is stored for them.
		if (log.isDebugEnabled()) {
			log.debug("Time series import started " + moduleInstanceDescriptor);
		}

		if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
			throw new Exception("It is not allowed to run the import module from a partitioned ensemble forecast");

		if (taskRunDescriptor.getRunTime().isRunningInEnsembleLoop())
			throw new Exception("It is not allowed to run the import module from an ensemble loop");

		if (configFile == null)
			throw new Exception("Could not get configuration for " + moduleInstanceDescriptor);

		this.taskRunDescriptor = taskRunDescriptor;
		regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		this.configFile = configFile;
		// All import tasks come from this one unmarshalled configuration; each get_import entry is
		// run by runImportTask in order.
		TimeSeriesImportRun importRun = (TimeSeriesImportRun) this.configFile.unmarshal(
				TimeSeriesImportRun.class,
				taskRunDescriptor
		);
		this.dataStore = dataStore;
		timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		// These view settings are applied once here and shared by every task of this run: existing
		// persistent values, flags and comments are preserved, and completed-missing values do not
		// replace existing values.
		timeSeriesView.setPreservePersistentValues(true);
		timeSeriesView.setPreservePersistentFlagsAndComments(true);
		timeSeriesView.setPreserveExistingValueWhenOverwrittenWithCompletedMissing(true);
		timeSeriesView.setLogWarningWhenOverwritingNonMissingWithMissing(true);
		timeSeriesView.setExternalCommentsVisible(true);
		// The delay is negated here, so a positive calendar delay becomes a negative shift handed
		// to TimeSeriesContentHandlerDelay.
		waterCoachTimeDelayMillis = -new FewsCalendar(TimeZone.getDefault()).getTimeDelayMillis();
		// One slot per configured import; tasks that return null leave their slot null and
		// removeNull drops them before storage.
		ImportStatusData[] importStatusDatas = new ImportStatusData[importRun.get_importCount()];
		for (int i = 0, n = importRun.get_importCount(); i < n; i++) {
			ImportStatusData importStatusData = runImportTask((TimeSeriesImportRunComplexType) importRun.get_import(i));
			importStatusDatas[i] = importStatusData;
			// Termination is checked after each whole task; throwing here skips the status storage
			// below, so statuses of tasks already finished in this run are not written.
			if (taskRunDescriptor.isTerminateRequested()) {
				throw new Interruption();
			}

			if (log.isDebugEnabled() && importStatusData != null) {
				log.debug(importStatusData.getFilesImportedCount() + " files imported for data feed " + importStatusData.getDataFeedId());
			}
		}
		// A storage failure is only logged, so the run still counts as finished even when no
		// status row was written.
		try {
			dataStore.getRunsStorage().getImportStatusStorage()
					.addAll(ImportStatusData.clasz.removeNull(importStatusDatas));
		} catch (DataStoreException e) {
			log.error("TimeSeriesImport.Error: error adding import status " + ExceptionUtils.getMessage(e), e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Time series import finished " + moduleInstanceDescriptor);
		}
	}

	/**
	 * Runs one configured import and returns its status row, or null when the configuration is
	 * invalid, when trimming by last import meets mixed historical and forecast sets, when a
	 * header-consuming parser gets no wanted headers, or when data feed info is disabled. The
	 * order matters: parser creation, content handler setup, parser injection, source import,
	 * closing the handler, writing the cached arrays and building the status.
	 */
	private ImportStatusData runImportTask(TimeSeriesImportRunComplexType importRun) throws Exception {
		// Every import task starts from a fresh Current and zeroed counters. Only the file
		// system fields carry over between tasks of one run.
		current = new Current();
		lastFileImported = "none";
		filesFailedCount = 0;
		filesImportedCount = 0;
		lastImportTaskFullySuccessful = true;
		serverImport = false;
		charset = null;
		TimeSeriesImportGeneralComplexType generalElement = importRun.getGeneral();

		//This will be the default charset but can be overruled by parsers that implement CharsetProvider
		CharsetEnumStringType charsetEnum = generalElement.getCharset();
		if (charsetEnum != null) {
			charset = Charset.forName(charsetEnum.toString());
		}
		logWarningsToSeparateFile = generalElement.getLogWarningsToSeparateFile();
		current.validate = generalElement.getValidate();
		timeSeriesView.setLogInfoAboutModifiedPart(generalElement.getReportChangedValues());

		// The choice is exclusive: configured time series sets win, otherwise a location set id is
		// looked up, otherwise the explicit location ids are collected into a set, so duplicate
		// ids count once; with none of these both sets and locations stay null.
		TimeSeriesImportRunComplexTypeChoice timeSeriesChoice = importRun.getTimeSeriesImportRunComplexTypeChoice();
		TimeZone timeZone = taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone();
		try {
			this.current.sets = null;
			if (timeSeriesChoice != null) {
				if (timeSeriesChoice.getTimeSeriesSetCount() > 0) {
					this.current.sets = TimeSeriesSets.createForImportFromCastor(
							timeSeriesChoice.getTimeSeriesSet(),
							regionConfig,
							configFile,
							timeZone);
				} else if (timeSeriesChoice.getLocationSetId() != null) {
					this.current.locations = regionConfig.getLocationSets()
							.get(timeSeriesChoice.getLocationSetId());
				} else if (timeSeriesChoice.getLocationId().length > 0) {
					String[] locationArray = timeSeriesChoice.getLocationId();
					Set<String> locationIds = new HashSet<>();
					locationIds.addAll(Arrays.asList(locationArray));
					this.current.locations = regionConfig.getLocations().get(locationIds);
				}
			}
		} catch (ValidationException e) {
			log.error("TimeSeriesImport.Error: config.file invalid, " + ExceptionUtils.getMessage(e) + "\n" + configFile, e);
			return null;
		}

		// Temporary imports create temporary parameters for unknown ids in the extern unit and
		// interpolation lists and set the content handler type to TEMPORARY.
		this.current.temporary = timeSeriesChoice != null && timeSeriesChoice.getTemporary();
		//Default expiry times
		if (generalElement.getExpiryTime() != null) {
			// The configured span is capped at one hundred maximal years before it reaches the
			// view; Long.MIN_VALUE below marks "not configured".
			long generalDefaultExpiryTimeSpanMillis = CastorUtils.getMaximumMillisCastorCalendarTimeSpan(generalElement
					.getExpiryTime());
			//limit to 100 years
			current.defaultExpiryTimeSpanMillis = Math
					.min(generalDefaultExpiryTimeSpanMillis, 100 * TimeUnit.YEAR.getMaximumMillis());
			if (generalElement.getExpiryTime() != null) {
				log.debug("TimeSeriesImport.Warn: General default expiry time of " + TimeSpan.formatTimeSpan(
						generalDefaultExpiryTimeSpanMillis, new ArrayList<String>()) + " configured in config file " + configFile);
			}
		} else {
			current.defaultExpiryTimeSpanMillis = Long.MIN_VALUE;
		}
		// -1 marks that no synch level is configured; the value goes to the view as its default
		// sync level.
		this.current.defaultSyncLevel = generalElement.hasSynchLevel() ? generalElement.getSynchLevel() : -1;

		// The data feed id may stay null here; importFromFolder, importFromJdbc and
		// importFromServer then fill in the folder name, "database" or "server".
		current.disableDataFeedInfo = false;
		current.dataFeedId = null;
		if (generalElement.getTimeSeriesImportGeneralComplexTypeChoice7() != null) {
			current.dataFeedId = generalElement.getTimeSeriesImportGeneralComplexTypeChoice7().getDataFeedId();
			current.disableDataFeedInfo = generalElement.getTimeSeriesImportGeneralComplexTypeChoice7()
					.getDisableDataFeedInfo() != null;
		}

		// initParser must run before initImportContentHandler, which checks the parser class for
		// historical events, skipFirstLinesCount and gotoLineWhichStartsWith.
		initParser(generalElement, generalElement.getTimeSeriesImportGeneralComplexTypeChoice());
		UserAndPassword userAndPassword = generalElement.getUserAndPassword();
		TimeSeriesImportGeneralComplexTypeChoice3 httpAuthenticationChoice = generalElement
				.getTimeSeriesImportGeneralComplexTypeChoice3();
		// With an HTTP authentication choice only the auth provider is set and username and
		// password stay null; otherwise the plain user and password are kept for JDBC and server
		// parsers.
		if (httpAuthenticationChoice != null) {
			current.authProvider = CastorUtils.createAuthProviderFromCastor(
					httpAuthenticationChoice, userAndPassword
			);
		} else {
			current.username = userAndPassword == null ? null : userAndPassword.getUser();
			current.password = CastorUtils.getPassword(userAndPassword);
		}

		// Without an import time zone GMT is used; getPeriod and every file name date format
		// created later read this value, so it has to be set before them.
		current.timeZone = generalElement.getImportTimeZone() == null ?
				TimeZoneUtils.GMT :
				CastorUtils.createTimeZoneFromCastor(generalElement.getImportTimeZone());
		current.missingValues = generalElement.getMissingValue();
		current.traceValues = generalElement.getTraceValue();
		current.cumulativeSumParameters = getCumulativeSumParameters(importRun.getExternUnit());
		current.interpolationParameters = getInterpolationParameters(importRun.getInterpolateSerie(),
				current.temporary
		);
		// Table metadata may name its own parsers; the supplier creates them lazily through
		// getParser with the "SW" grid start point and no general element.
		current.tableMetadata = TableMetadataCastorUtils.createTimeSeriesTableMetadata(
				generalElement.getTable(),
				name -> () -> getParser((String) name, "SW", null),
				regionConfig.getFlagSourceColumns(),
				false
		);
		current.properties = CastorUtils.createPropertiesFromCastor(importRun.getProperties(),
				configFile.getShortUrl()
		);
		// One bit per configured property; the wrapped properties set the bit of each index a
		// parser queries, and after the import the never-queried ones are reported if any file was
		// imported or failed.
		current.queriedPropertiesBitSet = BinaryUtils.createBitSet(current.properties.size(), null);
		current.properties = current.properties.withQueriedConsumer(
				index -> BinaryUtils.setBit(current.queriedPropertiesBitSet, index));
		current.gridStartPoint = generalElement.getGridStartPoint();
		current.deleteImportedFiles = isDeleteImportedFiles(generalElement);

		// A relative forecast time turns into an absolute forecast time of time zero plus the
		// offset, which lockForecastTime then applies to every file in place of a file name
		// pattern; Long.MIN_VALUE means none.
		RelativeTimeComplexType forecastTime = generalElement.getRelativeForecastTime();
		if (forecastTime != null) {
			long relativeTime = CastorUtils.getRelativeTimeFromCastor(forecastTime);
			current.overrulingForecastTime = taskRunDescriptor.getTime0() + relativeTime;
		} else {
			current.overrulingForecastTime = Long.MIN_VALUE;
		}

		timeSeriesView.setDefaultExpiryTimeSpanMillis(current.defaultExpiryTimeSpanMillis);
		timeSeriesView.setDefaultSyncLevel(current.defaultSyncLevel);

		//Get tolerances
		TimeTolerances timeTolerances = TimeTolerances.createFromCastor(importRun.getTolerance(), regionConfig);
		// The largest tolerance widens the import period on both sides, e.g. a period from T to
		// T+24h with a 1h tolerance gives a filter period from T-1h to T+25h.
		long maxTimeTolerance = timeTolerances.getMaximumTolerance();

		current.period = getPeriod(generalElement);
		if (log.isDebugEnabled() && current.period != Period.ANY_TIME) {
			log.debug("Import period " + current.period);
		}
		Period filterPeriod = current.period.extendWith(maxTimeTolerance, maxTimeTolerance);
		// Delays are dropped for the whole task (set to null) as soon as any set holds samples or
		// external forecasting series, even if other sets could use them.
		TimeDelays timeDelays = TimeDelays.createFromCastor(importRun.getDelay(), regionConfig);
		if (timeDelays != TimeDelays.NONE && current.sets != null) {
			for (int i = 0; i < current.sets.size(); i++) {
				TimeSeriesSet set = current.sets.get(i);
				// Samples not supported.
				if (set.getValueType() == TimeSeriesValueType.SAMPLE) {
					log.error(
							"Config.Error: Delay not supported when importing samples, the Delay will be ignored !");
					timeDelays = null;
				}
				if (set.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
					log.error("Config.Error: Delay not supported when importing timeseries set of type 'External Forecasting', the Delay will be ignored !");
					timeDelays = null;
				}
			}
		}
		// The handler gets the tolerance-extended period, not current.period, so values within
		// tolerance of the edges still reach it.
		initImportContentHandler(importRun, generalElement, timeTolerances, timeDelays, filterPeriod);

		// Each optional capability is handed over only when the parser implements the matching
		// consumer interface; parsers without it silently ignore the setting.
		if (current.timeSeriesParser instanceof PropertiesConsumer) {
			((PropertiesConsumer) current.timeSeriesParser).setProperties(current.properties);
		}

		if (current.timeSeriesParser instanceof AuthProviderConsumer) {
			((AuthProviderConsumer) current.timeSeriesParser).setAuthTokenProvider(current.authProvider);
		}

		if (current.timeSeriesParser instanceof RegionConfigConsumer) {
			((RegionConfigConsumer) current.timeSeriesParser).setRegionConfig(regionConfig);
		}

		// Alphanumeric values are kept by the General CSV parser when no sets are configured or
		// any set has enumeration parameters, so enumeration labels are not dropped.
		if (current.timeSeriesParser instanceof GeneralCsvTimeSeriesParser && (current.sets == null || ParameterUtils
				.containsEnumerationValues(current.sets.getParameters()))) {
			// Allow enumerations by not skipping alphanumeric values in General CSV time series parser.
			((GeneralCsvTimeSeriesParser) current.timeSeriesParser).setSkipAlphanumericValues(false);
		}

		//set column and decimal separators if parser supports it
		injectDecimalAndColumnSeparator();
		// Both injections log a configuration error and leave the parser unchanged when it lacks
		// the needed consumer interface.
		injectDateTimePattern();
		//set period
		if (current.timeSeriesParser instanceof PeriodConsumer) {
			//Check if we need to adjust the period so we parse only the records that have been added since last import,
			//only allowed when the sets contain only external historical OR only external forecast
			if (current.timeSeriesParser instanceof TrimPeriodToLastImportedTimeStepConsumer && current.dataFeedId != null) {
				if (!isOnlyExternalHistoricalOrForecast()) {
					return null;
				}
				filterPeriod = trimPeriodByLastImported(filterPeriod);
			}
			PeriodConsumer parser = (PeriodConsumer) current.timeSeriesParser;
			parser.setPeriod(filterPeriod);
		}

		//Set headers
		if (current.timeSeriesParser instanceof TimeSeriesHeadersConsumer) {
			// Headers are passed even when null; the null check afterwards ends the task because
			// such parsers need configured sets or locations to know what to read.
			TimeSeriesHeader[] timeSeriesHeaders = current.importContentHandler.getWantedHeaders();
			TimeSeriesHeadersConsumer parser = (TimeSeriesHeadersConsumer) current.timeSeriesParser;
			parser.setTimeSeriesHeaders(timeSeriesHeaders);
			if (timeSeriesHeaders == null) {
				log.error("Config.Error " + current.importType + " requires configured time series sets or locations");
				return null;
			}
		}

		// Parsers consuming time zero always get the task's time zero, not the overruling forecast
		// time.
		if (current.timeSeriesParser instanceof TimeZeroConsumer) {
			long millis = taskRunDescriptor.getTime0();
			TimeZeroConsumer parser = (TimeZeroConsumer) current.timeSeriesParser;
			parser.setTimeZero(millis);
		}

		// An unknown grid start point is logged and the parser keeps its own default corner.
		if (current.timeSeriesParser instanceof GridStartPointConsumer && current.gridStartPoint != null) {
			GridStartPointConsumer parser = (GridStartPointConsumer) current.timeSeriesParser;
			GridCornerType gridCorner = GridCornerType.get(current.gridStartPoint.toString());
			if (gridCorner == null) {
				log.error("Import.Error: " + current.gridStartPoint + " is an unknown gridCorner type. Use one of the following:  " + GridCornerType.toStrings());
			} else {
				parser.setGridStartPoint(gridCorner);
			}
		}

		if (log.isDebugEnabled()) {
			log.debug(current.importType + " import started");
		}

		// open and configure file system factory
		fileSystemManager = new StandardFileSystemManager();
		// Manual caching and the extra "Z" provider are set before init(); the manager is closed
		// in the finally block even when importSource throws.
		fileSystemManager.setFilesCache(new DefaultFilesCache());
		fileSystemManager.setCacheStrategy(CacheStrategy.MANUAL);
		fileSystemManager.addProvider("Z", new ZFileProvider());
		fileSystemManager.init();
		try {
			importSource(generalElement.getTimeSeriesImportGeneralComplexTypeChoice2());
		} finally {
			// close file system factory
			fileSystemManager.close();
			fileSystemManager = null;
		}

		//get import metadata before closing the import content handler
		int timeSeriesWritten = current.importContentHandler.getTimeSeriesWritten();
		long lastNonMissing = current.importContentHandler.getMaxTimeNonMissingWritten();
		// These maxima are read before the handler is closed and only feed the last-imported text
		// of the status row.
		long lastForecastTime = current.importContentHandler.getMaxImportedForecastTime();

		//close the content handler
		current.importContentHandler.close();

		// transform the time series and write them to the datastore
		timeSeriesWritten += transformAndWriteCachedTimeSeriesArrays();

		// The exact class is compared, so subclasses of the historical events parser are not
		// written as events here.
		if (current.timeSeriesParser.getClass() == RegionConfigHistoricalEventsParser.class) {
			RegionConfigHistoricalEventsParser historicalEventsParser = (RegionConfigHistoricalEventsParser) current.timeSeriesParser;
			RegionConfigHistoricalEventImport
					.writeEvents(dataStore, taskRunDescriptor.getSystemActivityDescriptor(), regionConfig,
							historicalEventsParser.getHistoricalEvents(), "Import_", true);
		}
		// The diagnostics parser logs the action event even when it wrote no time series.
		if (timeSeriesWritten > 0 || current.timeSeriesParser instanceof PiDiagnosticsParser) {
			logActionEvent(generalElement);
		}

		if (log.isDebugEnabled()) {
			log.debug(current.importType + " import finished");
		}
		// Failure of individual files is only summarized here; the task still returns a status row
		// with its counts.
		if (!lastImportTaskFullySuccessful) {
			log.warn("Import " + current.importType + " " + current.dataFeedId + " " + configFile.getName()
					+ " not fully successful");
		}
		if (filesFailedCount > 0 || filesImportedCount > 0) {
			current.properties.logWarningAboutNonQueriedProperties(current.queriedPropertiesBitSet);
		}

		// Disabled data feed info means the task keeps its side effects but contributes no status
		// row.
		if (current.disableDataFeedInfo) {
			return null;
		}

		//Set filesImportedCount to 0 when no time series were written, except for the diagnostics parser
		if (timeSeriesWritten == 0 && !(current.timeSeriesParser instanceof PiDiagnosticsParser)) {
			filesImportedCount = 0;
		}
		// The last-imported text depends on serverImport and the set types; see
		// getLastFileImportedText.
		String formattedLastFileImported = getLastFileImportedText(lastForecastTime, lastNonMissing);

		return new ImportStatusData(
				taskRunDescriptor.getMasterControllerId(),
				current.dataFeedId,
				current.directory,
				System.currentTimeMillis(),
				formattedLastFileImported,
				filesImportedCount,
				filesFailedCount,
				null
		);
	}

	/**
	 * Returns true when there are no sets, only external historical sets, or no external
	 * historical set at all; a mix of historical and forecast sets logs a warning and returns
	 * false, because one data feed status cannot hold both kinds of last imported time.
	 */
	private boolean isOnlyExternalHistoricalOrForecast() {
		if (current.sets == null) {
			return true;
		}
		if (current.sets.containsOnlyExternalHistorical()) {
			return true;
		} else if (!current.sets.containsAnyExternalHistorical()) {
			return true;
		} else {
			log.warn("Imports with type " + current.importType
					+ " should not have both forecast and historical time series sets for one data feed id, please configure a separate import for this with unique data feed id's");
			return false;
		}
	}

	/**
	 * Folder and database imports report the last file name; server imports report the latest
	 * forecast time when all sets are forecasts, otherwise the latest non-missing value time, both
	 * in LAST_IMPORTED_FORMAT, and fall back to the file name when that time is Long.MIN_VALUE,
	 * meaning nothing was written.
	 */
	private String getLastFileImportedText(long maxForecastTime, long maxTimeNonMissing) {
		if (!serverImport) {
			return lastFileImported;
		} else if (current.sets != null && !current.sets.containsAnyExternalHistorical()) {
			//External forecasts only?
			//Format as date using LAST_IMPORTED_FORMAT for server imports, where last imported is not a file
			if (maxForecastTime != Long.MIN_VALUE) {
				return LAST_IMPORTED_FORMAT.format(maxForecastTime);
			}
		} else {
			if (maxTimeNonMissing != Long.MIN_VALUE) {
				return LAST_IMPORTED_FORMAT.format(maxTimeNonMissing);
			}
		}
		return lastFileImported;
	}

	/**
	 * Trim period if last imported time step is found
	 *
	 * @param period given period
	 * @return trimmed period based on last imported file
	 * @throws Exception if import status fails
	 */
	private Period trimPeriodByLastImported(Period period) throws Exception {
		// The stored status row is keyed by master controller id and data feed id; without a row
		// or a last-imported text the period is used unchanged.
		ImportStatusData importStatusData = new ImportStatusTable(dataStore.getDataSource()).get(
				taskRunDescriptor.getMasterControllerId(),
				current.dataFeedId
		);
		if (importStatusData == null) {
			return period;
		}
		String lastImportedFileName = importStatusData.getLastFileImported();
		if (lastImportedFileName == null || lastImportedFileName.isEmpty()) {
			return period;
		}
		try {
			// Only text written in LAST_IMPORTED_FORMAT parses; a plain file name left by a folder
			// import throws ParseException and keeps the period untouched.
			long lastImported = LAST_IMPORTED_FORMAT.parseToMillis(lastImportedFileName);
			setLastImportedTimesInContentHandler(lastImported);
			return trimPeriod(period, lastImported);
		} catch (ParseException e) {
			log.debug("Last imported file does not match " + LAST_IMPORTED_FORMAT.toPattern());
		}
		return period;
	}

	/**
	 * Seeds the handler with the stored time using the same choice as getLastFileImportedText:
	 * only historical sets set the maximum non-missing time, only forecast sets set the maximum
	 * forecast time, and mixed or absent sets set nothing.
	 */
	private void setLastImportedTimesInContentHandler(long lastImported) {
		if (current.sets == null) {
			//cannot determine which one to set
			return;
		}
		boolean historical = current.sets.containsOnlyExternalHistorical();
		if (historical) {
			current.importContentHandler.setMaxTimeNonMissingWritten(lastImported);
		} else {
			boolean anyHistorical = current.sets.containsAnyExternalHistorical();
			if (anyHistorical) {
				//cannot determine which one to set
				return;
			}
			current.importContentHandler.setMaxImportedForecastTime(lastImported);
		}
	}

	/**
	 * Moves the start of the period to the last imported time when that time lies inside the
	 * period, e.g. period 100 to 500 with last imported 300 gives 300 to 500, while 50 or 600
	 * leave it unchanged; the start stays inclusive, so the last imported time step itself is
	 * parsed again.
	 */
	private static Period trimPeriod(Period period, long lastImported) {
		if (period.getStartTime() >= lastImported) {
			//last imported is earlier than period so no need to trim.
			return period;
		}
		if (period.getEndTime() < lastImported) {
			//time period is just before last imported so just skip it, don't trim
			return period;
		}
		//last imported is in between time period so trim
		return new Period(lastImported, period.getEndTime());
	}

	/**
	 * Inject decimal and column separators into time series parser, if supported.
	 */
	private void injectDecimalAndColumnSeparator() {
		// A zero decimal separator means none configured; initColumnAndDecimalSeparators sets both
		// separators or neither, which the assertion relies on.
		if (current.decimalSeparator == 0) return;
		assert current.columnSeparator != 0;
		// Both interfaces are checked before either setter runs, so a parser supporting only one
		// of them gets neither separator.
		if (!(current.timeSeriesParser instanceof DecimalSeparatorConsumer)) {
			log.error(
					"Config.Error: Custom decimal separator not supported by import format " + current.importType);
			return;
		}
		if (!(current.timeSeriesParser instanceof ColumnSeparatorConsumer)) {
			log.error("Config.Error: Custom column separator not supported by import format " + current.importType);
			return;
		}
		((DecimalSeparatorConsumer) current.timeSeriesParser).setDecimalSeparator(current.decimalSeparator);
		((ColumnSeparatorConsumer) current.timeSeriesParser).setColumnSeparator(current.columnSeparator);
	}

	private void injectDateTimePattern() {
		if (current.dateTimePattern == null) return;
		if (!(current.timeSeriesParser instanceof DateTimePatternConsumer)) {
			log.error(
					"Config.Error: Custom date time pattern not supported by import format " + current.importType);
			return;
		}
		((DateTimePatternConsumer) current.timeSeriesParser).setDateTimePattern(current.dateTimePattern);
	}

	/**
	 * Files are deleted or moved by default; only an explicit deleteImportedFiles of false in the
	 * folder source, or the keepImportedFiles system property, keeps them, and JDBC and server
	 * sources, lacking the folder sequence, always return true.
	 */
	private static boolean isDeleteImportedFiles(TimeSeriesImportGeneralComplexType generalElement) {
		//keeping imported files can be forced with the keepImportedFiles system property
		if (KEEP_IMPORTED_FILES_ALWAYS)
			return false;
		TimeSeriesImportGeneralComplexTypeChoice2 importChoice = generalElement
				.getTimeSeriesImportGeneralComplexTypeChoice2();
		if (importChoice == null)
			return true;
		TimeSeriesImportGeneralComplexTypeChoice2Sequence sequence = importChoice
				.getTimeSeriesImportGeneralComplexTypeChoice2Sequence();
		if (sequence == null)
			return true;
		if (!sequence.hasDeleteImportedFiles())
			return true;
		return sequence.getDeleteImportedFiles();
	}

	/**
	 * Creates the import content handler for this task and copies every general option onto it;
	 * current.contentHandler starts as the same object and may later be wrapped by the delay and
	 * lockable handlers, while importContentHandler always points at the unwrapped one.
	 */
	private void initImportContentHandler(
			TimeSeriesImportRunComplexType importRun,
			TimeSeriesImportGeneralComplexType generalElement,
			TimeTolerances timeTolerances,
			TimeDelays timeDelays,
			Period period
	) throws Exception {
		//Create the import content handler
		current.importContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
		current.importContentHandler.setTimeSeriesSets(current.sets);
		current.importContentHandler.setLocations(current.locations);
		current.contentHandler = current.importContentHandler;

		current.importContentHandler.setWantedPeriod(period);
		// Positions without their own datum are read as WGS 1984 unless the general element names
		// a geo datum.
		current.importContentHandler.setDefaultGeoDatum(
				generalElement.getGeoDatum() == null ?
						GeoDatum.WGS_1984 :
						GeoDatum.get(generalElement.getGeoDatum())
		);

		TaskRunTime runTime = taskRunDescriptor.getRunTime();
		current.importContentHandler.setUnitConversions(runTime.getUnitConversions(generalElement.getUnitConversionsId()));
		// Temporary imports take precedence over the historical events type; only the exact
		// historical events parser class gets HISTORICAL_EVENT.
		if (current.temporary) {
			current.importContentHandler.setTimeSeriesType(TimeSeriesType.TEMPORARY);
		} else if (current.timeSeriesParser.getClass() == RegionConfigHistoricalEventsParser.class) {
			current.importContentHandler.setTimeSeriesType(TimeSeriesType.HISTORICAL_EVENT);
			// Clearing current.sets after the handler received them makes the later checks in this
			// class treat the task as having no sets.
			if (this.current.sets != null) {
				log.error("Config.Error. Don't configure time series sets for historicalEventsXML");
				this.current.sets = null;
			}
		}
		// The configuration flag disables import on a missing unit conversion, so it is negated
		// for the handler's enabling setter.
		current.importContentHandler
				.setImportOnMissingUnitConversion(!generalElement.getDisableImportOnMissingUnitConversion());
		current.importContentHandler.setFlagConversions(runTime.getFlagConversions(generalElement.getFlagConversionsId()));
		current.importContentHandler.setTimeTolerances(timeTolerances);
		current.importContentHandler.setTimeDelays(timeDelays);

		//Shift forecast time of forecasts
		TimeShifts timeShifts = TimeShifts.createFromCastor(importRun.getStartTimeShift(), regionConfig);
		// Each external forecast time is shifted by the start time shift configured for its
		// parameter and location; where none is configured shiftForecastTime returns
		// Long.MIN_VALUE.
		current.importContentHandler
				.setExternalForecastTimeFunction((header, forecastTime) -> shiftForecastTime(header, forecastTime, timeShifts));
		current.importContentHandler
				.setOverrulingUnits(getOverrulingUnits(importRun.getExternUnit(), this.current.temporary));
		current.importContentHandler.setIdMap(runTime.getIdMap(generalElement.getIdMapId(), this.current.temporary));

		//Snapping info
		current.importContentHandler.setMaximumHorizontalSnapDistanceMeters(
				CastorUtils.parseDouble(
						generalElement.getMaximumSnapDistance(),
						Double.NaN,
						"maximumSnapDistance"
				)
		);
		// Both vertical snapping settings sit in an optional choice: without it the distance is
		// NaN and sigma-layer mapping is off.
		TimeSeriesImportGeneralComplexTypeChoice6 choice6 = generalElement
				.getTimeSeriesImportGeneralComplexTypeChoice6();
		current.importContentHandler.setMaximumVerticalSnapDistanceMeters(
				choice6 != null ? CastorUtils.parseDouble(
						choice6.getMaximumVerticalSnapDistance(),
						Double.NaN,
						"maximumVerticalSnapDistance") : Double.NaN);
		current.importContentHandler.setMapLocationsByLayerSigmaCoordinate(
				choice6 != null && choice6.getMapLocationsByLayerSigmaCoordinate());
		current.importContentHandler.setUseStandardName(generalElement.getUseStandardName());
		current.importContentHandler.setSkipMissingValues(generalElement.getSkipMissingValues());
		current.importContentHandler.setDefaultTimeZone(current.timeZone);
		current.importContentHandler.setConvertDatum(generalElement.getConvertDatum());
		// The PI flag compares the import type case-insensitively, so a custom parser class name
		// never turns it on.
		current.importContentHandler.setImportingPi(current.importType.equalsIgnoreCase("PI"));
		//Set max forecast age
		if (generalElement.getForecastMaxAge() != null) {
			// Forecasts created earlier than time zero minus the maximum age become the handler's
			// oldest allowed external forecast time.
			current.importContentHandler.setOldestAllowedExternalForecastTime(taskRunDescriptor.getTime0()
					- CastorUtils.createTimeSpanFromCastor(generalElement.getForecastMaxAge()));
		}
		initWarnConfig(generalElement);
		// some config defined using setters
		current.importContentHandler.setMergeWithExistingSampleData(generalElement.getMergeWithExistingSampleData());
		current.importContentHandler.setRejectCompleteSampleOnUnmappableId(generalElement.getRejectCompleteSampleOnUnmappableId());

		// Throws when column and decimal separators are equal; the exception leaves runImportTask
		// and run, aborting all remaining tasks.
		initColumnAndDecimalSeparators(generalElement);

		//Other configs
		current.dateTimePattern = generalElement.getDateTimePattern();
		current.failOnUnmappableTimeSeries = generalElement.getFailOnUnmappableTimeSeries();
		current.failOnUnmappableLocations = generalElement.getFailOnUnmappableLocations();

		//Log warnings
		if (generalElement.getTimeSeriesImportGeneralComplexTypeChoice5() == null) {
			//no options entered
			current.logErrorsAsWarnings = true;
			// Without the choice element problems are logged as warnings with the "Import.Warn:"
			// prefix; inside it each missing flag falls back to the same defaults.
			current.logErrorsAsWarningsToFileOnly = false;
		} else {
			current.logErrorsAsWarnings = generalElement.getTimeSeriesImportGeneralComplexTypeChoice5()
					.hasLogErrorsAsWarnings() ?
					generalElement.getTimeSeriesImportGeneralComplexTypeChoice5().getLogErrorsAsWarnings() :
					true;
			current.logErrorsAsWarningsToFileOnly = generalElement.getTimeSeriesImportGeneralComplexTypeChoice5()
					.hasLogErrorsAsWarningsToFileOnly() ?
					generalElement.getTimeSeriesImportGeneralComplexTypeChoice5().getLogErrorsAsWarningsToFileOnly() :
					false;
		}

		//Import files configuration
		current.comment = generalElement.getComment();

		// Only text parsers honor line skipping and goto-line; other parsers get a configuration
		// error in the log but the import continues without them.
		current.skipFirstLinesCount = generalElement.getSkipFirstLinesCount();
		if (current.skipFirstLinesCount > 0 && !(current.timeSeriesParser instanceof TextParser)) {
			log.error("Config.Error:" + current.importType + " not supports element skipFirstLinesCount");
		}

		current.gotoLineWhichStartsWith = generalElement.getGotoLineWhichStartsWith();
		if (current.gotoLineWhichStartsWith != null && !(current.timeSeriesParser instanceof TextParser)) {
			log.error("Config.Error:" + current.importType + " not supports element gotoLineWhichStartWith");
		}

		// The comment filter only affects comments; an invalid pattern leaves no filter installed.
		initCommentFilter(generalElement);
		//Cache the aggregating cache
		for (Parameter parameter : current.cumulativeSumParameters) {
			// Every parameter that needs interpolation or a cumulative sum is registered with the
			// handler; transformAndWriteCachedTimeSeriesArrays later transforms the arrays the
			// handler hands back as cached.
			current.importContentHandler.addCachesParameter(parameter);
		}
		for (Parameter parameter : current.interpolationParameters) {
			current.importContentHandler.addCachesParameter(parameter);
		}
		current.importContentHandler.validateConfig();
	}

	private void initWarnConfig(TimeSeriesImportGeneralComplexType generalElement) {
		// If failOnUnmappableTimeSeries or failOnUnmappableLocations, lets make sure that
		// it logs warnings to the log file, otherwise user wouldn't know why it failed.
		current.importContentHandler.setLogWarningsForUnmappableTimeSeries(generalElement
				.getLogWarningsForUnmappableTimeSeries() || generalElement.getFailOnUnmappableTimeSeries());
		current.importContentHandler.setLogWarningsForUnmappableLocations(generalElement
				.getLogWarningsForUnmappableLocations() || generalElement.getFailOnUnmappableLocations());
		current.importContentHandler.setLogWarningsForUnmappableParameters(generalElement
				.getLogWarningsForUnmappableParameters());
		current.importContentHandler.setLogWarningsForUnmappableQualifiers(generalElement
				.getLogWarningsForUnmappableQualifiers());

		// Without maxLogWarnings the handler keeps its own limit.
		if (generalElement.hasMaxLogWarnings()) {
			current.importContentHandler.setMaxWarningCount(generalElement.getMaxLogWarnings());
		}
	}

	/**
	 * Uses the first character of each configured value, and 0 for both when the sequence is
	 * absent; equal values such as ',' and ',' throw, since a decimal separator could not be told
	 * apart from a column break.
	 */
	private void initColumnAndDecimalSeparators(TimeSeriesImportGeneralComplexType generalElement) throws Exception {
		TimeSeriesImportGeneralComplexTypeSequence separatorSequence = generalElement
				.getTimeSeriesImportGeneralComplexTypeSequence();
		current.columnSeparator = separatorSequence == null ? 0 : separatorSequence.getColumnSeparator().toString()
				.charAt(0);
		current.decimalSeparator = separatorSequence == null ? 0 : separatorSequence.getDecimalSeparator().toString()
				.charAt(0);
		if (separatorSequence == null) return;
		if (current.columnSeparator != current.decimalSeparator) return;
		throw new Exception("Config.Error: Decimal and column separator should not be the same");
	}

	/**
	 * The installed filter returns true for comments to keep: the list form drops comments equal
	 * to a listed one, the pattern form drops any comment where the regular expression is found
	 * anywhere in it.
	 */
	private void initCommentFilter(TimeSeriesImportGeneralComplexType generalElement) {
		CommentIgnoreFilter castorFilter = generalElement.getCommentIgnoreFilter();
		if (castorFilter == null)
			return;
		String ignoreCommentPattern = castorFilter.getIgnoreCommentPattern();
		if (ignoreCommentPattern == null) {
			// Comment filter is set.
			HashSet<String> ignoreComments = new HashSet<>(Arrays.asList(castorFilter.getIgnoreComment()));
			current.importContentHandler.setCommentFilter(comment -> !ignoreComments.contains(comment));
		} else {
			try {
				Pattern pattern = Pattern.compile(ignoreCommentPattern);
				current.importContentHandler.setCommentFilter(comment -> !pattern.matcher(comment).find());
			} catch (PatternSyntaxException e) {
				log.error("Config.Error: " + ignoreCommentPattern + " is not a valid regular expression");
			}
		}
	}

	/**
	 * Resolves the configured comments for one file and sets them on the handler, so every file
	 * gets its own tag values; nothing happens without a comment element.
	 */
	private void parseComment(FileObject fileObject) throws ValidationException {
		if (current.comment == null)
			return;
		Map<String, String> tagMap = new HashMap<>();
		TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(current.comment.getTimeZone());
		commentDateFormat = FastDateFormat.getInstance(current.comment.getDateTimePattern(), timeZone, Locale.US,
				commentDateFormat);
		// Available tags are IMPORT_DATE_TIME (now), FILE_DATE_TIME (the file's last modified
		// time) and FILE_NAME (base name); e.g. "Imported %FILE_NAME%" for file a.csv becomes
		// "Imported a.csv".
		CollectionUtils.extend(tagMap, "IMPORT_DATE_TIME",
				commentDateFormat.format(System.currentTimeMillis())
		);
		// When the modification time cannot be read, the tag is replaced by its own name and the
		// error is logged.
		try {
			CollectionUtils.extend(tagMap, "FILE_DATE_TIME",
					commentDateFormat.format(fileObject.getContent().getLastModifiedTime())
			);
		} catch (FileSystemException e) {
			CollectionUtils.extend(tagMap, "FILE_DATE_TIME", "FILE_DATE_TIME");
			log.error(e.getMessage(), e);
		}
		CollectionUtils.extend(tagMap, "FILE_NAME", fileObject.getName().getBaseName());
		// Unknown tags are logged as configuration errors and left in the text with their
		// delimiters, so the comment is still set.
		Translator translator = key -> {
			String value = tagMap.get(key);
			if (value != null)
				return value;
			String tag = TAG_SEPARATOR_CHARACTER + key + TAG_SEPARATOR_CHARACTER;
			log.error("Config.Error: Unknown comment tag " + tag);
			return tag;
		};

		if (current.comment.getCommentForFirstValue() != null) {
			try {
				current.importContentHandler.setCommentForFirstValue(
						TextUtils.replaceTags(current.comment.getCommentForFirstValue(),
								TAG_SEPARATOR_CHARACTER.charAt(0),
								TAG_SEPARATOR_CHARACTER.charAt(0),
								translator
						)
				);
			} catch (ParseException e) {
				log.error("Config.Error: Invalid comment " + current.comment.getCommentForFirstValue(), e);
			}
		}
		if (current.comment.getCommentForAllValues() != null) {
			try {
				current.importContentHandler.setCommentForAllValues(
						TextUtils.replaceTags(current.comment.getCommentForAllValues(),
								TAG_SEPARATOR_CHARACTER.charAt(0),
								TAG_SEPARATOR_CHARACTER.charAt(0),
								translator
						)
				);
			} catch (ParseException e) {
				log.error("Config.Error: Invalid comment " + current.comment.getCommentForAllValues(), e);
			}
		}
	}

	/**
	 * Logs only when at least one file was imported or failed and an event type id is configured;
	 * the message is at info level prefixed by that id.
	 */
	private void logActionEvent(TimeSeriesImportGeneralComplexType generalElement) {
		if (filesImportedCount == 0 && filesFailedCount == 0) {
			return;
		}
		String eventTypeId = TextUtils.trimToNull(generalElement.getActionLogEventTypeId());
		if (eventTypeId == null) {
			return;
		}
		if (log.isInfoEnabled()) {
			log.info(eventTypeId + ": " + current.importType
					+ " import finished. "
					+ filesImportedCount + " files imported, " + filesFailedCount + " files failed.");
		}
	}

	/**
	 * Exactly one source kind is used, checked in the order folder, JDBC, server; exceptions of
	 * the chosen import are logged and swallowed so runImportTask still closes the handler and
	 * builds the status row.
	 */
	private void importSource(TimeSeriesImportGeneralComplexTypeChoice2 importSourceChoice) {
		TimeSeriesImportGeneralComplexTypeChoice2Sequence3 serverType = importSourceChoice
				.getTimeSeriesImportGeneralComplexTypeChoice2Sequence3();
		TimeSeriesImportGeneralComplexTypeChoice2Sequence fileType = importSourceChoice
				.getTimeSeriesImportGeneralComplexTypeChoice2Sequence();
		TimeSeriesImportGeneralComplexTypeChoice2Sequence2 jdbcType = importSourceChoice
				.getTimeSeriesImportGeneralComplexTypeChoice2Sequence2();
		if (fileType != null) {
			try {
				importFromFolder(fileType);
			} catch (Exception e) {
				log.error(
						"Import.Error: import " + fileType.getFolder() + " failed:" + ExceptionUtils
								.getMessage(e), e);
			}
		} else if (jdbcType != null) {
			try {
				importFromJdbc(jdbcType);
			} catch (Exception e) {
				log.error(
						"Import.Error: import from connection failed:" + ExceptionUtils.getMessage(e), e);
			}
		} else if (serverType != null) {
			String[] backupUrls = serverType.getBackupServerUrl();
			// The server connection timeout defaults to 2000 ms when not configured.
			int connectionTimeOutMillis = serverType.hasConnectionTimeOutMillis() ?
					serverType.getConnectionTimeOutMillis() :
					2000;
			try {
				// Set before the import so the last-imported text switches to a time even when
				// importFromServer fails.
				serverImport = true;
				importFromServer(
						serverType.getServerUrl(),
						backupUrls,
						serverType.getFileNamePatternFilter(),
						serverType.getFileNameObservationDateTimePattern(),
						connectionTimeOutMillis
				);
			} catch (Exception e) {
				log.error(
						"Import.Error: import from server failed:" + ExceptionUtils.getMessage(e), e);
			}
		} else
			throw new UnsupportedOperationException("Unsupported source choice");
	}

	/**
	 * Picks the parser by free import type name, by standard enumeration value, or by loading a
	 * configured class; the folder grid start point defaults to NW and only the named types get
	 * it.
	 */
	private void initParser(TimeSeriesImportGeneralComplexType generalElement,
			TimeSeriesImportGeneralComplexTypeChoice formatChoice) throws Exception {

		String folderGridStartPoint = generalElement.getGridStartPoint() == null ?
				GridStartPointSimpleType.NW.toString() :
				generalElement.getGridStartPoint().toString();
		if (formatChoice.getImportType() != null) {
			current.importType = formatChoice.getImportType();
			current.timeSeriesParser = getParser(current.importType, folderGridStartPoint, generalElement);
		} else if (formatChoice.getImportTypeStandard() != null) {
			current.importType = formatChoice.getImportTypeStandard().toString();
			current.timeSeriesParser = getParser(current.importType, folderGridStartPoint, generalElement);
		} else {
			TimeSeriesImportGeneralComplexTypeChoiceSequence sequence = formatChoice
					.getTimeSeriesImportGeneralComplexTypeChoiceSequence();
			current.timeSeriesParser = getParserFromClassName(sequence);
			// For class-based parsers the import type used in log messages is the parser's simple
			// class name.
			current.importType = current.timeSeriesParser.getClass().getSimpleName();
		}
	}

	/**
	 * Without a bin dir the class comes from this class's loader and classDir only appears in
	 * messages; with one, the module data set is first updated into that dir and a
	 * BinDirClassLoader loads from it with REDIRECT_CLASSES.
	 */
	private Parser<TimeSeriesContentHandler> getParserFromClassName(
			TimeSeriesImportGeneralComplexTypeChoiceSequence sequence
	) throws Exception {
		ClassLoader classLoader;
		File classDir;
		if (sequence.getBinDir() == null) {
			classLoader = getClass().getClassLoader();
			classDir = BaseBuildUtils.getLoadedBinDir();
		} else {
			classDir = new File(sequence.getBinDir());
			ModuleDataSetUpdater.updateModuleDataSetBinDir(
					classDir,
					sequence.getModuleDataSetName(),
					taskRunDescriptor,
					getClass().getClassLoader(),
					REDIRECT_CLASSES,
					FewsInstance.getRegionDir());
			classLoader = BinDirClassLoader.get(
					classDir,
					null,
					getClass().getClassLoader(),
					REDIRECT_CLASSES
			);
		}
		Class<?> clasz;
		try {
			String parserClassName = sequence.getParserClassName();
			// The old diagnostics parser name is rewritten so configurations naming it still load
			// the class from this package.
			if (parserClassName.equals("nl.ixvodex.timeseriesparsers.PiDiagnosticsParser")) {
				// Class moved to this package
				parserClassName = "nl.ixvodex.fews.system.plugin.dataImport.PiDiagnosticsParser";
			}
			clasz = classLoader.loadClass(parserClassName);
			log.debug("Parser class " + sequence.getParserClassName() + " loaded from " + SystemUtils
					.getJarFile(clasz));
		} catch (ClassNotFoundException e) {
			throw new Exception("Can not find class " + sequence.getParserClassName() + " in " + classDir, e);
		}
		Object object;
		try {
			// Requires an accessible no-argument constructor; any failure is rethrown with the jar
			// location.
			object = clasz.newInstance();
		} catch (Exception e) {
			throw new Exception("Can not create parser instance for class " + sequence
					.getParserClassName() + "\n" + SystemUtils.getJarFile(clasz), e);
		}
		// The loaded object only has to implement Parser; which kind of Parser decides the
		// dispatch later in importResource and importFile.
		if (!(object instanceof Parser)) {
			throw new Exception(
					"Class " + sequence.getParserClassName() + " should implement a time series parser interface\n" + SystemUtils
							.getJarFile(clasz));
		}
		//noinspection unchecked
		return (Parser<TimeSeriesContentHandler>) object;
	}

	/**
	 * Resolves the configured folder (with %TASK_ID% and time tags replaced), checks its existence
	 * and size, builds every file name filter and date format into Current, and then walks it
	 * recursively; setup problems are logged and end this task's folder import early.
	 */
	private void importFromFolder(TimeSeriesImportGeneralComplexTypeChoice2Sequence fileType) throws IOException {

		if (log.isDebugEnabled()) {
			log.debug("Import from folder " + fileType.getFolder());
		}

		// Without a configured data feed id the last element of the raw folder path becomes the
		// id, before any tag replacement.
		if (current.dataFeedId == null) {
			current.dataFeedId = new File(fileType.getFolder()).getName();
		}

		// A missing, empty or non-existent failed or backup folder becomes null, which makes
		// moveOrDeleteNonVirtualFile delete files instead of moving them.
		File failedFolder = getFolder("Failed", fileType.getFailedFolder(), current.logErrorsAsWarnings,
				current.logErrorsAsWarningsToFileOnly
		);
		File backupFolder = getFolder("Backup", fileType.getBackupFolder(), current.logErrorsAsWarnings,
				current.logErrorsAsWarningsToFileOnly
		);
		// Characters not allowed in file names are replaced by '_' in the task id before it is put
		// into the path.
		String taskId = FileUtils.replaceInvalidFileNameChars(taskRunDescriptor.getTaskDescriptor().getId(), '_');

		if (fileType.getFolder().isEmpty()) {
			current.directory = fileType.getFolder();
			log.error("Config.Error: Configured <folder> is an empty string !\n" + configFile);
			lastImportTaskFullySuccessful = false;
			return;
		}
		String folderPathRaw = TextUtils.replaceAll(fileType.getFolder(), "%TASK_ID%", taskId);
		String folderPath;
		try {
			folderPath = replaceTags(folderPathRaw);
		} catch (ParseException e) {
			log.warn(String.format(
					"ParseException while trying to parse tags in configured import folder %s in timeSeriesImportRun configuration. The un-parsed folder path will be used. %s",
					folderPathRaw, e.getMessage()));
			folderPath = folderPathRaw;
		}

		if (folderPath.contains("://")) {
			current.directory = folderPath;
		} else {
			File folderFile = new File(folderPath);
			// Relative local paths only produce a configuration error; the import still runs from
			// the resolved path.
			if (!folderFile.isAbsolute() && !folderFile.getPath().contains("junit_test_output")) {
				log.error("Config.Error: Absolute path is required, use e.g. $REGION_HOME$ to make is absolute. " + folderFile + "\n" + configFile);
			}
			try {
				current.directory = folderFile.getCanonicalPath();
				folderPath = "file://" + current.directory;
			} catch (IOException e) {
				current.directory = folderFile.getPath();
				log.error("Config.Error: Not a valid path name " + folderFile + "\n" + configFile+"\n"+e.getMessage(), e);
				lastImportTaskFullySuccessful = false;
				return;
			}
		}
		// Fresh options per folder import: SFTP gets strict host key checking, FTP treats the user
		// directory as root.
		fileSystemOptions = new FileSystemOptions();
		if (folderPath.startsWith("sftp://")) {
			SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(fileSystemOptions, "yes");
		} else if (folderPath.startsWith("ftp://")) {
			FtpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(fileSystemOptions, true);
		}

		FileObject folderObject;
		try {
			folderObject = fileSystemManager.resolveFile(folderPath, fileSystemOptions);
		} catch (Exception e) {
			logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
					" Can not connect to " + folderPath, e
			);
			lastImportTaskFullySuccessful = false;
			return;
		}
		if (!folderObject.exists()) {
			logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
					" Import folder " + folderObject + " does not exist, Cannot perform import " + moduleInstanceDescriptor
							.getName()
			);
			lastImportTaskFullySuccessful = false;
			return;
		}

		// The configured limit is in megabytes of 1048576 bytes, so 10 allows 10485760 bytes in
		// total before the whole folder is refused.
		if (fileType.hasMaxAllowedFolderSizeMB()) {
			if (VFSUtils.getTotalFileLength(folderObject)
					> fileType.getMaxAllowedFolderSizeMB() * 1048576L) {
				log.error("Import.Error: Total size of files in import folder exceeds allowed maximum of  "
						+ fileType.getMaxAllowedFolderSizeMB() + " MB\n" + folderObject);
				lastImportTaskFullySuccessful = false;
				return;
			}
		}
		//-----------------------------------
		//The file filters
		//-----------------------------------
		//Observation date time
		try {
			// File name date formats use the import time zone and ignore the case of literals; see
			// createDateFormat.
			current.fileNameObservationDateTimeFormat = fileType
					.getFileNameObservationDateTimePattern() == null ?
					null :
					createDateFormat(fileType.getFileNameObservationDateTimePattern());
		} catch (Exception e) {
			log.error("Config.Error. Can not parse file name observation date time format " + fileType
					.getFileNamePatternFilter() + " " + ExceptionUtils.getMessage(e) + "\n" + configFile);
			return;
		}

		// Forecast creation date time
		try {
			current.fileNameForecastCreationDateTimeFormat = fileType
					.getFileNameForecastCreationDateTimePattern() == null ?
					null :
					createDateFormat(fileType.getFileNameForecastCreationDateTimePattern());
		} catch (Exception e) {
			log.error("Config.Error. Can not parse file name forecast creation date time pattern " + fileType
					.getFileNameForecastCreationDateTimePattern() + " " + ExceptionUtils.getMessage(e) + "\n" + configFile);
			return;
		}

		// LocationId pattern
		String pattern = fileType.getFileNameLocationIdPattern();
		if (pattern != null) {
			current.fileNameLocationIdPattern = Pattern.compile(pattern);
		}
		// ParameterId pattern
		pattern = fileType.getFileNameParameterIdPattern();
		if (pattern != null) {
			current.fileNameParameterIdPattern = Pattern.compile(pattern);
		}
		// Without a file name pattern every file passes; the second argument follows whether the
		// host runs Windows.
		current.fileFilter = fileType.getFileNamePatternFilter() == null ?
				WildcardPattern.ANY :
				new WildcardPattern(fileType.getFileNamePatternFilter(), SystemUtils.IS_MS_WINDOWS);
		try {
			// One optional filter per folder depth; dateTimeFileNameFilterListMatches looks them
			// up by depth for both sub folders and files.
			current.fileNameDateTimeFilter = FileNameDateTimeFilter
					.create(fileType, current.period, regionConfig.getTimeSteps(), current.timeZone);
		} catch (Exception e) {
			log.error("Config.Error: " + ExceptionUtils.getMessage(e) + "\n" + configFile);
			return;
		}

		// Check ensemble member Index pattern
		if (fileType.getFileNameEnsembleMemberIndexPattern() != null) {
			// The ensemble pattern must itself pass the file filter and hold a single run of '?'
			// marking the member index; e.g. "run_???.nc" has '?' at 4 to 6, and
			// lockEnsembleMemberId later reads characters 4 to 6 of each file name.
			if (!current.fileFilter.matches(fileType.getFileNameEnsembleMemberIndexPattern())) {
				throw new IOException("Config.Error: fileNameEnsembleMemberIndexPattern '"
						+ fileType.getFileNameEnsembleMemberIndexPattern()
						+ "' should match fileNamePatternFilter '" + current.fileFilter + "'");
			}

			if (!fileType.getFileNameEnsembleMemberIndexPattern().contains("?")) {
				throw new IOException("Config.Error: fileNameEnsembleMemberIndexPattern '"
						+ fileType.getFileNameEnsembleMemberIndexPattern() + "' should contain at least one '?'.");
			}

			int fileNameEnsembleMemberPatternBegin = fileType.getFileNameEnsembleMemberIndexPattern().indexOf('?');
			int fileNameEnsembleMemberPatternEnd = fileType.getFileNameEnsembleMemberIndexPattern().lastIndexOf('?');

			// The substring stops before the last '?', which is a '?' by definition, so only the
			// characters in between need checking.
			char[] chars = fileType.getFileNameEnsembleMemberIndexPattern()
					.substring(fileNameEnsembleMemberPatternBegin, fileNameEnsembleMemberPatternEnd)
					.toCharArray();
			for (char aChar : chars) {
				if (aChar != '?') {
					throw new IOException("Config.Error: all '?' of fileNameEnsembleMemberIndexPattern should be in a row.");
				}
			}

			current.ensemblePattern = fileType.getFileNameEnsembleMemberIndexPattern();
		}

		//Backwards compatiblity
		current.parserFileFilter = current.timeSeriesParser instanceof FileFilter ?
				(FileFilter) current.timeSeriesParser :
				FileUtils.ALL_FILES;
		// Deprecated parsers read the whole folder in one call; other parsers are fed file by file
		// starting at depth 1.
		if (current.timeSeriesParser instanceof DeprecatedTimeSeriesDirParser) {
			importFromFolderForDeprecatedParser(folderObject, backupFolder, failedFolder);
		} else {
			try {
				try {
					importFolderObject(folderObject, 1, failedFolder, backupFolder);
				} finally {
					folderObject.close();
				}
			} catch (Exception e) {
				log.error("Import.Error: import folder " + folderObject + " failed:"
						+ ExceptionUtils.getMessage(e), e);
			}
		}
	}

	/**
	 * Treats the database as a single virtual file: the status reports "jdbc" as last file and
	 * directory, and the data feed defaults to "database".
	 */
	private void importFromJdbc(TimeSeriesImportGeneralComplexTypeChoice2Sequence2 jdbcType) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("Import from jdbc " + jdbcType.getJdbcConnectionString());
		}
		lastFileImported = "jdbc";
		if (current.dataFeedId == null) {
			current.dataFeedId = "database";
		}
		current.directory = "jdbc";
		//Check if we need to parse the bin directory where to find the classes
		ClassLoader classLoader = null;

		if (jdbcType.getJdbcBinDir() == null) {
			classLoader = getClass().getClassLoader();
		} else {
			// The driver loader redirects fewer packages than REDIRECT_CLASSES, leaving
			// nl.ixvodex.util to the bin dir.
			classLoader = BinDirClassLoader.get(
					new File(jdbcType.getJdbcBinDir()),
					null,
					getClass().getClassLoader(),
					"org.apache.log4j", "org.apache.logging.log4j", "com.sun.jna");
		}
		//The driver
		Driver driver = null;
		String jdbcDriverClass = jdbcType.getJdbcDriverClass();
		if (jdbcDriverClass.equals("com.inzoom.jdbcado.Driver"))
			throw new Exception("com.inzoom.jdbcado.Driver is not longer supported");
		try {
			driver = SqlUtils.loadDriver(classLoader, jdbcDriverClass);
		} catch (Exception e) {
			log.error(e.getMessage() + "\n" + configFile);
			lastImportTaskFullySuccessful = false;
			return;
		}
		String connectionString = jdbcType.getJdbcConnectionString();
		// The driver must accept the connection string itself; a refusal fails the task before any
		// connection attempt.
		if (!driver.acceptsURL(connectionString)) {
			log.error("Specified driver " + jdbcDriverClass + " not suitable for connection string "
					+ connectionString + "\n" + configFile);
			lastImportTaskFullySuccessful = false;
			return;
		}
		//Check if we need to ping the connection first
		if (jdbcType.getJdbcConnectionTimeOutMillis() != null) {
			int timeOutMillis = CastorUtils
					.parseInt(jdbcType.getJdbcConnectionTimeOutMillis(), 0, "jdbcConnectionTimeOutMillis");
			// The optional ping only opens and closes a socket to the host and port taken from the
			// connection string; when it reports false the import is skipped.
			boolean connect = ping(connectionString, timeOutMillis);
			if (!connect) {
				return;
			}
		}
		//Get the connection use Driver.connect instead Driver Manager otherwise there
		//are classloader problems
		Properties properties = new Properties();
		// Credentials are only passed when configured; with an HTTP auth provider both stay null.
		if (current.username != null) {
			properties.setProperty("user", current.username);
		}
		if (current.password != null) {
			properties.setProperty("password", current.password);
		}
		Connection databaseConnection = null;
		try {
			databaseConnection = driver.connect(connectionString, properties);
		} catch (Exception e) {
			log.error("Error opening connection " + connectionString + "\n" + ExceptionUtils.getMessage(e), e);
			lastImportTaskFullySuccessful = false;
			return;
		}
		// An empty file name means only values not taken from a file name, such as the overruling
		// forecast time, can be locked.
		if (!lockContentHandlerForFieldsAndApplyWaterCoachDelay(""))
			return;
		// The VirtualFile holding the connection is closed by importAndCloseVirtualFile, which
		// also counts it as one imported or failed file.
		importAndCloseVirtualFile(
				new VirtualFile(
						databaseConnection,
						jdbcType.getJdbcConnectionString()
				)
		);
	}

	/**
	 * Test connection to host with given time out
	 *
	 * @param connectionString      Host and port to connect to
	 * @param connectionTimeOutTime Time out in milliseconds
	 * @return True when the host and port could be reached
	 */
	private static boolean ping(String connectionString, int connectionTimeOutTime) {
		InetSocketAddress socketAddress;
		try {
			// When no socket address can be derived, or an unexpected exception occurs during
			// connect, true is returned so the import is still attempted; false only follows a
			// logged routing, host or I/O failure.
			socketAddress = SqlUtils.getSocketAddress(connectionString);
		} catch (SQLException e) {
			log.error("Import.Error: " + ExceptionUtils.getMessage(e), e);
			return true;
		}
		try (Socket socket = new Socket()) {//Open connection and close connection
			socket.connect(socketAddress, connectionTimeOutTime);
			return true;
		} catch (NoRouteToHostException e) { // the route to the host does not exist
			if (!SystemUtils.isNetworkAvailable()) {
				log.error("Import.Error: No network connection available", e);
			} else {
				log.error("Import.Error: No internet/intranet connection available for " + connectionString, e);
			}
		} catch (UnknownHostException e) { // the computer (host name) does not exist
			if (!SystemUtils.isNetworkAvailable()) {
				log.error("Import.Error: No network connection available", e);
			} else {
				log.error("Import.Error: Host does not exist:" + socketAddress.getHostName()
						+ " for " + connectionString, e);
			}
		} catch (IOException e) {
			log.error("Import.Error: Can not read from:" + socketAddress
					.getHostName() + ":" + socketAddress.getPort() + "  for " + connectionString, e);
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("Test for time out failed without good reason " + connectionString, e);
			}
			return true;
		}
		return false;
	}

	/**
	 * Treats the server as one virtual file: URLs get their time tags replaced, the data feed
	 * defaults to "server" and the status directory becomes protocol and host of the primary URL.
	 */
	private void importFromServer(
			String url,
			String[] backupUrlList,
			String filenamePatternFilter,
			String observationDateTimePattern,
			int connectionTimeOutMillis
	) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("Configured server url: " + url);
		}

		try {
			url = replaceTags(url);
			// Replacement writes back into the caller's array; a ParseException keeps the URLs
			// replaced so far and the rest unparsed.
			for (int i = 0; i < backupUrlList.length; i++) {
				backupUrlList[i] = replaceTags(backupUrlList[i]);
			}
		} catch (ParseException e) {
			log.warn(
					"ParseException while trying to parse tags in configured server url in timeSeriesImportRun configuration. The un-parsed server url will be used.",
					e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Import from server url " + url);
		}

		if (current.dataFeedId == null) {
			current.dataFeedId = "server";
		}
		current.directory = "server";
		// Without a pattern filter no file name pattern is handed to server parsers.
		current.fileNamePattern =
				filenamePatternFilter == null ?
						null :
						new WildcardPattern(filenamePatternFilter);
		try {
			current.fileNameObservationDateTimeFormat = observationDateTimePattern == null ?
					null :
					createDateFormat(observationDateTimePattern);
		} catch (Exception e) {
			log.error("Config.Error. Can not parse file name observation date time format " + filenamePatternFilter + " "
					+ ExceptionUtils.getMessage(e) + "\n" + configFile);
			return;
		}
		URL serverUrl;
		try {
			serverUrl = new URL(url);
		} catch (MalformedURLException e) {
			log.error("Import.Error: import " + url + " failed:" + ExceptionUtils.getMessage(e), e);
			lastImportTaskFullySuccessful = false;
			return;
		}
		// Invalid backup URLs are logged and leave a null slot in the array handed to the parser.
		URL[] backupUrls = new URL[backupUrlList.length];
		for (int i = 0; i < backupUrlList.length; i++) {
			try {
				backupUrls[i] = new URL(backupUrlList[i]);
			} catch (MalformedURLException e) {
				log.warn(
						"Invalid backup URL " + backupUrlList[i] + ":" + ExceptionUtils.getMessage(e),
						e
				);
			}
		}
		current.directory = serverUrl.getProtocol() + "://" + serverUrl.getHost();
		// An observation time outside the import period makes the lock step return false and the
		// server is not read.
		if (!lockContentHandlerForFieldsAndApplyWaterCoachDelay(""))
			return;
		VirtualFile file = new VirtualFile(serverUrl);
		file.setBackupServerUrls(backupUrls);
		file.setConnectionTimeOutMillis(connectionTimeOutMillis);
		importAndCloseVirtualFile(file);
	}

	/**
	 * Replace tags with values, where tags are prefixed and succeeded by the {@link TimeSeriesImport#TAG_SEPARATOR_CHARACTER}
	 * <ul>
	 *     <li>
	 *         Use the {@link TimeSeriesImport#TIME_ZERO_TAG} in combination with a value specifying the java date format
	 *         to replace and format the current time. The 'current time' used, is the time zero of this import.<br/>
	 *         Example: <code>/data/import/file_%TIME_ZERO(yyyyMMdd'T'HH_mm_ss)%.xml</code>
	 *     </li>
	 *     <li>
	 *         Use the {@link TimeSeriesImport#RELATIVE_TIME_IN_SECONDS_TAG} in combination with two arguments specifying the java date format
	 *         to be replaced with a relative time (in seconds, can be negative) from the 'current time'. The 'current time' used, is the time zero of this import.
	 *         Use the first argument for the date format and use the second argument to specify the relative time number of seconds.<br/>
	 *         Example: <code>/data/import/file_%RELATIVE_TIME_IN_SECONDS(yyyyMMdd'T'HH_mm_ss, 28800)%.xml</code>
	 *     </li>
	 * </ul>
	 * The date parsed depends on the timezone specified in this configuration. If no timezone is specified, GMT+0 will be used.
	 * For more information specify, see the <code>timezone</code> under the <code>/timeSeriesImportRun/general/importTimeZone/</code>
	 * element in timeSeriesImportRun.xml
	 *
	 * @param string the input string containing <code>%TIME_ZERO(SimpleDateFormatString)%</code> that needs to be replaced
	 * @return String with tags replaced
	 * @throws ParseException when the used tag is syntactically incorrect
	 */
	private String replaceTags(String string) throws ParseException {
		// Both tag kinds format against time zero of the task in the import time zone; TIME_ZERO
		// tags are replaced before RELATIVE_TIME_IN_SECONDS tags.
		long timeZeroMillis = taskRunDescriptor.getTime0();

		Translator t = (tag) -> {
			String content = tag.trim();
			int firstOpenBracketIndex = content.indexOf('(');
			int lastCloseBracketIndex = content.lastIndexOf(')');
			if (firstOpenBracketIndex == -1 || lastCloseBracketIndex == -1) {
				//tag cannot be identified as a correct TIME_ZERO tag.
				throw new ParseException("Incorrect brackets in tag " + tag, 0);
			}
			// The format is the text between the first '(' and the last ')', so the pattern itself
			// may contain brackets.
			String pattern = content.substring(firstOpenBracketIndex + 1, lastCloseBracketIndex).trim();
			DateFormat simpleDateformat = new SimpleDateFormat(pattern);
			simpleDateformat.setTimeZone(current.timeZone);
			return simpleDateformat.format(timeZeroMillis);
		};

		Translator relativeTimeTranslator = (tag) -> {
			String content = tag.trim();
			int firstOpenBracketIndex = content.indexOf('(');
			int lastCloseBracketIndex = content.lastIndexOf(')');
			if (firstOpenBracketIndex == -1 || lastCloseBracketIndex == -1) {
				//tag cannot be identified as a correct
				throw new ParseException("Incorrect brackets in tag " + tag, 0);
			}
			//get arguments
			String parameters[] = content.substring(firstOpenBracketIndex + 1, lastCloseBracketIndex).split(",");
			// Exactly one comma is allowed, so a date pattern containing a comma gives three parts
			// and is rejected.
			if (parameters.length != 2 || parameters[0] == null || parameters[1] == null) {
				throw new ParseException("Need two arguments in tag " + tag, 0);
			}
			//Parse first argument to SimpleDateFormat
			String pattern = parameters[0].trim();
			DateFormat simpleDateFormat = new SimpleDateFormat(pattern);
			simpleDateFormat.setTimeZone(current.timeZone);
			//Parse second argument to seconds to add
			String secondsStr = parameters[1].trim();
			long millisecondsToAdd;
			try {
				// Seconds are parsed as an int and widened before multiplying, e.g. "-3600" gives
				// -3600000 ms, one hour before time zero.
				millisecondsToAdd = Integer.parseInt(secondsStr) * 1000L;
			} catch (NumberFormatException e) {
				throw new ParseException(
						"Cannot parse number of seconds '" + secondsStr + "' in tag '" + tag + "'. Message was: " + e
								.getMessage(), 0);
			}
			long relativeTimeMillis = timeZeroMillis + millisecondsToAdd;
			return simpleDateFormat.format(relativeTimeMillis);
		};

		String replacedTags = TextUtils.replaceTagsWithMultiCharacterDelimiters(string, TAG_SEPARATOR_CHARACTER + TIME_ZERO_TAG, TAG_SEPARATOR_CHARACTER, t);
		replacedTags = TextUtils.replaceTagsWithMultiCharacterDelimiters(replacedTags, TAG_SEPARATOR_CHARACTER + RELATIVE_TIME_IN_SECONDS_TAG, TAG_SEPARATOR_CHARACTER, relativeTimeTranslator);
		return replacedTags;
	}

	/**
	 * Imports one virtual file, closes it and updates the counters; exceptions are logged through
	 * logMessage instead of thrown, so the caller only sees the result through
	 * lastFileImportFullySuccessful.
	 */
	private void importAndCloseVirtualFile(VirtualFile virtualFile) {
		// Marks the file as touched so importFolderObject moves it to the backup or failed folder
		// afterwards.
		anyFileAccessedOrCorrupt = true;
		lastFileImportFullySuccessful = true;
		try (VirtualFile file = virtualFile) {
			importAndFlushVirtualFile(file);
		} catch (Exception e) {
			lastFileImportFullySuccessful = false;
			//an empty file gets a short message instead of the exception
			if (virtualFile.getFileObject() != null) {
				// Reads one byte to tell an empty file from a broken one; when it is empty the
				// early return skips the counters below, so such a file counts neither as imported
				// nor as failed.
				try {
					try (InputStream is = virtualFile.getFileObject().getContent().getInputStream()) {
						if (is.read() == -1) {//no bytes were read from input stream (0 bytes file)
							logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
									" " + virtualFile + " is empty (0 bytes)"
							);
							return;
						}
					}
				} catch (IOException e2) {
					//not possible to tell if file is empty or no so logMessage will explain the error
				}
			}
			String lineNumberString;
			// A line number of -1 means the reader had none to report.
			if(virtualFile.getLineNumber() == -1) {
				//not available - do not explain
				lineNumberString = ":";
			} else {
				lineNumberString = " at line " + virtualFile.getLineNumber() + ":";
			}
			logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
					" import from " + virtualFile + " failed " + lineNumberString, e
			);
		}
		if (lastFileImportFullySuccessful) {
			filesImportedCount++;
		} else {
			lastImportTaskFullySuccessful = false;
			filesFailedCount++;
		}
	}

	private FastDateFormat createDateFormat(String pattern) {
		FastDateFormat format = FastDateFormat.getInstance(pattern, current.timeZone, Locale.US, null);
		// Case-insensitive literals let a pattern like 'T' also match a lower-case 't' in file
		// names.
		format.setIgnoreCaseLiterals(true);
		return format;
	}

	/**
	 * Returns ANY_TIME without a period choice, a relative view period resolved against time zero,
	 * or an absolute period read in the import time zone.
	 */
	private Period getPeriod(TimeSeriesImportGeneralComplexType importRun) throws WorkflowPluginException {
		TimeSeriesImportGeneralComplexTypeChoice4 choice = importRun
				.getTimeSeriesImportGeneralComplexTypeChoice4();
		if (choice == null) {
			return Period.ANY_TIME;
		} else if (choice.getRelativeViewPeriod() != null) {
			TimeSeriesSetRelativePeriodComplexType period = choice.getRelativeViewPeriod();
			try {
				RelativePeriod relativeViewPeriod = CastorUtils.createRelativePeriodFromCastor(period);
				StateSelection stateSelection = taskRunDescriptor.getRunTime().getTaskProperties()
						.getStateSelection();
				boolean startOverrulable = CastorUtils.parseBoolean(period.getStartOverrulable(), false,
						"startOverrulable"
				);
				// The start only reaches back to the cold state time when startOverrulable is set
				// and the task uses a cold state selection.
				if (startOverrulable && stateSelection instanceof ColdStateSelection) {
					long time0 = taskRunDescriptor.getTime0();
					long coldStartTime = stateSelection.getColdStateTime(time0);
					relativeViewPeriod = relativeViewPeriod.extendTo(coldStartTime - time0);
				}
				long overrulingEndTime = taskRunDescriptor.getRunTime().getOverrulingEndTime(Ensemble.ONLY_MAIN);
				boolean endOverrulable = CastorUtils.parseBoolean(period.getEndOverrulable(), false,
						"endOverrulable"
				);
				// Long.MAX_VALUE means no overruling end time, so the end is only extended when
				// one is set and endOverrulable is true.
				if (endOverrulable && overrulingEndTime != Long.MAX_VALUE) {
					relativeViewPeriod = relativeViewPeriod.extendTo(
							overrulingEndTime - taskRunDescriptor.getTime0());
				}
				return relativeViewPeriod.getPeriod(taskRunDescriptor.getTime0());
			} catch (ValidationException e) {
				throw new WorkflowPluginException(e);
			}
		} else {
			assert choice.getTimeSeriesImportGeneralComplexTypeChoice4Sequence() != null;
			TimeSeriesImportGeneralComplexTypeChoice4Sequence sequence = choice
					.getTimeSeriesImportGeneralComplexTypeChoice4Sequence();
			DateTimeComplexType startDateTime = sequence.getStartDateTime();
			DateTimeComplexType endDateTime = sequence.getEndDateTime();
			return new Period(
					CastorUtils.getDateTime(startDateTime, current.timeZone),
					CastorUtils.getDateTime(endDateTime, current.timeZone)
			);
		}
	}

	/**
	 * The parsers factory is asked first; only import types it does not know fall through to the
	 * name table below, which compares case-insensitively and throws for unknown names.
	 */
	private static Parser<TimeSeriesContentHandler> getParser(
			final String importType,
			final String gridStartPoint,
			TimeSeriesImportGeneralComplexType generalElement
	) throws WorkflowPluginException {
		Parser<TimeSeriesContentHandler> parser = TimeSeriesParsersFactory.create(importType);
		if (parser != null) {
			return parser;
		}

		// generalElement is null when called for table metadata parsers, so importTypeConfig is
		// null for them.
		String importTypeConfig = generalElement == null ? null : generalElement.getImportTypeConfig();

		if (importType.equalsIgnoreCase("DWD-LM")) {
			return new DwdTimeSeriesParser(9, gridStartPoint);
		} else if (importType.equalsIgnoreCase("DWD-LM2")) {
			return new DwdTimeSeriesParser(10, gridStartPoint);
		} else if (importType.equalsIgnoreCase("DWD-GME")) {
			return new DwdTimeSeriesParser(8, gridStartPoint);

		} else if (importType.equalsIgnoreCase("DWD9")) {
			return new DwdTimeSeriesParser(9, gridStartPoint);
		} else if (importType.equalsIgnoreCase("DWD10")) {
			return new DwdTimeSeriesParser(10, gridStartPoint);
		} else if (importType.equalsIgnoreCase("DWD8")) {
			return new DwdTimeSeriesParser(8, gridStartPoint);

		} else if (importType.equalsIgnoreCase("GRIBold")) {
			return new Grib1TimeSeriesParser(1, importTypeConfig, gridStartPoint);
		} else if (importType.equalsIgnoreCase("GRIB")) {
			return new NetcdfGridDatasetTimeSeriesParser(FileFormat.grib1, false);
		} else if (importType.equalsIgnoreCase("GRIB1")) {
			return new NetcdfGridDatasetTimeSeriesParser(FileFormat.grib1);
		} else if (importType.equalsIgnoreCase("GRIB1Unstructured")) {
			return new NetcdfUnstructuredGridDatasetTimeSeriesParser(FileFormat.grib1);
		} else if (importType.equalsIgnoreCase("GRIB2")) {
			// GRIB2 parsers also get the forecast creation pattern of a folder source so they can
			// take the forecast time from the file name.
			NetcdfGridDatasetTimeSeriesParser parser2 = new NetcdfGridDatasetTimeSeriesParser(FileFormat.grib2);
			String fileNamePattern = getFileNameForecastCreationDateTimePattern(generalElement);
			if (fileNamePattern != null)
				parser2.setFileNameForecastCreationDateTimePattern(fileNamePattern);
			return parser2;
		} else if (importType.equalsIgnoreCase("GRIB_HIRLAM_FLIPPED")) {
			return new NetcdfGridDatasetTimeSeriesParser(FileFormat.grib1, true);
		} else if (importType.equalsIgnoreCase("NetCdfGridDatasetFlipped")) {
			return new NetcdfGridDatasetTimeSeriesParser(FileFormat.other, true);
		} else if (importType.equalsIgnoreCase("GRIB2DIR")) {
			return new NetcdfGridDatasetTimeSeriesParser(FileFormat.grib2);
		} else if (importType.equalsIgnoreCase("NETCDF-CF_GRID-NW")) {
			// The NW and SW grid variants must be tested before the "netcdf-cf" substring test
			// below, which would also match these names.
			NetcdfTimeSeriesParser parser2 = new NetcdfTimeSeriesParser("NETCDF-CF_GRID");
			parser2.setGridStartPoint(GridCornerType.NW);
			return parser2;
		} else if (importType.equalsIgnoreCase("NETCDF-CF_GRID-SW")) {
			NetcdfTimeSeriesParser parser2 = new NetcdfTimeSeriesParser("NETCDF-CF_GRID");
			parser2.setGridStartPoint(GridCornerType.SW);
			return parser2;
		} else if (importType.toLowerCase().contains("netcdf-cf")) {
			// The remaining NetCDF kinds are matched by substring and the full type name is passed
			// on to the parser.
			return new NetcdfTimeSeriesParser(importType);
		} else if (importType.toLowerCase().contains("netcdf-stf")) {
			return new NetcdfTimeSeriesParser(importType);
		} else if (importType.toLowerCase().contains("netcdf-wdss2")) {
			return new NetcdfTimeSeriesParser(importType);
		} else if (importType.equalsIgnoreCase("BUFR")) {
			return new BufrTimeSeriesParser(importTypeConfig, gridStartPoint);
		} else if (importType.equalsIgnoreCase("GRIBBASICold")) {
			return new Grib1TimeSeriesParser(0, importTypeConfig, gridStartPoint);
		} else if (importType.equalsIgnoreCase("GRIBCOSMOold")) {
			return new GribIntermediateTimeSeriesParser(importTypeConfig, gridStartPoint);
		} else if (importType.equalsIgnoreCase("GRIBBASIC")) {
			return new NetcdfGridDatasetTimeSeriesParser(FileFormat.grib1, false);
		} else if (importType.equalsIgnoreCase("GRIBCOSMO")) {
			return new NetcdfGridDatasetTimeSeriesParser(FileFormat.grib1, false);

		} else if (importType.equalsIgnoreCase("hdf4") || importType.equalsIgnoreCase("modis")
				|| importType.equalsIgnoreCase("hdfSoilMoisture")) {
			return new Hdf4TimeSeriesParser(importType);
		} else if (importType.equalsIgnoreCase("KNMI-Hdf5")) {
			return new KnmiHdf5Parser(gridStartPoint);
		} else if (importType.equalsIgnoreCase("Landsat-Hdf5")) {
			return new LandsatHdf5Parser(importTypeConfig, gridStartPoint);
		} else if (importType.equalsIgnoreCase("Mosm")) {
			return new MosmTimeSeriesParser(gridStartPoint);
		} else if (importType.equalsIgnoreCase("NWS-DATACARD-INSTANTANEOUS")) {
			NwsDataCardTimeSeriesParser parser2 = new NwsDataCardTimeSeriesParser();
			parser2.setInstantaneous(true);
			return parser2;
		} else if (importType.equalsIgnoreCase("SMA")) {
			return new SmaTimeSeriesParser(gridStartPoint);
		} else if (importType.equalsIgnoreCase("SMAecmwf")) {
			return new SmaEcmwfTimeSeriesParser(gridStartPoint);
		} else if (importType.equalsIgnoreCase("QboClimateIndex")) {
			return new QboSoiClimateIndexTimeSeriesParser(QboSoiClimateIndexTimeSeriesParser.FileType.QBO);
		} else if (importType.equalsIgnoreCase("SoiClimateIndex")) {
			return new QboSoiClimateIndexTimeSeriesParser(QboSoiClimateIndexTimeSeriesParser.FileType.SOI);
		} else if (importType.equalsIgnoreCase("WW3Spectrum")) {
			return new WW3SpectrumTimeSeriesParser();
		} else
			throw new WorkflowPluginException("Import type " + importType + " not supported ! If the import type name contains suffix 'old' or 'new', remove suffix and try again.");
	}

	/**
	 * Returns the forecast creation pattern only for folder sources; JDBC and server sources give
	 * null.
	 */
	private static String getFileNameForecastCreationDateTimePattern(TimeSeriesImportGeneralComplexType generalElement) {
		if (generalElement.getTimeSeriesImportGeneralComplexTypeChoice2() != null
				&& generalElement.getTimeSeriesImportGeneralComplexTypeChoice2()
				.getTimeSeriesImportGeneralComplexTypeChoice2Sequence() != null)
			return generalElement.getTimeSeriesImportGeneralComplexTypeChoice2()
					.getTimeSeriesImportGeneralComplexTypeChoice2Sequence()
					.getFileNameForecastCreationDateTimePattern();
		return null;
	}

	/**
	 * @deprecated Only used for parsers implementing DeprecatedTimeSeriesDirParser
	 */
	@Deprecated
	private void importFromFolderForDeprecatedParser(FileObject folderObject, File backupFolder, File failedFolder)
			throws IOException {
		// Deprecated parsers need a local folder path; sources without a file part in their URL
		// cannot be read this way.
		if (folderObject.getURL().getFile() == null) {
			log.error("Can not import from " + folderObject + " when for import type " + current.importType);
			lastFileImportFullySuccessful = false;
			return;
		}

		File folder = new File(folderObject.getURL().getFile());
		// The children are listed before parsing so that exactly the files present at start are
		// moved afterwards.
		FileObject[] children = folderObject.findFiles(new FileDepthSelector(1, 1));

		// One parse covers the whole folder, so one failure sends every matching file to the
		// failed folder and counts each as failed.
		File success = backupFolder;
		int failedImports = 0;
		DeprecatedTimeSeriesDirParser parser = (DeprecatedTimeSeriesDirParser) current.timeSeriesParser;
		try {
			parser.parse(folder, current.contentHandler);
			if (parser.getLastParsedFile() != null) {
				lastFileImported = parser.getLastParsedFile().getName();
			}

		} catch (Exception e) {
			success = failedFolder;
			logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
					" Can not read " + folderObject.getName() + " " + ExceptionUtils.getMessage(e)
			);
			lastFileImportFullySuccessful = false;
			failedImports++;
		}
		for (FileObject child : children) {
			if (child.getType() != FileType.FILE)
				continue;
			// Only direct children passing the file filter are moved and counted; files the
			// deprecated parser reads but the filter rejects stay in place.
			if (current.fileFilter == WildcardPattern.ANY || current.fileFilter.matches(child.getName().getBaseName())) {
				moveOrDeleteNonVirtualFile(child, success);
				if (failedImports != 0) {
					filesFailedCount++;
				} else {
					filesImportedCount++;
				}
			}
		}
	}

	/**
	 * Imports data for a folder
	 *
	 * @param folderObject folderObject
	 * @param depth    depth
	 * @param failedFolder failedFolder
	 * @param backupFolder backupFolder
	 * @return true if the import was successful
	 * @throws Exception on error
	 */
	private boolean importFolderObject(FileObject folderObject, int depth,
			File failedFolder, File backupFolder) throws Exception {
		// Called for folders and for archives opened as folders, never for plain files.
		assert folderObject.getType() != FileType.FILE;

		// Only direct children are listed; a null listing is treated as a successful empty folder.
		FileObject[] fileObjects = folderObject.findFiles(new FileDepthSelector(1, 1));
		if (fileObjects == null) {
			log.warn("No files to import from " + folderObject.getURL().getPath());
			return true;
		}
		// Sorting by name makes files import in name order, so later files of the same series
		// overwrite earlier ones.
		Arrays.sort(fileObjects, VFSUtils.FILE_NAME_COMPARATOR);
		boolean importedAllFiles = true;
		VFSInputDir virtualDir = null;
		for (FileObject fileObject : fileObjects) {
			// Termination is checked before every child, including inside sub folders.
			if (taskRunDescriptor.isTerminateRequested())
				throw new Interruption();
			if (fileObject.isHidden())
				continue;
			// Only local regular files are candidates for moving; remote files and folders never
			// are.
			boolean isLocalFile = fileObject instanceof LocalFile && fileObject.getType() == FileType.FILE;
			if (isLocalFile) {
				//Set to false if local file is accessed or file is corrupt => in order to backup the file
				anyFileAccessedOrCorrupt = false;
			}
			boolean fileImportSuccessful = true;
			try {
				try {
					FileObject archiveFolderObject = null;
					try {
						//only archive files are opened as folder
						if (fileObject.getType() == FileType.FILE && VFSUtils.isArchive(fileObject)) {
							//get archive file content if file size is greater than 0
							if (fileObject.getContent().getSize() > 0) {
								// Non-empty archives are opened as folders and walked like sub
								// folders with the same depth rules; an empty archive is only
								// logged.
								archiveFolderObject = VFSUtils
										.getArchiveFolderObject(fileSystemManager, fileObject,
												fileSystemOptions);
							} else {//log archive file is empty (0 bytes) and skip it
								log.info("TimeSeriesImport - skipped " + fileObject.getURL()
										+ " archive file is empty (0 bytes).");
							}
						}
					} catch (IOException e) {
						// A corrupt archive is still moved, to the failed folder, because the
						// exception below marks the import unsuccessful.
						anyFileAccessedOrCorrupt = true;//when archive is corrupt set flag to true and backup the file
						throw e;
					}
					// An empty archive is skipped but still moved, to the backup folder, since no
					// failure was recorded for it.
					if (archiveFolderObject == null && (VFSUtils.isArchive(fileObject))) {//when file is empty archive
						anyFileAccessedOrCorrupt = true;//set flag to true and backup the file
						continue;
					}
					try {
						FileObject fileOrFolderObject = archiveFolderObject == null ? fileObject : archiveFolderObject;
						//if file object is not a dir import else call importFolderObject recursively
						if (fileOrFolderObject.getType() == FileType.FILE) {
							// One VFSInputDir per folder level is reused for each file and closed
							// after each import; archive-aware parsers use it to reach sibling
							// files.
							if (virtualDir == null) {
								//new VirtualInputDir for single file
								virtualDir = new VFSInputDir(fileOrFolderObject.getParent());
							} else {
								//reset VirtualInputDir for current file
								virtualDir.reset();
							}
							try {
								importFileObject(fileOrFolderObject, virtualDir, depth);
							} finally {
								//set success flag if import of file is failed
								if (!lastFileImportFullySuccessful) {
									fileImportSuccessful = false;
								}
								virtualDir.close();
							}
						} else {
							String folderName = fileOrFolderObject.getName().getBaseName();
							// Sub folders are only entered when their name passes the date-time
							// filter of this depth; their backup and failed folders mirror the sub
							// folder name.
							if (dateTimeFileNameFilterListMatches(depth, folderName)) {
								if (!importFolderObject(
										fileOrFolderObject,
										depth + 1,
										failedFolder == null ? null : new File(failedFolder, folderName),
										backupFolder == null ? null : new File(backupFolder, folderName))) {
									fileImportSuccessful = false;
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skip " + folderName + ", sub dir name does not match "
											+ current.fileNameDateTimeFilter[depth]);
								}
							}
						}
					} finally {
						// The archive's own file system is closed through its manager so it is
						// released before the next child.
						if (archiveFolderObject != null) {
							archiveFolderObject.close();
							FileSystem archiveFolderFileSystem = archiveFolderObject.getFileSystem();
							archiveFolderFileSystem.getFileSystemManager().closeFileSystem(archiveFolderFileSystem);
						}
					}
				} finally {
					fileObject.close();
				}
			} catch (Exception e) {
				fileImportSuccessful = false;
				logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
						" Can not read " + fileObject.getName() + " " + ExceptionUtils.getMessage(e));
			} finally {
				// Runs for every child, even after exceptions, so the backup-or-failed decision
				// below always follows this child's result.
				importedAllFiles &= fileImportSuccessful;
				//choose failed or backup folder based on import success
				File copyDestinationFolder = fileImportSuccessful ? backupFolder : failedFolder;
				//Backup all files touched by virtual dir, even the dirs
				if (virtualDir != null) {
					// Every file the virtual dir recorded as read is moved to the same destination
					// as the file being imported.
					for (FileObject accessedFileObject : virtualDir.getAccessedFiles()) {
						moveOrDeleteNonVirtualFile(accessedFileObject, copyDestinationFolder);
					}
				}
				//Backup the last local file when cannot be backed up inside all virtual dirs,
				//since last accessed file is not touched by 'getAccessedFiles()' method
				if (isLocalFile && anyFileAccessedOrCorrupt) {
					// The flag check skips local files that no filter let through to the import.
					moveOrDeleteNonVirtualFile(fileObject, copyDestinationFolder);
				}
			}
		}
		return importedAllFiles;
	}

	/**
	 * Returns true when no filter is configured for the given depth, so depths past the array or
	 * null entries accept everything.
	 */
	private boolean dateTimeFileNameFilterListMatches(final int depth, final String fileName) {
		FileNameDateTimeFilter[] fileNameDateTimeFilter = this.current.fileNameDateTimeFilter;
		if (depth >= fileNameDateTimeFilter.length)
			return true;
		FileNameDateTimeFilter filter = fileNameDateTimeFilter[depth];
		if (filter == null)
			return true;
		return filter.matches(fileName);
	}

	/**
	 * Applies in order the date-time filter of this depth, the wildcard file filter, the parser's
	 * own file filter and the lock step; the first that rejects returns without importing, leaving
	 * anyFileAccessedOrCorrupt false so the file is not moved. Exceptions, such as an unparseable
	 * observation time, fail the file in importFolderObject.
	 */
	private void importFileObject(FileObject fileObject, VFSInputDir virtualDir, int depth) throws Exception {
		String fileName = fileObject.getName().getBaseName();

		//Check if file name matches expected pattern
		if (!dateTimeFileNameFilterListMatches(depth, fileName)) {
			if (log.isDebugEnabled()) {
				log.debug("Skip " + fileName + ", file name does not match "
						+ current.fileNameDateTimeFilter[depth]);
			}
			return;
		}

		//Check if file passes file name filter
		if (current.fileFilter != WildcardPattern.ANY && ! current.fileFilter.matches(fileName))
			return;

		//Check if file is accepted by the central file filter
		if (current.parserFileFilter != FileUtils.ALL_FILES && !current.parserFileFilter.accept(new File(fileName)))
			return;

		//Check lock
		if (!lockContentHandlerForFieldsAndApplyWaterCoachDelay(fileName))
			return;

		//Set virtual dir, this is used by archive file readers to find other files
		if (current.timeSeriesParser instanceof VirtualInputDirConsumer)
			((VirtualInputDirConsumer) current.timeSeriesParser).setVirtualInputDir(virtualDir);

		//Parse import comment
		parseComment(fileObject);

		// KNMI HDF5 files inside archives cannot be read on Windows; the exception marks the file
		// as failed.
		if (current.timeSeriesParser instanceof KnmiHdf5Parser
				&& !(fileObject instanceof LocalFile) && SystemUtils.IS_MS_WINDOWS) {
			throw new UnsupportedOperationException(
					"Import KNMI Hdf5 file from zip file on windows is not supported " + fileObject.getName().getURI());
		}

        //print log statement if file has 0 bytes
		if(fileObject.getType() == FileType.FILE && fileObject.exists() && fileObject.getContent().getSize() == 0){
        	// Empty files are still passed on; only importAndCloseVirtualFile decides whether they
        	// count.
        	log.info("TimeSeriesImport - "+fileObject.getURL()+" file is empty (size 0).");
		}

		//Import file
		importAndCloseVirtualFile(
				new VirtualFile(fileObject)
		);

	}

	/**
	 * Moves, copies or deletes one local regular file after its import; any other file object is
	 * left untouched.
	 */
	private void moveOrDeleteNonVirtualFile(FileObject fileObject, File outboard) throws IOException {
		//Only move local files
		if (!(fileObject instanceof LocalFile))
			return;
		if (fileObject.getType() != FileType.FILE)
			return;
		LocalFile localFileObject = (LocalFile) fileObject;
		try {
			// Attaching makes the local file available as a java.io.File; failures become
			// IOException.
			localFileObject.doAttach(); //Attach, so file exists for real on actual file system
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
		File localFile = localFileObject.getLocalFile();
		//if folder is null, delete the file instead of copying it
		if (outboard == null) {
			// With no destination folder a file is only deleted when deleteImportedFiles is on,
			// otherwise it stays.
			if (!current.deleteImportedFiles)
				return;
			boolean deleted = localFile.delete();
			if (log.isDebugEnabled()) {
				log.debug("Delete " + localFile);
			}
			// A failed delete only counts as an error if the file still exists afterwards.
			if (!deleted && localFile.exists()) {
				log.error("Can not delete file " + localFile);
			}
		}
		// move or copy the file to failed or backup folder
		else {
			File target = new File(outboard, localFile.getName());
			// A non-empty per-file warning log goes next to the file as "<name>.log"; an empty one
			// is deleted.
			if (current.tempLogFile != null) {
				if (current.tempLogFile.length() != 0) {
					File logTarget = new File(outboard, target.getName() + ".log");
					FileUtils.move(current.tempLogFile, logTarget, StandardCopyOption.REPLACE_EXISTING);
				} else if (!current.tempLogFile.delete()) {
					if (log.isDebugEnabled()) {
						log.debug("Failed to delete " + current.tempLogFile);
					}
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("Move " + localFile + " to " + outboard);
			}
			try {
				// Existing files of the same name in the destination are replaced when moving;
				// copying leaves the source in the import folder.
				if (current.deleteImportedFiles) {
					FileUtils.move(localFile, target, StandardCopyOption.REPLACE_EXISTING);
				} else {
					FileUtils.copy(localFile, target);
				}
			} catch (IOException e) {
				log.error("Can not move file " + localFile + " to " + outboard);
			}
		}
	}

	//TODO Should be cleaned up: Where to handle tableMetadata and how to set this to parsers
	private void importVirtualFileForEachTableMetadata(VirtualFile virtualFile) throws Exception {
		// Parses the same file once per table metadata entry, setting that entry on the parser
		// each time; parsers without table support get one plain parse and a warning.
		if (!(current.timeSeriesParser instanceof TimeSeriesTableMetadataConsumer)) {
			log.warn("Table meta data is not supported by " + current.importType);
			importResource(virtualFile);
		} else {
			for (int i = 0; i < current.tableMetadata.length; i++) {
				TimeSeriesTableMetadata tableMetadata = current.tableMetadata[i];
				((TimeSeriesTableMetadataConsumer) current.timeSeriesParser).setTimeSeriesTableMetadata(
						tableMetadata
				);
				importResource(virtualFile);
			}
		}
	}

	/**
	 * Validates, resets per-file missing and trace values, parses and then always closes, logs and
	 * clears the handler, even when parsing throws, so the failure flag reflects both exceptions
	 * and unmappable counts.
	 */
	private void importAndFlushVirtualFile(VirtualFile file) throws Exception {
		//First validate if so required
		validateFile(file);

		if (log.isDebugEnabled()) {
			log.debug("Start importing " + file);
		}
		current.importContentHandler.clearMissings();
		for (int i = 0; i < current.missingValues.length; ++i) {
			current.importContentHandler.addMissingValue(current.missingValues[i]);
		}

		current.importContentHandler.clearTraceValues();
		for (int i = 0; i < current.traceValues.length; ++i) {
			current.importContentHandler.addTraceValue(current.traceValues[i]);
		}

		// Set before parsing so a failing file is still reported as the last file.
		lastFileImported = new File(file.getVirtualFileName()).getName();
		try {
			if (current.tableMetadata.length == 0) {
				importResource(file);
			} else {
				importVirtualFileForEachTableMetadata(file);
			}
		} finally {
			current.importContentHandler.close();
			current.importContentHandler.logImportedTimeSeries();
			// Unmappable series or locations mark the file failed only when the matching failOn
			// option is set; the parsed data is not withdrawn.
			if (current.failOnUnmappableTimeSeries
					&& current.importContentHandler.getUnmappableTimeSeriesCount() > 0) {
				lastFileImportFullySuccessful = false;
			}
			if (current.failOnUnmappableLocations
					&& current.importContentHandler.getUnmappableLocationsCount() > 0) {
				lastFileImportFullySuccessful = false;
			}

			current.importContentHandler.clear();
			if (log.isDebugEnabled()) {
				log.debug("Finished reading file " + file);
			}
		}
	}

	/**
	 * Validates the file against the parser's XML schema only when validate is set; unsupported
	 * parsers and schema problems are only logged, while validation failures become IOException
	 * and fail the file.
	 */
	private void validateFile(VirtualFile file) throws IOException {
		//if we do not require validation, just return
		if (!current.validate)
			return;

		//Check if the parser support it
		if (!(current.timeSeriesParser instanceof SchemaSourceProvider)) {
			logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
					" Import type " + current.importType + " does not support schema validation to be specified in the configuration, "
							+ file.getVirtualFileName() + " cannot be validated this way, please remove the validate option from the configuration\n"
							+ configFile
			);
			return;
		}

		//Check is we can get the schema source
		Source schemaSource;
		try {
			schemaSource = ((SchemaSourceProvider) current.timeSeriesParser).getSchemaSource();
		} catch (SAXException e) {
			logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
					" Import type " + current.importType + " can not provide xml schemaSource ", e
			);
			return;
		}

		//Check is we can parse the schema
		Schema schema = SCHEMAS.get(current.timeSeriesParser.getClass());
		// A missing cache entry compiles the schema from the source once per parser class.
		if (schema == null) {
			try {
				schema = XmlUtils.newSchema(schemaSource);
			} catch (SAXException e) {
				logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
						" Import type " + current.importType + " can not provide xml schemaSource ", e
				);
				return;
			}
			SCHEMAS.putIfAbsent(current.timeSeriesParser.getClass(), schema);
		}

		//Validate
		InputStream inputStream = file.getInputStream();
		// The file's input stream is read by the validator and closed in the finally block, so
		// parsing later reads the file again.
		StreamSource stream = new StreamSource(inputStream);

		try {
			schema.newValidator().validate(stream);
		} catch (SAXParseException e) {
			// Parse errors carry the line number of the offending XML.
			throw new IOException(
					"Validation against XML schemaSource " + schemaSource.getSystemId() + " failed due to: " + ExceptionUtils
							.getMessage(e) + " at line " + e.getLineNumber());
		} catch (SAXException e) {
			throw new IOException(
					"Validation against XML schemaSource " + schemaSource.getSystemId() + " failed due to: " + ExceptionUtils
							.getMessage(e));
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Dispatches one virtual file to the parser by source kind: file-capable parsers need a file
	 * object, server parsers a server URL and database parsers a connection; any other combination
	 * throws a configuration error naming what the parser expects.
	 */
	private void importResource(VirtualFile file) throws Exception {
		lastFileImported = new File(file.getVirtualFileName()).getName();
		current.importContentHandler.setVirtualFileName(file.getVirtualFileName());
		// Passes Long.MIN_VALUE as time to the content handler before each parse.
		current.contentHandler.setTime(Long.MIN_VALUE);
		if (isFileSupported(current.timeSeriesParser) && file.getFileObject() != null) {
			if (logWarningsToSeparateFile) {
				//create log file for current file
				current.tempLogFile = File.createTempFile(lastFileImported + ".log", ".tmp");
				// The warning log gets a temp file per imported file; the writer is closed after
				// parsing and moveOrDeleteNonVirtualFile later moves or deletes that file.
				try (FileWriter logFileWriter = new FileWriter(current.tempLogFile);
					 LineWriter logWriter = new LineWriter(logFileWriter, lastFileImported + ".log")) {
					if (log.isDebugEnabled()) {
						log.debug("Warnings for the import of " + lastFileImported + " will be written to "
								+ lastFileImported + ".log. This file will be placed in failed folder if not empty and import failed");
					}
					current.importContentHandler.setLogFileWriter(logWriter);
					importFile(file);
				}
			} else
				importFile(file);
		} else if (current.timeSeriesParser instanceof ServerParser && file.getServerUrl() != null) {
			// Backup URLs, timeout and file name pattern are only handed over to server parsers
			// implementing the matching consumer interfaces.
			ServerParser serverParser = (ServerParser) current.timeSeriesParser;
			if (serverParser instanceof BackupServerUrlConsumer) {
				((BackupServerUrlConsumer) serverParser).setBackupServerUrls(file.getBackupServerUrls());
				((BackupServerUrlConsumer) serverParser).setConnectionTimeout(file.getConnectionTimeOutMillis());
			}
			if (serverParser instanceof FileNamePatternConsumer) {
				((FileNamePatternConsumer) serverParser).setFileNamePattern(current.fileNamePattern);
			}
			serverParser.parse(file.getServerUrl(), current.username, current.password, current.contentHandler);
		} else if (current.timeSeriesParser instanceof DatabaseParser && file.isConnectionSupported()) {
			((DatabaseParser) current.timeSeriesParser).parse(file.getConnection(), current.contentHandler);
		} else {
			throw new Exception(
					"Config.Error: Parser " + current.importType + " " + current.timeSeriesParser.getClass()
							.getSimpleName() + " expects " + getSupportedConfigTypes(
							current.timeSeriesParser));
		}
	}

	/**
	 * The parser kind is tried in the order binary, XML, text, file, so a parser implementing
	 * several interfaces is always used as the first that matches.
	 */
	private void importFile(VirtualFile file) throws Exception {
		ThreadUtils.checkInterrupted();
		//BinaryParser
		if (current.timeSeriesParser instanceof BinaryParser) {
			((BinaryParser) current.timeSeriesParser)
					.parse(file.getInputStream(), file.getVirtualFileName(), current.contentHandler);
		}
		//XmlParser
		else if (current.timeSeriesParser instanceof XmlParser) {
			((XmlParser) current.timeSeriesParser)
					.parse(file.getXmlStreamReader(), file.getVirtualFileName(), current.contentHandler);
		}
		//TextParser
		else if (current.timeSeriesParser instanceof TextParser) {
			// Charset precedence is the general charset, then the parser's own charset, then the
			// platform default.
			Charset currentCharset = current.timeSeriesParser instanceof CharsetProvider ?
					((CharsetProvider) current.timeSeriesParser).getCharset() :
					Charset.defaultCharset();
			if (charset != null) {
				currentCharset = charset; //Use charset specified in general
			}
			LineReader lineReader = file.getLineReader(currentCharset);
			// Lines are skipped before the goto-line search, so that search starts after the
			// skipped lines.
			lineReader.skipLines(current.skipFirstLinesCount);
			if (current.gotoLineWhichStartsWith != null) {
				gotoLineWhichStartsWith(lineReader, current.gotoLineWhichStartsWith);
			}
			current.importContentHandler.setLineNumberReader(lineReader);
			current.importContentHandler.clearCreatedSampleIds();
			current.importContentHandler.clearRejectedSampleIds();
			((TextParser) current.timeSeriesParser).parse(lineReader, file.getVirtualFileName(), current.contentHandler);
			String[] rejectedIds = current.importContentHandler.getRejectedExternalSampleIds();
			if (rejectedIds.length > 0) {
				// At most five rejected sample ids are listed, e.g. seven ids give the first five
				// followed by "...", and any rejection fails the file.
				String joinedIds = rejectedIds.length <= 5 ?
						TextUtils.join(rejectedIds, ';') :
						TextUtils.join(rejectedIds, 0, 5, ";") + "...";
				log.warn("Import.Warn: " + rejectedIds.length + " samples are rejected " + joinedIds);
				lastFileImportFullySuccessful = false;
			}
		}
		//FileParser
		else if (current.timeSeriesParser instanceof FileParser) {
			((FileParser) current.timeSeriesParser).parse(file.getLocalFile(), current.contentHandler);
		} else {
			throw new UnsupportedOperationException(
					current.timeSeriesParser.getClass().getName() + " is not supported");
		}
	}

	/**
	 * The first line is read without being checked; before every later read the position is
	 * marked, so on a match the reader is reset and the matching line is the next one read.
	 * Without a match the reader ends at the end of the input. The mark limit of 4096 assumes
	 * lines shorter than that.
	 */
	private static void gotoLineWhichStartsWith(LineReader lineReader, String startingWith) throws IOException {
		String line = lineReader.readLine();
		while (line != null) {
			lineReader.mark(4096);
			line = lineReader.readLine();
			if (line != null) {
				if (line.startsWith(startingWith)) {
					//Found the line
					lineReader.reset();
					return;
				}
			}
		}
	}

	/**
	 * Builds the "expects" part of the configuration error from the source kinds the parser
	 * supports, joined with " or ".
	 */
	private String getSupportedConfigTypes(Parser<?> parser) {
		List<String> array = new ArrayList<String>();
		if (isFileSupported(parser))
			array.add("File");
		if (current.timeSeriesParser instanceof ServerParser)
			array.add("Server url");
		if (current.timeSeriesParser instanceof DatabaseParser) {
			array.add("Database connection");
			array.add("MsAccess mdb file");
			array.add("Firebird fdb file");
		}
		return TextUtils.join(array.toArray(), " or ");
	}

	/**
	 * File sources work for binary, XML, text and file parsers.
	 */
	private static boolean isFileSupported(Parser<?> parser) {
		if (parser instanceof BinaryParser)
			return true;
		if (parser instanceof XmlParser)
			return true;
		if (parser instanceof TextParser)
			return true;
		return parser instanceof FileParser;
	}

	private void transformTimeSeriesArray(TimeSeriesArray timeSeriesArray) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		// Linear interpolation of inner gaps runs before the cumulative sum transform, so filled
		// values are transformed too.
		if (current.interpolationParameters.contains(header.getParameter())) {
			timeSeriesArray.fillInnerGaps(TimeSeriesFillers.LINEAR_FILLER);
		}
		// A failing cumulative sum is logged and the array is still written.
		try {
			performCumulativeSumTransformation(timeSeriesArray);
		} catch (WorkflowPluginException e) {
			log.error("TimeSeriesImport.Error: cannot transform the series, " + ExceptionUtils.getMessage(e), e);
		}

		//To use logGridTimeSeriesArrayInfo
		if (timeSeriesArray.isCoverage()) {
			// Grid info is only logged at debug level.
			logGridTimeSeriesArrayInfo(timeSeriesArray);
		}
	}

	/**
	 * Turns accumulated forecast values into per-step increments for parameters configured with
	 * cumulativeSum; non-forecast series only get a warning.
	 */
	private void performCumulativeSumTransformation(TimeSeriesArray timeSeriesArray) throws WorkflowPluginException {
		if (timeSeriesArray == null)
			return;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		if (!current.cumulativeSumParameters.contains(header.getParameter()))
			return;
		if (!header.getTimeSeriesType().isForecast()) {
			log.warn("Config.Warn: Parameter " + header.getParameter()
					.getId() + " is configured with a cumulativeSum as externUnit, this is not available for time series of type " + header
					.getTimeSeriesType());
			return;
		}
		// Scalars are processed from the end so each subtraction still sees the original previous
		// value, e.g. [2, 5, 9] becomes [2, 3, 4]; the first value stays as it is.
		if (timeSeriesArray.isScalar()) {
			// Subtract the previous value from each value, starting at the end
			for (int valueIndex = timeSeriesArray.size(); --valueIndex > 0; ) {
				float previousValue = timeSeriesArray.getValue(valueIndex - 1);
				timeSeriesArray.setValue(valueIndex, timeSeriesArray.getValue(valueIndex) - previousValue);
			}

		} else if (timeSeriesArray.isCoverage()) {
			//Perform grid math
			long lastLogTime = Long.MIN_VALUE;
			// Grids walk backwards as well: null coverages are skipped on both sides, each cell of
			// the previous grid is subtracted from the current one, and the loop stops when either
			// is missing.
			int index = timeSeriesArray.size() - 1;
			while (index > 0) {
				//Get the current coverage and the previous
				Coverage previous;
				// This local variable hides the current field inside the loop.
				Coverage current = timeSeriesArray.getCoverage(index);
				while (current == null && index > 0)
					current = timeSeriesArray.getCoverage(--index);
				previous = index > 0 ? timeSeriesArray.getCoverage(index - 1) : null;
				while (previous == null && index > 1)
					previous = timeSeriesArray.getCoverage(--index - 1);

				//Transform
				float[] previousValues = previous == null ? Clasz.floats
						.emptyArray() : new float[previous.getGeometry().size()];
				float[] currentValues = current == null ? Clasz
						.floats.emptyArray() : new float[current.getGeometry().size()];
				// Grids of different cell counts cannot be subtracted cell by cell and end the
				// transform for this array.
				if (previousValues.length != currentValues.length && previous != null && current != null)
					throw new WorkflowPluginException("Error: Can not perform cumulative sum transformation on grids of different sizes:  " + timeSeriesArray.getHeader());

				if (previous == null)
					break;
				if (current == null)
					break;

				// Interruption is checked once per pair of grids.
				lastLogTime = ThreadUtils.checkInterrupted(lastLogTime);
				try {
					previous.read(previousValues);
					current.read(currentValues);
					for (int j = 0; j < currentValues.length; ++j)
						currentValues[j] -= previousValues[j];
					current.putValues(currentValues);
					index--;
				} catch (IOException e) {
					throw new WorkflowPluginException(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Parameter ids that do not resolve are skipped silently here; only ids flagged cumulativeSum
	 * are returned.
	 */
	private Set<Parameter> getCumulativeSumParameters(ExternUnit[] units) {
		Set<Parameter> cumulativeSumParameters = new HashSet<Parameter>();
		if (units == null) {
			return cumulativeSumParameters;
		}
		RegionParameters parameters = regionConfig.getParameters();
		for (ExternUnit unit : units) {
			Parameter parameter = parameters.get(unit.getParameterId().trim());
			if (parameter != null && unit.getCumulativeSum()) {
				cumulativeSumParameters.add(parameter);
			}
		}
		return cumulativeSumParameters;
	}

	/**
	 * Maps each parameter to its configured external unit; temporary imports create temporary
	 * parameters for unknown ids, others log and skip them.
	 */
	private Map<Parameter, String> getOverrulingUnits(ExternUnit[] externUnits, boolean temporary) {
		Map<Parameter, String> externalUnits = new HashMap<Parameter, String>();
		if (externUnits == null) {
			return externalUnits;
		}
		RegionParameters parameters = regionConfig.getParameters();
		for (ExternUnit unit : externUnits) {
			String parameterId = unit.getParameterId().trim();
			Parameter parameter = parameters.get(parameterId);
			if (parameter == null) {
				if (temporary) {
					parameter = parameters.createTemporaryParameterBuilder().setId(parameterId).build();
				} else {
					log.error("Config.Error: Can not find parameter " + parameterId
							+ " defined in extern units\n" + configFile);
					continue;
				}
			}
			String externalUnit = TextUtils.trimToNull(unit.getUnit());
			// Blank units are ignored, and when a parameter is configured twice the first unit
			// stays and the second is reported.
			if (externalUnit != null && externalUnits.putIfAbsent(parameter, externalUnit) != null) {
				log.error("Config.Error: Parameter " + parameter + " configured twice in extern units\n"
						+ configFile);
			}
		}
		return externalUnits;
	}

	/**
	 * Unknown ids create temporary parameters for temporary imports and are logged and skipped
	 * otherwise; only entries with interpolate set are returned.
	 */
	private Set<Parameter> getInterpolationParameters(InterpolateSerie[] series, boolean temporary) {
		Set<Parameter> interpolationParameters = new HashSet<Parameter>();
		if (series == null) {
			return interpolationParameters;
		}
		RegionParameters parameters = regionConfig.getParameters();
		for (InterpolateSerie item : series) {
			String parameterId = item.getParameterId().trim();
			Parameter parameter = parameters.get(parameterId);
			if (parameter == null) {
				if (temporary) {
					parameter = parameters.createTemporaryParameterBuilder().setId(parameterId).build();
				} else {
					log.error("Config.Error: Can not find parameter " + parameterId
							+ " defined in interpolate series");
					continue;
				}
			}
			if (item.getInterpolate()) {
				interpolationParameters.add(parameter);
			}
		}
		return interpolationParameters;
	}

	/**
	 * Returns the folder only when configured, non-empty and existing; a missing configuration
	 * returns null silently, the other cases are logged, and null makes files get deleted instead
	 * of moved.
	 */
	private File getFolder(
			String folderName,
			String pathName,
			boolean logErrorsAsWarnings,
			boolean logErrorsAsWarningsToFileOnly
	) {
		if (pathName == null)
			return null;
		if (pathName.isEmpty()) {
			logMessage(logErrorsAsWarnings, logErrorsAsWarningsToFileOnly,
					" Configured " + folderName + " folder is an empty string !"
			);
			return null;
		}
		File folder = new File(pathName);
		if (folder.exists()) {
			return folder;
		} else {
			logMessage(logErrorsAsWarnings, logErrorsAsWarningsToFileOnly,
					" " + folderName + " folder does not exist " + folder
			);
			return null;
		}
	}

	/**
	 * Logs only at debug level and only describes the first coverage of the array.
	 */
	private static void logGridTimeSeriesArrayInfo(TimeSeriesArray timeSeriesArray) {
		StringBuffer buffer = new StringBuffer("Grid array info \n");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			buffer.append("TimeSeriesSet " + header.getTimeSeriesSet());
			buffer.append("  TaskRunDescriptor " + header.getTaskRunDescriptor());
			buffer.append("  Forecast time " + sdf.format(new Date(timeSeriesArray.getForecastTime())));
		} else {
			buffer.append("No valid FewsTimeSeriesHeader");
		}
		if (log.isDebugEnabled()) {
			log.debug(buffer);
		}
		//Check if pure grid time series
		if (!timeSeriesArray.isEmpty()) {
			Coverage coverage = timeSeriesArray.getCoverage(0);
			if (coverage != null) {
				Geometry geometry = coverage.getGeometry();
				StringBuffer gridBuffer;

				if (geometry.getType().isRegularGrid())
					gridBuffer = new StringBuffer("Regular grid geometry \n");
				else
					gridBuffer = new StringBuffer("Irregular grid geometry \n");
				gridBuffer.append("Name " + geometry.getType().getName() + ", ");
				gridBuffer.append("GeoDatum " + geometry.getGeoDatum() + ", ");
				if (geometry.getType().isRegularGrid()) {
					gridBuffer.append("NorthWest " + geometry.getNorthWest() + ", ");
					gridBuffer.append("SouthEast " + geometry.getSouthEast() + ", ");
					gridBuffer.append("CellHeight " + geometry.getCellHeight() + ", ");
					gridBuffer.append("CellWidth " + geometry.getCellWidth() + ", ");
				}
				gridBuffer.append("Cols " + geometry.getCols() + ", ");
				gridBuffer.append("Rows " + geometry.getRows() + ", ");
				if (log.isDebugEnabled()) {
					log.debug(gridBuffer);
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("no grid available in the first element of the tms array");
				}
			}
		}
	}

	private int transformAndWriteCachedTimeSeriesArrays() throws DataStoreException {
		//time series flushed before closing the content handler are only written to the datastore here
		TimeSeriesArrays timeSeriesArrays = current.importContentHandler.getCachedFlushedTimeSeriesArrays();
		// Returns how many series were written from the cache, 0 when the handler cached nothing.
		if (timeSeriesArrays.isEmpty())
			return 0;
		//perform transformations on the time series arrays and write them to the datastore
		if (log.isDebugEnabled()) {
			log.debug("Perform transformations on the cached arrays and write them to the datastore ...");
		}
		// Every cached array is transformed in place before the whole set is written in one call.
		timeSeriesArrays.forEach(array -> transformTimeSeriesArray((TimeSeriesArray) array));
		return this.timeSeriesView.write(timeSeriesArrays);
	}

	/**
	 * Apply the WaterCoachTimedelay for imported time series
	 *
	 * @return true if import should happen
	 */
	private boolean lockContentHandlerForFieldsAndApplyWaterCoachDelay(String fileName) throws Exception {
		// The delay wrapper is applied once: after wrapping, contentHandler is no longer a
		// TimeSeriesImportContentHandler.
		if (waterCoachTimeDelayMillis != 0 && this.current.contentHandler instanceof TimeSeriesImportContentHandler)
			current.contentHandler = new TimeSeriesContentHandlerDelay(current.contentHandler,
					waterCoachTimeDelayMillis
			);

		//Check if we need to lock or unlock
		if (current.fileNameObservationDateTimeFormat == null
				&& current.fileNameForecastCreationDateTimeFormat == null
				&& current.fileNameParameterIdPattern == null
				&& current.fileNameLocationIdPattern == null
				&& current.overrulingForecastTime == Long.MIN_VALUE && current.ensemblePattern == null) {
			// Without any file name or forecast time setting, parsers write straight to the
			// handler and every file is imported.
			return true;
		}
		// The lockable wrapper is built around the current content handler once and then reused
		// for every later file of this task.
		if (!(current.contentHandler instanceof LockableContentHandler)) {
			current.contentHandler = new LockableContentHandler(current.contentHandler);
		}
		LockableContentHandler lockableContentHandler = (LockableContentHandler) current.contentHandler;
		// Unlocked before each file's values are set; the shared locked header keeps its fields
		// until overwritten.
		lockableContentHandler.unlock();
		// With an empty file name (JDBC and server imports) the observation format is handed to
		// the handler instead of being parsed here.
		if (fileName.isEmpty()) {//set filename format if it's empty
			lockableContentHandler.setObservationDateTimeFormat(current.fileNameObservationDateTimeFormat);
		}
		// A false result means the file's observation time lies outside the import period and the
		// file is skipped.
		if (!lockTime(fileName, lockableContentHandler)) {
			return false;
		}
		lockForecastTime(fileName, lockableContentHandler);
		lockLocationId(fileName, lockableContentHandler);
		lockParameterId(fileName, lockableContentHandler);
		lockEnsembleMemberId(fileName, lockableContentHandler);

		return true;
	}

	/**
	 * Parses the observation time from the file name and locks it; a time outside current.period
	 * returns false, and a parse failure throws an IOException prefixed as warning or error
	 * according to logErrorsAsWarnings.
	 */
	private boolean lockTime(String fileName, LockableContentHandler importContentHandler) throws IOException {
		if (current.fileNameObservationDateTimeFormat != null && !fileName.isEmpty()) {
			try {
				long embeddedTime = current.fileNameObservationDateTimeFormat.parseToMillis(fileName);
				if (!current.period.contains(embeddedTime)) {
					return false;
				}
				importContentHandler.setTime(embeddedTime);
				importContentHandler.setTimeLocked(true);
			} catch (Exception e) {
				String warnOrError = current.logErrorsAsWarnings ? "Import.Warn:" : "Import.Error:";
				throw new IOException(
						warnOrError + " Can not parse observation time from file name " + fileName
								+ "\nExpected pattern " + current.fileNameObservationDateTimeFormat
								.toPattern());
			}
		}
		return true;
	}

	/**
	 * A configured relative forecast time takes precedence over the file name pattern; with both
	 * configured a warning is logged and the file name is not parsed.
	 */
	private void lockForecastTime(String fileName, LockableContentHandler importContentHandler) throws IOException {
		if (current.fileNameForecastCreationDateTimeFormat != null
				|| current.overrulingForecastTime != Long.MIN_VALUE) {
			if (current.fileNameForecastCreationDateTimeFormat != null
					&& current.overrulingForecastTime != Long.MIN_VALUE) {
				String warnOrError = current.logErrorsAsWarnings ? "Import.Warn:" : "Import.Error:";
				log.warn(warnOrError
						+ " Both fileNameForecastCreationDateTimePattern and relativeForecastTime configured for import. The configured relativeForecastTime will be used for the imported data.");
			}
			long embeddedTime;
			if (current.overrulingForecastTime != Long.MIN_VALUE) {
				embeddedTime = current.overrulingForecastTime;
			} else {
				try {
					embeddedTime = current.fileNameForecastCreationDateTimeFormat.parseToMillis(fileName);
				} catch (Exception e) {
					throw new IOException("Can not parse forecast creation time from file name " +
							fileName + "\nExpected pattern " + current.fileNameForecastCreationDateTimeFormat.toPattern());
				}
			}
			DefaultTimeSeriesHeader defaultHeader = getLockedHeader(importContentHandler);
			defaultHeader.setForecastTime(embeddedTime);
			importContentHandler.setForecastTimeLocked(true);
		}
	}

	/**
	 * The pattern is searched anywhere in the file name and must have exactly one group, e.g.
	 * "loc_([A-Z0-9]+)_" on "loc_H123_x.csv" gives location id "H123"; no match or a different
	 * group count fails the file.
	 */
	private void lockLocationId(String fileName, LockableContentHandler importContentHandler) throws IOException {
		if (current.fileNameLocationIdPattern == null) {
			return;
		}
		Matcher matcher = current.fileNameLocationIdPattern.matcher(fileName);
		if (!matcher.find()) {
			throw new IOException("LocationIdPattern " + current.fileNameLocationIdPattern.pattern()
					+ " is not matching in file name " + fileName);
		}
		if (matcher.groupCount() != 1) {
			throw new IOException("LocationIdPattern " + current.fileNameLocationIdPattern.pattern()
					+ " applied to " + fileName
					+ " should contain one regular expression group");
		}
		String locationId = matcher.group(1);
		if (log.isDebugEnabled()) {
			log.debug("LocationIdPattern " + current.fileNameLocationIdPattern.pattern() + " applied to " + fileName
					+ " resolved to " + locationId);
		}
		DefaultTimeSeriesHeader defaultHeader = getLockedHeader(importContentHandler);
		defaultHeader.setLocationId(locationId);
		importContentHandler.setLocationIdLocked(true);
	}

	/**
	 * Works like lockLocationId: one group found anywhere in the file name becomes the locked
	 * parameter id.
	 */
	private void lockParameterId(String fileName, LockableContentHandler importContentHandler) throws IOException {
		if (current.fileNameParameterIdPattern == null) {
			return;
		}
		Matcher matcher = current.fileNameParameterIdPattern.matcher(fileName);
		if (!matcher.find()) {
			throw new IOException("ParameterIdPattern " + current.fileNameParameterIdPattern.pattern()
					+ " is not matching in file name " + fileName);
		}
		if (matcher.groupCount() != 1) {
			throw new IOException("ParameterIdPattern " + current.fileNameParameterIdPattern.pattern()
					+ " applied to " + fileName
					+ " should contain one regular expression group");
		}
		String parameterId = matcher.group(1);
		if (log.isDebugEnabled()) {
			log.debug("ParameterIdPattern " + current.fileNameParameterIdPattern.pattern() + " applied to " + fileName
					+ " resolved to " + parameterId);
		}
		DefaultTimeSeriesHeader defaultHeader = getLockedHeader(importContentHandler);
		defaultHeader.setParameterId(parameterId);
		importContentHandler.setParameterIdLocked(true);
	}

	private void lockEnsembleMemberId(String fileName, LockableContentHandler importContentHandler) {
		if (current.ensemblePattern == null) {
			return;
		}
		int fileNameEnsembleMemberPatternBegin = current.ensemblePattern.indexOf('?');
		int fileNameEnsembleMemberPatternEnd = current.ensemblePattern.lastIndexOf('?');

		int ensembleMemberId;
		try {
			// The member index is read at the '?' positions of the pattern, e.g. "run_???.nc" on
			// "run_012.nc" gives 12; a non-number only logs a warning and leaves the member index
			// unlocked.
			ensembleMemberId = Integer.valueOf(fileName.substring(fileNameEnsembleMemberPatternBegin,
					fileNameEnsembleMemberPatternEnd + 1));
		} catch (NumberFormatException e) {
			//File filter should ensure correct format,
			// but still not valid number could be provided
			log.warn("File " + fileName + " does not match fileNameEnsembleMemberIndexPattern: "
					+ current.ensemblePattern);
			return;
		}
		DefaultTimeSeriesHeader defaultHeader = getLockedHeader(importContentHandler);
		defaultHeader.setEnsembleMemberIndex(ensembleMemberId);
		importContentHandler.setEnsembleMemberIdLocked(true);
	}

	/**
	 * Creates the locked header on first use and returns the same instance afterwards, so the lock
	 * steps fill fields of one shared header.
	 */
	private static DefaultTimeSeriesHeader getLockedHeader(LockableContentHandler importContentHandler) {
		DefaultTimeSeriesHeader defaultHeader = (DefaultTimeSeriesHeader) importContentHandler.getLockedHeader();
		if (defaultHeader != null) {
			return defaultHeader;
		}
		defaultHeader = new DefaultTimeSeriesHeader();
		importContentHandler.setLockedHeader(defaultHeader);
		return defaultHeader;
	}

	private static long shiftForecastTime(FewsTimeSeriesHeader header, long forecastTime, TimeShifts timeShifts) {
		RelativePeriod relativePeriod = timeShifts.getRelativePeriod(
				new CompoundKey(header.getParameter(), header.getLocation()));

		if (relativePeriod == null) {
			//Relative period not filled, return min value
			return Long.MIN_VALUE;
		}

		// The relative start time is added to the forecast time, e.g. -3600000 moves it one hour
		// earlier; Long.MIN_VALUE above means no shift applies.
		return forecastTime + relativePeriod.getRelativeStartTime();
	}

	private void logMessage(
			boolean logErrorsAsWarnings,
			boolean logErrorsAsWarningsToFileOnly,
			String message
	) {
		logMessage(logErrorsAsWarnings, logErrorsAsWarningsToFileOnly, message, null);
	}

	/**
	 * Termination is checked here as well, so a requested stop surfaces at the next logged
	 * problem.
	 */
	private void logMessage(
			boolean logErrorsAsWarnings,
			boolean logErrorsAsWarningsToFileOnly,
			String message,
			Exception e
	) {
		if (taskRunDescriptor.isTerminateRequested())
			throw new Interruption();

		// Warnings get the "Import.Warn:" prefix only when they are not limited to the file log;
		// errors always get "Import.Error:", and the exception message is appended when one is
		// given.
		if (logErrorsAsWarnings && !logErrorsAsWarningsToFileOnly && e != null) {
			log.warn("Import.Warn:" + message + " " + ExceptionUtils.getMessage(e), e);

		} else if (logErrorsAsWarnings && logErrorsAsWarningsToFileOnly && e != null) {
			log.warn(message + " " + ExceptionUtils.getMessage(e), e);

		} else if (logErrorsAsWarnings && !logErrorsAsWarningsToFileOnly) {
			log.warn("Import.Warn:" + message);

		} else if (logErrorsAsWarnings && logErrorsAsWarningsToFileOnly) {
			log.warn(message);

		} else if (e != null) {
			log.error("Import.Error:" + message + " " + ExceptionUtils.getMessage(e), e);

		} else {
			log.error("Import.Error:" + message);
		}
	}

	/**
	 * Per-task settings and working objects; runImportTask replaces the instance for each task so
	 * nothing leaks from one import to the next.
	 */
	private static class Current {
		TimeZone timeZone;
		boolean validate;
		float[] missingValues;
		float[] traceValues;
		Period period;
		/**
		 * WildcardPattern.ANY means no file name filter; importFileObject compares against it by
		 * identity.
		 */
		WildcardPattern fileFilter;
		/**
		 * Indexed by folder depth; missing or null entries accept any name.
		 */
		FileNameDateTimeFilter[] fileNameDateTimeFilter;
		/**
		 * FileUtils.ALL_FILES unless the parser itself implements FileFilter.
		 */
		FileFilter parserFileFilter;
		WildcardPattern fileNamePattern;
		FastDateFormat fileNameObservationDateTimeFormat;
		FastDateFormat fileNameForecastCreationDateTimeFormat;
		Pattern fileNameLocationIdPattern;
		Pattern fileNameParameterIdPattern;
		String ensemblePattern;
		String importType;
		String username;
		String password;
		AuthProvider authProvider;
		/**
		 * Starts empty and is reported as the status directory; each source kind overwrites it.
		 */
		String directory = "";
		String dataFeedId;
		boolean disableDataFeedInfo;
		nl.ixvodex.util.Properties properties;
		/**
		 * One bit per configured property, set when a parser queries it.
		 */
		long[] queriedPropertiesBitSet;
		Parser<TimeSeriesContentHandler> timeSeriesParser;
		TimeSeriesImportContentHandler importContentHandler;
		/**
		 * Starts as importContentHandler and may be wrapped by the delay and lockable handlers;
		 * parsers always write to this one.
		 */
		TimeSeriesContentHandler contentHandler;
		/**
		 * -1 means no synch level configured.
		 */
		int defaultSyncLevel;
		/**
		 * Long.MIN_VALUE means no general expiry time configured.
		 */
		long defaultExpiryTimeSpanMillis;
		TimeSeriesSets sets;
		Locations locations;
		boolean temporary;
		Set<Parameter> cumulativeSumParameters;
		Set<Parameter> interpolationParameters;
		GridStartPointSimpleType gridStartPoint;
		TimeSeriesTableMetadata[] tableMetadata;

		CommentComplexType comment;
		int skipFirstLinesCount;
		String gotoLineWhichStartsWith;
		/**
		 * Long.MIN_VALUE means no relative forecast time configured.
		 */
		long overrulingForecastTime;
		boolean failOnUnmappableTimeSeries;
		boolean failOnUnmappableLocations;
		boolean logErrorsAsWarnings;
		boolean logErrorsAsWarningsToFileOnly;
		boolean deleteImportedFiles;

		/**
		 * Set per file only when warnings go to a separate file; moveOrDeleteNonVirtualFile moves
		 * or deletes it.
		 */
		File tempLogFile;
		/**
		 * Both separators are 0 when not configured.
		 */
		char columnSeparator;
		char decimalSeparator;

		String dateTimePattern;
	}
}
