/*
 * Keeps an in-memory snapshot of master controller, forecasting shell, availability,
 * synchronization and component heartbeat status, read from database tables built on the
 * component's data source. updateStatus refreshes each part of the snapshot. The snapshot getters
 * (getFssStatuses, getMcStatus, isAlive, getMcStatusValue, getLastLocalSynchTimesStatistics,
 * isRemoteMcStatusExpired, getComponentsStatus) read only those cached fields, so they reflect the
 * last refresh, or the empty and placeholder defaults before the first one. The task run, task and
 * version getters query the database on every call and turn failures into -1, null or "unknown".
 * Each refresh step has its own try/catch, so one failing table does not stop the others.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import nl.ixvodex.fews.common.ai.AComponent;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.ObsoleteFssStatus;
import nl.ixvodex.fews.common.mc.ObsoleteMcStatus;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.rollingbarrel.RollingBarrelStatistics;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssResourcesTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.LocalSynchTimesStatistics;
import nl.ixvodex.fews.common.tables.LocalSynchTimesTable;
import nl.ixvodex.fews.common.tables.LogEventProcessorTimesTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.tables.McSynchStatusTable;
import nl.ixvodex.fews.common.tables.RollingBarrelTimesTable;
import nl.ixvodex.fews.common.tables.TaskRunDispatcherTimesTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.fews.common.tables.VersionManagementTable;
import nl.ixvodex.fews.common.tables.VersionRunningTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class StatusBean {
    private static final Logger log = LogManager.getLogger();
    private final MasterControllersTable masterControllersTable;
    private final LiveMcAvailabilitiesTable liveMcAvailabilitiesTable;
    private final TaskRunsTable taskRunsTable;
    private final TasksTable tasksTable;
    private final ForecastingShellsTable forecastingShellsTable;
    private final FssResourcesTable fssResourcesTable;
    private final FssStatusTable fssStatusTable;
    private final FssGroupsTable fssGroupsTable;
    private final RollingBarrelTimesTable rollingBarrelTimesTable;
    private final LocalSynchTimesTable localSynchTimesTable;
    private final TaskRunDispatcherTimesTable taskRunDispatcherTimesTable;
    private final LogEventProcessorTimesTable logEventProcessorTimesTable;
    private final SimpleDateFormat dateFormat;
    /**
     * Empty until the first updateStatus; later replaced only when the whole read succeeds, so a
     * failing read keeps the previous statuses.
     */
    private ObsoleteMcStatus[] lastMcStatuses = ObsoleteMcStatus.clasz.emptyArray();
    private ObsoleteFssStatus[] lastFssStatuses = ObsoleteFssStatus.clasz.emptyArray();
    private LiveMcAvailability[] lastMcAvailabilities = LiveMcAvailability.clasz.emptyArray();
    /**
     * Placeholder with -1 heartbeat values and Long.MIN_VALUE, returned by getComponentsStatus
     * until a refresh of the components succeeds.
     */
    private MCComponentsStatus mcComponentsStatus = new MCComponentsStatus(-1, -1, -1, null, Long.MIN_VALUE);
    private final AComponent aiComponent;
    private final String[] visibleMcIds;
    private final String[] remoteMcIds;
    /**
     * Configured window used twice: as the heartbeat window for the log event processor and task
     * run dispatcher, and as the age after which a remote MC's last successful synch counts as
     * expired.
     */
    private long systemStatusRetentionTime;
    /**
     * 600000 ms is 10 minutes; 900000 ms is 15 minutes, the limit for the rolling barrel
     * heartbeat.
     */
    private long rollingBarrelTime = 600000L;
    private long rollingBarrelMaxLateTime = 900000L;
    /**
     * Null until updateStatus first runs.
     */
    private LocalSynchTimesStatistics[] lastLocalSynchTimesStatistics;
    private final McSynchStatusTable systemStatusMetricsTable;
    private final String mcId;

    public AComponent getAiComponent() {
        return this.aiComponent;
    }

    public StatusBean(AComponent aiComponent) {
        this.aiComponent = aiComponent;
        ExtendedDataSource dataSource = aiComponent.getDataSource();
        this.masterControllersTable = new MasterControllersTable(dataSource);
        this.liveMcAvailabilitiesTable = new LiveMcAvailabilitiesTable(dataSource);
        this.forecastingShellsTable = new ForecastingShellsTable(dataSource);
        this.fssStatusTable = new FssStatusTable(dataSource);
        this.fssGroupsTable = new FssGroupsTable(dataSource);
        this.fssResourcesTable = new FssResourcesTable(dataSource);
        this.taskRunsTable = new TaskRunsTable(dataSource);
        this.tasksTable = new TasksTable(dataSource);
        this.rollingBarrelTimesTable = new RollingBarrelTimesTable(dataSource);
        this.localSynchTimesTable = new LocalSynchTimesTable(dataSource);
        this.taskRunDispatcherTimesTable = new TaskRunDispatcherTimesTable(dataSource);
        this.logEventProcessorTimesTable = new LogEventProcessorTimesTable(dataSource);
        this.mcId = aiComponent.getMcId();
        this.visibleMcIds = aiComponent.getMcConfig().getVisibleMcIds();
        this.remoteMcIds = aiComponent.getMcConfig().getRemoteMcIds();
        this.systemStatusRetentionTime = aiComponent.getMcConfig().getSystemStatusRetentionTime();
        this.rollingBarrelMaxLateTime = 900000L;
        this.rollingBarrelTime = 600000L;
        this.dateFormat = aiComponent.getDateFormat();
        this.systemStatusMetricsTable = new McSynchStatusTable(dataSource);
    }

    public String[] getVisibleMcIds() {
        return this.visibleMcIds;
    }

    public String[] getRemoteMcIds() {
        return this.remoteMcIds;
    }

    public void updateStatus() throws Exception {
        // Builds one entry per configured remote MC, in remoteMcIds order. A remote with no stored
        // row gets a fresh LocalSynchTimesStatistics, so every configured remote appears in the
        // cache.
        ArrayList statisticsList = new ArrayList();

        try {
            LocalSynchTimesStatistics[] statisticsArray = this.localSynchTimesTable.readLocalSynchTimesStatistics();

            for (String remoteMcId : this.remoteMcIds) {
                LocalSynchTimesStatistics first = ObjectArrayUtils.getFirst(statisticsArray, o -> o.getRemoteMcId().equals(remoteMcId));
                statisticsList.add(first == null ? new LocalSynchTimesStatistics(remoteMcId) : first);
            }

            for (LocalSynchTimesStatistics statistics : (ArrayList<LocalSynchTimesStatistics>) statisticsList) {
                // Queried per remote, after the list is complete, so the placeholder entries also
                // get their switched-on flag.
                statistics.setMcSynchSwitchedOn(this.systemStatusMetricsTable.isMcSyncSwitchedOn(statistics.getRemoteMcId()));
            }
        } catch (SQLException e) {
            log.error(e);
        }

        this.lastLocalSynchTimesStatistics = LocalSynchTimesStatistics.clasz.newArrayFrom(statisticsList);
        ArrayList mcStatusList = new ArrayList();

        try {
            ObsoleteMcStatus[] mcStatuses = this.masterControllersTable.getMcStatus();

            // A visible MC absent from the table is recorded as not alive with a YEAR2000
            // timestamp, so the snapshot always holds exactly one status per visible id.
            for (String visibleMcId : this.visibleMcIds) {
                ObsoleteMcStatus first = ObjectArrayUtils.getFirst(mcStatuses, o -> o.getMcId().equals(visibleMcId));
                if (first == null) {
                    first = new ObsoleteMcStatus(visibleMcId, false, DateUtils.YEAR2000);
                }

                mcStatusList.add(first);
            }

            this.lastMcStatuses = ObsoleteMcStatus.clasz.newArrayFrom(mcStatusList);
        } catch (Exception e) {
            log.error(e);
        }

        try {
            // On failure the previous availabilities stay in place.
            this.lastMcAvailabilities = this.liveMcAvailabilitiesTable.getMcAvailabilities();
        } catch (Exception e) {
            log.error(e);
        }

        ArrayList fssStatusList = new ArrayList();

        try {
            // MCs without a descriptor are skipped. The shell statuses of all visible MCs are
            // joined into one list that getFssStatuses later filters by MC id.
            for (String visibleMcId : this.visibleMcIds) {
                McDescriptor descriptor = this.masterControllersTable.get(visibleMcId);
                if (descriptor != null) {
                    fssStatusList.addAll(Arrays.asList(ObsoleteFssStatus.getFssStatus(descriptor, this.forecastingShellsTable, this.fssStatusTable, this.fssResourcesTable, this.fssGroupsTable, this.taskRunsTable, false)));
                }
            }
        } catch (Exception e) {
            log.error(e);
        }

        // Outside the try, so an exception partway through the loop leaves only the shells
        // collected before it.
        this.lastFssStatuses = ObsoleteFssStatus.clasz.newArrayFrom(fssStatusList);

        try {
            RollingBarrelStatistics barrelStatistics = this.rollingBarrelTimesTable.readRollingBarrelStatistics();
            // The rolling barrel heartbeat is judged against the 15-minute late limit, and the
            // other two heartbeats against the retention time. The new object is built only when
            // every read succeeds; otherwise the previous components status stays.
            this.mcComponentsStatus = new MCComponentsStatus(this.rollingBarrelTimesTable.getRecentHeartBeatStatus(this.rollingBarrelMaxLateTime), this.logEventProcessorTimesTable.getRecentHeartBeatStatus(this.systemStatusRetentionTime), this.taskRunDispatcherTimesTable.getRecentHeartBeatStatus(this.systemStatusRetentionTime), barrelStatistics, this.rollingBarrelTime);
        } catch (Exception e) {
            log.error(e);
        }

    }

    public int getPendingTaskRuns(String mcId) {
        try {
            // -1 marks a failed query, so callers can tell it from zero pending runs.
            return this.taskRunsTable.getPendingTaskRuns(mcId,null).length;
        } catch (Exception e) {
            log.error(e);
            return -1;
        }
    }

    public int getRunningTaskRuns(String mcId) {
        try {
            return this.taskRunsTable.getRunningTaskRuns(mcId,null).length;
        } catch (Exception e) {
            log.error(e);
            return -1;
        }
    }

    /**
     * A null id, an id with no match and a failed query all give null.
     */
    public TaskRun getTaskRun(String taskRunId) {
        if (taskRunId == null) {
            return null;
        } else {
            try {
                TaskRun[] taskRuns = this.taskRunsTable.getTaskRuns(new String[]{taskRunId});
                if (taskRuns.length <= 0) {
                    return null;
                } else {
                    return taskRuns[0];
                }
            } catch (Exception e) {
                log.error(e);
                return null;
            }
        }
    }

    /**
     * Looks the task up by the run's task id; like getTaskRun, a missing task and an error both
     * return null.
     */
    public Task getTask(TaskRun taskRun) {
        if (taskRun == null) {
            return null;
        } else {
            try {
                Task[] tasks = this.tasksTable.getTasks(new String[]{taskRun.getTaskId()});
                if (tasks.length <= 0) {
                    return null;
                } else {
                    return tasks[0];
                }
            } catch (Exception e) {
                log.error(e);
                return null;
            }
        }
    }

    public ObsoleteFssStatus[] getFssStatuses(String mcId) {
        // Filters the cached snapshot without touching the database; mcId must not be null because
        // equals is called on it.
        return Arrays.stream(this.lastFssStatuses).filter(status -> (mcId.equals(status.getMcId()))).toArray(ObsoleteFssStatus[]::new);
    }

    public ObsoleteMcStatus getMcStatus(String mcId) {
        // Uses the same not-alive YEAR2000 placeholder as updateStatus, so an unknown MC reads as
        // down.
        ObsoleteMcStatus first = ObjectArrayUtils.getFirst(this.lastMcStatuses, m -> mcId.equals(m.getMcId()));
        return first == null ? new ObsoleteMcStatus(mcId, false, DateUtils.YEAR2000) : first;
    }

    public MCComponentsStatus getComponentsStatus() {
        return this.mcComponentsStatus;
    }

    public String getMcVersion(String mcId) {
        try {
            // Reads the version from this component's own data source. An IllegalStateException
            // gives "unknown" without logging; other errors are logged first.
            return new VersionRunningTable(this.aiComponent.getDataSource()).getSoftwareVersion();
        } catch (IllegalStateException e) {
            return "unknown";
        } catch (Exception e) {
            log.error(e);
            return "unknown";
        }
    }

    public String getMcSchemaVersion(String mcId) {
        try {
            // Same error handling as getMcVersion, but failure returns null rather than "unknown".
            return new VersionManagementTable(this.aiComponent.getDataSource()).getSchemaVersion();
        } catch (IllegalStateException e) {
            return null;
        } catch (Exception e) {
            log.error(e);
            return null;
        }
    }

    public String getDatabaseVersion(String mcId) {
        try {
            ExtendedDataSource dataSource = this.aiComponent.getDataSource();
            // Joins database type and product version with one space.
            return String.format("%s %s", dataSource.getDatabaseType(), dataSource.getDatabaseProductVersion());
        } catch (IllegalStateException e) {
            return "unknown";
        } catch (Exception e) {
            log.error(e);
            return "unknown";
        }
    }

    public String formatTime(long time) {
        return this.dateFormat.format(time);
    }

    public boolean isMultiMc() {
        // True as soon as any remote MC is configured.
        return this.remoteMcIds.length > 0;
    }

    public boolean isAlive(String mcId) {
        // Returns false for an MC missing from the last snapshot.
        ObsoleteMcStatus[] mcStatuses = this.lastMcStatuses;

        for (ObsoleteMcStatus status : mcStatuses) {
            if (status.getMcId().equals(mcId)) {
                return status.isAlive();
            }
        }

        return false;
    }

    public int getMcStatusValue(ObsoleteMcStatus status) {
        // Passes on only the cached availabilities whose MC id matches the status.
        return getMcStatusValue(status, LiveMcAvailability.clasz.newArrayFromWhere(this.lastMcAvailabilities, av -> TextUtils.equals(av.getMcId(), status.getMcId())));
    }

    // 0 = alive, 1 = manual failover, 2 = failover or not alive
    public static int getMcStatusValue(ObsoleteMcStatus status, LiveMcAvailability[] availabilitys) {
        // Only the first availability is checked, and manual failover wins over failover. With no
        // availability, an alive MC gives 0 and a dead one gives 2; a first entry marked manual
        // failover gives 1 even if the MC is dead.
        if (availabilitys.length > 0) {
            if (availabilitys[0].isManualFailover()) {
                return 1;
            }

            if (availabilitys[0].isFailover()) {
                return 2;
            }
        }

        return status.isAlive() ? 0 : 2;
    }

    public LocalSynchTimesStatistics getLastLocalSynchTimesStatistics(String remoteMcId) {
        // Falls back to empty statistics for a remote MC missing from the snapshot.
        LocalSynchTimesStatistics first = ObjectArrayUtils.getFirst(this.lastLocalSynchTimesStatistics, a -> remoteMcId.equals(a.getRemoteMcId()));
        return first == null ? new LocalSynchTimesStatistics(remoteMcId) : first;
    }

    public boolean isRemoteMcStatusExpired(String remoteMcId) {
        // The local MC never counts as expired.
        if (this.mcId.equals(remoteMcId)) {
            return false;
        } else {
            LocalSynchTimesStatistics statistics = this.getLastLocalSynchTimesStatistics(remoteMcId);
            long lastSuccessfulTimestamp = statistics.getLastSuccessfulSynchStartTime();
            long nowTimestamp = System.currentTimeMillis();
            // Example: retention 600000, now 1000000, threshold 400000; a last successful start at
            // 300000 is expired, one at 400000 is not.
            return lastSuccessfulTimestamp < nowTimestamp - this.systemStatusRetentionTime;
        }
    }

    public String getMcId() {
        return this.mcId;
    }
}
