/*
 * Shows time series in a chart with one subplot per plot key, and turns mouse clicks into
 * selections and listener events. Each subplot index selects an entry in plotKeys and its series
 * in the left-axis and right-axis maps. On a left-button release, the click point is mapped to a
 * subplot, and the nearest plotted point is found within a pixel margin. The selection and
 * listeners are updated, then the shared cursorTime is stored. Last, the cursor markers, the
 * selected date tick and the per-series value ticks all move to cursorTime. Subplot areas from the
 * rendering info pass through scale, and mouse points through unscale, before they are compared.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.api.ChartSerializer;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.SelectedTimeStepsBuilder;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.DateAxisPlus;
import nl.ixvodex.libx.jfreechart.EditableValueMarker;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;

public class TimeSeriesChartBean extends JPanel
        implements ChartSerializer {
    /**
     * Date format used for the selected date tick.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

    /**
     * For every plot a map of TsArrays per plot key.
     */
    private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey = null;
    /**
     * Series drawn against the second range axis (index 1) of the subplot for the same key; a
     * series is looked up here only when its header is not in the left-axis map.
     */
    private Map<Object, TimeSeriesArrays> rightArraysPerPlotKey = null;

    /**
     * Entry i belongs to subplot i of plot; every lookup from a subplot index to series relies on
     * this order.
     */
    private Object[] plotKeys = null;
    private ChartPanelPlus chartPanel = null;


    /**
     * Can a series be selected in the chart, false is default.
     */
    private boolean allowedTimeSeriesSelectionInChart = false;

    /**
     * When set, the next left-button release that the chart does not handle is swallowed and the
     * flag reset, so that release neither selects a series nor fires click listeners.
     */
    private boolean editPeriodRectangleDrawn = false;

    /**
     * Cursor ticks on the axes are drawn only while cursorTime lies inside this period.
     */
    private Period zoomedPeriod = Period.NEVER;

    /**
     * Series colours keyed by series header.
     */
    private Map colors = new HashMap();
    /**
     * True plots raw values; false adds each series' local datum as an offset. A per-series
     * override from chartOptions inverts it for the click search and the value ticks.
     */
    private boolean datumLocal = true;
    private XYPlotPlus[] subPlots = null;
    private CombinedDomainXYPlotPlus plot;
    private ValueAxis xAxis;
    private final ChartOptions chartOptions;

    private final Listeners<TimeSeriesArrays> selectionChangeListeners = new Listeners();
    /**
     * Fired on most left-button releases in a scalar chart, not only double clicks, and the series
     * in the event may be null.
     */
    private final Listeners<ChartClickEvent> seriesDoubleClickedListeners = new Listeners();
    private final Listeners<PlotClickEvent> plotClickedListeners = new Listeners();
    private JFreeChartPlus chart;

    // basic info
    private boolean scalarPlot = true;

    /**
     * Any type other than SCALAR sends clicks to plotClickedListeners and skips the nearest-point
     * search.
     */
    private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;
    private final SelectedTimeStepsBuilder selectedTimeStepBuilder = new SelectedTimeStepsBuilder();
    private boolean altDownDuringLastMouseEvent = false;
    /**
     * Time shown by the cursor markers; Long.MIN_VALUE stands for no time. It is written by each
     * scalar click and read by updateCursorMarkers.
     */
    private long cursorTime = Long.MIN_VALUE;
    private boolean centerXAxisLabelsBetweenTicks = false;
    private DateTickUnit dateMinorTickUnit = null;
    private TimeSeriesArrays selectedSeries = null;
    private boolean editingMode = false;
    private final Locale languageLocale;
    /**
     * Pixel distance within which a plotted point counts as clicked; beyond it no series is
     * returned.
     */
    private double toolTipMargin = 30;

    /**
     * Integer.MIN_VALUE means no position was given, and axes other than DateAxisPlus are left
     * alone. The unit conversion throws for units other than second through year.
     */
    private void setDateTickMarkPosition( TimeUnit timeUnit, int position ) {
        if( position == Integer.MIN_VALUE ) {
            return;
        }

        if( !( xAxis instanceof DateAxisPlus ) ) {
            return;
        }

        ( ( DateAxisPlus ) xAxis ).setTickMarkPosition( convertTimeUnitToCalendarUnit( timeUnit ), position );
    }

    /**
     * HOUR maps to HOUR_OF_DAY, the 24-hour field. Any unit outside second, minute, hour, day,
     * month and year throws UnsupportedOperationException.
     */
    private static int convertTimeUnitToCalendarUnit( final TimeUnit timeUnit ) {
        if( TimeUnit.SECOND == timeUnit ) {
            return Calendar.SECOND;
        }
        else if( TimeUnit.MINUTE == timeUnit ) {
            return Calendar.MINUTE;
        }
        else if( TimeUnit.HOUR == timeUnit ) {
            return Calendar.HOUR_OF_DAY;
        }
        else if( TimeUnit.DAY == timeUnit ) {
            return Calendar.DAY_OF_MONTH;
        }
        else if( TimeUnit.MONTH == timeUnit ) {
            return Calendar.MONTH;
        }
        else if( TimeUnit.YEAR == timeUnit ) {
            return Calendar.YEAR;
        }
        else {
            throw new UnsupportedOperationException( "TimeUnit type " + timeUnit.getName() + " not supported! " );
        }
    }

    /**
     * Same six units as convertTimeUnitToCalendarUnit, mapped to DateTickUnit constants; other
     * units throw.
     */
    private static int convertTimeUnitToDateTickUnit( final TimeUnit timeUnit ) {
        if( TimeUnit.SECOND == timeUnit ) {
            return DateTickUnit.SECOND;
        }
        else if( TimeUnit.MINUTE == timeUnit ) {
            return DateTickUnit.MINUTE;
        }
        else if( TimeUnit.HOUR == timeUnit ) {
            return DateTickUnit.HOUR;
        }
        else if( TimeUnit.DAY == timeUnit ) {
            return DateTickUnit.DAY;
        }
        else if( TimeUnit.MONTH == timeUnit ) {
            return DateTickUnit.MONTH;
        }
        else if( TimeUnit.YEAR == timeUnit ) {
            return DateTickUnit.YEAR;
        }
        else {
            throw new UnsupportedOperationException( "TimeUnit type " + timeUnit.getName() + " not supported! " );
        }
    }

    /**
     * @param dateMinorTickUnit set number of units between ticks, must not be null
     */
    public void setDateMinorTickUnit( DateTickUnit dateMinorTickUnit ) {
        if( dateMinorTickUnit == null ) {
            throw new IllegalArgumentException( "dateTickUnit == null" );
        }
        // Stored even when there is no x axis yet or it is not a DateAxisPlus; only a DateAxisPlus
        // gets the value right away.
        this.dateMinorTickUnit = dateMinorTickUnit;
        if( xAxis != null && xAxis instanceof DateAxisPlus ) {
            ( ( DateAxisPlus ) xAxis ).setMinorTickUnit( this.dateMinorTickUnit );
        }
    }

    /**
     * @param centerXAxisLabelsBetweenTicks the centerXAxisLabelsBetweenTicks to set
     */
    public void setCentreDateLabelsBetweenTicks( final boolean centerXAxisLabelsBetweenTicks ) {
        this.centerXAxisLabelsBetweenTicks = centerXAxisLabelsBetweenTicks;
        if( xAxis != null && xAxis instanceof DateAxisPlus ) {
            ( ( DateAxisPlus ) xAxis ).setCenterLabelsBetweenTicks( this.centerXAxisLabelsBetweenTicks );
        }
    }

    /**
     * Returns null when no colour map exists or the header has no entry.
     */
    public Color getTimeSeriesArrayColor( final TimeSeriesArray tsArray ) {
        if( colors == null ) {
            return null;
        }
        return ( Color ) colors.get( tsArray.getHeader() );
    }

    /**
     * Handles a released mouse button: double clicks, selection of the clicked series and edit clicks.
     *
     * @param e MouseEvent
     */
    private void mouseReleasedListener( MouseEvent e ) {
        // A release already consumed by another handler is ignored completely.
        if( e.isConsumed() ) {
            return;
        }

        // A popup-trigger release is consumed but not returned from here; it only stops below if
        // it is not a left-button release.
        if( e.isPopupTrigger() ) {
            e.consume();
        }

        if( !SwingUtilities.isLeftMouseButton( e ) ) {
            return;
        }

        // A plain double click goes to the chart and the threshold colour code, and then also
        // continues through the single-click logic below.
        if( e.getClickCount() == 2 && !e.isControlDown() ) {
            chart.handleDoubleClick( e.getX(), e.getY(), chartPanel.getChartRenderingInfo() );
            changeThresholdColor( new Point( e.getX(), e.getY() ) );
        }

        // Recorded before the chart may claim the click, so it reflects every left-button release.
        this.altDownDuringLastMouseEvent = e.isAltDown();

        //chart generated event
        if( chart.handleClick( e.getX(), e.getY(), chartPanel.getChartRenderingInfo(), e.isControlDown() ) ) {
            return;
        }

        if( editPeriodRectangleDrawn ) {
            editPeriodRectangleDrawn = false;
            return;
        }

        // Non-scalar charts fire only a plot click event (when one is built) and never move the
        // cursor markers.
        if( currentTimeSeriesType != TimeSeriesArray.Type.SCALAR ) {
            PlotClickEvent plotClickEvent = getNonScalarPlotClickEvent( e );
            if( plotClickEvent != null ) {
                plotClickedListeners.fire( plotClickEvent );
            }
            return;
        }

        // if time not null find the closest series, if found, fire that time series clicked Listeners
        long[] clickedTime = new long[ 1 ];
        // One-element arrays act as out-parameters for the time and value found by the search
        // helpers.
        double[] clickedValue = new double[ 1 ];
        // Copied into a throwaway array, so the per-series datum override in getClosestArray does
        // not change the field.
        boolean datumLocal = this.datumLocal;
        Point mp = e.getPoint();

        TimeSeriesArray clickedArray = getClosestArray( mp, clickedTime, clickedValue, new boolean[]{ datumLocal }, new int[]{ getSubplotIndexFromPoint( mp ) } );
        // Set even when no series is near enough. The helper then returns the time of the
        // horizontally nearest point, or Long.MIN_VALUE outside any subplot.
        cursorTime = clickedTime[ 0 ];

        if( clickedArray != null ) {
            if( allowedTimeSeriesSelectionInChart ) {

                setSelection( new TimeSeriesArrays( clickedArray ) );
                selectionChangeListeners.fire( selectedSeries );
            }
            else {
                // With in-chart selection off, the click listeners receive a null series rather
                // than the nearest one.
                clickedArray = null;
            }
        }
        boolean eventFired = false;
        // In editing mode, time and value are recomputed for each selected series (snapped to its
        // time step), overwriting the values found by the nearest-point search.
        if( editingMode && selectedSeries != null ) {

            for( int i = 0; i < selectedSeries.size(); i++ ) {
                TimeSeriesArray series = selectedSeries.get( i );

                this.getValuesFromPoint( mp, series, clickedTime, clickedValue );

                // Long.MIN_VALUE means the point is outside every subplot or the series is on
                // neither axis map. Any drag is stopped and the selected time steps are rebuilt.
                if( clickedTime[ 0 ] == Long.MIN_VALUE ) {
                    selectedTimeStepBuilder.getSelectedTimeSteps().stopDraggingPoint( false );

                    selectedTimeStepBuilder.rebuild( subPlots, plotKeys, leftArraysPerPlotKey );
                }
                else {
                    int plotIndex = getSubplotIndexFromPoint( mp );
                    selectedTimeStepBuilder.handleClick( clickedTime, series, plotIndex, subPlots[ plotIndex ] );
                    // The Ctrl flag is true only when CTRL_DOWN_MASK is the sole extended
                    // modifier; for example, Ctrl held with Shift gives false.
                    seriesDoubleClickedListeners.fire( new ChartClickEvent( series, clickedTime[ 0 ], ( float ) clickedValue[ 0 ], e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK ) );
                    eventFired = true;
                }
            }
        }

        // Fired once for the click when no selected series produced an event in editing mode, with
        // the series chosen above (possibly null).
        if( !eventFired ) {
            seriesDoubleClickedListeners.fire( new ChartClickEvent( clickedArray, clickedTime[ 0 ], ( float ) clickedValue[ 0 ], e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK ) );
        }

        // Runs at the end of every scalar click, so markers follow cursorTime even when nothing
        // was selected.
        updateCursorMarkers();
    }

    private int getSubplotIndexFromPoint( Point mp ) {
        return getSubplotIndexFromPoint( new Point2D.Double( mp.getX(), mp.getY() ) );
    }

    /**
     * The panel point is unscaled into rendering-info coordinates; the result is -1 when the point
     * lies in no subplot.
     */
    private int getSubplotIndexFromPoint( Point2D.Double mp ) {
        Point2D unscaledMp = unscale( mp );
        return chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex( unscaledMp );
    }

    /**
     * Skipped before any plot keys exist and for non-scalar charts.
     */
    private void updateCursorMarkers() {
        if( plotKeys == null ) {
            return;
        }
        if( !scalarPlot ) {
            return;
        }

        for( int i = 0; i < plotKeys.length; i++ ) {
            Object plotKey = plotKeys[ i ];

            CombinedDomainXYPlotPlus combinedPlot = plot;
            // Relies on subplots being in the same order as plotKeys.
            XYPlot xYPlot = ( XYPlot ) combinedPlot.getSubplots().get( i );

            // Only editable foreground domain markers follow the cursor; other domain markers keep
            // their values.
            for( Object marker : xYPlot.getDomainMarkers( Layer.FOREGROUND ) ) {
                if( marker instanceof EditableValueMarker ) {
                    ( ( EditableValueMarker ) marker ).setValue( cursorTime );
                }
            }

            TimeSeriesArrays leftAxisArrays = leftArraysPerPlotKey.get( plotKey );
            if( leftAxisArrays != null && scalarPlot ) {
                updateFixedTicks( cursorTime, xYPlot, leftAxisArrays );
                // The domain axis is shared, so the selected date tick is set once for each
                // subplot that has left-axis series.
                addDateTick( leftAxisArrays );
            }
        }
    }

    /**
     * The tick colour comes from the first left-axis series, or is blue when that list is empty.
     */
    private void addDateTick( TimeSeriesArrays leftAxisArrays ) {
        DateAxisPlus dateAxis;
        ValueAxis xAxis = plot.getDomainAxis();
        if( !( xAxis instanceof DateAxisPlus ) ) {
            return;
        }
        else {
            if( zoomedPeriod.contains( cursorTime ) ) {
                dateAxis = ( DateAxisPlus ) xAxis;

                Color col = Color.BLUE;
                if( !leftAxisArrays.isEmpty() ) {
                    col = getColor( leftAxisArrays.get( 0 ) );
                }

                dateAxis.setSelectedDateTick( cursorTime, dateFormat, col );
            }
        }
    }

    private void updateFixedTicks( long cursorTime, XYPlot xYPlot, TimeSeriesArrays leftAxisArrays ) {
        NumberAxisPlus fixedTicksAxis;
        if( !( xYPlot.getRangeAxis( 0 ) instanceof NumberAxisPlus ) ) {
            return;
        }
        else {
            fixedTicksAxis = ( NumberAxisPlus ) xYPlot.getRangeAxis( 0 );
            // Cleared before the period check, so old ticks vanish even when the cursor moves
            // outside the zoomed period.
            fixedTicksAxis.clearFixedTicks();

            if( zoomedPeriod.contains( cursorTime ) ) {
                Color col = Color.BLUE;
                int index;
                boolean ld = this.datumLocal;
                float datumDiff = 0;
                if( !leftAxisArrays.isEmpty() ) {


                    // The datum choice comes from the first series only and is applied to every
                    // series of the axis.
                    Boolean dsOverrulingDat = chartOptions.getOverrulingGlobalDatum( leftAxisArrays.get( 0 ) );
                    if( dsOverrulingDat != null ) {
                        ld = !dsOverrulingDat.booleanValue();
                    }
                    // For example, with the datum not local and a local datum of 2.5, a series
                    // value of 10 gets a tick at 12.5.
                    datumDiff = ld ? 0.0f : getLocalDatum( leftAxisArrays.get( 0 ).getHeader() );
                }

                TimeSeriesArray arrForTick;
                for( int j = 0, arrSize = leftAxisArrays.size(); j < arrSize; j++ ) {
                    arrForTick = leftAxisArrays.get( j );
                    if( !arrForTick.isEmpty() ) {
                        col = getColor( arrForTick );
                        // Each non-empty series gets one tick, at its sample closest to the cursor
                        // time, formatted with that series' precision.
                        index = arrForTick.closestIndexOfTime( cursorTime );
                        if( index != -1 ) {

                            fixedTicksAxis.addFixedTick( datumDiff + arrForTick.getMaxFloatValue( index ), col, chartOptions.getPrecision( arrForTick ) );
                        }
                    }
                }
            }
        }
    }

    private NumberFormat getNumberFormat( final TimeSeriesArray series, boolean noRatingDisplay ) {
        // The flag selects the plain precision when true and the rating precision when false.
        final NumberFormat precision = TimeSeriesDisplayUtils.getNumberFormat( noRatingDisplay ? chartOptions.getPrecision( series ) : chartOptions.getRatingPrecision( series ), languageLocale );
        return precision;
    }

    /**
     * Get time and value from the mouse position. It corrects for bar style.
     * Or when not given a series the coordinates in the mouse position are used.
     *
     * @param mp        A point in the plot area.
     * @param series    Is used to calculate correct time/value of a barstyle series. When null the values in the mouse position are used.
     * @param timeBuf   The time calculated from the mouse position.
     * @param valuesBuf The value calculated from the mouse position. The current ValueAxis is used.
     */
    private void getValuesFromPoint( final Point mp, TimeSeriesArray series, long[] timeBuf, double[] valuesBuf ) {

        int subplotIndex = getSubplotIndexFromPoint( mp );
        // Outside every subplot, only the time buffer is marked with Long.MIN_VALUE; the value
        // buffer keeps its old content.
        if( subplotIndex == -1 ) {
            timeBuf[ 0 ] = Long.MIN_VALUE;
            return;
        }

        final ChartRenderingInfo info = chartPanel.getChartRenderingInfo();

        // The subplot data area is scaled into panel coordinates so it matches the mouse point.
        Rectangle2D areaFixed = scale( info.getPlotInfo().getSubplotInfo( subplotIndex ).getDataArea() );
        XYPlot subplot = ( XYPlot ) ( plot.getSubplots().get( subplotIndex ) );

        // Without a series, the raw axis values under the mouse are returned with no snapping.
        if( series == null ) {
            timeBuf[ 0 ] = ( long ) this.xAxis.java2DToValue( mp.getX(), areaFixed, RectangleEdge.TOP );
            valuesBuf[ 0 ] = subplot.getRangeAxis().java2DToValue( mp.getY(), areaFixed, RectangleEdge.LEFT );
            return;
        }

        // search the correct rangeAxis
        ValueAxis rangeAxis = null;
        Object plotKey = plotKeys[ subplotIndex ];
        // The left-axis map is checked first, so a header present in both maps uses the left axis.
        if( leftArraysPerPlotKey.get( plotKey ).containsHeader( series.getHeader() ) ) {
            rangeAxis = subplot.getRangeAxis();

        }
        else if( rightArraysPerPlotKey.get( plotKey ).containsHeader( series.getHeader() ) ) {
            rangeAxis = subplot.getRangeAxis( 1 );
        }

        if( rangeAxis == null ) {
            timeBuf[ 0 ] = Long.MIN_VALUE;
            return;
        }

        valuesBuf[ 0 ] = rangeAxis.java2DToValue( mp.getY(), areaFixed, RectangleEdge.LEFT );
        double timeValue = this.xAxis.java2DToValue( mp.getX(), areaFixed, RectangleEdge.TOP );
        // Bar style is taken from the first selected series, not from the series passed in.
        boolean barStyle = ( selectedSeries != null && ( !selectedSeries.isEmpty() ) && chartOptions.getSeriesLineStyle( selectedSeries.get( 0 ) ).equals( "bar" ) );

        // Regular series snap with nextTime in bar style and nearestTime otherwise; irregular
        // series keep the unsnapped time under the mouse.
        if( series.getTimeStep().isRegular() ) {
            if( barStyle ) {
                timeBuf[ 0 ] = series.getTimeStep().nextTime( ( long ) timeValue );
            }
            else {
                timeBuf[ 0 ] = series.getTimeStep().nearestTime( ( long ) timeValue );
            }

        }
        else {
            timeBuf[ 0 ] = ( long ) timeValue;
        }
    }

    /**
     * Take plotkeys of canvas and compare mousePos to the plotKeys set outside canvas
     * param timeBuf A one element long array that will contain the time at which the function found the closest point
     */
    private TimeSeriesArray getClosestArray( final Point2D mp, final long[] timeBuf, double[] yValuesBuf, final boolean[] datumLocal, final int[] plotIndexBuf ) {
        // The subplot index comes from the caller rather than from the point.
        int subplotIndex = plotIndexBuf[ 0 ];
        if( subplotIndex == -1 ) {
            timeBuf[ 0 ] = Long.MIN_VALUE;
            return null;
        }

        final ChartRenderingInfo info = chartPanel.getChartRenderingInfo();

        Rectangle2D areaFixed = scale( info.getPlotInfo().getSubplotInfo( subplotIndex ).getDataArea() );

        XYPlot subplot;
        // An index past the subplot list returns null and leaves timeBuf unchanged.
        if( subplotIndex < plot.getSubplots().size() ) {
            subplot = ( XYPlot ) ( plot.getSubplots().get( subplotIndex ) );
        }
        else {
            return null;
        }

        Object plotKey = plotKeys[ subplotIndex ];
        ValueAxis leftAxis = subplot.getRangeAxis();
        ValueAxis rightAxis = null;
        if( subplot.getRangeAxisCount() > 1 ) {
            rightAxis = subplot.getRangeAxis( 1 );
        }

        // combine the arrays of the left and the right axis
        TimeSeriesArrays leftAxisArrays = getTimeSeriesArrays( plotKey, true );
        TimeSeriesArrays rightAxisArrays = getTimeSeriesArrays( plotKey, false );

        if( rightAxisArrays != null && !rightAxisArrays.isEmpty() ) {
            // Right-axis series are appended so one loop covers both axes; rightAxisArrays is
            // still used below to pick the axis for each series.
            leftAxisArrays.addAll( rightAxisArrays );
        }

        if( !leftAxisArrays.isEmpty() ) {
            // The override of the first combined series decides the datum for all of them and is
            // written back to the caller's buffer.
            Boolean dsOverruling = chartOptions.getOverrulingGlobalDatum( leftAxisArrays.get( 0 ) );
            if( dsOverruling != null ) {
                datumLocal[ 0 ] = !dsOverruling;
            }
        }

        TimeSeriesArray posValues = null;
        TimeSeriesArray negValues = null;

        // For stacked plots, positive and non-positive values are summed in separate accumulators,
        // each sized for the number of unique times.
        if( !leftAxisArrays.isEmpty() && chartOptions.isStackPlot( plotKey ) ) {
            posValues = new TimeSeriesArray( new TextHeader( "posStackValues" ), IrregularTimeStep.INSTANCE, leftAxisArrays.countUniqueTimes() );
            negValues = new TimeSeriesArray( new TextHeader( "negStackValues" ), IrregularTimeStep.INSTANCE, leftAxisArrays.countUniqueTimes() );
        }

        // Two minima are tracked: the full pixel distance decides the clicked series, and the
        // horizontal distance alone gives a fallback time.
        double oldMinDistance = Double.MAX_VALUE;
        double oldCheckTimeMinDistance = Double.MAX_VALUE;

        TimeSeriesArray closestArray = null;
        long closestTime = Long.MIN_VALUE;
        long closestTimeCheck = Long.MIN_VALUE;

        double minimumDistance;

        for( int k = 0, arraysSize = leftAxisArrays.size(); k < arraysSize; k++ ) {
            final TimeSeriesArray arrp = leftAxisArrays.get( k );
            final float datum = datumLocal[ 0 ] ? 0.0f : getLocalDatum( arrp.getHeader() );
            for( int l = 0, valuesSize = arrp.size(); l < valuesSize; l++ ) {
                long time = arrp.getTime( l );

                // Only samples inside the visible domain range count.
                if( xAxis.getRange().contains( time ) ) {
                    double currentX = xAxis.valueToJava2D( time, areaFixed, RectangleEdge.TOP );

                    double currentCheckTimeMinDistance = Math.abs( mp.getX() - currentX );

                    if( currentCheckTimeMinDistance < oldCheckTimeMinDistance ) {
                        oldCheckTimeMinDistance = currentCheckTimeMinDistance;
                        closestTimeCheck = time;
                    }

                    // Non-scalar series still feed the horizontal fallback but can never be the
                    // clicked series.
                    if( arrp.isScalar() ) {
                        float value = arrp.getValue( l );

                        if( !Float.isNaN( value ) ) {

                            if( posValues != null ) {
                                // Zero counts as negative here, so it goes to the negative stack.
                                if( value > 0.0f ) {
                                    value = getClosestStackValue( posValues, time, value );
                                }
                                else {
                                    value = getClosestStackValue( negValues, time, value );
                                }
                            }
                            // The datum is added after stacking, so it shifts the stacked total.
                            value = value + datum;

                            double currentY;
                            if( rightAxis == null || !rightAxisArrays.containsHeader( arrp.getHeader() ) ) {
                                currentY = leftAxis.valueToJava2D( value, areaFixed, RectangleEdge.LEFT );
                            }
                            else {
                                currentY = rightAxis.valueToJava2D( value, areaFixed, RectangleEdge.RIGHT );
                            }

                            // Straight-line pixel distance. A strict less-than keeps the first
                            // sample found when two are equally close.
                            minimumDistance = mp.distance( currentX, currentY );

                            if( minimumDistance < oldMinDistance ) {
                                oldMinDistance = minimumDistance;
                                closestArray = arrp;
                                closestTime = time;
                            }
                        }
                    }
                }
            }
        }

        // The value under the mouse is read from the axis of the nearest series, or the left axis
        // when there is none.
        if( rightAxis == null || closestArray == null || !rightAxisArrays.containsHeader( closestArray.getHeader() ) ) {
            yValuesBuf[ 0 ] = leftAxis.java2DToValue( mp.getY(), areaFixed, RectangleEdge.LEFT );
        }
        else {
            yValuesBuf[ 0 ] = rightAxis.java2DToValue( mp.getY(), areaFixed, RectangleEdge.RIGHT );
        }

        // For example, with the nearest point 45 pixels away and a margin of 30, no series is
        // returned and the horizontally nearest time is reported instead.
        if( oldMinDistance > toolTipMargin ) {
            timeBuf[ 0 ] = closestTimeCheck;
            return null;
        }

        timeBuf[ 0 ] = closestTime;
        return closestArray;
    }

    /**
     * Returns the foreground threshold line nearest the point, or null when it is more than 10
     * pixels away or the point is in no subplot.
     */
    private ValueMarker getClosestThresholdMarker( final Point2D mp ) {

        Point2D unscaledMp = unscale( mp );

        int subPlotIndex = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex( unscaledMp );
        if( subPlotIndex == -1 ) {
            return null;
        }

        double[] minimumDistance = new double[ 1 ];
        final ValueMarker closestVMarker = getClosestThresholdLine( subPlotIndex, mp, minimumDistance );
        if( minimumDistance[ 0 ] > 10 ) {
            return null;
        }
        return closestVMarker;
    }

    /**
     * Only ValueMarkers in the foreground range layer are measured, always against the left range
     * axis. The X used is the mouse X, so each distance is purely vertical. With no markers,
     * minimumDistance stays Double.MAX_VALUE and the result is null.
     */
    private ValueMarker getClosestThresholdLine( final int plotIndex, final Point2D mp, double[] minimumDistance ) {

        if( minimumDistance == null || minimumDistance.length < 1 ) {
            throw new IllegalArgumentException( "minimumDistance == null || minimumDistance.length < 1" );
        }

        final ChartRenderingInfo info = chartPanel.getChartRenderingInfo();
        XYPlot subplot = ( XYPlot ) ( plot.getSubplots().get( plotIndex ) );
        ValueAxis rangeAxis = subplot.getRangeAxis();

        Rectangle2D areaFixed = scale( info.getPlotInfo().getSubplotInfo( plotIndex ).getDataArea() );

        double currentX = mp.getX();
        double currentY;

        ValueMarker closestMarker = null;
        double oldMinDistance = Double.MAX_VALUE;
        double newMinDistance;

        final Collection markers = subplot.getRangeMarkers( Layer.FOREGROUND );

        if( markers != null ) {
            for( Object marker : markers ) {
                if( marker instanceof ValueMarker ) {

                    currentY = rangeAxis.valueToJava2D( ( ( ValueMarker ) marker ).getValue(), areaFixed, RectangleEdge.LEFT );

                    newMinDistance = Math.abs( mp.distance( currentX, currentY ) );
                    if( newMinDistance < oldMinDistance ) {
                        oldMinDistance = newMinDistance;
                        closestMarker = ( ValueMarker ) marker;
                    }
                }
            }
        }

        minimumDistance[ 0 ] = oldMinDistance;

        return closestMarker;
    }
}
