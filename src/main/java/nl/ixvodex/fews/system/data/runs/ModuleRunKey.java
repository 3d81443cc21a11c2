/*
 * Identifies one module instance run by pairing a task run descriptor with a module instance id,
 * for use as an equality-based key. Both constructors reject null, and the descriptor form takes
 * its id from getId(). The fields are final, so equals and the cached hash stay consistent for the
 * object's lifetime.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;

public class ModuleRunKey {
    private final TaskRunDescriptor taskRunDescriptor;
    private final String moduleInstanceId;
    /**
     * Zero means not yet computed, so a hash that really comes out as zero is recomputed on every
     * call.
     */
    private transient int cachedHashCode = 0;

    public ModuleRunKey(final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if (taskRunDescriptor == null) {
            throw new NullPointerException("argument taskRunDescriptor");
        }
        if (moduleInstanceDescriptor == null) {
            throw new NullPointerException("argument moduleInstanceDescriptor");
        }

        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceId = moduleInstanceDescriptor.getId();
    }

    public ModuleRunKey(final TaskRunDescriptor taskRunDescriptor, final String moduleInstanceId) {
        if (taskRunDescriptor == null) {
            throw new NullPointerException("argument taskRunDescriptor");
        }
        if (moduleInstanceId == null) {
            throw new NullPointerException("argument moduleInstanceId");
        }

        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceId = moduleInstanceId;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Unequal hashes rule out equality cheaply before the field comparisons. This relies on
        // TaskRunDescriptor keeping its hashCode consistent with its equals.
        if (o == null || this.hashCode() != o.hashCode()) return false;
        if (!(o instanceof ModuleRunKey)) return false;

        final ModuleRunKey moduleRunKey = (ModuleRunKey) o;

        if (!taskRunDescriptor.equals(moduleRunKey.taskRunDescriptor)) return false;
        if (!moduleInstanceId.equals(moduleRunKey.moduleInstanceId)) return false;

        return true;
    }

    public int hashCode() {
        if (cachedHashCode == 0) {
            int h = taskRunDescriptor.hashCode();
            // For example, a descriptor hash of 1 and an id hash of 2 give 29 * 1 + 2 = 31.
            h = 29 * h + moduleInstanceId.hashCode();
            cachedHashCode = h;
        }
        return cachedHashCode;
    }

    public String toString() {
        return taskRunDescriptor + ":" + moduleInstanceId;
    }
}
