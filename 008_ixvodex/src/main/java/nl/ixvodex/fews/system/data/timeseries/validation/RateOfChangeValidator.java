/*
 * Flags samples whose change per second from a reference sample is above a configured rate-of-rise
 * limit or below a rate-of-fall limit, for every limit set the procedure matches to the series'
 * parameter and location. validate finds the first non-missing sample and hands each matching
 * limit index to rateOfChangeTimeSpan. That method either runs its own windowed scan or, when no
 * time span is configured, delegates to rateOfChange. Both scans write flags, flag sources, label
 * types and comments straight into the series, but count a change only when the acceptance series
 * accepts the new flag. The last accepted rise and fall violations are kept in fields and returned
 * by getViolation.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RatesOfChangeValidationLimits;
import nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class RateOfChangeValidator
    {
    /**
     * Last accepted rate-of-rise violation from any scan; each new one overwrites it and nothing
     * resets it between validate calls, so it can remain from an earlier series.
     */
    private Violation violationRise = null;
    /**
     * Last accepted rate-of-fall violation, overwritten and never reset in the same way as
     * violationRise.
     */
    private Violation violationFall = null;

    /**
     * Returns true when at least one limit set produced a flag that the acceptance series accepts;
     * the series itself is modified in place either way.
     */
    public boolean validate( RatesOfChangeValidationLimits procedure, MonthCalendar monthCalendar, TimeSeriesArray timeSeriesArray, TimeSeriesArray acceptTimeSeriesArray, boolean keepFlags )
        {
        // The cast assumes the header is a FewsTimeSeriesHeader; any other header type throws
        // ClassCastException.
        FewsTimeSeriesHeader tsHeader = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
        Parameter parameter = tsHeader.getParameter();
        Location location = tsHeader.getLocation();
        int[] indices = procedure.getIndices( parameter, location );

        // A single -1 index means no limit set applies to this parameter and location, so the
        // series is left untouched.
        if( indices.length == 1 && indices[0] == -1 )
            return false;

        // The first non-missing sample becomes the initial reference; a series with no values
        // returns false before any labels are undone.
        int startIndex = timeSeriesArray.indexOfNonMissing( 0 );

        if( startIndex < 0 )
            return false;

        boolean monthDependent = procedure.isMonthDependent();
        long timeSpan = procedure.getTimeSpanInMillis();
        boolean changed = false;

        for( int index : indices )
            changed |= rateOfChangeTimeSpan( procedure, monthCalendar, timeSeriesArray, index, acceptTimeSeriesArray, changed, startIndex, monthDependent, timeSpan, keepFlags, parameter, location );

        return changed;
        }

    /**
     * Scans every sample after the reference index i, comparing each non-missing sample with the
     * current reference, which then usually moves to that sample, so each value is judged against
     * its predecessor. Returns the incoming changed value, or true once any new flag is accepted.
     */
    private boolean rateOfChange( RatesOfChangeValidationLimits procedure, MonthCalendar monthCalendar, TimeSeriesArray timeSeriesArray, int index, TimeSeriesArray acceptTimeSeriesArray, boolean changed, int i, boolean monthDependent, boolean keepFlags,
                                  Parameter parameter, Location location )
        {
        byte labelTypeRise = procedure.getRateOfRiseValidationLabelType( index );
        byte labelTypeFall = procedure.getRateOfFallValidationLabelType( index );
        // -128 means no label type; otherwise labels of this type present from i + 1 onward are
        // undone before the scan writes new ones.
        if( labelTypeRise != -128 )
            ValidationConfigUtils.undoValidationLabels( timeSeriesArray, i + 1, labelTypeRise );
        if( labelTypeFall != -128 )
            ValidationConfigUtils.undoValidationLabels( timeSeriesArray, i + 1, labelTypeFall );
        String commentRise = procedure.getRateOfRiseValidationComment( index );
        String commentFall = procedure.getRateOfFallValidationComment( index );
        // Comments are only stripped and rewritten when at least one of the two configured
        // comments exists.
        boolean hasComment = commentRise != null || commentFall != null;

        int n = timeSeriesArray.size();
        for( int j = i + 1; j < n; j++ )
            {
            byte flag = timeSeriesArray.getFlag( j );
            byte flagSource = timeSeriesArray.getFlagSource( j );
            // Missing samples are skipped without moving the reference, so the next value is
            // compared across the gap, with a correspondingly larger dt.
            if( !timeSeriesArray.isMissingValue( j ) && !timeSeriesArray.isMissingValue( i ) )
                {
                float v1 = timeSeriesArray.getValue( j );
                long t1 = timeSeriesArray.getTime( j );
                // Without month dependency month 0 is used for every sample.
                int month = monthDependent ? monthCalendar.getMonthIndex( t1 ) : 0;
                // dt is in whole seconds, truncated: samples 60 000 ms apart with values 1.0 and
                // 4.0 give dt = 60 and dv / dt = 3 / 60 = 0.05 per second. Samples less than a
                // second apart give dt = 0, so dv / dt becomes an infinity or NaN, and a NaN fails
                // both comparisons.
                long dt = ( t1 - timeSeriesArray.getTime( i ) ) / 1000;
                float dv = v1 - timeSeriesArray.getValue( i );
                // Limits are looked up at the time of the later sample t1, not at the reference
                // time.
                float rate = procedure.getRateOfRise( month, parameter, location, t1 );
                float fall = procedure.getRateOfFall( month, parameter, location, t1 );
                String comment = "";
                if( hasComment )
                    comment = ValidationConfigUtils.removeComments( timeSeriesArray.getComment( j ), new String[]{commentRise, commentFall} );

                // Rise is tested first and the fall test is only reached when the rise limit is
                // not exceeded, so one sample gets at most one of the two flags.
                if( dv / dt > rate )
                    {
                    // No rise flag is set when the reference itself is unreliable, but the
                    // reference still moves to j below.
                    if( !timeSeriesArray.isValueUnreliable( i ) )
                        {
                        int newFlag;
                        int newFlagSource;
                        // Flag type 1 asks for a doubtful flag; any other value asks for
                        // unreliable.
                        if( procedure.getRateOfRiseValidationFlagType( index ) == 1 )
                            {
                            if( ValidationUtils.skipSetDoubtful( flag, flagSource, keepFlags ) )
                                {
                                if( !keepFlags && hasComment )
                                    ValidationConfigUtils.updateComment( timeSeriesArray, j, comment );

                                // When the doubtful flag is skipped, the reference still moves to
                                // j before continuing.
                                i = j;
                                continue;
                                }

                            newFlag = TimeSeriesArray.toDoubtfulFlag( flag );
                            // Flag source 8 is written for rise flags and 9 for fall flags.
                            newFlagSource = 8;
                            }
                        else
                            {
                            if( ValidationUtils.skipSetUnreliable( flag, flagSource, keepFlags ) )
                                {
                                if( !keepFlags && hasComment )
                                    ValidationConfigUtils.updateComment( timeSeriesArray, j, comment );

                                // When the unreliable flag is skipped the reference stays at i, so
                                // the next sample is compared with the same reference; the comment
                                // at j is only rewritten if flags are not kept.
                                continue;
                                }

                            newFlag = TimeSeriesArray.toUnreliableFlag( flag );
                            newFlagSource = 8;
                            }

                        // Flag, source, label and comment are written even if the acceptance
                        // series then rejects the new flag; only changed and the violation record
                        // depend on acceptance.
                        timeSeriesArray.setFlag( j, (byte)newFlag );
                        timeSeriesArray.setFlagSource( j, (byte)newFlagSource );
                        ValidationConfigUtils.setValidationLabelType( timeSeriesArray, j, labelTypeRise );
                        if( commentRise != null )
                            comment += ";" + commentRise;

                        if( TimeSeriesUtils.isNewFlagAccepted( acceptTimeSeriesArray, t1, v1, (byte)newFlag, (byte)newFlagSource ) )
                            {
                            changed = true;
                            violationRise = new Violation( "RateOfRise", null, rate, v1, t1, labelTypeRise, commentRise );
                            }
                        }
                    }
                else if( dv / dt < fall && !timeSeriesArray.isValueUnreliable( i ) )
                    {
                    int newFlag;
                    int newFlagSource;
                    // Mirrors the rise branch with the fall flag type, label, comment and flag
                    // source 9.
                    if( procedure.getRateOfFallValidationFlagType( index ) == 1 )
                        {
                        if( ValidationUtils.skipSetDoubtful( flag, flagSource, keepFlags ) )
                            {
                            if( !keepFlags && hasComment )
                                ValidationConfigUtils.updateComment( timeSeriesArray, j, comment );

                            i = j;
                            continue;
                            }

                        newFlag = TimeSeriesArray.toDoubtfulFlag( flag );
                        newFlagSource = 9;
                        }
                    else
                        {
                        if( ValidationUtils.skipSetUnreliable( flag, flagSource, keepFlags ) )
                            {
                            if( !keepFlags && hasComment )
                                ValidationConfigUtils.updateComment( timeSeriesArray, j, comment );

                            continue;
                            }

                        newFlag = TimeSeriesArray.toUnreliableFlag( flag );
                        newFlagSource = 9;
                        }

                    timeSeriesArray.setFlag( j, (byte)newFlag );
                    timeSeriesArray.setFlagSource( j, (byte)newFlagSource );
                    ValidationConfigUtils.setValidationLabelType( timeSeriesArray, j, labelTypeFall );
                    if( commentFall != null )
                        comment += ";" + commentFall;

                    if( TimeSeriesUtils.isNewFlagAccepted( acceptTimeSeriesArray, t1, v1, (byte)newFlag, (byte)newFlagSource ) )
                        {
                        changed = true;
                        violationFall = new Violation( "RateOfFall", null, fall, v1, t1, labelTypeFall, commentFall );
                        }
                    }

                // The rebuilt comment is written even when no flag was set, which drops the
                // configured rise and fall comments from samples that no longer violate.
                if( hasComment )
                    ValidationConfigUtils.updateComment( timeSeriesArray, j, comment );

                // Every non-missing sample that reaches this point becomes the new reference,
                // flagged or not.
                i = j;
                }
            }

        return changed;
        }

    /**
     * Like rateOfChange, but a sample that violates a limit does not become the reference while
     * the next sample is still within the time span of the reference, so a spike is judged against
     * the last acceptable value rather than itself.
     */
    private boolean rateOfChangeTimeSpan( RatesOfChangeValidationLimits procedure, MonthCalendar monthCalendar, TimeSeriesArray timeSeriesArray, int index, TimeSeriesArray acceptTimeSeriesArray, boolean changed, int i, boolean monthDependent, long timeSpan,
                                          boolean keepFlags, Parameter parameter, Location location )
        {
        // Long.MIN_VALUE is the only value passing this test and means no time span is configured;
        // the plain successive comparison is used instead.
        if( timeSpan <= Long.MIN_VALUE )
            return rateOfChange( procedure, monthCalendar, timeSeriesArray, index, acceptTimeSeriesArray, changed, i, monthDependent, keepFlags, parameter, location );

        byte labelTypeRise = procedure.getRateOfRiseValidationLabelType( index );
        byte labelTypeFall = procedure.getRateOfFallValidationLabelType( index );
        if( labelTypeRise != -128 )
            ValidationConfigUtils.undoValidationLabels( timeSeriesArray, i + 1, labelTypeRise );
        if( labelTypeFall != -128 )
            ValidationConfigUtils.undoValidationLabels( timeSeriesArray, i + 1, labelTypeFall );
        String commentRise = procedure.getRateOfRiseValidationComment( index );
        String commentFall = procedure.getRateOfFallValidationComment( index );
        boolean hasComment = commentRise != null || commentFall != null;

        int n = timeSeriesArray.size();
        for( int j = i + 1; j < n; j++ )
            {
            byte flagSource = timeSeriesArray.getFlagSource( j );
            // Samples with flag source 1 are passed over entirely: not compared, not commented and
            // never made the reference.
            if( flagSource == 1 )
                continue;

            byte flag = timeSeriesArray.getFlag( j );
            // Unreliable samples are passed over as well, unless their flag source is 0.
            if( TimeSeriesArray.isUnreliable( flag ) && flagSource != 0 )
                continue;

            if( !timeSeriesArray.isMissingValue( j ) && !timeSeriesArray.isMissingValue( i ) )
                {
                float v1 = timeSeriesArray.getValue( j );
                long t1 = timeSeriesArray.getTime( j );
                int month = monthDependent ? monthCalendar.getMonthIndex( t1 ) : 0;
                long dt = ( t1 - timeSeriesArray.getTime( i ) ) / 1000;
                float dv = v1 - timeSeriesArray.getValue( i );
                float rate = procedure.getRateOfRise( month, parameter, location, t1 );
                float fall = procedure.getRateOfFall( month, parameter, location, t1 );
                String comment = "";
                if( hasComment )
                    comment = ValidationConfigUtils.removeComments( timeSeriesArray.getComment( j ), new String[]{commentRise, commentFall} );

                // violated becomes true only when a new flag is accepted, and decides below
                // whether this sample may become the reference.
                boolean violated = false;
                if( dv / dt > rate )
                    {
                    if( !timeSeriesArray.isValueUnreliable( i ) )
                        {
                        int newFlag;
                        int newFlagSource;
                        if( procedure.getRateOfRiseValidationFlagType( index ) == 1 )
                            {
                            if( ValidationUtils.skipSetDoubtful( flag, flagSource, keepFlags ) )
                                {
                                if( !keepFlags && hasComment )
                                    ValidationConfigUtils.updateComment( timeSeriesArray, j, comment );

                                // A skipped doubtful flag moves the reference to j at once,
                                // bypassing the time span rule below.
                                i = j;
                                continue;
                                }

                            newFlag = TimeSeriesArray.toDoubtfulFlag( flag );
                            newFlagSource = 8;
                            }
                        else
                            {
                            if( ValidationUtils.skipSetUnreliable( flag, flagSource, keepFlags ) )
                                {
                                if( !keepFlags && hasComment )
                                    ValidationConfigUtils.updateComment( timeSeriesArray, j, comment );

                                // A skipped unreliable flag keeps the reference and bypasses both
                                // the time span rule and the comment update below.
                                continue;
                                }

                            newFlag = TimeSeriesArray.toUnreliableFlag( flag );
                            newFlagSource = 8;
                            }

                        timeSeriesArray.setFlag( j, (byte)newFlag );
                        timeSeriesArray.setFlagSource( j, (byte)newFlagSource );
                        ValidationConfigUtils.setValidationLabelType( timeSeriesArray, j, labelTypeRise );
                        if( commentRise != null )
                            comment += ";" + commentRise;

                        if( TimeSeriesUtils.isNewFlagAccepted( acceptTimeSeriesArray, t1, v1, (byte)newFlag, (byte)newFlagSource ) )
                            {
                            violated = true;
                            changed = true;
                            violationRise = new Violation( "RateOfRise", null, rate, v1, t1, labelTypeRise, commentRise );
                            }
                        }
                    }
                else if( dv / dt < fall && !timeSeriesArray.isValueUnreliable( i ) )
                    {
                    int newFlag;
                    int newFlagSource;
                    if( procedure.getRateOfFallValidationFlagType( index ) == 1 )
                        {
                        if( ValidationUtils.skipSetDoubtful( flag, flagSource, keepFlags ) )
                            {
                            if( !keepFlags && hasComment )
                                ValidationConfigUtils.updateComment( timeSeriesArray, j, comment );

                            i = j;
                            continue;
                            }

                        newFlag = TimeSeriesArray.toDoubtfulFlag( flag );
                        newFlagSource = 9;
                        }
                    else
                        {
                        if( ValidationUtils.skipSetUnreliable( flag, flagSource, keepFlags ) )
                            {
                            if( !keepFlags && hasComment )
                                ValidationConfigUtils.updateComment( timeSeriesArray, j, comment );

                            continue;
                            }

                        newFlag = TimeSeriesArray.toUnreliableFlag( flag );
                        newFlagSource = 9;
                        }

                    timeSeriesArray.setFlag( j, (byte)newFlag );
                    timeSeriesArray.setFlagSource( j, (byte)newFlagSource );
                    ValidationConfigUtils.setValidationLabelType( timeSeriesArray, j, labelTypeFall );
                    if( commentFall != null )
                        comment += ";" + commentFall;

                    if( TimeSeriesUtils.isNewFlagAccepted( acceptTimeSeriesArray, t1, v1, (byte)newFlag, (byte)newFlagSource ) )
                        {
                        violated = true;
                        changed = true;
                        violationFall = new Violation( "RateOfFall", null, fall, v1, t1, labelTypeFall, commentFall );
                        }
                    }

                // move the reference point once the next value lies outside the time span, or when this value is acceptable
                if( j + 1 < n )
                    {
                    // Both times are in whole seconds: with the reference at 0 s, timeSpan 3 600
                    // 000 ms and the next sample at 3 600 s, dt1 = 3 600 is not greater than 3
                    // 600, so a violating j does not become the reference yet; at 3 601 s it
                    // would. The last sample has no successor and leaves the reference as it is.
                    long tt1 = timeSeriesArray.getTime( j + 1 );
                    long dt1 = ( tt1 - timeSeriesArray.getTime( i ) ) / 1000;
                    if( dt1 > timeSpan / 1000 )
                        i = j;
                    else if( !violated && !timeSeriesArray.isValueUnreliable( j ) )
                        i = j;
                    }

                if( hasComment )
                    ValidationConfigUtils.updateComment( timeSeriesArray, j, comment );
                }
            }

        return changed;
        }

    @Override
    public String toString()
        {
        return getClass().getName();
        }

    /**
     * Returns the last accepted rise violation followed by the last accepted fall violation, so
     * the array holds zero, one or two entries.
     */
    public Violation[] getViolation()
        {
        List<Violation> violations = new ArrayList();
        if( violationRise != null )
            violations.add( violationRise );
        if( violationFall != null )
            violations.add( violationFall );
        return Violation.clasz.newArrayFrom( violations );
        }
    }
