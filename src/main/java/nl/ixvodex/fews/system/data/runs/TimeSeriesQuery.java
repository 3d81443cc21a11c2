/*
 * Describes one request for time series data: a group plus a period, an external forecast time and
 * a module-instance run chain or descriptor, where Long.MIN_VALUE and the NONE constants leave
 * that part unrestricted. The instance contains uses the group's time series type to decide which
 * of these parts to test against given values. The static helpers do the same over an array of
 * queries for one group, or reduce such an array to one shared value. Equality and the cached hash
 * let TimeSeriesQueries deduplicate queries, and it keeps registeredPluralGroupCount to know which
 * plural groups it has already expanded.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Period;

public final class TimeSeriesQuery
{
    private final TimeSeriesGroup timeSeriesGroup;
    private final Period period;
    private final long externalForecastTime;
    private final ModuleInstanceRunChain moduleInstanceRunChain;
    private final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor;
    /**
     * Computed once from group, period and forecast time only; queries differing only in chain or
     * descriptor share a hash and are told apart by equals.
     */
    private final int hashCode;

    /**
     * How many of the group's plural groups, counted from index 0, already have a plural query;
     * the only mutable field, and left out of equals and hash.
     */
    private int registeredPluralGroupCount = 0;

    public TimeSeriesQuery(
        final TimeSeriesGroup timeSeriesGroup, final Period period, final long externalForecastTime,
        final ModuleInstanceRunChain moduleInstanceRunChain, final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor)
    {
        // TimeSeriesQueries keys its map by this index, so a group without one is refused.
        if (timeSeriesGroup.getIndex() == -1) throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");

        this.timeSeriesGroup = timeSeriesGroup;
        this.period = period;
        this.externalForecastTime = externalForecastTime;
        this.moduleInstanceRunChain = moduleInstanceRunChain;
        this.moduleInstanceRunDescriptor = moduleInstanceRunDescriptor;

        int h = timeSeriesGroup.hashCode();
        h = 29 * h + period.hashCode();
        // Folds the long into an int: Long.MIN_VALUE is 0x8000000000000000, xor with its value
        // shifted right by 32 gives 0x8000000080000000, and the cast keeps the low half,
        // 0x80000000.
        h = 29 * h + (int)(externalForecastTime ^ (externalForecastTime >>> 32));

        hashCode = h;
    }

    public TimeSeriesGroup getTimeSeriesGroup()
    {
        return timeSeriesGroup;
    }

    public Period getPeriod()
    {
        return period;
    }

    public long getExternalForecastTime()
    {
        return externalForecastTime;
    }

    public ModuleInstanceRunChain getModuleInstanceRunChain()
    {
        return moduleInstanceRunChain;
    }

    public ModuleInstanceRunDescriptor getModuleInstanceRunDescriptor()
    {
        return moduleInstanceRunDescriptor;
    }

    /**
     * The plural query copies every restriction and starts with a registered count of 0.
     */
    TimeSeriesQuery createPlural(final TimeSeriesGroup pluralGroup)
    {
        return new TimeSeriesQuery(pluralGroup, period, externalForecastTime, moduleInstanceRunChain, moduleInstanceRunDescriptor);
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing the cached hashes is a cheap early reject before the exact class check.
        if (hashCode() != o.hashCode()) return false;
        if (TimeSeriesQuery.class != o.getClass()) return false;
        return equals((TimeSeriesQuery)o);
    }

    /**
     * Cheapest comparisons first; the chain is compared with equals, the descriptor by identity.
     */
    public boolean equals(final TimeSeriesQuery o)
    {
        if (this == o) return true;
        if (o == null) return false;

        if (hashCode != o.hashCode) return false;

        if (externalForecastTime != o.externalForecastTime) return false;
        if (!moduleInstanceRunChain.equals(o.moduleInstanceRunChain)) return false;
        if (moduleInstanceRunDescriptor != o.moduleInstanceRunDescriptor) return false;
        if (!period.equals(o.period)) return false;
        if (!timeSeriesGroup.equals(o.timeSeriesGroup)) return false;

        return true;
    }

    public boolean contains(final Period period, final long externalForecastTime, final TaskRunDescriptor taskRunDescriptor)
    {
        // A period overlap is required for every type before the type-specific rules apply.
        if (!this.period.isAnyTimeCommon(period)) return false;

        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();

        if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL || timeSeriesType == TimeSeriesType.ANNOTATION) return true;

        // The query's Long.MIN_VALUE is the wildcard; an argument of Long.MIN_VALUE matches only a
        // query that also holds it, so a query time of 1000 against Long.MIN_VALUE gives false.
        if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING)
            return this.externalForecastTime == externalForecastTime || this.externalForecastTime == Long.MIN_VALUE;

        if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL)
        {
            if (moduleInstanceRunChain == ModuleInstanceRunChain.NONE) return true;
            return moduleInstanceRunChain.contains(taskRunDescriptor);
        }

        // All remaining types: NONE accepts any task run, otherwise the descriptor's task run must
        // be the same object.
        if (moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE) return true;

        return moduleInstanceRunDescriptor.getTaskRunDescriptor() == taskRunDescriptor;
    }

    @Override
    public int hashCode()
    {
        return hashCode;
    }

    /**
     * Needs at least one element, since queries[0] is read unguarded; returns null as soon as one
     * period differs from the first.
     */
    public static Period getCommonPeriod(final TimeSeriesQuery[] queries)
    {
        if (queries == null) throw new IllegalArgumentException("queries == null");
        Period res = queries[0].period;
        for (int i = 1; i < queries.length; i++) if (!res.equals(queries[i].period)) return null;
        return res;
    }

    /**
     * Returns Long.MIN_VALUE on disagreement, the same value as the wildcard, so the result cannot
     * separate "times differ" from "all unrestricted". The assertion checks elements from index 1
     * onwards only.
     */
    public static long getCommonExternalForecastTime(final TimeSeriesQuery[] queries)
    {
        if (queries == null) throw new IllegalArgumentException("queries == null");

        long res = queries[0].externalForecastTime;
        for (int i = 1; i < queries.length; i++)
        {
            final TimeSeriesQuery query = queries[i];
            assert query.timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;
            if (res != query.externalForecastTime) return Long.MIN_VALUE;
        }
        return res;
    }

    /**
     * Returns null as soon as one chain is not equal to the first.
     */
    public static ModuleInstanceRunChain getCommonModuleInstanceRunChain(final TimeSeriesQuery[] queries)
    {
        if (queries == null) throw new IllegalArgumentException("queries == null");

        ModuleInstanceRunChain res = queries[0].moduleInstanceRunChain;
        for (int i = 1; i < queries.length; i++)
        {
            final TimeSeriesQuery query = queries[i];
            assert query.timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL;
            if (!res.equals(query.moduleInstanceRunChain)) return null;
        }
        return res;
    }

    /**
     * Descriptors are compared by identity; returns null on the first mismatch, and NONE when
     * every query holds NONE.
     */
    public static ModuleInstanceRunDescriptor getCommonModuleInstanceRunDescriptor(final TimeSeriesQuery[] queries)
    {
        if (queries == null) throw new IllegalArgumentException("queries == null");
        ModuleInstanceRunDescriptor res = queries[0].moduleInstanceRunDescriptor;
        for (int i = 1; i < queries.length; i++)
        {
            final TimeSeriesQuery query = queries[i];
            assert query.timeSeriesGroup.getTimeSeriesType().isSimulatedForecastingOrTemporary();
            if (res != query.moduleInstanceRunDescriptor) return null;
        }
        return res;
    }

    /**
     * True if any query's period overlaps; an empty array gives false, and the type check looks
     * only at the first element.
     */
    public static boolean contains(final TimeSeriesQuery[] queries, final Period period)
    {
        if (queries == null) throw new IllegalArgumentException("queries == null");
        if (period == null) throw new IllegalArgumentException("period == null");

        if (queries.length > 0)
            if (queries[0].timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL)
                throw new IllegalArgumentException("queries.length > 0 && queries[0].timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL");

        for (int i = 0; i < queries.length; i++)
        {
            final TimeSeriesQuery query = queries[i];
            assert query.timeSeriesGroup == queries[0].timeSeriesGroup;
            if (period.isAnyTimeCommon(query.period)) return true;
        }
        return false;
    }

    /**
     * Here the argument's Long.MIN_VALUE is the wildcard, the reverse of the instance contains,
     * where the query's value is.
     */
    public static boolean contains(final TimeSeriesQuery[] queries, final Period period, final long externalForecastTime)
    {
        if (queries == null) throw new IllegalArgumentException("queries == null");
        if (period == null) throw new IllegalArgumentException("period == null");

        if (queries.length > 0)
            if (queries[0].timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
                throw new IllegalArgumentException(
                    "queries.length > 0 && queries[0].timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING");

        for (int i = 0; i < queries.length; i++)
        {
            final TimeSeriesQuery query = queries[i];
            assert query.timeSeriesGroup == queries[0].timeSeriesGroup;
            if ((query.period.isAnyTimeCommon(period)) && (externalForecastTime == Long.MIN_VALUE || query.externalForecastTime == externalForecastTime))
                return true;
        }
        return false;
    }

    /**
     * Matches task runs by their one-byte hash code rather than by descriptor, choosing the chain
     * or descriptor rule from the first query's type; NONE in a query whose period overlaps
     * matches any task run.
     */
    public static boolean contains(final TimeSeriesQuery[] queries, final Period period, final byte taskRunByteHashCode)
    {
        if (queries == null) throw new IllegalArgumentException("queries == null");
        if (period == null) throw new IllegalArgumentException("period == null");

        if (queries.length > 0)
            if (!queries[0].timeSeriesGroup.getTimeSeriesType().isSimulated())
                throw new IllegalArgumentException("queries.length > 0 && !queries[0].timeSeriesGroup.getTimeSeriesType().isSimulated()");

        // nothing to match against an empty array
        if (queries.length == 0) return false;

        if (queries[0].timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL)
        {
            for (int i = 0; i < queries.length; i++)
            {
                final TimeSeriesQuery query = queries[i];
                assert query.timeSeriesGroup == queries[0].timeSeriesGroup;
                if (query.period.isAnyTimeCommon(period))
                {
                    if (query.moduleInstanceRunChain == ModuleInstanceRunChain.NONE) return true;
                    if (query.moduleInstanceRunChain.containsTaskRunByteHashCode(taskRunByteHashCode)) return true;
                }
            }
        }
        else
        {
            for (int i = 0; i < queries.length; i++)
            {
                final TimeSeriesQuery query = queries[i];
                assert query.timeSeriesGroup == queries[0].timeSeriesGroup;
                if (query.period.isAnyTimeCommon(period))
                {
                    if (query.moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE) return true;
                    if (query.moduleInstanceRunDescriptor.getTaskRunDescriptor().byteHashCode() == taskRunByteHashCode) return true;
                }
            }
        }
        return false;
    }

    int getRegisteredPluralGroupCount()
    {
        return registeredPluralGroupCount;
    }

    void setRegisteredPluralGroupCount(final int registeredPluralGroupCount)
    {
        this.registeredPluralGroupCount = registeredPluralGroupCount;
    }
}
