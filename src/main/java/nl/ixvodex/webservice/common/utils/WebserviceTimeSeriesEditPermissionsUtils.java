/*
 * Decides whether a user may edit time series of one location in one time series set: it walks
 * that set's filters and asks Permissions about the edit permission of each filter whose locations
 * over any time include the location.
 */
package nl.ixvodex.webservice.common.utils;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.Period;

public final class WebserviceTimeSeriesEditPermissionsUtils
{
	private WebserviceTimeSeriesEditPermissionsUtils()
	{
		// utility class
	}

	public static boolean checkForTimeSeriesEditPermissions(DataStore dataStore, String locationId, int timeSeriesSetIndex, Permissions permissions)
	{
		final RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
		Location loc  = regionConfig.getLocations().get(locationId);
		boolean hasPermissions = false;

		// Ends at the first filter that grants permission; a matching but denied filter leaves the
		// result false and the search goes on, so no matching filter yields false.
		for (int i = 0;
				i < regionConfig.getTimeSeriesSetBuilderFactory().getAnyLocationTimeSeriesSet(timeSeriesSetIndex).getFilterCount() && !hasPermissions;
				i++)
		{
			Filter filter = regionConfig.getTimeSeriesSetBuilderFactory().getAnyLocationTimeSeriesSet(timeSeriesSetIndex).getFilter(i);
			if (filter.getOriginalLocations(Period.ANY_TIME).contains(loc))
			{
				String editPermission = filter.getEditPermission();
				hasPermissions  = permissions.hasPermission(editPermission);
			}
		}



		return hasPermissions;
	}
}
