/*
 * Reads the archive type from the task's archive run config, builds the matching archiver for one
 * of five types, and passes the run's arguments to it unchanged.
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
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			Ensemble ensemble, ConfigFile moduleConfigFile) throws Exception {
		// Unmarshalled here only to choose a plugin; ConfigurationArchiver, for one, reads the
		// module config again itself.
		ArchiveRunComplexType complexType = (ArchiveRunComplexType)moduleConfigFile.unmarshal(ArchiveRunComplexType.class, taskRunDescriptor);
		
		ArchiveTypeStringType type = getType(complexType);
		
		WorkflowPlugin plugin = createArchivePlugin(type);
		plugin.run(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, moduleConfigFile);
	}

	/**
	 * An import run's type takes precedence over an export run's type. A missing choice, a choice
	 * with neither run, or a null type all default to FORECASTARCHIVE.
	 */
	private static ArchiveTypeStringType getType(ArchiveRunComplexType archiveRun) {
		ArchiveRunComplexTypeChoice choice = archiveRun.getArchiveRunComplexTypeChoice();
		if (choice == null)
			return ArchiveTypeStringType.FORECASTARCHIVE;
		ArchiveTypeStringType res;
		if (choice.getImportArchiveRun() != null)
			res = choice.getImportArchiveRun().getArchiveType();
		else 
			if (choice.getExportArchiveRun() != null)
				res = choice.getExportArchiveRun().getArchiveType();
			else
				res = null;
		if (res == null)
			return ArchiveTypeStringType.FORECASTARCHIVE;
		return res;
	}
	
	/**
	 * Types are compared by identity; any type not listed throws a RuntimeException that carries
	 * no message.
	 */
	private static WorkflowPlugin createArchivePlugin(ArchiveTypeStringType archiveType) {
		if (archiveType == ArchiveTypeStringType.CONFIGURATIONARCHIVE)
			return  new ConfigurationArchiver();

		if (archiveType == ArchiveTypeStringType.FORECASTARCHIVE)
			return  new ForecastArchiver();
		
		if (archiveType == ArchiveTypeStringType.LOGENTRIESARCHIVE)
			return new LogEntriesArchiver();
		
		if (archiveType == ArchiveTypeStringType.THRESHOLDEVENTSARCHIVE)
			return new ThresholdEventsArchiver();
		
		if (archiveType == ArchiveTypeStringType.TIMESERIESARCHIVE)
			return new TimeSeriesArchiver();
		
		throw new RuntimeException();
	}
	
}
