/*
 * Starts workflows as single tasks through the environment's task dispatcher, either on request
 * from a WorkflowType or when a scheduled workflow is due. runWorkflows walks the
 * ScheduledWorkflows and asks each whether its next run falls at the given time. The public run
 * looks up the workflow id and builds the state selection from the region configuration. Both
 * paths end in the private run, which builds the TaskProperties, moves the virtual time onto the
 * equidistant time step and dispatches, reporting success as a boolean.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.util.Date;

import nl.ixvodex.fews.castor.WorkflowType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.None;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WorkflowRunner implements None {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Shared placeholder with no environment and an empty schedule; isNone recognises it by
	 * identity.
	 */
	public static final WorkflowRunner NONE = new WorkflowRunner();

	private final FewsEnvironment environment;
	private final ScheduledWorkflows scheduledWorkflows;

	private WorkflowRunner() {
		environment = null;
		scheduledWorkflows = ScheduledWorkflows.NONE;
	}

	public WorkflowRunner(final FewsEnvironment environment, final ScheduledWorkflows scheduledWorkflows) {
		Arguments.require.notNull(environment).notNull(scheduledWorkflows);
		this.environment = environment;
		this.scheduledWorkflows = scheduledWorkflows;
	}

	void runWorkflows(final long time) {
		scheduledWorkflows.forEach(workflow -> runWorkflow(workflow, time));
	}

	/**
	 * Returns false without dispatching when the workflow id is not among the region's
	 * descriptors, or when building the state selection throws; both cases are logged.
	 */
	public boolean run(final WorkflowType workflowType) {
		final WorkflowDescriptor workflowDescriptor = environment.getRegionConfig().getWorkflowDescriptors().get(workflowType.getWorkflowId());
		if (workflowDescriptor == null) {
			log.error("Unknown workflow id provided: " + workflowType.getWorkflowId());
			return false;
		}

		final StateSelection stateSelection;
		try {
			stateSelection = ScheduledWorkflow.createStateSelectionFromCastor(environment.getRegionConfig(), workflowType.getStateSearchPeriodStart(), workflowType.getColdStateId(), ConfigFile.NONE);
		} catch (Exception e) {
			log.error(e);
			return false;
		}
		return run(workflowDescriptor, stateSelection);
	}

	private void runWorkflow(final ScheduledWorkflow scheduledWorkflow, final long time) {
		// Only workflows whose nextRun reports true for this time are started, and the dispatch
		// result is not used here.
		if (!scheduledWorkflow.nextRun(time)) {
			return;
		}

		run(scheduledWorkflow.getWorkflowDescriptor(), scheduledWorkflow.getStateSelection());
	}

	private boolean run(final WorkflowDescriptor workflowDescriptor, StateSelection stateSelection) {
		final TaskProperties taskProperties = new TaskProperties(workflowDescriptor);
		taskProperties.setUserId(SystemUtils.getUserDisplayName());
		taskProperties.setDescription("Started from WaterCoach");

		final TimeStep simpleEquidistantTimeStep = environment.getSimpleEquidistantTimeStep();
		long currentTime = VirtualTime.currentTimeMillis();
		// The task time must lie on the time step: a time already on it is kept, and any other
		// time is replaced by the step's previousTime.
		if (!simpleEquidistantTimeStep.isValidTime(currentTime)) {
			currentTime = simpleEquidistantTimeStep.previousTime(currentTime);
		}

		taskProperties.setTaskType(new SingleTask(new Date(currentTime)));
		// Auto-approved workflows make their forecast current.
		taskProperties.setMakeForecastCurrent(workflowDescriptor.isAutoApprove());
		taskProperties.setStateSelection(stateSelection);

		try {
			environment.getTaskDispatcher().dispatch(taskProperties);
			return true;

		} catch (TaskDispatcherException e) {
			log.error(e);
			// The cast requires the environment to be a FewsExplorerEnvironment, whose session
			// task run id tags the manual message that reports the dispatch failure.
			WaterCoachUtils.logManualMessage(((FewsExplorerEnvironment) environment).getSession().getSessionTaskRunId(), Level.ERROR, e.getMessage());
			return false;
		}
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}
}
