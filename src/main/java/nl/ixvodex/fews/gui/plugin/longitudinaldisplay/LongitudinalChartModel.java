/*
 * Serves a river branch's longitudinal profile to a JFreeChart plot as an XY dataset.
 * update(TimeSeriesArrays, Branch, float) builds one float row per series over the branch's
 * points. It fills the per-point minimum and maximum over every coverage time step, the bed level
 * and whichever channel, bank and flood plain levels the branch has, then notifies listeners.
 * setIndex then copies one time step's coverage into the profile row, so update must run first.
 * All series share the X values, which are each point's chainage scaled by the multiplier;
 * non-finite Y values reach the chart as null.
 */
package nl.ixvodex.fews.gui.plugin.longitudinaldisplay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.BranchPoint;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.XYDataset;

@Deprecated
public class LongitudinalChartModel implements XYDataset {
	/**
	 * Scale applied to each point's chainage to give the X value.
	 */
	private float multiplier;
	/**
	 * Rows are series in a fixed order: 0 minimum, 1 profile at the current index, 2 maximum, 3
	 * bed level, then the optional levels. Columns follow the branch points. It starts empty, so
	 * getSeriesCount is 0 before update.
	 */
	private float[][] series = new float[0][0];
	private Branch branch = null;
	private TimeSeriesArray timeSeriesArray;
	private Coverage profile = null;
	private final List datasetChangeListeners = new ArrayList();
	private int index = 0;
	private BranchPoint[] points = null;
	/**
	 * Names parallel to the rows of series; null until update fills them.
	 */
	private String[] SERIES_NAMES;
	/**
	 * Read buffer reused between coverages and reallocated only when a coverage's geometry size
	 * differs from its length.
	 */
	private float[] buffer = FloatArrayUtils.EMPTY_ARRAY;

	public DomainOrder getDomainOrder() {
		return DomainOrder.NONE;
	}

	public int getItemCount(int series) {
		return this.series[series].length;
	}

	public Number getX(int series, int item) {
		return packDouble(getXValue(series, item));
	}

	/**
	 * The series argument is ignored, so every series plots item i at the same X. For example,
	 * chainage 1500 with multiplier 0.001 gives 1.5. Before update this is NaN.
	 */
	public double getXValue(int series, int item) {
		if (branch != null && points != null) {
			double x = points[item].getChainage();
			return x * multiplier;
		}
		else {
			return Double.NaN;
		}
	}

	public Number getY(int series, int item) {
		return packDouble(getYValue(series, item));
	}

	public double getYValue(int series, int item) {
		// The minimum and maximum rows start at positive and negative infinity. A point that never
		// received a value therefore comes out as NaN here, and as null through getY, instead of
		// an infinite value.
		if (Float.isInfinite(this.series[series][item]) || Float.isNaN(this.series[series][item])) {
			return Double.NaN;
		}
		else {
			return this.series[series][item];
		}
	}

	public int getSeriesCount() {
		return series.length;
	}

	public Comparable getSeriesKey(int series) {
		return SERIES_NAMES[series];
	}

	public int indexOf(Comparable seriesKey) {
		// the chart library asks it (legend, renderer): the series' place among the names
		return SERIES_NAMES == null ? -1 : Arrays.asList(SERIES_NAMES).indexOf(seriesKey);
	}

	public void addChangeListener(DatasetChangeListener listener) {
		datasetChangeListeners.add(listener);
	}

	public void removeChangeListener(DatasetChangeListener listener) {
		datasetChangeListeners.remove(listener);
	}

	public DatasetGroup getGroup() {
		return null;
	}

	public void setGroup(DatasetGroup group) {
	}

	/**
	 * Builds a fresh event for each listener, with this model as both source and dataset.
	 */
	public void update() {
		for (final Object datasetChangeListener : datasetChangeListeners) {
			DatasetChangeListener listener = (DatasetChangeListener)datasetChangeListener;
			listener.datasetChanged(new DatasetChangeEvent(this, this));
		}
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Needs points and timeSeriesArray from update, otherwise it fails with a
	 * NullPointerException. Listeners are not notified here, so the caller must call update() to
	 * repaint. When the coverage is null the index is still stored and row 1 keeps its previous
	 * values.
	 */
	public void setIndex(int index) {
		profile = timeSeriesArray.getCoverage(index);
		if (profile != null) {
			if (buffer.length != profile.getGeometry().size())
				buffer = new float[profile.getGeometry().size()];
			try {
				profile.read(buffer);
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
			for (int i = 0; i < points.length; i++) {
				String label = points[i].getLabel();
				// Cells are matched to points by label, not by position; a label absent from the
				// coverage gives NaN.
				int cellIndex = profile.getGeometry().indexOfLabel(label);
				series[1][i] = cellIndex == -1 ? Float.NaN : buffer[cellIndex];
			}
		}
		this.index = index;
	}

	public void update(TimeSeriesArrays timeSeriesArrays, Branch branch, float multiplier) {
		// Scalar series cannot form a profile along the branch, so they are rejected before any
		// state changes.
		if (timeSeriesArrays.containsScalars())
			throw new IllegalArgumentException(LongitudinalDisplayDialog.getLanguage().getString("LongitudinalChartModel.0"));
		// With zero or several arrays, an empty irregular coverage array is used instead. There
		// are then no frames, and the minimum and maximum rows stay infinite, which plots as gaps.
		if (timeSeriesArrays.size() == 1)
			timeSeriesArray = timeSeriesArrays.get(0);
		else
			timeSeriesArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE, 0);

		this.multiplier = multiplier;
		this.branch = branch;
		this.points = branch.getPoints();

		// Four fixed series plus one per level the branch has. For example, a branch with only
		// left and right bank levels gets 6 rows.
		int nrseries = 4;
		if (branch.hasLeftMainChannelLevel())
			nrseries++;
		if (branch.hasRightMainChannelLevel())
			nrseries++;
		if (branch.hasLeftBankLevel())
			nrseries++;
		if (branch.hasRightBankLevel())
			nrseries++;
		if (branch.hasLeftFloodPlainLevel())
			nrseries++;
		if (branch.hasRightFloodPlainLevel())
			nrseries++;
		series = new float[nrseries][points.length];
		SERIES_NAMES = new String[nrseries];
		SERIES_NAMES[0] = LongitudinalDisplayDialog.getLanguage().getString("Global.Minimum");
		SERIES_NAMES[1] = LongitudinalDisplayDialog.getLanguage().getString("Global.LongitudinalProfile");
		SERIES_NAMES[2] = LongitudinalDisplayDialog.getLanguage().getString("Global.Maximum");
		SERIES_NAMES[3] = LongitudinalDisplayDialog.getLanguage().getString("Global.RiverBedLevel");

		// The counter is reset so names, and later values, land in the same rows and order as
		// counted above.
		nrseries = 4;
		if (branch.hasLeftMainChannelLevel())
			SERIES_NAMES[nrseries++] = LongitudinalDisplayDialog.getLanguage().getString("Global.LeftMainChannelLevel");
		if (branch.hasRightMainChannelLevel())
			SERIES_NAMES[nrseries++] = LongitudinalDisplayDialog.getLanguage().getString("Global.RightMainChannelLevel");
		if (branch.hasLeftBankLevel())
			SERIES_NAMES[nrseries++] = LongitudinalDisplayDialog.getLanguage().getString("Global.LeftBankLevel");
		if (branch.hasRightBankLevel())
			SERIES_NAMES[nrseries++] = LongitudinalDisplayDialog.getLanguage().getString("Global.RightBankLevel");
		if (branch.hasLeftFloodPlainLevel())
			SERIES_NAMES[nrseries++] = LongitudinalDisplayDialog.getLanguage().getString("Global.LeftFloodPlainLevel");
		if (branch.hasRightFloodPlainLevel())
			SERIES_NAMES[nrseries++] = LongitudinalDisplayDialog.getLanguage().getString("Global.RightFloodPlainLevel");


		// Row 1 stays NaN until setIndex reads a time step.
		for (int i = 0; i < points.length; i++) {
			series[0][i] = Float.POSITIVE_INFINITY;
			series[1][i] = Float.NaN;
			series[2][i] = Float.NEGATIVE_INFINITY;
			series[3][i] = Float.NaN;
			GeoPoint geoPoint = points[i].getGeoPoint();
			// Without a geo point the bed level stays NaN and the optional levels are not filled
			// for that point.
			if (geoPoint != null) {
				series[3][i] = (float)(geoPoint.getZ());
				nrseries = 4;
				if (branch.hasLeftMainChannelLevel())
					series[nrseries++][i] = (float)points[i].getLeftMainChannelLevel();
				if (branch.hasRightMainChannelLevel())
					series[nrseries++][i] = (float)points[i].getRightMainChannelLevel();
				if (branch.hasLeftBankLevel())
					series[nrseries++][i] = (float)points[i].getLeftBankLevel();
				if (branch.hasRightBankLevel())
					series[nrseries++][i] = (float)points[i].getRightBankLevel();
				if (branch.hasLeftFloodPlainLevel())
					series[nrseries++][i] = (float)points[i].getLeftFloodPlainLevel();
				if (branch.hasRightFloodPlainLevel())
					series[nrseries++][i] = (float)points[i].getRightFloodPlainLevel();
			}
		}

		// Scans every time step for per-point extremes and skips NaN. For example, values 2.0, NaN
		// and 3.5 at one point give minimum 2.0 and maximum 3.5.
		for (int i = 0; i < timeSeriesArray.size(); i++) {
			Coverage longProfile = timeSeriesArray.getCoverage(i);
			if (longProfile == null)
				Arrays.fill(buffer, Float.NaN);
			else {
				if (buffer.length != longProfile.getGeometry().size())
					buffer = new float[longProfile.getGeometry().size()];
				try {
					longProfile.read(buffer);
				}
				catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			for (int j = 0; j < points.length; j++) {
				String label = points[j].getLabel();
				float value = Float.NaN;
				if (longProfile != null) {
					int cellIndex = longProfile.getGeometry().indexOfLabel(label);
					value = cellIndex == -1 ? Float.NaN : buffer[cellIndex];
				}
				if (!Float.isNaN(value) && value > series[2][j])
					series[2][j] = value;
				if (!Float.isNaN(value) && value < series[0][j])
					series[0][j] = value;
			}
		}

		update();
	}

	public int getFrameCount() {
		return timeSeriesArray.size();
	}

	/**
	 * Time of the step last passed to setIndex; index 0 until then.
	 */
	public long getTime() {
		return timeSeriesArray.getTime(index);
	}

	/**
	 * Returns null for NaN, so the chart treats the item as missing.
	 */
	private Double packDouble(double value) {
		if (Double.isNaN(value))
			return null;
		return value;
	}
}
