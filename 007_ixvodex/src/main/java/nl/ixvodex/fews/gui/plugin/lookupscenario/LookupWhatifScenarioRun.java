/*
 * Builds and launches a single forecast run of a configured workflow bound to a what-if scenario
 * stored under the fixed user-defined id in LOOKUPWHATIFSCENARIOID, then reports back to the
 * LookUpWhatIfScenarioDialog. The constructor checks its inputs and looks up any scenario
 * descriptor that already carries that id. run then turns the dataset into a WhatIfScenario and
 * either registers it as a new descriptor or overwrites the XML of the existing one. It wraps the
 * workflow, scenario, description and time zero into TaskProperties and asks the
 * LocalTaskDispatcher for a TaskRun, which it runs directly. Success and failure both end with the
 * dialog buttons updated; only success shows the report.
 */
package nl.ixvodex.fews.gui.plugin.lookupscenario;

import java.util.Date;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LookupWhatifScenarioRun implements Runnable {

    //-----------------------------------------------------------------------------
    // Class fields
    //-----------------------------------------------------------------------------

    private static final Logger log = LogManager.getLogger();
    /**
     * Every lookup run uses this one user-defined id, so repeated runs reuse a single scenario
     * descriptor rather than adding a new one each time; the store lookup ignores case.
     */
    private static final String LOOKUPWHATIFSCENARIOID = "_lookup";
    private final FewsEnvironment environment;

    //-----------------------------------------------------------------------------
    // Instance fields
    //-----------------------------------------------------------------------------

    private String[] args = new String[1];
    /**
     * Descriptor collection from the runs part of the data store; a new scenario is added here
     * when none with the lookup id exists yet.
     */
    private WhatIfScenarioDescriptors whatIfScenarioDescriptors;
    /**
     * Null until a descriptor with the lookup id exists; getWhatIfScenarioDescriptor fills it on
     * first use, and later calls update that same descriptor in place.
     */
    private WhatIfScenarioDescriptor whatIfScenarioDescriptor;
    private EnsembleMember ensembleMember;
    private SystemActivityDescriptor creatorSystemActivityDescriptor;
    private WorkflowDescriptor workflowDescriptor;
    private String description;
    /**
     * Forecast time zero in milliseconds since the epoch, later turned into the Date of the
     * SingleTask.
     */
    private long timeZero;
    private LocalTaskDispatcher taskDispatcher;
    private WhatIfScenarioDataSet whatIfScenarioDataSet;
    private LookUpWhatIfScenarioDialog dialog;

    //-----------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------


    protected LookupWhatifScenarioRun(FewsEnvironment environment,
                                      WorkflowDescriptor workflowDescriptor,
                                      LocalTaskDispatcher taskDispatcher,
                                      SystemActivityDescriptor creatorSystemActivityDescriptor,
                                      EnsembleMember ensembleMember,
                                      WhatIfScenarioDataSet whatIfScenarioDataSet,
                                      long timeZero, LookUpWhatIfScenarioDialog dialog) {
        this.environment = environment;

        // Only these four arguments are checked here; environment is dereferenced below and dialog
        // is called from run, so callers must pass both non-null as well.
        if (whatIfScenarioDataSet == null) {
            throw new IllegalArgumentException(" whatIfScenarioDataSet == null ");
        }

        if (taskDispatcher == null) {
            throw new IllegalArgumentException(" taskDispatcher == null ");
        }

        if (workflowDescriptor == null) {
            throw new IllegalArgumentException(" workflowDescriptorId == null ");
        }

        if (creatorSystemActivityDescriptor == null) {
            throw new IllegalArgumentException(" creator SystemActivityDescriptor == null ");
        }

        this.dialog = dialog;
        this.whatIfScenarioDataSet = whatIfScenarioDataSet;
        this.taskDispatcher = taskDispatcher;
        this.workflowDescriptor = workflowDescriptor;

        this.timeZero = timeZero;

        this.creatorSystemActivityDescriptor = creatorSystemActivityDescriptor;

        // The lookup happens once, at construction; after that, only getWhatIfScenarioDescriptor
        // changes the cached descriptor.
        whatIfScenarioDescriptors = environment.getDataStore().getRuns().getWhatIfScenarioDescriptors();
        whatIfScenarioDescriptor = whatIfScenarioDescriptors.getByUserDefinedIdIgnoreCase(LOOKUPWHATIFSCENARIOID);

        this.ensembleMember = ensembleMember;

        // The description is captured now, so later edits to the dataset's description do not
        // reach the task.
        this.description = whatIfScenarioDataSet.getDescription();

    }

    //-----------------------------------------------------------------------------
    // Methods
    //-----------------------------------------------------------------------------

    public void run() {

        if (log.isDebugEnabled()) {
            log.debug("LookupWhatIfScenario.Started: " + LookUpWhatIfScenarioDialog.getLanguage().getString("LookupWhatifScenarioEventType.0"));
        }

        // The scenario descriptor must be stored or updated before sendForecast runs, because the
        // task properties reference it.
        try {
            sendForecast(getWhatIfScenarioDescriptor());

        } catch (Exception e) {
            log.error("LookupWhatIfScenario.Failed: " + LookUpWhatIfScenarioDialog.getLanguage().getString("LookupWhatifScenarioEventType.4"), e);
            dialog.updateButtons(false);
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("LookupWhatIfScenario.Completed: " + LookUpWhatIfScenarioDialog.getLanguage().getString("LookupWhatifScenarioEventType.1"));
        }

        // Buttons are reset the same way as on failure, and only then is the report shown.
        dialog.updateButtons(false);
        dialog.showReport();
    }

    /**
     * Returns a non-null descriptor of the finished run or throws; the run is created for the IFD
     * activity type with the environment's region config and the client config file.
     */
    protected TaskRunDescriptor sendForecast(WhatIfScenarioDescriptor whatIfScenarioDescriptor) throws Exception, WorkflowException, DataStoreException {

        TaskRunDescriptor taskRunDescriptor;
        TaskProperties taskProperties = createTaskProperties(description, whatIfScenarioDescriptor);

        if (taskProperties != null) {

            // this will start a Local workflow, the dispatcher will have all information.
            TaskRun taskRun = taskDispatcher.createTaskRun(taskProperties, SystemActivityType.IFD, environment.getRegionConfig(), FewsInstance.getClientConfigFile());
            // run is invoked directly, so the task's work is done inside this call before its
            // descriptor is read.
            taskRun.run();
            taskRunDescriptor = taskRun.getTaskRunDescriptor();

        } else {
            throw new Exception("Problem starting workflow");
        }

        // A run that yields no descriptor counts as a failure, so run() sees it as an exception
        // like any other error.
        if (taskRunDescriptor == null) {
            throw new Exception("Returned TaskRunDescriptor Empty");
        }

        return taskRunDescriptor;
    }

    /**
     * With a scenario descriptor the properties bind the workflow to that scenario and may carry
     * the description; with null they describe the plain workflow.
     */
    private TaskProperties createTaskProperties(String description, WhatIfScenarioDescriptor whatIfScenarioDescriptor) {

        TaskProperties taskProperties;
        Object whatIfModifierRuns = null;

        // check if there are selections that need a whatif scenario.
        //else start normal workflow.

        if (whatIfScenarioDescriptor != null) {

            taskProperties = new TaskProperties(workflowDescriptor, whatIfScenarioDescriptor);
            String scenarioDescription = createForecastDescription(description);

            if (scenarioDescription != null) {
                taskProperties.setDescription(scenarioDescription);
            }
         } else {
            taskProperties = new TaskProperties(workflowDescriptor);
        }

        // Every task, with or without a scenario, is a single task at timeZero; new Date reads the
        // value as epoch milliseconds.
        taskProperties.setTaskType(new SingleTask(new Date(timeZero)));

        return taskProperties;

    }

    public static String getWhatifScenarioName() {
        return LOOKUPWHATIFSCENARIOID;
    }

    protected WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() throws DataStoreException, InterruptedException {

        WhatIfScenarioComplexType whatIfScenarioComplexType  = whatIfScenarioDataSet.getWhatIfScenarioCastorObject();

        // Stamps the lookup id on the dataset so the scenario it describes carries the shared id.
        whatIfScenarioDataSet.setUserDefinedId(getWhatifScenarioName());

        WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(whatIfScenarioComplexType);

        // The first run registers the scenario through the current session and caches the new
        // descriptor, so later runs take the update branch.
        if (whatIfScenarioDescriptor == null) {
            whatIfScenarioDescriptor = whatIfScenarioDescriptors.add(environment.getSession(), whatIfScenario, false);

        } else {
            // Later runs replace only the scenario XML on the existing descriptor, keeping one
            // stored descriptor for the lookup id.
            whatIfScenarioDescriptor.setWhatIfXml(whatIfScenario);
        }

        return whatIfScenarioDescriptor;
    }

    /**
     * Returns the text unchanged when it has any non-whitespace character, otherwise null; for
     * example, "  " gives null, so no description is set, while " run A" is kept with its leading
     * space.
     */
    private String createForecastDescription(String userDescription) {

        String description = null;

        if (userDescription != null
                && !userDescription.trim().isEmpty()) {
            description = userDescription;
        }

        return description;
    }

}
