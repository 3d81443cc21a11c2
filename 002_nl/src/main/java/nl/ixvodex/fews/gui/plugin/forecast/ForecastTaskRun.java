/*
 * Wraps one forecast task run for display in the forecast lists, pairing its run descriptor with
 * the names, labels and flags the user interface shows. The constructor resolves the workflow
 * name, what-if scenario name, description, archive flag and user id once, while the status,
 * tooltip, icon and expiry methods read the wrapped descriptor live on each call. The mutable
 * selected, current and open flags are set from outside; current also changes the approved status
 * display, the tooltip and the icon. Equality follows the identity of the wrapped descriptor, so
 * wrappers built separately around one descriptor match in collections.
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

public class
    ForecastTaskRun implements IconProvider {
    public static final Clasz<ForecastTaskRun> clasz = Clasz.get(ForecastTaskRun[]::new);
    /**
     * Window in milliseconds used by isAlmostExpired; Math.round yields a long, so the whole
     * product is computed as a long.
     */
    private static final long ALMOST_EXPIRED_TIME_WINDOW = 10 * 24 * 60 * Math.round(60 * 1E3); // 10 days

    private boolean selected = false;
    private boolean current = false;
    private boolean open = false;
    private String workflowName = "";
    /**
     * True when the task properties given to the constructor named an archive task type.
     */
    private final boolean archiveTask;

    private String whatIfScenarioName = "";
    private String fdoName = "";
    private String description = "";

    /**
     * The wrapped run; every status, tooltip, icon and expiry query delegates to it, and equals
     * and hashCode depend on it.
     */
    private TaskRunDescriptor taskRunDescriptor = null;

    private final WorkflowDescriptor workflowDescriptor;


    // ----- constructors -----

    public ForecastTaskRun(final TaskRunDescriptor taskRunDescriptor, final TaskProperties taskProperties,
                           WorkflowDescriptor workflowDescriptor, DateFormat displayTimeFormatter, FewsEnvironment fewsEnvironment) {
        // The environment is the only argument allowed to be null; it only decides how the
        // workflow name is built.
        Arguments.require.notNull(taskRunDescriptor).notNull(taskProperties).notNull(workflowDescriptor).notNull(displayTimeFormatter);
        this.taskRunDescriptor = taskRunDescriptor;

        // Without an environment the plain workflow name is shown; otherwise the environment
        // combines the workflow id, name and description into the label.
        this.workflowName = fewsEnvironment == null
                ? workflowDescriptor.getName()
                : fewsEnvironment.getIdNameDescription(
                    workflowDescriptor.getId(),
                    workflowDescriptor.getName(),
                    workflowDescriptor.getDescription());

        WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
        // Runs without a what-if scenario get an empty label; a scenario with a blank or
        // whitespace-only name falls back to its user-defined id.
        if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE) {
            this.whatIfScenarioName = "";
        } else {
            if (TextUtils.trimToNull(whatIfScenarioDescriptor.getName()) == null) {
                this.whatIfScenarioName = whatIfScenarioDescriptor.getUserDefinedId();
            } else {
                this.whatIfScenarioName = whatIfScenarioDescriptor.getName();
            }
        }

        this.description = this.taskRunDescriptor.getTaskDescriptor().getDescription();

        // The archive flag and the user id come from the constructor's task properties, not from
        // the properties inside the descriptor.
        this.archiveTask = taskProperties.getArchiveTaskType() != null;

        // Without a user id the user name stays the empty string, never null.
        if (taskProperties.getUserId() != null) this.fdoName = taskProperties.getUserId();

        this.workflowDescriptor = workflowDescriptor;
    }


    // ----- public methods -----

    public ForecastStatusDisplay getForecastApprovedStatusDisplay() {
        // A new display object is built on each call, so it reflects the current flag at the
        // moment of the call.
        return new ForecastApprovedStatusDisplay(
                taskRunDescriptor.getStatus(),
                current,
                taskRunDescriptor.isTemporary());
    }

    public ForecastStatusDisplay getForecastSuccessStatusDisplay() {
        return new ForecastSuccessStatusDisplay(taskRunDescriptor.getStatus());
    }

    public ForecastStatusDisplay getForecastUsedStateDisplay() {
        // The state selection is read from the task properties stored in the descriptor, which can
        // differ from the properties passed to the constructor.
        final StateSelection stateSelection = this.taskRunDescriptor.getTaskDescriptor().getTaskProperties().getStateSelection();
        return new ForecastUsedStateDisplay(
                taskRunDescriptor.getStatus(),
                taskRunDescriptor.isForecast(),
                stateSelection,
                taskRunDescriptor.getUnexpectedColdState());

    }

    public String getDescription() {
        return this.description;
    }

    public String getToolTip() {
        final StringBuilder tooltipBuilder = new StringBuilder(16);
        TaskRunStatus taskRunStatus = this.taskRunDescriptor.getStatus();

        // Current takes precedence over approved, so at most one of those two texts appears; the
        // three success and failure checks are independent and can each add their own text.
        if (current) tooltipBuilder.append(ForecastDialog.getLanguage().getString("ForecastTaskRun.0"));
        else if (taskRunStatus.isApproved()) tooltipBuilder.append(ForecastDialog.getLanguage().getString("ForecastTaskRun.1"));
        if (taskRunStatus.isFullySuccessful()) tooltipBuilder.append(ForecastDialog.getLanguage().getString("ForecastTaskRun.2"));
        if (taskRunStatus.isPartlySuccessful()) tooltipBuilder.append(ForecastDialog.getLanguage().getString("ForecastTaskRun.3"));
        if (taskRunStatus.isFailed()) tooltipBuilder.append(ForecastDialog.getLanguage().getString("ForecastTaskRun.failedtooltip"));
        // Add description for the current task run.
        if (this.description != null && !this.description.isEmpty()) {
            tooltipBuilder.append(". " + this.description);
        }
        return tooltipBuilder.toString();
    }

    public String getToolTipWithStateInfo(final DateFormat displayTimeFormatter) {
        // Returns null for runs that are not forecasts, and also when the descriptor carries no
        // task properties.
        if(!this.taskRunDescriptor.isForecast()){
            return null;
        }
        final StringBuilder tooltipBuilder = new StringBuilder(getToolTip());
        TaskProperties taskProperties = this.taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if(taskProperties == TaskProperties.NONE){
            return null;
        }
        final StateSelection stateSelection = taskProperties.getStateSelection();
        
        // Three cases by state selection type: an explicit cold state, an explicit warm state
        // search, or any other selection, which is reported as the default selection.
        if(stateSelection instanceof  ColdStateSelection){
            final long coldStateTime = stateSelection.getColdStateTime(taskRunDescriptor.getTime0());
            String coldStateGroupId = stateSelection.getColdStateGroupId();
            // A cold state selection without a group id is reported under the group "Default".
            if(coldStateGroupId == null){
                coldStateGroupId = "Default";
            }
            String coldUsedStateMessage = ForecastDialog.getLanguage().getString("ForecastTaskRun.ColdStateStart") + " " + coldStateGroupId + " " + ForecastDialog.getLanguage().getString("ForecastTaskRun.WithStartTime") + " " + displayTimeFormatter.format(coldStateTime) + " "+ ForecastDialog.getLanguage().getString("ForecastTaskRun.AsSelectedByUser");
            tooltipBuilder.append(", \n" + coldUsedStateMessage);
        }
        else if(stateSelection instanceof WarmStateSelection){
            UnexpectedColdState state = this.taskRunDescriptor.getUnexpectedColdState();
            // A warm state was requested; when the run still fell back to a cold state, the module
            // instance that did so is named.
            if(state != UnexpectedColdState.NONE){
                tooltipBuilder.append(", \n"+ForecastDialog.getLanguage().getString("ForecastTaskRun.WarmStateSelectedColdStateUsedFor")+" " + state.getModuleInstanceId());
            }else  {
                tooltipBuilder.append(", \n"+ForecastDialog.getLanguage().getString("ForecastTaskRun.WarmStateSelectedWarmStateUsed"));
            }
            // The warm state search period is resolved relative to the run's time zero and printed
            // as its start and end dates.
            final Period period = stateSelection.getWarmStateRelativeSearchPeriod().getPeriod(this.taskRunDescriptor.getTime0());
            String stateSearchPeriodMsg = ForecastDialog.getLanguage().getString("ForecastTaskRun.StateSearchPeriod")+" "+ ForecastDialog.getLanguage().getString("ForecastTaskRun.From")+" "+ displayTimeFormatter.format(period.getStartDate()) + "  "+ ForecastDialog.getLanguage().getString("ForecastTaskRun.To")+"  "+ displayTimeFormatter.format(period.getEndDate());
            tooltipBuilder.append(", \n" + stateSearchPeriodMsg);
        }else {
            UnexpectedColdState state = this.taskRunDescriptor.getUnexpectedColdState();
            if(state != UnexpectedColdState.NONE){
                tooltipBuilder.append(", \n" + ForecastDialog.getLanguage().getString("ForecastTaskRun.DefaultWarmStateSelectedColdStateUsedFor")+ " "+ state.getModuleInstanceId());
                long time0 = taskRunDescriptor.getTime0();
                // A time zero of Long.MAX_VALUE is treated as undefined, so no period can be
                // resolved and a fixed text is appended instead.
                if(time0 == Long.MAX_VALUE){
                    String statesearchperiod = ForecastDialog.getLanguage().getString("ForecastTaskRun.StateSearchPeriod")+ " UNKNOWN since time0 of the forecast is UNDEFINED";
                    tooltipBuilder.append(", \n" + statesearchperiod);
                }else{
                    final Period period = state.getStateSearchRelativePeriod().getPeriod(this.taskRunDescriptor.getTime0());
                    String stateSearchPeriodMsg = ForecastDialog.getLanguage().getString("ForecastTaskRun.StateSearchPeriod")+" "+ ForecastDialog.getLanguage().getString("ForecastTaskRun.From")+" "+ displayTimeFormatter.format(period.getStartDate()) + "  "+ ForecastDialog.getLanguage().getString("ForecastTaskRun.To")+"  "+ displayTimeFormatter.format(period.getEndDate());
                    tooltipBuilder.append(", \n" + stateSearchPeriodMsg);
                }
            }else{
                tooltipBuilder.append(", \n" + ForecastDialog.getLanguage().getString("ForecastTaskRun.DefaultStateSelectedDefaultStateUsed"));
            }
        }

        long approvedTime = taskRunDescriptor.getApprovedTime();
        // Long.MIN_VALUE marks a run without an approval time, and then no approval line is added.
        if (approvedTime != Long.MIN_VALUE) {
            tooltipBuilder.append("\nApproved time: " + displayTimeFormatter.format(approvedTime));
        }

        return tooltipBuilder.toString();
    }

    public Icon getIcon() {
        return FewsIcons.getForecastIcon(this.taskRunDescriptor, current);
    }

    public String getWorkflowName() {
        return this.workflowName;
    }

    public String getWhatIfScenarioName() {
        return whatIfScenarioName;
    }

    public String getFdoName() {
        return fdoName;
    }

    public String getForecastingShellId(){
        return this.taskRunDescriptor.getConcatenatedForecastingShellIds();
    }

    public String toString() {
        return this.taskRunDescriptor.toString();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(final boolean current) {
        this.current = current;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(final boolean open) {
        this.open = open;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ForecastTaskRun)) return false;

        ForecastTaskRun that = (ForecastTaskRun)o;
        // Compares the descriptors by reference, so two wrappers are equal only when they hold the
        // very same descriptor instance; hashCode stays consistent because identical descriptors
        // have identical hash codes.
        return this.taskRunDescriptor == that.taskRunDescriptor;
    }

    @Override
    public int hashCode() {
        return this.taskRunDescriptor.hashCode();
    }

    /**
     * Uses the earliest expiry time of the run, while isAlmostExpired uses the plain expiry time.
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
     * Also true for runs already past expiry, since the difference is then negative; for example
     * an expiry five days ahead gives 432,000,000 ms, which is within the 864,000,000 ms window.
     */
    public boolean isAlmostExpired() {
        return taskRunDescriptor.getExpiryTime() - System.currentTimeMillis() <= ALMOST_EXPIRED_TIME_WINDOW;
    }
}
