/*
 * Dispatches an archive import workflow to a local task dispatcher, telling the task through a
 * property whether to clear the import directories.
 */
package nl.ixvodex.fews.gui.plugin.event.panels;

import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ArchiveWorkflowRunnerUtil {
	private static final Logger log = LogManager.getLogger();

	private ArchiveWorkflowRunnerUtil() {

	}

	/**
	 * A null descriptor only logs a warning and returns. Dispatch failures are logged, not thrown,
	 * so the caller gets no signal that the workflow did not start.
	 */
	public static void runArchiveImportWorkflow(final LocalTaskDispatcher dispatcher,
												final WorkflowDescriptor workflowDescriptor,
												final RegionConfig regionConfig,
												final boolean clearImportDirectories) {
		if (workflowDescriptor == null) {
			log.warn("No workflow descriptor found");
			return;
		}
		TaskProperties taskProperties = new TaskProperties(workflowDescriptor);
		Properties.Builder builder = new Properties.Builder();
		// The clearing choice travels to the task as a boolean property under this key; it is not
		// applied here.
		builder.addBoolean("clearArchiveImportDirectories", clearImportDirectories);
		taskProperties.setProperties(builder.build());

		try {
			dispatcher.dispatch(taskProperties);
		} catch (TaskDispatcherException e) {
			log.error("Unable to run workflow {}", workflowDescriptor.getId(), e);
		}
	}
}
