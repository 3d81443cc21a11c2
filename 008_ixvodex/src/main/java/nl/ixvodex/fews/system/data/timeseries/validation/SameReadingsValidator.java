/*
 * Flags runs of samples that stay within a configured deviation of their first value for longer
 * than a configured period, for every limit set the procedure matches to the series' parameter and
 * location. validate hands each limit index to validateLimit, which walks the series and asks
 * PeriodValidator how far the steady run starting at each sample extends. Every sample inside a
 * run that outlasts the period is flagged. PeriodValidator keeps the indexes of the lowest and
 * highest value of the current run and the end of the last qualifying run between calls. Each run
 * with an accepted flag adds one Violation to a list that is never cleared.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.SameReadingValidationLimits;
import nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class SameReadingsValidator
    {

    /**
     * Its state carries over between calls within one limit scan; validateLimit creates a fresh
     * instance per limit index.
     */
    private static class PeriodValidator
        {
        private int minIndex = 0;
        private int maxIndex = 0;
        private int endIndex = -1;

        /**
         * Returns true, and moves endIndex, when the steady run starting at now reaches past end;
         * a NaN value at now never starts a run. If now already lies inside the current run, with
         * minIndex, maxIndex and endIndex all beyond it, the run is extended without resetting its
         * extremes.
         */
        public boolean updatePeriodIndexes( TimeSeriesArray timeSeriesArray, int now, float maxDeviation, int end, boolean excludeMissings )
            {
            //We skip invalid values
            if( Float.isNaN( timeSeriesArray.getValue( now ) ) )
                now = -1;

            //initial
            else if( minIndex <= now || maxIndex <= now || endIndex <= now )
                {
                minIndex = now;
                maxIndex = now;
                now = extendToLastInclusiveIndex( timeSeriesArray, now, maxDeviation, excludeMissings );
                }
            else
                now = extendToLastInclusiveIndex( timeSeriesArray, now, maxDeviation, excludeMissings );

            //we only extend if we have a longer period
            if( now > end )
                {
                endIndex = now;
                return true;
                }

            return false;
            }

        /**
         * Scans forward from now + 1 and returns the index of the last non-missing value before
         * the run breaks, or -2 when the next value breaks it at once. Only a new low or high is
         * checked against the value at now. Example: value 5.0 at now, maxDeviation 0.1, then
         * 5.05, 4.95, 5.2: 5.05 and 4.95 become the new extremes, 5.2 - 0.1 > 5.0 stops the scan,
         * and the index of 4.95 is returned.
         */
        private int extendToLastInclusiveIndex( TimeSeriesArray timeSeriesArray, int now, float maxDeviation, boolean excludeMissings )
            {
            int last = -1;
            int i = now + 1;
            while( i < timeSeriesArray.size() )
                {
                float v = timeSeriesArray.getValue( i );

                // With excludeMissings a missing value ends the run; otherwise missing values are
                // stepped over.
                if( excludeMissings && Float.isNaN( v ) )
                    return last - 1;

                if( !Float.isNaN( v ) && v <= timeSeriesArray.getValue( minIndex ) )
                    {
                    if( v + maxDeviation < timeSeriesArray.getValue( now ) )
                        return last - 1;
                    else
                        minIndex = i;
                    }
                if( !Float.isNaN( v ) && v >= timeSeriesArray.getValue( maxIndex ) )
                    {
                    if( v - maxDeviation > timeSeriesArray.getValue( now ) )
                        return last - 1;
                    else
                        maxIndex = i;
                    }
                i++;
                if( !Float.isNaN( v ) )
                    last = i;
                }
            return last - 1;
            }

        public boolean isCurrentIndexInPeriod( int now )
            {
            return now <= endIndex;
            }
        }

    /**
     * SimpleDateFormat without an explicit zone formats in the JVM's default time zone.
     */
    private final DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
    /**
     * Flags every sample lying in a run that outlasts the period for one limit index, and returns
     * true when any new flag is accepted.
     */
    private boolean validateLimit( SameReadingValidationLimits procedure, MonthCalendar monthCalendar, TimeSeriesArray timeSeriesArray, int index,
                                   TimeSeriesArray acceptTimeSeriesArray, boolean keepFlags, Parameter parameter, Location location )
        {
        if( timeSeriesArray.isCompletelyMissing() )
            return false;

        int startIndex = timeSeriesArray.indexOfNonMissing( 0 );

        boolean monthDependent = procedure.isMonthDependent();

        byte labelType = procedure.getSameReadingValidationLabelType( index );
        String comment = procedure.getSameReadingValidationComment( index );
        int flag = procedure.getSameReadingValidationFlag( index );
        boolean excludeMissings = procedure.getSameReadingExcludeMissingsFromSameReadingPeriod( index );
        // Labels and comments of this limit present from the first non-missing sample on are
        // undone before new ones are written.
        if( labelType != -128 )
            ValidationConfigUtils.undoValidationLabels( timeSeriesArray, startIndex, labelType );
        if( comment != null )
            ValidationConfigUtils.undoComment( timeSeriesArray, startIndex, comment );
        boolean changed = false;
        PeriodValidator periodValidator = new PeriodValidator();

        int violationStartIndex = -1;
        for( int i = startIndex; i < timeSeriesArray.size(); i++ )
            {
            long nowInMillis = timeSeriesArray.getTime( i );

            int month = monthDependent ? monthCalendar.getMonthIndex( nowInMillis ) : 0;

            float maxDeviation = procedure.getSameReadingDeviation( month, parameter, location, nowInMillis );
            // The period is configured in seconds, rounded and converted to milliseconds; a zero
            // period or a NaN deviation disables the check for this sample.
            long periodInMillis = MathUtils.round( procedure.getSameReadingPeriod( month, parameter, location, nowInMillis ) ) * 1000L;

            if( Float.isNaN( maxDeviation ) || periodInMillis == 0 )
                continue;

            // end is the last index before now + period, so the run only qualifies when it reaches
            // beyond that sample.
            if(periodValidator.updatePeriodIndexes( timeSeriesArray, i, maxDeviation, timeSeriesArray.lastIndexBeforeTime( nowInMillis + periodInMillis ), excludeMissings ))
                violationStartIndex = i;

            // Samples outside the last qualifying run are not flagged.
            if( !periodValidator.isCurrentIndexInPeriod( i ) )
                continue;

            boolean isNewFlagAccepted = writeSameReadingViolation( timeSeriesArray, acceptTimeSeriesArray, i, flag, labelType, comment, keepFlags );
            changed |= isNewFlagAccepted;
            // Only one Violation is recorded per run, at its first sample whose flag is accepted;
            // resetting violationStartIndex stops later samples of the same run from adding more.
            if( violationStartIndex >= 0 && isNewFlagAccepted )
                {
                violations.add( new Violation( "SameReading", null, maxDeviation, timeSeriesArray.getValue( i ), nowInMillis, labelType,
                        "violated from " + dateFormat.format( DateUtils.toDate( timeSeriesArray.getTime( violationStartIndex ) ) ) ) );
                violationStartIndex = -1;
                }
            }

        return changed;
        }

    private static boolean writeSameReadingViolation( TimeSeriesArray timeSeriesArray, TimeSeriesArray acceptTimeSeriesArray, int i, int flag, byte labelType, String comment,
                                                      boolean keepFlags )
        {
        byte existFlag = timeSeriesArray.getFlag( i );
        byte flagSource = timeSeriesArray.getFlagSource( i );

        // Samples that skipSetUnreliable rejects are left untouched, whatever flag was asked for.
        if( ValidationUtils.skipSetUnreliable( existFlag, flagSource, keepFlags ) )
            return false;

        byte newFlag;
        // Flag 1 asks for doubtful, which is not applied over an existing unreliable flag; any
        // other value makes the sample unreliable.
        if( flag == 1 )
            {
            if( TimeSeriesArray.isUnreliable( existFlag ) )
                return false;
            if( ValidationUtils.skipSetDoubtful( existFlag, flagSource, keepFlags ) )
                return false;
            newFlag = TimeSeriesArray.toDoubtfulFlag( existFlag );
            }
        else
            {
            newFlag = TimeSeriesArray.toUnreliableFlag( existFlag );
            }

        // Flag source 10 is written for same-reading flags.
        int newFlagSource = 10;
        timeSeriesArray.setFlag( i, newFlag );
        timeSeriesArray.setFlagSource( i, (byte)newFlagSource );
        ValidationConfigUtils.setValidationLabelType( timeSeriesArray, i, labelType );
        if( comment != null )
            timeSeriesArray.addComment( i, comment );

        // The flag is written before acceptance is checked; the result only decides changed and
        // whether a violation is recorded.
        return TimeSeriesUtils.isNewFlagAccepted( acceptTimeSeriesArray, timeSeriesArray.getTime( i ), timeSeriesArray.getValue( i ), newFlag, (byte)newFlagSource );
        }

    public boolean validate( SameReadingValidationLimits procedure, MonthCalendar monthCalendar, TimeSeriesArray timeSeriesArray,
                             TimeSeriesArray acceptTimeSeriesArray, boolean keepFlags )
        {
        if( timeSeriesArray.isEmpty() )
            return false;

        FewsTimeSeriesHeader tsHeader = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
        Parameter parameter = tsHeader.getParameter();
        Location location = tsHeader.getLocation();
        int[] indices = procedure.getIndices( parameter, location );

        // A single -1 index means no limit set applies to this parameter and location.
        if( indices.length == 1 && indices[0] == -1 )
            return false;

        boolean changed = false;
        for( int index : indices )
            changed |= validateLimit( procedure, monthCalendar, timeSeriesArray, index, acceptTimeSeriesArray, keepFlags, parameter, location );

        return changed;
        }

    @Override
    public String toString()
        {
        return getClass().getName();
        }

    /**
     * Violations accumulate across every validate call on this instance and are never cleared.
     */
    private final List<Violation> violations = new ArrayList<Violation>();

    /**
     * Returns the list itself rather than a copy, so callers see later additions and can modify
     * it.
     */
    public List<Violation> getViolations()
        {
        return this.violations;
        }
    }
