/*
 * Reads a single Geometry back from a binary DataInput stream.
 */
package nl.ixvodex.util.coverage;

import java.io.DataInput;
import java.io.IOException;

public interface GeometryUnmarshaller {
    Geometry unmarshall(DataInput in) throws IOException;
}
