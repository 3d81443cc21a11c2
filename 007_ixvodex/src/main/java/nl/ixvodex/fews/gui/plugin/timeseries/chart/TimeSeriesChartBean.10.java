/*
 * A Swing panel that shows time series in a chart made of sub-plots. It holds display settings,
 * zoom state and three listener lists for zoom-period, selection and double-click events. It also
 * turns series data into plot annotations: forecast-time marker lines, and text labels for flag
 * source, user and comment. Calls to zoom and unzoom go through chartPanel and xAxis, so zoom
 * needs a non-null chartPanel and xAxis. setFilteredTimes stores the given array and hands that
 * same array to every sub-plot whose dataset is an interval model.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JPanel;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.DateAxisPlus;
import nl.ixvodex.libx.jfreechart.XYMultipleLineAnnotation;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.libx.jfreechart.XYPointerAnnotationPlus;
import nl.ixvodex.libx.jfreechart.XYTextAnnotationPlus;
import nl.ixvodex.util.Corner;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.title.LegendGraphic;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

public class TimeSeriesChartBean extends JPanel {
	private ChartPanelPlus chartPanel = null;
	private final ZoomHistory zoomHistory = new ZoomHistory();
	private NumberFormat durationCurveXAxisFormat;
	private Color plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor(useColorScheme);
	private Image plotBackgroundImage = null;
	private Image plotForegroundImage = null;

	private XYPlotPlus[] subPlots = null;
	private ValueAxis xAxis;

	private final ChartOptions chartOptions;
	private final Listeners<Period> zoomPeriodChangeListeners = new Listeners<Period>();
	private final Listeners<TimeSeriesArrays> selectionChangeListeners = new Listeners<TimeSeriesArrays>();
	private final Listeners<ChartClickEvent> seriesDoubleClickedListeners = new Listeners<ChartClickEvent>();

	private boolean flagSourcesVisible = false;
	private boolean usersVisible = false;
	private boolean commentsVisible = false;

	/**
	 * Kept as passed in and handed on unchanged to the datasets, so later writes to the caller's
	 * array show up in every sub-plot.
	 */
	private long[] filteredTimes = null; // NOT a clone

	private ThresholdGroupList selectedThresholdGroups = null;

	/**
	 * Long.MIN_VALUE is the default when no cursor time has been set.
	 */
	private long cursorTime = Long.MIN_VALUE;

	/**
	 * Indicates if the data of this chart is in editing mode.
	 */
	private boolean editingMode = false;
	/** Swaps the value axis if true. */
	private boolean horizontalValueAxis = false;

	public NumberFormat getDurationCurveXAxisFormat() {
		return durationCurveXAxisFormat;
	}

	public void setDurationCurveXAxisFormat(NumberFormat durationCurveXAxisFormat) {
		this.durationCurveXAxisFormat = durationCurveXAxisFormat;
	}

	public void setPlotBackgroundColor(Color plotBackgroundColor) {
		this.plotBackgroundColor = plotBackgroundColor;
	}

	public void setPlotBackgroundImage(Image plotBackgroundFile) {
		this.plotBackgroundImage = plotBackgroundFile;
	}

	public void setPlotForegroundImage(Image plotForegroundFile) {
		this.plotForegroundImage = plotForegroundFile;
	}

	/**
	 * Reads the y ranges kept by the zoom history, not the current axis ranges.
	 */
	public List<Range> getYRange() {
		return zoomHistory.getYRanges();
	}

	public void zoom(boolean zoomIn) {
		// The zoom anchor is the cursor's screen x, but never left of the data area's left edge.
		// On a normal date axis the default Long.MIN_VALUE cursor maps far to the left, so the
		// left edge is used.
		double x = Math.max(chartPanel.getScreenDataArea().getMinX(), xAxis.valueToJava2D(cursorTime, chartPanel.getScreenDataArea(), RectangleEdge.TOP));
		double y = chartPanel.getScreenDataArea().getMinY();
		chartPanel.zoom(new Point2D.Double(x, y), zoomIn);
	}

	public void setSelectedThresholdGroups(ThresholdGroupList selectedThresholdGroups) {
		this.selectedThresholdGroups = selectedThresholdGroups;
	}

	public void unzoom() {
		// Only these two axis types are reset; any other x axis keeps its current range.
		if (xAxis instanceof DateAxisPlus)
			((DateAxisPlus)xAxis).autoAdjustRange();
		else if (xAxis instanceof UnzoomableNumberAxis)
			((UnzoomableNumberAxis)xAxis).autoAdjustRange();
	}

	public boolean isEditingMode() {
		return editingMode;
	}

	public void setEditingMode(boolean editingMode) {
		this.editingMode = editingMode;
	}

	public boolean isHorizontalValueAxis() {
		return horizontalValueAxis;
	}

	public void setHorizontalValueAxis(boolean horizontalValueAxis) {
		this.horizontalValueAxis = horizontalValueAxis;
	}

	private void addAnnotations(XYPlotPlus plot, TimeSeriesArrays seriesArrays, int dataSetIndex) {
		for (int i = 0, n = seriesArrays.size(); i < n; i++) {
			TimeSeriesArray timeSeriesArray = seriesArrays.get(i);
			if (chartOptions.isForecastTimeMarkerVisible(timeSeriesArray)) {
				XYAnnotation[] annotation = getForecastTimeAnnotation(timeSeriesArray, plot.getRangeAxis());
				if (annotation != null)
					for (XYAnnotation anAnnotation : annotation)
						plot.addAnnotation(anAnnotation, dataSetIndex);
			}

			// The per-point pass is skipped entirely unless at least one label kind is visible.
			if (flagSourcesVisible || usersVisible || commentsVisible) {
				// The last-seen values start empty, and a flag source of 0 counts as none in
				// getAnnotation, so a leading run of source 0 gives no label.
				byte lastFlagSource = 0;
				String lastUser = null;
				String lastComment = null;

				for (int j = 0, k = timeSeriesArray.size(); j < k; j++) {
					// Missing points are skipped and leave the last-seen values as they were, so a
					// repeat across a gap is still suppressed.
					if (timeSeriesArray.isMissingValue(j))
						continue;

					byte flagSource = timeSeriesArray.getFlagSource(j);
					String user = timeSeriesArray.getUser(j);
					String comment = timeSeriesArray.getComment(j);

					// Only changes are labelled. For flag sources 3, 3, 5 the second point's
					// source becomes 0 and gets no label, while the first and third are labelled.
					if (flagSource == lastFlagSource) flagSource = 0;
					else lastFlagSource = flagSource;

					if (TextUtils.equals(comment, lastComment)) comment = null;
					else lastComment = comment;

					if (TextUtils.equals(user, lastUser)) user = null;
					else lastUser = user;

					String annotation = getAnnotation(flagSource, user, comment);
					if (annotation != null) {
						XYAnnotation textAnnotation;
						// Rating curves get one corner label instead of a pointer at each point's
						// time and value.
						if (timeSeriesArray.isRatingCurve())
							textAnnotation = new XYTextAnnotationPlus(annotation, Corner.BOTTOM_RIGHT);
						else
							textAnnotation = new XYPointerAnnotationPlus(annotation, timeSeriesArray.getTime(j), timeSeriesArray.getValue(j), 90D);
						plot.addAnnotation(textAnnotation, dataSetIndex);
					}
				}
			}
		}
	}

	/**
	 * Counts the parts first so the array has exactly one slot per shown part. The order is
	 * flag-source label, then user, then comment. For example, with users hidden, flag source 2
	 * and comment "x", count is 2 and the result is the label for 2, a newline, then "x".
	 */
	private String getAnnotation(byte flagSource, String user, String comment) {
		int count = 0;
		if (flagSourcesVisible && flagSource != 0) count++;
		if (usersVisible && user != null) count++;
		if (commentsVisible && comment != null) count++;
		if (count == 0) return null;

		String[] annotations = new String[count];
		int i = 0;
		if (flagSourcesVisible && flagSource != 0) annotations[i++] = chartOptions.getFlagSourceLabel(flagSource);
		if (usersVisible && user != null) annotations[i++] = user;
		// No increment is needed because the comment always fills the last slot.
		if (commentsVisible && comment != null) annotations[i] = comment;
		return TextUtils.join(annotations, '\n', Character.MIN_VALUE);
	}

	/**
	 * Gives one three-point line per non-NaN value. For time 10, forecast 4, value 2 and axis
	 * lower bound 0, the points are (10,2), (4,2), (4,0). It returns null when there is no
	 * forecast time, no points or no non-missing value.
	 */
	private XYAnnotation[] getForecastTimeAnnotation(TimeSeriesArray timeSeriesArray, ValueAxis rangeAxis) {
		long forecastTime = timeSeriesArray.getHeader().getForecastTime();
		if (forecastTime == Long.MIN_VALUE) return null;

		float value;
		long time;
		if (timeSeriesArray.isEmpty()) return null;

		int firstIndexNonMissing = timeSeriesArray.indexOfNonMissing(0);
		if (firstIndexNonMissing == -1) return null;

		double extremeY;

		// On an inverted axis the upper bound is drawn at the bottom, so choosing it keeps the
		// vertical leg running to the plot's bottom edge.
		if (rangeAxis.isInverted())
			extremeY = rangeAxis.getRange().getUpperBound();
		else
			extremeY = rangeAxis.getRange().getLowerBound();

		// The series' own stroke and paint are reused, so each marker matches its line.
		LegendGraphic legendGraphic = getSeriesStyle(timeSeriesArray);
		List<XYAnnotation> annotations = new ArrayList<XYAnnotation>(timeSeriesArray.size());
		for (int i = firstIndexNonMissing, n = timeSeriesArray.size(); i < n; i++) {
			value = timeSeriesArray.getValue(i);
			// Values after the first non-missing one can still be NaN and get no marker.
			if (Float.isNaN(value)) continue;
			time = timeSeriesArray.getTime(i);
			annotations.add(new XYMultipleLineAnnotation(new double[]{time, forecastTime, forecastTime}, new double[]{value, value, extremeY},
				legendGraphic.getLineStroke(), legendGraphic.getLinePaint()));
		}
		return annotations.toArray(new XYAnnotation[annotations.size()]);
	}

	public void addZoomPeriodChangeListener(Listener<Period> listener) {
		zoomPeriodChangeListeners.add(listener);
	}

	public void addSelectionChangeListener(Listener<TimeSeriesArrays> listener) {
		selectionChangeListeners.add(listener);
	}

	public void addSeriesDoubleClickedListener(Listener<ChartClickEvent> listener) {
		seriesDoubleClickedListeners.add(listener);
	}

	// todo: refactor for required functionality set by modifiers (currently done by hacks)
	public Listeners<TimeSeriesArrays> getHackForModifiersSelectionChangeListeners() {
		// Hands out the same Listeners instance that addSelectionChangeListener fills, so changes
		// made through it affect every later notification.
		return selectionChangeListeners;
	}
	// todo: refactor for required functionality set by modifiers (currently done by hacks)
	public Listeners<ChartClickEvent> getHackForModifiersSeriesDoubleClickedListeners() {
		// Same shared instance that addSeriesDoubleClickedListener adds to.
		return seriesDoubleClickedListeners;
	}
	
	public void setFilteredTimes(long[] filteredTimes) {
		this.filteredTimes = filteredTimes;
		// Before any sub-plots exist, only the field is stored.
		if (subPlots == null) return;

		for (XYPlotPlus plot : subPlots) {
			XYDataset dataset = plot.getDataset();
			// Only interval-model datasets take the filter; any other dataset is left untouched.
			if (dataset instanceof TimeSeriesXYIntervalModel)
				((TimeSeriesXYIntervalModel)dataset).setFilteredTimes(filteredTimes);
		}
	}
}
