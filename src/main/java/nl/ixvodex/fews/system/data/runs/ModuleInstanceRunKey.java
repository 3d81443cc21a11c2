/*
 * Immutable key pairing a task run id with a module instance run id; the constructor rejects null
 * ids, and equality and hashing use both ids, so keys fit in hash maps and sets.
 */
package nl.ixvodex.fews.system.data.runs;

public class ModuleInstanceRunKey {
    private final String taskRunId;
    private final String moduleInstanceRunId;
    /**
     * Cached hash where zero means not yet computed, so a pair whose real hash is zero gets
     * recomputed on every call.
     */
    private transient int result = 0;

    public ModuleInstanceRunKey(String taskRunId, String moduleInstanceRunId) {
        if(taskRunId==null)
            throw new NullPointerException("Argument 'taskRunId' missing");
        if(moduleInstanceRunId==null)
            throw new NullPointerException("Argument 'moduleInstanceRunId' missing");
        this.taskRunId = taskRunId;
        this.moduleInstanceRunId = moduleInstanceRunId;
    }


    public boolean equals(Object o) {
        if(this==o) return true;

        if(o==null) return false;

        // The cheap cached-hash check rejects most non-matching keys before any string comparison.
        if(hashCode() != o.hashCode()) return false;

        if (!(o instanceof ModuleInstanceRunKey)) return false;

        ModuleInstanceRunKey stateKey = (ModuleInstanceRunKey) o;
        if (!moduleInstanceRunId.equals(stateKey.moduleInstanceRunId)) return false;
        if (!taskRunId.equals(stateKey.taskRunId)) return false;

        return true;
    }


    public int hashCode() {
        if(result==0) {
            int h = taskRunId.hashCode();
            // Multiplying by 29 makes the hash depend on order, so swapping the two ids usually
            // changes it.
            h = 29*h + moduleInstanceRunId.hashCode();
            result = h;
        }
        return result;
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    public String getModuleInstanceRunId() {
        return moduleInstanceRunId;
    }


}
