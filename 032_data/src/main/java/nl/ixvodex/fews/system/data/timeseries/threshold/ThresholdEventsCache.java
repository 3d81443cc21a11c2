/*
 * Keeps a region's threshold events in memory. The constructor fetches every stored event once,
 * and later events go through addAll, which writes them to storage and also keeps them in lists
 * beside the fetched sets. Every query looks in both places. getLoadedThresholdEvents merges the
 * action events (those with an event action id) sorted by creation time. isThresholdEventLoaded
 * tests for a matching known event within a value tolerance. getLastIssuedTime finds the newest
 * creation time among issued action events with the same identifying ids.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.output.LongOutput;
import nl.ixvodex.util.output.Output;

final class ThresholdEventsCache {
	private final ThresholdEventsStorage eventsStorage;
	/**
	 * Fetched events whose event action id is not null; a subset of storageThresholdEvents.
	 */
	private final UnmodifiableSet<ThresholdEvent> storageThresholdActionEvents;
	private final UnmodifiableSet<ThresholdEvent> storageThresholdEvents;
	/**
	 * Events passed to addAll since construction; the action list holds the subset with an action
	 * id, mirroring the two fetched sets.
	 */
	private final ArrayList<ThresholdEvent> addedThresholdActionEvents = new ArrayList<ThresholdEvent>();
	private final ArrayList<ThresholdEvent> addedThresholdEvents = new ArrayList<ThresholdEvent>();

	/**
	 * Compares rather than subtracting the two longs, so distant creation times cannot overflow
	 * into the wrong sign; orders earliest first.
	 */
	private static int creationTimeComparator(final ThresholdEvent afe1, final ThresholdEvent afe2) {
		if (afe1.getCreationTime() == afe2.getCreationTime()) {
			return 0;
		}
		if (afe1.getCreationTime() < afe2.getCreationTime()) {
			return -1;
		}
		return 1;
	}

	ThresholdEventsCache(final DataStore dataStore, final RegionConfig regionConfig, final long fetchTime) throws DataStoreException {
		try {
			eventsStorage = dataStore.getRunsStorage().getThresholdEventsStorage();
			final ThresholdEvent[] fetchedEvents = eventsStorage.getAllEvents(regionConfig.getThresholdValueSets(), regionConfig.getThresholdGroups(), dataStore.getRuns().getSystemActivityDescriptors(), fetchTime);
			storageThresholdActionEvents = new UnmodifiableSet<ThresholdEvent>(ThresholdEvent.clasz.newArrayFromWhere(fetchedEvents,
				thresholdEvent -> thresholdEvent.getEventActionId() != null));
			storageThresholdEvents = new UnmodifiableSet<ThresholdEvent>(fetchedEvents);
		} catch (final Exception e) {
			// Any failure, checked or runtime, reaches callers as a DataStoreException.
			throw DataStoreException.convert(e);
		}
	}

	public ThresholdEvent[] getLoadedThresholdEvents() {
		final ThresholdEvent[] allLoadedEvents = ThresholdEvent.clasz.join(ThresholdEvent.clasz.newArrayFrom(storageThresholdActionEvents),
			ThresholdEvent.clasz.newArrayFrom(addedThresholdActionEvents));
		// The second array is same-length scratch space for SortUtils.sort; the merged result is
		// ordered by ascending creation time.
		SortUtils.sort(allLoadedEvents, ThresholdEvent.clasz.newArray(allLoadedEvents.length), ThresholdEventsCache::creationTimeComparator);
		return allLoadedEvents;
	}

	public void addAll(final ThresholdEvent[] thresholdEvents) throws DataStoreException {
		try {
			// Storage is written first; if it throws, the in-memory lists are left untouched, so
			// they never hold events the storage refused.
			eventsStorage.addAll(thresholdEvents);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
		for (final ThresholdEvent afe : thresholdEvents) {
			addedThresholdEvents.add(afe);
			if (afe.getEventActionId() != null) {
				addedThresholdActionEvents.add(afe);
			}
		}
	}

	public boolean isThresholdEventLoaded(final ThresholdEvent te, final boolean forecast, final long startTime) {
		// Returns true if the event matches an added or a stored threshold event

		for (final ThresholdEvent afe : addedThresholdEvents) {
			// The last argument is a tenth of the candidate's event value, e.g. 0.5 for a stored
			// value of 5.0.
			if (afe.isSameEvent(te, forecast, startTime, afe.getEventValue() * .1f)) {
				return true;
			}
		}

		// look for a stored event matching this event
		final ThresholdEvent storageEvent = storageThresholdEvents.get(te.hashCode(), te,
			(storage, compared) -> storage.isSameEvent(compared, forecast, startTime, storage.getEventValue() * .1f));

		// Non-null only when a stored event with te's hash passed the same isSameEvent test, using
		// the stored event's value for the tenth.
		return storageEvent != null;
	}

	public long getLastIssuedTime(final ThresholdEvent data) {
		// Long.MIN_VALUE is returned when no issued event matches; the LongOutput lets the lambda
		// below raise it.
		final LongOutput lastIssued = Output.of(Long.MIN_VALUE);
		for (final ThresholdEvent afe : addedThresholdActionEvents) {
			if (!afe.isIssued()) {
				continue;
			}
			if(!keyEquals(data, afe)) {
				continue;
			}
			lastIssued.set(Math.max(lastIssued.get(), afe.getCreationTime()));
		}
		// the strategy never reports a match; it is only used to visit the stored events with the same hash
		storageThresholdActionEvents.get(data.hashCode(), data, (storage, compared) -> {
			if (!storage.isIssued()) {
				return false;
			}
			if(!keyEquals(storage, compared)) {
				return false;
			}
			lastIssued.set(Math.max(lastIssued.get(), storage.getCreationTime()));
			return false;
		});
		return lastIssued.get();
	}

	/**
	 * Five ids decide a match; creation time, value and issued state are not compared.
	 */
	private static boolean keyEquals(final ThresholdEvent data, final ThresholdEvent afe) {
		if (!TextUtils.equals(afe.getThresholdValueSet().getId(), data.getThresholdValueSet().getId())) {
			return false;
		}
		if (!TextUtils.equals(afe.getThresholdId(), data.getThresholdId())) {
			return false;
		}
		if (!TextUtils.equals(afe.getLocationId(), data.getLocationId())) {
			return false;
		}
		if (!TextUtils.equals(afe.getParameterId(), data.getParameterId())) {
			return false;
		}
		if (!TextUtils.equals(afe.getModuleInstanceId(), data.getModuleInstanceId())) {
			return false;
		}
		return true;
	}

	public ThresholdEventsStorage getEventsStorage() {
		return eventsStorage;
	}
}
