/*
 * Runs an archive task by reading the module's archive-run config, choosing an archive type from
 * it, and handing the whole run to a matching archiver plugin. Control flows from run to getType,
 * then createArchivePlugin, then the chosen plugin's own run. The config is looked up from the
 * task run's active module config files and unmarshalled against the task run descriptor. A
 * missing choice or type falls back to the forecast archive, and a type with no matching archiver
 * throws.
 */
package nl.ixvodex.fews.system.plugin.archive;

import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ArchiveRunComplexTypeChoice;
import nl.ixvodex.fews.castor.types.ArchiveTypeStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;

@Deprecated
public class DeprecatedArchiver implements WorkflowPlugin {

	@Override
	public void run(
			DataStore dataStore,
			TaskRunDescriptor taskRunDescriptor,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			Ensemble ensemble
	) throws Exception {
		// WorkflowPlugin.run gets no config file; the archivers take it from the task run's active module config files.
		ConfigFile moduleConfigFile = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
		ArchiveRunComplexType config = moduleConfigFile.unmarshal(
				ArchiveRunComplexType.class,
				taskRunDescriptor
		);
		// An import run is checked before an export run, so when both are set the import run's
		// archive type wins.
		ArchiveTypeStringType archiveType = getType(config);
		WorkflowPlugin archivePlugin = createArchivePlugin(archiveType);
		// The delegate gets the original arguments unchanged; the unmarshalled config is used here
		// only to pick it.
		archivePlugin.run(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
	}

	private static ArchiveTypeStringType getType(ArchiveRunComplexType config) {
		ArchiveRunComplexTypeChoice choice = config.getArchiveRunComplexTypeChoice();
		if (choice == null) return ArchiveTypeStringType.FORECASTARCHIVE;
		ArchiveTypeStringType archiveTypeStringType = null;

		// check if import or export is set, and then retrieve the archive
		// type
		if (choice.getImportArchiveRun() != null) {
			archiveTypeStringType = choice.getImportArchiveRun().getArchiveType();
		} else if (choice.getExportArchiveRun() != null) {
			archiveTypeStringType = choice.getExportArchiveRun().getArchiveType();
		}

		// by default we perform a forecastArchive
		if (archiveTypeStringType == null) return ArchiveTypeStringType.FORECASTARCHIVE;
		return archiveTypeStringType;
	}

	/**
	 * Each call builds a new archiver, and the type is compared by identity against five
	 * constants. getType never returns null, so in practice only an archive type outside these
	 * five reaches the plain RuntimeException at the end.
	 */
	private static WorkflowPlugin createArchivePlugin(ArchiveTypeStringType type) {
		if (type == ArchiveTypeStringType.CONFIGURATIONARCHIVE) {
			return new ConfigurationArchiver();
		}
		if (type == ArchiveTypeStringType.FORECASTARCHIVE) {
			return new ForecastArchiver();
		}
		if (type == ArchiveTypeStringType.LOGENTRIESARCHIVE) {
			return new LogEntriesArchiver();
		}
		if (type == ArchiveTypeStringType.THRESHOLDEVENTSARCHIVE) {
			return new ThresholdEventsArchiver();
		}
		if (type == ArchiveTypeStringType.TIMESERIESARCHIVE) {
			return new TimeSeriesArchiver();
		}

		throw new RuntimeException();
	}
}
