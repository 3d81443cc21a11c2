/*
 * Copies one module data set, chosen once at construction, into the export data set directory
 * configured for the general adapter. The constructor fixes the data set name in one of three
 * ways: from the adapter's own module instance, from a configured module instance id, or from the
 * time series value at t0 looked up in a value-to-name map. isRunRequired decides whether a copy
 * is needed and also caches the active config file in moduleDataSetFile. run calls isRunRequired
 * before copying and then hands that cached file to ModuleDataSetUpdater.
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
	 * Cache of the active data set file. isRunRequired resets it to null and
	 * getActiveModuleDataSet fills it, so it follows the latest lookup and stays null when no data
	 * set of that name is active.
	 */
	private ConfigFile moduleDataSetFile = null;

	public ExportDataSetActivity(ExportDataSetActivityComplexType ExportDataSetActivity, GeneralAdapter ga) throws Exception {
		super(ExportDataSetActivity.getDescription(), ga);
		// Fails at construction because getExportFile resolves this directory name on every run.
		if (ga.getExportDataSetDirName() == null) throw new GeneralAdapterException("Module dataSet dir is not configured in general section of general adapter");
		ExportDataSetActivityComplexTypeChoice exportDataSetActivityComplexTypeChoice = ExportDataSetActivity.getExportDataSetActivityComplexTypeChoice();
		// Without a choice element, the data set is named after the general adapter's own module
		// instance.
		if (exportDataSetActivityComplexTypeChoice == null)
			moduleDataSetName = getGeneralAdapter().getModuleInstanceDescriptor().getId();
		else {
			String moduleInstanceId = exportDataSetActivityComplexTypeChoice.getModuleInstanceId();
			if (moduleInstanceId == null) {
				ModuleDataSetNameMapComplexType moduleDataSetNameMap = exportDataSetActivityComplexTypeChoice.getModuleDataSetNameMap();
				// The configured set is read only for the instant t0, and its value there selects
				// which module data set is exported.
				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(moduleDataSetNameMap.getTimeSeriesSet(), ga.getTaskRunDescriptor(), ga.getConfigFile());
				long t0 = ga.getTaskRunDescriptor().getTime0();
				TimeSeriesArrays tsa = ga.readTimeSeries(new TimeSeriesSets(timeSeriesSet), false, false, new Period(t0, t0), false);
				ModuleDataSetMapComplexType[] modulesDataSetNames = moduleDataSetNameMap.getMap();
				// Exactly one array is required because the selector value is taken from it alone.
				if (tsa.size() != 1)
					throw new GeneralAdapterException("Config.Error: not exactly 1 time series array found for choice of moduleInstanceDescriptor but " + tsa.size());
				TimeSeriesArray ts = tsa.get(0);
				if (!ts.containsTime(t0)) throw new GeneralAdapterException("Time series set does not contain a value for t0. Make sure relative view period has start=0 end=0");
				int t0Index = ts.indexOfTime(t0);
				if (Float.isNaN(ts.getValue(t0Index))) throw new GeneralAdapterException("Missing value at t0 in time series set");

				// Rounds to the nearest int before matching, e.g. 2.4 selects the entry with value
				// 2 and 2.5 selects 3.
				int value = Math.round(ts.getValue(t0Index));
				// The first entry with a matching value wins, and later entries with the same
				// value are ignored.
				for (ModuleDataSetMapComplexType moduleDataSetName : modulesDataSetNames) {
					if (moduleDataSetName.getTimeSeriesValue() == value) {
						moduleInstanceId = moduleDataSetName.getModuleDataSetName();
						break;
					}
				}
				ModuleInstanceDescriptor moduleInstanceDescriptor = getGeneralAdapter().getRegionConfig().getModuleInstanceDescriptors().get(moduleInstanceId);
				if (moduleInstanceDescriptor == null) throw new GeneralAdapterException("Config.Error: Configured module instance id does not exist " + moduleInstanceId);
				this.moduleDataSetName = moduleInstanceDescriptor.getId();
			}
			else {
				ModuleInstanceDescriptor moduleInstanceDescriptor = getGeneralAdapter().getRegionConfig().getModuleInstanceDescriptors().get(moduleInstanceId);
				if (moduleInstanceDescriptor == null) throw new GeneralAdapterException("Config.Error: Configured module instance id does not exist " + moduleInstanceId);
				this.moduleDataSetName = moduleInstanceDescriptor.getId();
			}
		}
		// May be null, in which case getExportModuleDataSetName uses moduleDataSetName even when
		// cold states are exported.
		this.coldStateDataSetName = ExportDataSetActivity.getColdStateDataSetName();
	}

	/**
	 * True when the adapter is not set to update only on change, or when the export directory is
	 * not up to date with the active data set.
	 */
	public boolean isRunRequired() {
		GeneralAdapter ga = getGeneralAdapter();
		File moduleDataSetDir = getExportFile();
		// Clearing the cache makes the lookup below resolve the name again, so a change of active
		// ensemble is picked up.
		moduleDataSetFile = null;
		// Looked up before the short-circuit test so moduleDataSetFile is filled even when updates
		// are unconditional, because run passes that field on.
		ConfigFile activeModuleDataSet = getActiveModuleDataSet();
		return !ga.getConfig().getGeneral().getUpdateExportDataSetDirOnlyOnChange() ||
				!ModuleDataSetUpdater.isModuleDataSetUpToDate(moduleDataSetDir, activeModuleDataSet, new File(GlobalProperties.get("REGION_HOME")));
	}

	public void run() throws Exception {
		// Computed up front only for the debug messages in both branches.
		String exportModuleDataSetName = getExportModuleDataSetName();
		if (isRunRequired()) {
			GeneralAdapter ga = getGeneralAdapter();
			File moduleDataSetDir = getExportFile();
			// Only the parent is created here, and the data set directory itself is left to
			// ModuleDataSetUpdater.
			ga.ensureDirExists(moduleDataSetDir.getParentFile());
			ModuleDataSetUpdater.updateModuleDataSet(moduleDataSetDir, moduleDataSetFile, new File(GlobalProperties.get("REGION_HOME")), new ArrayList<>());
			if (log.isDebugEnabled()) log.debug("Running export dataset activity for  " + exportModuleDataSetName + " to directory " + moduleDataSetDir);
		}
        else if (log.isDebugEnabled()) log.debug("Not running export dataset activity for " + exportModuleDataSetName + " as current version is up-to-date.");
    }

	/**
	 * Returns the cached file when set; otherwise resolves it by export name from the task run and
	 * caches it. When no active data set has that name, it logs a config error and returns null.
	 */
	private ConfigFile getActiveModuleDataSet(){
		if (moduleDataSetFile!=null) return moduleDataSetFile;
		GeneralAdapter ga = getGeneralAdapter();
		String exportModuleDataSetName = getExportModuleDataSetName();
		moduleDataSetFile = ModuleDataSetUpdater.getActiveModuleDataSetFile(ga.getTaskRunDescriptor(), exportModuleDataSetName);
		if (moduleDataSetFile == null) {
			log.error("Config.Error: module data set " + exportModuleDataSetName + " does not exist" + "\n" + ga.getConfigFile());
			return null;
		}
		return moduleDataSetFile;
	}

	/**
	 * Uses the cold state name when cold states are exported and one is configured, and the module
	 * data set name otherwise. For an ensemble other than ONLY_MAIN with exactly one member, a
	 * name of the form base_ensembleId_memberId is preferred if a data set of that name is active,
	 * e.g. base X, ensemble E, member 3 gives X_E_3.
	 */
	private String getExportModuleDataSetName() {
		GeneralAdapter ga = getGeneralAdapter();
		TaskRunDescriptor taskRunDescriptor = ga.getTaskRunDescriptor();
		Ensemble ensemble = ga.getActiveEnsemble();
		String exportModuleDataSetName = ga.isColdStatedExported() && coldStateDataSetName != null
				? coldStateDataSetName : moduleDataSetName;
		ConfigFileSelection moduleDataSetFiles = taskRunDescriptor.getRunTime().getActiveConfigFiles().getActiveModuleDataSetFiles();
		if (ensemble != Ensemble.ONLY_MAIN && ensemble.size() == 1) {
			EnsembleMember ensembleMember = ensemble.get(0);
			String ensembleModuleDataSet = exportModuleDataSetName + "_" + ensembleMember.getEnsembleId() + "_" + ensembleMember.getId();
			if (moduleDataSetFiles.get(ensembleModuleDataSet) != null) exportModuleDataSetName = ensembleModuleDataSet;
		}
		return exportModuleDataSetName;
	}

	/**
	 * A member loop is needed when the configured directory name contains the ensemble member
	 * index tag.
	 */
	public boolean isRunEnsembleMemberLoopRequired() {
		GeneralAdapter ga = getGeneralAdapter();
		return ga.fileContainsEnsembleMemberIndexTag(ga.getExportDataSetDirName());
	}

	@Override
	public File getExportFile() {
		GeneralAdapter ga = getGeneralAdapter();
		return ga.resolveRootFile(ga.getExportDataSetDirName());
	}

	public FileType getExportFileType(){
		return FileType.DATA_SET;
	}

	@Override
	public String toString() {
		// Produces the label, data set name and resolved directory separated by single spaces.
		List<Object> sb = new ArrayList<Object>(4);
		sb.add("ExportDataSetActivity:");
		sb.add(moduleDataSetName);
		sb.add(getExportFile());
		return TextUtils.join(sb.toArray(), ' ');
	}
}
