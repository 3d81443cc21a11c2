/*
 * Represents one task run as an entry in an explorer list. The package-private constructor builds
 * a one-line title from the run's descriptor, its workflow and its what-if scenario. The icon and
 * selected flag are plain mutable state that callers set. copy() duplicates that state without
 * building the title again.
 */
package nl.ixvodex.fews.gui.explorer;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IconProvider;

public class ExplorerTaskRun implements IconProvider {

    public static final Clasz<ExplorerTaskRun> clasz = Clasz.get(ExplorerTaskRun.class);
    private boolean selected = false;
    private String name = "task run ?";
    private Icon icon = null;
    private TaskRunDescriptor taskRunDescriptor = null;

    /**
     * Used only by copy(), which sets every field itself, so no title is computed here.
     */
    private ExplorerTaskRun(){
    }

    /**
     * The task run descriptor and the format must not be null. The workflow descriptor may be
     * null, which leaves the workflow part of the title empty.
     */
    ExplorerTaskRun(TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor descriptor, SimpleDateFormat format){
        Arguments.require.notNull(taskRunDescriptor).notNull(format);
        this.taskRunDescriptor = taskRunDescriptor;
        String workflowId = this.taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        this.name = format.format(new Date(taskRunDescriptor.getTime0())) + " " + workflowId;

        String workflowName = "";
        if ( descriptor!=null && descriptor.getName()!=null ){
            workflowName = descriptor.getName();
        }

        WhatIfScenarioDescriptor whatIfScenarioDescriptor = this.taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
        String whatIfName = "";
        // Compared by identity with the NONE constant. For a real scenario the display name is
        // used, and the user-defined id is used instead when the name is null or empty.
        if ( whatIfScenarioDescriptor!=WhatIfScenarioDescriptor.NONE ){
            String name = whatIfScenarioDescriptor.getName();
            if ( name==null||name.isEmpty() ){
                whatIfName = whatIfScenarioDescriptor.getUserDefinedId();
            }
            else{
                whatIfName = name;
            }
        }

        String description = taskRunDescriptor.getTaskDescriptor().getDescription();

        // The title joins five parts with two spaces each: run time0, workflow name, what-if name,
        // task description and scheduled dispatch time. With no scenario the what-if part is
        // empty, so two separators meet, e.g. "t0  Import    Manual run  t1".
        this.name = format.format(new Date(taskRunDescriptor.getTime0())) + "  " + workflowName + "  " + whatIfName + "  " + description + "  " + format.format( new Date(taskRunDescriptor.getScheduledDispatchTime()));
    }

    public String getTitle() {
        return name;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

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
     * Shallow copy: the new entry shares the same descriptor and icon objects and takes over the
     * current title and selection state.
     */
    public ExplorerTaskRun copy() {
        ExplorerTaskRun run = new ExplorerTaskRun();
        run.selected = selected;
        run.name = name;
        run.icon = icon;
        run.taskRunDescriptor = taskRunDescriptor;
        return run;
    }
}
