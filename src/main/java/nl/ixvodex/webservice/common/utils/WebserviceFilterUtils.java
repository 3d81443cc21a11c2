package nl.ixvodex.webservice.common.utils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.webservice.common.DacUtils;
import nl.ixvodex.webservice.common.WebserviceInstance;

/**
 * The filter that a filters request of the PI REST service asks for, relative to the region's
 * default filter.
 */
public final class WebserviceFilterUtils {

	private WebserviceFilterUtils() {
	}

	/**
	 * The default filter that Filters.xml names; null when it names none.
	 */
	public static Filter getDefaultFilter(Filters allFilters, Properties properties) {
		return allFilters.getDefaultFilter();
	}

	/**
	 * No id: the default filter (null when there is none, i.e. all filters). An id: the filter with
	 * that id among the default filter and the filters below it (its sub filters, at any depth); no
	 * default filter: among all filters of the region. An unknown id, or a filter whose view (edit)
	 * permission the user lacks, is an IOException (no permissions object: allowed).
	 */
	public static Filter getFilter(Filter defaultFilter, String filterId, Permissions permissions, DacUtils.PermissionType permissionType) throws IOException {
		if (filterId == null) return defaultFilter;
		Filters allFilters = WebserviceInstance.getInstance().getDataStore().getConfig().unmarshalRegionConfig().getFilters();
		Filter filter = defaultFilter == null ? allFilters.get(filterId) : find(defaultFilter, filterId, allFilters);
		if (filter == null) throw new IOException("Filter " + filterId + " does not exist");
		if (permissions != null) {
			String permission = permissionType == DacUtils.PermissionType.EDIT ? filter.getEditPermission() : filter.getViewPermission();
			if (permission != null && !permissions.hasPermission(permission)) throw new IOException("No permission for filter " + filterId);
		}
		return filter;
	}

	private static Filter find(Filter filter, String filterId, Filters allFilters) {
		if (filter.getId().equals(filterId)) return filter;
		for (Iterator it = filter.subFilterIterator(); it.hasNext(); ) {
			Filter subFilter = allFilters.get((String) it.next());
			if (subFilter == null) continue;
			Filter res = find(subFilter, filterId, allFilters);
			if (res != null) return res;
		}
		return null;
	}
}
