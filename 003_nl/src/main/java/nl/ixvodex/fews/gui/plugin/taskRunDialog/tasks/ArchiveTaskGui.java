/*
 * Runs an archive export or import from the task-run dialog by building task properties from the
 * selections on its ArchiveTaskPage and handing them to the environment's task dispatcher. The
 * constructor fixes the configuration model, the tree node and the page. run reads the page state
 * at the moment it is called. Most TaskGui queries forward to the page, with null or false
 * fallbacks when no page is set. The two action buttons map to the page's save-to-file and
 * select-import-files operations.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.io.File;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.castor.ImportArchiveRunComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogArchiveTaskComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskPage;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.ArchiveTaskType;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.scheduler.Priority;
import nl.ixvodex.fews.system.scheduler.Task;

public class ArchiveTaskGui extends Task implements TaskGui {

    private TaskRunDialogArchiveTaskComplexType model;
    private ArchiveTaskPage taskPage;
    private MutableTreeNode taskTreeNode;

    /**
     * Delegates to the private constructor with the configured name as task id, a null source and
     * normal priority. It then prepares the model before building the tree node and the page from
     * it.
     */
    public ArchiveTaskGui(TaskRunDialogArchiveTaskComplexType model) throws Exception {
        this(model.getName(), null, Priority.NORMAL);
        ImportArchiveRunComplexType importArchiveRun =
            model.getArchiveRun().getArchiveRunComplexTypeChoice().getImportArchiveRun();
        // Validation is skipped on this branch because the workflow id has just been cleared. A
        // missing import run or archive type falls through to
        // TaskGuiFactory.validateTaskConfiguration, as does every other configuration.
        if (importArchiveRun != null && importArchiveRun.getArchiveType() != null && importArchiveRun.getArchiveType().getType() == 3) {
            // this import archive type runs without a workflow
            model.setWorkflowId(null);
        }
        else TaskGuiFactory.validateTaskConfiguration(model);
        this.model = model;
        taskTreeNode = TaskGuiFactory.createTaskNode(model);
        taskPage = new ArchiveTaskPage(this);
        taskPage.setModel(model);
    }


    /**
     * Builds a single task stamped with the virtual clock's current time, not made current, and
     * described by the page's text. A task that is neither export nor import is dispatched with
     * only these properties.
     */
    public void run() throws Exception {
        final Date currentTime = new Date(VirtualTime.currentTimeMillis());
        TaskProperties taskProperties = new TaskProperties(model.getWorkflowId());
        taskProperties.setTaskType(new SingleTask(currentTime));
        taskProperties.setMakeForecastCurrent(false);
        taskProperties.setDescription(taskPage.getDescription());
        boolean isTaskEmpty = false;
        // For export, the task counts as empty when no forecast runs are selected. The single-file
        // flag and export folder are set either way.
        if (isExportTask()) {
            ForecastTaskRun[] forecastRuns = taskPage.getSelectedForecastRuns();
            if (forecastRuns != null)
                taskProperties.setArchiveTaskRunIds(ForecastTaskRun.getTaskRunIds(forecastRuns), ArchiveTaskType.EXPORT);
            taskProperties.setExportToSingleFile(taskPage.singleFile());
            taskProperties.setExportArchiveFolder(taskPage.getExportDirectory());
            isTaskEmpty = forecastRuns == null || forecastRuns.length == 0;
        } else if (isImportTask()) {
            Object[] archiveItems = taskPage.getSelectedImportFiles();
            // With no files chosen, an import first runs the save-to-file action when the page
            // allows it, then reads the selection again.
            if ((archiveItems == null || archiveItems.length == 0) && taskPage.isSaveToFileEnabled()) {
                taskPage.onButtonSaveToFile();
                archiveItems = taskPage.getSelectedImportFiles();
            }
            isTaskEmpty = archiveItems == null || archiveItems.length == 0;
            if (!isTaskEmpty && archiveItems != null) {
                taskProperties.setImportArchiveFiles((File[]) ((File[])archiveItems));
            }
        }

        // An empty export or import is dropped without notice: nothing is dispatched and no error
        // is raised.
        if (!isTaskEmpty) {
            final TaskDispatcher taskDispatcher =
                TaskRunDialogFewsExplorerPlugin.getEnvironment().getTaskDispatcher();
            taskDispatcher.dispatch(taskProperties, null);
        }
    }


    private ArchiveTaskGui(String taskId, Object source, Priority priority) {
        super(taskId, source, priority);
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

    public boolean closeOnRun() {
        return false;
    }

    public boolean isAction1Enabled() {
        if (taskPage != null) return taskPage.isSaveToFileEnabled();
        return false;
    }

    public boolean isAction1Used() {
        if (taskPage != null) return taskPage.isSaveToFileUsed(); 
        return false;
    }

    public boolean isAction2Enabled() {
        if (taskPage != null) return taskPage.isSelectImportFilesEnabled();
        return false;
    }

    public boolean isAction2Used() {
        if (taskPage != null) return taskPage.isSelectImportFilesUsed();
        return false;
    }

    public boolean isActionRunUsed() {
        if (taskPage != null) return taskPage.isRunUsed();
        return false;
    }
    
    public String getTextPropertyAction1() {
        if (taskPage != null) return taskPage.getTextPropertySaveToFile();
        return null;
    }

    public String getTextPropertyAction2() {
        if (taskPage != null) return taskPage.getTextPropertySelectImportFiles();
        return null;
    }
    
    public String getTooltipPropertyAction1() {
        if (taskPage != null) return taskPage.getTooltipPropertySaveToFile();
        return null;
    }    
    
    public String getTooltipPropertyAction2() {
        if (taskPage != null) return taskPage.getTooltipPropertySelectImportFiles();
        return null;
    }    

    public void onActionButton1() throws Exception {
        if (taskPage != null) taskPage.onButtonSaveToFile();
    }

    /**
     * Selecting import files also starts run at once, so the import is dispatched straight away
     * when the selection is not empty.
     */
    public void onActionButton2() throws Exception {
        if (taskPage != null) {
            taskPage.onButtonSelectImportFiles();
            run();
        }
        
    }

    public TaskDescriptor getTaskDescriptor() {
        return null;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return null;
    }

    /**
     * Returns a message key, not text. Export tasks use the generic task-run title; imports pick
     * between two keys depending on whether the page is stand-alone.
     */
    public String getTaskTitleProperty() {
        if (isExportTask()) return "taskRun.title";
        ArchiveTaskPage archiveTaskPage = (ArchiveTaskPage) getPage();
        if (archiveTaskPage.isStandAlone()) return "ArchiveTaskGui.queryAndDownload.title";
        return "ArchiveTaskGui.query.title";
    }

    /**
     * Neither a dispatch time nor a T0 is tracked for this task, so Long.MIN_VALUE is returned for
     * both.
     */
    public long getDispatchTime() {
        return Long.MIN_VALUE;
    }

    public long getTime0() {
        return Long.MIN_VALUE;
    }

    public boolean isRunning() {
        return false;
    }

    /**
     * Ignored, because run builds fresh task properties each time.
     */
    public void setTaskProperties(TaskProperties currentTaskProperties) {
    }

    @Override
    public String getTextPropertyRun() {
        // Without a page, both the run text and the run tooltip fall back to the same key,
        // taskRun.run.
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

    public String toString() {
        return model.getName();
    }


    /**
     * An archive run is an import or an export depending on which branch of its configuration
     * choice is non-null; run tests export first.
     */
    private boolean isImportTask() {
        return model.getArchiveRun().getArchiveRunComplexTypeChoice().getImportArchiveRun() != null;
    }

    private boolean isExportTask() {
        return model.getArchiveRun().getArchiveRunComplexTypeChoice().getExportArchiveRun() != null;
    }

}
