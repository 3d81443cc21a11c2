/*
 * Reads georeferencing and grid values out of NetCDF datasets so they can be imported as
 * coverages. A GeoDatum comes either from a variable's grid_mapping variable and its projection
 * transform, or from the global coordinate_system attribute. getGeometry resolves that datum
 * first, then builds a regular grid from GRIB corner attributes when present, otherwise from the x
 * and y coordinate variables found by matching dimension names. The row order it finds is passed
 * back through a one-element boolean array the caller supplies. readCoverageValues uses the same
 * dimension name lists to copy one time step of a variable into a flat float buffer, row by row.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.util.List;

import nl.ixvodex.fews.util.geodatum.LambertConformalConicPoint;
import nl.ixvodex.fews.util.geodatum.LambertConformalConicPointFactory;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.NonGeoReferencedGridGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.PolarStereographicPointFactory;
import nl.ixvodex.util.geodatum.Wgs1984Point;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.dataset.CoordinateTransform;
import ucar.nc2.dataset.NetcdfDataset;
import ucar.nc2.dataset.ProjectionCT;
import ucar.unidata.geoloc.Projection;
import ucar.unidata.geoloc.projection.LambertConformal;
import ucar.unidata.geoloc.projection.RotatedLatLon;
import ucar.unidata.geoloc.projection.Stereographic;
import ucar.unidata.util.Parameter;

/**
 * Holds only static helpers and constant name lists; there is no per-instance state.
 */
public class NetcdfUtils {
    /**
     * Candidate names are tried in array order by findDimensionIndex, so an earlier name such as
     * "lon" wins over a later one such as "x" when a variable has both.
     */
    private static final String[] X_DIMENSION_NAMES = new String[]{"lon", "longitude", "Longitude", "LONGITUDE", "LON", "x", "X", "x_loc"};
    private static final String[] Y_DIMENSION_NAMES = new String[]{"lat", "latitude", "Latitude", "LATITUDE", "LAT", "y", "Y", "y_loc"};
    private static final String[] TIME_DIMENSION_NAMES = new String[]{"time", "Time", "TIME", "date", "Date", "DATE"};

    /**
     * Private so the class cannot be instantiated.
     */
    private NetcdfUtils() {
    }

    /**
     * Maps a NetCDF-Java coordinate transform to a GeoDatum. Only stereographic, Lambert conformal
     * and rotated lat/lon projections are recognised; anything else, including a null transform
     * (instanceof is false for null), yields WGS 1984.
     */
    public static GeoDatum getGeoDatum(CoordinateTransform transform, double equatorRadius, double poleRadius) {
        ProjectionCT projectionTransform = transform instanceof ProjectionCT ? (ProjectionCT) transform : null;
        if (projectionTransform == null)
            return GeoDatum.WGS_1984;
        Projection projection = projectionTransform.getProjection();
        // The origin and scale factor come from the projection's own parameters, while the radii
        // come from the caller; the NaN argument is passed as it stands.
        if (projection instanceof Stereographic) {
            double lat = getProjectionParameter(projection, "latitude_of_projection_origin").getNumericValue();
            double lon = getProjectionParameter(projection, "longitude_of_projection_origin").getNumericValue();
            double scaleAtOrigin = getProjectionParameter(projection, "scale_factor_at_projection_origin").getNumericValue();
            return GeoDatum.getPolarStereographic(new Wgs1984Point(lat, lon), Double.NaN, scaleAtOrigin, equatorRadius, poleRadius);
        }
        // The radii are not used on this branch, only the origin and the standard parallels.
        if (projection instanceof LambertConformal) {
            double lat = getProjectionParameter(projection, "latitude_of_projection_origin").getNumericValue();
            double lon = getProjectionParameter(projection, "longitude_of_central_meridian").getNumericValue();
            Parameter standardParallelPar = getProjectionParameter(projection, "standard_parallel");
            double firstStandardParallelLatitude = standardParallelPar.getNumericValue();
            // A standard_parallel with one value gives a tangent cone: both parallels get that
            // value, e.g. [25] becomes 25 and 25, while [30, 60] gives 30 and 60.
            double secondStandardParallelLatitude = standardParallelPar.getLength() == 1 ? firstStandardParallelLatitude : standardParallelPar.getNumericValue(1);
            return LambertConformalConicPoint.getGeoDatum(new Wgs1984Point(lat, lon), firstStandardParallelLatitude, secondStandardParallelLatitude);
        }
        // The south pole parameters are checked first, so a projection that carries both south and
        // north pole parameters is treated as a rotated south pole.
        if (projection instanceof RotatedLatLon) {
            Parameter southPoleLat = getProjectionParameter(projection, "grid_south_pole_latitude");
            if (southPoleLat != null) {
                Parameter southPoleLon = getProjectionParameter(projection, "grid_south_pole_longitude");
                Parameter angle = getProjectionParameter(projection, "grid_south_pole_angle");
                assert angle.getNumericValue() == 0.; // a rotated pole is expected to have an angle of 0
                Wgs1984Point pole = new Wgs1984Point(southPoleLat.getNumericValue(), southPoleLon.getNumericValue());
                return GeoDatum.getRotatedSouthPole(pole);
            } else {
                Parameter northPoleLat = getProjectionParameter(projection, "grid_north_pole_latitude");
                if (northPoleLat != null) {
                    Parameter northPoleLon = getProjectionParameter(projection, "grid_north_pole_longitude");
                    Parameter angle = getProjectionParameter(projection, "grid_north_pole_angle");
                    assert angle.getNumericValue() == 0.; // a rotated pole is expected to have an angle of 0
                    Wgs1984Point pole = new Wgs1984Point(northPoleLat.getNumericValue(), northPoleLon.getNumericValue());
                    return GeoDatum.getRotatedNorthPole(pole);
                } else {
                    return GeoDatum.WGS_1984;
                }
            }
        }

        return GeoDatum.WGS_1984;
    }

    /**
     * Linear scan with an exact, case-sensitive name match; the first match wins and null means
     * the projection has no such parameter.
     */
    public static Parameter getProjectionParameter(Projection projection, String name) {
        List<Parameter> projectionParameters = projection.getProjectionParameters();
        for (int i = 0, n = projectionParameters.size(); i < n; i++) {
            Parameter parameter = projectionParameters.get(i);
            if (parameter.getName().equals(name))
                return parameter;
        }
        return null;
    }

    /**
     * Matches the global coordinate_system attribute against a fixed set of exact, case-sensitive
     * strings. A missing attribute or an unrecognised value (e.g. "rd" in lower case) falls back
     * to WGS 1984.
     */
    public static GeoDatum getGeoDatumFromNetcdf(NetcdfFile dataFile) {
        Attribute attribute = dataFile.findGlobalAttribute("coordinate_system");
        if (attribute != null) {
            String stringValue = attribute.getStringValue();
            if ("Rijksdriehoek".equals(stringValue) || "RD".equals(stringValue) || "Rijks Driehoekstelsel".equals(stringValue)) {
                return GeoDatum.RIJKS_DRIEHOEKSTELSEL;
            } else if ("WGS84".equals(stringValue) || "WGS 1984".equals(stringValue)) {
                return GeoDatum.WGS_1984;
            } else if ("Ordnance Survey Great Britain 1936".equals(stringValue)) {
                return GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936;
            } else if ("Gauss Krueger Meridian3".equals(stringValue)) {
                return GeoDatum.GAUSS_KRUEGER_MERIDIAN3;
            } else if ("Gauss Krueger Austria M34".equals(stringValue)) {
                return GeoDatum.GAUSS_KRUEGER_AUSTRIA_M34;
            } else if ("Gauss Krueger Austria M31".equals(stringValue)) {
                return GeoDatum.GAUSS_KRUEGER_AUSTRIA_M31;
            } else if ("DWD".equals(stringValue)) {
                return GeoDatum.DWD;
            } else if ("PAK1".equals(stringValue)) {
                return GeoDatum.PAK1;
            } else if ("PAK2".equals(stringValue)) {
                return GeoDatum.PAK2;
            } else if ("CH1903".equals(stringValue)) {
                return GeoDatum.CH1903;
            }
        }

        return GeoDatum.WGS_1984;
    }

    /**
     * The datum named by the global coordinate_system attribute, null when the file has none.
     */
    public static GeoDatum getGeoDatumFromGlobalCoordinateSystemAttribute(NetcdfFile dataFile) {
        // The separate null check lets callers tell an absent attribute (null) apart from an
        // unrecognised value, which getGeoDatumFromNetcdf would turn into WGS 1984.
        if (dataFile.findGlobalAttribute("coordinate_system") == null) return null;
        return getGeoDatumFromNetcdf(dataFile);
    }

    /**
     * The values of a two-dimensional variable as [row][column].
     */
    public static double[][] readVariable2DArray(NetcdfFile dataFile, String variableName) throws IOException {
        Variable variable = dataFile.findVariable(variableName);
        if (variable == null) throw new IOException("Variable " + variableName + " not found");
        // The rank is checked before reading so the two-index set below always matches the array's
        // shape.
        if (variable.getRank() != 2) throw new IOException("Variable " + variableName + " is not two-dimensional");
        // Reads the whole variable at once; each element is converted to double through the reused
        // Index.
        Array array = variable.read();
        int[] shape = array.getShape();
        Index index = array.getIndex();
        double[][] res = new double[shape[0]][shape[1]];
        for (int row = 0; row < shape[0]; row++)
            for (int col = 0; col < shape[1]; col++)
                res[row][col] = array.getDouble(index.set(row, col));
        return res;
    }

    /**
     * True when y grows with the row index: the first column with a value (not within 0.01 of
     * missingValue, not NaN) in its first and last row decides.
     */
    public static boolean isYAscending2D(double[][] y, double missingValue) {
        for (int col = 0; col < y[0].length; col++) {
            double first = y[0][col];
            double last = y[y.length - 1][col];
            if (isValue(first, missingValue) && isValue(last, missingValue) && first != last) return first < last;
        }
        return false;
    }

    /**
     * True when x grows with the column index: the first row with a value in its first and last
     * column decides; true when no row tells.
     */
    public static boolean isXAscending2D(double[][] x, double missingValue) {
        for (double[] row : x) {
            double first = row[0];
            double last = row[row.length - 1];
            if (isValue(first, missingValue) && isValue(last, missingValue) && first != last) return first < last;
        }
        return true;
    }

    /**
     * Values within 0.01 of missingValue count as missing, e.g. with missingValue -999 both -999
     * and -999.005 are rejected while -998.98 is kept.
     */
    private static boolean isValue(double value, double missingValue) {
        return !Double.isNaN(value) && Math.abs(value - missingValue) > 0.01;
    }

    /**
     * Compares each variable's name against the given name and returns the first match, or null
     * when none matches.
     */
    public static Variable findVariableByName(NetcdfDataset dataSet, String name) {
        List<Variable> variableList = dataSet.getVariables();
        for (int i = 0, n = variableList.size(); i < n; i++) {
            Variable variable = variableList.get(i);
            if (TextUtils.equals(variable.getName(), name))
                return variable;
        }
        return null;
    }

    /**
     * The GRIB corner attributes take priority; the coordinate axes are used only when they are
     * incomplete. Null is returned when no known x or y dimension name is found. rowsBottomToTop
     * must have at least one element and is written only when a regular grid is built.
     */
    public static Geometry getGeometry(NetcdfDataset dataSet, Variable variable, boolean[] rowsBottomToTop) throws IOException {
        GeoDatum geoDatum = getGeoDatum(dataSet, variable);
        Geometry res = getGribGeometryDatum(dataSet, variable, geoDatum, rowsBottomToTop);
        if (res != null)
            return res;

        int xDimensionIndex = findDimensionIndex(variable, X_DIMENSION_NAMES);
        if (xDimensionIndex == -1)
            return null;

        int yDimensionIndex = findDimensionIndex(variable, Y_DIMENSION_NAMES);
        if (yDimensionIndex == -1)
            return null;

        // The coordinate variable is looked up under the dimension's own name, following the
        // convention that an axis variable shares its dimension's name.
        Variable xVariable = dataSet.findVariable(variable.getDimension(xDimensionIndex).getName());
        Variable yVariable = dataSet.findVariable(variable.getDimension(yDimensionIndex).getName());

        Array xAxis = xVariable.read();
        Array yAxis = yVariable.read();

        // Axis values are scaled by 1000 when the datum builds Lambert conformal or polar
        // stereographic points; other datums use them as they are.
        double scale = geoDatum.getGeoPointFactory() instanceof LambertConformalConicPointFactory || geoDatum.getGeoPointFactory() instanceof PolarStereographicPointFactory ? 1000.0 : 1.0;
        double width = getCellSize(xAxis) * scale;
        double height = getCellSize(yAxis) * scale;
        // A negative width means x decreases along the axis, so the first column lies at the
        // largest x rather than the smallest.
        double firstX = (width < 0 ? getMax(xAxis) : getMin(xAxis)) * scale;
        // The first row is always placed at the largest y, whatever the stored order of the axis.
        double firstY = getMax(yAxis) * scale;
        // An axis with a single value gives 0/0 = NaN in getCellSize, so the grid falls back to
        // one without georeference, sized only by the axis lengths.
        if (Double.isNaN(width) || Double.isNaN(height) || Double.isNaN(firstX) || Double.isNaN(firstY))
            return NonGeoReferencedGridGeometry.create((int) yAxis.getSize(), (int) xAxis.getSize());
        // A positive height means y grows with the row index, so the stored rows run from bottom
        // to top.
        rowsBottomToTop[0] = height > 0;

        GeoPoint first = geoDatum.createXYZ(firstX, firstY, 0);
        // Height is passed as a magnitude, since the row order is reported separately; width keeps
        // its sign.
        return RegularGridGeometry.create(geoDatum, first, width, Math.abs(height), (int) yAxis.getSize(), (int) xAxis.getSize());
    }

    /**
     * Uses only the two end values, so it assumes even spacing. Example: 11 values from 0 to 5
     * give (5 - 0) / 10 = 0.5; the same axis descending gives -0.5.
     */
    private static double getCellSize(Array axis) throws IOException {
        Index index = axis.getIndex();
        index.set(0);
        double first = axis.getDouble(index);
        int length = (int) axis.getSize();
        index.set(length - 1);
        double last = axis.getDouble(index);
        return (last - first) / (length - 1);
    }

    /**
     * Only the end values are compared, which gives the true minimum only for a monotonic axis;
     * getMax relies on the same assumption.
     */
    private static double getMin(Array axis) throws IOException {
        Index index = axis.getIndex();
        index.set(0);
        double first = axis.getDouble(index);
        int length = (int) axis.getSize();
        index.set(length - 1);
        double last = axis.getDouble(index);
        return Math.min(first, last);
    }

    private static double getMax(Array axis) throws IOException {
        Index index = axis.getIndex();
        index.set(0);
        double first = axis.getDouble(index);
        int length = (int) axis.getSize();
        index.set(length - 1);
        double last = axis.getDouble(index);
        return Math.max(first, last);
    }


    /**
     * Without a grid_mapping variable the result is WGS 1984 and no transform is examined.
     */
    public static GeoDatum getGeoDatum(NetcdfDataset dataSet, Variable parameter) {
        Variable gridMappingVariable = getGridMappingVariable(dataSet, parameter);
        if (gridMappingVariable == null)
            return GeoDatum.WGS_1984;
        Attribute radiusAttribute = gridMappingVariable.findAttribute("GRIB_param_grid_radius_spherical_earth");
        final double earthRadius;
        if (radiusAttribute != null) {
            double attributeValue = radiusAttribute.getNumericValue().doubleValue();
            // values below 10000 are taken to be in kilometres and converted to metres
            earthRadius = attributeValue < 10000 ? attributeValue * 1000 : attributeValue;
        } else
            earthRadius = 6371229;// this value is used if the dataset does not specify the radius
        CoordinateTransform transform = dataSet.findCoordinateTransform(gridMappingVariable.getName());
        // The same radius is passed for the equator and the pole, giving a spherical earth.
        return getGeoDatum(transform, earthRadius, earthRadius);
    }

    /**
     * Returns null as soon as any of the six GRIB attributes is missing, which makes getGeometry
     * fall back to the coordinate axes.
     */
    public static Geometry getGribGeometryDatum(NetcdfDataset dataSet, Variable variable, GeoDatum geoDatum, boolean[] rowsBottomToTop) {
        Variable gridMappingVariable = getGridMappingVariable(dataSet, variable);
        if (gridMappingVariable == null)
            return null;
        Attribute lat1Attribute = gridMappingVariable.findAttribute("GRIB_param_La1");
        if (lat1Attribute == null)
            return null;
        Attribute lat2Attribute = gridMappingVariable.findAttribute("GRIB_param_La2");
        if (lat2Attribute == null)
            return null;
        Attribute lon1Attribute = gridMappingVariable.findAttribute("GRIB_param_Lo1");
        if (lon1Attribute == null)
            return null;
        Attribute lon2Attribute = gridMappingVariable.findAttribute("GRIB_param_Lo2");
        if (lon2Attribute == null)
            return null;
        // Longitude is passed as x and latitude as y, so the corner points are expressed in the
        // datum's own coordinates before any arithmetic.
        GeoPoint p1 = geoDatum.createXYZ(lon1Attribute.getNumericValue().doubleValue(), lat1Attribute.getNumericValue().doubleValue(), 0.);
        GeoPoint p2 = geoDatum.createXYZ(lon2Attribute.getNumericValue().doubleValue(), lat2Attribute.getNumericValue().doubleValue(), 0.);

        Attribute nxAttribute = gridMappingVariable.findAttribute("GRIB_param_Nx");
        if (nxAttribute == null)
            return null;
        Attribute nyAttribute = gridMappingVariable.findAttribute("GRIB_param_Ny");
        if (nyAttribute == null)
            return null;
        int rows = nyAttribute.getNumericValue().intValue();
        int cols = nxAttribute.getNumericValue().intValue();

        // The span is divided by the cell count. Example: x from 0 to 10 with Nx 10 gives a width
        // of 1, and the first cell centre sits at x 0.5.
        double width = (p2.getX() - p1.getX()) / cols;
        double height = (p2.getY() - p1.getY()) / rows;
        double x = Math.min(p1.getX(), p2.getX());
        double y = Math.max(p1.getY(), p2.getY());
        // The first cell centre is offset half a width from the smaller x, and half the absolute
        // height below the larger y.
        GeoPoint firstCellCenter = geoDatum.createXYZ(x + width / 2, y - Math.abs(height) / 2, 0.0);
        rowsBottomToTop[0] = height > 0;

        return RegularGridGeometry.create(geoDatum, firstCellCenter, width, Math.abs(height), rows, cols);
    }


    /**
     * The grid_mapping attribute holds the name of the variable that carries the projection
     * attributes; null when the parameter has none.
     */
    public static Variable getGridMappingVariable(NetcdfDataset dataSet, Variable parameter) {
        Attribute gridMappingAttribute = parameter.findAttribute("grid_mapping");
        if (gridMappingAttribute == null)
            return null;
        Variable res = dataSet.findVariable(gridMappingAttribute.getStringValue());
        if (res != null)
            return res;
        // fall back to comparing the name against every variable of the dataset

        return findVariableByName(dataSet, gridMappingAttribute.getStringValue());
    }

    /**
     * The first candidate name present on the variable wins, so the order of
     * possibleDimensionNames sets the priority; -1 when none matches.
     */
    public static int findDimensionIndex(Variable parameter, String[] possibleDimensionNames) {
        for (int i = 0; i < possibleDimensionNames.length; i++) {
            String name = possibleDimensionNames[i];
            int res = parameter.findDimensionIndex(name);
            if (res != -1)
                return res;
        }
        return -1;
    }

    public static int findTimeDimensionIndex(Variable parameter) {
        return findDimensionIndex(parameter, TIME_DIMENSION_NAMES);
    }

    /**
     * Fills the buffer row-major, row times column count plus column, and needs it to hold at
     * least rows times columns values. Example: a 3 by 4 grid fills buffer[0..11], and row 1,
     * column 2 lands at index 6.
     */
    public static void readCoverageValues(Variable parameter, int timeIndex, float[] buffer) throws Exception {
        int[] shape = parameter.getShape();
        int[] origin = new int[parameter.getRank()];
        int[] idx = new int[parameter.getRank()]; // full index so the values can be read whatever the dimension order

        int timeIdx = findDimensionIndex(parameter, TIME_DIMENSION_NAMES);
        int xIndex = findDimensionIndex(parameter, Y_DIMENSION_NAMES); // rows follow the y dimension, columns the x dimension
        int yIndex = findDimensionIndex(parameter, X_DIMENSION_NAMES);

        for (int i = 0; i < origin.length; i++) {
            origin[i] = 0;
            idx[i] = 0;
        }
        // Only the time dimension is narrowed, to the one requested step; without a time dimension
        // the whole variable is read.
        if (timeIdx >= 0) {
            origin[timeIdx] = timeIndex;
            shape[timeIdx] = 1;
        }
        Array values = parameter.read(origin, shape);

        Index valuesIdx = values.getIndex();
        int k = 0;
        // Index positions for dimensions other than time, x and y stay at 0, so only the first
        // entry along such a dimension is copied.
        for (int row = 0, rows = shape[xIndex], cols = shape[yIndex]; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                idx[xIndex] = row;
                idx[yIndex] = col;
                valuesIdx.set(idx);
                buffer[k++] = values.getFloat(valuesIdx);
            }
        }
    }
}
