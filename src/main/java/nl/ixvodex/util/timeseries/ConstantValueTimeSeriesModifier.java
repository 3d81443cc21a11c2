/*
 * An immutable modifier that sets every step of a TimeSeriesArray lying within a period to one
 * constant, for scalar series and for coverage series alike. It is written by marshall and read
 * back by the DataInput constructor or the unmarshaller, as a tag, a version, start and end time,
 * and the value. applyTo marks each changed step with value source 2 and skips steps that already
 * carry that mark. transform yields a new modifier with a scaled and shifted constant over the
 * same period.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;

/**
 * Immutable class.
 */
public class ConstantValueTimeSeriesModifier implements TimeSeriesModifier {
    private final Period period;
    private final float value;

    public static Unmarshaller getUnmarshaller() {
        return new Unmarshaller() {
            // Type, time step and geometry are ignored; everything comes from the stream.
            public TimeSeriesModifier unmarshall(TimeSeriesArray.Type type, TimeStep timeStep, nl.ixvodex.util.io.FastDataInputStream in, Geometry geometry) throws IOException {
                return new ConstantValueTimeSeriesModifier(in);
            }
        };
    }

    /**
     * Reads fields in the same order marshall writes them; a wrong tag or version throws
     * IOException.
     */
    public ConstantValueTimeSeriesModifier(DataInput in) throws IOException {
        String check = in.readUTF();
        if (!check.equals("CVTSM")) {
            throw new IOException("Illegal format; TST tag missing;" + check);
        }

        String version = in.readUTF();
        if (!version.equals("1.0")) {
            throw new IOException("Illegal format; Unknown version format;" + version);
        }

        long startTime = in.readLong();
        long endTime = in.readLong();
        period = Period.create(startTime, endTime);
        value = in.readFloat();
    }

    public void marshall(DataOutput out) throws IOException {
        out.writeUTF("CVTSM"); // Constant value time series modifier
        out.writeUTF("1.0"); // version
        out.writeLong(period.getStartTime());
        out.writeLong(period.getEndTime());
        out.writeFloat(value);
    }

    public TimeSeriesModifierType getType() {
        return TimeSeriesModifierType.CONSTANT;
    }

    public TimeSeriesModifier transform(float multiiplier, float incrementor) {
        // Example: value 2, multiplier 3, incrementor 1 give 7; a NaN value stays NaN.
        return new ConstantValueTimeSeriesModifier(period, value * multiiplier + incrementor);
    }

    public ConstantValueTimeSeriesModifier(Period period, float value) {
        this.period = period;
        this.value = value;
    }

    public Period getPeriod() {
        return period;
    }

    // (used by modifiers display): the constant the modifier sets
    public float getValue() {
        return value;
    }

    public void applyTo(TimeSeriesArray tsa) {
        int start = tsa.firstIndexWithMinTime(period.getStartTime());
        int end = tsa.lastIndexWithMaxTime(period.getEndTime());
        // When the bounding indices cross or either is -1, no step lies in the period and the
        // array is left as it is.
        if (end < start) {
            return;
        }
        if (start == -1 || end == -1) {
            return; // No overlap
        }

        // Values are written in place, so a shared array is unshared first.
        if (tsa.shared) {
            tsa.unshare();
        }

        float[] floats = tsa.floatValues;
        byte[] flags = tsa.flags;
        Object[] coverages = tsa.objectValues;
        if (tsa.valueSources == null) {
            // Created on demand at full capacity, starting at 0 for every step.
            tsa.valueSources = new byte[tsa.capacity()];
        }
        byte[] valueSources = tsa.valueSources;
        // A NaN constant is passed on as a clear when the flag is updated.
        boolean clear = Float.isNaN(value);
        Geometry requiredGeometry = tsa.getRequiredGeometry();

        // value source 2 marks values set by a modifier
        if (tsa.isScalar()) {
            for (int i = start; i <= end; i++) {
                if (valueSources[i] != 2) {
                    floats[i] = value;
                    flags[i] = TimeSeriesArray.getFlagAfterValueChange(flags[i], clear);
                    valueSources[i] = 2;
                }
            }
        } else {
            for (int i = start; i <= end; i++) {
                if (valueSources[i] != 2) {
                    Coverage coverage = (Coverage) coverages[i];
                    // A missing coverage is skipped if no geometry is required, and otherwise
                    // created and stored before filling.
                    if (coverage == null) {
                        if (requiredGeometry == null)
                            continue;
                        else {
                            coverage = tsa.createValue();
                            coverages[i] = coverage;
                        }
                    }
                    coverage.fill(value);
                    flags[i] = TimeSeriesArray.getFlagAfterValueChange(flags[i], clear);
                    valueSources[i] = 2;
                }
            }
        }
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConstantValueTimeSeriesModifier that = (ConstantValueTimeSeriesModifier) o;

        // Float.compare makes NaN equal to NaN and tells 0.0 from -0.0.
        if (Float.compare(that.value, value) != 0) return false;
        if (!period.equals(that.period)) return false;

        return true;
    }

    @Override public int hashCode() {
        int result = period.hashCode();
        // -0.0f compares equal to +0.0f here, so both zeros hash to 0.
        result = 31 * result + (value != +0.0f ? Float.floatToIntBits(value) : 0);
        return result;
    }

    @Override public String toString() {
        return "Constant value: " + value;
    }
}
