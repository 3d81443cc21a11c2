/*
 * Reads a time series import config file for the workflow navigator and turns each import entry
 * that lists time series sets into a ModuleProcess. parse unmarshals the file using the task run
 * descriptor. For each entry it builds a title from the import type and data source, records the
 * id map and unit conversion names, and adds the converted sets as input. A shared valid flag is
 * cleared when unmarshalling or set conversion fails, or when invalidate is called. parse must run
 * first, because the conversion step reads the configFile field it sets. The id map, unit
 * conversion and time series set getters return new empty lists; only getModuleProcesses returns
 * collected results.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesImportRun;
import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.types.ImportTypeEnumStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesImportConfigFileParser implements ConfigFileParser {
    private static final Logger log = LogManager.getLogger();

    /**
     * Starts true and is only ever cleared: by a failed unmarshal, a failed set conversion or
     * invalidate.
     */
    private boolean valid = true;
    /**
     * Null until parse; set conversion and its error messages read it.
     */
    private ConfigFile configFile = null;
    /**
     * parse appends to this list and never clears it, so repeated calls accumulate processes.
     */
    private ArrayList<ModuleProcess> moduleProcesses = new ArrayList<ModuleProcess>();

    /**
     * Supplies time0 for each process, plus the region config and workflow time zone used for set
     * conversion.
     */
    private final TaskRunDescriptor taskRunDescriptor;

    public TimeSeriesImportConfigFileParser(TaskRunDescriptor taskRunDescriptor) {
        if (taskRunDescriptor == null) {
            throw new IllegalArgumentException("taskRunDescriptor == null");

        }

        this.taskRunDescriptor = taskRunDescriptor;
    }

    /**
     * Parses the given config file.
     */
    public void parse(ConfigFile configFile) throws IOException {
        if (configFile == null) {
            throw new IllegalArgumentException("configFile == null");
        }

        this.configFile = configFile;

        TimeSeriesImportRun importRunConfig;
        try {
            importRunConfig = this.configFile.unmarshal(TimeSeriesImportRun.class, taskRunDescriptor);
        } catch (DataStoreException e) {
            valid = false;

            // If the message already names the file, it is rethrown without logging; otherwise it
            // is logged with the original file name first. In both cases the parser is marked
            // invalid.
            if (e.getMessage() != null && e.getMessage().contains(configFile.toString())) {
                throw new IOException(e.getMessage(), e);
            }
            log.error("Cannot parse {}. Message was: {}", this.configFile.getOriginalFileName(), e);
            throw new IOException(e.getMessage(), e);
        }

        TimeSeriesImportRunComplexType[] importRunConfigs = importRunConfig.get_import();
        for (int i = 0, importRunConfigsLength = importRunConfigs.length; i < importRunConfigsLength; i++) {
            TimeSeriesImportRunComplexTypeChoice choice = importRunConfigs[i].getTimeSeriesImportRunComplexTypeChoice();
            // Entries with no choice or with zero sets produce no process.
            if (choice == null || choice.getTimeSeriesSetCount() == 0) {
                continue;
            }

            // One process per remaining entry, added in file order.
            ModuleProcess moduleProcess = createProcess(importRunConfigs[i].getGeneral(), choice.getTimeSeriesSet());
            moduleProcesses.add(moduleProcess);
        }
    }

    public void invalidate() {
        this.valid = false;
    }

    private ModuleProcess createProcess(TimeSeriesImportGeneralComplexType general, TimeSeriesSetComplexType[] timeSeriesSets) {
        // For import type "X" read from folder "/data/in", the title is "X (in)", because
        // getDataSource keeps only the last path element; with no source, the title is the type
        // alone.
        final String importType = getImportType(general.getTimeSeriesImportGeneralComplexTypeChoice());
        String idMapName = general.getIdMapId();
        String unitConversionsName = general.getUnitConversionsId();
        String importSourceName = getDataSource(general);
        String title = importSourceName == null ? importType : importType + " (" + importSourceName + ")";
        final ModuleProcess moduleProcess = new ModuleProcess(title, taskRunDescriptor.getTime0());

        // Absent names leave the process without an id map or unit conversion set.
        if (idMapName != null) {
            moduleProcess.setIdMap(idMapName);
        }
        if (unitConversionsName != null) {
            moduleProcess.setUnitConversion(unitConversionsName);
        }
        // Null when conversion failed or every set was dropped. The process is still returned
        // and added, just without input.
        final TimeSeriesSets timeSeriesSetsObject = getTimeSeriesSets(general, timeSeriesSets);
        if (timeSeriesSetsObject != null) {
            moduleProcess.addInput(timeSeriesSetsObject);
        }
        return moduleProcess;
    }

    private TimeSeriesSets getTimeSeriesSets(TimeSeriesImportGeneralComplexType general, TimeSeriesSetComplexType[] timeSeriesSets) {
        ArrayBuilder<TimeSeriesSetComplexType> timeSeriesSetList = Clasz.get(TimeSeriesSetComplexType.class).newArrayBuilder();
        // Keeps sets that have no location set id, and sets whose id exists among the region
        // config's location sets; all others are dropped.
        if (general.getIgnoreNonExistingLocationSets()) {
            for (TimeSeriesSetComplexType timeSeriesSet : timeSeriesSets) {
                String locationSetId = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationSetId();
                if (locationSetId == null) {
                    timeSeriesSetList.add(timeSeriesSet);
                } else if (taskRunDescriptor.getRunTime().getRegionConfig().getLocationSets().get(locationSetId) != null) {
                    timeSeriesSetList.add(timeSeriesSet);
                }
            }
        }
        // When every set was dropped there is no input. An empty list with filtering off falls
        // back to the full unfiltered array.
        if (general.getIgnoreNonExistingLocationSets() && timeSeriesSetList.isEmpty()) {
            return null;
        }
        // With filtering on, the list is not empty at this point, so the filtered array is used.
        // With filtering off, the list was never filled, so the original array passes through.
        TimeSeriesSetComplexType[] castorObjects = timeSeriesSetList.isEmpty() ? timeSeriesSets : timeSeriesSetList.build();
        return createTimeSeriesSetsFromCastor(castorObjects);
    }

    private static String getDataSource(TimeSeriesImportGeneralComplexType general) {
        // Sources are tried in a fixed order: server URL, then folder name, then JDBC connection
        // string. Null is returned if none is present.
        final TimeSeriesImportGeneralComplexTypeChoice2 choice2 = general.getTimeSeriesImportGeneralComplexTypeChoice2();

        if (choice2.getTimeSeriesImportGeneralComplexTypeChoice2Sequence3() != null) {
            return choice2.getTimeSeriesImportGeneralComplexTypeChoice2Sequence3().getServerUrl();
        }
        final TimeSeriesImportGeneralComplexTypeChoice2Sequence sequence1 = choice2.getTimeSeriesImportGeneralComplexTypeChoice2Sequence();
        if (sequence1 != null) {
            return new File(sequence1.getFolder()).getName();
        }

        // Reached only when neither the server sequence nor the folder sequence is present.
        TimeSeriesImportGeneralComplexTypeChoice2Sequence2 sequence2 = general.getTimeSeriesImportGeneralComplexTypeChoice2().getTimeSeriesImportGeneralComplexTypeChoice2Sequence2();

        if (sequence2.getJdbcConnectionString() != null) {
            String importSourceName = sequence2.getJdbcConnectionString();
            // A table name is appended only when exactly one table is configured and it has a
            // name; for example, connection string "C" and table "T" give "C T".
            if (general.getTableCount() == 1 && general.getTable(0).getName() != null) {
                importSourceName = importSourceName + " " + general.getTable(0).getName();
            }
            return importSourceName;
        } else {
            return null;
        }
    }

    private String getImportType(TimeSeriesImportGeneralComplexTypeChoice choiceGroup) {
        // Precedence: the explicit import type, then the standard enum's text, then the parser
        // class name, and otherwise "UNKNOWN".
        String importType = choiceGroup.getImportType();
        if (importType != null) {
            return importType;
        }
        ImportTypeEnumStringType importTypeStandard = choiceGroup.getImportTypeStandard();
        if (importTypeStandard != null) {
            return importTypeStandard.toString();
        }
        TimeSeriesImportGeneralComplexTypeChoiceSequence sequence = choiceGroup.getTimeSeriesImportGeneralComplexTypeChoiceSequence();
        if (sequence != null) {
            return sequence.getParserClassName();
        }
        return "UNKNOWN";
    }

    private TimeSeriesSets createTimeSeriesSetsFromCastor(TimeSeriesSetComplexType[] timeSeriesSetArray) {
        try {
            // Converts using the run's region config, this file and the workflow time zone.
            return TimeSeriesSets.createForImportFromCastor(timeSeriesSetArray,
                                                            taskRunDescriptor.getRunTime().getRegionConfig(),
                                                            configFile,
                                                            taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone());
        } catch (Exception e) {
            // Any exception is logged once, the parser is marked invalid, and null is returned, so
            // createProcess adds no input.
            if (e.getMessage() != null && e.getMessage().contains(configFile.toString())) {
                log.error(e);
            } else {
                log.error("Cannot parse {}. Message was: {}", configFile.getOriginalFileName(), e);
            }
            valid = false;
            return null;
        }
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Id map and unit conversion names from the file are stored only on the ModuleProcess objects,
     * so these lists stay empty.
     */
    public ArrayList<String> getImportIdMaps() {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getImportUnitConversions() {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getExportIdMaps() {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getExportUnitConversions() {
        return new ArrayList<String>(0);
    }

    /**
     * Returns the internal list itself, so changes made by callers affect the parser's state.
     */
    public ArrayList<ModuleProcess> getModuleProcesses() {
        return moduleProcesses;
    }

    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets() {
        return new ArrayList<NavigatorTimeSeriesSet>(0);
    }

    public NavigatorObjectType getType() {
        return NavigatorObjectType.TIME_SERIES_IMPORT;
    }

    public boolean isValid() {
        return valid;
    }
}
