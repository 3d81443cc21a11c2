/*
 * Wraps a TaskRunDescriptor as an IconListItem with a display title, a selection flag, an icon and
 * an icon index. The main constructor builds the title from the run's time zero, the workflow
 * name, the what-if scenario name or id, the task description and the dispatch time. The id that
 * ExplorerTaskRuns uses as a key comes from the run's system activity descriptor. copy uses the
 * no-argument constructor and then sets every field.
 */
package nl.ixvodex.fews.gui.explorer;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.IconListItem;

public class ExplorerTaskRun implements IconListItem {
    private boolean selected = false;
    /**
     * Title shown until replaced; the main constructor and copy both overwrite it.
     */
    private String name = "task run ?";
    private int iconIndex = 0;
    private Icon icon = null;

    private TaskRunDescriptor taskRunDescriptor = null;

    public ExplorerTaskRun() {
        // Default Constructor.
    }

    public ExplorerTaskRun(TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor workflowDescriptor, SimpleDateFormat dateFormat) {
        super();
        if (taskRunDescriptor == null) throw new IllegalArgumentException("Argument 'taskRunDescriptor' is null.");
        if (dateFormat == null) throw new IllegalArgumentException("Argument 'dateFormat' is null.");
        this.taskRunDescriptor = taskRunDescriptor;

        String workflowId = this.taskRunDescriptor.getTaskDescriptor().getWorkFlowId();
        name = dateFormat.format(new Date(taskRunDescriptor.getTime0())) + " " + workflowId;

        String workflowName = "";
        // A null workflow descriptor or a null workflow name leaves the workflow part empty.
        if (workflowDescriptor != null) {
            if (workflowDescriptor.getName() != null) workflowName = workflowDescriptor.getName();
        }

        WhatIfScenarioDescriptor scenDescriptor = this.taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
        String whatifScenName = "";
        if (scenDescriptor != null) {

            // This local shadows the name field; the field itself is only assigned outside this
            // block.
            String name = scenDescriptor.getName();
            // A scenario with a null or empty name is shown by its id; with no scenario the part
            // stays empty.
            if (!((name != null) && (name.length() > 0))) whatifScenName = scenDescriptor.getId();
            else whatifScenName = name;
        }

        String desc = "";
        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties != null) {
            if (taskProperties.getDescription() != null) {

                desc = taskProperties.getDescription();
            }
        }

        // Both times are millisecond timestamps formatted with the same dateFormat, and empty
        // parts keep their separators, so a run with only a workflow name W reads "T0  W      D",
        // six spaces before the dispatch time.
        name = dateFormat.format(new Date(taskRunDescriptor.getTime0())) + "  " + workflowName + "  " + whatifScenName + "  " + desc + "  " + dateFormat.format(new Date(taskRunDescriptor.getDispatchTime()));
    }

    public String getId()
    {
        // The id comes from the system activity descriptor, not the task descriptor, and serves as
        // the key in ExplorerTaskRuns.
        return taskRunDescriptor.getSystemActivityDescriptor().getId();
    }

    public String getTitle()
    {
        return name;
    }

    public void setIconIndex(int iconIndex)
    {
        this.iconIndex = iconIndex;
    }

    public int getIconIndex()
    {
        return iconIndex;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public void setIcon(Icon newIcon)
    {
        icon = newIcon;
    }

    public String toString()
    {
        return name;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    /**
     * The copy is shallow: it shares the icon and TaskRunDescriptor objects, so only the selection
     * flag, title, icon index and icon reference can later differ.
     */
    public ExplorerTaskRun copy()
    {
        ExplorerTaskRun tsk = new ExplorerTaskRun();
        tsk.selected = this.selected;
        tsk.name = this.name;
        tsk.iconIndex = this.iconIndex;
        tsk.icon = this.icon;
        tsk.taskRunDescriptor = this.taskRunDescriptor;

        return tsk;
    }

}
