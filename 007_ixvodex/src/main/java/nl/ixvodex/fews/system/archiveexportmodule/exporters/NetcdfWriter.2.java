/*
 * Picks the serializer for a NetCDF export; a grid export gets the grid time series serializer.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import nl.ixvodex.netcdf.NetcdfGridTimeSeriesSerializer;

public class NetcdfWriter {
import nl.ixvodex.netcdf.NetcdfGridTimeSeriesSerializer;
        } else if (exportAsGrid) {
            return new NetcdfGridTimeSeriesSerializer();
}
