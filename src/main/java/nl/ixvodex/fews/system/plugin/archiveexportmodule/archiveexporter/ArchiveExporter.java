package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

/**
 * One configured archive export activity. The factory creates one for each configuration choice,
 * and the module calls exportArchive on each in turn.
 */
public interface ArchiveExporter {

	/**
	 *
	 * @param store the datastore
	 * @param taskRunDescriptor The taskrun descriptor
	 * @param moduleInstanceDescriptor the moduleinstance descriptor
	 * @param ensemble the ensemble
	 * @param taskRunFile contains the config file object
	 */
	public void exportArchive(final DataStore store, final TaskRunDescriptor taskRunDescriptor,
					 final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble,
					 final ConfigFile taskRunFile) throws Exception;

}
