/*
 * Keeps the historical events read from a storage in an in-memory concurrent set, plus a lazily
 * rebuilt index from location id to events. refresh pulls newly scanned events from storage and
 * merges them into the set, while add, update and markInvisible write single events through to
 * storage. Each path that changes locations clears perLocationMap, and the next getPerLocationMap
 * rebuilds it from the set. Deletion is two-phase: detectDeleted marks every event unavailable,
 * lets storage mark the ones it still finds available, and flags the rest deleted.
 * removeDeletedFromMemory then drops them, so it only has an effect after a detectDeleted run that
 * flagged something.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableMultiMap;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

public final class HistoricalEvents
    implements ExtendedIterable<HistoricalEvent>, CollectionMemorySizeProvider {
  public static final Clasz<HistoricalEvents> clasz = Clasz.get(HistoricalEvents.class);

  private final HistoricalEventsStorage storage;
  private final SystemActivityDescriptors systemActivityDescriptors;
  /**
   * refresh treats intern returning the very instance it was given as a newly added event, and any
   * other result as the existing entry for that event.
   */
  private final ConcurrentEntrySet<HistoricalEvent> set = new ConcurrentEntrySet<>();
  /**
   * Cached index, where null means stale; set to null after changes that can move events between
   * locations, and rebuilt on demand by getPerLocationMap.
   */
  private volatile UnmodifiableMultiMap<String, HistoricalEvent> perLocationMap;

  private final AutoLock detectDeletedLock = new AutoLock();
  /**
   * Set by detectDeleted when forEachNot reports true after flagging unavailable events deleted;
   * consumed by removeDeletedFromMemory.
   */
  private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

  private final Listeners<HistoricalEvents> changeListeners;

  public HistoricalEvents(HistoricalEventsStorage storage, SystemActivityDescriptors systemActivityDescriptors, ListenersFactory listenersFactory) {
    Arguments.require
        .notNull(storage)
        .notNull(systemActivityDescriptors);

    this.storage = storage;
    this.systemActivityDescriptors = systemActivityDescriptors;
    this.changeListeners = listenersFactory.get();
  }

  void refresh(long time, final boolean refreshChanged)
      throws Exception {
    // Storage returns the events it scanned for the given time, with refreshChanged passed
    // straight through.
    HistoricalEvent[] events = storage.continueScan(systemActivityDescriptors, time, refreshChanged);

    // Reserves room for every scanned event up front so interning does not grow the set
    // repeatedly.
    set.ensureCapacity(events.length);

    boolean modified = false;
    for (HistoricalEvent event : events) {
      // Three cases: a new event is added as is; a visible existing event takes the incoming
      // fields, or is hidden if the incoming copy is invisible; an existing invisible event is
      // left untouched whatever storage reports.
      HistoricalEvent intern = set.intern(event);
      if (intern == event) {
        modified = true;
      } else if (intern.isVisible()) {
        if (event.isVisible()) {
          intern.update(
              event.getName(), event.getDescription(), event.getPeriod(),
              event.getParameterIds(), event.getLocationIds());
          modified = true;
        } else {
          HistoricalEvent.setVisible(new HistoricalEvent[]{intern}, false);
          modified = true;
        }
      }
    }
    // With no change the cached index stays valid and listeners are not notified.
    if (!modified) return;

    perLocationMap = null;
    changeListeners.fire(this);
  }

  public int size() {
    return set.size();
  }

  public int getMaxElementsPerBucket() {
    return set.getMaxElementsPerBucket();
  }

  public Iterator<HistoricalEvent> iterator() {
    return set.iterator();
  }

  public HistoricalEvent[] findByEventId(final String eventId) {
    // Linear scan over all events, so events with the same eventId under different descriptors all
    // end up in the result.
    return toArrayWhere(event -> TextUtils.equals(event.getEventId(), eventId));
  }

  public HistoricalEvent get(final SystemActivityDescriptor systemActivityDescriptor, final String eventId) {
    // Hashes with the same formula HistoricalEvent uses, then compares the descriptor by identity
    // and the eventId by text.
    return set.get(
        HistoricalEvent.calculateHashCode(systemActivityDescriptor, eventId),
        event -> event.getSystemActivityDescriptor() == systemActivityDescriptor &&
            TextUtils.equals(event.getEventId(), eventId));
  }

  public HistoricalEvent add(final SystemActivityDescriptor systemActivityDescriptor,
                             final String eventId, final String name, final String description,
                             final Period period, final long time,
                             final Parameters parameters, final Locations locations)
      throws DataStoreException {
    // Rejects the NONE descriptor, IFD activities, empty names, parameters or locations, the NEVER
    // and ANY_TIME periods, and any period outside the storage's supported timestamp range.
    Arguments.require
        .notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
        .notNullAndNotEmpty(name)
        .notNull(period)
        .notSame(Period.NEVER, period)
        .notSame(Period.ANY_TIME, period)
        .isTrue(storage.getSupportedTimeStampPeriod().contains(period))
        .notNullAndNotEmpty(parameters)
        .notNullAndNotEmpty(locations)
        .notSame(SystemActivityType.IFD, systemActivityDescriptor.getType());

    HistoricalEvent event = new HistoricalEvent(systemActivityDescriptor, eventId, name, description, period,
        time, ParameterUtils.toPersistentIds(parameters), LocationUtils.toPersistentIds(locations), true);

    // Events of temporary descriptors are kept only in memory and are removed through
    // deleteTemporary.
    if (!systemActivityDescriptor.isTemporary()) {
      try {
        // Storage is written before the set is extended, so a failed write leaves memory
        // unchanged.
        storage.addAll(new HistoricalEvent[]{event});
      } catch (Exception e) {
        throw DataStoreException.convert(e);
      }
    }

    set.extend(event);
    perLocationMap = null; // clear cache

    return event;
  }

  public void addChangeListener(final Object source, final Listener<HistoricalEvents> listener) {
    changeListeners.add(source, listener);
  }

  public void fireChangeEvent() {
    changeListeners.fire(this);
  }

  public long getMemorySize() {
    long result = clasz.getShallowMemorySize() + set.getShallowMemUsage();
    for (HistoricalEvent event : set) {
      result += event.getMemorySize();
    }
    // getPerLocationMap rebuilds a stale index, so measuring memory can trigger that rebuild.
    result += getPerLocationMap().getShallowMemUsage();
    return result;
  }

  public void deleteTemporary(final SystemActivityDescriptor systemActivityDescriptor) {
    // Only temporary descriptors are accepted, since their events exist only in memory.
    Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, systemActivityDescriptor);
    for (Iterator<HistoricalEvent> iterator = set.iterator(); iterator.hasNext(); ) {
      HistoricalEvent event = iterator.next();
      if (event.getSystemActivityDescriptor() != systemActivityDescriptor) continue;
      iterator.remove();
    }
    perLocationMap = null; // clear cache
  }

  public HistoricalEvent[] getEvents(final FewsTimeSeriesHeaders headers, final TimeSeriesBlobs blobs,
                                     final RegionConfig regionConfig) {
    // A TreeSet removes events found through several headers and returns them in their natural
    // order.
    Set<HistoricalEvent> events = new TreeSet<>();
    headers.forEach(header -> findEvents(header.getParameter(), header.getLocation(), events));
    if (events.isEmpty()) return HistoricalEvent.clasz.emptyArray();
    for (Iterator<HistoricalEvent> iterator = events.iterator(); iterator.hasNext(); ) {
      HistoricalEvent event = iterator.next();
      // Drops events that yield no time series sets for these headers, blobs and configuration.
      if (event.toTimeSeriesSets(headers, blobs, regionConfig).isEmpty()) iterator.remove();
    }
    return HistoricalEvent.clasz.newArrayFrom(events);
  }

  /**
   * Adds the visible historical events that match the provided parameter group and are configured for the specified
   * location to the result.
   */
  public void findEvents(final Parameter parameter, final Location location, final Collection<HistoricalEvent> result) {
    // Location.NONE is compared by identity and never has events.
    if (location == Location.NONE) return;

    UnmodifiableMultiMap.List<HistoricalEvent> events			 = getPerLocationMap().getList(location.getPersistentId());
    if (events == null) return;

    for (int i = 0, n = events.size(); i < n; i++) {
      HistoricalEvent event = events.get(i);
      // Visibility is checked at query time, which is why hiding an event does not require
      // clearing the index.
      if (event.isVisible() && event.containsParameterGroup(parameter.getGroup())) result.add(event);
    }
  }

  private UnmodifiableMultiMap<String, HistoricalEvent> getPerLocationMap() {
    // The volatile field is read once; concurrent callers may each build a map, and the last
    // assignment stays.
    UnmodifiableMultiMap<String, HistoricalEvent> result = perLocationMap;
    if (result != null) return result;

    // An event with locations A and B is added to both the A list and the B list.
    Map<String, List<HistoricalEvent>> map = new HashMap<>(size());
    for (HistoricalEvent event : set) {
      for (int i = 0, n = event.getLocationCount(); i < n; i++) {
        String id = event.getLocationId(i);
        List<HistoricalEvent> mapEvents = map.computeIfAbsent(id, i_ -> new ArrayList<>());
        mapEvents.add(event);
      }
    }
    result = new UnmodifiableMultiMap<>(map, HistoricalEvent.clasz);
    perLocationMap = result;

    return result;
  }

  public void markInvisible(final HistoricalEvent event)
      throws DataStoreException {
    // The in-memory flag is cleared before storage is written, so a storage failure leaves the
    // event hidden in memory.
    HistoricalEvent.setVisible(new HistoricalEvent[]{event}, false);
    try {
      storage.updateVisibility(new HistoricalEvent[]{event});
    } catch (Exception e) {
      throw DataStoreException.convert(e);
    }
  }

  public void update(final HistoricalEvent event,
                     final String name, final String description, final Period period, final Parameters parameters,
                     final Locations locations)
      throws DataStoreException {
    // Memory is updated and the index cleared before the storage write; a failing write still
    // leaves the new values in memory.
    event.update(name, description, period,
        ParameterUtils.toPersistentIds(parameters), LocationUtils.toPersistentIds(locations));
    perLocationMap = null; // clear cache

    try {
      storage.updateAll(new HistoricalEvent[]{event});
    } catch (Exception e) {
      throw DataStoreException.convert(e);
    }
  }

  public boolean detectDeleted(final boolean fullScan, final boolean deleteStaleEvents)
      throws DataStoreException {
    try {
      // Only one detection runs at a time; waiting can be interrupted, and the resulting exception
      // is converted below.
      try (AutoLock ignored = detectDeletedLock.lockInterruptibly()) {
        // Mark-and-sweep: everything starts unavailable, storage marks what it finds, and whatever
        // is still unavailable gets marked deleted.
        set.forEach(HistoricalEvent::markUnavailable);
        boolean timeout = storage.forEach(systemActivityDescriptors, this, HistoricalEvent::markAvailable, fullScan, deleteStaleEvents);
        if (CollectionUtils.forEachNot(this, HistoricalEvent::isAvailable, HistoricalEvent::markDeleted))
          deletionsPending.set(true);
        // Returns storage's timeout flag, not whether anything was deleted.
        return timeout;
      }
    } catch (Exception e) {
      throw DataStoreException.convert(e);
    }
  }

  void removeDeletedFromMemory() {
    // getAndSet clears the flag, so repeated calls sweep only once per detection that flagged
    // deletions.
    if (!deletionsPending.getAndSet(false)) return;
    set.removeIf(HistoricalEvent::isDeleted);
  }

  public Clasz<HistoricalEvent> getElementClasz() {
    return HistoricalEvent.clasz;
  }
}
