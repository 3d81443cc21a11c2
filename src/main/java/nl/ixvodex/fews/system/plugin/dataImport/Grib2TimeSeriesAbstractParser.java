package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.constants.AxisType;
import ucar.nc2.dataset.CoordinateAxis;
import ucar.nc2.dataset.CoordinateAxis1DTime;
import ucar.nc2.dataset.CoordinateSystem;
import ucar.nc2.dataset.NetcdfDataset;
import ucar.nc2.dataset.VariableDS;
import ucar.nc2.dataset.VariableEnhanced;
import ucar.nc2.time.CalendarDate;

/**
 * Opens a GRIB (edition 1 or 2) file through the NetCDF library, which reads GRIB as a dataset
 * with coordinate axes, and gives the GRIB parsers its variables, their forecast (reference) time
 * and their times. The subclasses close datafile when they are done.
 */
public abstract class Grib2TimeSeriesAbstractParser {

    /** The file being read; for an entry of an archive only its name. */
    protected File file = null;

    protected NetcdfFile datafile = null;

    protected NetcdfDataset dataSet = null;

    /**
     * Opens path, or, when contents is not null, the bytes of a file of that name (an archive
     * entry) in memory.
     */
    protected void initReader(String path, byte[] contents) throws IOException {
        datafile = contents == null ? NetcdfFile.open(path) : NetcdfFile.openInMemory(path, contents);
        dataSet = NetcdfDataset.wrap(datafile, NetcdfDataset.getDefaultEnhanceMode());
    }

    /**
     * All variables of the file, coordinate variables included; the callers skip those.
     */
    protected Variable[] readVariables() {
        List<Variable> variables = dataSet.getVariables();
        return variables.toArray(new Variable[variables.size()]);
    }

    /**
     * The reference (run) time of the forecast the values of parameter belong to, or -1 when the
     * file does not give one.
     */
    protected long getForecastTime(Variable parameter) throws IOException {
        CoordinateAxis runTimeAxis = findAxis(parameter, AxisType.RunTime);
        if (runTimeAxis == null) {
            for (CoordinateAxis axis : dataSet.getCoordinateAxes()) {
                if (axis.getAxisType() == AxisType.RunTime) {
                    runTimeAxis = axis;
                    break;
                }
            }
        }
        if (runTimeAxis == null) return -1;
        List<CalendarDate> dates = getDates(runTimeAxis);
        if (dates.isEmpty()) return -1;
        return dates.get(0).getMillis();
    }

    /**
     * The times of the values of parameter along its time dimension, the one that
     * NetcdfUtils.readCoverageValues steps through; null when parameter has no time dimension or
     * no time axis for it.
     */
    protected long[] readTimes(Variable parameter) throws IOException {
        int timeIndex = NetcdfUtils.findTimeDimensionIndex(parameter);
        if (timeIndex == -1) return null;
        Dimension timeDimension = parameter.getDimension(timeIndex);
        CoordinateAxis axis = dataSet.findCoordinateAxis(timeDimension.getShortName());
        if (axis == null) axis = findAxis(parameter, AxisType.Time);
        if (axis == null) return null;
        List<CalendarDate> dates = getDates(axis);
        long[] res = new long[dates.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = dates.get(i).getMillis();
        }
        return res;
    }

    /**
     * As readTimes(parameter); the other variables of the file are not needed to find its times.
     */
    protected long[] readTimes(Variable parameter, Variable[] variables) throws IOException {
        return readTimes(parameter);
    }

    private static CoordinateAxis findAxis(Variable parameter, AxisType axisType) {
        if (!(parameter instanceof VariableEnhanced)) return null;
        for (CoordinateSystem coordinateSystem : ((VariableEnhanced) parameter).getCoordinateSystems()) {
            CoordinateAxis axis = coordinateSystem.findAxis(axisType);
            if (axis != null) return axis;
        }
        return null;
    }

    private List<CalendarDate> getDates(CoordinateAxis axis) throws IOException {
        CoordinateAxis1DTime timeAxis = axis instanceof CoordinateAxis1DTime
                ? (CoordinateAxis1DTime) axis
                : CoordinateAxis1DTime.factory(dataSet, (VariableDS) axis, null);
        return timeAxis.getCalendarDates();
    }
}
