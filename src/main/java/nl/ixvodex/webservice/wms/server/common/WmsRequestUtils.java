package nl.ixvodex.webservice.wms.server.common;

import nl.ixvodex.util.geometry.BoundingBox;
import nl.ixvodex.webservice.wms.server.map.WmsMapSettings;

/**
 * Parameters of WMS requests.
 */
public final class WmsRequestUtils {
	private WmsRequestUtils() {
	}

	/**
	 * Sets the bounding box of the WMS parameter BBOX ("minx,miny,maxx,maxy" in the map's
	 * coordinate reference system) on the settings; false, and nothing set, when it is not four
	 * numbers with the minimum below the maximum.
	 */
	public static boolean determineBoundingBox(String bbox, WmsMapSettings wmsMapSettings) {
		String[] parts = bbox.split(",");
		if (parts.length != 4) return false;
		double[] values = new double[4];
		try {
			for (int i = 0; i < 4; i++) values[i] = Double.parseDouble(parts[i].trim());
		} catch (NumberFormatException e) {
			return false;
		}
		if (!(values[0] < values[2]) || !(values[1] < values[3])) return false;
		wmsMapSettings.setBoundingBox(new BoundingBox(values[0], values[1], values[2] - values[0], values[3] - values[1]));
		return true;
	}
}
