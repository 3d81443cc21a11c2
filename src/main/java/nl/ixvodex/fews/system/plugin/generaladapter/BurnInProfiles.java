/*
 * Builds a lookup of burn-in profiles from castor configuration, keyed first by parameter id and
 * then by location id. createFromCastor walks each configured profile group and each of its time
 * series. It expands each time series into a list of location ids, either given directly or taken
 * from a named location set in the region config, and stores one BurnInProfile per location.
 * getBurnInProfile then looks a profile up by parameter and location, and returns null when there
 * is none.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.util.HashMap;

import nl.ixvodex.fews.castor.BurnInProfileComplexType;
import nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType;
import nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.util.CastorUtils;

/**
 * Class containing all burn-in profiles (1 for each parameter per location id)
 * for the general adapter
 */
public class BurnInProfiles {

	/**
	 * Outer map goes from parameterId to an inner HashMap, and the inner map goes from locationId
	 * to BurnInProfile; both are raw types, so lookups cast.
	 */
	private HashMap profiles = new HashMap(); // contains a hashmap for each parameter, in which a burnInProfile mapped with a locationId

	/**
	 * Load the burninprofiles based on the burnInProfileComplexTypes
	 */
	public static BurnInProfiles createFromCastor(BurnInProfileComplexType[] castor, RegionConfig regionConfig) throws Exception {
		if (castor == null) {
			throw new IllegalArgumentException("Argument castor missing");
		}
		if (regionConfig == null) {
			throw new IllegalArgumentException("Argument regionConfig missing");
		}

		BurnInProfiles burnInProfiles = new BurnInProfiles();
		// Groups are loaded in array order, so a later group that repeats a parameter and location
		// replaces the earlier profile.
		for (int i=0; i<castor.length; i++) {
			loadProfiles(burnInProfiles, castor[i], regionConfig.getLocationSets());
		}
		return burnInProfiles;
	}

	private static void loadProfiles(BurnInProfiles burnInProfiles, BurnInProfileComplexType burnInProfileComplexType, LocationSets locationSets) throws Exception {
		// The length is converted once per group, and every time series and location in that group
		// share it.
		long timeMillis = CastorUtils.createTimeSpanFromCastor(burnInProfileComplexType.getLength());
		BurnInProfileTimeSeriesComplexType[] timeSeries = burnInProfileComplexType.getTimeSeries();
		for (int i=0; i<timeSeries.length; i++) {
			BurnInProfileTimeSeriesComplexType timeSeriesComplexType = timeSeries[i];
			float initialValue = timeSeriesComplexType.getInitialValue();
			String parameterId = timeSeriesComplexType.getParameterId();
			String[] locationIds = getLocationIds(timeSeriesComplexType, locationSets);
			for (int j=0; j<locationIds.length; j++) {
				String locationId = locationIds[j];
				// One profile object is created per location, all with the same length, parameter
				// and initial value.
				BurnInProfile burnInProfile = new BurnInProfile(timeMillis, parameterId, locationId, initialValue);
				burnInProfiles.addBurnInProfile(burnInProfile);
			}
		}
	}

	/**
	 * Explicit location ids take precedence: the location set is consulted only when the choice
	 * holds no location id array. Ids from a set come back in the set's own index order.
	 */
	private static String[] getLocationIds(BurnInProfileTimeSeriesComplexType timeSeries, LocationSets locationSets) throws Exception {
		BurnInProfileTimeSeriesComplexTypeChoice choice = timeSeries.getBurnInProfileTimeSeriesComplexTypeChoice();
		String[] locationId = choice.getLocationId();
		if (locationId != null) {
			return locationId;
		}
		String locationSetId = choice.getLocationSetId();
		// Having neither locations nor a set is a configuration error, not an empty result.
		if (locationSetId == null) {
			throw new GeneralAdapterException("No location or location set given for burn-in profile.");
		}
		LocationSet locationSet = locationSets.get(locationSetId);
		if (locationSet == null) {
			throw new GeneralAdapterException("Can not find locationSet for id: " + locationSetId);
		}
		String[] locationIds = new String[locationSet.size()];
		for (int i=0; i<locationIds.length; i++) {
			locationIds[i] = locationSet.get(i).getId();
		}
		return locationIds;
	}

	/**
	 * Returns null when the parameter has no inner map or the location has no entry.
	 */
	public BurnInProfile getBurnInProfile(String parameterId, String locationId) {
		HashMap locMap = (HashMap)profiles.get(parameterId);
		if (locMap == null) {
			return null;
		}
		return (BurnInProfile)locMap.get(locationId);
	}

	/**
	 * Creates the inner map for a parameter the first time that parameter is seen; putting the
	 * same location again overwrites the earlier profile.
	 */
	private void addBurnInProfile(BurnInProfile burnInProfile) {
		String locationId = burnInProfile.getLocationId();
		String parameterId = burnInProfile.getParameterId();
		HashMap locMap = (HashMap)profiles.get(parameterId);
		if (locMap == null) {
			locMap = new HashMap();
			profiles.put(parameterId, locMap);
		}
		locMap.put(locationId, burnInProfile);
	}

}
