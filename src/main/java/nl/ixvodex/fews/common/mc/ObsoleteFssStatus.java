/*
 * Builds a per-forecasting-shell snapshot for one master controller from several tables and
 * formats it for display. The static getFssStatus reads the controller's shell descriptors and
 * then bulk-loads their statuses, heartbeats and resources. It joins these per descriptor with the
 * latest completed task run into one instance each. The instance methods then answer from the held
 * FssStatus and descriptor, and only memory and CPU can be changed after construction.
 */
package nl.ixvodex.fews.common.mc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssResourcesTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectUtils;

public final class ObsoleteFssStatus
{
    public static final Clasz<ObsoleteFssStatus> clasz = Clasz.get(ObsoleteFssStatus.class);

    private final FssDescriptor fssDescriptor;
    private final FssStatus fssStatus;
    private final String taskRunId;
    private long memoryMB;
    private double cpu;
    private final long lastHeartbeatTime;

    public ObsoleteFssStatus(final FssDescriptor fssDescriptor, final String taskRunId, final FssStatus fssStatus, final long lastHeartbeatTime, final long memoryMB, final double cpu)
    {
        this.fssDescriptor = fssDescriptor;
        this.taskRunId = taskRunId;
        this.fssStatus = fssStatus;
        this.lastHeartbeatTime = lastHeartbeatTime;
        this.memoryMB = memoryMB;
        this.cpu = cpu;
    }

    public String getFssId()
    {
        // The numeric descriptor id is returned as its decimal string.
        return Long.toString(this.fssDescriptor.getId());
    }

    public String getMcId()
    {
        return this.fssDescriptor.getGroup().getMc().getId();
    }

    public boolean getFssGroupMaintenanceRunning()
    {
        return this.fssDescriptor.getGroup().isMaintenanceRunning();
    }

    public String getFssStatus()
    {
        // The order of these checks decides the label: READY is tested before isReady, so READY
        // shows "Alive" while other ready statuses show "Ready". Likewise, RUNNING is tested
        // before isRunCommand.
        if (fssStatus == FssStatus.READY) return "Alive";
        if (this.fssStatus.isDown()) return "Down";
        // Checked before isSleeping so this status carries the slot count; with 4 host slots it
        // reads "Sleeping (0 from 4 slots free)".
        if (fssStatus == FssStatus.SLEEPING_NO_SLOTS_AVAILABLE)
            return String.format("Sleeping (0 from %d slots free)", fssDescriptor.getHostSlotCount());
        if (this.fssStatus.isSleeping()) return "Sleeping";
        if (this.fssStatus.isSuspendedAfterError()) return "Suspended after Error";
        if (this.fssStatus.isReady()) return "Ready";
        if (this.fssStatus.isInitializing()) return "Initializing";
        if (this.fssStatus == FssStatus.RUNNING) return "Running";
        if (this.fssStatus.isRunCommand()) return "Pending";
        if (this.fssStatus.isUploadingIndexFiles()) return "Indexing";
        // Any status not matched above is shown as its bare integer code.
        return Integer.toString(fssStatus.getIntId());
    }

    public String getTaskRunId()
    {
        return taskRunId;
    }

    public boolean isRunningTask()
    {
        return fssStatus == FssStatus.RUNNING;
    }

    public boolean isAlive()
    {
        return !fssStatus.isDown();
    }

    public static boolean isAlive(final ObsoleteFssStatus[] statuses)
    {
        // An empty array counts as not alive; otherwise one live shell is enough to return true.
        if (statuses.length == 0) return false;
        for (ObsoleteFssStatus status : statuses) if (status.isAlive()) return true;
        return false;
    }

    public long getLastHeartbeatTime()
    {
        return lastHeartbeatTime;
    }

    public String getGroupId()
    {
        return fssDescriptor.getGroup().getId();
    }

    public String getHostName()
    {
        return this.fssDescriptor.getHostName();
    }

    public int getHostSlotCount()
    {
        return this.fssDescriptor.getHostSlotCount();
    }

    public int getIndexAtHost()
    {
        return this.fssDescriptor.getIndexAtHost();
    }

    public static ObsoleteFssStatus[] getFssStatus(final McDescriptor mcDescriptor,
        final ForecastingShellsTable forecastingShellsTable, final FssStatusTable fssStatusTables,
        final FssResourcesTable fssResourcesTable, final FssGroupsTable fssGroupsTable, final TaskRunsTable taskRunsTable, final boolean isAdmin)
        throws Exception
    {
        // Only descriptors of the groups that fssGroupsTable returns for this controller are
        // loaded; the four table reads are bulk lookups keyed by descriptor.
        final FssDescriptors descriptors = forecastingShellsTable.read(fssGroupsTable.getFssGroups(mcDescriptor));
        final Map<FssDescriptor, FssStatus> fssStatuses = fssStatusTables.getAll(descriptors, 300000L, isAdmin);
        final Map<FssDescriptor, Long> heartBeats = fssStatusTables.getHeartBeats(descriptors);
        final Map<FssDescriptor, FssResources> resourcesByDescriptor = fssResourcesTable.getAll(descriptors);

        final List<ObsoleteFssStatus> result = new ArrayList<>();
        descriptors.forEach(fssDescriptor ->
        {
            final FssStatus fssStatus = fssStatuses.get(fssDescriptor);
            // Descriptors with no status entry are dropped from the result rather than reported
            // with a default status.
            if (fssStatus == null) return;
            // Also drops descriptors whose group belongs to a different controller, even if they
            // were read above.
            if (!mcDescriptor.getId().equals(fssDescriptor.getGroup().getMc().getId())) return;

            // A missing heartbeat falls back to DateUtils.YEAR2000 instead of null.
            final long lastHeartbeatTime = ObjectUtils.defaultIfNull(heartBeats.get(fssDescriptor), DateUtils.YEAR2000);
            final TaskRun taskRun = taskRunsTable.getLatestCompletedTaskRun(fssDescriptor);
            final String taskRunId = taskRun != null ? taskRun.getTaskRunId() : "unknown";
            final FssResources fssResources = resourcesByDescriptor.get(fssDescriptor);
            final FssHostResources fssHostResources = fssResources == null ? null : fssResources.getHostResources();
            // Bytes are converted to MB by integer division, so fractions are cut off: 3221225472
            // bytes gives 3072, and 1500000 bytes gives 1. Without resources, memory and CPU are
            // both 0.
            final long memoryMB = fssHostResources == null ? 0 : fssHostResources.getMemory() / (1024 * 1024);
            final double cpu = fssHostResources == null ? 0 : fssHostResources.getCpu();

            result.add(new ObsoleteFssStatus(fssDescriptor, taskRunId, fssStatus, lastHeartbeatTime, memoryMB, cpu));
        });

        return result.toArray(new ObsoleteFssStatus[result.size()]);
    }

    public int getFssStatusId()
    {
        return fssStatus.getIntId();
    }

    public String getFssStatusText()
    {
        return fssStatus.toString();
    }

    public FssStatus getFssStatusEnum()
    {
        return fssStatus;
    }

    public long getMemoryMB()
    {
        return memoryMB;
    }

    /**
     * Takes an int, which is widened into the long field.
     */
    public void setMemoryMB(final int memoryMB)
    {
        this.memoryMB = memoryMB;
    }

    public double getCpu()
    {
        return cpu;
    }

    public void setCpu(final double cpu)
    {
        this.cpu = cpu;
    }

    public String getFssDirectory()
    {
        return this.fssDescriptor.getRegionHome();
    }
}
