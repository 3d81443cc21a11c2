/*
 * Contract for a change that applies to a time series over a period: applying it to a target
 * array, reporting its period and type, writing it to a stream, and returning a unit-converted
 * copy.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;

public interface TimeSeriesModifier {
    Clasz<TimeSeriesModifier> clasz = Clasz.get(TimeSeriesModifier.class);

    Period getPeriod();

    boolean applyTo(TimeSeriesArray timeSeriesArray, Period timesRange, long endTime);

    void marshall(DataOutput output) throws IOException;

    TimeSeriesModifierType getType();

    TimeSeriesModifier applyUnitConversion(float factor, float offset);
}
