/*
 * Shows one objective analyzer set as a time series chart in a titled panel. displaySetData
 * replaces any previous chart bean with a new one, then builds the series, the peak markers and
 * the title. updateSetData keeps the current bean's peak markers and title and reloads only the
 * series, so displaySetData must have run at least once before it. The series are added in a fixed
 * order: the input series, then the target line and any limit lines, then the output series.
 * initialize supplies the display options that each new chart listener receives, so it belongs
 * before the first displaySetData.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class ObjectiveAnalyzerGraphPanel extends JPanel
{
    private static final SimpleDateFormat systemTimeDateFormat = new SimpleDateFormat( "dd-MM-yyyy HH:mm" );
    private static final SimpleDateFormat histSystemTimeDateFormat = new SimpleDateFormat( "dd-MM-yyyy" );
    private SimpleDateFormat xAxisDateFormat = new SimpleDateFormat( "HH:mm" );
    private TimeSeriesChartBean timeSeriesChartBean = null;
    private TimeSeriesDisplayOptions timeSeriesDisplayOptions = null;

    public ObjectiveAnalyzerGraphPanel()
    {
        init();
    }

    private void init()
    {
        setLayout( new BorderLayout() );
        setBorder( FewsDialogUtil.getTitledRaisedBorder( "" ) );
    }

    public void clear()
    {
        // The old bean is taken off the panel so that the newly created bean is the only chart in
        // the CENTER region.
        if( timeSeriesChartBean != null )
        {
            remove( timeSeriesChartBean );
        }
    }

	public void initialize( TimeSeriesDisplayOptions timeSeriesDisplayOptions )
    {
        this.timeSeriesDisplayOptions = timeSeriesDisplayOptions;
        }

    public void displaySetData( boolean historicalMode, long displayTime, long systemTime, Period chartViewPeriod, ObjectiveAnalyzerSet objectiveAnalyzerSet, ObjectiveAnalyzerConfiguration objectiveAnalyzerConfiguration )
    {
        // A new chart bean is created on every call, so the one from the last call is removed
        // first.
        clear();

        // The arrays to display within the chart.
        TimeSeriesArrays timeSeriesArrays = getArraysToDisplay( displayTime, objectiveAnalyzerSet );

        // All time markers which should be drawn on chart.
        long[] peakTimes = getPeakTimes( objectiveAnalyzerSet );

        // initialize the title
        String strHeaderTime;
        // Historical mode titles the chart with the whole day of the view period's start in
        // day-month-year form, while live mode shows the display time down to the minute.
        if( historicalMode )
        {
            long time = ObjectiveAnalyzerUtil.timeToWholeDay( chartViewPeriod.getStartTime() );
            strHeaderTime = histSystemTimeDateFormat.format( new Date( time ) );
        }
        else
        {
            strHeaderTime = systemTimeDateFormat.format( new Date( displayTime ) );
            }
        // Only the first location of the input set appears in the title, so the set must have at
        // least one location.
        Location location = objectiveAnalyzerSet.getInputTimeSeriesSet().getLocations().get( 0 );
        String chartTitle = objectiveAnalyzerSet.getName() + "  (" + location.getId() + ")             " + strHeaderTime;

        long chartBeanSystemTime = Long.MIN_VALUE;
        if( historicalMode )
        {
            chartBeanSystemTime = Long.MIN_VALUE;
        }
        else
        {
            chartBeanSystemTime = displayTime;
        }

        // Create the chart and add a chartBeanListener.
		timeSeriesChartBean = new TimeSeriesChartBean( chartViewPeriod, xAxisDateFormat, "local datum", "global datum" );
        ObjectiveAnalyzerChartBeanListener chartBeanListener = new ObjectiveAnalyzerChartBeanListener( timeSeriesDisplayOptions );
        timeSeriesChartBean.addListener( chartBeanListener );
        add( timeSeriesChartBean, BorderLayout.CENTER );

        // Build the chart.
        buildChart( historicalMode, displayTime, systemTime, peakTimes, chartTitle, timeSeriesArrays );
    }

    public void updateSetData( boolean historicalMode, long displayTime, long systemTime, ObjectiveAnalyzerSet objectiveAnalyzerSet )
    {
        // The markers come back from the bean under the same "timeZero" key that buildChart
        // writes, so peak markers survive the update without being recomputed.
        long[] peakTimes = timeSeriesChartBean.getTimeMarkerTimes( "timeZero" );
        // A bean that holds no peak markers returns null here, and the empty array keeps
        // buildChart working.
        if( peakTimes == null )
        {
            peakTimes = LongArrayUtils.EMPTY_ARRAY;
        }
        String title = timeSeriesChartBean.getTitle();

        // The arrays to display within the chart.
        TimeSeriesArrays timeSeriesArrays = getArraysToDisplay( displayTime, objectiveAnalyzerSet );
        buildChart( historicalMode, displayTime, systemTime, peakTimes, title, timeSeriesArrays );
    }

    /**
     * @return The arrays to display within the chart.
     */
    private TimeSeriesArrays getArraysToDisplay( long systemTime, ObjectiveAnalyzerSet objectiveAnalyzerSet )
    {
        // Input array
        TimeSeriesArrays timeSeriesArrays;
        if( objectiveAnalyzerSet.getInputTimeSeriesArray() != null )
            {
            // The initial capacity of 1 or 0 just matches whether an input series exists. Later
            // adds go past it.
            timeSeriesArrays = new TimeSeriesArrays( TimeSeriesHeader.class,1 );
            timeSeriesArrays.add( objectiveAnalyzerSet.getInputTimeSeriesArray() );
            }
        else
            {
            timeSeriesArrays = new TimeSeriesArrays( TimeSeriesHeader.class,0 );
            }

        // Target lines
        addTargetArrays( systemTime, objectiveAnalyzerSet, timeSeriesArrays );

        // Output array
        if( objectiveAnalyzerSet.getOutputTimeSeriesArray() != null )
        {
            timeSeriesArrays.add( objectiveAnalyzerSet.getOutputTimeSeriesArray() );
        }

        return timeSeriesArrays;
    }

    /**
     *  Builds the contents of the chart...
     */
    private void buildChart( boolean historicalMode, long displayTime, long systemTime, long[] peakTimes, String title, TimeSeriesArrays timeSeriesArrays )
    {
        // Set the time markers; the display time only outside historical mode.
        timeSeriesChartBean.putTimeMarker( "timeZero", peakTimes );
        timeSeriesChartBean.putTimeMarker( "systemTime", systemTime );
        if( !historicalMode )
        {
            timeSeriesChartBean.putTimeMarker( "displayTime", displayTime );
        }

        // Set the title of the chart.
        timeSeriesChartBean.setTitle( title );

        timeSeriesChartBean.setIncludeUnreliableValuesInAutoRange(false);

        // The chart is ready for input.
        timeSeriesChartBean.init( timeSeriesArrays );
        timeSeriesChartBean.updateUI();
    }

    /**
     * Expands each configured peak into up to three markers. Example: a peak at T with 2 h before
     * and 1 h after gives T-2h, T and T+1h. A period of zero or less adds no marker on that side.
     * With no peak series the result is an empty array.
     */
    private long[] getPeakTimes( ObjectiveAnalyzerSet set )
    {
        long[] peakTimes = new long[0];

        if( set.getPeakTimeSeriesArray() != null )
        {
            long[] peakTimesConfigured = set.getPeakTimeSeriesArray().toTimesArray();
            long perBefore = set.getPeakInfluencePeriodBefore();
            long perAfter = set.getPeakInfluencePeriodAfter();
            ArrayList list = new ArrayList();

            for( int i = 0; i < peakTimesConfigured.length; i++ )
            {
                if( perBefore > 0 )
                {
                    list.add( new Long( peakTimesConfigured[i] - perBefore ) );
                }
                list.add( new Long( peakTimesConfigured[i] ) );
                if( perAfter > 0 )
                {
                    list.add( new Long( peakTimesConfigured[i] + perAfter ) );
                }
            }
            peakTimes = new long[list.size()];
            for( int i = 0; i < list.size(); i++ )
            {
                peakTimes[i] = ( (Long) list.get( i ) ).longValue();
            }
        }
        return peakTimes;
    }

    /**
     * Add targetArrays to  TimeSeries.
     */
    private void addTargetArrays( long systemTime, ObjectiveAnalyzerSet objectiveAnalyzerSet, TimeSeriesArrays timeSeriesArrays )
    {
        // Main target series
        float targetValue = objectiveAnalyzerSet.getTarget();
        TimeSeriesArray targetArray = getTargetArray( systemTime, targetValue, "Target" );
        timeSeriesArrays.add( targetArray );

        // Target limit down
        if( objectiveAnalyzerSet.getTargetLimitDown() > 0 )
        {
            targetArray = getTargetArray( systemTime, targetValue - objectiveAnalyzerSet.getTargetLimitDown(), "TargetLimitDown" );
            timeSeriesArrays.add( targetArray );
        }

        // Target limit up
        if( objectiveAnalyzerSet.getTargetLimitUp() > 0 )
        {
            targetArray = getTargetArray( systemTime, targetValue + objectiveAnalyzerSet.getTargetLimitUp(), "TargetLimitUp" );
            timeSeriesArrays.add( targetArray );
        }
    }

    /**
     * Add a horizontal line to the TimeSeriesArrays.
     * @param systemTime Time when setting the target.
     * @param value The horizontal line's height.
     * @param key used in the legend.
     */
    private TimeSeriesArray getTargetArray( long systemTime, float value, String key )
    {
        TimeSeriesArray array = new TimeSeriesArray( new TextHeader( key ), IrregularTimeStep.INSTANCE, 0 );
        long time = systemTime - 10 * 24 * 3600 * 1000;
        array.putValue( time, value );
        time = systemTime + 10 * 24 * 3600 * 1000;
        array.putValue( time, value );
        return array;
    }
}
