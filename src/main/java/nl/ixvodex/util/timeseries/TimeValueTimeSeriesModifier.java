/*
 * Holds a series of time-value pairs and copies the part of it that falls in the application
 * window into a target series, marking each copied step with value source 2. The series is read
 * from and written to a stream through TimeSeriesArray and is stored with TimeSeriesHeader.NONE on
 * both construction paths. Equality and hash rest on the stored series alone.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.FastDataInputStream;

public class TimeValueTimeSeriesModifier implements TimeSeriesModifier {

    private final TimeSeriesArray timeSeriesArray;

    public static TimeSeriesModifier.Unmarshaller getUnmarshaller() {
        return (type, timeStep, fdis, requiredGeometry) -> new TimeValueTimeSeriesModifier(type, fdis, timeStep, requiredGeometry);
    }

    public TimeValueTimeSeriesModifier(final TimeSeriesArray.Type type, final FastDataInputStream fdis, final TimeStep timeStep, final Geometry requiredGeometry) throws IOException {
        // Type, time step and required geometry come from the caller, and the header is always
        // NONE.
        timeSeriesArray = new TimeSeriesArray<>(type, TimeSeriesHeader.NONE, timeStep, fdis, null, null, requiredGeometry);
    }

    @Override
    public void marshall(final DataOutput dout) throws IOException {
        // The last marshal argument is true only when the series has no required geometry.
        timeSeriesArray.marshal(dout, dout::write, false, timeSeriesArray.getRequiredGeometry() == null);
    }

    @Override
    public TimeSeriesModifierType getType() {
        return TimeSeriesModifierType.VALUES;
    }

    @Override
    public TimeSeriesModifier applyUnitConversion(float factor, float offset) {
        final TimeSeriesArray newTimeSeriesArray = timeSeriesArray.clone();
        newTimeSeriesArray.applyUnitConversion(factor, offset);
        return new TimeValueTimeSeriesModifier(newTimeSeriesArray);
    }

    public TimeValueTimeSeriesModifier(final TimeSeriesArray timeSeriesArray) {
        Arguments.require.notNull(timeSeriesArray).not(timeSeriesArray.isEmpty());
        // An empty series is rejected. The stored copy gets header NONE, the same as the stream
        // constructor uses.
        this.timeSeriesArray = timeSeriesArray.clone(TimeSeriesHeader.NONE);
    }

    @Override
    public Period getPeriod() {
        return timeSeriesArray.getPeriod();
    }

    public TimeStep getTimeStep() {
        return timeSeriesArray.getTimeStep();
    }

    public long[] getTimes() {
        return timeSeriesArray.toTimesArray();
    }

    public float[] getValues() {
        return timeSeriesArray.toFloatArray();
    }

    @Override
    public boolean applyTo(TimeSeriesArray target, Period modifierApplicationPeriod, long endTime) {
        if (timeSeriesArray.size == 0) return false;

        // For example, a requested 0..100 range, this series starting at 10 and an endTime of 60
        // give a window of 10..60. The end of this series is bounded later by
        // lastIndexBeforeOrAtTime.
        final long startTime = Math.max(modifierApplicationPeriod.getStartTime(), timeSeriesArray.getStartTime());
        final long clipEndTime = Math.min(modifierApplicationPeriod.getEndTime(), endTime);

        if (clipEndTime < startTime) return false;

        final int thisStartIndex = timeSeriesArray.firstIndexAfterOrAtTime(startTime);
        final int thisEndIndex = timeSeriesArray.lastIndexBeforeOrAtTime(clipEndTime);
        if (thisEndIndex < thisStartIndex) return false;
        if (thisStartIndex == -1 || thisEndIndex == -1) return false;
        // The window is narrowed to times this series actually holds, so subArray and the target
        // space cover only real steps.
        final long firstTime = timeSeriesArray.getTime(thisStartIndex);
        final long lastTime = timeSeriesArray.getTime(thisEndIndex);

        // Ensure space
        if (target.getTimeStep().isRegular()) {
            target.ensurePeriod(new Period(firstTime, lastTime));
        } else {
            // An irregular target gets the exact times. Indices 2..5, for example, give a count of
            // 5 - 2 + 1 = 4 times.
            target.ensureTimes(Clasz.longs.copyOfArrayRange(timeSeriesArray.times, thisStartIndex, thisEndIndex - thisStartIndex + 1));
        }
        // Unsharing happens before any write, and valueSources is allocated at full capacity so
        // setValueSource below has storage.
        if (target.shared) target.unshare();
        if (target.valueSources == null) target.valueSources = new byte[target.capacity()];

        // Copy data
        target.putAll(timeSeriesArray.subArray(new Period(firstTime, lastTime)));

        // Set value source marker
        for (int i = thisStartIndex; i <= thisEndIndex; i++) {
            // Each copied time is looked up again in the target, since target indices differ from
            // this series' indices.
            final int targetIndex = target.indexOfTime(timeSeriesArray.getTime(i));
            assert targetIndex != -1;
            target.setValueSource(targetIndex, (byte) 2);
        }
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) return false;
        if (o.getClass() != getClass()) return false;
        return ((TimeValueTimeSeriesModifier) o).timeSeriesArray.equals(timeSeriesArray);
    }

    @Override
    public int hashCode() {
        // Uses the same series that equals compares, which keeps equals and hashCode consistent.
        return timeSeriesArray.hashCode();
    }

    @Override
    public String toString() {
        return "time series";
    }
}
