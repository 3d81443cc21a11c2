/*
 * Holds the rating curve that a time series array has for a chosen time, in two forms. The
 * configured rows (stage as x, discharge as y) are served through the TableSeries methods. The
 * plot series is either a copy of those rows or a denser curve interpolated between them. update
 * picks the curve for a time and rebuilds both forms, so setInterpolationRange and setDatumIsLocal
 * only take effect on the next update. All arrays are converted to display units after they are
 * built, and yMin/yMax follow the plot series.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.ratingcurve;

import java.awt.Dimension;
import java.awt.Toolkit;

import nl.ixvodex.fews.gui.plugin.timeseries.api.TableSeries;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class RatingCurveSeries implements TableSeries {

    /**
     * Lower bound on the size of the interpolation buffer; the actual capacity also depends on the
     * step count derived from the screen and on the row count.
     */
    private static final int MAX_INTERPOLATED_SERIES_LENGTH = 1000;

    private final TimeSeriesArray timeSeriesArray;

    private final UnitConversion ratingCurveStageUnitConversion;
    private final UnitConversion ratingCurveDischargeUnitConversion;

    private RatingCurve ratingCurve = null;
    private double locationHeight = 0;
    private float yMin = Float.NaN;
    private float yMax = Float.NaN;
    /**
     * Configured rows in display units; they stay empty until update finds a curve.
     */
    private float[] xValuesConfig = new float[0];
    private float[] yValuesConfig = new float[0];
    /**
     * Plot series in display units, possibly denser than the configured rows.
     */
    private float[] xValues = new float[0];
    private float[] yValues = new float[0];
    /**
     * Stage range [from, to] in the curve's own units; while it is null the plot series is a plain
     * copy of the rows.
     */
    private float[] interpolationRange = null;
    private boolean datumLocal = true;


    public RatingCurveSeries(TimeSeriesArray timeSeriesArray) {
        if (timeSeriesArray == null)
            throw new IllegalArgumentException("argument timeSeriesArrays == null");
        if (!timeSeriesArray.isRatingCurve())
            throw new IllegalArgumentException("timeSeriesArray must be a rating curve array !");

        this.timeSeriesArray = timeSeriesArray;

        // The display unit conversions come from the default region's parameter groups. A missing
        // table or unit leaves the conversion null, and convert then applies only the datum shift.
        final UnitConversions unitConversions = FewsInstance.getDataStore().getConfig().getDefaultRegionConfig().getParameterGroups().getDisplayUnitConversions();
        FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) this.timeSeriesArray.getHeader();

        String stageUnit = fewsHeader.getRatingCurveStageUnit();
        ratingCurveStageUnitConversion = unitConversions != null && stageUnit != null ? unitConversions.getUnitConverter(stageUnit) : null;
        String dischargeUnit = fewsHeader.getRatingCurveDischargeUnit();
        ratingCurveDischargeUnitConversion = unitConversions != null && dischargeUnit != null ? unitConversions.getUnitConverter(dischargeUnit) : null;
        // The location's z value is the datum offset that is added to stages when the datum is not
        // local.
        locationHeight = fewsHeader.getLocation().getGeoPoint().getZ();
    }

    @Override
    public int getLength() {
        return xValuesConfig.length;
    }

    @Override
    public float[] getXValues() {
        return xValuesConfig;
    }

    @Override
    public double getValue(int series, int item) {
        // Item indexes past the rows and infinite discharges are both reported as NaN, so the
        // table shows no value; the series argument is not used.
        if (item >= yValuesConfig.length)
            return Double.NaN;
        final float res = yValuesConfig[item];
        if (Float.isInfinite(res))
            return Double.NaN;
        return res;
    }

    @Override
    public boolean hasDatum() {
        return false;
    }

    @Override
    public double getDatum(int rowIndex) {
        return 0;
    }

    public void setDatumIsLocal(boolean local) {
        datumLocal = local;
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

    public double getXValue(int index) {
        if (index >= xValues.length)
            return Double.NaN;
        return xValues[index];
    }

    public double getYValue(int index) {
        if (index >= yValues.length)
            return Double.NaN;
        return yValues[index];
    }

    public void update(long time) {
        // The curve valid at or before the time is preferred; if the time lies before the first
        // entry, the first later curve is used. When neither exists, the previous arrays are kept.
        int index = timeSeriesArray.lastIndexBeforeOrAtTime(time);
        if (index == -1)
            index = timeSeriesArray.firstIndexAfterTime(time);
        if (index != -1)
            updateSeries(index);
    }

    public float[] getXrange(long time) {
        // Unlike update, this uses the closest entry. It returns the stage minimum and maximum as
        // stored in the curve, without unit conversion or datum shift, which are the same units
        // that interpolation works in.
        int index = timeSeriesArray.closestIndexOfTime(time);
        if (index == -1)
            return null;
        RatingCurve rtCurve = timeSeriesArray.getRatingCurve(index);
        if (rtCurve == null)
            return null;
        int rowCount = rtCurve.size();
        float[] xVal = new float[rowCount];
        rtCurve.readStages(xVal);
        float[] range = new float[2];
        range[0] = FloatArrayUtils.min(xVal);
        range[1] = FloatArrayUtils.max(xVal);
        return range;
    }

    public void setInterpolationRange(float[] interpolationRange) {
        if (interpolationRange == null)
            throw new IllegalArgumentException("interpolationRange == null");
        if (interpolationRange.length != 2)
            throw new IllegalArgumentException("interpolationRange.length != 2");
        if (Float.isNaN(interpolationRange[0]) || Float.isNaN(interpolationRange[1]))
            throw new IllegalArgumentException("interpolationRange[0] = NaN  or interpolationRange[1] = NaN");

        // The array is stored as given, not copied.
        this.interpolationRange = interpolationRange;
    }


    private void updateSeries(int index) {
        ratingCurve = timeSeriesArray.getRatingCurve(index);
        // Both the table rows and the plot series are emptied.
        if (ratingCurve == null) {
            xValuesConfig = new float[0];
            yValuesConfig = new float[0];
            xValues = new float[0];
            yValues = new float[0];
            yMin = Float.NaN;
            yMax = Float.NaN;
            return;
        }
        int rowCount = ratingCurve.size();
        xValuesConfig = new float[rowCount];
        yValuesConfig = new float[rowCount];
        ratingCurve.readStages(xValuesConfig);
        ratingCurve.readDischarges(yValuesConfig);

        // Interpolation runs on the raw curve values before any conversion. It falls back to
        // copying the rows when interpolateBetweenConfiguredValues reports that the screen is too
        // narrow.
        boolean useAsConfigured = true;
        if (interpolationRange != null)
            useAsConfigured = interpolateBetweenConfiguredValues();
        if (useAsConfigured) {
            xValues = new float[rowCount];
            yValues = new float[rowCount];
            FloatArrayUtils.copy(xValuesConfig, xValues);
            FloatArrayUtils.copy(yValuesConfig, yValues);
        }
        // Stages get the location height as their datum offset; discharges get none, so only the
        // multiplier and increment apply to them.
        convert(xValuesConfig, ratingCurveStageUnitConversion, locationHeight, datumLocal);
        convert(yValuesConfig, ratingCurveDischargeUnitConversion, 0, datumLocal);
        convert(xValues, ratingCurveStageUnitConversion, locationHeight, datumLocal);
        convert(yValues, ratingCurveDischargeUnitConversion, 0, datumLocal);
        // The extremes come from the plot series, which includes any interpolated points.
        yMin = FloatArrayUtils.min(yValues);
        yMax = FloatArrayUtils.max(yValues);
    }


    private static void convert(float[] values, UnitConversion unitConversion, double locationHeight, boolean datumLocal) {
        // Each value becomes value * multiplier + increment, and the location height is added to
        // the increment when the conversion converts the datum or the datum is not local. Example:
        // with multiplier 100, increment 0, height 2.5 and a non-local datum, 1.2 becomes 120 +
        // 2.5 = 122.5.
        if (unitConversion != null) {
            TwoArgFloatMathFunctions.MULTIPLY.run(values, 0, values.length, values, 0, values.length, unitConversion.getMultiplier());
            float increment = unitConversion.getIncrement();
            if (unitConversion.convertDatum() || !datumLocal)
                increment += (float) locationHeight;
            TwoArgFloatMathFunctions.ADD.run(values, 0, values.length, values, 0, values.length, increment);
        } else if (!datumLocal) {
            TwoArgFloatMathFunctions.ADD.run(values, 0, values.length, values, 0, values.length, (float) locationHeight);
        }
    }

    /**
     * One step per 3 pixels of 90% of the screen width: a 1920-pixel screen gives 1728 / 3 = 576
     * steps. Widths below 100 pixels give 0, which disables interpolation.
     */
    private static int getNumberOfSteps() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double screenWidth = screenSize.getWidth() * 0.9;
        if (screenWidth < 100)
            return 0;
        double numSteps = screenWidth / 3.0;
        return (int) numSteps;
    }

    /**
     * Returns false when the plot series has been filled, and true when the caller must copy the
     * configured rows instead.
     */
    private boolean interpolateBetweenConfiguredValues() {
        final int numSteps = getNumberOfSteps();
        if (numSteps < 1)
            return true;
        // Example: a range of [0, 5.76] with 576 steps gives a step width of 0.01.
        final float widthOfStep = (interpolationRange[1] - interpolationRange[0]) / numSteps;
        // The buffer holds the larger of the step count and 1000 points, plus the configured rows.
        interpolate(widthOfStep, interpolationRange[1], Math.max(numSteps, MAX_INTERPOLATED_SERIES_LENGTH) + xValuesConfig.length);

        return false;
    }


    /**
     * Walks up from the first configured stage in steps of stepWidth and takes each discharge from
     * the rating curve. When a step would pass the next configured stage, that row is inserted
     * exactly and the walk continues from it, so configured points are never skipped. The walk
     * stops once a computed stage passes the last configured stage or the buffer is full. Example:
     * stages 0, 1, 2 with step 0.4 give 0, 0.4, 0.8, 1, 1.4, 1.8, 2, and then 2.4 ends the walk
     * with 7 points.
     */
    private void interpolate(float stepWidth, float maxStage, int maxSeriesLength) {
        float[] xVal = new float[maxSeriesLength];
        float[] yVal = new float[maxSeriesLength];
        final int configSeriesLength = xValuesConfig.length;
        xVal[0] = xValuesConfig[0];
        yVal[0] = yValuesConfig[0];
        int xNextIndex;
        float xNextValue;
        if (xValuesConfig.length > 1) {
            xNextIndex = 1;
            xNextValue = xValuesConfig[xNextIndex];
        } else {
            // With a single row there is no next configured stage, and Float.MAX_VALUE keeps the
            // comparison below from ever choosing the insert branch.
            xNextIndex = Integer.MAX_VALUE;
            xNextValue = Float.MAX_VALUE;
        }

        float xCurrentValue = xVal[0];

        final float lastStage = xValuesConfig[xValuesConfig.length - 1];

        int i;

        for (i = 1; i < maxSeriesLength; i++) {
            float stage = xCurrentValue + stepWidth;
            if (stage > xNextValue) {
                xVal[i] = xValuesConfig[xNextIndex];
                yVal[i] = yValuesConfig[xNextIndex];
                xCurrentValue = xVal[i];
                xNextIndex++;
                if (xNextIndex < configSeriesLength) {
                    xNextValue = xValuesConfig[xNextIndex];
                } else {
                    xNextIndex = Integer.MAX_VALUE;
                    xNextValue = Float.MAX_VALUE;
                }
            } else {
                if (stage > lastStage) {
                    break;
                }
                float discharge = ratingCurve.toDischarge(stage);
                xVal[i] = stage;
                yVal[i] = discharge;
                xCurrentValue = stage;
            }
        }
        // i is the count of filled slots whether the loop broke or ran out of buffer, and the
        // results are trimmed to that count.
        int n = i;
        xValues = new float[n];
        yValues = new float[n];
        FloatArrayUtils.arraycopy(xVal, 0, xValues, 0, n);
        FloatArrayUtils.arraycopy(yVal, 0, yValues, 0, n);
    }
}
