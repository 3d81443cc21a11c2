/*
 * Represents one historical event: a named period tied to a system activity, holding the
 * persistent ids of its parameters and locations and flags for visibility, availability and
 * deletion. Identity and hash code come only from the system activity descriptor and the event id,
 * while name, description, period and the id arrays can be replaced later through update. The
 * contains methods match header locations and parameters against the id arrays, and
 * toTimeSeriesSets uses them to pick the time series groups the event covers and turn them into
 * read-only time series sets.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;

public final class HistoricalEvent extends ComparableEntry<HistoricalEvent> implements MemorySizeProvider, None {
    public static final Clasz<HistoricalEvent> clasz = Clasz.get(HistoricalEvent.class);
    /**
     * Shared placeholder built by the private constructor; isNone and toString recognise it by
     * identity.
     */
    public final static HistoricalEvent NONE = new HistoricalEvent();
    private final SystemActivityDescriptor systemActivityDescriptor;
    private final String eventId;
    private volatile String name;
    private volatile String description;
    private volatile Period period;
    private final long creationTime;
    private volatile String[] parameterIds;
    private volatile String[] locationIds;
    private volatile boolean visible;
    /**
     * available and deleted are driven by deletion detection: events are marked unavailable before
     * a storage pass, marked available again when seen, and marked deleted when still unavailable
     * afterwards.
     */
    private volatile boolean available = true;
    private volatile boolean deleted = false;

    @NoneConstructor(ReferencesOtherNones.YES)
    private HistoricalEvent() {
        // The placeholder passes a fixed hash of 0 instead of calculateHashCode, and gets empty id
        // arrays and Period.NEVER.
        super(0);
        systemActivityDescriptor = SystemActivityDescriptor.NONE;
        eventId = "none";
        name = eventId;
        description = eventId;
        period = Period.NEVER;
        creationTime = Long.MIN_VALUE;
        parameterIds = Clasz.strings.emptyArray();
        locationIds = Clasz.strings.emptyArray();
        visible = false;
    }

    public HistoricalEvent(
            final SystemActivityDescriptor systemActivityDescriptor,
            final String eventId,
            final String name,
            final String description,
            final Period period,
            final long creationTime,
            final String[] parameterIds,
            final String[] locationIds,
            final boolean visible) {
        // The argument checks run in the receiver chain before toSuper, so calculateHashCode only
        // runs once the descriptor and event id are known to be non-null; both id arrays must also
        // be non-empty.
        super(
                Arguments.require.notNullAndNotNone(systemActivityDescriptor)
                        .notNull(eventId)
                        .notNullAndNotEmpty(parameterIds)
                        .notNullAndNotEmpty(locationIds)
                        .toSuper(calculateHashCode(systemActivityDescriptor, eventId)));
        // Ids are matched by containsReference against persistent ids, so with assertions enabled
        // each one must already be interned.
        for (String parameterId : parameterIds)
            assert TextUtils.isIntern(parameterId);
        for (String locationId : locationIds)
            assert TextUtils.isIntern(locationId);

        this.systemActivityDescriptor = systemActivityDescriptor;
        this.eventId = eventId;
        this.name = name;
        this.description = description;
        this.period = period;
        this.creationTime = creationTime;
        this.parameterIds = ObjectUtils.unsafe(parameterIds);
        this.locationIds = ObjectUtils.unsafe(locationIds);
        this.visible = visible;
    }

    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public String getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Period getPeriod() {
        return period;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public int getParameterCount() {
        return parameterIds.length;
    }

    public String getParameterId(final int index) {
        return parameterIds[index];
    }

    public int getLocationCount() {
        return locationIds.length;
    }

    public String getLocationId(final int index) {
        return locationIds[index];
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns 0 for an instance already counted in the current measurement; the id arrays are
     * counted shallowly, so the interned id strings themselves are not added.
     */
    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(name)
                + MemorySizeUtils.sizeOf(description)
                + MemorySizeUtils.getShallowSizeOf(parameterIds)
                + MemorySizeUtils.getShallowSizeOf(locationIds);
    }

    /**
     * The field is volatile, so readers on other threads see the new visibility without further
     * locking.
     */
    static void setVisible(final HistoricalEvent[] historicalEvents, final boolean visible) {
        for (HistoricalEvent historicalEvent : historicalEvents)
            historicalEvent.visible = visible;
    }

    public boolean containsLocation(final Location location) {
        return ObjectArrayUtils.containsReference(locationIds, location.getPersistentId());
    }

    public boolean containsParameter(final Parameter parameter) {
        return ObjectArrayUtils.containsReference(parameterIds, parameter.getPersistentId());
    }

    /**
     * Passes parameterIds as the extra argument to the static containsParameter helper and is true
     * as soon as any parameter of the group is among the event's ids.
     */
    public boolean containsParameterGroup(final ParameterGroup parameterGroup) {
        return parameterGroup.getParameters().anyMatch(parameterIds, HistoricalEvent::containsParameter);
    }

    private static boolean containsParameter(final String[] parameterIds, final Parameter parameter) {
        return ObjectArrayUtils.containsReference(parameterIds, parameter.getPersistentId());
    }

    /**
     * Compares the same two fields that feed calculateHashCode, so events that compare equal here
     * always share a hash.
     */
    @Override
    public boolean fastEquals(@Nullable final HistoricalEvent other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (!TextUtils.equals(eventId, other.eventId))
            return false;
        return systemActivityDescriptor.fastEquals(other.systemActivityDescriptor);
    }

    /**
     * Uses the 31-multiplier combination: with descriptor hash h and event id hash e, the value
     * given to hash() is 31 * h + e; a null eventId throws here.
     */
    static int calculateHashCode(final SystemActivityDescriptor systemActivityDescriptor, final String eventId) {
        int result = 0;
        result = 31 * result + ObjectUtils.hashCode(systemActivityDescriptor);
        result = 31 * result + eventId.hashCode();
        return hash(result);
    }

    @Override
    public String toString() {
        if (this == NONE)
            return "NONE";
        // For example, name "Flood", locations {"L1","L2"} and parameters {"Q"} give "Flood
        // <period> L1;L2 Q".
        return String.format(
                "%s %s %s %s",
                name,
                period,
                TextUtils.join(locationIds, ';'),
                TextUtils.join(parameterIds, ';'));
    }

    /**
     * For each header whose location is in the event and whose parameter group overlaps the
     * event's parameters, collects the historical-event time series groups for that location and
     * for each event parameter in the group, then maps them to read-only time series sets; returns
     * TimeSeriesSets.NONE when nothing is found.
     */
    public TimeSeriesSets toTimeSeriesSets(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders,
                                           final TimeSeriesBlobs timeSeriesBlobs,
                                           final RegionConfig regionConfig) {
        final TimeSeriesGroups timeSeriesGroups = timeSeriesBlobs.getTimeSeriesGroups();
        // The hash set removes groups reached through several headers or parameters.
        final Set<TimeSeriesGroup> timeSeriesGroupSet = new HashSet<>();
        final ArrayBuilder<TimeSeriesGroup> timeSeriesGroupArrayBuilder = TimeSeriesGroup.clasz.newArrayBuilder();

        fewsTimeSeriesHeaders.forEach(fewsTimeSeriesHeader -> {
            if (!containsLocation(fewsTimeSeriesHeader.getLocation()))
                return;
            final ParameterGroup parameterGroup = fewsTimeSeriesHeader.getParameter().getGroup();
            if (!containsParameterGroup(parameterGroup))
                return;
            // The filter is fixed to scalar, non-ensemble historical-event series at the header's
            // location, ignoring time step and qualifiers; only the parameter changes in the loop
            // below.
            final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
            timeSeriesGroupFilter.setValueType(TimeSeriesValueType.SCALAR);
            timeSeriesGroupFilter.setTimeSeriesType(TimeSeriesType.HISTORICAL_EVENT);
            timeSeriesGroupFilter.setDomainParameterIds(Clasz.strings.emptyArray());
            timeSeriesGroupFilter.setLocationIdSequence(fewsTimeSeriesHeader.getLocationId());
            timeSeriesGroupFilter.setEnsemble(false);
            timeSeriesGroupFilter.setIgnoreTimeStep();
            timeSeriesGroupFilter.setIgnoreQualifierSet();
            parameterGroup.getParameters().forEachWhere(
                    parameter -> containsParameter(parameter),
                    parameter -> {
                        timeSeriesGroupFilter.setParameter(parameter);
                        timeSeriesGroups.getAll(timeSeriesGroupFilter, timeSeriesGroupArrayBuilder);

                        // The builder is emptied after each parameter so the next getAll call
                        // yields only that parameter's groups.
                        ObjectArrayUtils.forEach(timeSeriesGroupArrayBuilder.build(), timeSeriesGroupSet::add);

                        timeSeriesGroupArrayBuilder.clear();
                    });
        });

        if (timeSeriesGroupSet.isEmpty())
            return TimeSeriesSets.NONE;

        // Groups with no available blob, or with no resolvable location set, map to null.
        final TimeSeriesSet[] timeSeriesSets = TimeSeriesSet.clasz.newArrayFromMapped(timeSeriesGroupSet, timeSeriesGroup -> {
            if (!timeSeriesBlobs.isAnyBlobAvailable(timeSeriesGroup, ModuleInstanceDescriptor.NONE, EnsembleMember.MAIN))
                return null;
            // Historical-event groups have no module instance and only the main member, which is
            // what this form reads from the group itself.
            final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(
                    timeSeriesGroup,
                    4,
                    regionConfig,
                    RelativePeriod.NEVER,
                    false);
            if (timeSeriesSet == null)
                return null;
            // The set gets no relative view period and is made read-only before it is returned.
            return timeSeriesSet
                    .createForRelativeViewPeriod(RelativePeriod.NEVER)
                    .createForReadWriteMode(TimeSeriesReadWriteMode.READ_ONLY);
        });

        // Covers the case where the mapping produced no sets at all.
        if (timeSeriesSets.length == 0)
            return TimeSeriesSets.NONE;

        return new TimeSeriesSets(timeSeriesSets);
    }

    public void markAvailable() {
        available = true;
    }

    void markUnavailable() {
        available = false;
    }

    void markDeleted() {
        deleted = true;
    }

    boolean isDeleted() {
        return deleted;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Orders by name, then by start time with later starts first, then by descriptor, then by
     * event id descending; for example, two events named "Flood" starting at 100 and 200 put the
     * one at 200 first.
     */
    @Override
    public int compareToEntry(HistoricalEvent other) {
        int comp = ObjectUtils.compare(name, other.name);
        if (comp != 0)
            return comp;
        if (other.period.getStartTime() < period.getStartTime())
            return -1;
        if (other.period.getStartTime() > period.getStartTime())
            return 1;
        comp = systemActivityDescriptor.compareTo(other.systemActivityDescriptor);
        if (comp != 0)
            return comp;
        return other.eventId.compareTo(eventId);
    }

    /**
     * Only the mutable fields change; the descriptor and event id behind the hash code stay fixed,
     * so the event keeps its place in hash-based sets.
     */
    void update(final String name, final String description, final Period period, final String[] parameterIds, final String[] locationIds) {
        this.name = name;
        this.description = description;
        this.period = period;
        this.parameterIds = ObjectUtils.unsafe(parameterIds);
        this.locationIds = ObjectUtils.unsafe(locationIds);
    }

    /**
     * Package-private access to the backing arrays, used when copying fields from a freshly
     * scanned event onto an existing one.
     */
    String[] getParameterIds() {
        return ObjectUtils.unsafe(parameterIds);
    }

    String[] getLocationIds() {
        return ObjectUtils.unsafe(locationIds);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

}
