/*
 * Spatially interpolates source time series, which are either all scalar series at locations or
 * grid coverages, onto target locations or a target grid. runTransformation checks the inputs,
 * stores the function, flag sources and run period in fields, and builds fixed input and output
 * geometries where it can. It then hands the output times to interpolate, which builds an index
 * map per time step (or lets the function compute values directly), applies validation rules and
 * writes the results. The per-cell counter and flag arrays are instance state shared by
 * interpolate, the coverage readers, applyValidationRules and putValues. Because the fields are
 * set at the start of runTransformation, getLocations and interpolate must only run after that.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputValuesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialValuesFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.OverrulingCoordinateAttributeDefsProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.OutputGeometryProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.ValidationRulesProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRules;
import nl.ixvodex.fews.system.plugin.transformationmodule.lookuptable.LookupTableReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.ratingcurve.RatingCurveReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.log4j.Logger;

/**
 * Transformationrunner for spatial interpolation
 */
public class InterpolationSpatialTransformationRunner implements TransformationRunner {

    private static final Logger log = Logger.getLogger(InterpolationSpatialTransformationRunner.class);

    /**
     * Set by runTransformation and read by interpolate and the helpers it calls, so every run
     * overwrites the previous run's function.
     */
    private Function function = null;
    /**
     * The counter arrays hold one entry per destination cell or location. They are allocated only
     * when the function supplies validation rules, filled by IndexMap.copy or Coverage.read, and
     * read by applyValidationRules.
     */
    private double[] missingValueCounter = null;
    private int[] valueCounter = null;
    private double[] doubtfulValueCounter = null;
    private double[] totalWeightCounter = null;
    /**
     * Unlike the counters, this has one entry per source series and tells whether that source's
     * value at the current time is doubtful. It is only filled for scalar input.
     */
    private boolean[] doubtfulValue = null;
    /**
     * One flag byte per destination. -1 means no rule chose a flag, and putValues then leaves the
     * existing flag alone.
     */
    private byte[] outputFlags = null;
    private byte[] outputFlagSources = null;
    /**
     * Compared against CustomFlagSources.NONE when a validation rule names a flag source id.
     */
    private CustomFlagSources customFlagSources = null;
    /**
     * Must be set before getLocations runs, because it asks the time series set for its locations
     * within this period.
     */
    private Period runPeriod = null;

    public InterpolationSpatialTransformationRunner() {
    }

    /**
     * Validates the configuration, derives the source and target geometries and the output times,
     * and then interpolates. It returns without writing anything when no polygon geometry exists
     * for the targets, when there are no output times, or when every source value is missing.
     */
    public void runTransformation(TimeSeriesArray timeSeries,
                                  TimeSeriesArrays[] sourceGroups,
                                  TimeSeriesArray[] targetTs, CoefficientSetReader coefficientSetReader,
                                  Function function, Period runPeriod,
                                  int runNumber,
                                  Variable[] instantVariables, Variable[] variables, TaskRunDescriptor runInfo,
                                  RatingCurveReader ratingCurveReader, LookupTableReader lookupTableReader,
                                  CustomFlagSources customFlagSources, TimeStep outputTimeStep) throws Exception {
        // Later code casts function to InterpolationSpatialFunction without checking, so other
        // function types are rejected here.
        if (!(function instanceof InterpolationSpatialFunction)) {
            throw new IllegalArgumentException(this.getClass().getSimpleName() + " can only handle functions that implement " + InterpolationSpatialFunction.class.getSimpleName());
        }
        if (function instanceof MultipleForecastsInputFunction) {
            throw new IllegalArgumentException(this.getClass().getSimpleName() + " cannot handle functions that implement " + MultipleForecastsInputFunction.class.getSimpleName());
        }

        // Flattens the source groups into one array. The order of this array is the index order
        // used by the source geometry and by srcValues.
        TimeSeriesArray[] sources = TransformationModuleUtils.toSingleList(sourceGroups);
        this.function = function;
        this.customFlagSources = customFlagSources;
        this.runPeriod = runPeriod;

        // All target series must share the first series' time step, because one times array is
        // used to write every target.
        validateTimeSteps(targetTs);

        TimeSeriesArrays sourceSeries = new TimeSeriesArrays(sources);
        TimeSeriesArrays targetSeries = new TimeSeriesArrays(targetTs);

        validateInputAndOutput(sourceSeries, targetSeries);

        Geometry inputGeometry;
        // Coverages carry their geometry per time step, so a null geometry makes getGeometry
        // resolve it from the coverage at each time.
        if (sourceSeries.containsCoverages())
            inputGeometry = null;
        else if (((InterpolationSpatialFunction) function).isPolygonsRequiredForInputGeometry()) {
            Locations sourceLocations = getLocations(sources);
            // An empty location list is allowed, but as soon as there are locations, each one
            // needs a polygon.
            if (!sourceLocations.isEmpty() && !sourceLocations.isPolygonAvailableForEveryLocation())
                throw new Exception("polygons missing for " + TextUtils.join(sourceLocations.getPolygonlessLocations(), ";"));
            // The geo datum comes from the first location's position at the run start time. WGS
            // 1984 is used only when there are no locations.
            inputGeometry = sourceLocations.getPolygonsGeometry(sourceLocations.isEmpty() ? GeoDatum.WGS_1984 : sourceLocations.getFirst()
                    .getGeoPoint(runPeriod.getStartTime()).getGeoDatum(), runPeriod.getStartTime());
        } else {
            inputGeometry = getPointsGeometry(function, runPeriod, sources);
            // sourceSeries is replaced by a version filtered against inputGeometry, so everything
            // later uses this filtered list rather than sources.
            sourceSeries = TransformationModuleUtils.filterForTimeDependentGeometry(sourceSeries, inputGeometry);
        }

        Geometry outputGeometry;
        if (targetSeries.containsCoverages()) {
            outputGeometry = getOutputGeometryForCoverage(function, targetSeries);
        } else if (((InterpolationSpatialFunction) function).isPolygonsRequiredForOutputGeometry()) {
            outputGeometry = getGeometryFromPolygons(targetTs, runPeriod);
            // Without a polygon geometry for the targets there is nothing to map onto, so the run
            // ends without writing any value.
            if (outputGeometry == null)
                return;
        } else {
            outputGeometry = getPointsGeometry(function, runPeriod, targetTs);
            targetSeries = TransformationModuleUtils.filterForTimeDependentGeometry(targetSeries, outputGeometry);
        }

        long[] times = createOutputTimes(sourceSeries, targetSeries);

        if (times.length <= 0) {
            return;
        }

        // When every source series is entirely missing, the targets are left untouched, not even
        // filled with missing values.
        if (!sourceSeries.containsArrayWithNonMissingValue()) {
            return;
        }

        // validateInputAndOutput already rules out several grid outputs, so here a grid target is
        // always a single series.
        if (targetSeries.containsScalars() || targetSeries.size() == 1)
            interpolate(times, sourceSeries, inputGeometry, targetSeries, outputGeometry);
    }

    /**
     * Builds a point geometry from the locations' positions at the run start. A function that
     * overrules the coordinate attributes supplies the attribute defs for x and y; otherwise
     * AttributeDef.NONE is passed.
     */
    private Geometry getPointsGeometry(Function function, Period period, TimeSeriesArray[] sources) {
        AttributeDef xAttributeDef = function instanceof OverrulingCoordinateAttributeDefsProvider ? ((OverrulingCoordinateAttributeDefsProvider) function).getOverrulingXAttributeDef() : AttributeDef.NONE;
        AttributeDef yAttributeDef = function instanceof OverrulingCoordinateAttributeDefsProvider ? ((OverrulingCoordinateAttributeDefsProvider) function).getOverrulingYAttributeDef() : AttributeDef.NONE;
        Locations locations = getLocations(sources);
        return locations.getPointsGeometry(period.getStartTime(), xAttributeDef, yAttributeDef);
    }

    /**
     * Returns the targets' polygon geometry at the run start time. The caller treats null as
     * having no usable output geometry.
     */
    private Geometry getGeometryFromPolygons(TimeSeriesArray[] targetTs, Period runPeriod) {
        Locations targetLocations = getLocations(targetTs);
        Geometry outputGeometry = targetLocations.getPolygonsGeometry(targetLocations.isEmpty() ? GeoDatum.WGS_1984 : targetLocations.getFirst().getGeoPoint(runPeriod.getStartTime()).getGeoDatum(), runPeriod.getStartTime());
        if (outputGeometry == null)
            return null;
        return outputGeometry;
    }

    /**
     * The grid geometry normally comes from the first target series. When the function supplies
     * its own geometry, the required geometry is cleared on all targets, so the geometry passed to
     * putValues with each value defines the grid.
     */
    private static Geometry getOutputGeometryForCoverage(Function function, TimeSeriesArrays targetSeries) {
        Geometry outputGeometry = targetSeries.get(0).getRequiredGeometry();
        if (function instanceof OutputGeometryProvider) {
            Geometry overruledGeom = ((OutputGeometryProvider) function).getGeometry();
            if (overruledGeom != null) {
                outputGeometry = overruledGeom;
                for (int i = 0; i < targetSeries.size(); i++)
                    targetSeries.get(i).setRequiredGeometry(null);
            }
        }
        return outputGeometry;
    }

    /**
     * When at least one target has a regular time step, output is written at the target times.
     * Otherwise, for example when every target is nonequidistant, output is written at the union
     * of all source times.
     */
    private static long[] createOutputTimes(TimeSeriesArrays sourceSeries, TimeSeriesArrays targetSeries) {
        boolean noRegularSeries = true;
        for (int i = 0; i < targetSeries.size(); i++) {
            if (targetSeries.get(i).getTimeStep().isRegular()) {
                noRegularSeries = false;
                break;
            }
        }

        return noRegularSeries ? sourceSeries.toAllTimesArray() : targetSeries.toAllTimesArray();
    }

    /**
     * Loops over allTimes and, for each time, resolves both geometries, fills dstValues with NaN,
     * gets the values through an index map or a direct calculation, applies validation rules and
     * writes the targets. Index maps are reused while both geometry objects stay the same.
     */
    private void interpolate(long[] allTimes, TimeSeriesArrays sourceSeries, Geometry sourceGeometry,
                             TimeSeriesArrays targetSeries, Geometry targetGeometry) throws Exception {
        if (allTimes.length == 0)
            return;

        // When all sources share the same times, readReliablesAndDoubtfuls can use one time index
        // for all of them.
        boolean useSameTimesForAllSources = sourceSeries.timesEqualsForAll();

        assert !(sourceSeries.containsScalarsAndCoverages());
        boolean isScalar = sourceSeries.containsScalars();

        // The function is initialised once per interpolate call, before any index map is created.
        if (function instanceof Initializable) {
            ((Initializable) function).init();
        }

        // A null result turns off all validation work. The counter arrays then stay unallocated
        // and outputFlags may be null in putValues.
        ValidationRules validationRules = createValidationRules();
        Location[] targetLocations = null;
        // Target locations are only collected for scalar targets with FEWS headers. Each one is
        // handed, by destination index, to the validation rule lookup.
        if (validationRules != null && targetSeries.containsScalars() && targetSeries.get(0).getHeader() instanceof FewsTimeSeriesHeader) {
            targetLocations = new Location[targetSeries.size()];
            for (int i = 0; i < targetLocations.length; i++)
                targetLocations[i] = ((FewsTimeSeriesHeader) targetSeries.get(i).getHeader()).getLocation();
        }

        // The cache compares geometries by object identity. An unchanged fixed geometry, which is
        // the same object every time step, therefore reuses the map without rebuilding it.
        Geometry previousSrcGeometry = null;
        Geometry previousDstGeometry = null;
        IndexMap previousIndexMap = null;

        // The buffers start empty and are reused across time steps. They are reallocated only when
        // the geometry size changes, so the first valid step always allocates them for a nonempty
        // geometry.
        float[] srcValues = Clasz.floats.emptyArray();
        float[] dstValues = Clasz.floats.emptyArray();
        // Decremented before each check, so with 3 the first two new index maps are logged and the
        // third logs the truncation notice instead.
        int debugCount = 3;
        boolean errorReported = false;
        for (long time : allTimes) {

            Geometry srcGeom = getGeometry(sourceSeries, time, sourceGeometry);
            Geometry dstGeom = getGeometry(targetSeries, time, targetGeometry);
            if (srcGeom != null && dstGeom != null) {

                // The counters must have the same length as dstValues, so they are reallocated
                // together with it.
                if (dstValues.length != dstGeom.size()) {
                    dstValues = new float[dstGeom.size()];
                    initValidationRulesCounters(sourceSeries, dstValues, validationRules);
                }
                // Cells that the index map or the function does not reach keep NaN and end up
                // missing.
                Arrays.fill(dstValues, Float.NaN);
                // The counters accumulate during copy and read, so they must be cleared before
                // each time step.
                resetValidationRulesCounters(isScalar, sourceSeries, validationRules, time);

                IndexMap indexMap;

                if (isScalar) {
                    if (srcValues.length != srcGeom.size())
                        srcValues = new float[srcGeom.size()];
                    // Fills srcValues with one value per source series at this time, taking both
                    // reliable and doubtful values.
                    sourceSeries.readReliablesAndDoubtfuls(time, srcValues, useSameTimesForAllSources);

                    // The function computes every destination value itself. No index map and no
                    // validation rules are involved, and continue skips the cache update and debug
                    // logging.
                    if (function instanceof InterpolationSpatialValuesFunction) {
                        ((InterpolationSpatialValuesFunction) function).calculate(srcGeom, srcValues, dstGeom, dstValues);
                        putValues(targetSeries, time, dstValues, outputFlags, outputFlagSources, dstGeom);
                        continue;
                    } else if (function instanceof InputValuesConsumer) {
                        ((InputValuesConsumer) function).setInputValues(srcValues);
                        indexMap = ((InterpolationSpatialFunction) function).createIndexMap(srcGeom, dstGeom);
                    } else {
                        if (previousSrcGeometry == srcGeom && previousDstGeometry == dstGeom) {
                            indexMap = previousIndexMap;
                        } else {
                            indexMap = ((InterpolationSpatialFunction) function).createIndexMap(srcGeom, dstGeom);
                        }
                    }

                    // Writes the weighted source values into dstValues and accumulates, per
                    // destination, missing, value, doubtful and total weight counts. doubtfulValue
                    // is indexed by source.
                    indexMap.copy(srcValues, doubtfulValue, dstValues, missingValueCounter, valueCounter, doubtfulValueCounter, totalWeightCounter);
                    applyValidationRules(dstValues, validationRules, targetLocations);
                } else {

                    // Grid input follows the same three cases as scalar input, but reads values
                    // from the first source coverage.
                    if (function instanceof InterpolationSpatialValuesFunction) {
                        if (srcValues.length != srcGeom.size())
                            srcValues = new float[srcGeom.size()];
                        readCoverageValues(sourceSeries, time, srcValues);
                        ((InterpolationSpatialValuesFunction) function).calculate(srcGeom, srcValues, dstGeom, dstValues);
                        putValues(targetSeries, time, dstValues, outputFlags, outputFlagSources, dstGeom);
                        continue;
                    } else if (function instanceof InputValuesConsumer) {
                        if (srcValues.length != srcGeom.size())
                            srcValues = new float[srcGeom.size()];
                        readCoverageValues(sourceSeries, time, srcValues);
                        ((InputValuesConsumer) function).setInputValues(srcValues);
                        indexMap = ((InterpolationSpatialFunction) function).createIndexMap(srcGeom, dstGeom);
                    } else {
                        if (previousSrcGeometry == srcGeom && previousDstGeometry == dstGeom) {
                            indexMap = previousIndexMap;
                        } else {
                            indexMap = ((InterpolationSpatialFunction) function).createIndexMap(srcGeom, dstGeom);
                            // A map with no source index means no destination could be linked to
                            // any source cell.
                            if (log.isDebugEnabled() && indexMap.getUniqueSrcIndicesCount() == 0)
                                log.debug("No spatial mapping possible for specified grids/locations for " + function.getClass().getSimpleName()+", check configured geo datums and search radius");
                        }
                    }

                    // Reads only the mapped cells of the coverage straight into dstValues, which
                    // also fills the counters.
                    readCoverageValues(sourceSeries, time, indexMap, dstValues);
                    applyValidationRules(dstValues, validationRules, targetLocations);
                }

                putValues(targetSeries, time, dstValues, outputFlags, outputFlagSources, dstGeom);

                // Only a newly built map is logged. A reused map is the same object as
                // previousIndexMap and is skipped.
                if (indexMap != previousIndexMap && log.isDebugEnabled() && debugCount > 0) {
                    if (--debugCount == 0)
                        log.debug("Logging for indexMap truncated");
                    else {
                        Location[] dstLocations = targetLocations;
                        Location[] srcLocations = null;
                        // Location ids give more readable labels than geometry labels, so they are
                        // collected here even when validation did not need them.
                        if (dstLocations == null && targetSeries.containsScalars() && targetSeries.get(0).getHeader() instanceof FewsTimeSeriesHeader) {
                            dstLocations = new Location[targetSeries.size()];
                            for (int i = 0; i < dstLocations.length; i++)
                                dstLocations[i] = ((FewsTimeSeriesHeader) targetSeries.get(i).getHeader()).getLocation();
                        }

                        if (sourceSeries.containsScalars() && sourceSeries.get(0).getHeader() instanceof FewsTimeSeriesHeader) {
                            srcLocations = new Location[sourceSeries.size()];
                            for (int i = 0; i < srcLocations.length; i++)
                                srcLocations[i] = ((FewsTimeSeriesHeader) sourceSeries.get(i).getHeader()).getLocation();
                        }

                        debugLogIndexMap(srcGeom, dstGeom, indexMap, srcLocations, dstLocations);
                    }
                }

                // Stored only after a successful step, so after a gap the next step compares
                // against the last valid geometries.
                previousSrcGeometry = srcGeom;
                previousDstGeometry = dstGeom;
                previousIndexMap = indexMap;
            } else {
                // A missing geometry on either side makes this time missing in every target. The
                // error about a missing target grid geometry is logged once per call.
                targetSeries.putMissing(time);
                if (dstGeom == null && !errorReported) {
                    log.error("Config.Error: Grid Geometry of timeSeries " + targetSeries.get(0).getHeader() + " hasn't been set. Has the grid geometry been specified correctly?");
                    errorReported = true;
                }
            }
        }
    }

    /**
     * For each destination, feeds its counters to the rules and picks a rule by its total weight
     * and target location. With no matching rule (-1), the value becomes NaN. Otherwise the rule's
     * flag is stored, a value flagged unreliable becomes NaN, and the rule's custom flag source id
     * is resolved to a byte. The rules are cleared afterwards for the next time step.
     */
    private void applyValidationRules(float[] values, ValidationRules validationRules, Location[] targetLocations) {
        if (validationRules != null) {
            for (int i = 0; i < values.length; i++) {
                validationRules.setMissingValueCounter(missingValueCounter[i]);
                validationRules.setDoubtfulCounter(doubtfulValueCounter[i]);
                int ruleNo = validationRules.getValidationRule(totalWeightCounter[i], true, targetLocations != null ? targetLocations[i] : null);
                if (ruleNo != -1) {
                    outputFlags[i] = validationRules.getOutputValueFlag(ruleNo).toByte();

                    if (TimeSeriesArray.isUnreliable(outputFlags[i]))
                        values[i] = Float.NaN;

                    String flagSourceFromValidationRule = validationRules.getOutputCustomFlagSourceId(ruleNo);
                    // A flag source id only resolves when custom flag sources are configured. An
                    // unknown id or a missing configuration is logged and leaves the flag source
                    // at -1.
                    if (flagSourceFromValidationRule != null && customFlagSources != CustomFlagSources.NONE) {
                        CustomFlagSource csf = customFlagSources.get(flagSourceFromValidationRule);
                        if (csf != null) {
                            outputFlagSources[i] = csf.toByte();
                        } else
                            log.error("Unknown custom flagsource id:" + flagSourceFromValidationRule + " found");
                    } else if (flagSourceFromValidationRule != null) {
                        log.error("No custom flag sources are configured! But they are used in function:" + function);
                    }
                } else
                    values[i] = Float.NaN;
            }
            validationRules.clear();
        }
    }

    /**
     * Zeroes the counters and sets all flags and flag sources to -1 (unset). For scalar input it
     * also records, per source series, whether its value at this time is doubtful.
     */
    private void resetValidationRulesCounters(boolean isScalar, TimeSeriesArrays sourceSeries, ValidationRules validationRules, long time) {
        if (validationRules != null) {
            Arrays.fill(missingValueCounter, 0d);
            Arrays.fill(valueCounter, 0);
            Arrays.fill(totalWeightCounter, 0d);
            Arrays.fill(doubtfulValueCounter, 0d);
            Arrays.fill(outputFlags, (byte) -1);
            Arrays.fill(outputFlagSources, (byte) -1);
            if (!isScalar)
                return;
            for (int i = 0; i < sourceSeries.size(); i++) {
                int timeIndex = sourceSeries.get(i).indexOfTime(time);
                doubtfulValue[i] = sourceSeries.get(i).isValueDoubtful(timeIndex);
            }
        }
    }

    /**
     * Sizes the destination counters to the number of destination values and doubtfulValue to the
     * number of source series. Nothing is allocated when there are no validation rules.
     */
    private void initValidationRulesCounters(TimeSeriesArrays sourceSeries, float[] values, ValidationRules validationRules) {
        if (validationRules != null) {
            missingValueCounter = new double[values.length];
            outputFlags = new byte[values.length];
            outputFlagSources = new byte[values.length];
            valueCounter = new int[values.length];
            doubtfulValueCounter = new double[values.length];
            totalWeightCounter = new double[values.length];
            doubtfulValue = new boolean[sourceSeries.size()];
        }
    }

    /**
     * Returns null unless the function provides validation rules.
     */
    private ValidationRules createValidationRules() {
        ValidationRules validationRules = null;
        if (function instanceof ValidationRulesProvider) {
            validationRules = ((ValidationRulesProvider) function).provideValidationRules();
        }
        return validationRules;
    }

    /**
     * Sorts the map by destination, writes a header line for each destination, then one line per
     * source with its weight. Backup sources are marked and left out of the total weight, which is
     * written only when a destination has more than one non-backup source. Once the list passes
     * 1000 lines, no more per-entry lines are added, but totals keep being computed.
     */
    private static void debugLogIndexMap(Geometry srcGeom, Geometry dstGeom, IndexMap indexMap, Location[] srcLocations, Location[] dstLocations) {
        assert log.isDebugEnabled();

        indexMap = indexMap.getSortedByDestination();
        final List<String> lines = new ArrayList<>(indexMap.size());
        lines.add("Index map");

        int prevDstIndex = -1;
        double totalWeight = 0d;
        boolean addLinesEntries = true;
        int nrEntriesAdded = 0;
        for (int i = 0, srcPointsSize = indexMap.size(); i < srcPointsSize; i++) {
            int srcIndex = indexMap.getSrcIndex(i);
            int dstIndex = indexMap.getDstIndex(i);

            // A change of destination index starts a new group. The total of the previous group is
            // written first.
            if (dstIndex != prevDstIndex) {
                if (nrEntriesAdded > 1)
                    lines.add("Total weight for " + nrEntriesAdded + " input locations is " + totalWeight);
                if (addLinesEntries) {
                    // Location ids are used when they are available; otherwise the geometry's own
                    // label, followed by the cell's x, y and z coordinates.
                    String dstLabel = dstLocations == null ? dstGeom.getLabel(dstIndex) : dstLocations[dstIndex].getId();
                    dstLabel += " [" + dstGeom.getX(dstIndex) + ", " + dstGeom.getY(dstIndex) + ", " + dstGeom.getZ(dstIndex) + "]";
                    lines.add("Input locations with weight for destination location " + dstLabel + ":");
                }
                prevDstIndex = dstIndex;
                nrEntriesAdded = 0;
                totalWeight = 0.0;
            }
            double weight = indexMap.getWeight(i);
            if (addLinesEntries) {
                String srcLabel = srcLocations == null ? srcGeom.getLabel(srcIndex) : srcLocations[srcIndex].getId();
                srcLabel += " [" + srcGeom.getX(srcIndex) + ", " + srcGeom.getY(srcIndex) + ", " + srcGeom.getZ(srcIndex) + "]";
                if (indexMap.isBackupEntry(i))
                    lines.add("- backup source location: " + srcLabel + " with weight: " + weight);
                else
                    lines.add("- source location: " + srcLabel + " with weight: " + weight);
            }

            // Backup entries are logged but not counted, so the total shows the weight of the
            // primary sources only.
            if (!indexMap.isBackupEntry(i)) {
                totalWeight += weight;
                nrEntriesAdded++;
            }

            if (addLinesEntries && lines.size() > 1000) {
                addLinesEntries = false;
                lines.add("...logging abbreviated at 1000 lines");
            }
        }
        if (nrEntriesAdded > 1)
            lines.add("Total weight for " + nrEntriesAdded + " input locations is " + totalWeight);
        if (log.isDebugEnabled())
            log.debug(TextUtils.join(lines, '\n'));
    }

    /**
     * For scalar targets, values[j] goes to series j, and a flag and flag source are set only
     * where validation chose one (not -1). For a grid target, infinities become NaN, and a grid
     * that is all NaN is stored as a missing value instead of a coverage.
     */
    private static void putValues(TimeSeriesArrays targetSeries, long time, float[] values, byte[] outputFlags, byte[] outputFlagSources, Geometry dstGeom) {
        assert !targetSeries.containsScalarsAndCoverages();
        if (targetSeries.containsScalars()) {
            assert targetSeries.size() >= 1;
            for (int j = 0, dstArraysSize = targetSeries.size(); j < dstArraysSize; j++) {
                TimeSeriesArray array = targetSeries.get(j);
                array.putValue(time, values[j]);

                // outputFlags is null when the function has no validation rules, and then only
                // values are written.
                if (outputFlags != null && outputFlags[j] != -1) {
                    int timeIndex = array.indexOfTime(time);
                    array.setFlag(timeIndex, outputFlags[j]);
                    if (outputFlagSources[j] != -1)
                        array.setFlagSource(timeIndex, outputFlagSources[j]);
                }
            }
        } else {
            assert targetSeries.size() == 1;
            TimeSeriesArray array = targetSeries.get(0);
            FloatArrayUtils.replaceInfinity(values, Float.NaN);
            if (FloatArrayUtils.containsNonNaN(values))
                array.putValue(time, values, dstGeom);
            else
                array.putMissingValue(time);
        }
    }

    /**
     * Reads through the index map from the first source coverage at this time, filling the
     * counters as it goes. A time not in the series, or a null coverage, yields all NaN. An
     * IOException is wrapped with this class's name.
     */
    private void readCoverageValues(TimeSeriesArrays sourceSeries, long time, IndexMap indexMap, float[] dstValues) throws Exception {
        TimeSeriesArray coverageArray = sourceSeries.get(0);
        int timeIndex = coverageArray.indexOfTime(time);

        if (timeIndex == -1) {
            Arrays.fill(dstValues, Float.NaN);
        } else {
            Coverage coverage = coverageArray.getCoverage(timeIndex);
            if (coverage == null)
                Arrays.fill(dstValues, Float.NaN);
            else
                try {
                    coverage.read(dstValues, indexMap, valueCounter, missingValueCounter, totalWeightCounter);
                } catch (IOException e) {
                    throw new Exception("IOException while reading values from coverage in " + InterpolationSpatialTransformationRunner.class.getSimpleName() + ".", e);
                }
        }
    }

    /**
     * Reads the whole first source coverage at this time into dstValues, without an index map. It
     * is used when the function needs every source cell, and a missing time or coverage again
     * gives all NaN.
     */
    private static void readCoverageValues(TimeSeriesArrays sourceSeries, long time, float[] dstValues) throws Exception {
        TimeSeriesArray coverageArray = sourceSeries.get(0);
        int timeIndex = coverageArray.indexOfTime(time);

        if (timeIndex == -1) {
            Arrays.fill(dstValues, Float.NaN);
        } else {
            Coverage coverage = coverageArray.getCoverage(timeIndex);
            if (coverage == null) {
                Arrays.fill(dstValues, Float.NaN);
            } else {
                try {
                    coverage.read(dstValues);
                } catch (IOException e) {
                    throw new Exception("IOException while reading values from coverage in " + InterpolationSpatialTransformationRunner.class.getSimpleName() + ".", e);
                }
            }
        }
    }

    /**
     * A fixed geometry takes precedence. Otherwise the geometry of the coverage at this time is
     * used, falling back to the series' required geometry when the time or the coverage is absent.
     * This can still be null, which interpolate treats as missing.
     */
    private static Geometry getGeometry(TimeSeriesArrays sourceSeries, long time, Geometry sourceGeometry) {
        if (sourceGeometry != null)
            return sourceGeometry;
        TimeSeriesArray coverageArray = sourceSeries.get(0);
        int timeIndex = coverageArray.indexOfTime(time);

        if (timeIndex == -1) {
            return coverageArray.getRequiredGeometry();
        } else {
            Coverage coverage = coverageArray.getCoverage(timeIndex);
            if (coverage == null)
                return coverageArray.getRequiredGeometry();

            return coverage.getGeometry();
        }
    }

    /**
     * Every target is compared with the first. An empty array passes without checks.
     */
    private static void validateTimeSteps(TimeSeriesArray[] targetTs) throws Exception {
        for (TimeSeriesArray array : targetTs)
            if (!array.getTimeStep().equals(targetTs[0].getTimeStep()))
                throw new Exception("Invalid configuration: this transformation can only handle multiple output series with the same timeSteps.");
    }

    /**
     * Input must be all scalar or all grid series. Output must be all scalar, or exactly one grid
     * series.
     */
    private static void validateInputAndOutput(TimeSeriesArrays sourceSeries, TimeSeriesArrays targetSeries) throws Exception {
        if (sourceSeries.containsScalarsAndCoverages())
            throw new Exception("Input should be either multiple scalar time series or multiple grid time series, not a combination of scalar and grid time series.");
        if (targetSeries.containsScalarsAndCoverages() || (targetSeries.containsCoverages() && targetSeries.size() > 1))
            throw new Exception("Output should be either multiple scalar time series or one grid time series.");
    }

    /**
     * No arrays gives Location.NONE, and one array gives its own location. For several arrays, the
     * time series set's locations for runPeriod are reused when they match exactly; otherwise a
     * cached list is built from each header's location. Each header is cast to
     * FewsTimeSeriesHeader.
     */
    private Locations getLocations(TimeSeriesArray[] sourceArrays) {
        if (sourceArrays.length == 0)
            return Location.NONE;
        FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) sourceArrays[0].getHeader();
        if (sourceArrays.length == 1) {
            return fewsHeader.getLocation();
        } else {
            Locations fewsLocations = fewsHeader.getTimeSeriesSet().getLocations(runPeriod);
            if (locationsEquals(sourceArrays, fewsLocations)) {
                return fewsLocations;
            }
            Location[] locations = new Location[sourceArrays.length];
            for (int i = 0; i < sourceArrays.length; i++) {
                locations[i] = ((FewsTimeSeriesHeader) sourceArrays[i].getHeader()).getLocation();
            }
            return LocationUtils.getCachedList(locations);
        }
    }

    /**
     * Compares by object identity and position, so the same locations in a different order do not
     * match and a separate list is built instead.
     */
    private static boolean locationsEquals(TimeSeriesArray[] sourceArrays, Locations fewsLocations) {
        if (sourceArrays.length != fewsLocations.size()) {
            return false;
        }
        for (int i = 0; i < sourceArrays.length; i++) {
            if (((FewsTimeSeriesHeader) sourceArrays[i].getHeader()).getLocation() != fewsLocations.get(i)) {
                return false;
            }
        }
        return true;
    }

}
