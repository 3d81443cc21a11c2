/*
 * Copies the active module data set for one module instance into the export dataset directory
 * configured in the general adapter. The constructor settles which module instance to use: the
 * adapter's own instance, an instance id given in the config, or a name picked by matching the
 * rounded value at t0 of a single time series against a table of map entries. At run time,
 * getExportModuleDataSetName may swap in a cold-state name or an ensemble-member variant of that
 * name. isRunRequired then resolves and caches the data set file and, when the only-on-change
 * option is set, skips unchanged exports. run relies on isRunRequired having filled the cached
 * moduleDataSetFile field before it passes that field to the updater.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ExportDataSetActivityComplexType;
import nl.ixvodex.fews.castor.ExportDataSetActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.ModuleDataSetMapComplexType;
import nl.ixvodex.fews.castor.ModuleDataSetNameMapComplexType;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.ModuleDataSetUpdater;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportDataSetActivity extends ExportActivity {
    private static final Logger log = LogManager.getLogger();

    private final String moduleDataSetName;
    private final String coldStateDataSetName;
    /**
     * Cached result of getActiveModuleDataSet, null until it is first resolved; run reads this
     * field directly rather than calling the getter.
     */
    private ConfigFile moduleDataSetFile = null;


    public ExportDataSetActivity(ExportDataSetActivityComplexType config, GeneralAdapter generalAdapter) throws Exception {
        super(config.getDescription(), generalAdapter);

        // Fails at construction so that getExportFile and isRunEnsembleMemberLoopRequired never
        // work with a missing directory name.
        if( generalAdapter.getExportDataSetDirName() == null ) {
            throw new GeneralAdapterException("Module dataSet dir is not configured in general section of general adapter");
        }

        ExportDataSetActivityComplexTypeChoice choice = config.getExportDataSetActivityComplexTypeChoice();
        // With no choice configured, the data set is named after the general adapter's own module
        // instance.
        if( choice == null ) {
            moduleDataSetName = getGeneralAdapter().getModuleInstanceDescriptor().getId();
        } else {
            String moduleInstanceId = choice.getModuleInstanceId();
            ConfigFile configFile = generalAdapter.getConfigFile();
            if( moduleInstanceId == null ){
                ModuleDataSetNameMapComplexType moduleDataSetNameMap = choice.getModuleDataSetNameMap();
                TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(moduleDataSetNameMap.getTimeSeriesSet(), generalAdapter.getTaskRunDescriptor(), configFile);
                long t0 = generalAdapter.getTaskRunDescriptor().getTime0();
                // The read period runs from t0 to t0, so only the value at t0 is requested.
                TimeSeriesArrays retrievedTimeSeries = generalAdapter.readTimeSeries(new TimeSeriesSets(timeSeriesSet), false, false, new Period(t0, t0), false);
                ModuleDataSetMapComplexType[] mapEntries = moduleDataSetNameMap.getMap();
                // The value lookup below needs exactly one array; zero or several arrays are
                // reported as a config error with the count found.
                if (retrievedTimeSeries.size() != 1) {
                    throw configFile.error("not exactly 1 time series array found for choice of moduleInstanceDescriptor but %d", retrievedTimeSeries.size());
                }
                TimeSeriesArray reverseTIme = retrievedTimeSeries.get(0);
                if (!reverseTIme.containsTime(t0)) {
                    throw new GeneralAdapterException("Time series set does not contain a value for t0. Make sure relative view period has start=0 end=0");
                }
                int i = reverseTIme.indexOfTime(t0);
                if (Float.isNaN(reverseTIme.getValue(i))) {
                    throw new GeneralAdapterException("Missing value at t0 in time series set");
                }

                // The float at t0 is rounded to the nearest int before matching, so 2.6 becomes 3
                // and selects the map entry whose timeSeriesValue is 3.
                int timeSeriesValue = Math.round(reverseTIme.getValue(i));
                // The first matching entry wins; if none matches, moduleInstanceId is left null
                // before the lookup below.
                for (ModuleDataSetMapComplexType mapEntry: mapEntries) {
                    if (mapEntry.getTimeSeriesValue() == timeSeriesValue) {
                        moduleInstanceId = mapEntry.getModuleDataSetName();
                        break;
                    }
                }
                // Whichever branch runs, the name stored is the id of a descriptor that exists in
                // the region config, not the raw configured or mapped string.
                ModuleInstanceDescriptor moduleInstanceDescriptor = ObjectUtils.requireNonNull(generalAdapter.getRegionConfig().getModuleInstanceDescriptors().get(moduleInstanceId), configFile.message("Configured module instance id does not exist %s", moduleInstanceId));
                this.moduleDataSetName =  moduleInstanceDescriptor.getId();

            } else {
                ModuleInstanceDescriptor moduleInstanceDescriptor = ObjectUtils.requireNonNull(getGeneralAdapter().getRegionConfig().getModuleInstanceDescriptors().get(moduleInstanceId), configFile.message("Configured module instance id does not exist %s", moduleInstanceId));
                this.moduleDataSetName = moduleInstanceDescriptor.getId();
            }
        }
        coldStateDataSetName = config.getColdStateDataSetName();
    }

    /**
     * Also resolves and caches the active module data set file as a side effect, even when the
     * only-on-change option is off and the result is always true.
     */
    public boolean isRunRequired() throws Exception {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        File exportDataSetDirectory = getExportFile();
        ConfigFile moduleDataSetFile = getActiveModuleDataSet();
        if (generalAdapter.getConfig().getGeneral().getUpdateExportDataSetDirOnlyOnChange()) {
            File globalConfigDir = new File(GlobalProperties.get("REGION_HOME"));
            // Returns true only when the updater reports that the directory is out of date with
            // the file, using REGION_HOME as the global config directory.
            return !ModuleDataSetUpdater.isModuleDataSetUpToDate(exportDataSetDirectory, moduleDataSetFile, globalConfigDir);
        }
        return true;
    }

    public void run() throws Exception {
        String exportModuleDataSetName = getExportModuleDataSetName();
        if (isRunRequired()) {
            GeneralAdapter generalAdapter = getGeneralAdapter();
            File exportDataSetDirectory = getExportFile();
            // Creates the parent of the target directory before the updater writes the data set
            // there.
            generalAdapter.ensureDirExists(exportDataSetDirectory.getParentFile());
            File globalConfigDir = new File(GlobalProperties.get("REGION_HOME"));
            // moduleDataSetFile is non-null here because the isRunRequired call above went through
            // getActiveModuleDataSet.
            ModuleDataSetUpdater.updateModuleDataSet(exportDataSetDirectory, moduleDataSetFile, globalConfigDir, new ArrayList<>());
            log.debug("Running export dataset activity for  {} to directory {}", exportModuleDataSetName, exportDataSetDirectory);
        } else {
            log.debug("Not running export dataset activity for {} as current version is up-to-date." , exportModuleDataSetName);
        }
    }

    /**
     * Caches the first file found; later calls return it without resolving the export name again.
     * A name with no active file raises a config error that includes the adapter's config file.
     */
    private ConfigFile getActiveModuleDataSet() throws Exception {
        if (moduleDataSetFile != null) {
            return moduleDataSetFile;
        } else {
            GeneralAdapter generalAdapter = getGeneralAdapter();
            String exportModuleDataSetName = getExportModuleDataSetName();
            moduleDataSetFile = ModuleDataSetUpdater.getActiveModuleDataSetFile(generalAdapter.getTaskRunDescriptor(), exportModuleDataSetName);
            if( moduleDataSetFile == null )
                throw new Exception("Config.Error: module data set " + exportModuleDataSetName + " does not exist\n" + generalAdapter.getConfigFile());
            return moduleDataSetFile;
        }
    }

    private String getExportModuleDataSetName() {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        TaskRunDescriptor task = generalAdapter.getTaskRunDescriptor();
        Ensemble ensemble = generalAdapter.getActiveEnsemble();
        // The cold-state name is used only when the adapter exports cold states and a cold-state
        // name is configured; otherwise the resolved module data set name is used.
        String dataSetName = generalAdapter.isColdStatedExported() && coldStateDataSetName != null ? coldStateDataSetName :
                this.moduleDataSetName;
        final ConfigFileSelection exportDir = task.getRunTime().getActiveConfigFiles().getActiveModuleDataSetFiles();
        // Only a non-main ensemble with exactly one member gets a member-specific name, for
        // example "Model" with ensemble "EPS" and member "3" becomes "Model_EPS_3".
        if( ensemble != Ensemble.ONLY_MAIN && ensemble.size() == 1 ) {
            EnsembleMember ensembleMember = ensemble.get(0);
            String ensembleDataSetName = dataSetName + "_" + ensembleMember.getEnsembleId() + "_" + ensembleMember.getId();
            // use the module data set specific for the ensemble member if it is available
            if( exportDir.get(ensembleDataSetName) != null ) {
                dataSetName = ensembleDataSetName;
            }
        }
        return dataSetName;
    }

    /**
     * True when the configured export directory name contains the ensemble member index tag, as
     * judged by the adapter.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        GeneralAdapter gxa = getGeneralAdapter();
        String exportDataSetDirName = gxa.getExportDataSetDirName();

        return gxa.fileContainsEnsembleMemberIndexTag(exportDataSetDirName);
    }

    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveRootFile(getGeneralAdapter().getExportDataSetDirName());
    }

    public FileType getExportFileType() {
        return FileType.DATA_SET;
    }

    @Override
    public String toString() {
        // Produces the label, the data set name and the resolved export directory, separated by
        // single spaces.
        List<Object> items = new ArrayList<>(4);
        items.add("ExportDataSetActivity:");
        items.add(moduleDataSetName);
        items.add(getExportFile());
        return TextUtils.join(items.toArray(), ' ');
    }
}
