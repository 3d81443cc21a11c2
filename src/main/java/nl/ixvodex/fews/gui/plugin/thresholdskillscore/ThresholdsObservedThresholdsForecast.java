/*
 * Gathers the threshold events for one observed/forecast parameter pair and matches observed
 * crossings with forecast crossings. putThreshold sorts each event into an observed or a forecast
 * list by its time series type. match then drops duplicates and forecasts outside the lead-time
 * window, and replaces the four MatchingThresholds fields: two cover all modules, two are split
 * per module, and each kind is built once for regular thresholds and once for forecast-available
 * thresholds. The getters that take SelectedThresholdCrossingTypes return new collections,
 * filtered by crossing type and optionally by module id, built from these lists and matches.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;

public class ThresholdsObservedThresholdsForecast
{
	/**
	 * Source of both parameters; the constructor rejects null, so the parameter getters can
	 * delegate without a null check.
	 */
	private final ParameterObservedParameterForecast parameterPair;
	
/** All observed thresholds. */	
	private ArrayList thresholdsObserved = new ArrayList(0);
/** All forecast thresholds. */	
	private ArrayList thresholdsForecast = new ArrayList(0);

	/**
	 * The four matching fields start empty and are replaced on each call to match, so the
	 * filtering getters give nothing useful before match has run.
	 */
	private MatchingThresholds matchingThresholds = new MatchingThresholds();
	/**
	 * Module variant, built with the forecast module instance map passed to match; the getters
	 * read it whenever a module is given.
	 */
	private MatchingThresholds matchingModuleThresholds = new MatchingThresholds();
	/**
	 * Matches of observed events against forecast-available events, bounded by the dispatch time
	 * difference.
	 */
	private MatchingThresholds matchingForecastAvailableThresholds = new MatchingThresholds();
	private MatchingThresholds matchingModuleForecastAvailableThresholds = new MatchingThresholds();
	
	
	
	public ThresholdsObservedThresholdsForecast(final ParameterObservedParameterForecast parameterPair)
	{
		super();
		if( parameterPair == null ) 
			throw new IllegalArgumentException("Argument 'parameterPair' is null !");
		this.parameterPair = parameterPair;
	}
	
	
	public Parameter getParameterObserved()
	{
		return this.parameterPair.getParameterObserved();
	}

	public Parameter getParameterForecast()
	{
		return this.parameterPair.getParameterForecast();
	}


	/**
	 * Returns the live list, not a copy, so changes to it also change what a later match call
	 * works on.
	 */
	public ArrayList getThresholdsObserved()
	{
		return this.thresholdsObserved;
	}

	/**
	 * Filters only by crossing type; a null selection gives an empty list, because
	 * filterThresholds adds nothing when both filters are null.
	 */
	public ArrayList getThresholdsObserved(SelectedThresholdCrossingTypes selectedThresholdTypes  )
	{
		return filterThresholds(this.thresholdsObserved, null, selectedThresholdTypes);
	}

	public ArrayList getThresholdsForecast(SelectedThresholdCrossingTypes selectedThresholdTypes  )
	{
		return filterThresholds(this.thresholdsForecast, null, selectedThresholdTypes);
	}
	
	/**
	 * With both arguments given, an event must be of a selected type and carry the module's
	 * instance id.
	 */
	public ArrayList getThresholdsForecast(ModuleInstanceDescriptor module, SelectedThresholdCrossingTypes selectedThresholdTypes  )
	{
		return filterThresholds(this.thresholdsForecast, module, selectedThresholdTypes);
	}
	
	public MatchingThresholds getMatchingThresholds()
	{
		return this.matchingThresholds;
	}
	
	public MatchingThresholds getMatchingModuleThresholds()
	{
		return this.matchingModuleThresholds;
	}
	
	/**
	 * A null module makes the filter read the all-modules matching rather than the per-module one.
	 */
	public MatchingThresholds getMatchingThresholds(SelectedThresholdCrossingTypes selectedThresholdTypes  )
	{
		return filterMatchingThresholds(null, selectedThresholdTypes);
	}
	
	public MatchingThresholds getMatchingForecastAvailableThresholds(SelectedThresholdCrossingTypes selectedThresholdTypes  )
	{
		return filterMatchingForecastAvailableThresholds(null, selectedThresholdTypes);
	}

	/**
	 * A non-null module selects the per-module matching and keeps only pairs whose module instance
	 * id equals the module's id.
	 */
	public MatchingThresholds getMatchingThresholds(ModuleInstanceDescriptor module, SelectedThresholdCrossingTypes selectedThresholdTypes  )
	{
		return filterMatchingThresholds(module, selectedThresholdTypes);
	}
	
	public MatchingThresholds getMatchingForecastAvailableThresholds(ModuleInstanceDescriptor module, SelectedThresholdCrossingTypes selectedThresholdTypes  )
	{
		return filterMatchingForecastAvailableThresholds(module, selectedThresholdTypes);
	}

	
	/**
	 * Type 1 goes to the observed list and type 2 to the forecast list; any other value is
	 * ignored.
	 */
	public void putThreshold(final ThresholdSkillScoreEvent threshold)
	{
		int type = ThresholdSkillScoreUtil.getThresholdTimeSeriesType(threshold) ;
		if( type == 1 )
		{
			this.thresholdsObserved.add(threshold);
		}
		else if( type == 2 )
		{
			this.thresholdsForecast.add(threshold);
		}
	}

	
	/**
	 * Deduplicated observed and forecast lists feed the regular matchings. Forecast-available
	 * events come from the raw forecast list instead, because both dedup steps skip that type.
	 * They are matched with maxDispatchTimeDifference in the place of the maximum lead time,
	 * without early or late bounds.
	 */
	public void match(long minTimeZeroDifference,  long maxTimeZeroDifference, long maxDispatchTimeDifference, long earlyDifference, long lateDifference, Map forecastModulesInstances )
	{
		// With compareModuleInstanceId true, the same crossing reported by different module
		// instances stays as separate entries.
		ArrayList thresholdsObs = removeDuplicatedThresholdsAndForAvailable(this.thresholdsObserved, true );
		ArrayList thresholdsFor = removeDuplicatedForecastThresholdsAndForAvailable(this.thresholdsForecast, true, minTimeZeroDifference, maxTimeZeroDifference );		
		
		this.matchingThresholds = new MatchingThresholds(null, thresholdsObs, thresholdsFor, minTimeZeroDifference, maxTimeZeroDifference, earlyDifference, lateDifference );
		
		this.matchingModuleThresholds = new MatchingThresholds(forecastModulesInstances, thresholdsObs, thresholdsFor, minTimeZeroDifference, maxTimeZeroDifference, earlyDifference, lateDifference );
		
		ArrayList threasholdsForAvail = extractForecastAvailableThresholds(this.thresholdsForecast, true);
		this.matchingForecastAvailableThresholds = new MatchingThresholds(null, thresholdsObs, threasholdsForAvail, minTimeZeroDifference, maxDispatchTimeDifference );
		this.matchingModuleForecastAvailableThresholds = new MatchingThresholds(forecastModulesInstances, thresholdsObs, threasholdsForAvail, minTimeZeroDifference, maxDispatchTimeDifference );
	}
	
	
	/**
	 * Quadratic scan over the result list. Example: two otherwise equal events with task run time
	 * zero 100 and then 50 leave one entry, the one with 50, in the slot of the first.
	 */
	private ArrayList removeDuplicatedThresholdsAndForAvailable(final ArrayList sourceThresholds, boolean compareModuleInstanceId )
	{
		ArrayList list = new ArrayList(0);
		
		for( int i = 0; i < sourceThresholds.size(); i++ )
		{
			ThresholdSkillScoreEvent event = (ThresholdSkillScoreEvent)sourceThresholds.get(i);
			if( event.getThresholdType() == ThresholdEvent.ThresholdType.FORECAST_AVAILABLE_THRESHOLD ) continue;

			boolean found = false;
			int numItems = list.size();
			for( int j = 0; j < numItems; j++ )
			{
				ThresholdSkillScoreEvent listEvent = (ThresholdSkillScoreEvent)list.get(j);
				if( thresholdsEqual(event, listEvent, compareModuleInstanceId) )
				{
					// Keep the event with the smallest task-run-time-zero
					if( event.getTaskRunTimeZero() < listEvent.getTaskRunTimeZero() )
						list.set(j, event);
					
					found = true;
					break;
				}
			}
			
			// Add it, when not already in the list.
			if( !found )
				list.add(event);
		}
		
		return list;
	}

	
	
	/**
	 * Lead time is eventTime minus taskRunTimeZero. Example: with min 0 and max 3600000, an event
	 * whose lead is 7200000 is skipped before the duplicate check.
	 */
	private ArrayList removeDuplicatedForecastThresholdsAndForAvailable(
		final ArrayList sourceThresholds, 
		boolean compareModuleInstanceId, 
		long minTimeZeroDifference, 
		long maxTimeZeroDifference )
	{
		ArrayList list = new ArrayList(0);
		
		for( int i = 0; i < sourceThresholds.size(); i++ )
		{
			ThresholdSkillScoreEvent event = (ThresholdSkillScoreEvent)sourceThresholds.get(i);
			if( event.getThresholdType() == ThresholdEvent.ThresholdType.FORECAST_AVAILABLE_THRESHOLD ) continue;

			
			// Check the time zero / forecast time difference.
			long forEventTimeZeroDiff = event.getEventTime() - event.getTaskRunTimeZero();
			if( forEventTimeZeroDiff < 0 ) continue; // No forecasts into the past.
			if( forEventTimeZeroDiff < minTimeZeroDifference ) continue; // No too early or too late forecasts.
			if( forEventTimeZeroDiff > maxTimeZeroDifference ) continue;
			
			// Among duplicates the one with the largest lead time wins; on equal leads the first
			// one seen stays, because only a strictly larger lead replaces it.
			boolean found = false;
			int numItems = list.size();
			for( int j = 0; j < numItems; j++ )
			{
				ThresholdSkillScoreEvent listEvent = (ThresholdSkillScoreEvent)list.get(j);
				if( thresholdsEqual(event, listEvent, compareModuleInstanceId) )
				{
					// Both leads are already known to be non-negative here, so Math.abs does not
					// change them.
					long diffNew = Math.abs( event.getEventTime() - event.getTaskRunTimeZero() );
					long diffCur = Math.abs( listEvent.getEventTime() - listEvent.getTaskRunTimeZero() );
					
					if( diffNew > diffCur )
						list.set(j, event);
					
					found = true;
					break;
				}
			}
			
			// Add it, when not already in the list.
			if( !found )
				list.add(event);
		}
		
		return list;
	}
	
	
	
	
	/**
	 * Keeps only forecast-available events, with no lead-time window; among duplicates the first
	 * one seen is kept.
	 */
	private ArrayList extractForecastAvailableThresholds(final ArrayList sourceThresholds, boolean compareModuleInstanceId )
	{
		ArrayList list = new ArrayList(0);
		
		for( int i = 0; i < sourceThresholds.size(); i++ )
		{
			ThresholdSkillScoreEvent event = (ThresholdSkillScoreEvent)sourceThresholds.get(i);
			if( event.getThresholdType() != ThresholdEvent.ThresholdType.FORECAST_AVAILABLE_THRESHOLD ) continue;
			
			boolean found = false;
			int numItems = list.size();
			for( int j = 0; j < numItems; j++ )
			{
				ThresholdSkillScoreEvent listEvent = (ThresholdSkillScoreEvent)list.get(j);
				if( thresholdsEqual(event, listEvent, compareModuleInstanceId) )
				{
					found = true;
					break;
				}
			}
			
			// Add it, when not already in the list.
			if( !found )
				list.add(event);
		}
		
		return list;
	}

	
	
	
	/**
	 * Two events are the same crossing when the module instance id (if requested), threshold value
	 * set id, threshold id, type, crossing direction, event time and event value all agree. Type
	 * and direction are compared with ==, and the id comparisons call equals on event1's ids.
	 */
	private boolean thresholdsEqual( final ThresholdSkillScoreEvent event1, final ThresholdSkillScoreEvent event2, boolean compareModuleInstanceId )
	{
		if( event1 == event2 ) return true;
		
		if( compareModuleInstanceId )
		{
			if( !event1.getModuleInstanceId().equals(event2.getModuleInstanceId()) )
				return false;
		}
		
		if( !event1.getThresholdValueSetId().equals(event2.getThresholdValueSetId()) )
			return false;

		if( !event1.getThresholdId().equals(event2.getThresholdId()) )
			return false;
		
		if( event1.getThresholdType() != event2.getThresholdType() )
			return false;
		
		if( event1.getThresholdCrossingDirection() != event2.getThresholdCrossingDirection() )
			return false;

		if( event1.getEventTime() != event2.getEventTime() )
			return false;

		if( event1.getEventValue() != event2.getEventValue() )
			return false;
		
		return true;
	}
	
	
	
	/**
	 * Each call builds a new list but shares the event objects; when both module and
	 * selectedThresholdTypes are null, no branch adds anything and the list is empty.
	 */
	private ArrayList filterThresholds(final ArrayList thresholds, ModuleInstanceDescriptor module, SelectedThresholdCrossingTypes selectedThresholdTypes )
	{
		ArrayList filtered = new ArrayList(0);
		
		for( int i = 0; i < thresholds.size(); i++ )
		{
			ThresholdSkillScoreEvent event = (ThresholdSkillScoreEvent)thresholds.get(i);
			
			if( module != null && selectedThresholdTypes != null )
			{
				boolean eventTypeSelected = selectedThresholdTypes.containsType(
						event.getThresholdId(),	event.getThresholdType(), event.getThresholdCrossingDirection() );

				if( eventTypeSelected && event.getModuleInstanceId().equals(module.getId()) )
				{
					filtered.add(event);
				}
			}
			else if( module != null )
			{
				if( event.getModuleInstanceId().equals(module.getId()) )
				{
					filtered.add(event);
				}
			}
			else if( selectedThresholdTypes != null )
			{
				boolean eventTypeSelected = selectedThresholdTypes.containsType(
						event.getThresholdId(),	event.getThresholdType(), event.getThresholdCrossingDirection() );
				
				if( eventTypeSelected )
				{
					filtered.add(event);
				}
			}
		} // for i
		
		return filtered;
	}
	
	
	/**
	 * selectedThresholdTypes is dereferenced for every pair, so it must be non-null whenever the
	 * matching holds pairs.
	 */
	private MatchingThresholds filterMatchingThresholds(ModuleInstanceDescriptor module, SelectedThresholdCrossingTypes selectedThresholdTypes )
	{
		MatchingThresholds matchThresholds = new MatchingThresholds();
		ArrayList matchThresholdList;
		
		if( module != null )
			matchThresholdList = this.matchingModuleThresholds.toArrayList();
		else
			matchThresholdList = this.matchingThresholds.toArrayList();
		
		
		for( int i = 0; i < matchThresholdList.size(); i++ )
		{
			ThresholdPair pair = (ThresholdPair)matchThresholdList.get(i);
			String modInstId = pair.getModuleInstanceId();
			ThresholdSkillScoreEvent event = pair.getObserved();
			// A pair may lack an observed event (an unmatched forecast), so its forecast event
			// supplies the crossing type instead.
			if(event == null) event = pair.getForecast();
			boolean eventTypeSelected = selectedThresholdTypes.containsType(event.getThresholdId(),	event.getThresholdType(), event.getThresholdCrossingDirection() );

			// A null module lets every pair of a selected type through.
			if( eventTypeSelected && ( module == null || module.getId().equals(modInstId) )	)
			{			
				matchThresholds.add(pair);
			}
		}
		
		return matchThresholds;
	}	
	
	
	/**
	 * Unlike filterMatchingThresholds, this filter checks the crossing type only on the observed
	 * event, with no fallback to the forecast side.
	 */
	private MatchingThresholds filterMatchingForecastAvailableThresholds(ModuleInstanceDescriptor module, SelectedThresholdCrossingTypes selectedThresholdTypes )
	{
		MatchingThresholds matchThresholds = new MatchingThresholds();
		ArrayList matchThresholdList;
		
		if( module != null )
			matchThresholdList = this.matchingModuleForecastAvailableThresholds.toArrayList();
		else
			matchThresholdList = this.matchingForecastAvailableThresholds.toArrayList();
		
		
		for( int i = 0; i < matchThresholdList.size(); i++ )
		{
			ThresholdPair pair = (ThresholdPair)matchThresholdList.get(i);
			String modInstId = pair.getModuleInstanceId();
			ThresholdSkillScoreEvent event = pair.getObserved();
			
			boolean eventTypeSelected = selectedThresholdTypes.containsType(event.getThresholdId(),	event.getThresholdType(), event.getThresholdCrossingDirection() );

			if( eventTypeSelected && ( module == null || module.getId().equals(modInstId) )	)
			{			
				matchThresholds.add(pair);
			}
		}
		
		return matchThresholds;
	}	
}
