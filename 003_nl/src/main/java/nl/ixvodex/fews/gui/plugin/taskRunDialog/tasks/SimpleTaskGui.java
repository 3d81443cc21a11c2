/*
 * Represents one configured simple task in the task run dialog. It turns the start and end times
 * entered on its page into task properties and dispatches a single workflow run. The constructor
 * checks that the workflow id exists, then builds the tree node and the page. setTaskProperties
 * must be called before run(), because run() writes into that object without creating it. A
 * successful dispatch stores the returned descriptor for getTaskDescriptor.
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
    private TaskProperties taskProperties;

    /**
     * Used only by the public constructor, which passes the model name, a null internal id and
     * normal priority to Task.
     */
    private SimpleTaskGui(String name, Object internalId, Priority priority) {
        super(name, internalId, priority);
    }

    /**
     * Validation runs before any field is set, so a model whose workflow id is unknown throws
     * before a page or tree node exists.
     */
    public SimpleTaskGui(TaskRunDialogSimpleTaskComplexType model) throws Exception {
        this(model.getName(), null, Priority.NORMAL);
        TaskGuiFactory.validateTaskConfiguration(model);
        this.model = model;
        this.taskTreeNode = TaskGuiFactory.createTaskNode(model);
        this.taskPage = new SimpleTaskPage(this);
        this.taskPage.setModel(this.model);
    }

    public void run() throws Exception {
        if (taskPage.getStartTime() == null) throw new Exception("Start time is missing");
        if (taskPage.getEndTime() == null) throw new Exception("End time is missing");
        // Equal start and end times pass this check; only an end strictly before the start is
        // rejected.
        if (taskPage.getEndTime().getTime() < taskPage.getStartTime().getTime())
            throw new Exception("End time before start time");

        // The run is a single task at the end time, with a cold state offset of start minus end; a
        // start at 10:00 and an end at 12:00 give an offset of -7,200,000 ms.
        long time = taskPage.getEndTime().getTime();
        taskProperties.setTaskType(new SingleTask(new Date(time)));
        ColdStateSelection coldStateSelection = new ColdStateSelection(null, taskPage.getStartTime().getTime() - time, true);
        taskProperties.setStateSelection(coldStateSelection);

        // If the initialization wait returns false, run() ends quietly and nothing is dispatched,
        // so the previous task descriptor stays.
        if (!FewsUtils.waitForInitializationWithProgressBar(TaskRunDialogFewsExplorerPlugin.getEnvironment(), WindowUtils.findTopWindow(), true, false))//wait until initialization step end
            return;

        if (taskPage.enableLocationSelection()) {
            Locations ls = ((FewsExplorerEnvironment) TaskRunDialogFewsExplorerPlugin.getEnvironment()).getSelection().getLocations();
            // An identity check against Location.NONE; when it matches, the run is skipped with an
            // info log and no exception.
            if (ls == Location.NONE) {
                log.info("There are no locations selected, the task run will not start");
                return;
            }

            // Copies the selected location ids in selection order into the properties.
            String[] ids = new String[ls.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ls.get(i).getId();
            }
            taskProperties.setLocationSelection(ids);
        }

        FewsEnvironment environment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
        // OC clients attach the module runs of task runs that this session created locally; other
        // clients pass the page's make-forecast-current choice instead.
        if (environment.getClientType() == ClientType.OC) {
            Runs runs = environment.getDataStore().getRuns();
            TaskRunDescriptor[] taskRunDescriptors = runs.getTaskRunDescriptors().getCreatedLocalByOcSession(environment.getSession());
            ModuleRunDescriptor[] moduleRunDescriptors = runs.getModuleRunDescriptors().getTaskRunChildren(taskRunDescriptors);
            taskProperties.setActiveModuleRuns(moduleRunDescriptors);
        } else {
            taskProperties.setMakeForecastCurrent(taskPage.isMakeForecastCurrent());
        }

        // Dispatches through the environment's dispatcher, not the one held by setTaskDispatcher,
        // and keeps the returned descriptor.
        taskDescriptor = TaskRunDialogFewsExplorerPlugin.getEnvironment().getTaskDispatcher().dispatch(taskProperties, null, environment.getRegionConfig());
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


    /**
     * Only the Run action is offered; both extra action buttons are unused, disabled, have no text
     * and do nothing.
     */
    public boolean closeOnRun() {
        return true;
    }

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
     * Always null, so getTime0 and getDispatchTime always return Long.MIN_VALUE.
     */
    public TaskRunDescriptor getTaskRunDescriptor() {
        return null;
    }

    public void setTaskDispatcher(TaskDispatcher dispatcher) {
        taskDispatcher = dispatcher;
    }

    public TaskDispatcher getTaskDispatcher() {
        return taskDispatcher;
    }

    public long getTime0() {
        TaskRunDescriptor descriptor = getTaskRunDescriptor();
        return descriptor == null ? Long.MIN_VALUE : descriptor.getTime0();
    }

    public long getDispatchTime() {
        TaskRunDescriptor descriptor = getTaskRunDescriptor();
        return descriptor == null ? Long.MIN_VALUE : descriptor.getScheduledDispatchTime();
    }

    public boolean isRunning() {
        return false;

    }

    /**
     * Must be set before run(), which fills in task type, state selection, locations and
     * client-specific fields on this object.
     */
    public void setTaskProperties(TaskProperties taskProperties) {
        this.taskProperties = taskProperties;
    }

    /**
     * Resource keys for labels, not display text.
     */
    public String getTextPropertyRun() {
        return "taskRun.run";
    }

    public Icon getIconRun() {
        return IconUtils.getIcon(TaskRunDialog.class, "icons", "task_start.png");
    }

    public String toString() {
        return this.model.getName();
    }

    public String getTaskTitleProperty() {
        return "taskRun.title";
    }

    /**
     * Tooltips reuse the text keys, so both action tooltips are null and the run tooltip is
     * "taskRun.run".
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
