/*
 * Declares export writing of a single column: a header, then events that pair a time with a float
 * or coverage value and a comment.
 */
package nl.ixvodex.util.timeseries;

import java.io.IOException;

import nl.ixvodex.util.coverage.Coverage;

public interface SingleColumnTimeSeriesWriter extends TimeSeriesExportWriter {
    void writeHeader(TimeSeriesHeader header) throws IOException;
    void writeEvent(long time, float value, String comment) throws IOException;
    void writeEvent(long time, Coverage value, String comment) throws IOException;
}
