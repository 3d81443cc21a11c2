/*
 * Exposes the rating curve or scalar map stored at one time step of a time series array in two
 * forms: as table rows and as a plottable x/y series. The stageAxisVertical flag swaps which table
 * column feeds each axis. update picks the time step and rebuilds the configured arrays from a new
 * LookupTable. If an interpolation range was set beforehand, the plotted arrays are densified by
 * evaluating that table between configured points; otherwise they copy the configured arrays. yMin
 * and yMax come from the configured values at the first and last reliable or doubtful rows.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

import java.awt.Toolkit;

import nl.ixvodex.fews.gui.plugin.timeseries.api.TableSeries;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveType;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LookupTableSeries implements TableSeries{
    private static final Logger log = LogManager.getLogger();

    /**
     * Used through Math.max in interpolateBetweenConfiguredValues, so it is a lower bound on the
     * interpolation buffer size, not an upper one.
     */
    private static final int MAX_INTERPOLATED_SERIES_LENGTH = 1000;

    private final TimeSeriesArray timeSeriesArray;
    private final boolean stageAxisVertical;

    private LookupTable lookupTable = null;

    /**
     * Stays Long.MIN_VALUE when update finds no time step.
     */
    private long startTime = Long.MIN_VALUE;

    private float yMin = Float.NaN;
    private float yMax = Float.NaN;

    // the values as configured in the lookup table
    private float[] xValuesConfig = Clasz.floats.emptyArray();
    /**
     * Read by the table accessors; the plotted arrays below may be longer when interpolated.
     */
    private float[] yValuesConfig = Clasz.floats.emptyArray();
    private byte[] flagsConfig = Clasz.bytes.emptyArray();

    // the series values, either the configured values or the interpolated ones
    private float[] xValues = Clasz.floats.emptyArray();
    private float[] yValues = Clasz.floats.emptyArray();
    private byte[] flags = Clasz.bytes.emptyArray();

    /**
     * Null disables interpolation. updateSeries also resets it to null for a power-equation rating
     * curve on a vertical stage axis, and it stays null until set again.
     */
    private float[] interpolationRange = null;

    public LookupTableSeries(final TimeSeriesArray timeSeriesArray, final boolean stageAxisVertical) {
        if (timeSeriesArray == null) {
            throw new IllegalArgumentException("argument timeSeriesArrays == null");
        }
        if (!timeSeriesArray.isRatingCurve() && !timeSeriesArray.isScalarMap()) {
            throw new IllegalArgumentException("timeSeriesArray must be a rating curve array or scalarMap!");
        }
        this.stageAxisVertical = stageAxisVertical;
        this.timeSeriesArray = timeSeriesArray;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Counts configured table rows, not plotted points.
     */
    public int getLength() {
        return xValuesConfig.length;
    }

    /**
     * Returns the configured column that serves as the table key: y values when the stage axis is
     * vertical, x values otherwise.
     */
    public Object[] getXValues() {
        if(stageAxisVertical) {
            return FloatArrayUtils.box(yValuesConfig);
        }
        else{
            return FloatArrayUtils.box(xValuesConfig);
        }
    }

    /**
     * The column argument is ignored; the table always shows one value column beside the key
     * column.
     */
    public double getTableValue(final int column, final int row) {
        if (stageAxisVertical) {
            return getTableValue(row, xValuesConfig);
        }
        else {
            return getTableValue(row, yValuesConfig);
        }
    }

    private double getTableValue(final int row, final float[] values) {
        if (row >= values.length) {
            return Double.NaN;
        }
        final float tableValue = values[row];
        // Infinite configured values are shown as NaN, as are rows past the end.
        if(Float.isInfinite(tableValue)){
            return Double.NaN;
        }
        return tableValue;
    }

    public byte getTableFlag(final int column, final int row) {
        if (row >= flagsConfig.length) {
            // Missing rows report ORIGINAL_RELIABLE here, whereas getFlag reports
            // COMPLETED_RELIABLE past the plotted series.
            return Flag.ORIGINAL_RELIABLE.toByte();
        }
        return flagsConfig[row];
    }

    public boolean hasDatum() {
        return false;
    }

    public double getDatum(final int datumType) {
        return 0.0d;
    }

    public int getSeriesLength() {
        return xValues.length;
    }

    public float getYmin() {
        return yMin;
    }

    public float getYmax() {
        return yMax;
    }

    public double getXValue(final int i) {
        if (i >= xValues.length) {
            return Double.NaN;
        }
        return xValues[i];
    }

    public double getYValue(final int i) {
        if (i >= yValues.length) {
            return Double.NaN;
        }
        return yValues[i];
    }

    public byte getFlag(final int i) {
        if (i >= flags.length) {
            return Flag.COMPLETED_RELIABLE.toByte();
        }
        return flags[i];
    }

    public void update(final long changedTimestamp) {
        startTime = Long.MIN_VALUE;
        // Uses the last step at or before the timestamp; a timestamp before the first step falls
        // back to the first step after it.
        int seriesTtimeIndex = timeSeriesArray.lastIndexBeforeOrAtTime(changedTimestamp);
        if (seriesTtimeIndex == -1) {
            seriesTtimeIndex = timeSeriesArray.firstIndexAfterTime(changedTimestamp);
        }
        if (seriesTtimeIndex == -1) {
            // With no step at all, the arrays and bounds from the previous update are kept and
            // only startTime is cleared.
            return;
        }
        startTime = timeSeriesArray.getTime(seriesTtimeIndex);
        updateSeries(seriesTtimeIndex);
    }

    /**
     * Returns the NaN-skipping [min, max] of the horizontal-axis column at the step closest to the
     * timestamp. It builds a separate table and changes no fields. It returns null when there is
     * no step or no curve or map at that step.
     */
    public float[] getXrange(final long changedTimestamp) {
        final int seriesTtimeIndex = timeSeriesArray.closestIndexOfTime(changedTimestamp);
        if (seriesTtimeIndex == -1) return null;
        final LookupTable lookupTable;
        if (timeSeriesArray.isRatingCurve()) {
            if (timeSeriesArray.getRatingCurve(seriesTtimeIndex) == null) return null;
            lookupTable = new RatingCurveTable(timeSeriesArray.getRatingCurve(seriesTtimeIndex));
        }
        else {
            if (timeSeriesArray.getScalarMap(seriesTtimeIndex) == null) return null;
            lookupTable = new ScalarMapTable(timeSeriesArray.getScalarMap(seriesTtimeIndex));
        }
        final float[] xValues = new float[lookupTable.size()];
        if (stageAxisVertical ) {
            lookupTable.readXValues(xValues);
        }
        else {
            lookupTable.readYValues(xValues);
        }
        float[] range = new float[2];
        range[0] = FloatArrayUtils.minSkipNaN(xValues);
        range[1] = FloatArrayUtils.maxSkipNaN(xValues);
        return range;
    }

    /**
     * The range is only used by later updateSeries calls; only its width sets the interpolation
     * step.
     */
    public void setInterpolationRange(final float[] interpolationRange) {
        if (interpolationRange == null) {
            throw new IllegalArgumentException("interpolationRange == null");
        }
        if (interpolationRange.length != 2) {
            throw new IllegalArgumentException("interpolationRange.length != 2");
        }
        if (Float.isNaN(interpolationRange[0]) || Float.isNaN(interpolationRange[1])) {
            throw new IllegalArgumentException("interpolationRange[0] = NaN " + " or interpolationRange[1] = NaN");
        }
        this.interpolationRange = interpolationRange;
    }

    private void updateSeries(final int timeIndex) {
        if (timeSeriesArray.isRatingCurve()) {
            final RatingCurve ratingCurve = timeSeriesArray.getRatingCurve(timeIndex);
            if (ratingCurve != null && ratingCurve.getType() == RatingCurveType.STAGE_TO_DISCHARGE_POWER_EQUATION && stageAxisVertical){
                interpolationRange = null;
            }
            lookupTable = (ratingCurve != null) ? new RatingCurveTable(ratingCurve) : null;
        }
        else {
            lookupTable = (timeSeriesArray.getScalarMap(timeIndex) != null) ? new ScalarMapTable(timeSeriesArray.getScalarMap(timeIndex)) : null;
        }
        // No curve or map at this step clears all arrays and bounds, so the accessors return NaN
        // and default flags.
        if (lookupTable == null) {
            xValuesConfig = Clasz.floats.emptyArray();
            yValuesConfig = Clasz.floats.emptyArray();
            flagsConfig = Clasz.bytes.emptyArray();
            xValues = Clasz.floats.emptyArray();
            yValues = Clasz.floats.emptyArray();
            flags = Clasz.bytes.emptyArray();
            yMin = Float.NaN;
            yMax = Float.NaN;
            return;
        }
        final int size = lookupTable.size();
        xValuesConfig = new float[size];
        yValuesConfig = new float[size];
        flagsConfig = new byte[size];
        // With a vertical stage axis the table columns map straight to x and y; otherwise they are
        // swapped.
        if (stageAxisVertical) {
            lookupTable.readYValues(yValuesConfig);
            lookupTable.readXValues(xValuesConfig);
        }
        else {
            lookupTable.readYValues(xValuesConfig);
            lookupTable.readXValues(yValuesConfig);
        }
        lookupTable.readFlags(flagsConfig);
        // interpolateBetweenConfiguredValues returns false when it has already filled xValues,
        // yValues and flags itself.
        boolean interpolationFinished = true;
        if (interpolationRange != null ) {
            interpolationFinished = interpolateBetweenConfiguredValues();
        }
        // Plotted arrays get their own copies of the configured values.
        if (interpolationFinished) { // When no interpolation => xvalues, yvalues and flags are same as configured lookupTable
            xValues = new float[size];
            yValues = new float[size];
            flags = new byte[size];
            FloatArrayUtils.copy(xValuesConfig, xValues);
            FloatArrayUtils.copy(yValuesConfig, yValues);
            ByteArrayUtils  .copy(flagsConfig,  flags);
        }
        yMin = getMinReliableOrDoubtfulValue(flagsConfig,yValuesConfig);
        yMax = getMaxReliableOrDoubtfulValue(flagsConfig,yValuesConfig);
    }

    /**
     * Scans from the end; if no row is reliable or doubtful, the last value is used anyway.
     */
    private static float getMaxReliableOrDoubtfulValue(final byte[] flags, final float[] values) {
        for (int i = flags.length - 1; i >= 0; i--) {
            if (TimeSeriesArray.isReliable(flags[i]) ||
                    TimeSeriesArray.isDoubtful(flags[i])) return values[i];
        }
        return values[values.length - 1];
    }

    private static float getMinReliableOrDoubtfulValue(final byte[] flags, final float[] values) {
        for (int i = 0; i < flags.length; i++) {
            if (TimeSeriesArray.isReliable(flags[i]) ||
                    TimeSeriesArray.isDoubtful(flags[i])) return values[i];

        }
        return values[0];
    }


    /**
     * Allows one step per 3 pixels of 90% of the screen width. For example, a 1920-pixel screen
     * gives 1728 / 3 = 576 steps. A reported width below 100 pixels gives 0, which turns
     * interpolation off.
     */
    private static int getNumberOfSteps() {
        final double screenWidth = 0.9 * Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        final double minStepSize = 3.0; // smallest step size
        if (screenWidth < 100) return 0; // if screenwidth unknown: don't interpolate
        return (int) (screenWidth / minStepSize);
    }

    private boolean interpolateBetweenConfiguredValues() {
        final int numberOfSteps     = getNumberOfSteps();

        if (numberOfSteps < 1) {
            return true;
        }
        // For example, 576 steps gives a buffer of max(576, 1000) = 1000 points.
        final int minimumSeriesLength = Math.max(numberOfSteps,MAX_INTERPOLATED_SERIES_LENGTH);
        // Only the width of the range matters: [0, 576] with 576 steps gives a step of 1.0.
        // Stepping itself starts at the first configured x, not at interpolationRange[0].
        final float _steps = (interpolationRange[1]-interpolationRange[0])/numberOfSteps;
        interpolate(_steps,minimumSeriesLength);
        return false;
    }

    /**
     * Walks along x in fixed steps, starting from the first configured point. When the next step
     * would pass the next configured x, that configured point is emitted exactly and stepping
     * resumes from it. Points in between take their value from the lookup table and the flag of
     * the last configured point. It stops past the last configured x or when the buffer is full.
     */
    private void interpolate(final float _steps, final int minimumSeriesLength) {
        final float[] _interpolateXValues =  new float[minimumSeriesLength];
        final float[] _interpolateYValues =  new float[minimumSeriesLength];
        final byte [] _interpolateFlags   =  new byte  [minimumSeriesLength];
        final int configXValuesLength         = xValuesConfig.length;
        int     configXValuesIndex       = 0;

        _interpolateXValues[0]    =  xValuesConfig[0];
        _interpolateYValues[0]    =  yValuesConfig[0];
        _interpolateFlags[0]      =  flagsConfig[0];

        // Float.MAX_VALUE and Integer.MAX_VALUE mark that no configured point is left to meet.
        float   configXValue          = configXValuesIndex < configXValuesLength - 1 ? xValuesConfig[configXValuesIndex+1] : Float.MAX_VALUE;
        int nextConfigXValueIndex = (configXValuesIndex+1) < configXValuesLength ? (configXValuesIndex+1) : Integer.MAX_VALUE;

        float   previousXValue        = _interpolateXValues[0];
        byte    previousFlag          = _interpolateFlags[0];
        final float xRangeMax         = xValuesConfig[configXValuesLength - 1];
        int     i                     = 1;
        for (;i < minimumSeriesLength; i++) {
            final float interpolatedValue = previousXValue + _steps;
            // Example: configured x 0 and 2.5 with a step of 1 gives 0, 1, 2, then 3 > 2.5, so 2.5
            // is emitted and the walk continues from 2.5.
            if (interpolatedValue > configXValue) { // a configured value must display.
                _interpolateXValues[i] = xValuesConfig[nextConfigXValueIndex];
                _interpolateYValues[i] = yValuesConfig[nextConfigXValueIndex];
                _interpolateFlags[i] = flagsConfig[nextConfigXValueIndex];
                previousXValue = _interpolateXValues[i];
                previousFlag = _interpolateFlags[i];
                nextConfigXValueIndex = (nextConfigXValueIndex + 1 < configXValuesLength) ? nextConfigXValueIndex + 1 : Integer.MAX_VALUE;
                configXValue = nextConfigXValueIndex == Integer.MAX_VALUE ? Float.MAX_VALUE : xValuesConfig[nextConfigXValueIndex];
            }

            else if (interpolatedValue <= xRangeMax){ // values in the interpolation range.
                final float interpolatedYValue;
                if (stageAxisVertical) {
                    // The conversion follows the axis swap, so the stepped value is always read as
                    // the table column on the horizontal axis.
                    interpolatedYValue = lookupTable.toYValue(interpolatedValue);
                }
                else {
                    interpolatedYValue = lookupTable.toXValue(interpolatedValue);
                }
                _interpolateXValues[i] = interpolatedValue;
                _interpolateYValues[i] = interpolatedYValue;
                _interpolateFlags[i] = previousFlag;

                previousXValue = interpolatedValue;
            }
            else { // value out side of range
                // Stepping past the last configured x ends the series.
                break;
            }
        }
        // The series length is the number of filled slots; the buffer is trimmed to it.
        final int seriesLength = i;
        xValues = new float[seriesLength];
        yValues = new float[seriesLength];
        flags   = new byte[seriesLength];

        FloatArrayUtils.arraycopy(_interpolateXValues, 0, xValues, 0, seriesLength);
        FloatArrayUtils.arraycopy(_interpolateYValues, 0, yValues, 0, seriesLength);
        ByteArrayUtils.arraycopy (_interpolateFlags,   0, flags,   0, seriesLength);
    }
}
