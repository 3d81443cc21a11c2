/*
 * Builds OpenMap map beans and their layers from the Castor-bound map configuration, and builds
 * the time series descriptions that grid plots animate on a map. initMapBeanFromCastor is the main
 * path: it clears the bean, builds GIS and WMS connection maps keyed by id, adds a fixed set of
 * overlay layers, walks the configured layer tree through addLayerChoice and createLayer into one
 * factory per layer type, then sets zoom extents, projection and datum and zooms. Layer files are
 * resolved through getMapResource, which may copy external files into the mapLayersCacheDir cache;
 * the static mapCacheDirError flag turns that cache off for the rest of the process after a
 * failure. Class break configuration is converted into ClassBreaks for coverage, shape and arrow
 * rendering. The grid plot half turns time series set configuration into CoverageLayerTimeSeries,
 * TrackLayerTimeSeries and AnimatedWmsLayerInfo arrays, splitting sets so that each coverage layer
 * gets one group of non-overlapping locations.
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
import nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice3;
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
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries;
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
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.shapes.ArcSdeConnectionFactory;
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResource;
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory;
import nl.ixvodex.fews.system.data.config.shapes.GeoToolsConnectionFactory;
import nl.ixvodex.fews.system.data.config.shapes.GeoToolsShapesCacheBuilder;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.shapes.WfsConnectionFactory;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.openmap.AnimatedWmsLayerInfo;
import nl.ixvodex.libx.openmap.BitmapLayer;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.CoverageTileArchiveFiles;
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
import nl.ixvodex.libx.openmap.UserDefinedColorSettings;
import nl.ixvodex.libx.openmap.WebMercator;
import nl.ixvodex.libx.openmap.WmsConnection;
import nl.ixvodex.libx.openmap.WmsTileFactoryInfo;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Corner;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.ImageUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectArrayUtils;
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
import org.exolab.castor.xml.ValidationException;
import org.geotools.data.ows.SimpleHttpClient;
import org.geotools.data.wms.WebMapServer;
import org.jdesktop.swingx.mapviewer.TileFactoryInfo;

/**
 * Utility class for creating the OpenMap configurations from the Map xml files.
 */
public final class MapBeanCastorUtils {
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared by getMapCacheFile and validateCacheDir. Once set to true it is never reset here, so
     * every later getMapCacheFile call returns null and map layer files are used from their
     * original location for the rest of the JVM.
     */
    private static boolean mapCacheDirError = false;

    /**
     * The class only has static members, so no instance is ever created.
     */
    private MapBeanCastorUtils() {
    }

    /**
     * Creates a layer by reflection from the configured class name, with the id as fallback name.
     * A missing class is logged and gives null. A class that can't be instantiated or isn't a
     * Layer raises ValidationException. North arrow and scale bar classes also give null.
     */
    public static Layer createLayerFromCastor(GeoMapLayerComplexType castorLayer, boolean applyUserSettings, ConfigFile file)
            throws ValidationException {
        String layerName = castorLayer.getName() == null ? castorLayer.getId() : castorLayer.getName();
        // Old class names in config files are rewritten to current ones. The package rename runs
        // first so the two class renames can match the new package. Example:
        // "nl.ixvodex.openmap.GridLayer" becomes "nl.ixvodex.libx.openmap.GridLayer" and then
        // "nl.ixvodex.libx.openmap.CoverageLayer".
        String className = TextUtils.replaceFirst(TextUtils.replaceFirst(TextUtils.replaceFirst(castorLayer.getClassName(),
                "nl.ixvodex.openmap", "nl.ixvodex.libx.openmap"),
                "nl.ixvodex.libx.openmap.GridLayer", "nl.ixvodex.libx.openmap.CoverageLayer"),
                "nl.ixvodex.libx.openmap.GeoDatumShapeLayer", "nl.ixvodex.libx.openmap.ShapeResourceLayer");
        // initMapBeanFromCastor always adds its own north arrow and scale bar layers, so these two
        // classes are dropped here and not added a second time.
        if (className.equals("nl.ixvodex.libx.openmap.NorthArrowLayer")) {
            return null;
        }
        if (className.equals("nl.ixvodex.libx.openmap.ScaleBarLayer")) {
            return null;
        }

        Class<?> layerClass;
        try {
            // A class that can't be found only skips this layer, while the instantiation failures
            // below abort with ValidationException.
            layerClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            log.error("Specified class for layer " + castorLayer.getId() + " " + castorLayer.getName() +
                    " not found: " + className + '\n' + file);
            return null;
        }
        Layer layer;
        try {
            // Class.newInstance needs a public no-argument constructor; an abstract class gives
            // InstantiationException, and a class that isn't a Layer fails on the cast with
            // ClassCastException. Each case is turned into a ValidationException that names the
            // class and the layer.
            layer = (Layer) layerClass.newInstance();
        } catch (InstantiationException e) {
            throw new ValidationException("Layer class may not be abstract or an interface and " +
                    "should have a public default constructor " + className + ':' +
                    castorLayer.getId() + ':' + castorLayer.getName());
        } catch (IllegalAccessException e) {
            throw new ValidationException("Layer class or constructor is protected or private " + className + ':' +
                    castorLayer.getId() + ':' + castorLayer.getName());
        } catch (ClassCastException e) {
            throw new ValidationException("Layer class not extends com.bbn.openmap.Layer " + className + ':' +
                    castorLayer.getId() + ':' + castorLayer.getName());
        }

        // Every configured key gets the layer name plus '.' as prefix, because
        // setProperties(prefix, properties) reads keys of the form "prefix.key". Example: key
        // "lineColor" for layer "Rivers" becomes "Rivers.lineColor". Since prettyName is set
        // afterwards, it always replaces a configured prettyName.
        Properties properties = toJavaProperties(CastorUtils.createPropertiesFromCastor(castorLayer.getProperties(), null), layerName + '.');
        properties.setProperty(layerName + ".prettyName", layerName);
        layer.setProperties(layerName, properties);
        // Layers without a visible attribute start visible; setLayerVisibility may still replace
        // this with a stored user setting.
        setLayerVisibility(layer, castorLayer.hasVisible() ? castorLayer.getVisible() : true, applyUserSettings);
        return layer;
    }

    /**
     * Initialises the layers and zoom extents of the map bean from the castor map description, applying the user settings.
     *
     * @param mapBean the map bean to be filled
     * @param castorGeoMap the castor map description
     * @param animated whether the map is used in an animation
     * @param applyCoverage whether an animated wms layer is added to an animated map
     * @param file the config file
     * @param mapLayerResources the map layer resources
     * @param mapLayerIcons the icons available for the map layers
     * @param checkPermissions whether to filter layers on viewPermission
     * @param regionConfig the region config
     * @param zoomExtentIndex index of the extent to zoom to, the default extent is used when out of range
     * @param transparentBackground whether the map background is made fully transparent
     * @param useZoomIterator when true the configured layers are not added
     */
    public static void initMapBeanFromCastor(
            BufferedMapBeanx mapBean, GeoMapComplexType castorGeoMap, boolean animated, boolean applyCoverage, ConfigFile file,
                MapLayerResources mapLayerResources, ConfigFileSelection<IconDescriptor> mapLayerIcons, boolean checkPermissions,
                RegionConfig regionConfig,
                int zoomExtentIndex, boolean transparentBackground, boolean useZoomIterator)
            throws ValidationException {
        // Convenience overload: user settings are always applied and no zoom rectangle is given,
        // so the configured extents are used.
        initMapBeanFromCastor(mapBean, castorGeoMap, animated, applyCoverage, file, mapLayerResources, mapLayerIcons,
                checkPermissions, true, regionConfig, null, zoomExtentIndex, transparentBackground, useZoomIterator);
    }

    /**
     * Initialises the layers and zoom extents of the map bean from the castor map description.
     *
     * @param mapBean             the MapBean to be filled up
     * @param castorGeoMap        the castor map description
     * @param animated            whether the map is used in an animation
     * @param applyCoverage       whether an animated wms layer is added to an animated map
     * @param file                the config file
     * @param mapLayerResources   the map layer resources
     * @param mapLayerIcons       the icons available for the map layers
     * @param checkPermissions    whether to filter layers on viewPermission
     * @param applyUserSettings   whether to apply user settings to the map
     * @param regionConfig        the region config
     * @param zoomRectangle       when non-null this rectangle replaces the configured zoom extents
     * @param zoomExtentIndex     index of the extent to zoom to, the default extent is used when out of range
     * @param transparentBackground whether the map background is made fully transparent
     * @param useZoomIterator     when true the configured layers are not added
     */
    public static void initMapBeanFromCastor(BufferedMapBeanx mapBean, GeoMapComplexType castorGeoMap, boolean animated,
            boolean applyCoverage, ConfigFile file, MapLayerResources mapLayerResources, ConfigFileSelection<IconDescriptor> mapLayerIcons,
            boolean checkPermissions, boolean applyUserSettings, RegionConfig regionConfig,
            OMRect zoomRectangle, int zoomExtentIndex, boolean transparentBackground, boolean useZoomIterator)
            throws ValidationException {

        // Every layer is rebuilt below in a fixed order, so the old ones are removed first;
        // calling this twice on the same bean does not duplicate layers.
        mapBean.removeAll();

        // get geocasting information
        GeoDatum geoDatum = getGeoDatum(castorGeoMap);
        // Both connection maps are built before any layer, so a layer anywhere in the nested layer
        // groups can refer to a connection by id.
        Map<String, GeoToolsConnectionFactory> connectionFactoryMap = createGeoToolsConnectionFactories(castorGeoMap, file);
        Map<String, WmsConnection> wmsConnectionMap = createWmsConnections(castorGeoMap, file);

        mapBean.setToolbarButtonToolTipAvailable(castorGeoMap.getToolbarButtonToolTipAvailable());

        {
            // The north arrow layer is always added; the configuration only decides whether it
            // starts visible, so it can be switched on later without rebuilding the bean.
            boolean hasNorthArrow = hasNorthArrow(castorGeoMap.getNorthArrowChoice());

            NorthArrowLayer layer = new NorthArrowLayer();
            layer.setPosition(getNorthArrowPosition(castorGeoMap.getNorthArrowChoice()));

            mapBean.add(MapBeanCastorUtils.initLayer(layer, "northArrow", "North Arrow", hasNorthArrow));
        }
        {
            boolean hasScaleBar = hasScaleBar(castorGeoMap.getScaleBarChoice());
            
            ScaleBarLayer layer = new ScaleBarLayer();
            layer.setPosition(getScaleBarPosition(castorGeoMap.getScaleBarChoice()));
            
            mapBean.add(MapBeanCastorUtils.initLayer(layer, "scaleBar", "Scale Bar", hasScaleBar));
        }

        // Labels are shown only when labelsVisible is present and true; an absent attribute counts
        // as false.
        mapBean.setLabelsVisible(castorGeoMap.hasLabelsVisible() && castorGeoMap.getLabelsVisible());

        // Components are appended, so the fixed layers occupy the first five indices in the order
        // north arrow, scale bar, locations, polygons, lines. Swing paints lower indices on top,
        // so these overlays lie above the configured layers added later.
        mapBean.add(initLayer(new SymbolLayer(), "locations", "Locations", true));

        mapBean.add(initLayer(new PolygonLayer(), "polygons", "Polygons", true));

        mapBean.add(initLayer(new LineLayer(), "lines", "Lines", true));

        // Taken after the five fixed layers, so it is 5 here. The animated layers below are
        // inserted at this index, which puts them above every configured layer but beneath the
        // fixed overlays. Example: a coverage layer inserted at 5 moves the first configured layer
        // from index 5 to 6.
        int basemapLayersInsertionIndex = mapBean.getComponentCount();

        // With the zoom iterator only the fixed and animated layers are present; the configured
        // layer tree is skipped.
        if (!useZoomIterator) {
            addLayerChoice(castorGeoMap.getLayerChoice(), geoDatum, file, mapBean, null, mapLayerResources,
                    mapLayerIcons, checkPermissions, connectionFactoryMap, wmsConnectionMap, applyUserSettings, regionConfig);
        }

        if (animated) {
            // The getLayer check keeps a configured layer with the same name. Because coverage1 is
            // inserted at the same index afterwards, it ends up above animated_wms1.
            if (applyCoverage && mapBean.getLayer("animated_wms1") == null) {
                mapBean.add(initLayer(new TileServerLayer(), "animated_wms1", "Animated_wms1", false), basemapLayersInsertionIndex);
            }
            // A gridLayer choice already creates a layer named coverage1 in createLayer; in that
            // case no second one is added and setEveryLineOnTop is not called.
            if (mapBean.getLayer("coverage1") == null) {
                mapBean.setEveryLineOnTop(true);
                mapBean.add(initLayer(new CoverageLayer(), "coverage1", "Coverage1", false), basemapLayersInsertionIndex);
            }
            // Inserted at index 0, so the sketch layer is painted above every other layer.
            if (mapBean.getLayer(SketchLayer.class) == null) {
                mapBean.add(initLayer(new SketchLayer(mapBean), "sketch", "Sketch", true), 0);
            }
        }

        // zoom extents
        GeoMapExtentsComplexType castorExtents = castorGeoMap.getGeoMapComplexTypeChoice().getExtents();
        // Priority: an explicit zoom rectangle replaces all extents; otherwise the extents from
        // the choice sequence use the map datum; otherwise the extents element may name its own
        // datum.
        if (zoomRectangle != null) {
            mapBean.removeAllZoomExtents();
            mapBean.addZoomExtent("zoomRect", "zoomRect", zoomRectangle);
        } else if (castorExtents == null) {
        	GeoMapComplexTypeChoiceSequence sequence = castorGeoMap.getGeoMapComplexTypeChoice().getGeoMapComplexTypeChoiceSequence();
            initMapExtents(mapBean, geoDatum, sequence.getDefaultExtent(), sequence.getExtraExtent());
        } else {
            GeoDatum extentsDatum;
            // Extent coordinates are converted with this datum, so extents given in a different
            // datum than the map are still placed correctly.
            if (castorExtents.getGeoDatum() == null) {
                extentsDatum = geoDatum;
            } else {
                extentsDatum = GeoDatum.get(castorExtents.getGeoDatum());
                assert extentsDatum != null;   
            }
            initMapExtents(mapBean, extentsDatum, castorExtents.getDefaultExtent(), castorExtents.getExtraExtent());
        }

        // Applied after all layers exist, because the user color settings are checked against the
        // layers in the bean.
        if (applyUserSettings)
            UserDefinedColorSettings.checkUserSettings(mapBean);

        // init projection
        initMapProjection(castorGeoMap, mapBean, file, transparentBackground);

        // set geocasting information
        mapBean.setGeoDatum(geoDatum);

        // The projection and datum were set just before, so the zoom uses the new projection. An
        // index outside 0..count-1, such as -1, falls back to the default extent; with a zoom
        // rectangle there is a single extent at index 0.
        if (0 <= zoomExtentIndex && zoomExtentIndex < mapBean.getZoomExtentCount()) {
            mapBean.zoomToExtent(zoomExtentIndex);
        } else {
            mapBean.zoomToDefaultExtent();
        }
    }

    /**
     * Maps without a geoDatum attribute use WGS 1984; an unknown name is caught only by the
     * assertion, which runs only with assertions enabled.
     */
    public static GeoDatum getGeoDatum(GeoMapComplexType castorGeoMap) {
        String geoDatum = castorGeoMap.getGeoDatum();
        if (geoDatum == null) {
            return GeoDatum.WGS_1984;
        }
        GeoDatum geoDatum2 = GeoDatum.get(geoDatum);
        assert geoDatum2 != null;
        return geoDatum2;
    }

    
    /**
     * No scale bar choice means no visible scale bar. An explicit scaleBarVisible flag wins;
     * otherwise the presence of a configured scaleBar element makes it visible.
     */
    public static boolean hasScaleBar(ScaleBarChoice castorScaleBarChoice) {
        if (castorScaleBarChoice == null) 
            return false;

        if (castorScaleBarChoice.hasScaleBarVisible())
            return castorScaleBarChoice.getScaleBarVisible();
        
        return true; //showScaleBarInMapAsDefault
    }
    
    /**
     * Same rule as hasScaleBar: absent choice gives false, an explicit flag wins, and a configured
     * northArrow element gives true.
     */
    public static boolean hasNorthArrow(NorthArrowChoice castorNorthArrowChoice) {
        if (castorNorthArrowChoice == null) 
            return false;

        if (castorNorthArrowChoice.hasNorthArrowVisible())
            return castorNorthArrowChoice.getNorthArrowVisible();
        
        return true; //showNorthArrowInMapAsDefault
    }

    /**
     * Returns 0 when there is no choice or when the choice holds only the visibility flag;
     * otherwise the type code of the configured position.
     */
    private static int getNorthArrowPosition(NorthArrowChoice castorNorthArrowChoice) {
        if (castorNorthArrowChoice == null) { 
            return 0;
        }

        if (castorNorthArrowChoice.hasNorthArrowVisible())
            return 0;
        
        return castorNorthArrowChoice.getNorthArrow().getPosition().getType();
    }

    /**
     * As getNorthArrowPosition, but with 1 as the fallback value for an absent choice or a
     * visibility-only choice.
     */
    private static int getScaleBarPosition(ScaleBarChoice castorScaleBarChoice) {
        if (castorScaleBarChoice == null) { 
            return 1;
        }
        
        if (castorScaleBarChoice.hasScaleBarVisible())
            return 1;
        
        return castorScaleBarChoice.getScaleBar().getPosition().getType();
    }

    /**
     * Walks the second choice list of the map and builds a factory for each WFS or ArcSDE
     * connection, keyed by the configured id. Other items, such as WMS connections, are skipped
     * here and handled by createWmsConnections.
     */
    private static Map<String,GeoToolsConnectionFactory> createGeoToolsConnectionFactories(
        GeoMapComplexType castorGeoMap, ConfigFile file) throws ValidationException {
        Map<String,GeoToolsConnectionFactory> map = new HashMap<String,GeoToolsConnectionFactory>();
        for (int i = 0, count = castorGeoMap.getGeoMapComplexTypeChoice2Count(); i < count; i++) {
        	GeoMapComplexTypeChoice2Item geoMapComplexTypeChoice2Item = castorGeoMap.getGeoMapComplexTypeChoice2(i).getGeoMapComplexTypeChoice2Item();
            Object connection;
            String id;
            // WFS credentials are optional; without a userAndPassword element the factory gets
            // null user and password.
            if (geoMapComplexTypeChoice2Item.getWfsConnection() != null) {
                WfsConnectionComplexType castorConnection = geoMapComplexTypeChoice2Item.getWfsConnection();
                UserAndPassword castorUAP = castorConnection.getUserAndPassword();
                connection = castorUAP == null ?
                        new WfsConnectionFactory(castorConnection.getUrl(), null, null) :
                        new WfsConnectionFactory(castorConnection.getUrl(),
                                castorUAP.getUser(),
                                CastorUtils.getPassword(castorUAP));
                id = castorConnection.getId();
            } else if (geoMapComplexTypeChoice2Item.getArcSdeConnection() != null) {
                // ArcSDE connections need credentials, which only the assertion checks. A port
                // that can't be parsed becomes -1 through CastorUtils.parseInt.
                ArcSdeConnectionComplexType castorConnection = geoMapComplexTypeChoice2Item.getArcSdeConnection();
                UserAndPassword castorUAP = castorConnection.getUserAndPassword();
                assert castorUAP != null;
                connection = new ArcSdeConnectionFactory(castorConnection.getServer(),
                                CastorUtils.parseInt(castorConnection.getPort(), -1, "port"),
                                castorUAP.getUser(),
                                CastorUtils.getPassword(castorUAP),
                                castorConnection.getDatabase());
                id = castorConnection.getId();
            } else {
                continue;
            }
            // Map.put returns the previous entry, so a non-null result means a duplicate id: the
            // error is logged and the later connection replaces the earlier one.
            if (map.put(id, (GeoToolsConnectionFactory) connection) != null) {
                log.error("Config.Error: Two gis connections with same id specified " + id + '\n' + file);
            }
        }
        return map;
    }

    /**
     * WMS connections reuse the WFS connection complex type. Each gets a cache directory under the
     * cached shapes cache dir, named after its URL with every character that FileUtils considers
     * invalid in file names replaced by '_', so two connections with the same URL share one
     * directory.
     */
    private static Map<String,WmsConnection> createWmsConnections(GeoMapComplexType castorGeoMap, ConfigFile file) throws ValidationException {
        Map<String,WmsConnection> map = new HashMap<String, WmsConnection>();
        for (int i = 0, count = castorGeoMap.getGeoMapComplexTypeChoice2Count(); i < count; i++) {
        	GeoMapComplexTypeChoice2Item geoMapComplexTypeChoice2Item = castorGeoMap.getGeoMapComplexTypeChoice2(i).getGeoMapComplexTypeChoice2Item();
        	WfsConnectionComplexType castorConnection = geoMapComplexTypeChoice2Item.getWmsConnection();
            if (castorConnection != null) {
                String url = castorConnection.getUrl();
                String id = castorConnection.getId();
                UserAndPassword castorUAP = castorConnection.getUserAndPassword();
                String user =  (castorUAP == null ? null : castorUAP.getUser());
                String password = CastorUtils.getPassword(castorUAP);
                // cache dir
                CachedShapesResourceFactory cachedShapesResourceFactory = FewsInstance.getCachedShapesResourceFactory();
                // Without the cached shapes factory the error is logged once and the map built so
                // far is returned, so this and all later WMS connections are missing and their
                // layers later report an unknown connection.
                if (cachedShapesResourceFactory != null) {
                	File cacheDir = new File(cachedShapesResourceFactory.getCacheDir(), FileUtils.replaceInvalidFileNameChars(url, '_'));
                    if (map.put(id, new WmsConnection(url, user, password, cacheDir)) != null) {
                        log.error("Config.Error: Two wms connections with same id specified " + id + '\n' + file);
                    }
                } else {
                	log.error("Config.Error:  Global property  mapLayersCacheDir, required for wms connections\n" + file);
                    return map;
                }
            }
        }
        return map;
    }
    
    /**
     * Adds the layers of one layer list to the bean, recursing into layer groups with the group as
     * parent. The list is walked backwards while each layer is appended, so the first configured
     * entry gets the highest index and is painted beneath the others.
     */
    private static void addLayerChoice(LayerChoice[] layerChoices, GeoDatum geoDatum, ConfigFile file, 
            BufferedMapBeanx mapBean, LayerGroup layerGroup, MapLayerResources mapLayerResources, 
            ConfigFileSelection<IconDescriptor> mapLayerIcons, boolean checkPermissions,
            Map<String,GeoToolsConnectionFactory> connectionFactoryMap, Map<String,WmsConnection> wmsConnectionMap, 
            boolean applyUserSettings, RegionConfig regionConfig)throws ValidationException {

        Permissions permissions = Permissions.getInstance();
        // Walking from the last entry to the first reverses the configured order in the bean's
        // component list; changing the loop direction would flip the stacking of all configured
        // layers.
        for (int i = layerChoices.length - 1; i >= 0; i--) {      		
            LayerChoice layerChoice = layerChoices[i];
            // A group produces no layer itself; its children are added with the new LayerGroup,
            // whose parent is the current group, so nested groups form a chain.
            if (layerChoice.getLayerGroup() != null) {
                LayerGroup subLayerGroup = createLayerGroupFromCastor(layerChoice.getLayerGroup(), layerGroup);
                addLayerChoice(layerChoice.getLayerGroup().getLayerChoice(), geoDatum, file, mapBean, subLayerGroup,
                        mapLayerResources, mapLayerIcons, checkPermissions, connectionFactoryMap, wmsConnectionMap, applyUserSettings, regionConfig);
            } else if(layerChoice.getWmsLayers() != null ) {
            	// A wmsLayers entry can add many layers, one per named layer that the server
            	// lists, so it bypasses createLayer.
            	addWmsLayers(layerChoice.getWmsLayers(), mapBean, layerGroup, applyUserSettings, wmsConnectionMap, file);
            } else {
                Layer layer = createLayer(geoDatum, mapLayerResources, mapLayerIcons, checkPermissions, connectionFactoryMap,
                        wmsConnectionMap, applyUserSettings, permissions, layerChoice, regionConfig, file);
                // createLayer gives null for a layer without view permission, for missing files
                // and for any exception, so one failing layer does not stop the others.
                if (layer != null) {
                	// Only legend layers learn their group, and only layers that report their
                	// memory size are registered with the map layer resources.
                	if (layer instanceof LegendLayer)
                		 ((LegendLayer) layer).setGroup(layerGroup);
                	if (layer instanceof MemorySizeProvider)
                		 mapLayerResources.registerLayer((MemorySizeProvider) layer);
                	mapBean.add(layer);                	
                }
            }
        }
    }

    /**
     * Dispatches on the first non-null element of the choice, in a fixed order, to the matching
     * factory. Each branch checks the view permission of that layer when checkPermissions is set.
     * If no specific element is set, the generic layer element is used through
     * createLayerFromCastor.
     */
    private static Layer createLayer(GeoDatum geoDatum, MapLayerResources mapLayerResources, ConfigFileSelection<IconDescriptor> mapLayerIcons,
            boolean checkPermissions, Map<String, GeoToolsConnectionFactory> connectionFactoryMap,
            Map<String, WmsConnection> wmsConnectionMap, boolean applyUserSettings, Permissions permissions,
            LayerChoice layerChoice, RegionConfig regionConfig, ConfigFile file) {
        Layer layer;
        try {            
            // The checks run in this order, so if a choice held more than one element only the
            // first in this sequence would count.
            if (layerChoice.getEsriShapeLayer() != null) {
                if (checkPermissions && !permissions.hasPermission(layerChoice.getEsriShapeLayer().getViewPermission())) {
                	layer = null;
                }
                else
                	layer = createEsriShapeLayerFromCastor(layerChoice.getEsriShapeLayer(), geoDatum, file,
                        mapLayerResources, mapLayerIcons, applyUserSettings, regionConfig);
            } else if (layerChoice.getEsriAsciiGridLayer() != null) {
                if (checkPermissions && !permissions.hasPermission(layerChoice.getEsriAsciiGridLayer().getViewPermission()))
                	layer = null;
                else
                	layer = createEsriAsciiGridLayerFromCastor(layerChoice.getEsriAsciiGridLayer(), geoDatum, file,
                		mapLayerResources.getMapLayerFiles(), applyUserSettings);
            } else if (layerChoice.getCoverageTileArchiveLayer() != null) {
            	if (checkPermissions && !permissions.hasPermission(layerChoice.getCoverageTileArchiveLayer().getViewPermission()))
            		layer = null;
            	else
	            	layer = createCoverageTileArchiveFromCastor(layerChoice.getCoverageTileArchiveLayer(), file,
	                		mapLayerResources.getMapLayerFiles(), applyUserSettings);
            } else if (layerChoice.getBitmapLayer() != null) {
                if (checkPermissions && !permissions.hasPermission(layerChoice.getBitmapLayer().getViewPermission()))
                	layer = null;
                else
                	layer = createBitmapLayerFromCastor(layerChoice.getBitmapLayer(), geoDatum, file,
                        mapLayerResources.getMapLayerFiles(), applyUserSettings);
            } else if (layerChoice.getServerShapeLayer() != null) {
                if (checkPermissions && !permissions.hasPermission(layerChoice.getServerShapeLayer().getViewPermission()))
                	layer = null;
                else
                	layer = createServerShapeLayerFromCastor(layerChoice.getServerShapeLayer(), file,
                        mapLayerIcons, connectionFactoryMap, applyUserSettings, regionConfig);
            } else if (layerChoice.getOpenStreetMapLayer() != null) {
                if (checkPermissions && !permissions.hasPermission(layerChoice.getOpenStreetMapLayer().getViewPermission()))
                	layer = null;
                else
                	layer = createOpenStreetMapLayerFromCastor(layerChoice.getOpenStreetMapLayer(), applyUserSettings);
            } else if (layerChoice.getWmsLayer() != null) {
                if (checkPermissions && !permissions.hasPermission( layerChoice.getWmsLayer().getViewPermission()))
                	layer = null;
                else
                	layer = createWmsLayerFromCastor(layerChoice.getWmsLayer(), applyUserSettings, wmsConnectionMap, file);
            } else if (layerChoice.getGridLayer() != null) {
            	// A gridLayer entry only reserves a visible, empty coverage layer named coverage1
            	// at its configured position; its data is set elsewhere, and the name stops
            	// initMapBeanFromCastor from adding another one.
            	if (checkPermissions && !permissions.hasPermission(layerChoice.getGridLayer().getViewPermission()))
            		layer = null;
            	else
            		layer = initLayer(new CoverageLayer(), "coverage1", "Coverage1", true);
            } else if (checkPermissions && !permissions.hasPermission(layerChoice.getLayer().getViewPermission()))
                layer = null;
            else
                layer = createLayerFromCastor(layerChoice.getLayer(), applyUserSettings, file);
        } catch (Exception e) {
            // Catching Exception covers the ValidationException and IOException of the factories
            // as well as runtime failures, so a broken layer is logged with the config file and
            // left out.
            layer = null;
            log.error("Can not add layer " + ExceptionUtils.getMessage(e) + '\n' + file, e);
        }
        return layer;
    }

    /**
     * Replaces every zoom extent. The default extent is always added first, so zoom extent index 0
     * is the default and index i + 1 is extra extent i.
     */
    private static void initMapExtents(
            BufferedMapBeanx mapBean, GeoDatum geoDatum, GeoMapExtentComplexType defaultExtent,
            GeoMapExtentComplexType[] extraExtents)
            throws ValidationException {

        mapBean.removeAllZoomExtents();

        OMRect defaultExtentRectangle = createExtentFromCastor(defaultExtent, geoDatum);
        mapBean.addZoomExtent(getExtentIdFromCastor(defaultExtent, "default"),
                getExtentNameFromCastor(defaultExtent, "default"),
                defaultExtentRectangle);

        // Extras without id or name are labelled "Extent 0", "Extent 1" and so on, counting from
        // the first extra extent.
        for (int i = 0; i < extraExtents.length; i++) {
        	GeoMapExtentComplexType castorExtent = extraExtents[i];
            OMRect extentRectangle = createExtentFromCastor(castorExtent, geoDatum);
            mapBean.addZoomExtent(getExtentIdFromCastor(castorExtent, "Extent " + i),
                    getExtentNameFromCastor(castorExtent, "Extent " + i), extentRectangle);
        }
    }

	/**
	 * Builds the projection for the current view and sets its background color before installing
	 * it on the bean.
	 */
	private static void initMapProjection(GeoMapComplexType castorGeoMap, BufferedMapBeanx mapBean, ConfigFile file,
			boolean transparentBg) {
		Proj projection = getProjection(castorGeoMap, mapBean, file);
		Color background = null;
		if (castorGeoMap.getBackgroundColor() == null) {
			background = PredefinedColor.DEFAULT_MAP_BACKGROUND.getColor();
		} else {
			try {
				background = DataStoreCastorUtils.createColorFromCastor(castorGeoMap.getBackgroundColor());
			} catch (ValidationException ve) {
				log.error("Config.Error: " + castorGeoMap.getBackgroundColor()
						+ " is not a valid color, using \"default map background\" color");
				background = PredefinedColor.DEFAULT_MAP_BACKGROUND.getColor();
			}
		}
		// The percentage becomes an alpha of 0 to 255, truncated. Example: 50 percent gives (int)
		// (0.5 * 255) = 127.
		if (castorGeoMap.hasBackgroundOpaquenessPercentage())
			background = ColorUtils.createAlphaColor(background,
					(int) (castorGeoMap.getBackgroundOpaquenessPercentage() / 100.0 * 255));
		// A transparent background replaces both the configured color and its opaqueness with
		// fully transparent white.
		if (transparentBg)
			background = ColorUtils.createAlphaColor(Color.WHITE, 0);
        projection.setBackgroundColor(background);
        mapBean.setProjection(projection);
    }

    /**
     * Keeps the current center, scale and size of the bean's projection and only changes the
     * projection type. No type, MERCATOR and unknown Orthographic or Gnomonic requests with tile
     * layers all give Mercator. This runs after the layers are added because the tile layer check
     * looks at the bean.
     */
    private static Proj getProjection(GeoMapComplexType castorGeoMap, BufferedMapBeanx mapBean, ConfigFile file) {
        Projection projection = mapBean.getProjection();
        LatLonPoint center = projection.getCenter();
        double scale = projection.getScale();
        int w = projection.getWidth();
        int h = projection.getHeight();
        MapProjectionEnumStringType type = castorGeoMap.getProjection();
        if (type == null) {
            return new Mercator(center, scale, w, h);
        } else {
            if (type == MapProjectionEnumStringType.MERCATOR) {
                return new Mercator(center, scale, w, h);
            } else if (type == MapProjectionEnumStringType.WEB_MERCATOR) {
            	        return new WebMercator(center, scale, w, h);
            } else if (type == MapProjectionEnumStringType.LLXY) {
            	return new FixedLLXY(center, scale, w, h);
            } else {
                // Tile server layers (OpenStreetMap and WMS) are only combined with Mercator here:
                // an Orthographic or Gnomonic request is logged as an error and replaced by
                // Mercator.
                if (mapBean.getLayer(TileServerLayer.class) != null) {
                    log.error("Config.Error: Orthographic/Gnomonic projection not allowed when using " +
                            "OSM/Tiled based layers" + '\n' + file);
                    return new Mercator(center, scale, w, h);
                }
            }
            // Reached only for Orthographic or Gnomonic without tile layers; any other enum value
            // throws, so adding a projection type to the schema needs a branch here.
            if (type == MapProjectionEnumStringType.ORTHOGRAPHIC)
                return new Orthographic(center, scale, w, h);
            else if (type == MapProjectionEnumStringType.GNOMONIC)
                return new Gnomonic(center, scale, w, h);
            else
                throw new RuntimeException("Schema corrupt " + type + " not a valid projection");
        }
    }

    /**
     * Sets only the prettyName property under the given name as prefix, which also gives the layer
     * that name, then sets visibility; it returns the same layer so calls can be nested in
     * mapBean.add.
     */
    public static Layer initLayer(Layer layer, String name, String prettyName, boolean visible) {
        Properties properties = new Properties();
        properties.setProperty(name + ".prettyName", prettyName);
        layer.setProperties(name, properties);
        layer.setVisible(visible);
        return layer;
    }

    /**
     * Adds layers to mapBean if they are not present.<br>
     * Layers are named prefix + 1, prefix + 2, ... Missing layers are inserted just after the layer named
     * prefix + 1, or at the front when that layer is absent.<br>
     *
     * @param <T> caller specified layer subclass
     * @param mapBean the mapBean
     * @param layerNamePrefix the layer name prefix
     * @param layers the layers, filled with the present or newly created layers
     * @return the specified layers array
     */
    public static <T extends Layer> T[] addLayersIfAbsent(BufferedMapBeanx mapBean, String layerNamePrefix, T[] layers) {
    	// Missing layers are inserted at the index right after prefix + "1", and the index goes
    	// down by one for each layer already present. Example: "coverage1" at index 5 gives
    	// insertIndex 6, finding it lowers it to 5, then a missing "coverage2" is inserted at 5,
    	// in front of "coverage1". Without "coverage1" the insert index starts at 0.
    	Layer insertLayer = mapBean.getLayer(layerNamePrefix + '1');
    	int insertIndex = insertLayer == null ? 0 : mapBean.getComponentZOrder(insertLayer) + 1;
        for (int i = 0; i < layers.length; i++) {
            String layerName = layerNamePrefix + (i + 1);
            Layer layer = mapBean.getLayer(layerName);
            // An existing layer is kept and returned in the array in place of a new one; its class
            // is not checked against T.
            if (layer != null) {
                insertIndex--;
                layers[i] = (T) layer;
            } else {
                try {
                    // The class to create comes from the array's component type, so the caller's
                    // array type decides the layer class, which needs a public no-argument
                    // constructor. Reflection failures become RuntimeException.
                    layer = (Layer) layers.getClass().getComponentType().newInstance();
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                initLayer(layer, layerName, layerName, true);
                mapBean.add(layer, insertIndex);
                layers[i] = (T) layer;
            }
        }
        return layers;
    }

    
	/**
	 * The group name falls back to the id; the parent link is what makes groups nest.
	 */
	private static LayerGroup createLayerGroupFromCastor(LayerGroupComplexType castorLayerGroup, LayerGroup parentLayerGroup) {
        String name = castorLayerGroup.getName();
        if (name == null) 
            name = castorLayerGroup.getId();
        return new LayerGroup(parentLayerGroup, name);
	}

    /**
     * Gives null when the grid file can't be found. The coverage is not read here: the loader
     * reads the grid file when it is called.
     */
    private static Layer createEsriAsciiGridLayerFromCastor(EsriAsciiGridLayerComplexType castorLayer,GeoDatum geoDatum,
    		ConfigFile file, ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, boolean applyUserSettings) 
		throws ValidationException {
        // The datum given to the loader is the grid projection from GeoCastorUtils, built from the
        // layer's gridProjection and the map datum.
        Supplier<Coverage, Exception> loader = getLoader(castorLayer, GeoCastorUtils.getGridProjection(castorLayer.getGridProjection(), geoDatum, mapLayerFiles, file), file, mapLayerFiles);
        if (loader == null)
        	return null;

        CoverageLayer layer = new CoverageLayer();
        layer.setToolTipVisible(true);
        // Only layers configured with useAsLocalDatumReference are marked; all others keep the
        // default.
        if (castorLayer.getUseAsLocalDatumReference())
            layer.markAsLocalDatumReferenceLayer();
        layer.setLoader(loader);
        layer.setStatic(true);
        layer.setClassBreaks(createClassBreaksFromCastor(castorLayer.getClassBreaks(), castorLayer.getUnit()));
        layer.setVisibleInLegend(true);
        // The marker name must be set before setLayerVisibility, because the user setting is
        // looked up under the marker.
        layer.setMarkerName(castorLayer.getId());

        setLayerVisibility(layer, castorLayer.hasVisible() ? castorLayer.getVisible() : true, applyUserSettings);
		return layer;
	}
                                                             
    /**
     * Every configured file must resolve through getMapResource; if any one is missing the whole
     * layer is skipped with a warning and null is returned.
     */
    private static Layer createCoverageTileArchiveFromCastor(CoverageTileArchiveLayerComplexType castorLayer,
            ConfigFile file, ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, boolean applyUserSettings)
            throws ValidationException {
        // The schema is expected to give at least one file; files[0] is read below without a
        // further check.
        assert castorLayer.getFileCount() != 0;
        ConfigFile[] files = new ConfigFile[castorLayer.getFileCount()];
        for (int i = 0; i < files.length; i++) {
            String sourceFile = castorLayer.getFile(i);
            files[i] = getMapResource(mapLayerFiles, sourceFile, file);
            if (files[i] == null) {
                log.warn("Can not find coverage tile archive  " + sourceFile + '\n' + file);
                return null;
            }
        }
        // for accessing URL streams
        VirtualInputDir virtualInputDir;
        // Only the first file decides the access mode: without a local File the tiles are read
        // through the config files' streams, otherwise through the local files.
        if (files[0].getFile() == null) {
            virtualInputDir = new CoverageTileConfigFiles(files);
        } else {
            virtualInputDir = new CoverageTileArchiveFiles(Clasz.files.newArrayFromMapped(files, ConfigFile::getFile));
        }

        // Layer name falls back to the id; the id becomes the marker used for user settings.
        String layerName = castorLayer.getName() == null ? castorLayer.getId() : castorLayer.getName();
        CoverageTileArchiveLayer layer = new CoverageTileArchiveLayer(layerName, virtualInputDir);
        layer.setLocalDatumReferenceLayer(castorLayer.getUseAsLocalDatumReference());
        layer.setClassBreaks(createClassBreaksFromCastor(castorLayer.getClassBreaks(), castorLayer.getUnit()));
        layer.setMarkerName(castorLayer.getId());
        setLayerVisibility(layer, castorLayer.hasVisible() ? castorLayer.getVisible() : true, applyUserSettings);
        return layer;
    }

	/**
	 * Resolves the grid file once; each call of the returned supplier opens a fresh stream and
	 * parses the whole grid again with the given datum.
	 */
	private static Supplier<Coverage, Exception> getLoader(EsriAsciiGridLayerComplexType castorLayer, GeoDatum geoDatum, ConfigFile file,
			ConfigFileSelection<MapLayerDescriptor> mapLayerFiles) {
        ConfigFile layerFile = getMapResource(mapLayerFiles, castorLayer.getFile(), file);
        if (layerFile == null) {
            log.warn("Can not find ascii grid file " + castorLayer.getFile() + '\n' + file);
            return null;
        }
        // The lambda captures layerFile, so later reads use the file resolved now, which may be
        // the cache copy made by getMapResource.
        return () -> CoverageUtils.read(layerFile.createInputStream(), layerFile.getUrl(), new EsriAsciiGridParser(), geoDatum);
	}

    /**
     * Needs both the bitmap and its world file; either missing gives null with a warning. Layer
     * settings go into properties that are applied in one setProperties call at the end.
     */
    private static Layer createBitmapLayerFromCastor(BitmapLayerComplexType castorLayer, GeoDatum geoDatum,
                                                     ConfigFile file, ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, boolean applyUserSettings)
            throws ValidationException {

        String layerId = castorLayer.getId();
        String layerName = castorLayer.getName() == null ? layerId : castorLayer.getName();
        Properties properties = new Properties();
        properties.setProperty(layerName + ".prettyName", layerName);

        BitmapLayer layer = new BitmapLayer();
        String sourceFile = castorLayer.getFile();

        ConfigFile layerFile = getMapResource(mapLayerFiles, sourceFile, file);
        if (layerFile == null) {
            log.warn("Can not find bitmap layer  " + castorLayer.getFile() + '\n' + file);
            return null;
        }
        
        // The world file has the same path with an extension chosen by BitmapLayer from the image
        // extension; it is resolved through getMapResource like the image itself.
        String layerFileExt = FileUtils.getFileExt(sourceFile);
        String worldFileName = FileUtils.getPathWithOtherExtension(sourceFile, BitmapLayer.getWorldFileExt(layerFileExt));
        ConfigFile wordFile = getMapResource(mapLayerFiles, worldFileName, file);
        if (wordFile == null) {
            log.warn("Can not find word file grid file " + worldFileName + '\n' + file);
            return null;
        }
        // A resource without a local File is handed to the layer directly; a local file is passed
        // as a path property instead.
        if (layerFile.getFile() == null) {
            layer.initResources(layerFile, wordFile, layerFileExt);
        } else {
            properties.setProperty(layerName + ".file", layerFile.getFile().getPath());
        }

        // The layer's own datum wins over the map datum; only its name is stored in the
        // properties.
        GeoDatum layerGeoDatum;
        if (castorLayer.getGeoDatum() == null) {
            layerGeoDatum = geoDatum;
        } else {
        	layerGeoDatum = GeoDatum.get(castorLayer.getGeoDatum());
        	assert layerGeoDatum != null;
        }
        properties.setProperty(layerName + ".geoDatum", layerGeoDatum.getName());

		// Config scales are "1:n" and createScaleFromCastor returns 1/n, so inverting gives n.
		// Example: minScale "1:25000" gives 1/25000, and 25000.0 is stored.
		ScaleRange scaleRange = castorLayer.getScaleRange();
		if (scaleRange != null && scaleRange.getMinScale() != null)
			properties.setProperty(layerName + ".minScale", String.valueOf(1d / createScaleFromCastor(scaleRange.getMinScale())));
		if (scaleRange != null && scaleRange.getMaxScale() != null)
			properties.setProperty(layerName + ".maxScale", String.valueOf(1d / createScaleFromCastor(scaleRange.getMaxScale())));

		// Applied last so the file, datum and scale properties from the branches above are all in
		// place.
		layer.setProperties(layerName, properties);
        boolean visible = !castorLayer.hasVisible() || castorLayer.getVisible();
        setLayerVisibility(layer, visible, applyUserSettings);
        return layer;
    }

    /**
     * Always stores tiles in the configured cache dir, which must be absolute, with a maximum zoom
     * level of 2, no alpha and no tile expiry.
     */
    private static Layer createOpenStreetMapLayerFromCastor(
            OpenStreetMapLayerComplexType castorLayer, boolean applyUserSettings)
    throws ValidationException, IOException {
        String layerId = castorLayer.getId();
        String layerName = castorLayer.getName() == null ? layerId : castorLayer.getName();
        String url = castorLayer.getUrl();
        // Long.MAX_VALUE as expiry span means tiles in the cache are kept for the longest
        // representable time.
        TileServerLayer osmLayer = createTileServerLayer(layerId, layerName,
                new OpenStreetMapTileFactoryInfo(url), url, castorLayer.getScaleRange(),
                new File(castorLayer.getCacheDir()), false, 2, Long.MAX_VALUE);
        boolean visible = !castorLayer.hasVisible() || castorLayer.getVisible();
        setLayerVisibility(osmLayer, visible, applyUserSettings);
        return osmLayer;
    }
    
    /**
     * Asks the WMS server for its capabilities and adds one tile layer per named server layer, all
     * sharing the configured image options and scale range. Layers start invisible unless a user
     * setting says otherwise and are placed in the current group.
     */
    private static void addWmsLayers(WmsLayersComplexType castorWmsLayers, 
    		BufferedMapBeanx mapBean, LayerGroup layerGroup, boolean applyUserSettings, 
    		Map<String, WmsConnection> wmsConnectionMap, ConfigFile file) 
    	throws ValidationException {
    	SimpleHttpClient client = new SimpleHttpClient();

    	File cacheDir = null;
    	String baseUrl = null;
    	String wmsVersion = null;
		WmsImageOptionsGroup wmsImageOptionsGroup = null;
		WmsVendorParametersGroup wmsVendorParametersGroup = null;
    	
    	WmsLayersComplexTypeChoice choice = castorWmsLayers.getWmsLayersComplexTypeChoice();		
		// Inline form: the URL and cache dir come from this element and no credentials are sent.
		if (choice.getWmsLayersComplexTypeChoiceSequence() != null) {
        	WmsLayersComplexTypeChoiceSequence sequence = choice.getWmsLayersComplexTypeChoiceSequence();
    		baseUrl = getWmsBaseUrl(sequence.getUrl());
    		wmsImageOptionsGroup = sequence.getWmsImageOptionsGroup();
			wmsVersion = getWmsVersion(sequence.getWmsVersionOptionsGroup());
			wmsVendorParametersGroup = sequence.getWmsVendorParametersGroup();
    		cacheDir = new File(sequence.getCacheDir());
		} else  {
			// Connection form: URL, credentials and cache dir come from the connection defined
			// earlier in the map file; an unknown id adds no layers.
			WmsLayersComplexTypeChoiceSequence2 sequence2 = choice.getWmsLayersComplexTypeChoiceSequence2();
			WmsConnection wmsConnection = wmsConnectionMap.get(sequence2.getConnectionId());
			if (wmsConnection == null) {
				log.error("Config.Error: Can not find wms connection " +
						sequence2.getConnectionId() +
						", define connections before the layers in the map xml\n" + file);			
				return;
			}
			baseUrl = getWmsBaseUrl(wmsConnection.getUrl());
			wmsImageOptionsGroup = sequence2.getWmsImageOptionsGroup();
			wmsVersion = getWmsVersion(sequence2.getWmsVersionOptionsGroup());
			wmsVendorParametersGroup = sequence2.getWmsVendorParametersGroup();
    		cacheDir = wmsConnection.getCacheDir();
    		client.setUser(wmsConnection.getUser());			
    		client.setPassword(wmsConnection.getPassword());
		}

		WebMapServer wmsServer;
		try {
			// getWmsBaseUrl always ends the URL with '?', so the query can be appended directly.
			// Capabilities are requested with version 1.0.0; the configured wmsVersion only goes
			// into the tile requests.
			URL url = new URL(baseUrl + "request=getcapabilities&service=WMS&version=1.0.0");
			wmsServer = new WebMapServer(url, client);
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("Unable to connect to WMS server " + baseUrl, e);
			return;
		}
		
    	// The capabilities are fetched once for this element; each server layer then becomes its
    	// own tile layer.
    	List<org.geotools.data.ows.Layer> foundLayers = wmsServer.getCapabilities().getLayerList();
    	
    	for (int i=0, count = foundLayers.size(); i<count; i++) {
    		org.geotools.data.ows.Layer layer = foundLayers.get(i);    		
    		String name = layer.getName();
    		// Layers without a name are skipped; a WMS request can only address named layers.
    		if (TextUtils.trimToNull(name) == null)
				continue;
    		try {
    			// The options are the same for every server layer, so they are evaluated inside
    			// the loop but give identical results each time.
    			boolean transparent = wmsImageOptionsGroup != null && wmsImageOptionsGroup.getTransparent();
    			String imageFormat = toWmsImageFormat(wmsImageOptionsGroup);
    			Map<String,String> vendorParameters = getVendorParameters(wmsVendorParametersGroup);
    			//Create tile layer factory
    			String[] layerNames = new String[]{name};
    			
    			TileFactoryInfo tileFactoryInfo = new WmsTileFactoryInfo(baseUrl, wmsVersion, 
    					client.getUser(), client.getPassword(), layerNames, imageFormat, transparent, 
    					layer.isQueryable(), vendorParameters);    			
    			// Each server layer gets its own cache subdirectory derived from layer name,
    			// format, transparency and vendor parameters, so differently rendered tiles never
    			// share files.
    			File layerCacheDir = getLayerCacheDir(cacheDir, layerNames, imageFormat, transparent, vendorParameters);
    			// WMS tile layers use maximum zoom level 8 and a 1 millisecond expiry span.
    			TileServerLayer tileLayer = createTileServerLayer(name, name, tileFactoryInfo, baseUrl, castorWmsLayers.getScaleRange(), layerCacheDir, transparent, 8, 1L);
                setLayerVisibility(tileLayer, false, applyUserSettings);
                tileLayer.setGroup(layerGroup);
                mapBean.add(tileLayer);
            } catch (IOException e) {
                // An IOException stops the whole element: the remaining server layers are not
                // added.
                log.error("Can not add layer " + ExceptionUtils.getMessage(e) + '\n' + file, e);
                return;
            }			
    	}
	}

	/**
	 * Names the tile cache subdirectory for one layer configuration. Example: layer "rivers",
	 * format "image/png", transparent and vendor parameter STYLE=dark give the parts "rivers",
	 * "image/png", "transparent", "STYLE=dark", joined with spaces and made file-name safe.
	 */
	private static File getLayerCacheDir(File cacheDir, String[] layerNames, 
			String imageFormat, boolean transparent, Map<String, String> vendorParameters) {
		List<String> dirParts = new ArrayList<String>();
		Collections.addAll(dirParts, layerNames);
		dirParts.add(imageFormat);
		if (transparent)
			dirParts.add("transparent");
		for (Map.Entry<String, String> vendorParameter : vendorParameters.entrySet()) {
			dirParts.add(vendorParameter.getKey() + '=' + vendorParameter.getValue());
		}
		// Vendor parameters appear in their map order, so the same parameters in a different order
		// lead to a different directory.
		String cacheSubDirEncoded = FileUtils.replaceInvalidFileNameChars(TextUtils.join(dirParts, ' ', '\0'), '_');
		return new File(cacheDir, cacheSubDirEncoded);
	}

	private static String getWmsBaseUrl(String url) {
		int questionMarkIndex = url.indexOf('?');
		if (questionMarkIndex == url.length() - 1)
			return url;
		if (questionMarkIndex == -1)
			return url + '?';
		return url.substring(0, questionMarkIndex + 1);
	}

	/**
	 * Builds one tile layer for a single configured WMS layer. The inline form uses its cache dir
	 * as it is and sends no credentials; the connection form sends the connection's credentials
	 * and uses a derived subdirectory of the connection's cache dir. A missing connection gives
	 * null.
	 */
	private static Layer createWmsLayerFromCastor(
			WmsLayerComplexType castorLayer, boolean applyUserSettings,
			Map<String, WmsConnection> wmsConnectionMap, ConfigFile file) throws ValidationException, IOException {
		
		String layerId = castorLayer.getId();
		String layerName = castorLayer.getName() == null ? castorLayer.getId() : castorLayer.getName();
		
        WmsLayerComplexTypeChoice choice = castorLayer.getWmsLayerComplexTypeChoice();

        // Without a configured span the tiles never expire; otherwise the longest duration that
        // the configured calendar span can have is used.
        long cacheExpiryTimeSpanMillis = castorLayer.getCacheExpiryTimeSpanMillis() == null ? Long.MAX_VALUE :
        	CastorUtils.getMaximumMillisCastorCalendarTimeSpan(castorLayer.getCacheExpiryTimeSpanMillis());
        
		// In both forms the toolTipAvailable flag is passed to WmsTileFactoryInfo where
		// addWmsLayers passes the server's queryable flag.
		if (choice.getWmsLayerComplexTypeChoiceSequence() != null) {
			WmsLayerComplexTypeChoiceSequence sequence = choice.getWmsLayerComplexTypeChoiceSequence();
			boolean transparent = sequence.getWmsImageOptionsGroup() != null && 
		        	sequence.getWmsImageOptionsGroup().getTransparent();
			String wmsVersion = getWmsVersion(sequence.getWmsVersionOptionsGroup());
			TileFactoryInfo info = new WmsTileFactoryInfo(getWmsBaseUrl(sequence.getUrl()), wmsVersion,
					null, null, sequence.getWmsLayerName(), toWmsImageFormat(sequence.getWmsImageOptionsGroup()),
					transparent, sequence.getToolTipAvailable(), getVendorParameters(sequence.getWmsVendorParametersGroup()));
			TileServerLayer layer = createTileServerLayer(layerId, layerName, info, 
					sequence.getUrl(), sequence.getScaleRange(), new File(sequence.getCacheDir()), transparent, 8, cacheExpiryTimeSpanMillis);
			setLayerVisibility(layer, !sequence.hasVisible() || sequence.getVisible(), applyUserSettings);
			return layer;			
		} else {
			// The connection must appear earlier in the map file; createWmsConnections has already
			// built all connections before any layer is created.
			WmsLayerComplexTypeChoiceSequence2 sequence = choice.getWmsLayerComplexTypeChoiceSequence2();		
			WmsConnection connection = wmsConnectionMap.get(sequence.getConnectionId());
			if (connection == null) {
				log.error("Config.Error: Can not find wms connection " +
						sequence.getConnectionId() +
						", define connections before the layers in the map xml\n" + file);			
				return null;
			}
			boolean transparent = sequence.getWmsImageOptionsGroup() != null &&
				sequence.getWmsImageOptionsGroup().getTransparent();
			Map<String,String> vendorParameters = 
				getVendorParameters(sequence.getWmsVendorParametersGroup());
			String imageFormat = toWmsImageFormat(sequence.getWmsImageOptionsGroup());
			String[]  layerNames = sequence.getWmsLayerName();
            String wmsVersion = getWmsVersion(sequence.getWmsVersionOptionsGroup());
			TileFactoryInfo info = new WmsTileFactoryInfo(getWmsBaseUrl(connection.getUrl()), wmsVersion,
					connection.getUser(), connection.getPassword(), layerNames, imageFormat,
					transparent, sequence.getToolTipAvailable(), vendorParameters);
			// Several layers can share one connection because each gets its own subdirectory from
			// its layer names and rendering options.
			File layerCacheDir = getLayerCacheDir(connection.getCacheDir(), layerNames, 
					imageFormat, transparent, vendorParameters);
			TileServerLayer layer = createTileServerLayer(layerId, layerName, info,
					connection.getUrl(), sequence.getScaleRange(), layerCacheDir, transparent, 8, cacheExpiryTimeSpanMillis);
			setLayerVisibility(layer, !sequence.hasVisible() || sequence.getVisible(), applyUserSettings);
			return layer;
		}
	}

    /**
     * Without a configured version "1.1.1" is used; the enum's toString gives the version text.
     */
    private static String getWmsVersion(WmsVersionOptionsGroup wmsVersionOptionsGroup) {
        return wmsVersionOptionsGroup != null && wmsVersionOptionsGroup.getWmsVersion() != null ?
                wmsVersionOptionsGroup.getWmsVersion().toString() : "1.1.1";
    }

    /**
     * Returns an empty immutable map when no group is configured. Each call builds a new map.
     */
    private static Map<String, String> getVendorParameters(WmsVendorParametersGroup castorVendorParametersGroup) {
		if (castorVendorParametersGroup == null)
			return Collections.emptyMap();
		// ordered map, the vendor parameters keep their configured order
		Map<String, String> vendorParametersMap = new LinkedHashMap<String, String>(castorVendorParametersGroup.getVendorParameterCount());		
		for (int i=0, count=castorVendorParametersGroup.getVendorParameterCount(); i<count; i++) {
			WmsVendorParameterComplexType vendorParameter = castorVendorParametersGroup.getVendorParameter(i);
			vendorParametersMap.put(vendorParameter.getName(), vendorParameter.getValue());
		}
		return vendorParametersMap;
	}

	/**
	 * Picks the image MIME type. No options gives JPEG; options without a format give PNG when
	 * transparent and JPEG otherwise; JPG with transparent=true logs an error but still gives
	 * JPEG.
	 */
	private static String toWmsImageFormat(WmsImageOptionsGroup castorWmsImageOptionsUnbound) {
		if (castorWmsImageOptionsUnbound == null)
			return "image/jpeg"; //default
		WmsImageFormatStringType imageFormat = castorWmsImageOptionsUnbound.getImageFormat();
		if (imageFormat == null)
			return castorWmsImageOptionsUnbound.getTransparent() ? "image/png" : "image/jpeg";
		if (imageFormat == WmsImageFormatStringType.JPG) {
			if (castorWmsImageOptionsUnbound.getTransparent())
				log.error("Config.Error: WMS layer. JPG image format can not be specified in combination with transparent=true");
			return "image/jpeg";
		}
		if (imageFormat == WmsImageFormatStringType.GIF)
			return "image/gif";
		if (imageFormat == WmsImageFormatStringType.PNG)
			return "image/png";
		throw new RuntimeException("schema changed");
	}

	/**
	 * Shared by the OpenStreetMap and WMS layers. Properties are keyed by name, which also becomes
	 * the prettyName. The cache dir must be absolute, checked before the layer is created.
	 */
	private static TileServerLayer createTileServerLayer(String id, String name, TileFactoryInfo info,
            String url, ScaleRange scaleRange, File cacheDir, boolean withAlpha, 
            int maxZoomLevel, long cacheExpiryTimeSpanMillis) throws IOException, ValidationException {
        Properties properties = new Properties();
        properties.setProperty(name + ".prettyName", name);
        // A relative cache dir would depend on the working directory of the process, so it is
        // refused with ValidationException.
        if (!cacheDir.isAbsolute() )
            throw new ValidationException("Absolute path required for cache dir\n" + cacheDir);
        TileServerLayer tileLayer = new TileServerLayer(info, url, withAlpha, cacheDir, maxZoomLevel);
        tileLayer.setProperties(name, properties);
		// Scales are inverted as in createBitmapLayerFromCastor: "1:50000" becomes 50000.0 on the
		// layer.
		if (scaleRange != null && scaleRange.getMinScale() != null)
        	tileLayer.setMinScale(1d / createScaleFromCastor(scaleRange.getMinScale()));
		if (scaleRange != null && scaleRange.getMaxScale() != null)
        	tileLayer.setMaxScale(1d / createScaleFromCastor(scaleRange.getMaxScale()));
        tileLayer.setTileExpiryTimeSpanMillis(cacheExpiryTimeSpanMillis);
        return tileLayer;
    }

    /**
     * Resolves the layer datum, charset and DBF time zone, looks up the shapes resource, warns
     * when attributes are used without a DBF file, and then builds the layer with
     * createShapeLayerFromCastor. A missing shape file gives null.
     */
    private static Layer createEsriShapeLayerFromCastor(EsriShapeLayerComplexType castorLayer, GeoDatum datum,
                                                       ConfigFile file, MapLayerResources mapLayerResources,
                                                       ConfigFileSelection<IconDescriptor> mapLayerIcons,
                                                       boolean applyUserSettings, RegionConfig regionConfig)
            throws ValidationException {
        // Can be null when the choice says a projection file is available; that null datum is
        // passed on to getShapesResource.
        GeoDatum shapeLayerDatum = getLayerGeoDatum(castorLayer, datum);
        ShapeLayerElements castorShapeLayerElements = castorLayer.getShapeLayerElements();
        Charset charSet = DataStoreCastorUtils.getCharSet(file, castorShapeLayerElements == null ? null : castorShapeLayerElements.getCharset());
        ShapeLayerElementsSequence2 castorSequence2 = castorLayer.getShapeLayerElements().getShapeLayerElementsSequence2();
        // Date values in the DBF default to GMT; a configured time zone offset is converted by
        // CastorUtils.
        TimeZone dbfTimeZone = castorSequence2 == null || castorSequence2.getTimeZoneOffset() == null  ? TimeZoneUtils.GMT :
        		CastorUtils.createTimeZoneFromCastor(null,castorSequence2.getTimeZoneOffset());

        String shapeLayerFile = castorLayer.getFile();
        // The resource is looked up with the datum, charset and time zone, so the same file read
        // with different settings is a different request to the resources.
        AttributedShapesResource shapesResource = mapLayerResources.getShapesResource(shapeLayerFile, shapeLayerDatum, charSet, dbfTimeZone, file);
        if (shapesResource == null) {
            log.error("Config.Error: Can not find " + FileUtils.getPathWithOtherExtension(shapeLayerFile, "shp") + '\n' + file);
            return null;
        }

        // Each of these features reads shape attributes, as the warning below spells out: a '%' in
        // label or tooltip, date-time attributes, select by map item, and class breaks.
        boolean dbRequired = castorShapeLayerElements != null && 
        		castorShapeLayerElements.getShapeLayerElementsSequence() != null &&
        		castorShapeLayerElements.getShapeLayerElementsSequence().getLabel() != null &&
                castorShapeLayerElements.getShapeLayerElementsSequence().getLabel().contains("%");
        dbRequired |= castorShapeLayerElements != null && castorShapeLayerElements.getToolTip() != null && castorShapeLayerElements.getToolTip().contains("%");
        dbRequired |= castorShapeLayerElements != null && castorShapeLayerElements.getShapeLayerElementsSequence2() != null;
        dbRequired |= castorShapeLayerElements != null && castorShapeLayerElements.getShapeLayerElementsChoice() != null;
        dbRequired |= castorShapeLayerElements != null && castorShapeLayerElements.getShapeLayerElementsSequence3() != null;
        
        // Warns only when a geometry file (shp or sll) exists but neither a dbf nor a dbz file
        // does; the layer is still created without its attribute features.
        if (dbRequired && shapeLayerFile != null) {
            ConfigFile shpFile = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(shapeLayerFile, "shp"));
            ConfigFile sllFile = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(shapeLayerFile, "sll"));
            ConfigFile dbfFile = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(shapeLayerFile, "dbf"));
            ConfigFile dbzFile = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(shapeLayerFile, "dbz"));
            if (dbfFile == null && dbzFile == null && (shpFile != null || sllFile != null))
                log.warn("LocalDataStore.Warn: " +
                        " Dbf file is required when using attributes in tooltip, select by map item, " +
                        " dateTime or using class breaks " + shapeLayerFile);

        }
        
        return createShapeLayerFromCastor(castorLayer.getId(),
                castorLayer.getName() == null ? castorLayer.getId() : castorLayer.getName(),
                castorShapeLayerElements, file, mapLayerIcons, shapesResource, applyUserSettings, regionConfig);
    }

    /**
     * Layer datum rule: no choice or no geoDatum gives the map datum, a named geoDatum gives that
     * datum, and projectionFileAvailable gives null.
     */
    private static GeoDatum getLayerGeoDatum(EsriShapeLayerComplexType castorLayer, GeoDatum datum) {
    	EsriShapeLayerComplexTypeChoice choice = castorLayer.getEsriShapeLayerComplexTypeChoice();
        if (choice == null) {
            return datum;
        } else if (choice.getProjectionFileAvailable()) {
            return null;
        } else if (choice.getGeoDatum() == null) {
            return datum;
        } else {
            GeoDatum layerDatum =  GeoDatum.get(choice.getGeoDatum());
            assert  layerDatum != null;
            return layerDatum;
        }
    }

    /**
     * Builds a shape layer from a GIS server connection. Shapes come from a cached resource built
     * from the connection, the server layer id, the shape type and the text constraints. Both the
     * connection and the mapLayersCacheDir cache factory are required; without either the layer is
     * null.
     */
    private static Layer createServerShapeLayerFromCastor(ServerShapeLayerComplexType castorLayer, ConfigFile configFile,
                                                          ConfigFileSelection<IconDescriptor> mapLayerIcons,
                                                          Map<String, GeoToolsConnectionFactory> connectionFactoryMap,
                                                          boolean applyUserSettings, RegionConfig regionConfig)
            throws ValidationException {
        GeoToolsConnectionFactory geoToolsConnectionFactory = connectionFactoryMap.get(castorLayer.getConnectionId());
        if (geoToolsConnectionFactory == null) {
            log.error("Config.Error:  Can not find gis connection " +
                                  castorLayer.getConnectionId() + '\n' + configFile);
            return null;
        }

        // The cached shapes resource factory is only present when the mapLayersCacheDir global
        // property is set, so server shape layers need it just like WMS connections.
        CachedShapesResourceFactory cachedShapesResourceFactory = FewsInstance.getCachedShapesResourceFactory();
        if (cachedShapesResourceFactory == null) {
            log.error("Config.Error:  Global property  mapLayersCacheDir, required for gis connections\n" + configFile);
            return null;
        }

        // cached shape resource
        ShapeType shapeType = castorLayer.getShapeType() == null
                    ? null :
                    ShapeType.get(castorLayer.getShapeType().toString());
        // The builder gets the connection factory and the server layer id, so two layers on the
        // same server layer with different constraints are separate builders.
        CachedShapesResource shapesResource = cachedShapesResourceFactory.create(new GeoToolsShapesCacheBuilder(
                geoToolsConnectionFactory, castorLayer.getLayerId(), shapeType,
                getShapeAttributeTextEqualsConstraints(castorLayer)));

        return createShapeLayerFromCastor(castorLayer.getId(),
                castorLayer.getName() == null ? castorLayer.getId() : castorLayer.getName(),
                castorLayer.getShapeLayerElements(), configFile, mapLayerIcons, (AttributedShapesResource) shapesResource,
                applyUserSettings, regionConfig);
    }

    /**
     * Constraints are kept in configured order, keyed by attribute id; a repeated id keeps its
     * first position but takes the last value.
     */
    private static Map<String,String> getShapeAttributeTextEqualsConstraints(ServerShapeLayerComplexType castorLayer) {
    	if (castorLayer.getAttributeTextEqualsConstraintCount() == 0)
        	return Collections.<String,String>emptyMap();
    	Map<String,String> constraints = new LinkedHashMap<String, String>(castorLayer.getAttributeTextEqualsConstraintCount());
        for (int i = 0, count = castorLayer.getAttributeTextEqualsConstraintCount(); i < count; i++) {
        	ShapeAttributeTextEqualsComplexType constraintCastor = castorLayer.getAttributeTextEqualsConstraint(i);
        	constraints.put(constraintCastor.getId(), constraintCastor.getEquals());
        }
		return constraints;
	}

	/**
	 * Shared by file and server shape layers. All settings are collected as properties under
	 * layerId as prefix, with layerName only as prettyName, and applied in one setProperties call
	 * at the end; a few settings go to the layer directly.
	 */
	private static Layer createShapeLayerFromCastor(String layerId, String layerName,
	                                                ShapeLayerElements castorShapeLayerElements,
	                                                ConfigFile file, ConfigFileSelection<IconDescriptor> icons,
	                                                AttributedShapesResource shapesResource,
                                                                      boolean applyUserSettings,
                                                                      RegionConfig regionConfig)
	            throws ValidationException {
	    ShapeResourceLayer layer = new ShapeResourceLayer(shapesResource);
	    // Runs first; an unknown relation or attribute there is only logged, and the layer is
	    // still built.
	    parseMapSelectTool(castorShapeLayerElements.getShapeLayerElementsChoice(), layerId, file, layer, regionConfig);
	
	
	    // Keys use layerId, not layerName, and setName(layerId) below uses the same id, so the
	    // layer reads these keys back.
	    Properties properties = new Properties();
	    properties.setProperty(layerId + ".prettyName", layerName);
	
	
	    // Label settings apply only when the label sequence is present; each optional attribute is
	    // written only when configured, so the layer's own defaults remain otherwise.
	    if (castorShapeLayerElements.getShapeLayerElementsSequence() != null) {
	        ShapeLayerElementsSequence sequence = castorShapeLayerElements.getShapeLayerElementsSequence();
	        properties.setProperty(layerId + ".label", sequence.getLabel());
	
	        if (sequence.hasLabelFontSize())
	            properties.setProperty(layerId + ".labelFontSize", TextUtils.toString(sequence.getLabelFontSize()));
            if (sequence.getLabelFontColor() != null)
            	properties.setProperty(layerId + ".labelFontColor", parseColorProperty(sequence.getLabelFontColor()));
            if (sequence.getLabelBackgroundColor() != null)
            	properties.setProperty(layerId + ".labelBackgroundColor", parseColorProperty(sequence.getLabelBackgroundColor()));
            if (sequence.hasLabelOpaqueness())
            	properties.setProperty(layerId + ".labelOpaqueness", TextUtils.toString(sequence.getLabelOpaqueness()));
            if (sequence.getLabelBorderColor() != null)
            	properties.setProperty(layerId + ".labelBorderColor", parseColorProperty(sequence.getLabelBorderColor()));
	            
	
	
	        // A label either follows the line, or is placed from two attributes that give its X
	        // and Y.
	        if (sequence.getShapeLayerElementsSequenceChoice() != null) {
	            ShapeLayerElementsSequenceChoice choice = sequence.getShapeLayerElementsSequenceChoice();
	            if (choice.hasLabelAtLine()) {
	                properties.setProperty(layerId + ".labelAtLine", Boolean.toString(choice.getLabelAtLine()));
	            } else {
	                ShapeLayerElementsSequenceChoiceSequence labelXY = choice.getShapeLayerElementsSequenceChoiceSequence();
	                properties.setProperty(layerId + ".labelXAttribute", labelXY.getLabelXAttribute());
	                properties.setProperty(layerId + ".labelYAttribute", labelXY.getLabelYAttribute());
	            }
	        }
	
	    }
	
	    // The tooltip text is passed through unchanged.
	    if (castorShapeLayerElements.getToolTip() != null)
	        properties.setProperty(layerId + ".toolTip", castorShapeLayerElements.getToolTip());
	
	    // Always written: without a configured fill color the layer gets
	    // ColorUtils.TRANSPARENT_COLOR, formatted as 8 hex digits.
	    Color fillColor = getFillColor(castorShapeLayerElements);
		properties.setProperty(layerId + ".fillColor", formatColor(fillColor));
	
	    // Date handling needs the date format and both attribute names; getDateFormat may give
	    // null after logging an invalid pattern.
	    ShapeLayerElementsSequence2 dbfSequence = castorShapeLayerElements.getShapeLayerElementsSequence2();
	    if (dbfSequence != null) {
	    	layer.setDateFormat(getDateFormat(file, dbfSequence));
	    	layer.setStartDateTimeAttributeName(dbfSequence.getStartDateTimeAttributeName());
	    	layer.setEndDateTimeAttributeName(dbfSequence.getEndDateTimeAttributeName());
	    }
	
	
	    // Class breaks come from the inline group with icons; only the attribute name ties them to
	    // the shapes.
	    ShapeLayerElementsSequence3 classBreakSequence = castorShapeLayerElements.getShapeLayerElementsSequence3();
	    if (classBreakSequence != null) {
	    	layer.setClassBreaks(createClassBreaksFromCastor(classBreakSequence.getClassBreaks().getClassBreaksGroup(),
	    			null, icons));
	    	layer.setClassBreakAttributeName(classBreakSequence.getClassBreaksAttributeName());
	    }
	
	    Color lineColor;
	    ShapeLayerElementsChoice2 choice2 = castorShapeLayerElements.getShapeLayerElementsChoice2();
	    if (choice2 == null) {
	        // Needs both the fill color and the class breaks set above. Without a configured line
	        // color, shapes with neither fill nor class breaks get the default line color and all
	        // other shapes get transparent lines. The == test compares object identity with
	        // TRANSPARENT_COLOR.
	        lineColor = fillColor == ColorUtils.TRANSPARENT_COLOR && layer.getClassBreaks() == null ?
	                PredefinedColor.DEFAULT_LINE.getColor() : ColorUtils.TRANSPARENT_COLOR;
	    } else {
	        lineColor = choice2.getLineColor() != null ?
	                DataStoreCastorUtils.createColorFromCastor(choice2.getLineColor()) :
	                DataStoreCastorUtils.createColorFromCastor(choice2.getLineRgbColor());
	    }
		// Both named and RGB line colors end up as an 8-digit hex string under ".lineColor".
		properties.setProperty(layerId + ".lineColor", formatColor(lineColor));
	    if (castorShapeLayerElements.getLinePattern() != null)
	        properties.setProperty(layerId + ".linePattern", castorShapeLayerElements.getLinePattern().toString());
	    if (castorShapeLayerElements.hasLineDashLength())
	        properties.setProperty(layerId + ".lineDashLength", Integer.toString(castorShapeLayerElements.getLineDashLength()));
	    if (castorShapeLayerElements.hasLineDotLength())
	        properties.setProperty(layerId + ".lineDotLength", Integer.toString(castorShapeLayerElements.getLineDotLength()));
	    if (castorShapeLayerElements.hasLineGapLength())
	        properties.setProperty(layerId + ".lineGapLength", Integer.toString(castorShapeLayerElements.getLineGapLength()));
	
	    // Points use either a pixel size property or an icon image set on the layer; getIcon gives
	    // null when the icon can't be found or read.
	    if (castorShapeLayerElements.getShapeLayerElementsChoice4() != null) {
	
	        if (castorShapeLayerElements.getShapeLayerElementsChoice4().hasPointSize()) {
	            properties.setProperty(layerId + ".pointSize", String.valueOf(castorShapeLayerElements.getShapeLayerElementsChoice4().getPointSize()));
	        } else {
	            layer.setPointImage(getIcon(icons, castorShapeLayerElements.getShapeLayerElementsChoice4().getPointIconId(), file));
	        }
	    }
	
	    // Same inversion as for bitmap layers: a "1:n" scale is stored as n.
	    ScaleRange scaleRange = castorShapeLayerElements.getScaleRange();
	    if (scaleRange != null && scaleRange.getMinScale() != null)
	    	properties.setProperty(layerId + ".minScale", String.valueOf(1d / createScaleFromCastor(scaleRange.getMinScale())));
	    if (scaleRange != null && scaleRange.getMaxScale() != null)
	    	properties.setProperty(layerId + ".maxScale", String.valueOf(1d / createScaleFromCastor(scaleRange.getMaxScale())));

	
	    // Adds ".scales" and ".scalesLineWidths" when line widths are configured; setName and
	    // setProperties come after so these keys are included.
	    parseLineWidth(layerId, layerName, castorShapeLayerElements, file, properties);
	    layer.setName(layerId);
	    layer.setProperties(layerId, properties);
	    setLayerVisibility(layer, !castorShapeLayerElements.hasVisible() || castorShapeLayerElements.getVisible(), applyUserSettings);
	    return layer;
	}

	/**
	 * Converts a configured color into the 8-digit hex format that layer properties use.
	 */
	private static String parseColorProperty(String labelFontColor) throws ValidationException {
		Color color = DataStoreCastorUtils.createColorFromCastor(labelFontColor);
		return formatColor(color);
	}

    /**
     * Builds the DBF date parser with US locale and the configured offset or GMT. A pattern that
     * FastDateFormat rejects is logged and gives null.
     */
    private static FastDateFormat getDateFormat(ConfigFile file, ShapeLayerElementsSequence2 sequence2)
            throws ValidationException {
        TimeZone dateTimeZone = sequence2.getTimeZoneOffset() == null ? TimeZoneUtils.GMT :
        		CastorUtils.createTimeZoneFromCastor(null,sequence2.getTimeZoneOffset());
        // "yyyyMMdd" is given as the fallback pattern.
        String dbfDateTimePattern = TextUtils.intern(sequence2.getDateTimePattern(), "yyyyMMdd");
        try {
            return FastDateFormat.getInstance(dbfDateTimePattern, dateTimeZone, Locale.US, null);
        } catch (Exception e) {
            log.error("Config.Error: Invalid date time pattern " + dbfDateTimePattern + '\n' + file);
            return null;
        }
    }

    /**
     * Returns null, with an error logged, when the icon id is unknown or its image can't be read.
     */
    private static BufferedImage getIcon(ConfigFileSelection<IconDescriptor> icons, String id, ConfigFile file) {
        ConfigFile iconFile = icons.get(id);
        if (iconFile == null) {
            log.error("Can not find icon " + id + '\n' + file);
            return null;
        }
        try {
			// try-with-resources closes the stream even when reading fails; the outer catch turns
			// that failure into a logged null.
			try (InputStream is = iconFile.createInputStream()) {
				return ImageUtils.read(is, iconFile.getShortUrl());
			} 
        } catch (Exception e) {
            log.error("Can not read icon " + id + '\n' + file, e);
            return null;
        }
    }

	/**
	 * Fill color rule: no fill choice gives ColorUtils.TRANSPARENT_COLOR, otherwise the named
	 * color or the RGB color. A configured opaqueness then replaces the alpha, for example 40
	 * percent gives (int) (0.4 * 255) = 102.
	 */
	private static Color getFillColor(ShapeLayerElements castorShapeLayerElements) throws ValidationException {
		ShapeLayerElementsChoice3 elementChoice3 = castorShapeLayerElements.getShapeLayerElementsChoice3();
		Color fillColor;
		if (elementChoice3 == null) {
			fillColor = ColorUtils.TRANSPARENT_COLOR;
		} else {
			if (elementChoice3.getFillColor() != null)
				fillColor = DataStoreCastorUtils.createColorFromCastor(elementChoice3.getFillColor());
			else
				fillColor = DataStoreCastorUtils.createColorFromCastor(elementChoice3.getFillRgbColor());
		}
		// Applied even to the transparent default, so an opaqueness without a fill color still
		// changes the alpha of the fill.
		if (castorShapeLayerElements.hasOpaquenessPercentage())
			fillColor = ColorUtils.createAlphaColor(fillColor,
					(int) (castorShapeLayerElements.getOpaquenessPercentage() / 100.0 * 255));
		return fillColor;
	}

    /**
     * Sets up select by map item. The polygon selection flag is set first, then either the
     * location relation or the attribute equality is applied. An unknown relation or attribute is
     * logged and leaves that part unset.
     */
    private static void parseMapSelectTool(ShapeLayerElementsChoice castorChoice,
		String layerId, ConfigFile file, ShapeResourceLayer layer, RegionConfig regionConfig) {
	
	    if (castorChoice == null)
	        return;
	
	    // Set before the lookups, so it stays in effect even when they fail.
	    layer.setUseForPolygonSelection(castorChoice.getUsedBySelectByMapItemTool());
	
	    SelectByMapItemLocationRelationComplexType castorLocationRelation = castorChoice.getSelectByMapItemLocationRelation();
	    // A location relation takes precedence: once present, the attribute form is not looked at.
	    if (castorLocationRelation != null) {
	        String locationRelationId = castorLocationRelation.getRelationId();
	        if (regionConfig.getLocations().getRelations().get(locationRelationId) == null) {
	            log.error("Config.Error:" +
	                    "Unknown location relation specified " + locationRelationId + " for layer " + layerId + '\n' + file);
	            return;
	        }
	        layer.setSelectByMapItemLocationRelationId(locationRelationId);
	        layer.setSelectByMapItemLocationId(castorLocationRelation.getLocationId());
	        return;
	    }
	
	    // All attribute ids must be known; the first unknown id aborts, so no attribute
	    // definitions and no text are set.
	    SelectByMapItemAttributeEqualsComplexType castorAttributeEquals = castorChoice.getSelectByMapItemAttributeEquals();
	    if (castorAttributeEquals != null) {
	        String[] attributeIds = castorAttributeEquals.getAttributeId();
	        AttributeDef[] attributeDefs = new AttributeDef[attributeIds.length];
	        for (int i = 0; i < attributeIds.length; i++) {
	            String attributeId = attributeIds[i];
	            AttributeDef attributeDef = regionConfig.getAttributeDefs().get(attributeId);
	            if (attributeDef == null) {
	                log.error("Config.Error:" +
	                        "Unknown attribute specified " + attributeId + " for layer " + layerId + '\n' + file);
	                return;
	            }
	            attributeDefs[i] = attributeDef;
	        }
	        layer.setSelectByMapItemAttributeDef(attributeDefs);
	        layer.setSelectByMapItemAttributeEqualsText(castorAttributeEquals.getTextEquals());
	    }
	}

    /**
     * A stored user setting overrides the configured visibility. Settings are read from the
     * section "Properties for shapeLayer " plus the layer's marker, so the marker must be set
     * before this call.
     */
    private static void setLayerVisibility(Layer layer, boolean configVisibility, boolean useUserSettings) {
        if (useUserSettings) {
            String userSettingVisibility = UserSettings.getString(
                    "Properties for shapeLayer " + layer.getMarker(), "layerVisible", null);
            // Only an existing layerVisible entry triggers the override; the label setting alone
            // is never applied.
            if (userSettingVisibility != null) {
                if (layer instanceof LabelPainter) {
                    String userSettingLabelVisibility = UserSettings.getString(
                            "Properties for shapeLayer " + layer.getMarker(), "labelVisible", null);
                    if (userSettingLabelVisibility != null)
                        ((LabelPainter) layer).setLabelsVisible("true".equals(userSettingLabelVisibility));
                }
                // Only the exact text "true" makes the layer visible; any other stored value hides
                // it.
                layer.setVisible("true".equals(userSettingVisibility));
                return;
            }
        }
        layer.setVisible(configVisibility);
    }

    /**
	 * Configures the scale dependent line widths of the layer.<br>
	 * Handles both scale and maxScale defined line widths.
	 */
    private static void parseLineWidth(String layerId, String layerName, ShapeLayerElements castorShapeLayerElements,
	                                   ConfigFile file, Properties properties) throws ValidationException {
		// Converts each configured line width into a scale in the same form as
		// createScaleFromCastor returns: a maxScale m gives 1/(m - 2), a "1:n" scale gives 1/n,
		// and no scale gives 1. Values are narrowed to float on the way.
		if (castorShapeLayerElements.getLineWidthCount() == 0)
			return;
		LayerLineWidthComplexType[] castorElements = castorShapeLayerElements.getLineWidth();
		double[] scales = new double[castorElements.length];
		boolean useMaxScale = false;
		for (int i = 0; i < castorElements.length; i++) {
			LayerLineWidthComplexType element = castorElements[i];
			// Once any element uses maxScale, every width is expanded into two steps below.
			if (element.hasMaxScale()) {
				scales[i] = (float) (1d / (element.getMaxScale() - 2d));
                useMaxScale = true;
			} else if (element.getScale() != null) {
				scales[i] = (float) createScaleFromCastor(element.getScale());
			} else {
				// A single width without a scale is allowed and applies at scale 1; with more
				// widths an error is logged but 1 is still used.
				if (castorElements.length > 1)
					log.error("Config.Error: scale should be specified for line width when using multiple line widths for layer " +
							layerName + '\n'+ file);
				scales[i] = 1d;
			}
		}
        // sort scales ascending
		int[] indices = IntArrayUtils.create(0, scales.length - 1);
		// Sorts scales ascending and records the original positions in indices, so the widths can
		// be reordered to match.
		SortUtils.sort(scales, indices, 0, scales.length);
		double[] scaleLineWidths = new double[castorElements.length];
		for (int i = 0; i < castorElements.length; i++) {
            scaleLineWidths[i] = castorElements[indices[i]].getValue();
        }
        // After sorting, only equal neighbours can break the ascending order, so a failure here
        // means two widths share a scale; it is logged and both are kept.
        if (!DoubleArrayUtils.isAscending(scales))
			log.error("Config.Error: duplicate scale in line widths for layer " +
					layerName + '\n' + file);
        // with maxScale each line width gets a step just below and just above its scale
        if (useMaxScale) {
            // Each width i becomes two steps: up to 0.9999 times its scale the previous width
            // holds (1 for the first), from 1.001 times its scale its own width. Example: maxScale
            // 1002 and width 3 give scale 0.001, steps about 0.0009999 and 0.001001 with widths 1
            // and 3.
            double[] newScales = new double[castorElements.length * 2];
            double[] newScaleLineWidths = new double[castorElements.length * 2];
            double lastLineWidth = 1d;
            for (int i = 0; i < scaleLineWidths.length; i++) {
                newScales[i * 2] = 0.9999f * scales[i];
                newScales[i * 2 + 1] = 1.001f * scales[i];
                newScaleLineWidths[i * 2] = lastLineWidth;
                newScaleLineWidths[i * 2 + 1] = scaleLineWidths[i];
                lastLineWidth = scaleLineWidths[i];
            }
            scales = newScales;
            scaleLineWidths = newScaleLineWidths;
        }
		// The properties hold inverted scales. Example: "1:10000" width 3 and "1:50000" width 1
		// sort to scales 2e-5 and 1e-4, written as about 50000 and 10000 with widths 1.0 and 3.0;
		// the float narrowing makes the inverses inexact.
		double[] inverseScales = new double[scales.length];
		for (int i = 0; i < scales.length; i++) {
            inverseScales[i] = 1 / scales[i];
        }
		// Both lists are joined with spaces and stay in the same order, so the i-th scale belongs
		// to the i-th line width.
		properties.setProperty(layerId + ".scales", TextUtils.join(DoubleArrayUtils.box(inverseScales), ' '));
		properties.setProperty(layerId + ".scalesLineWidths", TextUtils.join(DoubleArrayUtils.box(scaleLineWidths), ' '));
	}

	/**
	 * Resolves a map layer file name to a config file. Files that are not external are returned
	 * directly. External files are copied into the map cache when caching is enabled and the copy
	 * is returned. A file that isn't configured can still come from an existing cache copy. Null
	 * means not available.
	 */
	public static ConfigFile getMapResource(ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, String mapLayerFile, ConfigFile configFile) {
        ConfigFile mapFile = mapLayerFiles.get(mapLayerFile);
        // Only external files take part in caching; regular config files are always returned here.
        if (mapFile != null && !mapFile.isExternalFile()) 
        	return mapFile;
        
    	File mapCacheFile = getMapCacheFile(mapLayerFile, configFile);
    	// The file is not among the configured map layer files: a cache copy from an earlier run
    	// is used with a warning, as long as caching is enabled.
    	if (mapFile == null) {
    		if (mapCacheFile != null && mapCacheFile.exists()) {
    			log.warn("Config.Warn:Can not synchronise cache file with original map layer file " +
        				mapLayerFile + " specified in\n" + configFile);
    			return new ConfigFile(mapCacheFile, ConfigType.MAP_LAYER);
    		}
    		return null;
    	} else {
        	// Without a cache location the external file is used directly.
        	if (mapCacheFile == null) {
        		return mapFile;
        	} else {
            	validateCacheDir(mapCacheFile.getParentFile());
        		try {
					validateCacheFile(mapFile.getFile(), mapCacheFile);
					return new ConfigFile(mapCacheFile, ConfigType.MAP_LAYER);
				} catch (IOException e) {
					log.error("MapCache.Error: Can not create map cache file " +
		    				mapCacheFile + " from " + mapFile + '\n' + mapFile + '\n' + 
		    				ExceptionUtils.getMessage(e) + '\n' + configFile, e);
		    		return null;
				}
        	}
    	}
	}

    /**
     * A directory that can't be created sets mapCacheDirError, which turns off caching for later
     * calls; the current call still tries to write its cache file and fails there.
     */
    private static void validateCacheDir(File mapCacheDir) {
        try {
			FileUtils.ensureDirExists(mapCacheDir);
		} catch (IOException e) {
			log.error("MapCacheDir.Error: Can not create map cache dir " + mapCacheDir, e);
			mapCacheDirError = true;
		}
	}

    /**
     * Gives the cache file for a map layer file, or null when caching is off: after an earlier
     * error, without the mapLayersCacheDir property, or with a relative path for it.
     */
    public static File getMapCacheFile(String mapLayerFile, ConfigFile configFile) {
        if (mapCacheDirError)
        	return null;
        File mapCacheDir = GlobalProperties.getFile("mapLayersCacheDir");
        if (mapCacheDir == null)
            return null;
        if (!mapCacheDir.isAbsolute()) {
        	log.error("Config.Error: Specify absolute path for global property mapLayersCacheDir and not " + 
        			mapCacheDir + '\n' + configFile);
        	mapCacheDirError = true;
            return null; 
        }
		// The whole relative path becomes one file name, with invalid characters replaced by '_',
		// so files in different subdirectories stay apart in the single flat cache dir.
		String cacheFileName = FileUtils.replaceInvalidFileNameChars(mapLayerFile, '_');
        return new File(mapCacheDir, cacheFileName);
    }

	/**
     * Copies the map file to the cache file when their last modified times differ.<br>
     * The cache file gets the last modified time of the map file.
	 * @param mapFile the original map layer file
	 * @param mapCacheFile the cache file
     * @throws IOException when the cache file can not be created
	 */
	private static void validateCacheFile(File mapFile, File mapCacheFile) throws IOException {
    	// A cache file whose modified time matches the source within FileUtils' tolerance counts
    	// as current and is not copied again.
    	if (FileUtils.lastModifiedApproximatelyEquals(mapFile, mapCacheFile))
    		return;
        if (log.isInfoEnabled())
            log.info("MapCache.Info: Create new cache file for " + mapFile);
        // The copy goes to a temporary file first and is moved into place afterwards, so the cache
        // name never refers to a partly written file. When ".temp" can't be created, numbered
        // names ".temp0", ".temp1" and so on are tried.
        File tempCacheFile = new File(mapCacheFile + ".temp");
        for (int i = 0; i < 100 && !tempCacheFile.createNewFile(); i++) {
        	tempCacheFile = new File(mapCacheFile + ".temp" + i);
        }
        // None of the temporary names could be created, so no copy is attempted.
        if (!tempCacheFile.exists()) {
        	throw new IOException("Failed to create cache file");
        }
        // The modified time is copied before the move, so the next call's timestamp check finds
        // the cache file current. The finally block removes the temporary file when any step
        // fails.
        try {
			FileUtils.copy(mapFile, tempCacheFile);
			FileUtils.setLastModified(tempCacheFile, mapFile.lastModified());
			FileUtils.deleteIfExists(mapCacheFile);
			FileUtils.move(tempCacheFile, mapCacheFile, StandardCopyOption.ATOMIC_MOVE);
		} finally {
			FileUtils.deleteIfExists(tempCacheFile);
		}
    	// Checks the result: if the timestamps still differ, the copy is reported as failed and
    	// getMapResource returns null.
    	if (FileUtils.lastModifiedApproximatelyEquals(mapFile, mapCacheFile))
    		return;
    	throw new IOException("Failed to create cache file");
	}

    /**
     * Parses a "1:n" scale into 1/n; the text must be non-null, start with "1:" and be at least
     * three characters long. Example: "1:25000" gives 4.0E-5. "1:0" and "1:abc" give
     * ValidationException.
     */
    public static double createScaleFromCastor(String scale) throws ValidationException {
    	Arguments.require.notNullAnd(String::startsWith, "1:", scale).min(3, scale.length());
        try {
			// Everything after "1:" must be a plain int; a NumberFormatException is wrapped as
			// ValidationException.
			int divisor = Integer.parseInt(scale.substring(2));
			if (divisor == 0)
		        throw new ValidationException("scale should start with 1: followed by an positive integer " + scale);
			return 1d / divisor;
        } catch (NumberFormatException e) {
            throw new ValidationException(e);
        }
    }
    
    /**
     * getRGB packs alpha, red, green and blue into one int. Colors with an alpha of 128 or more
     * already give eight hex digits, for example opaque red gives "ffff0000"; smaller alphas are
     * padded with zeros, so fully transparent black gives "00000000".
     */
    private static String formatColor(Color color) {
    	return TextUtils.padLeft(Integer.toHexString(color.getRGB()), 8, '0');
	}

    /**
     * Ids prefer the id, then the name, then the given default.
     */
    private static String getExtentIdFromCastor(GeoMapExtentComplexType castorMapExtent, String defaultId) {
        if (castorMapExtent.getId() != null)
            return castorMapExtent.getId();
        else if (castorMapExtent.getName() != null)
            return castorMapExtent.getName();
        return defaultId;
    }

    /**
     * Names prefer the name, then the id, then the given default, the opposite order to
     * getExtentIdFromCastor.
     */
    private static String getExtentNameFromCastor(GeoMapExtentComplexType castorMapExtent, String defaultName) {
        if (castorMapExtent.getName() != null)
            return castorMapExtent.getName();
        else if (castorMapExtent.getId() != null)
            return castorMapExtent.getId();
        return defaultName;
    }
    
    /**
     * Extent coordinates are in the units of the given datum; createXYZ converts the top-left and
     * bottom-right corners to latitude and longitude, which OMRect gets as floats.
     */
    private static OMRect createExtentFromCastor(GeoMapExtentComplexType castorMapExtent, GeoDatum geoDatum) throws ValidationException {
        double top = parseMapExtentCoordinate(castorMapExtent.getTop());
        double left = parseMapExtentCoordinate(castorMapExtent.getLeft());
        double right = parseMapExtentCoordinate(castorMapExtent.getRight());
        double bottom = parseMapExtentCoordinate(castorMapExtent.getBottom());
        GeoPoint topLeft = geoDatum.createXYZ(left, top, 0);
        GeoPoint bottomRight = geoDatum.createXYZ(right, bottom, 0);
        return new OMRect((float) topLeft.getLatitude(), (float) topLeft.getLongitude(),
                (float) bottomRight.getLatitude(), (float) bottomRight.getLongitude(), 0);
    }

    /**
     * Wraps a parse failure as ValidationException with the offending value.
     */
    private static double parseMapExtentCoordinate(String coordinate) throws ValidationException {
        try {
            return TextUtils.parseDouble(coordinate);
        } catch (NumberFormatException e) {
            throw new ValidationException("Config.Error: Value " + coordinate + 
                    " specified for geo map extent " +  coordinate + " is not a double");
        }
    }

    /**
     * Inline class breaks without icons; a null argument fails when its group is read.
     */
    public static ClassBreaks createClassBreaksFromCastor(ClassBreaksComplexType castorBreaks, String unit) throws ValidationException {
    	return createClassBreaksFromCastor(castorBreaks.getClassBreaksGroup(), unit, null);
    }

    /**
     * Uses the inline class breaks when present, otherwise looks up the id in the time series
     * display options. Display options NONE means no display config exists, so an id can't be
     * resolved and configuration is refused. A found set with a visible unit is copied with the
     * given unit through newUnit.
     */
    public static ClassBreaks createClassBreaksFromCastor(ClassBreaksChoice castorBreakChoice, TimeSeriesDisplayOptions options, String unit, ConfigFileSelection<IconDescriptor> icons) throws ValidationException {
		if (castorBreakChoice.getClassBreaks() != null) {
			return createClassBreaksFromCastor(castorBreakChoice.getClassBreaks().getClassBreaksGroup(), unit, icons);
    	} else if (options == TimeSeriesDisplayOptions.NONE) {
    		 throw new ValidationException("When configuring a class break id you also have to configure SystemConfigFiles/TimeSeriesDisplayConfig.xml");
    	} else {
    		ClassBreaks classBreaks = options.getClassBreaks(castorBreakChoice.getClassBreaksId());
    		if (classBreaks == null) {
    			throw new ValidationException("Can not find class break id " + castorBreakChoice.getClassBreaksId() + " in " + options.getConfigFile());
    		} else if (classBreaks.isUnitVisible()) {
				return classBreaks.newUnit(unit);
    		} else {
    			return classBreaks;
    		}
    	}
    }

	/**
	 * Converts each choice with the same options, unit and icons; the result has the same length
	 * and order as the input.
	 */
	public static ClassBreaks[] createClassBreaksFromCastor(ClassBreaksChoice[] castorBreaks,
			TimeSeriesDisplayOptions options, String unit,
			ConfigFileSelection<IconDescriptor> icons) throws ValidationException {
        ClassBreaks[] classBreaks = new ClassBreaks[castorBreaks.length];
        for (int i = 0; i < castorBreaks.length; i++)
            classBreaks[i] = createClassBreaksFromCastor(castorBreaks[i], options, unit, icons);
		return classBreaks;
	}

	/**
	 * Arrow variant: an id without display options gives null instead of an error, and the found
	 * class breaks are returned without unit handling.
	 */
	public static ClassBreaks createClassBreaksFromCastor(ArrowClassBreaksChoice castorBreakChoice, TimeSeriesDisplayOptions options, String unit) throws ValidationException {
		if (castorBreakChoice.getArrowClassBreaks() != null) {
			return createClassBreaksFromCastor(castorBreakChoice.getArrowClassBreaks().getClassBreaksGroup(), unit, null);
    	} else if (options == TimeSeriesDisplayOptions.NONE) {
            return null;
    	} else {
    		ClassBreaks classBreaks = options.getClassBreaks(castorBreakChoice.getArrowClassBreaksId());
    		if (classBreaks != null) {
    			return classBreaks;
    		} else {
    			throw new ValidationException("Can not find class break id " + castorBreakChoice.getArrowClassBreaksId() + " in " + options.getConfigFile());
    		}
    	}
	}

    /**
     * Builds ClassBreaks in two passes: countBreaks sizes the arrays, then each group item fills
     * its slots through addSequence or addChoice, with j as the next free slot. Missing,
     * below-range and above-range colors default to transparent, and break values must rise
     * strictly.
     */
    public static ClassBreaks createClassBreaksFromCastor(ClassBreaksGroup classBreaksGroup, String unit, ConfigFileSelection<IconDescriptor> icons) throws ValidationException {

		// NaN stands for no rescale value.
		float rescaleAroundOrdinalValue = classBreaksGroup.hasRescaleAroundOrdinalValue() ? 
				classBreaksGroup.getRescaleAroundOrdinalValue() : Float.NaN;
        // A gradient sequence counts as one break per lower value, so the arrays are sized before
        // any slot is filled.
        int count = countBreaks(classBreaksGroup);
		float[] values = new float[count];
        Color[] colors = new Color[count];
        String[] labels = new String[count];
        int[] symbolSizes = new int[count];
        boolean[] colorSmoothing = new boolean[count];
        Icons theIcons = null;
        if (icons != null) {
        	theIcons = new Icons(icons, null);
        }
        Icon[] breakIcons = new Icon[count];

        // j advances by the number of slots each item fills; after the loop it equals count.
        int j = 0;
        for (int i = 0, count2 = classBreaksGroup.getClassBreaksGroupChoiceCount(); i < count2; i++) {
        	ClassBreaksGroupChoiceItem item = classBreaksGroup.getClassBreaksGroupChoice(i).getClassBreaksGroupChoiceItem();
        	ClassBreaksGroupChoiceSequence sequence = item.getClassBreaksGroupChoiceSequence();
            if (sequence != null)
                j = addSequence(values, colors, labels, colorSmoothing, symbolSizes, j, sequence);
            else
                j = addChoice(values, colors, labels, symbolSizes, colorSmoothing, breakIcons, j, item, theIcons);
        }

    	// When no break has a label, labels is passed as null instead of an array of nulls.
    	if (!ObjectArrayUtils.containsNonNull(labels))
            labels = null;

    	// Missing values are transparent unless a color is configured; a configured percentage
    	// then replaces the alpha, for example 25 gives (int) (0.25 * 255) = 63.
    	Color missingValueColor = classBreaksGroup.getMissingValueColor() == null ? ColorUtils.TRANSPARENT_COLOR :
			DataStoreCastorUtils.createColorFromCastor(classBreaksGroup.getMissingValueColor());
		if (classBreaksGroup.hasMissingValueOpaquenessPercentage()) {
			missingValueColor = ColorUtils.createAlphaColor(missingValueColor,
					(int) (classBreaksGroup.getMissingValueOpaquenessPercentage() / 100.0 * 255d));
		}

		// Values below the first break are transparent unless a belowRange color is set; the
		// opaqueness only applies when the sequence exists.
		ClassBreaksGroupSequence belowSequence = classBreaksGroup.getClassBreaksGroupSequence();
    	Color belowColor = belowSequence == null ? ColorUtils.TRANSPARENT_COLOR :
    		DataStoreCastorUtils.createColorFromCastor(belowSequence.getBelowRangeColor());
    	if (belowSequence != null && belowSequence.hasBelowRangeOpaquenessPercentage()) {
    		belowColor = ColorUtils.createAlphaColor(belowColor,
    				(int) (belowSequence.getBelowRangeOpaquenessPercentage() / 100d * 255d));
    	}

		// Same rule for values above the last break.
		ClassBreaksGroupSequence2 aboveSequence = classBreaksGroup.getClassBreaksGroupSequence2();
    	Color aboveColor = aboveSequence == null ? ColorUtils.TRANSPARENT_COLOR :
    		DataStoreCastorUtils.createColorFromCastor(aboveSequence.getAboveRangeColor());
    	if (aboveSequence != null && aboveSequence.hasAboveRangeOpaquenessPercentage()) {
    		aboveColor = ColorUtils.createAlphaColor(aboveColor,
    				(int) (aboveSequence.getAboveRangeOpaquenessPercentage() / 100d * 255d));
    	}

        // optimise symbol size
        if (IntArrayUtils.max(symbolSizes) == 12 && IntArrayUtils.min(symbolSizes) == 12) {
            // When every break uses 12, which is also the default size in addSequence and
            // addChoice, null is passed instead of the array.
            symbolSizes = null;
        }

		// Checked after the arrays are filled, so the values of gradient sequences and single
		// breaks are tested together in their final order.
		validateClassBreakValues(values);
		
		// A missing description becomes the empty string.
		return new ClassBreaks(values, colorSmoothing, colors, symbolSizes, labels, missingValueColor, 
				belowColor, aboveColor, classBreaksGroup.getUnitVisible(), rescaleAroundOrdinalValue, unit, 
				breakIcons , TextUtils.defaultIfNull(classBreaksGroup.getDescription(), ""));	
   }

	/**
	 * Break values must rise strictly. Example: 0, 1, 1 fails at the third value. A NaN anywhere
	 * after the first fails as well, because comparisons with NaN are false.
	 */
	private static void validateClassBreakValues(final float[] values) throws ValidationException {
        if (values.length == 0)         	// check if class break values are ascending
        	return;
        float value = values[0];
        for (int i=1; i<values.length; i++) {
        	if (!(values[i] > value))
        		throw new ValidationException("Invalid class break config, the lower value " +
        			values[i] + " should be larger than the previous lower value " + value);
        	value = values[i];
        }
	}

	/**
	 * Expands one gradient sequence into one break per lower value, starting at slot start, with
	 * colors interpolated by ColorUtils and the alpha and symbol size interpolated linearly.
	 * Returns the next free slot.
	 */
	private static int addSequence(float[] values, Color[] colors, String[] labels, 
			boolean[] colorSmoothing, int[] symbolSizes, int start,
	        ClassBreaksGroupChoiceSequence sequence) throws ValidationException {
		float[] lowerValues = sequence.getLowerValue();
		// The gradient has one color per lower value, from the lower color to the upper color.
		Color[] gradientColors = ColorUtils.getGradientColors( 
	                DataStoreCastorUtils.createColorFromCastor(sequence.getLowerColor()), 
	                DataStoreCastorUtils.createColorFromCastor(sequence.getUpperColor()), lowerValues.length);
		int lowerPercentage = sequence.hasLowerOpaquenessPercentage() ? sequence.getLowerOpaquenessPercentage() : 100;
		int upperPercentage = sequence.hasUpperOpaquenessPercentage() ? sequence.getUpperOpaquenessPercentage() : 100;
		// Alpha runs linearly from the lower to the upper percentage with integer division.
		// Example: 100 to 0 over 5 values gives 100, 75, 50, 25, 0 percent, which is alpha 255,
		// 191, 127, 63, 0.
		for (int i = 0; i < gradientColors.length; i++) {
			int percentage = lowerPercentage + (i * (upperPercentage - lowerPercentage) / (gradientColors.length - 1));
			int alpha = percentage * 255 / 100;
			gradientColors[i] = ColorUtils.createAlphaColor(gradientColors[i], alpha);
		}
	    // Colors must be copied before the loops below, because colorSmoothing reads colors at
	    // each slot.
	    ObjectArrayUtils.arraycopy(gradientColors, 0, colors, start, lowerValues.length);
	    FloatArrayUtils.arraycopy(lowerValues, 0, values, start, lowerValues.length);
		// Symbol sizes are interpolated only when both ends are given; otherwise every slot gets
		// the default 12.
		if (sequence.hasLowerSymbolSize() && sequence.hasUpperSymbolSize()) {
	        int lowerSymbolSize = sequence.getLowerSymbolSize();
	        int upperSymbolSize = sequence.getUpperSymbolSize();
	        for (int i = 0; i < lowerValues.length; i++) {
	            symbolSizes[start + i] = lowerSymbolSize + (i * (upperSymbolSize - lowerSymbolSize) / (lowerValues.length - 1));
		        colorSmoothing[start + i] = labels[start + i] == null && colors[start + i].getAlpha() > 0;
	        }
		} else {
	        for (int i = 0; i < lowerValues.length; i++) {
		        symbolSizes[start + i] = 12;
	            colorSmoothing[start + i] = labels[start + i] == null && colors[start + i].getAlpha() > 0;
	        }
		}
		// The returned index is the slot after the last one written.
		return start + lowerValues.length;
	}

	/**
	 * Fills a single break at slot j and returns j + 1. The item holds either a color element or a
	 * break element, both of the same complex type.
	 */
	private static int addChoice(float[] values, Color[] colors, String[] labels, 
			int[] symbolSizes, boolean[] colorSmoothing, Icon[] breakIcons, int j,
	        ClassBreaksGroupChoiceItem item, Icons icons) throws ValidationException {
		// Whichever element is present is used; the color element is checked first.
		ClassBreakComplexType classBreak = item.getColor() != null ? item.getColor() : item.getBreak();
		values[j] = classBreak.getLowerValue();
		String color = classBreak.getColor();
		Color color2 = color == null ? ColorUtils.TRANSPARENT_COLOR : DataStoreCastorUtils.createColorFromCastor(color);
		if (classBreak.hasOpaquenessPercentage()) {
			int alpha = (int) (classBreak.getOpaquenessPercentage() / 100d * 255);
			color2 = ColorUtils.createAlphaColor(color2, alpha);
		}
		colors[j] = color2;
		if (classBreak.hasSymbolSize())
			symbolSizes[j] = classBreak.getSymbolSize();
		else
			symbolSizes[j] = 12;
		labels[j] = classBreak.getLabel();
		// An explicit colorSmoothingEnabled wins; otherwise smoothing is on for breaks without a
		// label and with a color that is not fully transparent.
		if (classBreak.hasColorSmoothingEnabled()) {
			colorSmoothing[j] = classBreak.getColorSmoothingEnabled();
		} else {
		    colorSmoothing[j] = labels[j] == null && colors[j].getAlpha() > 0;
		}
		// Icons are resolved only when the caller passed icons; otherwise the icon slot stays
		// null.
		if (classBreak.getIcon() != null && icons != null) {
			breakIcons[j] = icons.get(classBreak.getIcon(), null, null);
		}
		j++;
		return j;
	}

	/**
	 * Counts the slots that createClassBreaksFromCastor fills: the number of lower values of each
	 * gradient sequence plus one per single break. Example: a 4-value sequence and two breaks give
	 * 6.
	 */
	private static int countBreaks(ClassBreaksGroup classBreaksGroup) {
		// determine nr of break values
        int count = 0;
        for (int i = 0, count2 = classBreaksGroup.getClassBreaksGroupChoiceCount(); i < count2; i++) {
            ClassBreaksGroupChoiceSequence sequence = classBreaksGroup.getClassBreaksGroupChoice(i)
            		.getClassBreaksGroupChoiceItem().getClassBreaksGroupChoiceSequence();
            if (sequence != null)
                count += sequence.getLowerValueCount();
            else
                count++;
        }
		return count;
	}

	/**
	 * Converts the grid plot configuration into one entry per coverage layer. The obsolete form,
	 * if present, is handled alone and returns right away. Otherwise data layers may give several
	 * entries each and quadtree layers give two. No choice gives an empty array.
	 */
	public static CoverageLayerTimeSeries[] createCoverageLayerTimeSeries(GridPlotComplexType castor, RegionConfig regionConfig, TimeZone timeZone, ConfigFile configFile) throws ValidationException {
        GridPlotComplexTypeChoice animatedLayerChoice = castor.getGridPlotComplexTypeChoice();
    	if (animatedLayerChoice == null)
    		return CoverageLayerTimeSeries.clasz.emptyArray();
    	List<CoverageLayerTimeSeries> list = new ArrayList<>();

		// Exactly one of the obsolete forms is used: value only, value with direction, or u and v,
		// checked in that order.
		ObsoleteTimeSeriesSetChoice obsoleteTimeSeriesSetChoice = animatedLayerChoice.getObsoleteTimeSeriesSetChoice();
    	if (obsoleteTimeSeriesSetChoice != null) {
    		if (obsoleteTimeSeriesSetChoice.getObsoleteTimeSeriesSetChoiceSequenceCount() > 0) {
    			addValueCoverageLayerTimeSeries(castor, regionConfig, timeZone, obsoleteTimeSeriesSetChoice, configFile, list);
			} else if (obsoleteTimeSeriesSetChoice.getObsoleteTimeSeriesSetChoiceSequence2Count() > 0) {
				addValueAndAngleCoverageLayerTimeSeries(castor, regionConfig, timeZone, obsoleteTimeSeriesSetChoice, configFile, list);
			} else {
				assert obsoleteTimeSeriesSetChoice.getObsoleteTimeSeriesSetChoiceSequence3Count() > 0;
				addUAndVCoverageLayerTimeSeries(castor, regionConfig, timeZone, obsoleteTimeSeriesSetChoice, configFile, list);
			}
	    	return CoverageLayerTimeSeries.clasz.newArrayFrom(list);
    	}

    	// Animated layer choices that are neither data layers nor quadtree layers, such as track
    	// and WMS layers, are skipped here.
    	for (int i = 0, count = animatedLayerChoice.getAnimatedLayerChoiceCount(); i < count; i++) {
    		AnimatedLayerChoice choice = animatedLayerChoice.getAnimatedLayerChoice(i);
    		if (choice.getDataLayer() != null)
    			list.addAll(createCoverageLayerTimeSeriesForDataLayer(choice.getDataLayer(), regionConfig, timeZone, configFile, castor.getId()));
    		else if (choice.getQuadTreeLayerSequence() != null) {
    			// A quadtree entry always gives two entries, water levels first and subgrid
    			// velocities second.
    			QuadTreeLayerSequence sequence = choice.getQuadTreeLayerSequence();
       			list.add(createCoverageLayerTimeSeriesForQuadtreeWaterLevelLayer(sequence.getQuadtreeWaterLevelsLayer(), regionConfig, timeZone, configFile, castor.getId()));
       			list.add(createCoverageLayerTimeSeriesForQuadtreeSubgridVelocitiesLayer(sequence.getQuadtreeSubgridVelocitiesLayer(), regionConfig, timeZone, configFile, castor.getId()));
    		}
    	}
    	return CoverageLayerTimeSeries.clasz.newArrayFrom(list);
	}
	
	/**
	 * Value-only obsolete form: all sets are converted and split together, and each resulting
	 * group becomes one entry without direction, u, v, sigma or z parameter.
	 */
	private static void addValueCoverageLayerTimeSeries(GridPlotComplexType castor,
			RegionConfig regionConfig, TimeZone timeZone,
			ObsoleteTimeSeriesSetChoice obsoleteTimeSeriesSetChoice,
			ConfigFile configFile, List<CoverageLayerTimeSeries> list) throws ValidationException {
		TimeSeriesSetComplexType[] castorTimeSeriesSets = new TimeSeriesSetComplexType[obsoleteTimeSeriesSetChoice.getObsoleteTimeSeriesSetChoiceSequenceCount()];
		for (int i = 0; i < obsoleteTimeSeriesSetChoice.getObsoleteTimeSeriesSetChoiceSequenceCount(); i++) {
			castorTimeSeriesSets[i] = obsoleteTimeSeriesSetChoice
					.getObsoleteTimeSeriesSetChoiceSequence(i)
					.getObsoleteTimeSeriesSetChoiceSequenceItem()
					.getTimeSeriesSet();
		}
		TimeSeriesSets[] timeSeriesSetsOfCoverages = MapBeanCastorUtils.createGridLayerTimeSeriesSets(
				regionConfig, timeZone, castorTimeSeriesSets, castor.getId(), configFile, true);
		for (int i = 0; i < timeSeriesSetsOfCoverages.length; i++) {
			list.add(new CoverageLayerTimeSeries(timeSeriesSetsOfCoverages[i], null, null, null,null, Parameter.NONE));
		}
	}
	
	/**
	 * Value and direction sets are split independently and paired by position, so both lists must
	 * split into groups of equal number and value type.
	 */
	private static void addValueAndAngleCoverageLayerTimeSeries(GridPlotComplexType castor,
			RegionConfig regionConfig, TimeZone timeZone,
			ObsoleteTimeSeriesSetChoice obsoleteTimeSeriesSetChoice,
			ConfigFile configFile, List<CoverageLayerTimeSeries> list) throws ValidationException {
		TimeSeriesSetComplexType[] valueTimeSeriesSets = new TimeSeriesSetComplexType[obsoleteTimeSeriesSetChoice.getObsoleteTimeSeriesSetChoiceSequence2Count()];
		TimeSeriesSetComplexType[] directionTimeSeriesSets = new TimeSeriesSetComplexType[obsoleteTimeSeriesSetChoice.getObsoleteTimeSeriesSetChoiceSequence2Count()];
		for (int i = 0; i < obsoleteTimeSeriesSetChoice.getObsoleteTimeSeriesSetChoiceSequence2Count(); i++) {
			ObsoleteTimeSeriesSetChoiceSequence2Item oo = obsoleteTimeSeriesSetChoice.getObsoleteTimeSeriesSetChoiceSequence2(i).getObsoleteTimeSeriesSetChoiceSequence2Item();
			valueTimeSeriesSets[i] = oo.getValueTimeSeriesSet();
			directionTimeSeriesSets[i] = oo.getDirectionTimeSeriesSet();
		}
		TimeSeriesSets[] valueTimeSeriesSets2 = MapBeanCastorUtils.createGridLayerTimeSeriesSets(regionConfig, timeZone, valueTimeSeriesSets, castor.getId(), configFile, true);
		TimeSeriesSets[] directionTimeSeriesSets2 = MapBeanCastorUtils.createGridLayerTimeSeriesSets(regionConfig, timeZone, directionTimeSeriesSets, castor.getId(), configFile, true);
		// Only the count and the value type of the first group are compared; the pairing below
		// relies on the counts matching.
		validateTimeSeriesSetsEqual(valueTimeSeriesSets2, "timeSeriesSets", directionTimeSeriesSets2, "directionTimeSeriesSets");
		for (int i = 0, count = valueTimeSeriesSets2.length; i < count; i++) {
			list.add(new CoverageLayerTimeSeries(valueTimeSeriesSets2[i], directionTimeSeriesSets2[i], null, null, null, Parameter.NONE));
		}
	}

	/**
	 * Same as the direction form, but the pairs are u and v component sets.
	 */
	private static void addUAndVCoverageLayerTimeSeries(GridPlotComplexType castor,
			RegionConfig regionConfig, TimeZone timeZone,
			ObsoleteTimeSeriesSetChoice obsoleteTimeSeriesSetChoice,
			ConfigFile configFile, List<CoverageLayerTimeSeries> list) throws ValidationException {
		TimeSeriesSetComplexType[] uTimeSeriesSets = new TimeSeriesSetComplexType[obsoleteTimeSeriesSetChoice.getObsoleteTimeSeriesSetChoiceSequence3Count()];
		TimeSeriesSetComplexType[] vTimeSeriesSets = new TimeSeriesSetComplexType[obsoleteTimeSeriesSetChoice.getObsoleteTimeSeriesSetChoiceSequence3Count()];
		for (int i = 0, count = obsoleteTimeSeriesSetChoice.getObsoleteTimeSeriesSetChoiceSequence3Count(); i < count; i++) {
			ObsoleteTimeSeriesSetChoiceSequence3Item oo = obsoleteTimeSeriesSetChoice.getObsoleteTimeSeriesSetChoiceSequence3(i).getObsoleteTimeSeriesSetChoiceSequence3Item();
			uTimeSeriesSets[i] = oo.getUTimeSeriesSet();
			vTimeSeriesSets[i] = oo.getVTimeSeriesSet();
		}
		TimeSeriesSets[] uTimeSeriesSets2 = MapBeanCastorUtils.createGridLayerTimeSeriesSets(regionConfig, timeZone, uTimeSeriesSets, castor.getId(), configFile, true);
		TimeSeriesSets[] vTimeSeriesSets2 = MapBeanCastorUtils.createGridLayerTimeSeriesSets(regionConfig, timeZone, vTimeSeriesSets, castor.getId(), configFile, true);
		validateTimeSeriesSetsEqual(uTimeSeriesSets2, "uTimeSeriesSets", vTimeSeriesSets2, "vTimeSeriesSets");
		for (int i = 0, count = uTimeSeriesSets2.length; i < count; i++) {
			list.add(new CoverageLayerTimeSeries(null, null, uTimeSeriesSets2[i], vTimeSeriesSets2[i], null, Parameter.NONE));
		}
	}

    /**
     * Builds entries for one data layer in one of three forms: value only, value with direction,
     * or u and v. The ensemble check in createGridLayerTimeSeriesSets runs only when the layer is
     * visible in the spatial display. Sigma reference and z parameter are shared by all entries.
     */
    private static List<CoverageLayerTimeSeries> createCoverageLayerTimeSeriesForDataLayer(
    		GridPlotDataLayerComplexType gridPlotDataLayerComplexType, RegionConfig regionConfig, 
    		TimeZone timeZone, ConfigFile configFile, String id) throws ValidationException {
        List<CoverageLayerTimeSeries> list = new ArrayList<>();
        GridPlotDataLayerComplexTypeChoice2 choice2 = gridPlotDataLayerComplexType.getGridPlotDataLayerComplexTypeChoice2();

        Parameter uvParameterAmplitude = Parameter.NONE;
        Parameter uvParameterDirection = Parameter.NONE;
        boolean uv2uvDirection = false;

		TimeSeriesSets[] timeSeriesSets = null;
		TimeSeriesSets[] directionTimeSeriesSets = null;
		TimeSeriesSets[] uTimeSeriesSets = null;
		TimeSeriesSets[] vTimeSeriesSets = null;
		int size;

		// size is the number of coverage layers after splitting; every array below is indexed up
		// to size.
		if (choice2.getGridPlotDataLayerComplexTypeChoice2Sequence() != null) {
			GridPlotDataLayerComplexTypeChoice2Sequence s = choice2.getGridPlotDataLayerComplexTypeChoice2Sequence();
			timeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, s.getTimeSeriesSet(), id, configFile, gridPlotDataLayerComplexType.getVisibleInSpatialDisplay());
			size = timeSeriesSets.length;
		} else {
			// Value and direction are split independently, then validated to have equal counts
			// before pairing.
			if (choice2.getGridPlotDataLayerComplexTypeChoice2Sequence2() != null) {
				GridPlotDataLayerComplexTypeChoice2Sequence2 s = choice2.getGridPlotDataLayerComplexTypeChoice2Sequence2();
				timeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, s.getValueTimeSeriesSet(), id, 
						configFile, gridPlotDataLayerComplexType.getVisibleInSpatialDisplay());
				directionTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, s.getDirectionTimeSeriesSet(), id, 
						configFile, gridPlotDataLayerComplexType.getVisibleInSpatialDisplay());
				validateTimeSeriesSetsEqual(timeSeriesSets, "timeSeriesSets", directionTimeSeriesSets, "directionTimeSeriesSets");
				size = timeSeriesSets.length;
			} else {
				// The u/v form also reads the parameters that can be derived from the components:
				// amplitude and direction.
				GridPlotDataLayerComplexTypeChoice2Sequence3 s = choice2.getGridPlotDataLayerComplexTypeChoice2Sequence3();
				assert  s != null;
				uTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, s.getUTimeSeriesSet(), id, configFile, gridPlotDataLayerComplexType.getVisibleInSpatialDisplay());
				vTimeSeriesSets = createGridLayerTimeSeriesSets(regionConfig, timeZone, s.getVTimeSeriesSet(), id, configFile, gridPlotDataLayerComplexType.getVisibleInSpatialDisplay());
				uvParameterAmplitude = createUvAmplitudeParameter(regionConfig, s);
				uvParameterDirection = createUvDirectionParameter(regionConfig, s);
				// Any convention other than TO, including none, treats the direction parameter as
				// a from-direction.
				uv2uvDirection = s.getUvDirectionParameterConvention() != GridPlotDirectionTypeEnumStringType.TO;
				validateTimeSeriesSetsEqual(uTimeSeriesSets, "uTimeSeriesSets", vTimeSeriesSets, "vTimeSeriesSets");
				size = uTimeSeriesSets.length;
			}
		}

		// Without a sigma reference an array of nulls of length size is used, so the loop can
		// index it and validation skips the nulls.
		GridPlotDataLayerComplexTypeChoice3 choice3 = gridPlotDataLayerComplexType.getGridPlotDataLayerComplexTypeChoice3();
		TimeSeriesSets[] sigmaReferenceTimeSeriesSets = choice3 != null && choice3.getSigmaScaleReferenceTimeSeriesSet() != null
				? MapBeanCastorUtils.createGridLayerTimeSeriesSets(regionConfig, timeZone,
					choice3.getSigmaScaleReferenceTimeSeriesSet(), id, configFile, gridPlotDataLayerComplexType.getVisibleInSpatialDisplay())
				: new TimeSeriesSets[size];
        Parameter zParameter = getZParameter(choice3, regionConfig.getParameters(), configFile);

        // The value sets, or the u sets for the u/v form, are the reference for the sigma
        // validation.
        validateSigmaReferenceTimeSeriesSets(sigmaReferenceTimeSeriesSets, timeSeriesSets, uTimeSeriesSets, id);

        for (int i = 0; i < size; i++) {
        	CoverageLayerTimeSeries coverageLayerTimeSeries;
        	// The form is chosen by which arrays were filled above: direction sets first, then u
        	// sets, otherwise value only.
        	if (directionTimeSeriesSets != null)
            	coverageLayerTimeSeries = new CoverageLayerTimeSeries(timeSeriesSets[i], 
            			directionTimeSeriesSets[i], null, null, sigmaReferenceTimeSeriesSets[i], zParameter);
        	else if (uTimeSeriesSets != null) {
            	coverageLayerTimeSeries = new CoverageLayerTimeSeries(null, null, uTimeSeriesSets[i],
                        vTimeSeriesSets[i], sigmaReferenceTimeSeriesSets[i], zParameter);
                coverageLayerTimeSeries.setUvAmplitudeParameter(uvParameterAmplitude);
                // Exactly one of the two direction setters gets the direction parameter; the other
                // gets NONE. Example: convention TO sets the to-direction parameter and leaves
                // from-direction as NONE.
                coverageLayerTimeSeries.setUvFromDirectionParameter(uv2uvDirection ? uvParameterDirection : Parameter.NONE);
                coverageLayerTimeSeries.setUvToDirectionParameter(uv2uvDirection ? Parameter.NONE : uvParameterDirection);
			} else
            	coverageLayerTimeSeries = new CoverageLayerTimeSeries(timeSeriesSets[i], 
                		null, null, null, sigmaReferenceTimeSeriesSets[i], zParameter);
            
            initCoverageLayerTimeSeriesSettingsFromCastor(coverageLayerTimeSeries,
                    gridPlotDataLayerComplexType, configFile, id, regionConfig);
            list.add(coverageLayerTimeSeries);
        }
        return list;
    }

	/**
	 * No choice or no zParameterId gives NONE; an unknown id is logged and also gives NONE.
	 */
	private static Parameter getZParameter(GridPlotDataLayerComplexTypeChoice3 choice3,
			RegionParameters parameters, ConfigFile configFile) {
		if (choice3 == null)
			return Parameter.NONE;
		String zParameterId = choice3.getZParameterId();
		if (zParameterId == null)
			return Parameter.NONE;
		Parameter zParameter = parameters.get(zParameterId);
		if (zParameter != null)
			return zParameter;
		log.error("Config.Error: parameter {} not found\n{}", zParameterId, configFile); 
		return Parameter.NONE;
	}

	/**
	 * Checks each sigma reference group against the matching value group. Groups are paired by
	 * index, and each set within a group is compared with the set at the same position.
	 */
	private static void validateSigmaReferenceTimeSeriesSets(TimeSeriesSets[] sigmaTimeSeriesSets, TimeSeriesSets[] valueTimeSeriesSets,
			TimeSeriesSets[] uTimeSeriesSets, String gridPlotId) throws ValidationException {
		if (valueTimeSeriesSets == null)
			valueTimeSeriesSets = uTimeSeriesSets;
		// Also holds when no sigma reference is configured, because the null array then has the
		// same length.
		if (sigmaTimeSeriesSets.length != valueTimeSeriesSets.length)
			throw new ValidationException("Config.Error: Number of time series sets for sigmaScaleReferenceTimeSeriesSet " +
					"should equal number of value time series sets " + gridPlotId);
		for (int i = 0; i < sigmaTimeSeriesSets.length; i++) {
			TimeSeriesSets sigmaTimeSeriesSet = sigmaTimeSeriesSets[i];
			// A null entry means this group has no sigma reference and is not checked.
			if (sigmaTimeSeriesSet == null)
				continue;
			TimeSeriesSets valueTimeSeriesSet = valueTimeSeriesSets[i];
			for (int j = 0, count = valueTimeSeriesSet.size(); j < count; j++) {
				validateSigmaReferenceTimeSeriesSet(gridPlotId, valueTimeSeriesSet.get(j), sigmaTimeSeriesSet.get(j));
			}
		}
	}

	/**
	 * The time series types must match, and each value location needs a layer sigma coordinate and
	 * must have the sigma location at the same index as its parent.
	 */
	private static void validateSigmaReferenceTimeSeriesSet(String gridPlotId, TimeSeriesSet valueTimeSeriesSet,
			TimeSeriesSet sigmaReferenceTimeSeriesSet) throws ValidationException {
		if (valueTimeSeriesSet.getTimeSeriesType() != sigmaReferenceTimeSeriesSet.getTimeSeriesType())
			throw new ValidationException("Config.Error: time series type of sigma scale reference should " +
					"equal time series type of value for plot " + gridPlotId);
		
		Locations valueLocations = valueTimeSeriesSet.getOriginalLocations();
		Locations sigmaReferenceLocations = sigmaReferenceTimeSeriesSet.getOriginalLocations();
		for (int k = 0, count = valueLocations.size(); k < count; k++) {
			Location valueLocation = (Location) valueLocations.get(k);
			if (Double.isNaN(valueLocation.getLayerSigmaCoordinate()))
				throw new ValidationException("Config.Error: Layer sigma coordinate missing for location " +
						valueLocation + " in plot " + gridPlotId);

			Location sigmaReferenceLocation = (Location) sigmaReferenceLocations.get(k);
			// The parent is compared by reference, so the sigma location must be the very location
			// object that the region config gives as parent.
			if (valueLocation.getParentLocation() != sigmaReferenceLocation)
				throw new ValidationException("Config.Error: location of sigma scale reference should " +
						"equal parent location of value time series set for plot " + gridPlotId);
		}
	}

	/**
	 * An unknown id is logged and gives NONE, the same as no id.
	 */
	private static Parameter createUvAmplitudeParameter(RegionConfig regionConfig,
			GridPlotDataLayerComplexTypeChoice2Sequence3 s) {
		Parameter parameter = Parameter.NONE;
		String parameterId = s.getUvAmplitudeParameterId();
		if (parameterId != null) {
			parameter = regionConfig.getParameters().get(parameterId);
			if (parameter == null) {
			    log.error("Config.Error: Unknown parameter id '" + parameterId +
			            "' configured for uvAmplitudeParameterId in gridPlot.");
			    parameter = Parameter.NONE;
			}
		}
		return parameter;
	}

	/**
	 * Same lookup as createUvAmplitudeParameter, for the direction parameter id.
	 */
	private static Parameter createUvDirectionParameter(RegionConfig regionConfig,
			GridPlotDataLayerComplexTypeChoice2Sequence3 s) {
		Parameter parameter = Parameter.NONE;
		String parameterId = s.getUvDirectionParameterId();
		if (parameterId != null) {
			parameter = regionConfig.getParameters().get(parameterId);
			if (parameter == null) {
			    log.error("Config.Error: Unknown parameter id '" + parameterId +
			            "' configured for uvDirectionParameterId in gridPlot.");
			    parameter = Parameter.NONE;
			}
		}
		return parameter;
	}

    /**
     * The water level layer needs the single timeSeriesSet form, and that set must split into
     * exactly one group; anything else is a ValidationException.
     */
    private static CoverageLayerTimeSeries createCoverageLayerTimeSeriesForQuadtreeWaterLevelLayer(
    		GridPlotDataLayerComplexType gridPlotDataLayerComplexType, RegionConfig regionConfig, 
    		TimeZone timeZone, ConfigFile configFile, String id) throws ValidationException {
    	TimeSeriesSetComplexType castorTimeSeriesSet = gridPlotDataLayerComplexType
    			.getGridPlotDataLayerComplexTypeChoice2()
    			.getGridPlotDataLayerComplexTypeChoice2Sequence().getTimeSeriesSet(); 
    	if (castorTimeSeriesSet == null)
			throw new ValidationException("Invalid configuration: " +
					"quadtreeWaterLevelsLayer in gridPlot with id '" + id + 
					"' must have one timeSeriesSet for a quadtree grid with " +
					"water level values configured in configuration file\n" + configFile);
		TimeSeriesSets[] valueTimeSeriesSets = createGridLayerTimeSeriesSets(
				regionConfig, timeZone, castorTimeSeriesSet, id, configFile,
				gridPlotDataLayerComplexType.getVisibleInSpatialDisplay());
		// Zero groups occur when the set has no locations, several when its locations overlap or
		// it holds several grid locations.
		if (valueTimeSeriesSets.length != 1)
			throw new ValidationException("Invalid configuration: " +
					"quadtreeWaterLevelsLayer in gridPlot with id '" + id + 
					"' has zero or multiple timeSeriesSets configured in configuration file\n" + configFile);

		CoverageLayerTimeSeries coverageLayerTimeSeries =
			CoverageLayerTimeSeries.createForQuadtreeWaterLevelsLayer(valueTimeSeriesSets[0]);

        initCoverageLayerTimeSeriesSettingsFromCastor(coverageLayerTimeSeries,
        		gridPlotDataLayerComplexType, configFile, id, regionConfig);
        return coverageLayerTimeSeries;
    }

    /**
     * Same requirements as the water level layer, for the velocities on the cell faces.
     */
    private static CoverageLayerTimeSeries createCoverageLayerTimeSeriesForQuadtreeSubgridVelocitiesLayer(
    		GridPlotDataLayerComplexType gridPlotDataLayerComplexType, RegionConfig regionConfig,
    		TimeZone timeZone, ConfigFile configFile, String id) throws ValidationException {
    	TimeSeriesSetComplexType castorTimeSeriesSet = gridPlotDataLayerComplexType
    			.getGridPlotDataLayerComplexTypeChoice2()
    			.getGridPlotDataLayerComplexTypeChoice2Sequence().getTimeSeriesSet(); 
    	if (castorTimeSeriesSet == null)
			throw new ValidationException("Invalid configuration: " +
					"quadtreeSubgridVelocitiesLayer in gridPlot with id '" + id + 
					"' must have one timeSeriesSet for a grid with " +
					"speed values normal to the cell faces of the quadtree grid " +
					"configured in configuration file\n" + configFile);
		TimeSeriesSets[] valueTimeSeriesSets = createGridLayerTimeSeriesSets(
				regionConfig, timeZone, castorTimeSeriesSet, id, configFile,
				gridPlotDataLayerComplexType.getVisibleInSpatialDisplay());
		if (valueTimeSeriesSets.length != 1)
			throw new ValidationException("Invalid configuration: quadtreeSubgridVelocitiesLayer in " +
					"gridPlot with id '" + id + 
					"' has zero or multiple timeSeriesSets configured in configuration file\n" + configFile);

		CoverageLayerTimeSeries coverageLayerTimeSeries =
			CoverageLayerTimeSeries.createForQuadtreeSubgridVelocitiesLayer(valueTimeSeriesSets[0]);

        initCoverageLayerTimeSeriesSettingsFromCastor(coverageLayerTimeSeries, 
        		gridPlotDataLayerComplexType, configFile, id, regionConfig);
        return coverageLayerTimeSeries;
    }

	/**
	 * Copies the display settings of a data layer onto an entry. Called for every entry of a data
	 * layer, so all entries of one layer share the same settings.
	 */
	private static void initCoverageLayerTimeSeriesSettingsFromCastor(
			CoverageLayerTimeSeries coverageLayerTimeSeries,
			GridPlotDataLayerComplexType gridPlotDataLayerComplexType,
			ConfigFile configFile, String id, RegionConfig regionConfig) throws ValidationException {
        
		coverageLayerTimeSeries.setOnlyCircles(gridPlotDataLayerComplexType.getOnlyCircles());
		if (gridPlotDataLayerComplexType.getCircleSizeFunction() != null) {
			String description = "circle size function in plot %1$s";
	        coverageLayerTimeSeries.setCircleSizeFunction(
        		new NumberAttributeFunction(regionConfig, TaskRunDescriptor.NONE, 
        				gridPlotDataLayerComplexType.getCircleSizeFunction(), 
        				configFile, description, id));
		}
        GridPlotDataLayerComplexTypeSequence gridPlotDataLayerSequence =
            gridPlotDataLayerComplexType.getGridPlotDataLayerComplexTypeSequence();        
        if (gridPlotDataLayerSequence != null) {
            coverageLayerTimeSeries.setCircleBorderSize(gridPlotDataLayerSequence.getCircleBorderSize());
            if (gridPlotDataLayerSequence.getCircleBorderColor() != null) {
                coverageLayerTimeSeries.setCircleBorderColor(
                		DataStoreCastorUtils.createColorFromCastor(gridPlotDataLayerSequence.getCircleBorderColor()));
            }
        }
        if (gridPlotDataLayerComplexType.getArrowColor() != null) {
            coverageLayerTimeSeries.setArrowColor(DataStoreCastorUtils.createColorFromCastor(gridPlotDataLayerComplexType.getArrowColor()));
        }
        GridPlotDataLayerComplexTypeChoice gridPlotDataLayerChoice = gridPlotDataLayerComplexType.getGridPlotDataLayerComplexTypeChoice();
        // Configured contour values always switch on onlyContourLines; without them the flag is
        // used only when present and true.
        if (gridPlotDataLayerChoice != null && gridPlotDataLayerChoice.getContourValues() != null) {
            ContourValuesComplexType contourValuesCastor = gridPlotDataLayerChoice.getContourValues();
            float[] contourValues = new float[contourValuesCastor.getValueCount()];
            for (int i = 0; i < contourValues.length; i++) {
                contourValues[i] = contourValuesCastor.getValue(i);
            }
            coverageLayerTimeSeries.setContourValues(contourValues);
            coverageLayerTimeSeries.setOnlyContourLines(true);
        } else {
        	coverageLayerTimeSeries.setOnlyContourLines(gridPlotDataLayerChoice != null 
        			&& gridPlotDataLayerChoice.hasOnlyContourLines() && gridPlotDataLayerChoice.getOnlyContourLines());
        }
        coverageLayerTimeSeries.setArrowSymbol(gridPlotDataLayerComplexType.getArrowSymbol());
        // Arrows are flipped when the configured arrow direction is FROM.
        coverageLayerTimeSeries.setFlipArrow(gridPlotDataLayerComplexType.getArrowDirection() == GridPlotDirectionTypeEnumStringType.FROM);
        coverageLayerTimeSeries.setMultipleArrowsPerValue(gridPlotDataLayerComplexType.getMultipleArrowsPerValue());
        coverageLayerTimeSeries.setArrowOverlap(gridPlotDataLayerComplexType.getArrowOverlap());
        coverageLayerTimeSeries.setArrowMinimumPixelDistanceBetweenTwoCellCenters(
        		gridPlotDataLayerComplexType.getArrowMinimumPixelDistanceBetweenTwoCellCenters());
        coverageLayerTimeSeries.setVisibleInSD(gridPlotDataLayerComplexType.getVisibleInSpatialDisplay());
        coverageLayerTimeSeries.setVisibleInTSD(gridPlotDataLayerComplexType.getVisibleInTimeSeriesDisplay());
        // Only the single timeSeriesSet form has showArrowsOnLines; other forms keep the entry's
        // default.
        GridPlotDataLayerComplexTypeChoice2Sequence choice2 = gridPlotDataLayerComplexType.getGridPlotDataLayerComplexTypeChoice2().getGridPlotDataLayerComplexTypeChoice2Sequence();
        if (choice2 != null) {
            coverageLayerTimeSeries.setShowArrowsOnLines(choice2.getShowArrowsOnLines());
        }
	}

    /**
     * Splits the time series sets so every resulting TimeSeriesSets can be shown as one coverage layer.
     *
     * Scalar and sample time series sets are grouped so no location occurs twice within a group.
     * Grid time series sets with multiple locations are split in one set per location.
     *
	 * @param midTimeSeriesSets
	 *            all time series sets should have the same value type
	 * @throws ValidationException when the time series sets have different value types
	 */
	private static TimeSeriesSets[] splitTimeSeriesSetsToOneCoveragePerLayer(TimeSeriesSets midTimeSeriesSets, String gridPlotId)
								throws ValidationException {
		// Scalars and samples are grouped by location; other value types must all be the same,
		// otherwise getValueType gives null and this throws.
		if (midTimeSeriesSets.containsOnlyScalarsAndSamples())
			return ensureUniqueLocationsPerLayer(midTimeSeriesSets);
		if (midTimeSeriesSets.getValueType() == null)
			throw new ValidationException("All specified times series set should be of the same type " + gridPlotId);
		return ensureSingleGridLocationPerLayer(midTimeSeriesSets);
	}

	/**
	 * Groups consecutive sets for as long as their locations don't repeat within the group.
	 * Example: sets with locations {1, 2}, {3} and {2} give two groups, [{1, 2}, {3}] and [{2}]. A
	 * single set is returned as its own group.
	 */
	private static TimeSeriesSets[] ensureUniqueLocationsPerLayer(TimeSeriesSets sets) {
		if (sets.size() == 1)
			return new TimeSeriesSets[] {sets};
		IntSet locationIds = new IntSet();
		List<TimeSeriesSets> list = new ArrayList<>();
		List<TimeSeriesSet> setOfTimeSeriesSets = new ArrayList<TimeSeriesSet>();
        for (int i = 0, count = sets.size(); i < count; i++) {
        	TimeSeriesSet timeSeriesSet = sets.get(i);

			Locations originalLocations = timeSeriesSet.getOriginalLocations();
			// When a set's locations collide with the current group, the group is closed, the ids
			// are cleared and the set starts the next group with only its own locations.
			if (LocationUtils.add(locationIds, originalLocations))
				setOfTimeSeriesSets.add(timeSeriesSet) ;
			else {
				list.add(new TimeSeriesSets(setOfTimeSeriesSets));
				setOfTimeSeriesSets.clear();
				setOfTimeSeriesSets.add(timeSeriesSet);
				locationIds.clear();
				LocationUtils.add(locationIds, originalLocations);
			}
        }
		// The last group is added after the loop; without this step the final group would be lost.
		if (!setOfTimeSeriesSets.isEmpty())
			list.add(new TimeSeriesSets(setOfTimeSeriesSets));
		return TimeSeriesSets.clasz.newArrayFrom(list);
	}

	/**
	 * Each grid set with several locations is split into one set per location; a single set with a
	 * single location is returned as it is. Example: one set over three grids gives three groups.
	 */
	private static TimeSeriesSets[] ensureSingleGridLocationPerLayer(
			TimeSeriesSets sets) {
		if (sets.size() == 1 && sets.get(0).getOriginalLocations().size() == 1)
			return new TimeSeriesSets[] {sets};
		List<TimeSeriesSets> list = new ArrayList<>();
        for (int i = 0, count1 = sets.size(); i < count1; i++) {
        	TimeSeriesSet timeSeriesSet = sets.get(i);
			Locations originalLocations = timeSeriesSet.getOriginalLocations();
			if (originalLocations.size() == 1)
				list.add(new TimeSeriesSets(timeSeriesSet));
			else {
				// Each item of originalLocations is cast to Locations, which
				// createForOriginalLocations uses to make a set for that location alone.
				for (int j = 0, count2 = originalLocations.size(); j < count2; j++) {
					Locations singleLocation = (Locations) originalLocations.get(j);
					list.add(new TimeSeriesSets(timeSeriesSet.createForOriginalLocations(singleLocation)));
				}
			}
        }
        return TimeSeriesSets.clasz.newArrayFrom(list);
	}

	/**
	 * Compares only the counts and the value type of the first group of each list; an empty pair
	 * passes.
	 */
	private static void validateTimeSeriesSetsEqual(TimeSeriesSets[] timeSeriesSets, String name1,
			TimeSeriesSets[] directionTimeSeriesSets, String name2) throws ValidationException {
		if (timeSeriesSets.length != directionTimeSeriesSets.length) {
			throw new ValidationException("Number of time series sets configured for " + name1 +
					" should equal number of time series sets configured for " + name2);
		}
		if (timeSeriesSets.length > 0) {
			if (timeSeriesSets[0].getValueType() != directionTimeSeriesSets[0].getValueType()) {
				throw new ValidationException("Value type of time series sets configured for " + name1 +
						" should equal value type of time series sets configured for " + name2);
			}
		}
	}

	/**
	 * Single-set convenience form: the set is wrapped in an array and split the same way.
	 */
	private static TimeSeriesSets[] createGridLayerTimeSeriesSets(
            RegionConfig regionConfig, TimeZone timeZone, TimeSeriesSetComplexType castorTimeSeriesSets,
            String id, ConfigFile configFile, boolean validateEnsembleSelection) throws ValidationException {
    	return createGridLayerTimeSeriesSets(regionConfig, timeZone,
    			new TimeSeriesSetComplexType[] { castorTimeSeriesSets }, id, configFile,
    			validateEnsembleSelection);
	}
    
    /**
     * Converts each configured set, drops sets without locations, splits the rest into coverage
     * layer groups, and keeps at most 64 groups.
     */
    private static TimeSeriesSets[] createGridLayerTimeSeriesSets(
            RegionConfig regionConfig, TimeZone timeZone, TimeSeriesSetComplexType[] castorTimeSeriesSets,
             String id, ConfigFile configFile, boolean validateEnsembleSelection) throws ValidationException {
    	
    	List<TimeSeriesSet> list = new ArrayList<TimeSeriesSet>();
        for (TimeSeriesSetComplexType castorTimeSeriesSet : castorTimeSeriesSets) {
			TimeSeriesSet timeSeriesSet = createGridLayerTimeSeriesSet(castorTimeSeriesSet, regionConfig, timeZone, 
                    configFile, validateEnsembleSelection);
            // Empty sets would make empty coverage layers, so they are left out before splitting.
            if (!timeSeriesSet.getOriginalLocations().isEmpty())
            	list.add(timeSeriesSet);
        }
        
        TimeSeriesSets[] timeSeriesSetsArray = splitTimeSeriesSetsToOneCoveragePerLayer(new TimeSeriesSets(list), id);
        
        // More than 64 groups are cut to the first 64 with a warning; the rest is not shown.
        int maxSizeArray = 64;
        if (timeSeriesSetsArray.length > maxSizeArray) {
        	log.warn("Config.Error: Only 64 grids can be displayed at the same time. " +
        			id + ", will only show the first 64.");
        	return TimeSeriesSets.clasz.resizeArray(timeSeriesSetsArray, maxSizeArray);
        }

        return timeSeriesSetsArray;
    }
    
    /**
     * Builds one track entry per location of each track layer. The number of track layers sizes
     * the list, and an empty array is returned when there are none.
     */
    public static TrackLayerTimeSeries[] createTrackLayerTimeSeries(GridPlotComplexTypeChoice gridPlotChoice, RegionConfig regionConfig, 
    		TimeZone timeZone, ConfigFile configFile, Period referenceDatePeriod)
    	throws ValidationException {
    	
    	int size = countTrackLayerTimeSeries(gridPlotChoice);
    	if (size == 0)
    		return (TrackLayerTimeSeries[]) TrackLayerTimeSeries.clasz.emptyArray();

    	ArrayList<TrackLayerTimeSeries> list = new ArrayList<TrackLayerTimeSeries>(size);
        for (int i = 0, count = gridPlotChoice.getAnimatedLayerChoiceCount(); i < count; i++) {
        	AnimatedLayerChoice animatedLayerChoice = gridPlotChoice.getAnimatedLayerChoice(i);
            TrackLayerComplexType castor = animatedLayerChoice.getTrackLayer();
            if (castor != null)
            	createTrackLayerTimeSeries(castor, regionConfig, timeZone, configFile, list,  referenceDatePeriod);
        }
        
        return (TrackLayerTimeSeries[]) TrackLayerTimeSeries.clasz.newArrayFrom(list);
    }

    /**
     * Counts the animated layer choices that hold a track layer; null or empty choices give 0.
     */
    public static int countTrackLayerTimeSeries(GridPlotComplexTypeChoice gridPlotChoice) throws ValidationException {
    	if (gridPlotChoice == null)
    		return 0;
    	int animatedLayerChoiceCount = gridPlotChoice.getAnimatedLayerChoiceCount();
    	if (animatedLayerChoiceCount == 0)
    		return 0;
    	int count = 0;
        for (int i = 0; i < animatedLayerChoiceCount; i++) {
        	AnimatedLayerChoice animatedLayerChoice = gridPlotChoice.getAnimatedLayerChoice(i);
            TrackLayerComplexType castor = animatedLayerChoice.getTrackLayer();
            if (castor != null)
            	count++;
        }
        return count;
    }

    /**
     * Validates one track layer and adds one entry per location in the reference period. The x and
     * y sets must be scalar or sample, have as many locations as the value set, and have the same
     * locations when there are several. Their units must fit the datum.
     */
    private static void createTrackLayerTimeSeries(TrackLayerComplexType castor,
    		RegionConfig regionConfig, TimeZone timeZone, ConfigFile configFile,
    		List<TrackLayerTimeSeries> list, Period referenceDatePeriod)
		throws ValidationException {

    	GeoDatum geoDatum = GeoDatum.get(castor.getGeoDatum());
    	assert  geoDatum != null;
    	HtmlColor lineColor = castor.getLineColor() == null ? null : HtmlColor.get(castor.getLineColor());
    	boolean displayCurrentTrackOnly = castor.getDisplayCurrentTrackOnly();
    	
    	TimeSeriesSetComplexType castorValueTimeSeriesSet = castor.getValueTimeSeriesSet();
    	// A track needs a value set; its absence is a ValidationException rather than a skipped
    	// layer.
    	if (castorValueTimeSeriesSet == null)
			throw new ValidationException("Value time series set is required for track layer");

		TimeSeriesSet valueTimeSeriesSet = createGridLayerTimeSeriesSet(
				castorValueTimeSeriesSet, regionConfig, timeZone, configFile,
				true);
        // A value set without locations in the reference period adds nothing and skips the x and y
        // checks.
        if (valueTimeSeriesSet.getOriginalLocations(referenceDatePeriod).isEmpty())
        	return;
        
		if (!valueTimeSeriesSet.getValueType().isScalarOrSample())
			throw new ValidationException("Track should be scalar");

		// The x set is converted with the ensemble check on, like the value set.
		TimeSeriesSetComplexType castorXTimeSeriesSet = castor.getXTimeSeriesSet();
		TimeSeriesSet xTimeSeriesSet = createGridLayerTimeSeriesSet(
				castorXTimeSeriesSet, regionConfig, timeZone, configFile, true);
		if (!xTimeSeriesSet.getValueType().isScalarOrSample())
			throw new ValidationException("Track should be scalar");
		if (xTimeSeriesSet.getOriginalLocations(referenceDatePeriod).size() != valueTimeSeriesSet.getOriginalLocations(referenceDatePeriod).size())
			throw new ValidationException("xTimeSeriesSet.getLocations().size() != valueTimeSeriesSet.getLocations().size()");
		if (xTimeSeriesSet.getOriginalLocations(referenceDatePeriod).size() > 1 &&
				!xTimeSeriesSet.getOriginalLocations(referenceDatePeriod).equals(valueTimeSeriesSet.getOriginalLocations(referenceDatePeriod)))
			throw new ValidationException("!xTimeSeriesSet.getLocations().equals(valueTimeSeriesSet.getLocations())");
		// A unit of "m" needs a datum in meters, and the listed degree units need one that isn't;
		// a mismatch is a ValidationException naming the parameter and datum. The y set gets the
		// same checks below.
		if (TextUtils.equals(xTimeSeriesSet.getParameter().getGroup().getUnit(), "m") && !geoDatum.isUsingMeters())
			throw new ValidationException("X parameter is in meters but specified geo datum is not in meters " +
					xTimeSeriesSet.getParameter() + " " + geoDatum);
		if (StringArrayUtils.contains(new String[]{"degrees", "deg", "\u00ef\u00bf\u00bd"}, xTimeSeriesSet.getParameter().getGroup().getUnit()) && geoDatum.isUsingMeters())
			throw new ValidationException("X parameter is in degrees but specified geo datum is in meters " +
					xTimeSeriesSet.getParameter() + " " + geoDatum);
		
		TimeSeriesSetComplexType castorYTimeSeriesSet = castor.getYTimeSeriesSet();
		TimeSeriesSet yTimeSeriesSet = createGridLayerTimeSeriesSet(
				castorYTimeSeriesSet, regionConfig, timeZone, configFile, true);
		if (!yTimeSeriesSet.getValueType().isScalarOrSample())
			throw new ValidationException("Track should be scalar");
		if (yTimeSeriesSet.getOriginalLocations(referenceDatePeriod).size() != valueTimeSeriesSet.getOriginalLocations(referenceDatePeriod).size())
			throw new ValidationException("yTimeSeriesSet.getLocations().size() != valueTimeSeriesSet.getLocations().size()");
		if (yTimeSeriesSet.getOriginalLocations(referenceDatePeriod).size() > 1 &&
				!yTimeSeriesSet.getOriginalLocations(referenceDatePeriod).equals(valueTimeSeriesSet.getOriginalLocations(referenceDatePeriod)))
			throw new ValidationException("!yTimeSeriesSet.getLocations().equals(valueTimeSeriesSet.getLocations())");
		if (TextUtils.equals(yTimeSeriesSet.getParameter().getGroup().getUnit(), "m") && !geoDatum.isUsingMeters())
			throw new ValidationException("Y parameter is in meters but specified geo datum is not in meters " +
					yTimeSeriesSet.getParameter() + " " + geoDatum);
		if (StringArrayUtils.contains(new String[]{"degrees", "deg", "\u00ef\u00bf\u00bd"}, yTimeSeriesSet.getParameter().getGroup().getUnit()) && geoDatum.isUsingMeters())
			throw new ValidationException("Y parameter is in degrees but specified geo datum is in meters " +
					yTimeSeriesSet.getParameter() + " " + geoDatum);
		// Each location becomes one track with its own value, x and y sets; x and y are selected
		// by location.
		Locations originalLocations = valueTimeSeriesSet.getOriginalLocations(referenceDatePeriod);
		for (int i = 0, count = originalLocations.size(); i < count; i++) {
			Location location = (Location) originalLocations.get(i);
			list.add(new TrackLayerTimeSeries(Boolean.valueOf(displayCurrentTrackOnly), lineColor, geoDatum, 
					valueTimeSeriesSet.createForOriginalLocations(location), 
					xTimeSeriesSet.createForLocation(location), 
					yTimeSeriesSet.createForLocation(location)));
		}
	}
	
    /**
     * Builds the infos for the animated WMS layers of a grid plot; a layer that fails validation
     * is logged and skipped, so the array can be shorter than the count.
     */
    public static AnimatedWmsLayerInfo[] createAnimatedWmsLayerInfos(
    		GridPlotComplexTypeChoice gridPlotChoice, RegionConfig regionConfig, TimeZone timeZone) {
    	int size = countAnimatedWmsLayerInfos(gridPlotChoice);
    	if (size == 0)
    		return AnimatedWmsLayerInfo.clasz.emptyArray();
    	List<AnimatedWmsLayerInfo> infos = new ArrayList<AnimatedWmsLayerInfo>(size);
        for (int i = 0, count = gridPlotChoice.getAnimatedLayerChoiceCount(); i < count; i++) {
        	AnimatedLayerChoice animatedLayerChoice = gridPlotChoice.getAnimatedLayerChoice(i);
            AnimatedWmsLayerComplexType castor = animatedLayerChoice.getWmsLayer();
            // The ValidationException is caught per layer, so one bad layer does not remove the
            // others.
            if (castor != null)
				try {
					infos.add(createAnimatedWmsLayerInfo(castor, regionConfig, timeZone));
				} catch (ValidationException e) {
                    log.error(e.getMessage());
				}
        }
        
        return AnimatedWmsLayerInfo.clasz.newArrayFrom(infos);
	}
    
    /**
     * Counts the animated layer choices with a WMS layer; it gives the initial list capacity.
     */
    public static int countAnimatedWmsLayerInfos(GridPlotComplexTypeChoice gridPlotChoice) {
    	if (gridPlotChoice == null)
    		return 0;
    	int animatedLayerChoiceCount = gridPlotChoice.getAnimatedLayerChoiceCount();
    	if (animatedLayerChoiceCount == 0)
    		return 0;
    	int size = 0;
        for (int i = 0; i < animatedLayerChoiceCount; i++) {
        	AnimatedLayerChoice animatedLayerChoice = gridPlotChoice.getAnimatedLayerChoice(i);
            AnimatedWmsLayerComplexType castor = animatedLayerChoice.getWmsLayer();
            if (castor != null)
            	size++;
        }
		return size;
	}

    /**
     * Collects the settings for one animated WMS layer: image options, vendor parameters, the time
     * parameter, the time step, the relative view period, credentials and version.
     */
    public static AnimatedWmsLayerInfo createAnimatedWmsLayerInfo(AnimatedWmsLayerComplexType castor, RegionConfig regionConfig,
                                                                  TimeZone timeZone) throws ValidationException {
        WmsImageOptionsGroup options = castor.getWmsImageOptionsGroup();
        boolean transparent = options != null && options.getTransparent();
        String imageFormat = toWmsImageFormat(options);
        Map<String,String> vendorParameters = getVendorParameters(castor.getWmsVendorParametersGroup());
        boolean toolTipAvailable = castor.getToolTipAvailable();
        
    	String timeParamName = null;
        FastDateFormat timeFormat = null;
        int offset = -1;
        
    	AnimatedWmsTimeParametersGroup animatedWmsParameterGroup = castor.getAnimatedWmsTimeParametersGroup();
        AnimatedWmsTimeParametersGroupChoice group = animatedWmsParameterGroup.getAnimatedWmsTimeParametersGroupChoice();
        
        WmsDateTimeParameterComplexType wmsTime = group.getDateTimeParameter();
        WmsTimeIndexParameterComplexType timeIndex = group.getTimeIndexParameter();
        // The time parameter is either a formatted date-time or an index; with a date-time the
        // offset stays -1, with an index the format stays null.
        if (wmsTime != null) {
        	timeParamName = wmsTime.getName();
			TimeZone tz;
			try {
				tz = TimeZoneUtils.parseTimeZone(wmsTime.getTimeZone());
			} catch (ParseException e) {
                throw new RuntimeException("Program error, xsd is incorrect");
			}
			timeFormat = FastDateFormat.getInstance(wmsTime.getFormat(), tz, Locale.US, null);
        } else {
            // The index form gives only a parameter name and an offset.
            timeParamName = timeIndex.getName();
            offset = timeIndex.getOffset();
        }
        
        // The time step is resolved against the region's time steps in the given time zone.
        TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(animatedWmsParameterGroup.getTimeStep(), regionConfig.getTimeSteps(), timeZone);

        RelativePeriod period = CastorUtils.createRelativePeriodFromCastor(animatedWmsParameterGroup.getRelativeViewPeriod());
        
        // Credentials are optional; a missing element gives a null user.
        UserAndPassword castorUAP = castor.getUserAndPassword();
        String user = (castorUAP == null ? null : castorUAP.getUser());
        String password = CastorUtils.getPassword(castorUAP);

        String version = getWmsVersion(castor.getWmsVersionOptionsGroup());
        return new AnimatedWmsLayerInfo(castor.getUrl(), version, 
        		timeParamName, offset, timeFormat, period, timeStep,
                castor.getWmsLayerName(), transparent, vendorParameters,
                imageFormat, toolTipAvailable, user, password);
    }
    
	/**
	 * Creates a time series set for a grid layer and checks that it has a view period and, when
	 * requested, a single ensemble member. Problems are logged, not thrown.
	 */
	private static TimeSeriesSet createGridLayerTimeSeriesSet(
			TimeSeriesSetComplexType castorTimeSeriesSet,
			RegionConfig regionConfig, TimeZone timeZone, ConfigFile configFile,
			boolean validateEnsembleSelection) throws ValidationException {
		TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(castorTimeSeriesSet, regionConfig, 
                timeZone, configFile);
        // A missing period is only logged; the set is still used.
        if (!timeSeriesSet.isPeriodDefined())
            log.error("Config.Error: All time series sets for grid map layers should have a relative view period or read complete forecast " +
                    timeSeriesSet + '\n' + configFile);
        // A selection of several members is replaced by member "0" of the same ensemble, after an
        // error is logged.
        if (validateEnsembleSelection && 
        		timeSeriesSet.getEnsembleSelection() != EnsembleSelection.NONE && 
        		!timeSeriesSet.getEnsembleSelection().containsSingleMember()) {
            log.error("Config.Error: All time series sets for grid map layers should have a single explicit ensemble member " +
            		timeSeriesSet + '\n' + configFile);
            return timeSeriesSet.createForEnsembleSelection(new EnsembleSelection(timeSeriesSet.getEnsembleSelection().getEnsembleId(), new String[] {"0"}));
        } else {
        	return timeSeriesSet;
        }
	}
    

    /**
     * Maps each locationFilterAttributeId of the grid plot to an attribute definition through
     * getAttributeDef; the second lambda logs an undefined attribute with the config file.
     */
    public static AttributeDef[] getLocationFilterAttributeDefs(GridPlotComplexType castorGridPlot,
			RegionConfig regionConfig, final ConfigFile configFile) {
		return (AttributeDef[]) AttributeDef.clasz.newArrayFromMappedOnNull(castorGridPlot.getLocationFilterAttributeId(),
                attributeId -> getAttributeDef(regionConfig.getAttributeDefs(), attributeId),
                attributeId -> log.error("Config.Error: Undefined attribute " + attributeId + " specified for " +
			                "locationFilterAttributeId" + '\n' + configFile));
	}
    
    /**
     * An exact match wins; otherwise the part after the first ':' is tried. Example: "basin:area"
     * is looked up as "basin:area", then as "area".
     */
    private static AttributeDef getAttributeDef(AttributeDefs attributeDefs, String attributeId) {
    	AttributeDef attributeDef = attributeDefs.get(attributeId);
    	if (attributeDef != null)
    		return attributeDef;
    	int index = attributeId.indexOf(':');
    	if (index == -1)
    		return null;
    	return attributeDefs.get(attributeId.substring(index + 1));
	}

	/**
	 * Maps the same attribute ids to location relations. Plain attribute ids give
	 * LocationRelation.NONE, "relation:attribute" gives that relation, and an unknown relation is
	 * logged and gives NONE, so the array never has null entries.
	 */
	public static LocationRelation[] getLocationFilterLocationRelations(GridPlotComplexType castorGridPlot,
			final RegionConfig regionConfig, final ConfigFile configFile) {
		return (LocationRelation[]) LocationRelation.clasz.newArrayFromMapped(castorGridPlot.getLocationFilterAttributeId(),
                attributeId -> {
                    LocationRelation locationRelation = getLocationRelation(regionConfig, attributeId);
                    if (locationRelation != null)
                        return locationRelation;
                    log.error("Config.Error: Undefined relation " + attributeId + " specified for locationFilterAttributeId" +
			                '\n' + configFile);
                    return LocationRelation.NONE;
                });
	}
    
    /**
     * An id that is itself an attribute, or has no ':', gives NONE. Otherwise the part before the
     * first ':' is looked up as a relation, which may give null. Example: "upstream:area" looks up
     * relation "upstream".
     */
    private static LocationRelation getLocationRelation(RegionConfig regionConfig, String relationIdOrAttributeId) {
    	if (regionConfig.getAttributeDefs().get(relationIdOrAttributeId) != null)
    		return LocationRelation.NONE;
    	int index = relationIdOrAttributeId.indexOf(':');
    	if (index == -1)
    		return LocationRelation.NONE;
    	return regionConfig.getLocations().getRelations().get(relationIdOrAttributeId.substring(0, index));
	}

	/**
	 * Converts FEWS properties into java.util.Properties with string values, adding the prefix to
	 * every key. NONE gives an empty Properties.
	 */
	public static java.util.Properties toJavaProperties(nl.ixvodex.util.Properties properties, String prefix) {
    	java.util.Properties javaProperties = new java.util.Properties();
    	if (properties == nl.ixvodex.util.Properties.NONE)
    		return javaProperties;
    	// A null prefix means keys are copied without a prefix.
    	if (prefix == null)
    		prefix = "";
    	for (int i = 0, count = properties.size(); i < count; i++) {
    		String key = prefix + properties.getKey(i);
			// Each value is turned into text with its type's toString, so an INT 3 becomes "3" and
			// a FLOAT 3 becomes "3.0".
			switch (properties.getType(i)) {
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
    		// Date-time properties are refused with UnsupportedOperationException; any other
    		// unlisted type is skipped.
    		case DATE_TIME:
    		    throw new UnsupportedOperationException("data time in properties");
    		default:
    			break;
    		}
    	}
    	return javaProperties;
    }

	/**
	 * Maps the four configured positions to Corner; any other value, including null, throws
	 * UnsupportedOperationException.
	 */
	public static Corner toCornerLabelLayerPosition(PositioningEnumStringType position) {
		if (position == PositioningEnumStringType.BOTTOMRIGHT)
			return Corner.BOTTOM_RIGHT;
		if (position == PositioningEnumStringType.BOTTOMLEFT)
			return Corner.BOTTOM_LEFT;
		if (position == PositioningEnumStringType.TOPLEFT)
			return Corner.TOP_LEFT;
		if (position == PositioningEnumStringType.TOPRIGHT)
			return Corner.TOP_RIGHT;
		throw new UnsupportedOperationException("Unknown " + position);
	}
}
