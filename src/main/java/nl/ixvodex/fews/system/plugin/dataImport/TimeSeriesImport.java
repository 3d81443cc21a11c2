/*
 * Imports time series into a data store from a folder of files (local, or any URL Commons VFS can
 * resolve, with archives opened as folders), from a JDBC connection, or from a server URL, as set
 * out by the import entries of a module config file. run unmarshals the config, creates one
 * TimeSeriesView and calls runImportTask once per entry. Each task fills a fresh Current with the
 * parser, the content handler, filters and settings, then importSource sends control to the
 * folder, JDBC or server path. Every path ends in importAndFlushVirtualFile, which validates,
 * parses and flushes one source at a time. After the source is drained, cached arrays are
 * interpolated or turned from cumulative sums into increments and written, and one
 * ImportStatusData per task is stored at the end of run. The instance fields hold counters and
 * success flags shared by all these methods, so every method after runImportTask's setup depends
 * on current being filled first.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;

import nl.ixvodex.fews.castor.CommentComplexType;
import nl.ixvodex.fews.castor.ExternUnit;
import nl.ixvodex.fews.castor.InterpolateSerie;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequence;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequenceChoice;
import nl.ixvodex.fews.castor.TimeSeriesImportRun;
import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.fews.pi.PiTimeSeriesModifierParser;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.timetolerance.TimeTolerances;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.tables.ImportStatusData;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.NewWildcardFileFilter;
import nl.ixvodex.lib.hymos.transferdb.HymosTransferDbTimeSeriesParser;
import nl.ixvodex.libx.msaccess.AdoUtils;
import nl.ixvodex.libx.vfs.VFSInputDir;
import nl.ixvodex.libx.vfs.VFSUtils;
import nl.ixvodex.timeseriesparsers.AhdTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.DinoTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.DiverMonTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.DxOfflineTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.HcsTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.IJGKlepstandenTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.IdcTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.IfkisTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.ImisTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.KnmiWaquaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.LmwTimeSeriesServerParser;
import nl.ixvodex.timeseriesparsers.MeteoFranceAsciiTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.Mm3pCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.MosaicRadarTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.NRWWiskiParser;
import nl.ixvodex.timeseriesparsers.NoosTimeSeriesServerParser;
import nl.ixvodex.timeseriesparsers.NwsDataCardHindcastTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.NwsDataCardRatingCurveParser;
import nl.ixvodex.timeseriesparsers.NwsDataCardTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.ObserviewTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.PegelOnlineTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.RadolanTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.ShdTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.SingaporeLDSParser;
import nl.ixvodex.timeseriesparsers.TaiwanCwbSeaWaveGridTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UvfTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.VqjaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.WmoBufrTimeSeriesParser;
import nl.ixvodex.util.App;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileNameForecastCreationDateTimePatternConsumer;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.JavaProcess;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SchemaSourceProvider;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.geodatum.GeoDatum;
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
import nl.ixvodex.util.sql.SqlUtils;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.LockableContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadataConsumer;

import org.apache.commons.vfs.FileDepthSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.impl.StandardFileSystemManager;
import org.apache.commons.vfs.provider.local.LocalFile;
import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Workflow plugin that runs the import entries of its module config. Its instance fields are
 * overwritten by each run and each task, so the per-task counters and flags only describe the task
 * that is running.
 */
public class TimeSeriesImport implements WorkflowPlugin {

  private static final Logger log = Logger.getLogger(TimeSeriesImport.class);

  /**
   * Compiled XML schemas keyed by parser class, shared by all instances and kept for the life of
   * the class, so each parser's schema is compiled only on first use. A concurrent map lets plugin
   * instances on different threads read and fill it together; if two threads miss at once, both
   * compile and the last put stays.
   */
  private static ConcurrentMap<Class, Schema> schemas = new ConcurrentHashMap<Class, Schema>();

  /**
   * Set at the start of run and read throughout for the region config, the task status (checked
   * for termination), the task id, time0 and conversion tables.
   */
  private TaskRunDescriptor taskRunDescriptor = null;
  private ConfigFile configFile = null;

  private TimeSeriesView timeSeriesView = null;
  private RegionConfig regionConfig = null;
  /**
   * Reset to true per task and cleared by any source or file failure, including a file that was
   * only partly successful. When false at the end of a task, runImportTask logs a warning.
   */
  private boolean lastImportTaskFullySuccessful = true;
  /**
   * Set to true per virtual file in importAndCloseVirtualFile and cleared when the import throws
   * or when the content handler reports warnings. importFolderObject reads it after
   * importFileObject to choose the backup or the failed folder.
   */
  private boolean lastFileImportFullySuccessful = true;
  /**
   * Works as a handshake with importFolderObject: before a local file is handed over the flag is
   * set to false, and only importAndCloseVirtualFile sets it back to true. A file that both
   * filters reject therefore never reaches it, the flag stays false, and the file is left in the
   * import folder instead of being moved or deleted.
   */
  private boolean anyFileAccessed = true;
  /**
   * Stored in the import status record. It stays "none" until a source is read, then holds the
   * base name of the last file read, or "jdbc" for database imports.
   */
  private String lastFileImported = "none";
  /**
   * Counts virtual files per task, each one once however many table metadata passes it gets. The
   * deprecated directory path counts the moved files itself.
   */
  private int filesImportedCount = 0;
  private int filesFailedCount = 0;

  /**
   * Replaced by a new instance at the start of every task, so nothing configured for one import
   * entry carries over to the next.
   */
  private Current current = null;
  /**
   * Only non-null while importSource runs. runImportTask creates and initialises it, and closes
   * and nulls it in a finally block even when importSource throws.
   */
  private StandardFileSystemManager fileSystemManager = null;

  /**
   * Passed back into FastDateFormat.getInstance on each call to parseComment, so one formatter can
   * be reused from file to file.
   */
  private FastDateFormat commentDateFormat = null;
  private DataStore dataStore;
  private ModuleInstanceDescriptor moduleInstanceDescriptor = null;

  /**
   * Steps: find and unmarshal this module instance's config, open one TimeSeriesView for the run,
   * run each import entry in order, then store the import statuses of the entries that returned
   * one. A missing config file is the only case that throws before any entry runs. A parser name
   * that is not known, or an encrypted password, makes the exception escape from the entry.
   */
  public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws Exception {
    if (log.isDebugEnabled()) log.debug("Time series import started " + moduleInstanceDescriptor);
    this.taskRunDescriptor = taskRunDescriptor;
    regionConfig = taskRunDescriptor.getRegionConfig();
    this.moduleInstanceDescriptor = moduleInstanceDescriptor;

    // The active module config files are keyed by descriptor; a module instance with no config
    // stops the whole run with an exception.
    configFile = taskRunDescriptor.getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
    if (configFile == null)
      throw new Exception("Could not get configuration for " + moduleInstanceDescriptor);
    TimeSeriesImportRun castor = configFile.unmarshal(TimeSeriesImportRun.class, taskRunDescriptor);

    this.dataStore = dataStore;
    timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
    // Set once on the shared view, before any entry writes through it, so the setting holds for
    // every task of this run.
    timeSeriesView.setPreserveValuesAndManualFlags(true);
    // One slot per import entry. Entries that return null stay null and are removed by
    // ObjectArrayUtils.removeNull before storing.
    ImportStatusData[] importStatusDatas = new ImportStatusData[castor.get_importCount()];
    for (int i = 0, n = castor.get_importCount(); i < n; i++) {
      importStatusDatas[i] = runImportTask(castor.get_import(i));
      // Checked after each entry. A terminated task run returns at once, so no import status is
      // stored, not even for entries that already finished.
      if (taskRunDescriptor.getStatus()== TaskRunStatus.TERMINATED) return;
    }

    // Failing to store the statuses is logged but not rethrown, so the imported data stays written
    // and run still ends normally.
    try {
      dataStore.getRunsStorage().getImportStatusStorage().addAll(ObjectArrayUtils.removeNull(importStatusDatas));
    } catch (DataStoreException e) {
      log.error("TimeSeriesImport.Error: error adding import status " + ExceptionUtils.getMessage(e), e);
    }
    if (log.isDebugEnabled()) log.debug("Time series import finished " + moduleInstanceDescriptor);
  }

  /**
   * Resets all per-task state, including a fresh Current. Returns null when the time series sets
   * are invalid, when the configured parser class cannot be used, or when a parser that needs
   * headers has no sets; run drops those nulls.
   */
  private ImportStatusData runImportTask(TimeSeriesImportRunComplexType complexType) throws Exception {
    // Everything per task is reset here; the counters and the last-file name go into this task's
    // ImportStatusData only.
    current = new Current();
    lastFileImported = "none";
    filesFailedCount = 0;
    filesImportedCount = 0;
    lastImportTaskFullySuccessful = true;

    TimeSeriesImportGeneralComplexType general = complexType.getGeneral();
    // Read again by validateFile for every file; when true, each source is checked against its
    // parser's XML schema before parsing.
    current.validate = general.getValidate();

    // Set per task on the shared view, so the latest entry's setting is the one in force while it
    // imports.
    timeSeriesView.setLogInfoAboutModifiedPart(general.getReportChangedValues());
    try {
      TimeZone defaultTimeStepTimeZone = taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone();
      // Stays null when the entry lists no time series sets. Header-consuming parsers refuse to
      // run then, and the status expiry falls back to the default. An invalid set definition ends
      // this entry with null, without touching any source.
      current.sets = complexType.getTimeSeriesSetCount() == 0 ? null :
              TimeSeriesSets.createForImportFromCastor(complexType.getTimeSeriesSet(), regionConfig, configFile, defaultTimeStepTimeZone);
    } catch (ValidationException e) {
      log.error("TimeSeriesImport.Error: config.file invalid, " + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
      return null;
    }
    // Uses the longest span the configured expiry time can reach, or the data store's default blob
    // expiry when no expiry time is set.
    current.defaultExpiryTimeSpanMillis = general.getExpiryTime() != null
            ? nl.ixvodex.fews.common.config.CastorUtils.getMaximumMillisCastorCalendarTimeSpan(general.getExpiryTime(), nl.ixvodex.util.ConfigFile.NONE)
            : dataStore.getRuns().getTimeSeriesBlobs().getDefaultExpiryTimeSpanMillis();
    current.defaultSyncLevel = general.getSynchLevel();
    current.dataFeedId = general.getDataFeedId();
    // Has to run before the settings below, which ask what the parser implements. A parser class
    // name that cannot be loaded leaves the parser null and the entry returns null; an unknown
    // import type name throws instead.
    initParser(general, general.getTimeSeriesImportGeneralComplexTypeChoice());
    if (current.timeSeriesParser == null) return null;
    // Always clears the username and password first, so an entry without credentials never uses
    // those of an earlier entry.
    initUserNameAndPassword(general.getTimeSeriesImportGeneralComplexTypeSequence());
    // GMT when no import time zone is set. createDateFormat and initImportContentHandler read this
    // value later, so it must be filled in first.
    current.timeZone = general.getImportTimeZone() == null ? DateUtils.GMT : CastorUtils.createTimeZoneFromCastor(general.getImportTimeZone());
    // Both arrays are loaded into the content handler again before each file in
    // importAndFlushVirtualFile, because clear() runs at the end of every file.
    current.missingValues = general.getMissingValue();
    current.traceValues = general.getTraceValue();
    // Both parameter sets must exist before initImportContentHandler, which registers each of
    // their parameters with the handler.
    current.cumulativeSumParameters = getCumulativeSumParameters(complexType.getExternUnit());
    current.interpolationParameters = getInterpolationParameters(complexType.getInterpolateSerie());
    // An empty array means one parse pass per file. A non-empty array makes
    // importAndFlushVirtualFile parse each file once per metadata entry. The resolver passed in
    // builds the parsers the metadata itself names.
    current.tableMetadata = TableMetadataCastorUtils.createTimeSeriesTableMetadata(general.getTable(), getParserFactoryResolver(),
        regionConfig.getFlagSourceColumns(), false);
    timeSeriesView.setWriteSampleId(null);
    timeSeriesView.setDefaultExpiryTimeSpanMillis(current.defaultExpiryTimeSpanMillis);
    timeSeriesView.setDefaultSyncLevel(current.defaultSyncLevel);

    // Computed once per task from the relative view period and time0; Period.ANY_TIME when none is
    // configured.
    Period wantedPeriod = getPeriod(general.getRelativeViewPeriod());

    initImportContentHandler(complexType, general, wantedPeriod);

    // The same period goes to the content handler, as its wanted period, and to the parser when
    // the parser accepts one.
    if (current.timeSeriesParser instanceof PeriodConsumer)
      ((PeriodConsumer)current.timeSeriesParser).setPeriod(wantedPeriod);

    if (current.timeSeriesParser instanceof PropertiesConsumer)
      ((PropertiesConsumer) current.timeSeriesParser).setProperties(nl.ixvodex.fews.common.config.CastorUtils.createPropertiesFromCastor(complexType.getProperties(), configFile));

    // The wanted headers are handed to the parser first, but a header consumer with no configured
    // sets still ends the entry with null, before any source is opened.
    if (current.timeSeriesParser instanceof TimeSeriesHeadersConsumer) {
      ((TimeSeriesHeadersConsumer) current.timeSeriesParser).setTimeSeriesHeaders(current.importContentHandler.getWantedHeaders());
      if (current.sets == null) {
        log.error("Config.Error " + current.importType + " requires configured time series sets");
        return null;
      }
    }
    if (log.isDebugEnabled()) log.debug(current.importType + " import started");
    // A new VFS manager per task, so archive and remote file systems opened for one entry do not
    // outlive it.
    fileSystemManager = new StandardFileSystemManager();
    fileSystemManager.init();
    try {
      importSource(general.getTimeSeriesImportGeneralComplexTypeChoice2());
    } finally {
      fileSystemManager.close();
      fileSystemManager = null;
    }
    // Order matters: the handler is closed once the source is drained, then its cached flushed
    // arrays are transformed and written, then the action event is logged with the final counts.
    current.importContentHandler.close();
    transformAndWriteCachedTimeSeriesArrays();
    logActionEvent(general);

    // The status must live at least as long as any series it covers. For example, a default of 10
    // days and a longest set expiry of 30 days give 30 days; with no sets only the default is
    // used.
    long importStatusExpiryTimeSpanMillis;
    if (current.sets != null) {
      importStatusExpiryTimeSpanMillis = Math.max(current.defaultExpiryTimeSpanMillis, current.sets.getLongestExpiryTimeSpan());
    } else {
      importStatusExpiryTimeSpanMillis = current.defaultExpiryTimeSpanMillis;
    }
    if (log.isDebugEnabled()) log.debug(current.importType + " import finished");
    if (!lastImportTaskFullySuccessful) log.warn("Import " + current.importType + ' ' + current.dataFeedId + ' ' + configFile.getName() + " not fully successful");
    // current.directory holds the canonical folder path, the server host, "jdbc", or the ""
    // default when the source was never reached.
    return new ImportStatusData(taskRunDescriptor.getMasterControllerId(), current.dataFeedId, current.directory, System.currentTimeMillis(),
            importStatusExpiryTimeSpanMillis, lastFileImported, filesImportedCount, filesFailedCount, null);
  }

  /**
   * Builds the per-file content handler that every parser writes into and sets all of the entry's
   * conversions, tolerances and defaults on it. It reads current.timeZone and the cumulative-sum
   * and interpolation parameter sets, so runImportTask must fill those first.
   */
  private void initImportContentHandler(TimeSeriesImportRunComplexType complexType, TimeSeriesImportGeneralComplexType general, Period wantedPeriod) {
    current.importContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
    current.importContentHandler.setTimeSeriesSets(current.sets);
    // contentHandler is the one parsers are given. It starts as the import handler itself, and
    // lockContentHandlerWithFileNameDateTimes may later replace it with a locking wrapper around
    // this same handler.
    current.contentHandler = current.importContentHandler;
    current.importContentHandler.setWantedPeriod(wantedPeriod);
    // Coordinates with no datum of their own fall back to WGS 1984 unless the config names a geo
    // datum.
    current.importContentHandler.setDefaultGeoDatum(
            general.getGeoDatum()==null ? GeoDatum.WGS_1984 : GeoDatum.get(general.getGeoDatum()));
    current.importContentHandler.setUnitConversions(taskRunDescriptor.getUnitConversions(general.getUnitConversionsId()));
    // The config stores the opposite flag, so it is negated: by default, values with no unit
    // conversion are still imported.
    current.importContentHandler.setImportOnMissingUnitConversion(!general.getDisableImportOnMissingUnitConversion());
    current.importContentHandler.setFlagConversions(taskRunDescriptor.getFlagConversions(general.getFlagConversionsId()));
    current.importContentHandler.setTimeTolerances(TimeTolerances.createFromCastor(complexType.getTolerance(), regionConfig));
    current.importContentHandler.setStartTimeShifts(TimeShifts.createFromCastor(complexType.getStartTimeShift(), regionConfig));
    current.importContentHandler.setOverrulingUnits(getOverrulingUnits(complexType.getExternUnit()));
    current.importContentHandler.setIdMap(taskRunDescriptor.getIdMap(general.getIdMapId()));
    current.importContentHandler.setDefaultTimeZone(current.timeZone);
    current.importContentHandler.setConvertDatum(general.getConvertDatum());
    // Only stored here; parseComment turns it into concrete comment text separately for every
    // file.
    current.comment = general.getComment();
    // Parameters that need interpolation or cumulative-sum differencing are registered with the
    // handler, and the cached flushed arrays it later returns are what
    // transformAndWriteCachedTimeSeriesArrays transforms.
    for (Parameter parameter : current.cumulativeSumParameters)
      current.importContentHandler.addCachesParameter(parameter);
    for (Parameter parameter : current.interpolationParameters)
      current.importContentHandler.addCachesParameter(parameter);
  }

  /**
   * Fills the configured comment templates for one file and sets them on the content handler. Tags
   * are written as %NAME%. For a file named a.xml, "Imported %FILE_NAME%" becomes "Imported
   * a.xml". It does nothing when the entry has no comment config.
   */
  private void parseComment(FileObject file) throws ValidationException {
    if (current.comment == null) return;
    final Map<String, String> map = new HashMap<String, String>();
    TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(current.comment.getTimeZone());
    // The pattern and time zone come from the comment config, not from the import time zone, so
    // comment dates can use their own format.
    commentDateFormat = FastDateFormat.getInstance(current.comment.getDateTimePattern(), timeZone,
            Locale.US, commentDateFormat);
    // The import time is taken per file, so every file gets the moment it was processed.
    map.put("IMPORT_DATE_TIME", commentDateFormat.format(System.currentTimeMillis()));
    try {
      // When the last-modified time cannot be read, the tag is replaced by its own name instead of
      // failing the file.
      map.put("FILE_DATE_TIME", commentDateFormat.format(file.getContent().getLastModifiedTime()));
    } catch (FileSystemException e) {
      map.put("FILE_DATE_TIME", "FILE_DATE_TIME");
      log.error(e.getMessage(), e);
    }
    map.put("FILE_NAME", file.getName().getBaseName());
    // Known tags map to their value. An unknown tag is logged and returned with its percent signs,
    // so for example "%USER%" stays as literal text in the comment.
    Translator translator = new Translator() {
      public String translate(String text) throws ParseException {
        String res = map.get(text);
        if (res != null) return res;
        res = '%' + text + '%';
        log.error("Config.Error: Unknown comment tag " + res);
        return res;
      }
    };

    // The two templates are handled separately; a template that fails to parse only logs an error,
    // and the other one is still applied.
    if (current.comment.getCommentForFirstValue() != null) {
      try {
        current.importContentHandler.setCommentForFirstValue(
                TextUtils.replaceTags(current.comment.getCommentForFirstValue(), '%', '%', translator));
      } catch (ParseException e) {
        log.error("Config.Error: Invalid comment " + current.comment.getCommentForFirstValue(), e);
      }
    }

    if (current.comment.getCommentForAllValues() != null) {
      try {
        current.importContentHandler.setCommentForAllValues(
                TextUtils.replaceTags(current.comment.getCommentForAllValues(), '%', '%', translator));
      } catch (ParseException e) {
        log.error("Config.Error: Invalid comment " + current.comment.getCommentForAllValues(), e);
      }
    }
  }

  /**
   * Logs one info line per task under the configured action event type id. Nothing is logged when
   * no file was imported or failed, or when the id is blank.
   */
  private void logActionEvent(TimeSeriesImportGeneralComplexType general) {
    if (filesImportedCount == 0 && filesFailedCount == 0) return;
    String actionEventId = TextUtils.trimToNull(general.getActionLogEventTypeId());
    if (actionEventId == null) return;
    log.info(actionEventId + ": " + current.importType + " import finished. " + filesImportedCount + " files imported, " + filesFailedCount + " files failed.");
  }

  /**
   * Exactly one source kind is used, checked in the order folder, JDBC, then server URL.
   * Exceptions from a source are logged and swallowed so that runImportTask still closes the
   * handler and writes the cached arrays. Only a config with no source at all throws, and
   * runImportTask's finally still closes the file system manager.
   */
  private void importSource(TimeSeriesImportGeneralComplexTypeChoice2 sourceChoice) {
    String serverUrlChoice = sourceChoice.getServerUrl();
    TimeSeriesImportGeneralComplexTypeChoice2Sequence folderChoice = sourceChoice.getTimeSeriesImportGeneralComplexTypeChoice2Sequence();
    TimeSeriesImportGeneralComplexTypeChoice2Sequence2 connectionChoice = sourceChoice.getTimeSeriesImportGeneralComplexTypeChoice2Sequence2();

    if (folderChoice != null) {
      try {
        importFromFolder(folderChoice);
      } catch (Exception e) {
        log.error("Import.Error: import " + folderChoice.getFolder() + " failed:" + ExceptionUtils.getMessage(e), e);
      }
    } else if (connectionChoice != null) {
      try {
        imporFromJdbc(connectionChoice);
      } catch (Exception e) {
        log.error("Import.Error: import from connection failed:" + ExceptionUtils.getMessage(e), e);
      }
    } else if (serverUrlChoice != null) {
      try {
        importFromServer(serverUrlChoice);
      } catch (Exception e) {
        log.error("Import.Error: import from server failed:" + ExceptionUtils.getMessage(e), e);
      }
    } else
      throw new UnsupportedOperationException("Unsupported source choice");
  }

  /**
   * Chooses the parser in one of three ways: a free import type name, a standard import type name
   * (both resolved by getParser), or a parser class name loaded by reflection. Only the class-name
   * path can leave the parser null. In that case the import type is left unset and runImportTask
   * returns null.
   */
  private void initParser(TimeSeriesImportGeneralComplexType general, TimeSeriesImportGeneralComplexTypeChoice importTypeChoice) throws WorkflowPluginException {
    // NW is the default grid start point; the string form is passed to the grid parser
    // constructors that take one.
    String gridStartPoint = general.getGridStartPoint() == null ? GridStartPointSimpleType.NW.toString() : general.getGridStartPoint().toString();
    if (importTypeChoice.getImportType() != null) {
      current.importType = importTypeChoice.getImportType();
      current.timeSeriesParser = getParser(current.importType, gridStartPoint, general.getImportTypeConfig());
    }
    else if (importTypeChoice.getImportTypeStandard() != null) {
      current.importType = importTypeChoice.getImportTypeStandard().toString();
      current.timeSeriesParser = getParser(current.importType, gridStartPoint, general.getImportTypeConfig());
    }
    else {
        current.timeSeriesParser = getParserFromClassName(importTypeChoice.getTimeSeriesImportGeneralComplexTypeChoiceSequence());
        if (current.timeSeriesParser == null) return;
        // With a class name, the import type shown in log messages is the simple class name.
        current.importType = current.timeSeriesParser.getClass().getSimpleName();
    }
  }

  /**
   * Loads and instantiates a parser class named in the config, from the application's class loader
   * or from one built over a configured bin dir. Each failure (building the loader, finding the
   * class, creating the instance, wrong type) is logged and returns null rather than throwing.
   */
  private Parser<TimeSeriesContentHandler> getParserFromClassName(TimeSeriesImportGeneralComplexTypeChoiceSequence classNameChoice) {
    ClassLoader classLoader;
    File binDir;

    if (classNameChoice.getBinDir() == null) {
      classLoader = getClass().getClassLoader();
      // Without a configured bin dir, the plugin's own loader is used; binDir is then only used in
      // the error message when the class is missing.
      binDir = App.getBinDir();
    }
    else {
      binDir = new File(classNameChoice.getBinDir());

      try {
          // The new loader is given the plugin's loader as parent and two package prefixes.
          classLoader = JavaProcess.getClassLoader(binDir, getClass().getClassLoader(), new String[]{"nl.ixvodex.util",
                                                                                                    "org.apache.log4j"
          });
      }
      catch (IOException e) {
        log.error(e.getMessage(),e);
        return null;
      }
    }

    Class<?> clz;
    try {
        clz = classLoader.loadClass(classNameChoice.getParserClassName());
    }
    catch (ClassNotFoundException e) {
        log.error("Can not find class " + classNameChoice.getParserClassName() + " in " + binDir, e);
        return null;
    }
    Object res;
    try {

      // Class.newInstance needs an accessible no-argument constructor; any failure to create the
      // instance ends up in this catch.
      res = clz.newInstance();
    }
    catch (Exception e) {
        log.error("Can not create parser from class " + classNameChoice.getParserClassName(), e);
        return null;
    }
    if (!(res instanceof Parser)) {
        log.error("Class " + classNameChoice.getParserClassName() + " should implement a time series parser interface");
        return null;
    }
    // Any Parser is accepted here; importVirtualFile later throws if it implements none of the
    // parse interfaces it knows.
    return (Parser)res;
  }

  /**
   * Resolves the configured folder, checks that it exists and stays within its size limit, sets up
   * file-name date patterns and file filters, then walks the folder. A deprecated directory parser
   * gets the whole directory in one call instead. Failures before the walk are logged and end the
   * folder import without throwing.
   */
  private void importFromFolder(TimeSeriesImportGeneralComplexTypeChoice2Sequence folderChoice) throws IOException {
    if (log.isDebugEnabled()) log.debug("Import from folder " + folderChoice.getFolder());
    // The default feed id is the last part of the raw folder setting, taken before %TASK_ID% is
    // replaced. For example "/data/import/radar" gives "radar".
    if (current.dataFeedId == null) current.dataFeedId = new File(folderChoice.getFolder()).getName();

    // Both are null when not configured or when the folder does not exist; a null destination
    // makes moveOrDeleteNonVirtualFile delete processed files instead of moving them.
    File failedFolder = getFolder("Failed", folderChoice.getFailedFolder());
    File backupFolder = getFolder("Backup", folderChoice.getBackupFolder());
    //replace invalid characters in the task id
    String taskIdTag = FileUtils.replaceInvalidFileNameChars(taskRunDescriptor.getTaskDescriptor().getId(), '_');
    String folderName = folderChoice.getFolder().replaceAll("%TASK_ID%", taskIdTag);
    if (folderName.contains("://"))
      current.directory = folderName;
    else {
      try {
        String canonicalPath = new File(folderName).getCanonicalPath();
        current.directory = canonicalPath;
        folderName = "file://" + canonicalPath;
      } catch (IOException e) {
        current.directory = folderName; // For the error message somewhere below
        log.error("Config.Error: Not a valid path name " + folderName + '\n' + configFile);
        lastImportTaskFullySuccessful = false;
        return;
      }
    }
    FileSystemOptions options = new FileSystemOptions();
    FileObject folderObject;
    try {
      folderObject = fileSystemManager.resolveFile(folderName, options);
    } catch (Exception e) {
      log.warn("Import.Warn: Can not connect to " + folderName + ' ' + ExceptionUtils.getMessage(e));
      lastImportTaskFullySuccessful = false;
      return;
    }
    if (!folderObject.exists()) {
      log.warn("Import.Warn: Import folder " + folderObject + " does not exist, Cannot perform import " + moduleInstanceDescriptor.getName());
      lastImportTaskFullySuccessful = false;
      return;
    }

    // The limit is given in megabytes and converted to bytes. With 50 MB the threshold is
    // 52,428,800 bytes, and a larger total stops the whole folder import before any file is read.
    if (folderChoice.hasMaxAllowedFolderSizeMB()
            && VFSUtils.getTotalFileLength(folderObject) > folderChoice.getMaxAllowedFolderSizeMB() * 1024 * 1024
            ) {
      log.error("Import.Error: Total size of files in import folder exceeds allowed maximum of  " + folderChoice.getMaxAllowedFolderSizeMB() + " MB\n" + folderObject);
      lastImportTaskFullySuccessful = false;
      return;
    }
    try {
      // The observation pattern is optional; when set, every file name must match it, and the
      // parsed time is locked on the content handler.
      current.fileNameObservationDateTimeFormat = folderChoice.getFileNameObservationDateTimePattern() == null ? null :
        createDateFormat(folderChoice.getFileNameObservationDateTimePattern());
    } catch (Exception e) {
      log.error("Config.Error. Can not parse file name observation date time format" + folderChoice.getFileNamePatternFilter() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile);
      return;
    }
    try {
      TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice patternChoice = folderChoice.getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice();
      current.fileNameForecastCreationDateTimeFormat = patternChoice == null || patternChoice.getFileNameForecastCreationDateTimePattern() == null ? null :
        createDateFormat(patternChoice.getFileNameForecastCreationDateTimePattern());
    } catch (Exception e) {
      log.error("Config.Error. Can not parse file name forecast creation date time pattern " + folderChoice.getFileNamePatternFilter() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile);
      return;
    }
    // The forecast creation pattern is given to parsers that accept it, as well as being used to
    // lock the forecast time on the content handler.
    if (current.timeSeriesParser instanceof FileNameForecastCreationDateTimePatternConsumer)
      ((FileNameForecastCreationDateTimePatternConsumer) current.timeSeriesParser).setFileNameForecastCreationDateTimePattern(current.fileNameForecastCreationDateTimeFormat);
    // The filter matches each file's base name. With no pattern every file passes; with one,
    // non-matching files are skipped and left in the folder.
    current.fileFilter = folderChoice.getFileNamePatternFilter() == null ? FileUtils.ALL_FILES :
      new NewWildcardFileFilter(folderChoice.getFileNamePatternFilter());
    if (current.timeSeriesParser instanceof NimrodTimeSeriesParser)
      ((NimrodTimeSeriesParser)current.timeSeriesParser).setFileFilter(current.fileFilter);

    // A parser that is itself a FileFilter acts as a second filter, checked after the name
    // pattern.
    current.parserFileFilter = current.timeSeriesParser instanceof FileFilter ?
      (FileFilter) current.timeSeriesParser : FileUtils.ALL_FILES;

    // Deprecated directory parsers read the directory as a whole and skip the per-file walk, the
    // archive handling and the hidden-file check below.
    if (current.timeSeriesParser instanceof DeprecatedTimeSeriesDirParser) {
      importFromFolderForDeprecatedParser(folderObject, backupFolder, failedFolder);
      return;
    }
    // The inner finally closes the folder object whether the walk succeeds or not; the outer catch
    // keeps a failing walk from ending the task.
    try {
      try {
        importFolderObject(folderObject, failedFolder, backupFolder);
      } finally {
        folderObject.close();
      }
    } catch (Exception e) {
      log.error("Import.Error: import folder " + folderObject + " failed:" + ExceptionUtils.getMessage(e), e);
    }
  }

  /**
   * Loads the configured JDBC driver, optionally probes the host with a timed socket connect,
   * opens a connection, and imports it as one virtual file. The status record then shows "jdbc" as
   * both the directory and the last file.
   */
  private void imporFromJdbc(TimeSeriesImportGeneralComplexTypeChoice2Sequence2 connectionChoice) {
    if (log.isDebugEnabled()) log.debug("Import from jdbc " + connectionChoice.getJdbcConnectionString());
    lastFileImported = "jdbc";
    if (current.dataFeedId == null) current.dataFeedId = "database";
    current.directory = "jdbc";

    String driverClass = connectionChoice.getJdbcDriverClass();
    try {
      // One specific driver class name is registered through AdoUtils; any other is loaded with
      // Class.forName so that its static initialiser can register with DriverManager. A driver
      // that cannot be loaded ends the JDBC import before a connection is tried.
      if( driverClass.equals( "com.inzoom.jdbcado.Driver" )) {
        AdoUtils.register();
      } else {
        Class.forName(driverClass).toString(); // dummy call, we just want to load the driver
      }
    } catch (Exception e) {
      log.error("Config.Error: Loading driver " + driverClass + " failed \n" + ExceptionUtils.getMessage(e));
      return;
    }
    String connectionString = connectionChoice.getJdbcConnectionString();
    InetSocketAddress socketAddress;
    // When no socket address can be derived from the connection string, it is null and the timeout
    // probe below is skipped.
    try {
      socketAddress = SqlUtils.getSocketAddress(connectionString);
    } catch (SQLException e) {
      log.error("Import.Error: " + ExceptionUtils.getMessage(e), e);
      socketAddress = null;
    }

    // A plain socket connect with the configured timeout lets an unreachable host fail fast,
    // before DriverManager tries. No route, unknown host or other I/O failure ends the import; any
    // other exception is only debug-logged and the connection is tried anyway.
    if (connectionChoice.hasJdbcConnectionTimeOutMillis() && socketAddress != null) try {
      Socket s = new Socket();
      s.connect(socketAddress, connectionChoice.getJdbcConnectionTimeOutMillis());
      s.close();
    } catch (NoRouteToHostException e) {
        log.error("Import.Error: No internet/intranet connection available for " + connectionString, e);
        return;
    } catch (UnknownHostException e) {
        log.error("Import.Error: Host does not exist:" + socketAddress.getHostName()  + " for "+ connectionString, e);
        return;
    } catch (IOException e) {
        log.error("Import.Error: Can not read from:" + socketAddress.getHostName() + ':' +socketAddress.getPort()  + ' '  + " for "+ connectionString, e);
        return;
    } catch (Exception e) {
        if (log.isDebugEnabled()) log.debug("Test for time out failed without good reason " + connectionString, e);
    }

    Connection connection;
    try {
      // Credentials are passed only when a password is configured; otherwise the connection string
      // has to carry them.
      if (current.password == null)
        connection = DriverManager.getConnection(connectionString);
      else
        connection = DriverManager.getConnection(connectionString, current.username, current.password);
    } catch (Exception e) {
        log.error("Error opening connection " + connectionString + '\n' + ExceptionUtils.getMessage(e), e);
        // A connection failure marks the task not fully successful but counts no failed file,
        // because no virtual file was created.
        lastImportTaskFullySuccessful = false;
        return;
    }
    // The connection goes in a VirtualFile, and importAndCloseVirtualFile closes that VirtualFile
    // in a finally block after the import.
    importAndCloseVirtualFile(new VirtualFile(connection, connectionChoice.getJdbcConnectionString()));
  }

  /**
   * Parses the server URL and imports it as one virtual file. The parser then receives the URL and
   * credentials directly in importVirtualFile.
   */
  private void importFromServer(String serverUrlString) {
    if (log.isDebugEnabled()) log.debug("Import from server  url " + serverUrlString);
    if (current.dataFeedId == null) current.dataFeedId = "server";

    // Set to "server" before parsing, so a malformed URL still leaves a non-empty directory in the
    // status; a valid URL replaces it with its host name.
    current.directory = "server";
    URL serverUrl;
    try {
      serverUrl = new URL(serverUrlString);
    } catch (MalformedURLException e) {
      log.error("Import.Error: import " + serverUrlString + " failed:" + ExceptionUtils.getMessage(e), e);
      lastImportTaskFullySuccessful = false;
      return;
    }
    current.directory = serverUrl.getHost();
    importAndCloseVirtualFile(new VirtualFile(serverUrl));
  }

  /**
   * Imports one virtual file, always closes it, and counts it as imported or failed. Exceptions
   * are caught here, so one bad file never stops a folder walk; the failure is logged with the
   * line reached when the VirtualFile reports one (-1 means none).
   */
  private void importAndCloseVirtualFile(VirtualFile virtualFile) {
    // Tells importFolderObject that this file really entered the import, so it will be moved
    // afterwards.
    anyFileAccessed = true;
    lastFileImportFullySuccessful = true;
    try {
      try {
        importAndFlushVirtualFile(virtualFile);
      } finally {
        virtualFile.close();
      }
    } catch (Exception e) {
      lastFileImportFullySuccessful = false;
      String lineNumberText = (virtualFile.getLineNumber() == -1 ? ":" : " at line " + virtualFile.getLineNumber() + ':');
      log.warn("Import.Warn: import from " + virtualFile + " failed" + lineNumberText + ExceptionUtils.getMessage(e), e);
    }
    // A file counts as imported only when it neither threw nor left warnings on the content
    // handler.
    if (lastFileImportFullySuccessful) filesImportedCount++;
    else {
      lastImportTaskFullySuccessful = false;
      filesFailedCount++;
    }
  }

  /**
   * Builds a date format for matching file names, in the task's import time zone with US locale,
   * ignoring letter case in literal parts of the pattern. It reads current.timeZone, so
   * runImportTask must have set that first.
   */
  private FastDateFormat createDateFormat(String pattern) {
    FastDateFormat res = FastDateFormat.getInstance(pattern, current.timeZone, Locale.US, null);
    res.setIgnoreCaseLiterals(true);
    return res;
  }

  /**
   * Turns the configured relative view period into an absolute period around time0. The start can
   * be widened to the cold state time when the task uses a cold state selection and the start is
   * marked overrulable; the end can be widened to the task's forecast length when it is set and
   * the end is marked overrulable. Long.MIN_VALUE means no forecast length was given.
   */
  private Period getPeriod(TimeSeriesSetRelativePeriodComplexType relativePeriodComplexType) throws WorkflowPluginException {
    if (relativePeriodComplexType == null) return Period.ANY_TIME;
    try {
      RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(relativePeriodComplexType);
      TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
      ModuleInstanceStateSelection stateSelection = taskProperties.getStateSelection();
      if (relativePeriodComplexType.getStartOverrulable() && stateSelection instanceof ColdModuleInstanceStateSelection)
        relativePeriod = relativePeriod.extendTo(stateSelection.getRelativeColdStateTime());
      long forecastLength = taskProperties.getForecastLength();
      if (relativePeriodComplexType.getEndOverrulable() && forecastLength != Long.MIN_VALUE)
        relativePeriod = relativePeriod.extendTo(forecastLength);
      return relativePeriod.getPeriod(taskRunDescriptor.getTime0());
    } catch (ValidationException e) {
      throw new WorkflowPluginException(e);
    }
  }

  /**
   * Used for table metadata parsers, always with grid start point NW and no import type
   * configuration file. An unknown name fails when its parser is created.
   */
  private static Function<String, Supplier<Parser<TimeSeriesContentHandler>, Exception>, Error> getParserFactoryResolver() {
    // The supplier defers the call to getParser, so each call to it builds a new parser. An
    // unknown name only throws WorkflowPluginException when the supplier is called.
    return name -> () -> getParser(name, "NW", null);
  }


  /**
   * Maps an import type name to a new parser instance. All names except one are matched ignoring
   * case, and the first match wins. Several names are aliases of one parser, for example FOC and
   * FOCnew, or pairs that pass the same number to one grid parser constructor. A name that matches
   * none throws WorkflowPluginException, which escapes runImportTask and run.
   */
  private static Parser<TimeSeriesContentHandler> getParser(String currentImportType, String gridStartPoint, String currentImportTypeConfigurationFile) throws WorkflowPluginException {
    if (currentImportType.equalsIgnoreCase("AHD"))
      return new AhdTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("ArcInfoAsciiGrid"))
      return new EsriAsciiGridWithParameterAndTimeInFileNameParser();
    if (currentImportType.equalsIgnoreCase("BC2000"))
      return new BC2000TimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("BFG"))
      return new BfgTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("BIL"))
      return new BilWithTimFileParser();
    if (currentImportType.equalsIgnoreCase("COSMO7_COR"))
      return new Cosmo7corTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("CSV"))
      return new CsvTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("HYMOSASCII"))
      return new HymosAsciiTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("ARCWAT_DBF"))
      return new ArcwatDbfTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("DWD-LM"))
      return new DwdTimeSeriesParser(9, gridStartPoint);
    if (currentImportType.equalsIgnoreCase("DWD-LM2"))
      return new DwdTimeSeriesParser(10, gridStartPoint);
    if (currentImportType.equalsIgnoreCase("DWD-GME"))
      return new DwdTimeSeriesParser(8, gridStartPoint);
    if (currentImportType.equalsIgnoreCase("DWD9"))
      return new DwdTimeSeriesParser(9, gridStartPoint);
    if (currentImportType.equalsIgnoreCase("DWD10"))
      return new DwdTimeSeriesParser(10, gridStartPoint);
    if (currentImportType.equalsIgnoreCase("DWD8"))
      return new DwdTimeSeriesParser(8, gridStartPoint);
    if (currentImportType.equalsIgnoreCase("DXOFFLINE"))
      return new DxOfflineTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("EA"))
      return new EaTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("EKSW"))
      return new EkswTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("EKSW2005"))
      return new Eksw2005TimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("EVN"))
      return new EvnTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("Era15"))
      return new Era15TimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("FOC")
          || currentImportType.equalsIgnoreCase("FOCnew"))
      return new FocTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("GHD"))
      return new GhdTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("GRIB"))
      return new GribTimeSeriesParser(1, currentImportTypeConfigurationFile, gridStartPoint);
    if (currentImportType.equalsIgnoreCase("GRIB2"))
      return new Grib2TimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("GRIB2DIR"))
      return new Grib2TimeSeriesDirParser();
    // The only substring match: any name whose lower case contains "netcdf-cf" chooses this
    // parser, and the full name is passed on to its constructor.
    if (currentImportType.toLowerCase().contains("netcdf-cf"))
      return new NetcdfTimeSeriesParser(currentImportType);
    if (currentImportType.equalsIgnoreCase("BUFR"))
      return new BufrTimeSeriesParser(currentImportTypeConfigurationFile, gridStartPoint);
    if (currentImportType.equalsIgnoreCase("GRIBBASIC"))
      return new GribTimeSeriesParser(0, currentImportTypeConfigurationFile, gridStartPoint);
    if (currentImportType.equalsIgnoreCase("GRIBCOSMO"))
      return new GribIntermediateTimeSeriesParser(currentImportTypeConfigurationFile, gridStartPoint);
    if (currentImportType.equalsIgnoreCase("HCS"))
      return new HcsTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("hdf4") || currentImportType.equalsIgnoreCase("modis") || currentImportType.equalsIgnoreCase("hdfSoilMoisture"))
      return new Hdf4TimeSeriesParser(currentImportType);
    if (currentImportType.equalsIgnoreCase("Hims"))
      return new HimsTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("Hydris"))
      return new HydrisTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("IFKIS"))
      return new IfkisTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("IMIS"))
      return new ImisTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("KNMI"))
      return new KnmiTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("NEA"))
      return new KnmiCsvTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("knmicsv"))
      return new KnmiCsvTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("KNMI-Hdf5"))
      return new KnmiHdf5Parser(currentImportTypeConfigurationFile, gridStartPoint);
    if (currentImportType.equalsIgnoreCase("KnmiEps"))
      return new KnmiEpsTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("knmiEvp"))
      return new KnmiCsvTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("knmiIris"))
      return new KnmiIrisTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("knmiSynops"))
      return new KnmiSynopsTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("KnmiWAQUA-TS"))
      return new KnmiWaquaTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("LMW"))
      return new LmwTimeSeriesServerParser();
    if (currentImportType.equalsIgnoreCase("Landsat-Hdf5"))
      return new LandsatHdf5Parser(currentImportTypeConfigurationFile, gridStartPoint);
    if (currentImportType.equalsIgnoreCase("Mm3pCsv"))
      return new Mm3pCsvTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("Mosaic"))
      return new MosaicRadarTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("Msw"))
      return new MswTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("Mosm"))
      return new MosmTimeSeriesParser(gridStartPoint);
    if (currentImportType.equalsIgnoreCase("Nimrod"))
      return new NimrodTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("ntuquarter"))
      return new NtuQuarterTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("NTURAIN"))
      return new NTURAINTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("NWS-DATACARD"))
      return new NwsDataCardTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("NWS-DATACARD-HINDCAST"))
      return new NwsDataCardHindcastTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("NWS-DATACARD-RATING-CURVE"))
      return new NwsDataCardRatingCurveParser();
    if (currentImportType.equalsIgnoreCase("OMC"))
      return new OmcTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("OFSDE"))
      return new OfsdeTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("OBSERVIEW"))
      return new ObserviewTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("PEGELONLINE"))
      return new PegelOnlineTimeSeriesParser();
    // The cast to the raw Parser type is needed for this and the other raw-cast parsers, whose
    // declared type does not match Parser of TimeSeriesContentHandler.
    if (currentImportType.equalsIgnoreCase("PI"))
      return (Parser) new PiTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("PMDSynoptic"))
      return new PmdSynopticTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("PMDTelemetric"))
      return new PmdTelemetricTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("RADOLAN"))
      return new RadolanTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("SwissRadar"))
      return new SwissRadarTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("RijnlandRTD"))
      return new RijnlandRtdTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("SHD"))
      return new ShdTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("SHEF"))
      return new ShefTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("SingaporeLDS"))
      return new SingaporeLDSParser();
    if (currentImportType.equalsIgnoreCase("SMA"))
      return new SmaTimeSeriesParser(gridStartPoint);
    if (currentImportType.equalsIgnoreCase("SMAecmwf"))
      return new SmaEcmwfTimeSeriesParser(gridStartPoint);
    if (currentImportType.equalsIgnoreCase("Synop"))
      return new SynopTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("Delft3DFlow"))
      return new Delft3DFlowTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("Tmx"))
      return new TmxTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("TmxCsv"))
      return new TmxCsvTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("TTRR"))
      return new TtrrTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("LUBW"))
      return new LubwTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("VQJA"))
      return new VqjaTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("WapdaTelemetric"))
      return new WapdaTelemetricTimeSeriesParser(currentImportTypeConfigurationFile == null ? null : new File(currentImportTypeConfigurationFile));
    if (currentImportType.equalsIgnoreCase("Wiski"))
      return new WiskiTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("wmoBufr"))
      return new WmoBufrTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("WSCCCsv"))
      return new WSCCCsvTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("Wsd"))
      return new WsdTimeSeriesParser(new float[0]); // the configured missing values are applied by the content handler
    if (currentImportType.equalsIgnoreCase("GrayscaleImage"))
      return new GrayscaleImageTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("DSS"))
      return new HecDssTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("noaa_global_forecast_system"))
      return new NoaaGlobalForecastTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("noaa_satellite_rainfall_estimate"))
      return new NoaaSatelliteRainfallEstimateTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("FewsDatabase"))
      return new FewsDatabaseTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("DINO"))
      return new DinoTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("DiverMon"))
      return new DiverMonTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("SWE"))
      return new SweTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("dinoservice"))
      return new DinoServiceTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("WQCSV"))
      return new WQCSVTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("AsciiGrid"))
      return (Parser) new EsriAsciiGridParser();
    if (currentImportType.equalsIgnoreCase("TaiwanRmoServer"))
      return new TaiwanRmoTimeSeriesServerParser();
    if (currentImportType.equalsIgnoreCase("TaiwanCwbAsciiForecast"))
      return new TaiwanCwbAsciiForecastParser();
    if (currentImportType.equalsIgnoreCase("TaiwanCwbSeaWave"))
      return new TaiwanCwbSeaWaveGridTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("Database"))
      return new GeneralDatabaseParser();
    if (currentImportType.equalsIgnoreCase("HymosTransferDb"))
      return (Parser) new HymosTransferDbTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("NRWWiski"))
      return new NRWWiskiParser();
    if (currentImportType.equalsIgnoreCase("noos_timeseries"))
      return new NoosTimeSeriesServerParser();
    if (currentImportType.equalsIgnoreCase("noos_mapseries"))
      return new NoosTimeSeriesMapSeriesParser();
    if (currentImportType.equalsIgnoreCase("noos_1dmapseries"))
      return new NoosTimeSeries1dMapSeriesParser();
    if (currentImportType.equalsIgnoreCase("matroos_netcdfmapseries"))
      return new MatroosNetcdfMapTimeSeriesServerParser();
    if (currentImportType.equalsIgnoreCase("CERF"))
      return new CerfTimeSeriesGridParser();
    if (currentImportType.equalsIgnoreCase("SSE"))
      return new SseTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("keller"))
      return new IdcTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("MeteoFranceAscii"))
      return new MeteoFranceAsciiTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("Modifier"))
      return (Parser) new PiTimeSeriesModifierParser();
    if (currentImportType.equalsIgnoreCase("UVF"))
      return new UvfTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("IJGKlepstanden"))
      return new IJGKlepstandenTimeSeriesParser();
    if (currentImportType.equalsIgnoreCase("TMSI"))
      return new TmsiTimeSeriesParser();



    // The message suggests removing an "old" or "new" suffix from the name and trying again.
    throw new WorkflowPluginException("Import type " + currentImportType + " not supported !" +
            " If the import type name contains suffix 'old' or 'new', remove suffix and try again." );
  }

  /**
   * Runs a directory parser over the local directory behind the folder URL in one call. Then each
   * top-level file that passes the name filter is moved to the backup folder, or to the failed
   * folder when the parse threw, and counted. One failure marks every matching file failed: three
   * matching files and a throwing parse give three failed files. Files are listed before parsing,
   * so files that arrive during the parse stay in place.
   */
  @Deprecated
  private void importFromFolderForDeprecatedParser(FileObject folderObject, File backupFolder, File failedFolder) throws IOException {
    // This path needs a file path from the folder URL; without one nothing is parsed or moved.
    if (folderObject.getURL().getFile() == null) {
      log.error("Can not import from " + folderObject + " when for import type " + current.importType);
      lastFileImportFullySuccessful = false;
      return;
    }
    File dir = new File(folderObject.getURL().getFile());

    // Depth 1 to 1 means only the folder's direct children, not the folder itself or deeper
    // entries.
    FileObject[] fileObjects = folderObject.findFiles(new FileDepthSelector(1, 1));
    DeprecatedTimeSeriesDirParser dirParser = (DeprecatedTimeSeriesDirParser) current.timeSeriesParser;
    File destFolder;
    boolean failed = false;
    try {
      dirParser.parse(dir, current.contentHandler);
      // lastFileImported only changes when the parser reports a last parsed file.
      if (dirParser.getLastParsedFile() != null) lastFileImported = dirParser.getLastParsedFile().getName();
      destFolder = backupFolder;
    } catch (Exception e) {
      destFolder = failedFolder;
      log.warn("Import.Warn: Can not read " + folderObject.getName() + ' ' + ExceptionUtils.getMessage(e));
      lastFileImportFullySuccessful = false;
      failed = true;
    }
    for (FileObject fileObject : fileObjects)
      if (fileObject.getType() == FileType.FILE
              && current.fileFilter.accept(new File(fileObject.getName().getBaseName()))) {
        moveOrDeleteNonVirtualFile(fileObject, destFolder);
        if (failed) filesFailedCount++;
        else filesImportedCount++;
      }
  }

  /**
   * Walks one folder level: each visible child that is a file is imported, and each folder or
   * archive is walked again by calling this method recursively. After each child, the files the
   * parser opened through the VFSInputDir are moved to the backup or the failed folder, and a
   * local file is moved too if it was really imported. Returns false when the task is terminated
   * or a local file failed.
   */
  private boolean importFolderObject(FileObject folderObject, File failedFolder, File backupFolder) throws Exception {
    assert folderObject.getType() != FileType.FILE;
    FileObject[] fileObjects = folderObject.findFiles(new FileDepthSelector(1, 1));
    boolean fullySuccessful = true;
    for (FileObject item : fileObjects) {
      // Termination is checked before each child, so a terminated task stops between files and
      // leaves the rest unread and unmoved.
      if (taskRunDescriptor.getStatus()== TaskRunStatus.TERMINATED) return false;

      if (item.isHidden()) continue;
      // Only regular files of the local file system are moved afterwards; files from remote
      // systems or inside archives stay where they are.
      boolean localFile = item instanceof LocalFile && item.getType() == FileType.FILE;
      if (localFile) anyFileAccessed = false;
      boolean successful = true;
      VFSInputDir virtualInputDir = null;
      try {
        try {
          // Returns a folder view of an archive, or null for anything else, so an archive's
          // contents are walked like a subfolder.
          FileObject archiveObject = VFSUtils.getArchiveFolderObject(fileSystemManager, item);
          try {
            FileObject folderOrFileObject = archiveObject == null ? item : archiveObject;
            if (folderOrFileObject.getType() == FileType.FILE) {
              // The VFSInputDir over the file's parent lets the parser open companion files; it
              // records every file accessed, and those are moved with the main file.
              virtualInputDir = new VFSInputDir(folderOrFileObject.getParent());
              try {
                importFileObject(folderOrFileObject, virtualInputDir);
              }  finally {
                // Read in the finally so that a file which threw partway through still sends its
                // accessed files to the failed folder.
                if (!lastFileImportFullySuccessful) successful = false;
                virtualInputDir.close();
              }
            } else {
              boolean folderSuccessfull = importFolderObject(folderOrFileObject, failedFolder, backupFolder);
              if (!folderSuccessfull) successful = false;
            }
          } finally {
            // Closing both the archive object and its file system releases the opened archive
            // before the next child is handled.
            if (archiveObject != null) {
              archiveObject.close();
              FileSystem fs = archiveObject.getFileSystem();
              fs.getFileSystemManager().closeFileSystem(fs);
            }
          }
        } finally {
          item.close();
        }
      } catch (Exception e) {
        successful = false;
        log.warn("Import.Warn: Can not read " + item.getName() + ' ' + ExceptionUtils.getMessage(e));
      } finally {
        // Runs for every child, even after an exception. A file that failed to read goes to the
        // failed folder, or is deleted when that folder is null.
        File destFolder = successful ? backupFolder : failedFolder;
        if (virtualInputDir != null) {
          for (FileObject accessedFile : virtualInputDir.getAccessedFiles())
            moveOrDeleteNonVirtualFile(accessedFile, destFolder);
        }
        // anyFileAccessed is true only if importAndCloseVirtualFile ran for this file, so files
        // that a filter rejected or that failed before the import stay in the import folder.
        if (localFile && anyFileAccessed) {
          moveOrDeleteNonVirtualFile(item, destFolder);
          if (!successful) fullySuccessful = false;
        }
      }
    }
    return fullySuccessful;
  }

  /**
   * Imports one file from a folder walk: apply both filters, lock times from the file name, give
   * the parser the input dir, fill the comments, then import. Any exception here reaches
   * importFolderObject, which logs it and treats the file as failed.
   */
  private void importFileObject(FileObject fileObject, VFSInputDir virtualInputDir) throws Exception {
    // Returning here skips importAndCloseVirtualFile, so the file is not counted and not moved.
    if (!current.fileFilter.accept(new File(fileObject.getName().getBaseName()))) return;
    if (!current.parserFileFilter.accept(new File(fileObject.getName().getBaseName()))) return;

    // A file name that does not match a configured date pattern throws here, before the import
    // starts, so that file is neither counted nor moved.
    lockContentHandlerWithFileNameDateTimes(fileObject.getName().getBaseName());
    if (current.timeSeriesParser instanceof VirtualInputDirConsumer)
      ((VirtualInputDirConsumer) current.timeSeriesParser).setVirtualInputDir(virtualInputDir);

    parseComment(fileObject);
    // This parser type is refused on Windows for any file that is not a local file, such as a file
    // inside an archive; the exception fails only this file.
    if (current.timeSeriesParser instanceof KnmiHdf5Parser &&
            !(fileObject instanceof LocalFile) && SystemUtils.IS_MS_WINDOWS)
      throw new UnsupportedOperationException(
              "Import KNMI Hdf5 file from zip file on windows is not supported " +
              fileObject.getName().getURI());
    importAndCloseVirtualFile(new VirtualFile(fileObject));
  }

  /**
   * Moves a processed local regular file to destFolder under the same name, or deletes it when
   * destFolder is null. For example "/in/a.csv" with backup "/bak" becomes "/bak/a.csv". Non-local
   * entries and folders are left alone, and move or delete failures are only logged.
   */
  private static void moveOrDeleteNonVirtualFile(FileObject fileObject, File destFolder) throws IOException {
    if (!(fileObject instanceof LocalFile)) return;
    if (fileObject.getType() != FileType.FILE) return;
    File file = new File(fileObject.getURL().getFile());
    if (destFolder == null) {
      boolean success = file.delete();
      if (log.isDebugEnabled()) log.debug("Delete " + file);
      // The error is only logged when the file still exists, so a file already gone by another
      // route causes no error.
      if (!success && file.exists()) log.error("Can not delete file " + file);
    } else {
      File dstFile = new File(destFolder, file.getName());
      if (log.isDebugEnabled()) log.debug("Move " + file + " to " + destFolder);
      try {
        FileUtils.move(file, dstFile);
      } catch (IOException e) {
          log.error("Can not move file " + file + " to " + destFolder);
      }
    }
  }

  /**
   * Parses the same virtual file once for each table metadata entry, giving the parser each entry
   * in turn, all into the same content handler before the one flush in importAndFlushVirtualFile.
   * A parser that cannot take table metadata gets a warning and a single plain pass.
   */
  private void importVirtualFileForEachTableMetadata(VirtualFile virtualFile) throws Exception {
    if (!(current.timeSeriesParser instanceof TimeSeriesTableMetadataConsumer)) {
      log.warn("Table meta data is not supported by " + current.importType);
      importVirtualFile(virtualFile);
      return;
    }
    for (int i = 0; i < current.tableMetadata.length; i++) {
      TimeSeriesTableMetadata metadata = current.tableMetadata[i];
      TimeSeriesTableMetadataConsumer consumer = (TimeSeriesTableMetadataConsumer) current.timeSeriesParser;
      consumer.setTimeSeriesTableMetadata(metadata);
      importVirtualFile(virtualFile);
    }
  }

  /**
   * Handles one virtual file from start to end: schema validation, resetting the per-file handler
   * state, parsing, then flushing. The flush and clear run in a finally block, so series parsed
   * before an exception are still flushed, and the handler starts empty for the next file.
   */
  private void importAndFlushVirtualFile(VirtualFile virtualFile) throws Exception {
    // A file that fails validation throws an IOException before any parsing, so it counts as
    // failed with nothing imported from it.
    validateFile(virtualFile);
    timeSeriesView.setWriteSampleId(null);
    // Missing and trace values are loaded again for each file because clear() at the end of the
    // previous file may have reset them.
    current.importContentHandler.clearMissings();
    for (int k = 0; k < current.missingValues.length; k++)
      current.importContentHandler.addMissingValue(current.missingValues[k]);
    current.importContentHandler.clearTraceValues();
    for (int k = 0; k < current.traceValues.length; k++)
      current.importContentHandler.addTraceValue(current.traceValues[k]);
    lastFileImported = new File(virtualFile.getVirtualFileName()).getName();
    try {
      if (current.tableMetadata.length == 0)
        importVirtualFile(virtualFile);
      else
        importVirtualFileForEachTableMetadata(virtualFile);
    } finally {
      current.importContentHandler.closeAllTimeSeries();
      current.importContentHandler.flush();
      current.importContentHandler.logImportedTimeSeries();
      // Warnings from the handler, such as values it could not convert, make the file count as
      // failed even though it was imported.
      if (current.importContentHandler.getWarningCount() > 0)
        lastFileImportFullySuccessful = false;
      current.importContentHandler.clear();
      if (log.isDebugEnabled()) log.debug("Finished reading file " + virtualFile);
    }

  }

  /**
   * Checks the file against the parser's XML schema when validation is on. A parser that offers no
   * schema, or a schema that cannot be built, only gives a warning and the file is parsed
   * unvalidated. An invalid file throws IOException, with the line number when the SAX error
   * carries one.
   */
  private void validateFile(VirtualFile virtualFile) throws IOException {
    if (!current.validate) return;
    if (!(current.timeSeriesParser instanceof SchemaSourceProvider)) {
      log.warn("Import.warn: Import type " + current.importType + " does not support schema validation to be specified in the configuration, " + virtualFile.getVirtualFileName() + " cannot be validated this way, please remove the validate option from the configuration\n" + configFile );
      return;
    }
    Source schemaSource;
    try {
      // Asked for on every file, even when the schema is cached, because its system id appears in
      // the validation error messages.
      schemaSource = ((SchemaSourceProvider) current.timeSeriesParser).getSchemaSource();
    } catch (SAXException e) {
      log.warn("Import.warn: Import type " + current.importType + " can not provide xml schemaSource " + ExceptionUtils.getMessage(e), e);
      return;
    }
    // Cached per parser class, not per task, so every task using the same parser class shares one
    // compiled schema.
    Schema schema = schemas.get(current.timeSeriesParser.getClass());
    if (schema == null) {
      try {
        schema = XmlUtils.newSchema(schemaSource);
      } catch (SAXException e) {
        log.warn("Import.warn: Import type " + current.importType + " can not provide xml schemaSource " + ExceptionUtils.getMessage(e), e);
        return;
      }
      schemas.put(current.timeSeriesParser.getClass(), schema);
    }
    // Validation reads its own stream, closed in the finally; the parse later opens the virtual
    // file again.
    InputStream inputStream = virtualFile.getInputStream();
    StreamSource source = new StreamSource(inputStream);
    try {
      Validator validator = schema.newValidator();
      validator.validate(source);
    } catch (SAXParseException e) {
      throw new IOException("Validation against XML schemaSource " + schemaSource.getSystemId() + " failed due to: " + ExceptionUtils.getMessage(e) + " at line " + e.getLineNumber());
    } catch (SAXException e) {
      throw new IOException("Validation against XML schemaSource " + schemaSource.getSystemId() + " failed due to: " + ExceptionUtils.getMessage(e));
    } finally {
      inputStream.close();
    }
  }

  /**
   * Sends the virtual file to the parser in the form its interface needs: a JDBC connection, a
   * server URL with credentials, a byte stream, an XML stream reader, a line reader or a local
   * file. The checks run in this order and the first interface the parser implements wins, so a
   * parser implementing several is always given the earliest form.
   */
  private void importVirtualFile(VirtualFile virtualFile) throws Exception {
    if (log.isDebugEnabled()) log.debug("Reading file " + virtualFile);
    lastFileImported = new File(virtualFile.getVirtualFileName()).getName();
    current.importContentHandler.setVirtualFileName(virtualFile.getVirtualFileName());
    // Without this reset, the time last set during the previous file or metadata pass would still
    // be in place when this parse starts.
    current.contentHandler.setTime(Long.MIN_VALUE); // reset time
    if (current.timeSeriesParser instanceof DatabaseParser) {
      ((DatabaseParser) current.timeSeriesParser).parse(virtualFile.getConnection(), current.contentHandler);
    } else if (current.timeSeriesParser instanceof ServerParser){
      ((ServerParser) current.timeSeriesParser).parse(virtualFile.getServerUrl(), current.username, current.password, current.contentHandler);
    } else if (current.timeSeriesParser instanceof BinaryParser){
      ((BinaryParser) current.timeSeriesParser).parse(virtualFile.getInputStream(), virtualFile.getVirtualFileName(), current.contentHandler);
    } else if (current.timeSeriesParser instanceof XmlParser){
        ((XmlParser) current.timeSeriesParser).parse(virtualFile.getXmlStreamReader(), virtualFile.getVirtualFileName(), current.contentHandler);
    } else if (current.timeSeriesParser instanceof TextParser) {
        // The parser's own charset is used when it provides one; otherwise the platform default
        // charset.
        Charset defaultCharset = current.timeSeriesParser instanceof CharsetProvider ?
                ((CharsetProvider)current.timeSeriesParser).getCharset() : Charset.defaultCharset();
        LineReader lineReader = virtualFile.getLineReader(defaultCharset);
        // The same line reader the parser reads from is also handed to the content handler.
        current.importContentHandler.setLineNumberReader(lineReader);
        ((TextParser) current.timeSeriesParser).parse(lineReader, virtualFile.getVirtualFileName(), current.contentHandler);
    } else if (current.timeSeriesParser instanceof FileParser){
      ((FileParser) current.timeSeriesParser).parse(virtualFile.getLocalFile(), current.contentHandler);
    } else throw new UnsupportedOperationException(current.timeSeriesParser.getClass().getName() +
      " is not supported");
  }

  /**
   * Applies, in this order, interpolation for interpolation parameters and cumulative-sum
   * differencing, then logs grid info for grid arrays. Each failure is logged, and the array is
   * still written afterwards.
   */
  private void transformTimeSeriesArray(TimeSeriesArray array){
    FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) array.getHeader();

    if (current.interpolationParameters.contains(fewsHeader.getParameter())) {
      try {
        TimeSeriesImportUtil.interpolate(array);
      } catch (IOException e) {
        log.error("TimeSeriesImport.Error:  cannot interpolate the serie, " +
          ExceptionUtils.getMessage(e), e);
      }
    }

    try {
      performCumulativeSumTransformation(array);
    } catch (WorkflowPluginException e) {
        log.error("TimeSeriesImport.Error: cannot transform the series, " + ExceptionUtils.getMessage(e), e);
    }

    if (array.isCoverage()) {
      logGridTimeSeriesArrayInfo(array);
    }
  }

  /**
   * Turns a cumulative forecast into step values, only for forecast time series whose parameter is
   * marked cumulative. Each value becomes itself minus the one before, so [0, 2, 5, 9] becomes [0,
   * 2, 3, 4]. When the first time equals the forecast time, the first value becomes 0, so [1, 3,
   * 6] becomes [0, 2, 3].
   */
  private void performCumulativeSumTransformation(TimeSeriesArray array) throws WorkflowPluginException {
    if (array == null) return;
    FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) array.getHeader();
    if (!fewsHeader.getTimeSeriesSet().getTimeSeriesType().isForecast()) return;
    if (!current.cumulativeSumParameters.contains(fewsHeader.getParameter())) return;

    if (array.isScalar()) {
      // Working from the end backwards means each subtraction still sees the original cumulative
      // value of its predecessor.
      for (int i = array.size() - 1; i > 0; i--) {
        float first = array.getValue(i - 1);
        float second = array.getValue(i);
        array.setValue(i, second - first);
      }
      if (array.getTime(0) == array.getForecastTime())
        array.setValue(0, 0f);
    } else if (array.isCoverage()) {
      // For grids, null coverages are skipped and each non-null grid is reduced by the nearest
      // earlier non-null grid. With grids at 0, 1 and 3 and index 2 null: grid 3 minus grid 1,
      // then grid 1 minus grid 0.
      int i = array.size() - 1;
      while (i > 0) {
        Coverage second = array.getCoverage(i);
        while (second == null && i > 0) second = array.getCoverage(--i);
        // No non-null grid remains after index 0, so nothing is left to subtract from.
        if (i == 0) break;
        Coverage first = array.getCoverage(i - 1);
        while (first == null && i > 1) {
          i--;
          first = array.getCoverage(i - 1);
        }
        // The only earlier grid left is null, so the current grid keeps its cumulative values.
        if (first == null) break;

        float[] firstArray = new float[first.getGeometry().size()];
        float[] secondArray = new float[second.getGeometry().size()];

        // Grids with different cell counts cannot be subtracted cell by cell; the exception stops
        // differencing for this array only, as transformTimeSeriesArray logs it and goes on.
        if (firstArray.length != secondArray.length)
          throw new WorkflowPluginException("Error: Can not perform cumulative sum transformation on grids of different sizes:  "
                  + array.getHeader());

        try {
          first.read(firstArray);
          second.read(secondArray);
          for (int j = 0; j < secondArray.length; j++)
            secondArray[j] -= firstArray[j];
          // The differenced values go back into the later grid with its own value resolution.
          second.putValues(secondArray, second.getValueResolution());
          i--;
        } catch (IOException e) {
          throw new WorkflowPluginException(e.getMessage(), e);
        }
      }
      // The first grid is zeroed whenever its time is the forecast time, even if it is null or
      // grid differencing stopped early.
      if (array.getTime(0) == array.getForecastTime()) {
        Coverage first = array.getCoverage(0);
        first.putValues(new float[first.getGeometry().size()], first.getValueResolution());
      }
    }
  }

  /**
   * Collects the parameters whose extern unit entry has cumulative sum set. Ids not found in the
   * region parameters are skipped without any message; getOverrulingUnits logs those same ids.
   */
  private Set<Parameter> getCumulativeSumParameters(ExternUnit[] externUnits) {
    Set<Parameter> res = new HashSet<Parameter>();
    if (externUnits == null) return res;
    Parameters parameters = regionConfig.getParameters();
    for (ExternUnit externUnit : externUnits) {
      String id = externUnit.getParameterId().trim();
      Parameter parameter = parameters.get(id);
      if (parameter != null && externUnit.getCumulativeSum()) res.add(parameter);
    }
    return res;
  }

  /**
   * Maps parameters to the unit the config declares for them, which the content handler uses in
   * place of the unit the source reports. Unknown parameter ids are logged as config errors; blank
   * units are ignored.
   */
  private Map<Parameter, String> getOverrulingUnits(ExternUnit[] externUnits) {
    Map<Parameter, String> res = new HashMap<Parameter, String>();
    if (externUnits == null) return res;
    Parameters parameters = regionConfig.getParameters();
    for (ExternUnit externUnit : externUnits) {
      String id = externUnit.getParameterId().trim();
      Parameter parameter = parameters.get(id);
      if (parameter == null)
        log.error("Config.Error: Can not find parameter " + id + " defined in extern units");
      else {
        String unit = TextUtils.trimToNull(externUnit.getUnit());
        if (unit != null) res.put(parameter, unit);
      }
    }
    return res;
  }

  /**
   * Collects the parameters whose interpolate series entry has interpolate set. Unknown ids are
   * logged and skipped.
   */
  private Set<Parameter> getInterpolationParameters(InterpolateSerie[] interpolateSeries) {
    Set<Parameter> res = new HashSet<Parameter>();
    if (interpolateSeries == null) return res;
    Parameters parameters = regionConfig.getParameters();
    for (InterpolateSerie castor : interpolateSeries) {
      String id = castor.getParameterId().trim();
      Parameter parameter = parameters.get(id);
      if (parameter == null)
        log.error("Config.Error: Can not find parameter " + id + " defined in interpolate series");
      else {
        if (castor.getInterpolate()) res.add(parameter);
      }
    }
    return res;
  }

  /**
   * Returns the folder only when it is configured and exists. Otherwise it returns null, and
   * processed files are then deleted instead of moved, so a backup or failed folder that does not
   * exist is only warned about once per folder import.
   */
  private static File getFolder(String folderType, String folderName) {
    if (folderName == null) return null;
    File res = new File(folderName);
    if (res.exists()) return res;
    log.warn("Import.warn: " + folderType + " folder does not exist " + folderName);
    return null;
  }

  /**
   * Debug logging of a grid array: the time series set, task run and forecast time from a FEWS
   * header, then the geometry of the first coverage only. Corner and cell sizes are added for
   * regular grids. The date is formatted in the JVM's default time zone.
   */
  private static void logGridTimeSeriesArrayInfo(TimeSeriesArray array) {
    StringBuffer message = new StringBuffer("Grid array info \n");
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    if (array.getHeader() instanceof FewsTimeSeriesHeader) {
      FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
      message.append("TimeSeriesSet " + header.getTimeSeriesSet());
      message.append("  " + "TaskRunDescriptor " + header.getTaskRunDescriptor());
      message.append("  " + "Forecast time " + dateFormat.format(new Date(array.getForecastTime())));
    } else
      message.append("No valid FewsTimeSeriesHeader");
    if (log.isDebugEnabled()) log.debug(message);

    if (!array.isEmpty()) {
      Coverage gridCoverage = array.getCoverage(0);
      if (gridCoverage != null) {
        Geometry gridDef = gridCoverage.getGeometry();
        if (gridDef.getType().isRegularGrid())
          message = new StringBuffer("Regular grid geometry \n");
        else
          message = new StringBuffer("Irregular grid geometry \n");
        message.append("Name " + gridDef.getType().getName() + ", ");
        message.append("GeoDatum " + gridDef.getGeoDatum() + ", ");
        if (gridDef.getType().isRegularGrid()) {
          message.append("NorthWest " + gridDef.getNorthWest() + ", ");
          message.append("SouthEast " + gridDef.getSouthEast() + ", ");
          message.append("CellHeight " + gridDef.getCellHeight() + ", ");
          message.append("CellWidth " + gridDef.getCellWidth() + ", ");
        }
        message.append("Cols " + gridDef.getCols() + ", ");
        message.append("Rows " + gridDef.getRows() + ", ");
        if (log.isDebugEnabled()) log.debug(message);
      } else  if (log.isDebugEnabled()) log.debug("no grid available in the first element of the tms array");
    }
  }

  /**
   * Runs once per task after the source is drained: every cached flushed array is transformed,
   * then all of them are written together in one call. A write failure is logged as a warning and
   * the task still returns its status.
   */
  private void transformAndWriteCachedTimeSeriesArrays(){
    TimeSeriesArrays arrays = current.importContentHandler.getCachedFlushedTimeSeriesArrays();
    if (arrays.isEmpty()) return;
    if (log.isDebugEnabled()) log.debug("Perform transformations on the cached arrays and write them to the datastore ...");
    for (int i = 0; i < arrays.size(); i++)
      transformTimeSeriesArray(arrays.get(i));
    try {
      timeSeriesView.write(arrays);
    } catch (DataStoreException e) {
      log.warn("TimeSeriesImport.Error: error while writing series to the datastore ");
    }
  }

  /**
   * Credentials are set only when a plain password is configured; a user without a password leaves
   * both null. An encrypted password throws, and the exception escapes runImportTask and run.
   */
  private void initUserNameAndPassword (TimeSeriesImportGeneralComplexTypeSequence sequence) {
    current.username = null;
    current.password = null;
    if (sequence == null) return;
    String username = sequence.getUser();
    TimeSeriesImportGeneralComplexTypeSequenceChoice passwordChoice = sequence.getTimeSeriesImportGeneralComplexTypeSequenceChoice();
    if (passwordChoice == null) return;
    if (passwordChoice.getEncryptedPassword() != null)
      throw new UnsupportedOperationException("Encrypted password not implemented");
    current.username = username;
    current.password = passwordChoice.getPassword();
  }

  /**
   * Parses times from the file name and locks them on a wrapper around the import handler, so a
   * parser cannot overwrite them. The wrapper is created on first need and kept for the task; each
   * file first unlocks it, so times from the previous file do not stay. A name that does not parse
   * throws IOException and fails this file.
   */
  private void lockContentHandlerWithFileNameDateTimes(String fileName) throws Exception {
    if (current.fileNameObservationDateTimeFormat == null && current.fileNameForecastCreationDateTimeFormat == null) return;
    if (!(current.contentHandler instanceof LockableContentHandler)) {
     // wrap the handler so times taken from the file name can be locked
     current.contentHandler = new LockableContentHandler(current.importContentHandler);
    }

    LockableContentHandler lockableContentHandler = (LockableContentHandler) current.contentHandler;
    lockableContentHandler.unlock();
    if (current.fileNameObservationDateTimeFormat != null) {
      try {
        long time = current.fileNameObservationDateTimeFormat.parseToMillis(fileName);
        lockableContentHandler.setTime(time);
        // The observation time is set and locked before parsing, so every value the parser adds
        // without its own time takes the time from the file name.
        lockableContentHandler.setTimeLocked(true);
      } catch (Exception e) {
        throw new IOException("Import.Warn: Can not parse observation time from file name " + fileName + "\nExpected pattern " +
          current.fileNameObservationDateTimeFormat.toPattern());
      }
    }
    if (current.fileNameForecastCreationDateTimeFormat != null) {
      try {
        long time = current.fileNameForecastCreationDateTimeFormat.parseToMillis(fileName);
        // Only the forecast time is filled in this header; locking it gives every series in the
        // file this forecast creation time.
        DefaultTimeSeriesHeader lockedHeader = new DefaultTimeSeriesHeader();
        lockedHeader.setForecastTime(time);
        lockableContentHandler.setLockedHeader(lockedHeader);
        lockableContentHandler.setForecastTimeLocked(true);
      } catch (Exception e) {
        throw new IOException("Can not parse forecast creation time from file name " + fileName + "\nExpected pattern " +
          current.fileNameForecastCreationDateTimeFormat.toPattern());
      }
    }
  }

  /**
   * Per-task settings and working objects, created in runImportTask and read by every method
   * called during the task.
   */
  private static class Current {
    TimeZone timeZone;
    boolean validate;
    float[] missingValues;
    float[] traceValues;
    FileFilter fileFilter;
    /**
     * The parser itself when it is a FileFilter, otherwise a filter that passes all files.
     */
    FileFilter parserFileFilter;
    FastDateFormat fileNameObservationDateTimeFormat;
    FastDateFormat fileNameForecastCreationDateTimeFormat;
    String importType;
    String username;
    String password;
    /**
     * Starts as "", which goes into the import status when the source is never reached.
     */
    String directory = "";
    String dataFeedId;
    Parser<TimeSeriesContentHandler> timeSeriesParser;
    TimeSeriesImportContentHandler importContentHandler;
    /**
     * Either the import handler itself or a LockableContentHandler wrapping it; parsers always
     * write to this field, while flushing and clearing go through importContentHandler.
     */
    TimeSeriesContentHandler contentHandler;
    int defaultSyncLevel;
    /**
     * Either the configured expiry or the data store default; runImportTask also uses it as the
     * lower bound of the status expiry.
     */
    long defaultExpiryTimeSpanMillis;
    /**
     * Null when the entry configures no time series sets.
     */
    TimeSeriesSets sets;
    Set<CompoundKey<Parameter, Location>> gribRecordTimeIgnoreMap;
    Set<Parameter> cumulativeSumParameters;
    Set<Parameter> interpolationParameters;
    GridStartPointSimpleType gridStartPoint;
    TimeSeriesTableMetadata[] tableMetadata;
    CommentComplexType comment;
  }

}
