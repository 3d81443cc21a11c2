/*
 * Holds the in-memory descriptor of one task run: its identity through the system activity
 * descriptor, its dispatch, expiry, completion and approval times, its overall and per-partition
 * status, and a set of boolean states packed into one int of flag bits. Status changes go through
 * setStatus, which checks the transition, creates a TaskRunTime when the run starts, stores
 * completion properties and archive metadata when it finishes, writes approvals and some statuses
 * to the storage, and then tells the status change listener. Partitioned runs keep per-partition
 * arrays indexed by partition number minus one, with the overall status aggregated from them;
 * partition index -1 means the whole run. Task run properties and archive metadata are loaded
 * through the unmarshaller on demand, and a failure flag stops a failed load from being tried
 * again. An instance without an unmarshaller is a dummy, and NONE is a shared sentinel that many
 * getters reject.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

/**
 * Equality uses only the system activity descriptor, and the Entry superclass receives that
 * descriptor's hash. This keeps equal descriptors consistent with their hash.
 */
public class TaskRunDescriptor
        extends Entry
        implements Expirable, TaskRunDescriptorProvider, SystemActivityDescriptorProvider, MemorySizeProvider {

    /**
     * Supplies the shallow object size that getMemorySize adds to the array sizes.
     */
    public static final Clasz<TaskRunDescriptor> clasz = Clasz.get(TaskRunDescriptor.class);
    /**
     * Shared sentinel for "no task run". It has no storage or unmarshaller, so it also counts as a
     * dummy.
     */
    public static final TaskRunDescriptor NONE;
    /**
     * Each of these constants is a single distinct bit in the flags field, assigned in the static
     * block in declaration order.
     */
    private static final int LOADING_ARCHIVE_META_DATA_FAILED_FLAG;
    private static final int LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG;
    private static final int DELETED_FLAG;
    private static final int FORECAST_FLAG;
    private static final int FORECAST_FLAG_INITIALIZED_FLAG;
    private static final int PENDING_FOR_ROW_INDEX_FILE;
    private static final int PENDING_SAVED_TO_TEMP_ROW_INDEX_FILE;
    private static final int SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG;
    private static final int REPORT_LOCALLY_AVAILABLE_FLAG;
    private static final int WARM_STATE_LOCALLY_AVAILABLE_FLAG;
    private static final int MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG;
    private static final int AVAILABLE_FLAG;
    private static final int NEW_STATE_FLAG;
    private static final int PROPERTIES_SUMMARY_AVAILABLE;
    private static final int DOWNLOADED;
    private static final int TERMINATE_REQUESTED;
    /**
     * Bit position counter for the static block. It starts at the default 0 and ends at 16 after
     * the sixteen flags.
     */
    private static int nextFlagBit;

    static {
        // The post-increment gives the first flag bit 0 (value 1), the second bit 1 (value 2), and
        // so on up to value 1 << 15.
        LOADING_ARCHIVE_META_DATA_FAILED_FLAG = 1 << nextFlagBit++;
        LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG = 1 << nextFlagBit++;
        DELETED_FLAG = 1 << nextFlagBit++;
        FORECAST_FLAG = 1 << nextFlagBit++;
        FORECAST_FLAG_INITIALIZED_FLAG = 1 << nextFlagBit++;
        PENDING_FOR_ROW_INDEX_FILE = 1 << nextFlagBit++;
        PENDING_SAVED_TO_TEMP_ROW_INDEX_FILE = 1 << nextFlagBit++;
        SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG = 1 << nextFlagBit++;
        REPORT_LOCALLY_AVAILABLE_FLAG = 1 << nextFlagBit++;
        WARM_STATE_LOCALLY_AVAILABLE_FLAG = 1 << nextFlagBit++;
        MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG = 1 << nextFlagBit++;
        AVAILABLE_FLAG = 1 << nextFlagBit++;
        NEW_STATE_FLAG = 1 << nextFlagBit++;
        PROPERTIES_SUMMARY_AVAILABLE = 1 << nextFlagBit++;
        DOWNLOADED = 1 << nextFlagBit++;
        TERMINATE_REQUESTED = 1 << nextFlagBit++;
        // An int has 32 bits, so a 33rd flag could not get its own bit; throwing Error here fails
        // class initialization.
        if (nextFlagBit >= 32) throw new Error("Too many flags");

        // NONE must be built after the flags are assigned. Its field initializer copies
        // AVAILABLE_FLAG, which is not a compile-time constant and would still read 0 if NONE were
        // created earlier.
        NONE = new TaskRunDescriptor();
    }

    /**
     * Called at the end of setStatus whenever the status actually changes. It is null for dummies.
     */
    private final StatusChangeListener statusChangeListener;
    /**
     * Persistence target for approvals, status updates, completion data, expiry and dispatch time
     * changes, and terminate requests. It is null for NONE and for the id-only constructor.
     */
    private final TaskRunDescriptorsStorage storage;
    /**
     * A null unmarshaller is what isDummy tests, and it is the source for lazily loaded
     * properties, archive metadata and the data store.
     */
    private final TaskRunUnmarshaller unmarshaller;
    private final SystemActivityDescriptor systemActivityDescriptor;
    private final TaskDescriptor taskDescriptor; // todo: should be stored in SystemActivityDescriptor
    private final String masterControllerId;
    /**
     * The three partition arrays are null for runs with zero partitions. Otherwise each has one
     * slot per partition, and partition p uses slot p - 1.
     */
    private final boolean[] partitionPropertiesSummaryAvailable;
    private final TaskRunStatus[] partitionStatuses;
    private final String[] partitionForecastingShellIds;
    private final long scheduledDispatchTime;
    //perhaps should be handled by a Partition Class
    private String forecastingShellId;
    /**
     * These fields are volatile because several getters read them without taking the lock that the
     * updating methods hold.
     */
    private volatile long dispatchTime;
    private volatile long completionTime;
    private volatile long approvedTime;
    private volatile long expiryTime;
    private volatile long time0;
    /**
     * Long.MIN_VALUE marks "not set" for this and the other time fields.
     */
    private volatile long maxOverrulingEndTime = Long.MIN_VALUE;
    /**
     * Start at MAX_VALUE and end at MIN_VALUE form the empty output period, so the first added
     * period replaces both bounds.
     */
    private volatile long timeSeriesOutputStartTime = Long.MAX_VALUE;
    private volatile long timeSeriesOutputEndTime = Long.MIN_VALUE;
    private volatile int timeSeriesBlobCount = 0;
    /**
     * A new descriptor has only the available bit set; every other state starts cleared.
     */
    private volatile int flags = AVAILABLE_FLAG;
    private volatile TaskRunStatus status;
    private volatile UnexpectedColdState unexpectedColdState = UnexpectedColdState.NONE;
    private volatile long earliestExportedStateTime = Long.MIN_VALUE;
    private volatile long latestExportedStateTime = Long.MIN_VALUE;
    /**
     * Non-null exactly while the run is executing, or while a navigator, mixer, test or archive
     * import has attached one. isRunning tests this field.
     */
    private volatile TaskRunTime runTime = null;
    /**
     * Long.MIN_VALUE means not computed yet. getEarliestExpiryTime fills it the first time it is
     * called.
     */
    private transient long cachedEarliestExpiryTime = Long.MIN_VALUE;

    //NONE
    private TaskRunDescriptor() {
        // Hash 0 for the sentinel. equals treats NONE specially, so this hash is never used to
        // match it.
        super(0);
        storage = null;
        systemActivityDescriptor = SystemActivityDescriptor.NONE;
        taskDescriptor = TaskDescriptor.NONE;
        masterControllerId = "none";
        forecastingShellId = "none";
        completionTime = Long.MIN_VALUE;
        approvedTime = Long.MIN_VALUE;
        dispatchTime = Long.MIN_VALUE;
        time0 = Long.MIN_VALUE;
        scheduledDispatchTime = Long.MIN_VALUE;
        status = TaskRunStatus.INVALID;
        partitionStatuses = null;
        partitionPropertiesSummaryAvailable = null;
        partitionForecastingShellIds = null;
        expiryTime = Long.MIN_VALUE;
        unmarshaller = null;
        statusChangeListener = null;
    }

    /**
     * Builds a lightweight dummy identified only by id, with a FS type activity descriptor and no
     * task, storage or unmarshaller. isDummy is true, so status and time getters throw on it.
     */
    public TaskRunDescriptor(final String id) {
        super(SystemActivityDescriptor.hash(id));
        Arguments.require.notNull(id);
        systemActivityDescriptor = new SystemActivityDescriptor(id, 0, SystemActivityType.FS, false);
        taskDescriptor = TaskDescriptor.NONE;
        masterControllerId = "none";
        forecastingShellId = "none";
        completionTime = Long.MIN_VALUE;
        approvedTime = Long.MIN_VALUE;
        dispatchTime = Long.MIN_VALUE;
        scheduledDispatchTime = Long.MIN_VALUE;
        time0 = Long.MIN_VALUE;
        status = TaskRunStatus.INVALID;
        partitionStatuses = null;
        partitionForecastingShellIds = null;
        partitionPropertiesSummaryAvailable = null;
        expiryTime = Long.MIN_VALUE;
        unmarshaller = null;
        storage = null;
        statusChangeListener = null;
    }

    /**
     * Main constructor for a new run. time0 is derived right away from the task properties at the
     * scheduled dispatch time, and for partitioned runs every partition starts as INVALID.
     */
    public TaskRunDescriptor(final TaskRunDescriptorsStorage storage, final SystemActivityDescriptor systemActivityDescriptor,
                             final TaskDescriptor taskDescriptor, final String masterControllerId, final Config config,
                             final TaskRunUnmarshaller unmarshaller, final long scheduledDispatchTime, final long dispatchTime,
                             final long expiryTime, final StatusChangeListener statusChangeListener) {
        super(systemActivityDescriptor == null ? 0 : systemActivityDescriptor.hashCode());
        // A NONE task descriptor is only accepted for SSD activities, and a temporary task
        // requires a temporary activity. The expiry time must be a real value, neither
        // Long.MIN_VALUE nor Long.MAX_VALUE.
        Arguments.require
                .notNull(storage)
                .notNull(systemActivityDescriptor)
                .notNull(config)
                .notNull(unmarshaller)
                .notNull(statusChangeListener)
                .notNull(taskDescriptor)
                .not(taskDescriptor == TaskDescriptor.NONE && systemActivityDescriptor.getType() != SystemActivityType.SSD)
                .not(taskDescriptor.isTemporary() && !systemActivityDescriptor.isTemporary())
                .notNull(masterControllerId)
                .notEqualsMinMax(expiryTime);
        assert expiryTime > DateUtils.YEAR1900;

        this.storage = storage;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskDescriptor = taskDescriptor;
        this.masterControllerId = masterControllerId;
        this.forecastingShellId = "none";
        this.completionTime = Long.MIN_VALUE;
        this.approvedTime = Long.MIN_VALUE;
        this.scheduledDispatchTime = scheduledDispatchTime;
        this.dispatchTime = dispatchTime;
        this.status = TaskRunStatus.INVALID;
        // The arrays are allocated here only when there are partitions, which is what the null
        // checks elsewhere rely on.
        int partitionCount = systemActivityDescriptor.getPartitionCount();
        if (partitionCount == 0) {
            partitionStatuses = null;
            partitionPropertiesSummaryAvailable = null;
            partitionForecastingShellIds = null;
        } else {
            this.partitionStatuses = new TaskRunStatus[partitionCount];
            // Filling with INVALID makes the aggregated status start as INVALID, the same as the
            // unpartitioned case.
            Arrays.fill(partitionStatuses, TaskRunStatus.INVALID);
            partitionPropertiesSummaryAvailable = new boolean[partitionCount];
            partitionForecastingShellIds = Clasz.strings.newArray(partitionCount);
        }

        this.expiryTime = expiryTime;
        this.unmarshaller = unmarshaller;
        this.statusChangeListener = statusChangeListener;
        // This must stay after the unmarshaller assignment. getScheduledDispatchTime throws for a
        // dummy, and a dummy is detected by a null unmarshaller.
        this.time0 = taskDescriptor.getTaskProperties().getTime0(getScheduledDispatchTime());
    }

    /**
     * Constructor that takes a forecasting shell id. Its parameter order differs from the other
     * constructor: dispatch time comes before scheduled dispatch time. Config and master
     * controller id are not checked, and time0 is left unset for getTime0 or setPropertiesSummary
     * to fill in.
     */
    public TaskRunDescriptor(final TaskRunDescriptorsStorage storage, final SystemActivityDescriptor systemActivityDescriptor,
                             final TaskDescriptor taskDescriptor, final String masterControllerId, final String forecastingShellId, final long dispatchTime,
                             final long scheduledDispatchTime, final long expiryTime,
                             final TaskRunUnmarshaller unmarshaller,
                             final StatusChangeListener statusChangeListener) {
        super(systemActivityDescriptor == null ? 0 : systemActivityDescriptor.hashCode());
        Arguments.require
                .notNull(storage)
                .notNull(systemActivityDescriptor)
                .notNull(taskDescriptor)
                .notNull(unmarshaller)
                .notNull(statusChangeListener)
                .notEqualsMinMax(expiryTime);
        assert expiryTime > DateUtils.YEAR1900 : "expiryTime > DateUtils.YEAR1900, was " + DateUtils.toString(expiryTime);

        this.storage = storage;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskDescriptor = taskDescriptor;
        this.masterControllerId = masterControllerId;
        this.scheduledDispatchTime = scheduledDispatchTime;
        this.forecastingShellId = forecastingShellId;
        this.completionTime = Long.MIN_VALUE;
        this.approvedTime = Long.MIN_VALUE;
        this.dispatchTime = dispatchTime;
        this.status = TaskRunStatus.INVALID;
        int partitionCount = systemActivityDescriptor.getPartitionCount();
        if (partitionCount == 0) {
            this.partitionStatuses = null;
            this.partitionPropertiesSummaryAvailable = null;
            this.partitionForecastingShellIds = null;
        } else {
            this.partitionStatuses = new TaskRunStatus[partitionCount];
            Arrays.fill(partitionStatuses, TaskRunStatus.INVALID);
            this.partitionPropertiesSummaryAvailable = new boolean[partitionCount];
            this.partitionForecastingShellIds = Clasz.strings.newArray(partitionCount);
        }

        this.expiryTime = expiryTime;
        this.unmarshaller = unmarshaller;
        this.statusChangeListener = statusChangeListener;
        // Unset here; getTime0 computes it on first use unless setTime0 or setPropertiesSummary
        // supplies it first.
        this.time0 = Long.MIN_VALUE;
    }

    public boolean isRunning() {
        return runTime != null;
    }

    public TaskRunStatus getStatus() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return status;
    }

    /**
     * Reads the field directly without the NONE check. NONE holds INVALID, so it simply returns
     * false.
     */
    public boolean isRunningOrPending() {
        return status == TaskRunStatus.RUNNING || status == TaskRunStatus.PENDING;
    }

    /**
     * A run without partitions returns the status name. A partitioned run returns a count for each
     * status that at least one partition has, in TaskRunStatus declaration order. For example, two
     * RUNNING partitions and one PENDING partition give the entries "2 RUNNING" and "1 PENDING"
     * joined with commas.
     */
    public String getStatusText() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        if (partitionStatuses == null) return status.name();

        final List<String> text = new ArrayList<>(4);
        for (final TaskRunStatus status : TaskRunStatus.values()) {
            // Counting by reference is enough because enum constants are singletons.
            final int count = ObjectArrayUtils.countReference(partitionStatuses, status);
            if (count != 0) text.add((count + " ") + status.name());
        }
        return TextUtils.join(text, ',', '\0');
    }

    /**
     * Index -1 returns the aggregated status. Partition numbers start at 1, so partition 1 reads
     * slot 0.
     */
    public TaskRunStatus getStatus(final int partitionIndex) {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        if (partitionIndex == -1)
            return status;
        else if (partitionStatuses == null)
            throw new IllegalStateException("!isPartitionedRun");
        else
            return partitionStatuses[partitionIndex - 1];
    }


    /**
     * Records a status that carries no completion information, such as one coming from another
     * source. It writes only memory: it does not touch the storage, the run time or the listener.
     * It refuses when the partition's properties summary is already available, and it refuses
     * approved states.
     */
    void setNonCompletionInfoStatus(final int partition, final TaskRunStatus state) {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isPropertiesSummaryAvailable(partition))
            throw new IllegalArgumentException("Non completion info can not be set when completion info is available");
        if (state.isApproved())
            throw new IllegalArgumentException("Non completion info can not be set when completion info is available");
        if (partitionStatuses == null) {
            status = state;
        } else {
            partitionStatuses[partition - 1] = state;
            status = TaskRunStatus.getAggregatedStatus(partitionStatuses);
        }

    }


    /**
     * Merges dispatch time, expiry time and shell id that arrive from another source, and returns
     * false when nothing changed. For a partitioned run with dispatch 100 and expiry 500, an
     * update with dispatch 90 and expiry 400 gives dispatch 90 and expiry 500. For a run without
     * partitions the incoming values simply replace the old ones.
     */
    boolean update(final int partitionIndex, final String forecastingShellId, final long dispatchTime, final long expiryTime) {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        final long newDispatchTime = min(this.dispatchTime, dispatchTime);
        final long newExpiryTime = max(this.expiryTime, expiryTime);
        // getForecastingShellId throws here if a partitioned run is updated with index -1.
        if (this.dispatchTime == newDispatchTime
                && this.expiryTime == newExpiryTime
                && TextUtils.equals(forecastingShellId, getForecastingShellId(partitionIndex)))
            return false;
        if (partitionForecastingShellIds == null)
            this.forecastingShellId = forecastingShellId;
        else
            partitionForecastingShellIds[partitionIndex - 1] = forecastingShellId;
        this.dispatchTime = newDispatchTime;
        this.expiryTime = newExpiryTime;
        return true;
    }


    /**
     * Ignores an incoming MIN or MAX sentinel and keeps v1. For a run without partitions it
     * otherwise takes v2 as it is. For a partitioned run it takes the smaller value, unless v1 is
     * still a sentinel. Example: partitioned, v1 = MIN, v2 = 90 gives 90; v1 = 100, v2 = 90 gives
     * 90.
     */
    private long min(final long v1, final long v2) {
        if (v2 == Long.MIN_VALUE) return v1;
        if (v2 == Long.MAX_VALUE) return v1;
        if (!this.systemActivityDescriptor.isPartitionedRun()) return v2;
        if (v1 == Long.MIN_VALUE) return v2;
        if (v1 == Long.MAX_VALUE) return v2;
        return Math.min(v1, v2);
    }

    /**
     * Mirrors min but keeps the larger value for partitioned runs. Example: v1 = 500, v2 = 400
     * gives 500; for a run without partitions it gives 400.
     */
    private long max(final long v1, final long v2) {
        if (v2 == Long.MIN_VALUE) return v1;
        if (v2 == Long.MAX_VALUE) return v1;
        if (!this.systemActivityDescriptor.isPartitionedRun()) return v2;
        if (v1 == Long.MIN_VALUE) return v2;
        if (v1 == Long.MAX_VALUE) return v2;
        return Math.max(v1, v2);
    }

    /**
     * Applies a status that was read back from storage. It writes only memory and does not notify
     * the listener, unlike setStatus. A partition must be -1 or from 1 up to the partition count.
     * A completed status needs a completion time, and an approved status needs an approved time.
     */
    synchronized boolean updateStatus(final int partition, final TaskRunStatus newStatus, final long completionTime, final long approvedTime) {
        Arguments.require
                .not(partition != -1 && (partitionStatuses == null))
                .not(partition != -1 && (partition < 1))
                .not(partition != -1 && partition > partitionStatuses.length)
                .not(newStatus.isCompleted() && completionTime == Long.MIN_VALUE)
                .not(newStatus.isApproved() && approvedTime == Long.MIN_VALUE);

        // These go through max, so for a run without partitions a real incoming time replaces the
        // old one, while a MIN sentinel keeps the old one.
        final long newCompletionTime = max(this.completionTime, completionTime);
        final long newApprovedTime = max(this.approvedTime, approvedTime);
        // Returns false without writing when the status and both times already match. Callers can
        // use the result to detect real changes.
        if ((partition == -1 ? status : partitionStatuses[partition - 1]) == newStatus &&
                this.completionTime == newCompletionTime &&
                this.approvedTime == newApprovedTime)
            return false;
        this.completionTime = newCompletionTime;
        this.approvedTime = newApprovedTime;
        if (partition == -1) {
            status = newStatus;
        } else {
            partitionStatuses[partition - 1] = newStatus;
            this.status = TaskRunStatus.getAggregatedStatus(partitionStatuses);
        }
        return true;
    }

    /**
     * Long.MIN_VALUE means no earlier approval time is known. On approval this makes the approved
     * time simply the current virtual time.
     */
    public void setStatus(final TaskRunStatus status) throws DataStoreException {
        setStatus(status, Long.MIN_VALUE);
    }

    public void setStatus(final TaskRunStatus status, final long approvedTime) throws DataStoreException {
        setStatus(-1, status, approvedTime);
    }

    public void setStatus(final int partitionIndex, final TaskRunStatus status) throws DataStoreException {
        setStatus(partitionIndex, status, Long.MIN_VALUE);
    }

    /**
     * The only path that checks transitions, starts and finishes runs, writes to storage and
     * notifies the listener. It is synchronized with updateStatus and the time getters.
     */
    public synchronized void setStatus(final int partitionIndex, final TaskRunStatus status,
                                       final long approvedTime) throws DataStoreException {
        // Status constraints
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("isDummy()");
        if (isDeleted()) throw new IllegalStateException("isDeleted()");
        if (partitionIndex != -1 && partitionStatuses == null)
            throw new IllegalArgumentException("partition != -1 && partitionStatuses == null");

        // For a partitioned run, index -1 compares against the aggregated status.
        final TaskRunStatus oldState = partitionIndex == -1 ? this.status :
                this.partitionStatuses[partitionIndex - 1];
        if (status == TaskRunStatus.INVALID) throw new IllegalArgumentException("status == TaskRunStatus.INVALID");
        // After TERMINATED only amalgamated statuses may still be set.
        if (oldState == TaskRunStatus.TERMINATED && !status.isAmalgamated())
            throw new IllegalStateException("Can not change the status of a terminated run");
        if (status.isApproved() && oldState.isFailed())
            throw new IllegalStateException("Can not approve a failed task run");
        if (status.isApproved() && !this.isForecast())
            throw new IllegalStateException("status.isApproved() && !isForecast()");
        if (status == TaskRunStatus.TERMINATED && oldState.isCompleted())
            throw new IllegalStateException("Can not terminate a completed run " + oldState);
        // A second plain completion is refused; once completed, only approval or amalgamation may
        // follow.
        if (!status.isAmalgamated() && status.isCompleted() && !status.isApproved() && oldState.isCompleted())
            throw new IllegalStateException("Can not set the state to completed when the task run is already completed:" + oldState);
        // These two checks force the approval variant to match the success of the completed run.
        // approve chooses the right one automatically.
        if (status == TaskRunStatus.APPROVED && oldState.isPartlySuccessful())
            throw new IllegalStateException("Use TaskRunStatus.APPROVED_PARTLY_SUCCESSFULLY to approve a partly successful task run");
        if (status == TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL && oldState.isFullySuccessful())
            throw new IllegalStateException("Use TaskRunStatus.APPROVED to approve a fully successful task run");
        if (status == TaskRunStatus.RUNNING && oldState.isCompleted())
            throw new IllegalStateException("status == TaskRunStatus.RUNNING && oldStatus.isCompleted()");

        // Start
        if (status == TaskRunStatus.RUNNING && runTime == null)
            runTime = new TaskRunTime(this, unmarshaller.getDataStore());
        // Marks the summary for the given partition, or for the whole run when the index is -1. It
        // must be a valid partition number for partitioned runs.
        if (status == TaskRunStatus.RUNNING) markPropertiesSummaryAvailable(partitionIndex);

        // Approve
        if (status.isApproved())
            this.approvedTime = Math.max(approvedTime + 1L, VirtualTime.currentTimeMillis());

        // Set state
        if (oldState != status) {
            if (partitionStatuses == null) {
                this.status = status;
            } else if (partitionIndex == -1) {
                // Index -1 on a partitioned run sets every partition to the same status.
                Arrays.fill(partitionStatuses, status);
                this.status = status;
            } else {
                partitionStatuses[partitionIndex - 1] = status;
                this.status = TaskRunStatus.getAggregatedStatus(partitionStatuses);
            }

            // Finish the run
            TaskRunTime runTime = this.runTime;
            // Finishing happens only on the transition into completed or terminated, and only when
            // a run time exists. The completion time is set first so the descriptor handed to
            // storage.complete already carries it. The save reads this.runTime, so it must come
            // before the field is cleared.
            if (!oldState.isCompletedOrTerminated() &&
                    status.isCompletedOrTerminated() &&
                    runTime != null) {
                this.completionTime = VirtualTime.currentTimeMillis();
                saveCompletionAndArchiveMetaData();
                runTime.dispose();
                this.runTime = null;
            }
        }

        // Persist run
        if (status.isApproved())
            try {
                storage.approve(this);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        // Plain completed statuses are not written here; their data goes through storage.complete
        // in the finish step above.
        if (status.isAmalgamated() || status == TaskRunStatus.RUNNING || status == TaskRunStatus.TERMINATED)
            try {
                storage.updateStatus(this, status);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }

        // Notify of status change
        if (oldState != status) statusChangeListener.statusChanged(this, oldState);
    }

    /**
     * Needs a non-null runTime, because it builds the archive metadata and the task run properties
     * from it.
     */
    private void saveCompletionAndArchiveMetaData() throws DataStoreException {
        ArchiveMetaData data = runTime.getArchiveMetaDataBuilder().build();
        TaskRunProperties taskRunProperties = createTaskRunProperties(runTime.getWorkflowDescriptor(), data);
        try {
            storage.complete(this, taskRunProperties, data, runTime.getOriginalExpiryTime());
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        // When the static partition index from TaskRunTime is not -1, that partition's summary is
        // marked available.
        if (TaskRunTime.getPartitionIndex() != -1)
            this.partitionPropertiesSummaryAvailable[TaskRunTime.getPartitionIndex() - 1] = true;
    }

    /**
     * Full properties are built only for forecast workflows; every other workflow stores
     * TaskRunProperties.NONE.
     */
    private TaskRunProperties createTaskRunProperties(final WorkflowDescriptor workflowDescriptor, final ArchiveMetaData archiveMetaData) {
        if (workflowDescriptor.isForecast()) {
            ModuleRunDescriptor[] moduleRunDescriptors = getActiveUsedModuleRunDescriptors(archiveMetaData, runTime.getActiveModuleRuns());
            return new TaskRunProperties(
                    this,
                    runTime.getTaskProperties(),
                    runTime.getExternalForecastTimes(),
                    archiveMetaData.getEarliestExpiryTime(),
                    runTime.getArchiveSystemActivityDescriptors(),
                    moduleRunDescriptors
            );
        } else {
            return TaskRunProperties.NONE;
        }
    }

    /**
     * Keeps only the archive's module run descriptors that the active module runs report as
     * active.
     */
    private static ModuleRunDescriptor[] getActiveUsedModuleRunDescriptors(final ArchiveMetaData archiveMetaData, final ActiveModuleRuns activeModuleRuns) {
        return ModuleRunDescriptor.clasz.newArrayFromWhere(archiveMetaData.getModuleRunDescriptors(), activeModuleRuns::isActive);
    }

    /**
     * Approves the whole run and picks the variant that the setStatus checks demand. A run that
     * completed but was not fully successful gets APPROVED_PARTLY_SUCCESSFUL; anything else gets
     * APPROVED.
     */
    public void approve(final long approvedTime) throws DataStoreException {
        if (status.isFailed())
            throw new IllegalStateException("Can not approve a failed task run");
        if (status == TaskRunStatus.TERMINATED)
            throw new IllegalStateException("Can not approve a terminated run");
        if (status.isCompleted() && !status.isFullySuccessful())
            setStatus(TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL, approvedTime);
        else
            setStatus(TaskRunStatus.APPROVED, approvedTime);
    }


    /**
     * Returns NONE for sentinels, dummies, running runs, a previous failed load, or a missing
     * summary. Otherwise it unmarshals the properties on every call, and a null result sets the
     * failure flag so later calls skip the load.
     */
    public synchronized TaskRunProperties getTaskRunProperties() {
        if (this == NONE) return TaskRunProperties.NONE;
        if (isDummy()) return TaskRunProperties.NONE;
        // Safe to call getStatus here because the NONE and dummy cases have already returned.
        if (getStatus() == TaskRunStatus.RUNNING) return TaskRunProperties.NONE;
        if ((flags & LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG) != 0) return TaskRunProperties.NONE;
        if ((flags & PROPERTIES_SUMMARY_AVAILABLE) == 0) return TaskRunProperties.NONE;
        TaskRunProperties properties = unmarshaller.unmarshalTaskRunProperties(this);
        if (properties != null) return properties;
        setFlag(LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG, true);
        return TaskRunProperties.NONE;
    }

    public long getScheduledDispatchTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return scheduledDispatchTime;
    }

    public TaskDescriptor getTaskDescriptor() {
        return taskDescriptor;
    }

    @Override
    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public boolean isTemporaryIfdRun() {
        return systemActivityDescriptor.getType() == SystemActivityType.IFD && systemActivityDescriptor.isTemporary();
    }

    public String getId() {
        return systemActivityDescriptor.getId();
    }

    public boolean idEquals(final String id) {
        return systemActivityDescriptor.idEquals(id);
    }

    //todo remove
    public String getMasterControllerId() {
        return masterControllerId;
    }

    /**
     * A partitioned run needs a partition number from 1 up to the count. A run without partitions
     * returns its single id whatever index is passed.
     */
    public String getForecastingShellId(int partitionIndex) {
        if (partitionForecastingShellIds != null && partitionIndex == -1)
            throw new IllegalArgumentException("Partition should be specified for partitioned runs");
        if (partitionForecastingShellIds == null)
            return forecastingShellId;
        else
            return partitionForecastingShellIds[partitionIndex - 1];
    }

    /**
     * Partition ids that are still null are dropped and the rest are joined with spaces. A run
     * without partitions gives "" when its id is null.
     */
    public String getConcatenatedForecastingShellIds() {
        if (partitionForecastingShellIds != null)
            return TextUtils.join(Clasz.strings.removeNull(partitionForecastingShellIds), ' ');
        else
            return TextUtils.defaultIfNull(forecastingShellId, "");
    }

    /**
     * NONE equals only itself. Comparing hash codes first rejects most non-matches before the
     * class check and the descriptor comparison.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (this == NONE || obj == NONE) return false;
        if (obj == null) return false;
        if (this.hashCode() != obj.hashCode()) return false;
        if (getClass() != obj.getClass()) return false;
        return equals((TaskRunDescriptor) obj);
    }

    public boolean equals(final TaskRunDescriptor descriptor) {
        if (this == descriptor) return true;
        if (this == NONE || descriptor == NONE) return false;
        if (descriptor == null) return false;
        if (getClass() != descriptor.getClass()) return false;
        return systemActivityDescriptor.equals(descriptor.systemActivityDescriptor);
    }

    /**
     * Synchronized to pair with the synchronized status updates that write this time.
     */
    public synchronized long getApprovedTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return approvedTime;
    }

    public synchronized long getCompletionTime() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (isDummy()) throw new IllegalStateException("this == NONE");
        return completionTime;
    }

    void setTime0(final long time0) {
        this.time0 = time0;
    }

    void setMaxOverrulingEndTime(final long time) {
        this.maxOverrulingEndTime = time;
    }

    public long getMaxOverrulingEndTime() {
        return maxOverrulingEndTime;
    }

    /**
     * Computes time0 lazily and caches it. MC tasks use the dispatch time; other tasks derive it
     * from their task properties at the scheduled dispatch time. MIN_VALUE is returned, and not
     * cached, when there is no task or no task properties. For the id-only constructor the task
     * descriptor is NONE, so the result is MIN_VALUE.
     */
    public long getTime0() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (time0 != Long.MIN_VALUE) return time0;
        if (taskDescriptor == TaskDescriptor.NONE) return Long.MIN_VALUE;
        final long time0;
        if (taskDescriptor.isMCTask()) {
            time0 = dispatchTime;
        } else {
            TaskProperties taskProperties = taskDescriptor.getTaskProperties();
            if (taskProperties == TaskProperties.NONE) return Long.MIN_VALUE;
            time0 = taskProperties.getTime0(getScheduledDispatchTime());
            assert time0 != Long.MIN_VALUE;
            assert time0 != -1L;
        }
        this.time0 = time0;
        return time0;
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        if (isDummy()) return "DUMMY";
        // With an unknown time0 this prints the Date for Long.MIN_VALUE.
        return this.taskDescriptor.getWorkflowId() + " " + "T0=" + new Date(getTime0());
    }

    /**
     * True for NONE and for descriptors made with the id-only constructor, since both have no
     * unmarshaller.
     */
    public boolean isDummy() {
        return this.unmarshaller == null;
    }

    public boolean isFinished() {
        return this.status.isCompleted();
    }

    public long getDispatchTime() {
        return dispatchTime;
    }

    public long getLifeTime() {
        return this.expiryTime - this.dispatchTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * Only ever raises the expiry time, and only in memory. The unlocked check skips the lock for
     * smaller values. The max under the lock keeps the largest value when two threads extend at
     * the same time.
     */
    public void extendExpiryTimeTo(final long expiryTime) {
        if (expiryTime <= this.expiryTime)
            return;
        synchronized (this) {
            this.expiryTime = Math.max(this.expiryTime, expiryTime);
        }
    }

    /**
     * The storage is written first, so the field changes only if storage succeeds. Unlike
     * extendExpiryTimeTo, this may also lower the time.
     */
    public void setExpiryTime(final long expiryTime) throws DataStoreException {
        try {
            storage.updateExpiryTime(this, expiryTime);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        this.expiryTime = expiryTime;
    }

    /**
     * Same pattern as setExpiryTime: the field is updated only after the storage call returns.
     */
    public void updateDispatchTime(final long dispatchTime) throws DataStoreException {
        try {
            storage.updateDispatchTime(this, dispatchTime);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        this.dispatchTime = dispatchTime;
    }

    /**
     * A live run time gives the answer and refreshes the cached flags. SSD activities and dummies
     * are never forecasts. Otherwise the cached flag is used if set, or else the workflow
     * descriptor from the region config is looked up and cached. When that workflow id is missing
     * from the config, the run counts as a forecast only if the id is "none".
     */
    public boolean isForecast() {
        if (runTime != null) {
            final boolean forecast = runTime.getWorkflowDescriptor().isForecast();
            setFlag(FORECAST_FLAG, forecast);
            setFlag(FORECAST_FLAG_INITIALIZED_FLAG, true);
            return forecast;
        } else if (systemActivityDescriptor.getType() == SystemActivityType.SSD) {
            return false;
        } else if (unmarshaller == null) {
            return false;
        } else if ((flags & FORECAST_FLAG_INITIALIZED_FLAG) != 0) {
            return (flags & FORECAST_FLAG) != 0;
        } else {
            final WorkflowDescriptor descriptor = unmarshaller.getDataStore().getConfig()
                    .unmarshalRegionConfig().getWorkflowDescriptors().get(taskDescriptor.getWorkflowId());
            final boolean forecast = descriptor == null ?
                    TextUtils.equals(taskDescriptor.getWorkflowId(), "none") :
                    descriptor.isForecast();
            setFlag(FORECAST_FLAG, forecast);
            setFlag(FORECAST_FLAG_INITIALIZED_FLAG, true);
            return forecast;
        }
    }

    /**
     * Through getStatus this throws for NONE and for dummies. It returns NONE while running or
     * after a failed load, and otherwise unmarshals on every call.
     */
    public ArchiveMetaData getArchiveMetaData() {
        if (getStatus() == TaskRunStatus.RUNNING) return ArchiveMetaData.NONE;
        if ((flags & LOADING_ARCHIVE_META_DATA_FAILED_FLAG) != 0) return ArchiveMetaData.NONE;
        ArchiveMetaData data = unmarshaller.unmarshalArchiveMetaData(this);
        if (data != null) return data;
        setFlag(LOADING_ARCHIVE_META_DATA_FAILED_FLAG, true);
        return ArchiveMetaData.NONE;
    }

    /**
     * The fallback to expiryTime is used when no archive metadata loads, for example while the run
     * is running. Whichever value is found first is cached and returned on later calls.
     */
    public long getEarliestExpiryTime() {
        if (cachedEarliestExpiryTime != Long.MIN_VALUE) return cachedEarliestExpiryTime;
        ArchiveMetaData archiveMetaData = getArchiveMetaData();
        long earliestExpiryTime = archiveMetaData == ArchiveMetaData.NONE ? expiryTime : archiveMetaData.getEarliestExpiryTime();
        cachedEarliestExpiryTime = earliestExpiryTime;
        return earliestExpiryTime;
    }

    public UnexpectedColdState getUnexpectedColdState() {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        return unexpectedColdState;
    }

    /**
     * The first cold state other than NONE wins; later calls leave it unchanged.
     */
    public synchronized void setUnexpectedColdState(final UnexpectedColdState unexpectedColdState) {
        Arguments.require.notNull(unexpectedColdState);
        if (this.unexpectedColdState != UnexpectedColdState.NONE) return;
        this.unexpectedColdState = unexpectedColdState;
    }

    //todo check partition
    public synchronized void addExportedStateTime(final long time) {
        if (time == Long.MIN_VALUE) return;
        if (earliestExportedStateTime == Long.MIN_VALUE) {
            earliestExportedStateTime = time;
            return;
        }
        // A repeated time would not change either bound.
        if (time == earliestExportedStateTime || time == latestExportedStateTime) return;
        final long[] times = {earliestExportedStateTime, latestExportedStateTime, time};
        Arrays.sort(times);
        this.latestExportedStateTime = times[2];
        // Slot 0 holds MIN only while latest was still unset, so the real value in slot 1 becomes
        // the earliest.
        this.earliestExportedStateTime = times[0] != Long.MIN_VALUE ? times[0] : times[1];
    }

    public long getEarliestExportedStateTime() {
        return earliestExportedStateTime;
    }

    public long getLatestExportedStateTime() {
        return latestExportedStateTime;
    }

    /**
     * Merges a summary read back from storage. Only values other than MIN overwrite, and the cold
     * state is taken only if none is set yet. The summary for the partition, or for the run when
     * the index is -1, is then marked available.
     */
    synchronized void setPropertiesSummary(int partitionIndex, long time0, final UnexpectedColdState unexpectedColdState, final long earliestExportedStateTime, final long latestExportedStateTime) {
        Arguments.require.notNull(unexpectedColdState);
        if (this.unexpectedColdState == UnexpectedColdState.NONE)
            this.unexpectedColdState = unexpectedColdState;
        if (time0 != Long.MIN_VALUE)
            this.time0 = time0;
        if (earliestExportedStateTime != Long.MIN_VALUE)
            this.earliestExportedStateTime = earliestExportedStateTime;
        if (latestExportedStateTime != Long.MIN_VALUE)
            this.latestExportedStateTime = latestExportedStateTime;
        markPropertiesSummaryAvailable(partitionIndex);
    }

    /**
     * Matches by reference, not equals. The providers' iterator must support remove.
     */
    public static void removeTaskRun(final Iterable<? extends TaskRunDescriptorProvider> providers,
                                     final TaskRunDescriptor taskRunDescriptor) {
        for (final Iterator<? extends TaskRunDescriptorProvider> i = providers.iterator(); i.hasNext(); ) {
            final TaskRunDescriptorProvider provider = i.next();
            if (provider.getTaskRunDescriptor() != taskRunDescriptor) continue;
            i.remove();
        }
    }

    public static void removeTaskRuns(final Iterable<? extends TaskRunDescriptorProvider> providers,
                                      final TaskRunDescriptorSelection selection) {
        for (final Iterator<? extends TaskRunDescriptorProvider> i = providers.iterator(); i.hasNext(); ) {
            final TaskRunDescriptorProvider provider = i.next();
            if (!selection.contains(provider.getTaskRunDescriptor())) continue;
            i.remove();
        }
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptor() {
        return this;
    }

    public TaskRunTime getRunTime() {
        final TaskRunTime runTime = this.runTime;
        if (runTime != null) return runTime;

        // Runs ThreadUtils.checkInterrupted before reporting that the run is not running.
        ThreadUtils.checkInterrupted();
        if (this == NONE) throw new IllegalStateException("this == NONE");
        throw new IllegalStateException("not running");
    }

    public TaskRunTime tryGetRunTime() {
        return runTime;
    }

    /**
     * Ends the mode started by setToArchiveImportMode, which must have attached a run time first.
     * Completion and approval times are set to the dispatch time, and completion data is saved
     * only for forecasts. The status field is not changed here and the listener is not called.
     */
    public void exitArchiveImportMode() throws DataStoreException {
        completionTime = dispatchTime;
        if (isForecast()) saveCompletionAndArchiveMetaData();
        approvedTime = dispatchTime;
        runTime.dispose();
        runTime = null;
    }

    /**
     * Sets RUNNING directly and skips the setStatus checks, the storage write and the listener.
     */
    public void setToArchiveImportMode() throws DataStoreException {
        this.runTime = new TaskRunTime(this, unmarshaller.getDataStore());
        this.status = TaskRunStatus.RUNNING;
    }

    public void setWorkflowNavigatorRunTime(final TaskRunTime runTime) {
        if (!isDummy())
            throw new IllegalStateException("Only allowed for workflow navigator dummy");
        this.runTime = runTime;
    }

    public void setForecastMixerRunTime(final TaskRunTime runTime) {
        this.runTime = runTime;
    }

    void setRunTime(final TaskRunTime runTime) {
        this.runTime = runTime;
    }

    public void setRunTimeForUnitTest(final TaskRunTime runTime) {
        this.runTime = runTime;
    }

    public boolean isSimulatedTimeSeriesLocallyAvailable() {
        return (flags & SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    /**
     * The mark methods return true only when the flag was not set before.
     */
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

    public boolean markModuleRunTableLocallyAvailable() {
        return setFlag(MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isDownloaded() {
        return (flags & DOWNLOADED) != 0;
    }

    public boolean markDownloaded() {
        return setFlag(DOWNLOADED, true);
    }

    /**
     * Also true once the status is TERMINATED, even if no request was recorded.
     */
    public boolean isTerminateRequested() {
        return (flags & TERMINATE_REQUESTED) != 0 || status == TaskRunStatus.TERMINATED;
    }

    /**
     * Only the first request, the one that sets the flag, is written to storage.
     */
    public void requestTerminate() throws DataStoreException {
        if (!setFlag(TERMINATE_REQUESTED, true)) return;
        try {
            storage.requestTerminate(this);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public boolean isModuleRunTableLocallyAvailable() {
        return (flags & MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    /**
     * True when any one of the four local-availability flags is set.
     */
    public boolean isForecastDataLocallyAvailable() {
        return (flags & (
                SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG |
                        WARM_STATE_LOCALLY_AVAILABLE_FLAG |
                        REPORT_LOCALLY_AVAILABLE_FLAG |
                        MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG
        )) != 0;
    }

    /**
     * A partitioned run counts as available only when every partition has its summary; a run
     * without partitions uses the flag.
     */
    public boolean isPropertiesSummaryAvailable() {
        if (systemActivityDescriptor.isPartitionedRun())
            return !BooleanArrayUtils.contains(partitionPropertiesSummaryAvailable, false);
        else
            return (flags & PROPERTIES_SUMMARY_AVAILABLE) != 0;
    }

    /**
     * The index must be -1 exactly when the run has no partitions.
     */
    public synchronized boolean isPropertiesSummaryAvailable(final int partitionIndex) {
        Arguments.require.equals(partitionIndex != -1, systemActivityDescriptor.isPartitionedRun());
        if (partitionIndex != -1)
            return partitionPropertiesSummaryAvailable[partitionIndex - 1];
        else
            return (flags & PROPERTIES_SUMMARY_AVAILABLE) != 0;
    }

    /**
     * Nothing is checked here. Index -1 on a partitioned run sets only the flag, which the
     * partitioned checks do not read.
     */
    public void markPropertiesSummaryAvailable(int partitionIndex) {
        if (partitionIndex != -1)
            partitionPropertiesSummaryAvailable[partitionIndex - 1] = true;
        else
            setFlag(PROPERTIES_SUMMARY_AVAILABLE, true);
    }

    @Override
    public long getMemorySize() {
        if (this == NONE) return 0;
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(partitionPropertiesSummaryAvailable)
                + MemorySizeUtils.getShallowSizeOf(partitionStatuses)
                + this.unexpectedColdState.getMemorySize();
    }

    public boolean isDeleted() {
        return (flags & DELETED_FLAG) != 0;
    }

    /**
     * Restores the empty start MAX and end MIN pair, so the next added period defines both bounds.
     */
    void clearTimeSeriesOutputPeriod() {
        timeSeriesOutputStartTime = Long.MAX_VALUE;
        timeSeriesOutputEndTime = Long.MIN_VALUE;
    }

    /**
     * Each bound is checked without the lock first and then merged under it with min or max, so
     * concurrent additions keep the widest bounds.
     */
    public void addTimeSeriesOutputPeriod(final Period period) {
        if (period.getStartTime() < timeSeriesOutputStartTime)
            synchronized (this) {
                timeSeriesOutputStartTime = Math.min(timeSeriesOutputStartTime, period.getStartTime());
            }
        if (period.getEndTime() > timeSeriesOutputEndTime)
            synchronized (this) {
                timeSeriesOutputEndTime = Math.max(timeSeriesOutputEndTime, period.getEndTime());
            }
    }

    public void clearBlobCount() {
        synchronized (this) {
            timeSeriesBlobCount = 0;
        }
    }

    public void incrementTimeSeriesBlobCount() {
        synchronized (this) {
            this.timeSeriesBlobCount++;
        }
    }

    public Period getTimeSeriesOutputPeriod() {
        return Period.create(timeSeriesOutputStartTime, timeSeriesOutputEndTime);
    }

    public int getTimeSeriesBlobCount() {
        return timeSeriesBlobCount;
    }

    public long getTimeSeriesOutputTimeSpanMillis() {
        final long startTime = timeSeriesOutputStartTime;
        final long endTime = timeSeriesOutputEndTime;
        // An empty period, where start is still above end, gives MIN_VALUE. Otherwise the span is
        // end minus start via MathUtils.inc.
        if (startTime > endTime) return Long.MIN_VALUE;
        return MathUtils.inc(endTime, -startTime);
    }

    void markDeleted() {
        setFlag(DELETED_FLAG, true);
    }

    public boolean isPendingForRowIndexFile() {
        return (flags & PENDING_FOR_ROW_INDEX_FILE) != 0;
    }

    /**
     * Temporary runs are not expected here, which the assertion checks when assertions are
     * enabled.
     */
    public void markPendingForRowIndexFile() {
        assert !isTemporary();
        setFlag(PENDING_FOR_ROW_INDEX_FILE, true);
    }

    public void markSavedToRowIndexFile() {
        setFlag(PENDING_FOR_ROW_INDEX_FILE, false);
    }

    /**
     * Moves a pending run to the saved-to-temp state: the pending bit is cleared and the temp bit
     * is set. It does nothing if the run was not pending.
     */
    public synchronized void markPendingSavedToTempRowIndexFile() {
        if (!isPendingForRowIndexFile()) return;
        markSavedToRowIndexFile();
        setFlag(PENDING_SAVED_TO_TEMP_ROW_INDEX_FILE, true);
    }

    /**
     * Clears the temp state if it is set. With mark false the run goes back to pending for the row
     * index file.
     */
    public void resetPendingSavedToTempRowIndexFile(final boolean mark) {
        if ((flags & PENDING_SAVED_TO_TEMP_ROW_INDEX_FILE) == 0) return;
        setFlag(PENDING_SAVED_TO_TEMP_ROW_INDEX_FILE, false);
        if (!mark) markPendingForRowIndexFile();
    }

    public boolean isTemporary() {
        return systemActivityDescriptor.isTemporary();
    }

    // Helpers

    private boolean setFlag(final int flagBit, final boolean value) {
        // Skips the lock when the bit already has the wanted value and returns false. Setting bit
        // 4 on flags 1 gives 5; clearing it again gives 1. The read-modify-write is done under the
        // lock so that bits changed by other threads are kept.
        if (((flags & flagBit) != 0) == value) return false;
        synchronized (this) {
            if (value)
                this.flags |= flagBit;
            else
                this.flags &= ~flagBit;
        }
        return true;
    }

    /**
     * An empty array gives false.
     */
    public static boolean containsNonTemporary(final TaskRunDescriptor[] taskRunDescriptors) {
        for (final TaskRunDescriptor taskRunDescriptor : taskRunDescriptors)
            if (!taskRunDescriptor.isTemporary()) return true;
        return false;
    }

    boolean isAvailable() {
        return (flags & AVAILABLE_FLAG) != 0;
    }

    void markAvailable() {
        setFlag(AVAILABLE_FLAG, true);
    }

    void markUnavailable() {
        setFlag(AVAILABLE_FLAG, false);
    }

    public boolean isNewState() {
        return (flags & NEW_STATE_FLAG) != 0;
    }

    public void markNewState() {
        setFlag(NEW_STATE_FLAG, true);
    }

    public void clearNewStateFlag() {
        setFlag(NEW_STATE_FLAG, false);
    }

    /**
     * Checked in order of precedence: an unexpected cold state first, then missing task
     * properties, then the kind of state selection.
     */
    public String getUsedStateInfo() {
        if (unexpectedColdState != UnexpectedColdState.NONE)
            return "unexpected cold state";
        final TaskProperties taskProperties = this.taskDescriptor.getTaskProperties();
        if (taskProperties == TaskProperties.NONE)
            return "unknown state";
        if (taskProperties.getStateSelection() instanceof ColdStateSelection)
            return "cold state";
        return "warm state";
    }

    /**
     * Sorts newest first by dispatch time. Ties are broken by main id, then sub id, then id
     * prefix, each in descending order. Distinct runs are expected never to tie on all four.
     */
    public static int newToOldComparator(final TaskRunDescriptor o1, final TaskRunDescriptor o2) {
        if (o1 == o2)
            return 0;
        final int byDispatchTime = Long.compare(o2.dispatchTime, o1.dispatchTime);
        if (byDispatchTime != 0) return byDispatchTime;
        final SystemActivityDescriptor sad1 = o1.systemActivityDescriptor;
        final SystemActivityDescriptor sad2 = o2.systemActivityDescriptor;
        final int byMainPartitionId = Integer.compare(sad2.getMainIntId(), sad1.getMainIntId());
        if (byMainPartitionId != 0) return byMainPartitionId;
        final int bySubPartitionId = Integer.compare(sad2.getSubIntId(), sad1.getSubIntId());
        if (bySubPartitionId != 0) return bySubPartitionId;
        final int byPrefix = sad2.getIdPrefix().compareTo(sad1.getIdPrefix());
        assert byPrefix != 0;
        return byPrefix;

    }
}
