package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

import java.util.Iterator;

import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * An interface to represent a list of {@link TimeSeriesArrays} which can be read one at a time.
 */
public interface ArchiveDatabaseReadResult extends Iterator<TimeSeriesArrays<TimeSeriesHeader>> {
    /**
     * Each call returns one whole TimeSeriesArrays, so results can be consumed one batch at a
     * time.
     */
    @Override
    TimeSeriesArrays<TimeSeriesHeader> next();

    @Override
    boolean hasNext();
}
