/*
 * Builds the navigator's view of a general adapter module instance by letting a GeneralAdapter
 * parse the module instance's configuration and then copying out what the navigator shows. parse
 * records the id map and unit conversion ids for import and export, ignoring any whose id is
 * "none" in any case, and turns each export and import activity into a ModuleProcess holding its
 * time series sets or model parameter file. Problems found while doing so are logged and clear the
 * valid flag rather than stopping the parse; only a failure inside the GeneralAdapter itself is
 * rethrown, as an IOException. The getters read the state parse leaves behind, so they should be
 * used after parse.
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
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

public class GeneralAdapterConfigFileParser implements ConfigFileParser {
    private static final Logger log = Logger.getLogger(GeneralAdapterConfigFileParser.class);
    private final DataStore dataStore;
    private final TaskRunDescriptor taskRunDescriptor;
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    /**
     * Cleared by a parse failure, a config file mismatch, an activity without time series sets or
     * parameter file, or invalidate; never set back to true.
     */
    private boolean valid = true;
    private ConfigFile configFile = null;
    /**
     * Each of these four holds at most one id, or null when the adapter has none or it is called
     * "none".
     */
    private String importIdMap = null;
    private String exportIdMap = null;
    private String importUnitConversion = null;
    private String exportUnitConversion = null;
    /**
     * Filled by parse with export processes first and import processes after, in the adapter's
     * activity order.
     */
    private ArrayList<ModuleProcess> moduleProcesses = new ArrayList<ModuleProcess>();


    public GeneralAdapterConfigFileParser(DataStore dataStore,
                                          TaskRunDescriptor taskRunDescriptor,
                                          ModuleInstanceDescriptor moduleInstanceDescriptor) {
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
    }

    public void parse(ConfigFile configFile) throws IOException {
        if(configFile == null)
            throw new IllegalArgumentException("configFile == null");

        this.configFile = configFile;
        List exportActivities;
        List importActivities;
        GeneralAdapter generalAdapter = new GeneralAdapter();
        try {
            // The adapter locates the config file itself from the module instance descriptor; the
            // passed configFile is used only for messages and the comparison below.
            generalAdapter.parseImportExportActivitiesFromConfigFile(dataStore, taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
        } catch(Exception e) {
            log.error("Cannot parse " + this.configFile.getOriginalFileName() + ". Message was: " + e.getMessage(), e);
            log.error("Cannot parse GeneralAdapter config file for moduleInstance Id " + moduleInstanceDescriptor.getId() + ". Message was: "
                      + ExceptionUtils.getMessage(e), e);
            // Marked invalid before rethrowing so the flag is already set even if the caller
            // catches the IOException and keeps this parser.
            valid = false;
            throw new IOException(e.getMessage(), e);
        }

        // A mismatch is logged and marks the parser invalid, but parsing continues with the file
        // the adapter chose.
        if ( !generalAdapter.getConfigFile().equals(configFile) ) {
            log.error("Passed configFile (" + this.configFile.getOriginalFileName() + ") is not the same as configFile (" + generalAdapter.getConfigFile().getOriginalFileName() + ")determined by the GeneralAdapter !");
            valid = false;
        }

        // The id "none" is compared case-insensitively, so "None" or "NONE" also leave importIdMap
        // null.
        if ( generalAdapter.getImportIdMap() != null && !generalAdapter.getImportIdMap().getDescriptor().getId().equalsIgnoreCase("none") )
            importIdMap = generalAdapter.getImportIdMap().getDescriptor().getId();

        if ( generalAdapter.getExportIdMap() != null && !generalAdapter.getExportIdMap().getDescriptor().getId().equalsIgnoreCase("none") )
            exportIdMap = generalAdapter.getExportIdMap().getDescriptor().getId();

        if ( generalAdapter.getImportUnitConverter() != null && !generalAdapter.getImportUnitConverter().getDescriptor().getId().equalsIgnoreCase("none") )
            importUnitConversion = generalAdapter.getImportUnitConverter().getDescriptor().getId();

        if ( generalAdapter.getExportUnitConverter() != null && !generalAdapter.getExportUnitConverter().getDescriptor().getId().equalsIgnoreCase("none") )
            exportUnitConversion = generalAdapter.getExportUnitConverter().getDescriptor().getId();

        exportActivities = generalAdapter.getExportActivities();
        // Exports are added before imports, which fixes their order in moduleProcesses.
        if (exportActivities.size() > 0)
            addExportActivities(exportActivities);

        importActivities = generalAdapter.getImportActivities();
        if (importActivities.size() > 0)
            addImportActivities(importActivities);
    }


    public void invalidate() {
        this.valid = false;
    }


    public ConfigFile getConfigFile() {
        return this.configFile;
    }


    /**
     * Returns a new list with zero or one entry on each call; the other three id map and unit
     * conversion getters work the same way.
     */
    public ArrayList<String> getImportIdMaps() {
        ArrayList<String> list = new ArrayList<String>();
        if (importIdMap != null)
            list.add(importIdMap);
        return list;
    }


    public ArrayList<String> getExportIdMaps() {
        ArrayList<String> list = new ArrayList<String>();
        if (exportIdMap != null)
            list.add(exportIdMap);
        return list;
    }


    public ArrayList<String> getImportUnitConversions() {
        ArrayList<String> list = new ArrayList<String>();
        if (importUnitConversion != null)
            list.add(importUnitConversion);
        return list;
    }


    public ArrayList<String> getExportUnitConversions() {
        ArrayList<String> list = new ArrayList<String>();
        if (exportUnitConversion != null)
            list.add(exportUnitConversion);
        return list;
    }


    /**
     * Returns the live list, so changes made by the caller show up here.
     */
    public ArrayList<ModuleProcess> getModuleProcesses() {
        return moduleProcesses;
    }


    /**
     * The parser exposes no time series sets of its own; they are reachable only through the
     * module processes.
     */
    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets() {
        return new ArrayList<NavigatorTimeSeriesSet>(0);
    }


    /**
     * Only activities that provide time series sets become processes; any other kind of import
     * activity is skipped silently.
     */
    private void addImportActivities(List activities) {
        int count = 0;
        for(Object activity : activities) {
            // count is the one-based position in the whole activity list, including skipped
            // activities, so the logged number matches the activity's place in the config.
            count++;
            if (activity instanceof TimeSeriesSetsProvider) {
                ModuleProcess process = new ModuleProcess("Import timeseries");
                TimeSeriesSetsProvider activityDescriptor = (TimeSeriesSetsProvider)activity;
                TimeSeriesSets sets = activityDescriptor.getTimeSeriesSets();
                if ( sets != null && sets.size() > 0 )
                    process.addInput(sets);
                else {
                    log.error("moduleInstance " + moduleInstanceDescriptor.getId() + ", importActivity nr. " + count + ":  no timeseries sets configured ???");
                    valid = false;
                }
                // A process is added even when it has no sets, so the navigator still shows the
                // activity alongside the invalid flag.
                moduleProcesses.add(process);
            }
        }
    }


    private void addExportActivities(List activities) {
        int count = 0;
        for(Object activity : activities) {
            count++;
            if (activity instanceof TimeSeriesSetsProvider) {
                ModuleProcess process = new ModuleProcess("Export timeseries");
                TimeSeriesSetsProvider activityDescriptor = (TimeSeriesSetsProvider)activity;
                TimeSeriesSets sets = activityDescriptor.getTimeSeriesSets();
                if ( sets != null && sets.size() > 0 )
                    process.addOutput(sets);
                else {
                    log.error("moduleInstance " + moduleInstanceDescriptor.getId() + ", exportActivity nr. " + count + ":  no timeseries sets configured ???");
                    valid = false;
                }                
                moduleProcesses.add(process);
            }
            // Checked independently of the test above, so an activity that is both a time series
            // sets provider and a parameter export yields two processes.
            if ( activity instanceof ExportParameterActivity ) {
                ModuleProcess process = new ModuleProcess("Export model parameters");
                ExportParameterActivity exportParamActivity = (ExportParameterActivity)activity;
                ConfigFile modParFile = exportParamActivity.getModuleParameterFile();
                if ( modParFile != null )
                    process.addOutputFile(modParFile);
                else {
                    log.error("moduleInstance " + moduleInstanceDescriptor.getId() + ", exportActivity nr. " + count + ":  no model parameter file configured ???");
                    valid = false;    
                }
                moduleProcesses.add(process);
            }
        }
    }


    public NavigatorObjectType getType() {
        return NavigatorObjectType.GENERAL_ADAPTER;
    }


    public boolean isValid() {
        return valid;
    }
}
