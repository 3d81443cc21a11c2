package nl.ixvodex.util.coverage;

import java.io.IOException;

/**
 * Interface defining methods to write time series of grid coverages.
 *
 */
public interface GridWriter {
    /**
     * Writes time tag
     */
    void writeTime(long time) throws IOException;

    /**
     * Writes coverage.
     */
    void writeGrid(Coverage coverage) throws IOException;

    /**
     * Ends writing; like the write methods it can fail with an IOException.
     */
    void close() throws IOException;
}
