/*
 * Builds the JFreeChart drawing setup for one chart panel: legend labels for series, threshold
 * markers for each value axis, and a renderer for each plot. createRenderer makes one of every
 * candidate renderer for the call, then picks one per series index and sets that index's styles on
 * it. The choice goes into an OverrulableStandardXYRenderer, which is returned as the plot's
 * renderer; profile models get an XYZColorRenderer instead. Threshold markers come back to the
 * caller when one threshold set fits the whole axis. Otherwise they are kept per series in the
 * left/right marker maps and widen the plot range. The label generator caches its text per dataset
 * and series, and the renderers receive it as their legend tooltip generator.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.swing.JPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.libx.jfreechart.FastXYLineAndShapeRenderer;
import nl.ixvodex.libx.jfreechart.FixedXYBarRenderer;
import nl.ixvodex.libx.jfreechart.HorizontalColorCodeRenderer;
import nl.ixvodex.libx.jfreechart.NoneRenderer;
import nl.ixvodex.libx.jfreechart.OverrulableStandardXYRenderer;
import nl.ixvodex.libx.jfreechart.RotatedMarkersRenderer;
import nl.ixvodex.libx.jfreechart.StackedXYBarRendererPlus;
import nl.ixvodex.libx.jfreechart.StackedXYColorMapBarRenderer;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.libx.jfreechart.VariableLineWidthRenderer;
import nl.ixvodex.libx.jfreechart.XYAreaRendererPlus;
import nl.ixvodex.libx.jfreechart.XYDifferenceLineRenderer;
import nl.ixvodex.libx.jfreechart.XYDifferenceRendererPlus;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.libx.jfreechart.XYZColorRenderer;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepAreaRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.title.LegendGraphic;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;

/**
 * Panel whose fields hold display state that the label generator, threshold marker creation and
 * renderer selection read on each call.
 */
public class TimeSeriesChartBean extends JPanel {

    private static final Logger log = LogManager.getLogger();

    /**
     * Passed to getUniqueThresholdValueSetIndex; it decides whether one threshold set must fit
     * every series on the axis.
     */
    private boolean onlyShowThresholdsSharedByAllSeries = false;
    
	private final ChartOptions chartOptions;

    /**
     * When true, legend labels get the series data label and the overrulable renderer draws its
     * flag bar.
     */
    private boolean includeDataLabels = false;
	
	/**
	 * ORed with the per-plot stack option, so stacked bar or area renderers are used even if that
	 * plot is not configured as a stack plot.
	 */
	private boolean stackPlotMenuItemSelected = false;

	/**
	 * COVERAGE changes renderer choice (standard renderer for non-bar, non-area strokes) and
	 * routes styling through setLongProfileSeriesPaint.
	 */
	private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;
    
    /**
     * Filled only when no single threshold set fits all series on an axis; key is plot key plus
     * series header, value is that series' markers.
     */
    private Map<CompoundKey<Object, TimeSeriesHeader>, Marker[]> leftThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>, Marker[]>();
    private Map<CompoundKey<Object, TimeSeriesHeader>, Marker[]> rightThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>, Marker[]>();
    
    /**
     * Indexed by plot index; createThresholdMarkers writes to it, so it must be at least as long
     * as the number of plots before markers are built.
     */
    private boolean[] plotHasVariableThresholdMarkers = Clasz.booleans.emptyArray();
    
    private ThresholdGroupList selectedThresholdGroups = null;
    /**
     * Read in createRenderer without a null check, so it must be set before a series whose header
     * has a marker rotation parameter is rendered.
     */
    private Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap = null;

    /**
     * Makes the "different time steps" stack plot warning appear once per bean instead of once per
     * renderer build.
     */
    private boolean stackPlotWarningGiven = false;

    /**
     * Builds legend text as caption, data label and time offset, joined by " - " only between
     * parts that are present.
     */
    private final XYSeriesLabelGenerator timeSeriesLabelGenerator = new XYSeriesLabelGenerator() {
    
    	// Key is dataset plus series index; once a label is stored, later calls return it without
    	// checking the options again.
    	Map<CompoundKey<XYDataset, Integer>, String> cachedLegendLabels = new HashMap<CompoundKey<XYDataset, Integer>, String>();
       public String generateLabel(XYDataset dataset, int series) {        	
           CompoundKey<XYDataset, Integer> key = new CompoundKey<XYDataset, Integer>(dataset, series);
           String cachedLegendLabel = cachedLegendLabels.get(key);
           if (cachedLegendLabel != null) {
               return cachedLegendLabel;
           }

           // Assumes every dataset given to this generator is a TimeSeriesArrayXYDataset; any
           // other type throws ClassCastException.
           TimeSeriesArrayXYDataset xyDataset = (TimeSeriesArrayXYDataset) dataset;
           TimeSeriesArray timeSeriesArray = (TimeSeriesArray)xyDataset.getSeries(series);

           FewsTimeSeriesHeader timeSeriesHeader = timeSeriesArray != null ? (FewsTimeSeriesHeader)timeSeriesArray.getHeader() : null;
           // A series without a header gets a null label, and the null is not cached, so each
           // later call recomputes it.
           if(timeSeriesHeader == null) {
               return null;
           }

           StringBuilder sb = new StringBuilder();
           boolean addDash = false;

           // The caption comes first; addDash records that later parts need a leading separator.
           String caption = chartOptions.getSeriesCaption(timeSeriesArray);
           if (!caption.isEmpty()) {
               sb.append(caption);
               addDash = true;
           }
           if (includeDataLabels) {
               if (addDash) {
                    sb.append(" - ");
               }
               addDash = true;
               sb.append(TimeSeriesArrays.getDataLabel(timeSeriesArray, languageLocale));
           }

           if (chartOptions.isTimeOffsetVisibleInSeriesCaption()) {
               int timeOffsetMinutes = timeSeriesArray != null ? timeSeriesArray.getTimeOffsetMinutes(): 0;
               if (timeOffsetMinutes != TimeSeriesHeader.DEFAULT_TIME_OFFSET_MINUTES) {
                   if(addDash) sb.append(" - ");

                   // Java integer division and remainder keep the sign of the offset in each part;
                   // for example 1590 minutes gives 1 day, 150 left, then 2 hours and 30 minutes,
                   // shown as "1d:2:30".
                   int dayOffset = timeOffsetMinutes / 1440;
                   timeOffsetMinutes = timeOffsetMinutes % 1440;
                   int hourOffset  = timeOffsetMinutes  / 60;
                   timeOffsetMinutes = timeOffsetMinutes % 60;
                   int minuteOffset = timeOffsetMinutes;

                   if(dayOffset != 0) {
                       if (dayOffset < -1 || dayOffset > 1) {
                           sb.append(dayOffset).append("d");
                       }
                       else{
                           sb.append(dayOffset).append("d");
                       }
                       // The colon after the day part is only added when an hour:minute part
                       // follows; 1440 minutes prints just "1d".
                       if (hourOffset != 0 || minuteOffset != 0) {
                           sb.append(":");
                       }
                   }

                   if(hourOffset != 0 || minuteOffset != 0) {
                       sb.append(hourOffset).append(":");
                       // Pads minutes to two digits, so 65 minutes prints "1:05".
                       if(Math.abs(minuteOffset) < 10) {
                           sb.append(0);
                       }
                       sb.append(minuteOffset);
                   }
               }
           }

           // Empty labels are cached too, so a series with nothing to show is not rebuilt on each
           // call.
           cachedLegendLabels.put(key, sb.toString());
           return sb.toString();
       }
    };

       
    private Font thresholdLabelFont = null;

    private TimeSeriesArrays selectedSeries = null;

	private boolean horizontalValueAxis = false;
	
	private final Locale languageLocale;

	private double barMargin = 0;

	/**
	 * Returns markers only when one threshold set fits every series on the axis. Otherwise it
	 * stores markers per series in the left or right map, flags the plot, and returns null after
	 * widening the plot range; empty input or a failure also gives null.
	 */
	private ValueMarker[] createThresholdMarkers(final XYPlotPlus plot, final Object plotKey, final int plotIndex, TimeSeriesArrays verticalAxisArrays, final boolean leftAxis) {
		if(verticalAxisArrays.isEmpty()) {
			return null;	
		}		
		// The local datum decision feeds both the choice of a shared threshold set and the datum
		// each marker value is offset by.
		boolean includeErrorRange = isLocalDatum(verticalAxisArrays);
        ThresholdValueSet[] thresholdValueSets = 
            TimeSeriesDisplayUtils.getApplicableThresholdValueSetsForArrays(chartOptions, verticalAxisArrays);
		int uniqueThresholdValueSetIndex = TimeSeriesDisplayUtils.getUniqueThresholdValueSetIndex(
		    thresholdValueSets, verticalAxisArrays, includeErrorRange, onlyShowThresholdsSharedByAllSeries);
		
		// An index of -1 means no single threshold set fits the whole axis, so markers are built
		// per series below.
		if(uniqueThresholdValueSetIndex != -1) {
			TimeSeriesArray correspondingOriginalTimeSeriesArray = verticalAxisArrays.get(uniqueThresholdValueSetIndex);
			double maxOrLocalDatum = TimeSeriesDisplayUtils.getDatum(correspondingOriginalTimeSeriesArray, includeErrorRange);
			FewsTimeSeriesHeader origHeader = (FewsTimeSeriesHeader) correspondingOriginalTimeSeriesArray.getHeader();
			int precision = chartOptions.getPrecision(correspondingOriginalTimeSeriesArray);
			try {
			    return TimeSeriesDisplayUtils.createThresholdMarkers(
			        chartOptions, selectedThresholdGroups, thresholdValueSets[uniqueThresholdValueSetIndex], 
			        maxOrLocalDatum, origHeader.getAggregationMillis(), getLableInset(), ValueMarkerPlus.LabelOrientation.HORIZONTAL, 
			        precision, languageLocale, thresholdLabelFont);
            } 
			catch (Exception e) {
                // Only the message is logged; the axis then shows no threshold markers from this
                // call.
                log.error(e.getMessage());
                return null;
            }
		}
		
		// here we have to draw all markers within the plot range 
		double[] allThresholdValues = Clasz.doubles.emptyArray();
		
		int seriesCount = verticalAxisArrays.size();
		for(int i = 0; i < seriesCount; i++) {
            // thresholdValueSets is read by series index, so it has one entry per array, with null
            // for series that have no thresholds.
            final ThresholdValueSet thresholdValueSet = thresholdValueSets[i];
            if(thresholdValueSet == null) {
				continue;
			}

			TimeSeriesArray timeSeriesArray = verticalAxisArrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			double maxOrLocalDatum = TimeSeriesDisplayUtils.getDatum(timeSeriesArray, includeErrorRange);
			int precision = chartOptions.getPrecision(timeSeriesArray);
            ValueMarker[] markers;
            try {
                markers = TimeSeriesDisplayUtils.createThresholdMarkers(
                    chartOptions, selectedThresholdGroups, thresholdValueSet, maxOrLocalDatum,
                    header.getAggregationMillis(), getLableInset(), ValueMarkerPlus.LabelOrientation.HORIZONTAL, precision, languageLocale, thresholdLabelFont);
            } 
			catch(Exception e) {
                log.error(e.getMessage());
                // A failure for one series skips only that series; markers for the others are
                // still built.
                continue;
            }
			if(markers != null) {			
				// A second series with an equal header on the same plot replaces the earlier entry
				// in the map.
				CompoundKey<Object, TimeSeriesHeader> key = new CompoundKey<Object, TimeSeriesHeader>(plotKey, header);
				if(leftAxis) {			
					leftThresholdMarkers.put(key, markers);	
				} else {
					rightThresholdMarkers.put(key, markers);
				}
				
				// Marks the plot so the per-series markers in the maps are known to apply to it.
				plotHasVariableThresholdMarkers[plotIndex] = true;
				
				double[] values = new double[markers.length];
				for(int j = 0; j < markers.length; j++) {
					values[j] = markers[j].getValue();
				}
				allThresholdValues = DoubleArrayUtils.join(allThresholdValues, values);
			}
		}
		
		// The values from all series are joined, then sorted before the plot uses them to keep
		// every threshold inside the value axis range.
		if(allThresholdValues.length > 0) {
			Arrays.sort(allThresholdValues);
			DoubleArrayUtils.removeDuplicates(allThresholdValues);
			plot.setRangeExtendingValues(allThresholdValues);
		}
		
		return null;
	}

	/**
	 * Returns 120 while the panel has no width yet (before layout); otherwise width/30 with
	 * integer division, but at least 20: width 900 gives 30, width 450 gives 15, which is raised
	 * to 20.
	 */
	private double getLableInset() {
		double lableInset = 120D;
		if(getWidth() < 1) {			
		} else {
			lableInset = Math.max(getWidth() / 30, 20);
		}
		return lableInset;
	}

	private XYItemRenderer createRenderer(Object plotKey, final TimeSeriesArrays arrays, TimeSeriesChartBeanModel model, final UniqueColorReleaser uniqueColorReleaser, final boolean leftAxis, Set<Object> legendItemKeys, final ValueMarker[] thresholdMarkers) {

        // Profile models skip the overrulable setup and use one colour renderer whose paint scale
        // is built per plot.
        if(model instanceof TimeSeriesProfileXYIntervalZModel) {
			XYZColorRenderer renderer = new XYZColorRenderer(true);
			renderer.setPaintScale(getPaintScale(plotKey, arrays));
			
			for(int i = 0, size = arrays.size(); i < size; i++) {
					TimeSeriesArray array = arrays.get(i);
				Color color = getColor(array);
				renderer.setSeriesPaint(i, color);
				renderer.setSeriesFillPaint(i, color);
				renderer.setSeriesOutlinePaint(i, color);
				renderer.setSeriesStroke(i, null);
				// A 6 by 6 square centred on the data point.
				renderer.setSeriesShape(i, new Rectangle2D.Double(-3, -3, 6, 6));
				boolean leftRight = false;
				// A series on the right axis that also has a left axis key stays out of the
				// legend, so it is not listed twice.
				if(!leftAxis && chartOptions.getLeftAxisKey(array) != null) {
					leftRight = true;
				}					
				Object itemKey = chartOptions.getLegendItemKey(array);
				// legendItemKeys.add returns false for a key already used, so only the first
				// series with a given legend key is shown; it is only called after the earlier
				// conditions pass.
				renderer.setSeriesVisibleInLegend(i, !leftRight && itemKey != null && legendItemKeys.add(itemKey) && TextUtils.trimToNull(chartOptions.getSeriesCaption(array)) != null);				
			}
			return renderer;
		}
		
		OverrulableStandardXYRenderer overrulableStandardXYRenderer = getOverrulableStandardXYRenderer(arrays, model);
		overrulableStandardXYRenderer.setDisplayFlagBar(includeDataLabels);
		// Used only for COVERAGE series that are neither bars nor areas.
		final XYLineAndShapeRenderer standardXYItemRenderer = new XYLineAndShapeRenderer(true, true);		
		standardXYItemRenderer.setDrawSeriesLineAsPath(true);
		standardXYItemRenderer.setUseFillPaint(true);
		standardXYItemRenderer.setUseOutlinePaint(true);

		boolean displayAsBuckets = arrays.containsRanges();
		// With a horizontal value axis the plain JFreeChart renderer is used; otherwise the fast
		// renderer is used, drawing buckets when any array contains ranges.
		final XYLineAndShapeRenderer linesAndShapes = horizontalValueAxis ? new XYLineAndShapeRenderer(true, true) : new FastXYLineAndShapeRenderer(true, true, displayAsBuckets);
		linesAndShapes.setDrawSeriesLineAsPath(true);
		linesAndShapes.setUseFillPaint(true);
		linesAndShapes.setUseOutlinePaint(true);

		final XYLineAndShapeRenderer linesOnly = horizontalValueAxis ? new XYLineAndShapeRenderer(true, false) : new FastXYLineAndShapeRenderer(true, false, displayAsBuckets);
		linesOnly.setDrawSeriesLineAsPath(true);

		final XYLineAndShapeRenderer shapesOnly = horizontalValueAxis ? new XYLineAndShapeRenderer(false, true) : new FastXYLineAndShapeRenderer(false, true, displayAsBuckets);
		shapesOnly.setUseFillPaint(true);
		shapesOnly.setUseOutlinePaint(true);

		FixedXYBarRenderer barRenderer = new FixedXYBarRenderer();
		// The per-plot option wins; the field value is the fallback.
		final double barMargin = chartOptions.getBarMargin(plotKey, this.barMargin);
		barRenderer.setMargin(barMargin);
		barRenderer.setUseYInterval(true);
		final StackedXYBarRendererPlus stackedBarRenderer = new StackedXYBarRendererPlus();
		stackedBarRenderer.setMargin(barMargin);
		stackedBarRenderer.setUseYInterval(true);	
		
		final StackedXYColorMapBarRenderer colorMapBarRenderer = new StackedXYColorMapBarRenderer();
		PaintScale paintScale = chartOptions.getPaintScale(plotKey);
		if(paintScale != null) {
			colorMapBarRenderer.setPaintScale(paintScale);
		}		

		// Bars use 0.2 margin and are not centred on their start value.
		final ClusteredXYBarRenderer clusteredBarRenderer = new ClusteredXYBarRenderer(0.2, false);
		clusteredBarRenderer.setUseYInterval(true);
		
		final XYAreaRendererPlus areaRenderer = new XYAreaRendererPlus(XYAreaRenderer.AREA);
		final StackedXYAreaRenderer stackedAreaRenderer = new StackedXYAreaRenderer();
		final XYDifferenceRendererPlus differenceRenderer = new XYDifferenceRendererPlus();
		final XYDifferenceLineRenderer differenceLineRenderer = new XYDifferenceLineRenderer();
		final XYStepRenderer stepRenderer = new XYStepRenderer();
		final XYStepAreaRenderer stepAreaRenderer = new XYStepAreaRenderer();
		final VariableLineWidthRenderer variableWidthRenderer = new VariableLineWidthRenderer(true, true);
		// Counts series given to variableWidthRenderer; the renderer receives the total after the
		// loop.
		int variableWidthArrays = 0;
		final HorizontalColorCodeRenderer horizontalColorCodeRenderer = new HorizontalColorCodeRenderer();
		horizontalColorCodeRenderer.setMargin(barMargin);
		if(paintScale != null) {
			horizontalColorCodeRenderer.setPaintScale(paintScale);	
		}
		else if(chartOptions.isHorizontalColorCodePlot(plotKey)) {
			log.error("Config.Error: configure classBreaks when using horizontalColorCode plot");
		}
		boolean isAreaPlot = chartOptions.isStackPlot(plotKey) || stackPlotMenuItemSelected;

		// Stacking needs a common time step; without one stacking is turned off for this plot and
		// the warning is logged once.
		if(isAreaPlot && arrays.getCommonTimeStep() == null) {
			if (!stackPlotWarningGiven) {
				log.warn("Stack plots not supported for time series with different time steps.");   
				stackPlotWarningGiven = true;
			}
			isAreaPlot = false;
		}
			
		boolean isHorizontalColorCodePlot = chartOptions.isHorizontalColorCodePlot(plotKey);
		boolean isColorMapBarsPlot = chartOptions.isColorMapBarsPlot(plotKey);
		// The minimum range is computed only for colour-map bar plots, the only renderer that uses
		// it.
		final Range range = isColorMapBarsPlot ? getMinimumRange(arrays) : null;
		
		// **********************************************
		// process actual renderer selection per time series 
		// **********************************************		
		for (int i = 0, size = arrays.size(); i < size; i++)  {
			TimeSeriesArray array = arrays.get(i);
			// A series counts as selected when its header is found in selectedSeries.
			boolean selected = selectedSeries != null && selectedSeries.get(array.getHeader()) != null;
			final LegendGraphic seriesStyles = getSeriesStyle(array, selected);		
			overrulableStandardXYRenderer.setSeriesShape(i, seriesStyles.getShape());
			overrulableStandardXYRenderer.setSeriesStroke(i, seriesStyles.getLineStroke());
			overrulableStandardXYRenderer.setSeriesPaint(i, seriesStyles.getLinePaint());	
			overrulableStandardXYRenderer.setSeriesFillPaint(i, seriesStyles.getFillPaint());
			overrulableStandardXYRenderer.setSeriesOutlinePaint(i, seriesStyles.getOutlinePaint());			
			// With a forecast time marker visible the line stroke becomes STROKE_NONE, so points
			// are drawn without lines.
			Stroke stroke = chartOptions.isForecastTimeMarkerVisible(array) ? SeriesShapes.STROKE_NONE : seriesStyles.getLineStroke();
			Shape shape = seriesStyles.getShape();
			Object legendItemKey;
			if(leftAxis) {
				legendItemKey = chartOptions.getLeftAxisKey(array);
			} else {
				legendItemKey = chartOptions.getRightAxisKey(array);
			}
            boolean isClusteredPlot = chartOptions.isClusteredPlot(array);
            boolean notOfSamePhenomenon = false;
			// When the axis legend key is a grouped parameter, a series whose parameter is outside
			// that group is kept out of the legend, unless it has a statistic header.
			if(legendItemKey instanceof Parameter) {
				Parameter parameter = (Parameter) legendItemKey;
				if(parameter.getGroup() != ParameterGroup.NONE) {
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
					 notOfSamePhenomenon = !parameter.getGroup().getParameters().contains(header.getParameter()) &&
							!(header instanceof FewsStatisticHeader);
				}
			}
			boolean leftRight = false;
			if(!leftAxis && chartOptions.getLeftAxisKey(array) != null) {
				leftRight = true;
			}
			Object itemKey = chartOptions.getLegendItemKey(array);
			overrulableStandardXYRenderer.setSeriesVisibleInLegend(i, 
				!notOfSamePhenomenon && !leftRight && itemKey != null && legendItemKeys.add(itemKey) &&
				TextUtils.trimToNull(chartOptions.getSeriesCaption(array)) != null);
			
 			// select renderer per series		
			XYItemRenderer selectedRenderer;
            
			Object areaKey = chartOptions.getAreaKey(array);
            // The first matching branch wins, so this order is the priority among renderers;
            // renderers are shared, so per-series settings are always made by index i.
            if(currentTimeSeriesType == TimeSeriesArray.Type.COVERAGE && stroke != SeriesShapes.STROKE_BAR
                && stroke != SeriesShapes.STROKE_AREA) {
				selectedRenderer = standardXYItemRenderer;
			}
			else if(areaKey != null) {
				if(chartOptions.getAreaLineStyle(array) == null) {
					selectedRenderer = differenceRenderer;
				} else {
					selectedRenderer = differenceLineRenderer;	
				}
			}
			else if(isClusteredPlot) {
                selectedRenderer = clusteredBarRenderer;
            }
			else if(isColorMapBarsPlot) {
                selectedRenderer = colorMapBarRenderer;
                colorMapBarRenderer.setRange(range);
            }
			else if(isHorizontalColorCodePlot) {
				selectedRenderer = horizontalColorCodeRenderer;
			}
            else if(isAreaPlot) {
				if(stroke == SeriesShapes.STROKE_BAR) {
					selectedRenderer = stackedBarRenderer;
				}
				else {
					selectedRenderer = stackedAreaRenderer;
					// Only logs a warning when array sizes differ; the stacked area renderer is
					// still used.
					checkSuitableArraySizesForStackedAreaRenderer(arrays);
				}
			} else if(chartOptions.getSeriesIsStep(array)) {
				if(stroke == SeriesShapes.STROKE_AREA) {
					selectedRenderer = stepAreaRenderer;	
				} else {
					selectedRenderer = stepRenderer;	
				}
			} else if(array.getHeader() instanceof FewsTimeSeriesHeader 
 					 && chartOptions.hasMarkerRotationParameter((FewsTimeSeriesHeader) array.getHeader())
 					 && markerHeadersMap.get((FewsTimeSeriesHeader) array.getHeader()) != null){// plot rotated
					RotatedMarkersRenderer rotatedMarkersRenderer = prepareRotatedMarkersRenderer(array);
					rotatedMarkersRenderer.setSeriesShapesVisible(i, seriesStyles.isShapeVisible());
					selectedRenderer = rotatedMarkersRenderer;
			} else if(stroke == SeriesShapes.STROKE_BAR) {
				selectedRenderer = barRenderer;
				barRenderer.setDrawBarOutline(seriesStyles.isShapeOutlineVisible());
				// Assumes the fill paint is a Color; a fully transparent fill turns off the Y
				// interval on the bar renderer shared by every bar series in this call.
				if(((Color)seriesStyles.getFillPaint()).getAlpha() == 0) {
					barRenderer.setUseYInterval(false);
				}
			} else if(stroke == SeriesShapes.STROKE_AREA) {
				selectedRenderer = areaRenderer;
			} else if(shape == SeriesShapes.SHAPE_NONE) {
				// Line width -1 selects variable width, 0 hides the series and its legend entry,
				// and any other width draws lines only.
				if (chartOptions.getSeriesLineWidth(array) == -1) {
					// The scale factor is set on the one shared renderer, so the last such series
					// sets the value used for all of them.
					variableWidthRenderer.setLineWidthScaleFactor(chartOptions.getLineWidthScaleFactor(array));
					selectedRenderer = variableWidthRenderer;
					variableWidthArrays++;
				}
				else if (chartOptions.getSeriesLineWidth(array) == 0) {
					overrulableStandardXYRenderer.setSeriesVisible(i, false);
					overrulableStandardXYRenderer.setSeriesVisibleInLegend(i, false);
					selectedRenderer = NoneRenderer.INSTANCE;
				}
				else { 
					selectedRenderer = linesOnly;
					// linesOnly is a FastXYLineAndShapeRenderer only when the value axis is not
					// horizontal.
					if(selectedRenderer instanceof FastXYLineAndShapeRenderer) {
					    final long maxTimeSpanMillis = chartOptions.getMaxTimeSpanMillis(array);
						((FastXYLineAndShapeRenderer)selectedRenderer).setMaxTimeSpanMillis(i, maxTimeSpanMillis);
					}
				}
			} else if(stroke == SeriesShapes.STROKE_NONE) {
				selectedRenderer = shapesOnly;	
				shapesOnly.setSeriesShapesFilled(i, seriesStyles.isShapeFilled());
				shapesOnly.setSeriesShapesVisible(i, seriesStyles.isShapeVisible());
			} 
			else { 
				selectedRenderer = linesAndShapes;
				linesAndShapes.setSeriesShapesFilled(i, seriesStyles.isShapeFilled());
				linesAndShapes.setSeriesShapesVisible(i, seriesStyles.isShapeVisible());
				if(linesAndShapes instanceof FastXYLineAndShapeRenderer) {
					final long maxTimeSpanMillis = chartOptions.getMaxTimeSpanMillis(array);
					((FastXYLineAndShapeRenderer)linesAndShapes).setMaxTimeSpanMillis(i, maxTimeSpanMillis);						
				}
			}
			
			// Legend tooltips use the same text as the cached legend labels.
			selectedRenderer.setLegendItemToolTipGenerator(timeSeriesLabelGenerator);
			if(selectedRenderer instanceof FastXYLineAndShapeRenderer) {
				((FastXYLineAndShapeRenderer)selectedRenderer).setSelected(i, selected);
			} 			
			
			// COVERAGE requires the model to be a TimeSeriesLongitudinalModel; any other model
			// throws ClassCastException here.
			if(currentTimeSeriesType == TimeSeriesArray.Type.COVERAGE) {		
				setLongProfileSeriesPaint(i, (TimeSeriesLongitudinalModel) model, (AbstractXYItemRenderer) selectedRenderer, seriesStyles, stroke,
			      	shape, overrulableStandardXYRenderer);
			} else {
				// Every non-coverage series routes drawing of index i to its selected renderer,
				// which then gets the same per-index styles.
				overrulableStandardXYRenderer.setOverrulingRenderer(i, selectedRenderer);					
				if(selectedRenderer instanceof VariableLineWidthRenderer) {
					// The variable width renderer takes its marker shape, colour and line style
					// from configuration, and uses the line paint when no marker colour is set.
					variableWidthRenderer.setSeriesShape(i, SeriesShapes.getShape(chartOptions.getMarker(array)));
					Color markerColor = chartOptions.getMarkerColor(array);
					if(markerColor != null) {
						variableWidthRenderer.setMarkerPaint(markerColor);
					}
					else {
						variableWidthRenderer.setMarkerPaint(seriesStyles.getLinePaint());
					}
					variableWidthRenderer.setStrokeStyle(chartOptions.getSeriesLineStyle(array));
				}
				else {
					((AbstractXYItemRenderer)selectedRenderer).setSeriesShape(i, seriesStyles.getShape());
					((AbstractXYItemRenderer)selectedRenderer).setSeriesStroke(i, stroke);
					((AbstractXYItemRenderer)selectedRenderer).setSeriesOutlineStroke(i, seriesStyles.getOutlineStroke());
				}
				((AbstractXYItemRenderer)selectedRenderer).setSeriesPaint(i, seriesStyles.getLinePaint());
				((AbstractXYItemRenderer)selectedRenderer).setSeriesFillPaint(i, seriesStyles.getFillPaint());
				((AbstractXYItemRenderer)selectedRenderer).setSeriesOutlinePaint(i, seriesStyles.getOutlinePaint());
			}
		} // end for loop setting the styles per time series
		// The renderer receives the number of series that were given variable line widths.
		variableWidthRenderer.setArraysToLineWidthArrayCount(variableWidthArrays);
		return overrulableStandardXYRenderer;
	}

	/**
	 * Warns when the arrays differ in length, since stacked areas need equal value counts; it only
	 * logs, once, at the first mismatch.
	 */
	private static void checkSuitableArraySizesForStackedAreaRenderer(final TimeSeriesArrays arrays) {
		if(arrays.isEmpty()) {
			return;
		}
		int size = arrays.size();
		// Every array is compared against the first array's length.
		int expectedNoOfValues = arrays.get(0).size();
		for(int i = 1; i < size; i++) {
			int noOfValues = arrays.get(i).size();
			if(expectedNoOfValues != noOfValues) {
				log.warn("Data not suitable to display with stacked bars. Most likely due to too many time steps which activates out of memory protection.\n" +
                                                    "Please configure less time series, a larger time step or limit the zoom period.");
				return;
			}
		}
	}

}
