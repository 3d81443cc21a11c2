/*
 * Routes each coefficient set request to the period-dependent module parameter reader registered
 * for the request's location id, and throws when that location has none.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationAndPeriodDependendModuleParameterReader implements CoefficientSetReader
{

    private Map<String, PeriodDependendModuleParameterReader> readersCollection = new HashMap<String, PeriodDependendModuleParameterReader>();

    /**
     * Pairs the two lists by position, so readerCollection needs at least as many entries as
     * locationIds; a repeated location id keeps the reader of its last occurrence.
     */
    public LocationAndPeriodDependendModuleParameterReader( ArrayList<String> locationIds, ArrayList<PeriodDependendModuleParameterReader> readerCollection )
    {
        for (int i = 0; i < locationIds.size(); i++)
        {
            final String locationId = locationIds.get( i );
            final PeriodDependendModuleParameterReader reader = readerCollection.get( i );
            readersCollection.put( locationId, reader );
        }
    }

    @Override
    public CoefficientSet retrieveCoefficientSetsChoiceGroup( String locationId, long startTime, Float unusedlimitVariable ) throws Exception
    {
        if( readersCollection.containsKey( locationId ) )
        {
            // The limit variable is passed through unchanged.
            return readersCollection.get( locationId ).retrieveCoefficientSetsChoiceGroup( locationId, startTime, unusedlimitVariable );
        }
        throw new Exception( "No reader found for location:" + locationId );
    }

}
