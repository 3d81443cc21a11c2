/*
 * Static helpers that decide whether an archive run includes grids and whether a data object is a
 * grid-valued time series, the latter by comparing its twelfth database parameter with the grid
 * type id.
 */
package nl.ixvodex.fews.system.plugin.archive;

import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ArchiveRunComplexTypeChoice;
import nl.ixvodex.fews.master.data.forecastdata.TimeSeries;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;

public final class ArchiveUtil {
    private ArchiveUtil() {

    }

    static boolean isIncludeGrids(ArchiveRunComplexType archiveRun) {
        // A null run, choice or import run yields true, so only an explicit import setting can
        // exclude grids.
        if (archiveRun == null) return true;
        ArchiveRunComplexTypeChoice choice = archiveRun.getArchiveRunComplexTypeChoice();
        if (choice == null) return true;
        if (choice.getImportArchiveRun() == null) return true;

        return choice.getImportArchiveRun().getIncludeGrids();
    }

    @SuppressWarnings("RedundantIfStatement")
    static boolean isValueTypeGrid(Object dataObject) {
        if (!(dataObject instanceof TimeSeries)) return false;
        Object[] params = ((TimeSeries) dataObject).getDBParams();
        // Arrays shorter than twelve, or a non-Integer at index 11, count as not a grid.
        if (params.length < 12) return false;
        if (!(params[11] instanceof Integer)) return false;

        return (Integer) params[11] == TimeSeriesValueType.GRID.getIntId();
    }
}
