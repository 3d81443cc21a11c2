/*
 * Builds and maintains a Swing panel holding a combined time-series chart, with one sub plot per
 * plot key, legends, zoom state and rotated marker symbols. rebuild() drives a full redraw in a
 * fixed order: orientation and axis space first, then sub plots, legends, zoom, cursor markers and
 * the selected time steps. getSeriesStyle derives each series' legend graphic from chart options,
 * area settings, user series properties and selection, and writes the resulting colour into the
 * shared colors map. prepareRotatedMarkersRenderer later reads that map for marker headers. With
 * equal scale on, subPlotKeyToSharedPlotKeyMap links sub plots whose range axes must stay
 * identical.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.XmlChartBuilder;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.SelectedTimeStepsBuilder;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.ChartProperties;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.DateAxisPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.OverrulableStandardXYRenderer;
import nl.ixvodex.libx.jfreechart.RotatedMarkersRenderer;
import nl.ixvodex.libx.jfreechart.SeriesProperties;
import nl.ixvodex.libx.jfreechart.TableTitle;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.libx.jfreechart.event.LegendChangeListener;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.ImageUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendGraphic;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;

public class TimeSeriesChartBean extends JPanel {
	private static final Logger log = LogManager.getLogger();

	private boolean useColorScheme = true;

	// Specifies the set of series, identified by header, in array. Arrays with
	// the same key value are in the same plot/panel.
	private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey = null;
	/**
	 * Index-aligned with subPlots: plotKeys[i] is the key of subPlots[i], and
	 * zoomRangeChangedListener and resetSubPlotsToEqualScale rely on this pairing.
	 */
	private Object[]                      plotKeys             = null;
	private ChartPanelPlus chartPanel     = null;

	/**
	 * Only stored here; setEditPeriodSelectedListener replaces any earlier listener.
	 */
	private Listener<Period> editPeriodSelectedListener = null;

	// Stores the 'unzoomed' period
	private Period unzoomedPeriod;
	// Stores the currently zoomed period
	private Period zoomedPeriod = Period.NEVER;
	/**
	 * Period.NEVER marks "no zoom chosen"; rebuild() swaps it for unzoomedPeriod when one exists,
	 * and otherwise zooms out.
	 */
	private final ZoomHistory zoomHistory	  = new ZoomHistory();

	// Reference to the full set of arrays
	private TimeSeriesArrays timeSeriesArrays = null;
	private TimeSeriesArrays markerTimeSeriesArrays = null;

	// Stored color map for use when re-creating chart
	private Map colors = new HashMap();

	private boolean datumLocal = true;

	/**
	 * Set at the end of each rebuild() to the datumLocal value that rebuild used.
	 */
	private boolean lastRebuildDatumLocal = true;

	// Properties
	private Color backgroundColor     = PredefinedColor.CHART_BACKGROUND.getColor(useColorScheme);
	private Color plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor(useColorScheme);
	private String title = null;

	private XYPlotPlus[] subPlots = null;
	private CombinedDomainXYPlotPlus plot;
	private Title[] rightLegends = null;
	private LegendTitlePlus bottomLegend = null;
	private TableTitle bottomTextTitle = null;
	private ValueAxis xAxis;

	private final ChartOptions chartOptions;
	private boolean equalScale = false;
	private boolean scalarPlot = true;
	/**
	 * When this is COVERAGE and hasPaintScale is false, rebuild() also calls
	 * amendXNumberAxisRange.
	 */
	private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;
	private final SelectedTimeStepsBuilder selectedTimeStepBuilder = new SelectedTimeStepsBuilder();
	/**
	 * Maps each sub plot key to the key of the group whose sub plots share one range.
	 * setSubPlotsToEqualScale rebuilds it, and both zoom syncing and resetSubPlotsToEqualScale
	 * read it.
	 */
	private Map<Object, Object> subPlotKeyToSharedPlotKeyMap = new HashMap<>();
	/**
	 * Maps a series header to the header of its marker series, which is looked up in
	 * markerTimeSeriesArrays.
	 */
	private Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap = null;
	/**
	 * Icon cache that may hold null values: an icon whose file is missing is stored as null, so
	 * the lookup is not repeated.
	 */
	private final Map<String, BufferedImage> markerIconNameToImageMap = new HashMap<>();
	/**
	 * Filled only by prepareRotatedMarkersRenderer, so getMarkerImageForLegend returns null for a
	 * header until its renderer has been prepared.
	 */
	private final Map<FewsTimeSeriesHeader, BufferedImage> markerHeaderToLegendImageMap = new HashMap<>();
	private boolean durationPlot = false;
	private TimeSeriesArrays selectedSeries = null;
	private boolean horizontalValueAxis = false;
	private boolean hasPaintScale = false;

	/**
	 * Builds a renderer that draws the marker series tied to this array. It uses the configured
	 * icon when that icon loads, and otherwise a generated image in the stored marker colour. The
	 * image is also recorded for the legend.
	 */
	private RotatedMarkersRenderer prepareRotatedMarkersRenderer(TimeSeriesArray array) {
		RotatedMarkersRenderer renderer = new RotatedMarkersRenderer();
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		FewsTimeSeriesHeader markerHeader = markerHeadersMap.get(header);
		renderer.setMarkerData(markerTimeSeriesArrays.get(markerHeader));
		renderer.setRotationOffset(chartOptions.getMarkerRotationOffset(header));
		BufferedImage markerImage = getMarkerImage(chartOptions.getMarkerIconName(header));
		if (markerImage != null) {
			renderer.setMarkerImage(markerImage);
			markerHeaderToLegendImageMap.put(markerHeader, markerImage);
		} else {
			ParameterDisplayMarker marker = chartOptions.getMarker(array);
			// Without a display marker the generated marker image is 30 in size.
			int size = marker == null ? 30 : marker.getSize();
			Color color = (Color) colors.get(markerHeader);
			renderer.setDefaultMarkerImage(color.getRGB(), size);
			// The legend always gets a size-20 generated image, whatever size the chart marker
			// has.
			markerHeaderToLegendImageMap.put(markerHeader, RotatedMarkersRenderer.createDefaultMarkerImage(color.getRGB(), 20, 0));
		}
		return renderer;
	}

	/**
	 * Resolves an icon name to an image, using the cache first and then the default icon config
	 * files. A missing file is cached as null. A read that returns null or throws is not cached,
	 * so it is tried again on the next call.
	 */
	private BufferedImage getMarkerImage(String iconName) {
		if (iconName == null) {
			return null;
		}

		// containsKey catches names cached as null, so a known-missing icon returns null without
		// logging again.
		if (markerIconNameToImageMap.get(iconName)!=null || markerIconNameToImageMap.containsKey(iconName)){
			return markerIconNameToImageMap.get(iconName);
		}
		// Get the config files for icons.
		ConfigFiles iconFiles = chartOptions.getIconFiles();
		if (iconFiles == null) {
			log.error("Unable to obtain icon " + iconName + ", iconFiles unavailable in TimeSeriesChartBean.");
			return null;
		}
		// Get the icon file from those config files.
		ConfigFile icon = iconFiles.getDefaults().get(iconName);
		if (icon != null) {
			try (final InputStream is = icon.createInputStream()){
				BufferedImage image = ImageUtils.read(is, iconName);
				if (image != null) {
					markerIconNameToImageMap.put(iconName, image);
				}
				return image;
			} catch (Exception e) {
				log.error(e);
			}
		} else {
			log.error("Can not find icon " + iconName);
			markerIconNameToImageMap.put(iconName, null);
		}
		return null;
	}

	public BufferedImage getMarkerImageForLegend(FewsTimeSeriesHeader markerHeader) {
		return markerHeaderToLegendImageMap.get(markerHeader);
	}

	/**
	 * Longitudinal models take the series count from the model, because each time series there can
	 * span several rendered series. Other models use the array count.
	 */
	private OverrulableStandardXYRenderer getOverrulableStandardXYRenderer(TimeSeriesArrays timeSeriesArrays, TimeSeriesChartBeanModel timeSeriesChartModel) {
		if (timeSeriesChartModel instanceof TimeSeriesLongitudinalModel){
			return new OverrulableStandardXYRenderer(3, ((TimeSeriesLongitudinalModel)timeSeriesChartModel).getSeriesCount());
		}
		return new OverrulableStandardXYRenderer(3, timeSeriesArrays.size());
	}

	/**
	 * A series counts as selected when selectedSeries holds an array with the same header.
	 */
	public LegendGraphic getSeriesStyle(TimeSeriesArray arr) {
		return getSeriesStyle(arr, selectedSeries != null && selectedSeries.get(arr.getHeader()) != null);
	}

	/**
	 * Layers the style in this order: chart options, then area (sub plot or XML chart area)
	 * overrides, then user series properties, then selection thickening, then the bar override.
	 * Each later layer replaces values from the earlier ones.
	 */
	private LegendGraphic getSeriesStyle(TimeSeriesArray timeSeries, boolean selectedSeries) {
		Shape lShape = chartOptions.getSeriesShape(timeSeries);
		double thickness = chartOptions.getSeriesLineWidth(timeSeries);
		if (thickness < 0) { // if chartOptions has std_line_width < 0
			// LineStyle does not apply and shapes show series colors
			return getVariableLineWidthStyle(timeSeries, lShape, selectedSeries);
		}
		String lineStyle = chartOptions.getSeriesLineStyle(timeSeries);
		Stroke lStroke = SeriesShapes.getStroke(lineStyle, (float) thickness);
		assert lStroke != null;

		boolean fillVisible = true;
		boolean shapeVisible = lShape!=SeriesShapes.SHAPE_NONE;

		// Has this timeSeries been allocated to an area?
		Object areaKey = chartOptions.getAreaKey(timeSeries);
		Color point;
		if (areaKey == null) {
			point = getColor(timeSeries);
			if (point == null) {
				point = chartOptions.getSeriesColor(timeSeries);
			}
		} else   if (areaKey instanceof DisplayGroups.SubPlotArea){
			DisplayGroups.SubPlotArea subPlotArea = (DisplayGroups.SubPlotArea) areaKey;
			point = subPlotArea.getColor();
			String subAreaLineStyle = subPlotArea.getLineStyle();
			if (subAreaLineStyle == null) {
				lStroke = SeriesShapes.STROKE_NONE;
			} else {
				if (subPlotArea.hasLineWidth()) {
					thickness = subPlotArea.getLineWidth();
				}
				lStroke = SeriesShapes.getStroke(subAreaLineStyle, (float) thickness);
			}
		} else   if (areaKey instanceof XmlChartBuilder.ChartArea){
			XmlChartBuilder.ChartArea area = (XmlChartBuilder.ChartArea) areaKey;
			point = area.getColor();
			String subAreaLineStyle = area.getLineStyle();
			if (subAreaLineStyle == null) {
				lStroke = SeriesShapes.STROKE_NONE;
			} else {
				if (area.hasLineWidth()) {
					thickness = area.getLineWidth();
				}
				lStroke = SeriesShapes.getStroke(subAreaLineStyle, (float) thickness);
			}
		} else {
			point = null; // warning lStroke may be null now
			lStroke = null;
		}

		// Area colours are stored even when null; the default colour below is applied afterwards
		// and is not stored.
		if (areaKey!=null){
			colors.put(timeSeries.getHeader(), point);
		}

		if (point == null) {
			point = PredefinedColor.TIME_SERIES_DEFAULT.getColor(useColorScheme);
		}
		Color cSeries  = point;

		Color lColor   = point;
		Stroke aStroke = lStroke;
		Color aoColor  = point;
		boolean ao  = true;
		// Null when the user has no saved properties for this header; the else-if branch below
		// then handles selection alone.
		SeriesProperties sp = chartPanel.getSeriesProperties(timeSeries.getHeader());

		if (sp != null) {
			// Change line style and colors to match the series properties
			// Line style
			String lsp = sp.getStrokeStyle();
			String osp = sp.getOutlineStyle();

			// When a series is selected, use a thick line style and add
			// some dashes to the outline style (line under square symbol)
			if (selectedSeries) {
				// Selection adds 1 to the properties' stroke width, e.g. 2 becomes 3, and appends
				// ";thick" to the outline style.
				thickness = increaseSelectedLineWidth(sp.getStrokeWidth());
				osp = getSelectedLineStyle(osp);
			}

			fillVisible = sp.isFillVisible();
			if (sp.isStrokeVisible()) {
				// If the series stroke is visible, use the stroke color for
				// painting the series.
				lColor  = (Color) sp.getStrokeColor();
				lStroke = SeriesShapes.getStroke(lsp, (float) thickness);
			} else {
				// With the stroke hidden, the line takes the fill colour. With the fill hidden as
				// well, the line becomes transparent with no stroke, except that a bar stroke is
				// kept so bars still render.
				if (fillVisible) {
					lColor = sp.getFillColor();
				} else {
					lColor  = ColorUtils.TRANSPARENT_COLOR;
					if (lStroke != SeriesShapes.STROKE_BAR) {
						lStroke = SeriesShapes.STROKE_NONE;
					}
				}
			}

			// Series symbol
			shapeVisible = sp.isShapeVisible();
			if (shapeVisible) {
				cSeries = sp.getFillColor();
				if (cSeries == null) cSeries = ColorUtils.TRANSPARENT_COLOR;

				lShape = SeriesShapes.getShape(sp.getShapeStyle(), sp.getShapeSize());
			} else {
				cSeries = ColorUtils.TRANSPARENT_COLOR;
				lShape  = SeriesShapes.SHAPE_NONE;
			}

			ao = sp.isOutlineVisible();
			if (ao) {
				aoColor  = sp.getOutlineColor();
				aStroke  = SeriesShapes.getStroke(osp, sp.getOutlineWidth());
			} else {
				aoColor = ColorUtils.TRANSPARENT_COLOR;
			}
			// Update stored color for current time series when filling an area (then colour is cSeries) or a bar
			// (then also cSeries) else (normal line/shape display) set it to lColor.
			if (lStroke == SeriesShapes.STROKE_AREA || lStroke == SeriesShapes.STROKE_BAR) {
				colors.put(timeSeries.getHeader(), cSeries);
			} else {
				colors.put(timeSeries.getHeader(), lColor);
			}
		} else if (selectedSeries) {
			// When series is not found in the series properties, still
			// increase line width & add some dashes to the outline style
			thickness = increaseSelectedLineWidth(thickness);
			lStroke  = SeriesShapes.getStroke(lineStyle, (float) thickness);
			String osp = getSelectedLineStyle("dashed");
			aStroke = SeriesShapes.getStroke(osp, (float) thickness);
			aoColor = PredefinedColor.TIME_SERIES_DEFAULT.getColor(useColorScheme);
		}

		// Bars and "no stroke" both hide the legend line; a bar is instead shown through the box
		// shape set just below.
		boolean lv = ((lStroke != SeriesShapes.STROKE_NONE) && (lStroke != SeriesShapes.STROKE_BAR));
		// Bars are shown as a filled box in the legend.
		if (lStroke == SeriesShapes.STROKE_BAR) {
			// The box is 6 wide and 10 high, centred on the origin (x from -3 to 3, y from -5 to
			// 5).
			lShape = new Rectangle2D.Double(-3, -5, 6, 10);
			shapeVisible = true;
			fillVisible  = true;
		}

		LegendGraphic lp = new LegendGraphic(lShape, cSeries);
		lp.setLineStroke(lStroke);
		lp.setLinePaint(lColor);
		lp.setFillPaint(cSeries);
		lp.setOutlineStroke(aStroke);
		// A selected series has its outline in the line colour rather than the outline colour.
		lp.setOutlinePaint(selectedSeries ? lColor : aoColor);


		lp.setLineVisible(lv);
		// The legend line runs 14 units, centred on the shape.
		lp.setLine(new Line2D.Double(-7, 0, 7, 0));
		lp.setShapeFilled(fillVisible);
		lp.setShapeVisible(shapeVisible);
		lp.setShapeOutlineVisible(ao);
		return lp;
	}

	/**
	 * Used when the line width is negative. Only the shape carries the series colour, or black
	 * when selected, with no stroke for the line or outline.
	 */
	private LegendGraphic getVariableLineWidthStyle(TimeSeriesArray series, Shape shape, boolean selectedSeries) {
		Stroke lStroke = SeriesShapes.STROKE_NONE;
		Color lColor;
		if (selectedSeries) {
			lColor = Color.BLACK;
		} else {
			lColor = getColor(series);
			if (lColor == null) {
				lColor = chartOptions.getSeriesColor(series);
			}
		}
		boolean fillVisible = true;
		boolean shapeVisible = true;

		LegendGraphic lp = new LegendGraphic(shape, lColor);
		lp.setLineStroke(lStroke);
		lp.setLinePaint(lColor);
		lp.setFillPaint(lColor);
		lp.setOutlineStroke(lStroke);

		lp.setOutlinePaint(lColor);
		lp.setLineVisible(true);
		lp.setLine(new Line2D.Double(-7, 0, 7, 0));
		lp.setShapeFilled(fillVisible);
		lp.setShapeVisible(shapeVisible);
		lp.setShapeOutlineVisible(true);
		return lp;
	}

	/**
	 * Appends ";thick" to a style, e.g. "dashed" becomes "dashed;thick". A null style stays null.
	 */
	private static String getSelectedLineStyle(String ls) {
		if (ls != null) {
			ls += ";thick";
		}

		return ls;
	}

	private static double increaseSelectedLineWidth(double width) {
		return width + 1;
	}

	/**
	 * Styles the rendered series of one time series in a longitudinal model. The first one takes
	 * the legend graphic's paints, and the following profile series take the model's colours and
	 * strokes with lines only. Each series is routed to anotherRenderer through the overruling
	 * renderer.
	 */
	private void setLongProfileSeriesPaint( int timeSerieIndex,
			TimeSeriesLongitudinalModel model,
			AbstractXYItemRenderer anotherRenderer,
			LegendGraphic lp,
			Stroke stroke,
			Shape shape,
			OverrulableStandardXYRenderer renderer ) {

		int timeSerieSerieIndex = model.getFirstSeriesIndex(timeSerieIndex);

		// A negative index means the model has no rendered series for this time series, so nothing
		// is set.
		if ( timeSerieSerieIndex < 0 ) {
			return;
		}

		renderer.setOverrulingRenderer(timeSerieSerieIndex, anotherRenderer);

		if ( anotherRenderer instanceof XYLineAndShapeRenderer) {
			((XYLineAndShapeRenderer) anotherRenderer).setSeriesShapesVisible(timeSerieSerieIndex, shape != SeriesShapes.SHAPE_NONE);
			((XYLineAndShapeRenderer) anotherRenderer).setSeriesShapesFilled(timeSerieSerieIndex, lp.isShapeFilled());
			((XYLineAndShapeRenderer) anotherRenderer).setSeriesLinesVisible(timeSerieSerieIndex, stroke != SeriesShapes.STROKE_NONE);
		}

		anotherRenderer.setSeriesShape(timeSerieSerieIndex, model.getSeriesShape(timeSerieSerieIndex));
		anotherRenderer.setSeriesStroke(timeSerieSerieIndex, model.getSeriesStroke(timeSerieSerieIndex));
		anotherRenderer.setSeriesOutlineStroke(timeSerieSerieIndex, lp.getOutlineStroke());

		anotherRenderer.setSeriesPaint(timeSerieSerieIndex, lp.getLinePaint());
		anotherRenderer.setSeriesFillPaint(timeSerieSerieIndex, lp.getFillPaint());
		anotherRenderer.setSeriesOutlinePaint(timeSerieSerieIndex, lp.getOutlinePaint());

		int profileSeriesCount = model.getProfileSeriesCount(timeSerieIndex);
		// A count below 2 means only the first series exists, so there are no extra profile series
		// to style.
		if ( profileSeriesCount < 2 ) {
			return; // no profiles
		}
		// Example: first index 4 with count 3 styles series 5 and 6; the loop bound is exclusive.
		int firstProfileSerieIndex = timeSerieSerieIndex + 1;
		int lastProfileSerieIndex = timeSerieSerieIndex + profileSeriesCount;

		for ( int num = firstProfileSerieIndex; num < lastProfileSerieIndex; num++ ) {

			renderer.setOverrulingRenderer(num, anotherRenderer);
			if ( anotherRenderer instanceof XYLineAndShapeRenderer) {
				((XYLineAndShapeRenderer) anotherRenderer).setSeriesShapesVisible(num, false );
				((XYLineAndShapeRenderer) anotherRenderer).setSeriesLinesVisible(num, true );
			}

			anotherRenderer.setSeriesShape(num, model.getSeriesShape(num));
			anotherRenderer.setSeriesStroke(num, model.getSeriesStroke(num));
			anotherRenderer.setSeriesOutlineStroke(num, model.getSeriesStroke(num));

			anotherRenderer.setSeriesPaint(num, model.getSeriesColor(num));
			anotherRenderer.setSeriesFillPaint(num, model.getSeriesColor(num));
			anotherRenderer.setSeriesOutlinePaint(num, model.getSeriesColor(num));
		}
	}

	public void setEditPeriodSelectedListener(Listener<Period> editPeriodSelectedListener) {
		this.editPeriodSelectedListener = editPeriodSelectedListener;
	}

	public ZoomHistory getZoomHistory() {
		return zoomHistory;
	}

	/**
	 * Rebuild the chart image.
	 */
	public void rebuild() {
		// Orientation must be set before the sub plots are rebuilt in the steps below.
		plot.setOrientation(horizontalValueAxis ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL);

		// Existing axis and legend space is measured before clearPlot() runs.
		detectExistingLeftAxisSpace();
		detectExistingRightLegendSpace();

		// The unzoomed range is set only for scalar, non-duration charts, where xAxis is cast to a
		// DateAxisPlus.
		if ((unzoomedPeriod != null) && scalarPlot && !durationPlot)
			((DateAxisPlus) xAxis).setUnzoomedRange(new Range(unzoomedPeriod.getStartTime(), unzoomedPeriod.getEndTime()));

		// User chart properties override the title, both background colours, the plot outline and
		// the insets before the sub plots are created.
		ChartProperties cp = chartPanel.getChartProperties();
		if (cp != null) {
			if (cp.getChartTitle() != null)
				title = cp.getChartTitle().getText();
			backgroundColor = (Color) cp.getBackgroundPaint();
			plotBackgroundColor = (Color) cp.getPlotBackgroundPaint();
			plot.setOutlinePaint(cp.getOutlinePaint());
			plot.setOutlineStroke(cp.getOutlineStroke());
			plot.setInsets(cp.getInsets());
		}

		clearPlot();
		// Plot keys are recomputed before sub plots are created, keeping both arrays
		// index-aligned. Equal scale is applied before the sub plots are added to the combined
		// plot.
		plotKeys = getPlotKeys();
		createSubPlots();

		if (equalScale) setSubPlotsToEqualScale();

		addSubPlots();

		if (currentTimeSeriesType == TimeSeriesArray.Type.COVERAGE && !hasPaintScale) {
			amendXNumberAxisRange();
		}

		// The listener is detached from the old legends before they are replaced, so discarded
		// legends no longer trigger layout updates.
		if (bottomLegend != null) bottomLegend.removeLegendChangeListener(legendListener);
		bottomLegend = createBottomLegend();
		if (rightLegends != null) {
			for (Title rLegend : rightLegends) {
				if (rLegend instanceof LegendTitlePlus) ((LegendTitlePlus) rLegend).removeLegendChangeListener(legendListener);
			}
		}
		rightLegends = createRightLegends();
		bottomTextTitle = createBottomTextTitle();

		// A period left at NEVER falls back to the unzoomed period; only when both are unset does
		// the chart zoom out.
		if (zoomedPeriod == Period.NEVER && unzoomedPeriod != null)
			zoomedPeriod = unzoomedPeriod;

		if (zoomedPeriod == Period.NEVER) {
			zoomOut();
		} else {
			setZoomedPeriod(zoomedPeriod);
		}
		addLegendsAndTitles();

		initDateTickMarkUnits();

		updateCursorMarkers();

		// Selected time steps are recomputed against the final zoomed period, after the sub plots
		// exist.
		selectedTimeStepBuilder.updateTimeSeries(selectedSeries, zoomedPeriod, timeSeriesArrays);
		selectedTimeStepBuilder.rebuild(subPlots, plotKeys, leftArraysPerPlotKey);
		setSelection(selectedSeries);

		// The zoom extent is saved last, once the axis ranges reflect this rebuild.
		zoomHistory.saveZoomExtent(subPlots, xAxis.getRange());
		lastRebuildDatumLocal = datumLocal;
	}

	/**
	 * When legend content changes, legends and titles are re-added and cursor markers updated.
	 * revalidate() then triggers a Swing relayout.
	 */
	private final LegendChangeListener legendListener = new LegendChangeListener() {
		@Override
		public void contentAdapted() {
			addLegendsAndTitles();

			updateCursorMarkers();

			revalidate();
		}
	};

	/**
	 * Copies the changed range to every sub plot in the same shared group, the changed plot
	 * included. Example: if sub plots 0 and 2 share a key and plot 2 becomes [0, 50], plot 0 is
	 * set to [0, 50] too. Each plot key is expected to have a mapping.
	 */
	private void zoomRangeChangedListener(XYPlotPlus changedXYPlot) {
		// ensure that the corresponding sub plots of the other panels within the
		// corresponding shared plot maintain the same Range
		int changedPlotIndex           = Arrays.asList(subPlots).indexOf(changedXYPlot);
		assert changedPlotIndex != -1;
		Object changedSubPlotKey       = plotKeys[changedPlotIndex];
		Object changedToSharedPlotKey  = subPlotKeyToSharedPlotKeyMap.get(changedSubPlotKey);
		Range changedSubPlotNewRange   = changedXYPlot.getRangeAxis().getRange();
		for (int i = 0; i < plotKeys.length; i++) {
			if (subPlotKeyToSharedPlotKeyMap.get(plotKeys[i]).equals(changedToSharedPlotKey)) {
				subPlots[i].getRangeAxis().setRange(changedSubPlotNewRange);
			}
		}
	}

	/**
	 * Applies only with TSDChartOptions and at least two sub plots. It clears and rebuilds the
	 * shared-key map, then gives each group one range.
	 */
	private void setSubPlotsToEqualScale() {
		assert equalScale;
		if (!(chartOptions instanceof TSDChartOptions)) return; // equal scale is only applied for TSDChartOptions
		if (subPlots == null || subPlots.length < 2) return;

		subPlotKeyToSharedPlotKeyMap.clear();
		Map<Object, Range> sharedPlotToRangeMap = new HashMap<>();

		buildSubPlotToSharedRangeMaps(subPlotKeyToSharedPlotKeyMap, sharedPlotToRangeMap);

		setSubPlotsToEqualScale(sharedPlotToRangeMap);
	}

	/**
	 * Recomputes each group's range as the union of its sub plots' current ranges, e.g. [0, 5] and
	 * [3, 10] give [0, 10]. Keys without a mapping are skipped, and nothing happens with fewer
	 * than two mapped keys.
	 */
	private void resetSubPlotsToEqualScale() {
		assert equalScale;
		if (subPlots == null || subPlots.length < 2) return;
		if (subPlotKeyToSharedPlotKeyMap.size() < 2) return;

		Map<Object, Range> sharedPlotToRangeMap = new HashMap<>();
		for (int i = 0; i < plotKeys.length; i++) {
			Object subPlotKey    = plotKeys[i];
			Object sharedPlotKey = subPlotKeyToSharedPlotKeyMap.get(subPlotKey);
			// the mapping of this subPlotKey may be missing since the last rebuild()
			if (sharedPlotKey != null) {
				sharedPlotToRangeMap.merge(sharedPlotKey, subPlots[i].getRangeAxis().getRange(), Range::combine);
			}
		}
		setSubPlotsToEqualScale(sharedPlotToRangeMap);
	}

}
