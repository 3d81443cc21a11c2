/*
 * Writes every time series of the content into one NetCDF file as a vertical profile per station.
 * Each parameter becomes a float variable shaped time × station × layer, and its layer count comes
 * from the series' single domain parameter. write first collects unique locations and parameters
 * in first-seen order, then defines dimensions, variables and attributes, calls create, and only
 * after that writes coordinate, station, time, domain-axis and data values. The three maps are
 * instance state filled during write and read by the helpers. The search helpers move the
 * content's series and time cursor, so later reads depend on where that cursor was left.
 */
package nl.ixvodex.netcdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;

public class NetcdfVerticalProfileSerializer extends NetcdfTimeSeriesAbstractSerializer {

    /**
     * Keyed by location id, holding the first header seen for each id; insertion order fixes each
     * station's position along the stations dimension.
     */
    private final LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<>();
    /**
     * Keyed by parameter id, holding the first header seen; that header alone decides the
     * parameter's domain id, variable name and attributes.
     */
    private final LinkedHashMap<String, TimeSeriesHeader> parameterMap = new LinkedHashMap<>();
    /**
     * Maps a domain parameter id to its layer count. addDomainParameters fills it, and both
     * createTimeSeriesDataVariables and writeData look up every parameter's domain here.
     */
    private final Map<String, Integer> domainParameters = new HashMap<>();

    @Override
    protected void write(TimeSeriesContent content) throws Exception {

        final float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(content.getDefaultMissingValue());

        for (int timeSeriesIndex = 0; timeSeriesIndex < content.getTimeSeriesCount(); timeSeriesIndex++) {
            content.setTimeSeriesIndex(timeSeriesIndex);
            content.setContentTimeIndex(0);
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            if (!locationMap.containsKey(header.getLocationId())) {
                locationMap.put(header.getLocationId(), header);
            }
            if (!parameterMap.containsKey(header.getParameterId())) {
                parameterMap.put(header.getParameterId(), header);
            }
        }
        int timeSteps = getTimeCount(content);
        String timeUnitString = NetcdfUtils.createTimeUnitString(content.getDefaultTimeZone());
        Dimension timeDimension = NetcdfUtils.createTimeVariable(dataFile, timeSteps, timeUnitString);
        Dimension stationDimension = dataFile.addDimension("stations", locationMap.size());
        NetcdfUtils.createStationVariables(dataFile, stationDimension, "station_id", "station_names");

        // Add global attrs
        NetcdfUtils.addTemporalExtent(dataFile, content.getContentPeriod());
        NetcdfUtils.addGlobalAttributes(dataFile, metadata, "CF-1.6");

        // Create coordinates variables
        GeoDatum datum = parameterMap.values().iterator().next().getGeometry().getGeoDatum();
        NetcdfUtils.createCoordinateVariables(dataFile, datum, stationDimension, true, true);

        // Initialize domain parameters
        addDomainParameters(content, timeDimension, stationDimension, missingValue);

        // Create all time series data variables
        createTimeSeriesDataVariables(timeDimension, stationDimension, missingValue, content);

        // Write file on disk
        dataFile.create();

        // Values are written only after create above, so every dimension, variable and attribute
        // has to be added before that call. The arrays follow map insertion order, so index i
        // matches position i on the stations dimension.
        String[] parameterIds = parameterMap.keySet().toArray(new String[parameterMap.size()]);
        String[] locationIds = locationMap.keySet().toArray(new String[locationMap.size()]);

        // Write xyz coordinate variables
        NetcdfUtils.writeXYZVariableValues(dataFile, locationMap.values(), null);

        // Write station variables
        NetcdfUtils.writeStationVariableValues(dataFile, locationMap.values(), "station_id", "station_names");

        // Write time variables
        NetcdfUtils.writeTimeVariableValues(dataFile, content, timeUnitString);

        // Write domain arrays
        writeDomainParameters(content, timeSteps, stationDimension, locationIds);

        // Write dat variables
        writeData(content, timeSteps, stationDimension, parameterIds, locationIds, missingValue);
    }

    /**
     * For each registered domain id, builds one time × station × layer array of axis values and
     * writes it to the variable of that name. For example, 3 time steps, 2 stations and 5 layers
     * give a 3×2×5 array.
     */
    private void writeDomainParameters(TimeSeriesContent content, int timeSteps, Dimension stationDimension, String[] locationIds) throws Exception {
        for (Map.Entry<String, Integer> entry : domainParameters.entrySet()) {
            int zLayerCount = entry.getValue();
            float[] domainData = new float[zLayerCount];
            ArrayFloat.D3 array = new ArrayFloat.D3(timeSteps, stationDimension.getLength(), zLayerCount);
            for (int station = 0; station < stationDimension.getLength(); station++) {
                // search leaves the content's series index on the matching series, and
                // readDomainAxisValues then reads from it. The match checks only location and
                // layer count, not the domain id.
                boolean exists = search(content, zLayerCount, locationMap.get(locationIds[station]).getLocationId());
                for (int timeIndex = 0; timeIndex < content.getContentTimeCount(); timeIndex++) {
                    if (exists) {
                        content.setContentTimeIndex(timeIndex);
                        content.readDomainAxisValues(0, domainData);
                        for (int z = 0; z < domainData.length; z++) {
                            array.set(timeIndex, station, z, domainData[z]);
                        }
                    } else {
                        // Stations without a matching series get NaN in every layer and time step,
                        // not the data fill value.
                        for (int z = 0; z < domainData.length; z++) {
                            array.set(timeIndex, station, z, Float.NaN);
                        }
                    }
                }
            }
            dataFile.write(entry.getKey(), array);
        }
    }

    private void addDomainParameters(TimeSeriesContent content, Dimension timeDimension, Dimension stationDimension, float missingValue) {
        for (int timeSeriesIndex = 0; timeSeriesIndex < content.getTimeSeriesCount(); timeSeriesIndex++) {
            content.setTimeSeriesIndex(timeSeriesIndex);
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            // Only series with exactly one domain parameter define a layer axis. The first such
            // series with a non-missing value at any time step fixes the layer count for every series
            // sharing that domain id.
            if (header.getDomainParameterCount() == 1) {
                String domainParameterId = header.getDomainParameterId(0);
                // selectFirstValue leaves the time index on the first non-missing step, so the
                // layer count is read at that step. For example, a series missing at steps 0 and 1
                // with a 10-level axis at step 2 gives a dimension of length 10.
                if (!domainParameters.containsKey(domainParameterId) && selectFirstValue(content)) {
                    int zLayerCount = content.getDomainAxisValueCount(0);
                    ArrayList<Dimension> dimlist = new ArrayList<Dimension>();
                    dimlist.add(timeDimension);
                    dimlist.add(stationDimension);
                    // The layer dimension is named after the domain parameter id, and a variable
                    // of the same name holds the axis values.
                    Dimension zLayersDimension = NetcdfUtils.getNewDimension(dataFile, domainParameterId, zLayerCount);
                    dimlist.add(zLayersDimension);
                    String standardName = NetcdfUtils.getStandardNameString(header.getDomainStandardName(0), header.getDomainStandardModifier(0));
                    dataFile.addVariable(domainParameterId, DataType.FLOAT, dimlist);
                    if (standardName != null && !standardName.isEmpty()) {
                        dataFile.addVariableAttribute(domainParameterId, "standard_name", standardName);
                    }
                    dataFile.addVariableAttribute(domainParameterId, "long_name", domainParameterId);
                    dataFile.addVariableAttribute(domainParameterId, "units", header.getDomainUnit(0));
                    dataFile.addVariableAttribute(domainParameterId, "_FillValue", missingValue);
                    dataFile.addVariableAttribute(domainParameterId, "positive", "up");
                    // containsKey was checked above, so this always inserts.
                    domainParameters.putIfAbsent(domainParameterId, zLayerCount);
                }
            }
        }
    }

    /**
     * Scans the current series from time index 0 and stops at the first step with a value. It
     * returns false when every step is missing or there are no steps.
     */
    private static boolean selectFirstValue(TimeSeriesContent content) {
        for (int timeIndex = 0; timeIndex < content.getContentTimeCount(); timeIndex++) {
            content.setContentTimeIndex(timeIndex);
            if (!content.isValueMissing()) return true;
        }
        return false;
    }

    /**
     * Checks on the presence of a time series with a specific zlayer that has a valid value in the time series
     *
     * @param content        the time series content to glance through
     * @param zLayerCount    the number of vertical layers to search for
     * @param stationName    the location name to search for
     * @return boolean present or not
     */
    private static boolean search(TimeSeriesContent content, int zLayerCount, String stationName) {
        for (int timeSeriesIndex = 0; timeSeriesIndex < content.getTimeSeriesCount(); timeSeriesIndex++) {
            content.setTimeSeriesIndex(timeSeriesIndex);
            // The missing check uses whatever content time index is current at this point; it does
            // not scan over time.
            if (!content.isValueMissing() && content.getDomainAxisValueCount(0) == zLayerCount) {
                TimeSeriesHeader header = content.getTimeSeriesHeader();
                String locationId = header.getLocationId();
                if (locationId.equals(stationName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills one time × station × layer array per parameter and writes it under the parameter's
     * variable name. Stations that have no series for the parameter get missingValue throughout.
     */
    private void writeData(TimeSeriesContent content, int timeSteps, Dimension stationDimension, String[] parameterIds, String[] locationIds, float missingValue) throws IOException, InvalidRangeException {
        for (String parameterId : parameterIds) {
            String domain = parameterMap.get(parameterId).getDomainParameterId(0);
            // Every parameter's domain must have been registered in addDomainParameters; otherwise
            // get returns null and unboxing throws NullPointerException.
            int zLayerCount = domainParameters.get(domain);
            float[] dataArray = new float[zLayerCount];
            ArrayFloat.D3 array = new ArrayFloat.D3(timeSteps, stationDimension.getLength(), zLayerCount);
            for (int station = 0; station < stationDimension.getLength(); station++) {
                // On success the content stays positioned on the matching series, so readValues
                // below reads that series at each time index.
                boolean exists = searchTimeSeries(content, parameterId, locationMap.get(locationIds[station]).getLocationId());
                for (int timeIndex = 0; timeIndex < content.getContentTimeCount(); timeIndex++) {
                    for (int z = 0; z < dataArray.length; z++) {
                        if (exists) {
                            content.setContentTimeIndex(timeIndex);
                            content.readValues(dataArray);
                            array.set(timeIndex, station, z, dataArray[z]);
                        } else {
                            array.set(timeIndex, station, z, missingValue);
                        }
                    }
                }
            }
            String varname = getVarname(parameterMap.get(parameterId));
            dataFile.write(varname, array);
        }
    }

    /**
     * Returns on the first series matching both ids and leaves the content positioned there, so a
     * later series with the same location and parameter is never read.
     */
    private static boolean searchTimeSeries(TimeSeriesContent content, String parameterId, String locationId) {
        int timeSeriesCount = content.getTimeSeriesCount();
        for (int i = 0; i < timeSeriesCount; i++) {
            content.setTimeSeriesIndex(i);
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            if (header.locationIdEquals(locationId) && header.parameterIdEquals(parameterId)) return true;
        }
        return false;
    }

    private void createTimeSeriesDataVariables(Dimension timeDimension, Dimension stationDimension, float missingValue, TimeSeriesContent content) throws Exception {
        String[] parameterIds = parameterMap.keySet().toArray(new String[parameterMap.size()]);
        for (String parameterId : parameterIds) {
            TimeSeriesHeader header = parameterMap.get(parameterId);
            ArrayList<Dimension> dimlist = new ArrayList<Dimension>();
            dimlist.add(timeDimension);
            dimlist.add(stationDimension);
            // Layer count and dimension are looked up by the same domain id used in
            // addDomainParameters, so data variables share the layer axis of their domain
            // variable.
            int zLayerCount = domainParameters.get(header.getDomainParameterId(0));
            dimlist.add(NetcdfUtils.getNewDimension(dataFile, header.getDomainParameterId(0), zLayerCount));
            String varname = getVarname(header);
            String standardNameString = NetcdfUtils.getStandardNameString(header.getStandardName(), header.getStandardNameModifier());

            NetcdfUtils.addVariable(dataFile, varname, standardNameString, dimlist, header, missingValue);

            // Add geometry mapping attribute
            String varCoordinateNames = "lat lon " + header.getDomainParameterId(0);
            dataFile.addVariableAttribute(varname, "coordinates", varCoordinateNames);
            addTimeSeriesSetXmlAttribute(content, header, varname);
        }
    }

    private void addTimeSeriesSetXmlAttribute(TimeSeriesContent content, TimeSeriesHeader header, String varname) throws Exception {
        // Adds the XML attribute only when a variable decorator function is set. Any series whose
        // ensemble id is not "main" then aborts the whole write with an exception.
        if (variableDecoratorFunction != null) {
            if(!header.getEnsembleId().equals("main")) {
                throw new Exception("ensembles are not supported yet!");
            }
            // locationCount and missingIndices are passed in to be filled by the called methods;
            // neither is read again here.
            int[] locationCount = new int[] {0};
            TimeSeriesHeader[] headers = NetcdfUtils.createLocationHeaderArray(locationMap.keySet().toArray(new String[locationMap.size()]),
                    header.getParameterId(),content, locationCount, locationMap);
            List<Integer> missingIndices = new ArrayList<>();
            String xml = variableDecoratorFunction.createXmlFromTimeSeriesHeader(header, headers, missingIndices);
            // The attribute is skipped when the decorator returns null.
            if (xml != null) {
                dataFile.addVariableAttribute(varname, "timeseries_sets_xml", xml);
            }
        }
    }
}
