package nl.ixvodex.util.timeseries;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads a time step of one type back from what its marshal method wrote.
 */
public interface TimeStepUnmarshaller {
    TimeStep unmarshal(DataInput in) throws IOException;
}
