/*
 * Imports time series from Hymos transfer .mdb files into the data store, one configured import
 * entry at a time. run unmarshals the module configuration and, for each import entry, loads the
 * id map, unit conversions and flag conversions into fields. It then builds the time series sets,
 * resolves the import directory and calls importHymos. importHymos reads those fields, so they
 * must already be set for the current entry when it is called. Each file is parsed through an MS
 * Access connection into a shared content handler, and a file is deleted only after it has been
 * parsed.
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
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.jdbc.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.lib.hymos.transferdb.HymosTransferDbTimeSeriesParser;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Imports time series from Hymos transfer database (.mdb) files into the FEWS data store.
 * Successfully imported files are deleted from the import directory.
 */
@Deprecated
public class HymosTransferDbImportRun implements WorkflowPlugin {
    private static final Logger log = Logger.getLogger(HymosTransferDbImportRun.class);

    /**
     * These fields carry state from run into importHymos; idMap, unitConversions and
     * flagConversions are overwritten for each import entry, so they hold only the entry being
     * processed.
     */
    private DataStore dataStore;
    private TaskRunDescriptor taskRunDescriptor = null;
    private IdMap idMap = null;
    private UnitConversions unitConversions = null;
    private FlagConversions flagConversions = null;
    private HymosTransferDbImportRunComplexType config = null;
    private RegionConfig regionConfig = null;
    private TimeSeriesView timeSeriesView = null;

    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile moduleConfigFile) throws Exception {
        // A missing configuration file is fatal, since every import entry comes from it.
        if (moduleConfigFile == null) throw new Exception("Could not get configuration for " + moduleInstanceDescriptor);
        this.taskRunDescriptor = taskRunDescriptor;

        if (log.isInfoEnabled())
            log.info("HymosTransferDbImport.Started: for Task - " + taskRunDescriptor);

        regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        config = (HymosTransferDbImportRunComplexType) moduleConfigFile.unmarshal(HymosTransferDbImportRunComplexType.class, taskRunDescriptor);

        int importCount = config.get_importCount();

        this.dataStore = dataStore;
        // One view is created per run and shared by every import entry and every file.
        this.timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);

        TaskRunTime runTime = taskRunDescriptor.getRunTime();
        for (int i = 0; i < importCount; i++) {
            HymosTransferDbImportRunTaskComplexType taskConfig = config.get_import(i);

            idMap = runTime.getIdMap(taskConfig.getIdMapId());
            unitConversions = runTime.getUnitConversions(taskConfig.getUnitConversionsId());
            flagConversions = runTime.getFlagConversions(taskConfig.getFlagConversionsId());

            TimeSeriesSetComplexType[] timeSeriesSetComplexTypes = taskConfig.getTimeSeriesSet();
            TimeSeriesSets timeSeriesSets;
            try {
                // A validation failure in the configured sets aborts the whole run instead of
                // skipping this entry; the sets are interpreted in the workflow's time zone.
                timeSeriesSets = TimeSeriesSets.createFromCastor(
                        timeSeriesSetComplexTypes, regionConfig, runTime.getWorkflowDescriptor().getTimeZone());
            } catch (ValidationException e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }

            File importDir = replaceTags(taskConfig.getImportDirectory());

            importHymos(importDir, timeSeriesSets);
        }
    }

    private void importHymos(File importDir, TimeSeriesSets timeSeriesSets) throws Exception {
        File[] files = importDir.listFiles(FileUtils.getExtFilter("mdb"));
        // A missing directory (null listing) or one without .mdb files is not an error; the entry
        // is skipped and no content handler is opened.
        if (files == null || files.length == 0) {
            return;
        }

        // One content handler serves all files in the directory and is closed in the outer finally
        // after the last file, whether or not any file failed.
        final TimeSeriesImportContentHandler timeSeriesImportContentHandler
                = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
        try {
            timeSeriesImportContentHandler.setTimeSeriesSets(timeSeriesSets);
            timeSeriesImportContentHandler.setIdMap(idMap);
            timeSeriesImportContentHandler.setUnitConversions(unitConversions);
            timeSeriesImportContentHandler.setFlagConversions(flagConversions);

            for (int j = 0; j < files.length; j++) {
                try {
                    File file = files[j];

                    final HymosTransferDbTimeSeriesParser hymosTransferDbParser = new HymosTransferDbTimeSeriesParser();
                    // The connection is closed before its data source, each in its own finally
                    // block, so both are released even when parsing throws.
                    final ExtendedDataSource dataSource = new MsAccessExtendedDataSource.Builder().setMdb(file).create();
                    try {
                        final Connection connection = dataSource.getConnection();
                        try {
                            hymosTransferDbParser.parse(connection, timeSeriesImportContentHandler);
                        } finally {
                            connection.close();
                        }
                    } finally {
                        dataSource.close();
                    }

                    // Reached only when parsing and both closes succeeded; a file that failed
                    // stays in the directory, so a later run lists it again.
                    file.delete();

                } catch (Exception e) {
                    // A failure for one file is logged as a warning and the loop moves on to the
                    // next file.
                    log.warn("HymosTranserDbImport.Warn: " + ExceptionUtils.getMessage(e), e);
                }
            }
        } finally {
            timeSeriesImportContentHandler.close();
        }
    }

    /**
     * Expands %-delimited tags in the configured directory: %REGION_HOME% becomes the region
     * directory and %APP_HOME% the application directory, while the translator returns any other
     * tag name as it stands. A ParseException from malformed tags is rethrown unchecked.
     */
    private File replaceTags(String importDirectoryString) {
        try {
            importDirectoryString = TextUtils.replaceTags(importDirectoryString, '%', '%', new Translator() {
                @Override
                public String translate(String aTag) {
                    if (aTag.equals("REGION_HOME"))
                        return FewsInstance.getRegionDir().toString();
                    if (aTag.equals("APP_HOME"))
                        return App.getDir().toString();
                    return aTag;
                }
            });
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        File importDir = new File(importDirectoryString);
        return importDir;
    }
}
