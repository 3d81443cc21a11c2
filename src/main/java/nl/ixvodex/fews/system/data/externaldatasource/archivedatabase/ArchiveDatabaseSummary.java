/*
 * Counts of parameters, module instance ids and time series for a search.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

public interface ArchiveDatabaseSummary {

	int numberOfParameters();

	int numberOfModuleInstanceIds();

	int numberOfTimeSeries();
}
