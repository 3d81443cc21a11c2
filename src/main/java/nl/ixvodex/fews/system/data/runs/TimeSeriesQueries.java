/*
 * Collects time series queries keyed by the integer index of their group, and answers whether a
 * group, a blob, or a period, forecast time and task run combination is covered by any of them.
 * Each public add overload checks the group's type, builds a TimeSeriesQuery and hands it to the
 * private add. That method drops duplicates through the set, stores one query or a list of queries
 * per index in the map, records new groups in order, and widens the min/max index range used to
 * reject lookups early. Adding a query for a singular group also adds derived queries for its
 * plural groups. ALL matches everything and NONE nothing, and the public add overloads refuse
 * both.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.Period;

public class TimeSeriesQueries
{
    /**
     * ALL is recognised only by identity: contains and isEmpty test for it and return before
     * touching its empty collections.
     */
    public final static TimeSeriesQueries ALL = new TimeSeriesQueries(0);
    /**
     * NONE has no special case in contains, so its empty map and inverted min/max bounds make
     * every lookup fail; remain returns it as the empty result.
     */
    public final static TimeSeriesQueries NONE = new TimeSeriesQueries(0);

    /**
     * Every distinct query added, compared by TimeSeriesQuery.equals; rejects duplicates before
     * the map or groups change.
     */
    private final Set<TimeSeriesQuery> set;
    /**
     * Per group index, holds either a single TimeSeriesQuery or, once a second query arrives for
     * that index, a List of them, so every reader must check instanceof.
     */
    private final IntMap <Object> map;
    /**
     * Starts inverted so that while empty every index falls outside the range; after adding
     * indexes 7 and 3 the range is 3..7, and a lookup for 9 returns before the map is consulted.
     */
    private int minGroupIndex = Integer.MAX_VALUE;
    private int maxGroupIndex = Integer.MIN_VALUE;
    /**
     * Each group once, in the order of its first query, for index access through
     * getTimeSeriesGroups.
     */
    private final List<TimeSeriesGroup> groups;

    public TimeSeriesQueries(final int initialCapacity)
    {
        set = new HashSet<TimeSeriesQuery>(initialCapacity);
        map = new IntMap<Object>(initialCapacity);
        groups = new ArrayList<TimeSeriesGroup>(initialCapacity);
    }

    public void add(
        final TimeSeriesGroup timeSeriesGroup, final Period period, final long externalForecastTime,
        final ModuleInstanceRunChain moduleInstanceRunChain, final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor)
    {
        // The convenience overloads pass NONE constants rather than null for the parts they leave
        // unrestricted, so null is rejected here.
        if (timeSeriesGroup == null) throw new IllegalArgumentException("timeSeriesGroup == null");
        if (moduleInstanceRunChain == null) throw new IllegalArgumentException("moduleInstanceRunChain == null");
        if (moduleInstanceRunDescriptor == null) throw new IllegalArgumentException("moduleInstanceRunDescriptor == null");
        // The shared constants must keep their built state, so adding to them fails.
        if (this == ALL) throw new IllegalStateException("this == ALL");
        if (this == NONE) throw new IllegalStateException("this == NONE");

        TimeSeriesQuery query = new TimeSeriesQuery(timeSeriesGroup, period, externalForecastTime, moduleInstanceRunChain, moduleInstanceRunDescriptor);

        add(query);
    }

    /**
     * Wildcard query: Long.MIN_VALUE and the NONE chain and descriptor each match anything in
     * TimeSeriesQuery.contains, so only the period restricts it.
     */
    public void add(final TimeSeriesGroup timeSeriesGroup, final Period period)
    {
        add(timeSeriesGroup, period, Long.MIN_VALUE, ModuleInstanceRunChain.NONE, ModuleInstanceRunDescriptor.NONE);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void add(final TimeSeriesGroup timeSeriesGroup, final Period period, final long externalForecastTime)
    {
        // A concrete forecast time is accepted only for external forecasting groups;
        // Long.MIN_VALUE is allowed for any type and leaves the time unrestricted.
        if (externalForecastTime != Long.MIN_VALUE && timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
            throw new IllegalArgumentException("externalForecastTime != Long.MIN_VALUE && timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING");

        add(timeSeriesGroup, period, externalForecastTime, ModuleInstanceRunChain.NONE, ModuleInstanceRunDescriptor.NONE);
    }

    public void add(final TimeSeriesGroup timeSeriesGroup, final Period period, final ModuleInstanceRunChain moduleInstanceRunChain)
    {
        // The chain is only consulted by TimeSeriesQuery.contains for simulated historical groups,
        // so other types are rejected.
        if (timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.SIMULATED_HISTORICAL)
            throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.SIMULATED_HISTORICAL");

        add(timeSeriesGroup, period, Long.MIN_VALUE, moduleInstanceRunChain, ModuleInstanceRunDescriptor.NONE);
    }

    public void add(final TimeSeriesGroup timeSeriesGroup, final Period period, final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor)
    {
        // Accepts simulated forecasting or temporary types, although the message names only
        // simulated forecasting.
        if (!timeSeriesGroup.getTimeSeriesType().isSimulatedForecastingOrTemporary())
            throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.SIMULATED_FORECASTING");

        add(timeSeriesGroup, period, Long.MIN_VALUE, ModuleInstanceRunChain.NONE, moduleInstanceRunDescriptor);
    }

    private void add(final TimeSeriesQuery query)
    {
        // set.add returns false for an equal query, so re-adding one leaves the map, groups and
        // plural queries untouched.
        boolean successful = set.add(query);
        if (!successful) return;

        final TimeSeriesGroup timeSeriesGroup = query.getTimeSeriesGroup();

        final int timeSeriesGroupIndex = timeSeriesGroup.getIndex();
        assert timeSeriesGroupIndex != -1;

        // The previous value decides the case: none (first query for this index), a single query
        // (upgrade to a list) or an existing list.
        final Object old = map.put(timeSeriesGroupIndex, query);

        if (old == null)
        {
            // The group is recorded and the range widened only for the first query of an index,
            // which keeps groups free of repeats.
            groups.add(timeSeriesGroup);

            if (timeSeriesGroupIndex < minGroupIndex) minGroupIndex = timeSeriesGroupIndex;
            if (timeSeriesGroupIndex > maxGroupIndex) maxGroupIndex = timeSeriesGroupIndex;
        }
        else if (old instanceof TimeSeriesQuery)
        {
            // The single entry becomes a two-element list, keeping insertion order.
            final List<TimeSeriesQuery> list = new ArrayList<TimeSeriesQuery>(2);
            list.add((TimeSeriesQuery)old);
            list.add(query);
            map.put(timeSeriesGroupIndex, list);
        }
        else
        {
            @SuppressWarnings({"unchecked"})
            final List<TimeSeriesQuery> list = (List<TimeSeriesQuery>)old;
            list.add(query);
            map.put(timeSeriesGroupIndex, list);
        }

        // Only singular groups expand; the plural queries come back through this method, so they
        // pass the same duplicate check.
        if (timeSeriesGroup.isSingular()) registerNewPlurals(query);
    }

    /**
     * Starts at the query's registered count, so only plural groups added since the last call get
     * queries: with count 2 and three plural groups, one query is added for plural group 2 and the
     * count becomes 3.
     */
    private void registerNewPlurals(final TimeSeriesQuery query)
    {
        final TimeSeriesGroup timeSeriesGroup = query.getTimeSeriesGroup();
        assert timeSeriesGroup.isSingular();
        final int n = timeSeriesGroup.getPluralGroupsSize();
        for (int i = query.getRegisteredPluralGroupCount(); i < n; i++) add(query.createPlural(timeSeriesGroup.getPluralGroup(i)));
        query.setRegisteredPluralGroupCount(n);
    }

    /**
     * True when any query exists for the group's index, whatever its period or run restrictions.
     */
    public boolean contains(final TimeSeriesGroup timeSeriesGroup)
    {
        if (this == ALL) return true;

        final int timeSeriesGroupIndex = timeSeriesGroup.getIndex();

        if (timeSeriesGroupIndex < minGroupIndex) return false;
        if (timeSeriesGroupIndex > maxGroupIndex) return false;

        return map.containsKey(timeSeriesGroupIndex);
    }

    /**
     * Requires a singular group and tests the blob's period, external forecasting start time and
     * task run descriptor against the queries stored under that group.
     */
    public boolean contains(final TimeSeriesBlob timeSeriesBlob, final TimeSeriesGroup timeSeriesGroup)
    {

        if (timeSeriesBlob == null) throw new IllegalArgumentException("timeSeriesBlob == null");
        if (timeSeriesGroup == null) throw new IllegalArgumentException("timeSeriesGroup == null");
        if (!timeSeriesGroup.isSingular()) throw new IllegalArgumentException("timeSeriesGroup.isSingular()");

        if (this == ALL) return true;

        return contains(
            timeSeriesGroup,
            timeSeriesBlob.getPeriod(),
            timeSeriesBlob.getExternalForecastingStartTime(),
            timeSeriesBlob.getTaskRunDescriptor());
    }

    /**
     * Tries each member of the blob's group and returns at the first match; a group of size zero
     * gives false.
     */
    public boolean contains(final TimeSeriesBlob timeSeriesBlob)
    {
        if (this == ALL) return true;
        final TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
        for (int i = 0, n = timeSeriesGroup.size(); i < n; i++)
        {
            final TimeSeriesGroup singular = timeSeriesGroup.get(i);
            if (contains(timeSeriesBlob, singular)) return true;
        }
        return false;
    }

    /**
     * True as soon as one query stored for the index accepts the period, forecast time and task
     * run; the per-type rules are in TimeSeriesQuery.contains.
     */
    public boolean contains(
        final TimeSeriesGroup timeSeriesGroup, final Period period, final long externalForecastTime, final TaskRunDescriptor taskRunDescriptor)
    {
        if (this == ALL) return true;

        final int timeSeriesGroupIndex = timeSeriesGroup.getIndex();

        if (timeSeriesGroupIndex < minGroupIndex) return false;
        if (timeSeriesGroupIndex > maxGroupIndex) return false;

        final Object o = map.get(timeSeriesGroupIndex);

        if (o == null) return false;

        if (o instanceof TimeSeriesQuery)
        {
            final TimeSeriesQuery query = (TimeSeriesQuery)o;
            assert query.getTimeSeriesGroup().equals(timeSeriesGroup);
            return query.contains(period, externalForecastTime, taskRunDescriptor);
        }

        //noinspection unchecked
        final List <TimeSeriesQuery> list = (List<TimeSeriesQuery>)o;
        for (int i = 0, n = list.size(); i < n; i++)
        {
            final TimeSeriesQuery query = list.get(i);
            assert query.getTimeSeriesGroup().equals(timeSeriesGroup);
            final boolean matches = query.contains(period, externalForecastTime, taskRunDescriptor);
            if (matches) return true;
        }
        return false;
    }

    /**
     * Returns null rather than an empty array when nothing is stored; both branches return a new
     * array, so callers cannot change the map's list through it.
     */
    public TimeSeriesQuery[] getGroupQueries(final TimeSeriesGroup timeSeriesGroup)
    {
        final int timeSeriesGroupIndex = timeSeriesGroup.getIndex();

        if (timeSeriesGroupIndex < minGroupIndex) return null;
        if (timeSeriesGroupIndex > maxGroupIndex) return null;

        final Object o = map.get(timeSeriesGroupIndex);
        //noinspection IfMayBeConditional
        if (o == null)
        {
            return null;
        }
        else if (o instanceof TimeSeriesQuery)
        {
            final TimeSeriesQuery query = (TimeSeriesQuery)o;
            return new TimeSeriesQuery[]{query};
        }
        else
        {
            @SuppressWarnings({"unchecked"})
            final List<TimeSeriesQuery> list = (List<TimeSeriesQuery>)o;
            return list.toArray(new TimeSeriesQuery[list.size()]);
        }
    }

    /**
     * NONE reaches set.isEmpty and reports true.
     */
    public boolean isEmpty()
    {
        if (this == ALL) return false;
        return set.isEmpty();
    }

    /**
     * Restores the inverted range so that every lookup is rejected again.
     */
    public void clear()
    {
        set.clear();
        map.clear();
        groups.clear();
        minGroupIndex = Integer.MAX_VALUE;
        maxGroupIndex = Integer.MIN_VALUE;
    }

    public int getTimeSeriesGroupCount()
    {
        return groups.size();
    }

    public TimeSeriesGroup getTimeSeriesGroups(final int index)
    {
        return groups.get(index);
    }

    /**
     * Builds a new instance restricted to one group. ALL becomes a single two-argument add with
     * Period.ANY_TIME, and an absent group gives NONE. Existing queries are written straight into
     * the fields, skipping the duplicate check and plural expansion. The list is copied, so later
     * additions to either instance do not reach the other, while the query objects themselves are
     * shared.
     */
    public TimeSeriesQueries remain(final TimeSeriesGroup timeSeriesGroup)
    {
        if (this == NONE) return NONE;

        if (this == ALL)
        {
            final TimeSeriesQueries res = new TimeSeriesQueries(1);
            res.add(timeSeriesGroup, Period.ANY_TIME);
            return res;
        }

        final int timeSeriesGroupIndex = timeSeriesGroup.getIndex();
        assert timeSeriesGroupIndex != -1;

        if (timeSeriesGroupIndex < minGroupIndex) return NONE;
        if (timeSeriesGroupIndex > maxGroupIndex) return NONE;

        final Object o = map.get(timeSeriesGroupIndex);
        if (o == null)
        {
            return NONE;
        }
        else if (o instanceof TimeSeriesQuery)
        {
            final TimeSeriesQueries res = new TimeSeriesQueries(1);
            final TimeSeriesQuery query = (TimeSeriesQuery)o;
            assert query.getTimeSeriesGroup().equals(timeSeriesGroup);
            res.map.put(timeSeriesGroupIndex, query);
            res.set.add(query);
            res.groups.add(timeSeriesGroup);
            res.minGroupIndex = timeSeriesGroupIndex;
            res.maxGroupIndex = timeSeriesGroupIndex;
            return res;
        }
        else
        {
            @SuppressWarnings({"unchecked"})
            final List<TimeSeriesQuery> list = (List<TimeSeriesQuery>)o;

            final List<TimeSeriesQuery> resList = new ArrayList<TimeSeriesQuery>(list.size());
            final TimeSeriesQueries res = new TimeSeriesQueries(1);

            for (int i = 0, n = list.size(); i < n; i++)
            {
                final TimeSeriesQuery query = list.get(i);
                assert query.getTimeSeriesGroup().equals(timeSeriesGroup);
                res.set.add(query);
                resList.add(query);
            }

            res.map.put(timeSeriesGroupIndex, resList);
            res.groups.add(timeSeriesGroup);
            res.minGroupIndex = timeSeriesGroupIndex;
            res.maxGroupIndex = timeSeriesGroupIndex;
            return res;
        }
    }

    /**
     * Anonymous subclass that matches on time series type and value type only, through three of
     * the contains overloads; the four-argument contains, getGroupQueries and remain still see the
     * empty inherited state.
     */
    public static TimeSeriesQueries forType(final TimeSeriesType timeSeriesType, final TimeSeriesValueType valueType)
    {
        return new TimeSeriesQueries(0)
        {
            @Override
            public boolean contains(final TimeSeriesGroup timeSeriesGroup)
            {
                return timeSeriesGroup.getTimeSeriesType() == timeSeriesType && timeSeriesGroup.getValueType() == valueType;
            }

            @Override
            public boolean contains(final TimeSeriesBlob timeSeriesBlob, final TimeSeriesGroup timeSeriesGroup)
            {
                return timeSeriesGroup.getTimeSeriesType() == timeSeriesType && timeSeriesGroup.getValueType() == valueType;
            }

            @Override
            public boolean contains(final TimeSeriesBlob timeSeriesBlob)
            {
                final TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
                return timeSeriesGroup.getTimeSeriesType() == timeSeriesType && timeSeriesGroup.getValueType() == valueType;
            }
        };
    }

    /**
     * Queries needing expansion are gathered first because expanding adds to the set, and changing
     * a HashSet while iterating it makes its iterator throw ConcurrentModificationException.
     * Queries of plural groups and those whose count already equals the plural group size are
     * skipped, and the list is only created once one is found.
     */
    void registerNewPlurals()
    {
        if (this == ALL) return;
        if (this == NONE) return;
        List<TimeSeriesQuery> list = null;
        for (final TimeSeriesQuery query : set)
        {
            final TimeSeriesGroup group = query.getTimeSeriesGroup();
            if (group.isPlural() || query.getRegisteredPluralGroupCount() == group.getPluralGroupsSize()) continue;
            if (list == null) list = new ArrayList<TimeSeriesQuery>(16);
            list.add(query);
        }
        if (list == null) return;
        for (int i = 0, n = list.size(); i < n; i++) registerNewPlurals(list.get(i));
    }
}
