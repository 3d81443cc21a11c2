package nl.ixvodex.webservice.common;

import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.webservice.ssd.serializers.ActionResult;
import nl.ixvodex.webservice.ssd.server.actions.timeseriesdisplay.ActionConfig;
import nl.ixvodex.webservice.ssd.server.actions.timeseriesdisplay.TimeSeriesEditPermissionType;

/**
 * The SSD (schematic status display) actions of filters, topology nodes and grids: the PI requests
 * and the chart configuration of a time series display. Absent in this build: the requests of an
 * action name a time series set by its index in the newer set builder factory, which the built
 * region configuration keeps no index of, and the chart configuration and edit permission kinds are
 * in no part. Each member says so with an UnsupportedOperationException (the REST request answers 500).
 */
public final class TimeSeriesDialogUtils {

	private static final String ABSENT = "SSD time series display actions are not in this build (the time series set index and the chart configuration of the newer generation are absent)";

	private TimeSeriesDialogUtils() {
	}

	public static Set<TimeSeriesEditPermissionType> getTimeSeriesEditPermissionTypes(Permissions permissions, TimeSeriesDisplayOptions displayOptions) {
		throw new UnsupportedOperationException(ABSENT);
	}

	public static PiActionRequests getTimeSeriesPiRequest(Set<TimeSeriesEditPermissionType> editPermissionTypes, TimeSeriesSet set, RelativePeriod viewPeriod,
			long timeZero, DocumentFormat format, TimeSeriesView timeSeriesView) {
		throw new UnsupportedOperationException(ABSENT);
	}

	public static ActionConfig getActionConfig(List<TimeSeriesSet> sets, String title, DataStore dataStore, RegionConfig regionConfig) {
		throw new UnsupportedOperationException(ABSENT);
	}

	public static ActionConfig getActionConfig(List<TimeSeriesSet> sets, String title, DataStore dataStore, RegionConfig regionConfig,
			Parameter zParameter, boolean showVerticalProfile, float elevation) {
		throw new UnsupportedOperationException(ABSENT);
	}

	public static ActionResult getSsdActionResult(String title, Permissions permissions, long timeZero, DocumentFormat format, boolean topologyNode,
			RelativePeriod overrulingViewPeriod, DataStore dataStore, RegionConfig regionConfig, DisplayGroups.PlotNode plotNode)
			throws java.nio.file.AccessDeniedException, nl.ixvodex.fews.system.data.DataStoreException {
		throw new UnsupportedOperationException(ABSENT);
	}
}
