package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Cylindrical;
import com.bbn.openmap.proj.LLXY;
import com.bbn.openmap.proj.Proj;

import java.awt.Point;

import nl.ixvodex.util.MathUtils;

public final class OpenMapUtils {
	private OpenMapUtils(){}

	/**
	 * East below west means the extent crosses 180 degrees. West 170 and east -170 give east 190
	 * and center longitude 180.
	 */
	private static LatLonPoint getCenter (OMRect extent) {
		double minLon = extent.getEastLon(), maxLon = extent.getWestLon();
		if (minLon < maxLon)
			minLon += 360;
		return new LatLonPoint((extent.getNorthLat() + extent.getSouthLat()) / 2, (maxLon + minLon) / 2);
	}

	// sets center and scale to view the extent
	public static void setExtent (Proj proj, OMRect extent) {
		proj.setWidth(proj.getWidth() * 10);
		proj.setHeight(proj.getHeight() * 10);
		proj.setScale(10000);
		proj.setCenter(getCenter(extent));
		for (int i = 0; i < 100; i++) {
			Point topLeft = proj.forward(extent.getNorthLat(), extent.getWestLon());
			Point bottomRight = proj.forward(extent.getSouthLat(), extent.getEastLon());

			// The extent's pixel span relative to the viewport. A 2000 px span in 1000 px gives r
			// = 2, so the scale doubles and the view zooms out.
			double rx = Math.abs(bottomRight.x - topLeft.x) / (double) proj.getWidth();
			double ry = Math.abs(bottomRight.y - topLeft.y) / (double) proj.getHeight();
			double r = Math.max(rx, ry);
			proj.setScale(proj.getScale() * r);
			// Stops refining once the fit is within 0.2%. The loop gives up after 100 passes.
			if (Math.abs(r - 1) > 0.002)
				continue;
			// here, for LLXY and other non-cylindrical projections the map is set.
			if (proj instanceof LLXY || !(proj instanceof Cylindrical))
				break;
			// for cylindrical projection the top/bottom extent is not the same due to stretching, we set the center here to match the NW corner !
			// this will allow a slight zooming, but will assist in proper panning

			double top = -topLeft.y, bottom = proj.getHeight() - bottomRight.y;
			// Mean of the top overshoot and the bottom gap, in pixels. The center moves by this
			// amount.
			double dy = (top + bottom) / 2;
			if (dy == 0 && r == 1)
				break;
			proj.setCenter(proj.inverse(MathUtils.round(proj.getWidth() / 2.0), MathUtils.round(proj.getHeight() / 2.0 - dy)));
		}
		// Restores the size. Multiplying the scale by 10 keeps the extent filling the same
		// fraction of the smaller viewport.
		proj.setWidth(proj.getWidth() / 10);
		proj.setHeight(proj.getHeight() / 10);
		proj.setScale(proj.getScale() * 10);

		// the cylindrical projection top/bottom extent is not the same due to stretching
		// therefore the view is positioned either a bit higher or a bit lower than the real area

		if (proj instanceof LLXY)
			return;
		if (!(proj instanceof Cylindrical))
			return;
		double latTme = proj.getUpperLeft().getLatitude() - extent.getNorthLat();
		double latTse = proj.getLowerRight().getLatitude() - extent.getSouthLat();
		// Shifts the center by the mean latitude error of both edges. If the top is 1.0 degree
		// high and the bottom 0.6 degree high, the center moves down 0.8.
		double latT = (latTse + latTme) / 2;
		proj.setCenter (proj.getCenter ( ).getLatitude()-latT, proj.getCenter ( ).getLongitude());
	}

}
