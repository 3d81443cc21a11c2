package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

import java.util.Set;

import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.util.Period;

/**
 * read and getSummary take the same search parameters, so a summary covers the same selection that
 * read iterates. getFilterOptions takes only area, type, period and source ids; the other optional
 * filters do not narrow its options.
 */
public interface ArchiveDatabaseTimeSeriesReader {
    /**
     * Retrieves the time series matching the search parameters from the database.
     *
     * @param parameters the search parameters
     */
    ArchiveDatabaseReadResult read(ArchiveDatabaseResultSearchParameters parameters);

    /**
     * Returns a summary of the time series in the database matching the search parameters.
     *
     * @param parameters the search parameters
     */
    ArchiveDatabaseSummary getSummary(ArchiveDatabaseResultSearchParameters parameters);

    /**
     * Return a set of options for filtering the results.
     *
     * @param areaId              the id of area in the database
     * @param archiveTimeSeriesType the type for which the filter options must be retrieved
     * @param period              the period for which the filter options should be found
     * @param sourceIds           optional set of source ids used for filtering of filter options
     * @return a set of options
     */
    ArchiveDatabaseFilterOptions getFilterOptions(final String areaId,
                                                  final ArchiveTimeSeriesType archiveTimeSeriesType,
                                                  final Period period,
                                                  final Set<String> sourceIds);
}
