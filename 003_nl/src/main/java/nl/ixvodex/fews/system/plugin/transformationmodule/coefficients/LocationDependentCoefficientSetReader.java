/*
 * Dispatches coefficient set requests by location id to one of several readers built from
 * location-dependent configuration blocks. Each block gets a sequential index, and all of its
 * location ids map to that index. The index maps to a period-dependent reader when the block has
 * period coefficient sets, or to a range-dependent reader otherwise.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.LocationConditionComplexType;
import nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexType;

public class LocationDependentCoefficientSetReader implements CoefficientSetReader
{
    private final Map<String,Integer> locationMap = new HashMap<String,Integer>();
    private Map<Integer,CoefficientSetReader> coefficientMap = new HashMap<Integer,CoefficientSetReader>();


    public LocationDependentCoefficientSetReader( LocationDependentCoefficientSetComplexType[] locationDependedCoefficientSets, TimeZone timeZone ) throws Exception
    {
        // Starts at -1 so that the first block, after the increment, gets index 0.
        int coefficientSetCount = -1;
        // Inflate configuration.
        for (LocationDependentCoefficientSetComplexType coefficientSetLocation : locationDependedCoefficientSets)
        {
            coefficientSetCount++;
            LocationConditionComplexType[] locations = coefficientSetLocation.getLocation();
            // All these locations are now linking to coefficientSetCount.

            for (LocationConditionComplexType location : locations)
            {
                // A location id listed in more than one block ends up mapped to the last such
                // block.
                locationMap.put( location.getLocationId(), coefficientSetCount );
            }

            CoefficientSetReader reader;
            if( coefficientSetLocation.getLocationDependentCoefficientSetComplexTypeChoice().getPeriodCoefficientSetCount() > 0 )
            {
                reader = new PeriodDependentCoefficientSetReader( coefficientSetLocation.getLocationDependentCoefficientSetComplexTypeChoice().getPeriodCoefficientSet(), timeZone );
            }
            else
            {
                reader = new RangeDependentCoefficientSetReader( coefficientSetLocation.getLocationDependentCoefficientSetComplexTypeChoice().getCoefficientSetChoiceGroup() );
            }
            coefficientMap.put( coefficientSetCount, reader );
        }
    }

    @Override
    public CoefficientSet retrieveCoefficientSetsChoiceGroup( String gridId, long hour, Float limitVariable ) throws Exception
    {

        final Integer integer = locationMap.get( gridId );

        // An unmapped location id is a configuration error and stops the request with an exception
        // instead of returning null.
        if( integer == null )
        {
            throw new Exception( "Invalid configuration: no valid coefficientSet defined for locationId '" + gridId + "'." );
        }

        // The grid id, time and limit variable are passed unchanged to the reader of the block.
        return coefficientMap.get( integer ).retrieveCoefficientSetsChoiceGroup( gridId, hour, limitVariable );
    }

}
