/*
 * Wraps one task run descriptor with an optional selection of input task run descriptors, and
 * reports the system activity descriptors of both as one array. The public constructor requires a
 * descriptor that is neither null nor NONE, so only the NONE singleton holds
 * TaskRunDescriptor.NONE. Inputs start as TaskRunDescriptorSelection.NONE and can be replaced, but
 * not by null.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.None;

public final class TaskRunSelection implements None {

    public static final TaskRunSelection NONE = new TaskRunSelection();

    private final TaskRunDescriptor taskRunDescriptor;
    private TaskRunDescriptorSelection inputTaskRunDescriptors = TaskRunDescriptorSelection.NONE;

    private TaskRunSelection() {
        this.taskRunDescriptor = TaskRunDescriptor.NONE;
    }

    public TaskRunSelection(TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNullAndNotNone(taskRunDescriptor);
        this.taskRunDescriptor = taskRunDescriptor;
    }

    public void setInputTaskRunDescriptors(TaskRunDescriptorSelection inputTaskRunDescriptors) {
        Arguments.require.notNull(inputTaskRunDescriptors);
        this.inputTaskRunDescriptors = inputTaskRunDescriptors;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    /**
     * The own run's activity descriptor comes first, followed by those of the input runs.
     */
    public SystemActivityDescriptor[] getSystemActivityDescriptors() {
        SystemActivityDescriptor[] inputTaskRunDescriptorsActivityDescriptors = inputTaskRunDescriptors.getSystemActivityDescriptors();
        return SystemActivityDescriptor.clasz.join(new SystemActivityDescriptor[]{taskRunDescriptor.getSystemActivityDescriptor()}, inputTaskRunDescriptorsActivityDescriptors);
    }

    /**
     * Identity comparison works because the private constructor is used only for the NONE
     * singleton.
     */
    public boolean isNone() {
        return this == NONE;
    }
}
