/*
 * Keeps an in-memory set of modifier descriptors in step with a storage and notifies change
 * listeners when that set or its entries change. New descriptors are copied from a template, given
 * an id and an expiry time, and written to storage before they enter the set. refresh merges what
 * a storage scan returns into the held descriptors, while
 * updateExpiryTimesAndRemoveDeletedFromMemory copies expiry times back from storage and drops
 * descriptors the storage no longer has. add and the update methods write to storage while holding
 * the lock on this instance, which createId also takes.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeUtils;

public final class ModifierDescriptors implements Iterable<ModifierDescriptor>, CollectionMemorySizeProvider
{
    /**
     * Computed once for the class and used as the base figure in getMemorySize.
     */
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(ModifierDescriptors.class);

    private final ModifierDescriptorsStorage storage;

    private final SystemActivityDescriptors systemActivityDescriptors;
    private final WhatIfScenarioDescriptors whatIfScenarioDescriptors;
    /**
     * Lookups go by the hash from ModifierDescriptor.calculateHashCode, so descriptors for the
     * same system activity and modifier id meet in the same bucket.
     */
    private final ConcurrentEntrySet<ModifierDescriptor> set = new ConcurrentEntrySet<ModifierDescriptor>();

    /**
     * Next id that createId hands out, valid for the system activity descriptor cached in the
     * field below.
     */
    private int newIntId = 0;
    private SystemActivityDescriptor newIntIdSystemActivityDescriptor = null;
    /**
     * Added to the rounded current virtual time when add is given Long.MIN_VALUE as its custom
     * span.
     */
    private final long defaultExpiryTimeSpanMillis;

    private final Listeners<ModifierDescriptors> changeListeners;


    public ModifierDescriptors(ModifierDescriptorsStorage storage, SystemActivityDescriptors systemActivityDescriptors,
                               WhatIfScenarioDescriptors whatIfScenarioDescriptors, long expiryTimeSpanMillis,
                               ListenersFactory listenersFactory)
    {
        Arguments.require.notNull(storage)
               .notNull(systemActivityDescriptors)
               .notNull(whatIfScenarioDescriptors);
        this.storage = storage;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.whatIfScenarioDescriptors = whatIfScenarioDescriptors;
        defaultExpiryTimeSpanMillis = expiryTimeSpanMillis;
        this.changeListeners = listenersFactory.create();
    }

    void delete(ModifierDescriptor[] descriptors)
    {
        // An empty array returns before the argument checks, so nothing is validated or written.
        if(descriptors.length == 0) return;
        Arguments.require.
            notNullAndNotSameForEach(ModifierDescriptor.NONE, descriptors)
            .notForEach(ModifierDescriptor::isTemplate, descriptors);
        // Each descriptor is marked deleted and dropped from memory before the storage delete.
        for(ModifierDescriptor modifierDescriptor : descriptors)
        {
            modifierDescriptor.markDeleted();
            set.remove(modifierDescriptor);
        }
        storage.delete(descriptors);
    }


    /**
     * Linear scan over the whole set; the result is an empty array when no descriptor matches.
     */
    public ModifierDescriptor[] getBySynchLevel(int synchLevel)
    {
        List<ModifierDescriptor> res = new ArrayList<>();
        for(ModifierDescriptor descriptor : this)
        {
            if(descriptor.getSynchLevel() != synchLevel) continue;
            res.add(descriptor);
        }
        return res.toArray(new ModifierDescriptor[res.size()]);
    }

    void refresh() throws DataStoreException
    {
        ModifierDescriptor[] modifierDescriptors = storage.continueScan(systemActivityDescriptors, whatIfScenarioDescriptors);

        boolean changed = false;
        set.ensureCapacity(modifierDescriptors.length);
        for(ModifierDescriptor modifier : modifierDescriptors)
        {
            // addValue returns the instance now held, so getting the scanned object itself back
            // means it was not held before.
            ModifierDescriptor existing = set.addValue(modifier);

            if(existing == modifier)
            {
                changed = true;
                // this is first time in catched model. Merging is not neccessary!
            }
            else
            {
                // A scanned level of 97 leaves the existing descriptor untouched.
                if(modifier.getSynchLevel() == 97) continue;
                // Example: existing at 98 and scanned at 5 gives existing level 5.
                if(modifier.getSynchLevel() == 5 && existing.getSynchLevel() == 98)
                {
                    ModifierDescriptor.setSynchLevel(new ModifierDescriptor[]{existing}, 5);
                    changed = true;
                }
                if(!modifier.isVisible() && existing.isVisible())
                {
                    ModifierDescriptor.setVisible(new ModifierDescriptor[]{existing}, false);
                    changed = true;
                }
                // Runs after visibility was copied, so a hidden scanned descriptor at level 5 also
                // lifts an existing one from 97 to 5.
                if(!modifier.isVisible() && modifier.getSynchLevel() == 5
                    && existing.getSynchLevel() == 97)
                {
                    ModifierDescriptor.setSynchLevel(new ModifierDescriptor[]{existing}, 5);
                    changed = true;
                }
            }
        }

        // ORed in so listeners fire at most once, whether the change came from the scan or from
        // this removal.
        changed |= storage.removeDeletedUncommitted(this, systemActivityDescriptors);

        if(changed) changeListeners.fire(this);
    }

    public int size()
    {
        return set.size();
    }

    @Override
    public Iterator<ModifierDescriptor> iterator()
    {
        return set.iterator();
    }

    public ModifierDescriptor get(final SystemActivityDescriptor systemActivityDescriptor, final int modifierId)
    {
        // The hash narrows the search and appliesTo settles collisions between different activity
        // and id pairs.
        return set.get(ModifierDescriptor.calculateHashCode(systemActivityDescriptor, modifierId), candidate -> candidate.appliesTo(systemActivityDescriptor, modifierId));
    }

    public ModifierDescriptor add(SystemActivityDescriptor systemActivityDescriptor, int synchLevel, ModifierDescriptor template, long customExpiryTimeSpanMillis)
        throws DataStoreException
    {
        Arguments.require
            .notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
            .notEquals(97, synchLevel)
            .notNullAndNotSame(ModifierDescriptor.NONE, template)
            .isTrue(template.isTemplate())
            .notEquals(Long.MIN_VALUE, template.getValidTime())
            .not(template.getValidTime() != Long.MAX_VALUE
                 && !storage.getSupportedTimeStampPeriod().contains(template.getValidTime()));

        // The id comes from createId, and the explicit-id overload then repeats the same argument
        // checks.
        final int id = createId(systemActivityDescriptor);
        return add(id, systemActivityDescriptor, synchLevel, template, customExpiryTimeSpanMillis);
    }

    public ModifierDescriptor add(int modifierId, SystemActivityDescriptor systemActivityDescriptor, int synchLevel, ModifierDescriptor template, long customExpiryTimeSpanMillis)
        throws DataStoreException
    {
        // A valid time of Long.MIN_VALUE is rejected, Long.MAX_VALUE passes even outside the
        // storage's supported period, and any other value must lie inside that period.
        Arguments.require
            .notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
            .notEquals(97, synchLevel)
            .notNullAndNotSame(ModifierDescriptor.NONE, template)
            .isTrue(template.isTemplate())
            .notEquals(Long.MIN_VALUE, template.getValidTime())
            .not(template.getValidTime() != Long.MAX_VALUE
                 && !storage.getSupportedTimeStampPeriod().contains(template.getValidTime()));

        // With Long.MIN_VALUE as the custom span the default span is added; otherwise the custom
        // span is, so 3,600,000 expires one hour after the rounded current time.
        long calculatedExpiryTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
        if(customExpiryTimeSpanMillis == Long.MIN_VALUE)
            calculatedExpiryTime += defaultExpiryTimeSpanMillis;
        else
            calculatedExpiryTime += customExpiryTimeSpanMillis;

        final ModifierDescriptor res = new ModifierDescriptor(
            systemActivityDescriptor, modifierId, synchLevel, calculatedExpiryTime, template);
        new CompoundKey(systemActivityDescriptor, modifierId);
        synchronized(this)
        {
            // Storage is written first; if addAll throws, the set is unchanged and no listener
            // fires.
            storage.addAll(new ModifierDescriptor[]{res});
        }
        set.addNew(res);
        changeListeners.fire(this);
        return res;
    }

    /**
     * Example: with held ids 0 and 4 for activity A, the first call for A returns 5, then later
     * calls return 6 and 7 without scanning. Switching to another activity rescans, but the
     * counter is only ever raised, never reset.
     */
    private synchronized int createId(SystemActivityDescriptor systemActivityDescriptor)
    {
        if(newIntIdSystemActivityDescriptor != null && newIntIdSystemActivityDescriptor.equals(systemActivityDescriptor)) return newIntId++;

        newIntIdSystemActivityDescriptor = systemActivityDescriptor;
        for(ModifierDescriptor modifierDescriptor : this)
        {
            if(!modifierDescriptor.getSystemActivityDescriptor().equals(systemActivityDescriptor)) continue;
            if(modifierDescriptor.getModifierId() >= newIntId) newIntId = (modifierDescriptor.getModifierId() + 1);
        }
        return newIntId++;
    }

    public void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int synchLevel) throws DataStoreException
    {
        Arguments.require.notNullAndNotSameForEach(ModifierDescriptor.NONE, modifierDescriptors)
               .notForEach(ModifierDescriptor::isTemplate, modifierDescriptors);
        // Memory is changed before the storage write, so if updateAll throws the held descriptors
        // already carry the new level.
        ModifierDescriptor.setSynchLevel(modifierDescriptors, synchLevel);
        synchronized(this)
        {
            storage.updateAll(modifierDescriptors);
        }
        changeListeners.fire(this);
    }

    /**
     * Works like updateSynchLevel but also sets visibility and fires no change listener.
     */
    public void updateSynchLevelAndVisible(ModifierDescriptor[] modifierDescriptors, int synchLevel, boolean visible) throws DataStoreException
    {
        Arguments.require.notNullAndNotSameForEach(ModifierDescriptor.NONE, modifierDescriptors)
               .notForEach(ModifierDescriptor::isTemplate, modifierDescriptors);
        ModifierDescriptor.setSynchLevel(modifierDescriptors, synchLevel);
        ModifierDescriptor.setVisible(modifierDescriptors, visible);
        synchronized(this)
        {
            storage.updateAll(modifierDescriptors);
        }
    }

    public void afterStorageReplaced()
    {
        // The held set is emptied before the storage is told it was replaced.
        set.clear();
        storage.afterStorageReplaced();
    }

    public void addChangeListener(Object owner, Listener<ModifierDescriptors> listener)
    {
        changeListeners.add(owner, listener);
    }

    public void fireChangeEvent()
    {
        changeListeners.fire(this);
    }

    public long getMemorySize()
    {
        long res = SHALLOW_MEMORY_SIZE;
        // Adds the set's own overhead, each descriptor's size, and per entry one CompoundKey
        // shallow size plus 16 bytes; ten entries add 160 bytes plus ten CompoundKey sizes.
        res += set.getShallowMemUsage();
        for(ModifierDescriptor modifierDescriptor : set)
        {
            res += modifierDescriptor.getMemorySize();
        }
        res += CompoundKey.SHALLOW_MEMORY_SIZE * set.size();
        res += 8 * 2 * set.size();

        return res;
    }

    public void updateExpiryTimesAndRemoveDeletedFromMemory() throws DataStoreException
    {
        // Clears every new mark first, so only descriptors marked new after this point are spared
        // below.
        set.forEach(ModifierDescriptor::clearNewMark);

        // read expiry times from storage
        Map<ModifierDescriptor,Long> expiryTimes = storage.getExpiryTimes(this, systemActivityDescriptors);

        // set new expiry times and remove from set all that are no longer in the storage
        boolean removed = false;
        Iterator<ModifierDescriptor> iterator = iterator();
        while(iterator.hasNext())
        {
            ModifierDescriptor descriptor = iterator.next();
            Long expiryTime = expiryTimes.get(descriptor);
            // A descriptor without an entry in the map is one the storage no longer holds.
            if(expiryTime == null)
            {
                if(descriptor.isNew()) continue; // newly added descriptors are kept even when not found in the storage
                descriptor.markDeleted();
                // Removal goes through the set's own iterator so the walk continues over the
                // remaining entries.
                iterator.remove();
                removed = true;
            }
            else
            {
                descriptor.setExpiryTimeFromStorage(expiryTime);
            }
        }
        if(removed)
        {
            changeListeners.fire(this);
        }
    }

    /**
     * Returns true at the first uncommitted descriptor; an empty set gives false.
     */
    public boolean containsUncommitted()
    {
        for(ModifierDescriptor descriptor : this)
        {
            if(!descriptor.isCommitted()) return true;
        }
        return false;
    }
}
