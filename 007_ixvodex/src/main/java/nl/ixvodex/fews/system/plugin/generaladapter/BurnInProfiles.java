/*
 * Builds burn-in profiles from configuration and indexes them by parameter and location for later
 * lookup. createFromCastor walks each configured profile and resolves each of its time series to a
 * group of locations. It then works out one initial value per location, either a fixed number or a
 * location attribute read at the forecast time, and stores one BurnInProfile per
 * parameter/location pair. The only shared state is the nested map in profiles, which
 * addBurnInProfile fills during construction and getBurnInProfile reads afterwards.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.util.HashMap;

import nl.ixvodex.fews.castor.BurnInProfileComplexType;
import nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType;
import nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice;
import nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice2;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public class BurnInProfiles
{
    /**
     * Maps parameter id to a second map from location id to BurnInProfile; the raw types always
     * hold this two-level shape.
     */
    private final HashMap profiles = new HashMap();

    /**
     * A null array or region config is rejected up front; an empty array gives an instance that
     * returns null for every lookup.
     */
    public static BurnInProfiles createFromCastor(BurnInProfileComplexType[] castor, RegionConfig regionConfig, long forecastTime) throws Exception
    {
        if (castor == null) throw new IllegalArgumentException("Argument castor missing");
        if (regionConfig == null) throw new IllegalArgumentException("Argument regionConfig missing");
        BurnInProfiles result = new BurnInProfiles();
        for (BurnInProfileComplexType burnInProfileCastor : castor) loadProfiles(result, burnInProfileCastor, regionConfig, forecastTime);
        return result;
    }

    private static void loadProfiles(BurnInProfiles burnInProfiles, BurnInProfileComplexType castor, RegionConfig regionConfig, long forecastTime) throws Exception
    {
        // One length is parsed per profile element and shared by every time series and location
        // under it.
        long length = CastorUtils.createTimeSpanFromCastor(castor.getLength());
        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
        LocationSets locationSets = regionConfig.getLocationSets();
        RegionLocations locations = regionConfig.getLocations();
        for (BurnInProfileTimeSeriesComplexType timeSeriesCastor : castor.getTimeSeries()) {
            BurnInProfileTimeSeriesComplexTypeChoice2 choice = timeSeriesCastor.getBurnInProfileTimeSeriesComplexTypeChoice2();
            // A configured attribute id takes precedence: when it resolves, the fixed value stays
            // NaN and each station's value is read from the attribute instead.
            AttributeDef initialValueAttributeDef = getInitialValueAttributeDef(attributeDefs, choice);
            float initialValue = initialValueAttributeDef == null?
                CastorUtils.parseFloat(choice.getInitialValue(), Float.NaN, "initialValue") : Float.NaN;
            String parameterId = timeSeriesCastor.getParameterId();
            Locations stations = getLocations(timeSeriesCastor, locationSets, locations);
            // Each station yields its own profile; if two series or profiles cover the same
            // parameter and location, the later one replaces the earlier in addBurnInProfile.
            stations.forEach(station -> {
                float stationInitialValue = getInitialValue(forecastTime, initialValueAttributeDef, initialValue, station);
                String locationId = station.getId();
                BurnInProfile burnInProfile = new BurnInProfile(length, parameterId, locationId, stationInitialValue);
                burnInProfiles.addBurnInProfile(burnInProfile);
            });
        }
    }

    /**
     * Returns null when no attribute id is configured, so the caller falls back to the fixed
     * value; an id unknown to the region's attribute definitions fails at load time instead of
     * producing NaN.
     */
    private static AttributeDef getInitialValueAttributeDef(AttributeDefs attributeDefs, BurnInProfileTimeSeriesComplexTypeChoice2 choice)
    {
        String initialValueAttributeId = choice.getInitialValueAttributeId();
        if (initialValueAttributeId == null) return null;
        AttributeDef attributeDef = attributeDefs.get(initialValueAttributeId);
        if (attributeDef == null) throw new RuntimeException("Attribute " + initialValueAttributeId + " does not exist.");
        return attributeDef;
    }

    /**
     * Attributes are taken at forecastTime, so a time-dependent attribute gives the value valid at
     * the forecast; a location whose attribute is 2.5 at that time gets a profile starting at 2.5.
     */
    private static float getInitialValue(long forecastTime, AttributeDef initialValueAttributeDef, float initialValue, Location location)
    {
        if (initialValueAttributeDef == null) return initialValue;
        Attributes attributes = location.getAttributes(forecastTime);
        String attributeId = initialValueAttributeDef.getId();
        final AttributeDef attribute = attributes.getDefs().get(attributeId);
        // The check is made per location so that the error names the location lacking the
        // attribute.
        if (attribute == null)
            throw new RuntimeException("Location " + location.getId() + " does not have attribute " + attributeId);
        // The attribute is read as a number and narrowed to float.
        return (float)attributes.getNumber(TaskRunDescriptor.NONE, initialValueAttributeDef);
    }

    private static Locations getLocations(BurnInProfileTimeSeriesComplexType castor, LocationSets locationSets, RegionLocations regionLocations) throws Exception
    {
        BurnInProfileTimeSeriesComplexTypeChoice choice = castor.getBurnInProfileTimeSeriesComplexTypeChoice();
        // Explicit location ids are used when present, and the location set id is consulted only
        // when there are none.
        if (choice.getLocationIdCount() > 0) {
            String[] locationIds = choice.getLocationId();
            // Each id is looked up in the region's locations; the second lambda builds the
            // configuration error that names the id.
            return LocationUtils.asList((Location[]) Location.clasz.newArrayFromMappedOnNull(locationIds,
                    id -> regionLocations.get((String)id), id -> { throw new Exception("Config.Error: Can not find location " + id);}));
        }
        String locationSetId = choice.getLocationSetId();
        // Without ids or a location set id there is nothing to attach the profile to, so loading
        // stops with a configuration error.
        if (locationSetId == null) throw new GeneralAdapterException("Config.Error: No location or location set given for burn-in profile.");
        LocationSet locationSet = locationSets.get(locationSetId);
        if (locationSet == null) throw new GeneralAdapterException("Config.Error: Can not find locationSet for id: " + locationSetId);
        return locationSet;
    }

    private static Location[] getLocationsFromIds(RegionLocations regionLocations, String[] locationIds)
    {
        Location[] stations = new Location[locationIds.length];
        for (int i = 0; i < locationIds.length; i++) stations[i] = regionLocations.get(locationIds[i]);
        return stations;
    }

    /**
     * Two-step lookup that returns null when either the parameter or the location under it has no
     * profile.
     */
    public BurnInProfile getBurnInProfile(String parameterId, String locationId)
    {
        HashMap profilesPerLocationId = (HashMap)profiles.get(parameterId);
        if (profilesPerLocationId == null) return null;
        return (BurnInProfile)profilesPerLocationId.get(locationId);
    }

    private void addBurnInProfile(BurnInProfile burnInProfile)
    {
        String locationId = burnInProfile.getLocationId();
        String parameterId = burnInProfile.getParameterId();
        HashMap profilesPerLocationId = (HashMap)profiles.get(parameterId);
        // The inner map is created on the first profile seen for a parameter.
        if (profilesPerLocationId == null) {
            profilesPerLocationId = new HashMap();
            profiles.put(parameterId, profilesPerLocationId);
        }
        profilesPerLocationId.put(locationId, burnInProfile);
    }
}
