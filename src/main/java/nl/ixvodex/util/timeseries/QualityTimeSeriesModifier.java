/*
 * Sets the quality part of the flag of each non-missing value in one period to a fixed Quality and
 * keeps the other part of each flag. It stores itself in a tagged, versioned binary form. marshall
 * writes this form, and the DataInput constructor, which the unmarshaller uses, reads it back: the
 * "QTSM" tag, version "1.0", start time, end time and quality name, in that order. Any change to
 * the layout must be made in both places and needs a new version string.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;

/**
 * Immutable class. Gives every non-missing value in the period the quality (reliable, doubtful,
 * unreliable); the values themselves are not changed.
 */
public class QualityTimeSeriesModifier implements TimeSeriesModifier {
    private final Period period;
    private final Quality quality;

    /**
     * The unmarshaller ignores the series type, time step and geometry and reads only the stream,
     * so the same quality modifier fits any kind of series.
     */
    public static Unmarshaller getUnmarshaller() {
        return new Unmarshaller() {
            public TimeSeriesModifier unmarshall(TimeSeriesArray.Type type, TimeStep timeStep, nl.ixvodex.util.io.FastDataInputStream in, Geometry geometry) throws IOException {
                return new QualityTimeSeriesModifier(in);
            }
        };
    }

    public QualityTimeSeriesModifier(Period period, Quality quality) {
        if (period == null) throw new IllegalArgumentException("period == null");
        if (quality == null) throw new IllegalArgumentException("quality == null");
        this.period = period;
        this.quality = quality;
    }

    /**
     * Reads the layout marshall writes: tag, version, start and end time, quality name.
     */
    public QualityTimeSeriesModifier(DataInput in) throws IOException {
        String check = in.readUTF();
        if (!check.equals("QTSM")) throw new IOException("Illegal format; QTSM tag missing;" + check);
        String version = in.readUTF();
        if (!version.equals("1.0")) throw new IOException("Illegal format; Unknown version format;" + version);
        long startTime = in.readLong();
        long endTime = in.readLong();
        period = Period.create(startTime, endTime);
        String name = in.readUTF();
        // Quality.get ignores case, so the lowercase name that marshall writes reads back; an
        // unknown name gives null and becomes an IOException, so no modifier is built without a
        // quality.
        quality = Quality.get(name);
        if (quality == null) throw new IOException("Illegal format; Unknown quality;" + name);
    }

    public void marshall(DataOutput out) throws IOException {
        out.writeUTF("QTSM"); // Quality time series modifier
        out.writeUTF("1.0"); // version
        out.writeLong(period.getStartTime());
        out.writeLong(period.getEndTime());
        out.writeUTF(quality.getName());
    }

    public TimeSeriesModifierType getType() {
        return TimeSeriesModifierType.QUALITY;
    }

    public Period getPeriod() {
        return period;
    }

    public Quality getQuality() {
        return quality;
    }

    /**
     * A unit conversion does not change a quality.
     */
    public TimeSeriesModifier transform(float multiplier, float incrementor) {
        return this;
    }

    public void applyTo(TimeSeriesArray tsa) {
        int start = tsa.firstIndexAfterOrAtTime(period.getStartTime());
        int end = tsa.lastIndexBeforeOrAtTime(period.getEndTime());
        // Nothing is changed when no start index is found (-1) or when the index range is empty
        // (end before start).
        if (start == -1 || end < start) return;
        for (int i = start; i <= end; i++) {
            // Missing values keep their flag, so only real values receive the quality.
            if (tsa.isMissingValue(i)) continue;
            // The current flag is read first because toFlag needs it to keep the part that is not
            // quality.
            tsa.setFlag(i, quality.toFlag(tsa.getFlag(i)));
        }
    }

    @Override
    public String toString() {
        return "quality " + quality + ' ' + period;
    }
}
