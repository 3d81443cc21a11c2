/*
 * Drives an archive export or import task in the task run dialog. It holds the dialog model, a
 * tree node and an ArchiveTaskPage that collects the user's choices, and turns those choices into
 * TaskProperties for the task dispatcher. The constructor validates the model, builds the node and
 * the page, and hands the model to the page; run then reads the page's current selections. Action,
 * label and icon queries are forwarded to the page, with fixed fallbacks when there is no page.
 * Whether the task exports or imports depends only on which archive-run choice the model carries.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.io.File;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.castor.ImportArchiveRunComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogArchiveTaskComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskPage;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.plugin.archive.ArchiveTaskType;
import nl.ixvodex.fews.system.scheduler.Priority;
import nl.ixvodex.fews.system.scheduler.Task;

public class ArchiveTaskGui extends Task implements TaskGui {

    private TaskRunDialogArchiveTaskComplexType model;
    private ArchiveTaskPage taskPage;
    private MutableTreeNode taskTreeNode;

    /**
     * Calls the private Task constructor with the model name as task id, no source and normal
     * priority. For an import run whose archive type value is 3, the workflow id is cleared and
     * validation is skipped. Every other configuration goes through
     * TaskGuiFactory.validateTaskConfiguration, which may throw.
     */
    public ArchiveTaskGui(TaskRunDialogArchiveTaskComplexType model) throws Exception {
        this(model.getName(), null, Priority.NORMAL);
        ImportArchiveRunComplexType importArchiveRun = model.getArchiveRun().getArchiveRunComplexTypeChoice().getImportArchiveRun();
        if (importArchiveRun != null && importArchiveRun.getArchiveType() != null && importArchiveRun.getArchiveType().getType() == 3) {
            // workflow not needed for this archive type
            model.setWorkflowId(null);
        } else {
            TaskGuiFactory.validateTaskConfiguration(model);
        }

        this.model = model;
        taskTreeNode = TaskGuiFactory.createTaskNode(model);
        // The page receives this object and then the model; run and every forwarding method below
        // depend on this page.
        taskPage = new ArchiveTaskPage(this);
        taskPage.setModel(model);
    }

    @Override
    public void run() throws Exception {
        // Builds properties for one single run at the current time under the model's workflow id,
        // without making the forecast current, and with the page's description.
        Date currentTime = new Date();

        // setup task properties
        TaskProperties taskProperties = new TaskProperties(model.getWorkflowId());
        taskProperties.setTaskType(new SingleTask(currentTime));
        taskProperties.setMakeForecastCurrent(false);
        taskProperties.setDescription(taskPage.getDescription());
        boolean isTaskEmpty = false;

        // An export passes the selected forecast run ids, the single-file flag and the export
        // folder. With no ids selected, the task counts as empty.
        if (isExportTask()) {
            taskProperties.setArchiveTaskRunIds(taskPage.getSelectedForcastRunIds(), ArchiveTaskType.EXPORT);
            taskProperties.setExportToSingleFile(taskPage.singleFile());
            taskProperties.setExportArchiveFolder(taskPage.getExportDirectory());
            isTaskEmpty = taskPage.getSelectedForcastRunIds() == null || taskPage.getSelectedForcastRunIds().length == 0;
        } else if (isImportTask()) {
            Object[] archiveItems = taskPage.getSelectedImportFiles();
            // When no import files are chosen but save-to-file is enabled, the save action runs
            // first and the selection is read again afterwards.
            if ((archiveItems == null || archiveItems.length == 0) && taskPage.isSaveToFileEnabled()) {
                taskPage.onButtonSaveToFile();
                archiveItems = taskPage.getSelectedImportFiles();
            }
            isTaskEmpty = archiveItems == null || archiveItems.length == 0;
            // Files are attached only when the selection is a File array. Any other non-empty
            // array leaves the import files unset, but the task still counts as non-empty.
            if (!isTaskEmpty && archiveItems instanceof File[]) {
                taskProperties.setImportArchiveFiles((File[]) archiveItems);
            }
        }

        // dispatch task
        if (!isTaskEmpty) {
            // Reached only for non-empty tasks. A model that is neither an import nor an export
            // keeps isTaskEmpty false and is dispatched with only the base properties.
            TaskDispatcher taskDispatcher = TaskRunDialogFewsExplorerPlugin.getEnvironment().getTaskDispatcher();
            taskDispatcher.dispatch(taskProperties);
        }
    }

    private ArchiveTaskGui(String taskId, Object source, Priority priority) {
        super(taskId, source, priority);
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
        return false;
    }

    @Override
    public boolean isAction1Enabled() {
        // Action 1 is the page's save-to-file action and action 2 its import-file selection. Each
        // of these queries returns false or null when there is no page.
        if (taskPage != null) {
            return taskPage.isSaveToFileEnabled();
        }
        return false;
    }

    @Override
    public boolean isAction1Used() {
        if (taskPage != null) {
            return taskPage.isSaveToFileUsed();
        }
        return false;
    }

    @Override
    public boolean isAction2Enabled() {
        if (taskPage != null) {
            return taskPage.isSelectImportFilesEnabled();
        }
        return false;
    }

    @Override
    public boolean isAction2Used() {
        if (taskPage != null) {
            return taskPage.isSelectImportFilesUsed();
        }
        return false;
    }

    @Override
    public boolean isActionRunUsed() {
        if (taskPage != null) {
            return taskPage.isRunUsed();
        }
        return false;
    }

    @Override
    public String getTextPropertyAction1() {
        if (taskPage != null) {
            return taskPage.getTextPropertySaveToFile();
        }
        return null;
    }

    @Override
    public String getTextPropertyAction2() {
        if (taskPage != null) {
            return taskPage.getTextPropertySelectImportFiles();
        }
        return null;
    }

    @Override
    public String getTooltipPropertyAction1() {
        if (taskPage != null) {
            return taskPage.getTooltipPropertySaveToFile();
        }
        return null;
    }

    @Override
    public String getTooltipPropertyAction2() {
        if (taskPage != null) {
            return taskPage.getTooltipPropertySelectImportFiles();
        }
        return null;
    }

    @Override
    public void onActionButton1() throws Exception {
        if (taskPage != null)
            taskPage.onButtonSaveToFile();
    }

    @Override
    public void onActionButton2() throws Exception {
        // Selecting import files is followed directly by run, so choosing files also dispatches
        // the task.
        if (taskPage != null) {
            taskPage.onButtonSelectImportFiles();
            run();
        }
    }


    /**
     * No descriptor, dispatch time, T0 or running state is kept for this task, so these methods
     * return null, Long.MIN_VALUE or false.
     */
    public TaskDescriptor getTaskDescriptor() {
        return null;
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptor() {
        return null;
    }

    @Override
    public String getTaskTitleProperty() {
        // Returns a message key. Export tasks use the generic task run title; import tasks get the
        // query-and-download title when the page is stand-alone and the query title otherwise.
        if (isExportTask()) {
            return "taskRun.title";
        } else {
            ArchiveTaskPage archiveTaskPage = (ArchiveTaskPage) getPage();
            if (archiveTaskPage.isStandAlone()) {
                return "ArchiveTaskGui.queryAndDownload.title";
            } else {
                return "ArchiveTaskGui.query.title";
            }
        }
    }

    @Override
    public long getDispatchTime() {
        return Long.MIN_VALUE;
    }

    @Override
    public long getTime0() {
        return Long.MIN_VALUE;
    }

    @Override
    public boolean isRunning() {
        return false;
    }


    @Override
    public void setTaskProperties(TaskProperties currentTaskProperties) {
    }

    @Override
    public String getTextPropertyRun() {
        // Without a page, the same message key serves as both the run button text and its tooltip.
        if (taskPage != null) {
            return taskPage.getTextPropertyRun();
        }
        return "taskRun.run";
    }

    @Override
    public String getTooltipPropertyRun() {
        if (taskPage != null) {
            return taskPage.getTooltipPropertyRun();
        }
        return "taskRun.run";
    }

    @Override
    public Icon getIconRun() {
        if (taskPage != null) {
            return taskPage.getIconRun();
        }
        return null;
    }

    @Override
    public String toString() {
        return model.getName();
    }

    private boolean isImportTask() {
        // Import and export are told apart only by which archive-run choice is non-null.
        return model.getArchiveRun().getArchiveRunComplexTypeChoice().getImportArchiveRun() != null;
    }

    private boolean isExportTask() {
        return model.getArchiveRun().getArchiveRunComplexTypeChoice().getExportArchiveRun() != null;
    }
}
