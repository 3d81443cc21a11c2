package nl.ixvodex.webservice.wms.server.map;

import nl.ixvodex.util.geometry.BoundingBox;

/**
 * The map of a WMS request: its coordinate reference system (e.g. "EPSG:3857") and the bounding
 * box in that system.
 */
public class WmsMapSettings {
	private String crs = null;
	private BoundingBox boundingBox = null;

	public String getCrs() {
		return crs;
	}

	public void setCrs(String crs) {
		this.crs = crs;
	}

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}

	public void setBoundingBox(BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}
}
