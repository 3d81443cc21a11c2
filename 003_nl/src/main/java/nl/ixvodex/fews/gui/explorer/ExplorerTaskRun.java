/*
 * Wraps one task run for display in the explorer, holding a title built once in the constructor, a
 * selection flag and an icon set afterwards. copy makes a separate wrapper that shares the same
 * run descriptor and icon.
 */
package nl.ixvodex.fews.gui.explorer;

import java.text.SimpleDateFormat;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IconProvider;

public class ExplorerTaskRun implements IconProvider {
    /**
     * Class helper for this type.
     */
    public static final Clasz<ExplorerTaskRun> clasz = Clasz.get(ExplorerTaskRun.class);

    private boolean selected = false;                 // is selected
    private String name = "task run ?";               // name to be shown
    private Icon icon = null;                         // icon of workflow 
    private TaskRunDescriptor taskRunDescriptor = null;

    /**
     * Used only by copy, which sets every field itself.
     */
    private ExplorerTaskRun() {
    }

    ExplorerTaskRun(TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor workflowDescriptor, SimpleDateFormat dateFormat) {
        // workflowDescriptor may be null; the workflow name is then left empty.
        Arguments.require.notNull(taskRunDescriptor).notNull(dateFormat);

        this.taskRunDescriptor = taskRunDescriptor;        
        String taskId = this.taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        name = dateFormat.format(taskRunDescriptor.getTime0()) + " " + taskId;
        String workflowName = "";
        if (workflowDescriptor!=null&&workflowDescriptor.getName()!=null)
            workflowName = workflowDescriptor.getName();
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = this.taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
        String whatIfScenario = "";
        // NONE is compared by identity; otherwise the scenario name is used, falling back to its
        // user-defined id when the name is null or empty.
        if (whatIfScenarioDescriptor!=WhatIfScenarioDescriptor.NONE) {
            String name = whatIfScenarioDescriptor.getName();
            if (name!=null&&!name.isEmpty())
                whatIfScenario = name;
            else
                whatIfScenario = whatIfScenarioDescriptor.getUserDefinedId();
        }
        String description = taskRunDescriptor.getTaskDescriptor().getDescription();
        // Fields are joined by two spaces: time0, workflow name, what-if scenario, description and
        // scheduled dispatch time, both times formatted with the same dateFormat.
        name = dateFormat.format(taskRunDescriptor.getTime0()) + "  " + workflowName + "  " + whatIfScenario + "  " + description + "  " + dateFormat.format(taskRunDescriptor.getScheduledDispatchTime());
    }

    public String getTitle() {
        return name;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return name;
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

    /**
     * Shallow copy: the new wrapper has its own selected flag, but the name, icon and run
     * descriptor are the same objects.
     */
    public ExplorerTaskRun copy() {
        ExplorerTaskRun e = new ExplorerTaskRun();
        e.selected = selected;
        e.name = name;
        e.icon = icon;
        e.taskRunDescriptor = taskRunDescriptor;
        return e;
    }
}
