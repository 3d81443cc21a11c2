/*
 * Wraps a TaskRunDescriptor as one entry of a forecast list, fixing display names (workflow,
 * what-if scenario, forecaster user, description) when it is built and deriving status displays,
 * tooltips, icon and expiry flags from the descriptor on each call. The selected, current and open
 * flags and the FSS group id are mutable state set by the caller after construction. The current
 * flag changes the icon, the approved-status display and the tooltip text. Equality follows the
 * identity of the wrapped descriptor, so two wrappers around the same descriptor instance are
 * interchangeable in collections.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.text.DateFormat;

import javax.swing.Icon;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

public class ForecastTaskRun implements IconProvider {

    /**
     * Shared type token, used by ForecastTaskRunFilter to build typed ForecastTaskRun arrays.
     */
    public static final Clasz<ForecastTaskRun> clasz = Clasz.get(ForecastTaskRun.class);

    // ten days in milliseconds
    private static final long ALMOST_EXPIRED_TIME_WINDOW = 864000000L;

    /**
     * UI flags with no effect on the descriptor; only current is read by other methods here.
     */
    private boolean selected = false;
    private boolean current = false;
    private boolean open = false;

    private String workflowName = "";
    private final boolean archiveTask;
    private String whatIfScenarioName = "";
    private String fdoName = "";
    /**
     * Stays empty until setFssGroupId is called.
     */
    private String fssGroupId = "";
    private String description = "";

    private TaskRunDescriptor taskRunDescriptor = null;
    private final WorkflowDescriptor workflowDescriptor;

    /**
     * The environment is optional: when it is null the plain workflow name is shown, otherwise the
     * environment combines id, name and description into the shown name.
     */
    public ForecastTaskRun(TaskRunDescriptor taskRunDescriptor, TaskProperties taskProperties,
                           WorkflowDescriptor workflowDescriptor, DateFormat dateFormat,
                           FewsEnvironment networkFineEnvironment) {
        Arguments.require.notNull(taskRunDescriptor).notNull(taskProperties).notNull(workflowDescriptor).notNull(dateFormat);
        this.taskRunDescriptor = taskRunDescriptor;
        workflowName = networkFineEnvironment == null ? workflowDescriptor.getName() : networkFineEnvironment.getIdNameDescription(
                workflowDescriptor.getId(), workflowDescriptor.getName(), workflowDescriptor.getDescription());
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
        // The NONE scenario gives an empty name; a scenario whose name is blank after trimming
        // falls back to its user-defined id.
        if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE)
            whatIfScenarioName = "";
        else if (TextUtils.trimToNull(whatIfScenarioDescriptor.getName()) == null)
            whatIfScenarioName = whatIfScenarioDescriptor.getUserDefinedId();
        else
            whatIfScenarioName = whatIfScenarioDescriptor.getName();
        description = this.taskRunDescriptor.getTaskDescriptor().getDescription();
        // A run counts as an archive task whenever any archive task type is set, whatever its
        // value.
        archiveTask = taskProperties.getArchiveTaskType() != null;
        // Without a user id the forecaster name keeps its empty default rather than becoming null.
        if (taskProperties.getUserId() != null)
            fdoName = taskProperties.getUserId();
        this.workflowDescriptor = workflowDescriptor;
    }

    /**
     * A new display is built on each call, so it reflects the descriptor status and the current
     * flag at that moment.
     */
    public ForecastStatusDisplay getForecastApprovedStatusDisplay() {
        return new ForecastApprovedStatusDisplay(taskRunDescriptor.getStatus(), current, taskRunDescriptor.isTemporary());
    }
    
    public ForecastStatusDisplay getForecastSuccessStatusDisplay() {
        return new ForecastSuccessStatusDisplay(taskRunDescriptor.getStatus());
    }
    
    /**
     * The state selection is read from the descriptor's own task properties, not from the
     * properties passed to the constructor.
     */
    public ForecastStatusDisplay getForecastUsedStateDisplay() {
        StateSelection stateSelection = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getStateSelection();
        return new ForecastUsedStateDisplay(taskRunDescriptor.getStatus(), taskRunDescriptor.isForecast(), stateSelection,
                taskRunDescriptor.getUnexpectedColdState());
    }

    public String getDescription() {
        return description;
    }

    public String getToolTip() {
        StringBuilder tooltip = new StringBuilder(16);
        TaskRunStatus status = taskRunDescriptor.getStatus();
        // Current takes precedence over approved, so at most one of the two labels is added. The
        // success labels that follow each start with a space, so a run that is neither current nor
        // approved gets a tooltip that begins with a space.
        if (current)
            tooltip.append(ForecastDialog.getLanguage().getString("ForecastTaskRun.0"));
        else if (status.isApproved())
            tooltip.append(ForecastDialog.getLanguage().getString("ForecastTaskRun.1"));
        if (status.isFullySuccessful())
            tooltip.append(' ').append(ForecastDialog.getLanguage().getString("ForecastTaskRun.2"));
        if (status.isPartlySuccessful())
            tooltip.append(' ').append(ForecastDialog.getLanguage().getString("ForecastTaskRun.3"));
        if (status.isFailed())
            tooltip.append(' ').append(ForecastDialog.getLanguage().getString("ForecastTaskRun.failedtooltip"));
        // The description is joined after ". " only when it is non-empty.
        if (description != null && !description.isEmpty())
            tooltip.append(". " + description);

        return tooltip.toString();
    }
    
    /**
     * Returns null for runs that are not forecasts and for runs without task properties; otherwise
     * it extends getToolTip with one of three state sections: explicit cold state, explicit warm
     * state, or the default warm state.
     */
    public String getToolTipWithStateInfo(DateFormat dateFormat) {
        if (!taskRunDescriptor.isForecast())
            return null;

        StringBuilder tooltip = new StringBuilder(getToolTip());
        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties == TaskProperties.NONE)
            return null; //no task properties, no tooltip

        StateSelection stateSelection = taskProperties.getStateSelection();
        String stateInfo;

        if (stateSelection instanceof ColdStateSelection) {
            // The cold state time is resolved relative to the run's time0.
            long coldStateTime = stateSelection.getColdStateTime(taskRunDescriptor.getTime0());
            String coldStateGroupId = stateSelection.getColdStateGroupId();
            // A missing cold state group id is shown as "Default" rather than as null.
            if (coldStateGroupId == null)
                coldStateGroupId = "Default"; //GroupId is optional for coldState.
            stateInfo = ForecastDialog.getLanguage().getString("ForecastTaskRun.ColdStateStart") + " " + coldStateGroupId
                    + " " + ForecastDialog.getLanguage().getString("ForecastTaskRun.WithStartTime") + " "
                    + dateFormat.format(coldStateTime) + " " + ForecastDialog.getLanguage().getString("ForecastTaskRun.AsSelectedByUser");
            tooltip.append(", \n" + stateInfo);

        } else if (stateSelection instanceof WarmStateSelection) {
            UnexpectedColdState unexpectedColdState = taskRunDescriptor.getUnexpectedColdState();
            // NONE means the selected warm state was really used; otherwise the tooltip names the
            // module instance that fell back to a cold state.
            if (unexpectedColdState != UnexpectedColdState.NONE)
                tooltip.append(", \n" + ForecastDialog.getLanguage().getString("ForecastTaskRun.WarmStateSelectedColdStateUsedFor") + " "
                        + unexpectedColdState.getModuleInstanceId());
            else
                tooltip.append(", \n" + ForecastDialog.getLanguage().getString("ForecastTaskRun.WarmStateSelectedWarmStateUsed"));
            // The relative warm state search period is turned into absolute start and end dates by
            // anchoring it at time0.
            Period stateSearchPeriod = stateSelection.getWarmStateRelativeSearchPeriod().getPeriod(taskRunDescriptor.getTime0());
            stateInfo = ForecastDialog.getLanguage().getString("ForecastTaskRun.StateSearchPeriod") + " "
                    + ForecastDialog.getLanguage().getString("ForecastTaskRun.From") + " "
                    + dateFormat.format(stateSearchPeriod.getStartDate())
                    + "  " + ForecastDialog.getLanguage().getString("ForecastTaskRun.To") + "  "
                    + dateFormat.format(stateSearchPeriod.getEndDate());
            tooltip.append(", \n" + stateInfo);

        //Default warm state
        } else {
            UnexpectedColdState unexpectedColdState = taskRunDescriptor.getUnexpectedColdState();
            if (unexpectedColdState != UnexpectedColdState.NONE) {
                tooltip.append(", \n" + ForecastDialog.getLanguage().getString("ForecastTaskRun.DefaultWarmStateSelectedColdStateUsedFor")
                        + " " + unexpectedColdState.getModuleInstanceId());
                // Long.MAX_VALUE for time0 is handled as undefined, so no period is anchored on it
                // and a fixed text is shown instead.
                if (taskRunDescriptor.getTime0() == Long.MAX_VALUE){
                    stateInfo = ForecastDialog.getLanguage().getString("ForecastTaskRun.StateSearchPeriod")
                            + " UNKNOWN since time0 of the forecast is UNDEFINED";
                } else{
                    Period stateSearchPeriod = unexpectedColdState.getStateSearchRelativePeriod().getPeriod(taskRunDescriptor.getTime0());
                    stateInfo = ForecastDialog.getLanguage().getString("ForecastTaskRun.StateSearchPeriod") + " "
                            + ForecastDialog.getLanguage().getString("ForecastTaskRun.From") + " "
                            + dateFormat.format(stateSearchPeriod.getStartDate())
                            + "  " + ForecastDialog.getLanguage().getString("ForecastTaskRun.To") + "  "
                            + dateFormat.format(stateSearchPeriod.getEndDate());
                }
                tooltip.append(", \n" + stateInfo);
            } else if(taskRunDescriptor.getEarliestExportedStateTime() == Long.MIN_VALUE
                    && taskRunDescriptor.getLatestExportedStateTime() == Long.MIN_VALUE){
                tooltip.append(", \n" + ForecastDialog.getLanguage().getString("ForecastTaskRun.DefaultStateSelectedDefaultStateUsed"));
            } else if(taskRunDescriptor.getLatestExportedStateTime() == Long.MIN_VALUE ){
                stateInfo = ForecastDialog.getLanguage().getString("ForecastTaskRun.StateStart") + " "
                        + dateFormat.format(taskRunDescriptor.getEarliestExportedStateTime());
                tooltip.append(", \n" + stateInfo);
            } else
                tooltip.append(", \n" + TextUtils.format(ForecastDialog.getLanguage().getString("ForecastTaskRun.EarliestAndLatestStateTime"),
                        dateFormat.format(taskRunDescriptor.getEarliestExportedStateTime()),
                        dateFormat.format(taskRunDescriptor.getLatestExportedStateTime())));
        }
        // Long.MIN_VALUE means no approval time is set, so the line is left out. This line and the
        // TaskRunId line are plain English text, not localized.
        long approvedTime = taskRunDescriptor.getApprovedTime();
        if (approvedTime != Long.MIN_VALUE)
            tooltip.append("\nApproved time: " + dateFormat.format(approvedTime));

        tooltip.append("\nTaskRunId: " + taskRunDescriptor.getId());

        return tooltip.toString();
    }

    public Icon getIcon() {

        return FewsIcons.getForecastIcon(taskRunDescriptor, current);
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public String getWhatIfScenarioName() {
        return whatIfScenarioName;
    }

    public void setFssGroupId(String fssGroupId) {
        this.fssGroupId = fssGroupId;
    }

    public String getFssGroupId() {
        return fssGroupId;
    }

    public String getFdoName() {
        return fdoName;
    }

    public String getForecastingShellId() {
        return taskRunDescriptor.getConcatenatedForecastingShellIds();
    }

    @Override
    public String toString() {
        return taskRunDescriptor.toString();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Compares descriptors by reference. This stays consistent with hashCode because the same
     * descriptor instance always yields the same hash.
     */
    @Override public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ForecastTaskRun))
            return false;
        ForecastTaskRun run = (ForecastTaskRun) obj;
        return taskRunDescriptor == run.taskRunDescriptor;
    }

    @Override
    public int hashCode() {
        return taskRunDescriptor.hashCode();
    }

    /**
     * Uses the earliest expiry time, while isAlmostExpired uses getExpiryTime, so the two checks
     * can rest on different times.
     */
    public boolean hasExpired() {
        return taskRunDescriptor.getEarliestExpiryTime() < System.currentTimeMillis();
    }

    public boolean isArchiveTask() {
        return archiveTask;
    }

    public WorkflowDescriptor getWorkflowDescriptor() {
        return workflowDescriptor;
    }

    /**
     * True when expiry is at most the window ahead, and also when it is already past, because the
     * difference is then negative. Example: expiry 5 days ahead gives 432,000,000 ms, which is
     * within 864,000,000, so the result is true.
     */
    public boolean isAlmostExpired() {
        return taskRunDescriptor.getExpiryTime() - System.currentTimeMillis() <= ALMOST_EXPIRED_TIME_WINDOW;
    }
}
