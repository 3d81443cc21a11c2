/*
 * Writes a set of grid time series into one netCDF file in two passes over the content. The first
 * pass in write records, per series, one geometry and a forecast time, the heights per domain
 * parameter and, when compacting, the value range and resolution per parameter. It then defines
 * every dimension and variable, calls create to leave define mode, and writes the axis, grid and
 * forecast reference time values. writeData then makes a second pass and writes one slab per
 * series and content time. The geometries array is indexed like the series, and a null entry marks
 * a skipped series in every later loop; compactConstantsMap and tryCompacting are filled in write
 * and read when building and filling the data arrays.
 */
package nl.ixvodex.netcdf;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayByte;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayShort;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

@SuppressWarnings("WeakerAccess")
public class NetcdfGridTimeSeriesSerializer extends NetcdfTimeSeriesAbstractSerializer {
    private static final Logger log = LogManager.getLogger();
    /**
     * Property key read in createDataVariables and writeData; when true, "min" and "max" extreme
     * variables are defined and linked as ancillary variables, and they are filled after every
     * data slab is written.
     */
    public static final String INCLUDE_GRID_EXTREMES = "includeGridExtremes";
    /**
     * Set in write from the "tryCompactingNetCDFData" property (default false); only when true can
     * getArray return byte or short arrays instead of float arrays.
     */
    private boolean tryCompacting = false;
    /**
     * When false, write requires exactly one ensemble member and empties the ensemble list, so no
     * realization dimension is made and writeData uses ensemble index -1.
     */
    private boolean writeRealizationDimension = true;
    /**
     * Candidate packed integer types passed to NetcdfUtils.fillCompactConstantsMap; only 8 and 16
     * bit types are offered.
     */
    private static final List<NumberType> DEFAULT_ALLOWED_INT_NUMBER_TYPES =
            Arrays.asList(NumberType.INT8, NumberType.INT16);

    /**
     * Filled in write only when compacting and looked up by the name from getVarname; entries are
     * never cleared, so they stay on this instance after a write.
     */
    private LinkedHashMap<String, CompactingConstants> compactConstantsMap = new LinkedHashMap<String, CompactingConstants>();

    /**
     * Must be set before write, because write reads the flag when sizing the ensemble list and
     * writeData reads it again when picking the realization index.
     */
    void setWriteRealizationDimension(final boolean writeRealizationDimension) {
        this.writeRealizationDimension = writeRealizationDimension;
    }

    @Override
    protected void write(final TimeSeriesContent content) throws Exception {
        // Empty content returns before any dimension or variable is defined and before create is
        // called.
        if (content.getTimeSeriesCount() < 1) {
            log.error("No timeSeries found to export to netcdf, export will be aborted.");
            return;
        }

        // Without properties, tryCompacting keeps its current field value.
        if (properties != null) {
            tryCompacting = properties.getBool("tryCompactingNetCDFData", false);
        }

        // collect info required to define variables
        boolean allTimeSeriesMissing = true;
        final int count = content.getTimeSeriesCount();
        final Geometry[] geometries = new Geometry[count];
        final long[] forecastTimes = new long[count];
        final Map<String, Float> maxByParameter = new HashMap<>();
        final Map<String, Float> minByParameter = new HashMap<>();
        final Map<String, Float> floatResolutionByParameter = new HashMap<>();
        // Per domain parameter id: the set of heights seen across all series, plus a copy of the
        // first header seen, used later to define that z axis.
        final Map<String, Box<Set<Double>, TimeSeriesHeader>> zDimensionSetByParameter = new HashMap<>();
        // First pass: nothing is written here, only the facts needed to define the file.
        for (int t = 0; t < count; t++) {
            content.setTimeSeriesIndex(t);
            final TimeSeriesHeader header = content.getTimeSeriesHeader();

            final int timeCount = content.getContentTimeCount();
            // Series without content times get a null geometry and a Long.MIN_VALUE forecast time,
            // which later loops treat as skipped.
            if (timeCount < 1) {
                log.warn("Only missing data found in time series to export to netcdf, this time series will be skipped. Parameter: " + header.getParameterId() + ", location: " + header.getLocationId());
                geometries[t] = null;
                forecastTimes[t] = Long.MIN_VALUE;
                continue;
            }

            // Only series with exactly one domain parameter add a z level; the HashSet merges
            // duplicates, so two series at height 10.0 give one level.
            if (header.getDomainParameterCount() == 1) {
                final String zParameterId = header.getDomainParameterId(0);
                // computeIfAbsent keeps the header of the first series for each z parameter; later
                // series only add their heights.
                final Box<Set<Double>, TimeSeriesHeader> heightsBox = zDimensionSetByParameter.computeIfAbsent(zParameterId, id -> new Box<>(new HashSet<>(), new DefaultTimeSeriesHeader(header)));
                heightsBox.getObject0().add(header.getHeight());
            }

            boolean allTimesMissing = true;
            Geometry geometry = null;
            final int contentTimeCount = content.getContentTimeCount();
            for (int i = 0; i < contentTimeCount; i++) {
                // collect info required to define grid variables
                content.setContentTimeIndex(i);
                // Unavailable or missing times count as no data and add neither geometry nor value
                // ranges.
                if (!content.isTimeAvailable() || content.isValueMissing()) {
                    continue;
                }

                // The chained assignment clears both the per-series and the overall all-missing
                // flag.
                allTimeSeriesMissing = allTimesMissing = false;

                final Geometry currentGeometry = content.getGeometry();
                // Times without geometry are passed over; the first geometry found becomes the
                // reference, and a different one at a later time aborts the whole export, not just
                // this series.
                if (currentGeometry != null) {
                    if (geometry == null) geometry = currentGeometry;
                    else if (!currentGeometry.equals(geometry)) {
                        log.error("Time series has different geometries for different times. For a netcdf Grid export for a given timeseries all times must have the same geometry.");
                        return;
                    }
                    // Ranges are gathered under the parameter id, so all series of the same
                    // parameter share one min, max and resolution.
                    if (tryCompacting) {
                        fillCompactingMaps(content, maxByParameter, minByParameter,
                                floatResolutionByParameter, header.getParameterId(), geometry);
                    }
                }
            }

            // Three outcomes: skip a series with no values, abort when values exist but no
            // geometry, otherwise keep the geometry and forecast time.
            if (allTimesMissing) {
                log.warn("Only missing data found in time series to export to netcdf, this time series will be skipped. Parameter: {}, location: {}", header.getParameterId(), header.getLocationId());
                geometries[t] = null;
                forecastTimes[t] = Long.MIN_VALUE;
            } else if (geometry == null) {
                log.error("No geometry found for this timeseries, export will be aborted");
                return;
            } else {
                // The geometry must be a grid type or count as irregular for NetcdfUtils; anything
                // else aborts the export.
                if ((!geometry.getType().isGrid()) && (!NetcdfUtils.isIrregularGeometry(geometry))) {
                    log.error("Geometry for this timeseries is not a valid regular, curvilinear or irregular grid and cannot be exported with netcdf export, export will be aborted.");
                    return;
                }
                geometries[t] = geometry;
                forecastTimes[t] = header.getForecastTime();
            }
        }

        // Aborts when no series had a single value; every series then has a null geometry.
        if (allTimeSeriesMissing) {
            log.error("Only missing data found to export to netcdf, export will be aborted for file: " + dataFile.getLocation());
            return;
        }

        // create global constants
        if (tryCompacting) {
            // Compacting constants are computed before the data variables are defined, because
            // createGridDataVariable receives this map.
            NetcdfUtils.fillCompactConstantsMap(maxByParameter, minByParameter,
                    floatResolutionByParameter, DEFAULT_ALLOWED_INT_NUMBER_TYPES, compactConstantsMap);
        }
        final Map<Long, ForecastReferenceTimeVariableProperties> forecastPropertiesMap;
        final int timeCount = getTimeCount(content);
        // One time unit, taken from the content's default time zone, is shared by the time and
        // forecast reference time variables for both definition and value writing.
        final String timeUnit = NetcdfUtils.createTimeUnitString(content.getDefaultTimeZone());
        final Dimension timeAxisDimension = NetcdfUtils.createTimeVariable(dataFile, timeCount, timeUnit);
        // forecastTimes still holds Long.MIN_VALUE for skipped series; the returned map is later
        // looked up by each header's forecast time.
        forecastPropertiesMap = NetcdfUtils.createForecastReferenceTimeVariables(dataFile, forecastTimes, timeUnit);
        final List<Integer> ensembleIndexes = createEnsembleIndicesList(content);
        if (!writeRealizationDimension) {
            // Any count other than one member throws; clearing the list makes hasRealizations
            // false, so no realization dimension or values are written.
            if (ensembleIndexes.size() != 1)
                throw new IOException("Config.Error: option 'writeRealizationDimension' can only be used when exporting ensembles with exactly 1 ens.member");
            ensembleIndexes.clear();
        }
        final boolean hasRealizations = !ensembleIndexes.isEmpty();

        final Dimension realization = hasRealizations ? NetcdfUtils.createRealizationVariable(dataFile, ensembleIndexes.size()) : null;
        final Map<String, Box<Dimension, double[]>> zDimensionsByParameter = createZVariablesAndDimensions(zDimensionSetByParameter);
        // Grid variables are keyed by Geometry, so series with equal geometries share one set of
        // grid variables.
        final Map<Geometry, GridVariableProperties> propertiesByGeometry = NetcdfUtils.createGridVariables(dataFile, geometries, false, false);

        // prepare a missing value float to use during data conversions

        final float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(content.getDefaultMissingValue());
        // define data variables

        createDataVariables(dataFile, content, timeAxisDimension, realization, zDimensionsByParameter,
                geometries, propertiesByGeometry, forecastPropertiesMap, missingValue, ensembleIndexes);

        // Global attributes go in during define mode, just before create.
        NetcdfUtils.addGlobalAttributes(dataFile, metadata, "CF-1.6,UGRID-0.9");

        // leave define mode and create the file
        dataFile.create();

        // write values of the defined variables

        NetcdfUtils.writeTimeVariableValues(dataFile, content, timeUnit);
        // Values are written only after create, in the same order the variables were defined.
        NetcdfUtils.writeForecastReferenceTimeVariableValues(dataFile, forecastPropertiesMap, timeUnit);
        if (hasRealizations) NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndexes);
        // Writes each z axis as its sorted height array, the same array getZLayerIndex searches.
        CollectionUtils.forEach(zDimensionsByParameter, (zParameter, axisProperties) -> NetcdfUtils.writeZVariableValues(dataFile, zParameter, axisProperties.getObject1()));
        // The grid variable values are written here, before any data.
        NetcdfUtils.writeGridVariablesValues(dataFile, propertiesByGeometry, null);

        // Data comes last and reuses geometries, so the same series are skipped as in the define
        // step.
        writeData(content, geometries, ensembleIndexes, zDimensionsByParameter, missingValue);
    }

    /**
     * Turns each height set into a sorted array and defines one z dimension per domain parameter,
     * with the length set to the count of distinct heights; the position in the sorted array is
     * the z index used when writing, so heights {20.0, 5.0, 10.0} become [5.0, 10.0, 20.0] and a
     * series at 10.0 writes at z index 1.
     */
    private Map<String, Box<Dimension, double[]>> createZVariablesAndDimensions(final Map<String, Box<Set<Double>, TimeSeriesHeader>> zDimensionSetByParameter) throws Exception {
        final Map<String, Box<Dimension, double[]>> zDimensionsByParameter = new HashMap<>();
        CollectionUtils.forEach(zDimensionSetByParameter.values(), (Consumer<Box<Set<Double>, TimeSeriesHeader>>) v -> {
            final Set<Double> heights = v.getObject0();
            final double[] heightArray = DoubleArrayUtils.unbox(Clasz.boxedDoubles.newArrayFrom(heights));
            Arrays.sort(heightArray);
            final TimeSeriesHeader header = v.getObject1();
            final Dimension zDimension = NetcdfUtils.createDomainAxisVariable(dataFile, header.getDomainParameterId(0), header, 0, heightArray.length, DataType.DOUBLE);
            CollectionUtils.extend(zDimensionsByParameter, header.getDomainParameterId(0), new Box<>(zDimension, heightArray));
        });
        return zDimensionsByParameter;
    }

    /**
     * Keeps per parameter the smallest value resolution and the overall min and max of all grid
     * values read. Once a NaN resolution has been seen, the parameter stays marked with NaN and no
     * further ranges are collected for it. Example: resolutions 0.1 then 0.01 leave 0.01 stored.
     */
    private static void fillCompactingMaps(final TimeSeriesContent content, final Map<String, Float> maxByParameter,
                                           final Map<String, Float> minByParameter,
                                           final Map<String, Float> floatResolutionByParameter,
                                           final String parameterId, final Geometry geometry) {
        if (!content.isTimeAvailable()) return;

        // A fresh buffer the size of the geometry is allocated on every call.
        final float[] floatValues = new float[geometry.size()];
        final float valueResolution = content.getValueResolution();

        final Float knownFloatResolution = floatResolutionByParameter.get(parameterId);
        if (knownFloatResolution != null && Float.isNaN(knownFloatResolution))
            return; // we already encountered a NaN resolution

        if (Float.isNaN(valueResolution)) {
            // new resolution is NaN, store this in the map and return
            floatResolutionByParameter.put(parameterId, Float.NaN);
            return;
        }

        // we still don't known for sure, so continue
        if (knownFloatResolution == null || valueResolution < knownFloatResolution)
            floatResolutionByParameter.put(parameterId, valueResolution);

        try {
            content.readCoverageValues(floatValues);
            // The infinity defaults make the first values read always replace the stored min and
            // max.
            final float oldMax = maxByParameter.getOrDefault(parameterId, Float.NEGATIVE_INFINITY);
            final float oldMin = minByParameter.getOrDefault(parameterId, Float.POSITIVE_INFINITY);
            final float max = FloatArrayUtils.maxSkipNaN(floatValues);
            final float min = FloatArrayUtils.minSkipNaN(floatValues);
            if (max > oldMax) maxByParameter.put(parameterId, max);
            if (min < oldMin) minByParameter.put(parameterId, min);
        } catch (IOException exception) {
            // Read failures are logged and rethrown unchecked, which ends the whole write.
            log.error("Error while reading values for parameter:" + parameterId);
            throw new RuntimeException(exception);
        }
    }

    /**
     * Defines one data variable per distinct name from getVarname; createdVars.add is false for
     * later series with the same name, so the first series that is not skipped supplies the
     * header, geometry and forecast reference time. Other series with that name then write into
     * the same variable at their own realization or z index.
     */
    private void createDataVariables(
            final NetcdfFileWriteable netcdfFile,
            final TimeSeriesContent content,
            final Dimension timeAxisDimension,
            final Dimension realization,
            final Map<String, Box<Dimension, double[]>> zAxisDimensions,
            final Geometry[] geometries,
            final Map<Geometry, GridVariableProperties> propertiesByGeometry,
            final Map<Long, ForecastReferenceTimeVariableProperties> forecastPropertiesByTime,
            final float missingValue,
            final List<Integer> ensembleIndexes) throws Exception {
        final Set<String> createdVars = new HashSet<>();
        final int count = content.getTimeSeriesCount();
        for (int t = 0; t < count; t++) {
            content.setTimeSeriesIndex(t);
            final TimeSeriesHeader header = content.getTimeSeriesHeader();
            // create grid data variables
            final String varnameWithMissingId = getVarname(header);
            // Skipped series never define a variable, but a later series with the same name still
            // can.
            if (geometries[t] != null && createdVars.add(varnameWithMissingId)) {
                final Geometry geometry = geometries[t];

                if (geometry != null) {
                    final GridVariableProperties properties = propertiesByGeometry.get(geometry);
                    final ForecastReferenceTimeVariableProperties refTimeVariable = forecastPropertiesByTime.get(header.getForecastTime());
                    // Null when the header does not have exactly one domain parameter, so the
                    // variable gets no z dimension.
                    final Dimension zDimension = getZDimension(zAxisDimensions, header);
                    NetcdfUtils.createGridDataVariable(
                            netcdfFile,
                            this.writeRealizationDimension,
                            varnameWithMissingId,
                            header,
                            timeAxisDimension,
                            realization,
                            zDimension,
                            properties,
                            null,
                            refTimeVariable,
                            missingValue,
                            this.variableDecoratorFunction,
                            this.compactConstantsMap,
                            ensembleIndexes);

                    // The extreme variables reuse the data variable's name, header, dimensions and
                    // compacting map, with the suffixes "min" and "max".
                    if (this.properties != null && this.properties.getBool(INCLUDE_GRID_EXTREMES, false)) {
                        NetcdfUtils.createGridExtremeDataVariable(
                                netcdfFile,
                                varnameWithMissingId,
                                "min",
                                header,
                                timeAxisDimension,
                                realization,
                                null,
                                missingValue,
                                this.variableDecoratorFunction,
                                this.compactConstantsMap,
                                ensembleIndexes);
                        NetcdfUtils.createGridExtremeDataVariable(
                                netcdfFile,
                                varnameWithMissingId,
                                "max",
                                header,
                                timeAxisDimension,
                                realization,
                                null,
                                missingValue,
                                this.variableDecoratorFunction,
                                this.compactConstantsMap,
                                ensembleIndexes);

                        // Names both extreme variables as ancillary variables of the data
                        // variable.
                        NetcdfUtils.addAncillaryVariablesAttribute(netcdfFile, varnameWithMissingId, new String[]{"min", "max"});
                    }
                }
            }
        }
    }

    /**
     * Returns null unless there is exactly one domain parameter; only series with a geometry reach
     * this, and those all added their z parameter to the map in write.
     */
    private Dimension getZDimension(final Map<String, Box<Dimension, double[]>> zAxisDimensions, final TimeSeriesHeader header) {
        if (header.getDomainParameterCount() != 1) return null;
        return zAxisDimensions.get(header.getDomainParameterId(0)).getObject0();
    }

    /**
     * Second pass: for each series that has a geometry, writes one slab per content time. Without
     * ensemble or z index the shape is [1, size] for irregular grids or [1, rows, cols]; otherwise
     * a second axis of length 1 is added and its origin is the ensemble or z index. Example: 3 by
     * 4 grid, z index 2, content time 5 gives origin [5, 2, 0, 0] and shape [1, 1, 3, 4].
     */
    private void writeData(
            final TimeSeriesContent content,
            final Geometry[] geometries,
            final List<Integer> ensembleIndexes,
            final Map<String, Box<Dimension, double[]>> zAxisDimensions,
            final float missingValue) throws IOException {
        // The buffer is reused across times and series and reallocated only when the slab size
        // changes.
        float[] floatValues = Clasz.floats.emptyArray();
        int[] origin;
        int[] shape;
        Array dataArray;
        final int count = content.getTimeSeriesCount();
        for (int t = 0; t < count; t++) {
            content.setTimeSeriesIndex(t);
            final TimeSeriesHeader header = content.getTimeSeriesHeader();
            final String varnameWithMissingId = getVarname(header);
            // Ensemble index -1 stands for no realization axis and is forced when the dimension is
            // disabled.
            final int ensembleIndex = writeRealizationDimension ? NetcdfUtils.getRealizationIndex(header, ensembleIndexes) : -1;
            final Geometry geometry = geometries[t];
            if (geometry != null) {
                final int zIndex = getZLayerIndex(zAxisDimensions, header);
                if (ensembleIndex == -1 && zIndex == -1) {
                    if (NetcdfUtils.isIrregularGeometry(geometry)) {
                        shape = new int[]{1, geometry.size()};
                        origin = new int[shape.length];
                        origin[1] = 0;
                    } else {
                        shape = new int[]{1, geometry.getRows(), geometry.getCols()};
                        origin = new int[shape.length];
                        origin[1] = 0;
                        origin[2] = 0;
                    }
                } else {
                    // A series with both a z index and an ensemble index is rejected, because the
                    // slab has only one axis for either.
                    if (zIndex != -1 && ensembleIndex != -1)
                        throw new IOException("Z layers can not have an ensemble member");

                    if (NetcdfUtils.isIrregularGeometry(geometry)) {
                        shape = new int[]{1, 1, geometry.size()};
                        origin = new int[shape.length];
                        origin[1] = ensembleIndex != -1 ? ensembleIndex : zIndex;
                        origin[2] = 0;
                    } else {
                        shape = new int[]{1, 1, geometry.getRows(), geometry.getCols()};
                        origin = new int[shape.length];
                        origin[1] = ensembleIndex != -1 ? ensembleIndex : zIndex;
                        origin[2] = 0;
                        origin[3] = 0;
                    }
                }
                final int contentTimeCount = content.getContentTimeCount();
                for (int i = 0; i < contentTimeCount; i++) {
                    content.setContentTimeIndex(i);

                    // The time origin is the series' own content time index.
                    origin[0] = i;
                    // A new array of the type getArray picks for this variable is created for
                    // every time step.
                    dataArray = getArray(shape, varnameWithMissingId);
                    final int size = (int) dataArray.getSize();
                    if (floatValues.length != size) floatValues = new float[size];

                    if (content.isTimeAvailable()) {
                        try {
                            content.readCoverageValues(floatValues);
                        } catch (IOException exception) {
                            log.error("Error while reading values for parameter:" + content.getTimeSeriesHeader().getParameterId());
                            throw new RuntimeException(exception);
                        }
                    } else {
                        // Unavailable times are written in full as missing values.
                        Arrays.fill(floatValues, missingValue);
                    }

                    // The last shape entry is the width and the one before it the height; for
                    // irregular geometries the height is 1.
                    setArrayValues(missingValue, floatValues, varnameWithMissingId, dataArray, size, shape[shape.length - 1], shape[shape.length - 2], geometry.getType().isRectangularGrid());

                    try {
                        // A bad variable name becomes an IOException; a bad range is rethrown
                        // unchecked.
                        dataFile.write(varnameWithMissingId, origin, dataArray);
                        if (this.properties != null && this.properties.getBool(INCLUDE_GRID_EXTREMES, false)) {
                            // Extremes are written at the same time index and at the same ensemble
                            // or z index as the slab.
                            NetcdfUtils.writeGridExtremesData(dataFile, varnameWithMissingId, dataArray, i, ensembleIndex != -1 ? ensembleIndex : zIndex);
                        }
                    } catch (IllegalArgumentException exception) {
                        log.error("Invalid variable name based on CF-conventions: " + varnameWithMissingId);
                        throw new IOException(exception);
                    } catch (InvalidRangeException exception) {
                        log.error("Invalid Range for parameter with id:" + content.getTimeSeriesHeader().getParameterId());
                        throw new RuntimeException(exception);
                    }
                }
            }
        }
    }

    /**
     * Looks up the header height in the sorted height array of its domain parameter; -1 means the
     * series has no z axis.
     */
    private static int getZLayerIndex(final Map<String, Box<Dimension, double[]>> zAxisDimensions, final TimeSeriesHeader header) {
        if (header.getDomainParameterCount() != 1) return -1;

        return DoubleArrayUtils.indexOf(zAxisDimensions.get(header.getDomainParameterId(0)).getObject1(), header.getHeight());
    }

    /**
     * Copies values into the netCDF array in output order, reading rows from the bottom for
     * rectangular grids. With width 4 and height 3, j=0 reads source index 8, j=4 reads 4 and j=8
     * reads 0. Float arrays get NaN replaced by the missing value; packed arrays store
     * round((value - addOffset) / scaleFactor) and use MIN_VALUE for NaN or the missing value.
     * Example: offset 0, scale 0.1 and value 2.34 store 23.
     */
    private void setArrayValues(final float missingValue, final float[] floatValues, final String varnameWithMissingId,
                                final Array dataArray, final int size, final int width, final int height, final boolean rectangularGrid) {
        float value;
        int counter = 0;
        int row = 0;
        int col = 0;
        for (int j = 0; j < size; j++) {
            // rows of rectangular grids are written in reversed order
            value = floatValues[(rectangularGrid ? (height - row - 1) : row) * width + col];
            col++;
            // Advances to the next row after the last column.
            if (col > width - 1) {
                col = 0;
                row++;
            }
            if (dataArray instanceof ArrayFloat) {
                dataArray.setFloat(counter++, !Float.isNaN(value) ? value : missingValue);
            } else {
                // A packed array exists only when constants are stored for this name, so the
                // lookup matches the getArray choice.
                final CompactingConstants constants = compactConstantsMap.get(varnameWithMissingId);
                final float addOffset = constants.getAddOffset();
                final float scaleFactor = constants.getScaleFactor();
                if (dataArray instanceof ArrayShort) {
                    dataArray.setShort(counter++, (Float.isNaN(value) || value == missingValue) ? Short.MIN_VALUE : ((short) Math.round((value - addOffset) / scaleFactor)));
                } else if (dataArray instanceof ArrayByte) {
                    dataArray.setByte(counter++, (Float.isNaN(value) || value == missingValue) ? Byte.MIN_VALUE : ((byte) Math.round((value - addOffset) / scaleFactor)));
                }
            }
        }
    }

    /**
     * Returns a byte array for INT8 constants, a short array for any other stored type, and a
     * float array when not compacting or when no constants exist for the name.
     */
    private Array getArray(final int[] shape, final String varnameWithMissingId) {
        if (tryCompacting && compactConstantsMap.get(varnameWithMissingId) != null) {
            if (compactConstantsMap.get(varnameWithMissingId).getNumberType() == NumberType.INT8) {
                return new ArrayByte(shape);
            } else {
                return new ArrayShort(shape);
            }
        } else {
            return new ArrayFloat(shape);
        }
    }
}
