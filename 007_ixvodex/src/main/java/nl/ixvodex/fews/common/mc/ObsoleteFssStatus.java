/*
 * Wraps one FSS's descriptor, status, last task run id and heartbeat time as a read-only row, with
 * getters that expose descriptor values and turn the status into display text. The static
 * getFssStatus builds these rows for one MC from the given tables, and the static isAlive reduces
 * an array of rows to a single liveness answer.
 */
package nl.ixvodex.fews.common.mc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectUtils;

public class ObsoleteFssStatus {
    public static final Clasz<ObsoleteFssStatus> clasz = Clasz.get(ObsoleteFssStatus.class);

    private final FssDescriptor fssDescriptor;
    private final String taskRunId;
    private final FssStatus fssStatus;
    private final long lastHeartbeatTime;

    public ObsoleteFssStatus(FssDescriptor fssDescriptor, String taskRunId, FssStatus fssStatus, long lastHeartbeatTime) {
        this.fssDescriptor = fssDescriptor;
        this.taskRunId = taskRunId;
        this.fssStatus = fssStatus;
        this.lastHeartbeatTime = lastHeartbeatTime;
    }

    public String getFssId() {
        // The numeric descriptor id as a decimal string.
        return Long.toString(fssDescriptor.getId());
    }

    public String getMcId() {
        return fssDescriptor.getGroup().getMc().getId();
    }

    /**
     * Checks run in this order, so READY yields "Alive" and SLEEPING_NO_SLOTS_AVAILABLE gets its
     * own text with the host slot count, for example "Sleeping (0 from 4 slots free)" on a
     * four-slot host. Statuses matching no check, such as MAINTENANCE_MODE_DETECTED or
     * READ_PENDING_TASK_RUN_ID, fall through to their id, "404" or "303".
     */
    public String getFssStatus() {
        if (fssStatus == FssStatus.READY) return "Alive";
        if (fssStatus == FssStatus.DOWN) return "Down";
        if (fssStatus == FssStatus.SLEEPING_NO_SLOTS_AVAILABLE) return String.format("Sleeping (0 from %d slots free)", fssDescriptor.getHostSlotCount());
        if (fssStatus.isSleeping()) return "Sleeping";
        if (fssStatus.isSuspendedAfterError()) return "Suspended after Error";
        if (fssStatus.isReady()) return "Ready";
        if (fssStatus.isInitializing()) return "Initializing";
        if (fssStatus == FssStatus.RUNNING) return "Running";
        // PENDING_RUN_ commands show as "Pending"; other commands such as PENDING_SLEEP_KEEP_SLOTS
        // fall through to their id.
        if (fssStatus.isRunCommand()) return "Pending";
        if (fssStatus.isUploadingIndexFiles()) return "Indexing";
        return Integer.toString(fssStatus.getIntId());
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    public boolean isRunningTask() {
        return fssStatus == FssStatus.RUNNING;
    }

    public boolean isAlive() {
        // Any status without the DOWN flag counts as alive, including sleeping and suspended ones.
        return !fssStatus.isDown();
    }

    public static boolean isAlive(ObsoleteFssStatus[] fssStatusArray) {
        // An empty array counts as not alive; otherwise one alive row is enough.
        if (fssStatusArray.length==0)
            return false;
        for (ObsoleteFssStatus obsoleteFssStatus : fssStatusArray)
            if (obsoleteFssStatus.isAlive())
                return true;
        return false;
    }

    public long getLastHeartbeatTime() {
        return lastHeartbeatTime;
    }

    public String getGroupId() {
        return fssDescriptor.getGroup().getId();
    }

    public String getHostName() {
        return fssDescriptor.getHostName();
    }

    public int getHostSlotCount() {
        return fssDescriptor.getHostSlotCount();
    }

    public int getMemoryMB() {
        return fssDescriptor.getMemoryMB();
    }

    public int getIndexAtHost() {
        return fssDescriptor.getIndexAtHost();
    }

    public double getCpu() {
        return fssDescriptor.getCpu();
    }

    public static ObsoleteFssStatus[] getFssStatus(McDescriptor mcDescriptor, ForecastingShellsTable forecastingShellsTable,
                                          FssStatusTable fssStatusTable, FssGroupsTable fssGroupsTable, TaskRunsTable taskRunsTable) throws Exception {

        // Descriptors come from the forecasting shells table for the MC's groups; statuses and
        // heartbeats are then read for all of them in one call each.
        final FssDescriptors items = forecastingShellsTable.read(fssGroupsTable.getFssGroups(mcDescriptor));
        final Map<FssDescriptor, FssStatus> fssStatus = fssStatusTable.getAll(items);
        final Map<FssDescriptor, Long> fssHeartbeats = fssStatusTable.getHeartBeats(items);
        List<ObsoleteFssStatus> fssStatuses = new ArrayList<>();
        items.forEach(fssDescriptor -> {

            // A descriptor with no stored status is reported as DOWN instead of being dropped.
            final FssStatus status = ObjectUtils.defaultIfNull(fssStatus.get(fssDescriptor), FssStatus.DOWN);
            if (status == null) return;

            // Rows whose descriptor belongs to a different MC id are skipped.
            if (!mcDescriptor.getId().equals(fssDescriptor.getGroup().getMc().getId())) return;

            // A missing heartbeat is reported as DateUtils.YEAR2000.
            final long heartbeat = ObjectUtils.defaultIfNull(fssHeartbeats.get(fssDescriptor), DateUtils.YEAR2000);
            // One task run lookup per descriptor; the id is "unknown" when no task run is found.
            final TaskRun lastTaskRun = taskRunsTable.getLastTaskRun(fssDescriptor);
            final String taskRunId = lastTaskRun != null ? lastTaskRun.getTaskRunId() : "unknown";

            fssStatuses.add(new ObsoleteFssStatus(fssDescriptor, taskRunId, status, heartbeat));
        });

        // Rows keep the iteration order of the descriptors.
        return fssStatuses.toArray(new ObsoleteFssStatus[fssStatuses.size()]);
    }

    public int getFssStatusId() {
        return fssStatus.getIntId();
    }

    /**
     * Word-style name from FssStatus.toString, finer than the grouped text of getFssStatus().
     */
    public String getFssStatusText() {
        return fssStatus.toString();
    }
}
