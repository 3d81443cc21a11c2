/*
 * Runs a workflow over a user-chosen start and end time for a task-run dialog entry. The caller
 * must supply TaskProperties through setTaskProperties before run, which fills in the run time,
 * cold-state span, optional location selection and forecast settings, then dispatches them and
 * keeps the returned TaskDescriptor. getTaskRunDescriptor returns null here, so time zero and
 * dispatch time report Long.MIN_VALUE and isRunning reports false.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.util.Date;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.castor.TaskRunDialogSimpleTaskComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskPage;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.scheduler.Priority;
import nl.ixvodex.fews.system.scheduler.Task;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.WindowUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SimpleTaskGui extends Task implements TaskGui {
	private static final Logger log = LogManager.getLogger();
	private TaskRunDialogSimpleTaskComplexType model;
	private SimpleTaskPage taskPage;
	private MutableTreeNode taskTreeNode;
	private TaskDispatcher taskDispatcher;
    private TaskDescriptor taskDescriptor;
	/**
	 * Injected by setTaskProperties and changed in place by each run.
	 */
	private TaskProperties taskProperties;

	private SimpleTaskGui(String name, Object owner, Priority priority) {
		super(name, owner, priority);
	}

	public SimpleTaskGui(TaskRunDialogSimpleTaskComplexType model) throws Exception {
		this(model.getName(), null, Priority.NORMAL);
		// Validation precedes setting any field, so an invalid model throws before a page or tree
		// node exists.
		TaskGuiFactory.validateTaskConfiguration(model);
		this.model = model;
		this.taskTreeNode = TaskGuiFactory.createTaskNode(model);
		taskPage = new SimpleTaskPage(this);
		taskPage.setModel(this.model);
	}

	public void run() throws Exception {
		// Both times must be set and the end may not precede the start; equal times pass.
		if (taskPage.getStartTime() == null) {
			throw new Exception("Start time is missing");
		}
		if (taskPage.getEndTime() == null) {
			throw new Exception("End time is missing");
		}
 		if (taskPage.getEndTime().getTime()< taskPage.getStartTime().getTime()) {
			throw new Exception("End time before start time");
		}
		// Time zero is the end time, and the cold-state span is the start offset relative to it,
		// zero or negative. E.g. start 10:00 and end 16:00 give an offset of -21,600,000 ms.
		long time0 = taskPage.getEndTime().getTime();
		taskProperties.setTaskType(new SingleTask(new Date(time0)));
		ColdStateSelection taskTimeSpan = new ColdStateSelection(null, taskPage.getStartTime().getTime()-time0, true);

		taskProperties.setStateSelection(taskTimeSpan);

		// If initialization does not finish, the call returns false and run stops without
		// dispatching, leaving taskDescriptor at its earlier value.
		if (!FewsUtils.waitForInitializationWithProgressBar(TaskRunDialogFewsExplorerPlugin.getEnvironment(), WindowUtils.findTopWindow(), true, false)) return;
		
		// With location selection enabled the environment must be a FewsExplorerEnvironment; an
		// empty selection, signalled by Location.NONE, is logged and stops before dispatch,
		// otherwise the selected ids are passed in selection order.
		if (taskPage.enableLocationSelection()) {
			FewsEnvironment fewsEnvironment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
			Locations selectedLocations = ((FewsExplorerEnvironment)fewsEnvironment).getSelection().getLocations();
			if(selectedLocations == Location.NONE) {
				log.info("There are no locations selected, the task run will not start");
				return;
			}
			String[] locationIds = new String[selectedLocations.size()];
			for (int i = 0; i < locationIds.length; i++ ) locationIds[i] = selectedLocations.get(i).getId();
			taskProperties.setLocationSelection(locationIds);
		}

		FewsEnvironment fewsEnv = TaskRunDialogFewsExplorerPlugin.getEnvironment();
		// An OC client passes the module runs of task runs this session created locally as active
		// runs; other clients use the page's make-forecast-current choice.
		if (fewsEnv.getClientType() == ClientType.OC) {
			Runs runs = fewsEnv.getDataStore().getRuns();
			TaskRunDescriptor[]  taskRunDescriptors = runs.getTaskRunDescriptors().getCreatedLocalByOcSession(fewsEnv.getSession());
			ModuleRunDescriptor[] moduleRunDescriptor =	runs.getModuleRunDescriptors().getTaskRunChildren(taskRunDescriptors);
			taskProperties.setActiveModuleRuns(moduleRunDescriptor);
		} else {
			taskProperties.setMakeForecastCurrent(taskPage.isMakeForecastCurrent());
		}

		taskDescriptor = TaskRunDialogFewsExplorerPlugin.getEnvironment().getTaskDispatcher().dispatch(taskProperties, null, fewsEnv.getRegionConfig());

	}

	public TaskRunDialogTaskComplexType getModel() {
		return model;
	}

	public MutableTreeNode getTreeNode() {
		return taskTreeNode;
	}

	public TaskPage getPage() {
		return taskPage;
	}

	// Properties of the dialog when this entry is selected
	public boolean isAction1Enabled() {
		return false;
	}

	public boolean isAction1Used() {
		return false;
	}

	public boolean isAction2Enabled() {
		return false;
	}

	public boolean isAction2Used() {
		return false;
	}

	/**
	 * Run is the only button used; actions 1 and 2 are neither used nor enabled.
	 */
	public boolean isActionRunUsed() {
		return true;
	}

	public String getTextPropertyAction1() {
		return null;
	}

	public String getTextPropertyAction2() {
		return null;
	}

	public void onActionButton1() {
	}

	public void onActionButton2() {
	}

	public TaskDescriptor getTaskDescriptor() {
		return taskDescriptor;
	}

	/**
	 * No run lookup is done for this entry, so the time getters below always take their
	 * Long.MIN_VALUE branch.
	 */
	public TaskRunDescriptor getTaskRunDescriptor() {
		return null;
	}

	public void setTaskDispatcher(TaskDispatcher taskDispatcher) {
		this.taskDispatcher = taskDispatcher;
	}

	public TaskDispatcher getTaskDispatcher() {
		return taskDispatcher;
	}

	public long getTime0() {
		TaskRunDescriptor descriptor = getTaskRunDescriptor();
		if (descriptor == null) {
			return Long.MIN_VALUE;
		} else {
			return descriptor.getTime0();
		}
	}

	public long getDispatchTime() {
		TaskRunDescriptor descriptor = getTaskRunDescriptor();
		if (descriptor == null) {
			return Long.MIN_VALUE;
		} else {
			return descriptor.getScheduledDispatchTime();
		}
	}

	public boolean closeOnRun() {
		return true;
	}

	public boolean isRunning() {
		return false;
	}

	public void setTaskProperties(TaskProperties taskProperties) {
		this.taskProperties = taskProperties;
	}

	public String getTextPropertyRun() {
		return "taskRun.run";
	}

	public Icon getIconRun() {
		return IconUtils.getIcon(TaskRunDialog.class, "icons", "task_start.png");
	}

	@Override
	public String toString() {
		return model.getName();
	}

	public String getTaskTitleProperty() {
		return "taskRun.title";
	}

	/**
	 * Tooltips reuse the label keys, so both action tooltips are null.
	 */
	public String getTooltipPropertyAction1() {
		return getTextPropertyAction1();
	}

	public String getTooltipPropertyAction2() {
		return getTextPropertyAction2();
	}

	public String getTooltipPropertyRun() {
		return getTextPropertyRun();
	}
}
