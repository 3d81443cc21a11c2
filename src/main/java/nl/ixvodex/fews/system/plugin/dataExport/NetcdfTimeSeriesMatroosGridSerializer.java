/*
 * Grid export for the MATROOS variant. It reuses the whole grid writer and changes only the hooks:
 * an unlimited time dimension, lowercase variable names, and the coordinate_system value "RD" for
 * the RIJKS_DRIEHOEKSTELSEL datum.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

import ucar.nc2.Dimension;

public class NetcdfTimeSeriesMatroosGridSerializer extends NetcdfTimeSeriesGridSerializer {
    private static final Logger log = Logger.getLogger(NetcdfTimeSeriesMatroosGridSerializer.class);

    @Override
    String getExportType() {
        return NETCDF_GRID_MATROOS;
    }

    @Override
    protected Dimension createTimeDim(TimeSeriesContent timeSeriesContent) {
        // Unlimited, so its length comes from the times written by writeTimeDimension rather than
        // being fixed in advance.
        Dimension timeD = dataFile.addUnlimitedDimension(TIME_VARNAME);
        return timeD;
    }

    @Override
    protected String getVarname(TimeSeriesHeader fewsTimeSeriesHeader) {
        String varName = super.getVarname(fewsTimeSeriesHeader);
        // Only the variable name is lowercased; long_name keeps the original id.
        return varName.toLowerCase();
    }

    @Override
    protected String getCoordinateSystem(GeoDatum geoDatum) {
        if (geoDatum == GeoDatum.RIJKS_DRIEHOEKSTELSEL) {
            return "RD";
        }
        return super.getCoordinateSystem(geoDatum);
    }
}
