/*
 * Loads task runs from the data store, wraps each one as a ForecastTaskRun and keeps them in a map
 * keyed by task run id, in the order the descriptors were read. Loading happens once, in the
 * constructor; clear empties the map and nothing reloads it. The getters that return arrays each
 * make one pass over the map. They combine the run's own flags (visible, downloaded, locally run,
 * archive, current) with view or delete checks against the Permissions singleton. Selection and
 * open flags live on the items themselves. makeTaskRunCurrent approves a completed run, marks its
 * module instance runs current and flushes them.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.master.common.util.MCWorkflowDefs;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.permissions.Permissions;

import org.apache.log4j.Logger;

public class ForecastTaskRuns implements Iterable<ForecastTaskRun> {
    private static final Logger log = Logger.getLogger(ForecastTaskRuns.class);
    private final FewsEnvironment fewsEnvironment;
    private DataStore dataStore = null;
    private DateFormat dateFormat = null;
    private WorkflowDescriptors workflowDescriptors = null;
    /**
     * Insertion order follows the descriptor array read in loadTaskRuns; if two runs share an id,
     * the later replaces the earlier but keeps the first one's position.
     */
    private Map<String, ForecastTaskRun> items = Collections.synchronizedMap(new LinkedHashMap<String, ForecastTaskRun>());
    /**
     * Kept after loading because getVisibleTaskRuns also reads it, there to let runs through
     * whatever their visibility flag.
     */
    private boolean allForecasts;

    /**
     * Uses no environment, keeps only completed runs of forecast workflows, and does not require
     * time series.
     */
    public ForecastTaskRuns(DataStore dataStore, WorkflowDescriptors workflowDescriptors, DateFormat dateFormat) {
        this(dataStore, workflowDescriptors, dateFormat, null, false, false);
    }

    /**
     * Only the environment may be null; it is passed unchanged to every ForecastTaskRun. The map
     * is filled before the constructor returns.
     */
    public ForecastTaskRuns(DataStore dataStore, WorkflowDescriptors workflowDescriptors, DateFormat dateFormat, FewsEnvironment fewsEnvironment, boolean allForecasts, boolean onlyWithTimeSeries) {
        this.allForecasts = allForecasts;
        if (dataStore == null) throw new IllegalArgumentException("Argument 'dataStore' is null.");
        if (workflowDescriptors == null) throw new IllegalArgumentException("Argument 'workflowDescriptors' is null.");
        if (dateFormat == null) throw new IllegalArgumentException("Argument 'dateFormat' is null.");
        this.dataStore = dataStore;
        this.workflowDescriptors = workflowDescriptors;
        this.dateFormat = dateFormat;
        this.fewsEnvironment = fewsEnvironment;
        loadTaskRuns(allForecasts, onlyWithTimeSeries);
    }

    public ForecastTaskRun get(String key) {
        return items.get(key);
    }

    public Iterator<ForecastTaskRun> iterator() {
        return items.values().iterator();
    }

    public void deselectAll() {
        for (ForecastTaskRun item : items.values()) item.setSelected(false);
    }

    /**
     * Counts with a full pass over the items, so the result reflects selection flags at the moment
     * of the call.
     */
    public int getSelectedCount() {
        int ret = 0;
        for (ForecastTaskRun item : this) if (item.isSelected()) ret++;
        return ret;
    }

    public int getCount() {
        return items.values().size();
    }

    public void clear() {
        items.clear();
    }

    public ForecastTaskRun[] toArray() {
        Collection<ForecastTaskRun> collection = items.values();
        return collection.toArray(new ForecastTaskRun[collection.size()]);
    }

    /**
     * The array is sized by a first pass and filled in a second, both in map order; with 5 runs of
     * which 2 are selected, the result holds exactly those 2.
     */
    public TaskRunDescriptors getTaskRunDescriptors() {
        TaskRunDescriptor[] res = new TaskRunDescriptor[getSelectedCount()];
        int index = 0;
        for (ForecastTaskRun item : this) {
            if (!item.isSelected()) continue;
            res[index] = item.getTaskRunDescriptor();
            index++;
        }
        return new TaskRunDescriptors(res);
    }

    /**
     * Every element must be a ForecastTaskRun or the cast throws; each one is marked open and its
     * descriptor is returned in the order given, with no filtering. The parameter hides the items
     * field.
     */
    public TaskRunDescriptors extractNonCurrentTaskRunDescriptors(Object[] items) {
        int count = items.length;
        TaskRunDescriptor[] res = new TaskRunDescriptor[count];
        count = 0;
        for (int i = 0; i < items.length; i++) {
            ForecastTaskRun item = (ForecastTaskRun) items[i];
            item.setOpen(true);
            res[count] = item.getTaskRunDescriptor();
            count++;
        }
        return new TaskRunDescriptors(res);
    }

    /**
     * The result is parallel to the input: index i holds the id of items[i].
     */
    public String[] getTaskRunIds(Object[] items) {
        String[] taskRunIds = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            ForecastTaskRun item = (ForecastTaskRun) items[i];
            taskRunIds[i] = item.getId();
        }
        return taskRunIds;
    }

    /**
     * Each descriptor passes, in order, the MC workflow check, the configuration lookup, the
     * forecast check, the time series check and the archive check before it is wrapped and stored.
     */
    private void loadTaskRuns(boolean allForecasts, boolean onlyWithTimeSeries) {
        ModuleInstanceRunDescriptors modDescriptors = dataStore.getRuns().getModuleInstanceRunDescriptors();
        TaskRunDescriptors descriptors = dataStore.getRuns().getTaskRunDescriptors();
        // With allForecasts every run is taken, failed or running ones included; otherwise only
        // completed runs.
        TaskRunDescriptor[] taskRunDescriptors = allForecasts ? descriptors.toArray() : descriptors.getCompleted();
        TaskProperties taskProperties;
        WorkflowDescriptor workflowDescriptor;
        for (int i = 0; i < taskRunDescriptors.length; i++) {
            TaskRunDescriptor runDescriptor = taskRunDescriptors[i];
            String workflowId = runDescriptor.getTaskDescriptor().getWorkFlowId();
            // MC workflows are dropped before the configuration lookup, so they produce no log
            // line.
            if (MCWorkflowDefs.isMCWorkFlow(workflowId)) continue;
            workflowDescriptor = workflowDescriptors.get(workflowId);
            if (workflowDescriptor == null) {
                log.debug("Skip forecast in datastore for workflow " + workflowId + ", workflow no longer in configuration");
            } else if (allForecasts || workflowDescriptor.isForecast()) {
                // With onlyWithTimeSeries set, a run without time series is dropped; otherwise
                // time series availability is ignored.
                if (!onlyWithTimeSeries || runDescriptor.isTimeSeriesAvailable()) {
                    taskProperties = runDescriptor.getTaskDescriptor().getTaskProperties();
                    // archive task runs are skipped
                    if (taskProperties != null && taskProperties.getArchiveTaskType() == null) {
                        // A failure while building one run skips only that run; the loop goes on,
                        // and the logged index points into taskRunDescriptors.
                        try {
                            ForecastTaskRun taskRun = new ForecastTaskRun(runDescriptor, taskProperties, workflowDescriptor, dateFormat, fewsEnvironment);
                            // The current flag is fixed at load time from the module instance run
                            // descriptors; it is not refreshed by makeTaskRunCurrent.
                            taskRun.setCurrent(modDescriptors.isForecastCurrent(runDescriptor));
                            items.put(taskRun.getId(), taskRun);
                        } catch (Exception e) { log.warn("Skipping forecast, i = " + i, e); }
                    }
                }
            }
        }
    }

    /**
     * allForecasts overrides only the visibility flag; the view permission is still required.
     */
    public ForecastTaskRun[] getVisibleTaskRuns() {
        ArrayList<ForecastTaskRun> res = new ArrayList<ForecastTaskRun>();
        boolean visible;
        for (ForecastTaskRun taskRun : this) {
            visible = taskRun.isVisibleTask() || allForecasts;
            if (visible && Permissions.getInstance().hasPermission(taskRun.getViewPermission())) res.add(taskRun);
        }
        return res.toArray(new ForecastTaskRun[res.size()]);
    }

    /**
     * A run needs to be visible and viewable, and then either the delete permission or deletion
     * allowed for its creator; allForecasts plays no part here.
     */
    public ForecastTaskRun[] getVisibleTaskRunsWithPossibleDeletePermission() {
        ArrayList<ForecastTaskRun> res = new ArrayList<ForecastTaskRun>();
        for (ForecastTaskRun taskRun : this)
            if (
                    taskRun.isVisibleTask() &&
                            Permissions.getInstance().hasPermission(taskRun.getViewPermission()) &&
                            (Permissions.getInstance().hasPermission(taskRun.getDeletePermission()) || taskRun.isDeleteByCreatorAllowed())
                    ) res.add(taskRun);
        return res.toArray(new ForecastTaskRun[res.size()]);
    }

    /**
     * A run is kept if it was either downloaded or run locally, and it must also be visible and
     * viewable.
     */
    public ForecastTaskRun[] getDownloadedAndLocallyRunnedTaskRuns() {
        ArrayList<ForecastTaskRun> res = new ArrayList<ForecastTaskRun>();
        for (ForecastTaskRun taskRun : this)
            if (
                    (taskRun.isDownloaded() || taskRun.isLocallyRunned()) &&
                            taskRun.isVisibleTask() &&
                            Permissions.getInstance().hasPermission(taskRun.getViewPermission())
                    ) res.add(taskRun);
        return res.toArray(new ForecastTaskRun[res.size()]);
    }

    /**
     * Runs kept here are neither downloaded, locally run nor archive tasks, and they must be
     * visible and viewable.
     */
    public ForecastTaskRun[] getTaskRunsCentral() {
        ArrayList<ForecastTaskRun> res = new ArrayList<ForecastTaskRun>();
        for (ForecastTaskRun taskRun : this)
            if (
                    !taskRun.isDownloaded() &&
                            !taskRun.isLocallyRunned() &&
                            !taskRun.isArchiveTask() &&
                            taskRun.isVisibleTask() &&
                            Permissions.getInstance().hasPermission(taskRun.getViewPermission())
                    ) res.add(taskRun);
        return res.toArray(new ForecastTaskRun[res.size()]);
    }

    /**
     * Uses the current flag set during loading, plus visibility and the view permission.
     */
    public ForecastTaskRun[] getTaskRunsCurrent() {
        ArrayList<ForecastTaskRun> res = new ArrayList<ForecastTaskRun>();
        for (ForecastTaskRun taskRun : this)
            if (
                    taskRun.isCurrent() &&
                            taskRun.isVisibleTask() &&
                            Permissions.getInstance().hasPermission(taskRun.getViewPermission())
                    ) res.add(taskRun);
        return res.toArray(new ForecastTaskRun[res.size()]);
    }

    /**
     * Returns false and changes nothing when the run has failed or has no module instance run
     * children; each case logs its own reason.
     */
    public boolean makeTaskRunCurrent(ModuleInstanceRunDescriptors modDescriptors, ForecastTaskRun taskRun) {
        if (taskRun.getTaskRunDescriptor().getStatus().isFailed()) {
            log.warn(ForecastDialog.getLanguage().getString("ForecastTaskRuns.3") + taskRun.getId() + ForecastDialog.getLanguage().getString("ForecastTaskRuns.4") + " " + ForecastDialog.getLanguage().getString("ForecastTaskRuns.TaskRunFailed"));
            return false;
        }
        ModuleInstanceRunDescriptor[] children = modDescriptors.getTaskRunChildren(taskRun.getTaskRunDescriptor());
        if (children.length == 0) {
            log.warn(ForecastDialog.getLanguage().getString("ForecastTaskRuns.3") + taskRun.getId() + ForecastDialog.getLanguage().getString("ForecastTaskRuns.4") + " " + ForecastDialog.getLanguage().getString("ForecastTaskRuns.TaskRunDidNotCreateTimeSeriesOrStatesOrReports"));
            return false;
        }
        // Only a DataStoreException turns the result to false; any other exception thrown in the
        // block propagates to the caller.
        boolean done = true;
        try {
            assert taskRun.getTaskRunDescriptor().getStatus().isCompleted();
            assert !taskRun.getTaskRunDescriptor().getStatus().isFailed();
            // The run is approved first and its children made current second; flush comes last,
            // after both changes.
            taskRun.getTaskRunDescriptor().approveCompleted();
            modDescriptors.makeAllTaskRunChildrenCurrent(taskRun.getTaskRunDescriptor(), true);
            modDescriptors.flush();
        } catch (DataStoreException e) {
            log.warn(ForecastDialog.getLanguage().getString("ForecastTaskRuns.3") + taskRun.getId() + ForecastDialog.getLanguage().getString("ForecastTaskRuns.4"), e);
            done = false;
        }
        return done;
    }

}
