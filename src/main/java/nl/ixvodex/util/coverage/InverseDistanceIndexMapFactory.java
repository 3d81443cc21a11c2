package nl.ixvodex.util.coverage;

import java.util.Arrays;

import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

/**
 * Creates IndexMap with inverse distance weights.
 */
public class InverseDistanceIndexMapFactory {

  /**
   * Static factory only; no instances.
   */
  private InverseDistanceIndexMapFactory() {
  }

  /**
   * @param srcGeometry     Source geometry.
   * @param dstGeometry     Destination geometry.
   * @param supportPointCount Maximum support point count.
   * @param searchRadius    Search radius for support points.
   * @param distancePower   Distance power for interpolation weight calculation.
   * @return Index map with inverse distance weights.
   */
  public static IndexMap create(Geometry srcGeometry, Geometry dstGeometry, int supportPointCount,
                                double searchRadius, double distancePower) {
    if (srcGeometry == null) throw new IllegalArgumentException("srcGeometry == null");
    if (dstGeometry == null) throw new IllegalArgumentException("dstGeometry == null");
    // supportPointCount must be in [1, source cell count]; each destination cell gets at most this
    // many source entries.
    if (supportPointCount < 1) throw new IllegalArgumentException("supportPointCount < 0");
    if (supportPointCount > srcGeometry.getCellCount())
      throw new IllegalArgumentException("supportPointCount > srcGeometry.getCellCount()");
    if (searchRadius <= 0) throw new IllegalArgumentException("searchRadius <= 0");
    if (distancePower <= 0) throw new IllegalArgumentException("distancePower <= 0");

    // Both geometries are converted to one datum so that source and destination distances are
    // comparable.
    final GeoDatum geoDatumType = getBestSuitableGeoDatumType(srcGeometry, dstGeometry);

    final double[] srcXs = new double[srcGeometry.getCellCount()];
    final double[] srcYs = new double[srcGeometry.getCellCount()];
    readXYs(geoDatumType, srcGeometry, srcXs, srcYs);
    final double[] dstXs = new double[dstGeometry.getCellCount()];
    final double[] dstYs = new double[dstGeometry.getCellCount()];
    readXYs(geoDatumType, dstGeometry, dstXs, dstYs);

    // With WGS 1984 the coordinates stay longitude/latitude and distances are computed in
    // kilometres, so searchRadius is then taken in kilometres.
    return create(supportPointCount, searchRadius, distancePower, srcXs, srcYs, dstXs, dstYs, geoDatumType == GeoDatum.WGS_1984);
  }


  private static IndexMap create(int supportPointCount, double searchRadius, double distancePower,
                                 double[] srcXs, double[] srcYs, double[] dstXs, double[] dstYs, boolean wgs84) {
    // Upper bound: calculateWeights writes at most supportPointCount entries per destination cell;
    // the arrays are trimmed afterwards.
    int[] srcIndices = new int[supportPointCount * dstXs.length];
    int[] dstIndices = new int[supportPointCount * dstXs.length];
    double[] weigths = new double[supportPointCount * dstXs.length];

    // A growing-radius search is only used for an infinite metric radius when fewer than all
    // source points are needed; otherwise the given radius is used as is.
    final double initialSearchRadius = searchRadius == Double.POSITIVE_INFINITY && !wgs84 && supportPointCount != srcXs.length ? getInitialMetricSearchRadius(supportPointCount, srcXs, srcYs) : searchRadius;
    final double[] distancesBuffer = new double[srcXs.length];
    int index = 0;
    double[] sortBuffer = new double[supportPointCount * 2];
    for (int dstIndex = 0; dstIndex < dstXs.length; dstIndex++) {
      final double dstX = dstXs[dstIndex],
          dstY = dstYs[dstIndex];
      int found;
      // Here every source distance is computed: either distances are geographic, or the radius is
      // infinite and all points are needed.
      if (wgs84 || initialSearchRadius == Double.POSITIVE_INFINITY) {
        found = calulateAllDistances(distancesBuffer, srcXs, srcYs, dstX, dstY, searchRadius, wgs84);
      } else {
        found = calulateEnoughDistances(distancesBuffer, supportPointCount, srcXs, srcYs, dstX, dstY, searchRadius, initialSearchRadius);
      }
      // getMaxDistance copies exactly found positive distances into sortBuffer, so it must hold at
      // least found entries.
      if (found == 0) continue;
      if (found >= sortBuffer.length) sortBuffer = new double[found + 1];

      final double maxDistance = getMaxDistance(supportPointCount, distancesBuffer, searchRadius, found, sortBuffer);
      index = calculateWeights(srcIndices, dstIndices, weigths, index, dstIndex, distancesBuffer, distancePower, maxDistance, supportPointCount);
    }
    // Fewer entries are written when fewer than supportPointCount sources lie within the radius.
    if (index != srcIndices.length) {
      srcIndices = IntArrayUtils.resize(srcIndices, index);
      dstIndices = IntArrayUtils.resize(dstIndices, index);
      weigths = DoubleArrayUtils.resize(weigths, index);
    }

    return new IndexMap(srcIndices, dstIndices, weigths).getNormalized();
  }

  /**
   * Gets best suitable GeoDatum for two geometries.
   * <p/>
   * A datum using meters is preferred; if neither uses meters WGS 1984 is used;
   * if both use meters the datum of the geometry with the most cells is used.
   *
   * @param aGeometry A Geometry to check.
   * @param bGeometry B Geometry to check.
   * @return GeoDatum to convert both Geometries into.
   */
  private static GeoDatum getBestSuitableGeoDatumType(Geometry aGeometry, Geometry bGeometry) {
    final GeoDatum aGeoDatumType = aGeometry.getGeoDatum();
    final GeoDatum bGeoDatumType = bGeometry.getGeoDatum();
    // Same datum: no conversion needed.
    if (aGeoDatumType == bGeoDatumType) return aGeoDatumType;

    final boolean aUsingMeters = aGeoDatumType.isUsingMeters();
    final boolean bUsingMeters = bGeoDatumType.isUsingMeters();
    if (aUsingMeters && !bUsingMeters) return aGeoDatumType;
    else if (!aUsingMeters && bUsingMeters) return bGeoDatumType;
    else if (!aUsingMeters && !bUsingMeters) return GeoDatum.WGS_1984;

    // Both use meters: the geometry with more cells keeps its datum, so fewer points are
    // converted; on equal counts b wins.
    return aGeometry.getCellCount() > bGeometry.getCellCount() ? aGeoDatumType : bGeoDatumType;
  }

  /**
   * Reads XYs in necessary coordinate system and writes them into xs and ys.
   *
   * @param dstGeoDatumType Necessary coordinate system.
   * @param geometry        Source geometry.
   * @param xs              The place where X-coordinates will be retuned.
   * @param ys              The place where Y-coordinates will be retuned.
   */
  private static void readXYs(GeoDatum dstGeoDatumType, Geometry geometry, double xs[], double ys[]) {
    final GeoDatum srcGeoDatumType = geometry.getGeoDatum();

    final EditableGeoPoint srcEditablePoint = srcGeoDatumType.createEditablePoint();
    final EditableGeoPoint dstEditablePoint = dstGeoDatumType.createEditablePoint();
    for (int i = 0; i < xs.length; i++) {
      double x = geometry.getCellCenterX(i),
          y = geometry.getCellCenterY(i);

      // Conversion always goes through longitude/latitude: non-WGS 1984 points are first turned
      // into longitude/latitude, then projected into the target datum.
      if (srcGeoDatumType != dstGeoDatumType) {
        if (srcGeoDatumType != GeoDatum.WGS_1984) {
          srcEditablePoint.setXYZ(x, y, 0.0);
          x = srcEditablePoint.getLongitude();
          y = srcEditablePoint.getLatitude();
        }
        // putLatLongHeight takes latitude first, so y comes before x; height is always 0.
        dstEditablePoint.setLatLongZ(y, x, 0.0);
        x = dstEditablePoint.getX();
        y = dstEditablePoint.getY();
      }
      xs[i] = x;
      ys[i] = y;
    }
  }

  /**
   * Calculates IndexMap weights for given distances between one dstGeometry point and supportPointCount srcGeometry points.
   *
   * @param srcIndices      Source geometry indices.
   * @param dstIndices      Destination geometry indices.
   * @param weigths         Interpolation weights.
   * @param index           Current weights count.
   * @param matrixPoint     Current out matrix point.
   * @param distancesBuffer Current distances between one point and srcGeometry points.
   * @param distancePower   Local inverse distance power.
   * @param maxDistance     Maximum allowed distance for point taking part in interpolation.
   * @return New weights count.
   */
  private static int calculateWeights(int[] srcIndices, int[] dstIndices, double[] weigths, int index, int matrixPoint, double[] distancesBuffer, double distancePower, double maxDistance, int supportPointCount) {
    // m counts entries written for this destination cell and never exceeds supportPointCount.
    int m = 0;
    for (int srcIndex = 0; srcIndex < distancesBuffer.length; srcIndex++) {
      final double distance = distancesBuffer[srcIndex];
      // Skips unset (0), out-of-radius (negative) and farther-than-cutoff distances; only points
      // strictly closer than maxDistance are taken here.
      if (distance <= 0 || distance >= maxDistance) continue;

      srcIndices[index] = srcIndex;
      dstIndices[index] = matrixPoint;
      // The weight is the inverse of the distance to the power distancePower.
      weigths[index] = 1 / MathUtils.pow(distance, distancePower);
      index++;
      m++;
    }
    // Points exactly at maxDistance fill the remaining slots in index order; ties beyond
    // supportPointCount are dropped.
    for (int srcIndex = 0; srcIndex < distancesBuffer.length && m < supportPointCount; srcIndex++) {
      final double distance = distancesBuffer[srcIndex];
      if (distance != maxDistance) continue;

      srcIndices[index] = srcIndex;
      dstIndices[index] = matrixPoint;
      weigths[index] = 1 / MathUtils.pow(distance, distancePower);
      index++;
      m++;
    }
    return index;
  }

  /**
   * Calculates initial search radius: the radius of a circle whose area equals
   * supportPointCount times the average area per source point.
   *
   * @param supportPointCount Maximum support point count.
   * @param srcXs             X-coordinates of source points.
   * @param srcYs             Y-coordinates of source points.
   * @return Initial search radius.
   */
  private static double getInitialMetricSearchRadius(int supportPointCount, double[] srcXs, double[] srcYs) {
    final double srcWidth = DoubleArrayUtils.max(srcXs) - DoubleArrayUtils.min(srcXs),
        srcHeight = DoubleArrayUtils.max(srcYs) - DoubleArrayUtils.min(srcYs);
    // Example: 100 points spread over 1000 x 1000 give 10000 per point; with supportPointCount 4
    // the area is 40000 and the radius about 112.8.
    final double averageSrcPointArea = srcWidth * srcHeight / srcXs.length;
    final double initialSearchArea = averageSrcPointArea * supportPointCount;
    return Math.sqrt(initialSearchArea / Math.PI);
  }

  /**
   * Calulates enough distances between all source point that are in the search radius for given point.
   *
   * @param distancesBuffer       The place where distances will be returned.
   * @param supportPointCount     Maximum support point count.
   * @param srcXs                 X-coordinates of source points.
   * @param srcYs                 Y-coordinates of source points.
   * @param toX                   Point X-coordinate.
   * @param toY                   Point Y-coordinate.
   * @param searchRadius          User-defined search radius given in geometry coordinate units.
   * @param initialSearchRadius   Initial search radius for calculation.
   * @return Count of found distances.
   */
  private static int calulateEnoughDistances(double[] distancesBuffer, int supportPointCount, double[] srcXs,
                                             double[] srcYs, double toX, double toY, double searchRadius,
                                             double initialSearchRadius) {
    assert supportPointCount <= srcXs.length;
    assert srcXs.length == srcYs.length;

    // Buffer encoding: 0 means not yet examined, positive means within the current radius,
    // negative means examined but outside it.
    Arrays.fill(distancesBuffer, 0);

    double radius = initialSearchRadius;
    int res = 0;
    while (true) {
      final double minX = toX - radius,
          maxX = toX + radius,
          minY = toY - radius,
          maxY = toY + radius;

      for (int i = 0; i < srcXs.length; i++) {
        double distance = distancesBuffer[i];
        // Points already within a previous radius keep their distance and are not counted again.
        if (distance > 0) continue;

        final double srcX = srcXs[i],
            srcY = srcYs[i];
        if (srcX < minX || srcX > maxX || srcY < minY || srcY > maxY) continue;
        // takes into account source points that already calculated on previous radius search cycle

        if (distance < 0) distance = -distance;
        else distance = MathUtils.modules(toX - srcX, toY - srcY);
        // Coincident points get distance 1 so that 0 keeps meaning "not examined" and the weight
        // stays finite.
        if (distance == 0) distance = 1;     // distance between the same point

        if (distance <= radius) {
          res++;
        } else {
          distance = -distance;   // marks point as searched
        }
        distancesBuffer[i] = distance;
      }
      // Stops when enough points are found, the radius reached the limit, or every source point is
      // within it.
      if (res >= supportPointCount || radius == searchRadius || res == srcXs.length) break;

      // Grows 1.5 times per pass, capped at searchRadius; e.g. 100, 150, 225. The cap makes the
      // equality test above terminate.
      radius = Math.min(radius * 1.5, searchRadius);
    }
    return res ;
  }

  /**
   * Calulates all distances between all source points for given point.
   *
   * @param distancesBuffer   The place where distances will be returned.
   * @param srcXs             X-coordinates of source points.
   * @param srcYs             Y-coordinates of source points.
   * @param toX               Point X-coordinate.
   * @param toY               Point Y-coordinate.
   * @param searchRadius      User-defined search radius for point taking part in interpolation.
   * @param wgs84             True if distance should be calculated in wgs84 coordinates (in kilometres).
   * @return Count of distances within the search radius.
   */
  private static int calulateAllDistances(double[] distancesBuffer, double[] srcXs, double[] srcYs, double toX, double toY, double searchRadius, boolean wgs84) {
    assert srcXs.length == srcYs.length;
    int res = 0;
    for (int i = 0; i < srcXs.length; i++) {
      final double srcX = srcXs[i],
          srcY = srcYs[i];
      // Coordinates are longitude/latitude here, so y is passed as latitude first.
      double distance = wgs84 ? getWgs84Distance(srcY, srcX, toY, toX) : MathUtils.modules(toX - srcX, toY - srcY);
      if (distance == 0) distance = 1;     // distance between the same point
      distancesBuffer[i] = distance;
      if (distance <= searchRadius) res++;
    }
    return res;
  }

  /**
   * Calculates maximal distance between two points based on search radius and supply point count.
   *
   * @param supportPointCount Maximum support point count.
   * @param distancesBuffer All source - to point distances.
   * @param maxSearchRadius Maximum allowed distance for point taking part in interpolation.
   * @param found           Count of all found distances in searchRadius.
   * @param sortBuffer      Buffer for sorting distances without change distances.
   * @return Maximal distance for a point taking part in interpolation.
   */
  private static double getMaxDistance(int supportPointCount, double[] distancesBuffer, final double maxSearchRadius, int found, double[] sortBuffer) {
    int j = 0;
    for (int i = 0; i < distancesBuffer.length; i++) {
      double distance = distancesBuffer[i];
      // Exactly the entries counted as found pass this filter, so j ends equal to found.
      if (distance<=0 || distance>maxSearchRadius) continue;       // distance not found for this point
      sortBuffer[j++] = distance;
    }
    Arrays.sort(sortBuffer, 0, found);
    // With fewer than supportPointCount found, the farthest found distance becomes the cutoff.
    return sortBuffer[Math.min(found, supportPointCount) - 1];
  }

  /**
   * @return distance between two points in wgs84 coordinates in <b>kilometres</b>.
   */
  private static double getWgs84Distance(double aLat, double aLong, double bLat, double bLong) {
    // Flat approximation: the east-west difference is shrunk by the cosine of phi, derived from
    // the mean latitude.
    final double dy = 60.0 * (bLat - aLat) * 1.85227;
    final double phi = Math.toRadians((bLat + aLat) / 2);
    final double dx = 60.0 * (bLong - aLong) * 1.85227 * Math.cos(phi);
    return Math.sqrt(dx * dx + dy * dy);
  }

}
