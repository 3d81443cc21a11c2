package nl.ixvodex.fews.system.plugin.dataExport;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.NetcdfUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import ucar.nc2.Dimension;

/**
 * Writes a NetCDF-CF 1.6 placeholder file for time series that have associated a location and perhaps also
 * an ensemble member. The resulting file contains no data values, only the definitions of the variables and the
 * location metadata.
 * <p/>
 * For this serializer 0 domain parameters are supported since this is a conversion
 * to a scalar NetCDF file.
 */

public class NetcdfScalarTimeSeriesPlaceholderSerializer extends NetcdfTimeSeriesAbstractSerializer {
    /**
     * Keeps ids in the order they first appear in the content, holding only the first header seen
     * for each location id.
     */
    private LinkedHashMap<String, TimeSeriesHeader> locationMap;
    private LinkedHashMap<String, TimeSeriesHeader> parameterMap;

    public NetcdfScalarTimeSeriesPlaceholderSerializer() {
        super();
        this.locationMap = new LinkedHashMap<String, TimeSeriesHeader>();
        this.parameterMap = new LinkedHashMap<String, TimeSeriesHeader>();
    }

    // for javadoc: see superclass
    protected void write(final TimeSeriesContent timeSeriesContent) throws Exception {
        //Extract all locations and parameters and put it in the map
        int n = timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < n; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            final TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();

            // Any series with domain parameters fails the whole export rather than being skipped.
            if (header.getDomainParameterCount() > 0) {
                throw new Exception("Config.Error: No domain parameters supported in placeholder files. Parameter: " +
                        header.getParameterId());
            }

            // Duplicate location ids keep the first header, so later headers for the same location
            // add no station.
            if (!locationMap.containsKey(header.getLocationId())) {
                locationMap.put(header.getLocationId(), header);
            }
            if (!parameterMap.containsKey(header.getParameterId())) {
                parameterMap.put(header.getParameterId(), header);
            }
        }

        // If the helper reports nothing to export, the method returns before create() is called,
        // so no definitions or values are written.
        if (!NetcdfUtils.containsDataForExport(dataFile, locationMap, parameterMap)) {
            return;
        }

        final String timeUnitString = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());
        // Passes -1 as the time count because a placeholder writes no time values, unlike the
        // spectrum serializer, which passes the content time count.
        final Dimension timeDimension = NetcdfUtils.createTimeVariable(dataFile, -1, timeUnitString);

        // Left empty; nothing in this method adds entries before it is passed on.
        final Map<Long, ForecastReferenceTimeVariableProperties> forecastTimeForecastReferenceTimeVariablePropertiesMap = new HashMap<Long, ForecastReferenceTimeVariableProperties>();

        boolean ensembles = false;
        final List<Integer> ensembleIndicesList = createEnsembleIndicesList(timeSeriesContent);
        if (!ensembleIndicesList.isEmpty()) {
            ensembles = true;
        }
        Dimension realizationDimension = null;
        if (ensembles) {
            realizationDimension = NetcdfUtils.createRealizationVariable(dataFile, ensembleIndicesList.size());
        }

        // One station per distinct location id gathered above.
        final Dimension stationDimension = dataFile.addDimension("stations", locationMap.size());

        // Fixed lengths for the id (64) and name (255) character dimensions.
        final Dimension nCharId = dataFile.addDimension("char_leng_id", 64);
        final Dimension nCharName = dataFile.addDimension("char_leng_name", 255);


        final GeoDatum geoDatum = extractGeoDatum();
        NetcdfUtils.createXYZDimensions(dataFile, geoDatum, stationDimension);

        NetcdfUtils.createDimensionForStation(dataFile, stationDimension, nCharId, nCharName);

        final float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());

        NetcdfUtils.createTimeSeriesDataVariables(dataFile, parameterMap, timeDimension, realizationDimension,
                stationDimension, forecastTimeForecastReferenceTimeVariablePropertiesMap, missingValue);

        NetcdfUtils.addGlobalAttributes(dataFile, metadata, "CF-1.6", getCoordinateSystem(geoDatum));
        dataFile.addGlobalAttribute("featureType", "timeSeries");

        // Ends define mode: every dimension, variable and attribute must be added before this
        // call, and values can only be written after it.
        dataFile.create(); //Write definitions to the NetCDF file

        if (ensembles) {
            NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndicesList);
        }
        //Write XYZ and station-id values
        NetcdfUtils.writeXYZandStations(dataFile, locationMap, stationDimension, nCharId, nCharName);
    }

    /**
     * It is assumed that the dataset contains data for only one dataset, so for all locations
     * data of the same geoDatum is used.
     * If different GeoDatum's are available for one dataset, the first geoDatum is taken.
     *
     * @return GeoDatum taken from first time series.
     */

    private GeoDatum extractGeoDatum() {
        // Needs at least one location; with an empty map, index 0 throws
        // ArrayIndexOutOfBoundsException.
        final String[] locationKeySet = locationMap.keySet().toArray(new String[locationMap.size()]);
        final TimeSeriesHeader firstHeader = locationMap.get(locationKeySet[0]);
        return firstHeader.getGeometry().getGeoDatum();
    }
}
