/*
 * Identifies one run of a module instance, or of a prefixed group, inside a task run, optionally
 * for a non-main ensemble, and links it to the run it follows. The first public constructor builds
 * a new, unsaved descriptor stamped with the current time and checks that it chains correctly to
 * the given previous descriptor. The second rebuilds a saved descriptor from a given creation
 * time, and its previous descriptor stays null until initPreviousModuleInstanceRunDescriptor sets
 * it once. Equality and hashing use only the task run, the id and the ensemble. Current-state
 * queries and changes are passed to the Currents object given at construction.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Comparator;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.TextUtils;

public final class ModuleInstanceRunDescriptor implements Expirable, TaskRunDescriptorProvider {
    public static final ModuleInstanceRunDescriptor[] EMPTY_ARRAY = new ModuleInstanceRunDescriptor[0];

    /**
     * Order depends only on the two task runs; module id and ensemble are not considered, so
     * descriptors of one task run are ordered by that task run alone.
     */
    public static final Comparator<ModuleInstanceRunDescriptor> NEW_TO_OLD_COMPARATOR = new Comparator<ModuleInstanceRunDescriptor>() {
        public int compare(ModuleInstanceRunDescriptor o1, ModuleInstanceRunDescriptor o2) {
            return TaskRunDescriptor.NEW_TO_OLD_COMPARATOR.compare(o1.getTaskRunDescriptor(), o2.getTaskRunDescriptor());
        }
    };

    /**
     * Sentinel built by the private constructor: NONE task run, id "none", creation time
     * Long.MIN_VALUE and no Currents, so every current-state method on it throws
     * UnsupportedOperationException.
     */
    public static final ModuleInstanceRunDescriptor NONE = new ModuleInstanceRunDescriptor();

    /**
     * Null for NONE and for any descriptor built with null; isCurrent, makeCurrent, clearCurrent
     * and makeTemporaryLocalCurrent then throw.
     */
    private Currents currents = null;

    private final TaskRunDescriptor taskRunDescriptor;
    private final String moduleInstanceIdOrPrefixedGroupId;
    private final String ensembleId;
    private final TaskRunDescriptor previousTaskRunDescriptor;
    /**
     * Not final because the restoring constructor leaves it null and
     * initPreviousModuleInstanceRunDescriptor fills it in later.
     */
    private ModuleInstanceRunDescriptor previousModuleInstanceRunDescriptor;
    private final long creationTime;
    private boolean temporary;
    private boolean saved;
    /**
     * Cached result of hashCode; 0 means not yet computed.
     */
    private transient int hashCode = 0;

    private ModuleInstanceRunDescriptor() {
        this.taskRunDescriptor = TaskRunDescriptor.NONE;
        this.moduleInstanceIdOrPrefixedGroupId = "none";
        this.ensembleId = null;
        // NONE's previous run is NONE itself, so following the chain from NONE never gives null.
        this.previousModuleInstanceRunDescriptor = this;
        this.previousTaskRunDescriptor = TaskRunDescriptor.NONE;
        this.creationTime = Long.MIN_VALUE;
        temporary = false;
        saved = false;
    }

    public ModuleInstanceRunDescriptor(TaskRunDescriptor taskRunDescriptor,
                                       String moduleInstanceIdOrPrefixedGroupId,
                                       String ensembleId,
                                       TaskRunDescriptor previousTaskRunDescriptor,
                                       ModuleInstanceRunDescriptor previousModuleInstanceRunDescriptor,
                                       Currents currents) {
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
        if (taskRunDescriptor.isDummy()) throw new IllegalArgumentException("taskRunDescriptor.isDummy()");
        // The main ensemble is always stored as null; hashCode and the appliesTo methods rely on
        // this, so "main" and null would otherwise be treated as different ensembles.
        if (TextUtils.equals(ensembleId, "main")) throw new IllegalArgumentException("use null instead of main");
        // Identity check: a run cannot be its own predecessor.
        if (previousTaskRunDescriptor == taskRunDescriptor) throw new IllegalArgumentException("previousTaskRunDescriptor == taskRunDescriptor");
        if (moduleInstanceIdOrPrefixedGroupId == null) throw new IllegalArgumentException("moduleInstanceIdOrPrefixedGroupId == null");
        if (previousModuleInstanceRunDescriptor == null) throw new IllegalArgumentException("previousModuleInstanceRunDescriptor == null");
        // A real previous descriptor must share this id and ensemble, and its task run must be the
        // same object as previousTaskRunDescriptor. A null previousTaskRunDescriptor therefore
        // passes only when the previous descriptor is NONE.
        if (previousModuleInstanceRunDescriptor != NONE && !TextUtils.equals(previousModuleInstanceRunDescriptor.moduleInstanceIdOrPrefixedGroupId, moduleInstanceIdOrPrefixedGroupId)) throw new IllegalArgumentException("!TextUtils.equals(previousModuleInstanceRunDescriptor.moduleInstanceIdOrPrefixedGroupId, moduleInstanceIdOrPrefixedGroupId)");
        if (previousModuleInstanceRunDescriptor != NONE && !TextUtils.equals(previousModuleInstanceRunDescriptor.ensembleId,  ensembleId)) throw new IllegalArgumentException("!TextUtils.equals(previousModuleInstanceRunDescriptor.ensembleId,  ensembleId)");
        if (previousModuleInstanceRunDescriptor != NONE && previousModuleInstanceRunDescriptor.taskRunDescriptor != previousTaskRunDescriptor) throw new IllegalArgumentException("previousModuleInstanceRunDescriptor.getTaskRunDescriptor() != previousTaskRunDescriptor");

        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceIdOrPrefixedGroupId = moduleInstanceIdOrPrefixedGroupId;
        this.ensembleId = ensembleId;
        this.previousModuleInstanceRunDescriptor = previousModuleInstanceRunDescriptor;
        this.previousTaskRunDescriptor = previousTaskRunDescriptor;

        // Rounded to whole seconds so that the value meets the check in the restoring constructor
        // when it is later passed back in.
        this.creationTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());

        this.currents = currents;
        temporary = false;
        // A new descriptor starts unsaved; markSaved sets the flag later.
        saved = false;
    }

    public ModuleInstanceRunDescriptor(TaskRunDescriptor taskRunDescriptor,
                                       String moduleInstanceIdOrPrefixedGroupId,
                                       String ensembleId,
                                       TaskRunDescriptor previousTaskRunDescriptor,
                                       long creationTime,
                                       Currents currents) {
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (moduleInstanceIdOrPrefixedGroupId == null) throw new IllegalArgumentException("moduleInstanceIdOrPrefixedGroupId == null");
        if (previousTaskRunDescriptor == null) throw new IllegalArgumentException("previousTaskRunDescriptor == null");
        if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
        if (taskRunDescriptor.isDummy()) throw new IllegalArgumentException("taskRunDescriptor.isDummy()");
        if (previousTaskRunDescriptor == taskRunDescriptor) throw new IllegalArgumentException("previousTaskRunDescriptor == taskRunDescriptor");
        // The value must be a whole number of seconds in milliseconds: 12000 passes, while 12500
        // and -1500 give a nonzero remainder and are rejected.
        if (creationTime % 1000 != 0) throw new IllegalArgumentException("creationTime not rounded to whole seconds");

        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceIdOrPrefixedGroupId = moduleInstanceIdOrPrefixedGroupId;
        this.ensembleId = ensembleId;
        this.previousTaskRunDescriptor = previousTaskRunDescriptor;
        this.previousModuleInstanceRunDescriptor = null; // initialised later by initPreviousModuleInstanceRunDescriptor.
        this.creationTime = creationTime;

        this.currents = currents;

        temporary = false;
        // Unlike the other public constructor, this one starts with saved set to true.
        saved = true;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    /**
     * The module instance id; for a run of a module instance group this is the prefixed group id.
     */
    public String getModuleInstanceId() {
        return moduleInstanceIdOrPrefixedGroupId;
    }

    public String getModuleInstanceIdOrPrefixedGroupId() {
        return moduleInstanceIdOrPrefixedGroupId;
    }

    public String getEnsembleId() {
        return ensembleId;
    }

    public boolean appliesTo(final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) {
        // Ensemble.ONLY_MAIN is turned into the null main ensemble; any other ensemble is matched
        // by its id, so ensemble must not be null.
        return appliesTo(moduleInstanceDescriptor, ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId());
    }

    public boolean appliesTo(final ModuleInstanceDescriptor moduleInstanceDescriptor, final String ensembleId) {
        if (TextUtils.equals(ensembleId, "main")) throw new IllegalArgumentException("use null instead of main");
        // Matches only when both the id and the ensemble are equal to this descriptor's.
        if (!TextUtils.equals(moduleInstanceIdOrPrefixedGroupId, moduleInstanceDescriptor.getIdOrPrefixedGroupId())) return false;
        if (!TextUtils.equals(this.ensembleId, ensembleId)) return false;
        return true;
    }

    public boolean appliesTo(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, String ensembleId) {
        if (TextUtils.equals(ensembleId, "main")) throw new IllegalArgumentException("use null instead of main");
        // Adds a task run match to the check of the two-argument overload; this.taskRunDescriptor
        // is never null for descriptors from the public constructors.
        if (!this.taskRunDescriptor.equals(taskRunDescriptor)) return false;
        if (!appliesTo(moduleInstanceDescriptor, ensembleId)) return false;
        return true;
    }

    /**
     * Same test as the three-argument appliesTo, but takes the id string directly instead of a
     * ModuleInstanceDescriptor.
     */
    boolean appliesToModuleInstanceIdOrPrefixedGroupId(TaskRunDescriptor taskRunDescriptor, String moduleInstanceIdOrPrefixedGroupId, String ensembleId) {
        if (TextUtils.equals(ensembleId, "main")) throw new IllegalArgumentException("use null instead of main");
        if (!this.taskRunDescriptor.equals(taskRunDescriptor)) return false;
        if (!TextUtils.equals(this.moduleInstanceIdOrPrefixedGroupId, moduleInstanceIdOrPrefixedGroupId)) return false;
        if (!TextUtils.equals(this.ensembleId, ensembleId)) return false;
        return true;
    }

    public String toString() {
        // Gives "task;id" for the main ensemble and "task;id;ens" otherwise.
        return taskRunDescriptor + ";" + moduleInstanceIdOrPrefixedGroupId + (ensembleId == null ? "" : ';' + ensembleId);
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        // NONE equals nothing but itself, which the identity check above has already handled.
        if (this == NONE || o == NONE) return false;
        if (o == null) return false;
        // A cheap rejection using the cached hash before the field comparisons.
        if (hashCode() != o.hashCode()) return false;
        if (ModuleInstanceRunDescriptor.class != o.getClass()) return false;
        return equals((ModuleInstanceRunDescriptor)o);
    }

    /**
     * Typed overload with the same rules; the previous run, the creation time and the flags are
     * not part of equality.
     */
    public boolean equals(final ModuleInstanceRunDescriptor o) {
        if (this == o) return true;
        if (this == NONE || o == NONE) return false;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (!TextUtils.equals(moduleInstanceIdOrPrefixedGroupId, o.moduleInstanceIdOrPrefixedGroupId)) return false;
        if (!TextUtils.equals(ensembleId, o.ensembleId)) return false;
        if (!taskRunDescriptor.equals(o.taskRunDescriptor)) return false;
        return true;
    }

    public int hashCode() {
        // NONE returns 0 without touching the cache.
        if (this == NONE) return 0;
        int h = hashCode;
        // A hash that really is 0 is recomputed on each call; the result is still correct.
        if (h != 0) return h;
        h = taskRunDescriptor.hashCode();
        h = 31 * h + moduleInstanceIdOrPrefixedGroupId.hashCode();
        // A null (main) ensemble adds nothing, so the main run hashes on task run and id alone.
        if (ensembleId != null)
            h = 31 * h + ensembleId.hashCode();
        hashCode = h;
        return h;
    }

    public long getDefaultEndTime() {
        // The default end time is the task run's time0.
        return taskRunDescriptor.getTime0();
    }

    public long getCreationTime() {
        return creationTime;
    }

    public boolean isCurrent() {
        if (currents == null) throw new UnsupportedOperationException("Not supported for dummy descriptor");
        return currents.isCurrent(this);
    }

    public void makeCurrent() throws DataStoreException {
        if (currents == null) throw new UnsupportedOperationException("Not supported for dummy descriptor");
        // Already current: Currents.makeCurrent is not called, so it only ever sees descriptors
        // that are not current.
        if (isCurrent()) return;
        currents.makeCurrent(this);
    }

    public void clearCurrent() throws DataStoreException {
        if (currents == null) throw new UnsupportedOperationException("Not supported for dummy descriptor");
        // Not current: nothing to clear, so Currents.clearCurrent is skipped.
        if (!isCurrent()) return;
        currents.clearCurrent(this);
    }

    public void makeTemporaryLocalCurrent() throws DataStoreException {
        if (currents == null) throw new UnsupportedOperationException("Not supported for dummy descriptor");
        // A descriptor that is already current, locally or otherwise, is left as it is.
        if (isCurrent()) return;
        currents.makeTemporaryLocalCurrent(this);
    }

    public long getExpiryTime() {
        return taskRunDescriptor.getExpiryTime();
    }

    public TaskRunDescriptor getPreviousTaskRunDescriptor() {
        return previousTaskRunDescriptor;
    }

    public ModuleInstanceRunDescriptor getPreviousModuleInstanceRunDescriptor() {
        return previousModuleInstanceRunDescriptor;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public boolean isSaved() {
        return saved;
    }

    public void markSaved() {
        saved = true;
    }

    /**
     * Volatile, so a value set on one thread is seen by reads on any other thread.
     */
    private volatile long localAvailableTime = Long.MIN_VALUE;

    /**
     * The time the row was stored in the local data store; Long.MIN_VALUE when not known here.
     */
    public long getLocalAvailableTime() {
        return localAvailableTime;
    }

    public void setLocalAvailableTime(long localAvailableTime) {
        this.localAvailableTime = localAvailableTime;
    }

    /**
     * One-time setter for descriptors from the restoring constructor. It throws if the field is
     * already set, which is always the case for descriptors from the first public constructor and
     * for NONE.
     */
    void initPreviousModuleInstanceRunDescriptor(ModuleInstanceRunDescriptor previousModuleInstanceRunDescriptor) {
        if (this.previousModuleInstanceRunDescriptor != null)
            throw new IllegalStateException("this.previousModuleInstanceRunDescriptor already set");
        this.previousModuleInstanceRunDescriptor = previousModuleInstanceRunDescriptor;
    }

    /**
     * Keeps track of which descriptors are current; the descriptor's own current-state methods
     * check its state before calling makeCurrent, clearCurrent or makeTemporaryLocalCurrent.
     */
    public interface Currents {
        boolean isCurrent(ModuleInstanceRunDescriptor moduleInstanceRunDescriptor);

        void makeCurrent(ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) throws DataStoreException;

        void clearCurrent(ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) throws DataStoreException;

        void makeTemporaryLocalCurrent(ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) throws DataStoreException;
    }
}
