/*
 * Reads a time series export configuration file and turns each export element in it into a
 * ModuleProcess for the navigator. parse must run first: it records the file, unmarshals it into a
 * TimeSeriesExportRun, and for each export builds a process from its general section (export type,
 * id map, unit conversion) and its time series sets as input. Failures set the shared valid flag
 * to false. A file that cannot be unmarshalled also makes parse throw an IOException, while
 * invalid time series sets only leave that process without input. The id map, unit conversion and
 * time series set getters all return new empty lists.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesExportRun;
import nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.types.ExportTypeEnumStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class TimeSeriesExportConfigFileParser implements ConfigFileParser {
    private static final Logger log = Logger.getLogger(TimeSeriesExportConfigFileParser.class);
    /**
     * Starts true and becomes false after any parse error or a call to invalidate. Nothing sets it
     * back to true.
     */
    private boolean valid = true;
    private RegionConfig regionConfig = null;
    private ConfigFile configFile = null;
    /**
     * Processes accumulate across parse calls, because the list is never cleared.
     */
    private ArrayList<ModuleProcess> moduleProcesses = new ArrayList<ModuleProcess>();
    private TimeZone defaultTimeStepTimeZone;

    public TimeSeriesExportConfigFileParser(RegionConfig regionConfig, TimeZone defaultTimeStepTimeZone) {
        if (regionConfig == null) {
            throw new IllegalArgumentException("regionConfig == null");
        }
        if (defaultTimeStepTimeZone == null) {
            throw new IllegalArgumentException("defaultTimeStepTimeZone == null");
        }
        this.regionConfig = regionConfig;
        this.defaultTimeStepTimeZone = defaultTimeStepTimeZone;
    }

    public void parse(ConfigFile configFile) throws IOException {
        if (configFile == null) {
            throw new IllegalArgumentException("configFile == null");
        }
        // Stored before unmarshalling so the error log here, and later in
        // createTimeSeriesSetsFromCastor, can name the file.
        this.configFile = configFile;
        TimeSeriesExportRun config;
        try {
            config = configFile.unmarshal(TimeSeriesExportRun.class);
        }
        catch (DataStoreException e) {
            log.error("Cannot parse " + this.configFile.getOriginalFileName() + ". Message was: " + ExceptionUtils.getMessage(e), e);
            valid = false;
            throw new IOException(e.getMessage(), e);
        }

        TimeSeriesExportRunComplexType[] exportRunComplexTypes = config.getExport();
        // Builds one process per export element, in file order.
        for (int i = 0, n = exportRunComplexTypes.length; i < n; i++) {
            ModuleProcess process = createProcess(exportRunComplexTypes[i].getGeneral(),
                exportRunComplexTypes[i].getTimeSeriesSet());
            moduleProcesses.add(process);
        }
    }

    private ModuleProcess createProcess(TimeSeriesExportGeneralComplexType general,
                                        TimeSeriesSetComplexType[] timeSeriesSetComplexType) {
        String exportType = getExportType(general.getTimeSeriesExportGeneralComplexTypeChoice());
        String idMap = general.getIdMapId();
        String unitConv = general.getUnitConversionsId();
        ModuleProcess process = new ModuleProcess(exportType);
        // The id map and unit conversion are set only when the file names them, so the process
        // keeps whatever defaults it has otherwise.
        if (idMap != null) {
            process.setIdMap(idMap);
        }
        if (unitConv != null) {
            process.setUnitConversion(unitConv);
        }
        TimeSeriesSets sets = createTimeSeriesSetsFromCastor(timeSeriesSetComplexType);
        // When the sets fail validation, the process is still returned and added, but with no
        // input.
        if (sets != null) {
            process.addInput(sets);
        }
        return process;
    }

    private TimeSeriesSets createTimeSeriesSetsFromCastor(TimeSeriesSetComplexType[] timeSeriesSetComplexType) {
        TimeSeriesSets sets;
        try {
            // Needs regionConfig and defaultTimeStepTimeZone from the constructor, and configFile
            // from parse, for the error message.
            sets = TimeSeriesSets.createFromCastor(timeSeriesSetComplexType, regionConfig, defaultTimeStepTimeZone);
        }
        catch (ValidationException e) {
            log.error("Cannot parse " + configFile.getOriginalFileName() + ". Message was: " + ExceptionUtils.getMessage(e), e);
            valid = false;
            // A validation failure is logged and turned into null rather than thrown, so one bad
            // export does not stop the rest of the file.
            sets = null;
        }
        return sets;
    }

    /**
     * Tries the alternatives in a fixed order: a free-form export type string, then a standard
     * export type enum, then the serializer class name from the nested sequence. If none is
     * present, the result is the literal "UNKNOWN".
     */
    private String getExportType(TimeSeriesExportGeneralComplexTypeChoice exportTypeChoice) {
        String exportType;
        exportType = exportTypeChoice.getExportType();
        if (exportType != null) {
            return exportType;
        }
        ExportTypeEnumStringType exportTypeEnum = exportTypeChoice.getExportTypeStandard();
        if (exportTypeEnum != null) {
            return exportTypeEnum.toString();
        }
        TimeSeriesExportGeneralComplexTypeChoiceSequence sequence = exportTypeChoice.getTimeSeriesExportGeneralComplexTypeChoiceSequence();
        if (sequence != null) {
            return sequence.getSerializerClassName();
        }
        return "UNKNOWN";
    }

    public void invalidate() {
        valid = false;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    public ArrayList<String> getImportIdMaps() {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getExportIdMaps() {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getImportUnitConversions() {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getExportUnitConversions() {
        return new ArrayList<String>(0);
    }

    /**
     * Returns the live internal list, so changes made by the caller affect this parser.
     */
    public ArrayList<ModuleProcess> getModuleProcesses() {
        return moduleProcesses;
    }

    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets() {
        return new ArrayList<NavigatorTimeSeriesSet>(0);
    }

    /**
     * Fixed to TIME_SERIES_EXPORT, whatever the parsed file contains.
     */
    public NavigatorObjectType getType() {
        return NavigatorObjectType.TIME_SERIES_EXPORT;
    }

    public boolean isValid() {
        return valid;
    }
}
