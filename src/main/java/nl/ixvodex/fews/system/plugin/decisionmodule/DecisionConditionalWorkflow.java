package nl.ixvodex.fews.system.plugin.decisionmodule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.DecisionConditionalWorkflowComplexType;
import nl.ixvodex.fews.castor.DecisionEvaluationComplexType;
import nl.ixvodex.fews.castor.DecisionInitialConditionalWorkflowComplexType;
import nl.ixvodex.fews.castor.StateChanges;
import nl.ixvodex.fews.castor.types.StateChangeEvaluationTypeEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.decisionmodule.barrier.Barrier;
import nl.ixvodex.fews.system.plugin.decisionmodule.barrier.Barriers;
import nl.ixvodex.fews.system.plugin.decisionmodule.decision.Decision;
import nl.ixvodex.fews.system.plugin.decisionmodule.decision.DecisionTree;
import nl.ixvodex.fews.system.plugin.decisionmodule.decision.DecisionTrees;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* Encapsulates a conditional workflow defined by elements of type {@link DecisionEvaluationComplexType}.<br>
* <br>
* Builds a conditional workflow based on:
* <ul>
* <li>{@link DecisionInitialConditionalWorkflowComplexType}
* <li>{@link DecisionConditionalWorkflowComplexType}
* </ul>
* <br>
* Note that a conditional workflow will always contain a workflow and a variable screen, either a workflow for the
* initial-run or a workflow with state changes specified by decision trees.
*
*/
public class DecisionConditionalWorkflow {

	private static final Logger log = LogManager.getLogger();

	private TaskRunDescriptor taskRunDescriptor = null;
	private DataStore dataStore = null;
	private Ensemble ensemble = null;
	private DecisionVariableStorage variableStorage = null;

	private String workflowId;
	private Barriers[] barriers;

	private boolean initialRun;
	private List<DecisionTree> stateChangesList;
	private StateChangeEvaluationTypeEnumStringType evaluationType;

	private TimeSeriesArrays inputTimeSeriesArrays;
	private String[] variables;
	private TimeSeriesArrays outputTimeSeriesArrays;
	/**
	 * Stays NEVER until a run sets it, and while NEVER hasStatesChanged returns false.
	 */
	private Period evaluationPeriod = Period.NEVER;

	/**
	 * Creates a new {@link DecisionConditionalWorkflow} object. The object is not intended to be constructed directly;
	 * it is a private variable of a {@link DecisionConditionalWorkflow} object.
	 *
	 * @param dataStore
	 *            reference to the dataStore object
	 * @param taskRunDescriptor
	 *            reference to a workflow level taskRunDescriptor
	 * @param decision
	 *            the decisionEvaluationType element
	 * @param decisionTrees
	 *            references to all decisions trees in the configuration
	 * @param barriers
	 *            references to all barriers in the configuration
	 * @param initialRun
	 *            indentifies the initial run of a conditional workflow
	 * @param ensemble
	 *            references to the ensemble used in all workflows
	 * @return a newly constructed conditionalWorkflow.
	 */
	public static DecisionConditionalWorkflow createFromCastor(DataStore dataStore,
			TaskRunDescriptor taskRunDescriptor, DecisionEvaluationComplexType decision,
			DecisionTrees decisionTrees, Barriers[] barriers, boolean initialRun, Ensemble ensemble)
	{
		StateChanges stateChanges = null;
		String workflowFileId;
		String[] variables;

		// An initial run takes its workflow and variables from the initial element and never has
		// state changes.
		if (initialRun)
		{
			DecisionInitialConditionalWorkflowComplexType castorInitialWfEval = decision
					.getInitialConditionalWorkflow();
			workflowFileId = castorInitialWfEval.getWorkflowId();
			variables = castorInitialWfEval.getVariableId();
		}
		else
		{
			DecisionConditionalWorkflowComplexType castorDecisionEval = decision.getConditionalWorkflow();
			variables = castorDecisionEval.getVariableId();
			workflowFileId = castorDecisionEval.getWorkflowId();
			stateChanges = castorDecisionEval.getStateChanges();
		}

		StateChangeEvaluationTypeEnumStringType evaluationType = null;
		List<DecisionTree> stateChangesList = new ArrayList<DecisionTree>();
		// Trees are looked up by id in configuration order. Unknown ids are skipped, and a tree
		// listed twice is kept once.
		if (!initialRun && stateChanges != null)
		{
			evaluationType = stateChanges.getEvaluationType();
			int size = stateChanges.getStateChangeCount();
			for (int i = 0; i < size; i++)
			{
				DecisionTree tree = decisionTrees.get(stateChanges.getStateChange(i).getDecisionTreeId());
				if (tree != null && !stateChangesList.contains(tree))
				{
					stateChangesList.add(tree);
				}
			}
		}
		return new DecisionConditionalWorkflow(ensemble, dataStore, taskRunDescriptor,
				workflowFileId, initialRun, stateChangesList, evaluationType, barriers, variables);
	}

	/**
	 * Creates a new {@link DecisionConditionalWorkflow} object, not intended to be constructed directly; it is a
	 * private variable of a {@link DecisionConditionalWorkflow} object
	 *
	 * @param ensemble
	 *            the ensemble as defined in the decision module
	 * @param dataStore
	 *            reference to the dataStore object
	 * @param taskRunDescriptor
	 *            reference to a workflow level taskRunDescriptor
	 * @param fileId
	 *            id of the workflow file to execute
	 * @param initialRun
	 *            indentifies the initial run of a conditional workflow
	 * @param decisionTrees
	 *            the decision trees to evaluate in the conditional workflow
	 * @param evaluationType
	 *            evaluation type. Note: that multiple decision trees may yield a true decision, in this case it is
	 *            possible to evaluate all true decisions or just the most recent one. The options are defined by a
	 *            {@link StateChangeEvaluationTypeEnumStringType} evaluation type
	 * @param barriers
	 *            references to all barriers in the configuration
	 * @param variables
	 *            the variables of the decision module associated with this workflow
	 */
	public DecisionConditionalWorkflow(final Ensemble ensemble, final DataStore dataStore,
			final TaskRunDescriptor taskRunDescriptor, final String fileId, final boolean initialRun,
			List<DecisionTree> decisionTrees, StateChangeEvaluationTypeEnumStringType evaluationType,
			Barriers[] barriers, String[] variables)
	{
		// Ensemble, decisionTrees, evaluationType and variables are not checked; runWorkflow
		// dereferences ensemble.
		if (dataStore == null)
			throw new IllegalArgumentException("argument dataStore missing");
		if (taskRunDescriptor == null)
			throw new IllegalArgumentException("argument taskRunDescriptor missing");
		if (fileId == null)
			throw new IllegalArgumentException("argument workflowId missing");
		if (barriers == null)
			throw new IllegalArgumentException("argument barriers missing");

		this.dataStore = dataStore;
		this.taskRunDescriptor = taskRunDescriptor;
		this.workflowId = fileId;
		this.initialRun = initialRun;
		this.evaluationType = evaluationType;
		// The list is kept by reference.
		this.stateChangesList = decisionTrees;
		this.barriers = barriers;
		this.variables = variables;
		this.ensemble = ensemble;
	}

	/**
	 * Associates a variable storage with this object
	 * @param variableStorage
	 */
	public void setVariableStorage(DecisionVariableStorage variableStorage)
	{
		this.variableStorage = variableStorage;
	}

	/**
	 * @return is initial run?
	 */
	public boolean isInitialRun()
	{
		return initialRun;
	}

	/**
	 * @return evaluation period retrieved form all decision tree state arrays
	 */
	public Period getEvaluationPeriod()
	{
		return evaluationPeriod;
	}

	/**
	 * Sets the evaluation period.
	 *
	 * @param evaluationPeriod
	 */
	public void setEvaluationPeriod(Period evaluationPeriod)
	{
		this.evaluationPeriod = evaluationPeriod;
	}

	/**
	 * Runs the conditional workflow. The decision functions described in the conditional workflow are evaluated and the
	 * state arrays of the associated barrier are updated.
	 */
	private void runConditionalWorkflow() throws WorkflowPluginException
	{

		// If state changes are specified run the conditional workflow, otherwise run unconditionally.
		if ((stateChangesList != null) && stateChangesList.size() != 0)
		{
			// need this to determine if we evaluate all decisions trees (returning possible multiple true decisions) or
			// just the first true decision
			boolean allDecisions = evaluationType == StateChangeEvaluationTypeEnumStringType.ALL ? false : true;

			// Keyed by barrier id, so if two trees for the same barrier evaluate true, the later
			// one replaces the earlier.
			Map<String, DecisionTree> decisionTreesEvaluatedTrue = new HashMap<String, DecisionTree>(
					stateChangesList.size());

			// evaluate all decision trees and collect those that evaluate to true
			for (DecisionTree decisionTree : stateChangesList)
			{
				log.debug("DecisionModule: Evaluating decisionTree: " + decisionTree.getBarrierId());
				boolean result = decisionTree.evaluateTree(barriers, evaluationPeriod);
				if (result)
				{
					log.debug("DecisionModule: Decision evaluated true: "
							+ decisionTree.getEvaluatedDecision().getId());
					decisionTreesEvaluatedTrue.put(decisionTree.getBarrierId(), decisionTree);
				}
			}

			// if one or more decisions are evaluated to true then copy the resulting input states to corresponding
			// barriers output states
			if (decisionTreesEvaluatedTrue.size() > 0)
			{
				// HashMap key set, so iteration order is unspecified.
				Set<String> barrierSet = decisionTreesEvaluatedTrue.keySet();

				if (allDecisions)
				{
					// Only the tree whose output state period starts earliest is copied, and
					// evaluationPeriod becomes that period. E.g. starts at 10:00 and 08:00 copy
					// only the 08:00 one; on equal starts the first in hash order stays.
					long time = Long.MAX_VALUE;
					Iterator<String> iterator = barrierSet.iterator();
					// Seeds the choice; the map is non-empty here, so next() cannot fail.
					String barrierId = iterator.next();
					for (Iterator<String> it = barrierSet.iterator(); it.hasNext();)
					{
						String tmpBarrierId = it.next();
						Period period = decisionTreesEvaluatedTrue.get(tmpBarrierId).getEvaluatedDecision()
								.getOutputStateArray().getPeriod();
						if (period.getStartTime() < time)
						{
							time = period.getStartTime();
							evaluationPeriod = new Period(period.getStartTime(), period.getEndTime());
							barrierId = tmpBarrierId;
						}
					}
					DecisionTree tree = decisionTreesEvaluatedTrue.get(barrierId);
					copyToOutputTimeSeriesArrays(tree);
				}
				else
				{
					// Every true tree is copied, and evaluationPeriod becomes the span of their
					// periods. E.g. [08:00,12:00] and [10:00,14:00] give [08:00,14:00].
					long startTime = Long.MAX_VALUE;
					long endTime = Long.MIN_VALUE;
					for (Iterator<String> it = barrierSet.iterator(); it.hasNext();)
					{
						String tmpBarrierId = it.next();
						DecisionTree tree = decisionTreesEvaluatedTrue.get(tmpBarrierId);
						Period period = tree.getEvaluatedDecision().getOutputStateArray().getPeriod();
						if (period.getStartTime() < startTime)
						{
							startTime = period.getStartTime();
						}
						if (period.getEndTime() > endTime)
						{
							endTime = period.getEndTime();
						}
						copyToOutputTimeSeriesArrays(tree);
					}

					// If the bounds are still at their sentinels, evaluationPeriod is left
					// unchanged.
					if (startTime != Long.MAX_VALUE && endTime != Long.MIN_VALUE)
					{
						evaluationPeriod = new Period(startTime, endTime);
					}
				}
			}
			// if no decisions are evaluated to true then copy input states into output states
			else
			{
				log.debug("DecisionModule: No decision evaluated to true");
				// Requires setVariableStorage to have been called. In this branch the inputs are
				// written before the workflow runs.
				variableStorage.write(inputTimeSeriesArrays);
			}
			// Runs after the chosen decisions have been written to the barriers' output arrays.
			runWorkflow(workflowId);
		}
		// run unconditionally
		else
		{
			// Here the workflow runs first and the inputs are written to storage afterwards, the
			// reverse of the no-true-decision branch.
			evaluationPeriod = getInitialEvaluationPeriod();
			runWorkflow(workflowId);
			variableStorage.write(inputTimeSeriesArrays);
		}
	}

	/**
	 * The input time series arrays may have different date ranges; return a period that covers completely the other
	 * periods
	 *
	 * @return the maximum period of all input time series arrays
	 */
	private Period getInitialEvaluationPeriod()
	{
		// NEVER here makes hasStatesChanged return false.
		if ((inputTimeSeriesArrays == null) || (inputTimeSeriesArrays.size() == 0))
		{
			return Period.NEVER;
		}
		if (inputTimeSeriesArrays.size() < 2)
		{
			return inputTimeSeriesArrays.get(0).getPeriod();
		}
		else
		{
			List<Period> periods = new ArrayList<Period>();
			for (int i = 0; i < inputTimeSeriesArrays.size(); i++)
			{
				periods.add(inputTimeSeriesArrays.get(i).getPeriod());
			}
			long startTime = Long.MAX_VALUE;
			long endTime = Long.MIN_VALUE;
			for (Iterator<Period> it = periods.iterator(); it.hasNext();)
			{
				Period period = it.next();
				// Span of all input periods, e.g. [08:00,12:00] and [10:00,14:00] give
				// [08:00,14:00]. ANY_TIME is returned only if the bounds stay at their sentinels.
				if (period.getStartTime() <= startTime)
				{
					startTime = period.getStartTime();
				}
				if (period.getEndTime() >= endTime)
				{
					endTime = period.getEndTime();
				}
			}

			if (startTime != Long.MAX_VALUE && endTime != Long.MIN_VALUE)
				return new Period(startTime, endTime);

			return Period.ANY_TIME;
		}
	}

	/**
	 * Copies the input states to the output states for those the barriers listed in the conditional workflow.
	 *
	 * @param tree
	 *            the decision tree that evaluates true
	 * @throws WorkflowPluginException
	 */
	private void copyToOutputTimeSeriesArrays(DecisionTree tree) throws WorkflowPluginException
	{
		Decision decision = tree.getEvaluatedDecision();
		String barrierId = tree.getBarrierId();
		Barrier barrier = null;
		// The first Barriers set holding the barrier id wins, and null sets are skipped. With no
		// match or no evaluated decision nothing is written.
		for (int b = 0, size = barriers.length; b < size; b++)
		{
			Barriers barriersSet = barriers[b];
			barrier = barriersSet != null ? barriersSet.get(barrierId) : null;
			if (barrier != null)
			{
				break;
			}
		}

		if (decision == null || barrier == null)
			return;

		barrier.writeOutputArray(decision);
	}

	/**
	 * Runs the specified sub-workflow.
	 *
	 * @param id
	 *            the workflow id
	 * @throws WorkflowPluginException
	 */
	private void runWorkflow(final String id) throws WorkflowPluginException
	{
		Workflow workflow;
		try
		{
			TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
			ActiveConfigFiles fileDescriptor = taskRunTime.getActiveConfigFiles();

			// A new sub-workflow is built on each call from the region's workflow descriptors, as the task run
			// builds its workflow. Any failure, including an unknown workflow id, is wrapped in WorkflowPluginException.
			WorkflowDescriptor subWorkflowDescriptor = taskRunTime.getRegionConfig().getWorkflowDescriptors().get(id);
			if (subWorkflowDescriptor == null)
				throw ConfigFile.NONE.error("Missing workflow file %s", id);
			workflow = TaskRun.createWorkflow(dataStore, taskRunDescriptor, subWorkflowDescriptor);

		}
		catch (Exception e)
		{
			throw new WorkflowPluginException(e);
		}

		try
		{
			workflow.run(dataStore, taskRunDescriptor);
		}
		catch (WorkflowException e)
		{
			throw new WorkflowPluginException(e);
		}
	}

	/**
	 * convenience method: compares two sets of arrays; if the values of a time series array present in both sets
	 * differ within the evaluation period then return true
	 *
	 * @return true if at least one time series array present in both sets has changed within the evaluation period
	 */
	public boolean hasStatesChanged(TimeSeriesArrays inputTimeSeriesArrays, TimeSeriesArrays outputTimeSeriesArrays)
	{
		try
		{
			// Comparison errors also give false, logged only at debug level.
			if (evaluationPeriod == null || evaluationPeriod == Period.NEVER)
			{
				log.debug("No state changes detected: evaluation period returns null or NEVER");
				return Boolean.FALSE;
			}
			else
			{
				return compareInputAndOutputArrays(inputTimeSeriesArrays, outputTimeSeriesArrays, evaluationPeriod);
			}
		}
		catch (WorkflowPluginException e)
		{
			log.debug("Problem comparing input and output arrays: " + e.getMessage());
			return Boolean.FALSE;
		}
	}

	/**
	 * compares time series in the two sets
	 *
	 * @return true if at least one time series in array1 that is also in array2 (based on location and parameter ids)
	 *         has different values within the period.
	 */
	private static boolean compareInputAndOutputArrays(TimeSeriesArrays array1, TimeSeriesArrays array2, Period period)
			throws WorkflowPluginException
	{
		// Both sets must be non-null and the same size. Series whose header is not a
		// FewsTimeSeriesHeader are skipped.
		if ((array1 == null) || (array2 == null) || (array1.size() != array2.size()))
		{
			throw new WorkflowPluginException(
					"DecisionModule.DecisionConditionalWorkflow: input and output states are not compatible");
		}

		for (int i = 0; i < array1.size(); i++)
		{
			TimeSeriesArray ts1 = array1.get(i);
			if (ts1.getHeader() instanceof FewsTimeSeriesHeader)
			{
				FewsTimeSeriesHeader fh1 = (FewsTimeSeriesHeader) ts1.getHeader();

				for (int j = 0; j < array2.size(); j++)
				{
					TimeSeriesArray ts2 = array2.get(j);
					if (ts2.getHeader() instanceof FewsTimeSeriesHeader)
					{
						FewsTimeSeriesHeader fh2 = (FewsTimeSeriesHeader) ts2.getHeader();
						if (fh1.getLocation().fastEquals(fh2.getLocation())
								&& fh1.getParameter().fastEquals(fh2.getParameter()))
						{
							// Only the first series in array2 with the same location and parameter
							// is compared; the break skips later matches. Equal values within the
							// period give NEVER.
							Period changedPeriod = TimeSeriesUtils.getChangedPeriod(ts2.subArray(period), ts1
									.subArray(period));
							if (!changedPeriod.equals(Period.NEVER))
							{
								return true;
							}
							else
								break;
						}
					}
				}
			}
		}
		log.info("DecisionModule.NoStateChange: no stateChanges detected.");
		return false;
	}

	/**
	 * @return the variables of the module as defined in the conditional workflow
	 */
	public String[] getVariables()
	{
		return variables;
	}

	/**
	 * @return the output TimeSeriesArrays
	 */
	public TimeSeriesArrays getOutputTimeSeriesArrays()
	{
		return outputTimeSeriesArrays;
	}

	/**
	 * Runs the conditional workflow with the specified input.
	 * @return the output (after the conditional run) time series arrays
	 */
	public TimeSeriesArrays runConditionalWorkflow(TimeSeriesArrays nextArrays, String[] wouldBePersistedVariables) throws Exception
	{
		// These ids replace the variables and are also the ones read back from storage below.
		this.variables = wouldBePersistedVariables;
		// The first call builds the input set from nextArrays' elements. Later calls clear and
		// refill the same object.
		if (inputTimeSeriesArrays == null)
			inputTimeSeriesArrays = new TimeSeriesArrays(nextArrays.toArray());
		else
		{
			inputTimeSeriesArrays.clear();
			inputTimeSeriesArrays.addAll(nextArrays);
		}

		runConditionalWorkflow();
		// Read after the workflow has run and storage has been written.
		outputTimeSeriesArrays = variableStorage.readTimeSeriesArrays(wouldBePersistedVariables);
		return outputTimeSeriesArrays;
	}

}
