/*
 * Runs on a read-only mirror database and blobs the external tables data into the time series
 * store through ExternalTablesToAndFromBlobsUtils. It requires external tables to be configured
 * and to be a mirror, and errors are reported against the module's active config file. The
 * unmarshalled settings decide whether the manual edits table is blobbed as well, which happens
 * before the general blob step.
 */
package nl.ixvodex.fews.system.plugin.externaltablesmirrorupdate;

import nl.ixvodex.fews.castor.ExternalTablesMirrorUpdateComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.ExternalTablesToAndFromBlobsUtils;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;

public class ExternalTablesMirrorUpdate implements WorkflowPlugin {
	public void run(final DataStore dataStore,
					final TaskRunDescriptor taskRun,
					final ModuleInstanceDescriptor moduleInstanceRun,
					final Ensemble ensemble) throws Exception {
		// WorkflowPlugin.run gets no config file; it is the task run's active module config file.
		final ConfigFile file = taskRun.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceRun);
		// Both precondition checks run before the config file is unmarshalled, so a misconfigured
		// database fails without parsing the settings.
		if ( dataStore.getExternalTables() == ExternalTables.NONE ) throw file.error( "No external tables configured in the clientConfig.xml" );
		if ( !dataStore.getExternalTables().isMirror() ) {
			throw file.error( "externalTablesMirrorUpdate can only be executed when the open database is a (read-only) mirror of the FEWS database. See clientConfig.xml" );
		}
		final ExternalTablesMirrorUpdateComplexType externalTablesMirrorUpdateComplexType = file.unmarshal( ExternalTablesMirrorUpdateComplexType.class );
		// Manual edits are blobbed only when importManualEditsTable is set, and always before the
		// main blob call.
		if ( externalTablesMirrorUpdateComplexType.getImportManualEditsTable() ) {
			ExternalTablesToAndFromBlobsUtils.blobManualEdits( dataStore, taskRun.getSystemActivityDescriptor(), taskRun, moduleInstanceRun );
		}
		ExternalTablesToAndFromBlobsUtils.blob( dataStore, taskRun.getSystemActivityDescriptor(), taskRun, moduleInstanceRun );
	}
}
