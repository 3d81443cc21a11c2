/*
 * An event record that carries a fixed identity (system activity descriptor, event id, creation
 * time) and a set of location and parameter ids, whose name, description, period, id lists and
 * flags may be changed later. Identity drives equals and the hash passed to Entry. The descriptive
 * fields drive ordering and toString. Location and parameter matching compares persistent ids by
 * reference, which is why the constructor asserts that every id is interned. toTimeSeriesSets uses
 * those id lists to pick time series groups that have stored blobs. It turns each picked group
 * into a read-only time series set.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;

public class HistoricalEvent extends Entry implements MemorySizeProvider, Comparable<HistoricalEvent> {
	public static final Clasz<HistoricalEvent> clasz = Clasz.get(HistoricalEvent.class);
	/**
	 * Sentinel for "no event", built by the private constructor with empty id arrays and
	 * Period.NEVER. The public constructor rejects SystemActivityDescriptor.NONE, so a real event
	 * never shares the sentinel's descriptor.
	 */
	public static final HistoricalEvent NONE = new HistoricalEvent();
	private final SystemActivityDescriptor systemActivityDescriptor;
	private final String eventId;
	/**
	 * Mutable fields are volatile so that a change made by update or setVisible is seen by other
	 * threads. Each array is replaced as a whole, never edited in place.
	 */
	private volatile String name;
	private volatile String description;
	private volatile Period period;
	private final long creationTime;
	private volatile String[] parameterIds;
	private volatile String[] locationIds;
	private volatile boolean visible;
	private volatile boolean available = true;
	private volatile boolean deleted = false;

	private HistoricalEvent() {
		super(0);
		this.systemActivityDescriptor = SystemActivityDescriptor.NONE;
		this.eventId = "none";
		this.name = "none";
		this.description = "none";
		this.period = Period.NEVER;
		this.creationTime = Long.MIN_VALUE;
		this.parameterIds = Clasz.strings.emptyArray();
		this.locationIds = Clasz.strings.emptyArray();
		this.visible = false;
	}

	/**
	 * The hash is fixed at construction from the descriptor and eventId only. These two fields are
	 * final, so update cannot change the hash of an event already held in a hash set.
	 */
	public HistoricalEvent(final SystemActivityDescriptor systemActivityDescriptor, final String eventId, final String name, final String description, final Period period, final long creationTime, final String[] parameterIds, final String[] locationIds, final boolean visible) {
		super(calculateHashCode(systemActivityDescriptor, eventId));
		Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor).notNull(eventId).notNullAndNotEmpty(parameterIds).notNullAndNotEmpty(locationIds);
		// The containsXxx methods match by reference, so an id that is not interned would never
		// match.
		for (String parameterId : parameterIds) assert parameterId == TextUtils.intern(parameterId);
		for (String locationId : locationIds) assert locationId == TextUtils.intern(locationId);
		this.systemActivityDescriptor = systemActivityDescriptor;
		this.eventId = eventId;
		this.name = name;
		this.description = description;
		this.period = period;
		this.creationTime = creationTime;
		this.parameterIds = parameterIds;
		this.locationIds = locationIds;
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

	@Override
	public long getMemorySize() {
		// The sentinel reports zero so it is never counted against a memory budget.
		if (this == NONE) return 0L;
		// The id arrays are measured shallowly, so the strings inside them are not counted; name
		// and description are counted in full.
		return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(name) + MemorySizeUtils.sizeOf(description) + MemorySizeUtils.getShallowSizeOf(parameterIds) + MemorySizeUtils.getShallowSizeOf(locationIds);
	}

	static void setVisible(final HistoricalEvent[] historicalEvents, final boolean visible) {
		// Changes the flag on every element in place. A null element would throw
		// NullPointerException.
		for (final HistoricalEvent historicalEvent : historicalEvents) historicalEvent.visible = visible;
	}

	private boolean containsLocation(final Location location) {
		return ObjectArrayUtils.containsReference(locationIds, location.getPersistentId());
	}

	public boolean containsParameter(final Parameter parameter) {
		return ObjectArrayUtils.containsReference(parameterIds, parameter.getPersistentId());
	}

	public boolean containsParameterGroup(final ParameterGroup parameterGroup) {
		// Returns true as soon as any parameter of the group is among this event's parameter ids,
		// checked through the static containsParameter below.
		return parameterGroup.getParameters().anyMatch(parameterIds, HistoricalEvent::containsParameter);
	}

	private static boolean containsParameter(final String[] parameterIds, final Parameter parameter) {
		return ObjectArrayUtils.containsReference(parameterIds, parameter.getPersistentId());
    }

	@Override
	public boolean equals(final Object object) {
		if (this == object) return true;
		if (object == null) return false;
		// The cached hashes are compared first, a cheap way to reject most non-equal objects
		// before the class check.
		if (hashCode() != object.hashCode()) return false;
		if (HistoricalEvent.class != object.getClass()) return false;
		return equals((HistoricalEvent) object);
	}

	public boolean equals(final HistoricalEvent historicalEvent) {
		if (this == historicalEvent) return true;
		if (historicalEvent == null) return false;
		// The eventId is compared by reference, so two events are equal only when they share the
		// same String instance and have equal descriptors.
		if (eventId != historicalEvent.eventId) return false;
		return systemActivityDescriptor.equals(historicalEvent.systemActivityDescriptor);
	}

	static int calculateHashCode(final SystemActivityDescriptor systemActivityDescriptor, final String eventId) {
		return hash(ObjectUtils.hashCode(systemActivityDescriptor) * 31 + TextUtils.hash32(eventId));
	}

	@Override
	public String toString() {
		if (this == NONE) return "NONE";
		return name + ' ' + period + ' ' + TextUtils.join(locationIds, ';') + ' ' + TextUtils.join(parameterIds, ';');
	}

	/**
	 * Collects, for each header whose location and parameter group match this event, the groups of
	 * scalar HISTORICAL_EVENT series with that location and each matching parameter. Time step and
	 * qualifiers are ignored in the search. The HashSet merges groups found from several headers
	 * into one entry each.
	 */
	public TimeSeriesSets toTimeSeriesSets(final FewsTimeSeriesHeaders timeSeriesHeaders, final TimeSeriesBlobs timeSeriesBlobs, final RegionConfig regionConfig) {
		final TimeSeriesGroups timeSeriesGroups = timeSeriesBlobs.getTimeSeriesGroups();
		final Set<TimeSeriesGroup> timeSeriesGroupSet = new HashSet<>();
		final TimeSeriesSet.Builder timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();

		for (int h = 0, headers = timeSeriesHeaders.size(); h < headers; h++) {
			final FewsTimeSeriesHeader timeSeriesHeader = timeSeriesHeaders.get(h);
			if (!containsLocation(timeSeriesHeader.getLocation())) continue;
			final ParameterGroup parameterGroup = timeSeriesHeader.getParameter().getGroup();
			if (!containsParameterGroup(parameterGroup)) continue;

			final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
			timeSeriesGroupFilter.setValueType(TimeSeriesValueType.SCALAR);
			timeSeriesGroupFilter.setTimeSeriesType(TimeSeriesType.HISTORICAL_EVENT);
			timeSeriesGroupFilter.setDomainParameterIds(Clasz.strings.emptyArray());
			timeSeriesGroupFilter.setLocationIdSequence(timeSeriesHeader.getLocationId());
			timeSeriesGroupFilter.setEnsemble(false);
			timeSeriesGroupFilter.setIgnoreTimeStep(true);
			timeSeriesGroupFilter.setIgnoreQualifierSet(true);

			final Parameters parameters = parameterGroup.getParameters();
			// A header passes the group check when any parameter of its group matches. This loop
			// then searches only for the group's parameters that are themselves in this event, one
			// filter query per parameter.
			for (int p = 0, ps = parameters.size(); p < ps; p++) {
				final Parameter parameter = parameters.get(p);
				if (!containsParameter(parameter)) continue;
				timeSeriesGroupFilter.setParameter(parameter);
				timeSeriesGroups.getAll(timeSeriesGroupFilter, timeSeriesGroupSet);
			}
		}

		if (timeSeriesGroupSet.isEmpty()) return TimeSeriesSets.NONE;

		// A group with no stored blob for the main ensemble member, or for which no set can be
		// built, maps to null. Each built set gets a NEVER relative view period and is made
		// read-only.
		final TimeSeriesSet[] eventTimeSeriesSets = TimeSeriesSet.clasz.newArrayFromMapped(timeSeriesGroupSet, timeSeriesGroup -> {
			if (!timeSeriesBlobs.isAnyBlobAvailable(timeSeriesGroup, ModuleInstanceDescriptor.NONE, EnsembleMember.MAIN)) return null;
			final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, null, 4, regionConfig, RelativePeriod.NEVER, false, false, timeSeriesSetBuilder);
			if (timeSeriesSet == null) return null;
			return timeSeriesSet.createForRelativeViewPeriod(RelativePeriod.NEVER).createForReadWriteMode(TimeSeriesReadWriteMode.READ_ONLY);
		});

		if (eventTimeSeriesSets.length == 0) return TimeSeriesSets.NONE;

		return new TimeSeriesSets(eventTimeSeriesSets);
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

	@Override
	public int compareTo(final HistoricalEvent historicalEvent) {
		final int nameCompare = ObjectUtils.compare(name, historicalEvent.name);
		if (nameCompare != 0) return nameCompare;
		// Events with the same name are ordered by start time with the later start first, for
		// example a start of 200 sorts before a start of 100. Ties then go to the descriptor
		// order, and finally to eventId in reverse.
		if (historicalEvent.period.getStartTime() < period.getStartTime()) return -1;
		if (historicalEvent.period.getStartTime() > period.getStartTime()) return 1;
		final int systemActivityDescriptorCompare = systemActivityDescriptor.compareTo(historicalEvent.systemActivityDescriptor);
		if (systemActivityDescriptorCompare != 0) return systemActivityDescriptorCompare;
		return historicalEvent.eventId.compareTo(eventId);
	}

	/**
	 * Only the descriptive fields change; identity, creation time and flags stay as they are. The
	 * five writes are separate volatile stores, so a reader running at the same moment may see
	 * some new and some old values.
	 */
	void update(final String name, final String description, final Period period, final String[] parameterIds, final String[] locationIds) {
		this.name = name;
		this.description = description;
		this.period = period;
		this.parameterIds = parameterIds;
		this.locationIds = locationIds;
	}

	/**
	 * Returns the live internal array, so callers must not modify it.
	 */
	String[] getParameterIds() {
		return parameterIds;
	}

	String[] getLocationIds() {
		return locationIds;
	}
}
