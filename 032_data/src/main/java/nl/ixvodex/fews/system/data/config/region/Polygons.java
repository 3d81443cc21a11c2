/*
 * Attaches polygon geometries from shapefiles to region locations, driven by the polygons region
 * config. create unmarshals that config and hands each listed shape file to addFromCastor.
 * addFromCastor first collects the shape ids it needs, then loads the shapes with the id column
 * and the optional area column, and builds a map from each wanted shape id to its row index.
 * Locations then get polygons in two passes: one that evaluates a shape id function for every
 * location, then one for explicitly listed location and shape pairs. Errors are logged and skip
 * only the affected file or entry, so one bad shape file does not stop the rest.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.EsriShapeComplexType;
import nl.ixvodex.fews.castor.EsriShapeFileComplexType;
import nl.ixvodex.fews.castor.EsriShapeFileComplexTypeChoice;
import nl.ixvodex.fews.castor.PolygonsComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AttributedShapes;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.AttributedShapesResourceUtils;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntValueMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
final class Polygons
{
    private static final Logger log = LogManager.getLogger();

    private Polygons() {}

    /**
     * Returns quietly when the selection holds no polygons file, and logs and returns when
     * unmarshalling fails, so locations then get no polygons from this config.
     */
    static void create(ConfigFileSelection<Type.Regions> configFileSelection, MapLayerResources mapLayerResources, RegionLocations locations, AttributeDefs attributeDefs)
    {
        Arguments.require.notNull(configFileSelection).notNull(locations);

        ConfigFile configFile = configFileSelection.get(RegionConfigType.POLYGONS);
        if (configFile == null) return;
        PolygonsComplexType polygons;
        try
        {
            polygons = configFile.unmarshal(PolygonsComplexType.class);
        }
        catch (Exception e)
        {
            log.error(e);
            return;
        }

        // Each shape file is handled in its own try, so an exception in one is logged with the
        // file and config and the loop goes on with the next.
        for (int i = 0, n = polygons.getEsriShapeFileCount(); i < n; i++)
        {
            EsriShapeFileComplexType esri = polygons.getEsriShapeFile(i);
            try
            {
                addFromCastor(esri, mapLayerResources, locations, attributeDefs, configFile);
            }
            catch (Exception e)
            {
                log.error("Config.Error: shape file %s  %s %s%n%s", esri.getFile(), e, polygons.getEsriShapeFile(i), configFile);
            }
        }
    }

    /**
     * Loads one shape file and assigns its polygons. Wanted ids are gathered before loading, so
     * the id-to-row map holds only rows that some location can use. Every failure up to building
     * that map logs and returns before any location is touched.
     */
    private static void addFromCastor(EsriShapeFileComplexType esri, MapLayerResources mapLayerResources, RegionLocations locations, AttributeDefs attributeDefs, ConfigFile configFile)
    {
        Set<String> wantedShapeIds = getWantedShapeIds(esri, locations, attributeDefs, configFile);

        // The attribute table is found among the map layer files by swapping the shape file's
        // extension to dbf; if it is missing, the whole file is skipped.
        ConfigFile dbfFile = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(esri.getFile(), "dbf"));

        IntValueMap<String> shapeIndex2ShapeIdMap;
        GeoMultiPoints shapes;
        String locationIdentifier = esri.getShapeIdAttributeName();
        String areaAttributeName = esri.getAreaAttributeName();
        double[] areas;

        try
        {
            GeoDatum geoDatum = GeoDatum.get(esri.getGeoDatum());
            assert geoDatum != null;
            AttributedShapesResource shapesResource = mapLayerResources.getShapesResource(esri.getFile(), geoDatum, StandardCharsets.ISO_8859_1, TimeZoneUtils.GMT, configFile);
            if (shapesResource == null)
            {
                log.error("Config.Error: Can not find %s%n%s", FileUtils.getPathWithOtherExtension(esri.getFile(), "shp"), configFile);
                return;
            }
            if (dbfFile == null)
            {
                log.error("Config.Error: Can not find dbf for %s%n%s", shapesResource, configFile);
                return;
            }

            // Attributes are registered on the resource before the shapes are read, because the id
            // and area values are then fetched from the loaded AttributedShapes under these same
            // names.
            shapesResource.addWantedTextAttribute(locationIdentifier);
            if (areaAttributeName != null) shapesResource.addWantedNumberAttribute(areaAttributeName);

            AttributedShapes attributedShapes;
            try
            {
                attributedShapes = AttributedShapesResourceUtils.getSingleTiledResourceShapes(shapesResource, false);
            }
            catch (Exception e)
            {
                log.error("Error loading polygon file %s %s", esri.getFile(), e);
                return;
            }
            shapes = attributedShapes.getShapes();

            // Values are indexed by row in step with shapes; a null array means the id column is
            // absent from the table.
            String[] shapeIds = attributedShapes.getAttributeTextValues(locationIdentifier);
            if (shapeIds == null)
            {
                log.error("Config.Error: Can not find location column/attribute %s in dbf file%n%s%n%s", locationIdentifier, dbfFile, configFile);
                return;
            }
            shapeIndex2ShapeIdMap = getShapeMap(wantedShapeIds, shapeIds, dbfFile, locationIdentifier, configFile);

            // The area column is optional: without an area attribute name, areas stays null, but a
            // named column that cannot be found is a config error.
            areas = areaAttributeName == null ? null : attributedShapes.getAttributeNumberValues(areaAttributeName);
            if (areaAttributeName != null && areas == null) throw configFile.error("Can not find area column/attribute %s in dbf file", areaAttributeName);
        }
        catch (ConfigException e)
        {
            log.error("Config.Error: Polygon file %s %s%n%s", FileUtils.getPathWithoutExt(esri.getFile()), e, configFile);
            return;
        }
        catch (Exception e)
        {
            log.warn("Config.Warn: Polygon file %s %s%n%s", FileUtils.getPathWithoutExt(esri.getFile()), e, configFile);
            return;
        }
        EsriShapeFileComplexTypeChoice choice = esri.getEsriShapeFileComplexTypeChoice();
        // The function pass runs before the listed pass. A location that the function matches and
        // that is also listed explicitly already has a polygon by then, so its listed entry is
        // rejected as specified twice.
        addAtOnceWithShapeIdFunction(esri, locations, attributeDefs, configFile, dbfFile, areaAttributeName, shapeIndex2ShapeIdMap, shapes, areas, choice);
        addOneByOneListedLocations(esri, locations, configFile, dbfFile, locationIdentifier, areaAttributeName, shapeIndex2ShapeIdMap, shapes, areas, choice);
    }

    /**
     * Evaluates the shape id function for every location and gives each location whose computed id
     * is in the map the polygon of that row. Locations with an unmatched id are skipped silently,
     * and an existing polygon is not checked here.
     */
    private static void addAtOnceWithShapeIdFunction(EsriShapeFileComplexType esri, RegionLocations locations, AttributeDefs attributeDefs, ConfigFile configFile, ConfigFile dbfFile, String areaAttributeName, IntValueMap<String> shapeIndex2ShapeIdMap, GeoMultiPoints shapes, double[] areas, EsriShapeFileComplexTypeChoice choice)
    {
        String shapeIdFunction = choice.getShapeIdFunction();
        if (shapeIdFunction == null) return;

        TextAttributeFunction function = new TextAttributeFunction(attributeDefs, locations.getRelations(), TaskRunDescriptor.NONE, shapeIdFunction, configFile, "");
        locations.forEach(l -> {
            String shapeId = function.getText(l, Long.MAX_VALUE);
            int shapeIndex = shapeIndex2ShapeIdMap.get(shapeId, -1);
            if (shapeIndex == -1) return;
            initPolygon(configFile, dbfFile, areaAttributeName, shapes, areas, esri.getAreaMultiplier(), l, shapeIndex);
        });
    }

    /**
     * Handles explicit shape entries one by one. An unknown location id, a location that already
     * has a polygon, or a shape id missing from the map is logged, and only that entry is skipped.
     */
    private static void addOneByOneListedLocations(EsriShapeFileComplexType esri, RegionLocations locations, ConfigFile configFile, ConfigFile dbfFile, String locationIdentifier, String areaAttributeName, IntValueMap<String> shapeIndex2ShapeIdMap, GeoMultiPoints shapes, double[] areas, EsriShapeFileComplexTypeChoice choice)
    {
        double areaMultiplier = esri.getAreaMultiplier();
        for (int shapeIndex = 0, n = choice.getShapeCount(); shapeIndex < n; shapeIndex++)
        {
            EsriShapeComplexType shapeFile = choice.getShape(shapeIndex);
            Location location = locations.get(shapeFile.getLocationId());
            if (location == null)
            {
                log.error("Config.Error: Location id %s does not exist%n%s", shapeFile.getLocationId(), configFile);
                continue;
            }
            if (location.getPolygonGeometry(Long.MAX_VALUE) != null)
            {
                log.error("Config.Error:Only one polygon per location can be specified. Location id %s is specified twice%n%s", shapeFile.getLocationId(), configFile);
                continue;
            }
            // Despite its name, this holds the row index found for the listed shape id, or -1 when
            // the id is absent.
            int shapeId = shapeIndex2ShapeIdMap.get(shapeFile.getShapeId(), -1);
            if (shapeId == -1)
            {
                log.error("Config.Error: Shape id %s does not exist in column %s%n%s%n%s", shapeFile.getShapeId(), locationIdentifier, dbfFile, configFile);
                continue;
            }

            initPolygon(configFile, dbfFile, areaAttributeName, shapes, areas, areaMultiplier, location, shapeId);
        }
    }

    /**
     * Builds the location's polygon from row shapeId of shapes and, when present, of areas, and
     * sets it for all time with the location's point as reference.
     */
    private static void initPolygon(ConfigFile configFile, ConfigFile dbfFile, String areaAttributeName, GeoMultiPoints shapes, @Nullable double[] areas, double areaMultiplier, Location location, int shapeId)
    {
        GeoMultiPoint polygon = shapes.get(shapeId);
        // Example: areas[4] = 2.5 with a multiplier of 1000000 gives an area of 2500000; with no
        // area column the area is NaN.
        double area = areas == null ? Double.NaN : areas[shapeId] * areaMultiplier;

        // By operator precedence this reads (areas != null && NaN) || area == 0. With no area
        // column, the NaN never logs; a NaN or zero value from the column is logged at its
        // one-based row and stored as 0.
        if (areas != null && Double.isNaN(area) || area == 0)
        {
            log.error("Config.Error: area is missing in column %s at row %d%n%s%n%s", areaAttributeName, shapeId + 1, dbfFile, configFile);
            area = 0;
        }

        PolygonGeometry geometry = new PolygonGeometry(polygon, location.getGeoPoint(Long.MAX_VALUE), area, location.getId());
        location.initPolygonGeometry(Period.ANY_TIME, geometry);
    }

    /**
     * Collects the ids of explicitly listed shapes plus every non-null id the shape id function
     * yields over all locations. It evaluates the same function as addAtOnceWithShapeIdFunction,
     * so every id that pass looks up is in the map.
     */
    private static Set<String> getWantedShapeIds(EsriShapeFileComplexType esri, RegionLocations locations, AttributeDefs attributeDefs, ConfigFile configFile)
    {
        Set<String> wantedShapeIds = new HashSet<>();
        EsriShapeFileComplexTypeChoice choice = esri.getEsriShapeFileComplexTypeChoice();
        for (int i = 0, n = choice.getShapeCount(); i < n; i++) wantedShapeIds.add(choice.getShape(i).getShapeId());

        String shapeIdFunction = choice.getShapeIdFunction();
        if (shapeIdFunction == null) return wantedShapeIds;

        TextAttributeFunction function = new TextAttributeFunction(attributeDefs, locations.getRelations(), TaskRunDescriptor.NONE, shapeIdFunction, configFile, "");
        locations.forEach(l -> {
            String shapeId = function.getText(l, Long.MAX_VALUE);
            if (shapeId != null) wantedShapeIds.add(shapeId);
        });
        return wantedShapeIds;
    }

    /**
     * Maps each wanted id to its zero-based row in the table and leaves out rows no one wants.
     * Example: shapeIds {A, B, A} with wanted {A} maps A to 0 and logs row 3 as a duplicate.
     */
    private static IntValueMap<String> getShapeMap(Set<String> wantedLocationIds, String[] shapeIds, ConfigFile dbfFilePath, String locationIdentifier, ConfigFile configFile)
    {
        IntValueMap<String> shapeIndex2ShapeIdMap = new IntValueMap<>();
        for (int i = 0; i < shapeIds.length; i++)
        {
            String locationId = shapeIds[i];
            if (!wantedLocationIds.contains(locationId)) continue;
            try
            {
                shapeIndex2ShapeIdMap.extend(locationId, i);
            }
            catch (DuplicateException e)
            {
                log.error("Config.Error: Duplicate shape id %s detected in column %s at row %d%n%s%n%s", locationId, locationIdentifier, i + 1, dbfFilePath, configFile);
            }
        }

        return shapeIndex2ShapeIdMap;
    }
}
