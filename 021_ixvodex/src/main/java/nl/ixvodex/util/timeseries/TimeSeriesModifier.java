package nl.ixvodex.util.timeseries;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;

/**
 * A modifier which can modify time series values.
 */
public interface TimeSeriesModifier {
    /**
     * Period of this transformation (times not in this period will not be adjusted).
     *
     * @return Period of this modifier.
     */
    Period getPeriod();

    /**
     * Adjust a time series according to this modifier.
     *
     * @param timeSeries the time series
     */
    void applyTo(TimeSeriesArray timeSeries);

    /**
     * Write out to the specified stream. Concrete classes also need to implement {@link Unmarshaller} to read back in.
     * @param out output
     * @throws IOException in case of exception
     */
    void marshall(DataOutput out) throws IOException;

    /**
     * @return type of this transformation
     */
    TimeSeriesModifierType getType();

    /**
     * Reads back what marshall wrote. Each TimeSeriesModifierType holds the unmarshaller for its
     * modifier.
     */
    interface Unmarshaller {
        /**
         * Instantiate and read saved modifiers
         * @param type time series type
         * @param in from where to read
         * @param geometry geometry instance per location
         * @return the newly deserialized modifier
         * @throws IOException in case of read error
         */
        TimeSeriesModifier unmarshall(TimeSeriesArray.Type type, DataInput in, Geometry geometry) throws IOException;
    }

    /**
     * Returns a TimeSeriesModifier, so callers should use the returned value.
     */
    TimeSeriesModifier transform(float offset, float factor);
}
