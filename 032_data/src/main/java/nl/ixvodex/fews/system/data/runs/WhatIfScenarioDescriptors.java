/*
 * Keeps an in-memory, concurrently accessible set of what-if scenario descriptors in step with a
 * WhatIfScenariosStorage and notifies registered listeners of additions, updates, refreshes and
 * removals. refresh pulls changed rows from storage and merges them into the set by interning,
 * while the add and update methods write to storage first and only then change the set or fire
 * listeners. Deletion detection runs in two steps: detectDeleted flags descriptors that storage no
 * longer reports, and removeDeletedFromMemory later drops them from the set and fires the removed
 * listeners. Lookups by id search one hash bucket of the set, and the visibility filter hides
 * descriptors that are deleted, pending deletion or not visible to the current user.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplate;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateReference;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplates;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WhatIfScenarioDescriptors implements ExtendedIterable<WhatIfScenarioDescriptor>, CollectionMemorySizeProvider {

    private static final Logger log = LogManager.getLogger();
    private static final Clasz<WhatIfScenarioDescriptors> clasz = Clasz.get(WhatIfScenarioDescriptors.class);
    private final WhatIfScenariosStorage storage;
    /**
     * Counter behind the n in generated ids of the form parentActivityId:n; it starts at 0 for
     * each instance and is shared by every add variant that generates an id.
     */
    private final AtomicInteger autoIncrement = new AtomicInteger();
    /**
     * Default lifetime added to the current time to get a new descriptor's expiry time, unless a
     * template supplies its own non-zero lifetime or the scenario gets the fixed far-future
     * expiry.
     */
    private final long expiryTimeSpanMillis;
    private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioRemovedListener;
    private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioRefreshListener;
    private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioAddListeners;
    private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioUpdateListeners;
    /**
     * Serializes detectDeleted runs, because each run first marks every descriptor unavailable and
     * a concurrent run would see the other's intermediate flags.
     */
    private final AutoLock detectDeletedLock = new AutoLock("detectDeleted");
    /**
     * Raised by detectDeleted when its deletion pass reports that descriptors were marked deleted,
     * and consumed by removeDeletedFromMemory so that method skips its full iteration when nothing
     * is pending.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);
    private final ConcurrentEntrySet<WhatIfScenarioDescriptor> set = new ConcurrentEntrySet<>(WhatIfScenarioDescriptor.clasz);
    /**
     * False until the first refresh completes, so the first scan loads the initial contents
     * without firing refresh listeners and only later scans notify them.
     */
    private boolean refreshed = false;

    public WhatIfScenarioDescriptors(WhatIfScenariosStorage storage, long expiryTimeSpanMillis, ListenersFactory factory) {
        this.storage = storage;
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
        this.whatIfScenarioRemovedListener = factory.get();
        this.whatIfScenarioAddListeners = factory.get();
        this.whatIfScenarioRefreshListener = factory.get();
        this.whatIfScenarioUpdateListeners = factory.get();
    }

    @SuppressWarnings("RedundantThrows")
    void refresh(long since, boolean pending) throws DataStoreException {
        WhatIfScenarioDescriptor[] descriptors;
        try {
            // Any storage exception is rethrown as a DataStoreException before the set is touched.
            descriptors = storage.continueScan(since, pending);
        }
        catch (Exception ex) {
            throw DataStoreException.convert(ex);
        }
        // Grows the set once for the whole batch rather than once per inserted descriptor.
        set.ensureCapacity(descriptors.length);
        for (WhatIfScenarioDescriptor scanned : descriptors) {
            // intern returns the descriptor already in the set that equals the scanned one, or
            // inserts the scanned one and returns it; the identity check below tells the two cases
            // apart.
            WhatIfScenarioDescriptor dbDescriptor = set.intern(scanned);
            if (dbDescriptor == scanned) { //new
                if (refreshed)
                    whatIfScenarioRefreshListener.fire(scanned);
            }
            else if (dbDescriptor.getModificationTime() != scanned.getModificationTime()) { //outdated
                dbDescriptor.updateWith(scanned);
                assert dbDescriptor.getModificationTime() == scanned.getModificationTime();
                if (refreshed)
                    whatIfScenarioRefreshListener.fire(dbDescriptor);
            }
        }
        refreshed = true;
    }

    public boolean containsLegacyDeprecatedWhatIfDescriptors() {
        // True when any descriptor carrying a WhatIfScenario object is visible by its own
        // isVisible(); the stricter static isVisible below, with its deletion checks, is not
        // applied here.
        return CollectionUtils.isTrueForAny(set, whatIf -> whatIf.isVisible() && whatIf.getWhatIfScenario() != null);
    }

    /// iteration ////

    public int size() {
        return set.size();
    }

    public boolean isEmpty() {
        return set.isEmpty();
    }

    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    @Nullable
    public WhatIfScenarioDescriptor get(int hashCode, String id) {
        Arguments.require.notNull(id);
        return set.get(hashCode, whatIf -> TextUtils.equals(whatIf.getGeneratedId(), id));
    }

    @Nullable
    public WhatIfScenarioDescriptor getByUserDefinedIdIgnoreCase(String userDefinedId) {
        Arguments.require.notNull(userDefinedId);
        // Only the bucket for calculateHashCode(userDefinedId, 0) is searched. The lambda accepts
        // a candidate that is visible and matches ignoring case, and prefers it over the current
        // best when it was created later; for example, matches created at 100 and 200 yield the
        // one created at 200.
        return set.getBest(WhatIfScenarioDescriptor.calculateHashCode(userDefinedId, 0), (best, whatIf) -> {
            if (!isVisible(whatIf))
                return false;
            if (!TextUtils.equalsIgnoreCase(whatIf.getUserDefinedId(), userDefinedId))
                return false;
            if (best == null)
                return true;
            return (whatIf.getCreationTime() > best.getCreationTime());
        });
    }

    /**
     * Returns the visible descriptors whose WhatIf has exactly this template id; descriptors
     * without a WhatIf are skipped.
     */
    public WhatIfScenarioDescriptor[] getForWhatIfTemplateId(String templateId) {
        return toArrayWhere(whatIfScenarioDescriptor -> isVisible(whatIfScenarioDescriptor)
                && whatIfScenarioDescriptor.getWhatIf() != null
                && TextUtils.equals(whatIfScenarioDescriptor.getWhatIf().getTemplateId(), templateId));
    }

    /**
     * Returns the visible child descriptors whose parent what-if id equals parentId; remove uses
     * it to find the children it has to reparent.
     */
    public WhatIfScenarioDescriptor[] getForWhatIfForParentId(String parentId) {
        return toArrayWhere(whatIfScenarioDescriptor -> isVisible(whatIfScenarioDescriptor)
                && whatIfScenarioDescriptor.getWhatIf() != null
                && whatIfScenarioDescriptor.getParentWhatIfId() != null
                && TextUtils.equals(whatIfScenarioDescriptor.getParentWhatIfId(), parentId));
    }

    /**
     * All three conditions must hold: shown to the current user, not deleted, and not marked
     * pending deletion.
     */
    private static boolean isVisible(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        if (!whatIfScenarioDescriptor.isVisibleForCurrentUser())
            return false;
        if (whatIfScenarioDescriptor.isDeleted())
            return false;
        return !whatIfScenarioDescriptor.isPendingDeletion();
    }

    public WhatIfScenarioDescriptor add(SystemActivityDescriptor parentActivityDescriptor,
                                        WhatIf whatIf) throws DataStoreException {
        // Accepts only a non-template WhatIf, and the descriptor keeps the WhatIf's own id instead
        // of a generated one.
        Arguments.require.isTrue(!whatIf.isTemplate())
                .notNullAndNotNone(parentActivityDescriptor)
                .notNull(whatIf);
        long expiryTime = System.currentTimeMillis() + expiryTimeSpanMillis;
        return addWhatIf(new WhatIfScenarioDescriptor(whatIf.getId(),
                whatIf.getParentId(), whatIf, storage, expiryTime));
    }

    /**
     * Unlike the other add variants this one checks no arguments; the WhatIf is copied under a
     * fresh id such as A:3 for parent activity id A and counter value 3, and only the copy is
     * stored.
     */
    public WhatIfScenarioDescriptor addWithNewId(SystemActivityDescriptor parentActivityDescriptor,
                                                 WhatIf whatIf) throws DataStoreException {
        String id = String.format("%s:%d", parentActivityDescriptor.getId(), autoIncrement.getAndIncrement());
        long expiryTime = System.currentTimeMillis() + expiryTimeSpanMillis;
        whatIf = whatIf.createCopyNewId(id);
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = new WhatIfScenarioDescriptor(id,
                whatIf.getParentId(), whatIf, storage, expiryTime);
        return addWhatIf(whatIfScenarioDescriptor);
    }

    public WhatIfScenarioDescriptor add(SystemActivityDescriptor parentActivityDescriptor,
                                        WhatIf whatIf, WhatIfTemplates whatIfTemplates) throws DataStoreException {
        // Template variant: a new WhatIf is created from the template under a generated id,
        // carrying the ids of every template reachable through template references.
        Arguments.require.isTrue(whatIf.isTemplate())
                .notNullAndNotNone(parentActivityDescriptor)
                .notNull(whatIf);
        String id = String.format("%s:%d", parentActivityDescriptor.getId(), autoIncrement.getAndIncrement());
        Set<String> referenceWhatIfTemplateIds = new HashSet<>();
        WhatIfTemplate whatIfTemplate = whatIfTemplates.getWhatIfTemplate(whatIf.getTemplateId());
        addReferenceWhatIfTemplates(referenceWhatIfTemplateIds, whatIfTemplate);
        WhatIf newWhatIf = whatIf.createWhatIfFromTemplate(id,
                Clasz.strings.newArrayFrom(referenceWhatIfTemplateIds));
        // A template lifetime of 0 falls back to the default: with a default of 1000 ms, a
        // template value of 0 gives now + 1000, while a template value of 500 gives now + 500.
        long expiryTime = System.currentTimeMillis() + (whatIfTemplate.getWhatIfExpiryTimeMillis() == 0 ?
                expiryTimeSpanMillis : whatIfTemplate.getWhatIfExpiryTimeMillis());
        // The parent id is read from the WhatIf passed in, not from newWhatIf.
        return addWhatIf(new WhatIfScenarioDescriptor(id,
                whatIf.getParentId(), newWhatIf, storage, expiryTime));
    }

    /**
     * Walks template references depth first, adding each referenced template id and then that
     * template's own references; the Set drops an id reached through more than one path.
     */
    private static void addReferenceWhatIfTemplates(Set<String> referenceWhatIfTemplateIds, WhatIfTemplate whatIfTemplate) {
        whatIfTemplate.getWhatIfTemplateReferences().forEach(whatIfTemplateReference -> {
            referenceWhatIfTemplateIds.add(whatIfTemplateReference.getWhatIfTemplate().getId());
            addReferenceWhatIfTemplates(referenceWhatIfTemplateIds, whatIfTemplateReference.getWhatIfTemplate());
        });
    }

    public WhatIfScenarioDescriptor add(SystemActivityDescriptor parentActivityDescriptor,
                                              WhatIfScenario whatIfScenario,
                                              boolean allowPersistent) throws DataStoreException {
        Arguments.require.notNullAndNotNone(parentActivityDescriptor)
                .notNull(whatIfScenario)
                .notNull(whatIfScenario.getCastorObject().getId());
        // The duplicate check ignores case and goes through the visibility filter, so a hidden,
        // deleted or pending-deletion scenario with the same id does not block the add.
        if (getByUserDefinedIdIgnoreCase(whatIfScenario.getCastorObject().getId()) != null)
            throw new IllegalArgumentException(String.format("%s already exists", whatIfScenario.getCastorObject().getId()));
        long expiryTime;
        // Only a non-persistent scenario with allowPersistent true gets the default lifetime;
        // every other combination gets the fixed DateUtils.YEAR2100 expiry.
        if (!whatIfScenario.isPersistent() && allowPersistent)
            expiryTime = System.currentTimeMillis() + expiryTimeSpanMillis;
        else
            expiryTime = DateUtils.YEAR2100;
        String id = String.format("%s:%d", parentActivityDescriptor.getId(), autoIncrement.getAndIncrement());
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = new WhatIfScenarioDescriptor(id, whatIfScenario, storage, expiryTime);
        return addWhatIf(whatIfScenarioDescriptor);
    }

    /**
     * Storage is written first; if that fails the exception is converted and the set, the saved
     * flag and the listeners stay untouched. On success the descriptor joins the set, is marked
     * saved, which touchWhatIfScenarioDescriptor requires, and the add listeners fire.
     */
    private WhatIfScenarioDescriptor addWhatIf(WhatIfScenarioDescriptor whatIfScenarioDescriptor) throws DataStoreException {
        try {
            storage.addAll(new WhatIfScenarioDescriptor[] { whatIfScenarioDescriptor });
        }
        catch (Exception ex) {
            throw DataStoreException.convert(ex);
        }
        set.extend(whatIfScenarioDescriptor);
        whatIfScenarioDescriptor.markSaved();
        whatIfScenarioAddListeners.fire(whatIfScenarioDescriptor);
        return whatIfScenarioDescriptor;
    }

    public void update(WhatIfScenarioDescriptor whatIfScenarioDescriptor,
                       WhatIfScenario newWhatIfScenario) throws DataStoreException {
        // The new scenario must keep the descriptor's user-defined id up to case and must carry a
        // non-null group description.
        Arguments.require.notNull(whatIfScenarioDescriptor)
                .notNull(newWhatIfScenario)
                .notNull(newWhatIfScenario.getCastorObject().getId())
                .isTrue(String::equalsIgnoreCase,
                        whatIfScenarioDescriptor.getUserDefinedId(),
                        newWhatIfScenario.getCastorObject().getId())
                .notNull(newWhatIfScenario.getCastorObject().getWhatIfScenarioGroup().getDescription());
        // The descriptor is changed in memory before the storage write, so after a failed write
        // the new scenario stays in place and no update listener fires.
        whatIfScenarioDescriptor.setWhatIfScenario(newWhatIfScenario);
        try {
            storage.updateAll(new WhatIfScenarioDescriptor[]{whatIfScenarioDescriptor});
        }
        catch (Exception ex) {
            throw DataStoreException.convert(ex);
        }
        whatIfScenarioUpdateListeners.fire(whatIfScenarioDescriptor);
    }

    /**
     * Used by remove to persist reparented children; the listener fires inside the try, so an
     * exception from a listener is also converted to DataStoreException.
     */
    private void update(WhatIfScenarioDescriptor whatIfScenarioDescriptor) throws DataStoreException {
        try {
            storage.updateAll(new WhatIfScenarioDescriptor[]{ whatIfScenarioDescriptor });
            whatIfScenarioUpdateListeners.fire(whatIfScenarioDescriptor);
        }
        catch (Exception ex) {
            throw DataStoreException.convert(ex);
        }
    }

    /**
     * Stores the whole batch in one call and fires the update listener once per descriptor only
     * after that write succeeded.
     */
    public void update(WhatIfScenarioDescriptor[] whatIfScenarioDescriptors) throws DataStoreException {
        try {
            storage.updateAll(whatIfScenarioDescriptors);
            ObjectArrayUtils.forEach(whatIfScenarioDescriptors, whatIfScenarioUpdateListeners::fire);
        }
        catch (Exception ex) {
            throw DataStoreException.convert(ex);
        }
    }

    public void update(WhatIfScenarioDescriptor whatIfScenarioDescriptor,
                       WhatIf newWhatIf) throws DataStoreException {
        // Same rules as the WhatIfScenario variant, applied to the WhatIf id and description.
        Arguments.require.notNull(whatIfScenarioDescriptor)
                .notNull(newWhatIf)
                .notNull(newWhatIf.getId())
                .isTrue(String::equalsIgnoreCase,
                        whatIfScenarioDescriptor.getUserDefinedId(),
                        newWhatIf.getId())
                .notNull(newWhatIf.getDescription());
        whatIfScenarioDescriptor.setWhatIf(newWhatIf);
        try {
            storage.updateAll(new WhatIfScenarioDescriptor[]{ whatIfScenarioDescriptor });
        }
        catch (Exception ex) {
            throw DataStoreException.convert(ex);
        }
        whatIfScenarioUpdateListeners.fire(whatIfScenarioDescriptor);
    }

    public void touchWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor) throws DataStoreException {
        // Only saved descriptors can be touched, because the new expiry is written through
        // updateExpiryTime to an existing row.
        Arguments.require.notNull(whatIfScenarioDescriptor)
                .isTrue(whatIfScenarioDescriptor.isSaved());
        // Uses VirtualTime, whereas the add methods compute expiry from System.currentTimeMillis.
        long time = VirtualTime.currentTimeMillis();
        // extend the expiry time to at least 11 days from now
        long newExpiryTime = Math.max(whatIfScenarioDescriptor.getExpiryTime(),
                time + 950400000L);
        // Because the maximum is taken, the expiry never moves earlier: an expiry 20 days ahead
        // stays as it is, while one 2 days ahead becomes now + 11 days.
        if (newExpiryTime < whatIfScenarioDescriptor.getExpiryTime())
            return;
        whatIfScenarioDescriptor.setExpiryTime(newExpiryTime);
        try {
            storage.updateExpiryTime(new WhatIfScenarioDescriptor[]{ whatIfScenarioDescriptor });
        }
        catch (Exception ex) {
            throw DataStoreException.convert(ex);
        }
        whatIfScenarioUpdateListeners.fire(whatIfScenarioDescriptor);
    }

    public boolean containsUserDefinedIdIgnoreCase(String userDefinedId) {
        return getByUserDefinedIdIgnoreCase(userDefinedId) != null;
    }

    public boolean detectDeleted(boolean allcids, boolean allpending) throws DataStoreException {
        boolean complete;
        try (AutoLock ignored = detectDeletedLock.lock()) {
            // Every descriptor starts unavailable, and storage.forEach then marks each one it
            // still finds as available, with allcids and allpending passed through.
            set.forEach(WhatIfScenarioDescriptor::markUnavailable);
            complete = storage.forEach(this,
                    descriptor -> descriptor.markAvailable(),
                    allcids, allpending);
            // Descriptors still unavailable are marked deleted but stay in the set; the pending
            // flag tells removeDeletedFromMemory there is work to do.
            if (CollectionUtils.forEachNot(this, WhatIfScenarioDescriptor::isAvailable, WhatIfScenarioDescriptor::markDeleted))
                deletionsPending.set(true);
        }
        catch (Exception ex) {
            throw DataStoreException.convert(ex);
        }
        // Returns the flag from storage.forEach unchanged.
        return complete;
    }

    void removeDeletedFromMemory() {
        // getAndSet clears the flag atomically, so for one detectDeleted result only one of
        // several concurrent callers performs the sweep.
        if (!deletionsPending.getAndSet(false))
            return;
        //after this method is called: deletion pending descriptors remain in common state
        for (Iterator<WhatIfScenarioDescriptor> it = iterator(); it.hasNext(); ) {
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = it.next();
            if (!whatIfScenarioDescriptor.isDeleted())
                continue;
            // Removes through the set's own iterator, then notifies the removed listeners one
            // descriptor at a time.
            it.remove(); //remove from descriptors
            whatIfScenarioRemovedListener.fire(whatIfScenarioDescriptor);
        }
    }

    public void remove(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        // Descriptors without a WhatIf are refused with an error log and left untouched.
        if (whatIfScenarioDescriptor.getWhatIf() == null) {
            log.error("This method should only be used by the new what-ifs!");
            return;
        }
        // Children of the removed descriptor are reattached to its own parent: removing B from
        // A→B→C makes C a child of A, both in the parent id field and in C's WhatIf copy. This
        // only happens when the removed descriptor has a parent, and only visible children are
        // found.
        if (whatIfScenarioDescriptor.getParentWhatIfId() != null) {
            // prevent broken parent references
            for (WhatIfScenarioDescriptor whatIfChild : getForWhatIfForParentId(whatIfScenarioDescriptor.getGeneratedId())) {
                whatIfChild.setParentWhatIfId(whatIfScenarioDescriptor.getParentWhatIfId());
                whatIfChild.setWhatIf(whatIfChild.getWhatIf().createCopyNewParentId(whatIfScenarioDescriptor.getParentWhatIfId()));
                try {
                    update(whatIfChild);
                }
                catch (DataStoreException ex) {
                    // A failed child update is logged and the removal goes on.
                    log.error(ex);
                }
            }
        }
        // The descriptor leaves the set and is marked deleted before storage is told; a storage
        // failure is only logged, so memory and listeners treat it as removed anyway.
        set.remove(whatIfScenarioDescriptor);
        whatIfScenarioDescriptor.markDeleted();
        try {
            storage.markPendingDeletion(new WhatIfScenarioDescriptor[] { whatIfScenarioDescriptor });
        }
        catch (Exception ex) {
            log.error(ex);
        }
        whatIfScenarioRemovedListener.fire(whatIfScenarioDescriptor);
    }

    public void removeByUserDefinedIdIgnoreCase(String userDefinedId) {
        ArrayBuilder<WhatIfScenarioDescriptor> builder = WhatIfScenarioDescriptor.clasz.newArrayBuilder();
        // Collects every descriptor in the userDefinedId bucket whose user-defined id matches
        // ignoring case, visible or not.
        set.getAll(WhatIfScenarioDescriptor.calculateHashCode(userDefinedId, 0),
                whatIfScenarioDescriptor -> whatIfScenarioDescriptor.getUserDefinedId().equalsIgnoreCase(userDefinedId),
                builder);
        WhatIfScenarioDescriptor[] whatIfScenarioDescriptors = builder.build();
        for (WhatIfScenarioDescriptor whatIfScenarioDescriptor : whatIfScenarioDescriptors) {
            whatIfScenarioDescriptor.hide();
            // Unsaved descriptors have no storage row, so they are only dropped from memory and no
            // removed listener fires; saved ones stay in the set, hidden, while storage marks them
            // pending deletion and the removed listeners fire.
            if (!whatIfScenarioDescriptor.isSaved()) {
                set.remove(whatIfScenarioDescriptor);
                whatIfScenarioDescriptor.markDeleted();
            }
            else {
                try {
                    storage.markPendingDeletion(new WhatIfScenarioDescriptor[] { whatIfScenarioDescriptor });
                }
                catch (Exception ex) {
                    log.error(ex);
                }
                whatIfScenarioRemovedListener.fire(whatIfScenarioDescriptor);
            }
        }
    }

    public Iterator<WhatIfScenarioDescriptor> iterator() {
        return set.iterator();
    }

    public WhatIfScenarioDescriptor[] getSorted() {
        // Sorts a copy by the descriptors' natural order, so the set itself is not reordered.
        WhatIfScenarioDescriptor[] array = WhatIfScenarioDescriptor.clasz.newArrayFrom(set);
        Arrays.sort(array);
        return array;
    }

    public void addWhatIfScenarioRemovedListener(Object owner, Listener<WhatIfScenarioDescriptor> listener) {
        whatIfScenarioRemovedListener.add(owner, listener);
    }

    public void addWhatIfScenarioRefreshListener(Object owner, Listener<WhatIfScenarioDescriptor> listener) {
        whatIfScenarioRefreshListener.add(owner, listener);
    }

    public void addWhatIfScenarioAddListener(Object owner, Listener<WhatIfScenarioDescriptor> listener) {
        whatIfScenarioAddListeners.add(owner, listener);
    }

    public void addWhatIfScenarioUpdateListener(Object owner, Listener<WhatIfScenarioDescriptor> listener) {
        whatIfScenarioUpdateListeners.add(owner, listener);
    }

    public long getMemorySize() {
        // An instance that MemorySizeUtils reports as already counted adds 0, so a collection
        // reached twice is not summed twice.
        if(MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        long size = clasz.getShallowMemorySize();
        size += set.getShallowMemUsage();
        // Adds each descriptor's own size on top of the shallow sizes of this object and the set.
        for (WhatIfScenarioDescriptor whatIfScenarioDescriptor : set) {
            size += whatIfScenarioDescriptor.getMemorySize();
        }
        return size;
    }

    public Clasz<WhatIfScenarioDescriptor> getElementClasz() {
        return WhatIfScenarioDescriptor.clasz;
    }
}
