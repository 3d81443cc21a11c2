/*
 * Converts region configuration (filter trees, time series sets, their parameters and locations)
 * into Castor PI objects for web-service responses. Each public method first resolves the PI
 * version with getValidVersionString, which rejects requests older than 1.9 and uses 1.9 when none
 * is given. It then fills the Castor container. When an IdMap is supplied, parameters and
 * locations are emitted once per distinct external id, found by mapping every location, parameter,
 * qualifier set and ensemble member combination through the map; without a map the internal ids
 * are used. Location height output also depends on the resolved version.
 */
package nl.ixvodex.fews.system.webservice;

import java.util.HashSet;

import nl.ixvodex.fews.castor.pi.FilterComplexType;
import nl.ixvodex.fews.castor.pi.FiltersComplexType;
import nl.ixvodex.fews.castor.pi.LocationComplexType;
import nl.ixvodex.fews.castor.pi.LocationsComplexType;
import nl.ixvodex.fews.castor.pi.TimeSeriesParameterComplexType;
import nl.ixvodex.fews.castor.pi.TimeSeriesParametersComplexType;
import nl.ixvodex.fews.castor.pi.types.ParameterTypeEnum;
import nl.ixvodex.fews.castor.pi.types.VersionString;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * Used for loading structures suitable for web service communication.
 */
public final class WebServiceCastorUtils {
    /**
     * Private so the class is only used through its static methods.
     */
    private WebServiceCastorUtils() {
    }

    /**
     * Creates Castor object for the filters.
     *
     * @param filters        requested filters
     * @param requestedVersion requested version
     * @return filters in Castor object
     */
    public static FiltersComplexType getPiFiltersCastorObject(final Filters filters, final String requestedVersion) {
        FiltersComplexType filtersCastorInstance = new FiltersComplexType();
        // The version is checked before any filter is converted, so an invalid requested version
        // throws IllegalArgumentException and nothing is built.
        VersionString currentVersion = getValidVersionString(requestedVersion, PiVersion.VERSION_1_9);
        filtersCastorInstance.setVersion(currentVersion);

        // Filters are added in iteration order; loadFilter recurses, so each top-level filter
        // carries its whole sub-filter tree.
        filters.forEach(filter -> filtersCastorInstance.addFilter(loadFilter(filter))
        );
        return filtersCastorInstance;
    }

    /**
     * Copies id, name and description, then converts each sub filter depth-first and attaches it
     * as a child, mirroring the region filter hierarchy level by level.
     */
    private static FilterComplexType loadFilter(Filter filter) {
        FilterComplexType filterCastorInstance = new FilterComplexType();
        filterCastorInstance.setId(filter.getId());
        filterCastorInstance.setName(filter.getName());
        filterCastorInstance.setDescription(filter.getDescription());

        filter.getSubFilters().forEach(subFilter ->
                filterCastorInstance.addChild(loadFilter(subFilter)));

        return filterCastorInstance;
    }

    /**
     * Creates Castor object with the parameters for the time series sets.
     *
     * @param timeSeriesSets set of time series
     * @param dateTimeMs     date time in milliseconds
     * @param optionalIdMap  optional id map for converting local to external ids
     * @param requestedVersion requested version
     * @return Castor object with parameters
     */
    public static TimeSeriesParametersComplexType getPiTimeSeriesParametersCastorObject(final TimeSeriesSets timeSeriesSets, final long dateTimeMs,
                                                                                        final IdMap optionalIdMap, final String requestedVersion) {
        TimeSeriesParametersComplexType tsParsCastorInstance = new TimeSeriesParametersComplexType();
        VersionString version = getValidVersionString(requestedVersion, PiVersion.VERSION_1_9);
        tsParsCastorInstance.setVersion(version);

        timeSeriesSets.forEach(timeSeriesSet -> {

            final Parameter parameter = timeSeriesSet.getParameter();

            // add parameter for each external if id map provided
            if (optionalIdMap != null) {
                // Wrapping the single set keeps the lookup limited to this set's locations. One
                // entry is added per distinct external parameter id, each a copy of the internal
                // parameter with only the id replaced. For example, two external ids "Q" and
                // "Q.obs" give two entries with the same name and units. If the map yields no
                // external id, the parameter is left out entirely. Without a map, each set adds
                // its own entry, so a parameter shared by two sets appears twice.
                for (final String externalParameterId : getExternalParameterIds(new TimeSeriesSets(timeSeriesSet), optionalIdMap, dateTimeMs)) {
                    TimeSeriesParameterComplexType tsParCastorInstance = getPiTimeSeriesParameterCastorObject(parameter);
                    tsParCastorInstance.setId(externalParameterId);
                    tsParsCastorInstance.addParameter(tsParCastorInstance);
                }
            } else
                tsParsCastorInstance.addParameter(getPiTimeSeriesParameterCastorObject(parameter));
        });
        return tsParsCastorInstance;
    }

    /**
     * Creates Castor object with the parameters for the applicable locations.
     * @param timeSeriesSets check applicable locations for this set of time series
     * @param optionalIdMap optional id map for converting local to external ids
     * @param requestedVersion requested version
     * @param dateTimeMs date time in milliseconds
     * @return Castor object with locations
     */
    public static LocationsComplexType getPiLocationsCastorObject(final TimeSeriesSets timeSeriesSets, final IdMap optionalIdMap, String requestedVersion, long dateTimeMs) {
        LocationsComplexType locationsCastorInstance = new LocationsComplexType();
        VersionString version = getValidVersionString(requestedVersion, PiVersion.VERSION_1_9);
        locationsCastorInstance.setVersion(version);

        // Locations are taken at dateTimeMs. One geo datum name, from the combined points geometry
        // of these locations, is written for the whole list.
        final Locations locations = timeSeriesSets.getLocations(dateTimeMs);
        locationsCastorInstance.setGeoDatum(
                locations.getPointsGeometry(dateTimeMs).getGeoDatum().getName() );

        locations.forEach(location -> {

            // add location for each external if id provided
            if (optionalIdMap != null) {
                // createSubSets(location) narrows the sets to this location, so only its external
                // ids are collected. The HashSet yields each distinct external location id once.
                // Each id gets a full copy of the location data with the location id overwritten.
                for (final String externalLocationId : getExternalLocationIds(timeSeriesSets.createSubSets(location),
                        optionalIdMap, dateTimeMs)) {
                    // The container's version is passed on because it has already been validated
                    // and decides how a missing height is written.
                    LocationComplexType locationCastorInstance = getPiLocationCastorObject(location, locationsCastorInstance.getVersion());
                    locationCastorInstance.setLocationId(externalLocationId);
                    locationsCastorInstance.addLocation(locationCastorInstance);

                }
            } else
                locationsCastorInstance.addLocation(getPiLocationCastorObject(location, locationsCastorInstance.getVersion()));
        });
        return locationsCastorInstance;

    }

    /**
     * Returns requested version if valid otherwise minimum valid version - {@code modulePiVersion}. In case of a null modulePiVersion throws an exception.
     * Throws an exception if the requested version is older than the minimum valid version.
     *
     * @param requestedVersion the requested version, can be null
     * @param modulePiVersion  the minimum valid version, must not be null
     * @return requested version or minimum version
     * @throws IllegalArgumentException if the requested version is not valid
     */
    private static VersionString getValidVersionString(final String requestedVersion, final PiVersion modulePiVersion) {
        // A null minimum version is rejected before either branch uses it.
        Arguments.require.notNull(modulePiVersion);
        if (requestedVersion != null) {
            final PiVersion piVersion = PiVersion.get(requestedVersion);
            // The comparison uses the integer ids, so a request equal to the minimum is accepted.
            // A request older than the minimum falls through to the exception.
            if (piVersion.getIntId() >= modulePiVersion.getIntId()) {
                return VersionString.valueOf(piVersion.toString());
            }
            throw new IllegalArgumentException("Not a valid pi version! Minimum version required is " +
                    modulePiVersion + " found version " + requestedVersion);
        }
        // With no requested version, the minimum version itself is reported.
        return VersionString.valueOf(modulePiVersion.toString());
    }

    private static TimeSeriesParameterComplexType getPiTimeSeriesParameterCastorObject(Parameter param) {
        TimeSeriesParameterComplexType parameterCastorInstance = new TimeSeriesParameterComplexType();
        parameterCastorInstance.setId(param.getId());
        parameterCastorInstance.setName(param.getName());
        // The parameter type is looked up by the name of the group's parameter type. The unit,
        // display unit and datum flag below also come from the parameter group, not from the
        // parameter.
        parameterCastorInstance.setParameterType(ParameterTypeEnum.valueOf(param.getGroup().getParameterType().getName()));
        parameterCastorInstance.setUnit(param.getGroup().getUnit());
        parameterCastorInstance.setDisplayUnit(param.getGroup().getDisplayUnit());
        parameterCastorInstance.setUsesDatum(param.getGroup().hasDatum());
        return parameterCastorInstance;
    }

    private static LocationComplexType getPiLocationCastorObject(final Location location, final VersionString version) {
        LocationComplexType locationCastorInstance = new LocationComplexType();
        locationCastorInstance.setLocationId(location.getId());
        locationCastorInstance.setShortName(location.getName());
        locationCastorInstance.setDescription(location.getDescription());
        // The geo point is taken at Long.MAX_VALUE, the latest definition, regardless of the
        // request time. Without a geo point, no coordinates are written at all.
        GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
        if(geoPoint != null) {
            locationCastorInstance.setLat(geoPoint.getLatitude());
            locationCastorInstance.setLon(geoPoint.getLongitude());
            locationCastorInstance.setX(geoPoint.getX());
            locationCastorInstance.setY(geoPoint.getY());
            double z = geoPoint.getZ();
            // A NaN height means no height is known. Below 1.16 it is written as 0; for 1.16 and
            // later z is left unset.
            if (Double.isNaN(z)) {
                //For version before 1.16 we have to set a 0 in case of no height information
                if (version.getType() < PiVersion.VERSION_1_16.getIntId())
                    locationCastorInstance.setZ(0);
            } else {
                locationCastorInstance.setZ(z);
            }
        }
        return locationCastorInstance;
    }

    /**
     * Projects the collected external ids onto their location part, collapsing duplicates. Two
     * external ids that differ only in parameter give one location id.
     */
    @Deprecated
    private static HashSet<String> getExternalLocationIds(final TimeSeriesSets timeSeriesSets,
                                                          final IdMap optionalIdMap, final long dateTimeMs) {

        HashSet<ExternalId> externalIds = getExternalIds(timeSeriesSets, optionalIdMap, dateTimeMs);
        HashSet<String> nameExternalLocationIds = new HashSet<String>(externalIds.size());

        for (ExternalId externalId : externalIds) {
            nameExternalLocationIds.add(externalId.getLocationId());
        }
        return nameExternalLocationIds;
    }

    /**
     * Same projection as for locations, but onto the parameter part. Several locations mapped to
     * one external parameter id give a single id.
     */
    @Deprecated
    private static HashSet<String> getExternalParameterIds(final TimeSeriesSets timeSeriesSets,
                                                           final IdMap optionalIdMap, final long dateTimeMs) {

        HashSet<ExternalId> externalIds = getExternalIds(timeSeriesSets, optionalIdMap, dateTimeMs);
        HashSet<String> nameExternalParameterIds = new HashSet<String>(externalIds.size());

        for (ExternalId externalId : externalIds) {
            nameExternalParameterIds.add(externalId.getParameterId());
        }
        return nameExternalParameterIds;
    }

    /**
     * Gathers every external id the map produces for all sets, locations and ensemble members, as
     * the union used by both projections above.
     */
    @Deprecated
    private static HashSet<ExternalId> getExternalIds(final TimeSeriesSets timeSeriesSets,
                                                      final IdMap optionalIdMap, final long dateTimeMs) {

        // One InternalId and one ExternalIds holder are reused for every lookup. Each result is
        // copied into the HashSet before the next combination overwrites their fields.
        InternalId tempInternalId = new InternalId();
        final ExternalIds tmpExternalIds = new ExternalIds();
        HashSet<ExternalId> commonExternalIds = new HashSet<ExternalId>();
        //gets external location ids for each location from configured id map
        for (int m = 0; m < timeSeriesSets.size(); m++) {

            final TimeSeriesSet set = timeSeriesSets.get(m);
            final Locations locations = set.getLocations(dateTimeMs);
            for (int l = 0; l < locations.size(); l++) {
                tempInternalId.setLocation(locations.get(l));
                tempInternalId.setParameter(set.getParameter());
                tempInternalId.setQualifierSet(set.getQualifierSet());
                EnsembleSelection ensembleSelection = set.getEnsembleSelection();
                // The ensemble id is set per location. With fixed members, each member is mapped
                // separately, so an ensemble of 3 members makes 3 toExternal calls. Otherwise the
                // member id is cleared to null and a single lookup is made.
                tempInternalId.setEnsembleId(ensembleSelection.getEnsembleId());
                if (ensembleSelection.hasFixedMembers()) {
                    Ensemble ensemble = ensembleSelection.toEnsemble("none");
                    int nMembers = ensemble.size();
                    for (int memberIndex = 0; memberIndex < nMembers; ++memberIndex) {
                        tempInternalId.setEnsembleMemberId(ensemble.get(memberIndex).getId());
                        optionalIdMap.toExternal(tempInternalId, tmpExternalIds);
                        for (int i = 0; i < tmpExternalIds.size(); i++) {
                            commonExternalIds.add(tmpExternalIds.get(i));
                        }
                    }
                }
                else {
                    tempInternalId.setEnsembleMemberId(null);
                    optionalIdMap.toExternal(tempInternalId, tmpExternalIds);
                    for (int i = 0; i < tmpExternalIds.size(); i++) {
                        commonExternalIds.add(tmpExternalIds.get(i));
                    }
                }
            }
        }
        // Duplicates across sets, locations and members are removed by the HashSet, so the caller
        // sees each external id once.
        return commonExternalIds;
    }
}
