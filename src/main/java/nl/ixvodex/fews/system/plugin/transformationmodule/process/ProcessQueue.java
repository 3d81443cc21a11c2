/*
 * Builds, once and up front, the ordered list of transformation processes that a transformation
 * module configuration describes, and hands them out first-in first-out. The constructor reads
 * each configured transformation in turn and sorts it into one of four condition categories. Each
 * category goes to a builder that creates one process, or one process per configured period.
 * Builders for period-dependent processes also mark each process whose period ends exactly where
 * another starts. Callers are expected to loop on hasNext and getNext until the queue is empty.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.FunctionChoiceGroup;
import nl.ixvodex.fews.castor.PeriodConditionComplexType;
import nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType;
import nl.ixvodex.fews.castor.TransformationFunctionComplexType;
import nl.ixvodex.fews.castor.TransformationModuleComplexType;
import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;

import org.apache.log4j.Logger;

/**
 * Create a queue of processes
 * To get the next process of the queue use queue.getNext
 *
 * All the processes are created when the queue is constructed
 *
 */
public class ProcessQueue{

	private final static Logger log = Logger.getLogger(ProcessQueue.class);
	/**
	 * Holds processes in configuration order; it is filled only during construction and shrinks by
	 * one on each getNext call.
	 */
	private ArrayList<TransformationProcess> processList = new ArrayList<TransformationProcess>();
	/**
	 * Passed unchanged to every process built here, as is dataStore, so both must be set before
	 * createProcessQueue runs.
	 */
	private TaskRunDescriptor taskRunDescriptor = null;
	private DataStore dataStore = null;

	/**
	 * Every process is created here; if any transformation fails to classify or build, the
	 * exception propagates and no queue object is returned.
	 */
	public ProcessQueue(DataStore dataStore, TransformationModuleComplexType transformationModuleComplexType, TaskRunDescriptor taskRunDescriptor, boolean ensembleMode)
			throws Exception {
		this.taskRunDescriptor = taskRunDescriptor;
		this.dataStore = dataStore;
		createProcessQueue(transformationModuleComplexType);
	}

	/**
	 * The checks run in a fixed order, so a transformation with a direct function wins over range
	 * or period entries, and range entries win over period entries.
	 */
	private static TransformationProcessType determineTransformationProcessType(TransformationFunctionComplexType transformationFunctionComplexType) throws WorkflowPluginException  {
		if (transformationFunctionComplexType.getFunctionChoiceGroup() != null){
			return TransformationProcessType.NO_CONDITION;
		}
		if (transformationFunctionComplexType.getRangeTransformationCount() > 0){
			return TransformationProcessType.LIMIT_VARIABLE_CONDITION;
		}
		// Only the first period transformation is inspected, so its range count decides the
		// category for all period transformations of this function.
		if (transformationFunctionComplexType.getPeriodTransformationCount() > 0 && transformationFunctionComplexType.getPeriodTransformation(  0  ).getPeriodDependentTransformationComplexTypeChoice().getRangeTransformationCount() == 0) {
			return TransformationProcessType.PERIOD_CONDITION;
		}
		if (transformationFunctionComplexType.getPeriodTransformationCount() > 0 && transformationFunctionComplexType.getPeriodTransformation(  0  ).getPeriodDependentTransformationComplexTypeChoice().getRangeTransformationCount() > 0) {
			return TransformationProcessType.LIMIT_VARIABLE_AND_PERIOD_CONDITION;
		}
		// Reached when the transformation has no function, no range transformation and no period
		// transformation.
		throw new WorkflowPluginException("Unknown condition detected while trying process the Transformation module configuration file");
	}

	private ArrayList<TransformationProcess> createProcessQueue(TransformationModuleComplexType transformationModuleComplexType) throws Exception {
		// GMT is passed as the fallback used when the module configuration gives no time zone; the
		// same zone is used for all period conditions built below.
		final TimeZone timeZone = CastorUtils.createTimeZoneFromCastor( transformationModuleComplexType.getTimeZone(), DateUtils.GMT );

		// One factory is shared by all transformations of this module.
		ProcessFactory processFactory = new ProcessFactory(dataStore,taskRunDescriptor,timeZone);

		for (TransformationFunctionComplexType transformationFunctionComplexType : transformationModuleComplexType.getTransformation()){

			final TransformationProcessType transformationProcessType = determineTransformationProcessType(transformationFunctionComplexType);

			switch (transformationProcessType) {
				case NO_CONDITION:
					createProcessWithoutConditions(processFactory, transformationFunctionComplexType);
					break;
				case LIMIT_VARIABLE_CONDITION:
					// A pure limit-variable process gets neither a period condition nor a
					// period-dependent transformation, so both arguments are null.
					createProcessWithLimitCondition(transformationFunctionComplexType,null);
					break;
				case PERIOD_CONDITION:
					createProcessWithPeriodCondition(processFactory, transformationFunctionComplexType, timeZone);
					break;
				case LIMIT_VARIABLE_AND_PERIOD_CONDITION:
					// These two lists are kept index-aligned: the condition at index i belongs to
					// the process at index i, which addPeriodDependentProcesses relies on.
					ArrayList<TransformationPeriodCondition> transformationPeriodConditions = new ArrayList<TransformationPeriodCondition>();
					ArrayList<TransformationProcess> transformationProcesses = new ArrayList<TransformationProcess>();
					for (PeriodDependentTransformationComplexType periodDependentTransformationComplexType : transformationFunctionComplexType.getPeriodTransformation()) {
						PeriodConditionComplexType[] periodConditionComplexTypes = periodDependentTransformationComplexType.getPeriod();
						for (int i = 0; i < periodConditionComplexTypes.length; i++ ) {
							PeriodConditionComplexType periodConditionComplexType = periodConditionComplexTypes[ i ];
							final TransformationPeriodCondition transformationPeriodCondition = new TransformationPeriodCondition(periodConditionComplexType, timeZone);
							// One limit-variable process is built per configured period, each
							// combining the same range settings with its own period condition.
							TransformationProcess transformationProcess = new LimitVariableDependentTransformationProcess(dataStore, periodDependentTransformationComplexType, taskRunDescriptor, transformationFunctionComplexType, transformationPeriodCondition);
							transformationProcesses.add(transformationProcess);
							transformationPeriodConditions.add(transformationPeriodCondition);
						}
					}
					// This also appends the processes to the queue, so the marking must happen
					// here rather than after the loop.
					addPeriodDependentProcesses(transformationProcesses, transformationPeriodConditions);
					break;
				default:
					break;
				}

				if (log.isDebugEnabled()) {
					log.debug("Added transformation with id '" + transformationFunctionComplexType.getId() + "' to queue.");
				}
			}
		return processList;
	}

	/**
	 * Builds one factory process per period of each period transformation that has a direct
	 * function, then links and queues them like the mixed case.
	 */
	private void createProcessWithPeriodCondition(ProcessFactory processFactory, TransformationFunctionComplexType transformationFunctionComplexType, TimeZone timeZone) throws Exception {
		TransformationProcess transformationProcess;
		ArrayList<TransformationPeriodCondition> transformationPeriodConditions = new ArrayList<TransformationPeriodCondition>();
		ArrayList<TransformationProcess> transformationProcesses = new ArrayList<TransformationProcess>();
		for (PeriodDependentTransformationComplexType periodDependentTransformationComplexType : transformationFunctionComplexType.getPeriodTransformation()) {
			// Only period transformations with a function choice group produce processes in this
			// method.
			if (periodDependentTransformationComplexType.getPeriodDependentTransformationComplexTypeChoice().getFunctionChoiceGroup() != null) {
				FlagEnumStringType configuredOutputValueFlag = TransformationModuleUtils.retrieveOutputValueFlag( periodDependentTransformationComplexType );
				for (PeriodConditionComplexType periodConditionComplexType : periodDependentTransformationComplexType.getPeriod()) {
					TransformationPeriodCondition transformationPeriodCondition = new TransformationPeriodCondition(periodConditionComplexType, timeZone);
					FunctionChoiceGroup functionChoiceGroup = periodDependentTransformationComplexType.getPeriodDependentTransformationComplexTypeChoice().getFunctionChoiceGroup();

					// The output flag is passed as its string form, or as null when none is
					// configured.
					transformationProcess = processFactory.createProcess(functionChoiceGroup, transformationPeriodCondition, configuredOutputValueFlag != null?configuredOutputValueFlag.toString():null, transformationFunctionComplexType.getId(),null);
					transformationProcesses.add(transformationProcess);
					transformationPeriodConditions.add(transformationPeriodCondition);
				}
			}else if (periodDependentTransformationComplexType.getPeriodDependentTransformationComplexTypeChoice().getRangeTransformationCount() > 0) {
			}
		}
		// Runs even if no process was built, in which case nothing is added to the queue.
		addPeriodDependentProcesses(transformationProcesses, transformationPeriodConditions);
	}

	/**
	 * For each process i, every condition j, including its own, is asked whether it starts where
	 * condition i ends. With A from 1 Jan to 1 Feb and B from 1 Feb to 1 Mar, A is marked because
	 * B starts at A's end, while B stays unmarked. Processes are queued in list order.
	 */
	private void addPeriodDependentProcesses(ArrayList<TransformationProcess> processes, ArrayList<TransformationPeriodCondition> transformationPeriodConditions) {
		for (int i = 0; i < processes.size(); i++) {
			TransformationProcess transformationProcess = processes.get(i);
			TransformationPeriodCondition transformationPeriodCondition = transformationPeriodConditions.get(i);

			for (int j = 0; j < transformationPeriodConditions.size(); j++) {
				if (transformationPeriodConditions.get(j).hasAnyStartTimeOverlappingWithAnyEndTime(transformationPeriodCondition)) {
					// The flag is only ever set to true here, so several matches have the same
					// effect as one.
					transformationProcess.endsAtStartTimeNextTransformation(true);
				}
			}
			processList.add(transformationProcess);
		}
	}

	/**
	 * Always called with a null period condition by createProcessQueue; the process is queued
	 * immediately.
	 */
	private void createProcessWithLimitCondition(TransformationFunctionComplexType transformationFunctionComplexType, TransformationPeriodCondition transformationPeriodCondition) {
		TransformationProcess transformationProcess;
		transformationProcess = new LimitVariableDependentTransformationProcess(dataStore, null, taskRunDescriptor, transformationFunctionComplexType , transformationPeriodCondition);
		processList.add(transformationProcess);
	}

	private void createProcessWithoutConditions(ProcessFactory processFactory, TransformationFunctionComplexType transformationFunctionComplexType) throws Exception {
		TransformationProcess transformationProcess;
		// The factory builds the process from the transformation's function choice group and id
		// alone.
		transformationProcess = processFactory.createProcess(transformationFunctionComplexType.getFunctionChoiceGroup(), transformationFunctionComplexType.getId());
		processList.add(transformationProcess);
	}

	public boolean hasNext(){
		// Must be checked before getNext, which fails on an empty queue.
		return !processList.isEmpty();
	}

	/**
	 * Removes from the front so processes come out in the order they were added; each call shifts
	 * the remaining elements.
	 */
	public TransformationProcess getNext() {
		// get first process in the list
		TransformationProcess transformationProcess = processList.get( 0 );
		// remove this process from the list
		processList.remove( 0 );
		return transformationProcess;
	}

	public int getNumberOfProcesses() {
		// Counts only processes not yet taken by getNext.
		return processList.size();
	}
}
