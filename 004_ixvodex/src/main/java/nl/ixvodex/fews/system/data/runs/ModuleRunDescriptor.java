/*
 * Represents one module instance's run inside a task run, identified by the task run plus an id
 * that is either a plain String or an Id carrying an ensemble id. State is a small bitmask of
 * flags read without locking and written under the instance lock. Each constructor, addFlags and
 * the mark methods report the matching state to the owning task run descriptor through its
 * mark...Available calls, and nothing here ever withdraws such a report. Equality and hashing use
 * only the task run and the id. Current-run checks and chains are resolved through the shared
 * Currents object, and a separate field records which FSS partition has claimed the run.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModuleRunDescriptor extends Entry<ModuleRunDescriptor> implements TaskRunDescriptorProvider, MemorySizeProvider, None {
    private static final Logger log = LogManager.getLogger();
    public static final Clasz<ModuleRunDescriptor> clasz = Clasz.get(ModuleRunDescriptor.class);
    /**
     * Orders by task run only, so two descriptors of the same task run compare as equal whatever
     * their ids.
     */
    public static int newToOldComparator(final ModuleRunDescriptor o1, final ModuleRunDescriptor o2) {
        return TaskRunDescriptor.newToOldComparator(o1.taskRunDescriptor, o2.taskRunDescriptor);
    }

    /**
     * Sentinel with hash 0, id "none" and null currents: isCurrent throws on it, getChain maps it
     * to ModuleRunChain.NONE and its memory size counts as 0.
     */
    public static final ModuleRunDescriptor NONE = new ModuleRunDescriptor();

    // each flag gets the next free bit
    private static int flagBit = 0;
    /**
     * Values follow declaration order: TEMPORARY=1, SAVED=2, STARTED=4, COMPLETED=8,
     * COMPLETED_AUTO_APPROVED=16. flagBit must be declared above them, and moving a declaration
     * changes the value of each flag after it.
     */
    public static final short TEMPORARY = (short)(1 << flagBit++);
    public static final short SAVED = (short)(1 << flagBit++);
    public static final short STARTED = (short)(1 << flagBit++);
    public static final short COMPLETED = (short)(1 << flagBit++);
    public static final short COMPLETED_AUTO_APPROVED = (short)(1 << flagBit++);

    private final Currents currents;
    private final TaskRunDescriptor taskRunDescriptor;
    private final CharSequence id;
    private final SystemActivityDescriptor previousSystemActivityDescriptor;

    /**
     * Volatile so the is... methods can read it without locking, while setFlag and addFlags change
     * it under synchronized(this).
     */
    private volatile short flags = 0;
    /**
     * Short.MAX_VALUE marks that no partition has claimed this run yet.
     */
    private volatile short runningFssPartition;

    private ModuleRunDescriptor() {
        super(0);
        taskRunDescriptor = TaskRunDescriptor.NONE;
        id = "none";
        previousSystemActivityDescriptor = SystemActivityDescriptor.NONE;
        runningFssPartition = Short.MAX_VALUE;
        currents = null;
    }

    public ModuleRunDescriptor(final TaskRunDescriptor taskRunDescriptor, final CharSequence id,
                               final ModuleRunDescriptor previousModuleRunDescriptor, final short flags, final Currents currents) {
        // Rejects dummy task runs, a null id, the id "none" reserved for NONE, and linking to a
        // previous descriptor with the same task run and id. The previous descriptor must be
        // non-null because its fields are read here, and the hash is computed before the super
        // call.
        super(Arguments.require.notNullAndNotNone(taskRunDescriptor)
                .not(taskRunDescriptor.isDummy())
                .notNull(id)
                .notEquals(id, "none")
                .not(previousModuleRunDescriptor.taskRunDescriptor == taskRunDescriptor && previousModuleRunDescriptor.id.equals(id))
                .toSuper(calculateHashCode(taskRunDescriptor, id)));

        // The 64-byte UTF limit is checked on the id decorated with the current partition index
        // and partition count, so an id that fits on its own can still be rejected once decorated.
        final String decorated = ModuleInstanceIdDecorationUtils.decorate(
                id, TaskRunTime.getPartitionIndex(), taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
        if (TextUtils.getUtfLen(decorated) > 64) {
            throw new IllegalArgumentException(
                    String.format("TextUtils.getUtfLen(%s) > 64", decorated));
        }

        final SystemActivityDescriptor currentActivityDescriptor =
                taskRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
        final SystemActivityDescriptor previousActivityDescriptor =
                previousModuleRunDescriptor.taskRunDescriptor.getSystemActivityDescriptor();
        // A non-IFD run may not follow a temporary run unless the current activity comes from the
        // archive. An IFD run, or a non-IFD run from the archive, may follow a temporary one.
        if (currentActivityDescriptor.getType() != SystemActivityType.IFD
                && previousActivityDescriptor.isTemporary()
                && !currentActivityDescriptor.isFromArchive())
            throw new IllegalArgumentException(
                    String.format("Can not link non ifd (%s) run to temporary ifd run (%s) for module instance %s",
                            taskRunDescriptor, previousModuleRunDescriptor.taskRunDescriptor, id));

        this.taskRunDescriptor = taskRunDescriptor;
        this.id = id;
        // Only the previous run's activity descriptor is kept, not the previous
        // ModuleRunDescriptor itself.
        this.previousSystemActivityDescriptor = previousActivityDescriptor;
        this.currents = currents;
        this.flags = flags;
        this.runningFssPartition = Short.MAX_VALUE;
        // Must run after every field is set, because updateParent reads the flags.
        updateParent();
    }

    public ModuleRunDescriptor(final TaskRunDescriptor taskRunDescriptor, final CharSequence id,
                               final SystemActivityDescriptor previousSystemActivityDescriptor, final short flags,
                               final Currents currents) {
        // Unlike the other constructor, this one does not reject the id "none" or a self-link, and
        // it does not check the decorated id length.
        super(Arguments.require.notNullAndNotNone(taskRunDescriptor)
                .notNull(id)
                .notNull(previousSystemActivityDescriptor)
                .not(taskRunDescriptor.isDummy())
                .toSuper(calculateHashCode(taskRunDescriptor, id)));

        this.taskRunDescriptor = taskRunDescriptor;
        this.id = id;
        this.previousSystemActivityDescriptor = previousSystemActivityDescriptor;

        this.currents = currents;
        // SAVED is always added here. For example, passing STARTED (4) stores 6.
        this.flags = (short)(flags | SAVED);
        this.runningFssPartition = Short.MAX_VALUE;

        updateParent();
    }

    /**
     * Reports each state the flags show to the task run descriptor. A run with none of STARTED,
     * COMPLETED or COMPLETED_AUTO_APPROVED is reported as uncompletable, and non-temporary runs
     * are reported as available.
     */
    private void updateParent() {
        if (!isTemporary())
            taskRunDescriptor.markModuleRunDescriptorAvailable();
        if (isUncompletable())
            taskRunDescriptor.markUncompletableModuleRunDescriptorAvailable();
        if (isStarted())
            taskRunDescriptor.markStartedModuleRunDescriptorAvailable();
        if (isCompleted())
            taskRunDescriptor.markCompletedModuleRunDescriptorAvailable();
        if (isCompletedAutoApproved())
            taskRunDescriptor.markCompletedAutoApprovedModuleRunDescriptorAvailable();
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public CharSequence getId() {
        return id;
    }


    public String getModuleInstanceIdOrPrefixedGroupId() {
        // Any id that is not a String is cast to Id, so another CharSequence type fails with
        // ClassCastException.
        return id instanceof String ? (String) id : ((Id) id).moduleInstanceIdOrPrefixedGroupId;
    }

    public String getEnsembleId() {
        return !(id instanceof Id) ? null : ((Id) id).ensembleId;
    }

    public boolean appliesTo(final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) {
        // ONLY_MAIN is mapped to a null ensemble id, which matches descriptors whose id carries no
        // ensemble.
        return appliesTo(moduleInstanceDescriptor, ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId());
    }

    public boolean appliesTo(final ModuleInstanceDescriptor moduleInstanceDescriptor, final String ensembleId) {
        // The main ensemble is represented by null, so the literal "main" is refused. A match
        // needs both the module instance or group id and the ensemble id to be equal.
        Arguments.require.notEquals("main", ensembleId);
        if (!TextUtils.internEquals(getModuleInstanceIdOrPrefixedGroupId(),
                moduleInstanceDescriptor.getIdOrPrefixedGroupId()))
            return false;
        return TextUtils.equals(getEnsembleId(), ensembleId);
    }

    public boolean appliesToIgnoreEnsemble(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
        return TextUtils.internEquals(getModuleInstanceIdOrPrefixedGroupId(),
                moduleInstanceDescriptor.getIdOrPrefixedGroupId());
    }

    boolean appliesToInternModuleInstanceIdOrPrefixedGroupId(final TaskRunDescriptor taskRunDescriptor,
                                                             final String moduleInstanceIdOrPrefixedGroupId,
                                                             final String ensembleId) {
        Arguments.require.notEquals("main", ensembleId);
        // Same test as appliesTo, but the task run must also match through fastEquals.
        if (!this.taskRunDescriptor.fastEquals(taskRunDescriptor))
            return false;
        if (!TextUtils.internEquals(getModuleInstanceIdOrPrefixedGroupId(), moduleInstanceIdOrPrefixedGroupId))
            return false;
        return TextUtils.equals(getEnsembleId(), ensembleId);
    }

    boolean appliesToModuleInstanceIdOrPrefixedGroupId(final TaskRunDescriptor taskRunDescriptor,
                                                       final CharSequence id) {
        Arguments.require.notNull(id);
        if (!this.taskRunDescriptor.fastEquals(taskRunDescriptor))
            return false;
        // Compares the whole id with equals, so whether a String id matches an Id depends on those
        // classes' equals.
        return this.id.equals(id);
    }

    @Override
    public String toString() {
        if (this == NONE)
            return "NONE";
        return String.format("%s;%s", taskRunDescriptor, id);
    }

    @Override
    public boolean fastEquals(final ModuleRunDescriptor moduleRunDescriptor) {
        if (this == moduleRunDescriptor) return true;
        if (moduleRunDescriptor == null) return false;
        // NONE equals only itself.
        if (this == NONE || moduleRunDescriptor == NONE) return false;
        // Differing hashes reject cheaply before the id and task run are compared.
        if (hashCode != moduleRunDescriptor.hashCode) return false;
        if (!id.equals(moduleRunDescriptor.id)) return false;
        return taskRunDescriptor.fastEquals(moduleRunDescriptor.taskRunDescriptor);
    }

    private static int calculateHashCode(final TaskRunDescriptor taskRunDescriptor,
                                         final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                         final Ensemble ensemble) {
        // Maps a null or ONLY_MAIN ensemble to a null ensemble id, so the result matches the
        // id-based overload for the same run.
        return calculateHashCode(taskRunDescriptor,
                moduleInstanceDescriptor == null ?
                        null : moduleInstanceDescriptor.getIdOrPrefixedGroupId(),
                ensemble == null || ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId());
    }

    public static int calculateHashCode(final TaskRunDescriptor taskRunDescriptor, final CharSequence id) {
        // Checks the exact String class, and treats every other CharSequence as an Id.
        return id.getClass() == String.class ?
                calculateHashCode(taskRunDescriptor, (String)id, null) :
                calculateHashCode(taskRunDescriptor, ((Id)id).moduleInstanceIdOrPrefixedGroupId, ((Id)id).ensembleId);
    }

    public static int calculateHashCode(final TaskRunDescriptor taskRunDescriptor, final String moduleInstanceIdOrPrefixedGroupId,
                                        final String ensembleId) {
        // result = 31 * hash(task run) + hash32(module id). When an ensemble id is present it
        // becomes 31 * result + hash32(ensemble), and Entry.hash is applied last. A String id and
        // an Id with a null ensemble therefore hash alike.
        int result = 31 * ObjectUtils.hashCode(taskRunDescriptor) +
                TextUtils.hash32(moduleInstanceIdOrPrefixedGroupId);
        if (ensembleId != null) result = 31 * result + TextUtils.hash32(ensembleId);
        return Entry.hash(result);
    }

    public boolean isCurrent() {
        // Currents is null for NONE and for any instance built with null currents, and both
        // current checks refuse those.
        if (currents == null) throw new UnsupportedOperationException("Not supported for dummy descriptor");
        return currents.isCurrent(this);
    }

    public boolean isCurrentIgnoreLocalRuns() {
        if (currents == null) throw new UnsupportedOperationException("Not supported for dummy descriptor");
        return currents.isCurrentIgnoreLocalRuns(this);
    }

    public SystemActivityDescriptor getPreviousSystemActivityDescriptor() {
        return previousSystemActivityDescriptor;
    }

    public ModuleRunChain getChain() {
        return this == NONE ? ModuleRunChain.NONE : currents.getChain(this);
    }

    public boolean markNonTemporary() {
        // The task run is notified before TEMPORARY is cleared. The return value tells whether the
        // flag actually changed.
        taskRunDescriptor.markModuleRunDescriptorAvailable();
        return setFlag(TEMPORARY, false);
    }

    public boolean isTemporary() {
        return (flags & TEMPORARY) != 0;
    }

    public boolean isSaved() {
        return (flags & SAVED) != 0;
    }

    public void markSaved() {
        setFlag(SAVED, true);
    }

    public void markUnsaved() {
        setFlag(SAVED, false);
    }

    public boolean isUncompletable() {
        // A descriptor built with flags 0 or only SAVED is uncompletable until STARTED or a
        // completion flag is added.
        return !isStarted() && !isCompleted() && !isCompletedAutoApproved();
    }

    public boolean isUncompletableOrCompleted() {
        return isUncompletable() || isCompleted();
    }

    public boolean isStarted() {
        return (flags & STARTED) != 0;
    }

    public boolean isCompleted() {
        return (flags & COMPLETED) != 0;
    }

    public void markCompleted() {
        // Completion requires at least one of STARTED, COMPLETED or COMPLETED_AUTO_APPROVED to be
        // set already.
        ExceptionUtils.illegalStateWhen(isUncompletable(), "not allowed for uncompletable");
        setFlag(COMPLETED, true);
        taskRunDescriptor.markCompletedModuleRunDescriptorAvailable();
    }

    public boolean isCompletedAutoApproved() {
        return (flags & COMPLETED_AUTO_APPROVED) != 0;
    }

    void markCompletedAutoApproved() {
        ExceptionUtils.illegalStateWhen(isUncompletable(), "not allowed for uncompletable");
        setFlag(COMPLETED_AUTO_APPROVED, true);
        // By now COMPLETED_AUTO_APPROVED is set, so the uncompletable check inside markCompleted
        // passes and COMPLETED is set as well.
        markCompleted();
        taskRunDescriptor.markCompletedAutoApprovedModuleRunDescriptorAvailable();
    }

    public boolean isApproved() {
        return getApprovedTime() != Long.MIN_VALUE;
    }

    /**
     * Long.MIN_VALUE means not approved, and isApproved relies on that. A run that is started but
     * not completed never counts as approved. The task run's own approval takes precedence, and an
     * auto-approved completion falls back to the scheduled dispatch time.
     */
    public long getApprovedTime() {
        if (!isUncompletableOrCompleted()) return Long.MIN_VALUE;
        if (taskRunDescriptor.getStatus().isApproved()) {
            return taskRunDescriptor.getApprovedTime();
        } else if (isCompletedAutoApproved()) {
            return taskRunDescriptor.getScheduledDispatchTime();
        } else {
            return Long.MIN_VALUE;
        }
    }

    public boolean isAddedForCurrentFssPartition() {
        return runningFssPartition == TaskRunTime.getPartitionIndex();
    }

    /**
     * Double-checked: a lock-free read takes the fast path and the value is checked again under
     * the lock. Only the first call for a given partition index returns true, and later calls for
     * the same index return false.
     */
    public boolean markAddedForCurrentFssPartition() {
        final short partitionIndex = TaskRunTime.getPartitionIndex();
        if (runningFssPartition == partitionIndex) return false;
        synchronized (this) {
            if (runningFssPartition == partitionIndex) return false;
            runningFssPartition = MathUtils.toShortExact(partitionIndex);
            return true;
        }
    }

    public short getRunningFssPartition() {
        return runningFssPartition;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

    @Override
    public long getMemorySize() {
        return this == NONE ? 0 : clasz.getShallowMemorySize();
    }

    /**
     * Compacts the array in place, keeping the first of each run of adjacent equal time0 values,
     * so duplicates are fully removed only if the input is sorted by time0. For example, time0s
     * [10,10,20,10] become [10,20,10] with j=3. The same array is returned when nothing was
     * dropped.
     */
    public static ModuleRunDescriptor[] removeDuplicateTimeZeros(final ModuleRunDescriptor[] descriptors) {
        if (descriptors.length == 0) return descriptors;
        int j = 1;
        long t0 = descriptors[0].taskRunDescriptor.getTime0();

        for (int i = 1; i < descriptors.length; ++i) {
            final ModuleRunDescriptor descriptor = descriptors[i];
            final long t = descriptor.taskRunDescriptor.getTime0();
            if (t != t0) {
                if (j != i) descriptors[j] = descriptor;
                t0 = t;
                ++j;
            }
        }

        return j == descriptors.length ? descriptors : clasz.resizeArray(descriptors, j);
    }

    private boolean setFlag(final short flag, final boolean set) {
        // The unlocked read returns false without locking when the flag is already in the
        // requested state, and true otherwise.
        if (((flags & flag) != 0) == set) return false;
        synchronized (this) {
            if (set)
                flags |= flag;
            else
                flags &= ~flag;
        }
        return true;
    }

    /**
     * Flags can only be added here, never cleared. Moving an uncompletable run to STARTED is
     * logged as an error but still applied, and then updateParent reports the new state.
     */
    void addFlags(final short flags) {
        final boolean uncompletable = isUncompletable();
        synchronized (this) {
            this.flags |= flags;
        }
        if (uncompletable && isStarted())
            log.error("A uncompletable module run {} can not be set to started", this);
        updateParent();
    }
}
