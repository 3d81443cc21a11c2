/*
 * Key for the cold state map: a pair of module instance id and group id, both required non-null at
 * construction, with equality and hash taken over the pair.
 */
package nl.ixvodex.fews.system.data.states;

class ColdModuleInstanceStateDescriptor {
    private final String moduleInstanceId;
    private final String groupId;

    /**
     * Zero means not yet computed; a pair that hashes to zero is simply recomputed on each call.
     */
    private transient int cachedHashCode = 0;

    public ColdModuleInstanceStateDescriptor(String moduleInstanceId, String groupId) {
        if (moduleInstanceId == null) throw new IllegalArgumentException ("moduleInstanceId == null");
        if (groupId == null) throw new IllegalArgumentException ("groupId == null");
        this.moduleInstanceId = moduleInstanceId;
        this.groupId = groupId;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equal pairs always share a hash, so this early reject never separates equal keys.
        if (o.hashCode() != hashCode()) {
            return false;
        }
        if (!(o instanceof ColdModuleInstanceStateDescriptor)) {
            return false;
        }

        final ColdModuleInstanceStateDescriptor coldModuleInstanceStateDescriptor = (ColdModuleInstanceStateDescriptor) o;

        if (groupId != null ? !groupId.equals(coldModuleInstanceStateDescriptor.groupId) : coldModuleInstanceStateDescriptor.groupId != null) {
            return false;
        }
        if (moduleInstanceId != null ? !moduleInstanceId.equals(coldModuleInstanceStateDescriptor.moduleInstanceId) : coldModuleInstanceStateDescriptor.moduleInstanceId != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        if (cachedHashCode == 0) {
            int h = moduleInstanceId != null ? moduleInstanceId.hashCode() : 0;
            h = 29 * h + (groupId != null ? groupId.hashCode() : 0);
            cachedHashCode = h;
        }
        return cachedHashCode;
    }

    /**
     * Prints as id and group joined by a colon, e.g. "A:B".
     */
    public String toString() {
        return moduleInstanceId + ":" + groupId;
    }
}
