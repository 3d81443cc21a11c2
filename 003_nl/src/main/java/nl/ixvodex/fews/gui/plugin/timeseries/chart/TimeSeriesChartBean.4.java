/*
 * A Swing panel that shows time series in a JFreeChart combined plot, where stacked subplots share
 * one date axis, and turns mouse gestures into edit periods, panned view periods, dragged time
 * steps and tooltips. initChart builds the axis, the combined plot, the chart and an anonymous
 * ChartPanelPlus whose overrides read this bean's fields, so those fields must be set before the
 * panel gets events. A colors map holds one colour per series header and is refreshed from the
 * panel's series properties or from the chart options defaults. Tooltip text falls back in order
 * through flag bars, the nearest series, time markers, threshold markers, pointer coordinates and
 * legends.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.api.ChartSerializer;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.SelectedTimeStepsBuilder;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.SeriesProperties;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.MouseExitedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.Title;
import org.jfree.ui.RectangleEdge;

public class TimeSeriesChartBean extends JPanel implements ChartSerializer {
	/**
	 * Formats in GMT with US locale, and the same instance serves as the initial tooltip formatter
	 * below.
	 */
	private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
	private DateFormat toolTipDateFormat = dateFormat;

	/**
	 * Series groups per plot key, used only to choose a number format for the left and right
	 * cursor readouts; the tooltip methods iterate them without a null check, so they must be
	 * assigned before any coordinate tooltip is built.
	 */
	private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey=null;
	private Map<Object, TimeSeriesArrays> rightArraysPerPlotKey=null;

	private ChartPanelPlus chartPanel=null;
	private Listener<Period> editPeriodSelectedListener = null;
	/**
	 * Set by zoom whenever an edit listener exists, even when the rectangle is then rejected as
	 * too small or outside any subplot.
	 */
	private boolean editPeriodRectangleDrawn = false;

	private TimeSeriesArrays timeSeriesArrays = null;
	/**
	 * Series header to colour; bar and area series store their fill colour, every other series its
	 * stroke colour.
	 */
	private Map colors = new HashMap();
	private boolean datumLocal = true;
	private String originBarToolTip = "origin bar";
	private String qualityBarToolTip = "quality bar";
	private String commentBarToolTip = "comment bar";
	private boolean useColorScheme = true;
	private Color backgroundColor = PredefinedColor.CHART_BACKGROUND.getColor(useColorScheme);

	private String title = null;

	private XYPlotPlus[] subPlots = null;
	private CombinedDomainXYPlotPlus plot;

	private Title[] rightLegends = null;
	private Title[] bottomLegends = null;

	private ValueAxis xAxis;
	private ChartOptions chartOptions;
	private JFreeChartPlus chart;

	private boolean includeDataLabels = false;
	private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;
	/**
	 * One flag per subplot index; the tooltip code checks the bounds before reading it.
	 */
	private boolean[] plotHasVariableThresholdMarkers = Clasz.booleans.emptyArray();
	private final SelectedTimeStepsBuilder selectedTimeStepBuilder = new SelectedTimeStepsBuilder();

	private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT;
	private Font xAxisTickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
	private Font titleFont = SwingUtils.getScaledFont(18f);
	private TimeSeriesArrays selectedSeries = null;
	private boolean horizontalValueAxis = false;

	/**
	 * Period.NEVER disables right-button panning; otherwise this is the visible period that a
	 * right-drag moves.
	 */
	private Period scrollerViewPeriod = Period.NEVER;
	/**
	 * Offset between the pointer time at the start of a pan and the view start, so the view keeps
	 * its position relative to the pointer.
	 */
	private long diffStartPeriod = Long.MIN_VALUE;

	/**
	 * Order matters: the axis must exist before the combined plot, the plot before the chart, and
	 * the chart before the panel that wraps it.
	 */
	private void initChart() {
		xAxis = createDateAxis(dateFormat, 0);
		xAxis.setVerticalTickLabels(false);
		// Zero margins make the auto range end exactly at the first and last data times.
		xAxis.setUpperMargin(0.0);
		xAxis.setLowerMargin(0.0);
		xAxis.setAutoRange(true);
		xAxis.setLabelFont(axisTitleFont);

		xAxis.setTickLabelFont(xAxisTickLabelFont);
		xAxis.addChangeListener(this::timeAxisChangeListener);
		plot = new CombinedDomainXYPlotPlus(xAxis);
		plot.setGap(15);
		plot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		// The orientation is read once, when the plot is built.
		plot.setOrientation(horizontalValueAxis ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL);

		chart = new JFreeChartPlus(null, titleFont, plot, false);

		chartPanel = new ChartPanelPlus(chart, true, true, true, true, true) {
			@Override
			public void mouseDragged(final MouseEvent event) {
				// Example: view starts at 10000 and the drag began at pointer time 12000, so
				// diffStartPeriod is 2000; pointer time 15000 then gives a new view starting at
				// 13000 with the same duration.
				if (!scrollerViewPeriod.equals(Period.NEVER) && SwingUtilities.isRightMouseButton(event)) {
					final long[] times = new long[1];
					final double[] values = new double[1];
					getValuesFromPoint(event.getPoint(), null, times, values);
					// Only the first event of a drag computes the offset; setDragging(true) below
					// makes later events reuse it.
					if (!isDragging()) {
						final long[] startTime = new long[1];
						getValuesFromPoint(new Point((int)getStartPanPoint().getX(), (int)getStartPanPoint().getY()), null, startTime, values);
						diffStartPeriod = startTime[0] - scrollerViewPeriod.getStartTime();
					}
					// Off-chart points return Long.MIN_VALUE; the event is skipped, but an offset
					// computed above is kept.
					if (times[0] == Long.MIN_VALUE) {
						return;
					} // Out of bounds
					final long startTime = times[0] - diffStartPeriod;
					final long endTime = startTime + scrollerViewPeriod.getDuration();
					final Period period = new Period(startTime, endTime);
					// Needs a listener whenever scrollerViewPeriod is not NEVER, since it is
					// called without a null check.
					editPeriodSelectedListener.performed(period);
					super.setDragging(true);
				} else if (selectedTimeStepBuilder.selectTimeSteps() && selectedSeries != null && selectedSeries.size() == 1 && !SwingUtilities.isRightMouseButton(event)) {
					final long[] startTime = new long[1];
					final double[] values = new double[1];
					getValuesFromPoint(event.getPoint(), selectedSeries.get(0), startTime, values);
					final long[] time = new long[1];
					final double[] value = new double[1];
					getValuesFromPoint(event.getPoint(), null, time, value);
					selectedTimeStepBuilder.dragSelectedGraphPoint(startTime[0], value[0], time[0], subPlots);
				} else {
					super.mouseDragged(event);
				}
			}

			@Override
			public void zoom(final Rectangle2D area) {
				// Without an edit listener the rectangle zooms as usual; with one it selects an
				// edit period instead and the view is not zoomed.
				if (editPeriodSelectedListener == null) {
					super.zoom(area);
				} else {
					editPeriodRectangleDrawn = true;
					if (currentTimeSeriesType != TimeSeriesArray.Type.SCALAR) {
						return;
					}
					// Dropped only when both sides are under 20 pixels, so a wide but flat drag
					// still counts.
					if (area.getWidth() < 20 && area.getHeight() < 20) {
						return;
					}
					if (getChartRenderingInfo().getPlotInfo().getSubplotCount() == 0) {
						return;
					}
					// The subplot lookup works in unscaled chart coordinates, while the data area
					// is scaled back to screen coordinates so it matches the rectangle's x values.
					final Point2D point = unscale(new Point2D.Double(area.getX(), area.getY()));
					final int plotIndex = getChartRenderingInfo().getPlotInfo().getSubplotIndex(point);
					if (plotIndex == -1) {
						return;
					}
					final Rectangle2D dataArea = scale(getChartRenderingInfo().getPlotInfo().getSubplotInfo(plotIndex).getDataArea());
					// Only the rectangle's horizontal extent is used; the times are rounded to
					// whole seconds before they reach the listener.
					final long t1 = (long)xAxis.java2DToValue(area.getMinX(), dataArea, RectangleEdge.TOP);
					final long t2 = (long)xAxis.java2DToValue(area.getMaxX(), dataArea, RectangleEdge.TOP);
					editPeriodSelectedListener.performed(new Period(DateUtils.roundTimeToWholeSeconds(t1), DateUtils.roundTimeToWholeSeconds(t2)));
				}
			}

			@Override
			public String getToolTipText(final MouseEvent event) {
				final Point2D.Double point = new Point2D.Double(event.getX(), event.getY());

				if(includeDataLabels) {
					// flag bar codes: 1 = origin, 2 = quality, 3 = comments
					final int flagBar = getClosestFlagBar(point);
					if(flagBar==2) {
						return qualityBarToolTip;
					}
					if(flagBar==1) {
						return originBarToolTip;
					}
					if(flagBar==3) {
						return commentBarToolTip;
					}
				}

				if (currentTimeSeriesType != TimeSeriesArray.Type.SCALAR) {
					return getNonScalarPlotToolTip(event);
				}

				// One-element arrays act as out parameters: getClosestArray fills in the time, the
				// value, the datum flag and possibly a different plot index.
				final boolean[] datumLocalFlags = new boolean[1];
				datumLocalFlags[0] = datumLocal;
				final long[] time = new long[1];
				final double[] value = new double[1];
				final int plotIndex = getSubplotIndexFromPoint(point);
				final int plotIndexes[] = {plotIndex};
				final TimeSeriesArray array = getClosestArray(point, time, value, datumLocalFlags, plotIndexes);

				if (array != null) {
					// Markers for the nearest series are added for both boolean variants before
					// the text is built.
					Marker[] markers = getRangeMarkers(plotIndexes[0], array, true);
					if (markers != null) addRangeMarkers(plotIndexes[0], markers, true);

					markers = getRangeMarkers(plotIndexes[0], array, false);
					if (markers != null) addRangeMarkers(plotIndexes[0], markers, false);

					final Parameter rightKey = (Parameter) chartOptions.getRightAxisKey(array);
					array.getPeriod();
					// A converter is looked up only for series that have a right-axis key; the
					// tooltip then shows the converted value of the stored sample at the closest
					// time.
					final AxisTicksConverter axisTicksConverter = rightKey != null ? chartOptions.getAxisTicksConverter(array) : null;
					if (axisTicksConverter != null) {
						final float originalValue = array.getValue(array.indexOfTime(time[0]));
						return getToolTip(array, time[0], datumLocalFlags[0], plotIndex, axisTicksConverter.convert(originalValue, time[0]), rightKey);
					} else {
						return getToolTip(array, time[0], datumLocalFlags[0], plotIndex);
					}
				}

				// Guards against plot indexes beyond the per-plot marker flags.
				// When no series is near the pointer, variable threshold markers on that plot are
				// cleared again.
				if (plotIndexes[0] > -1 && plotIndexes[0] < plotHasVariableThresholdMarkers.length && plotHasVariableThresholdMarkers[plotIndexes[0]]) {
					removeRangeMarkers(plotIndexes[0]);
				}

				final Object timeKey = getClosestTimeMarkerKey(point, time);
				if(timeKey!=null) {
					final String timeString = getToolTip(timeKey, time[0]);
					if(timeString!=null) {
						return timeString;
					}
				}

				final ValueMarker marker = getClosestThresholdMarker(point);
				if (marker != null && marker instanceof ValueMarkerPlus) {
					return ((ValueMarkerPlus)marker).getToolTip();
				}

				// Time is Long.MIN_VALUE once the pointer is off every subplot, and the readout is
				// then skipped in favour of legend lookups.
				if (time[0] != Long.MIN_VALUE) {
					final double yValue = value[0];
					// Newlines in the formatted date become spaces so the tooltip stays on one
					// line.
					String datePart = toolTipDateFormat.format(time[0]).replace('\n', ' ');
					final String leftPart = getTextLeftValue(point, time, plotIndexes, yValue);
					final String rightPart = getTextRightValue(point, time, plotIndexes, yValue);
					// The right part is empty unless the subplot has exactly two range axes.
					if(rightPart.isEmpty()){
						return datePart + " " + leftPart;
					} else {
						return datePart + " " + leftPart + ", " + rightPart;
					}

				}


				final String rl = rightLegends!=null ? getToolTipLegend(rightLegends,point) : null;
				if (rl != null) {
					return rl;
				}
				final String bl = bottomLegends!=null ? getToolTipLegend(bottomLegends,point) : null;
				if (bl != null) {
					return bl;
				}
				return null;	
			}
		};
		// Caps the drawing size at 10000 pixels per side; JFreeChart scales the chart when the
		// panel is larger than the cap.
		chartPanel.setMaximumDrawWidth(10000);
		chartPanel.setMaximumDrawHeight(10000);
		chartPanel.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor(useColorScheme));
		chartPanel.setRefreshBuffer(true);
		// Only horizontal zoom, so zoom and edit rectangles select time ranges and leave the value
		// range alone.
		chartPanel.setHorizontalZoom(true);
		chartPanel.setVerticalZoom(false);
		chartPanel.addMouseListener(new MouseReleasedAdapter(event -> mouseReleasedListener((MouseEvent)event)));
		chartPanel.addMouseListener(new MouseExitedAdapter(event -> _lambda$initChart$0((MouseEvent)event)));
		// With no entity collection, tooltips come only from the coordinate-based override above,
		// not from chart entities.
		chartPanel.getChartRenderingInfo().setEntityCollection(null);
		chartPanel.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent e) {
				if (e.getPropertyName().equals("SERIES_PROPERTIES")) {
					updateColors();
				} else if (e.getPropertyName().equals("SERIES_PROPERTIES_DEFAULT")) {
					RemappingColorFactory.clearUserSettings();
					if (chartOptions instanceof TSDChartOptions) {
						((TSDChartOptions)chartOptions).assignColors(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays));
					}
					// Colours are reset from the options before rebuild, so the redrawn chart uses
					// the restored defaults.
					useDefaultColors();
					rebuild();
				}
			}

			// A stroke width of 0 is passed because only the kind of stroke, bar or area versus
			// line, decides which default colour is taken.
			private void useDefaultColors() {
				for (int i = 0; i < timeSeriesArrays.size(); i++) {
					final TimeSeriesArray array = timeSeriesArrays.get(i);
					final Stroke stroke = SeriesShapes.getStroke(chartOptions.getSeriesLineStyle(array), 0f);
					if(stroke == SeriesShapes.STROKE_BAR || stroke == SeriesShapes.STROKE_AREA) {
						colors.put(array.getHeader(), chartOptions.getAreaColor(array));
					} else {
						colors.put(array.getHeader(), chartOptions.getSeriesColor(array));
					}
				}
			}
		});

		chart.setAntiAlias(false);
		chart.setBackgroundPaint(backgroundColor);

		add(chartPanel);
	}

    /**
     * Copies colours the user edited in the panel into the colors map; series with no stored
     * properties keep their current colour.
     */
    private void updateColors() {
    	for (int i = 0; i < timeSeriesArrays.size(); i++) {
			TimeSeriesArray array = timeSeriesArrays.get(i);
			SeriesProperties properties = chartPanel.getSeriesProperties(array.getHeader());
    		if(properties!=null) {
				final Stroke stroke = SeriesShapes.getStroke(chartOptions.getSeriesLineStyle(array), properties.getStrokeWidth());
				if(stroke == SeriesShapes.STROKE_BAR || stroke == SeriesShapes.STROKE_AREA) {
					colors.put(array.getHeader(), properties.getFillColor());
				} else {
					colors.put(array.getHeader(), properties.getStrokeColor());
				}
			}
		}
	}

	/**
	 * Returns the tooltip of the first legend item under the point, skipping titles that are not
	 * LegendTitlePlus; returns null if nothing is hit.
	 */
	private static String getToolTipLegend(final Title[] legends, final Point2D.Double point) {
	    for (Title legend : legends) {
	        if (legend instanceof LegendTitlePlus) {
	            final LegendItem li = ((LegendTitlePlus) legend).getLegendItemAtPoint(point);
	            if (li != null) {
	                return li.getToolTipText();
	            }
	        }
	    }
	    return null;
	}

	/**
	 * Besides returning text, writes the subplot index under the point into plotIndexes and sets
	 * time to Long.MIN_VALUE when the point is on no subplot.
	 */
	private String getTextLeftValue(final Point2D.Double point, final long[] time, final int plotIndexes[], final double yValue) {
		final int plotIndex = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(point);
		plotIndexes[0] = plotIndex;

		final String text = "";

		if (plotIndex == -1) {
			time[0] = Long.MIN_VALUE;
			return text;
		} // No longer on chart

		final XYPlot xyPlot = (XYPlot)plot.getSubplots().get(plotIndex);

		if (xyPlot.getRangeAxisCount() < 1) {
			return text;
		}

		final ValueAxis va = xyPlot.getRangeAxis(0);
		NumberFormat format = null;
		// The last non-empty group visited supplies the format, taken from its first series.
		for (final TimeSeriesArrays a : leftArraysPerPlotKey.values()) {
			if (a.isEmpty()) {
				continue;
			}
			format = getNumberFormat(a.get(0), true);
		}
		// A NumberAxisPlus override replaces that format even when the override is null, and null
		// yields empty text.
		if (va instanceof NumberAxisPlus) {
			format = ((NumberAxisPlus)va).getNumberFormatOverride();
		}
		if (format == null) {
			return text;
		}

		if (Double.isNaN(yValue)) {
			return text;
		}

		return format.format(yValue);
	}

	/**
	 * Same contract as getTextLeftValue, but for the second range axis; it returns empty text
	 * unless the subplot has exactly two range axes.
	 */
	private String getTextRightValue(final Point2D.Double point, final long[] time, final int plotIndexes[], final double yValue) {
		final int plotIndex = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(point);
		plotIndexes[0] = plotIndex;

		final String text = "";
		if (plotIndex == -1) {
			time[0] = Long.MIN_VALUE;
			return text;
		} // No longer on chart

		final XYPlot xyPlot = (XYPlot)plot.getSubplots().get(plotIndex);

		if (xyPlot.getRangeAxisCount() != 2) {
			return text;
		}
		final Rectangle2D dataArea = scale(chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(plotIndex).getDataArea());

		final ValueAxis va = xyPlot.getRangeAxis(1);
		NumberFormat format = null;
		for (final TimeSeriesArrays a : rightArraysPerPlotKey.values()) {
			if (a.isEmpty()) {
				continue;
			}
			format = getNumberFormat(a.get(0), false);
		}
		if (va instanceof NumberAxisPlus) {
			format = ((NumberAxisPlus)va).getNumberFormatOverride();
		}
		if (format == null) {
			return text;
		}

		// A ConverterNumberAxis derives the right value from the left-axis value; any other axis
		// reads the pointer's y pixel against the right edge of the subplot's data area.
		final double rightValue =  va instanceof ConverterNumberAxis ? ((ConverterNumberAxis) va).getConvertedValue((float) yValue) : va.java2DToValue(point.y, dataArea, RectangleEdge.RIGHT);
		if (Double.isNaN(rightValue)) {
			return text;
		}

		return format.format(rightValue);
	}

}
