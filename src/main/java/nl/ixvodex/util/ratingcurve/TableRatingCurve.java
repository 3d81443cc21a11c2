/*
 * Holds a table of stage and discharge points, stored ascending by stage, and converts a stage to
 * a discharge or a discharge to a stage. Each conversion finds the segment that holds the input
 * and interpolates, linearly or on a log-log line shifted by a per-point stage offset. The
 * constructor copies the arrays and normalises their order, and the reversed flag lets offsets
 * supplied later be reordered the same way. The unit conversions and clone keep every stored array
 * consistent with the others. The static read and marshall helpers move raw floats and flag bytes
 * through DataInput and DataOutput and refuse the compressed form.
 */
package nl.ixvodex.util.ratingcurve;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * A rating curve given as a table of stages and discharges with a flag per point. Between two
 * points it interpolates linearly, or on a log-log scale with a stage offset per point for
 * {@link RatingCurveInterpolationMethod#LOGARITHMIC}; outside the table it extends the outer
 * segments. Outside the stage range (by default the first to the last stage) it gives NaN.
 */
public class TableRatingCurve implements RatingCurve, Cloneable {

    /**
     * After construction stages[0] <= stages[n - 1]; only the two end points are compared, so the
     * points in between keep the order they were given in.
     */
    private float[] stages;
    private float[] discharges;
    private byte[] flags;
    /**
     * Null means an offset of 0 for every segment; when set, it is kept in the same order as
     * stages.
     */
    private float[] logScaleStageOffsets = null;
    /**
     * minStage and maxStage bound every conversion; they start at the first and last stage, but
     * the setters can move them past the table, and there the outer segments extrapolate.
     */
    private float minStage;
    private float maxStage;
    private RatingCurveInterpolationMethod interpolationMethod = RatingCurveInterpolationMethod.LINEAR;
    /** True when the stages were given in descending order and are stored reversed. */
    private boolean reversed = false;

    public TableRatingCurve(float[] stages, float[] discharges) {
        this(stages, discharges, null);
    }

    /**
     * The arrays are copied; stages in descending order are stored ascending. Null flags count as
     * all 0.
     */
    public TableRatingCurve(float[] stages, float[] discharges, byte[] flags) {
        if (stages == null) throw new IllegalArgumentException("stages == null");
        if (discharges == null) throw new IllegalArgumentException("discharges == null");
        if (stages.length != discharges.length) throw new IllegalArgumentException("stages.length != discharges.length");
        if (stages.length == 0) throw new IllegalArgumentException("stages.length == 0");
        if (flags != null && flags.length != stages.length) throw new IllegalArgumentException("flags.length != stages.length");
        int n = stages.length;
        this.stages = stages.clone();
        this.discharges = discharges.clone();
        this.flags = flags == null ? new byte[n] : flags.clone();
        // For example, stages {3, 2, 1} are stored as {1, 2, 3}, and the discharges and flags are
        // reversed with them so each point keeps its own values.
        if (n > 1 && stages[0] > stages[n - 1]) {
            reverse(this.stages);
            reverse(this.discharges);
            reverse(this.flags);
            reversed = true;
        }
        minStage = this.stages[0];
        maxStage = this.stages[n - 1];
    }

    public int size() {
        return stages.length;
    }

    /**
     * The buffer needs at least size() elements, or arraycopy throws IndexOutOfBoundsException.
     */
    public void readStages(float[] stages) {
        System.arraycopy(this.stages, 0, stages, 0, this.stages.length);
    }

    public void readDischarges(float[] discharges) {
        System.arraycopy(this.discharges, 0, discharges, 0, this.discharges.length);
    }

    public void readFlags(byte[] flags) {
        System.arraycopy(this.flags, 0, flags, 0, this.flags.length);
    }

    @Override
    public float getMinStage() {
        return minStage;
    }

    /**
     * No check against maxStage; if minStage ends up above maxStage, toDischarge gives NaN for
     * every stage.
     */
    public void setMinStage(float minStage) {
        this.minStage = minStage;
    }

    @Override
    public float getMaxStage() {
        return maxStage;
    }

    public void setMaxStage(float maxStage) {
        this.maxStage = maxStage;
    }

    @Override
    public RatingCurveInterpolationMethod getInterpolationMethod() {
        return interpolationMethod;
    }

    public void setInterpolationMethod(RatingCurveInterpolationMethod interpolationMethod) {
        if (interpolationMethod == null) throw new IllegalArgumentException("interpolationMethod == null");
        this.interpolationMethod = interpolationMethod;
    }

    /**
     * One offset per point, in the order the stages were given; the offset of the lower point of
     * a segment applies to that segment. Only used by logarithmic interpolation.
     */
    public void putLogScaleStraightLineStageOffsets(float[] offsets) {
        if (offsets == null) {
            logScaleStageOffsets = null;
            return;
        }
        // The offsets belong to points, so their count must match.
        if (offsets.length != stages.length) throw new IllegalArgumentException("offsets.length != stages.length");
        logScaleStageOffsets = offsets.clone();
        // Reversing keeps offset i paired with stage i after the constructor reversed the stages.
        if (reversed) reverse(logScaleStageOffsets);
    }

    public void readLogScaleStageOffsets(float[] offsets) {
        if (logScaleStageOffsets == null) {
            // Zeros are what offset() uses when no offsets are set.
            Arrays.fill(offsets, 0, stages.length, 0f);
            return;
        }
        System.arraycopy(logScaleStageOffsets, 0, offsets, 0, stages.length);
    }

    /**
     * stage * factor + offset for all stages and the stage range.
     */
    public void applyStageUnitConversion(float factor, float offset) {
        for (int i = 0; i < stages.length; i++) stages[i] = stages[i] * factor + offset;
        // The offsets are stage values, so they are converted with the stages; that keeps h - e on
        // the same scale.
        if (logScaleStageOffsets != null)
            for (int i = 0; i < logScaleStageOffsets.length; i++) logScaleStageOffsets[i] = logScaleStageOffsets[i] * factor + offset;
        minStage = minStage * factor + offset;
        maxStage = maxStage * factor + offset;
    }

    public void applyDischargeUnitConversion(float factor, float offset) {
        // The stage range is left unchanged by a discharge conversion.
        for (int i = 0; i < discharges.length; i++) discharges[i] = discharges[i] * factor + offset;
    }

    @Override
    public float toDischarge(float stage) {
        // The range check uses minStage and maxStage, not the first and last stage of the table.
        if (Float.isNaN(stage) || stage < minStage || stage > maxStage) return Float.NaN;
        int n = stages.length;
        // A single point gives a constant discharge for every stage inside the range.
        if (n == 1) return discharges[0];
        // With stages {1, 2, 4}, discharges {10, 20, 60} and stage 3, segment returns 1, and the
        // result is 20 + 40 * (3 - 2) / (4 - 2) = 40.
        int i = segment(stages, stage);
        return interpolate(stages[i], stages[i + 1], discharges[i], discharges[i + 1], offset(i), stage, false);
    }

    @Override
    public float toStage(float discharge) {
        if (Float.isNaN(discharge)) return Float.NaN;
        int n = discharges.length;
        if (n == 1) return stages[0];
        // The discharges may rise or fall, and the result is checked against the stage range only
        // after interpolating; with the table above, discharge 70 gives 2 + 2 * 50 / 40 = 4.5,
        // above maxStage 4, so NaN.
        int i = segment(discharges, discharge);
        float res = interpolate(stages[i], stages[i + 1], discharges[i], discharges[i + 1], offset(i), discharge, true);
        if (res < minStage || res > maxStage) return Float.NaN;
        return res;
    }

    /**
     * The offset of the lower point i applies to segment [i, i + 1].
     */
    private float offset(int i) {
        return logScaleStageOffsets == null ? 0f : logScaleStageOffsets[i];
    }

    /**
     * Interpolates between (h1, q1) and (h2, q2) for x, a stage, or with inverse a discharge.
     * Logarithmic interpolation falls back to linear where a logarithm is not defined.
     */
    private float interpolate(float h1, float h2, float q1, float q2, float e, float x, boolean inverse) {
        // The log branch needs positive h - e, positive discharges and distinct end points. When
        // any of these fails, or x gives no logarithm, the code falls through to the linear
        // formulas.
        if (interpolationMethod == RatingCurveInterpolationMethod.LOGARITHMIC
                && h1 - e > 0 && h2 - e > 0 && q1 > 0 && q2 > 0 && h1 != h2 && q1 != q2) {
            double lh1 = Math.log(h1 - e), lh2 = Math.log(h2 - e), lq1 = Math.log(q1), lq2 = Math.log(q2);
            if (!inverse && x - e > 0)
                return (float) Math.exp(lq1 + (lq2 - lq1) * (Math.log(x - e) - lh1) / (lh2 - lh1));
            if (inverse && x > 0)
                return (float) (Math.exp(lh1 + (lh2 - lh1) * (Math.log(x) - lq1) / (lq2 - lq1)) + e);
        }
        if (!inverse) {
            // Equal end values would divide by zero, so the lower point's value is returned.
            if (h1 == h2) return q1;
            return q1 + (q2 - q1) * (x - h1) / (h2 - h1);
        }
        if (q1 == q2) return h1;
        return h1 + (h2 - h1) * (x - q1) / (q2 - q1);
    }

    /**
     * The index i of the segment [i, i + 1] that holds x, the outer segments for x outside the
     * values (ascending or descending).
     */
    private static int segment(float[] values, float x) {
        int n = values.length;
        // The direction is taken from the end points only.
        boolean ascending = values[0] <= values[n - 1];
        // The loop stops at n - 2 so that index i + 1 stays valid, and it needs n >= 2, which both
        // callers ensure. For values {10, 20, 60}, x = 5 gives 0 and x = 100 gives 1.
        for (int i = 0; i < n - 2; i++) {
            if (ascending ? x <= values[i + 1] : x >= values[i + 1]) return i;
        }
        return n - 2;
    }

    public long getMemorySize() {
        // A byte estimate: 9 bytes per point (two floats and one flag), fixed overheads of 64 and
        // 16, and 16 plus 4 per point for the offsets.
        return 64 + 16L + stages.length * 9L + (logScaleStageOffsets == null ? 0 : 16 + logScaleStageOffsets.length * 4L);
    }

    @Override
    public TableRatingCurve clone() {
        try {
            // super.clone copies the fields shallowly, so each array is cloned again to let unit
            // conversions on the copy leave this curve alone.
            TableRatingCurve res = (TableRatingCurve) super.clone();
            res.stages = stages.clone();
            res.discharges = discharges.clone();
            res.flags = flags.clone();
            if (logScaleStageOffsets != null) res.logScaleStageOffsets = logScaleStageOffsets.clone();
            return res;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TableRatingCurve that = (TableRatingCurve) o;
        // Float.compare counts NaN as equal to NaN. The reversed flag is not compared, so curves
        // built from the same points given in opposite orders are equal.
        return Float.compare(minStage, that.minStage) == 0
                && Float.compare(maxStage, that.maxStage) == 0
                && interpolationMethod == that.interpolationMethod
                && Arrays.equals(stages, that.stages)
                && Arrays.equals(discharges, that.discharges)
                && Arrays.equals(flags, that.flags)
                && Arrays.equals(logScaleStageOffsets, that.logScaleStageOffsets);
    }

    @Override
    public int hashCode() {
        // Only fields that equals also compares are hashed, so equal curves get equal hashes.
        int res = Arrays.hashCode(stages);
        res = 31 * res + Arrays.hashCode(discharges);
        res = 31 * res + Arrays.hashCode(flags);
        return res;
    }

    @Override
    public String toString() {
        return "TableRatingCurve " + interpolationMethod + " stages " + Arrays.toString(stages) + " discharges " + Arrays.toString(discharges);
    }

    /**
     * Reads size floats written by {@link #marshallFloats}. Compressed tables are not written by
     * marshallFloats either and are refused.
     */
    public static float[] readFloats(DataInput input, boolean compressed, int size) throws IOException {
        if (compressed) throw new IOException("Compressed rating curve tables are not supported");
        float[] res = new float[size];
        // Each readFloat takes 4 bytes, and input that runs out before size floats throws
        // EOFException.
        for (int i = 0; i < size; i++) res[i] = input.readFloat();
        return res;
    }

    public static byte[] readFlags(DataInput input, boolean compressed, int size) throws IOException {
        if (compressed) throw new IOException("Compressed rating curve tables are not supported");
        byte[] res = new byte[size];
        input.readFully(res);
        return res;
    }

    public static void marshallFloats(DataOutput output, boolean compressed, float[] values) throws IOException {
        if (compressed) throw new IOException("Compressed rating curve tables are not supported");
        // No count is written, so the reader must know the size.
        for (float value : values) output.writeFloat(value);
    }

    public static void marshallFlags(DataOutput output, boolean compressed, byte[] flags) throws IOException {
        if (compressed) throw new IOException("Compressed rating curve tables are not supported");
        output.write(flags);
    }

    private static void reverse(float[] a) {
        // Swaps pairs from both ends toward the middle; an odd length leaves the middle element in
        // place.
        for (int i = 0, j = a.length - 1; i < j; i++, j--) {
            float t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    private static void reverse(byte[] a) {
        for (int i = 0, j = a.length - 1; i < j; i++, j--) {
            byte t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }
}
