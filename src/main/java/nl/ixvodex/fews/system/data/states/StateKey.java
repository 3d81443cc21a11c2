/*
 * Immutable key pairing a task run id with a state id, both required, with equality on both
 * strings and a hash code that is computed once and cached.
 */
package nl.ixvodex.fews.system.data.states;

/**
 * Composite key of a task run id and a state id.
 */

public class StateKey {
    private final String taskRunId;
    private final String stateId;
    /**
     * Zero means not yet computed; a key whose real hash is 0 is recomputed on each call, with the
     * same result.
     */
    private transient int cachedHashCode = 0;

    public StateKey(String taskRunId, String stateId) {
        if (taskRunId == null) {
            throw new NullPointerException("Argument 'taskRunId' missing");
        }
        if (stateId == null) {
            throw new NullPointerException("Argument 'stateId' missing");
        }
        this.taskRunId = taskRunId;
        this.stateId = stateId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Comparing the cached hash codes first rejects most unequal keys before any string
        // comparison.
        if (hashCode() != o.hashCode()) {
            return false;
        }
        if (!(o instanceof StateKey)) {
            return false;
        }
        final StateKey stateKey = (StateKey) o;

        if (!stateId.equals(stateKey.stateId)) {
            return false;
        }
        if (!taskRunId.equals(stateKey.taskRunId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (cachedHashCode == 0) {
            int h = taskRunId.hashCode();
            // Example: task run id "a" (hash 97) and state id "b" (hash 98) give 29 * 97 + 98 =
            // 2911.
            h = 29 * h + stateId.hashCode();
            cachedHashCode = h;
        }
        return cachedHashCode;
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    public String getStateId() {
        return stateId;
    }
}
