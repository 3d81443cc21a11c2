/*
 * Stores the dialog's edited what-if scenario in the data store under the fixed ID "_lookup", then
 * runs a workflow for it once, at time zero, and reports back to the dialog. run first calls
 * getWhatIfScenarioDescriptor, which creates the descriptor or refreshes its XML. It then calls
 * sendForecast, which builds task properties, asks the local dispatcher for a task run and
 * executes it in the current thread. Any exception along this path is logged and leaves the dialog
 * without a report. On success the dialog's buttons are updated and its report is shown. The
 * descriptor field is looked up at construction and reused, so repeated runs on one instance
 * update the same descriptor.
 */
package nl.ixvodex.fews.gui.plugin.lookupscenario;

import java.util.Date;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

import org.apache.log4j.Logger;

/**
 * Runs the workflow for the lookup what-if scenario and reports the result to the dialog.
 */
public class LookupWhatifScenarioRun implements Runnable {
    private static final Logger log = Logger.getLogger(LookupWhatifScenarioRun.class);
    /**
     * Fixed scenario ID that every lookup run is stored under, so each run replaces the previous
     * scenario contents instead of adding a new descriptor.
     */
    private static final String LOOKUPWHATIFSCENARIOID = "_lookup";

    private String[] args = new String[1];

    private WhatIfScenarioDescriptors whatIfScenarioDescriptors;
    private WhatIfScenarioDescriptor whatIfScenarioDescriptor;
    private EnsembleMember ensembleMember;
    private SystemActivityDescriptor creatorSystemActivityDescriptor;
    private WorkflowDescriptor workflowDescriptor;
    private String description;
    private long timeZero;
    private LocalTaskDispatcher taskDispatcher;
    private DataStore dataStore;
    private WhatIfScenarioDataSet whatIfScenarioDataSet;
    private LookUpWhatIfScenarioDialog dialog;

    protected LookupWhatifScenarioRun(DataStore dataStore, WorkflowDescriptor workflowDescriptor, LocalTaskDispatcher taskDispatcher, SystemActivityDescriptor creatorSystemActivityDescriptor, EnsembleMember ensembleMember, WhatIfScenarioDataSet whatIfScenarioDataSet, long time0, LookUpWhatIfScenarioDialog lookUpWhatIfScenarioDialog) {
        // The dialog is stored before the checks and is not null-checked, but run calls it on both
        // success and failure.
        this.dialog = lookUpWhatIfScenarioDialog;

        if (whatIfScenarioDataSet == null) {
            throw new IllegalArgumentException(" whatIfScenarioDataSet == null ");
        }
        this.whatIfScenarioDataSet = whatIfScenarioDataSet;

        if (dataStore == null) {
            throw new IllegalArgumentException(" dataStore == null ");
        }
        this.dataStore = dataStore;

        if (taskDispatcher == null) {
            throw new IllegalArgumentException(" taskDispatcher == null ");
        }
        this.taskDispatcher = taskDispatcher;
        if (workflowDescriptor == null) {
            throw new IllegalArgumentException(" workflowDescriptorId == null ");
        }
        this.workflowDescriptor = workflowDescriptor;

        this.timeZero = time0;

        if (creatorSystemActivityDescriptor == null) {
            throw new IllegalArgumentException(" creator SystemActivityDescriptor == null ");
        }
        this.creatorSystemActivityDescriptor = creatorSystemActivityDescriptor;
        this.whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();

        // Null here means no lookup scenario is stored yet, and getWhatIfScenarioDescriptor then
        // adds one.
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptors.get(LOOKUPWHATIFSCENARIOID);

        this.ensembleMember = ensembleMember;
        // The description is captured at construction, so later edits to the data set's
        // description are not used by this run.
        this.description = whatIfScenarioDataSet.getDescription();

    }

    public void run() {

        if (log.isDebugEnabled()) {
            log.debug("LookupWhatifScenario.Started: " + LookUpWhatIfScenarioDialog.getLanguage().getString("LookupWhatifScenarioEventType.0"));
        }

        try {
            // The descriptor must be stored or updated before the forecast is sent, because the
            // task properties refer to it.
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = getWhatIfScenarioDescriptor();
            sendForecast(whatIfScenarioDescriptor);
        }
        catch (Exception e) {
            //try to report it
            log.error("LookupWhatifScenario.Failed: " + LookUpWhatIfScenarioDialog.getLanguage().getString("LookupWhatifScenarioEventType.4"), e);
            // On failure only the buttons are updated, and showReport is skipped.
            dialog.updateButtons(false);
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("LookupWhatifScenario.Completed: " + LookUpWhatIfScenarioDialog.getLanguage().getString("LookupWhatifScenarioEventType.1"));
        }
        dialog.updateButtons(false);
        dialog.showReport();
    }

    protected TaskRunDescriptor sendForecast(WhatIfScenarioDescriptor whatIfScenarioDescriptor) throws Exception, WorkflowException, DataStoreException {
        boolean send = false;
        TaskRun taskRun;
        TaskRunDescriptor taskRunDescriptor;

        TaskProperties taskProperties = createTaskProperties(description, whatIfScenarioDescriptor);
        if (taskProperties != null) {
            taskRun = taskDispatcher.createTaskRun(taskProperties);
            taskRun.run();  // don't start the task in a separate thread

            // check the return taskRunDescriptor
            taskRunDescriptor = taskRun.getTaskRunDescriptor();
            // A task run that finishes without a descriptor is treated as a failure and reaches
            // the catch in run.
            if (taskRunDescriptor == null) {
                throw new Exception("Returned TaskRunDescriptor Empty");
            }   // if
        }
        else {
            throw new Exception("Problem starting workflow");
        }

        return taskRunDescriptor;
    }

    /**
     * Create new task properties based upon the workflow descriptor, forecastDescription
     * and whatIfScenario descriptor, as a single task at time zero.
     *
     * @return TaskProperties
     */
    private TaskProperties createTaskProperties(String forecastDescription, WhatIfScenarioDescriptor whatIfScenarioDescriptor) {

        boolean statusOK = false;
        TaskProperties currenttaskProperties = null;

        if (whatIfScenarioDescriptor != null) {
            // With a descriptor, the task runs the workflow against the scenario. Without one, it
            // is a plain workflow task with no description.
            currenttaskProperties = new TaskProperties(workflowDescriptor, whatIfScenarioDescriptor);
            String forecastDesc = createForecastDescription(forecastDescription);
            if (forecastDesc != null) {
                currenttaskProperties.setDescription(forecastDesc);
            }
        }
        else {
            currenttaskProperties = new TaskProperties(workflowDescriptor);
        }
        // The task is a single run at the stored time zero, given in milliseconds, as Date
        // expects.
        SingleTask singleTaskType = new SingleTask(new Date(timeZero));
        currenttaskProperties.setTaskType(singleTaskType);

        return currenttaskProperties;
    }

    /**
     * @return the id value in an WhatIfScenialeDescriptor
     */
    public static String getWhatifScenarioName() {
        return LOOKUPWHATIFSCENARIOID;
    }

    /**
     * @return a newly added whatIfScenarioDescriptor if whatIfScenarioDescriptor == null,
     * the existing whatIfScenarioDescriptor with updated scenario otherwise
     */
    protected WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() throws DataStoreException {
        WhatIfScenarioComplexType whatIfScenarioComplexType = whatIfScenarioDataSet.getWhatIfScenarioCastorObject();
        String id = whatIfScenarioComplexType.getId();
        String description = whatIfScenarioComplexType.getName();
        WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(whatIfScenarioComplexType);
        if (whatIfScenarioDescriptor == null) {
            // The new descriptor is kept in the field, so a later call on this instance takes the
            // update branch.
            whatIfScenarioDescriptor = whatIfScenarioDescriptors.add(id, description, whatIfScenario);
        }
        else {
            whatIfScenarioDescriptor.setWhatIfXml(whatIfScenario);
        }
        // The data set's ID is overwritten with the fixed lookup ID, whatever ID its castor object
        // carried.
        whatIfScenarioDataSet.setId(getWhatifScenarioName());
        return whatIfScenarioDescriptor;
    }

    /*
     * returns the description, or null when it is null or blank.
     */
    private String createForecastDescription(String strDesc) {
        String description = null;

        if (strDesc != null) {
            // Whitespace-only descriptions count as blank, but a kept description is returned
            // untrimmed.
            if (!strDesc.trim().equals(new String(""))) {
                description = strDesc;
            }
        }
        return description;
    }
}
