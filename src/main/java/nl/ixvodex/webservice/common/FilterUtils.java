package nl.ixvodex.webservice.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * The region filters a web service request may use, and matching of time series headers against
 * the request's parameter and qualifier ids.
 */
public final class FilterUtils {

	private FilterUtils() {
	}

	/**
	 * True when the region configures a default filter.
	 */
	public static boolean isDefaultFilterConfigured(DataStore dataStore, Properties properties) {
		return dataStore.getConfig().unmarshalRegionConfig().getFilters().getDefaultFilter() != null;
	}

	/**
	 * The filter of the id, or (no id) all filters of the region, that the permissions allow to view
	 * (edit: to edit). An unknown id, or a filter that is not allowed, is an IOException.
	 */
	public static Filters getFilters(String filterId, DataStore dataStore, Properties properties, Permissions permissions, boolean edit) throws IOException {
		Filters filters = dataStore.getConfig().unmarshalRegionConfig().getFilters();
		DacUtils.PermissionType permissionType = edit ? DacUtils.PermissionType.EDIT : DacUtils.PermissionType.VIEW;
		if (filterId == null) {
			List<Filter> allowed = new ArrayList<>();
			for (int i = 0; i < filters.size(); i++) {
				if (isAllowed(filters.get(i), permissions, permissionType)) allowed.add(filters.get(i));
			}
			return new Filters(allowed.toArray(new Filter[0]));
		}
		Filter filter = filters.get(filterId);
		if (filter == null) throw new IOException("Filter " + filterId + " does not exist");
		if (!isAllowed(filter, permissions, permissionType)) throw new IOException("No permission for filter " + filterId);
		return new Filters(new Filter[]{filter});
	}

	static boolean isAllowed(Filter filter, Permissions permissions, DacUtils.PermissionType permissionType) {
		if (permissions == null) return true;
		String permission = permissionType == DacUtils.PermissionType.EDIT ? filter.getEditPermission() : filter.getViewPermission();
		return permission == null || permissions.hasPermission(permission);
	}

	/**
	 * True when no qualifier ids are requested or the header has each requested qualifier.
	 */
	public static boolean hasMatchingQualifiers(List<String> qualifierIds, TimeSeriesHeader header) {
		if (qualifierIds == null) return true;
		for (String qualifierId : qualifierIds) {
			if (!hasQualifier(header, qualifierId)) return false;
		}
		return true;
	}

	private static boolean hasQualifier(TimeSeriesHeader header, String qualifierId) {
		for (int i = 0, n = header.getQualifierCount(); i < n; i++) {
			if (qualifierId.equals(header.getQualifierId(i))) return true;
		}
		return false;
	}

	/**
	 * True when no parameter ids are requested or the header's parameter is one of them.
	 */
	public static boolean hasMatchingParameter(List<String> parameterIds, TimeSeriesHeader header) {
		return parameterIds == null || parameterIds.isEmpty() || parameterIds.contains(header.getParameterId());
	}
}
