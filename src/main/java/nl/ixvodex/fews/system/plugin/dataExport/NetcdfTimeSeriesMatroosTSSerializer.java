/*
 * Time-series export for the MATROOS variant. It changes the base hooks to an unlimited time
 * dimension, lowercase variable names, and "RD" for the RIJKS_DRIEHOEKSTELSEL datum, and supplies
 * its own names through the parent's station name and station id hooks.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

import ucar.nc2.Dimension;

public class NetcdfTimeSeriesMatroosTSSerializer extends NetcdfTimeSeriesTSSerializer {
    private static final Logger log = Logger.getLogger(NetcdfTimeSeriesMatroosTSSerializer.class);

    /**
     * Returned by getStationNameVarName and getStationIdVarName in place of the parent's names.
     */
    private static final String NODES_NAME_VARNAME = "nodenames";
    private static final String NODE_ID_VARNAME = "node_id";

    @Override
    String getExportType() {
        return NETCDF_TIMESERIES_MATROOS;
    }

    @Override
    protected Dimension createTimeDim(TimeSeriesContent timeSeriesContent) {
        // Unlimited, so the time length is not taken from the content's time count.
        Dimension timeD = dataFile.addUnlimitedDimension(TIME_VARNAME);
        return timeD;
    }

    @Override
    protected String getVarname(TimeSeriesHeader fewsTimeSeriesHeader) {
        String varName = super.getVarname(fewsTimeSeriesHeader);
        // Lowercasing can make two parameter ids that differ only in case map to the same variable
        // name.
        return varName.toLowerCase();
    }

    @Override
    protected String getCoordinateSystem(GeoDatum geoDatum) {
        if (geoDatum == GeoDatum.RIJKS_DRIEHOEKSTELSEL) {
            return "RD";
        }
        return super.getCoordinateSystem(geoDatum);
    }

    @Override
    protected String getStationNameVarName() {
        return NODES_NAME_VARNAME;
    }

    @Override
    protected String getStationIdVarName() {
        return NODE_ID_VARNAME;
    }
}
