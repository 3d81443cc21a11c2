/*
 * Keeps a period plus a discharge multiplier and incrementer, and applies them to a time series
 * array by replacing rating curves inside the period with transformed copies. applyTo first copies
 * the untouched curve to the period end, then writes transformed curves at the period start and at
 * each entry before the end. Value-source checks on each entry keep a curve from being transformed
 * twice. Instances are immutable, so every unit conversion returns a new modifier. marshall and
 * the stream constructor share one tagged, versioned field layout, so the field order must stay
 * the same in both.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataOutput;
import java.io.IOException;
import java.text.NumberFormat;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.ratingcurve.RatingCurve;

public class TransformationRatingCurveModifier implements RatingCurveModifier {

    /**
     * Covers all time with multiplier 1 and every other parameter 0.
     */
    public static final TransformationRatingCurveModifier DEFAULT = new TransformationRatingCurveModifier(
            Period.ANY_TIME, 1, 0, 0, 0);

    private final Period period;
    private final float multiplier;
    private final float incrementer;
    private final float stage;
    private final float discharge;

    public static TimeSeriesModifier.Unmarshaller getUnmarshaller() {
        // Type, flags and coverage are ignored, because every field is read back from the stream.
        return (type, flags, stream, coverage) -> new TransformationRatingCurveModifier(stream);
    }

    /**
     * NaN is rejected for each float, while infinities are accepted.
     */
    public TransformationRatingCurveModifier(Period period, float multiplier, float incrementer, float stage, float discharge) {
        if (period == null)
            throw new IllegalArgumentException("period == null");
        if (Float.isNaN(multiplier))
            throw new IllegalArgumentException("Float.isNaN(multiplier)");
        if (Float.isNaN(incrementer))
            throw new IllegalArgumentException("Float.isNaN(incrementer)");
        if (Float.isNaN(stage))
            throw new IllegalArgumentException("Float.isNaN(stage)");
        if (Float.isNaN(discharge))
            throw new IllegalArgumentException("Float.isNaN(discharge)");

        this.period = period;
        this.multiplier = multiplier;
        this.incrementer = incrementer;
        this.stage = stage;
        this.discharge = discharge;
    }

    public TransformationRatingCurveModifier(FastDataInputStream stream) throws IOException {
        // Read tag
        String tag = stream.readUTF();
        if (!tag.equals("TSTM"))
            throw new IOException("Illegal format; TSTM tag missing;" + tag);

        // Version
        String version = stream.readUTF();
        if (!version.equals("1.0"))
            throw new IOException("Illegal format; Unknown version format;" + version);

        // Period
        this.period = Period.create(stream.readLong(), stream.readLong());

        // Multiplier
        this.multiplier = stream.readFloat();

        // Incrementer
        this.incrementer = stream.readFloat();

        // Stage and discharge
        this.stage = stream.readFloat();
        this.discharge = stream.readFloat();
    }

    public float getStage() {
        return stage;
    }

    public float getDischarge() {
        return discharge;
    }

    public float getMultiplier() {
        return multiplier;
    }

    public float getIncrementer() {
        return incrementer;
    }

    @Override
    public Period getPeriod() {
        return period;
    }

    private static void injectOriginalRatingCurve(long time, TimeSeriesArray ts) {
        // A result of -1 means no entry at or before time, so nothing is injected.
        final int sourceIndex = ts.lastIndexBeforeOrAtTime(time);
        // Repeats the curve in force at time as a new entry, unless that entry's value source is
        // 3.
        if (sourceIndex != -1 && ts.getValueSource(sourceIndex) != 3)
            ts.putValue(time, ts.getRatingCurve(sourceIndex));
    }

    private void injectModifiedRatingCurve(long time, TimeSeriesArray ts) {
        final int sourceIndex = ts.lastIndexBeforeOrAtTime(time);
        if (sourceIndex != -1 && ts.getValueSource(sourceIndex) != 2) {
            // Works on a clone so the curve held by the source entry is not changed.
            final RatingCurve rc = ts.getRatingCurve(sourceIndex).clone();
            rc.applyDischargeUnitConversion(multiplier, incrementer);
            ts.putValue(time, rc, (byte) 2, (byte) 2, (byte) 3, (byte) 0, (byte) 0);
        }
    }

    @Override
    public boolean applyTo(TimeSeriesArray ts, Period newPeriod, long simTime) {
        if (ts.type == TimeSeriesArray.Type.COVERAGE)
            throw new IllegalStateException("array.type == TimeSeriesArray.Type.COVERAGE");
        if (ts.type == TimeSeriesArray.Type.SCALAR)
            throw new IllegalStateException("array.type == TimeSeriesArray.Type.SCALAR");

        // Copy end instance
        if (newPeriod.getEndTime() >= period.getEndTime())
            injectOriginalRatingCurve(period.getEndTime(), ts);

        // Apply transformation to rating curve itself
        injectModifiedRatingCurve(period.getStartTime(), ts);

        // The loop starts at startIndex; an entry injected at the start time above is already
        // marked modified and is left alone. Entries
        // exactly at the end time are skipped, so the original curve copied there is not
        // transformed.
        final int startIndex = ts.firstIndexAfterOrAtTime(period.getStartTime());
        final int endIndex = ts.lastIndexBeforeOrAtTime(period.getEndTime());
        // i >= 0 handles a startIndex of -1, meaning there is no entry at or after the start. For
        // entries at 0, 10 and 20 with period [5, 20), the loop runs from index 1 to 2: time 10 is
        // transformed and time 20 is skipped.
        for (int i = startIndex; i >= 0 && i <= endIndex; i++) {
            long t = ts.getTime(i);
            if (period.getEndTime() > t)
                injectModifiedRatingCurve(t, ts);
        }

        // Always reports success. Invalid array types throw instead.
        return true;
    }

    @Override
    public void marshall(DataOutput stream) throws IOException {
        stream.writeUTF("TSTM");

        // Version
        stream.writeUTF("1.0");

        // Period
        stream.writeLong(period.getStartTime());
        stream.writeLong(period.getEndTime());

        // Multiplier
        stream.writeFloat(multiplier);

        // Incrementer
        stream.writeFloat(incrementer);

        // Stage and discharge
        stream.writeFloat(stage);
        stream.writeFloat(discharge);
    }

    @Override
    public TimeSeriesModifierType getType() {
        return TimeSeriesModifierType.RATINGCURVE;
    }

    @Override
    public TimeSeriesModifier applyUnitConversion(float valueFactor, float valueOffset) {
        // Only the incrementer is scaled; valueOffset is not used here.
        return new TransformationRatingCurveModifier(period, multiplier, incrementer * valueFactor, stage, discharge);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;

        final TransformationRatingCurveModifier modifier = (TransformationRatingCurveModifier) object;

        // Only incrementer, multiplier and period are compared. stage and discharge play no part
        // in equality.
        if (modifier.incrementer != incrementer)
            return false;
        if (modifier.multiplier != multiplier)
            return false;
        if (!period.equals(modifier.period))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = period.hashCode();
        // Both float zeros map to 0, since == treats -0.0 and +0.0 as equal. This keeps hashCode
        // consistent with equals over the same three fields.
        result = 31 * result + (multiplier != +0.0f ? Float.floatToIntBits(multiplier) : 0);
        result = 31 * result + (incrementer != +0.0f ? Float.floatToIntBits(incrementer) : 0);
        return result;
    }

    @Override
    public String toString() {
        // Output depends on the default locale and is cut to three fraction digits.
        final NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(3);
        final StringBuilder sb = new StringBuilder();

        sb.append("Transformation: ");
        String paramLabel = "";
        // The separator is added only after the first listed parameter, and parameters at their
        // neutral values are left out. The DEFAULT instance yields just "Transformation: ".
        if (multiplier != 1) {
            sb.append(paramLabel);
            sb.append("multiplier ");
            sb.append(nf.format(multiplier));
            paramLabel = ", ";
        }
        if (incrementer != 0) {
            sb.append(paramLabel);
            sb.append("increment ");
            sb.append(nf.format(incrementer));
        }

        return sb.toString();
    }

    @Override
    public RatingCurveModifier applyStageUnitConversion(float valueFactor, float valueOffset) {
        // The stage is converted like a value, as stage * factor + offset. The discharge
        // parameters stay as they are.
        return new TransformationRatingCurveModifier(period, multiplier, incrementer, stage * valueFactor + valueOffset, discharge);
    }

    /**
     * For a mapping q to multiplier*q + incrementer, f*(m*q + i) + o equals m*(f*q + o) + f*i +
     * o*(1 - m). So the new incrementer expresses the same transformation in the converted units.
     */
    @Override
    public RatingCurveModifier applyDischargeUnitConversion(float valueFactor, float valueOffset) {
        // For example, with factor 2, offset 1 and multiplier 1, incrementer 3 becomes 6 and
        // discharge 10 becomes 21.
        return new TransformationRatingCurveModifier(period, multiplier, incrementer * valueFactor + valueOffset * (1 - multiplier),
                stage, discharge * valueFactor + valueOffset);
    }
}
