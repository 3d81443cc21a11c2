/*
 * Contract for getting a task run descriptor for an archive file and import directory;
 * implementations may throw data store or I/O errors.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public interface TaskRunDescriptorProvider {
	TaskRunDescriptor provideTaskRunDescriptor(File archiveFile, File importDir, boolean deleteArchive) throws DataStoreException, IOException;
}
