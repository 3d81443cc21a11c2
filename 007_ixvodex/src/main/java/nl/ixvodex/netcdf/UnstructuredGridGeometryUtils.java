/*
 * Static helpers for UGRID unstructured grid NetCDF files. They validate a grid definition file,
 * derive UGRID attribute, variable and dimension names from a stagger location or a cf_role and a
 * mesh topology name, and build geometries. toContourGeometry reads per-element contour corners,
 * counts the corners, converts the coordinates to WGS 1984 in place, rounds them to the smallest
 * nonzero coordinate step and turns each element into a polygon with a centroid.
 * toFlowLinkPointsGeometry converts flow link points to a point geometry. The conversion and
 * rounding helpers change coordinate arrays in place, so corner counts must be taken before
 * calling them.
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
	 * Reads the whole stream into memory, opens it as an in-memory NetCDF file and validates it. A
	 * failure to close is only logged, so it never replaces an exception thrown by the validation.
	 */
	public static void validateUGridTopologyDefinitionNetcdfFile(InputStreamFactory inputStreamFactory, String path) throws Exception
	{
		NetcdfFile netcdfFile= null;
		try
		{
			netcdfFile= NetcdfFile.openInMemory(path, IOUtils.readBytes(inputStreamFactory));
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
				catch (Exception e)
				{
					log.error("Exception while trying to close in-memory UGRID NetCDF file " + path + ". Message was " + e.getMessage(), e);
				}
			}
		}
	}

	public static void validateUGridTopologyDefinitionNetcdfFile(NetcdfFile netcdfFile) throws Exception
	{
		// constructing the dataset validates the UGRID topology; throws exception otherwise
		new UGridDataset(netcdfFile);

		// Every variable that has a time variable is collected, so the error lists all of them at
		// once instead of stopping at the first.
		List<String> timeDependentVariableNames= new ArrayList<String>();
		for (Variable variable : (List<Variable>)(List)netcdfFile.getVariables())
		{
			Variable timeVariable= NetcdfUtils.getTimeVariableForVariable(variable, netcdfFile);
			if (timeVariable != null)
				timeDependentVariableNames.add(variable.getFullName());
		}

		if (!timeDependentVariableNames.isEmpty())
			throw new Exception("Config.Error: grid definition NetCDF file " + netcdfFile.getLocation() + " contains the following variables that depend on time (i.e. data variables that are not part of a UGRID mesh topology definition or UGRID location index set): " + timeDependentVariableNames + ". Please remove these variables from the grid definition NetCDF file.");
	}

	/**
	 * Counts the corners before the first missing value in each array, or uses the full length
	 * when no value is missing. Example: x [1, 2, 3, missing] and y [4, 5, 6, missing] give 3.
	 * Both axes are expected to agree and to count at least one corner.
	 */
	public static int getCornerCount(double[] xCoordinates, double[] yCoordinates, double xMissingValue, double yMissingValue)
	{
		int xCornerCount= DoubleArrayUtils.indexOf(xCoordinates, xMissingValue);
		if (xCornerCount == -1)
			xCornerCount= xCoordinates.length;
		int yCornerCount= DoubleArrayUtils.indexOf(yCoordinates, yMissingValue);
		if (yCornerCount == -1)
			yCornerCount= yCoordinates.length;

		assert xCornerCount == yCornerCount : "xCornerCount != yCornerCount";
		assert xCornerCount > 0 : "xCornerCount <= 0";

		return xCornerCount;
	}

	/**
	 * Maps a stagger location, ignoring case, to its coordinates attribute name; an unknown
	 * location throws.
	 */
	public static String getCoordinatesAttributeName(String staggerLocation)
	{
		if ("node".equalsIgnoreCase(staggerLocation))
			return "node_coordinates";
		if ("edge".equalsIgnoreCase(staggerLocation))
			return "edge_coordinates";
		if ("face".equalsIgnoreCase(staggerLocation))
			return "face_coordinates";
		if ("volume".equalsIgnoreCase(staggerLocation))
			return "volume_coordinates";
		throw new IllegalArgumentException("Unknown stagger location " + staggerLocation);
	}

	/**
	 * Builds a variable name from the underscore-separated parts of a cf_role, testing the
	 * suffixes in this order and case-sensitively. Example with mesh name mesh: node_coordinates
	 * gives mesh_node, edge_node_connectivity gives mesh_edge_nodes, and a role ending in type is
	 * appended whole plus s. A wrong part count throws IllegalStateException; any other suffix
	 * throws IllegalArgumentException.
	 */
	public static String getNameForVariable(String cf_role, String meshTopologyName)
	{
		String[] cf_roles= TextUtils.split(cf_role, '_');
		if (cf_role.endsWith("coordinates"))
		{
			// e.g. meshTopologyName_node for node_coordinates
			if (cf_roles.length != 2)
				throw new IllegalStateException("parts.length != 2");
			return meshTopologyName + "_" + cf_roles[0];
		}
		if (cf_role.endsWith("connectivity"))
		{
			// e.g. meshTopologyName_edge_nodes for edge_node_connectivity
			if (cf_roles.length != 3)
				throw new IllegalStateException("parts.length != 3");
			return meshTopologyName + "_" + cf_roles[0] + "_" + cf_roles[1] + "s";
		}
		if (cf_role.endsWith("type"))
		{
			// e.g. meshTopologyName_edge_types for edge_type
			return meshTopologyName + "_" +  cf_role + "s";
		}
		throw new IllegalArgumentException("Unknown cf_role " + cf_role);
	}

	/**
	 * Returns dimension names derived from the cf_role parts. Coordinates give one count over the
	 * first part. Connectivity adds a maximum dimension, named links when both element parts are
	 * equal ignoring case. A type role must have three parts and gives one count over its first
	 * part. Example with mesh name mesh: face_node_connectivity gives nmesh_face and
	 * nMaxmesh_face_nodes, while face_face_connectivity gives nmesh_face and nMaxmesh_face_links.
	 */
	public static String[] getDimensionNamesForVariable(String cf_role, String meshTopologyName)
	{
		String[] cf_roles= TextUtils.split(cf_role, '_');
		if (cf_role.endsWith("coordinates"))
		{
			// e.g. nmeshTopologyName_node for node_coordinates
			if (cf_roles.length != 2)
				throw new IllegalStateException("parts.length != 2");
			String dimensionName= "n" + meshTopologyName + "_" + cf_roles[0];
			return new String[] { dimensionName };
		}
		if (cf_role.endsWith("connectivity"))
		{
			// e.g. nmeshTopologyName_edge and nMaxmeshTopologyName_edge_nodes for edge_node_connectivity,
			// or nmeshTopologyName_face and nMaxmeshTopologyName_face_links for face_face_connectivity
			if (cf_roles.length != 3)
				throw new IllegalStateException("parts.length != 3");

			String dimensionName= "n" + meshTopologyName + "_" + cf_roles[0];
			final String dimensionName2;
			if (cf_roles[1].equalsIgnoreCase(cf_roles[0]))
				dimensionName2= "nMax" + meshTopologyName + "_" + cf_roles[0] + "_links";
			else
				dimensionName2= "nMax" + meshTopologyName + "_" + cf_roles[0] + "_" + cf_roles[1] + "s";
			return new String[] { dimensionName, dimensionName2 };
		}
		if (cf_role.endsWith("type"))
		{
			// dimension over the elements named by the first part, e.g. nmeshTopologyName_face
			if (cf_roles.length != 3)
				throw new IllegalStateException("parts.length != 3");
			String dimensionName= "n" + meshTopologyName + "_" + cf_roles[0];
			return new String[] { dimensionName };
		}
		throw new IllegalArgumentException("Unknown cf_role " + cf_role);
	}

	public static Geometry toContourGeometry(File ugridFile, GeoDatum datum) throws IOException
	{
		NetcdfFile netcdfFile= NetcdfDataset.openFile(ugridFile.getAbsolutePath(), null);
		try
		{
			Variable xVariable= netcdfFile.findVariable("FlowElemContour_x");
			Variable yVariable= netcdfFile.findVariable("FlowElemContour_y");
			if (xVariable == null || yVariable == null)
			{
				log.error("Conversion failed. NetcdfFile does not contain needed variables FlowElemContour_x or FlowElemContour_y");
				return null;
			}
			// Each row holds the corners of one element, padded with the missing value after the
			// last corner.
			double[][] xCoordinates= (double[][])xVariable.read().copyToNDJavaArray();
			double[][] yCoordinates= (double[][])yVariable.read().copyToNDJavaArray();

			int count= xCoordinates.length;
			// The literal is the fallback used when the variable defines no missing value.
			double xMissingValue= NetcdfUtils.getMissingValueDouble(xVariable, 9.969209968386869E36);
			double yMissingValue= NetcdfUtils.getMissingValueDouble(yVariable, 9.969209968386869E36);
			// Counted before conversion and rounding, which change the missing values too.
			int[] cornerCounts= new int[count];
			for (int i= 0; i < count; i++)
				cornerCounts[i]= getCornerCount(xCoordinates[i], yCoordinates[i], xMissingValue, yMissingValue);

			convertToLatLong(datum, xCoordinates, yCoordinates);

			// calculate the resolution and round values using that resolution
			double minDelta1= getSmallestDelta(xCoordinates);
			double minDelta2= getSmallestDelta(yCoordinates);
			double resolution= Math.min(minDelta1, minDelta2);
			roundToResolution(xCoordinates, resolution);
			roundToResolution(yCoordinates, resolution);

			assert xCoordinates.length == yCoordinates.length : "xCoordinates.length != yCoordinates.length";
			assert xCoordinates.length > 0 : "xCoordinates.length <= 0";
			assert xCoordinates[0].length == yCoordinates[0].length : "xCoordinates[0].length != yCoordinates[0].length";
			assert xCoordinates[0].length > 0 : "xCoordinates[0].length <= 0";

			// Only the first cornerCount points of each row form the polygon and its centroid, so
			// the padding is left out.
			GeoMultiPoint[] contours= new GeoMultiPoint[count];
			double[] xCentroids= new double[count];
			double[] yCentroids= new double[count];
			for (int i= 0; i < count; i++)
			{
				double[] xCoordinatesRow= xCoordinates[i];
				double[] yCoordinatesRow= yCoordinates[i];
				int cornerCount= cornerCounts[i];
				contours[i]= GeoPointUtils.createGeoMultiPoint(GeoDatum.WGS_1984, xCoordinatesRow, yCoordinatesRow, cornerCount);
				GeoPoint centroid= GeoPointUtils.getCentroid(xCoordinatesRow, yCoordinatesRow, 0, cornerCount, 0, GeoDatum.WGS_1984);
				xCentroids[i]= centroid.getX();
				yCentroids[i]= centroid.getY();
			}

			return new PolygonsGeometry(contours, GeoDatum.WGS_1984, xCentroids, yCentroids, null, 0, null, null).tryConvertToSmallPolygonsGeometry();
		}
		finally
		{
			netcdfFile.close();
		}
	}

	/**
	 * Converts every row in place, so x holds longitudes and y holds latitudes. With WGS 1984,
	 * tested by identity, the arrays are left unchanged. One editable point is reused for all
	 * rows.
	 */
	static void convertToLatLong(GeoDatum datum, double[][] xCoordinates, double[][] yCoordinates)
	{
		if (datum == GeoDatum.WGS_1984)
			return;
		EditableGeoPoint p= datum.createEditablePoint();
		for (int i= 0; i < xCoordinates.length; i++)
			convertToLatLong(p, xCoordinates[i], yCoordinates[i]);
	}

	static void convertToLatLong(GeoDatum datum, double[] xCoordinates, double[] yCoordinates)
	{
		if (datum == GeoDatum.WGS_1984)
			return;
		EditableGeoPoint p= datum.createEditablePoint();
		convertToLatLong(p, xCoordinates, yCoordinates);
	}

	private static double getSmallestDelta(double[][] values)
	{
		if (values == null)
			return Double.POSITIVE_INFINITY;

		double smallestDelta= Double.POSITIVE_INFINITY;
		for (double[] row : values)
			smallestDelta= Math.min(smallestDelta, getSmallestDelta(row));

		return smallestDelta;
	}

	/**
	 * Starts from positive infinity, so the first value yields no delta, and zero steps are
	 * ignored. Once a NaN has been stored as the last value, every later value is skipped, so the
	 * result covers only values up to the first NaN. Empty and one-element arrays return infinity.
	 */
	static double getSmallestDelta(double[] values)
	{
		if (values == null)
			return Double.POSITIVE_INFINITY;

		double smallestDelta= Double.POSITIVE_INFINITY;
		double lastValue= Double.POSITIVE_INFINITY;
		for (double value : values)
		{
			if (Double.isNaN(lastValue))
				continue;

			double delta= Math.abs(value - lastValue);
			if (delta != 0 && delta < smallestDelta)
				smallestDelta= delta;

			lastValue= value;
		}

		return smallestDelta;
	}

	/**
	 * Writes each converted point back to the same index; the y array must be at least as long as
	 * the x array.
	 */
	private static void convertToLatLong(EditableGeoPoint p, double[] xCoordinates, double[] yCoordinates)
	{
		if (xCoordinates == null)
			return;
		if (yCoordinates == null)
			return;

		for (int i= 0; i < xCoordinates.length; i++)
		{
			p.setXYZ(xCoordinates[i], yCoordinates[i], 0);

			xCoordinates[i]= p.getLongitude();
			yCoordinates[i]= p.getLatitude();
		}
	}

	static void roundToResolution(double[][] values, double resolution)
	{
		if (values == null)
			return;

		for (double[] row : values)
			roundToResolution(row, resolution);
	}

	/**
	 * An infinite resolution, returned when no nonzero step exists, leaves the values unchanged; a
	 * null array is skipped.
	 */
	static void roundToResolution(double[] values, double resolution)
	{
		if (resolution == Double.POSITIVE_INFINITY)
			return;

		if (values == null)
			return;

		for (int i= 0; i < values.length; i++)
		{
			double value= values[i];
			double rounded= MathUtils.round(value / resolution) * resolution;
			values[i]= rounded;
		}
	}

	/**
	 * Reads the one-dimensional FlowLink_xu and FlowLink_yu coordinates, converts them to WGS 1984
	 * in place and wraps them as points. The file is closed whether or not an exception is thrown.
	 */
	public static PointsGeometry toFlowLinkPointsGeometry(File ugridFile, GeoDatum datum) throws IOException
	{
		NetcdfFile netcdfFile= NetcdfDataset.openFile(ugridFile.getAbsolutePath(), null);
		try
		{
			Variable xVariable= netcdfFile.findVariable("FlowLink_xu");
			Variable yVariable= netcdfFile.findVariable("FlowLink_yu");
			double[] xCoordinates= (double[])xVariable.read().copyToNDJavaArray();
			double[] yCoordinates= (double[])yVariable.read().copyToNDJavaArray();

			assert xCoordinates.length == yCoordinates.length : "xs.length != ys.length";
			assert xCoordinates.length > 0 : "xs.length <= 0";

			convertToLatLong(datum, xCoordinates, yCoordinates);

			return new PointsGeometry(GeoDatum.WGS_1984, xCoordinates, yCoordinates, 0);
		}
		finally
		{
			netcdfFile.close();
		}
	}
}
