/*
 * Splits a series of time steps into consecutive index ranges, each tied to one coefficient set
 * fetched from a CoefficientSetReader. Walking the times in order, it asks the reader for a set at
 * the current step. It keeps that set until its validity end time is reached or the limit variable
 * leaves the set's limits, then closes the range and asks again. Steps where the limit variable is
 * NaN, or where the reader returns null, fall into no range. The result list is a field shared by
 * createCoefficientSetRange and currentSetIsAlwaysValid, and both add closed sets to it.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.ArrayList;

import nl.ixvodex.fews.system.plugin.transformationmodule.utils.Limits;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CoefficientSetRangeFactory
{

    private static final Logger log = LogManager.getLogger();
    private ArrayList<CoefficientSet> coefficientSetList = new ArrayList<CoefficientSet>();

    /**
     * When limitValues is given it must have at least times.length entries, since it is indexed in
     * step with times; a null limitValues means no limit checks at all. Returns null when every
     * limit value is NaN or when no set is found at any step.
     */
    public ArrayList<CoefficientSet> createCoefficientSetRange( float[] limitValues, CoefficientSetReader reader, long[] times, String locationId ) throws Exception
    {

        if( reader == null )
        {
            // Without a reader, a single empty set spans the whole series, from index 0 to
            // times.length - 1.
            CoefficientSet coefficientSet = new CoefficientSet();
            coefficientSet.setStartIndex( 0 );
            coefficientSet.setEndIndex( times.length - 1 );
            ArrayList<CoefficientSet> singleCoefficientSetList = new ArrayList<CoefficientSet>();
            singleCoefficientSetList.add( coefficientSet );
            return singleCoefficientSetList;
        }

        int i = 0;
        while ( limitValues != null && Float.isNaN( limitValues[i] ) )
        {
            if( ++i >= times.length )
            {
                log.info( "Only missing values found for the limit variable of the coefficient set for location " + locationId + ". No period for which" +
                    " the function can run will be created" );
                return null;
            }
        }

        CoefficientSet coefficientSet = null;
        // Steps for which the reader has no set are passed over and belong to no range.
        while ( coefficientSet == null && i < times.length )
        {
            coefficientSet = reader.retrieveCoefficientSetsChoiceGroup( locationId, times[i], ( limitValues == null ) ? null : limitValues[i] );
            if( coefficientSet == null )
            {
                i++;
            }
        }
        if( coefficientSet == null )
        {
            log.warn( "No coefficient sets found in the configuration which were valid for location " + locationId + ", transformation will not run" );
            return null;
        }

        coefficientSet.setStartIndex( i );
        coefficientSet.setValidFrom( times[i] );

        long currentValidityEndDate = coefficientSet.getValidUntil();
        Limits limits = coefficientSet.getLimits();

        // The coefficient set validity is defined by time, the limits can be defined only in the limits.
        if( currentSetIsAlwaysValid( times, coefficientSet, currentValidityEndDate, limits ) )
        {
            return coefficientSetList;
        }

        for (int j = i + 1; j < times.length; j++)
        {
            // Example: a set valid until times[3] with limits [0, 10) is closed at j = 3 once
            // times[3] is reached, or earlier if a limit value is below 0, is 10 or more, or is
            // NaN. The lower limit is inclusive and the upper limit exclusive.
            if( times[j] >= currentValidityEndDate || limitValues != null &&
                ( limitValues[j] < limits.getLowerLimit()
                    || limitValues[j] >= limits.getUpperLimit()
                    || Float.isNaN( limitValues[j] ) ) )
            {
                coefficientSet.setValidUntil( times[j - 1] );
                coefficientSet.setEndIndex( j - 1 );
                coefficientSetList.add( coefficientSet );

                // Skips the NaN run that follows; those steps belong to no set, and reaching the
                // end inside the run returns the sets found so far.
                while ( limitValues != null && Float.isNaN( limitValues[j] ) )
                {
                    if( ++j >= times.length )
                    {
                        return coefficientSetList;
                    }
                }

                coefficientSet = null;
                while ( coefficientSet == null && j < times.length )
                {
                    coefficientSet = reader.retrieveCoefficientSetsChoiceGroup( locationId, times[j], ( limitValues == null ) ? null : limitValues[j] );
                    if( coefficientSet == null )
                    {
                        j++;
                    }
                }

                if( coefficientSet == null )
                {
                    return coefficientSetList;
                }

                // The new set starts where it was found, and the for loop carries on from j + 1
                // using this set's validity and limits.
                coefficientSet.setStartIndex( j );
                coefficientSet.setValidFrom( times[j] );
                currentValidityEndDate = coefficientSet.getValidUntil();
                limits = coefficientSet.getLimits();

                if( currentSetIsAlwaysValid( times, coefficientSet, currentValidityEndDate, limits ) )
                {
                    return coefficientSetList;
                }
            }
        }
        // The last open set runs to the final time step.
        coefficientSet.setEndIndex( times.length - 1 );
        coefficientSetList.add( coefficientSet );
        return coefficientSetList;
    }

    private boolean currentSetIsAlwaysValid( long[] times, CoefficientSet coefficientSet, long currentValidityEndDate, Limits limits )
    {
        // A set needs no further checks when its validity reaches past the last time and both
        // limits are infinite, so it is closed at the last index at once.
        if( ( currentValidityEndDate == Long.MAX_VALUE || currentValidityEndDate > times[times.length - 1] )
            && Float.compare( limits.getUpperLimit(), Float.POSITIVE_INFINITY ) == 0
            && Float.compare( limits.getLowerLimit(), Float.NEGATIVE_INFINITY ) == 0 )
        {
            coefficientSet.setEndIndex( times.length - 1 );
            coefficientSetList.add( coefficientSet );
            return true;
        }
        return false;
    }
}
