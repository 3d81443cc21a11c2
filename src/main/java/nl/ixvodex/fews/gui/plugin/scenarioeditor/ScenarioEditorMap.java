/*
 * Keeps a map bean whose state is taken from the environment's bean and manages its symbol layer,
 * which holds location markers and cell-centre markers. changePlot rebuilds the map from the geo
 * map configured for a given id and reattaches the tool-tip generator. The add methods place
 * symbols and, except the "selected" variants, extend the locations list that the generator uses
 * to turn a symbol index into a name. clear empties both. The add methods dereference the symbol
 * layer, so a plot that provides one must be loaded first; only clear checks for null.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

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
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.IndexToolTipGenerator;
import nl.ixvodex.libx.openmap.SymbolLayer;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.exolab.castor.xml.ValidationException;

public final class ScenarioEditorMap {
	private final BufferedMapBeanx mapBean = new BufferedMapBeanx();
	private final WhatIfScenarioEditorComplexType whatIfScenarioEditorComplexType;
	private final ConfigFile displayConfigFile;
	private final LocationIconsComplexType locationIconsComplexType;
	private final FewsEnvironment fewsEnvironment;
	/**
	 * Null until something is added. A single Location is assigned directly, so a Location also
	 * serves as a Locations here; clear resets it to null.
	 */
	private Locations locations;

	ScenarioEditorMap(final FewsEnvironment fewsEnvironment, final WhatIfScenarioEditorComplexType whatIfScenarioEditorComplexType, final ConfigFile displayConfigFile, final LocationIconsComplexType locationIconsComplexType) {
		this.fewsEnvironment = fewsEnvironment;

		this.fewsEnvironment.getMapBean().copyTo(mapBean);
		this.whatIfScenarioEditorComplexType = whatIfScenarioEditorComplexType;
		this.displayConfigFile = displayConfigFile;
		this.locationIconsComplexType = locationIconsComplexType;

		mapBean.setDoubleBuffered(false);
		mapBean.setAutoscrolls(true);
		mapBean.setOpaque(true);

		// On each mouse move, the tool tip is refreshed from the bean's default text for that
		// event, so it follows the pointer.
		mapBean.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(final MouseEvent me) {
				super.mouseMoved(me);
				assert me != null;
				String tipText = mapBean.getDefaultToolTipText(me);
				mapBean.setToolTipText(tipText);
			}
		});

	}

	public BufferedMapBeanx getMapBean() {
		return mapBean;
	}

	/**
	 * Resolves the image relative to the given class. A missing resource and a read failure both
	 * surface as RuntimeException.
	 */
	public static BufferedImage getImageIcon(final Class<?> classToLoadRelativeTo, final String image) {
		final URL url = classToLoadRelativeTo.getResource(image);
		if (url == null) throw new RuntimeException("can not find system icon " + image);
		try {
			return ImageIO.read(url);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Scans the defaults in order and compares ids without regard to case. The first match with a
	 * non-null geo map wins, and a match without one is passed over. For example, with id "MAIN",
	 * defaults "Main" (no geo map) and "main" (geo map) select the second. No usable match throws
	 * ValidationException.
	 */
	public void changePlot(final String geoMapId) throws ValidationException {		
		final SymbolLayer symbolLayer = ((SymbolLayer) mapBean.getLayer(SymbolLayer.class));

		GeoMapComplexType geoMap = null;

		for (int i = 0, n = whatIfScenarioEditorComplexType.getDefaultsCount(); i < n; i++) {
			EditorMapDisplayComplexType mapDefaults = whatIfScenarioEditorComplexType.getDefaults(i).getMapDefaults();
			if (mapDefaults != null && mapDefaults.getGeoMapId().equalsIgnoreCase(geoMapId)) {
				geoMap = mapDefaults.getGeoMap();
				if (geoMap != null) break;
			}
		}

		if (geoMap == null)
			throw new ValidationException("Map ID '" + geoMapId + "' could not be found");

		Config config = fewsEnvironment.getDataStore().getConfig();
		final DataStoreMapLayerResources mapLayerResources = config.getMapLayerResources();
		final ConfigFileSelection defaults = config.getIconFiles().getDefaults();

		// Any failure while initialising the bean from the configuration is rethrown unchecked, so
		// callers only declare ValidationException.
		try {
			CastorUtils.initMapBeanFromCastor(mapBean, geoMap, true, displayConfigFile, mapLayerResources, defaults, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// The symbol layer is recreated by the init, so the tool tip generator is set again
		((SymbolLayer) mapBean.getLayer(SymbolLayer.class)).setIndexToolTipGenerator(symbolLayerToolTipGenerator);
	}

	/**
	 * Maps a symbol index to its key in the current symbol layer, then to a location in the
	 * locations list, and returns that location's name, or an empty string when no location has
	 * that key.
	 */
	private final IndexToolTipGenerator symbolLayerToolTipGenerator = new IndexToolTipGenerator() {
		public String getToolTip(final int index) {
			String locId = ((SymbolLayer) mapBean.getLayer(SymbolLayer.class)).getKey(index);
			Location location = locations.get(locId);
			if (location != null) {
				return location.getName();
			}
			return "";
		}
	};

	/**
	 * Uses the cross-hair icon, falling back to the default location icon. A temporary location
	 * using the id for all four string arguments is then appended, so the tool tip for this marker
	 * shows the id.
	 */
	public void addCellCenter(final GeoPoint geoPoint, final String id) {
		SymbolLayer symbolLayer = ((SymbolLayer) mapBean.getLayer(SymbolLayer.class));

		URL url = ScenarioEditorDialog.class.getResource("icons/cross_hair.gif");
		if (url == null) {
			url = Location.class.getResource("icons/default_location.gif");
		}

		if (url == null) throw new RuntimeException("can not find system icon " + "icons/cross_hair.gif");
		try {
			symbolLayer.addSymbol(id, new ImageIcon(ImageIO.read(url)), geoPoint);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// Add symbol to locations
		Location location = Location.createTempLocation(id, id, id, id, geoPoint, null, Location.getDefaultIcon());

		if (locations == null) {
			locations = location;
		} else {
			// Rebuilds the list by copying the n existing entries into an array of n + 1 and
			// appending the new one. For example, 3 locations become an array of 4 that is wrapped
			// by LocationUtils.asList.
			Location[] l = new Location[locations.size() + 1];
			for (int i = 0; i < locations.size(); i++) {
				l[i] = locations.get(i);
			}
			l[locations.size()] = location;
			locations = LocationUtils.asList(l);
		}

		mapBean.repaint();
	}

	/**
	 * Adds a symbol with the "selected" icon under the given id but leaves the locations list
	 * unchanged, so its tool tip depends on an entry added earlier for that id.
	 */
	public void highlightCellCenter(GeoPoint geoPoint, String id) {
		SymbolLayer symbolLayer = ((SymbolLayer) mapBean.getLayer(SymbolLayer.class));

		URL url = getClass().getResource("icons/selected.gif");
		try {
			symbolLayer.addSymbol(id, new ImageIcon(ImageIO.read(url)), geoPoint);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		mapBean.repaint();
	}

	public void clear() {
		// Clear the symbol layer and the list of locations
		SymbolLayer symbolLayer = ((SymbolLayer) mapBean.getLayer(SymbolLayer.class));
		if (symbolLayer != null) {
			symbolLayer.clear();
		}
		// Resetting to null makes the next add start a new list rather than append to the old one.
		locations = null;
	}

	/**
	 * Appends the location using the same n + 1 copy as addCellCenter, then places the default
	 * location icon at the location's position for the environment's system time.
	 */
	public void addMapLocation(final Location location, final String remark){
		SymbolLayer symbolLayer = ((SymbolLayer) mapBean.getLayer(SymbolLayer.class));

		if (locations == null) {
			locations = location;
		} else {
			int len = locations.size();
			Location[] l = new Location[len + 1];

			for (int i = 0; i < len; i++) {
				l[i] = locations.get(i);
			}

			l[len] = location;
			locations = LocationUtils.asList(l);
		}
		symbolLayer.addSymbol(location.getId(), new ImageIcon(getImageIcon(Location.class,"icons/default_location.gif")), location.getGeoPoint(fewsEnvironment.getSystemTime()));
		mapBean.repaint();
	}

	/**
	 * Places the "selected" icon at the location's position for the system time; the locations
	 * list is not extended.
	 */
	public void addMapLocationSelected(final Location location){
		SymbolLayer symbolLayer = ((SymbolLayer) mapBean.getLayer(SymbolLayer.class));

		symbolLayer.addSymbol(location.getId(), new ImageIcon(getImageIcon(getClass(),"icons/selected.gif")), location.getGeoPoint(fewsEnvironment.getSystemTime()));
		mapBean.repaint();
	}

	/**
	 * Replaces the whole locations list and clears the layer. The icon starts as the default
	 * location icon and is overridden by each configured icon whose location set id matches and
	 * whose <rootDir>/<iconId>.gif file exists, so the last such match wins. An entry that fails
	 * to resolve or read leaves the current icon as it is.
	 */
	public void addMapLocations(final Locations locations, final String locationSetId) {
		this.locations = locations;

		SymbolLayer symbolLayer = ((SymbolLayer) mapBean.getLayer(SymbolLayer.class));
		symbolLayer.clear();

		BufferedImage icon = getImageIcon(Location.class,"icons/default_location.gif");
		String rootDir = FewsInstance.getRegionDir().getAbsolutePath() + "/" + locationIconsComplexType.getRootDir();

		for (int i = 0, n = locationIconsComplexType.getLocationIconCount(); i < n; ++i) {
			LocationIconComplexType iconC = locationIconsComplexType.getLocationIcon(i);
			try {
				if (iconC.getLocationIconComplexTypeChoice().getLocationSetId().equals(locationSetId)) {
					File iconLocation = new File(rootDir, iconC.getIconId() + ".gif");
					if (iconLocation.exists()) icon = ImageIO.read(iconLocation);
				}
			} catch (Exception e) {
				/* Skip icons that cannot be resolved or read */
			}
		}

		int len = locations.size();
		// One ImageIcon is built once and shared by every symbol in this set.
		ImageIcon symbolIcon = new ImageIcon(icon);
		for (int i = 0; i < len; i++){
			Location location = locations.get(i);
			symbolLayer.addSymbol(location.getId(), symbolIcon, location.getGeoPoint(fewsEnvironment.getSystemTime()));
		}
		mapBean.repaint();		
	}

	/**
	 * Disposal goes only to this editor's own bean.
	 */
	public void dispose() {
		mapBean.dispose();
	}
}
