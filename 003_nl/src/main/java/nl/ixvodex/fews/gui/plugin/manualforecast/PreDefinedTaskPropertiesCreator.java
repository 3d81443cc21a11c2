/*
 * Lets the user pick an XML file of predefined task properties and turns it into an array of
 * TaskProperties for a manual forecast. The public createTaskProperties() waits for
 * initialization, shows a file chooser, unmarshals the file with Castor and walks its items in
 * order. Each item can give one single task, a batch task that repeats its tasks over a T0 period,
 * or both. The workflow and what-if set through the setters replace the keyword CurrentlySelected
 * in the file. The timeStep field drives the interval branch of batch tasks. Any failure stops the
 * whole build and yields null.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.BatchTaskComplexType;
import nl.ixvodex.fews.castor.BatchTaskComplexTypeChoice;
import nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexTypeItem;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class PreDefinedTaskPropertiesCreator {
    private static final Logger log = LogManager.getLogger();
    private final FewsEnvironment environment;
    private final DataStore dataStore;
    /**
     * Start folder of the file chooser. The instance initializer fills it with the region
     * directory, the package-private setter can replace it, and chooseXMLFile reads it on each
     * call.
     */
    private File taskPropertiesPredefinedDirectory;
    {
    	
    	// Instance initializers run before the constructor body, so the region directory is in
    	// place for every constructor.
    	taskPropertiesPredefinedDirectory = FewsInstance.getRegionDir();
    	
    	
    }
    private final JComponent component;
    private final DateFormat dateFormat;
    /**
     * Stays null until setTimeStep is called. Batch tasks with an interval read it to align start,
     * end and each next T0, so it must be set before such files are processed.
     */
    private TimeStep timeStep = null;
    /**
     * Matched case-insensitively against the workflowId and whatIfScenarioId in the file, so
     * "currentlyselected" also matches.
     */
    private static final String KEY_CURRENTLY_SELECTED = "CurrentlySelected";
    /**
     * Both start as NONE. Only their current values are read, when a file is turned into tasks, so
     * calling the setters after that has no effect on the result.
     */
    private WorkflowDescriptor workflowDescriptor = WorkflowDescriptor.NONE;
    private WhatIfScenarioDescriptor whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;

    public void setWorkflowDescriptor(WorkflowDescriptor workflowDescriptor) {
        this.workflowDescriptor = workflowDescriptor;
    }

    public void setWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
    }
    
    void setTaskPropertiesPredefinedDirectory(File taskPropertiesPredefinedDirectory) {
        this.taskPropertiesPredefinedDirectory=taskPropertiesPredefinedDirectory;
    }

    public PreDefinedTaskPropertiesCreator(FewsEnvironment environment, DateFormat dateFormat, JComponent component) {
        this.environment = environment;
        this.dataStore = environment.getDataStore();
        this.dateFormat = dateFormat;
        this.component = component;
    }

    /**
     * Returns null if the wait for initialization does not succeed, if the user cancels the
     * chooser, or if any later step fails. Otherwise it returns one entry per created task.
     */
    public TaskProperties[] createTaskProperties() {
        if (!FewsUtils.waitForInitializationWithProgressBar(environment, component, true, false))
            return null;
        File selectedFile = chooseXMLFile();
        if (selectedFile == null)
            return null;
        return createTaskProperties(selectedFile);
    }

    public void setTimeStep(TimeStep timeStep) {
        this.timeStep = timeStep;
    }

    /**
     * setSystemId gives the SAX parser the file location for resolving relative references and for
     * naming the file in parse errors. Any exception, such as an unreadable file or XML that does
     * not match the schema, is only logged, and null is returned.
     */
    private static TaskPropertiesPredefinedComplexType unmarshalTaskPropertiesPredefined(File file) {
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            Unmarshaller unmarshaller = new Unmarshaller(TaskPropertiesPredefinedComplexType.class);
            InputSource inputSource = new InputSource(in);
            inputSource.setSystemId(file.toString());
            return (TaskPropertiesPredefinedComplexType) unmarshaller.unmarshal(inputSource);
        } catch (Exception ex) {
            log.error(ex);
        }
        return null;
    }

    /**
     * Builds one TaskProperties for the given T0. It shows a dialog or logs, then returns null, on
     * the first problem. Every caller aborts the whole build on null.
     */
    private TaskProperties createTaskPropertiesPredefined(TaskPropertiesComplexType taskPropertiesType,
                                                         OverrulingModuleInstanceRunKeyComplexType[] overrulingActiveModuleInstanceRuns,
                                                         String workflowId,
                                                         WhatIfScenarioDescriptor whatIfScenarioDescriptor,
                                                         Date defaultTime0,
                                                         long viewPeriodEnd) {
        // Both single tasks and batch tasks need a singleTask selection in the file. Without one,
        // the dialog is shown and nothing is created.
        if (taskPropertiesType.getTaskSelection().getSingleTask() == null) {
            JOptionPane.showMessageDialog(component,
                    Messages.get("ManualForecastDialog.RunPredefinedNoSingleTask"),
                    Messages.get("ManualForecastDialog.ManualForecast"),
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // only a currently selected workflow is passed on; otherwise the configured workflow id is used
        String selectedWorkflowId = null;
        if (taskPropertiesType.getWorkflowId().equalsIgnoreCase(KEY_CURRENTLY_SELECTED)) {
            if (workflowId == null) {
                JOptionPane.showMessageDialog(component, Messages.get("ManualForecastDialog.RunPredefinedNoWorkflow"),
                        Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
            selectedWorkflowId = workflowId;
        }
        // Without a what-if id the task runs with NONE. If the id is CurrentlySelected but the
        // passed descriptor is null, the else branch looks up the literal id as a user-defined id.
        // It fails with a dialog unless such a scenario exists.
        WhatIfScenarioDescriptor selectedWhatIf = WhatIfScenarioDescriptor.NONE;
        if (taskPropertiesType.getWhatIfScenarioId() != null) {
            if (taskPropertiesType.getWhatIfScenarioId().equalsIgnoreCase(KEY_CURRENTLY_SELECTED) &&
                    whatIfScenarioDescriptor != null) {
                selectedWhatIf = whatIfScenarioDescriptor;
            } else {
                String whatIfId = taskPropertiesType.getWhatIfScenarioId();
                selectedWhatIf = dataStore.getRuns().getWhatIfScenarioDescriptors().getByUserDefinedIdIgnoreCase(whatIfId);
                if (selectedWhatIf == null) {
                    JOptionPane.showMessageDialog(component,
                            Messages.get("ManualForecastDialog.RunPredefinedNoWhatIf") + " " + whatIfId,
                            "Unknown what-if " + whatIfId + " in predefined task properties", JOptionPane.ERROR_MESSAGE);
                    return null;
                }
            }
        }

        TaskProperties taskProperties = null;
        try {
            taskProperties = TaskProperties.createFromCastor(taskPropertiesType, selectedWorkflowId, selectedWhatIf);
            // Replaces whatever task type createFromCastor set, so each task becomes a single task
            // at the T0 passed in here.
            taskProperties.setTaskType(new SingleTask(defaultTime0, viewPeriodEnd));
            // The overruling runs replace the active module runs only when at least one resolves.
            // Otherwise the runs set by createFromCastor are kept.
            if (overrulingActiveModuleInstanceRuns != null) {
                ModuleRunDescriptor[] overRulingModuleRunDescriptors = getActiveModuleRuns(overrulingActiveModuleInstanceRuns, defaultTime0.getTime());
                if (overRulingModuleRunDescriptors.length > 0) {
                    taskProperties.setActiveModuleRuns(overRulingModuleRunDescriptors);
                }
            }
        } catch (Exception e) {
            // The reason is only logged; the caller shows a general error dialog.
            log.error("Cannot create predefined taskProperties. Workflow Id = %s %s", taskPropertiesType.getWorkflowId(), e);
            return null;
        }
        return taskProperties;
    }

    /**
     * T0 runs from startT0 to endT0, both inclusive. For each T0, one TaskProperties is added per
     * configured task, in file order. For example, 3 T0 values and 2 tasks give 6 entries ordered
     * T0-major. If startT0 is already past endT0, nothing is added and true is returned.
     */
    private boolean createBatchTasks(BatchTaskComplexType batchTaskType, ArrayList<TaskProperties> taskPropertiesList,
                                     long startT0, long endT0,
                                     String workflowId, WhatIfScenarioDescriptor whatIfScenarioDescriptor, long viewPeriodEnd,
                                     Function<Long, Long, Error> nextT0TimeFunction) {
        long defaultTime0 = startT0;
        while (defaultTime0 <= endT0) {
            Enumeration en = batchTaskType.enumerateTaskProperties();
            while (en.hasMoreElements()) {
                TaskPropertiesComplexType taskPropertiesType = (TaskPropertiesComplexType) en.nextElement();
                TaskProperties taskProperties = createTaskPropertiesPredefined(taskPropertiesType, batchTaskType.getOverrulingActiveModuleInstanceRuns(), workflowId,
                        whatIfScenarioDescriptor, new Date(defaultTime0), viewPeriodEnd);
                if (taskProperties == null)
                    return false;
                taskPropertiesList.add(taskProperties);
            }
            // The loop ends only if each call moves T0 forward. In the interval branch the next
            // time is moved back onto the time step, and an interval shorter than one step moves
            // on by one time step instead.
            defaultTime0 = nextT0TimeFunction.apply(defaultTime0);
        }
        return true;
    }


    /**
     * A null batch task means the item has none, so nothing is added and the call counts as a
     * success. The interval branch relies on the timeStep field. The other branch builds its own
     * time step from the file in GMT, and that local variable shadows the field.
     */
    private boolean createBatchTasks(BatchTaskComplexType batchTaskType, ArrayList<TaskProperties> taskPropertiesList,
                                     String workflowId, WhatIfScenarioDescriptor whatIfScenarioDescriptor, long viewPeriodEnd) throws Exception {

        if (batchTaskType == null)
            return true;
        long startT0 = batchTaskType.getPeriod().getStartDate().getTime();
        long endT0 = batchTaskType.getPeriod().getEndDate().getTime();
        BatchTaskComplexTypeChoice batchTaskComplexTypeChoice = batchTaskType.getBatchTaskComplexTypeChoice();
        if (batchTaskComplexTypeChoice.getInterval() != null) {
            // Start and end are moved back onto the time step. For example, with an hourly step a
            // start of 10:30 becomes 10:00.
            if (!timeStep.isValidTime(startT0))
                startT0 = timeStep.previousTime(startT0);
            if (!timeStep.isValidTime(endT0))
                endT0 = timeStep.previousTime(endT0);
            // The interval comes from the file and is added to T0 for each next run.
            long interval = CastorUtils.createTimeSpanFromCastor(batchTaskComplexTypeChoice.getInterval(), ConfigFile.NONE);
            // Only this branch rejects a period that collapses to one time after snapping. With
            // the time step branch, equal start and end give a single T0.
            if (startT0 >= endT0) {
                JOptionPane.showMessageDialog(component,
                        Messages.get("ManualForecastDialog.7") +
                                Messages.get("ManualForecastDialog.StartT0") + "=" + dateFormat.format(new Date(startT0)) + "  " +
                                Messages.get("ManualForecastDialog.EndT0") + "=" + dateFormat.format(new Date(endT0)),
                        Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            final long finalInterval = interval;
            return createBatchTasks(batchTaskType, taskPropertiesList, startT0, endT0,
                    workflowId, whatIfScenarioDescriptor, viewPeriodEnd,
                    time0 -> {
                // Example with an hourly step: an interval of 90 minutes from 00:00 gives 01:30,
                // which snaps to 01:00. An interval of 30 minutes gives 00:30, which snaps back to
                // 00:00, and that is replaced by 01:00.
                Long nextTime = time0 + finalInterval;
                if (!timeStep.isValidTime(nextTime))
                    nextTime = timeStep.previousTime(nextTime);
                if (nextTime <= time0)
                    nextTime = timeStep.nextTime(time0);
                return nextTime;
            });
        } else { // is Timestep
            // This branch ignores the timeStep field, so these batch tasks work even when
            // setTimeStep was never called.
            TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(batchTaskComplexTypeChoice.getIntervalTimeStep(),
                    environment.getRegionConfig().getTimeSteps(), TimeZoneUtils.GMT,
                    nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE);
            if (!timeStep.isValidTime(startT0))
                startT0 = timeStep.previousTime(startT0);
            if (!timeStep.isValidTime(endT0))
                endT0 = timeStep.previousTime(endT0);
            return createBatchTasks(batchTaskType, taskPropertiesList, startT0, endT0,
                    workflowId, whatIfScenarioDescriptor, viewPeriodEnd, timeStep::nextTime);
        }
    }

    /**
     * viewPeriodEnd is the virtual time read once, so every task in the file shares it. Tasks are
     * added in item order, single task before batch tasks. The first failure returns null and
     * discards everything built so far.
     */
    private TaskProperties[] createTaskPropertiesPredefinedArray(TaskPropertiesPredefinedComplexType taskPropertiesPredefinedType) throws Exception {
        ArrayList<TaskProperties> taskPropertiesList = new ArrayList<>();
        String workflowId = workflowDescriptor.getId();
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = this.whatIfScenarioDescriptor;
        long viewPeriodEnd = VirtualTime.currentTimeMillis();
        Enumeration en = taskPropertiesPredefinedType.enumerateTaskPropertiesPredefinedComplexTypeItem();
        while (en.hasMoreElements()) {
            TaskPropertiesPredefinedComplexTypeItem taskPropertiesPredefinedTypeItem = (TaskPropertiesPredefinedComplexTypeItem) en.nextElement();
            TaskPropertiesComplexType taskPropertiesType = taskPropertiesPredefinedTypeItem.getTaskProperties();
            if (taskPropertiesType != null) {
                // The virtual time is only a fallback. Without a single task,
                // createTaskPropertiesPredefined shows its error dialog and the build stops.
                Date defaultTime0 = new Date(viewPeriodEnd);
                if (taskPropertiesType.getTaskSelection().getSingleTask() != null)
                    defaultTime0 = taskPropertiesType.getTaskSelection().getSingleTask().getTime0();
                // Passing null means single tasks never get overruling module runs. Only batch
                // tasks can carry them.
                TaskProperties taskProperties = createTaskPropertiesPredefined(taskPropertiesType, null, workflowId,
                        whatIfScenarioDescriptor, defaultTime0, viewPeriodEnd);
                if (taskProperties == null)
                    return null;
                taskPropertiesList.add(taskProperties);
            }
            if (!createBatchTasks(taskPropertiesPredefinedTypeItem.getBatchTask(), taskPropertiesList,
                    workflowId, whatIfScenarioDescriptor, viewPeriodEnd))
                return null;
        }
        return TaskProperties.clasz.newArrayFrom(taskPropertiesList);
    }

    /**
     * Failures are reported in three ways. An unmarshal failure is only logged and returns null
     * with no dialog. An exception is logged together with the file path. A null array leads to
     * the general error dialog, which can follow a more specific dialog shown earlier.
     */
    private TaskProperties[] createTaskProperties(File selectedFile) {
        TaskPropertiesPredefinedComplexType taskPropertiesPredefinedType = unmarshalTaskPropertiesPredefined(selectedFile);
        if (taskPropertiesPredefinedType == null)
            return null;
        TaskProperties[] predefinedTaskPropertiesArray;
        try {
            predefinedTaskPropertiesArray = createTaskPropertiesPredefinedArray(taskPropertiesPredefinedType);
        } catch (Exception ex) {
            log.error("Config.Error: " + ex.getMessage() + "\n" + selectedFile);
            return null;
        }
        if (predefinedTaskPropertiesArray == null) {
            JOptionPane.showMessageDialog(component, Messages.get("ManualForecastDialog.RunPredefinedTaskCreationError"),
                    Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return predefinedTaskPropertiesArray;
    }

    /**
     * Resolves each overruling entry to module runs of an earlier task run. Unknown workflow ids
     * are logged and skipped. A workflow with no task run in the period is skipped silently. The
     * result can be empty, and then the caller keeps the default runs.
     */
    private ModuleRunDescriptor[] getActiveModuleRuns(OverrulingModuleInstanceRunKeyComplexType[] overrulingActiveModuleInstanceRuns, long defaultTime0) {
        ArrayList<ModuleRunDescriptor> activeModuleRuns = new ArrayList<>();
        for (OverrulingModuleInstanceRunKeyComplexType overrulingActiveModuleInstanceRun : overrulingActiveModuleInstanceRuns) {
            WorkflowDescriptor workflowDescriptor = environment.getRegionConfig().getWorkflowDescriptors().get(overrulingActiveModuleInstanceRun.getWorkflowId());
            if (workflowDescriptor == null) {
                log.error("Configured workflow Id %s does not exist", overrulingActiveModuleInstanceRun.getWorkflowId());
                continue;
            }
            TaskRunDescriptor[] taskRuns = dataStore.getRuns().getTaskRunDescriptors().getByWorkflowIdAndPeriod(
                    workflowDescriptor, Period.create(Long.MIN_VALUE, defaultTime0));
            if (taskRuns.length < 1)
                continue;
            TaskRunDescriptor taskRunDescriptor = taskRuns[0];
            activeModuleRuns.addAll(getActiveModuleRuns(overrulingActiveModuleInstanceRun.getModuleInstanceId(), taskRunDescriptor));
        }
        return ModuleRunDescriptor.clasz.newArrayFrom(activeModuleRuns);
    }

    /**
     * Collects, for one task run, the main-ensemble module run of each listed module instance, in
     * the given order. Unknown module instance ids are logged and skipped. A module instance
     * without a run in that task run is left out without a log.
     */
    private List<ModuleRunDescriptor> getActiveModuleRuns(String[] moduleInstanceIds, TaskRunDescriptor taskRunDescriptor) {
        ArrayList<ModuleRunDescriptor> activeModuleRuns = new ArrayList<>();
        for (String moduleInstanceId : moduleInstanceIds) {
            ModuleInstanceDescriptor moduleInstanceDescriptor = environment.getRegionConfig().getModuleInstanceDescriptors().get(moduleInstanceId);
            if (moduleInstanceDescriptor == null) {
                log.error("Workflow id %s: configured moduleInstanceId Id %s does not exist",
                        taskRunDescriptor.getTaskDescriptor().getWorkflowId(), moduleInstanceId);
                continue;
            }
            ModuleRunDescriptor moduleRunDescriptor = dataStore.getRuns().getModuleRunDescriptors().get(taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
            if (moduleRunDescriptor != null)
                activeModuleRuns.add(moduleRunDescriptor);
        }
        return activeModuleRuns;
    }


    /**
     * Returns null when the dialog is closed without approval. Turning off the accept-all filter
     * leaves the XML filter as the only choice offered to the user.
     */
    private File chooseXMLFile() {
        File selectedFile = null;
        JFileChooser fileChooser = new FastFileChooser();
        fileChooser.setCurrentDirectory(taskPropertiesPredefinedDirectory);
        fileChooser.setDialogTitle(Messages.get("ManualForecastDialog.RunPredefinedOpenFileTitle"));
        fileChooser.setAcceptAllFileFilterUsed(false);
        SimpleFileFilter xmlFileFilter = new SimpleFileFilter(new String[]{"xml"}, Messages.get("ManualForecastDialog.RunPredefinedFileDesc"));
        fileChooser.setFileFilter(xmlFileFilter);
        if (fileChooser.showOpenDialog(component) == JFileChooser.APPROVE_OPTION)
            selectedFile = fileChooser.getSelectedFile();
        return selectedFile;
    }
}
