/*
 * Turns a user-chosen XML file of predefined task definitions into an array of TaskProperties for
 * a manual forecast run. createTaskProperties() waits for the GUI to finish initializing, lets the
 * user pick an XML file and unmarshals it with Castor. It then walks the file's items, where each
 * item may give one single task and one batch, and a batch expands into one task per time0 between
 * its start and end. The selected workflow, the what-if scenario and the time step needed for
 * interval batches come from setters that must be called before createTaskProperties(). Any
 * failure shows a dialog or is logged, and the result is null rather than a partial array.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.BatchTaskComplexType;
import nl.ixvodex.fews.castor.BatchTaskComplexTypeChoice;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexTypeItem;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class PreDefinedTaskPropertiesCreator {

    private static final Logger log = LogManager.getLogger();
    /**
     * Loaded from the dialog's package bundle, so the ManualForecastDialog.* keys used here
     * resolve against the same messages as the dialog.
     */
    private static final Messages messages = Messages.initLanguage(ManualForecastDialog.class.getPackage().getName(), "messages");

    private final FewsEnvironment environment;
    private final DataStore dataStore;
    /**
     * Starting folder for the file chooser; it is the region directory until
     * setTaskPropertiesPredefinedDirectory replaces it.
     */
    private File taskPropertiesPredefinedDirectory = FewsInstance.getRegionDir();
    private final JComponent component;
    private final DateFormat dateFormat;
    /**
     * Time step that interval batches snap their start, end and every step to; it stays null until
     * setTimeStep, so it must be set before a file with an interval batch is read.
     */
    private TimeStep timeStep = null;
    /**
     * Placeholder a predefined file may give as workflow id or what-if id, meaning the current
     * selection in the dialog; it is compared ignoring case.
     */
    private static final String KEY_CURRENTLY_SELECTED = "CurrentlySelected";
    /**
     * Current dialog selections, starting as NONE; they are read once per file when the task array
     * is built.
     */
    private WorkflowDescriptor workflowDescriptor = WorkflowDescriptor.NONE;
    private WhatIfScenarioDescriptor whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;

    public void setWorkflowDescriptor(WorkflowDescriptor workflowDescriptor) {
        this.workflowDescriptor = workflowDescriptor;
    }

    public void setWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
    }

    public void setTaskPropertiesPredefinedDirectory(File taskPropertiesPredefinedDirectory) {
        this.taskPropertiesPredefinedDirectory = taskPropertiesPredefinedDirectory;
    }

    public PreDefinedTaskPropertiesCreator(FewsEnvironment environment, DateFormat dateFormat, JComponent component) {
        this.environment = environment;
        this.dataStore = environment.getDataStore();
        this.dateFormat = dateFormat;
        this.component = component;
    }

    /**
     * Returns null when the initialization wait reports the GUI as not active, when the chooser is
     * dismissed, or when the file cannot be turned into tasks, so callers must treat null as
     * nothing to run.
     */
    public TaskProperties[] createTaskProperties() {

        boolean activeGui = FewsUtils.waitForInitializationWithProgressBar(environment, component, true, false);
        if (!activeGui) return null;

        File taskFile = chooseXMLFile();
        if (taskFile == null) {
            return null;
        }
        return createTaskProperties(taskFile);
    }

    public void setTimeStep(TimeStep timeStep) {
        this.timeStep = timeStep;
    }

    /**
     * Parses the whole file as a TaskPropertiesPredefinedComplexType. The system id is set to the
     * file path so parser messages and relative references refer to that file. Any exception, I/O
     * or parsing, is logged and turned into null.
     */
    private static TaskPropertiesPredefinedComplexType unmarshalTaskPropertiesPredefined(File file) {
        TaskPropertiesPredefinedComplexType taskPropertiesPredefinedComplexType;
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            Unmarshaller unmarshaller = new Unmarshaller(TaskPropertiesPredefinedComplexType.class);
            final InputSource inputSource = new InputSource(r);
            inputSource.setSystemId(file.toString());
            taskPropertiesPredefinedComplexType = (TaskPropertiesPredefinedComplexType) unmarshaller.unmarshal(inputSource);
        } catch (Exception e) {
            taskPropertiesPredefinedComplexType = null;
            log.error(e.getMessage(), e);
        }
        return taskPropertiesPredefinedComplexType;
    }

    /**
     * Builds one task for the given time0 from a definition that must contain a single-task
     * selection. A workflow id of CurrentlySelected is replaced by workflowId and fails with a
     * dialog if that is null; any other value leaves workflowIdLocal null for createFromCastor. A
     * what-if id of CurrentlySelected takes the passed descriptor when it is non-null; otherwise
     * the id, even a literal CurrentlySelected, is looked up by user-defined id ignoring case, and
     * an unknown id shows a dialog. Each of these failures returns null, as does a
     * DataStoreException from createFromCastor.
     */
    private TaskProperties createTaskPropertiesPredefined(TaskPropertiesComplexType taskPropertiesComplexType, String workflowId, WhatIfScenarioDescriptor whatIfScenarioDescriptor, Date selectedDate, long currentTime) {

        if (taskPropertiesComplexType.getTaskSelection().getSingleTask() == null) {
            JOptionPane
                    .showMessageDialog(component,
                            messages.getString("ManualForecastDialog.RunPredefinedNoSingleTask"),
                            messages.getString("ManualForecastDialog.ManualForecast"),
                            JOptionPane.ERROR_MESSAGE);
            return null;
        }

        String workflowIdLocal = null;

        if (taskPropertiesComplexType.getWorkflowId().equalsIgnoreCase(KEY_CURRENTLY_SELECTED)) {
            if (workflowId == null) {
                JOptionPane
                        .showMessageDialog(component,
                                messages.getString("ManualForecastDialog.RunPredefinedNoWorkflow"),
                                messages.getString("ManualForecastDialog.ManualForecast"),
                                JOptionPane.ERROR_MESSAGE);
                return null;
            }
            workflowIdLocal = workflowId;
        }
        WhatIfScenarioDescriptor whatIfDescriptor = WhatIfScenarioDescriptor.NONE;
        if (taskPropertiesComplexType.getWhatIfScenarioId() != null) {
            if (taskPropertiesComplexType.getWhatIfScenarioId().equalsIgnoreCase(KEY_CURRENTLY_SELECTED) && whatIfScenarioDescriptor != null) {
                whatIfDescriptor = whatIfScenarioDescriptor;
            } else {
                String whatIfScenarioId = taskPropertiesComplexType.getWhatIfScenarioId();
                whatIfDescriptor = dataStore.getRuns().getWhatIfScenarioDescriptors().getByUserDefinedIdIgnoreCase(whatIfScenarioId);
                if (whatIfDescriptor == null) {
                    JOptionPane.showMessageDialog(component,
                            messages.getString("ManualForecastDialog.RunPredefinedNoWhatIf") + " " + whatIfScenarioId,
                            "Unknown what-if " + whatIfScenarioId + " in predefined task properties",
                            JOptionPane.ERROR_MESSAGE);
                    return null;
                }
            }
        }
        TaskProperties taskProperties = null;
        try {
            taskProperties = TaskProperties.createFromCastor(
                    taskPropertiesComplexType,
                    workflowIdLocal,
                    whatIfDescriptor,
                    dataStore.getRuns().getSystemActivityDescriptors());
            // The task type is set to a single task at selectedDate, stamped with the shared
            // creation time; in a batch this is the loop's t0, not a time0 written in the file.
            taskProperties.setTaskType(new SingleTask(selectedDate, currentTime));
        } catch (DataStoreException e) {
            log.error("Cannot create predefined taskProperties. Workflow Id = " + taskPropertiesComplexType.getWorkflowId(), e);
        }

        return taskProperties;
    }

    /**
     * Expands a batch. For each t0 from t0 to endT0 inclusive it adds one task per TaskProperties
     * entry of the batch, in file order, then asks nextTime for the next t0, which must move t0
     * forward for the loop to end. The first entry that cannot be built returns false; tasks added
     * so far stay in the list, but the caller then discards the whole result.
     */
    private boolean createBatchTasks(BatchTaskComplexType batchTaskComplexType, ArrayList<TaskProperties> taskPropertiesPredefined, long t0, long endT0, String workflowId, WhatIfScenarioDescriptor whatIfScenarioDescriptor, long currentTime, Function<Long, Long, Error> nextTime) {
        while (t0 <= endT0) {
            Enumeration taskPropertiesEnum = batchTaskComplexType.enumerateTaskProperties();
            while (taskPropertiesEnum.hasMoreElements()) {
                TaskProperties taskProperties;
                taskProperties = createTaskPropertiesPredefined((TaskPropertiesComplexType) taskPropertiesEnum.nextElement(), workflowId, whatIfScenarioDescriptor, new Date(t0), currentTime);
                if (taskProperties == null) {
                    return false;
                }
                taskPropertiesPredefined.add(taskProperties);
            }
            t0 = nextTime.apply(t0);
        }
        return true;
    }

    /**
     * Prepares a batch period and picks how t0 advances; a null batch adds nothing and counts as
     * success. With an interval, start and end move back onto the field timeStep and t0 advances
     * by the interval. Otherwise the batch's own time step, resolved against the region's time
     * steps in GMT, does both the snapping and the stepping. Only the interval form rejects an
     * empty period with a dialog; in the time-step form a start after the end simply yields no
     * tasks.
     */
    private boolean createBatchTasks(BatchTaskComplexType batchTaskComplexType, ArrayList<TaskProperties> taskPropertiesPredefined, String workflowId, WhatIfScenarioDescriptor whatIfScenarioDescriptor, long currentTime) throws ValidationException {
        if (batchTaskComplexType == null){
            return true;
        }

        long startDate = batchTaskComplexType.getPeriod().getStartDate().getTime();
        long endDate = batchTaskComplexType.getPeriod().getEndDate().getTime();

        BatchTaskComplexTypeChoice choice = batchTaskComplexType.getBatchTaskComplexTypeChoice();
        if (choice.getInterval() != null) {
            // Moving both ends back onto the time step keeps every generated t0 on a valid time,
            // e.g. with an hourly step 10:20 to 14:50 becomes 10:00 to 14:00.
            if (!timeStep.isValidTime(startDate)) {
                startDate = timeStep.previousTime(startDate);
            }
            if (!timeStep.isValidTime(endDate)) {
                endDate = timeStep.previousTime(endDate);
            }

            final long offset = CastorUtils.createTimeSpanFromCastor(choice.getInterval());
            // Checked after snapping, so a period shorter than one step, e.g. 10:10 to 10:50 on an
            // hourly step, collapses to 10:00 to 10:00 and is rejected.
            if (startDate >= endDate) {
                JOptionPane.showMessageDialog(component,
                        messages.getString("ManualForecastDialog.7") +
                                messages.getString("ManualForecastDialog.StartT0") + "=" + dateFormat.format(new Date(startDate)) + "  " + messages.getString("ManualForecastDialog.EndT0") + "=" + dateFormat.format(new Date(endDate)),
                        messages.getString("ManualForecastDialog.ManualForecast"),
                        JOptionPane.INFORMATION_MESSAGE);
                return false;
            }

            return this.createBatchTasks(batchTaskComplexType, taskPropertiesPredefined, startDate, endDate, workflowId, whatIfScenarioDescriptor, currentTime,
                    t0 -> {
                        long previousT0 = t0;
                        t0 += offset;
                        if (!timeStep.isValidTime(t0)) {
                            t0 = timeStep.previousTime(t0);
                        }
                        if (t0 <= previousT0) {
                            t0 = timeStep.nextTime(previousT0);
                        }
                        return t0;
                    });

        } else {
            TimeStep localTimeStep;
            localTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(choice.getIntervalTimeStep(), environment.getRegionConfig().getTimeSteps(), TimeZoneUtils.GMT);

            if (!localTimeStep.isValidTime(startDate)) {
                startDate = localTimeStep.previousTime(startDate);
            }
            if (!localTimeStep.isValidTime(endDate)) {
                endDate = localTimeStep.previousTime(endDate);
            }

            return this.createBatchTasks(batchTaskComplexType, taskPropertiesPredefined, startDate, endDate, workflowId, whatIfScenarioDescriptor, currentTime,
                    localTimeStep::nextTime);
        }
    }

    /**
     * Flattens all items of the file, in file order, into one array, with each item's single task
     * before its batch tasks. The workflow id, what-if descriptor and virtual current time are
     * read once up front, so every task shares the same selection and creation time. It returns
     * null as soon as any task fails.
     */
    private TaskProperties[] createTaskPropertiesPredefinedArray(TaskPropertiesPredefinedComplexType taskPropertiesPredefinedComplexType) throws ValidationException {
        ArrayList<TaskProperties> taskPropertiesPredefined = new ArrayList<>();
        TaskProperties taskProperties;
        final String workflowId = workflowDescriptor.getId();
        final WhatIfScenarioDescriptor whatIfScenarioDescriptor = this.whatIfScenarioDescriptor;
        long currentTime = VirtualTime.currentTimeMillis();


        Enumeration taskPropertiesPredefinedByDateEnum = taskPropertiesPredefinedComplexType.enumerateTaskPropertiesPredefinedComplexTypeItem();
        while (taskPropertiesPredefinedByDateEnum.hasMoreElements()) {
            TaskPropertiesPredefinedComplexTypeItem taskPropertiesPredefinedByDate = (TaskPropertiesPredefinedComplexTypeItem) taskPropertiesPredefinedByDateEnum.nextElement();

            TaskPropertiesComplexType taskPropertiesComplexType = taskPropertiesPredefinedByDate.getTaskProperties();
            if (taskPropertiesComplexType != null) {
                Date selectedDate = new Date(currentTime);
                if (taskPropertiesComplexType.getTaskSelection().getSingleTask() != null) {
                    selectedDate = taskPropertiesComplexType.getTaskSelection().getSingleTask().getTime0();
                }
                taskProperties = createTaskPropertiesPredefined(taskPropertiesComplexType, workflowId, whatIfScenarioDescriptor, selectedDate, currentTime);
                if (taskProperties == null) {
                    return null;
                }
                taskPropertiesPredefined.add(taskProperties);
            }

            // An item may hold only a batch, only a single task, or both; a missing batch is
            // accepted by createBatchTasks.
            BatchTaskComplexType batchTaskComplexType = taskPropertiesPredefinedByDate.getBatchTask();
            if (!createBatchTasks(batchTaskComplexType, taskPropertiesPredefined, workflowId, whatIfScenarioDescriptor, currentTime)) {
                return null;
            }
        }

        TaskProperties[] taskPropertiesArray = TaskProperties.clasz.newArrayFrom(taskPropertiesPredefined);
        return taskPropertiesArray;
    }

    /**
     * An unmarshal failure returns null with only a log entry, and a ValidationException while
     * building is logged together with the file path. Any other build failure gets the generic
     * dialog below, so a specific failure dialog from a single task is followed by this one.
     */
    private TaskProperties[] createTaskProperties(File file) {
        TaskProperties[] taskProperties;
        TaskPropertiesPredefinedComplexType taskPropertiesPredefinedComplexType = unmarshalTaskPropertiesPredefined(file);
        if (taskPropertiesPredefinedComplexType == null) {
            return null;
        }

        try {
            taskProperties = createTaskPropertiesPredefinedArray(taskPropertiesPredefinedComplexType);
        } catch (ValidationException e) {
            log.error("Config.Error: " + e.getMessage() + "\n" + file);
            return null;
        }
        if (taskProperties == null) {
            JOptionPane
                    .showMessageDialog(component,
                            messages.getString("ManualForecastDialog.RunPredefinedTaskCreationError"),
                            messages.getString("ManualForecastDialog.ManualForecast"),
                            JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return taskProperties;
    }

    /**
     * Opens a modal chooser at the predefined directory, filtered to the xml extension with the
     * accept-all filter removed; it returns null unless the user approves a file.
     */
    private File chooseXMLFile() {

        final JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setCurrentDirectory(taskPropertiesPredefinedDirectory);
        jFileChooser.setDialogTitle(messages.getString("ManualForecastDialog.RunPredefinedOpenFileTitle"));
        jFileChooser.setAcceptAllFileFilterUsed(false);
        String[] fileExtension = {"xml"};
        jFileChooser.setFileFilter(new SimpleFileFilter(fileExtension, messages.getString("ManualForecastDialog.RunPredefinedFileDesc")));

        int returnVal = jFileChooser.showOpenDialog(component);

        File file = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = jFileChooser.getSelectedFile();
        }
        return file;

    }
}
