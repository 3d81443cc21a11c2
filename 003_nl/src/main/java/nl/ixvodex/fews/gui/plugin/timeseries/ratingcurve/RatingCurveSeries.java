/*
 * Turns one rating curve, taken from a time series of curves, into a table and a plottable line.
 * update picks the curve in force at a time (the last one at or before it, else the first one
 * after it), and updateSeries reads its stages, discharges and flags into the config arrays that
 * back the table methods. The plot arrays are copies of these or, once an interpolation range is
 * set, a denser interpolated series. stageAxisVertical decides whether stage goes on y and
 * discharge on x, or the reverse.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.ratingcurve;

import java.awt.Dimension;
import java.awt.Toolkit;

import nl.ixvodex.fews.gui.plugin.timeseries.api.TableSeries;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class RatingCurveSeries implements TableSeries {
	/**
	 * Lower bound on the interpolation buffer size, which is max(numSteps, this) plus the
	 * configured point count, so the loop cannot overrun it.
	 */
	private static final int MAX_INTERPOLATED_SERIES_LENGTH = 1000;
	private final TimeSeriesArray timeSeriesArray;
	private final boolean stageAxisVertical;

	private RatingCurve ratingCurve = null;
	private long startTime = Long.MIN_VALUE;
	private float yMin = Float.NaN;
	private float yMax = Float.NaN;


	/**
	 * Points as stored in the selected curve, already placed on x or y by stageAxisVertical; the
	 * table methods read only these.
	 */
	private float[] xValuesConfig = new float[0];
	private float[] yValuesConfig = new float[0];
	private byte[] flagsConfig = new byte[0];


	/**
	 * Points for drawing: a copy of the config arrays or the interpolated series; yMin and yMax
	 * come from yValues.
	 */
	private float[] xValues = new float[0];
	private float[] yValues = new float[0];
	private byte[] flags = new byte[0];
	/**
	 * Null until setInterpolationRange is called; while null, updateSeries copies the configured
	 * points unchanged.
	 */
	private float[] interpolationRange = null;

	public RatingCurveSeries(TimeSeriesArray timeSeriesArray, boolean stageAxisVertical) {
		if (timeSeriesArray == null) {
			throw new IllegalArgumentException("argument timeSeriesArrays == null");
		}

		if (!timeSeriesArray.isRatingCurve()) {
			throw new IllegalArgumentException("timeSeriesArray must be a rating curve array !");
		}
		this.stageAxisVertical = stageAxisVertical;
		this.timeSeriesArray = timeSeriesArray;
	}

	public long getStartTime() {
		return startTime;
	}

	@Override
	public int getLength() {
		return xValuesConfig.length;
	}

	@Override
	public Object[] getXValues() {
		// The table's X column is always stage: it is in yValuesConfig when stage is vertical,
		// otherwise in xValuesConfig, so the value column is always discharge.
		if (stageAxisVertical) {
			return FloatArrayUtils.box(yValuesConfig);
		}
		else {
			return FloatArrayUtils.box(xValuesConfig);

		}
	}

	@Override
	public double getTableValue(int series, int item) {
		if (stageAxisVertical) {
			return  getTableValue(item, xValuesConfig);
		}
		else {
			return getTableValue(item, yValuesConfig);
		}
	}
	private double getTableValue(int item, float[] values) {
			if (item >= values.length) {
				return Double.NaN;
			}
			else {
				float res = values[item];
				// Infinite entries are shown as NaN, and indexes past the end also give NaN
				// instead of an exception.
				if (Float.isInfinite(res)) {
					return Double.NaN;
				}
				return res;
			}
	}
	@Override
	public byte getTableFlag(int series, int item) {
		if (item >= flagsConfig.length) {
			return Flag.ORIGINAL_RELIABLE.toByte();
		}
		return flagsConfig[item];
	}

	@Override
	public boolean hasDatum() {
		return false;
	}

	@Override
	public double getDatum(final int rowIndex) {
		return 0;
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
		if (index >= xValues.length) {
			return Double.NaN;
		}
		return xValues[index];
	}

	public double getYValue(int index) {
		if (index >= yValues.length) {
			return Double.NaN;
		}
		return yValues[index];
	}

	public byte getFlag(int index) {
		if (index >= flags.length) {
			return Flag.COMPLETED_RELIABLE.toByte();
		}
		return flags[index];
	}

	public void update(long time) {
		// Reset first, so an array with no times leaves startTime at Long.MIN_VALUE while the
		// previous series arrays stay as they were.
		startTime = Long.MIN_VALUE;

		int index = timeSeriesArray.lastIndexBeforeOrAtTime(time);
		if (index == -1) {
			index = timeSeriesArray.firstIndexAfterTime(time);
		}

		if (index != -1) {				//can happen if timeSeriesArray is empty
			startTime = timeSeriesArray.getTime(index);
			updateSeries(index);
		}
	}


	/**
	 * Returns [min, max] of the horizontal-axis quantity (discharge when stage is vertical, stage
	 * otherwise), skipping NaN, or null when there is no time or no curve. Unlike update, it uses
	 * the closest curve.
	 */
	public float[] getXrange(final long time) {
		int index = timeSeriesArray.closestIndexOfTime(time);
		if (index == -1) {		//can happen if timeSeriesArray is empty
			return null;
		}
		RatingCurve rtCurve = timeSeriesArray.getRatingCurve(index);
		if (rtCurve == null) {
			return null;
		}
		int rowCount = rtCurve.size();
		float[] xVal = new float[rowCount];
		if (stageAxisVertical) {
			rtCurve.readDischarges(xVal);
		}
		else {
			rtCurve.readStages(xVal);
		}
		float[] range = new float[2];

		range[0] = FloatArrayUtils.minSkipNaN(xVal);
		range[1] = FloatArrayUtils.maxSkipNaN(xVal);
		return range;
	}

	/**
	 * The array is kept by reference, not copied, and takes effect only at the next update call;
	 * neither bound may be NaN.
	 */
	public void setInterpolationRange(float[] interpolationRange) {
            if (interpolationRange == null) {
                throw new IllegalArgumentException("interpolationRange == null");
            }
            if (interpolationRange.length != 2) {
                throw new IllegalArgumentException("interpolationRange.length != 2");
            }
            if (!Float.isNaN(interpolationRange[0]) && !Float.isNaN(interpolationRange[1])) {
                this.interpolationRange = interpolationRange;
            }
            else {
                throw new IllegalArgumentException("interpolationRange[0] = NaN  or interpolationRange[1] = NaN");
            }
	}

	private void updateSeries(int index) {
		ratingCurve = timeSeriesArray.getRatingCurve(index);

		// No curve at this time: every array is emptied and yMin and yMax become NaN, so the
		// getters return NaN or default flags.
		if (ratingCurve == null) {
			xValuesConfig = new float[0];
			yValuesConfig = new float[0];
			flagsConfig = new byte[0];
			xValues = new float[0];
			yValues = new float[0];
			flags = new byte[0];
			yMin = Float.NaN;
			yMax = Float.NaN;
			return;
		} 
		int rowCount = ratingCurve.size();

		xValuesConfig = new float[rowCount];
		yValuesConfig = new float[rowCount];
		flagsConfig = new byte[rowCount];
		

		if (stageAxisVertical) {
			ratingCurve.readStages(yValuesConfig);
			ratingCurve.readDischarges(xValuesConfig);
		}
		else {
			ratingCurve.readStages(xValuesConfig);
			ratingCurve.readDischarges(yValuesConfig);
		}
		ratingCurve.readFlags(flagsConfig);
		boolean useAsConfigured = true;
		// interpolateBetweenConfiguredValues returns true only when the screen is too narrow to
		// give a step; the configured points are then copied after all.
		if (interpolationRange != null) {
			useAsConfigured = interpolateBetweenConfiguredValues();
		}
		if (useAsConfigured) {
			xValues = new float[rowCount];
			yValues = new float[rowCount];
			FloatArrayUtils.copy(xValuesConfig, xValues);
			FloatArrayUtils.copy(yValuesConfig, yValues);
		}
		yMin = FloatArrayUtils.minSkipNaN(yValues);
		yMax = FloatArrayUtils.maxSkipNaN(yValues);
	}

	/**
	 * Example: a 1920-pixel-wide screen gives 1920 * 0.9 = 1728 usable pixels and 576 steps; below
	 * 100 usable pixels, 0 is returned.
	 */
	private static int getNumberOfSteps() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double screenWidth = screenSize.getWidth()*0.9d;

		if (screenWidth < 100) {
			return 0;
		}
		// one interpolation step per 3 pixels of screen width
		double numSteps = screenWidth / 3d;

		return (int) numSteps;

	}
	private boolean interpolateBetweenConfiguredValues() {
		int numSteps = getNumberOfSteps();
		if (numSteps < 1) {
			return true;
		}
		// Only the width of the range is used, and points still start at the first configured x;
		// for a range of 0 to 10 and 576 steps, the step is about 0.0174.
		float widthOfStep = (interpolationRange[1] - interpolationRange[0]) / numSteps;

		interpolate(widthOfStep, Math.max(numSteps, MAX_INTERPOLATED_SERIES_LENGTH) + xValuesConfig.length);

		return false;
	}

	/**
	 * Walks along x from the first configured point in steps of stepWidth and takes y from the
	 * curve. It lands exactly on each configured point it would step over and stops past the last
	 * one, so x = 0, 1, 2 with step 0.4 yields 0, 0.4, 0.8, 1, 1.4, 1.8, 2. Interpolated points
	 * take the flag of the configured point before them.
	 */
	private void interpolate(float stepWidth, int maxSeriesLength) {
		float[] xVal = new float[maxSeriesLength];
		float[] yVal = new float[maxSeriesLength];
		byte[] flagVal = new byte[maxSeriesLength];
		int configSeriesLength = xValuesConfig.length;
		xVal[0] = xValuesConfig[0];
		yVal[0] = yValuesConfig[0];
		flagVal[0] = flagsConfig[0];
		int xNextIndex;
		float xNextValue;
		if (xValuesConfig.length > 1) {
			xNextIndex = 1;
			xNextValue = xValuesConfig[xNextIndex];
		}
		else {
			// With one configured point there is no next point; Float.MAX_VALUE is never exceeded,
			// so only the lastValue check can end the walk early.
			xNextIndex = Integer.MAX_VALUE;
			xNextValue = Float.MAX_VALUE;
		}
		float xCurrentValue = xVal[0];
		byte currentFlag = flagVal[0];

		float lastValue = xValuesConfig[xValuesConfig.length - 1];
		int i;
		for (i = 1; i<maxSeriesLength; i++) {
			float currentValue = xCurrentValue + stepWidth;

			if (currentValue > xNextValue) {
				xVal[i] = xValuesConfig[xNextIndex];
				yVal[i] = yValuesConfig[xNextIndex];
				flagVal[i] = flagsConfig[xNextIndex];
				xCurrentValue = xVal[i];
				currentFlag = flagVal[i];
				//go to get the next value.
				if (++xNextIndex < configSeriesLength) {
					xNextValue = xValuesConfig[xNextIndex];
				}
				else {
					xNextIndex = Integer.MAX_VALUE;
					xNextValue = Float.MAX_VALUE;
				}
			}
			else {
				if (currentValue > lastValue) {
					break;
				}
				float yValue;
				if (stageAxisVertical) {
					yValue = ratingCurve.toStage(currentValue);
				}
				else {
					yValue = ratingCurve.toDischarge(currentValue);
				}
				xVal[i] = currentValue;
				yVal[i] = yValue;
				flagVal[i] = currentFlag;
				xCurrentValue = currentValue;
			}
		}
		// elements 0 .. i-1 have been filled
		int n = i;
		xValues = new float[n];
		yValues = new float[n];
		flags = new byte[n];
		FloatArrayUtils.arraycopy(xVal, 0, xValues, 0, n);
		FloatArrayUtils.arraycopy(yVal, 0, yValues, 0, n);
		ByteArrayUtils.arraycopy(flagVal, 0, flags, 0, n);

	}
}
