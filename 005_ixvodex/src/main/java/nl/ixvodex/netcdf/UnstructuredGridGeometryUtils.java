/*
 * Helpers for UGRID grid files, covering three jobs. One validates a grid definition file read
 * from a stream. Another derives variable and dimension names from a cf_role and a mesh name. A
 * third turns contour or flow-link coordinates in a NetCDF file into WGS 1984 geometries. The
 * contour path reads 2D corner arrays, turns fill values into NaN, projects the values in place to
 * longitude and latitude, and snaps them to a step equal to the smallest spacing it finds. It then
 * builds one polygon and one centroid per face. A NaN marks the end of a face's corner list, and
 * the corner counting, projection and rounding steps all leave NaN entries alone.
 */
package nl.ixvodex.netcdf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.InputStreamFactory;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;

public final class UnstructuredGridGeometryUtils
{
    private static final Logger log = LogManager.getLogger();

    private UnstructuredGridGeometryUtils()
    {
    }

    /**
     * Reads the whole stream into memory in 65536-byte chunks and opens it under the given
     * location name; a failure to close is only logged, so it cannot replace a validation
     * exception on its way out.
     */
    public static void validateUGridTopologyDefinitionNetcdfFile(final InputStreamFactory streamFactory, String location) throws Exception
    {
        NetcdfFile netcdfFile = null;
        try
        {
            netcdfFile = NetcdfFile.open(new ChunkedArrayRandomAccessFile(location, IOUtils.readChunks(streamFactory, 65536)), location, null, null);
            validateUGridTopologyDefinitionNetcdfFile(netcdfFile);
        }
        finally
        {
            if (netcdfFile != null)
            {
                try
                {
                    netcdfFile.close();
                }
                catch (final Exception ex)
                {
                    log.error("Exception while trying to close in-memory UGRID NetCDF file {}. Message was {}", location, ex);
                }
            }
        }
    }

    /**
     * The UGridDataset is built only for its checks, which throw when no mesh topology exists; the
     * time-variable check afterwards only logs.
     */
    private static void validateUGridTopologyDefinitionNetcdfFile(final NetcdfFile netcdfFile) throws Exception
    {
        new UGridDataset(netcdfFile);
        checkTimeDependentVariablesInGridDefinitionFile(netcdfFile);
    }

    /**
     * Each variable for which NetcdfUtils finds a time variable is collected, and the list is
     * logged as a configuration error rather than thrown, so validation still succeeds.
     */
    static void checkTimeDependentVariablesInGridDefinitionFile(final NetcdfFile netcdfFile)
    {
        final List<String> timeDependentVariables = new ArrayList<>();

        for (final Variable variable: netcdfFile.getVariables())
        {
            final Variable timeVariable = NetcdfUtils.getTimeVariableForVariable(variable, netcdfFile);

            if (timeVariable != null)
            {
                timeDependentVariables.add(variable.getFullName());
            }
        }

        if (!timeDependentVariables.isEmpty())
        {
            log.error("Config.Error: grid definition NetCDF file " + netcdfFile.getLocation() + " contains the following variables that depend on time " +
                      "(i.e. data variables that are not part of a UGRID mesh topology definition or UGRID location index set): " + timeDependentVariables +
                      ". Please remove these variables from the grid definition NetCDF file.");
        }
    }

    /**
     * Takes the position DoubleArrayUtils.indexOf reports for NaN as the corner count, or the full
     * length when it reports -1. The asserts, checked only when assertions are enabled, require
     * both arrays to agree and at least one corner.
     */
    public static int getCornerCount(final double[] xCorners, final double[] yCorners)
    {
        int xCornerCount = DoubleArrayUtils.indexOf(xCorners, Double.NaN);
        if (xCornerCount == -1)
        {
            xCornerCount = xCorners.length;
        }

        int yCornerCount = DoubleArrayUtils.indexOf(yCorners, Double.NaN);
        if (yCornerCount == -1)
        {
            yCornerCount = yCorners.length;
        }

        assert xCornerCount == yCornerCount : "xCornerCount != yCornerCount";
        assert xCornerCount > 0 : "xCornerCount <= 0";

        return xCornerCount;
    }

    /**
     * Matching ignores case; any other stagger location throws IllegalArgumentException.
     */
    public static String getCoordinatesAttributeName(final String staggerLocation)
    {
        if ("node".equalsIgnoreCase(staggerLocation))
        {
            return "node_coordinates";
        }
        else if ("edge".equalsIgnoreCase(staggerLocation))
        {
            return "edge_coordinates";
        }
        else if ("face".equalsIgnoreCase(staggerLocation))
        {
            return "face_coordinates";
        }
        else if ("volume".equalsIgnoreCase(staggerLocation))
        {
            return "volume_coordinates";
        }
        else
        {
            throw new IllegalArgumentException("Unknown stagger location " + staggerLocation);
        }
    }

    /**
     * Example with mesh "mesh2d": "node_coordinates" gives "mesh2d_node", "face_node_connectivity"
     * gives "mesh2d_face_nodes", and a role ending in "type" gets "s" appended, so "face_type"
     * gives "mesh2d_face_types". The suffix tests are case-sensitive.
     */
    public static String getNameForVariable(final String cfRole, final String meshName)
    {
        final String[] parts = TextUtils.split(cfRole, '_');

        if (cfRole.endsWith("coordinates"))
        {
            if (parts.length != 2) throw new IllegalStateException("parts.length != 2");
            return meshName + "_" + parts[0];
        }
        else if (cfRole.endsWith("connectivity"))
        {
            if (parts.length != 3) throw new IllegalStateException("parts.length != 3");
            return meshName + "_" + parts[0] + "_" + parts[1] + "s";
        }
        else if (cfRole.endsWith("type"))
        {
            return meshName + "_" + cfRole + "s";
        }
        else
        {
            throw new IllegalArgumentException("Unknown cf_role " + cfRole);
        }
    }

    /**
     * Example with mesh "mesh2d": "node_coordinates" gives {"nmesh2d_node"}, and
     * "face_node_connectivity" gives {"nmesh2d_face", "nMaxmesh2d_face_nodes"}. The first name
     * counts elements of the leading location, and the second names the maximum count per element.
     */
    public static String[] getDimensionNamesForVariable(final String cfRole, final String meshName)
    {
        final String[] parts = TextUtils.split(cfRole, '_');

        if (cfRole.endsWith("coordinates"))
        {
            if (parts.length != 2) throw new IllegalStateException("parts.length != 2");

            String dimensionName = "n" + meshName + "_" + parts[0];
            return new String[]{dimensionName};
        }
        else if (cfRole.endsWith("connectivity"))
        {
            if (parts.length != 3) throw new IllegalStateException("parts.length != 3");

            String dimensionName = "n" + meshName + "_" + parts[0];
            String maxDimensionName;

            // A location linked to its own kind, as in "face_face_connectivity", gets a "_links"
            // suffix instead of a plural, which gives "nMaxmesh2d_face_links".
            if (parts[1].equalsIgnoreCase(parts[0]))
            {
                maxDimensionName = "nMax" + meshName + "_" + parts[0] + "_links";
            }
            else
            {
                maxDimensionName = "nMax" + meshName + "_" + parts[0] + "_" + parts[1] + "s";
            }
            return new String[]{dimensionName, maxDimensionName};
        }
        else if (cfRole.endsWith("type"))
        {
            if (parts.length != 2) throw new IllegalStateException("parts.length != 2");

            String dimensionName = "n" + meshName + "_" + parts[0];
            return new String[]{dimensionName};
        }
        else
        {
            throw new IllegalArgumentException("Unknown cf_role " + cfRole);
        }
    }

    /**
     * Tries the FlowElemContour names first and falls back to Mesh2DContour for each axis
     * separately. When either axis is still missing, it logs and returns null instead of throwing.
     */
    public static Geometry toContourGeometry(final File netCdfFile,
                                             final GeoDatum geoDatum) throws IOException
    {
        final NetcdfFile netcdfFile = NetcdfDataset.openFile(netCdfFile.getAbsolutePath(), null);
        try
        {
            Variable xVariable = netcdfFile.findVariable("FlowElemContour_x");
            if (xVariable == null)
            {
                xVariable = netcdfFile.findVariable("Mesh2DContour_x");
            }
            Variable yVariable = netcdfFile.findVariable("FlowElemContour_y");
            if (yVariable == null)
            {
                yVariable = netcdfFile.findVariable("Mesh2DContour_y");
            }

            if (xVariable == null || yVariable == null)
            {
                log.error("Conversion failed. NetcdfFile does not contain needed variables FlowElemContour_x or FlowElemContour_y");
                return null;
            }
            // Each row holds one face's corner coordinates; the cast requires the variable to read
            // as a 2D double array.
            double[][] xCoordinates = (double[][]) xVariable.read().copyToNDJavaArray();
            double[][] yCoordinates = (double[][]) yVariable.read().copyToNDJavaArray();

            // replace missing values (default NetCDF float fill value) by NaN
            final Variable finalXVariable = xVariable;
            ObjectArrayUtils.forEach(xCoordinates, xx -> DoubleArrayUtils.replace((double[]) xx, NetcdfUtils.getMissingValueDouble(finalXVariable, 9.969209968386869E36), Double.NaN));
            final Variable finalYVariable = yVariable;
            ObjectArrayUtils.forEach(yCoordinates, xx -> DoubleArrayUtils.replace((double[]) xx, NetcdfUtils.getMissingValueDouble(finalYVariable, 9.969209968386869E36), Double.NaN));

            // Conversion happens in place, and NaN entries are skipped, so the end-of-corners
            // markers survive for getCornerCount.
            convertToLatLong(geoDatum, xCoordinates, yCoordinates);

            // The smallest spacing between neighbouring values, taken over both axes, becomes the
            // rounding step. Coordinates closer together than that step then fall onto the same
            // multiple of it. If no spacing exceeds the tolerance, the step is infinite and
            // rounding is skipped.
            final double shortestDistance = Math.min(getSmallestDelta(xCoordinates), getSmallestDelta(yCoordinates));
            roundToResolution(xCoordinates, shortestDistance);
            roundToResolution(yCoordinates, shortestDistance);

            // These asserts run only with assertions enabled and check only the first row's length
            // as representative of all rows.
            assert xCoordinates.length == yCoordinates.length : "xCoordinates.length != yCoordinates.length";
            assert xCoordinates.length > 0 : "xCoordinates.length <= 0";
            assert xCoordinates[0].length == yCoordinates[0].length : "xCoordinates[0].length != yCoordinates[0].length";
            assert xCoordinates[0].length > 0 : "xCoordinates[0].length <= 0";

            final int faceCount = xCoordinates.length;

            final GeoMultiPoint[] multiPoints = new GeoMultiPoint[faceCount];
            final double[] lons = new double[faceCount];
            final double[] lats = new double[faceCount];

            for (int i = 0; i < faceCount; i++)
            {
                final double[] xCorners = xCoordinates[i];
                final double[] yCorners = yCoordinates[i];

                final int nCorners = getCornerCount(xCorners, yCorners);

                // WGS 1984 is passed because the coordinates were already converted above,
                // whatever datum the caller gave.
                final GeoMultiPoint multiPoint = GeoPointUtils.createGeoMultiPoint(GeoDatum.WGS_1984, xCorners, yCorners, nCorners);
                multiPoints[i] = multiPoint;

                // The centroid uses only the first nCorners entries, so NaN padding is excluded,
                // and it supplies the face's representative longitude and latitude.
                final GeoPoint centroid = GeoPointUtils.getCentroid(xCorners, yCorners, 0, nCorners, 0.0, GeoDatum.WGS_1984);

                lons[i] = centroid.getX();
                lats[i] = centroid.getY();
            }

            return new PolygonsGeometry(multiPoints, GeoDatum.WGS_1984, lons, lats, null, 0.0, null, null).tryConvertToSmallPolygonsGeometry();
        }
        finally
        {
            netcdfFile.close();
        }
    }

    static void convertToLatLong(final GeoDatum geoDatum,
                                 final double[][] xCoordinates,
                                 final double[][] yCoordinates)
    {
        // An identity comparison is enough to skip conversion when the data is already in WGS
        // 1984; otherwise one editable point is reused for every row.
        if (geoDatum == GeoDatum.WGS_1984)
        {
            return;
        }

        final EditableGeoPoint geoPoint = geoDatum.createEditablePoint();

        for (int i = 0; i < xCoordinates.length; i++)
        {
            convertToLatLong(geoPoint, xCoordinates[i], yCoordinates[i]);
        }
    }

    static void convertToLatLong(final GeoDatum geoDatum,
                                 final double[] xCoordinates,
                                 final double[] yCoordinates)
    {
        if (geoDatum == GeoDatum.WGS_1984)
        {
            return;
        }

        convertToLatLong(geoDatum.createEditablePoint(), xCoordinates, yCoordinates);
    }

    /**
     * Returns positive infinity for null input or when no row has a usable spacing, which makes
     * roundToResolution a no-op.
     */
    static double getSmallestDelta(final double[][] coords)
    {
        final double infinity = Double.POSITIVE_INFINITY;
        if (coords == null)
        {
            return infinity;
        }

        double smallestDelta = infinity;
        for (double[] coord : coords)
        {
            smallestDelta = Math.min(smallestDelta, getSmallestDelta(coord));
        }
        return smallestDelta;
    }

    /**
     * Spacing is measured only between consecutive entries of one row. The first difference is
     * taken against NaN and yields NaN, which fails both comparisons, and NaN padding is skipped
     * the same way. Differences at or below 9e-7 are ignored, so repeated values do not count.
     * Example: {1.0, 1.5, 1.5, 3.0} gives NaN, 0.5, 0 and 1.5, so the result is 0.5.
     */
    private static double getSmallestDelta(final double[] coords)
    {
        final double infinity = Double.POSITIVE_INFINITY;
        if (coords == null)
        {
            return infinity;
        }

        double smallestDelta = infinity;
        double previous = Double.NaN;
        double tolerance = 8.999999999999999E-7;
        for (double coord : coords)
        {
            final double current = Math.abs(coord - previous);
            if (current > tolerance && current < smallestDelta)
            {
                smallestDelta = current;
            }
            previous = coord;
        }
        return smallestDelta;
    }

    /**
     * Requires yCoordinates to be at least as long as xCoordinates; a null array on either axis
     * leaves both untouched.
     */
    private static void convertToLatLong(final EditableGeoPoint geoPoint,
                                         final double[] xCoordinates,
                                         final double[] yCoordinates)
    {
        if (xCoordinates == null) return;
        if (yCoordinates == null) return;

        for (int i = 0; i < xCoordinates.length; i++)
        {
            final double x = xCoordinates[i];
            if (!Double.isNaN(x))
            {
                // The input is read as projected x and y on the datum with zero height, and the
                // point's longitude and latitude overwrite the same slots.
                geoPoint.setXYZ(x, yCoordinates[i], 0);
                xCoordinates[i] = geoPoint.getLongitude();
                yCoordinates[i] = geoPoint.getLatitude();
            }
        }
    }

    static void roundToResolution(final double[][] coords, final double resolution)
    {
        if (coords == null) return;
        for (double[] coord : coords)
        {
            roundToResolution(coord, resolution);
        }
    }

    static void roundToResolution(final double[] coords, final double resolution)
    {
        // The infinity check comes first, so the sentinel from getSmallestDelta leaves the
        // coordinates unchanged.
        if (resolution == Double.POSITIVE_INFINITY)
        {
            return;
        }
        if (coords == null) return;
        for (int i = 0; i < coords.length; i++)
        {
            final double coord = coords[i];
            if (!Double.isNaN(coord))
            {
                // Each value becomes a multiple of the resolution through MathUtils.round of the
                // quotient; NaN entries stay NaN.
                coords[i] = MathUtils.round(coord / resolution) * resolution;
            }
        }
    }

    /**
     * Reads the flow-link points as 1D arrays, converts them in place to WGS 1984 and builds a
     * point geometry. Unlike the contour path, it applies no rounding.
     */
    public static Geometry toFlowLinkPointsGeometry(final File netCdfFile,
                                                    final GeoDatum geoDatum) throws IOException
    {
        final NetcdfFile netcdfFile = NetcdfDataset.openFile(netCdfFile.getAbsolutePath(), null);
        try
        {
            final Variable xVariable = netcdfFile.findVariable("FlowLink_xu");
            final Variable yVariable = netcdfFile.findVariable("FlowLink_yu");

            final double[] xCoordinates = (double[]) xVariable.read().copyToNDJavaArray();
            final double[] yCoordinates = (double[]) yVariable.read().copyToNDJavaArray();

            assert xCoordinates.length == yCoordinates.length : "xs.length != ys.length";
            assert xCoordinates.length > 0 : "xs.length <= 0";

            convertToLatLong(geoDatum, xCoordinates, yCoordinates);

            return new PointsGeometry(GeoDatum.WGS_1984, xCoordinates, yCoordinates, 0).tryConvertToSmallPointsGeometry();
        }
        finally
        {
            netcdfFile.close();
        }
    }
}
