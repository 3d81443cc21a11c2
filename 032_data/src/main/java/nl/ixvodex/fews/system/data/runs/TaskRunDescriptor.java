/*
 * Holds the in-memory record of one task run. It keeps the run's identity through its system
 * activity descriptor, its dispatch, completion, approval, expiry and T0 times, an overall status
 * with optional per-partition statuses, and a packed int of flags saying which dependent data
 * exist locally. Status changes go through setStatus: it validates the transition and creates a
 * TaskRunTime when the run starts. On completion or termination it saves properties and archive
 * metadata through the storage and disposes the run time; other changes are recorded with
 * storage.updateStatus, and the listener hears of every real change. The package-private update
 * and updateStatus methods merge incoming values in memory without storage. Writers lock the
 * instance, while most readers use volatile fields; the shared NONE placeholder is refused by the
 * mutating paths.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.Iterator;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Bits;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

/**
 * Equality and hashing come from the Entry base, which is seeded with the system activity
 * descriptor's hash; fastEquals also defers to that descriptor, so two instances for the same
 * activity match.
 */
public final class TaskRunDescriptor extends Entry<TaskRunDescriptor> implements Expirable, TaskRunDescriptorProvider, SystemActivityDescriptorProvider,
                                                                                 MemorySizeProvider, None {
    /**
     * Used by getMemorySize for the shallow size of one instance.
     */
    public static final Clasz<TaskRunDescriptor> clasz = Clasz.get(TaskRunDescriptor.class);
    /**
     * Supplies the masks for the flag constants below; they are combined with | and tested with &
     * against the flags field, and the declaration order fixes which mask each constant gets.
     */
    private static final Bits BITS = new Bits();
    /**
     * Set when unmarshalling archive metadata returns null, after which getArchiveMetaData returns
     * NONE without trying again.
     */
    private static final int LOADING_ARCHIVE_META_DATA_FAILED_FLAG = BITS.nextInt();
    /**
     * Set when unmarshalling task run properties returns null, after which getTaskRunProperties
     * returns NONE without trying again.
     */
    private static final int LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG = BITS.nextInt();
    private static final int DELETED_FLAG = BITS.nextInt();
    /**
     * FORECAST_FLAG caches the answer of isForecast and means something only while
     * FORECAST_FLAG_INITIALIZED_FLAG is also set, because a clear FORECAST_FLAG alone cannot tell
     * "not a forecast" from "not computed yet".
     */
    private static final int FORECAST_FLAG = BITS.nextInt();
    private static final int FORECAST_FLAG_INITIALIZED_FLAG = BITS.nextInt();
    /**
     * These two track the row index file: markPendingSavedToTempRowIndexFile moves a run from
     * pending to saved-to-temp, and resetPendingSavedToTempRowIndexFile(false) puts it back to
     * pending.
     */
    private static final int PENDING_FOR_ROW_INDEX_FILE = BITS.nextInt();
    private static final int PENDING_SAVED_TO_TEMP_ROW_INDEX_FILE = BITS.nextInt();

    /**
     * Local-availability flags for data that depend on this run; resetAvailableFlags clears every
     * flag in this group.
     */
    private static final int SIMULATED_HISTORICAL_TIME_SERIES_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    private static final int SIMULATED_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    private static final int EXTERNAL_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    private static final int HISTORICAL_EVENT_TIME_SERIES_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    private static final int PERSISTENT_TEMPORARY_TIME_SERIES_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    private static final int MODIFIER_TIME_SERIES_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    private static final int MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    private static final int UNCOMPLETABLE_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    private static final int STARTED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    private static final int COMPLETED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    private static final int COMPLETED_AUTO_APPROVED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    private static final int REPORT_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    private static final int WARM_STATE_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    private static final int MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();
    /**
     * Set by the flags initializer at construction; markUnavailable and markAvailable toggle it.
     */
    private static final int AVAILABLE_FLAG = BITS.nextInt();
    /**
     * Raised by markNewState, lowered by clearNewStateFlag and read by isNewState.
     */
    private static final int NEW_STATE_FLAG = BITS.nextInt();

    /**
     * Summary marker for unpartitioned runs; partitioned runs keep the same fact per partition in
     * partitionPropertiesSummaryAvailable.
     */
    private static final int PROPERTIES_SUMMARY_AVAILABLE = BITS.nextInt();

    private static final int DOWNLOADED = BITS.nextInt();
    /**
     * requestTerminate writes to storage only on the call that turns this bit on.
     */
    private static final int TERMINATE_REQUESTED = BITS.nextInt();
    private static final int BACKUP_WARM_STATE_USED = BITS.nextInt();
    /**
     * Raised by extendExpiryTimeTo and consumed by flushExtendedExpiryTime, which clears it and
     * writes the longer expiry to storage.
     */
    private static final int EXPIRY_TIME_EXTENDED = BITS.nextInt();
    /**
     * Raised when expiry changes while module run descriptors are locally available; once set it
     * stays set, as no method of this class clears it.
     */
    private static final int MODULE_RUN_EXPIRY_TIME_NEEDS_UPDATE = BITS.nextInt();
    /**
     * Any one of these five bits makes isForecastDataLocallyAvailable true; the external forecast,
     * historical event, modifier and module run descriptor flags do not count.
     */
    private static final int FORECAST_DATA_LOCALLY_AVAILABLE_FLAGS =
            SIMULATED_HISTORICAL_TIME_SERIES_LOCALLY_AVAILABLE_FLAG | SIMULATED_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG
                    | WARM_STATE_LOCALLY_AVAILABLE_FLAG | REPORT_LOCALLY_AVAILABLE_FLAG | MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG;

    /**
     * Two-argument form suitable as a method reference; sorts the newest runs first by delegating
     * to the four-argument overload.
     */
    public static int newToOldComparator(TaskRunDescriptor lhs, TaskRunDescriptor rhs) {
        return newToOldComparator(lhs.systemActivityDescriptor, lhs.dispatchTime, rhs.systemActivityDescriptor, rhs.dispatchTime);
    }

    public static int newToOldComparator(SystemActivityDescriptor lhs, long lhsDispatchTime,
                                         SystemActivityDescriptor rhs, long rhsDispatchTime) {
        // The same descriptor instance means the same run, which skips the tie-breaking and the
        // assertion below.
        if (lhs == rhs) return 0;
        // The arguments are swapped so larger values come first: lhs dispatched at 200 and rhs at
        // 100 gives Long.compare(100, 200) = -1, putting lhs ahead.
        int compare = Long.compare(rhsDispatchTime, lhsDispatchTime);
        if (compare != 0) return compare;
        // Ties on dispatch time fall back to the main id, then the sub id, each descending like
        // the time.
        compare = Integer.compare(rhs.getMainIntId(), lhs.getMainIntId());
        if (compare != 0) return compare;
        compare = Integer.compare(rhs.getSubIntId(), lhs.getSubIntId());
        if (compare != 0) return compare;
        compare = rhs.getIdPrefix().compareTo(lhs.getIdPrefix());
        // Distinct descriptors are expected to differ at least in prefix, so the ordering never
        // reports two different runs as equal.
        assert compare != 0;
        return compare;
    }

    /**
     * Shared placeholder built by the private constructor; many methods test identity against it
     * and either return a neutral value or throw.
     */
    public static final TaskRunDescriptor NONE = new TaskRunDescriptor();

    /**
     * Returns true at the first element that is not temporary; an empty array yields false.
     */
    public static boolean containsNonTemporary(TaskRunDescriptor[] taskRunDescriptors) {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            if (!taskRunDescriptor.isTemporary()) return true;
        }
        return false;
    }

    /**
     * Told about each real status change made by setStatus; null only in NONE and in instances
     * built by the deprecated constructor.
     */
    private final StatusChangeListener statusChangeListener;
    /**
     * Persists status, times, approval and terminate requests; every call through it turns any
     * exception into DataStoreException. Null in NONE and deprecated-constructor instances.
     */
    private final TaskRunDescriptorsStorage storage;

    /**
     * Null marks a dummy (see isDummy); otherwise it gives access to the data store and lazily
     * loads task run properties and archive metadata.
     */
    @Nullable
    private final TaskRunUnmarshaller unmarshaller;

    private final SystemActivityDescriptor systemActivityDescriptor;
    private final TaskDescriptor taskDescriptor;
    private final String masterControllerId;
    /**
     * Readable only through getScheduledDispatchTime, which rejects NONE and dummies whose value
     * is just the MIN_VALUE placeholder.
     */
    private final long scheduledDispatchTime;
    /**
     * Used only by unpartitioned runs; partitioned runs keep one id per partition in
     * partitionForecastingShellIds.
     */
    private String forecastingShellId;
    /**
     * The times are volatile so the unlocked getters see the latest writes, while writers mostly
     * hold the instance lock.
     */
    private volatile long dispatchTime;
    private volatile long completionTime;
    private volatile long approvedTime;
    private volatile long expiryTime;
    private volatile long time0;
    /**
     * Stays Long.MIN_VALUE until setMaxOverrulingEndTime is called.
     */
    private volatile long maxOverrulingEndTime = Long.MIN_VALUE;
    /**
     * Start at MAX and MIN so the first addTimeSeriesOutputPeriod replaces both, and start above
     * end signals that no output period was recorded.
     */
    private volatile long timeSeriesOutputStartTime = Long.MAX_VALUE;
    private volatile long timeSeriesOutputEndTime = Long.MIN_VALUE;
    private volatile int timeSeriesBlobCount = 0;
    private volatile int moduleRunCount = 0;
    /**
     * Packed boolean state; only setFlag writes it.
     */
    private volatile int flags = AVAILABLE_FLAG;
    /**
     * Filled lazily by getEarliestExpiryTime, with Long.MIN_VALUE meaning not computed; once
     * filled, later expiry changes do not refresh it.
     */
    private long cachedEarliestExpiryTime = Long.MIN_VALUE;

    /**
     * Overall status; for partitioned runs it is the aggregate of partitionStatuses and is
     * recomputed whenever a single partition changes.
     */
    private volatile TaskRunStatus status;
    /**
     * The three per-partition arrays are indexed by partition - 1 because partitions are numbered
     * from 1; all three are null when the activity has zero partitions, and in NONE and
     * deprecated-constructor instances.
     */
    @Nullable
    private final boolean[] partitionPropertiesSummaryAvailable;
    @Nullable
    private final TaskRunStatus[] partitionStatuses;
    @Nullable
    private final String[] partitionForecastingShellIds;

    /**
     * Keeps the first value that is not NONE; both setters ignore later ones.
     */
    private volatile UnexpectedColdState unexpectedColdState = UnexpectedColdState.NONE;

    /**
     * Running range kept by addExportedStateTime and setPropertiesSummary; Long.MIN_VALUE means
     * nothing recorded.
     */
    private volatile long earliestExportedStateTime = Long.MIN_VALUE;
    private volatile long latestExportedStateTime = Long.MIN_VALUE;

    /**
     * Non-null while the run executes (see isRunning); created on the first switch to RUNNING or
     * on entering archive import mode, and disposed and cleared when the run completes or
     * terminates.
     */
    @Nullable
    private volatile TaskRunTime runTime = null;

    /**
     * Builds the NONE placeholder: all times MIN_VALUE, status INVALID, and no storage,
     * unmarshaller or listener, so isDummy is also true for it.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private TaskRunDescriptor() {
        super(0);
        this.storage = null;
        this.systemActivityDescriptor = SystemActivityDescriptor.NONE;
        this.taskDescriptor = TaskDescriptor.NONE;
        this.masterControllerId = "none";
        this.forecastingShellId = "none";
        this.completionTime = Long.MIN_VALUE;
        this.approvedTime = Long.MIN_VALUE;
        this.dispatchTime = Long.MIN_VALUE;
        this.time0 = Long.MIN_VALUE;
        this.scheduledDispatchTime = Long.MIN_VALUE;
        this.status = TaskRunStatus.INVALID;
        this.partitionStatuses = null;
        this.partitionPropertiesSummaryAvailable = null;
        this.partitionForecastingShellIds = null;
        this.expiryTime = Long.MIN_VALUE;
        this.unmarshaller = null;
        this.statusChangeListener = null;
    }

    /**
     * Builds a dummy run with no storage, unmarshaller or listener, so isDummy is true and
     * setStatus refuses it; its activity descriptor is a new FS-type one made from the id.
     */
    @Deprecated
    public TaskRunDescriptor(
            String id,
            TaskDescriptor taskDescriptor,
            TaskRunStatus status,
            long time0) {
        // The id is null-checked before SystemActivityDescriptor.hash uses it to seed the Entry
        // hash.
        super(Arguments.require.notNull(id).toSuper(SystemActivityDescriptor.hash(id)));
        this.systemActivityDescriptor = new SystemActivityDescriptor(id, (short) 0, SystemActivityType.FS, false);
        this.taskDescriptor = taskDescriptor;
        this.masterControllerId = "none";
        this.forecastingShellId = "none";
        this.completionTime = Long.MIN_VALUE;
        this.approvedTime = Long.MIN_VALUE;
        this.dispatchTime = Long.MIN_VALUE;
        this.scheduledDispatchTime = Long.MIN_VALUE;
        this.time0 = time0;
        this.status = status;
        this.partitionStatuses = null;
        this.partitionForecastingShellIds = null;
        this.partitionPropertiesSummaryAvailable = null;
        this.expiryTime = Long.MIN_VALUE;
        this.unmarshaller = null;
        this.storage = null;
        this.statusChangeListener = null;
    }

    @SuppressWarnings("ConstantConditions")
    public TaskRunDescriptor(TaskRunDescriptorsStorage storage,
                             SystemActivityDescriptor systemActivityDescriptor,
                             TaskDescriptor taskDescriptor,
                             String masterControllerId,
                             Config config,
                             TaskRunUnmarshaller unmarshaller,
                             long scheduledDispatchTime,
                             long dispatchTime,
                             long time0,
                             long expiryTime,
                             StatusChangeListener statusChangeListener) {

        // Besides null checks this rejects a NONE task descriptor unless the activity is SSD or
        // comes from the archive, and rejects a temporary task paired with a non-temporary
        // activity.
        super(Arguments.require
                .notNull(storage)
                .notNull(systemActivityDescriptor).notNull(config)
                .notNull(unmarshaller).notNull(statusChangeListener).notNull(taskDescriptor)
                .not(taskDescriptor.isNone() && systemActivityDescriptor.getType() != SystemActivityType.SSD && !systemActivityDescriptor.getType().isFromArchive())
                .not(taskDescriptor.isTemporary() && !systemActivityDescriptor.isTemporary())
                .notNull(masterControllerId).notEqualsMinMax(expiryTime)
                .toSuper(systemActivityDescriptor.hashCode()));

        // The expiry must lie after the YEAR1900 constant; checked only when assertions are
        // enabled.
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
        // Zero partitions means an ordinary run; otherwise every partition starts INVALID, without
        // a properties summary and with no forecasting shell id.
        short partitionCount = systemActivityDescriptor.getPartitionCount();
        if (partitionCount == 0) {
            this.partitionStatuses = null;
            this.partitionPropertiesSummaryAvailable = null;
            this.partitionForecastingShellIds = null;
        } else {
            this.partitionStatuses = new TaskRunStatus[partitionCount];
            Arrays.fill(this.partitionStatuses, TaskRunStatus.INVALID);
            this.partitionPropertiesSummaryAvailable = new boolean[partitionCount];
            this.partitionForecastingShellIds = Clasz.strings.newArray(partitionCount);
        }
        this.expiryTime = expiryTime;

        this.unmarshaller = unmarshaller;
        this.statusChangeListener = statusChangeListener;
        this.time0 = time0;

        // Constructing a run registers it with its task and activity descriptors as locally
        // available.
        taskDescriptor.markTaskRunLocallyAvailable();
        systemActivityDescriptor.markTaskRunLocallyAvailable();
        // Offers this run to the what-if scenario as a candidate latest run, passing true where
        // updateStatus passes false.
        taskDescriptor.getWhatIfScenarioDescriptor().updateLastTaskRunDescriptorWhenNewer(this, true);
    }

    /**
     * Takes the forecasting shell id up front; unlike the other constructor it does not check
     * masterControllerId or the task/activity pairing and does not notify the what-if scenario.
     * Its dispatchTime and scheduledDispatchTime parameters come in the opposite order.
     */
    @SuppressWarnings("ConstantConditions")
    public TaskRunDescriptor(TaskRunDescriptorsStorage storage,
                             SystemActivityDescriptor systemActivityDescriptor,
                             TaskDescriptor taskDescriptor,
                             String masterControllerId,
                             String forecastingShellId,
                             long dispatchTime,
                             long scheduledDispatchTime,
                             long time0,
                             long expiryTime,
                             TaskRunUnmarshaller unmarshaller,
                             StatusChangeListener statusChangeListener) {

        super(Arguments.require

                .notNull(storage)
                .notNull(systemActivityDescriptor)
                .notNull(taskDescriptor)
                .notNull(unmarshaller)
                .notNull(statusChangeListener)
                .notEqualsMinMax(expiryTime)
                .toSuper(systemActivityDescriptor.hashCode()));
        // The assertion message prints the offending expiry time.
        assert expiryTime > DateUtils.YEAR1900
                : "expiryTime > DateUtils.YEAR1900, was " + DateUtils.toString(expiryTime);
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
        short partitionCount = systemActivityDescriptor.getPartitionCount();
        if (partitionCount == 0) {
            this.partitionStatuses = null;
            this.partitionPropertiesSummaryAvailable = null;
            this.partitionForecastingShellIds = null;
        } else {
            this.partitionStatuses = new TaskRunStatus[partitionCount];
            Arrays.fill(this.partitionStatuses, TaskRunStatus.INVALID);
            this.partitionPropertiesSummaryAvailable = new boolean[partitionCount];
            this.partitionForecastingShellIds = Clasz.strings.newArray(partitionCount);
        }
        this.expiryTime = expiryTime;

        this.unmarshaller = unmarshaller;
        this.statusChangeListener = statusChangeListener;
        this.time0 = time0;

        taskDescriptor.markTaskRunLocallyAvailable();
        systemActivityDescriptor.markTaskRunLocallyAvailable();
    }

    /**
     * Decided by runTime, not status, so archive import mode and run times set from outside also
     * count as running.
     */
    public boolean isRunning() {
        return runTime != null;
    }

    public TaskRunStatus getStatus() {
        return status;
    }

    boolean isRunningOrPending() {
        return status == TaskRunStatus.RUNNING || status == TaskRunStatus.PENDING;
    }

    /**
     * Unpartitioned runs give the status name; partitioned runs give a count per status in
     * TaskRunStatus declaration order, skipping zero counts. For example partitions RUNNING,
     * RUNNING, FAILED produce the parts "2 RUNNING" and "1 FAILED" joined by a comma.
     */
    public String getStatusText() {
        if (partitionStatuses == null) return status.name();
        StringJoiner joiner = StringJoiner.newSkipMissing(",");
        for (TaskRunStatus status : TaskRunStatus.values()) {
            int count = ObjectArrayUtils.countReference(partitionStatuses, status);
            if (count == 0) continue;
            joiner.format("%d %s", count, status.name());
        }
        return joiner.toString();
    }

    /**
     * -1 selects the overall status of any run; other values are 1-based partition numbers and
     * need a partitioned run, so partition 1 reads index 0.
     */
    public TaskRunStatus getStatus(short partition) {
        if (partition == -1) return status;
        ExceptionUtils.illegalStateWhen(partitionStatuses == null, "!isPartitionedRun");
        synchronized (this) {
            return partitionStatuses[partition - 1];
        }
    }

    /**
     * Merges a fresh report of dispatch time, T0, expiry and forecasting shell id into this run in
     * memory; returns false, changing nothing, when every value already matches.
     */
    synchronized boolean update(short partition, String forecastingShellId, long dispatchTime, long time0, long expiryTime) {
        ExceptionUtils.illegalStateWhen(this == NONE, "this == NONE");
        // For unpartitioned runs incoming values replace the current ones; partitioned runs keep
        // the earliest dispatch and the latest expiry over all partitions (see min and max).
        long minDispatchTime = min(this.dispatchTime, dispatchTime);
        long maxExpiryTime = max(this.expiryTime, expiryTime);
        // Compares against the id of the given partition; for a partitioned run, partition -1
        // makes getForecastingShellId throw.
        if (this.dispatchTime == minDispatchTime
                && this.time0 == time0
                && this.expiryTime == maxExpiryTime
                && TextUtils.equals(forecastingShellId, getForecastingShellId(partition))) {
            return false;
        }
        if (partitionForecastingShellIds == null)
            this.forecastingShellId = forecastingShellId;
        else
            this.partitionForecastingShellIds[partition - 1] = forecastingShellId;
        this.dispatchTime = minDispatchTime;
        // T0 is overwritten in every case, partitioned or not.
        this.time0 = time0;
        this.expiryTime = maxExpiryTime;
        return true;
    }

    /**
     * Incoming MIN or MAX means unknown and leaves current as it is; otherwise unpartitioned runs
     * take the incoming value, and partitioned runs take the smaller unless current is unknown.
     * Example: current 300 and add 500 give 500 unpartitioned but 300 partitioned.
     */
    private long min(long current, long add) {
        if (add == Long.MIN_VALUE) return current;
        if (add == Long.MAX_VALUE) return current;
        if (!systemActivityDescriptor.isPartitionedRun()) return add;
        if (current == Long.MIN_VALUE) return add;
        if (current == Long.MAX_VALUE) return add;
        return Math.min(current, add);
    }

    /**
     * Mirror of min: unknown incoming values are ignored, unpartitioned runs take the incoming
     * value, and partitioned runs keep the larger. Example: current 800 and add 500 give 500
     * unpartitioned but 800 partitioned.
     */
    private long max(long current, long add) {
        if (add == Long.MIN_VALUE) return current;
        if (add == Long.MAX_VALUE) return current;
        if (!systemActivityDescriptor.isPartitionedRun()) return add;
        if (current == Long.MIN_VALUE) return add;
        if (current == Long.MAX_VALUE) return add;
        return Math.max(current, add);
    }

    /**
     * Applies a status reported for this run in memory only, without storage or the listener;
     * returns false when the status and both times are already current.
     */
    synchronized boolean updateStatus(short partition, TaskRunStatus status, long completionTime, long approvedTime) {
        // Partition must be -1 or lie in 1..length on a partitioned run, completed statuses need a
        // completion time and approved ones an approval time.
        Arguments.require
                .not(partition != -1 && partitionStatuses == null)
                .not(partition != -1 && partition < 1)
                .not(partition != -1 && partition > partitionStatuses.length)
                .not(status.isCompleted() && completionTime == Long.MIN_VALUE)
                .not(status.isApproved() && approvedTime == Long.MIN_VALUE);
        // Times go through max, so MIN or MAX inputs are ignored and partitioned runs never move a
        // time backwards.
        completionTime = max(this.completionTime, completionTime);
        approvedTime = max(this.approvedTime, approvedTime);
        TaskRunStatus oldStatus = partition == -1 ? this.status : this.partitionStatuses[partition - 1];
        if (oldStatus == status && this.completionTime == completionTime && this.approvedTime == approvedTime)
            return false;
        this.completionTime = completionTime;
        this.approvedTime = approvedTime;
        if (partition == -1)
            this.status = status;
        else {
            this.partitionStatuses[partition - 1] = status;
            // Changing one partition recomputes the aggregate so status stays in step with
            // partitionStatuses.
            this.status = TaskRunStatus.getAggregatedStatus(partitionStatuses);
        }

        // Uses the aggregate status, so a partitioned run becomes the task's last completed run
        // once the aggregate counts as fully or partly successful.
        if (this.status.isFullyOrPartlySuccessful())
            this.taskDescriptor.setLastCompletedTaskRunDescriptor(this);
        this.taskDescriptor.getWhatIfScenarioDescriptor().updateLastTaskRunDescriptorWhenNewer(this, false);
        return true;
    }

    /**
     * Long.MIN_VALUE as end time puts no lower bound on the approval time, which then becomes the
     * current virtual time.
     */
    public void setStatus(TaskRunStatus status) throws DataStoreException {
        setStatus(status, Long.MIN_VALUE);
    }

    public void setStatus(TaskRunStatus status, long endTime) throws DataStoreException {
        setStatus((short) -1, status, endTime);
    }

    public void setStatus(short partition, TaskRunStatus status) throws DataStoreException {
        setStatus(partition, status, Long.MIN_VALUE);
    }

    /**
     * Order matters: validate, create the run time, write the status (which may complete the run
     * and dispose the run time), record approval in storage, then notify the listener, so
     * listeners are called after the storage writes.
     */
    private synchronized void setStatus(short partition, TaskRunStatus status, long endTime) throws DataStoreException {
        ExceptionUtils.illegalStateWhen(this == NONE, "this == NONE");
        ExceptionUtils.illegalStateWhen(isDummy(), "isDummy()");
        ExceptionUtils.illegalStateWhen(isDeleted(), "isDeleted()");
        // Partition-specific changes need a partitioned run; -1 addresses the whole run.
        ExceptionUtils.illegalStateWhen(partition != -1 && partitionStatuses == null, "partition != -1 && partitionStatuses == null");
        TaskRunStatus oldStatus = partition == -1 ? this.status : this.partitionStatuses[partition - 1];
        validateStatus(status, oldStatus);
        // A run time is created only on the first switch to RUNNING; sending RUNNING again keeps
        // the existing one.
        if (status == TaskRunStatus.RUNNING && runTime == null) runTime = new TaskRunTime(this, unmarshaller.getDataStore());
        if (status == TaskRunStatus.RUNNING) markPropertiesSummaryAvailable(partition);
        // The approval is never stamped at or before the end time: endTime 1000 with virtual time
        // 900 gives 1001, while endTime MIN_VALUE gives the current virtual time.
        if (status.isApproved()) this.approvedTime = Math.max(endTime + 1, VirtualTime.currentTimeMillis());
        // Storage sees a status write only on a real change, but an approved status always goes to
        // storage.approve, even when it was already approved.
        if (oldStatus != status) updateStatus(partition, status, oldStatus);
        if (status.isApproved()) approve(partition);
        if (oldStatus != status) statusChangeListener.statusChanged(this, oldStatus);

    }

    /**
     * Enforces the allowed transitions; each violated rule throws through
     * ExceptionUtils.illegalStateWhen with its message.
     */
    private void validateStatus(TaskRunStatus status, TaskRunStatus oldStatus) {
        ExceptionUtils.illegalStateWhen(status == TaskRunStatus.INVALID, "status == TaskRunStatus.INVALID");
        // Once terminated, a run may only move to an amalgamated or partly amalgamated status.
        ExceptionUtils.illegalStateWhen(
                oldStatus == TaskRunStatus.TERMINATED && !status.isAmalgamatedOrPartlyAmalgamated(),
                "Can not change the status of a terminated run");
        // Approval is refused for failed runs and for runs that are not forecasts; isForecast may
        // load the region config on its first use.
        ExceptionUtils.illegalStateWhen(status.isApproved() && oldStatus.isFailed(),
                "Can not approve a failed task run");
        ExceptionUtils
                .illegalStateWhen(status.isApproved() && !isForecast(), "status.isApproved() && !isForecast()");
        // A completed run can be neither terminated nor completed again, except by approval or
        // amalgamation.
        ExceptionUtils.illegalStateWhen(
                status == TaskRunStatus.TERMINATED && oldStatus.isCompleted(),
                "Can not terminate a completed run %s", oldStatus);
        ExceptionUtils.illegalStateWhen(
                !status.isAmalgamatedOrPartlyAmalgamated() && status.isCompleted() && !status.isApproved() && oldStatus.isCompleted(),
                "Can not set the state to completed %s when the task run is already completed:%s", status, oldStatus);
        // The approval status must match the run's success: partly successful runs need
        // APPROVED_PARTLY_SUCCESSFUL and fully successful ones APPROVED.
        ExceptionUtils.illegalStateWhen(
                status == TaskRunStatus.APPROVED
                        && oldStatus.isPartlySuccessful(),
                "Use TaskRunStatus.APPROVED_PARTLY_SUCCESSFULLY to approve a partly successful task run");
        ExceptionUtils.illegalStateWhen(
                status == TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL
                        && oldStatus.isFullySuccessful(),
                "Use TaskRunStatus.APPROVED to approve a fully successful task run");
        ExceptionUtils.illegalStateWhen(status == TaskRunStatus.RUNNING && oldStatus.isCompleted(),
                "status == TaskRunStatus.RUNNING && oldStatus.isCompleted()");
    }

    /**
     * Two paths: a run that has a run time and crosses into completed or terminated gets a
     * completion time, saved properties and archive metadata, a flush and a disposed run time; any
     * other change is recorded through storage.updateStatus.
     */
    private void updateStatus(short partition, TaskRunStatus status, TaskRunStatus oldStatus) throws DataStoreException {
        assert !isNone();
        assert unmarshaller != null;
        TaskRunTime runTime = this.runTime;
        if (!oldStatus.isCompletedOrTerminated() && status.isCompletedOrTerminated() && runTime != null) {
            // Archive runs use the dispatch time as completion time; others use the virtual clock
            // when it is set, else a fresh creation time from the time-series blob store.
            if (systemActivityDescriptor.isFromArchive())
                this.completionTime = this.dispatchTime;
            else
                this.completionTime = VirtualTime.isWaterCoachTimeSet()
                        ? VirtualTime.currentTimeMillis()
                        : unmarshaller.getDataStore().getRuns().getTimeSeriesBlobs().newCreationTime();
            // The status is set first, so the descriptor handed to storage.complete already
            // carries it.
            setPartitionStatus(partition, status);
            saveCompletionAndArchiveMetaData();
            unmarshaller.getDataStore().getRuns().flush();
            // Disposal comes after the save, which reads the run time's metadata builder, workflow
            // and properties.
            runTime.dispose();
            this.runTime = null;
        } else {
            // A FAILED run that does not take the path above still gets a completion time, but
            // only if none was set before.
            if (status == TaskRunStatus.FAILED && this.completionTime == Long.MIN_VALUE)
                this.completionTime = VirtualTime.isWaterCoachTimeSet()
                        ? VirtualTime.currentTimeMillis()
                        : unmarshaller.getDataStore().getRuns().getTimeSeriesBlobs().newCreationTime();
            setPartitionStatus(partition, status);
            try {
                storage.updateStatus(this, partition, status);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
    }

    /**
     * -1 on a partitioned run gives every partition the same status; a single partition triggers
     * re-aggregation, and unpartitioned runs just set status.
     */
    private void setPartitionStatus(short partition, TaskRunStatus status) {
        if (partitionStatuses == null) {
            this.status = status;
            return;
        }
        if (partition == -1) {
            Arrays.fill(partitionStatuses, status);
            this.status = status;
            return;
        }
        this.partitionStatuses[partition - 1] = status;
        this.status = TaskRunStatus.getAggregatedStatus(partitionStatuses);
    }

    private void approve(short partition) throws DataStoreException {
        try {
            storage.approve(this, partition);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Needs runTime to be set: it builds the archive metadata from the run time's builder and
     * stores it with the properties and the run time's original expiry.
     */
    private void saveCompletionAndArchiveMetaData() throws DataStoreException {
        ArchiveMetaData archiveMetaData = runTime.getArchiveMetaDataBuilder().build();
        TaskRunProperties taskRunProperties = createTaskRunProperties(runTime.getWorkflowDescriptor(), archiveMetaData);
        try {
            storage.complete(this, taskRunProperties, archiveMetaData, runTime.getOriginalExpiryTime());
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        // TaskRunTime.getPartitionIndex gives a 1-based partition, or -1, which skips the marking.
        if (TaskRunTime.getPartitionIndex() != -1) partitionPropertiesSummaryAvailable[TaskRunTime.getPartitionIndex() - 1] = true;
    }

    /**
     * Non-forecast workflows store TaskRunProperties.NONE; forecasts record task properties,
     * external forecast times, input products, the metadata's earliest expiry and the module runs
     * that are both in the metadata and still active.
     */
    private TaskRunProperties createTaskRunProperties(WorkflowDescriptor workflowDescriptor, ArchiveMetaData archiveMetaData) {
        if (!workflowDescriptor.isForecast()) return TaskRunProperties.NONE;
        ActiveModuleRuns activeModuleRuns = runTime.getActiveModuleRuns();
        ModuleRunDescriptor[] activeUsedModuleRunDescriptors = getActiveUsedModuleRunDescriptors(archiveMetaData, activeModuleRuns);
        return new TaskRunProperties(this,
                runTime.getTaskProperties(),
                runTime.getExternalForecastTimes(),
                runTime.getInputProducts(),
                archiveMetaData.getEarliestExpiryTime(),
                activeUsedModuleRunDescriptors);
    }

    /**
     * Keeps the archive metadata's module run descriptors that activeModuleRuns reports as active.
     */
    private static ModuleRunDescriptor[] getActiveUsedModuleRunDescriptors(
            ArchiveMetaData archiveMetaData,
            ActiveModuleRuns activeModuleRuns) {
        return ModuleRunDescriptor.clasz
                .newArrayFromWhere(archiveMetaData.getModuleRunDescriptors(), activeModuleRuns::isActive);
    }

    /**
     * Moves each status to its toApproved form: once for an unpartitioned run, or once per
     * partition from 1 to the count, each through the full setStatus path so it is validated,
     * stored and announced on its own. The stored approval is at least approvedTime + 1.
     */
    public void approve(long approvedTime) throws DataStoreException {
        // Checks only the overall status; failed partitions are still caught by validateStatus.
        ExceptionUtils.illegalStateWhen(status.isFailed(), "Can not approve a failed task run");
        ExceptionUtils.illegalStateWhen(status == TaskRunStatus.TERMINATED, "Can not approve a terminated run");
        if (!systemActivityDescriptor.isPartitionedRun()) {
            setStatus(status.toApproved(), approvedTime);
            return;
        }
        short partitionCount = systemActivityDescriptor.getPartitionCount();
        for (short partition = 1; partition <= partitionCount; partition++) {
            setStatus(partition, getStatus(partition).toApproved(), approvedTime);
        }
    }

    /**
     * Loads the properties through the unmarshaller on each call without caching them; returns
     * NONE for NONE, dummies, running runs, runs without the summary flag and after a failed load,
     * which the failure flag remembers.
     */
    public synchronized TaskRunProperties getTaskRunProperties() {
        if (this == NONE) return TaskRunProperties.NONE;
        if (isDummy()) return TaskRunProperties.NONE;
        if (status == TaskRunStatus.RUNNING) return TaskRunProperties.NONE;
        if ((flags & LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG) != 0) return TaskRunProperties.NONE;
        if ((flags & PROPERTIES_SUMMARY_AVAILABLE) == 0) return TaskRunProperties.NONE;

        TaskRunProperties properties = unmarshaller.unmarshalTaskRunProperties(this);

        if (properties != null) return properties;

        setFlag(LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG, true);
        return TaskRunProperties.NONE;
    }

    public long getScheduledDispatchTime() {
        // Rejects NONE and dummies, whose scheduled time is only a placeholder.
        ExceptionUtils.illegalStateWhen(isNone());
        ExceptionUtils.illegalStateWhen(isDummy());
        return scheduledDispatchTime;
    }

    public TaskDescriptor getTaskDescriptor() {
        if (this == NONE) return TaskDescriptor.NONE;
        return taskDescriptor;
    }

    @Override
    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public boolean isTemporaryIfdRun() {
        return this.systemActivityDescriptor.getType() == SystemActivityType.IFD && systemActivityDescriptor.isTemporary();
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

    public boolean mcIdEquals(String id) {
        return TextUtils.equals(masterControllerId, id);
    }

    /**
     * Partitioned runs must name a 1-based partition and reject -1; unpartitioned runs return
     * their single id whatever partition is passed.
     */
    @Nullable
    public String getForecastingShellId(short partition) {
        if (partitionForecastingShellIds != null && partition == -1)
            throw new IllegalArgumentException("Partition should be specified for partitioned runs");
        return partitionForecastingShellIds == null ? forecastingShellId : partitionForecastingShellIds[partition - 1];
    }

    /**
     * Joins the non-null per-partition ids with spaces, or returns the single id with null turned
     * into an empty string.
     */
    public String getConcatenatedForecastingShellIds() {
        if (partitionForecastingShellIds != null) {
            return TextUtils.join(Clasz.strings.removeNull(partitionForecastingShellIds), ' ');
        } else {
            return TextUtils.defaultIfNull(forecastingShellId, "");
        }
    }

    /**
     * NONE equals only itself; other instances match when their activity descriptors match.
     */
    @Override
    public boolean fastEquals(@Nullable TaskRunDescriptor that) {
        if (this == that) return true;
        if (this == TaskRunDescriptor.NONE || that == TaskRunDescriptor.NONE) return false;
        if (that == null) return false;
        TaskRunDescriptor other = that;
        return this.systemActivityDescriptor.fastEquals(other.systemActivityDescriptor);
    }

    public long getApprovedTime() {
        return approvedTime;
    }

    public synchronized long getCompletionTime() {
        return completionTime;
    }

    /**
     * Zero until the status is completed; a negative gap, such as completion 100 after dispatch
     * 150, is clamped to 0.
     */
    public long getCompletionDurationMillis() {
        if (!status.isCompleted()) return 0;
        return Math.max(0, completionTime - dispatchTime);
    }

    /**
     * An unchanged value skips storage; the field is assigned before the write, so a failing write
     * leaves the new T0 in memory.
     */
    public void setTime0(long time0) throws DataStoreException {
        Arguments.require.notEqualsMinMax(time0);
        if (this.time0 == time0) return;
        this.time0 = time0;
        try {
            storage.updateTime0(this, time0);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    void setMaxOverrulingEndTime(long maxOverrulingEndTime) {
        this.maxOverrulingEndTime = maxOverrulingEndTime;
    }

    public long getMaxOverrulingEndTime() {
        return maxOverrulingEndTime;
    }

    public long getTime0() {
        return this.time0;
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        if (isDummy()) return "DUMMY";
        // %tc prints T0 as a full date-time after the workflow id.
        return String.format("%s T0=%tc", taskDescriptor.getWorkflowId(), this.time0);
    }

    /**
     * True when no unmarshaller was given, which is the case for NONE and deprecated-constructor
     * instances.
     */
    public boolean isDummy() {
        return unmarshaller == null;
    }

    @Deprecated
    public boolean isFinished() {
        return status.isCompleted();
    }

    public long getDispatchTime() {
        return dispatchTime;
    }

    public long getLifeTime() {
        // Plain difference, so dispatch 1000 and expiry 5000 give 4000.
        return expiryTime - dispatchTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * This and the three row-id lookups below only delegate to storage and turn any exception into
     * DataStoreException.
     */
    public long getMaxChildrenExpiryTime() throws DataStoreException {
        try {
            return storage.getMaxChildrenExpiryTime(this);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public long[] getGlobalRowIds() throws DataStoreException {
        try {
            return storage.getGlobalRowIds(this);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public long[] getCompletionGlobalRowIds() throws DataStoreException {
        try {
            return storage.getCompletionGlobalRowIds(this);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public long[] getArchiveMetaDataGlobalRowIds() throws DataStoreException {
        try {
            return storage.getArchiveMetaDataGlobalRowIds(this);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Only ever lengthens expiry and only in memory; EXPIRY_TIME_EXTENDED records that
     * flushExtendedExpiryTime must still write it. The unlocked early exit is rechecked by
     * Math.max under the lock, so racing callers keep the larger value.
     */
    public void extendExpiryTimeTo(long expiryTime) {
        if (expiryTime <= this.expiryTime) return;

        if (isModuleRunDescriptorLocallyAvailable()) setFlag(MODULE_RUN_EXPIRY_TIME_NEEDS_UPDATE, true);

        setFlag(EXPIRY_TIME_EXTENDED, true);
        synchronized (this) {
            this.expiryTime = Math.max(this.expiryTime, expiryTime);
        }
    }

    /**
     * The flag is cleared before the write, so after a failing write the next flush finds it clear
     * and writes nothing.
     */
    public void flushExtendedExpiryTime() throws DataStoreException {
        if ((flags & EXPIRY_TIME_EXTENDED) == 0) return;
        setFlag(EXPIRY_TIME_EXTENDED, false);
        try {
            storage.updateExpiryTimeRunning(this);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Unlike extendExpiryTimeTo this can also shorten expiry; storage is written first, so a
     * failing write keeps the old value in memory.
     */
    public void setExpiryTime(long expiryTime) throws DataStoreException {
        if (isModuleRunDescriptorLocallyAvailable()) setFlag(MODULE_RUN_EXPIRY_TIME_NEEDS_UPDATE, true);
        try {
            storage.updateExpiryTime(this, expiryTime);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        this.expiryTime = expiryTime;
    }

    /**
     * Skips unchanged values and writes storage before memory.
     */
    public void setApprovedTime(long approvedTime) throws DataStoreException {
        if (this.approvedTime == approvedTime) return;
        try {
            storage.updateApprovedTime(this, approvedTime);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        this.approvedTime = approvedTime;
    }

    /**
     * Writes storage first, so memory changes only after a successful write; there is no
     * unchanged-value check.
     */
    public void updateDispatchTime(long dispatchTime) throws DataStoreException {
        try {
            storage.updateDispatchTime(this, dispatchTime);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        synchronized (this) {
            this.dispatchTime = dispatchTime;
        }
    }

    /**
     * While a run time exists its workflow decides and the answer is cached in the flags;
     * otherwise SSD activities and dummies are never forecasts, and the cached flags answer before
     * a config lookup by workflow id.
     */
    public boolean isForecast() {
        TaskRunTime runTime = this.runTime;
        if (runTime != null) {
            boolean forecast = runTime.getWorkflowDescriptor().isForecast();
            setFlag(FORECAST_FLAG, forecast);
            setFlag(FORECAST_FLAG_INITIALIZED_FLAG, true);
            return forecast;
        }

        if (systemActivityDescriptor.getType() == SystemActivityType.SSD) {
            return false;
        }

        if (unmarshaller == null) return false;
        if ((flags & FORECAST_FLAG_INITIALIZED_FLAG) != 0) return (flags & FORECAST_FLAG) != 0;
        WorkflowDescriptor workflowDescriptor = unmarshaller.getDataStore()
                .getConfig()
                .unmarshalRegionConfig()
                .getWorkflowDescriptors()
                .get(taskDescriptor.getWorkflowId());
        boolean forecast;
        // A workflow id missing from the config counts as a forecast only when it is the literal
        // "none".
        if (workflowDescriptor == null)
            forecast = TextUtils.equals(taskDescriptor.getWorkflowId(), "none");
        else
            forecast = workflowDescriptor.isForecast();
        // Later calls without a run time answer from these cached bits instead of the region
        // config.
        setFlag(FORECAST_FLAG, forecast);
        setFlag(FORECAST_FLAG_INITIALIZED_FLAG, true);
        return forecast;
    }

    /**
     * Unmarshals on each call without caching; only a failure is remembered, after which NONE is
     * returned from then on.
     */
    public ArchiveMetaData getArchiveMetaData() {
        if (status == TaskRunStatus.RUNNING) return ArchiveMetaData.NONE;
        if (isDummy()) return ArchiveMetaData.NONE;
        if ((flags & LOADING_ARCHIVE_META_DATA_FAILED_FLAG) != 0) return ArchiveMetaData.NONE;
        ArchiveMetaData metaData = unmarshaller.unmarshalArchiveMetaData(this);
        if (metaData != null) return metaData;
        setFlag(LOADING_ARCHIVE_META_DATA_FAILED_FLAG, true);
        return ArchiveMetaData.NONE;
    }

    /**
     * Computed once and cached: the metadata's earliest expiry, or expiryTime when the metadata is
     * NONE. A first call while running gets NONE metadata, so the expiry of that moment is cached.
     */
    public long getEarliestExpiryTime() {
        long cachedEarliestExpiryTime = this.cachedEarliestExpiryTime;
        if (cachedEarliestExpiryTime != Long.MIN_VALUE) return cachedEarliestExpiryTime;

        ArchiveMetaData archiveMetaData = getArchiveMetaData();
        cachedEarliestExpiryTime =
                archiveMetaData.isNone() ? this.expiryTime : archiveMetaData.getEarliestExpiryTime();

        this.cachedEarliestExpiryTime = cachedEarliestExpiryTime;
        return cachedEarliestExpiryTime;
    }

    public UnexpectedColdState getUnexpectedColdState() {
        return unexpectedColdState;
    }

    /**
     * The first value that is not NONE wins; later calls are ignored.
     */
    public synchronized void setUnexpectedColdState(UnexpectedColdState unexpectedColdState) {
        Arguments.require.notNull(unexpectedColdState);
        if (!this.unexpectedColdState.isNone()) return;
        this.unexpectedColdState = unexpectedColdState;
    }

    public synchronized void markBackupWarmStateUsed() {
        setFlag(BACKUP_WARM_STATE_USED, true);
    }

    public boolean isBackupWarmStateUsed() {
        return (flags & BACKUP_WARM_STATE_USED) != 0;
    }

    /**
     * Keeps the smallest and largest times seen. The first time, say 100, sets only earliest;
     * adding 50 sorts {100, MIN, 50} to {MIN, 50, 100}, giving latest 100 and earliest 50 since
     * the MIN placeholder is skipped. Repeats of either end return early.
     */
    public synchronized void addExportedStateTime(long mcRunTime) {
        if (mcRunTime == Long.MIN_VALUE) return;
        if (earliestExportedStateTime == Long.MIN_VALUE) {
            earliestExportedStateTime = mcRunTime;
            return;
        }
        if (mcRunTime == earliestExportedStateTime || mcRunTime == latestExportedStateTime) return;
        long[] mcRunTimes = {earliestExportedStateTime, latestExportedStateTime, mcRunTime};
        Arrays.sort(mcRunTimes);
        latestExportedStateTime = mcRunTimes[2];
        earliestExportedStateTime =
                mcRunTimes[0] == Long.MIN_VALUE ?
                        mcRunTimes[1] :
                        mcRunTimes[0];
    }

    public long getEarliestExportedStateTime() {
        return earliestExportedStateTime;
    }

    public long getLatestExportedStateTime() {
        return latestExportedStateTime;
    }

    /**
     * Fills in loaded summary values: MIN_VALUE inputs leave fields as they are, the cold state is
     * taken only if none is set, and the backup flag is overwritten either way; ends by marking
     * the partition's summary available.
     */
    synchronized void setPropertiesSummary(short partition, long time0, UnexpectedColdState unexpectedColdState,
                                           long earliestExportedStateTime, long latestExportedStateTime,
                                           boolean backupWarmStateUsed) {
        Arguments.require.notNull(unexpectedColdState);
        if (this.unexpectedColdState.isNone())
            this.unexpectedColdState = unexpectedColdState;
        if (time0 != Long.MIN_VALUE) this.time0 = time0;
        if (earliestExportedStateTime != Long.MIN_VALUE)
            this.earliestExportedStateTime = earliestExportedStateTime;
        if (latestExportedStateTime != Long.MIN_VALUE)
            this.latestExportedStateTime = latestExportedStateTime;
        setFlag(BACKUP_WARM_STATE_USED, backupWarmStateUsed);
        markPropertiesSummaryAvailable(partition);
    }

    /**
     * Removes every element whose descriptor is this exact instance, compared by identity; the
     * iterator must support remove.
     */
    public static void removeTaskRun(Iterable<? extends TaskRunDescriptorProvider> iterable, TaskRunDescriptor taskRun) {
        for (Iterator<? extends TaskRunDescriptorProvider> iterator = iterable.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getTaskRunDescriptor() != taskRun) continue;
            iterator.remove();
        }
    }

    /**
     * Same as removeTaskRun, but removes the elements whose descriptor the selection contains.
     */
    static void removeTaskRuns(Iterable<? extends TaskRunDescriptorProvider> iterable,
            TaskRunDescriptorSelection taskRunDescriptors) {
        for (Iterator<? extends TaskRunDescriptorProvider> iterator = iterable.iterator(); iterator.hasNext(); ) {
            if (!taskRunDescriptors.contains(iterator.next().getTaskRunDescriptor())) continue;
            iterator.remove();
        }
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptor() {
        return this;
    }

    public TaskRunId getTaskRunId() {
        return systemActivityDescriptor.getTaskRunId();
    }

    /**
     * Before failing it calls ThreadUtils.checkInterrupted, then reports NONE with its own message
     * and any other instance as not running.
     */
    public TaskRunTime getRunTime() {
        TaskRunTime runTime = this.runTime;
        if (runTime != null) return runTime;
        ThreadUtils.checkInterrupted();
        ExceptionUtils.illegalStateWhen(this == NONE, "this == NONE");
        throw new IllegalStateException("not running");
    }

    /**
     * Non-throwing variant; null when not running.
     */
    public TaskRunTime tryGetRunTime() {
        return runTime;
    }

    /**
     * Must follow setToArchiveImportMode, since it disposes runTime; completion and approval both
     * become the dispatch time, and forecast metadata is saved, if asked, before the run time goes
     * away. The status becomes APPROVED without validation, storage.updateStatus or the listener.
     */
    public synchronized void exitArchiveImportMode(boolean saveArchiveMetaData) throws DataStoreException {
        this.completionTime = this.dispatchTime;
        if (isForecast() && saveArchiveMetaData) saveCompletionAndArchiveMetaData();
        this.approvedTime = this.dispatchTime;
        this.runTime.dispose();
        this.runTime = null;
        this.status = TaskRunStatus.APPROVED;
    }

    /**
     * Creates a fresh run time and sets RUNNING directly, skipping setStatus checks, storage and
     * the listener.
     */
    public void setToArchiveImportMode() throws DataStoreException {
        this.runTime = new TaskRunTime(this, unmarshaller.getDataStore());
        synchronized (this) {
            this.status = TaskRunStatus.RUNNING;
        }
    }

    public void setWorkflowNavigatorRunTime(TaskRunTime runTime) {
        // Only dummies may receive an outside run time this way.
        ExceptionUtils.illegalStateWhen(!this.isDummy(), "Only allowed for workflow navigator dummy");
        this.runTime = runTime;
    }

    /**
     * No dummy check here, unlike setWorkflowNavigatorRunTime.
     */
    public void setForecastMixerRunTime(TaskRunTime runTime) {
        this.runTime = runTime;
    }

    /** For UNIT TESTS ONLY*/
    public void setRunTimeForUnitTest(TaskRunTime runTime) {
        this.runTime = runTime;
    }

    public boolean isModuleRunDescriptorLocallyAvailable() {
        return (flags & MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public boolean isModuleRunExpiryTimeNeedsUpdate() {
        return (flags & MODULE_RUN_EXPIRY_TIME_NEEDS_UPDATE) != 0;
    }

    public boolean isUncompletableOrCompletedModuleRunDescriptorLocallyAvailable() {
        return isUncompletableModuleRunDescriptorLocallyAvailable() || isCompletedModuleRunDescriptorLocallyAvailable();
    }

    /**
     * Deleted runs are hidden and runs without a what-if scenario are shown; a scenario whose
     * user-defined id ends in "_mergelookup" and has no what-if is shown too, otherwise the
     * scenario's own visibility decides.
     */
    public boolean isVisible() {
        if (isDeleted()) return false;
        if (taskDescriptor.getWhatIfScenarioDescriptor().isNone()) return true;

        if (taskDescriptor.getWhatIfScenarioDescriptor().getUserDefinedId().endsWith("_mergelookup") &&
                taskDescriptor.getWhatIfScenarioDescriptor().getWhatIf() == null) return true;
        return taskDescriptor.getWhatIfScenarioDescriptor().isVisible();
    }

    public void markModuleRunDescriptorAvailable() {
        setFlag(MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
    }

    private boolean isUncompletableModuleRunDescriptorLocallyAvailable() {
        return (flags & UNCOMPLETABLE_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public void markUncompletableModuleRunDescriptorAvailable() {
        setFlag(UNCOMPLETABLE_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
    }

    public void markStartedModuleRunDescriptorAvailable() {
        setFlag(STARTED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
    }

    private boolean isCompletedModuleRunDescriptorLocallyAvailable() {
        return (flags & COMPLETED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public void markCompletedModuleRunDescriptorAvailable() {
        setFlag(COMPLETED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
    }

    /**
     * An auto-approved completion also counts as a plain completion.
     */
    public void markCompletedAutoApprovedModuleRunDescriptorAvailable() {
        setFlag(COMPLETED_AUTO_APPROVED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
        markCompletedModuleRunDescriptorAvailable();
    }

    /**
     * Archive runs qualify only with simulated forecast series or a report; others also with
     * simulated historical series or a warm state.
     */
    public boolean isApprovableDataAvailable() {
        if (systemActivityDescriptor.isFromArchive())
            return isSimulatedForecastTimeSeriesLocallyAvailable() || isReportLocallyAvailable();
        return isSimulatedTimeSeriesLocallyAvailable() || isReportLocallyAvailable() || isWarmStateLocallyAvailable();
    }

    public boolean isSimulatedTimeSeriesLocallyAvailable() {
        return isSimulatedHistoricalTimeSeriesLocallyAvailable() || isSimulatedForecastTimeSeriesLocallyAvailable();
    }

    private boolean isSimulatedHistoricalTimeSeriesLocallyAvailable() {
        return (flags & SIMULATED_HISTORICAL_TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    boolean markSimulatedHistoricalTimeSeriesAvailable() {
        return setFlag(SIMULATED_HISTORICAL_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
    }

    private boolean isSimulatedForecastTimeSeriesLocallyAvailable() {
        return (flags & SIMULATED_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    boolean markSimulatedForecastTimeSeriesAvailable() {
        return setFlag(SIMULATED_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isExternalForecastTimeSeriesLocallyAvailable() {
        return (flags & EXTERNAL_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public boolean isHistoricalEventTimeSeriesLocallyAvailable() {
        return (flags & HISTORICAL_EVENT_TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public boolean isPersistentTemporaryTimeSeriesLocallyAvailable() {
        return (flags & PERSISTENT_TEMPORARY_TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public boolean isModifierTimeSeriesLocallyAvailable() {
        return (flags & MODIFIER_TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    /**
     * One group can raise several flags, for example a modifier group of a temporary type sets
     * both the modifier and the persistent-temporary flag.
     */
    public void markLocallyPersistentAvailable(TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup.isModifier())
            setFlag(MODIFIER_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
        TimeSeriesType type = timeSeriesGroup.getTimeSeriesType();
        if (type == TimeSeriesType.EXTERNAL_FORECASTING)
            setFlag(EXTERNAL_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
        if (type == TimeSeriesType.HISTORICAL_EVENT)
            setFlag(HISTORICAL_EVENT_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
        if (type.isTemporary())
            setFlag(PERSISTENT_TEMPORARY_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
        // For non-archive runs a SIMULATED_HISTORICAL group raises the simulated forecast flag,
        // which counts toward isApprovableDataAvailable and isForecastDataLocallyAvailable.
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL &&
                !systemActivityDescriptor.isFromArchive()) {
            setFlag(SIMULATED_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
        }
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {
            setFlag(SIMULATED_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
        }
    }

    public void markReportLocallyAvailable() {
        setFlag(REPORT_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isReportLocallyAvailable() {
        return (flags & REPORT_LOCALLY_AVAILABLE_FLAG) != 0;
    }


    /**
     * Returns true only when this call turned the flag on.
     */
    public boolean markWarmStateLocallyAvailable() {
        return setFlag(WARM_STATE_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isWarmStateLocallyAvailable() {
        return (flags & WARM_STATE_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public void markModuleRunTableLocallyAvailable() {
        setFlag(MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isDownloaded() {
        return (flags & DOWNLOADED) != 0;
    }

    public void markDownloaded() {
        setFlag(DOWNLOADED, true);
    }

    public boolean isTerminateRequested() {
        // A TERMINATED status counts even without a request.
        return (flags & TERMINATE_REQUESTED) != 0 || status == TaskRunStatus.TERMINATED;
    }

    /**
     * Only the call that turns the flag on writes to storage; if that write throws, the flag stays
     * set and later calls return early.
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

    public boolean isForecastDataLocallyAvailable() {
        return (flags & FORECAST_DATA_LOCALLY_AVAILABLE_FLAGS) != 0;
    }

    /**
     * Partitioned runs need every partition marked; unpartitioned ones use the single flag.
     */
    public boolean isAllPropertiesSummaryAvailable() {
        if (systemActivityDescriptor.isPartitionedRun()) return !BooleanArrayUtils.contains(partitionPropertiesSummaryAvailable, false);
        return (flags & PROPERTIES_SUMMARY_AVAILABLE) != 0;
    }

    /**
     * The partition is 1-based and ignored for unpartitioned runs.
     */
    public synchronized boolean isPropertiesSummaryAvailable(short partition) {
        if (partitionPropertiesSummaryAvailable != null) {
            synchronized (this) {
                return partitionPropertiesSummaryAvailable[partition - 1];
            }
        }
        return (flags & PROPERTIES_SUMMARY_AVAILABLE) != 0;
    }

    /**
     * On partitioned runs the partition must be 1-based; unpartitioned runs ignore it and set the
     * single flag.
     */
    public void markPropertiesSummaryAvailable(short partition) {
        if (partitionPropertiesSummaryAvailable != null) {
            synchronized (this) {
                partitionPropertiesSummaryAvailable[partition - 1] = true;
            }
        } else
            setFlag(PROPERTIES_SUMMARY_AVAILABLE, true);
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when MemorySizeUtils reports this instance as already counted; otherwise it
        // adds the shallow object size, the boolean array, the status array's shallow size and the
        // cold state.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(partitionPropertiesSummaryAvailable) +
                MemorySizeUtils.getShallowSizeOf(partitionStatuses) +
                unexpectedColdState.getMemorySize();
    }

    public boolean isDeleted() {
        return (flags & DELETED_FLAG) != 0;
    }

    /**
     * Resets to the empty range that addTimeSeriesOutputPeriod widens again.
     */
    void clearTimeSeriesOutputPeriod() {
        this.timeSeriesOutputStartTime = Long.MAX_VALUE;
        this.timeSeriesOutputEndTime = Long.MIN_VALUE;
    }

    /**
     * The unlocked pre-checks skip the lock when the period lies inside the current range; the
     * locked min and max keep concurrent widening correct. Range 100..200 plus period 50..150
     * moves only the start, to 50.
     */
    public void addTimeSeriesOutputPeriod(Period period) {
        if (period.getStartTime() < this.timeSeriesOutputStartTime) {
            synchronized (this) {
                this.timeSeriesOutputStartTime = Math.min(this.timeSeriesOutputStartTime, period.getStartTime());
            }
        }
        if (period.getEndTime() > this.timeSeriesOutputEndTime) {
            synchronized (this) {
                this.timeSeriesOutputEndTime = Math.max(this.timeSeriesOutputEndTime, period.getEndTime());
            }
        }
    }

    void clearBlobCount() {
        synchronized (this) {
            this.timeSeriesBlobCount = 0;
        }
    }

    /**
     * The increment is locked because ++ on a volatile field is not atomic.
     */
    public void incrementTimeSeriesBlobCount() {
        synchronized (this) {
            this.timeSeriesBlobCount++;
        }
    }

    public Period getTimeSeriesOutputPeriod() {
        // Before any period is added this creates a period from MAX_VALUE to MIN_VALUE.
        return Period.create(this.timeSeriesOutputStartTime, this.timeSeriesOutputEndTime);
    }

    public int getTimeSeriesBlobCount() {
        return timeSeriesBlobCount;
    }

    public int getModuleRunCount() {
        return moduleRunCount;
    }

    public void incrementModuleRunCount() {
        synchronized (this) {
            this.moduleRunCount++;
        }
    }

    void clearModuleRunCount() {
        synchronized (this) {
            this.moduleRunCount = 0;
        }
    }

    /**
     * Long.MIN_VALUE signals that no output was recorded (start still above end); otherwise end
     * minus start through MathUtils.inc, so 100..250 gives 150.
     */
    public long getTimeSeriesOutputTimeSpanMillis() {
        long startTime = this.timeSeriesOutputStartTime;
        long endTime = this.timeSeriesOutputEndTime;
        if (startTime > endTime)
            return Long.MIN_VALUE;
        return MathUtils.inc(endTime, -startTime);
    }

    /**
     * Also clears the activity descriptor's local time-series availability; from then on isVisible
     * returns false and setStatus refuses the run.
     */
    void markDeleted() {
        setFlag(DELETED_FLAG, true);
        systemActivityDescriptor.clearTimeSeriesLocallyAvailable();
    }

    public boolean isPendingForRowIndexFile() {
        return (flags & PENDING_FOR_ROW_INDEX_FILE) != 0;
    }

    public void markPendingForRowIndexFile() {
        // Temporary runs are not expected in the row index file; checked only with assertions
        // enabled.
        assert !isTemporary();
        setFlag(PENDING_FOR_ROW_INDEX_FILE, true);
    }

    public void markSavedToRowIndexFile() {
        setFlag(PENDING_FOR_ROW_INDEX_FILE, false);
    }

    /**
     * Locked so the check and the two flag moves happen together; does nothing unless the run is
     * pending.
     */
    public synchronized void markPendingSavedToTempRowIndexFile() {
        if (!isPendingForRowIndexFile()) return;
        markSavedToRowIndexFile();
        setFlag(PENDING_SAVED_TO_TEMP_ROW_INDEX_FILE, true);
    }

    /**
     * On success the saved-to-temp mark is just dropped; on failure the run goes back to pending.
     */
    public void resetPendingSavedToTempRowIndexFile(boolean success) {
        if ((flags & PENDING_SAVED_TO_TEMP_ROW_INDEX_FILE) == 0) return;
        setFlag(PENDING_SAVED_TO_TEMP_ROW_INDEX_FILE, false);
        if (!success) markPendingForRowIndexFile();
    }

    public boolean isTemporary() {
        return systemActivityDescriptor.isTemporary();
    }

    /**
     * Double-checked: the unlocked test skips the lock when the bit already has the value, and the
     * locked retest covers a racing writer. The expression reads as ((flags & flag) != 0) ==
     * value. Returns true only for the call that changed the bit.
     */
    private boolean setFlag(int flag, boolean value) {
        if ((flags & flag) != 0 == value) return false;
        synchronized (this) {
            if ((flags & flag) != 0 == value) return false;
            if (value)
                flags |= flag;
            else
                flags &= ~flag;
        }
        return true;
    }

    public boolean isCompletedOrPartlyCompleted() {
        // A run also counts when a completed module run descriptor exists locally, whatever its
        // status.
        return status.isCompleted() || isCompletedModuleRunDescriptorLocallyAvailable();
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

    boolean isNewState() {
        return (flags & NEW_STATE_FLAG) != 0;
    }

    void markNewState() {
        setFlag(NEW_STATE_FLAG, true);
    }

    void clearNewStateFlag() {
        setFlag(NEW_STATE_FLAG, false);
    }

    /**
     * Checked in order: unexpected cold state, then backup warm state, then the task's COLD
     * selection, else warm state.
     */
    String getUsedStateInfo() {
        if (!unexpectedColdState.isNone())
            return "unexpected cold state";
        else if ((flags & BACKUP_WARM_STATE_USED) != 0)
            return "backup warm state";
        else if(taskDescriptor.getStateSelectionType() == StateSelectionType.COLD)
            return "cold state";
        else
            return "warm state";
    }

    /**
     * Clears only the local-availability flags; status, deletion, termination, the forecast cache
     * and the other bookkeeping flags stay.
     */
    public void resetAvailableFlags() {
        setFlag(SIMULATED_HISTORICAL_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(SIMULATED_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(EXTERNAL_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(HISTORICAL_EVENT_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(PERSISTENT_TEMPORARY_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(MODIFIER_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(REPORT_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(WARM_STATE_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(UNCOMPLETABLE_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(STARTED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(COMPLETED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(COMPLETED_AUTO_APPROVED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, false);
    }

    /**
     * Childless means no local time series on the activity and none of the report, warm state or
     * module run table flags; module run descriptor flags are not considered.
     */
    public boolean isChildless() {
        if (systemActivityDescriptor.isTimeSeriesLocallyAvailable()) return false;
        return (flags & (REPORT_LOCALLY_AVAILABLE_FLAG | WARM_STATE_LOCALLY_AVAILABLE_FLAG | MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG)) == 0;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Called by setStatus once for each real change, with the previous status; the descriptor
     * already holds the new one.
     */
    public interface StatusChangeListener {

        void statusChanged(TaskRunDescriptor taskRunDescriptor, TaskRunStatus oldStatus);
    }
}
