package nl.ixvodex.webservice.common;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.webservice.ssd.serializers.ActionResult;
import nl.ixvodex.webservice.ssd.server.actions.timeseriesdisplay.ActionConfig;
import nl.ixvodex.webservice.ssd.server.actions.timeseriesdisplay.TimeSeriesEditPermissionType;

/**
 * The time series display actions of filters, topology nodes and grids: per time series set the PI
 * REST request that reads it (rest/fewspiservice/v1/timeseries with its module instances,
 * parameter, qualifiers and locations for the view period at time zero) and the configuration
 * (title) of the display that shows them.
 */
public final class TimeSeriesDialogUtils {

	private static final String TIMESERIES_REQUEST = "rest/fewspiservice/v1/timeseries?";

	private TimeSeriesDialogUtils() {
	}

	/**
	 * The edits (values, comments, labels) the user may make in a time series display: those whose
	 * editor permission the display options do not name, or that the permissions hold (no
	 * permissions object: all).
	 */
	public static Set<TimeSeriesEditPermissionType> getTimeSeriesEditPermissionTypes(Permissions permissions, TimeSeriesDisplayOptions displayOptions) {
		Set<TimeSeriesEditPermissionType> res = EnumSet.noneOf(TimeSeriesEditPermissionType.class);
		if (isAllowed(permissions, displayOptions.getValueEditorPermission())) res.add(TimeSeriesEditPermissionType.VALUE);
		if (isAllowed(permissions, displayOptions.getCommentEditorPermission())) res.add(TimeSeriesEditPermissionType.COMMENT);
		if (isAllowed(permissions, displayOptions.getLabelEditorPermission())) res.add(TimeSeriesEditPermissionType.LABEL);
		return res;
	}

	private static boolean isAllowed(Permissions permissions, String permission) {
		return permissions == null || permission == null || permissions.hasPermission(permission);
	}

	/**
	 * The PI REST request of the set for its own relative view period (the view period when it
	 * has none) at time zero. The read request is the same whatever edits the user may make.
	 */
	public static PiActionRequests getTimeSeriesPiRequest(Set<TimeSeriesEditPermissionType> editPermissionTypes, TimeSeriesSet set, RelativePeriod viewPeriod,
			long timeZero, DocumentFormat format, TimeSeriesView timeSeriesView) {
		RelativePeriod relativePeriod = set.getRelativeViewPeriod() == null || set.getRelativeViewPeriod() == RelativePeriod.NEVER ? viewPeriod : set.getRelativeViewPeriod();
		return createRequest(set, relativePeriod, timeZero, format);
	}

	private static PiActionRequests createRequest(TimeSeriesSet set, RelativePeriod relativePeriod, long timeZero, DocumentFormat format) {
		StringBuilder builder = new StringBuilder(TIMESERIES_REQUEST);
		ModuleInstanceDescriptors moduleInstanceDescriptors = set.getModuleInstanceDescriptors();
		for (int i = 0, n = moduleInstanceDescriptors.size(); i < n; i++) append(builder, "moduleInstanceIds", moduleInstanceDescriptors.get(i).getId());
		append(builder, "parameterIds", set.getParameter().getId());
		QualifierSet qualifierSet = set.getQualifierSet();
		for (int i = 0, n = qualifierSet.size(); i < n; i++) append(builder, "qualifierIds", qualifierSet.get(i).getId());
		Locations locations = set.getLocations();
		for (int i = 0, n = locations.size(); i < n; i++) append(builder, "locationIds", locations.get(i).getId());
		Period period = relativePeriod == null ? Period.NEVER : relativePeriod.getPeriod(timeZero);
		if (period != Period.NEVER && period != Period.ANY_TIME) {
			FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);
			if (period.getStartTime() != Long.MIN_VALUE) append(builder, "startTime", dateFormat.format(period.getStartTime()));
			if (period.getEndTime() != Long.MAX_VALUE) append(builder, "endTime", dateFormat.format(period.getEndTime()));
		}
		append(builder, "documentFormat", format.getDocumentFormat());
		return new PiActionRequests(builder.toString());
	}

	private static void append(StringBuilder builder, String name, Object value) {
		if (value == null) return;
		if (builder.charAt(builder.length() - 1) != '?') builder.append('&');
		builder.append(name).append('=').append(URLEncoder.encode(value.toString(), StandardCharsets.UTF_8));
	}

	/**
	 * The configuration of the display of the sets: the title when given, else the names of their
	 * parameters and of their locations.
	 */
	public static ActionConfig getActionConfig(List<TimeSeriesSet> sets, String title, DataStore dataStore, RegionConfig regionConfig) {
		if (title != null) return new ActionConfig(title);
		Set<String> parameterNames = new LinkedHashSet<>();
		Set<String> locationNames = new LinkedHashSet<>();
		for (TimeSeriesSet set : sets) {
			parameterNames.add(set.getParameter().getName());
			Locations locations = set.getLocations();
			for (int i = 0, n = locations.size(); i < n; i++) {
				Location location = locations.get(i);
				locationNames.add(location.getName() == null ? location.getId() : location.getName());
			}
		}
		if (parameterNames.isEmpty()) return new ActionConfig(null);
		return new ActionConfig(String.join(", ", parameterNames) + (locationNames.isEmpty() ? "" : " - " + String.join(", ", locationNames)));
	}

	/**
	 * The configuration of the display of grid cell series: as for scalars, with the vertical
	 * profile or the elevation (NaN: none) of the layer's z parameter named in the title.
	 */
	public static ActionConfig getActionConfig(List<TimeSeriesSet> sets, String title, DataStore dataStore, RegionConfig regionConfig,
			Parameter zParameter, boolean showVerticalProfile, float elevation) {
		ActionConfig config = getActionConfig(sets, title, dataStore, regionConfig);
		if (config.getTitle() == null || title != null) return config;
		if (showVerticalProfile) return new ActionConfig(config.getTitle() + " (vertical profile)");
		if (Float.isNaN(elevation)) return config;
		String zName = zParameter == null || zParameter == Parameter.NONE ? "elevation" : zParameter.getName();
		return new ActionConfig(config.getTitle() + " (" + zName + " " + elevation + ")");
	}

	/**
	 * The action of a display of the display groups: a request per set of the display (keyed by
	 * the set's key) for the overruling view period at time zero, titled with the title given, or
	 * for a topology node with the display's name. A display the user may not view is refused.
	 */
	public static ActionResult getSsdActionResult(String title, Permissions permissions, long timeZero, DocumentFormat format, boolean topologyNode,
			RelativePeriod overrulingViewPeriod, DataStore dataStore, RegionConfig regionConfig, DisplayGroups.PlotNode plotNode)
			throws AccessDeniedException, DataStoreException {
		if (permissions != null && plotNode.getViewPermission() != null && !permissions.hasPermission(plotNode.getViewPermission()))
			throw new AccessDeniedException(plotNode.getId(), null, "no permission " + plotNode.getViewPermission());
		TimeSeriesSets sets = plotNode.getTimeSeriesSets();
		Map<String, PiActionRequests> requests = new LinkedHashMap<>();
		List<TimeSeriesSet> setList = new java.util.ArrayList<>();
		for (int i = 0, n = sets.size(); i < n; i++) {
			TimeSeriesSet set = sets.get(i);
			setList.add(set);
			// the display's period overrules the sets' own view periods
			requests.putIfAbsent(set.toKey().toString(), createRequest(set, overrulingViewPeriod == null ? set.getRelativeViewPeriod() : overrulingViewPeriod, timeZero, format));
		}
		String resultTitle = title != null ? title : topologyNode ? plotNode.getName() : null;
		return new ActionResult("PI", resultTitle, requests, getActionConfig(setList, resultTitle, dataStore, regionConfig));
	}
}
