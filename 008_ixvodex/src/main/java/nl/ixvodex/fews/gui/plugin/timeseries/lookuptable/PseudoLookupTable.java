/*
 * Holds fixed stage, discharge and time arrays as a table-type rating curve whose only working
 * operations are reading those arrays back and reporting the stage range. The constructor stores
 * the arrays through copyOfArray and computes the minimum and maximum stage once. The read methods
 * then copy the stored values into arrays the caller supplies. Flags always read as zero.
 * Conversion, marshalling, cloning and the period, season and interpolation queries all throw
 * IllegalStateException.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

import java.io.DataOutput;

import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.ratingcurve.RatingCurveType;
import nl.ixvodex.util.timeseries.EditableByte;

public final class PseudoLookupTable implements RatingCurve {
    public static final Clasz<PseudoLookupTable> clasz = Clasz.get(PseudoLookupTable.class);

    private final float[] stages;
    private final float[] discharges;
    private final long[] times;
    private final float minStage;
    private final float maxStage;

    /**
     * Package-private, so instances come only from code in this package; the three arrays are
     * expected to describe the same points in the same order.
     */
    PseudoLookupTable(final float[] stages, final float[] discharges, final long[] times) {
        this.stages = clasz.floats.copyOfArray(stages);
        this.discharges = clasz.floats.copyOfArray(discharges);
        this.times = clasz.longs.copyOfArray(times);
        // The range is taken from the incoming stage array with NaN entries skipped, so a NaN
        // stage does not affect getMinStage or getMaxStage.
        minStage =  FloatArrayUtils.minSkipNaN(stages);
        maxStage =  FloatArrayUtils.maxSkipNaN(stages);
    }

    public RatingCurveType getType() {
        return RatingCurveType.TABLE;
    }

    /**
     * Counts stage entries only; the discharge and time arrays are not measured.
     */
    public int size() {
        return stages.length;
    }

    public Period getPeriod() {
        throw new IllegalStateException("not supported");
    }

    public Season getSeason() {
        throw new IllegalStateException("not supported");
    }

    public RatingCurveInterpolationMethod getInterpolationMethod() {
        throw new IllegalStateException("not supported");
    }

    public float getMinStage() {
        return minStage;
    }

    public float getMaxStage() {
        return maxStage;
    }

    /**
     * The caller provides the destination array, normally sized from size().
     */
    public void readStages(final float[] stages) {
        FloatArrayUtils.copy(this.stages, stages);
    }

    public void readDischarges(final float[] discharges) {
        FloatArrayUtils.copy(this.discharges, discharges);
    }

    public void readFlags(byte[] flags) {
        // No flags are stored, so every slot of the caller's array is set to zero, whatever its
        // length.
        ByteArrayUtils.fill(flags, 0, flags.length, (byte) 0);
    }

    public void readTimes(final long[] times) {
        LongArrayUtils.copy(this.times, times);
    }

    /**
     * Stage and discharge conversion in either direction is unavailable; callers must read the raw
     * arrays instead.
     */
    public float toStage(final float discharge) {
        throw new IllegalStateException("not supported");
    }

    public float toStage(final float value, final EditableByte qualityFlag) {
        throw new IllegalStateException("not supported");
    }

    public float toDischarge(final float value) {
        throw new IllegalStateException("not supported");
    }

    public float toDischarge(final float value, final EditableByte qualityFlag) {
        throw new IllegalStateException("not supported");
    }

    public void readLogScaleStageOffsets(final float[] offsets) {
        throw new IllegalStateException("not supported");
    }

    public boolean isCompletelyOriginalReliable() {
        throw new IllegalStateException("not supported");
    }

    public void marshall(final DataOutput out) {
        throw new IllegalStateException("not supported");
    }

    public PseudoLookupTable clone() {
        throw new IllegalStateException("not supported");
    }

    public long getMarshalledSize() {
        throw new IllegalStateException("not supported");
    }

    /**
     * Two instances are equal only when they are the same object, which stays consistent with the
     * inherited hashCode.
     */
    public boolean equals(Object obj) {
        if (obj == null) return false;
        return this == obj;
    }

    public String toString() {
        return "PseudoLookupTable";
    }

    /**
     * Returns the constant 1 regardless of how many points the arrays hold.
     */
    public long getMemorySize() {
        return 1;
    }

    public void applyStageUnitConversion(final float slope, final float intercept) {
        throw new IllegalStateException("not supported");
    }

    public void applyDischargeUnitConversion(final float slope, final float intercept) {
        throw new IllegalStateException("not supported");
    }
}
