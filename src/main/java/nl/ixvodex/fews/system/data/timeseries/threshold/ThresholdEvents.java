/*
 * Keeps an in-memory copy of threshold events and answers duplicate and action lookups from it
 * without querying storage again. Either constructor picks an optional storage backend, and
 * initialize loads every stored event into two sets: all events, and the subset carrying an event
 * action id. addAll adds new events to both sets and then writes them to storage, so the caches
 * and the backend receive the same events. With no storage, or a null DataStore, the sets start
 * empty and persist only for this object's lifetime.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.HashSet;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.tables.ThresholdEventsTable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

public class ThresholdEvents {

	/**
	 * Subset of cachedThresholdEventsList holding only events whose getEventActionId() is not
	 * null; the action lookups below iterate this smaller set.
	 */
	private HashSet<ThresholdEvent> cachedThresholdActionEventsList = new HashSet<>();
	private HashSet<ThresholdEvent> cachedThresholdEventsList = new HashSet<>();

	private ThresholdEventsStorage eventsStorage;

	public ThresholdEvents(ExtendedDataSource dataSource, ThresholdGroups thresholdGroups)
			throws DataStoreException {
		if (dataSource != null)
			eventsStorage = new ThresholdEventsTable(dataSource);
		// Runs even when dataSource is null; initialize then does nothing and both caches stay
		// empty.
		initialize(thresholdGroups);
	}

	public ThresholdEvents(DataStore dataStore) throws DataStoreException {
		// A null DataStore skips initialize entirely, so eventsStorage stays null and later addAll
		// calls only fill the in-memory sets.
		if (dataStore != null) {
			eventsStorage = dataStore.getRunsStorage().getThresholdEventsStorage();
			initialize(dataStore.getConfig().getDefaultRegionConfig().getThresholdGroups());
		}
	}

	private void initialize(ThresholdGroups thresholdGroups) throws DataStoreException {
		if (eventsStorage != null) {
			ThresholdEvent[] events = eventsStorage.getAllEvents(thresholdGroups);
			// Both sets are replaced rather than cleared, sized for the loaded array; duplicates
			// by ThresholdEvent equality collapse into one entry.
			cachedThresholdEventsList = new HashSet<>(events.length);
			cachedThresholdActionEventsList = new HashSet<>();

			for (ThresholdEvent event : events) {
				cachedThresholdEventsList.add(event);
				if (event.getEventActionId() != null) 
					cachedThresholdActionEventsList.add(event);
			}
		}
	}

	public ThresholdEvent[] getAllActionEvents() throws DataStoreException {
		return cachedThresholdActionEventsList
				.toArray(new ThresholdEvent[cachedThresholdActionEventsList.size()]);
	}

	public ThresholdEvent[] getAllEvents() throws DataStoreException {
		return cachedThresholdEventsList.toArray(new ThresholdEvent[cachedThresholdEventsList.size()]);
	}

	/**
	 * Caches are updated before storage, so if eventsStorage.addAll throws, the events are already
	 * visible to the lookups of this instance.
	 */
	public void addAll(ThresholdEvent[] events) throws DataStoreException {
		for (ThresholdEvent event : events) {
			cachedThresholdEventsList.add(event);
			if (event.getEventActionId() != null) 
				cachedThresholdActionEventsList.add(event);
		}
		if (eventsStorage != null)
			eventsStorage.addAll(events);
	}

	/**
	 * Returns true for an equal cached event, or for a cached event with the same threshold, type,
	 * direction, module instance and value set whose time lies in [eventTime - span, eventTime];
	 * e.g. eventTime 10000 and span 3000 accept cached times 7000 through 10000. Task run ids are
	 * compared only when includeTaskRunId is set.
	 */
	public boolean isThresholdEventInTable(ThresholdEvent event, boolean includeTaskRunId,
			long minimalBetweenTwoEventsTimeSpan) throws DataStoreException {
		if (cachedThresholdEventsList.contains(event))
			return true;
		for (ThresholdEvent cachedEvent : cachedThresholdEventsList) {
			long upper = event.getEventTime();
			// Cached events later than the candidate never count as duplicates, only earlier or
			// simultaneous ones.
			if (cachedEvent.getEventTime() > upper)
				continue;
			long lower = upper - minimalBetweenTwoEventsTimeSpan;
			if (cachedEvent.getEventTime() >= lower 
					&& cachedEvent.getThresholdId() == event.getThresholdId()
					&& cachedEvent.getThresholdType() == event.getThresholdType()
					&& cachedEvent.getThresholdCrossingDirection() == event
							.getThresholdCrossingDirection()
					&& TextUtils.equals(cachedEvent.getModuleInstanceId(),
							event.getModuleInstanceId())
					&& cachedEvent.getThresholdValueSetId().equals(event.getThresholdValueSetId())
					&& (!includeTaskRunId
							|| cachedEvent.getTaskRunId().equals(event.getTaskRunId()))) {
				return true;
			}
		}
		return false;
	}

	public boolean isIssuedActionInTable(String eventActionId, long afterCreationTime, String mcId)
			throws DataStoreException {
		return isActionInTable(eventActionId, afterCreationTime, mcId, true);
	}

	public boolean isNonIssuedActionInTable(String eventActionId, long afterCreationTime,
			String mcId) throws DataStoreException {
		return isActionInTable(eventActionId, afterCreationTime, mcId, false);
	}
	
	/**
	 * Matches only when creation time is strictly after afterCreationTime and the issued flag
	 * equals isIssued. An mcId of "none" accepts any task run; otherwise the task run id must
	 * begin with mcId plus a colon, e.g. mcId "mc01" matches "mc01:42".
	 */
	private boolean isActionInTable(String eventActionId, long afterCreationTime, String mcId,
			boolean isIssued) throws DataStoreException {
		for (ThresholdEvent cachedEvent : cachedThresholdActionEventsList) {
			if (cachedEvent.getCreationTime() > afterCreationTime 
					&& cachedEvent.isIssued() == isIssued
					&& cachedEvent.getEventActionId().equals(eventActionId)
					&& (mcId.equals("none") || cachedEvent.getTaskRunId().startsWith(mcId + ':')))
				return true;
		}
		return false;
	}

	/**
	 * Returns the issued event for this action id with the greatest creation time strictly above
	 * afterCreationTime, or null if none qualifies. Because of the strict comparison and HashSet
	 * iteration order, which of several events with the same greatest creation time is returned is
	 * not defined.
	 */
	public ThresholdEvent getLastIssuedAction(String eventActionId, long afterCreationTime)
			throws DataStoreException {
		long lastTime = afterCreationTime;
		ThresholdEvent lastIssuedEvent = null;

		for (ThresholdEvent cachedEvent : cachedThresholdActionEventsList) {
			if (cachedEvent.getEventActionId().equals(eventActionId) 
					&& cachedEvent.isIssued() 
					&& cachedEvent.getCreationTime() > lastTime) {
				lastTime = cachedEvent.getCreationTime();
				lastIssuedEvent = cachedEvent;
			}
		}
		return lastIssuedEvent;
	}

	public ThresholdEventsStorage getEventsStorage() {
		return eventsStorage;
	}
}
