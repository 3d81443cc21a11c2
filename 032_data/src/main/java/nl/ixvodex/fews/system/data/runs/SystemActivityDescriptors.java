/*
 * Keeps an in-memory, concurrently accessible set of system activity descriptors in step with a
 * SystemActivityDescriptorsStorage. Descriptors enter the set in two ways. refresh runs a storage
 * scan whose callback interns each descriptor it finds, and the add methods let the storage create
 * a record and pass the result to set::extend. Lookups hash the prefix, main id and sub id, then
 * compare those three fields. Deletion takes two steps: detectDeleted marks descriptors that
 * storage no longer holds and raises a pending flag, and removeDeletedFromMemory later drops them
 * from the set.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.util.Arguments.require;

public final class SystemActivityDescriptors implements ExtendedIterable<SystemActivityDescriptor>,
        CollectionMemorySizeProvider
{
    private static final Clasz<SystemActivityDescriptors> clasz = Clasz.get(SystemActivityDescriptors.class);
    private static final Logger log = LogManager.getLogger();

    private final SystemActivityDescriptorsStorage storage;
    /**
     * Hash set keyed by SystemActivityDescriptor.hash; intern returns the entry already present
     * for an equal descriptor instead of adding a second one.
     */
    private final ConcurrentEntrySet<SystemActivityDescriptor> set = new ConcurrentEntrySet<>(SystemActivityDescriptor.clasz);
    /**
     * Serializes detectDeleted runs. Each run first clears the available mark on every descriptor,
     * so a concurrent run would wipe the marks of another.
     */
    private final AutoLock detectDeletedLock = new AutoLock("detectDeleted");
    /**
     * Raised by detectDeleted when it marked something deleted, and cleared by
     * removeDeletedFromMemory, so that removal can skip the full iteration when nothing was
     * marked.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);
    /**
     * Set to true once an archive-origin descriptor is scanned, added or marked; nothing in this
     * class resets it to false, not even clearAll.
     */
    private boolean containsAnyFromArchive = false;

    /**
     * Receives the storage scan's results; each found call builds a candidate descriptor and
     * interns it, so repeated scans reuse the descriptors already in memory.
     */
    private final SystemActivityDescriptorsStorage.ScanCallBack callback = new SystemActivityDescriptorsStorage.ScanCallBack()
    {
        @Override
        public void ensureCapacity(final int capacity)
        {
            set.ensureCapacity(capacity);
        }

        @Override
        public SystemActivityDescriptor found(final String idPrefix,
                                              final int mainId, final int subId,
                                              final short flags,
                                              final SystemActivityType type)
        {
            final SystemActivityDescriptor newDescriptor = new SystemActivityDescriptor(idPrefix, mainId, subId, flags, type, false);
            // Returns newDescriptor itself when no equal entry existed, otherwise the entry
            // already held, so callers keep seeing a single instance per id.
            final SystemActivityDescriptor existing = set.intern(newDescriptor);
            // Checked before the early return so that a newly added archive descriptor also raises
            // the flag.
            if (newDescriptor.isFromArchive()) containsAnyFromArchive = true;
            if (existing == newDescriptor) return newDescriptor;
            // already known: carry the archive origin over to the existing descriptor
            if (newDescriptor.isFromArchive())
            {
                if (!existing.isFromArchive())
                {
                    // Only a non-archive entry is converted, and its indexed and deleted marks are
                    // reset along with the type.
                    existing.changeTypeToArchiveImport();
                    existing.markNotIndexed();
                    existing.markNotDeleted();
                }
            }

            // Compares against the existing entry's type after any conversion above and only logs;
            // the existing descriptor is still returned.
            if (existing.getType() != type)
                log.error("Same system activity {} downloaded twice for different types {} and {}",
                        existing.getId(), type, existing.getType());
            return existing;
        }

        @Override
        public void clearAll()
        {
            // Empties the in-memory set when the storage asks for it; containsAnyFromArchive keeps
            // its value.
            set.clear();
        }

        @Override
        public SystemActivityDescriptors getCaller()
        {
            // Overrides the interface default of null so the storage can tell which collection is
            // scanning.
            return SystemActivityDescriptors.this;
        }
    };

    public SystemActivityDescriptors(final SystemActivityDescriptorsStorage storage)
    {
        this.storage = storage;
    }

    /**
     * Passes endTime and initial through to continueScan with the shared callback; any exception,
     * checked or unchecked, is rethrown through DataStoreException.convert.
     */
    public void refresh(final long endTime, final boolean initial) throws DataStoreException
    {
        try
        {
            storage.continueScan(callback, endTime, initial);
        }
        catch (final Exception e)
        {
            throw DataStoreException.convert(e);
        }
    }

    public int size()
    {
        return set.size();
    }

    public int getMaxElementsPerBucket()
    {
        return set.getMaxElementsPerBucket();
    }

    public Iterator<SystemActivityDescriptor> iterator()
    {
        return set.iterator();
    }

    @Nullable
    public SystemActivityDescriptor get(final String id)
    {
        require.notNull(id);

        final int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        final int mainLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, idPrefixLength);
        final int mainId = TaskRunIdDecorationUtils.getMainIntId(id, idPrefixLength, mainLength);
        final int subId = TaskRunIdDecorationUtils.getSubIntId(id, idPrefixLength, mainLength);

        // This hash overload, taking the whole id and a prefix length, must agree with the hash
        // the stored descriptors were placed under, or the lookup misses them.
        return set.get(
                SystemActivityDescriptor.hash(id, idPrefixLength, mainId, subId),
                candidateO ->
                {
                    final SystemActivityDescriptor candidate = (SystemActivityDescriptor) candidateO;

                    if (candidate.getMainIntId() != mainId) return false;
                    if (candidate.getSubIntId() != subId) return false;
                    String candidateIdPrefix = candidate.getIdPrefix();
                    return candidateIdPrefix.length() == idPrefixLength &&
                            id.regionMatches(0, candidateIdPrefix, 0, idPrefixLength);
                });
    }

    /**
     * Returns candidate unchanged when it already has these three id parts, skipping the hash
     * lookup; a null or non-matching candidate falls back to the set.
     */
    @Nullable
    public SystemActivityDescriptor get(final String idPrefix,
                                        final int mainId, final int subId,
                                        @Nullable final SystemActivityDescriptor candidate)
    {
        if (candidate != null && candidate.equals(idPrefix, mainId, subId)) return candidate;
        return get(idPrefix, mainId, subId);
    }

    /**
     * Compares the whole prefix string with TextUtils.equals, unlike the String overload, which
     * compares a region of the id.
     */
    @Nullable
    public SystemActivityDescriptor get(final String idPrefix,
                                        final int mainId, final int subId)
    {
        require.notNull(idPrefix);

        return set.get(
                SystemActivityDescriptor.hash(idPrefix, mainId, subId),
                candidateO ->
                {
                    final SystemActivityDescriptor candidate = (SystemActivityDescriptor) candidateO;

                    if (candidate.getMainIntId() != mainId) return false;
                    if (candidate.getSubIntId() != subId) return false;
                    return TextUtils.equals(candidate.getIdPrefix(), idPrefix);
                });
    }

    /**
     * Same lookup as the prefix overload, but the parts are read from a TaskRunId; id is
     * dereferenced at once, so it must not be null.
     */
    @Nullable
    public SystemActivityDescriptor get(final TaskRunId id)
    {
        final String idPrefix = id.getIdPrefix();
        final int mainId = id.getMainIntId();
        final int subId = id.getSubIntId();

        return set.get(
                SystemActivityDescriptor.hash(idPrefix, idPrefix.length(), mainId, subId),
                candidateO ->
                {
                    final SystemActivityDescriptor candidate = (SystemActivityDescriptor) candidateO;

                    if (candidate.getMainIntId() != mainId) return false;
                    if (candidate.getSubIntId() != subId) return false;
                    return TextUtils.equals(candidate.getIdPrefix(), idPrefix);
                });
    }

    /**
     * Returns the descriptor for id, creating or converting it for archive use. An existing entry
     * of the same type comes back untouched. An existing entry of another type is kept and either
     * marked used by archive integration or converted to ARCHIVE_IMPORT with its type persisted.
     * With no entry, the storage adds a new archived record.
     */
    public SystemActivityDescriptor addArchiveIfAbsent(final String id, final SystemActivityType type)
            throws DataStoreException
    {
        // id must be non-null and type must be non-null and not SSD.
        require
                .notNull(id)
                .notNullAndNotSame(SystemActivityType.SSD, type);

        final int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        final int mainLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, idPrefixLength);
        final String idPrefix = TextUtils.intern(id.substring(0, idPrefixLength));
        final int mainId = TaskRunIdDecorationUtils.getMainIntId(id, idPrefixLength, mainLength);
        final int subId = TaskRunIdDecorationUtils.getSubIntId(id, idPrefixLength, mainLength);

        SystemActivityDescriptor existing = get(idPrefix, mainId, subId);
        if (existing != null && existing.getType() == type) return existing;

        // Raised before any storage call, so it stays true even if one of those calls throws.
        containsAnyFromArchive = true;
        try
        {
            if (existing != null)
            {
                // A request for ARCHIVE_INTEGRATION leaves the existing type as it is and writes
                // nothing to storage.
                if (type == SystemActivityType.ARCHIVE_INTEGRATION)
                {
                    existing.markUsedByArchiveIntegration();
                    return existing;
                }


                // Any other requested type converts the entry to ARCHIVE_IMPORT, whichever type
                // was asked for, and writes the new type to storage.
                existing.changeTypeToArchiveImport();
                storage.updateType(existing);
                return existing;
            }
            return storage.addArchived(type, idPrefix, mainId, subId, set::extend);
        }
        catch (final Exception e)
        {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Double-checked lookup: the unlocked get serves the common case, and the repeat inside
     * synchronized(this) stops two threads that both missed from adding the descriptor twice
     * through this method.
     */
    public SystemActivityDescriptor getArchiveIntegrationDescriptor() throws DataStoreException
    {
        final SystemActivityDescriptor existing = get("archive_integration");
        if (existing != null) return existing;
        synchronized (this)
        {
            final SystemActivityDescriptor existing2 = get("archive_integration");
            if (existing2 != null) return existing2;
            try
            {
                // Created with -1 for both the main id and the sub id.
                return storage.addArchived(SystemActivityType.ARCHIVE_INTEGRATION,
                        "archive_integration", -1, -1,
                        set::extend);
            }
            catch (final Exception e)
            {
                throw DataStoreException.convert(e);
            }
        }
    }

    public SystemActivityDescriptor addOCSession(final long time)
            throws DataStoreException
    {
        try
        {
            // The storage creates the record and calls set::extend as onAdded, which is how the
            // new descriptor reaches the in-memory set; the other add methods follow the same
            // pattern.
            return storage.addOCSession(time, set::extend);
        }
        catch (final Exception e)
        {
            throw DataStoreException.convert(e);
        }
    }

    public SystemActivityDescriptor addServiceSession(final long time)
            throws DataStoreException
    {
        try
        {
            return storage.addServiceSession(time, set::extend);
        }
        catch (final Exception e)
        {
            throw DataStoreException.convert(e);
        }
    }

    public SystemActivityDescriptor addSASession()
            throws DataStoreException
    {
        try
        {
            return storage.addSASession(set::extend);
        }
        catch (final Exception e)
        {
            throw DataStoreException.convert(e);
        }
    }

    public SystemActivityDescriptor addSSD() throws DataStoreException
    {
        try
        {
            return storage.addSSD(set::extend);
        }
        catch (final Exception e)
        {
            throw DataStoreException.convert(e);
        }
    }

    public SystemActivityDescriptor addRun(final SystemActivityDescriptor parent,
                                           final SystemActivityType type)
            throws DataStoreException
    {
        require
                .notNull(type)
                .notNullAndNotNone(parent);
        try
        {
            return storage.addRun(type, parent, set::extend);
        }
        catch (final Exception e)
        {
            throw DataStoreException.convert(e);
        }
    }

    public void deleteTemporary(final SystemActivityDescriptor descriptor)
    {
        // The descriptor must report isTemporary. Only the in-memory entry is removed; unlike
        // deleteTemporaryRuns, this method does not call the storage.
        require.notNullAnd(SystemActivityDescriptor::isTemporary, descriptor);
        set.remove(descriptor);
    }

    public void compactIndexFiles() throws Exception
    {
        storage.compactIndexFiles(this);
    }

    /**
     * Works in three steps under detectDeletedLock. Every descriptor is marked unavailable, the
     * storage marks each one it still holds as available, and any descriptor left unavailable is
     * marked deleted. Deleted descriptors stay in the set until removeDeletedFromMemory runs. The
     * returned flag is the storage forEach result, not whether this method marked anything.
     */
    public boolean detectDeleted(final boolean excludeDummies,
                                 final boolean skipTemporary)
            throws DataStoreException
    {
        try (AutoLock ignored = detectDeletedLock.lock())
        {
            set.forEach(SystemActivityDescriptor::markUnavailable);

            final boolean someDeleted;
            try
            {
                someDeleted = storage.forEach(this, SystemActivityDescriptor::markAvailable, excludeDummies, skipTemporary);
                // Raises deletionsPending only when forEachNot reports that it applied
                // markDeleted, so removeDeletedFromMemory has work to do.
                if (CollectionUtils.forEachNot(this, SystemActivityDescriptor::isAvailable, SystemActivityDescriptor::markDeleted))
                    deletionsPending.set(true);
            }
            catch (Exception e)
            {
                throw DataStoreException.convert(e);
            }
            return someDeleted;
        }
    }

    void removeDeletedFromMemory()
    {
        // getAndSet clears the flag before the loop, so if detectDeleted marks new deletions while
        // the loop runs, it raises the flag again for the next call.
        if (!deletionsPending.getAndSet(false)) return;

        for (Iterator<SystemActivityDescriptor> iter = iterator(); iter.hasNext(); )
            if (iter.next().isDeleted()) iter.remove();
    }

    /**
     * The parameter shadows the field, hence this.set for the in-memory collection. Every run must
     * be temporary; each one is removed from memory first and then from storage.
     */
    public void deleteTemporaryRuns(final TaskRunDescriptorSelection set)
    {
        require.notNull(set).isTrueForEach(TaskRunDescriptor::isTemporary, set);
        for (TaskRunDescriptor run : set)
        {
            this.set.remove(run.getSystemActivityDescriptor());
            this.storage.deleteTemporaryRun(run.getSystemActivityDescriptor());
        }
    }

    public void tryUpdateExpiryTime(SystemActivityDescriptor descriptor, final long expiryTime)
            throws DataStoreException
    {
        require.notNull(descriptor);
        try
        {
            storage.tryUpdateExpiryTime(descriptor, expiryTime);
        }
        catch (Exception e)
        {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Changes the type in memory and raises containsAnyFromArchive before persisting, so both
     * changes remain if updateType throws.
     */
    public void markFromArchive(final SystemActivityDescriptor descriptor) throws DataStoreException
    {
        require.notNull(descriptor);
        descriptor.changeTypeToArchiveImport();
        containsAnyFromArchive = true;
        try
        {
            storage.updateType(descriptor);
        }
        catch (Exception e)
        {
            throw DataStoreException.convert(e);
        }
    }

    @Nullable
    public String getUserId(final SystemActivityDescriptor descriptor) throws DataStoreException
    {
        try
        {
            return storage.getUserId(descriptor);
        }
        catch (Exception e)
        {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Returns 0 when MemorySizeUtils reports this object as already counted, so a shared instance
     * is summed once. Otherwise the result is the shallow size of this object and the set plus
     * each descriptor's own size.
     */
    public long getMemorySize()
    {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long memUsage = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (final SystemActivityDescriptor descriptor : this)
            memUsage += descriptor.getMemorySize();
        return memUsage;
    }

    /**
     * Accepts only IFD descriptors. The descriptor is flagged temporary just for the
     * deleteTemporaryRun call, and the finally block restores the flag even if that call throws.
     * The descriptor is then re-added as an archived record, with Consumer.none() in place of
     * set::extend.
     */
    void saveIfdRun(final SystemActivityDescriptor descriptor) throws Exception
    {
        require.same(SystemActivityType.IFD, descriptor.getType());
        descriptor.setTemporary(true);
        try
        {
            storage.deleteTemporaryRun(descriptor);
        }
        finally
        {
            descriptor.setTemporary(false);
        }
        storage.addArchived(descriptor.getType(),
                descriptor.getIdPrefix(), descriptor.getMainIntId(), descriptor.getSubIntId(), Consumer.none());
    }

    boolean containsAnyFromArchive()
    {
        return containsAnyFromArchive;
    }

    /**
     * Raises the archive flag without changing any descriptor.
     */
    void markSimulatedHistoricalFromArchive()
    {
        this.containsAnyFromArchive = true;
    }

    /**
     * Closes only the storage; the in-memory set keeps its contents.
     */
    void close()
    {
        storage.close();
    }

    public Clasz<SystemActivityDescriptor> getElementClasz()
    {
        return SystemActivityDescriptor.clasz;
    }
}
