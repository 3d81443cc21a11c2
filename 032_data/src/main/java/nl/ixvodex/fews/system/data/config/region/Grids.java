/*
 * Builds the grid geometries declared in grids configuration files and attaches each one to the
 * region location whose id it names. It can also write geometries out as dBase/shape or CSV files,
 * and turn geometries back into grids XML. Loading runs in two steps, and their order matters.
 * load unmarshals every grids file and submits one background task per regular or irregular item,
 * or per matching NetCDF map layer file, to a four-thread pool; it does not wait for them.
 * initGridGeometries then takes every result and assigns it to its location, and shutdown stops
 * the pool. Worker threads do not log errors directly: they collect them in a shared synchronized
 * list, which is only written to the log at the end of initGridGeometries.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.AlbersEqualAreaGeoDatumComplexType;
import nl.ixvodex.fews.castor.AzimuthalEquidistantGeoDatumComplexType;
import nl.ixvodex.fews.castor.EarthRadiusChoice;
import nl.ixvodex.fews.castor.EarthRadiusChoiceSequence;
import nl.ixvodex.fews.castor.GeostationarySatelliteViewGeoDatumComplexType;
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
import nl.ixvodex.fews.castor.GridNetcdfFileSequence;
import nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoice;
import nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequence;
import nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequenceSequence;
import nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequenceSequenceChoice;
import nl.ixvodex.fews.castor.GridNetcdfFilesComplexType;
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
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiBilParser;
import nl.ixvodex.fews.system.data.config.GeoCastorUtils;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.region.geodatum.WktPointFactory;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.netcdf.Metadata;
import nl.ixvodex.netcdf.NetcdfUnstructuredGridGeometry;
import nl.ixvodex.netcdf.geodatum.AlbersEqualAreaPointFactory;
import nl.ixvodex.netcdf.geodatum.AzimuthalEquidistantPointFactory;
import nl.ixvodex.netcdf.geodatum.LambertAzimuthalEqualAreaPointFactory;
import nl.ixvodex.netcdf.geodatum.LambertConformalConicPointFactory;
import nl.ixvodex.netcdf.geodatum.MercatorPointFactory;
import nl.ixvodex.netcdf.geodatum.PolarStereographicPointFactory;
import nl.ixvodex.netcdf.geodatum.TransverseMercatorPointFactory;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.SynchronizedObjectCounter;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.coverage.RectangularGridGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.GeoSinglePoint;
import nl.ixvodex.util.geodatum.GeostationarySatelliteViewPointFactory;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.geodatum.RotatedPolePointFactory;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.timeseries.CoverageUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Immutable container for all Geometries of the grids.xml for a Fews configuration
 */
@Immutable
public final class Grids {

    private static final Logger log = LogManager.getLogger();
    /**
     * Thread group handed to the thread factory in load, so every grid-loading worker thread
     * belongs to this group and carries the "_load-grid-geometries" name suffix.
     */
    public static final ExtendedThreadGroup THREAD_GROUP = new ExtendedThreadGroup("Load-Grid-Geometries");

    /**
     * Each entry pairs an error message with an optional throwable; plain configuration problems
     * store null as the throwable. The list is synchronized because worker tasks append to it
     * concurrently. It is only written to the log in the finally block of initGridGeometries, so
     * errors found in background tasks show up after all results have been consumed.
     */
    private final List<Box<String, Throwable>> errors = Collections.synchronizedList(new ArrayList<>());

    /**
     * Stays null until load creates it, and is never reset. loadGridGeometry and
     * initGridGeometries assert it is non-null, so load must run before either of them. Each
     * result is a triple of location id, built geometry and the grids file it came from; a task
     * returns null when it fails.
     */
    @Nullable
    private CloseableCompletionService<TripleBox<String, Geometry, ConfigFile>> executorCompletionService = null;
    @Nullable
    private ThreadPoolExecutor executor = null;

    /**
     * Unmarshals every grids file in the selection and hands each grid item to loadGridGeometry,
     * which only submits tasks. This method therefore returns while geometries are still being
     * built, and the caller must later call initGridGeometries to collect them. A new executor and
     * completion service are created on every call.
     */
    void load(ConfigFileSelection<Type.Regions> regionsSelection, MapLayerResources mapLayerResources) {
        Arguments.require.notNull(regionsSelection).notNull(mapLayerResources);
        final ConfigFile[] gridsFiles = regionsSelection.getAll(RegionConfigType.GRIDS);

        // Fixed pool of four core and four maximum threads with an unbounded queue. Tasks beyond
        // the fourth running one wait in the queue instead of being rejected, so submitting from
        // the configuration loop does not block.
        executor = new ThreadPoolExecutor(4, 4, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue(), ThreadUtils.newExecutorThreadFactory(THREAD_GROUP, Thread.NORM_PRIORITY,
                "_load-grid-geometries"));

        // Wraps the executor so that results can be taken in completion order; its submitCount
        // tells initGridGeometries how many results to expect.
        executorCompletionService = new CloseableCompletionService(executor, true);

        // One counter shared by every task submitted from this call. It must be synchronized
        // because the irregular-grid parsers that receive it run on several pool threads at once.
        final SynchronizedObjectCounter<ConfigFile> configFileCounter = new SynchronizedObjectCounter<>(ConfigFile.clasz, 1);
        for (final ConfigFile gridsFile : gridsFiles) {
            if (gridsFile == null) return;

            final GridsComplexType gridsCastor;
            try {
                // Unmarshal failures are recorded through logError rather than logged at once, so
                // they appear together with the worker errors in initGridGeometries.
                gridsCastor = gridsFile.unmarshal(GridsComplexType.class);
            } catch (Exception e) {
                logError(String.format("Config.Error: %s", e.getMessage()), e);
                return;
            }

            // Each item only leads to task submissions here; the geometries are built later on the
            // pool threads.
            ObjectArrayUtils.forEach(gridsCastor.getGridsComplexTypeItem(),
                    value -> loadGridGeometry(mapLayerResources, gridsFile, configFileCounter, value));
        }
    }

    /**
     * Stops the pool created by load. Call it after initGridGeometries has taken every result,
     * because tasks that are still queued or running are what initGridGeometries waits on.
     */
    public void shutdown() {
        ThreadUtils.stop(executor);
    }

    /**
     * Chooses the item's variant in a fixed order: regular grid first, then irregular grid,
     * otherwise a NetCDF file set. Each submitted task catches its own exceptions, records them in
     * errors and returns null. A failed build therefore still produces exactly one result for
     * initGridGeometries to take, and the count of results keeps matching the count of
     * submissions.
     */
    private void loadGridGeometry(MapLayerResources mapLayerResources, ConfigFile gridsFile, ObjectCounter<ConfigFile> configFileCounter, GridsComplexTypeItem gridsComplexTypeItem) {
        final RegularGridComplexType regularGridCastor = gridsComplexTypeItem.getRegular();
        final IrregularGridComplexType irregularGridCastor = gridsComplexTypeItem.getIrregular();
        assert executorCompletionService != null;
        if (regularGridCastor != null) {
            executorCompletionService.submit(() -> {
                final String locationId = regularGridCastor.getLocationId();
                try {
                    final Geometry geometry = createFromCaster(regularGridCastor, mapLayerResources, gridsFile);
                    return new TripleBox<>(locationId, geometry, gridsFile);
                } catch (Exception e) {
                    logError(String.format("Config.Error: grid/location id %s %s%n%s",
                            locationId, ExceptionUtils.getMessage(e), gridsFile), e);
                    return null;
                }
            });
        } else if (irregularGridCastor != null) {
            executorCompletionService.submit(() -> {
                final String locationId = irregularGridCastor.getLocationId();
                try {
                    // The irregular builder receives the shared errors list and counter, so
                    // problems found while parsing shape, CSV or NetCDF sources are recorded
                    // without an exception.
                    Geometry geometry = createFromCaster(irregularGridCastor, mapLayerResources, gridsFile, configFileCounter, errors);
                    // A null geometry means the builder already recorded why, for example a source
                    // file that could not be found; the null result is skipped by
                    // initGridGeometries.
                    if (geometry == null) return null;
                    return new TripleBox<>(locationId, geometry, gridsFile);
                } catch (Exception e) {
                    logError(String.format("Config.Error: grid/location id %s %s%n%s",
                            locationId, ExceptionUtils.getMessage(e), gridsFile), e);
                    return null;
                }
            });
        } else {
            // When neither regular nor irregular is set, the item is expected to be a NetCDF file
            // set, and the assert relies on schema validation. In this branch one grid item can
            // lead to any number of tasks, one per matching map layer file.
            final GridNetcdfFilesComplexType gridNetcdfFilesCastor = gridsComplexTypeItem.getNetcdfFiles();
            assert gridNetcdfFilesCastor != null;
            final Pattern pattern;
            try {
                // The pattern is compiled once per item and reused for every .nc map layer file
                // that is examined below.
                pattern = Pattern.compile(gridNetcdfFilesCastor.getFileNameLocationIdPattern());
            } catch (Exception e) {
                // With an invalid pattern no task is submitted for this item, and the error goes
                // straight to the log instead of to the errors list.
                log.error("Config.Error: Invalid fleNameLocationIdPattern %s%n%s", gridNetcdfFilesCastor.getFileNameLocationIdPattern(), gridsFile);
                return;
            }
            // Only map layer files whose extension is "nc", in any letter case, are considered.
            mapLayerResources.getMapLayerFiles().forEachWhere(value -> "nc".equalsIgnoreCase(value.getExtension()), mapLayerFile -> {
                final Matcher matcher = pattern.matcher(mapLayerFile.getName());
                // Files whose name does not match are skipped silently.
                if (!matcher.find()) return;
                // groupCount depends only on the pattern, so a pattern without exactly one capture
                // group skips every file without any message. Example: the pattern grid_(\w+)\.nc
                // on the file name grid_rhine.nc has one group and yields the location id "rhine".
                if (matcher.groupCount() != 1) return;
                final String locationId = matcher.group(1);
                executorCompletionService.submit(() -> {
                    try {
                        // Uses the same NetCDF geometry builder as an irregular grid's netcdfFile
                        // element, with the settings from the file-set element applied to each
                        // matching file.
                        NetcdfUnstructuredGridGeometry geometry = recreateFromNetcdfFile(gridsFile, errors, gridNetcdfFilesCastor.getGridNetcdfFileSequence(), mapLayerFile);
                        if (geometry == null) return null;
                        return new TripleBox<>(locationId, geometry, gridsFile);
                    } catch (Exception e) {
                        logError(String.format("Config.Error: grid/location id %s %s%n%s",
                                locationId, ExceptionUtils.getMessage(e), gridsFile), e);
                        return null;
                    }
                });
            });
        }
    }

    /**
     * Takes exactly one result per submitted task and attaches each geometry to the location with
     * the same id. Results arrive in completion order. If two grids name the same location, the
     * one that finishes first is kept and the later one is logged as a duplicate. The finally
     * block writes out every error recorded by load and by the worker tasks, even when taking
     * results fails part way.
     */
    void initGridGeometries(RegionLocations locations) {
        assert executorCompletionService != null;
        try {
            // The count is read once, and all submissions were made in load before this call, so
            // the loop bound stays fixed.
            int numberOfSubmits = executorCompletionService.submitCount();
            for (int i = 0; i < numberOfSubmits; i++) {
                try {
                    final TripleBox<String, Geometry, ConfigFile> geometryLocationWithId = executorCompletionService.take();
                    // A null result is a task that failed and already recorded its error.
                    if (geometryLocationWithId == null) continue;
                    final String locationId = geometryLocationWithId.getValue0();
                    final Geometry geometry = geometryLocationWithId.getValue1();
                    final ConfigFile gridsFile = geometryLocationWithId.getValue2();
                    final Location location = locations.get(locationId);
                    if (location == null) {
                        log.error("Config.Error: grid/location id %s unknown%n%s", locationId, gridsFile);
                    } else if (location.getGridGeometry(Long.MAX_VALUE) != null) {
                        log.error("Config.Error: Not allowed to specify multiple grids for one location %s%n%s", locationId, gridsFile);
                    } else {
                        location.initGridGeometry(geometry);
                    }
                } catch (Exception e) {
                    log.error(e);
                }
            }
        } finally {
            // Logged in the finally block so that errors from the worker threads are reported even
            // when the take loop is cut short.
            for (Box<String, Throwable> error : errors)
                log.error(error.getObject0(), error.getObject1());
        }
    }

    /**
     * Builds a regular or rectangular grid from a regular grid element. Cell sizes come either
     * from two grid corners or from the first cell centre plus cell sizes. Elevation arrays come
     * either from inline values or from map layer coverages. Returns null, after logging, when the
     * corners give a NaN extent in the grid projection. A missing location id raises a
     * ConfigException.
     */
    @Nullable
    private static Geometry createFromCaster(RegularGridComplexType castor, MapLayerResources mapLayerResources, ConfigFile gridsFile) throws ConfigException {
        if (castor.getLocationId() == null)
            throw gridsFile.error("Location id is required for every grid%n%s", gridsFile);
        // Schema validation should guarantee a projection, so a missing one is treated as an
        // unvalidated file rather than as a configuration error.
        if (castor.getGridProjection() == null) // just in case gridsConfig was not validated
            throw new RuntimeException("grids.xml file is not validated");

        // All later coordinates, including the corner points and the first cell centre, are
        // expressed in this projection.
        GeoDatum gridProjection = GeoCastorUtils.getGridProjection(castor.getGridProjection(), null, mapLayerResources.getMapLayerFiles(), gridsFile);
        assert gridProjection != null;

        // parse regular grid specifics
        final int rows = castor.getRows();
        final int columns = castor.getColumns();

        final GridFirstCellCenterAndCellSize gridFirstCellCenterAndCellSize = castor.getRegularGridComplexTypeChoice().getGridFirstCellCenterAndCellSize();
        final GridCornersComplexType gridCornersCastor = castor.getRegularGridComplexTypeChoice().getGridCorners();

        double[] columnWidth;
        double[] rowHeight;
        final GeoPoint firstCellCenter;
        // Corner path. The cell sizes are the extent divided by the cell counts. The first cell
        // centre is the upper-left cell: half a cell right of minX and half a cell below maxY.
        // Example: corners x 0..1000 and y 0..500 with 10 columns and 5 rows give width 100,
        // height 100 and a first cell centre at (50, 450).
        if (gridCornersCastor != null) {
            final GeoMultiPoint geoPoints = createGridCornersFromCaster(gridCornersCastor, gridProjection);
            assert geoPoints.getGeoDatum() == gridProjection;
            final double minXCell = geoPoints.getMinX();
            final double maxXCell = geoPoints.getMaxX();
            final double minYCell = geoPoints.getMinY();
            final double maxYCell = geoPoints.getMaxY();
            final double dx = maxXCell - minXCell;
            final double dy = maxYCell - minYCell;
            // NaN extents mean the corner points could not be expressed in the grid projection.
            // The grid is then skipped by returning null, instead of building cells with NaN
            // sizes.
            if (Double.isNaN(dx) ||
                    Double.isNaN(dy)) {
                log.error("Config.Error: Specified grid corners for grid %s are not valid for %s%n%s",
                        castor.getLocationId(), gridProjection, gridsFile);
                return null;
            }

            columnWidth = new double[]{dx / columns};
            rowHeight = new double[]{dy / rows};
            // The height of the first corner point becomes the height of the first cell centre.
            firstCellCenter = gridProjection.createXYZ(minXCell + (columnWidth[0] / 2d), maxYCell - (rowHeight[0] / 2d), geoPoints.getHeight(0));
        } else {
            // get first cell center and xSize ySize
            firstCellCenter = GeoCastorUtils.createGeoPointFromCastor(gridFirstCellCenterAndCellSize.getFirstCellCenter(), gridProjection);
            // The x size is either one xCellSize for all columns or an explicit list of column
            // widths.
            final GridFirstCellCenterAndCellSizeChoice xCellSizeChoice1 = gridFirstCellCenterAndCellSize.getGridFirstCellCenterAndCellSizeChoice();
            if (xCellSizeChoice1.hasXCellSize()) {
                columnWidth = new double[]{xCellSizeChoice1.getXCellSize()};
            } else {
                columnWidth = xCellSizeChoice1.getColumnWidth();
                assert columnWidth.length > 2;
                // When the number of widths does not match the number of columns, the error is
                // logged and only the first width is kept, applied to every column. Example: 5
                // columns with 4 widths gives a uniform width of widths[0].
                if (columnWidth.length != columns) {
                    log.error("Config.Error: Number of columnWidths not equal to number of columns for grid %s", castor.getLocationId());
                    columnWidth = new double[]{columnWidth[0]};
                }
            }

            final GridFirstCellCenterAndCellSizeChoice2 yCellSizeChoice2 = gridFirstCellCenterAndCellSize.getGridFirstCellCenterAndCellSizeChoice2();
            if (yCellSizeChoice2.hasYCellSize()) {
                rowHeight = new double[]{yCellSizeChoice2.getYCellSize()};
            } else {
                // The same rule as for columns: a row-height list whose length differs from the
                // row count falls back to its first value for every row.
                rowHeight = yCellSizeChoice2.getRowHeight();
                assert rowHeight.length > 2;
                if (rowHeight.length != rows) {
                    log.error("Config.Error: Number of rowHeights not equal to number of rows for grid %s", castor.getLocationId());
                    rowHeight = new double[]{rowHeight[0]};
                }
            }

        }
        // create z parameters
        final RegularGridComplexTypeChoice2 regularGridComplexTypeChoice2 = castor.getRegularGridComplexTypeChoice2();
        // The elevation settings are optional and have two alternatives: inline value lists, or
        // names of map layer files that hold the values per cell.
        final RegularGridComplexTypeChoice2Sequence hasValues = regularGridComplexTypeChoice2 == null ? null : regularGridComplexTypeChoice2.getRegularGridComplexTypeChoice2Sequence();
        final RegularGridComplexTypeChoice2Sequence2 hasGeoMapLayer = regularGridComplexTypeChoice2 == null ? null : regularGridComplexTypeChoice2.getRegularGridComplexTypeChoice2Sequence2();
        double[] z;
        double[] zBottom;
        double[] zTop;
        // z, zBottom and zTop are checked independently of each other. An empty list gives null. A
        // list whose length differs from rows * columns is logged and also gives null, without
        // affecting the other two. Example: 3 rows and 4 columns need exactly 12 values.
        if (hasValues != null) {
            if (hasValues.getZCount() == 0) {
                z = null;
            } else if (hasValues.getZCount() != rows * columns) {
                log.error("Config.Error: Number of specified z should be equal to rows * count for grid %s", castor.getLocationId());
                z = null;
            } else {
                z = hasValues.getZ();
            }
            if (hasValues.getZBottomCount() == 0) {
                zBottom = null;
            } else if (hasValues.getZBottomCount() != rows * columns) {
                log.error("Config.Error: Number of specified zBottom should be equal to rows * count for grid %s", castor.getLocationId());
                zBottom = null;
            } else {
                zBottom = hasValues.getZBottom();
            }
            if (hasValues.getZTopCount() == 0) {
                zTop = null;
            } else if (hasValues.getZTopCount() != rows * columns) {
                log.error("Config.Error: Number of specified zTop should be equal to rows * count for grid %s", castor.getLocationId());
                zTop = null;
            } else {
                zTop = hasValues.getZTop();
            }

        } else if (hasGeoMapLayer != null) {
            // Each map layer name may be absent; getCoverageValues then returns null for that
            // array only.
            z = getCoverageValues(hasGeoMapLayer.getZMapLayerName(), columns, rows, mapLayerResources);
            zBottom = getCoverageValues(hasGeoMapLayer.getZBottomMapLayerName(), columns, rows, mapLayerResources);
            zTop = getCoverageValues(hasGeoMapLayer.getZTopMapLayerName(), columns, rows, mapLayerResources);
        } else {
            z = null;
            zBottom = null;
            zTop = null;
        }

        // When both sizes are single values the result is a regular grid. Otherwise any single
        // size is expanded to a full array first. Example: xCellSize 100 with 3 columns and row
        // heights [10, 20] becomes column widths [100, 100, 100] and builds a rectangular grid.
        if (columnWidth.length == 1 && rowHeight.length == 1) {
            return RegularGridGeometry.create(
                    gridProjection,
                    firstCellCenter,
                    columnWidth[0],
                    rowHeight[0],
                    rows,
                    columns,
                    z,
                    zBottom,
                    zTop,
                    null
            );
        } else {
            if (columnWidth.length == 1) {
                final double unit = columnWidth[0];
                columnWidth = new double[columns];
                Arrays.fill(columnWidth, unit);
            }
            if (rowHeight.length == 1) {
                final double unit = rowHeight[0];
                rowHeight = new double[rows];
                Arrays.fill(rowHeight, unit);
            }
            return new RectangularGridGeometry(
                    gridProjection,
                    firstCellCenter,
                    rowHeight,
                    columnWidth,
                    z,
                    zBottom,
                    zTop,
                    null
            );
        }
    }

    /**
     * Reads the two configured corner points, either lower-right with upper-left or lower-left
     * with upper-right. The caller only uses the minimum and maximum of the points, so which pair
     * was configured does not change the resulting extent. The corners use their own geo datum
     * when one is given, otherwise the grid projection, and are wrapped in a multipoint created on
     * the grid projection.
     */
    private static GeoMultiPoint createGridCornersFromCaster(GridCornersComplexType gridCornersCastor, GeoDatum gridProjection) {
        Arguments.require.notNull(gridCornersCastor).notNull(gridProjection);
        GeoDatum geoDatum = gridCornersCastor.getGeoDatum() == null ? gridProjection : GeoDatum.get(gridCornersCastor.getGeoDatum());
        // A null datum here means the configured datum name was not recognised, which schema
        // validation is expected to prevent.
        if (geoDatum == null) throw new RuntimeException("Schema validation damaged");
        GeoPoint[] geoPoints = new GeoPoint[2];
        final GridCornersComplexTypeChoice choice = gridCornersCastor.getGridCornersComplexTypeChoice();
        final GridCornersComplexTypeChoiceSequence cornersLowerRightUpperLeftOption = choice.getGridCornersComplexTypeChoiceSequence();
        final GridCornersComplexTypeChoiceSequence2 cornersLowerLeftUpperRightOption = choice.getGridCornersComplexTypeChoiceSequence2();
        if (cornersLowerRightUpperLeftOption != null) {
            // create lower right  and upper left
            geoPoints[0] = GeoCastorUtils.createGeoPointFromCastor(cornersLowerRightUpperLeftOption.getLowerRight(), geoDatum);
            geoPoints[1] = GeoCastorUtils.createGeoPointFromCastor(cornersLowerRightUpperLeftOption.getUpperLeft(), geoDatum);
        } else {
            // create lower left and upper right
            geoPoints[0] = GeoCastorUtils.createGeoPointFromCastor(cornersLowerLeftUpperRightOption.getLowerLeft(), geoDatum);
            geoPoints[1] = GeoCastorUtils.createGeoPointFromCastor(cornersLowerLeftUpperRightOption.getUpperRight(), geoDatum);
        }
        return new LargeGeoMultiPoint(gridProjection, geoPoints);
    }

    @Nullable
    private static double[] getCoverageValues(@Nullable String hasGeoMapLayerZ, int columns, int rows, MapLayerResources mapLayerResources) {
        if (hasGeoMapLayerZ == null) return null;
        final Coverage coverage = readCoverageMapLayerFile(mapLayerResources, hasGeoMapLayerZ);
        if (coverage == null) return null;
        if (coverage.getGeometry().getRows() != rows) {
            log.error("Config.Error: Map layer file %s should have %d instead of %d", hasGeoMapLayerZ, rows, coverage.getGeometry().getRows());
            markCorrupt(mapLayerResources, hasGeoMapLayerZ);
            return null;
        }
        if (coverage.getGeometry().getCols() != columns) {
            markCorrupt(mapLayerResources, hasGeoMapLayerZ);
            log.error("Config.Error: Map layer file %s should have %d instead of %d", hasGeoMapLayerZ, columns, coverage.getGeometry().getCols());
            return null;
        }
        return getCoverageValues(coverage, hasGeoMapLayerZ);
    }

    /**
     * Marks the configuration file cache of the storage that holds the named map layer file as
     * corrupt. It does nothing when the file or its storage cannot be found.
     */
    private static void markCorrupt(MapLayerResources mapLayerResources, String hasGeoMapLayerZ) {
        ConfigFile sourceFile = mapLayerResources.getMapLayerFiles().get(hasGeoMapLayerZ);
        if (sourceFile == null) return;
        ConfigFilesStorage storage = sourceFile.getStorage();
        if (storage == null) return;
        storage.getConfigFileCache().markCorrupt();
    }

    @Nullable
    private static double[] getCoverageValues(Coverage coverage, String hasGeoMapLayerZ) {
        double[] z = new double[coverage.getGeometry().size()];
        try {
            coverage.getValues().read(z);
            return z;
        } catch (Exception e) {
            log.error("Can not read map layer file %s %s", hasGeoMapLayerZ, e);
            return null;
        }
    }

    @Nullable
    private static Coverage readCoverageMapLayerFile(MapLayerResources mapLayerResources, String hasGeoMapLayerZ) {
        final ConfigFileSelection mapLayerFiles = mapLayerResources.getMapLayerFiles();
        final ConfigFile mapLayerFile = mapLayerFiles.get(hasGeoMapLayerZ);
        if (mapLayerFile == null) {
            log.error("Can not find map layer file %s", hasGeoMapLayerZ);
            return null;
        }
        if (FileUtils.getFileExt(hasGeoMapLayerZ).equalsIgnoreCase("asc")) {
            try {
                return mapLayerFile.readEsriAsciiGrid(EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936);
            } catch (IOException e) {
                markCorrupt(mapLayerResources, hasGeoMapLayerZ);
                log.error("Can not read map layer file %s %s", hasGeoMapLayerZ, e);
            }
        } else if (FileUtils.getFileExt(hasGeoMapLayerZ).equalsIgnoreCase("bil")) {
            // Example: the map layer "dem.bil" needs a map layer file named "dem.hdr" next to it.
            final String hdrFileName = FileUtils.getPathWithOtherExtension(hasGeoMapLayerZ, "hdr");
            final ConfigFile hdrFile = mapLayerFiles.get(hdrFileName);
            if (hdrFile == null) {
                log.error("Can not find map layer file %s", hdrFileName);
                return null;

            }
            try {
                // The header bytes are placed in an in-memory directory under the header's name,
                // so the bil parser can find the header through the configuration storage instead
                // of the local file system.
                final Map<CharSequence, byte[]> virtualInputDir = new HashMap<>();
                try (FastBufferedInputStream inputStream = hdrFile.createInputStream()) {
                    CollectionUtils.extend(virtualInputDir, hdrFileName, inputStream.readAllBytes());
                }
                final PiBilParser piBilParser = new PiBilParser();
                piBilParser.setVirtualInputDir(IOUtils.createVirtualInputDir(virtualInputDir));
                try (FastBufferedInputStream inputStream = mapLayerFile.createInputStream()) {
                    return CoverageUtils.read(inputStream, hasGeoMapLayerZ, piBilParser, GeoDatum.WGS_1984);
                }
            } catch (IOException e) {
                markCorrupt(mapLayerResources, hasGeoMapLayerZ);
                log.error("Can not read map layer file %s %s", hasGeoMapLayerZ, e);
            }
        } else {
            log.error("Config.Error: Unsupported coverage map layer file format %s", hasGeoMapLayerZ);
        }
        return null;
    }

    @Nullable
    private static Geometry createFromCaster(IrregularGridComplexType irregularGridComplexType,
                                             MapLayerResources mapLayerResources,
                                             ConfigFile gridsFile,
                                             ObjectCounter<ConfigFile> configFileCounter,
                                             List<Box<String, Throwable>> errors) throws Exception {
        // parse irregular grid specifics
        final IrregularGridComplexTypeSequence irregularGridComplexTypeSequence = irregularGridComplexType.getIrregularGridComplexTypeSequence();
        // Rows and columns are -1 when the optional rows/columns element is absent, which the
        // builders below treat as not configured.
        int rows = irregularGridComplexTypeSequence == null ? -1 : irregularGridComplexTypeSequence.getRows();
        int columns = irregularGridComplexTypeSequence == null ? -1 : irregularGridComplexTypeSequence.getColumns();

        // Sources are tried in a fixed order: ESRI shape file, CSV file, NetCDF file, and finally
        // cell centres listed inline in the configuration.
        final IrregularGridComplexTypeChoice irregularGridComplexTypeChoice = irregularGridComplexType.getIrregularGridComplexTypeChoice();

        // create geometry from different sources (esri shape, csv, netcdf, cell centres)
        if (irregularGridComplexTypeChoice.getEsriShapeFile() != null) {
            return createFromEsriShapeFile(irregularGridComplexType, mapLayerResources, gridsFile, configFileCounter, errors, rows, columns, irregularGridComplexTypeChoice);
        } else if (irregularGridComplexTypeChoice.getCsvFile() != null) {
            return createFromCsvFile(irregularGridComplexType, mapLayerResources, gridsFile, configFileCounter, errors, rows, columns, irregularGridComplexTypeChoice);
        } else if (irregularGridComplexTypeChoice.getNetcdfFile() != null) {
            return recreateFromNetcdfFile(irregularGridComplexType, mapLayerResources, gridsFile, errors, rows, columns, irregularGridComplexTypeChoice);
        } else {
            final IrregularGridComplexTypeChoiceSequence irregularGridComplexTypeChoiceSequence = irregularGridComplexTypeChoice.getIrregularGridComplexTypeChoiceSequence();
            // Inline cell centres are all read in this single configured geo datum.
            GeoDatum geoDatum = GeoDatum.get(irregularGridComplexTypeChoiceSequence.getGeoDatum());
            assert geoDatum != null;
            final GeoPoint[] cellCentres = GeoCastorUtils.createGeoPointsFromCastor(irregularGridComplexTypeChoiceSequence.getCellCentre(), geoDatum);
            // With more than one row and more than one column, the centres are taken as a
            // structured quadrilateral grid, in the order given, from their x, y and z arrays.
            // Otherwise, including when rows and columns are not configured (-1), they become
            // scattered points.
            if(rows > 1 && columns > 1) {
            	return new QuadrilateralGridGeometry(rows, columns, geoDatum, GeoPointUtils.getXs(cellCentres), GeoPointUtils.getYs(cellCentres), GeoPointUtils.getZs(cellCentres), null, null, null);	
            }
            return new PointsGeometry(cellCentres).tryConvertToSmallPointsGeometry();
        }
    }
    
    /**
     * Builds an irregular grid from an ESRI shape source. For the attribute table it looks for
     * prefix.dbf, then prefix.dbz; for the shapes it looks for prefix.shp, then prefix.sll. It
     * fails only when neither kind of file exists, so either one alone is enough. Example: the
     * file "layers/cells.shp" gives the prefix "layers/cells" and first looks up
     * "layers/cells.dbf".
     */
    @Nullable
    private static Geometry createFromEsriShapeFile(IrregularGridComplexType irregularGridCastor,
                                                    MapLayerResources mapLayerResources,
                                                    ConfigFile gridsFile,
                                                    ObjectCounter<ConfigFile> configFileCounter,
                                                    List<Box<String, Throwable>> errors,
                                                    int rows, int columns,
                                                    IrregularGridComplexTypeChoice irregularGridComplexTypeChoice) throws Exception {
        final String fileName = irregularGridComplexTypeChoice.getEsriShapeFile().getFile();
        final String prefix = FileUtils.getPathWithoutExt(fileName);
        // A row or column count of exactly 1 describes scattered points. It is reported as a
        // configuration error and reset to -1, and loading goes on as if no counts had been
        // configured.
        if (rows == 1 || columns == 1) {
            errors.add(new Box<>(String.format("Config.Error: Don't configure the rows and columns for scattered points in shp/dbf file %s;%s.shp%n%s",
                    irregularGridCastor.getLocationId(), prefix, gridsFile), null));
            rows = -1;
            columns = -1;
        }
        GeoDatum geoDatum = GridGeometryParser.getGeoDatum(irregularGridComplexTypeChoice.getEsriShapeFile(), mapLayerResources, gridsFile);

        final ConfigFileSelection mapLayerFiles = mapLayerResources.getMapLayerFiles();
        final ConfigFile dbfFile = mapLayerResources.getMapLayerFiles().get(prefix + ".dbf");
        ConfigFile dbfOrDbzFile = dbfFile;
        if (dbfOrDbzFile == null) dbfOrDbzFile = mapLayerFiles.get(prefix + ".dbz");

        final ConfigFile shpFile = mapLayerResources.getMapLayerFiles().get(prefix + ".shp");
        ConfigFile shpOrSllFile = shpFile;
        if (shpOrSllFile == null) shpOrSllFile = mapLayerFiles.get(prefix + ".sll");

        //check if dbf or shp file exists
        if (dbfOrDbzFile == null && shpOrSllFile == null) {
            errors.add(new Box<>(String.format("Config.Error: Can not find shp/dbf file %s%n%s", fileName, gridsFile), null));
            return null;
        }
        // Shapes are only loaded when a shp or sll file exists. They are read as ISO-8859-1 text
        // with GMT times, and the parser gets null shapes when only the attribute table is
        // present.
        AttributedShapesResource attributedShapes = shpOrSllFile != null
                ? mapLayerResources.getShapesResource(
                fileName, geoDatum, StandardCharsets.ISO_8859_1, TimeZoneUtils.GMT, gridsFile)
                : null;

        GridGeometryParser parser = new GridGeometryParser(dbfOrDbzFile, attributedShapes, geoDatum,
                irregularGridComplexTypeChoice.getEsriShapeFile().getGridFileXYSequence(),
                irregularGridComplexTypeChoice.getEsriShapeFile().getGridFileZAreaLabelSequence(),
                irregularGridCastor.getLocationId(), rows, columns, gridsFile, errors);
        return parser.parse(configFileCounter);
    }

    /**
     * Builds an irregular grid from a CSV source through the same parser as shape files, with the
     * CSV file as the table and no shapes. Rows or columns of exactly 1 are reset to -1 in the
     * same way as for shape files.
     */
    @Nullable
    private static Geometry createFromCsvFile(IrregularGridComplexType irregularGridCastor,
                                              MapLayerResources mapLayerResources,
                                              ConfigFile gridsFile,
                                              ObjectCounter<ConfigFile> configFileCounter,
                                              List<Box<String, Throwable>> errors,
                                              int rows, int columns,
                                              IrregularGridComplexTypeChoice irregularGridComplexTypeChoice) throws Exception {
        final String fileName = irregularGridComplexTypeChoice.getCsvFile().getFile();
        if (rows == 1 || columns == 1) {
            errors.add(new Box<>(String.format("Config.Error: Don't configure the rows and columns for scattered points in csv file %s;%s%n%s",
                    irregularGridCastor.getLocationId(), fileName, gridsFile), null));
            rows = -1;
            columns = -1;
        }
        GeoDatum geoDatum = GridGeometryParser.getGeoDatum(irregularGridComplexTypeChoice.getCsvFile(), mapLayerResources, gridsFile);

        //check if csv exists
        final ConfigFile dbfFile = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(fileName, "csv"));
        if (dbfFile == null) {
            errors.add(new Box<>(String.format("Config.Error: Can not find csv file %s%n%s", fileName, gridsFile), null));
            return null;
        }
        GridGeometryParser parser = new GridGeometryParser(dbfFile, null, geoDatum,
                irregularGridComplexTypeChoice.getCsvFile().getGridFileXYSequence(),
                irregularGridComplexTypeChoice.getCsvFile().getGridFileZAreaLabelSequence(),
                irregularGridCastor.getLocationId(), rows, columns, gridsFile, errors);
        return parser.parse(configFileCounter);
    }

    /**
     * Builds an unstructured grid from the NetCDF map layer file whose path is the configured name
     * with extension nc. Configured rows or columns are reported as a configuration error but
     * otherwise ignored, and the geometry is still built. A missing file is recorded and gives
     * null.
     */
    @Nullable
    private static Geometry recreateFromNetcdfFile(IrregularGridComplexType irregularGridCastor, MapLayerResources mapLayerResources, ConfigFile gridsFile, List<Box<String, Throwable>> errors, int rows, int columns, IrregularGridComplexTypeChoice irregularGridComplexTypeChoice) {
        final GridNetcdfFileComplexType netcdfFileCastor = irregularGridComplexTypeChoice.getNetcdfFile();
        final String fileName = netcdfFileCastor.getFile();
        if (rows > 0 || columns > 0) {
            errors.add(new Box<>(String.format("Config.Error: Do not configure rows and columns for unstructured grids in a NetCDF file %s;%s%n%s",
                    irregularGridCastor.getLocationId(), fileName, gridsFile), null));
        }

        final ConfigFile ncFile = mapLayerResources.getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(fileName, "nc"));
        if (ncFile == null) {
            errors.add(new Box<>(String.format("Config.Error: Cannot find NetCDF file %s%n%s", fileName, gridsFile), null));
            return null;
        }

        return recreateFromNetcdfFile(gridsFile, errors, netcdfFileCastor.getGridNetcdfFileSequence(), ncFile);
    }

    /**
     * Builds the geometry from the NetCDF settings. A mesh topology variable takes precedence over
     * a location index set variable. With a mesh, an optional decomposition selects one spatial
     * subdomain: -1 when no selector is given, a fixed number, or a number taken from the file
     * name. Thread death and Interruption are rethrown so that cancellation reaches the pool.
     * Every other failure, including an invalid schema choice, is recorded in errors and gives
     * null.
     */
    @Nullable
    private static NetcdfUnstructuredGridGeometry recreateFromNetcdfFile(ConfigFile gridsFile, List<Box<String, Throwable>> errors, GridNetcdfFileSequence gridNetcdfFileSequence, ConfigFile ncFile) {
        try {
            final GeoDatum geoDatum = gridNetcdfFileSequence.getGeoDatum() == null ? null :
                    GeoDatum.get(gridNetcdfFileSequence.getGeoDatum());
            final String zVariableName = gridNetcdfFileSequence.getZVariableName();
            final GridNetcdfFileSequenceChoice meshingChoice = gridNetcdfFileSequence.getGridNetcdfFileSequenceChoice();
            if (meshingChoice.getGridNetcdfFileSequenceChoiceSequence() != null) {
                final GridNetcdfFileSequenceChoiceSequence meshingSequence = meshingChoice.getGridNetcdfFileSequenceChoiceSequence();
                final GridNetcdfFileSequenceChoiceSequenceSequence decompositionSequence = meshingSequence.getGridNetcdfFileSequenceChoiceSequenceSequence();
                final String spatialSubdomainNumberVariable = decompositionSequence == null ? null : decompositionSequence.getSpatialSubdomainNumberVariable();
                final GridNetcdfFileSequenceChoiceSequenceSequenceChoice selectorChoice = decompositionSequence == null ? null : decompositionSequence.getGridNetcdfFileSequenceChoiceSequenceSequenceChoice();
                final int spatialSubdomainNumber;
                if (selectorChoice == null) {
                    spatialSubdomainNumber = -1;
                } else if (selectorChoice.hasVisibleSpatialSubdomainNumber()) {
                    spatialSubdomainNumber = selectorChoice.getVisibleSpatialSubdomainNumber();
                } else {
                    // The pattern must match the NetCDF file name and have exactly one capture
                    // group holding an integer. Example: the pattern _(\d+)_map\.nc on
                    // "model_3_map.nc" selects subdomain 3.
                    final Pattern pattern;
                    try {
                        pattern = Pattern.compile(selectorChoice.getVisibleSpatialSubdomainNumberFileNamePattern());
                    } catch (Exception e) {
                        throw new Exception("invalid visibleSpatialSubdomainNumberFileNamePattern %s".formatted(selectorChoice.getVisibleSpatialSubdomainNumberFileNamePattern()));
                    }
                    final Matcher matcher = pattern.matcher(ncFile.getName());
                    if (!matcher.find() || matcher.groupCount() != 1) {
                        throw new Exception("invalid visibleSpatialSubdomainNumberFileNamePattern %s, one group required".formatted(selectorChoice.getVisibleSpatialSubdomainNumberFileNamePattern()));
                    }
                    final String str = matcher.group(1);
                    try {
                        spatialSubdomainNumber = TextUtils.parseInt(str);
                    } catch (NumberFormatException e) {
                        throw new Exception("Invalid visibleSpatialSubdomainNumberFileNamePattern %s for file name %s".formatted(selectorChoice.getVisibleSpatialSubdomainNumberFileNamePattern(), ncFile.getName()));
                    }
                }
                return new NetcdfUnstructuredGridGeometry(ncFile,
                        meshingSequence.getMeshTopologyVariableName(),
                        meshingSequence.getStaggerLocation().toString(), geoDatum, zVariableName,
                        spatialSubdomainNumberVariable, spatialSubdomainNumber, ncFile.getOriginalFileName());
            } else if (meshingChoice.getLocationIndexSetVariableName() != null) {
                return new NetcdfUnstructuredGridGeometry(ncFile,
                        meshingChoice.getLocationIndexSetVariableName(), geoDatum,
                        zVariableName, ncFile.getOriginalFileName());
            } else {
                throw new IllegalArgumentException("Invalid choice in schema.");
            }
        } catch (ThreadDeath | Interruption e) {
            throw e;
        } catch (Throwable e) {
            errors.add(new Box<>(String.format("Config.Error: %s%n%s", e.getMessage(), gridsFile), e));
            return null;
        }
    }

    /**
     * Writes every location's grid geometry valid at msDate as dBase plus shape files named after
     * the location id in outputDir. Locations without a geometry are skipped, and so are
     * rectangular grids. A failure for one location is logged and does not stop the others.
     */
    public static void exportToShapeFiles(Locations locations, File outputDir, Charset charset, final long msDate) {
        Arguments.require.notNull(outputDir).notNull(charset);
        locations.forEach(element -> {
            final Location location = element;
            final Geometry geometry = location.getGridGeometry(msDate);
            if (geometry == null) return;
            if (geometry.getType().isRectangularGrid()) return;
            try {
                exportToShapeFile(new File(outputDir, location.getId() + ".dbf"), geometry, charset);
            } catch (Exception e) {
                log.error(e);
            }
        });
    }

    /**
     * Writes without values, with X and Y columns, without polygons for grid types, and in the
     * geometry's own datum. The file argument is the output path; its extension is replaced by dbf
     * for the table and used as given for the shapes.
     */
    public static void exportToShapeFile(File directory, Geometry geometry, Charset charset) throws Exception {
        exportToShapeFile(directory, geometry, null, false, charset);
    }

    private static void exportToShapeFile(File shapeFileName, Geometry geometry, @Nullable float[] values,
                                          boolean exportPolygons, Charset charset) throws Exception {
        exportToShapeFile(shapeFileName, geometry, values, exportPolygons, charset, geometry.getGeoDatum());
    }

    private static void exportToShapeFile(File shpFile, Geometry geometry, @Nullable float[] values,
                                          boolean exportPolygons, Charset charset, GeoDatum geoDatum) throws Exception {
        exportToShapeFile(shpFile, geometry, values, exportPolygons, true, charset, geoDatum, null, Properties.NONE, java.util.Collections.emptyMap());
    }

    /**
     * Writes the dBase table first and the shapes second. Rows follow the geometry's point order,
     * so the table and the shapes line up. The Z column is only added when z holds a non-NaN value
     * and not every z equals the first: z [1, 1, 1] adds no Z column, while [1, 2] does. A VALUE
     * column is only added for a non-empty values array, which must then hold at least one value
     * per point. Shapes are converted from the geometry's datum to targetDatum, which defaults to
     * the source datum.
     */
    public static void exportToShapeFile(File shapeFileName, Geometry geometry, @Nullable float[] values,
                                         boolean exportPolygons, boolean exportXAndY, Charset charset, @Nullable GeoDatum targetDatum,
                                         @Nullable Metadata metadata, Properties properties, Map<String, String> propertyColumnNames) throws Exception {
        // fill x's and y's
        double[] xs = new double[geometry.size()];
        double[] ys = new double[geometry.size()];
        double[] zs = new double[geometry.size()];
        int pnt = 0;
        // pnt advances together with i, so xs, ys and zs hold one entry per geometry point in
        // index order.
        for (int i = 0, n = geometry.size(); i < n; i++) {
            xs[pnt] = geometry.getX(i);
            ys[pnt] = geometry.getY(i);
            zs[pnt] = geometry.getZ(i);
            pnt++;
        }

        // check if z values variates
        final boolean exportZ = DoubleArrayUtils.containsNonNaN(zs) && DoubleArrayUtils.count(zs, zs[0]) != zs.length;

        // check if values
        final boolean exportValues = values != null && values.length > 0;

        //write dbf
        File dbfFile = FileUtils.getFileWithOtherExtension(shapeFileName, "dbf");
        // Any existing dbf at the target path is deleted before the new table is written.
        FileUtils.deleteIfExists(dbfFile);
        try (DBaseFileWriter dBaseFileWriter = new DBaseFileWriter(dbfFile, charset, TimeZoneUtils.GMT)) {
            // The row count and every column are declared before writeHeader, and the rows follow
            // afterwards. Columns must be added in the same order in which the row values are then
            // set.
            dBaseFileWriter.setRows(geometry.size());

            DBaseColumn xColumn = null, yColumn = null, zColumn = null;
            if (exportXAndY) {
                // Column width and decimal count are derived from the values themselves, so the
                // numbers are written without losing digits, up to the 18-character limit the
                // helpers apply.
                xColumn = dBaseFileWriter.addNumericColumn("X", getMaximumFieldLength(xs), getMaximumNumberOfDecimals(xs));
                yColumn = dBaseFileWriter.addNumericColumn("Y", getMaximumFieldLength(ys), getMaximumNumberOfDecimals(ys));
                zColumn = exportZ ? dBaseFileWriter.addNumericColumn("Z", getMaximumFieldLength(zs), getMaximumNumberOfDecimals(zs)) : null;
            }

            // The VALUE column has a fixed width of 16 with 7 decimals; values are written as
            // floats.
            final DBaseColumn valueColumn = exportValues ? dBaseFileWriter.addNumericColumn("VALUE", 16, 7) : null;

            final DBaseColumn[] propertyColumns = addPropertyColumns(dBaseFileWriter, metadata, properties, propertyColumnNames);

            dBaseFileWriter.writeHeader();
            for (int i = 0, n = geometry.size(); i < n; i++) {
                if (exportXAndY) {
                    dBaseFileWriter.setDouble(xColumn, xs[i]);
                    dBaseFileWriter.setDouble(yColumn, ys[i]);
                    if (exportZ) dBaseFileWriter.setDouble(zColumn, zs[i]);
                }
                if (exportValues) dBaseFileWriter.setFloat(valueColumn, values[i]);
                setPropertyValues(dBaseFileWriter, propertyColumns, metadata, properties, propertyColumnNames);
                dBaseFileWriter.writeRow();
            }
            dBaseFileWriter.writeEndOfFileMark();
        } catch (Exception e) {
            // Any table-writing failure is rethrown with the shape file path, and in that case no
            // shape file is written.
            throw new Exception(String.format("Error writing shape file attributes for %s", shapeFileName), e);
        }
        // shape file should be in target datum
        final GeoDatum sourceDatum = geometry.getGeoDatum();

        // One shape per geometry point, kept in index order to match the table rows.
        GeoMultiPoint[] geoMultiPoints = GeoMultiPoint.clasz.newArray(geometry.size());
        final ShapeFileType shapeFileType;
        // Polygons are written when the geometry type has polygons and is either not a grid or
        // polygon export was requested; otherwise points are written at the cell coordinates.
        // getPolygon may fill the reusable editable polygon passed to it. That polygon is then
        // closed and copied to an immutable shape, because the same buffer is filled again on the
        // next loop pass.
        if (geometry.getType().hasPolygons() && (!geometry.getType().isGrid() || exportPolygons)) {
            EditableGeoMultiPoint polygon = new EditableGeoMultiPoint(4);
            shapeFileType = ShapeFileType.POLYGON;
            for (int i = 0; i < geoMultiPoints.length; i++) {
                final GeoMultiPoint geoMultiPoint = geometry.getPolygon(i, polygon);
                if (geoMultiPoint == polygon) {
                    polygon.closePolygon();
                    geoMultiPoints[i] = polygon.toImmutable();
                } else {
                    geoMultiPoints[i] = geoMultiPoint;
                }
            }
        } else {
            shapeFileType = ShapeFileType.POINT;
            for (int i = 0; i < geoMultiPoints.length; i++)
                geoMultiPoints[i] = new GeoSinglePoint(sourceDatum, xs[i], ys[i]);
        }

        // With no target datum the shapes stay in the geometry's own datum.
        targetDatum = targetDatum == null ? sourceDatum : targetDatum;
        ShapeFileWriter.write(shapeFileName, shapeFileType, new GeoMultiPoints(sourceDatum, geoMultiPoints).convert(targetDatum));
    }

    /**
     * Adds a character column for each metadata custom string attribute, using the key as column
     * name, followed by a column for each entry of propertyColumnNames, named by the entry value
     * and filled from the property named by the entry key. The property must exist and be of type
     * STRING. When metadata or its custom attributes are null, no columns are added at all,
     * including the property columns.
     */
    private static DBaseColumn[] addPropertyColumns(DBaseFileWriter dBaseFileWriter, @Nullable Metadata metadata,
                                                    Properties properties, Map<String, String> propertyColumnNames) throws Exception {
        if (metadata == null) return DBaseColumn.clasz.emptyArray();
        @Nullable
        Map<String, String> customStringAttributes = metadata.getCustomStringAttributes();
        if (customStringAttributes == null) return DBaseColumn.clasz.emptyArray();
        final DBaseColumn[] propertyColumns = new DBaseColumn[customStringAttributes.size() + propertyColumnNames.size()];
        int pnt = 0;
        // A metadata key longer than the writer's maximum column name length raises a
        // ConfigException, because the key is used directly as the column name.
        final int maxColumnLength = dBaseFileWriter.getMaxColumnNameLength();
        for (Map.Entry<String, String> entry : customStringAttributes.entrySet()) {
            final String key = entry.getKey();
            if (key.length() > maxColumnLength)
                throw new ConfigException(String.format("Shorten key %s for metadata to a length of %d", key, maxColumnLength), metadata);
            String value = entry.getValue();
            // The column width is taken from the single value that every row will hold. For UTF-8
            // tables the width is counted in encoded bytes, so "é" needs 2 rather than 1.
            int valueLength = dBaseFileWriter.getCharset() == StandardCharsets.UTF_8 ?
                    TextUtils.getUtfLen(value) :
                    value.length();
            propertyColumns[pnt++] = dBaseFileWriter.addCharacterColumn(key, valueLength);
        }
        for (Map.Entry<String, String> entry : propertyColumnNames.entrySet()) {
            final String key = entry.getKey();
            int index = properties.indexOf(key);
            if (index == -1) throw new Exception(String.format("Property %s not found", key));
            if (properties.getType(index) != PropertyType.STRING)
                throw new Exception(String.format("Only string Properties supported %s, %s", key, properties.getType(index)));
            String value = properties.getString(index);
            int valueLength = dBaseFileWriter.getCharset() == StandardCharsets.UTF_8 ?
                    TextUtils.getUtfLen(value) :
                    value.length();
            propertyColumns[pnt++] = dBaseFileWriter.addCharacterColumn(entry.getValue(), valueLength);
        }
        return propertyColumns;
    }

    /**
     * Fills the columns created by addPropertyColumns in the same order: metadata attributes
     * first, then property columns. This relies on both maps iterating the same way as in that
     * call. The same values go into every row, which is why the column widths could be taken from
     * these values. The asserts rest on the checks already made in addPropertyColumns.
     */
    private static void setPropertyValues(DBaseFileWriter dBaseFileWriter, DBaseColumn[] propertyColumns,
                                          @Nullable Metadata metadata, Properties properties, Map<String, String> propertyColumnNames) throws IOException {
        if (metadata == null) return;
        Map<String, String> customStringAttributes = metadata.getCustomStringAttributes();
        if (customStringAttributes == null) return;
        int pnt = 0;
        for (Map.Entry<String, String> entry : customStringAttributes.entrySet()) {
            dBaseFileWriter.setString(propertyColumns[pnt++], entry.getValue());
        }
        for (Map.Entry<String, String> entry : propertyColumnNames.entrySet()) {
            int index = properties.indexOf(entry.getKey());
            assert index != -1;
            assert properties.getType(index) == PropertyType.STRING;
            String value = properties.getString(index);
            dBaseFileWriter.setString(propertyColumns[pnt++], value);
        }
    }

    /**
     * Writes one X,Y line per geometry point after a header line, in the platform default charset.
     * Coordinates are written as floats with 0 decimals for datums in meters and 4 decimals
     * otherwise. The transaction is only committed after the last line has been written.
     */
    public static void exportToCsvFile(File csvFile, Geometry geometry) throws Exception {
        try (Transaction transaction = new Transaction();
             LineWriter writer = new LineWriter(csvFile, Charset.defaultCharset(), transaction)) {
            final String[] columns = new String[]{"X", "Y"};
            writer.writeLine(columns, ',');
            char[] buffer = new char[20];
            int precision = geometry.getGeoDatum().isUsingMeters() ? 0 : 4;
            for (int i = 0, n = geometry.size(); i < n; i++) {
                final double x = geometry.getX(i);
                final double y = geometry.getY(i);
                columns[0] = TextUtils.format((float) x, '.', 0, precision, buffer);
                columns[1] = TextUtils.format((float) y, '.', 0, precision, buffer);
                writer.writeLine(columns, ',');
            }
            transaction.commit();
        }
    }

    /**
     * Finds a dBase field width that fits every non-NaN value. Each value is formatted as a float
     * with up to 16 decimals. If the text contains an exponent, the value is formatted again
     * without decimals and 20 fraction digits are assumed. The result is the most integer digits
     * when there is no fraction, otherwise integer digits + 1 + fraction digits, capped at 18.
     * Example: if the values format as 123.5 and 7.25, the result is 3 + 1 + 2 = 6.
     */
    private static int getMaximumFieldLength(double[] xy) {
        int minimumDigitsBeforeComma = 1;
        int maximumDigitsAfterComma = 0;
        final char[] buffer = new char[50];
        for (double value : xy) {
            if (!Double.isNaN(value)) {
                int length = TextUtils.format(buffer, 0, (float) value, '.', 0, 16);
                if (CharArrayUtils.indexOf(buffer, 0, length, 'E') != -1) {
                    length = TextUtils.format(buffer, 0, (float) value, '.', 0, 0);
                    maximumDigitsAfterComma = 20;
                }
                int indexOfComma = CharArrayUtils.indexOf(buffer, 0, length, '.');
                minimumDigitsBeforeComma = Math.max(minimumDigitsBeforeComma, indexOfComma == -1 ? length : indexOfComma);
                maximumDigitsAfterComma = Math.max(maximumDigitsAfterComma, indexOfComma == -1 ? 0 : length - indexOfComma - 1);
            }
        }
        if (maximumDigitsAfterComma == 0)
            return minimumDigitsBeforeComma;
        else
            return Math.min(18, minimumDigitsBeforeComma + 1 + maximumDigitsAfterComma);
    }

    /**
     * Scans the values in the same way as getMaximumFieldLength and returns a decimal count that
     * fits the 18-character field. Example: 5 integer digits with 20 fraction digits would need 26
     * characters, so 18 - 5 - 1 = 12 decimals are returned; 3 integer and 2 fraction digits keep
     * 2.
     */
    private static int getMaximumNumberOfDecimals(double[] values) {
        char[] buf = new char[50];
        int digitsBeforeComma = 1;
        int decimalsAfterComma = 0;
        for (double value : values) {
            if (!Double.isNaN(value)) {
                int length = TextUtils.format(buf, 0, (float) value, '.', 0, 16);
                if (CharArrayUtils.indexOf(buf, 0, length, 'E') != -1) {
                    length = TextUtils.format(buf, 0, (float) value, '.', 0, 0);
                    decimalsAfterComma = 20;
                }
                int commaIndex = CharArrayUtils.indexOf(buf, 0, length, '.');
                digitsBeforeComma = Math.max(digitsBeforeComma, commaIndex == -1 ? length : commaIndex);
                decimalsAfterComma = Math.max(decimalsAfterComma, commaIndex == -1 ? 0 : length - commaIndex - 1);
            }
        }
        if (decimalsAfterComma == 0)
            return 0;
        else if (digitsBeforeComma + 1 + decimalsAfterComma <= 18)
            return decimalsAfterComma;
        else
            return 18 - digitsBeforeComma - 1;
    }

    /**
     * Describes a rectangular grid geometry as a regular grid element. The projection element is
     * chosen from the type of the datum's point factory, and its parameters are copied from it.
     * Datums with any other factory are written by name only. The cell sizes and the first cell
     * centre, which is point 0, follow after the projection.
     */
    private static RegularGridComplexType getRegularGridCastorObject(Geometry geometry, String locationId) {
        Arguments.require.notNullAnd(GeometryType::isRectangularGrid, geometry.getType());
        GeoDatum geoDatum = geometry.getGeoDatum();
        final RegularGridComplexType regularGridCastor = new RegularGridComplexType();
        regularGridCastor.setLocationId(locationId);
        final GridProjection gridProjection = new GridProjection();
        // Datums read from projection files are described by the projection file name, or
        // "unknown" when there is none.
        if (geoDatum.getGeoPointFactory() instanceof WktPointFactory) {
            gridProjection.setProjectionFile((TextUtils.defaultIfNull(((WktPointFactory) geoDatum.getGeoPointFactory()).getPrjFileName(), "unknown")));
        } else if (geoDatum.getGeoPointFactory() instanceof LambertConformalConicPointFactory) {
            final LambertConformalConicPointFactory factory = (LambertConformalConicPointFactory) geoDatum.getGeoPointFactory();
            final LambertConformalConicGeoDatumComplexType lambertConformalConicCastor = new LambertConformalConicGeoDatumComplexType();
            lambertConformalConicCastor.setFirstStandardParallelLatitude(factory.getFirstStandardParallelLatitude());
            lambertConformalConicCastor.setOriginLatitude(factory.getOrigin().getLatitude());
            lambertConformalConicCastor.setOriginLongitude(factory.getOrigin().getLongitude());
            lambertConformalConicCastor.setFirstStandardParallelLatitude(factory.getFirstStandardParallelLatitude());
            lambertConformalConicCastor.setSecondStandardParallelLatitude(factory.getSecondStandardParallelLatitude());
            gridProjection.setLambertConformalConic(lambertConformalConicCastor);
        } else if (geoDatum.getGeoPointFactory() instanceof AzimuthalEquidistantPointFactory) {
            final AzimuthalEquidistantPointFactory factory = (AzimuthalEquidistantPointFactory) geoDatum.getGeoPointFactory();
            final AzimuthalEquidistantGeoDatumComplexType azimuthalEquidistantCastor = new AzimuthalEquidistantGeoDatumComplexType();
            azimuthalEquidistantCastor.setOriginLatitude(factory.getOrigin().getLatitude());
            azimuthalEquidistantCastor.setOriginLongitude(factory.getOrigin().getLongitude());
            azimuthalEquidistantCastor.setEarthRadiusChoice(createEarthRadiusChoice(factory.getEquatorRadius(), factory.getPoleRadius()));
            gridProjection.setAzimuthalEquidistant(azimuthalEquidistantCastor);
        } else if (geoDatum.getGeoPointFactory() instanceof LambertAzimuthalEqualAreaPointFactory) {
            final LambertAzimuthalEqualAreaPointFactory factory = (LambertAzimuthalEqualAreaPointFactory) geoDatum.getGeoPointFactory();
            final LambertAzimuthalEqualAreaGeoDatumComplexType lambertAzimuthalEqualAreaCastor = new LambertAzimuthalEqualAreaGeoDatumComplexType();
            lambertAzimuthalEqualAreaCastor.setOriginLatitude(factory.getOrigin().getLatitude());
            lambertAzimuthalEqualAreaCastor.setOriginLongitude(factory.getOrigin().getLongitude());
            lambertAzimuthalEqualAreaCastor.setEarthRadius(factory.getEquatorRadius());
            gridProjection.setLambertAzimuthalEqualArea(lambertAzimuthalEqualAreaCastor);
        } else if (geoDatum.getGeoPointFactory() instanceof AlbersEqualAreaPointFactory) {
            final AlbersEqualAreaPointFactory factory = (AlbersEqualAreaPointFactory) geoDatum.getGeoPointFactory();
            final AlbersEqualAreaGeoDatumComplexType albersEqualArea = new AlbersEqualAreaGeoDatumComplexType();
            albersEqualArea.setOriginLatitude(factory.getOrigin().getLatitude());
            albersEqualArea.setOriginLongitude(factory.getOrigin().getLongitude());
            albersEqualArea.setEarthRadiusChoice(createEarthRadiusChoice(factory.getEquatorRadius(), factory.getPoleRadius()));
            albersEqualArea.setStandardParallel1(factory.getStandardParallel1());
            albersEqualArea.setStandardParallel2(factory.getStandardParallel2());
            gridProjection.setAlbersEqualArea(albersEqualArea);
        } else if (geoDatum.getGeoPointFactory() instanceof MercatorPointFactory) {
            final MercatorPointFactory factory = (MercatorPointFactory) geoDatum.getGeoPointFactory();
            final MercatorGeoDatumComplexType mercator = new MercatorGeoDatumComplexType();
            mercator.setStandardParallelLatitude(factory.getStandardParallelLatitude());
            mercator.setOriginLongitude(factory.getOriginLongitude());
            gridProjection.setMercator(mercator);
        } else if (geoDatum.getGeoPointFactory() instanceof TransverseMercatorPointFactory) {
            final TransverseMercatorPointFactory factory = (TransverseMercatorPointFactory) geoDatum.getGeoPointFactory();
            final TransverseMercatorGeoDatumComplexType transverseMercator = new TransverseMercatorGeoDatumComplexType();
            transverseMercator.setOriginLatitude(factory.getOrigin().getLatitude());
            transverseMercator.setOriginLongitude(factory.getOrigin().getLongitude());
            transverseMercator.setScaleFactorAtOrigin(factory.getScale());
            gridProjection.setTransverseMercator(transverseMercator);
        } else if (geoDatum.getGeoPointFactory() instanceof GeostationarySatelliteViewPointFactory) {
            final GeostationarySatelliteViewPointFactory factory = (GeostationarySatelliteViewPointFactory) geoDatum.getGeoPointFactory();
            final GeostationarySatelliteViewGeoDatumComplexType geostationarySatelliteView = new GeostationarySatelliteViewGeoDatumComplexType();
            geostationarySatelliteView.setCentralMeridian(factory.getCentralMeridian());
            gridProjection.setGeostationarySatelliteView(geostationarySatelliteView);
        } else if (geoDatum.getGeoPointFactory() instanceof RotatedPolePointFactory) {
            final RotatedPolePointFactory factory = (RotatedPolePointFactory) geoDatum.getGeoPointFactory();
            final LatLongComplexType latLongComplexTypeNorthPole = new LatLongComplexType();
            // The rotated north pole is used when it is known; otherwise the rotated south pole is
            // written. The one LatLong object serves for either pole.
            final GeoPoint northPole = factory.getRotatedNorthPole();
            final GeoPoint southPole = factory.getRotatedSouthPole();
            if (northPole != null) {
                latLongComplexTypeNorthPole.setLatitude(northPole.getLatitude());
                latLongComplexTypeNorthPole.setLongitude(northPole.getLongitude());
                gridProjection.setRotatedNorthPole(latLongComplexTypeNorthPole);
            } else {
                latLongComplexTypeNorthPole.setLatitude(southPole.getLatitude());
                latLongComplexTypeNorthPole.setLongitude(southPole.getLongitude());
                gridProjection.setRotatedSouthPole(latLongComplexTypeNorthPole);
            }
        } else if (geoDatum.getGeoPointFactory() instanceof PolarStereographicPointFactory) {
            final PolarStereographicPointFactory factory = (PolarStereographicPointFactory) geoDatum.getGeoPointFactory();
            final PolarStereographicGeoDatumComplexType polarStereographicComplexType = new PolarStereographicGeoDatumComplexType();
            polarStereographicComplexType.setEquatorRadius(factory.getEquatorRadius());
            polarStereographicComplexType.setPoleRadius(factory.getPoleRadius());
            polarStereographicComplexType.setOriginLatitude(factory.getOrigin().getLatitude());
            polarStereographicComplexType.setOriginLongitude(factory.getOrigin().getLongitude());
            polarStereographicComplexType.setEquatorRadius(factory.getEquatorRadius());
            PolarStereographicGeoDatumComplexTypeChoice polarStereographicChoice = new PolarStereographicGeoDatumComplexTypeChoice();
            // The true scaling latitude is written when it is known; otherwise the scale at origin
            // is written.
            if (Double.isNaN(factory.getTrueScalingLat())) {
                // True scaling latitude is NaN, so the scale at origin is known.
                polarStereographicChoice.setScaleAtOrigin(factory.getScaleAtOrigin());
            } else {
                polarStereographicChoice.setTrueScalingLatitude(factory.getTrueScalingLat());
            }
            polarStereographicComplexType.setPolarStereographicGeoDatumComplexTypeChoice(polarStereographicChoice);
            polarStereographicComplexType.setPoleRadius(factory.getPoleRadius());
            gridProjection.setPolarStereographic(polarStereographicComplexType);
        } else {
            gridProjection.setGeoDatum(geometry.getGeoDatum().getName());
        }
        regularGridCastor.setGridProjection(gridProjection);
        regularGridCastor.setColumns(geometry.getCols());
        regularGridCastor.setRows(geometry.getRows());

        final RegularGridComplexTypeChoice choice = new RegularGridComplexTypeChoice();
        regularGridCastor.setRegularGridComplexTypeChoice(choice);
        final GridFirstCellCenterAndCellSize gridFirstCellCenterAndCellSize = new GridFirstCellCenterAndCellSize();
        gridFirstCellCenterAndCellSize.setFirstCellCenter(GeoCastorUtils.createCastorGeoPoint(GeometryUtils.getPoint(geometry, 0)));

        final GridFirstCellCenterAndCellSizeChoice xCellSize = new GridFirstCellCenterAndCellSizeChoice();
        // A regular grid type, or columns that all have the same width, gives a single xCellSize.
        // Otherwise every column width is listed. Example: widths [10, 10, 10] on a rectangular
        // grid still give xCellSize 10.
        if (geometry.getType() != GeometryType.REGULAR_GRID && !isColumnWidthConstant(geometry)) {
            for (int i = 0, n = geometry.getCols(); i < n; i++)
                xCellSize.addColumnWidth(geometry.getColumnWidth(i));
        } else {
            xCellSize.setXCellSize(geometry.getColumnWidth(0));
        }
        gridFirstCellCenterAndCellSize.setGridFirstCellCenterAndCellSizeChoice(xCellSize);

        final GridFirstCellCenterAndCellSizeChoice2 yCellSize = new GridFirstCellCenterAndCellSizeChoice2();
        // Row heights follow the same rule as column widths: listed only for a non-regular grid
        // whose rows differ in height.
        if (geometry.getType() != GeometryType.REGULAR_GRID && !isRowHeightConstant(geometry)) {
            for (int i = 0, n = geometry.getRows(); i < n; i++)
                yCellSize.addRowHeight(geometry.getRowHeight(i));
        } else {
            yCellSize.setYCellSize(geometry.getRowHeight(0));
        }
        gridFirstCellCenterAndCellSize.setGridFirstCellCenterAndCellSizeChoice2(yCellSize);
        choice.setGridFirstCellCenterAndCellSize(gridFirstCellCenterAndCellSize);
        regularGridCastor.setRegularGridComplexTypeChoice(choice);
        return regularGridCastor;
    }

    /**
     * Equal radii, as for a sphere, give a single earthRadius; different equator and pole radii
     * are written as a pair.
     */
    private static EarthRadiusChoice createEarthRadiusChoice(double equatorRadius, double poleRadius) {
        EarthRadiusChoice radiusChoice = new EarthRadiusChoice();
        if (equatorRadius == poleRadius) {
            radiusChoice.setEarthRadius(equatorRadius);
        } else {
            EarthRadiusChoiceSequence radiusChoiceSequence = new EarthRadiusChoiceSequence();
            radiusChoiceSequence.setEquatorRadius(equatorRadius);
            radiusChoiceSequence.setPoleRadius(poleRadius);
            radiusChoice.setEarthRadiusChoiceSequence(radiusChoiceSequence);
        }
        return radiusChoice;
    }

    /**
     * Describes a geometry as an irregular grid element. Rows and columns are only set for grid
     * types. NetCDF unstructured grids refer to their own file. Point sets and grids get a CSV
     * source, and polygon geometries that are not grids get a shape source. The CSV and shape
     * sources use placeholder file names and read the coordinates from the %X% and %Y% columns.
     */
    private static IrregularGridComplexType getIrregularGridCastorObject(Geometry geometry, String locationId) {
        final IrregularGridComplexType irregular = new IrregularGridComplexType();
        irregular.setLocationId(locationId);

        //set rows and columns
        final GeometryType type = geometry.getType();
        if (type.isGrid()) {
            final IrregularGridComplexTypeSequence irregularGridComplexTypeSequence = new IrregularGridComplexTypeSequence();
            irregularGridComplexTypeSequence.setRows(geometry.getRows());
            irregularGridComplexTypeSequence.setColumns(geometry.getCols());
            irregular.setIrregularGridComplexTypeSequence(irregularGridComplexTypeSequence);
        }

        final GridFileXYSequence xySequence = new GridFileXYSequence();
        xySequence.setX("%X%");
        xySequence.setY("%Y%");

        final IrregularGridComplexTypeChoice choice = new IrregularGridComplexTypeChoice();
        if (geometry instanceof NetcdfUnstructuredGridGeometry) {
            choice.setNetcdfFile(getNetcdfUnstructuredGridGeometry((NetcdfUnstructuredGridGeometry) geometry));
        } else if (!type.hasPolygons() || type.isGrid()) {
            final GridCsvFileComplexType grid = new GridCsvFileComplexType();
            final GridCsvFileComplexTypeChoice geoDatum = new GridCsvFileComplexTypeChoice();
            geoDatum.setGeoDatum(geometry.getGeoDatum().getName());
            grid.setGridCsvFileComplexTypeChoice(geoDatum);
            grid.setFile("your csv file with xy coordinates.csv");
            grid.setGridFileXYSequence(xySequence);
            choice.setCsvFile(grid);
        } else {
            final GridShapeFileComplexType grid = new GridShapeFileComplexType();
            final GridShapeFileComplexTypeChoice geoDatum = new GridShapeFileComplexTypeChoice();
            geoDatum.setGeoDatum(geometry.getGeoDatum().getName());
            grid.setGridShapeFileComplexTypeChoice(geoDatum);
            grid.setFile("your shape file with cell contours.shp");
            grid.setGridFileXYSequence(xySequence);
            choice.setEsriShapeFile(grid);
        }
        irregular.setIrregularGridComplexTypeChoice(choice);
        return irregular;
    }

    /**
     * Describes an unstructured NetCDF geometry by its file name and geo datum. It sets both the
     * location index set variable and a mesh topology sequence with an empty decomposition. When
     * such XML is read back through recreateFromNetcdfFile, the mesh topology sequence is checked
     * first and takes precedence.
     */
    private static GridNetcdfFileComplexType getNetcdfUnstructuredGridGeometry(NetcdfUnstructuredGridGeometry geometry) {
        final GridNetcdfFileComplexType netcdfComplexType = new GridNetcdfFileComplexType();
        netcdfComplexType.setFile(geometry.getNetcdfFileName());

        final GridNetcdfFileSequence netcdfFileSequence = new GridNetcdfFileSequence();
        netcdfComplexType.setGridNetcdfFileSequence(netcdfFileSequence);

        netcdfFileSequence.setGeoDatum(geometry.getGeoDatum().toString());

        final GridNetcdfFileSequenceChoice locationIndexSetChoice = new GridNetcdfFileSequenceChoice();
        locationIndexSetChoice.setLocationIndexSetVariableName(geometry.getLocationIndexSetVariableName());
        netcdfFileSequence.setGridNetcdfFileSequenceChoice(locationIndexSetChoice);

        final GridNetcdfFileSequenceChoiceSequence meshTopologySequence = new GridNetcdfFileSequenceChoiceSequence();
        locationIndexSetChoice.setGridNetcdfFileSequenceChoiceSequence(meshTopologySequence);

        meshTopologySequence.setMeshTopologyVariableName(geometry.getMeshTopologyVariableName());

        final GridNetcdfFileSequenceChoiceSequenceSequence decompositionSequence = new GridNetcdfFileSequenceChoiceSequenceSequence();
        meshTopologySequence.setGridNetcdfFileSequenceChoiceSequenceSequence(decompositionSequence);

        final GridNetcdfFileSequenceChoiceSequenceSequenceChoice decompositionChoice = new GridNetcdfFileSequenceChoiceSequenceSequenceChoice();
        decompositionSequence.setGridNetcdfFileSequenceChoiceSequenceSequenceChoice(decompositionChoice);
        return netcdfComplexType;
    }

    /**
     * Compares every width with the first using exact equality; a single column counts as
     * constant.
     */
    private static boolean isColumnWidthConstant(Geometry geometry) {
        final double xSize = geometry.getColumnWidth(0);
        for (int i = 1, n = geometry.getCols(); i < n; i++)
            if (xSize != geometry.getColumnWidth(i)) return false;
        return true;
    }

    /**
     * Compares every height with the first using exact equality; a single row counts as constant.
     */
    private static boolean isRowHeightConstant(Geometry geometry) {
        final double ySize = geometry.getRowHeight(0);
        for (int i = 1, n = geometry.getRows(); i < n; i++)
            if (ySize != geometry.getRowHeight(i)) return false;
        return true;
    }

    /**
     * Collects the distinct coverage geometries of all time series in order of first appearance
     * and renders them as grids XML. Each geometry is paired with the location id of the series
     * where it first appears. A repeated geometry adds no location, so the two arrays stay aligned
     * by index. Distinctness relies on the geometries' equals and hashCode.
     */
    public static String getGridsXmlFromTimeSeries(TimeSeriesArrays<?> timeSeriesList) {
        final LinkedHashSet<Geometry> gridGeometries = new LinkedHashSet<>();
        final ArrayBuilder<String> locationBuilder = Clasz.strings.newArrayBuilder();
        timeSeriesList.forEach(arrayElement -> {
            final TimeSeriesArray timeSeriesArray = arrayElement;
            for (int i = 0, n = timeSeriesArray.size(); i < n; i++) {
                final Coverage coverage = timeSeriesArray.getCoverage(i);
                if (coverage == null || !gridGeometries.add(coverage.getGeometry())) continue;
                locationBuilder.add(timeSeriesArray.getHeader().getLocationId());
            }
        });
        return getGridGeometryXml(Geometry.clasz.newArrayFrom(gridGeometries), locationBuilder.build());
    }

    public static String getGridGeometryXml(Geometry geometry) {
        // A single geometry is written with the location id "unknown".
        return getGridGeometryXml(new Geometry[]{geometry}, new String[]{"unknown"});
    }

    /**
     * geometries and locationIds are parallel arrays, matched by index. Regular grid types become
     * regular elements and every other geometry an irregular element. The XML is produced with
     * root "grids" and schema "grids.xsd". Namespace prefixes ns1: through ns19: are then removed
     * from the text, and any failure is rethrown unchecked.
     */
    public static String getGridGeometryXml(Geometry[] geometries, String[] locationIds) {
        final GridsComplexType gridsCastor = new GridsComplexType();
        // create castor grid objects
        for (int i = 0; i < geometries.length; i++) {
            final Geometry geometry = geometries[i];
            final GridsComplexTypeItem gridCastor = new GridsComplexTypeItem();
            if (geometry.getType().isRegularGrid()) {
                gridCastor.setRegular(getRegularGridCastorObject(geometry, locationIds[i]));
            } else {
                gridCastor.setIrregular(getIrregularGridCastorObject(geometry, locationIds[i]));
            }
            gridsCastor.addGridsComplexTypeItem(gridCastor);
        }
        // write xml
        try {
            String castorXml = CastorUtils.getXmlText(gridsCastor, "grids", "grids.xsd");
            for (int i = 1; i < 20; i++) {
                castorXml = TextUtils.replaceAll(castorXml, "ns%d:".formatted(i), "");
            }
            return castorXml;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Records the error for output at the end of initGridGeometries instead of logging it at once.
     * Because the list is synchronized, this may be called from the worker threads as well as from
     * load.
     */
    private void logError(String message, Throwable throwable) {
        errors.add(new Box<>(message, throwable));
    }
}
