/*
 * Distributes multi-hour synoptic totals over the steps of an output series. For each non-missing
 * synoptic value, it locates an output window that ends at the value's time plus an end offset and
 * starts one hour after that end plus a negative offset. Existing values in that window are
 * rescaled, or missing ones filled, so the window matches the synoptic value. The hour-based
 * overload builds the offsets and delegates to the other overload. Inputs are applied in array
 * order to the same output, so later inputs adjust values that earlier ones wrote.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old;

import java.util.Date;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SynopticUtils
{
    private static final Logger log = LogManager.getLogger();

    private SynopticUtils()
    {
    }

    /**
     * Method mergeSynoptic spreads synoptic data over the outputSeries using hourly timestamps.
     *
     * @param output         Time series the synoptic data is merged into.
     * @param hours          Number of hours reported for the synoptic value.
     * @param synopticInputs synoptic input time series.
     * @param cumulative     non-correcting filling
     */
    public static void mergeSynoptic( TimeSeriesArray output, int[] hours, TimeSeriesArray[] synopticInputs,
                                      boolean cumulative )
    {
        long[] hoursMilli = new long[hours.length];
        long[] endTimeOffset = new long[hours.length];
        for( int i = 0; i < hoursMilli.length; i++ )
        {
            // Offsets are negative, so 6 hours becomes −21,600,000 ms. Each end offset is zero, so
            // the window ends at the synoptic time itself.
            hoursMilli[i] = -hours[i] * SimpleEquidistantTimeStep.HOUR.getStepMillis();
            endTimeOffset[i] = 0;
        }
        mergeSynoptic( output, hoursMilli, endTimeOffset, synopticInputs, cumulative );
    }

    /**
     * hours and endTimeOffset are indexed in parallel with synopticInputs and must be at least as
     * long; null inputs are skipped.
     */
    public static void mergeSynoptic( TimeSeriesArray output, long[] hours, long[] endTimeOffset, TimeSeriesArray[] synopticInputs, boolean cumulative )
    {
        for( int j = 0; j < synopticInputs.length; j++ )
        {
            if( synopticInputs[j] != null )
            {
                final TimeSeriesArray synopticTs = synopticInputs[j];
                long offset = hours[j];
                final long endOffset = endTimeOffset[j];
                for( int i = 0; i < synopticTs.size(); i++ )
                {
                    // Used only in debug messages; an offset of −6 h with end offset 0 gives 6.
                    int hours1 = ( int )( ( endOffset - offset ) / ( SimpleEquidistantTimeStep.HOUR.getStepMillis() ) );
                    if( !synopticTs.isMissingValue( i ) )
                    {
                        long aggregateEnd = synopticTs.getTime( i ) + endTimeOffset[j];
                        if( output.getPeriod().contains( aggregateEnd ) )
                        {
                            // Negative synoptic values are clamped to 0.
                            float synopticDr = Math.max( synopticTs.getValue( i ), 0 );
                            // first full hour after previous synoptic hour, if previous hour synoptic
                            // and aggregateEnd if not.
                            long startFill = aggregateEnd + offset + SimpleEquidistantTimeStep.HOUR.getStepMillis();
                            // Example: aggregateEnd 12:00 with offset −6 h gives startFill 07:00,
                            // so an hourly output window covers 07:00 to 12:00 inclusive, six
                            // steps. A value whose window start falls outside the output period is
                            // skipped without a message.
                            if( output.getPeriod().contains( startFill ) )
                            {
                                int startFillIndex = output.indexOfTime( startFill );
                                int endFillIndex = output.indexOfTime( aggregateEnd );
                                // range counts the steps in the window; it is computed before the
                                // −1 check but used only after it.
                                int range = endFillIndex + 1 - startFillIndex;
                                // An index of −1 from indexOfTime means the time is not a step of
                                // the output.
                                if( startFillIndex != -1 && endFillIndex != -1 )
                                {
                                    float sumCalulated = 0;
                                    int missingValues = 0;
                                    // Sums only present values and counts the missing ones; these
                                    // two numbers choose among the three branches below.
                                    for( int m = startFillIndex; m <= endFillIndex; m++ )
                                    {
                                        if( output.isMissingValue( m ) )
                                        {
                                            missingValues++;
                                        }
                                        else
                                        {
                                            sumCalulated += output.getValue( m );
                                        }
                                    }

                                    // scale to total
                                    if( cumulative )
                                    {
                                        // In cumulative mode the synoptic value is treated as per
                                        // step and multiplied up, so 2 over six steps becomes 12.
                                        synopticDr = synopticDr * range;
                                    }

                                    final float correctionFactor;
                                    if( cumulative )
                                    {
                                        correctionFactor = 1;
                                    }
                                    else
                                    {
                                        // Scales present values toward the total, for example
                                        // 12/15 = 0.8. A zero sum uses 1 so no division by zero
                                        // occurs.
                                        correctionFactor = ( sumCalulated == 0 ) ? 1 : synopticDr / sumCalulated;
                                    }

                                    // When present values exceed the total, missing steps become 0
                                    // and present ones are multiplied by the factor. In cumulative
                                    // mode the factor is 1, so present values stay unchanged.
                                    if( sumCalulated > synopticDr )
                                    {
                                        if( log.isDebugEnabled() )
                                        {
                                            log.debug( "total reported data at " + new Date( aggregateEnd ) +
                                                       "for " + hours1 + " hours data is smaller than " +
                                                       "reported in previous, smaller time steps" );
                                        }

                                        // The synoptic total is smaller than the sum of the values
                                        // already present for the period.
                                        // Rescale data in order to reproduce the synoptic total.
                                        for( int m = startFillIndex; m <= endFillIndex; m++ )
                                        {
                                            if( output.isMissingValue( m ) )
                                            {
                                                output.setValue( m, 0 );
                                            }
                                            else
                                            {
                                                output.setValue( m, output.getValue( m ) * correctionFactor );
                                            }
                                        }
                                    }
                                    else if( sumCalulated <= synopticDr && missingValues == 0 )
                                    {
                                        if( !cumulative && log.isDebugEnabled() )
                                            log.debug( "total reported at " + new Date( aggregateEnd ) +
                                                       "for " + hours1 + " hours synoptic data is greater than " +
                                                       "reported in previous, smaller time steps, " +
                                                       "but no values left to fill in - Rescaling!" );

                                        for( int m = startFillIndex; m <= endFillIndex; m++ )
                                        {
                                            output.setValue( m, output.getValue( m ) * correctionFactor );
                                        }
                                    }
                                    else
                                    {
                                        // distribute the remaining amount evenly over the missing values.
                                        float increment = ( synopticDr - sumCalulated ) / missingValues;
                                        // This branch is reached only with at least one missing
                                        // step, so the division is defined. Example: total 12,
                                        // present values 2 and 2, and four missing steps give 2
                                        // each. Present values are left as they are.
                                        for( int m = startFillIndex; m <= endFillIndex; m++ )
                                        {
                                            if( output.isMissingValue( m ) )
                                            {
                                                output.setValue( m, increment );
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // In cumulative mode, windows that do not line up with output
                                    // steps are dropped without logging.
                                    if( !cumulative )
                                    {
                                        log.error( "Start and/or end of aggregation period " +
                                                   new Period( startFill, aggregateEnd ) + " of time " +
                                                   new Date( synopticTs.getTime( i ) ) + " from synoptic input timeSeries " +
                                                   synopticTs.getHeader() + " do not coincide with valid times in the output timeSeries." );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
