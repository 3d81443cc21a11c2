package nl.ixvodex.webservice.common.utils;

import java.util.TimeZone;

import nl.ixvodex.fews.gui.plugin.grid.SeamlessIntegrationParameters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.webservice.wms.server.map.WmsBadRequestException;
import nl.ixvodex.webservice.wms.server.map.WmsMap;
import nl.ixvodex.webservice.wms.server.map.WmsMapSettings;

/**
 * The grid of a WMS layer for the PI REST grid requests (timeseries/grid, timeseries/grid/actions).
 * Absent in this build: the layers are those of the WMS map service, which is in no part; each
 * member says so with an UnsupportedOperationException (the REST request answers 500).
 */
public final class WebserviceTimeSeriesGridUtils {

	public static final String WMS_ABSENT = "Grid layers are not served by this build (the WMS map service of the web services is in no part)";

	private WebserviceTimeSeriesGridUtils() {
	}

	public static WmsMap getGridByLayer(Permissions permissions, String layer, String externalForecastTime, SeamlessIntegrationParameters seamlessIntegrationParameters,
			Float elevation, TimeZone timeZone, FastDateFormat dateFormat) throws WmsBadRequestException {
		throw new UnsupportedOperationException(WMS_ABSENT);
	}

	public static FewsTimeSeriesHeaders getTimeSeriesHeadersForGrid(boolean showVerticalProfile, String ensembleId, String ensembleMemberId, long externalForecastTime,
			Double x, Double y, Double elevation, long endTime, WmsMapSettings wmsMapSettings, WmsMap wmsMap, DataStore dataStore) throws WmsBadRequestException {
		throw new UnsupportedOperationException(WMS_ABSENT);
	}
}
