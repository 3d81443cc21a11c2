/*
 * Keeps what-if scenario descriptors in memory, in a HashSet that every reading or writing method
 * locks by synchronizing on the set itself. Adds and updates both merge the given descriptors into
 * the set, and a scan returns a snapshot array of the whole set. Expiry updates and deletion marks
 * change nothing, and XML and row-id lookups throw UnsupportedOperationException. forEach does not
 * read the set: it passes the caller's filter and consumer on to CollectionUtils.forEach.
 */
package nl.ixvodex.fews.system.data.memory;

import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenariosStorage;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Consumer;

public final class WhatIfsMem implements WhatIfScenariosStorage {
    /**
     * Equal descriptors are kept once; HashSet.add leaves an existing equal element in place
     * rather than swapping in the new one.
     */
    private final Set<WhatIfScenarioDescriptor> whatIfScenarioDescriptors = new HashSet<>();


    /**
     * Package-private, so instances can only be created from this package.
     */
    WhatIfsMem() {
    }

    @Override
    public WhatIfScenarioDescriptor[] continueScan(final long fromRowId, final boolean includeExpired) {
        // The lock keeps the copy from seeing a half-done addAll; fromRowId and includeExpired are
        // ignored, so each call returns every stored descriptor.
        synchronized (whatIfScenarioDescriptors) {
            return WhatIfScenarioDescriptor.clasz.newArrayFrom(whatIfScenarioDescriptors);
        }
    }

    @Override
    public void addAll(final WhatIfScenarioDescriptor[] addWhatIfScenarioDescriptors) {
        // A null array is rejected before the lock is taken.
        Arguments.require.notNull(addWhatIfScenarioDescriptors);
        synchronized (whatIfScenarioDescriptors) {
            whatIfScenarioDescriptors.addAll(Arrays.asList(addWhatIfScenarioDescriptors));
        }
    }

    @Override
    public void updateAll(final WhatIfScenarioDescriptor[] addWhatIfScenarioDescriptors) {
        synchronized (whatIfScenarioDescriptors) {
            // Same merge as addAll: a descriptor equal to one already stored does not replace it.
            whatIfScenarioDescriptors.addAll(Arrays.asList(addWhatIfScenarioDescriptors));
        }
    }

    @Override
    public void updateExpiryTime(WhatIfScenarioDescriptor[] newWhatIfScenarioDescriptors) {

    }

    @Override
    public void markPendingDeletion(WhatIfScenarioDescriptor[] whatIfScenarioDescriptors) {

    }

    @Override
    public Reader getXml(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getRowId(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean forEach(final WhatIfScenarioDescriptors filter,
                           final Consumer<WhatIfScenarioDescriptor, Exception> consumer,
                           boolean includeDeleted, boolean includePendingDeletion) throws Exception {
        // Always reports true to the caller.
        CollectionUtils.forEach(filter, consumer);
        return true;
    }
}
