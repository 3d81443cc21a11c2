/*
 * Reads up to four time series sets through a TimeSeriesView: a value set, a direction set, and a
 * u and v component pair. It turns each one into grid form, building a point or polygon geometry
 * from the series' locations when the data are scalar series. read combines each set into one
 * TimeSeriesArray, while readAll keeps a TimeSeriesArrays per set. Both return a four-slot array
 * in the order value, direction, u, v, with null in a slot whose set was null. Between steps both
 * check the current thread's interrupt flag and return null rather than a partly filled array.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class GridTimeSeriesReadUtils {
    /**
     * Only static methods are offered; the private constructor keeps the class from being
     * instantiated.
     */
    private GridTimeSeriesReadUtils() {
    }

    /**
     * Each non-null set is read through the view, given a geometry by createGeometry and merged by
     * TimeSeriesUtils.toTimeSeriesGridArray into a single array. A null return means the thread
     * was interrupted, not that no data exist.
     */
    public static TimeSeriesArray[] read(final TimeSeriesView timeSeriesView,
            final TimeSeriesSets timeSeriesSets, final TimeSeriesSets directionTimeSeriesSets,
            final TimeSeriesSets uTimeSeriesSets, final TimeSeriesSets vTimeSeriesSets) {
        try {
            TimeSeriesArray timeSeriesGridArray;
            if (timeSeriesSets != null) {
                TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
                // isInterrupted does not clear the flag, so after this null return the caller can
                // still see that the thread was interrupted.
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                Geometry geometry = createGeometry(timeSeriesArrays);
                timeSeriesGridArray = TimeSeriesUtils.toTimeSeriesGridArray(timeSeriesArrays, geometry);
            } else timeSeriesGridArray = null;

            TimeSeriesArray directionGridArray;
            if (directionTimeSeriesSets != null) {
                TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(directionTimeSeriesSets);
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                Geometry geometry = createGeometry(timeSeriesArrays);
                directionGridArray = TimeSeriesUtils.toTimeSeriesGridArray(timeSeriesArrays, geometry);
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
            } else directionGridArray = null;

            TimeSeriesArray uGridArray, vGridArray;
            if (uTimeSeriesSets != null) {
                // u and v must be passed together: only u is tested, and once u is non-null, v is
                // read without a null check.
                assert vTimeSeriesSets != null;
                TimeSeriesArrays uTimeSeriesArrays = timeSeriesView.read(uTimeSeriesSets);
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                TimeSeriesArrays vTimeSeriesArrays = timeSeriesView.read(vTimeSeriesSets);
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                // The geometry is built from the u series alone and reused for v, so the v series
                // must match the u series in count, order and location.
                Geometry geometry = createGeometry(uTimeSeriesArrays);
                uGridArray = TimeSeriesUtils.toTimeSeriesGridArray(uTimeSeriesArrays, geometry);
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                vGridArray = TimeSeriesUtils.toTimeSeriesGridArray(vTimeSeriesArrays, geometry);
            } else uGridArray = vGridArray = null;
            // Slots whose set was null stay null; for example, passing only u and v gives {null,
            // null, u grid, v grid}.
            return new TimeSeriesArray[] {timeSeriesGridArray, directionGridArray, uGridArray, vGridArray};
        } catch (DataStoreException e) {
            // The checked DataStoreException from the view is wrapped unchecked, so neither read
            // method declares it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Follows the same steps and interrupt checks as read, but uses toTimeSeriesGridArrays, so
     * each slot holds a TimeSeriesArrays instead of one merged array.
     */
    public static TimeSeriesArrays[] readAll(final TimeSeriesView timeSeriesView,
            final TimeSeriesSets timeSeriesSets, final TimeSeriesSets directionTimeSeriesSets,
            final TimeSeriesSets uTimeSeriesSets, final TimeSeriesSets vTimeSeriesSets) {
        try {
            TimeSeriesArrays timeSeriesGridArrays;
            if (timeSeriesSets != null) {
                TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                Geometry geometry = createGeometry(timeSeriesArrays);
                timeSeriesGridArrays = TimeSeriesUtils.toTimeSeriesGridArrays(timeSeriesArrays, geometry);
            } else timeSeriesGridArrays = null;

            TimeSeriesArrays directionGridArrays;
            if (directionTimeSeriesSets != null) {
                TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(directionTimeSeriesSets);
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                Geometry geometry = createGeometry(timeSeriesArrays);
                directionGridArrays = TimeSeriesUtils.toTimeSeriesGridArrays(timeSeriesArrays, geometry);
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
            } else directionGridArrays = null;

            TimeSeriesArrays uGridArrays, vGridArrays;
            if (uTimeSeriesSets != null) {
                assert vTimeSeriesSets != null;
                TimeSeriesArrays uTimeSeriesArrays = timeSeriesView.read(uTimeSeriesSets);
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                TimeSeriesArrays vTimeSeriesArrays = timeSeriesView.read(vTimeSeriesSets);
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                Geometry geometry = createGeometry(uTimeSeriesArrays);
                uGridArrays = TimeSeriesUtils.toTimeSeriesGridArrays(uTimeSeriesArrays, geometry);
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                vGridArrays = TimeSeriesUtils.toTimeSeriesGridArrays(vTimeSeriesArrays, geometry);
            } else uGridArrays = vGridArrays = null;
            return new TimeSeriesArrays[] {timeSeriesGridArrays, directionGridArrays, uGridArrays, vGridArrays};
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * create geometry of the timeSeriesArrays.
     * Be aware that TimeSeriesArrays with both coverages and scalars is not allowed.
     *
     * @param timeSeriesArrays timeSeriesArrays
     * @return geometry of the timeSeriesArrays
     */
    public static Geometry createGeometry(final TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays == null) throw new IllegalArgumentException("timeSeriesArrays == null");
        if (timeSeriesArrays.containsScalarsAndCoverages()) throw new IllegalArgumentException("timeSeriesArrays.containsScalarsAndCoverages()");
        // Coverage series get a null geometry, and the read methods pass that null on unchanged to
        // the grid conversion.
        if (timeSeriesArrays.containsCoverages()) return null;
        return createGeometryFromScalars(timeSeriesArrays);
    }

    /**
     * Builds one point and one label (the location id) per series, in the array's order. Cell
     * borders are added only if at least one location has a polygon. The input must not be empty,
     * because the datum is taken from element 0.
     */
    public static Geometry createGeometryFromScalars(final TimeSeriesArrays timeSeriesFloatArrays) {
        assert !timeSeriesFloatArrays.isEmpty();

        GeoPoint[] points = new GeoPoint[timeSeriesFloatArrays.size()];
        GeoMultiPoint[] cellBorders = hasAnyPolygon(timeSeriesFloatArrays) ?  new GeoMultiPoint[timeSeriesFloatArrays.size()] : null;
        String[] labels = new String[timeSeriesFloatArrays.size()];
        // The datum of the first series is applied to every point and border, so mixed datums end
        // up converted into one.
        GeoDatum geoDatum = getGeoDatum(timeSeriesFloatArrays);
        for (int i = 0, n = timeSeriesFloatArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesFloatArrays.get(i);
            // Each header must be a FewsTimeSeriesHeader; any other header type fails this cast
            // with a ClassCastException.
            FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) array.getHeader();
            Location location = timeSeriesHeader.getLocation();
            labels[i] = location.getId();
            points[i] = GeoPointUtils.ensureGeoDatum(location.getGeoPoint(), geoDatum);

            if (cellBorders != null) {
                // A location without a polygon gets an empty multipoint in the same datum, so
                // borders stay index-aligned with points. For example, three series with one
                // polygon give three borders, two of them empty.
                GeoMultiPoint border = location.getPolygon() == null  ? EmptyGeoMultiPoint.getInstance(geoDatum) : location.getPolygon();
                cellBorders[i] = border.convert(geoDatum);
            }
        }
        // The result is a PolygonsGeometry only when hasAnyPolygon found a polygon; otherwise it
        // is a PointsGeometry of the same points and labels.
        if (cellBorders == null) return new PointsGeometry(points, labels);
        else return new PolygonsGeometry(cellBorders, points, labels);
    }

    /**
     * Uses the first series' location, preferring its polygon's datum and falling back to its
     * point's type when it has no polygon.
     */
    private static GeoDatum getGeoDatum(final TimeSeriesArrays timeSeriesArrays) {
        TimeSeriesArray array = timeSeriesArrays.get(0);
        FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) array.getHeader();
        Location location = timeSeriesHeader.getLocation();
        if (location.getPolygon() != null) return location.getPolygon().getGeoDatum();
        else return location.getGeoPoint().getType();
    }

    /**
     * Stops at the first location that has a polygon; an empty array yields false.
     */
    private static boolean hasAnyPolygon(final TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) array.getHeader();
            Location location = timeSeriesHeader.getLocation();
            if (location.getPolygon() != null) return true;
        }
        return false;
    }
}
