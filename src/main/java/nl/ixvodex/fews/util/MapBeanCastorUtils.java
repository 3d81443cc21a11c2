/*
 * Turns Castor-parsed map and grid-plot configuration objects into OpenMap layers, zoom extents,
 * projections, class breaks and time-series descriptors for animated map layers.
 * initMapBeanFromCastor is the main entry: it clears the map bean, resolves the geo datum, builds
 * the GIS and WMS connection maps, adds fixed overlay layers, walks the configured layer choices
 * through createLayer's dispatch, then sets zoom extents and projection and zooms. Most layer
 * factories fill a java.util.Properties whose keys carry a "<marker>." prefix and pass it to
 * Layer.setProperties with that same marker. Map layer files from external sources are copied into
 * the directory named by the global property mapLayersCacheDir, and the static mapCacheDirError
 * flag turns that caching off once the directory proves unusable. The class-break, coverage, track
 * and animated WMS helpers are public and build display descriptors without touching a map bean.
 */
package nl.ixvodex.fews.util;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Gnomonic;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Orthographic;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.Icon;

import nl.ixvodex.fews.castor.AnimatedLayerChoice;
import nl.ixvodex.fews.castor.AnimatedWmsLayerComplexType;
import nl.ixvodex.fews.castor.AnimatedWmsTimeParametersGroup;
import nl.ixvodex.fews.castor.AnimatedWmsTimeParametersGroupChoice;
import nl.ixvodex.fews.castor.ArcSdeConnectionComplexType;
import nl.ixvodex.fews.castor.ArrowClassBreaksChoice;
import nl.ixvodex.fews.castor.BitmapLayerComplexType;
import nl.ixvodex.fews.castor.ClassBreakComplexType;
import nl.ixvodex.fews.castor.ClassBreaksChoice;
import nl.ixvodex.fews.castor.ClassBreaksComplexType;
import nl.ixvodex.fews.castor.ClassBreaksGroup;
import nl.ixvodex.fews.castor.ClassBreaksGroupChoiceItem;
import nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence;
import nl.ixvodex.fews.castor.ClassBreaksGroupSequence;
import nl.ixvodex.fews.castor.ClassBreaksGroupSequence2;
import nl.ixvodex.fews.castor.ContourValuesComplexType;
import nl.ixvodex.fews.castor.CoverageTileArchiveLayerComplexType;
import nl.ixvodex.fews.castor.EsriAsciiGridLayerComplexType;
import nl.ixvodex.fews.castor.EsriShapeLayerComplexType;
import nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2Item;
import nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.GeoMapExtentComplexType;
import nl.ixvodex.fews.castor.GeoMapExtentsComplexType;
import nl.ixvodex.fews.castor.GeoMapLayerComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexTypeChoice;
import nl.ixvodex.fews.castor.GridPlotDataLayerComplexType;
import nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice;
import nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2;
import nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence;
import nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence2;
import nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence3;
import nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence4;
import nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice3;
import nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeSequence;
import nl.ixvodex.fews.castor.LayerChoice;
import nl.ixvodex.fews.castor.LayerGroupComplexType;
import nl.ixvodex.fews.castor.LayerLineWidthComplexType;
import nl.ixvodex.fews.castor.NorthArrowChoice;
import nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoice;
import nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2Item;
import nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3Item;
import nl.ixvodex.fews.castor.OpenStreetMapLayerComplexType;
import nl.ixvodex.fews.castor.QuadTreeLayerSequence;
import nl.ixvodex.fews.castor.ScaleBarChoice;
import nl.ixvodex.fews.castor.ScaleRange;
import nl.ixvodex.fews.castor.SelectByMapItemAttributeEqualsComplexType;
import nl.ixvodex.fews.castor.SelectByMapItemLocationRelationComplexType;
import nl.ixvodex.fews.castor.ServerShapeLayerComplexType;
import nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType;
import nl.ixvodex.fews.castor.ShapeLayerElements;
import nl.ixvodex.fews.castor.ShapeLayerElementsChoice;
import nl.ixvodex.fews.castor.ShapeLayerElementsChoice2;
import nl.ixvodex.fews.castor.ShapeLayerElementsChoice3;
import nl.ixvodex.fews.castor.ShapeLayerElementsSequence;
import nl.ixvodex.fews.castor.ShapeLayerElementsSequence2;
import nl.ixvodex.fews.castor.ShapeLayerElementsSequence3;
import nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoice;
import nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TrackLayerComplexType;
import nl.ixvodex.fews.castor.UserAndPassword;
import nl.ixvodex.fews.castor.WfsConnectionComplexType;
import nl.ixvodex.fews.castor.WmsDateTimeParameterComplexType;
import nl.ixvodex.fews.castor.WmsImageOptionsGroup;
import nl.ixvodex.fews.castor.WmsLayerComplexType;
import nl.ixvodex.fews.castor.WmsLayerComplexTypeChoice;
import nl.ixvodex.fews.castor.WmsLayerComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.WmsLayerComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.WmsLayersComplexType;
import nl.ixvodex.fews.castor.WmsLayersComplexTypeChoice;
import nl.ixvodex.fews.castor.WmsLayersComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.WmsLayersComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.WmsTimeIndexParameterComplexType;
import nl.ixvodex.fews.castor.WmsVendorParameterComplexType;
import nl.ixvodex.fews.castor.WmsVendorParametersGroup;
import nl.ixvodex.fews.castor.WmsVersionOptionsGroup;
import nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType;
import nl.ixvodex.fews.castor.types.MapProjectionEnumStringType;
import nl.ixvodex.fews.castor.types.PositioningEnumStringType;
import nl.ixvodex.fews.castor.types.WmsImageFormatStringType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplayUtils;
import nl.ixvodex.fews.gui.plugin.grid.TrackLayerTimeSeries;
import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.GeoCastorUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.shapes.ArcSdeConnectionFactory;
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResource;
import nl.ixvodex.libx.openmap.CachedShapesResourceFactory;
import nl.ixvodex.fews.system.data.config.shapes.GeoToolsConnectionFactory;
import nl.ixvodex.fews.system.data.config.shapes.GeoToolsShapesCacheBuilder;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.shapes.WfsConnectionFactory;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.openmap.AnimatedWmsLayerInfo;
import nl.ixvodex.libx.openmap.BitmapLayer;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.CoverageTileArchiveFiles;
import nl.ixvodex.libx.openmap.CoverageTileConfigFiles;
import nl.ixvodex.libx.openmap.CoverageTileArchiveLayer;
import nl.ixvodex.libx.openmap.FixedLLXY;
import nl.ixvodex.libx.openmap.LabelPainter;
import nl.ixvodex.libx.openmap.LayerGroup;
import nl.ixvodex.libx.openmap.LegendLayer;
import nl.ixvodex.libx.openmap.LineLayer;
import nl.ixvodex.libx.openmap.NorthArrowLayer;
import nl.ixvodex.libx.openmap.OpenStreetMapTileFactoryInfo;
import nl.ixvodex.libx.openmap.PolygonLayer;
import nl.ixvodex.libx.openmap.ScaleBarLayer;
import nl.ixvodex.libx.openmap.ShapeResourceLayer;
import nl.ixvodex.libx.openmap.SketchLayer;
import nl.ixvodex.libx.openmap.SymbolLayer;
import nl.ixvodex.libx.openmap.TileServerLayer;
import nl.ixvodex.libx.openmap.WebMercator;
import nl.ixvodex.libx.openmap.WmsConnection;
import nl.ixvodex.libx.openmap.WmsTileFactoryInfo;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.libx.openmap.AttributedShapesResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Corner;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.ImageUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.VirtualInputDir;
import nl.ixvodex.util.timeseries.CoverageUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.geotools.data.ows.SimpleHttpClient;
import org.geotools.data.wms.WebMapServer;
import org.jdesktop.swingx.mapviewer.TileFactoryInfo;

/**
 * Static helper class: it is final and its only constructor is private, so every member is reached
 * through the class name.
 */
public final class MapBeanCastorUtils {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Shared by every caller in the JVM. validateCacheDir sets it when the cache directory cannot
	 * be created, and getMapCacheFile sets it when mapLayersCacheDir is relative. Once set,
	 * getMapCacheFile returns null, so getMapResource stops copying files into the cache. No
	 * method in this class resets it.
	 */
	private static boolean mapCacheDirError = false;

	/**
	 * Blocks instantiation; the class only holds static factory methods.
	 */
	private MapBeanCastorUtils() {
	}

	/**
	 * Builds a layer whose class is named in the configuration, using reflection. It returns null,
	 * rather than throwing, for an unknown class and for north arrow and scale bar classes.
	 * Instantiation problems become configuration errors through file.error. The configured
	 * properties are copied with the layer name as prefix, a prettyName entry is added, and
	 * visibility comes from the config flag or, when allowed, the stored user setting.
	 */
	public static Layer createLayerFromCastor(final GeoMapLayerComplexType type, final boolean useUserSettings, final ConfigFile file) throws Exception {
		// The display name falls back to the id. It is also used as the OpenMap property prefix
		// and marker, so the keys built below and the setProperties call must use the same string.
		final String name = type.getName() == null ? type.getId() : type.getName();

		// Check if class is supported within Fews context
		String className = type.getClassName();
		// The rewrites are chained and their order matters. First "nl.ixvodex.openmap" is
		// normalised to "nl.ixvodex.libx.openmap" so the following renames match both spellings,
		// then "nl.ixvodex.geomap" (whose classes stand in nl.ixvodex.libx.openmap) is mapped there too.
		// For example, "nl.ixvodex.openmap.GridLayer" ends up as "nl.ixvodex.libx.openmap.CoverageLayer".
		className = TextUtils.replaceFirst(className, "nl.ixvodex.openmap", "nl.ixvodex.libx.openmap");
		className = TextUtils.replaceFirst(className, "nl.ixvodex.libx.openmap.GridLayer", "nl.ixvodex.libx.openmap.CoverageLayer");
		className = TextUtils.replaceFirst(className, "nl.ixvodex.libx.openmap.GeoDatumShapeLayer", "nl.ixvodex.libx.openmap.ShapeResourceLayer");
		// initMapBeanFromCastor always adds its own north arrow and scale bar layers, so generic
		// entries for these classes are dropped here to keep them from appearing twice.
		if(className.equals("nl.ixvodex.libx.openmap.NorthArrowLayer")) return null;
		if(className.equals("nl.ixvodex.libx.openmap.ScaleBarLayer")) return null;

		// This rename runs after the north arrow and scale bar checks above, so those checks only
		// match names already in the nl.ixvodex.openmap or libx spelling.
		className = TextUtils.replaceFirst(className, "nl.ixvodex.geomap", "nl.ixvodex.libx.openmap");
		Class<?> layerClass;
		try {
			// A class that cannot be found is logged with the layer id, name and config file, and
			// null is returned so the rest of the map can still be built.
			layerClass = Class.forName(className);
		} catch(final ClassNotFoundException e) {
			log.error("Specified class for layer " + type.getId() + " " + type.getName() + " not found: " + className + "\n" + file);
			return null;
		}
		final Layer layer;
		try {
			// newInstance needs a public no-argument constructor. The cast to Layer sits inside
			// the try, so a class that does not extend com.bbn.openmap.Layer is reported through
			// the ClassCastException branch below.
			layer = (Layer)layerClass.newInstance();
		} catch(final InstantiationException e) {
			throw file.error(
					"Layer class may not be abstract or an interface and should have a public default constructor %s:%s:%s",
					className, type.getId(), type.getName());
		} catch(final IllegalAccessException e) {
			throw file.error("Layer class or constructor is protected or private %s:%s:%s",
					className, type.getId(), type.getName());
		} catch(final ClassCastException e) {
			throw file.error("Layer class not extends com.bbn.openmap.Layer %s:%s:%s",
					className, type.getId(), type.getName());
		}
		// Each configured key gets the layer name as prefix. For a layer named "rivers", a config
		// property "lineColor" becomes "rivers.lineColor", which is the form the layer reads back
		// when given the marker "rivers".
		final Properties properties = toJavaProperties(CastorUtils.createPropertiesFromCastor(type.getProperties(), file), name + ".");
		properties.setProperty(name + ".prettyName", name);

		// The marker passed here must equal the prefix used above, or the layer would not find its
		// properties.
		layer.setProperties(name, properties);

		// A missing visible attribute counts as visible. setLayerVisibility may still override
		// this with the user's stored choice.
		setLayerVisibility(layer, !type.hasVisible() || type.getVisible(), useUserSettings);

		return layer;
	}

	/**
	 * Convenience overload: it always checks layer view permissions (true is passed for
	 * useLayerPermissions) and passes no zoom rectangle, so the configured extents are used.
	 */
	public static void initMapBeanFromCastor(final BufferedMapBeanx mapBean, final GeoMapComplexType mapType, final boolean addAnimatedLayers, final boolean addAnimatedWms,
			final ConfigFile map, final MapLayerResources mapLayerResources, final ConfigFileSelection<IconDescriptor> icons,
			final boolean useUserSettings, final RegionConfig regionConfig, final int extentIndex, final boolean transparentBackground, final boolean headless)
			throws Exception {
		initMapBeanFromCastor(mapBean, mapType, addAnimatedLayers, addAnimatedWms, map, mapLayerResources, icons, useUserSettings, true, regionConfig, null, extentIndex,
				transparentBackground, headless);
	}

	/**
	 * Rebuilds the whole map bean from one map configuration. The order is fixed: the bean is
	 * emptied, the connections are built before any layer that looks them up, and the overlay and
	 * map-item layers come first. Configured layers come next, then animated layers are inserted
	 * at a fixed index. The projection is created only after the layers exist, because
	 * getProjection checks for tile layers. Zooming comes last, once the extents are registered.
	 */
	public static void initMapBeanFromCastor(final BufferedMapBeanx mapBean, final GeoMapComplexType type, final boolean addAnimatedLayers, final boolean addAnimatedWms,
			final ConfigFile file, final MapLayerResources resources, final ConfigFileSelection<IconDescriptor> icons,
			final boolean useLayerPermissions, final boolean useUserSettings, final RegionConfig regionConfig, final OMRect zoomRectangle, final int extentIndex,
			final boolean transparentBackground, final boolean headless) throws Exception {
		// Clears every component so that calling this again on the same bean does not stack a
		// second copy of each layer.
		mapBean.removeAll();

		// Create Datum
		final GeoDatum geoDatum = getGeoDatum(type);

		// Create GeoToolsConnectionFactories
		final Map<String, GeoToolsConnectionFactory> connectionFactories = createGeoToolsConnectionFactories(type, file);
		// Both connection maps are built up front from every connection entry in the
		// configuration, so a layer can refer to any connection id that the configuration
		// declares.
		final Map<String, WmsConnection> wmsConnections = createWmsConnections(type, file);

		// Create Layers
		mapBean.setEveryToolTipOptional(type.getToolbarButtonToolTipAvailable());

		// The north arrow layer is added in every case and only its visibility follows the
		// configuration, so a layer with the key "northArrow" always exists on the bean.
		final boolean includeNorthArrow = hasNorthArrow(type.getNorthArrowChoice());
		final NorthArrowLayer northArrowLayer = new NorthArrowLayer();
		northArrowLayer.setPosition(getNorthArrowPosition(type.getNorthArrowChoice()));
		mapBean.add(initLayer(northArrowLayer, "northArrow", "North Arrow", includeNorthArrow));

		// As with the north arrow, the scale bar layer is added in every case and shown only when
		// configured.
		final boolean includeScaleBar = hasScaleBar(type.getScaleBarChoice());
		final ScaleBarLayer scaleBarLayer = new ScaleBarLayer();
		scaleBarLayer.setPosition(getScaleBarPosition(type.getScaleBarChoice()));
		mapBean.add(initLayer(scaleBarLayer, "scaleBar", "Scale Bar", includeScaleBar));

		mapBean.setLabelsVisible(type.hasLabelsVisible() && type.getLabelsVisible());

		// The map-item layers for locations, polygons and lines are added in every case and start
		// visible.
		mapBean.add(initLayer(new SymbolLayer(), "locations", "Locations", true));
		mapBean.add(initLayer(new PolygonLayer(), "polygons", "Polygons", true));
		mapBean.add(initLayer(new LineLayer(), "lines", "Lines", true));

		// Records the component index just after the five fixed layers (north arrow, scale bar,
		// locations, polygons, lines), which is 5 after the removeAll above. The animated layers
		// below are inserted at this index, between the fixed layers and the configured layers
		// that addLayerChoice appends after them.
		final int mapItemLayerIndex = mapBean.getComponentCount();
		// In headless mode no configured layers are created, so the map holds only the fixed
		// layers and any animated layers.
		if(!headless) {
			addLayerChoice(type.getLayerChoice(), geoDatum, file, mapBean, null, resources, icons, useLayerPermissions, connectionFactories, wmsConnections,
					useUserSettings, regionConfig);
		}
		// Each animated layer is added only when a layer with its key is absent. A configured grid
		// layer has already created "coverage1" through createLayer, and in that case it is reused
		// rather than doubled.
		if(addAnimatedLayers) {
			if(addAnimatedWms && mapBean.getLayer("animated_wms1") == null)
				mapBean.add(initLayer(new TileServerLayer(), "animated_wms1", "Animated_wms1", false), mapItemLayerIndex);
			if(mapBean.getLayer("coverage1") == null) {
				// The every-line-on-top mode is switched on only when this method inserts the
				// animated coverage layer itself.
				mapBean.setEveryLineOnTop(true);
				mapBean.add(initLayer(new CoverageLayer(), "coverage1", "Coverage1", false), mapItemLayerIndex);
			}
			// The sketch layer goes to index 0, the start of the component list, ahead of every
			// other layer.
			if(mapBean.getLayer(SketchLayer.class) == null)
				mapBean.add(initLayer(new SketchLayer(mapBean), "sketch", "Sketch", true), 0);
		}

		// Add zoomRectangles
		final GeoMapExtentsComplexType extents = type.getGeoMapComplexTypeChoice().getExtents();
		if(zoomRectangle != null) {
			mapBean.removeAllZoomExtents();
			mapBean.addZoomExtent("zoomRect", "zoomRect", zoomRectangle);
		} else if(extents == null) {
			final GeoMapComplexTypeChoiceSequence sequence = type.getGeoMapComplexTypeChoice().getGeoMapComplexTypeChoiceSequence();
			initMapExtents(mapBean, geoDatum, sequence.getDefaultExtent(), sequence.getExtraExtent(), file);
		} else {
			final String extentDatumName = extents.getGeoDatum();
			final GeoDatum extentDatum;
			if(extentDatumName == null) {
				extentDatum = geoDatum;
			} else {
				extentDatum = GeoDatum.get(extentDatumName);
				// This check only runs when assertions are enabled.
				assert extentDatum != null;
			}
			initMapExtents(mapBean, extentDatum, extents.getDefaultExtent(), extents.getExtraExtent(), file);
		}
		// User colour settings are applied once layers and extents exist, so they can reach every
		// layer just added.
		if(useUserSettings) UserDefinedColorSettings.checkUserSettings(mapBean);

		// Initialize the map
		initMapProjection(type, mapBean, file, transparentBackground);
		mapBean.setGeoDatum(geoDatum);

		// An index outside the registered extents falls back to the default extent. With a default
		// plus two extra extents the count is 3: index 2 zooms to the second extra extent, while 3
		// or -1 zooms to the default.
		if(0 <= extentIndex && extentIndex < mapBean.getZoomExtentCount())
			mapBean.zoomToExtent(extentIndex);
		else
			mapBean.zoomToDefaultExtent();
	}

	/**
	 * A map without a geoDatum attribute is treated as WGS 1984. A named datum is looked up, and
	 * only assertions check that the lookup found it.
	 */
	public static GeoDatum getGeoDatum(final GeoMapComplexType mapType) {
		final String geoDatumName = mapType.getGeoDatum();
		if(geoDatumName == null)
			return GeoDatum.WGS_1984;
		final GeoDatum geoDatum = GeoDatum.get(geoDatumName);
		assert geoDatum != null;
		return geoDatum;
	}

	/**
	 * No scale bar choice means no scale bar. A choice given as a visibility flag returns that
	 * flag. A choice given as a full scale bar element means the bar is shown.
	 */
	public static boolean hasScaleBar(final ScaleBarChoice scaleBarChoice) {
		if(scaleBarChoice == null)
			return false;
		if(scaleBarChoice.hasScaleBarVisible())
			return scaleBarChoice.getScaleBarVisible();
		else
			return true;
	}

	/**
	 * Same rule as hasScaleBar: a missing choice hides the arrow, a flag decides it, and a north
	 * arrow element shows it.
	 */
	public static boolean hasNorthArrow(final NorthArrowChoice northArrowChoice) {
		if(northArrowChoice == null)
			return false;
		if(northArrowChoice.hasNorthArrowVisible())
			return northArrowChoice.getNorthArrowVisible();
		else
			return true;
	}

	/**
	 * The position only comes from configuration when a full north arrow element is present. Both
	 * the missing-choice and flag forms give the fixed value 0.
	 */
	private static int getNorthArrowPosition(final NorthArrowChoice northArrowChoice) {
		if(northArrowChoice == null)
			return 0;
		if(northArrowChoice.hasNorthArrowVisible())
			return 0;
		else
			return northArrowChoice.getNorthArrow().getPosition().getType();
	}

	/**
	 * Like getNorthArrowPosition, but the fixed value for the missing-choice and flag forms is 1.
	 */
	private static int getScaleBarPosition(final ScaleBarChoice scaleBarChoice) {
		if(scaleBarChoice == null)
			return 1;
		if(scaleBarChoice.hasScaleBarVisible())
			return 1;
		else
			return scaleBarChoice.getScaleBar().getPosition().getType();
	}

	/**
	 * Collects the WFS and ArcSDE connections, keyed by their configured id. Entries of any other
	 * kind, such as WMS connections, are skipped with continue because createWmsConnections
	 * handles them.
	 */
	private static Map<String, GeoToolsConnectionFactory> createGeoToolsConnectionFactories(final GeoMapComplexType type, final ConfigFile file) throws Exception {
		final Map<String, GeoToolsConnectionFactory> map = new HashMap<String, GeoToolsConnectionFactory>();
		for(int i = 0, n = type.getGeoMapComplexTypeChoice2Count(); i < n; i++) {
			final GeoMapComplexTypeChoice2Item option = type.getGeoMapComplexTypeChoice2(i).getGeoMapComplexTypeChoice2Item();
			final GeoToolsConnectionFactory factory;
			final String id;
			if(option.getWfsConnection() != null) {
				final WfsConnectionComplexType connectionType = option.getWfsConnection();
				final UserAndPassword userAndPassword = connectionType.getUserAndPassword();
				// WFS credentials are optional; without a user and password element the factory
				// gets null for both.
				factory = userAndPassword == null ? new WfsConnectionFactory(connectionType.getUrl(), null, null) :
						new WfsConnectionFactory(connectionType.getUrl(), userAndPassword.getUser(), CastorUtils.getPassword(userAndPassword, file));
				id = connectionType.getId();
			} else if(option.getArcSdeConnection() != null) {
				final ArcSdeConnectionComplexType connectionType = option.getArcSdeConnection();
				final UserAndPassword userAndPassword = connectionType.getUserAndPassword();
				// ArcSDE connections are expected to carry credentials, which only assertions
				// check. A missing port is passed as -1.
				assert userAndPassword != null;
				factory = new ArcSdeConnectionFactory(connectionType.getServer(),
						connectionType.hasPort() ? connectionType.getPort() : -1, userAndPassword.getUser(),
						CastorUtils.getPassword(userAndPassword, file), connectionType.getDatabase());
				id = connectionType.getId();
			} else {
				continue;
			}
			// HashMap.put returns the previous value for the id, so a duplicate id is logged and
			// the later connection replaces the earlier one.
			if(map.put(id, factory) != null)
				log.error("Config.Error: Two gis connections with same id specified " + id + "\n" + file);
		}
		return map;
	}

	/**
	 * Builds one WmsConnection per WMS connection entry, keyed by id. Each connection gets its own
	 * tile cache directory under the shared cache factory's directory, named after the URL with
	 * characters that are invalid in file names replaced by '_'.
	 */
	private static Map<String, WmsConnection> createWmsConnections(final GeoMapComplexType type, final ConfigFile file) throws Exception {
		final Map<String, WmsConnection> map = new HashMap<String, WmsConnection>();
		for(int i = 0, n = type.getGeoMapComplexTypeChoice2Count(); i < n; i++) {
			final WfsConnectionComplexType connectionType = type.getGeoMapComplexTypeChoice2(i).getGeoMapComplexTypeChoice2Item().getWmsConnection();
			if(connectionType != null) {
				final String url = connectionType.getUrl();
				final String id = connectionType.getId();
				final UserAndPassword userAndPassword = connectionType.getUserAndPassword();
				final String user = userAndPassword == null ? null : userAndPassword.getUser();
				final String password = CastorUtils.getPassword(userAndPassword, file);
				final CachedShapesResourceFactory cacheFactory = FewsInstance.getCachedShapesResourceFactory();
				// Without a cache factory (global property mapLayersCacheDir) the loop ends here,
				// so no later WMS connection is created, and layers that refer to one are rejected
				// later with a missing-connection error.
				if(cacheFactory == null) {
					log.error("Config.Error:  Global property  mapLayersCacheDir, required for wms connections\n" + file);
					break;
				}
				final File cacheDir = new File(cacheFactory.getCacheDir(), FileUtils.replaceInvalidFileNameChars(url, '_'));
				// A duplicate id is logged, and the later connection replaces the earlier one.
				if(map.put(id, new WmsConnection(url, user, password, cacheDir)) != null)
					log.error("Config.Error: Two wms connections with same id specified " + id + "\n" + file);
			}
		}
		return map;
	}

	/**
	 * Adds the layers of one choice list to the bean, recursing into layer groups. The list is
	 * walked from last to first and each layer is appended, so the component order of configured
	 * layers is the reverse of the XML order. Choices that yield no layer (denied permission or a
	 * creation error) are skipped.
	 */
	private static void addLayerChoice(final LayerChoice[] layerChoices, final GeoDatum geoDatum, final ConfigFile file,
			final BufferedMapBeanx mapBean, final LayerGroup layerGroup, final MapLayerResources resources,
			final ConfigFileSelection<IconDescriptor> icons, final boolean checkViewPermission,
			final Map<String, GeoToolsConnectionFactory> connectionFactories, final Map<String, WmsConnection> wmsConnections, final boolean useUserSettings,
			final RegionConfig regionConfig) throws Exception {
		final Permissions permissions = Permissions.getInstance();
		for(int i = layerChoices.length - 1; i >= 0; --i) {
			final LayerChoice layerChoice = layerChoices[i];
			if(layerChoice.getLayerGroup() != null) {
				final LayerGroupComplexType layerGroupType = layerChoice.getLayerGroup();
				final LayerGroup newLayerGroup = createLayerGroupFromCastor(layerGroupType, layerGroup);
				// Group members are added at this point of the walk with the new group as their
				// parent group, so nested groups keep their place in the reversed order.
				addLayerChoice(layerChoice.getLayerGroup().getLayerChoice(), geoDatum, file, mapBean, newLayerGroup, resources,
						icons, checkViewPermission, connectionFactories, wmsConnections, useUserSettings, regionConfig);
			} else if (layerChoice.getWmsLayers() != null) {
					// A WMS layers element can add many layers, one for each layer the server
					// advertises, all placed in the current group.
					addWmsLayers(layerChoice.getWmsLayers(), mapBean, layerGroup, useUserSettings, wmsConnections, file);
			} else {
				final Layer layer = createLayer(geoDatum, resources, icons, checkViewPermission, connectionFactories, wmsConnections, useUserSettings,
						permissions, layerChoice, regionConfig, file);
				if(layer != null) {
					// Only legend layers record their group. At top level the group is null.
					if(layer instanceof LegendLayer)
						((LegendLayer)layer).setGroup(layerGroup);
					// Layers that report their memory size are registered with the shared map
					// layer resources.
					if(layer instanceof MemorySizeProvider)
						resources.registerLayer((MemorySizeProvider)layer);
					mapBean.add(layer);
				}
			}
		}
	}

	/**
	 * Picks the factory for the first non-null layer kind in a fixed order. When
	 * checkViewPermission is set, each branch returns null if the current user lacks that layer's
	 * view permission. The final branch treats the choice as a generic class-named layer. Any
	 * exception is logged and turned into null, so one faulty layer does not stop the rest of the
	 * map.
	 */
	private static Layer createLayer(GeoDatum geoDatum, MapLayerResources resources, ConfigFileSelection<IconDescriptor> icons,
			boolean checkViewPermission, Map<String, GeoToolsConnectionFactory> connectionFactories,
			Map<String, WmsConnection> wmsConnections, boolean useUserSettings, Permissions permissions, LayerChoice layerChoice, RegionConfig regionConfig,
			final ConfigFile map) {
		try {
			// shapes file
			if(layerChoice.getEsriShapeLayer() != null) {
				if(checkViewPermission && !permissions.hasPermission(layerChoice.getEsriShapeLayer().getViewPermission())) return null;
				return createEsriShapeLayerFromCastor(layerChoice.getEsriShapeLayer(), geoDatum, map, resources, icons,
						useUserSettings, regionConfig);
			} else if(layerChoice.getEsriAsciiGridLayer() != null) {
				if(checkViewPermission && !permissions.hasPermission(layerChoice.getEsriAsciiGridLayer().getViewPermission())) return null;
				return createEsriAsciiGridLayerFromCastor(layerChoice.getEsriAsciiGridLayer(), geoDatum, map, resources.getMapLayerFiles(),
						useUserSettings);
			} else if(layerChoice.getCoverageTileArchiveLayer() != null) {
				if(checkViewPermission && !permissions.hasPermission(layerChoice.getCoverageTileArchiveLayer().getViewPermission())) return null;
				return createCoverageTileArchiveFromCastor(layerChoice.getCoverageTileArchiveLayer(), map, resources.getMapLayerFiles(),
						useUserSettings);
			} else if(layerChoice.getBitmapLayer() != null) {
				if(checkViewPermission && !permissions.hasPermission(layerChoice.getBitmapLayer().getViewPermission())) return null;
				return createBitmapLayerFromCastor(layerChoice.getBitmapLayer(), geoDatum, map, resources.getMapLayerFiles(), useUserSettings);
			} else if(layerChoice.getServerShapeLayer() != null) {
				if(checkViewPermission && !permissions.hasPermission(layerChoice.getServerShapeLayer().getViewPermission())) return null;
				return createServerShapeLayerFromCastor(layerChoice.getServerShapeLayer(), map, icons, connectionFactories,
						useUserSettings, regionConfig);
			} else if(layerChoice.getOpenStreetMapLayer() != null) {
				if(checkViewPermission && !permissions.hasPermission(layerChoice.getOpenStreetMapLayer().getViewPermission())) return null;
				return createOpenStreetMapLayerFromCastor(layerChoice.getOpenStreetMapLayer(), useUserSettings, map);
			} else if(layerChoice.getWmsLayer() != null) {
				if(checkViewPermission && !permissions.hasPermission(layerChoice.getWmsLayer().getViewPermission())) return null;
				return createWmsLayerFromCastor(layerChoice.getWmsLayer(), useUserSettings, wmsConnections, map);
			} else if(layerChoice.getGridLayer() != null) {
				if(checkViewPermission && !permissions.hasPermission(layerChoice.getGridLayer().getViewPermission())) return null;
				// A configured grid layer becomes a visible CoverageLayer under the key
				// "coverage1". initMapBeanFromCastor checks for that key before adding its own
				// animated coverage layer.
				return initLayer(new CoverageLayer(), "coverage1", "Coverage1", true);
			} else {
				if(checkViewPermission && !permissions.hasPermission(layerChoice.getLayer().getViewPermission())) return null;
				return createLayerFromCastor(layerChoice.getLayer(), useUserSettings, map);
			}
		} catch(Exception e) {
			log.error("Can not add layer %s\n%s", e, map);
			return null;
		}
	}

	/**
	 * Replaces every zoom extent: the default extent is registered first and the extra extents
	 * follow in configuration order. Ids fall back to the name and names fall back to the id. When
	 * neither is set, the default extent uses "default" and extra extent i uses "Extent i", for
	 * example "Extent 1" for the second extra extent.
	 */
	private static void initMapExtents(final BufferedMapBeanx mapBean, final GeoDatum geoDatum, final GeoMapExtentComplexType defaultExtent,
			final GeoMapExtentComplexType[] extraExtents, final ConfigFile file) throws Exception {
		mapBean.removeAllZoomExtents();
		final OMRect defaultRectangle = createExtentFromCastor(defaultExtent, geoDatum, file);
		mapBean.addZoomExtent(getExtentIdFromCastor(defaultExtent, "default"), getExtentNameFromCastor(defaultExtent, "default"), defaultRectangle);
		for(int i = 0; i < extraExtents.length; i++) {
			final GeoMapExtentComplexType geoMapExtentType = extraExtents[i];
			final OMRect rectangle = createExtentFromCastor(geoMapExtentType, geoDatum, file);
			mapBean.addZoomExtent(getExtentIdFromCastor(geoMapExtentType, "Extent " + i), getExtentNameFromCastor(geoMapExtentType, "Extent " + i),
					rectangle);
		}
	}

	/**
	 * Background colour precedence: the configured colour, or the predefined default when none is
	 * set or it cannot be parsed, then the configured opaqueness, and finally
	 * transparentBackground, which replaces everything with fully transparent white. The colour is
	 * stored on the projection before the projection is set on the bean.
	 */
	private static void initMapProjection(final GeoMapComplexType mapType, final BufferedMapBeanx mapBean, final ConfigFile file, boolean transparentBackground) {
		// Init projection
		final Proj projection = getProjection(mapType, mapBean, file);
		// Init background color
		Color color;
		if (mapType.getBackgroundColor() == null) {
			color = PredefinedColor.DEFAULT_MAP_BACKGROUND.getColor();
		} else {
			try {
				color = CastorUtils.createColorFromCastor(mapType.getBackgroundColor(), file);
			} catch (Exception e) {
				log.error(e);
				color = PredefinedColor.DEFAULT_MAP_BACKGROUND.getColor();
			}
		}
		if(mapType.hasBackgroundOpaquenessPercentage()) {
			// Percent is mapped to a 0 to 255 alpha and truncated. For example 50% gives (int)(0.5
			// * 255) = 127.
			final int mapAlpha = (int) (mapType.getBackgroundOpaquenessPercentage() / 100. * 255.);
			color = ColorUtils.createAlphaColor(color, mapAlpha);
		}
		if (transparentBackground) {
			color = ColorUtils.createAlphaColor(Color.WHITE, 0);
		}
		projection.setBackgroundColor(color);
		mapBean.setProjection(projection);
	}

	/**
	 * Builds a projection of the configured kind that keeps the current view: centre, scale, width
	 * and height are copied from the bean's current projection. A missing projection means
	 * Mercator. Orthographic and gnomonic projections are refused when any TileServerLayer is on
	 * the bean, and Mercator is used instead. A value not handled here throws.
	 */
	private static Proj getProjection(final GeoMapComplexType type, final BufferedMapBeanx mapBean, final ConfigFile file) {
		final Projection old = mapBean.getProjection();
		final LatLonPoint center = old.getCenter();
		final float scale = old.getScale();
		final int width = old.getWidth();
		final int height = old.getHeight();

		final MapProjectionEnumStringType myProjection = type.getProjection();
		if(myProjection == null || myProjection == MapProjectionEnumStringType.MERCATOR)
			return new Mercator(center, scale, width, height);
		else if(myProjection == MapProjectionEnumStringType.WEB_MERCATOR)
			return new WebMercator(center, scale, width, height);
		else if(myProjection == MapProjectionEnumStringType.LLXY)
			return new FixedLLXY(center, scale, width, height);

		// Orthographic and gnomonic projections are not allowed in combination with tile based layers
		if(mapBean.getLayer(TileServerLayer.class) != null) {
			log.error(
					"Config.Error: Orthographic/Gnomonic projection not allowed when using OSM/Tiled based layers\n" + file);
			return new Mercator(center, scale, width, height);
		}
		if(myProjection == MapProjectionEnumStringType.ORTHOGRAPHIC)
			return new Orthographic(center, scale, width, height);
		else if(myProjection == MapProjectionEnumStringType.GNOMONIC)
			return new Gnomonic(center, scale, width, height);

		// Only reached if the enum holds a value that none of the checks above handles.
		throw new RuntimeException("Schema corrupt " + myProjection + " not a valid projection");
	}

	/**
	 * Gives a layer a minimal property set, just "<key>.prettyName", and uses the key as its
	 * marker. Visibility is set directly, without consulting user settings.
	 */
	public static Layer initLayer(final Layer layer, final String key, final String prettyName, final boolean show) {
		final Properties properties = new Properties();
		properties.setProperty(key + ".prettyName", prettyName);
		layer.setProperties(key, properties);
		layer.setVisible(show);
		return layer;
	}

	/**
	 * Makes sure layers named prefix1 to prefixN exist, reusing any that exist and filling the
	 * array with them. New layers are created through the array's runtime component type, which
	 * therefore needs a public no-argument constructor. Inserts start just after the existing
	 * prefix1 layer, or at index 0. Example: with prefix1 at z-order 3 the index starts at 4,
	 * drops to 3 when prefix1 is reused, and a missing prefix2 is then inserted at 3.
	 */
	public static <T extends Layer> T[] addLayersIfAbsent(final BufferedMapBeanx mapBean, final String prefix, final T[] layers) {
		final Layer firstLayer = mapBean.getLayer(prefix + "1");
		int mapItemLayerIndex = firstLayer == null ? 0 : mapBean.getComponentZOrder(firstLayer) + 1;
		for(int i = 0; i < layers.length; i++) {
			final String key = prefix + (i + 1);
			final Layer existingLayer = mapBean.getLayer(key);
			if(existingLayer != null) {
				--mapItemLayerIndex;
				layers[i] = (T)existingLayer;
			} else {
				final Layer layer;
				try {
					// The array's runtime type decides which class is created, so callers must
					// pass an array of the concrete layer class rather than of a supertype.
					layer = initLayer((Layer)layers.getClass().getComponentType().newInstance(), key, key, true);
				} catch(InstantiationException | IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				mapBean.add(layer, mapItemLayerIndex);
				layers[i] = (T)layer;
			}
		}
		return layers;
	}

	// ************************************************************************************
	// ********************************* FILE LAYERS **************************************
	// ************************************************************************************

	private static LayerGroup createLayerGroupFromCastor(final LayerGroupComplexType type, final LayerGroup parent) {
		// A group without a name is labelled with its id and linked to its parent group, which is
		// null at top level.
		String name = type.getName();
		if(name == null) name = type.getId();
		return new LayerGroup(parent, name);
	}

	/**
	 * Creates a coverage layer for an ESRI ASCII grid. The grid is not read here: the layer gets a
	 * loader that parses the file when called. If the grid file cannot be resolved the method
	 * returns null and no layer is added.
	 */
	private static Layer createEsriAsciiGridLayerFromCastor(final EsriAsciiGridLayerComplexType type, final GeoDatum geoDatum, final ConfigFile file, final ConfigFileSelection<nl.ixvodex.fews.system.data.config.Type.MapLayers> mapLayerFiles, final boolean useUserSettings) throws Exception {
		final GeoDatum gridProjection = GeoCastorUtils.getGridProjection(type.getGridProjection(), geoDatum, mapLayerFiles, file);
		final Supplier<Coverage,Exception> gridNode = getLoader(type, gridProjection, file, mapLayerFiles);
		if(gridNode == null) return null;
		final CoverageLayer layer = new CoverageLayer();
		layer.setToolTipVisible(true);
		// Only layers configured as local datum reference are marked. Other layers keep the
		// CoverageLayer default.
		if(type.getUseAsLocalDatumReference()) layer.markAsLocalDatumReferenceLayer();
		layer.setLoader(gridNode);
		layer.setClassBreaks(createClassBreaksFromCastor(type.getClassBreaks(), type.getUnit(), file));
		layer.setVisibleInLegend(true);
		// The marker name must be set before setLayerVisibility, because the stored user settings
		// are looked up by marker.
		layer.setMarkerName(type.getId());
		setLayerVisibility(layer, !type.hasVisible() || type.getVisible(), useUserSettings);
		return layer;
	}

	/**
	 * Creates a tile archive coverage layer from one or more files. Every referenced file must
	 * resolve: the first missing one is logged and the whole layer is dropped by returning null.
	 */
	private static Layer createCoverageTileArchiveFromCastor(final CoverageTileArchiveLayerComplexType type, final ConfigFile file, final ConfigFileSelection<nl.ixvodex.fews.system.data.config.Type.MapLayers> mapLayerFiles, final boolean useUserSettings) throws Exception {
		assert type.getFileCount() != 0;
		final ConfigFile[] files = new ConfigFile[type.getFileCount()];
		for(int i = 0; i < files.length; i++) {
			final String fileRef = type.getFile(i);
			final ConfigFile mapResource = getMapResource(mapLayerFiles, fileRef, file);
			if(mapResource == null) {
				log.warn("Can not find coverage tile archive  " + fileRef + "\n" + file);
				return null;
			}
			files[i] = mapResource;
		}
		final String name = type.getName() == null ? type.getId() : type.getName();
		final CoverageTileArchiveLayer layer = new CoverageTileArchiveLayer(name, getVirtualInputDir(files));
		layer.setLocalDatumReferenceLayer(type.getUseAsLocalDatumReference());
		layer.setClassBreaks(createClassBreaksFromCastor(type.getClassBreaks(), type.getUnit(), file));
		layer.setMarkerName(type.getId());
		setLayerVisibility(layer, !type.hasVisible() || type.getVisible(), useUserSettings);
		return layer;
	}

	/**
	 * The first file alone decides the reader. If it has no local File, every file is read through
	 * its ConfigFile. Otherwise each file is mapped to its local File.
	 */
	private static VirtualInputDir getVirtualInputDir(final ConfigFile[] files) {
		return files[0].getFile() == null ? new CoverageTileConfigFiles(files) :
				new CoverageTileArchiveFiles(Clasz.files.newArrayFromMapped(files, file -> file.getFile()));
	}

	/**
	 * The grid file is resolved now, so a missing file is reported while the configuration is
	 * read. The returned supplier opens a new stream and parses the grid each time it is called.
	 */
	private static Supplier<Coverage,Exception> getLoader(final EsriAsciiGridLayerComplexType type, final GeoDatum gridProjection,
			final ConfigFile file, final ConfigFileSelection<nl.ixvodex.fews.system.data.config.Type.MapLayers> mapLayerFiles) {
		final String fileRef = type.getFile();
		final ConfigFile gridFile = getMapResource(mapLayerFiles, fileRef, file);
		if(gridFile == null) {
			log.warn("Can not find ascii grid file " + type.getFile() + "\n" + file);
			return null;
		}
		return () -> CoverageUtils.read(gridFile.createInputStream(), gridFile.getUrl(), new EsriAsciiGridParser(), gridProjection);
	}

	/**
	 * Creates a georeferenced bitmap layer. Both the image and its world file must resolve, and
	 * the world file extension is derived from the image extension. An image without a local File
	 * is handed over as resources, while a local one is passed by path in the ".file" property.
	 * The datum and the optional scale range are also passed as properties.
	 */
	private static Layer createBitmapLayerFromCastor(final BitmapLayerComplexType type, final GeoDatum layerGeoDatum, final ConfigFile file, final ConfigFileSelection<nl.ixvodex.fews.system.data.config.Type.MapLayers> mapLayerFiles, final boolean useUserSettings) throws Exception {
		final String prettyName = type.getName() == null ? type.getId() : type.getName();
		final Properties properties = new Properties();
		properties.setProperty(prettyName + ".prettyName", prettyName);

		final BitmapLayer bitmapLayer = new BitmapLayer();

		final String bitmapFileRef = type.getFile();
		final ConfigFile bitmapFile = getMapResource(mapLayerFiles, bitmapFileRef, file);
		if(bitmapFile == null) {
			log.warn("Can not find bitmap layer  " + type.getFile() + "\n" + file);
			return null;
		}
		final String bitmapExt = FileUtils.getFileExt(bitmapFileRef);
		// The world file reference is the image reference with its extension replaced by the one
		// BitmapLayer derives from the image extension.
		final String bitmapWorldFileRef = FileUtils.getPathWithOtherExtension(bitmapFileRef, BitmapLayer.getWorldFileExt(bitmapExt));
		final ConfigFile wordFile = getMapResource(mapLayerFiles, bitmapWorldFileRef, file);
		if(wordFile == null) {
			log.warn("Can not find word file grid file " + bitmapWorldFileRef + "\n" + file);
			return null;
		} else if(bitmapFile.getFile() == null) {
			// An image that is not a local file, for example one served from the config store, is
			// passed to the layer directly together with its world file.
			bitmapLayer.initResources(bitmapFile, wordFile, bitmapExt);
		} else {
			properties.setProperty(prettyName + ".file", bitmapFile.getFile().getPath());
		}

		// geo datum
		final GeoDatum geoDatum;
		if(type.getGeoDatum() == null) {
			geoDatum = layerGeoDatum;
		} else {
			geoDatum = GeoDatum.get(type.getGeoDatum());
			assert geoDatum != null;
		}
		// The layer's own datum wins. Without one, the map's datum is used.
		properties.setProperty(prettyName + ".geoDatum", geoDatum.getName());

		// scale
		final ScaleRange scaleRange = type.getScaleRange();
		if(scaleRange != null && scaleRange.getMinScale() != null)
			properties.setProperty(prettyName + ".minScale", String.valueOf(1 / createScaleFromCastor(scaleRange.getMinScale(), file)));
		if(scaleRange != null && scaleRange.getMaxScale() != null)
			properties.setProperty(prettyName + ".maxScale", String.valueOf(1 / createScaleFromCastor(scaleRange.getMaxScale(), file)));

		bitmapLayer.setProperties(prettyName, properties);

		setLayerVisibility(bitmapLayer, !type.hasVisible() || type.getVisible(), useUserSettings);

		return bitmapLayer;
	}

	// *********************************************************************************************
	// ********************************* OPEN STREET MAP LAYERS *************************************
	// *********************************************************************************************

	private static Layer createOpenStreetMapLayerFromCastor(final OpenStreetMapLayerComplexType type, final boolean useUserSettings, ConfigFile file) throws Exception {
		// Creates an OpenStreetMap tile layer. Tiles are cached in the configured directory, which
		// createTileServerLayer requires to be absolute. The layer is opaque, uses a maximum cache
		// level of 2 and its tiles never expire (Long.MAX_VALUE).
		String layerId = type.getId();
		String prettyName = type.getName() == null ? type.getId() : type.getName();
		final String url = type.getUrl();
		final OpenStreetMapTileFactoryInfo osmInfo = new OpenStreetMapTileFactoryInfo(url);
		final TileServerLayer layer = createTileServerLayer(layerId, prettyName, osmInfo, url, type.getScaleRange(),
				new File(type.getCacheDir()), false, 2, Long.MAX_VALUE, file);
		setLayerVisibility(layer, !type.hasVisible() || type.getVisible(), useUserSettings);
		return layer;
	}

	// *********************************************************************************************
	// ********************************* WMS LAYERS *************************************
	// *********************************************************************************************

	private static void addWmsLayers(WmsLayersComplexType options, BufferedMapBeanx map, LayerGroup layerGroup, boolean useUserSettings,
			Map<String, WmsConnection> wmsConnections, ConfigFile file) throws Exception {

		// Adds one hidden tile layer for each named layer in the server's capabilities. Connection
		// details come either inline (URL and cache dir) or from a named connection, which also
		// sets the shared HTTP client's credentials that every tile factory then receives. The
		// capabilities request always asks for version 1.0.0, while tiles use the configured
		// version. A server that cannot be reached is logged and no layers are added.
		final SimpleHttpClient httpClient = new SimpleHttpClient();

		String wmsVersion ;
		WmsImageOptionsGroup wmsImageOptions;
		WmsVendorParametersGroup wmsVendorParameters;
		String baseWmsUrl;
		File layerCacheDir;

		WmsLayersComplexTypeChoice choice = options.getWmsLayersComplexTypeChoice();

		if (choice.getWmsLayersComplexTypeChoiceSequence() != null ){ // the url is provided here

			WmsLayersComplexTypeChoiceSequence layersSeq = choice.getWmsLayersComplexTypeChoiceSequence();
			wmsVersion = getWmsVersion(layersSeq.getWmsVersionOptionsGroup());
			wmsImageOptions = layersSeq.getWmsImageOptionsGroup();
			wmsVendorParameters = layersSeq.getWmsVendorParametersGroup();
			baseWmsUrl = getWmsBaseUrl(layersSeq.getUrl());
			layerCacheDir = new File(layersSeq.getCacheDir());

		}
		else{ // In this case only the connectionId is provided.

			WmsLayersComplexTypeChoiceSequence2 layers = choice.getWmsLayersComplexTypeChoiceSequence2();
			WmsConnection connection = wmsConnections.get(layers.getConnectionId());

			if(connection == null) {
				log.error("Config.Error: Can not find wms connection " + layers.getConnectionId() + ", define connections before the layers in the map xml\n" +
						file);
				// A missing connection id is logged and the whole WMS layers element is skipped.
				return;
			}

			wmsVersion = getWmsVersion(layers.getWmsVersionOptionsGroup());
			wmsImageOptions = layers.getWmsImageOptionsGroup();
			wmsVendorParameters = layers.getWmsVendorParametersGroup();
			baseWmsUrl = getWmsBaseUrl(connection.getUrl());
			layerCacheDir = connection.getCacheDir();
			httpClient.setUser(connection.getUser());
			httpClient.setPassword(connection.getPassword());

		}

        WebMapServer server;
        try
        {
            // The base URL always ends in '?' (see getWmsBaseUrl), so the query can be appended
            // directly.
            URL url = new URL(baseWmsUrl+"request=getcapabilities&service=WMS&version="+"1.0.0");
            server = new WebMapServer(url, httpClient);
        }
        catch(Exception e)
        {
        	log.error("Unable to connect to WMS server %s %s", baseWmsUrl, e);
            return;
        }

        // Every layer in the capabilities list is considered, including parent layers. Those
        // without a name are skipped below.
        final List<org.geotools.data.ows.Layer> wmsLayers = server.getCapabilities().getLayerList();
		// get the layer list
		for (int i = 0, n = wmsLayers.size(); i < n; ++i){
			final org.geotools.data.ows.Layer wmsLayer = wmsLayers.get(i);
			String prettyName = wmsLayer.getName();

			// Only named layers can be requested by name, so blank or missing names are skipped.
			if(TextUtils.trimToNull(prettyName) == null) continue;

			try {
				// Format, transparency and vendor parameters are the same for every layer of this
				// element; only the layer name differs per iteration.
				boolean transparent = wmsImageOptions != null && wmsImageOptions.getTransparent();
				final String format = toWmsImageFormat(wmsImageOptions);
				final Map<String, String> applicationDefinedVendorParameters = getVendorParameters(wmsVendorParameters);
				final String[] layers = {prettyName};

				WmsTileFactoryInfo wmsInfo = new WmsTileFactoryInfo(baseWmsUrl, wmsVersion, httpClient.getUser(), httpClient.getPassword(), layers, format,
						transparent, wmsLayer.isQueryable(), applicationDefinedVendorParameters);
				// Each layer gets its own cache subdirectory, so tiles of different layers or
				// formats never share files.
				File layerCacheSubDir = getLayerCacheDir(layerCacheDir, layers, format, transparent, applicationDefinedVendorParameters);
				final TileServerLayer layer = createTileServerLayer(prettyName, prettyName,
						wmsInfo, baseWmsUrl, options.getScaleRange(),
						layerCacheSubDir, transparent, 8, 1, file); // 1 ms tile expiry time

				// These layers start hidden unless the user stored a visible setting for them.
				setLayerVisibility(layer, false, useUserSettings);
				layer.setGroup(layerGroup);
				map.add(layer);

			} catch (IOException e) {
				// Failure on one layer is logged and the loop moves on to the next.
				log.error("Can not add layer %s\n%s", e, file);
				continue;
			}
		}

	}

	/**
	 * Names the per-layer cache subdirectory after what changes the tiles: layer names, format,
	 * transparency and vendor parameters, joined by spaces, with characters invalid in file names
	 * replaced by '_'. For layers {"roads"}, format "image/png", transparent and a parameter
	 * style=dark, the joined text is "roads image/png transparent style=dark". Vendor parameters
	 * keep their configured order, so the same parameters in another order name a different
	 * directory.
	 */
	private static File getLayerCacheDir(File cacheDir, String[] layers, String format, boolean transparent, Map<String, String> applicationDefinedVendorParameters){
			List<String> subDirComponents = new ArrayList<String>();
			Collections.addAll(subDirComponents, layers);
			subDirComponents.add(format);
			if(transparent) subDirComponents.add("transparent");
			for(Map.Entry<String, String> entry : applicationDefinedVendorParameters.entrySet())
				subDirComponents.add(entry.getKey() + "=" + entry.getValue());
			cacheDir = new File(cacheDir, FileUtils.replaceInvalidFileNameChars(TextUtils.join(subDirComponents, ' ', '\0'), '_'));
			return cacheDir;
	}

	/**
	 * Normalises a WMS URL to end in '?'. Traced cases: "a?" is returned unchanged, "a" becomes
	 * "a?", and "a?x=1" becomes "a?", dropping the existing query part.
	 */
	private static String getWmsBaseUrl(final String url0) {
		final int i = url0.indexOf('?');
		if(i == url0.length() - 1) return url0;
		if(i == -1) return url0 + "?";
		return url0.substring(0, i + 1);
	}



	/**
	 * Creates a single WMS tile layer. The inline form uses the configured URL without credentials
	 * and caches straight into the configured directory. The connection form takes URL and
	 * credentials from the named connection and caches in a per-layer subdirectory under the
	 * connection's directory. Both use maximum cache level 8, and tiles never expire unless an
	 * expiry time span is configured.
	 */
	private static Layer createWmsLayerFromCastor(final WmsLayerComplexType type, final boolean useUserSettings, final Map<String, WmsConnection> wmsConnections,
			final ConfigFile file) throws Exception, IOException {
		final String layerId = type.getId();
		final String prettyName = type.getName() == null ? type.getId() : type.getName();
		final WmsLayerComplexTypeChoice choice = type.getWmsLayerComplexTypeChoice();

		// Without an expiry element tiles never expire. Otherwise the longest length in
		// milliseconds that the configured calendar span can have is used.
		long cacheExpiryTimeSpanMillis = type.getCacheExpiryTimeSpanMillis() == null ? Long.MAX_VALUE :
				CastorUtils.getMaximumMillisCastorCalendarTimeSpan(type.getCacheExpiryTimeSpanMillis(), file);

		if(choice.getWmsLayerComplexTypeChoiceSequence() != null) {
			final WmsLayerComplexTypeChoiceSequence options = choice.getWmsLayerComplexTypeChoiceSequence();

			final boolean transparent = options.getWmsImageOptionsGroup() != null && options.getWmsImageOptionsGroup().getTransparent();
			final String wmsVersion = getWmsVersion(options.getWmsVersionOptionsGroup());

			final WmsTileFactoryInfo wmsInfo = new WmsTileFactoryInfo(getWmsBaseUrl(options.getUrl()), wmsVersion, null, null, options.getWmsLayerName(),
					toWmsImageFormat(options.getWmsImageOptionsGroup()), transparent, options.getToolTipAvailable(),
					getVendorParameters(options.getWmsVendorParametersGroup()));

			final TileServerLayer layer = createTileServerLayer(layerId, prettyName,
					wmsInfo, options.getUrl(),options.getScaleRange(),
					new File(options.getCacheDir()), transparent, 8, cacheExpiryTimeSpanMillis, file);

			setLayerVisibility(layer, !options.hasVisible() || options.getVisible(), useUserSettings);
			return layer;
		} else {
			final WmsLayerComplexTypeChoiceSequence2 options = choice.getWmsLayerComplexTypeChoiceSequence2();
			final WmsConnection connection = wmsConnections.get(options.getConnectionId());
			if(connection == null) {
				log.error("Config.Error: Can not find wms connection " + options.getConnectionId() + ", define connections before the layers in the map xml\n" +
						file);
				// A missing connection id is logged and no layer is created.
				return null;
			}

			final boolean transparent = options.getWmsImageOptionsGroup() != null && options.getWmsImageOptionsGroup().getTransparent();
			final Map<String, String> applicationDefinedVendorParameters = getVendorParameters(options.getWmsVendorParametersGroup());
			final String format = toWmsImageFormat(options.
					getWmsImageOptionsGroup());
			final String[] layers = options.getWmsLayerName();
			final String wmsVersion = getWmsVersion(options.getWmsVersionOptionsGroup());
			final WmsTileFactoryInfo wmsInfo = new WmsTileFactoryInfo(getWmsBaseUrl(connection.getUrl()), wmsVersion, connection.getUser(), connection.getPassword(),
					layers, format, transparent, options.getToolTipAvailable(), applicationDefinedVendorParameters);

			File cacheDir = connection.getCacheDir();
			cacheDir = getLayerCacheDir(cacheDir, layers, format, transparent, applicationDefinedVendorParameters);

			final TileServerLayer layer = createTileServerLayer(layerId, prettyName, wmsInfo, connection.getUrl(),options.getScaleRange(),cacheDir,
					transparent, 8, cacheExpiryTimeSpanMillis, file);
			setLayerVisibility(layer, !options.hasVisible() || options.getVisible(), useUserSettings);
			return layer;
		}

	}

	/**
	 * Uses the configured WMS version text. Without one the version is "1.1.1".
	 */
	private static String getWmsVersion(final WmsVersionOptionsGroup wmsVersion) {
		return wmsVersion != null && wmsVersion.getWmsVersion() != null ? wmsVersion.getWmsVersion().toString() : "1.1.1";
	}


	/**
	 * Vendor parameters go into a LinkedHashMap, so request order follows configuration order. A
	 * repeated name keeps its first position but takes the last value. Without a group an empty
	 * map is returned.
	 */
	private static Map<String, String> getVendorParameters(final WmsVendorParametersGroup wmsVendorParametersGroup) {
		if (wmsVendorParametersGroup == null) return Collections.emptyMap();
		final Map<String, String> map = new LinkedHashMap<String, String>(wmsVendorParametersGroup.getVendorParameterCount());
		for(int i = 0, n = wmsVendorParametersGroup.getVendorParameterCount(); i < n; i++) {
			final WmsVendorParameterComplexType parameter = wmsVendorParametersGroup.getVendorParameter(i);
			map.put(parameter.getName(), parameter.getValue());
		}
		return map;
	}

	/**
	 * Maps image options to a MIME type. No options gives JPEG. No format gives PNG when
	 * transparent and JPEG otherwise. JPG with transparent=true is logged but stays JPEG, since
	 * JPEG has no alpha. GIF and PNG map directly, and any other enum value throws.
	 */
	private static String toWmsImageFormat(final WmsImageOptionsGroup imageOptions) {
		if(imageOptions == null) return "image/jpeg";
		final WmsImageFormatStringType imageFormat = imageOptions.getImageFormat();
		if(imageFormat == null) return imageOptions.getTransparent() ? "image/png" : "image/jpeg";
		if(imageFormat == WmsImageFormatStringType.JPG) {
			if(imageOptions.getTransparent())
				log.error("Config.Error: WMS layer. JPG image format can not be specified in combination with transparent=true");
			return "image/jpeg";
		}
		if(imageFormat == WmsImageFormatStringType.GIF) return "image/gif";
		if(imageFormat == WmsImageFormatStringType.PNG) return "image/png";
		throw new RuntimeException("schema changed");
	}

	/**
	 * Shared construction for OSM and WMS tile layers. The cache directory must be an absolute
	 * path, otherwise a configuration error is thrown. Properties are keyed by the pretty name.
	 * Scale limits are converted from "1:N" to N, as for bitmap layers, and the tile expiry is
	 * applied last.
	 */
	private static TileServerLayer createTileServerLayer(final String layerId, final String prettyName, final TileFactoryInfo info, final String url,
			final ScaleRange scaleRange, final File cacheDir, final boolean transparent, final int maxCacheLevel, final long cacheExpiryTimeSpanMillis, final ConfigFile file) throws Exception {
		final Properties properties = new Properties();
		properties.setProperty(prettyName + ".prettyName", prettyName);
		if(!cacheDir.isAbsolute())
			throw file.error("Absolute path required for cache dir\n%s", cacheDir);
		final TileServerLayer layer = new TileServerLayer(info, url, transparent, cacheDir, maxCacheLevel);
		layer.setProperties(prettyName, properties);
		if(scaleRange != null && scaleRange.getMinScale() != null) layer.setMinScale(1 / createScaleFromCastor(scaleRange.getMinScale(), file));
		if(scaleRange != null && scaleRange.getMaxScale() != null) layer.setMaxScale(1 / createScaleFromCastor(scaleRange.getMaxScale(), file));
		layer.setTileExpiryTimeSpanMillis(cacheExpiryTimeSpanMillis);
		return layer;
	}

	// *********************************************************************************************
	// ******************************** ESRI SHAPE LAYERS ******************************************
	// *********************************************************************************************

	private static Layer createEsriShapeLayerFromCastor(final EsriShapeLayerComplexType type, final GeoDatum layerGeoDatum, final ConfigFile file,
			final MapLayerResources mapLayerResources, final ConfigFileSelection<IconDescriptor> icons, final boolean useUserSettings,
			final RegionConfig config) throws Exception {

		// Creates a layer for an ESRI shape file. It resolves datum, charset and time zone, gets
		// the shapes resource (logging and returning null when it cannot be found), and warns when
		// the configured display needs attributes but no .dbf or .dbz file is present. The actual
		// layer setup is shared with server shape layers in createShapeLayerFromCastor.
		final GeoDatum geoDatum = getLayerGeoDatum(type, layerGeoDatum);

		final ShapeLayerElements elements = type.getShapeLayerElements();
		final Charset charset = DataStoreCastorUtils.getCharSet(file, elements == null ? null : elements.getCharset());

		final ShapeLayerElementsSequence2 sequence2 = type.getShapeLayerElements().getShapeLayerElementsSequence2();
		// Without a time zone offset, date attributes are read in GMT.
		final TimeZone timeZone = sequence2 == null || sequence2.getTimeZoneOffset() == null ? TimeZoneUtils.GMT :
				CastorUtils.createTimeZoneFromCastor(null, sequence2.getTimeZoneOffset(), file);
		final String shpFileRef = type.getFile();
		final AttributedShapesResource shapesDelegate = mapLayerResources.getShapesResource(shpFileRef, geoDatum, charset, timeZone, file);
		if(shapesDelegate == null) {
			log.error("Config.Error: Can not find " + FileUtils.getPathWithOtherExtension(shpFileRef, "shp") + "\n" + file);
			return null;
		}

		// Labels and tooltips only count as needing attributes when they contain '%'; fixed text
		// needs no attribute table.
		final boolean hasLabels = elements != null && elements.getShapeLayerElementsSequence() != null
				&& elements.getShapeLayerElementsSequence().getLabel() != null && elements.getShapeLayerElementsSequence().getLabel().contains("%");
		final boolean hasToolTips = elements != null && elements.getToolTip() != null && elements.getToolTip().contains("%");
		final boolean hasDataRelations = elements != null && elements.getShapeLayerElementsSequence2() != null;
		final boolean hasMapSelectTool = elements != null && elements.getShapeLayerElementsChoice() != null;
		final boolean hasClassBreaks = elements != null && elements.getShapeLayerElementsSequence3() != null;
		final boolean hasAttributesToDisplay = hasLabels || hasToolTips || hasDataRelations || hasMapSelectTool || hasClassBreaks;
		if(hasAttributesToDisplay && shpFileRef != null) {
			final ConfigFile shp = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(shpFileRef, "shp"));
			final ConfigFile sll = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(shpFileRef, "sll"));
			final ConfigFile dbf = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(shpFileRef, "dbf"));
			final ConfigFile dbz = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(shpFileRef, "dbz"));
			// A .dbz file is accepted in place of a .dbf. The warning is only given when shape
			// geometry (.shp or .sll) exists but neither table does.
			final boolean shapeHasDbf = dbf != null || dbz != null;
			if(!shapeHasDbf && (shp != null || sll != null))
				log.warn("LocalDataStore.Warn:  Dbf file is required when using attributes in tooltip, select by map item,  dateTime or using class breaks " +
						shpFileRef);
		}
		return createShapeLayerFromCastor(type.getId(), type.getName() == null ? type.getId() : type.getName(),
				elements, file, icons, shapesDelegate, useUserSettings, config, shpFileRef);
	}

	/**
	 * Chooses the datum for a shape layer. Without a choice element the map's datum is used. When
	 * a projection file is declared available, null is returned instead of a datum. Otherwise the
	 * named datum is used, or the map's datum when none is named.
	 */
	private static GeoDatum getLayerGeoDatum(final EsriShapeLayerComplexType type, final GeoDatum layerGeoDatum){
		final EsriShapeLayerComplexTypeChoice choice = type.getEsriShapeLayerComplexTypeChoice();
		if (choice == null){
			return layerGeoDatum;
		}
		if(choice.getProjectionFileAvailable()){
			return null;
		}else{
			if (choice.getGeoDatum() == null){
				return layerGeoDatum;
			}else{
				final GeoDatum geoDatum = GeoDatum.get(choice.getGeoDatum());
				assert geoDatum != null;
				return geoDatum;
			}
		}
	}



	/**
	 * Creates a shape layer backed by a GIS server. The connection id must refer to a WFS or
	 * ArcSDE connection, and the global cache factory must exist. Otherwise the error is logged
	 * and null returned. Shapes are fetched through a cache builder that applies the optional
	 * shape type and the attribute equality constraints, and no shape file reference is passed on.
	 */
	private static Layer createServerShapeLayerFromCastor(final ServerShapeLayerComplexType serverShapeLayerType, final ConfigFile file,
			final ConfigFileSelection<IconDescriptor> icons, final Map<String, GeoToolsConnectionFactory> connectionFactories, final boolean useUserSettings,
			final RegionConfig config) throws Exception {
		// Connection factory
		final GeoToolsConnectionFactory factory = connectionFactories.get(serverShapeLayerType.getConnectionId());
		if(factory == null) {
			log.error("Config.Error:  Can not find gis connection " + serverShapeLayerType.getConnectionId() + "\n" + file);
			return null;
		}

		final CachedShapesResourceFactory factory2 = FewsInstance.getCachedShapesResourceFactory();
		if(factory2 == null) {
			log.error("Config.Error:  Global property  mapLayersCacheDir, required for gis connections\n" + file);
			return null;
		}

		final ShapeType shapeType = serverShapeLayerType.getShapeType() == null ? null :
				ShapeType.get(serverShapeLayerType.getShapeType().toString());
		final CachedShapesResource shapesDelegate = factory2.create(new GeoToolsShapesCacheBuilder(factory, serverShapeLayerType.getLayerId(), shapeType,
				getShapeAttributeTextEqualsConstraints(serverShapeLayerType)));
		return createShapeLayerFromCastor(serverShapeLayerType.getId(), serverShapeLayerType.getName() == null ? serverShapeLayerType.getId() : serverShapeLayerType.getName(),
				serverShapeLayerType.getShapeLayerElements(), file, icons, (AttributedShapesResource) shapesDelegate, useUserSettings, config, null);
	}

	/**
	 * Builds the server-side filter: attribute id to required text, in configuration order. A
	 * repeated id keeps its last text. Without constraints an empty map is returned.
	 */
	private static Map<String, String> getShapeAttributeTextEqualsConstraints(final ServerShapeLayerComplexType serverShapeLayerType) {
		if(serverShapeLayerType.getAttributeTextEqualsConstraintCount() == 0) return Collections.<String, String> emptyMap();
		final Map<String, String> map = new LinkedHashMap<String, String>(serverShapeLayerType.getAttributeTextEqualsConstraintCount());
		for(int i = 0, n = serverShapeLayerType.getAttributeTextEqualsConstraintCount(); i < n; i++){
			final ShapeAttributeTextEqualsComplexType constraint = serverShapeLayerType.getAttributeTextEqualsConstraint(i);
			map.put(constraint.getId(), constraint.getEquals());
		}
		return map;
	}

	/**
	 * Shared setup for file and server shape layers. elements must be non-null. The map select
	 * tool is configured first. Labels, tooltip, colours, line style, points, scale range and line
	 * widths then go into a property set keyed by layerId. Date attributes and class breaks are
	 * set directly on the layer. The layer gets layerId as name and marker before its properties
	 * and visibility are applied.
	 */
	private static Layer createShapeLayerFromCastor(final String layerId, final String prettyName,
			final ShapeLayerElements elements, final ConfigFile file, final ConfigFileSelection<IconDescriptor> icons,
			final AttributedShapesResource shapesDelegate, final boolean useUserSettings, RegionConfig config, String shpFileRef) throws Exception {
		final ShapeResourceLayer layer = new ShapeResourceLayer(shapesDelegate, shpFileRef);

		// Map select tool
		parseMapSelectTool(elements.getShapeLayerElementsChoice(), layerId, file, layer, config);

		// Labels, text color, and tooltip
		final Properties properties = new Properties();
		properties.setProperty(layerId + ".prettyName", prettyName);
		if(elements.getShapeLayerElementsSequence() != null) {
			final ShapeLayerElementsSequence sequence = elements.getShapeLayerElementsSequence();
			properties.setProperty(layerId + ".label", sequence.getLabel());
			if(sequence.hasLabelFontSize()) properties.setProperty(layerId + ".labelFontSize", TextUtils.toString(sequence.getLabelFontSize()));
			if(sequence.getLabelFontColor() != null) properties.setProperty(layerId + ".labelFontColor", parseColorProperty(sequence.getLabelFontColor(), file));
			if(sequence.getLabelBackgroundColor() != null)
				properties.setProperty(layerId + ".labelBackgroundColor", parseColorProperty(sequence.getLabelBackgroundColor(), file));
			if(sequence.hasLabelOpaqueness()) properties.setProperty(layerId + ".labelOpaqueness", TextUtils.toString(sequence.getLabelOpaqueness()));
			if(sequence.getLabelBorderColor() != null)
				properties.setProperty(layerId + ".labelBorderColor", parseColorProperty(sequence.getLabelBorderColor(), file));
			if(sequence.getShapeLayerElementsSequenceChoice() != null) {
				final ShapeLayerElementsSequenceChoice choice = sequence.getShapeLayerElementsSequenceChoice();
				if(choice.hasLabelAtLine()) {
				// A label element holds either the label-at-line flag or a pair of attributes
				// naming the label's x and y position.
				properties.setProperty(layerId + ".labelAtLine", Boolean.toString(choice.getLabelAtLine()));
				} else {
					final ShapeLayerElementsSequenceChoiceSequence labelXYAttributes = choice.getShapeLayerElementsSequenceChoiceSequence();
					properties.setProperty(layerId + ".labelXAttribute", labelXYAttributes.getLabelXAttribute());
					properties.setProperty(layerId + ".labelYAttribute", labelXYAttributes.getLabelYAttribute());
				}
			}
		}
		if(elements.getToolTip() != null) properties.setProperty(layerId + ".toolTip", elements.getToolTip());

		// Colors
		final Color fillColor = getFillColor(elements, file);
		// The fill colour is stored as 8 hex ARGB digits, so any alpha from the opaqueness setting
		// is kept.
		properties.setProperty(layerId + ".fillColor", formatColor(fillColor));

		// Date Format
		final ShapeLayerElementsSequence2 sequence2 = elements.getShapeLayerElementsSequence2();
		if(sequence2 != null) {
			// An invalid date pattern gives a null format here (see getDateFormat), and the layer
			// is still created.
			layer.setDateFormat(getDateFormat(file, sequence2));
			layer.setStartDateTimeAttributeName(sequence2.getStartDateTimeAttributeName());
			layer.setEndDateTimeAttributeName(sequence2.getEndDateTimeAttributeName());
		}

		// ClassBreaks
		final ShapeLayerElementsSequence3 sequence3 = elements.getShapeLayerElementsSequence3();
		if(sequence3 != null) {
			// Shape class breaks carry no unit or description, but they may use the configured
			// icons.
			layer.setClassBreaks(
					createClassBreaksFromCastor(sequence3.getClassBreaks().getClassBreaksGroup(), null, icons, null, file));

			layer.setClassBreakAttributeName(sequence3.getClassBreaksAttributeName());
		}

		// Lines
		final ShapeLayerElementsChoice2 elementsChoice2 = elements.getShapeLayerElementsChoice2();
		final Color lineColor;
		// A default line colour is only used when nothing else would be visible. The comparison is
		// by reference, so it is true only when getFillColor returned the TRANSPARENT_COLOR
		// constant itself (no fill choice and no opaqueness) and no class breaks were set. A fill
		// configured as transparent by value does not count.
		if(elementsChoice2 == null)
			lineColor = fillColor == ColorUtils.TRANSPARENT_COLOR && layer.getClassBreaks() == null ? PredefinedColor.DEFAULT_LINE.getColor() : // use a line when nothing else is defined
					ColorUtils.TRANSPARENT_COLOR;
		else if(elementsChoice2.getLineColor() != null)
			lineColor = CastorUtils.createColorFromCastor(elementsChoice2.getLineColor(), file);
		else
			lineColor = CastorUtils.createColorFromCastor(elementsChoice2.getLineRgbColor(), file);
		properties.setProperty(layerId + ".lineColor", formatColor(lineColor));
		if(elements.getLinePattern() != null) properties.setProperty(layerId + ".linePattern", elements.getLinePattern().toString());
		if(elements.hasLineDashLength()) properties.setProperty(layerId + ".lineDashLength", Integer.toString(elements.getLineDashLength()));
		if(elements.hasLineDotLength()) properties.setProperty(layerId + ".lineDotLength", Integer.toString(elements.getLineDotLength()));
		if(elements.hasLineGapLength()) properties.setProperty(layerId + ".lineGapLength", Integer.toString(elements.getLineGapLength()));

		// Points
		if(elements.getShapeLayerElementsChoice4() != null)
			if(elements.getShapeLayerElementsChoice4().hasPointSize()) {
				properties.setProperty(layerId + ".pointSize", String.valueOf(elements.getShapeLayerElementsChoice4().getPointSize()));
			} else {
				layer.setPointImage(getIcon(icons, elements.getShapeLayerElementsChoice4().getPointIconId(), file));
			}

		// Scale
		final ScaleRange scaleRange = elements.getScaleRange();
		// Like bitmap layers, the properties hold the scale denominators, so "1:25000" is stored
		// as about 25000.
		if(scaleRange != null && scaleRange.getMinScale() != null) properties.setProperty(layerId + ".minScale", String.valueOf(1 / createScaleFromCastor(scaleRange.getMinScale(), file)));
		if(scaleRange != null && scaleRange.getMaxScale() != null)properties.setProperty(layerId + ".maxScale", String.valueOf(1 / createScaleFromCastor(scaleRange.getMaxScale(), file)));

		// Line widths
		parseLineWidth(layerId, prettyName, elements, file, properties);

		// The name must equal the marker used for the property keys.
		layer.setName(layerId);
		layer.setProperties(layerId, properties);

		setLayerVisibility(layer, !elements.hasVisible() || elements.getVisible(), useUserSettings);
		return layer;
	}

	/**
	 * Parses a configured colour and re-encodes it as 8 hex ARGB digits for a property value.
	 */
	private static String parseColorProperty(final String colorString, final ConfigFile file) throws Exception {
		return formatColor(CastorUtils.createColorFromCastor(colorString, file));
	}

	/**
	 * Builds the formatter for date attributes in the shape table. The time zone defaults to GMT,
	 * and Locale.US keeps text fields independent of the platform locale. A pattern the formatter
	 * rejects is logged and null is returned.
	 */
	private static FastDateFormat getDateFormat(final ConfigFile file, final ShapeLayerElementsSequence2 sequence2) throws Exception {
		final TimeZone timeZone = sequence2.getTimeZoneOffset() != null ? CastorUtils.createTimeZoneFromCastor(null, sequence2.getTimeZoneOffset(), file) :
				TimeZoneUtils.GMT;
		final String pattern = TextUtils.intern(sequence2.getDateTimePattern(), "yyyyMMdd");
		try {
			return FastDateFormat.getInstance(pattern, timeZone, Locale.US, null);
		} catch(Exception e) {
			log.error("Config.Error: Invalid date time pattern " + pattern + "\n" + file);
			return null;
		}
	}

	/**
	 * Loads an icon image by id. An unknown id or an unreadable file is logged and gives null, and
	 * try-with-resources closes the stream.
	 */
	private static BufferedImage getIcon(final ConfigFileSelection<IconDescriptor> icons, final String iconId, final ConfigFile file) {
		final ConfigFile iconFileDescriptor = icons.get(iconId);
		if(iconFileDescriptor == null) {
			log.error("Can not find icon " + iconId + "\n" + file);
			return null;
		}
		try {
			try (InputStream stream = iconFileDescriptor.createInputStream()) {
				return ImageUtils.read(stream, iconFileDescriptor.getShortUrl());
			}
		} catch(Exception e) {
			log.error("Can not read icon %s\n%s %s", iconId, file, e);
			return null;
		}
	}

	/**
	 * Fill colour precedence: TRANSPARENT_COLOR when no fill is configured, otherwise the named or
	 * RGB colour. An opaqueness percentage then replaces the alpha. For example 40% gives
	 * (int)(0.4 * 255) = 102.
	 */
	private static Color getFillColor(final ShapeLayerElements elements, final ConfigFile file) throws Exception {
		final Color fillColor;
		final ShapeLayerElementsChoice3 choice = elements.getShapeLayerElementsChoice3();
		if(choice == null) fillColor = ColorUtils.TRANSPARENT_COLOR;
		else if(choice.getFillColor() != null)
			fillColor = CastorUtils.createColorFromCastor(choice.getFillColor(), file);
		else
			fillColor = CastorUtils.createColorFromCastor(choice.getFillRgbColor(), file);

		if(elements.hasOpaquenessPercentage()) {
			final int opaqueness = (int)(elements.getOpaquenessPercentage() / 100. * 255);
			return ColorUtils.createAlphaColor(fillColor, opaqueness);
		}
		return fillColor;
	}

	/**
	 * Configures selection by map item in one of two forms. The location relation form needs a
	 * known relation that is not one-to-many. The attribute equality form needs every listed
	 * attribute to be defined. Any failure is logged and the method returns, leaving the selection
	 * settings unset. The polygon-selection flag has already been set by then.
	 */
	private static void parseMapSelectTool(final ShapeLayerElementsChoice choice, final String layerId, final ConfigFile map,
			final ShapeResourceLayer layer, RegionConfig regionConfig) {
		if(choice == null) return;

		layer.setUseForPolygonSelection(choice.getUsedBySelectByMapItemTool());

		final SelectByMapItemLocationRelationComplexType select1 = choice.getSelectByMapItemLocationRelation();
		if(select1 != null) {
			final String relationId = select1.getRelationId();
			final LocationRelation relation = regionConfig.getLocations().getRelations().get(relationId);
			if(relation == null) {
				log.error("Config.Error:Unknown location relation specified " + relationId + " for layer " + layerId + "\n" + map);
				return;
			}
			if(relation.isOneToMany()) {
				log.error("Config.Error:One to many location relation specified " + relationId + " for layer " + layerId + "\n" + map);
				return;
			}
			layer.setSelectByMapItemLocationRelationId(relationId);
			layer.setSelectByMapItemLocationId(select1.getLocationId());
		} else {
			final SelectByMapItemAttributeEqualsComplexType select2 = choice.getSelectByMapItemAttributeEquals();
			if(select2 != null) {
				final String[] attributeIds = select2.getAttributeId();
				AttributeDef[] attributeDefs = new AttributeDef[attributeIds.length];
				for(int i = 0; i < attributeIds.length; i++) {
					final String attributeId = attributeIds[i];
					final AttributeDef attributeDef = regionConfig.getAttributeDefs().get(attributeId);
					if(attributeDef == null) {
						log.error("Config.Error:Unknown attribute specified " + attributeId + " for layer " + layerId + "\n" + map);
						return;
					}
					attributeDefs[i] = attributeDef;
				}
				layer.setSelectByMapItemAttributeDef(attributeDefs);
				layer.setSelectByMapItemAttributeEqualsText(select2.getTextEquals());
			}
		}
	}

	/**
	 * The user's stored choice wins over the configured default. Settings live in the group
	 * "Properties for shapeLayer <marker>" under "layerVisible" and "labelVisible", and only the
	 * exact text "true" counts as true. Labels are only changed when a layer visibility entry
	 * exists and the layer paints labels.
	 */
	private static void setLayerVisibility(final Layer layer, final boolean defaultVisible, final boolean useUserSettings) {
		if(useUserSettings) {
			final String layerVisible = UserSettings.getString("Properties for shapeLayer " + layer.getMarker(), "layerVisible", null);
			if(layerVisible != null) {
				if(layer instanceof LabelPainter) {
					final String labelsVisible = UserSettings.getString("Properties for shapeLayer " + layer.getMarker(), "labelVisible", null);
					if(labelsVisible != null) ((LabelPainter)layer).setLabelsVisible("true".equals(labelsVisible));
				}
				layer.setVisible("true".equals(layerVisible));
				return;
			}
		}
		layer.setVisible(defaultVisible);
	}

	/**
	 * Turns per-scale line widths into the "<marker>.scales" and "<marker>.scalesLineWidths"
	 * properties. Each entry gets a scale fraction: 1/(maxScale - 2) for a maxScale, 1/N for a
	 * scale "1:N", or 1 when none is given. The fractions are sorted with their widths, and with
	 * any maxScale each entry is doubled into a narrow band. Finally the fractions are inverted
	 * into zoom levels and joined with spaces.
	 */
	private static void parseLineWidth(final String marker, final String name, final ShapeLayerElements layerElementsType,
			final ConfigFile file, final Properties properties) throws Exception {
		// Parse lineWidth using scales from castor XML, and turn scales into something the java layer can digest.
		// This code creates doubled up values when there is a maxScale specified.
		if(layerElementsType.getLineWidthCount() == 0) return;
		final LayerLineWidthComplexType[] lineWidthsType = layerElementsType.getLineWidth();
		double[] scales = new double[lineWidthsType.length];
		boolean useMaxScale = false;
		for(int i = 0; i < lineWidthsType.length; i++) {
			final LayerLineWidthComplexType lineWidthType = lineWidthsType[i];
			if(lineWidthType.hasMaxScale()) {
				// For example a maxScale of 50002 gives 1 / 50000 = 0.00002, rounded to float.
				scales[i] = (float)(1. / (lineWidthType.getMaxScale() - 2.0));
				useMaxScale = true;
			} else if(lineWidthType.getScale() != null)
				scales[i] = (float)createScaleFromCastor(lineWidthType.getScale(), file);
			else {
				// Several widths without a scale would all get scale 1 and collide, so that case
				// is reported.
				if(lineWidthsType.length > 1)
					log.error("Config.Error: scale should be specified for line width when using multiple line widths for layer " +
							name + "\n" + file);
				scales[i] = 1;
			}
		}
		// The index array is sorted along with the scales, so the widths can be put into the same
		// order.
		final int[] scaleIndexes = IntArrayUtils.create(0, scales.length - 1);
		SortUtils.sort(scales, scaleIndexes, 0, scales.length);
		double[] lineWidths = new double[lineWidthsType.length];
		for(int i = 0; i < lineWidthsType.length; i++)
			lineWidths[i] = lineWidthsType[scaleIndexes[i]].getValue();

		// After sorting, a scale that is not above its predecessor means two widths share a scale.
		if(!DoubleArrayUtils.isAscending(scales))
			log.error("Config.Error: duplicate scale in line widths for layer " + name + "\n" + file);

		// Each scale s becomes the pair 0.9999s and 1.001s, with widths (previous, current) and a
		// first previous of 1. Scales [0.00001, 0.00002] with widths [2, 4] become scales
		// [0.000009999, 0.00001001, 0.000019998, 0.00002002] with widths [1, 2, 2, 4], so the
		// width changes right at each configured scale.
		if(useMaxScale) {
			// double items so that maxscale can be used
			final double[] scales2 = new double[lineWidthsType.length * 2];
			final double[] lineWidths2 = new double[lineWidthsType.length * 2];
			double lastLineWidth = 1;
			for(int i = 0; i < lineWidths.length; i++) {
				scales2[i * 2] = 0.9999f * scales[i]; // tight as possible bounds with minimal overlap.
				scales2[i * 2 + 1] = 1.001f * scales[i];
				lineWidths2[i * 2] = lastLineWidth;
				lineWidths2[i * 2 + 1] = lineWidths[i];
				lastLineWidth = lineWidths[i];
			}
			scales = scales2;
			lineWidths = lineWidths2;

		}

		// scales are inverted for the java layer
		final double[] zoomLevels = new double[scales.length];
		// The layer takes zoom levels as the inverse of the scale fractions: 0.00002 becomes
		// 50000.
		for(int i = 0; i < scales.length; i++) {
			zoomLevels[i] = 1. / scales[i];
		}

		properties.setProperty(marker + ".scales", TextUtils.join(DoubleArrayUtils.box(zoomLevels), ' '));
		properties.setProperty(marker + ".scalesLineWidths", TextUtils.join(DoubleArrayUtils.box(lineWidths), ' '));
	}

	/**
	 * Resolves a map layer reference to the file the layers should read. A local, non-external
	 * file is returned directly. An unresolved reference falls back to an existing cache copy,
	 * with a warning, or gives null. An external file is returned as is when no cache is
	 * configured, and otherwise refreshed into the cache, returning the cache copy or null on an
	 * I/O error.
	 */
	public static ConfigFile getMapResource(final ConfigFileSelection<nl.ixvodex.fews.system.data.config.Type.MapLayers> selection, final String mapLayersRef, final ConfigFile map) {
		final ConfigFile file = selection.get(mapLayersRef);
		if(file != null && !file.isExternalFile()) return file; // if layer is a local file no synchronisation with cache is required
		final File cacheFile = getMapCacheFile(mapLayersRef, map);
		if(file == null)
			if(cacheFile != null && cacheFile.exists()) {
				log.warn("Config.Warn:Can not synchronise cache file with original map layer file " + mapLayersRef + " specified in\n" +
						map);
				return new ConfigFile(cacheFile, ConfigType.MAP_LAYER);
			} else return null;
		if(cacheFile == null) return file;
		// A failure here only sets mapCacheDirError, which stops caching from the next call on.
		// This call still goes on to copy.
		validateCacheDir(cacheFile.getParentFile());
		try {
			validateCacheFile(file.getFile(), cacheFile);
			return new ConfigFile(cacheFile, ConfigType.MAP_LAYER);
		} catch(IOException e) {
			log.error("MapCache.Error: Can not create map cache file %s from %s\n%s\n%s\n%s", cacheFile, file, file, e, map);
			return null;
		}
	}

	private static void validateCacheDir(final File cacheDir) {
		try {
			FileUtils.ensureDirExists(cacheDir);
		} catch (IOException e) {
			log.error("MapCacheDir.Error: Can not create map cache dir %s %s", cacheDir, e);
			mapCacheDirError = true;
		}
	}

	/**
	 * Maps a layer reference to its cache file in the directory from mapLayersCacheDir, with
	 * characters invalid in file names replaced by '_'. Null is returned when caching is off after
	 * an earlier error, when the property is unset, or when it is relative. The relative case also
	 * sets the error flag, so the error is logged once.
	 */
	public static File getMapCacheFile(final String filePath, final ConfigFile map) {
		if(mapCacheDirError) return null;
		final File cacheDir = GlobalProperties.getFile("mapLayersCacheDir");
		if(cacheDir == null) return null;
		if(!cacheDir.isAbsolute()) {
			log.error("Config.Error: Specify absolute path for global property mapLayersCacheDir and not " + cacheDir + "\n" + map);
			mapCacheDirError = true;
			return null;
		}
		final String cacheFileName = FileUtils.replaceInvalidFileNameChars(filePath, '_');
		return new File(cacheDir, cacheFileName);
	}


	/**
	 * Refreshes the cache copy when its modification time does not approximately match the source.
	 * The copy goes to a temporary file that is then moved into place atomically, so readers never
	 * see a partial cache file. The check is repeated at the end, and an IOException is thrown if
	 * the times still differ.
	 */
	private static void validateCacheFile(final File shortFile, final File cacheFile) throws IOException {
		if(FileUtils.lastModifiedApproximatelyEquals(shortFile, cacheFile)) return;
		if(log.isInfoEnabled()) log.info("MapCache.Info: Create new cache file for " + shortFile);
		File tempFile = new File(cacheFile + ".temp");
		// Up to 100 creation attempts are made: first ".temp", then ".temp0", ".temp1" and so on.
		// If the last candidate name does not exist afterwards an IOException is thrown.
		for(int count = 0; count < 100 && !tempFile.createNewFile(); ++count)
			tempFile = new File(cacheFile + ".temp" + count);
		if (!tempFile.exists()) throw new IOException("Failed to create cache file");
		try {
			FileUtils.copy(shortFile, tempFile);
			// The copy gets the source's modification time, so the approximate-equality check at
			// the start finds it up to date next time.
			FileUtils.setLastModified(tempFile, shortFile.lastModified());
			// The old cache file is deleted first, because an atomic move is not guaranteed to
			// replace an existing target.
			FileUtils.deleteIfExists(cacheFile);
			FileUtils.move(tempFile, cacheFile, StandardCopyOption.ATOMIC_MOVE);
		} finally {
			// Removes the temporary file if any step failed. After a successful move it no longer
			// exists.
			FileUtils.deleteIfExists(tempFile);
		}
		if(FileUtils.lastModifiedApproximatelyEquals(shortFile, cacheFile)) return;
		throw new IOException("Failed to create cache file");
	}

	/**
	 * Parses a scale such as "1:25000" into the fraction 1/25000 = 0.00004. The argument must be
	 * non-null and pass the prefix and length checks made by Arguments.require. "1:0" and a
	 * non-numeric denominator become configuration errors.
	 */
	public static double createScaleFromCastor(final String type, final ConfigFile file) throws Exception {
		Arguments.require.notNullAnd(String::startsWith, "1:", type).min(3, type.length());
		try {
			final int nominator = Integer.parseInt(type.substring(2));
			if(nominator == 0)
				throw file.error("scale should start with 1: followed by an positive integer %s", type);
			return 1. / nominator;
		} catch(NumberFormatException e) {
			throw file.error(e.getMessage());
		}
	}

	// ************************************************************************************
	// ************************************ HELPER METHODS *******************************
	// ************************************************************************************

	private static String formatColor(final Color color) {
		// Color.getRGB packs ARGB into an int. Its hex text drops leading zeros, so it is padded
		// to 8 digits: opaque red 0xFFFF0000 gives "ffff0000", and fully transparent black, 0,
		// gives "00000000".
		return TextUtils.padLeft(Integer.toHexString(color.getRGB()), 8, '0');
	}

	/**
	 * Id precedence: id, then name, then the given default.
	 */
	private static String getExtentIdFromCastor(final GeoMapExtentComplexType type, final String defaultId) {
		if(type.getId() != null) return type.getId();
		if(type.getName() != null) return type.getName();
		return defaultId;
	}

	/**
	 * Name precedence is the reverse of the id rule: name, then id, then the given default.
	 */
	private static String getExtentNameFromCastor(final GeoMapExtentComplexType type, final String defaultId) {
		if(type.getName() != null) return type.getName();
		if(type.getId() != null) return type.getId();
		return defaultId;
	}

	/**
	 * The four coordinates are in the datum's own units. The top-left and bottom-right corners are
	 * converted to latitude and longitude and stored as floats in an OMRect (lat1, lon1, lat2,
	 * lon2).
	 */
	private static OMRect createExtentFromCastor(final GeoMapExtentComplexType type, final GeoDatum geoDatum, final ConfigFile file) throws Exception {
		final double top = parseMapExtentCoordinate(type.getTop(), file);
		final double left = parseMapExtentCoordinate(type.getLeft(), file);
		final double right = parseMapExtentCoordinate(type.getRight(), file);
		final double bot = parseMapExtentCoordinate(type.getBottom(), file);
		final GeoPoint p1 = geoDatum.createXYZ(left, top, 0);
		final GeoPoint p2 = geoDatum.createXYZ(right, bot, 0);
		return new OMRect((float)p1.getLatitude(), (float)p1.getLongitude(), (float)p2.getLatitude(), (float)p2.getLongitude(), 0);
	}

	/**
	 * Coordinates that do not parse as a number become configuration errors naming the text.
	 */
	private static double parseMapExtentCoordinate(final String text, final ConfigFile file) throws Exception {
		try {
			return TextUtils.parseDouble(text);
		} catch(NumberFormatException e) {
			throw file.error("Value %s specified for geo map extent %s is not a double", text, text);
		}
	}

	/**
	 * Class breaks without icons or description, for grid-style layers that only need a unit.
	 */
	public static ClassBreaks createClassBreaksFromCastor(final ClassBreaksComplexType type, final String unit,
			final ConfigFile file) throws Exception {
		return createClassBreaksFromCastor(type.getClassBreaksGroup(), unit, null, null, file);
	}

	/**
	 * Class breaks are either given inline or referenced by id in the time series display
	 * configuration. A reference needs that configuration (options other than NONE) and an
	 * existing id, otherwise a configuration error is thrown. A shared break set gets this
	 * caller's unit only when it shows a unit.
	 */
	public static ClassBreaks createClassBreaksFromCastor(final ClassBreaksChoice castor, final TimeSeriesDisplayOptions options, final String unit,
			final ConfigFileSelection<IconDescriptor> icons, final ConfigFile file) throws Exception {
		if(castor.getClassBreaks() != null) return createClassBreaksFromCastor(castor.getClassBreaks().getClassBreaksGroup(), unit, icons, null, file);

		if(options == TimeSeriesDisplayOptions.NONE)
			throw file.error("When configuring a class break id you also have to configure SystemConfigFiles/TimeSeriesDisplayConfig.xml");
		final String classBreaksId = castor.getClassBreaksId();
		final ClassBreaks classBreaks = ObjectUtils.requireNonNull(options.getClassBreaks(classBreaksId),
                file.message("Can not find class break id %s in %s", classBreaksId, options.getConfigFile()));
		if(classBreaks.isUnitVisible()) return classBreaks.newUnit(unit);
		return classBreaks;
	}

	/**
	 * Builds class breaks for absolute differences. With an id, the referenced breaks are used,
	 * taking auxDescription when their own description is blank and the base breaks' unit when one
	 * is set. Without an id, they are derived from the base breaks, with the symbol sizes
	 * mirrored.
	 */
	public static ClassBreaks createAbsoluteDifferenceClassBreaksFromCastor(final String classBreaksId, final ClassBreaks classBreaks,
			final TimeSeriesDisplayOptions options, final float ordinalValue, final String auxDescription, final ConfigFile file) throws Exception {
		if(options == TimeSeriesDisplayOptions.NONE) throw file.error("When configuring a class break id you also have to configure SystemConfigFiles/TimeSeriesDisplayConfig.xml");
		if(classBreaksId == null) {
			final float min = classBreaks.getLowerValue(0);
			final float max0 = classBreaks.getLowerValue(classBreaks.size() - 1);
			// The top is extended by one more class width. Base lower values [0, 10, 20] give min
			// 0, max 20 + (20 - 10) = 30, range 30 and step 3, so the rescale runs from -1.5 to
			// 1.5. A single break gives range and step 0.
			final float max = max0 + (classBreaks.size() > 1 ?
					max0 - classBreaks.getLowerValue(classBreaks.size() - 2) : 0);
			final float range = max - min;
			final float step = range / 10;
			final ClassBreaks classBreaks1 = GridDisplayUtils.rescaleClassBreakLowerValues(null, classBreaks, -step / 2, step / 2, ordinalValue).newDescription(
					auxDescription);
			final float[] lowerValues = classBreaks1.getLowerValues();
			// The first break starts at -range, -30 in the example above.
			lowerValues[0] = -range;
			return classBreaks1.newLowerValues(lowerValues, null).mirrorSymbolSizes();
		}
		final ClassBreaks classBreaks1 = ObjectUtils.requireNonNull(options.getClassBreaks(classBreaksId),
                file.message("Can not find class break id %s in %s", classBreaksId, options.getConfigFile()));
		final ClassBreaks classBreaks2 = TextUtils.trimToNull(classBreaks1.getDescription()) == null ? classBreaks1.newDescription(auxDescription) : classBreaks1;
		return classBreaks.getUnit() == null ? classBreaks2 : classBreaks2.newUnit(classBreaks.getUnit());
	}

	/**
	 * Builds class breaks for relative differences. Without an id, the base breaks are rescaled
	 * from -5 to 5 around 1, with unit "%" and a first lower value of -100. With an id, the
	 * referenced breaks are used and given unit "%", plus auxDescription when their own is blank.
	 */
	public static ClassBreaks createRelativeDifferenceClassBreaksFromCastor(final String classBreaksId, final ClassBreaks classBreaks,
			final TimeSeriesDisplayOptions options, final String auxDescription, final ConfigFile file) throws Exception {
		if(options == TimeSeriesDisplayOptions.NONE) throw file.error("When configuring a class break id you also have to configure SystemConfigFiles/TimeSeriesDisplayConfig.xml");
		if(classBreaksId == null) {
			final ClassBreaks classBreaks1 = GridDisplayUtils.rescaleClassBreakLowerValues(null, classBreaks, -5, 5, 1).newUnit("%").newDescription(auxDescription);
			final float[] lowerValues = classBreaks1.getLowerValues();
			lowerValues[0] = -100;
			return classBreaks1.newLowerValues(lowerValues, null).mirrorSymbolSizes();
		}
		final ClassBreaks classBreaks1 = ObjectUtils.requireNonNull(options.getClassBreaks(classBreaksId),
                file.message("Can not find class break id %s in %s", classBreaksId, options.getConfigFile()));
		final ClassBreaks classBreaks2 = TextUtils.trimToNull(classBreaks1.getDescription()) == null ? classBreaks1.newDescription(auxDescription) : classBreaks1;
		return classBreaks2.newUnit("%");
	}

	/**
	 * Converts each choice in turn; the result has the same length and order as the input.
	 */
	public static ClassBreaks[] createClassBreaksFromCastor(final ClassBreaksChoice[] castors, final TimeSeriesDisplayOptions options, final String unit,
			final ConfigFileSelection<IconDescriptor> icons, final ConfigFile file) throws Exception {
		final ClassBreaks[] classBreaksArray = new ClassBreaks[castors.length];
		for(int i = 0; i < castors.length; i++)
			classBreaksArray[i] = createClassBreaksFromCastor(castors[i], options, unit, icons, file);
		return classBreaksArray;
	}

	/**
	 * Arrow class breaks come inline or by id. Unlike the colour breaks, a missing display
	 * configuration returns null instead of throwing, while an unknown id still gives an error.
	 */
	public static ClassBreaks createClassBreaksFromCastor(final ArrowClassBreaksChoice castor, final TimeSeriesDisplayOptions options, final String unit,
			final ConfigFile file) throws Exception {
		if(castor.getArrowClassBreaks() != null)
			return createClassBreaksFromCastor(castor.getArrowClassBreaks().getClassBreaksGroup(), unit, null, null, file);
		if (options == TimeSeriesDisplayOptions.NONE) return null;
		return ObjectUtils.requireNonNull(options.getClassBreaks(castor.getArrowClassBreaksId()),
                file.message("Can not find class break id %s in %s", castor.getArrowClassBreaksId(), options.getConfigFile()));
	}

	/**
	 * Builds ClassBreaks from a configured group. Parallel arrays are sized by countBreaks and
	 * filled in configuration order, by addSequence for gradients and by addChoice for single
	 * breaks. Missing, below-range and above-range colours default to transparent and may get
	 * their own opaqueness. Lower values must rise strictly, which validateClassBreakValues
	 * enforces before the object is built.
	 */
	public static ClassBreaks createClassBreaksFromCastor(final ClassBreaksGroup classBreaksType, final String unit,
			final ConfigFileSelection<IconDescriptor> icons, final String description, final ConfigFile file) throws Exception {
		final float rescaleAroundOrdinalValue = classBreaksType.hasRescaleAroundOrdinalValue() ? classBreaksType.getRescaleAroundOrdinalValue() : Float.NaN;
		final int classBreakCount = countBreaks(classBreaksType);
		int index = 0;
		// Icons are only resolved when an icon selection is supplied; otherwise every icon entry
		// stays null.
		final Icons calculateIcons = icons == null ? null : new Icons((ConfigFileSelection) icons, null);
		final Icon[] breakIcons = new Icon[classBreakCount];
		final float[] lowerValues = new float[classBreakCount];
		final Color[] colors = new Color[classBreakCount];
		final String[] labels = new String[classBreakCount];
		final boolean[] hideValueLabels = new boolean[classBreakCount];
		final int[] symbolSizes = new int[classBreakCount];
		final boolean[] colorSmoothingEnabled = new boolean[classBreakCount];
		for(int i = 0, n = classBreaksType.getClassBreaksGroupChoiceCount(); i < n; i++) {
			final ClassBreaksGroupChoiceItem classBreakType = classBreaksType.getClassBreaksGroupChoice(i).getClassBreaksGroupChoiceItem();
			final ClassBreaksGroupChoiceSequence gradient = classBreakType.getClassBreaksGroupChoiceSequence();
			if(gradient != null)
				index = addSequence(lowerValues, colors, labels, colorSmoothingEnabled, symbolSizes, index, gradient, file);
			else
				index = addChoice(lowerValues, colors, labels, symbolSizes, hideValueLabels, breakIcons, index, classBreakType, calculateIcons,
						colorSmoothingEnabled, file);
		}
		// Labels are dropped entirely when no break has one.
		final String[] finalLabels = ObjectArrayUtils.containsNonNull(labels) ? labels : null;

		final Color missingValueColor = classBreaksType.getMissingValueColor() == null ? ColorUtils.TRANSPARENT_COLOR :
				CastorUtils.createColorFromCastor(classBreaksType.getMissingValueColor(), file);
		final Color finalMissingValueColor = !classBreaksType.hasMissingValueOpaquenessPercentage() ? missingValueColor :
				ColorUtils.createAlphaColor(missingValueColor, (int)(classBreaksType.getMissingValueOpaquenessPercentage() / 100. * 255.));

		final ClassBreaksGroupSequence startValues = classBreaksType.getClassBreaksGroupSequence();
		final Color belowRangeColor0 = startValues == null ? ColorUtils.TRANSPARENT_COLOR :
				CastorUtils.createColorFromCastor(startValues.getBelowRangeColor(), file);
		final Color belowRangeColor = startValues == null || !startValues.hasBelowRangeOpaquenessPercentage() ? belowRangeColor0 :
				ColorUtils.createAlphaColor(belowRangeColor0, (int)(startValues.getBelowRangeOpaquenessPercentage() / 100. * 255.));

		final ClassBreaksGroupSequence2 endValues = classBreaksType.getClassBreaksGroupSequence2();
		final Color aboveRangeColor0 = endValues == null ? ColorUtils.TRANSPARENT_COLOR :
				CastorUtils.createColorFromCastor(endValues.getAboveRangeColor(), file);
		final Color aboveRangeColor = endValues == null || !endValues.hasAboveRangeOpaquenessPercentage() ? aboveRangeColor0 :
				ColorUtils.createAlphaColor(aboveRangeColor0, (int)(endValues.getAboveRangeOpaquenessPercentage() / 100. * 255.));
		// A symbol size of 12 is the default written by addSequence and addChoice, so when every
		// size is 12 the array is replaced by null.
		final int[] finalSymbolSizes = IntArrayUtils.max(symbolSizes) == 12 && IntArrayUtils.min(symbolSizes) == 12 ? null : symbolSizes;

		validateClassBreakValues(lowerValues, file);

		return new ClassBreaks(lowerValues, colorSmoothingEnabled, colors, finalSymbolSizes, finalLabels, breakIcons, hideValueLabels, finalMissingValueColor,
				belowRangeColor, aboveRangeColor, classBreaksType.getUnitVisible(), rescaleAroundOrdinalValue, unit, TextUtils.defaultIfNull(classBreaksType.getDescription(),""), description);
	}

	/**
	 * Lower values must rise strictly. For [0, 5, 5] the third value fails. A NaN fails as well,
	 * because no comparison with NaN is true.
	 */
	private static void validateClassBreakValues(final float[] lowerValues,
			final ConfigFile file) throws Exception {
		if(lowerValues.length == 0) return;
		float lastLower = lowerValues[0];
		for(int i = 1; i < lowerValues.length; i++) {
			final float lower = lowerValues[i];
			if(!(lower > lastLower)) throw file.error(
					"Invalid class break config, the lower value %s should be larger than the previous lower value %s",
					lower, lastLower);
			lastLower = lower;
		}
	}

	/**
	 * Expands a gradient into one break per lower value. Colours are spread evenly between the
	 * lower and upper colour, and alpha percentages and optional symbol sizes are interpolated
	 * linearly with integer division. Both interpolations divide by the value count minus one, so
	 * a gradient needs at least two lower values. Returns the next free index.
	 */
	private static int addSequence(final float[] lowerValues, final Color[] colors, final String[] labels, final boolean[] colorSmoothing,
			final int[] symbolSizes,
			int index, final ClassBreaksGroupChoiceSequence gradient, final ConfigFile file) throws Exception {
		final float[] startValues = gradient.getLowerValue();

		final Color lowerColor = CastorUtils.createColorFromCastor(gradient.getLowerColor(), file);
		final Color upperColor = CastorUtils.createColorFromCastor(gradient.getUpperColor(), file);
		final Color[] gradientBreaks = ColorUtils.getGradientColors(lowerColor, upperColor, startValues.length);

		final int firstAlpha = gradient.hasLowerOpaquenessPercentage() ? gradient.getLowerOpaquenessPercentage() : 100;
		final int lastAlpha = gradient.hasUpperOpaquenessPercentage() ? gradient.getUpperOpaquenessPercentage() : 100;
		for(int i = 0; i < gradientBreaks.length; i++) {
			// For 3 values going from 0% to 100%: i = 0 gives 0, i = 1 gives (0 + 100/2) * 255/100
			// = 127, and i = 2 gives 255.
			final int a = (firstAlpha + i * (lastAlpha - firstAlpha) / (gradientBreaks.length - 1)) * 255 / 100;
			gradientBreaks[i] = ColorUtils.createAlphaColor(gradientBreaks[i], a);
		}

		ObjectArrayUtils.arraycopy(gradientBreaks, 0, colors, index, startValues.length);
		FloatArrayUtils.arraycopy(startValues, 0, lowerValues, index, startValues.length);

		if(gradient.hasLowerSymbolSize() && gradient.hasUpperSymbolSize()) {
			final int firstSymbolSize = gradient.getLowerSymbolSize();
			final int lastSymbolSize = gradient.getUpperSymbolSize();
			for(int i = 0; i < startValues.length; i++) {
				symbolSizes[index + i] = firstSymbolSize + i * (lastSymbolSize - firstSymbolSize) / (startValues.length - 1);
				// Gradient steps never get a label, so smoothing is on for every step whose colour
				// is not fully transparent.
				colorSmoothing[index + i] = labels[index + i] == null && colors[index + i].getAlpha() > 0;
			}
		} else
			for(int i = 0; i < startValues.length; i++) {
				// Without both symbol sizes every step uses the default size 12.
				symbolSizes[index + i] = 12;
				colorSmoothing[index + i] = labels[index + i] == null && colors[index + i].getAlpha() > 0;
			}

		index += startValues.length;
		return index;
	}

	/**
	 * Fills one slot from a single break, given either as a colour element or as a break element.
	 * Missing settings default to transparent, size 12, value labels shown, and colour smoothing
	 * when the break has no label and a visible colour. An icon is only looked up when one is
	 * named and icons were supplied. Returns the next free index.
	 */
	private static int addChoice(final float[] lowerValues, final Color[] colors, final String[] labels,
			final int[] symbolSizes, final boolean[] hideValueLabels,
			final Icon[] icons, int index, final ClassBreaksGroupChoiceItem classBreakType,
			final Icons availableIcons, final boolean[] colorSmoothingEnabled, final ConfigFile file) throws Exception {
		final ClassBreakComplexType classBreak = classBreakType.getColor() != null ? classBreakType.getColor() : classBreakType.getBreak();
		lowerValues[index] = classBreak.getLowerValue();
		final String colorValue = classBreak.getColor();
		final Color color0 = colorValue == null ? ColorUtils.TRANSPARENT_COLOR : CastorUtils.createColorFromCastor(colorValue, file);
		final Color color1;
		if(!classBreak.hasOpaquenessPercentage())
			color1 = color0;
		else
			color1 = ColorUtils.createAlphaColor(color0, (int)(classBreak.getOpaquenessPercentage() / 100. * 255.));
		colors[index] = color1;
		if(classBreak.hasSymbolSize())
			symbolSizes[index] = classBreak.getSymbolSize();
		else
			symbolSizes[index] = 12;
		labels[index] = classBreak.getLabel();
		hideValueLabels[index] = classBreak.hasHideValueLabels() && classBreak.getHideValueLabels();
		if(classBreak.hasColorSmoothingEnabled())
			colorSmoothingEnabled[index] = classBreak.getColorSmoothingEnabled();
		else
			colorSmoothingEnabled[index] = labels[index] == null && colors[index].getAlpha() > 0;
		if(classBreak.getIcon() != null && availableIcons != null) icons[index] = availableIcons.get(classBreak.getIcon(), null, null);
		index++;
		return index;
	}

	/**
	 * Counts the breaks addSequence and addChoice will write: a gradient adds one per lower value
	 * and each single break adds one. One gradient with 4 values plus 2 breaks gives 6.
	 */
	private static int countBreaks(final ClassBreaksGroup breaks) {
		int count = 0;
		for(int i = 0, n = breaks.getClassBreaksGroupChoiceCount(); i < n; i++) {
			final ClassBreaksGroupChoiceSequence gradient = breaks.getClassBreaksGroupChoice(i).getClassBreaksGroupChoiceItem()
					.getClassBreaksGroupChoiceSequence();
			if(gradient != null)
				count += gradient.getLowerValueCount();
			else
				count++;
		}
		return count;
	}

	/**
	 * Builds the coverage time series for a grid plot. The older single time series set form is
	 * handled in one of three ways: value only, value with direction, or u and v. Otherwise each
	 * data layer adds one or more entries, and each quadtree layer adds a water level and a
	 * velocity entry. Other animated layer kinds are left for the track and WMS methods. A plot
	 * without a choice gives an empty array.
	 */
	public static CoverageLayerTimeSeries[] createCoverageLayerTimeSeries(final GridPlotComplexType grid, final RegionConfig regionConfig, final TimeZone timeZone, final ConfigFile file) throws Exception {
		final GridPlotComplexTypeChoice choice = grid.getGridPlotComplexTypeChoice();

		if (choice == null) return CoverageLayerTimeSeries.clasz.emptyArray();

		List<CoverageLayerTimeSeries> coverageLayers = new ArrayList<>();

		final ObsoleteTimeSeriesSetChoice valueLayer = choice.getObsoleteTimeSeriesSetChoice();

		if(valueLayer != null) {
			if(valueLayer.getObsoleteTimeSeriesSetChoiceSequenceCount() > 0) {
				addValueCoverageLayerTimeSeries(grid, regionConfig, timeZone, valueLayer, file, coverageLayers);
			} else if(valueLayer.getObsoleteTimeSeriesSetChoiceSequence2Count() > 0) {
				addValueAndAngleCoverageLayerTimeSeries(grid, regionConfig, timeZone, valueLayer, file, coverageLayers);
			} else {
				assert valueLayer.getObsoleteTimeSeriesSetChoiceSequence3Count() > 0; // Should be true according to xsd
				addUAndVCoverageLayerTimeSeries(grid, regionConfig, timeZone, valueLayer, file, coverageLayers);
			}
		} else {
			// Create CoverageLayerTimeSeries
			for(int i = 0, n = choice.getAnimatedLayerChoiceCount(); i < n; i++) {
				final AnimatedLayerChoice animatedLayer = choice.getAnimatedLayerChoice(i);
				if(animatedLayer.getDataLayer() != null) {
					coverageLayers.addAll(createCoverageLayerTimeSeriesForDataLayer(animatedLayer.getDataLayer(), regionConfig, timeZone, file, grid.getId()));
				} else if(animatedLayer.getQuadTreeLayerSequence() != null) {
					final QuadTreeLayerSequence sequence = animatedLayer.getQuadTreeLayerSequence();
					coverageLayers.add(createCoverageLayerTimeSeriesForQuadtreeWaterLevelLayer(sequence.getQuadtreeWaterLevelsLayer(), regionConfig, timeZone,
							file, grid.getId()));
					coverageLayers.add(createCoverageLayerTimeSeriesForQuadtreeSubgridVelocitiesLayer(sequence.getQuadtreeSubgridVelocitiesLayer(), regionConfig, timeZone,
							file, grid.getId()));
				}
			}
		}

		return CoverageLayerTimeSeries.clasz.newArrayFrom(coverageLayers);
	}

	/**
	 * Value-only form: each resulting coverage gets only value sets and no z parameter.
	 */
	private static void addValueCoverageLayerTimeSeries(GridPlotComplexType grid, RegionConfig regionConfig, TimeZone timeZone, ObsoleteTimeSeriesSetChoice valueLayer, ConfigFile file, List<CoverageLayerTimeSeries> coverageLayers) throws Exception {
		final TimeSeriesSetComplexType[] value = new TimeSeriesSetComplexType[valueLayer.getObsoleteTimeSeriesSetChoiceSequenceCount()];
		for(int i = 0; i < valueLayer.getObsoleteTimeSeriesSetChoiceSequenceCount(); i++) {
			value[i] = valueLayer.getObsoleteTimeSeriesSetChoiceSequence(i).getObsoleteTimeSeriesSetChoiceSequenceItem().getTimeSeriesSet();
		}
		final TimeSeriesSets[] timeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, value, grid.getId(), file);
		for(final TimeSeriesSets timeSeriesSet : timeSeriesSets)
			coverageLayers.add(new CoverageLayerTimeSeries(timeSeriesSet, null, null, null, null, null, null, null, Parameter.NONE, file));
	}

	/**
	 * Value and direction are split separately and then paired by index, after checking that both
	 * sides produce the same number of layers with matching value types.
	 */
	private static void addValueAndAngleCoverageLayerTimeSeries(GridPlotComplexType grid, RegionConfig regionConfig, TimeZone timeZone, ObsoleteTimeSeriesSetChoice valueLayer, ConfigFile file, List<CoverageLayerTimeSeries> coverageLayers) throws Exception {
		final TimeSeriesSetComplexType[] valueTimeSeriesSetTypes =
				new TimeSeriesSetComplexType[valueLayer.getObsoleteTimeSeriesSetChoiceSequence2Count()];
		final TimeSeriesSetComplexType[] directionTimeSeriesSetTypes =
				new TimeSeriesSetComplexType[valueLayer.getObsoleteTimeSeriesSetChoiceSequence2Count()];
		for(int i = 0; i < valueLayer.getObsoleteTimeSeriesSetChoiceSequence2Count(); i++) {
			final ObsoleteTimeSeriesSetChoiceSequence2Item layer = valueLayer.getObsoleteTimeSeriesSetChoiceSequence2(i).getObsoleteTimeSeriesSetChoiceSequence2Item();
			valueTimeSeriesSetTypes[i] = layer.getValueTimeSeriesSet();
			directionTimeSeriesSetTypes[i] = layer.getDirectionTimeSeriesSet();
		}
		final TimeSeriesSets[] valueTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, valueTimeSeriesSetTypes, grid.getId(), file);
		final TimeSeriesSets[] directionTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, directionTimeSeriesSetTypes, grid.getId(), file);
		validateTimeSeriesSetsEqual(valueTimeSeriesSets, "timeSeriesSets", directionTimeSeriesSets, "directionTimeSeriesSets", file);
		for(int i = 0, n = valueTimeSeriesSets.length; i < n; i++)
			coverageLayers.add(new CoverageLayerTimeSeries(valueTimeSeriesSets[i], directionTimeSeriesSets[i], null, null, null, null, null, null, Parameter.NONE, file));
	}

	/**
	 * The u and v sets are split separately and paired by index, after the same count and value
	 * type check.
	 */
	private static void addUAndVCoverageLayerTimeSeries(GridPlotComplexType grid, RegionConfig regionConfig, TimeZone timeZone, ObsoleteTimeSeriesSetChoice valueLayer, ConfigFile file, List<CoverageLayerTimeSeries> coverageLayers) throws Exception {
		final TimeSeriesSetComplexType[] uTimeSeriesSetTypes =
				new TimeSeriesSetComplexType[valueLayer.getObsoleteTimeSeriesSetChoiceSequence3Count()];
		final TimeSeriesSetComplexType[] vTimeSeriesSetTypes =
				new TimeSeriesSetComplexType[valueLayer.getObsoleteTimeSeriesSetChoiceSequence3Count()];
		for(int i = 0, n = valueLayer.getObsoleteTimeSeriesSetChoiceSequence3Count(); i < n; i++) {
			final ObsoleteTimeSeriesSetChoiceSequence3Item layer = valueLayer.getObsoleteTimeSeriesSetChoiceSequence3(i).getObsoleteTimeSeriesSetChoiceSequence3Item();
			uTimeSeriesSetTypes[i] = layer.getUTimeSeriesSet();
			vTimeSeriesSetTypes[i] = layer.getVTimeSeriesSet();
		}
		final TimeSeriesSets[] uTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, uTimeSeriesSetTypes, grid.getId(), file);
		final TimeSeriesSets[] vTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, vTimeSeriesSetTypes, grid.getId(), file);
		validateTimeSeriesSetsEqual(uTimeSeriesSets, "uTimeSeriesSets", vTimeSeriesSets, "vTimeSeriesSets", file);
		for(int i = 0, n = uTimeSeriesSets.length; i < n; i++)
			coverageLayers.add(new CoverageLayerTimeSeries(null, null, uTimeSeriesSets[i], vTimeSeriesSets[i], null, null, null, null, Parameter.NONE, file));
	}

	/**
	 * Handles the four forms of a data layer: value, value with direction, red/green/blue, and
	 * u/v. layerCount comes from the form's primary sets, and each companion must match it.
	 * Optional sigma scale reference sets and the z parameter are applied to every layer, and each
	 * resulting coverage gets the layer's display settings.
	 */
	private static List<CoverageLayerTimeSeries> createCoverageLayerTimeSeriesForDataLayer(final GridPlotDataLayerComplexType gridType, final RegionConfig regionConfig, final TimeZone timeZone,
			final ConfigFile file, final String gridPlotId) throws Exception {
		final GridPlotDataLayerComplexTypeChoice2 gridTypeOption = gridType.getGridPlotDataLayerComplexTypeChoice2();
		final TimeSeriesSets[] valueTimeSeriesSets;
		final TimeSeriesSets[] directionTimeSeriesSets;
		final TimeSeriesSets[] uTimeSeriesSets;
		final TimeSeriesSets[] vTimeSeriesSets;
		final TimeSeriesSets[] redTimeSeriesSets;
		final TimeSeriesSets[] greenTimeSeriesSets;
		final TimeSeriesSets[] blueTimeSeriesSets;
		final int layerCount;
		Parameter uvAmplitudeParameter = Parameter.NONE;
        Parameter uvDirectionParameter = Parameter.NONE;
        boolean uvDirectionParameterIsFrom = false;
		if(gridTypeOption.getGridPlotDataLayerComplexTypeChoice2Sequence() != null) {
			valueTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone,
					gridTypeOption.getGridPlotDataLayerComplexTypeChoice2Sequence().getTimeSeriesSet(), gridPlotId, file, gridType.getVisibleInSpatialDisplay());
			directionTimeSeriesSets = null;
			uTimeSeriesSets = null;
			vTimeSeriesSets = null;
			redTimeSeriesSets = null;
			greenTimeSeriesSets = null;
			blueTimeSeriesSets = null;
			layerCount = valueTimeSeriesSets.length;
		} else if(gridTypeOption.getGridPlotDataLayerComplexTypeChoice2Sequence2() != null) {
			final GridPlotDataLayerComplexTypeChoice2Sequence2 value = gridTypeOption.getGridPlotDataLayerComplexTypeChoice2Sequence2();
			valueTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, value.getValueTimeSeriesSet(), gridPlotId, file, gridType.getVisibleInSpatialDisplay());
			directionTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, value.getDirectionTimeSeriesSet(), gridPlotId, file, gridType.getVisibleInSpatialDisplay());
			uTimeSeriesSets = null;
			vTimeSeriesSets = null;
			redTimeSeriesSets = null;
			greenTimeSeriesSets = null;
			blueTimeSeriesSets = null;
			validateTimeSeriesSetsEqual(valueTimeSeriesSets, "timeSeriesSets", directionTimeSeriesSets, "directionTimeSeriesSets", file);
			layerCount = valueTimeSeriesSets.length;
		} else if(gridTypeOption.getGridPlotDataLayerComplexTypeChoice2Sequence3() != null) {
			final GridPlotDataLayerComplexTypeChoice2Sequence3 redGreenAndBlue = gridTypeOption.getGridPlotDataLayerComplexTypeChoice2Sequence3();
			redTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, redGreenAndBlue.getRedTimeSeriesSet(), gridPlotId, file, gridType.getVisibleInSpatialDisplay());
			greenTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, redGreenAndBlue.getGreenTimeSeriesSet(), gridPlotId, file, gridType.getVisibleInSpatialDisplay());
			blueTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, redGreenAndBlue.getBlueTimeSeriesSet(), gridPlotId, file, gridType.getVisibleInSpatialDisplay());
			valueTimeSeriesSets = null;
			directionTimeSeriesSets = null;
			uTimeSeriesSets = null;
			vTimeSeriesSets = null;
			validateTimeSeriesSetsEqual(redTimeSeriesSets, "redTimeSeriesSets", greenTimeSeriesSets, "greenTimeSeriesSets", file);
			validateTimeSeriesSetsEqual(redTimeSeriesSets, "redTimeSeriesSets", blueTimeSeriesSets, "blueTimeSeriesSets", file);
			layerCount = redTimeSeriesSets.length;
		} else {
			final GridPlotDataLayerComplexTypeChoice2Sequence4 uAndV = gridTypeOption.getGridPlotDataLayerComplexTypeChoice2Sequence4();
			assert uAndV != null; // should be true according to xsd
			valueTimeSeriesSets = null;
			directionTimeSeriesSets = null;
			redTimeSeriesSets = null;
			greenTimeSeriesSets = null;
			blueTimeSeriesSets = null;
			uTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, uAndV.getUTimeSeriesSet(), gridPlotId, file, gridType.getVisibleInSpatialDisplay());
			vTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, uAndV.getVTimeSeriesSet(), gridPlotId, file, gridType.getVisibleInSpatialDisplay());
			uvAmplitudeParameter = createUvAmplitudeParameter(regionConfig, uAndV);
			uvDirectionParameter = createUvDirectionParameter(regionConfig, uAndV);
			// Any convention other than TO, including an unset one, treats the direction parameter
			// as a "from" direction.
			uvDirectionParameterIsFrom = uAndV.getUvDirectionParameterConvention() != GridPlotDirectionTypeEnumStringType.TO;
			validateTimeSeriesSetsEqual(uTimeSeriesSets, "uTimeSeriesSets", vTimeSeriesSets, "vTimeSeriesSets", file);
			layerCount = uTimeSeriesSets.length;
		}
		
		final GridPlotDataLayerComplexTypeChoice3 sigmaConvertor = gridType.getGridPlotDataLayerComplexTypeChoice3();
		// Without a sigma reference, an array of nulls of layerCount length keeps the per-layer
		// indexing below uniform.
		final TimeSeriesSets[] sigmaScaleSets = sigmaConvertor == null || sigmaConvertor.getSigmaScaleReferenceTimeSeriesSet() == null ?
				new TimeSeriesSets[layerCount] :
				createGridLayerTimeSeriesSets(regionConfig, timeZone, sigmaConvertor.getSigmaScaleReferenceTimeSeriesSet(), gridPlotId, file, gridType.getVisibleInSpatialDisplay());
		Parameter zParameter = getZParameter(sigmaConvertor, regionConfig.getParameters(), file);

		// Exactly one of the three arrays is non-null in each form, so the sigma sets are checked
		// against the primary sets: value, u or red.
		validateSigmaReferenceTimeSeriesSets(sigmaScaleSets, ObjectUtils.defaultIfNull(valueTimeSeriesSets, uTimeSeriesSets, redTimeSeriesSets), gridPlotId, file);
		
		List<CoverageLayerTimeSeries> coverageLayersTimeSeries = new ArrayList<CoverageLayerTimeSeries>();
		for(int i = 0; i < layerCount; i++) {
			final CoverageLayerTimeSeries coverageLayerTimeSeries;
			if(directionTimeSeriesSets != null)
				coverageLayerTimeSeries = new CoverageLayerTimeSeries(valueTimeSeriesSets[i], directionTimeSeriesSets[i], null, null, null, null, null, sigmaScaleSets[i], zParameter, file);
			else if(uTimeSeriesSets != null) {
				coverageLayerTimeSeries = new CoverageLayerTimeSeries(null, null, uTimeSeriesSets[i], vTimeSeriesSets[i], null, null, null, sigmaScaleSets[i], zParameter, file);
				coverageLayerTimeSeries.setUvAmplitudeParameter(uvAmplitudeParameter);
				coverageLayerTimeSeries.setUvFromDirectionParameter(uvDirectionParameterIsFrom ? uvDirectionParameter : Parameter.NONE);
				coverageLayerTimeSeries.setUvToDirectionParameter(uvDirectionParameterIsFrom ? Parameter.NONE : uvDirectionParameter);
			} else if(redTimeSeriesSets != null) {
				coverageLayerTimeSeries = new CoverageLayerTimeSeries(null, null, null, null, redTimeSeriesSets[i], greenTimeSeriesSets[i], blueTimeSeriesSets[i], sigmaScaleSets[i], zParameter, file);
			} else {
				coverageLayerTimeSeries = new CoverageLayerTimeSeries(valueTimeSeriesSets[i], null, null, null, null, null, null, sigmaScaleSets[i], zParameter, file);
			}
			initCoverageLayerTimeSeriesSettingsFromCastor(coverageLayerTimeSeries, gridType, file, gridPlotId, regionConfig);
			coverageLayersTimeSeries.add(coverageLayerTimeSeries);
		}
		return coverageLayersTimeSeries;
	}
	
	/**
	 * Resolves the optional z parameter of the sigma settings. Missing settings, no id or an
	 * unknown id (which is logged) all give Parameter.NONE.
	 */
	private static Parameter getZParameter(GridPlotDataLayerComplexTypeChoice3 sigmaConvertor, Parameters parameters, ConfigFile file) {
		if (sigmaConvertor == null) return Parameter.NONE;
		String zParameterId = sigmaConvertor.getZParameterId();
		if (zParameterId == null) return Parameter.NONE;
		Parameter parameter = parameters.get(zParameterId);
		if (parameter != null) return parameter;
		log.error("Config.Error: parameter %s not found\n%s", zParameterId, file);
		return Parameter.NONE;
	}

	/**
	 * The sigma array must match the primary layers in length. For each layer with a sigma set,
	 * the j-th value set is checked against the j-th sigma set, so each sigma set needs at least
	 * as many entries as its value set.
	 */
	private static void validateSigmaReferenceTimeSeriesSets(TimeSeriesSets[] sigmas,TimeSeriesSets[] values, String plot, ConfigFile file) throws Exception {
		int size = values.length;
		if (sigmas.length != size) {
			throw file.error("Number of time series sets for sigmaScaleReferenceTimeSeriesSet should equal number of value time series sets %s", plot); 
		}
		for(int i = 0; i < sigmas.length; i++) {
			final TimeSeriesSets sigmaSet = sigmas[i];
			if(sigmaSet == null) continue;
			final TimeSeriesSets valueSet = values[i];
			for (int j = 0, n = valueSet.size(); j < n; j++) {
				validateSigmaReferenceTimeSeriesSet(plot, valueSet.get(j), sigmaSet.get(j), file);
			}
		}	
	}

	/**
	 * The time series types must match. Each value location needs a sigma coordinate, and its
	 * parent must be the very same object as the sigma set's location at the same index.
	 */
	private static void validateSigmaReferenceTimeSeriesSet(String plot, TimeSeriesSet valueSet, TimeSeriesSet sigmaSet, ConfigFile file) throws Exception {
		if (valueSet.getTimeSeriesType() != sigmaSet.getTimeSeriesType()) {
			throw file.error("time series type of sigma scale reference should equal time series type of value for plot %s", plot);
		}
		Locations valueLocations = valueSet.getOriginalLocations();
		Locations sigmaLocations = sigmaSet.getOriginalLocations();
		for(int i = 0, n = valueLocations.size(); i < n; i++) {
			final Location valueLoc = valueLocations.get(i);
			if(Double.isNaN(valueLoc.getLayerSigmaCoordinate())) {
				throw file.error("Layer sigma coordinate missing for location %s in plot %s", valueLoc, plot);
			}
			final Location sigmaLoc = sigmaLocations.get(i);
			if (valueLoc.getParentLocation() != sigmaLoc) {
				throw file.error("location of sigma scale reference should equal parent location of value time series set for plot %s", plot);
			}
		}
	}

	/**
	 * An unknown amplitude parameter id is logged and treated as no parameter.
	 */
	private static Parameter createUvAmplitudeParameter(final RegionConfig regionConfig, final GridPlotDataLayerComplexTypeChoice2Sequence4 uv) {
		Parameter parameter = Parameter.NONE;
        String parameterId = uv.getUvAmplitudeParameterId();
        if (parameterId != null) {
            parameter = regionConfig.getParameters().get(parameterId);
            if (parameter == null) {
                log.error("Config.Error: Unknown parameter id '"+parameterId+"' configured for uvAmplitudeParameterId in gridPlot.");
                parameter = Parameter.NONE;
            }
        }
        return parameter;
    }

    /**
     * Same lookup as the amplitude parameter, for the direction parameter.
     */
    private static Parameter createUvDirectionParameter(final RegionConfig regionConfig, final GridPlotDataLayerComplexTypeChoice2Sequence4 uv) {
        Parameter parameter = Parameter.NONE;
        String parameterId = uv.getUvDirectionParameterId();
        if (parameterId != null) {
            parameter = regionConfig.getParameters().get(parameterId);
            if (parameter == null) {
                log.error("Config.Error: Unknown parameter id '"+parameterId+"' configured for uvDirectionParameterId in gridPlot.");
                parameter = Parameter.NONE;
            }
        }
        return parameter;
    }
	
	/**
	 * A quadtree water level layer must give exactly one coverage after splitting, otherwise a
	 * configuration error names the plot.
	 */
	private static CoverageLayerTimeSeries createCoverageLayerTimeSeriesForQuadtreeWaterLevelLayer(final GridPlotDataLayerComplexType gridType, final RegionConfig regionConfig, final TimeZone timeZone, final ConfigFile file, final String gridPlotId) throws Exception {
		final GridPlotDataLayerComplexTypeChoice2 gridTypeOption = gridType.getGridPlotDataLayerComplexTypeChoice2();
		final TimeSeriesSetComplexType waterLevels = ObjectUtils.requireNonNull(gridTypeOption.getGridPlotDataLayerComplexTypeChoice2Sequence().getTimeSeriesSet(),
				file.message("Invalid configuration: quadtreeWaterLevelsLayer in gridPlot with id '%s' must have one timeSeriesSet for a quadtree grid with water level values configured in configuration file", gridPlotId));
		final TimeSeriesSets[] timeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, waterLevels, gridPlotId, file, gridType.getVisibleInSpatialDisplay());
		if(timeSeriesSets.length != 1)
			throw file.error("Invalid configuration: quadtreeWaterLevelsLayer in gridPlot with id '%s' has zero or multiple timeSeriesSets configured in configuration file", gridPlotId);
		final CoverageLayerTimeSeries coverageLayerTimeSeries = CoverageLayerTimeSeries.createForQuadtreeWaterLevelsLayer(timeSeriesSets[0], file);
		initCoverageLayerTimeSeriesSettingsFromCastor(coverageLayerTimeSeries, gridType, file, gridPlotId, regionConfig);
		return coverageLayerTimeSeries;
	}

	/**
	 * Same rule as the water level layer: exactly one coverage, here for velocities normal to the
	 * quadtree cell faces.
	 */
	private static CoverageLayerTimeSeries createCoverageLayerTimeSeriesForQuadtreeSubgridVelocitiesLayer(final GridPlotDataLayerComplexType gridType, final RegionConfig regionConfig, final TimeZone timeZone, final ConfigFile file, final String gridPlotId) throws Exception {
		final GridPlotDataLayerComplexTypeChoice2 gridTypeOption = gridType.getGridPlotDataLayerComplexTypeChoice2();
		final TimeSeriesSetComplexType subgridVelocities = ObjectUtils.requireNonNull(gridTypeOption.getGridPlotDataLayerComplexTypeChoice2Sequence().getTimeSeriesSet(),
				file.message("Invalid configuration: quadtreeSubgridVelocitiesLayer in gridPlot with id '%s' must have one timeSeriesSet for a grid with speed values normal to the cell faces of the quadtree grid configured in configuration file", gridPlotId));
		final TimeSeriesSets[] timeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, subgridVelocities, gridPlotId, file, gridType.getVisibleInSpatialDisplay());
		if(timeSeriesSets.length != 1)
			throw file.error("Invalid configuration: quadtreeSubgridVelocitiesLayer in gridPlot with id '%s' has zero or multiple timeSeriesSets configured in configuration file", gridPlotId);
		final CoverageLayerTimeSeries coverageLayerTimeSeries = CoverageLayerTimeSeries.createForQuadtreeSubgridVelocitiesLayer(timeSeriesSets[0], file);
		initCoverageLayerTimeSeriesSettingsFromCastor(coverageLayerTimeSeries, gridType, file, gridPlotId, regionConfig);
		return coverageLayerTimeSeries;
	}

	/**
	 * Copies the display settings of a data layer onto a coverage entry: circles, borders, arrows,
	 * contours, RGB blending and visibility in the spatial and time series displays. Configured
	 * contour values imply contour-lines-only. Otherwise that flag is set only when configured
	 * true.
	 */
	private static void initCoverageLayerTimeSeriesSettingsFromCastor(final CoverageLayerTimeSeries coverageLayerTimeSeries, final GridPlotDataLayerComplexType gridType, final ConfigFile file, final String gridPlotId, RegionConfig regionConfig)
			throws Exception {
		coverageLayerTimeSeries.setOnlyCircles(gridType.getOnlyCircles());
		if(gridType.getCircleSizeFunction() != null)
			coverageLayerTimeSeries
					.setCircleSizeFunction(new NumberAttributeFunction(regionConfig, TaskRunDescriptor.NONE, gridType.getCircleSizeFunction(), file, String.format("circle size function in plot %1$s", gridPlotId)));
		final GridPlotDataLayerComplexTypeSequence sequence = gridType.getGridPlotDataLayerComplexTypeSequence();
		if(sequence != null) {
			coverageLayerTimeSeries.setCircleBorderSize(sequence.getCircleBorderSize());
			if(sequence.getCircleBorderColor() != null)
				coverageLayerTimeSeries.setCircleBorderColor(CastorUtils.createColorFromCastor(sequence.getCircleBorderColor(), file));
		}
		if(gridType.getArrowColor() != null)
			coverageLayerTimeSeries.setArrowColor(CastorUtils.createColorFromCastor(gridType.getArrowColor(), file));
		final GridPlotDataLayerComplexTypeChoice option = gridType.getGridPlotDataLayerComplexTypeChoice();
		if(option != null && option.getContourValues() != null) {
			final ContourValuesComplexType contourValues = option.getContourValues();
			final float[] values = new float[contourValues.getValueCount()];
			for(int i = 0; i < values.length; i++)
				values[i] = contourValues.getValue(i);
			coverageLayerTimeSeries.setContourValues(values);
			coverageLayerTimeSeries.setOnlyContourLines(true);
		} else
			coverageLayerTimeSeries.setOnlyContourLines(option != null && option.hasOnlyContourLines() && option.getOnlyContourLines());
		final GridPlotDataLayerComplexTypeChoiceSequence sequence2 = option == null ? null : option.getGridPlotDataLayerComplexTypeChoiceSequence();
		final int alpha = sequence2 == null || !sequence2.hasRedGreenBlueOpaquenessPercentage() ?
				100 : sequence2.getRedGreenBlueOpaquenessPercentage();
		final int threshold = sequence2 == null || !sequence2.hasRedGreenBlueVisibilityThreshold() ?
				0 : sequence2.getRedGreenBlueVisibilityThreshold();
		// Percent becomes 0 to 255 and is kept as the low 8 bits in a signed byte: 100% gives 255
		// (stored as -1), 50% gives 127.
		coverageLayerTimeSeries.setRedGreenBlueAlpha((byte)((int)(alpha / 100. * 255) & 0xff));
		coverageLayerTimeSeries.setRedGreenBlueVisibilityThreshold(threshold);
		coverageLayerTimeSeries.setArrowSymbol(gridType.getArrowSymbol());
		// Arrows are flipped only for the FROM direction convention.
		coverageLayerTimeSeries.setFlipArrow(gridType.getArrowDirection() == GridPlotDirectionTypeEnumStringType.FROM);
		coverageLayerTimeSeries.setMultipleArrowsPerValue(gridType.getMultipleArrowsPerValue());
		coverageLayerTimeSeries.setArrowOverlap(gridType.getArrowOverlap());
		coverageLayerTimeSeries.setArrowMinimumPixelDistanceBetweenTwoCellCenters(
				gridType.getArrowMinimumPixelDistanceBetweenTwoCellCenters());
		coverageLayerTimeSeries.setVisibleInSD(gridType.getVisibleInSpatialDisplay());
		coverageLayerTimeSeries.setVisibleInTSD(gridType.getVisibleInTimeSeriesDisplay());
		// Only the single time series set form has the arrows-on-lines setting.
		GridPlotDataLayerComplexTypeChoice2Sequence sequence3 = gridType.getGridPlotDataLayerComplexTypeChoice2().getGridPlotDataLayerComplexTypeChoice2Sequence();
		if (sequence3 != null) {
			coverageLayerTimeSeries.setShowArrowsOnLines(sequence3.getShowArrowsOnLines());
		}
	}

	/**
	 * Splits sets into one coverage per layer. Scalar and sample sets are grouped so no location
	 * repeats within a layer. Grid sets must all share one value type (a null value type means
	 * they do not) and are split into one layer per grid location.
	 */
	private static TimeSeriesSets[] splitTimeSeriesSetsToOneCoveragePerLayer(final TimeSeriesSets timeSeriesSets, final String gridPlotId, final ConfigFile file) throws Exception {
		if(timeSeriesSets.containsOnlyScalarsAndSamples())
			return ensureUniqueLocationsPerLayer(timeSeriesSets);
		if(timeSeriesSets.getValueType() == null)
			throw file.error("All specified times series set should be of the same type %s", gridPlotId);
		return ensureSingleGridLocationPerLayer(timeSeriesSets);
	}

	/**
	 * Walks the sets in order and starts a new layer as soon as a set repeats a location already
	 * in the current layer. Sets A(loc1, loc2), B(loc3), C(loc1) give layers [A, B] and [C]. The
	 * id set is cleared and rebuilt from the set that opened the new layer, so partial adds from
	 * the failed attempt do not matter.
	 */
	private static TimeSeriesSets[] ensureUniqueLocationsPerLayer(final TimeSeriesSets timeSeriesSets) {
		if(timeSeriesSets.size() == 1) return new TimeSeriesSets[] { timeSeriesSets };
		final IntSet ids = new IntSet();
		final List<TimeSeriesSets> timeSeriesSetsList = new ArrayList<TimeSeriesSets>();
		final List<TimeSeriesSet> list = new ArrayList<TimeSeriesSet>();
		for(int i = 0, n = timeSeriesSets.size(); i < n; i++) {
			final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
			final Locations locations = timeSeriesSet.getOriginalLocations();
			if(LocationUtils.add(ids, locations))
				list.add(timeSeriesSet);
			else {
				timeSeriesSetsList.add(new TimeSeriesSets(list));
				list.clear();
				list.add(timeSeriesSet);
				ids.clear();
				LocationUtils.add(ids, locations);
			}
		}
		if(!list.isEmpty())
			timeSeriesSetsList.add(new TimeSeriesSets(list));
		return TimeSeriesSets.clasz.newArrayFrom(timeSeriesSetsList);
	}

	/**
	 * A set with one grid location stays one layer. A set with several is split, one layer per
	 * location, so a set covering 3 grids gives 3 layers.
	 */
	private static TimeSeriesSets[] ensureSingleGridLocationPerLayer(final TimeSeriesSets sets) {
		if(sets.size() == 1 && sets.get(0).getOriginalLocations().size() == 1)
			return new TimeSeriesSets[] { sets };
		final List<TimeSeriesSets> list = new ArrayList<TimeSeriesSets>();
		for(int i = 0, n = sets.size(); i < n; i++) {
			final TimeSeriesSet timeSeriesSet = sets.get(i);
			final Locations set = timeSeriesSet.getOriginalLocations();
			if(set.size() == 1)
				list.add(new TimeSeriesSets(timeSeriesSet));
			else
				for(int i2 = 0, n2 = set.size(); i2 < n2; i2++) {
					final Locations newSet = set.get(i2);
					list.add(new TimeSeriesSets(timeSeriesSet.createForOriginalLocations(newSet)));
				}
		}
		return TimeSeriesSets.clasz.newArrayFrom(list);
	}

	/**
	 * The two arrays must have the same length. Only the first entries' value types are compared.
	 */
	private static void validateTimeSeriesSetsEqual(TimeSeriesSets[] set1, String name1, TimeSeriesSets[] set2, String name2, ConfigFile file) throws Exception {
		if(set1.length != set2.length)
			throw file.error("Number of time series sets configured for %s should equal number of time series sets configured for %s", name1, name2);
		if (set1.length > 0 && set1[0].getValueType() != set2[0].getValueType()) {
			throw file.error("Value type of time series sets configured for %s should equal value type of time series sets configured for %s", name1, name2);
		}
	}

	/**
	 * Wraps a single configured set into a one-element array for the array version below.
	 */
	private static TimeSeriesSets[] createGridLayerTimeSeriesSets(final RegionConfig regionConfig, final TimeZone timeZone,
			final TimeSeriesSetComplexType timeSeriesSetType, final String gridPlotId, final ConfigFile file, boolean visibleInSpatialDisplay) throws Exception {
		return createGridLayerTimeSeriesSets(regionConfig, timeZone, new TimeSeriesSetComplexType[] { timeSeriesSetType }, gridPlotId, file);
	}

	/**
	 * Sets without any original locations are dropped before the split.
	 */
	private static TimeSeriesSets[] createGridLayerTimeSeriesSets(final RegionConfig regionConfig, final TimeZone timeZone,
			final TimeSeriesSetComplexType[] timeSeriesSetTypes, final String gridPlotId, final ConfigFile file) throws Exception {
		final List<TimeSeriesSet> timeSeriesSets = new ArrayList<TimeSeriesSet>();
		for(final TimeSeriesSetComplexType timeSeriesSetType : timeSeriesSetTypes) {
			final TimeSeriesSet timeSeriesSet = createGridLayerTimeSeriesSet(timeSeriesSetType, regionConfig, timeZone, file);
			if(!timeSeriesSet.getOriginalLocations().isEmpty())
				timeSeriesSets.add(timeSeriesSet);
		}
		return splitTimeSeriesSetsToOneCoveragePerLayer(new TimeSeriesSets(timeSeriesSets), gridPlotId, file);
	}

	// ************************************************************************************
	// ****************************** TRACK TIME SERIES ***********************************
	// ************************************************************************************

	public static TrackLayerTimeSeries[] createTrackLayerTimeSeries(final GridPlotComplexTypeChoice choice, final RegionConfig regionConfig, final TimeZone timeZone,
			final ConfigFile file, final Period period) throws Exception {
		// The count is taken first. A null choice or one without track layers returns an empty
		// array before the choice is walked.
		final int trackCount = countTrackLayerTimeSeries(choice);
		if(trackCount == 0) return TrackLayerTimeSeries.clasz.emptyArray();
		final ArrayList<TrackLayerTimeSeries> trackLayers = new ArrayList<TrackLayerTimeSeries>(trackCount);
		for(int i = 0, n = choice.getAnimatedLayerChoiceCount(); i < n; i++) {
			final AnimatedLayerChoice layerChoice = choice.getAnimatedLayerChoice(i);
			final TrackLayerComplexType trackLayerType = layerChoice.getTrackLayer();
			if(trackLayerType != null) createTrackLayerTimeSeries(trackLayerType, regionConfig, timeZone, file, trackLayers, period);
		}
		return TrackLayerTimeSeries.clasz.newArrayFrom(trackLayers);
	}

	/**
	 * Counts the animated layer choices that are track layers; a null chooser counts as 0.
	 */
	public static int countTrackLayerTimeSeries(final GridPlotComplexTypeChoice chooser) throws Exception {
		if(chooser == null) return 0;
		final int layers = chooser.getAnimatedLayerChoiceCount();
		if(layers == 0) return 0;
		int tracks = 0;
		for(int i = 0; i < layers; i++) {
			final AnimatedLayerChoice layerChooser = chooser.getAnimatedLayerChoice(i);
			final TrackLayerComplexType trackLayer = layerChooser.getTrackLayer();
			if(trackLayer != null) tracks++;
		}
		return tracks;
	}

	/**
	 * Creates one track per location of the value set within the period. The x and y sets must be
	 * scalar and have as many locations as the value set. When there is more than one location the
	 * lists must be equal, so a single x or y location may differ from the value location. Meter
	 * and degree units must agree with whether the datum uses meters.
	 */
	private static void createTrackLayerTimeSeries(final TrackLayerComplexType trackLayer, final RegionConfig regionConfig, final TimeZone timeZone,
			final ConfigFile file, final List<TrackLayerTimeSeries> tracks, final Period period) throws Exception {
		final GeoDatum geoDatum = GeoDatum.get(trackLayer.getGeoDatum());
		assert geoDatum != null;
		final HtmlColor iconColor = trackLayer.getLineColor() == null ? null : HtmlColor.get(trackLayer.getLineColor());
		final boolean displayOnlyCurrentStepAvailable = trackLayer.getDisplayCurrentTrackOnly();

		if(trackLayer.getValueTimeSeriesSet() == null)
			throw file.error("Value time series set is required for track layer");
		final TimeSeriesSet valueTimeSeriesSet = createGridLayerTimeSeriesSet(trackLayer.getValueTimeSeriesSet(), regionConfig, timeZone, file);
		// No value locations in the period means no tracks, without any error.
		if(valueTimeSeriesSet.getOriginalLocations(period).isEmpty()) return;
		if(!valueTimeSeriesSet.getValueType().isScalarOrSample()) throw file.error("Track should be scalar");
		final TimeSeriesSet xTimeSeriesSet = createGridLayerTimeSeriesSet(trackLayer.getXTimeSeriesSet(), regionConfig, timeZone, file);
		if(!xTimeSeriesSet.getValueType().isScalarOrSample()) throw file.error("Track should be scalar");

		if(xTimeSeriesSet.getOriginalLocations(period).size() != valueTimeSeriesSet.getOriginalLocations(period).size())
			throw file.error("xTimeSeriesSet.getLocations().size() != valueTimeSeriesSet.getLocations().size()");
		if(xTimeSeriesSet.getOriginalLocations(period).size() > 1 &&
				!xTimeSeriesSet.getOriginalLocations(period).equals(valueTimeSeriesSet.getOriginalLocations(period)))
			throw file.error("!xTimeSeriesSet.getLocations().equals(valueTimeSeriesSet.getLocations())");
		if(TextUtils.equals(xTimeSeriesSet.getParameter().getGroup().getUnit(), "m") && !geoDatum.isUsingMeters())
			throw file.error("X parameter is in meters but specified geo datum is not in meters %s %s", xTimeSeriesSet.getParameter(),
					geoDatum);
		// The x unit is compared with a fixed list of degree unit spellings.
		if(StringArrayUtils.contains(new String[] { "degrees", "deg", "\u00ef\u00bf\u00bd" }, xTimeSeriesSet.getParameter().getGroup().getUnit()) && geoDatum.isUsingMeters())
			throw file.error("X parameter is in degrees but specified geo datum is in meters %s %s", xTimeSeriesSet.getParameter(),
					geoDatum);

		final TimeSeriesSet yTimeSeriesSet = createGridLayerTimeSeriesSet(trackLayer.getYTimeSeriesSet(), regionConfig, timeZone, file);
		if(!yTimeSeriesSet.getValueType().isScalarOrSample()) throw file.error("Track should be scalar");
		if(yTimeSeriesSet.getOriginalLocations(period).size() != valueTimeSeriesSet.getOriginalLocations(period).size())
			throw file.error("yTimeSeriesSet.getLocations().size() != valueTimeSeriesSet.getLocations().size()");
		if(yTimeSeriesSet.getOriginalLocations(period).size() > 1 &&
				!yTimeSeriesSet.getOriginalLocations(period).equals(valueTimeSeriesSet.getOriginalLocations(period)))
			throw file.error("!yTimeSeriesSet.getLocations().equals(valueTimeSeriesSet.getLocations())");
		if(TextUtils.equals(yTimeSeriesSet.getParameter().getGroup().getUnit(), "m") && !geoDatum.isUsingMeters())
			throw file.error("Y parameter is in meters but specified geo datum is not in meters %s %s", yTimeSeriesSet.getParameter(),
					geoDatum);
		if(StringArrayUtils.contains(new String[] { "degrees", "deg", "\u00ef\u00bf\u00bd" }, yTimeSeriesSet.getParameter().getGroup().getUnit()) && geoDatum.isUsingMeters())
			throw file.error("Y parameter is in degrees but specified geo datum is in meters %s %s", yTimeSeriesSet.getParameter(),
					geoDatum);

		// Each track gets the value set narrowed to its location and the x and y sets for that
		// same location.
		final Locations locations = valueTimeSeriesSet.getOriginalLocations(period);
		for(int i = 0, n = locations.size(); i < n; i++) {
			final Location location = locations.get(i);
			tracks.add(new TrackLayerTimeSeries(displayOnlyCurrentStepAvailable, iconColor, geoDatum,
					valueTimeSeriesSet.createForOriginalLocations(location), xTimeSeriesSet.createForLocation(location),
					yTimeSeriesSet.createForLocation(location)));
		}
	}

	// *********************************************************************************************
	// *************************** ANIMATED WMS TIME SERIES ****************************************
	// *********************************************************************************************

	public static AnimatedWmsLayerInfo[] createAnimatedWmsLayerInfos(final GridPlotComplexTypeChoice choice, final RegionConfig regionConfig, final TimeZone timeZone,
			final ConfigFile file) {
		// Builds the animated WMS layer descriptors of a grid plot. A layer whose configuration
		// throws is logged and skipped, so the others are still returned. A null choice gives an
		// empty array through the count.
		final int layerCount = countAnimatedWmsLayerInfos(choice);
		if(layerCount == 0) return AnimatedWmsLayerInfo.clasz.emptyArray();
		final List<AnimatedWmsLayerInfo> layers = new ArrayList<AnimatedWmsLayerInfo>(layerCount);
		for(int i = 0, n = choice.getAnimatedLayerChoiceCount(); i < n; i++) {
			final AnimatedLayerChoice animatedLayerChoice = choice.getAnimatedLayerChoice(i);
			final AnimatedWmsLayerComplexType layerType = animatedLayerChoice.getWmsLayer();
			if(layerType != null) try {
				layers.add(createAnimatedWmsLayerInfo(layerType, regionConfig, timeZone, file));
			} catch(Exception e) {
				log.error(e);
				continue;
			}
		}
		return AnimatedWmsLayerInfo.clasz.newArrayFrom(layers);
	}

	/**
	 * Counts the animated layer choices that are WMS layers; a null chooser counts as 0.
	 */
	public static int countAnimatedWmsLayerInfos(final GridPlotComplexTypeChoice chooser) {
		if(chooser == null) return 0;
		final int layers = chooser.getAnimatedLayerChoiceCount();
		if(layers == 0) return 0;
		int tracks = 0;
		for(int i = 0; i < layers; i++) {
			final AnimatedLayerChoice layerChooser = chooser.getAnimatedLayerChoice(i);
			final AnimatedWmsLayerComplexType trackLayer = layerChooser.getWmsLayer();
			if(trackLayer != null) tracks++;
		}
		return tracks;
	}

	/**
	 * Builds the descriptor for one animated WMS layer. Time travels in one of two forms: a
	 * formatted date-time parameter with a fixed time zone, where the index offset is -1, or a
	 * time index parameter with its offset and no formatter. Time step, relative view period,
	 * credentials, image options and version come from the same configuration.
	 */
	public static AnimatedWmsLayerInfo createAnimatedWmsLayerInfo(final AnimatedWmsLayerComplexType layerType, final RegionConfig regionConfig, final TimeZone timeZone,
			final ConfigFile file) throws Exception {

		final WmsImageOptionsGroup imageOptions = layerType.getWmsImageOptionsGroup();
		final boolean transparent = imageOptions != null && imageOptions.getTransparent();
		final String imageFormat = toWmsImageFormat(imageOptions);

		final Map<String, String> applicationDefinedVendorParameters = getVendorParameters(layerType.getWmsVendorParametersGroup());

		final boolean displayOnlyCurrentStepAvailable = layerType.getToolTipAvailable();

		final AnimatedWmsTimeParametersGroup timeParametersGroup = layerType.getAnimatedWmsTimeParametersGroup();
		final AnimatedWmsTimeParametersGroupChoice timeParametersGroupOption = timeParametersGroup.getAnimatedWmsTimeParametersGroupChoice();

		final int timeIndexOffset;
		final String timeParameterName;
		final WmsDateTimeParameterComplexType dateTimeParameter = timeParametersGroupOption.getDateTimeParameter();
		final WmsTimeIndexParameterComplexType timeIndexParameter = timeParametersGroupOption.getTimeIndexParameter();
		final FastDateFormat timeFormat;
		if(dateTimeParameter != null) {
			timeParameterName = dateTimeParameter.getName();
			TimeZone fixedOffsetTimeZone;
			try {
				fixedOffsetTimeZone = TimeZoneUtils.parseTimeZone(dateTimeParameter.getTimeZone());
			} catch(ParseException e) {
				// A time zone the parser rejects is treated as a program error, not a
				// configuration error.
				throw new RuntimeException("Program error, xsd is incorrect");
			}
			timeFormat = FastDateFormat.getInstance(dateTimeParameter.getFormat(), fixedOffsetTimeZone, Locale.US, null);
			timeIndexOffset = -1;
		} else {
			timeParameterName = timeIndexParameter.getName();
			timeIndexOffset = timeIndexParameter.getOffset();
			timeFormat = null;
		}

		final TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(timeParametersGroup.getTimeStep(), regionConfig.getTimeSteps(), timeZone, file);
		final RelativePeriod relativeViewPeriod = CastorUtils.createRelativePeriodFromCastor(timeParametersGroup.getRelativeViewPeriod(), "relativeViewPeriod",
				file);

		final UserAndPassword userAndPassword = layerType.getUserAndPassword();
		final String user = userAndPassword == null ? null : userAndPassword.getUser();
		final String password = CastorUtils.getPassword(userAndPassword, file);

		final String wmsVersion = getWmsVersion(layerType.getWmsVersionOptionsGroup());

		return new AnimatedWmsLayerInfo(layerType.getUrl(), wmsVersion, timeParameterName, timeIndexOffset, timeFormat, relativeViewPeriod, timeStep,
				layerType.getWmsLayerName(), transparent, applicationDefinedVendorParameters, imageFormat, displayOnlyCurrentStepAvailable, user, password);
	}

	// *********************************************************************************************
	// *************************** ANIMATED GRID TIME SERIES ****************************************
	// *********************************************************************************************

	private static TimeSeriesSet createGridLayerTimeSeriesSet(final TimeSeriesSetComplexType timeSeriesSetType, final RegionConfig regionConfig, final TimeZone timeZone,
			final ConfigFile file) throws Exception {
		// A set without a defined period is logged but still returned and used.
		final TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetType, regionConfig, timeZone, file);
		if(!timeSeriesSet.isPeriodDefined())
			log.error("Config.Error: All time series sets for grid map layers should have a relative view period or read complete forecast " + timeSeriesSet +
					"\n" + file);
		return timeSeriesSet;
	}

	// *********************************************************************************************
	// **************************** LOCATION FILTER ATTRIBUTES *************************************
	// *********************************************************************************************

	public static AttributeDef[] getLocationFilterAttributeDefs(final GridPlotComplexType gridPlot, final RegionConfig regionConfig,
			final ConfigFile file) {
		// Resolves the plot's location filter attribute ids through getAttributeDef. The third
		// argument logs an undefined-attribute error for an id.
		return AttributeDef.clasz.newArrayFromMappedOnNull(gridPlot.getLocationFilterAttributeId(),
				attributeId -> getAttributeDef(regionConfig.getAttributeDefs(), attributeId),
				attributeId -> log.error("Config.Error: Undefined attribute " + attributeId + " specified for locationFilterAttributeId\n" + file));
	}

	/**
	 * Looks the id up directly, then as "relation:attribute" by the part after the first colon:
	 * "downstream:area" falls back to "area". An id without a colon that is not defined gives
	 * null.
	 */
	private static AttributeDef getAttributeDef(final AttributeDefs defs, final String id) {
		AttributeDef def = defs.get(id);
		if(def != null) return def;
		final int i = id.indexOf(':');
		if(i == -1) return null;
		return defs.get(id.substring(i + 1));
	}

	/**
	 * For each filter id, a plain attribute id maps to LocationRelation.NONE, and a
	 * "relation:attribute" id maps to its relation. An unknown relation is logged and also becomes
	 * NONE, so the result matches the id list in length and order.
	 */
	public static LocationRelation[] getLocationFilterLocationRelations(final GridPlotComplexType gridPlot, final RegionConfig regionConfig,
			final ConfigFile file) {
		return LocationRelation.clasz.newArrayFromMapped(gridPlot.getLocationFilterAttributeId(),
				attributeId -> {
					LocationRelation relation = getLocationRelation(regionConfig, attributeId);
					if(relation != null) return relation;
					log.error("Config.Error: Undefined relation " + attributeId + " specified for locationFilterAttributeId\n" + file);
					return LocationRelation.NONE;
				});
	}

	/**
	 * Known attribute ids and ids without a colon have no relation. Otherwise the part before the
	 * first colon is looked up, and null is returned when it is unknown.
	 */
	private static LocationRelation getLocationRelation(final RegionConfig regionConfig, final String id) {
		if(regionConfig.getAttributeDefs().get(id) != null) return LocationRelation.NONE;
		final int i = id.indexOf(':');
		if(i == -1) return LocationRelation.NONE;
		return regionConfig.getLocations().getRelations().get(id.substring(0, i));
	}

	// *********************************************************************************************
	// ****************************** UTILITY METHODS ********************************
	// *********************************************************************************************

	public static Properties toJavaProperties(final nl.ixvodex.util.Properties properties, final String prefix) {
		// Copies typed properties into string-valued Java properties, adding the optional prefix
		// to each key. The NONE instance gives an empty set. Numbers and booleans are written with
		// their Java toString forms, and a date-time property throws.
		final Properties javaProperties = new Properties();
		if(properties == nl.ixvodex.util.Properties.NONE) return javaProperties;
		String addPrefix = prefix == null ? "" : prefix;
		for(int i = 0, n = properties.size(); i < n; i++) {
			final String key = addPrefix + properties.getKey(i);
			switch(properties.getType(i)) {
				case STRING:
					javaProperties.setProperty(key, properties.getString(i));
					break;
				case INT:
					javaProperties.setProperty(key, Integer.toString(properties.getInt(i)));
					break;
				case FLOAT:
					javaProperties.setProperty(key, Float.toString(properties.getFloat(i)));
					break;
				case DOUBLE:
					javaProperties.setProperty(key, Double.toString(properties.getDouble(i)));
					break;
				case BOOLEAN:
					javaProperties.setProperty(key, Boolean.toString(properties.getBool(i)));
					break;
				case DATE_TIME:
					throw new UnsupportedOperationException("data time in properties");
			}
		}
		return javaProperties;
	}

	/**
	 * Maps the four configured corners; a null or other value throws
	 * UnsupportedOperationException.
	 */
	public static Corner toCornerLabelLayerPosition(final PositioningEnumStringType type) {
		if(type == PositioningEnumStringType.BOTTOMRIGHT) return Corner.BOTTOM_RIGHT;
		if(type == PositioningEnumStringType.BOTTOMLEFT) return Corner.BOTTOM_LEFT;
		if(type == PositioningEnumStringType.TOPLEFT) return Corner.TOP_LEFT;
		if(type == PositioningEnumStringType.TOPRIGHT) return Corner.TOP_RIGHT;
		throw new UnsupportedOperationException("Unknown " + type);
	}
}
