/*
 * Holds one immutable, fully populated description of a time series: first and last values,
 * history and forecast extremes with their times and warning levels, storage counts and sizes,
 * validity and expiry times, summary statistics and per-category period statistics. The
 * package-private constructor fills it from a FewsTimeSeriesHeader plus explicit values, taking
 * the module run descriptor and ensemble member from that header. createFor builds a copy bound to
 * other locations through the private constructor, carrying every value across except properties
 * and comment. Combined getters merge the history and forecast extremes, period getters delegate
 * to one AllPeriodStatistics object, and getMemorySize reports a size for memory accounting.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.timeseries.AllPeriodStatistics;
import nl.ixvodex.util.timeseries.PeriodStatistics;

/**
 * Every field is final and set once in one of the two constructors, and there are no setters, so a
 * different value always means building a new instance.
 */
@Immutable
final class FullTimeSeriesInfo extends TimeSeriesInfo {

    /**
     * Class handle for this type; getMemorySize takes its shallow memory size as the base amount
     * for each instance.
     */
    public static final Clasz<FullTimeSeriesInfo> clasz = Clasz.get(FullTimeSeriesInfo.class);

    private final int flags;
    private final EnsembleMember ensembleMember;

    private final float firstValue, lastValue;
    /**
     * Extremes are kept separately for the history part and the forecast part; getMinValue,
     * getMaxValue and their time variants merge them, treating a NaN forecast extreme as no
     * forecast contribution.
     */
    private final float minHistoryValue, maxHistoryValue;
    private final float minForecastValue, maxForecastValue;
    private final long firstValueTime, lastValueTime;

// stat times

    private final long minHistoryValueTime, maxHistoryValueTime;
    private final long minForecastValueTime, maxForecastValueTime;
    /**
     * Exposed through getLastExternalForecastTime, the only plain field getter whose name differs
     * from its field.
     */
    private final long externalForecastTime;

    /**
     * The header constructor copies this, like ensembleMember, from the header, while the private
     * copy constructor receives it as an argument.
     */
    private final ModuleRunDescriptor moduleRunDescriptor;

    /**
     * Both must be non-null for getMaxWarningLevel, which calls getSeverity on each of them.
     */
    private final ThresholdWarningLevel maxHistoryWarningLevel, maxForecastWarningLevel;

    private final int timeCount, storedTimeCount;
    private final int blobCount;
    private final float weightedBlobCount;
    private final short partition;
    private final int singleBlobId;
    private final float valueResolution;
    private final int valueBits;
    private final float diskSpace;
    private final int synchLevel;
    private final long modifiedTime;
    private final long expiryTime;
    private final long expiryTimeSpanMillis;
    private final long timeOfValidity;
    private final long startTime, endTime;

    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final SystemActivityDescriptor singleSystemActivityDescriptor;
    /**
     * Nullable; set through ObjectUtils.unsafeNullable in the header constructor and copied
     * unchanged by createFor.
     */
    @Nullable private final CharSequence workflowIds;

    /**
     * Nullable and returned as is by getSingleSample.
     */
    @Nullable private final Sample singleSample;

    private final long valueCount;

// statistics

    private final float mean;
    private final float sum;
    private final float standardDeviation;
    private final float percentile5, percentile95;
    private final float median;
    private final int missingPercentage;

    /**
     * Source of every period getter below; createFor passes the same reference to the copy, so an
     * instance and its relocated copies share this object.
     */
    private final AllPeriodStatistics periodStatistics;

    /**
     * The header constructor stores the given Properties; the copy constructor replaces it with
     * Properties.NONE.
     */
    private final Properties properties;
    /**
     * Nullable, and always null on copies made by createFor.
     */
    @Nullable private final String comment;

    FullTimeSeriesInfo(
            final FewsTimeSeriesHeader header,
            int flags,
            float firstValue,
            long firstValueTime,
            float lastValue,
            long lastValueTime,
            ThresholdWarningLevel maxHistoryWarningLevel,
            float minHistoryValue,
            long minHistoryValueTime,
            float maxHistoryValue,
            long maxHistoryValueTime,
            ThresholdWarningLevel maxForecastWarningLevel,
            float minForecastValue,
            long minForecastValueTime,
            float maxForecastValue,
            long maxForecastValueTime,
            long externalForecastTime,

            int timeCount,
            int storedTimeCount,
            short partition,
            int singleBlobId,
            int blobCount,
            float weightedBlobCount,
            float valueResolution,
            int valueBits,
            float diskSpace,
            int synchLevel,
            long modifiedTime,
            long expiryTime,
            long expiryTimeSpanMillis,
            long timeOfValidity,
            long startTime,
            long endTime,
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            SystemActivityDescriptor singleSystemActivityDescriptor,
            @Nullable CharSequence workflowIds,
            Sample singleSample,
            long valueCount,
            int missingPercentage,
            float mean,
            float median,
            float sum,
            float standardDeviation,
            float percentile5,
            float percentile95,
            AllPeriodStatistics periodStatistics,
            Properties properties,
            @Nullable String comment) {
        // Builds the primary instance from a header: the header goes to super, moduleRunDescriptor
        // and ensembleMember are read from it, and every other field comes from the matching
        // argument. Many adjacent parameters share a type (float or long), so a caller that swaps
        // two of them still compiles; argument order must follow the declaration exactly.
        super(header);

        this.flags = flags;
        this.firstValue = firstValue;
        this.firstValueTime = firstValueTime;
        this.lastValue = lastValue;
        this.lastValueTime = lastValueTime;

        this.maxHistoryWarningLevel = maxHistoryWarningLevel;
        this.minHistoryValue = minHistoryValue;
        this.minHistoryValueTime = minHistoryValueTime;
        this.maxHistoryValue = maxHistoryValue;
        this.maxHistoryValueTime = maxHistoryValueTime;
        this.maxForecastWarningLevel = maxForecastWarningLevel;
        this.minForecastValue = minForecastValue;
        this.minForecastValueTime = minForecastValueTime;
        this.maxForecastValue = maxForecastValue;
        this.maxForecastValueTime = maxForecastValueTime;
        this.externalForecastTime = externalForecastTime;

        // Taken from the header rather than passed in, so these two always match the header given
        // to super.
        this.moduleRunDescriptor = header.getModuleRunDescriptor();
        this.ensembleMember = header.getEnsembleMember();

        this.partition = partition;
        this.singleBlobId = singleBlobId;

        this.properties = properties;
        this.comment = comment;

        this.timeCount = timeCount;
        this.storedTimeCount = storedTimeCount;
        this.weightedBlobCount = weightedBlobCount;
        this.blobCount = blobCount;
        this.valueResolution = valueResolution;
        this.valueBits = valueBits;
        this.diskSpace = diskSpace;
        this.synchLevel = synchLevel;
        this.modifiedTime = modifiedTime;
        this.expiryTime = expiryTime;
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
        this.timeOfValidity = timeOfValidity;
        this.startTime = startTime;
        this.endTime = endTime;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.singleSystemActivityDescriptor = singleSystemActivityDescriptor;
        // Only this constructor wraps workflowIds with ObjectUtils.unsafeNullable; the copy
        // constructor stores the value an existing instance already holds.
        this.workflowIds = ObjectUtils.unsafeNullable(workflowIds);

        this.singleSample = singleSample;

        this.valueCount = valueCount;
        this.missingPercentage = missingPercentage;
        this.mean = mean;
        this.median = median;
        this.sum = sum;
        this.standardDeviation = standardDeviation;
        this.percentile5 = percentile5;
        this.percentile95 = percentile95;

        this.periodStatistics = periodStatistics;
    }


    @Override
    boolean inside(
            int typeSetId,
            int locationSetId,
            float min,
            float max,
            float minMean,
            float maxMean,
            float maxMissingRatio,
            long startInclusive,
            long endExclusive,
            long creationPeriodStartInclusive,
            long creationPeriodEndInclusive) {
        // Gives false for every combination of filter arguments; none of the values stored in this
        // instance are consulted.
        return false;
    }

    @Override
    public EnsembleMember getEnsembleMember() {
        return ensembleMember;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public float getFirstValue() {
        return firstValue;
    }

    @Override
    public long getFirstValueTime() {
        return firstValueTime;
    }

    @Override
    public float getLastValue() {
        return lastValue;
    }

    @Override
    public long getLastValueTime() {
        return lastValueTime;
    }

    @Override
    public ThresholdWarningLevel getMaxHistoryWarningLevel() {
        return maxHistoryWarningLevel;
    }

    @Override
    public long getMinHistoryValueTime() {
        return minHistoryValueTime;
    }

    @Override
    public float getMaxHistoryValue() {
        return maxHistoryValue;
    }

    @Override
    public long getMaxHistoryValueTime() {
        return maxHistoryValueTime;
    }

    @Override
    public ThresholdWarningLevel getMaxForecastWarningLevel() {
        return maxForecastWarningLevel;
    }

    @Override
    public float getMinForecastValue() {
        return minForecastValue;
    }

    @Override
    public long getMinForecastValueTime() {
        return minForecastValueTime;
    }

    @Override
    public float getMaxForecastValue() {
        return maxForecastValue;
    }

    @Override
    public long getMaxForecastValueTime() {
        return maxForecastValueTime;
    }

    @Override
    public long getLastExternalForecastTime() {
        return externalForecastTime;
    }

    @Override
    public ModuleRunDescriptor getModuleRunDescriptor() {
        return moduleRunDescriptor;
    }

    @Override
    public ThresholdWarningLevel getMaxWarningLevel() {
        // Higher severity wins, and because the comparison is strict a tie goes to the forecast
        // level. Example: history severity 2 and forecast severity 2 give maxForecastWarningLevel;
        // history 3 and forecast 1 give maxHistoryWarningLevel.
        return maxHistoryWarningLevel.getSeverity() > maxForecastWarningLevel.getSeverity() ? maxHistoryWarningLevel : maxForecastWarningLevel;
    }

    @Override
    public float getMinValue() {
        // A NaN forecast minimum means the forecast part contributes nothing, so the history
        // minimum is returned alone. Otherwise Math.min is used, which yields NaN if
        // minHistoryValue is NaN; example: history 1.5 and forecast 0.8 give 0.8.
        if (Float.isNaN(minForecastValue)) return minHistoryValue;
        return Math.min(minHistoryValue, minForecastValue);
    }

    @Override
    public long getMinValueTime() {
        // Picks the time that belongs to the value getMinValue chooses. The strict less-than sends
        // ties to the forecast: history 0.8 at time A and forecast 0.8 at time B return B. A NaN
        // history minimum also fails the comparison and returns minForecastValueTime.
        if (Float.isNaN(minForecastValue)) return minHistoryValueTime;
        return minHistoryValue < minForecastValue ? minHistoryValueTime : minForecastValueTime;
    }

    @Override
    public float getMaxValue() {
        // Same rule as getMinValue but with Math.max: a NaN forecast maximum falls back to the
        // history maximum, and history 4.2 with forecast 5.0 gives 5.0.
        if (Float.isNaN(maxForecastValue)) return maxHistoryValue;
        return Math.max(maxHistoryValue, maxForecastValue);
    }

    @Override
    public long getMaxValueTime() {
        if (Float.isNaN(maxForecastValue)) return maxHistoryValueTime;
        // Strict greater-than gives ties to the forecast time, as in getMinValueTime; history 5.0
        // and forecast 5.0 return maxForecastValueTime.
        return maxHistoryValue > maxForecastValue ? maxHistoryValueTime : maxForecastValueTime;
    }

    @Override
    public float getMinHistoryValue() {
        return minHistoryValue;
    }

    @Override
    public int getTimeCount() {
        return timeCount;
    }

    @Override
    public int getStoredTimeCount() {
        return storedTimeCount;
    }

    @Override
    public int getBlobCount() {
        return blobCount;
    }


    @Override
    public float getWeightedBlobCount() {
        return weightedBlobCount;
    }

    @Override
    public short getPartition() {
        return partition;
    }

    @Override
    public int getSingleBlobId() {
        return singleBlobId;
    }

    @Override
    public long getValueCount() {
        return valueCount;
    }

    @Override
    public float getValueResolution() {
        return valueResolution;
    }

    @Override
    public int getValueBits() {
        return valueBits;
    }

    @Override
    public float getDiskSpace() {
        return diskSpace;
    }

    @Override
    public int getSynchLevel() {
        return synchLevel;
    }

    @Override
    public long getModifiedTime() {
        return modifiedTime;
    }

    @Override
    public long getExpiryTime() {
        return expiryTime;
    }

    @Override
    public long getExpiryTimeSpanMillis() {
        return expiryTimeSpanMillis;
    }

    @Override
    public long getTimeOfValidity() {
        return timeOfValidity;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }


    @Override
    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptor;
    }

    @Override
    public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
        return singleSystemActivityDescriptor;
    }

// containing workflows

    @Override
    @Nullable
    public CharSequence getWorkflowIds() {
        // May return null, as the field is nullable in both constructors.
        return workflowIds;
    }

    @Override
    public @Nullable
    Sample getSingleSample() {
        return singleSample;
    }

// statistical properties

    @Override
    public float getMean() {
        return mean;
    }

    @Override
    public float getSum() {
        return sum;
    }

    @Override
    public float getStandardDeviation() {
        return standardDeviation;
    }

    @Override
    public float getPercentile5() {
        return percentile5;
    }

    @Override
    public float getPercentile95() {
        return percentile95;
    }

    @Override
    public float getMedian() {
        return median;
    }

    @Override
    public int getMissingPercentage() {
        return missingPercentage;
    }


    /**
     * Each period getter from here on forwards to the periodStatistics object; this class holds no
     * period data itself, so their results depend only on that object.
     */
    @Override
    public PeriodStatistics getMissingPeriods() {
        return periodStatistics.getMissingPeriods();
    }

    @Override
    public PeriodStatistics getOriginalReliablePeriods() {
        return periodStatistics.getOriginalReliablePeriods();
    }

    @Override
    public PeriodStatistics getCorrectedReliablePeriods() {
        return periodStatistics.getCorrectedReliablePeriods();
    }

    @Override
    public PeriodStatistics getCompletedReliablePeriods() {
        return periodStatistics.getCompletedReliablePeriods();

    }

    @Override
    public PeriodStatistics getOriginalDoubtfulPeriods() {
        return periodStatistics.getOriginalDoubtfulPeriods();
    }

    @Override
    public PeriodStatistics getCorrectedDoubtfulPeriods() {
        return periodStatistics.getCorrectedDoubtfulPeriods();
    }

    @Override
    public PeriodStatistics getCompletedDoubtfulPeriods() {
        return periodStatistics.getCompletedDoubtfulPeriods();
    }

    @Override
    public PeriodStatistics getOriginalUnreliableNonMissingPeriods() {
        return periodStatistics.getOriginalUnreliableNonMissingPeriods();
    }

    @Override
    public PeriodStatistics getCorrectedUnreliableNonMissingPeriods() {
        return periodStatistics.getCorrectedUnreliableNonMissingPeriods();
    }

    @Override
    public PeriodStatistics getCompletedUnreliableNonMissingPeriods() {
        return periodStatistics.getCompletedUnreliableNonMissingPeriods();
    }

    /**
     * The soft and hard limit period getters delegate in the same way; periodStatistics must be
     * non-null or these calls fail.
     */
    @Override
    public PeriodStatistics getSoftMinPeriods() {
        return periodStatistics.getSoftMinPeriods();
    }

    @Override
    public PeriodStatistics getSoftMaxPeriods() {
        return periodStatistics.getSoftMaxPeriods();
    }

    @Override
    public PeriodStatistics getHardMinPeriods() {
        return periodStatistics.getHardMinPeriods();
    }

    @Override
    public PeriodStatistics getHardMaxPeriods() {
        return periodStatistics.getHardMaxPeriods();
    }

    @Override
    public PeriodStatistics getSameReadingPeriods() {
        return periodStatistics.getSameReadingPeriods();
    }

    @Override
    public PeriodStatistics getRateOfChangePeriods() {
        return periodStatistics.getRateOfChangePeriods();
    }

    @Override
    public PeriodStatistics getTemporaryShiftPeriods() {
        return periodStatistics.getTemporaryShiftPeriods();
    }

    @Override
    public PeriodStatistics getOscillationPeriods() {
        return periodStatistics.getOscillationPeriods();
    }

    @Override
    public PeriodStatistics getSeriesComparisonPeriods() {
        return periodStatistics.getSeriesComparisonPeriods();
    }

    @Override
    public PeriodStatistics getFlagComparisonPeriods() {
        return periodStatistics.getFlagComparisonPeriods();
    }

    @Override
    public PeriodStatistics getSpatialHomogeneityPeriods() {
        return periodStatistics.getSpatialHomogeneityPeriods();
    }

    @Override
    public Properties getProperties() {
        // Returns Properties.NONE on any instance produced by createFor.
        return properties;
    }

    @Override
    public String getComment() {
        // Can return null: the field is nullable, and copies made by createFor always carry a null
        // comment.
        return comment;
    }


// copy with other locations, without properties and comment

    private FullTimeSeriesInfo(
            TimeSeriesSet.AnyLocation anyLocation,
            Location ordinaryLocation,
            Location virtualLocation,
            EnsembleMember ensembleMember,
            int flags,
            float firstValue,
            long firstValueTime,
            float lastValue,
            long lastValueTime,

            ThresholdWarningLevel maxHistoryWarningLevel,
            float minHistoryValue,
            long minHistoryValueTime,
            float maxHistoryValue,
            long maxHistoryValueTime,
            ThresholdWarningLevel maxForecastWarningLevel,
            float minForecastValue,
            long minForecastValueTime,
            float maxForecastValue,
            long maxForecastValueTime,
            long externalForecastTime,

            ModuleRunDescriptor moduleRunDescriptor,

            int timeCount,
            int storedTimeCount,
            short partition,
            int singleBlobId,
            int blobCount,
            float weightedBlobCount,
            float valueResolution,
            int valueBits,
            float diskSpace,
            int synchLevel,
            long modifiedTime,
            long expiryTime,
            long expiryTimeSpanMillis,
            long timeOfValidity,
            long startTime,
            long endTime,
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            SystemActivityDescriptor singleSystemActivityDescriptor,
            @Nullable CharSequence workflowIds,
            @Nullable Sample singleSample,
            long valueCount,
            int missingPercentage,
            float mean,
            float median,
            float sum,
            float standardDeviation,
            float percentile5,
            float percentile95,
            AllPeriodStatistics periodStatistics) {
        // Binds the copy to the given locations through the location-based super constructor
        // instead of a header, which is why moduleRunDescriptor and ensembleMember arrive here as
        // explicit arguments.
        super(anyLocation, ordinaryLocation, virtualLocation);

        this.ensembleMember = ensembleMember;
        this.flags = flags;
        this.firstValue = firstValue;
        this.firstValueTime = firstValueTime;
        this.lastValue = lastValue;
        this.lastValueTime = lastValueTime;
        this.maxHistoryWarningLevel = maxHistoryWarningLevel;

        this.minHistoryValue = minHistoryValue;
        this.minHistoryValueTime = minHistoryValueTime;
        this.maxHistoryValue = maxHistoryValue;
        this.maxHistoryValueTime = maxHistoryValueTime;
        this.maxForecastWarningLevel = maxForecastWarningLevel;
        this.minForecastValue = minForecastValue;
        this.minForecastValueTime = minForecastValueTime;
        this.maxForecastValue = maxForecastValue;
        this.maxForecastValueTime = maxForecastValueTime;
        this.externalForecastTime = externalForecastTime;

        this.moduleRunDescriptor = moduleRunDescriptor;

        this.partition = partition;
        this.singleBlobId = singleBlobId;

        this.timeCount = timeCount;
        this.storedTimeCount = storedTimeCount;
        this.weightedBlobCount = weightedBlobCount;
        this.blobCount = blobCount;
        this.valueResolution = valueResolution;
        this.valueBits = valueBits;
        this.diskSpace = diskSpace;
        this.synchLevel = synchLevel;
        this.modifiedTime = modifiedTime;
        this.expiryTime = expiryTime;
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
        this.timeOfValidity = timeOfValidity;
        this.startTime = startTime;
        this.endTime = endTime;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.singleSystemActivityDescriptor = singleSystemActivityDescriptor;
        this.workflowIds = workflowIds;

        this.singleSample = singleSample;

        this.valueCount = valueCount;
        this.missingPercentage = missingPercentage;
        this.mean = mean;
        this.median = median;
        this.sum = sum;
        this.standardDeviation = standardDeviation;
        this.percentile5 = percentile5;
        this.percentile95 = percentile95;

        this.periodStatistics = periodStatistics;

        // Properties and comment are not parameters of this constructor, so every copy gets a null
        // comment and Properties.NONE, whatever the source instance held.
        this.comment = null;
        this.properties = Properties.NONE;
    }

    /**
     * Returns a new instance that keeps every stored value of this one except properties and
     * comment, with the three locations replaced. Arguments go to the private constructor by
     * position, so adding a field means adding it to that constructor's parameter list and to this
     * call at the same place.
     */
    @Override
    public FullTimeSeriesInfo createFor(
            TimeSeriesSet.AnyLocation anyLocation,
            Location ordinaryLocation,
            Location virtualLocation,
            boolean readOnlyDescriptors) {

        // The source instance is left unchanged; descriptors, workflowIds, singleSample and
        // periodStatistics are passed as references, so the copy shares those objects with it.
        return new FullTimeSeriesInfo(
                anyLocation,
                ordinaryLocation,
                virtualLocation,
                ensembleMember,
                flags,
                firstValue,
                firstValueTime,
                lastValue,
                lastValueTime,

                maxHistoryWarningLevel,
                minHistoryValue,
                minHistoryValueTime,
                maxHistoryValue,
                maxHistoryValueTime,
                maxForecastWarningLevel,
                minForecastValue,
                minForecastValueTime,
                maxForecastValue,
                maxForecastValueTime,
                externalForecastTime,

                moduleRunDescriptor,

                timeCount,
                storedTimeCount,
                partition,
                singleBlobId,
                blobCount,
                weightedBlobCount,
                valueResolution,
                valueBits,
                diskSpace,
                synchLevel,
                modifiedTime,
                expiryTime,
                expiryTimeSpanMillis,
                timeOfValidity,
                startTime,
                endTime,
                moduleInstanceDescriptor,
                singleSystemActivityDescriptor,
                workflowIds,
                singleSample,
                valueCount,
                missingPercentage,
                mean,
                median,
                sum,
                standardDeviation,
                percentile5,
                percentile95,
                periodStatistics);
    }


// memory size counter

    @Override
    public long getMemorySize() {
        // Returns 0 when MemorySizeUtils reports this instance as already counted, so an instance
        // reached more than once in one count adds its size only the first time.
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }
        // The total is the shallow size of this class plus the size periodStatistics reports;
        // other referenced objects such as properties, descriptors, workflowIds and singleSample
        // add nothing here. Example: shallow size S and period statistics size P give S + P.
        return clasz.getShallowMemorySize() + periodStatistics.getMemorySize();
    }
}
