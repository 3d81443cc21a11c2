/*
 * Keeps an in-memory set of task descriptors that mirrors a storage. refresh pulls newly scanned
 * descriptors into the set, and addAll writes new tasks through the storage, registers them and
 * caches their properties. updateExpiryTimesAndRemoveDeletedFromMemory copies expiry times from
 * storage and drops descriptors that storage no longer reports. Change listeners fire when the set
 * gains or loses entries. Every descriptor built through this class shares one unmarshaller that
 * reads properties from the same storage.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeUtils;

import org.apache.log4j.Logger;

public final class TaskDescriptors implements Iterable<TaskDescriptor>, CollectionMemorySizeProvider, nl.ixvodex.fews.openapi.TaskDescriptors {

    private static final Logger log = Logger.getLogger(TaskDescriptors.class);
    public static final long SHALLOW_MEMORY_SIZE =
            MemorySizeUtils.getShallowSizeOfInstanceOf(TaskDescriptors.class);

    private final TaskDescriptorsStorage storage;
    /**
     * Looked up by task id in get.
     */
    private final ConcurrentEntrySet<TaskDescriptor> set = new ConcurrentEntrySet<>();
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final WhatIfScenarioDescriptors whatIfScenarioDescriptors;
    private final Listeners<TaskDescriptors> changeListeners;
    private final long expiryTimeSpanMillis;

    /**
     * Filled by addAll with the properties just written, keyed by task id and weighed by their
     * memory size.
     */
    private final Cache<String, TaskProperties> taskPropertiesCache;
    /**
     * Turns a DataStoreException into a logged error and a null result, which makes the descriptor
     * stop trying to load its properties.
     */
    private final TaskPropertiesUnmarshaller taskPropertiesUnmarshaller = new TaskPropertiesUnmarshaller() {
        public TaskProperties unmarshal(final TaskDescriptor descriptor, final WhatIfScenarioDescriptor whatIfDescriptor) {
            try {
                return storage.getTaskProperties(descriptor);
            } catch (DataStoreException e) {
                log.error("Can't load tasks properties for " + descriptor + ". " + e, e);
                return null;
            }
        }
    };

    public TaskDescriptors(final TaskDescriptorsStorage storage,
                           final SystemActivityDescriptors systemActivityDescriptors,
                           final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
                           final long expiryTimeSpanMillis,
                           final Caches caches,
                           final ListenersFactory listenersFactory) {
        this.storage = storage;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.whatIfScenarioDescriptors = whatIfScenarioDescriptors;
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
        this.taskPropertiesCache = caches.add();
        this.changeListeners = listenersFactory.create();
    }

    /**
     * Adds the descriptors returned by the storage scan. Listeners fire only if at least one add
     * reports success, so a scan that returns only known descriptors stays silent.
     */
    void refresh() throws DataStoreException {
        final TaskDescriptor[] descriptors = storage.continueScan(systemActivityDescriptors,
                whatIfScenarioDescriptors,
                taskPropertiesUnmarshaller);
        set.ensureCapacity(descriptors.length);
        boolean changed = false;
        for (TaskDescriptor descriptor : descriptors) {
            final boolean successful = set.add(descriptor);
            if (successful)
                changed = true;
        }
        if (changed)
            changeListeners.fire(this);
    }

    public int size() {
        return set.size();
    }

    @Override
    public Iterator<TaskDescriptor> iterator() {
        return set.iterator();
    }

    /**
     * Null and empty ids are rejected instead of being looked up.
     */
    @Override
    public TaskDescriptor get(String id) {
        if (id == null)
            throw new IllegalArgumentException("id == null");
        if (id.isEmpty())
            throw new IllegalArgumentException("id.length() == 0");
        return set.get(id);
    }

    /**
     * Defaults the activity type to SO.
     */
    public TaskDescriptor add(SystemActivityDescriptor sessionDescriptor,
                              final TaskProperties taskProperties) throws DataStoreException {
        return add(sessionDescriptor, SystemActivityType.SO, taskProperties);
    }

    public TaskDescriptor add(SystemActivityDescriptor sessionDescriptor,
                              final SystemActivityType systemActivityType,
                              final TaskProperties taskProperties) throws DataStoreException {
        // Wraps the single properties object so it follows the same path as a batch; index 0 is
        // its descriptor.
        return addAll(sessionDescriptor, systemActivityType, new TaskProperties[]{taskProperties})[0];
    }

    /**
     * Only SSD activities may use the NONE session. An empty batch returns the shared empty array
     * without touching storage or listeners. Every element is checked against NONE before any is
     * frozen, so a bad batch leaves all of them unfrozen and unstored. The result at index i is
     * paired with taskProperties[i] when caching.
     */
    public TaskDescriptor[] addAll(final SystemActivityDescriptor sessionDescriptor,
                                   final SystemActivityType systemActivityType,
                                   final TaskProperties[] taskProperties) throws DataStoreException {
        if (sessionDescriptor == null)
            throw new IllegalArgumentException("sessionDescriptor == null");
        if (systemActivityType != SystemActivityType.SSD && sessionDescriptor == SystemActivityDescriptor.NONE)
            throw new IllegalArgumentException("systemActivityType != SystemActivityType.SSD && sessionDescriptor == SystemActivityDescriptor.NONE");
        if (taskProperties == null)
            throw new IllegalArgumentException("taskProperties == null");
        if (taskProperties.length == 0)
            return TaskDescriptor.EMPTY_ARRAY;

        for (TaskProperties taskProperty : taskProperties) {
            if (taskProperty == TaskProperties.NONE)
                throw new IllegalArgumentException("taskProperties == TaskProperties.NONE");
        }
        // Frozen before storing and caching, so the stored and cached properties can no longer be
        // changed.
        for (TaskProperties taskProperty : taskProperties) {
            taskProperty.freeze();
        }

        final TaskDescriptor[] res;
        // Storage writes are serialised on this object, the same lock close uses.
        synchronized (this) {
            res = storage.addAll(sessionDescriptor, systemActivityType, taskProperties, expiryTimeSpanMillis, taskPropertiesUnmarshaller);
        }
        for (int i = 0; i < res.length; i++) {
            final TaskDescriptor descriptor = res[i];
            // Descriptors added here still carry their new mark, which protects them from removal
            // in the next expiry update.
            set.addNew(descriptor);
            final TaskProperties properties = taskProperties[i];
            taskPropertiesCache.cache(descriptor.getId(), properties, properties.getMemorySize());
        }
        // Fires for every non-empty batch, even though refresh only fires on actual additions.
        changeListeners.fire(this);
        return res;
    }

    public void addChangeListener(Object owner, Listener<TaskDescriptors> changeListener) {
        changeListeners.add(owner, changeListener);
    }

    /**
     * Returns null for an empty set. Because only strictly older entries are skipped, the last one
     * iterated wins a tie on creation time.
     */
    public TaskDescriptor getLatest() {
        TaskDescriptor res = null;
        long latestTime = Long.MIN_VALUE;
        for (TaskDescriptor taskDescriptor : this) {
            if (taskDescriptor.getCreationTime() < latestTime)
                continue;
            res = taskDescriptor;
            latestTime = taskDescriptor.getCreationTime();
        }
        return res;
    }

    /**
     * Empties memory before the storage is told it was replaced; no listener is fired.
     */
    void afterStorageReplaced() {
        set.clear();
        storage.afterStorageReplaced();
    }

    /**
     * Adds the set overhead and each descriptor's own size; the properties cache is not counted.
     */
    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        res += set.getShallowMemUsage();
        for (TaskDescriptor taskDescriptor : set) {
            res += taskDescriptor.getMemorySize();
        }
        return res;
    }

    /**
     * The new marks are cleared before expiry times are read, so descriptors added after this
     * point keep their mark and are skipped. A descriptor missing from the storage map is treated
     * as deleted and removed from memory.
     */
    public void updateExpiryTimesAndRemoveDeletedFromMemory() throws DataStoreException {
        this.set.forEach(TaskDescriptor::clearNewMark);

        boolean removed = false;

        final Map<TaskDescriptor, Long> expiryTimes = storage.getExpiryTimes(this);
        for (Iterator<TaskDescriptor> iterator = iterator(); iterator.hasNext(); ) {
            final TaskDescriptor descriptor = iterator.next();

            if (descriptor.isNew())
                continue;

            final Long expiryTime = expiryTimes.get(descriptor);
            if (expiryTime == null) {
                iterator.remove();
                removed = true;
            } else {
                descriptor.setExpiryTime(expiryTime);
            }
        }

        if (removed)
            changeListeners.fire(this);
    }

    /**
     * Properties are read before the temporary record is deleted, because they are loaded from
     * storage on demand. The temporary flag is cleared before the task is stored again so the
     * stored copy is permanent. No listener fires and no lock is taken.
     */
    public void saveIfdTask(final SystemActivityDescriptor sysActDescriptor, final TaskDescriptor taskDescriptor) throws DataStoreException {
        final TaskProperties taskProperties = taskDescriptor.getTaskProperties();
        storage.deleteTemporary(taskDescriptor);
        taskDescriptor.setTemporary(false);
        storage.addAll(sysActDescriptor, new TaskDescriptor[] { taskDescriptor }, new TaskProperties[] { taskProperties });
    }

    /**
     * Holds the same lock as the storage write in addAll, so closing cannot overlap a write.
     */
    synchronized void close() throws DataStoreException {
        storage.close();
    }
}
