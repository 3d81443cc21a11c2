/*
 * Keeps the in-memory set of historical events loaded from a HistoricalEventsStorage, deduplicated
 * by system activity descriptor and event id. refresh merges rows scanned from storage, and add,
 * update and markInvisible change an event and write it back. Changes that can move an event
 * between locations reset a lazily built index from location id to events, which findEvents and
 * getEvents query. getEvents also keeps only events that yield time series sets. Deleted rows are
 * removed in two steps: detectDeleted flags events missing from storage, and
 * removeDeletedFromMemory drops them later.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

public final class HistoricalEvents implements ExtendedIterable<HistoricalEvent>, CollectionMemorySizeProvider {
    private static final Clasz<HistoricalEvents> clasz = Clasz.get(HistoricalEvents.class);
    private final HistoricalEventsStorage storage;
    private final SystemActivityDescriptors systemActivityDescriptors;
    /**
     * Hash set keyed by HistoricalEvent.calculateHashCode, so lookups by descriptor and event id
     * need no scan.
     */
    private final ConcurrentEntrySet<HistoricalEvent> set = new ConcurrentEntrySet<>(HistoricalEvent.clasz);
    /**
     * Cached location index, where null means it is rebuilt on the next read; writers only ever
     * reset it to null.
     */
    private volatile @Nullable Map<String, HistoricalEvent[]> perLocationMap = null;
    private final AutoLock detectDeletedLock = new AutoLock("detectDeleted");
    /**
     * Set by detectDeleted when it flagged at least one event, and consumed by
     * removeDeletedFromMemory.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

    public HistoricalEvents(final HistoricalEventsStorage storage, final SystemActivityDescriptors systemActivityDescriptors) {
        Arguments.require.notNull(storage).notNull(systemActivityDescriptors);
        this.storage = storage;
        this.systemActivityDescriptors = systemActivityDescriptors;
    }

    /**
     * Merges events changed in storage since lastModificationTime. intern either adds the scanned
     * event and returns it, or returns the instance already held. An existing event that is
     * already hidden takes no further changes, and a hidden scanned copy hides the existing one.
     * Otherwise the existing event receives the scanned fields, so references held elsewhere stay
     * current.
     */
    void refresh(final long lastModificationTime, final boolean withDeletions) throws Exception {
        final HistoricalEvent[] historicalEvents = storage.continueScan(systemActivityDescriptors, lastModificationTime, withDeletions);
        set.ensureCapacity(historicalEvents.length);
        // new events and changes to visible events invalidate the per location map
        boolean hasInvalidation = false;
        for (final HistoricalEvent historicalEvent : historicalEvents) {
            final HistoricalEvent existingHistoricalEvent = set.intern(historicalEvent);
            if (existingHistoricalEvent == historicalEvent) {
                hasInvalidation = true;
                continue;
            }
            if (!existingHistoricalEvent.isVisible())
                continue;
            if (!historicalEvent.isVisible()) {
                HistoricalEvent.setVisible(new HistoricalEvent[]{existingHistoricalEvent}, false);
                hasInvalidation = true;
                continue;
            }
            existingHistoricalEvent.update(
                    historicalEvent.getName(),
                    historicalEvent.getDescription(),
                    historicalEvent.getPeriod(),
                    historicalEvent.getParameterIds(),
                    historicalEvent.getLocationIds());
            hasInvalidation = true;
        }
        // The index is kept when nothing new arrived and every change hit an event that was
        // already hidden.
        if (!hasInvalidation)
            return;
        perLocationMap = null;
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    @Override
    public Iterator<HistoricalEvent> iterator() {
        return set.iterator();
    }

    /**
     * The event id alone does not determine the hash, so this scans every event and can return
     * several events with the same id under different descriptors.
     */
    public HistoricalEvent[] findByEventId(final String eventId) {
        return HistoricalEvent.clasz.newArrayFromWhere(this, historicalEvent -> TextUtils.equals(historicalEvent.getEventId(), eventId));
    }

    @Nullable
    public HistoricalEvent get(final SystemActivityDescriptor systemActivityDescriptor, final String eventId) {
        // Descriptors are compared by reference; a null eventId fails in calculateHashCode.
        return set.get(HistoricalEvent.calculateHashCode(systemActivityDescriptor, eventId), historicalEvent ->
                historicalEvent.getSystemActivityDescriptor() == systemActivityDescriptor
                        && TextUtils.equals(historicalEvent.getEventId(), eventId));
    }

    /**
     * Rejects empty names, empty parameter or location lists, NEVER and ANY_TIME periods, periods
     * outside MAX_DATABASE_PERIOD and IFD descriptors; new events start visible.
     */
    public HistoricalEvent add(final SystemActivityDescriptor systemActivityDescriptor, final String eventId, final String name, final String description, final Period period, final long creationTime, final Parameters parameters, final Locations locations) throws DataStoreException {
        Arguments.require
                .notNullAndNotNone(systemActivityDescriptor)
                .notNullAndNotEmpty(name)
                .notNull(period)
                .notSame(Period.NEVER, period)
                .notSame(Period.ANY_TIME, period)
                .isTrue(Period.MAX_DATABASE_PERIOD.contains(period))
                .notNullAndNotEmpty(parameters)
                .notNullAndNotEmpty(locations)
                .notSame(SystemActivityType.IFD, systemActivityDescriptor.getType());
        final HistoricalEvent historicalEvent = new HistoricalEvent(
                systemActivityDescriptor,
                eventId,
                name,
                description,
                period,
                creationTime,
                ParameterUtils.toPersistentIds(parameters),
                LocationUtils.toPersistentIds(locations),
                true);
        // Events of temporary descriptors stay in memory only. Others are written first, so a
        // failing write throws a DataStoreException before the event enters the set.
        if (!systemActivityDescriptor.isTemporary()) {
            try {
                storage.addAll(new HistoricalEvent[]{historicalEvent});
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }

        set.extend(historicalEvent);
        perLocationMap = null;
        return historicalEvent;
    }

    @Override
    public long getMemorySize() {
        // Calling getPerLocationMap here builds the index when it is absent; the events are
        // already counted from the set, so the index arrays are counted shallowly.
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        long result = clasz.getShallowMemorySize()
                + set.getShallowMemUsage();
        for (HistoricalEvent historicalEvent : set)
            result += historicalEvent.getMemorySize();
        final Map<String, HistoricalEvent[]> perLocationMap = getPerLocationMap();
        result += MemorySizeUtils.getShallowSizeOf(perLocationMap);
        for (HistoricalEvent[] historicalEvents : perLocationMap.values())
            result += MemorySizeUtils.getShallowSizeOf(historicalEvents);
        return result;
    }

    /**
     * Requires a temporary descriptor and removes, by reference match, each event belonging to it.
     */
    public void deleteTemporary(final SystemActivityDescriptor systemActivityDescriptor) {
        Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, systemActivityDescriptor);
        Iterator<HistoricalEvent> iterator = set.iterator();
        while (iterator.hasNext()) {
            HistoricalEvent historicalEvent = iterator.next();
            if (historicalEvent.getSystemActivityDescriptor() != systemActivityDescriptor)
                continue;
            iterator.remove();
        }
        perLocationMap = null;
    }

    public HistoricalEvent[] getEvents(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders,
                                       final TimeSeriesBlobs timeSeriesBlobs,
                                       final RegionConfig regionConfig) {
        // The TreeSet sorts by the events' natural order and keeps an event found through several
        // headers only once.
        final Set<HistoricalEvent> result = new TreeSet<>();
        fewsTimeSeriesHeaders.forEach(fewsTimeSeriesHeader ->
                findEvents(fewsTimeSeriesHeader.getParameter(), fewsTimeSeriesHeader.getLocation(), result));
        if (result.isEmpty())
            return HistoricalEvent.clasz.emptyArray();
        // Events whose toTimeSeriesSets yields no sets are dropped, so the result lists only
        // events with readable series for these headers.
        final Iterator<HistoricalEvent> iterator = result.iterator();
        while (iterator.hasNext()) {
            final HistoricalEvent historicalEvent = iterator.next();
            final TimeSeriesSets timeSeriesSets = historicalEvent.toTimeSeriesSets(fewsTimeSeriesHeaders, timeSeriesBlobs, regionConfig);
            if (timeSeriesSets.isEmpty())
                iterator.remove();
        }
        return HistoricalEvent.clasz.newArrayFrom(result);
    }

    /**
     * Adds the visible events at the location whose parameters include any member of the
     * parameter's group; a NONE location, or one without events, adds nothing.
     */
    public void findEvents(final Parameter parameter,
                           final Location location,
                           final Collection<HistoricalEvent> result) {
        if (location.isNone())
            return;
        final HistoricalEvent[] historicalEvents = getPerLocationMap().get(location.getPersistentId());
        if (historicalEvents == null)
            return;
        for (HistoricalEvent historicalEvent : historicalEvents) {
            if (!historicalEvent.isVisible())
                continue;
            if (!historicalEvent.containsParameterGroup(parameter.getGroup()))
                continue;
            result.add(historicalEvent);
        }
    }

    private Map<String, HistoricalEvent[]> getPerLocationMap() {
        // The volatile field is read once, so a concurrent reset cannot make the returned value
        // null; concurrent callers may each build a map, and the last one stored wins.
        Map<String, HistoricalEvent[]> result = this.perLocationMap;
        if (result != null)
            return result;
        Map<String, ArrayList<HistoricalEvent>> perLocationLists = new HashMap<>(size());
        // An event appears under each of its locations; for example, E at L1 and L2 plus F at L2
        // give L1 -> [E] and L2 -> [E, F], in set iteration order.
        for (HistoricalEvent historicalEvent : set) {
            final int locationCount = historicalEvent.getLocationCount();
            for (int i = 0; i < locationCount; i++) {
                final String locationId = historicalEvent.getLocationId(i);
                perLocationLists.computeIfAbsent(locationId, s -> new ArrayList<>()).add(historicalEvent);
            }
        }
        Map<String, HistoricalEvent[]> perLocationMap = new HashMap<>();
        for (Map.Entry<String, ArrayList<HistoricalEvent>> entry : perLocationLists.entrySet()) {
            final String locationId = entry.getKey();
            final ArrayList<HistoricalEvent> historicalEvents = entry.getValue();
            CollectionUtils.extend(perLocationMap, locationId, HistoricalEvent.clasz.newArrayFrom(historicalEvents));
        }
        this.perLocationMap = perLocationMap;
        return perLocationMap;
    }

    /**
     * The location index is left alone because findEvents checks visibility itself.
     */
    public void markInvisible(final HistoricalEvent historicalEvent) throws DataStoreException {
        HistoricalEvent.setVisible(new HistoricalEvent[]{historicalEvent}, false);
        try {
            storage.updateVisibility(new HistoricalEvent[]{historicalEvent});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Converts parameters and locations to persistent ids, changes the shared instance, resets the
     * index and then writes the event to storage.
     */
    public void update(final HistoricalEvent historicalEvent,
                       final String name, final String description,
                       final Period period,
                       final Parameters parameters, final Locations locations) throws DataStoreException {
        historicalEvent.update(name, description, period,
                ParameterUtils.toPersistentIds(parameters),
                LocationUtils.toPersistentIds(locations));
        perLocationMap = null;
        try {
            storage.updateAll(new HistoricalEvent[]{historicalEvent});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public boolean detectDeleted(final boolean useTemporalTrigger, final boolean intensiveCheckOnClock) throws DataStoreException {
        // The lock keeps two passes from interleaving their marks. Every event is marked
        // unavailable, the storage pass marks each event still present as available, and the rest
        // are flagged deleted. Removal is left to removeDeletedFromMemory, and the storage's
        // modification result is returned.
        try (AutoLock lock = detectDeletedLock.lock()) {
            set.forEach(HistoricalEvent::markUnavailable);
            final boolean isModified = storage.forEach(
                    systemActivityDescriptors,
                    this,
                    HistoricalEvent::markAvailable,
                    useTemporalTrigger,
                    intensiveCheckOnClock);
            if (CollectionUtils.forEachNot(this, HistoricalEvent::isAvailable, HistoricalEvent::markDeleted))
                deletionsPending.set(true);
            return isModified;
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    void removeDeletedFromMemory() {
        // getAndSet clears the flag atomically, so one call per detection does the removal and
        // later calls return at once.
        if (!deletionsPending.getAndSet(false))
            return;
        set.removeIf(HistoricalEvent::isDeleted);
        perLocationMap = null;
    }

    public Clasz<HistoricalEvent> getElementClasz() {
        return HistoricalEvent.clasz;
    }
}
