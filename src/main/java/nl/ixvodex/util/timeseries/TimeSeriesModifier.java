package nl.ixvodex.util.timeseries;

import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.FastDataInputStream;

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
    default void applyTo(TimeSeriesArray timeSeries) {
        applyTo(timeSeries, getPeriod(), getPeriod().getEndTime());
    }

    /**
     * Adjusts the series within modifierApplicationPeriod, up to endTime; false when nothing was
     * applied. A modifier implements this one or applyTo(TimeSeriesArray).
     */
    default boolean applyTo(TimeSeriesArray timeSeries, Period modifierApplicationPeriod, long endTime) {
        applyTo(timeSeries);
        return true;
    }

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
         * @param timeStep time step of the modified series
         * @param in from where to read
         * @param geometry geometry instance per location
         * @return the newly deserialized modifier
         * @throws IOException in case of read error
         */
        TimeSeriesModifier unmarshall(TimeSeriesArray.Type type, TimeStep timeStep, FastDataInputStream in, Geometry geometry) throws IOException;
    }

    /**
     * Returns a TimeSeriesModifier, so callers should use the returned value.
     */
    default TimeSeriesModifier transform(float factor, float offset) {
        return applyUnitConversion(factor, offset);
    }

    /**
     * The same modifier for values in other units (u' = u * factor + offset). A modifier
     * implements this one or transform.
     */
    default TimeSeriesModifier applyUnitConversion(float factor, float offset) {
        return transform(factor, offset);
    }
}
