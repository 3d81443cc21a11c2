/*
 * Acts as both a scheduler Task and the dialog's TaskGui for a simple task configuration. The
 * constructor validates the model, builds its tree node and creates a SimpleTaskPage bound to this
 * object. run reads the start and end times from that page and checks them. It then builds a
 * single task at the end time, with a cold state selection reaching back to the start time, and
 * dispatches it. setTaskProperties must be called before run, because run writes the task type and
 * state selection into that object. Of the dialog actions only Run is used; action buttons 1 and 2
 * are off.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.util.Date;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.castor.TaskRunDialogSimpleTaskComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskPage;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.scheduler.Priority;
import nl.ixvodex.fews.system.scheduler.Task;

public class SimpleTaskGui extends Task implements TaskGui {
	private TaskRunDialogSimpleTaskComplexType model;
	private SimpleTaskPage taskPage;
	private MutableTreeNode taskTreeNode;
	private TaskDispatcher taskDispatcher;
	private TaskDescriptor taskDescriptor;
	private TaskProperties taskProperties;
	

	/**
	 * @param taskId
	 * @param source
	 * @param priority
	 */
	private SimpleTaskGui(final String taskId, final Object source, final Priority priority) {
		// Only reached through the public constructor's this(...) call.
		super(taskId, source, priority);
	}
	

	/**
	 * @param model
	 * @throws Exception
	 */
	public SimpleTaskGui(final TaskRunDialogSimpleTaskComplexType model) throws Exception {
		// The configured name becomes the task id, with no source and normal priority; an invalid
		// model then throws out of the constructor.
		this(model.getName(), null, Priority.NORMAL);
		TaskGuiFactory.validateTaskConfiguration(model);
		this.model = model;
		this.taskTreeNode = TaskGuiFactory.createTaskNode(model);
		// The page is given this gui first and then builds its controls from the model; an
		// exception from setModel propagates to the caller.
		this.taskPage = new SimpleTaskPage(this);
		this.taskPage.setModel(this.model);
	}

	
	/**
	 * @throws Exception
	 */
	@Override
	public void run() throws Exception {

		// Checks run in order: missing start, missing end, then end before start; equal times
		// pass.
		if (taskPage.getStartTime() == null) {
			throw new Exception("Start time is missing");
		}
		
		if(taskPage.getEndTime() == null){
			throw new Exception("End time is missing");
		}
		
		if (taskPage.getEndTime().getTime() < taskPage.getStartTime().getTime()) {
			throw new Exception("End time before start time");
		}
		
		// create taskType
		long time0 = taskPage.getEndTime().getTime();
		// time0 is the end time in milliseconds, and the single task is placed at that moment.
		taskProperties.setTaskType(new SingleTask(new Date(time0)));
		
		// create stateSelection
		long historicLength = time0 - taskPage.getStartTime().getTime();
		// The span is passed negated, e.g. start 10:00 and end 16:00 give 21,600,000 ms and a
		// selection of -21,600,000 relative to time0; equal times give 0.
		ColdModuleInstanceStateSelection stateSelection = new ColdModuleInstanceStateSelection(-historicLength);
		taskProperties.setStateSelection(stateSelection);
		
		// Dispatches through the plugin environment's dispatcher, not the taskDispatcher field,
		// and keeps the returned descriptor for getTaskDescriptor.
		taskDescriptor = TaskRunDialogFewsExplorerPlugin.getEnvironment().getTaskDispatcher().dispatch(taskProperties);
	}


	@Override
	public TaskRunDialogTaskComplexType getModel() {
		return model;
	}


	@Override
	public MutableTreeNode getTreeNode() {
		return taskTreeNode;
	}


	@Override
	public TaskPage getPage() {
		return taskPage;
	}


	@Override
	public boolean closeOnRun() {
		return true;
	}


	/**
	 * @see nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui#isAction1Enabled()
	 */
	@Override
	public boolean isAction1Enabled() {
		// Both extra action buttons are disabled and unused, so their text and tooltip keys are
		// null.
		return false;
	}


	@Override
	public boolean isAction1Used() {
		return false;
	}


	@Override
	public boolean isAction2Enabled() {
		return false;
	}


	@Override
	public boolean isAction2Used() {
		return false;
	}


	@Override
	public boolean isActionRunUsed() {
		return true;
	}


	@Override
	public String getTextPropertyAction1() {
		return null;
	}


	@Override
	public String getTextPropertyAction2() {
		return null;
	}


	@Override
	public void onActionButton1() {
	}


	@Override
	public void onActionButton2() {
	}

	public TaskDescriptor getTaskDescriptor(){
		return taskDescriptor;
	}

	@Override
	public TaskRunDescriptor getTaskRunDescriptor(){
		// Always null here, so getTime0 and getDispatchTime always return Long.MIN_VALUE.
		return null;
	}
	public void setTaskDispatcher(final TaskDispatcher taskDispatcher) {
		this.taskDispatcher = taskDispatcher;
	}


	public TaskDispatcher getTaskDispatcher() {
		return taskDispatcher;
	}

	
	/**
	 * @see TaskGui#getTime0()
	 */
	@Override
	public long getTime0() {
		TaskRunDescriptor currentTaskRunDescriptor = getTaskRunDescriptor();
		if (currentTaskRunDescriptor == null) {
			// Long.MIN_VALUE stands for "no run descriptor available".
			return Long.MIN_VALUE; 
		} else {
			return currentTaskRunDescriptor.getTime0();
		}
	}

	
	/**
	 * @see TaskGui#getDispatchTime()
	 */
	@Override
	public long getDispatchTime() {
		TaskRunDescriptor currentTaskRunDescriptor = getTaskRunDescriptor();
		if (currentTaskRunDescriptor == null) {
			return Long.MIN_VALUE;
		} else {
			return currentTaskRunDescriptor.getDispatchTime();
		}
	}

	
	/**
	 * @see TaskGui#isRunning()
	 */
	@Override
	public boolean isRunning() {
		// always return false because this is a SingleTask
		return false;
	}

	
	/**
	 * @see TaskGui#setTaskProperties(TaskProperties)
	 */
	@Override
	public void setTaskProperties(TaskProperties taskProperties) {
		this.taskProperties = taskProperties;
	}

	
	/**
	 * @see TaskGui#getTextPropertyRun()
	 */
	@Override
	public String getTextPropertyRun() {
		// Returns a message key for the Run button, not display text; getTaskTitleProperty works
		// the same way.
		return "taskRun.run";
	}

	
	/**
	 * @see TaskGui#getIconRun()
	 */
	@Override
	public Icon getIconRun() {
		// Loads a new icon from the classpath on each call.
		return new ImageIcon(TaskRunDialog.class.getResource("/nl/ixvodex/fews/gui/plugin/taskRunDialog/icons/task_start.png"));
	}
	

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Matches the task id given to the scheduler, since both come from model.getName().
		return model.getName();
	}


	/**
	 * @see TaskGui#getTaskTitleProperty()
	 */
	@Override
	public String getTaskTitleProperty() {
		return "taskRun.title";
	}

	
	/**
	 * @see TaskGui#getTooltipPropertyAction1()
	 */
	@Override
	public String getTooltipPropertyAction1() {
		// Tooltips reuse the text keys, so the Run tooltip key is "taskRun.run".
		return getTextPropertyAction1();
	}

	
	/**
	 * @see TaskGui#getTooltipPropertyAction2()
	 */
	@Override
	public String getTooltipPropertyAction2() {
		return getTextPropertyAction2();
	}

	
	/**
	 * @see TaskGui#getTooltipPropertyRun()
	 */
	@Override
	public String getTooltipPropertyRun() {
		return getTextPropertyRun();
	}

}
