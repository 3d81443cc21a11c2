/*
 * Builds the headers that describe what a display shows for one time series set at one location:
 * the stored group behind it, its module instance and run, its view and stored periods, and the
 * linked simulated historical and simulated forecast groups. privateCreateTimeSeriesHeaders walks
 * every combination of external forecast time, module instance run and ensemble member and hands
 * each to privateCreateTimeSeriesHeader. That method resolves the group through the shared
 * timeSeriesGroupFilter and derives periods from blobs and regionConfig. Each group lookup
 * overwrites the single filter, and getLastAvailableCyclePeriod rewrites its cached period, so
 * calls running at the same time on one instance would interfere.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public class TimeSeriesView
{
	/**
	 * When false, getDefaultExternalForecastTime returns Long.MIN_VALUE if nothing is stored,
	 * instead of deriving a time from the cardinal time step and systemTime.
	 */
	private boolean missingExternalForecastVisible = true;
	/**
	 * When false, getTimeSeriesGroup returns null for sample sets that have no stored group or no
	 * available blob, so those sets get no header.
	 */
	private boolean missingSampleVisible = true;
	/**
	 * When true, irregular-step stored periods are widened through blobs and also reported as the
	 * irregular stored view period. When false, only rating curve groups are widened and that
	 * period is Period.NEVER.
	 */
	private boolean extendIrregularTimeStepPeriod = false;

	/**
	 * A header uses display units only when this is set and the parameter group has a display unit
	 * conversion.
	 */
	private boolean displayUnitsUsed = false;
	private boolean localDatum = true;

	/**
	 * Used as the perspective for finding the active run only when viewMode uses the selected runs
	 * perspective; otherwise TaskRunDescriptors.NONE is passed.
	 */
	private TaskRunDescriptors selectedTaskRuns = TaskRunDescriptors.NONE;

	private final TimeSeriesBlobs blobs;
	private final RegionConfig regionConfig;

	/**
	 * Used for every header while overrulingViewPeriodPerTimeSeries is null.
	 */
	private Period overrulingViewPeriod = null;
	/**
	 * Keyed by time series group index. When non-null it replaces overrulingViewPeriod entirely,
	 * and a group with no entry gets Period.NEVER.
	 */
	private IntMap<Period> overrulingViewPeriodPerTimeSeries = null; 

	private final TaskRunDescriptor creatorTaskRunDescriptor;
	private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;

	private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;

	/**
	 * Fallback external forecast time when no stored forecast exists and missing forecasts are
	 * visible.
	 */
	private final long systemTime;

	private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;

	/**
	 * One reusable filter that is overwritten by each lookup, so its state only reflects the most
	 * recent call.
	 */
	private TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();

	/**
	 * Expands one set and location into headers for each forecast time × run × member combination,
	 * in that nesting order; sampleId is always null here.
	 */
	private FewsTimeSeriesHeaders privateCreateTimeSeriesHeaders(TimeSeriesSet timeSeriesSet, Location location, long[] externalForecastTimes,
		ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors, Ensemble ensemble) throws DataStoreException
	{
		assert timeSeriesSet != null;
		assert location != null;
		assert externalForecastTimes != null;
		assert moduleInstanceRunDescriptors != null;
		assert ensemble != null;

		// Capacity is the full product, for example 2 forecast times × 3 runs × 4 members = 24.
		// Combinations whose group is hidden add nothing, so fewer headers can result.
		FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(externalForecastTimes.length * moduleInstanceRunDescriptors.length * ensemble.size());

		for (int i = 0; i < externalForecastTimes.length; i++)
		{
			long externalForecastTime = externalForecastTimes[i];
			for (int j = 0; j < moduleInstanceRunDescriptors.length; j++)
			{
				ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = moduleInstanceRunDescriptors[j];
				for (int k = 0, n = ensemble.size(); k < n; k++)
				{
					FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(timeSeriesSet, location, externalForecastTime, null,
						moduleInstanceRunDescriptor, ensemble.get(k));
					if (header != null)
						res.add(header);
				}
			}
		}

		return res;
	}

	/**
	 * Returns null when getTimeSeriesGroup hides the series; otherwise assembles every derived
	 * value the header needs from that one group.
	 */
	private FewsTimeSeriesHeader privateCreateTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location,
		long externalForecastTime, String sampleId, ModuleInstanceRunDescriptor moduleInstanceRunDescriptor,
		EnsembleMember ensembleMember) throws DataStoreException
	{
		TimeSeriesGroup timeSeriesGroup = getTimeSeriesGroup(timeSeriesSet, location, ensembleMember);
		if (timeSeriesGroup == null)
			return null;

		// A group without a module instance id, or with "unknown" (as getTimeSeriesGroup assigns
		// when it cannot pick one), maps to ModuleInstanceDescriptor.NONE. Such a group also gets
		// no linked simulated groups.
		boolean none = timeSeriesGroup.getModuleInstanceId() == null || timeSeriesGroup.getModuleInstanceId().equals("unknown");
		ModuleInstanceDescriptor moduleInstanceDescriptor =
			none ? ModuleInstanceDescriptor.NONE : regionConfig.getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());
		assert moduleInstanceDescriptor != null;
		assert none || timeSeriesSet.getModuleInstanceDescriptors().contains(moduleInstanceDescriptor);

		TimeSeriesGroup simulatedHistoricalTimeSeriesGroup = getSimulatedHistoricalTimeSeriesGroup(timeSeriesSet, location, moduleInstanceDescriptor);
		TimeSeriesGroup simulatedForecastTimeSeriesGroup = getSimulatedForecastTimeSeriesGroup(timeSeriesSet, location, moduleInstanceDescriptor);

		Period overrulingPeriod;
		if (overrulingViewPeriodPerTimeSeries == null)
			overrulingPeriod = overrulingViewPeriod;
		else
		{
			// Looks up the entry by the group's index; an absent entry becomes Period.NEVER before
			// any join.
			overrulingPeriod = overrulingViewPeriodPerTimeSeries.get(timeSeriesGroup.getIndex());
            if (overrulingPeriod == null)  
            	overrulingPeriod = Period.NEVER;
            if(simulatedHistoricalTimeSeriesGroup != null)
    		{
            	// If the linked simulated historical group has its own entry, the two are joined
            	// so the view also covers the historical period.
            	Period historicalPeriod = overrulingViewPeriodPerTimeSeries.get(simulatedHistoricalTimeSeriesGroup.getIndex());
            	if(historicalPeriod != null)
            		overrulingPeriod = overrulingPeriod.join(historicalPeriod);
    		}
		}

		UnitConversion displayUnitConversion = timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
		// What-if runs are taken into account only for external time series types; every other
		// type uses TaskRunDescriptor.NONE.
		TaskRunDescriptor whatIfTaskRunDescriptor = timeSeriesSet.getTimeSeriesType().isExternal() ? getExternalWhatIfTaskRunDescriptor() : TaskRunDescriptor.NONE;
		Period viewPeriod = getViewPeriod(timeSeriesSet, overrulingPeriod);
		// Order matters: the stored period is derived from the view period, and both the irregular
		// stored period and the last cycle period are derived from the stored period.
		Period storedViewPeriod = getStoredViewPeriod(viewPeriod, timeSeriesGroup, timeSeriesSet, externalForecastTime, whatIfTaskRunDescriptor, moduleInstanceRunDescriptor);
		Period irregularTimeStepStoredViewPeriod = getIrregularTimeStepStoredViewPeriod(storedViewPeriod, timeSeriesSet);

		TimeSpan cycle = timeSeriesSet.getCycle();
		Period lastAvailableCyclePeriod = getLastAvailableCyclePeriod(storedViewPeriod, timeSeriesGroup, timeSeriesSet.getTimeStep(),
			cycle, externalForecastTime, whatIfTaskRunDescriptor, moduleInstanceRunDescriptor);

		ModuleInstanceRunDescriptor simulatedHistoricalModuleInstanceRunDescriptor = getSimulatedHistoricalModuleInstanceRunDescriptor(moduleInstanceDescriptor, moduleInstanceRunDescriptor);
		// Rating curve parameters are fetched only for rating curve value types, so other headers
		// carry RatingCurveParameters.NONE.
		RatingCurveParameters ratingCurveParameters =
			timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE ? regionConfig.getParameterGroups().getRatingCurveParameters() : RatingCurveParameters.NONE;

		return new FewsTimeSeriesHeader(timeSeriesSet, ratingCurveParameters, location, moduleInstanceDescriptor, externalForecastTime, sampleId, moduleInstanceRunDescriptor,
				simulatedHistoricalModuleInstanceRunDescriptor, ensembleMember, viewPeriod, storedViewPeriod, irregularTimeStepStoredViewPeriod,
				lastAvailableCyclePeriod, timeSeriesGroup,  simulatedHistoricalTimeSeriesGroup, simulatedForecastTimeSeriesGroup, Long.MIN_VALUE, Long.MIN_VALUE, displayUnitsUsed && displayUnitConversion != null, localDatum);
	}

	/**
	 * Finds the run of the simulated historical module instance within the previous task run, main
	 * member only. It returns ModuleInstanceRunDescriptor.NONE, never null, whenever the run, its
	 * previous task run, the historical module instance or the lookup result is absent.
	 */
	private ModuleInstanceRunDescriptor getSimulatedHistoricalModuleInstanceRunDescriptor(ModuleInstanceDescriptor moduleInstanceDescriptor, ModuleInstanceRunDescriptor moduleInstanceRunDescriptor)
	{
		if(moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE)
			return ModuleInstanceRunDescriptor.NONE;
		
		TaskRunDescriptor previousTaskRunDescriptor = moduleInstanceRunDescriptor.getPreviousTaskRunDescriptor();
		if(previousTaskRunDescriptor == TaskRunDescriptor.NONE)
			return ModuleInstanceRunDescriptor.NONE;

		ModuleInstanceDescriptor historical = moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor(); 
		if(historical == ModuleInstanceDescriptor.NONE)
			return ModuleInstanceRunDescriptor.NONE;
		
		ModuleInstanceRunDescriptor res = moduleInstanceRunDescriptors.get(previousTaskRunDescriptor, historical, Ensemble.ONLY_MAIN);
		
		if (res == null)
			res = ModuleInstanceRunDescriptor.NONE;
		
		return res;
	}

	/**
	 * Prefers the latest stored external forecast time. Otherwise, if missing forecasts are
	 * visible and the cardinal step is regular, it uses systemTime when that falls on the step, or
	 * the step time before it. For example, with a 6-hour step and systemTime 14:20, the result
	 * would be the preceding step time.
	 */
	private long getDefaultExternalForecastTime(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) throws DataStoreException
	{
		long res = getLatestExternalForecastTime(timeSeriesSet, location, ensemble);
		if (res != Long.MIN_VALUE)
			return res;

		if (!missingExternalForecastVisible)
			return Long.MIN_VALUE;

		TimeStep cardinalTimeStep = timeSeriesSet.getExternalForecastTimeCardinalTimeStep();
		if (!cardinalTimeStep.isRegular())
			return Long.MIN_VALUE;

		if (cardinalTimeStep.isValidTime(systemTime))
			return systemTime;

		return cardinalTimeStep.previousTime(systemTime);
	}

	/**
	 * Takes the maximum last external forecast time over all ensemble members, searching only
	 * within the period allowed by the set's maximum age. Members with neither a normal nor a
	 * modifier group are skipped, and Long.MIN_VALUE is returned if no member yields a time.
	 */
	private long getLatestExternalForecastTime(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) throws DataStoreException
	{
		Period searchPeriod = getExternalForecastSearchPeriod(timeSeriesSet.getExternalForecastMaxAge());
		TaskRunDescriptor whatIfTaskRunDescriptor = getExternalWhatIfTaskRunDescriptor();
		long res = Long.MIN_VALUE;
		for (int i = 0, n = ensemble.size(); i < n; i++)
		{
			EnsembleMember ensembleMember = ensemble.get(i);
			TimeSeriesGroup group = getInternalTimeSeriesGroup(timeSeriesSet, location, ensembleMember);
			TimeSeriesGroup modifierGroup = getInternalModifierTimeSeriesGroup(timeSeriesSet, location, ensembleMember);
			if (group != null || modifierGroup != null)
			{
				long externalForecastTime = blobs.getLastExternalForecastTime(group, modifierGroup, searchPeriod, whatIfTaskRunDescriptor);
				if (externalForecastTime > res)
					res = externalForecastTime;
			}
		}
		return res;
	}

	/**
	 * Resolves the active run of the module instance for the creator task run, seen from the
	 * selected runs only when the view mode asks for that perspective.
	 */
	private ModuleInstanceRunDescriptor getCurrentModuleInstanceRunDescriptor(ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble)
		throws DataStoreException
	{
		TaskRunDescriptors perspective = viewMode.isSelectedRunsPerspectiveUsed() ? selectedTaskRuns : TaskRunDescriptors.NONE;
		return moduleInstanceRunDescriptors.getActive(creatorTaskRunDescriptor, perspective, moduleInstanceDescriptor, ensemble);
	}

	/**
	 * NONE when the set has no module instances; the only descriptor when it has one. Otherwise
	 * the first ensemble member whose stored group's module instance id resolves decides, and the
	 * result is null if none does.
	 */
	private ModuleInstanceDescriptor getModuleInstanceDescriptor(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble)
	{
		if (timeSeriesSet.getModuleInstanceDescriptors() == ModuleInstanceDescriptors.NONE)
			return ModuleInstanceDescriptor.NONE;

		assert !timeSeriesSet.getModuleInstanceDescriptors().isEmpty();
		if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1)
			return timeSeriesSet.getModuleInstanceDescriptors().get(0);

		ModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
		for (int i = 0, n = ensemble.size(); i < n; i++)
		{
			EnsembleMember ensembleMember = ensemble.get(i);
			TimeSeriesGroup group = getInternalTimeSeriesGroup(timeSeriesSet, location, ensembleMember);
			if (group != null)
			{
				ModuleInstanceDescriptor res = moduleInstanceDescriptors.get(group.getModuleInstanceId());
				if (res != null)
					return res;
			}
		}
		return null;
	}

	/**
	 * Shifts the view period into the past by the set's delay, so with a 2-hour delay a
	 * 00:00–12:00 view becomes 22:00–10:00. Only irregular time steps are then widened by blobs,
	 * and only when extendIrregularTimeStepPeriod is set or the group holds rating curves.
	 */
	private Period getStoredViewPeriod(Period viewPeriod, TimeSeriesGroup timeSeriesGroup,
		TimeSeriesSet timeSeriesSet, long externalForecastTime, TaskRunDescriptor whatIfTaskRunDescriptor, 
		ModuleInstanceRunDescriptor moduleInstanceRunDescriptor)
	{
		Period res = viewPeriod.shiftToPast(timeSeriesSet.getDelayMillis());
		if (timeSeriesSet.getTimeStep() != IrregularTimeStep.INSTANCE)
			return res;
		if (!extendIrregularTimeStepPeriod && timeSeriesGroup.getValueType() != TimeSeriesValueType.RATING_CURVE)
			return res;
		return blobs.extendIrregularTimeStepPeriod(res, true, true, timeSeriesGroup, moduleInstanceRunDescriptor, whatIfTaskRunDescriptor, externalForecastTime);
	}

	/**
	 * Non-NEVER only for irregular time steps with extension enabled, and then it equals the
	 * stored period unchanged.
	 */
	private Period getIrregularTimeStepStoredViewPeriod(Period storedViewPeriod, TimeSeriesSet timeSeriesSet)
	{
		if (timeSeriesSet.getTimeStep() != IrregularTimeStep.INSTANCE)
			return Period.NEVER;

		if (!extendIrregularTimeStepPeriod)
			return Period.NEVER;
		return storedViewPeriod;
	}

	// cache to avoid creation of many Period objects
	private Period cachedLastAvailableCyclePeriod = Period.NEVER;

	/**
	 * Finds the last stored time no later than the first cycle boundary after the period start,
	 * capped at the period end. The period then runs from that cycle's start up to that time. It
	 * returns Period.NEVER for sets without a cycle, for an empty period, or when nothing is
	 * stored before that time.
	 */
	public Period getLastAvailableCyclePeriod(Period period, TimeSeriesGroup timeSeriesGroup,
		TimeStep timeStep, TimeSpan cycle, long externalForecastTime, TaskRunDescriptor whatIfTaskRunDescriptor, ModuleInstanceRunDescriptor moduleInstanceRunDescriptor)
	{
		if (cycle == TimeSpan.NONE)
			return Period.NEVER;

		if (period == Period.NEVER)
			return Period.NEVER;

		long time = Math.min(cycle.getEndTime(period.getStartTime(), DateUtils.GMT), period.getEndTime());
		long endTime = blobs.getLastTimeBefore(time, timeSeriesGroup, moduleInstanceRunDescriptor, whatIfTaskRunDescriptor, externalForecastTime);
		if (endTime == Long.MIN_VALUE)
			return Period.NEVER;

		// The start is moved just past the cycle boundary: one millisecond for irregular steps, or
		// the next step time for regular ones. With an hourly step and a cycle start of 00:00, the
		// period starts at 01:00.
		long startTime = cycle.getStartTime(endTime, DateUtils.GMT);

		if (timeStep == IrregularTimeStep.INSTANCE)
			startTime++;
		else
			startTime = timeStep.nextTime(startTime);

		Period res = cachedLastAvailableCyclePeriod;
		// The cache holds only the last result, so it helps only when consecutive calls produce
		// the same bounds.
		if (res.equals(startTime, endTime)) // reuse period object
			return res;

		res = new Period(startTime, endTime);
		cachedLastAvailableCyclePeriod = res;
		return res;
	}

	/**
	 * Looks up the non-modifier stored group; the filter is reapplied in full because the modifier
	 * lookup shares it.
	 */
	private TimeSeriesGroup getInternalTimeSeriesGroup(TimeSeriesSet timeSeriesSet, Location location, EnsembleMember ensembleMember)
	{
		timeSeriesGroupFilter.apply(timeSeriesSet, location, ensembleMember);
		timeSeriesGroupFilter.setModifier(false);
		return blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
	}

	/**
	 * Same lookup as getInternalTimeSeriesGroup but for the modifier group; the two differ only in
	 * the modifier flag.
	 */
	private TimeSeriesGroup getInternalModifierTimeSeriesGroup(TimeSeriesSet timeSeriesSet, Location location, EnsembleMember ensembleMember)
	{
		timeSeriesGroupFilter.apply(timeSeriesSet, location, ensembleMember);
		timeSeriesGroupFilter.setModifier(true);
		return blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
	}

	// returns null when not to be displayed
	private TimeSeriesGroup getTimeSeriesGroup(TimeSeriesSet timeSeriesSet, Location location, EnsembleMember ensembleMember)
	{
		TimeSeriesGroup res = getInternalTimeSeriesGroup(timeSeriesSet, location, ensembleMember);
		// Any group found in blobs must carry a real index, because header creation uses that
		// index to look up overruling periods.
		assert res == null || res.getIndex() != -1;

		boolean sample = timeSeriesSet.getValueType() == TimeSeriesValueType.SAMPLE;

		// A stored sample series with no available blob is hidden when missing samples are
		// invisible, even though its group exists.
		if (sample && !missingSampleVisible && res != null  && !blobs.isAnyBlobAvailable(res))
			return null;

		if (res != null)
			return res;

		// With no stored group, sample sets are dropped when missing samples are invisible. Any
		// other set gets a newly built group so it can still be shown as empty.
		if (sample && !missingSampleVisible)
			return null;

		// Picks a module instance id for the new group: none for sets without module instances,
		// the only one for single-instance sets, and for several candidates the creator's id if it
		// is among them, else "unknown".
		String moduleInstanceId;
		if (timeSeriesSet.getModuleInstanceDescriptors() == ModuleInstanceDescriptors.NONE)
			moduleInstanceId = null;
		else if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1)
			moduleInstanceId = timeSeriesSet.getModuleInstanceDescriptors().get(0).getId();
		else if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
			moduleInstanceId = "unknown";
		else if (timeSeriesSet.getModuleInstanceDescriptors().contains(creatorModuleInstanceDescriptor))
			moduleInstanceId = creatorModuleInstanceDescriptor.getId();
		else
			moduleInstanceId = "unknown";

		res = new TimeSeriesGroup(moduleInstanceId,
			timeSeriesSet.getParameter(), timeSeriesSet.getQualifierSet(), location,
			timeSeriesSet.getTimeStep(), timeSeriesSet.getAggregationPeriod(), timeSeriesSet.getCycle(),
			timeSeriesSet.getTimeSeriesType(), timeSeriesSet.getValueType(), ensembleMember, false);
		return res;
	}

	/**
	 * Builds the simulated historical counterpart of a simulated forecasting or temporary set. It
	 * uses the historical module instance, the parameter's simulated historical parameter when one
	 * exists, and the main ensemble member.
	 */
	private static TimeSeriesGroup getSimulatedHistoricalTimeSeriesGroup(TimeSeriesSet timeSeriesSet, Location location,
		ModuleInstanceDescriptor moduleInstanceDescriptor)
	{
		if (!timeSeriesSet.getTimeSeriesType().isSimulatedForecastingOrTemporary())
			return null;

		if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
			return null;

		ModuleInstanceDescriptor historicalModuleInstanceDescriptor = moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor();
		if (historicalModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
			return null;

		Parameter historicalParameter = timeSeriesSet.getParameter();
		if (historicalParameter.getSimulatedHistoricalParameter() != null)
			historicalParameter = historicalParameter.getSimulatedHistoricalParameter();

		return new TimeSeriesGroup(historicalModuleInstanceDescriptor.getId(),
			historicalParameter, timeSeriesSet.getQualifierSet(), location,
			timeSeriesSet.getTimeStep(), timeSeriesSet.getAggregationPeriod(), timeSeriesSet.getCycle(),
			TimeSeriesType.SIMULATED_HISTORICAL,
			timeSeriesSet.getValueType(), EnsembleMember.MAIN, false);
	}

	/**
	 * Mirror of getSimulatedHistoricalTimeSeriesGroup for historical sets: it links the simulated
	 * forecast module instance, keeps the same parameter and uses the main ensemble member.
	 */
	private static TimeSeriesGroup getSimulatedForecastTimeSeriesGroup(TimeSeriesSet timeSeriesSet, Location location,
		ModuleInstanceDescriptor moduleInstanceDescriptor)
	{
		if (!timeSeriesSet.getTimeSeriesType().isHistorical())
			return null;

		if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
			return null;

		ModuleInstanceDescriptor forecastModuleInstanceDescriptor = moduleInstanceDescriptor.getSimulatedForecastModuleInstanceDescriptor();
		if (forecastModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
			return null;

		Parameter forecastParameter = timeSeriesSet.getParameter();

		return new TimeSeriesGroup(forecastModuleInstanceDescriptor.getId(),
			forecastParameter, timeSeriesSet.getQualifierSet(), location,
			timeSeriesSet.getTimeStep(), timeSeriesSet.getAggregationPeriod(), timeSeriesSet.getCycle(),
			TimeSeriesType.SIMULATED_FORECASTING,
			timeSeriesSet.getValueType(), EnsembleMember.MAIN, false);
	}
}
