/*
 * Holds the grid geometries of locations, read from the grids configuration, and writes them back
 * out as grids XML or as point shape files. createFromCastor reads each regular or irregular item,
 * builds its geometry and attaches it to the location with initGridGeometry. A bad item is logged
 * and skipped. Regular grids are given either by corners or by first cell centre plus cell sizes,
 * with optional elevations listed inline or read from .asc or .bil map layer coverages. An
 * instance keeps parallel arrays of locations and geometries, plus a map keyed by location for
 * lookups. The reverse path builds castor objects from geometries for XML output.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.GridCornersComplexType;
import nl.ixvodex.fews.castor.GridCornersComplexTypeChoice;
import nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSize;
import nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice;
import nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice2;
import nl.ixvodex.fews.castor.GridProjection;
import nl.ixvodex.fews.castor.GridsComplexType;
import nl.ixvodex.fews.castor.GridsComplexTypeItem;
import nl.ixvodex.fews.castor.IrregularGridComplexType;
import nl.ixvodex.fews.castor.IrregularGridComplexTypeChoice;
import nl.ixvodex.fews.castor.IrregularGridComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.IrregularGridComplexTypeSequence;
import nl.ixvodex.fews.castor.LambertConformalConicGeoDatumComplexType;
import nl.ixvodex.fews.castor.LatLongComplexType;
import nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexType;
import nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexTypeChoice;
import nl.ixvodex.fews.castor.RegularGridComplexType;
import nl.ixvodex.fews.castor.RegularGridComplexTypeChoice;
import nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2;
import nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence;
import nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence2;
import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.fews.pi.PiBilParser;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.geodatum.LambertConformalConicPointFactory;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.libx.geotools.DbaseFileWriter;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.coverage.RectangularGridGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoSinglePoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.PolarStereographicPointFactory;
import nl.ixvodex.util.geodatum.RotatedPolePointFactory;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.timeseries.CoverageUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;

public class Grids {
	private static final Logger log = Logger.getLogger(Grids.class);

	/**
	 * The same pairs as the two arrays, keyed by location; indexed access uses the arrays and
	 * lookups by location use this map.
	 */
	private final Map<Location, Geometry> map;
	private final Location[] locations;
	private final Geometry[] grids;

	public static final Grids NONE = new Grids();

	private Grids() {
		map = new HashMap<Location, Geometry>(0);
		locations = new Location[0];
		grids = Geometry.EMPTY_ARRAY;
	}

	/**
	 * The two arrays are parallel: index i of locations owns index i of grids, so their lengths
	 * must match.
	 */
	public Grids(final Location[] locations, final Geometry[] grids) {
		if (locations == null) throw new IllegalArgumentException("locations == null");
		if (grids == null) throw new IllegalArgumentException("grids == null");
		if (locations.length != grids.length) throw new IllegalArgumentException("locations.length != grids.length");
		this.locations = locations;
		this.grids = grids;
		map = new LinkedHashMap<Location, Geometry>(grids.length);
		for (int i = 0; i < grids.length; i++) {
			// A location that appears twice is rejected, because the map could hold only one
			// geometry for it.
			final Geometry previous = map.put(locations[i], grids[i]);
			if (previous != null) {
				throw new IllegalArgumentException("Duplicate location found in locations:" + locations[i]);
			}
		}
	}

	public Location getLocation(final int index) {
		return locations[index];
	}

	public Geometry get(final int index) {
		return grids[index];
	}

	public Geometry get(final Location location) {
		return map.get(location);
	}

	public int size() {
		return grids.length;
	}

	public boolean contains(final Location location) {
		return map.containsKey(location);
	}

	public static Grids createFromCastor(final Locations allLocations, final ConfigFile configFile, DataStoreMapLayerResources mapLayerResources) throws DataStoreException {
		final GridsComplexType castor = configFile.unmarshal(GridsComplexType.class);
		final Geometry[] grids = new Geometry[castor.getGridsComplexTypeItemCount()];
		final Location[] locations = new Location[castor.getGridsComplexTypeItemCount()];
		int j = 0;
		for (int i = 0, n = castor.getGridsComplexTypeItemCount(); i < n; i++) {
			final GridsComplexTypeItem item = castor.getGridsComplexTypeItem(i);
			// Each item is either regular or irregular, and the location id is taken from
			// whichever one is set.
			final String locationId = item.getRegular() != null ? item.getRegular().getLocationId() : item.getIrregular().getLocationId();
			try {
				final Location location = allLocations.get(locationId);
				if (location == null) {
					log.error("Config.Error: grid/location id " + locationId + " unknown\n" + configFile);
				} else if (location.getGridGeometry() != null) {
					log.error("Config.Error: Not allowed to specify to grids for one location " + locationId + '\n' + configFile);
				} else {
					final Geometry grid = item.getRegular() != null ? createFromCaster(item.getRegular(), mapLayerResources) : createFromCaster(item.getIrregular(), mapLayerResources, configFile);
					// A null geometry is neither attached to the location nor stored.
					if (grid != null) {
						location.initGridGeometry(grid);
						grids[j] = grid;
						locations[j] = location;
						j += 1;
					}
				}
			} catch (Exception e) {
				log.error("Config.Error: grid/location id " + locationId + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
			}
		}
		// Trims both arrays to the j items that were accepted, so skipped items leave no empty
		// slots.
		return new Grids(ObjectArrayUtils.resize(locations, j), ObjectArrayUtils.resize(grids, j));
	}

	@Deprecated
	public static Grids createFromCastor(final GridsComplexType castor, final Map allLocations, final String url) throws DataStoreException {
		final GridsComplexTypeItem[] items = castor.getGridsComplexTypeItem();
		final Geometry[] grids = new Geometry[items.length];
		final Location[] locations = new Location[items.length];
		for (int i = 0; i < items.length; i++) {
			final GridsComplexTypeItem item = items[i];
			final String locationId;
			if (item.getRegular() != null) {
				locationId = item.getRegular().getLocationId();
				grids[i] = createFromCaster(item.getRegular(), new DataStoreMapLayerResources(ConfigFiles.NONE));
			} else {
				locationId = item.getIrregular().getLocationId();
				grids[i] = createFromCaster(item.getIrregular(), new DataStoreMapLayerResources(ConfigFiles.NONE), null);
			}
			Location location = null;
			if (allLocations.containsValue(locationId)) {
				location = new Location(locationId);
			}
			if (location == null) {
				throw new DataStoreException("Unknown id specified " + locationId + " in " + url);
			}
			locations[i] = location;
		}
		return new Grids(locations, grids);
	}

	public static Geometry createFromCaster(final RegularGridComplexType castor, final DataStoreMapLayerResources mapLayerResources) throws DataStoreException {
		// The projection is required; without it the method throws instead of guessing a datum.
		if (castor.getGridProjection() == null) {
			throw new RuntimeException("grids.xml file is not validated");
		}
		final GeoDatum geoDatum = CastorUtils.getGridProjection(castor.getGridProjection(), null);
		assert geoDatum != null;
		double[] columnWidths, rowHeights;
		final GeoPoint firstCellCenter;
		final int rows = castor.getRows(), columns = castor.getColumns();
		final GridFirstCellCenterAndCellSize firstCellCenterAndCellSize = castor.getRegularGridComplexTypeChoice().getGridFirstCellCenterAndCellSize();
		final GridCornersComplexType gridCorners = castor.getRegularGridComplexTypeChoice().getGridCorners();
		// Corners path. Each cell size is the extent divided by the count. Example: minX 0, maxX
		// 1000 and 10 columns give a width of 100 and a first centre x of 50. The first centre's y
		// is maxY minus half a row, so the first cell is the top left one. Its height comes from
		// the first corner point.
		if (gridCorners != null) {
			final GeoMultiPoint corners = createGridCornersFromCaster(gridCorners, geoDatum);
			assert corners.getGeoDatum() == geoDatum;
			columnWidths = new double[]{(corners.getMaxX() - corners.getMinX()) / columns};
			rowHeights = new double[]{(corners.getMaxY() - corners.getMinY()) / rows};
			firstCellCenter = geoDatum.createXYZ(corners.getMinX() + columnWidths[0] / 2, corners.getMaxY() - rowHeights[0] / 2, corners.getHeight(0));
		} else {
			firstCellCenter = CastorUtils.createGeoPointFromCastor(firstCellCenterAndCellSize.getFirstCellCenter(), geoDatum);

			final GridFirstCellCenterAndCellSizeChoice xCellSizeChoice = firstCellCenterAndCellSize.getGridFirstCellCenterAndCellSizeChoice();
			// Either one cell width for all columns or one width per column. A per column list
			// whose length differs from the column count is logged and replaced by its first value
			// alone.
			if (xCellSizeChoice.hasXCellSize()) {
				columnWidths = new double[]{xCellSizeChoice.getXCellSize()};
			} else {
				columnWidths = xCellSizeChoice.getColumnWidth();
				// These asserts run only when assertions are enabled.
				assert columnWidths.length > 2;
				if (columnWidths.length != columns) {
					log.error("Number of columnWidths not equal to number of columns for grid " + castor.getLocationId());
					columnWidths = new double[]{columnWidths[0]};
				}
			}

			final GridFirstCellCenterAndCellSizeChoice2 yCellSizeChoice = firstCellCenterAndCellSize.getGridFirstCellCenterAndCellSizeChoice2();
			if (yCellSizeChoice.hasYCellSize()) {
				rowHeights = new double[]{yCellSizeChoice.getYCellSize()};
			} else {
				rowHeights = yCellSizeChoice.getRowHeight();
				assert rowHeights.length > 2;
				if (rowHeights.length != rows) {
					log.error("Number of rowHeights not equal to number of rows for grid " + castor.getLocationId());
					rowHeights = new double[]{rowHeights[0]};
				}
			}
		}
		final RegularGridComplexTypeChoice2 choice3 = castor.getRegularGridComplexTypeChoice2();
		final RegularGridComplexTypeChoice2Sequence sequence1 = choice3 == null ? null : choice3.getRegularGridComplexTypeChoice2Sequence();
		final RegularGridComplexTypeChoice2Sequence2 sequence2 = choice3 == null ? null : choice3.getRegularGridComplexTypeChoice2Sequence2();
		final double[] zs, zBottoms, zTops;
		if (sequence1 != null) {
			// The z, zBottom and zTop lists each need exactly rows times columns values; a 3 by 4
			// grid needs 12. An empty list or a wrong count leaves that array null, and a wrong
			// count is also logged.
			if (sequence1.getZCount() == 0) {
				zs = null;
			} else if (sequence1.getZCount() != rows * columns) {
				log.error("Number of specified z should be equal to rows * count for grid " + castor.getLocationId());
				zs = null;
			} else {
				zs = sequence1.getZ();
			}
			if (sequence1.getZBottomCount() == 0) {
				zBottoms = null;
			} else if (sequence1.getZBottomCount() != rows * columns) {
				log.error("Number of specified zBottom should be equal to rows * count for grid " + castor.getLocationId());
				zBottoms = null;
			} else {
				zBottoms = sequence1.getZBottom();
			}
			if (sequence1.getZTopCount() == 0) {
				zTops = null;
			} else if (sequence1.getZTopCount() != rows * columns) {
				log.error("Number of specified zTop should be equal to rows * count for grid " + castor.getLocationId());
				zTops = null;
			} else {
				zTops = sequence1.getZTop();
			}
		} else if (sequence2 != null) {
			// Elevations from map layer coverages instead; each coverage must match the grid's
			// rows and columns, otherwise its array stays null.
			zs = getCoverageValues(sequence2.getZMapLayerName(), columns, rows, mapLayerResources);
			zBottoms = getCoverageValues(sequence2.getZBottomMapLayerName(), columns, rows, mapLayerResources);
			zTops = getCoverageValues(sequence2.getZTopMapLayerName(), columns, rows, mapLayerResources);
		} else {
			zs = zBottoms = zTops = null;
		}


		// A uniform cell width and height give a regular grid. Otherwise any single size is
		// expanded to one entry per column or row. Example: width [100] with 5 row heights fills
		// columnWidths with 100 for every column.
		if (columnWidths.length == 1 && rowHeights.length == 1) {
			// the regular grid keeps the cell elevations only, not the layer bottoms and tops.
			return RegularGridGeometry.create(geoDatum, firstCellCenter, columnWidths[0], rowHeights[0], rows, columns, zs, null);
		} else {
			if (columnWidths.length == 1) {
				final double columnWidth = columnWidths[0];
				columnWidths = new double[columns];
				Arrays.fill(columnWidths, columnWidth);
			}
			if (rowHeights.length == 1) {
				final double rowHeight = rowHeights[0];
				rowHeights = new double[rows];
				Arrays.fill(rowHeights, rowHeight);
			}
			return new RectangularGridGeometry(geoDatum, firstCellCenter, rowHeights, columnWidths, zs, zBottoms, zTops, null);
		}
	}

	/**
	 * Reads the two corners in their own datum, or in the grid datum when none is given. The input
	 * holds either lower right and upper left or lower left and upper right. The result is wrapped
	 * under the grid datum. Callers use its minimum and maximum coordinates, so the order of the
	 * two points does not matter.
	 */
	public static GeoMultiPoint createGridCornersFromCaster(final GridCornersComplexType gridCornersComplexType, final GeoDatum gridGeoDatum) {
		if (gridCornersComplexType == null) throw new IllegalArgumentException("gridCornersComplexType == null");
		if (gridGeoDatum == null) throw new IllegalArgumentException("gridGeoDatum == null");
		final GeoDatum cornerGeoDatum;
		if (gridCornersComplexType.getGeoDatum() == null) {
			cornerGeoDatum = gridGeoDatum;
		} else {
			cornerGeoDatum = GeoDatum.get(gridCornersComplexType.getGeoDatum());
		}
		// GeoDatum.get returned nothing for the configured name.
		if (cornerGeoDatum == null) throw new RuntimeException("Schema validation damaged");
		final GeoPoint[] res = new GeoPoint[2];
		final GridCornersComplexTypeChoice choice = gridCornersComplexType.getGridCornersComplexTypeChoice();
		final GridCornersComplexTypeChoiceSequence lowerRightUpperLeftSequence = choice.getGridCornersComplexTypeChoiceSequence();
		final GridCornersComplexTypeChoiceSequence2 lowerLeftUpperRightSequence = choice.getGridCornersComplexTypeChoiceSequence2();
		if (lowerRightUpperLeftSequence != null) {
			res[0] = CastorUtils.createGeoPointFromCastor(lowerRightUpperLeftSequence.getLowerRight(), cornerGeoDatum);
			res[1] = CastorUtils.createGeoPointFromCastor(lowerRightUpperLeftSequence.getUpperLeft(), cornerGeoDatum);
		} else {
			res[0] = CastorUtils.createGeoPointFromCastor(lowerLeftUpperRightSequence.getLowerLeft(), cornerGeoDatum);
			res[1] = CastorUtils.createGeoPointFromCastor(lowerLeftUpperRightSequence.getUpperRight(), cornerGeoDatum);
		}
		return new LargeGeoMultiPoint(gridGeoDatum, res);
	}

	private static double[] getCoverageValues(final String name, final int cols, final int rows, final DataStoreMapLayerResources mapLayerResources) {
		// Null means "no values". It is returned for an absent layer name, a missing or unreadable
		// file, and a coverage whose dimensions do not match.
		if (name == null) return null;
		final Coverage coverage = readCoverageMapLayerFile(mapLayerResources, name);
		if (coverage == null) return null;
		if (coverage.getGeometry().getRows() != rows) {
			log.error("Map layer file " + name + " should have " + rows + " instead of " + coverage.getGeometry().getRows());
			return null;
		}
		if (coverage.getGeometry().getCols() != cols) {
			log.error("Map layer file " + name + " should have " + cols + " instead of " + coverage.getGeometry().getCols());
			return null;
		}
		return getCoverageValues(coverage, name);
	}

	private static double[] getCoverageValues(final Coverage coverage, final String name) {
		// The coverage is read into a float buffer of its geometry's size and widened to doubles.
		final float[] res = new float[coverage.getGeometry().size()];
		try {
			coverage.read(res);
		} catch (IOException e) {
			log.error("Can not read map layer file " + name, e);
			return null;
		}
		return ArrayConversionUtils.toDoubleArray(res);
	}

	/**
	 * Looks the layer up among the default map layer files. The extension, compared without regard
	 * to case, picks the parser: .asc is read as an ESRI ASCII grid in the Ordnance Survey Great
	 * Britain 1936 datum, and .bil in WGS 1984.
	 */
	private static Coverage readCoverageMapLayerFile(final DataStoreMapLayerResources mapLayerResources, final String name) {
		final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles = mapLayerResources.getMapLayerFiles().getDefaults();
		final ConfigFile mapLayerFile = mapLayerFiles.get(name);
		if (mapLayerFile == null) {
			log.error("Can not find map layer file " + name);
			return null;
		}
		if (FileUtils.getFileExt(name).equalsIgnoreCase("asc")) {
			try {
				return CoverageUtils.read(mapLayerFile.createInputStream(), mapLayerFile.getLocation(), (Parser) new EsriAsciiGridParser(), GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936);
			} catch (IOException e) {
				log.error("Can not read map layer file " + name, e);
				return null;
			}
		} else if (FileUtils.getFileExt(name).equalsIgnoreCase("bil")) {
			// A .bil layer needs its .hdr file from the same selection. The header bytes go into a
			// virtual input directory under the header file name, so the parser can find them next
			// to the data.
			final String headerFileName = FileUtils.getPathWithOtherExtension(name, "hdr");
			final ConfigFile headerMapLayerFile = mapLayerFiles.get(headerFileName);
			if (headerMapLayerFile == null) {
				log.error("Can not find map layer file " + headerFileName);
				return null;
			}
			final Map<String, byte[]> contents = new HashMap<String, byte[]>();
			try {
				contents.put(headerFileName, IOUtils.readBytes(headerMapLayerFile.createInputStream()));
				final PiBilParser parser = new PiBilParser();
				parser.setVirtualInputDir(IOUtils.createVirtualInputDir(contents));
				return CoverageUtils.read(mapLayerFile.createInputStream(), name, (Parser) parser, GeoDatum.WGS_1984);
			} catch (IOException e) {
				log.error("Can not read map layer file " + name, e);
				return null;
			}
		} else {
			log.error("Unsupported coverage map layer file format " + name);
			return null;
		}

	}

	public static Geometry createFromCaster(final IrregularGridComplexType castor, final DataStoreMapLayerResources mapLayerResources, ConfigFile configFile) {
		final IrregularGridComplexTypeSequence rowCols = castor.getIrregularGridComplexTypeSequence();
		// Rows and columns are -1 when the element does not give them.
		final int rows = rowCols == null ? -1 : rowCols.getRows();
		final int columns = rowCols == null ? -1 : rowCols.getColumns();
		final IrregularGridComplexTypeChoice choice = castor.getIrregularGridComplexTypeChoice();
		if (choice.getEsriShapeFile() != null) {
			final GridShapeFileParser parser = new GridShapeFileParser(choice.getEsriShapeFile(), castor.getLocationId(), rows, columns, mapLayerResources, configFile);
			return parser.parse();
		} else {
			final IrregularGridComplexTypeChoiceSequence sequence = choice.getIrregularGridComplexTypeChoiceSequence();
			final GeoDatum geoDatum = GeoDatum.get(sequence.getGeoDatum());
			assert geoDatum != null;
			final GeoPoint[] centerPoints = CastorUtils.createGeoPointsFromCastor(sequence.getCellCentre(), geoDatum);
			// Cell centres form a quadrilateral grid only when rows and columns both exceed 1.
			// Otherwise they are loose points; for example, 1 row and 5 columns gives points.
			if (rows > 1 && columns > 1)
				return new QuadrilateralGridGeometry(centerPoints, rows, columns);
			else
				return new PointsGeometry(centerPoints);
		}
	}

	public void exportToShapeFiles(final File dir, final Charset charset) {
		if (dir == null) throw new IllegalArgumentException("dir == null");
		if (charset == null) throw new IllegalArgumentException("charset == null");
		for (int i = 0; i < locations.length; i++) {
			final Location location = locations[i];
			final Geometry gridGeometry = grids[i];
			// Rectangular grids are skipped. Each other geometry is written to a file named after
			// its location id, and a failure is logged without stopping the other locations.
			if (!gridGeometry.getType().isRectangularGrid()) {
				try {
					exportToShapeFile(new File(dir, location.getId() + ".dbf"), gridGeometry, charset);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}
	}

	private static void exportToShapeFile(final File file, final Geometry geometry, final Charset charset) throws Exception {
		final double[] xs = new double[geometry.size()], ys = new double[geometry.size()], zs = new double[geometry.size()];
		for (int i = 0, n = geometry.size(); i < n; i++) {
			xs[i] = geometry.getX(i);
			ys[i] = geometry.getY(i);
			zs[i] = geometry.getZ(i);
		}
		// A Z column is written only when some z is not NaN and not all values equal the first;
		// all zeros give no Z column. For an empty geometry, containsNonNaN is false, so zs[0] is
		// never read.
		final boolean hasZ = DoubleArrayUtils.containsNonNaN(zs) && DoubleArrayUtils.count(zs, zs[0]) != zs.length;

		{
			final DbaseFileHeader header = new DbaseFileHeader();
			header.addColumn("X", 'N', getMaximumFieldLength(xs), getMaximumNumberOfDecimals(xs));
			header.addColumn("Y", 'N', getMaximumFieldLength(ys), getMaximumNumberOfDecimals(ys));
			if (hasZ) {
				header.addColumn("Z", 'N', getMaximumFieldLength(zs), getMaximumNumberOfDecimals(zs));
			}
			header.setNumRecords(geometry.size());
			final File dbfFile = FileUtils.getFileWithOtherExtension(file, "dbf");
			// An existing .dbf file is deleted first, and a failed delete aborts the export.
			if (dbfFile.exists()) {
				final boolean successful = dbfFile.delete();
				if (!successful) throw new IOException("Can not delete " + dbfFile);
			}

			final int columnCount = hasZ ? 3 : 2;

			// The nested finally blocks close the writer, then the channel, then the file, even
			// when a write fails.
			final RandomAccessFile randomAccessFile = new RandomAccessFile(dbfFile, "rw");
			try {
				final FileChannel channel = randomAccessFile.getChannel();
				try {
					final DbaseFileWriter dbaseFileWriter = new DbaseFileWriter(header, channel, charset);
					try {
						for (int i = 0, n = geometry.size(); i < n; i++) {
							final Object[] row = new Object[columnCount];
							row[0] = xs[i];
							row[1] = ys[i];
							if (hasZ) row[2] = zs[i];
							dbaseFileWriter.write(row);
						}
					} finally {
						dbaseFileWriter.close();
					}
				} finally {
					channel.close();
				}
			} finally {
				randomAccessFile.close();
			}
		}
		{
			// The shape file stores x and y points only; z goes to the dbf columns alone.
			final GeoMultiPoint[] shapes = new GeoMultiPoint[geometry.size()];
			final GeoDatum geoDatum = geometry.getGeoDatum();
			for (int i = 0; i < shapes.length; i++) {
				shapes[i] = new GeoSinglePoint(geoDatum, xs[i], ys[i]);
			}
			ShapeFileWriter.write(file, ShapeFileType.POINT, new GeoMultiPoints(geoDatum, shapes));
		}
	}

	public static int getMaximumFieldLength(double[] values) throws CharacterCodingException {
		char[] buffer = new char[20];
		// Starts at 1, so a column whose values are all NaN, or an empty one, still gets width 1.
		// Each non NaN value is formatted as a float into a 20 character buffer, and the longest
		// text wins.
		int res = 1;
		for (int i = 0; i < values.length; i++) {
			final double value = values[i];
			if (!Double.isNaN(value)) {
				int length = TextUtils.format(buffer, 0, (float) value, '.', 0, 5);
				if (length >= res) res = length;
			}
		}
		return res;
	}

	public static int getMaximumNumberOfDecimals(double[] values) throws CharacterCodingException {
		char[] buffer = new char[20];
		// Counts the characters after the dot in the same formatted text and keeps the maximum.
		// Example: "12.375" has its dot at 2 and length 6, which gives 3. Values without a dot add
		// nothing.
		int res = 0;
		for (int i = 0; i < values.length; i++) {
			final double value = values[i];
			if (!Double.isNaN(value)) {
				int length = TextUtils.format(buffer, 0, (float) value, '.', 0, 5);
				final int dotPos = CharArrayUtils.indexOf(buffer, 0, length, '.');
				if (dotPos != -1) {
					res = Math.max(length - dotPos - 1, res);
				}
			}
		}
		return res;
	}

	public static RegularGridComplexType getRegularGridCastorObject(final Geometry geometry) {
		if (!geometry.getType().isRectangularGrid()) {
			throw new IllegalArgumentException("!geometry.getType().isRectangularGrid()");
		}
		final GeoDatum geoDatum = geometry.getGeoDatum();
		final RegularGridComplexType res = new RegularGridComplexType();
		// Every grid gets the placeholder id "unknown"; getGridGeometryXml with a locationId
		// overrides it.
		res.setLocationId("unknown");
		final GridProjection gridProjection = new GridProjection();
		final boolean specialGeoDatum;
		// Lambert conformal conic, rotated pole and polar stereographic factories are written as
		// explicit projections with their parameters. Any other factory is written by datum name
		// only.
		if (geoDatum.getGeoPointFactory() instanceof LambertConformalConicPointFactory) {
			specialGeoDatum = true;
			final LambertConformalConicPointFactory factory = (LambertConformalConicPointFactory) geoDatum.getGeoPointFactory();
			final LambertConformalConicGeoDatumComplexType lambert = new LambertConformalConicGeoDatumComplexType();
			lambert.setFirstStandardParallelLatitude(factory.getFirstStandardParallelLatitude());
			lambert.setOriginLatitude(factory.getOrigin().getLatitude());
			lambert.setOriginLongitude(factory.getOrigin().getLongitude());
			lambert.setFirstStandardParallelLatitude(factory.getFirstStandardParallelLatitude());
			lambert.setSecondStandardParallelLatitude(factory.getSecondStandardParallelLatitude());
			gridProjection.setLambertConformalConic(lambert);
		} else if (geoDatum.getGeoPointFactory() instanceof RotatedPolePointFactory) {
			specialGeoDatum = true;
			final RotatedPolePointFactory factory = (RotatedPolePointFactory) geoDatum.getGeoPointFactory();
			final LatLongComplexType latLongComplexType = new LatLongComplexType();
			final GeoPoint northPole = factory.getRotatedNorthPole();
			final GeoPoint southPole = factory.getRotatedSouthPole();

			// Only one pole is written: the north pole when the factory has one, otherwise the
			// south pole.
			if (northPole != null) {
				latLongComplexType.setLatitude(northPole.getLatitude());
				latLongComplexType.setLongitude(northPole.getLongitude());
				gridProjection.setRotatedNorthPole(latLongComplexType);
			} else {
				latLongComplexType.setLatitude(southPole.getLatitude());
				latLongComplexType.setLongitude(southPole.getLongitude());
				gridProjection.setRotatedSouthPole(latLongComplexType);
			}

		} else if (geoDatum.getGeoPointFactory() instanceof PolarStereographicPointFactory) {
			specialGeoDatum = true;
			final PolarStereographicPointFactory factory = (PolarStereographicPointFactory) geoDatum.getGeoPointFactory();
			final PolarStereographicGeoDatumComplexType polarStereographic = new PolarStereographicGeoDatumComplexType();
			polarStereographic.setEquatorRadius(factory.getEquatorRadius());
			polarStereographic.setPoleRadius(factory.getPoleRadius());
			polarStereographic.setOriginLatitude(factory.getOrigin().getLatitude());
			polarStereographic.setOriginLongitude(factory.getOrigin().getLongitude());
			polarStereographic.setEquatorRadius(factory.getEquatorRadius());
			final PolarStereographicGeoDatumComplexTypeChoice choice = new PolarStereographicGeoDatumComplexTypeChoice();
			// A NaN true scaling latitude means the projection is defined by its scale at origin
			// instead.
			if (Double.isNaN(factory.getTrueScalingLat())) {
				choice.setScaleAtOrigin(factory.getScaleAtOrigin());
			} else {
				choice.setTrueScalingLatitude(factory.getTrueScalingLat());
			}
			polarStereographic.setPolarStereographicGeoDatumComplexTypeChoice(choice);
			polarStereographic.setPoleRadius(factory.getPoleRadius());
			gridProjection.setPolarStereographic(polarStereographic);
		} else {
			gridProjection.setGeoDatum(geometry.getGeoDatum().getName());
			specialGeoDatum = false;
		}
		res.setGridProjection(gridProjection);
		res.setColumns(geometry.getCols());
		res.setRows(geometry.getRows());
		final RegularGridComplexTypeChoice dimensionChoice = new RegularGridComplexTypeChoice();
		res.setRegularGridComplexTypeChoice(dimensionChoice);
		if (specialGeoDatum) {
			// projected grids are described by their WGS 1984 corners
			final GridCornersComplexType corners = new GridCornersComplexType();
			final GeoDatum wgsDatum = GeoDatum.WGS_1984;
			corners.setGeoDatum(wgsDatum.getName());
			final GridCornersComplexTypeChoice choice = new GridCornersComplexTypeChoice();
			final GridCornersComplexTypeChoiceSequence sequence = new GridCornersComplexTypeChoiceSequence();
			choice.setGridCornersComplexTypeChoiceSequence(sequence);
			sequence.setUpperLeft(CastorUtils.createCastorGeoPoint(wgsDatum.create(geometry.getNorthWest())));
			sequence.setLowerRight(CastorUtils.createCastorGeoPoint(wgsDatum.create(geometry.getSouthEast())));
			corners.setGridCornersComplexTypeChoice(choice);
			dimensionChoice.setGridCorners(corners);
			return res;
		} else {
			final GridFirstCellCenterAndCellSize firstCellCenterAndCellSize = new GridFirstCellCenterAndCellSize();
			firstCellCenterAndCellSize.setFirstCellCenter(CastorUtils.createCastorGeoPoint(geometry.getPoint(0)));
			// Only regular grids with a single cell width and height reach this branch; a
			// rectangular grid with varying sizes is rejected.
			if (geometry.getType() == GeometryType.RECTANGULAR_GRID) {
				throw new IllegalArgumentException("rectangular grid not implement yet");
			} else {
				final GridFirstCellCenterAndCellSizeChoice widthChoice = new GridFirstCellCenterAndCellSizeChoice();
				widthChoice.setXCellSize(geometry.getCellWidth());
				firstCellCenterAndCellSize.setGridFirstCellCenterAndCellSizeChoice(widthChoice);
				final GridFirstCellCenterAndCellSizeChoice2 heightChoice = new GridFirstCellCenterAndCellSizeChoice2();
				firstCellCenterAndCellSize.setGridFirstCellCenterAndCellSizeChoice2(heightChoice);
				heightChoice.setYCellSize(geometry.getCellHeight());
			}
			dimensionChoice.setGridFirstCellCenterAndCellSize(firstCellCenterAndCellSize);
		}
		res.setRegularGridComplexTypeChoice(dimensionChoice);
		return res;
	}

	public static String getGridsXmlFromTimeSeries(final TimeSeriesArrays arrays) {
		// Collects the geometries of all coverages of all arrays, each once by Geometry equality,
		// in the order first met.
		final Set<Geometry> geometries = new LinkedHashSet<Geometry>();
		for (int i = 0, n = arrays.size(); i < n; i++) {
			final TimeSeriesArray array = arrays.get(i);
			for (int j = 0, m = array.size(); j < m; j++) {
				final Coverage coverage = array.getCoverage(j);
				if (coverage != null) {
					geometries.add(coverage.getGeometry());
				}
			}
		}
		return getGridGeometryXml(geometries);
	}

	/**
	 * As getGridGeometryXml(geometries), with the given location id on every grid instead of
	 * "unknown".
	 */
	public static String getGridGeometryXml(final Collection<Geometry> geometries, final String locationId) {
		final GridsComplexType castor = new GridsComplexType();
		for (Geometry geometry : geometries) {
			final GridsComplexTypeItem item = new GridsComplexTypeItem();
			final RegularGridComplexType regular = getRegularGridCastorObject(geometry);
			regular.setLocationId(locationId);
			item.setRegular(regular);
			castor.addGridsComplexTypeItem(item);
		}
		try {
			// The "ns1:" prefix is removed from the XML text, and any exception is rethrown
			// unchecked.
			return CastorUtils.getXmlText(castor, "grids", "grids.xsd").replace("ns1:", "");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String getGridGeometryXml(final Collection<Geometry> geometries) {
		final GridsComplexType castor = new GridsComplexType();
		for (Geometry geometry : geometries) {
			final GridsComplexTypeItem item = new GridsComplexTypeItem();
			// Each grid keeps the placeholder location id "unknown".
			item.setRegular(getRegularGridCastorObject(geometry));
			castor.addGridsComplexTypeItem(item);
		}
		try {
			return CastorUtils.getXmlText(castor, "grids", "grids.xsd").replace("ns1:", "");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
