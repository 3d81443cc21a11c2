package nl.ixvodex.fews.system.data.externaldatasource.api;

import nl.ixvodex.fews.system.data.config.region.Location;

/**
 * Maps a location id to an alias; callers must handle null.
 */
public interface LocationAliasProvider {

	/**
	 * @return location alias or null if alias not available
	 */
	Location getLocationAlias(String locationId);

}
