/*
 * Highlights one shape of a layer on a map bean and draws attention to it. A shape already likely
 * on screen flashes twice; otherwise the map pans to it and then flashes.
 */
package nl.ixvodex.fews.util;

import com.bbn.openmap.LatLonPoint;

import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.util.geodatum.GeoMultiPoint;

public final class ShapeResourceLayerDisplayUtils
{
	private ShapeResourceLayerDisplayUtils()
	{
	}

	public static void highlightShapeOnMap(ShapeResourceLayer layer, int index, BufferedMapBeanx mapBean)
	{
		GeoMultiPoint shape = layer.getShape(index);
		// An index with no shape leaves the map unchanged.
		if (shape == null) return;

		mapBean.setHighlightedShape(layer, index);

		final int flashTime = 100;
		if (mapBean.isShapeProbablyVisible(shape))
			mapBean.flashSelection(flashTime); // flash once
		else
			mapBean.startPanAnimation(
				new LatLonPoint(
					(shape.getMaxY() + shape.getMinY()) / 2, // center
					(shape.getMaxX() + shape.getMinX()) / 2),
				flashTime);

		mapBean.flashSelection(flashTime); // flash again
	}

}
