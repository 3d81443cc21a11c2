package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;

/**
 * Instances of this class contain a list of <code>ThresholdPair</code>s that are required for analysis.
 * Therefore all observed and forecast thresholds are matched depending on rules e.g. if they are in specific skill score periods.
 * They contain the relation between observed and forecast threshold which belong together
 * or no relation if they don't. There are 3 forms of  <code>ThresholdPair</code> :
 * - the pair contain both observed and forecast threshold.
 * - the pair contain only the forecast threshold.
 * - the pair contain only the observed threshold.
 */

public class MatchingThresholds
{
	/**
	 * Pairs in build order: for each observed event its pairs, then the forecast-only pairs.
	 * toArrayList hands out this same list.
	 */
	private ArrayList list = new ArrayList();
	/**
	 * Creates a <code>MatchingThresholds</code> object with no <code>ThresholdPair</code>s.
	 */
	public MatchingThresholds()
	{
	}

	/**
	 * @param forecastModulesInstances can be null !!
	 */
	public MatchingThresholds(Map forecastModulesInstances,
		ArrayList observedThresholds, ArrayList forecastThresholds,
		long minTimeZeroDifference, long maxTimeZeroDifference,
		long earlyDifference, long lateDifference)
	{
		if(observedThresholds==null)
			throw new IllegalArgumentException("Argument 'observedThresholds' is null.");
		if(forecastThresholds==null)
			throw new IllegalArgumentException("Argument 'forecastThresholds' is null.");
		// An observed and a forecast event match on threshold id, type and crossing direction,
		// lead time and event-time window.
		createMatchingThresholds(forecastModulesInstances, observedThresholds, forecastThresholds, minTimeZeroDifference, maxTimeZeroDifference, earlyDifference, lateDifference);
	}

	/**
	 * @param forecastModulesInstances can be null !!
	 */
	public MatchingThresholds(Map forecastModulesInstances,ArrayList observedThresholds, ArrayList forecastAvailableThresholds, long minTimeZeroDifference, long maxTimeZeroDifference)
	{
		this();
		if(observedThresholds==null)
			throw new IllegalArgumentException("Argument 'observedThresholds' is null.");
		if(forecastAvailableThresholds==null)
			throw new IllegalArgumentException("Argument 'forecastAvailableThresholds' is null.");
		// Here matching uses only the time from forecast event to observed event; threshold id,
		// type and direction are not compared.
		createMatchingForecastAvailableThresholds(forecastModulesInstances,observedThresholds, forecastAvailableThresholds, minTimeZeroDifference, maxTimeZeroDifference);
	}

	/**
	 * Returns the internal list itself, so changes made by the caller change this object.
	 */
	public ArrayList toArrayList()
	{
		return list;
	}
	public void add(ThresholdPair thresholdPair)
	{
		list.add(thresholdPair);
	}


	/**
	 * @param forecastModulesInstances can be null !!
	 * @param obsThresholds observed thresholds.
	 * @param forThresholds forecast thresholds.
	 */
	private void createMatchingThresholds(Map forecastModulesInstances, ArrayList obsThresholds, ArrayList forThresholds, long minTimeZeroDifference, long maxTimeZeroDifference, long earlyDifference, long lateDifference)
	{
		// Key is the index in forThresholds and every entry starts FALSE. Entries still FALSE
		// after the loop become forecast-only pairs.
		HashMap eventMatched = createHelpMap(forThresholds.size());
		for (int i=0; i < obsThresholds.size(); i++)
		{
			ThresholdSkillScoreEvent obsEvent = (ThresholdSkillScoreEvent) obsThresholds.get(i);
			HashMap listForCurrentObserved = createThresholdPairsForObservedAndModules(obsEvent, forecastModulesInstances);
			long obsEventTime = obsEvent.getEventTime();
			for (int j=0; j < forThresholds.size(); j++)
			{
				ThresholdSkillScoreEvent forEvent = (ThresholdSkillScoreEvent) forThresholds.get(j);
				Integer forEventKey = new Integer(j);

				// Test if thresholds are of same type
				if(obsEvent.getThresholdId().equals(forEvent.getThresholdId())
						&& obsEvent.getThresholdType()==forEvent.getThresholdType()
						&& obsEvent.getThresholdCrossingDirection() == forEvent.getThresholdCrossingDirection())
				{
					// Test if this forecast threshold is in criteria for score.
					long forEventTimeZeroDiff = Math.abs(forEvent.getEventTime() - forEvent.getTaskRunTimeZero());
					// Lead time is |event time - T0|, and both bounds are inclusive. With min 1h
					// and max 6h, T0 08:00 and event 11:00 give 3h, which is kept.
					if( forEventTimeZeroDiff<minTimeZeroDifference || forEventTimeZeroDiff>maxTimeZeroDifference )
						continue;

					// Test if this forecast threshold time is in criteria for score.
					long forEventTime = forEvent.getEventTime();
					// Kept from obs-early to obs+late inclusive. With obs 12:00, early 2h and late
					// 1h, forecast events from 10:00 to 13:00 pass.
					if( forEventTime<obsEventTime-earlyDifference || forEventTime>obsEventTime+lateDifference )
						continue;

					// Set before the module lookup, so a forecast from an unselected module is not
					// reported as forecast-only either.
					eventMatched.put(forEventKey, Boolean.TRUE);
					if (forecastModulesInstances != null)
					{
						putForecastEventWithModule(listForCurrentObserved, obsEvent, forEvent);
					}
					else
					{
						// Same key as MODULE_ID_NONE, the only key when no module map is given.
						ThresholdPair thresholdPair = (ThresholdPair) listForCurrentObserved.get("NONE");
						putForecastEvent(thresholdPair, obsEvent, forEvent);
					}
				}
			}
			// Pairs with no forecast assigned are added too and count as observed-only pairs. With
			// a module map there is one pair per module.
			list.addAll(listForCurrentObserved.values());
		}

		// Check if a match has been found for each forecast thresholds.
		Iterator iter = eventMatched.keySet().iterator();
		while(iter.hasNext())
		{
			Integer eventKey = (Integer)iter.next();
			Boolean isMatched=(Boolean) eventMatched.get(eventKey);
			if (!isMatched.booleanValue())
			{
				int index = eventKey.intValue();
				ThresholdSkillScoreEvent forEvent = (ThresholdSkillScoreEvent) forThresholds.get(index);
				ThresholdPair thresholdPair = new ThresholdPair(forEvent.getModuleInstanceId());
				thresholdPair.setForecast(forEvent);

				long forEventTimeZeroDiff = Math.abs(forEvent.getEventTime() - forEvent.getTaskRunTimeZero());
				// Flagged so SkillScoreIndicators leaves this pair out of count b.
				if( forEventTimeZeroDiff<minTimeZeroDifference || forEventTimeZeroDiff>maxTimeZeroDifference )
					thresholdPair.setForecastT0OutOfCriteria(true);

				list.add(thresholdPair);
			}
		}
	}

	/**
	 * @param forecastModulesInstances can be null !!
	 * @param obsThresholds observed thresholds.
	 * @param forThresholds forecast thresholds.
	 */
    private void createMatchingForecastAvailableThresholds(Map forecastModulesInstances, ArrayList obsThresholds, ArrayList forThresholds,long minDispatchTimeDifference, long maxDispatchTimeDifference)
    {
        for (int i=0; i<obsThresholds.size(); i++)
        {
            ThresholdSkillScoreEvent obsEvent = (ThresholdSkillScoreEvent)obsThresholds.get(i);
            HashMap listForCurrentObserved = createThresholdPairsForObservedAndModules(obsEvent, forecastModulesInstances);
            for (int j=0; j<forThresholds.size(); j++)
            {
                ThresholdSkillScoreEvent forEvent = (ThresholdSkillScoreEvent)forThresholds.get(j);
                // Positive when the forecast event comes before the observed one. Forecast 09:00
                // and obs 11:00 give 2h, kept if 2h lies in [min, max].
                long forEventTimeZeroDiff = obsEvent.getEventTime() - forEvent.getEventTime();
                if( forEventTimeZeroDiff<minDispatchTimeDifference || forEventTimeZeroDiff>maxDispatchTimeDifference )
                	continue;

				if (forecastModulesInstances != null)
				{
					putForecastEventWithModule(listForCurrentObserved, obsEvent, forEvent);
				}
				else
				{
					ThresholdPair thresholdPair = (ThresholdPair) listForCurrentObserved.get("NONE");
					putForecastEvent(thresholdPair, obsEvent, forEvent);
				}
            }
            list.addAll(listForCurrentObserved.values());
        }
    }

	/**
	 * A forecast whose module is not in the map is dropped without effect.
	 */
	private void putForecastEventWithModule(HashMap listForCurrentObserved, ThresholdSkillScoreEvent obsEvent, ThresholdSkillScoreEvent forEvent)
	{
		String modIndstId = forEvent.getModuleInstanceId();
		ThresholdPair thresholdPair = (ThresholdPair) listForCurrentObserved.get(modIndstId);
		if (thresholdPair == null)
		{
			//Forecast threshold is from a module that is not selected by the user.
			return;
		}
		putForecastEvent(thresholdPair,obsEvent,forEvent);
	}

	/**
	 * One forecast per pair: the one nearest in time to the observed event. On a tie the strict <
	 * keeps the earlier one.
	 */
	private void putForecastEvent(ThresholdPair thresholdPair, ThresholdSkillScoreEvent obsEvent, ThresholdSkillScoreEvent forEvent)
	{
		ThresholdSkillScoreEvent forEventPrevious = thresholdPair.getForecast();
		if (forEventPrevious == null)
		{
			thresholdPair.setForecast(forEvent);
		}
		else
		{
			long obsEventTime = obsEvent.getEventTime();
			// If two forecast thresholds are possible then select one with nearest event time.
			if (Math.abs(obsEventTime - forEvent.getEventTime()) < Math.abs(obsEventTime - forEventPrevious.getEventTime()))
				thresholdPair.setForecast(forEvent);
		}
	}

	/**
	 * @param forecastModulesInstances If this parameter is not null then only thresholds of these modules are used - in this case forecastModulesInstances is a list of user selected module names - otherwise all are used.
	 */
	private HashMap createThresholdPairsForObservedAndModules(
		ThresholdSkillScoreEvent obsEvent, Map forecastModulesInstances)
	{
		HashMap listForCurrentObserved;
		// A null map accepts every module and collapses them into the single NONE pair.
		if (forecastModulesInstances != null)
		{
			listForCurrentObserved = createThresholdPairForEachModule(obsEvent, forecastModulesInstances);
		}
		else
		{
			listForCurrentObserved = new HashMap();
			ThresholdPair thresholdPair = new ThresholdPair(MODULE_ID_NONE);
			thresholdPair.setObserved(obsEvent);
			listForCurrentObserved.put(MODULE_ID_NONE, thresholdPair);
		}
		return listForCurrentObserved;
	}

	private HashMap createThresholdPairForEachModule(ThresholdSkillScoreEvent obsEvent, Map forecastModulesInstances)
	{
		HashMap listForCurrentObserved;
		listForCurrentObserved = new HashMap();
		for(Iterator iter=forecastModulesInstances.values().iterator(); iter.hasNext();)
		{
			ModuleInstanceDescriptor module = (ModuleInstanceDescriptor) iter.next();
			ThresholdPair thresholdPair = new ThresholdPair(module.getId());
			thresholdPair.setObserved(obsEvent);
			// When several descriptors share an id, the first pair created is kept.
			if (listForCurrentObserved.get(module.getId()) == null)
				listForCurrentObserved.put(module.getId(), thresholdPair);
		}
		return listForCurrentObserved;
	}

	private HashMap createHelpMap(int size)
	{
		HashMap map = new HashMap(size);
		for(int i=0; i<size; i++)
		{
			map.put(new Integer(i), Boolean.FALSE);
		}
		return map;
	}

	private static final String MODULE_ID_NONE = "NONE";
}
