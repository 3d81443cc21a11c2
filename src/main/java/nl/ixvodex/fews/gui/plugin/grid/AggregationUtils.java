/*
 * Turns a time series into a moving-window aggregate over a coarser time step. For coverage
 * arrays, aggregate keeps per-cell sum and count buffers, adds each coverage that enters the
 * window and subtracts the one that leaves it, and stores one averaged or accumulated grid per
 * output time in a temporary set built from the source set. aggregateScalars does the same for
 * scalar arrays by delegating to TimeSeriesAggregationUtils. Both derive the relative aggregation
 * period of the result through getNewAggregationPeriod. The AtomicLong passed to aggregate tracks,
 * across calls, the memory held by returned arrays, and results that would exceed the limit are
 * written to the view and read back.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Index;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AggregationUtils {
    private static final Logger log = LogManager.getLogger();

    // above this size the aggregated array is compressed or written to the view
    private static final long MEMORY_LIMIT = 20L * 1024 * 1024;

    private AggregationUtils() {
    }

    /**
     * Returns a new array whose value at each output time t aggregates the aggregationLength
     * source values ending at t. The input array itself is returned only when it is empty.
     * usedUpSpace accumulates the size of results kept in memory and decides when a result goes to
     * the view instead.
     */
    public static TimeSeriesArray aggregate(
            final TimeSeriesView timeSeriesView,
            TimeStep timeStep,
            final TimeSeriesAggregationUtils.AggregationType aggregationType,
            final boolean allowPartialAggregation,
            final boolean useSetTimeStep,
            final TimeSeriesArray timeSeriesArray,
            final TimeSeriesSet timeSeriesSet,
            final Qualifier aggregationDimension,
            final AtomicLong usedUpSpace) throws DataStoreException {

        if (timeSeriesArray.isEmpty()) return timeSeriesArray;

        final Period period = timeSeriesArray.getPeriod();

        // A relative step is capped at the array's period and re-anchored on its end time, so a
        // step longer than the data shrinks to the whole period and windows line up with the last
        // value.
        if (timeStep instanceof RelativeEquidistantTimeStep) {
            final RelativeEquidistantTimeStep relativeTimeStep = (RelativeEquidistantTimeStep) timeStep;
            final long stepMillis = Math.min(period.getDuration(), relativeTimeStep.getStepMillis());
            timeStep = RelativeEquidistantTimeStep.getInstance(stepMillis, period.getEndTime());
        }

        // Non-coverage sets are treated as grids here; only coverage sets keep their own value
        // type, which later decides whether oversized results may be flushed to the view.
        final TimeSeriesValueType valueType = timeSeriesSet.getArrayType() != TimeSeriesArray.Type.COVERAGE ? TimeSeriesValueType.GRID : timeSeriesSet.getValueType();
        assert TimeStepUtils.compareByMillis(timeSeriesSet.getTimeStep(), timeStep) <= 0;
        // Source values per window, from the ratio of maximum step lengths: a 24-hour step over
        // hourly data gives 24, and integer division drops any remainder, so a 90-minute step over
        // hourly data gives 1.
        final int aggregationLength = (int) (timeStep.getMaximumStepMillis() / timeSeriesArray.getTimeStep().getMaximumStepMillis());

        final RelativePeriod newAggregationPeriod = getNewAggregationPeriod(timeStep, timeSeriesSet.getAggregationPeriod(), timeSeriesSet.getTimeStep());

        // With useSetTimeStep the result keeps the source set's step; otherwise it is irregular,
        // because outputs are kept only at times valid for timeStep.
        final TimeStep targetTimeStep = useSetTimeStep ? timeSeriesSet.getTimeStep() : IrregularTimeStep.INSTANCE;
        // Time series sets keep no domain parameters, location relation, read transformation
        // or ensemble selection; the temporary target set takes the rest from the source set.
        final TimeSeriesSet targetTimeSeriesSet = new TimeSeriesSet("temp", timeSeriesSet.getModuleInstanceDescriptors().get(0), valueType, timeSeriesSet.getParameter(),
                decorateQualifierSet(timeSeriesSet.getQualifierSet(), aggregationDimension, timeSeriesView.getRegionConfig().getQualifiers()),
                timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod()).getFirst(), TimeSeriesType.TEMPORARY,
                targetTimeStep, newAggregationPeriod,
                TimeSpan.NONE, RelativePeriod.NEVER, false, false,
                TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST, 0,
                TimeSeriesSet.getDefaultSyncLevel(TimeSeriesType.TEMPORARY), 0L, 1f, 1f, 0f);
        TimeSeriesArray targetTimeSeriesArray = timeSeriesView.createEmptyTimeSeriesArray(targetTimeSeriesSet);
        targetTimeSeriesArray.setForecastTime(timeSeriesArray.getForecastTime());

        final Geometry firstGeometryDefinition = timeSeriesArray.getFirstGeometryDefinition();
        // Without a first geometry, or with fewer values than one window, there is nothing to
        // aggregate, and the empty target is returned with its forecast time already set.
        if (firstGeometryDefinition == null || timeSeriesArray.size() < aggregationLength)
            return targetTimeSeriesArray;

        targetTimeSeriesArray.setDefaultValueResolution(timeSeriesArray.getDefaultValueResolution());
        // Per-cell running totals for the current window, sized to the first geometry; every
        // coverage used must share that geometry so that cell i means the same place in each.
        final double[] sumBuffer = new double[firstGeometryDefinition.size()];
        final int[] countBuffer = new int[firstGeometryDefinition.size()];
        final float[] floatsBuffer = new float[firstGeometryDefinition.size()];
        // Counts the coverages currently added to the buffers; unreliable or mismatched ones are
        // skipped and never counted, so it can stay below aggregationLength.
        int countForBufferRemove = 0;
        boolean geometryMismatch = false;

        // Fills the first window, source indexes 0 to aggregationLength - 1.
        for (int index = 0; index < aggregationLength; index++) {
            if (timeSeriesArray.isValueUnreliable(index)) continue;
            final Coverage coverage = timeSeriesArray.getCoverage(index);
            assert coverage != null;
            if (!coverage.getGeometry().equals(firstGeometryDefinition)) {
                geometryMismatch = true;
                continue;
            }
            coverage.readAndIncrementBuffers(sumBuffer, countBuffer);
            countForBufferRemove++;
        }

        // The first window's result is stamped at its last source time.
        long endTime = timeSeriesArray.getTime(aggregationLength - 1);
        if (useSetTimeStep || timeStep.isValidTime(endTime)) {
            // A value is written only if no geometry mismatch has been seen, and then either when
            // partial windows are allowed and at least one coverage was added, or when every
            // coverage of the window was added; with a window of 24, 20 usable coverages and no
            // partial aggregation, the result is missing.
            if (geometryMismatch || !(allowPartialAggregation && countForBufferRemove > 0 || countForBufferRemove == aggregationLength))
                targetTimeSeriesArray.putMissingValue(endTime);
            else {
                copyToFloatBuffer(sumBuffer, floatsBuffer, aggregationType, countForBufferRemove, allowPartialAggregation, countBuffer);
                final Coverage coverage = targetTimeSeriesArray.createValue(firstGeometryDefinition);
                coverage.setInstantCompressionEnabled(false);
                coverage.putValues(floatsBuffer);
                targetTimeSeriesArray.putValue(endTime, coverage);
            }
        }

        // Set once part of the result has been written to the view, so the end of the method must
        // write the rest and read the whole set back.
        boolean dirty = false;
        // Slides the window one source value at a time: index i enters and i - aggregationLength
        // leaves. With a window of 3 and 5 values, outputs fall at the times of indexes 2, 3 and
        // 4, covering 0-2, 1-3 and 2-4.
        for (int i = aggregationLength, n = timeSeriesArray.size(); i < n; i++) {
            // This test repeats the conditions under which the leaving value was added, so only
            // buffers that were incremented are decremented and the sums stay exact for the
            // current window.
            if (!timeSeriesArray.isValueUnreliable(i - aggregationLength) && timeSeriesArray.getCoverage(i - aggregationLength).getGeometry().equals(firstGeometryDefinition)) {
                timeSeriesArray.getCoverage(i - aggregationLength).readAndDecrementBuffers(sumBuffer, countBuffer);
                countForBufferRemove--;
            }

            if (!timeSeriesArray.isValueUnreliable(i)) {
                final Coverage coverage = timeSeriesArray.getCoverage(i);
                if (!coverage.getGeometry().equals(firstGeometryDefinition)) {
                    // The flag is never reset, so once any coverage differs in geometry every
                    // later output is missing and a warning is logged at the end.
                    geometryMismatch = true;
                } else {
                    coverage.readAndIncrementBuffers(sumBuffer, countBuffer);
                    countForBufferRemove++;
                }
            }
            if (useSetTimeStep || timeStep.isValidTime(timeSeriesArray.getTime(i))) {
                if (geometryMismatch || !(allowPartialAggregation && countForBufferRemove > 0 || countForBufferRemove == aggregationLength))
                    targetTimeSeriesArray.putMissingValue(timeSeriesArray.getTime(i));
                else {
                    copyToFloatBuffer(sumBuffer, floatsBuffer, aggregationType, countForBufferRemove, allowPartialAggregation, countBuffer);
                    final Coverage coverage = targetTimeSeriesArray.createValue(firstGeometryDefinition);
                    coverage.setInstantCompressionEnabled(false);
                    coverage.putValues(floatsBuffer);
                    targetTimeSeriesArray.putValue(timeSeriesArray.getTime(i), coverage);
                }
            }
            // Compression is tried first; only if the array is still above the limit, and the
            // value type is not scalar or sample, is it written to the view and emptied to free
            // memory.
            if (targetTimeSeriesArray.getMemorySize() > MEMORY_LIMIT) targetTimeSeriesArray.compress();
            if (targetTimeSeriesArray.getMemorySize() > MEMORY_LIMIT && !valueType.isScalarOrSample()) {
                dirty = true;
                timeSeriesView.write(targetTimeSeriesArray);
                targetTimeSeriesArray.clear();
            }
            // Lets a long aggregation stop when the calling thread is interrupted.
            ThreadUtils.checkInterrupted();
        }
        // Groups as dirty or (limit exceeded and not scalar or sample). A partly flushed result is
        // completed in the view and read back whole; a result that would push the shared total
        // past the limit also moves to the view; a kept result adds its size to usedUpSpace.
        if (dirty || usedUpSpace.get() + targetTimeSeriesArray.getMemorySize() > MEMORY_LIMIT && !valueType.isScalarOrSample()) {
            timeSeriesView.write(targetTimeSeriesArray);
            targetTimeSeriesArray = timeSeriesView.readOne(targetTimeSeriesSet);
        } else
            usedUpSpace.addAndGet(targetTimeSeriesArray.getMemorySize());

        if (geometryMismatch) log.warn("TimeSeries.Warn. For aggregation all coverage should have the same geometry within one time series " + targetTimeSeriesArray.getHeader());

        return targetTimeSeriesArray;
    }

    /**
     * Adds the aggregation dimension as the last qualifier: set {a, b} with dimension d becomes
     * the region's set for {a, b, d}. With no dimension the set is unchanged, and with no
     * qualifiers the result holds d alone.
     */
    private static QualifierSet decorateQualifierSet(final QualifierSet qualifierSet, final Qualifier aggregationDimension, final RegionQualifiers regionQualifiers) {
        if (aggregationDimension == Qualifier.NONE) return qualifierSet;
        if (qualifierSet == QualifierSet.NONE) return regionQualifiers.getQualifierSet(aggregationDimension);
        final Qualifier[] qualifiers = new Qualifier[qualifierSet.size() + 1];
        Index index = new Index();
        qualifierSet.forEach(qualifier -> qualifiers[index.next()] = qualifier);
        qualifiers[qualifiers.length - 1] = aggregationDimension;
        return regionQualifiers.getQualifierSet(qualifiers);
    }

    /**
     * Derives the relative period each aggregated value covers. It stays unchanged when no new
     * step is given or the step equals the set step, and becomes NEVER when the set step is not
     * equidistant or an existing period does not span one set step. Otherwise an hourly set
     * aggregated to 24 hours gives factor 24 and a period from -24 hours to 0.
     */
    private static RelativePeriod getNewAggregationPeriod(final TimeStep timeStep, final RelativePeriod aggregationPeriod, final TimeStep setTimeStep) {
        if (timeStep == null) return aggregationPeriod;
        if (timeStep.equals(setTimeStep)) return aggregationPeriod;
        if (!setTimeStep.isEquidistantMillis()) return RelativePeriod.NEVER;
        if (aggregationPeriod != RelativePeriod.NEVER && setTimeStep.getStepMillis() != aggregationPeriod.getDuration()) {
            log.warn("Illegal amalgamate, time steps should not overlap");
            return RelativePeriod.NEVER;
        }
        final long factor = timeStep.getMaximumStepMillis() / setTimeStep.getMaximumStepMillis();
        return new RelativePeriod(-factor * setTimeStep.getStepMillis(), 0L);
    }

    /**
     * Turns per-cell sums into output values. With partial aggregation each cell uses what it has;
     * without it a cell is NaN unless its count equals countForBufferRemove, the number of
     * coverages in the window. For AVERAGE a sum of 6.0 over a count of 3 gives 2.0, and a count
     * of 0 gives NaN.
     */
    private static void copyToFloatBuffer(final double[] valueBuffer, final float[] floatsBuffer, final TimeSeriesAggregationUtils.AggregationType aggregationType, final int countForBufferRemove, final boolean allowPartialAggregation, final int[] countBuffer) {
        switch (aggregationType) {
            case AVERAGE:
                for (int i = 0; i < floatsBuffer.length; i++) {
                    final double value = valueBuffer[i];
                    final int count = countBuffer[i];
                    assert count >= 0;
                    floatsBuffer[i] = allowPartialAggregation ? count > 0 ? (float) (value / count) : Float.NaN : count == countForBufferRemove && count > 0 ? (float) (value / count) : Float.NaN;
                }
                break;
            case MAXIMUM:
                throw new UnsupportedOperationException("copyToFloatBuffer not implemented for aggregationType MOVING_MAXIMUM");
            case ACCUMULATION:
                for (int i = 0, n = floatsBuffer.length; i < n; i++) {
                    final double value = valueBuffer[i];
                    final int count = countBuffer[i];
                    assert count >= 0;
                    // Accumulation keeps the raw sum without dividing by the count.
                    floatsBuffer[i] = allowPartialAggregation || count == countForBufferRemove ? (float) value : Float.NaN;
                }
                break;
            case NONE:
                throw new IllegalStateException("copyToFloatBuffer should never be called when aggregationType == NONE");
            default:
                throw new IllegalArgumentException("Unknown aggregationType " + aggregationType);
        }
    }

    /**
     * Aggregates each scalar array to timeStep and passes non-scalar arrays through as they are.
     * The collection is returned unchanged when no step is given or the step is the very same
     * object as the common step. Each aggregated array gets a header copy whose set carries the
     * period from getNewAggregationPeriod.
     */
    public static TimeSeriesArrays<FewsTimeSeriesHeader> aggregateScalars(
            final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
            final TimeStep timeStep,
            final TimeSeriesAggregationUtils.AggregationType aggregationType,
            final boolean allowPartialAggregation,
            final boolean useSetTimeStep) {
        if (timeStep == null) return timeSeriesArrays;
        if (timeStep == timeSeriesArrays.getCommonTimeStep()) return timeSeriesArrays;
        final TimeSeriesArrays<FewsTimeSeriesHeader> targetTimeSeriesArrays = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
        timeSeriesArrays.forEach(timeSeriesArray -> {
            if (timeSeriesArray.getType() != TimeSeriesArray.Type.SCALAR) {
                targetTimeSeriesArrays.add(timeSeriesArray);
            } else {
                final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
                final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
                targetTimeSeriesArrays.add(TimeSeriesAggregationUtils.createAggregated(timeSeriesArray, timeStep, aggregationType, allowPartialAggregation, useSetTimeStep,
                        header.createCopyNewTimeSeriesSetAndLocation(
                                timeSeriesSet.newAggregationPeriod(getNewAggregationPeriod(timeStep, timeSeriesSet.getAggregationPeriod(), timeSeriesSet.getTimeStep())),
                                header.getLocation(), header.getOriginalLocation())));
            }
        });
        return targetTimeSeriesArrays;
    }

    /**
     * Returns the smallest, over all non-empty arrays, of the time step plus the covered period, in milliseconds.
     * Returns 0 when any non-empty array has an irregular time step.
     */
    @SuppressWarnings("rawtypes")
    static long getMaxAggregationMillis(final TimeSeriesArrays timeSeriesArrays) {
        // Long.MAX_VALUE is also the result when every array is empty.
        long aggregationMillis = Long.MAX_VALUE;
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (!timeSeriesArray.isEmpty()) {
                TimeStep timeStep = timeSeriesArray.getTimeStep();
                if (!timeStep.isRegular()) return 0L; // if any irregular time step then no aggregation possible
                // An hourly array from 00:00 to 23:00 gives 1 h + 23 h = 24 h: one step is added
                // to the distance between first and last time.
                long horizonMillis = timeStep.getMaximumStepMillis() + timeSeriesArray.getEndTime() - timeSeriesArray.getStartTime();
                aggregationMillis = Math.min(aggregationMillis, horizonMillis);
            }
        }
        return aggregationMillis;
    }
}
