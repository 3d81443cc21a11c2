/*
 * Represents one module instance's run inside a task run, identified by the task run plus an id
 * that is either a plain String or an Id pairing a module instance id (or prefixed group id) with
 * an ensemble id. Run status lives in a volatile short bitmask of the five flag constants; reads
 * are unlocked and writes are made under the instance lock. The constructors, addFlags,
 * markNonTemporary and the completion marks pass status on to the parent task run's availability
 * marks. Questions of currency and chain membership go to the injected Currents, and NONE is the
 * shared sentinel that has none.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Bits;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModuleRunDescriptor extends Entry<ModuleRunDescriptor> implements TaskRunDescriptorProvider, MemorySizeProvider, None {

    private static final Logger log = LogManager.getLogger();

    public static final Clasz<ModuleRunDescriptor> clasz = Clasz.get(ModuleRunDescriptor.class);

    /**
     * Orders only by the task runs, so the id plays no part in the ordering.
     */
    public static int newToOldComparator(ModuleRunDescriptor a, ModuleRunDescriptor b) {
        return TaskRunDescriptor.newToOldComparator(a.taskRunDescriptor, b.taskRunDescriptor);
    }

    public static final ModuleRunDescriptor NONE = new ModuleRunDescriptor();

    /**
     * Each flag takes its mask from this shared Bits in declaration order; the masks are combined
     * and tested bitwise throughout, so each flag needs its own bit.
     */
    private static final Bits BITS = new Bits();
    public static final short TEMPORARY = BITS.nextShort();
    public static final short SAVED = BITS.nextShort();
    public static final short STARTED = BITS.nextShort();
    public static final short COMPLETED = BITS.nextShort();
    public static final short COMPLETED_AUTO_APPROVED = BITS.nextShort();

    /**
     * Null for NONE and for any descriptor built with a null Currents; isCurrent and
     * isCurrentIgnoreLocalRuns throw in that case, and getChain handles NONE before touching it.
     */
    @Nullable
    private final Currents currents;

    private final TaskRunDescriptor taskRunDescriptor;
    private final CharSequence id;
    private final SystemActivityDescriptor previousSystemActivityDescriptor;

    /**
     * Read without locking by the is* methods; every write goes through a synchronized block in
     * setFlag or addFlags so concurrent read-modify-write updates do not lose bits.
     */
    private volatile short flags = 0;

    /**
     * Starts at 32767 in every constructor and is replaced by the current partition index in
     * markAddedForCurrentFssPartition.
     */
    private volatile short runningFssPartition;

    /**
     * Sentinel constructor: hash 0, id "none", NONE task run and previous activity, and no
     * Currents.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private ModuleRunDescriptor() {
        super(0);
        this.taskRunDescriptor = TaskRunDescriptor.NONE;
        this.id = "none";
        this.previousSystemActivityDescriptor = SystemActivityDescriptor.NONE;
        this.runningFssPartition = 32767;
        this.currents = null;
    }

    public ModuleRunDescriptor(final TaskRunDescriptor taskRunDescriptor, final CharSequence id, final ModuleRunDescriptor previous, final short flags, Currents currents) {
        // Requires a non-null, non-NONE, non-dummy task run and a non-null id other than "none",
        // and rejects a previous run that is this same run (same task run object and equal id).
        // The hash is computed before the super call from the same inputs calculateHashCode uses
        // for lookups. Passing NONE as previous passes these checks, because NONE's task run is
        // never the given one.
        super(Arguments.require.notNullAndNotNone(taskRunDescriptor)
                .not(taskRunDescriptor.isDummy())
                .notNull(id).notEquals(id, "none")
                .not(previous.taskRunDescriptor == taskRunDescriptor && TextUtils.equals(previous.id, id))
                .toSuper(calculateHashCode(taskRunDescriptor, id)));
        // The decorated form, built from the current partition index and the activity's partition
        // count, is used only for this 64 UTF-byte limit; the field keeps the undecorated id.
        final String idOrPrefixedGroupId = ModuleInstanceIdDecorationUtils.decorate(id, TaskRunTime.getPartitionIndex(), taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
        if (TextUtils.getUtfLen(idOrPrefixedGroupId) > 64) {
            throw new IllegalArgumentException(String.format("TextUtils.getUtfLen(%s) > 64", idOrPrefixedGroupId));
        }
        final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
        final SystemActivityDescriptor previousSystemActivityDescriptor = previous.taskRunDescriptor.getSystemActivityDescriptor();
        // A run may point to a previous run whose activity is temporary only if its own activity
        // is IFD or comes from an archive; for example, a non-IFD run that is not from an archive
        // and has a temporary IFD predecessor is rejected.
        if (systemActivityDescriptor.getType() != SystemActivityType.IFD && previousSystemActivityDescriptor.isTemporary() && !systemActivityDescriptor.isFromArchive()) {
            throw new IllegalArgumentException(String.format(
                    "Can not link non ifd (%s) run to temporary ifd run (%s) for module instance %s",
                    taskRunDescriptor,
                    previous.taskRunDescriptor,
                    id
            ));
        }
        this.taskRunDescriptor = taskRunDescriptor;
        this.id = id;
        this.previousSystemActivityDescriptor = previousSystemActivityDescriptor;
        this.currents = currents;
        this.flags = flags;
        this.runningFssPartition = 32767;
        // The shared NONE activity is skipped so the sentinel is never marked.
        if (!this.previousSystemActivityDescriptor.isNone()) {
            this.previousSystemActivityDescriptor.markPartOfBranch();
        }
        // Must come after flags is assigned, because updateParent reads the flags.
        updateParent();
    }

    /**
     * Always adds SAVED to the given flags. Unlike the other constructor, it takes the previous
     * activity directly and applies neither the 64-byte limit nor the temporary-link rule.
     */
    public ModuleRunDescriptor(final TaskRunDescriptor taskRunDescriptor,
                               final CharSequence id,
                               final SystemActivityDescriptor previousSystemActivityDescriptor,
                               final short flags, Currents currents) {
        super(Arguments.require.notNullAndNotNone(taskRunDescriptor).notNull(id).notNull(previousSystemActivityDescriptor).not(taskRunDescriptor.isDummy()).toSuper(calculateHashCode(taskRunDescriptor, id)));
        this.taskRunDescriptor = taskRunDescriptor;
        this.id = id;
        this.previousSystemActivityDescriptor = previousSystemActivityDescriptor;
        this.currents = currents;
        this.flags = (short) (flags | SAVED);
        this.runningFssPartition = 32767;
        if (!this.previousSystemActivityDescriptor.isNone()) {
            this.previousSystemActivityDescriptor.markPartOfBranch();
        }
        updateParent();
    }

    /**
     * Only calls mark methods on the task run, never clears one. For example, flags SAVED|STARTED
     * mark the run available and started, and do not mark it uncompletable because STARTED is set.
     */
    private void updateParent() {
        if (!isTemporary()) {
            taskRunDescriptor.markModuleRunDescriptorAvailable();
        }
        if (isUncompletable()) {
            taskRunDescriptor.markUncompletableModuleRunDescriptorAvailable();
        }
        if (isStarted()) {
            taskRunDescriptor.markStartedModuleRunDescriptorAvailable();
        }
        if (isCompleted()) {
            taskRunDescriptor.markCompletedModuleRunDescriptorAvailable();
        }
        if (isCompletedAutoApproved()) {
            taskRunDescriptor.markCompletedAutoApprovedModuleRunDescriptorAvailable();
        }
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public CharSequence getId() {
        return id;
    }

    /**
     * The id is either a String or an Id; any other CharSequence type would fail the cast here.
     */
    public String getModuleInstanceIdOrPrefixedGroupId() {
        return id instanceof String ? (String) id : ((Id) id).moduleInstanceIdOrPrefixedGroupId;
    }

    @Nullable
    public String getEnsembleId() {
        return !(id instanceof Id) ? null : ((Id) id).ensembleId;
    }

    /**
     * Ensemble.ONLY_MAIN maps to a null ensemble id, which matches plain-String ids because their
     * getEnsembleId is null.
     */
    public boolean appliesTo(final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) {
        return appliesTo(moduleInstanceDescriptor, ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId());
    }

    /**
     * The main ensemble is represented only by null, so "main" is rejected. Both the module
     * instance part and the ensemble id must match.
     */
    public boolean appliesTo(final ModuleInstanceDescriptor moduleInstanceDescriptor, @Nullable final String ensembleId) {
        Arguments.require.notEquals("main", ensembleId);
        if (!TextUtils.internEquals(getModuleInstanceIdOrPrefixedGroupId(), moduleInstanceDescriptor.getIdOrPrefixedGroupId())) {
            return false;
        }
        return TextUtils.equals(getEnsembleId(), ensembleId);
    }

    public boolean appliesToIgnoreEnsemble(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
        return TextUtils.internEquals(getModuleInstanceIdOrPrefixedGroupId(), moduleInstanceDescriptor.getIdOrPrefixedGroupId());
    }

    boolean appliesToInternModuleInstanceIdOrPrefixedGroupId(TaskRunDescriptor taskRunDescriptor,
                                                             String moduleInstanceIdOrPrefixedGroupId,
                                                             @Nullable String ensembleId) {
        Arguments.require.notEquals("main", ensembleId);
        if (!this.taskRunDescriptor.fastEquals(taskRunDescriptor)) {
            return false;
        }
        if (!TextUtils.internEquals(getModuleInstanceIdOrPrefixedGroupId(), moduleInstanceIdOrPrefixedGroupId)) {
            return false;
        }
        return TextUtils.equals(getEnsembleId(), ensembleId);
    }

    /**
     * After the task run check, compares the whole id, not only its module instance part, with the
     * given sequence.
     */
    boolean appliesToModuleInstanceIdOrPrefixedGroupId(TaskRunDescriptor taskRunDescriptor, CharSequence moduleInstanceIdOrPrefixedGroupId) {
        Arguments.require.notNull(moduleInstanceIdOrPrefixedGroupId);
        if (!this.taskRunDescriptor.fastEquals(taskRunDescriptor)) {
            return false;
        }
        return TextUtils.equals(this.id, moduleInstanceIdOrPrefixedGroupId);
    }

    @Override
    public String toString() {
        return this == NONE ? "NONE" : String.format("%s;%s", taskRunDescriptor, id);
    }

    /**
     * NONE equals only itself. The stored hash serves as a cheap early reject before the id and
     * task run are compared.
     */
    @Override
    public boolean fastEquals(@Nullable final ModuleRunDescriptor other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (this == NONE || other == NONE) {
            return false;
        }
        if (hashCode != other.hashCode) {
            return false;
        }
        if (!TextUtils.equals(id, other.id)) {
            return false;
        }
        return taskRunDescriptor.fastEquals(other.taskRunDescriptor);
    }

    /**
     * Dispatches on the exact class. A String id hashes with a null ensemble, and any other id is
     * cast to Id. The result equals the three-argument overload, so callers holding the parts
     * separately get the same hash without building an Id.
     */
    public static int calculateHashCode(final TaskRunDescriptor taskRunDescriptor, final CharSequence id) {
        if (id.getClass() == String.class) {
            return calculateHashCode(taskRunDescriptor, (String) id, null);
        } else {
            final Id i = (Id) id;
            return calculateHashCode(taskRunDescriptor, i.moduleInstanceIdOrPrefixedGroupId, i.ensembleId);
        }
    }

    /**
     * With a null ensemble the value is hash(31 * taskRunHash + idHash). Otherwise one more step,
     * 31 * h + ensembleHash, comes first. The final value always passes through hash.
     */
    public static int calculateHashCode(final TaskRunDescriptor taskRunDescriptor, final String moduleInstanceIdOrPrefixedGroupId, @Nullable final String ensembleId) {
        int h = 31 * ObjectUtils.hashCode(taskRunDescriptor) + moduleInstanceIdOrPrefixedGroupId.hashCode();
        if (ensembleId != null) {
            h = 31 * h + ensembleId.hashCode();
        }
        return hash(h);
    }

    /**
     * current for its parent taskrun
     */
    public boolean isCurrent() {
        if (currents == null) {
            throw new UnsupportedOperationException("Not supported for dummy descriptor");
        }
        return currents.isCurrent(this);
    }

    public boolean isCurrentIgnoreLocalRuns() {
        if (currents == null) {
            throw new UnsupportedOperationException("Not supported for dummy descriptor");
        }
        return currents.isCurrentIgnoreLocalRuns(this);
    }

    public SystemActivityDescriptor getPreviousSystemActivityDescriptor() {
        return previousSystemActivityDescriptor;
    }

    /**
     * NONE returns ModuleRunChain.NONE directly because it has no Currents to ask.
     */
    public ModuleRunChain getChain() {
        if (this == NONE) {
            return ModuleRunChain.NONE;
        }
        return currents.getChain(this);
    }

    /**
     * Marks the task run available before clearing TEMPORARY. Returns true only when TEMPORARY was
     * actually set.
     */
    boolean markNonTemporary() {
        taskRunDescriptor.markModuleRunDescriptorAvailable();
        return setFlag(TEMPORARY, false);
    }

    public boolean isTemporary() {
        return (flags & TEMPORARY) != 0;
    }

    public boolean isSaved() {
        return (flags & SAVED) != 0;
    }

    /**
     * Changes only the flag; updateParent is not called.
     */
    public void markSaved() {
        setFlag(SAVED, true);
    }

    void markUnsaved() {
        setFlag(SAVED, false);
    }

    /**
     * module has not been started nor completed
     */
    public boolean isUncompletable() {
        // Example: flags SAVED alone make the run uncompletable, while SAVED|STARTED do not.
        return !isStarted() && !isCompleted() && !isCompletedAutoApproved();
    }

    private boolean isUncompletableOrCompleted() {
        return isUncompletable() || isCompleted();
    }

    public boolean isStarted() {
        return (flags & STARTED) != 0;
    }

    public boolean isCompleted() {
        return (flags & COMPLETED) != 0;
    }

    /**
     * Throws IllegalStateException for an uncompletable run, so STARTED or COMPLETED_AUTO_APPROVED
     * must already be set.
     */
    public void markCompleted() {
        ExceptionUtils.illegalStateWhen(isUncompletable(), "not allowed for uncompletable");
        setFlag(COMPLETED, true);
        taskRunDescriptor.markCompletedModuleRunDescriptorAvailable();
    }

    public boolean isCompletedAutoApproved() {
        return (flags & COMPLETED_AUTO_APPROVED) != 0;
    }

    /**
     * The uncompletable check runs before any flag changes. markCompleted then sets COMPLETED and
     * marks the task run, and the auto-approved mark follows.
     */
    void markCompletedAutoApproved() {
        ExceptionUtils.illegalStateWhen(isUncompletable(), "not allowed for uncompletable");
        setFlag(COMPLETED_AUTO_APPROVED, true);
        markCompleted();
        taskRunDescriptor.markCompletedAutoApprovedModuleRunDescriptorAvailable();
    }

    public boolean isApproved() {
        return getApprovedTime() != Long.MIN_VALUE;
    }

    /**
     * Long.MIN_VALUE stands for not approved. Only uncompletable or completed runs qualify, so a
     * run that is started but not completed returns MIN_VALUE. A qualifying run takes the task
     * run's approved time when the task run is approved, otherwise the scheduled dispatch time
     * when it is auto approved.
     */
    public long getApprovedTime() {
        if (!isUncompletableOrCompleted()) {
            return Long.MIN_VALUE;
        }
        if (taskRunDescriptor.getStatus().isApproved()) {
            return taskRunDescriptor.getApprovedTime();
        }
        if (isCompletedAutoApproved()) {
            return taskRunDescriptor.getScheduledDispatchTime();
        }
        return Long.MIN_VALUE;
    }

    /**
     * With partition index -1, a saved run always counts as added; otherwise the stored partition
     * must equal the current one.
     */
    boolean isAddedForCurrentFssPartition() {
        final short currentFssPartition = TaskRunTime.getPartitionIndex();
        if (isSaved() && currentFssPartition == -1) {
            return true;
        }
        return runningFssPartition == currentFssPartition;
    }

    /**
     * Double-checked: the unlocked comparison skips the lock in the common case, and the recheck
     * under the lock lets only one concurrent caller get true for a given partition change.
     */
    boolean markAddedForCurrentFssPartition() {
        final short currentFssPartition = TaskRunTime.getPartitionIndex();
        if (isSaved() && currentFssPartition == -1) {
            return false;
        }
        if (runningFssPartition == currentFssPartition) {
            return false;
        }
        synchronized (this) {
            if (runningFssPartition == currentFssPartition) {
                return false;
            }
            runningFssPartition = MathUtils.toShortExact(currentFssPartition);
            return true;
        }
    }

    public short getRunningFssPartition() {
        return runningFssPartition;
    }

    /**
     * Counts only this object's shallow size; the referenced task run, id and activity are not
     * added.
     */
    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }
        return clasz.getShallowMemorySize();
    }

    /**
     * Compacts in place, keeping the first of each run of adjacent entries with equal time0. Only
     * neighbours are compared, so time0 values [5,5,3,5] become [5,3,5]. The input array is
     * overwritten even when a resized copy is returned, and it comes back unchanged when nothing
     * was dropped.
     */
    public static ModuleRunDescriptor[] removeDuplicateTimeZeros(ModuleRunDescriptor[] moduleRunDescriptors) {
        if (moduleRunDescriptors.length == 0) {
            return moduleRunDescriptors;
        }
        long previous = moduleRunDescriptors[0].taskRunDescriptor.getTime0();
        int size = 1;
        for (int cursor = 1; cursor < moduleRunDescriptors.length; ++cursor) {
            final ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors[cursor];
            final long time0 = moduleRunDescriptor.taskRunDescriptor.getTime0();
            if (time0 == previous) {
                continue;
            }
            if (size != cursor) {
                moduleRunDescriptors[size] = moduleRunDescriptor;
            }
            previous = time0;
            size++;
        }
        if (size == moduleRunDescriptors.length) {
            return moduleRunDescriptors;
        }
        return clasz.resizeArray(moduleRunDescriptors, size);
    }

    /**
     * Returns whether the flag changed. The unlocked test avoids locking when the flag already has
     * the wanted value, and the recheck under the lock keeps concurrent callers from both
     * reporting a change. The cast of ~flag keeps the clear within a short.
     */
    private boolean setFlag(short flag, boolean value) {
        if (((this.flags & flag) != 0) == value) {
            return false;
        }
        synchronized (this) {
            if (((this.flags & flag) != 0) == value) {
                return false;
            }
            if (value) {
                this.flags |= flag;
            } else {
                this.flags &= (short) ~flag;
            }
        }
        return true;
    }

    /**
     * Remembers whether the run was uncompletable before OR-ing in the new bits. If that run now
     * has STARTED, an error is logged, but the bits stay set. Bits are only ever added here.
     */
    void addFlags(short flags) {
        final boolean uncompletable = isUncompletable();

        synchronized (this) {
            this.flags |= flags;
        }
        if (uncompletable && isStarted()) {
            log.error("A uncompletable module run {} can not be set to started", this);
        }

        updateParent();
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Composite id for an ensemble member; the ensemble id is required and may not be "main".
     * length counts one separator character, matching toString's "$". charAt and subSequence
     * throw, so code handling this id can use only length, toString, equals and hashCode.
     */
    static final class Id implements CharSequence, MemorySizeProvider {

        static final Clasz<Id> clasz = Clasz.get(Id.class);

        private final String moduleInstanceIdOrPrefixedGroupId;
        private final String ensembleId;

        Id(final String moduleInstanceIdOrPrefixedGroupId, final String ensembleId) {
            Arguments.require.notNull(moduleInstanceIdOrPrefixedGroupId).notNull(ensembleId).notEquals("main", ensembleId);
            this.moduleInstanceIdOrPrefixedGroupId = moduleInstanceIdOrPrefixedGroupId;
            this.ensembleId = ensembleId;
        }

        String getModuleInstanceIdOrPrefixedGroupId() {
            return moduleInstanceIdOrPrefixedGroupId;
        }

        String getEnsembleId() {
            return ensembleId;
        }

        @Override
        public int length() {
            return moduleInstanceIdOrPrefixedGroupId.length() + 1 + ensembleId.length();
        }

        @Override
        public char charAt(final int index) {
            // implementation is not needed here
            throw new UnsupportedOperationException();
        }

        @Override
        public CharSequence subSequence(final int start, final int end) {
            // implementation is not needed here
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return String.format("%s$%s", moduleInstanceIdOrPrefixedGroupId, ensembleId);
        }

        @Override
        public boolean equals(@Nullable final Object obj) {
            return obj instanceof Id && fastEquals((Id) obj);
        }

        private boolean fastEquals(@Nullable final Id other) {
            if (this == other) {
                return true;
            }
            if (other == null) {
                return false;
            }
            if (!TextUtils.equals(moduleInstanceIdOrPrefixedGroupId, other.moduleInstanceIdOrPrefixedGroupId)) {
                return false;
            }
            return TextUtils.equals(ensembleId, other.ensembleId);
        }

        @Override
        public int hashCode() {
            return 31 * moduleInstanceIdOrPrefixedGroupId.hashCode() + ensembleId.hashCode();
        }

        @Override
        public long getMemorySize() {
            if (MemorySizeUtils.isAlreadyCounted(this)) {
                return 0;
            }
            return clasz.getShallowMemorySize();
        }
    }

    /**
     * Supplies the answers to isCurrent, isCurrentIgnoreLocalRuns and getChain for the descriptors
     * that hold it.
     */
    public interface Currents {

        boolean isCurrent(final ModuleRunDescriptor candidate);

        boolean isCurrentIgnoreLocalRuns(final ModuleRunDescriptor candidate);

        ModuleRunChain getChain(final ModuleRunDescriptor candidate);

    }

}
