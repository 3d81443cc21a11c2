/*
 * Writes a TimeSeriesContent to a CF-1.6 NetCDF file in which each parameter's values span one or
 * more domain axes besides time, location and an optional realization axis. write first groups the
 * series by parameter. It then defines every dimension and variable on the inherited dataFile and
 * calls create. Only after that does it fill in time, realization, grid, domain-axis and forecast
 * reference time values, and writeData writes one block per series and time step. Both methods
 * move the cursor of the shared content object through setTimeSeriesIndex and setContentTimeIndex,
 * so each read depends on the position set just before it.
 */
package nl.ixvodex.netcdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayFloat;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.Variable;

public class NetcdfDomainTimeSeriesSerializer extends NetcdfTimeSeriesAbstractSerializer {

    private static final Logger log = Logger.getLogger(NetcdfDomainTimeSeriesSerializer.class);

    /**
     * Forwarded unchanged to NetcdfUtils.createGridVariables.
     */
    private boolean hasLocationNames = true;

    public NetcdfDomainTimeSeriesSerializer(final boolean hasLocationNames) {
        this.hasLocationNames = hasLocationNames;
    }

    @Override
    protected void write(final TimeSeriesContent timeSeriesContent) throws Exception {

        // Returns before any dimension is defined, so nothing is added to dataFile.
        if (timeSeriesContent.getTimeSeriesCount() < 1) {
            log.error("No timeSeries found to export to netcdf, export will be aborted.");
            return;
        }

        boolean[] dataAvailableForTimeSeries = NetcdfUtils.getDataAvailableForTimeSeries(timeSeriesContent);
        // The same availability flags are passed on to the parameter grouping below.
        if (!isAnyDataAvailable(dataAvailableForTimeSeries)) {
            log.error("Only missing data found to export to netcdf, export will be aborted.");
            return;
        }

        // read meta-data
        final Map<String, List<Integer>> timeSeriesIndicesPerParameter = NetcdfUtils.getTimeSeriesIndicesPerParameter(timeSeriesContent, dataAvailableForTimeSeries, true);
        final int contentTimeCount = getTimeCount(timeSeriesContent);
        final String timeUnit = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());

        // create dimensions based on meta-data
        final Dimension timeDimension;
        timeDimension = NetcdfUtils.createTimeVariable(dataFile, contentTimeCount, timeUnit);

        final Dimension realizationDimension;
        boolean enableRealizationSpecification = false;
        // An empty list means no realization dimension is created; realizationDimension then stays
        // null and is handed as is to createDomainDataVariables.
        final List<Integer> realizations = createEnsembleIndicesList(timeSeriesContent);
        if (!realizations.isEmpty()) {
            enableRealizationSpecification = true;
            realizationDimension = NetcdfUtils.createRealizationVariable(dataFile, realizations.size());
        } else {
            realizationDimension = null;
        }

        // create dataDimensions based on meta-data
        final Map<Long, Integer> locationIdToLocationIndexMap = new HashMap<>();
        final Map<String, Geometry> geometryPerParameter = NetcdfUtils.createGeometryPerParameter(timeSeriesIndicesPerParameter, timeSeriesContent, locationIdToLocationIndexMap);
        final Map<String, Variable> locationVariablePerParameter = NetcdfUtils.createGridVariables(dataFile, Geometry.clasz.newArrayFrom(geometryPerParameter.values()), hasLocationNames, false);

        final Map<String, String[]> domainParametersPerParameter = NetcdfUtils.getDomainParametersPerParameter(timeSeriesIndicesPerParameter, timeSeriesContent);
        final Map<String, Integer[]> valueCountsPerDomainParameterPerParameter = NetcdfUtils.getDomainAxisValueCountsPerParameter(timeSeriesIndicesPerParameter, timeSeriesContent);
        final Map<String, Variable> domainAxisVariablePerParameter = NetcdfUtils.createDomainAxisVariables(dataFile, domainParametersPerParameter, valueCountsPerDomainParameterPerParameter, timeSeriesIndicesPerParameter, timeSeriesContent);

        final Map<String, Long> tForecastPerParameters = NetcdfUtils.getForecastTimePerParameter(timeSeriesIndicesPerParameter, timeSeriesContent);
        // Holds one forecast time per parameter, unboxed in the map's value iteration order for
        // the reference time variables.
        final long[] tForecast = LongArrayUtils.unbox(tForecastPerParameters.values().toArray(new Long[tForecastPerParameters.size()]));
        final Map<String, Variable> referenceTimeVariablePerParameter = NetcdfUtils.createForecastReferenceTimeVariables(dataFile, tForecast, timeUnit);

        // create data variables
        final float fillValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());
        NetcdfUtils.createDomainDataVariables(dataFile, timeSeriesContent, timeSeriesIndicesPerParameter, timeDimension, realizationDimension, geometryPerParameter, locationVariablePerParameter, domainParametersPerParameter, valueCountsPerDomainParameterPerParameter, domainAxisVariablePerParameter, tForecastPerParameters, referenceTimeVariablePerParameter, fillValue, new ArrayList<>());
        final String conventionsAttribute = "CF-1.6";
        NetcdfUtils.addGlobalAttributes(dataFile, metadata, conventionsAttribute);
        // All dimensions, variables and global attributes are added before create, and every value
        // write below comes after it.
        dataFile.create();

        // write dimensions and grid-properties to netcdf
        NetcdfUtils.writeTimeVariableValues(dataFile, timeSeriesContent, timeUnit);

        if (enableRealizationSpecification) {
            // write realization variable to netCDF
            NetcdfUtils.writeRealizationVariableValues(dataFile, realizations);
        }

        NetcdfUtils.writeGridVariablesValues(dataFile, locationVariablePerParameter, locationIdToLocationIndexMap);

        NetcdfUtils.writeDomainAxisVariableValues(dataFile, domainAxisVariablePerParameter);

        NetcdfUtils.writeForecastReferenceTimeVariableValues(dataFile, referenceTimeVariablePerParameter, timeUnit);

        // write data variables to netCDF
        writeData(timeSeriesIndicesPerParameter, timeSeriesContent,  geometryPerParameter, valueCountsPerDomainParameterPerParameter, realizations, fillValue);

    }

    private void writeData(final Map<String, List<Integer>> timeSeriesIndicesPerParameter, final TimeSeriesContent timeSeriesContent, final Map<String, Geometry> geometryPerParameter, final Map<String, Integer[]> valueCountsPerDomainParameterPerParameter, final List<Integer> realizations, final float fillValue) throws IOException {
        // Starts empty and is reallocated only when a block needs a different size, so consecutive
        // blocks of equal shape reuse one buffer.
        float[] writeBuffer = Clasz.floats.emptyArray();
        for (Map.Entry<String, List<Integer>> entry : timeSeriesIndicesPerParameter.entrySet()) {
            final String parameter = entry.getKey();
            final List<Integer> indicesTimeSeries = entry.getValue();

            final String dataVariableName = parameter;
            final Geometry geometryElement = geometryPerParameter.get(parameter);
            final int[] valueCountsPerDomainParameter = IntArrayUtils.unbox(valueCountsPerDomainParameterPerParameter.get(parameter));


            for (final int indexTimeSeries : indicesTimeSeries) {
                timeSeriesContent.setTimeSeriesIndex(indexTimeSeries);

               TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
                // define origin and shape for writing to netCDF
                final int[] shape;
                final int[] origin;
                // This is the header's location index within this parameter's geometry, and it
                // becomes the location entry of origin.
                final int locationIdIndex = NetcdfUtils.getLocationIndex(header, geometryElement);
                final int realizationIndex = NetcdfUtils.getRealizationIndex(header, realizations);
                // Without a realization, counts {3,4} give shape {1,1,3,4}, which holds 12 floats,
                // with origin {t, loc, 0, 0}. With a realization, an extra leading 1 gives shape
                // {1,1,1,3,4} and origin {t, real, loc, 0, 0}.
                if (realizationIndex < 0) {  // no realization dimension specified
                    shape = new int[2 + valueCountsPerDomainParameter.length];
                    shape[0] = 1;
                    shape[1] = 1;
                    IntArrayUtils.arraycopy(valueCountsPerDomainParameter, 0, shape, 2, valueCountsPerDomainParameter.length);

                    origin = new int[shape.length];
                    origin[1] = locationIdIndex;
                } else {  // realization dimension specified
                    shape = new int[3 + valueCountsPerDomainParameter.length];
                    shape[0] = 1;
                    shape[1] = 1;
                    shape[2] = 1;
                    IntArrayUtils.arraycopy(valueCountsPerDomainParameter, 0, shape, 3, valueCountsPerDomainParameter.length);

                    origin = new int[shape.length];
                    origin[1] = realizationIndex;
                    origin[2] = locationIdIndex;

                }

                // write values per time
                final int contentTimeCount = timeSeriesContent.getContentTimeCount();
                for (int contentTimeIndex = 0; contentTimeIndex < contentTimeCount; contentTimeIndex++) {
                    timeSeriesContent.setContentTimeIndex(contentTimeIndex);
                    // Unavailable times are skipped, so that slice of the variable is never
                    // written here.
                    if (!timeSeriesContent.isTimeAvailable()) continue;
                    // Only the time entry changes per step; the other origin entries stay fixed
                    // for the current series.
                    origin[0] = contentTimeIndex;

                    Array array = new ArrayFloat(shape);
                    final int bufferSize = (int) array.getSize();

                    if (writeBuffer.length != bufferSize) writeBuffer = new float[bufferSize];

                    // The buffer length equals the block size from shape, and readValues fills it
                    // for the current series and time.
                    timeSeriesContent.readValues(writeBuffer);

                    // Replace missing values with the fill value of the NetCDF variable.
                    int index = 0;
                    // Copies values in buffer order into the array's flat index order; NaN becomes
                    // fillValue and other values pass through unchanged.
                    for (float value : writeBuffer) {
                        if (Float.isNaN(value)) value = fillValue;
                        array.setFloat(index++, value);
                    }

                    // for two domain axes, swap the last two dimensions
                    if (valueCountsPerDomainParameter.length == 2) array = array.transpose(shape.length - 2, shape.length - 1);

                    // The write takes the block's extents from the array, so with two domain axes
                    // the transposed counts {3,4} are written as a {1,1,4,3} block.
                    try {
                        dataFile.write(dataVariableName, origin, array);
                    } catch (IllegalArgumentException e) {
                        // A variable name that the write rejects becomes an IOException, while a
                        // block outside the variable's bounds becomes an unchecked
                        // RuntimeException.
                        log.error("Invalid variable name based on CF-conventions: " + dataVariableName);
                        throw new IOException(e);
                    } catch (InvalidRangeException e) {
                        log.error("Invalid Range for parameter with id: " + parameter);
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }


    /**
     * Returns true as soon as one series has data; an empty array or all-false flags log a warning
     * and return false.
     */
    private static boolean isAnyDataAvailable(final boolean[] dataAvailableForTimeSeries) {
        boolean invalidTimeSeriesAvailable = false;
        for (int i = 0; i < dataAvailableForTimeSeries.length; i++) {
            if (dataAvailableForTimeSeries[i]) {
                invalidTimeSeriesAvailable = true;
                break;
            }
        }
        if (!invalidTimeSeriesAvailable)
            log.warn("Only missing data found in time series to export to netcdf, this time series will be skipped.");

        return invalidTimeSeriesAvailable;
    }

}
