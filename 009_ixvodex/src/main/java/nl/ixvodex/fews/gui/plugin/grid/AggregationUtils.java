/*
 * Builds moving-window aggregations, averages or accumulations, of gridded coverage time series,
 * and aggregates scalar series by delegating to library routines. aggregate slides a window of
 * stepCount grids over the exported array. Each entering coverage is added into per-cell sum and
 * count buffers and each leaving one is subtracted, and results are written into a temporary
 * series at the valid times of the target step. The display-time sentinel step is routed instead
 * to movingAggregateToDisplayTime, which grows a window outward from the current time, first
 * forward and then backward, calling addMovingAggregateToDisplayTime once per sample. Results
 * above 20 MB are compressed, or written to the view and cleared, and a caller-supplied AtomicLong
 * accumulates the in-memory size of results across calls.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation.AccumulationFunctionUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.Index;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils.AggregationType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Utility class for aggregating grids
 */
public final class AggregationUtils {

	/**
	 * Used only for the geometry-mismatch warnings and the overlapping time step warning.
	 */
	private static final Logger log = LogManager.getLogger();

	/**
	 * Private constructor: the class holds only static methods.
	 */
	private AggregationUtils() {
	}

	/**
	 * Returns a new temporary series, or the input itself when that is empty. totalMemory is a
	 * running total shared by the caller across calls: the result stays in memory only while that
	 * total stays within 20 MB. Otherwise it is written to the view and read back from there.
	 */
	@SuppressWarnings("unchecked")
	public static TimeSeriesArray aggregate(final TimeSeriesView timeSeriesView,
	                                        TimeStep timeStep,
	                                        final AggregationType aggregationType,
	                                        final boolean allowTooSmallIntervalAtStart,
	                                        final boolean useMaximaTimeStepOnly,
	                                        TimeSeriesArray exportedTimeSeriesArray,
	                                        final TimeSeriesSet timeSeriesSet,
	                                        final Qualifier qualifier,
	                                        long currentTime,
	                                        final AtomicLong totalMemory)
			throws DataStoreException {

		// Identity comparison, so only the exact sentinel instance selects the display-time
		// aggregation.
		if (timeStep == TimeSeriesAggregationUtils.TO_DISPLAY_TIME_TIME_STEP) {
			return movingAggregateToDisplayTime(
					timeSeriesView, timeStep, aggregationType,
					allowTooSmallIntervalAtStart, exportedTimeSeriesArray,
					timeSeriesSet, qualifier, currentTime, totalMemory);
		}

		// An empty input is returned as is, without creating a temporary series.
		if (exportedTimeSeriesArray.isEmpty())
			return exportedTimeSeriesArray;
		final Period period = exportedTimeSeriesArray.getPeriod();

		// A relative equidistant step is shortened to at most the input period and re-anchored,
		// either at the period end or, when currentTime is given, at the input step time nearest
		// to it. Long.MIN_VALUE means no current time. Example: with a 6 hour period and a 24 hour
		// step, a 6 hour step ending at the period end is used.
		if (timeStep instanceof RelativeEquidistantTimeStep)
			timeStep = RelativeEquidistantTimeStep.getInstance(
					Math.min(period.getDuration(), timeStep.getStepMillis()),
					currentTime == Long.MIN_VALUE ? period.getEndTime() : exportedTimeSeriesArray.getTimeStep().nearestTime(
							currentTime));

		TimeSeriesValueType valueType = timeSeriesSet.getValueType();
		// Arrays that are not coverages are stored with the GRID value type in the temporary set.
		if (timeSeriesSet.getArrayType() != TimeSeriesArray.Type.COVERAGE)
			valueType = TimeSeriesValueType.GRID; // for text fall back to GRID;

		// The target step must be at least as long as the source step, so that the window holds
		// one or more samples.
		assert TimeStepUtils.compareByMillis( timeSeriesSet.getTimeStep(),timeStep) <= 0;

		// Window size in source samples, by integer division of the maximum step lengths. Example:
		// a 1 day target over a 1 hour source gives 24.
		final int stepCount = (int) (timeStep.getMaximumStepMillis() / exportedTimeSeriesArray.getTimeStep().getMaximumStepMillis());
		final RelativePeriod newAggregationPeriod = getNewAggregationPeriod(timeStep,
		                                                                    timeSeriesSet.getAggregationPeriod(),
		                                                                    timeSeriesSet.getTimeStep());

		// With useMaximaTimeStepOnly the source step is kept and every sample time gets an output.
		// Otherwise the result is irregular and is filled only at the valid times of timeStep.
		TimeStep newTimeStep = useMaximaTimeStepOnly ? timeSeriesSet.getTimeStep() : IrregularTimeStep.INSTANCE;
		// Create aggregated TimeSeriesArray
		TimeSeriesSet timeSeriesSetAggregated = new TimeSeriesSet("temp",
		                                                          (ModuleInstanceDescriptors) timeSeriesSet.getModuleInstanceDescriptors().get(0),
		                                                          valueType,
		                                                          timeSeriesSet.getParameter(),
		                                                          timeSeriesSet.getDomainParameters(),
		                                                          decorateQualifierSet(timeSeriesSet.getQualifierSet(),
		                                                                               qualifier,
		                                                                               timeSeriesView.getRegionConfig().getQualifiers()),
		                                                          LocationRelation.NONE,
		                                                          timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod()).getFirst(),
		                                                          TimeSeriesType.TEMPORARY,
		                                                          newTimeStep,
		                                                          newAggregationPeriod,
		                                                          TimeSpan.NONE,
		                                                          RelativePeriod.NEVER,
		/* fractionalMissingValuesAllowed */0,
		                                                          RelativePeriod.NEVER,
		                                                          RelativePeriod.TO_ZERO,
		                                                          null,
		                                                          IrregularTimeStep.INSTANCE,
		                                                          TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST,
		                                                          0L,
		                                                          -1,
		                                                          ReadTransformation.NONE,
		                                                          EnsembleSelection.NONE,
		                                                          -1,
		                                                          timeSeriesView.getRegionConfig().getTimeSeriesSetBuilderFactory().create());
		// The result is an empty array of the temporary set and carries the source forecast time.
		TimeSeriesArray aggregated = timeSeriesView.createEmptyTimeSeriesArray(timeSeriesSetAggregated);
		aggregated.setForecastTime(exportedTimeSeriesArray.getForecastTime());
		Coverage coverage;

		// The first coverage geometry sizes the buffers, and every other coverage must match it to
		// take part. Without a geometry, or with fewer samples than one window, an empty result is
		// returned.
		Geometry geometryDefinition = exportedTimeSeriesArray.getFirstGeometryDefinition();
		if (geometryDefinition == null)
			return aggregated;
		if (exportedTimeSeriesArray.size() < stepCount)
			return aggregated;

		aggregated.setDefaultValueResolution(exportedTimeSeriesArray.getDefaultValueResolution());
		// Per-cell running sum and per-cell count of contributing samples, updated by the coverage
		// read methods. targetValues is reused as the output buffer for every time.
		final double[] movingSum = new double[geometryDefinition.size()];
		final int[] movingCount = new int[geometryDefinition.size()];
		final float[] targetValues = new float[geometryDefinition.size()];


		// Fill moving sum for first 'stepcount' grids ...
		int movingItemCount = 0;
		// Once set, this flag is never cleared, so every later output time receives a missing
		// value.
		boolean geometriesNotAllEqual = false;
		// Fills the first window from indices 0 to stepCount-1. Unreliable samples are skipped and
		// not counted, so movingItemCount can end below stepCount.
		for (int index = 0; index < stepCount; index++) {
			if (!exportedTimeSeriesArray.isValueUnreliable(index)) {
				coverage = exportedTimeSeriesArray.getCoverage(index);
				assert coverage != null;
				// check if coverages are all equal
				if (!coverage.getGeometry().equals(geometryDefinition)) {
					// the first time we see inconsistent geometries, we set the target time and aggregated
					// value to missing. But we would like to store a warning.
					geometriesNotAllEqual = true;
					// A coverage with a different geometry is neither added nor counted.
					continue;
				}
				coverage.readAndIncrementBuffers(movingSum, movingCount);
				movingItemCount++;
			}
		}

		// Each window result is stamped at the time of the last sample in the window.
		final long aggregatedEndTime = exportedTimeSeriesArray.getTime(stepCount -1);
		if (useMaximaTimeStepOnly || timeStep.isValidTime(aggregatedEndTime)) {
			// Missing when geometries differ, when strict mode lacks any of the stepCount samples,
			// or when lenient mode has none. Example: with stepCount 24 and 23 reliable samples,
			// strict mode writes a missing value and lenient mode aggregates the 23 samples.
			if (geometriesNotAllEqual || (!allowTooSmallIntervalAtStart && movingItemCount != stepCount)
					|| (allowTooSmallIntervalAtStart && movingItemCount <= 0)) {
				aggregated.putMissingValue(aggregatedEndTime);
			} else {
				copyToFloatBuffer(movingSum, targetValues, aggregationType, movingItemCount, allowTooSmallIntervalAtStart, movingCount);
				coverage = aggregated.createValue(geometryDefinition);
				coverage.setInstantCompressionEnabled(false); // avoid array copies
				coverage.putValues(targetValues);
				aggregated.putValue(aggregatedEndTime, coverage);
			}
		}

		// Records that part of the result has already been written to the view.
		boolean exceededMemory = false;
		// process remaining time steps
		for (int index = stepCount, n = exportedTimeSeriesArray.size(); index < n; index++) {
			// remove the value that just left the moving window
			if (!exportedTimeSeriesArray.isValueUnreliable(index - stepCount)) { // got valid value
				// The leaving sample is subtracted only under the same conditions under which it
				// was added (reliable and same geometry), which keeps the sums equal to the window
				// contents. Example: with a window of 3, step 3 removes index 0 and adds index 3.
				if (exportedTimeSeriesArray.getCoverage(index - stepCount).getGeometry().equals(geometryDefinition)) {
					exportedTimeSeriesArray.getCoverage(index - stepCount).readAndDecrementBuffers(movingSum, movingCount);
					movingItemCount--;
				}
			}
			// Adds the sample entering the window.
			if (!exportedTimeSeriesArray.isValueUnreliable(index)) {
				// Add new values to sum
				coverage = exportedTimeSeriesArray.getCoverage(index);
				if (coverage.getGeometry().equals(geometryDefinition)) {
					coverage.readAndIncrementBuffers(movingSum, movingCount);
					movingItemCount++;
				} else {
					// same as above, store (just once) a warning.
					geometriesNotAllEqual = true;
					// Skips the output, the memory check and the interrupt check for this time.
					continue;
				}
			}

			// Applies the same output rule as the first window, at the entering sample's time.
			if (useMaximaTimeStepOnly || timeStep.isValidTime(exportedTimeSeriesArray.getTime(index))) {
				if (geometriesNotAllEqual || (!allowTooSmallIntervalAtStart && movingItemCount != stepCount)
						|| (allowTooSmallIntervalAtStart && movingItemCount <= 0)) {
					aggregated.putMissingValue(exportedTimeSeriesArray.getTime(index));
				} else {
					copyToFloatBuffer(movingSum, targetValues, aggregationType, movingItemCount, allowTooSmallIntervalAtStart, movingCount);
					coverage = aggregated.createValue(geometryDefinition);
					coverage.setInstantCompressionEnabled(false); // avoid array copies
					coverage.putValues(targetValues);
					aggregated.putValue(exportedTimeSeriesArray.getTime(index), coverage);
				}
			}
			// Above 20 MB the result is compressed first. If it is still too large and not scalar
			// or sample, it is written to the view and cleared, so the view holds the earlier
			// part.
			if (aggregated.getMemorySize() > 20 * 1024 * 1024) {
				aggregated.compress();
			}
			if (aggregated.getMemorySize() > 20 * 1024 * 1024 && !valueType.isScalarOrSample()) {
				timeSeriesView.write(aggregated);
				exceededMemory = true;
				aggregated.clear();
			}
			// Checks between samples whether the thread has been interrupted, so a long
			// aggregation can be cancelled.
			ThreadUtils.checkInterrupted();
		}

		// The result stays in memory only if nothing was flushed and the shared total, including
		// this result, stays within 20 MB, or if the type is scalar or sample. Otherwise the
		// remainder is written and the temporary set is read back from the view, so that the
		// flushed parts are included.
		if (!exceededMemory && (totalMemory.get() + aggregated.getMemorySize() <= 20 * 1024 * 1024 || valueType.isScalarOrSample())) {
			totalMemory.addAndGet(aggregated.getMemorySize());
		} else {
			timeSeriesView.write(aggregated);
			aggregated = (TimeSeriesArray) timeSeriesView.readOne(timeSeriesSetAggregated);
		}
		// Used only for the header in the warning below.
		final TimeSeriesArray resultCopy = aggregated;

		// Logged once per call, after all samples are processed.
		if (geometriesNotAllEqual)
			log.warn("TimeSeries.Warn. For aggregation all coverage should have the same geometry within one time series " + resultCopy.getHeader());
		return aggregated;
	}

	/**
	 * The output at each sample time t aggregates every sample between the current time and t.
	 * Forward, the window runs from the first sample at or after currentTime up to t. Backward, it
	 * runs from the last sample at or before currentTime down to t. The buffers and holders are
	 * shared across the per-sample helper calls.
	 */
	private static TimeSeriesArray movingAggregateToDisplayTime(final TimeSeriesView timeSeriesView,
	                                                            final TimeStep timeStep,
	                                                            final AggregationType aggregationType,
	                                                            final boolean allowTooSmallIntervalAtStart,
	                                                            final TimeSeriesArray exportedTimeSeriesArray,
	                                                            final TimeSeriesSet timeSeriesSet,
	                                                            final Qualifier qualifier,
	                                                            long currentTime,
	                                                            final AtomicLong totalMemory)
			throws DataStoreException {

		// An empty input is returned as is.
		if (exportedTimeSeriesArray.isEmpty())
			return exportedTimeSeriesArray;

		TimeSeriesValueType valueType = timeSeriesSet.getValueType();
		if (timeSeriesSet.getArrayType() != TimeSeriesArray.Type.COVERAGE)
			valueType = TimeSeriesValueType.GRID; // for text fall back to GRID;

		// The aggregation period is derived as in aggregate, but the temporary set always uses an
		// irregular step.
		final RelativePeriod newAggregationPeriod = getNewAggregationPeriod(timeStep,
		                                                                    timeSeriesSet.getAggregationPeriod(),
		                                                                    timeSeriesSet.getTimeStep());

		// Create aggregated TimeSeriesArray
		TimeSeriesSet timeSeriesSetAggregated = new TimeSeriesSet("temp",
		                                                          (ModuleInstanceDescriptors) timeSeriesSet.getModuleInstanceDescriptors().get(0),
		                                                          valueType,
		                                                          timeSeriesSet.getParameter(),
		                                                          timeSeriesSet.getDomainParameters(),
		                                                          decorateQualifierSet(timeSeriesSet.getQualifierSet(),
		                                                                               qualifier,
		                                                                               timeSeriesView.getRegionConfig().getQualifiers()),
		                                                          LocationRelation.NONE,
		                                                          Objects.requireNonNull(timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod()).getFirst()),
		                                                          TimeSeriesType.TEMPORARY,
		                                                          IrregularTimeStep.INSTANCE,
		                                                          newAggregationPeriod,
		                                                          TimeSpan.NONE,
		                                                          RelativePeriod.NEVER,
		/* fractionalMissingValuesAllowed */0,
		                                                          RelativePeriod.NEVER,
		                                                          RelativePeriod.TO_ZERO,
		                                                          null,
		                                                          IrregularTimeStep.INSTANCE,
		                                                          TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST,
		                                                          0L,
		                                                          -1,
		                                                          ReadTransformation.NONE,
		                                                          EnsembleSelection.NONE,
		                                                          -1,
		                                                          timeSeriesView.getRegionConfig().getTimeSeriesSetBuilderFactory().create());
		// The result is an empty array of the temporary set and carries the source forecast time.
		TimeSeriesArray aggregated = timeSeriesView.createEmptyTimeSeriesArray(timeSeriesSetAggregated);
		aggregated.setForecastTime(exportedTimeSeriesArray.getForecastTime());

		Geometry geometryDefinition = exportedTimeSeriesArray.getFirstGeometryDefinition();
		if (geometryDefinition == null)
			return aggregated;
		// Without a geometry, or with at most one sample, an empty result is returned.
		if (exportedTimeSeriesArray.size() <= 1)
			return aggregated;

		// Create moving aggregation values
		aggregated.setDefaultValueResolution(exportedTimeSeriesArray.getDefaultValueResolution());
		// Buffers have the same roles as in aggregate: per-cell sum, per-cell count and a reused
		// output buffer.
		final double[] movingSum = new double[geometryDefinition.size()];
		final int[] movingCount = new int[geometryDefinition.size()];
		final float[] targetValues = new float[geometryDefinition.size()];
		// Mutable holders let the helper update the window count and the flags across calls.
		final IntegerOutput movingItemCount = Output.of(0);
		final BooleanOutput geometriesNotAllEqual = Output.of(false);
		final BooleanOutput exceededMemory = Output.of(false);

		// Right side
		final int rightStartIndex = exportedTimeSeriesArray.firstIndexAfterOrAtTime(currentTime);
		// -1 means there is no sample at or after currentTime. numberOfPeriods is the number of
		// samples the window should hold: 1 at rightStartIndex, 2 at the next sample, and so on.
		if (rightStartIndex != -1) {
			for (int index = rightStartIndex, n = exportedTimeSeriesArray.size(), numberOfPeriods = 1; index < n; index++, numberOfPeriods++) {
				addMovingAggregateToDisplayTime(
						timeSeriesView, aggregationType, allowTooSmallIntervalAtStart,
						exportedTimeSeriesArray, index, geometryDefinition,
						movingSum, movingCount, numberOfPeriods,
						movingItemCount, geometriesNotAllEqual, targetValues,
						aggregated, valueType, exceededMemory);
			}
		}

		// Left side
		final int leftLastIndex = exportedTimeSeriesArray.lastIndexBeforeOrAtTime(currentTime);
		// The sums and the count are reset so that the backward window starts empty. The geometry
		// and memory flags carry over from the forward pass.
		if (leftLastIndex != -1) {
			DoubleArrayUtils.clear(movingSum);
			IntArrayUtils.clear(movingCount);
			movingItemCount.set(0);
			// Walks backward from the current time, so the window grows toward earlier samples.
			for (int index = leftLastIndex, numberOfPeriods = 1; index >= 0; index--, numberOfPeriods++) {
				addMovingAggregateToDisplayTime(
						timeSeriesView, aggregationType, allowTooSmallIntervalAtStart,
						exportedTimeSeriesArray, index, geometryDefinition,
						movingSum, movingCount, numberOfPeriods,
						movingItemCount, geometriesNotAllEqual, targetValues,
						aggregated, valueType, exceededMemory);
			}
		}

		// Applies the same in-memory or write-and-reread rule as at the end of aggregate.
		if (exceededMemory.get() || (totalMemory.get() + aggregated.getMemorySize() > 20 * 1024 * 1024 && !valueType.isScalarOrSample()) ) {
			timeSeriesView.write(aggregated);
			aggregated = (TimeSeriesArray) timeSeriesView.readOne(timeSeriesSetAggregated);
		} else {
			totalMemory.addAndGet(aggregated.getMemorySize());
		}

		// Logged once, after both passes.
		if (geometriesNotAllEqual.get())
			log.warn("TimeSeries.Warn. For aggregation all coverage should have the same geometry within one time series {}", exportedTimeSeriesArray.getHeader());
		return aggregated;
	}

	/**
	 * Adds one sample to the growing window and writes the aggregate, or a missing value, at that
	 * sample's time. numberOfPeriods is how many samples the window should contain at this point.
	 */
	private static void addMovingAggregateToDisplayTime(final TimeSeriesView timeSeriesView,
	                                                    final AggregationType aggregationType,
	                                                    final boolean allowTooSmallIntervalAtStart,
	                                                    final TimeSeriesArray<?> exportedTimeSeriesArray,
	                                                    final int index,
	                                                    final Geometry geometryDefinition,
	                                                    final double[] movingSum,
	                                                    final int[] movingCount,
	                                                    final int numberOfPeriods,
	                                                    final IntegerOutput movingItemCount,
	                                                    final BooleanOutput geometriesNotAllEqual,
	                                                    final float[] targetValues,
	                                                    final TimeSeriesArray<FewsTimeSeriesHeader> aggregated,
	                                                    final TimeSeriesValueType valueType,
	                                                    final BooleanOutput exceededMemory)
			throws DataStoreException {
		// Add new values to sum
		if (!exportedTimeSeriesArray.isValueUnreliable(index)) {
			// Only reliable samples whose geometry matches the first coverage are added and
			// counted.
			Coverage coverage = exportedTimeSeriesArray.getCoverage(index);
			if (coverage.getGeometry().equals(geometryDefinition)) {
				coverage.readAndIncrementBuffers(movingSum, movingCount);
				movingItemCount.inc();
			}
			else {
				// same as above, store (just once) a warning.
				geometriesNotAllEqual.set(true);
				// Returns before any output, memory check or interrupt check. The set flag makes
				// every later output missing.
				return;
			}
		}

		// Output time is the time of the sample just added.
		final long time = exportedTimeSeriesArray.getTime(index);
		// Copy moving sum to time series
		if (!geometriesNotAllEqual.get() && (allowTooSmallIntervalAtStart && movingItemCount.get() > 0 || movingItemCount.get() == numberOfPeriods)) {
			copyToFloatBuffer(movingSum,
			                  targetValues,
			                  aggregationType,
			                  movingItemCount.get(),
			                  allowTooSmallIntervalAtStart,
			                  movingCount);
			Coverage coverage = aggregated.createValue(geometryDefinition);
			coverage.setInstantCompressionEnabled(false); // avoid array copies
			coverage.putValues(targetValues);
			aggregated.putValue(time, coverage);
		}
		else {
			aggregated.putMissingValue(time);
		}
		// Above 20 MB the result is compressed. If it is still too large and not scalar or sample,
		// it is flushed to the view, cleared and flagged through exceededMemory.
		if (aggregated.getMemorySize() > 20 * 1024 * 1024) {
			aggregated.compress();
		}
		if (aggregated.getMemorySize() > 20 * 1024 * 1024 && !valueType.isScalarOrSample()) {
			timeSeriesView.write(aggregated);
			exceededMemory.set(true);
			aggregated.clear();
		}
		// Checks between samples whether the thread has been interrupted, so the aggregation can
		// be cancelled.
		ThreadUtils.checkInterrupted();
	}

	/**
	 * Returns the qualifier set with the extra qualifier appended, or the input set when the
	 * qualifier is NONE. A NONE set yields the set of the qualifier alone. The result comes from
	 * the region qualifier registry.
	 */
	private static QualifierSet decorateQualifierSet(final QualifierSet qualifierSet,
	                                                 final Qualifier qualifier,
	                                                 final RegionQualifiers qualifiers) {
		if (qualifier == Qualifier.NONE)
			return qualifierSet;

		if (qualifierSet == QualifierSet.NONE)
			return qualifiers.getQualifierSet(qualifier);

		// One slot more than the original: the original qualifiers in iteration order, with the
		// new qualifier last.
		Qualifier[] qualifierArray = new Qualifier[qualifierSet.size() + 1];
		// A counter object, since the lambda cannot assign a local int.
		Index index = new Index();
		qualifierSet.forEach(orig -> qualifierArray[index.next()] = orig);
		qualifierArray[qualifierArray.length - 1] = qualifier;
		return qualifiers.getQualifierSet(qualifierArray);
	}

	/**
	 * Derives the aggregation period for the result. beginStepArray is the target step and
	 * endStepArray the source step. A null or equal target keeps the period; a non-equidistant
	 * source gives NEVER.
	 */
	private static RelativePeriod getNewAggregationPeriod(final TimeStep beginStepArray,
	                                                      final RelativePeriod aggregationPeriod,
	                                                      final TimeStep endStepArray) {
		if (beginStepArray == null)
			return aggregationPeriod;

		if (beginStepArray.equals(endStepArray))
			return aggregationPeriod;

		if (!endStepArray.isEquidistantMillis())
			return RelativePeriod.NEVER;

		// Applies when the source had no aggregation period or one equal to its step. Example: a 1
		// hour source and a 1 day target give stepsInBigger 24 and a period from -24 hours to 0. A
		// source period that differs from its step logs a warning and gives NEVER.
		if (aggregationPeriod == RelativePeriod.NEVER || endStepArray.getStepMillis() == aggregationPeriod.getDuration()) {
			//We can calculate new period
			final long stepsInBigger = beginStepArray.getMaximumStepMillis() / endStepArray.getMaximumStepMillis();
			long newAggregationStepMillis = stepsInBigger * endStepArray.getStepMillis();
			return new RelativePeriod(-newAggregationStepMillis, 0L);
		} else { //Eg. import a 2 minute, in aggregation 1 minute is used
			log.warn("Illegal amalgamate, time steps should not overlap");
			return RelativePeriod.NEVER;
		}
	}

	/**
	 * Turns the per-cell buffers into output values for one window. movingItemCount is the number
	 * of samples in the window, and movingCount is how many of those contributed to each cell.
	 */
	private static void copyToFloatBuffer(final double[] movingSum,
	                                      final float[] targetValues,
	                                      final AggregationType aggregationType,
	                                      final int movingItemCount,
	                                      final boolean allowTooSmallIntervalAtStart,
	                                      final int[] movingCount) {
		switch (aggregationType) {
			case AVERAGE:
				for (int i = 0; i < targetValues.length; i++) {
					final int itemCountAtLocation = movingCount[i];
					assert itemCountAtLocation >= 0;
					// A cell is NaN when no sample contributed, or in strict mode when fewer
					// samples contributed than are in the window. Example: a sum of 12 over 4
					// samples gives 3.
					targetValues[i] = !allowTooSmallIntervalAtStart && itemCountAtLocation != movingItemCount || itemCountAtLocation <= 0 ? Float.NaN
					                                                                                                                      : (float) (movingSum[i] / itemCountAtLocation);
				}
				break;
			case ACCUMULATION:
				for (int i = 0; i < targetValues.length; i++) {
					final int itemCountAtLocation = movingCount[i];
					assert itemCountAtLocation >= 0;
					// Gives the sum without dividing. Only strict mode checks the count, so in
					// lenient mode a cell with zero count is not set to NaN here.
					targetValues[i] = !allowTooSmallIntervalAtStart && itemCountAtLocation != movingItemCount ? Float.NaN : (float) movingSum[i];
				}
				break;
			// Only AVERAGE and ACCUMULATION are computed; every other type throws.
			case MAXIMUM:
				throw new UnsupportedOperationException("copyToFloatBuffer not implemented for aggregationType MOVING_MAXIMUM");
			case NONE:
				throw new IllegalStateException("copyToFloatBuffer should never be called when aggregationType == NONE");
			default:
				throw new IllegalArgumentException("Unknown aggregationType " + aggregationType);
		}
	}

	/**
	 * Returns the input when timeStep is null or the very same instance as the common step. Series
	 * that are not scalars are passed through. Scalar series get a copied header with the derived
	 * aggregation period and are aggregated per series.
	 */
	public static TimeSeriesArrays<FewsTimeSeriesHeader> aggregateScalars(TimeSeriesArrays<FewsTimeSeriesHeader> scalars, TimeStep timeStep, AggregationType aggregationType, boolean allowTooSmallIntervalAtStart, boolean useMaximaTimeStepOnly, long currentDate) {
		if (timeStep == null)
			return scalars;
		if (timeStep == scalars.getCommonTimeStep())
			return scalars;

		TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, scalars.size());
		scalars.forEach(series -> {
			if (series.getType() != TimeSeriesArray.Type.SCALAR) {
				result.add(series);
			} else {
				FewsTimeSeriesHeader header = series.getHeader();
				TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
				RelativePeriod newAggregationPeriod = getNewAggregationPeriod(timeStep, timeSeriesSet.getAggregationPeriod(), timeSeriesSet.getTimeStep());
				TimeSeriesArray newSeries;
				FewsTimeSeriesHeader newHeader = header.createCopyNewTimeSeriesSetAndLocation( timeSeriesSet.newAggregationPeriod(newAggregationPeriod), header.getLocation(), header.getOriginalLocation());
				// With the display-time sentinel, each value is accumulated from an origin at
				// currentDate, into an array with the source step and size.
				if (timeStep == TimeSeriesAggregationUtils.TO_DISPLAY_TIME_TIME_STEP) {
					newSeries = new TimeSeriesArray(series.getType(), newHeader, series.getTimeStep(), series.size());
					// The forEach lambda cannot throw checked exceptions, so they are wrapped in
					// RuntimeException. Errors and runtime exceptions are rethrown unchanged.
					try {
						AccumulationFunctionUtils.calculateAccumulationSumOriginAtTimeZero("test", series, newSeries, allowTooSmallIntervalAtStart, currentDate);
					} catch (Error | RuntimeException e) {
						throw e;
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
				else {
					// Any other step uses the library moving aggregation with the copied header.
					newSeries = TimeSeriesAggregationUtils.createAggregated(series, timeStep, aggregationType, allowTooSmallIntervalAtStart, useMaximaTimeStepOnly, currentDate, newHeader);
				}
				result.add(newSeries);
			}
		});
		return result;
	}

	/**
	 * Returns maximum value by which grids can be moved back in time without running outside any of the time series.
	 */
	static long getMaxAggregationMillis(TimeSeriesArrays timeSeriesArrays) {
		// Starts at Long.MAX_VALUE, so an empty collection, or one with only empty series, returns
		// Long.MAX_VALUE.
		long maxAggregationMillis = Long.MAX_VALUE;
		for (int i = 0, n = timeSeriesArrays.size(); i < n; ++i) {

			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			// Empty series do not limit the result.
			if (timeSeriesArray.isEmpty())
				continue;

			// if any timeStep is not regular fall back to irregular behavior
			TimeStep timeStep = timeSeriesArray.getTimeStep();
			// Any non-regular step stops the scan and returns 0.
			if (!timeStep.isRegular())
				return 0;

			// The series span plus one step. Example: hourly data from 00:00 to 23:00 gives 23 h +
			// 1 h = 24 h, and the smallest such value over all series is returned.
			long duration = timeStep.getMaximumStepMillis() + timeSeriesArray.getEndTime() - timeSeriesArray.getStartTime();
			maxAggregationMillis = Math.min(maxAggregationMillis, duration);
		}
		return maxAggregationMillis;
	}
}
