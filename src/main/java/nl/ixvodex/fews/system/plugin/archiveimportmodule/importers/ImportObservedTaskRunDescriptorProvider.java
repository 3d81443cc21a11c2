/*
 * Hands back one task run descriptor, fixed at construction, for every import regardless of the
 * file or directory given.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public class ImportObservedTaskRunDescriptorProvider implements TaskRunDescriptorProvider {
	private TaskRunDescriptor taskRunDescriptor;

	public ImportObservedTaskRunDescriptorProvider(TaskRunDescriptor taskRunDescriptor) {
		this.taskRunDescriptor = taskRunDescriptor;
	}

	@Override
	public TaskRunDescriptor provideTaskRunDescriptor(File importFile, File moduleInstanceDir, boolean deleteFile) {
		// Arguments are ignored; every caller gets this same instance.
		return taskRunDescriptor;
	}
}
