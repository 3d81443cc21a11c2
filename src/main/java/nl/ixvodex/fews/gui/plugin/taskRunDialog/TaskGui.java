/*
 * Declares what each task in the task run dialog must supply: its configuration model, a tree
 * node, a page, the labels, tooltips, icon and enabled or used state of its two action buttons and
 * run button, handlers for both action buttons, timing and running state, and task run data.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public interface TaskGui {
	TaskRunDialogTaskComplexType getModel();

	MutableTreeNode getTreeNode();

	TaskPage getPage();

	boolean closeOnRun();

	boolean isAction1Enabled();

	boolean isAction1Used();

	boolean isAction2Enabled();

	boolean isAction2Used();

	boolean isActionRunUsed();

	String getTextPropertyAction1();

	String getTextPropertyAction2();

	String getTextPropertyRun();

	String getTaskTitleProperty();

	String getTooltipPropertyAction1();

	String getTooltipPropertyAction2();

	String getTooltipPropertyRun();

	Icon getIconRun();

	/**
	 * Both button handlers may throw any checked exception, so the caller must catch or pass it
	 * on.
	 */
	void onActionButton1() throws Exception;

	void onActionButton2() throws Exception;

	long getDispatchTime();

	long getTime0();

	boolean isRunning();

	void setTaskProperties(TaskProperties taskProperties);

	TaskRunDescriptor getTaskRunDescriptor();
}
