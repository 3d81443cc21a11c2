/*
 * Exposes a UGRID mesh or location index set, held as NetCDF file bytes in memory, as a Geometry.
 * Each constructor checks its arguments, stores the configuration and then calls loadGeometry.
 * loadGeometry opens the bytes, reads the optional z and subdomain variables, and builds a points
 * or polygons geometry in WGS 1984; every Geometry query is then forwarded to that geometry. The
 * byte source is kept so that addCopyToNetcdfFile and writeValuesToNetcdfFile can reopen it later
 * and copy the mesh definition variables and their values into a writeable NetCDF file. Equality
 * uses the byte source and the variable names, while toKey uses a number unique to each instance.
 */
package nl.ixvodex.netcdf;

import java.io.DataOutput;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.InputStreamFactory;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.ma2.Array;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

/**
 * A NetCDF UGRID mesh geometry based on an in memory representation of the NetCDF UGRID file.
 */
public final class NetcdfUnstructuredGridGeometry implements Geometry {

	/**
	 * Shallow size descriptor of this class, used as the base amount in getMemorySize.
	 */
	public static final Clasz<NetcdfUnstructuredGridGeometry> clasz = Clasz.get(NetcdfUnstructuredGridGeometry.class);
	private static final Logger log = LogManager.getLogger();

	/**
	 * Drawn from IdentityKey.next() in each constructor, so two instances that are equal under
	 * equals still produce different keys from toKey.
	 */
	private final long identityKey;

	/**
	 * Reopened from the start on each load and copy call; the bytes are read again in 64 KiB
	 * chunks every time.
	 */
	private final InputStreamFactory netcdfFileBytes; // Used in equals, not in hashCode
	private final String netcdfFileName; // Not included in hashCode and equals

	/**
	 * Set in the mesh constructor and left null by the location index set constructor; whether it
	 * is null picks the branch taken in loadGeometry and in both copy methods.
	 */
	private String meshTopologyVariableName = null; // Used in hashCode and equals
	private final String spatialSubdomainNumberVariableName; // Not included in hashCode and equals
	/**
	 * Compared with each entry of the subdomain number array; the location index set constructor
	 * sets it to -1 because no subdomain array is read in that mode.
	 */
	private final int visibleSpatialSubdomainNumber; // Not included in hashCode and equals
	private String staggerLocation = null; // Used in hashCode and equals

	private String locationIndexSetVariableName = null; // Used in hashCode and equals

	/**
	 * Used only when the file's coordinates are not latitude/longitude; when null, WGS 1984 is
	 * assumed and an error may be logged.
	 */
	private final GeoDatum configuredGeoDatum; // Not included in hashCode and equals
	private final String overrulingZCoordinatesVariableName; // Not included in hashCode and equals
	/**
	 * Built once during construction and never replaced; all Geometry methods below delegate to
	 * it.
	 */
	private final Geometry wrappedGeometry;

	/**
	 * Zero means not yet computed; if the computed hash is itself 0 it is simply recomputed on
	 * each call, with the same result.
	 */
	private int cachedHashCode = 0;

	/**
	 * Mesh mode: the byte source, mesh name, stagger location and file name must not be null,
	 * while the geo datum, z variable name and subdomain variable name may be. A file that cannot
	 * be parsed makes this constructor throw a RuntimeException.
	 */
	public NetcdfUnstructuredGridGeometry(final InputStreamFactory netcdfFileBytes, final String meshTopologyVariableName,
	                                      final String staggerLocation, final GeoDatum configuredGeoDatum, final String overrulingZCoordinatesVariableName,
	                                      final String spatialSubdomainNumberVariableName, final int visibleSpatialSubdomainNumber,
	                                      final String netcdfFileName) {
		this.identityKey = IdentityKey.next();
		if (netcdfFileBytes == null) {
			throw new IllegalArgumentException("netcdfFileBytes == null");
		}
		if (meshTopologyVariableName == null) {
			throw new IllegalArgumentException("meshTopologyVariableName == null");
		}
		if (staggerLocation == null) {
			throw new IllegalArgumentException("staggerLocation == null");
		}
		if (netcdfFileName == null) {
			throw new IllegalArgumentException("netcdfFileName == null");
		}
		this.netcdfFileBytes = netcdfFileBytes;
		this.meshTopologyVariableName = meshTopologyVariableName;
		this.spatialSubdomainNumberVariableName = spatialSubdomainNumberVariableName;
		this.visibleSpatialSubdomainNumber = visibleSpatialSubdomainNumber;
		this.staggerLocation = staggerLocation;
		this.configuredGeoDatum = configuredGeoDatum;
		this.overrulingZCoordinatesVariableName = overrulingZCoordinatesVariableName;
		this.netcdfFileName = netcdfFileName;
		// loadGeometry reads the fields assigned above, so this call must stay after all of them.
		this.wrappedGeometry = loadGeometry();
	}

	/**
	 * Location index set mode: the mesh name and stagger location stay null, and no subdomain
	 * filtering is applied.
	 */
	public NetcdfUnstructuredGridGeometry(final InputStreamFactory netcdfFileBytes, final String locationIndexSetVariableName, final GeoDatum configuredGeoDatum,
	                                      final String overrulingZCoordinatesVariableName, final String netcdfFileName) {
		this.identityKey = IdentityKey.next();
		if (netcdfFileBytes == null) {
			throw new IllegalArgumentException("netcdfFileBytes == null");
		}
		if (locationIndexSetVariableName == null) {
			throw new IllegalArgumentException("locationIndexSetVariableName == null");
		}
		if (netcdfFileName == null) {
			throw new IllegalArgumentException("netcdfFileName == null");
		}
		this.netcdfFileBytes = netcdfFileBytes;
		this.locationIndexSetVariableName = locationIndexSetVariableName;
		this.staggerLocation = null;
		this.configuredGeoDatum = configuredGeoDatum;
		this.overrulingZCoordinatesVariableName = overrulingZCoordinatesVariableName;
		this.netcdfFileName = netcdfFileName;
		// A null subdomain variable name makes getSubdomainNumbers return null, which turns off
		// the visibility filter in createGeometry.
		this.spatialSubdomainNumberVariableName = null;
		this.visibleSpatialSubdomainNumber = -1;
		// Must run last for the same reason as in the mesh constructor.
		this.wrappedGeometry = loadGeometry();
	}

	/**
	 * True only for instances made by the location index set constructor.
	 */
	public boolean hasLocationIndexSet() {
		return locationIndexSetVariableName != null;
	}

	public String getStaggerLocation() {
		return staggerLocation;
	}

	/**
	 * Looks up the coordinates for the configured stagger location. A mesh without them raises a
	 * Config.Error exception, which loadGeometry wraps.
	 */
	private static Geometry createGeometry(final UGridMesh uGridMesh, final String meshTopologyVariableName, final String staggerLocation, final GeoDatum configuredGeoDatum,
	                                       final int[] spatialSubdomainNumbers, final double[] overrulingZCoordinates, final int visibleSpatialSubdomainNumber, final String netcdfFileName) throws Exception {
		final Coordinate2DVariableSet coordinateVariableSet = uGridMesh.getCoordinateVariableSet(staggerLocation);
		if (coordinateVariableSet == null) {
			throw new Exception("Config.Error: Mesh with name " + meshTopologyVariableName + " in NetCDF file " + netcdfFileName +
					" does not contain coordinates for stagger location " + staggerLocation + " configured in grids.xml config.");
		}

		return createGeometry(coordinateVariableSet, configuredGeoDatum, spatialSubdomainNumbers, visibleSpatialSubdomainNumber, overrulingZCoordinates, netcdfFileName);
	}

	/**
	 * Builds the final geometry and changes the given coordinate and bounds arrays in place: fill
	 * values become NaN, coordinates are converted, and hidden cells are set to NaN.
	 */
	private static Geometry createGeometry(final Coordinate2DVariableSet coordinateVariableSet, final GeoDatum configuredGeoDatum,
	                                       final int[] spatialSubdomainNumbers, final int visibleSpatialSubdomainNumber, final double[] overrulingZCoordinates, final String netcdfFileName) throws Exception {
		// Latitude/longitude coordinates are always treated as WGS 1984 and the configured datum
		// is ignored for them; otherwise the configured datum is used, falling back to WGS 1984.
		final GeoDatum geoDatum = coordinateVariableSet.isLatitudeLongitude() ? GeoDatum.WGS_1984 : (configuredGeoDatum != null ? configuredGeoDatum : GeoDatum.WGS_1984);

		final double[] xCoordinates = coordinateVariableSet.getXCoordinates();
		final double[] yCoordinates = coordinateVariableSet.getYCoordinates();
		// Values outside the degree range are taken as a sign of projected coordinates with no
		// configured datum. For example, a largest x of 155000 logs the error. Processing still
		// continues as WGS 1984; NaN values are skipped when finding the extremes.
		if (configuredGeoDatum == null && !coordinateVariableSet.isLatitudeLongitude() && (DoubleArrayUtils.maxSkipNaN(xCoordinates) > 361 || DoubleArrayUtils.minSkipNaN(yCoordinates) < -361) ) {
			log.error("Config.Error: Geo datum should be configured for %s in grids.xml when the coordinates are not lat long", netcdfFileName);
		}
		// This is checked only when assertions are enabled, so an empty or mismatched coordinate
		// set is not rejected here in production.
		assert xCoordinates.length == yCoordinates.length && xCoordinates.length > 0;

		final double[][] boundsXCoordinates = coordinateVariableSet.getBoundsXCoordinates();
		final double[][] boundsYCoordinates = coordinateVariableSet.getBoundsYCoordinates();
		// Each bounds row has its fill value replaced with NaN in place, before conversion and
		// rounding see it.
		if (boundsXCoordinates != null) {
			ObjectArrayUtils.forEach(boundsXCoordinates, b -> DoubleArrayUtils.replace(b, coordinateVariableSet.getBoundsXMissingValue(), Double.NaN));
		}
		if (boundsYCoordinates != null) {
			ObjectArrayUtils.forEach(boundsYCoordinates, b -> DoubleArrayUtils.replace(b, coordinateVariableSet.getBoundsYMissingValue(), Double.NaN));
		}
		// After this step all coordinates are in latitude/longitude, which is why both geometries
		// below are built with WGS_1984 whatever geoDatum was.
		convertToLatLong(geoDatum, xCoordinates, yCoordinates, boundsXCoordinates, boundsYCoordinates);
		assert boundsXCoordinates == null || boundsYCoordinates == null ||
				(boundsXCoordinates.length == xCoordinates.length && boundsYCoordinates.length == yCoordinates.length
						&& boundsXCoordinates[0].length == boundsYCoordinates[0].length && boundsXCoordinates[0].length > 0);

		// The length check runs only when both bounds arrays are present. An overruling z array
		// must have exactly one value per coordinate; for example, 120 z values against 100 faces
		// raises a Config.Error exception.
		if (overrulingZCoordinates != null && overrulingZCoordinates.length != xCoordinates.length && boundsXCoordinates != null && boundsYCoordinates != null) {
			throw new Exception("Config.Error: The number of overruling z coordinates (" + overrulingZCoordinates.length
					+ ") must be the same as the number of x coordinates (" + xCoordinates.length + ").");
		}

		// The width of the first bounds row is taken as the corner width for every cell, and it is
		// 0 when either bounds array is missing. Bounds 3 wide give polygons; bounds 2 wide, as
		// for edges, give points.
		final int maxCellPoints = boundsXCoordinates == null || boundsYCoordinates == null ? 0 : boundsXCoordinates[0].length;
		// The four-argument PointsGeometry form is used only when overruling z values exist;
		// either way the result goes through tryConvertToSmallPointsGeometry.
		if (maxCellPoints <= 2) {
			// Create PointsGeometry when there are no cell bounds with more than two corners
			return overrulingZCoordinates != null ? new PointsGeometry(GeoDatum.WGS_1984, xCoordinates, yCoordinates, overrulingZCoordinates).tryConvertToSmallPointsGeometry()
					: new PointsGeometry(GeoDatum.WGS_1984, xCoordinates, yCoordinates, 0).tryConvertToSmallPointsGeometry();
		} else {
			// Create PolygonsGeometry when cell bounds are available
			final int n = xCoordinates.length;
			// In this branch both bounds arrays are non-null, so the loop fills every slot with
			// either an empty or a real polygon.
			final GeoMultiPoint[] cells = new GeoMultiPoint[n];
			for (int i = 0; i < n; i++) {
				// Exclude points that are not in the visible sub domain
				if (spatialSubdomainNumbers != null && spatialSubdomainNumbers[i] != visibleSpatialSubdomainNumber) {
					// A hidden cell keeps its index, with an empty polygon and a NaN centre, so
					// positions still line up with the data values. For example, subdomains
					// {0,1,1} with visible subdomain 1 hide only cell 0.
					cells[i] = EmptyGeoMultiPoint.WGS_1984;
					xCoordinates[i] = Double.NaN;
					yCoordinates[i] = Double.NaN;
				} else if (boundsXCoordinates != null && boundsYCoordinates != null) {
					final double[] lonv = boundsXCoordinates[i];
					final double[] latv = boundsYCoordinates[i];
					// The corner count is found per cell by UnstructuredGridGeometryUtils instead
					// of using maxCellPoints for all cells.
					final int cornerCount = UnstructuredGridGeometryUtils.getCornerCount(lonv, latv);
					cells[i] = GeoPointUtils.createGeoMultiPoint(GeoDatum.WGS_1984, lonv, latv, cornerCount);
				}
			}
			// Only the cells in the visible sub domain have a polygon and coordinates
			return new PolygonsGeometry(cells, GeoDatum.WGS_1984, xCoordinates, yCoordinates, overrulingZCoordinates, 0, null, null).tryConvertToSmallPolygonsGeometry();
		}
	}

	/**
	 * Does nothing for WGS 1984 input. Otherwise it converts centres and bounds to
	 * latitude/longitude, then rounds all of them to one tenth of the smallest bounds delta.
	 */
	private static void convertToLatLong(final GeoDatum geoDatum, final double[] xCoordinates, final double[] yCoordinates, final double[][] boundsXCoordinates, final double[][] boundsYCoordinates) {
		if (geoDatum != GeoDatum.WGS_1984) {
			UnstructuredGridGeometryUtils.convertToLatLong(geoDatum, xCoordinates, yCoordinates);
			if (boundsXCoordinates != null && boundsYCoordinates != null) {
				UnstructuredGridGeometryUtils.convertToLatLong(geoDatum, boundsXCoordinates, boundsYCoordinates);
			}
			// The deltas are measured after conversion, so they are in degrees. For example, a
			// smallest delta of 0.002 gives a rounding step of 0.0002.
			final double xResolution = UnstructuredGridGeometryUtils.getSmallestDelta(boundsXCoordinates);
			final double yResolution = UnstructuredGridGeometryUtils.getSmallestDelta(boundsYCoordinates);
			final double resolution = 0.1 * Math.min(xResolution, yResolution);
			UnstructuredGridGeometryUtils.roundToResolution(xCoordinates, resolution);
			UnstructuredGridGeometryUtils.roundToResolution(yCoordinates, resolution);
			UnstructuredGridGeometryUtils.roundToResolution(boundsXCoordinates, resolution);
			UnstructuredGridGeometryUtils.roundToResolution(boundsYCoordinates, resolution);
		}
	}

	/**
	 * Location index set mode: the subdomain array is null and -1 is passed as the visible
	 * subdomain, so no cell is hidden.
	 */
	private static Geometry createGeometry(final UGridLocationIndexSet uGridLocationIndexSet, final GeoDatum configuredGeoDatum, final double[] overrulingZCoordinates, final String netcdfFileName) throws Exception {
		final Coordinate2DVariableSet coordinateVariableSet = uGridLocationIndexSet.getCoordinateVariableSet();
		if (coordinateVariableSet != null) {
			return createGeometry(coordinateVariableSet, configuredGeoDatum, null, -1, overrulingZCoordinates, netcdfFileName);
		} else {
			throw new UnsupportedOperationException("Creating a grid geometry from a location index set variable without coordinates in a UGRID NetCDF file is not supported.");
		}
	}

	/**
	 * Opens the bytes as an in-memory NetCDF file, builds the geometry in the mode set by the
	 * constructor, and always closes the file.
	 */
	private Geometry loadGeometry() {
		try {
			final NetcdfFile netcdfFile = NetcdfFile.open(new ChunkedArrayRandomAccessFile(netcdfFileName, IOUtils.readChunks(netcdfFileBytes, 65536)),
					netcdfFileName, null, null); // Open in memory NetCDF UGRID file
			try {
				// The optional z and subdomain variables are read before the mesh; a missing or
				// multi-dimensional variable aborts the load.
				final double[] overrulingZCoordinates = getOverrulingZCoordinates(netcdfFile);
				final int[] spatialSubdomainNumbers = getSubdomainNumbers(netcdfFile);
				// This check runs before any geometry is built, so an exception from it stops
				// construction.
				UnstructuredGridGeometryUtils.checkTimeDependentVariablesInGridDefinitionFile(netcdfFile);
				if (meshTopologyVariableName != null) {
					assert staggerLocation != null;
					return createGeometry(UGridDataset.getUGridMesh(netcdfFile, meshTopologyVariableName), meshTopologyVariableName, staggerLocation, configuredGeoDatum,
							spatialSubdomainNumbers, overrulingZCoordinates, visibleSpatialSubdomainNumber, netcdfFileName);
				} else {
					assert locationIndexSetVariableName != null;
					return createGeometry(UGridDataset.getUGridLocationIndexSet(netcdfFile, locationIndexSetVariableName), configuredGeoDatum, overrulingZCoordinates, netcdfFileName);
				}
			} finally {
				// Closing happens in finally and its failure is only logged, so it cannot replace
				// the geometry result or an earlier exception.
				try {
					netcdfFile.close();
				} catch (final Exception e) {
					log.error("Exception while trying to close in-memory UGRID NetCDF file %s. Message was %s", netcdfFileName, e);
				}
			}
		} catch (final Exception e) {
			// Every exception, including the Config.Error messages, is rethrown as unchecked,
			// because the constructors that call this method declare no checked exceptions.
			throw new RuntimeException("Exception while parsing in-memory UGRID NetCDF file " + netcdfFileName + ". Message was " + e.getMessage(), e);
		}
	}

	/**
	 * Reads the overruling z coordinates variable
	 *
	 * @throws Exception If the variable is not found or does not have a single dimension
	 */
	private double[] getOverrulingZCoordinates(final NetcdfFile netcdfFile) throws Exception {
		// A null name means there is no override; the resulting null tells createGeometry to build
		// geometries without a z array.
		if (overrulingZCoordinatesVariableName == null) {
			return null;
		}
		final Variable variable = netcdfFile.findVariable(overrulingZCoordinatesVariableName);
		if (variable == null) {
			throw new Exception("Config.Error: Overruling z coordinates variable with name " + overrulingZCoordinatesVariableName
					+ " configured in grid definition was not found in NetCDF file " + netcdfFileName);
		}
		final List<Dimension> dimensions = variable.getDimensions();
		if (dimensions == null || dimensions.size() != 1) {
			throw new Exception("Config.Error: Overruling z coordinates variable " + overrulingZCoordinatesVariableName + " in NetCDF file "
					+ netcdfFileName + " has zero or multiple dimensions. A z variable should have a single dimension (e.g. nodes, edges or faces).");
		}
		final Array array = variable.read();
		// The whole variable is read and returned as a flat double array, one value per element of
		// its single dimension.
		return (double[]) array.get1DJavaArray(Double.class);
	}

	/**
	 * Reads the spatial sub domain number variable
	 *
	 * @throws Exception If the variable is not found or does not have a single dimension
	 */
	private int[] getSubdomainNumbers(final NetcdfFile netcdfFile) throws Exception {
		// A null name means all cells are visible, because createGeometry skips the subdomain test
		// when the array is null.
		if (spatialSubdomainNumberVariableName == null) {
			return null;
		}
		final Variable variable = netcdfFile.findVariable(spatialSubdomainNumberVariableName);
		if (variable == null) {
			throw new Exception("Config.Error: Spatial subdomain variable with name " + spatialSubdomainNumberVariableName
					+ " configured in grid definition was not found in NetCDF file " + netcdfFileName);
		}
		final List<Dimension> dimensions = variable.getDimensions();
		if (dimensions == null || dimensions.size() != 1) {
			throw new Exception("Config.Error: Spatial subdomain variable  " + spatialSubdomainNumberVariableName
					+ " in NetCDF file " + netcdfFileName + " has zero or multiple dimensions. A spatial sub domain index should have a single dimension (e.g. nodes, edges or faces).");
		}
		final Array array = variable.read();
		// createGeometry indexes this array by cell position, so it needs at least one entry per
		// coordinate.
		return (int[]) array.get1DJavaArray(int.class);
	}

	/**
	 * Copies the UGRID mesh or location index set variables of interest from the in memory NetCDF file
	 * to another NetCDF file
	 * <p/>
	 * Only the variables that describe a mesh topology (e.g. face node connectivity, coordinates etc) are copied.
	 *
	 * @param netcdfFile The NetCDF file to add the copy to
	 * @param meshName   The name of the mesh in the destination file
	 * @param locationIndexSetName   The name of the location index set in the destination file
	 * @throws Exception Throws when opening the NetCDF file or copying the variables is unsuccessful
	 */
	public void addCopyToNetcdfFile(final NetcdfFileWriteable netcdfFile, final String meshName, final String locationIndexSetName) throws Exception {
		// The bytes are reopened instead of reusing loadGeometry's file, which was closed at
		// construction.
		try {
			final NetcdfFile inMemoryNetcdfFile = NetcdfFile.open(new ChunkedArrayRandomAccessFile(netcdfFileName, IOUtils.readChunks(netcdfFileBytes, 65536)),
					netcdfFileName, null, null); // Open in memory UGRID NetCDF file
			try {
				final UGridDataset uGridDataset = new UGridDataset(inMemoryNetcdfFile);
				if (meshTopologyVariableName != null) {
					final UGridMesh uGridMesh = uGridDataset.getMesh(meshTopologyVariableName);
					if (uGridMesh == null) {
						throw new Exception("Config.Error: Mesh with name " + meshTopologyVariableName + ", configured in grids.xml config, not found in NetCDF file " + netcdfFileName);
					}
					// In mesh mode only the mesh definition is copied, under meshName.
					uGridMesh.addCopyToNetcdfFile(netcdfFile, meshName);
				} else {
					assert locationIndexSetVariableName != null;
					final UGridLocationIndexSet uGridLocationIndexSet = uGridDataset.getLocationIndexSet(locationIndexSetVariableName);
					if (uGridLocationIndexSet == null) {
						throw new Exception("Config.Error: Location index set with name " + locationIndexSetVariableName + ", configured in grids.xml config, not found in NetCDF file " + netcdfFileName);
					}
					// A location index set names its own mesh. That mesh is copied first, and the
					// set is then copied with a reference to meshName, so the copy in the
					// destination points at the copied mesh.
					final UGridMesh uGridMesh = uGridDataset.getMesh(uGridLocationIndexSet.getMeshTopologyVariableName());
					if (uGridMesh == null) {
						throw new Exception("Config.Error: Mesh with name " + uGridLocationIndexSet.getMeshTopologyVariableName() + ", referenced in location index set with name " +
								locationIndexSetVariableName + ", not found in NetCDF file " + netcdfFileName);
					}
					uGridMesh.addCopyToNetcdfFile(netcdfFile, meshName);
					uGridLocationIndexSet.addCopyToNetcdfFile(netcdfFile, locationIndexSetName, meshName);
				}
			} finally {
				try {
					inMemoryNetcdfFile.close();
				} catch (final Exception e) {
					log.error("Exception while trying to close in-memory UGRID NetCDF file %s. Message was %s", netcdfFileName, e);
				}
			}
		} catch (final Exception e) {
			// Any failure, including the Config.Error cases above, is rethrown with both the
			// source and destination file names.
			throw new Exception("Exception while copying UGRID mesh definition variables from NetCDF file " + netcdfFileName +
					" to NetCDF file " + netcdfFile.getLocation() + ". Message was " + e.getMessage(), e);
		}
	}

	/**
	 * Transfer all values from the in memory UGRID mesh to another NetCDF UGRID mesh.
	 *
	 * @param netcdfFile The destination NetCDF file to copy the values to
	 * @param meshName   The name of the mesh to copy the values to
	 * @param locationIndexSetName The name of the location index set to copy the values to
	 * @throws Exception Throws when opening the NetCDF file or copying the values is unsuccessful
	 */
	public void writeValuesToNetcdfFile(final NetcdfFileWriteable netcdfFile, final String meshName, final String locationIndexSetName) throws Exception {
		// The destination must already contain a mesh or set under the given names, for example
		// one written by addCopyToNetcdfFile; if it is missing, an IllegalStateException is raised
		// and then wrapped.
		try {
			final NetcdfFile inMemoryNetcdfFile = NetcdfFile.open(new ChunkedArrayRandomAccessFile(netcdfFileName, IOUtils.readChunks(netcdfFileBytes, 65536)),
					netcdfFileName, null, null); // Open in memory UGRID NetCDF file
			try {
				// One dataset reads from the in-memory source and one from the writeable
				// destination, so each source element can be matched with its destination element.
				final UGridDataset uGridDataset = new UGridDataset(inMemoryNetcdfFile); final UGridDataset uGridDatasetWriteable = new UGridDataset(netcdfFile);
				if (meshTopologyVariableName != null) {
					final UGridMesh uGridMesh = uGridDataset.getMesh(meshTopologyVariableName);
					if (uGridMesh == null) {
						throw new Exception("Config.Error: Mesh with name " + meshTopologyVariableName + ", configured in grids.xml config, not found in NetCDF file " + netcdfFileName);
					}
					final UGridMesh uGridMeshWriteable = uGridDatasetWriteable.getMesh(meshName);
					if (uGridMeshWriteable == null) {
						throw new IllegalStateException("Mesh with name " + meshName + " not found in NetCDF file " + netcdfFile.getLocation());
					}
					uGridMesh.copyValues(netcdfFile, uGridMeshWriteable);
				} else {
					assert locationIndexSetVariableName != null;
					final UGridLocationIndexSet uGridLocationIndexSet = uGridDataset.getLocationIndexSet(locationIndexSetVariableName);
					if (uGridLocationIndexSet == null) {
						throw new Exception("Config.Error: Location index set with name " + locationIndexSetVariableName + ", configured in grids.xml config, not found in NetCDF file " + netcdfFileName);
					}
					final UGridLocationIndexSet uGridLocationIndexSetWriteable = uGridDatasetWriteable.getLocationIndexSet(locationIndexSetName);
					if (uGridLocationIndexSetWriteable == null) {
						throw new IllegalStateException("Location index set with name " + locationIndexSetName + " not found in NetCDF file " + netcdfFile.getLocation());
					}
					// Set values are copied before mesh values. The destination mesh is found
					// through the destination set's own mesh reference, not through meshName.
					uGridLocationIndexSet.copyValues(netcdfFile, uGridLocationIndexSetWriteable);
					final UGridMesh uGridMesh = uGridDataset.getMesh(uGridLocationIndexSet.getMeshTopologyVariableName());
					if (uGridMesh == null) {
						throw new Exception("Config.Error: Mesh with name " + uGridLocationIndexSet.getMeshTopologyVariableName() + ", referenced in location index set with name " +
								locationIndexSetVariableName + ", not found in NetCDF file " + netcdfFileName);
					}
					final UGridMesh uGridMeshWriteable = uGridDatasetWriteable.getMesh(uGridLocationIndexSetWriteable.getMeshTopologyVariableName());
					if (uGridMeshWriteable == null) {
						throw new IllegalStateException("Mesh with name " + uGridLocationIndexSetWriteable.getMeshTopologyVariableName() + ", referenced in location index set with name " +
								locationIndexSetName + " not found in NetCDF file " + netcdfFile.getLocation());
					}
					uGridMesh.copyValues(netcdfFile, uGridMeshWriteable);
				}
			} finally {
				try {
					inMemoryNetcdfFile.close();
				} catch (final Exception e) {
					log.error("Exception while trying to close in-memory UGRID NetCDF file %s. Message was %s", netcdfFileName, e);
				}
			}
		} catch (final Exception e) {
			throw new Exception("Exception while copying UGRID mesh definition values from NetCDF file " + netcdfFileName +
					" to NetCDF file " + netcdfFile.getLocation() + ". Message was " + e.getMessage(), e);
		}
	}

	// Methods that forward to the wrapped geometry

	@Override
	public GeometryType getType() {
		// The Geometry methods from here on answer from wrappedGeometry, a points or polygons
		// geometry that may have been converted to a small variant.
		return wrappedGeometry.getType();
	}

	@Override
	public int size() {
		return wrappedGeometry.size();
	}

	@Override
	public IndexMap getMask() {
		return wrappedGeometry.getMask();
	}

	@Override
	public GeoPoint getPoint(final int index) {
		// Indices are positions in the coordinate arrays; a cell hidden by the subdomain filter
		// has NaN coordinates at its index.
		return wrappedGeometry.getPoint(index);
	}

	@Override
	public double getX(final int index) {
		return wrappedGeometry.getX(index);
	}

	@Override
	public double getY(final int index) {
		return wrappedGeometry.getY(index);
	}

	@Override
	public double getZ(final int index) {
		return wrappedGeometry.getZ(index);
	}

	@Override
	public double getBottomZ(final int index) {
		return wrappedGeometry.getBottomZ(index);
	}

	@Override
	public double getTopZ(final int index) {
		return wrappedGeometry.getTopZ(index);
	}

	@Override
	public GeoMultiPoint getPolygon(final int index, final EditableGeoMultiPoint buffer) {
		// For a cell hidden by the subdomain filter, the stored polygon is the empty WGS 1984
		// multipoint.
		return wrappedGeometry.getPolygon(index, buffer);
	}

	@Override
	public void forEachPolygon(final Consumer<GeoMultiPoint[]> consumer) {
		wrappedGeometry.forEachPolygon(consumer);
	}

	@Override
	public GeoMultiPoint getRowSeparator(final int index, final EditableGeoMultiPoint buffer) {
		return wrappedGeometry.getRowSeparator(index, buffer);
	}

	@Override
	public GeoMultiPoint getColumnSeparator(final int index, final EditableGeoMultiPoint buffer) {
		return wrappedGeometry.getColumnSeparator(index, buffer);
	}

	@Override
	public GeoMultiPoint getLine(final int index) {
		return wrappedGeometry.getLine(index);
	}

	@Override
	public double getArea(final int index) {
		return wrappedGeometry.getArea(index);
	}

	@Override
	public double getChainage(final int index) {
		return wrappedGeometry.getChainage(index);
	}

	@Override
	public String getLabel(final int index) {
		return wrappedGeometry.getLabel(index);
	}

	@Override
	public int indexOfLabel(final String label) {
		return wrappedGeometry.indexOfLabel(label);
	}

	@Override
	public int indexOfClosestPoint(final GeoPoint point) {
		return wrappedGeometry.indexOfClosestPoint(point);
	}

	@Override
	public GeoDatum getGeoDatum() {
		return wrappedGeometry.getGeoDatum();
	}

	@Override
	public GeoPoint getNorthWest() {
		return wrappedGeometry.getNorthWest();
	}

	@Override
	public GeoPoint getSouthEast() {
		return wrappedGeometry.getSouthEast();
	}

	@Override
	public double getCellWidth() {
		return wrappedGeometry.getCellWidth();
	}

	@Override
	public double getCellHeight() {
		return wrappedGeometry.getCellHeight();
	}

	@Override
	public double getColumnWidth(final int index) {
		return wrappedGeometry.getColumnWidth(index);
	}

	@Override
	public double getRowHeight(final int index) {
		return wrappedGeometry.getRowHeight(index);
	}

	@Override
	public int getRows() {
		return wrappedGeometry.getRows();
	}

	@Override
	public int getCols() {
		return wrappedGeometry.getCols();
	}

	@Override
	public int indexOfColRow(final int col, final int row) {
		return wrappedGeometry.indexOfColRow(col, row);
	}

	@Override
	public double getRow(final double y) {
		return wrappedGeometry.getRow(y);
	}

	@Override
	public double getCol(final double x) {
		return wrappedGeometry.getCol(x);
	}

	@Override
	public void marshal(final DataOutput dataOutput) throws IOException {
		// Only the wrapped geometry is written; the byte source, file name and variable names are
		// not part of the output.
		wrappedGeometry.marshal(dataOutput);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// The class is final, so comparing getClass matches only exact instances of this class.
		if (o == null || getClass() != o.getClass()) return false;

		final NetcdfUnstructuredGridGeometry that = (NetcdfUnstructuredGridGeometry) o;

		// Equality of the byte source depends on the InputStreamFactory's own equals.
		if (!ObjectUtils.equals(netcdfFileBytes, that.netcdfFileBytes)) return false;
		if (!ObjectUtils.equals(meshTopologyVariableName, that.meshTopologyVariableName)) return false;
		if (!ObjectUtils.equals(staggerLocation, that.staggerLocation)) return false;
		if (!ObjectUtils.equals(locationIndexSetVariableName, that.locationIndexSetVariableName)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// When callers race on the cache, each one at worst computes the same value and stores it.
		int result = cachedHashCode;
		if (result == 0) {
			result = 0;
			// Null names add 0. For example, in location index set mode the mesh and stagger terms
			// are both 0, so the result is exactly the hash of the set name.
			result = 31 * result + (meshTopologyVariableName != null ? meshTopologyVariableName.hashCode() : 0);
			result = 31 * result + (staggerLocation != null ? staggerLocation.hashCode() : 0);
			result = 31 * result + (locationIndexSetVariableName != null ? locationIndexSetVariableName.hashCode() : 0);
			cachedHashCode = result;
		}
		return result;
	}

	@Override
	public long getMemorySize() {
		// Adds the shallow size of the object, the sizes of the string fields and the size of the
		// wrapped geometry.
		return
				clasz.getShallowMemorySize() +
						MemorySizeUtils.sizeOf(netcdfFileName) +
						MemorySizeUtils.sizeOf(meshTopologyVariableName) +
						MemorySizeUtils.sizeOf(staggerLocation) +
						MemorySizeUtils.sizeOf(locationIndexSetVariableName) +
						MemorySizeUtils.sizeOf(wrappedGeometry);
	}

	@Override
	public String toString() {
		// Prefixes the wrapped geometry's own text with "NetCDF ".
		return "NetCDF " + wrappedGeometry;
	}

	@Override
	public Key toKey() {
		// A new key object is made on each call, always wrapping this instance's number from
		// construction.
		return new IdentityKey(identityKey);
	}
}
