/*
 * Imports time series into the data store from one or more configured import tasks, run in
 * sequence. For each task, runImportTask resets the per-task Current state, picks a parser by
 * import type or class name, builds a TimeSeriesImportContentHandler from the task settings, and
 * passes optional settings to the parser through the consumer interfaces it implements. The source
 * is then read from a folder (local or VFS URL, with archives and sub folders), a JDBC connection
 * or a server URL; each item is wrapped in a VirtualFile and counted as imported or failed by
 * importAndCloseVirtualFile. File-name patterns and a relative forecast time can lock observation
 * time, forecast time, location, parameter and ensemble member on a LockableContentHandler before
 * parsing. After the source, cached arrays are transformed (interpolation, cumulative sum and
 * mean) and written, and the ImportStatusData of each task is stored in the import status table.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.CopyOption;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;

import nl.ixvodex.fews.castor.CommentComplexType;
import nl.ixvodex.fews.castor.CommentIgnoreFilter;
import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.ExternUnit;
import nl.ixvodex.fews.castor.InterpolateSerie;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence3;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice3;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice6;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequence;
import nl.ixvodex.fews.castor.TimeSeriesImportRun;
import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.UserAndPassword;
import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.common.tables.ImportStatusTable;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.ModuleDataSetUpdater;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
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
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.libx.vfs.VFSInputDir;
import nl.ixvodex.libx.vfs.VFSUtils;
import nl.ixvodex.libx.vfs.ZFileProvider;
import nl.ixvodex.netcdf.NetcdfGridDatasetTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfUnstructuredGridDatasetTimeSeriesParser;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.timeseriesparsers.GeneralCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.NwsDataCardTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.QboSoiClimateIndexTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.WW3SpectrumTimeSeriesParser;
import nl.ixvodex.util.AnnotationParser;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ColumnSeparatorConsumer;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DateTimePatternConsumer;
import nl.ixvodex.util.DecimalSeparatorConsumer;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExternalForecastTimeConsumer;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileNameForecastCreationDateTimePatternConsumer;
import nl.ixvodex.util.FileNamePatternConsumer;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.GridCornerType;
import nl.ixvodex.util.GridStartPointConsumer;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LineNumberReaderConsumer;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SchemaProvider;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TrimPeriodToLastImportedTimeStepConsumer;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.CharsetProvider;
import nl.ixvodex.util.io.DatabaseParser;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.io.VirtualInputDirConsumer;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.io.auth.AuthProvider;
import nl.ixvodex.util.io.auth.AuthProviderConsumer;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.LockableContentHandler;
import nl.ixvodex.util.timeseries.ModuleInstanceIdsConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandlerDelay;
import nl.ixvodex.util.timeseries.TimeSeriesFillers;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadataConsumer;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.commons.vfs.CacheStrategy;
import org.apache.commons.vfs.FileDepthSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.cache.DefaultFilesCache;
import org.apache.commons.vfs.impl.StandardFileSystemManager;
import org.apache.commons.vfs.provider.ftp.FtpFileObject;
import org.apache.commons.vfs.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs.provider.local.LocalFile;
import org.apache.commons.vfs.provider.sftp.SftpFileObject;
import org.apache.commons.vfs.provider.sftp.SftpFileSystemConfigBuilder;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implements WorkflowPlugin; the state shared by the private methods lives in instance fields and
 * in the Current object, which runImportTask replaces at the start of each task, so the methods
 * depend on being called in the order runImportTask sets up.
 */
public class TimeSeriesImport implements WorkflowPlugin {

    /**
     * Shared logger; text prefixes such as Config.Error, Import.Error and Import.Warn at the start
     * of messages classify them.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Read once when the class loads: when the JVM system property keepImportedFiles equals
     * "true", isDeleteImportedFiles returns false for every task, so imported files are copied to
     * backup or failed folders instead of moved, and are left in place when no such folder is
     * configured.
     */
    private static final boolean KEEP_IMPORTED_FILES_ALWAYS = "true".equals(System.getProperty("keepImportedFiles"));

    /**
     * Percent sign that closes a tag in replaceTags; the opening delimiter is this sign followed
     * by one of the two tag names below, so a tag reads like %TIME_ZERO(yyyyMMdd)%.
     */
    private static final String TAG_SEPARATOR_CHARACTER = "%";
    /**
     * Tag whose bracketed argument is a date format pattern applied to the task's time zero.
     */
    private static final String TIME_ZERO_TAG = "TIME_ZERO";
    /**
     * Tag whose bracketed arguments are a date format pattern and a signed number of seconds added
     * to time zero before formatting, e.g. %RELATIVE_TIME_IN_SECONDS(yyyyMMddHH,-3600)% formats
     * time zero minus one hour.
     */
    private static final String RELATIVE_TIME_IN_SECONDS_TAG = "RELATIVE_TIME_IN_SECONDS";

    /**
     * XML schemas cached per parser class for validateFile; the map is static and concurrent, so
     * schemas are shared by all instances, and putIfAbsent keeps the first schema stored when two
     * threads load one at the same time.
     */
    private static final ConcurrentMap<Class, Schema> SCHEMAS = new ConcurrentHashMap<>();
    /**
     * Package prefixes handed as the redirect list to ModuleDataSetUpdater and BinDirClassLoader
     * when a parser class is loaded from a configured bin directory.
     */
    private static final String[] REDIRECT_CLASSES = new String[]{
            "nl.ixvodex.util",
            "org.apache.log4j",
            "org.apache.logging.log4j",
            "com.sun.jna"
    };

    /**
     * Run context from the latest run call; read by most private methods for time zero, terminate
     * requests, the master controller id and the run time configuration.
     */
    private TaskRunDescriptor taskRunDescriptor = null;
    /**
     * Configuration of the module instance, used for unmarshalling and as the context of config
     * errors created with configFile.error.
     */
    private ConfigFile configFile = null;
    /**
     * View through which the imported series are written; created once per run and configured
     * partly in run and partly per task in runImportTask.
     */
    private TimeSeriesView timeSeriesView = null;
    private RegionConfig regionConfig = null;
    /**
     * Cleared when a file or source fails during a task; runImportTask resets it to true, and a
     * false value only leads to a warning at the end of the task.
     */
    private boolean lastImportTaskFullySuccessful = true;
    /**
     * Outcome of the current virtual file: importAndCloseVirtualFile sets it true before parsing,
     * the parse path clears it on failures such as unmappable series or rejected samples, and its
     * value decides whether filesImportedCount or filesFailedCount is incremented.
     */
    private boolean lastFileImportFullySuccessful = true;
    /**
     * Decides in moveAndDeleteFiles whether a local file is moved: importFolderObject sets it
     * false for a local regular file, and it becomes true again when that file, or an entry inside
     * it, reaches importAndCloseVirtualFile or when an archive cannot be opened, so a local file
     * skipped by every filter stays in the import folder.
     */
    private boolean anyFileAccessedOrCorrupt = true;
    /**
     * Base name of the most recent virtual file, or "none" or "jdbc"; stored as the last imported
     * text of the import status unless a server import replaces it with a formatted time.
     */
    private String lastFileImported = "none";
    /**
     * Per-task counters reported in the import status and in the action log message; both are
     * reset by runImportTask.
     */
    private int filesImportedCount = 0;
    private int filesFailedCount = 0;
    /**
     * Per-task configuration and state, replaced at the start of each runImportTask call.
     */
    private TimeSeriesImport.Current current = null;
    /**
     * Virtual file system manager for one task, created before importSource and closed in a
     * finally block after it; it is null outside that window, so methods that resolve files rely
     * on being reached from importSource.
     */
    private StandardFileSystemManager fileSystemManager = null;
    /**
     * Kept between calls so parseComment can pass the previous instance to
     * FastDateFormat.getInstance.
     */
    private FastDateFormat commentDateFormat = null;
    private DataStore dataStore = null;
    private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
    /**
     * When true, importResource redirects the warnings of each file to a temporary log file that
     * moveOrDeleteNonVirtualFile moves next to the file in the backup or failed folder.
     */
    private boolean logWarningsToSeparateFile = false;
    /**
     * Charset from the task configuration; it overrides the parser's charset in text imports, and
     * it is only assigned when a task configures one, otherwise it keeps its earlier value.
     */
    private Charset charset = null;
    /**
     * True while the current task reads from a server URL; getLastFileImportedText then reports a
     * formatted time instead of a file name.
     */
    private boolean serverImport = false;
    /**
     * Fixed GMT format that writes the last imported time into the import status and parses it
     * back in trimPeriodByLastImported, so both sides depend on this one pattern.
     */
    private final FastDateFormat lastImportedFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss:SSS", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Options for the folder being imported, set in importFromFolder and reused when resolving
     * import triggering files and opening archives.
     */
    private FileSystemOptions fileSystemOptions = null;
    /**
     * Negated time delay of a FewsCalendar in the default time zone; when it is not zero,
     * lockContentHandlerForFieldsAndApplyWaterCoachDelay wraps the content handler in a
     * TimeSeriesContentHandlerDelay with this delay.
     */
    private long waterCoachTimeDelayMillis = 0L;

    /**
     * Runs every configured import task in order, collects one ImportStatusData per task, and
     * stores the non-null ones in the import status table when the data store has a data source.
     * Throws when called from a partitioned run, from an ensemble loop, or without configuration.
     */
    @Override
    public void run(DataStore dataStore,
                    TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble,
                    ConfigFile configFile) throws Exception {
        log.debug("Time series import started %s", moduleInstanceDescriptor);
        if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
            throw new Exception("It is not allowed to run the import module from a partitioned ensemble forecast");
        if (taskRunDescriptor.getRunTime().isRunningInEnsembleLoop())
            throw new Exception("It is not allowed to run the import module from an ensemble loop");

        if (configFile == null)
            throw new Exception("Could not get configuration for " + moduleInstanceDescriptor);
        // The fields are assigned before any task runs because runImportTask and the import
        // helpers read them instead of taking parameters.
        this.taskRunDescriptor = taskRunDescriptor;
        this.regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.configFile = configFile;
        TimeSeriesImportRun importRun =
                (TimeSeriesImportRun) this.configFile.unmarshal(TimeSeriesImportRun.class, taskRunDescriptor);
        this.dataStore = dataStore;
        // One view serves all tasks of this run; the settings below fix how writes treat existing
        // persistent values, flags and comments, while runImportTask changes other view settings
        // per task.
        this.timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        timeSeriesView.setPreservePersistentValues(true);
        timeSeriesView.setPreservePersistentFlags(true);
        timeSeriesView.setPreserveExistingValueWhenOverwrittenWithCompletedMissing(true);
        timeSeriesView.setLogWarningWhenOverwritingNonMissingWithMissing(true);
        timeSeriesView.setExternalCommentsVisible(true);

        // Time delay of a calendar in the JVM default time zone, stored negated; zero disables the
        // delay wrapper.
        FewsCalendar calendar = new FewsCalendar(TimeZone.getDefault());
        waterCoachTimeDelayMillis = -calendar.getTimeDelayMillis();

        // One slot per task; tasks that are skipped or disable data feed info leave null, which
        // removeNull drops before storing.
        ImportStatusData[] importStatusDatas = new ImportStatusData[importRun.get_importCount()];
        int index = 0;
        int importCount = importRun.get_importCount();
        while (index < importCount) {
            TimeSeriesImportRunComplexType importTask = importRun.get_import(index);
            ImportStatusData importStatus = runImportTask(importTask);
            importStatusDatas[index] = importStatus;
            // Terminate requests are checked after each task, so a running task completes before
            // Interruption is thrown, and the statuses of finished tasks are then not stored.
            if (taskRunDescriptor.isTerminateRequested()) {
                throw new Interruption();
            }

            if (log.isDebugEnabled() && importStatus != null) {
                log.debug("%d files imported for data feed %s", importStatus.getFilesImportedCount(), importStatus.getDataFeedId());
            }
            ++index;
        }

        try {
            // Without a data source no status is stored; a DataStoreException while storing is
            // logged and run still finishes normally.
            if (dataStore.getDataSource() != null) {
                ImportStatusTable importStatusTable = new ImportStatusTable(dataStore.getDataSource());
                importStatusTable.addAll(ImportStatusData.clasz.removeNull(importStatusDatas));
            }
        } catch (DataStoreException e) {
            log.error("TimeSeriesImport.Error: error adding import status %s", e);
        }

        log.debug("Time series import finished %s", moduleInstanceDescriptor);
    }

    /**
     * Configures and runs one import task and returns its status, or null when the task is
     * skipped, refuses its configuration, or disables data feed info. The order matters: Current
     * and the locations come first, the parser before the content handler, and parser injection
     * after the content handler has stored separators and the date time pattern.
     */
    private ImportStatusData runImportTask(TimeSeriesImportRunComplexType importTask) throws Exception {

        // A new Current drops every setting of the previous task; the counters and flags below are
        // reset for the same reason.
        current = new TimeSeriesImport.Current();
        lastFileImported = "none";
        filesFailedCount = 0;
        filesImportedCount = 0;
        lastImportTaskFullySuccessful = true;
        serverImport = false;

        TimeSeriesImportGeneralComplexType generalComplexType = importTask.getGeneral();
        // Only a configured charset replaces the field; see the field for what happens without
        // one.
        CharsetEnumStringType charset = generalComplexType.getCharset();
        if (charset != null) {
            this.charset = Charset.forName(charset.toString());
        }
        this.logWarningsToSeparateFile = generalComplexType.getLogWarningsToSeparateFile();
        // Read by validateFile before each file is parsed.
        current.validate = generalComplexType.getValidate();
        timeSeriesView.setLogInfoAboutModifiedPart(generalComplexType.getReportChangedValues());


        // False means no usable time series sets or an invalid configuration; the task then reads
        // nothing and adds no status.
        if (!initLocationsAndSets(generalComplexType, importTask.getTimeSeriesImportRunComplexTypeChoice(), taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone())) {
            return null; // no imports for this import id
        }

        if (generalComplexType.getExpiryTime() != null) {
            // The expiry span is capped at 100 maximum years, so a configured span of 200 years is
            // stored as 100 times the maximum year length; Long.MIN_VALUE marks that no default
            // expiry is configured.
            long expiryTime = CastorUtils.getMaximumMillisCastorCalendarTimeSpan(generalComplexType.getExpiryTime(), configFile);
            current.defaultExpiryTimeSpanMillis = Math.min(expiryTime, 100L * TimeUnit.YEAR.getMaximumMillis());
            if (generalComplexType.getExpiryTime() != null)
                log.debug("TimeSeriesImport.Warn: General default expiry time of %s configured in config file %s", TimeSpan.formatTimeSpanLazy(expiryTime), configFile);
        } else
            current.defaultExpiryTimeSpanMillis = Long.MIN_VALUE;

        // -1 marks that no synch level is configured.
        current.defaultSyncLevel = generalComplexType.hasSynchLevel() ? generalComplexType.getSynchLevel() : -1;
        current.disableDataFeedInfo = false;

        // A null data feed id is filled in later by the source method: the folder name, "database"
        // or "server".
        current.dataFeedId = null;
        if (generalComplexType.getTimeSeriesImportGeneralComplexTypeChoice7() != null) {
            current.dataFeedId = generalComplexType.getTimeSeriesImportGeneralComplexTypeChoice7().getDataFeedId();
            current.disableDataFeedInfo = generalComplexType.getTimeSeriesImportGeneralComplexTypeChoice7().getDisableDataFeedInfo() != null;
        }

        // The parser must exist before initImportContentHandler, which checks its type, and before
        // the injection steps below.
        initParser(generalComplexType, generalComplexType.getTimeSeriesImportGeneralComplexTypeChoice());

        UserAndPassword userAndPassword = generalComplexType.getUserAndPassword();
        TimeSeriesImportGeneralComplexTypeChoice3 authChoice = generalComplexType.getTimeSeriesImportGeneralComplexTypeChoice3();
        // Either an auth provider or the plain user and password are used; the other stays null
        // from the new Current.
        if (authChoice != null) {
            current.authProvider = CastorUtils.createAuthProviderFromCastor(authChoice, userAndPassword, configFile);
        } else {
            current.username = userAndPassword == null ? null : userAndPassword.getUser();
            current.password = CastorUtils.getPassword(userAndPassword, configFile);
        }
        // Without a configured import time zone, times are read as GMT; this zone is also used by
        // replaceTags, createDateFormat and absolute periods in getPeriod, which all run later.
        current.timeZone = generalComplexType.getImportTimeZone() == null
                ? TimeZoneUtils.GMT
                : CastorUtils.createTimeZoneFromCastor(generalComplexType.getImportTimeZone(), configFile);
        current.missingValues = generalComplexType.getMissingValue();
        current.traceValues = generalComplexType.getTraceValue();
        current.cumulativeSumParameters = getCumulativeSumParameters(importTask.getExternUnit());
        current.cumulativeMeanParameters = getCumulativeMeanParameters(importTask.getExternUnit());
        // current.temporary was set by initLocationsAndSets, so this call must stay after it; for
        // temporary imports unknown parameters get temporary parameters instead of being skipped.
        current.interpolationParameters = getInterpolationParameters(importTask.getInterpolateSerie(), current.temporary);
        // The lambda lets each table metadata entry create a parser by name, with grid start point
        // SW and no general configuration.
        current.tableMetadata = TableMetadataCastorUtils.createTimeSeriesTableMetadata(
                generalComplexType.getTable(),
                name -> () -> getParser(name, "SW", null),
                regionConfig.getFlagSourceColumns(),
                false,
                configFile);
        // The properties are wrapped so that querying a property sets its bit; at the end of the
        // task the unset bits give the warning about properties that were never queried.
        current.properties = CastorUtils.createPropertiesFromCastor(importTask.getProperties(), configFile);
        current.queriedPropertiesBitSet = BinaryUtils.createBitSet(current.properties.size(), null);
        current.properties = current.properties.withQueriedConsumer(index -> BinaryUtils.setBit(current.queriedPropertiesBitSet, index));
        current.gridStartPoint = generalComplexType.getGridStartPoint();
        // See isDeleteImportedFiles for the default.
        current.deleteImportedFiles = isDeleteImportedFiles(generalComplexType);
        RelativeTimeComplexType castorRelativeForecastTime = generalComplexType.getRelativeForecastTime();
        // A relative forecast time is added to time zero; for example a relative time of minus six
        // hours gives a forecast time six hours before time zero. Long.MIN_VALUE means none and
        // leaves the forecast time to file names or the data.
        if (castorRelativeForecastTime != null) {
            long relativeForecastTime = CastorUtils.getRelativeTimeFromCastor(castorRelativeForecastTime, configFile);
            current.overrulingForecastTime = taskRunDescriptor.getTime0() + relativeForecastTime;
        } else
            current.overrulingForecastTime = Long.MIN_VALUE;

        timeSeriesView.setDefaultExpiryTimeSpanMillis(current.defaultExpiryTimeSpanMillis);
        timeSeriesView.setDefaultSyncLevel(current.defaultSyncLevel);

        TimeTolerances timeTolerances = TimeTolerances.createFromCastor(importTask.getTolerance(), regionConfig);
        long maximumTimeTolerance = timeTolerances.getMaximumTolerance();
        // current.period stays unextended and is used by folder filters and lockTime, while the
        // extended copy below goes to the view, the content handler and the parser.
        current.period = getPeriod(generalComplexType);
        if (log.isDebugEnabled() && current.period != Period.ANY_TIME)
            log.debug("Import period %s", current.period);
        // Extended by the largest time tolerance on both sides: a period from 10:00 to 12:00 with
        // a maximum tolerance of 30 minutes becomes 9:30 to 12:30.
        Period period = current.period.extendWith(maximumTimeTolerance, maximumTimeTolerance);
        timeSeriesView.setGeometryAndRelationPeriod(period);

        TimeDelays timeDelays = TimeDelays.createFromCastor(importTask.getDelay(), regionConfig);
        // Delays are dropped, by setting null, when any set imports samples or is of type external
        // forecasting; each offending set logs its own error.
        if (timeDelays != TimeDelays.NONE && current.sets != null) {
            for (int i = 0; i < current.sets.size(); i++) {
                TimeSeriesSet set = current.sets.get(i);
                if (set.getValueType() == TimeSeriesValueType.SAMPLE) {
                    log.error("Config.Error: Delay not supported when importing samples, the Delay will be ignored !");
                    timeDelays = null;
                }
                if (set.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                    log.error(
                            "Config.Error: Delay not supported when importing timeseries set of type 'External Forecasting', the Delay will be ignored !");
                    timeDelays = null;
                }
            }
        }

        // Builds the content handler and stores separators, date time pattern and other per-task
        // settings in current.
        initImportContentHandler(importTask, generalComplexType, timeTolerances, timeDelays, period);

        // Optional settings reach the parser only through the interfaces it implements; a parser
        // lacking an interface does not receive that setting.
        if (current.timeSeriesParser instanceof PropertiesConsumer) {
            ((PropertiesConsumer) current.timeSeriesParser).setProperties(current.properties);
        }
        if (current.timeSeriesParser instanceof AuthProviderConsumer) {
            ((AuthProviderConsumer) current.timeSeriesParser).setAuthTokenProvider(current.authProvider);
        }
        if (current.timeSeriesParser instanceof RegionConfigConsumer) {
            ((RegionConfigConsumer) current.timeSeriesParser).setRegionConfig(regionConfig);
        }

        // CSV imports keep alphanumeric values when no sets are configured or any configured
        // parameter has enumeration values.
        if (current.timeSeriesParser instanceof GeneralCsvTimeSeriesParser) {
            if (current.sets == null || ParameterUtils.containsEnumerationValues(current.sets.getParameters())) {
                ((GeneralCsvTimeSeriesParser) current.timeSeriesParser).setSkipAlphanumericValues(false);
            }
        }
        // Both read values that initImportContentHandler stored, so they must follow it.
        injectDecimalAndColumnSeparator();
        injectDateTimePattern();

        if (current.timeSeriesParser instanceof PeriodConsumer) {
            // Period trimming needs a data feed id, because the previous status is looked up by
            // master controller and data feed id.
            if (current.timeSeriesParser instanceof TrimPeriodToLastImportedTimeStepConsumer && current.dataFeedId != null) {
                // Tasks that mix historical and forecast sets for one feed return null here, so no
                // source is read and no status is stored.
                if (!isOnlyExternalHistoricalOrForecast()) {
                    return null;
                }
                log.debug("Trimming period %s for data feed %s", period, current.dataFeedId);
                period = trimPeriodByLastImported(
                        period,
                        current.trimPeriodWhenLastImportedTimeStepAfterPeriod,
                        (TrimPeriodToLastImportedTimeStepConsumer) current.timeSeriesParser);
                log.debug("Trimmed period %s for data feed %s", period, current.dataFeedId);
            }
            ((PeriodConsumer) current.timeSeriesParser).setPeriod(period);
        }
        // Parsers that need the wanted headers up front cannot run without configured sets or
        // locations; the task then returns null.
        if (current.timeSeriesParser instanceof TimeSeriesHeadersConsumer) {
            if (!current.importContentHandler.containsWantedHeaders()) {
                log.error("Config.Error %s requires configured time series sets or locations", current.importType);
                return null;
            }
            TimeSeriesHeader[] timeSeriesHeaders = current.importContentHandler.getWantedHeaders();
            ((TimeSeriesHeadersConsumer) current.timeSeriesParser).setTimeSeriesHeaders(timeSeriesHeaders);
        }
        if (current.timeSeriesParser instanceof ModuleInstanceIdsConsumer) {
            String[] moduleInstanceIds =
                    Clasz.strings.newArrayFromMapped(current.importContentHandler.getWantedModuleInstanceDescriptors(), ModuleInstanceDescriptor::getId);
            ((ModuleInstanceIdsConsumer) current.timeSeriesParser).setModuleInstanceIds(moduleInstanceIds);
        }
        if (current.timeSeriesParser instanceof TimeZeroConsumer) {
            long forecastTime = taskRunDescriptor.getTime0();
            ((TimeZeroConsumer) current.timeSeriesParser).setTimeZero(forecastTime);
        }

        // The configured grid start point is matched by name; an unknown name is logged and the
        // parser keeps its own setting.
        if (current.timeSeriesParser instanceof GridStartPointConsumer && current.gridStartPoint != null) {
            GridCornerType gridStartPoint = GridCornerType.get(current.gridStartPoint.toString());
            if (gridStartPoint == null)
                log.error("Import.Error: %s is an unknown gridCorner type. Use one of the following:  %s", current.gridStartPoint, GridCornerType.toStrings());
            else
                ((GridStartPointConsumer) current.timeSeriesParser).setGridStartPoint(gridStartPoint);
        }

        log.debug("%s import started", current.importType);

        // A fresh manager per task with a manual cache strategy; the "Z" provider is registered
        // before init.
        fileSystemManager = new StandardFileSystemManager();

        fileSystemManager.setFilesCache(new DefaultFilesCache());
        fileSystemManager.setCacheStrategy(CacheStrategy.MANUAL);

        fileSystemManager.addProvider("Z", new ZFileProvider());
        fileSystemManager.init();

        // The manager is closed even when importSource throws, and the field is set back to null.
        try {
            importSource(generalComplexType.getTimeSeriesImportGeneralComplexTypeChoice2());
        }
        finally {
            fileSystemManager.close();
            fileSystemManager = null;
        }

        // The statistics are read before close; afterwards cached arrays are transformed and
        // written and their count is added, so a task whose only output comes from the cache still
        // counts as having written series.
        int timeSeriesWritten = current.importContentHandler.getTimeSeriesWritten();
        long maxTimeNonMissingWritten = current.importContentHandler.getMaxTimeNonMissingWritten();
        long maxImportedForecastTime = current.importContentHandler.getMaxImportedForecastTime();
        current.importContentHandler.close();
        timeSeriesWritten += transformAndWriteCachedTimeSeriesArrays();

        // Exact class check: historical events collected by that parser are written as events.
        if (current.timeSeriesParser.getClass() == RegionConfigHistoricalEventsParser.class) {
            RegionConfigHistoricalEventImport.writeEvents(
                    dataStore, taskRunDescriptor.getSystemActivityDescriptor(), regionConfig,
                    ((RegionConfigHistoricalEventsParser) current.timeSeriesParser).getHistoricalEvents(), "Import_", true);
        }

        // The diagnostics parser is exempt from the written-series condition here and below.
        if (timeSeriesWritten > 0 || current.timeSeriesParser instanceof PiDiagnosticsParser)
            logActionEvent(generalComplexType);

        log.debug("%s import finished", current.importType);
        if (!lastImportTaskFullySuccessful)
            log.warn("Import %s %s %s not fully successful", current.importType, current.dataFeedId, configFile.getName());

        // The warning about unqueried properties is only given when at least one file was
        // processed.
        if (filesFailedCount > 0 || filesImportedCount > 0)
            current.properties.logWarningAboutNonQueriedProperties(current.queriedPropertiesBitSet);

        if (current.disableDataFeedInfo) {
            return null;
        }

        // When nothing was written, the imported file count is reported as zero even if files were
        // parsed; failed files are still counted.
        if (timeSeriesWritten == 0 && !(current.timeSeriesParser instanceof PiDiagnosticsParser)) {
            filesImportedCount = 0;
        }
        String lastFileImportedText = getLastFileImportedText(maxImportedForecastTime, maxTimeNonMissingWritten);
        ExtendedDataSource dataSource = dataStore.getDataSource();
        // The status time is virtual time when water coach time is set or no data source exists,
        // and otherwise the database server's current time.
        long currentTimeMillis = VirtualTime.isWaterCoachTimeSet() || dataSource == null ? VirtualTime.currentTimeMillis() : dataSource.getCurrentServerTime();

        return new ImportStatusData(taskRunDescriptor.getMasterControllerId(), current.dataFeedId, current.directory, currentTimeMillis, lastFileImportedText,
                filesImportedCount, filesFailedCount, null, null);

    }

    /**
     * Chooses what to import: time series sets, a location set, an annotation location set, a list
     * of location ids, or a temporary import. Returns false to skip the task when no configured
     * set survives the check for missing location sets, when an ignorable location set is missing,
     * or when validation fails; a null choice returns true with no sets.
     */
    private boolean initLocationsAndSets(TimeSeriesImportGeneralComplexType generalComplexType,
                                         TimeSeriesImportRunComplexTypeChoice choice, TimeZone timeZoneForTimeSeriesSets) throws Exception {
        boolean ignoreNonExistingLocationSets = generalComplexType.getIgnoreNonExistingLocationSets();
        try {
            current.sets = null;
            if (choice == null)
                return true;

            // Sets whose location sets do not exist are dropped when ignoring is enabled; an empty
            // result skips the task.
            if (choice.getTimeSeriesSetCount() > 0) {
                TimeSeriesSetComplexType[] castorTimeSeriesSets = TimeSeriesSets.getTimeSeriesSetComplexTypes(choice.getTimeSeriesSet(),
                        ignoreNonExistingLocationSets, regionConfig.getLocationSets());
                if (castorTimeSeriesSets.length == 0) {
                    return false;
                }
                current.sets = TimeSeriesSets.createForImportFromCastor(castorTimeSeriesSets, regionConfig,
                        configFile, timeZoneForTimeSeriesSets);
            } else if (choice.getLocationSetId() != null) {
                LocationSet locationSet = regionConfig.getLocationSets().get(choice.getLocationSetId());
                // Without ignoring, a missing location set leaves current.locations null and the
                // task continues.
                if (ignoreNonExistingLocationSets && locationSet == null)
                    return false;
                current.locations = locationSet;
            } else if (choice.getAnnotationLocationSetId() != null) {
                // Annotation support of the parser is checked in initImportContentHandler, which
                // throws for parsers that are not AnnotationParser.
                current.locations = regionConfig.getLocationSets().get(choice.getAnnotationLocationSetId());
                current.useAnnotations = true;
            } else if (choice.getLocationIdCount() > 0) {
                Clasz<Location> clasz = Location.clasz;
                // An unknown location id throws a config error instead of being skipped.
                current.locations = LocationUtils.asList(clasz.newArrayFromMappedOnNull(choice.getLocationId(), regionConfig.getLocations()::get,
                        locationId -> {
                            throw configFile.error("Unknown location id %s", locationId);
                        }));
            } else if (choice.hasTemporary()) {
                current.temporary = choice.getTemporary();
            }
        } catch (ValidationException e) {
            log.error("TimeSeriesImport.Error: config.file invalid, %s%n%s", e, configFile);
            return false;
        }
        return true;
    }


    /**
     * Collects the region parameters whose extern unit asks for a cumulative mean; ids are
     * trimmed, and unknown ids or a null array add nothing.
     */
    private Set<Parameter> getCumulativeMeanParameters(ExternUnit[] eu) {
        Set<Parameter> set = new HashSet<>();
        if (eu == null)
            return set;
        RegionParameters parameters = regionConfig.getParameters();
        for (ExternUnit next : eu) {
            Parameter p = parameters.get(next.getParameterId().trim());
            if (p != null && next.getCumulativeMean())
                set.add(p);
        }
        return set;
    }

    /**
     * True when there are no sets, only external historical sets, or no external historical set at
     * all; a mix logs a warning and returns false, matching setLastImportedTimesInContentHandler,
     * which has no case for the mix.
     */
    private boolean isOnlyExternalHistoricalOrForecast() {
        if (current.sets == null) {
            return true;
        } else if (current.sets.containsOnlyExternalHistorical()) {
            return true;
        } else if (!current.sets.containsAnyExternalHistorical()) {
            return true;
        } else {
            log.warn("Imports with type %s should not have both forecast and historical time series sets for one data feed id, please configure a separate import for this with unique data feed id's", current.importType);
            return false;
        }
    }

    /**
     * Text stored as last file imported. Folder and JDBC imports store the file name. Server
     * imports store the latest time in lastImportedFormat: the maximum imported forecast time when
     * no set is external historical, otherwise the maximum non-missing time; Long.MIN_VALUE for
     * the chosen time falls back to the file name. trimPeriodByLastImported parses this text back
     * in a later run.
     */
    private String getLastFileImportedText(long maxImportedForecastTime, long maxTimeNonMissingWritten) {
        if (!serverImport) {
            return lastFileImported;
        } else if (current.sets != null && !current.sets.containsAnyExternalHistorical()) {
            if (maxImportedForecastTime != Long.MIN_VALUE) {
                return lastImportedFormat.format(maxImportedForecastTime);
            } else {
                return lastFileImported;
            }
        } else {
            if (maxTimeNonMissingWritten != Long.MIN_VALUE) {
                return lastImportedFormat.format(maxTimeNonMissingWritten);
            } else {
                return lastFileImported;
            }
        }
    }

    /**
     * Looks up the previous status of this master controller and data feed and, when its last
     * imported text parses as a time in lastImportedFormat, hands that time to the content handler
     * and parser and trims the period with it. No status, an empty text, or a text that is a file
     * name rather than a time leave the period unchanged.
     */
    private Period trimPeriodByLastImported(
            final Period importPeriod,
            final boolean trimWhenAfterPeriod,
            final TrimPeriodToLastImportedTimeStepConsumer trimPeriodToLastImportedTimeStepParser)
            throws Exception {
        ExtendedDataSource dataSource = dataStore.getDataSource();
        ImportStatusTable importStatusTable = new ImportStatusTable(dataSource);
        String dataId = current.dataFeedId;
        ImportStatusData importStatusData = importStatusTable.get(taskRunDescriptor.getMasterControllerId(), dataId);
        // The parser receives the data feed id even when no previous status exists.
        trimPeriodToLastImportedTimeStepParser.setDataFeedId(dataId);
        if (importStatusData == null) {
            return importPeriod;  // no previous imports
        }
        String lastImportedFilePath = importStatusData.getLastFileImported();
        log.debug("Last imported file: %s for data feed %s", lastImportedFilePath, dataId);
        if (lastImportedFilePath == null || lastImportedFilePath.isEmpty()) {
            return importPeriod; // no previous imports
        }
        try {
            long lastImportTime = lastImportedFormat.parseToMillis(lastImportedFilePath);
            this.setLastImportedTimesInContentHandler(lastImportTime);
            trimPeriodToLastImportedTimeStepParser.setLastImportTime(lastImportTime);
            return trimPeriod(importPeriod, lastImportTime, trimWhenAfterPeriod, lastImportedFilePath);
        } catch (ParseException e) {
            log.debug("Last imported file does not match %s", lastImportedFormat.toPattern());
            return importPeriod; // last imported file does not match pattern, don't trim the period
        }
    }

    /**
     * Seeds, with the previous time, the maximum that getLastFileImportedText reads later in this
     * task, choosing the same quantity by set type; with no sets or with mixed sets nothing is
     * seeded.
     */
    private void setLastImportedTimesInContentHandler(long lastImportTime) {
        if (current.sets == null) {
            return;
        }
        if (current.sets.containsOnlyExternalHistorical()) {
            current.importContentHandler.setMaxTimeNonMissingWritten(lastImportTime);
        } else if (current.sets.containsAnyExternalHistorical()) {
            //do not support for combination of forecasting and historical
        } else {
            current.importContentHandler.setMaxImportedForecastTime(lastImportTime);
        }
    }

    /**
     * Compares the previous time with the period: for a period from 10 to 20, a previous time of 5
     * or 10 keeps the period, 25 gives Period.NEVER when trimming after the period is enabled and
     * keeps the period otherwise, and 15 gives a period from 15 to 20.
     */
    private Period trimPeriod(Period importPeriod, long lastImportTime,
                              boolean trimWhenAfterImportPeriod, String lastImportFile) {
        if (importPeriod.getStartTime() >= lastImportTime) {
            // last imported before configured period, do not trim the period
            log.debug("Not trimming wanted period because last imported time stamp before of wanted period");
            return importPeriod;
        } else if (importPeriod.getEndTime() < lastImportTime) {
            //last imported after configured period
            if (trimWhenAfterImportPeriod) {
                return Period.NEVER;
            }
            log.debug("Not trimming wanted period because last imported time stamp after of wanted period");
            return importPeriod;
        } else {
            // Querying the property also marks it as used for the unqueried-property warning.
            if (current.properties.getBool("extendedDebugging", false)) {
                log.info("Trimming period by extending start time to last imported time stamp " + lastImportFile);
            }
            return new Period(lastImportTime, importPeriod.getEndTime());
        }
    }

    /**
     * Passes custom separators to the parser when configured; '\0' means not configured. Both
     * separators come from the same optional sequence, so both are set or neither, as the assert
     * expects; a parser lacking either consumer interface gets neither and a config error is
     * logged.
     */
    private void injectDecimalAndColumnSeparator() {
        if (current.decimalSeparator == '\0') {
            return;
        }
        assert current.columnSeparator != '\0';
        if (!(current.timeSeriesParser instanceof DecimalSeparatorConsumer)) {
            log.error("Config.Error: Custom decimal separator not supported by import format %s", current.importType);
            return;
        }
        if (!(current.timeSeriesParser instanceof ColumnSeparatorConsumer)) {
            log.error("Config.Error: Custom column separator not supported by import format %s", current.importType);
            return;
        }
        ((DecimalSeparatorConsumer) current.timeSeriesParser).setDecimalSeparator(current.decimalSeparator);
        ((ColumnSeparatorConsumer) current.timeSeriesParser).setColumnSeparator(current.columnSeparator);
    }

    /**
     * Passes the custom date time pattern, when configured, to parsers that accept one; other
     * parsers log a config error and ignore it.
     */
    private void injectDateTimePattern() {
        if (current.dateTimePattern == null) {
            return;
        }
        if (!(current.timeSeriesParser instanceof DateTimePatternConsumer)) {
            log.error("Config.Error: Custom date time pattern not supported by import format %s", current.importType);
            return;
        }
        ((DateTimePatternConsumer) current.timeSeriesParser).setDateTimePattern(current.dateTimePattern);
    }

    /**
     * Imported files are deleted by default; only an explicit deleteImportedFiles of false in the
     * folder source turns this off, and the keepImportedFiles property overrides everything.
     * Non-folder sources get the default.
     */
    private static boolean isDeleteImportedFiles(final TimeSeriesImportGeneralComplexType general) {
        if (KEEP_IMPORTED_FILES_ALWAYS) {
            return false;
        }
        TimeSeriesImportGeneralComplexTypeChoice2 choice = general.getTimeSeriesImportGeneralComplexTypeChoice2();
        if (choice == null) {
            return true;
        }
        TimeSeriesImportGeneralComplexTypeChoice2Sequence sequence = choice.getTimeSeriesImportGeneralComplexTypeChoice2Sequence();
        if (sequence == null) {
            return true;
        }
        if (!sequence.hasDeleteImportedFiles()) {
            return true;
        }
        return sequence.getDeleteImportedFiles();
    }

    /**
     * Creates the import content handler for this task and copies the task configuration into it
     * and into current. The handler is also stored as current.contentHandler, which
     * lockContentHandlerForFieldsAndApplyWaterCoachDelay may later wrap. validateConfig runs last,
     * after every setting and cached parameter is in place.
     */
    private void initImportContentHandler(TimeSeriesImportRunComplexType importTask, TimeSeriesImportGeneralComplexType generalComplexType,
                                          TimeTolerances timeTolerances, TimeDelays timeDelays, Period period) throws Exception {
        current.importContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
        current.importContentHandler.setTimeSeriesSets(current.sets);
        current.importContentHandler.setLocations(current.locations);
        // Annotation imports require a parser implementing AnnotationParser; any other parser
        // makes the task fail with an exception.
        if (current.useAnnotations) {
            current.importContentHandler.setTimeSeriesType(TimeSeriesType.ANNOTATION);
            if (current.timeSeriesParser instanceof AnnotationParser) {
            } else {
                throw new Exception("Current import type does not support annotations " + current.importType);
            }
        }
        current.contentHandler = current.importContentHandler;
        // This period is already extended by the maximum tolerance.
        current.importContentHandler.setWantedPeriod(period);
        current.importContentHandler.setDefaultGeoDatum(
                generalComplexType.getGeoDatum() == null ? GeoDatum.WGS_1984 : GeoDatum.get(generalComplexType.getGeoDatum()));
        TaskRunTime runTime = taskRunDescriptor.getRunTime();
        current.importContentHandler.setUnitConversions(runTime.getUnitConversions(generalComplexType.getUnitConversionsId()));
        if (current.temporary) {
            current.importContentHandler.setTimeSeriesType(TimeSeriesType.TEMPORARY);
        } else if (current.timeSeriesParser.getClass() == RegionConfigHistoricalEventsParser.class) {
            current.importContentHandler.setTimeSeriesType(TimeSeriesType.HISTORICAL_EVENT);
            // current.sets is cleared for the rest of this class; the handler received the sets
            // above.
            if (current.sets != null) {
                log.error("Config.Error. Don't configure time series sets for historicalEventsXML");
                current.sets = null;
            }
        }
        current.importContentHandler.setDataFeedId(current.dataFeedId);
        current.importContentHandler.setImportOnMissingUnitConversion(!generalComplexType.getDisableImportOnMissingUnitConversion());
        current.importContentHandler.setFlagConversions(runTime.getFlagConversions(generalComplexType.getFlagConversionsId()));
        current.importContentHandler.setTimeTolerances(timeTolerances);
        current.importContentHandler.setTimeDelays(timeDelays);
        final TimeShifts timeShifts = TimeShifts.createFromCastor(importTask.getStartTimeShift(), regionConfig, configFile);
        // The forecast time function adds the configured start time shift for the header's
        // parameter and location, see shiftForecastTime.
        current.importContentHandler.setExternalForecastTimeFunction((fewsHeader, externalForecastTime) -> shiftForecastTime(fewsHeader, externalForecastTime, timeShifts));
        current.importContentHandler.setOverrulingUnits(getOverrulingUnits(importTask.getExternUnit(), current.temporary));
        current.importContentHandler.setIdMap(runTime.getIdMap(generalComplexType.getIdMapId(), current.temporary));
        // Snap distances default to NaN when not configured; the vertical one and the sigma
        // mapping come from an optional group.
        current.importContentHandler.setMaximumHorizontalSnapDistanceMeters(
                CastorUtils.parseDouble(generalComplexType.getMaximumSnapDistance(), Double.NaN, "maximumSnapDistance", configFile));
        TimeSeriesImportGeneralComplexTypeChoice6 group6 = generalComplexType.getTimeSeriesImportGeneralComplexTypeChoice6();
        current.importContentHandler.setMaximumVerticalSnapDistanceMeters(group6 != null ? CastorUtils.parseDouble(
                group6.getMaximumVerticalSnapDistance(), Double.NaN, "maximumVerticalSnapDistance", configFile) : Double.NaN);
        current.importContentHandler.setMapLocationsByLayerSigmaCoordinate(
                group6 != null && group6.getMapLocationsByLayerSigmaCoordinate());
        current.importContentHandler.setUseStandardName(generalComplexType.getUseStandardName());
        current.importContentHandler.setSkipMissingValues(generalComplexType.getSkipMissingValues());
        current.importContentHandler.setDefaultTimeZone(current.timeZone);
        current.importContentHandler.setConvertDatum(generalComplexType.getConvertDatum());
        // Compared with "PI" ignoring case.
        current.importContentHandler.setImportingPi(current.importType.equalsIgnoreCase("PI"));
        // Sets the oldest allowed external forecast time to time zero minus the configured maximum
        // age; a maximum age of two days with time zero at noon gives noon two days earlier.
        if (generalComplexType.getForecastMaxAge() != null)
            current.importContentHandler.setOldestAllowedExternalForecastTime(
                    taskRunDescriptor.getTime0() - CastorUtils.createTimeSpanFromCastor(generalComplexType.getForecastMaxAge(), configFile));
        initWarnConfig(generalComplexType);
        current.importContentHandler.setMergeWithExistingSampleData(generalComplexType.getMergeWithExistingSampleData());
        current.importContentHandler.setRejectCompleteSampleOnUnmappableId(generalComplexType.getRejectCompleteSampleOnUnmappableId());
        current.importContentHandler.setRejectCompleteSampleOnDuplicateValues(generalComplexType.getRejectCompleteSampleOnDuplicateValues());
        initColumnAndDecimalSeparators(generalComplexType);
        current.dateTimePattern = generalComplexType.getDateTimePattern();
        current.failOnUnmappableTimeSeries = generalComplexType.getFailOnUnmappableTimeSeries();
        current.failOnUnmappableLocations = generalComplexType.getFailOnUnmappableLocations();
        // Without the optional group, errors are logged as warnings with the Import.Warn prefix;
        // inside the group a missing flag falls back to true for warnings and false for
        // to-file-only.
        if (generalComplexType.getTimeSeriesImportGeneralComplexTypeChoice5() == null) {
            current.logErrorsAsWarnings = true;
            current.logErrorsAsWarningsToFileOnly = false;
        } else {
            current.logErrorsAsWarnings = generalComplexType.getTimeSeriesImportGeneralComplexTypeChoice5().hasLogErrorsAsWarnings()
                    ? generalComplexType.getTimeSeriesImportGeneralComplexTypeChoice5().getLogErrorsAsWarnings() : true;
            current.logErrorsAsWarningsToFileOnly = generalComplexType.getTimeSeriesImportGeneralComplexTypeChoice5().hasLogErrorsAsWarningsToFileOnly()
                    ? generalComplexType.getTimeSeriesImportGeneralComplexTypeChoice5().getLogErrorsAsWarningsToFileOnly() : false;
        }
        current.ignoreFileNotFoundException = generalComplexType.getIgnoreFileNotFoundWarnings();
        current.comment = generalComplexType.getComment();
        current.skipFirstLinesCount = generalComplexType.getSkipFirstLinesCount();
        // Text-only options are only checked here; for other parsers a config error is logged and
        // the setting has no effect, since only the text path in importFile reads it.
        if (current.skipFirstLinesCount > 0 && !(current.timeSeriesParser instanceof TextParser)) {
            log.error("Config.Error:%s not supports element skipFirstLinesCount", current.importType);
        }
        current.gotoLineWhichStartsWith = generalComplexType.getGotoLineWhichStartsWith();
        if (current.gotoLineWhichStartsWith != null && !(current.timeSeriesParser instanceof TextParser))
            log.error("Config.Error:%s not supports element gotoLineWhichStartWith", current.importType);
        initCommentFilter(generalComplexType);
        // The empty-comment setting maps onto preserving persistent comments in the view.
        timeSeriesView.setPreservePersistentComments(generalComplexType.getIgnoreEmptyComments());
        current.trimPeriodWhenLastImportedTimeStepAfterPeriod = generalComplexType.getTrimPeriodWhenLastImportedTimeStepAfterPeriod();
        // Parameters that need transformation are registered as cached, so their arrays are
        // expected from getCachedFlushedTimeSeriesArrays, which
        // transformAndWriteCachedTimeSeriesArrays transforms and writes at the end of the task.
        for (final Parameter cumulativeSumParameter : current.cumulativeSumParameters) {
            current.importContentHandler.addCachesParameter(cumulativeSumParameter);
        }
        for (final Parameter cumulativeMeanParameter : current.cumulativeMeanParameters) {
            current.importContentHandler.addCachesParameter(cumulativeMeanParameter);
        }
        for (final Parameter interpolationParameter : current.interpolationParameters) {
            current.importContentHandler.addCachesParameter(interpolationParameter);
        }
        current.importContentHandler.validateConfig();
    }

    /**
     * Failing on unmappable series or locations also enables the warnings for them, so the
     * offending ids appear in the log; the warning count limit is only set when configured.
     */
    private void initWarnConfig(final TimeSeriesImportGeneralComplexType general) {
        current.importContentHandler.setLogWarningsForUnmappableTimeSeries(
                general.getLogWarningsForUnmappableTimeSeries() || general.getFailOnUnmappableTimeSeries());
        current.importContentHandler.setLogWarningsForUnmappableLocations(
                general.getLogWarningsForUnmappableLocations() || general.getFailOnUnmappableLocations());
        current.importContentHandler.setLogWarningsForUnmappableParameters(general.getLogWarningsForUnmappableParameters());
        current.importContentHandler.setLogWarningsForUnmappableQualifiers(general.getLogWarningsForUnmappableQualifiers());
        if (general.hasMaxLogWarnings())
            current.importContentHandler.setMaxWarningCount(general.getMaxLogWarnings());
    }

    /**
     * Takes the first character of each configured separator enum string, or '\0' for both when
     * the sequence is absent; equal separators throw a config error, since a line such as 1,5,2,5
     * could not be split.
     */
    private void initColumnAndDecimalSeparators(final TimeSeriesImportGeneralComplexType general) throws Exception {
        final TimeSeriesImportGeneralComplexTypeSequence sequence = general.getTimeSeriesImportGeneralComplexTypeSequence();
        current.columnSeparator = sequence == null
                ? '\0' : sequence.getColumnSeparator().toString().charAt(0);
        current.decimalSeparator = sequence == null
                ? '\0' : sequence.getDecimalSeparator().toString().charAt(0);
        if (sequence == null) {
            return;
        }
        if (current.columnSeparator == current.decimalSeparator) {
            throw configFile.error("Decimal and column separator should not be the same");
        }
    }

    /**
     * Installs a filter that returns false for comments to drop: with a pattern, any comment
     * containing a match is dropped; without one, exact matches of the listed comments are
     * dropped. An invalid regular expression is logged and leaves no filter.
     */
    private void initCommentFilter(TimeSeriesImportGeneralComplexType generalComplexType) {
        CommentIgnoreFilter ignoreFilter = generalComplexType.getCommentIgnoreFilter();
        if (ignoreFilter == null) {
            return; // no filter configured, accept everything
        }
        String pattternString = ignoreFilter.getIgnoreCommentPattern();
        if (pattternString == null) {
            final Set<String> disallowedValues = new HashSet<>(Arrays.asList(ignoreFilter.getIgnoreComment()));
            current.importContentHandler.setCommentFilter(comment -> !disallowedValues.contains(comment));
        } else {
            try {
                final Pattern pattern = Pattern.compile(pattternString);
                current.importContentHandler.setCommentFilter(comment -> !pattern.matcher(comment).find());
            } catch (PatternSyntaxException e) {
                log.error("Config.Error: %s is not a valid regular expression", pattternString);
            }
        }
    }

    /**
     * Builds the configured comments for the next file by replacing the %IMPORT_DATE_TIME%,
     * %FILE_DATE_TIME% and %FILE_NAME% tags; for example "Imported from %FILE_NAME%" for data.csv
     * gives "Imported from data.csv". Times use the comment's own pattern and time zone, and an
     * unknown tag is kept as %TAG% with a config error.
     */
    private void parseComment(FileObject file) throws Exception {
        if (current.comment == null)
            return;
        Map<String, String> comment = new HashMap<>();
        TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(current.comment.getTimeZone(), configFile);
        commentDateFormat = FastDateFormat.getInstance(current.comment.getDateTimePattern(), timeZone, Locale.US, commentDateFormat);
        // The import time comes from the system clock, not virtual time.
        CollectionUtils.extend(comment, "IMPORT_DATE_TIME", commentDateFormat.format(System.currentTimeMillis()));
        try {
            CollectionUtils.extend(
                    comment,
                    "FILE_DATE_TIME",
                    commentDateFormat.format(file.getContent().getLastModifiedTime())
            );
        } catch (FileSystemException e) {
            // When the modification time cannot be read, the tag name itself is substituted.
            CollectionUtils.extend(comment, "FILE_DATE_TIME", "FILE_DATE_TIME");
            log.error(e);
        }
        CollectionUtils.extend(comment, "FILE_NAME", file.getName().getBaseName());
        Translator translator = s -> {
            String replacement = comment.get(s);
            if (replacement != null)
                return replacement;
            String identifier = '%' + s + '%';
            log.error("Config.Error: Unknown comment tag %s", identifier);
            return identifier;
        };

        // A malformed comment template is logged and the setter is not called, so the handler
        // keeps the comment it had.
        if (current.comment.getCommentForFirstValue() != null) {
            try {
                current.importContentHandler.setCommentForFirstValue(
                        TextUtils.replaceTags(current.comment.getCommentForFirstValue(), '%', '%', translator)
                );
            } catch (ParseException e) {
                log.error("Config.Error: Invalid comment %s %s",
                        current.comment.getCommentForFirstValue(), e
                );
            }
        }
        if (current.comment.getCommentForAllValues() != null) {
            try {
                current.importContentHandler.setCommentForAllValues(
                        TextUtils.replaceTags(current.comment.getCommentForAllValues(), '%', '%', translator)
                );
            } catch (ParseException e) {
                log.error("Config.Error: Invalid comment %s %s",
                        current.comment.getCommentForAllValues(), e
                );
            }
        }
    }

    /**
     * Adds an action log message only when files were processed and an event type id is
     * configured; a blank id counts as none after trimming.
     */
    private void logActionEvent(final TimeSeriesImportGeneralComplexType generalComplexType) {
        if (filesImportedCount == 0 && filesFailedCount == 0) {
            return;
        }
        String eventTypeId = generalComplexType.getActionLogEventTypeId();
        eventTypeId = TextUtils.trimToNull(eventTypeId);
        if (eventTypeId == null) {
            return;
        }
        taskRunDescriptor.getRunTime().addEventActionLogMessage(
                String.format("%s: %s import finished. %d files imported, %d files failed.",
                        eventTypeId, current.importType, filesImportedCount, filesFailedCount)
        );
    }

    /**
     * Dispatches to the folder, JDBC or server source. Exceptions from the chosen source are
     * logged and not rethrown, so runImportTask still closes the handler and writes cached series;
     * a choice with none of the three throws. The server connection timeout defaults to 2000 ms.
     */
    private void importSource(TimeSeriesImportGeneralComplexTypeChoice2 choice) {
        TimeSeriesImportGeneralComplexTypeChoice2Sequence3 sequence3 = choice.getTimeSeriesImportGeneralComplexTypeChoice2Sequence3();
        TimeSeriesImportGeneralComplexTypeChoice2Sequence sequence = choice.getTimeSeriesImportGeneralComplexTypeChoice2Sequence();
        TimeSeriesImportGeneralComplexTypeChoice2Sequence2 sequence2 = choice.getTimeSeriesImportGeneralComplexTypeChoice2Sequence2();
        if (sequence != null) {
            try {
                importFromFolder(sequence);
            } catch (Exception e) {
                log.error("Import.Error: import %s failed:%s", sequence.getFolder(), e);
            }
        } else if (sequence2 != null) {
            try {
                importFromJdbc(sequence2);
            } catch (Exception e) {
                log.error("Import.Error: import from connection failed:%s", e);
            }
        } else if (sequence3 != null) {
            String[] backupServerUrls = sequence3.getBackupServerUrl();
            int connectionTimeOutMillis = sequence3.hasConnectionTimeOutMillis() ? sequence3.getConnectionTimeOutMillis() : 2000;
            try {
                serverImport = true;
                importFromServer(
                        sequence3.getServerUrl(),
                        backupServerUrls,
                        sequence3.getFileNamePatternFilter(),
                        sequence3.getFileNameObservationDateTimePattern(),
                        connectionTimeOutMillis
                );
            } catch (Exception e) {
                log.error("Import.Error: import from server failed:%s", e);
            }
        } else {
            throw new UnsupportedOperationException("Unsupported source choice");
        }
    }

    /**
     * Selects the parser from a free import type name, a standard import type, or a parser class
     * name; for the class variant the import type becomes the class's simple name. The grid start
     * point defaults to NW.
     */
    private void initParser(final TimeSeriesImportGeneralComplexType general,
                            final TimeSeriesImportGeneralComplexTypeChoice choice) throws Exception {
        String gridStartPoint;
        if (general.getGridStartPoint() == null)
            gridStartPoint = GridStartPointSimpleType.NW.toString();
        else
            gridStartPoint = general.getGridStartPoint().toString();
        if (choice.getImportType() != null) {
            current.importType = choice.getImportType();
            current.timeSeriesParser = getParser(current.importType, gridStartPoint, general);
        } else if (choice.getImportTypeStandard() != null) {
            current.importType = choice.getImportTypeStandard().toString();
            current.timeSeriesParser = getParser(current.importType, gridStartPoint, general);
        } else {
            current.timeSeriesParser = getParserFromClassName(choice.getTimeSeriesImportGeneralComplexTypeChoiceSequence());
            current.importType = current.timeSeriesParser.getClass().getSimpleName();
        }
    }

    /**
     * Without a bin directory the class comes from this plugin's class loader and the loaded base
     * build bin dir; with one, ModuleDataSetUpdater is called for that directory first and the
     * class comes from a BinDirClassLoader on it.
     */
    @SuppressWarnings("unchecked")
    private Parser<TimeSeriesContentHandler> getParserFromClassName(final TimeSeriesImportGeneralComplexTypeChoiceSequence sequence)
            throws Exception {
        if (sequence.getBinDir() == null)
            return getTimeSeriesContentHandlerParser(sequence, getClass().getClassLoader(), BaseBuildUtils.getLoadedBinDir());
        File binDir = new File(sequence.getBinDir());
        ModuleDataSetUpdater.updateModuleDataSetBinDir(
                binDir,
                sequence.getModuleDataSetName(),
                taskRunDescriptor,
                getClass().getClassLoader(),
                REDIRECT_CLASSES,
                FewsInstance.getRegionDir(),
                configFile
        );
        return getTimeSeriesContentHandlerParser(
                sequence,
                (ClassLoader) BinDirClassLoader.get(
                        binDir,
                        null,
                        getClass().getClassLoader(),
                        REDIRECT_CLASSES
                ),
                binDir

        );
    }

    /**
     * Loads, instantiates and type-checks a parser class. The class needs a no-argument
     * constructor usable by Class.newInstance, and the instance must implement Parser, otherwise
     * an exception names the class and its jar.
     */
    private static Parser<TimeSeriesContentHandler> getTimeSeriesContentHandlerParser(
            final TimeSeriesImportGeneralComplexTypeChoiceSequence sequence,
            final ClassLoader classLoader,
            final File binDir
    ) throws Exception {
        final Class<?> parserClass;
        try {
            String className = sequence.getParserClassName();
            // One class name is remapped to the class of the same simple name in this package
            // before loading.
            if (className.equals("nl.ixvodex.timeseriesparsers.PiDiagnosticsParser"))
                className = "nl.ixvodex.fews.system.plugin.dataImport.PiDiagnosticsParser";
            parserClass = classLoader.loadClass(className);
            log.debug("Parser class %s loaded from %s", sequence.getParserClassName(), SystemUtils.getJarFile(parserClass));
        } catch (ClassNotFoundException e) {
            throw new Exception("Can not find class " +
                    sequence.getParserClassName() + " in " + binDir, e);
        }

        final Object parser;
        try {
            parser = parserClass.newInstance();
        } catch (Exception e) {
            throw new Exception(
                    String.format("Can not create parser instance for class %s%n%s%n%s",
                            sequence.getParserClassName(), SystemUtils.getJarFile(parserClass), binDir),
                    e
            );
        }

        if (parser instanceof Parser) {
            return (Parser<TimeSeriesContentHandler>) parser;
        } else {
            throw new Exception(
                    "Class " + sequence.getParserClassName() +
                            " should implement a time series parser interface%n" + SystemUtils.getJarFile(parserClass)
            );
        }
    }

    /**
     * Resolves the configured folder, prepares the file name filters and patterns in current, and
     * walks the folder with importFolderObject or hands it to a deprecated directory parser. Some
     * configuration problems mark the task as not fully successful before returning, others only
     * log, and invalid regular expressions or file filters throw to importSource.
     */
    private void importFromFolder(TimeSeriesImportGeneralComplexTypeChoice2Sequence sequence)
            throws IOException, ConfigException {
        log.debug("Import from folder %s", sequence.getFolder());
        // Without a configured id, the data feed id is the last element of the folder path, e.g.
        // "incoming" for /data/incoming.
        if (current.dataFeedId == null) {
            current.dataFeedId = new File(sequence.getFolder()).getName();
        }
        // Failed and backup folders are null when not configured, empty or missing;
        // moveOrDeleteNonVirtualFile then deletes instead of moving.
        File failedDir = getFolder("Failed",
                sequence.getFailedFolder(),
                current.logErrorsAsWarnings,
                current.logErrorsAsWarningsToFileOnly
        );
        File backupDir = getFolder("Backup",
                sequence.getBackupFolder(),
                current.logErrorsAsWarnings,
                current.logErrorsAsWarningsToFileOnly
        );
        // Characters invalid in file names are replaced by '_' before the task id replaces
        // %TASK_ID%.
        String taskId = FileUtils.replaceInvalidFileNameChars(taskRunDescriptor.getTaskDescriptor().getId(), '_');

        String inputDirPath;
        // An empty folder string is a config error that ends this source and marks the task not
        // fully successful.
        if (sequence.getFolder().isEmpty()) {
            current.directory = sequence.getFolder();
            log.error("Config.Error: Configured <folder> is an empty string !%n%s", configFile);
            lastImportTaskFullySuccessful = false;
            return;
        }

        // After %TASK_ID%, time tags are replaced by replaceTags; a tag error keeps the path with
        // its tags unreplaced.
        inputDirPath = TextUtils.replaceAll(sequence.getFolder(), "%TASK_ID%", taskId);
        try {
            inputDirPath = replaceTags(inputDirPath);
        } catch (ParseException e) {
            log.warn("ParseException while trying to parse tags in configured import folder %s in timeSeriesImportRun configuration. The un-parsed folder path will be used. %s",
                    inputDirPath,
                    e.getMessage()
            );
        }
        if (inputDirPath.contains("://")) {
            current.directory = inputDirPath;
        } else {
            File inputDirFile = new File(inputDirPath);
            // A relative path is only reported, and the import continues with it; paths containing
            // junit_test_output are not reported.
            if (!inputDirFile.isAbsolute() && !inputDirFile.getPath().contains("junit_test_output")) {
                log.error("Config.Error: Absolute path is required, use e.g. $REGION_HOME$ to make is absolute. %s%n%s", inputDirFile, configFile);
            }
            // A path that cannot be canonicalized keeps its raw form as the status directory and
            // ends the import.
            try {
                String canonicalPath = inputDirFile.getCanonicalPath();
                current.directory = canonicalPath;
                inputDirPath = "file://" + canonicalPath;
            } catch (IOException e) {
                current.directory = inputDirFile.getPath();
                log.error("Config.Error: Not a valid path name %s%n%s%n%s",
                        inputDirFile, configFile, e
                );
                lastImportTaskFullySuccessful = false;
                return;
            }
        }
        // Strict host key checking for sftp; for ftp, passive mode follows the configuration and
        // the user's directory is treated as root.
        fileSystemOptions = new FileSystemOptions();
        if (inputDirPath.startsWith("sftp://")) {
            SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(fileSystemOptions, "yes");
        } else if (inputDirPath.startsWith("ftp://")) {
            FtpFileSystemConfigBuilder.getInstance().setPassiveMode(fileSystemOptions, sequence.getFtpPassiveMode());
            FtpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(fileSystemOptions, true);
        }
        FileObject importRoot = null;
        try {
            importRoot = fileSystemManager.resolveFile(inputDirPath, fileSystemOptions);
        } catch (Exception e) {
            // Connection problems go through logMessage, which may log them as warnings.
            logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
                    " Can not connect to " + inputDirPath, e
            );
            lastImportTaskFullySuccessful = false;

            return;
        }
        // A missing import folder ends this source and marks the task not fully successful.
        if (!importRoot.exists()) {
            logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
                    " Import folder " + importRoot + " does not exist, Cannot perform import " +
                            moduleInstanceDescriptor.getName()
            );
            lastImportTaskFullySuccessful = false;
            return;
        }
        if (sequence.hasMaxAllowedFolderSizeMB()) {
            // The limit is in megabytes of 1048576 bytes: a limit of 10 rejects a folder whose
            // files total more than 10485760 bytes, and nothing in it is imported.
            long totalSize = VFSUtils.getTotalFileLength(importRoot);
            if (totalSize > sequence.getMaxAllowedFolderSizeMB() * 1048576L) {
                log.error("Import.Error: Total size of files in import folder exceeds allowed maximum of  %d MB%%n%s",
                        sequence.getMaxAllowedFolderSizeMB(), importRoot
                );
                lastImportTaskFullySuccessful = false;
                return;
            }
        }
        // The observation pattern reads the observation time from each file name in lockTime; a
        // pattern that cannot be built stops the import of this folder.
        try {
            current.fileNameObservationDateTimeFormat =
                    sequence.getFileNameObservationDateTimePattern() == null
                            ? null
                            : createDateFormat(sequence.getFileNameObservationDateTimePattern());
        } catch (Exception e) {
            log.error("Config.Error. Can not parse file name observation date time format %s %s%n%s",
                    sequence.getFileNamePatternFilter(), ExceptionUtils.getMessage(e), configFile
            );
            return;
        }
        try {
            // The zip variant takes precedence; only one of the two forecast creation formats is
            // set.
            if (sequence.getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice() != null
                    && sequence.getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice().getFileNameForecastCreationDateTimePatternFromZip() != null
            ) {
                current.fileNameForecastCreationDateTimeFormatFromZip =
                        createDateFormat(
                                sequence.getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice()
                                        .getFileNameForecastCreationDateTimePatternFromZip()
                        );
            } else {
                current.fileNameForecastCreationDateTimeFormat =
                        sequence.getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice() != null
                                && sequence.getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice().getFileNameForecastCreationDateTimePattern() != null
                                ? createDateFormat(
                                sequence.getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice()
                                        .getFileNameForecastCreationDateTimePattern()
                        )
                                : null;
            }

            // The parser gets the plain format, which is null when only the zip variant is
            // configured.
            if (current.timeSeriesParser instanceof FileNameForecastCreationDateTimePatternConsumer) {
                ((FileNameForecastCreationDateTimePatternConsumer) current.timeSeriesParser).setFileNameForecastCreationDateTimePattern(
                        current.fileNameForecastCreationDateTimeFormat);
            }
        } catch (Exception e) {
            // A failure while a forecast creation pattern is configured ends the folder import;
            // with neither pattern configured the method goes on.
            if (sequence.getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice() != null
                    && sequence.getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice().getFileNameForecastCreationDateTimePatternFromZip() != null
            ) {
                log.error("Config.Error. Can not parse file name forecast creation date time pattern %s %s%n%s",
                        sequence.getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice().getFileNameForecastCreationDateTimePatternFromZip(),
                        ExceptionUtils.getMessage(e), configFile
                );
                return;
            } else if (sequence.getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice() != null
                    && sequence.getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice().getFileNameForecastCreationDateTimePattern() != null
            ) {
                log.error("Config.Error. Can not parse file name forecast creation date time pattern %s %s%n%s",
                        sequence.getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice().getFileNameForecastCreationDateTimePattern(),
                        ExceptionUtils.getMessage(e), configFile
                );
                return;
            }
        }

        // Invalid location or parameter regular expressions throw PatternSyntaxException to
        // importSource.
        String locationIdPattern = sequence.getFileNameLocationIdPattern();
        if (locationIdPattern != null) {
            current.fileNameLocationIdPattern = Pattern.compile(locationIdPattern);
        }
        String parameterIdPattern = sequence.getFileNameParameterIdPattern();
        if (parameterIdPattern != null) {
            current.fileNameParameterIdPattern = Pattern.compile(parameterIdPattern);
        }
        try {
            // Without a filter, WildcardPattern.ANY accepts all names; a configured filter gets
            // its time tags replaced first and is built with a flag telling whether the system is
            // Windows.
            current.fileFilter = sequence.getFileNamePatternFilter() == null
                    ? WildcardPattern.ANY
                    : new WildcardPattern(
                    replaceTags(sequence.getFileNamePatternFilter()),
                    SystemUtils.IS_MS_WINDOWS
            );
        } catch (ParseException e) {
            String messageString = String.format(
                    "ParseException while trying to parse tags in configured file filter %s in timeSeriesImportRun configuration." + "%s",
                    sequence.getFileNamePatternFilter(),
                    e.getMessage()
            );
            log.error(messageString);
            throw new IllegalArgumentException("Config error: " + messageString);
        }

        try {
            // One optional date time filter per folder depth, built against the unextended period;
            // see dateTimeFileNameFilterListMatches.
            current.fileNameDateTimeFilter = FileNameDateTimeFilter.create(
                    sequence, current.period, regionConfig.getTimeSteps(), current.timeZone, configFile);
        } catch (Exception e) {
            log.error("Config.Error: %s%n%s", ExceptionUtils.getMessage(e), configFile);
            return;
        }

        // The ensemble pattern must itself match the file filter and hold one run of '?' marking
        // the digits of the member index, e.g. "ens??.nc"; lockEnsembleMemberId reads the same
        // positions from each file name.
        if (sequence.getFileNameEnsembleMemberIndexPattern() != null) {
            if (!current.fileFilter.matches(sequence.getFileNameEnsembleMemberIndexPattern())) {
                throw configFile.error(
                        "fileNameEnsembleMemberIndexPattern '%s' should match fileNamePatternFilter '%s'",
                        sequence.getFileNameEnsembleMemberIndexPattern(),
                        current.fileFilter
                );
            }
            if (!sequence.getFileNameEnsembleMemberIndexPattern().contains("?")) {
                throw configFile.error(
                        "fileNameEnsembleMemberIndexPattern '%s' should contain at least one '?'.",
                        sequence.getFileNameEnsembleMemberIndexPattern()

                );
            }
            // The characters from the first '?' up to, but not including, the last one must all be
            // '?', so "e?x?" is rejected.
            int indexFirstQuestionMark = sequence.getFileNameEnsembleMemberIndexPattern().indexOf('?');
            int indexLastQuestionMark = sequence.getFileNameEnsembleMemberIndexPattern().lastIndexOf('?');
            char[] stringBetweenQuestionMarks = sequence.getFileNameEnsembleMemberIndexPattern().substring(
                    indexFirstQuestionMark,
                    indexLastQuestionMark
            ).toCharArray();
            for (char c : stringBetweenQuestionMarks) {
                if (c != '?') {
                    throw configFile.error(
                            "all '?' of fileNameEnsembleMemberIndexPattern should be in a row."
                    );
                }
            }
            current.ensemblePattern = sequence.getFileNameEnsembleMemberIndexPattern();
        }

        // Parsers that are also a FileFilter filter base names themselves in importFileObject;
        // others accept every file.
        current.parserFileFilter = (current.timeSeriesParser
                instanceof FileFilter) ? (FileFilter) current.timeSeriesParser : FileUtils.ALL_FILES;

        // Deprecated parsers read the whole folder in one call and skip the triggering file
        // handling below.
        if (current.timeSeriesParser instanceof DeprecatedTimeSeriesDirParser) {
            importFromFolderForDeprecatedParser(importRoot, backupDir, failedDir);
            return;
        }
        // When triggering files are configured and any is missing, getImportTriggeringFiles
        // returns an empty map and nothing is imported.
        Map<String, FileObject> importTriggeringFiles =
                getImportTriggeringFiles(sequence.getImportTriggeringFile(), importRoot.getURL().getPath());
        if (sequence.getImportTriggeringFile().length > 0 && importTriggeringFiles.isEmpty()) {
            return;
        }
        try {
            try {
                importFolderObject(importRoot, 1, failedDir, backupDir, importTriggeringFiles);
            } finally {
                importRoot.close();
                // Triggering files are deleted after the folder walk, also when it throws.
                importTriggeringFiles.values().forEach(TimeSeriesImport::deleteImportTriggeringFile);
            }
        } catch (Exception e) {
            // Exceptions of the walk are logged, not rethrown.
            log.error("Import.Error: import folder %s failed:%s", importRoot, e);
        }
    }

    /**
     * Resolves the configured triggering files and keys each by URL path, the same key
     * importFolderObject uses to skip them. A missing file, or a path that is a directory, returns
     * an empty map at once, which the caller reads as "do not import"; with no configured paths
     * the map is empty and the import goes ahead.
     */
    private Map<String, FileObject> getImportTriggeringFiles(String[] importTriggeringFilePaths, String inputDirPath)
            throws IOException {
        Map<String, FileObject> importTriggeringFiles = new HashMap<>(importTriggeringFilePaths.length);
        for (String importTriggeringFilePath : importTriggeringFilePaths) {
            FileObject file = getImportTriggeringFile(importTriggeringFilePath);
            if (file == null || !file.exists()) {
                String filePath = file != null ? file.getURL().getPath() : "URL unknown";
                log.info("Import triggering file %s(%s) does not exist, import from %s  will be skipped",
                        importTriggeringFilePath, filePath, inputDirPath
                );
                return Collections.emptyMap();
            }
            importTriggeringFiles.put(file.getURL().getPath(), file);
        }
        return importTriggeringFiles;
    }

    /**
     * Deletes a triggering file if it still exists and logs when it survives the delete; file
     * system errors are logged, not thrown, so the other triggering files are still handled.
     */
    private static void deleteImportTriggeringFile(FileObject importTriggeringFile) {
        try {
            if (!importTriggeringFile.exists()) {
                return;
            }
            importTriggeringFile.delete();
            if (importTriggeringFile.exists()) {
                log.error("Can not delete importTriggeringFile %s", importTriggeringFile.getURL().getPath());
            }
        } catch (FileSystemException e) {
            log.error("Can not delete importTriggeringFile %s %s", importTriggeringFile.getName(), e);
        }
    }

    /**
     * Null paths give null; a directory is a config error and also gives null, which the caller
     * treats as missing.
     */
    private FileObject getImportTriggeringFile(String path) throws IOException {
        if (path == null) {
            return null;
        }
        FileObject file = fileSystemManager.resolveFile(getFileCanonicalPath(path), fileSystemOptions);
        if (file.getType() == FileType.FOLDER) {
            log.error(
                    "Config.Error. The importTriggeringFile must be not a directory : %s",
                    file.getURL().getPath()
            );
            return null;
        }
        return file;
    }

    private static String getFileCanonicalPath(String path) throws IOException {
        if (path.contains("://")) {
            return path;
        }
        return "file://" + new File(path).getCanonicalPath();
    }

    /**
     * Imports from a database connection as one virtual file. The status directory becomes "jdbc"
     * and the default data feed id "database"; driver, URL or connection problems log, mark the
     * task as not fully successful and return, while an unreachable host found by ping returns
     * without that mark.
     */
    private void importFromJdbc(TimeSeriesImportGeneralComplexTypeChoice2Sequence2 sequence) throws Exception {
        log.debug("Import from jdbc %s", sequence.getJdbcConnectionString());
        lastFileImported = "jdbc";
        if (current.dataFeedId == null) {
            current.dataFeedId = "database";
        }
        current.directory = "jdbc";
        String driverClass = sequence.getJdbcDriverClass();
        // This driver class is refused before any loading.
        if (driverClass.equals("com.inzoom.jdbcado.Driver"))
            throw new Exception("com.inzoom.jdbcado.Driver is not longer supported");

        Driver driver;
        try {
            driver = SqlUtils.loadDriver(getClassLoader(sequence), driverClass);
        } catch (Exception e) {
            log.error("%s%n%s", e.getMessage(), configFile);
            lastImportTaskFullySuccessful = false;
            return;
        }

        String format = sequence.getJdbcConnectionString();
        // The driver must accept the connection string before a connection is tried.
        if (!driver.acceptsURL(format)) {
            log.error("Specified driver %s not suitable for connection string %s%n%s", driverClass,
                    format, configFile
            );
            lastImportTaskFullySuccessful = false;
            return;
        }

        // The optional timeout is parsed with default 0; ping runs only when a timeout is
        // configured.
        if (sequence.getJdbcConnectionTimeOutMillis() != null &&
                !ping(format, CastorUtils.parseInt(
                        sequence.getJdbcConnectionTimeOutMillis(), 0, "jdbcConnectionTimeOutMillis", configFile
                ))) {
            return;
        }

        Properties properties = new Properties();
        // User and password come from the task's plain credentials; an auth provider is not used
        // for JDBC.
        if (current.username != null)
            properties.setProperty("user", current.username);
        if (current.password != null)
            properties.setProperty("password", current.password);

        Connection rawConnection;
        Connection connection;
        try {
            rawConnection = driver.connect(format, properties);
            // The parser gets the connection through ObjectUtils.ignoreCloseable, while the
            // finally block closes the raw connection after the import.
            connection = ObjectUtils.ignoreCloseable(rawConnection);
        } catch (Exception e) {
            log.error("Error opening connection %s%n%s", format, e);
            lastImportTaskFullySuccessful = false;
            return;
        }

        try {
            // An empty name means there is no file name to take fields from; see
            // lockContentHandlerForFieldsAndApplyWaterCoachDelay.
            if (!lockContentHandlerForFieldsAndApplyWaterCoachDelay("")) {
                return;
            }

            importAndCloseVirtualFile(new VirtualFile(connection, sequence.getJdbcConnectionString()));
        } finally {
            rawConnection.close();
        }
    }

    /**
     * This list of packages differs from REDIRECT_CLASSES: it leaves out nl.ixvodex.util.
     */
    private ClassLoader getClassLoader(final TimeSeriesImportGeneralComplexTypeChoice2Sequence2 sequence) throws IOException {
        // Without a JDBC bin directory the driver is loaded by this plugin's class loader.
        if (sequence.getJdbcBinDir() == null) {
            return getClass().getClassLoader();
        } else {
            return BinDirClassLoader.get(
                    new File(sequence.getJdbcBinDir()),
                    null,
                    getClass().getClassLoader(),
                    new String[]{
                            "org.apache.log4j",
                            "org.apache.logging.log4j",
                            "com.sun.jna"
                    }
            );
        }
    }

    /**
     * Tries a plain socket connection to the host and port derived from the JDBC string, with the
     * timeout in milliseconds; a timeout of 0 makes Socket.connect wait without limit. Returns
     * false on routing, unknown host and I/O failures, after logging whether the network is down,
     * and true on success, when no address can be derived, or on other exceptions, so only a clear
     * network failure stops the import.
     */
    private static boolean ping(String connString, int timeOut) {
        InetSocketAddress inetSocketAddress;
        try {
            inetSocketAddress = SqlUtils.getSocketAddress(connString);
        } catch (SQLException e) {
            log.error("Import.Error: %s", e);
            return true;
        }

        try (Socket socket = new Socket()) {
            socket.connect(inetSocketAddress, timeOut);
            return true;
        } catch (NoRouteToHostException e) {
            if (!SystemUtils.isNetworkAvailable()) {
                log.error("Import.Error: No network connection available %s", e);
                return false;
            } else {
                log.error("Import.Error: No internet/intranet connection available for %s %s", connString, e);
                return false;
            }
        } catch (UnknownHostException e) {
            if (!SystemUtils.isNetworkAvailable()) {
                log.error("Import.Error: No network connection available %s", e);
                return false;
            } else {
                log.error("Import.Error: Host does not exist:%s for %s%n%s", inetSocketAddress.getHostName(), connString, e);
                return false;
            }
        } catch (IOException e) {
            log.error("Import.Error: Can not read from:%s:%d  for %s%n%s",
                    inetSocketAddress.getHostName(),
                    inetSocketAddress.getPort(),
                    connString, e
            );
            return false;
        } catch (Exception e) {
            log.debug("Test for time out failed without good reason %s %s", connString, e);
            return true;
        }
    }

    private void importFromServer(String serverUrl, String[] backupUrls, String fileNamePatternFilder, String dateTimePattern, int connectionTimeOutMillis)
            throws Exception {
        log.debug("Configured server url: %s", serverUrl);
        try {
            // Backup URLs are replaced in place in the configured array; a tag error stops further
            // replacement and keeps the remaining URLs as they were.
            serverUrl = replaceTags(serverUrl);
            for (int i = 0; i < backupUrls.length; i++) {
                backupUrls[i] = replaceTags(backupUrls[i]);
            }
        } catch (ParseException e) {
            log.warn("ParseException while trying to parse tags in configured server url in timeSeriesImportRun configuration. The un-parsed server url will be used. %s", e);
        }
        log.debug("Import from server url %s", serverUrl);
        if (current.dataFeedId == null) {
            current.dataFeedId = "server";
        }
        current.directory = "server";
        try {
            // The wildcard file name pattern is passed later to parsers that accept one; a tag
            // error here throws a config error.
            current.fileNamePattern = fileNamePatternFilder == null
                    ? null
                    : new WildcardPattern(replaceTags(fileNamePatternFilder));
        } catch (ParseException e) {
            throw configFile.error(
                    "ParseException while trying to parse tags in configured file filter %s.%n%s",
                    fileNamePatternFilder, e.getMessage()
            );
        }
        try {
            current.fileNameObservationDateTimeFormat =
                    dateTimePattern == null
                            ? null
                            : createDateFormat(dateTimePattern);
        } catch (Exception e) {
            log.error("Config.Error. Can not parse file name observation date time format %s %s%n%s", fileNamePatternFilder, ExceptionUtils.getMessage(e), configFile);
            return;
        }
        URL url;
        try {
            url = new URL(serverUrl);
        } catch (MalformedURLException e) {
            log.error("Import.Error: import %s failed:%s", serverUrl, e);
            lastImportTaskFullySuccessful = false;
            return;
        }
        // A malformed backup URL is logged and its slot stays null, while a malformed primary URL
        // ends the import.
        URL[] backupUrls2 = new URL[backupUrls.length];
        for (int i = 0; i < backupUrls.length; i++) {
            try {
                backupUrls2[i] = new URL(backupUrls[i]);
            } catch (MalformedURLException e) {
                log.warn("Invalid backup URL %s:%s", backupUrls[i], e);
            }
        }
        current.directory = url.getProtocol() + "://" + url.getHost();
        if (!lockContentHandlerForFieldsAndApplyWaterCoachDelay("")) {
            return;
        }
        VirtualFile virtualFile = new VirtualFile(url);
        virtualFile.setBackupServerUrls(backupUrls2);
        virtualFile.setConnectionTimeOutMillis(connectionTimeOutMillis);
        importAndCloseVirtualFile(virtualFile);
    }

    /**
     * Replaces %TIME_ZERO(pattern)% with time zero formatted in the task's time zone and
     * %RELATIVE_TIME_IN_SECONDS(pattern,seconds)% with time zero plus the seconds, formatted the
     * same way; with seconds -86400 the second tag gives the day before time zero. Both read
     * current.timeZone, so it must be set first; malformed brackets, a wrong argument count or a
     * non-integer second count throw ParseException. Folder paths and file filters are passed in
     * as well as URLs.
     */
    private String replaceTags(String serverUrl) throws ParseException {
        long currentTime = taskRunDescriptor.getTime0();
        Translator dateConverter = rawTag -> {
            String tag = rawTag.trim();
            int indexOpeningBracket = tag.indexOf('(');
            int indexClosingBracket = tag.lastIndexOf(')');
            if (indexOpeningBracket == -1 || indexClosingBracket == -1) {
                throw new ParseException("Incorrect brackets in tag " + rawTag, 0);
            }
            String inputDateFormat = tag.substring(indexOpeningBracket + 1, indexClosingBracket).trim();
            FastDateFormat dateFormat = FastDateFormat.getInstance(inputDateFormat, current.timeZone,
                    Locale.US, null
            );
            return dateFormat.format(currentTime);
        };
        Translator dateConvertor = rawTag -> {
            String tag = rawTag.trim();
            int indexOpeningBracket = tag.indexOf('(');
            int indexClosingBracket = tag.lastIndexOf(')');
            if (indexOpeningBracket == -1 || indexClosingBracket == -1) {
                throw new ParseException("Incorrect brackets in tag " + rawTag, 0);
            }
            String inputString = tag.substring(indexOpeningBracket + 1, indexClosingBracket);
            String[] arguments = inputString.split(",");
            if (arguments.length == 2 && arguments[0] != null && arguments[1] != null) {
                FastDateFormat dateFormat = FastDateFormat.getInstance(arguments[0].trim(), current.timeZone,
                        Locale.US, null
                );
                String inputNumberOfSeconds = arguments[1].trim();
                long numberOfSeconds;
                try {
                    // The seconds are parsed as int and multiplied by 1000L, so the product is
                    // computed in long arithmetic.
                    numberOfSeconds = Integer.parseInt(inputNumberOfSeconds) * 1000L;
                } catch (NumberFormatException e1) {
                    throw new ParseException("Cannot parse number of seconds '" + inputNumberOfSeconds + "' in tag '" + rawTag + "'. Message was: " + e1.getMessage()
                            , 0
                    );
                }
                return dateFormat.format(currentTime + numberOfSeconds);
            } else {
                throw new ParseException("Need two arguments in tag " + rawTag, 0);
            }
        };
        // TIME_ZERO tags are replaced first, then relative time tags in the result.
        String replaced = TextUtils.replaceTagsWithMultiCharacterDelimiters(serverUrl,
                TAG_SEPARATOR_CHARACTER + TIME_ZERO_TAG,
                TAG_SEPARATOR_CHARACTER,
                dateConverter
        );
        replaced = TextUtils.replaceTagsWithMultiCharacterDelimiters(replaced,
                TAG_SEPARATOR_CHARACTER + RELATIVE_TIME_IN_SECONDS_TAG,
                TAG_SEPARATOR_CHARACTER,
                dateConvertor
        );
        return replaced;
    }

    /**
     * Imports one virtual file, closes it, and counts it as imported or failed from
     * lastFileImportFullySuccessful. Exceptions are logged with the line number when known and not
     * rethrown, so the caller continues with the next file.
     */
    private void importAndCloseVirtualFile(VirtualFile file) {
        ThreadUtils.checkInterrupted();
        // Reset before each file; see the field.
        anyFileAccessedOrCorrupt = true; // init value for no archive and no temp file created
        lastFileImportFullySuccessful = true;
        try (VirtualFile currentFile = file) {
            importAndFlushVirtualFile(file);
        } catch (Exception e) {
            lastFileImportFullySuccessful = false;
            // A failing file that turns out to be empty is reported as empty and the method
            // returns before counting, so it adds to neither counter and does not mark the task as
            // failed.
            if (file.getFileObject() != null) {
                try {
                    try (InputStream inputStream = file.getFileObject().getContent().getInputStream()) {
                        if (inputStream.read() == -1) {
                            logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
                                    " " + file + " is empty (0 bytes)"
                            );
                            return;
                        }
                    }
                } catch (IOException ignore) {

                }
            }
            // The line number is added when the virtual file knows it; -1 means unknown.
            String lineNumberSuffix = file.getLineNumber() == -1
                    ? ":"
                    : " at line " + file.getLineNumber() + ":";
            // With ignoreFileNotFoundWarnings a missing file is only logged at debug level, but it
            // still counts as failed.
            if (e instanceof FileNotFoundException && current.ignoreFileNotFoundException) {
                if (log.isDebugEnabled()) {
                    log.debug(" import from " + file + " failed " + lineNumberSuffix, e);
                }
            } else {
                logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
                        " import from " + file + " failed " + lineNumberSuffix, e
                );
            }
        }
        if (lastFileImportFullySuccessful)
            ++filesImportedCount;
        else {
            lastImportTaskFullySuccessful = false;
            ++filesFailedCount;
        }
    }

    /**
     * File name date formats use the task's time zone, the US locale, and literals matched
     * ignoring case.
     */
    private FastDateFormat createDateFormat(String dateTimePattern) {
        FastDateFormat dateFormat = FastDateFormat.getInstance(dateTimePattern, current.timeZone, Locale.US, null);
        dateFormat.setIgnoreCaseLiterals(true);
        return dateFormat;
    }

    /**
     * Works out the import period. No choice gives Period.ANY_TIME. A relative view period is
     * taken around time zero and may be extended to the cold state time or the overruling end time
     * when those ends are overrulable. An external forecast times search fills
     * current.externalForecastTimes and returns ANY_TIME. Otherwise absolute start and end times
     * are read in the task's time zone.
     */
    private Period getPeriod(TimeSeriesImportGeneralComplexType generalComplexType) throws Exception {
        TimeSeriesImportGeneralComplexTypeChoice4 timeSpanChoice = generalComplexType.getTimeSeriesImportGeneralComplexTypeChoice4();
        if (timeSpanChoice == null) {
            return Period.ANY_TIME;
        } else if (timeSpanChoice.getRelativeViewPeriod() != null) {
            TimeSeriesSetRelativePeriodComplexType castorRelativePeriod = timeSpanChoice.getRelativeViewPeriod();
            try {
                RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(castorRelativePeriod,
                        "relativeViewPeriod", configFile
                );
                StateSelection stateSelection = taskRunDescriptor.getRunTime().getTaskProperties().getStateSelection();
                if (CastorUtils.parseBoolean(
                        castorRelativePeriod.getStartOverrulable(), false, "startOverrulable", configFile)
                        && stateSelection instanceof ColdStateSelection) {
                    long time0 = taskRunDescriptor.getTime0();
                    relativePeriod = relativePeriod.extendTo(stateSelection.getColdStateTime(time0) - time0);
                }
                long overrulingEndTime = taskRunDescriptor.getRunTime().getOverrulingEndTime(Ensemble.ONLY_MAIN);
                // Long.MAX_VALUE means no overruling end time.
                if (CastorUtils.parseBoolean(
                        castorRelativePeriod.getEndOverrulable(), false, "endOverrulable", configFile)
                        && overrulingEndTime != Long.MAX_VALUE) {
                    relativePeriod = relativePeriod.extendTo(overrulingEndTime - taskRunDescriptor.getTime0());
                }
                return relativePeriod.getPeriod(taskRunDescriptor.getTime0());
            } catch (ValidationException e) {
                throw new WorkflowPluginException(e);
            }
        } else if (timeSpanChoice.getTimeSeriesImportGeneralComplexTypeChoice4Sequence2() != null) {
            RelativePeriodComplexType castorRelativePeriod = timeSpanChoice
                    .getTimeSeriesImportGeneralComplexTypeChoice4Sequence2()
                    .getExternalForecastTimesSearchRelativePeriod();
            RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(
                    castorRelativePeriod, "searchRelativePeriod", configFile);
            TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(
                    timeSpanChoice.getTimeSeriesImportGeneralComplexTypeChoice4Sequence2().getExternalForecastTimesCardinalTimeStep(),
                    taskRunDescriptor.getRunTime().getRegionConfig().getTimeSteps(),
                    TimeZoneUtils.GMT,
                    configFile
            );
            // Ends not on the cardinal time step are moved inward onto it: with a six-hour step
            // and a search period from 01:00 to 20:00, the period becomes 06:00 to 18:00 and its
            // step times become the forecast times. When the moved ends cross, the array is empty,
            // so importAndFlushVirtualFile parses no file at all.
            Period searchPeriod = relativePeriod.getPeriod(taskRunDescriptor.getTime0());
            long startTime = searchPeriod.getStartTime();
            long endTime = searchPeriod.getEndTime();
            boolean startOverrulable = CastorUtils.parseBoolean(
                    castorRelativePeriod.getStartOverrulable(), false, "startOverrulable", configFile);
            boolean endOverrulable = CastorUtils.parseBoolean(
                    castorRelativePeriod.getEndOverrulable(), false, "endOverrulable", configFile);
            searchPeriod = FewsUtils.getOverruledPeriod(taskRunDescriptor, searchPeriod, startOverrulable,
                    endOverrulable
            );
            if (!timeStep.isValidTime(startTime)) {
                startTime = timeStep.nextTime(searchPeriod.getStartTime());
            }
            if (!timeStep.isValidTime(endTime)) {
                endTime = timeStep.previousTime(searchPeriod.getEndTime());
            }
            // ANY_TIME is returned in both cases; the search only selects forecast times, not the
            // period.
            if (startTime > endTime) {
                current.externalForecastTimes = Clasz.longs.emptyArray();
                return Period.ANY_TIME;
            } else if (startTime == searchPeriod.getStartTime()
                    && endTime == searchPeriod.getEndTime()) {
            } else {
                searchPeriod = Period.create(startTime, endTime);
            }
            current.externalForecastTimes = timeStep.createTimesArray(searchPeriod);
            return Period.ANY_TIME;
        } else {
            assert timeSpanChoice.getTimeSeriesImportGeneralComplexTypeChoice4Sequence() != null;
            TimeSeriesImportGeneralComplexTypeChoice4Sequence castorPeriod = timeSpanChoice.getTimeSeriesImportGeneralComplexTypeChoice4Sequence();
            DateTimeComplexType castorStart = castorPeriod.getStartDateTime();
            DateTimeComplexType castorEnd = castorPeriod.getEndDateTime();
            // Absolute times are read in current.timeZone, which runImportTask sets before calling
            // this method.
            return new Period(
                    CastorUtils.getDateTime(castorStart, current.timeZone),
                    CastorUtils.getDateTime(castorEnd, current.timeZone)
            );
        }
    }


    /**
     * Returns the parser that TimeSeriesParsersFactory creates for the import type, or otherwise
     * one of the built-in names below, compared ignoring case; unknown types throw. The import
     * type config string and grid start point go to the parsers that take them. The two exact
     * NETCDF-CF_GRID names are tested before the substring checks, so they get a fixed grid start
     * point while other names containing netcdf-cf get a plain NetcdfTimeSeriesParser.
     */
    @SuppressWarnings("unchecked")
    private static Parser<TimeSeriesContentHandler> getParser(final String importType,
                                                              final String gridStartPoint,
                                                              TimeSeriesImportGeneralComplexType general)
            throws Exception {
        Parser parser = TimeSeriesParsersFactory.create(importType);
        if (parser != null)
            return parser;
        // general is null when called for table metadata, so initData is then null and GRIB2 gets
        // no file name pattern.
        String initData = general == null ? null : general.getImportTypeConfig();
        if (importType.equalsIgnoreCase("DWD-LM"))
            return new DwdTimeSeriesParser(9, gridStartPoint);
        else if (importType.equalsIgnoreCase("DWD-LM2"))
            return new DwdTimeSeriesParser(10, gridStartPoint);
        else if (importType.equalsIgnoreCase("DWD-GME"))
            return new DwdTimeSeriesParser(8, gridStartPoint);
        else if (importType.equalsIgnoreCase("DWD9"))
            return new DwdTimeSeriesParser(9, gridStartPoint);
        else if (importType.equalsIgnoreCase("DWD10"))
            return new DwdTimeSeriesParser(10, gridStartPoint);
        else if (importType.equalsIgnoreCase("DWD8"))
            return new DwdTimeSeriesParser(8, gridStartPoint);
        else if (importType.equalsIgnoreCase("GRIBold"))
            return new Grib1TimeSeriesParser(1, initData, gridStartPoint);
        else if (importType.equalsIgnoreCase("GRIB"))
            return new NetcdfGridDatasetTimeSeriesParser(NetcdfGridDatasetTimeSeriesParser.FileFormat.grib1, false);
        else if (importType.equalsIgnoreCase("GRIB1"))
            return new NetcdfGridDatasetTimeSeriesParser(NetcdfGridDatasetTimeSeriesParser.FileFormat.grib1);
        else if (importType.equalsIgnoreCase("GRIB1Unstructured"))
            return new NetcdfUnstructuredGridDatasetTimeSeriesParser(NetcdfGridDatasetTimeSeriesParser.FileFormat.grib1);
        else if (importType.equalsIgnoreCase("GRIB2") || importType.equalsIgnoreCase("GRIB2_UKV")) {
            // GRIB2 and GRIB2_UKV share one parser type; the forecast creation pattern of the
            // folder source is applied, and GRIB2_UKV also reverts the x axis.
            NetcdfGridDatasetTimeSeriesParser gribParser = new NetcdfGridDatasetTimeSeriesParser(NetcdfGridDatasetTimeSeriesParser.FileFormat.grib2);
            String fileNameForecastCreationDateTimePattern = getFileNameForecastCreationDateTimePattern(general);
            if (fileNameForecastCreationDateTimePattern != null)
                gribParser.setFileNameForecastCreationDateTimePattern(fileNameForecastCreationDateTimePattern);
            if (importType.equalsIgnoreCase("GRIB2_UKV"))
                gribParser.setRevertXaxis(true);
            return gribParser;
        } else if (importType.equalsIgnoreCase("GRIB_HIRLAM_FLIPPED"))
            return new NetcdfGridDatasetTimeSeriesParser(NetcdfGridDatasetTimeSeriesParser.FileFormat.grib1, true);
        else if (importType.equalsIgnoreCase("NetCdfGridDatasetFlipped"))
            return new NetcdfGridDatasetTimeSeriesParser(NetcdfGridDatasetTimeSeriesParser.FileFormat.other, true);
        else if (importType.equalsIgnoreCase("GRIB2DIR"))
            return new NetcdfGridDatasetTimeSeriesParser(NetcdfGridDatasetTimeSeriesParser.FileFormat.grib2);
        else if (importType.equalsIgnoreCase("NETCDF-CF_GRID-NW")) {
            NetcdfTimeSeriesParser netcdfParser = new NetcdfTimeSeriesParser("NETCDF-CF_GRID");
            netcdfParser.setGridStartPoint(GridCornerType.NW);
            return netcdfParser;
        } else if (importType.equalsIgnoreCase("NETCDF-CF_GRID-SW")) {
            NetcdfTimeSeriesParser netcdfParser = new NetcdfTimeSeriesParser("NETCDF-CF_GRID");
            netcdfParser.setGridStartPoint(GridCornerType.SW);
            return netcdfParser;
        } else if (importType.toLowerCase().contains("netcdf-cf"))
            return new NetcdfTimeSeriesParser(importType);
        else if (importType.toLowerCase().contains("netcdf-stf"))
            return new NetcdfTimeSeriesParser(importType);
        else if (importType.toLowerCase().contains("netcdf-wdss2"))
            return new NetcdfTimeSeriesParser(importType);
        else if (importType.equalsIgnoreCase("BUFR"))
            return new BufrTimeSeriesParser(initData, gridStartPoint);
        else if (importType.equalsIgnoreCase("GRIBBASICold"))
            return new Grib1TimeSeriesParser(0, initData, gridStartPoint);
        else if (importType.equalsIgnoreCase("GRIBCOSMOold"))
            return new GribIntermediateTimeSeriesParser(initData, gridStartPoint);
        else if (importType.equalsIgnoreCase("GRIBBASIC"))
            return new NetcdfGridDatasetTimeSeriesParser(NetcdfGridDatasetTimeSeriesParser.FileFormat.grib1, false);
        else if (importType.equalsIgnoreCase("GRIBCOSMO"))
            return new NetcdfGridDatasetTimeSeriesParser(
                    NetcdfGridDatasetTimeSeriesParser.FileFormat.grib1, false);
        else if (importType.equalsIgnoreCase("hdf4") || importType.equalsIgnoreCase("modis") || importType.equalsIgnoreCase("hdfSoilMoisture"))
            return new Hdf4TimeSeriesParser(importType);
        else if (importType.equalsIgnoreCase("KNMI-Hdf5"))
            return new KnmiHdf5Parser(gridStartPoint);
        else if (importType.equalsIgnoreCase("Landsat-Hdf5"))
            return new LandsatHdf5Parser(initData, gridStartPoint);
        else if (importType.equalsIgnoreCase("Mosm"))
            return new MosmTimeSeriesParser(gridStartPoint);
        else if (importType.equalsIgnoreCase("NWS-DATACARD-INSTANTANEOUS")) {
            NwsDataCardTimeSeriesParser dataCardParser = new NwsDataCardTimeSeriesParser();
            dataCardParser.setInstantaneous(true);
            return dataCardParser;
        } else if (importType.equalsIgnoreCase("SMA"))
            return new SmaTimeSeriesParser(gridStartPoint);
        else if (importType.equalsIgnoreCase("SMAecmwf"))
            return new SmaEcmwfTimeSeriesParser(gridStartPoint);
        else if (importType.equalsIgnoreCase("QboClimateIndex"))
            return new QboSoiClimateIndexTimeSeriesParser(QboSoiClimateIndexTimeSeriesParser.FileType.QBO);
        else if (importType.equalsIgnoreCase("SoiClimateIndex"))
            return new QboSoiClimateIndexTimeSeriesParser(QboSoiClimateIndexTimeSeriesParser.FileType.SOI);
        else if (importType.equalsIgnoreCase("WW3Spectrum"))
            return new WW3SpectrumTimeSeriesParser();
        // The message points at names with suffix old or new; several such names are still handled
        // above.
        throw new WorkflowPluginException("Import type " + importType +
                " not supported ! " +
                "If the import type name contains suffix 'old' or 'new', remove suffix and try again.");
    }

    /**
     * Returns the zip forecast creation pattern when configured, else the plain one, or null when
     * the source is not a folder or defines neither.
     */
    private static String getFileNameForecastCreationDateTimePattern(TimeSeriesImportGeneralComplexType general) {
        String pattern = null;
        if (general != null && general.getTimeSeriesImportGeneralComplexTypeChoice2() != null && general.getTimeSeriesImportGeneralComplexTypeChoice2().getTimeSeriesImportGeneralComplexTypeChoice2Sequence() != null) {
            TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice generalImportSeq = general.getTimeSeriesImportGeneralComplexTypeChoice2().getTimeSeriesImportGeneralComplexTypeChoice2Sequence().getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice();
            if (generalImportSeq == null) {
                return null;
            }
            pattern = generalImportSeq.getFileNameForecastCreationDateTimePatternFromZip() != null ?
                    generalImportSeq.getFileNameForecastCreationDateTimePatternFromZip() :
                    generalImportSeq.getFileNameForecastCreationDateTimePattern();
        }
        return pattern;
    }

    /**
     * Lets a deprecated directory parser read the whole folder in one parse call, then moves every
     * top-level file matching the file filter to the backup folder on success or the failed folder
     * on failure, counting each such file with that single outcome. Folders without a local file
     * path cannot be used.
     */
    @Deprecated
    private void importFromFolderForDeprecatedParser(final FileObject inputDir, final File backupDir, final File failedDir)
            throws IOException {
        if (inputDir.getURL().getFile() == null) {
            log.error("Can not import from %s when for import type %s", inputDir, current.importType);
            lastFileImportFullySuccessful = false;
            return;
        }
        File inputDirFile = new File(inputDir.getURL().getFile());
        // The file list is taken before parsing, so files added during the parse are not moved.
        FileObject[] files = inputDir.findFiles(new FileDepthSelector(1, 1));
        File movableFolder;
        int filesFailed = 0;
        DeprecatedTimeSeriesDirParser parser = (DeprecatedTimeSeriesDirParser) current.timeSeriesParser;
        try {
            parser.parse(inputDirFile, current.contentHandler);
            if (parser.getLastParsedFile() != null)
                lastFileImported = parser.getLastParsedFile().getName();
            movableFolder = backupDir;
        } catch (Exception e) {
            filesFailed = 1;
            movableFolder = failedDir;
            logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
                    " Can not read " + inputDir.getName() + " " + ExceptionUtils.getMessage(e)
            );
            lastFileImportFullySuccessful = false;
        }

        // Files are counted even when moveOrDeleteNonVirtualFile leaves them in place, e.g.
        // non-local files.
        for (FileObject file : files) {
            if (file.getType() == FileType.FILE) {
                if (current.fileFilter == WildcardPattern.ANY ||
                        current.fileFilter.matches(file.getName().getBaseName())) {
                    moveOrDeleteNonVirtualFile(file, movableFolder);
                    if (filesFailed != 0)
                        ++filesFailedCount;
                    else
                        ++filesImportedCount;
                }
            }
        }
    }

    /**
     * Walks one folder level in name order and imports each entry, opening archives as folders and
     * recursing into sub folders with matching names, whose backup and failed folders become sub
     * folders of the same name. Returns false when any entry failed. After each entry
     * moveAndDeleteFiles moves or deletes what was read; anything thrown past the inner handler,
     * such as an Interruption from logMessage, still moves the entry before being rethrown.
     */
    private boolean importFolderObject(
            final FileObject importObject,
            final int currentDepth,
            final File failedDir,
            final File targetDir,
            Map<String, FileObject> importTriggeringFiles) throws Exception {
        // Called with folders only; depth starts at 1 for the import root.
        assert importObject.getType() != FileType.FILE;
        FileObject[] files = importObject.findFiles(new FileDepthSelector(1, 1));
        if (files == null) {
            log.warn("No files to import from %s", importObject.getURL().getPath());
            return true;
        }
        Arrays.sort(files, VFSUtils.FILE_NAME_COMPARATOR);
        boolean allFilesImportedSuccessfully = true;
        VFSInputDir inputDirWrapper = null;
        for (FileObject file : files) {
            // Terminate requests are checked before every entry.
            if (taskRunDescriptor.isTerminateRequested()) {
                throw new Interruption();
            }
            if (file.isHidden()) {
                continue;
            }
            // Triggering files inside the folder are not imported or moved.
            if (!importTriggeringFiles.isEmpty()) {
                if (importTriggeringFiles.containsKey(file.getURL().getPath())) {
                    continue;
                }
            }
            // Local regular files start as not accessed; see anyFileAccessedOrCorrupt.
            boolean tempArchive = (file instanceof LocalFile) && file.getType() == FileType.FILE;

            if (tempArchive) {
                anyFileAccessedOrCorrupt = false;
            }
            boolean success = true;
            try {
                try {
                    try {
                        boolean isFtp = (file instanceof FtpFileObject) || (file instanceof SftpFileObject);
                        // Remote ftp or sftp files are copied to the temp directory when the
                        // observation time in their name lies in the period, and the local copy is
                        // imported and later moved like a local file; this path needs
                        // fileNameObservationDateTimeFormat and a backup folder.
                        if (isFtp && file.getType() == FileType.FILE && targetDir != null) {
                            String baseName = file.getName().getBaseName();
                            long startForecastTime = (current.fileNameObservationDateTimeFormat.parseToMillis(baseName));
                            if (current.period.contains(startForecastTime)) {
                                FileObject localCopyFile = fileSystemManager.resolveFile(SystemUtils.getTempDir(),
                                        baseName
                                );
                                localCopyFile.copyFrom(file, Selectors.SELECT_SELF);
                                file = localCopyFile;
                                tempArchive = true;
                            }
                        }
                        FileObject archive = null;
                        try {
                            // Archives with content are opened as a folder; an empty archive is
                            // logged and then handled like an archive that could not be opened.
                            if (file.getType() == FileType.FILE && VFSUtils.isArchive(file)) {
                                if (file.getContent().getSize() > 0) {
                                    archive = VFSUtils.getArchiveFolderObject(fileSystemManager, file,
                                            fileSystemOptions
                                    );
                                } else {
                                    log.info("TimeSeriesImport - skipped %s archive file is empty (0 bytes).",
                                            file.getURL()
                                    );
                                }
                            }
                        } catch (IOException e) {
                            // A failure while opening marks the file for moving to the failed
                            // folder.
                            anyFileAccessedOrCorrupt = true;
                            throw e;
                        }

                        if (archive != null || !VFSUtils.isArchive(file)) {
                            try {
                                FileObject nonArchiveFile = archive == null ? file : archive;
                                // Regular files and "derby" directories are imported as one item;
                                // other folders, including opened archives, are walked
                                // recursively.
                                if (nonArchiveFile.getType() == FileType.FILE || TextUtils.equalsIgnoreCase(
                                        nonArchiveFile.getName().getExtension(), "derby")) {
                                    // One VFSInputDir on the parent is created per folder level,
                                    // wrapped with ObjectUtils.ignoreCloseable, and reset between
                                    // files.
                                    if (inputDirWrapper == null) {
                                        inputDirWrapper = ObjectUtils.ignoreCloseable(new VFSInputDir(nonArchiveFile.getParent()));
                                    } else {
                                        inputDirWrapper.reset();
                                    }
                                    try {
                                        importFileObject(nonArchiveFile, inputDirWrapper, currentDepth);
                                    } finally {
                                        // The per-file outcome set by importAndCloseVirtualFile
                                        // becomes this entry's success.
                                        if (!lastFileImportFullySuccessful) {
                                            success = false;
                                        }
                                        inputDirWrapper.close();
                                    }
                                } else {
                                    // The archive's own name is kept so lockForecastTime can read
                                    // the forecast creation time from it.
                                    if (current.fileNameForecastCreationDateTimeFormatFromZip != null && archive != null) {
                                        current.fileNameFromZip = file.getName().getBaseName();
                                    }
                                    String baseName = nonArchiveFile.getName().getBaseName();
                                    // Sub folders are filtered by the date time filter of their
                                    // depth.
                                    if (dateTimeFileNameFilterListMatches(currentDepth, baseName)) {
                                        if (!importFolderObject(
                                                nonArchiveFile,
                                                currentDepth + 1,
                                                failedDir == null ? null : new File(failedDir, baseName),
                                                targetDir == null ? null : new File(targetDir, baseName),
                                                importTriggeringFiles)) {
                                            success = false;
                                        }
                                    } else {
                                        log.debug("Skip %s, sub dir name does not match %s", baseName,
                                                current.fileNameDateTimeFilter[currentDepth]
                                        );
                                    }
                                }
                            } finally {
                                // The archive's file system is closed after the entry, so archive
                                // contents are not held open across entries.
                                if (archive != null) {
                                    archive.close();
                                    FileSystem archiveFileSystem = archive.getFileSystem();
                                    archiveFileSystem
                                            .getFileSystemManager()
                                            .closeFileSystem(archiveFileSystem);
                                }
                            }
                        } else {
                            // archive that could not be opened
                            anyFileAccessedOrCorrupt = true;
                        }
                    } finally {
                        // Closes the entry's file object, including a temp copy.
                        file.close();
                    }
                } catch (Exception e) {
                    // Read errors mark the entry failed and are logged; the loop continues with
                    // the next entry.
                    success = false;
                    logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
                            " Can not read " + file.getName() + " " + ExceptionUtils.getMessage(e)
                    );
                }
            } catch (Throwable e) {
                moveAndDeleteFiles(failedDir, targetDir, inputDirWrapper, file, tempArchive, success);
                throw e;
            }
            // The folder's result turns false once any entry fails, but the walk goes on.
            allFilesImportedSuccessfully &= success;
            moveAndDeleteFiles(failedDir, targetDir, inputDirWrapper, file, tempArchive, success);
        }
        return allFilesImportedSuccessfully;
    }

    /**
     * Depths beyond the filter array, or a depth without filter, accept every name.
     */
    private boolean dateTimeFileNameFilterListMatches(int currentDepth, String name) {
        FileNameDateTimeFilter[] filters = current.fileNameDateTimeFilter;
        if (currentDepth >= filters.length) {
            return true;
        }
        FileNameDateTimeFilter filter = filters[currentDepth];
        if (filter == null) {
            return true;
        }
        return filter.matches(name);
    }

    /**
     * Moves the files the VFSInputDir recorded as accessed, and the local entry itself when
     * anyFileAccessedOrCorrupt is set, to the target folder on success or the failed folder on
     * failure; a null folder leads to deletion when deleteImportedFiles is set.
     */
    private void moveAndDeleteFiles(File failedDir, File targetDir, VFSInputDir inputDirWrapper, FileObject file,
                                    boolean localFile, boolean success) throws IOException {
        File directory = success ? targetDir : failedDir;
        if (inputDirWrapper != null) {
            for (FileObject fileObjectToDelete : inputDirWrapper.getAccessedFiles()) {
                moveOrDeleteNonVirtualFile(fileObjectToDelete, directory);
            }
        }
        if (localFile && anyFileAccessedOrCorrupt) {
            moveOrDeleteNonVirtualFile(file, directory);
        }
    }

    /**
     * Applies the filters in order: the date time filter of the depth, the wildcard file filter,
     * and the parser's own file filter, each on the base name. It then locks fields from the file
     * name, which can skip the file, passes the virtual input dir, prepares comments, and imports
     * the file.
     */
    private void importFileObject(final FileObject file,
                                  final VFSInputDir inputDirWrapper,
                                  final int currentDepth) throws Exception {
        String baseName = file.getName().getBaseName();
        if (!dateTimeFileNameFilterListMatches(currentDepth, baseName)) {
            log.debug("Skip %s, file name does not match %s", baseName, current.fileNameDateTimeFilter[currentDepth]);
            return;
        }
        if (current.fileFilter != WildcardPattern.ANY && !current.fileFilter.matches(baseName)) {
            return;
        }
        if (current.parserFileFilter != FileUtils.ALL_FILES && !current.parserFileFilter.accept(new File(baseName))) {
            return;
        }

        if (!lockContentHandlerForFieldsAndApplyWaterCoachDelay(baseName)) {
            return;
        }

        if (current.timeSeriesParser instanceof VirtualInputDirConsumer) {
            ((VirtualInputDirConsumer) current.timeSeriesParser).setVirtualInputDir(inputDirWrapper);
        }

        parseComment(file);

        // Files for this HDF5 parser are refused on Windows when the file object is not a local
        // file; the exception makes the caller count the entry as failed.
        if (current.timeSeriesParser instanceof KnmiHdf5Parser && !(file instanceof LocalFile) && SystemUtils.IS_MS_WINDOWS) {
            throw new UnsupportedOperationException("Import KNMI Hdf5 file from zip file on windows is not supported " + file.getName().getURI());
        }
        // Empty files are only reported; parsing is still tried.
        if (file.getType() == FileType.FILE && file.exists() && file.getContent().getSize() == 0) {
            log.info("TimeSeriesImport - %s file is empty (size 0).", file.getURL());
        }

        importAndCloseVirtualFile(new VirtualFile(file));
    }

    /**
     * Only local regular files are moved or deleted; remote files and entries inside archives are
     * left alone. Without a target folder the file is deleted when deleteImportedFiles is set and
     * left otherwise. With a folder, a non-empty temporary warning log is moved beside it as
     * name.log, e.g. failed/data.csv.log, an empty log is deleted, and the file is moved, or
     * copied when deleteImportedFiles is false, replacing an existing file; move errors are only
     * logged.
     */
    private void moveOrDeleteNonVirtualFile(final FileObject file, final File directory) throws IOException {
        if (!(file instanceof LocalFile))
            return;
        if (file.getType() != FileType.FILE)
            return;
        LocalFile localFile = (LocalFile) file;
        try {
            // Attaches the VFS file so getLocalFile can be used; failures become IOException.
            localFile.doAttach();
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
        File inputFile = localFile.getLocalFile();
        if (directory == null) {
            if (!current.deleteImportedFiles)
                return;
            boolean deleted = inputFile.delete();
            log.debug("Delete %s", inputFile);
            if (!deleted && inputFile.exists())
                log.error("Can not delete file %s", inputFile);
        } else {
            File output = new File(directory, inputFile.getName());
            if (current.tempLogFile != null) {
                if (current.tempLogFile.length() != 0) {
                    File logFile = new File(directory, output.getName() + ".log");
                    FileUtils.move(current.tempLogFile, logFile, new CopyOption[]{StandardCopyOption.REPLACE_EXISTING});
                } else if (!current.tempLogFile.delete()) {
                    if (log.isDebugEnabled())
                        log.debug("Failed to delete %s", current.tempLogFile);
                }
            }
            log.debug("Move %s to %s", inputFile, directory);
            try {
                if (current.deleteImportedFiles)
                    FileUtils.move(inputFile, output, new CopyOption[]{StandardCopyOption.REPLACE_EXISTING});
                else
                    FileUtils.copy(inputFile, output);
            } catch (IOException e) {
                log.error("Can not move file %s to %s", inputFile, directory);
            }
        }
    }

    /**
     * Parses the same file once per table metadata entry, giving the parser each entry before its
     * pass; a parser without table metadata support is parsed once with a warning.
     */
    private void importVirtualFileForEachTableMetadata(final VirtualFile file) throws Exception {
        if (!(current.timeSeriesParser instanceof TimeSeriesTableMetadataConsumer)) {
            log.warn("Table meta data is not supported by %s", current.importType);
            importResource(file);
        } else {
            for (int i = 0; i < current.tableMetadata.length; ++i) {
                TimeSeriesTableMetadata tableInfo = current.tableMetadata[i];
                ((TimeSeriesTableMetadataConsumer) current.timeSeriesParser).setTimeSeriesTableMetadata(tableInfo);
                importResource(file);
            }
        }
    }

    /**
     * Validates and parses one virtual file, once per external forecast time and per table
     * metadata entry, then in a finally block closes and clears the content handler and marks the
     * file failed when unmappable series or locations must fail it. The default external forecast
     * times hold one Long.MIN_VALUE, giving one pass without setting a time.
     */
    private void importAndFlushVirtualFile(final VirtualFile file) throws Exception {
        validateFile(file);
        ElapsedTime time = ElapsedTime.start();
        log.debug("Start importing %s", file);
        // Missing and trace values are cleared and registered again before each file.
        current.importContentHandler.clearMissings();
        for (int i = 0; i < current.missingValues.length; ++i)
            current.importContentHandler.addMissingValue(current.missingValues[i]);
        current.importContentHandler.clearTraceValues();
        for (int i = 0; i < current.traceValues.length; ++i)
            current.importContentHandler.addTraceValue(current.traceValues[i]);
        lastFileImported = new File(file.getVirtualFileName()).getName();

        int index = 0;
        try {

            for (; index < current.externalForecastTimes.length; ++index) {
                if (current.externalForecastTimes[index] != Long.MIN_VALUE && current.timeSeriesParser instanceof ExternalForecastTimeConsumer) {
                    ((ExternalForecastTimeConsumer) current.timeSeriesParser).setExternalForecastTime(current.externalForecastTimes[index]);
                }
                // A real forecast time for a parser that cannot take one stops the file with an
                // exception.
                if (current.externalForecastTimes[index] != Long.MIN_VALUE && !(current.timeSeriesParser instanceof ExternalForecastTimeConsumer)) {
                    throw new Exception("Config.Warn: Current import type does not support multiple external forecast times.");
                }
                if (current.tableMetadata.length == 0)
                    importResource(file);
                else
                    importVirtualFileForEachTableMetadata(file);
            }
        } finally {
            // close runs before the unmappable counts are read, and clear prepares the handler for
            // the next file.
            current.importContentHandler.close();
            current.importContentHandler.logImportedTimeSeries();
            if (current.failOnUnmappableTimeSeries && current.importContentHandler.getUnmappableTimeSeriesCount() > 0)
                lastFileImportFullySuccessful = false;
            if (current.failOnUnmappableLocations && current.importContentHandler.getUnmappableLocationsCount() > 0)
                lastFileImportFullySuccessful = false;

            current.importContentHandler.clear();
            log.debug("Finished reading file %s in %s", file, time);
        }
    }

    /**
     * Validates the file against the parser's XML schema when validation is configured, reading
     * its own input stream; a failure becomes an IOException, so the file counts as failed. For
     * parsers without schema support, or without a schema, a message goes through logMessage and
     * the file is parsed unvalidated.
     */
    private void validateFile(VirtualFile file) throws IOException {
        if (!current.validate) {
            return; // no validation requested for this configuration
        }
        if (!(current.timeSeriesParser instanceof SchemaProvider)) {
            logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
                    String.format(" Import type %s does not support schema validation to be "
                                    + "specified in the configuration, %s cannot be validated this way, please remove the validate option from the configuration%n%s",

                            current.importType,
                            file.getVirtualFileName(), configFile)
            );
            return;
        }
        // Schemas are cached per parser class in SCHEMAS.
        Schema xmlSchemaSource = SCHEMAS.get(current.timeSeriesParser.getClass());
        if (xmlSchemaSource == null) {
            try {
                xmlSchemaSource = ((SchemaProvider) current.timeSeriesParser).getSchema();
            } catch (SAXException e) {
                logMessage(current.logErrorsAsWarnings, current.logErrorsAsWarningsToFileOnly,
                        String.format(" Import type %s can not provide xml schemaSource ",
                                current.importType), e
                );
                return;
            }
            SCHEMAS.putIfAbsent(current.timeSeriesParser.getClass(), xmlSchemaSource);
        }
        InputStream inputStream = file.getInputStream();
        StreamSource source = new StreamSource(inputStream);
        try {
            xmlSchemaSource.newValidator().validate(source);
        }
        catch (SAXParseException e) {
            // The parse exception's line number is added to the message.
            throw new IOException("Validation against XML schemaSource " + xmlSchemaSource +
                    " failed due to: " + ExceptionUtils.getMessage(e) + " at line " + e.getLineNumber());
        } catch (SAXException e) {
            throw new IOException("Validation against XML schemaSource " + xmlSchemaSource +
                    " failed due to: " + ExceptionUtils.getMessage(e));
        } finally {
            inputStream.close();
        }
    }

    /**
     * Parses one virtual file with the parser interface that matches its source: file-based
     * parsers for file objects, ServerParser for server URLs, DatabaseParser for connections. Any
     * other combination is a config error listing the source types the parser supports.
     */
    @SuppressWarnings("unchecked")
    private void importResource(VirtualFile file) throws Exception {
        ThreadUtils.checkInterrupted();
        lastFileImported = new File(file.getVirtualFileName()).getName();
        current.importContentHandler.setVirtualFileName(file.getVirtualFileName());

        // The time is reset to Long.MIN_VALUE before each parse.
        current.contentHandler.setTime(Long.MIN_VALUE);
        if (isFileSupported(current.timeSeriesParser) && file.getFileObject() != null) {
            // Warnings of this thread go to a temporary file for the duration of importFile; the
            // redirect is removed and the appender stopped even when parsing throws.
            if (logWarningsToSeparateFile) {
                current.tempLogFile = File.createTempFile(lastFileImported + ".log", ".tmp");
                FastLayout layout = new FastLayout(false);
                FileAppender appender = FileAppender
                        .newBuilder()
                        .withName(current.tempLogFile.getName())
                        .withFileName(current.tempLogFile.getAbsolutePath())
                        .withLayout(layout)
                        .build();
                LogUtils.setRedirectAppenderForCurrentThread(appender, Level.WARN);
                log.debug("Warnings for the import of %s will be written to %s.log. This file will be placed in failed folder if not empty and import failed",
                        lastFileImported, lastFileImported
                );
                try {
                    importFile(file);
                } finally {
                    LogUtils.removeRedirectAppenderForCurrentThread();
                    appender.stop();
                }
            } else {
                importFile(file);
            }
            // Any rejected sample fails the file; with more than five ids a shortened list ending
            // in "..." is logged.
            String[] rejectedExternalSampleIds = current.importContentHandler.getRejectedExternalSampleIds();
            if (rejectedExternalSampleIds.length > 0) {
                String rejectedSampleIds = rejectedExternalSampleIds.length <= 5
                        ? TextUtils.join(rejectedExternalSampleIds, ';')
                        : TextUtils.join(rejectedExternalSampleIds, 0, 5, ";") + "...";
                log.warn("Import.Warn: %d samples are rejected %s", rejectedExternalSampleIds.length, rejectedSampleIds);
                lastFileImportFullySuccessful = false;
            }
        } else if (current.timeSeriesParser instanceof ServerParser && file.getServerUrl() != null) {
            ServerParser parser = (ServerParser) current.timeSeriesParser;
            // Backup URLs and timeout reach only parsers implementing BackupServerUrlConsumer.
            if (parser instanceof BackupServerUrlConsumer) {
                ((BackupServerUrlConsumer) parser).setBackupServerUrls(file.getBackupServerUrls());
                ((BackupServerUrlConsumer) parser).setConnectionTimeout(file.getConnectionTimeOutMillis());
            }
            if (parser instanceof FileNamePatternConsumer) {
                ((FileNamePatternConsumer) parser).setFileNamePattern(current.fileNamePattern);
            }
            // Server parsers get the plain user and password.
            parser.parse(file.getServerUrl(), current.username, current.password, current.contentHandler);
        } else if (current.timeSeriesParser instanceof DatabaseParser && file.isConnectionSupported()) {
            ((DatabaseParser) current.timeSeriesParser).parse(file.getConnection(), current.contentHandler);
        } else {
            throw configFile.error(
                    "Parser %s %s expects %s",
                    current.importType,
                    current.timeSeriesParser.getClass().getSimpleName(),
                    getSupportedConfigTypes(current.timeSeriesParser)
            );
        }
    }

    /**
     * Picks the parse call by parser interface in the order binary, XML, text, file; a parser
     * implementing several gets the first. Each call runs through ObjectUtils.toMultiPass with a
     * lambda that opens the input from the virtual file again.
     */
    @SuppressWarnings("unchecked")
    private void importFile(final VirtualFile file) throws Exception {
        ThreadUtils.checkInterrupted();
        if (current.timeSeriesParser instanceof BinaryParser) {
            ObjectUtils.toMultiPass(current.timeSeriesParser).forEach(() -> {
                ((BinaryParser) current.timeSeriesParser).parse(file.getInputStream(),
                        file.getVirtualFileName(), current.contentHandler
                );
            });
        } else if (current.timeSeriesParser instanceof XmlParser) {
            ObjectUtils.toMultiPass(current.timeSeriesParser).forEach(() -> {
                ((XmlParser) current.timeSeriesParser).parse(file.getXmlStreamReader(),
                        file.getVirtualFileName(), current.contentHandler
                );
            });
        } else if (current.timeSeriesParser instanceof TextParser) {
            // Text parsing clears the created and rejected sample id lists before the file.
            current.importContentHandler.clearCreatedSampleIds();
            current.importContentHandler.clearRejectedSampleIds();
            ObjectUtils.toMultiPass(current.timeSeriesParser).forEach(() -> {
                // Charset order: the task charset, then the parser's own through CharsetProvider,
                // then the platform default.
                Charset charset = (current.timeSeriesParser instanceof CharsetProvider)
                        ? ((CharsetProvider) current.timeSeriesParser).getCharset() : Charset.defaultCharset();
                if (this.charset != null)
                    charset = this.charset;
                LineReader lineReader = file.getLineReader(charset);
                // Lines are skipped before the start line is searched, so both options combine.
                lineReader.skipLines(current.skipFirstLinesCount);
                if (current.gotoLineWhichStartsWith != null)
                    gotoLineWhichStartsWith(lineReader, current.gotoLineWhichStartsWith);
                current.importContentHandler.setLineNumberReader(lineReader);
                if (current.timeSeriesParser instanceof LineNumberReaderConsumer) {
                    ((LineNumberReaderConsumer) current.timeSeriesParser).setLineNumberReader(lineReader);
                }
                ((TextParser) current.timeSeriesParser).parse(lineReader, file.getVirtualFileName(), current.contentHandler);
            });
        } else if (current.timeSeriesParser instanceof FileParser) {
            ObjectUtils.toMultiPass(current.timeSeriesParser).forEach(() -> {
                ((FileParser) current.timeSeriesParser).parse(file.getLocalFile(), current.contentHandler);
            });
        } else {
            throw new UnsupportedOperationException(current.timeSeriesParser.getClass().getName() + " is not supported");
        }
    }

    /**
     * Positions the reader so the next readLine returns a line starting with startString. The
     * first line read is consumed without testing; each later line is read after a mark of 4096
     * and the reader is reset to that mark on a match. Without a match the reader is left at the
     * end of input.
     */
    private static void gotoLineWhichStartsWith(LineReader lineReader, String startString) throws IOException {
        for (String line = lineReader.readLine(); line != null; ) {
            lineReader.mark(4096);
            String nextLine = lineReader.readLine();
            if (nextLine != null && nextLine.startsWith(startString)) {
                lineReader.reset();
                return;
            }
            line = nextLine;
        }

    }

    /**
     * Lists source types for the config error in importResource, joined with " or "; database
     * parsers add connections, Firebird files and Derby directories.
     */
    private String getSupportedConfigTypes(Parser timeSeriesParser) {
        List<String> list = new ArrayList<>();
        if (isFileSupported(timeSeriesParser))
            list.add("File");
        if (current.timeSeriesParser instanceof ServerParser)
            list.add("Server url");
        if (current.timeSeriesParser instanceof DatabaseParser) {
            list.add("Database connection");
            list.add("Firebird fdb file");
            list.add("Derby dir");
        }
        return TextUtils.join(list.toArray(), " or ");
    }

    /**
     * True for parsers implementing any of the four file-based interfaces.
     */
    private static boolean isFileSupported(Parser timeSeriesParser) {
        if (timeSeriesParser instanceof BinaryParser)
            return true;
        else if (timeSeriesParser instanceof XmlParser)
            return true;
        else if (timeSeriesParser instanceof TextParser)
            return true;
        else if (timeSeriesParser instanceof FileParser)
            return true;
        return false;
    }

    /**
     * Applies the per-parameter transformations to one cached array: linear filling of inner gaps,
     * then cumulative sum, then cumulative mean, and logs grid details at debug. A failing
     * transformation is logged and the others still run.
     */
    private void transformTimeSeriesArray(final TimeSeriesArray array) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();

        if (current.interpolationParameters.contains(header.getParameter())) {
            array.fillInnerGaps(TimeSeriesFillers.LINEAR_FILLER);
        }
        try {
            performCumulativeSumTransformation(array);
        } catch (Exception exception) {
            log.error("TimeSeriesImport.Error: cannot transform the series, %s", exception);
        }

        try {
            performCumulativeMeanTransformation(array);
        } catch (Exception exception) {
            log.error("TimeSeriesImport.Error: cannot transform the series, %s", exception);
        }

        if (array.isCoverage())
            logGridTimeSeriesArrayInfo(array);
    }

    /**
     * Turns a series of running means into per-step values with v[i] = m[i] * (i + 1) - m[i - 1] *
     * i; e.g. means 2, 3, 4 give 2, 4, 6. The loop runs from the end so m[i - 1] is still the
     * original mean when step i is computed, and the first value is kept. Only forecast series are
     * changed; other types log a warning.
     */
    private void performCumulativeMeanTransformation(final TimeSeriesArray array) throws Exception {
        if (array == null) {
            return;
        }
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        if (!current.cumulativeMeanParameters.contains(header.getParameter())) {
            return;
        }
        if (!header.getTimeSeriesType().isForecast()) {
            log.warn(
                    "Config.Warn: Parameter %s is configured with a cumulativeMean as externUnit, this is not available for time series of type %s",
                    header.getParameter().getId(),
                    header.getTimeSeriesType()
            );
            return;
        }
        if (array.isScalar()) {
            for (int i = array.size() - 1; i > 0; --i) {
                final float valuePrev = array.getValue(i - 1);
                array.setValue(i, array.getValue(i) * (i + 1) - valuePrev * i);
            }
        } else if (array.isCoverage()) {
            // For grids, null grids are stepped over backwards; grids of different sizes throw,
            // and the transformation ends at the first pair where a grid is still missing.
            for (int i = array.size() - 1; i > 0; --i) {
                Coverage coverage = array.getCoverage(i);
                while ((coverage == null) && (i > 1)) {
                    --i;
                    coverage = array.getCoverage(i);
                }
                Coverage previousCoverage = array.getCoverage(i - 1);
                while ((previousCoverage == null) && (i > 1)) {
                    --i;
                    previousCoverage = array.getCoverage(i - 1);
                }
                final float[] valuesPrev =
                        (previousCoverage == null) ? Clasz.floats.emptyArray() : new float[previousCoverage.getGeometry().size()];
                final float[] values =
                        (coverage == null) ? Clasz.floats.emptyArray() : new float[coverage.getGeometry().size()];
                if (valuesPrev.length != values.length && previousCoverage != null && coverage != null) {
                    throw new WorkflowPluginException("Error: Can not perform cumulative mean transformation on grids of different sizes:  " + array.getHeader());
                }
                if (previousCoverage == null) {
                    return;
                }
                if (coverage == null) {
                    return;
                }
                // Interruption is checked once per grid step.
                ThreadUtils.checkInterrupted();
                try {
                    previousCoverage.read(valuesPrev);
                    coverage.read(values);
                    for (int j = 0; j < values.length; ++j) {
                        values[j] = values[j] * (i + 1) - valuesPrev[j] * i;
                    }
                    coverage.putValues(values);
                } catch (IOException e) {
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Turns accumulated values into increments, v[i] = c[i] - c[i - 1]; e.g. 1, 3, 6 give 1, 2, 3.
     * Iterating backwards keeps c[i - 1] unchanged until step i is done, and the first value is
     * kept. Only forecast series are changed; other types log a warning.
     */
    private void performCumulativeSumTransformation(final TimeSeriesArray array) throws Exception {
        if (array == null) {
            return;
        }
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        if (!current.cumulativeSumParameters.contains(header.getParameter())) {
            return;
        }
        if (!header.getTimeSeriesType().isForecast()) {
            log.warn(
                    "Config.Warn: Parameter %s is configured with a cumulativeSum as externUnit, this is not available for time series of type %s",
                    header.getParameter().getId(),
                    header.getTimeSeriesType()
            );
            return;
        }
        if (array.isScalar()) {
            for (int i = array.size() - 1; i > 0; --i) {
                final float valuePrev = array.getValue(i - 1);
                array.setValue(i, array.getValue(i) - valuePrev);
            }
        } else if (array.isCoverage()) {
            // Grid handling mirrors the cumulative mean: null grids are stepped over, size
            // mismatches throw, and a missing grid ends the loop.
            for (int i = array.size() - 1; i > 0; --i) {
                Coverage coverage = array.getCoverage(i);
                while ((coverage == null) && (i > 1)) {
                    --i;
                    coverage = array.getCoverage(i);
                }
                Coverage previousCoverage = array.getCoverage(i - 1);
                while ((previousCoverage == null) && (i > 1)) {
                    --i;
                    previousCoverage = array.getCoverage(i - 1);
                }
                final float[] valuesPrev =
                        (previousCoverage == null) ? Clasz.floats.emptyArray() : new float[previousCoverage.getGeometry().size()];
                final float[] values =
                        (coverage == null) ? Clasz.floats.emptyArray() : new float[coverage.getGeometry().size()];
                if (valuesPrev.length != values.length && previousCoverage != null && coverage != null) {
                    throw new WorkflowPluginException("Error: Can not perform cumulative sum transformation on grids of different sizes:  " + array.getHeader());
                }
                if (previousCoverage == null) {
                    return;
                }
                if (coverage == null) {
                    return;
                }
                ThreadUtils.checkInterrupted();
                try {
                    previousCoverage.read(valuesPrev);
                    coverage.read(values);
                    for (int j = 0; j < values.length; ++j) {
                        final float valuePrev = valuesPrev[j];
                        values[j] -= valuePrev;
                    }
                    coverage.putValues(values);
                } catch (IOException e) {
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Same rules as getCumulativeMeanParameters, for extern units that ask for a cumulative sum.
     */
    private Set<Parameter> getCumulativeSumParameters(ExternUnit[] eu) {
        final Set<Parameter> set = new HashSet<Parameter>();
        if (eu == null)
            return set;
        final RegionParameters parameters = regionConfig.getParameters();
        for (final ExternUnit next : eu) {
            final Parameter p = parameters.get(next.getParameterId().trim());
            if (p != null && next.getCumulativeSum())
                set.add((Parameter) p);
        }
        return set;
    }

    /**
     * Maps parameters to their configured extern unit. Unknown parameter ids are skipped with a
     * config error, or get a temporary parameter for temporary imports; blank units are ignored,
     * and for a parameter configured twice the first unit is kept and an error logged.
     */
    private Map<Parameter, String> getOverrulingUnits(ExternUnit[] eu, boolean createTemporary) {
        Map<Parameter, String> parameterUnit = new HashMap<>();
        if (eu == null)
            return parameterUnit;
        final RegionParameters parameters = regionConfig.getParameters();
        for (ExternUnit next : eu) {
            String parameterId = next.getParameterId().trim();
            Parameter p = parameters.get(parameterId);
            if (p == null) {
                if (!createTemporary) {
                    log.error("Config.Error: Can not find parameter %s defined in extern units%n%s", parameterId, configFile);
                    continue; // import unit for unknown parameter not possible
                }
                p = parameters.createTemporaryParameterBuilder().setId(parameterId).build();
            }
            String unit = TextUtils.trimToNull(next.getUnit());
            if (unit != null && parameterUnit.putIfAbsent(p, unit) != null) {
                log.error("Config.Error: Parameter %s configured twice in extern units%n%s", p, configFile);
            }
        }
        return parameterUnit;
    }

    /**
     * Collects the parameters whose series get linear filling of inner gaps; unknown ids follow
     * the same rules as getOverrulingUnits, and entries with interpolate false are not added,
     * though their temporary parameter is still built.
     */
    private Set<Parameter> getInterpolationParameters(InterpolateSerie[] eu, boolean createTemporary) {
        Set<Parameter> result = new HashSet<>();
        if (eu == null) {
            return result;
        }
        final RegionParameters parameters = regionConfig.getParameters();
        for (InterpolateSerie next : eu) {
            String parameterId = next.getParameterId().trim();
            Parameter p = parameters.get(parameterId);
            if (p == null) {
                if (!createTemporary) {
                    log.error("Config.Error: Can not find parameter %s defined in interpolate series", parameterId);
                    continue; // import unit for unknown parameter not possible
                }
                p = parameters.createTemporaryParameterBuilder().setId(parameterId).build();
            }
            if (next.getInterpolate())
                result.add(p);
        }
        return result;
    }

    /**
     * Returns the configured backup or failed folder, or null when it is not configured,
     * configured as an empty string, or missing; the folder is never created here. The suffix only
     * names the folder in the message.
     */
    private File getFolder(String suffix, String folder, boolean logErrorsAsWarnings, boolean logErrorsAsWarningsToFileOnly) {
        if (folder == null)
            return null;
        if (folder.isEmpty()) {
            logMessage(logErrorsAsWarnings, logErrorsAsWarningsToFileOnly,
                    " Configured " + suffix + " folder is an empty string !");
            return null;
        }
        File dir = new File(folder);
        if (!dir.exists()) {
            logMessage(logErrorsAsWarnings, logErrorsAsWarningsToFileOnly,
                    " " + suffix + " folder does not exist " + dir);
            return null;
        }
        return dir;
    }

    /**
     * Logs at debug the header of a grid array and the geometry of its first grid; corner points
     * and cell sizes only for regular grids.
     */
    private static void logGridTimeSeriesArrayInfo(TimeSeriesArray gridForecastTimeSeriesArray) {
        StringBuffer strBuffer = new StringBuffer("Grid array info \n");
        FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
        if (gridForecastTimeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) gridForecastTimeSeriesArray.getHeader();
            strBuffer.append("TimeSeriesSet " + header.getTimeSeriesSet());
            strBuffer.append("  TaskRunDescriptor " + header.getTaskRunDescriptor());
            if (gridForecastTimeSeriesArray.getForecastTime() != Long.MIN_VALUE)
                strBuffer.append("  Forecast time " + format.format(new Date(gridForecastTimeSeriesArray.getForecastTime())));
        } else
            strBuffer.append("No valid FewsTimeSeriesHeader");
        log.debug(strBuffer);
        final int index = 0;
        if (!gridForecastTimeSeriesArray.isEmpty()) {
            Coverage coverage = gridForecastTimeSeriesArray.getCoverage(index);
            if (coverage != null) {
                Geometry gridGeometry = coverage.getGeometry();
                if (gridGeometry.getType().isRegularGrid())
                    strBuffer = new StringBuffer("Regular grid geometry \n");
                else
                    strBuffer = new StringBuffer("Irregular grid geometry \n");
                strBuffer.append("Name " + gridGeometry.getType().getName() + ", ");
                strBuffer.append("GeoDatum " + gridGeometry.getGeoDatum() + ", ");
                if (gridGeometry.getType().isRegularGrid()) {
                    strBuffer.append("NorthWest " + gridGeometry.getNorthWest() + ", ");
                    strBuffer.append("SouthEast " + gridGeometry.getSouthEast() + ", ");
                    strBuffer.append("CellHeight " + gridGeometry.getCellHeight() + ", ");
                    strBuffer.append("CellWidth " + gridGeometry.getCellWidth() + ", ");
                }
                strBuffer.append("Cols " + gridGeometry.getCols() + ", ");
                strBuffer.append("Rows " + gridGeometry.getRows() + ", ");
                log.debug(strBuffer);
            } else
                log.debug("no grid available in the first element of the tms array");
        }
    }

    /**
     * Transforms every cached array and writes them in one call, returning the count from the
     * view, or 0 when nothing was cached.
     */
    private int transformAndWriteCachedTimeSeriesArrays() throws DataStoreException {
        final TimeSeriesArrays array = current.importContentHandler.getCachedFlushedTimeSeriesArrays();
        if (array.isEmpty()) {
            return 0;
        }
        if (log.isDebugEnabled()) {
            log.debug("Perform transformations on the cached arrays and write them to the datastore ...");
        }
        array.forEach(tmsArray -> transformTimeSeriesArray(tmsArray));
        return timeSeriesView.write(array);
    }

    /**
     * Prepares current.contentHandler for the next file: a delay wrapper is added while the
     * handler is still a TimeSeriesImportContentHandler, and when any file name pattern or
     * relative forecast time exists, a LockableContentHandler wraps it and the fields are unlocked
     * and locked again from the file name. Returns false when the file's observation time lies
     * outside the period, so the caller skips the file.
     */
    private boolean lockContentHandlerForFieldsAndApplyWaterCoachDelay(String fileName) throws Exception {
        if (waterCoachTimeDelayMillis != 0l &&
                current.contentHandler instanceof TimeSeriesImportContentHandler)
            current.contentHandler = new TimeSeriesContentHandlerDelay(current.contentHandler,
                    waterCoachTimeDelayMillis);

        if (hasNoFieldPatterns()) {
            return true;
        }
        if (! (current.contentHandler instanceof LockableContentHandler))
            current.contentHandler = new LockableContentHandler(current.contentHandler);
        LockableContentHandler contentHandler = (LockableContentHandler) current.contentHandler;
        contentHandler.unlock();
        // Server and JDBC sources pass an empty name; the handler then gets the observation format
        // itself instead of a time locked from a name.
        if (fileName.isEmpty()) {
            contentHandler.setObservationDateTimeFormat(current.fileNameObservationDateTimeFormat);
        } else if (!lockTime(fileName, contentHandler)) {
            return false;
        }
        lockForecastTime(fileName, contentHandler);
        lockLocationId(fileName, contentHandler);
        lockParameterId(fileName, contentHandler);
        lockEnsembleMemberId(fileName, contentHandler);
        return true;
    }

    /**
     * True when nothing can be taken from a file name or overruled: no id patterns, no observation
     * or forecast creation format, no ensemble pattern and no relative forecast time.
     */
    private boolean hasNoFieldPatterns() {
        if (current.fileNameParameterIdPattern != null) return false;
        if (current.fileNameLocationIdPattern != null) return false;
        if (current.fileNameObservationDateTimeFormat != null) return false;
        if (current.ensemblePattern != null) return false;
        if (current.overrulingForecastTime != Long.MIN_VALUE) return false;
        if (current.fileNameForecastCreationDateTimeFormatFromZip != null
                || current.fileNameForecastCreationDateTimeFormat != null
        ) return false;
        return true;
    }

    /**
     * Parses the observation time from the whole file name and locks it on the handler; a time
     * outside the unextended period returns false, and a name that does not parse throws
     * IOException, prefixed as warning or error by logErrorsAsWarnings.
     */
    private boolean lockTime(String fileName, LockableContentHandler contentHandler) throws IOException {
        if (current.fileNameObservationDateTimeFormat == null) {
            return true;
        }
        try {
            long observationTime = current.fileNameObservationDateTimeFormat.parseToMillis(fileName);
            if (!current.period.contains(observationTime))
                return false;
            contentHandler.setTime(observationTime);
            contentHandler.setTimeLocked(true);
            return true;
        } catch (Exception ex) {
            String prefix = current.logErrorsAsWarnings ? "Import.Warn:" : "Import.Error:";
            throw new IOException(prefix + " Can not parse observation time from file name " + fileName +
                    "\nExpected pattern " + current.fileNameObservationDateTimeFormat.toPattern());
        }
    }

    /**
     * Locks the forecast time from, in order of precedence, the relative forecast time, the file
     * name pattern, or the name of the enclosing archive; configuring the relative time together
     * with a pattern logs a warning and uses the relative time. When only the archive pattern is
     * set but no archive name is known, the locked forecast time is Long.MIN_VALUE.
     */
    private void lockForecastTime(String fileName, LockableContentHandler contentHandler) throws IOException {
        if (current.fileNameForecastCreationDateTimeFormatFromZip == null
                && current.fileNameForecastCreationDateTimeFormat == null
                && current.overrulingForecastTime == Long.MIN_VALUE) {
            return; // do not lock forecast time
        }
        if ((current.fileNameForecastCreationDateTimeFormatFromZip != null
                || current.fileNameForecastCreationDateTimeFormat != null)
                && current.overrulingForecastTime != Long.MIN_VALUE
        ) {
            String fileNameForecastCreationDateTimePatternName
                    = current.fileNameForecastCreationDateTimeFormatFromZip != null
                    ? "fileNameForecastCreationDateTimePatternFromZip"
                    : "fileNameForecastCreationDateTimePattern";
            log.warn(
                    "%s: Both %s and relativeForecastTime configured for import. The configured relativeForecastTime will be used for the imported data.",
                    current.logErrorsAsWarnings ? "Import.Warn" : "Import.Error",
                    fileNameForecastCreationDateTimePatternName
            );
        }
        long forecastTime = Long.MIN_VALUE;
        if (current.overrulingForecastTime == Long.MIN_VALUE && current.fileNameForecastCreationDateTimeFormat != null) {
            try {
                forecastTime = current.fileNameForecastCreationDateTimeFormat.parseToMillis(fileName);
            } catch (Exception ex) {
                throw new IOException(
                        "Can not parse forecast creation time from file name " + fileName +
                                "\nExpected pattern " + current.fileNameForecastCreationDateTimeFormat.toPattern()
                );
            }
        } else if (current.overrulingForecastTime == Long.MIN_VALUE
                && current.fileNameForecastCreationDateTimeFormatFromZip != null
                && current.fileNameFromZip != null) {
            try {
                forecastTime = current.fileNameForecastCreationDateTimeFormatFromZip.parseToMillis(
                        current.fileNameFromZip);
            } catch (Exception ex) {
                throw new IOException(
                        "Can not parse forecast creation time from file name " + current.fileNameFromZip +
                                "\nExpected pattern " +
                                current.fileNameForecastCreationDateTimeFormatFromZip.toPattern()
                );
            }
        } else {
            forecastTime = current.overrulingForecastTime;
        }
        getLockedHeader(contentHandler).setForecastTime(forecastTime);
        contentHandler.setForecastTimeLocked(true);
    }

    /**
     * Takes the location id from the first match of the pattern in the file name, which must have
     * exactly one group; e.g. pattern "^([A-Z0-9]+)_" on "H12_level.csv" gives "H12". No match or
     * another group count throws IOException and fails the file.
     */
    private void lockLocationId(String fileName, LockableContentHandler contentHandler) throws IOException {
        if (current.fileNameLocationIdPattern == null) {
            return; // do not lock location
        }
        Matcher matcher = current.fileNameLocationIdPattern.matcher(fileName);
        if (!matcher.find()) {
            throw new IOException(String.format("LocationIdPattern %s is not matching in file name %s",
                    current.fileNameLocationIdPattern.pattern(), fileName
            ));
        }
        if (matcher.groupCount() != 1) {
            throw new IOException("LocationIdPattern " + current.fileNameLocationIdPattern.pattern() +
                    " applied to " + fileName + " should contain one regular expression group");
        }
        String locationId = matcher.group(1);
        log.debug("LocationIdPattern %s applied to %s resolved to %s",
                current.fileNameLocationIdPattern.pattern(),
                fileName,
                locationId
        );
        getLockedHeader(contentHandler).setLocationId(locationId);
        contentHandler.setLocationIdLocked(true);
    }

    /**
     * Same rules as lockLocationId, for the parameter id.
     */
    private void lockParameterId(String fileName, LockableContentHandler contentHandler) throws IOException {
        if (current.fileNameParameterIdPattern == null) {
            return; // do not lock parameter
        }
        Matcher matcher = current.fileNameParameterIdPattern.matcher(fileName);
        if (!matcher.find()) {
            throw new IOException(
                    "ParameterIdPattern " + current.fileNameParameterIdPattern.pattern() +
                            " is not matching in file name " + fileName);
        }
        if (matcher.groupCount() != 1) {
            throw new IOException("ParameterIdPattern " + current.fileNameParameterIdPattern.pattern() +
                    " applied to " + fileName + " should contain one regular expression group");
        }
        String parameterId = matcher.group(1);
        log.debug("ParameterIdPattern %s applied to %s resolved to %s",
                current.fileNameParameterIdPattern.pattern(),
                fileName,
                parameterId
        );
        getLockedHeader(contentHandler).setParameterId(parameterId);
        contentHandler.setParameterIdLocked(true);
    }

    /**
     * Reads the member index from the file name at the positions of the '?' run in the pattern;
     * e.g. pattern "ens??.nc" and file "ens07.nc" give index 7. Non-numeric characters there log a
     * warning and leave the member unlocked.
     */
    private void lockEnsembleMemberId(String fileName, LockableContentHandler contentHandler) {
        if (current.ensemblePattern == null) {
            return; // do not lock ensembleMemberId
        }

        int indexFirstQuestionMark = current.ensemblePattern.indexOf('?');
        int indexLastQuestionMark = current.ensemblePattern.lastIndexOf('?');
        try {
            int ensembleMemberIndex = Integer.valueOf(
                    fileName.substring(indexFirstQuestionMark, indexLastQuestionMark + 1)
            );
            getLockedHeader(contentHandler).setEnsembleMemberIndex(ensembleMemberIndex);
            contentHandler.setEnsembleMemberIdLocked(true);
        } catch (NumberFormatException e) {
            log.warn("File %s does not match fileNameEnsembleMemberIndexPattern: %s", fileName, current.ensemblePattern);
        }
    }

    /**
     * Creates the locked header on first use and returns the same instance afterwards, so each
     * lock method adds its field to one header.
     */
    private static DefaultTimeSeriesHeader getLockedHeader(LockableContentHandler contentHandler) {
        DefaultTimeSeriesHeader header = (DefaultTimeSeriesHeader) contentHandler.getLockedHeader();
        if (header != null)
            return header;
        header = new DefaultTimeSeriesHeader();
        contentHandler.setLockedHeader(header);
        return header;
    }

    /**
     * Returns the external forecast time plus the relative start of the shift configured for the
     * header's parameter and location, or Long.MIN_VALUE when none is configured; a shift starting
     * at minus one hour moves a forecast time one hour earlier.
     */
    private static long shiftForecastTime(final FewsTimeSeriesHeader header,
                                          final long externalForecastTime,
                                          final TimeShifts shifts) {
        final RelativePeriod relativePeriod =
                shifts.getRelativePeriod(new CompoundKey(header.getParameter(), header.getLocation()));
        if (relativePeriod == null) {
            return Long.MIN_VALUE;
        } else {
            return externalForecastTime + relativePeriod.getRelativeStartTime();
        }
    }

    private void logMessage(boolean logErrorsAsWarnings, boolean logErrorsAsWarningsToFileOnly, String message) {
        logMessage(logErrorsAsWarnings, logErrorsAsWarningsToFileOnly, message, null);
    }

    /**
     * Chooses level and prefix: with logErrorsAsWarnings the message is a warning, prefixed
     * Import.Warn unless to-file-only is set; otherwise it is an error prefixed Import.Error. It
     * first throws Interruption when termination is requested, which stops every error path that
     * reports through this method.
     */
    private void logMessage(final boolean logErrorsAsWarnings,
                            final boolean logErrorsAsWarningsToFileOnly,
                            final String message,
                            final Exception e) {
        if (taskRunDescriptor.isTerminateRequested())
            throw new Interruption();
        if (logErrorsAsWarnings && !logErrorsAsWarningsToFileOnly && e != null) {
            log.warn("Import.Warn:%s %s", message, e);
        } else if (logErrorsAsWarnings && logErrorsAsWarningsToFileOnly && e != null) {
            log.warn("%s %s", message, e);
        } else if (logErrorsAsWarnings && !logErrorsAsWarningsToFileOnly) {
            log.warn("Import.Warn:%s", message);
        } else if (logErrorsAsWarnings && logErrorsAsWarningsToFileOnly) {
            log.warn(message);
        } else if (e != null) {
            log.error("Import.Error:%s %s", message, e);
        } else {
            log.error("Import.Error: %s", message);
        }
    }

    /**
     * Settings and state of one import task, created fresh by runImportTask so its fields start
     * from their defaults for every task; most fields are filled while configuring and read by the
     * import methods.
     */
    private static class Current {
        TimeZone timeZone;
        boolean validate;
        float[] missingValues;
        float[] traceValues;
        Period period;
        /**
         * The default single Long.MIN_VALUE means one parse pass per file without an external
         * forecast time; getPeriod may replace it with the searched times, possibly none.
         */
        long[] externalForecastTimes = new long[]{Long.MIN_VALUE};
        WildcardPattern fileFilter;
        /**
         * Indexed by folder depth; entries may be null.
         */
        FileNameDateTimeFilter[] fileNameDateTimeFilter;
        FileFilter parserFileFilter;
        WildcardPattern fileNamePattern;
        FastDateFormat fileNameObservationDateTimeFormat;
        FastDateFormat fileNameForecastCreationDateTimeFormat;
        FastDateFormat fileNameForecastCreationDateTimeFormatFromZip;
        /**
         * Name of the archive the current file came from, set only when a forecast creation
         * pattern from zip is configured.
         */
        String fileNameFromZip;
        Pattern fileNameLocationIdPattern;
        Pattern fileNameParameterIdPattern;
        /**
         * Pattern whose '?' run marks where the ensemble member index digits sit in a file name.
         */
        String ensemblePattern;
        String importType;
        String username;
        String password;
        AuthProvider authProvider;
        /**
         * Reported as the import status directory; empty until a source sets it.
         */
        String directory = "";
        String dataFeedId;
        boolean disableDataFeedInfo;
        nl.ixvodex.util.Properties properties;
        /**
         * One bit per property, set when the property is queried.
         */
        long[] queriedPropertiesBitSet;
        Parser<TimeSeriesContentHandler> timeSeriesParser;
        /**
         * importContentHandler is the handler itself; contentHandler is what parsers receive and
         * may be that handler wrapped for delay and locking.
         */
        TimeSeriesImportContentHandler importContentHandler;
        TimeSeriesContentHandler contentHandler;
        /**
         * -1 when not configured.
         */
        int defaultSyncLevel;
        /**
         * Long.MIN_VALUE when not configured.
         */
        long defaultExpiryTimeSpanMillis;
        TimeSeriesSets sets;
        Locations locations;
        boolean temporary;
        boolean useAnnotations;
        boolean ignoreNonExistingLocationSets;
        Set<Parameter> cumulativeSumParameters;
        Set<Parameter> cumulativeMeanParameters;
        Set<Parameter> interpolationParameters;
        GridStartPointSimpleType gridStartPoint;
        TimeSeriesTableMetadata[] tableMetadata;
        CommentComplexType comment;
        int skipFirstLinesCount;
        String gotoLineWhichStartsWith;
        /**
         * Long.MIN_VALUE when no relative forecast time is configured.
         */
        long overrulingForecastTime;
        boolean failOnUnmappableTimeSeries;
        boolean failOnUnmappableLocations;
        boolean logErrorsAsWarnings;
        boolean logErrorsAsWarningsToFileOnly;
        boolean ignoreFileNotFoundException;
        boolean deleteImportedFiles;
        /**
         * Temporary file that receives warnings while logWarningsToSeparateFile is set.
         */
        File tempLogFile;
        /**
         * '\0' when not configured; set together with decimalSeparator.
         */
        char columnSeparator;
        char decimalSeparator;
        String dateTimePattern;
        boolean trimPeriodWhenLastImportedTimeStepAfterPeriod;
    }
}
