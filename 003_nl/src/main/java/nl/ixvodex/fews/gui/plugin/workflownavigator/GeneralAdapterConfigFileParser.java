/*
 * Reads a General Adapter module config file by handing it to a fresh GeneralAdapter plugin
 * instance, then copying what that instance found into navigator form. It keeps the bare names of
 * the import and export id maps and unit conversions, and builds one ModuleProcess per matching
 * export or import activity. parse must run before the getters return anything but empty lists.
 * The valid flag starts true and is cleared by invalidate, a parse failure, a config file
 * mismatch, or an activity without time series sets or parameter file; nothing sets it back.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.generaladapter.ExportParameterActivity;
import nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * NavigatorObjectConfig of type GENERAL_ADAPTER
 *
 */
public class GeneralAdapterConfigFileParser implements ConfigFileParser {
    private static final Logger log = LogManager.getLogger();

    private final DataStore dataStore;
    private final TaskRunDescriptor taskRunDescriptor;
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;

    private boolean valid = true;
    private ConfigFile configFile = null;

    private String importIdMap = null;
    private String exportIdMap = null;
    private String importUnitConversion = null;
    private String exportUnitConversion = null;
    /**
     * Export processes come before import processes, since parse handles export activities first.
     * The list is never cleared, so a second parse call appends to it.
     */
    private ArrayList<ModuleProcess> moduleProcesses = new ArrayList<ModuleProcess>();

    /**
     * Constructor
     */
    public GeneralAdapterConfigFileParser(
        DataStore dataStore,
        TaskRunDescriptor taskRunDescriptor,
        ModuleInstanceDescriptor moduleInstanceDescriptor
    ) {
        // Only TaskRunDescriptor.NONE is rejected, compared by identity; its getTime0 value stamps
        // every ModuleProcess created here. dataStore and moduleInstanceDescriptor are passed on
        // unchecked.
        if (taskRunDescriptor == TaskRunDescriptor.NONE) {
            throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
        }
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
    }

    @Override
    public void parse(ConfigFile configFile) throws IOException {
        if (configFile == null) {
            throw new IllegalArgumentException("configFile == null");
        }
        this.configFile = configFile;

        // Done by constructing a GeneralAdapter plugin instance...
        GeneralAdapter importAdapter = new GeneralAdapter();

        String message = null;
        try {
            // Only the main ensemble member is parsed. Any exception marks the parser invalid and
            // leaves the method through a throw, so the map and process fields stay as they were.
            importAdapter.parseImportExportActivitiesFromConfigFile(dataStore, taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN, configFile);
        } catch (Exception e) {
            valid = false;
            message = e.getMessage();
            // Log text if it occurred elsewhere than in parseImportExportActivitiesFromConfigFile
            if (message == null || !message.contains(moduleInstanceDescriptor.getId()) || !message.contains(configFile.toString())) {
                // These two error lines are written only when the message is null or lacks the
                // module instance id or the config file text. In both branches the cause is
                // rethrown as an IOException with the same message.
                log.error("Cannot parse {}. Message was: {}", this.configFile.getOriginalFileName(), e);
                log.error("Cannot parse GeneralAdapter config file for moduleInstance Id {}. Message was: {}", moduleInstanceDescriptor.getId(), e);
                throw new IOException(e.getMessage(), e);
            }
            throw new IOException(e.getMessage(), e);
        }

        // A mismatch between the passed file and the adapter's own file is logged and marks the
        // parser invalid, but parsing goes on, so maps and processes are still filled from the
        // adapter's results.
        if (!importAdapter.getConfigFile().fastEquals(configFile)) {
            log.error("Passed configFile (" + this.configFile.getOriginalFileName()
                    + ") is not the same as configFile (" + importAdapter.getConfigFile().getOriginalFileName()
                    + ")determined by the GeneralAdapter !");
            valid = false;
        }

        // Each name is kept only when the adapter has the object and its file is not
        // ConfigFile.NONE. The getters then turn each field into a list of zero or one entries.
        if (importAdapter.getImportIdMap() != null && importAdapter.getImportIdMap().getConfigFile() != ConfigFile.NONE) {
            importIdMap = importAdapter.getImportIdMap().getConfigFile().getBareName();
        }
        if (importAdapter.getExportIdMap() != null && importAdapter.getExportIdMap().getConfigFile() != ConfigFile.NONE) {
            exportIdMap = importAdapter.getExportIdMap().getConfigFile().getBareName();
        }
        if (importAdapter.getImportUnitConverter() != null && importAdapter.getImportUnitConverter().getConfigFile() != ConfigFile.NONE) {
            importUnitConversion = importAdapter.getImportUnitConverter().getConfigFile().getBareName();
        }
        if (importAdapter.getExportUnitConverter() != null && importAdapter.getExportUnitConverter().getConfigFile() != ConfigFile.NONE) {
            exportUnitConversion = importAdapter.getExportUnitConverter().getConfigFile().getBareName();
        }

        @SuppressWarnings({"rawtypes"})
        List exportActivities = importAdapter.getExportActivities();
        if (exportActivities.size() > 0) {
            addExportActivities(exportActivities);
        }

        @SuppressWarnings({"rawtypes"})
        List importActivities = importAdapter.getImportActivities();
        if (importActivities.size() > 0) {
            addImportActivities(importActivities);
        }
    }

    @Override
    public void invalidate() {
        valid = false;
    }

    @Override
    public ConfigFile getConfigFile() {
        return configFile;
    }

    @Override
    public ArrayList<String> getImportIdMaps() {
        // A new list is built on every call, so a caller may change it without affecting this
        // parser.
        ArrayList<String> list = new ArrayList<String>();
        if (importIdMap != null) {
            list.add(importIdMap);
        }
        return list;
    }

    @Override
    public ArrayList<String> getExportIdMaps() {
        ArrayList<String> list = new ArrayList<String>();
        if (exportIdMap != null) {
            list.add(exportIdMap);
        }
        return list;
    }

    @Override
    public ArrayList<String> getImportUnitConversions() {
        ArrayList<String> list = new ArrayList<String>();
        if (importUnitConversion != null) {
            list.add(importUnitConversion);
        }
        return list;
    }

    @Override
    public ArrayList<String> getExportUnitConversions() {
        ArrayList<String> list = new ArrayList<String>();
        if (exportUnitConversion != null) {
            list.add(exportUnitConversion);
        }
        return list;
    }

    @Override
    public ArrayList<ModuleProcess> getModuleProcesses() {
        // This is the live list, so a caller's changes show up in later calls.
        return moduleProcesses;
    }

    @Override
    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets() {
        // This parser attaches time series sets only through its ModuleProcesses, so this is
        // always a new empty list.
        return new ArrayList<NavigatorTimeSeriesSet>(0);
    }

    /*
    * Private methods
    */

    private void addImportActivities(@SuppressWarnings({"rawtypes"})List list) {
        ModuleProcess moduleProcess;
        TimeSeriesSets timeSeriesSets;

        // idx counts every entry from 1, including entries that are not a TimeSeriesSetsProvider,
        // so the logged number is the activity's position in the adapter's list; for example, the
        // third entry is reported as nr. 3.
        int idx = 0;
        for (Object o1 : list) {
            ++idx;
            if (o1 instanceof TimeSeriesSetsProvider) {
                moduleProcess = new ModuleProcess("Import timeseries", taskRunDescriptor.getTime0());
                timeSeriesSets = ((TimeSeriesSetsProvider) o1).getTimeSeriesSets();
                // An import activity whose sets are null or empty is logged and marks the parser
                // invalid. Its process is still added, with no inputs.
                if (timeSeriesSets != null && timeSeriesSets.size() > 0) {
                    moduleProcess.addInput(timeSeriesSets);
                } else {
                    log.error("moduleInstance " + moduleInstanceDescriptor.getId() + ", importActivity nr. " + idx + ":  no timeseries sets configured ???");
                    valid = false;
                }
                moduleProcesses.add(moduleProcess);
            }
        }
    }

    /**
     * The two instanceof checks are independent, so one entry can yield two processes. One process
     * holds its time series sets as outputs; the other, if the entry is also an
     * ExportParameterActivity, holds its model parameter file.
     */
    private void addExportActivities(@SuppressWarnings({"rawtypes"}) List list) {
        ModuleProcess moduleProcess;
        TimeSeriesSets timeSeriesSets;
        // This local shadows the field. Here it holds the exported model parameter file, not the
        // parsed config file.
        ConfigFile configFile;

        int idx = 0;
        for (Object o : list) {
            ++idx;
            if (o instanceof TimeSeriesSetsProvider) {
                moduleProcess = new ModuleProcess("Export timeseries", taskRunDescriptor.getTime0());
                timeSeriesSets = ((TimeSeriesSetsProvider) o).getTimeSeriesSets();
                if (timeSeriesSets != null && timeSeriesSets.size() > 0) {
                    moduleProcess.addOutput(timeSeriesSets);
                } else {
                    log.error("moduleInstance " + moduleInstanceDescriptor.getId() + ", exportActivity nr. " + idx + ":  no timeseries sets configured ???");
                    valid = false;
                }
                moduleProcesses.add(moduleProcess);
            }

            if (o instanceof ExportParameterActivity) {
                moduleProcess = new ModuleProcess("Export model parameters", taskRunDescriptor.getTime0());
                configFile = ((ExportParameterActivity) o).getModuleParameterFile();
                // A null parameter file is logged and marks the parser invalid; the process is
                // still added, without output files.
                if (configFile != null) {
                    moduleProcess.addOutputFile(configFile);
                } else {
                    log.error("moduleInstance " + moduleInstanceDescriptor.getId() + ", exportActivity nr. " + idx + ":  no model parameter file configured ???");
                    valid = false;
                }
                moduleProcesses.add(moduleProcess);
            }
        }
    }

    @Override
    public NavigatorObjectType getType() {
        // The type is fixed, whatever was parsed.
        return NavigatorObjectType.GENERAL_ADAPTER;
    }

    @Override
    public boolean isValid() {
        return valid;
    }
}
