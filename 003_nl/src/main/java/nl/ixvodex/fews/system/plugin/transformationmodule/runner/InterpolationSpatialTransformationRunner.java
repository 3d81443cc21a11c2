/*
 * Runs a spatial interpolation step: values from input time series, either scalar locations or
 * grid coverages, are mapped onto the output locations or grid for each output time.
 * runTransformation checks the function type, works out fixed input and output geometries from
 * polygons, points or coverages, and picks the output times before calling interpolate. For each
 * time, interpolate loads an input buffer and builds or reuses an IndexMap that links input to
 * output cells. It fills the output buffer, applies any validation rules, and writes values and
 * flags back. The counter and flag arrays are instance fields, so a run keeps state and the
 * methods must run in the order interpolate calls them.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterpolationSpatialTransformationRunner
	implements TransformationRunner
{
	/**
	 * Read once from the JVM system property logDebugIndexMap; when true, debugLogIndexMap writes
	 * each index map entry instead of only its size.
	 */
	private static final boolean LOG_DEBUG_INDEX_MAP = Boolean.getBoolean("logDebugIndexMap");
	private static final Logger log = LogManager.getLogger();

	/**
	 * Set at the start of every runTransformation call and used by the instance helpers, so one
	 * instance handles one run at a time.
	 */
	private Function function = null;
	/**
	 * Each counter has one slot per output cell. They are allocated in initValidationRulesCounters
	 * only when validation rules exist, and filled by IndexMap.copy or Coverage.read.
	 * applyValidationRules then reads them.
	 */
	private double[] missingValueCounter = null;
	private int[] valueCounter = null;
	private double[] doubtfulValueCounter = null;
	private double[] totalWeightCounter = null;
	/**
	 * One slot per input series: true when that series has a doubtful value at the current time,
	 * passed to IndexMap.copy.
	 */
	private boolean[] doubtfulValue = null;
	/**
	 * Per output cell flag and flag source bytes, where -1 means nothing set; putScalarValues
	 * skips cells that still hold -1.
	 */
	private byte[] outputFlags = null;
	private byte[] outputFlagSources = null;
	private CustomFlagSources customFlagSources = null;
    /**
     * Kept so getLocations can ask the time series set for its locations over the run period.
     */
    private Period runPeriod = null;


	public InterpolationSpatialTransformationRunner()
	{
	}

	@Override
	public void runTransformation(final TimeSeriesArray inputArray,
								  final TimeSeriesArrays[] inputArraysList,
								  final TimeSeriesArray[] outputArrays,
								  final CoefficientSetReader coefficientSetReader,
								  final Function function,
								  final Period runPeriod,
								  final int tileNumber,
								  final Variable[] inputVariables,
								  final Variable[] outputVariables,
								  final TaskRunDescriptor taskRunDescriptor,
								  RatingCurveReader ratingCurveReader,
								  LookupTableReader lookupTableReader,
								  CustomFlagSources customFlagSources, TimeStep timeStep)
		throws Exception {
		// Rejects any other function type before it is stored, so the unchecked casts to
		// InterpolationSpatialFunction further on cannot fail.
		checkIfFunctionIsCorrectType(function);
		this.function = function;
		this.customFlagSources = customFlagSources;
        this.runPeriod = runPeriod;

        // The nested input arrays are flattened into one list, so each input series takes one
        // index in the buffers and in doubtfulValue.
        final TimeSeriesArray[] inputArrays = TransformationModuleUtils.toSingleList(inputArraysList);
		validateTimeSteps(outputArrays);

		TimeSeriesArrays inputSeries = new TimeSeriesArrays(inputArrays);
		TimeSeriesArrays outputSeries = new TimeSeriesArrays(outputArrays);
		validateInputAndOutput(inputSeries, outputSeries);

		// A null input geometry means "take it from the coverage at each time"; getGeometry
		// resolves it inside the time loop.
		Geometry inputGeometry;
        if (inputSeries.containsCoverages())
        {
            inputGeometry = null;
        }
        else if (((InterpolationSpatialFunction)function).isPolygonsRequiredForInputGeometry())
		{
			final Locations locations = getLocations(inputArrays);
			// When polygons are required, every location must have one; an empty location set
			// skips the check and yields an empty geometry.
			if (!locations.isEmpty() && !locations.isPolygonAvailableForEveryLocation())
			{
				final String missingPolygonLocations = TextUtils.join(locations.getPolygonlessLocations(), ";");
				throw new Exception("polygons missing for " + missingPolygonLocations);
			}
			// The geo datum comes from the first location at the run start time, with WGS 1984 as
			// fallback when there are no locations.
			inputGeometry = locations.getPolygonsGeometry(locations.isEmpty() ? GeoDatum.WGS_1984 : locations.getFirst().getGeoPoint(runPeriod.getStartTime()).getGeoDatum(), runPeriod.getStartTime());
		}
        else
        {
            // Point based functions still accept locations that have polygons, but only after a
            // warning that each polygon is reduced to a point.
            if (getLocations(inputArrays).isPolygonAvailableForEveryLocation())
            { // log in case of polygons when polygon input is not required
                log.warn("Config.Warn: {} does not support input polygons, the polygons will be converted to points using X, Y location attributes or centroid calculation. " +
                    "For better accuracy consider converting the input polygons to a temporary grid or using InterpolationSpatialContainingPolygon", function.getClass().getSimpleName());
            }
            // Point coordinates may be overruled by the function's X and Y attribute definitions;
            // see getPointsGeometry.
            inputGeometry = getPointsGeometry(function, runPeriod, inputArrays);
            inputSeries = TransformationModuleUtils.filterForTimeDependentGeometry(inputSeries, inputGeometry);
        }

		Geometry outputGeometry;
        if (outputSeries.containsCoverages())
        {
            // For a grid output, the function's own output geometry can replace the series'
            // required geometry; see getOutputGeometryForCoverage.
            outputGeometry = getOutputGeometryForCoverage(function, outputSeries);
        }
        else if (((InterpolationSpatialFunction)function).isPolygonsRequiredForOutputGeometry())
		{
			outputGeometry = getGeometryFromPolygons(outputArrays, runPeriod);
			// With no polygon geometry for the outputs, the run ends without writing anything.
			if (outputGeometry == null)
			{
				return;
			}
		}
        else
        {
			outputGeometry = getPointsGeometry(function, runPeriod, outputArrays);
            outputSeries = TransformationModuleUtils.filterForTimeDependentGeometry(outputSeries, outputGeometry);
        }

		// Output times are chosen before the input check so that an empty time list also counts as
		// "no input".
		final long[] outputTimes = createOutputTimes(inputSeries, outputSeries);
		// Ends the run with outputs untouched when there are no times or every input series is
		// missing at all times.
		if (noInputIsAvailable(inputSeries, outputTimes))
		{
			return;
		}

		// validateInputAndOutput has already rejected more than one grid output, so this covers
		// scalar outputs and a single output series.
		if (outputSeries.containsScalars() || outputSeries.size() == 1)
		{
			interpolate(outputTimes, inputSeries, inputGeometry, outputSeries, outputGeometry);
		}
	}

	private void checkIfFunctionIsCorrectType(final Function function)
	{
	    if (!(function instanceof InterpolationSpatialFunction))
	    {
	        throw new IllegalArgumentException(getClass().getSimpleName() + " can only handle functions that implement " + InterpolationSpatialFunction.class.getSimpleName());
	    }
	    if (function instanceof MultipleForecastsInputFunction)
	    {
	        throw new IllegalArgumentException(getClass().getSimpleName() + " cannot handle functions that implement " + MultipleForecastsInputFunction.class.getSimpleName());
	    }
	}

    /**
     * Uses the function's overruling X and Y attribute definitions when it provides them, else
     * AttributeDef.NONE. Points are taken at the run period start.
     */
    private Geometry getPointsGeometry(final Function function, final Period period, final TimeSeriesArray[] arrays)
    {
        final AttributeDef xAttributeDef = function instanceof OverrulingCoordinateAttributeDefsProvider ? ((OverrulingCoordinateAttributeDefsProvider)function).getOverrulingXAttributeDef() : AttributeDef.NONE;
        final AttributeDef yAttributeDef = function instanceof OverrulingCoordinateAttributeDefsProvider ? ((OverrulingCoordinateAttributeDefsProvider)function).getOverrulingYAttributeDef() : AttributeDef.NONE;
        return getLocations(arrays).getPointsGeometry(period.getStartTime(), xAttributeDef, yAttributeDef);
    }

	/**
	 * Same datum rule as the polygon input path in runTransformation: the first location's datum
	 * at the period start, or WGS 1984 when empty.
	 */
	private Geometry getGeometryFromPolygons(final TimeSeriesArray[] arrays, Period period)
	{
		final Locations locations = getLocations(arrays);
		return locations.getPolygonsGeometry(locations.isEmpty() ? GeoDatum.WGS_1984 :
				locations.getFirst().getGeoPoint(period.getStartTime()).getGeoDatum(), period.getStartTime());
	}

	/**
	 * Starts from the first output series' required geometry. If the function supplies a non-null
	 * geometry, that one wins and every output series' required geometry is cleared. A null from
	 * the function leaves the series untouched.
	 */
	private static Geometry getOutputGeometryForCoverage(final Function function, final TimeSeriesArrays arrays)
	{
        Geometry geometry = arrays.get(0).getRequiredGeometry();
        if (function instanceof OutputGeometryProvider)
        {
            final Geometry outputGeometry = ((OutputGeometryProvider)function).getGeometry();
            if (outputGeometry == null)
            {
            	return geometry;
            }
            geometry = outputGeometry;
            for (int i = 0; i < arrays.size(); i++)
            {
                arrays.get(i).setRequiredGeometry(null);
            }
        }
        return geometry;
	}

	/**
	 * When every output series is irregular, the outputs have no times of their own, so all input
	 * times are used. Example: inputs at 00:00 and 00:10 with irregular outputs give two output
	 * times. One regular output makes all output times count instead.
	 */
	private static long[] createOutputTimes(final TimeSeriesArrays inputSeries, final TimeSeriesArrays outputSeries)
	{
		if (isAllOutputIrregular(outputSeries))
		{
			return inputSeries.toAllTimesArray();
		}
		else
		{
			return outputSeries.toAllTimesArray();
		}
	}

	/**
	 * Returns true for an empty output list too, since no series can prove a regular step.
	 */
	private static boolean isAllOutputIrregular(final TimeSeriesArrays outputSeries)
	{
		for (int i = 0; i < outputSeries.size(); i++)
		{
			if (outputSeries.get(i).getTimeStep().isRegular())
			{
				return false;
			}
		}
		return true;
	}

	private static boolean noInputIsAvailable(final TimeSeriesArrays inputSeries, final long[] times)
	{
		return times.length <= 0 || !inputSeries.containsArrayWithNonMissingValue();
	}

	/**
	 * Per time, both geometries are resolved, buffers are sized and cleared, and input values are
	 * loaded. The index map is then applied, rules are checked and the results written. Geometry
	 * and index map from the last handled time are kept so that an unchanged mapping is reused.
	 */
	private void interpolate(final long[] outputTimes,
							 final TimeSeriesArrays inputSeries,
							 final Geometry inputGeometry,
							 final TimeSeriesArrays outputSeries,
							 final Geometry outputGeometry)
		throws Exception {
		if (outputTimes.length == 0)
		{
			return;
		}
		// Computed once: whether all input series share the same times, which lets the buffer load
		// use that shortcut each step.
		final boolean timesEqualsForAll = inputSeries.timesEqualsForAll();
		assert !inputSeries.containsScalarsAndCoverages();

		// Initialisation happens once per interpolate call, before the validation rules are
		// created and any index map is built.
		if (function instanceof Initializable)
		{
			((Initializable) function).init();
		}
		final ValidationRules rules = createValidationRules();
		// Locations come from the scalar output headers only when rules exist; otherwise null, and
		// the rules get a null location.
		Location[] locationsForValidationRules = getLocationsForValidationRules(outputSeries, rules);
		Geometry previousInputGeometry = null;
		Geometry previousOutputGeometry = null;
		IndexMap previousIndexMap = null;
		// Buffers start empty, so the first step always allocates them at the geometry size and,
		// with rules, allocates the counters.
		float[] inputValues = Clasz.floats.emptyArray();
		float[] outputValues = Clasz.floats.emptyArray();
		// Limits index map debug output to the first few changes; see debugIndexMapIfNeeded.
		int debugCounter = 3;
        boolean missingGeometryLogged = false;
		final boolean containsScalars = inputSeries.containsScalars();
		for (final long time : outputTimes)
		{
			final Geometry inputGeometry1 = getGeometry(inputSeries, time, inputGeometry);
			final Geometry outputGeometry1 = getGeometry(outputSeries, time, outputGeometry);
            // A time without an input or output geometry is written as missing. The error is
            // logged once, and only when the output geometry is absent.
            if (inputGeometry1 == null || outputGeometry1 == null)
            {
                outputSeries.putMissing(time);
                logMissingGeometry(outputSeries, missingGeometryLogged, outputGeometry1);
                missingGeometryLogged = true;
                continue;
            }
			// Must run before resetValidationRulesCounters: when the output size changes it
			// reallocates the counter arrays that the reset then fills.
			outputValues = initDestinationBuffer(inputSeries, rules, outputValues, outputGeometry1);
			resetValidationRulesCounters(containsScalars, inputSeries, rules, time);

			final IndexMap indexMap;
			if (containsScalars)
			{
				inputValues = loadInputValuesToBuffer(inputSeries, timesEqualsForAll, inputValues, time, inputGeometry1);
				// Value functions compute the outputs directly. The index map, validation rules
				// and geometry caching are all skipped, so the previous geometries are not updated
				// for that time.
				if (function instanceof InterpolationSpatialValuesFunction)
				{
					calculateInterpolationSpatialValues(outputSeries, inputValues, outputValues, time, inputGeometry1, outputGeometry1);
					continue;
				}
				indexMap = createIndexMap(previousInputGeometry, previousOutputGeometry, previousIndexMap, inputValues, inputGeometry1, outputGeometry1);
			    // A null map leaves nothing written for this time and keeps the previous
			    // geometries and map for the next comparison.
			    if (indexMap == null)
			    {
			        continue;
			    }
				// Maps input values onto output cells and, through the shared arrays, builds the
				// per cell missing, value, doubtful and weight counts used by
				// applyValidationRules.
				indexMap.copy(inputValues, doubtfulValue, outputValues, missingValueCounter, valueCounter, doubtfulValueCounter, totalWeightCounter);
			}
			else
			{
				inputValues = loadInputCoverageToBuffer(inputSeries, inputValues, time, inputGeometry1);
				if (function instanceof InterpolationSpatialValuesFunction)
				{
					calculateInterpolationSpatialValues(outputSeries, inputValues, outputValues, time, inputGeometry1, outputGeometry1);
					continue;
				}
				indexMap = createIndexMap(previousInputGeometry, previousOutputGeometry, previousIndexMap, inputValues, inputGeometry1, outputGeometry1);
				// The coverage is read again through the index map so that the counters are filled
				// as the values are mapped.
				readCoverageValues(inputSeries, time, outputValues, indexMap);
			}
			applyValidationRules(outputValues, rules, locationsForValidationRules);
			putValues(outputSeries, time, outputValues, outputFlags, outputFlagSources, outputGeometry1);
			// Called before previousIndexMap is updated so that it can tell whether this step
			// built a new map.
			debugCounter = debugIndexMapIfNeeded(inputSeries, outputSeries, locationsForValidationRules, previousIndexMap, debugCounter, inputGeometry1, outputGeometry1, indexMap);

			previousInputGeometry = inputGeometry1;
			previousOutputGeometry = outputGeometry1;
			previousIndexMap = indexMap;
		}
	}

	/**
	 * Functions that consume input values get a fresh map at every time, since the mapping may
	 * depend on the values. For other functions the geometries are compared by reference, and the
	 * previous map is returned when both are the same objects.
	 */
	private IndexMap createIndexMap(final Geometry previousInputGeometry, final Geometry previousOutputGeometry, final IndexMap previousIndexMap, final float[] inputValues, final Geometry inputGeometry, final Geometry outputGeometry)
		throws Exception {
		if (function instanceof InputValuesConsumer)
		{
			((InputValuesConsumer)function).setInputValues(inputValues);
			return ((InterpolationSpatialFunction)function).createIndexMap(inputGeometry, outputGeometry);
		}
		if (previousInputGeometry != inputGeometry || previousOutputGeometry != outputGeometry)
		{
			final IndexMap indexMap = ((InterpolationSpatialFunction)function).createIndexMap(inputGeometry, outputGeometry);
			// A map with no source indices means no input cell reaches any output; this is
			// reported only at debug level.
			if (log.isDebugEnabled() && indexMap.getUniqueSrcIndicesCount() == 0)
			{
				log.debug("No spatial mapping possible for specified grids/locations for "
					+ function.getClass().getSimpleName() + ", check configured geo datums and search radius");
			}
			return indexMap;
		}
		return previousIndexMap;
	}

	/**
	 * Output buffer values are written as the function left them, with the flag arrays as they
	 * stand and no validation step.
	 */
	private void calculateInterpolationSpatialValues(final TimeSeriesArrays outputSeries, final float[] inputValues, final float[] outputValues, final long time, final Geometry inputGeometry1, final Geometry outputGeometry1)
		throws Exception {
		((InterpolationSpatialValuesFunction)function).calculate(inputGeometry1, inputValues, outputGeometry1, outputValues);
		putValues(outputSeries, time, outputValues, outputFlags, outputFlagSources, outputGeometry1);
	}

    private static void logMissingGeometry(final TimeSeriesArrays outputSeries, final boolean missingGeometryLogged, final Geometry geometry)
    {
        if (geometry == null && !missingGeometryLogged)
        {
            log.error("Config.Error: Grid Geometry of timeSeries " + outputSeries.get(0).getHeader() + " hasn't been set. Has the grid geometry been specified correctly?");
        }
    }

	/**
	 * Reuses the buffer when its length matches the output geometry, resetting it to NaN.
	 * Otherwise a new NaN buffer is made and the rule counters are reallocated at the same length.
	 * Cells not written by the mapping therefore stay missing.
	 */
	private float[] initDestinationBuffer(final TimeSeriesArrays inputSeries,
										  final ValidationRules rules,
										  float[] outputValues,
										  final Geometry outputGeometry1)
	{
		if (outputValues.length == outputGeometry1.size())
		{
			Arrays.fill(outputValues, Float.NaN);
			return outputValues;
		}
		outputValues = new float[outputGeometry1.size()];
		Arrays.fill(outputValues, Float.NaN);
		initValidationRulesCounters(inputSeries, outputValues, rules);
		return outputValues;
	}

	/**
	 * Locations are taken only for scalar outputs with FEWS headers; the first header's type
	 * decides for all.
	 */
	private static Location[] getLocationsForValidationRules(final TimeSeriesArrays outputSeries, final ValidationRules rules)
	{
		if (rules != null && outputSeries.containsScalars() && outputSeries.get(0).getHeader() instanceof FewsTimeSeriesHeader)
		{
			return getLocationsFromTimeSeriesHeaders(outputSeries);
		}
		else
		{
			return null;
		}
	}

	private static Location[] getLocationsFromTimeSeriesHeaders(final TimeSeriesArrays outputSeries)
	{
		final Location[] locations = new Location[outputSeries.size()];
		for (int i = 0; i < locations.length; i++)
		{
			locations[i] = ((FewsTimeSeriesHeader)outputSeries.get(i).getHeader()).getLocation();
		}
		return locations;
	}

	/**
	 * Reallocates only when the input grid size changes. The full coverage at this time is then
	 * read into the buffer, which is all NaN when the first series has no such time.
	 */
	private static float[] loadInputCoverageToBuffer(final TimeSeriesArrays inputSeries, float[] inputValues, final long time, final Geometry inputGeometry1)
		throws Exception {
		if (inputValues.length != inputGeometry1.size())
		{
			inputValues = new float[inputGeometry1.size()];
		}
		readCoverageValues(inputSeries, time, inputValues);
		return inputValues;
	}

	/**
	 * Same buffer reuse rule as the coverage load. Values come from every input series at this
	 * time, passing whether all series share times.
	 */
	private static float[] loadInputValuesToBuffer(final TimeSeriesArrays inputSeries, final boolean timesEqualsForAll, float[] inputValues, final long time, final Geometry inputGeometry1)
	{
		if (inputValues.length != inputGeometry1.size())
		{
			inputValues = new float[inputGeometry1.size()];
		}
		inputSeries.readReliablesAndDoubtfuls(time, inputValues, timesEqualsForAll);
		return inputValues;
	}

	/**
	 * For each output cell, the missing and doubtful counts and total weight select a rule index.
	 * Index -1 means no rule matched, and the value is set to missing. A matched rule sets the
	 * flag, blanks the value when the flag is unreliable, and can set a custom flag source. Errors
	 * are logged when the source id is unknown or no sources are configured.
	 */
	private void applyValidationRules(final float[] outputValues, final ValidationRules rules, final Location[] locations)
	{
		if (rules == null)
		{
			return;
		}
		for (int i = 0; i < outputValues.length; i++)
		{
			rules.setMissingValueCounter(missingValueCounter[i]);
			rules.setDoubtfulCounter(doubtfulValueCounter[i]);
			final int validationRule = rules.getValidationRule(totalWeightCounter[i], true,
				locations != null  ? locations[i] : null);

			if(validationRule != -1)
			{
				outputFlags[i] = rules.getOutputValueFlag(validationRule).toByte();
				if (TimeSeriesArray.isUnreliable(outputFlags[i]))
				{
					outputValues[i] = Float.NaN;
				}

				String outputCustomFlagSourceId = rules.getOutputCustomFlagSourceId(validationRule);
				if(outputCustomFlagSourceId != null && customFlagSources != CustomFlagSources.NONE)
				{
					CustomFlagSource source = customFlagSources.get(outputCustomFlagSourceId);
					if(source != null)
					{
						outputFlagSources[i] = source.toByte();
					}
					else
					{
						log.error("Unknown custom flagSource id:" + outputCustomFlagSourceId + " found");
					}
				}
				else if(outputCustomFlagSourceId != null)
				{
					log.error("No custom flag sources are configured! But they are used in function:" + function);
				}
			}
			else
			{
				outputValues[i] = Float.NaN;
			}
		}
		// Cleared after every time step so that state from one rule check does not carry into the
		// next.
		rules.clear();
	}

	/**
	 * Runs every time step. With no rules the counter arrays may be unallocated, hence the early
	 * return.
	 */
	private void resetValidationRulesCounters(final boolean containsScalars,
											  final TimeSeriesArrays inputSeries,
											  final ValidationRules rules,
											  final long time)
	{
		if (rules == null)
		{
			return;
		}

		Arrays.fill(missingValueCounter, 0);
		Arrays.fill(valueCounter, 0);
		Arrays.fill(totalWeightCounter, 0);
		Arrays.fill(doubtfulValueCounter, 0);
		// -1 marks "no flag decided", which putScalarValues treats as leave the series flag as it
		// is.
		Arrays.fill(outputFlags, (byte) -1);
		Arrays.fill(outputFlagSources, (byte) -1);
		// Grid inputs have no per series doubtful state; their counters are filled by
		// Coverage.read instead.
		if (!containsScalars)
		{
			return;
		}
		for (int i = 0; i < inputSeries.size(); i++)
		{
			final int indexOfTime = inputSeries.get(i).indexOfTime(time);
			// An input series without a value at this time counts as not doubtful.
			doubtfulValue[i] = indexOfTime != -1 && inputSeries.get(i).isValueDoubtful(indexOfTime);
		}
	}

	private void initValidationRulesCounters(final TimeSeriesArrays inputSeries,
											 final float[] outputValues,
											 final ValidationRules rules)
	{
		if (rules != null)
		{
			missingValueCounter = new double[outputValues.length];
			outputFlags = new byte[outputValues.length];
			outputFlagSources = new byte[outputValues.length];
			valueCounter = new int[outputValues.length];
			doubtfulValueCounter = new double[outputValues.length];
			totalWeightCounter = new double[outputValues.length];
			doubtfulValue = new boolean[inputSeries.size()];
		}
	}

	/**
	 * Returns null when the function provides no rules; null then switches off all counter and
	 * flag handling.
	 */
	private ValidationRules createValidationRules()
	{
		ValidationRules rules = null;
		if (function instanceof ValidationRulesProvider)
		{
			rules = ((ValidationRulesProvider)function).provideValidationRules();
		}
		return rules;
	}

	/**
	 * The counter starts at 3 in interpolate and drops on each new index map while debug logging
	 * is on. The first change leaves 2 and the second leaves 1, and both are logged. The third
	 * reaches 0 and logs "truncated", and later changes return at once.
	 */
	private static int debugIndexMapIfNeeded(final TimeSeriesArrays inputSeries, final TimeSeriesArrays outputSeries, final Location[] locations,
											 final IndexMap previousIndexMap, int debugCounter, final Geometry inputGeometry1, final Geometry outputGeometry1, final IndexMap indexMap)
	{
		if (indexMap != previousIndexMap && log.isDebugEnabled())
		{
			if (debugCounter <= 0)
			{
				return debugCounter;
			}
			if (--debugCounter == 0)
			{
				log.debug("Logging for indexMap truncated");
				return 0;
			}

			Location[] outputLocations = locations;
			Location[] inputLocations = null;
			// Without validation rules no output locations were collected, so they are read from
			// the headers here for the labels.
			if (outputLocations == null && outputSeries.containsScalars() && outputSeries.get(0).getHeader() instanceof FewsTimeSeriesHeader)
			{
				outputLocations = getLocationsFromTimeSeriesHeaders(outputSeries);
			}
			if (inputSeries.containsScalars() && inputSeries.get(0).getHeader() instanceof FewsTimeSeriesHeader)
			{
				inputLocations = getLocationsFromTimeSeriesHeaders(inputSeries);
			}
			debugLogIndexMap(inputGeometry1, outputGeometry1, indexMap, inputLocations, outputLocations);
		}
		return debugCounter;
	}

    /**
     * Entries are sorted by destination and grouped, one header line per destination followed by
     * its source lines. Each group's total weight counts non-backup entries only and is printed
     * when the next group starts or after the loop. Example: destination 0 with sources weighted
     * 0.6 and 0.4 prints "Total weight for 2 input locations is 1.0". Totals for a single source
     * are not printed.
     */
    private static void debugLogIndexMap(final Geometry inputGeometry, final Geometry outputGeometry, final IndexMap indexMap, final Location[] inputLocations, final Location[] outputLocations)
    {
        assert log.isDebugEnabled();
        if (!LOG_DEBUG_INDEX_MAP)
        {
            log.debug("Index map size " + indexMap.size() + "\n" +
                      "To debug more info about the index map add the -DlogDebugIndexMap=true as jvmOption in the client config.");
            return;
        }
        // Sorting by destination keeps each destination's entries together, which the change
        // detection on dstIndex relies on.
        final IndexMap sortedByDestination = indexMap.getSortedByDestination();
        final List list = new ArrayList(sortedByDestination.size());
        list.add("Index map");

        int previousDestinationIndex = -1;
        double totalWeight = 0;
        boolean loggingEnabled = true;
        int inputLocationCount = 0;
        final int size = sortedByDestination.size();
        for (int entry = 0; entry < size; entry++)
        {
            final int srcIndex = sortedByDestination.getSrcIndex(entry);
            final int dstIndex = sortedByDestination.getDstIndex(entry);
            if (dstIndex != previousDestinationIndex)
            {
                if (logsCanBeAdded(list, loggingEnabled))
                {
                    if (inputLocationCount > 1)
                    {
                        list.add("Total weight for " + inputLocationCount + " input locations is " + totalWeight);
                    }
                    list.add("Input locations with weight for destination location " + getLabel(outputGeometry, outputLocations, dstIndex) + ":");
                }
                previousDestinationIndex = dstIndex;
                inputLocationCount = 0;
                totalWeight = 0;
            }

            final double weight = sortedByDestination.getWeight(entry);
            if (logsCanBeAdded(list, loggingEnabled))
            {
                final String label = getLabel(inputGeometry, inputLocations, srcIndex);
                if (sortedByDestination.isBackupEntry(entry))
                {
                    list.add("- backup source location: " + label + " with weight: " + weight);
                }
                else
                {
                    list.add("- source location: " + label + " with weight: " + weight);
                }
            }
            if (!sortedByDestination.isBackupEntry(entry))
            {
                inputLocationCount++;
                totalWeight += weight;
            }

            // Once 100 lines are reached, one abbreviation line is added and later entries are
            // only counted. Final totals may still follow.
            if (loggingEnabled && list.size() >= 100)
            {
                loggingEnabled = false;
                list.add("...logging abbreviated at 100 lines");
            }
        }
        if (inputLocationCount > 1)
        {
            list.add("Total weight for " + inputLocationCount + " input locations is " + totalWeight);
        }
        log.debug(TextUtils.join(list, '\n'));
    }

    private static boolean logsCanBeAdded(final List<String> list, final boolean loggingEnabled)
    {
        return loggingEnabled && list.size() < 100;
    }

    /**
     * Uses the location id when locations are known, else the geometry's own label, followed by
     * the cell's X, Y and Z.
     */
    private static String getLabel(final Geometry geometry, final Location[] locations, final int index)
    {
        return (locations == null ? geometry.getLabel(index) : locations[index].getId()) + " [" + geometry.getX(index) + ", " + geometry.getY(index) + ", " + geometry.getZ(index) + "]";
    }

    private static void putValues(final TimeSeriesArrays outputSeries,
								  final long time,
								  final float[] outputValues,
								  final byte[] outputFlags,
								  final byte[] outputFlagSources,
								  final Geometry outputGeometry)
		throws Exception {
		// Scalar outputs get one value per series; a grid output gets the whole buffer as one
		// coverage.
		assert !outputSeries.containsScalarsAndCoverages();
		if (outputSeries.containsScalars())
		{
			putScalarValues(outputSeries, time, outputValues, outputFlags, outputFlagSources);
		}
		else
		{
			putGridValues(outputSeries, time, outputValues, outputGeometry);
		}
	}

	private static void putScalarValues(final TimeSeriesArrays outputSeries,
										final long time,
										final float[] outputValues,
										final byte[] outputFlags, final byte[] outputFlagSources)
	{
		// Output series i takes buffer cell i, so the output geometry must list the series in the
		// same order.
		assert outputSeries.size() >= 1;
		final int size = outputSeries.size();
		for (int i = 0; i < size; i++)
		{
			final TimeSeriesArray outputSerie = outputSeries.get(i);
			outputSerie.putValue(time, outputValues[i]);
			// Flags are null when no rules were set up; a flag source is set only on cells whose
			// flag was also set.
			if (outputFlags != null && outputFlags[i] != -1)
			{
				final int indexOfTime = outputSerie.indexOfTime(time);
				outputSerie.setFlag(indexOfTime, outputFlags[i]);

				if(outputFlagSources[i] != -1)
				{
					outputSerie.setFlagSource(indexOfTime, outputFlagSources[i]);
				}
			}
		}
	}

	private static void putGridValues(final TimeSeriesArrays outputSeries, final long time, final float[] outputValues, final Geometry outputGeometry)
		throws Exception {
		assert outputSeries.size() == 1;

		final TimeSeriesArray serie = outputSeries.get(0);
		// Infinite values become missing. A grid with no real value at all is stored as missing
		// rather than as an all-NaN coverage.
		FloatArrayUtils.replaceInfinity(outputValues, Float.NaN);
		if (FloatArrayUtils.containsNonNaN(outputValues))
		{
			serie.putValue(time, outputValues, outputGeometry);
			serie.flush();
		}
		else
		{
			serie.putMissingValue(time);
		}
	}

	/**
	 * Only the first input series is read; validateInputAndOutput allows several grid inputs, but
	 * the coverage comes from index 0.
	 */
	private void readCoverageValues(final TimeSeriesArrays inputSeries, final long time, final float[] outputValues, final IndexMap indexMap)
		throws Exception {
		final Coverage coverage = getCoverage(inputSeries, time);
		if (coverage == null)
		{
			Arrays.fill(outputValues, Float.NaN);
			return;
		}
		try
		{
			// Reads through the index map straight into the output buffer while filling the shared
			// value, missing and weight counters.
			coverage.read(outputValues, indexMap, valueCounter, missingValueCounter, totalWeightCounter);
		}
		catch (IOException e)
		{
			// IOException is wrapped with a message naming this runner, so callers see one checked
			// Exception type.
			throw new Exception("IOException while reading values from coverage in " + "InterpolationSpatialTransformationRunner.", e);
		}
	}

	private static void readCoverageValues(final TimeSeriesArrays inputSeries, final long time, final float[] outputValues)
		throws Exception {
		final Coverage coverage = getCoverage(inputSeries, time);
		if (coverage == null)
		{
			Arrays.fill(outputValues, Float.NaN);
			return;
		}
		try
		{
			coverage.read(outputValues);
		}
		catch (IOException e)
		{
			throw new Exception("IOException while reading values from coverage in " + "InterpolationSpatialTransformationRunner.", e);
		}
	}

	/**
	 * Returns null when the first series has no value at this time; both readCoverageValues
	 * overloads treat that as an all missing step.
	 */
	private static Coverage getCoverage(final TimeSeriesArrays inputSeries, final long time)
	{
		final TimeSeriesArray inputSerie = inputSeries.get(0);
		final int indexOfTime = inputSerie.indexOfTime(time);
		if (indexOfTime == -1)
		{
			return null;
		}
		return inputSerie.getCoverage(indexOfTime);
	}

	/**
	 * A fixed geometry from runTransformation takes precedence. Otherwise the geometry of the
	 * coverage at this time is used, falling back to the series' required geometry when the time
	 * or coverage is absent, and that fallback may be null.
	 */
	private static Geometry getGeometry(final TimeSeriesArrays series, final long time, final Geometry requestedGeometry)
	{
		if (requestedGeometry != null)
		{
			return requestedGeometry;
		}
		final TimeSeriesArray seriesArray = series.get(0);
		final int index = seriesArray.indexOfTime(time);
		if (index == -1)
		{
			return seriesArray.getRequiredGeometry();
		}
		final Coverage coverage = seriesArray.getCoverage(index);
		if (coverage == null)
		{
			return seriesArray.getRequiredGeometry();
		}
		return coverage.getGeometry();
	}

	/**
	 * Every output is compared against the first one, so one different time step anywhere rejects
	 * the whole configuration.
	 */
	private static void validateTimeSteps(final TimeSeriesArray[] outputArrays)
		throws Exception {
		for (final TimeSeriesArray outputArray : outputArrays)
		{
			if (!outputArray.getTimeStep().equals(outputArrays[0].getTimeStep()))
			{
				throw new Exception("Invalid configuration: this transformation can only handle " + "multiple output series with the same timeSteps.");
			}
		}
	}

	/**
	 * Scalar and grid inputs may not be mixed. The output must be all scalar or exactly one grid,
	 * since grid results are written to a single series.
	 */
	private static void validateInputAndOutput(final TimeSeriesArrays inputSeries, final TimeSeriesArrays outputSeries)
		throws Exception {
		if (inputSeries.containsScalarsAndCoverages())
		{
			throw new Exception("Input should be either multiple scalar time series or multiple " +
				"grid time series, not a combination of scalar and grid time series.");
		}
		if (outputSeries.containsScalarsAndCoverages() ||
			outputSeries.containsCoverages() && outputSeries.size() > 1)
		{
			throw new Exception("Output should be either multiple scalar time series or one grid " +
				"time series.");
		}
	}

	/**
	 * No arrays gives Location.NONE, and one array gives its header's location. For several, the
	 * set's locations over the run period are used when they match the headers in order. Otherwise
	 * a list is built from the headers in array order, matching the output buffer order.
	 */
	private Locations getLocations(final TimeSeriesArray[] arrays)
	{
		if (arrays.length == 0)
		{
			return Location.NONE;
		}

		final FewsTimeSeriesHeader fews = (FewsTimeSeriesHeader) arrays[0].getHeader();
		if (arrays.length == 1)
		{
			return fews.getLocation();
		}

		Locations locations = fews.getTimeSeriesSet().getLocations(runPeriod);
		if (locationsEquals(arrays, locations))
		{
			return locations;
		}

		final Location[] locationArray = new Location[arrays.length];
		for (int i = 0; i < arrays.length; i++)
		{
			locationArray[i] = ((FewsTimeSeriesHeader)arrays[i].getHeader()).getLocation();
		}
		return LocationUtils.getCachedList(locationArray);
	}

	/**
	 * Compares by reference and position: the same locations in another order count as unequal,
	 * which keeps buffer indices aligned with the series.
	 */
	private static boolean locationsEquals(final TimeSeriesArray[] arrays, final Locations locations)
	{
		if (arrays.length != locations.size())
		{
			return false;
		}
		for (int i = 0; i < arrays.length; i++)
		{
			if (((FewsTimeSeriesHeader)arrays[i].getHeader()).getLocation() != locations.get(i))
			{
				return false;
			}
		}
		return true;
	}

}
