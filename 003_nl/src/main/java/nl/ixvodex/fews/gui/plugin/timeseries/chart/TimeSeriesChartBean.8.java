/*
 * A Swing panel that builds and maintains a combined-domain chart of time series, with one sub
 * plot per plot key. rebuild() drives the cycle: it sets the plot orientation, copies the panel's
 * chart properties, recreates the sub plots and legends, settles the zoom period, and then
 * refreshes markers, selection and zoom history. When equal scale is on, plot keys are mapped to
 * shared keys and ranges are combined per shared key, so that sub plots with the same shared key
 * show one range; a zoom listener keeps them in step afterwards. Legend graphics resolve a series'
 * style from the chart options, its area key and the panel's series properties, and record the
 * resolved colour per header in colors. The static helpers assign per-series renderers and paints
 * for longitudinal profile models on an OverrulableStandardXYRenderer.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JPanel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.XmlChartBuilder;
import nl.ixvodex.fews.gui.plugin.timeseries.api.ChartSerializer;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.SelectedTimeStepsBuilder;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.ChartProperties;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.DateAxisPlus;
import nl.ixvodex.libx.jfreechart.FixedXYBarRenderer;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.OverrulableStandardXYRenderer;
import nl.ixvodex.libx.jfreechart.SeriesProperties;
import nl.ixvodex.libx.jfreechart.TableTitle;
import nl.ixvodex.libx.jfreechart.XYAreaRendererPlus;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendGraphic;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;

public class TimeSeriesChartBean extends JPanel implements ChartSerializer {
	/**
	 * Read by the field initializers of backgroundColor and plotBackgroundColor; Java runs those
	 * initializers in declaration order, so this is already true when they call getColor.
	 */
	private boolean useColorScheme = true;
	/**
	 * Looked up by plot key when shared keys are resolved, and handed to the selection builder
	 * after every rebuild.
	 */
	private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey = null;
	/**
	 * Parallel to subPlots: plotKeys[i] belongs to subPlots[i], and the zoom listener and the
	 * equal-scale code depend on that alignment.
	 */
	private Object[] plotKeys = null;
	private ChartPanelPlus chartPanel = null;
	private Listener<Period> editPeriodSelectedListener = null;
	private Period unzoomedPeriod;
	/**
	 * Period.NEVER marks that no zoom has been chosen. It is compared by identity, and rebuild()
	 * replaces it with unzoomedPeriod when one is set.
	 */
	private Period zoomedPeriod = Period.NEVER;
	private final ZoomHistory zoomHistory = new ZoomHistory();
	private TimeSeriesArrays timeSeriesArrays = null;
	/**
	 * Raw map from series header to the colour last resolved for that series; getSeriesStyle
	 * writes to it while it builds legend graphics.
	 */
	private Map colors = new HashMap();
	private boolean datumLocal = true;
	/**
	 * Set to datumLocal at the end of each rebuild, so it holds the setting the current chart was
	 * built with.
	 */
	private boolean lastRebuildDatumLocal = true;
	private Color backgroundColor = PredefinedColor.CHART_BACKGROUND.getColor(useColorScheme);
	private Color plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor(useColorScheme);
	private String title = null;
	private XYPlotPlus[] subPlots = null;
	private CombinedDomainXYPlotPlus plot;
	private Title[] rightLegends = null;
	private Title[] bottomLegends = null;
	private TableTitle bottomTextTitle = null;
	private ValueAxis xAxis;
	private final ChartOptions chartOptions;
	private boolean equalScale = false;
	private boolean scalarPlot = true;
	private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;
	private final SelectedTimeStepsBuilder selectedTimeStepBuilder = new SelectedTimeStepsBuilder();
	/**
	 * Holds only plot keys that have a non-null shared key. It is cleared and refilled whenever
	 * equal scale is set up, and read again when ranges are reset or zoomed.
	 */
	private Map<Object, Object> subPlotKeyToSharedPlotKeyMap = new HashMap<>();
	private Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap = null;
	private boolean durationPlot = false;
	private TimeSeriesArrays selectedSeries = null;
	private boolean horizontalValueAxis = false;
	/**
	 * When false and the series type is COVERAGE, rebuild() amends the x number axis range.
	 */
	private boolean hasPaintScale = false;

	public void setEditPeriodSelectedListener(Listener<Period> editPeriodSelectedListener) {
		this.editPeriodSelectedListener = editPeriodSelectedListener;
	}

	public ZoomHistory getZoomHistory() {
		return zoomHistory;
	}

	public void rebuild() {
		// The orientation is set first, so every step after it works on a plot that is already
		// turned the right way.
		plot.setOrientation(horizontalValueAxis ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL);

		// Called before clearPlot(), so they run while the previous sub plots and legends are
		// still attached.
		detectExistingLeftAxisSpace();
		detectExistingRightLegendSpace();

		// The cast to DateAxisPlus is made only for scalar plots that are not duration plots, and
		// only when an unzoomed period exists.
		if (unzoomedPeriod != null && scalarPlot && !durationPlot)
			((DateAxisPlus) xAxis).setUnzoomedRange(new Range(unzoomedPeriod.getStartTime(), unzoomedPeriod.getEndTime()));

		// Settings from the panel override the stored background colours and the plot outline and
		// insets; the title is taken over only when the panel's chart title is non-null.
		ChartProperties chartProperties = chartPanel.getChartProperties();
		if (chartProperties != null) {
			if (chartProperties.getChartTitle() != null) title = chartProperties.getChartTitle().getText();
			backgroundColor = (Color) chartProperties.getBackgroundPaint();
			plotBackgroundColor = (Color) chartProperties.getPlotBackgroundPaint();
			plot.setOutlinePaint(chartProperties.getOutlinePaint());
			plot.setOutlineStroke(chartProperties.getOutlineStroke());
			plot.setInsets(chartProperties.getInsets());
		}

		clearPlot();
		// Plot keys are recomputed before createSubPlots(), and equal scale is applied before
		// addSubPlots(), so shared ranges are in place before the sub plots are added.
		plotKeys = TSDChartOptions.getPlotKeys(timeSeriesArrays, markerHeadersMap, chartOptions);
		createSubPlots();
		if (equalScale) setSubPlotsToEqualScale();
		addSubPlots();

		if (currentTimeSeriesType == TimeSeriesArray.Type.COVERAGE && !hasPaintScale) amendXNumberAxisRange();

		// The listener is detached from the old legends before they are replaced, so discarded
		// legend objects stop calling it.
		if (bottomLegends != null)
			for (Title title : bottomLegends)
				if (title instanceof LegendTitlePlus)
					((LegendTitlePlus) title).removeLegendChangeListener(legendListener);
		bottomLegends = createBottomLegends();
		if (rightLegends != null)
			for (Title title : rightLegends)
				if (title instanceof LegendTitlePlus)
					((LegendTitlePlus) title).removeLegendChangeListener(legendListener);
		rightLegends = createRightLegends();
		bottomTextTitle = createBottomTextTitle();

		// On a first rebuild with an unzoomed period, the chart zooms to that period. With neither
		// period set, zoomOut() is used, and a period kept from an earlier zoom is applied again.
		if (zoomedPeriod == Period.NEVER && unzoomedPeriod != null)
			zoomedPeriod = unzoomedPeriod;
		if (zoomedPeriod == Period.NEVER) zoomOut();
		else setZoomedPeriod(zoomedPeriod);

		addLegendsAndTitles();

		initDateTickMarkUnits();

		updateCursorMarkers();

		// selection
		selectedTimeStepBuilder.updateTimeSeries(selectedSeries, zoomedPeriod, timeSeriesArrays);
		selectedTimeStepBuilder.rebuild(subPlots, plotKeys, leftArraysPerPlotKey);
		setSelection(selectedSeries);

		// The extent is recorded last, after the zoom and equal-scale steps have set every range.
		zoomHistory.saveZoomExtent(subPlots, xAxis.getRange());

		lastRebuildDatumLocal = datumLocal;
	}

	/**
	 * Clears the history and then records the current sub plot ranges and x range as the starting
	 * entry.
	 */
	public void saveLastZoomExtent() {
		zoomHistory.clearHistory();
		zoomHistory.saveZoomExtent(subPlots, xAxis.getRange());
	}

	/*
	 * Zoom listener to keep range values of shared axes synchronized.
	 */
	private void zoomRangeChangedListener(XYPlotPlus subPlot) {
		// Finds the index by equals; because plotKeys is parallel to subPlots, that index also
		// gives the plot key.
		int i = Arrays.asList(subPlots).indexOf(subPlot);
		assert i != -1;

		Object sharedKey = subPlotKeyToSharedPlotKeyMap.get(plotKeys[i]);
		Range r = subPlot.getRangeAxis().getRange();
		// Every sub plot whose shared key equals the changed one's gets its range, the changed
		// plot included. For shared keys S, S and null, zooming the first plot sets the second
		// plot's range and leaves the third alone; a plot without a shared key changes nothing.
		for (int j = 0; j < plotKeys.length; j++)
			if (sharedKey != null && sharedKey.equals(subPlotKeyToSharedPlotKeyMap.get(plotKeys[j]))) subPlots[j].getRangeAxis().setRange(r);
	}

	private void setSubPlotsToEqualScale() {
		assert equalScale;

		// Shared keys come only from TSDChartOptions, and with fewer than two sub plots there is
		// nothing to equalize.
		if (!(chartOptions instanceof TSDChartOptions) || subPlots == null || subPlots.length < 2) return;

		// Cleared so that mappings from an earlier rebuild cannot survive for keys that no longer
		// share.
		subPlotKeyToSharedPlotKeyMap.clear();
		Map<Object, Range> ranges = new HashMap<Object, Range>();
		buildSubPlotToSharedRangeMaps(subPlotKeyToSharedPlotKeyMap, ranges);
		setSubPlotsToEqualScale(ranges);
	}

	private void resetSubPlotsToEqualScale() {
		assert equalScale;

		if (subPlots == null || subPlots.length < 2)
			return;

		// With fewer than two mapped keys, no two sub plots can share a range.
		if (subPlotKeyToSharedPlotKeyMap.size() < 2) return;

		// calculate new ranges
		Map<Object, Range> ranges = new HashMap<Object, Range>();
		// Recombines the current axis ranges, for example after a zoom, without rebuilding the key
		// map. Ranges [0,5] and [2,10] under one shared key merge into [0,10].
		for (int i = 0; i < plotKeys.length; i++) {
			Object plotKey = plotKeys[i];
			Object sharedPlotKey = subPlotKeyToSharedPlotKeyMap.get(plotKey);
			if (sharedPlotKey!=null) {
				ranges.merge(sharedPlotKey, subPlots[i].getRangeAxis().getRange(), Range::combine);
			}
		}

		setSubPlotsToEqualScale(ranges);
	}

	/*
	 * Maps each plot key to its shared key, registers the zoom listener on those sub plots and
	 * collects the combined range per shared key.
	 */
	private void buildSubPlotToSharedRangeMaps(Map<Object, Object> sharedPlotKeys, Map<Object, Range> sharedRanges) {
		TSDChartOptions tsdChartOptions = (TSDChartOptions) chartOptions;

		Map<Object, Range> rangesByKey = new HashMap<Object, Range>();
		for (int i = 0; i < plotKeys.length; i++) {
			Object plotKey = plotKeys[i];
			Object sharedKey = getSharedPlotKey(leftArraysPerPlotKey.get(plotKey), tsdChartOptions);
			// A null shared key leaves the plot unmapped, unlistened and out of every combined
			// range.
			if (sharedKey == null) continue;

			sharedPlotKeys.put(plotKey, sharedKey);
			subPlots[i].setZoomRangeListener(this::zoomRangeChangedListener);

			ValueAxis rangeAxis = subPlots[i].getRangeAxis();
			// Axes that auto-range with no data stay out of sharedRanges, so an empty plot's
			// default range does not widen its partners. rangesByKey collects every axis.
			if (!(rangeAxis instanceof NumberAxisPlus && ((NumberAxisPlus) rangeAxis).isNoDataAutoRange()))
				sharedRanges.merge(sharedKey, rangeAxis.getRange(), Range::combine);
			rangesByKey.merge(sharedKey, rangeAxis.getRange(), Range::combine);
		}
		// If all axes under a shared key were no-data axes, sharedRanges has no entry for that key
		// and takes the combined range from rangesByKey.
		rangesByKey.forEach(sharedRanges::putIfAbsent); // fallback for plotKeys that have no other useful axis range
	}

	private OverrulableStandardXYRenderer getOverrulableStandardXYRenderer(TimeSeriesArrays arrays, TimeSeriesChartBeanModel model) {
		// The renderer's series count comes from the longitudinal model when there is one, and
		// otherwise from the number of arrays.
		if (model instanceof TimeSeriesLongitudinalModel) {
			final TimeSeriesLongitudinalModel m = (TimeSeriesLongitudinalModel) model;
			return new OverrulableStandardXYRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, m.getSeriesCount());
		} else {
			return new OverrulableStandardXYRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, arrays.size());
		}
	}

	public LegendGraphic getSeriesStyle(TimeSeriesArray series) {
		// A series counts as selected when its header is found in selectedSeries; with no
		// selection it is not selected.
		final boolean selected = selectedSeries != null && selectedSeries.get(series.getHeader()) != null;
		return getSeriesStyle(series, selected);
	}

	/*
	 * Builds the legend graphic of a series from the chart options, its area and the series properties
	 * set in the chart panel.
	 */
	private LegendGraphic getSeriesStyle(final TimeSeriesArray series, final boolean selected) {
		Shape shape = chartOptions.getSeriesShape(series);
		double lineWidth = chartOptions.getSeriesLineWidth(series);
		// A negative line width sends the series to the variable-width style, and everything below
		// is skipped.
		if (lineWidth < 0)
			return getVariableLineWidthStyle(series, shape, selected);
		String lineStyle = chartOptions.getSeriesLineStyle(series);
		Stroke lineStroke = SeriesShapes.getStroke(lineStyle, (float) lineWidth);
		assert lineStroke != null;

		// color and stroke from the area style, if any
		Color strokeAreaColor = null;
		Object areaKey = chartOptions.getAreaKey(series);
		// Without an area key, the colour comes from getColor and then from the chart options.
		// Both area types take their colour and line style from the area, and an area without a
		// line style draws no line. Any other key sets the stroke to null.
		if (areaKey == null) {
			strokeAreaColor = getColor(series);
			if (strokeAreaColor == null) {
				strokeAreaColor = chartOptions.getSeriesColor(series);
			}
		} else if (areaKey instanceof DisplayGroups.SubPlotArea) {
			DisplayGroups.SubPlotArea area = (DisplayGroups.SubPlotArea) areaKey;
			strokeAreaColor = area.getColor();
			String areaLineStyle = area.getLineStyle();
			if (areaLineStyle == null) lineStroke = SeriesShapes.STROKE_NONE;
			else {
				// The area's width replaces the series width only when the area defines one.
				if (area.hasLineWidth()) lineWidth = area.getLineWidth();
				lineStroke = SeriesShapes.getStroke(areaLineStyle, (float) lineWidth);
			}
		} else if (areaKey instanceof XmlChartBuilder.ChartArea) {
			XmlChartBuilder.ChartArea area = (XmlChartBuilder.ChartArea) areaKey;
			strokeAreaColor = area.getColor();
			String areaLineStyle = area.getLineStyle();
			if (areaLineStyle == null) lineStroke = SeriesShapes.STROKE_NONE;
			else {
				if (area.hasLineWidth()) lineWidth = area.getLineWidth();
				lineStroke = SeriesShapes.getStroke(areaLineStyle, (float) lineWidth);
			}
		} else {
			lineStroke = null;
		}
		// Series with an area key record the area colour, even when it is null.
		if (areaKey != null)
			colors.put(series.getHeader(), strokeAreaColor); // for other dependent series

		// first useful color, defaulted if needed
		Color color = strokeAreaColor;
		if (strokeAreaColor == null) color = PredefinedColor.TIME_SERIES_DEFAULT.getColor(useColorScheme);

		Color fillColor = color;
		Color outlineColor = color;

		Stroke outlineStroke = lineStroke;
		boolean outlineVisible = true;
		boolean shapeVisible = shape != SeriesShapes.SHAPE_NONE;
		boolean fillVisible = true;

		// Series properties set in the chart panel override everything resolved above.
		SeriesProperties chartProperties = chartPanel.getSeriesProperties(series.getHeader());
		if (chartProperties != null) {
			String lineStyle2 = chartProperties.getStrokeStyle();
			String outlineStyle = chartProperties.getOutlineStyle();
			lineWidth = chartProperties.getStrokeWidth();

			if (selected) {
				// Selection widens the line by one and appends ";thick" to the outline style;
				// width 2 with "dashed" becomes 3 with "dashed;thick".
				lineWidth = increaseSelectedLineWidth(chartProperties.getStrokeWidth());
				outlineStyle = getSelectedLineStyle(outlineStyle);
			}

			// Line and fill
			fillVisible = chartProperties.isFillVisible();
			// Line colour priority is the stroke colour when the stroke is visible, then the fill
			// colour when the fill is visible, and otherwise transparent.
			if (chartProperties.isStrokeVisible()) {
				color = (Color) chartProperties.getStrokeColor();
				lineStroke = SeriesShapes.getStroke(lineStyle2, (float) lineWidth);
			} else if (fillVisible) {
				color = chartProperties.getFillColor();
			} else {
				color = ColorUtils.TRANSPARENT_COLOR;
				if (lineStroke != SeriesShapes.STROKE_BAR) // a bar keeps its stroke, other series draw no line
					lineStroke = SeriesShapes.STROKE_NONE;
			}

			// Shape
			shapeVisible = chartProperties.isShapeVisible();
			if (shapeVisible) {
				fillColor = chartProperties.getFillColor();
				if (fillColor == null) fillColor = ColorUtils.TRANSPARENT_COLOR;
				shape = SeriesShapes.getShape(chartProperties.getShapeStyle(), chartProperties.getShapeSize());
			} else {
				fillColor = ColorUtils.TRANSPARENT_COLOR;
				shape = SeriesShapes.SHAPE_NONE;
			}

			// Outline
			outlineVisible = chartProperties.isOutlineVisible();
			if (outlineVisible) {
				outlineColor = chartProperties.getOutlineColor();
				outlineStroke = SeriesShapes.getStroke(outlineStyle, chartProperties.getOutlineWidth());
			} else {
				outlineColor = ColorUtils.TRANSPARENT_COLOR;
			}

			// Area and bar series record their fill colour, and other series record their line
			// colour.
			if (lineStroke == SeriesShapes.STROKE_AREA || lineStroke == SeriesShapes.STROKE_BAR)
				colors.put(series.getHeader(), fillColor);
			else
				colors.put(series.getHeader(), color);

		} else if (selected) {
			double selectedLineWidth = increaseSelectedLineWidth(lineWidth);
			lineStroke = SeriesShapes.getStroke(lineStyle, (float) selectedLineWidth);
			outlineStroke = SeriesShapes.getStroke(getSelectedLineStyle("dashed"), (float) selectedLineWidth);
			outlineColor = PredefinedColor.TIME_SERIES_DEFAULT.getColor(useColorScheme);
		}

		boolean lineVisible = lineStroke != SeriesShapes.STROKE_NONE && lineStroke != SeriesShapes.STROKE_BAR;

		// Bars get a fixed 6 by 10 rectangle centred on the origin, from x -3 to 3 and y -5 to 5,
		// always visible and filled.
		if (lineStroke == SeriesShapes.STROKE_BAR) {
			shape = new Rectangle2D.Double(-3, -5, 6, 10); // bar shaped marker
			shapeVisible = true;
			fillVisible = true;
		}

		LegendGraphic legendGraphic = new LegendGraphic(shape, fillColor);
		legendGraphic.setLineStroke(lineStroke);
		legendGraphic.setLinePaint(color);
		legendGraphic.setFillPaint(fillColor);
		legendGraphic.setOutlineStroke(outlineStroke);
		// When the series is selected, the outline paint is the line colour rather than
		// outlineColor.
		legendGraphic.setOutlinePaint(selected ? color : outlineColor);
		legendGraphic.setLineVisible(lineVisible);
		// The legend line runs from -7 to 7, 14 units centred on the shape.
		legendGraphic.setLine(new Line2D.Double(-7, 0, 7, 0));
		legendGraphic.setShapeFilled(fillVisible);
		legendGraphic.setShapeVisible(shapeVisible);
		legendGraphic.setShapeOutlineVisible(outlineVisible);

		return legendGraphic;
	}

	// Legend graphic for a series with a variable line width: the shape only, in the series color.
	private LegendGraphic getVariableLineWidthStyle(final TimeSeriesArray series, Shape shape, final boolean selected) {

		// No stroke is used. A selected series is shown in black, and otherwise the colour falls
		// back from getColor to the chart options.
		Stroke lineStroke = SeriesShapes.STROKE_NONE;
		Color color;
		if (selected) {
			color = Color.BLACK;
		} else {
			color = getColor(series);
			if (color == null) {
				color = chartOptions.getSeriesColor(series);
			}
		}

		LegendGraphic legendGraphic = new LegendGraphic(shape, color);
		legendGraphic.setLineStroke(lineStroke);
		legendGraphic.setLinePaint(color);
		legendGraphic.setFillPaint(color);
		legendGraphic.setOutlineStroke(lineStroke);
		legendGraphic.setOutlinePaint(color);
		legendGraphic.setLineVisible(true);
		legendGraphic.setLine(new Line2D.Double(-7, 0, 7, 0));
		legendGraphic.setShapeFilled(true);
		legendGraphic.setShapeVisible(true);
		legendGraphic.setShapeOutlineVisible(true);

		return legendGraphic;
	}

	/**
	 * A null style stays null, and any other style gets ";thick" appended.
	 */
	private static String getSelectedLineStyle(String style) {
		if (style != null) style += ";thick";
		return style;
	}

	private static double increaseSelectedLineWidth(double width) {
		return width + 1;
	}

	/**
	 * The model's first index for the series gets the legend graphic's shape, strokes and paints
	 * on the given renderer. A negative first index means no series to paint, so the method
	 * returns. With firstIndex 4 and count 3, indices 5 and 6 each get their own renderer styled
	 * from the model.
	 */
	private static void setLongProfileSeriesPaint(int seriesIndex, TimeSeriesLongitudinalModel longProfileSeries, AbstractXYItemRenderer xyItemRenderer,
			LegendGraphic legendGraphic, Stroke stroke, Shape shape, OverrulableStandardXYRenderer overrulableStandardXYRenderer) {
		int firstIndex = longProfileSeries.getFirstSeriesIndex(seriesIndex);
		if (firstIndex < 0) return;
		overrulableStandardXYRenderer.setOverrulingRenderer(firstIndex, xyItemRenderer);
		if (xyItemRenderer instanceof XYLineAndShapeRenderer) {
			XYLineAndShapeRenderer xyLineAndShapeRenderer = (XYLineAndShapeRenderer) xyItemRenderer;
			xyLineAndShapeRenderer.setSeriesShapesVisible(firstIndex, shape != SeriesShapes.SHAPE_NONE);
			xyLineAndShapeRenderer.setSeriesShapesFilled(firstIndex, legendGraphic.isShapeFilled());
			xyLineAndShapeRenderer.setSeriesLinesVisible(firstIndex, stroke != SeriesShapes.STROKE_NONE);
		}
		xyItemRenderer.setSeriesShape(firstIndex, shape);
		xyItemRenderer.setSeriesStroke(firstIndex, stroke);
		xyItemRenderer.setSeriesOutlineStroke(firstIndex, legendGraphic.getOutlineStroke());
		xyItemRenderer.setSeriesPaint(firstIndex, legendGraphic.getLinePaint());
		xyItemRenderer.setSeriesFillPaint(firstIndex, legendGraphic.getFillPaint());
		xyItemRenderer.setSeriesOutlinePaint(firstIndex, legendGraphic.getOutlinePaint());

		int count = longProfileSeries.getProfileSeriesCount(seriesIndex);
		// A profile with fewer than two series has no extra series beyond the first.
		if (count < 2) return;
		for (int i = firstIndex + 1, c = firstIndex + count; i < c; i++) {
			AbstractXYItemRenderer profileLineRenderer = getBranchCharacteristicsRenderer(i, longProfileSeries);
			profileLineRenderer.setSeriesShape(i, longProfileSeries.getSeriesShape(i));
			profileLineRenderer.setSeriesStroke(i, longProfileSeries.getSeriesStroke(i));
			profileLineRenderer.setSeriesOutlineStroke(i, longProfileSeries.getSeriesStroke(i));
			profileLineRenderer.setSeriesPaint(i, longProfileSeries.getSeriesColor(i));
			profileLineRenderer.setSeriesFillPaint(i, longProfileSeries.getSeriesColor(i));
			profileLineRenderer.setSeriesOutlinePaint(i, longProfileSeries.getSeriesColor(i));
			overrulableStandardXYRenderer.setOverrulingRenderer(i, profileLineRenderer);
		}
	}

	private static AbstractXYItemRenderer getBranchCharacteristicsRenderer(int seriesIndex,
			TimeSeriesLongitudinalModel longProfileSeries) {
		// A bar stroke gets a bar renderer, and an area stroke gets an area renderer only when the
		// series has a non-zero value. Any other stroke, including an area of all zeros, falls
		// back to a line renderer with shapes hidden for that index.
		Stroke stroke = longProfileSeries.getSeriesStroke(seriesIndex);
		if (stroke == SeriesShapes.STROKE_BAR) return new FixedXYBarRenderer();
		if (stroke == SeriesShapes.STROKE_AREA && !longProfileSeries.containsOnlyZeroValues(seriesIndex))
			return new XYAreaRendererPlus(XYAreaRenderer.AREA);

		XYLineAndShapeRenderer profileLineRenderer =
				new XYLineAndShapeRenderer(true, true);
		profileLineRenderer.setSeriesShapesVisible(seriesIndex, false);
		profileLineRenderer.setSeriesLinesVisible(seriesIndex, true);
		return profileLineRenderer;
	}
}
