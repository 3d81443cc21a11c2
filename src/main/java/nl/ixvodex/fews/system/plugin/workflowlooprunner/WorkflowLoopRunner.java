/*
 * Runs a configured workflow repeatedly, once for each period derived from trigger time series.
 * run reads the module config, resolves and builds the workflow, and opens a time series view into
 * the timeSeriesView field. It then collects periods from each trigger through the two
 * getRunPeriods overloads, which read their single series via readTimeSeriesArray and so need that
 * view to be opened first. Periods from all triggers are merged where they share time. For each
 * merged period the workflow runs, normally after the task run's time0 is moved to the period end
 * and a cold state selection reaching back over the period length is set.
 */
package nl.ixvodex.fews.system.plugin.workflowlooprunner;

import java.util.ArrayList;
import java.util.Iterator;

import nl.ixvodex.fews.castor.RunPeriodOptionsComplexType;
import nl.ixvodex.fews.castor.StepValueTriggerComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TriggerOptionsComplexType;
import nl.ixvodex.fews.castor.ValueTriggerComplexType;
import nl.ixvodex.fews.castor.WorkflowLoopRunnerComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class WorkflowLoopRunner extends AbstractWorkflowPlugin implements WorkflowPlugin {

	private static final Logger log = Logger.getLogger(WorkflowLoopRunner.class);

	/**
	 * Set in run before any trigger is read, and read through by readTimeSeriesArray, so a
	 * getRunPeriods call before run sets it would pass a null view.
	 */
	private TimeSeriesView timeSeriesView;

	@Override
	public void run(DataStore dataStore, TaskRunDescriptor trd, ModuleInstanceDescriptor mid, Ensemble ensembleSelection) throws WorkflowPluginException, DataStoreException {
		init(dataStore, trd, mid, ensembleSelection);

		//----------------------------------------------------------------
		// get config file
		//----------------------------------------------------------------

		ConfigFile moduleConfigFile = trd.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles().get(mid);
		// A module instance with no active config file entry stops the plugin before any workflow
		// is built or run.
		if (moduleConfigFile == null){
			throw new WorkflowPluginException("Could not get configuration for " + mid);
		}

		WorkflowLoopRunnerComplexType config = moduleConfigFile.unmarshal(WorkflowLoopRunnerComplexType.class, trd);


		//----------------------------------------------------------------
		// get workflow to run
		//----------------------------------------------------------------

		String workFlowId = config.getWorkflowId();
		WorkflowDescriptors workflowDescriptors = trd.getRegionConfig().getWorkflowDescriptors();
		WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workFlowId);
		if (workflowDescriptor == null){
			throw new WorkflowPluginException("Can not find workflowDescriptor for workFlowId: " + workFlowId);
		}

		
		//----------------------------------------------------------------
		// check always full period option, default is false
		//----------------------------------------------------------------
		
		RunPeriodOptionsComplexType runOptions = config.getRunPeriodOptions();
		// Stays false when run period options or the flag are absent, so by default each period
		// gets its own time0 and cold state selection.
		boolean alwaysFullPeriod = false;		
		if ((runOptions != null) && (runOptions.hasAlwaysFullPeriod())){
			alwaysFullPeriod = runOptions.getAlwaysFullPeriod();
		}

		//----------------------------------------------------------------
		// create workflow
		//----------------------------------------------------------------

		Workflow workflow;
		try{
			workflow = TaskRun.createWorkflow(dataStore, trd, workflowDescriptor);
		}catch (WorkflowException e){
			throw new WorkflowPluginException(e);
		}

		//----------------------------------------------------------------
		// open timeseriesview
		//----------------------------------------------------------------

		try{
			timeSeriesView = dataStore.createTimeSeriesView(trd, mid, ensembleSelection);
		}catch (DataStoreException e){
			throw new WorkflowPluginException(e);
		}

		//----------------------------------------------------------------
		// get all trigger periods
		//----------------------------------------------------------------

		ArrayList runPeriods = new ArrayList<Period>();
		// Each trigger contributes through whichever of value trigger or step value trigger it
		// holds, and the value trigger takes precedence; a trigger with neither adds no periods.
		TriggerOptionsComplexType[] optionsComplexTypes = config.getTriggerOptions();
		for (TriggerOptionsComplexType trigger :optionsComplexTypes) {
			if (trigger.getValueTrigger() != null){
				runPeriods.addAll(getRunPeriods(trigger.getValueTrigger()));
			}else if (trigger.getStepValueTrigger() != null){
				runPeriods.addAll(getRunPeriods(trigger.getStepValueTrigger()));
			}
		}

		//----------------------------------------------------------------
		// loop over all run periods
		//----------------------------------------------------------------

		if (runPeriods.size()==0){
			log.warn("No run periods found for WorkflowRepeater of module instance descriptor: " + mid.getId());
			return;
		}

		// Each overload already merged its own periods, so this merge joins periods coming from
		// different triggers; for example [0,10] from one trigger and [5,20] from another become
		// one run over [0,20].
		runPeriods = mergeOverlappingRunPeriods(runPeriods);

		Iterator runPeriodIterator = runPeriods.iterator();
		while(runPeriodIterator.hasNext()){
			Period period = (Period) runPeriodIterator.next();

			//----------------------------------------------------------------
			// run workflow (or instance)
			//----------------------------------------------------------------

			try{

				// Time0 and the overruling state selection are written onto the shared descriptor
				// and task properties, so each iteration overwrites the previous period's values
				// and the last ones remain after the loop. For a period 2 days long, time0 becomes
				// its end and the cold state selection gets minus 2 days in milliseconds.
				if (!alwaysFullPeriod){
					trd.setTime0(period.getEndTime());
					ColdModuleInstanceStateSelection coldstate = new ColdModuleInstanceStateSelection(-period.getDuration());
					TaskProperties taskProperties = trd.getTaskDescriptor().getTaskProperties();
					taskProperties.setOverrulingStateSelection(coldstate);
				}

				// A workflow failure ends the loop, and any later periods are not run.
				workflow.run(dataStore, trd);
			}catch (WorkflowException e){
				throw new WorkflowPluginException(e);
			}
		}


	}//end run


	/**
	 * Splits the series into consecutive windows one trigger time step long. In each window it
	 * picks the index of the highest (type 0) or lowest (type 1) reliable or doubtful value, and
	 * turns that sample's time into a run period through the relative run window.
	 */
	private ArrayList<Period> getRunPeriods(StepValueTriggerComplexType trigger) throws WorkflowPluginException {

		TimeSeriesArray array = readTimeSeriesArray(trigger.getTimeSeriesSet());

		//----------------------------------------------------------------
		// get timestep
		//----------------------------------------------------------------
		long timeStepDuration;
		try {
			TimeStep triggerTimeStep = CastorUtils.createTimeStepFromCastor(trigger.getStepSize(), getRegionConfig().getTimeSteps(), DateUtils.GMT);
			// An irregular step has no fixed length, so the whole series duration is used, which
			// makes the series one single window.
			if (triggerTimeStep.isRegular()){
				timeStepDuration = triggerTimeStep.getStepMillis();
			}else{
				log.warn("Irregular timestep defined for StepValue trigger in ModuleInstance: " + getModuleInstanceDescriptor().getId() );
				timeStepDuration = array.getPeriod().getDuration();
			}
		} catch (ValidationException e) {
			throw new WorkflowPluginException(e);
		}

		//----------------------------------------------------------------
		// get relative run window
		//----------------------------------------------------------------
		RelativePeriod relativePeriod;
		try {
			relativePeriod = CastorUtils.createRelativePeriodFromCastor(trigger.getRelativeRunWindow());
		} catch (ValidationException e) {
			throw new WorkflowPluginException(e);
		}

		//----------------------------------------------------------------
		// loop through timeseries an check for trigger perdiods
		//----------------------------------------------------------------
		int triggerIndex;
		int endIndex;
		int startIndex;
		long triggerTime;
 		ArrayList<Period> runPeriods = new ArrayList<Period>();

 		startIndex = 0;
		// Window bounds are array indices: each window ends at the sample one step after its
		// start, and the next window starts on that same sample.
		endIndex =  array.indexOfTime(array.getStartTime() + timeStepDuration);

		// Stops once the next boundary index is not after startIndex or falls outside the array.
		while (startIndex < endIndex && endIndex < array.size()) {
			triggerIndex = -1;
			switch (trigger.getStepValueOption().getType()) {
				case 0:
					// The count includes both bounds: with hourly samples and a 6 hour step, the
					// first window covers indices 0 to 6, that is 7 values, and index 6 also opens
					// the second window.
					triggerIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(array, startIndex, endIndex - startIndex + 1);
					break;
				case 1:
					triggerIndex = TimeSeriesUtils.indexOfMinReliableOrDoubtful(array, startIndex, endIndex - startIndex + 1);
					break;
			}

			// A window without a qualifying value, or a value option other than 0 or 1, yields no
			// period.
			if (triggerIndex > -1) {
				triggerTime = array.getTime(triggerIndex);
				runPeriods.add(relativePeriod.getPeriod(triggerTime));
			}

			startIndex = endIndex;
			endIndex = array.indexOfTime(array.getTime(startIndex) + timeStepDuration);
		}

		return mergeOverlappingRunPeriods(runPeriods);
	}//end getRunPeriods StepValue Trigger

	/**
	 * Collects runs of consecutive reliable values that meet the threshold (at or above it for
	 * type 0, at or below it for type 1). Each run is widened by the relative run window's start
	 * and end offsets.
	 */
	private ArrayList<Period> getRunPeriods(ValueTriggerComplexType trigger) throws WorkflowPluginException {

		TimeSeriesArray array = readTimeSeriesArray(trigger.getTimeSeriesSet());

		float triggerValue = trigger.getValue();

		RelativePeriod relativePeriod;
		try {
			relativePeriod = CastorUtils.createRelativePeriodFromCastor(trigger.getRelativeRunWindow());
		} catch (ValidationException e) {
			throw new WorkflowPluginException(e);
		}

		int startTrigger = -1;
		int endTrigger = -1;
		ArrayList<Period> runPeriods = new ArrayList<Period>();

		for( int i=0;  i<array.size(); i++ ) {
			// Unreliable values are skipped without ending the current run, so a gap of unreliable
			// values between two triggered values keeps both in one period.
			if (array.isValueReliable(i)){

				boolean triggered = false;
				switch (trigger.getValueOption().getType()){
					case 0:
						triggered = (array.getValue(i) >= triggerValue);
						break;
					case 1:
						triggered = (array.getValue(i) <= triggerValue);
						break;
				}

				if (triggered){
					// first triggered value starts a new trigger period
					if (startTrigger < 0){
						startTrigger = i;
					}
					endTrigger = i;
				}else{
					// The first reliable value that does not trigger closes the open run. For
					// example, triggered values from 10:00 through 12:00, with a relative start of
					// -1 hour and a relative end of +2 hours, give a run period from 09:00 to
					// 14:00.
					if (startTrigger >= 0){
						Period triggerPeriod = new Period(array.getTime(startTrigger), array.getTime(endTrigger));
						Period triggerPeriodWithRunWindow  = new Period(triggerPeriod.getStartTime() + relativePeriod.getRelativeStartTime(), triggerPeriod.getEndTime() + relativePeriod.getRelativeEndTime());
						runPeriods.add(triggerPeriodWithRunWindow);
					}

					startTrigger = -1;
					endTrigger = -1;
				}//end if triggered

			}//end if is reliable
		}//end for loop


		// Closes a run that is still open because the series ends on a triggered value.
		if (startTrigger >= 0){
			Period triggerPeriod = new Period(array.getTime(startTrigger), array.getTime(endTrigger));
			Period triggerPeriodWithRunWindow  = new Period(triggerPeriod.getStartTime() + relativePeriod.getRelativeStartTime(), triggerPeriod.getEndTime() + relativePeriod.getRelativeEndTime());
			runPeriods.add(triggerPeriodWithRunWindow);
		}
		
		return mergeOverlappingRunPeriods(runPeriods);
	}//end getRunPeriods ValueTrigger

	
	/**
	 * Resolves the configured set against the region config and the workflow's time step time
	 * zone, and reads it through timeSeriesView. Exactly one resulting array is required; none or
	 * several is an error.
	 */
	private TimeSeriesArray readTimeSeriesArray(TimeSeriesSetComplexType castorSet) throws WorkflowPluginException {

		TimeSeriesSet timeSeriesSet;
		TimeSeriesArrays arrays;

		try {
			timeSeriesSet = TimeSeriesSet.createFromCastor(castorSet, getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			arrays = readTimeSeriesArrays(timeSeriesSet, timeSeriesView, false);
		} catch (ValidationException e) {
			throw new WorkflowPluginException(e);
		} catch (DataStoreException e) {
			throw new WorkflowPluginException(e);
		}

		if (arrays.size() == 0) {
			throw new WorkflowPluginException("No timeseries arrays returned for timeSeriesSet: " + castorSet);
		}else if (arrays.size() > 1) {
			throw new WorkflowPluginException(String.format("Single timeseries expected found %1$s for timeSeriesSet %2$s ", arrays.size(), timeSeriesSet));
		}

		return arrays.get(0);
	}//end readTimeSeriesArray

	
	
	/**
	 * Builds a list in which periods that share any time are joined. Each incoming period is
	 * compared with the periods kept so far. An equal one causes it to be dropped, and an
	 * overlapping one is joined into it and removed, after which the grown period is added at the
	 * end. For [0,10], [5,20] and [30,40] the result is [0,20] and [30,40].
	 */
	private ArrayList<Period> mergeOverlappingRunPeriods(ArrayList<Period> overlapping) {
		// Lists of zero or one period are returned as the same instance, not as a copy.
		if (overlapping.size() < 2){
			return overlapping;
		}
		ArrayList<Period> returnPeriods = new ArrayList<Period>();
		for (Period period : overlapping) {
			boolean periodExists = false;
			ArrayList<Period> removePeriods = new ArrayList<Period>();
			for (Period existingPeriod : returnPeriods) {
				periodExists = period.equals(existingPeriod);
				if (periodExists) {
					break;
				}

				if (existingPeriod.isAnyTimeCommon(period)) {
					period = period.join(existingPeriod);
					removePeriods.add(existingPeriod);
				}

			}
			if (removePeriods.size() > 0) {
				returnPeriods.removeAll(removePeriods);
			}
			if (!periodExists) {
				returnPeriods.add(period);
			}
		}
		return returnPeriods;
	}
}//end pluginclass
