/*
 * Holds paired stage and discharge samples, each with its time, as a table-type rating curve that
 * can only be read. The readable parts are its size, its stage range, the three arrays and flags
 * that are all zero. Every conversion, unit change, season or period query, marshalling call and
 * duplicate throws IllegalStateException, so callers must keep to the read methods. Equality is by
 * identity, so two tables built from equal arrays still differ.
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

public final class PseudoLookupTable implements RatingCurve{
    public static final Clasz<PseudoLookupTable> clasz = Clasz.get(PseudoLookupTable.class);

    /**
     * Entries at the same index in stages, discharges and times describe one sample; size()
     * reports the length of stages.
     */
    private final float[] stages;
    private final float[] discharges;
    private final long[] times;
    private final float minStage;
    private final float maxStage;

    PseudoLookupTable(float[] stages, float[] discharges, long[] times) {
        this.stages = Clasz.floats.copyOfArray(stages);
        this.discharges = Clasz.floats.copyOfArray(discharges);
        this.times = Clasz.longs.copyOfArray(times);
        // The stage range is taken from the stages passed in, skipping NaN entries.
        minStage = FloatArrayUtils.minSkipNaN(stages);
        maxStage = FloatArrayUtils.maxSkipNaN(stages);
    }

    public RatingCurveType getType() { return RatingCurveType.TABLE; }

    public int size() {
        return stages.length;
    }

    public float getMinStage() {
        return minStage;
    }

    public float getMaxStage() {
        return maxStage;
    }

    public void readStages(float[] valuesOut) {
        FloatArrayUtils.copy(stages, valuesOut);
    }

    public void readDischarges(float[] valuesOut) {
        FloatArrayUtils.copy(discharges, valuesOut);
    }

    /**
     * Pseudo tables carry no season, period or interpolation method, so these queries throw
     * instead of returning a value.
     */
    public Season getSeason() {
        throw new IllegalStateException("not supported");
    }

    public Period getPeriod() {
        throw new IllegalStateException("not supported");
    }

    @Override public RatingCurveInterpolationMethod getInterpolationMethod() {
        throw new IllegalStateException("not supported");
    }

    @Override public float toStage(float discharge) { throw new IllegalStateException("not supported"); }

    public float toStage(float discharge,EditableByte flagOut) { throw new IllegalStateException("not supported"); }

    @Override public float toDischarge(float stage) { throw new IllegalStateException("not supported"); }

    @Override public float toDischarge(float stage, EditableByte flagOut) { throw new IllegalStateException("not supported"); }

    public void readLogScaleStageOffsets(float[] valuesOut) {
        throw new IllegalStateException("not supported");
    }

    @Override public boolean isCompletelyOriginalReliable() {
        throw new IllegalStateException("not supported");
    }

    public void applyStageUnitConversion(float multiplier,float offset) {
        throw new IllegalStateException("not supported");
    }

    public void applyDischargeUnitConversion(float multiplier,float offset) {
        throw new IllegalStateException("not supported");
    }

    /**
     * No quality flags are kept, so every slot of valuesOut is set to zero, whatever its length.
     */
    @Override public void readFlags(byte[] valuesOut) { ByteArrayUtils.fill(valuesOut,0,valuesOut.length,(byte) 0); }

    public void readTimes(long[] valuesOut) { LongArrayUtils.copy(times,valuesOut); }

    /**
     * Identity only; hashCode is not overridden, so the default identity hash stays consistent
     * with this.
     */
    @Override public boolean equals(Object o) {
        if( o == null ) return false;
        return this == o;
    }

    public long getMemorySize() {
        return 1;
    }

    @Override public String toString() { return "PseudoLookupTable"; }

    public void marshall(DataOutput out) {
        throw new IllegalStateException("not supported");
    }

    @Override
    public PseudoLookupTable duplicate() {
        throw new IllegalStateException("not supported");
    }

    public long getMarshalledSize() {
        throw new IllegalStateException("not supported");
    }
}
