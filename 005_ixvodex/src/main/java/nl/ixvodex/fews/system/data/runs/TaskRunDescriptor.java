/*
 * Keeps the in-memory record of one task run: its identity, its dispatch, completion, approval,
 * expiry and T0 times, its overall and per-partition status, and a bit set of availability and
 * bookkeeping flags. Status changes go through setStatus. It validates the transition and attaches
 * a TaskRunTime when the run starts running. On completion it saves archive metadata and task run
 * properties through TaskRunDescriptorsStorage, then disposes the run time and notifies the
 * StatusChangeListener. Partition indices are 1-based, with -1 meaning the run as a whole. The
 * shared NONE instance and id-only dummies have no unmarshaller and reject most status queries.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.Iterator;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import static java.lang.Long.MIN_VALUE;
import static nl.ixvodex.util.Arguments.require;

/**
 * Equality for the Entry base goes through fastEquals, which compares system activity descriptors.
 * The value passed to the base constructor is also derived from the system activity descriptor or
 * its id.
 */
public class TaskRunDescriptor extends Entry<TaskRunDescriptor>
		implements Expirable, TaskRunDescriptorProvider, SystemActivityDescriptorProvider, MemorySizeProvider, None
	{
	/**
	 * Reflective helper that getMemorySize uses for the shallow instance size.
	 */
	public static final Clasz<TaskRunDescriptor> clasz = Clasz.get(TaskRunDescriptor.class);

	/**
	 * Read and incremented only while the flag constants below are initialised, so after class
	 * initialisation it holds the number of bits allocated.
	 */
	private static int nextFlagBit = 0;

	/**
	 * Each flag takes the next free bit of the int field flags, in declaration order: the first is
	 * bit 0 (value 1), the second bit 1 (value 2), and so on. These are not compile-time
	 * constants, so they get their values in textual order during class initialisation.
	 */
	private static final int LOADING_ARCHIVE_META_DATA_FAILED_FLAG = 1 << (nextFlagBit++);
	private static final int LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG = 1 << (nextFlagBit++);
	private static final int DELETED_FLAG = 1 << (nextFlagBit++);
	private static final int FORECAST_FLAG = 1 << (nextFlagBit++);
	private static final int FORECAST_FLAG_INITIALIZED_FLAG = 1 << (nextFlagBit++);
	private static final int PENDING_FOR_ROW_INDEX_FILE = 1 << (nextFlagBit++);
	private static final int PENDING_SAVED_TO_TEMP_ROW_INDEX_FILE = 1 << (nextFlagBit++);
	private static final int SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
	private static final int EXTERNAL_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
	private static final int HISTORICAL_EVENT_TIME_SERIES_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
	private static final int MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
	private static final int UNCOMPLETABLE_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
	private static final int STARTED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
	private static final int COMPLETED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
	private static final int COMPLETED_AUTO_APPROVED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
	private static final int REPORT_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
	private static final int WARM_STATE_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
	private static final int MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG = 1 << (nextFlagBit++);
	private static final int AVAILABLE_FLAG = 1 << (nextFlagBit++);
	private static final int NEW_STATE_FLAG = 1 << (nextFlagBit++);
	private static final int PROPERTIES_SUMMARY_AVAILABLE = 1 << (nextFlagBit++);
	private static final int DOWNLOADED = 1 << (nextFlagBit++);
	private static final int TERMINATE_REQUESTED = 1 << (nextFlagBit++);
	private static final int BACKUP_WARM_STATE_USED = 1 << (nextFlagBit++);
	private static final int EXPIRY_TIME_EXTENDED = 1 << (nextFlagBit++);

	static
		{
		// An int has 32 bits, and Java masks shift distances to five bits, so 1 << 32 equals 1 and
		// a 33rd flag would silently alias bit 0. Failing class loading stops that overlap.
		if (nextFlagBit >= 32) throw new Error("Too many flags");
		}

	// Only place from which the NONE task run can be created.
	public static final TaskRunDescriptor NONE = new TaskRunDescriptor();

	/**
	 * Back end for the persisting setters and status writes; null only for NONE and id-only
	 * dummies.
	 */
	private final TaskRunDescriptorsStorage storage;
	/**
	 * Null exactly for NONE and id-only dummies, which is what isDummy tests.
	 */
	private final TaskRunUnmarshaller unmarshaller;
	private final TaskDescriptor taskDescriptor;
	private final String masterControllerId;
	/**
	 * Planned dispatch time; computeTime0 derives T0 from it.
	 */
	private final long scheduledDispatchTime;
	private final SystemActivityDescriptor systemActivityDescriptor;

	/**
	 * These times use Long.MIN_VALUE as "not set". They are volatile because the getters and the
	 * comparator read them without holding the monitor.
	 */
	private volatile long dispatchTime;
	private volatile long completionTime;
	private volatile long approvedTime;
	private volatile long expiryTime;
	private volatile long time0;

	/**
	 * Orders newest first: a larger dispatch time sorts earlier because each key compares right
	 * against left. For example, dispatch times 200 and 100 give Long.compare(100, 200) = -1,
	 * putting the 200 run first. Ties fall back to main id, sub id and then id prefix, each also
	 * descending. The assert records that two distinct descriptors are expected to differ in at
	 * least one key.
	 */
	public static int newToOldComparator(final TaskRunDescriptor left, final TaskRunDescriptor right)
		{
		if (left == right) return 0;

		int compare = Long.compare(right.dispatchTime, left.dispatchTime);
		if (compare != 0) return compare;

		final SystemActivityDescriptor leftSad = left.systemActivityDescriptor;
		final SystemActivityDescriptor rightSad = right.systemActivityDescriptor;

		compare = Integer.compare(rightSad.getMainIntId(), leftSad.getMainIntId());
		if (compare != 0) return compare;

		compare = Integer.compare(rightSad.getSubIntId(), leftSad.getSubIntId());
		if (compare != 0) return compare;

		compare = rightSad.getIdPrefix().compareTo(leftSad.getIdPrefix());

		assert compare != 0;
		return compare;
		}

	/**
	 * Called by setStatus with the previous status after each real status change; null for NONE
	 * and dummies.
	 */
	private final StatusChangeListener statusChangeListener;

	/**
	 * Plain value holder with no logic here; stays MIN_VALUE until setMaxOverrulingEndTime is
	 * called.
	 */
	private volatile long maxOverrulingEndTime = MIN_VALUE;

	/**
	 * Start at MAX_VALUE and end at MIN_VALUE form an empty, inverted range, so the first
	 * addTimeSeriesOutputPeriod call replaces both bounds.
	 */
	private volatile long timeSeriesOutputStartTime = Long.MAX_VALUE;
	private volatile long timeSeriesOutputEndTime = Long.MIN_VALUE;
	private volatile int timeSeriesBlobCount = 0;
	private volatile int moduleRunCount = 0;

	/**
	 * Starts with only AVAILABLE_FLAG set. NONE is constructed during static initialisation after
	 * the flag constants, so its run of this initialiser already sees the assigned AVAILABLE_FLAG
	 * value.
	 */
	private volatile int flags = AVAILABLE_FLAG;
	private volatile TaskRunStatus status;
	/**
	 * These three arrays are indexed by partition number minus one. All three are null when the
	 * run has no partitions, and several methods use that null to tell a partitioned run from a
	 * plain one.
	 */
	private final boolean[] partitionPropertiesSummaryAvailable;
	private final TaskRunStatus[] partitionStatuses;
	private final String[] partitionForecastingShellIds;
	/**
	 * Stays NONE until the first non-NONE value arrives; both setters ignore later values.
	 */
	private volatile UnexpectedColdState unexpectedColdState = UnexpectedColdState.NONE;

	/**
	 * MIN_VALUE means not computed yet; getEarliestExpiryTime fills it. It is not volatile, so
	 * another thread may compute it again.
	 */
	private long cachedEarliestExpiryTime = MIN_VALUE;
	/**
	 * Used only when partitionForecastingShellIds is null, that is, for plain runs.
	 */
	private String forecastingShellId;
	/**
	 * Bounds kept by addExportedStateTime; MIN_VALUE means no time recorded yet.
	 */
	private volatile long earliestExportedStateTime = MIN_VALUE;
	private volatile long latestExportedStateTime = MIN_VALUE;

	/**
	 * Non-null only while a run time is attached: during a run, during archive import, or when
	 * injected through one of the run time setters. isRunning tests this field.
	 */
	private volatile TaskRunTime runTime = null;

	/**
	 * Builds the NONE singleton with no storage, no unmarshaller, INVALID status and MIN_VALUE
	 * times, and passes 0 to the Entry base.
	 */
	private TaskRunDescriptor()
		{
		super(0);

		storage = null;
		systemActivityDescriptor = SystemActivityDescriptor.NONE;
		taskDescriptor = TaskDescriptor.NONE;
		masterControllerId = "none";
		forecastingShellId = "none";
		completionTime = MIN_VALUE;
		approvedTime = MIN_VALUE;
		dispatchTime = MIN_VALUE;
		time0 = MIN_VALUE;
		scheduledDispatchTime = MIN_VALUE;
		status = TaskRunStatus.INVALID;
		partitionStatuses = null;
		partitionPropertiesSummaryAvailable = null;
		partitionForecastingShellIds = null;
		expiryTime = MIN_VALUE;
		unmarshaller = null;
		statusChangeListener = null;
		}

	/**
	 * Creates a placeholder identified only by id, with an FS-type system activity descriptor.
	 * Having no unmarshaller makes it a dummy, so the status getters throw and it has no storage
	 * to persist to.
	 */
	public TaskRunDescriptor(final String id)
		{
		super(require.notNull(id).toSuper(SystemActivityDescriptor.hash(id)));

		systemActivityDescriptor = new SystemActivityDescriptor(id, 0, SystemActivityType.FS, false);
		taskDescriptor = TaskDescriptor.NONE;
		masterControllerId = "none";
		forecastingShellId = "none";
		completionTime = MIN_VALUE;
		approvedTime = MIN_VALUE;
		dispatchTime = MIN_VALUE;
		scheduledDispatchTime = MIN_VALUE;
		time0 = MIN_VALUE;
		status = TaskRunStatus.INVALID;
		partitionStatuses = null;
		partitionForecastingShellIds = null;
		partitionPropertiesSummaryAvailable = null;
		expiryTime = MIN_VALUE;

		unmarshaller = null;
		storage = null;
		statusChangeListener = null;
		}

	public TaskRunDescriptor(
		final TaskRunDescriptorsStorage storage,
		final SystemActivityDescriptor systemActivityDescriptor,
		final TaskDescriptor taskDescriptor,
		final String masterControllerId,
		final Config config,
		final TaskRunUnmarshaller unmarshaller,
		long scheduledDispatchTime,
		long dispatchTime,
		long expiryTime,
		final StatusChangeListener statusChangeListener)
		{
		// The preconditions only accept a NONE task descriptor for SSD or archive-sourced activity
		// types, and a temporary task descriptor only with a temporary activity.
		// masterControllerId must be non-null and expiryTime must pass notEqualsMinMax.
		super(
			require.notNull(storage).notNull(systemActivityDescriptor).notNull(config).notNull(unmarshaller).notNull(statusChangeListener).notNull(taskDescriptor)
			.not(taskDescriptor.isNone() && systemActivityDescriptor.getType() != SystemActivityType.SSD && !systemActivityDescriptor.getType().isFromArchive())
			.not(taskDescriptor.isTemporary() && !systemActivityDescriptor.isTemporary()).
				notNull(masterControllerId).notEqualsMinMax(expiryTime).toSuper(systemActivityDescriptor.hashCode()));

		assert expiryTime > DateUtils.YEAR1900;

		this.storage = storage;
		this.systemActivityDescriptor = systemActivityDescriptor;
		this.taskDescriptor = taskDescriptor;
		this.masterControllerId = masterControllerId;
		forecastingShellId = "none";
		completionTime = MIN_VALUE;
		approvedTime = MIN_VALUE;
		this.scheduledDispatchTime = scheduledDispatchTime;
		this.dispatchTime = dispatchTime;
		this.status = TaskRunStatus.INVALID;

		// Each partition gets its own slot and starts INVALID, so aggregation has a defined input
		// before any partition reports.
		final short partitionCount = systemActivityDescriptor.getPartitionCount();
		if (partitionCount == 0)
			{
			partitionStatuses = null;
			partitionPropertiesSummaryAvailable = null;
			partitionForecastingShellIds = null;
			}
		else
			{
			partitionStatuses = new TaskRunStatus[partitionCount];
			Arrays.fill(partitionStatuses, TaskRunStatus.INVALID);
			partitionPropertiesSummaryAvailable = new boolean[partitionCount];
			partitionForecastingShellIds = Clasz.strings.newArray(partitionCount);
			}

		this.expiryTime = expiryTime;
		this.unmarshaller = unmarshaller;
		this.statusChangeListener = statusChangeListener;
		// T0 is derived here from the schedule; the other full constructor receives it ready-made.
		this.time0 = computeTime0(scheduledDispatchTime, taskDescriptor);

		// update fast access fields
		taskDescriptor.markTaskRunLocallyAvailable();
		// Registers the run with its task descriptor and with the what-if scenario, which keeps
		// the newer run. These calls come last so they see a fully assigned object.
		taskDescriptor.getWhatIfScenarioDescriptor().updateLastTaskRunDescriptorWhenNewer(this);
		}

	/**
	 * Restores a run whose forecasting shell id and T0 are already known. Note that the parameter
	 * order here is dispatchTime then scheduledDispatchTime, the reverse of the other full
	 * constructor.
	 */
	public TaskRunDescriptor(
		final TaskRunDescriptorsStorage storage,
		final SystemActivityDescriptor systemActivityDescriptor,
		final TaskDescriptor taskDescriptor,
		final String masterControllerId,
		final String forecastingShellId,
		long dispatchTime,
		long scheduledDispatchTime,
		long time0,
		long expiryTime,
		final TaskRunUnmarshaller unmarshaller,
		final StatusChangeListener statusChangeListener)
		{
		super(require.notNull(storage).notNull(systemActivityDescriptor).notNull(taskDescriptor).
			notNull(unmarshaller).
			notNull(statusChangeListener).
			notEqualsMinMax(expiryTime).
			toSuper(systemActivityDescriptor.hashCode));

		assert expiryTime > DateUtils.YEAR1900 : "expiryTime > DateUtils.YEAR1900, was " + DateUtils.toString(expiryTime);

		this.storage = storage;
		this.systemActivityDescriptor = systemActivityDescriptor;
		this.taskDescriptor = taskDescriptor;
		this.masterControllerId = masterControllerId;
		this.scheduledDispatchTime = scheduledDispatchTime;
		this.forecastingShellId = forecastingShellId;
		completionTime = MIN_VALUE;
		approvedTime = MIN_VALUE;
		this.dispatchTime = dispatchTime;
		status = TaskRunStatus.INVALID;

		final short partitionCount = systemActivityDescriptor.getPartitionCount();
		if (partitionCount == 0)
			{
			partitionStatuses = null;
			partitionPropertiesSummaryAvailable = null;
			partitionForecastingShellIds = null;
			}
		else
			{
			partitionStatuses = new TaskRunStatus[partitionCount];
			Arrays.fill(partitionStatuses, TaskRunStatus.INVALID);
			partitionPropertiesSummaryAvailable = new boolean[partitionCount];
			partitionForecastingShellIds = Clasz.strings.newArray(partitionCount);
			}

		this.expiryTime = expiryTime;
		this.unmarshaller = unmarshaller;
		this.statusChangeListener = statusChangeListener;
		// T0 is taken as given; if it is MIN_VALUE, getTime0 derives it lazily later.
		this.time0 = time0;

		taskDescriptor.getWhatIfScenarioDescriptor().updateLastTaskRunDescriptorWhenNewer(this);
		taskDescriptor.markTaskRunLocallyAvailable();
		}

	/**
	 * Tests the attached run time rather than the status, so archive import and injected run times
	 * also count as running.
	 */
	public boolean isRunning()
		{
		return runTime != null;
		}

	public TaskRunStatus getStatus()
		{
		if (this == NONE) throw new IllegalStateException("this == NONE");
		if (isDummy()) throw new IllegalStateException("this == NONE");

		return status;
		}

	/**
	 * Unlike getStatus, this does not reject NONE or dummies; they hold INVALID and return false.
	 */
	public boolean isRunningOrPending()
		{
		return status == TaskRunStatus.RUNNING || status == TaskRunStatus.PENDING;
		}

	/**
	 * A partitioned run lists a count per status in TaskRunStatus declaration order and skips
	 * statuses with no partitions. For example, partitions [RUNNING, TERMINATED, RUNNING] give "2
	 * RUNNING,1 TERMINATED" when RUNNING is declared first.
	 */
	public String getStatusText()
		{
		if (this == NONE) throw new IllegalStateException("this == NONE");
		if (isDummy()) throw new IllegalStateException("this == NONE");

		if (partitionStatuses == null)
			return status.name();

		final StringJoiner joiner = StringJoiner.newSkipMissing(",");
		for (final TaskRunStatus status : TaskRunStatus.values())
			{
			final int count = ObjectArrayUtils.countReference(partitionStatuses, status);
			if (count != 0)
				joiner.format("%d %s", count, status.name());
			}
		return joiner.toString();
		}

	/**
	 * partitionIndex is 1-based; -1 returns the aggregated run status, even for a partitioned run.
	 */
	public TaskRunStatus getStatus(final int partitionIndex)
		{
		if (this == NONE) throw new IllegalStateException("this == NONE");
		if (isDummy()) throw new IllegalStateException("this == NONE");

		if (partitionIndex == -1)
			return status;

		if (partitionStatuses == null)
			throw new IllegalStateException("!isPartitionedRun");

		return partitionStatuses[partitionIndex - 1];
		}

	/**
	 * Merges the dispatch time, expiry time and forecasting shell id reported for a partition, and
	 * returns whether anything changed. For a partitioned run with dispatch 100 and expiry 500, an
	 * update with 80 and 400 gives dispatch 80 and expiry 500. A partitioned run needs a real
	 * partition index here, because getForecastingShellId rejects -1.
	 */
	boolean update(final int partitionIndex, final String forecastingShellId, final long dispatchTime, final long expiryTime)
		{
		if (this == NONE) throw new IllegalStateException("this == NONE");

		final long newDispatchTime = min(this.dispatchTime, dispatchTime);
		final long newExpiryTime = max(this.expiryTime, expiryTime);
		if (this.dispatchTime == newDispatchTime &&
			this.expiryTime == newExpiryTime &&
			TextUtils.equals(forecastingShellId, getForecastingShellId(partitionIndex)))
			return false;

		// The shell id goes into the partition's slot, or into the run-level field for a plain
		// run.
		if (partitionForecastingShellIds == null)
			this.forecastingShellId = forecastingShellId;
		else
			partitionForecastingShellIds[partitionIndex - 1] = forecastingShellId;

		this.dispatchTime = newDispatchTime;
		this.expiryTime = newExpiryTime;
		return true;
		}

	/**
	 * A MIN_VALUE or MAX_VALUE on the right keeps the left value. For a plain run any other right
	 * value wins outright. For a partitioned run the smaller value is kept, unless the left is
	 * itself a sentinel.
	 */
	private long min(final long left, final long right)
		{
		if (right == MIN_VALUE) return left;
		if (right == Long.MAX_VALUE) return left;
		if (!systemActivityDescriptor.isPartitionedRun()) return right;
		if (left == MIN_VALUE) return right;
		if (left == Long.MAX_VALUE) return right;
		return Math.min(left, right);
		}

	/**
	 * Mirror of min that keeps the larger value. It is used for expiry, completion and approval
	 * times, so a partitioned run only ever pushes these forward.
	 */
	private long max(final long left, final long right)
		{
		if (right == MIN_VALUE) return left;
		if (right == Long.MAX_VALUE) return left;
		if (!systemActivityDescriptor.isPartitionedRun()) return right;
		if (left == MIN_VALUE) return right;
		if (left == Long.MAX_VALUE) return right;
		return Math.max(left, right);
		}

	/**
	 * Applies a given status after checking the partition index range and that completed or
	 * approved statuses carry a time. Times are merged with max, and it returns false when nothing
	 * changes. Unlike setStatus, it writes nothing to storage, skips the transition rules and does
	 * not notify the listener.
	 */
	synchronized boolean updateStatus(final int partitionIndex, final TaskRunStatus status, final long completionTime, final long approvedTime)
		{
		require.not(partitionIndex != -1 && partitionStatuses == null)
			.not(partitionIndex != -1 && partitionIndex < 1)
			.not(partitionIndex != -1 && partitionIndex > partitionStatuses.length)
			.not(status.isCompleted() && completionTime == MIN_VALUE)
			.not(status.isApproved() && approvedTime == MIN_VALUE);

		final long newCompletionTime = max(this.completionTime, completionTime);
		final long newApprovedTIme = max(this.approvedTime, approvedTime);
		final TaskRunStatus oldStatus = partitionIndex == -1 ? this.status : partitionStatuses[partitionIndex - 1];
		if (oldStatus == status && this.completionTime == newCompletionTime && this.approvedTime == newApprovedTIme)
			return false;

		this.completionTime = newCompletionTime;
		this.approvedTime = newApprovedTIme;

		if (partitionIndex == -1)
			this.status = status;
		else
			{
			partitionStatuses[partitionIndex - 1] = status;
			// The run status is recomputed from all partitions after each partition change.
			this.status = TaskRunStatus.getAggregatedStatus(partitionStatuses);
			}

		// A fully or partly successful outcome is also published to the task descriptor as its
		// last completed run.
		if (this.status.isFullyOrPartlySuccessful())
			taskDescriptor.setLastCompletedTaskRunDescriptor(this);

		return true;
		}

	/**
	 * Update task run state.
	 *
	 * @param status Task run status
	 * @throws DataStoreException If update failed
	 */
	public void setStatus(final TaskRunStatus status) throws DataStoreException
		{
		// MIN_VALUE as the approve time lets the current virtual time win in the main overload.
		setStatus(status, MIN_VALUE);
		}

	/**
	 * Update task run state.
	 *
	 * @param status Task run status
	 * @throws DataStoreException If update failed
	 */
	public void setStatus(final TaskRunStatus status, final long approveTime) throws DataStoreException
		{
		// -1 targets the whole run; on a partitioned run that sets every partition.
		setStatus(-1, status, approveTime);
		}

	/**
	 * Update task run state.
	 *
	 * @param partitionIndex Partition index or -1
	 * @param status         Task run status
	 * @throws DataStoreException If update failed
	 */
	public void setStatus(final int partitionIndex, final TaskRunStatus status) throws DataStoreException
		{
		setStatus(partitionIndex, status, MIN_VALUE);
		}

	/**
	 * Update task run state.
	 *
	 * @param partitionIndex Partition index or -1
	 * @param status         Task run status
	 * @throws DataStoreException If update failed
	 */
	public synchronized void setStatus(final int partitionIndex, final TaskRunStatus status, final long approveTime) throws DataStoreException
		{
		if (this == NONE) throw new IllegalStateException("this == NONE");
		if (isDummy()) throw new IllegalStateException("isDummy()");
		if (isDeleted()) throw new IllegalStateException("isDeleted()");
		// A partition index is only accepted on a partitioned run. Indexes outside 1..count are
		// not range-checked here and reach the array access below.
		if (partitionIndex != -1 && partitionStatuses == null)
			throw new IllegalArgumentException("partition != -1 && partitionStatuses == null");

		final TaskRunStatus oldStatus = partitionIndex == -1 ? this.status : partitionStatuses[partitionIndex - 1];

		if (status == TaskRunStatus.INVALID)
			throw new IllegalArgumentException("status == TaskRunStatus.INVALID");

		// A terminated run may only move on to an amalgamated status.
		if (oldStatus == TaskRunStatus.TERMINATED && !status.isAmalgamated())
			throw new IllegalStateException("Can not change the status of a terminated run");

		if (status.isApproved() && oldStatus.isFailed())
			throw new IllegalStateException("Can not approve a failed task run");

		if (status.isApproved() && !isForecast())
			throw new IllegalStateException("status.isApproved() && !isForecast()");

		if (status == TaskRunStatus.TERMINATED && oldStatus.isCompleted())
			throw new IllegalStateException(String.format("Can not terminate a completed run %s", oldStatus));

		// A second plain completion of an already completed run is rejected, while approvals and
		// amalgamated statuses pass this check.
		if (!status.isAmalgamated() && status.isCompleted() && !status.isApproved() && oldStatus.isCompleted())
			throw new IllegalStateException(String.format("Can not set the state to completed when the task run is already completed:%s", oldStatus));

		// The approval must match the outcome: APPROVED for fully successful runs and
		// APPROVED_PARTLY_SUCCESSFUL for partly successful ones.
		if (status == TaskRunStatus.APPROVED && oldStatus.isPartlySuccessful())
			throw new IllegalStateException("Use TaskRunStatus.APPROVED_PARTLY_SUCCESSFULLY to approve a partly successful task run");

		if (status == TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL && oldStatus.isFullySuccessful())
			throw new IllegalStateException("Use TaskRunStatus.APPROVED to approve a fully successful task run");

		if (status == TaskRunStatus.RUNNING && oldStatus.isCompleted())
			throw new IllegalStateException("status == TaskRunStatus.RUNNING && oldStatus.isCompleted()");

		// Entering RUNNING attaches a run time only once; a repeated RUNNING keeps the existing
		// one.
		if (status == TaskRunStatus.RUNNING && runTime == null)
			runTime = new TaskRunTime(this, unmarshaller.getDataStore());

		// A running run's properties summary is marked available at once, for the given partition
		// or for the whole run.
		if (status == TaskRunStatus.RUNNING)
			markPropertiesSummaryAvailable(partitionIndex);

		// Keeps the approved time strictly after approveTime: with approveTime 1000 and a virtual
		// clock at 900 it becomes 1001. With the MIN_VALUE default, MIN_VALUE + 1 does not
		// overflow and the clock wins.
		if (status.isApproved())
			this.approvedTime = Math.max(approveTime + 1, VirtualTime.currentTimeMillis());

		if (oldStatus != status)
			{
			// update only if status was changed
			if (partitionStatuses == null)
				this.status = status;
			else
				{
				// On a partitioned run, -1 forces every partition to the new status, so the
				// aggregate and the parts agree.
				if (partitionIndex == -1)
					{
					Arrays.fill(partitionStatuses, status);
					this.status = status;
					}
				else
					{
					partitionStatuses[partitionIndex - 1] = status;
					this.status = TaskRunStatus.getAggregatedStatus(partitionStatuses);
					}
				}

			// Local copy, so the check and the dispose below work on the same run time even if the
			// field changes.
			final TaskRunTime runTime = this.runTime;

			// Only the first move into a completed or terminated state, and only while a run time
			// exists, stamps the completion time, saves the completion data, flushes the runs
			// store and detaches the run time. The save reads from runTime, so it must run before
			// dispose.
			if (!oldStatus.isCompletedOrTerminated() && status.isCompletedOrTerminated() && runTime != null)
				{
				completionTime = VirtualTime.currentTimeMillis();

				saveCompletionAndArchiveMetaData();

				unmarshaller.getDataStore().getRuns().flush();
				runTime.dispose();
				this.runTime = null;
				}
			}

		// Approval is persisted on its own and runs even when the status itself did not change.
		if (status.isApproved())
			{
			try
				{
				storage.approve(this, partitionIndex);
				}
			catch (final Exception e)
				{
				throw DataStoreException.convert(e);
				}
			}

		// Only amalgamated, RUNNING and TERMINATED statuses are written through updateStatus;
		// completion reaches storage through storage.complete in the block above.
		if (status.isAmalgamated() || status == TaskRunStatus.RUNNING || status == TaskRunStatus.TERMINATED)
			{
			try
				{
				storage.updateStatus(this, partitionIndex, status);
				}
			catch (final Exception e)
				{
				throw DataStoreException.convert(e);
				}
			}

		// The listener is called last, so a storage failure above throws before it is notified.
		if (oldStatus != status)
			statusChangeListener.statusChanged(this, oldStatus);
		}

	/**
	 * Builds archive metadata and task run properties from the attached run time and passes both
	 * to storage.complete with the run time's original expiry time, so runTime must be non-null.
	 * The partition whose summary is marked comes from the static TaskRunTime.getPartitionIndex().
	 */
	private void saveCompletionAndArchiveMetaData() throws DataStoreException
		{
		final ArchiveMetaData archiveMetaData = runTime.getArchiveMetaDataBuilder().build();
		final TaskRunProperties taskRunProperties = createTaskRunProperties(runTime.getWorkflowDescriptor(), archiveMetaData);

		try
			{
			storage.complete(this, taskRunProperties, archiveMetaData, runTime.getOriginalExpiryTime());
			}
		catch (final Exception e)
			{
			throw DataStoreException.convert(e);
			}

		if (TaskRunTime.getPartitionIndex() != -1)
			partitionPropertiesSummaryAvailable[TaskRunTime.getPartitionIndex() - 1] = true;
		}

	/**
	 * Non-forecast workflows get TaskRunProperties.NONE. Forecast runs record the run time's task
	 * properties, external forecast times, input products, archive activities and the earliest
	 * expiry, plus only the active module run descriptors.
	 */
	private TaskRunProperties createTaskRunProperties(final WorkflowDescriptor workflowDescriptor, final ArchiveMetaData archiveMetaData)
		{
		if (!workflowDescriptor.isForecast())
			return TaskRunProperties.NONE;

		final ModuleRunDescriptor[] usedModuleRunDescriptors = getActiveUsedModuleRunDescriptors(archiveMetaData, runTime.getActiveModuleRuns());
		return new TaskRunProperties(
			this,
			runTime.getTaskProperties(),
			runTime.getExternalForecastTimes(),
			runTime.getInputProducts(),
			archiveMetaData.getEarliestExpiryTime(),
			runTime.getArchiveSystemActivityDescriptors(),
			usedModuleRunDescriptors);
		}

	/**
	 * Keeps the archive metadata's module run descriptors for which activeModuleRuns.isActive
	 * returns true.
	 */
	private static ModuleRunDescriptor[] getActiveUsedModuleRunDescriptors(final ArchiveMetaData archiveMetaData, final ActiveModuleRuns activeModuleRuns)
		{
		return ModuleRunDescriptor.clasz.newArrayFromWhere(archiveMetaData.getModuleRunDescriptors(), activeModuleRuns::isActive);
		}

	/**
	 * Approves the run, or each partition from 1 to the partition count in turn, using each
	 * current status's toApproved form. The partitions are updated one by one, so an exception
	 * partway leaves the earlier partitions approved.
	 */
	public void approve(final long approvedTime) throws DataStoreException
		{
		if (status.isFailed())
			throw new IllegalStateException("Can not approve a failed task run");
		if (status == TaskRunStatus.TERMINATED)
			throw new IllegalStateException("Can not approve a terminated run");

		if (!systemActivityDescriptor.isPartitionedRun())
			{
			setStatus(status.toApproved(), approvedTime);
			return;
			}

		final short partitionCount = systemActivityDescriptor.getPartitionCount();
		for (int i = 1; i <= partitionCount; i++)
			setStatus(i, getStatus(i).toApproved(), approvedTime);
		}

	/**
	 * Loads the properties through the unmarshaller on each call. It returns NONE for NONE, for
	 * dummies, while running, when no summary is available, and after a load has returned null.
	 * That last case sets LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG, so later calls do not retry.
	 */
	public synchronized TaskRunProperties getTaskRunProperties()
		{
		if (this == NONE) return TaskRunProperties.NONE;
		if (isDummy()) return TaskRunProperties.NONE;
		if (getStatus() == TaskRunStatus.RUNNING) return TaskRunProperties.NONE;

		if ((flags & LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG) != 0)
			return TaskRunProperties.NONE;

		// The run-level flag covers plain runs; for partitioned runs, one partition with a summary
		// is enough to allow loading.
		if ((flags & PROPERTIES_SUMMARY_AVAILABLE) == 0 && !isAnyPropertiesSummaryAvailable())
			return TaskRunProperties.NONE;

		final TaskRunProperties descriptor = unmarshaller.unmarshalTaskRunProperties(this);

		if (descriptor != null)
			return descriptor;

		setFlag(LOADING_TASK_RUN_PROPERTIES_FAILED_FLAG, true);

		return TaskRunProperties.NONE;
		}

	public long getScheduledDispatchTime()
		{
		if (this == NONE) throw new IllegalStateException("this == NONE");
		if (isDummy()) throw new IllegalStateException("this == NONE");

		return scheduledDispatchTime;
		}

	public TaskDescriptor getTaskDescriptor()
		{
		return this == NONE ? TaskDescriptor.NONE : taskDescriptor;
		}

	@Override
	public SystemActivityDescriptor getSystemActivityDescriptor()
		{
		return systemActivityDescriptor;
		}

	public boolean isTemporaryIfdRun()
		{
		return systemActivityDescriptor.getType() == SystemActivityType.IFD && systemActivityDescriptor.isTemporary();
		}

	public String getId()
		{
		return systemActivityDescriptor.getId();
		}

	public boolean idEquals(final String id)
		{
		return systemActivityDescriptor.idEquals(id);
		}

	public String getMasterControllerId()
		{
		return masterControllerId;
		}

	public boolean mcIdEquals(final String masterControllerId)
		{
		return TextUtils.equals(this.masterControllerId, masterControllerId);
		}

	/**
	 * A plain run ignores partition and returns its run-level id; a partitioned run needs a
	 * 1-based partition and rejects -1.
	 */
	public String getForecastingShellId(int partition)
		{
		if (partitionForecastingShellIds != null && partition == -1)
			throw new IllegalArgumentException("Partition should be specified for partitioned runs");

		if (partitionForecastingShellIds == null)
			return forecastingShellId;

		return partitionForecastingShellIds[partition - 1];
		}

	/**
	 * Partition ids are joined with single spaces after dropping null slots, so ["a", null, "b"]
	 * gives "a b". A plain run yields its own id, or an empty string when that is null.
	 */
	public String getConcatenatedForecastingShellIds()
		{
		if (partitionForecastingShellIds != null)
			return TextUtils.join(Clasz.strings.removeNull(partitionForecastingShellIds), ' ');

		return TextUtils.defaultIfNull(forecastingShellId, "");
		}

	/**
	 * A run's identity is that of its system activity descriptor; NONE equals only itself.
	 */
	@Override
	public boolean fastEquals(final TaskRunDescriptor taskRunDescriptor)
		{
		if (this == taskRunDescriptor) return true;
		if (this == NONE || taskRunDescriptor == NONE) return false;
		if (taskRunDescriptor == null) return false;
		if (getClass() != taskRunDescriptor.getClass()) return false;

		return systemActivityDescriptor.fastEquals(taskRunDescriptor.systemActivityDescriptor);
		}

	public long getApprovedTime()
		{
		if (this == NONE) throw new IllegalStateException("this == NONE");
		if (isDummy()) throw new IllegalStateException("this == NONE");

		return approvedTime;
		}

	public synchronized long getCompletionTime()
		{
		if (this == NONE) throw new IllegalStateException("this == NONE");
		if (isDummy()) throw new IllegalStateException("this == NONE");

		return completionTime;
		}

	/**
	 * Zero unless completed. The absolute value keeps the duration positive even if completion was
	 * stamped before dispatch.
	 */
	public long getCompletionDurationMillis()
		{
		if (!getStatus().isCompleted())
			return 0;
		else
			return Math.abs(completionTime - dispatchTime);
		}

	/**
	 * Does nothing when unchanged; otherwise it updates the field and persists the new T0,
	 * wrapping storage failures.
	 */
	void setTime0(final long time0) throws DataStoreException
		{
		if (this.time0 == time0)
			return;

		this.time0 = time0;

		try
			{
			storage.updateTime0(this, time0);
			}
		catch (final Exception e)
			{
			throw DataStoreException.convert(e);
			}
		}

	void setMaxOverrulingEndTime(final long maxOverrulingEndTime)
		{
		this.maxOverrulingEndTime = maxOverrulingEndTime;
		}

	public long getMaxOverrulingEndTime()
		{
		return maxOverrulingEndTime;
		}

	/**
	 * Derives T0 lazily when none is stored. A NONE task descriptor, or a computation that yields
	 * MIN_VALUE, leaves the field unset, so later calls compute it again.
	 */
	public long getTime0()
		{
		if (this == NONE) throw new IllegalStateException("this == NONE");

		if (time0 != MIN_VALUE)
			return time0;

		if (taskDescriptor.isNone())
			return MIN_VALUE;

		time0 = computeTime0(scheduledDispatchTime, taskDescriptor);
		return time0;
		}

	/**
	 * MC tasks use the scheduled time as it is. Triggered tasks round down to the trigger's
	 * cardinal time step, one second when none is configured: with an hourly step, 10:17 becomes
	 * 10:00, while 10:00 is kept because it is already valid. Other tasks ask their task
	 * properties, or get MIN_VALUE when they have none.
	 */
	private static long computeTime0(final long scheduledDispatchTime, final TaskDescriptor taskDescriptor)
		{
		if (taskDescriptor.isMCTask())
			return scheduledDispatchTime;

		if (taskDescriptor.isTriggered())
			{
			// Round t0 down to the cardinal time step of the trigger.
			final SimpleEquidistantTimeStep triggerCardinalTimeStep = ObjectUtils.defaultIfNull(taskDescriptor.getTriggerCardinalTimeStep(), SimpleEquidistantTimeStep.SECOND);
			return
				triggerCardinalTimeStep.isValidTime(scheduledDispatchTime) ?
					scheduledDispatchTime :
					triggerCardinalTimeStep.previousTime(scheduledDispatchTime);
			}

		final TaskProperties taskProperties = taskDescriptor.getTaskProperties();
		if (taskProperties.isNone())
			return MIN_VALUE;

		long time0 = taskProperties.getTime0(scheduledDispatchTime);
		assert time0 != MIN_VALUE;
		assert time0 != -1;
		return time0;
		}

	@Override
	public String toString()
		{
		if (this == NONE) return "NONE";
		if (isDummy()) return "DUMMY";
		// %tc prints T0 in the full date-time form next to the workflow id.
		return String.format("%s T0=%tc", taskDescriptor.getWorkflowId(), getTime0());
		}

	/**
	 * Dummies are recognised by their missing unmarshaller, which covers both NONE and id-only
	 * instances.
	 */
	public boolean isDummy()
		{
		return unmarshaller == null;
		}

	public boolean isFinished()
		{
		return status.isCompleted();
		}

	public long getDispatchTime()
		{
		return dispatchTime;
		}

	public long getLifeTime()
		{
		return expiryTime - dispatchTime;
		}

	public long getExpiryTime()
		{
		return expiryTime;
		}

	/**
	 * Method to retrieve the maximum expirytime of all module run descriptors contained in this task run
	 *
	 * @return maximum expiry time
	 */
	public long getMaxChildrenExpiryTime() throws DataStoreException
		{
		try
			{
			return storage.getMaxChildrenExpiryTime(this);
			}
		catch (final Exception e)
			{
			throw DataStoreException.convert(e);
			}
		}

	/**
	 * Like the other row id and expiry queries, this delegates to storage and converts any
	 * exception into DataStoreException.
	 */
	public long[] getGlobalRowIds() throws DataStoreException
		{
		try
			{
			return storage.getGlobalRowIds(this);
			}
		catch (final Exception e)
			{
			throw DataStoreException.convert(e);
			}
		}

	/**
	 * Method to retrieve the global row ids for completion data of this task run
	 *
	 * @return global row ids
	 */
	public long[] getCompletionGlobalRowIds() throws DataStoreException
		{
		try
			{
			return storage.getCompletionGlobalRowIds(this);
			}
		catch (final Exception e)
			{
			throw DataStoreException.convert(e);
			}
		}

	/**
	 * Method to retrieve the global row ids for archive meta data of this task run
	 *
	 * @return global row ids
	 */
	public long[] getArchiveMetaDataGlobalRowIds() throws DataStoreException
		{
		try
			{
			return storage.getArchiveMetaDataGlobalRowIds(this);
			}
		catch (final Exception e)
			{
			throw DataStoreException.convert(e);
			}
		}

	/**
	 * Make the task run descriptor expire later.
	 * <p/>
	 * If {@code newExpiryTime} is not higher than the current expiry time then does nothing.
	 * <p/>
	 * Otherwise the expiry time is marked as extended, {@link #flushExtendedExpiryTime()} writes it to the storage.
	 */
	public void extendExpiryTimeTo(long newExpiryTime)
		{
		// Unsynchronised early exit; the synchronised max still handles a concurrent extension
		// that got past this check.
		if (newExpiryTime <= expiryTime) return;

		synchronized (this)
			{
			expiryTime = Math.max(expiryTime, newExpiryTime);
			}
		// The flag is set after the volatile expiry write, so a flusher that sees the flag also
		// sees the new time.
		setFlag(EXPIRY_TIME_EXTENDED, true);
		}

	public void flushExtendedExpiryTime() throws DataStoreException
		{
		if ((flags & EXPIRY_TIME_EXTENDED) == 0) return;

		// The flag is cleared before the write, so an extension arriving during the write sets it
		// again and is flushed on the next call.
		setFlag(EXPIRY_TIME_EXTENDED, false);

		try
			{
			storage.updateExpiryTimeRunning(this);
			}
		catch (final Exception e)
			{
			throw DataStoreException.convert(e);
			}
		}

	public void setExpiryTime(long expiryTime) throws DataStoreException
		{
		try
			{
			// Storage is written first and the field only after success, so a failed write leaves
			// the in-memory value unchanged. setApprovedTime and updateDispatchTime follow the
			// same order.
			storage.updateExpiryTime(this, expiryTime);
			}
		catch (final Exception e)
			{
			throw DataStoreException.convert(e);
			}

		this.expiryTime = expiryTime;
		}

	public void setApprovedTime(long approvedTime) throws DataStoreException
		{
		if (this.approvedTime == approvedTime)
			return;

		try
			{
			storage.updateApprovedTime(this, approvedTime);
			}
		catch (final Exception e)
			{
			throw DataStoreException.convert(e);
			}

		this.approvedTime = approvedTime;
		}

	public void updateDispatchTime(long dispatchTime) throws DataStoreException
		{
		try
			{
			storage.updateDispatchTime(this, dispatchTime);
			}
		catch (final Exception e)
			{
			throw DataStoreException.convert(e);
			}

		this.dispatchTime = dispatchTime;
		}

	/**
	 * An attached run time decides the answer and refreshes the cached flags. Without one, SSD
	 * runs and dummies are not forecasts. Otherwise the workflow is looked up once in the region
	 * config by id, and the result is cached in FORECAST_FLAG and FORECAST_FLAG_INITIALIZED_FLAG.
	 */
	public boolean isForecast()
		{
		final TaskRunTime runTime = this.runTime;

		if (runTime != null)
			{
			// Always use the value from the actively used run time
			final boolean forecast = runTime.getWorkflowDescriptor().isForecast();
			setFlag(FORECAST_FLAG, forecast);
			setFlag(FORECAST_FLAG_INITIALIZED_FLAG, true);
			return forecast;
			}

		if (systemActivityDescriptor.getType() == SystemActivityType.SSD)
			return false;

		if (unmarshaller == null)
			return false;

		if ((flags & FORECAST_FLAG_INITIALIZED_FLAG) != 0)
			return (flags & FORECAST_FLAG) != 0;

		final WorkflowDescriptor workflowDescriptor = unmarshaller.getDataStore().getConfig().unmarshalRegionConfig().getWorkflowDescriptors().get(taskDescriptor.getWorkflowId());

		final boolean isForecast;
		if (workflowDescriptor == null)
			{
			// Workflow not found in the config: only the 'none' workflow counts as forecast
			isForecast = TextUtils.equals(taskDescriptor.getWorkflowId(), "none");
			}
		else
			{
			isForecast = workflowDescriptor.isForecast();
			}
		setFlag(FORECAST_FLAG, isForecast);
		setFlag(FORECAST_FLAG_INITIALIZED_FLAG, true);
		return isForecast;
		}

	/**
	 * NONE and dummies are rejected through getStatus. A running run returns NONE, and a null load
	 * sets a failure flag so later calls stop asking the unmarshaller.
	 */
	public ArchiveMetaData getArchiveMetaData()
		{
		if (getStatus() == TaskRunStatus.RUNNING)
			return ArchiveMetaData.NONE;

		if ((flags & LOADING_ARCHIVE_META_DATA_FAILED_FLAG) != 0)
			return ArchiveMetaData.NONE;

		final ArchiveMetaData descriptor = unmarshaller.unmarshalArchiveMetaData(this);

		if (descriptor != null)
			return descriptor;

		setFlag(LOADING_ARCHIVE_META_DATA_FAILED_FLAG, true);

		return ArchiveMetaData.NONE;
		}

	/**
	 * Cached after the first call. Without archive metadata, the run's own expiry time is used.
	 * MIN_VALUE doubles as "not cached", so a computed MIN_VALUE is worked out again on every
	 * call.
	 */
	public long getEarliestExpiryTime()
		{
		if (cachedEarliestExpiryTime != MIN_VALUE)
			return cachedEarliestExpiryTime;

		// get earliest expiry time
		final ArchiveMetaData archiveMetaData = getArchiveMetaData();
		final long earliestExpiryTime = archiveMetaData.isNone() ? expiryTime : archiveMetaData.getEarliestExpiryTime();
		cachedEarliestExpiryTime = earliestExpiryTime;
		return earliestExpiryTime;
		}

	public UnexpectedColdState getUnexpectedColdState()
		{
		if (this == NONE) throw new IllegalStateException("this == NONE");

		return unexpectedColdState;
		}

	/**
	 * The first non-NONE value wins; later calls are ignored.
	 */
	public synchronized void setUnexpectedColdState(final UnexpectedColdState unexpectedColdState)
		{
		require.notNull(unexpectedColdState);

		if (!this.unexpectedColdState.isNone()) return;
		this.unexpectedColdState = unexpectedColdState;
		}

	public synchronized void markBackupWarmStateUsed()
		{
		setFlag(BACKUP_WARM_STATE_USED, true);
		}

	public boolean isBackupWarmStateUsed()
		{
		return (flags & BACKUP_WARM_STATE_USED) != 0;
		}

	/**
	 * Keeps the earliest and latest distinct times seen. The first time sets only earliest. After
	 * that, earliest 200 plus 100 sorts to [MIN, 100, 200], giving earliest 100 and latest 200.
	 * Adding 300 then gives [100, 200, 300], so latest becomes 300. Adding 150 sorts to [100, 150,
	 * 300], so neither bound changes.
	 */
	public synchronized void addExportedStateTime(final long time)
		{
		if (time == MIN_VALUE) return;

		if (earliestExportedStateTime == MIN_VALUE)
			{
			earliestExportedStateTime = time;
			return;
			}

		//noinspection NumberEquality
		if (time == earliestExportedStateTime || time == latestExportedStateTime) return;

		final long[] times = new long[] { earliestExportedStateTime, latestExportedStateTime, time };
		java.util.Arrays.sort(times);

		this.latestExportedStateTime = times[2];
		this.earliestExportedStateTime = times[0] == MIN_VALUE ? times[1] : times[0];
		}

	public long getEarliestExportedStateTime()
		{
		return earliestExportedStateTime;
		}

	public long getLatestExportedStateTime()
		{
		return latestExportedStateTime;
		}

	/**
	 * Applies a stored summary. MIN_VALUE arguments leave their fields alone, and the cold state
	 * is only set if none is recorded. The backup-warm-state flag is overwritten either way, and
	 * the partition, or the run, is marked as having a summary.
	 */
	synchronized void setPropertiesSummary(final int partitionIndex, final long time0, final UnexpectedColdState unexpectedColdState, final long earliestExportedStateTime, final long latestExportedStateTime, final boolean backupWarmStateUsed)
		{
		require.notNull(unexpectedColdState);

		if (this.unexpectedColdState.isNone())
			this.unexpectedColdState = unexpectedColdState;
		if (time0 != MIN_VALUE)
			this.time0 = time0;
		if (earliestExportedStateTime != MIN_VALUE)
			this.earliestExportedStateTime = earliestExportedStateTime;
		if (latestExportedStateTime != MIN_VALUE)
			this.latestExportedStateTime = latestExportedStateTime;
		setFlag(BACKUP_WARM_STATE_USED, backupWarmStateUsed);

		markPropertiesSummaryAvailable(partitionIndex);
		}

	/**
	 * Removes every entry whose descriptor is this exact instance, compared by reference; the
	 * iterable's iterator must support remove.
	 */
	public static void removeTaskRun(final Iterable<? extends TaskRunDescriptorProvider> list, final TaskRunDescriptor taskRunDescriptor)
		{
		for (final Iterator<? extends TaskRunDescriptorProvider> iterator = list.iterator(); iterator.hasNext(); )
			{
			if (iterator.next().getTaskRunDescriptor() == taskRunDescriptor)
				iterator.remove();
			}
		}

	/**
	 * Same as removeTaskRun, but for every descriptor that the selection contains.
	 */
	public static void removeTaskRuns(final Iterable<? extends TaskRunDescriptorProvider> list, final TaskRunDescriptorSelection taskRunSelection)
		{
		for (final Iterator<? extends TaskRunDescriptorProvider> iterator = list.iterator(); iterator.hasNext(); )
			{
			if (taskRunSelection.contains(iterator.next().getTaskRunDescriptor()))
				iterator.remove();
			}
		}

	@Override
	public TaskRunDescriptor getTaskRunDescriptor()
		{
		return this;
		}

	/**
	 * Returns the attached run time or throws. ThreadUtils.checkInterrupted runs before the
	 * exception, so interruption is handled first.
	 */
	public TaskRunTime getRunTime()
		{
		final TaskRunTime runTime = this.runTime;
		if (runTime != null) return runTime;

		ThreadUtils.checkInterrupted();
		if (this == NONE) throw new IllegalStateException("this == NONE");
		else throw new IllegalStateException("not running");
		}

	/**
	 * Non-throwing variant that returns null when no run time is attached.
	 */
	public TaskRunTime tryGetRunTime()
		{
		return runTime;
		}

	/**
	 * Ends the mode opened by setToArchiveImportMode and disposes the run time that call attached.
	 * Completion and approval times are set to the dispatch time, and successful forecast runs
	 * save their completion data. The status becomes APPROVED directly, bypassing setStatus
	 * checks, storage status writes and the listener.
	 */
	public synchronized void exitArchiveImportMode(final boolean success) throws DataStoreException
		{
		this.completionTime = dispatchTime;

		if (isForecast() && success)
			{
			saveCompletionAndArchiveMetaData();
			}

		approvedTime = dispatchTime;
		runTime.dispose();
		runTime = null;
		status = TaskRunStatus.APPROVED;
		}

	/**
	 * Attaches a fresh run time and marks the run RUNNING without setStatus validation or
	 * persistence; exitArchiveImportMode must follow.
	 */
	public void setToArchiveImportMode() throws DataStoreException
		{
		runTime = new TaskRunTime(this, unmarshaller.getDataStore());
		status = TaskRunStatus.RUNNING;
		}

	public void setWorkflowNavigatorRunTime(final TaskRunTime runTime)
		{
		// Only dummies, such as those from the id constructor, accept a run time through this
		// method.
		if (!isDummy()) throw new IllegalStateException("Only allowed for workflow navigator dummy");
		this.runTime = runTime;
		}

	public void setForecastMixerRunTime(final TaskRunTime runTime)
		{
		// Unlike setWorkflowNavigatorRunTime, this has no dummy check.
		this.runTime = runTime;
		}

	void setRunTime(TaskRunTime runTime)
		{
		this.runTime = runTime;
		}

	/**
	 * This methods provides access to the private field {@code runTime} for testing purposes, and should not be called
	 * from any other place!
	 *
	 * @param runTime The new runtime
	 */
	public void setRunTimeForUnitTest(TaskRunTime runTime)
		{
		this.runTime = runTime;
		}

	public boolean isModuleRunDescriptorLocallyAvailable()
		{
		return (flags & MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG) != 0;
		}

	public boolean isUncompletableOrCompletedModuleRunDescriptorLocallyAvailable()
		{
		return isUncompletableModuleRunDescriptorLocallyAvailable() || isCompletedModuleRunDescriptorLocallyAvailable();
		}

	public void markModuleRunDescriptorAvailable()
		{
		setFlag(MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
		}

	public boolean isUncompletableModuleRunDescriptorLocallyAvailable()
		{
		return (flags & UNCOMPLETABLE_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG) != 0;
		}

	public void markUncompletableModuleRunDescriptorAvailable()
		{
		setFlag(UNCOMPLETABLE_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
		}

	public boolean isStartedModuleRunDescriptorLocallyAvailable()
		{
		return (flags & STARTED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG) != 0;
		}

	public boolean markStartedModuleRunDescriptorAvailable()
		{
		// The mark methods return setFlag's result: true only on the call that actually set the
		// flag.
		return setFlag(STARTED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
		}

	public boolean isCompletedModuleRunDescriptorLocallyAvailable()
		{
		return (flags & COMPLETED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG) != 0;
		}

	public boolean markCompletedModuleRunDescriptorAvailable()
		{
		return setFlag(COMPLETED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);
		}

	public boolean isCompletedAutoApprovedModuleRunDescriptorLocallyAvailable()
		{
		return (flags & COMPLETED_AUTO_APPROVED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG) != 0;
		}

	public void markCompletedAutoApprovedModuleRunDescriptorAvailable()
		{
		// An auto-approved completed module run also counts as a completed one.
		setFlag(COMPLETED_AUTO_APPROVED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, true);

		markCompletedModuleRunDescriptorAvailable();
		}

	public boolean isSimulatedTimeSeriesLocallyAvailable()
		{
		return (flags & SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
		}

	public boolean markSimulatedTimeSeriesAvailable()
		{
		return setFlag(SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
		}

	public boolean isExternalForecastTimeSeriesLocallyAvailable()
		{
		return (flags & EXTERNAL_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
		}

	public boolean markExternalForecastTimeSeriesAvailable()
		{
		return setFlag(EXTERNAL_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
		}

	public boolean isHistoricalEventTimeSeriesLocallyAvailable()
		{
		return (flags & HISTORICAL_EVENT_TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
		}

	public boolean markHistoricalEventTimeSeriesAvailable()
		{
		return setFlag(HISTORICAL_EVENT_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
		}

	public boolean markReportLocallyAvailable()
		{
		return setFlag(REPORT_LOCALLY_AVAILABLE_FLAG, true);
		}

	public boolean isReportLocallyAvailable()
		{
		return (flags & REPORT_LOCALLY_AVAILABLE_FLAG) != 0;
		}

	public boolean markWarmStateLocallyAvailable()
		{
		return setFlag(WARM_STATE_LOCALLY_AVAILABLE_FLAG, true);
		}

	public boolean isWarmStateLocallyAvailable()
		{
		return (flags & WARM_STATE_LOCALLY_AVAILABLE_FLAG) != 0;
		}

	public boolean markModuleRunTableLocallyAvailable()
		{
		return setFlag(MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG, true);
		}

	public boolean isDownloaded()
		{
		return (flags & DOWNLOADED) != 0;
		}

	public boolean markDownloaded()
		{
		return setFlag(DOWNLOADED, true);
		}

	public boolean isTerminateRequested()
		{
		// A TERMINATED status counts as a termination request even if the flag was never set.
		return (flags & TERMINATE_REQUESTED) != 0 || status == TaskRunStatus.TERMINATED;
		}

	public void requestTerminate() throws DataStoreException
		{
		// Only the call that sets the flag writes to storage, so repeated requests are persisted
		// once.
		if (!setFlag(TERMINATE_REQUESTED, true)) return;
		try
			{
			storage.requestTerminate(this);
			}
		catch (final Exception e)
			{
			throw DataStoreException.convert(e);
			}
		}

	public boolean isModuleRunTableLocallyAvailable()
		{
		return (flags & MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG) != 0;
		}

	public boolean isForecastDataLocallyAvailable()
		{
		// True if any one of simulated time series, warm state, report or module run table is
		// present; external forecast and historical event series are not counted.
		return (flags & (SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG | WARM_STATE_LOCALLY_AVAILABLE_FLAG | REPORT_LOCALLY_AVAILABLE_FLAG | MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG))
			   != 0;
		}

	public boolean isAllPropertiesSummaryAvailable()
		{
		// Partitioned runs need every partition marked; plain runs use the run-level flag.
		if (systemActivityDescriptor.isPartitionedRun())
			return !BooleanArrayUtils.contains(partitionPropertiesSummaryAvailable, false);
		else
			return (flags & PROPERTIES_SUMMARY_AVAILABLE) != 0;
		}

	public boolean isAnyPropertiesSummaryAvailable()
		{
		if (systemActivityDescriptor.isPartitionedRun())
			return BooleanArrayUtils.contains(partitionPropertiesSummaryAvailable, true);
		else
			return (flags & PROPERTIES_SUMMARY_AVAILABLE) != 0;
		}

	public synchronized boolean isPropertiesSummaryAvailable(final int partition)
		{
		// The argument must match the run kind: -1 exactly when the run is not partitioned.
		require.equals(partition != -1, systemActivityDescriptor.isPartitionedRun());

		if (partition != -1)
			return partitionPropertiesSummaryAvailable[partition - 1];
		else
			return (flags & PROPERTIES_SUMMARY_AVAILABLE) != 0;
		}

	public void markPropertiesSummaryAvailable(final int partition)
		{
		// A partition index writes its slot in the array; -1 sets the run-level flag instead.
		if (partition != -1)
			partitionPropertiesSummaryAvailable[partition - 1] = true;
		else
			setFlag(PROPERTIES_SUMMARY_AVAILABLE, true);
		}

	@Override
	public long getMemorySize()
		{
		// NONE reports zero. Other runs add the shallow instance size, the boolean array, the
		// shallow size of the status array and the cold state's own size.
		if (this == NONE) return 0L;

		return
			clasz.getShallowMemorySize() +
				MemorySizeUtils.sizeOf(partitionPropertiesSummaryAvailable) +
				MemorySizeUtils.getShallowSizeOf(partitionStatuses) +
				unexpectedColdState.getMemorySize();
		}

	public boolean isDeleted()
		{
		return (flags & DELETED_FLAG) != 0;
		}

	void clearTimeSeriesOutputPeriod()
		{
		// Resets to the empty inverted range, which getTimeSeriesOutputTimeSpanMillis reports as
		// MIN_VALUE.
		timeSeriesOutputStartTime = Long.MAX_VALUE;
		timeSeriesOutputEndTime = MIN_VALUE;
		}

	public void addTimeSeriesOutputPeriod(final Period period)
		{
		// Widens the output period to cover the given one, so bounds 100..200 and period 50..150
		// give 50..200. The unsynchronised comparisons skip locking when a bound already covers
		// the period, and the synchronised min or max keeps a concurrent wider update.
		if (period.getStartTime() < timeSeriesOutputStartTime)
			synchronized (this)
				{
				timeSeriesOutputStartTime = Math.min(timeSeriesOutputStartTime, period.getStartTime());
				}

		if (period.getEndTime() > timeSeriesOutputEndTime)
			synchronized (this)
				{
				timeSeriesOutputEndTime = Math.max(timeSeriesOutputEndTime, period.getEndTime());
				}
		}

	public void clearBlobCount()
		{
		synchronized (this)
			{
			timeSeriesBlobCount = 0;
			}
		}

	public void incrementTimeSeriesBlobCount()
		{
		// The volatile counters are incremented under the monitor, because ++ on a volatile field
		// is not atomic by itself.
		synchronized (this)
			{
			timeSeriesBlobCount++;
			}
		}

	public Period getTimeSeriesOutputPeriod()
		{
		return Period.create(timeSeriesOutputStartTime, timeSeriesOutputEndTime);
		}

	public int getTimeSeriesBlobCount()
		{
		return timeSeriesBlobCount;
		}

	public int getModuleRunCount()
		{
		return moduleRunCount;
		}

	public void incrementModuleRunCount()
		{
		synchronized (this)
			{
			moduleRunCount++;
			}
		}

	public void clearModuleRunCount()
		{
		synchronized (this)
			{
			moduleRunCount = 0;
			}
		}
	public long getTimeSeriesOutputTimeSpanMillis()
		{
		final long timeSeriesOutputStartTime = this.timeSeriesOutputStartTime;
		final long timeSeriesOutputEndTime = this.timeSeriesOutputEndTime;
		// Returns MIN_VALUE while the period is still empty. Otherwise it returns the span that
		// MathUtils.inc computes from the end and the negated start.
		if (timeSeriesOutputStartTime > timeSeriesOutputEndTime)
			return Long.MIN_VALUE;
		else
			return MathUtils.inc(timeSeriesOutputEndTime, -timeSeriesOutputStartTime);
		}

	void markDeleted()
		{
		setFlag(DELETED_FLAG, true);
		}

	public boolean isPendingForRowIndexFile()
		{
		return (flags & PENDING_FOR_ROW_INDEX_FILE) != 0;
		}

	public void markPendingForRowIndexFile()
		{
		// Temporary runs are not expected to be queued for the row index file.
		assert !isTemporary();
		setFlag(PENDING_FOR_ROW_INDEX_FILE, true);
		}

	public void markSavedToRowIndexFile()
		{
		setFlag(PENDING_FOR_ROW_INDEX_FILE, false);
		}

	/**
	 * Moves a pending run to the saved-to-temp state by clearing the pending flag and setting the
	 * temp flag under the monitor. Runs that are not pending are left untouched.
	 */
	public synchronized void markPendingSavedToTempRowIndexFile()
		{
		if (!isPendingForRowIndexFile()) return;
		markSavedToRowIndexFile();
		setFlag(PENDING_SAVED_TO_TEMP_ROW_INDEX_FILE, true);
		}

	/**
	 * Leaves the temp state. When the save was not persisted, the run goes back to pending so it
	 * is written again.
	 */
	public void resetPendingSavedToTempRowIndexFile(final boolean persisted)
		{
		if ((flags & PENDING_SAVED_TO_TEMP_ROW_INDEX_FILE) == 0) return;
		setFlag(PENDING_SAVED_TO_TEMP_ROW_INDEX_FILE, false);
		if (!persisted) markPendingForRowIndexFile();
		}

	public boolean isTemporary()
		{
		return systemActivityDescriptor.isTemporary();
		}

	/**
	 * Returns true only if this call changed the bit. The first check skips locking when the bit
	 * already has the value. The second check, under the monitor, stops two racing callers from
	 * both reporting a change or losing each other's bits in the read-modify-write.
	 */
	private boolean setFlag(final int flag, final boolean value)
		{
		if ((flags & flag) != 0 == value) return false;

		synchronized (this)
			{
			if ((flags & flag) != 0 == value) return false;
			if (value)
				flags |= flag;
			else
				flags &= ~flag;
			}

		return true;
		}

	/**
	 * True as soon as one entry is not temporary; an empty array gives false.
	 */
	public static boolean containsNonTemporary(final TaskRunDescriptor[] taskRundescriptors)
		{
		for (final TaskRunDescriptor taskRundescriptor : taskRundescriptors)
			{
			if (!taskRundescriptor.isTemporary())
				return true;
			}
		return false;
		}

	public boolean isCompletedOrPartlyCompleted()
		{
		// Also true before the run completes, once any completed module run descriptor is present.
		return getStatus().isCompleted() || isCompletedModuleRunDescriptorLocallyAvailable();
		}

	boolean isAvailable()
		{
		return (flags & AVAILABLE_FLAG) != 0;
		}

	void markAvailable()
		{
		setFlag(AVAILABLE_FLAG, true);
		}

	void markUnavailable()
		{
		setFlag(AVAILABLE_FLAG, false);
		}

	public boolean isNewState()
		{
		return (flags & NEW_STATE_FLAG) != 0;
		}

	public void markNewState()
		{
		setFlag(NEW_STATE_FLAG, true);
		}

	public void clearNewStateFlag()
		{
		setFlag(NEW_STATE_FLAG, false);
		}

	/**
	 * Checks in priority order: unexpected cold state, backup warm state, then the configured
	 * state selection. A task without properties reports "unknown state".
	 */
	public String getUsedStateInfo()
		{
		if (!unexpectedColdState.isNone())
			return "unexpected cold state";

		if ((flags & BACKUP_WARM_STATE_USED) != 0)
			return "backup warm state";

		final TaskProperties taskProperties = taskDescriptor.getTaskProperties();
		if (taskProperties.isNone()) return "unknown state";

		if (taskProperties.getStateSelection() instanceof ColdStateSelection)
			return "cold state";
		else
			return "warm state";
		}

	/**
	 * Resets the flags that indicate the local presence of simulated/external forecast/historical event time series,
	 * reports, warm states, the module run table and module run descriptors.
	 */
	public void resetAvailableFlags()
		{
		// task run flags
		setFlag(SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
		setFlag(EXTERNAL_FORECAST_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
		setFlag(HISTORICAL_EVENT_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
		setFlag(REPORT_LOCALLY_AVAILABLE_FLAG, false);
		setFlag(WARM_STATE_LOCALLY_AVAILABLE_FLAG, false);
		setFlag(MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG, false);
		setFlag(MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, false);
		setFlag(UNCOMPLETABLE_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, false);
		setFlag(STARTED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, false);
		setFlag(COMPLETED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, false);
		// Only the locally-available data flags are cleared. DOWNLOADED, DELETED, AVAILABLE, the
		// properties summary and the row index flags keep their values.
		setFlag(COMPLETED_AUTO_APPROVED_MODULE_RUN_DESCRIPTOR_LOCALLY_AVAILABLE_FLAG, false);
		}

	/**
	 * Returns true if this task run has no locally available time series, reports, warm states or module run table
	 */
	public boolean isChildless()
		{
		// If directly available, then not childless
		if (systemActivityDescriptor.isTimeSeriesLocallyAvailable()) return false;

		// Simulated time series, reports, warm states, module run table
		return (flags & (SIMULATED_TIME_SERIES_LOCALLY_AVAILABLE_FLAG | REPORT_LOCALLY_AVAILABLE_FLAG | WARM_STATE_LOCALLY_AVAILABLE_FLAG | MODULE_RUN_TABLE_LOCALLY_AVAILABLE_FLAG)) == 0;
		}

	public boolean isNone()
		{
		return this == NONE;
		}
	}
