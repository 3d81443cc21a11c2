/*
 * Handles mouse interaction on a combined-domain time series chart. A left-button release first
 * goes through the chart's own click and double-click handling, then the nearest plotted point is
 * found in screen space to select a series, notify listeners, edit time steps and record a cursor
 * time. That cursor time drives the foreground domain markers, the fixed value ticks on each
 * subplot's left axis and a highlighted tick on the shared date axis. Threshold markers near a
 * double click can be recoloured. Lookups return results through one-element arrays, and a subplot
 * index addresses plotKeys, subPlots and plot.getSubplots() in parallel, so all three must stay
 * aligned.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.SelectedTimeStepsBuilder;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.DateAxisPlus;
import nl.ixvodex.libx.jfreechart.EditableValueMarker;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;

public class TimeSeriesChartBean extends JPanel {
    /**
     * Supplies the localized title of the threshold color chooser.
     */
    private static final Messages messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");

    /**
     * Formats the highlighted cursor tick on the date axis.
     */
    private DateFormat dateFormat = new SimpleDateFormat();

    /**
     * Keyed by the entries of plotKeys; the left map feeds the left range axis and the right map
     * the second range axis of the same subplot.
     */
    private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey = null;
    private Map<Object, TimeSeriesArrays> rightArraysPerPlotKey = null;
    /**
     * Index i here is subplot i of the combined plot; click handling indexes this array with
     * subplot indices taken from the rendering info.
     */
    private Object[] plotKeys = null;

    private ChartPanelPlus chartPanel = null;
    private boolean allowedTimeSeriesSelectionInChart = false;
    /**
     * When true, the next release only clears it, so a drag that drew a period rectangle is not
     * also treated as a click.
     */
    private boolean editPeriodRectangleDrawn = false;
    /**
     * Fixed value ticks and the date tick are drawn only while cursorTime lies inside this period.
     */
    private Period zoomedPeriod = Period.NEVER;
    /**
     * Maps a series header to its Color; a header with no entry yields null.
     */
    private Map colors = new HashMap();
    /**
     * True means no datum offset is added to values; the chart options can overrule this per
     * subplot from its first series.
     */
    private boolean datumLocal = true;
    private XYPlotPlus[] subPlots = null;

    private CombinedDomainXYPlotPlus plot;
    private ValueAxis xAxis;
    private final ChartOptions chartOptions;
    private final Listeners<TimeSeriesArrays> selectionChangeListeners = new Listeners<TimeSeriesArrays>();
    private final Listeners<ChartClickEvent> seriesDoubleClickedListeners = new Listeners<ChartClickEvent>();
    private JFreeChartPlus chart;

    /**
     * When false, clicks after chart handling are ignored and cursor markers are not updated.
     */
    private boolean scalarPlot = true;

    private final SelectedTimeStepsBuilder selectedTimeStepBuilder = new SelectedTimeStepsBuilder();
    /**
     * Long.MIN_VALUE is the value used when a click falls outside every subplot.
     */
    private long cursorTime = Long.MIN_VALUE;

    private boolean centerXAxisLabelsBetweenTicks = false;

    private TimeSeriesArrays selectedSeries = null;
    private boolean editingMode = false;
    private final Locale languageLocale;
    /**
     * Largest pixel distance between the click and a data point for that point's series to count
     * as hit.
     */
    private double toolTipMargin = 30;

    /**
     * The flag is stored even when the current x axis is not a DateAxisPlus, in which case nothing
     * else changes.
     */
    public void setCentreDateLabelsBetweenTicks(final boolean centre) {
        centerXAxisLabelsBetweenTicks = centre;
        if (xAxis != null && xAxis instanceof DateAxisPlus) {
            final DateAxisPlus dateAxis = (DateAxisPlus) xAxis;
            dateAxis.setCenterLabelsBetweenTicks(centerXAxisLabelsBetweenTicks);
        }
    }

    public Color getTimeSeriesArrayColor(final TimeSeriesArray tsa) {
        if (colors == null) return null;
        return (Color) colors.get(tsa.getHeader());
    }

    /**
     * Order matters: chart handlers get the click first and can swallow it, then a pending
     * period-rectangle drag, then series picking, editing and cursor updates.
     */
    private void mouseReleasedListener(final MouseEvent mouseEvent) {
        if (mouseEvent.isConsumed()) return;
        // A popup trigger is consumed but not returned from; the left-button test below decides
        // whether processing goes on.
        if (mouseEvent.isPopupTrigger())
            mouseEvent.consume();
        if (!SwingUtilities.isLeftMouseButton(mouseEvent)) return;

        // A plain double click also tries to recolour a threshold marker within 10 pixels; a
        // control double click skips both calls.
        if (mouseEvent.getClickCount() == 2 && !mouseEvent.isControlDown()) {
            chart.handleDoubleClick(mouseEvent.getX(), mouseEvent.getY(), chartPanel.getChartRenderingInfo());
            changeThresholdColor(new Point(mouseEvent.getX(), mouseEvent.getY()));
        }
        // A true result means the chart used the click itself, so no series picking, events or
        // cursor update follow.
        if (chart.handleClick(mouseEvent.getX(), mouseEvent.getY(), chartPanel.getChartRenderingInfo(), mouseEvent.isControlDown()))
            return;

        if (editPeriodRectangleDrawn) { // the mouse was used to 'draw' a period rectangle
            editPeriodRectangleDrawn = false;
            return;
        }
        if (!scalarPlot) return; // only scalar plots respond to clicks
        // One-element arrays act as output parameters for getClosestArray; local starts as the
        // global datum setting and may be overruled.
        final long[] closestTime = new long[1];
        final double[] closestValue = new double[1];
        final boolean[] local = new boolean[]{datumLocal};
        final Point point = mouseEvent.getPoint();
        final int[] index = new int[]{getSubplotIndexFromPoint(point)};
        TimeSeriesArray closest = getClosestArray(point, closestTime, closestValue, local, index);
        // Set even when no series is hit: then it holds the time of the nearest column of points,
        // or Long.MIN_VALUE outside all subplots.
        cursorTime = closestTime[0];
        if (closest != null) {
            // A hit counts only when selection is allowed; otherwise closest is cleared so the
            // event below carries no series.
            if (allowedTimeSeriesSelectionInChart) {
                setSelection(new TimeSeriesArrays(closest));
                selectionChangeListeners.fire(selectedSeries);
            }
            else closest = null;
        }
        boolean pointClickedOnGraph = false;
        // In editing mode each selected series is mapped to a time under the click; reuse of
        // closestTime and closestValue means later series overwrite earlier results.
        if (editingMode && selectedSeries != null) {
            for (int i = 0; i < selectedSeries.size(); i++) {
                final TimeSeriesArray ts = selectedSeries.get(i);
                getValuesFromPoint(point, ts, closestTime, closestValue);
                // The click lies outside any subplot, or the series is on neither axis of the
                // clicked subplot, so point dragging stops and the selected time steps are
                // rebuilt.
                if (closestTime[0] == Long.MIN_VALUE)
                {
                    selectedTimeStepBuilder.getSelectedTimeSteps().stopDraggingPoint(false);
                    selectedTimeStepBuilder.rebuild(subPlots, plotKeys, leftArraysPerPlotKey);
                }
                else {
                    final int subplotIndex = getSubplotIndexFromPoint(point);
                    selectedTimeStepBuilder.handleClick(closestTime, ts, subplotIndex, subPlots[subplotIndex]);
                    // The boolean is true only when Control is the sole modifier held, since
                    // getModifiersEx must equal CTRL_DOWN_MASK exactly.
                    seriesDoubleClickedListeners.fire(new ChartClickEvent(ts, closestTime[0], (float) closestValue[0], mouseEvent.getModifiersEx() == InputEvent.CTRL_DOWN_MASK));
                    pointClickedOnGraph = true;
                }
            }
        }
        // Fired once for the plain click unless an editing-mode hit already fired per series.
        if (!pointClickedOnGraph)
            seriesDoubleClickedListeners.fire(new ChartClickEvent(closest, closestTime[0], (float) closestValue[0], mouseEvent.getModifiersEx() == InputEvent.CTRL_DOWN_MASK));
        // Runs on every click that reaches this point, even without a hit, so markers follow the
        // new cursorTime.
        updateCursorMarkers();
    }

    private int getSubplotIndexFromPoint(final Point point) {
        return getSubplotIndexFromPoint(new Point2D.Double(point.getX(), point.getY()));
    }

    /**
     * The point is passed through unscale before the lookup against the rendering info; the result
     * is -1 when it is in no subplot.
     */
    private int getSubplotIndexFromPoint(final Point2D.Double point) {
        final Point2D preprocessedPoint = unscale(point);
        final ChartRenderingInfo info = chartPanel.getChartRenderingInfo();
        return info.getPlotInfo().getSubplotIndex(preprocessedPoint);
    }

    /**
     * For each subplot this moves every EditableValueMarker among the foreground domain markers to
     * cursorTime, then refreshes value ticks and the date tick from the left-axis series.
     */
    private void updateCursorMarkers() {
        if (plotKeys == null) return;
        if (!scalarPlot) return;
        for (int i = 0; i < plotKeys.length;  i++) {
            final Object plotKey = plotKeys[i];
            // Assumes subplot i of the plot belongs to plotKeys[i].
            final XYPlot subXYPlot = (XYPlot) plot.getSubplots().get(i);
            final Collection domainMarkers = subXYPlot.getDomainMarkers(Layer.FOREGROUND);
            for (final Object marker : domainMarkers) {
                if (!(marker instanceof EditableValueMarker)) continue;
                final EditableValueMarker valueMarker = (EditableValueMarker) marker;
                valueMarker.setValue(cursorTime);
            }
            final TimeSeriesArrays tsas = leftArraysPerPlotKey.get(plotKey);
            if (tsas != null && scalarPlot) {
                // Only left-axis series get value ticks; right-axis series are not read here.
                updateFixedTicks(cursorTime, subXYPlot, tsas);
                addDateTick(tsas);
            }
        }
    }

    /**
     * Despite the variable name, the axis read is the shared domain axis; the tick takes the color
     * of the first series, or blue when the list is empty.
     */
    private void addDateTick(final TimeSeriesArrays tsas) {
        final ValueAxis rangeAxis = plot.getDomainAxis();
        if (!(rangeAxis instanceof DateAxisPlus)) return;

        if (!zoomedPeriod.contains(cursorTime)) return;
        final DateAxisPlus valueAxis = (DateAxisPlus) rangeAxis;
        final Color color = !tsas.isEmpty() ? getColor(tsas.get(0)) : Color.BLUE;
        valueAxis.setSelectedDateTick(cursorTime, dateFormat, color);
    }

    /**
     * Ticks are cleared before the period check so old ticks vanish when the cursor leaves the
     * zoomed period.
     */
    private void updateFixedTicks(final long time, final XYPlot subXYPlot, final TimeSeriesArrays tsas) {
        if (!(subXYPlot.getRangeAxis(0) instanceof NumberAxisPlus)) return;

        final NumberAxisPlus valueAxis = (NumberAxisPlus) subXYPlot.getRangeAxis(0);
        valueAxis.clearFixedTicks();
        if (!zoomedPeriod.contains(cursorTime)) return;
        boolean local = datumLocal;
        float datum = 0;
        if (!tsas.isEmpty()) {
            // The first series decides the datum for the whole subplot; a non-null answer replaces
            // the global setting with its negation.
            final Boolean datumDifferentFromGlobal = chartOptions.getOverrulingGlobalDatum(tsas.get(0));
            if (datumDifferentFromGlobal != null)
                local = !datumDifferentFromGlobal;
            // With local true the offset is 0; with local false the local datum of the first
            // header is added to every tick in the subplot.
            datum = (local ? 0 : getLocalDatum(tsas.get(0).getHeader()));
        }
        final int tsaCount = tsas.size();
        for (int i = 0; i < tsaCount; i++) {
            final TimeSeriesArray tsa = tsas.get(i);
            if (tsa.isEmpty()) continue;
            final Color color = getColor(tsa);
            // Each non-empty series gets a tick at its max value at the step closest to the
            // cursor, e.g. max 2.5 with datum 10 gives a tick at 12.5, shown at the series
            // precision.
            final int index = tsa.closestIndexOfTime(time);
            if (index != -1)
                valueAxis.addFixedTick(tsa.getMaxFloatValue(index) + datum, color, TimeSeriesDisplayUtils.getNumberFormatFractionDigitsAlwaysEqualToPrecision(chartOptions.getPrecision(tsa), languageLocale));
        }
    }

    /**
     * isStandardPrecision picks the series precision; false picks its rating precision.
     */
    private NumberFormat getNumberFormat(final TimeSeriesArray tsa, final boolean isStandardPrecision) {
        return TimeSeriesDisplayUtils.getNumberFormat(isStandardPrecision ? chartOptions.getPrecision(tsa) : chartOptions.getRatingPrecision(tsa), languageLocale);
    }

    /**
     * Converts a click into a time and value for one series; closestTime set to Long.MIN_VALUE
     * tells the caller nothing could be mapped.
     */
    private void getValuesFromPoint(final Point point, final TimeSeriesArray tsa, final long[] closestTime, final double[] closestValue) {
        final int subplotIndex = getSubplotIndexFromPoint(point);
        if (subplotIndex == -1) {
            closestTime[0] = Long.MIN_VALUE;
            return;
        }

        final Point2D preProcessedPoint = point;
        final PlotRenderingInfo chartPlotInfo = chartPanel.getChartRenderingInfo().getPlotInfo();
        final PlotRenderingInfo subPlotInfo = chartPlotInfo.getSubplotInfo(subplotIndex);
        final Rectangle2D dataArea = scale(subPlotInfo.getDataArea());
        final XYPlot subXYPlot = (XYPlot) plot.getSubplots().get(subplotIndex);
        // Without a series, the raw axis values under the click are returned with no snapping.
        if (tsa == null) {
            closestTime[0] = (long)xAxis.java2DToValue(preProcessedPoint.getX(), dataArea, RectangleEdge.TOP);
            closestValue[0] = subXYPlot.getRangeAxis().java2DToValue(preProcessedPoint.getY(), dataArea, RectangleEdge.LEFT);
            return;
        }

        ValueAxis valueAxis = null;
        final Object plotKey = plotKeys[subplotIndex];
        // The series header picks the axis: left first, then the right axis at index 1; a series
        // on neither side yields the Long.MIN_VALUE result.
        if (leftArraysPerPlotKey.get(plotKey).containsHeader(tsa.getHeader()))
            valueAxis = subXYPlot.getRangeAxis();
        else {
            if (rightArraysPerPlotKey.get(plotKey).containsHeader(tsa.getHeader()))
                valueAxis = subXYPlot.getRangeAxis(1);
        }
        if (valueAxis == null) {
            closestTime[0] = Long.MIN_VALUE;
            return;
        }

        closestValue[0] = valueAxis.java2DToValue(preProcessedPoint.getY(), dataArea, RectangleEdge.LEFT);
        final double time = xAxis.java2DToValue(preProcessedPoint.getX(), dataArea, RectangleEdge.TOP);

        // Bar mode is decided by the line style of the first selected series, not by tsa itself.
        final boolean isDrawingBars = (selectedSeries != null && !selectedSeries.isEmpty()) && chartOptions.getSeriesLineStyle(selectedSeries.get(0)).equals("bar") ;
        // Regular steps snap the time: nearestTime for lines, nextTime for bars; irregular series
        // keep the raw axis time.
        if (tsa.getTimeStep().isRegular() && !isDrawingBars)
            closestTime[0] = tsa.getTimeStep().nearestTime((long) time);
        else if (tsa.getTimeStep().isRegular() && isDrawingBars)
            closestTime[0] = tsa.getTimeStep().nextTime((long) time);
        else
            closestTime[0] = (long) time;
    }

    /**
     * Finds the series whose point lies closest in pixels to the click, scanning left and right
     * axis series of the clicked subplot together; indexes[0] must already hold that subplot
     * index.
     */
    private TimeSeriesArray getClosestArray(final Point2D point, final long[] closestTime, final double[] closestValue, final boolean[] local, final int[] indexes) {

        final int subPlotIndex = indexes[0];
        if (subPlotIndex == -1) {
            closestTime[0] = Long.MIN_VALUE;
            return null;
        }
        final PlotRenderingInfo chartPlotInfo = chartPanel.getChartRenderingInfo().getPlotInfo();
        final PlotRenderingInfo subPlotInfo = chartPlotInfo.getSubplotInfo(subPlotIndex);
        final Rectangle2D dataArea = scale(subPlotInfo.getDataArea());
        // Guards against the rendering info listing more subplots than the plot holds.
        if (subPlotIndex >= plot.getSubplots().size()) // if nr of chartpanel subplots != nr of xyplot subplots -> don't do anything
            return null;

        final XYPlot subXYPlot = (XYPlot) plot.getSubplots().get(subPlotIndex);
        final ValueAxis leftAxis = subXYPlot.getRangeAxis();
        final ValueAxis rightAxis = subXYPlot.getRangeAxisCount() > 1 ? subXYPlot.getRangeAxis(1) : null;

        final Object plotKey = plotKeys[subPlotIndex];

        // Right-axis series are appended to the left list so one loop scans both; their header
        // decides which axis projects them.
        final TimeSeriesArrays tsas = getTimeSeriesArrays(plotKey, true);
        final TimeSeriesArrays rightTsas = getTimeSeriesArrays(plotKey, false);
        if (rightTsas != null) {
            if (!rightTsas.isEmpty()) tsas.addAll(rightTsas);
        }
        if (!tsas.isEmpty()) {
            final Boolean datumDifferentFromGlobal = chartOptions.getOverrulingGlobalDatum(tsas.get(0));
            if (datumDifferentFromGlobal != null)
                local[0] = !datumDifferentFromGlobal;
        }

        TimeSeriesArray stackValues = null;
        TimeSeriesArray negativeStackValues = null;
        // Stack plots need running totals, kept apart for positive and negative values, so each
        // point is compared where it is drawn, on top of earlier series.
        if (!tsas.isEmpty() && chartOptions.isStackPlot(plotKey)) {
            stackValues = new TimeSeriesArray(new TextHeader("posStackValues"), IrregularTimeStep.INSTANCE, tsas.countUniqueTimes());
            negativeStackValues = new TimeSeriesArray(new TextHeader("negStackValues"), IrregularTimeStep.INSTANCE, tsas.countUniqueTimes());
        }

        double closestDist = Double.MAX_VALUE;
        double closestTimeDiff = Double.MAX_VALUE;
        TimeSeriesArray tsa = null;
        long close = Long.MIN_VALUE;
        long closestPointTime = Long.MIN_VALUE;

        // loop through the arrays
        for (int i = 0, tsaCount = tsas.size(); i < tsaCount; i++) {
            final TimeSeriesArray serie = tsas.get(i);
            final float localDatumValue = (local[0] ? 0 : getLocalDatum(serie.getHeader()));
            for (int index = 0, serieLength = serie.size(); index < serieLength; index++) {
                final long time = serie.getTime(index);
                if (!xAxis.getRange().contains(time)) continue;
                final double xTime = xAxis.valueToJava2D(time, dataArea, RectangleEdge.TOP);
                final double timeDiff = Math.abs(point.getX() - xTime);
                if (timeDiff < closestTimeDiff) {
                    closestTimeDiff = timeDiff;
                    close = time;
                }
                if (!serie.isScalar()) continue;

                float value = serie.getValue(index);
                if (Float.isNaN(value)) continue;
                // Series are stacked in list order; e.g. series A 3 then series B 2 at one time
                // gives B a plotted value of 5, and negatives stack only on negatives.
                if (stackValues != null) {
                    if (value > 0)
                        value = getClosestStackValue(stackValues, time, value);
                    else
                        value = getClosestStackValue(negativeStackValues, time, value);
                }

                // The datum offset is added after stacking, so every series shifts by its own
                // header's local datum.
                value += localDatumValue;
                final double yValue;
                if (rightAxis != null && rightTsas.containsHeader(serie.getHeader()))
                    yValue = rightAxis.valueToJava2D(value, dataArea, RectangleEdge.RIGHT);
                else
                    yValue = leftAxis.valueToJava2D(value, dataArea, RectangleEdge.LEFT);

                final double dist = point.distance(xTime, yValue);
                if (dist < closestDist) {
                    closestDist = dist;
                    tsa = serie;
                    closestPointTime = time;
                }
            }
        }

        // The returned value is read from the click's y on the matching axis, not from the data
        // point.
        if (rightAxis != null && tsa != null && rightTsas.containsHeader(tsa.getHeader()))
            closestValue[0] = rightAxis.java2DToValue(point.getY(), dataArea, RectangleEdge.RIGHT);
        else
            closestValue[0] =  leftAxis.java2DToValue(point.getY(), dataArea, RectangleEdge.LEFT);

        // Beyond the margin no series is returned, but closestTime still gives the nearest column
        // time so the cursor can move.
        if (closestDist > toolTipMargin) {
            closestTime[0] = close;
            return null;
        }
        closestTime[0] = closestPointTime;
        return tsa;
    }

    /**
     * Returns the range marker nearest the click only if it lies within 10 pixels, otherwise null.
     */
    private ValueMarker getClosestThresholdMarker(final Point2D point) {
        final Point2D preProcessedPoint = unscale(point);
        final ChartRenderingInfo chartRenderingInfo = chartPanel.getChartRenderingInfo();
        final PlotRenderingInfo chartPlotInfo = chartRenderingInfo.getPlotInfo();
        final int subplotIndex = chartPlotInfo.getSubplotIndex(preProcessedPoint);
        if (subplotIndex == -1) return null;

        final double [] closestDistance = new double [1]; // second output parameter
        final ValueMarker closestThresholdMarker = getClosestThresholdLine(subplotIndex, point, closestDistance);
        if (closestDistance[0] > 10) return null;

        return closestThresholdMarker;
    }

    /**
     * Measures each foreground range marker as the distance from the click to the point on the
     * marker's line at the click's x, i.e. the vertical gap; with no markers it reports
     * Double.MAX_VALUE and null.
     */
    private ValueMarker getClosestThresholdLine(final int subplotIndex, final Point2D point, final double[] minimumDistance) {
        if (minimumDistance == null || minimumDistance.length < 1)
            throw new IllegalArgumentException("minimumDistance == null || minimumDistance.length < 1");

        final XYPlot subXYPlot = (XYPlot) plot.getSubplots().get(subplotIndex);
        final ValueAxis valueAxis = subXYPlot.getRangeAxis();
        final Rectangle2D dataArea = scale(chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(subplotIndex).getDataArea());

        final double x = point.getX();
        ValueMarker closestThresholdLine = null;
        double closestThresholdDistance = Double.MAX_VALUE;

        final Collection dmarkers = subXYPlot.getRangeMarkers(Layer.FOREGROUND);
        if (dmarkers != null) {
            for (final Marker domainMarker : (Collection<Marker>) dmarkers) {
                if (!(domainMarker instanceof ValueMarker)) continue;
                final double value = ((ValueMarker) domainMarker).getValue();
                final double dist = Math.abs(point.distance(x, valueAxis.valueToJava2D(value, dataArea, RectangleEdge.LEFT)));
                if (dist < closestThresholdDistance) {
                    closestThresholdDistance = dist;
                    closestThresholdLine = (ValueMarker)domainMarker;
                }
            }
        }
        minimumDistance[0] = closestThresholdDistance;
        return closestThresholdLine;
    }

    /**
     * Double click handler that opens a color chooser for the marker nearest the click, horizontal
     * or vertical, within 10 pixels.
     */
    private void changeThresholdColor(final Point2D point) {
        final Point2D preProcessedPoint = unscale(point);
        final ChartRenderingInfo chartRenderingInfo = chartPanel.getChartRenderingInfo();
        final PlotRenderingInfo chartPlotInfo = chartRenderingInfo.getPlotInfo();
        final int subplotIndex = chartPlotInfo.getSubplotIndex(preProcessedPoint);
        if (subplotIndex == -1) return;
        final Rectangle2D dataArea = scale(chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(subplotIndex).getDataArea());
        final XYPlot subXYPlot = (XYPlot) plot.getSubplots().get(subplotIndex);

        final double [] distance = new double [] { Double.MAX_VALUE };
        // Start from the nearest range marker; domain markers below replace it when their
        // horizontal gap is equal or smaller, so ties go to the domain marker.
        ValueMarker closestRangeMarker = getClosestThresholdLine(subplotIndex, point, distance);

        final Collection dmarkers = subXYPlot.getDomainMarkers(Layer.FOREGROUND);
        if (dmarkers != null) {
            final double y = point.getY();
            for (final Object o : dmarkers) {
                if (!(o instanceof ValueMarker)) continue;
                final double value = ((ValueMarker) o).getValue();
                final double dist = Math.abs(point.distance(xAxis.valueToJava2D(value, dataArea, RectangleEdge.TOP), y));
                if (dist <= distance[0]) {
                    distance[0] = dist;
                    closestRangeMarker = (ValueMarker)o;
                }
            }
        }

        if (distance[0] > 10) return;
        assert closestRangeMarker != null;
        final Paint outlinePaint = closestRangeMarker.getOutlinePaint();
        // Only markers painted with an EditableColor can be changed; others are left alone.
        if (!(outlinePaint instanceof EditableColor)) return;
        final EditableColor editableColor = (EditableColor) outlinePaint;
        Color userColor = JColorChooser.showDialog(null, messages.getString("ChooseColor"), editableColor.getInitialColor());
        // A cancelled chooser returns null and leaves the color unchanged.
        if (userColor == null) return;

        // The chooser's color gets the marker's alpha back before it is written into the shared
        // EditableColor.
        userColor = ColorUtils.createAlphaColor(userColor, editableColor.getAlpha());
        editableColor.setRGB(userColor.getRGB());
        // to make the editable color persistent:
        RemappingColorFactory.getInstance(RemappingColorFactory.Type.THRESHOLDS).saveUserSettings(editableColor);
    }

    /**
     * Keeps a running stacked total per time and returns the new total: empty at time t then 3
     * gives 3, a second value 2 gives 5; a stored NaN counts as zero.
     */
    private static float getClosestStackValue(final TimeSeriesArray stackValues, final long time, float value) {
        final int index = stackValues.indexOfTime(time);
        if (index == -1)
            stackValues.put(time, value);
        else {
            final float stackedValue = stackValues.getValue(index);
            if (!Float.isNaN(stackedValue))
                value += stackedValue;
            stackValues.put(time, value);
        }
        return value;
    }

    /**
     * Classifies the click height against pixel bands just past each subplot's lower range bound:
     * 1 to 4 gives 2, 4 to 8 gives 1, 7 to 12 gives 3, all bounds exclusive.
     */
    private int getClosestFlagBar(final Point2D point) {
        int type = 0;
        for (int i = 0; i < plot.getSubplots().size(); i++) {
            final ValueAxis rangeAxis = ((XYPlot) plot.getSubplots().get(i)).getRangeAxis();
            // If the plot holds more subplots than the rendering info, the result is 0 at once.
            if (i >= chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotCount())
                return 0;
            final Rectangle2D dataArea = scale(chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(i).getDataArea());
            final double bottom = rangeAxis.valueToJava2D(rangeAxis.getRange().getLowerBound(), dataArea, RectangleEdge.LEFT);
            // Bands are checked for every subplot, so a later subplot's match replaces an earlier
            // one, and in the overlap just above 7 the last test wins with 3.
            if (point.getY() > bottom + 1 && point.getY() < bottom + 4)
                type = 2;
            if (point.getY() > bottom + 4 && point.getY() < bottom + 8)
                type = 1;
            if (point.getY() > bottom + 7 && point.getY() < bottom + 12)
                type = 3;
        }
        return type;
    }
}
