/*
 * Keeps system activity descriptors in a list: continueScan returns all of them in add order each
 * time, addAll appends without checking for duplicates, and delete removes one equal entry.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorsStorage;

class SystemActivitiesMem implements SystemActivityDescriptorsStorage {
    private List<SystemActivityDescriptor> list = new ArrayList<SystemActivityDescriptor>();

    public SystemActivityDescriptor[] continueScan() throws DataStoreException {
        return list.toArray(new SystemActivityDescriptor[list.size()]);
    }

    public void addAll(SystemActivityDescriptor[] systemActivityDescriptors) throws DataStoreException {
        list.addAll(Arrays.asList(systemActivityDescriptors));
    }

    public void delete(SystemActivityDescriptor systemActivityDescriptor) {
        // List.remove(Object) drops only the first entry equal to the argument; a descriptor not
        // in the list leaves it unchanged.
        list.remove(systemActivityDescriptor);
    }

    /**
     * Does nothing, since delete already takes the descriptor out of the list directly.
     */
    public void removeDeletedFromMemory(SystemActivityDescriptors systemActivityDescriptor) {
    }
}
