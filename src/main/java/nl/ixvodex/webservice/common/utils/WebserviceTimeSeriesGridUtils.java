package nl.ixvodex.webservice.common.utils;

import java.text.ParseException;
import java.util.Iterator;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.GridDisplayComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.castor.GridPlotGroupComplexType;
import nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoiceItem;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplay;
import nl.ixvodex.fews.gui.plugin.grid.SeamlessIntegrationParameters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoSinglePoint;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.wms.server.map.WmsBadRequestException;
import nl.ixvodex.webservice.wms.server.map.WmsMap;
import nl.ixvodex.webservice.wms.server.map.WmsMapSettings;

/**
 * The grids of the PI REST grid requests (timeseries/grid, timeseries/grid/actions). A layer is a
 * grid plot of the region's grid displays, by its id; the series of a point are those of the grid
 * cell that holds it, read as the grid display reads the series of a clicked cell.
 */
public final class WebserviceTimeSeriesGridUtils {

	private WebserviceTimeSeriesGridUtils() {
	}

	/**
	 * The grid of the layer (the grid plot with its id in a grid display of the region), for the
	 * external forecast time when given (else Long.MIN_VALUE: the latest).
	 */
	public static WmsMap getGridByLayer(Permissions permissions, String layer, String externalForecastTime, SeamlessIntegrationParameters seamlessIntegrationParameters,
			Float elevation, TimeZone timeZone, FastDateFormat dateFormat) throws Exception {
		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
		Config config = dataStore.getConfig();
		RegionConfig regionConfig = config.unmarshalRegionConfig();
		DisplayDescriptor displayDescriptor = FewsGuiUtil.getDisplayDescriptor(config.getSystemConfig(), GridDisplay.class);
		if (displayDescriptor == null) throw new WmsBadRequestException("Layer " + layer + " not found: the region has no grid display");
		for (Iterator iterator = config.getSystemConfig().getDisplayInstanceDescriptors().iterator(); iterator.hasNext();) {
			DisplayInstanceDescriptor instanceDescriptor = (DisplayInstanceDescriptor) iterator.next();
			if (!instanceDescriptor.getDisplayDescriptor().equals(displayDescriptor)) continue;
			ConfigFile configFile = config.getDisplayConfigFiles().getDefaults().get(instanceDescriptor);
			if (configFile == null) continue;
			GridDisplayComplexType gridDisplay = configFile.unmarshal(GridDisplayComplexType.class);
			for (int i = 0, n = gridDisplay.getGridPlotGroupCount(); i < n; i++) {
				GridPlotComplexType gridPlot = findGridPlot(gridDisplay.getGridPlotGroup(i), layer);
				if (gridPlot == null) continue;
				long forecastTime = externalForecastTime == null || externalForecastTime.isEmpty() ? Long.MIN_VALUE : parse(externalForecastTime, dateFormat);
				return new WmsMap(nl.ixvodex.fews.util.MapBeanCastorUtils.createCoverageLayerTimeSeries(gridPlot, regionConfig, timeZone, configFile), forecastTime);
			}
		}
		throw new WmsBadRequestException("Layer " + layer + " not found");
	}

	private static long parse(String time, FastDateFormat dateFormat) throws WmsBadRequestException {
		try {
			return dateFormat.parseToMillis(time);
		} catch (ParseException e) {
			throw new WmsBadRequestException("Invalid external forecast time " + time);
		}
	}

	private static GridPlotComplexType findGridPlot(GridPlotGroupComplexType group, String id) {
		for (int i = 0, n = group.getGridPlotGroupComplexTypeChoiceCount(); i < n; i++) {
			GridPlotGroupComplexTypeChoiceItem item = group.getGridPlotGroupComplexTypeChoice(i).getGridPlotGroupComplexTypeChoiceItem();
			if (item.getGridPlotGroup() != null) {
				GridPlotComplexType res = findGridPlot(item.getGridPlotGroup(), id);
				if (res != null) return res;
			} else if (item.getGridPlot() != null && id.equals(item.getGridPlot().getId())) {
				return item.getGridPlot();
			}
		}
		return null;
	}

	/**
	 * The headers of the series of the grid cell that holds the point x, y (in the map's
	 * coordinate reference system) of every grid layer of the map, at time zero endTime: of the
	 * map's external forecast when it names one, of the ensemble member when asked. A point
	 * outside every grid is a bad request.
	 */
	public static FewsTimeSeriesHeaders getTimeSeriesHeadersForGrid(boolean showVerticalProfile, String ensembleId, String ensembleMemberId, long externalForecastTime,
			Double x, Double y, Double elevation, long endTime, WmsMapSettings wmsMapSettings, WmsMap wmsMap, DataStore dataStore) throws WmsBadRequestException, DataStoreException {
		GeoPoint point = toGeoPoint(x, y, wmsMapSettings.getCrs());
		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, endTime);
		FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(10);
		for (CoverageLayerTimeSeries coverageLayerTimeSeries : wmsMap.getCoverageLayerTimeSeries()) {
			if (coverageLayerTimeSeries.getValueType().isScalarOrSample()) continue;
			TimeSeriesSets sets = coverageLayerTimeSeries.getTimeSeriesSets();
			for (int i = 0, n = sets.size(); i < n; i++) {
				TimeSeriesSet set = sets.get(i);
				FewsTimeSeriesHeaders gridHeaders = timeSeriesView.createTimeSeriesHeaders(set);
				for (FewsTimeSeriesHeader header : gridHeaders) {
					Geometry geometry = header.getGeometry();
					if (geometry == null || geometry.getCellIndex(geometry.getGeoDatum().create(point)) == -1) continue;
					if (ensembleId != null && (header.getEnsembleMember() == null || !ensembleId.equals(header.getEnsembleMember().getEnsembleId())
							|| !ensembleMemberId.equals(header.getEnsembleMember().getId()))) continue;
					FewsTimeSeriesHeader cellHeader = timeSeriesView.createTimeSeriesHeader(set.createForPoints(new GeoSinglePoint(point)), header.getLocation());
					if (externalForecastTime != Long.MIN_VALUE && set.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING)
						cellHeader = cellHeader.createCopyNewExternalForecastTime(externalForecastTime);
					res.add(cellHeader);
				}
			}
		}
		if (res.isEmpty()) throw new WmsBadRequestException("No grid cell at x=" + x + ", y=" + y + " (" + wmsMapSettings.getCrs() + ")");
		return res;
	}

	/**
	 * The point of x, y in the coordinate reference system: EPSG:3857 (web mercator, metres) and
	 * EPSG:4326/CRS:84 (longitude, latitude) as WGS 1984, others as the datum of their name.
	 */
	private static GeoPoint toGeoPoint(double x, double y, String crs) throws WmsBadRequestException {
		if ("EPSG:3857".equalsIgnoreCase(crs)) {
			double r = 6378137.0;
			double longitude = Math.toDegrees(x / r);
			double latitude = Math.toDegrees(2 * Math.atan(Math.exp(y / r)) - Math.PI / 2);
			return GeoDatum.WGS_1984.createLatLongZ(latitude, longitude, 0);
		}
		if ("EPSG:4326".equalsIgnoreCase(crs) || "CRS:84".equalsIgnoreCase(crs)) return GeoDatum.WGS_1984.createLatLongZ(y, x, 0);
		GeoDatum geoDatum = GeoDatum.get(crs);
		if (geoDatum == null) throw new WmsBadRequestException("Unsupported crs " + crs);
		return geoDatum.createXYZ(x, y, 0);
	}
}
