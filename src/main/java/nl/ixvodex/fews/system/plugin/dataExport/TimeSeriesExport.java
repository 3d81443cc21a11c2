/*
 * Exports time series from the data store to files as one workflow step, driven by an unmarshalled
 * export configuration that can hold several export elements. run prepares the shared state
 * (configuration, a time series view and time zero), then exportData handles each element on its
 * own. It resolves the format and options and builds a file name that starts with a temporary
 * prefix. It then reads the configured time series sets and writes them through a serializer,
 * chosen by type name or loaded by class name, or else through a deprecated writer. On success it
 * renames the output to drop the temporary prefix, so finished files appear under their final
 * names only after writing ends.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.AdditionComplexType;
import nl.ixvodex.fews.castor.ExportFileNameComplexType;
import nl.ixvodex.fews.castor.HeaderItemComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType;
import nl.ixvodex.fews.castor.TimeSeriesExportRun;
import nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType;
import nl.ixvodex.fews.pi.PiMapStackSerializer;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdController;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.timeseriesserializers.MenyanthesTimeSeriesSerializer;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.JavaProcess;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Workflow plugin whose instance fields are filled by run and then read by exportData and its
 * helpers, so run must be the entry point.
 */
public class TimeSeriesExport extends AbstractWorkflowPlugin implements WorkflowPlugin {
    private static final Logger log = Logger.getLogger(TimeSeriesExport.class);
    /**
     * Task run time zero, set in run before any export; used for file-name formatting and handed
     * to the TSD writer and to the Fliwas and SHEF serializers.
     */
    private long timeZero;
    /**
     * Parsed export configuration; null until init has run.
     */
    private TimeSeriesExportRun exportRun;
    /**
     * View used for every read; its forecast search period is reset by each export element before
     * reading, so a value left over from the previous element never leaks into the next.
     */
    private TimeSeriesView timeSeriesView;
    @Deprecated
    private LinkedHashMap<String, String> metadata;
    /**
     * Formats forecast times as a file extension; the static pattern below is initialised at class
     * load, before any instance field, so this forward reference is valid.
     */
    private DateFormat forecastDateFormat = new SimpleDateFormat(FORECAST_DATE_FORMAT_PATTERN);
    private static final String FORECAST_DATE_FORMAT_PATTERN = "yyyyMMddHH";

    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws Exception {
        // Order matters: super.init must come first because init reads the config file and task
        // run descriptor through the base class, and timeSeriesView and timeZero must be set
        // before exportData uses them.
        log.info("Started timeseries export " + moduleInstanceDescriptor.getName());
        // initialise all new descriptors
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        init(dataStore);
        timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        timeZero = taskRunDescriptor.getTime0();
        // write output data
        exportData();

        log.info("Finished timeseries export " + moduleInstanceDescriptor.getName());
    }


    /**
     * Processes the export elements in configuration order. Configuration errors in one element
     * are logged and that element is skipped with continue, so the rest are still exported;
     * exceptions not caught here propagate out of run.
     */
    private void exportData() throws Exception {
        TimeSeriesExportRunComplexType[] exportRunComplexTypes = exportRun.getExport();
        int n = exportRunComplexTypes.length;
        // for each different file format specified in the config.xml, file export and region specific settings
        for (int i = 0; i < n; i++) {
            // Create variables to hold values from the timeSeriesExportRun file
            TimeSeriesExportGeneralComplexType generalSection = exportRunComplexTypes[i].getGeneral();
            String currentExportType;
            File currentBinDir;
            String currentSerializerClassName;
            {
                // The configuration offers three mutually exclusive ways to name the format: a
                // free export type, a standard enum value, or a serializer class name with an
                // optional bin directory. Only the third sets a class name, which later makes
                // getSerializerFromClass build the serializer instead of getSerializer.
                TimeSeriesExportGeneralComplexTypeChoice exportTypeChoice = generalSection.getTimeSeriesExportGeneralComplexTypeChoice();
                if (exportTypeChoice.getExportType() != null) {
                    currentExportType = exportTypeChoice.getExportType();
                    currentBinDir = null;
                    currentSerializerClassName = null;
                } else if (exportTypeChoice.getExportTypeStandard() != null) {
                    currentExportType = exportTypeChoice.getExportTypeStandard().toString();
                    currentBinDir = null;
                    currentSerializerClassName = null;
                } else {
                    TimeSeriesExportGeneralComplexTypeChoiceSequence sequence = exportTypeChoice.getTimeSeriesExportGeneralComplexTypeChoiceSequence();
                    currentSerializerClassName = sequence.getSerializerClassName();
                    // The class name doubles as the export type so the log and error messages
                    // below still have a name to show.
                    currentExportType = currentSerializerClassName;
                    currentBinDir = sequence.getBinDir() == null ? null : new File(sequence.getBinDir());
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("Started exportType " + currentExportType);
            }

            TimeZone exportTimeZone = CastorUtils.createTimeZoneFromCastor(generalSection.getExportTimeZone());
            // Stays a Float NaN unless configured; a numeric value takes precedence over the
            // string form, and the string is trimmed but kept as text here and parsed only in
            // ExportTimeSeries.
            Object exportMissingValue = Float.NaN;
            TimeSeriesExportGeneralComplexTypeChoice2 missingValueChoice = generalSection.getTimeSeriesExportGeneralComplexTypeChoice2();
            if (missingValueChoice != null) {
                if (missingValueChoice.hasExportMissingValue()) {
                    exportMissingValue = new Float(missingValueChoice.getExportMissingValue());
                } else if (missingValueChoice.getExportMissingValueString() != null) { // the choice also holds the folder
                    exportMissingValue = missingValueChoice.getExportMissingValueString().trim();
                }
            }
            boolean omitMissingValues = false;
            if (generalSection.hasOmitMissingValues()) {
                omitMissingValues = generalSection.getOmitMissingValues();
            }

            boolean convertDatum = false;
            if (generalSection.hasConvertDatum()) {
                convertDatum = generalSection.getConvertDatum();
            }

            //  Create the files to write the data
            long currentTime = System.currentTimeMillis();
            File file = null;
            String tmpPrefix = null;
            String taskIdStr = getTaskRunDescriptor().getTaskDescriptor().getId();
            // Characters not valid in a file name are replaced by '_' before the task id is
            // substituted for %TASK_ID% in the folder path.
            taskIdStr = FileUtils.replaceInvalidFileNameChars(taskIdStr, '_');
            String exportFolder = generalSection.getFolder().replaceAll("%TASK_ID%", taskIdStr);
            final File folder = getExportFolder(exportFolder);
            // The temporary prefix is formatted with time zero; a null result, from an invalid
            // prefix configuration, leaves file null so the element is skipped below.
            tmpPrefix = getTemporaryPrefix(generalSection.getExportFileName().getTemporaryPrefix(),
                                           timeZero, currentTime, exportTimeZone);
            if (folder != null && tmpPrefix != null) {
                file = getExportFile(folder, generalSection.getExportFileName(),
                                     tmpPrefix, timeZero, currentTime, exportTimeZone);
            }
            // Null here means a blank or uncreatable folder, an invalid prefix or suffix, or a
            // composed name that is empty apart from the temporary prefix.
            if (file == null) {
                log.error("Exporting for exportType " + currentExportType + " failed because of the errors in the configuration of the export folder/filename");
                continue;
            }

            // check if there is a timeSeriesSet specified in timeSeriesExportRun.xml File
            final TimeSeriesSets sets;
            try {
                // Time series sets are built with the workflow's time-step time zone; a validation
                // failure skips only this element.
                sets = TimeSeriesSet.createFromCastor(exportRunComplexTypes[i].getTimeSeriesSet(), getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
            }
            catch (ValidationException e) {
                log.error("Config.Error:" + ExceptionUtils.getMessage(e), e);
                continue;  // to next export element
            }
            // Either converter set may be null; a configured id that resolves to nothing is logged
            // but the export still goes ahead.
            final UnitConversions unitConversions = getTaskRunDescriptor().getUnitConversions(generalSection.getUnitConversionsId());
            final FlagConversions flagConversions = getTaskRunDescriptor().getFlagConversions(generalSection.getFlagConversionsId());

            // log an error if an invalid unit converter id is used
            if (generalSection.getUnitConversionsId() != null && unitConversions == null)
                log.error("Exporting " + currentExportType + ", unit converter Id does not exist: " + generalSection.getUnitConversionsId());
            // log an error if an invalid flag converter id is used
            if (generalSection.getFlagConversionsId() != null && flagConversions == null)
                log.error("Exporting " + currentExportType + ", flag converter Id does not exist: " + generalSection.getFlagConversionsId());

            boolean validate = false;
            if (generalSection.hasValidate()) validate = generalSection.getValidate();

            // Get metadata information
            TimeSeriesExportMetadataComplexType metaDataSection = exportRunComplexTypes[i].getMetadata();
            // Must run before getSerializer so the MapDPhase serializers receive this element's
            // metadata.
            metadata = getMetaData(currentExportType, metaDataSection);
            IdMap idMap = getTaskRunDescriptor().getIdMap(generalSection.getIdMapId());
            // Starts true because ExportTimeSeries returns the incoming flag unchanged on success
            // and only ever turns it false.
            boolean done = true;

            //get the object for writing files : serializer or writer
            Serializer<TimeSeriesContent> timeSeriesSerializer;
            if (currentSerializerClassName == null) timeSeriesSerializer = getSerializer(currentExportType, validate);
            else timeSeriesSerializer = getSerializerFromClass(currentSerializerClassName, currentBinDir);
            // Optional capabilities are configured on the serializer before it writes: element
            // properties and the task run's time zero.
            if (timeSeriesSerializer instanceof PropertiesConsumer)
                ((PropertiesConsumer) timeSeriesSerializer).setProperties(nl.ixvodex.fews.common.config.CastorUtils.createPropertiesFromCastor(exportRunComplexTypes[i].getProperties(), getConfigFile()));
            if (timeSeriesSerializer instanceof TimeZeroConsumer)
                ((TimeZeroConsumer) timeSeriesSerializer).setTimeZero(getTaskRunDescriptor().getTime0());
            // The deprecated writer is only looked up when no serializer was found; if both are
            // missing the element is skipped.
            TimeSeriesWriter timeSeriesWriter = timeSeriesSerializer == null ? getWriter(currentExportType, file) : null;
            if (timeSeriesSerializer == null && timeSeriesWriter == null) {
                log.error("Config.Error: Export type  " + currentExportType + " is not supported !");
                continue;
            }
            // Remains null unless a valid forecast selection period is configured; null selects
            // the single-file export below.
            long[] forecastTimes = null;
            List<File> exportedFiles = new ArrayList<File>();

            // If a certain Forecast Selection is entered, search for the forecast times first and change the forecast search time accordingly
            RelativePeriodComplexType forecastSelectionPeriod = generalSection.getForecastSelectionPeriod();
            if (forecastSelectionPeriod != null) {
                try {
                    Period forecastPeriod = CastorUtils.createPeriodFromCastor(getTaskRunDescriptor().getTime0(), forecastSelectionPeriod);
                    // The period is set on the view first so getForecastTimes searches only inside
                    // it.
                    timeSeriesView.setForecastSearchPeriod(forecastPeriod);
                    // On an invalid period forecastTimes stays null, so everything is exported to
                    // one file. The rename step then renames that one file.
                    forecastTimes = timeSeriesView.getForecastTimes(sets);
                } catch (ValidationException e) {
                    log.error("Config.Error: forecastSelection Period for export activity not valid:"
                              + ExceptionUtils.getMessage(e), e);
                    // Cleared so later reads are not limited by a period that failed to build.
                    timeSeriesView.setForecastSearchPeriod(null);
                }
            } else {
                timeSeriesView.setForecastSearchPeriod(null);
            }

            if (timeSeriesSerializer != null) { // new serializer for writing files
                // One file per forecast time; for example, three forecast times give three files,
                // each listed in exportedFiles for the rename step.
                if (forecastTimes != null) {
                    // forecastTimes only filled if forecastSelectionPeriod is not null
                    for (int j = 0; j < forecastTimes.length; j++) {
                        long forecastTime = forecastTimes[j];
                        // A zero-length period makes the next read return only the forecast issued
                        // at exactly this time.
                        Period forecastPeriod = new Period(forecastTime, forecastTime);
                        timeSeriesView.setForecastSearchPeriod(forecastPeriod);

                        //read the time series and export them, stop exporting on the first failure
                        TimeSeriesArrays arrays = timeSeriesView.read(sets);
                        File newfile;
                        if (folder != null && tmpPrefix != null) {
                            // use the same logic as used in non forecast selection
                            newfile = getExportFile(folder, generalSection.getExportFileName(),
                                                    tmpPrefix, forecastTime, currentTime, exportTimeZone);
                        } else {
                            // use the forecast date as file extension
                            String dateString = forecastDateFormat.format(forecastTime);
                            newfile = FileUtils.getFileWithOtherExtension(file.getAbsoluteFile(), dateString);
                        }
                        // The file is recorded before writing so that exportedFiles lines up with
                        // the files attempted.
                        exportedFiles.add(newfile);
                        done = ExportTimeSeries(arrays, currentExportType, exportTimeZone, exportMissingValue,
                                                omitMissingValues, convertDatum, newfile, sets, unitConversions,
                                                flagConversions, idMap, done, timeSeriesSerializer);
                        // On the first failure the loop stops and done is false, so none of the
                        // files written so far lose their temporary prefix.
                        if (!done) break;
                    }
                } else {
                    // if there is no forecast selected
                    TimeSeriesArrays arrays = timeSeriesView.read(sets);
                    done = ExportTimeSeries(arrays, currentExportType, exportTimeZone, exportMissingValue,
                                            omitMissingValues, convertDatum, file, sets, unitConversions,
                                            flagConversions, idMap, done, timeSeriesSerializer);
                }
            } else {  // old writers
                // Deprecated path: the writer was created with the composed file and reads the
                // sets itself.
                done = exportTimeSeriesSet(currentExportType, file, sets, idMap, unitConversions,
                                           flagConversions, exportTimeZone, exportMissingValue, validate, timeSeriesWriter);
            }
            if (done) {
                // Renaming happens only when every write in this element succeeded; on failure the
                // files keep their temporary prefix.
                if (timeSeriesSerializer != null && forecastTimes != null) {
                    // Only the files written by this forecast loop, one per forecast time, are
                    // renamed.
                    int count = exportedFiles.size();
                    for (int t = 0; t < count; t++) {
                        File renamedFile = removeTemporaryPrefix(exportedFiles.get(t), tmpPrefix);
                        if (log.isDebugEnabled()) {
                            log.debug("Finished exporting file: " + renamedFile.getAbsolutePath());
                        }
                    }
                } else {
                    // Otherwise only the single file written by this element is renamed.
                    File renamedFile = removeTemporaryPrefix(file, tmpPrefix);
                    if (log.isDebugEnabled()) {
                        log.debug("Finished exporting file: " + renamedFile.getAbsolutePath());
                    }
                }
            } else {
                log.error("Exporting of the type " + currentExportType + " failed !");
            }
        }
    }

    /**
     * Builds a serializer from a configured class name. Without a bin directory the plugin's own
     * class loader is used and the application bin directory is only named in error messages; with
     * one, a loader is built over that directory from the plugin's loader and a list of package
     * prefixes. Every failure (loader creation, class not found, instantiation, wrong type) is
     * logged and yields null, which exportData then reports as an unsupported type.
     */
    private Serializer<TimeSeriesContent> getSerializerFromClass(String serializerClassName, File binDir) {
        ClassLoader classLoader;
        if (binDir == null) {
            classLoader = getClass().getClassLoader();
            binDir = App.getBinDir();
        } else {
            try {
                classLoader = JavaProcess.getClassLoader(binDir, getClass().getClassLoader(), new String[]{"nl.ixvodex.util", "nl.ixvodex.csf", "org.apache.log4j"});
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                return null;
            }
        }

        Class<?> clz;
        try {
            clz = classLoader.loadClass(serializerClassName);
        } catch (ClassNotFoundException e) {
            log.error("Can not find class " + serializerClassName + " in " + binDir, e);
            return null;
        }
        Object res;
        try {
            // newInstance needs an accessible no-argument constructor; any exception it throws is
            // caught below.
            res = clz.newInstance();
        } catch (Exception e) {
            log.error("Can not create serializer from class " + serializerClassName, e);
            return null;
        }
        // The check is against the raw Serializer type, so the cast below to a TimeSeriesContent
        // serializer is unchecked.
        if (!(res instanceof Serializer)) {
            log.error("Class " + serializerClassName + " should implement a time series serializer interface");
            return null;
        }
        return (Serializer<TimeSeriesContent>) res;
    }

    /**
     * Writes one file with a serializer and returns the incoming done flag, or false if anything
     * threw. For alert MapDPhase types the series are first replaced by their threshold arrays.
     * The wrapped content carries the time zone, conversions, id map, missing value and the datum
     * and omit options for the serializer to apply.
     */
    private boolean ExportTimeSeries(TimeSeriesArrays arrays, String currentExportType, TimeZone exportTimeZone,
                                     Object exportMissingValue, boolean omitMissingValues, boolean convertDatum,
                                     File file, TimeSeriesSets sets, UnitConversions unitConversions,
                                     FlagConversions flagConversions, IdMap idMap, boolean done,
                                     Serializer timeSeriesSerializer) {
        try {
            float missingValue = Float.NaN;
            if (exportMissingValue != null) {
                if (exportMissingValue instanceof Float) {
                    missingValue = (Float) exportMissingValue;
                } else if (exportMissingValue instanceof String) {
                    // A string missing value is parsed to a float here; exportData keeps it as a
                    // string only to carry it this far.
                    missingValue = TextUtils.parseFloat((String) exportMissingValue);
                }
            }
            final boolean exportTypeAlert = isExportTypeAlert(currentExportType);
            // Thresholds are shown on the view only for alert exports, and the flag is set on
            // every call so a previous element's setting never carries over.
            timeSeriesView.setThresholdsVisible(exportTypeAlert);
            if (exportTypeAlert) {
                ThresholdGroups thresholdGroups = getRegionConfig().getThresholdGroups();
                ThresholdValueSets thresholdValueSets = getRegionConfig().getThresholdValueSets();
                // An empty threshold value set collection is only logged; the export continues and
                // every series will then be reported without thresholds.
                if (getRegionConfig().getThresholdValueSets().getCount() == 0) {
                    log.error("Exporting " + currentExportType + ", No Thresholds Value Sets found");
                }
                ThresholdController thresholdController = new ThresholdController(thresholdGroups, thresholdValueSets, getDataStore(), getTaskRunDescriptor(), false);
                arrays = getThresholdTimeSeriesArrays(arrays, thresholdController);
            }
            TimeSeriesExportContent exportContent = new TimeSeriesExportContent(arrays, exportTimeZone, flagConversions,
                                                                                unitConversions, idMap, missingValue,
                                                                                convertDatum, omitMissingValues);
            FileUtils.write(file, exportContent, timeSeriesSerializer);
        }
        catch (Exception e) {
            done = false;
            log.error("Error while exporting file " + file.getAbsolutePath() + "\n" + ExceptionUtils.getMessage(e), e);
        }
        return done;
    }

    /**
     * Replaces each series that has a threshold value set by two new arrays, sharing its header
     * and time step and stretched over its period, which ThresholdController.inspect receives
     * together with the source series and the header's view period. Series without a value set are
     * logged and dropped, so three input series of which one lacks a set give four output arrays,
     * in input order.
     */
    private TimeSeriesArrays getThresholdTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, ThresholdController thresholdController) {
        TimeSeriesArrays thresholdTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
        int nSeries = timeSeriesArrays.size();
        for (int iSeries = 0; iSeries < nSeries; iSeries++) {
            TimeSeriesArray seriesFloatArray = timeSeriesArrays.get(iSeries);
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) seriesFloatArray.getHeader();
            Period inspectionPeriod = fewsTimeSeriesHeader.getViewPeriod();
            final TimeSeriesArray levelCrossingFloatArray = new TimeSeriesArray(fewsTimeSeriesHeader, fewsTimeSeriesHeader.getTimeStep());
            levelCrossingFloatArray.ensurePeriod(seriesFloatArray.getPeriod());
            final TimeSeriesArray maxlevelFloatArray = new TimeSeriesArray(fewsTimeSeriesHeader, fewsTimeSeriesHeader.getTimeStep());
            maxlevelFloatArray.ensurePeriod(seriesFloatArray.getPeriod());
            ThresholdValueSet thresholdValueSet = fewsTimeSeriesHeader.getThresholdValueSet();
            if (thresholdValueSet == null) {
                log.warn(" No Thresholds found for " + fewsTimeSeriesHeader);
            } else {
                thresholdController.inspect(thresholdValueSet, seriesFloatArray, levelCrossingFloatArray, null,
                                            maxlevelFloatArray, fewsTimeSeriesHeader, inspectionPeriod, false);
                thresholdTimeSeriesArrays.add(levelCrossingFloatArray);
                thresholdTimeSeriesArrays.add(maxlevelFloatArray);
            }
        }
        return thresholdTimeSeriesArrays;
    }


    /**
     * By De Morgan this is true only when the type contains both "alert" and "mapdphase",
     * case-insensitively; "Alert MapDPhase" qualifies, "netcdf mapdphase" does not.
     */
    private boolean isExportTypeAlert(String exportType) {
        return (!(!exportType.toLowerCase().contains("alert")
                  || !exportType.toLowerCase().contains("mapdphase")));
    }

    /**
     * Deprecated writer path. Each series read from each set is looked up in the id map and cloned
     * once per external id, with a descriptor built from that id; one internal series mapped to
     * two external ids thus becomes two exported arrays. Returns false when nothing is left to
     * export, when the writer throws a TimeSeriesExportException, or when reading fails.
     */
    @Deprecated
    private boolean exportTimeSeriesSet(String exportType, File file, TimeSeriesSets timeSeriesSets, IdMap idMap,
                                        UnitConversions unitConversions, FlagConversions flagConversion, TimeZone exportTimeZone,
                                        Object exportMissingValue, boolean validate, TimeSeriesWriter timeSeriesWriter) {
        //default - file is not written
        boolean done = false;
        if (log.isDebugEnabled()) {
            log.debug("Writing file: " + file.getAbsolutePath());
        }
        try {
            TimeSeriesArrays exportArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 0);
            //read time series from database
            InternalId internalId = new InternalId();
            ExternalIds externalIds = new ExternalIds();
            int n = timeSeriesSets.size();
            for (int i = 0; i < n; i++) {
                TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
                TimeSeriesArrays dataStoreArrays = timeSeriesView.read(timeSeriesSet);
                int m = dataStoreArrays.size();
                for (int j = 0; j < m; j++) {
                    TimeSeriesArray array = dataStoreArrays.get(j);
                    FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                    internalId.copyFrom(header);
                    idMap.toExternal(internalId, externalIds);
                    // Series with no external id mapping are skipped with a warning rather than
                    // failing the export.
                    if (externalIds.isEmpty()) {
                        StringBuffer message = new StringBuffer();
                        message.append("Could not map ids: parameterId=");
                        message.append(header.getParameter());
                        message.append(", locationId=");
                        message.append(header.getLocation());
                        log.warn(message);
                    } else {
                        int p = externalIds.size();
                        for (int k = 0; k < p; k++) {
                            exportArrays.add(array.clone(createTimeSeriesDescriptor(header, externalIds.get(k),
                                                                                    unitConversions)));
                        }
                    }
                }
            }
            // An empty result returns false, which exportData reports as a failed export, and no
            // file is written.
            if (exportArrays.size() < 1) {
                if (log.isDebugEnabled()) {
                    log.debug("No timeseries to export.");
                }
                return done;
            }
            // Settings must be applied before write, since write reads them.
            timeSeriesWriter.setTimeZone(exportTimeZone);
            timeSeriesWriter.setMissingValue(exportMissingValue);
            timeSeriesWriter.setValidate(validate);
            try {
                timeSeriesWriter.write(exportArrays);
                done = true;
            } catch (TimeSeriesExportException tse) {
                log.error("Error while writing timeseries to the file " + ExceptionUtils.getMessage(tse), tse);
            }
        } catch (DataStoreException e) {
            log.error("Error while exporting timeseries " + ExceptionUtils.getMessage(e), e);
        }
        return done;
    }

    /**
     * Returns the export folder, creating missing directories; null for a blank name or when the
     * folder still does not exist afterwards, which makes exportData skip the element.
     */
    private File getExportFolder(String folderName) {
        File folder = null;
        if (folderName == null || folderName.trim().length() < 1) {
            log.error("Export folder missing or it is configured as an empty string !");
        } else {
            folder = new File(folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (!folder.exists()) {
                log.error("Export.Error: Folder does not exist and/or cannot be created: " + folder.getAbsolutePath());
                return null;
            }
        }
        return folder;
    }

    /**
     * Builds the file name as temporary prefix, then prefix, name and suffix. For example
     * tmpPrefix "tmp", prefix "A_", name "levels.xml" and suffix "_v" give "tmpA_levels.xml_v".
     * Returns null if the prefix or suffix configuration resolves to nothing, or if name, prefix
     * and suffix are all empty; the temporary prefix alone never counts as a name because it is
     * inserted after that check.
     */
    private File getExportFile(File folder, ExportFileNameComplexType fileNameComplexType, String tmpPrefix,
                               long timeZero, long currentTime, TimeZone timeZone) {
        boolean validConfiguration = true;
        StringBuffer composedFileName = new StringBuffer();
        File exportFile = null;
        String name = fileNameComplexType.getName();
        if (name != null && name.trim().length() > 0) {
            composedFileName.append(name);
        }
        if (fileNameComplexType.getPrefix() != null) {
            String prefix = getAdditionToFileName(fileNameComplexType.getPrefix(), timeZero, currentTime,
                                                  timeZone);
            if (prefix != null) {
                composedFileName.insert(0, prefix);
            } else {
                validConfiguration = false;
                log.error("Composing export file name - configuration of the prefix is invalid.");
            }
        }
        if (fileNameComplexType.getSuffix() != null) {
            String suffix = getAdditionToFileName(fileNameComplexType.getSuffix(), timeZero, currentTime,
                                                  timeZone);
            if (suffix != null) {
                composedFileName.append(suffix);
            } else {
                validConfiguration = false;
                log.error("Composing export file name - configuration of the suffix is invalid.");
            }
        }
        if (validConfiguration && composedFileName.length() > 0) {
            composedFileName.insert(0, tmpPrefix);
            exportFile = new File(folder, composedFileName.toString());
        }
        return exportFile;
    }

    /**
     * Returns "tmp" when no temporary prefix is configured, and null, with an error logged, when
     * one is configured but resolves to nothing.
     */
    private String getTemporaryPrefix(AdditionComplexType configuredTmpPrefix, long timeZero,
                                      long currentTime, TimeZone timeZone) {
        String prefix = "tmp";    //tmp default value
        if (configuredTmpPrefix != null)    //if tmpPrefix is not configured the default value is "tmp"
        {
            prefix = getAdditionToFileName(configuredTmpPrefix, timeZero, currentTime, timeZone);
            if (prefix == null) {
                log.error("Composing export file name - configuration of the temporarty prefix is invalid.");
            }
        }
        return prefix;
    }

    /**
     * Strips the prefix from the file name, compared case-insensitively, and renames the file in
     * place; a name that does not start with the prefix is returned unchanged. Returns the new
     * file on success and the original file if renaming fails.
     */
    private File removeTemporaryPrefix(File file, String prefix) {
        String name = file.getName();
        File path = file.getParentFile();
        if (name.length() >= prefix.length() && name.substring(0, prefix.length()).equalsIgnoreCase(prefix)) {
            String newName = name.substring(prefix.length(), name.length());
            File newFile = new File(path, newName);
            // An existing file under the final name is deleted first, because File.renameTo can
            // fail when the target exists.
            newFile.delete();
            if (!file.renameTo(newFile)) {
                log.error("Can not rename temporary file "
                          + file.getAbsolutePath() + "  to the file " + newFile.getAbsolutePath());
                return file;
            }
            return newFile;
        }
        return file;
    }

    /**
     * Unmarshals the export configuration into exportRun; a DataStoreException is rethrown as a
     * WorkflowPluginException, which stops run before any export.
     */
    private void init(DataStore dataStore) throws WorkflowPluginException {
        try {
            exportRun = getConfigFile().unmarshal(TimeSeriesExportRun.class, getTaskRunDescriptor());
        } catch (DataStoreException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        if (log.isDebugEnabled()) {
            log.debug("Finished TimeSeriesExport initialisation");
        }
    }

    @Deprecated
    private TimeSeriesDescriptor createTimeSeriesDescriptor(FewsTimeSeriesHeader header, ExternalId externalId,
                                                            UnitConversions unitConversions) {
        // The data type comes from the parameter type name, and the unit is swapped for the
        // converter's output unit when a converter exists for the header unit; otherwise the
        // stored unit is exported.
        String dataType = header.getParameterType().getName();
        String unit = header.getUnit();

        if (unitConversions != null) {
            UnitConversion unitConverter = unitConversions.getUnitConverter(unit);
            if (unitConverter != null) {
                unit = unitConverter.getOutputUnitType();
            }
        }

        return new TimeSeriesDescriptor(externalId.getLocationId(), externalId.getParameterId(),
                                        dataType, unit, header.getLocationName(), header.getTimeStep(),
                                        header.getViewPeriod());
    }

    /**
     * Resolves one file-name addition in order of precedence: a non-blank simple string, else time
     * zero formatted with its pattern, else the current time formatted with its pattern. Returns
     * null when all three are blank, which callers treat as an invalid configuration.
     */
    private String getAdditionToFileName(AdditionComplexType additionComplexType, long timeZero, long currentTime, TimeZone timeZone) {
        String addition = additionComplexType.getSimpleString();
        if (addition == null || addition.trim().length() < 1) {
            addition = getFormattedDateTime(timeZero, additionComplexType.getTimeZeroFormattingString(), timeZone);
            if (addition == null) {
                addition = getFormattedDateTime(currentTime, additionComplexType.getCurrentTimeFormattingString(),
                                                timeZone);
            }
        }
        return addition;
    }

    /**
     * (1) input parameter : time in millisec.
     * (2) timeZone is in which format the time should be returned.
     * Output parameter: formatted time in string based on the configuration parameter.
     */
    private String getFormattedDateTime(long time, String dateTimeFormatText, TimeZone timeZone) {
        // Null signals a blank pattern so callers can fall back; a malformed pattern makes
        // SimpleDateFormat throw IllegalArgumentException instead.
        String dateTimeString = null;
        if (dateTimeFormatText != null && dateTimeFormatText.trim().length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat(dateTimeFormatText);
            format.setTimeZone(timeZone);
            dateTimeString = format.format(new Date(time));
        }
        return dateTimeString;
    }

    @Deprecated
    private TimeSeriesWriter getWriter(String exportType, File file) {
        TimeSeriesWriter writer = null;
        if (exportType.compareToIgnoreCase("BFG") == 0) {
            writer = new BfgTimeSeriesWriter(file);
        } else if (exportType.compareToIgnoreCase("TSD") == 0) {
            writer = new TsdTimeSeriesWriter(file, timeZero);
        } else if (exportType.compareToIgnoreCase("CSV") == 0) {
            writer = new CsvTimeSeriesWriter(file);
        } else {
            log.error("File type '" + exportType + "' not supported !");
        }
        return writer;
    }

    /**
     * Maps an export type name to a built-in serializer, or returns null when none matches. The
     * order of the tests matters: the first three use substring matching, so a type containing
     * both "netcdf" and "mapdphase" is taken by the first branch before "netcdf-cf" or the alert
     * test is tried. All later names must match exactly, ignoring case; "pi" and "pi 1.2" both
     * produce a PI 1.2 serializer.
     */
    private Serializer<TimeSeriesContent> getSerializer(String exportType, boolean validate) {
        Object o = null;
        if (exportType.toLowerCase().contains("netcdf") && exportType.toLowerCase().contains("mapdphase")) {
            NetcdfMapDPhaseSerializer res = new NetcdfMapDPhaseSerializer();
            res.setMetadata(metadata);
            o = res;
        } else if (exportType.toLowerCase().contains("netcdf-cf")) {
            NetcdfTimeSeriesSerializer res = new NetcdfTimeSeriesSerializer(exportType);
            o = res;
        } else if (exportType.toLowerCase().contains("alert") && exportType.toLowerCase().contains("mapdphase")) {
            AlertMapDPhaseSerializer res = new AlertMapDPhaseSerializer();
            res.setMetadata(metadata);
            o = res;
        } else if (exportType.equalsIgnoreCase("fliwas")) {
            o = new FliwasTimeSeriesSerializer(timeZero, validate);
        } else if (exportType.equalsIgnoreCase("pi")) {
            PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
            piSerializer.setVersion(PiVersion.VERSION_1_2);
            o = piSerializer;
        } else if (exportType.equalsIgnoreCase("pi 1.2")) {
            PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
            piSerializer.setVersion(PiVersion.VERSION_1_2);
            o = piSerializer;
        } else if (exportType.equalsIgnoreCase("pi 1.3")) {
            PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
            piSerializer.setVersion(PiVersion.VERSION_1_3);
            o = piSerializer;
        } else if (exportType.equalsIgnoreCase("pi 1.4")) {
            PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
            piSerializer.setVersion(PiVersion.VERSION_1_4);
            o = piSerializer;
        } else if (exportType.equalsIgnoreCase("pi 1.5")) {
            PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
            piSerializer.setVersion(PiVersion.VERSION_1_5);
            o = piSerializer;
        } else if (exportType.equalsIgnoreCase("pi 1.6")) {
            PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
            piSerializer.setVersion(PiVersion.VERSION_1_6);
            o = piSerializer;
        } else if (exportType.equalsIgnoreCase("SHEF")) {
            ShefTimeSeriesSerializer stss = new ShefTimeSeriesSerializer(timeZero);
            o = stss;
        } else if (exportType.equalsIgnoreCase("grdc")) {
            o = new GrdcTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase("GIN_Export")) {
            o = new GINTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase("iBever")) {
            o = new IbeverTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase("ram")) {
            o = new RamTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase("mam")) {
            o = new MamTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase("dinotuf")) {
            o = new DinoTufTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase("csvdutch")) {
            o = new CsvDutchTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase("csv")) {
            o = new CsvTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase("pi_ascii_map_stack")) {
            o = new PiMapStackSerializer(PiGridFileType.ASCII);
        } else if (exportType.equalsIgnoreCase("pi_usgs_map_stack")) {
            o = new PiMapStackSerializer(PiGridFileType.USGS);
        } else if (exportType.equalsIgnoreCase("pi_pcr_map_stack")) {
            o = new PiMapStackSerializer(PiGridFileType.PCRGRID);
        } else if(exportType.equalsIgnoreCase("menyanthes"))
        {
            o = new MenyanthesTimeSeriesSerializer();
        }
        // The cast is unchecked; null passes through and leaves the choice to getWriter in
        // exportData.
        return (Serializer<TimeSeriesContent>) o;
    }

    @Deprecated
    private LinkedHashMap<String, String> getMetaData(String exportType, TimeSeriesExportMetadataComplexType metaDataSection) {
        if (metaDataSection == null) {
            return null;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        if (exportType.toLowerCase().contains("netcdf") && exportType.toLowerCase().contains("mapdphase")) {
            if (metaDataSection.getNetcdfMapDPhase() != null) {
                Enumeration enumeration = metaDataSection.getNetcdfMapDPhase().enumerateAttribute();
                readMetaData(map, enumeration);
            }
        } else if ((exportType.toLowerCase().contains("alert") && exportType.toLowerCase().contains("mapdphase"))) {
            if (metaDataSection.getAlertMapDPhase() != null) {
                Enumeration enumeration = metaDataSection.getAlertMapDPhase().enumerateAttribute();
                readMetaData(map, enumeration);
            }
        }
        return map;
    }

    @Deprecated
    private void readMetaData(LinkedHashMap<String, String> map, Enumeration enumeration) {
        while (enumeration.hasMoreElements()) {
            HeaderItemComplexType itemComplexType = (HeaderItemComplexType) enumeration.nextElement();
            map.put(itemComplexType.getId(), itemComplexType.getValue());
        }
    }
}
