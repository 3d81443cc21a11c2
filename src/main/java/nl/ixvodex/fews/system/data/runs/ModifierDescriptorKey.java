/*
 * Immutable key pairing a task run id with a modifier id for hash-based lookups. The hash is 29
 * times the task run id's hash plus the modifier id, computed lazily and cached in a transient
 * field where 0 means not computed yet. equals compares the hashes first, then the modifier id and
 * the task run id.
 */
package nl.ixvodex.fews.system.data.runs;

public class ModifierDescriptorKey {
    private final String taskRunId;
    private final int modifierId;

    private transient int result = 0;

    public ModifierDescriptorKey(final String taskRunId, final int modifierId) {
        // Rejecting a null task run id up front lets hashCode and equals use it without checks.
        if (taskRunId == null) throw new NullPointerException("Argument 'taskRunId' missing");
        this.taskRunId = taskRunId;
        this.modifierId = modifierId;
    }

    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (hashCode() != o.hashCode()) {
            return false;
        }

        if (!(o instanceof ModifierDescriptorKey)) {
            return false;
        }

        final ModifierDescriptorKey stateKey = (ModifierDescriptorKey) o;

        if (modifierId != stateKey.modifierId) {
            return false;
        }
        if (!taskRunId.equals(stateKey.taskRunId)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        if (result == 0) {
            int h = taskRunId.hashCode();
            h = 29 * h + modifierId;
            result = h;
        }
        return result;
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    public int getModifierId() {
        return modifierId;
    }
}
