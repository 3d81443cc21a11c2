/*
 * Contract for downloading and importing an archived state for a module instance when required,
 * given the archived group id, task run id and time window.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.Period;

public interface OpenArchiveStateImporter {

	void downloadAndImportStateIfRequired(ModuleInstanceDescriptor moduleInstanceDescriptor, String archivedPrefixedGroupId, long archivedTaskRunId, Period entireDateTimeTimeWindow) throws Exception;
}
