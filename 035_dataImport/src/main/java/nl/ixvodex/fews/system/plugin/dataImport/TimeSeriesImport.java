/*
 * Imports external time series into the data store as a workflow plugin. run loads the import
 * configuration, and for each configured import entry it picks a parser by import type and gathers
 * the source: a local folder of files, a URI, a JDBC connection or a server URL. Each resource is
 * fed to the parser through one content handler. When no parser matches the type, an older
 * TimeSeriesReader is built instead, and its arrays are mapped to configured headers, snapped to
 * cardinal time steps, transformed and written here. Per-entry state lives in fields, so entries
 * run one after another, and one import status record per finished entry is stored at the end.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.castor.ColumnComplexType;
import nl.ixvodex.fews.castor.DateColumnComplexType;
import nl.ixvodex.fews.castor.DateTimeColumnComplexType;
import nl.ixvodex.fews.castor.ExternUnit;
import nl.ixvodex.fews.castor.GribRecordTimeIgnore;
import nl.ixvodex.fews.castor.InterpolateSerie;
import nl.ixvodex.fews.castor.TableMetadataComplexType;
import nl.ixvodex.fews.castor.TableMetadataComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.TimeColumnComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImporStartTimeShiftComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice;
import nl.ixvodex.fews.castor.TimeSeriesImportRun;
import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeStampToleranceComplexType;
import nl.ixvodex.fews.castor.TimeZoneComplexType;
import nl.ixvodex.fews.castor.ValueColumnComplexType;
import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ImportStatusStorage;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.ImportStatusData;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.ParameterLocation;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.common.EaTimeSeriesHeader;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.lib.hymos.transferdb.HymosTransferDbParser;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.OneArgFloatMathFunction;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WildcardFileFilter;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.sql.AdoUtils;
import nl.ixvodex.util.sql.DatabaseManager;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.FirebirdConnection;
import nl.ixvodex.util.sql.MsAccessDatabaseDriver;
import nl.ixvodex.util.timeseries.AsciiGridParser;
import nl.ixvodex.util.timeseries.MosaicGridParser;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesDatabaseParser;
import nl.ixvodex.util.timeseries.TimeSeriesDirParser;
import nl.ixvodex.util.timeseries.TimeSeriesFileParser;
import nl.ixvodex.util.timeseries.TimeSeriesFileSetParser;
import nl.ixvodex.util.timeseries.TimeSeriesFileValidator;
import nl.ixvodex.util.timeseries.TimeSeriesParser;
import nl.ixvodex.util.timeseries.TimeSeriesParserFactory;
import nl.ixvodex.util.timeseries.TimeSeriesServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesStreamParser;
import nl.ixvodex.util.timeseries.TimeSeriesStreamSetParser;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadataConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;
import nl.ixvodex.util.timeseries.TimeSeriesTextSetParser;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.commons.vfs.FileDepthSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.VFS;
import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Many fields hold the state of the import entry being processed. missingValues, traceValues and
 * timeZone are only replaced when a later entry configures its own, so their values carry into
 * later entries of the same run.
 */
public class TimeSeriesImport extends AbstractWorkflowPlugin{
   	
    /**
     * Maximum number of timesteps between 2 valid timestamps 
     */    
    private static final int MAX_NUM_TIMESTEPS = 100000;
	
    private static final Logger log = Logger.getLogger(TimeSeriesImport.class);
    /**
     * Import type of the current entry. getParser, getReader, deleteFiles and moveFiles all branch
     * on it with case-insensitive comparisons.
     */
    private String currentImportType = null;
    /**
     * Parser chosen for the current entry. When it is null, no parser matched the type and
     * performImportFromResource takes the older TimeSeriesReader path instead of using
     * importContentHandler.
     */
    private TimeSeriesParser timeSeriesParser;
    /**
     * Receives parsed data. It is rebuilt per entry only when a parser exists, flushed after every
     * resource and closed once the whole entry has been read.
     */
    private TimeSeriesImportContentHandler importContentHandler;
	/**
	 * Configured values that mean missing. They are copied into the content handler before each
	 * resource, and missingValueReplacer uses them to turn grid cells into NaN; the empty default
	 * disables both.
	 */
	private float[] missingValues = new float[0];
	private float[] traceValues = new float[0];
	/**
	 * Optional configuration file for the current import type. Several parsers and readers receive
	 * its path, and getReader wraps it in a File when it is set.
	 */
	private String currentImportTypeConfigurationFile  = null;
    private ModuleInstanceDescriptor moduleInstanceDescriptor;
    /**
     * Unmarshalled import configuration. init sets it, and performTimeSeriesImport iterates over
     * its import entries.
     */
    private TimeSeriesImportRun importRun;
    /**
     * Per-entry switch. When it is set, performImportFromResource validates each resource before
     * parsing if the parser supports validation.
     */
    private boolean validate = false;
    private TimeZone timeZone;
	/**
	 * View through which all imported arrays are written. run creates it once for the module
	 * instance run, and every entry shares it.
	 */
	private TimeSeriesView timeSeriesView;
	/**
	 * Cache of single-value arrays: a Long forecast time maps to a HashMap from header to merged
	 * TimeSeriesArray. checkTemporaryStorage fills it and writeCachedArrays empties it.
	 */
	private HashMap forecastTempStorage = new HashMap();
	/**
	 * True only while the last file of a folder listing is processed. The old reader path then
	 * writes the cache once after that file instead of after every file.
	 */
	private boolean writeCachedGrids = false;
	private ImportStatusStorage importStatusStorage;	
	/**
	 * Master controller id stamped on every ImportStatusData. It keeps its default until run
	 * copies it from the task run descriptor.
	 */
	private String mcId = "none";
	/**
	 * Maps a time series set's ensemble id to the Ensemble used to number extra members.
	 * importTimeSeriesArrays clears it for each external id, so member numbering restarts per
	 * location and parameter.
	 */
	private HashMap readKeysMap = new HashMap();

	// replaces the configured missing values by NaN
	OneArgFloatMathFunction missingValueReplacer = new OneArgFloatMathFunction() {
		// Works in place on a: starting at aPos, rLen elements that equal a configured missing
		// value become NaN. The r array only supplies the loop bounds and is never written.
		public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
			for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++) {
				if (FloatArrayUtils.contains(missingValues, a[j])) a[j] = Float.NaN;
			}
		}
	};

    /**
     * Entry point called by the workflow. The base class is initialised first, then init reads
     * this plugin's configuration. The shared view is created before performTimeSeriesImport,
     * because every write goes through it.
     */
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
        ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble)
        throws WorkflowPluginException, DataStoreException
    {
        log.debug("Time series import started");
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        init(dataStore, moduleInstanceDescriptor);
        try {
			timeSeriesView = dataStore.createTimeSeriesView(super.getModuleInstanceRunDescriptor());
			// The view is told to preserve manually edited values and flags, so an import does not
			// overwrite them.
			timeSeriesView.setPreserveManualValuesAndManualFlags(true);
		} catch (DataStoreException e) {
			// Data store failures while creating the view are rethrown as plugin exceptions, and
			// no import is attempted.
			throw new WorkflowPluginException(e.getMessage(),e);
		}
        // Captured before the import loop so each status record carries the master controller id.
        mcId = taskRunDescriptor.getMasterControllerId();
        performTimeSeriesImport();
        log.debug("Time series import finished");
    }

    /**
     * Stores the module instance and unmarshals the plugin's config file into a
     * TimeSeriesImportRun. It also fetches the storage that receives the import status records at
     * the end.
     */
    private void init(DataStore dataStore, ModuleInstanceDescriptor moduleInstanceDescriptor) throws WorkflowPluginException {
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        try {
            // The config file comes from the base class. A data store failure here aborts the run
            // before any entry is processed.
            importRun = (TimeSeriesImportRun) dataStore.getConfig().getUnmarshaller().unmarshal2(getConfigFile(),
                TimeSeriesImportRun.class);
        } catch (DataStoreException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        importStatusStorage = dataStore.getRunsStorage().getImportStatusStorage();
    }

    /**
     * Processes each configured import entry in order: it resolves the source, builds the id map,
     * conversions and maps, picks the parser, imports, moves or deletes the files, and then
     * records a status. An entry that is skipped with continue leaves a null status slot.
     */
    private void performTimeSeriesImport() throws WorkflowPluginException {
        TimeSeriesImportRunComplexType[] importRunComplexTypes = importRun.get_import();
        ImportStatusData[] importStatusDatas = new ImportStatusData[importRunComplexTypes.length];
        for(int i = 0, n = importRunComplexTypes.length; i < n; i++) {
             // Status values start fresh for each entry. lastImportTime begins at the entry's
             // start and advances to the time of each successfully imported file.
             long lastImportTime = System.currentTimeMillis();
             String lastFileImported = "";
             int filesImportedCount = 0;
             int filesFailedCount = 0;   	

            TimeSeriesImportGeneralComplexType general = importRunComplexTypes[i].getGeneral();
            TimeSeriesImportGeneralComplexTypeChoice importTypeChoice = general.getTimeSeriesImportGeneralComplexTypeChoice();
            TimeSeriesImportGeneralComplexTypeChoice2Sequence folderChoice = general.getTimeSeriesImportGeneralComplexTypeChoice2().getTimeSeriesImportGeneralComplexTypeChoice2Sequence();
			TimeSeriesImportGeneralComplexTypeChoice2Sequence2 connectionChoice = general.getTimeSeriesImportGeneralComplexTypeChoice2().getTimeSeriesImportGeneralComplexTypeChoice2Sequence2();
			String serverUrlString = general.getTimeSeriesImportGeneralComplexTypeChoice2().getServerUrl();
            this.currentImportType = importTypeChoice.getImportType();
            // A free-text import type wins. Otherwise the name of the standard import type enum
            // value is used.
            if(this.currentImportType == null) this.currentImportType = importTypeChoice.getImportTypeStandard().toString();
            this.currentImportTypeConfigurationFile = general.getImportTypeConfig();
            // For a few multi-file formats, the whole folder is handed to the parser as a single
            // resource instead of one file at a time.
            boolean isFolder = hasFolderArgument(this.currentImportType);
            String dataFeedId = general.getDataFeedId();
            // An entry that configures no missing or trace values keeps the ones left by the
            // previous entry.
            if(general.getMissingValue().length > 0) this.missingValues = general.getMissingValue();      
            if(general.getTraceValue().length > 0)this.traceValues = general.getTraceValue();
            log.debug(this.currentImportType + " import started");
			File folder = null;
			String uri = null;
            if(folderChoice != null) {
                String taskIdStr = getTaskRunDescriptor().getTaskDescriptor().getId();
                // The task id may contain characters that are invalid in file names, and these are
                // replaced by underscores before %TASK_ID% in the folder text is substituted.
                taskIdStr = FileUtils.replaceInvalidFileNameChars(taskIdStr, '_');                
                String folderText = folderChoice.getFolder().replaceAll("%TASK_ID%", taskIdStr);
                if(isUri(folderText)) uri = folderText;
                else folder = new File(folderText).getAbsoluteFile();
			}
			File[] files = null;
			if(folder != null){
	            if ( dataFeedId == null ){
					// Without a configured data feed id, the folder name is used, so the status
					// record still has an identifier.
					dataFeedId = folder.getName();
	            }
                files = folder.listFiles();
				// An unreadable or empty folder skips the entry entirely. Its null status slot is
				// removed before the status records are stored.
				if(files == null || files.length < 1) {
					log.info("No files to import in folder " + folder);
					continue;
				}
				// Check if does not exceeds folder size parameter (checking this only if folderSize parameter exists)
	            if (folderChoice.hasMaxAllowedFolderSizeMB()){
	                // When the configured size limit is exceeded, the whole entry is skipped and
	                // the files stay in the folder untouched.
	                if(FileUtils.getTotalFileLength(files)>folderChoice.getMaxAllowedFolderSizeMB()) {
						log.error("Import.Error: Total size of files in import folder exceeds allowed maximum of  " + folderChoice.getMaxAllowedFolderSizeMB() + " MB\n" + folder);
		                continue;
	                }
				}

				// In folder mode the file list becomes the folder itself, so the loop below runs
				// once and the parser reads the directory.
				if(isFolder) {
					files = new File[1];
					files[0] = folder;
				}
            }
            // These stay null when no folder source is configured, when the folder setting is
            // absent or when the folder does not exist. Files are then deleted instead of moved.
            File failedFolder = folderChoice == null ? null : getFolder("Failed", folderChoice.getFailedFolder());
            File backupFolder = folderChoice == null ? null : getFolder("Backup", folderChoice.getBackupFolder());
            TimeSeriesSets sets;
            try{
	            // An invalid time series set definition skips only this entry; later entries still
	            // run.
	            sets = getTimeSeriesSet(importRunComplexTypes[i].getTimeSeriesSet());
            }catch (ValidationException e) {
                log.error("TimeSeriesImport.Error: config.file invalid, " + e.getMessage(), e);
                continue;
            }
            RegionConfig regionConfig = getTaskRunDescriptor().getRegionConfig();
            Object idMap = getTaskRunDescriptor().getIdMap(general.getIdMapId());
            // Without a configured id map, external ids are taken to equal internal location and
            // parameter ids.
            if(idMap == null) idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters());
            UnitConversions unitConversions = getTaskRunDescriptor().getUnitConversions(general.getUnitConversionsId());            
            FlagConversions flagConversions = getTaskRunDescriptor().getFlagConversions(general.getFlagConversionsId());
            // Each map is keyed by parameter or parameter-location, built from the entry's
            // optional lists, and is empty when nothing is configured.
            Map toleranceMap = createToleranceMap(importRunComplexTypes[i].getTolerance());
            Map startTimeShiftMap = createStartTimeShiftMap(importRunComplexTypes[i].getStartTimeShift());
            Map externUnitMap = createExternUnitMap(importRunComplexTypes[i].getExternUnit());
            Map gribRecordTimeIgnoreMap = createGRIBRecordTimeIgnoreMap(importRunComplexTypes[i].getGribRecordTimeIgnore());
            Map interpolateSerie = createInterpolateSerieMap(importRunComplexTypes[i].getInterpolateSerie());

            // The time zone is only replaced when this entry configures one. Otherwise a zone from
            // an earlier entry, or none, remains.
            if (general.getImportTimeZone() != null){
				this.timeZone = loadTimeZone( general.getImportTimeZone() );
            }
            this.validate = general.getValidate();
            // Logging of modified parts is switched off explicitly when the entry does not
            // configure it, so an earlier entry's setting does not carry over.
            if (general.hasReportChangedValues() ){
            this.timeSeriesView.setLogInfoAboutModifiedPart(general.getReportChangedValues());
            } else this.timeSeriesView.setLogInfoAboutModifiedPart(false);
            // Grids are read from the north-west corner unless the entry configures otherwise.
            // Several grid parsers take this value as a string.
            GridStartPointSimpleType gridStartPoint = general.getGridStartPoint() == null?
                    GridStartPointSimpleType.NW : general.getGridStartPoint();
            timeSeriesParser = getParser(this.currentImportType, gridStartPoint);
            Period wantedPeriod = getPeriod(general.getRelativeViewPeriod());
            // Without a configured datum, imported coordinates are taken as WGS 1984.
            GeoDatum geodatumType = general.getGeoDatum()==null?GeoDatum.WGS_1984:GeoDatum.get(general.getGeoDatum());
            TimeSeriesTableMetadata tableMetadata[] = getTimeSeriesTableMetadata(general.getTable());
            // create importContentHandler
            if(this.timeSeriesParser != null) {
                // The write sample id on the view is reset to null before the handler for this
                // entry is created.
                timeSeriesView.setWriteSampleId(null);
                this.importContentHandler = new TimeSeriesImportContentHandler(timeSeriesView, sets);
                importContentHandler.setWantedPeriod(wantedPeriod);
                importContentHandler.setDefaultGeoDatum(geodatumType);
                importContentHandler.setUnitConversions(unitConversions);
                importContentHandler.setFlagConversions(flagConversions);
                importContentHandler.setTimeToleranceMap(toleranceMap);
                importContentHandler.setStartTimeShiftMap(startTimeShiftMap);
                importContentHandler.setUnitMap(externUnitMap);
                if (idMap != null) importContentHandler.setIdMap((IdMap)idMap);
                if (this.timeZone != null) importContentHandler.setDefaultTimeZone(this.timeZone);
                if (general.hasConvertDatum()) importContentHandler.setConvertDatum(general.getConvertDatum());
                // Parameters that need a cumulative-sum or interpolation transformation are
                // registered with the handler; its cached arrays are transformed in
                // transformAndWriteCachedTimeSeriesArrays after close.
                addCachedParametersIds(importContentHandler, externUnitMap, interpolateSerie);
            }
			// Only one source is used per entry, in this priority: JDBC connection, server URL,
			// URI, then local files.
			if(connectionChoice != null) {
				if(dataFeedId == null) dataFeedId = "database";
				// A database or server source counts as one imported resource. A failure turns
				// that into one failed resource.
				filesImportedCount = 1;
				lastFileImported = connectionChoice.getJdbcConnectionString();
				try {
					// Opening the connection loads the driver and may test reachability first; a
					// failure lands in the catch below and is logged.
					Connection connection = getDatabaseConnectionFromConfig(connectionChoice);
					try {
						performImportFromResource(null, null, connection, null, sets, (IdMap)idMap,
								externUnitMap, gribRecordTimeIgnoreMap, interpolateSerie, toleranceMap, startTimeShiftMap,
								unitConversions, flagConversions, gridStartPoint, tableMetadata);
					}finally {
						connection.close(); // make sure the database is released after the import even when an exception is thrown
					}
				} catch (Exception e) {
					filesFailedCount = 1;
					log.error("Import.Error: import from " + serverUrlString + " failed:" + e.getMessage(), e);
				}
			}else if(serverUrlString != null) {
				filesImportedCount = 1;
				lastFileImported = serverUrlString;
				try{
					URL serverUrl = new URL(serverUrlString);
					performImportFromResource(null, null, null, serverUrl, sets, (IdMap)idMap,
							externUnitMap, gribRecordTimeIgnoreMap, interpolateSerie, toleranceMap, startTimeShiftMap,
							unitConversions, flagConversions, gridStartPoint, tableMetadata);
				}catch(MalformedURLException e){
					filesFailedCount = 1;
					// A malformed server URL stops the whole run with an exception. Other server
					// failures are only logged.
					throw new WorkflowPluginException("Url string is malformed:" + serverUrlString);
				}catch (Exception e) {
					filesFailedCount = 1;
					log.error("Import.Error: import from " + serverUrlString + " failed:" + e.getMessage(), e);
				}
			}else if(uri != null){
				// Each file directly inside the URI is imported. The file counters for this entry
				// stay at zero.
				performImportFromUri(uri, sets, (IdMap) idMap, externUnitMap, gribRecordTimeIgnoreMap,
						interpolateSerie, toleranceMap, startTimeShiftMap, unitConversions, flagConversions,
						gridStartPoint, tableMetadata);
			}else {
				// Files that disappeared after listing are skipped. Each remaining file is
				// imported, then moved or deleted, and counted.
				for(int j = 0, m = files.length; j < m; j++) {
					if(files[j].exists()) {
						// Only the last index sets the flag. Example: with three files it is false
						// for j = 0 and 1 and true for j = 2.
						writeCachedGrids = j == m-1;
						boolean completelySuccesfull = true;
						String fileExt = FileUtils.getFileExt(files[j]);
						// Files with an mdb or fdb extension are opened as database connections
						// and passed to the parser, which must then be a database parser.
						if("mdb".equalsIgnoreCase(fileExt) || "fdb".equalsIgnoreCase(fileExt)) {
							try {
								Connection connection = getDatabaseConnectionFromFile(files[j]);
								try {
									completelySuccesfull = performImportFromResource(files[j].toString(), null, connection, null, sets, (IdMap)idMap,
											externUnitMap, gribRecordTimeIgnoreMap, interpolateSerie, toleranceMap, startTimeShiftMap,
											unitConversions, flagConversions, gridStartPoint, tableMetadata);
								}finally {
									connection.close(); // make sure the database is released after the import even when an exception is thrown
								}
							} catch (Exception e) {
								log.error("Import.Error: import " + files[j] + " failed:" + e.getMessage(), e);
							}
						} else if ("zip".equalsIgnoreCase(fileExt)) {
							// Zip files are read entry by entry from the archive stream, which
							// requires a parser that reads streams.
							completelySuccesfull = performImportFromZipFile(files[j], sets, (IdMap) idMap, externUnitMap,
									gribRecordTimeIgnoreMap, interpolateSerie, toleranceMap, startTimeShiftMap,
									unitConversions, flagConversions, gridStartPoint, tableMetadata);
						} else {
	                        try{
		                        completelySuccesfull = performImportFromResource(files[j].getAbsolutePath(), null, null, null, sets,
	                                (IdMap)idMap, externUnitMap, gribRecordTimeIgnoreMap, interpolateSerie, toleranceMap, startTimeShiftMap,
	                                unitConversions, flagConversions, gridStartPoint, tableMetadata);
	                        }
	                        catch (Exception e) {
	                            log.error("Import.Error: import " + files[j] + " failed:" + e.getMessage(), e);
	                        }
						}
						// A failed file goes to the failed folder and a successful one to the
						// backup folder, when the folder exists. If no move happened or the move
						// failed, the file is deleted.
						if(!isFolder) {
							boolean fileMoved = false;
							if(!completelySuccesfull && failedFolder != null) fileMoved = moveFiles(files[j], failedFolder, "failed");
							else if(completelySuccesfull && backupFolder != null) fileMoved = moveFiles(files[j], backupFolder, "backup");
							if(!fileMoved) {
								if(! deleteFiles( files[j] ) ) {
		                            log.error("TimeSeriesImport.Error: cannot delete file " + files[j].getName());
								}
							}
						} else {
							// In folder mode the folder itself stays, and only its direct children
							// are deleted after the import.
							deleteAllFilesFromFolder(files[j]);
                        }
						// A failed file adds one to the failure count. A success updates the
						// count, the last file name and the time of the last import.
						if(!completelySuccesfull) {
							log.warn("TimeSeriesImport:incorrectfile: " + files[j].getAbsolutePath() + "  cannot import (all) data from this file/directory!\n");
							if(isFolder && this.timeSeriesParser != null) log.warn("    Last file that was being read: " + this.importContentHandler.getLastFile());
							filesFailedCount++;
						} else {
                            filesImportedCount++;
                            lastFileImported = files[j].getName();
                            // In folder mode, the last file the handler read is reported together
                            // with the folder name, because the folder itself is the imported
                            // entry.
                            if(isFolder && this.timeSeriesParser != null) lastFileImported = importContentHandler.getLastFile() + " (from: " + files[j].getName() + ")";
                            lastImportTime = System.currentTimeMillis();
                        }
					}
				}
				// Cached grids are also written when the last entry was moved with an earlier sibling.
				if(!forecastTempStorage.isEmpty()) writeCachedArrays(externUnitMap, interpolateSerie);
			}
			// write all cached arrays
	        if( this.timeSeriesParser != null ) {
	            // The handler is closed before its cached arrays are fetched, so the arrays it
	            // collected during the entry are included in the final transform and write.
	            this.importContentHandler.close();
	            transformAndWriteCachedTimeSeriesArrays(importContentHandler.getCachedTimeSeriesArrays(), externUnitMap, interpolateSerie);
	        }
            // The status path is the folder for local imports and the data feed id for every other
            // source.
            String path = folder == null ? dataFeedId :folder.getPath();
            importStatusDatas[i] = new ImportStatusData(mcId, dataFeedId, path, lastImportTime,
                    lastFileImported, filesImportedCount, filesFailedCount, null);
            log.debug(this.currentImportType + " import finished");
		}
		try {
			// Null slots left by skipped entries are removed, so only finished entries are stored.
			// A storage failure is logged and does not fail the run.
			importStatusDatas = (ImportStatusData[]) ObjectArrayUtils.removeNull(importStatusDatas);
			importStatusStorage.addAll(importStatusDatas);
		}catch(DataStoreException e) {
			log.error("TimeSeriesImport.Error: error adding import status " + e.getMessage(), e);
		}
	}
	/**
	 * Converts each configured table description in order. An empty configuration yields an empty
	 * array, which makes performImportFromResource skip table handling.
	 */
	private TimeSeriesTableMetadata[] getTimeSeriesTableMetadata(TableMetadataComplexType[] tableMetadata) throws WorkflowPluginException {
		TimeSeriesTableMetadata[] res = new TimeSeriesTableMetadata[tableMetadata.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = getTimeSeriesTableMetadata(tableMetadata[i]);
		}
		return res;
	}
	/**
	 * Fills parallel arrays indexed by column position from the configured column choices. Only
	 * value columns carry a location, parameter, unit, parser, time and day of month; date and
	 * time columns carry a pattern.
	 */
	private TimeSeriesTableMetadata getTimeSeriesTableMetadata(TableMetadataComplexType tableMetadata) throws WorkflowPluginException {
		int choiceCount = tableMetadata.getTableMetadataComplexTypeChoiceCount();
		
		TimeSeriesTableMetadata.ColumnType[] columnTypes = new TimeSeriesTableMetadata.ColumnType[choiceCount];
		String[] columnNames = new String[choiceCount];
		String[] columnPatterns = new String[choiceCount];
		String[] columnLocationIds = new String[choiceCount];
		String[] columnParameterIds = new String[choiceCount];
		String[] columnUnits = new String[choiceCount];
		int[] columnTimes = new int[choiceCount];
		int[] columnDayOfMonths = new int[choiceCount];
		// A value column may name its own parser id. getParserFactory turns that id into a factory
		// that creates a fresh parser for each use.
		TimeSeriesParserFactory[] columnValueParserFactories = new TimeSeriesParserFactory[choiceCount];

		for (int i = 0; i < choiceCount; i++) {
			TableMetadataComplexTypeChoiceItem choice = tableMetadata.getTableMetadataComplexTypeChoice(i)
					.getTableMetadataComplexTypeChoiceItem();

			if (choice.getDateTimeColumn() != null) {
				DateTimeColumnComplexType column = choice.getDateTimeColumn();
				columnTypes[i] = TimeSeriesTableMetadata.ColumnType.DATE_TIME;
				columnNames[i] = column.getName();
				columnPatterns[i] = column.getPattern();
			} else if (choice.getDateColumn() != null) {
				DateColumnComplexType column = choice.getDateColumn();
				columnTypes[i] = TimeSeriesTableMetadata.ColumnType.DATE;
				columnNames[i] = column.getName();
				columnPatterns[i] = column.getPattern();
			} else if (choice.getTimeColumn() != null) {
				TimeColumnComplexType column = choice.getTimeColumn();
				columnTypes[i] = TimeSeriesTableMetadata.ColumnType.TIME;
				columnNames[i] = column.getName();
				columnPatterns[i] = column.getPattern();
			} else if (choice.getForecastDateTimeColumn() != null) {
				DateTimeColumnComplexType column = choice.getForecastDateTimeColumn();
				columnTypes[i] = TimeSeriesTableMetadata.ColumnType.FORECAST_DATE_TIME;
				columnNames[i] = column.getName();
				columnPatterns[i] = column.getPattern();
			} else if (choice.getForecastDateColumn() != null) {
				DateColumnComplexType column = choice.getForecastDateColumn();
				columnTypes[i] = TimeSeriesTableMetadata.ColumnType.FORECAST_DATE;
				columnNames[i] = column.getName();
				columnPatterns[i] = column.getPattern();
			} else if (choice.getForecastTimeColumn() != null) {
				TimeColumnComplexType column = choice.getForecastTimeColumn();
				columnTypes[i] = TimeSeriesTableMetadata.ColumnType.FORECAST_TIME;
				columnNames[i] = column.getName();
				columnPatterns[i] = column.getPattern();
			} else if (choice.getFlagColumn() != null) {
				ColumnComplexType column = choice.getFlagColumn();
				columnTypes[i] = TimeSeriesTableMetadata.ColumnType.FLAG;
				columnNames[i] = column.getName();
			} else if (choice.getCommentColumn() != null) {
				ColumnComplexType column = choice.getCommentColumn();
				columnTypes[i] = TimeSeriesTableMetadata.ColumnType.COMMENT;
				columnNames[i] = column.getName();
			} else if (choice.getLocationColumn() != null) {
				ColumnComplexType column = choice.getLocationColumn();
				columnTypes[i] = TimeSeriesTableMetadata.ColumnType.LOCATION;
				columnNames[i] = column.getName();
			} else if (choice.getParameterColumn() != null) {
				ColumnComplexType column = choice.getParameterColumn();
				columnTypes[i] = TimeSeriesTableMetadata.ColumnType.PARAMETER;
				columnNames[i] = column.getName();
			} else if (choice.getValueColumn() != null) {
				ValueColumnComplexType column = choice.getValueColumn();
				columnTypes[i] = TimeSeriesTableMetadata.ColumnType.VALUE;
				columnNames[i] = column.getName();
				columnLocationIds[i] = column.getLocationId();
				columnParameterIds[i] = column.getParameterId();
				columnUnits[i] = column.getUnit();
				if (column.getParser() != null) {
					TimeSeriesParserFactory factory = getParserFactory(column.getParser());
					// An unknown parser id on a value column aborts the whole import with an
					// exception instead of skipping the column.
					if (factory == null) throw new WorkflowPluginException("unknown parser id configured " + column.getParser());
					columnValueParserFactories[i] = factory;
				}
				// The optional short time is parsed by CastorUtils. Columns without a time keep 0
				// in columnTimes.
				if (column.getTime() != null) columnTimes[i] = CastorUtils.parseShortTime(column.getTime());
				columnDayOfMonths[i] = column.getDayOfMonth();
			} else if (choice.getSkippedColumn() != null) {
				ColumnComplexType column = choice.getSkippedColumn();
				columnTypes[i] = TimeSeriesTableMetadata.ColumnType.SKIPPED;
				columnNames[i] = column.getName();
			}
		}
		return new TimeSeriesTableMetadata(tableMetadata.getName(), columnTypes, columnNames, columnPatterns,
				columnLocationIds, columnParameterIds, columnUnits, columnValueParserFactories, columnTimes,
				columnDayOfMonths);
	}
	
	/**
	 * Turns the configured relative view period into an absolute Period anchored at the task's
	 * time0. Without a configuration the result is Period.ANY_TIME.
	 */
	private Period getPeriod(TimeSeriesSetRelativePeriodComplexType relativePeriodComplexType) throws WorkflowPluginException {
		Period res = Period.ANY_TIME;
		try {
			if(relativePeriodComplexType == null) return res;
			RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(relativePeriodComplexType);
			TaskProperties taskProperties = getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
			ModuleInstanceStateSelection stateSelection = taskProperties.getStateSelection();
			// The start may be pulled back to the cold state time, but only when the start is
			// marked overrulable and the run starts from a cold state.
			if (relativePeriodComplexType.getStartOverrulable() && stateSelection instanceof ColdModuleInstanceStateSelection) {
				relativePeriod = relativePeriod.extendTo(stateSelection.getRelativeColdStateTime());
			}
			long forecastLength = taskProperties.getForecastLength();
			// Long.MIN_VALUE marks a task without a forecast length. Only a real length extends
			// the end, and only when the end is marked overrulable.
			if (relativePeriodComplexType.getEndOverrulable() && forecastLength != Long.MIN_VALUE) {
				relativePeriod = relativePeriod.extendTo(forecastLength);
			}
			res = relativePeriod.getPeriod(getTaskRunDescriptor().getTime0());
		} catch (ValidationException e) {
			throw new WorkflowPluginException(e);
		}
		return res;
	}

	/**
	 * Returns true only for the listed import types, compared case-insensitively. For these, the
	 * folder rather than each file is passed to the parser, and the folder's contents are deleted
	 * afterwards.
	 */
	private static boolean hasFolderArgument(String currentImportType) {
        if(    currentImportType.compareToIgnoreCase("KNMI") != 0
            && currentImportType.compareToIgnoreCase("KNMIold") != 0
            && currentImportType.compareToIgnoreCase("GRIBCOSMO") != 0
            && currentImportType.compareToIgnoreCase("EKSW") != 0
            && currentImportType.compareToIgnoreCase("EKSWold") != 0
            && currentImportType.compareToIgnoreCase("EKSW2005") != 0
            && currentImportType.compareToIgnoreCase("EKSW2005old") != 0
            && currentImportType.compareToIgnoreCase("PMDSynoptic") != 0
            && currentImportType.compareToIgnoreCase("PMDSynopticold") != 0
            && currentImportType.compareToIgnoreCase("Nimrod") != 0
            && currentImportType.compareToIgnoreCase("Delft3DFlow") != 0
            && currentImportType.compareToIgnoreCase("Nefis") != 0
			&& currentImportType.compareToIgnoreCase("PMDTelemetric") != 0
			&& currentImportType.compareToIgnoreCase("PMDTelemetricOld") != 0
			) return false;
        return true;
	}

	/**
	 * Deletes an imported file. For the two BIL types it also deletes every sibling with the same
	 * base name. Returns whether the delete reported success.
	 */
	private boolean deleteFiles(File file) {
        // BIL files are deleted together with all files sharing their base name
        boolean success;
		if( this.currentImportType.compareToIgnoreCase("BIL") != 0
		 && this.currentImportType.compareToIgnoreCase("BILold") != 0) {
            success = FileUtils.delete( file.getAbsoluteFile() );
		} else {
            // Example: for rain.bil, the filter rain.* also matches rain.hdr, so header and data
            // files are removed together.
            File[] bilFiles= file.getAbsoluteFile().getParentFile().listFiles(new WildcardFileFilter
            (FileUtils.getNameWithoutExt(file) + ".*"));
            success = FileUtils.delete(bilFiles);
		}
        return success;
    }

	/**
	 * Moves a file, or for the BIL types all files sharing its base name, into the given folder.
	 * An IOException is logged and reported as false, so the caller deletes the file instead.
	 */
	private boolean moveFiles(File file, File toFolder, String folderType) {
        boolean fileMoved = true;
		try {
			if( this.currentImportType.compareToIgnoreCase("BIL") != 0
			 && this.currentImportType.compareToIgnoreCase("BILold") != 0) {
				FileUtils.move(file, toFolder);
			} else {
				File[] bilFiles= (file.getParentFile().listFiles(new WildcardFileFilter(FileUtils
					.getNameWithoutExt(file) + ".*")));
				for(int i=0;i<bilFiles.length;i++) {
					File bilFile=bilFiles[i];
					FileUtils.move(bilFile, toFolder);
				}
			}
		}catch(IOException e) {
			fileMoved = false;
			log.error("TimeSeriesImport.Error: cannot copy file to " + folderType + " folder, " + e.getMessage(), e);
		}
		return fileMoved;
	}

	/**
	 * Deletes the direct children of the folder. A missing or empty listing does nothing.
	 */
	private void deleteAllFilesFromFolder(File folder) {
        File[] files = (folder).listFiles();
        if(files != null && (files).length > 0) {
            for(int i = 0, m = files.length; i < m; i++) {
                FileUtils.delete(files[i].getAbsoluteFile());
            }
        }
    }

	/**
	 * A named zone takes precedence. Otherwise an offset such as +01:00 becomes GMT+01:00, and
	 * with neither set the result is plain GMT.
	 */
	private TimeZone loadTimeZone( TimeZoneComplexType importTimeZone) {
		if (importTimeZone.getTimeZoneName()!=null){
			return TimeZone.getTimeZone( importTimeZone.getTimeZoneName() );
		}
		else if (importTimeZone.getTimeZoneOffset()!=null){
			return TimeZone.getTimeZone( "GMT" + importTimeZone.getTimeZoneOffset() );
		}
		else{
			return TimeZone.getTimeZone( "GMT" );
		}
	}

    /**
     * Checks the import type once by building a test parser; an unknown type or a failing
     * constructor yields null. The returned factory then builds a new parser on every create,
     * passing no grid start point.
     */
    private TimeSeriesParserFactory getParserFactory(final String importType) {
        if (importType == null) return null;
        try {
            TimeSeriesParser test = getParser(importType, null);
            if (test == null) return null;
        } catch (WorkflowPluginException e) {
            log.error("Import.Error:" + e.getMessage());
            return null;
        }
        return new TimeSeriesParserFactory() {
            public TimeSeriesParser create() {
                try {
                    return getParser(importType, null);
                } catch (WorkflowPluginException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Maps an import type, case-insensitively, to a new parser instance. Some grid parsers need
     * the grid start point and the type configuration file. A type not in the list is tried as a
     * fully qualified class name.
     */
    private TimeSeriesParser getParser(String currentImportType, GridStartPointSimpleType gridStartPoint) throws WorkflowPluginException
	{
			 	
		// custom adapter classes
        if(currentImportType.compareToIgnoreCase("AHD") == 0) return new AhdTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("ArcInfoAsciiGrid") == 0) return new ArcInfoAsciiGridParser();
        else if(currentImportType.compareToIgnoreCase("BC2000") == 0) return new BC2000TimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("BFG") == 0) return new BfgTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("BIL") == 0) return new BilTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("COSMO7_COR") == 0) return new Cosmo7corTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("DWD-LM") == 0) return new DwdTimeSeriesParser(0, gridStartPoint.toString());
        else if(currentImportType.compareToIgnoreCase("DWD-LM2") == 0) return new DwdTimeSeriesParser(2, gridStartPoint.toString());
        else if(currentImportType.compareToIgnoreCase("DWD-GME") == 0) return new DwdTimeSeriesParser(1, gridStartPoint.toString());
        else if(currentImportType.compareToIgnoreCase("EA") == 0) return new EaTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("EKSW") == 0) return new EkswTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("EKSW2005") == 0) return new Eksw2005TimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("EVN") == 0) return new EvnTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("Era15") == 0) return new Era15TimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("FOC") == 0 || currentImportType.compareToIgnoreCase("FOCnew") == 0 ) return new FocTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("GHD") == 0) return new GhdTimeSeriesParser();
        
        else if(currentImportType.compareToIgnoreCase("GRIB") == 0) return new GribTimeSeriesParser(1, this.currentImportTypeConfigurationFile, gridStartPoint.toString());
        else if(currentImportType.compareToIgnoreCase("GRIB2") == 0) return new Grib2TimeSeriesParser(this.currentImportTypeConfigurationFile, gridStartPoint.toString());
		else if(currentImportType.compareToIgnoreCase("GRIBBASIC") == 0) return new GribTimeSeriesParser(0, this.currentImportTypeConfigurationFile, gridStartPoint.toString());
        else if(currentImportType.compareToIgnoreCase("GRIBCOSMO") == 0) return new GribIntermediateTimeSeriesParser(0, this.currentImportTypeConfigurationFile, gridStartPoint.toString());
        
        else if(currentImportType.compareToIgnoreCase("hdf4") == 0 || currentImportType.compareToIgnoreCase("hdfSoilMoisture") == 0) return new Hdf4TimeSeriesParser(currentImportType);
        else if(currentImportType.compareToIgnoreCase("Hims") == 0) return new HimsTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("Hydris") == 0) return new HydrisTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("KNMI") == 0) return new KnmiTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("knmicsv") == 0) return new KnmiEvpTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("KNMI-Hdf5") == 0) return new KnmiHdf5Parser(this.currentImportTypeConfigurationFile, gridStartPoint.toString());
        else if(currentImportType.compareToIgnoreCase("KnmiEps") == 0) return new KnmiEpsTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("knmiEvp") == 0) return new KnmiEvpTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("knmiIris") == 0) return new KnmiIrisTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("knmiSynops") == 0) return new KnmiSynopsTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("Landsat-Hdf5") == 0) return new LandsatHdf5Parser(this.currentImportTypeConfigurationFile, gridStartPoint.toString());
        else if(currentImportType.compareToIgnoreCase("Mosaic") == 0) return new MosaicGridParser();
        else if(currentImportType.compareToIgnoreCase("Msw") == 0) return new MswTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("Mosm") == 0) return new MosmTimeSeriesParser(gridStartPoint.toString());
        else if(currentImportType.compareToIgnoreCase("Nimrod") == 0) return new NimrodTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("ntuquarter") == 0) return new NtuQuarterTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("NTURAIN") == 0) return new NTURAINTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("OMC") == 0) return new OmcTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("PI") == 0) return new PiTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("PMDSynoptic") == 0) return new PmdSynopticTimeSeriesParser();
		else if(currentImportType.compareToIgnoreCase("PMDTelemetric") == 0) return new PmdTelemetricTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("SwissRadar") == 0) return new SwissRadarTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("RijnlandRTD") == 0) return new RijnlandRtdTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("SHD") == 0) return new ShdTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("SHEF") == 0) return new ShefTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("SMA") == 0) return new SmaTimeSeriesParser(gridStartPoint.toString());
        else if(currentImportType.compareToIgnoreCase("SMAecmwf") == 0) return new SmaEcmwfTimeSeriesParser(gridStartPoint.toString());

        
        else if(currentImportType.compareToIgnoreCase("Synop") == 0) return new SynopTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("Delft3DFlow") == 0) return new Delft3DFlowTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("Tmx") == 0) return new TmxTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("TmxCsv") == 0) return new TmxCsvTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("TTRR") == 0) return new TtrrTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("LUBW") == 0) return new LubwTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("WapdaTelemetric") == 0) return new WapdaTelemetricTimeSeriesParser(new File(this.currentImportTypeConfigurationFile));
        else if(currentImportType.compareToIgnoreCase("Wiski") == 0) return new WiskiTimeSeriesParser();
		else if(currentImportType.compareToIgnoreCase("WSCCCsv") == 0) return new WSCCCsvTimeSeriesParser();
        else if(currentImportType.compareToIgnoreCase("Wsd") == 0) return new WsdTimeSeriesParser( missingValues );        
        else if(currentImportType.compareToIgnoreCase("GrayscaleImage") == 0) return new GrayscaleImageTimeSeriesParser();
		else if(currentImportType.compareToIgnoreCase("DSS") == 0) return new HecDssTimeSeriesParser(); // US army corp of engineers file format
		else if(currentImportType.compareToIgnoreCase("FewsDatabase") == 0) return new FewsDatabaseTimeSeriesParser();
		else if(currentImportType.compareToIgnoreCase("DINO") == 0) return new DinoParser(); // Netherlands TNO file format
		else if(currentImportType.compareToIgnoreCase("DiverMon") == 0) return new DiverMonTimeSeriesParser();
		else if(currentImportType.compareToIgnoreCase("SWE") == 0) return new SweTimeSeriesParser();
		else if(currentImportType.compareToIgnoreCase("WQCSV") == 0) return new WQCSVTimeSeriesParser();
       	else if(currentImportType.compareToIgnoreCase("AsciiGrid") == 0) return new AsciiGridParser();
		else if(currentImportType.compareToIgnoreCase("TaiwanRmoServer") == 0) return new TaiwanRmoTimeSeriesServerParser();
		else if(currentImportType.compareToIgnoreCase("TaiwanCwbAsciiForecast") == 0) return new TaiwanCwbAsciiForecastParser();

		else if(currentImportType.compareToIgnoreCase("Database") == 0) return new GeneralDatabaseParser();
        else if(currentImportType.compareToIgnoreCase("HymosTransferDb") == 0) return new HymosTransferDbParser();
		else if(currentImportType.compareToIgnoreCase("NRWWiski") == 0) return new NRWWiskiParser();

        else {
        	// standard adapter classes
			Class<?> clazz;
            // The type string is loaded as a class, so any class on the classpath with a public
            // no-argument constructor that implements TimeSeriesParser can be configured.
            try {
                clazz = Class.forName(currentImportType);
            } catch (ClassNotFoundException e) {
                // An unknown class gives null, which makes performImportFromResource use the older
                // readers from getReader.
                return null;
            }
            Object parser;
            try {
                parser = clazz.newInstance();
            } catch (Exception e) {
                throw new WorkflowPluginException("Can not create new instance of class " + currentImportType + " " + e.getMessage(), e);
            }
            try {
                return (TimeSeriesParser) parser;
            } catch (ClassCastException e) {
                throw new WorkflowPluginException("Specified parser " + currentImportType + " class should be instance of TimeSeriesParser");
            }
        }
	}

	/**
	 * Builds one of the older readers for the given file, or for a stream in the two GRIB cases.
	 * An unsupported type is logged and yields null, which the caller counts as a failed resource.
	 */
	private TimeSeriesReader getReader(String currentImportType, String filename, InputStream inputStream, UnitConversions unitConversions, FlagConversions flagConversions)
	{
        TimeSeriesReader reader = null;
		File readerConfigfile = null;
		// The configuration file is wrapped here only for the WAPDATelemetricold reader; the other
		// readers take its path or do not use it.
		if ( this.currentImportTypeConfigurationFile != null )
			readerConfigfile = new File( this.currentImportTypeConfigurationFile );

		// DEPRECATED CLASSES:
		if(currentImportType.compareToIgnoreCase("GRIBold") == 0) {
            if(inputStream != null) {
                reader = new GribTimeSeriesReader(1,this.currentImportTypeConfigurationFile, filename, inputStream, unitConversions);
			} else {
                reader = new GribTimeSeriesReader(1, this.currentImportTypeConfigurationFile, filename, unitConversions);
			}
		} else if(currentImportType.compareToIgnoreCase("GRIBBASICold") == 0) {
            if(inputStream != null) {
                reader = new GribTimeSeriesReader(0, this.currentImportTypeConfigurationFile, filename, inputStream, unitConversions);
			} else {
                reader = new GribTimeSeriesReader(0, this.currentImportTypeConfigurationFile,  filename, unitConversions);
			}
		} else if(currentImportType.compareToIgnoreCase("MSWold") == 0) {
			reader = new MSWTimeSeriesReader(filename, unitConversions);
		} else if(currentImportType.compareToIgnoreCase("AHDold") == 0) {
			reader = new AHDTimeSeriesReader(filename, unitConversions);
        } else if(currentImportType.compareToIgnoreCase("SHDold") == 0) {
			reader = new SHDTimeSeriesReader(filename, unitConversions);
        } else if(currentImportType.compareToIgnoreCase("GHDold") == 0) {
			reader = new GHDTimeSeriesReader(filename, unitConversions);
        } else if(currentImportType.compareToIgnoreCase("KNMIold") == 0) {
			reader = new KNMITimeSeriesReader(filename, unitConversions);
        } else if(currentImportType.compareToIgnoreCase("EKSWold") == 0) {
			reader = new EKSWTimeSeriesReader(filename, unitConversions);
        } else if(currentImportType.compareToIgnoreCase("EKSW2005old") == 0) {
            reader = new EKSW2005TimeSeriesReader(filename, unitConversions);
        } else if(currentImportType.compareToIgnoreCase("DWD-LMold") == 0) {
			reader = new DWDTimeSeriesGridReader(filename, unitConversions, 0);
		} else if(currentImportType.compareToIgnoreCase("DWD-LM2old") == 0) {
			reader = new DWDTimeSeriesGridReader(filename, unitConversions, 2);
		} else if(currentImportType.compareToIgnoreCase("DWD-GMEold") == 0) {
			reader = new DWDTimeSeriesGridReader(filename, unitConversions, 1);
        } else if(currentImportType.compareToIgnoreCase("WISKIold") == 0) {
			reader = new WISKITimeSeriesReader(filename, unitConversions);
		} else if(currentImportType.compareToIgnoreCase("RijnlandRTDold") == 0) {
			reader = new RijnlandRTDTimeSeriesReader(filename, unitConversions);
		} else if(currentImportType.compareToIgnoreCase("EVNold") == 0) {
			reader = new EVNTimeSeriesReader(filename, unitConversions, flagConversions);
		} else if(currentImportType.compareToIgnoreCase("BILold") == 0) {
			reader = new BilTimeSeriesGridReader(filename, unitConversions);
		} else if(currentImportType.compareToIgnoreCase("SMAold") == 0) {
			reader = new SMATimeSeriesGridReader(filename, unitConversions);
		} else if(currentImportType.compareToIgnoreCase("SMAecmwfold") == 0) {
            reader = new SMAecmwfTimeSeriesGridReader(filename, unitConversions);
		} else if(currentImportType.compareToIgnoreCase("PMDSynopticold") == 0) {
			reader = new PMDSynopticTimeSeriesReader(filename, unitConversions);
		} else if(currentImportType.compareToIgnoreCase("PMDTelemetricold") == 0) {
			reader = new PMDTelemetricTimeSeriesReader(filename, unitConversions);
		} else if(currentImportType.compareToIgnoreCase("WAPDATelemetricold") == 0) {
			reader = new WAPDATelemetricTimeSeriesReader(filename, readerConfigfile, unitConversions);
		} else if(currentImportType.compareToIgnoreCase("TTRRold") == 0) {
			reader = new TtrrTimeSeriesReader(filename, unitConversions);
		}else if(currentImportType.compareToIgnoreCase("SYNOPold") == 0){
			reader = new SynopTimeSeriesReader(filename, unitConversions);
		} else if(currentImportType.compareToIgnoreCase("BC2000old") == 0) {
			reader = new BC2000TimeSeriesReader(filename, unitConversions);
		} else if(currentImportType.compareToIgnoreCase("HIMSold") == 0) {
			reader = new HIMSTimeSeriesReader(filename, unitConversions, flagConversions);
		} else if(currentImportType.compareToIgnoreCase("WSDold") == 0) {
			reader = new WSDTimeSeriesReader(filename, unitConversions, missingValues);
        } else if(currentImportType.compareToIgnoreCase("MoSMold") == 0) {
			reader = new MoSMTimeSeriesGridReader(filename);
		} else if(currentImportType.compareToIgnoreCase("PIold") == 0) {
			reader = new PiTimeSeriesReader(filename, unitConversions, flagConversions);
		} else if(currentImportType.compareToIgnoreCase("BFGold") == 0) {
			reader = new BfgTimeSeriesReader(filename, unitConversions);
        } else if(currentImportType.compareToIgnoreCase("hdf4old") == 0 || currentImportType.compareToIgnoreCase("hdfSoilMoistureold") == 0) {
			reader = new Hdf4TimeSeriesGridReader(filename, removeSuffix(currentImportType));
		} else if(currentImportType.compareToIgnoreCase("tmxold") == 0) {
			log.error("Reader is not supported anymore, use parser.");
		}
		else {
			log.error("TimeSeriesImport.Error: file type '" + currentImportType + "' not supported !");
		}

		// Only the two GRIB readers accept an input stream. Any other reader is discarded when the
		// data comes from a zip entry.
		if (reader != null && inputStream != null && !currentImportType.equalsIgnoreCase("GRIBold")
				&& !currentImportType.equalsIgnoreCase("GRIBBASICold")) {
			log.error("TimeSeriesImport.Error: Reader '" + currentImportType + "' does not support reading from zip-files !");
			reader=null;
		}

        return reader;
	}

    /**
     * Strips a trailing new or old, case-insensitively. Example: hdf4old gives hdf4 and
     * hdfSoilMoistureold gives hdfSoilMoisture. A match at index 0 is not stripped.
     */
    private String removeSuffix(String fileType) {
        String type = fileType.toLowerCase();
        int lastIndex = type.lastIndexOf("new");
        if(lastIndex < 1) lastIndex = type.lastIndexOf("old");
        if(lastIndex > 0) fileType = fileType.substring(0, lastIndex);
        return fileType;
    }

	/**
	 * Imports every non-directory entry of a zip archive through the parser. Returns false when
	 * the parser cannot read streams, when any entry fails or when reading the archive throws.
	 */
	private boolean performImportFromZipFile(File file, TimeSeriesSets sets, IdMap idMap, Map externUnitMap, Map gribRecordTimeIgnoreMap, Map interpolateSerie, Map toleranceMap, Map startTimeShiftMap,
		  UnitConversions unitConversions, FlagConversions flagConversions, GridStartPointSimpleType gridStartPoint, TimeSeriesTableMetadata[] tableMetadata)
	{
		boolean completelySuccesfull = true;
        // Zip entries can only be handed over as streams, so parsers that need a File or a
        // Reader-less directory are refused up front.
        if(!isSupportingStreams(timeSeriesParser)) {
            log.debug("Can  not read " + file.getAbsolutePath() + "\n" + this.currentImportType + " does not support streams");
        	return false;
        }
        String zipEntryName = "";                                  
		try{
            // A large read buffer is used for the archive stream; each entry later gets its own
            // smaller buffer on top of it.
            ZipInputStream sourceZipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file), 1000000));
			try {
				ZipEntry entry;				
				while((entry = sourceZipStream.getNextEntry()) != null) {                    
					if(entry.isDirectory()) {
                        continue;                        
                    }
                    log.debug("Reading file " + file.getAbsolutePath() + "/" + entry.getName());
                    zipEntryName = entry.getName();
                    // ZipEntry.getSize returns -1 when the size is unknown. Such entries get the
                    // full buffer, and entries with a zero size are skipped without counting as a failure.
                    // The buffer is capped at 100000 bytes.
                    int bufSize = (int)Math.min(entry.getSize(), 100000L);                    
                    if(entry.getSize() < 0) bufSize = 100000;
                    if(bufSize > 0) {
                        // the zip stream must stay open for the next entries
                        BufferedInputStream inputStream = new BufferedInputStream(sourceZipStream, bufSize) {
                            @Override
                            public void close () {
                        	}
                        };                                      
                        // The entry is reported as archive path plus entry name. Parsers and log
                        // messages use that as the file name of the resource.
                        boolean done = performImportFromResource(file.getAbsolutePath() + "/" + entry.getName(), inputStream, null, null, sets, idMap,
                                externUnitMap, gribRecordTimeIgnoreMap, interpolateSerie, toleranceMap, startTimeShiftMap,
                                unitConversions, flagConversions, gridStartPoint, tableMetadata);
                        if(!done) completelySuccesfull = false;
                    }
                    // Closing the entry positions the archive stream for getNextEntry, even when
                    // the parser stopped reading partway through the entry.
                    sourceZipStream.closeEntry();
                    log.debug("Finished writing file to datastore " + file.getAbsolutePath() + "/" + entry.getName());
				}
			}finally {
                sourceZipStream.close();
			}
		} catch (Exception e) {
            // Any exception ends processing of the remaining entries, and the message names the
            // last entry that was started.
            completelySuccesfull = false;
			log.error("TimeSeriesImport.Error: error while importing file " + file.getAbsolutePath() + "/" + zipEntryName + " " + e.getMessage(), e);        
		}		
		return completelySuccesfull;
	}

    /**
     * Resolves the URI through the commons VFS library and imports each regular file directly
     * inside it as a stream. Failing to connect or to list the files returns false.
     */
    private boolean performImportFromUri(String uri, TimeSeriesSets sets, IdMap idMap, Map externUnitMap,
		  Map gribRecordTimeIgnoreMap, Map interpolateSerie, Map toleranceMap, Map startTimeShiftMap,
		  UnitConversions unitConversions, FlagConversions flagConversions, GridStartPointSimpleType gridStartPoint,
		  TimeSeriesTableMetadata[] tableMetadata)  {
        // The files are only reachable as streams, so parsers that cannot read streams are refused
        // before connecting.
        if(!isSupportingStreams(timeSeriesParser)) {
            log.debug("Can  not read " + uri + "\n" + this.currentImportType + " does not support streams");
        	return false;
        }
        // get file list
        FileObject fileObject;
        try {
            FileSystemOptions options = new FileSystemOptions();
            FileSystemManager fileSystemManager = VFS.getManager();
            fileObject = fileSystemManager.resolveFile(uri, options);
        } catch (Exception e) {
            log.warn("Import.Warn: Can not connect to " + uri + " " + e.getMessage());
            return false;
        }
        try {
            try {
                boolean completelySuccesfull = true;
                // The depth 1 to 1 selector returns the direct children only, not the base folder
                // itself or anything nested deeper.
                FileObject[] files = fileObject.findFiles(new FileDepthSelector(1,1));
                for (int i = 0; i < files.length; i++) {
                    FileObject file = files[i];
                    if(file.getType() == FileType.FILE) {
		                try{
		                    InputStream inputStream;
		                    try{
		                        inputStream = new BufferedInputStream(file.getContent().getInputStream());
			                }catch (FileSystemException e){
		                        log.warn("Import.Warn: Can not open stream from " + file.getName() + " " + e.getMessage());
                                // Only a stream that cannot be opened marks the result
                                // unsuccessful. The loop then continues with the next file.
                                completelySuccesfull = false;
		                        continue;
		                    }
		                    try{
                                performImportFromResource(file.getName().getPath(), inputStream, null, null, sets, idMap,
	                                    externUnitMap, gribRecordTimeIgnoreMap, interpolateSerie, toleranceMap, startTimeShiftMap,
	                                    unitConversions, flagConversions, gridStartPoint, tableMetadata);
		                    }catch (Exception e){
		                        log.warn("Import.Warn: Can not read " + file.getName() + " " + e.getMessage());
		                    }finally{
		                        // Each stream and file object is closed after its own import, so
		                        // connections are not held open across the whole listing.
		                        inputStream.close();
		                    }
		                }finally{
		                    file.close();
						}
					}
				}
                return completelySuccesfull;
			} finally {
                fileObject.close();
			}
        } catch (Exception e){
            // Any other failure while listing or reading is reported as a lost connection, and the
            // import from this URI returns false.
            log.error("Import.Warn: Connection lost " + uri);
            return false;
        }
    }

    /**
     * Wraps the single-resource import for table-based parsers. When table metadata is configured,
     * the same resource is imported once per table, and the result is false if any of those passes
     * fails.
     */
    private boolean performImportFromResource(String fileName, InputStream inputStream, Connection connection, URL url, TimeSeriesSets sets,
        IdMap idMap, Map externUnitMap, Map gribRecordTimeIgnoreMap, Map interpolateSerie, Map toleranceMap, Map startTimeShiftMap,
        UnitConversions unitConversions, FlagConversions flagConversions, GridStartPointSimpleType gridStartPoint, TimeSeriesTableMetadata[] tableMetadata) throws Exception {
		if(tableMetadata == null || tableMetadata.length == 0) {
			return performImportFromResource(fileName, inputStream, connection, url, sets, idMap,
                                externUnitMap, gribRecordTimeIgnoreMap, interpolateSerie, toleranceMap, startTimeShiftMap,
                                unitConversions, flagConversions, gridStartPoint);
		} else {
		    // Table metadata can only be used by parsers that accept it. Any other parser throws,
		    // and the caller logs this as a failed resource.
		    if( !(timeSeriesParser instanceof TimeSeriesTableMetadataConsumer)) {
				throw new Exception("Table meta data is not supported by " + this.currentImportType);
			}
			boolean success = true;
			for (int j = 0; j < tableMetadata.length; j++) {
                TimeSeriesTableMetadataConsumer consumer = (TimeSeriesTableMetadataConsumer) timeSeriesParser;
				// The parser instance is reused, so its current table must be set before each pass
				// over the resource.
				consumer.setTimeSeriesTableMetadata(tableMetadata[j]);
				success &= performImportFromResource(fileName, inputStream, connection, url, sets, idMap,
                                externUnitMap, gribRecordTimeIgnoreMap, interpolateSerie, toleranceMap, startTimeShiftMap,
                                unitConversions, flagConversions, gridStartPoint);
			}
			return success;
		}
	}
    /**
     * Imports one resource, given as a file name, an input stream, a database connection or a URL.
     * It uses the parser through the content handler, or falls back to an older reader. Returns
     * true only if nothing was thrown.
     */
    private boolean performImportFromResource(String fileName, InputStream inputStream, Connection connection, URL url, TimeSeriesSets sets,
        IdMap idMap, Map externUnitMap, Map gribRecordTimeIgnoreMap, Map interpolateSerie, Map toleranceMap, Map startTimeShiftMap,
        UnitConversions unitConversions, FlagConversions flagConversions, GridStartPointSimpleType gridStartPoint) {
        log.debug("Reading file " + fileName);
		// NEW time series parser

        if(this.timeSeriesParser != null) {
			// With validation enabled, a validator that throws IOException makes the resource fail
			// without parsing. Parsers that cannot validate only produce a warning.
			if( this.validate ){
				if( timeSeriesParser instanceof TimeSeriesFileValidator ){
					TimeSeriesFileValidator validator = (TimeSeriesFileValidator)timeSeriesParser;
					try {
						if ( inputStream == null ) {
							validator.validate( new File(fileName) );
						}
						else{
							validator.validate( inputStream, fileName );
						}
					} catch (IOException e) {
						log.warn( "TimeSeriesImport.Warning: ", e );
						return false;
					}
				}
				else{
					log.warn("Import type " + this.currentImportType + " does not support validation, " + fileName + " cannot be validated." );
				}
			}
            File file = fileName == null ? null : new File(fileName);
            // Missing and trace values are reloaded into the handler before every resource, so
            // they always match the current entry's configuration.
            this.importContentHandler.clearMissings();
            for(int k=0;k<this.missingValues.length;k++) {
            	this.importContentHandler.addMissingValue(this.missingValues[k]);
            }
            this.importContentHandler.clearTraceValues();
            for(int k=0;k<this.traceValues.length;k++) {
            	this.importContentHandler.addTraceValue(this.traceValues[k]);
            }
            try {
	            try {
		            // The parser kind decides which argument is used: connection, URL, stream,
		            // directory, file or reader. Checks run in this order, so a parser that
		            // implements several interfaces is handled by the first match.
		            if(this.timeSeriesParser instanceof TimeSeriesDatabaseParser) ((TimeSeriesDatabaseParser)this.timeSeriesParser).parse(connection, importContentHandler);
		            else if(this.timeSeriesParser instanceof TimeSeriesServerParser) {
		            	if(url == null) throw new WorkflowPluginException("URL should be specified for server time series type");
		                ((TimeSeriesServerParser)this.timeSeriesParser).parse(url, importContentHandler);
		            } else if(this.timeSeriesParser instanceof TimeSeriesStreamParser) {
		                // A stream is opened from the file only when no stream was given. Only
		                // such a self-opened stream is closed here; a caller's stream, such as a
		                // zip entry, stays open.
		                InputStream stream = inputStream == null ? new BufferedInputStream(new FileInputStream(file)) : inputStream;
		                try {
		                    ((TimeSeriesStreamParser)this.timeSeriesParser).parse(stream, fileName, importContentHandler);
			            } finally {
		                    if(inputStream == null) stream.close();
		                }
		            } else if(this.timeSeriesParser instanceof TimeSeriesDirParser) ((TimeSeriesDirParser)this.timeSeriesParser).parse(file, importContentHandler);
		            else if(this.timeSeriesParser instanceof TimeSeriesFileParser) ((TimeSeriesFileParser)this.timeSeriesParser).parse(file, importContentHandler);
		            else if(this.timeSeriesParser instanceof TimeSeriesTextParser) {
		                // A text parser gets a Reader from the file or from the given stream, and
		                // again only a self-opened reader is closed.
		                Reader reader = inputStream == null ? new BufferedReader(new FileReader(file)) : new BufferedReader(new InputStreamReader(inputStream));
		                try {
		                    ((TimeSeriesTextParser)this.timeSeriesParser).parse(reader, fileName, importContentHandler);
		                } finally {
		                    if(inputStream == null) reader.close();
		                }
		            } else if(this.timeSeriesParser instanceof TimeSeriesFileSetParser) {
		                throw new UnsupportedOperationException();
		            } else if(this.timeSeriesParser instanceof TimeSeriesStreamSetParser) {
		                throw new UnsupportedOperationException();
		            } else if(this.timeSeriesParser instanceof TimeSeriesTextSetParser) {
		                throw new UnsupportedOperationException();
		            } else {
		                throw new UnsupportedOperationException(this.timeSeriesParser.getClass().getName() + " is not supported");
		            }
		            // Reaching this line means the parser returned without throwing; it is the
		            // only path that reports success.
		            return true;
	            } 
	            catch (Exception e) {
	            	// Some exceptions carry no message, so a placeholder text keeps the warning
	            	// readable; the exception is still attached to the log entry.
	            	String msg = "";
	            	if ( e.getMessage() == null ){
	            		msg = "Error (msg is empty) ";
	            	}
	            	else{
	            		msg = e.getMessage();
	            	}
	                log.warn( msg, e );
	                return false;
	            }
            } finally {
                // The handler is flushed in every case, including failures, so data received
                // before an error is still passed on.
                this.importContentHandler.flush();
                log.debug("Finished reading file " + fileName);
			}
        } else {
			// OLD TIME SERIES READERS
	        TimeSeriesReader timeseriesReader = getReader(currentImportType, fileName, inputStream, unitConversions, flagConversions);
	        boolean completelySuccesfull;
	        if(timeseriesReader != null) {
	            FewsTimeSeriesHeaders headers;
	            try {
	                // Headers are created for the run's ensemble. A data store failure makes this
	                // resource fail without reading it.
	                headers = timeSeriesView.createTimeSeriesHeaders(sets, super.getEnsemble());
	            } catch (DataStoreException e) {
	                log.error("TimeSeriesImport.Error: " + e.getMessage(), e);
	                return false;
	            }
	            ExternalId[] idsOfInterest = getIdsExternal(headers, idMap);
	            // The reader receives the internal location and parameter ids of the external ids,
	            // as identity maps.
	            LinkedHashMap locationsOfInterest = getLocationsMap(idsOfInterest);
	            LinkedHashMap parametersOfInterest = getParametersMap(idsOfInterest);
	            try {
	                try {
	                	timeseriesReader.setLocations(locationsOfInterest);
	                	timeseriesReader.setParameters(parametersOfInterest);
	                    // The grid geometry of the first header location that has a grid is given
	                    // to the reader. The reader is closed in the finally block below even when
	                    // reading fails.
	                    timeseriesReader.setGeometry(getGridDefinition(headers));
	                    timeseriesReader.setGridStartPoint(gridStartPoint);
	                    if( timeZone != null ){
	                    	timeseriesReader.setTimeZone( timeZone );
	                    }
	                    timeseriesReader.read();
	                    // A reader that reports invalid content fails the resource without
	                    // importing anything.
	                    if(timeseriesReader.getIsValid()) {
			                completelySuccesfull = importTimeSeriesArrays(timeseriesReader, headers, idMap, externUnitMap, gribRecordTimeIgnoreMap, interpolateSerie, toleranceMap, startTimeShiftMap, idsOfInterest);
	                    } else completelySuccesfull = false;
	                } finally {
	                    timeseriesReader.close();
	                }
	            } catch(Exception e) {
	                log.warn("Error while importing  ", e);
	                completelySuccesfull = false;
	            }
				// Grib: write all the arrays from the gridAccumulator
	            if (writeCachedGrids) writeCachedArrays(externUnitMap, interpolateSerie);
	            log.debug("Finished reading file " + fileName);
	        } else completelySuccesfull = false;
	        return completelySuccesfull;
			// END ---- OLD TIME SERIES READERS
		}
    }

	/**
	 * True for the parser kinds that can read from an InputStream or a Reader. Zip and URI imports
	 * depend on this check.
	 */
	private static boolean isSupportingStreams(TimeSeriesParser parser) {
		if(parser instanceof TimeSeriesStreamParser) return true;
		else if(parser instanceof TimeSeriesTextParser) return true;
		else if(parser instanceof TimeSeriesStreamSetParser) return true;
		else if(parser instanceof TimeSeriesTextSetParser) return true;
		else return false;
	}

	/**
	 * Flushes forecastTempStorage: every cached array is transformed and all of them are written
	 * in one call. Each inner map and then the whole cache are cleared, even when the write fails.
	 */
	private void writeCachedArrays(Map externUnitMap, Map interpolateSerie) {
		TimeSeriesArrays arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, forecastTempStorage.size());
		for (Iterator forecastsIterator = forecastTempStorage.keySet().iterator(); forecastsIterator.hasNext();) {
			Object storageKey = forecastsIterator.next();
			HashMap storage = (HashMap)forecastTempStorage.get(storageKey);
			for (Iterator iterator = storage.keySet().iterator(); iterator.hasNext();) {
				Object key  = iterator.next();
				TimeSeriesArray array = (TimeSeriesArray)storage.get(key);
				if (array != null) {
					transformTimeSeriesArray(array, externUnitMap, interpolateSerie);
					arrays.add(array);
				}
			}
			storage.clear();
		}
	    try {
		    timeSeriesView.write(arrays);
		}catch (DataStoreException e) {
			log.warn("TimeSeriesImport.Warning: ", e);
		}
		forecastTempStorage.clear();
	}

	/**
	 * Returns the grid geometry of the first header whose location has a configured grid, or null
	 * when there are no headers or no grids.
	 */
	private Geometry getGridDefinition(FewsTimeSeriesHeaders headers) {
		if (headers == null ) return null;
		for (int i=0; i < headers.size(); i++){
			Geometry geometry = super.getRegionConfig().getGrids().get( headers.get(i).getLocation() );
			if ( geometry != null ) return geometry;
		}
		return null;
	}

	/**
	 * Looks up the configured grid for one location and returns null for a null location or a
	 * location without a grid.
	 */
	private Geometry getGridDefinition(Location location) {
		if (location == null ) return null;
		Geometry geometry = super.getRegionConfig().getGrids().get( location );
		if ( geometry != null ) return geometry;
		return null;
	}

	/**
	 * Builds an insertion-ordered map from each external location id to itself. Duplicate ids
	 * collapse into one entry.
	 */
	private LinkedHashMap getLocationsMap(ExternalId[] externalIds) {
		LinkedHashMap res = new LinkedHashMap(externalIds.length);
        for (int i = 0; i < externalIds.length; i++) {
			String id = externalIds[i].getLocationId();
			res.put(id, id); // locationId - id (external id not supported)
		}
		return res;
	}

	private LinkedHashMap getParametersMap(ExternalId[] externalIds) {
		LinkedHashMap res = new LinkedHashMap(externalIds.length);
        for (int i = 0; i < externalIds.length; i++) {
			String id = externalIds[i].getParameterId();
			res.put(id, id); // parameterId - id (external id not supported)
		}
		return res;
	}

	/**
	 * For each external id, configures the reader, reads all of its arrays, maps each to a header
	 * and snaps it to time steps. Non-cached results are transformed and all collected arrays are
	 * written in one call. Returns false if any non-empty array could not be mapped.
	 */
	private boolean importTimeSeriesArrays(TimeSeriesReader timeseriesReader, FewsTimeSeriesHeaders headers, IdMap idMap,
                 Map externUnitMap, Map gribRecordTimeIgnoreMap, Map interpolateSerie, Map toleranceMap, Map startTimeShiftMap, ExternalId[] idsOfInterest) throws WorkflowPluginException {
		boolean status = true;
        String message = "";
    	TimeSeriesArrays arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, forecastTempStorage.size());
		for (int i=0; i < idsOfInterest.length; i++) {
			boolean importedForLocPar = false;
			ExternalId externalId = idsOfInterest[i];
			if (externalId == null) continue;

			idsOfInterest[i].getParameterId();
			timeseriesReader.setParameter(idsOfInterest[i].getParameterId());
			String locationId = idsOfInterest[i].getLocationId();
			timeseriesReader.setLocation(locationId);
			Location location = super.getRegionConfig().getLocations().get( locationId );
			timeseriesReader.setGeometry( getGridDefinition(location) );
	        // The internal parameter and location for the external ids decide the external unit,
	        // the GRIB record-time setting and the internal unit given to the reader.
	        ParameterLocation pl = this.getParameterLocation(idMap, idsOfInterest[i].getParameterId(), idsOfInterest[i].getLocationId());
			if(pl!=null) {
				// usualy timeSeriesReaders need unit or/and fewsUnit
				// unit - external used to construct the timeSeries (for example AHD file contains values that really are user defined units, import module have to know this units to properly construct the time serie)
				// fewsUnit - target/local fews parameter unit internally used by the import module
				Object obj = (Object)(externUnitMap.get( pl.getParameter() ));
                if(obj != null){
                    timeseriesReader.setUnit(obj.toString());
                }
                obj = gribRecordTimeIgnoreMap.get(pl);
                if(obj != null){
                	Boolean recordTimeIgnore = (Boolean)obj;
                    timeseriesReader.setRecordTimeIgnore(recordTimeIgnore.booleanValue());
                }
                String unit = pl.getParameter().getGroup().getUnit();
                if(unit!=null){
                    timeseriesReader.setFewsUnit(unit);
                }
			}

			// Ensemble member numbering in createFewsTimeSeriesDescriptor starts over for each
			// location and parameter.
			this.readKeysMap.clear();

			while( timeseriesReader.hasNextTimeSeriesArray() ) {
			    boolean done = true;
				TimeSeriesArray array;
				try {
					array = timeseriesReader.getTimeSeriesArray();
				} catch (TimeSeriesImportException e) {
					// A read error on any array aborts the whole resource, and
					// performImportFromResource logs it as a failure.
					throw new WorkflowPluginException( "Cannot get time series array from the file "+ timeseriesReader.getFilename() + e );
				}
				// Empty arrays are skipped without affecting the status. A non-empty array counts
				// as done once a new array was built from it, whether that array was written now
				// or cached.
				if( array != null && array.size() > 0){
					done = false;
					// A new descriptor map is built for every array, from the same headers and id
					// map.
					TimeSeriesDescriptorMap descriptorMap = new TimeSeriesDescriptorMap(headers, idMap);
					FewsTimeSeriesHeader newKey = createFewsTimeSeriesDescriptor(descriptorMap, array);
					if( newKey != null){
					    TimeSeriesArray newArray = createFewsTimeSeriesArray(newKey, array, toleranceMap, startTimeShiftMap);
						if( newArray != null){
							TimeSeriesArray outputArray = checkTemporaryStorage(newArray, externUnitMap);
							if (outputArray != null){
							    transformTimeSeriesArray(outputArray, externUnitMap, interpolateSerie);
							    arrays.add(outputArray);
							    importedForLocPar = true;
							    done = true;
							}
                            else done = true;
						}
					}
				}
                // A non-empty array without a matching header, or whose time stamps could not be
                // mapped, marks the resource as not completely successful, but reading continues.
                if(!done) {
                    status = false;
				}
			}
			if(importedForLocPar) {
				message += (idsOfInterest[i].getLocationId() + "-" + idsOfInterest[i].getParameterId() + ", ");
			}
		}
	    // Everything collected for this resource is written in one call. A write failure is only
	    // logged and does not change the returned status.
	    try {
		    timeSeriesView.write(arrays);
		}catch (DataStoreException e) {
			log.warn("TimeSeriesImport.Warning: ", e);
		}
        if(message.length() > 1) {
            log.debug("The following locations-parameter combination imported " + TextUtils.wordWrap(message, 100));
        }
		return status;
	}

	/**
	 * Returns arrays with more than one value unchanged. Single-value arrays are merged into
	 * forecastTempStorage by forecast time and header, and null is returned, unless their
	 * parameter is in the extern unit map and not cumulative.
	 */
	private TimeSeriesArray checkTemporaryStorage(TimeSeriesArray newArray, Map externalUnitMap)
	{
	    TimeSeriesArray result = null;
	     if (newArray.size() > 1) result = newArray;
	     else{
	         FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)newArray.getHeader();
	         Long forecastTime = new Long(newArray.getForecastTime());
	         // getKey returns the configured Parameter key, whose cumulative-sum flag is set only
	         // in createExternUnitMap. A null result, meaning the parameter is not configured,
	         // also leads to caching.
	         Parameter p = (Parameter)getKey(header.getParameter(), externalUnitMap);
             if (p==null || p.isCumulativeSum()) {
                 Object objStorage = (HashMap)forecastTempStorage.get(forecastTime);
                 if (objStorage == null){
                     HashMap tempStorage = new HashMap();
                     tempStorage.put(header, newArray);
                     forecastTempStorage.put(forecastTime, tempStorage);
                 }else{
                     HashMap tempStorage = (HashMap)objStorage;
                     Object storage = (TimeSeriesArray)tempStorage.get(header);
                     if (storage == null){
                         tempStorage.put(header, newArray);
                     }else{
                         TimeSeriesArray array = (TimeSeriesArray)storage;
                         // Later single-value arrays for the same forecast time and header are put
                         // into the first cached array over their own period. Example: three
                         // files, each holding one step of the same forecast, become one
                         // three-step array.
                         array.put(newArray, newArray.getPeriod() );
                     }
                 }
             }
             else{
                 result = newArray;
             }
	    }
	    return result;
	}

    /**
     * Prepares an array read by an older reader for the data store. Grid values are rounded and
     * missing values replaced, the array is snapped to the header's time step within the
     * configured tolerance, and a negative start time shift may move the forecast time.
     */
    private TimeSeriesArray createFewsTimeSeriesArray(FewsTimeSeriesHeader newKey, TimeSeriesArray array, Map toleranceMap, Map startTimeShiftMap) {
	    float valueResolution = newKey.getParameter().getGroup().getValueResolution();
	    if(array.isCoverage()) {
        	// When the parameter group defines a value resolution, every grid is read into a
        	// buffer and written back with that resolution.
        	if (!Float.isNaN(valueResolution)) {
        		TimeSeriesArray timeSeriesGridArray = (TimeSeriesArray) array;
                float[] buffer = null;
				for(int i=0, n = timeSeriesGridArray.size(); i < n; i++) {
	            	Coverage value = timeSeriesGridArray.getCoverage(i);
					if(value != null) {
						// The buffer is reused across grids and reallocated only when the cell
						// count changes.
						if(buffer == null || buffer.length != value.getGeometry().getCellCount())
							buffer = new float[value.getGeometry().getCellCount()];
						try {
							value.read(buffer);
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
	            		value.putValues(buffer, valueResolution);
					}
            	}
            }
            // Configured missing values in grid cells become NaN through missingValueReplacer.
            // Scalar arrays are not changed here.
            if (missingValues.length > 0) {
        		TimeSeriesArray timeSeriesGridArray = (TimeSeriesArray) array;
                for(int i=0, n = timeSeriesGridArray.size(); i < n; i++) {
	            	Coverage value = timeSeriesGridArray.getCoverage(i);
					if(value != null) value.put(missingValueReplacer, value);
				}
            }
		}
		long tolerance = 0;
		// The tolerance defaults to 0, which keeps only time stamps that already lie exactly on
		// the time step.
		Object obj = toleranceMap.get(newKey.getParameterLocation());
		if(obj != null){
		    tolerance = ((Long)(obj)).longValue();
		}
		TimeSeriesArray newArray;
		// An out-of-memory error while building the array is logged with the current memory
		// figures, and null is returned, so this array is skipped.
		try{
			newArray = createNewArray(newKey, array, tolerance);
		}catch(OutOfMemoryError e){
		    Runtime runtime = Runtime.getRuntime();
		    float totalMemory = runtime.totalMemory()/1024/1024;
		    float freeMemory = runtime.freeMemory()/1024/1024;
		    newArray = null;
		    log.error("Out of Memory Error - timeserie read from the file is wrong or you have not enough memory to import this timeserie ! Total Java Runtime memory - " + totalMemory + " Mb, " + 
		    		"Free memory - " + freeMemory + " Mb");
		}
		if( newArray != null){
		    // An input that had values but none on a cardinal time stamp is reported as an error,
		    // and the empty array is still returned.
		    if( newArray.size() == 0 && array.size() > 0){
		    	StringBuffer message = new StringBuffer();
		    	message.append("Could not map any time stamp of imported values to a cardinal time stamp");
		    	message.append(", location " + newKey.getLocation());
		    	message.append(", parameter " + newKey.getParameter());
		    	message.append(", FS id " + super.getTaskRunDescriptor().getForecastingShellId());
			    log.error(message.toString());		        
		    }
		    else{
			    long startTimeShift = 0;
				obj = startTimeShiftMap.get( newKey.getParameterLocation() );
				if(obj != null){
				    startTimeShift = ((RelativePeriod)obj).getRelativeStartTime();
				}

				// Only a negative shift changes the forecast time. On an equidistant step the
				// forecast time becomes the step before the first time, whatever the size of the
				// shift; otherwise the shift is added to the first time.
				if( startTimeShift < 0 ){
					TimeStep timeStep = newArray.getTimeStep();
					long externalStartTime;
					if(timeStep.isEquidistant()){
						externalStartTime = timeStep.previousTime(newArray.getStartTime());
					}
					else{
						externalStartTime = newArray.getStartTime() + startTimeShift;
					}
				    newArray.setForecastTime(externalStartTime);
				}
			}
		}
	    return newArray;
	}

	/**
	 * Applies, in this order, optional interpolation for parameters configured to interpolate, the
	 * cumulative-sum transformation, and debug logging of grid geometry. Failures of either
	 * transformation are logged and leave the array as it is.
	 */
	private void transformTimeSeriesArray(TimeSeriesArray array, Map externalUnitMap, Map interpolateSerie)
	{
	    boolean interpolate = false;
	    FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)array.getHeader();
	    // The interpolate map is keyed by Parameter, so getKey recovers the configured key before
	    // its flag is read.
	    if(fewsHeader != null && interpolateSerie.get(fewsHeader.getParameter()) != null) {
	    	Parameter p = (Parameter)getKey(fewsHeader.getParameter(), interpolateSerie);
		    if(p != null){
			    Object obj = interpolateSerie.get(p);
			    if (obj != null) {
		    		Boolean interpolateFlag = (Boolean)obj;
		    		interpolate = interpolateFlag.booleanValue();
		    	}
		    }
	    }
	    if(interpolate) {
	        try {
                TimeSeriesImportUtil.interpolate(array);
            } catch (IOException e) {
                log.error("TimeSeriesImport.Error:  cannot interpolate the serie, " + e.getMessage(), e);
            }
	    }
	    try {
            performTransformations(array, externalUnitMap);
        } catch (TimeSeriesImportException e) {
            log.error("TimeSeriesImport.Error: cannot transform the series, " + e.getMessage(), e);
        }
        if(array.isCoverage()) {
            logGridTimeSeriesArrayInfo(array);
        }
	}

	/**
	 * Runs the cumulative-sum transformation only for parameters in the extern unit map that are
	 * flagged cumulative, and only for external or simulated forecasting series.
	 */
	private void performTransformations(TimeSeriesArray array, Map externalUnitMap) throws TimeSeriesImportException{
		if(array == null) return;
		if(externalUnitMap == null) return;
	    FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)array.getHeader();
	    if(fewsHeader != null && externalUnitMap.get(fewsHeader.getParameter()) != null) {
		    Parameter p = (Parameter)getKey(fewsHeader.getParameter(), externalUnitMap);
		    if(p != null && p.isCumulativeSum() &&
	    			(fewsHeader.getTimeSeriesSet().getTimeSeriesType().equals(TimeSeriesType.EXTERNAL_FORCASTING)
	    			  ||
	    			fewsHeader.getTimeSeriesSet().getTimeSeriesType().equals(TimeSeriesType.SIMULATED_FORECASTING)) ) {
		    	this.performCumulativeSumTransformation(array);
		    }
	    }
	}

	/**
	 * Turns accumulated totals into per-step amounts. Each value minus its predecessor is computed
	 * from the last index backwards, so every subtraction still sees the original cumulative value
	 * before it.
	 */
	private void performCumulativeSumTransformation(TimeSeriesArray array) throws TimeSeriesImportException{
	    if(array.isScalar()){
			TimeSeriesArray floatarray = (TimeSeriesArray)array;
			// Example: cumulative values 0, 2, 5, 9 become 0, 2, 3, 4.
			for (int i=array.size()-1; i>0; i--){
				float first = floatarray.getValue(i-1);
				float second = floatarray.getValue(i);
				floatarray.setValue(i, second-first);
			}
			// When the first time equals the forecast time, the first value is set to 0, because
			// nothing has accumulated at the forecast start.
			if (floatarray.getTime(0)==floatarray.getForecastTime()){
				floatarray.setValue(0, 0f);
			}
		}
		else if(array.isCoverage()){
			TimeSeriesArray gridarray = (TimeSeriesArray)array;
			for (int i=array.size()-1; i>0; i--){
				Coverage second = gridarray.getCoverage(i);
				// Missing grids are skipped in both directions, so each grid is differenced
				// against the nearest earlier grid that exists. The loop stops when no earlier
				// grid remains.
				while (second==null&&i>0){
					i--;
					second = gridarray.getCoverage(i);
				}
				if (i==0) break;
				Coverage first = gridarray.getCoverage(i-1);
				while (first==null&&i>1){
					i--;
					first = gridarray.getCoverage(i-1);
				}
				if (first==null) break;
				float[] firstArray = new float[first.getGeometry().getCellCount()];
				float[] secondArray = new float[second.getGeometry().getCellCount()];
				// Grids with different cell counts cannot be subtracted cell by cell, so the
				// transformation fails for the whole array.
				if(firstArray.length != secondArray.length){
					throw new TimeSeriesImportException( "Error: Can not perform cumulative sum transformation on grids of different sizes: "
					+ " " + array.getHeader() );
				}
				try {
					first.read(firstArray);
					second.read(secondArray);
		            for (int j=0; j<secondArray.length; j++) {
		                secondArray[j] = secondArray[j] - firstArray[j];
		            }
		            // Differences are written back with the grid's own value resolution.
		            second.putValues(secondArray, second.getValueResolution());
				} catch (IOException e) {
					throw new TimeSeriesImportException( e.getMessage(), e);
				}
			}
			// When the first grid is at the forecast time, it is replaced by a grid of zeros of
			// the same size.
			if (gridarray.getTime(0)==gridarray.getForecastTime()){
				Coverage first = gridarray.getCoverage(0);
				first.putValues( new float[first.getGeometry().getCellCount() ], first.getValueResolution());
			}
		}
	}

	/**
	 * Returns the map's own key that equals the given parameter, or null when none does. Callers
	 * need the stored object because its cumulative-sum flag may differ from the parameter that
	 * was looked up.
	 */
	private Object getKey(Parameter key, Map map){
		Object originalKey = null;
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext()){
			originalKey = iter.next();
		    if (originalKey.equals(key)){
				break;
			}
			else {
				originalKey = null;
			}
		}
		return originalKey;
	}

	/**
	 * Maps an array's reader header to a configured FewsTimeSeriesHeader. A miss logs the location
	 * and parameter where the header type exposes them. For ensemble sets, arrays after the first
	 * get new members.
	 */
	private FewsTimeSeriesHeader createFewsTimeSeriesDescriptor(TimeSeriesDescriptorMap descriptorMap, TimeSeriesArray array){
	    FewsTimeSeriesHeader arrayKey = (FewsTimeSeriesHeader)descriptorMap.getKey(array.getHeader(), array);
	    if( arrayKey == null) {
	    	String parLoc = null;
	    	Object header = array.getHeader();
	    	if(header instanceof TimeSeriesDescriptor) {
				TimeSeriesDescriptor key = (TimeSeriesDescriptor)header;
	    		parLoc = key.getStationReference() + key.getParameter();
	    	}else if(header instanceof EaTimeSeriesHeader) {
			    EaTimeSeriesHeader eaHeader = (EaTimeSeriesHeader)header;
	    		parLoc = eaHeader.getLocationId() + eaHeader.getParameterId();
	    	}
	        String message;
	    	if(parLoc != null) message = "Can not create FewsTimeSeriesHeader for location, parameter  " + parLoc;
	    	else message = "Can not create FewsTimeSeriesHeader from the key " + header.getClass();
	        log.warn(message);
	    } else{
 	    	String timeSeriesSetEnsembleId = arrayKey.getTimeSeriesSet().getEnsembleId();
    		 if (timeSeriesSetEnsembleId == null){
    			 timeSeriesSetEnsembleId = "main";
    		 }
    		 // For a set with an ensemble id other than main, the first array registers an
    		 // Ensemble and keeps the main member. Each later array gets a new member: with three
    		 // arrays, the second and third get added members.
    		 if ( arrayKey.getEnsembleMember().equals(EnsembleMember.MAIN) &&
    					 ! timeSeriesSetEnsembleId.equals("main") ){
		 		Ensemble ensemble = (Ensemble)this.readKeysMap.get( timeSeriesSetEnsembleId );
		 		if ( ensemble != null ){
		 			EnsembleMember newMember = ensemble.addNewMember();
			 		arrayKey = arrayKey.createCopyNewEnsembleMember( newMember );
		 		}
		 		else{
		 			this.readKeysMap.put( timeSeriesSetEnsembleId, new Ensemble(timeSeriesSetEnsembleId) );
		 		}
	    	 }
	    }
	    return arrayKey;
	}

	/**
	 * Builds a new array of the same kind on the header's time step. Non-equidistant steps copy
	 * all values; equidistant steps snap each time with getNewTime. Returns null when consecutive
	 * snapped times are more than MAX_NUM_TIMESTEPS steps apart, and also for unsupported array
	 * kinds.
	 */
	private TimeSeriesArray createNewArray(FewsTimeSeriesHeader newKey, TimeSeriesArray array, long tolerance) throws OutOfMemoryError
	{
		TimeSeriesArray result = null;
		boolean isGrid = false;
		if(array.isCoverage()) {
			isGrid = true;
			result = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, newKey, newKey.getTimeSeriesSet().getTimeStep(), array.size());
		} else if(array.isScalar()) {
			result = new TimeSeriesArray(newKey, newKey.getTimeSeriesSet().getTimeStep(), array.size());
		} else{
		    log.error("TimeSeriesImport.Error: time series array type '" + array.getClass().getName() + "' not supported.");
		    return result;
		}

		result.setForecastTime(array.getForecastTime());
		// A non-equidistant time step has no cardinal times to snap to, so all values are copied
		// with their own times.
		if(!result.getTimeStep().isEquidistant()) {
			result.putAll(array);
        } else {
            TimeStep timeStep = result.getTimeStep();
            long previousNewTime = 0;
            long previousTime = 0;
            int n = array.size();
            for (int i=0; i < n; i++) {
        		long time = array.getTime(i);
            	// Long.MIN_VALUE means the time is farther from any cardinal time than the
            	// tolerance, and that value is dropped.
            	long newTime = getNewTime(time, timeStep, tolerance);
                if(newTime != Long.MIN_VALUE){
                	// The gap check uses the previous snapped time. Example: on an hourly step,
                	// snapped times that are 100001 hours apart reject the whole array.
                	if ( i > 0 && previousNewTime != Long.MIN_VALUE ){
            			int indx = timeStep.indexOfTime(newTime, previousNewTime);
            			if ( indx > TimeSeriesImport.MAX_NUM_TIMESTEPS){
            				result = null;
            				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            				log.error("The timeserie array in the input file is probably wrong -  there are more than " + 
            						TimeSeriesImport.MAX_NUM_TIMESTEPS + " timesteps between the timestamp " + 
            						dateFormat.format(new Date( previousNewTime )) + " and " +
            						dateFormat.format(new Date( time )) );
            				return result;
            			}
                	}
            		//  Take the nearest value
                    if(previousNewTime == newTime && Math.abs(newTime - previousTime) <= Math.abs(newTime - time) ) {
                        continue;
                    }
                    if( isGrid ){
                        Coverage value = array.getCoverage(i);
                        byte flag = array.getFlag(i);
                        result.putValue(newTime, value, flag);
                    } else {
	                    float value = array.getValue(i);
	                    byte flag = array.getFlag(i);
	                    result.putValue(newTime, value, flag);
                    }
                }
                // A skipped duplicate leaves the previous times in place, so a third input at the
                // same cardinal time is compared with the value that was kept.
                previousNewTime = newTime;
                previousTime = time;
			}
		}
		return result;
	}

	/**
	 * Returns the time itself when it lies on the step. Otherwise it returns the nearer
	 * neighbouring step time if that is within the tolerance, else Long.MIN_VALUE.
	 */
	private long getNewTime(long time, TimeStep timeStep, long tolerance) {
		if(timeStep.isValidTime(time)) {
			return time;
		}
		long nextTime = timeStep.nextTime(time);
		long previousTime = timeStep.previousTime(time);
		long differenceWithNext = nextTime - time;
		long differenceWithPrevious = time - previousTime;
		long closestTime;
		long differenceWithClosest;
		// A tie goes to the next time step.
		if(differenceWithNext <= differenceWithPrevious) {
			closestTime = nextTime;
			differenceWithClosest = differenceWithNext;
		} else {
			closestTime = previousTime;
			differenceWithClosest = differenceWithPrevious;
		}
		// Example: hourly step, time 10:20 and tolerance 30 minutes; 10:00 is 20 minutes away, so
		// 10:00 is returned. With the default tolerance 0 the value is dropped.
		return differenceWithClosest <= tolerance ? closestTime : Long.MIN_VALUE;
	}

	/**
	 * Converts each configured set against the region configuration. One invalid set throws
	 * ValidationException, and the caller skips the whole entry.
	 */
	private TimeSeriesSets getTimeSeriesSet(TimeSeriesSetComplexType[] castorTimeSeriesSets) throws ValidationException {
		TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[castorTimeSeriesSets.length];
		for(int i=0, n = castorTimeSeriesSets.length; i < n; i++) {
			timeSeriesSets[i] = TimeSeriesSet.createFromCastor(castorTimeSeriesSets[i], super.getRegionConfig());
        }
		return new TimeSeriesSets(timeSeriesSets);
	}

	/**
	 * Maps each configured parameter and location pair to its relative start time shift. A shift
	 * that fails validation is logged and stored as RelativePeriod.NEVER.
	 */
	private Map createStartTimeShiftMap(TimeSeriesImporStartTimeShiftComplexType[] startTimeShifts)
	{
		Map map = new HashMap();
		if ( startTimeShifts == null ) return map;
		for (int i=0, n = startTimeShifts.length; i<n; i++){
			String id = startTimeShifts[i].getParameterId().trim();
			Parameter p = new Parameter( id, id, id, null );
			id = startTimeShifts[i].getLocationId().trim();
			Location l = new Location(id);
			ParameterLocation pl = new ParameterLocation( p, l);
			RelativePeriod relativePeriod = RelativePeriod.NEVER;
			try {
				relativePeriod = CastorUtils.createRelativePeriodFromCastor(startTimeShifts[i].getRelativePeriod());
			} catch (ValidationException e) {
				log.error("TimeSeriesImport.Error: error during loading of StartTimeShift map " + e.getMessage() + e);
			}
			map.put(pl, relativePeriod);
		}
		return map;
	}

	/**
	 * Maps parameter-location keys to a tolerance in milliseconds. A location set expands to one
	 * entry per location in it; a missing location and location set, or an unknown set, aborts the
	 * import.
	 */
	private Map createToleranceMap(TimeStampToleranceComplexType[] tolerance) throws WorkflowPluginException
	{
		Map map = new HashMap();
		if ( tolerance == null ) return map;
		for (int i=0, n = tolerance.length; i<n; i++){
		    // Tolerance is the unit's milliseconds times the count. Example: 15 units of minutes
		    // gives 900000 ms.
		    int multiplier = tolerance[i].getUnitCount();
		    TimeUnit timeUnit = TimeUnit.get(tolerance[i].getTimeUnit().toString());
		    String id = tolerance[i].getParameterId().trim();
			Parameter p = new Parameter(id, id, id, null);
			id = tolerance[i].getLocationId();
			if (id == null){
				String setId = tolerance[i].getLocationSetId();
				if (setId == null){
					throw new WorkflowPluginException( "No locationId or locationSetId definede for tollerance map." );
				}
				LocationSet locationSet = super.getRegionConfig().getLocationSets().get(setId);
				if (locationSet == null){
					throw new WorkflowPluginException( "LocationSetId does not exist: " + setId );
				}
				Locations locations = locationSet.getLocations();
			    Iterator iter = locations.iterator();
			    while(iter.hasNext()){
			    	Location l = (Location)iter.next();
					ParameterLocation pl = new ParameterLocation( p, l);
					map.put( pl.key(), new Long( timeUnit.getMillis() * multiplier) );
			    }
			}
			else{
				Location l = new Location(id);
				ParameterLocation pl = new ParameterLocation( p, l);
				map.put( pl.key(), new Long(timeUnit.getMillis() * multiplier) );
			}
		}
		return map;
	}

	/**
	 * Maps each configured parameter to its external unit. The Parameter key carries the
	 * configured cumulative-sum flag, which getKey later recovers.
	 */
	private Map createExternUnitMap(ExternUnit[] externUnits)
	{
		Map map = new HashMap();
		if ( externUnits == null ) return map;
		for (int i=0, n = externUnits.length; i<n; i++){
			String id = externUnits[i].getParameterId().trim();
			Parameter p = new Parameter( id, id, id, null, externUnits[i].getCumulativeSum() );

			String unit = externUnits[i].getUnit();
			map.put( p, unit );
		}
		return map;
	}

	/**
	 * Maps each configured parameter-location pair to whether the reader should ignore GRIB record
	 * times. importTimeSeriesArrays passes the value to the reader.
	 */
	private Map createGRIBRecordTimeIgnoreMap(GribRecordTimeIgnore[] gribRecordTimeIgnores)
	{
		Map map = new HashMap();
		if ( gribRecordTimeIgnores == null ) return map;
		for (int i=0, n = gribRecordTimeIgnores.length; i<n; i++){
			String id = gribRecordTimeIgnores[i].getParameterId().trim();
			Parameter p = new Parameter( id, id, id, null );
			id = gribRecordTimeIgnores[i].getLocationId().trim();
			Location l = new Location(id);
			ParameterLocation pl = new ParameterLocation(p, l);
			Boolean ignore = gribRecordTimeIgnores[i].getIgnore();
			map.put( pl, ignore );
		}
		return map;
	}

	/**
	 * Maps each configured parameter to its interpolate flag. The same map decides which
	 * parameters the content handler caches.
	 */
	private Map createInterpolateSerieMap(InterpolateSerie[] interpolateSerie)
	{
		Map map = new HashMap();
		if ( interpolateSerie == null ) return map;
		for (int i=0, n = interpolateSerie.length; i<n; i++){
			String id = interpolateSerie[i].getParameterId().trim();
			Parameter p = new Parameter( id, id, id, null );
			Boolean interpolate = interpolateSerie[i].getInterpolate();
			map.put( p, interpolate );
		}
		return map;
	}

	/**
	 * Returns the configured folder only when it exists. A missing folder is logged and treated as
	 * not configured, so imported files are deleted instead of moved there.
	 */
	private File getFolder(String folderType, String folderName) {
		File folder = null;
		if(folderName != null) {
	        folder = new File(folderName);
    	    if(!folder.exists()) {
        	    folder = null;
				log.warn(folderType + " folder does not exist " + folderName);
        	}
		}
		return folder;
	}

	/**
	 * Writes the header and, for scalar arrays, each time and value to standard output. For grid
	 * arrays only time stamps without a grid are printed.
	 */
	private void printArrayToConsole(TimeSeriesArray array)
	{
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(array.getHeader() instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        	System.out.println("TimeSeriesSet :" + header.getTimeSeriesSet().toString());
        	System.out.println("TaskRunDescriptor :" + header.getTaskRunDescriptor().toString());
			System.out.println("Forecast time: " + dateFormat.format(new Date(array.getForecastTime())));
		}
    	if(array.isCoverage()) {
        	for (int i=0, n = array.size(); i < n; i++) {
        		long time = array.getTime(i);
        		String datenow = dateFormat.format(new Date(time));
                Coverage gridCoverage = array.getCoverage(i);
                if( gridCoverage == null){
                    System.out.println(datenow + " grid is null");
                }
        	}
    	}
    	else if(array.isScalar()) {
        	for (int i=0, n = array.size(); i < n; i++) {
        		long time = array.getTime(i);
        		String datenow = dateFormat.format(new Date(time));
        		float value = array.getValue(i);
	            System.out.println(datenow + " " + value);
        	}
    	}
    	else{
    	    System.out.println("Unknown type of TimeSeriesArray !");
    	}
	}

	/**
	 * Logs, at debug level, the header of a grid array and the geometry of its first grid: corners
	 * and cell size for regular grids, and columns and rows for every grid.
	 */
	private void logGridTimeSeriesArrayInfo(TimeSeriesArray array)
	{
		StringBuffer message = new StringBuffer("Grid array info \n");
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(array.getHeader() instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        	message.append("TimeSeriesSet " + header.getTimeSeriesSet().toString());
        	message.append("  TaskRunDescriptor " + header.getTaskRunDescriptor().toString());
			message.append("  Forecast time " + dateFormat.format(new Date(array.getForecastTime())));
		}
    	else{
            message.append("No valid FewsTimeSeriesHeader");
    	}
        log.debug(message.toString());

        if(array.size() > 0) {
        	Coverage gridCoverage = array.getCoverage(0);
            if( gridCoverage != null ){
                Geometry gridDef = gridCoverage.getGeometry();
                if( gridDef.getType().isRegularGrid()) message = new StringBuffer("Regular grid geometry \n");
                else message = new StringBuffer("Irregular grid geometry \n");
                message.append("Name " + gridDef.getType().getName() + ", ");
                message.append("GeoDatum " + gridDef.getGeoDatum() + ", ");
                if( gridDef.getType().isRegularGrid()) {
                    message.append("NorthWest " + gridDef.getNorthWest() + ", ");
                    message.append("SouthEast " + gridDef.getSouthEast() + ", ");
                    message.append("CellHeight " + gridDef.getCellHeight() + ", ");
                    message.append("CellWidth " + gridDef.getCellWidth() + ", ");
                }
                message.append("Cols " + gridDef.getCols() + ", ");
                message.append("Rows " + gridDef.getRows() + ", ");
                log.debug(message.toString());
            } else{
                log.debug("no grid available in the first element of the tms array");
            }
        }
	}

	/**
	 * Collects the external ids the id map gives for every header's parameter, location and
	 * ensemble member. A HashSet removes duplicates, so the order of the result is not defined.
	 */
	public ExternalId[] getIdsExternal(FewsTimeSeriesHeaders headers, IdMap idMap) {

	    HashSet externalIdsSet = new HashSet();
        for (Iterator i = headers.iterator(); i.hasNext();) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) i.next();
            EnsembleMember ensembleMember = header.getEnsembleMember();
            Ensemble ensemble = new Ensemble( ensembleMember );
            Parameter parameter = header.getParameter();
            Location location = header.getLocation();
            ExternalId[] externalIds = idMap.getExternalIds( parameter, location, ensemble );
            for ( int j=0;  j< externalIds.length; j++ ){
                ExternalId externalId = externalIds[j];
                externalIdsSet.add( externalId );
            }
        }
        return (ExternalId[])(ExternalId[]) externalIdsSet.toArray(new ExternalId[externalIdsSet.size()]);
    }

	/**
	 * Resolves an external parameter and location through the id map to the internal
	 * ParameterLocation. importTimeSeriesArrays checks the result for null.
	 */
	public ParameterLocation getParameterLocation(IdMap idMap, String externalParameterId, String externalLoactionId) {
        return idMap.getParameterLocation(externalParameterId, externalLoactionId);
    }

	/**
	 * Registers with the handler the ids of parameters flagged cumulative in the extern unit map
	 * and of parameters configured to interpolate.
	 */
	private void addCachedParametersIds(TimeSeriesImportContentHandler handler, Map externUnitMap, Map interpolateSerie) {
		for (Iterator iter = externUnitMap.keySet().iterator(); iter.hasNext();) {
			Parameter par = (Parameter) iter.next();
			if (par.isCumulativeSum()) handler.addCachesParameterId(par.getId());
		}
		for (Iterator iter = interpolateSerie.keySet().iterator(); iter.hasNext();) {
			Parameter par = (Parameter) iter.next();
			Boolean interpolate = (Boolean) interpolateSerie.get(par);
			if (interpolate) handler.addCachesParameterId(par.getId());
		}
	}

	/**
	 * Transforms the arrays the content handler cached during the entry and writes them in one
	 * call. An empty collection does nothing, and a write failure is only logged.
	 */
	private void transformAndWriteCachedTimeSeriesArrays(TimeSeriesArrays arrays, Map externUnitMap, Map interpolateSerie) {
        if(arrays.isEmpty()) return;
        log.debug("Perform transformations on the cached arrays and write them to the datastore ...");
        for(int i = 0; i < arrays.size(); i++) {
        	transformTimeSeriesArray(arrays.get(i), externUnitMap, interpolateSerie);
        }
        try {
            timeSeriesView.write(arrays);
		}catch (DataStoreException e) {
			log.warn("TimeSeriesImport.Error: error while writing series to the datastore ");
		}
	}

	/**
	 * Opens a JDBC connection from the configuration: it loads the driver, optionally checks that
	 * the host is reachable, and then connects with or without a user and password.
	 */
	private Connection getDatabaseConnectionFromConfig(TimeSeriesImportGeneralComplexTypeChoice2Sequence2 connectionChoice) throws Exception {
		String driverClass = connectionChoice.getJdbcDriverClass();
		loadDriver(driverClass);
		// The socket test runs before the driver connects, so an unreachable host fails within the
		// configured timeout.
		testConnectionWithTimeout(connectionChoice);
		TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence userPwd =
			connectionChoice.getTimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence();
		// Without user settings, the connection string alone must carry any credentials.
		if(userPwd == null) {
			try {
				return DriverManager.getConnection(connectionChoice.getJdbcConnectionString());
	        }catch(Exception e) {
	        	throw new Exception("Error opening connection " + connectionChoice.getJdbcConnectionString() + "\n" + e.getMessage(), e);
		    }
		}
		TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice pwdChoice =
			userPwd.getTimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice();
		String password = pwdChoice.getPassword();
		// Only a plain password is accepted. Without one the connection attempt throws.
		if(password == null) throw new UnsupportedOperationException("Encrypted password not supported");
		try {
			return DriverManager.getConnection(connectionChoice.getJdbcConnectionString(), userPwd.getUser(), password);
        }catch(Exception e) {
        	throw new Exception("Error opening connection " + connectionChoice.getJdbcConnectionString() + "\n" + e.getMessage(), e);
	    }
	}

	/**
	 * Opens and closes a plain TCP socket to the database host within the configured timeout. It
	 * returns silently when no timeout is configured or the host and port cannot be derived from
	 * the connection string.
	 */
	private void testConnectionWithTimeout(TimeSeriesImportGeneralComplexTypeChoice2Sequence2 connectionChoice) throws Exception {
		if(!connectionChoice.hasJdbcConnectionTimeOutMillis()) return;
		InetSocketAddress socketAddress = getSocketAddress(connectionChoice.getJdbcConnectionString());
		if(socketAddress == null) return; // database - do not know how to make remote connection timeout test for the database
		try {
			Socket s = new Socket();
            s.connect(socketAddress, connectionChoice.getJdbcConnectionTimeOutMillis());
			s.close();
		} catch (NoRouteToHostException e) {
			throw new Exception("No internet/intranet connection available", e);
		} catch(UnknownHostException e) {
			throw new Exception("Host does not exist:" + socketAddress.getHostName());
		} catch (IOException e) {
			throw new Exception("Can not read from:" + socketAddress.getHostName() + ":" + socketAddress.getPort() + " " + e.getMessage());
		}
	}

	/**
	 * The ADO bridge driver is registered through AdoUtils. Any other driver class is loaded by
	 * name so that it registers itself with DriverManager, the usual JDBC pattern.
	 */
	private void loadDriver(String driverClass) throws Exception {
		if(driverClass.equals("com.inzoom.jdbcado.Driver")) AdoUtils.register();
		else {
			try {
				Class.forName(driverClass).toString();
		    } catch (Exception e) {
		    	throw new Exception("Loading driver " + driverClass + " failed \n" + e.getMessage(),e);
			}
		}
	}

	/**
	 * Derives the database host and port from the connection string, which is lowercased first. It
	 * returns null when no host or port can be found, and the caller then skips the socket test.
	 */
	private InetSocketAddress getSocketAddress(String jdbcConnectionString) throws Exception {
		String lower = jdbcConnectionString.toLowerCase();
		if(lower.startsWith("jdbc:izmado")) { // only support given driver
			// Example: data source=dbhost,1500; gives host dbhost and port 1500. Without a comma
			// the port defaults to 1433.
			String hostPlusPort = TextUtils.getTextBetween(lower, "data source=", ";");
			String portText = TextUtils.rightFrom(hostPlusPort, ',');
			String hostName = portText == null ? hostPlusPort : TextUtils.leftFrom(hostPlusPort, ',');
			int port = portText == null ? 1433 : Integer.parseInt(portText);
			return new InetSocketAddress(hostName, port);
		}
		URI uri = new URI(lower.substring("jdbc:".length()));
		if(uri.getHost() == null) return null;
		int port = uri.getPort() == -1 && lower.startsWith("jdbc:mysql:") ?  3306 : uri.getPort(); // without a port the default mysql port is assumed for mysql
		if(port == -1) return null;
		return new InetSocketAddress(uri.getHost(), port);
	}

	/**
	 * Opens a file-based database through DatabaseManager, choosing the driver by the mdb or fdb
	 * extension. A connection failure is rethrown as an IOException with the original cause
	 * attached.
	 */
	private Connection getDatabaseConnectionFromFile(File file) throws IOException {
		// hardcoded mdb and fdb support
		Properties props = new Properties();
		String ext = FileUtils.getFileExt(file);
		if("mdb".equalsIgnoreCase(ext)) {
			props.setProperty("driver", MsAccessDatabaseDriver.class.getName());
			props.setProperty("file", file.getPath());
		} else if("fdb".equalsIgnoreCase(ext)) {
			props.setProperty("driver", FirebirdConnection.class.getName());
			props.setProperty("file", file.getPath());
		}
		try {
			ExtendedConnection res = DatabaseManager.createConnection(props);
			res.connect();
			return res;
		}catch (Exception e) {
			IOException ioException = new IOException("Can not make the connection to database:" + file);
			ioException.initCause(e);
			throw ioException;
		}
	}

	/**
	 * Recognises, case-insensitively, the URI schemes handled by the VFS import. Any other folder
	 * text is treated as a local path.
	 */
	private boolean isUri(String text) {
		String s = text.toLowerCase();
		if(s.startsWith("sftp://"))return true;
		else if(s.startsWith("ftp://"))return true;
		else if(s.startsWith("zip://"))return true;
		else if(s.startsWith("jar://"))return true;
		else if(s.startsWith("tar://"))return true;
		else if(s.startsWith("tgz://"))return true;
		else if(s.startsWith("tbz2://"))return true;
		else if(s.startsWith("gz://"))return true;
		else if(s.startsWith("bz2://"))return true;
		else if(s.startsWith("http://"))return true;
		else if(s.startsWith("webdav://"))return true;
		else if(s.startsWith("smb://"))return true;
		else if(s.startsWith("mime://"))return true;
		return false;
	}
}
