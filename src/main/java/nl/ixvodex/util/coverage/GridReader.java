/*
 * Supplies a grid geometry and a time, reads coverages, and can be closed.
 */
package nl.ixvodex.util.coverage;

import java.io.IOException;

@Deprecated
public interface GridReader {
    Geometry getGridDefinition();

    long getTime();

    Coverage readGrid() throws IOException;

    void close() throws IOException;
}
