/*
 * Attaches polygon geometries to region locations from the POLYGONS config file. create unmarshals
 * that file and hands each ESRI shape file entry to addFromCastor. addFromCastor loads the shapes
 * and the dBase id and optional area columns through MapLayerResources, indexes the rows whose ids
 * the config asks for, and gives each configured location its polygon and area for any time.
 * Problems are logged and the affected shape file or shape is skipped, so loading continues with
 * the rest.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.castor.EsriShapeComplexType;
import nl.ixvodex.fews.castor.EsriShapeFileComplexType;
import nl.ixvodex.fews.castor.PolygonsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AttributedShapes;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.AttributedShapesResourceUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntValueMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

final class Polygons {
	private static final Logger log = Logger.getLogger(Polygons.class);

	private Polygons() {}

	static void create(final ConfigFileSelection<RegionConfigType> configFileSelection,
					   final MapLayerResources mapLayerResources,
					   final RegionLocations locations) {
		Arguments.require.notNull(configFileSelection).notNull(locations);

		final ConfigFile file = configFileSelection.get(RegionConfigType.POLYGONS);
		// A selection without a polygons file leaves every location without a polygon from here.
		if (file == null) return;

		final PolygonsComplexType polygons;
		try {
			polygons = file.unmarshal(PolygonsComplexType.class);
		} catch (DataStoreException e) {
			log.error("Config.Error:" + e.getMessage(), e);
			return;
		}

		final int polygonFileCount = polygons.getEsriShapeFileCount();
		for (int i = 0; i < polygonFileCount; i++) {
			final EsriShapeFileComplexType esriShapeFile = polygons.getEsriShapeFile(i);
			// Each shape file is handled on its own. An exception from one is logged with the
			// config file, and the loop moves on to the next.
			try {
				addFromCastor(esriShapeFile, mapLayerResources, locations, file);
			} catch (Exception e) {
				log.error("Config.Error: shape file " + esriShapeFile.getFile() + "  " + ExceptionUtils.getMessage(e) + ' ' + polygons.getEsriShapeFile(i) + '\n' + file, e);
			}
		}
	}

	private static void addFromCastor(final EsriShapeFileComplexType shapeFileComplexType,
	                                  final MapLayerResources mapLayerResources, final RegionLocations locations,
	                                  final ConfigFile file) {
		// These ids are collected first so that getShapeMap only indexes the dbf rows the config
		// refers to.
		final Set<String> wantedShapeIds = getWantedShapeIds(shapeFileComplexType);

		// The dbf is found by swapping the configured file's extension to dbf and looking it up
		// among the map layer files. A miss is reported only after a shapes resource was found.
		final ConfigFile dbfFile = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(shapeFileComplexType.getFile(), "dbf"));
		final String shapeIdAttributeName = shapeFileComplexType.getShapeIdAttributeName();
		final String areaAttributeName = shapeFileComplexType.getAreaAttributeName();
		final GeoMultiPoints shapes;
		final IntValueMap shapeMap;
		final double[] areas;

		try {
			GeoDatum geoDatum = GeoDatum.get(shapeFileComplexType.getGeoDatum());
			assert geoDatum != null;
			final AttributedShapesResource shapesResource = mapLayerResources.getShapesResource(
					shapeFileComplexType.getFile(), geoDatum, Charset.forName("ISO-8859-1"), TimeZoneUtils.GMT, file);
			if (shapesResource == null) {
					log.error("Config.Error: Can not find " + FileUtils.getPathWithOtherExtension(shapeFileComplexType.getFile(), "shp") + '\n' + file);
					return;
			}
			if (dbfFile == null) {
				log.error("Config.Error: Can not find dbf for " + shapesResource + '\n' + file);
				return;
			}
			// The id column, and the area column when configured, are registered as wanted before
			// the shapes are fetched. Their values are read back from attributedShapes below.
			shapesResource.addWantedTextAttribute(shapeIdAttributeName);

			if (areaAttributeName != null) {
				shapesResource.addWantedNumberAttribute(areaAttributeName);
			}
			final AttributedShapes attributedShapes;
			try {
				attributedShapes = AttributedShapesResourceUtils.getSingleTiledResourceShapes(shapesResource);
			} catch (Exception e) {
				log.error("Error loading polygon file " + shapeFileComplexType.getFile(), e);
				return;
			}

			if (attributedShapes == null) {
				log.error("Polygon file is deleted or corrupted " + shapeFileComplexType.getFile());
				return;
			}

			shapes = attributedShapes.getShapes();

			final String[] shapesIds = attributedShapes.getAttributeTextValues(shapeIdAttributeName);
			if (shapesIds == null) {
				log.error("Config.Error: Can not find location column/attribute " + shapeIdAttributeName + " in dbf file\n" + dbfFile + '\n' + file);
				return;
			}
			shapeMap = getShapeMap(wantedShapeIds, shapesIds, dbfFile, shapeIdAttributeName, file);

			final double[] zoneAreas = areaAttributeName == null ? null :
					attributedShapes.getAttributeNumberValues(areaAttributeName);
			// A configured area column that is absent raises ValidationException, which is logged
			// as a config error. Any other exception in this block is logged only as a warning.
			if (areaAttributeName != null && zoneAreas == null) {
				throw new ValidationException("Can not find area column/attribute " + areaAttributeName + " in dbf file");
			}
			areas = zoneAreas;
		} catch (ValidationException e) {
			log.error("Config.Error: Polygon file " + FileUtils.getPathWithoutExt(shapeFileComplexType.getFile()) + ' ' + ExceptionUtils.getMessage(e) + '\n' + file, e);
			return;
		} catch (Exception e) {
			log.warn("Config.Warn: Polygon file " + FileUtils.getPathWithoutExt(shapeFileComplexType.getFile()) + ' ' + e.getMessage() + '\n' + file, e);
			return;
		}

		final int shapeCount = shapeFileComplexType.getShapeCount();
		for (int i = 0; i < shapeCount; i++) {
			final EsriShapeComplexType shape = shapeFileComplexType.getShape(i);

			final Location location = locations.get(shape.getLocationId());
			if (location == null) {
				log.error("Config.Error: Location id " + shape.getLocationId() + " does not exist" + '\n' + file);
				continue;
			}
			// A location that already has a polygon, whether set earlier in this file or before,
			// is skipped, which keeps one polygon per location.
			if (location.getPolygonGeometry(Long.MAX_VALUE) != null) {
				log.error("Config.Error:Only one polygon per location can be specified. Location id " + shape.getLocationId() + " is specified twice" + '\n' + file);
				continue;
			}

			// The default of -1 marks a configured shape id for which no dbf row was indexed.
			final int shapeIndex = shapeMap.get(shape.getShapeId(), -1);
			if (shapeIndex == -1) {
				log.error("Config.Error: Shape id "
								+ shape.getShapeId() + " does not exist in column " + shapeIdAttributeName + '\n'
								+ dbfFile + '\n' + file);
				continue;
			}
			final GeoMultiPoint polygon = shapes.get(shapeIndex);
			// The area is the dbf value times the configured multiplier; e.g. 2.5 with multiplier
			// 1000 gives 2500. Without an area column it is NaN.
			double area = areas == null ? Double.NaN : areas[shapeIndex] * shapeFileComplexType.getAreaMultiplier();

			// A NaN read from the column, or a zero product, is logged with its 1-based row and
			// stored as 0.0. Without an area column the NaN passes through unlogged, since NaN
			// never equals 0.0.
			if ((areas != null && Double.isNaN(area)) || area == 0.0) {
				log.error("Config.Error: area is missing in column " + areaAttributeName + " at row " + (shapeIndex+1) + '\n' + dbfFile + '\n' + file);
				area = 0.0;
			}

			// The polygon's memory size is added to the shared total kept by mapLayerResources
			// before the geometry is attached.
			mapLayerResources.incrementSharedMemorySize(polygon.getMemorySize());
			final PolygonGeometry polygonGeometry = new PolygonGeometry(polygon, location.getGeoPoint(Long.MAX_VALUE), area, location.getId());
			location.initPolygonGeometry(Period.ANY_TIME, polygonGeometry);
		}
	}

	private static Set<String> getWantedShapeIds(final EsriShapeFileComplexType shapeFileComplexType) {
		final Set<String> wantedShapeIds = new HashSet<>();
		final int shapeCount = shapeFileComplexType.getShapeCount();
		for (int j = 0; j < shapeCount; j++) {
			// The set drops repeats, so a shape id used by several locations is indexed once.
			wantedShapeIds.add(shapeFileComplexType.getShape(j).getShapeId());
		}
		return wantedShapeIds;
	}

	private static IntValueMap<String> getShapeMap(final Set<String> wantedShapeIds, final String[] shapesIds,
	                                               final ConfigFile dbfFile, final String shapeIdAttributeName, final ConfigFile file) {
		final IntValueMap<String> shapeMap = new IntValueMap<String>();
		for (int i = 0; i < shapesIds.length; i++) {
			final String shapeId = shapesIds[i];
			if (wantedShapeIds.contains(shapeId)) {
				try {
					// Row indices are zero-based positions in the id column. A wanted id found on
					// a second row makes extend throw DuplicateException, which is logged with the
					// 1-based row, and the scan goes on.
					shapeMap.extend(shapeId, i);
				} catch (DuplicateException e) {
					log.error("Config.Error: Duplicate shape id " + shapeId + " detected in column " + shapeIdAttributeName + " at row " + (i+1) + '\n' + dbfFile + '\n' + file);
				}
			}
		}
		return shapeMap;
	}
}
