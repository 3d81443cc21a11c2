/*
 * Renders time series arrays as a combined-domain chart with one XY sub plot per plot key, all
 * sharing a single time axis. createSubPlots rebuilds the per-array model map, the left and right
 * array maps and the threshold marker maps, then builds each sub plot through createSubPlot.
 * createSubPlot assigns colors, thresholds, axes, annotations, time markers and constant markers.
 * update later refreshes one array's model and redraws its sub plot's annotations from the maps
 * filled during creation. Time markers in timeMarkerTimes apply either to every plot or, through
 * MarkerPlotKey, to one plot; getClosestTimeMarkerKey hit-tests them in screen pixels.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JPanel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.api.ChartSerializer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.VerticalAxisOption;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.EditableValueMarker;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class TimeSeriesChartBean extends JPanel implements ChartSerializer
{
	/**
	 * Its size presizes chartModelsPerArray when the sub plots are rebuilt.
	 */
	private TimeSeriesArrays timeSeriesArrays;

	/**
	 * Models keyed by time series header, as getModel looks them up; it stays null until
	 * createSubPlots runs, and until then update does nothing.
	 */
	private Map chartModelsPerArray;
	/**
	 * Filled by createSubPlot and read back by update, so annotations are redrawn from the same
	 * left and right split used at creation.
	 */
	private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey;
	private Map<Object, TimeSeriesArrays> rightArraysPerPlotKey;

	private CombinedDomainXYPlotPlus plot;
	/**
	 * Parallel to plotKeys: subPlots[i] is built from plotKeys[i], and sub plot indexes from
	 * rendering info are mapped back to keys through this pairing.
	 */
	private XYPlotPlus[] subPlots;
	private Object[] plotKeys;
	private ChartPanelPlus chartPanel;
	private JFreeChartPlus chart;
	private final ChartOptions chartOptions;
	/**
	 * Series colors collected across all sub plots by
	 * TSDChartOptions.addColorsPerTimeSeriesToColorMap.
	 */
	private Map colors = new HashMap();
	/**
	 * These four label spaces only grow: detectExistingLeftAxisSpace raises each one to the
	 * largest value found on the current axes.
	 */
	private double leftAxisTickLabelSpace = 0;
	private double leftAxisLabelSpace = 0;
	private double rightAxisTickLabelSpace = 0;
	private double rightAxisLabelSpace = 0;
	/**
	 * Shared domain axis set on every sub plot; marker times and mouse positions are converted
	 * through it.
	 */
	private ValueAxis xAxis;

	private boolean useColorScheme = true;
	private boolean datumLocal = true;

	private Image plotBackgroundImage;
	private Image plotForegroundImage;
	private String title;
	private String bottomTitle;
	private boolean scalarPlot = true;

	/**
	 * Insertion-ordered so tie-breaking in getClosestTimeMarkerKey is stable; a key is either a
	 * MarkerPlotKey bound to one plot or a plain key shown on all plots, and the value holds the
	 * marker times.
	 */
	private final Map<Object, long[]> timeMarkerTimes = new LinkedHashMap<Object, long[]>();

	/**
	 * Passed to every sub plot as its maximum number of lower value markers included.
	 */
	private int maxLowerThresholdsIncluded = 1;
	private int maxUpperThresholdsIncluded = 1;
	private boolean includeDataLabels;
	private boolean validationStepsAvailable;
	private boolean flagSourcesVisible;
	private boolean usersVisible;
	private boolean commentsVisible;
	private boolean equalScale;
	private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;
	/**
	 * Threshold markers per pair of plot key and header; getRangeMarkers reads them and gets null
	 * when no markers were stored for that pair.
	 */
	private Map<CompoundKey<Object, TimeSeriesHeader>, Marker[]> leftThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>, Marker[]>();
	private Map<CompoundKey<Object, TimeSeriesHeader>, Marker[]> rightThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>, Marker[]>();
	/**
	 * One flag per sub plot, reallocated to plotKeys.length in createSubPlots.
	 */
	private boolean[] plotHasVariableThresholdMarkers = Clasz.booleans.emptyArray();
	private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT;
	private boolean durationPlot;

	private boolean horizontalValueAxis;

	/**
	 * Ties a time marker key to a single plot; equality needs both fields to match, and both must
	 * be non-null because equals and hashCode dereference them (hash = 29 * markerHash +
	 * plotHash).
	 */
	private static final class MarkerPlotKey
	{
		Object markerKey;
		Object plotKey;

		private MarkerPlotKey(Object markerKey, Object plotKey)
		{
			this.markerKey = markerKey;
			this.plotKey = plotKey;
		}


		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}

			if (o == null || getClass() != o.getClass())
			{
				return false;
			}

			final MarkerPlotKey key = (MarkerPlotKey) o;
			return markerKey.equals(key.markerKey) && plotKey.equals(key.plotKey);
		}

		public int hashCode()
		{
			return 29 * markerKey.hashCode() + plotKey.hashCode();
		}
	}
	
	/**
	 * Copies the configured tick mark position for each of the six time units, from second to
	 * year.
	 */
	private void initDateTickMarkUnits()
	{
		final int secondTickMarkPosition = chartOptions.getDateTickMarkPosition(TimeUnit.SECOND);
		setDateTickMarkPosition(TimeUnit.SECOND, secondTickMarkPosition);
		final int minuteTickMarkPosition = chartOptions.getDateTickMarkPosition(TimeUnit.MINUTE);
		setDateTickMarkPosition(TimeUnit.MINUTE, minuteTickMarkPosition);
		final int hourTickMarkPosition = chartOptions.getDateTickMarkPosition(TimeUnit.HOUR);
		setDateTickMarkPosition(TimeUnit.HOUR, hourTickMarkPosition);
		final int dayTickMarkPosition = chartOptions.getDateTickMarkPosition(TimeUnit.DAY);
		setDateTickMarkPosition(TimeUnit.DAY, dayTickMarkPosition);
		final int monthTickMarkPosition = chartOptions.getDateTickMarkPosition(TimeUnit.MONTH);
		setDateTickMarkPosition(TimeUnit.MONTH, monthTickMarkPosition);
		final int yearTickMarkPosition = chartOptions.getDateTickMarkPosition(TimeUnit.YEAR);
		setDateTickMarkPosition(TimeUnit.YEAR, yearTickMarkPosition);
	}

	/**
	 * Maps the pointer to a sub plot using unscaled coordinates, then compares it against the
	 * scaled data area so distances are in screen pixels. The chosen time goes into markerTime[0],
	 * and the method returns the nearest marker key. It returns null with Long.MIN_VALUE when the
	 * point lies in no sub plot, and null with the time under the pointer when no marker is within
	 * 10 pixels.
	 */
	private Object getClosestTimeMarkerKey(Point2D p, long[] markerTime)
	{
		final Point2D unscaled = unscale(p);
		final int subplotIndex = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(unscaled);

		if (subplotIndex == -1)
		{
			markerTime[0] = Long.MIN_VALUE;
			return null;
		}

		Rectangle2D subplotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(subplotIndex).getDataArea();

		subplotArea = scale(subplotArea);

		final Object plotKey = plotKeys[subplotIndex];
		double bestDelta = Double.MAX_VALUE;
		Object bestKey = null;
		long bestTime = Long.MIN_VALUE;
		for (Object o : timeMarkerTimes.entrySet())
		{
			final Map.Entry entry = (Map.Entry) o;
			final Object key = entry.getKey();
			final long[] times = (long[]) entry.getValue();
			Object markerKey;
			// Plot-bound markers count only on their own sub plot; plain keys count everywhere.
			if (key instanceof MarkerPlotKey)
			{
				final MarkerPlotKey markerPlotKey = (MarkerPlotKey) key;
				if (!markerPlotKey.plotKey.equals(plotKey))
				{
					continue;
				}
				markerKey = markerPlotKey.markerKey;
			}
			else
			{
				markerKey = key;
			}

			for (final long time : times)
			{
				final double x = xAxis.valueToJava2D(time, subplotArea, RectangleEdge.TOP);
				final double delta = Math.abs(p.getX() - x);
				// Strict comparison keeps the first marker on a tie, in map order.
				if (delta < bestDelta)
				{
					bestDelta = delta;
					bestKey = markerKey;
					bestTime = time;
				}
			}
		}

		// Example: a marker drawn at x=105 with the pointer at 100 gives delta 5 and is picked; at
		// x=112 the delta is 12, so no key is returned and the time is read off the axis at the
		// pointer.
		if (bestDelta > 10)
		{
			bestKey = null;
			bestTime = (long) xAxis.java2DToValue(p.getX(), subplotArea, RectangleEdge.TOP);
		}

		markerTime[0] = bestTime;

		return bestKey;
	}

	/**
	 * Looks up the markers stored for this sub plot's key and the series header on the requested
	 * side; the result is null when none were created for that side.
	 */
	private Marker[] getRangeMarkers(int plotIndex, TimeSeriesArray timeSeries, boolean left)
	{
		final Object plotKey = plotKeys[plotIndex];
		final CompoundKey key = new CompoundKey(plotKey, timeSeries.getHeader());
		return left ? leftThresholdMarkers.get(key) : rightThresholdMarkers.get(key);
	}

	/**
	 * Detaches the current sub plots and titles but keeps the subPlots array, so addSubPlots can
	 * attach the same plots again.
	 */
	private void clearPlot()
	{
		if (subPlots != null)
		{
			for (XYPlot subPlot : subPlots)
			{
				plot.remove(subPlot);
			}
		}
		chart.clearSubPlotTitles();
		chart.clearSubtitles();
	}

	/**
	 * Attaches each sub plot with its own weight, so relative heights follow the weights.
	 */
	private void addSubPlots()
	{
		for (XYPlot subPlot : subPlots)
		{
			plot.add(subPlot, subPlot.getWeight());
		}

		// small fixed gap between sub plots when axis titles are hidden
		if (axisTitleFont.getSize() == 0)
		{
			plot.setGap(3);
		}
	}

	/**
	 * Refreshes the model for one array. Annotations are redrawn only when the array has visible
	 * flag sources, users or comments and belongs to a sub plot. The sub plot's annotations are
	 * cleared first because both sides are added back.
	 */
	public void update(final TimeSeriesArray timeSeries)
	{
		final TimeSeriesChartBeanModel model = getModel(timeSeries);
		// Have model update array.
		if (model == null)
		{
			return;
		}
		model.update();
		if (!containsAnnotations(timeSeries))
		{
			return;
		}

		// Redraw annotations for array.
		final int index = getSubPlotIndex(timeSeries);
		if (index == -1)
		{
			return;
		}
		final Object plotKey = plotKeys[index];

		final XYPlotPlus subPlot = subPlots[index];
		subPlot.clearAnnotations();
		final TimeSeriesArrays leftArrays = leftArraysPerPlotKey.get(plotKey);
		final TimeSeriesArrays rightArrays = rightArraysPerPlotKey.get(plotKey);
		// Index 0 is the left dataset and 1 the right one, matching the order used in
		// createSubPlot.
		addAnnotations(subPlots[index], leftArrays, 0);
		addAnnotations(subPlot, rightArrays, 1);
	}

	/**
	 * True when any annotation kind that is switched on has content in the array; a flag source of
	 * 0 counts as none.
	 */
	private boolean containsAnnotations(final TimeSeriesArray timeSeries)
	{
		if (flagSourcesVisible && timeSeries.getConstantFlagSource() != 0)
		{
			return true;
		}

		if (usersVisible && timeSeries.containsUsers())
		{
			return true;
		}

		if (commentsVisible && timeSeries.containsComments())
		{
			return true;
		}

		return false;
	}

	/**
	 * Checks only the primary dataset of each sub plot, so arrays on the right axis are not found;
	 * it returns -1 in that case or when no sub plot contains the array.
	 */
	private int getSubPlotIndex(final TimeSeriesArray timeSeries)
	{
		for (int i = 0; i < subPlots.length; i++)
		{
			final XYPlotPlus subPlot = subPlots[i];
			if (subPlot.getDataset() instanceof TimeSeriesXYIntervalModel)
			{
				if (((TimeSeriesXYIntervalModel) subPlot.getDataset()).getTimeSeriesArrays().containsSame(timeSeries))
				{
					return i;
				}
			}
		}
		return -1;
	}

	private TimeSeriesChartBeanModel getModel(final TimeSeriesArray timeSeries)
	{
		if (chartModelsPerArray == null)
		{
			return null;
		}
		return (TimeSeriesChartBeanModel) chartModelsPerArray.get(timeSeries.getHeader());
	}

	/**
	 * Titles are set before init here, while the single-argument overload clears them after init.
	 */
	public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> originalPredictionArraysMap, String title, String bottomTitle)
	{
		this.title = title;
		this.bottomTitle = bottomTitle;
		init(timeSeriesArrays, originalPredictionArraysMap);
		updateUI();
	}

	public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, String title, String bottomTitle)
	{
		this.title = title;
		this.bottomTitle = bottomTitle;
		init(timeSeriesArrays);
		updateUI();
	}

	public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays)
	{
		init(timeSeriesArrays);
		title = null;
		bottomTitle = null;
		updateUI();
	}

	public boolean isDatumLocal()
	{
		return datumLocal;
	}

	public void setDatumLocal(final boolean datumLocal)
	{
		this.datumLocal = datumLocal;
	}

	/**
	 * Forces auto range only long enough for configure to recompute the bounds, then restores each
	 * axis's own auto-range flag so the user's mode is kept. Equal scaling is reapplied after
	 * every sub plot, and the shared time axis is reset last.
	 */
	public void zoomOut()
	{
		if (subPlots == null)
		{
			return;
		}
		for (final XYPlotPlus subPlot : subPlots)
		{
			final ValueAxis rangeAxis = ((XYPlot) subPlot).getRangeAxis();
			
			final boolean autoRange = rangeAxis.isAutoRange();
			rangeAxis.setAutoRange(true);
			rangeAxis.configure();
			rangeAxis.setAutoRange(autoRange);
			
			if (equalScale)
			{
				resetSubPlotsToEqualScale();
			}
		}

		xAxis.configure();
	}

	public void zoomOutTimeAxis()
	{
		xAxis.configure();
	}

    /**
     * Recomputes only axes already in auto-range mode; subPlots must already exist, since there is
     * no null check here.
     */
    public void adjustAutoRange()
    {
        for (final XYPlotPlus subPlot : subPlots)
        {
        	final ValueAxis rangeAxis = subPlot.getRangeAxis();
            if (rangeAxis.isAutoRange())
            {
            	rangeAxis.configure();
            }
        }
    }

    /**
     * timeSeriesArrays and plotKeys must be set first. The maps are replaced before the loop
     * because createSubPlot writes into them. subPlots is assigned only after every sub plot has
     * been built.
     */
    private void createSubPlots()
	{
		chartModelsPerArray = new HashMap<Object, Object>(timeSeriesArrays.size());
		leftArraysPerPlotKey = new HashMap<Object, TimeSeriesArrays>(plotKeys.length);
		rightArraysPerPlotKey = new HashMap<Object, TimeSeriesArrays>(plotKeys.length);
		leftThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>, Marker[]>(0);
		rightThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>, Marker[]>(0);
		plotHasVariableThresholdMarkers = new boolean[plotKeys.length];
		final XYPlotPlus[] xyPlots = new XYPlotPlus[plotKeys.length];
		for (int i = 0; i < plotKeys.length; i++)
		{
			xyPlots[i] = createSubPlot(plotKeys[i], i);
		}
		subPlots = xyPlots;
	}

	/**
	 * Builds one sub plot. The plot key's arrays are split into left and right sides, and colors
	 * are registered before the axes and markers that use them. Thresholds go onto the sides
	 * chosen by the axis option, and both range axes are created. Time, compare-period or profile
	 * markers are then added according to the plot type.
	 */
	private XYPlotPlus createSubPlot(final Object plotKey, final int plotIndex)
	{
		final XYPlotPlus xyplot = new XYPlotPlus();
		xyplot.setOrientation(horizontalValueAxis ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL);
		xyplot.setSeriesRenderingOrder(chartOptions.isDrawingOrderInverted(plotKey) ?
			SeriesRenderingOrder.REVERSE :	SeriesRenderingOrder.FORWARD);

		setPlotBackgroundColor(plotKey, xyplot);
		if (plotBackgroundImage != null)
		{
			xyplot.setBackgroundAlpha(1.0f);
			xyplot.setBackgroundImage(plotBackgroundImage);
		}
		if (plotForegroundImage != null)
		{
			xyplot.setBackgroundAlpha(1.0f);
			xyplot.setForegroundImage(plotForegroundImage);
		}
		// No domain value markers take part in range calculation, while up to the configured
		// counts of lower and upper value markers do.
		xyplot.setMaxDomainLowerValueMarkersIncluded(0);
		xyplot.setMaxDomainUpperValueMarkersIncluded(0);
		xyplot.setMaxValueLowerValueMarkersIncluded(maxLowerThresholdsIncluded);
		xyplot.setMaxValueUpperValueMarkersIncluded(maxUpperThresholdsIncluded);

		xyplot.setDomainAxis(xAxis);

		if (includeDataLabels)
		{
			// Extra bottom offset leaves room for data labels: 25 when validation steps are shown,
			// otherwise 19.
			xyplot.setAxisOffset(new RectangleInsets(0, 0, validationStepsAvailable ? 25 : 19, 0));
		}

		final TimeSeriesArrays comparePeriodTimeSeriesArrays = getVerticalLineMarkerTimeSeriesArrays();

		final TimeSeriesArrays leftTimeSeriesArrays = getTimeSeriesArrays(plotKey, true);
		final TimeSeriesArrays rightTimeSeriesArrays = getTimeSeriesArrays(plotKey, false);

		final List arrays = new ArrayList(2);
		arrays.add(leftTimeSeriesArrays);
		arrays.add(rightTimeSeriesArrays);
		TSDChartOptions.addColorsPerTimeSeriesToColorMap(arrays, chartOptions, colors);
		
		createColorsForMarkerArrays(leftTimeSeriesArrays);			
		createColorsForMarkerArrays(rightTimeSeriesArrays);

		leftArraysPerPlotKey.put(plotKey, leftTimeSeriesArrays);
		rightArraysPerPlotKey.put(plotKey, rightTimeSeriesArrays);

		final VerticalAxisOption thresholdsAxisOption = chartOptions.getThresholdsAxisOption(plotKey);
		// A side gets threshold markers only when the axis option includes it; otherwise null is
		// passed to initPlot.
		final ValueMarker[] leftMarkers = thresholdsAxisOption == VerticalAxisOption.LEFT || thresholdsAxisOption == VerticalAxisOption.LEFT_AND_RIGHT ?
			createThresholdMarkers(xyplot, plotKey, plotIndex, leftTimeSeriesArrays, true) : null;
		final ValueMarker[] rightMarkers = thresholdsAxisOption == VerticalAxisOption.RIGHT || thresholdsAxisOption == VerticalAxisOption.LEFT_AND_RIGHT ?
			createThresholdMarkers(xyplot, plotKey, plotIndex, rightTimeSeriesArrays, false) : null;

		// Shared by both initPlot calls so the left and right axes see the same set of reference
		// keys.
		final Set<Object> rangeAxisSameReferenceKeys = new HashSet<Object>();

		final NumberAxis leftAxis = initPlot(plotKey, xyplot, leftTimeSeriesArrays, leftMarkers, true, rangeAxisSameReferenceKeys);
		copyRangeSettings(leftAxis, plotKey, true);

		final NumberAxis rightAxis0 = initPlot(plotKey, xyplot, rightTimeSeriesArrays, rightMarkers, false, rangeAxisSameReferenceKeys);

		addZeroBaseline(xyplot);
		addAnnotations(xyplot, leftTimeSeriesArrays, 0);
		addAnnotations(xyplot, rightTimeSeriesArrays, 1);

		final NumberAxis rightAxis;
		// A right axis that follows the left one gets the left axis as its reference, and
		// checkVerticalAxisLabels may return a different axis to use.
		if (rightAxis0 instanceof ReferenceAxisConsumer)
		{
			((ReferenceAxisConsumer) rightAxis0).setReferenceAxis(leftAxis);

			rightAxis = checkVerticalAxisLabels(rightAxis0);
		}
		else
		{
			rightAxis = rightAxis0;
		}

		copyRangeSettings(rightAxis, plotKey, false);

		xyplot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		// Dataset 1, holding the right-side arrays, is drawn against range axis 1.
		xyplot.mapDatasetToRangeAxis(1, 1);

		if (scalarPlot)
		{
			// Editable domain marker placed at Long.MIN_VALUE, so it starts far before any plotted
			// time.
			final ValueMarker zeroMarker = new EditableValueMarker(Long.MIN_VALUE, PredefinedColor.SCALAR_PLOT_MARKER.getColor(useColorScheme), xyplot
				.getDomainGridlineStroke());
			xyplot.addDomainMarker(zeroMarker, Layer.FOREGROUND);

			for (Object o : timeMarkerTimes.entrySet())
			{
				final Map.Entry mapEntry = (Map.Entry) o;
				final Object key = mapEntry.getKey();
				if (key instanceof MarkerPlotKey)
				{
					final MarkerPlotKey mk = (MarkerPlotKey) key;
					if (!mk.plotKey.equals(plotKey))
					{
						continue;
					}

					addTimeMarker(xyplot, mk.markerKey, (long[]) mapEntry.getValue());
				}
				else if (!durationPlot || key instanceof String && ((String) key).endsWith("%"))
				{
					addTimeMarker(xyplot, key, (long[]) mapEntry.getValue());
				}
			}

			for (int i = 0; i < comparePeriodTimeSeriesArrays.size(); i++)
			{
				final TimeSeriesArray array = comparePeriodTimeSeriesArrays.get(i);
				// Example: a series with 5000 times yields markers for only its first 1000, each
				// labeled with that point's comment.
				final int size = Math.min(array.size(), 1000); // cap the number of markers per series
				for (int j = 0; j < size; j++)
				{
					final long time = array.getTime(j);
					final ValueMarkerPlus marker = new ValueMarkerPlus(time, chartOptions.getSeriesColor(array),
						new BasicStroke((float) chartOptions.getSeriesLineWidth(array)));
					marker.setLabel(array.getComment(j));
					marker.setLabelOrientation(ValueMarkerPlus.LabelOrientation.VERTICAL);
					xyplot.addDomainMarker(marker);
				}
			}
		}
		else if (currentTimeSeriesType == TimeSeriesArray.Type.COVERAGE)
		{
			final LongitudinalProfileMarkers profileMarkers = new LongitudinalProfileMarkers(leftTimeSeriesArrays, chartOptions);
			addDomainMarkers(xyplot, profileMarkers.getXAxisMarkers());
		}

		if (leftTimeSeriesArrays != null)
		{
			createConstantMarkers(xyplot, leftTimeSeriesArrays);
		}

		// A zero-size axis title font hides both gridlines, the same condition that sets the fixed
		// gap of 3 in addSubPlots.
		xyplot.setDomainGridlinesVisible(axisTitleFont.getSize() != 0);
		xyplot.setRangeGridlinesVisible(axisTitleFont.getSize() != 0);

		checkMaxLegendItems(xyplot);

		return xyplot;
	}

	/**
	 * With more than 1000 legend items, the legend is fixed to the first 1000 in collection order.
	 */
	private static void checkMaxLegendItems(final XYPlotPlus plot)
	{
		final LegendItemCollection items = plot.getLegendItems();
		int max = 1000; // cap the number of legend items

		if (items.getItemCount() > max)
		{
			final LegendItemCollection fixedItems = new LegendItemCollection();
			for (int i = 0; i < max; i++)
			{
				fixedItems.add(items.get(i));
			}
			plot.setFixedLegendItems(fixedItems);
		}
	}

	/**
	 * Despite its name, it scans the right axis too, raising each stored space to the largest
	 * minimum found. It skips a sub plot whose first axis is not a NumberAxisPlus.
	 */
	private void detectExistingLeftAxisSpace()
	{
		if (subPlots == null)
		{
			return;
		}
		for (final XYPlot subPlot : subPlots)
		{
			// Detect existing label space and use maximum
			if (subPlot.getRangeAxisCount() > 0)
			{
				if (!(subPlot.getRangeAxis(0) instanceof NumberAxisPlus))
				{
					continue;
				}
				final NumberAxisPlus leftAxis = (NumberAxisPlus) subPlot.getRangeAxis(0);
				final double iLabelSpace = leftAxis.getMinLabelSpace();
				if (iLabelSpace >= leftAxisLabelSpace)
				{
					leftAxisLabelSpace = iLabelSpace;
				}
				final double iTickLabelSpace = leftAxis.getMinTickLabelSpace();
				if (iTickLabelSpace >= leftAxisTickLabelSpace)
				{
					leftAxisTickLabelSpace = iTickLabelSpace;
				}
			}
			if (subPlot.getRangeAxisCount() > 1)
			{
				final NumberAxisPlus rightAxis = (NumberAxisPlus) subPlot.getRangeAxis(1);
				final double iLabelSpace = rightAxis.getMinLabelSpace();
				if (iLabelSpace >= rightAxisLabelSpace)
				{
					rightAxisLabelSpace = iLabelSpace;
				}
				final double iTickLabelSpace = rightAxis.getMinTickLabelSpace();
				if (iTickLabelSpace >= rightAxisTickLabelSpace)
				{
					rightAxisTickLabelSpace = iTickLabelSpace;
				}
			}
		}
	}
}
