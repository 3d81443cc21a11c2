/*
 * Shows a map for a scenario editor and keeps the markers on it in step with a list of locations
 * used for tooltips. The constructor starts from the environment's map bean and adds a mouse
 * listener that shows the cursor position as longitude and latitude. changePlot loads the
 * configured map for an id and attaches the tooltip generator to the symbol layer. The add and
 * highlight methods then put icons on that layer, while clear and addMapLocations reset it. The
 * field locations is shared between the add methods and the tooltip generator.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import nl.ixvodex.fews.castor.EditorMapDisplayComplexType;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.LocationIconComplexType;
import nl.ixvodex.fews.castor.LocationIconsComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.IndexToolTipGenerator;
import nl.ixvodex.libx.openmap.SymbolLayer;
import nl.ixvodex.util.geodatum.GeoDatums;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.exolab.castor.xml.ValidationException;

public final class ScenarioEditorMap {
	private final BufferedMapBeanx mapBean = new BufferedMapBeanx();
	private final WhatIfScenarioEditorComplexType whatIfScenarioEditorComplexType;
	private final ConfigFile displayConfigFile;
	private final LocationIconsComplexType locationIconsComplexType;
	private final FewsEnvironment fewsEnvironment;
	/**
	 * Null until something is added and again after clear(). The tooltip generator reads labels
	 * from this list by symbol index.
	 */
	private Locations locations;
	private final IndexToolTipGenerator symbolLayerToolTipGenerator = new IndexToolTipGenerator() {
		public String getToolTipText(final int index) {
			return SymbolLayer.getLabel(locations, index);
		}
	};

	ScenarioEditorMap(final FewsEnvironment fewsEnvironment, final WhatIfScenarioEditorComplexType whatIfScenarioEditorComplexType, final ConfigFile displayConfigFile, final LocationIconsComplexType locationIconsComplexType) {
		this.fewsEnvironment = fewsEnvironment;
		// Uses copyTo to start this editor's own bean from the environment's map bean, so the
		// other setup below changes only this copy.
		this.fewsEnvironment.getMapBean().copyTo(mapBean);
		this.whatIfScenarioEditorComplexType = whatIfScenarioEditorComplexType;
		this.displayConfigFile = displayConfigFile;
		this.locationIconsComplexType = locationIconsComplexType;

		mapBean.setDoubleBuffered(false);
        mapBean.setAutoscrolls(true);
		mapBean.setOpaque(true);
		mapBean.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(final MouseEvent e) {
				final Point2D p2d = new Point2D.Float(e.getX(), e.getY());
				// The inverse projection yields a GeoPoint. Both coordinates keep their
				// fractional part for formatting, so 5.87 shows as 5.87.
				final GeoPoint geoPoint = (GeoPoint) mapBean.getProjection().inverse(p2d);
				mapBean.setToolHover("(" + GeoDatums.formatLongWsg(geoPoint.x) + ", "
						+ GeoDatums.formatLatWsg(geoPoint.y) + ")");
			}
		});
	}

	public BufferedMapBeanx getMapBean() {
		return mapBean;
	}

	/**
	 * Resolves iconName relative to packageClass's package. A missing resource and a failed read
	 * are both rethrown as RuntimeException, so callers never handle checked exceptions.
	 */
	public static BufferedImage getImageIcon(final Class<?> packageClass, final String iconName) {
		final URL url = packageClass.getResource(iconName);
		if (url == null) throw new RuntimeException("can not find system icon " + iconName);
		try {
			return ImageIO.read(url);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void changePlot(final String mapId) throws ValidationException {
		final SymbolLayer symbolLayer = mapBean.getLayer( SymbolLayer.class );
		GeoMapComplexType geoMap = null;
		// Takes the first default whose map defaults match mapId ignoring case and carry a geo
		// map. An entry with a matching id but no geo map does not stop the search.
		for (int i = 0, n = whatIfScenarioEditorComplexType.getDefaultsCount(); i < n; ++i) {
			final EditorMapDisplayComplexType editorMapDisplay = whatIfScenarioEditorComplexType.getDefaults(i).getMapDefaults();
			if (editorMapDisplay != null && editorMapDisplay.getGeoMapId().equalsIgnoreCase(mapId)) {
				geoMap = editorMapDisplay.getGeoMap();
				if (geoMap != null) break;
			}
		}
		// Reached when no default matched or every match had no geo map.
		if (geoMap == null) throw new ValidationException("Map ID '" + mapId + "' could not be found");
		final Config config = fewsEnvironment.getDataStore().getConfig();
		final MapLayerResources mapResources = config.getMapLayerResources();
		final ConfigFileSelection iconSelection = config.getIconFiles().getDefaults();
		// The map bean is rebuilt from the chosen geo map, and the symbol layer is then looked up
		// again so the tooltip generator is set on the layer the bean holds after this step.
		MapBeanCastorUtils.initMapBeanFromCastor(mapBean, geoMap, true, false, displayConfigFile, mapResources, iconSelection, true, fewsEnvironment.getRegionConfig(), -1, false, false);
		((SymbolLayer) mapBean.getLayer( SymbolLayer.class )).setIndexToolTipGenerator(symbolLayerToolTipGenerator);
	}

	public void addCellCenter(final GeoPoint geoPoint, final String symbolId) {
		final SymbolLayer symbolLayer = mapBean.getLayer( SymbolLayer.class );
		// Falls back to the location package's default icon when the cross-hair icon is missing.
		// Only when both are missing does it throw, with a message that names the cross-hair icon.
		URL url = ScenarioEditorDialog.class.getResource("icons/cross_hair.gif");
		if (url == null) url = Location.class.getResource("icons/default_location.gif");
		if (url == null) throw new RuntimeException("can not find system icon icons/cross_hair.gif");
		try {
			symbolLayer.addSymbol(symbolId, ImageIO.read(url), geoPoint);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// The symbol id is used for every identifying field of the temporary location, so the
		// tooltip label is the symbol id.
		final Location l = Location.createTempLocation(symbolId, symbolId, symbolId, symbolId, geoPoint, null, Location.DEFAULT_ICON);
		// A single Location is stored directly as the list. Later adds copy into a new array one
		// longer, so with 3 entries the new one lands at index 3.
		if (locations == null) {
			locations = l;
		} else {
			final Location[] ls = new Location[locations.size() + 1];
			for (int i = 0; i < locations.size(); ++i) ls[i] = locations.get(i);
			ls[locations.size()] = l;
			locations = LocationUtils.asList(ls);
		}
		mapBean.repaint();
	}

	/**
	 * Adds a second symbol with the selected icon at the given point. It is not added to
	 * locations.
	 */
	public void highlightCellCenter(final GeoPoint geoPoint, final String symbolId) {
		final SymbolLayer symbolLayer = mapBean.getLayer( SymbolLayer.class );
		final URL url = getClass().getResource("icons/selected.gif");
		try {
			symbolLayer.addSymbol(symbolId, ImageIO.read(url), geoPoint);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		mapBean.repaint();
	}

	public void clear() {
		final SymbolLayer symbolLayer = mapBean.getLayer( SymbolLayer.class );
		// The layer is null-checked because clear() can run before any map has been loaded.
		if (symbolLayer != null) symbolLayer.clear();
		locations = null;
	}

	public void addMapLocation(final Location location, final String symbolId) {
		final SymbolLayer symbolLayer = mapBean.getLayer( SymbolLayer.class );
		// Appends to locations in the same way as addCellCenter before adding the symbol, so the
		// list and the layer grow together.
		if (locations == null) locations = location;
		else {
			final int n = locations.size();
			final Location[] ls = new Location[n + 1];
			for (int i = 0; i < n; ++i) ls[i] = locations.get(i);
			ls[n] = location;
			locations = LocationUtils.asList(ls);
		}
		// Places the symbol at the location's position for the environment's current system time.
		symbolLayer.addSymbol(location.getId(), getImageIcon(Location.class, "icons/default_location.gif"), location.getGeoPoint(fewsEnvironment.getSystemTime()));
		mapBean.repaint();
	}

	public void addMapLocationSelected(final Location location) {
		final SymbolLayer symbolLayer = mapBean.getLayer( SymbolLayer.class );
		// Adds only a marker with the selected icon. The tooltip list is left as it is.
		symbolLayer.addSymbol(location.getId(), getImageIcon(getClass(), "icons/selected.gif"), location.getGeoPoint(fewsEnvironment.getSystemTime()));
		mapBean.repaint();
	}

	public void addMapLocations(final Locations locations, final String locationSetId) {
		// Replaces the tooltip list outright, and the layer is cleared to match it.
		this.locations = locations;
		final SymbolLayer symbolLayer = mapBean.getLayer( SymbolLayer.class );
		symbolLayer.clear();
		BufferedImage image = getImageIcon(Location.class, "icons/default_location.gif");
		final String iconRootDir = FewsInstance.getRegionDir().getAbsolutePath() + "/" + locationIconsComplexType.getRootDir();
		// Checks every icon entry for this location set, and each match whose gif exists replaces
		// the image, so the last match wins. Any exception, such as a missing choice or an
		// unreadable file, is ignored and keeps the image chosen so far.
		for (int i = 0, n = locationIconsComplexType.getLocationIconCount(); i < n; ++i) {
			final LocationIconComplexType iconComplexType =  locationIconsComplexType.getLocationIcon(i);
			try {
				if (iconComplexType.getLocationIconComplexTypeChoice().getLocationSetId().equals(locationSetId)) {
					final File iconFile = new File(iconRootDir, iconComplexType.getIconId() + ".gif");
					if (iconFile.exists()) image = ImageIO.read(iconFile);
				}
			} catch (Exception e) {
				// ignore
			}
		}
		// Every location in the set gets the same image, in list order, which keeps symbol indices
		// in line with the tooltip list.
		for (int i = 0, n = locations.size(); i < n; ++i) {
			final Location location = locations.get(i);
			symbolLayer.addSymbol(location.getId(), image, location.getGeoPoint(fewsEnvironment.getSystemTime()));
		}
		mapBean.repaint();
	}

	public void dispose() {
		mapBean.dispose();
	}
}
