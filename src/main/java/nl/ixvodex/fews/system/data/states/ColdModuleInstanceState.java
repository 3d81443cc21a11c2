/*
 * Describes one stored cold state by module instance id, group id and modified time, and loads its
 * data on demand by handing itself back to the storage it came from. Equality and hash use those
 * three values but not the storage.
 */
package nl.ixvodex.fews.system.data.states;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;

public class ColdModuleInstanceState {
    private ColdModuleInstanceStatesStorage storage;
    private final String moduleInstanceId;
    private final String groupId;
    private final long modifiedTime;

    /**
     * Zero means not yet computed; transient leaves it out of any serialized form.
     */
    private transient int cachedHashCode = 0;

    public ColdModuleInstanceState(ColdModuleInstanceStatesStorage storage, String moduleInstanceId, String groupId, long modifiedTime) {
        this.storage = storage;
        this.moduleInstanceId = moduleInstanceId;
        this.groupId = groupId;
        this.modifiedTime = modifiedTime;
    }

    /**
     * Each call goes back to the storage; no blob is kept on this object.
     */
    public byte[] getBlob() throws DataStoreException {
        return storage.getBlob(this);
    }

    public boolean appliesTo(ModuleInstanceDescriptor moduleInstanceDescriptor) {
        String id = moduleInstanceDescriptor.getId();
        // Unequal hash codes prove the strings differ, which skips the full comparison in most
        // misses.
        if (moduleInstanceId.hashCode() != id.hashCode()) {
            return false;
        }
        return moduleInstanceId.equals(id);
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String toString() {
        return storage + "; " + moduleInstanceId + ";" + groupId;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ColdModuleInstanceState)) return false;

        final ColdModuleInstanceState coldModuleInstanceState = (ColdModuleInstanceState) o;

        if (modifiedTime != coldModuleInstanceState.modifiedTime) return false;
        if (!groupId.equals(coldModuleInstanceState.groupId)) return false;
        if (!moduleInstanceId.equals(coldModuleInstanceState.moduleInstanceId)) return false;

        return true;
    }

    public int hashCode() {
        if (cachedHashCode == 0) {
            int h = moduleInstanceId.hashCode();
            h = 29 * h + groupId.hashCode();
            // Folds the 64-bit time into an int by XOR of its high and low halves, e.g.
            // 0x1_00000002 gives 1 ^ 2 = 3.
            h = 29 * h + (int)(modifiedTime ^ (modifiedTime >>> 32));
            cachedHashCode = h;
        }
        return cachedHashCode;
    }
}
