package nl.ixvodex.webservice.wms.server.map;

import nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries;

/**
 * The grid of a WMS layer: the series of its coverage layers and the external forecast time
 * asked for (Long.MIN_VALUE: none). The map is disposed once the request is answered; it then
 * no longer holds the layer.
 */
public class WmsMap {
	private CoverageLayerTimeSeries[] coverageLayerTimeSeries;
	private final long externalForecastTime;

	public WmsMap(CoverageLayerTimeSeries[] coverageLayerTimeSeries, long externalForecastTime) {
		this.coverageLayerTimeSeries = coverageLayerTimeSeries;
		this.externalForecastTime = externalForecastTime;
	}

	public CoverageLayerTimeSeries[] getCoverageLayerTimeSeries() {
		return coverageLayerTimeSeries;
	}

	public long getExternalForecastTime() {
		return externalForecastTime;
	}

	public void dispose() {
		coverageLayerTimeSeries = null;
	}
}
