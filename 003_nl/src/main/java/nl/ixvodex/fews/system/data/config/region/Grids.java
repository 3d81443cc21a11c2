/*
 * Reads grid definitions from region grid config files, turns each regular or irregular entry into
 * a Geometry, and later hands those geometries to the matching locations. load must be called
 * before initGridGeometries. load parses every file and keeps the parsed grids, their location
 * ids, the files that defined each id and any errors in instance fields. initGridGeometries logs
 * those deferred errors and attaches each grid to its location. The static methods also work in
 * the other direction: they turn geometries back into castor objects and grids XML, and export
 * them as dbf/shp or csv files.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.GridCornersComplexType;
import nl.ixvodex.fews.castor.GridCornersComplexTypeChoice;
import nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.GridCsvFileComplexType;
import nl.ixvodex.fews.castor.GridCsvFileComplexTypeChoice;
import nl.ixvodex.fews.castor.GridFileXYSequence;
import nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSize;
import nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice;
import nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice2;
import nl.ixvodex.fews.castor.GridNetcdfFileComplexType;
import nl.ixvodex.fews.castor.GridNetcdfFileComplexTypeChoice;
import nl.ixvodex.fews.castor.GridNetcdfFileComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.GridProjection;
import nl.ixvodex.fews.castor.GridShapeFileComplexType;
import nl.ixvodex.fews.castor.GridShapeFileComplexTypeChoice;
import nl.ixvodex.fews.castor.GridsComplexType;
import nl.ixvodex.fews.castor.GridsComplexTypeItem;
import nl.ixvodex.fews.castor.IrregularGridComplexType;
import nl.ixvodex.fews.castor.IrregularGridComplexTypeChoice;
import nl.ixvodex.fews.castor.IrregularGridComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.IrregularGridComplexTypeSequence;
import nl.ixvodex.fews.castor.LambertAzimuthalEqualAreaGeoDatumComplexType;
import nl.ixvodex.fews.castor.LambertConformalConicGeoDatumComplexType;
import nl.ixvodex.fews.castor.LatLongComplexType;
import nl.ixvodex.fews.castor.MercatorGeoDatumComplexType;
import nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexType;
import nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexTypeChoice;
import nl.ixvodex.fews.castor.RegularGridComplexType;
import nl.ixvodex.fews.castor.RegularGridComplexTypeChoice;
import nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2;
import nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence;
import nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence2;
import nl.ixvodex.fews.castor.TransverseMercatorGeoDatumComplexType;
import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.fews.pi.PiBilParser;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UnstructuredGridGeometryUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.NetcdfUnstructuredGridGeometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.coverage.RectangularGridGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.GeoSinglePoint;
import nl.ixvodex.util.geodatum.LambertAzimuthalEqualAreaPointFactory;
import nl.ixvodex.util.geodatum.LambertConformalConicPointFactory;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.geodatum.MercatorPointFactory;
import nl.ixvodex.util.geodatum.PolarStereographicPointFactory;
import nl.ixvodex.util.geodatum.RotatedPolePointFactory;
import nl.ixvodex.util.geodatum.TransverseMercatorPointFactory;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.timeseries.CoverageUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * The instance fields are filled by load and read by initGridGeometries; the static methods do not
 * touch them.
 */
public final class Grids {
    private static final Logger log = Logger.getLogger(Grids.class);

    /**
     * Parallel to grids: index i holds the location id for grids[i]. Only indexes below count are
     * filled; the arrays can be longer because they grow in capacity steps.
     */
    private String[] locationIds = null;
    /**
     * Geometries built in load, stored at the same index as their location id in locationIds.
     */
    private Geometry[] grids = null;

    /**
     * Maps each location id to the config files that gave it a grid. It is used only to point to
     * the offending files in error messages from initGridGeometries.
     */
    private final Map<String, Set<ConfigFile>> locationIdConfigFileMap = new HashMap<String, Set<ConfigFile>>();
    /**
     * Messages collected during load and logged together at the start of initGridGeometries. The
     * throwable in each pair may be null when there is no exception to report.
     */
    private final List<Box<String, Throwable>> errors = new ArrayList<Box<String, Throwable>>();
    /**
     * Number of filled entries in locationIds and grids. It grows only when a grid is actually
     * built, so it can be smaller than the item total used for capacity.
     */
    private int count = 0;

    /**
     * Unmarshals each grids config file and builds one geometry per item. Failures are collected
     * in errors instead of logged. A failing item is skipped and loading goes on with the next
     * item, but a file that cannot be unmarshalled, or a null file entry, ends the whole load at
     * that point.
     */
    void load(final ConfigFileSelection<RegionConfigType> configFiles, final MapLayerResources mapLayerResources) {
        if (configFiles == null) throw new IllegalArgumentException("configFiles == null");
        if (mapLayerResources == null) throw new IllegalArgumentException("mapLayerResources == null");

        // Both arrays start empty, and size is the running total of items over the files read so
        // far. Array capacity is taken from size, which is never below count plus the items still
        // to be stored.
        final ConfigFile[] configFilesArray = configFiles.getAll(RegionConfigType.GRIDS);
        grids = new Geometry[0];
        locationIds = new String[0];
        int size = 0;
        for (final ConfigFile configFile : configFilesArray)
            if (configFile == null)
                return;
            else {
                // The unmarshal result is cast to GridsComplexType because that class is the one
                // asked for in the call.
                final GridsComplexType castor;
                try {
                    castor = (GridsComplexType) configFile.unmarshal(GridsComplexType.class);
                } catch (Exception e) {
                    // Only the message goes into the text; the exception itself is kept with it so
                    // the stack trace is logged later.
                    logError("Config.Error: " + e.getMessage(), e);
                    return;
                }

                final int itemCount = castor.getGridsComplexTypeItemCount();
                size += itemCount;
                // Grows both arrays before this file's items are stored. The capacity comes from
                // the running total, so every index that count can reach while storing this file's
                // items is in range.
                grids = (Geometry[]) ObjectArrayUtils.resize(grids, new Geometry[ObjectArrayUtils.newCapacity(size)]);
                locationIds = (String[]) ObjectArrayUtils.resize(locationIds, new String[ObjectArrayUtils.newCapacity(size)]);
                // A new counter for each config file, shared by all irregular items of that file.
                // Whatever it records is therefore reset between files.
                final ObjectCounter<ConfigFile> dbfFileListedTwiceDetector = new ObjectCounter<ConfigFile>(1);
                for (int i = 0; i < itemCount; i ++) {
                    final GridsComplexTypeItem item = castor.getGridsComplexTypeItem(i);
                    // An item holds either a regular or an irregular grid. When the regular one is
                    // absent, the irregular one is read.
                    final String locationId = item.getRegular() != null ? item.getRegular().getLocationId() : item.getIrregular().getLocationId();
                    try {
                        // Regular grids are built from the item alone. Irregular grids also get
                        // the config file, the counter and the errors list, and they add their own
                        // problems to that list, often returning null instead of throwing.
                        final Geometry grid = item.getRegular() != null ? createFromCaster(item.getRegular(), mapLayerResources) : createFromCaster(item.getIrregular(), mapLayerResources, configFile, dbfFileListedTwiceDetector, errors);
                        // A null grid means the problem was already recorded in errors, so nothing
                        // is stored for this location id.
                        if (grid != null) {
                            locationIds[count] = locationId;
                            grids[count] = grid;
                            count++;
                            // The first grid for a location creates its set. The HashSet keeps a
                            // file once even if that file lists the same location id several
                            // times.
                            if (locationIdConfigFileMap.get(locationId) == null) {
                                final Set<ConfigFile> configFileList = new HashSet<ConfigFile>();
                                configFileList.add(configFile);
                                locationIdConfigFileMap.put(locationId, configFileList);
                            } else
                                locationIdConfigFileMap.get(locationId).add(configFile);
                        }
                    } catch (Exception e) {
                        // The config file is appended so the logged error shows where the bad grid
                        // was defined.
                        logError("Config.Error: grid/location id " + locationId + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
                    }
                }
            }
    }

    /**
     * Logs the errors collected by load, then assigns each stored grid to its location in storage
     * order. An unknown location id, or a location that already has a grid, is reported with the
     * config files that defined grids for that id. When an id appears twice, the first stored grid
     * is kept.
     */
    public void initGridGeometries(final RegionLocations locations) {
        for (Box<String, Throwable> error : errors)
            log.error(error.getObject0(), error.getObject1());
        // With no stored grids there is nothing to assign, but the deferred errors above are still
        // logged.
        if (count == 0)
            return;

        for (int i = 0; i < count; i ++) {
            final String locationId = locationIds[i];
            final Location location = locations.get(locationId);
            if (location == null) {
                log.error("Config.Error: grid/location id " + locationId + " unknown\n" +
                        locationIdConfigFileMap.get(locationId));
            } else if (location.getGridGeometry(Long.MAX_VALUE) != null) {
                log.error("Config.Error: Not allowed to specify multiple grids for one location " + locationId + '\n' +
                        locationIdConfigFileMap.get(locationId));
            } else
                location.initGridGeometry(grids[i]);
        }
    }

    /**
     * Converts every item of one grids document without a config file. Each item gets a freshly
     * constructed map layer selection, and the errors list for irregular items is thrown away, so
     * an irregular grid that reports a problem leaves a null entry in the result. Any exception
     * from the irregular path is wrapped in DataStoreException.
     */
    @Deprecated
    public static Geometry[] createFromCastor(final GridsComplexType castor) throws DataStoreException {
        // The result array has one slot per item, in the item order of the document.
        final GridsComplexTypeItem[] items = castor.getGridsComplexTypeItem();
        final Geometry[] grids = new Geometry[items.length];
        // One counter is shared by all irregular items of this document, as load does for one
        // file.
        final ObjectCounter<ConfigFile> dbfFileListedTwiceDetector = new ObjectCounter<ConfigFile>(1);
        for (int i = 0; i < items.length; i ++) {
            final GridsComplexTypeItem item = items[i];
            if (item.getRegular() != null)
                grids[i] = createFromCaster(item.getRegular(), new MapLayerResources(new ConfigFileSelection<MapLayerDescriptor>(ConfigType.MAP_LAYER)));
            else
                try {
                    grids[i] = createFromCaster(item.getIrregular(), new MapLayerResources(new ConfigFileSelection<MapLayerDescriptor>(ConfigType.MAP_LAYER)), null, dbfFileListedTwiceDetector, new ArrayList<Box<String, Throwable>>());
                } catch (Exception e) {
                    throw new DataStoreException(e);
                }
        }
        return grids;
    }

    /**
     * Builds a regular grid from either its corner points or its first cell center plus cell
     * sizes, and optionally adds z, z-bottom and z-top values. The values come either inline or
     * from map layer files. Uniform cell sizes give a RegularGridGeometry; per-column or per-row
     * sizes give a RectangularGridGeometry.
     */
    @SuppressWarnings({"unchecked"})
    public static Geometry createFromCaster(final RegularGridComplexType castor, final MapLayerResources mapLayerResources) {
        // A grids document that passed schema validation always has a projection, so its absence
        // means the document was not validated.
        if (castor.getGridProjection() == null) throw new RuntimeException("grids.xml file is not validated");
        final GeoDatum geoDatum = CastorUtils.getGridProjection(castor.getGridProjection(), null);
        assert geoDatum != null;
        final int rows = castor.getRows();
        final int columns = castor.getColumns();
        final GridFirstCellCenterAndCellSize firstCellCenterAndCellSize = castor.getRegularGridComplexTypeChoice().getGridFirstCellCenterAndCellSize();
        double columnWidths[];
        double rowHeights[];
        final GeoPoint gpFirstCellCenter;
        final GridCornersComplexType gridCorners = castor.getRegularGridComplexTypeChoice().getGridCorners();
        // Corners give a uniform cell size that divides the box extent by the cell count. For
        // example, X from 0 to 1000 with 10 columns gives width 100, and Y from 0 to 500 with 5
        // rows gives height 100. The first cell center is then (50, 450): the top-left cell, since
        // rows start at the maximum Y.
        if (gridCorners != null) {
            final GeoMultiPoint corners = createGridCornersFromCaster(gridCorners, geoDatum);
            assert corners.getGeoDatum() == geoDatum;
            columnWidths = new double[] {(corners.getMaxX() - corners.getMinX()) / columns};
            rowHeights = new double[] {(corners.getMaxY() - corners.getMinY()) / rows};
            // The first cell center takes its height from the first corner point.
            gpFirstCellCenter = geoDatum.createXYZ(corners.getMinX() + columnWidths[0] / 2, corners.getMaxY() - rowHeights[0] / 2, corners.getHeight(0));
        } else {
            gpFirstCellCenter = CastorUtils.createGeoPointFromCastor(firstCellCenterAndCellSize.getFirstCellCenter(), geoDatum);
            final GridFirstCellCenterAndCellSizeChoice choice1 = firstCellCenterAndCellSize.getGridFirstCellCenterAndCellSizeChoice();
            // Column sizes are either one uniform xCellSize or a list of widths. A list whose
            // length differs from the column count is logged and replaced by its first width used
            // for every column. For example, 4 columns with widths [10, 20, 30] fall back to [10].
            if (choice1.hasXCellSize())
                columnWidths = new double[] {choice1.getXCellSize()};
            else {
                columnWidths = choice1.getColumnWidth();
                assert columnWidths.length > 2;
                if (columnWidths.length != columns) {
                    log.error("Number of columnWidths not equal to number of columns for grid " + castor.getLocationId());
                    columnWidths = new double[] {columnWidths[0]};
                }
            }
            final GridFirstCellCenterAndCellSizeChoice2 choice2 = firstCellCenterAndCellSize.getGridFirstCellCenterAndCellSizeChoice2();
            // Row sizes follow the same rule as columns: one yCellSize, or a list that must have
            // one height per row, otherwise its first height is used for every row.
            if (choice2.hasYCellSize())
                rowHeights = new double[] {choice2.getYCellSize()};
            else {
                rowHeights = choice2.getRowHeight();
                assert rowHeights.length > 2;
                if (rowHeights.length != rows) {
                    log.error("Number of rowHeights not equal to number of rows for grid " + castor.getLocationId());
                    rowHeights = new double[] {rowHeights[0]};
                }
            }
        }
        // The z choice is optional. sequence1 carries inline values and sequence2 names map layer
        // files; when neither is present, all three z arrays stay null.
        final RegularGridComplexTypeChoice2 choice3 = castor.getRegularGridComplexTypeChoice2();
        final RegularGridComplexTypeChoice2Sequence sequence1 = choice3 == null ? null : choice3.getRegularGridComplexTypeChoice2Sequence();
        final RegularGridComplexTypeChoice2Sequence2 sequence2 = choice3 == null ? null : choice3.getRegularGridComplexTypeChoice2Sequence2();
        final double zs[];
        final double zBottoms[];
        final double zTops[];
        if (sequence1 != null) {
            // Each inline array is either empty (null) or must have exactly rows * columns values,
            // one per cell. With 3 rows and 4 columns, 12 values are needed. A wrong count is
            // logged and that array is dropped, but the grid is still built.
            if (sequence1.getZCount() == 0)
                zs = null;
            else if (sequence1.getZCount() != rows * columns) {
                log.error("Number of specified z should be equal to rows * count for grid " + castor.getLocationId());
                zs = null;
            } else
                zs = sequence1.getZ();

            if (sequence1.getZBottomCount() == 0)
                zBottoms = null;
            else if (sequence1.getZBottomCount() != rows * columns) {
                log.error("Number of specified zBottom should be equal to rows * count for grid " + castor.getLocationId());
                zBottoms = null;
            } else
                zBottoms = sequence1.getZBottom();

            if (sequence1.getZTopCount() == 0)
                zTops = null;
            else if (sequence1.getZTopCount() != rows * columns) {
                log.error("Number of specified zTop should be equal to rows * count for grid " + castor.getLocationId());
                zTops = null;
            } else
                zTops = sequence1.getZTop();
        } else if (sequence2 != null) {
            // Each map layer name may be absent, and any lookup, size or read problem yields null
            // for that array. The grid is then built without it.
            zs = getCoverageValues(sequence2.getZMapLayerName(), columns, rows, mapLayerResources);
            zBottoms = getCoverageValues(sequence2.getZBottomMapLayerName(), columns, rows, mapLayerResources);
            zTops = getCoverageValues(sequence2.getZTopMapLayerName(), columns, rows, mapLayerResources);
        } else {
            zs = null;
            zBottoms = null;
            zTops = null;
        }
        // Both sizes uniform means a regular grid. RegularGridGeometry.create takes rows before
        // columns.
        if (columnWidths.length == 1 && rowHeights.length == 1)
            return RegularGridGeometry.create(geoDatum, gpFirstCellCenter, columnWidths[0], rowHeights[0], rows, columns, zs, zBottoms, zTops, null);
        else {
            // The rectangular grid needs one width per column and one height per row, so a single
            // uniform size is expanded. For example, width 5 over 3 columns becomes [5, 5, 5].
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
            // RectangularGridGeometry takes row heights before column widths, which is the reverse
            // of the create call above.
            return new RectangularGridGeometry(geoDatum, gpFirstCellCenter, rowHeights, columnWidths, zs, zBottoms, zTops, null);
        }
    }

    /**
     * Reads the two corner points of a grid. The corners may carry their own geo datum and fall
     * back to the grid's datum when they do not. The points are created in the corner datum and
     * returned as a multipoint built with the grid datum. createFromCaster reads its min/max X and
     * Y as the grid extent.
     */
    public static GeoMultiPoint createGridCornersFromCaster(final GridCornersComplexType gridCornersComplexType, final GeoDatum gridGeoDatum) {
        if (gridCornersComplexType == null) throw new IllegalArgumentException("gridCornersComplexType == null");
        if (gridGeoDatum == null) throw new IllegalArgumentException("gridGeoDatum == null");
        // GeoDatum.get returning null for a configured name is treated as a document that escaped
        // schema validation.
        final GeoDatum cornerGeoDatum = gridCornersComplexType.getGeoDatum() == null ? gridGeoDatum : GeoDatum.get(gridCornersComplexType.getGeoDatum());
        if (cornerGeoDatum == null) throw new RuntimeException("Schema validation damaged");
        final GeoPoint res[] = new GeoPoint[2];
        final GridCornersComplexTypeChoice choice = gridCornersComplexType.getGridCornersComplexTypeChoice();
        final GridCornersComplexTypeChoiceSequence sequence1 = choice.getGridCornersComplexTypeChoiceSequence();
        final GridCornersComplexTypeChoiceSequence2 sequence2 = choice.getGridCornersComplexTypeChoiceSequence2();
        // The corners come either as lower-right and upper-left or as lower-left and upper-right.
        // Both pairs span the same box, because callers use only the min and max of the two
        // points.
        if (sequence1 != null) {
            res[0] = CastorUtils.createGeoPointFromCastor(sequence1.getLowerRight(), cornerGeoDatum);
            res[1] = CastorUtils.createGeoPointFromCastor(sequence1.getUpperLeft(), cornerGeoDatum);
        } else {
            res[0] = CastorUtils.createGeoPointFromCastor(sequence2.getLowerLeft(), cornerGeoDatum);
            res[1] = CastorUtils.createGeoPointFromCastor(sequence2.getUpperRight(), cornerGeoDatum);
        }
        return new LargeGeoMultiPoint(gridGeoDatum, res);
    }

    /**
     * Reads the map layer named name as a coverage and returns its cell values as doubles. The
     * layer must have the grid's row and column counts. A null name means no layer was configured;
     * it and every failure return null, and the failures are logged.
     */
    private static double[] getCoverageValues(final String name, final int cols, final int rows, final MapLayerResources mapLayerResources) {
        if (name == null)
            return null;
        final Coverage coverage = readCoverageMapLayerFile(mapLayerResources, name);
        if (coverage == null)
            return null;
        // The row and column counts are checked one after the other, so a layer that differs in
        // both reports only the rows.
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

    /**
     * Reads every cell of the coverage into a float buffer sized by its geometry and widens the
     * values to double. A read failure is logged and gives null.
     */
    private static double[] getCoverageValues(final Coverage coverage, final String name) {
        final float res[] = new float[coverage.getGeometry().size()];
        try {
            coverage.read(res);
            return ArrayConversionUtils.toDoubleArray(res);
        } catch (IOException e) {
            log.error("Can not read map layer file " + name, e);
            return null;
        }
    }

    /**
     * Finds a map layer file by name and parses it by extension. .asc files use
     * EsriAsciiGridParser with the Great Britain 1936 datum passed in. .bil files use PiBilParser
     * with WGS 1984 and need a companion .hdr file. Any other extension, a missing file or an
     * IOException gives null and is logged.
     */
    private static Coverage readCoverageMapLayerFile(final MapLayerResources mapLayerResources, final String name) {
        final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles = mapLayerResources.getMapLayerFiles();
        final ConfigFile mapLayerFile = mapLayerFiles.get(name);
        if (mapLayerFile == null) {
            log.error("Can not find map layer file " + name);
            return null;
        }
        if (FileUtils.getFileExt(name).equalsIgnoreCase("asc")) {
            try {
                // For ascii grids the file URL is passed to CoverageUtils.read, whereas the bil
                // branch passes the layer name.
                return CoverageUtils.read(mapLayerFile.createInputStream(), mapLayerFile.getUrl(), new EsriAsciiGridParser(), GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936);
            } catch (IOException e) {
                log.error("Can not read map layer file " + name, e);
                return null;
            }
        } else if (FileUtils.getFileExt(name).equalsIgnoreCase("bil")) {
            // The header must be a map layer file with the same path and a .hdr extension. For
            // example, dem.bil needs dem.hdr.
            final String headerFileName = FileUtils.getPathWithOtherExtension(name, "hdr");
            final ConfigFile headerMapLayerFile = mapLayerFiles.get(headerFileName);
            if (headerMapLayerFile == null) {
                log.error("Can not find map layer file " + headerFileName);
                return null;
            }
            // The header bytes go into an in-memory virtual input directory under their file name,
            // so the parser can find the header by name without a real directory. The map is new,
            // so the unique-key put cannot clash.
            final Map<String, byte[]> contents = new HashMap<String, byte[]>();
            try {
                CollectionUtils.putUniqueKey(contents, headerFileName, IOUtils.readBytes(headerMapLayerFile.createInputStream()));
                final PiBilParser parser = new PiBilParser();
                parser.setVirtualInputDir(IOUtils.createVirtualInputDir(contents));
                return CoverageUtils.read(mapLayerFile.createInputStream(), name, parser, GeoDatum.WGS_1984);
            } catch (IOException e) {
                log.error("Can not read map layer file " + name, e);
                return null;
            }
        } else
            log.error("Unsupported coverage map layer file format " + name);
        return null;
    }


    /**
     * Builds an irregular geometry from an ESRI shape file, a csv file, a NetCDF file, or inline
     * cell centres, whichever the choice holds. Rows and columns are -1 when not configured.
     * Configuration problems are added to errors and usually give null. Exceptions from the shape
     * and csv parsers reach the caller, which in load records them per item. For file-based
     * geometries, the memory of the result is added to the shared memory total.
     */
    public static Geometry createFromCaster(final IrregularGridComplexType castor, final MapLayerResources mapLayerResources, final ConfigFile configFile, final ObjectCounter<ConfigFile> dbfFileListedTwiceDetector, final List<Box<String, Throwable>> errors
                                            ) throws Exception {
        final IrregularGridComplexTypeSequence rowCols = castor.getIrregularGridComplexTypeSequence();
        int rows = rowCols == null ? -1 : rowCols.getRows();
        int columns = rowCols == null ? -1 : rowCols.getColumns();
        final IrregularGridComplexTypeChoice choice = castor.getIrregularGridComplexTypeChoice();
        if (choice.getEsriShapeFile() != null) {
            final String shpFileName = choice.getEsriShapeFile().getFile();
            final String fileNameWithoutExt = FileUtils.getPathWithoutExt(shpFileName);
            // In shape and csv files a row or column count of 1 is reported as scattered points
            // that should not be configured. Both counts are reset to -1 and parsing goes on with
            // that setting.
            if (rows == 1 || columns == 1) {
                errors.add(new Box<String, Throwable>(("Config.Error: Don't configure the rows and columns for scattered points in shp/dbf file " + castor.getLocationId() + ';' + fileNameWithoutExt + ".shp") + '\n' + configFile, null));
                rows = -1;
                columns = -1;
            }
            // The geo datum is resolved before the files are looked up, so a problem with it
            // surfaces even when the files are missing.
            final GeoDatum geoDatum = GridGeometryParser.getGeoDatum(choice.getEsriShapeFile(), mapLayerResources, configFile);
            final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles = mapLayerResources.getMapLayerFiles();
            // The attribute file may be .dbf or .dbz, and the shape file .shp or .sll, all sharing
            // the configured path without its extension. Only both being missing is an error here.
            ConfigFile dbfFile = mapLayerResources.getMapLayerFiles().get(fileNameWithoutExt + ".dbf");
            if (dbfFile == null) dbfFile = mapLayerFiles.get(fileNameWithoutExt + ".dbz");
            ConfigFile shpFile = mapLayerResources.getMapLayerFiles().get(fileNameWithoutExt + ".shp");
            if (shpFile == null) shpFile = mapLayerFiles.get(fileNameWithoutExt + ".sll");
            if (dbfFile == null && shpFile == null) {
                errors.add(new Box<String, Throwable>("Config.Error: Can not find shp/dbf file " + shpFileName + '\n' + configFile, null));
                return null;
            }
            // The shapes resource is loaded only when a shape file exists. Its attributes are read
            // as ISO-8859-1 with GMT times. Without a shape file the parser gets a null resource
            // and works from the dbf alone.
            final AttributedShapesResource resource = shpFile != null ? mapLayerResources.getShapesResource(shpFileName, geoDatum, Charset.forName("ISO-8859-1"), TimeZoneUtils.GMT, configFile) : null;
            @SuppressWarnings({"ConstantConditions"}) final GridGeometryParser parser = new GridGeometryParser(dbfFile, resource, geoDatum, choice.getEsriShapeFile().getGridFileXYSequence(), choice.getEsriShapeFile().getGridFileZAreaLabelSequence(), castor.getLocationId(), rows, columns, configFile, errors);
            // The per-file counter from load is passed to the parser. After parsing, the parser's
            // shape memory usage is added to the shared total.
            final Geometry res = parser.parse(dbfFileListedTwiceDetector);
            mapLayerResources.incrementSharedMemorySize(parser.getShapeMemoryUsage());
            return res;
        } else if (choice.getCsvFile() != null) {
            final String csvFileName = choice.getCsvFile().getFile();
            if (rows == 1 || columns == 1) {
                errors.add(new Box<String, Throwable>(("Config.Error: Don't configure the rows and columns for scattered points in csv file " + castor.getLocationId() + ';' + csvFileName) + '\n' + configFile, null));
                rows = -1;
                columns = -1;
            }
            final GeoDatum geoDatum = GridGeometryParser.getGeoDatum(choice.getCsvFile(), mapLayerResources, configFile);
            // The csv file is looked up with its extension replaced by csv, so the configured name
            // may carry another extension. For example, points.txt is looked up as points.csv.
            final ConfigFile csvFile = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(csvFileName, "csv"));
            if (csvFile == null) {
                errors.add(new Box<String, Throwable>("Config.Error: Can not find csv file " + csvFileName + '\n' + configFile, null));
                return null;
            }
            // A csv file is parsed by the same parser as shape files, with no shapes resource.
            final GridGeometryParser parser = new GridGeometryParser(csvFile, null, geoDatum, choice.getCsvFile().getGridFileXYSequence(), choice.getCsvFile().getGridFileZAreaLabelSequence(), castor.getLocationId(), rows, columns, configFile, errors);
            final Geometry res = parser.parse(dbfFileListedTwiceDetector);
            mapLayerResources.incrementSharedMemorySize(parser.getShapeMemoryUsage());
            return res;
        } else if (choice.getNetcdfFile() != null) {
            final GridNetcdfFileComplexType netcdfFileComplexType = choice.getNetcdfFile();
            final String netcdfFileName = netcdfFileComplexType.getFile();
            // Rows or columns on a NetCDF grid are reported as an error, but building goes on
            // without a return, and the counts are not used below.
            if (rows > 0 || columns > 0) {
                errors.add(new Box<String, Throwable>(("Config.Error: Do not configure rows and columns for unstructured grids in a NetCDF file " + castor.getLocationId() + ';' + netcdfFileName) + '\n' + configFile, null));
            }
            // The NetCDF file is looked up with its extension replaced by nc.
            final ConfigFile netcdfFile = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(netcdfFileName, "nc"));
            if (netcdfFile == null) {
                errors.add(new Box<String, Throwable>("Config.Error: Cannot find NetCDF file " + netcdfFileName + '\n' + configFile, null));
                return null;
            }
            final Geometry res;
            try {
                byte[] netcdfFileBytes;
                // The whole file is read into memory, and the stream is closed by
                // try-with-resources. The bytes are validated against the UGRID topology rules
                // before any geometry is built from them.
                try (InputStream inputStream = netcdfFile.createInputStream()) {
                    netcdfFileBytes = IOUtils.readBytes(inputStream);
                }
                UnstructuredGridGeometryUtils.validateUGridTopologyDefinitionNetcdfFile(netcdfFileBytes, netcdfFile.getOriginalFileName());

                // The geo datum is optional here; null is passed on when it is not configured.
                final GeoDatum configuredGeoDatum = netcdfFileComplexType.getGeoDatum() == null ? null : GeoDatum.get(netcdfFileComplexType.getGeoDatum());
                final GridNetcdfFileComplexTypeChoice netcdfFileChoice = netcdfFileComplexType.getGridNetcdfFileComplexTypeChoice();

                // The NetCDF grid is chosen either by mesh topology variable plus stagger
                // location, or by a location index set variable. Neither being present means the
                // document did not follow the schema.
                if (netcdfFileChoice.getGridNetcdfFileComplexTypeChoiceSequence() != null) {
                    final GridNetcdfFileComplexTypeChoiceSequence sequence = netcdfFileChoice.getGridNetcdfFileComplexTypeChoiceSequence();
                    res = new NetcdfUnstructuredGridGeometry(netcdfFileBytes, sequence.getMeshTopologyVariableName(),
                            sequence.getStaggerLocation().toString(), configuredGeoDatum, netcdfFile.getOriginalFileName());
                } else if (netcdfFileChoice.getLocationIndexSetVariableName() != null) {
                    res = new NetcdfUnstructuredGridGeometry(netcdfFileBytes, netcdfFileChoice.getLocationIndexSetVariableName(),
                            configuredGeoDatum, netcdfFile.getOriginalFileName());
                } else {
                    throw new IllegalArgumentException("Invalid choice in schema.");
                }

            } catch (Interruption e) {
                throw e;
            } catch (Throwable t) {
                errors.add(new Box<String, Throwable>("Config.Error: " + t.getMessage() + '\n' + configFile, t));
                return null;
            }

            // Here the memory total grows by the geometry's own reported size, not by parser shape
            // usage.
            mapLayerResources.incrementSharedMemorySize(res.getMemorySize());
            return res;
        } else {
            // Inline cell centres are read in the datum named by the sequence. Both rows and
            // columns above 1 give a quadrilateral grid built from the centres' x, y and z in
            // document order. Any other combination, including unset counts, gives plain points.
            final IrregularGridComplexTypeChoiceSequence sequence = choice.getIrregularGridComplexTypeChoiceSequence();
            final GeoDatum geoDatum = GeoDatum.get(sequence.getGeoDatum());
            assert geoDatum != null;
            final GeoPoint[] centerPoints = CastorUtils.createGeoPointsFromCastor(sequence.getCellCentre(), geoDatum);
            if (rows > 1 && columns > 1)
                return new QuadrilateralGridGeometry(rows, columns, geoDatum, GeoPointUtils.getXs(centerPoints), GeoPointUtils.getYs(centerPoints), GeoPointUtils.getZs(centerPoints), null, null, null);
            else
                return new PointsGeometry(centerPoints);
        }
    }

    /**
     * Writes a dbf/shp pair for every location whose grid at the given time is not rectangular,
     * named after the location id. Locations without a grid and rectangular grids are skipped. An
     * export failure is logged, and the remaining locations are still exported.
     */
    public static void exportToShapeFiles(final Locations locations, final File dir, final Charset charset, final long time) {
        if (dir == null) throw new IllegalArgumentException("dir == null");
        if (charset == null) throw new IllegalArgumentException("charset == null");

        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            final Geometry gridGeometry = location.getGridGeometry(time);
            if (gridGeometry != null && !gridGeometry.getType().isRectangularGrid())
                try {
                    exportToShapeFile(new File(dir, location.getId() + ".dbf"), gridGeometry, charset);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
        }
    }

    /**
     * Writes the cell coordinates of a geometry to a dbf file, then writes its shapes to a shape
     * file at the given path. The dbf has X and Y columns and a Z column when z varies. The shapes
     * are polygons for non-grid polygon geometries and points otherwise.
     */
    public static void exportToShapeFile(final File file, final Geometry geometry, final Charset charset) throws Exception {
        final double xs[] = new double[geometry.size()];
        final double ys[] = new double[geometry.size()];
        final double zs[] = new double[geometry.size()];
        for (int i = 0, n = geometry.size(); i < n; i++) {
            xs[i] = geometry.getX(i);
            ys[i] = geometry.getY(i);
            zs[i] = geometry.getZ(i);
        }
        // Z is written only when some z is not NaN and not every z equals the first one. For
        // example, all z equal to 0 gives no Z column. For an empty geometry, containsNonNaN is
        // false, so zs[0] is never read.
        final boolean hasZ = DoubleArrayUtils.containsNonNaN(zs) && DoubleArrayUtils.count(zs, zs[0]) != zs.length;
        // The dbf path is the given file with a dbf extension. An existing dbf is deleted first,
        // and an IOException is thrown when the delete fails, so no stale file is written over.
        final File dbfFile = FileUtils.getFileWithOtherExtension(file, "dbf");
        if (dbfFile.exists()) {
            final boolean successful = dbfFile.delete();
            if (!successful)
                throw new IOException("Can not delete " + dbfFile);
        }

        // Create dbf file containing the x, y, (z) coordinates
        try (DBaseFileWriter dbaseFileWriter = new DBaseFileWriter(dbfFile, charset, TimeZoneUtils.GMT)) {
            // The row count and all columns are set before the header is written, and rows are
            // written only after the header. Each numeric column's width and decimals come from
            // formatting its values with up to 5 decimals.
            dbaseFileWriter.setRows(geometry.size());
            final DBaseColumn xColumn = dbaseFileWriter.addNumericColumn("X", getMaximumFieldLength(xs), getMaximumNumberOfDecimals(xs));
            final DBaseColumn yColumn = dbaseFileWriter.addNumericColumn("Y", getMaximumFieldLength(ys), getMaximumNumberOfDecimals(ys));
            final DBaseColumn zColumn = hasZ ? dbaseFileWriter.addNumericColumn("Z", getMaximumFieldLength(zs), getMaximumNumberOfDecimals(zs)) : null;
            dbaseFileWriter.writeHeader();
            for (int i = 0, n = geometry.size(); i < n; i++) {
                dbaseFileWriter.setDouble(xColumn, xs[i]);
                dbaseFileWriter.setDouble(yColumn, ys[i]);
                if (hasZ) dbaseFileWriter.setDouble(zColumn, zs[i]);
                dbaseFileWriter.writeRow();
            }
            // The end-of-file mark follows the last row, before try-with-resources closes the
            // writer.
            dbaseFileWriter.writeEndOfFileMark();
        }

        final GeoDatum geoDatum = geometry.getGeoDatum();
        final GeoMultiPoint shapes[] = new GeoMultiPoint[geometry.size()];
        final ShapeFileType shapeType;
        // Non-grid geometries with polygons write each cell's polygon. Every other geometry writes
        // one point per cell at its x and y, without z.
        if (geometry.getType().hasPolygons() && !geometry.getType().isGrid()) {
            shapeType = ShapeFileType.POLYGON;
            for (int i = 0; i < shapes.length; i++)
                shapes[i] = geometry.getPolygon(i, null);
        } else {
            shapeType = ShapeFileType.POINT;
            for (int i = 0; i < shapes.length; i++)
                shapes[i] = new GeoSinglePoint(geoDatum, xs[i], ys[i]);
        }
        ShapeFileWriter.write(file, shapeType, new GeoMultiPoints(geoDatum, shapes));
    }

    /**
     * Writes an X,Y header and one line per cell with its coordinates, in the platform default
     * charset. The transaction is committed only after all lines are written, so an exception
     * before that leaves it uncommitted.
     */
    public static void exportToCsvFile(final File file, final Geometry geometry) throws Exception {
        final Transaction transaction = new Transaction();
        try (LineWriter lineWriter = new LineWriter(file, Charset.defaultCharset(), transaction)) {
            final String line[] = new String[]{"X", "Y"};
            lineWriter.writeLine(line, ',');
            final char[] tempBuffer = new char[20];
            // Datums in meters are written without decimals, others with 4 decimals.
            int numberOfDecimals = geometry.getGeoDatum().isUsingMeters() ? 0 : 4;
            for (int i = 0, n = geometry.size(); i < n; i++) {
                // Coordinates are cast to float before formatting, so only about 7 significant
                // digits survive. For example, 123456.78 keeps little of its fraction, which the 0
                // decimals used for meters drop anyway.
                line[0] = TextUtils.format((float) geometry.getX(i), '.', 0, numberOfDecimals, tempBuffer);
                line[1] = TextUtils.format((float) geometry.getY(i), '.', 0, numberOfDecimals, tempBuffer);
                lineWriter.writeLine(line, ',');
            }
            transaction.commit();
        }
    }

    /**
     * Returns a dbf field width wide enough for every non-NaN value formatted as a float with at
     * most 5 decimals. It takes the longest integer part and the longest decimal part separately,
     * even when they come from different values, and adds 1 for the dot when there are decimals.
     * An empty or all-NaN array gives 1.
     */
    public static int getMaximumFieldLength(final double[] values) {
        final char tempBuffer[] = new char[20];
        int maxIntPartLength = 1;
        int maxNumberOfDecimals = 0;
        for (double value : values)
            if (!Double.isNaN(value)) {
                final int length = TextUtils.format(tempBuffer, 0, (float) value, '.', 0, 5);
                final int dotPos = CharArrayUtils.indexOf(tempBuffer, 0, length, '.');
                // Without a dot the whole formatted text counts as integer part. With a dot, the
                // characters after it count as decimals.
                maxIntPartLength = Math.max(maxIntPartLength, dotPos == -1 ? length : dotPos);
                maxNumberOfDecimals = Math.max(maxNumberOfDecimals, dotPos == -1 ? 0 : length - dotPos - 1);
            }
        if (maxNumberOfDecimals == 0)
            return maxIntPartLength;
        else
            return maxIntPartLength + 1 + maxNumberOfDecimals;
    }

    /**
     * Returns the most decimals any non-NaN value shows when formatted as a float with at most 5
     * decimals. An empty, all-NaN or all-integer array gives 0.
     */
    public static int getMaximumNumberOfDecimals(final double[] values) {
        final char tempBuffer[] = new char[20];
        int res = 0;
        for (double value : values) {
            if (!Double.isNaN(value)) {
                final int length = TextUtils.format(tempBuffer, 0, (float) value, '.', 0, 5);
                final int dotPos = CharArrayUtils.indexOf(tempBuffer, 0, length, '.');
                if (dotPos != -1)
                    res = Math.max(length - dotPos - 1, res);
            }
        }
        return res;
    }

    /**
     * Describes a rectangular grid geometry as a regular grid castor object. The projection is
     * taken from the type of the datum's point factory. Grids on one of the listed projections are
     * described by corners in WGS 1984, with north-west as upper left and south-east as lower
     * right. Grids on any other datum are described by its name, the first cell center and cell
     * sizes.
     */
    public static RegularGridComplexType getRegularGridCastorObject(final Geometry geometry, final String locationId) {
        if (!geometry.getType().isRectangularGrid()) throw new IllegalArgumentException("!geometry.getType().isRectangularGrid()");
        final boolean specialGeoDatum;
        final GeoDatum geoDatum = geometry.getGeoDatum();
        final RegularGridComplexType res = new RegularGridComplexType();
        res.setLocationId(locationId);
        final GridProjection gridProjection = new GridProjection();
        if (geoDatum.getGeoPointFactory() instanceof LambertConformalConicPointFactory) {
            final LambertConformalConicPointFactory lambertConformalConicFactory = (LambertConformalConicPointFactory) geoDatum.getGeoPointFactory();
            final LambertConformalConicGeoDatumComplexType lambert = new LambertConformalConicGeoDatumComplexType();
            lambert.setFirstStandardParallelLatitude(lambertConformalConicFactory.getFirstStandardParallelLatitude());
            lambert.setOriginLatitude(lambertConformalConicFactory.getOrigin().getLatitude());
            lambert.setOriginLongitude(lambertConformalConicFactory.getOrigin().getLongitude());
            lambert.setFirstStandardParallelLatitude(lambertConformalConicFactory.getFirstStandardParallelLatitude());
            lambert.setSecondStandardParallelLatitude(lambertConformalConicFactory.getSecondStandardParallelLatitude());
            gridProjection.setLambertConformalConic(lambert);
            specialGeoDatum = true;
        } else if (geoDatum.getGeoPointFactory() instanceof LambertAzimuthalEqualAreaPointFactory) {
            LambertAzimuthalEqualAreaPointFactory lambertAzimuthalEqualPointFactory = (LambertAzimuthalEqualAreaPointFactory) geoDatum.getGeoPointFactory();
            LambertAzimuthalEqualAreaGeoDatumComplexType complexType = new LambertAzimuthalEqualAreaGeoDatumComplexType();
            complexType.setOriginLatitude(lambertAzimuthalEqualPointFactory.getOrigin().getLatitude());
            complexType.setOriginLongitude(lambertAzimuthalEqualPointFactory.getOrigin().getLongitude());
            complexType.setEarthRadius(lambertAzimuthalEqualPointFactory.getEquatorRadius());
            gridProjection.setLambertAzimuthalEqualArea(complexType);
            specialGeoDatum = true;
        } else if (geoDatum.getGeoPointFactory() instanceof MercatorPointFactory) {
            final MercatorPointFactory mercatorPointFactory = (MercatorPointFactory) geoDatum.getGeoPointFactory();
            final MercatorGeoDatumComplexType mercator = new MercatorGeoDatumComplexType();
            mercator.setStandardParallelLatitude(mercatorPointFactory.getStandardParallelLatitude());
            mercator.setOriginLongitude(mercatorPointFactory.getOriginLongitude());
            gridProjection.setMercator(mercator);
            specialGeoDatum = true;
        } else if (geoDatum.getGeoPointFactory() instanceof TransverseMercatorPointFactory) {
            final TransverseMercatorPointFactory transverseMercatorPointFactory = (TransverseMercatorPointFactory) geoDatum.getGeoPointFactory();
            final TransverseMercatorGeoDatumComplexType transverseMercator = new TransverseMercatorGeoDatumComplexType();
            transverseMercator.setOriginLatitude(transverseMercatorPointFactory.getOrigin().getLatitude());
            transverseMercator.setOriginLongitude(transverseMercatorPointFactory.getOrigin().getLongitude());
            transverseMercator.setScaleFactorAtOrigin(transverseMercatorPointFactory.getScale());
            gridProjection.setTransverseMercator(transverseMercator);
            specialGeoDatum = true;
        } else if (geoDatum.getGeoPointFactory() instanceof RotatedPolePointFactory) {
            final RotatedPolePointFactory rotatedPolePointFactory = (RotatedPolePointFactory) geoDatum.getGeoPointFactory();
            final LatLongComplexType latLongComplexType = new LatLongComplexType();
            GeoPoint northPole = rotatedPolePointFactory.getRotatedNorthPole();
            GeoPoint southPole = rotatedPolePointFactory.getRotatedSouthPole();
            if (northPole != null) {
                latLongComplexType.setLatitude(northPole.getLatitude());
                latLongComplexType.setLongitude(northPole.getLongitude());
                gridProjection.setRotatedNorthPole(latLongComplexType);
            } else {
                latLongComplexType.setLatitude(southPole.getLatitude());
                latLongComplexType.setLongitude(southPole.getLongitude());
                gridProjection.setRotatedSouthPole(latLongComplexType);
            }
            specialGeoDatum = true;
        } else if (geoDatum.getGeoPointFactory() instanceof PolarStereographicPointFactory) {
            final PolarStereographicPointFactory polarStereographicPointFactory = (PolarStereographicPointFactory) geoDatum.getGeoPointFactory();
            final PolarStereographicGeoDatumComplexType polarStereographic = new PolarStereographicGeoDatumComplexType();
            polarStereographic.setEquatorRadius(polarStereographicPointFactory.getEquatorRadius());
            polarStereographic.setPoleRadius(polarStereographicPointFactory.getPoleRadius());
            polarStereographic.setOriginLatitude(polarStereographicPointFactory.getOrigin().getLatitude());
            polarStereographic.setOriginLongitude(polarStereographicPointFactory.getOrigin().getLongitude());
            polarStereographic.setEquatorRadius(polarStereographicPointFactory.getEquatorRadius());
            PolarStereographicGeoDatumComplexTypeChoice choice = new PolarStereographicGeoDatumComplexTypeChoice();
            // A NaN true scaling latitude means the projection is defined by its scale at origin,
            // so that value is written instead.
            if (Double.isNaN(polarStereographicPointFactory.getTrueScalingLat())) {
                choice.setScaleAtOrigin(polarStereographicPointFactory.getScaleAtOrigin());
            } else {
                choice.setTrueScalingLatitude(polarStereographicPointFactory.getTrueScalingLat());
            }
            polarStereographic.setPolarStereographicGeoDatumComplexTypeChoice(choice);
            polarStereographic.setPoleRadius(polarStereographicPointFactory.getPoleRadius());
            gridProjection.setPolarStereographic(polarStereographic);
            specialGeoDatum = true;
        } else {
            gridProjection.setGeoDatum(geometry.getGeoDatum().getName());
            specialGeoDatum = false;
        }
        res.setGridProjection(gridProjection);

        res.setColumns(geometry.getCols());
        res.setRows(geometry.getRows());

        final RegularGridComplexTypeChoice dimensionChoice = new RegularGridComplexTypeChoice();
        res.setRegularGridComplexTypeChoice(dimensionChoice);
        // The projected cases above set specialGeoDatum, so their extent is written as corners; a
        // named datum uses the first cell center and cell sizes.
        if (specialGeoDatum) {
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
        } else {
            final GridFirstCellCenterAndCellSize firstCellCenterAndCellSize = new GridFirstCellCenterAndCellSize();
            // Cell 0 gives the first cell center.
            firstCellCenterAndCellSize.setFirstCellCenter(CastorUtils.createCastorGeoPoint(GeometryUtils.getPoint(geometry, 0)));
            final GridFirstCellCenterAndCellSizeChoice widthChoice = new GridFirstCellCenterAndCellSizeChoice();
            // REGULAR_GRID geometries are written with a single width without checking every
            // column; other rectangular grids get a single width only when all widths are equal,
            // else one width per column.
            if (geometry.getType() == GeometryType.REGULAR_GRID || isColumnWidthConstant(geometry)) {
                widthChoice.setXCellSize(geometry.getColumnWidth(0));
            } else {
                for (int i = 0, n = geometry.getCols(); i < n; i++)
                    widthChoice.addColumnWidth(geometry.getColumnWidth(i));
            }
            firstCellCenterAndCellSize.setGridFirstCellCenterAndCellSizeChoice(widthChoice);
            final GridFirstCellCenterAndCellSizeChoice2 heightChoice = new GridFirstCellCenterAndCellSizeChoice2();
            // Row heights follow the same rule as column widths.
            if (geometry.getType() == GeometryType.REGULAR_GRID || isRowHeightConstant(geometry)) {
                heightChoice.setYCellSize(geometry.getRowHeight(0));
            } else {
                for (int i = 0, n = geometry.getRows(); i < n; i++)
                    heightChoice.addRowHeight(geometry.getRowHeight(i));
            }
            firstCellCenterAndCellSize.setGridFirstCellCenterAndCellSizeChoice2(heightChoice);
            dimensionChoice.setGridFirstCellCenterAndCellSize(firstCellCenterAndCellSize);
        }
        res.setRegularGridComplexTypeChoice(dimensionChoice);
        return res;
    }

    /**
     * Describes a non-regular geometry as an irregular grid castor object for users to complete.
     * Rows and columns are written only for grid types. X and Y are given as %X% and %Y% column
     * placeholders. The file name is a placeholder text: a shape file for non-grid polygon
     * geometries, a csv file otherwise, each carrying the geometry's datum name.
     */
    public static IrregularGridComplexType getIrregularGridCastorObject(final Geometry geometry, final String locationId) {
        final IrregularGridComplexType res = new IrregularGridComplexType();
        res.setLocationId(locationId);
        if (geometry.getType().isGrid()) {
            final IrregularGridComplexTypeSequence rowCols = new IrregularGridComplexTypeSequence();
            rowCols.setRows(geometry.getRows());
            rowCols.setColumns(geometry.getCols());
            res.setIrregularGridComplexTypeSequence(rowCols);
        }
        final GridFileXYSequence xy = new GridFileXYSequence();
        xy.setX("%X%");
        xy.setY("%Y%");
        final IrregularGridComplexTypeChoice choice = new IrregularGridComplexTypeChoice();
        if (geometry.getType().hasPolygons() && !geometry.getType().isGrid()) {
            final GridShapeFileComplexType fileComplexType = new GridShapeFileComplexType();
            final GridShapeFileComplexTypeChoice geoDatumChoice = new GridShapeFileComplexTypeChoice();
            geoDatumChoice.setGeoDatum(geometry.getGeoDatum().getName());
            fileComplexType.setGridShapeFileComplexTypeChoice(geoDatumChoice);
            fileComplexType.setFile("your shape file with cell contours.shp");
            fileComplexType.setGridFileXYSequence(xy);
            choice.setEsriShapeFile(fileComplexType);
        } else {
            final GridCsvFileComplexType fileComplexType = new GridCsvFileComplexType();
            final GridCsvFileComplexTypeChoice geoDatumChoice = new GridCsvFileComplexTypeChoice();
            geoDatumChoice.setGeoDatum(geometry.getGeoDatum().getName());
            fileComplexType.setGridCsvFileComplexTypeChoice(geoDatumChoice);
            fileComplexType.setFile("your csv file with xy coordinates.csv");
            fileComplexType.setGridFileXYSequence(xy);
            choice.setCsvFile(fileComplexType);
        }
        res.setIrregularGridComplexTypeChoice(choice);
        return res;
    }

    /**
     * Compares each column width with the first using exact double equality. One column or none
     * gives true.
     */
    private static boolean isColumnWidthConstant(final Geometry geometry) {
        final double firstColumnWidth = geometry.getColumnWidth(0);
        for (int i = 1, n = geometry.getCols(); i < n; i++) {
            if (firstColumnWidth != geometry.getColumnWidth(i)) return false;
        }
        return true;
    }

    /**
     * Compares each row height with the first using exact double equality. One row or none gives
     * true.
     */
    private static boolean isRowHeightConstant(final Geometry geometry) {
        final double firstColumnWidth = geometry.getRowHeight(0);
        for (int i = 1, n = geometry.getRows(); i < n; i++) {
            if (firstColumnWidth != geometry.getRowHeight(i)) return false;
        }
        return true;
    }

    /**
     * Collects the distinct coverage geometries of all time series in first-seen order, skipping
     * time steps without a coverage, and returns them as grids XML. Every item gets the location
     * id unknown.
     */
    public static String getGridsXmlFromTimeSeries(final TimeSeriesArrays arrays) {
        final Set<Geometry> geometries = new LinkedHashSet<Geometry>();
        for (int i = 0, n = arrays.size(); i < n; i++) {
            final TimeSeriesArray array = arrays.get(i);
            for (int j = 0, m = array.size(); j < m; j++) {
                final Coverage coverage = array.getCoverage(j);
                if (coverage != null)
                    geometries.add(coverage.getGeometry());
            }
        }
        return getGridGeometryXml(geometries, "unknown");
    }

    /**
     * Builds one grids item per geometry: regular grid geometries as regular items and all others
     * as irregular items, all with the same location id. The namespace prefix ns1: is removed from
     * the resulting XML text, and any exception is rethrown unchecked.
     */
    public static String getGridGeometryXml(final Collection<? extends Geometry> geometries, final String locationId) {
        final GridsComplexType castor = new GridsComplexType();
        for (Geometry geometry : geometries) {
            final GridsComplexTypeItem item = new GridsComplexTypeItem();
            if (geometry.getType().isRegularGrid())
                item.setRegular(getRegularGridCastorObject(geometry, locationId));
            else
                item.setIrregular(getIrregularGridCastorObject(geometry, locationId));
            castor.addGridsComplexTypeItem(item);
        }
        try {
            return CastorUtils.getXmlText(castor, "grids", "grids.xsd").replace("ns1:", "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Defers the message to the errors list so it is logged by initGridGeometries rather than
     * during load.
     */
    private void logError(final String msg, final Throwable e) {
        errors.add(new Box<String, Throwable>(msg, e));
    }

}
