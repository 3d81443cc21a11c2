/*
 * Applies explorer map settings to a buffered map bean through the static init method. It points
 * the bean at the region's Map directory, sets the geodatum and registers zoom extents. It then
 * adds any of the five fixed overlay layers the bean lacks and sets every layer's visibility.
 * Visibility is set only for layers the bean holds when that loop runs, so layers added afterwards
 * keep whatever visibility they had.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.omGraphics.OMRect;

import java.io.File;
import java.util.Properties;

import nl.ixvodex.fews.castor.DeprecatedRestSettingsComplexType;
import nl.ixvodex.fews.castor.DeprecatedZoomExtentComplexType;
import nl.ixvodex.fews.castor.DeprecatedZoomExtentsComplexType;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerOptionsComplexType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.libx.openmap.BitmapLayer;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.LocationLabelLayer;
import nl.ixvodex.libx.openmap.NorthArrowLayer;
import nl.ixvodex.libx.openmap.PolygonLayer;
import nl.ixvodex.libx.openmap.ScaleBarLayer;
import nl.ixvodex.libx.openmap.SymbolLayer;
import nl.ixvodex.libx.openmap.TiffLayer;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.exolab.castor.xml.ValidationException;

class DeprecatedMapBeanProperties {

	/**
	 * Private constructor so the class is never instantiated; every member is static.
	 */
	private DeprecatedMapBeanProperties() {
	}

	static void init(ExplorerComplexType castor, BufferedMapBeanx bufferedMapBean) throws ValidationException {
		File mapDir = new File(FewsInstance.getRegionDir(), "/Map");
		bufferedMapBean.init(mapDir);

		DeprecatedRestSettingsComplexType restSettings = castor.getRestSettings();
		final GeoDatum geoDatum;
		// Without rest settings the datum falls back to WGS 1984. Otherwise the configured name is
		// looked up, and the assert checks that it matched only when assertions are enabled.
		if (restSettings == null) {
			geoDatum = GeoDatum.WGS_1984;
		} else {
			String strGeoDatum = restSettings.getGeoDatum().toString();
			geoDatum = GeoDatum.get(strGeoDatum);
			assert geoDatum != null;
		}
		bufferedMapBean.setGeoDatum(geoDatum);

		DeprecatedZoomExtentsComplexType zoomExtentsComplexType = castor.getZoomExtents();
		// Each configured extent is registered with its title as both arguments. With no extents
		// configured, one "Default" extent is taken from the bean's current extent instead.
		if (zoomExtentsComplexType != null) {
			final DeprecatedZoomExtentComplexType[] zoomExtents = zoomExtentsComplexType.getZoomExtent();
			for (int i = 0; i < zoomExtents.length; i++) {
				DeprecatedZoomExtentComplexType zoomExtent = zoomExtents[i];
				// Uses the datum set just above, so the configured corners are read in that
				// datum's coordinates.
				OMRect omRect = createDeprecatedExtentFromCastor(zoomExtent, bufferedMapBean.getGeoDatum());
				bufferedMapBean.addZoomExtent(zoomExtent.getTitle(), zoomExtent.getTitle(), omRect);
			}
		} else {
			bufferedMapBean.addZoomExtent("Default", "Default", bufferedMapBean.getExtent());
		}

		//add all missing fixed layers to front
		if (bufferedMapBean.getLayer(ScaleBarLayer.class) == null) {
			ScaleBarLayer layer = new ScaleBarLayer();
			Properties props = new Properties();
			props.setProperty("scaleBar.prettyName", "Scale Bar");
			layer.setProperties("scaleBar", props);
			bufferedMapBean.add(layer, 0);
		}

		if (bufferedMapBean.getLayer(SymbolLayer.class) == null) {
			SymbolLayer layer = new SymbolLayer();
			Properties props = new Properties();
			props.setProperty("locations.prettyName", "Locations");
			layer.setProperties("locations", props);
			bufferedMapBean.add(layer, 0);
		}

		if (bufferedMapBean.getLayer(LocationLabelLayer.class) == null) {
			LocationLabelLayer layer = new LocationLabelLayer();
			Properties props = new Properties();
			props.setProperty("labels.prettyName", "Labels");
			layer.setProperties("labels", props);
			bufferedMapBean.add(layer, 0);
		}

		if (bufferedMapBean.getLayer(NorthArrowLayer.class) == null) {
			NorthArrowLayer layer = new NorthArrowLayer();
			Properties props = new Properties();
			props.setProperty("northArrow.prettyName", "North Arrow");
			layer.setProperties("northArrow", props);
			bufferedMapBean.add(layer, 0);
		}

		if (bufferedMapBean.getLayer(PolygonLayer.class) == null) {
			PolygonLayer layer = new PolygonLayer();
			Properties props = new Properties();
			props.setProperty("polygons.prettyName", "Polygons");
			layer.setProperties("polygons", props);
			bufferedMapBean.add(layer, 0);
		}

		//set default visibility for all layers, overwrite with settings
		int n = bufferedMapBean.getComponentCount();
		for (int i = 0; i < n; i++) {
			// The cast requires every component of the bean to be a Layer; any other component
			// throws ClassCastException here. This loop overrides any visibility set earlier.
			Layer layer = (Layer) bufferedMapBean.getComponent(i);

			layer.setVisible(layerVisibleByDefault(layer));
		}

		ExplorerOptionsComplexType explorerOptions = castor.getExplorerOptions();
		// Only the scale bar and north arrow are switched by options. Both layers exist at this
		// point because missing ones were added above, so getLayer does not return null here.
		if (explorerOptions != null) {
			bufferedMapBean.getLayer(ScaleBarLayer.class).setVisible(explorerOptions.getScaleBar());
			bufferedMapBean.getLayer(NorthArrowLayer.class).setVisible(explorerOptions.getNorthArrow());
		}
	}

	/**
	 * Matching uses instanceof, so subclasses of these five types are hidden too; every other
	 * layer starts visible.
	 */
	private static boolean layerVisibleByDefault(Layer layer) {
		if (layer instanceof TiffLayer)
			return false;
		if (layer instanceof BitmapLayer)
			return false;
		if (layer instanceof NorthArrowLayer)
			return false;
		if (layer instanceof ScaleBarLayer)
			return false;
		if (layer instanceof LocationLabelLayer)
			return false;

		return true;
	}

	/**
	 * Left/top and right/bottom are read as x/y in the given datum and converted with z set to 0.
	 * The resulting latitude/longitude pairs are narrowed to float as the rectangle's corners, and
	 * the final 0 is OMRect's line type argument.
	 */
	private static OMRect createDeprecatedExtentFromCastor(DeprecatedZoomExtentComplexType castor, GeoDatum geoDatum) {
		final double nwy = castor.getTop();
		final double nwx = castor.getLeft();
		final double sex = castor.getRight();
		final double sey = castor.getBottom();

		GeoPoint nw = geoDatum.createXYZ(nwx, nwy, 0);
		GeoPoint se = geoDatum.createXYZ(sex, sey, 0);

		final OMRect omRect = new OMRect((float) nw.getLatitude(), (float) nw.getLongitude(), (float) se.getLatitude(), (float) se.getLongitude(), 0);
		return omRect;
	}

}
