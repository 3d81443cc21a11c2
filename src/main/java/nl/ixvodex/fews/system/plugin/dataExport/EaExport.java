/*
 * Workflow plugin that exports time series from the data store as EA XML files. run does the base
 * initialisation, then init, which loads the export configuration, the time units and the optional
 * schema validator. run then opens a time series view and calls exportData. exportData handles
 * each configured export entry in turn. It stores that entry's time zone, missing value and flags
 * in fields that exportTimeSeriesSet reads later, so those fields must be set before the call.
 * Each file is written under a temporary-prefixed unique name, renamed without the prefix on
 * success, and then optionally validated.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;

import nl.ixvodex.fews.castor.ExportRun;
import nl.ixvodex.fews.castor.ExportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.common.EaTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.common.TimeUnitConverter;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.SAXException;

/**
 * Export time series to EA xml format.
 * @see nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin
 */
public class EaExport extends AbstractWorkflowPlugin implements WorkflowPlugin {
    private static final Logger log = Logger.getLogger(EaExport.class);

    /**
     * Millisecond-resolution timestamp in the JVM default zone, used only to make file names
     * unique.
     */
    private DateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    /**
     * Entry path inside the schemas jar; it also appears in validation warnings.
     */
    public String schemaFileName = "ea-schemas/EATimeSeriesDataExchangeFormat.xsd";

    private final File schemasZip = new File(App.getBinDir(), "Delft_FEWS_schemas.jar");

    /**
     * Stays null when the schema cannot be loaded, and validation is then skipped.
     */
    private Validator validator;
    /**
     * These three flags are reassigned for every export entry in exportData.
     */
    private boolean validate;
    private boolean exportMissing;
    private boolean exportEmpty;

    private ExportRun exportRun;
    private TimeUnitConverter eaTimeUnits;
    private TimeZone timeZone;
    /**
     * Only read when hasMissingValue is true, so a value left from an earlier entry is never used.
     */
    private float missingValue;
    private boolean hasMissingValue;
    private TimeSeriesView timeSeriesView;

    public EaExport() {
    }

    @Override
    public void run(
        DataStore dataStore,
        TaskRunDescriptor taskRunDescriptor,
        ModuleInstanceDescriptor moduleInstanceDescriptor,
        Ensemble ensemble) throws Exception {
        if (log.isDebugEnabled())
            log.debug("Started EA-export " + moduleInstanceDescriptor.getName());

        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        init(dataStore);

        timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        exportData();

        if (log.isDebugEnabled())
            log.debug("Finished EA-export " + moduleInstanceDescriptor.getName());
    }

    /**
     * A problem with one entry is logged and that entry skipped; the remaining entries are still
     * processed.
     */
    private void exportData() throws Exception {
        if (log.isDebugEnabled())
            log.debug("Started export for task " + super.getTaskRunDescriptor());

        ExportRunComplexType[] exportRuns = exportRun.getExport();

        for (int i = 0, n = exportRuns.length; i < n; i++) {
            String folderText = exportRuns[i].getFolder();
            if (folderText == null) {
                log.error("Export folder missing");
                continue;
            }

            File folder = new File(folderText);
            if (!folder.exists()) {
                log.error("Export folder does not exist, skipping export: " + folder.getAbsolutePath());
                continue;
            }

            // The file count is logged only for the first entry; if that entry's folder cannot be
            // listed, the entry is skipped.
            if (i == 0) {
                File[] files = folder.listFiles();
                if (files == null) {
                    log.error("Export folder can not be listed, skipping export: " + folder.getAbsolutePath());
                    continue;
                }
                String[] args = {String.valueOf(files.length)};
                log.info("EaExport.Filecount: " + "Number of files in Export directory is " + args[0]);
            }

            TimeSeriesSet[] sets;
            try {
                sets = getTimeSeriesSet(exportRuns[i].getTimeSeriesSet());
            } catch (ValidationException e) {
                log.error(e.getMessage(), e);
                continue;
            }

            IdMap idMap = getTaskRunDescriptor().getIdMap(exportRuns[i].getIdMapId());
            UnitConversions unitConversions = getTaskRunDescriptor().getUnitConversions(exportRuns[i].getUnitConversionsId());
            FlagConversions flagConversions = getTaskRunDescriptor().getFlagConversions(exportRuns[i].getFlagConversionsId());

            timeZone = CastorUtils.createTimeZoneFromCastor(exportRuns[i].getExportTimeZone());
            // The assignment stores whether this entry configures a missing value; only then is
            // missingValue replaced.
            if (hasMissingValue = exportRuns[i].hasExportMissingValue())
                missingValue = exportRuns[i].getExportMissingValue();
            // Each flag is true only when the option is present and set to true.
            validate = exportRuns[i].hasValidate() && exportRuns[i].getValidate();
            exportMissing = exportRuns[i].hasExportMissingValues() && exportRuns[i].getExportMissingValues();
            exportEmpty = exportRuns[i].hasExportEmptyHeaders() && exportRuns[i].getExportEmptyHeaders();
            try {
                File file = getFile(folder, exportRuns[i].getExportFilePrefix(), exportRuns[i].getTemporaryFilePrefix());
                // A false result leaves no file renamed and nothing validated; validation runs on
                // the file returned by removeTemporaryPrefix.
                if (exportTimeSeriesSet(file, sets, idMap, unitConversions, flagConversions)) {
                    file = removeTemporaryPrefix(file, exportRuns[i].getTemporaryFilePrefix());
                    if (validate && validator != null)
                        validate(file);
                }
            } catch (WorkflowPluginException e) {
                log.error(e.getMessage(), e);
            }
        }

        if (log.isDebugEnabled())
            log.debug("Finished export");
    }

    /**
     * Returns true when validation is disabled or passes. A schema or IO failure only logs a
     * warning and returns false, and the exported file is kept.
     */
    private boolean validate(File file) {
        if (validate && validator != null) {
            StreamSource source = new StreamSource(file);
            try {
                // The validator is shared across files, so it is reset before each use.
                validator.reset();
                validator.validate(source);
                return true;
            } catch (SAXException e) {
                log.warn("EaExport.Warning: " + "Error occured during export: Validation against XML Schema: " + schemaFileName + " failed due to: " + ExceptionUtils.getMessage(e));
                return false;
            } catch (IOException e) {
                log.warn("Error during validation: " + ExceptionUtils.getMessage(e));
                return false;
            }
        }
        return true;
    }

    /**
     * A null prefix falls back to "tmp", as in getFile. The comparison ignores case, so with
     * prefix "tmp" a file "TMPabc.xml" becomes "abc.xml". A failed rename is logged, and the new
     * File is returned anyway.
     */
    private File removeTemporaryPrefix(File file, String temporaryFilePrefix) {
        String prefix = temporaryFilePrefix;
        if (prefix == null)
            prefix = "tmp";

        String name = file.getName();
        File path = file.getParentFile();

        if (name.substring(0, prefix.length()).equalsIgnoreCase(prefix)) {
            String newName = name.substring(prefix.length(), name.length());
            File newFile = new File(path, newName);
            if (!file.renameTo(newFile)) {
                log.error("Can not rename temporary time series file: " + file.getPath());
            }
            return newFile;
        } else {
            return file;
        }
    }

    /**
     * Returns false when no series qualify, in which case no writer is created and no file is
     * written, and also when reading or writing fails.
     */
    private boolean exportTimeSeriesSet(File file, TimeSeriesSet[] timeSeriesSets, IdMap idMap, UnitConversions unitConversions, FlagConversions flagConversions) throws WorkflowPluginException {
        // Each series read from a set may yield several exported series, one per external id that
        // the id map gives. Series with no mapping are logged and dropped. Any exception from
        // reading, building or writing is logged and turned into false, so the caller neither
        // renames nor validates.
        if (log.isDebugEnabled())
            log.debug("Writing file: " + file.getAbsolutePath());

        // Created once and refilled for each series through copyFrom and toExternal.
        InternalId internalId = new InternalId();
        ExternalIds externalIds = new ExternalIds();

        try {
            // Collects the cloned series, each carrying an EaTimeSeriesHeader built from the
            // source header.
            TimeSeriesArrays exportArrays = new TimeSeriesArrays(EaTimeSeriesHeader.class, 0);
            for (int i = 0; i < timeSeriesSets.length; i++) {
                TimeSeriesSet timeSeriesSet = timeSeriesSets[i];
                TimeSeriesArrays dataStoreArrays = timeSeriesView.read(timeSeriesSet);
                for (int j = 0, n = dataStoreArrays.size(); j < n; j++) {
                    TimeSeriesArray array = dataStoreArrays.get(j);
                    //check if the time series is empty
                    if (!exportEmpty && !array.containsNonMissingValue())
                        continue;

                    FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                    internalId.copyFrom(header);
                    idMap.toExternal(internalId, externalIds);
                    if (externalIds.isEmpty()) {
                        StringBuffer message = new StringBuffer();
                        message.append("Could not map ids: parameterId=");
                        message.append(header.getParameter());
                        message.append(", locationId=");
                        message.append(header.getLocation());
                        log.warn(message.toString());
                    } else {
                        for (int k = 0, l = externalIds.size(); k < l; k++) {
                            ExternalId externalId = externalIds.get(k);
                            EaTimeSeriesHeader newHeader = new EaTimeSeriesHeader(header);
                            newHeader.setLocationId(externalId.getLocationId());
                            newHeader.setParameterId(externalId.getParameterId());
                            newHeader.setQualifierIds(externalId.getQualifierIds());
                            newHeader.setDataType(getEaDataType(header.getParameterType()));
                            newHeader.setTimeUnit(getEaTimeUnit(timeSeriesSet));
                            // A clone is made per external id, so one stored series can appear
                            // several times with different ids.
                            exportArrays.add(array.clone(newHeader));
                        }
                    }
                }
            }
            if (exportArrays.isEmpty()){
                if(log.isDebugEnabled())
                    log.debug("None of the time series specified contain data - an export file will not be created");
        		return false;
            }
            EaTimeSeriesWriter eaWriter;
            // Conversions are applied only when both unit and flag conversions are configured; if
            // either is missing, the plain writer is used.
            if (unitConversions != null && flagConversions != null)
                eaWriter = new EaTimeSeriesWriter(file, unitConversions, flagConversions);
            else
                eaWriter = new EaTimeSeriesWriter(file);
            try {
                eaWriter.setTimeZone(timeZone);
                if (hasMissingValue)
                    eaWriter.setMissingValue(missingValue);
                eaWriter.setExportMissingValue(exportMissing);
                eaWriter.write(exportArrays);
            } finally {
                // Closing in finally releases the file even when write throws; the exception then
                // reaches the outer catch.
                eaWriter.close();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }

        if (log.isDebugEnabled())
            log.debug("Finished exporting file: " + file.getAbsolutePath());

        return true;
    }

    /**
     * Maps the parameter type to the EA label; ACCUMULATIVE becomes "Cumulative Total", and null
     * or any unlisted type becomes "Instantaneous".
     */
    private static String getEaDataType(ParameterType dataType) {
        if (dataType == null)
            return "Instantaneous";

        switch (dataType) {
        case ACCUMULATIVE:
            return "Cumulative Total";
        case MEAN:
            return "Mean";
        case INSTANTANEOUS:
            return "Instantaneous";
        default:
            return "Instantaneous";
        }
    }

    /**
     * An equidistant step passes its length in milliseconds, e.g. an hourly step passes 3600000;
     * any other step passes 0 to the region's time unit converter.
     */
    private String getEaTimeUnit(TimeSeriesSet timeSeriesSet) {
        TimeStep timeStep = timeSeriesSet.getTimeStep();
        if (timeStep.isEquidistantMillis())
            return eaTimeUnits.getEaTimeUnit(timeStep.getStepMillis());
        else
            return eaTimeUnits.getEaTimeUnit(0L);
    }

    /**
     * The name is temp prefix, then export prefix, then timestamp and ".xml". With no temp prefix
     * and prefix "ea_" the file is "tmpea_<timestamp>.xml", and it will be renamed to
     * "ea_<timestamp>.xml". The loop repeats until neither name exists, producing a new name once
     * the millisecond clock advances.
     */
    private File getFile(File folder, String prefix, String tmpPefix) {
        File tmpfile;
        File file;
        String tmpprefix;
        do {
            long currentTime = System.currentTimeMillis();
            StringBuffer tmpName = new StringBuffer();
            if (tmpPefix != null) {
                tmpprefix = tmpPefix;
                tmpName.append(tmpPefix);
            } else {
                tmpprefix = "tmp";
                tmpName.append("tmp");
            }
            if (prefix != null) {
                tmpName.append(prefix);
            }
            tmpName.append(dateTimeFormat.format(new Date(currentTime)));

            tmpName.append(".xml");
            String fileName = tmpName.toString();
            tmpfile = new File(folder, fileName);
            file = new File(folder, fileName.substring(tmpprefix.length()));
        } while (tmpfile.exists() || file.exists());
        return tmpfile;
    }

    /**
     * A configuration that cannot be unmarshalled aborts the run. A schema that cannot be loaded
     * only logs a warning and leaves validator unset.
     */
    private void init(DataStore dataStore) throws WorkflowPluginException {
        try {

            exportRun = getConfigFile().unmarshal(ExportRun.class, getTaskRunDescriptor());
        } catch (DataStoreException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        eaTimeUnits = super.getRegionConfig().getTimeUnits();
        try {
            validator = getValidator();
        } catch (SAXException e) {
            log.warn("Can not find validation schema " + schemaFileName);
        }

        if (log.isDebugEnabled())
            log.debug("Finished EaExport initialisation");
    }

    /**
     * Converts every configured set using the workflow's time step zone; one invalid set throws,
     * and exportData then skips the whole entry.
     */
    private TimeSeriesSet[] getTimeSeriesSet(TimeSeriesSetComplexType[] castorTimeSeriesSets) throws ValidationException {
        TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[castorTimeSeriesSets.length];
        RegionConfig regionConfig = super.getRegionConfig();
        for (int i = 0, n = castorTimeSeriesSets.length; i < n; i++) {
            timeSeriesSets[i] = TimeSeriesSet.createFromCastor(castorTimeSeriesSets[i], regionConfig, getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
        }
        return timeSeriesSets;
    }

    private Validator getValidator() throws SAXException {
        // A jar: URL addresses the schema entry inside schemasZip, so no unpacked copy is needed.
        Source source = new StreamSource("jar:" + schemasZip.toURI() + "!/" + schemaFileName);
        Schema schema = XmlUtils.newSchema(source);
        return schema.newValidator();
    }

}
