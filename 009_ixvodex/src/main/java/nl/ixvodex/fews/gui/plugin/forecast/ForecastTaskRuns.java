/*
 * Loads forecast task runs from a data store into an insertion-ordered map keyed by system
 * activity descriptor, and serves filtered views of them to a forecast display. Loading happens
 * once, in the constructor, by one of two paths. loadTaskRuns filters task run descriptors by
 * visibility, status, type and workflow. loadAlWithTimeSeries walks every system activity
 * descriptor, including those that have no task run. Each loaded run is given its current module
 * runs and an FSS group name, resolved through a per-master-controller map read from database
 * tables. Later calls only read the map: selection counts, visibility filters based on virtual
 * time and permissions, and the latest approved run per workflow.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ForecastTaskRuns implements ExtendedIterable<ForecastTaskRun>, None {
    /**
     * Built by the private constructor, so its map stays empty and its data store and workflow
     * descriptors stay null; iterating it yields nothing, and isNone is true only for this
     * instance.
     */
    public static final ForecastTaskRuns NONE = new ForecastTaskRuns();
    private static final Logger log = LogManager.getLogger();

    /**
     * Keyed by system activity descriptor, so a later put with an equal key replaces the earlier
     * run. Both loaders assign a LinkedHashMap, so iteration follows load order.
     */
    private Map<SystemActivityDescriptor, ForecastTaskRun> items = Collections.emptyMap();
    private DateFormat dateFormat = null;
    /**
     * When true, loadTaskRuns also keeps non-forecast workflows and isVisibleTaskRun accepts them;
     * the local, central and current filters ignore this flag.
     */
    private boolean allForecasts = false;
    private WorkflowDescriptors workflowDescriptors = null;

    private DataStore dataStore = null;
    /**
     * May be null, since the three-argument constructor passes null; it is only handed on to each
     * ForecastTaskRun.
     */
    private final FewsEnvironment fewsEnvironment;

    @NoneConstructor(ReferencesOtherNones.NO)
    private ForecastTaskRuns() {
        fewsEnvironment = null;
        items = Collections.emptyMap();
    }

    /**
     * Loads through loadTaskRuns with allForecasts false and no environment.
     */
    public ForecastTaskRuns(DataStore dataStore, WorkflowDescriptors workflowDescriptors, DateFormat dateFormat) {
        this(dataStore, workflowDescriptors, dateFormat, null, false, false);
    }

    public ForecastTaskRuns(DataStore dataStore, WorkflowDescriptors workflowDescriptors, DateFormat dateFormat,
                            FewsEnvironment fewsEnvironment, boolean allForecasts, boolean loadAlWithTs) {
        // fewsEnvironment is not checked and may be null; the other three are required because the
        // loaders use them directly.
        Arguments.require.notNull(dataStore).notNull(workflowDescriptors).notNull(dateFormat);
        this.allForecasts = allForecasts;
        this.dataStore = dataStore;
        this.workflowDescriptors = workflowDescriptors;
        this.dateFormat = dateFormat;
        this.fewsEnvironment = fewsEnvironment;
        // The map is filled before the constructor returns. A run that fails to build is logged
        // and left out, so construction does not fail because of one bad run.
        if (loadAlWithTs) {
            loadAlWithTimeSeries();
        } else {
            loadTaskRuns();
        }
    }

    public Iterator<ForecastTaskRun> iterator() {
        return items.values().iterator();
    }

    public void deselectAll() {
        for (ForecastTaskRun taskRun : items.values()) {
            taskRun.setSelected(false);
        }
    }

    /**
     * Counts by a full scan on every call. getTaskRunDescriptors uses this count to size its array
     * exactly.
     */
    public int getSelectedCount() {
        int i = 0;
        for (ForecastTaskRun taskRun : this) {
            if (taskRun.isSelected()) {
                i++;
            }
        }
        return i;
    }

    public int getCount() {
        return items.values().size();
    }

    public Clasz<ForecastTaskRun> getElementClasz() {
        return ForecastTaskRun.clasz;
    }

    /**
     * Copies the descriptors of selected runs in iteration order. For example, with five runs of
     * which the second and fourth are selected, it returns a selection of two, in that order.
     */
    public TaskRunDescriptorSelection getTaskRunDescriptors() {
        TaskRunDescriptor[] taskRunDescriptors = new TaskRunDescriptor[getSelectedCount()];
        int i = 0;
        for (Iterator it = iterator(); it.hasNext(); ) {
            ForecastTaskRun taskRun = (ForecastTaskRun) it.next();
            if (!taskRun.isSelected()) {
                continue;
            }
            taskRunDescriptors[i] = taskRun.getTaskRunDescriptor();
            i++;
        }
        return TaskRunDescriptorSelection.asSelection(taskRunDescriptors);
    }

    /**
     * Marks every given run as open as a side effect, then returns all their descriptors in array
     * order; no entry is filtered out.
     */
    public static TaskRunDescriptorSelection extractNonCurrentTaskRunDescriptors(ForecastTaskRun[] taskRuns) {
        TaskRunDescriptor[] taskRunDescriptors = new TaskRunDescriptor[taskRuns.length];
        int i = 0;
        for (int it = 0; it < taskRuns.length; it++) {
            ForecastTaskRun taskRun = taskRuns[it];
            taskRun.setOpen(true);
            taskRunDescriptors[i] = taskRun.getTaskRunDescriptor();
            i++;
        }
        return TaskRunDescriptorSelection.asSelection(taskRunDescriptors);
    }

    /**
     * Keeps a descriptor only if it passes every check below in turn; a failing check moves on to
     * the next descriptor.
     */
    private void loadTaskRuns() {
        Map<SystemActivityDescriptor, ForecastTaskRun> items = new LinkedHashMap<>();

        ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
        Map<String, FssDescriptors> mcFsses = getFssDescriptorsPerMc();

        for (Iterator<TaskRunDescriptor> tasks = dataStore.getRuns().getTaskRunDescriptors().iterator(); tasks.hasNext(); ) {
            TaskRunDescriptor taskRunDescriptor = tasks.next();
            if (!taskRunDescriptor.isVisible()) {
                continue;
            }

            if (taskRunDescriptor.getStatus().isRedundant()) {
                continue;
            }

            if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD)
            {
                continue;
            }

            // only partly completed runs may lack the properties summary
            if (!(taskRunDescriptor.isCompletedOrPartlyCompleted() && !taskRunDescriptor.getStatus().isCompletedOrTerminated()) && !taskRunDescriptor.isAllPropertiesSummaryAvailable()) {
                continue;
            }

            // Runs after the summary check, so both checks apply; deleted runs are dropped here
            // even when complete.
            if (!taskRunDescriptor.isCompletedOrPartlyCompleted() || taskRunDescriptor.isDeleted()) {
                continue;
            }

            // Only SO, FS and IFD activities, or activities imported from an archive, pass.
            SystemActivityType systemActivityType = taskRunDescriptor.getSystemActivityDescriptor().getType();
            if (systemActivityType != SystemActivityType.SO && systemActivityType != SystemActivityType.FS
                && systemActivityType != SystemActivityType.IFD && !systemActivityType.isFromArchive()) {
                continue;
            }

            String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
            // Workflow ids with these prefixes are skipped before any configuration lookup.
            if (workflowId.startsWith("MC_") || workflowId.startsWith("MC:")) {
                continue;
            }

            // The literal id "none" maps to the NONE descriptor. Any other id absent from the
            // configuration yields null and the run is skipped below.
            WorkflowDescriptor workflowDescriptor = workflowId.equals("none") ? WorkflowDescriptor.NONE :
                                                    workflowDescriptors.get(workflowId);
            if (workflowDescriptor == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Skip forecast in datastore for workflow " + workflowId + ", workflow no longer in configuration");
                }
                continue;
            }

            if (!allForecasts && (!workflowDescriptor.isForecast())) {
                continue;
            }

            try {
                // Long.MIN_VALUE is passed as the creation time when a task run descriptor exists;
                // loadAlWithTimeSeries passes a queried time only for activities without one.
                ForecastTaskRun forecastTaskRun = new ForecastTaskRun(
                    taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor, Long.MIN_VALUE, workflowDescriptor, dateFormat, fewsEnvironment);
                forecastTaskRun.setCurrentModuleRuns(moduleRunDescriptors.getCurrentModuleRuns(taskRunDescriptor));
                forecastTaskRun.setFssGroupId(getFssGroupId(mcFsses, forecastTaskRun));
                items.put(forecastTaskRun.getSystemActivityDescriptor(), forecastTaskRun);
            } catch (Exception ex) {
                log.warn("Skipping forecast, {} {}", taskRunDescriptor, ex);
                continue;
            }
        }

        // Assigned after the loop, so the field switches from the empty map to the full result in
        // a single step.
        this.items = items;
    }

    /**
     * Unlike loadTaskRuns, applies no visibility, type or forecast filter. A workflow missing from
     * the configuration falls back to NONE instead of causing a skip.
     */
    private void loadAlWithTimeSeries() {

        Map<SystemActivityDescriptor, ForecastTaskRun> items = new LinkedHashMap<>();
        ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
        Map<String, FssDescriptors> mcFsses = getFssDescriptorsPerMc();
        TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        // Login times are needed only for activities without a task run, which have no other
        // creation time.
        Map<SystemActivityDescriptor, Long> creationTimes = getAllLoginTimes();
        for (SystemActivityDescriptor alDesc : dataStore.getRuns().getSystemActivityDescriptors()) {
            if (alDesc.isDeleted()) {
                continue;
            }
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(alDesc);
            // No task run for this activity: it is kept only if its time series are held locally,
            // and it gets the NONE task run and workflow.
            if (taskRunDescriptor == null) {
                if (!alDesc.isTimeSeriesLocallyAvailable()) {
                    continue;
                }
                try {
                    // Activities that the query did not return get 0 as their creation time.
                    Long creationTime = ObjectUtils.defaultIfNull(creationTimes.get(alDesc), 0L);
                    ForecastTaskRun forecastTaskRun = new ForecastTaskRun(alDesc, TaskRunDescriptor.NONE, creationTime,
                            WorkflowDescriptor.NONE, dateFormat, fewsEnvironment);
                    items.put(forecastTaskRun.getSystemActivityDescriptor(), forecastTaskRun);
                } catch (Exception ex) {
                    log.warn("Skipping forecast, {} {}", alDesc, ex);
                    continue;
                }
            } else {
                // With a task run, local time series are required unless the status is
                // AMALGAMATED_KEEP_METADATA, which keeps the run without them.
                if (!alDesc.isTimeSeriesLocallyAvailable() && taskRunDescriptor.getStatus() != TaskRunStatus.AMALGAMATED_KEEP_METADATA) {
                    continue;
                }
                WorkflowDescriptor workflowDescriptor = ObjectUtils.defaultIfNull(
                    workflowDescriptors.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId()), WorkflowDescriptor.NONE);
                try {
                    ForecastTaskRun forecastTaskRun = new ForecastTaskRun(alDesc, taskRunDescriptor, Long.MIN_VALUE,
                            workflowDescriptor, dateFormat, fewsEnvironment);
                    forecastTaskRun.setCurrentModuleRuns(moduleRunDescriptors.getCurrentModuleRuns(taskRunDescriptor));
                    forecastTaskRun.setFssGroupId(getFssGroupId(mcFsses, forecastTaskRun));
                    items.put(forecastTaskRun.getSystemActivityDescriptor(), forecastTaskRun);
                } catch (Exception ex) {
                    log.warn("Skipping forecast, {} {}", taskRunDescriptor, ex);
                    continue;
                }
            }
        }
        this.items = items;
    }

    /**
     * Queries the local SystemActivities table for SO, OC and SERVICE rows, mapping each taskRunId
     * to its descriptor. Rows whose id matches no known descriptor are skipped, and a null
     * creationTime becomes 0. On SQLException the error is logged and the times collected so far
     * are returned, possibly none.
     */
    private Map<SystemActivityDescriptor, Long> getAllLoginTimes() {
        Map<SystemActivityDescriptor, Long> creationTimes = new HashMap<>();
        try {
            final SystemActivityDescriptors descriptors = dataStore.getRuns().getSystemActivityDescriptors();
            dataStore.getDataSource().getLocal().executeQuery("SELECT taskRunId, creationTime FROM SystemActivities WHERE taskRunType IN (?, ?, ?)",
                    (statement) -> {
                        statement.setString(1, SystemActivityType.SO.getName());
                        statement.setString(2, SystemActivityType.OC.getName());
                        statement.setString(3, SystemActivityType.SERVICE.getName());
                    },
                    (resultSet) -> resultSet.forEach(() -> {
                        SystemActivityDescriptor descriptor = descriptors.get(resultSet.getString("taskRunId"));
                        if (descriptor == null) {
                            return;
                        }
                        creationTimes.put(descriptor, resultSet.getTimeStampAsMillis("creationTime", 0L));
                    }));
        } catch (SQLException e) {
            log.error(e);
        }
        return creationTimes;
    }

    /**
     * Maps each master controller id to the FSS descriptors of all its groups, deleted groups
     * included, so older runs can still find their group. A null data store or any exception
     * yields an empty map, and every group name then resolves to "".
     */
    private Map<String, FssDescriptors> getFssDescriptorsPerMc() {
        if (dataStore == null) {
            return Collections.emptyMap();
        }
        try {
            ExtendedDataSource ds = dataStore.getDataSource();
            Map<String, McDescriptor> mcs = new MasterControllersTable(ds).getAll();
            Map<String, FssDescriptors> rv = new HashMap<>();
            FssGroupsTable fssGroupsTable = new FssGroupsTable(ds);
            ForecastingShellsTable fssTable = new ForecastingShellsTable(ds);
            CollectionUtils.forEach(mcs, (key, value) ->
                    rv.put(value.getId(), fssTable.read(fssGroupsTable.getFssGroupsIncludeDeleted(value)))
            );
            return rv;
        } catch (Exception ex) {
            return Collections.emptyMap();
        }
    }

    /**
     * Returns "" as soon as any step finds nothing: a missing property, an unparsable id, an
     * unknown master controller or an unknown FSS id. Example: property "12" on master controller
     * "mc1", whose descriptors hold FSS 12 in group "G", returns "G". A property of "-1" also
     * yields "", because it equals the parse fallback.
     */
    private static String getFssGroupId(Map<String, FssDescriptors> mcFssesMap, ForecastTaskRun forecastTaskRun) {
        TaskRunDescriptor taskRunDescriptor = forecastTaskRun.getTaskRunDescriptor();
        // Partitioned runs read the forecasting shell id with argument 1; all other runs use -1.
        String property = taskRunDescriptor.getForecastingShellId(
            taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() ? 1 : -1
        );
        if (property == null) {
            return "";
        }
        long fssId = TextUtils.tryParseLong(property, -1L);
        if (fssId == -1L) {
            return "";
        }
        FssDescriptors fssDescriptors = mcFssesMap.get(taskRunDescriptor.getMasterControllerId());
        if (fssDescriptors == null) {
            return "";
        }
        FssDescriptor fssDescriptor = fssDescriptors.getById(fssId);
        if (fssDescriptor == null) {
            return "";
        }
        return fssDescriptor.getGroup().getName();
    }

    public ForecastTaskRun[] getVisibleTaskRuns() {
        // Time is sampled once, so every run is compared against the same instant.
        final long currentTimeMillis = VirtualTime.currentTimeMillis();
        return (ForecastTaskRun[]) toArrayWhere((forecastTaskRun -> isVisibleTaskRun((ForecastTaskRun) forecastTaskRun, currentTimeMillis)));
    }

    private boolean isVisibleTaskRun(ForecastTaskRun taskRun, long timeMillis) {
        // When water coach time is set, a run whose cutoff lies after the reference time is
        // hidden, whatever its workflow or permissions.
        if (VirtualTime.isWaterCoachTimeSet() && !isTillCurrentTime(taskRun, timeMillis)) {
            return false;
        } else {
            return (taskRun.getWorkflowDescriptor().isForecast() || allForecasts) && Permissions.getInstance().hasPermission(taskRun.getWorkflowDescriptor().getViewPermission());
        }
    }

    /**
     * Keeps runs whose data is at hand locally: simulated series available locally, downloaded, or
     * an activity id prefix starting with "SA". Forecast workflow and view permission are
     * required, and the cutoff check applies only when water coach time is set.
     */
    public ForecastTaskRun[] getLocalAvailableVisibleTaskRuns() {
        long currentTimeMillis = VirtualTime.currentTimeMillis();
        ArrayBuilder<ForecastTaskRun> result = ForecastTaskRun.clasz.newArrayBuilder();

        for (ForecastTaskRun taskRun : this) {
            TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();

            if (taskRunDescriptor.isVisible()
                && taskRun.getWorkflowDescriptor().isForecast()
                && Permissions.getInstance().hasPermission(taskRun.getWorkflowDescriptor().getViewPermission())
                && (taskRunDescriptor.isSimulatedTimeSeriesLocallyAvailable() || taskRunDescriptor.isDownloaded()
                    || taskRunDescriptor.getSystemActivityDescriptor().getIdPrefix().startsWith("SA"))
                && (!VirtualTime.isWaterCoachTimeSet() || isTillCurrentTime(taskRun, currentTimeMillis))) {
                result.add(taskRun);
            }
        }

        return result.build();
    }

    /**
     * Keeps runs whose data is not held locally: neither local simulated series nor downloaded. It
     * also excludes archive tasks, SO activities and temporary activities, and applies no virtual
     * time check.
     */
    public ForecastTaskRun[] getCentralVisibleTaskRuns() {
        ArrayBuilder<ForecastTaskRun> result = ForecastTaskRun.clasz.newArrayBuilder();

        for (ForecastTaskRun taskRun : this) {
            TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();

            if (taskRunDescriptor.isVisible()
                && taskRun.getWorkflowDescriptor().isForecast()
                && !taskRun.isArchiveTask()
                && Permissions.getInstance().hasPermission(taskRun.getWorkflowDescriptor().getViewPermission())
                && taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SO
                && !taskRunDescriptor.getSystemActivityDescriptor().isTemporary()
                && (!taskRunDescriptor.isSimulatedTimeSeriesLocallyAvailable() && !taskRunDescriptor.isDownloaded())) {
                result.add(taskRun);
            }
        }

        return result.build();
    }

    /**
     * Keeps one run per workflow id, the one with the highest approved time. Because the
     * comparison uses <=, a tie goes to the later run in iteration order: runs A and B of one
     * workflow, both approved at 100, yield B. Only runs with at least one current module run and
     * view permission count.
     */
    ForecastTaskRun[] getTaskRunsCurrent() {
        long currentTimeMillis = VirtualTime.currentTimeMillis();
        Map<String, ForecastTaskRun> result = new LinkedHashMap<>();

        for (ForecastTaskRun taskRun : this) {
            if (VirtualTime.isWaterCoachTimeSet() && !isTillCurrentTime(taskRun, currentTimeMillis)) {
                continue;
            }

            if (taskRun.getCurrentModuleRunCount() == 0) {
                continue;
            }

            if (!Permissions.getInstance().hasPermission(taskRun.getWorkflowDescriptor().getViewPermission())) {
                continue;
            }

            String forecastKey = taskRun.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId();
            ForecastTaskRun existingTaskRun = result.get(forecastKey);
            if (existingTaskRun == null ||
                existingTaskRun.getTaskRunDescriptor().getApprovedTime() <= taskRun.getTaskRunDescriptor().getApprovedTime()) {
                result.put(forecastKey, taskRun);
            }
        }

        return ForecastTaskRun.clasz.newArrayFrom(result.values());
    }

    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Returns true only when approval runs without a DataStoreException. Failed runs, archive
     * imports without approvable data, and runs with no usable module run output are logged and
     * rejected. The asserts take effect only when assertions are enabled.
     */
    public static boolean makeTaskRunCurrent(Runs runs, ForecastTaskRun taskRun) {
        if (taskRun.getTaskRunDescriptor().getStatus().isFailed()) {
            log.warn(Messages.get("ForecastTaskRuns.3") + taskRun.getTaskRunDescriptor().getId() + Messages.get("ForecastTaskRuns.4") + " "
                    + Messages.get("ForecastTaskRuns.TaskRunFailed"));
            return false;
        } else if (taskRun.getTaskRunDescriptor().isUncompletableOrCompletedModuleRunDescriptorLocallyAvailable()
                && taskRun.getTaskRunDescriptor().isApprovableDataAvailable()) {
            boolean success = true;

            try {
                assert taskRun.getTaskRunDescriptor().getStatus().isCompleted();
                assert !taskRun.getTaskRunDescriptor().getStatus().isFailed();
                runs.approve(taskRun.getTaskRunDescriptor(), taskRun.getWorkflowDescriptor(), true, true);
            } catch (DataStoreException e) {
                log.warn(Messages.get("ForecastTaskRuns.3") + taskRun.getTaskRunDescriptor().getId() + Messages.get("ForecastTaskRuns.4"), e);
                success = false;
            }

            return success;
        } else if (taskRun.getTaskRunDescriptor().getSystemActivityDescriptor().isFromArchive()) {
            log.warn("Only imported archive task runs that produced simulated forecast time series can be made current");
            return false;
        } else {
            log.warn(Messages.get("ForecastTaskRuns.3") + taskRun.getTaskRunDescriptor().getId() + Messages.get("ForecastTaskRuns.4") + " "
                    + Messages.get("ForecastTaskRuns.TaskRunDidNotCreateTimeSeriesOrStatesOrReports"));
            return false;
        }
    }

    /**
     * The cutoff is time0 plus the workflow's water coach delay, where Long.MIN_VALUE means no
     * delay and counts as 0. Example: time0 1000 with delay 500 gives a cutoff of 1500, so the run
     * counts from a reference time of 1500 on.
     */
    private static boolean isTillCurrentTime(ForecastTaskRun taskRun, long refTimeMillis) {
        long delay = taskRun.getWorkflowDescriptor().getWaterCoachDelaySpanMillis();
        long waterCoachDelayMillis = delay != Long.MIN_VALUE ? delay : 0L;
        long forecastCutoff = taskRun.getTaskRunDescriptor().getTime0() + waterCoachDelayMillis;
        return forecastCutoff <= refTimeMillis;
    }

}
