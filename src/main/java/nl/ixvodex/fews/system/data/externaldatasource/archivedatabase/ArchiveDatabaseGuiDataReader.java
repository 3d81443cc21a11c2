/*
 * Read side for the GUI: source ids per time series type, filter options for a chosen set of
 * sources, and a summary or an iterated read for given search parameters. ArchiveDatabaseLoader
 * sets the header provider before handing the reader out.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

import java.util.Set;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;

public interface ArchiveDatabaseGuiDataReader {

	void setHeaderProvider(FewsTimeSeriesHeaderProvider headerProvider);

	Set<String> getSourceIds(TimeSeriesType timeSeriesType);

	ArchiveDatabaseReadResult read(ArchiveDatabaseResultSearchParameters searchParameters);

	ArchiveDatabaseSummary getSummary(ArchiveDatabaseResultSearchParameters searchParameters);

	ArchiveDatabaseFilterOptions getFilterOptions(String deltaShellConfigId, TimeSeriesType timeSeriesType, Set<String> sourceIds);
}
