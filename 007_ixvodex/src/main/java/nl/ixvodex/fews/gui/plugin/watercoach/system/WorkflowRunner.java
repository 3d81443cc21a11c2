/*
 * Dispatches workflow tasks to the environment's task dispatcher. A task comes either from an
 * ad-hoc Castor WorkflowType or from the scheduled workflows given at construction. runWorkflows
 * receives a simulation time and runs each scheduled workflow whose nextRun reports it due. Both
 * paths end in the private run, which fills TaskProperties and dispatches them. Lookup, validation
 * and dispatch failures are logged and returned as false instead of thrown.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.util.Date;

import nl.ixvodex.fews.castor.WorkflowType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class WorkflowRunner {

    private static final Logger log = LogManager.getLogger();

    /**
     * Has no environment, so it is only usable through runWorkflows over its empty workflow set.
     */
    public static final WorkflowRunner NONE = new WorkflowRunner();

    private final FewsEnvironment environment;
    private final ScheduledWorkflows scheduledWorkflows;

    private WorkflowRunner() {
        this.environment = null;
        this.scheduledWorkflows = ScheduledWorkflows.NONE;
    }

    public WorkflowRunner(FewsEnvironment environment, ScheduledWorkflows scheduledWorkflows) {
        Arguments.require.notNull(environment).notNull(scheduledWorkflows);

        this.environment = environment;
        this.scheduledWorkflows = scheduledWorkflows;
    }

    void runWorkflows(long simTime) {
        // Dispatch results are ignored here; failures surface only through logging.
        scheduledWorkflows.forEach(scheduledWorkflow -> runWorkflow(scheduledWorkflow, simTime));
    }

    public boolean run(WorkflowType workflow) {
        // The workflow id is looked up in the region config; an unknown id is logged and gives
        // false.
        WorkflowDescriptor workflowDescriptor = environment.getRegionConfig().getWorkflowDescriptors().get(workflow.getWorkflowId());
        if (workflowDescriptor == null) {
            log.error("Unknown workflow id provided: " + workflow.getWorkflowId());
            return false;
        }

        StateSelection stateSelection;
        try {
            // A ValidationException from building the state selection is logged and gives false.
            stateSelection = ScheduledWorkflow.createStateSelectionFromCastor(environment.getRegionConfig(),
                workflow.getStateSearchPeriodStart(), workflow.getColdStateId());
        } catch (ValidationException e) {
            log.error(e.getMessage(), e);
            return false;
        }

        return run(workflowDescriptor, stateSelection);
    }

    private void runWorkflow(ScheduledWorkflow scheduledWorkflow, long simTime) {
        // The scheduled workflow decides from the simulation time whether it is due; if it is not,
        // nothing is dispatched.
        if (!scheduledWorkflow.nextRun(simTime)) {
            return;
        }

        run(scheduledWorkflow.getWorkflowDescriptor(), scheduledWorkflow.getStateSelection());
    }

    private boolean run(WorkflowDescriptor workflowDescriptor, StateSelection stateSelection) {
        TaskProperties taskProperties = new TaskProperties(workflowDescriptor);
        taskProperties.setUserId(SystemUtils.getUserDisplayName());
        taskProperties.setDescription("Started from WaterCoach");
        // The task time is the environment's system time, not the simulation time passed to
        // runWorkflows.
        taskProperties.setTaskType(new SingleTask(new Date(environment.getSystemTime())));
        // Workflows marked auto-approve make their forecast current.
        taskProperties.setMakeForecastCurrent(workflowDescriptor.isAutoApprove());
        taskProperties.setStateSelection(stateSelection);
        try {
            environment.getTaskDispatcher().dispatch(
                taskProperties,
                null, environment.getRegionConfig());
            return true;
        } catch (TaskDispatcherException e) {
            log.error(e.getMessage(), e);
            // Besides the log, the error is written as a manual message under the current session
            // id.
            WaterCoachUtils.logManualMessage(environment.getSession().getId(), Level.ERROR, e.getMessage());
            return false;
        }
    }
}
