/*
 * Runs a look-up what-if scenario as a single forecast task and reports back to the dialog that
 * started it. The constructor keeps the data set and dispatch objects and looks up any stored
 * descriptor under the fixed look-up id. run then creates or updates that descriptor from the data
 * set, builds task properties for the workflow at time zero, and runs the task on the calling
 * thread. On success the dialog's buttons are updated and its report shown; on any exception the
 * error is logged and only the buttons are updated.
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
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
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
 * The <code>LookupWhatifScenarioRun</code> Is responsible for sending a forecast
 */
public class LookupWhatifScenarioRun implements Runnable {
    private final static Logger log = Logger.getLogger(LookupWhatifScenarioRun.class);
    /**
     * Key used to find an existing descriptor and written as the data set id after each descriptor
     * update.
     */
    private final static String LOOKUPWHATIFSCENARIOID = "_lookup";

    private String args[] = new String[1];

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

    /**
     * Throws IllegalArgumentException when the data set, data store, dispatcher, workflow or
     * creator descriptor is null; the dialog and ensemble member are stored without that check.
     */
    protected LookupWhatifScenarioRun(DataStore dataStore, WorkflowDescriptor workflowDescriptor,LocalTaskDispatcher taskDispatcher, SystemActivityDescriptor creatorSystemActivityDescriptor, EnsembleMember ensembleMember, WhatIfScenarioDataSet whatIfScenarioDataSet, long time0, LookUpWhatIfScenarioDialog lookUpWhatIfScenarioDialog) {

        if (whatIfScenarioDataSet==null)
            throw new IllegalArgumentException(" whatIfScenarioDataSet == null ");
        if (dataStore==null)
            throw new IllegalArgumentException(" dataStore == null ");
        if (taskDispatcher==null)
            throw new IllegalArgumentException(" taskDispatcher == null ");
        if (workflowDescriptor==null)
            throw new IllegalArgumentException(" workflowDescriptorId == null ");
        if (creatorSystemActivityDescriptor==null)
            throw new IllegalArgumentException(" creator SystemActivityDescriptor == null ");


        this.dialog = lookUpWhatIfScenarioDialog;
        this.whatIfScenarioDataSet=whatIfScenarioDataSet;
        this.dataStore=dataStore;
        this.taskDispatcher=taskDispatcher;
        this.workflowDescriptor=workflowDescriptor;
        this.timeZero=time0;
        this.creatorSystemActivityDescriptor=creatorSystemActivityDescriptor;
        this.whatIfScenarioDescriptors=dataStore.getRuns().getWhatIfScenarioDescriptors();
        // May be null when nothing is stored under the look-up id yet; getWhatIfScenarioDescriptor
        // then creates one.
        this.whatIfScenarioDescriptor=whatIfScenarioDescriptors.get(LOOKUPWHATIFSCENARIOID);
        this.ensembleMember = ensembleMember;
        // The description is read once here, so a later change on the data set does not reach
        // sendForecast.
        this.description = whatIfScenarioDataSet.getDescription();
    }

    /**
     * The whole forecast runs inside this call, since sendForecast runs the task on this thread;
     * the dialog is told only after it returns.
     */
    public void run() {
        if(log.isDebugEnabled()) log.debug("LookupWhatIfScenario.Started: " + LookUpWhatIfScenarioDialog.getLanguage().getString("LookupWhatifScenarioEventType.0"));
        try {
            WhatIfScenarioDescriptor whatIfDesc = getWhatIfScenarioDescriptor();
            sendForecast(whatIfDesc);
        }
        catch (Exception e) {
            log.error("LookupWhatIfScenario.Failed: " + LookUpWhatIfScenarioDialog.getLanguage().getString("LookupWhatifScenarioEventType.4"),e);
            dialog.updateButtons(false);
            return;
        }
        if(log.isDebugEnabled()) log.debug("LookupWhatIfScenario.Completed: " + LookUpWhatIfScenarioDialog.getLanguage().getString("LookupWhatifScenarioEventType.1"));
        dialog.updateButtons(false);
        dialog.showReport();
    }

    /**
     * Sends a new forecast and waits until the taskrun is completed
     *
     * @return Descriptor of the taskRun created
     */
    protected TaskRunDescriptor sendForecast(WhatIfScenarioDescriptor whatIfDescriptor) throws Exception, WorkflowException, DataStoreException {
        TaskProperties taskProps = createTaskProperties(description, whatIfDescriptor);
        if (taskProps != null) {
            TaskRun taskRun = taskDispatcher.createTaskRun(taskProps, SystemActivityType.IFD);
            // run is invoked on the current thread rather than handed to a new one.
            taskRun.run();
            TaskRunDescriptor taskRunDesc = taskRun.getTaskRunDescriptor();
            // A missing descriptor after the run surfaces as a plain Exception, which run() logs
            // as a failure.
            if (taskRunDesc == null)
                throw new Exception("Returned TaskRunDescriptor Empty");
            return taskRunDesc;
        }
        else throw new Exception("Problem starting workflow");
    }

    private TaskProperties createTaskProperties(String forecastDescription, WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        TaskProperties currenttaskProperties = null;
        // With a descriptor the task carries the scenario and, when non-blank, the description;
        // without one it runs the bare workflow.
        if (whatIfScenarioDescriptor != null) { //startforecast
            currenttaskProperties = new TaskProperties(workflowDescriptor, whatIfScenarioDescriptor);
            String forecastDesc = createForecastDescription(forecastDescription);
            if (forecastDesc != null)
                currenttaskProperties.setDescription(forecastDesc);
        }
        else { //no what-if scenario descriptor
            currenttaskProperties = new TaskProperties(workflowDescriptor);
        }
        // Both branches end with a single task at the time zero given to the constructor.
        SingleTask singleTaskType = new SingleTask(new Date(timeZero));
        currenttaskProperties.setTaskType(singleTaskType);
        return currenttaskProperties;
    }

    /**
     * @return default name of the WhatIfScenario
     */
    public static String getWhatifScenarioName(){
        return LOOKUPWHATIFSCENARIOID;
    }

    protected WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() throws DataStoreException, InterruptedException {
        WhatIfScenarioComplexType whatIfScenarioComplexType = whatIfScenarioDataSet.getWhatIfScenarioCastorObject();
        String id = whatIfScenarioComplexType.getId();
        String description = whatIfScenarioComplexType.getName();
        WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(whatIfScenarioComplexType);
        // The first call on an instance with no stored descriptor adds one under the castor id and
        // name and keeps it in the field, so later calls only replace its scenario XML.
        if (whatIfScenarioDescriptor == null) {
            //create new descriptor
            whatIfScenarioDescriptor =
                    whatIfScenarioDescriptors.add(id, description, whatIfScenario, false);
        } else
            whatIfScenarioDescriptor.setWhatIfXml(whatIfScenario);
        // Afterwards the data set id is the fixed look-up id, whatever id the castor object held.
        whatIfScenarioDataSet.setId(getWhatifScenarioName());

        return whatIfScenarioDescriptor;
    }

    private String createForecastDescription(String strDesc) {
        String description = null;
        // Null or whitespace-only text gives null, so no description is set; other text is
        // returned untrimmed, e.g. "  run A " stays as is.
        if (strDesc != null && !strDesc.trim().isEmpty())
            description = strDesc;
        return description;
    }

}
