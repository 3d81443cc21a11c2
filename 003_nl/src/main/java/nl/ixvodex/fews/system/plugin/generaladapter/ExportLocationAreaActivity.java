/*
 * Builds one 0/1 coverage per selected polygon location on the grid of a configured grid location,
 * and writes them together as a map stack or ASCII grid export file. The locations are the task's
 * location selection narrowed to the configured polygon location set. When that result is empty,
 * run returns before building coverages and nothing is written. Each coverage marks with 1 the
 * grid cells the polygon's area index map points at, leaves 0 elsewhere, and is stored at one
 * fixed time, YEAR2000. The file is serialized with 8 bits and 0 decimals.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.castor.ExportLocationAreaActivityComplexType;
import nl.ixvodex.fews.castor.types.GridFormatEnumStringType;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackSerializer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.AreaIndexMapFactory;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ExportLocationAreaActivity is an export activity that exports polygon locations to files. The output file
 * can be a map stack file, where each polygon coverage is stored in a seperate map stack time series, or
 * an ascii grid file, where each location is stored in a seperate sparse ascii grid file.
 *
 *
 */
public class ExportLocationAreaActivity extends ExportActivity {

    private static final Logger log = LogManager.getLogger();

    /**
     * Raw configured name; getExportFile resolves it through the general adapter on each call.
     */
    private final String exportFileName;
    private final PiGridFileType gridFormatType;
    /**
     * True only for the ASCII_LLCORNER format, which is written as plain ASCII with corner
     * coordinates.
     */
    private final boolean asciiUseCornerCoordinate;
    private final TaskProperties taskProperties;
    private final String gridLocationId;
    private final GeneralAdapter generalAdapter;
    private final String locationSetId;

    public ExportLocationAreaActivity(ExportLocationAreaActivityComplexType locationActivityCastor, GeneralAdapter generalAdapter) throws Exception {
        super(locationActivityCastor.getDescription(), generalAdapter);
        taskProperties = generalAdapter.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        exportFileName = locationActivityCastor.getExportFile();
        this.generalAdapter = generalAdapter;

        GridFormatEnumStringType gridFormat = locationActivityCastor.getGridFormat();
        if (gridFormat.equals(GridFormatEnumStringType.ASCII_LLCORNER)){
            gridFormatType = PiGridFileType.ASCII;
            asciiUseCornerCoordinate = true;
        } else {
            // Other formats are looked up by their text; an unknown text yields null and fails
            // just below.
            gridFormatType = PiGridFileType.get(gridFormat.toString());
            asciiUseCornerCoordinate = false;
        }
        if (gridFormatType == null)
            throw new GeneralAdapterException("Unknown gridType configured : " + gridFormat);
        gridLocationId = locationActivityCastor.getGridLocationId();
        locationSetId = locationActivityCastor.getPolygonLocationSetId();
    }

    /**
     * The location set id must exist, even when the task has no location selection. No selection
     * gives Location.NONE, and selected ids that match no location are ignored. The result keeps
     * only set members that are also selected: selection {A, B, X} with set {A, C} gives {A}.
     */
    private Locations getSelectedLocations() throws GeneralAdapterException {
        RegionConfig regionConfig = generalAdapter.getTaskRunDescriptor().getRunTime().getRegionConfig();
        LocationSet locationSet = regionConfig.getLocationSets().get(locationSetId);
        if (locationSet == null) {
            throw new GeneralAdapterException("No valid location set " + locationSetId + " in " + getClass().getSimpleName() + " for " + locationSetId);
        }

        String[] ids = taskProperties.getLocationSelection();
        if (ids == null || ids.length == 0)
            return Location.NONE;

        Set<Location> selection = new HashSet<>();
        RegionLocations locations = regionConfig.getLocations();
        for (String id : ids) {
            Location location = locations.get(id);
            if (location != null)
                selection.add(location);
        }

        return locationSet.retainAll(selection);
    }

    @Override
    public void run() throws Exception {

        File exportFile = getExportFile();
        // The directory is created before the grid and selection checks, so it can exist even when
        // no file is written.
        generalAdapter.ensureDirExists(exportFile.getParentFile());

        Location locationGrid = generalAdapter.getRegionConfig().getLocations().get(gridLocationId);
        if (locationGrid == null) {
            throw new GeneralAdapterException("No valid location " + gridLocationId + " in " + getClass().getSimpleName());
        }

        long t0 = generalAdapter.getTaskRunDescriptor().getTime0();
        // Both the grid and the polygons are taken as they are valid at t0.
        Geometry grid = locationGrid.getGridGeometry(t0);
        if (grid == null) {
            throw new GeneralAdapterException("No valid grid in " + getClass().getSimpleName() + " for " + gridLocationId);
        }

        Locations locations = getSelectedLocations();
        // An empty selection ends the run without writing, so an earlier export file is left as it
        // was.
        if (locations.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("No selection for ExportLocationAreaActivity " + getDescription() + ", no files generated");
            }
            return;
        }

        List<TimeSeriesArray> coverages = new ArrayList<>();
        for (int i = 0, n = locations.size(); i < n; i++) {
            Location location = locations.get(i);
            PolygonGeometry polygonGeometry = location.getPolygonGeometry(t0);
            if (polygonGeometry == null)
                throw new GeneralAdapterException("Missing polygon geometry for location with id " + location.getId());
            // Each source index in the map is a grid cell linked to the polygon; those cells get
            // 1.0, all others stay 0. On a 100-cell grid whose map lists 7 cells, the mask has 7
            // ones and 93 zeros.
            IndexMap indexMap = AreaIndexMapFactory.create(grid, polygonGeometry, AreaIndexMapFactory.Type.SUM);
            float[] data = new float[grid.size()];
            for (int j = 0, nn = indexMap.size(); j < nn; j++) {
                data[indexMap.getSrcIndex(j)] = 1.0f;
            }
            Coverage coverage = new Coverage(grid, data, 1.0f);
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            header.setLocationId(location.getId());
            TimeSeriesArray coverages_location = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header);
            // One step at the fixed YEAR2000 time, not t0, so the exported coverage carries no run
            // time.
            coverages_location.putOriginal(DateUtils.YEAR2000, coverage);
            coverages.add(coverages_location);
        }
        TimeSeriesArrays stack = new TimeSeriesArrays(coverages.toArray(new TimeSeriesArray[coverages.size()]));
        PiMapStackSerializer serializer = new PiMapStackSerializer(gridFormatType);

        // Eight bits and no decimals are enough because every cell value is 0 or 1.
        serializer.setNrOfBits(8);
        serializer.setNrOfDecimals(0);
        serializer.setUseCornerCoordinate(asciiUseCornerCoordinate);
        // The cast selects the Serializer overload of write.
        stack.write(exportFile, (Serializer) serializer);
    }


    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // The member loop is needed when the configured file name contains the ensemble member
        // index tag.
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    @Override
    public FileType getExportFileType() {
        return FileType.MAP_STACK;
    }

    @Override
    public String toString() {
        return "ExportLocationAreaActivity: " + gridFormatType + " " + getExportFile() + " ";
    }
}
