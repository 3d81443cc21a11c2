/*
 * Converts Castor-generated configuration objects into geodetic runtime objects. Grid projection
 * elements become GeoDatum instances, point elements become GeoPoint values in a given datum and
 * can be converted back, and the grid plot groups of several grids files are merged into one map
 * keyed by id. getGridProjection is the entry point for projections: it checks the projection's
 * optional children in a fixed order and hands the first non-null one to a private factory for
 * that projection kind. The class is a static utility that cannot be instantiated, and its only
 * field is the logger used while plot groups are collected.
 */
package nl.ixvodex.fews.system.data.config;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AlbersEqualAreaGeoDatumComplexType;
import nl.ixvodex.fews.castor.AzimuthalEquidistantGeoDatumComplexType;
import nl.ixvodex.fews.castor.EarthRadiusChoice;
import nl.ixvodex.fews.castor.EarthRadiusChoiceSequence;
import nl.ixvodex.fews.castor.GeoPointComplexType;
import nl.ixvodex.fews.castor.GeostationarySatelliteViewGeoDatumComplexType;
import nl.ixvodex.fews.castor.GridPlotGroupComplexType;
import nl.ixvodex.fews.castor.GridPlotGroupsComplexType;
import nl.ixvodex.fews.castor.GridProjection;
import nl.ixvodex.fews.castor.LambertAzimuthalEqualAreaGeoDatumComplexType;
import nl.ixvodex.fews.castor.LambertConformalConicGeoDatumComplexType;
import nl.ixvodex.fews.castor.LatLongComplexType;
import nl.ixvodex.fews.castor.MercatorGeoDatumComplexType;
import nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexType;
import nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexTypeChoice;
import nl.ixvodex.fews.castor.RotatedCartesianComplexType;
import nl.ixvodex.fews.castor.TransverseMercatorGeoDatumComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.geodatum.WktGeoToolsGeoDatums;
import nl.ixvodex.netcdf.geodatum.AlbersEqualAreaPoint;
import nl.ixvodex.netcdf.geodatum.AzimuthalEquidistantPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.LambertAzimuthalEqualAreaPoint;
import nl.ixvodex.fews.util.geodatum.LambertConformalConicPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.MercatorPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.PolarStereographicPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.TransverseMercatorPoint;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class GeoCastorUtils {
  private static final Logger log = LogManager.getLogger();
  private GeoCastorUtils() {
  }

  /**
   * A null projection element returns gridDatum unchanged. Otherwise the first non-null child in
   * the order checked below wins, so a named geo datum takes precedence over a prj file reference,
   * and that takes precedence over each explicit projection. If no child is set, a
   * RuntimeException is thrown rather than a ConfigException. mapLayersFiles is read only by the
   * prj-file branch, and configFile only by the prj-file and rotated-cartesian branches.
   */
  public static GeoDatum getGridProjection(@Nullable final GridProjection gridProjection, final GeoDatum gridDatum, ConfigFileSelection<Type.MapLayers> mapLayersFiles, ConfigFile configFile) throws ConfigException {
    if (gridProjection == null)
      return gridDatum;
    if (gridProjection.getGeoDatum() != null)
      return getGeoDatum(gridProjection);
    else if (gridProjection.getProjectionFile() != null)
      return getPrjFileGeoDatum(mapLayersFiles, gridProjection.getProjectionFile(), configFile);
    else if (gridProjection.getPolarStereographic() != null)
      return createPolarStereoGraphic(gridProjection.getPolarStereographic());
    else if (gridProjection.getRotatedNorthPole() != null)
      return createRotatedNorthPole(gridProjection.getRotatedNorthPole());
    else if (gridProjection.getRotatedSouthPole() != null)
      return createRotatedSouthPole(gridProjection.getRotatedSouthPole());
    else if (gridProjection.getRotatedCartesian() != null)
      return createRotatedCartesianFromCastor(gridProjection.getRotatedCartesian(), configFile);
    else if (gridProjection.getLambertConformalConic() != null)
      return createLambertConformalConic(gridProjection.getLambertConformalConic());
    else if (gridProjection.getLambertAzimuthalEqualArea() != null)
      return createLambertAzimuthalEqualArea(gridProjection.getLambertAzimuthalEqualArea());
    else if (gridProjection.getAzimuthalEquidistant() != null)
      return createAzimuthalEquidistant(gridProjection.getAzimuthalEquidistant());
    else if (gridProjection.getAlbersEqualArea() != null)
      return createAlbersEqualArea(gridProjection.getAlbersEqualArea());
    else if (gridProjection.getMercator() != null)
      return createMercator(gridProjection.getMercator());
    else if (gridProjection.getTransverseMercator() != null)
      return createTransverseMercator(gridProjection.getTransverseMercator());
    else if (gridProjection.getGeostationarySatelliteView() != null)
      return createGeostationarySatelliteView(gridProjection.getGeostationarySatelliteView());
    else
      throw new RuntimeException("grids.xml file is not validated");
  }
  
  /**
   * Resolves the datum by name through GeoDatum.get; an unknown name ends in a RuntimeException
   * that includes the configured value.
   */
  private static GeoDatum getGeoDatum(GridProjection gridProjection) {
    GeoDatum result = GeoDatum.get(gridProjection.getGeoDatum());
    if (result != null)
      return result;
    throw new RuntimeException("grids.xml file is not validated, unknown geo datum " + gridProjection.getGeoDatum());
  }

  /**
   * The prj file is looked up among the map layer files under the result of
   * FileUtils.getPathWithoutExt(prjFile) with ".prj" appended. The file is read as ISO-8859-1 text
   * and parsed as WKT. Any exception while reading or parsing is rethrown as the error built by
   * sourceFile, carrying the prj file, the referencing file and the cause.
   */
  public static GeoDatum getPrjFileGeoDatum(ConfigFileSelection<Type.MapLayers> mapLayerFiles, String prjFile, ConfigFile sourceFile) throws ConfigException {
    ConfigFile configFile = mapLayerFiles.get(FileUtils.getPathWithoutExt(prjFile) + ".prj");
    if (configFile == null)
      throw sourceFile.error("Can not find prj file for %s%n%s", prjFile, sourceFile);
    // Try-with-resources closes the reader whether parsing succeeds or throws.
    try (LineReader in = new LineReader(configFile.createInputStream(), StandardCharsets.ISO_8859_1, configFile.getName())) {
      return WktGeoToolsGeoDatums.get(in.readAll(), configFile.getName());
    } catch (final Exception e) {
      throw sourceFile.error("Failed to read %s%n%s%n%s", configFile, sourceFile, e);
    }
  }

  /**
   * The configured X and Y are read as coordinates in the named base datum, with Z fixed at 0. The
   * result is that base datum rotated counter-clockwise around this origin by the configured
   * angle. Unlike getGeoDatum, an unknown datum name here becomes an error tied to sourceFile.
   */
  private static GeoDatum createRotatedCartesianFromCastor(RotatedCartesianComplexType complexType, ConfigFile sourceFile) throws ConfigException {
    final GeoDatum originDatum = GeoDatum.get(complexType.getGeoDatum());
    if (originDatum == null)
      throw sourceFile.error("Unknown geo datum %s", complexType.getGeoDatum());
    final GeoPoint origin = originDatum.createXYZ(complexType.getX(), complexType.getY(), 0);
    return GeoDatum.getRotatedCartesian(originDatum, origin, complexType.getCounterClockwiseAngle());
  }

  /**
   * Both rotated-pole variants take the pole position as a WGS 1984 latitude/longitude pair and
   * pass it on unchanged.
   */
  private static GeoDatum createRotatedSouthPole(LatLongComplexType latLong) {
    final GeoPoint geoPoint = new Wgs1984Point(latLong.getLatitude(), latLong.getLongitude());
    return GeoDatum.getRotatedSouthPole(geoPoint);
  }

  private static GeoDatum createRotatedNorthPole(LatLongComplexType latLong) {
    final GeoPoint geoPoint = new Wgs1984Point(latLong.getLatitude(), latLong.getLongitude());
    return GeoDatum.getRotatedNorthPole(geoPoint);
  }

  /**
   * The origin is built in WGS 1984 with Z 0. The choice element may carry a true-scaling
   * latitude, a scale at origin, or both. Whichever value is absent is passed on as NaN, together
   * with the configured equator and pole radii.
   */
  private static GeoDatum createPolarStereoGraphic(PolarStereographicGeoDatumComplexType polar) {
    final GeoPoint originGeoPoint = GeoDatum.WGS_1984.createLatLongZ(polar.getOriginLatitude(), polar.getOriginLongitude(), 0);
    final PolarStereographicGeoDatumComplexTypeChoice complexTypeChoice = polar.getPolarStereographicGeoDatumComplexTypeChoice();
    final double standardParallel = complexTypeChoice.hasTrueScalingLatitude() ? complexTypeChoice.getTrueScalingLatitude() : Double.NaN;
    final double scale = complexTypeChoice.hasScaleAtOrigin() ? complexTypeChoice.getScaleAtOrigin() : Double.NaN;
    return PolarStereographicPoint.getGeoDatum(originGeoPoint, standardParallel, scale, polar.getEquatorRadius(), polar.getPoleRadius());
  }

  /**
   * The origin is taken in WGS 1984, and both standard parallels are passed through as configured.
   */
  private static GeoDatum createLambertConformalConic(LambertConformalConicGeoDatumComplexType lambert) {
    final GeoPoint geoPoint = new Wgs1984Point(lambert.getOriginLatitude(), lambert.getOriginLongitude());
    return LambertConformalConicPoint.getGeoDatum(geoPoint, lambert.getFirstStandardParallelLatitude(), lambert.getSecondStandardParallelLatitude());
  }

  /**
   * The earth radius arrives as a string and is parsed here, so a non-numeric value throws
   * NumberFormatException from this method.
   */
  private static GeoDatum createLambertAzimuthalEqualArea(LambertAzimuthalEqualAreaGeoDatumComplexType lambert) {
    final GeoPoint geoPoint = new Wgs1984Point(lambert.getOriginLatitude(), lambert.getOriginLongitude());
    return LambertAzimuthalEqualAreaPoint.getGeoDatum(geoPoint, Double.parseDouble(lambert.getEarthRadius()));
  }

  /**
   * When the choice holds no equator/pole sequence, the single earth radius is used for both axes,
   * which describes a sphere. Otherwise the separate equator and pole radii are used. The two
   * standard parallels arrive as strings and are parsed with Double.parseDouble.
   */
  private static GeoDatum createAlbersEqualArea(AlbersEqualAreaGeoDatumComplexType albers) {
    final EarthRadiusChoice earthRadiusChoice = albers.getEarthRadiusChoice();
    final EarthRadiusChoiceSequence radiusChoiceSequence = earthRadiusChoice.getEarthRadiusChoiceSequence();
    double equatorRadius, poleRadius;
    if (radiusChoiceSequence == null) {
      equatorRadius = earthRadiusChoice.getEarthRadius();
      poleRadius = earthRadiusChoice.getEarthRadius();
    } else {
      equatorRadius = radiusChoiceSequence.getEquatorRadius();
      poleRadius = radiusChoiceSequence.getPoleRadius();
    }

    final GeoPoint centralPoint = new Wgs1984Point(albers.getOriginLatitude(), albers.getOriginLongitude());
    return AlbersEqualAreaPoint.getGeoDatum(centralPoint, Double.parseDouble(albers.getStandardParallel1()), Double.parseDouble(albers.getStandardParallel2()), equatorRadius, poleRadius);
  }

  /**
   * Radii are resolved exactly as in createAlbersEqualArea: one radius for both axes, or separate
   * equator and pole radii.
   */
  private static GeoDatum createAzimuthalEquidistant(AzimuthalEquidistantGeoDatumComplexType equidistant) {
    final EarthRadiusChoice earthRadiusChoice = equidistant.getEarthRadiusChoice();
    final EarthRadiusChoiceSequence radiusChoiceSequence = earthRadiusChoice.getEarthRadiusChoiceSequence();
    double equatorRadius, poleRadius;
    if (radiusChoiceSequence == null) {
      equatorRadius = earthRadiusChoice.getEarthRadius();
      poleRadius = earthRadiusChoice.getEarthRadius();
    } else {
      equatorRadius = radiusChoiceSequence.getEquatorRadius();
      poleRadius = radiusChoiceSequence.getPoleRadius();
    }

    final GeoPoint centralPoint = new Wgs1984Point(equidistant.getOriginLatitude(), equidistant.getOriginLongitude());
    return AzimuthalEquidistantPoint.getGeoDatum(centralPoint, equatorRadius, poleRadius);
  }

  /**
   * Only the origin longitude and the standard parallel are read; no origin latitude is used.
   */
  private static GeoDatum createMercator(MercatorGeoDatumComplexType mercator) {
    return MercatorPoint.getGeoDatum(mercator.getOriginLongitude(), mercator.getStandardParallelLatitude());
  }

  private static GeoDatum createTransverseMercator(TransverseMercatorGeoDatumComplexType transverseMercator) {
    final GeoPoint originGeoPoint = new Wgs1984Point(transverseMercator.getOriginLatitude(), transverseMercator.getOriginLongitude());
    return TransverseMercatorPoint.getGeoDatum(originGeoPoint, transverseMercator.getScaleFactorAtOrigin());
  }

  /**
   * The central meridian is the only configured value for this view.
   */
  private static GeoDatum createGeostationarySatelliteView(final GeostationarySatelliteViewGeoDatumComplexType geoDatumComplexType) {
    return GeoDatum.getGeostationarySatelliteView(geoDatumComplexType.getCentralMeridian());
  }

  /**
   * Maps each Castor point through createGeoPointFromCastor, so every point in the result is
   * created in the same gridDatum.
   */
  public static GeoPoint[] createGeoPointsFromCastor(final GeoPointComplexType[] complexTypes, final GeoDatum gridDatum) {
    return GeoPoint.clasz.newArrayFromMapped(complexTypes, castorMap -> createGeoPointFromCastor(castorMap, gridDatum));
  }

  /**
   * X and Y are taken as coordinates of gridDatum, and an absent Z is passed as 0.
   */
  public static GeoPoint createGeoPointFromCastor(final GeoPointComplexType complexType, final GeoDatum gridDatum) {
    return gridDatum.createXYZ(complexType.getX(), complexType.getY(), complexType.hasZ() ? complexType.getZ() : 0.);
  }

  /**
   * Reverse of createGeoPointFromCastor, except that the datum is not stored. Only X, Y and, when
   * the point reports it as available, Z are copied.
   */
  public static GeoPointComplexType createCastorGeoPoint(final GeoPoint geoPoint) {
    final GeoPointComplexType complexType = new GeoPointComplexType();
    complexType.setX(geoPoint.getX());
    complexType.setY(geoPoint.getY());
    if (geoPoint.isZAvailable())
      complexType.setZ(geoPoint.getZ());
    return complexType;
  }

  /**
   * Unmarshals the grids files in array order and adds each file's plot groups to one map keyed by
   * id. Groups without an id, and groups for which CollectionUtils.extend reports a duplicate id,
   * are logged and skipped rather than aborting the load. Unmarshal failures propagate to the
   * caller.
   */
  public static Map<String, GridPlotGroupComplexType> getAllPlotGroupsById(ConfigFile[] gridsFiles) throws Exception {
    Map<String, GridPlotGroupComplexType> result = new HashMap<>();
    for (ConfigFile gridsFile : gridsFiles) {
      GridPlotGroupsComplexType gridPlotGroups = gridsFile.unmarshal(GridPlotGroupsComplexType.class);
      ObjectArrayUtils.forEach(gridPlotGroups.getGridPlotGroup(), item -> addPlotGroup(item, gridsFile, result));
    }
    return result;
  }

  private static void addPlotGroup(GridPlotGroupComplexType plotGroup, ConfigFile gridsFile, Map<String, GridPlotGroupComplexType> result) {
    if (plotGroup.getId() == null) {
      log.error("Config.Error: plot group id is required in %s", gridsFile);
      return;
    }
    // On DuplicateException the key carried by the exception is logged, and processing continues
    // with the next group.
    try {
      CollectionUtils.extend(result, plotGroup.getId(), plotGroup);
    } catch (DuplicateException e) {
      log.error("Config:Error: Duplicate plot group id %s in %s", e.getKey(), gridsFile);
    }
  }
}
