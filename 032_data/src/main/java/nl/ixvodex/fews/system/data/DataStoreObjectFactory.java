/*
 * Implements the open-API object factory by returning internal system-data implementations: id
 * collections, id maps, time series export contents, tasks, state selections and task properties.
 * Open-API arguments are narrowed to the internal classes by casts, so each argument must really
 * be an instance of the matching internal class or a ClassCastException is thrown. The array
 * creators copy each element into a typed internal array. The PI helpers build Castor objects
 * through CastorUtils and then either serialize them to XML or pull out their ids. The attribute
 * lookups walk every registered attribute definition and gather the values that are present into a
 * string map.
 */
package nl.ixvodex.fews.system.data;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.LocationComplexType;
import nl.ixvodex.fews.castor.pi.LocationsComplexType;
import nl.ixvodex.fews.castor.pi.TimeSeriesParameterComplexType;
import nl.ixvodex.fews.castor.pi.TimeSeriesParametersComplexType;
import nl.ixvodex.fews.openapi.ExternalIds;
import nl.ixvodex.fews.openapi.FewsTimeSeriesHeader;
import nl.ixvodex.fews.openapi.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.openapi.FlagConversions;
import nl.ixvodex.fews.openapi.IdMap;
import nl.ixvodex.fews.openapi.InternalIds;
import nl.ixvodex.fews.openapi.Location;
import nl.ixvodex.fews.openapi.Locations;
import nl.ixvodex.fews.openapi.Parameter;
import nl.ixvodex.fews.openapi.Parameters;
import nl.ixvodex.fews.openapi.Qualifiers;
import nl.ixvodex.fews.openapi.TaskProperties;
import nl.ixvodex.fews.openapi.TimeSeriesInfos;
import nl.ixvodex.fews.openapi.TimeSeriesSet;
import nl.ixvodex.fews.openapi.TimeSeriesSets;
import nl.ixvodex.fews.openapi.TimeSeriesView;
import nl.ixvodex.fews.openapi.UnitConversions;
import nl.ixvodex.fews.openapi.WorkflowDescriptor;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Has no fields. Each method builds a new object from its arguments or returns a shared constant,
 * so one instance can serve any number of callers.
 */
public class DataStoreObjectFactory implements nl.ixvodex.fews.openapi.DataStoreObjectFactory
{
    public InternalIds createInternalIds()
    {
        // A new, separate internal instance is returned on every call, so callers never share one
        // id collection.
        return new nl.ixvodex.fews.system.data.config.idmap.InternalIds( );
    }

    public ExternalIds createExternalIds()
    {
        return new nl.ixvodex.fews.system.data.config.idmap.ExternalIds( );
    }

    /**
     * All three arguments must be the region implementations. The trailing false is passed
     * unchanged to every map created here.
     */
    public IdMap createOneToOneIdMap( Locations locations, Parameters parameters, Qualifiers qualifiers )
    {
        return new OneToOneIdMap( ( RegionLocations ) locations, ( RegionParameters ) parameters, ( RegionQualifiers ) qualifiers, false );
    }

    /**
     * This variant takes explicit unit conversions, unlike the overload below that only takes a
     * flag for display units.
     */
    public TimeSeriesContent createTimeSeriesExportContent( TimeSeriesView openApiTimeSeriesView, FewsTimeSeriesHeaders timeSeriesHeaders, TimeZone timeZone, FlagConversions flagConversions,
                                                            UnitConversions unitConversions, IdMap idMap, float missingValue, boolean convertDatum,
                                                            boolean omitMissingValues, TimeSeriesInfos infos ) throws DataStoreException
    {
        final  nl.ixvodex.fews.system.data.timeseries.TimeSeriesView timeSeriesView = ( ( nl.ixvodex.fews.system.data.timeseries.TimeSeriesView ) openApiTimeSeriesView);
        final  nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders fewsTimeSeriesHeaders = ( ( nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders ) timeSeriesHeaders);
        final  nl.ixvodex.fews.system.data.config.idmap.IdMap internalIdmap = ( ( nl.ixvodex.fews.system.data.config.idmap.IdMap ) idMap);
        final  nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions internalFlagConversions = ( nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions ) flagConversions;
        final  nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions internalUnitConversions = ( nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions ) unitConversions;
        // The missing value is passed twice, as the float and as its Float.toString text, so
        // -999.0f gives both -999.0 and "-999.0". The extra mapping is always an empty map, and
        // the flag source column is always NONE.
        final TimeSeriesExportContent timeSeriesExportContent = new TimeSeriesExportContent( timeSeriesView, fewsTimeSeriesHeaders, timeZone, internalFlagConversions, internalUnitConversions, internalIdmap,
                                          missingValue, Float.toString( missingValue ), convertDatum, omitMissingValues, Collections.<String, String>emptyMap(), FlagSourceColumn.NONE );
        // Infos are attached after construction and must be the internal TimeSeriesInfos class.
        timeSeriesExportContent.setTimeSeriesInfos( ( nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos) infos );
        return timeSeriesExportContent;
    }

    /**
     * Same as the overload above, but unit handling comes from useDisplayUnitConversions, and a
     * constructor that takes no FlagSourceColumn is used.
     */
    public TimeSeriesContent createTimeSeriesExportContent( TimeSeriesView openApiTimeSeriesView, FewsTimeSeriesHeaders timeSeriesHeaders, TimeZone timeZone, FlagConversions flagConversions,
                                                            boolean useDisplayUnitConversions, IdMap idMap, float missingValue, boolean convertDatum,
                                                            boolean omitMissingValues, TimeSeriesInfos infos ) throws DataStoreException
    {
        final  nl.ixvodex.fews.system.data.timeseries.TimeSeriesView timeSeriesView = ( nl.ixvodex.fews.system.data.timeseries.TimeSeriesView ) openApiTimeSeriesView;
        final  nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders fewsTimeSeriesHeaders = ( nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders ) timeSeriesHeaders;
        final  nl.ixvodex.fews.system.data.config.idmap.IdMap internalIdmap = ( ( nl.ixvodex.fews.system.data.config.idmap.IdMap ) idMap);
        final  nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions internalFlagConversions = ( nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions ) flagConversions;
        // The float and text forms of the missing value come from the same number, as in the
        // overload above.
        final TimeSeriesExportContent timeSeriesExportContent = new TimeSeriesExportContent( timeSeriesView, fewsTimeSeriesHeaders, timeZone, internalFlagConversions, internalIdmap,
                                          missingValue, Float.toString( missingValue ), convertDatum, omitMissingValues, useDisplayUnitConversions, Collections.<String, String>emptyMap() );
        timeSeriesExportContent.setTimeSeriesInfos( ( nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos) infos );
        return timeSeriesExportContent;
    }

    /**
     * Null and zero-length input both give the shared NONE instance, not a new empty wrapper.
     * Callers can therefore get the same object back for every empty request.
     */
    public TimeSeriesSets createTimeSeriesSets( TimeSeriesSet[] timeSeriesSets )
    {
        if ( timeSeriesSets != null && timeSeriesSets.length != 0 )
        {
            final nl.ixvodex.fews.system.data.config.region.TimeSeriesSet[] internalSets = new nl.ixvodex.fews.system.data.config.region.TimeSeriesSet[timeSeriesSets.length];
            for ( int i = 0; i < timeSeriesSets.length; i++ )
            {
                // Each element is cast one at a time, so a foreign implementation anywhere in the
                // array throws ClassCastException at that index.
                internalSets[ i ] = ( nl.ixvodex.fews.system.data.config.region.TimeSeriesSet ) timeSeriesSets[ i ];
            }
            return new nl.ixvodex.fews.system.data.config.region.TimeSeriesSets( internalSets );
        }
        else
            return  nl.ixvodex.fews.system.data.config.region.TimeSeriesSets.NONE;
    }

    /**
     * Needs a non-null array, because its length is read at once. Elements are cast in order and
     * the typed array is passed to ParameterUtils.asList.
     */
    public Parameters createParameters( Parameter[] parameters )
    {
        final nl.ixvodex.fews.system.data.config.region.Parameter[] internalPars = new nl.ixvodex.fews.system.data.config.region.Parameter[parameters.length] ;
        for ( int i = 0; i < parameters.length; i++ )
        {
            internalPars[ i ] = ( nl.ixvodex.fews.system.data.config.region.Parameter ) parameters[ i ];
        }
        return ParameterUtils.asList( internalPars );
    }


    /**
     * Same shape as createParameters: the array must be non-null, each element is cast to the
     * region Location, and LocationUtils.asList builds the result.
     */
    public Locations createLocations( Location[] locations )
    {
        final nl.ixvodex.fews.system.data.config.region.Location[] internalLocations = new nl.ixvodex.fews.system.data.config.region.Location[locations.length] ;
        for ( int i = 0; i < locations.length; i++ )
        {
            internalLocations[ i ] = ( nl.ixvodex.fews.system.data.config.region.Location ) locations[ i ];
        }
        return LocationUtils.asList( internalLocations );
    }

    /**
     * Null or empty input gives the shared NONE headers. Otherwise each header is cast to the
     * internal FewsTimeSeriesHeader and wrapped in a new collection.
     */
    public FewsTimeSeriesHeaders createFewsTimeSeriesHeaders( FewsTimeSeriesHeader[] headers )
    {
        if ( headers != null && headers.length != 0 )
        {
            final nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader[] internalHeaders = new nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader[headers.length];
            for ( int i = 0; i < headers.length; i++ )
            {
                internalHeaders[ i ] = ( nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader ) headers[ i ];
            }
            return new nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders( internalHeaders );
        }
        else
            return nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders.NONE;
    }

    public String getPiLocationsXml( TimeSeriesSets filterSets, IdMap exportIdMap, String piVersion ) throws IOException
    {
        // The current clock time is passed to CastorUtils, so the same arguments may give
        // different locations when called at different moments.
        LocationsComplexType castorLocations = CastorUtils.getPiLocationsCastorObject( ( nl.ixvodex.fews.system.data.config.region.TimeSeriesSets ) filterSets, ( nl.ixvodex.fews.system.data.config.idmap.IdMap ) exportIdMap, piVersion,
                System.currentTimeMillis( ) );
        // The Castor object is written as XML whose root element is "Locations" and which refers
        // to the "pi_locations.xsd" schema.
        return PiCastorUtils.getXmlText( castorLocations, "Locations", "pi_locations.xsd" );
    }

    public TaskProperties createTaskProperties( WorkflowDescriptor workflowDescriptor )
    {
        final TaskProperties taskProperties =
            new nl.ixvodex.fews.system.data.runs.TaskProperties( ( nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor ) workflowDescriptor );
        return taskProperties;
    }
    
    @Override
    public TaskType createSingleTask( Date timeZero )
    {
    	return new SingleTask(timeZero);
    }

    @Override
    public StateSelection createColdStateSelection( String coldStateId, long relativeStartTime )
    {
    	return new ColdStateSelection(coldStateId, relativeStartTime, true);
    }

    @Override
    public StateSelection createWarmStateSelection( long relativeStart, long relativeEnd )
    {
    	return new WarmStateSelection(new RelativePeriod(relativeStart, relativeEnd));
    }

    public String[] getPiTimeSeriesParameterIds( TimeSeriesSets filterSets, IdMap exportIdMap, String piVersion )
    {
        // Unlike the location helpers, this passes Long.MAX_VALUE instead of the current time.
        final  TimeSeriesParametersComplexType castorObject = CastorUtils.getPiTimeSeriesParametersCastorObject(
            ( nl.ixvodex.fews.system.data.config.region.TimeSeriesSets ) filterSets, Long.MAX_VALUE,
            ( nl.ixvodex.fews.system.data.config.idmap.IdMap ) exportIdMap, piVersion );

        // The returned ids keep the order of the Castor parameter array, with one entry per
        // parameter element.
        final TimeSeriesParameterComplexType[] parameter = castorObject.getParameter( );
        final String[] ids = new String[parameter.length];
        for ( int i = 0; i < parameter.length; i++ )
        {
            ids[ i ] = parameter[ i ].getId( );
        }
        return ids;
    }

    public String[] getPiLocationIds( TimeSeriesSets filterSets, IdMap exportIdMap, String piVersion )
    {
        // Builds the same Castor object as getPiLocationsXml, at the current time, but returns
        // only the ids instead of XML.
        final  LocationsComplexType castorObject = CastorUtils.getPiLocationsCastorObject( ( nl.ixvodex.fews.system.data.config.region.TimeSeriesSets ) filterSets,
                ( nl.ixvodex.fews.system.data.config.idmap.IdMap ) exportIdMap, piVersion, System.currentTimeMillis() );

        final LocationComplexType[] locations = castorObject.getLocation( );
        final String[] ids = new String[locations.length];
        for ( int i = 0; i < locations.length; i++ )
        {
            // Ids are read by getLocationId, one per location element, in the array's order.
            ids[ i ] = locations[ i ].getLocationId( );
        }
        return ids;
    }

    /**
     * The header is read first because both branches below use it.
     */
    public FewsTimeSeriesHeader getFewsTimeSeriesHeader( TimeSeriesContent timeSeriesContent )
    {
        final TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader( );
        // Export contents convert the raw header themselves. Other contents are used only when
        // their header is already a FewsTimeSeriesHeader, and any other case gives null.
        if ( timeSeriesContent instanceof TimeSeriesExportContent )
            return ( ( TimeSeriesExportContent) timeSeriesContent).getFewsTimeSeriesHeader( timeSeriesHeader );
        else if ( timeSeriesHeader instanceof FewsTimeSeriesHeader)
            return ( FewsTimeSeriesHeader) timeSeriesHeader;
        else
            return null;
    }

    public Map<String, String> getParameterAttributes( FewsTimeSeriesHeader fewsTimeSeriesHeader )
    {
        // A null header, which getFewsTimeSeriesHeader may return, gives an empty immutable map
        // instead of an exception.
        if ( fewsTimeSeriesHeader == null )
            return Collections.emptyMap( );

        final Parameter parameter = fewsTimeSeriesHeader.getParameter( );
        // The parameter must be the region Parameter class. Its attributes are read without any
        // time argument.
        final Attributes attributes = ( ( nl.ixvodex.fews.system.data.config.region.Parameter) parameter).getAttributes( );
        return createAttributeMap( TaskRunDescriptor.NONE, attributes );
    }

    public Map<String, String> getLocationAttributes( FewsTimeSeriesHeader fewsTimeSeriesHeader )
    {
        if ( fewsTimeSeriesHeader == null )
            return Collections.emptyMap( );

        final Location location = fewsTimeSeriesHeader.getLocation( );
        // Location attributes are looked up for the current time, so the map can change between
        // calls.
        final Attributes attributes = ( ( nl.ixvodex.fews.system.data.config.region.Location ) location ).getAttributes( System.currentTimeMillis( ) );
        // Both attribute getters pass TaskRunDescriptor.NONE, so values are resolved without a
        // task run.
        return createAttributeMap( TaskRunDescriptor.NONE, attributes );

    }

    public FewsTimeSeriesHeader createCopyNewViewPeriod( FewsTimeSeriesHeader fewsTimeSeriesHeader, Period viewPeriod )
    {
        // The header must be the internal FewsTimeSeriesHeader. It builds the copy itself with the
        // new view period.
        return ( ( nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader) fewsTimeSeriesHeader).createCopyNewViewPeriod( viewPeriod );
    }

    /**
     * Builds a mutable HashMap from attribute id to string value. Every definition registered in
     * AttributeDefs is visited in index order.
     */
    private static Map<String, String> createAttributeMap(TaskRunDescriptor descriptor, Attributes attributes )
    {
        final Map<String, String> attributeMap = new HashMap<String, String>( );

        for ( int i = 0; i < AttributeDefs.size( ); i++ )
        {
            final AttributeDef attributeDef = AttributeDefs.get( i );
            // Stays null for a missing value, and for any type the switch below does not handle,
            // so such attributes are left out.
            String value = null;

            switch ( attributeDef.getType( ) )
            {
                case TEXT :
                    // Text is stored as given. A null result means the attribute has no value
                    // here.
                    value = attributes.getText( descriptor, attributeDef );
                    break;

                case BOOLEAN :
                    final Boolean b = attributes.getBoolean( descriptor, attributeDef );
                    // A present Boolean becomes "true" or "false", and null stays missing.
                    value = ( b == null ) ? null : Boolean.toString( b );
                    break;

                case NUMBER :
                    // A missing number is signalled by NaN, not null. A value of 2.5 is stored as
                    // "2.5".
                    final Double d = attributes.getNumber( descriptor, attributeDef );
                    value = ( Double.isNaN( d ) ) ? null : Double.toString( d );
                    break;
            }

            // Only present values are stored, so absent attributes have no key at all. If two
            // definitions share an id, the later one overwrites the earlier.
            if ( value != null )
                attributeMap.put( attributeDef.getId( ), value );
        }

        return attributeMap;
    }

}
