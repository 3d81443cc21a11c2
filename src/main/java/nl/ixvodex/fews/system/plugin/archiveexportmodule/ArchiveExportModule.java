package nl.ixvodex.fews.system.plugin.archiveexportmodule;

import nl.ixvodex.fews.castor.ExportArchiveModuleComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.ArchiveExporter;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.ArchiveExporterFactory;
import nl.ixvodex.util.Arguments;

/**
 * Workflow plugin that reads the export archive configuration from the task run file and runs
 * every exporter it describes.
 */
public class ArchiveExportModule implements WorkflowPlugin {
	@Override
	public void run(final DataStore store, final TaskRunDescriptor taskRunDescriptor,
					final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) throws Exception {

		// All four arguments must be non-null, even ones that a given exporter might not use.
		Arguments.require.notNull(store);
		Arguments.require.notNull(taskRunDescriptor);
		Arguments.require.notNull(moduleInstanceDescriptor);
		Arguments.require.notNull(ensemble);
		// WorkflowPlugin.run gets no config file; it is the task run's active module config file.
		final ConfigFile taskRunFile = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
		Arguments.require.notNull(taskRunFile);

		// Unmarshall object and get archive exporter objects
		final ExportArchiveModuleComplexType exporterconfigObj =
				taskRunFile.unmarshal(ExportArchiveModuleComplexType.class, taskRunDescriptor);
		final ArchiveExporter[] exporters = ArchiveExporterFactory.createArchiveExporters(exporterconfigObj);

		// archive data using the  archive exporter objects
		for (final ArchiveExporter exporter : exporters) {
			exporter.exportArchive(store, taskRunDescriptor, moduleInstanceDescriptor, ensemble, taskRunFile);
		}
	}
}
