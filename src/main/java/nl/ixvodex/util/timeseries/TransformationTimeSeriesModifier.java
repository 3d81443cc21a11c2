/*
 * Changes the values of a time series inside a period by a linear formula, optionally reading each
 * value from a fixed delay earlier, and writes itself to and reads itself from a binary stream.
 * applyTo finds the index range of the period. For scalar series it gathers all source values
 * before writing any; for grid series it rewrites each coverage's cells in place. getSourceValue
 * holds the delay lookup, and transform rebuilds the modifier for a unit change.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;

/**
 * Immutable class. Inside the period every value v becomes v * multiplier / divider + incrementer,
 * taken from the value delayMillis earlier (a delay of 0 transforms in place). Missing values stay
 * missing; the default (Period.ANY_TIME, 0, 1, 1, 0) changes nothing.
 */
public class TransformationTimeSeriesModifier implements TimeSeriesModifier {
    private final Period period;
    private final long delayMillis;
    private final float multiplier;
    private final float divider;
    private final float incrementer;

    public static Unmarshaller getUnmarshaller() {
        // The returned reader ignores type, time step and geometry, because everything it needs is
        // in the stream.
        return new Unmarshaller() {
            public TimeSeriesModifier unmarshall(TimeSeriesArray.Type type, TimeStep timeStep, nl.ixvodex.util.io.FastDataInputStream in, Geometry geometry) throws IOException {
                return new TransformationTimeSeriesModifier(in);
            }
        };
    }

    public TransformationTimeSeriesModifier(Period period, long delayMillis, float multiplier, float divider, float incrementer) {
        if (period == null) throw new IllegalArgumentException("period == null");
        // A zero divider would turn every value into an infinity or NaN, so it is refused here.
        if (divider == 0f) throw new IllegalArgumentException("divider == 0");
        this.period = period;
        this.delayMillis = delayMillis;
        this.multiplier = multiplier;
        this.divider = divider;
        this.incrementer = incrementer;
    }

    /**
     * Reads the layout marshall writes: tag, version, start and end time, delay, multiplier,
     * divider, incrementer.
     */
    public TransformationTimeSeriesModifier(DataInput in) throws IOException {
        // The tag and version checks reject other streams before any field is read. Fields follow
        // the order marshall writes them in, so a change to one must be mirrored in the other.
        String check = in.readUTF();
        if (!check.equals("TTSM")) throw new IOException("Illegal format; TTSM tag missing;" + check);
        String version = in.readUTF();
        if (!version.equals("1.0")) throw new IOException("Illegal format; Unknown version format;" + version);
        long startTime = in.readLong();
        long endTime = in.readLong();
        period = Period.create(startTime, endTime);
        delayMillis = in.readLong();
        multiplier = in.readFloat();
        divider = in.readFloat();
        incrementer = in.readFloat();
    }

    public void marshall(DataOutput out) throws IOException {
        out.writeUTF("TTSM"); // Transformation time series modifier
        out.writeUTF("1.0"); // version
        out.writeLong(period.getStartTime());
        out.writeLong(period.getEndTime());
        out.writeLong(delayMillis);
        out.writeFloat(multiplier);
        out.writeFloat(divider);
        out.writeFloat(incrementer);
    }

    public TimeSeriesModifierType getType() {
        return TimeSeriesModifierType.TRANSFORMATION;
    }

    public Period getPeriod() {
        return period;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public float getMultiplier() {
        return multiplier;
    }

    public float getDivider() {
        return divider;
    }

    public float getIncrementer() {
        return incrementer;
    }

    /**
     * The same transformation for values in other units (u' = u * factor + offset): multiplier and
     * divider stay, the incrementer becomes incrementer * factor + offset - offset * multiplier /
     * divider.
     */
    public TimeSeriesModifier transform(float factor, float offset) {
        // Example: factor 2, offset 3, multiplier 1, divider 1 and incrementer 5 give 5 × 2 + 3 −
        // 3 × 1 / 1 = 10. Indeed, with v' = 2v + 3, 2(v + 5) + 3 = v' + 10.
        return new TransformationTimeSeriesModifier(period, delayMillis, multiplier, divider,
                incrementer * factor + offset - offset * multiplier / divider);
    }

    public void applyTo(TimeSeriesArray tsa) {
        int start = tsa.firstIndexAfterOrAtTime(period.getStartTime());
        int end = tsa.lastIndexBeforeOrAtTime(period.getEndTime());
        // Nothing changes when no step lies at or after the start, or when the period falls
        // between two steps so end is before start.
        if (start == -1 || end < start) return;
        if (tsa.isScalar()) {
            // read all sources first, so a delay does not pick up values already transformed
            float[] sources = new float[end - start + 1];
            for (int i = start; i <= end; i++) sources[i - start] = getSourceValue(tsa, i);
            for (int i = start; i <= end; i++) {
                float source = sources[i - start];
                if (Float.isNaN(source)) {
                    // A missing source makes the target missing too, even where the target itself
                    // held a value.
                    if (!tsa.isMissingValue(i)) tsa.setValue(i, Float.NaN);
                    continue;
                }
                // Example: multiplier 2, divider 4 and incrementer 1 map 10 to 10 × 2 / 4 + 1 = 6.
                tsa.setValue(i, source * multiplier / divider + incrementer);
            }
            return;
        }
        if (delayMillis != 0L) return; // only scalar series can be delayed
        for (int i = start; i <= end; i++) {
            Coverage coverage = tsa.getCoverage(i);
            // Steps without a coverage are skipped.
            if (coverage == null) continue;
            // One slot per cell of the coverage's geometry, filled by read below.
            float[] values = new float[coverage.getGeometry().getCellCount()];
            try {
                coverage.read(values);
            } catch (IOException e) {
                // applyTo declares no checked exception, so a read failure is wrapped and stops
                // the loop. Steps handled before it stay changed.
                throw new IllegalStateException(e);
            }
            for (int j = 0; j < values.length; j++) {
                // Missing cells stay missing; the whole array is then written back through
                // putValues.
                if (!Float.isNaN(values[j])) values[j] = values[j] * multiplier / divider + incrementer;
            }
            coverage.putValues(values);
        }
    }

    private float getSourceValue(TimeSeriesArray tsa, int index) {
        if (delayMillis == 0L) return tsa.getValue(index);
        // The source must sit exactly delayMillis earlier. With a one-hour delay the 12:00 step
        // reads 11:00; without an 11:00 step it gets NaN and so becomes missing.
        int sourceIndex = tsa.indexOfTime(tsa.getTime(index) - delayMillis);
        return sourceIndex == -1 ? Float.NaN : tsa.getValue(sourceIndex);
    }

    @Override
    public String toString() {
        return "transformation *" + multiplier + " /" + divider + " +" + incrementer + " delay " + delayMillis + ' ' + period;
    }
}
