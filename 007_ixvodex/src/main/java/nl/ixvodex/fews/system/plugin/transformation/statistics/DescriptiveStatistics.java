/*
 * Computes descriptive statistics such as min, max, mean, percentiles and quartiles over time
 * series. For a single array, evaluateStats cuts the input into periods. These are the configured
 * periods, either joined or seasonal, or the output time steps for block functions, or else the
 * whole input span. It computes one float per period for scalar series or one Coverage for
 * coverage series and writes them at the period start times. For an ensemble it takes the
 * statistic across members at each time, using reliable values only. Percentile, quartile and
 * periods set through the setters steer these paths.
 */
package nl.ixvodex.fews.system.plugin.transformation.statistics;

import java.util.Arrays;
import java.util.Date;

import nl.ixvodex.fews.system.plugin.transformation.TransformationUtils;
import nl.ixvodex.util.ArraySegmentIterator;
import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StatisticFunction;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.commons.math.stat.StatUtils;
import org.apache.commons.math.stat.descriptive.moment.Kurtosis;
import org.apache.commons.math.stat.descriptive.moment.Skewness;
import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math.stat.descriptive.rank.Median;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Descriptive Statistics based on the Apache Commons Math routines ('org.apache.commons.math.stat').
 */
public class DescriptiveStatistics extends Statistics
{
    private static final Logger log = LogManager.getLogger();

    /**
     * NaN means unset; the percentile functions throw until setPercentile has given a value.
     */
    private float percentile = Float.NaN; //DEFAULT Value
    /**
     * -1 means unset; the quartile function throws until setQuartile has given a value from 0 to
     * 4.
     */
    private int quartile = -1;
    /**
     * Null means no periods; a non-null value switches evaluateStats to period mode, joined or
     * seasonal according to the seasonal flag.
     */
    private Period[] periods = null;
    
    /**
     * 
     * @param statisticsFunction name of the statistical function
     * @param allowMissingVal whether unreliable values are included in the evaluation
     * @param seasonal is true, is timeseries values are seasonal
     * @param isEnsembleTS is true, is passed timeseries is ensemble timeseries
     * @param outputTimeStep
     */
    public DescriptiveStatistics( String statisticsFunction, boolean allowMissingVal, boolean seasonal, 
                                  boolean isEnsembleTS, long outputTimeStep)
    {
        super( statisticsFunction, allowMissingVal, seasonal, isEnsembleTS, outputTimeStep);
    }

    /**
     * Percentile given as percentage, and should be between 0 and 100
     */
    public void setPercentile( float percentile )
    {
        // NaN is refused because NaN is the marker for an unset percentile.
        if ( Float.isNaN( percentile ) )
        {
            throw new IllegalArgumentException( "Percentile should not be NAN " );
        }
        
        this.percentile = percentile;
    }

    /**
     * Value of quartile should be between 0 and 4
     */
    public void setQuartile( int quartile )
    {
        // Quartile 0 later yields the minimum and 1 to 4 yield the 25th to 100th percentile.
        if ( quartile < 0 || quartile > 4 )
        {
            throw new IllegalArgumentException( "Quartile should be within 0 and 4" );
        }
        
        this.quartile = quartile;
    }

    public void setPeriods( Period[] periods )
    {
        if ( periods == null || periods.length <= 0 )
        {
            throw new IllegalArgumentException( "Periods should not be NULL and atleast one valid  period should be passed" );
        }
        // The field is assigned before the ensemble check, so the periods stay stored even when
        // the exception below is thrown.
        this.periods = periods;
        if ( isEnsemble )
        {
            throw new RuntimeException( "Not Implemented: Ensembles with Periods (Season)" );
        }
    }

    /**
     * 
     * @param tsInArray Input timeseries Array
     * @param tsOutArray output timeseries array
     */
    @Override
    public void evaluateStats( TimeSeriesArray tsInArray, TimeSeriesArray tsOutArray )
    {
        // Builds a times array with one more entry than outputs. Values are computed per
        // consecutive pair of times and stamped at the first time of each pair.
        long[] timesArray = null;
        boolean hasPeriods = periods != null;

        if ( hasPeriods )
        {
            if ( !seasonal )
            {
                // Non-seasonal periods are joined into one evaluation. Two times give one output,
                // stamped at the first period's start. The second slot stays 0 and is dropped
                // later.
                timesArray = new long[ 2 ];
                timesArray[ 0 ] = periods[ 0 ].getStartTime();
            }
            else
            {
                // Seasonal periods get one output each, stamped at their start. For example, 3
                // periods give 4 slots and 3 outputs, and the unfilled fourth slot is dropped.
                timesArray = new long[ periods.length + 1 ];
                for ( int k = 0; k < periods.length; k++ )
                {
                    timesArray[ k ] = periods[ k ].getStartTime();
                }
                // Last time is not filled, it is dropped from the output times
            }
        }
        else if( isBlockFunction )// if Block function, this should be 'Inclusive' of start and end time
        {
            // Block functions use the output times. For example, output times 0, 10 and 20 give
            // two values, stamped at 0 and 10.
            timesArray = tsOutArray.toTimesArray();
        }
        else 
        {
            // This should become exclusive, I mean [ )
            if ( tsOutArray.getTimeStep().isRegular() && tsOutArray.indexOfTime( tsInArray.getEndTime() ) < 0 )
            {}
            // Without periods or block mode, the whole input span gives one value, stamped at the
            // input start time.
            timesArray = new long[]
            {
                tsInArray.getStartTime(), tsInArray.getEndTime()
            };
        }

        float[] floatValue = null;
        Coverage[] coverage = null;
        
        // Number of outputs; timesArray always holds at least two entries here, so size is at
        // least 1.
        int size = timesArray.length - 1;
        floatValue = new float[ size ];
        coverage = new Coverage[ size ];

        if ( hasPeriods && !seasonal )
        {
            // All periods are joined into a single evaluation
            double[] values = Clasz.doubles.emptyArray();
            Coverage[] coverageArray2 = ( Coverage[] )Coverage.clasz.emptyArray();
            ArraySegmentIterator reliabilityIterator = ArraySegmentIterator.EMPTY;
            
            for ( int i = 0; i < periods.length; i++ )
            {
                TimeSeriesArray subArray = tsInArray.subArray( periods[ i ] );
                // Periods with no input values add nothing to the joined data.
                if ( subArray.size() <= 0 )
                {
                    continue;
                }
                if ( tsInArray.getType() == TimeSeriesArray.Type.SCALAR )
                {
                    values = DoubleArrayUtils.join( values, subArray.toDoubleArray( !allowMissingValues ) );
                }
                else
                {
                    ArraySegmentIterator iterator = createArraySegmentIterator( subArray );
                    // The new segments are offset by the number of coverages gathered so far, so
                    // they point at their positions in the joined array. This must run before
                    // coverageArray2 is extended below, or the offset would be too large.
                    reliabilityIterator = ArraySegmentIteratorUtils.createJoinedSegmentIterator( reliabilityIterator, coverageArray2.length, 
                                                                                                 iterator );
                    Coverage[] coverageArray = new Coverage[ subArray.size() ];

                    for ( int j = 0; j < coverageArray.length; j++ )
                    {
                        coverageArray[ j ] = subArray.getCoverage( j );
                    }

                    coverageArray2 = ( Coverage[] )Coverage.clasz.join( coverageArray2, coverageArray );
                }
            } // End of for ( int i = 0; i < periods.length; i++ )
            if ( tsInArray.getType() == TimeSeriesArray.Type.SCALAR )
            {
                // Joined mode has exactly one output, so only index 0 is filled.
                floatValue[ 0 ] = evaluateStats( values );
            }
            else
            {
                coverage[ 0 ] = evaluateStats( coverageArray2, 
                                               reliabilityIterator, 
                                               tsInArray, 
                                               tsOutArray.getDefaultValueResolution() );
            }
        }
        else
        {
            // One evaluation per period between consecutive times
            for ( int i = 1; i < timesArray.length; i++ )
            {
                Period period = null;
                if ( hasPeriods )
                {
                    // In seasonal mode each output uses its own configured period, matching the
                    // start time stored for it.
                    period = periods[ i - 1 ];
                }
                else
                {
                    // this should be exclusive, different between -- [ ) --
                    period = new Period( timesArray[ i - 1 ], timesArray[ i ] );
                    if ( isBlockFunction )
                    {
                        // this should be inclusive, different between -- ( ] --
                        period = new Period( timesArray[ i - 1 ] + 1, timesArray[ i ] );
                    }
                }

                TimeSeriesArray subArray = tsInArray.subArray( period );
                if ( tsInArray.getType() == TimeSeriesArray.Type.SCALAR )
                {
                    // Outputs are filled at index i - 1, since the loop starts at 1 to pair each
                    // time with the one before it.
                    floatValue[ i - 1 ] = evaluateStats( subArray.toDoubleArray( !allowMissingValues ) );
                }
                else
                {                
                    ArraySegmentIterator iterator = createArraySegmentIterator( subArray );
                    Coverage[] coverageArray = new Coverage[ subArray.size() ];
                    for ( int j = 0; j < coverageArray.length; j++ )
                    {
                        coverageArray[ j ] = subArray.getCoverage( j );
                    }

                    coverage[ i - 1 ] = evaluateStats( coverageArray, 
                                                       iterator, 
                                                       tsInArray, 
                                                       tsOutArray.getDefaultValueResolution() );
                }
            } //End of for ( int i = 1; i < timesArray.length; i++ )
        }
        // Remove LAst Time ( We have timesArray.length times, but only array.length number of outputs)
        long[] finalTimes = Clasz.longs.copyOfArrayRange( timesArray, 0, timesArray.length - 1 );

        if ( tsInArray.getType() == TimeSeriesArray.Type.SCALAR )
        {
            populateDataInTimeSeries( tsOutArray, finalTimes, floatValue );
        }
        else
        {
            populateDataInTimeSeries( tsOutArray, finalTimes, coverage );
        }
    } // End of evaluateStats( TimeSeriesArray tsInArray, TimeSeriesArray tsOutArray )


    /**
     * @param tsInArray
     * @param tsOutArray
     */
    @Override
    public void evaluateStats( TimeSeriesArrays tsInArray, TimeSeriesArray tsOutArray )
    {
        // For an ensemble, the statistic is taken across members at each time found in any member,
        // not over a period of time.
        int tsInArraySize = tsInArray.size();

        if ( tsInArraySize <= 0 )
        {
            throw new RuntimeException( "Can not Run Statistics as No Input TimeSeries paased, inputTimeSeriesArray.size() <= 0" );
        }

        long[] timesArray = tsInArray.toAllTimesArray();

        float[] value = new float[ timesArray.length ];

        /* Descriptive Statistics work on data available at particular time. So, time period given is of no use. */
        for ( int l = 0; l < timesArray.length; l++ )
        {
            long time = timesArray[ l ];

            // Sized for the worst case of one reliable value per member, then trimmed. For
            // example, with 5 members and 3 reliable values at a time, the array is resized to 3.
            double[] reliableVals = new double[ tsInArraySize ];
            int count = 0;

            for ( int i = 0; i < tsInArraySize; i++ )
            {
                TimeSeriesArray tsArr = tsInArray.get( i );
                int indexOfTime = tsArr.indexOfTime( time );
                if ( indexOfTime >= 0 )
                {
                    // Count is refused only once some member actually has the time, so an ensemble
                    // without values at any time passes without error.
                    if ( statisticsFunction.equalsIgnoreCase( "count" ) )
                    {
                        throw new UnsupportedOperationException( "Statistics function count not supported for ensembles." );
                    }
                    if ( tsArr.isValueReliable( indexOfTime ) )
                    {
                        reliableVals[ count ] = tsArr.getValue( indexOfTime );
                        count++;
                    }
                }
            }
            if ( count <= 0 )
            {
                if ( log.isDebugEnabled() )
                {
                    log.debug( "Cannot perform statistics for time " + new Date( time ) + 
                               ", since no Reliable Values Found for timeseries " + tsInArray );
                }
                // A time with no reliable value in any member still gets an output, set to NaN.
                value[ l ] = Float.NaN;
                continue;
            }
            reliableVals = Clasz.doubles.resizeArray( reliableVals, count );

            float returnVal = evaluateStats( reliableVals );
                
            value[ l ] = returnVal;
        } // End of Ensemble 'for' -- for ( int l = 0; l < timesArray.length; l++ )

        populateDataInTimeSeries( tsOutArray, timesArray, value );
    } // End of evaluateStats( TimeSeriesArrays tsInArray, TimeSeriesArray tsOutArray )


    /**
     * @param values
     * @return 
     */
    private float evaluateStats( double[] values )
    {
        // Selects the statistic by name. The first five names must match in full, ignoring case,
        // and the rest are case-sensitive prefixes. Null or empty input gives NaN for every
        // function except count, which gives 0. An unknown name throws.
        float returnVal = Float.NaN;
        
        if ( statisticsFunction.equalsIgnoreCase( "min" ) )
        {
            if(values != null && values.length>0){
                returnVal = ( float )StatUtils.min( values );
            }else{
                returnVal = Float.NaN;
            }
        }
        else if ( statisticsFunction.equalsIgnoreCase( "max" ) )
        {
            if(values != null && values.length>0){
                returnVal = ( float )StatUtils.max( values );
            }else{
                returnVal = Float.NaN;
            }
            
        }
        else if ( statisticsFunction.equalsIgnoreCase( "sum" ) )
        {            
            if(values != null && values.length>0){
                returnVal = ( float )StatUtils.sum( values );
            }else{
                returnVal =  Float.NaN;
            }
            
        }
        else if ( statisticsFunction.equalsIgnoreCase( "count" ) )
        {            
            if(values != null ){
                returnVal =  values.length;
            }else{
                returnVal =  0;
            }
        }
        else if ( statisticsFunction.equalsIgnoreCase( "mean" ) )
        {            
            if(values != null && values.length>0){
                returnVal =  ( float )StatUtils.mean( values );
            }else{
                returnVal = Float.NaN;
            }
        }
        else if ( statisticsFunction.startsWith( "standard" ) )
        {
            if(values != null && values.length>0){
                returnVal = (float)(new StandardDeviation()).evaluate( values );
            }else{
                returnVal = Float.NaN;
            }            
        }
        else if ( statisticsFunction.startsWith( "percentileExceedence" ) )
        {
            if ( Float.isNaN( percentile ) )
            {
                throw new RuntimeException( "Percentile value required for Statistics Function  " + statisticsFunction );
            }
            // Exceedence is the complement of non-exceedence. For example, a 10 percent exceedence
            // gives the 90th percentile.
            float percentYes = 100 - percentile;
            if(values != null && values.length>0){
                returnVal = ( float )StatUtils.percentile( values, percentYes );
            }else{
                returnVal = Float.NaN;
            }            
        }
        else if ( statisticsFunction.startsWith( "percentileNonExceedence" ) )
        {
            if ( Float.isNaN( percentile ) )
            {
                throw new RuntimeException( "Percentile value required for Statistics Function  " + statisticsFunction );
            }
            if(values != null && values.length>0){
                returnVal = ( float )StatUtils.percentile( values, percentile );
            }else{
                returnVal = Float.NaN;
            }
        }
        else if ( statisticsFunction.startsWith( "kurtosis" ) )
        {
            if(values != null && values.length>0){
               returnVal = ( float )( new Kurtosis() ).evaluate( values );
            }else{
               returnVal = Float.NaN;
            }            
        }
        else if ( statisticsFunction.startsWith( "skewness" ) )
        {
            if(values != null && values.length>0){
                returnVal = ( float )( new Skewness() ).evaluate( values );
            }else{
                returnVal = Float.NaN;
            }            
        }
        else if ( statisticsFunction.startsWith( "median" ) )
        {
            if(values != null && values.length>0){
                returnVal = ( float )( new Median() ).evaluate( values );
            }else{
                returnVal = Float.NaN;
            }
        }
        else if ( statisticsFunction.startsWith( "quartile" ) )
        {
            if ( quartile < 0 || quartile > 4 )
            {
                throw new RuntimeException( "Quartile should be within 0 and 4. Current value = " + quartile );                
            }
            if(values != null && values.length>0){
                // Quartile 0 is the minimum, and the others are percentile quartile * 25. For
                // example, 2 gives the 50th percentile and 4 gives the 100th, the maximum.
                returnVal = ( float )( quartile == 0 ? StatUtils.min( values ) : StatUtils.percentile( values, quartile * 25 ) );
            }else{
                returnVal = Float.NaN;
            }
            
        }
        else if ( statisticsFunction.startsWith( "variance" ) )
        {
            if(values != null && values.length>0){
                // Commons Math StatUtils.variance is the bias-corrected sample variance, dividing
                // by n - 1.
                returnVal = ( float )StatUtils.variance( values );
            }else{
                returnVal = Float.NaN;
            }
            
        }
        else if ( statisticsFunction.startsWith( "rsquared" ) )
        {
            if(values != null && values.length>0){
                // Returns the square root of the sum of squares. For example, values 3 and 4 give
                // sqrt(25) = 5. If the sum of squares is NaN, the result stays NaN.
                double sumSq = StatUtils.sumSq( values );
                if( !Double.isNaN( sumSq ) )
                returnVal = ( float )Math.sqrt( sumSq );
            }else{
                returnVal = Float.NaN;
            }
            
        }
        else
        {
            throw new RuntimeException( "Statistical Function " + statisticsFunction + 
                                        " not Supported under 'DescriptiveStatistics' routine" );
        }
        return returnVal;
    } // End of private float evaluateStats( double[] values )



    /**
     * @param coverageArray2
     * @param segmentIterator
     * @param timeSeriesArray
     * @param outputResolution
     * @return
     */
    private Coverage evaluateStats( Coverage[] coverageArray2, 
                                    ArraySegmentIterator segmentIterator, 
                                    TimeSeriesArray timeSeriesArray, 
                                    float outputResolution )
    {
        // Looks up a coverage statistic by name. When missing values are not allowed, the SkipNaN
        // variant is used, for example "mean" becomes "meanSkipNaN". Percentile functions are
        // built from the stored percentile, with true meaning exceedence. A name with no function
        // throws.
        String method = getStatisticsFunction();
        
        if ( coverageArray2 != null && coverageArray2.length > 0 )
        {
            StatisticFunction statisticFunction = null;
            if ( allowMissingValues )
            {
                if ( method.equalsIgnoreCase( "percentileExceedence" ) )
                {
                    statisticFunction = TransformationUtils.createPercentileStatisticFunction( percentile, true );
                }
                else if ( method.equalsIgnoreCase( "percentileNonExceedence" ) )
                {
                    statisticFunction = TransformationUtils.createPercentileStatisticFunction( percentile, false );
                }
                else
                {
                    statisticFunction = StatisticFunctions.get( method );
                }
            }
            else
            {
                if ( method.equalsIgnoreCase( "percentileExceedence" ) )
                {
                    statisticFunction = TransformationUtils.createPercentileSkipNaNStatisticFunction( percentile, true );
                }
                else if ( method.equalsIgnoreCase( "percentileNonExceedence" ) )
                {
                    statisticFunction = TransformationUtils.createPercentileSkipNaNStatisticFunction( percentile, false );
                }
                else
                {
                    statisticFunction = StatisticFunctions.get( method + "SkipNaN" );
                }
            }

            if ( statisticFunction == null )
            {
                throw new UnsupportedOperationException( "Statistics function " + method + " not supported for time series of type coverage." );
            }
            Coverage coverage = statisticFunction.calc( coverageArray2, segmentIterator );
            
            if(coverage != null){
                // The result is compressed to the output's default value resolution before instant
                // compression is switched on.
                coverage.compress( outputResolution );
                coverage.setInstantCompressionEnabled( true );
            }
            
            return coverage;
        }
        else
        {
            // With no coverages, count yields an all-zero coverage on the input's geometry, and
            // every other function yields null.
            if ( method.equalsIgnoreCase( "count" ) )
            {
                // No coverages: count is zero everywhere
                Geometry geometry = getGeometry( timeSeriesArray );
                float[] values = new float[ geometry.size() ];
                Arrays.fill( values, 0f );
                return new Coverage( geometry, values, Float.NaN );
            }
            else
            {
                return null;
            }
        }
    }



    /**
     * @param tsArray
     * @return
     */
    private ArraySegmentIterator createArraySegmentIterator( TimeSeriesArray tsArray )
    {
        // When missing values are allowed, one segment covers every index from 0 to size.
        // Otherwise the iterator is limited to the values TimeSeriesUtils marks as reliable or
        // doubtful.
        ArraySegmentIterator iterator = null;
        if ( allowMissingValues )
        {
            iterator = ArraySegmentIteratorUtils.createSingleSegmentIterator( 0, tsArray.size() );
        }
        else
        {
            iterator = TimeSeriesUtils.createReliableOrDoubtfulIterator( tsArray );
        }
        return iterator;
    }



    /**
     * @param array
     * @return
     */
    private static Geometry getGeometry( TimeSeriesArray array )
    {
        // The geometry comes from the first coverage, or from the array's required geometry when
        // the array has no coverage.
        Coverage coverage = array.getFirstCoverage();
        if ( coverage == null )
        {
            return array.getRequiredGeometry();
        }
        
        return coverage.getGeometry();
    }
}
