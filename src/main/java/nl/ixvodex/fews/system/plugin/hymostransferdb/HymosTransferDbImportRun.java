/*
 * Imports time series from HYMOS transfer Access databases into the data store, once for each
 * import task in the module's configuration. run unmarshals the module config and creates one time
 * series view that all tasks share. For each task it loads the id map, unit and flag conversions
 * into fields, builds the time series sets, expands tags in the import directory and calls
 * importHymos. importHymos reads those fields, so it must be called only after they are set for
 * the current task. Each .mdb is parsed through a GMT Access data source into an import content
 * handler and deleted once parsing succeeds. A file that fails is logged and left in place.
 */
package nl.ixvodex.fews.system.plugin.hymostransferdb;

import java.io.File;
import java.sql.Connection;
import java.text.ParseException;

import nl.ixvodex.fews.castor.HymosTransferDbImportRunComplexType;
import nl.ixvodex.fews.castor.HymosTransferDbImportRunTaskComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.lib.hymos.transferdb.HymosTransferDbTimeSeriesParser;
import nl.ixvodex.libx.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

@Deprecated
public class HymosTransferDbImportRun implements WorkflowPlugin   {
	private final static Logger log = Logger.getLogger(HymosTransferDbImportRun.class);

	/**
	 * These fields are instance state rather than parameters: dataStore and timeSeriesView are set
	 * once per run, and idMap, unitConversions and flagConversions are overwritten on every task
	 * iteration.
	 */
	private DataStore dataStore;
	private TaskRunDescriptor taskRunDescriptor = null;
	private IdMap idMap = null;
	private UnitConversions unitConversions = null;
	private FlagConversions flagConversions = null;
	private HymosTransferDbImportRunComplexType config = null;
	private RegionConfig regionConfig = null;
	private TimeSeriesView timeSeriesView = null;
	
	/**
	 * Runs the hymostransfer import for this run.
	 * <p>
	 * @param dataStore the data store to import in
	 * @param taskRunDescriptor the task run descriptor containing run information 
	 * @param moduleInstanceDescriptor module instance descriptor to run
	 * @param ensemble the ensemble to run for 
	 * @throws Exception if a problems occurs during the import.
	 */	
	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, 
		ModuleInstanceDescriptor moduleInstanceDescriptor,
		Ensemble ensemble) throws Exception {
		
		this.taskRunDescriptor = taskRunDescriptor;
		
		log.info("HymosTranserDbImport.Started: for Task - " + taskRunDescriptor);
		ActiveConfigFiles activeConfigFiles = this.taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles();
		ConfigFile moduleConfigFile = activeConfigFiles.getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
		regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		
		// Without an active config file for this module instance there is nothing to unmarshal, so
		// the run stops before any import.
		if (moduleConfigFile == null) {
			String msg = "Can not find Module configuration file"+ moduleInstanceDescriptor;
			log.error(msg);
			throw new WorkflowPluginException(msg);
		}
		
		config = moduleConfigFile
				.unmarshal(HymosTransferDbImportRunComplexType.class, taskRunDescriptor);
		
		int importCount = config.get_importCount();
		
		this.dataStore = dataStore;
		// The view is created once and passed to every task's content handler, so all tasks write
		// through the same view.
		timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		for (int i = 0; i < importCount; i++) {
			HymosTransferDbImportRunTaskComplexType taskConfig = config.get_import(i);
			
			idMap = taskRunDescriptor.getIdMap(taskConfig.getIdMapId());
			unitConversions = taskRunDescriptor.getUnitConversions(taskConfig.getUnitConversionsId());
			flagConversions = taskRunDescriptor.getFlagConversions(taskConfig.getFlagConversionsId());
			TimeSeriesSetComplexType[] timeSeriesSetComplexTypes = taskConfig.getTimeSeriesSet();
			TimeSeriesSets timeSeriesSets;
            try {
                // The time series sets are resolved against the default region config using the
                // workflow's time step time zone. A ValidationException is rethrown as a
                // WorkflowPluginException.
                timeSeriesSets = TimeSeriesSets.createFromCastor(timeSeriesSetComplexTypes, regionConfig, taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
            } catch (ValidationException e) {
                throw new WorkflowPluginException(e.getMessage(),e);
            }
			
			File importDir = replaceTags(taskConfig.getImportDirectory());
			importHymos(importDir, timeSeriesSets);
		}
	}
	
	/**
	 * Imports all mdb files in the given import directory.
	 * Each successfully parsed file is deleted afterwards;
	 * failures are logged per file.
	 */
	private void importHymos(File importDir, TimeSeriesSets timeSeriesSets) throws Exception {
		// File.listFiles returns null when the path is not a readable directory. That case and an
		// empty directory both return quietly, so a missing import directory is not an error.
		File[] files = importDir.listFiles(FileUtils.getExtFilter("mdb"));
		if (files == null || files.length == 0)
			return;

		// One handler serves every file of this task and carries the task's sets and conversions.
		// The finally block below closes it even if a setter throws.
		TimeSeriesImportContentHandler timeSeriesImportContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
		try {
			timeSeriesImportContentHandler.setTimeSeriesSets(timeSeriesSets);

			timeSeriesImportContentHandler.setIdMap(idMap);
			timeSeriesImportContentHandler.setUnitConversions(unitConversions);
			timeSeriesImportContentHandler.setFlagConversions(flagConversions);

			for (int j = 0; j < files.length; j++) {
				try {
					File file = files[j];
					HymosTransferDbTimeSeriesParser hymosTransferDbParser = new HymosTransferDbTimeSeriesParser();
					// Dates in the Access file are read as GMT.
					ExtendedDataSource dataSource = new MsAccessExtendedDataSource(file, DateUtils.GMT);
					try {
						Connection connection = dataSource.getConnection();
						try {
							hymosTransferDbParser.parse(connection, timeSeriesImportContentHandler);
						} finally {
							connection.close();
						}
					} finally {
						dataSource.close();
					}
					// The file is deleted only after parsing and both closes succeed, so a failed
					// file stays in the directory for a later run.
					file.delete();
				} catch (Exception e) {
					// Any failure for one file is logged as a warning and the loop moves on to the
					// next file.
					log.warn("HymosTranserDbImport.Warning: "+ ExceptionUtils.getMessage(e), e);
				}
			}
		} finally {
			timeSeriesImportContentHandler.close();
		}
	}

	/**
	 * Expands %TAG% placeholders in the configured directory: REGION_HOME becomes the region
	 * directory and APP_HOME the application directory. Any other tag is replaced by its own name.
	 * For example, "%REGION_HOME%/Import/hymos" resolves to that path under the region directory.
	 * A ParseException from tag parsing is rethrown unchecked.
	 */
	private File replaceTags(String importDirectoryString) {
		try {
			importDirectoryString = TextUtils.replaceTags(importDirectoryString, '%','%', new Translator() {
				@Override
				public String translate(String aTag) {
					if (aTag.equals("REGION_HOME")) {
						return FewsInstance.getRegionDir().toString();
					} else if (aTag.equals("APP_HOME")){
						return App.getDir().toString();
					} else {
						return aTag;
					}
				}
			});
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		
		File importDir = new File (importDirectoryString);
		return importDir;
	}
}
