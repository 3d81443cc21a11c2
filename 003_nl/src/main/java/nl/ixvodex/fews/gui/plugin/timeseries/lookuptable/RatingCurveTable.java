/*
 * Adapts a RatingCurve to the LookupTable view, with discharge as x and stage as y, and forwards
 * every call to the wrapped curve.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

import nl.ixvodex.util.ratingcurve.RatingCurve;

public class RatingCurveTable implements LookupTable {

    private final RatingCurve ratingCurve;

    RatingCurveTable(RatingCurve ratingCurve) {
        this.ratingCurve = ratingCurve;
    }

    @Override
    public int size() {
        return ratingCurve.size();
    }

    @Override
    public void readYValues(float[] valuesOut) {
        ratingCurve.readStages(valuesOut);
    }

    @Override
    public void readXValues(float[] valuesOut) {
        ratingCurve.readDischarges(valuesOut);
    }

    @Override
    public void readFlags(byte[] valuesOut) {
        ratingCurve.readFlags(valuesOut);
    }

    /**
     * Converts discharge (x) to stage (y); for a wrapped PseudoLookupTable this and toXValue throw
     * IllegalStateException.
     */
    @Override
    public float toYValue(float xValue) {
        return ratingCurve.toStage(xValue);
    }

    @Override
    public float toXValue(float yValue) {
        return ratingCurve.toDischarge(yValue);
    }

    /**
     * Callers should check this before calling readTimesFromPseudoLookupTable, because only a
     * PseudoLookupTable carries sample times and any other curve makes that method throw.
     */
    @Override
    public boolean isPseudoLookupTable() {
        return ratingCurve instanceof PseudoLookupTable;
    }

    @Override
    public void readTimesFromPseudoLookupTable(long[] valuesOut) {
        if (!(ratingCurve instanceof PseudoLookupTable)) {
            throw new IllegalStateException("ratingCurve NOT instanceof PseudoLookupTable. Only PseudoLookupTable provides times");
        }
        ((PseudoLookupTable) ratingCurve).readTimes(valuesOut);
    }
}
