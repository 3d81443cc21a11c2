/*
 * Keeps what-if scenario descriptors in memory in a HashSet, and every read or write of that set
 * synchronizes on the set itself. continueScan returns a snapshot of everything stored and ignores
 * its arguments. addAll and updateAll both add to the set, so a descriptor equal to one already
 * stored leaves the stored instance in place, because HashSet.add does not replace existing
 * elements. forEach walks the descriptors passed in, not the stored ones.
 */
package nl.ixvodex.fews.system.data.memory;

import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenariosStorage;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Consumer;

public final class WhatIfsMem implements WhatIfScenariosStorage  {
    /**
     * Acts both as the data and as the lock object for every access.
     */
    private final Set<WhatIfScenarioDescriptor> whatIfScenarioDescriptors = new HashSet<>();


    /**
     * Package-private, so instances can only be created from within the memory package.
     */
    WhatIfsMem() {
    }


    @Override
    public WhatIfScenarioDescriptor[] continueScan(final SystemActivityDescriptors systemActivityDescriptors,
                                                   final long timeout,
                                                   final boolean readAll) {
        // The copy is made while holding the lock, so the returned array is not affected by later
        // adds.
        synchronized (whatIfScenarioDescriptors) {
            return WhatIfScenarioDescriptor.clasz.newArrayFrom(whatIfScenarioDescriptors);
        }
    }


    @Override
    public void addAll(final WhatIfScenarioDescriptor[] whatIfScenarioDescriptors) {
        // A null array is rejected here before the lock is taken.
        Arguments.require.notNull(whatIfScenarioDescriptors);
        synchronized (this.whatIfScenarioDescriptors) {
            this.whatIfScenarioDescriptors.addAll(Arrays.asList(whatIfScenarioDescriptors));
        }
    }


    @Override
    public void updateAll(final WhatIfScenarioDescriptor[] whatIfScenarioDescriptors) {
        // Behaves like addAll: descriptors not yet present are added, equal ones already stored
        // are kept as they were.
        synchronized (this.whatIfScenarioDescriptors) {
            this.whatIfScenarioDescriptors.addAll(Arrays.asList(whatIfScenarioDescriptors));
        }
    }

    @Override
    public void updateExpiryTime(final WhatIfScenarioDescriptor[] whatIfScenarioDescriptors) throws Exception {
    }

    @Override
    public void markPendingDeletion(final WhatIfScenarioDescriptor[] whatIfScenarioDescriptors) {

    }

    @Override
    public Reader getXml(final WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        throw new UnsupportedOperationException();
    }

    /**
     * Hands each of the given descriptors to the consumer; returns true unless the consumer
     * throws, in which case the exception propagates.
     */
    @Override
    public boolean forEach(final WhatIfScenarioDescriptors descriptors,
                           final Consumer<WhatIfScenarioDescriptor, Exception> consumer,
                           final boolean unused1,
                           final boolean unused2) throws Exception {
        CollectionUtils.forEach(descriptors, consumer);
        return true;
    }
}
