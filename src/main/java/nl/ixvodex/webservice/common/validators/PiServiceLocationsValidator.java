package nl.ixvodex.webservice.common.validators;

import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.webservice.common.ValidationErrors;

/**
 * Checks the location ids of a web service request against the locations of the region.
 */
public final class PiServiceLocationsValidator {

	private PiServiceLocationsValidator() {
	}

	/**
	 * Adds an error for each id that is no location of the region. With an export id map, an id
	 * is also valid when the id map maps it to a location of the region.
	 */
	public static void validateLocations(String[] locationIds, IdMap exportIdMap, RegionConfig regionConfig, ValidationErrors validationErrors) {
		RegionLocations locations = regionConfig.getLocations();
		InternalIds internalIds = new InternalIds();
		for (String locationId : locationIds) {
			if (locations.get(locationId) != null) continue;
			if (exportIdMap != null && isMapped(locationId, exportIdMap, internalIds)) continue;
			validationErrors.add("Location " + locationId + " does not exist");
		}
	}

	private static boolean isMapped(String locationId, IdMap idMap, InternalIds internalIds) {
		ExternalId externalId = new ExternalId(null, locationId);
		internalIds.clear();
		idMap.toInternal(externalId, internalIds);
		for (int i = 0; i < internalIds.size(); i++) {
			if (internalIds.get(i).getLocation() != null) return true;
		}
		return false;
	}
}
