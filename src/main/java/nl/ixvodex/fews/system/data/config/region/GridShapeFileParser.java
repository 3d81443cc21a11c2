/*
 * Builds a point, polygon or regular-grid geometry for one location from a dbf attribute table
 * and, when available, a matching shape file. parse loads the shapes, checks their type and count
 * against rows * cols and the dbf record count, then reads the dbf header into a column index map
 * and creates the column functions that readRow uses on each record. readRow takes each position
 * from the dbf x/y columns when configured, otherwise from the paired shape. When shapes and dbf
 * turn out not to belong together, parse rewrites a point shape file from the dbf positions.
 * Configuration errors are logged and parse returns null.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.GridShapeFileComplexType;
import nl.ixvodex.fews.castor.GridShapeFileComplexTypeSequence;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.libx.geotools.DbaseFileReader;
import nl.ixvodex.libx.openmap.AttributedShapesResource;
import nl.ixvodex.libx.openmap.AttributedShapesResourceUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;

import org.apache.log4j.Logger;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;

public class GridShapeFileParser
{
	private static final Logger log = Logger.getLogger(GridShapeFileParser.class);

	private final String locationId;
	private final int rows;
	private final int cols;
	private final ConfigFile gridsConfigFile;
	private final DataStoreMapLayerResources mapLayerResources;
	private final ConfigFile dbaseFile;
	private final GridShapeFileComplexType castor;
	private final GeoDatum geoDatum;
	/**
	 * One shared NaN point; readRow compares against it by identity to tell a row with an empty x
	 * or y column from a real position.
	 */
	private final GeoPoint missingDbfPoint;

	// initialized from the header of the dbf file
	private Map<String, Integer> dbaseColumnIndexMap = null;
	private DbaseNumberFunction xDbfFunction = null;
	private DbaseNumberFunction yDbfFunction = null;
	private DbaseNumberFunction zDbfFunction = null;
	private DbaseNumberFunction areaDbfFunction = null;
	private DbaseTextFunction labelDbfFunction = null;

	/**
	 * Starts true and is cleared when there is no shape resource, loading fails, the counts
	 * differ, or a dbf point lies more than 10 (in distanceTo units) from its shape point; once
	 * false, later rows get no shape and parse rewrites the shape file.
	 */
	private boolean shpFileBelongsToDbfFile = true;
	/**
	 * Grow-only scratch buffers reused for every polygon row, so readRow allocates only when a
	 * shape is larger than any seen before.
	 */
	private double[] xsBuffer = DoubleArrayUtils.EMPTY_ARRAY;
	private double[] ysBuffer = DoubleArrayUtils.EMPTY_ARRAY;
	private int[] partsOffSetsBuffer = IntArrayUtils.EMPTY_ARRAY;
	private byte[] byteBuffer = ByteArrayUtils.EMPTY_ARRAY;
	/**
	 * Holds dbf x/y/z in the configured datum so they can be converted to latitude and longitude.
	 */
	private EditableGeoPoint editablePoint = null;

	/**
	 * castor, mapLayerResources and gridsConfigFile must be non-null; rows == -1 means the result
	 * is not a regular grid. The dbf is found by replacing the configured file's extension with
	 * "dbf" and may be null, which parse reports.
	 */
	public GridShapeFileParser(GridShapeFileComplexType castor, String locationId, int rows, int cols, DataStoreMapLayerResources mapLayerResources, ConfigFile gridsConfigFile)
	{
		if(castor == null)throw new IllegalArgumentException("castor == null");
		if(mapLayerResources == null)throw new IllegalArgumentException("mapLayerFiles == null");
		if(gridsConfigFile == null)throw new IllegalArgumentException("gridsConfigFile == null");

		this.castor = castor;
		this.locationId = locationId;
		this.rows = rows;
		this.cols = cols;
		this.gridsConfigFile = gridsConfigFile;
		geoDatum = GeoDatum.get(castor.getGeoDatum());
		missingDbfPoint = geoDatum.createXYZ(Double.NaN, Double.NaN, Double.NaN);
		editablePoint = geoDatum.createEditablePoint();
		dbaseFile = CastorUtils.getMapResource(mapLayerResources.getMapLayerFiles().getDefaults(), FileUtils.getPathWithOtherExtension(castor.getFile(), "dbf"), gridsConfigFile);
		this.mapLayerResources = mapLayerResources;
	}

	/**
	 * Maps each dbf field name to its column position; with duplicate names the last column wins.
	 */
	private static Map<String, Integer> getAttributeIndices(DbaseFileHeader dbfHeader)
	{
		Map<String, Integer> res = new HashMap<String, Integer>();
		int n = dbfHeader.getNumFields();
		for(int i = 0; i < n; i++) res.put(dbfHeader.getFieldName(i), i);
		return res;
	}

	/**
	 * Must run after dbaseColumnIndexMap is filled, because every created function is given that
	 * map. Without a coordinate sequence x and y stay NONE, so positions can only come from the
	 * shape file.
	 */
	private void initDbfFunctions()
	{
		GridShapeFileComplexTypeSequence coordinates = castor.getGridShapeFileComplexTypeSequence();
		if(coordinates == null)
		{
			xDbfFunction = DbaseNumberFunction.NONE;
			yDbfFunction = DbaseNumberFunction.NONE;
		}
		else
		{
			xDbfFunction = createNumberFunction(coordinates.getX(), "x");
			yDbfFunction = createNumberFunction(coordinates.getY(), "y");
		}
		zDbfFunction = createNumberFunction(castor.getZ(), "z");
		areaDbfFunction = createNumberFunction(castor.getArea(), "area");
		labelDbfFunction = createTextFunction(castor.getLabel(), "label");
	}

	/**
	 * A null element yields the shared NONE instance, which callers compare by identity to skip
	 * that column entirely.
	 */
	private DbaseNumberFunction createNumberFunction(String text, String elementName)
	{
		if(text == null)
			return DbaseNumberFunction.NONE;
		return new DbaseNumberFunction(text, dbaseColumnIndexMap, dbaseFile, gridsConfigFile,
			"%1$s defined in grid with location id %2$s", elementName, locationId);
	}

	private DbaseTextFunction createTextFunction(String text, String elementName)
	{
		if(text == null)
			return DbaseTextFunction.NONE;
		return new DbaseTextFunction(text, dbaseColumnIndexMap, null, dbaseFile, gridsConfigFile,
			"%1$s defined in grid with location id %2$s", elementName, locationId);
	}

	/**
	 * Reads every dbf record once, in file order, so centroids[i] pairs with shape i and with dbf
	 * row i.
	 */
	public Geometry parse()
	{
		if(dbaseFile == null)
		{
			log.error("Config.Error: Cannot find dbase file " + castor.getFile() + " defined in location set "
					+ locationId + '\n' + gridsConfigFile);
			return null;
		}

		AttributedShapesResource resource = CastorUtils.getShapesResource(castor.getFile(), geoDatum,
			Charset.forName("ISO-8859-1"), mapLayerResources, gridsConfigFile);
		shpFileBelongsToDbfFile = resource != null;
		// Positions must come from somewhere: either dbf x/y columns or a shape file.
		if(castor.getGridShapeFileComplexTypeSequence() == null && resource == null)
		{
			log.error("Config.Error: When coordinates are not available in dbf file " + locationId
					+ " the shape file is required\n" + gridsConfigFile + '\n' + dbaseFile);
			return null;
		}

		ShapeType shapeType;
		GeoMultiPoints shapes;
		if(resource != null)
		{
			try
			{
				shapes = AttributedShapesResourceUtils.getSingleTiledResourceShapes(resource).getShapes();
				shapeType = resource.getShapeType();
				if(shapeType != ShapeType.POINT && shapeType != ShapeType.POLYGON)
				{
					log.error("Config.Error: Only point and polygon shape files are supported in grids xml " + locationId + " \n"
							+ gridsConfigFile + '\n' + dbaseFile);
					return null;
				}
			}
			catch(Exception e)
			{
				// On a load failure processing falls back to points taken from the dbf, which is
				// possible only when x/y columns exist and the resource is not a polygon file.
				shapeType = ShapeType.POINT;
				shapes = null;
				shpFileBelongsToDbfFile = false;
				log.error("Error loading shapes from resource" + locationId + " \n" + gridsConfigFile + '\n' + dbaseFile, e);
				if(castor.getGridShapeFileComplexTypeSequence() == null || isPolygonResource(resource))
					return null;
			}
		}
		else
		{
			shapeType = ShapeType.POINT;
			shapes = null;
		}

		// For a grid every cell needs one shape, e.g. rows 3 and cols 4 require exactly 12 shapes.
		if(rows != -1)
		{
			int cellCount = rows * cols;
			if(shapes != null && shapes.size() != cellCount)
			{
				log.error("Config.Error: Number of shapes in shape file (" + shapes.size() + ") should equals rows * cols, " + cellCount + " (= "
					+ rows + '*' + cols + ") " + locationId + " \n" + gridsConfigFile + '\n' + dbaseFile);
				return null;
			}
		}
		GeoPoint[] centroids;
		double[] areas;
		String[] labels;
		try
		{
			ReadableByteChannel channel = Channels.newChannel(dbaseFile.createInputStream());
			try
			{
				DbaseFileReader reader = new DbaseFileReader(channel, false, Charset.forName("ISO-8859-1"));
				DbaseFileHeader header = reader.getHeader();
				// Polygons cannot be taken from the dbf, so a count mismatch is fatal for them;
				// for points it is fatal only when the dbf has no x/y columns to use instead.
				if(shapes != null && header.getNumRecords() != shapes.size())
				{
					shpFileBelongsToDbfFile = false;
					if(shapeType == ShapeType.POLYGON)
					{
						log.error("Config.Error: number of rows in dbase file (" + header.getNumRecords()
								+ ")  should be the same as the number of polygons in shape file (" + shapes.size() + " for location set "
								+ locationId + '\n' + gridsConfigFile + '\n' + dbaseFile);
						return null;
					}
					else if(castor.getGridShapeFileComplexTypeSequence() == null)
					{
						log.error("Config.Error: number of rows in dbase file (" + header.getNumRecords()
								+ ")  should be the same as the number of points in shape file (" + shapes.size() + " for location set "
								+ locationId + '\n' + gridsConfigFile + '\n' + dbaseFile);
						return null;
					}
				}
				// The index map must exist before initDbfFunctions, which hands it to each
				// function.
				dbaseColumnIndexMap = getAttributeIndices(header);
				initDbfFunctions();
				centroids = new GeoPoint[header.getNumRecords()];
				// areas and labels are only allocated when configured; readRow skips them when
				// null.
				areas = areaDbfFunction == DbaseNumberFunction.NONE ? null : new double[header.getNumRecords()];
				labels = labelDbfFunction == DbaseTextFunction.NONE ? null : new String[header.getNumRecords()];

				int i = 0;
				try
				{
					while(reader.hasNext())
					{
						DbaseFileReader.Row row = reader.readRow();
						// The flag is rechecked on every record, so after readRow clears it the
						// remaining rows receive no shape.
						GeoMultiPoint shape = shapes != null && shpFileBelongsToDbfFile ? shapes.get(i) : null;
						readRow(i++, row, shape, shapeType, centroids, areas, labels);
					}
				}
				finally
				{
					reader.close();
				}
			}
			finally
			{
				channel.close();
			}
		}
		catch(Exception e)
		{
			log.error("Config.Error: " + ExceptionUtils.getMessage(e) + ' '
					+ " for location set " + locationId + '\n'
					+ gridsConfigFile + '\n' + dbaseFile);
			return null;
		}

		// Any mismatch found above or during reading causes the shape file to be rebuilt from the
		// dbf positions.
		if(!shpFileBelongsToDbfFile)
			generateShapeFile(centroids);

		try
		{
			// Exceptions from reading the shape type or building the polygon geometry are rethrown
			// unchecked.
			if(resource != null && resource.getShapeType() == ShapeType.POLYGON)
				return new PolygonsGeometry(shapes.toArray(), centroids, areas, labels);
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		// rows == -1 selects plain points; otherwise the centroids are laid out as a rows by cols
		// grid.
		if(rows != -1) return new QuadrilateralGridGeometry(centroids, rows, cols, labels);
		else
			return new PointsGeometry(centroids, labels);
	}

	/** False when the shape type cannot be read either; the points then come from the dbf. */
	private static boolean isPolygonResource(AttributedShapesResource resource)
	{
		try
		{
			return resource.getShapeType() == ShapeType.POLYGON;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	private void generateShapeFile(GeoPoint[] geoPoints)
	{
		// Only a dbf backed by a real file can have its shape file rewritten; otherwise the
		// mismatch is only reported.
		if(dbaseFile.getFile() == null)
		{
			log.warn("Config.Error:Coordinates in shape file are different from the coordinates in dbase file\n" + dbaseFile);
			return;
		}
		GeoMultiPoint emptyShape = EmptyGeoMultiPoint.getInstance(geoDatum);
		GeoMultiPoint[] geoMultiPoints = new GeoMultiPoint[geoPoints.length];
		for(int i = 0; i < geoMultiPoints.length; i++)
		{
			GeoPoint point = geoPoints[i];
			// Rows without x/y become empty shapes so the written shape count still equals the dbf
			// record count.
			geoMultiPoints[i] = point.isXYAvailable() ?
				new LargeGeoMultiPoint(geoDatum, new GeoPoint[]{point}) :
				emptyShape;
		}
		try
		{
			ShapeFileWriter.write(dbaseFile.getFile(), ShapeFileType.POINT, new GeoMultiPoints(geoDatum, geoMultiPoints));
			log.info("Config.Info:Successfully updated coordinates in shape file with coordinates from dbase file\n" + dbaseFile);
		}
		catch(IOException e)
		{
			log.warn("Config.Warn:Failed to update shape file with coordinates in the dbf file for location set " + locationId + '\n' +
				gridsConfigFile + '\n' + dbaseFile, e);
		}
	}

	/**
	 * Fills slot rowIndex of centroids, and of areas and labels when present. The shape point is
	 * the first vertex for point files, or, when no dbf x column is configured, the centroid of a
	 * polygon's first part; the dbf point wins when both exist.
	 */
	private void readRow(int rowIndex, DbaseFileReader.Row row, GeoMultiPoint shape, ShapeType shapeType, GeoPoint[] centroids, double[] areas, String[] labels)
	{
 		double z = zDbfFunction.getNumber(row);
		if(areas != null) areas[rowIndex] = areaDbfFunction.getNumber(row);
		if(labels != null) labels[rowIndex] = labelDbfFunction.getText(row);

		GeoPoint shapePoint;
		if(shape != null && shapeType == ShapeType.POINT)
		{
			// An empty point shape gives the NONE point rather than null, so the row still gets a
			// centroid.
			if(shape.isEmpty())
				shapePoint = Wgs1984Point.NONE;
			else
			{
				assert shape.getGeoDatum() == GeoDatum.WGS_1984;

				double lon = shape.getX(0);
				double lat = shape.getY(0);

				shapePoint = geoDatum.createLatLongZ(lat, lon, z);
			}
		}
		else
		if(shape != null && shapeType == ShapeType.POLYGON && xDbfFunction == DbaseNumberFunction.NONE)
		{
			assert shape.getGeoDatum() == GeoDatum.WGS_1984;
			if(xsBuffer.length < shape.size())
			{
				xsBuffer = new double[shape.size()];
				ysBuffer = new double[shape.size()];
			}
			if(byteBuffer.length < shape.getMinByteBufferSize()) byteBuffer = new byte[shape.getMinByteBufferSize()];
			if(partsOffSetsBuffer.length < shape.getPartCount())partsOffSetsBuffer = new int[shape.getPartCount()];

			shape.readXYs(xsBuffer, ysBuffer, byteBuffer);
			shape.readPartOffSets(partsOffSetsBuffer, byteBuffer);
			// The second part offset ends the first part, e.g. offsets [0, 5, 9] give a centroid
			// over vertices 0 to 4 only.
			int size = shape.getPartCount() > 1 ? partsOffSetsBuffer[1] : shape.size();
			shapePoint = GeoPointUtils.getCentroid(xsBuffer, ysBuffer, 0, size, GeoDatum.WGS_1984);
		}
		else
			shapePoint = null;

		GeoPoint dbfPoint;
		if(xDbfFunction != DbaseNumberFunction.NONE)
		{
			double x = xDbfFunction.getNumber(row);
			double y = yDbfFunction.getNumber(row);
			if(Double.isNaN(x) || Double.isNaN(y))
				dbfPoint = missingDbfPoint;
			else
			{
				editablePoint.setXYZ(x, y, z);
				// The dbf x/y are read in the configured datum and converted to WGS 1984 latitude
				// and longitude; the dbf point's z is set to 0, not to the z column.
				dbfPoint = GeoDatum.WGS_1984.createLatLongZ(editablePoint.getLatitude(), editablePoint.getLongitude(), 0d);
			}
		}
		else
			dbfPoint = null;
		// Only a real dbf position is compared with the shape point; a NaN position never clears
		// the flag.
		if(shpFileBelongsToDbfFile && dbfPoint != null && dbfPoint != missingDbfPoint && shapePoint != null && dbfPoint.distanceTo(shapePoint) > 10)
			shpFileBelongsToDbfFile = false;
		GeoPoint point = dbfPoint != null ? dbfPoint : shapePoint;
		assert point != null;
		centroids[rowIndex] = point;
	}
}
