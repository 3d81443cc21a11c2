package nl.ixvodex.netcdf;

import java.util.Collection;

import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Adds variables with location attribute values per station: defined before create(), written
 * after it in the order of the station headers.
 */
public interface LocationAttributeFunction {
    void addLocationAttributeVariable(NetcdfFileWriteable file, Dimension stationDimension);

    void writeLocationAttributeVariableValues(NetcdfFileWriteable file, Collection<TimeSeriesHeader> timeSeriesHeaders) throws Exception;
}
