/*
 * Builds and tunes the JFreeChart sub-plots of a time series chart panel. initPlot sets up one
 * sub-plot from a group of series: it picks the datum, places a left or right value axis, and adds
 * markers. It then attaches a data model from createChartModel and a renderer, and thins the tick
 * labels with checkVerticalAxisLabels. createThresholdMarkers either returns one shared marker set
 * or records per-series markers in maps keyed by plot id and series header. The other helpers
 * restore saved axis ranges and backgrounds, add time markers and a zero baseline, and reset the
 * space kept for axis labels and right-hand legends.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.swing.JPanel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.api.ChartSerializer;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.ThresholdBackgroundRenderer;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;
import org.jfree.ui.Layer;
import org.jfree.ui.TextAnchor;

public class TimeSeriesChartBean extends JPanel implements ChartSerializer {
	private static final Logger log = LogManager.getLogger();
	private boolean useColorScheme = true;
	private DateFormat toolTipDateFormat = dateFormat;
	/**
	 * Maps each series header to the chart model built for it; createChartModel writes into it, so
	 * it must be assigned before any plot is initialised.
	 */
	private Map chartModelsPerArray = null;

	private ChartPanelPlus chartPanel = null;

	private boolean onlyShowThresholdsSharedByAllSeries = false;
	private Map colors = new HashMap();
	private boolean datumLocal = true;
	private boolean showUnreliableValues = true;
	private String localDatumName = "local datum";
	private String globalDatumName = "global datum";
	/**
	 * Default plot background, used by setPlotBackgroundColor whenever no stored threshold
	 * background applies.
	 */
	private Color plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor(useColorScheme);
	private String title = null;

	private Object currentPlotId = null;
	private XYPlotPlus[] subPlots = null;
	private CombinedDomainXYPlotPlus plot;
	private Title[] rightLegends = null;
	private ValueAxis xAxis;

	private final ChartOptions chartOptions;

	private boolean includeUnreliableValuesInAutoRange = true;
	private boolean showThresholdColorsInBackground = false;
	private boolean ratingCurveIncludeUnreliableValues = true;
	private long[] filteredTimes = null;
	private boolean scalarPlot = true;

	/**
	 * Added to the left axis (index 0) of every sub-plot in initPlot.
	 */
	Marker[] rangeValueMarkers = null;
	/**
	 * Added as domain markers to every sub-plot in initPlot.
	 */
	Marker[] domainValueMarkers = null;
	/**
	 * Per-series threshold markers keyed by (plot id, series header), filled by
	 * createThresholdMarkers when the series of one plot do not share a threshold set.
	 */
	private java.util.Map<CompoundKey<Object,TimeSeriesHeader>, Marker[]> leftThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>,Marker[]>();
	private java.util.Map<CompoundKey<Object,TimeSeriesHeader>, Marker[]> rightThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>,Marker[]>();
	/**
	 * Indexed by plot index; createThresholdMarkers sets an entry to true, so the array must be
	 * long enough for every plot index before that is called.
	 */
	private boolean[] plotHasVariableThresholdMarkers = Clasz.booleans.emptyArray();

	private ThresholdGroupList selectedThresholdGroups = null;

	/**
	 * Saved axis ranges keyed by CompoundKey(currentPlotId, plotId); copyRangeSettings reads them
	 * back.
	 */
	Map<Object,Range> oldLeftAxesRanges = new HashMap<Object,Range>();
	Map<Object,Range> oldRightAxesRanges = new HashMap<Object,Range>();
	/**
	 * Keyed by plot id alone; read only while showThresholdColorsInBackground is on.
	 */
	Map<Object,Paint> oldPlotBackgroundColors = new HashMap<Object,Paint>();

	private Font thresholdLabelFont = null;
	private boolean hasPaintScale = false;
	private final Locale languageLocale;

	/**
	 * Largest minimum width found among the right legends; it only grows, because it is never
	 * reset here.
	 */
	private double rightLegendSpace = 0;

	/**
	 * Raises rightLegendSpace to the widest LegendTitlePlus minimum width, so every right legend
	 * can later be given the same width. Other kinds of titles are ignored.
	 */
	private void detectExistingRightLegendSpace() {
		if ( rightLegends == null ) {
			return;
		}
		for ( Title title : rightLegends ) {
			if ( title instanceof LegendTitlePlus ) {
				double minimumWidth = ((LegendTitlePlus)title).getMinimumWidth();
				if ( !(minimumWidth < rightLegendSpace) ) {
					rightLegendSpace = minimumWidth;
				}
			}
		}
	}

	/**
	 * Sets the minimum label and tick-label space to 0 on every NumberAxisPlus value axis of every
	 * sub-plot. Other axis types and empty axis slots are skipped by the instanceof test.
	 */
	private void clearExistingVerticalAxisSpace() {
		if ( subPlots == null ) {
			return;
		}
		for ( XYPlot xyPlot : subPlots ) {
			int numberOfYAxes = xyPlot.getRangeAxisCount();
			for ( int axisIndex = 0; axisIndex < numberOfYAxes; axisIndex++ ) {
				if ( xyPlot.getRangeAxis( axisIndex ) instanceof NumberAxisPlus ) {
					NumberAxisPlus numberAxis = (NumberAxisPlus) xyPlot.getRangeAxis( axisIndex );
					numberAxis.setMinLabelSpace( 0 );
					numberAxis.setMinTickLabelSpace( 0 );
				}
			}
		}
	}

	/**
	 * Sets each LegendTitlePlus minimum width back to 0; rightLegendSpace itself is left
	 * unchanged.
	 */
	private void clearExistingRightLegendSpace() {
		if ( rightLegends == null ) {
			return;
		}
		for ( Title title : rightLegends ) {
			if ( title instanceof LegendTitlePlus ) {
				((LegendTitlePlus)title).setMinimumWidth( 0 );
			}
		}
	}

	/**
	 * Draws a horizontal solid line, one unit wide, for each scalar series styled "constant" that
	 * has exactly one non-NaN value. For example, data [NaN, 3.5, NaN] gives a line at 3.5, while
	 * [1, 2] gives no line.
	 */
	private void createConstantMarkers(XYPlotPlus subPlot, TimeSeriesArrays arrays) {
		for (int j = 0, n = arrays.size(); j < n; j++) {
			TimeSeriesArray array = arrays.get(j);
			String lineStyle = chartOptions.getSeriesLineStyle(array);
			Color color = getColor(array);
			if ( lineStyle != null && lineStyle.equals("constant")) {
				Stroke stroke = SeriesShapes.getStroke("solid",
						1);
				if ( array.isScalar() ) {
					float[] data = array.toFloatArray();
					if ( FloatArrayUtils.countNonNaN(data, 0, data.length) == 1 ) {
						int idx = FloatArrayUtils.indexOfNonNaN(data);
						subPlot.addRangeMarker(new ValueMarker( (double) data[idx], color, stroke, color, stroke,
								1));
					}
				}
			}
		}
	}

	/**
	 * Restores the range saved for this plot under the current plot id and turns auto range off.
	 * When the panel cannot zoom the range axis, auto range is turned back on, so the restored
	 * range only holds while range zoom is enabled.
	 */
	private void copyRangeSettings(NumberAxis axis, Object plotId, boolean left) {
		if (axis == null) return;
		Range oldRange = left ? oldLeftAxesRanges.get(new CompoundKey(currentPlotId, plotId)) : oldRightAxesRanges.get(new CompoundKey(currentPlotId, plotId));
		if (oldRange == null) return;
		axis.setAutoRange(false);
	    axis.setRange(oldRange);
	    if (!chartPanel.getRangeZoomable()) axis.setAutoRange(true);
	}

	private void setPlotBackgroundColor(Object plotId, XYPlot plot) {
		Paint bg = null;
		if ( showThresholdColorsInBackground ) {
			bg = oldPlotBackgroundColors.get(plotId);
		}
		plot.setBackgroundPaint(bg != null ? bg : plotBackgroundColor);
	}

	private static void addDomainMarkers(XYPlotPlus subPlot, Marker[] markers) {
		for ( Marker marker : markers ) {
			subPlot.addDomainMarker(marker);
		}
	}

	/**
	 * Adds one labelled vertical marker per time for the given marker id. Nothing is drawn when no
	 * colour is configured or the style maps to the bar or none stroke. Long.MIN_VALUE entries are
	 * treated as absent and skipped.
	 */
	private void addTimeMarker(XYPlot xyplot, Object id, long[] timeMarkers) {
		Color markerColor = chartOptions.getDomainMarkerColor(id);
		if ( markerColor == null ) return;
		String markerLineStyle = chartOptions.getDomainMarkerLineStyle(id);
		Stroke markerStroke   = SeriesShapes.getStroke(markerLineStyle);
		String markerLabel = chartOptions.getDomainMarkerLabel(id);
		if( markerStroke == SeriesShapes.STROKE_BAR ) return;
		if( markerStroke == SeriesShapes.STROKE_NONE ) return;
		for (long timeMarker : timeMarkers) {
			if (timeMarker != Long.MIN_VALUE) {
                ValueMarker marker = new ValueMarker( timeMarker, markerColor, markerStroke );
                marker.setLabel(markerLabel);
                marker.setLabelTextAnchor(TextAnchor.TOP_CENTER);
                xyplot.addDomainMarker( marker );
            }
		}
	}

    private NumberAxis initPlot(Object id, XYPlotPlus subPlot, TimeSeriesArrays arrays, ValueMarker[] markers, boolean left, Set<Object> plotIdsWithVarThresholds) {

		// An empty group yields no axis, so the caller gets null.
		if ( arrays.isEmpty() ) {
			return null;
		}
		/* use datum setting for plot */
		String axisLabel = null;
		// A per-series datum override on the first array wins over the panel setting. With an
		// override the axis label always names the datum; without one, only the global datum gets
		// a label.
		Boolean globalDatum = chartOptions.getOverrulingGlobalDatum(arrays.get(0));
		boolean datumLocal;
		if (globalDatum != null) {
			datumLocal = !globalDatum;
			axisLabel = (datumLocal) ? localDatumName : globalDatumName;
		} else {
			datumLocal = this.datumLocal;
			if (!datumLocal) axisLabel = globalDatumName;
		}

		subPlot.setWeight(chartOptions.getPlotWeight(arrays.get(0)));
		subPlot.setSeparatorWeight(chartOptions.getPlotSeparatorWeight(arrays.get(0)));
		// Weight, separator weight and the override all come from the first array, so the group is
		// treated as one plot.
		final NumberAxis axis = createVerticalAxis(arrays, left, axisLabel, id);
		// a right axis goes to index 1 when a left axis is already present
		int axisIndex = 0;
		// When no left axis was set first, a right-hand group takes index 0.
		if( !left && subPlot.getRangeAxis(0) != null ) {
			axisIndex = 1;
		}
		subPlot.setRangeAxis(axisIndex, axis);
		boolean longitudinalProfile = TimeSeriesDisplayUtils.isLongitudinalProfile(arrays);
		// Scalar and longitudinal-profile plots invert the value axis. Any other plot inverts the
		// shared x axis instead, which affects every sub-plot.
		axis.setInverted((scalarPlot || longitudinalProfile) && chartOptions.isSeriesValueAxisInverted(arrays.get(0)));
		xAxis.setInverted((!scalarPlot && !longitudinalProfile) && chartOptions.isSeriesValueAxisInverted(arrays.get(0)));
		if ( markers != null ) {
			// Threshold markers go to axis 0 whenever this axis sits at index 0, even for a
			// right-hand group, so they line up with the axis actually present.
			addRangeMarkers(subPlot, markers, axisIndex == 0);
			if ( showThresholdColorsInBackground ) {
				subPlot.setThresholdBackgroundRenderer(new ThresholdBackgroundRenderer(markers));
			}
		}
		if( rangeValueMarkers != null ) {
			addRangeMarkers(subPlot, rangeValueMarkers, true);
		}
		if( domainValueMarkers != null ) {
			addDomainMarkers(subPlot, domainValueMarkers);
		}
		TimeSeriesChartBeanModel chartModel = createChartModel(arrays, datumLocal);
		XYItemRenderer renderer = createRenderer(id, arrays, chartModel, left, plotIdsWithVarThresholds);
		// Dataset and renderer use the same index as the axis, which ties them to it.
		subPlot.setDataset(axisIndex, chartModel);
		subPlot.setRenderer(axisIndex, renderer);
		axis.setTickMarkPaint(PredefinedColor.PLOT_TICK_MARK.getColor(useColorScheme));
		axis.setTickLabelPaint(PredefinedColor.PLOT_TICK_LABEL.getColor(useColorScheme));
		axis.setLabelPaint(PredefinedColor.PLOT_AXIS_LABEL.getColor(useColorScheme));
		// The tick check uses the range of the axis now stored at axisIndex.
		return checkVerticalAxisLabels(axis, subPlot.getRangeAxis(axisIndex).getRange().getLength());
	}

	private NumberAxis checkVerticalAxisLabels(NumberAxis axis) {
		return checkVerticalAxisLabels(axis, axis.getRange().getLength());
	}

	/**
	 * Doubles a fixed tick size until the tick count fits the panel height. For example, a height
	 * of 300 and a 10pt font with 2+2 insets give tickHeight 18 and at most 16 ticks. A range of
	 * 100 with tick size 2 goes 50, 25, 12, so the tick unit becomes 8. Automatic tick selection
	 * and a NaN tick size are left alone.
	 */
	private NumberAxis checkVerticalAxisLabels(NumberAxis axis, double axisRange) {
		double tickHeight = axis.getTickLabelFont().getSize() + axis.getTickLabelInsets().getTop() + axis.getTickLabelInsets().getBottom() + 4;
		final int maxTicks = getHeight() / (int) tickHeight;
		double tickSize = axis.getTickUnit().getSize();
		if (Double.isNaN(tickSize) || axis.isAutoTickUnitSelection()) {
			return axis;
		}
		// double the tick size until the labels fit in the available height
		double result = axisRange;
		int resultInt = (int) (result / tickSize);
		while (resultInt > maxTicks) {
			tickSize *= 2;
			resultInt = (int) (result / tickSize);
		}
		axis.setTickUnit(new NumberTickUnit(tickSize));
		return axis;
	}

	/**
	 * The zero baseline is configured through the domain-marker options under the id
	 * "zeroBaseline" and is shown only when both a style and a colour are set.
	 */
	private void addZeroBaseline(XYPlot xyplot) {
		String lineStyle = chartOptions.getDomainMarkerLineStyle("zeroBaseline");
		if ( lineStyle == null ) return;
		Color color = chartOptions.getDomainMarkerColor("zeroBaseline");
		if ( color == null ) return;
		Stroke stroke = SeriesShapes.getStroke(lineStyle);
		xyplot.setRangeZeroBaselinePaint(color);
		xyplot.setRangeZeroBaselineStroke(stroke);
		xyplot.setRangeZeroBaselineVisible(true);
	}

	/**
	 * Left markers go to axis 0 and right markers to axis 1, in the foreground layer.
	 */
	private static void addRangeMarkers(XYPlot plot, Marker[] markers, boolean left) {
		int axisIndex = left ? 0 : 1;
		for ( Marker marker : markers ) {
			plot.addRangeMarker( axisIndex, marker, Layer.FOREGROUND );
		}
	}

	/**
	 * Replaces the markers on one axis of the sub-plot at plotIndex of the combined plot; the
	 * other axis keeps its markers.
	 */
	private void addRangeMarkers(int plotIndex, Marker[] markers, boolean left) {
		XYPlot subPlot = (XYPlot) plot.getSubplots().get(plotIndex);
		if ( subPlot == null ) {
			return;
		}
		// clear only the markers of the given axis
		subPlot.clearRangeMarkers( left ? 0 : 1 );
		addRangeMarkers(subPlot, markers, left);
	}

	/**
	 * Each axis is cleared only if any threshold markers were recorded for that side in any plot,
	 * not just this one.
	 */
	private void removeRangeMarkers( int plotIndex ) {
		XYPlot subPlot = (XYPlot) plot.getSubplots().get(plotIndex);
		if ( subPlot == null ) {
			return;
		}
		if ( !leftThresholdMarkers.isEmpty() ) {
			subPlot.clearRangeMarkers(0);
		}
		if ( !rightThresholdMarkers.isEmpty() ) {
			subPlot.clearRangeMarkers(1);
		}
	}

	/**
	 * Chooses the model by the common series type. Coverage uses a profile XYZ model when a paint
	 * scale exists and a longitudinal model otherwise. Rating curves and scalar maps use the
	 * lookup-table model. Everything else uses the interval model with the filtered times.
	 */
	private TimeSeriesChartBeanModel createChartModel(TimeSeriesArrays arrays, boolean bIsLocalDatum) {
		if ( arrays.isEmpty() ) {
			return null;
		}
		TimeSeriesChartBeanModel chartModel;
		TimeSeriesArray.Type commonType = arrays.getCommonType();
		if( commonType == TimeSeriesArray.Type.COVERAGE  ) {
			if (hasPaintScale )
				chartModel = new TimeSeriesProfileXYIntervalZModel(arrays, chartOptions);
			else chartModel = new TimeSeriesLongitudinalModel(arrays, chartOptions, getTimeMarkerTime("systemTime"));
		}
		else if( commonType == TimeSeriesArray.Type.RATING_CURVE || commonType == TimeSeriesArray.Type.SCALAR_MAP ) {
			chartModel = new TimeSeriesLookupTableModel( arrays, chartOptions, ratingCurveIncludeUnreliableValues, getTimeMarkerTime("systemTime"), toolTipDateFormat);
		}
		else {
			TimeSeriesXYIntervalModel model = new TimeSeriesXYIntervalModel( arrays, chartOptions, colors.values() );
			model.setFilteredTimes(filteredTimes);
			chartModel = model;
		}
		chartModel.setDatumIsLocal( bIsLocalDatum );
		chartModel.setShowUnreliableValuesInChart( showUnreliableValues );
		chartModel.setIncludeUnreliableValuesInRange( includeUnreliableValuesInAutoRange );
		// Registers the model under each series header; a header seen again overwrites its earlier
		// entry.
		for ( int j = 0, n = arrays.size(); j < n; j++ ) {
			TimeSeriesArray array = arrays.get( j );
			chartModelsPerArray.put( array.getHeader(), chartModel );
		}
		return chartModel;
	}

    private ValueMarker[] createThresholdMarkers(XYPlotPlus subPlot, Object id, int index, TimeSeriesArrays arrays, boolean left) {

		if( ( arrays.isEmpty()) ) {
			return null;
		}

		boolean datumIsLocal = isLocalDatum(arrays);
		ThresholdValueSet[] localDatumThresholds = TimeSeriesDisplayUtils.getApplicableThresholdValueSetsForArrays(chartOptions, arrays);
		// test if there is a common Treshold valueSet to display
		int commonThreshold = TimeSeriesDisplayUtils.getUniqueThresholdValueSetIndex(localDatumThresholds, arrays, datumIsLocal, onlyShowThresholdsSharedByAllSeries);
		// A value other than -1 means the series share one threshold set, so its markers are
		// returned and initPlot adds them to the axis. If creating them fails, the error is logged
		// and null is returned.
		if ( commonThreshold != -1 ) {
			final TimeSeriesArray array = arrays.get( commonThreshold );
			double datum = TimeSeriesDisplayUtils.getDatum(array, datumIsLocal);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			int precision = chartOptions.getPrecision( array );
			try {
				return TimeSeriesDisplayUtils.createThresholdMarkers(chartOptions, selectedThresholdGroups, localDatumThresholds[commonThreshold], datum, header.getAggregationMillis(), getLableInset(), ValueMarkerPlus.LabelOrientation.HORIZONTAL, precision, languageLocale, thresholdLabelFont);

			} catch (Exception e) {
				log.error( e.getMessage() );
			}
		}
		else {
			// Otherwise, markers are built per series and stored by (plot id, header);
			// localDatumThresholds is indexed in step with arrays.
			double[] thresholdValues = Clasz.doubles.emptyArray();
			for ( int j = 0, n = arrays.size(); j < n; j++ ) {
				final ThresholdValueSet thresholdValueSet = localDatumThresholds[j];
				if(thresholdValueSet==null)continue;
				final TimeSeriesArray array = arrays.get(j);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
				double datum = TimeSeriesDisplayUtils.getDatum(array, datumIsLocal);
				ValueMarker[] markers;
				int precision = chartOptions.getPrecision( array );
				try {
					markers = TimeSeriesDisplayUtils.createThresholdMarkers( chartOptions, selectedThresholdGroups, thresholdValueSet, datum, header.getAggregationMillis(), getLableInset(), ValueMarkerPlus.LabelOrientation.HORIZONTAL, precision,languageLocale, thresholdLabelFont );
				} catch (Exception e) {
					log.error(e.getMessage());
					continue;
				}
				if ( markers != null ) {
					CompoundKey<Object,TimeSeriesHeader> cKey =
							new CompoundKey<Object, TimeSeriesHeader>(id, header);
					if( left ) {
                        leftThresholdMarkers.put( cKey, markers );
                    }
					else {
                        rightThresholdMarkers.put( cKey, markers );
                    }
					plotHasVariableThresholdMarkers[index] = true;
					double[] newValues = new double[markers.length];
					for ( int k = 0; k < markers.length; k++ ) {
						newValues[k] = markers[k].getValue();
					}
					// Marker values from all series are collected. For example, [5,10] and [10,15]
					// become [5,10,15] after the sort and duplicate removal below.
					thresholdValues = DoubleArrayUtils.join( thresholdValues, newValues );
				}
			}
			if(thresholdValues==null ||thresholdValues.length<1) return null;
			Arrays.sort( thresholdValues );
			thresholdValues = DoubleArrayUtils.removeDuplicates( thresholdValues );
			// These values widen the auto range of that axis so that every threshold stays
			// visible. The method still returns null, so initPlot adds no shared markers.
			if( left ) {
				subPlot.setLeftAxisRangeExtendingValues( thresholdValues );
			}
			else {
				subPlot.setRightAxisRangeExtendingValues( thresholdValues );
			}
		}
		return null;
	}

	/**
	 * Before layout (width below 1) the inset is 120. Otherwise it is width/30 in integer
	 * division, but at least 20: a width of 900 gives 30 and 450 gives 20.
	 */
	private double getLableInset() {
		double lableInset;
		if (this.getWidth() < 1){
            lableInset =  120;
        } else {
            lableInset = Math.max(this.getWidth()/30, 20);
        }
		return lableInset;
	}

}
