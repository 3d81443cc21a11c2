/*
 * Represents one run of a task. It holds the run's identity through a SystemActivityDescriptor,
 * its times (creation, dispatch, scheduled dispatch, completion, expiry, time zero) and an overall
 * status. For runs split into ensemble partitions it also keeps one status per partition and
 * aggregates them into the overall status. Public status changes go through setStatus, which
 * enforces the allowed transitions, creates a TaskRunTime when the run starts running, saves
 * archive metadata when the run first completes or terminates, and then notifies the
 * StatusChangeListener. Package-private setters such as setCompletionInfo, initStatus and update
 * let storage code load state without those checks. Lazily loaded values and boolean markers are
 * packed into the volatile int flags, and failed loads are remembered there so they are not
 * retried.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

public class TaskRunDescriptor extends Entry implements Identifiable, Expirable, TaskRunDescriptorProvider, SystemActivityDescriptorProvider,
        MemorySizeProvider, nl.ixvodex.fews.openapi.TaskRunDescriptor {

    /**
     * Base amount for getMemorySize; the arrays referenced by the instance are added on top of it.
     */
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TaskRunDescriptor.class);

    /**
     * Counter used only during static initialisation: each flag below takes the next bit in
     * declaration order, so the 13 flags use bits 0 to 12 and i ends at 13.
     */
    private static int i;
    private static final int LOADING_ARCHIVE_META_DATA_FAILED_FLAG = 1 << i++;
    private static final int LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG = 1 << i++;
    private static final int DELETED_FLAG = 1 << i++;
    private static final int FORECAST_FLAG = 1 << i++;
    private static final int FORECAST_FLAG_INITIALIZED_FLAG = 1 << i++;
    private static final int PENDING_FOR_ROW_CACHE = 1 << i++;
    private static final int PENDING_SAVED_TO_TEMP_ROW_CACHE = 1 << i++;
    private static final int TIME_SERIES_LOCALLY_AVAILABLE_FLAG = 1 << i++;
    private static final int SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG = 1 << i++;
    private static final int REPORT_LOCALLY_AVAILABLE_FLAG = 1 << i++;
    private static final int WARM_STATE_LOCALLY_AVAILABLE_FLAG = 1 << i++;

    /**
     * Every instance starts with this bit set through the initialiser of the flags field, until
     * clearNewFlag removes it.
     */
    private static final int NEW_FLAG = 1 << i++;
    private static final int NEW_STATE_FLAG = 1 << i++;

    static {
        // An int has 32 bits, and Java masks shift distances to five bits, so 1 << 32 would equal
        // 1 and collide with the first flag; failing class initialisation prevents that.
        if (i >= 32) {
            throw new Error("Too many flags");
        }
    }

    public static final TaskRunDescriptor[] EMPTY_ARRAY = new TaskRunDescriptor[0];
    /**
     * Sorts newest first. Later dispatchTime wins; on a tie, the higher value from
     * TextUtils.getIntegerPostfix on the id wins (-1 is passed as its default); then the later
     * getTime0 wins. The last tie-break uses identity hash codes in ascending order, so distinct
     * objects almost never compare as equal. Example: dispatch times 2000 and 1000 return -1,
     * placing the 2000 run first.
     */
    public static final Comparator<TaskRunDescriptor> NEW_TO_OLD_COMPARATOR = (a, b) -> {
        if (a.dispatchTime != b.dispatchTime) return a.dispatchTime < b.dispatchTime ? 1 : -1;
        int aInt = TextUtils.getIntegerPostfix(a.getId(), -1);
        int bInt = TextUtils.getIntegerPostfix(b.getId(), -1);
        if (aInt != bInt) return aInt < bInt ? 1 : -1;
        if (a.getTime0() != b.getTime0()) return a.getTime0() < b.getTime0() ? 1 : -1;
        int aHashCode = System.identityHashCode(a);
        int bHashCode = System.identityHashCode(b);
        return aHashCode < bHashCode ? -1 : aHashCode > bHashCode ? 1 : 0;
    };

    /**
     * Called at the end of every setStatus call that actually changes a status. It is null only
     * for NONE and for instances built from an id alone.
     */
    private final StatusChangeListener statusChangeListener;
    /**
     * Receives completions, archive metadata and approvals from saveArchiveMetaData and setStatus;
     * null for NONE and for id-only instances.
     */
    private final TaskRunDescriptorsStorage storage;
    /**
     * A null unmarshaller is what makes an instance a dummy (see isDummy). Otherwise it supplies
     * the Config and loads persisted task run properties and archive metadata.
     */
    private final TaskRunUnmarshaller unmarshaller;
    private final SystemActivityDescriptor systemActivityDescriptor;
    private final TaskDescriptor taskDescriptor;
    private String masterControllerId;
    private String forecastingShellId;
    private long creationTime;
    private long dispatchTime;
    private long scheduledDispatchTime;
    private long completionTime;
    /**
     * Long.MIN_VALUE means no completion info is known. isCompletionInfoAvailable(-1) and
     * getTaskRunProperties both depend on this sentinel.
     */
    private long completionInfoModificationTime;
    private long expiryTime;
    /**
     * Long.MIN_VALUE means not yet resolved; getTime0 computes the value on demand and caches it
     * here.
     */
    private long time0;
    private long maxOverrulingEndTime = Long.MIN_VALUE;
    /**
     * Volatile so that the flag getters can read it without locking; all writes go through
     * setFlag, which updates it under the instance lock.
     */
    private volatile int flags = NEW_FLAG;
    /**
     * Long.MIN_VALUE means not computed yet; getEarliestExpiryTime fills it in.
     */
    private transient long cachedEarliestExpiryTime = Long.MIN_VALUE;
    /**
     * For partitioned runs this is the value TaskRunStatus.getAggregatedStatus derives from
     * ensemblePartitionStatuses, and it is recomputed after every partition update.
     */
    private volatile TaskRunStatus status;
    /**
     * Indexed by partition minus one, parallel to ensemblePartitionStatuses; null when the run has
     * no partitions.
     */
    private final boolean[] ensemblePartitionCompletionInfoAvailable;

    /**
     * Partitions are numbered from 1 and stored at index partition - 1. Methods take -1 to mean
     * the whole run. The array is null for runs that are not partitioned.
     */
    private final TaskRunStatus[] ensemblePartitionStatuses;
    /**
     * Null while no cold state is recorded. addUnexpectedColdState keeps at most one entry.
     */
    private UnexpectedColdState[] unexpectedColdStates = null;
    /**
     * Non-null while the run is running, in archive import mode, or attached through
     * setWorkflowNavigatorRunTime. It holds the unsaved task run properties and archive metadata.
     * saveArchiveMetaData disposes it and sets it back to null.
     */
    private volatile TaskRunTime runTime = null;
    /**
     * While true, isMutable reports the run as mutable even though the status is already
     * completed.
     */
    private boolean archiveImportMode = false;

    /**
     * Must stay below the flag constants. Static fields are initialised in textual order, and
     * NEW_FLAG is not a compile-time constant, so the flags initialiser of this instance would
     * read 0 if NONE were declared earlier.
     */
    public static final TaskRunDescriptor NONE = new TaskRunDescriptor();

    /**
     * Builds the NONE sentinel. It has no storage and no unmarshaller, so it also counts as a
     * dummy; every time is Long.MIN_VALUE and the status is INVALID.
     */
    private TaskRunDescriptor() {
        super(0);
        storage = null;
        systemActivityDescriptor = SystemActivityDescriptor.NONE;
        taskDescriptor = TaskDescriptor.NONE;
        masterControllerId = "none";
        forecastingShellId = "none";
        creationTime = Long.MIN_VALUE;
        completionTime = Long.MIN_VALUE;
        completionInfoModificationTime = Long.MIN_VALUE;
        dispatchTime = Long.MIN_VALUE;
        time0 = Long.MIN_VALUE;
        scheduledDispatchTime = Long.MIN_VALUE;
        status = TaskRunStatus.INVALID;
        ensemblePartitionStatuses = null;
        ensemblePartitionCompletionInfoAvailable = null;
        expiryTime = Long.MIN_VALUE;
        unmarshaller = null;
        statusChangeListener = null;
    }

    /**
     * Builds a dummy that carries only an FS-type activity descriptor for the id. It has no
     * unmarshaller and its task descriptor is NONE, so most getters throw and getTime0 returns
     * Long.MIN_VALUE.
     */
    public TaskRunDescriptor(final String id) {
        super(hash(id));
        if (id == null) throw new IllegalArgumentException("id == null");
        systemActivityDescriptor = new SystemActivityDescriptor(id, 0, SystemActivityType.FS, false);
        taskDescriptor = TaskDescriptor.NONE;
        masterControllerId = "none";
        forecastingShellId = "none";
        creationTime = Long.MIN_VALUE;
        completionTime = Long.MIN_VALUE;
        completionInfoModificationTime = Long.MIN_VALUE;
        dispatchTime = Long.MIN_VALUE;
        scheduledDispatchTime = Long.MIN_VALUE;
        time0 = Long.MIN_VALUE;
        status = TaskRunStatus.INVALID;
        ensemblePartitionStatuses = null;
        ensemblePartitionCompletionInfoAvailable = null;
        expiryTime = Long.MIN_VALUE;
        unmarshaller = null;
        storage = null;
        statusChangeListener = null;
    }

    @SuppressWarnings("OverridableMethodCallDuringObjectConstruction")
    public TaskRunDescriptor(final TaskRunDescriptorsStorage storage,
                             final SystemActivityDescriptor systemActivityDescriptor,
                             TaskDescriptor taskDescriptor,
                             final String masterControllerId,
                             final Config config,
                             final TaskRunUnmarshaller unmarshaller,
                             final long dispatchTime,
                             final long expiryTime,
                             final StatusChangeListener statusChangeListener) {
        // Constructor for a newly dispatched run: creation time and scheduled dispatch time are
        // both set to dispatchTime, and time0 is resolved immediately. The expiry assertion only
        // runs when assertions are enabled.
        super(systemActivityDescriptor == null ? 0 : systemActivityDescriptor.hashCode());
        if (storage == null) throw new IllegalArgumentException("storage == null");
        if (systemActivityDescriptor == null) throw new IllegalArgumentException("systemActivityDescriptor == null");
        if (config == null) throw new IllegalArgumentException("config == null");
        if (unmarshaller == null) throw new IllegalArgumentException("unmarshaller == null");
        if (statusChangeListener == null) throw new IllegalArgumentException("statusChangeListener == null");
        if (taskDescriptor == null) throw new IllegalArgumentException("taskDescriptor == null");
        if (masterControllerId == null) throw new IllegalArgumentException("masterControllerId == null");
        // dispatchTime must be whole seconds: for example 1_000_500 fails because the remainder is
        // 500, while 1_001_000 passes.
        if (dispatchTime % 1000L != 0L) throw new IllegalArgumentException("dispatchTime % TimeUnit.SECOND_MILLIS != 0");
        assert expiryTime > DateUtils.YEAR1900;
        this.storage = storage;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskDescriptor = taskDescriptor;
        this.masterControllerId = masterControllerId;
        forecastingShellId = "none";
        creationTime = dispatchTime;
        completionTime = Long.MIN_VALUE;
        completionInfoModificationTime = Long.MIN_VALUE;
        this.dispatchTime = dispatchTime;
        scheduledDispatchTime = dispatchTime;
        status = TaskRunStatus.INVALID;
        // A partition count of 0 means the run is not partitioned. Both arrays stay null, and the
        // partition-aware methods check for that.
        int ensemblePartitionCount = systemActivityDescriptor.getEnsemblePartitionCount();
        if (ensemblePartitionCount == 0) {
            ensemblePartitionStatuses = null;
            ensemblePartitionCompletionInfoAvailable = null;
        } else {
            ensemblePartitionStatuses = new TaskRunStatus[ensemblePartitionCount];
            Arrays.fill(ensemblePartitionStatuses, TaskRunStatus.INVALID);
            ensemblePartitionCompletionInfoAvailable = new boolean[ensemblePartitionCount];
        }
        this.expiryTime = expiryTime;
        this.unmarshaller = unmarshaller;
        this.statusChangeListener = statusChangeListener;
        // time0 is computed here, after unmarshaller has been assigned, because
        // getScheduledDispatchTime throws for a dummy. Moving this step above the unmarshaller
        // assignment would make construction fail. A deleted task, which has null task properties,
        // is rejected.
        TaskProperties taskProperties = taskDescriptor.getTaskProperties();
        if (taskProperties == null) throw new IllegalArgumentException(taskDescriptor + " is deleted");
        time0 = taskProperties.getTime0(getScheduledDispatchTime());
    }

    @SuppressWarnings({"OverridableMethodCallInConstructor", "AssignmentToNull"})
    public TaskRunDescriptor(final TaskRunDescriptorsStorage storage,
                             final SystemActivityDescriptor systemActivityDescriptor,
                             final TaskDescriptor taskDescriptor,
                             final String masterControllerId,
                             final String forecastingShellId,
                             final long creationTime,
                             final long dispatchTime,
                             final long scheduledDispatchTime,
                             final Config config,
                             final long expiryTime,
                             final TaskRunUnmarshaller unmarshaller,
                             final StatusChangeListener statusChangeListener) {
        // Constructor for restoring a run whose times are all known. time0 stays unresolved
        // (Long.MIN_VALUE) until setTime0 sets it or getTime0 derives it.
        super(systemActivityDescriptor == null ? 0 : systemActivityDescriptor.hashCode());
        if (storage == null) throw new IllegalArgumentException("storage == null");
        if (systemActivityDescriptor == null) throw new IllegalArgumentException("systemActivityDescriptor == null");
        if (taskDescriptor == null) throw new IllegalArgumentException("taskDescriptor == null");
        if (config == null) throw new IllegalArgumentException("config == null");
        if (unmarshaller == null) throw new IllegalArgumentException("unmarshaller == null");
        if (statusChangeListener == null) throw new IllegalArgumentException("statusChangeListener == null");
        // Only creationTime is checked for whole seconds here; dispatchTime and
        // scheduledDispatchTime are taken as given.
        if (creationTime % 1000L != 0L) throw new IllegalArgumentException("creationTime not rounded to whole seconds");
        assert expiryTime > DateUtils.YEAR1900 : "expiryTime > DateUtils.YEAR1900, was " + DateUtils.toString(expiryTime);
        this.storage = storage;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskDescriptor = taskDescriptor;
        this.masterControllerId = masterControllerId;
        this.forecastingShellId = forecastingShellId;
        this.creationTime = creationTime;
        this.completionTime = Long.MIN_VALUE;
        this.completionInfoModificationTime = Long.MIN_VALUE;
        this.dispatchTime = dispatchTime;
        this.scheduledDispatchTime = scheduledDispatchTime;
        status = TaskRunStatus.INVALID;
        int ensemblePartitionCount = systemActivityDescriptor.getEnsemblePartitionCount();
        if (ensemblePartitionCount == 0) {
            ensemblePartitionStatuses = null;
            ensemblePartitionCompletionInfoAvailable = null;
        } else {
            ensemblePartitionStatuses = new TaskRunStatus[ensemblePartitionCount];
            Arrays.fill(ensemblePartitionStatuses, TaskRunStatus.INVALID);
            ensemblePartitionCompletionInfoAvailable = new boolean[ensemblePartitionCount];
        }
        this.expiryTime = expiryTime;
        this.unmarshaller = unmarshaller;
        this.statusChangeListener = statusChangeListener;
        this.time0 = Long.MIN_VALUE;
    }

    /**
     * Completed runs are read-only except during archive import, when the status is already
     * completed but data is still being added.
     */
    public boolean isMutable() {
        return !status.isCompleted() || archiveImportMode;
    }

    @Override
    public TaskRunStatus getStatus() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return status;
    }

    /**
     * -1 returns the overall status; otherwise the 1-based partition number selects the entry at
     * index partition - 1.
     */
    public TaskRunStatus getStatus(final int ensemblePartition) {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        if (ensemblePartition == -1) return status;
        if (ensemblePartitionStatuses == null) throw new IllegalStateException("!isPartitionedEnsembleRun");
        return ensemblePartitionStatuses[ensemblePartition - 1];
    }

    /**
     * Sets a status that does not come from completion info, without transition checks or listener
     * notification. It is refused once completion info exists for that partition, so completion
     * info always takes priority. On partitioned runs callers pass a 1-based partition, and the
     * overall status is re-aggregated.
     */
    void setNonCompletionInfoStatus(final int ensemblePartition, final TaskRunStatus status) {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isCompletionInfoAvailable(ensemblePartition))
            throw new IllegalArgumentException("Non completion info can not be set when completion info is available");
        if (ensemblePartitionStatuses == null) {
            this.status = status;
        } else {
            ensemblePartitionStatuses[ensemblePartition - 1] = status;
            this.status = TaskRunStatus.getAggregatedStatus(ensemblePartitionStatuses);
        }
    }

    /**
     * Overwrites the dispatch-related values and sets creationTime to the new dispatchTime.
     * isChanged compares the same five inputs, so it can tell whether a call here would change
     * anything.
     */
    void update(final String masterControllerId, final String forecastingShellId, final long dispatchTime, final long scheduledDispatchTime, final long expiryTime) {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        this.masterControllerId = masterControllerId;
        this.forecastingShellId = forecastingShellId;
        this.creationTime = dispatchTime;
        this.dispatchTime = dispatchTime;
        this.scheduledDispatchTime = scheduledDispatchTime;
        this.expiryTime = expiryTime;
    }

    public boolean isArchiveImportMode() {
        return archiveImportMode;
    }

    boolean isChanged(final String masterControllerId, final String forecastingShellId, final long dispatchTime, final long scheduledDispatchTime, final long expiryTime) {
        if (!TextUtils.equals(this.masterControllerId, masterControllerId)) return true;
        if (!TextUtils.equals(this.forecastingShellId, forecastingShellId)) return true;
        if (this.dispatchTime != dispatchTime) return true;
        if (this.scheduledDispatchTime != scheduledDispatchTime) return true;
        return this.expiryTime != expiryTime;
    }

    /**
     * Records completion info from a persisted source without transition checks and without
     * notifying the listener. The partition must be -1 or lie between 1 and the partition count.
     * completionTime only moves forward: with 5000 stored, an incoming 4000 is ignored.
     * modificationTime replaces the stored value when it is equal or later.
     */
    synchronized void setCompletionInfo(final int ensemblePartition,
                                        final TaskRunStatus status,
                                        final long completionTime,
                                        final long modificationTime) {
        if (status == null) throw new IllegalArgumentException("status == null");
        if (!status.isCompleted()) throw new IllegalArgumentException("!status.isCompleted()");
        if (ensemblePartition != -1 && ensemblePartitionStatuses == null)
            throw new IllegalArgumentException("ensemblePartition != -1 && ensemblePartitionStatuses == null");
        if (ensemblePartition != -1 && ensemblePartition < 1)
            throw new IllegalArgumentException("ensemblePartition != -1 && ensemblePartition < 1");
        if (ensemblePartition != -1 && ensemblePartition > ensemblePartitionStatuses.length)
            throw new IllegalArgumentException("ensemblePartition != -1 && ensemblePartition > ensemblePartitionStatuses.length");
        if (ensemblePartition == -1) {
            this.status = status;
        } else {
            ensemblePartitionStatuses[ensemblePartition - 1] = status;
            ensemblePartitionCompletionInfoAvailable[ensemblePartition - 1] = true;
            this.status = TaskRunStatus.getAggregatedStatus(ensemblePartitionStatuses);
        }
        if (completionTime > this.completionTime) this.completionTime = completionTime;
        if (modificationTime >= this.completionInfoModificationTime) this.completionInfoModificationTime = modificationTime;
    }

    /**
     * Sets the initial status without transition checks or listener notification. The partition
     * must match the run's shape: -1 only for runs that are not partitioned, a partition number
     * only for partitioned runs.
     */
    void initStatus(final int ensemblePartition, final TaskRunStatus status) {
        if (ensemblePartition == -1 && ensemblePartitionStatuses != null)
            throw new IllegalArgumentException("ensemblePartition == -1 && ensemblePartitionStatuses != null");
        if (ensemblePartition != -1 && ensemblePartitionStatuses == null)
            throw new IllegalArgumentException("ensemblePartition != -1 && ensemblePartitionStatuses == null");
        if (ensemblePartition == -1) {
            this.status = status;
        } else {
            ensemblePartitionStatuses[ensemblePartition - 1] = status;
            this.status = TaskRunStatus.getAggregatedStatus(ensemblePartitionStatuses);
        }
    }

    /**
     * Applies to the whole run; on a partitioned run this sets every partition (see the -1 branch
     * below).
     */
    public void setStatus(final TaskRunStatus status) throws DataStoreException {
        setStatus(-1, status);
    }

    /**
     * Validates the transition and then applies it. The order matters: the running-time setup
     * below happens before the check for an unchanged status, so setting RUNNING again still
     * creates a TaskRunTime if none exists. The partition number is not range-checked beyond -1
     * and the null array, so an index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public synchronized void setStatus(final int ensemblePartition, final TaskRunStatus status) throws DataStoreException {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("isDummy()");
        if (isDeleted()) throw new IllegalStateException("isDeleted()");
        if (ensemblePartition != -1 && ensemblePartitionStatuses == null)
            throw new IllegalArgumentException("ensemblePartition != -1 && ensemblePartitionStatuses == null");
        TaskRunStatus oldStatus = ensemblePartition == -1 ? this.status : ensemblePartitionStatuses[ensemblePartition - 1];
        // can not go to invalid state
        if (status == TaskRunStatus.INVALID) throw new IllegalArgumentException("status == TaskRunStatus.INVALID");
        // when terminated, terminated state cannot be removed
        if (oldStatus == TaskRunStatus.TERMINATED) throw new IllegalStateException("Can not change the status of a terminated run");
        // when completed, completed state cannot be removed or changed into running (unless it is approved)
        if (status.isApproved() && oldStatus.isFailed()) throw new IllegalStateException("Can not approve a failed task run");
        if (status.isApproved() && !isForecast()) throw new IllegalStateException("status.isApproved() && !isForecast()");
        if (status == TaskRunStatus.TERMINATED && oldStatus.isCompleted()) throw new IllegalStateException("Can not terminate a completed run " + oldStatus);
        if (status.isCompleted() && !status.isApproved() && oldStatus.isCompleted())
            throw new IllegalStateException("Can not set the state to completed when the task run is already completed:" + oldStatus);
        if (status == TaskRunStatus.APPROVED && oldStatus.isPartlySuccessful())
            throw new IllegalStateException("Use TaskRunStatus.APPROVED_PARTLY_SUCCESSFULLY to approve a partly successful task run");
        if (status == TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL && oldStatus.isFullySuccessful())
            throw new IllegalStateException("Use TaskRunStatus.APPROVED to approve a fully successful task run");
        if (status == TaskRunStatus.RUNNING && oldStatus.isCompleted()) throw new IllegalStateException("status == TaskRunStatus.RUNNING && oldStatus.isCompleted()");
        // The first time the run becomes RUNNING, a TaskRunTime is created to collect properties
        // and metadata. The completion-info modification time is stamped with the current virtual
        // time rounded to seconds, which makes isCompletionInfoAvailable(-1) true and lets
        // getTaskRunProperties return the unsaved properties.
        if (status == TaskRunStatus.RUNNING && runTime == null) {
            runTime = new TaskRunTime(this, unmarshaller.getConfig());
            completionInfoModificationTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
        }

        // A status that is already in place is a no-op, and the listener is not called.
        if (oldStatus == status) return;
        if (ensemblePartitionStatuses == null) {
            this.status = status;
        } else if (ensemblePartition == -1) {
            // -1 on a partitioned run sets every partition to the same status, so the overall
            // status equals it without aggregation.
            Arrays.fill(ensemblePartitionStatuses, status);
            this.status = status;
        } else {
            ensemblePartitionStatuses[ensemblePartition - 1] = status;
            this.status = TaskRunStatus.getAggregatedStatus(ensemblePartitionStatuses);
        }
        // Local copy, because saveArchiveMetaData sets the field to null.
        final TaskRunTime runTime = this.runTime;
        // Archive metadata is saved only on the step from not completed or terminated into
        // completed or terminated, and only if a TaskRunTime exists.
        if (!oldStatus.isCompletedOrTerminated() && status.isCompletedOrTerminated() && runTime != null) saveArchiveMetaData(status, runTime);
        // Approving an already completed run restamps the modification time and records the
        // approval in storage.
        if (oldStatus.isCompleted() && status.isApproved()) {
            completionInfoModificationTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
            storage.approve(this);
        }
        // The listener receives the previous status of the partition or run that was changed, and
        // the new state can be read from this object.
        statusChangeListener.statusChanged(this, oldStatus);
    }

    /**
     * Freezes the unsaved properties and metadata so they can no longer change. For a completed
     * run it stamps completionTime. For forecasts it also registers the completion and the archive
     * metadata in storage, and sets the modification time equal to the completion time. When
     * FssEnsembleRun.getPartition() is not -1, that partition's completion-info entry is set.
     * Terminated runs are only frozen. In every case the TaskRunTime is then disposed and cleared,
     * so getRunTime afterwards throws.
     */
    private void saveArchiveMetaData(final TaskRunStatus status, final TaskRunTime runTime) throws DataStoreException {
        runTime.getUnsavedTaskRunProperties().freeze();
        this.runTime.getUnsavedArchiveMetaData().freeze();
        if (status.isCompleted()) {
            completionTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
            if (isForecast()) {
                storage.addTaskRunCompletion(this);
                completionInfoModificationTime = completionTime;
                if (FssEnsembleRun.getPartition() != -1) ensemblePartitionCompletionInfoAvailable[FssEnsembleRun.getPartition() - 1] = true;
                storage.addArchiveMetaData(this);
            }
        }
        runTime.dispose();
        this.runTime = null;
    }

    /**
     * Picks the approval status that matches how successful the completed run was; setStatus then
     * enforces the remaining rules, for example that only forecasts can be approved.
     */
    public void approveCompleted() throws DataStoreException {
        if (!status.isCompleted()) throw new IllegalStateException("!this.status.isCompleted()");
        if (status.isFailed()) throw new IllegalStateException("Can not approve a failed task run");
        if (status.isFullySuccessful()) {
            setStatus(TaskRunStatus.APPROVED);
        } else {
            assert status.isPartlySuccessful();
            setStatus(TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL);
        }
    }

    /**
     * While running, returns the live, unsaved properties. Otherwise it returns null when no
     * completion info exists or an earlier load failed; if not, it unmarshals the properties and
     * returns them frozen. A successful result is not stored here, so each call unmarshals again,
     * while a failure is remembered in the flags.
     */
    public synchronized TaskRunProperties getTaskRunProperties() {
        // todo should not depend on whether run time is set. thread can dispose TaskRunTime without storing it
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        TaskRunTime runTime = this.runTime;
        if (runTime != null) return runTime.getUnsavedTaskRunProperties();
        if ((flags & LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG) != 0) return null;
        // todo must check completionTime for a sub run
        if (completionInfoModificationTime == Long.MIN_VALUE) return null;
        TaskRunProperties res = unmarshaller.unmarshalTaskRunProperties(this);
        if (res == null) {
            setFlag(LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG, true);
            return null;
        }
        res.freeze();
        return res;
    }

    public long getScheduledDispatchTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return scheduledDispatchTime;
    }

    @Override
    public TaskDescriptor getTaskDescriptor() {
        return taskDescriptor;
    }

    @Override
    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public String getId() {
        return systemActivityDescriptor.getId();
    }

    public boolean idEquals(String id) {
        return systemActivityDescriptor.idEquals(id);
    }

    public String getMasterControllerId() {
        return masterControllerId;
    }

    public String getForecastingShellId() {
        return forecastingShellId;
    }

    /**
     * Equality follows the activity descriptor. Comparing hash codes first rejects most other
     * objects cheaply, and NONE is equal only to itself.
     */
    @Override
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (this == NONE || o == NONE) return false;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (getClass() != o.getClass()) return false;
        return equals((TaskRunDescriptor) o);
    }

    /**
     * Same rule as equals(Object) for callers that already hold a TaskRunDescriptor, without the
     * hash pre-check.
     */
    public boolean equals(final TaskRunDescriptor o) {
        if (this == o) return true;
        if (this == NONE || o == NONE) return false;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        return systemActivityDescriptor.equals(o.systemActivityDescriptor);
    }

    public long getCreationTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return creationTime;
    }

    public synchronized long getCompletionInfoModificationTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return completionInfoModificationTime;
    }

    public synchronized long getCompletionTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return completionTime;
    }

    /**
     * Passing Long.MIN_VALUE resets time0 so that getTime0 derives it again.
     */
    void setTime0(final long time0) {
        this.time0 = time0;
    }

    void setMaxOverrulingEndTime(final long maxOverrulingEndTime) {
        this.maxOverrulingEndTime = maxOverrulingEndTime;
    }

    public long getMaxOverrulingEndTime() {
        return maxOverrulingEndTime;
    }

    /**
     * Unlike most getters this does not reject dummies. An id-only dummy has TaskDescriptor.NONE
     * and returns Long.MIN_VALUE before reaching getScheduledDispatchTime, which would throw. MC
     * tasks use the dispatch time; other tasks derive time0 from their task properties at the
     * scheduled dispatch time. A deleted task returns Long.MIN_VALUE without caching it, so later
     * calls try again.
     */
    public long getTime0() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        long res = time0;
        if (res != Long.MIN_VALUE) return res;
        else if (taskDescriptor == TaskDescriptor.NONE) return Long.MIN_VALUE;
        else if (taskDescriptor.isMCTask()) res = dispatchTime;
        else {
            TaskProperties taskProperties = taskDescriptor.getTaskProperties();
            if (taskProperties == null) return Long.MIN_VALUE;
            res = taskProperties.getTime0(getScheduledDispatchTime());
            assert res != Long.MIN_VALUE;
            assert res != -1L;
        }
        time0 = res;
        return res;
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        if (isDummy()) return "DUMMY";
        return taskDescriptor.getWorkflowId() + " T0=" + new Date(getTime0());
    }

    /**
     * True for NONE and for id-only instances, since only those are built without an unmarshaller.
     */
    public boolean isDummy() {
        return unmarshaller == null;
    }

    public boolean isFinished() {
        return status.isCompleted();
    }

    public long getDispatchTime() {
        return dispatchTime;
    }

    /**
     * Example: a dispatch time of 1000 and an expiry time of 61000 give a lifetime of 60000 ms.
     */
    public long getLifeTime() {
        return expiryTime - dispatchTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * cachedEarliestExpiryTime is not cleared here, so getEarliestExpiryTime keeps returning any
     * value it computed earlier.
     */
    public void setExpiryTime(final long expiryTime) {
        this.expiryTime = expiryTime;
    }

    /**
     * SSD activities and dummies are never forecasts. Otherwise the answer comes from the workflow
     * descriptor in the default region config. When no descriptor exists, the run counts as a
     * forecast only if the workflow id is "none". Two flag bits cache the result, and the
     * INITIALIZED bit tells a cached false apart from not computed yet.
     */
    public boolean isForecast() {
        if (systemActivityDescriptor.getType() == SystemActivityType.SSD) return false;
        if (unmarshaller == null) return false;
        if ((flags & FORECAST_FLAG_INITIALIZED_FLAG) != 0) return (flags & FORECAST_FLAG) != 0;
        RegionConfig regionConfig = unmarshaller.getConfig().getDefaultRegionConfig();
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(taskDescriptor.getWorkflowId());
        boolean res;
        if (workflowDescriptor == null) {
            res = TextUtils.equals(taskDescriptor.getWorkflowId(), "none");
        } else {
            res = workflowDescriptor.isForecast();
        }
        setFlag(FORECAST_FLAG, res);
        setFlag(FORECAST_FLAG_INITIALIZED_FLAG, true);
        return res;
    }

    /**
     * While a TaskRunTime exists, returns its unsaved metadata. Otherwise it unmarshals the
     * metadata and returns it frozen. A successful load is not stored here.
     */
    public ArchiveMetaData getArchiveMetaData() {
        final TaskRunTime runTime = this.runTime;
        if (runTime != null) return runTime.getUnsavedArchiveMetaData();
        if ((flags & LOADING_ARCHIVE_META_DATA_FAILED_FLAG) != 0) return null; // second call optimization
        ArchiveMetaData res = unmarshaller.unmarshalArchiveMetaData(this);
        if (res == null) {
            setFlag(LOADING_ARCHIVE_META_DATA_FAILED_FLAG, true);
            return null;
        }
        res.freeze();
        return res;
    }

    /**
     * Falls back to expiryTime when there is no archive metadata. The first result is cached. If
     * that happens while running, the value comes from the unsaved metadata.
     */
    public long getEarliestExpiryTime() {
        long res = cachedEarliestExpiryTime;
        if (res != Long.MIN_VALUE) return res;
        ArchiveMetaData archiveMetaData = getArchiveMetaData();
        res = archiveMetaData == null ? expiryTime : archiveMetaData.getEarliestExpiryTime();
        cachedEarliestExpiryTime = res;
        return res;
    }

    public int getUnexpectedColdStateCount() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        UnexpectedColdState[] unexpectedColdStates = this.unexpectedColdStates;
        if (unexpectedColdStates == null) return 0;
        return unexpectedColdStates.length;
    }

    /**
     * Readers copy the field to a local first, so the null check and the indexing use the same
     * array. An index past the end throws ArrayIndexOutOfBoundsException.
     */
    public UnexpectedColdState getUnexpectedColdState(int index) {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        UnexpectedColdState[] unexpectedColdStates = this.unexpectedColdStates;
        if (unexpectedColdStates == null) throw new IllegalArgumentException("index >= getUnexpectedColdStateCount()");
        return unexpectedColdStates[index];
    }

    /**
     * Only the first cold state is kept; later calls return silently. The array is filled before
     * it is assigned to the field.
     */
    public synchronized void addUnexpectedColdState(UnexpectedColdState unexpectedColdState) {
        if (unexpectedColdState == null) throw new IllegalArgumentException("unexpectedColdState == null");
        if (getUnexpectedColdStateCount() >= 1) return; // one is sufficient
        UnexpectedColdState[] unexpectedColdStates = this.unexpectedColdStates;
        if (unexpectedColdStates == null) unexpectedColdStates = new UnexpectedColdState[1];
        else unexpectedColdStates = ObjectArrayUtils.resize(unexpectedColdStates, new UnexpectedColdState[unexpectedColdStates.length + 1]);
        unexpectedColdStates[unexpectedColdStates.length - 1] = unexpectedColdState;
        this.unexpectedColdStates = unexpectedColdStates;
    }

    /**
     * A cold state counts as used when the task properties select one, or when an unexpected one
     * was recorded for this run.
     */
    public boolean isColdStateUsed() {
        TaskProperties taskProperties = taskDescriptor.getTaskProperties();
        if (taskProperties != null && taskProperties.isColdStateSelected()) return true;
        return getUnexpectedColdStateCount() > 0;
    }

    /**
     * Removes every entry whose run is this exact instance, compared by identity rather than
     * equals. The iterable's iterator must support remove.
     */
    public static void removeTaskRun(final Iterable<? extends TaskRunDescriptorProvider> iterable, final TaskRunDescriptor removedTaskRunDescriptor) {
        for (final Iterator<? extends TaskRunDescriptorProvider> it = iterable.iterator(); it.hasNext(); ) {
            final TaskRunDescriptorProvider provider = it.next();
            TaskRunDescriptor taskRunDescriptor = provider.getTaskRunDescriptor();
            if (taskRunDescriptor != removedTaskRunDescriptor) continue;
            it.remove();
        }
    }

    /**
     * Same as removeTaskRun, but membership is decided by the selection's contains method.
     */
    public static void removeTaskRuns(final Iterable<? extends TaskRunDescriptorProvider> iterable,
                                      final TaskRunDescriptorSelection removedTaskRunDescriptors) {
        for (final Iterator<? extends TaskRunDescriptorProvider> it = iterable.iterator(); it.hasNext(); ) {
            final TaskRunDescriptorProvider provider = it.next();
            TaskRunDescriptor taskRunDescriptor = provider.getTaskRunDescriptor();
            if (!removedTaskRunDescriptors.contains(taskRunDescriptor)) continue;
            it.remove();
        }
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptor() {
        return this;
    }

    /**
     * Only valid while a TaskRunTime is attached; otherwise it throws, after giving
     * ThreadUtils.checkInterrupted the chance to report an interruption first.
     */
    public TaskRunTime getRunTime() {
        TaskRunTime res = runTime;
        if (res != null) return res;
        ThreadUtils.checkInterrupted(); // probably this task run was canceled during execution
        if (this == NONE) throw new IllegalStateException("this == NONE");
        throw new IllegalStateException("not running");
    }

    /**
     * Must follow setToArchiveImportMode, which creates the TaskRunTime used here. Saving as fully
     * successful freezes the collected data, stamps the completion time, stores it for forecasts
     * and disposes the TaskRunTime.
     */
    public void exitArchiveImportMode() throws DataStoreException {
        saveArchiveMetaData(TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL, runTime);
        archiveImportMode = false;
    }

    /**
     * Sets the status directly instead of calling setStatus, so no transition checks run and the
     * listener is not notified; isMutable stays true until exitArchiveImportMode.
     */
    public void setToArchiveImportMode() throws DataStoreException {
        runTime = new TaskRunTime(this, unmarshaller.getConfig());
        archiveImportMode = true;
        status = TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL;
    }

    /**
     * Lets a dummy carry a TaskRunTime, so getRunTime and the unsaved properties and metadata work
     * for it.
     */
    public void setWorkflowNavigatorRunTime(final TaskRunTime runTime) {
        if (!isDummy()) throw new IllegalStateException("Only allowed for workflow navigator dummy");
        this.runTime = runTime;
    }

    void setRunTime(final TaskRunTime runTime) {
        this.runTime = runTime;
    }

    public boolean isTimeSeriesLocallyAvailable() {
        return (flags & TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    /**
     * The mark methods return true only when the flag was not already set, so callers can act on
     * the first marking only.
     */
    public boolean markTimeSeriesLocallyAvailable() {
        return setFlag(TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isSimulatedTimeSeriesLocallyAvailable() {
        return (flags & SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public boolean markSimulatedTimeSeriesAvailable() {
        return setFlag(SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean markReportLocallyAvailable() {
        return setFlag(REPORT_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isReportLocallyAvailable() {
        return (flags & REPORT_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public boolean markWarmStateLocallyAvailable() {
        return setFlag(WARM_STATE_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isWarmStateLocallyAvailable() {
        return (flags & WARM_STATE_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    /**
     * True when any of the simulated time series, warm state or report flags is set; the plain
     * time-series flag is not included.
     */
    public boolean isForecastDataLocallyAvailable() {
        return (flags & (SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG | WARM_STATE_LOCALLY_AVAILABLE_FLAG | REPORT_LOCALLY_AVAILABLE_FLAG)) != 0;
    }

    /**
     * -1 relies on the modification-time sentinel. A partition number requires a partitioned run
     * and reads that partition's entry.
     */
    public synchronized boolean isCompletionInfoAvailable(final int ensemblePartition) {
        if (ensemblePartition == -1) return completionInfoModificationTime != Long.MIN_VALUE;
        return ensemblePartitionCompletionInfoAvailable[ensemblePartition - 1];
    }

    /**
     * Adds the referenced arrays to the shallow size, plus each cold state's shallow size and 16
     * bytes per cold state. Example: one cold state adds the array's shallow size,
     * UnexpectedColdState.SHALLOW_MEMORY_SIZE and 16.
     */
    @Override
    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.sizeOf(ensemblePartitionCompletionInfoAvailable);
        res += MemorySizeUtils.getShallowSizeOf(ensemblePartitionStatuses);
        res += MemorySizeUtils.getShallowSizeOf(unexpectedColdStates);
        if (unexpectedColdStates != null) {
            res += unexpectedColdStates.length * UnexpectedColdState.SHALLOW_MEMORY_SIZE;
            res += (long) (unexpectedColdStates.length * 16);
        }
        return res;
    }

    /**
     * A deleted run rejects setStatus.
     */
    public boolean isDeleted() {
        return (flags & DELETED_FLAG) != 0;
    }

    public void markDeleted() {
        setFlag(DELETED_FLAG, true);
    }

    public boolean isPendingForRowCache() {
        return (flags & PENDING_FOR_ROW_CACHE) != 0;
    }

    public void markPendingForRowCache() {
        setFlag(PENDING_FOR_ROW_CACHE, true);
    }

    public void markSavedToRowCache() {
        setFlag(PENDING_FOR_ROW_CACHE, false);
    }

    /**
     * Moves a pending row-cache write into the temporary state. resetPendingSavedToTempRowCache
     * later clears it and, when saving failed, restores the pending flag so the write is tried
     * again. Runs that are not pending are left alone.
     */
    public synchronized void markPendingSavedToTempRowCache() {
        if (!isPendingForRowCache()) return;
        markSavedToRowCache();
        setFlag(PENDING_SAVED_TO_TEMP_ROW_CACHE, true);
    }

    public void resetPendingSavedToTempRowCache(boolean successful) {
        if ((flags & PENDING_SAVED_TO_TEMP_ROW_CACHE) == 0) return;
        setFlag(PENDING_SAVED_TO_TEMP_ROW_CACHE, false);
        if (!successful) markPendingForRowCache();
    }

    public boolean isTemporary() {
        return systemActivityDescriptor.isTemporary();
    }

    @SuppressWarnings("SynchronizationOnLocalVariableOrMethodParameter")
    private boolean setFlag(final int flag, final boolean value) {
        if (((flags & flag) != 0) == value) return false;
        synchronized (this) {
            if (value) flags |= flag;
            else flags &= ~flag;
        }
        return true;
    }

    /**
     * An empty array gives false.
     */
    public static boolean containsNonTemporary(final TaskRunDescriptor[] taskRunDescriptors) {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) if (!taskRunDescriptor.isTemporary()) return true;
        return false;
    }

    public boolean isNew() {
        return (flags & NEW_FLAG) != 0;
    }

    public void clearNewFlag() {
        setFlag(NEW_FLAG, false);
    }

    public boolean isNewState() {
        return (flags & NEW_STATE_FLAG) != 0;
    }

    /**
     * The new-state flag is cleared only by clearNewStateFlag.
     */
    public void markNewState() {
        setFlag(NEW_STATE_FLAG, true);
    }

    public void clearNewStateFlag() {
        setFlag(NEW_STATE_FLAG, false);
    }
}
