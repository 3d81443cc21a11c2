/*
 * Rebuilds the external configuration tables from time series blobs. It fails at once when no
 * external tables are configured. Otherwise it passes the region config, a time series view for
 * this task run, module instance and ensemble, and all stored blob groups to the external tables'
 * updateConfig.
 */
package nl.ixvodex.fews.system.plugin.externalconfigtables;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;

public class ExternalConfigTablesUpdate implements WorkflowPlugin {
	public void run( final DataStore dataStore,
					 final TaskRunDescriptor taskRun,
					 final ModuleInstanceDescriptor moduleInstance,
					 final Ensemble ensemble ) throws Exception {
		// This plugin updates the external configuration tables based on data stored in the time series database (blobs).
		if ( dataStore.getExternalTables()==ExternalTables.NONE ) throw new Exception( "Can not update external config tables, external tables are missing in clientConfig.xml" );
		// Every blob group is passed on, not only those of this module instance.
		final TimeSeriesGroups allTsGroups = dataStore.getRuns().getTimeSeriesBlobs().getTimeSeriesGroups();
		final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView( taskRun, moduleInstance, ensemble );
		dataStore.getExternalTables().updateConfig( taskRun.getRunTime().getRegionConfig(), timeSeriesView, allTsGroups );
	}
}
