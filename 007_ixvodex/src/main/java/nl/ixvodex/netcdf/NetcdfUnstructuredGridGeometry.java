/*
 * Builds a geometry from a UGRID NetCDF file held as in-memory bytes, using either a mesh topology
 * variable with a stagger location or a location index set variable, and answers every Geometry
 * query by delegating to the geometry built once in the constructor. Loading opens the bytes in
 * memory, reads the optional overruling z values and subdomain numbers, validates the topology,
 * converts coordinates to WGS 1984 latitude/longitude and rounds them, then produces points when
 * cells have fewer than three bound corners and polygons otherwise. The copy methods reopen the
 * same bytes on every call to write mesh and location index set definitions, and later their
 * values, into a writable NetCDF file. writeValuesToNetcdfFile looks up the target mesh or index
 * set by name and throws if it is absent, so the target file must already hold those definitions,
 * for example as written by addCopyToNetcdfFile.
 */
package nl.ixvodex.netcdf;

import java.io.DataOutput;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.InputStreamFactory;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.MemorySizeUtils;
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

import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

/**
 * Representation of a Geometry defined by a UGRID mesh topology or location
 * index set in a NetCDF file.
 */
public final class NetcdfUnstructuredGridGeometry implements Geometry {

	/**
	 * Class descriptor whose shallow memory size is the base of getMemorySize.
	 */
	public static final Clasz<NetcdfUnstructuredGridGeometry> clasz = Clasz.get(NetcdfUnstructuredGridGeometry.class);
	/**
	 * Used only to report failures while closing the in-memory file, so that these never replace a
	 * result or an earlier exception.
	 */
	private static final Logger log = LogManager.getLogger();

	/** Unique identity key. */
	private final long identityKey = IdentityKey.next();
	/** In-memory bytes of the NetCDF file with definition of UGRID topology. */
	private final InputStreamFactory netcdfFileBytes;
	/** Name of the NetCDF file with definition of UGRID topology. */
	private final String netcdfFileName;
	/**
	 * The variable name of the mesh topology definition.
	 * Used to obtain the geometry.
	 */
	private String meshTopologyVariableName = null;
	/**
	 * Optional variable name for the spatial sub domain (parallel process) the
	 * coordinates correspond to, used to filter out the overlapping parts if
	 * present.
	 */
	private final String spatialSubdomainNumberVariableName;
	/**
	 * Only cells of this spatial sub domain are kept when spatialSubdomainNumberVariableName is configured.
	 */
	private final int visibleSpatialSubdomainNumber;
	/**
	 * The stagger location indicates which mesh variable set to use to obtain the geometry.
	 */
	private String staggerLocation = null;
	/**
	 * The variable name of the location index set definition.
	 * Used to obtain the geometry.
	 */
	private String locationIndexSetVariableName = null;
	/**
	 * Optional datum configured in the grid definition.
	 * Used when the coordinates in the NetCDF file are not latitude/longitude.
	 */
	private final GeoDatum configuredGeoDatum;
	/**
	 * An optional variable name containing z coordinates for the geometry.
	 */
	private final String overrulingZCoordinatesVariableName;

	/**
	 * The wrapped geometry returning the actual geometry data.
	 */
	private final Geometry wrappedGeometry;

	/** Cached hash code. 0 means not calculated yet (or the hash code is zero). */
	private int cachedHashCode = 0;

	/**
	 * Mesh variant: bytes, mesh name, stagger location and file name are required; the subdomain
	 * variable is optional. The whole file is parsed here, so configuration errors surface from
	 * the constructor as a RuntimeException. locationIndexSetVariableName stays null, which is how
	 * loadGeometry and the copy methods pick the mesh branch.
	 */
	public NetcdfUnstructuredGridGeometry(
			InputStreamFactory netcdfFileBytes,
			String meshTopologyVariableName,
			String staggerLocation,
			GeoDatum configuredGeoDatum,
			String overrulingZCoordinatesVariableName,
			String spatialSubdomainNumberVariableName,
			int visibleSpatialSubdomainNumber,
			String netcdfFileName) {
		if (netcdfFileBytes == null) throw new IllegalArgumentException("netcdfFileBytes == null");
		if (meshTopologyVariableName == null) throw new IllegalArgumentException("meshTopologyVariableName == null");
		if (staggerLocation == null) throw new IllegalArgumentException("staggerLocation == null");
		if (netcdfFileName == null) throw new IllegalArgumentException("netcdfFileName == null");

		this.netcdfFileBytes = netcdfFileBytes;
		this.meshTopologyVariableName = meshTopologyVariableName;
		this.spatialSubdomainNumberVariableName = spatialSubdomainNumberVariableName;
		this.visibleSpatialSubdomainNumber = visibleSpatialSubdomainNumber;
		this.staggerLocation = staggerLocation;
		this.configuredGeoDatum = configuredGeoDatum;
		this.overrulingZCoordinatesVariableName = overrulingZCoordinatesVariableName;
		this.netcdfFileName = netcdfFileName;

		// loadGeometry reads the instance fields, so it must run after every field it uses has
		// been assigned above.
		wrappedGeometry = loadGeometry();
	}

	/**
	 * Location index set variant: meshTopologyVariableName and staggerLocation stay null, so
	 * getStaggerLocation returns null and all methods take the index set branch.
	 */
	public NetcdfUnstructuredGridGeometry(
			InputStreamFactory netcdfFileBytes,
			String locationIndexSetVariableName,
			GeoDatum configuredGeoDatum,
			String overrulingZCoordinatesVariableName,
			String netcdfFileName) {
		if (netcdfFileBytes == null) throw new IllegalArgumentException("netcdfFileBytes == null");
		if (locationIndexSetVariableName == null) throw new IllegalArgumentException("locationIndexSetVariableName == null");
		if (netcdfFileName == null) throw new IllegalArgumentException("netcdfFileName == null");

		this.netcdfFileBytes = netcdfFileBytes;
		this.locationIndexSetVariableName = locationIndexSetVariableName;
		this.configuredGeoDatum = configuredGeoDatum;
		this.overrulingZCoordinatesVariableName = overrulingZCoordinatesVariableName;
		this.netcdfFileName = netcdfFileName;

		// loadGeometry runs before the two subdomain fields below are assigned, so
		// getSubdomainNumbers sees the default null and returns null; the index set path also
		// passes no subdomain indexes.
		wrappedGeometry = loadGeometry();

		this.spatialSubdomainNumberVariableName = null;
		this.visibleSpatialSubdomainNumber = -1;
	}

	/**
	 * True only for instances made by the location index set constructor.
	 */
	public boolean hasLocationIndexSet() {
		return locationIndexSetVariableName != null;
	}
	
	/**
	 * Null for location index set instances.
	 */
	public String getStaggerLocation() {
		return staggerLocation;
	}

	/**
	 * Resolves the mesh by name and then its coordinate set for the stagger location; each missing
	 * piece gives a Config.Error exception naming the file, and the coordinates go to the shared
	 * overload below.
	 */
	private static Geometry createGeometry(
			UGridDataset ugridDataset,
			String meshTopologyVariableName,
			String staggerLocation,
			GeoDatum configuredGeoDatum,
			int[] spatialSubDomainIndexes,
			double[] overrulingZCoordinates,
			int visibleSpatialSubdomainNumber,
			String netcdfFileName) throws Exception {
		UGridMesh mesh = ugridDataset.getMesh(meshTopologyVariableName);
		if (mesh == null)
			throw new Exception("Config.Error: Mesh with name " + meshTopologyVariableName + ", configured in grids.xml config, not found in NetCDF file " + netcdfFileName);

		Coordinate2DVariableSet coordinateVariableSet = mesh.getCoordinateVariableSet(staggerLocation);
		if (coordinateVariableSet == null)
			throw new Exception("Config.Error: Mesh with name " + meshTopologyVariableName + " in NetCDF file " + netcdfFileName + " does not contain coordinates for stagger location " + staggerLocation + " configured in grids.xml config.");

		return createGeometry(
				coordinateVariableSet,
				configuredGeoDatum,
				spatialSubDomainIndexes,
				visibleSpatialSubdomainNumber,
				overrulingZCoordinates);
	}

	/**
	 * Shared builder for both variants: chooses the source datum, converts centres and bounds to
	 * WGS 1984, rounds them, and returns a PointsGeometry or a polygons geometry with one entry
	 * per centre, so that data index i always matches geometry index i.
	 */
	private static Geometry createGeometry(
			Coordinate2DVariableSet coordinateVariableSet,
			GeoDatum configuredGeoDatum,
			int[] spatialSubDomainIndexes,
			int visibleSpatialSubdomainNumber,
			double[] overrulingZCoordinates) throws Exception {
		// Files with latitude/longitude coordinates always use WGS 1984; other files use the
		// configured datum, or WGS 1984 when none is configured.
		GeoDatum dataDatum = coordinateVariableSet.isLatitudeLongitude() ? GeoDatum.WGS_1984 : (configuredGeoDatum != null ? configuredGeoDatum : GeoDatum.WGS_1984);

		// Get arrays with the x and y centers of the coordinate cells and convert them to wgs84 latitude/longitude

		double[] localPointXs = coordinateVariableSet.getXCoordinates();
		double[] localPointYs = coordinateVariableSet.getYCoordinates();
		// Checked only when assertions are enabled; with them off, an empty coordinate set is not
		// stopped here.
		assert localPointXs.length == localPointYs.length && localPointXs.length > 0;

		double[][] bndXs = coordinateVariableSet.getBoundsXCoordinates();
		double[][] bndYs = coordinateVariableSet.getBoundsYCoordinates();

		// The later steps read these same arrays, so the conversion must change them in place; the
		// bounds are converted together with the centres so both end up in one datum.
		UnstructuredGridGeometryUtils.convertToLatLong(dataDatum, localPointXs, localPointYs);
		UnstructuredGridGeometryUtils.convertToLatLong(dataDatum, bndXs, bndYs);

		// Round arrays with the x and y centers and arrays with the x and y bounds coordinates to approximately the desired resolution.
		double diff = Math.min(
				UnstructuredGridGeometryUtils.getSmallestDelta(localPointXs),
				UnstructuredGridGeometryUtils.getSmallestDelta(localPointYs));
		// Make the resolution roughly 10 times smaller, because rounding points to slightly different coordinates is okay.
		// Rounding the bounds is more critical, because these determine the cell shapes.
		double resolution = diff * .1;
		// The resolution is a tenth of the smallest coordinate step found: if neighbouring centres
		// differ by at least 0.002 degrees, values are rounded to 0.0002. The bounds use the same
		// resolution, so corners shared by adjacent cells round to identical values.
		UnstructuredGridGeometryUtils.roundToResolution(localPointXs, resolution);
		UnstructuredGridGeometryUtils.roundToResolution(localPointYs, resolution);
		UnstructuredGridGeometryUtils.roundToResolution(bndXs, resolution);
		UnstructuredGridGeometryUtils.roundToResolution(bndYs, resolution);

		// Bounds are expected as one row per centre, with the same corner count in x and y; only
		// the first row is checked, and only with assertions enabled.
		assert bndXs == null
				|| bndYs == null
				|| (bndXs.length == localPointXs.length
				&& bndYs.length == localPointYs.length
				&& bndXs[0].length == bndYs[0].length
				&& bndXs[0].length > 0);

		// Z values are matched by index to the centres, so the counts must agree: for example 500
		// z values against 480 centres is a configuration error.
		if (overrulingZCoordinates != null) {
			if (overrulingZCoordinates.length != localPointXs.length) {
				throw new Exception("Config.Error: The number of overruling z coordinates (" + overrulingZCoordinates.length + ") must be the same as the number of x coordinates (" + localPointXs.length + ").");
			}
		}

		// The width of the first bounds row is taken as the corner count for all cells; without
		// bounds it is 0.
		int maxBndMultiPointSize = bndXs != null && bndYs != null ? bndXs[0].length : 0;
		// With 0, 1 or 2 corners per cell (no bounds, or segment-like bounds), no polygon can be
		// formed, so only the centre points are kept.
		if (maxBndMultiPointSize <= 2) {
			// Bounds with fewer than 3 points cannot form polygons.
			// Fall back to points.
			// Points outside the visible spatial sub domain get NaN coordinates.
			if (spatialSubDomainIndexes != null) {
				// Hidden points are blanked with NaN rather than removed, so the size and indexing
				// stay equal to the file's data dimension.
				for (int i = 0; i < localPointXs.length; i++) {
					if (spatialSubDomainIndexes[i] != visibleSpatialSubdomainNumber) {
						localPointXs[i] = Double.NaN;
						localPointYs[i] = Double.NaN;
					}
				}
			}
			if (overrulingZCoordinates != null) {
				// Each point takes its own z value from the overruling array.
				return new PointsGeometry(GeoDatum.WGS_1984, localPointXs, localPointYs, overrulingZCoordinates);
			}
			// Without overruling values every point gets the constant z of 0.
			return new PointsGeometry(GeoDatum.WGS_1984, localPointXs, localPointYs, 0);
		}

		// These fill values mark unused corner slots; getCornerCount uses them to drop padding, so
		// a triangle in a mesh with room for 4 corners becomes a 3-corner polygon.
		double bndXMissingValue = coordinateVariableSet.getBoundsXMissingValue();
		double bndYMissingValue = coordinateVariableSet.getBoundsYMissingValue();

		// Transform the bounding x and y coordinates to a single dimensional array of GeoMultiPoints

		// Note:
		// - The x and y bounds coordinates might contain missing values (up to 'maxBndMultiPointSize' per cell).
		// - Cells outside the visible spatial sub domain get an empty polygon and NaN center coordinates.
		int localPointCount = localPointXs.length;
		// One entry per centre, including hidden cells, so polygon i belongs to value i.
		GeoMultiPoint[] polygons = new GeoMultiPoint[localPointCount];
		for (int i = 0; i < localPointCount; i++) {
			// Cells of other subdomains get an empty polygon and NaN centres, so they draw nothing
			// but keep their index.
			if (spatialSubDomainIndexes != null && spatialSubDomainIndexes[i] != visibleSpatialSubdomainNumber) {
				polygons[i] = EmptyGeoMultiPoint.WGS_1984;
				localPointXs[i] = Double.NaN;
				localPointYs[i] = Double.NaN;
			} else {
				double[] localBndXs = bndXs[i];
				double[] localBndYs = bndYs[i];

				int cornerCount = UnstructuredGridGeometryUtils.getCornerCount(localBndXs, localBndYs, bndXMissingValue, bndYMissingValue);
				// Only the first cornerCount corners of the row become polygon points.
				polygons[i] = GeoPointUtils.createGeoMultiPoint(GeoDatum.WGS_1984, localBndXs, localBndYs, cornerCount);
			}
		}

		// The overruling z array may be null here, leaving z to the polygons geometry's own
		// handling.
		PolygonsGeometry geometry = new PolygonsGeometry(polygons, GeoDatum.WGS_1984, localPointXs, localPointYs, overrulingZCoordinates, 0, null, null);
		// The more compact representation, if the conversion produces one, is what the wrapper
		// delegates to from then on.
		Geometry result = geometry.tryConvertToSmallPolygonsGeometry();
		return result;
	}

	/**
	 * Index set variant: looks up the index set by name and uses its own coordinates; subdomain
	 * filtering never applies here, so null indexes and -1 are passed.
	 */
	private static Geometry createGeometry(
			UGridDataset ugridDataset,
			String locationIndexSetVariableName,
			GeoDatum configuredGeoDatum,
			double[] overrulingZCoordinates,
			String netcdfFileName) throws Exception {
		UGridLocationIndexSet locationIndexSet = ugridDataset.getLocationIndexSet(locationIndexSetVariableName);
		if (locationIndexSet == null)
			throw new Exception("Config.Error: Location index set with name " + locationIndexSetVariableName + " not found in NetCDF file " + netcdfFileName);

		Coordinate2DVariableSet coordinateVariableSet = locationIndexSet.getCoordinateVariableSet();
		if (coordinateVariableSet != null) {
			return createGeometry(
					coordinateVariableSet,
					configuredGeoDatum,
					null,
					-1,
					overrulingZCoordinates);
		} else {
			// Index sets without coordinates are rejected; loadGeometry turns this into a
			// RuntimeException.
			throw new UnsupportedOperationException("Creating a grid geometry from a location index set variable without coordinates in a UGRID NetCDF file is not supported.");
		}
	}

	/**
	 * Reads all bytes from the factory, opens them as an in-memory NetCDF file, and always closes
	 * it in the finally block. The overruling z values and subdomain numbers are read before
	 * validation, so a missing variable of either kind fails before the topology is checked. Every
	 * failure is rethrown as a RuntimeException naming the file.
	 */
	private Geometry loadGeometry() {
		try {
			NetcdfFile ncFile = NetcdfFile.openInMemory(netcdfFileName, IOUtils.readBytes(netcdfFileBytes));
			try {
				double[] overrulingZCoordinates = getOverrulingZCoordinates(ncFile);
				int[] spatialSubDomainIndexes = getSubdomainNumbers(ncFile);

				// Validation runs before UGridDataset is built, so a file without a valid topology
				// definition fails before any mesh lookup.
				UnstructuredGridGeometryUtils.validateUGridTopologyDefinitionNetcdfFile(ncFile);

				UGridDataset ugridDataset = new UGridDataset(ncFile);
				if (meshTopologyVariableName != null) {
					assert staggerLocation != null;
					return createGeometry(
							ugridDataset,
							meshTopologyVariableName,
							staggerLocation,
							configuredGeoDatum,
							spatialSubDomainIndexes,
							overrulingZCoordinates,
							visibleSpatialSubdomainNumber,
							netcdfFileName);
				} else {
					assert locationIndexSetVariableName != null;
					return createGeometry(
							ugridDataset,
							locationIndexSetVariableName,
							configuredGeoDatum,
							overrulingZCoordinates,
							netcdfFileName);
				}
			} finally {
				// A failing close is only logged, so it cannot hide the geometry already returned
				// or the exception already in flight.
				try {
					ncFile.close();
				} catch (Exception e) {
					log.error("Exception while trying to close in-memory UGRID NetCDF file " + netcdfFileName + ". Message was " + e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Exception while parsing in-memory UGRID NetCDF file " + netcdfFileName + ". Message was " + e.getMessage(), e);
		}
	}

	/**
	 * Returns null when no z variable is configured; otherwise the variable must exist and have
	 * exactly one dimension, and its whole content is read as a flat array of doubles.
	 */
	private double[] getOverrulingZCoordinates(NetcdfFile ncFile) throws Exception {
		if (overrulingZCoordinatesVariableName == null) return null;

		Variable var = ncFile.findVariable(overrulingZCoordinatesVariableName);
		if (var == null) {
			throw new Exception("Config.Error: Overruling z coordinates variable with name " + overrulingZCoordinatesVariableName + " configured in grid definition was not found in NetCDF file " + netcdfFileName);
		}
		List dimensions = var.getDimensions();
		if (dimensions == null || dimensions.size() != 1) {
			throw new Exception("Config.Error: Overruling z coordinates variable " + overrulingZCoordinatesVariableName + " in NetCDF file " + netcdfFileName + " has zero or multiple dimensions. A z variable should have a single dimension (e.g. nodes, edges or faces).");
		}
		return (double[]) var.read().get1DJavaArray(Double.class);
	}

	/**
	 * Same rules as the z variable: null when not configured, otherwise a one-dimensional variable
	 * read whole as ints and compared per index against visibleSpatialSubdomainNumber.
	 */
	private int[] getSubdomainNumbers(NetcdfFile ncFile) throws Exception {
		if (spatialSubdomainNumberVariableName == null) return null;

		Variable var = ncFile.findVariable(spatialSubdomainNumberVariableName);
		if (var == null) {
			throw new Exception("Config.Error: Spatial subdomain variable with name " + spatialSubdomainNumberVariableName + " configured in grid definition was not found in NetCDF file " + netcdfFileName);
		}
		List dimensions = var.getDimensions();
		if (dimensions == null || dimensions.size() != 1) {
			throw new Exception("Config.Error: Spatial subdomain variable  " + spatialSubdomainNumberVariableName + " in NetCDF file " + netcdfFileName + " has zero or multiple dimensions. A spatial sub domain index should have a single dimension (e.g. nodes, edges or faces).");
		}
		return (int[]) var.read().get1DJavaArray(int.class);
	}

	/**
	 * Copies the definition variables into the target file under the given target names. In the
	 * mesh branch only the mesh is copied and the target index set name is not used. In the index
	 * set branch the mesh referenced by the index set is copied first, then the index set, which
	 * receives targetMeshVariableName as its mesh reference. Any failure is rethrown naming both
	 * files.
	 */
	public void addCopyToNetcdfFile(NetcdfFileWriteable targetNetcdfFile, String targetMeshVariableName, String targetLocationIndexSetVariableName) throws Exception {
		try {
			// Starts as null so the finally block skips closing when opening the bytes failed.
			NetcdfFile ncFile = null;
			try {
				ncFile = NetcdfFile.openInMemory(netcdfFileName, IOUtils.readBytes(netcdfFileBytes));
				UGridDataset ugridDataset = new UGridDataset(ncFile);

				if (meshTopologyVariableName != null) {
					UGridMesh mesh = ugridDataset.getMesh(meshTopologyVariableName);
					if (mesh == null)
						throw new Exception("Config.Error: Mesh with name " + meshTopologyVariableName + ", configured in grids.xml config, not found in NetCDF file " + netcdfFileName);

					mesh.addCopyToNetcdfFile(targetNetcdfFile, targetMeshVariableName);
				} else {
					assert locationIndexSetVariableName != null;

					UGridLocationIndexSet locationIndexSetVariable = ugridDataset.getLocationIndexSet(locationIndexSetVariableName);
					if (locationIndexSetVariable == null)
						throw new Exception("Config.Error: Location index set with name " + locationIndexSetVariableName + ", configured in grids.xml config, not found in NetCDF file " + netcdfFileName);

					UGridMesh mesh = ugridDataset.getMesh(locationIndexSetVariable.getMeshTopologyVariableName());
					if (mesh == null)
						throw new Exception("Config.Error: Mesh with name " + locationIndexSetVariable.getMeshTopologyVariableName() + ", referenced in location index set with name " + locationIndexSetVariableName + ", not found in NetCDF file " + netcdfFileName);

					// The mesh goes first because the index set copy below is given
					// targetMeshVariableName as the mesh it refers to.
					mesh.addCopyToNetcdfFile(targetNetcdfFile, targetMeshVariableName);
					locationIndexSetVariable.addCopyToNetcdfFile(targetNetcdfFile, targetLocationIndexSetVariableName, targetMeshVariableName);
				}
			} finally {
				if (ncFile != null) {
					try {
						ncFile.close();
					} catch (Exception e) {
						log.error("Exception while trying to close in-memory UGRID NetCDF file " + netcdfFileName + ". Message was " + e.getMessage(), e);
					}
				}
			}
		} catch (Exception e) {
			// The original exception stays attached as the cause; its message is repeated in the
			// new text.
			throw new Exception("Exception while copying UGRID mesh definition variables from NetCDF file " + netcdfFileName + " to NetCDF file " + targetNetcdfFile.getLocation() + ". Message was " + e.getMessage(), e);
		}
	}

	/**
	 * Copies the values of variables whose definitions must already exist in the target. Source
	 * objects that are missing are configuration errors, while missing target objects raise
	 * IllegalStateException; both end up wrapped in the outer Exception naming both files.
	 */
	public void writeValuesToNetcdfFile(NetcdfFileWriteable targetNetcdfFile, String targetMeshVariableName, String targetLocationIndexSetVariableName) throws Exception {
		try {
			NetcdfFile ncFile = null;
			try {
				ncFile = NetcdfFile.openInMemory(netcdfFileName, IOUtils.readBytes(netcdfFileBytes));
				UGridDataset ugridDataset = new UGridDataset(ncFile);
				// The writable target is wrapped as a dataset too, so its mesh and index set can
				// be found by name.
				UGridDataset ugridDatasetTarget = new UGridDataset(targetNetcdfFile);

				if (meshTopologyVariableName != null) {
					UGridMesh mesh = ugridDataset.getMesh(meshTopologyVariableName);
					if (mesh == null)
						throw new Exception("Config.Error: Mesh with name " + meshTopologyVariableName + ", configured in grids.xml config, not found in NetCDF file " + netcdfFileName);

					// In the mesh branch the target mesh is found by targetMeshVariableName.
					UGridMesh targetMesh = ugridDatasetTarget.getMesh(targetMeshVariableName);
					if (targetMesh == null)
						throw new IllegalStateException("Mesh with name " + targetMeshVariableName + " not found in NetCDF file " + targetNetcdfFile.getLocation());

					mesh.copyValues(targetNetcdfFile, targetMesh);
				} else {
					assert locationIndexSetVariableName != null;

					UGridLocationIndexSet locationIndexSetVariable = ugridDataset.getLocationIndexSet(locationIndexSetVariableName);
					if (locationIndexSetVariable == null)
						throw new Exception("Config.Error: Location index set with name " + locationIndexSetVariableName + ", configured in grids.xml config, not found in NetCDF file " + netcdfFileName);

					UGridLocationIndexSet targetLocationIndexSetVariable = ugridDatasetTarget.getLocationIndexSet(targetLocationIndexSetVariableName);
					if (targetLocationIndexSetVariable == null)
						throw new IllegalStateException("Location index set with name " + targetLocationIndexSetVariableName + " not found in NetCDF file " + targetNetcdfFile.getLocation());

					// The index set values are copied before the mesh values, so a failure in the
					// mesh lookups below leaves index set values already written.
					locationIndexSetVariable.copyValues(targetNetcdfFile, targetLocationIndexSetVariable);

					UGridMesh mesh = ugridDataset.getMesh(locationIndexSetVariable.getMeshTopologyVariableName());
					if (mesh == null)
						throw new Exception("Config.Error: Mesh with name " + locationIndexSetVariable.getMeshTopologyVariableName() + ", referenced in location index set with name " + locationIndexSetVariableName + ", not found in NetCDF file " + netcdfFileName);

					// The target mesh is the one referenced by the target index set;
					// targetMeshVariableName is not used in this branch.
					UGridMesh targetMesh = ugridDatasetTarget.getMesh(targetLocationIndexSetVariable.getMeshTopologyVariableName());
					if (targetMesh == null)
						throw new IllegalStateException("Mesh with name " + targetLocationIndexSetVariable.getMeshTopologyVariableName() + ", referenced in location index set with name " + targetLocationIndexSetVariableName + " not found in NetCDF file " + targetNetcdfFile.getLocation());

					mesh.copyValues(targetNetcdfFile, targetMesh);

				}
			} finally {
				if (ncFile != null) {
					try {
						ncFile.close();
					} catch (Exception e) {
						log.error("Exception while trying to close in-memory UGRID NetCDF file " + netcdfFileName + ". Message was " + e.getMessage(), e);
					}
				}
			}
		} catch (Exception e) {
			// Both file names go into the message so the failing pair of files can be told apart.
			throw new Exception("Exception while copying UGRID mesh definition values from NetCDF file " + netcdfFileName + " to NetCDF file " + targetNetcdfFile.getLocation() + ". Message was " + e.getMessage(), e);
		}
	}

	/**
	 * Points or polygons, depending on which geometry the constructor built.
	 */
	@Override
	public GeometryType getType() {
		return wrappedGeometry.getType();
	}

	// The following methods are simple proxy methods to the wrapped geometry.

	@Override
	public int size() {
		// Counts every centre in the file, including cells hidden by the subdomain filter.
		return wrappedGeometry.size();
	}

	@Override
	public IndexMap getMask() {
		// Comes straight from the wrapped geometry; this class adds no masking of its own.
		return wrappedGeometry.getMask();
	}

	@Override
	public GeoPoint getPoint(int i) {
		return wrappedGeometry.getPoint(i);
	}

	@Override
	public double getX(int i) {
		// Hidden subdomain cells return NaN, because their centres were blanked while loading.
		return wrappedGeometry.getX(i);
	}

	@Override
	public double getY(int i) {
		return wrappedGeometry.getY(i);
	}

	@Override
	public double getZ(int i) {
		// Either the overruling value for this index or the constant 0 set while loading.
		return wrappedGeometry.getZ(i);
	}

	@Override
	public double getBottomZ(int i) {
		return wrappedGeometry.getBottomZ(i);
	}

	@Override
	public double getTopZ(int i) {
		return wrappedGeometry.getTopZ(i);
	}

	@Override
	public GeoMultiPoint getPolygon(int i, EditableGeoMultiPoint result) {
		// Hidden subdomain cells yield an empty polygon.
		return wrappedGeometry.getPolygon(i, result);
	}

	@Override
	public void forEachPolygon(Consumer<GeoMultiPoint[]> consumer) {
		wrappedGeometry.forEachPolygon(consumer);
	}

	@Override
	public GeoMultiPoint getRowSeparator(int rowIndex, EditableGeoMultiPoint result) {
		return wrappedGeometry.getRowSeparator(rowIndex, result);
	}

	@Override
	public GeoMultiPoint getColumnSeparator(int colIndex, EditableGeoMultiPoint result) {
		return wrappedGeometry.getColumnSeparator(colIndex, result);
	}

	@Override
	public GeoMultiPoint getLine(int i) {
		return wrappedGeometry.getLine(i);
	}

	@Override
	public double getArea(int i) {
		return wrappedGeometry.getArea(i);
	}

	@Override
	public double getChainage(int i) {
		return wrappedGeometry.getChainage(i);
	}

	@Override
	public String getLabel(int i) {
		return wrappedGeometry.getLabel(i);
	}

	@Override
	public int indexOfLabel(String label) {
		return wrappedGeometry.indexOfLabel(label);
	}

	@Override
	public int indexOfClosestPoint(GeoPoint point) {
		return wrappedGeometry.indexOfClosestPoint(point);
	}

	@Override
	public GeoDatum getGeoDatum() {
		// The wrapped geometry was built with WGS 1984 coordinates, whatever datum the file used.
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
	public double getColumnWidth(int col) {
		return wrappedGeometry.getColumnWidth(col);
	}

	@Override
	public double getRowHeight(int row) {
		return wrappedGeometry.getRowHeight(row);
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
	public int indexOfColRow(int col, int row) {
		return wrappedGeometry.indexOfColRow(col, row);
	}

	@Override
	public double getRow(double y) {
		return wrappedGeometry.getRow(y);
	}

	@Override
	public double getCol(double x) {
		return wrappedGeometry.getCol(x);
	}

	@Override
	public void marshal(DataOutput os) throws IOException {
		// Only the wrapped geometry data is written; the file bytes and variable names are not
		// part of the output.
		wrappedGeometry.marshal(os);
	}

	/**
	 * Equality uses the bytes factory and the three topology names only; the file name, configured
	 * datum, z variable and subdomain settings are ignored, so instances differing only in those
	 * compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		NetcdfUnstructuredGridGeometry rhs = (NetcdfUnstructuredGridGeometry) obj;
		if (!ObjectUtils.equals(netcdfFileBytes, rhs.netcdfFileBytes)) return false;
		if (!ObjectUtils.equals(meshTopologyVariableName, rhs.meshTopologyVariableName)) return false;
		if (!ObjectUtils.equals(staggerLocation, rhs.staggerLocation)) return false;
		if (!ObjectUtils.equals(locationIndexSetVariableName, rhs.locationIndexSetVariableName)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Lazy caching
		int result = cachedHashCode;
		// A cached value of 0 is treated as "not yet computed", so a hash that really is 0 is
		// recomputed on every call.
		if (result != 0) return result;

		result = 0;
		// The bytes factory is left out, which keeps equal objects at equal hashes. For an index
		// set instance the first two terms add 0, so the result is the hash of the index set name.
		result = 31 * result + (meshTopologyVariableName != null ? meshTopologyVariableName.hashCode() : 0);
		result = 31 * result + (staggerLocation != null ? staggerLocation.hashCode() : 0);
		result = 31 * result + (locationIndexSetVariableName != null ? locationIndexSetVariableName.hashCode() : 0);
		cachedHashCode = result;
		return result;
	}

	@Override
	public long getMemorySize() {
		// Counts the strings and the wrapped geometry but not the bytes factory.
		return clasz.getShallowMemorySize()
				+ MemorySizeUtils.sizeOf(netcdfFileName)
				+ MemorySizeUtils.sizeOf(meshTopologyVariableName)
				+ MemorySizeUtils.sizeOf(staggerLocation)
				+ MemorySizeUtils.sizeOf(locationIndexSetVariableName)
				+ MemorySizeUtils.sizeOf(wrappedGeometry);
	}

	@Override
	public String toString() {
		// Describes the wrapped geometry with a prefix; no file or variable names are included.
		return "NetCDF " + wrappedGeometry;
	}

	@Override
	public Key toKey() {
		// A new key is built on each call from the number fixed for this instance, so two
		// instances that are equal still have different keys.
		return new IdentityKey(identityKey);
	}
}
