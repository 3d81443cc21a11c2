/*
 * Carries the full description of a stored time series: everything ShortTimeSeriesInfo holds, plus
 * storage statistics, a synch level, expiry values, the start and end time, and the group, task
 * run and sample id. The storage statistics are the time, value and blob counts, the value
 * resolution and bits, and the disk space. All fields are final and set once by the constructor.
 * Each getter returns its field exactly as passed, with no checking or derivation.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;

class FullTimeSeriesInfo extends ShortTimeSeriesInfo
{
    /**
     * Counts and sizes are stored exactly as given. blobCount is a float while the other counts
     * are ints, so a fractional blob count passes through untouched.
     */
    private final int timeCount;
    private final float blobCount;
    private final int valueCount;
    private final float valueResolution;
    private final int valueBits;
    private final int diskSpace;
    private final int synchLevel;
    /**
     * expiryTime and expiryTimeSpanMillis are stored independently. The constructor neither
     * relates them nor checks either one.
     */
    private final long expiryTime;
    private final long expiryTimeSpanMillis;

    /**
     * startTime and endTime are taken as given, and nothing checks that startTime is not after
     * endTime.
     */
    private final long startTime;
    private final long endTime;
    private final TimeSeriesGroup timeSeriesGroup;
    private final TaskRunDescriptor taskRunDescriptor;
    private final String sampleId;

    /**
     * The arguments are positional and many. valueCount comes before blobCount here, although the
     * fields declare blobCount first. An int passed into the float slot widens without an error,
     * so check each call against this order.
     */
    FullTimeSeriesInfo( TimeSeriesSet timeSeriesSet, Location location,
                        EnsembleMember ensembleMember,
                        boolean anyTimeSeriesGroupAvailable,
                        boolean completelyMissing,
                        boolean someValueMissing,
                        boolean someValueCorrected, boolean someValueCompleted,
                        boolean someNoneMissingValueUnreliable, boolean someValueDoubtful,
                        boolean downloadRequired,
                        float firstValue, long firstValueTime,
                        float lastValue, long lastValueTime,
                        int maxHistoryWarningLevel,
                        float minHistoryValue, long minHistoryValueTime,
                        float maxHistoryValue, long maxHistoryValueTime,
                        int maxForecastWarningLevel,
                        float minForecastValue, long minForecastValueTime,
                        float maxForecastValue, long maxForecastValueTime,
                        long externalForecastTime,
                        ModuleInstanceRunDescriptor moduleInstanceRunDescriptor,
                        final boolean active,
                        int timeCount, int valueCount, float blobCount, float valueResolution, int valueBits,
                        int diskSpace, int synchLevel,
                        final long expiryTime, final long expiryTimeSpanMillis,
                        long startTime, long endTime,
                        final TimeSeriesGroup timeSeriesGroup, final TaskRunDescriptor taskRunDescriptor,
                        final String sampleId )
    {
        // The first 28 arguments go unchanged to ShortTimeSeriesInfo, whose constructor runs
        // before any field of this class is set. Only the remaining storage and run details are
        // kept here.
        super(timeSeriesSet, location, ensembleMember, anyTimeSeriesGroupAvailable, completelyMissing, someValueMissing,
                someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful,
                downloadRequired, firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel,
                minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime, maxForecastWarningLevel,
                minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime, externalForecastTime,
                moduleInstanceRunDescriptor, active );
        this.timeCount = timeCount;
        this.blobCount = blobCount;
        this.valueResolution = valueResolution;
        this.valueBits = valueBits;
        this.diskSpace = diskSpace;
        this.valueCount = valueCount;
        this.synchLevel = synchLevel;
        this.expiryTime = expiryTime;
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
        this.startTime = startTime;
        this.endTime = endTime;
        // References are kept as passed, null included, and the getters hand the same objects
        // back.
        this.timeSeriesGroup = timeSeriesGroup;
        this.taskRunDescriptor = taskRunDescriptor;
        this.sampleId = sampleId;
    }

    @Override
    public int getTimeCount()
    {
        return timeCount;
    }

    @Override
    public float getBlobCount()
    {
        return blobCount;
    }

    @Override
    public int getValueCount()
    {
        return valueCount;
    }

    @Override
    public float getValueResolution()
    {
        return valueResolution;
    }

    @Override
    public int getValueBits()
    {
        return valueBits;
    }

    @Override
    public int getDiskSpace()
    {
        return diskSpace;
    }

    @Override
    public int getSynchLevel()
    {
        return synchLevel;
    }

    @Override
    public long getExpiryTime()
    {
        return expiryTime;
    }

    @Override
    public long getExpiryTimeSpanMillis()
    {
        return expiryTimeSpanMillis;
    }

    @Override
    public long getStartTime()
    {
        return startTime;
    }

    @Override
    public long getEndTime()
    {
        return endTime;
    }

    @Override
    public TimeSeriesGroup getTimeSeriesGroup()
    {
        return timeSeriesGroup;
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptor()
    {
        return taskRunDescriptor;
    }

    @Override
    public String getSampleId()
    {
        return sampleId;
    }
}
