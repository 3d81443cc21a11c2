/*
 * Writes time series that carry domain axes into a NetCDF CF-1.6 file, one variable per parameter
 * laid out over time, an optional realization axis, location and its domain axes. write first
 * returns early when there is no content or every series lacks data, then groups series indices
 * per parameter and derives each parameter's geometry, domain parameters, domain axis value counts
 * and forecast time. Every dimension and variable is defined on the inherited dataFile before
 * dataFile.create() commits the definitions; only then are coordinate values written, and
 * writeData writes the values last. writeData reads one block per series and available time and
 * writes it at an origin built from the time, realization and location indices.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.NetcdfUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayFloat;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;

/**
 * Writes a NetCDF CF-1.6 spectrum file, in which each parameter is written on its grid together with
 * its domain axes.
 */

public class NetcdfSpectrumTimeSeriesSerializer extends NetcdfTimeSeriesAbstractSerializer {

    private static final Logger log = Logger.getLogger(NetcdfSpectrumTimeSeriesSerializer.class);

    /**
     * Given a TimeSeriesContent object, writes the NetCDF file.
     *
     * @param timeSeriesContent the input timeseries
     */
    protected void write(TimeSeriesContent timeSeriesContent) throws Exception {
        // Returning here adds no definitions; the base class serialize still closes the file in
        // its finally block.
        if (timeSeriesContent.getTimeSeriesCount() < 1) {
            log.error("No timeSeries found to export to netcdf, export will be aborted.");
            return;
        }
        // make a list of time series which contain data (data can be NaN, but we remove timeseries which contain no
        // data at all, which are then not used for the time dimension.
        final boolean[] dataAvailableForTimeSeries = NetcdfUtils.getDataAvailableForTimeSeries(timeSeriesContent);

        // The same availability flags also filter the per-parameter grouping below, so series with
        // no data at all get no slot in any variable.
        if (!isAnyDataAvailable(dataAvailableForTimeSeries)) {
            log.error("Only missing data found to export to netcdf, export will be aborted.");
            return;
        }

        //Gather time series per parameter, each parameter must be in a single grid, and each parameters' variable in the netcdf should contain time, (realization), location
        Map<String, List<Integer>> parameterIdTimeSeriesIndicesMap =
                NetcdfUtils.getTimeSeriesIndicesPerParameter(timeSeriesContent, dataAvailableForTimeSeries);

        //Gather the times, such that we can write the global time dimension
        final int timeCount = getTimeCount(timeSeriesContent);
        final String timeUnitString = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());
        // The time dimension is sized by the content time count, so content time index j in
        // writeData maps straight onto time index j of the file.
        final Dimension timeDimension = NetcdfUtils.createTimeVariable(dataFile, timeCount, timeUnitString);

        //Realization definition
        boolean ensembles = false;
        // This throws when parameters have different ensemble member sets; an empty list leaves
        // realizationDimension null and the variables are built without a realization axis.
        final List<Integer> ensembleIndicesList = createEnsembleIndicesList(timeSeriesContent);
        if (!ensembleIndicesList.isEmpty()) {
            ensembles = true;
        }
        Dimension realizationDimension = null;
        if (ensembles) {
            realizationDimension = NetcdfUtils.createRealizationVariable(dataFile, ensembleIndicesList.size());
        }

        final Map<String, Geometry> parameterIdGeometryMap =
                NetcdfUtils.createGeometryPerParameter(parameterIdTimeSeriesIndicesMap, timeSeriesContent);

        final Map<Geometry, GridVariableProperties> geometryGridVariablePropertiesMap =
                NetcdfUtils.createGridVariables(dataFile, parameterIdGeometryMap.values().toArray(
                        new Geometry[parameterIdGeometryMap.size()]));

        final Map<String,String[]> parameterIdDomainParameterIdsMap =
                NetcdfUtils.getDomainParametersPerParameter(parameterIdTimeSeriesIndicesMap, timeSeriesContent);

        final Map<String,Integer[]> parameterIdDomainAxisValueCountsMap =
                NetcdfUtils.getDomainAxisValueCountsPerParameter(parameterIdTimeSeriesIndicesMap, timeSeriesContent);

        // Keyed by domain parameter id together with value count, so an axis used by several
        // parameters with the same count is defined and written once.
        final Map<CompoundKey<String, Integer>, DomainAxisVariableProperties>
                domainParameterIdAndValueCountDomainAxisVariablePropertiesMap =
                NetcdfUtils.createDomainAxisVariables(dataFile, parameterIdDomainParameterIdsMap,
                        parameterIdDomainAxisValueCountsMap, parameterIdTimeSeriesIndicesMap, timeSeriesContent);

        final Map<String, Long> parameterIdForecastTimeMap =
                NetcdfUtils.getForecastTimePerParameter(parameterIdTimeSeriesIndicesMap, timeSeriesContent);

        // Forecast times are unboxed to a long array; the returned map is keyed by forecast time
        // so parameters with equal forecast times share one reference time variable.
        final Map<Long, ForecastReferenceTimeVariableProperties>
                forecastTimeForecastReferenceTimeVariablePropertiesMap =
                NetcdfUtils.createForecastReferenceTimeVariables(dataFile,
                        LongArrayUtils.unbox(parameterIdForecastTimeMap
                                .values().toArray(new Long[parameterIdForecastTimeMap.size()])),
                        timeUnitString);

        // Used in writeData to replace every NaN read from the series.
        final float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());

        NetcdfUtils.createGridWithDomainsDataVariables(dataFile, timeSeriesContent, parameterIdTimeSeriesIndicesMap,
                timeDimension, realizationDimension, parameterIdGeometryMap, geometryGridVariablePropertiesMap,
                parameterIdDomainParameterIdsMap, parameterIdDomainAxisValueCountsMap,
                domainParameterIdAndValueCountDomainAxisVariablePropertiesMap, parameterIdForecastTimeMap,
                forecastTimeForecastReferenceTimeVariablePropertiesMap, missingValue);

        NetcdfUtils.addGlobalAttributes(dataFile, metadata, "CF-1.6");
        // Ends define mode: all dimensions, variables and attributes must be added before this
        // call and all value writes must come after it.
        dataFile.create();  //Write definitions to the NetCDF file

        NetcdfUtils.writeTimeVariableValues(dataFile, timeSeriesContent, timeUnitString);

        if (ensembles) {
            NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndicesList);
        }

        NetcdfUtils.writeGridVariablesValues(dataFile, geometryGridVariablePropertiesMap);

        NetcdfUtils.writeDomainAxisVariableValues(dataFile, domainParameterIdAndValueCountDomainAxisVariablePropertiesMap);

        NetcdfUtils.writeForecastReferenceTimeVariableValues(dataFile, forecastTimeForecastReferenceTimeVariablePropertiesMap,
                timeUnitString);

        // Data is written after the time, realization, grid, domain axis and reference time
        // values.
        writeData(parameterIdTimeSeriesIndicesMap, timeSeriesContent, parameterIdGeometryMap,
                parameterIdDomainAxisValueCountsMap, ensembleIndicesList, missingValue);
    }

    /**
     * writes the data to the variables of the netcdf-file
     */
    private void writeData(final Map<String, List<Integer>> parameterIdTimeSeriesIndicesMap,
                           final TimeSeriesContent timeSeriesContent,
                           final Map<String, Geometry> parameterIdGeometryMap,
                           final Map<String, Integer[]> parameterIdDomainAxisValueCountsMap,
                           final List<Integer> ensembleIndicesList, final float missingValue) throws IOException {

        //Fill the start/stop indices
        //[time, (realization), location, domain axes]
        int[] origin;
        int[] dimensions;

        // Starts empty and is reallocated only when the block size changes, so series with the
        // same domain axis sizes reuse one buffer.
        float[] buffer = FloatArrayUtils.EMPTY_ARRAY;

        for (Map.Entry<String, List<Integer>> entry : parameterIdTimeSeriesIndicesMap.entrySet()) {
            final String parameterId = entry.getKey();
            List<Integer> indicesList = entry.getValue(); //list of time series to write

            String variableName = parameterId;

            //gather required metadata extracted from the series
            final Geometry geometry = parameterIdGeometryMap.get(parameterId);
            final int[] domainAxisValueCounts = IntArrayUtils.unbox(parameterIdDomainAxisValueCountsMap.get(parameterId));

            for (Integer index : indicesList) {
                timeSeriesContent.setTimeSeriesIndex(index);
                final TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();

                // The location index is resolved against the parameter's geometry, which fixes the
                // series' position along the location axis.
                final int locationIndex = NetcdfUtils.getLocationIndex(header, geometry);
                // A negative result selects the layout without a realization axis below.
                final int realizationIndex = NetcdfUtils.getRealizationIndex(header, ensembleIndicesList);

                //get dimensions right for the offset and the array
                if (realizationIndex < 0) {
                    // Example: domain axis counts {10, 36} without ensembles give dimensions {1,
                    // 1, 10, 36} and origin {j, locationIndex, 0, 0}, a block of 360 values for
                    // one time and one location.
                    dimensions = new int[2 + domainAxisValueCounts.length]; //1 for time + 1 for location + extra domain axes
                    dimensions[0] = 1; //time
                    dimensions[1] = 1; //location
                    IntArrayUtils.arraycopy(domainAxisValueCounts, 0, dimensions, 2, domainAxisValueCounts.length);

                    // A fresh int array is all zeros, so every domain axis is written from its
                    // start; origin[0] is filled per time step.
                    origin = new int[dimensions.length];
                    origin[1] = locationIndex;
                } else {
                    dimensions = new int[3 + domainAxisValueCounts.length]; //1 for time + 1 for realize + 1 for location + extra domain axes
                    dimensions[0] = 1; //time
                    dimensions[1] = 1; //realize
                    dimensions[2] = 1; //location
                    IntArrayUtils.arraycopy(domainAxisValueCounts, 0, dimensions, 3, domainAxisValueCounts.length);

                    origin = new int[dimensions.length];
                    origin[1] = realizationIndex;
                    origin[2] = locationIndex;
                }

                final int m = timeSeriesContent.getContentTimeCount();
                for (int j = 0; j < m; j++) {
                    timeSeriesContent.setContentTimeIndex(j);
                    // Times that are not available are skipped, so those entries of the variable
                    // are not written by this loop.
                    if (timeSeriesContent.isTimeAvailable()) {
                        origin[0] = j;

                        // A new array per time step, since the block may be replaced by a
                        // transposed view before writing.
                        Array array = new ArrayFloat(dimensions);
                        final int size = (int) array.getSize();
                        if (buffer.length != size) {
                            buffer = new float[size];
                        }
                        // Fills the buffer with the current series' values at the current time;
                        // the buffer length equals the product of the domain axis counts.
                        timeSeriesContent.readValues(buffer);
                        for (int n = 0; n < size; n++) {
                            float value = buffer[n];
                            // NaN marks a missing value in the content; the file uses the fill
                            // value instead.
                            if (Float.isNaN(value)) {
                                value = missingValue;
                            }
                            array.setFloat(n, value);
                        }
                        // transpose for NetCDF dimension ordering
                        if (domainAxisValueCounts.length == 2) {
                            // Swaps the two domain axes only when there are exactly two; with
                            // counts {10, 36} the written block has shape {1, 1, 36, 10}, so the
                            // write fits only a variable whose last two dimensions are in that
                            // swapped order.
                            array = array.transpose(dimensions.length - 2, dimensions.length - 1);
                        }

                        try {
                            // The variable name is the parameter id unchanged, so an id that is
                            // not a valid NetCDF name fails here.
                            dataFile.write(variableName, origin, array);
                        } catch (IllegalArgumentException eArg) { //invalid variable name
                            log.error("Invalid variable name based on CF-conventions: " + variableName);
                            // Wrapped as an IOException, which the selecting serializer logs and
                            // rethrows.
                            throw new IOException(eArg);
                        } catch (InvalidRangeException e) { //not expected to happen, use runtime-exception
                            log.error("Invalid Range for parameter with id: " + parameterId);
                            // Turned into an unchecked exception, which aborts the whole export.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true at the first series flagged as having data; an empty array yields false.
     */
    private static boolean isAnyDataAvailable(final boolean[] dataAvailableForTimeSeries) {

        boolean anyDataAvailable = false;
        for (int i = 0; i < dataAvailableForTimeSeries.length; i++) {
            if (dataAvailableForTimeSeries[i]) {
                anyDataAvailable = true;
                break;
            }
        }
        if (!anyDataAvailable) {
            // Logged here as a warning in addition to the error the caller logs before aborting.
            log.warn(
                    "Only missing data found in time series to export to netcdf, this time series will be skipped.");
        }
        return anyDataAvailable;
    }

}
