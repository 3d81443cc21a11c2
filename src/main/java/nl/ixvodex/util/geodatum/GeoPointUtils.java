/*
 * Stateless geometry helpers that work on GeoPoint values and on parallel xs and ys coordinate
 * arrays. Points are combined by plain arithmetic on their stored latitude, longitude and z, and
 * the result is built through a GeoDatum factory. Polygon helpers work on one ring at a time,
 * given by a start index and a length: point in polygon, shoelace area and centroid, midpoint
 * along a line, and choosing the largest part. Hole detection packs one bit per part into two ints
 * plus an overflow array; calculateHoleFlags produces these flags for isHole and containsHoles. It
 * also builds multi points sized to their point count and gives box overlap with longitude
 * wrap-around and a haversine distance.
 */
package nl.ixvodex.util.geodatum;

import nl.ixvodex.util.IntArrayUtils;

/**
 * Utility class to be used on all geo point implementations, where implementations don't have to be of the same type.
 */
public class GeoPointUtils {
    private GeoPointUtils() {
    }

    public static GeoPoint mirror(GeoPoint originPoint, GeoPoint point) {
        // Reflects point through the origin point, one coordinate at a time, as 2 * origin -
        // point. Values are read from each point without datum conversion, and the result uses
        // point's datum.
        final double lt = 2.0 * originPoint.getLatitude() - point.getLatitude();
        final double ln = 2.0 * originPoint.getLongitude() - point.getLongitude();
        final double h = 2.0 * originPoint.getZ() - point.getZ();
        return point.getType().createLatLongZ(lt, ln, h);
    }

    public static GeoPoint center(GeoPoint point1, GeoPoint point2) {
        final double lt = (point1.getLatitude() + point2.getLatitude()) / 2.0;
        final double ln = (point1.getLongitude() + point2.getLongitude()) / 2.0;
        final double h = (point1.getZ() + point2.getZ()) / 2.0;
        // The result takes point1's datum, and the inputs are averaged as read, without
        // conversion.
        return point1.getType().createLatLongZ(lt, ln, h);
    }

    public static GeoPoint center(GeoPoint point1, GeoPoint point2, GeoPoint point3, GeoPoint point4) {
        final double lt = (point1.getLatitude() + point2.getLatitude() + point3.getLatitude() + point4.getLatitude()) / 4.0;
        final double ln = (point1.getLongitude() + point2.getLongitude() + point3.getLongitude() + point4.getLongitude()) / 4.0;
        final double h = (point1.getZ() + point2.getZ() + point3.getZ() + point4.getZ()) / 4.0;
        return point1.getType().createLatLongZ(lt, ln, h);
    }

    public static int findClosest(GeoPoint[] geoPoints, GeoPoint geoPoint) {
        return findClosest(geoPoints, geoPoint, Double.POSITIVE_INFINITY);
    }

    /**
     * Returns the index of the nearest point, keeping the first one on a tie. It returns -1 when
     * the array is empty, when no distance is finite, or when the nearest distance is above
     * searchRadius. A distance exactly equal to searchRadius is accepted.
     */
    public static int findClosest(GeoPoint[] geoPoints, GeoPoint geoPoint, double searchRadius) {
        if (geoPoints.length == 0) return -1;
        double foundDistance = Double.POSITIVE_INFINITY;
        int res = -1;
        for (int i = 0; i < geoPoints.length; i++) {
            final double distance = geoPoint.distanceTo(geoPoints[i]);
            // A NaN distance is never less than foundDistance, so such points are never chosen.
            if (distance < foundDistance) {
                foundDistance = distance;
                res = i;
            }
        }
        if (foundDistance == Double.POSITIVE_INFINITY) return -1;
        if (foundDistance > searchRadius) return -1;
        return res;
    }

    public static GeoPoint ensureGeoDatum(GeoPoint geoPoint, GeoDatum geoDatum) {
        // Datums are compared by identity. Otherwise the point is rebuilt from its latitude,
        // longitude and z in the target datum.
        if (geoPoint.getType() == geoDatum) return geoPoint;
        return geoDatum.createLatLongZ(geoPoint.getLatitude(), geoPoint.getLongitude(), geoPoint.getZ());
    }

    public static boolean containsXYNaN(GeoPoint[] points) {
        for (int i = 0; i < points.length; i++) {
            GeoPoint point = points[i];
            if (Double.isNaN(point.getX())) return true;
            if (Double.isNaN(point.getY())) return true;
        }
        return false;
    }

    /**
     * @param minX     minimum horizontal value of box A
     * @param maxX     maximum horizontal value of box A
     * @param minY     minimum vertical value of box A
     * @param maxY     maximum vertical value of box A
     * @param minX2    minimum horizontal value of box B
     * @param maxX2    maximum horizontal value of box B
     * @param minY2    minimum vertical value of box B
     * @param maxY2    maximum vertical value of box B
     * @param latLong  whether to calculate for latlong values
     * @return true if any part of box A overlaps box B
     */
    public static boolean intersects(
            double minX, double maxX, double minY, double maxY,
            double minX2, double maxX2, double minY2, double maxY2,
            boolean latLong) {
        // If a shape crosses around of the world, it's assumed the shape covers all degrees longitude.
        if (latLong && minX < -360f + 180.1f && maxX > 360f - 180.1f) return isAnyCommon(minY, maxY, minY2, maxY2);

        assert !latLong || -180.1f <= minX && minX <= 180.1f;
        assert !latLong || -180.1f <= maxX && maxX <= 180.1f;
        // A latlong box A wider than 180 is shifted. Example: -170..170 maps to 190 and 170,
        // giving 170..190, the 20-degree span
        // across 180.
        if (latLong && (maxX2 > 180f || maxX - minX > 180.0)) {
            double minLonR = minX < 0 ? minX + 360.0 : minX;
            double maxLonR = maxX < 0 ? maxX + 360.0 : maxX;
            minX = Math.min(minLonR, maxLonR);
            maxX = Math.max(minLonR, maxLonR);
        }

        // Split boxes only if second box does not cross around
        if (latLong && maxX > 180.0 && maxX2 <= 180.0) {
            double minLonR = minX2 < 0 ? minX2 + 360.0 : minX2;
            double maxLonR = maxX2 < 0 ? maxX2 + 360.0 : maxX2;
            minX2 = Math.min(minLonR, maxLonR);
            maxX2 = Math.max(minLonR, maxLonR);
        }

        return isAnyCommon(minY, maxY, minY2, maxY2) && isAnyCommon(minX, maxX, minX2, maxX2);
    }

    private static boolean isAnyCommon(final double aMin, final double aMax,
                                       final double bMin, final double bMax) {
        // Closed intervals: sharing only an end point counts as overlap.
        return aMin <= bMax && bMin <= aMax;
    }

    /**
     * Even-odd ray casting towards +x over the ring from start to start + length - 1; the edge
     * from the last vertex back to the first is included.
     */
    public static boolean contains(double x, double y, double[] xs, double[] ys, int start, int length) {
        final boolean closed = xs[start] == xs[start + length - 1] && ys[start] == ys[start + length - 1];
        // A repeated closing point is dropped, so it is not taken as an extra vertex; fewer than
        // three vertices left means no area and false.
        if (closed) length--;
        if (length <= 2) return false;

        int hits = 0;
        double lastX = xs[start + length - 1];
        double lastY = ys[start + length - 1];
        double curX, curY;
        for (int i = start, n = start + length; i < n; i++) {
            curX = xs[i];
            curY = ys[i];

            // Horizontal edges are skipped; they cannot cross a horizontal ray.
            if (curY != lastY) {
                final double leftX;
                if (curX < lastX) {
                    // An edge that lies wholly at or to the left of x cannot cross the ray going
                    // right.
                    if (x >= lastX) {
                        lastX = curX;
                        lastY = curY;
                        continue;
                    }
                    leftX = curX;
                } else {
                    if (x >= curX) {
                        lastX = curX;
                        lastY = curY;
                        continue;
                    }
                    leftX = lastX;
                }
                final double test1;
                final double test2;
                if (curY < lastY) {
                    // The y range is half-open, min inclusive and max exclusive, so a vertex
                    // shared by two edges is counted once.
                    if (y < curY || y >= lastY) {
                        lastX = curX;
                        lastY = curY;
                        continue;
                    }
                    // An edge wholly to the right of x crosses the ray for sure, so no
                    // intersection is computed.
                    if (x < leftX) {
                        hits++;
                        lastX = curX;
                        lastY = curY;
                        continue;
                    }
                    test1 = x - curX;
                    test2 = y - curY;
                } else {
                    if (y < lastY || y >= curY) {
                        lastX = curX;
                        lastY = curY;
                        continue;
                    }
                    if (x < leftX) {
                        hits++;
                        lastX = curX;
                        lastY = curY;
                        continue;
                    }
                    test1 = x - lastX;
                    test2 = y - lastY;
                }
                // Compares x with the edge's x at height y, measured from the lower end point; a
                // point left of the edge counts as a hit.
                if (test1 < (test2 / (lastY - curY) * (lastX - curX)))
                    hits++;
            }
            lastX = curX;
            lastY = curY;
        }
        return (hits & 1) != 0;
    }

    /**
     * getCentroid with the given z.
     */
    public static GeoPoint getCentroid(double[] xs, double[] ys, int pos, int length, double z, GeoDatum geoDatum) {
        GeoPoint centroid = getCentroid(xs, ys, pos, length, geoDatum);
        return geoDatum.createXYZ(centroid.getX(), centroid.getY(), z);
    }

    /**
     * The point halfway along the line through the points pos .. pos + length - 1.
     */
    public static GeoPoint getMidPoint(double[] xs, double[] ys, int pos, int length, double z, GeoDatum geoDatum) {
        if (length == 0) return geoDatum.createXYZ(Double.NaN, Double.NaN, z);
        // Example: (0,0), (4,0), (4,3) has a total of 7 and a half of 3.5, reached in the first
        // segment with f = 0.875, giving (3.5, 0).
        double total = getLength(xs, ys, pos, length);
        double half = total / 2;
        double done = 0;
        for (int i = pos + 1, n = pos + length; i < n; i++) {
            double dx = xs[i] - xs[i - 1];
            double dy = ys[i] - ys[i - 1];
            double segment = Math.sqrt(dx * dx + dy * dy);
            // Zero-length segments are passed over, so if the total length is 0 the loop never
            // returns and the first point is used.
            if (done + segment >= half && segment > 0) {
                double f = (half - done) / segment;
                return geoDatum.createXYZ(xs[i - 1] + f * dx, ys[i - 1] + f * dy, z);
            }
            done += segment;
        }
        return geoDatum.createXYZ(xs[pos], ys[pos], z);
    }

    private static double getLength(double[] xs, double[] ys, int pos, int length) {
        double res = 0;
        for (int i = pos + 1, n = pos + length; i < n; i++) {
            double dx = xs[i] - xs[i - 1];
            double dy = ys[i] - ys[i - 1];
            res += Math.sqrt(dx * dx + dy * dy);
        }
        return res;
    }

    /**
     * Index of the part with the largest area; when no part has an area (lines) the longest part.
     * -1 when there are no parts. The last part runs to size.
     */
    public static int getLargestPart(int[] partOffsets, int partCount, double[] xs, double[] ys, int size) {
        int res = -1;
        double largestArea = 0;
        for (int part = 0; part < partCount; part++) {
            int pos = partOffsets[part];
            // The last part ends at size; every other part ends where the next one starts.
            int length = (part == partCount - 1 ? size : partOffsets[part + 1]) - pos;
            // Parts with fewer than three points have no area and are left for the length
            // fallback.
            if (length < 3) continue;
            double area = Math.abs(getArea(xs, ys, pos, length));
            if (area > largestArea) {
                largestArea = area;
                res = part;
            }
        }
        if (res != -1) return res;
        // Starting at -1 means even a part of length 0 is chosen, so any partCount above 0 gives a
        // valid index.
        double longest = -1;
        for (int part = 0; part < partCount; part++) {
            int pos = partOffsets[part];
            int length = (part == partCount - 1 ? size : partOffsets[part + 1]) - pos;
            double partLength = getLength(xs, ys, pos, length);
            if (partLength > longest) {
                longest = partLength;
                res = part;
            }
        }
        return res;
    }

    /**
     * Calculates position of area center
     * If multiple parts, calculate center of mass of coordinates as if it's all one part
     *
     */
    public static GeoPoint getCentroid(double[] xs, double[] ys, int pos, int length, GeoDatum geoDatum) {
        // Shoelace centroid over the ring closed from the last point to the first; z is always
        // 0.0.
        if (length < 3) return geoDatum.createXYZ(Double.NaN, Double.NaN, Double.NaN);
        double cx = 0.0, cy = 0.0, area = 0.0;
        double previousX = xs[pos + length - 1], previousY = ys[pos + length - 1], x, y;
        for (int i = pos, n = pos + length; i < n; i++) {
            x = xs[i];
            y = ys[i];
            cx += (previousX + x) * (previousX * y - x * previousY);
            // This sum has the opposite sign of the usual centroid term, which the -cy on the
            // result undoes.
            cy += (previousY + y) * (previousY * x - y * previousX);
            area += previousX * y - x * previousY;
            previousX = x;
            previousY = y;
        }
        area *= 0.5;
        return geoDatum.createXYZ(cx / 6 / area, -cy / 6 / area, 0.0);
    }

    /**
     * Calculate the total area of all parts as if they were filled
     *
     */
    public static double getArea(GeoMultiPoint multiPoint) {
        // All coordinates are read into new arrays and passed on as one run, so part offsets are
        // not read.
        int size = multiPoint.size();
        double[] xs = new double[size];
        double[] ys = new double[size];
        byte[] buffer = new byte[multiPoint.getMinByteBufferSize()];
        multiPoint.readXYs(xs, ys, buffer);
        return getArea(xs, ys, 0, size);
    }

    /**
     * Calculate the total area of all parts as if they were filled
     *
     */
    public static double getArea(double[] xs, double[] ys, int pos, int length) {
        if (length < 3) return 0;
        double previousX = xs[pos + length - 1], previousY = ys[pos + length - 1], x, y;
        double area = 0.0;
        for (int i = pos, n = pos + length; i < n; i++) {
            x = xs[i];
            y = ys[i];
            area += previousX * y - x * previousY;
            previousX = x;
            previousY = y;
        }
        // The absolute value makes the result independent of ring winding. Example: (0,0), (2,0),
        // (2,2), (0,2) gives 4.
        return Math.abs(0.5 * area);
    }

    /**
     * One point per index in geoDatum; a null z array gives points without z.
     */
    public static double[] getXs(GeoPoint[] points) {
        double[] res = new double[points.length];
        for (int i = 0; i < res.length; i++)
            res[i] = points[i].getX();
        return res;
    }

    public static double[] getYs(GeoPoint[] points) {
        double[] res = new double[points.length];
        for (int i = 0; i < res.length; i++)
            res[i] = points[i].getY();
        return res;
    }

    public static GeoPoint[] createPoints(GeoDatum geoDatum, double[] x, double[] y, double[] z) {
        GeoPoint[] res = new GeoPoint[x.length];
        for (int i = 0; i < res.length; i++)
            res[i] = geoDatum.createXYZ(x[i], y[i], z == null ? Double.NaN : z[i]);
        return res;
    }

    /**
     * Converts a multiPoint to an array of points.
     *
     */
    public static GeoPoint[] toArray(GeoMultiPoint multiPoint) {
        int size = multiPoint.size();
        GeoPoint[] res = new GeoPoint[size];
        final double[] xs = new double[size];
        final double[] ys = new double[size];
        byte[] buffer = new byte[multiPoint.getMinByteBufferSize()];
        multiPoint.readXYs(xs, ys, buffer);
        GeoDatum geoDatum = multiPoint.getGeoDatum();
        for (int i = 0; i < res.length; i++)
            res[i] = geoDatum.createXYZ(xs[i], ys[i], Double.NaN);
        return res;
    }

    public static GeoMultiPoint createGeoMultiPoint(GeoDatum geoDatum, int size, double[] xys, int xysPos, int xysLength, int[] partOffsets) {
        // More than four points, or more than one part offset, gives a LargeGeoMultiPoint; smaller
        // sizes get a type fixed to their point count.
        if (size > 4 || partOffsets.length > 1)
            return new LargeGeoMultiPoint(geoDatum, size, xys, xysPos, xysLength, Double.NaN, partOffsets);
        if (size == 0)
            return EmptyGeoMultiPoint.getInstance(geoDatum);
        int i = xysPos;
        if (size == 1)
            return new GeoSinglePoint(geoDatum, xys[i++], xys[i]);
        if (size == 2)
            return new GeoDualPoint(geoDatum, xys[i++], xys[i++], xys[i++], xys[i]);
        if (size == 3)
            return new GeoTriplePoint(geoDatum, xys[i++], xys[i++], xys[i++], xys[i++], xys[i++], xys[i]);
        return new GeoQuadPoint(geoDatum, xys[i++], xys[i++], xys[i++], xys[i++], xys[i++], xys[i++], xys[i++], xys[i]);
    }

    public static GeoMultiPoint createGeoMultiPoint(GeoDatum geoDatum, double[] xs, double[] ys) {
        int size = xs.length;
        if (size > 4)
            return new LargeGeoMultiPoint(geoDatum, xs, ys, Double.NaN);
        if (size == 0)
            return EmptyGeoMultiPoint.getInstance(geoDatum);
        int i = 0;
        if (size == 1)
            return new GeoSinglePoint(geoDatum, xs[i], ys[i]);
        // Left-to-right evaluation makes xs[i], ys[i++] read index 0 and then move i on to the
        // next point.
        if (size == 2)
            return new GeoDualPoint(geoDatum, xs[i], ys[i++], xs[i], ys[i]);
        if (size == 3)
            return new GeoTriplePoint(geoDatum, xs[i], ys[i++], xs[i], ys[i++], xs[i], ys[i]);
        return new GeoQuadPoint(geoDatum, xs[i], ys[i++], xs[i], ys[i++], xs[i], ys[i++], xs[i], ys[i]);
    }

    public static boolean isHole(int partIndex, int holeBits0, int holeBits32, int[] holeBits64) {
        // A null overflow array means the flags were never computed. EMPTY_ARRAY is the marker for
        // no holes at index 64 and above.
        if (holeBits64 == null) throw new IllegalStateException("First call validateHoles once");
        if (partIndex < 32)
            return (holeBits0 & (1 << partIndex)) != 0;
        if (partIndex < 32 * 2)
            return (holeBits32 & (1 << (partIndex - 32 * 1))) != 0;
        if (holeBits64 == IntArrayUtils.EMPTY_ARRAY) return false;
        // Example: part 70 reads word 70 / 32 - 2 = 0 and bit 70 % 32 = 6.
        final int byteIndex = partIndex / 32 - 2;
        return (holeBits64[byteIndex] & (1 << (partIndex % 32))) != 0;
    }

    /**
     * True if any hole bits are set
     *
     */
    public static boolean containsHoles(int holeBits0, int holeBits32, int[] holeBits64) {
        if (holeBits64 == null) throw new IllegalStateException("First call validateHoles ones");
        if (holeBits0 != 0)
            return true;
        if (holeBits32 != 0)
            return true;
        // Any overflow array other than the shared EMPTY_ARRAY is taken as holding at least one
        // set bit.
        if (holeBits64 == IntArrayUtils.EMPTY_ARRAY) return false;
        return true;
    }

    /**
     * Reads coordinates and part offsets into the caller's buffers, which must hold every point
     * and part. It returns {{holeBits0, holeBits32}, holeBits64}, with bit i set when part i is a
     * hole.
     */
    public static int[][] calculateHoleFlags(GeoMultiPoint geoMultiPoint, byte[] byteBuffer, float[] xsBuffer, float[] ysBuffer, int[] partBuffer) {
        final int partCount = geoMultiPoint.getPartCount();
        if (partCount <= 1)
            return new int[][]{{0, 0}, IntArrayUtils.EMPTY_ARRAY};
        int size = geoMultiPoint.size();
        int[] holeBits64 = partCount < 64 ? IntArrayUtils.EMPTY_ARRAY :
                new int[partCount / 32 + (partCount % 32 == 0 ? 0 : 1) - 2];
        geoMultiPoint.readXYs(xsBuffer, ysBuffer, byteBuffer);
        geoMultiPoint.readPartOffSets(partBuffer, byteBuffer);
        int startPos = 0;
        int holeBits0 = 0;
        int holeBits32 = 0;
        int nextPos, length;
        for (int i = 0; i < partCount; i++) {
            nextPos = i == partCount - 1 ? size : partBuffer[i + 1];
            length = nextPos - startPos;
            if (isHole(xsBuffer, ysBuffer, startPos, length)) {
                if (i < 32)
                    holeBits0 |= 1 << i;
                else if (i < 32 * 2)
                    holeBits32 |= 1 << (i - 32);
                else {
                    final int byteIndex = i / 32 - 2;
                    holeBits64[byteIndex] |= 1 << (i % 32);
                }
            }
            startPos = nextPos;
        }
        // If count finds 0 in every word, the array is swapped for the shared EMPTY_ARRAY, which
        // isHole and containsHoles test by identity.
        if (IntArrayUtils.count(holeBits64, 0) == holeBits64.length)
            holeBits64 = IntArrayUtils.EMPTY_ARRAY;
        return new int[][]{{holeBits0, holeBits32}, holeBits64};
    }

    private static boolean isHole(float[] xs, float[] ys, int pos, int length) {
        if (length <= 2) return false;
        int lastPos = pos + length - 1;
        final boolean closed = xs[pos] == xs[lastPos] && ys[pos] == ys[lastPos];
        if (closed) {
            length--;
        }
        if (length <= 2) return false;
        double previousX = xs[pos + length - 1], previousY = ys[pos + length - 1], x, y;
        double area = 0.0;
        for (int i = pos, n = pos + length; i < n; i++) {
            x = xs[i];
            y = ys[i];
            area += previousX * y - x * previousY;
            previousX = x;
            previousY = y;
        }
        // A part is a hole when its signed shoelace sum is positive, which is counter-clockwise
        // winding with y pointing up.
        return area > 0;
    }

    /**
     * Great-circle (haversine) distance in meters between two WGS 1984 positions, on a sphere of
     * the mean earth radius.
     */
    public static double distanceMeters(double latitude1, double longitude1, double latitude2, double longitude2) {
        final double phi1 = Math.toRadians(latitude1);
        final double phi2 = Math.toRadians(latitude2);
        final double dPhi = phi2 - phi1;
        final double dLambda = Math.toRadians(longitude2 - longitude1);
        final double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2) + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        // Uses a sphere of radius 6371008.8 m. Example: one degree of longitude along the equator
        // gives about 111195 m.
        return 2 * 6371008.8 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
