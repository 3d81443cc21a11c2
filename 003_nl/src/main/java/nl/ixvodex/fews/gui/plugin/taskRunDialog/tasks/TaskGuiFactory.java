/*
 * Builds task dialog entries from configuration items and holds the shared helpers their
 * constructors use. These helpers create a tree node labelled with the task name and check that
 * the task's workflow id exists in the region config.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoiceItem;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.swing.SmallMutableTreeNode;

public class TaskGuiFactory {
    /**
     * The checks run in order with no early return. If both a simple and an operator task are set,
     * the operator task wins. An archive task always throws a configuration error, even when
     * another kind is also set. An item with none of these throws an exception that names it.
     */
    public static TaskGui createTaskGui(TaskRunDialogTaskGroupComplexTypeChoiceItem taskTypeItem, ConfigFile configFile) throws Exception {
        TaskGui taskGui = null;

        if (taskTypeItem.getSimpleTask() != null) {
            taskGui = new SimpleTaskGui(taskTypeItem.getSimpleTask());
        }
        if (taskTypeItem.getOperatorTask() != null) {
            taskGui = new OperatorTaskGui(taskTypeItem.getOperatorTask());
        }
        if (taskTypeItem.getArchiveTask() != null)
            throw configFile.error("Archive task no longer supported since 2017.02");

        if (taskGui == null)
            throw new Exception("Unsupported task element type found: " + taskTypeItem);
        return taskGui;
    }

    public static MutableTreeNode createTaskNode(TaskRunDialogTaskComplexType task) {
        return new SmallMutableTreeNode(task.getName());
    }

    /**
     * Looks up the workflow id in the current environment's region workflows and throws when no
     * workflow has that id. The exception text shows the id, including a null id.
     */
    public static void validateTaskConfiguration(TaskRunDialogTaskComplexType task) throws Exception {
        WorkflowDescriptors workflows = TaskRunDialogFewsExplorerPlugin.getEnvironment().getRegionConfig().getWorkflowDescriptors();
        String workflowId = task.getWorkflowId();
        if (workflows.get(workflowId) == null)
            throw new Exception("Workflow Id does not exist:   " + workflowId);
    }
}
