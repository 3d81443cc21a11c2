/*
 * Fits a normal distribution to each time series and plots it as a line chart. calculateStatistics
 * clips each array to the zoom period, skips arrays without values and calls calculateStats. That
 * method derives a mean and standard deviation and samples the normal density into one series. It
 * also records both numbers in cachedStatistics for the tooltip. The clipped arrays that produced
 * a series are kept in cachedArrays, from which provideChartComponent and the caption methods take
 * the chart title and the axis and column captions.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.StatisticalTimeSeriesKey;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ZoomPeriodConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.framework.ChartFactory;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.data.function.NormalDistributionFunction2D;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class GaussianCurveFunction extends TimeSeriesStatisticalFunction implements DataSetBasedStatisticalFunction, ZoomPeriodConsumer {

    /**
     * Holds only the zoomed arrays that yielded a series, so titles and captions describe exactly
     * what is plotted.
     */
    private TimeSeriesArrays cachedArrays = null;
    /**
     * Maps each series key to {mean, standard deviation}; filled by calculateStats, read by the
     * tooltip and cleared at the start of each calculateStatistics.
     */
    private HashMap<Comparable, double[]> cachedStatistics = null;
    private NumberFormat numberFormat = null;
    private Period zoomPeriod = null;

    public GaussianCurveFunction(FunctionType functionType) {
        super( functionType, 0L, false );

        cachedStatistics = new HashMap();
        // Tooltip numbers use the default locale with at most three fraction digits.
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits( 3 );
    }

    /**
     * No per-dataset preparation is needed.
     */
    public void init( TimeSeriesArrays timeSeriesArrays ) {}

    /**
     * Returns null when nothing was plotted; the dataset must be the XYSeriesCollection built by
     * calculateStatistics.
     */
    public JComponent provideChartComponent( Dataset dataset, Map<Comparable, Color> keyColorMap, int widgetCount ) {
        if (cachedArrays == null || cachedArrays.isEmpty())
            return null;

        return ChartFactory.createXYLineChart( getChartTitle( cachedArrays ),
											   getXAxisCaption(),
                                               getYAxisCaption(),
                                               (XYSeriesCollection)dataset,
                                               xyToolTipGenerator,
                                               keyColorMap,
											   legendItemLabelGenerator);
    }

    /**
     * Every point of a series shows the same text, that series' mean and deviation; e.g. a mean of
     * 12.3456 and a deviation of 0.5 read as "mean = 12.346, stdDev = 0.5" in an English locale.
     */
    private final StandardXYToolTipGenerator xyToolTipGenerator = new StandardXYToolTipGenerator() {
        public String generateToolTip( XYDataset dataset, int serie, int item ) {
            double[] doubles = cachedStatistics.get( dataset.getSeriesKey( serie ) );
            return MessageFormat.format( "mean = {0}, stdDev = {1}", numberFormat.format( doubles[ 0 ] ), numberFormat.format( doubles[ 1 ]) );
        }
    };

    private final XYSeriesLabelGenerator legendItemLabelGenerator = (dataset, series) -> ( (StatisticalTimeSeriesKey)dataset.getSeriesKey( series ) ).getShortName();

    /**
     * Each array is clipped to the zoom period first; completely missing ones are skipped, so they
     * neither add a series nor appear in cachedArrays.
     */
    public Dataset calculateStatistics( TimeSeriesArrays timeSeriesArrays, String stateSnapshot ) {
        cachedStatistics.clear();
		if (timeSeriesArrays == null) {
            cachedArrays = null;
            return null;
        }
        cachedArrays = new TimeSeriesArrays( timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size() );
        XYSeriesCollection combinedDataset = new XYSeriesCollection();
        for ( int i = 0, size = timeSeriesArrays.size(); i < size; i++ ) {
            TimeSeriesArray subArray = timeSeriesArrays.get( i ).subArray( zoomPeriod );
            if (subArray.isCompletelyMissing()) {
                continue;
            }
            // calculateStats wraps its single series in a collection; only that series is moved
            // into the combined collection.
            combinedDataset.addSeries( (( XYSeriesCollection ) calculateStats( subArray )).getSeries( 0 ) );
            cachedArrays.add( subArray );
        }
        return combinedDataset;
    }

    public IntervalXYDataset calculateStats( TimeSeriesArray input ) {

        // Create an array with all the values
        float[] values = input.toFloatArray();

        // Calculate a mean, standard deviation, and a normal distribution function
        float mean = FloatArrayUtils.meanSkipNaN( values );
        // The deviation is computed over the segments returned by the
        // reliable-or-doubtful-or-missing segment iterator across the whole array.
        double stdDev = StatisticFunctions.STANDARD_DEVIATION_SKIP_NAN.calc
            ( values, TimeSeriesUtils.createReliableOrDoubtfulOrMissingSegmentIterator( input, 0, input.size() ) );
        // A NaN or non-positive deviation is replaced by 1 so a curve can still be drawn.
        if( Double.isNaN( stdDev ) || stdDev <= 0 ) // if only inconsistent or equal values
            stdDev = 1;
        NormalDistributionFunction2D normalDistributionFunction2D = new NormalDistributionFunction2D( mean, stdDev );

        // Add it to the XYSeriesCollection
        StatisticalTimeSeriesKey key = getKey( ( FewsTimeSeriesHeader ) input.getHeader() );
        // Stored under the same key as the series so the tooltip lookup by series key finds it.
        cachedStatistics.put( key, new double[] { mean, stdDev } );
        XYSeries series = new XYSeries( key );
        double limit = 4;
        // Samples the density from 4 standard deviations below the mean up to just under 4 above,
        // in steps of 0.2; e.g. a mean of 10 and a deviation of 2 start at x = 2 and advance x by
        // 0.4 per point.
        for ( double j = -limit ; j < limit; j = j+0.2 ) {
            double x = mean + j * stdDev;
            series.add( x, normalDistributionFunction2D.getValue( x ) );
        }
        XYSeriesCollection dataset = new XYSeriesCollection( series );
        return dataset;
    }

    /**
     * Adds the parameter name when all cached arrays share one, and the unit in brackets when they
     * share one. E.g. two arrays with the same name but units m and cm give just the name with a
     * trailing space, and mixed names and units give an empty string.
     */
    private String getXAxisCaption() {
        List parameterNames = new ArrayList();
        List parameterSet = new ArrayList();
        StringBuilder name = new StringBuilder( 16 );

        if (cachedArrays == null || cachedArrays.isEmpty())
            return null;

        // XXX or simply create a set...
        for ( int i = 0; i < cachedArrays.size(); i++ ) {
            TimeSeriesHeader header = cachedArrays.get( i ).getHeader();
            // Every distinct parameter name and every distinct unit is collected.
            if (!parameterNames.contains( header.getParameterName() ) ) {
                parameterNames.add( header.getParameterName() );
            }

            if(!parameterSet.contains( header.getUnit()))
                parameterSet.add( header.getUnit());
        }

        if (parameterNames.size() == 1) {
            name.append( parameterNames.get( 0 ) ).append( ' ' );
        }

        if(parameterSet.size() == 1) {
            name.append( '(' ).append( parameterSet.get( 0 )).append( ')' );
        }
        return name.toString();
    }

    private static String getYAxisCaption() {
        return MESSAGES.getString( "yaxis.Probability" );
    }

    /**
     * For the value column, the parameter name and unit come from the opposite header when given,
     * else from the first plotted array. Any other key, or no plotted array, gets the localized
     * Gaussian caption, plus the superclass caption when an opposite header is given.
     */
    public String getColumnCaption( Comparable key, TimeSeriesHeader oppositeHeader ) {

        if ( key.equals( "X Value" ) && cachedArrays != null && !cachedArrays.isEmpty() ) {
            TimeSeriesHeader timeSeriesHeader = oppositeHeader != null ? oppositeHeader : cachedArrays.get( 0 ).getHeader();
            String parameterName = FewsInstance.getEnvironment().getIdNameDescription( timeSeriesHeader.getParameterId(),
                                                                                       timeSeriesHeader.getParameterName(), null);
            return "\n" + parameterName + "\n(" + timeSeriesHeader.getUnit() + ")";
        }
        else {
            String captionText = MESSAGES.getString( "gaussian.caption" );
            if ( oppositeHeader == null )
                return captionText;
            return captionText + "\n" + super.getColumnCaption( key, oppositeHeader );
        }
    }

    public void setZoomPeriod( Period zoomPeriod ) {
        this.zoomPeriod = zoomPeriod;
    }
}
