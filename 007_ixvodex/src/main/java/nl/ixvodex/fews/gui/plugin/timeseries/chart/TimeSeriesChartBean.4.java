/*
 * Builds the JFreeChart sub-plots that a time series chart panel stacks on one shared time axis
 * (`xAxis`), and keeps the layout space of their vertical axes and right-hand legends in line.
 * `createSubPlot` makes one `XYPlotPlus` per plot key. It assigns series colours, builds threshold
 * markers for the left or right series, and calls `initPlot` for each side. `initPlot` picks the
 * datum, creates the axis, and uses `createChartModel` and `createRenderer` to attach a dataset
 * and renderer at axis index 0 or 1. After that, `createSubPlot` restores earlier axis ranges and
 * adds time, vertical-line, profile, range and constant markers. The sub-plot writes into the
 * shared maps `leftArraysPerPlotKey`, `rightArraysPerPlotKey` and `chartModelsPerArray`, which
 * start as null and so must be assigned before any sub-plot is built.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.swing.JPanel;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.EditableValueMarker;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.ThresholdBackgroundRenderer;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

public class TimeSeriesChartBean extends JPanel {
    private boolean useColorScheme = true;
    /**
     * Maps each array header to the chart model that draws it; `createChartModel` fills it, and a
     * header that appears twice keeps only the last model.
     */
    private Map chartModelsPerArray = null; // TimeSeriesChartBeanModel
    private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey = null;
    private Map<Object, TimeSeriesArrays> rightArraysPerPlotKey = null;
    private ChartPanelPlus chartPanel = null;
    /**
     * Its values are handed to every `TimeSeriesXYIntervalModel` that `createChartModel` builds.
     */
    private Map colors = new HashMap();
    private boolean datumLocal = true;
    private boolean showUnreliableValues = true;
    private String localDatumName = "local datum";
    private String globalDatumName = "global datum";
    private Color plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor(useColorScheme);
    private Image plotBackgroundImage = null;
    private Image plotForegroundImage = null;
    /**
     * Insertion-ordered, so time markers are added to each sub-plot in the order they were put
     * here. A `MarkerPlotKey` entry is drawn on one sub-plot only; any other key is drawn on every
     * scalar sub-plot.
     */
    private final Map<Object, long[]> timeMarkerTimes = new LinkedHashMap<Object, long[]>();
    private String title = null;
    private XYPlotPlus[] subPlots = null;
    private CombinedDomainXYPlotPlus plot;
    private Title[] rightLegends = null;
    private ValueAxis xAxis;
    private final ChartOptions chartOptions;
    /**
     * Passed to every new sub-plot as the limit for lower value-axis markers; the upper limit
     * below is handled the same way.
     */
    private int maxLowerThresholdsIncluded = 1;
    private int maxUpperThresholdsIncluded = 1;
    private boolean includeUnreliableValuesInAutoRange = true;
    private boolean includeDataLabels = false;
    private boolean showThresholdColorsInBackground = false;
    private boolean validationStepsAvailable = false;
    private long[] filteredTimes = null;
    private boolean scalarPlot = true;
    private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;
    Marker[] rangeValueMarkers = null;
    Marker[] domainValueMarkers = null;
    /**
     * Axis ranges kept per plot key, which `copyRangeSettings` reapplies to the rebuilt left and
     * right axes.
     */
    Map<Object, Range> oldLeftAxesRanges = new HashMap<Object, Range>();
    Map<Object, Range> oldRightAxesRanges = new HashMap<Object, Range>();
    /**
     * Read only when `showThresholdColorsInBackground` is set, and then it takes precedence over
     * `plotBackgroundColor`.
     */
    Map<Object, Paint> oldPlotBackgroundColors = new HashMap<Object, Paint>();
    private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT;
    private boolean durationPlot = false;
    private boolean horizontalValueAxis = false;
    private boolean hasPaintScale = false;

    /**
     * Running maxima of the minimum label space over all sub-plots, raised by the detect methods
     * and never lowered by them.
     */
    private double leftAxisTickLabelSpace = 0;
    private double leftAxisLabelSpace = 0;
    private double rightAxisTickLabelSpace = 0;
    private double rightAxisLabelSpace = 0;
    private double rightLegendSpace = 0;

    private XYPlotPlus createSubPlot(Object plotKey, int index) {
        XYPlotPlus plus = new XYPlotPlus();
        plus.setOrientation(horizontalValueAxis ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL);
        plus.setSeriesRenderingOrder(chartOptions.isDrawingOrderInverted(plotKey) ? SeriesRenderingOrder.REVERSE : SeriesRenderingOrder.FORWARD);
        setPlotBackgroundColor(plotKey, plus);
        if (plotBackgroundImage != null) {
            plus.setBackgroundAlpha(1f);
            plus.setBackgroundImage(plotBackgroundImage);
        }
        if (plotForegroundImage != null) {
            plus.setBackgroundAlpha(1f);
            plus.setForegroundImage(plotForegroundImage);
        }
        // Domain marker limits are fixed at zero, while the value-axis limits come from the
        // configured threshold counts.
        plus.setMaxDomainLowerValueMarkersIncluded(0);
        plus.setMaxDomainUpperValueMarkersIncluded(0);
        plus.setMaxValueLowerValueMarkersIncluded(maxLowerThresholdsIncluded);
        plus.setMaxValueUpperValueMarkersIncluded(maxUpperThresholdsIncluded);
        plus.setDomainAxis(xAxis);

        if (includeDataLabels) {
            // Leaves room under the plot for data labels: 25 units when validation steps are
            // shown, otherwise 19.
            plus.setAxisOffset(new RectangleInsets(0, 0, validationStepsAvailable ? 25 : 19, 0));
        }

        TimeSeriesArrays vm = getVerticalLineMarkerTimeSeriesArrays();
        TimeSeriesArrays l = getTimeSeriesArrays(plotKey, true);
        TimeSeriesArrays r = getTimeSeriesArrays(plotKey, false);

        // One releaser serves both sides, so the preferred colours of left and right series are
        // all reserved before any other colour is handed out, and the two sides don't share
        // colours.
        UniqueColorReleaser uniqueColorReleaser = new UniqueColorReleaser();
        reservePreferredColors(l, uniqueColorReleaser);
        reservePreferredColors(r, uniqueColorReleaser);

        createColors(l, uniqueColorReleaser);
        createColors(r, uniqueColorReleaser);

        createColorsForMarkerArrays(l);
        createColorsForMarkerArrays(r);

        leftArraysPerPlotKey.put(plotKey, l);
        rightArraysPerPlotKey.put(plotKey, r);

        // Right-axis thresholds are built only when the left side produced none, so threshold
        // markers come from one axis at most.
        ValueMarker[] lmarkers = createThresholdMarkers(plus, plotKey, index, l, true);
        ValueMarker[] rmarkers = null;
        if (lmarkers == null)
            rmarkers = createThresholdMarkers(plus, plotKey, index, r, false);

        // Shared by both `initPlot` calls, so keys used by the left renderer are visible when the
        // right renderer is created.
        Set usedKeys = new HashSet();

        NumberAxis leftAxis = this.initPlot(plotKey, plus, l, lmarkers, uniqueColorReleaser, true, usedKeys);
        // The left axis gets its old range back before the right axis is built, because a
        // `ConverterNumberAxis` on the right refers to the left axis.
        this.copyRangeSettings(leftAxis, plotKey, true);
        NumberAxis axis = this.initPlot(plotKey, plus, r, rmarkers, uniqueColorReleaser, false, usedKeys);

        addZeroBaseline(plus);
        addAnnotations(plus, l, 0);
        addAnnotations(plus, r, 1);

        if (axis instanceof ConverterNumberAxis) {
            ((ConverterNumberAxis) axis).setReferenceAxis(leftAxis);
            // Tick spacing is checked again against the converter axis's own range, now that it
            // follows the left axis.
            axis = checkVerticalAxisLabels(axis);
        }
        this.copyRangeSettings(axis, plotKey, false);


        plus.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

        // Dataset 1 is drawn against axis 1, which matches the index `initPlot` gives the right
        // side when a left axis exists.
        plus.mapDatasetToRangeAxis(1, 1);

        if (scalarPlot) {
            //add an editable marker that can be hidden
            plus.addDomainMarker(new EditableValueMarker(Long.MIN_VALUE, PredefinedColor.SCALAR_PLOT_MARKER.getColor(useColorScheme), plus.getDomainGridlineStroke()), Layer.FOREGROUND);
            // A `MarkerPlotKey` applies only to its own plot key. Other keys go on every sub-plot,
            // but in a duration plot only String keys ending in "%" are drawn.
            for (Map.Entry<Object, long[]> entry : timeMarkerTimes.entrySet()) {
                Object key = entry.getKey();
                if (key instanceof MarkerPlotKey) {
                    MarkerPlotKey markerPlotKey = (MarkerPlotKey) key;
                    if (!markerPlotKey.plotKey.equals(plotKey)) continue;
                    addTimeMarker(plus, markerPlotKey.markerKey, entry.getValue());
                } else if (!durationPlot || (key instanceof String && ((String) key).endsWith("%"))) {
                    addTimeMarker(plus, key, entry.getValue());
                }
            }
            for (int i = 0; i < vm.size(); i++) {
                TimeSeriesArray ts = vm.get(i);
                // At most 1000 vertical markers are drawn per array, however many times it holds.
                int sz = Math.min(ts.size(), 1000);
                for (int j = 0; j < sz; j++) {
                    ValueMarkerPlus marker = new ValueMarkerPlus(ts.getTime(j), chartOptions.getSeriesColor(ts), new BasicStroke((float) chartOptions.getSeriesLineWidth(ts)));
                    marker.setLabel(ts.getComment(j));
                    marker.setLabelOrientation(ValueMarkerPlus.LabelOrientation.VERTICAL);
                    plus.addDomainMarker(marker);
                }
            }
        } else if (currentTimeSeriesType == TimeSeriesArray.Type.COVERAGE) {
            // Coverage (profile) plots get their x-axis markers from the left arrays instead of
            // time markers.
            addDomainMarkers(plus, new LongitudinalProfileMarkers(l, chartOptions).getXAxisMarkers());
        }

        if (rangeValueMarkers != null) addRangeMarkers(plus, rangeValueMarkers, true);
        if (domainValueMarkers != null) addDomainMarkers(plus, domainValueMarkers);

        if (l != null) createConstantMarkers(plus, l);

        // An axis title font of size 0 hides both sets of gridlines.
        plus.setDomainGridlinesVisible(axisTitleFont.getSize() != 0);
        plus.setRangeGridlinesVisible(axisTitleFont.getSize() != 0);

        //slow on legend list. So, don't produce too many entries.
        checkMaxLegendItems(plus);

        return plus;
    }

    /**
     * Legend lists are slow when long, so above 1000 items the plot is given a fixed legend of the
     * first 1000. For example, with 1500 items only items 0 to 999 are shown.
     */
    private static void checkMaxLegendItems(XYPlotPlus plus) {
        LegendItemCollection items = plus.getLegendItems();
        final int max = 1000;
        if (items.getItemCount() > max) {
            LegendItemCollection fixedItems = new LegendItemCollection();
            for (int i = 0; i < max; i++) {
                fixedItems.add(items.get(i));
            }
            plus.setFixedLegendItems(fixedItems);
        }
    }

    /**
     * Takes the largest minimum label space and tick label space over all sub-plots, for axis 0
     * (left) and axis 1 (right). A left axis that isn't a `NumberAxisPlus` is skipped.
     */
    private void detectExistingLeftAxisSpace() {
        if (subPlots == null) return;
        for (XYPlot plot : subPlots) {
            if (plot.getRangeAxisCount() > 0) {
                if (!(plot.getRangeAxis(0) instanceof NumberAxisPlus)) continue;
                NumberAxisPlus nap = (NumberAxisPlus) plot.getRangeAxis(0);
                double leftAxisTickLabSpace = nap.getMinLabelSpace();
                if (leftAxisTickLabSpace >= leftAxisLabelSpace) {
                    leftAxisLabelSpace = leftAxisTickLabSpace;
                }
                leftAxisTickLabSpace = nap.getMinTickLabelSpace();
                if (leftAxisTickLabSpace >= leftAxisTickLabelSpace) {
                    leftAxisTickLabelSpace = leftAxisTickLabSpace;
                }
            }

            if (plot.getRangeAxisCount() > 1) {
                NumberAxisPlus nap = (NumberAxisPlus) plot.getRangeAxis(1);
                double rightAxisTickLabSpace = nap.getMinLabelSpace();
                if (rightAxisTickLabSpace >= rightAxisLabelSpace) {
                    rightAxisLabelSpace = rightAxisTickLabSpace;
                }
                rightAxisTickLabSpace = nap.getMinTickLabelSpace();
                if (rightAxisTickLabSpace >= rightAxisTickLabelSpace) {
                    rightAxisTickLabelSpace = rightAxisTickLabSpace;
                }
            }
        }
    }

    /**
     * Raises `rightLegendSpace` to the widest minimum width among the right-hand legends that are
     * `LegendTitlePlus`.
     */
    private void detectExistingRightLegendSpace() {
        if (rightLegends == null) return;
        for (Title legend : rightLegends) {
            if (legend instanceof LegendTitlePlus) {
                double minimumWidth = ((LegendTitlePlus) legend).getMinimumWidth();
                if (!(minimumWidth < rightLegendSpace)) {
                    rightLegendSpace = minimumWidth;
                }
            }
        }
    }

    /**
     * Resets the minimum label and tick label space of every `NumberAxisPlus` range axis to 0, so
     * the space can be measured again from scratch.
     */
    private void clearExistingVerticalAxisSpace() {
        if (subPlots == null) return;
        for (XYPlot subPlot : subPlots) {
            int axisCount = subPlot.getRangeAxisCount();
            for (int j = 0; j < axisCount; j++) {
                if (subPlot.getRangeAxis(j) instanceof NumberAxisPlus) {
                    NumberAxisPlus nap = (NumberAxisPlus) subPlot.getRangeAxis(j);
                    nap.setMinLabelSpace(0.0);
                    nap.setMinTickLabelSpace(0.0);
                }
            }
        }
    }

    private void clearExistingRightLegendSpace() {
        if (rightLegends == null) return;
        for (Title legend : rightLegends) {
            if (legend instanceof LegendTitlePlus) {
                ((LegendTitlePlus) legend).setMinimumWidth(0.0);
            }
        }
    }

    /**
     * For each series whose line style is "constant", draws a horizontal line, provided it is
     * scalar and holds exactly one non-NaN value. For example, values [NaN, 3.5, NaN] give a line
     * at 3.5, while two non-NaN values give no line.
     */
    private void createConstantMarkers(XYPlotPlus plus, TimeSeriesArrays series) {
        for (int i = 0, size = series.size(); i < size; i++) {
            TimeSeriesArray ts = series.get(i);
            String style = chartOptions.getSeriesLineStyle(ts);
            Color color = getColor(ts);
            if (style != null && style.equals("constant")) {
                Stroke stroke = SeriesShapes.getStroke("solid", 1f);
                if (ts.isScalar()) {
                    float[] values = ts.toFloatArray();
                    if (FloatArrayUtils.countNonNaN(values, 0, values.length) == 1) {
                        ValueMarker marker = new ValueMarker(values[FloatArrayUtils.indexOfNonNaN(values)], color, stroke, color, stroke, 1f);
                        plus.addRangeMarker(marker);
                    }
                }
            }
        }
    }

    /**
     * Reapplies the range stored for this plot key and side, if there is one. When range zooming
     * is off, auto-range is switched back on afterwards, which lets JFreeChart compute the range
     * anew instead of keeping the stored one.
     */
    private void copyRangeSettings(NumberAxis axis, Object plotKey, boolean leftAxis) {
        if (axis == null) return;
        Map<Object, Range> rangeMap = leftAxis ? oldLeftAxesRanges : oldRightAxesRanges;
        Range oldRange = rangeMap.get(plotKey);
        if (oldRange == null) return;
        axis.setAutoRange(false);
        axis.setRange(oldRange);
        if (!chartPanel.getRangeZoomable()) axis.setAutoRange(true);
    }

    private void setPlotBackgroundColor(Object plotKey, XYPlot plot) {
        Paint paint = null;
        if (showThresholdColorsInBackground)
            paint = oldPlotBackgroundColors.get(plotKey);
        // Uses the stored threshold background for this plot key when one exists; otherwise the
        // general plot background colour.
        plot.setBackgroundPaint(paint != null ? paint : plotBackgroundColor);
    }

    private static void addDomainMarkers(XYPlotPlus plus, Marker[] markers) {
        for (Marker marker : markers)
            plus.addDomainMarker(marker);
    }

    /**
     * Draws one vertical line per time for a configured domain marker. The marker is skipped if it
     * has no colour or if its style maps to the bar or none stroke. Times equal to
     * `Long.MIN_VALUE` are left out as unset.
     */
    private void addTimeMarker(XYPlot plot, Object markerKey, long[] times) {
        Color color = chartOptions.getDomainMarkerColor(markerKey);
        if (color == null) return;
        Stroke stroke = SeriesShapes.getStroke(chartOptions.getDomainMarkerLineStyle(markerKey));
        String label = chartOptions.getDomainMarkerLabel(markerKey);
        if (stroke == SeriesShapes.STROKE_BAR) return;
        if (stroke == SeriesShapes.STROKE_NONE) return;
        for (long time : times) {
            if (time == Long.MIN_VALUE) continue;
            ValueMarker marker = new ValueMarker(time, color, stroke);
            marker.setLabel(label);
            marker.setLabelTextAnchor(TextAnchor.TOP_CENTER);
            plot.addDomainMarker(marker);
        }
    }

    /**
     * Returns null for an empty side, so no axis or dataset is added for it.
     */
    private NumberAxis initPlot(
        Object plotKey,
        XYPlotPlus plus,
        TimeSeriesArrays a,
        ValueMarker[] markers,
        UniqueColorReleaser uniqueColorReleaser,
        boolean leftAxis,
        Set<Object> usedKeys) {
        if (a.isEmpty()) return null;

        String datumName = null;
        // The datum choice comes from the first array only. An explicit overrule picks local or
        // global together with its label; otherwise the bean-wide setting applies, and only the
        // global datum gets a label.
        Boolean overrulingGlobalDatum = chartOptions.getOverrulingGlobalDatum(a.get(0));
        boolean datumLocal_;
        if (overrulingGlobalDatum != null) {
            datumLocal_ = !overrulingGlobalDatum;
            datumName = datumLocal_ ? localDatumName : globalDatumName;
        } else {
            datumLocal_ = this.datumLocal;
            if (!datumLocal_) datumName = globalDatumName;
        }

        plus.setWeight(chartOptions.getPlotWeight(a.get(0)));
        plus.setSeparatorWeight(chartOptions.getPlotSeparatorWeight(a.get(0)));

        NumberAxis axis = createVerticalAxis(a, leftAxis, datumName, plotKey);

        // The right side uses index 1 only when a left axis is already set; with no left series it
        // takes index 0.
        int index = (!leftAxis && plus.getRangeAxis(0) != null) ? 1 : 0;
        plus.setRangeAxis(index, axis);
        // Scalar plots invert the value axis. Other plots invert the shared domain axis instead,
        // so for them the last `initPlot` call decides the inversion for every sub-plot.
        axis.setInverted(scalarPlot && chartOptions.isSeriesValueAxisInverted(a.get(0)));
        xAxis.setInverted(!scalarPlot && chartOptions.isSeriesValueAxisInverted(a.get(0)));
        if (markers != null) {
            addRangeMarkers(plus, markers, leftAxis);
            // With background threshold colours on, bands between threshold markers are painted
            // behind the data.
            if (showThresholdColorsInBackground) plus.setThresholdBackgroundRenderer(new ThresholdBackgroundRenderer(markers));
        }

        TimeSeriesChartBeanModel model = createChartModel(a, datumLocal_);
        XYItemRenderer renderer = createRenderer(plotKey, a, model, uniqueColorReleaser, leftAxis, usedKeys, markers);

        plus.setDataset(index, model);
        plus.setRenderer(index, renderer);

        axis.setTickMarkPaint(PredefinedColor.PLOT_TICK_MARK.getColor(useColorScheme));
        axis.setTickLabelPaint(PredefinedColor.PLOT_TICK_LABEL.getColor(useColorScheme));
        axis.setLabelPaint(PredefinedColor.PLOT_AXIS_LABEL.getColor(useColorScheme));

        // Tick spacing is checked against the range of the axis just placed at this index.
        return checkVerticalAxisLabels(axis, plus.getRangeAxis(index).getRange().getLength());
    }

    private NumberAxis checkVerticalAxisLabels(NumberAxis axis) {
        return checkVerticalAxisLabels(axis, axis.getRange().getLength());
    }

    /**
     * Widens manually set tick units until the labels fit the panel height. A label needs font
     * size plus top and bottom insets plus 4. For example, height 300 and 18 per label allow 16
     * ticks; a range of 100 with tick 2 gives 50 ticks, so the tick doubles to 4 (25 ticks) and
     * then 8 (12 ticks). Auto-selected or NaN tick units are left unchanged.
     */
    private NumberAxis checkVerticalAxisLabels(NumberAxis axis, double length) {
        double tickLabelHeight = axis.getTickLabelFont().getSize() + axis.getTickLabelInsets().getTop() + axis.getTickLabelInsets().getBottom() + 4;
        int height = getHeight();
        int maxTickCount = height / (int) tickLabelHeight;
        double tickSize = axis.getTickUnit().getSize();
        if (!Double.isNaN(tickSize) && !axis.isAutoTickUnitSelection()) {
            int tickCount = (int) (length / tickSize);
            while (tickCount > maxTickCount) {
                tickSize *= 2;
                tickCount = (int) (length / tickSize);
            }
            axis.setTickUnit(new NumberTickUnit(tickSize));
        }
        return axis;
    }

    /**
     * The zero baseline is shown only when the "zeroBaseline" marker has both a line style and a
     * colour configured.
     */
    private void addZeroBaseline(XYPlot plot) {
        String style = chartOptions.getDomainMarkerLineStyle("zeroBaseline");
        if (style == null) return;
        Color color = chartOptions.getDomainMarkerColor("zeroBaseline");
        if (color == null) return;
        plot.setRangeZeroBaselinePaint(color);
        plot.setRangeZeroBaselineStroke(SeriesShapes.getStroke(style));
        plot.setRangeZeroBaselineVisible(true);
    }

    /**
     * Adds the markers in the foreground layer, on axis 0 for the primary side and axis 1
     * otherwise.
     */
    private static void addRangeMarkers(XYPlot plot, Marker[] markers, boolean primaryAxis) {
        int index = primaryAxis ? 0 : 1;
        for (Marker marker : markers)
            plot.addRangeMarker(index, marker, Layer.FOREGROUND);
    }

    /**
     * Replaces the sub-plot's range markers: the existing ones are cleared before the new set is
     * added.
     */
    private void addRangeMarkers(int subPlotIndex, Marker[] markers, boolean primaryAxis) {
        XYPlot subPlot = (XYPlot) plot.getSubplots().get(subPlotIndex);
        if (subPlot == null) return;
        subPlot.clearRangeMarkers();
        addRangeMarkers(subPlot, markers, primaryAxis);
    }

    private void removeRangeMarkers(int subPlotIndex) {
        XYPlot subPlot = (XYPlot) plot.getSubplots().get(subPlotIndex);
        if (subPlot != null) {
            subPlot.clearRangeMarkers();
        }
    }

    /**
     * Chooses the dataset model from the arrays' common type. Coverage uses the interval-Z model
     * when a paint scale is present, otherwise the longitudinal model at the "systemTime" marker
     * time. Rating curves and scalar maps use the lookup table model. All other types use the
     * interval model with the current filtered times. Returns null for empty arrays.
     */
    private TimeSeriesChartBeanModel createChartModel(TimeSeriesArrays arrays, boolean datumIsLocal) {
        if (arrays.isEmpty()) return null;
        TimeSeriesChartBeanModel model;
        TimeSeriesArray.Type commonType = arrays.getCommonType();
        if (commonType == TimeSeriesArray.Type.COVERAGE) {
            if (hasPaintScale)
                model = new TimeSeriesProfileXYIntervalZModel(arrays, chartOptions);
            else
                model = new TimeSeriesLongitudinalModel(arrays, chartOptions, getTimeMarkerTime("systemTime"));
        } else if (commonType == TimeSeriesArray.Type.RATING_CURVE || commonType == TimeSeriesArray.Type.SCALAR_MAP) {
            model = new TimeSeriesLookupTableModel(arrays, chartOptions, getTimeMarkerTime("systemTime"));
        } else {
            final TimeSeriesXYIntervalModel m = new TimeSeriesXYIntervalModel(arrays, chartOptions, colors.values());
            m.setFilteredTimes(filteredTimes);
            model = m;
        }
        model.setDatumIsLocal(datumIsLocal);
        model.setShowUnreliableValuesInChart(showUnreliableValues);
        model.setIncludeUnreliableValuesInRange(includeUnreliableValuesInAutoRange);
        // Registers the model under each array header, so later lookups by header find the dataset
        // that draws that array.
        for (int i = 0, arraysSize = arrays.size(); i < arraysSize; i++) {
            TimeSeriesArray array = arrays.get(i);
            chartModelsPerArray.put(array.getHeader(), model);
        }
        return model;
    }
}
