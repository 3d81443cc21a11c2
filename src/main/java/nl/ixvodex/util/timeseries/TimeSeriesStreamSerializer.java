package nl.ixvodex.util.timeseries;

import java.io.OutputStream;

/**
 * Serialize time series to an output stream.
 */
public interface TimeSeriesStreamSerializer extends TimeSeriesSerializer {
    /**
     * Serialize the passed time series.
     *
     * @param outputStream output stream to write to
     * @param systemId time series system id
     * @param tss time series content
     * @throws Exception when anything goes wrong
     */
    void serialize(OutputStream outputStream, String systemId, TimeSeriesContent tss) throws Exception;
}
