/*
 * Holds selection criteria read from a configuration object and tests correlation events against
 * them. createFromCastor reaches the private constructor, which copies an optional time period,
 * value threshold and tag list, each with a flag choosing which side passes. isValidEvent then
 * applies the period, threshold and tag tests in that order and rejects the event at the first one
 * that fails. The getters expose the stored settings.
 */
package nl.ixvodex.fews.system.plugin.correlation;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.SelectionCriteriaComplexType;
import nl.ixvodex.fews.castor.SelectionPeriodComplexType;
import nl.ixvodex.fews.castor.SelectionTagsComplexType;
import nl.ixvodex.fews.castor.SelectionThresholdComplexType;
import nl.ixvodex.fews.system.data.config.correlationeventsets.CorrelationEvent;
import nl.ixvodex.util.Period;

import org.exolab.castor.types.Date;
import org.exolab.castor.types.Time;

/**
 * Validates correlation events against the configured selection criteria.
 */

public class SelectionCriteria
{

    private Period period = null;
    /**
     * When true, only events whose time lies in the period pass; when false, only events outside
     * it pass.
     */
    private boolean periodInside;

    private float threshold = Float.NaN;
    private boolean thresholdAbove;

    /**
     * An empty list turns the tag test in isValidEvent off.
     */
    private ArrayList tagArray = new ArrayList();
    private boolean tagsInclude;


    /**
     * Each criterion is set only when its configuration element is present. Otherwise period stays
     * null, tagArray stays empty and the flags stay false.
     */
    private SelectionCriteria( SelectionCriteriaComplexType castor )
    {
        SelectionPeriodComplexType castorPeriod;
        SelectionThresholdComplexType castorThreshold;
        SelectionTagsComplexType castorTags;

        castorPeriod = castor.getPeriod();
        if( castorPeriod != null )
        {
            period = convertCastorPeriod( castorPeriod );
            periodInside = castorPeriod.getSelectInsidePeriod();
        }

        castorThreshold = castor.getThresholds();
        if( castorThreshold != null )
        {
            threshold = castorThreshold.getThresholdLimit();
            thresholdAbove = castorThreshold.getSelectAboveLimit();
        }

        castorTags = castor.getTags();
        if( castorTags != null )
        {
            String[] tags = castorTags.getTag();
            for( int i = 0; i < tags.length; i++ )
                tagArray.add( tags[ i ] );

            tagsInclude = castorTags.getInclude();
        }
    }


    /**
     * A null configuration is rejected with IllegalArgumentException before any construction.
     */
    public static SelectionCriteria createFromCastor( SelectionCriteriaComplexType castor )
    {
        if( castor == null )
            throw new IllegalArgumentException( "castor == null" );

        return new SelectionCriteria( castor );
    }


    public boolean isValidEvent( CorrelationEvent event )
    {
        float  value;
        String tag;

        // A null event is rejected instead of causing an exception later.
        if( event == null )
            return false;

        // check for valid event time
        if( period != null )
        {
            if( periodInside )
            {
                if( !( period.contains( event.getTime() ) ) )
                    return false;
            } else
            {
                if( period.contains( event.getTime() ) )
                    return false;
            }
        }

        // check for valid event-value
        if( threshold != Float.NaN )
        {
            value = event.getValue();
            // In above mode the value must be at least the threshold; otherwise it must be
            // strictly below it. With a threshold of 5, a value of 5 passes in above mode and
            // fails in below mode.
            if( thresholdAbove )
            {
                if( value < threshold )
                    return false;
            } else
            {
                if( value >= threshold )
                    return false;
            }
        }

        // check for valid event-tag
        if( tagArray.size() > 0 )
        {
            tag = event.getTag();
            // Include mode keeps only listed tags, and exclude mode drops listed tags.
            if( ( tagArray.contains( tag ) ) && ( !tagsInclude ) )
                return false;
            if( ( !tagArray.contains( tag ) ) && ( tagsInclude ) )
                return false;
        }

        return true;
    }


    /**
     * Each instant is the sum of a date's millisecond value and a time's millisecond value, both
     * set to UTC first. A missing start part adds zero.
     */
    private Period convertCastorPeriod( SelectionPeriodComplexType castorPeriod )
    {
        long start, end;
        long date, time;

        date = 0;
        time = 0;

        Date startDate = castorPeriod.getStartDate();
        if( startDate != null )
        {
            startDate.setUTC();
            date = startDate.toDate().getTime();
        }

        Time startTime = castorPeriod.getStartTime();
        if( startTime != null )
        {
            startTime.setUTC();
            time = startTime.toDate().getTime();
        }

        start = date + time;

        // date and time are not reset, so a missing end date or end time reuses the start's value.
        // With only a start date and an end time given, the end falls on the start date.
        Date endDate = castorPeriod.getEndDate();
        if( endDate != null )
        {
            endDate.setUTC();
            date = endDate.toDate().getTime();
        }

        Time endTime = castorPeriod.getEndTime();
        if( endTime != null )
        {
            endTime.setUTC();
            time = endTime.toDate().getTime();
        }

        end = date + time;

        return new Period( start, end );

    }


    public Period getPeriod()
    {
        return period;
    }


    public boolean isPeriodInside()
    {
        return periodInside;
    }


    public float getThreshold()
    {
        return threshold;
    }


    public boolean isThresholdAbove()
    {
        return thresholdAbove;
    }


    public ArrayList getTagArray()
    {
        return tagArray;
    }


    public boolean isTagsInclude()
    {
        return tagsInclude;
    }


}
