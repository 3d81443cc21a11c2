/*
 * Builds and caches inverse-distance-weighted index maps that link each destination point to
 * nearby source points. create validates its arguments and looks up a key built from both geometry
 * keys and every weighting parameter. On a cache miss, compute searches the source points around
 * each destination point, optionally per quadrant and in another datum, and fills flat parallel
 * arrays of source index, destination index, weight and backup link. The arrays are then trimmed
 * and wrapped into a normalized IndexMap.
 */
package nl.ixvodex.util.coverage;

import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Quadrant;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.EditableGeoRectangle;
import nl.ixvodex.util.geodatum.GeoDatum;

/**
 * Factory method for inverse distance index maps.
 */
public final class InverseDistanceIndexMapFactory {

  /**
   * Shared across all callers; each entry is charged the memory size of its key and its map.
   */
  public static final Cache<InverseDistanceKey, IndexMap> CACHE = new Cache<>();

  private InverseDistanceIndexMapFactory() {
  }

  /**
   * Identifies one computed map by the geometry keys and all parameters that shape the weights;
   * the brute-force flag is not part of it, so a cached map is reused whichever search mode
   * produced it.
   */
  private static final class InverseDistanceKey implements Key {

    public static final Clasz<InverseDistanceKey> clasz = Clasz.get(InverseDistanceKey.class);

    private final Key srcKey;
    private final Key dstKey;
    private final int supportPointCount;
    private final int backupPointCount;
    private final boolean perQuadrant;
    private final double searchRadiusInMeters;
    private final GeoDatum distanceGeoDatum;
    private final double distancePower;
    private final double xMultiplier;
    private final double yMultiplier;
    private final double zMultiplier;

    private InverseDistanceKey(final Key srcKey, final Key dstKey, final int supportPointCount, final int backupPointCount, final boolean perQuadrant, final double searchRadiusInMeters, final GeoDatum distanceGeoDatum, final double distancePower, final double xMultiplier, final double yMultiplier, final double zMultiplier) {
      this.srcKey = srcKey;
      this.dstKey = dstKey;
      this.supportPointCount = supportPointCount;
      this.backupPointCount = backupPointCount;
      this.perQuadrant = perQuadrant;
      this.searchRadiusInMeters = searchRadiusInMeters;
      this.distanceGeoDatum = distanceGeoDatum;
      this.distancePower = distancePower;
      this.xMultiplier = xMultiplier;
      this.yMultiplier = yMultiplier;
      this.zMultiplier = zMultiplier;
    }

    /**
     * Doubles are compared with Double.compare, so NaN equals NaN while 0.0 and -0.0 differ, which
     * keeps equals in step with the doubleToLongBits hashing below.
     */
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      final InverseDistanceKey key = (InverseDistanceKey) o;
      if (supportPointCount != key.supportPointCount) return false;
      if (backupPointCount != key.backupPointCount) return false;
      if (perQuadrant != key.perQuadrant) return false;
      if (Double.compare(key.searchRadiusInMeters, searchRadiusInMeters) != 0) return false;
      if (Double.compare(key.distancePower, distancePower) != 0) return false;
      if (Double.compare(key.xMultiplier, xMultiplier) != 0) return false;
      if (Double.compare(key.yMultiplier, yMultiplier) != 0) return false;
      if (Double.compare(key.zMultiplier, zMultiplier) != 0) return false;
      if (!srcKey.equals(key.srcKey)) return false;
      if (!dstKey.equals(key.dstKey)) return false;
      return distanceGeoDatum.equals(key.distanceGeoDatum);
    }

    public int hashCode() {
      int result;
      long temp;
      result = srcKey.hashCode();
      result = 31 * result + dstKey.hashCode();
      result = 31 * result + supportPointCount;
      result = 31 * result + backupPointCount;
      result = 31 * result + (perQuadrant ? 1 : 0);
      temp = Double.doubleToLongBits(searchRadiusInMeters);
      result = 31 * result + (int) (temp ^ (temp >>> 32));
      result = 31 * result + distanceGeoDatum.hashCode();
      temp = Double.doubleToLongBits(distancePower);
      result = 31 * result + (int) (temp ^ (temp >>> 32));
      temp = Double.doubleToLongBits(xMultiplier);
      result = 31 * result + (int) (temp ^ (temp >>> 32));
      temp = Double.doubleToLongBits(yMultiplier);
      result = 31 * result + (int) (temp ^ (temp >>> 32));
      temp = Double.doubleToLongBits(zMultiplier);
      result = 31 * result + (int) (temp ^ (temp >>> 32));
      return result;
    }

    /**
     * Counts the key's own shallow size plus its two geometry keys; the datum is not counted.
     */
    public long getMemorySize() {
      return clasz.getShallowMemorySize() + srcKey.getMemorySize() + dstKey.getMemorySize();
    }
  }

  public static IndexMap create(final Geometry srcGeometry, final Geometry dstGeometry, final int supportPointCount, final int backupPointCount, final boolean perQuadrant, final double searchRadiusInMeters, final GeoDatum distanceGeoDatum, final double distancePower, final double xMultiplier, final double yMultiplier, final double zMultiplier, final boolean useBruteForce) {
    // supportPointCount must lie between 1 and the source size, and the radius and power must be
    // positive; backupPointCount and the multipliers are not checked here.
    Arguments.require.notNull(srcGeometry).notNull(dstGeometry).inRange(1, srcGeometry.size(), supportPointCount).positive(searchRadiusInMeters).positive(distancePower);
    return CACHE.computeIfAbsent(
        new InverseDistanceKey(srcGeometry.toKey(), dstGeometry.toKey(), supportPointCount, backupPointCount, perQuadrant, searchRadiusInMeters, distanceGeoDatum, distancePower, xMultiplier, yMultiplier, zMultiplier),
        () -> compute(srcGeometry, dstGeometry, supportPointCount, backupPointCount, perQuadrant, searchRadiusInMeters, distanceGeoDatum, distancePower, xMultiplier, yMultiplier, zMultiplier, useBruteForce),
        key -> key.getMemorySize(),
        map -> map.getMemorySize()
    );
  }

  private static IndexMap compute(final Geometry srcGeometry, final Geometry dstGeometry, final int supportPointCount, final int backupPointCount, final boolean perQuadrant, final double searchRadiusInMeters, final GeoDatum distanceGeoDatum, final double distancePower, final double xMultiplier, final double yMultiplier, final double zMultiplier, final boolean useBruteForce) {
    // With no source points to search, each destination point gets the -1 source index and nothing
    // is searched.
    final ScatteredPointSearcher searcher = new ScatteredPointSearcher(srcGeometry, distanceGeoDatum);
    if (searcher.isEmpty()) {
      final int[] mapping = new int[dstGeometry.size()];
      Arrays.fill(mapping, -1);
      return new IndexMap(mapping);
    }

    final EditableGeoPoint searchPoint;
    final EditableGeoPoint dstPoint;
    final GeoDatum dstGeoDatum = dstGeometry.getGeoDatum();
    // Compared by reference; only when the datums differ are the reusable points created for
    // converting each destination point into the distance datum.
    if (distanceGeoDatum == dstGeoDatum) {
      searchPoint = null;
      dstPoint = null;
    } else {
      searchPoint = distanceGeoDatum.createEditablePoint();
      dstPoint = dstGeoDatum.createEditablePoint();
    }

    // Capacity assumes at most searchPointCount hits per pass: support 4, backup 2, 1000
    // destination points and four quadrants give 6 * 1000 * 4 = 24000 slots, trimmed later to what
    // was used.
    final int searchPointCount = supportPointCount + backupPointCount;
    int count = searchPointCount * dstGeometry.size();
    if (perQuadrant) count *= 4;
    int[] srcIndices = new int[count];
    int[] dstIndices = new int[count];
    double[] weights = new double[count];
    // Backup links are only stored when backup points are requested.
    int[] backupEntryIndices = backupPointCount == 0 ? null : new int[count];

    // Scratch buffers reused for every search; they are replaced with larger ones if a search
    // reports more hits than they hold.
    int[] closestPointIndices = new int[searchPointCount];
    double[] closestPointDistances = new double[searchPointCount];
    int closestPointCount;

    final double tolerance = searcher.getTolerance();
    // Without quadrants there is a single pass with a null quadrant, which searches all directions
    // at once.
    final Quadrant[] quadrants = perQuadrant ? Quadrant.values() : new Quadrant[]{null};

    // The z coordinate is only read when it carries weight in the distance.
    final boolean over3Dimensions = zMultiplier != 0;
    final EditableGeoRectangle wgs84Extent = getWgs84Extent(srcGeometry, searchRadiusInMeters, distanceGeoDatum, dstGeoDatum);

    int index = 0;
    for (int i = 0, size = dstGeometry.size(); i < size; i++) {
      // Checks for interruption once per 100 destination points to keep long runs cancellable.
      if (i % 100 == 0) ThreadUtils.checkInterrupted();
      double x = dstGeometry.getX(i);
      double y = dstGeometry.getY(i);
      double z = over3Dimensions ? dstGeometry.getZ(i) : 0;
      if (distanceGeoDatum != dstGeoDatum) {
        dstPoint.setXYZ(x, y, z);
        assert wgs84Extent != null;
        // Points outside the widened source extent are skipped before conversion, so they add no
        // entry at all, not even the -1 one.
        if (!wgs84Extent.contains(dstPoint.getLongitude(), dstPoint.getLatitude())) continue;
        searchPoint.copyFrom(dstPoint);
        x = searchPoint.getX();
        y = searchPoint.getY();
        z = searchPoint.getZ();
      }
      final int start = index;
      for (final Quadrant quadrant : quadrants) {
        closestPointCount = searcher.findClosestPoints(x, y, z, xMultiplier, yMultiplier, zMultiplier, searchRadiusInMeters, searchPointCount, quadrant, -1, closestPointIndices, closestPointDistances, useBruteForce);
        // A count above the buffer length means the hits did not fit, so the buffers are enlarged
        // and the same search is repeated.
        if (closestPointCount > closestPointIndices.length) {
          closestPointIndices = new int[closestPointCount];
          closestPointDistances = new double[closestPointCount];
          closestPointCount = searcher.findClosestPoints(x, y, z, xMultiplier, yMultiplier, zMultiplier, searchRadiusInMeters, searchPointCount, quadrant, -1, closestPointIndices, closestPointDistances, useBruteForce);
        }
        addEntriesForQuadrant(supportPointCount, backupPointCount, distancePower, tolerance, closestPointIndices, closestPointDistances, closestPointCount, srcIndices, dstIndices, weights, backupEntryIndices, index, i);
        index += closestPointCount;
      }

      // No source point was found in any quadrant, so one entry with source -1 still records this
      // destination point.
      if (index <= start) {
        srcIndices[index] = -1;
        dstIndices[index] = i;
        if (backupEntryIndices != null) backupEntryIndices[index] = -1;
        index++;
      }
    }
    // Shrinks all parallel arrays to the slots actually filled.
    if (index != srcIndices.length) {
      srcIndices = Clasz.ints.resizeArray(srcIndices, index);
      dstIndices = Clasz.ints.resizeArray(dstIndices, index);
      weights = Clasz.doubles.resizeArray(weights, index);
      if (backupEntryIndices != null) backupEntryIndices = Clasz.ints.resizeArray(backupEntryIndices, index);
    }
    return new IndexMap(srcIndices, dstIndices, weights, backupEntryIndices).getNormalized();
  }

  /**
   * Returns null when no conversion is done, which the assert in compute relies on.
   */
  private static EditableGeoRectangle getWgs84Extent(final Geometry srcGeometry, final double searchRadiusInMeters, final GeoDatum distanceGeoDatum, final GeoDatum dstGeoDatum) {
    if (distanceGeoDatum == dstGeoDatum) return null;
    final EditableGeoRectangle rectangle = new EditableGeoRectangle();
    GeometryUtils.findLatLongExtent(srcGeometry, rectangle);
    // Converts metres to degrees at 1E07 m per 90 degrees, so a 50000 m radius widens each side by
    // 0.45 degrees; longitude is widened by the same amount.
    final double margin = searchRadiusInMeters / 1E07 * 90; // search radius in degrees, 10,000 km per 90 degrees
    rectangle.set(GeoDatum.WGS_1984, rectangle.getMinX() - margin, rectangle.getMaxX() + margin, rectangle.getMinY() - margin, rectangle.getMaxY() + margin);
    return rectangle;
  }

  /**
   * Writes closestPointCount consecutive entries starting at index, one for each hit, all for the
   * same destination point.
   */
  private static void addEntriesForQuadrant(final int supportPointCount, final int backupPointCount, final double distancePower, final double tolerance, final int[] closestPointIndices, final double[] closestPointDistances, final int closestPointCount, final int[] srcIndices, final int[] dstIndices, final double[] weights, final int[] backupEntryIndices, final int index, final int dstIndex) {
    for (int j = 0, k = index; j < closestPointCount; j++, k++) {
      srcIndices[k] = closestPointIndices[j];
      dstIndices[k] = dstIndex;
      // Distances are raised to at least the searcher's tolerance so a coincident point cannot
      // divide by zero; with distance 2 and power 2 the weight is 1 / 4 = 0.25.
      weights[k] = 1 / Math.abs(MathUtils.pow(Math.max(closestPointDistances[j], tolerance), distancePower));
      if (backupPointCount != 0) backupEntryIndices[k] = getBackupEntryIndex(closestPointCount, supportPointCount, index, k);
    }
  }

  // support entries refer to the first backup entry, each backup entry to the next one, the last one to none
  private static int getBackupEntryIndex(final int closestPointCount, final int supportPointCount, final int index, final int k) {
    // When the hits do not exceed the support count, no backup entry exists for this pass. Example
    // with index 10, support 3 and five hits: slots 10 to 12 point to 13, 13 points to 14, and 14
    // gets -1.
    if (closestPointCount <= supportPointCount) return -1;
    if (k < index + supportPointCount) return index + supportPointCount;
    if (k == index + closestPointCount - 1) return -1;
    return k + 1;
  }
}
