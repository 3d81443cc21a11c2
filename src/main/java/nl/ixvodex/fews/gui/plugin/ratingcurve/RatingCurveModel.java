/*
 * Adapts an array of RatingCurveValues to the JFreeChart dataset interfaces. The series index
 * selects a curve, whose id is the series key, and the item index selects a point, with x as
 * discharge and y as stage. Start and end values for x and y are the point's own value, so every
 * interval has zero width. Values are read live from the curve objects rather than copied, and the
 * range bounds are recomputed by scanning every stage on each call.
 */
package nl.ixvodex.fews.gui.plugin.ratingcurve;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;

public class RatingCurveModel implements IntervalXYDataset, XYDataset, TableXYDataset, RangeInfo {

	private RatingCurveValues[] ratingCurvesValues;

	public Number getStartX(int series, int item) {
		return ratingCurvesValues[series].getDischarge(item);
	}

	@Override
	public double getStartXValue(int series, int item) {
		return ratingCurvesValues[series].getDischarge(item);
	}

	public Number getEndX(int series, int item) {
		return ratingCurvesValues[series].getDischarge(item);
	}

	@Override
	public double getEndXValue(int series, int item) {
		return ratingCurvesValues[series].getDischarge(item);
	}

	public Number getStartY(int series, int item) {
		return ratingCurvesValues[series].getStage(item);
	}

	@Override
	public double getStartYValue(int series, int item) {
		return ratingCurvesValues[series].getStage(item);
	}

	public Number getEndY(int series, int item) {
		return ratingCurvesValues[series].getStage(item);
	}

	@Override
	public double getEndYValue(int series, int item) {
		return  ratingCurvesValues[series].getStage(item);
	}

	/**
	 * Taken from series 0 alone, since TableXYDataset expects all series to share one item count.
	 * Throws if the array is empty.
	 */
	@Override
	public int getItemCount() {
		return ratingCurvesValues[0].getSize();
	}
	
	/**
	 * Returns the smallest stage over every point of every curve. The flag is ignored because the
	 * intervals have zero width. With no points at all, the starting value Long.MAX_VALUE comes
	 * back unchanged.
	 */
	@Override
	public double getRangeLowerBound(boolean arg0) {
		double minStage = Long.MAX_VALUE;
		for (int i = 0; i < ratingCurvesValues.length; i++) {
			for (int j = 0; j < ratingCurvesValues[i].getSize(); j++) {

				final float stage = ratingCurvesValues[i].getStage(j);
				if(minStage > stage){
					minStage= stage;
				}

			}
		}
		return minStage;
	}

	/**
	 * Mirrors getRangeLowerBound, returning the largest stage, with Long.MIN_VALUE when there are
	 * no points.
	 */
	@Override
	public double getRangeUpperBound(boolean arg0) {
		double maxStage = Long.MIN_VALUE;
		for (int i = 0; i < ratingCurvesValues.length; i++) {
			for (int j = 0; j < ratingCurvesValues[i].getSize(); j++) {
				final float stage = ratingCurvesValues[i].getStage(j);
				if(maxStage < stage){
					maxStage= stage;
				}

			}
		}
		return maxStage;
	}

	/**
	 * For example, stages spanning 1.5 to 7.0 across all curves give Range(1.5, 7.0). With no
	 * points, the lower value exceeds the upper one, and the Range constructor rejects that.
	 */
	@Override
	public Range getRangeBounds(boolean b) {
		final double lowerBound = getRangeLowerBound(b);
		final double upperBound = getRangeUpperBound(b);
		return new Range(lowerBound, upperBound);
	}

	/**
	 * Holds the registered listeners; none of this class's methods sends them events.
	 */
	private final List<DatasetChangeListener> datasetChangeListeners = new ArrayList<DatasetChangeListener>(); 
	public RatingCurveModel(RatingCurveValues[] ratingCurves) {
		this.ratingCurvesValues = ratingCurves;

	}

	/**
	 * Reports no x ordering, so JFreeChart does not assume the discharges are sorted.
	 */
	@Override
	public DomainOrder getDomainOrder() {
		return DomainOrder.NONE;
	}

	@Override
	public int getItemCount(int i) {
		return ratingCurvesValues[i].getSize();
	}

	@Override
	public Number getX(int i, int j) {
		return ratingCurvesValues[i].getDischarge(j);
	}

	@Override
	public double getXValue(int i, int j) {
		return ratingCurvesValues[i].getDischarge(j);
	}

	@Override
	public Number getY(int i, int j) {
		return ratingCurvesValues[i].getStage(j);
	}

	@Override
	public double getYValue(int i, int j) {
		return ratingCurvesValues[i].getStage(j);
	}

	@Override
	public int getSeriesCount() {
		return ratingCurvesValues.length;
	}

	@Override
	public Comparable getSeriesKey(int i) {
		return ratingCurvesValues[i].getId();
	}

	@Override
	public void addChangeListener(DatasetChangeListener datasetChangeListener) {
		datasetChangeListeners.add(datasetChangeListener);

	}

	@Override
	public void removeChangeListener(DatasetChangeListener datasetChangeListener) {
		datasetChangeListeners.remove(datasetChangeListener);

	}

	/**
	 * No dataset group is kept: setGroup discards its argument, and getGroup returns null.
	 */
	@Override
	public DatasetGroup getGroup() {
		return null;
	}

	@Override
	public int indexOf(Comparable comparable) {
		return -1;
	}

	@Override
	public void setGroup(DatasetGroup datasetGroup) {

	}

}
