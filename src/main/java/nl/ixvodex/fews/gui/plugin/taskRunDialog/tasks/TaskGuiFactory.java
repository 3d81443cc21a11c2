/*
 * Turns task choice elements from the task run dialog configuration into task GUIs and tree nodes,
 * and checks that a task's workflow exists. createTaskGui builds a SimpleTaskGui, OperatorTaskGui
 * or ArchiveTaskGui from whichever task is set on the choice item. validateTaskConfiguration looks
 * the task's workflow id up in the default region's workflow descriptors, which it reaches through
 * the plugin's environment.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoiceItem;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;

public class TaskGuiFactory {

	public static TaskGui createTaskGui(TaskRunDialogTaskGroupComplexTypeChoiceItem taskChoiceElement) throws Exception {
		TaskGui taskGui = null;

		// The three checks run in sequence, so if more than one task is set, the later one
		// overwrites: an archive task takes precedence over an operator task, and an operator task
		// over a simple task.
		if (taskChoiceElement.getSimpleTask() != null) {
			taskGui = new SimpleTaskGui(taskChoiceElement.getSimpleTask());
		}
		if (taskChoiceElement.getOperatorTask() != null) {
			taskGui = new OperatorTaskGui(taskChoiceElement.getOperatorTask());
		}
		if (taskChoiceElement.getArchiveTask() != null) {
			taskGui = new ArchiveTaskGui(taskChoiceElement.getArchiveTask());
		}

		// A choice item with none of the three tasks set ends here with an exception rather than a
		// null return.
		if (taskGui == null) {
			throw new Exception("Unsupported task element type found: " + taskChoiceElement);
		}

		return taskGui;
	}

	public static MutableTreeNode createTaskNode(TaskRunDialogTaskComplexType taskElement) {
		// The node's user object is the task name, so the tree displays that name as the node
		// label.
		MutableTreeNode taskGroupTreeNode = new DefaultMutableTreeNode(taskElement.getName());
		return taskGroupTreeNode;
	}

	public static void validateTaskConfiguration(TaskRunDialogTaskComplexType taskElement) throws Exception {
		RegionConfig regionConfig = TaskRunDialogFewsExplorerPlugin.getEnvironment().getDataStore().getConfig().getDefaultRegionConfig();
		WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
		String workflowId = taskElement.getWorkflowId();
		// A workflow id that has no descriptor in the default region config fails validation with
		// an exception.
		if (workflowDescriptors.get(workflowId) == null) {
			throw new Exception("Workflow Id does not exist:   " + workflowId);
		}
	}
}
