/*
 * Exports a module dataset to the export dataset directory configured in the general adapter. The
 * constructor works out a base dataset name once. It comes from the adapter's own module instance,
 * from a configured module instance id or dataset name, or from an integer a time series holds at
 * t0, looked up in a value-to-name map. At run time getExportModuleDataSetName may swap that name
 * for the cold-state name and then for an ensemble-specific variant. The active dataset file for
 * the final name is then handed to ModuleDataSetUpdater, unless the settings ask for updates only
 * on change and the target is already up to date.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;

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
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Export module dataset with  given name to given file.
 *
 */
public class ExportDataSetActivity extends ExportActivity {

    private static final Logger log = LogManager.getLogger();

    /**
     * Base name fixed at construction; it is used whenever the cold-state name does not apply.
     */
    private final String moduleDataSetName;
    /**
     * May be null, in which case only moduleDataSetName is ever exported.
     */
    private final String coldStateDataSetName;

    public ExportDataSetActivity(ExportDataSetActivityComplexType castor, GeneralAdapter generalAdapter) throws Exception {
        super(castor.getDescription(), generalAdapter);
        // Checked before the name is resolved, so a missing directory setting fails construction
        // without reading any time series.
        if (generalAdapter.getExportDataSetDirName() == null)
            throw new GeneralAdapterException("Module dataSet dir is not configured in general section of general adapter");
        moduleDataSetName = getModuleDataSetName(castor,generalAdapter);
        coldStateDataSetName = castor.getColdStateDataSetName();
    }

    /**
     * Picks the first source that applies, in this order: no choice element gives the adapter's
     * own module instance id; a module instance id must exist in the region config; an explicit
     * dataset name is returned as is; otherwise the time-series value map decides.
     */
    private String getModuleDataSetName(ExportDataSetActivityComplexType castor,GeneralAdapter generalAdapter) throws Exception {
        ExportDataSetActivityComplexTypeChoice moduleDataSetChoice = castor.getExportDataSetActivityComplexTypeChoice();
        if (moduleDataSetChoice == null)
            return getGeneralAdapter().getModuleInstanceDescriptor().getId();

        String moduleInstanceId = moduleDataSetChoice.getModuleInstanceId();
        ConfigFile configFile = generalAdapter.getConfigFile();
        if (moduleInstanceId != null) {
            ModuleInstanceDescriptor descriptor = getGeneralAdapter().getRegionConfig().getModuleInstanceDescriptors().get(moduleInstanceId);
            // An unknown id makes requireNonNull throw with the config-file message instead of
            // returning null.
            descriptor = ObjectUtils.requireNonNull(descriptor, configFile.message("Configured module instance id does not exist %s", moduleInstanceId));
            return descriptor.getId();
        }
        if (moduleDataSetChoice.getModuleDataSetName() != null) {
            return moduleDataSetChoice.getModuleDataSetName();
        }

        return getTimeSeriesMappedDataSetName(moduleDataSetChoice.getModuleDataSetNameMap());
    }

    /**
     * Reads the configured time series at the single instant t0 and maps its rounded value to a
     * dataset name.
     */
    private String getTimeSeriesMappedDataSetName(ModuleDataSetNameMapComplexType mapCastor) throws Exception {

        GeneralAdapter generalAdapter = getGeneralAdapter();
        ConfigFile configFile = generalAdapter.getConfigFile();
        TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(mapCastor.getTimeSeriesSet(), generalAdapter.getTaskRunDescriptor(), configFile);
        final long time0 = generalAdapter.getTaskRunDescriptor().getTime0();
        // The period runs from t0 to t0, so only the value at t0 is requested.
        TimeSeriesArrays series = generalAdapter.readTimeSeries(new TimeSeriesSets(timeSeriesSet), false, false, new Period(time0, time0), false);
        ModuleDataSetMapComplexType[] map = mapCastor.getMap();

        // Zero or several matching series are both configuration errors.
        if (series.size() != 1)
            throw configFile.error("not exactly 1 time series array found for choice of moduleInstanceDescriptor but %d", series.size());
        TimeSeriesArray ts = series.get(0);
        if (!ts.containsTime(time0))
            throw new GeneralAdapterException("Time series set does not contain a value for t0. Make sure relative view period has start=0 end=0");
        int timeIndex = ts.indexOfTime(time0);
        if (Float.isNaN(ts.getValue(timeIndex)))
            throw new GeneralAdapterException("Missing value at t0 in time series set");

        // The value is rounded to the nearest int, so 2.6 becomes 3 and is compared with each map
        // entry; the first equal entry wins.
        int datasetValue = Math.round(ts.getValue(timeIndex));
        for (ModuleDataSetMapComplexType mapEntry : map) {
            if (mapEntry.getTimeSeriesValue() == datasetValue)
                return mapEntry.getModuleDataSetName();
        }
        // Reached only when no map entry equals the rounded value.
        throw configFile.error("Unmapped data set int value %d in time series %s at %tc", datasetValue, ts.getHeader(), time0);
    }

    /**
     * True when update-only-on-change is off, or when the updater finds the target out of date
     * relative to REGION_HOME. Resolving the active dataset throws if the named dataset has no
     * active file, even when the setting is off.
     */
    public boolean isRunRequired() throws Exception {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        File targetFile = getExportFile();
        ConfigFile sourceModuleDataSetFile = getActiveModuleDataSet();
        return !generalAdapter.getConfig().getGeneral().getUpdateExportDataSetDirOnlyOnChange()
                || !ModuleDataSetUpdater.isModuleDataSetUpToDate(targetFile, sourceModuleDataSetFile, new File(GlobalProperties.get("REGION_HOME")));
    }

    @Override
    public void run() throws Exception {
        // Resolved here only for the log messages; isRunRequired and getActiveModuleDataSet
        // resolve the name again themselves.
        String exportDataSetName = getExportModuleDataSetName();
        if (isRunRequired()) {
            GeneralAdapter generalAdapter = getGeneralAdapter();
            File targetFile = getExportFile();
            // The parent directory must exist before the updater writes the target.
            generalAdapter.ensureDirExists(targetFile.getParentFile());

            ConfigFile sourceModuleDataSetFile = getActiveModuleDataSet();

            // A fresh empty list is passed as the last argument.
            ModuleDataSetUpdater.updateModuleDataSet(targetFile, sourceModuleDataSetFile, new File(GlobalProperties.get("REGION_HOME")), new ArrayList<>());
            log.debug("Running export dataset activity for  {} to directory {}", exportDataSetName, targetFile);
        } else {
            log.debug("Not running export dataset activity for {} as current version is up-to-date.", exportDataSetName);
        }
    }

    /**
     * Looks up the active config file for the resolved name and turns a missing file into a config
     * error.
     */
    private ConfigFile getActiveModuleDataSet() throws Exception {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        String exportDataSetName = getExportModuleDataSetName();

        ConfigFile sourceModuleDataSetFile = ModuleDataSetUpdater.getActiveModuleDataSetFile(generalAdapter.getTaskRunDescriptor(), exportDataSetName);
        if (sourceModuleDataSetFile == null)
            throw generalAdapter.getConfigFile().error("Config.Error: module data set %s does not exist", exportDataSetName);
        return sourceModuleDataSetFile;
    }


    /**
     * The cold-state name replaces the base name only when the adapter exports cold states and a
     * cold-state name is configured. For a single-member ensemble, name "Model" with ensemble id
     * "E" and member id "3" gives "Model_E_3". That name is used only if an active dataset file by
     * that name exists; otherwise the plain name stays.
     */
    private String getExportModuleDataSetName() {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
        Ensemble activeEnsemble = generalAdapter.getActiveEnsemble();
        String exportDataSetName = generalAdapter.isColdStatedExported() && coldStateDataSetName != null ? coldStateDataSetName : moduleDataSetName;
        ConfigFileSelection activeModuleDataSetFiles = taskRunDescriptor.getRunTime().getActiveConfigFiles().getActiveModuleDataSetFiles();
        // Ensemble-specific names are tried only for a single active member outside ONLY_MAIN.
        if (activeEnsemble != Ensemble.ONLY_MAIN && activeEnsemble.size() == 1) {
            EnsembleMember ensemble = activeEnsemble.get(0);
            String dataSetNameFull = exportDataSetName + "_" + ensemble.getEnsembleId() + "_" + ensemble.getId();
            if (activeModuleDataSetFiles.get(dataSetNameFull) != null) {
                exportDataSetName = dataSetNameFull;
            }
        }
        return exportDataSetName;
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        return generalAdapter.fileContainsEnsembleMemberIndexTag(generalAdapter.getExportDataSetDirName());
    }

    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveRootFile(getGeneralAdapter().getExportDataSetDirName());
    }

    @Override
    public FileType getExportFileType() {
        return FileType.DATA_SET;
    }

    @Override
    public String toString() {
        return StringJoiner.newSkipMissing(" ")
                .add("ExportDataSetActivity:")
                .add(moduleDataSetName)
                .add(coldStateDataSetName)
                .add(getExportFile()).toString();
    }
}
