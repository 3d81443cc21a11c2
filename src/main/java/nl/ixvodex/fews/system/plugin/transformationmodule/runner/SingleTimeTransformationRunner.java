/*
 * Runs a function that works on one time step at a time over every output time step inside the run
 * period, for either scalar series or grid coverages. runTransformation first checks time steps
 * and the scalar/grid setup. It then builds the output times for the period and aligns the
 * limit-variable values to them, and gets coefficient sets that each cover an inclusive index
 * range of those times. For each index it fills the shared InputVariable objects, calls calculate,
 * and copies each OutputVariable value and flag back into its output series. The function reads
 * and writes the same variable objects the runner fills and reads, so init runs once before any
 * calculate, and each range's coefficient set is handed over before that range's time loop starts.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetRangeFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputAndOutputElevationConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputPeriodIndicator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * This class implements the transformation algorithm for functions that only consider a single timestep simultaneously.
 * These kinds of functions implement the {@link nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction}
 * interface.
 * <p/>
 * All input, output and limit variables are supposed to be time series.
 */
public class SingleTimeTransformationRunner
    implements TransformationRunner
{
    private static final Logger log = Logger.getLogger( SingleTimeTransformationRunner.class );

    /**
     * Indices stored in coefficient sets refer to the local times array, so the matching position
     * in the first output series is always index + outputOffset. The last four parameters are the
     * shared variable objects the function works on; taskRunDescriptor is not read here.
     */
    public void runTransformation( TimeSeriesArray limitVariable,
                                   TimeSeriesArray[] inputTimeSeriesList,
                                   TimeSeriesArray[] outputTimeSeriesList,
                                   CoefficientSetReader reader,
                                   Function function,
                                   Period runPeriod,
                                   int configuredOutputFlagIndicator,
                                   InputVariable[] inputVariableList,
                                   OutputVariable[] outputVariableList,
                                   TaskRunDescriptor taskRunDescriptor )
        throws Exception
    {
        // This rejects any other function type before validation or data access, so the cast on
        // the next line cannot fail.
        if( !( function instanceof SingleTimeFunction ) )
        {
            throw new IllegalArgumentException( "SingleTimeTransformationRunner can only handle functions that implement SingleTimeFunction." );
        }
        SingleTimeFunction singleTimeFunction = (SingleTimeFunction) function;
        // All outputs must share one time step, because the times taken from the first output are
        // used to address every output series.
        validateTimeSteps( inputTimeSeriesList, outputTimeSeriesList, limitVariable );
        TransformationModuleUtils.validateScalarsOrGrids( inputTimeSeriesList, outputTimeSeriesList, limitVariable );

        // The first output series sets the time grid, the location used for coefficient lookup,
        // and whether the run works on grids.
        TimeSeriesArray output = outputTimeSeriesList[ 0 ];

        // create constants
        long startTime = runPeriod.getStartTime();
        // Together with the next line, this finds the first and last output positions inside the
        // run period; the check below treats -1 as no such position.
        int outputOffset = output.firstIndexAfterOrAtTime( startTime );
        int lastIndex = output.lastIndexBeforeOrAtTime( runPeriod.getEndTime() );

        // Both ends are inclusive, so an offset of 3 and a last index of 7 give size 5.
        int size = lastIndex - outputOffset + 1;
        // If the run period does not overlap the output series, the method returns without writing
        // anything and without calling init.
        if( outputOffset == -1 || lastIndex == -1 || size <= 0 )
        {
            return;
        }

        // times[0] is the time at output position outputOffset, and times has size entries.
        long[] times = createTimesArray( output, outputOffset, size );
        String locationId = output.getHeader().getLocationId();
        // This is null when no limit variable is configured; the factory receives that null as it
        // is.
        float[] limitVariableValues = createFloatArrayWithLimitVariables( limitVariable, startTime, times );
        ArrayList<CoefficientSet> coefficientSetList;
        try
        {
            // A new range factory is created for each run. A null result means no usable
            // coefficient set, and the transformation stops quietly for this location.
            coefficientSetList = createCoefficientSetList( reader, locationId, times,
                                                           limitVariableValues, new CoefficientSetRangeFactory() );
            if( coefficientSetList == null )
            {
                log.info( "Transformation for location " + outputTimeSeriesList[ 0 ].getHeader().getLocationId() + " will be stopped." );
                return;
            }
        }
        catch( WorkflowPluginException e )
        {
            // Only WorkflowPluginException is caught and reduced to log entries, so the run ends
            // without output. Other exceptions from the factory reach the caller.
            log.error( "Error while trying to retrieve a valid coefficientset, error was " + ExceptionUtils.getMessage( e ), e );
            log.error( "Transformation for location " + outputTimeSeriesList[ 0 ].getHeader().getLocationId() + " will be stopped." );
            return;
        }

        if( log.isDebugEnabled() )
        {
            log.debug( "Starting initialization of function:" );
        }
        // init is called once per run, after the coefficient sets are known but before the first
        // setCoefficientSet and calculate.
        singleTimeFunction.init();

        // cellCount stays -1 for scalars, which is harmless because the per-cell loop only runs in
        // the grid branch.
        int cellCount = -1; // number of cells in both input and output coverages
        // These per-input and per-output buffers are reused for every time step. The value and
        // flag arrays get their cell storage only in the grid case.
        float[][] inputCoverageValues = new float[ inputTimeSeriesList.length ][];
        byte[] inputCoverageFlags = new byte[ inputTimeSeriesList.length ];
        long[] inputCoverageTimes = new long[ inputTimeSeriesList.length ];
        long[] inputCoveragePeriodLengths = new long[ inputTimeSeriesList.length ];
        Coverage[] inputCoverages = new Coverage[ inputTimeSeriesList.length ];
        float[][] outputCoverageValues = new float[ outputTimeSeriesList.length ][];
        byte[][] outputCoverageFlags = new byte[ outputTimeSeriesList.length ][];
        boolean grids = output.isCoverage();
        if( grids )
        {
            // Every buffer is sized to the cell count of the first output's required geometry, so
            // each input coverage is read into an array of that length.
            cellCount = output.getRequiredGeometry().size();

            for( int i = 0; i < inputTimeSeriesList.length; i++ )
            {
                inputCoverageValues[ i ] = new float[ cellCount ];
            }
            for( int i = 0; i < outputTimeSeriesList.length; i++ )
            {
                outputCoverageValues[ i ] = new float[ cellCount ];
                outputCoverageFlags[ i ] = new byte[ cellCount ];
            }
        }

        // Ranges are processed in list order, and each covers times[start] to times[end]
        // inclusive.
        for( CoefficientSet coefficientSet : coefficientSetList )
        {
            int start = coefficientSet.getStartIndex();
            int end = coefficientSet.getEndIndex();

            // The set is handed over before the range's time loop, so every calculate in the range
            // sees it. Functions that do not consume coefficient sets ignore it.
            setCoefficientSet( singleTimeFunction, coefficientSet.getCoefficientSetComplexType() );
            if( coefficientSet != null &&
                coefficientSet.getCoefficientSetComplexType() != null )
            {
                if( log.isDebugEnabled() )
                {
                    log.debug( "Coefficient set is changed or new" );
                }
                if( log.isDebugEnabled() )
                {
                    log.debug( coefficientSet );
                }
            }

            if( log.isDebugEnabled() )
            {
                log.debug( "Starting calculation" );
            }
            // end is inclusive, matching the range the factory produced.
            for( int index = start; index <= end; index++ )
            {
                long currentTime = times[ index ];
                // This collects the highest reliability indicator among the inputs found at this
                // time. It stays 0 when none is found.
                int flagIndicatorFromInputs = 0;

                // Calculate output values for all inputs at one time
                boolean hasInput = false; // track if input is available for calculated time

                // Generic calculation code
                if( !grids )
                {
                    // Outputs start as NaN with flag -1 before each calculate, so an output the
                    // function leaves untouched is stored as NaN.
                    resetOutputVariableFields( outputVariableList, outputTimeSeriesList, index + outputOffset, currentTime );

                    for( int i = 0; i < inputTimeSeriesList.length; i++ )
                    {
                        int inputIndex;
                        // A function that declares an input time indicator picks the input
                        // position its own way; otherwise only an input at exactly the current
                        // time counts.
                        if( singleTimeFunction instanceof SingleTimeInputPeriodIndicator )
                        {
                            SingleTimeInputPeriodIndicator.Type inputTimeIndicator = ( (SingleTimeInputPeriodIndicator) singleTimeFunction ).getInputTimeIndicator();
                            inputIndex = TransformationModuleUtils.getIndexUsingTimeIndicator( inputTimeIndicator, inputTimeSeriesList[ i ], currentTime );
                        }
                        else
                        {
                            inputIndex = inputTimeSeriesList[ i ].indexOfTime( currentTime );
                        }
                        // A missing input is passed on as NaN with flag -1 and undefined time and
                        // period, and the function must cope with that.
                        if( inputIndex == -1 )
                        {
                            inputVariableList[ i ].value = Float.NaN;
                            inputVariableList[ i ].flag = -1;
                            inputVariableList[ i ].time = Long.MIN_VALUE;
                            inputVariableList[ i ].periodLength = Long.MIN_VALUE;
                        }
                        else
                        {
                            hasInput = true;
                            inputVariableList[ i ].value = inputTimeSeriesList[ i ].getValue( inputIndex );

                            // Flag
                            byte inputFlag = inputTimeSeriesList[ i ].getFlag( inputIndex );
                            inputVariableList[ i ].flag = inputFlag;
                            inputVariableList[ i ].time = inputTimeSeriesList[ i ].getTime( inputIndex );
                            inputVariableList[ i ].periodLength = determinePeriodLength( inputTimeSeriesList[ i ], inputIndex );

                            // The worst input drives the output flag: for example, indicators 1
                            // and 2 from two inputs leave 2.
                            int currentInputFlagIndicator = TransformationModuleUtils.determineReliabilityIndicatorFromFlag( inputFlag );
                            if( currentInputFlagIndicator > flagIndicatorFromInputs )
                            {
                                flagIndicatorFromInputs = currentInputFlagIndicator;
                            }
                        }
                    }
                    // If every input is missing at this time, nothing is calculated or written and
                    // the output keeps its old value. A function with no inputs still runs at
                    // every time step.
                    if( !hasInput && inputTimeSeriesList.length > 0 )
                    {
                        continue;
                    }

                    // Calculation
                    if( singleTimeFunction instanceof InputAndOutputElevationConsumer )
                    {
                        InputAndOutputElevationConsumer inputAndOutputElevationConsumer = (InputAndOutputElevationConsumer) singleTimeFunction;
                        setInputAndOutputElevationsForScalars( inputAndOutputElevationConsumer, inputTimeSeriesList, outputTimeSeriesList );
                    }
                    singleTimeFunction.calculate();
                }

                else
                {
                    // In the grid branch, each input's coverage, flag, time and period length are
                    // gathered once per time step, and only the value then changes per cell.
                    for( int i = 0; i < inputTimeSeriesList.length; i++ )
                    {
                        // check if there is a value at the calculated moment on the current input
                        int inputIndex;
                        if( singleTimeFunction instanceof SingleTimeInputPeriodIndicator )
                        {
                            SingleTimeInputPeriodIndicator.Type inputTimeIndicator = ( (SingleTimeInputPeriodIndicator) singleTimeFunction ).getInputTimeIndicator();
                            inputIndex = TransformationModuleUtils.getIndexUsingTimeIndicator( inputTimeIndicator, inputTimeSeriesList[ i ], currentTime );
                        }
                        else
                        {
                            inputIndex = inputTimeSeriesList[ i ].indexOfTime( currentTime );
                        }
                        if( inputIndex == -1 )
                        {
                            // A missing input fills its whole buffer with NaN and clears its
                            // coverage, which later gives NaN input elevations.
                            Arrays.fill( inputCoverageValues[ i ], Float.NaN );
                            inputCoverageFlags[ i ] = -1;
                            inputCoverageTimes[ i ] = Long.MIN_VALUE;
                            inputCoveragePeriodLengths[ i ] = Long.MIN_VALUE;
                            inputCoverages[ i ] = null;
                        }

                        else
                        {
                            hasInput = true;
                            inputCoverageTimes[ i ] = inputTimeSeriesList[ i ].getTime( inputIndex );
                            inputCoveragePeriodLengths[ i ] = determinePeriodLength( inputTimeSeriesList[ i ], inputIndex );

                            // total input flag indicator is maximum of inputs
                            byte inputFlag = inputTimeSeriesList[ i ].getFlag( inputIndex );
                            inputCoverageFlags[ i ] = inputFlag;
                            int currentInputFlagIndicator = TransformationModuleUtils.determineReliabilityIndicatorFromFlag( inputFlag );
                            if( currentInputFlagIndicator > flagIndicatorFromInputs )
                            {
                                flagIndicatorFromInputs = currentInputFlagIndicator;
                            }

                            Coverage inputCoverage = inputTimeSeriesList[ i ].getCoverage( inputIndex );
                            inputCoverages[ i ] = inputCoverage;
                            // A found index without a coverage still counts as input and keeps its
                            // flag and time, but all its cell values become NaN.
                            if( inputCoverage == null )
                            {
                                Arrays.fill( inputCoverageValues[ i ], Float.NaN );
                            }
                            else
                            {
                                try
                                {
                                    // read fills the reused buffer in place; an IOException
                                    // becomes a WorkflowPluginException that ends the run.
                                    inputCoverage.read( inputCoverageValues[ i ] );
                                }
                                catch( IOException e )
                                {
                                    throw new WorkflowPluginException( "Error while trying to read coverage values in SingleTimeTransformationRunner." );
                                }
                            }
                        }
                    }
                    if( !hasInput && inputTimeSeriesList.length > 0 )
                    {
                        continue;
                    }

                    // for every cell
                    for( int cell = 0; cell < cellCount; cell++ )
                    {
                        // Outputs are reset for each cell so that one cell's results cannot carry
                        // over to the next.
                        resetOutputVariableFields( outputVariableList, outputTimeSeriesList, index + outputOffset, currentTime );

                        // Set the new values for the inputs at the current cell
                        for( int i = 0; i < inputTimeSeriesList.length; i++ )
                        {
                            // All cells of one input share its flag, time and period length; only
                            // the value differs per cell.
                            inputVariableList[ i ].value = inputCoverageValues[ i ][ cell ];
                            inputVariableList[ i ].flag = inputCoverageFlags[ i ];
                            inputVariableList[ i ].time = inputCoverageTimes[ i ];
                            inputVariableList[ i ].periodLength = inputCoveragePeriodLengths[ i ];
                        }

                        // calculate
                        if( singleTimeFunction instanceof InputAndOutputElevationConsumer )
                        {
                            InputAndOutputElevationConsumer inputAndOutputElevationConsumer = (InputAndOutputElevationConsumer) singleTimeFunction;
                            // Grid elevations are set per cell because they can differ between
                            // cells.
                            setInputAndOutputElevationsForGrids( inputAndOutputElevationConsumer, inputTimeSeriesList, outputTimeSeriesList, inputCoverages, cell );
                        }
                        singleTimeFunction.calculate();

                        // copy output values
                        for( int n = 0; n < outputVariableList.length; n++ )
                        {
                            // Per-cell results are collected into buffers that become one coverage
                            // and one flag per output after all cells are done.
                            outputCoverageValues[ n ][ cell ] = outputVariableList[ n ].value;
                            outputCoverageFlags[ n ][ cell ] = outputVariableList[ n ].flag;
                        }
                    }
                } // else grids

                for( int n = 0; n < outputVariableList.length; n++ )
                {
                    TimeSeriesArray outputTimeSeries = outputTimeSeriesList[ n ];
                    // With a single output, the position is known directly; with several, it is
                    // looked up by time. -1 means that output has no such time, and it is skipped.
                    int outputIndex = outputVariableList.length == 1 ? index + outputOffset : outputTimeSeries.indexOfTime( currentTime );
                    // setValue must only be called if an output index has been found
                    if( outputIndex != -1 )
                    {
                        // store output value
                        byte calculationOutputFlag;
                        // For scalars, the value the function left in the OutputVariable is stored
                        // directly.
                        if( !grids )
                        {
                            // Optimization: do not create a coverage

                            // store output value
                            outputTimeSeries.setValue( outputIndex, outputVariableList[ n ].value );
                            calculationOutputFlag = outputVariableList[ n ].flag;
                        }
                        else
                        {
                            // Set infinity values to NaN
                            FloatArrayUtils.replaceInfinity( outputCoverageValues[ n ], Float.NaN );
                            if( FloatArrayUtils.containsNonNaN( outputCoverageValues[ n ] ) )
                            {
                                Coverage outputCoverage = new Coverage( outputTimeSeries.getRequiredGeometry(), outputCoverageValues[ n ] );
                                // store the coverage
                                outputTimeSeries.setValue( outputIndex, outputCoverage );
                            }
                            else
                            {
                                outputTimeSeries.setValueMissing( outputIndex );
                            }
                            // The flags of all cells are reduced to the single flag that a
                            // coverage time step can carry.
                            calculationOutputFlag = TransformationModuleUtils.determineFlagForCoverage( outputCoverageValues[ n ], outputCoverageFlags[ n ] );
                        }

                        // store the flag
                        byte outputFlag = TransformationModuleUtils.createOutputFlag( calculationOutputFlag, flagIndicatorFromInputs, configuredOutputFlagIndicator );
                        outputTimeSeries.setFlag( outputIndex, outputFlag );
                    } // else continue with loop
                }

                /* end of generic calculation code */
            }
            /* end of coefficient set calculation loop */
        }
    }

    /**
     * This does nothing for functions that are not CoefficientSetConsumer. Any exception thrown
     * while setting the set is wrapped, so the caller only sees WorkflowPluginException.
     */
    private static void setCoefficientSet(
        Function function, CoefficientSetBaseComplexType complexType )
        throws WorkflowPluginException
    {
        if( function instanceof CoefficientSetConsumer )
        {
            try
            {
                ( (CoefficientSetConsumer) function ).setCoefficientSet( complexType );
            }
            catch( Exception e )
            {
                throw new WorkflowPluginException( e );
            }
        }
    }

    /**
     * This returns the output times from firstIndex on, with size as the third argument; for
     * example, offset 3 and size 5 give the times at positions 3 to 7.
     */
    private static long[] createTimesArray( TimeSeriesArray output, int firstIndex, int size )
    {
        long[] times = output.toTimesArray();
        return LongArrayUtils.copyOfRange( times, firstIndex, size );
    }

    private static int[] createInputOffsetIndexes( TimeSeriesArray[] input, long startTime )
    {
        int[] inputIndexOffsets = new int[ input.length ];
        for( int n = 0; n < input.length; n++ )
        {
            inputIndexOffsets[ n ] = input[ n ].firstIndexAfterOrAtTime( startTime );
        }
        return inputIndexOffsets;
    }

    /**
     * This returns one limit value per entry of times, in the same order, or null when there is no
     * limit variable.
     */
    private static float[] createFloatArrayWithLimitVariables(
        TimeSeriesArray limitVariable,
        long startTime,
        long[] times )
    {
        if( limitVariable == null )
        {
            return null;
        }

        float[] limitVariableValues;
        // With a regular step, which validateTimeSteps has checked equals the output step,
        // positions line up one to one from the first limit time at or after startTime.
        if( limitVariable.getTimeStep().isRegular() )
        {
            int limitVariableIndexOffset = limitVariable.firstIndexAfterOrAtTime( startTime );
            limitVariableValues = FloatArrayUtils.copyOfRange( limitVariable.toFloatArray(), limitVariableIndexOffset, times.length );
        }
        else
        {
            limitVariableValues = new float[ times.length ];
            for( int i = 0; i < times.length; ++i )
            {
                // With irregular steps, the latest limit value at or before each time is used. A
                // time before the first limit value gives -1 and so NaN.
                int indexOfTime = limitVariable.lastIndexBeforeOrAtTime( times[ i ] );
                if( indexOfTime >= 0 && indexOfTime < limitVariable.size() )
                {
                    limitVariableValues[ i ] = limitVariable.getValue( indexOfTime );
                }
                else
                {
                    limitVariableValues[ i ] = Float.NaN;
                }
            }
        }
        return limitVariableValues;
    }

    /**
     * This hands the work to the factory, which decides which coefficient set applies to which
     * index range of times.
     */
    private static ArrayList<CoefficientSet> createCoefficientSetList(
        CoefficientSetReader reader,
        String locationId, long[] times,
        float[] limitVariableValues,
        CoefficientSetRangeFactory coefficientSetRangeFactory )
        throws WorkflowPluginException
    {
        return coefficientSetRangeFactory.createCoefficientSetRange( limitVariableValues, reader, times, locationId );
    }

    /**
     * This prepares each OutputVariable for one calculate: value NaN, flag -1, and a time and
     * period length only when the output has that time.
     */
    private void resetOutputVariableFields( OutputVariable[] outputVariableList, TimeSeriesArray[] outputTimeSeriesList, int index, long currentTime )
    {
        for( int i = 0; i < outputVariableList.length; i++ )
        {
            // With one output series, the precomputed position is trusted; with more, each series
            // is searched by time, which allows them to differ in length.
            int outputIndex = outputTimeSeriesList.length == 1 ? index : outputTimeSeriesList[ i ].indexOfTime( currentTime );
            if( outputIndex == -1 )
            {
                outputVariableList[ i ].time = Long.MIN_VALUE;
                outputVariableList[ i ].periodLength = Long.MIN_VALUE;
            }
            else
            {
                outputVariableList[ i ].time = currentTime;
                outputVariableList[ i ].periodLength = determinePeriodLength( outputTimeSeriesList[ i ], outputIndex );
            }
            outputVariableList[ i ].value = Float.NaN;
            outputVariableList[ i ].flag = -1;
        }
    }

    /**
     * Retrieve period length of index, makes sure the right previous date is chosen (for example when taking monthly steps).
     * When the index is 0 the previous time of the time step is used to determine the period length.
     *
     * @return period length
     */
    private static long determinePeriodLength( TimeSeriesArray timeSeriesArray, int index )
    {
        // There are three cases. An irregular step uses the gap to the previous value, or
        // Long.MIN_VALUE at index 0. A fixed millisecond step returns that step. A regular but
        // non-fixed step, such as monthly, uses the gap to the previous value, or at index 0 the
        // gap to the step's previous time, so a step whose previous time lies 31 days earlier
        // gives 31 days in milliseconds.
        TimeStep timeStep = timeSeriesArray.getTimeStep();
        if( !timeStep.isRegular() )
        {
            if( index > 0 )
            {
                return timeSeriesArray.getTime( index ) -
                       timeSeriesArray.getTime( index - 1 );
            }
            else
            {
                // use undefined period length for the first time step
                return Long.MIN_VALUE;
            }
        }
        else if( timeStep.isEquidistantMillis() )
        {
            return timeStep.getStepMillis();
        }
        else
        {
            long time = timeSeriesArray.getTime( index );
            if( index > 0 )
            {
                return time -
                       timeSeriesArray.getTime( index - 1 );
            }
            else
            {
                return time -
                       timeStep.previousTime( time );
            }
        }
    }

    /**
     * Each scalar series uses the Z of its header geometry's first coordinate, cast to float, with
     * inputs and outputs kept in list order.
     */
    private void setInputAndOutputElevationsForScalars(
        InputAndOutputElevationConsumer inputAndOutputElevationConsumer,
        TimeSeriesArray[] inputTimeSeriesList,
        TimeSeriesArray[] outputTimeSeriesList )
    {
        float[] inputElevations = new float[ inputTimeSeriesList.length ];
        for( int n = 0; n < inputTimeSeriesList.length; n++ )
        {
            inputElevations[ n ] = (float) inputTimeSeriesList[ n ].getHeader().getGeometry().getZ( 0 );
        }
        inputAndOutputElevationConsumer.setInputElevations( inputElevations );

        float[] outputElevations = new float[ outputTimeSeriesList.length ];
        for( int n = 0; n < outputTimeSeriesList.length; n++ )
        {
            outputElevations[ n ] = (float) outputTimeSeriesList[ n ].getHeader().getGeometry().getZ( 0 );
        }
        inputAndOutputElevationConsumer.setOutputElevations( outputElevations );
    }


    /**
     * For grids, input elevations come from the geometry of the coverage read at this time step,
     * while output elevations come from each output header's geometry.
     */
    private void setInputAndOutputElevationsForGrids(
        InputAndOutputElevationConsumer inputAndOutputElevationConsumer,
        TimeSeriesArray[] inputTimeSeriesList,
        TimeSeriesArray[] outputTimeSeriesList,
        Coverage[] inputCoverages,
        int cellIndex )
        throws WorkflowPluginException
    {
        float[] inputElevations = new float[ inputTimeSeriesList.length ];
        for( int n = 0; n < inputTimeSeriesList.length; n++ )
        {
            if( inputCoverages[ n ] != null )
            {
                double cellZ = inputCoverages[ n ].getGeometry().getZ( cellIndex );
                double firstCellZ = inputCoverages[ n ].getGeometry().getZ( 0 );
                // A NaN Z for this cell falls back to the first cell's Z, so a geometry with only
                // one defined elevation applies it to every cell.
                inputElevations[ n ] = (float) ( Double.isNaN( cellZ ) ? firstCellZ : cellZ );
            }
            else
            {
                inputElevations[ n ] = Float.NaN;
            }
        }
        inputAndOutputElevationConsumer.setInputElevations( inputElevations );

        float[] outputElevations = new float[ outputTimeSeriesList.length ];
        for( int n = 0; n < outputTimeSeriesList.length; n++ )
        {
            Geometry outputGeometry = outputTimeSeriesList[ n ].getHeader().getGeometry();
            // The output geometry is needed for elevations, so a missing one stops the run with a
            // configuration error.
            if( outputGeometry == null )
            {
                throw new WorkflowPluginException( "Invalid configuration: no geometry defined for output time series " + outputTimeSeriesList[ n ].getHeader() );
            }
            double firstCellZ = outputGeometry.getZ( 0 );
            double cellZ = outputGeometry.getZ( cellIndex );
            // If coordinate is not defined (NaN) then use the coordinate of the first cell
            outputElevations[ n ] = (float) ( Double.isNaN( cellZ ) ? firstCellZ : cellZ );
        }
        inputAndOutputElevationConsumer.setOutputElevations( outputElevations );
    }

    /**
     * This expects at least one output series, since output[0] is the reference. Every output must
     * use the same time step as the first, and a given limit variable must match it too, so that
     * positions stay aligned.
     */
    private static void validateTimeSteps( TimeSeriesArray[] input, TimeSeriesArray[] output, TimeSeriesArray limitVariable )
        throws WorkflowPluginException
    {
        for( int i = 0; i < output.length; i++ )
        {
            TimeSeriesArray timeSeriesArray = output[ i ];
            if( !timeSeriesArray.getTimeStep().equals( output[ 0 ].getTimeStep() ) )
            {
                throw new WorkflowPluginException(
                    "Invalid configuration: this transformation can only handle multiple output variables with the same timeSteps." );
            }

        }

        // Check limit variable
        TimeStep outputTimeStep = output[ 0 ].getTimeStep();
        if( limitVariable != null && !limitVariable.getTimeStep().equals( outputTimeStep ) )
        {
            throw new WorkflowPluginException( "Invalid configuration: limit variable timeStep '" + limitVariable.getTimeStep() + "' does not equal output variable timeStep '" + outputTimeStep + "'." );
        }
    }

}
