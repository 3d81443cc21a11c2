/*
 * Translates time series headers in both directions between the external EaTimeSeriesHeader form
 * and internal FEWS headers, using an IdMap. convertHeader branches on the runtime type of the
 * header. An EaTimeSeriesHeader is mapped through the IdMap to a parameter/location pair, which is
 * then looked up in the header set given at construction. A FewsTimeSeriesHeader is mapped to an
 * external id and rebuilt as a new EaTimeSeriesHeader. The constructor used decides whether the
 * external-to-internal direction can return anything.
 */
package nl.ixvodex.fews.system.plugin.common;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.ParameterLocation;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Mapping between external time series key (e.g. EAID)  and internal Time Series Key
 *
 **/
public class EaTimeSeriesDescriptorMap {

    /**
     * This is null when the single-argument constructor is used, and then external-to-internal
     * conversion always returns null.
     */
    private final FewsTimeSeriesHeaders fewsTimeSeriesHeaders;
    private final IdMap idMap;


    public EaTimeSeriesDescriptorMap( FewsTimeSeriesHeaders fewsTimeSeriesHeaders, IdMap idMap ) {
        if ( fewsTimeSeriesHeaders == null )
            throw new IllegalArgumentException( "argument 'fewsTimeSeriesHeaders' is null" );
        if ( idMap == null )
            throw new IllegalArgumentException( "argument 'idMap' is null" );

        this.fewsTimeSeriesHeaders = fewsTimeSeriesHeaders;
        this.idMap = idMap;

    }

    /**
     * Leaves the header set unset, so this instance only yields results when converting FEWS
     * headers to external ones.
     */
    public EaTimeSeriesDescriptorMap( IdMap idMap ) {
        if ( idMap == null )
            throw new IllegalArgumentException( "argument 'idMap' is null" );

        this.fewsTimeSeriesHeaders = null;
        this.idMap = idMap;
    }

    public Object convertHeader( TimeSeriesHeader header ) {
        if ( header instanceof EaTimeSeriesHeader ) {
            final String inputParameterId = header.getParameterId();
            final String inputQualifierId = header.getParameterQualifier();
            final String inputLocationId = header.getLocationId();

            final ParameterLocation parameterLocation;
            // The qualifier picks the lookup overload: with no qualifier, only parameter and
            // location are used.
            if ( inputQualifierId == null ) {
                parameterLocation = idMap.getParameterLocation( inputParameterId, inputLocationId );
            } else {
                parameterLocation = idMap.getParameterLocation( inputParameterId, inputQualifierId, inputLocationId );
            }

            if ( parameterLocation == null )
                return null;

            // A mapping that lacks either half cannot identify a header, so it yields null instead
            // of failing.
            if ( parameterLocation.getLocation() == null || parameterLocation.getParameter() == null )
                return null;

            // The result is whatever getFirst returns for the pair, which need not be non-null.
            if ( fewsTimeSeriesHeaders != null )
                return fewsTimeSeriesHeaders.getFirst( parameterLocation.getParameter(), parameterLocation.getLocation() );

            return null;
        }
        else if ( header instanceof FewsTimeSeriesHeader ) {
            //convert FEWS header to EaTimeSeriesHeader
            final FewsTimeSeriesHeader fewsHeader = ( FewsTimeSeriesHeader ) header;
            final ExternalId externalId = idMap.getExternalId( fewsHeader.getParameter(), fewsHeader.getLocation() );
            if ( externalId != null ) {
                //fill out header fields
                final String dataType = fewsHeader.getParameterType().getName();
                final String unit = fewsHeader.getUnit();
                final String stationName = fewsHeader.getLocationName();
                // The time unit is always an empty string, since the FEWS header supplies none
                // here.
                final String timeUnit = "";
                // The region comes from FewsInstance.getName(), not from any field of the source
                // header.
                final String region = FewsInstance.getName();

                //create instance
                EaTimeSeriesHeader res = new EaTimeSeriesHeader();
                res.setLocationId( externalId.getLocationId() );
                res.setParameterId( externalId.getParameterId() );
                res.setParameterQualifier( externalId.getParameterQualifierId() );
                res.setDataType( dataType );
                res.setUnit( unit );
                res.setLocationName( stationName );
                res.setRegion( region );
                res.setTimeUnit( timeUnit );

                return res;
            }
        }

        // Reached for headers of any other type and for FEWS headers that have no external id.
        return null;
    }

    /**
     * Chooses by constructor: FewsTimeSeriesHeader when a header set was supplied, and
     * EaTimeSeriesHeader otherwise.
     */
    public Class getDestinationKeyClass() {
        if ( fewsTimeSeriesHeaders != null )
            return FewsTimeSeriesHeader.class;
        else
            return EaTimeSeriesHeader.class;
    }
}
