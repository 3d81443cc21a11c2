/*
 * Supplies, per location and time, a coefficient set built from configured coefficient set
 * functions, valid until the end of the configured period that contains the time. For each
 * location it turns the periods reported by StandardComplexTypeFactory into a cached list of
 * period conditions and rejects overlapping ones. It then picks the period holding the requested
 * time and builds or reuses the complex type for that period. Every returned set has infinite
 * limits, so the limit variable plays no part, and callers such as CoefficientSetRangeFactory
 * switch sets only on the validity end time.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.CoefficientSetFunctionsBaseComplexType;
import nl.ixvodex.fews.castor.ExpressionCoefficientFunctionsComplexType;
import nl.ixvodex.fews.castor.ExpressionCoefficientSetFunctionsComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.TransformationPeriodCondition;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.Limits;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LocationAndPeriodDependentCoefficientSetFunctionsReader implements CoefficientSetReader, CoefficientIdsProvider, MemorySizeProvider
{
    public static final Clasz<LocationAndPeriodDependentCoefficientSetFunctionsReader> clasz = Clasz.get( LocationAndPeriodDependentCoefficientSetFunctionsReader.class );

    private static final Logger log = LogManager.getLogger();
    /**
     * Period condition lists per location id, filled by getPeriodConditionList.
     */
    private Cache<String, ArrayList<TransformationPeriodCondition>> locationIdPeriodListCache = new Cache<String, ArrayList<TransformationPeriodCondition>>();
    /**
     * Complex types per period condition, filled by getStandardComplexType; a lookup hits for any
     * later time asked within the same period condition object.
     */
    private Cache<TransformationPeriodCondition, CoefficientSetBaseComplexType> periodCoefficientSetCache = new Cache<>();

    private RegionLocations locations = null;
    private StandardComplexTypeFactory standardComplexTypeFactory = null;

    public LocationAndPeriodDependentCoefficientSetFunctionsReader( TaskRunDescriptor taskRunDescriptor, CoefficientSetFunctionsBaseComplexType coefficientSetFunctions, RegionLocations locations ) throws Exception
    {
        this.locations = locations;
        standardComplexTypeFactory = new StandardComplexTypeFactory( taskRunDescriptor, coefficientSetFunctions );
    }

    @Override
    public long getMemorySize()
    {
        // Adds the size of the complex type factory to this object's own shallow size.
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf( standardComplexTypeFactory );
    }

    @Override
    public CoefficientSet retrieveCoefficientSetsChoiceGroup( String locationId, long time, Float unusedLimitVariable ) throws Exception
    {
        // infinite limits for input to expression
        Limits limits = new Limits( Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY );
        ArrayList<TransformationPeriodCondition> periodConditionList = getPeriodConditionList( locationId );

        // Returns a set for the first period in list order that contains the time, except as
        // below; returns null when no period qualifies.
        for (int i = 0; i < periodConditionList.size(); i++)
        {
            TransformationPeriodCondition period = periodConditionList.get( i );
            if( period.contains( time ) )
            {
                long ValidUntil = period.getEndTimePeriod( time );
                // When the time is exactly this period's end and another period also contains it,
                // this period is passed over, so a moment shared by two adjacent periods goes to
                // the other one.
                if( time != ValidUntil || !overruleCoefficientSet( periodConditionList, i, time ) )
                {
                    CoefficientSetBaseComplexType complexType = getStandardComplexType( locationId, time, period );
                    return new CoefficientSet( complexType, limits, ValidUntil );
                }
            }
        }
        if( log.isDebugEnabled() )
        {
            log.debug( "No valid coefficientSet defined for location " + locationId + " and time " + new Date(time) + "." );
        }
        return null;
    }

    public String[] getCoefficientIds()
    {
        // Casts the factory's functions type to the expression variant, so any other variant
        // throws ClassCastException. Ids are gathered in a unique list, so a duplicate id appears
        // once.
        ExpressionCoefficientSetFunctionsComplexType functionsComplexType = ( ExpressionCoefficientSetFunctionsComplexType ) standardComplexTypeFactory.getFunctionsComplexType();
        ExpressionCoefficientFunctionsComplexType[] coefficients = functionsComplexType.getCoefficient();
        UniqueList list = Clasz.strings.newUniqueList( coefficients.length );
        for( ExpressionCoefficientFunctionsComplexType coefficient : coefficients )
            list.add( coefficient.getId() );
        return ( String[] ) Clasz.strings.newArrayFrom( list );
    }

    private CoefficientSetBaseComplexType getStandardComplexType( String locationId, long time, TransformationPeriodCondition period ) throws Exception
    {

        CoefficientSetBaseComplexType complexType = periodCoefficientSetCache.get( period );
        if( complexType != null )
        {
            return complexType;
        }

        Location location = locations.get( locationId );
        // The complex type is built for the first time asked within the period and then reused for
        // the rest of that period.
        complexType = standardComplexTypeFactory.createStandardComplexType( location, time );
        return periodCoefficientSetCache.cache( period, complexType, 12 );
    }

    private ArrayList<TransformationPeriodCondition> getPeriodConditionList( String locationId ) throws Exception
    {

        ArrayList<TransformationPeriodCondition> periodList = locationIdPeriodListCache.get( locationId );
        if( periodList != null )
        {
            return periodList;
        }

        Location location = locations.get( locationId );
        Period[] periodArray = standardComplexTypeFactory.getPeriods( location );

        if( periodArray == null )
        {
            // A location with no configured periods gets one period spanning the full long range,
            // so every time matches it.
            periodArray = new Period[]{new Period( Long.MIN_VALUE, Long.MAX_VALUE )};
        }

        periodList = new ArrayList<TransformationPeriodCondition>( periodArray.length );

        for (Period period : periodArray)
        {
            periodList.add( new TransformationPeriodCondition( period ) );
        }

        // Overlap is checked once per location, when its list is first built, so a configuration
        // error surfaces as an exception on the first request for that location.
        if( TransformationModuleUtils.hasOverlap( periodList ) )
        {
            throw new Exception( "Configuration error, periods for CoefficientSet for location " + locationId + " are overlapping." );
        }
        return locationIdPeriodListCache.cache( locationId, periodList, 12 );
    }

    /**
     * Outputs if other periods contain this time
     */
    private boolean overruleCoefficientSet( ArrayList<TransformationPeriodCondition> periodConditionList, int periodIndex, long time )
    {
        // Returns true as soon as any period other than periodIndex contains the time.
        for(int i=0; i<periodConditionList.size(); i++ )
        {
            if( i != periodIndex && periodConditionList.get( i ).contains( time ) )
            {
                return true;
            }
        }
        return false;
    }
}
