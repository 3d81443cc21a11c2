/*
 * Writes the structure of a station time series NetCDF file without any series values. write
 * collects locations and parameters, defines the time, optional realization, station, coordinate
 * and data variables, then writes only realization values, coordinate values and station ids and
 * names. Series with domain parameters are rejected with an exception, and the method returns
 * before defining anything when NetcdfUtils.containsDataForExport reports no data.
 */
package nl.ixvodex.netcdf;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import ucar.nc2.Dimension;

public class NetcdfScalarTimeSeriesPlaceholderSerializer extends NetcdfTimeSeriesAbstractSerializer {

    /**
     * First header per location id and per parameter id, in first-seen order; locationMap.values()
     * is handed in this order to the coordinate and station writers.
     */
    private LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<String, TimeSeriesHeader>();
    private LinkedHashMap<String, TimeSeriesHeader> parameterMap = new LinkedHashMap<String, TimeSeriesHeader>();

    @Override
    protected void write(TimeSeriesContent timeSeriesContent) throws Exception {

        // collect meta data
        int count = timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < count; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            final TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
            // Any domain parameter aborts the whole export with an exception naming the parameter,
            // before anything is defined.
            if (header.getDomainParameterCount() > 0)
                throw new Exception("Config.Error: No domain parameters supported in placeholder files. Parameter: "
                        + header.getParameterId());
            if (!locationMap.containsKey(header.getLocationId())) {
                locationMap.put(header.getLocationId(), header);
            }
            if (!parameterMap.containsKey(header.getParameterId())) {
                parameterMap.put(header.getParameterId(), header);
            }
        }

        if (!NetcdfUtils.containsDataForExport(dataFile, locationMap, parameterMap))
            return;

        // write the time variable
        final String timeUnit = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());
        // Passes -1 as the time length, and this class never writes time values.
        final Dimension timeDimension = NetcdfUtils.createTimeVariable(dataFile, -1, timeUnit);

        // Left empty, so no data variable is linked to a forecast reference time variable.
        Map<Long, ForecastReferenceTimeVariableProperties> forecastTimeVariables =
        new HashMap<Long, ForecastReferenceTimeVariableProperties>();

        boolean isPartOfEnsemble = false;
        Dimension realizationDimension = null;
        final List<Integer> ensembleMemberIndices = createEnsembleIndicesList(timeSeriesContent);
        if (!ensembleMemberIndices.isEmpty())
            isPartOfEnsemble = true;

        if (isPartOfEnsemble)
            realizationDimension = NetcdfUtils.createRealizationVariable(dataFile, ensembleMemberIndices.size());

        // One station per distinct location id collected above.
        Dimension stationsDim = dataFile.addDimension("stations", locationMap.size());

        final GeoDatum datum = extractGeoDatum();
        NetcdfUtils.createCoordinateVariables(dataFile, datum, stationsDim, true, true);
        NetcdfUtils.createStationVariables(dataFile, stationsDim, "station_id", "station_names");

        final float fillValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent
                .getDefaultMissingValue());
        NetcdfUtils.createTimeSeriesDataVariables(dataFile, parameterMap, timeDimension, realizationDimension,
                stationsDim, forecastTimeVariables, fillValue);

        NetcdfUtils.addGlobalAttributes(dataFile, metadata, "CF-1.6", getCoordinateSystem(datum));
        dataFile.addGlobalAttribute("featureType", "timeSeries");

        // Ends define mode; the value writes below must come after it, and no data variable
        // receives values.
        dataFile.create();

        if (isPartOfEnsemble)
            NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleMemberIndices);

        // write the data
        NetcdfUtils.writeXYZVariableValues(dataFile, locationMap.values());
        NetcdfUtils.writeStationVariableValues(dataFile, locationMap.values(), "station_id", "station_names");

    }

    private GeoDatum extractGeoDatum() {
        // TODO: Assumes that all locations have the same geoDatum. Do we need to check this, or
        // write multiple coordinate systems per geoDatum?
        String[] availableLocationIds = locationMap.keySet().toArray(new String[locationMap.size()]);
        final TimeSeriesHeader tsHeader = locationMap.get(availableLocationIds[0]);
        final GeoDatum datum = tsHeader.getGeometry().getGeoDatum();
        return datum;
    }

}
