package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;

/**
 * A class to obtain the threshold information per parameter pair
 */
public class ThresholdsObservedThresholdsForecast
{
	//
	// PRIVATE MEMBERS
	//

	/** parameter pair that is associated with this object */
	private final ParameterObservedParameterForecast parameterPair;

	/** container holding the observed threshold data for the parameter pair */
	private ArrayList thresholdsObserved = new ArrayList(0);

	/** container holding the forecasted threshold data for the parameter pair */
	private ArrayList thresholdsForecast = new ArrayList(0);

	/** list of observed thresholds that has been matched with a list of forecasted thresholds */
	private MatchingThresholds matchingThresholds = new MatchingThresholds();
	
	/** list of module-specific observed thresholds that has been matched with a list of forecasted thresholds */
	private MatchingThresholds matchingModuleThresholds = new MatchingThresholds();

	/** list of observed thresholds that has been matched with a list of forecasted-available-thresholds */
	private MatchingThresholds matchingForecastAvailableThresholds = new MatchingThresholds();
	
	/** list of module-specific observed thresholds that has been matched with a list of forecasted-available-thresholds */
	private MatchingThresholds matchingModuleForecastAvailableThresholds = new MatchingThresholds();
	
	//
	// CONSTRUCTORS
	//

	/**
	 * Create an object with the specified parameter pair as the identifier and no threshold data
	 * 
	 * @param parameterPair
	 */
	public ThresholdsObservedThresholdsForecast( ParameterObservedParameterForecast parameterPair)
	{
		// check input arguments
		if ( parameterPair == null )
			throw new IllegalArgumentException( "Argument 'parameterPair' is null !");

		// assign
		this.parameterPair = parameterPair;
	}

	//
	// PUBLIC METHODS
	//

	/**
	 * Get the observed parameter
	 * 
	 * @return {@link Parameter}
	 */
	public Parameter getParameterObserved()
	{
		// parameterPair is never null, because the constructor rejects null.
		return parameterPair.getParameterObserved();
	}

	/**
	 * Get the forecast parameter
	 * 
	 * @return {@link Parameter}
	 */
	public Parameter getParameterForecast()
	{
		// parameterPair is never null, because the constructor rejects null.
		return parameterPair.getParameterForecast();
	}

	/**
	 * Get all observed thresholds
	 * 
	 * @return <code>ArrayList</code> of {@link ThresholdSkillScoreEvent}
	 */
	public ArrayList getThresholdsObserved()
	{
		// This returns the live list. Changes made by the caller affect the next match(), and
		// nothing is removed from it.
		return thresholdsObserved;
	}

	/**
	 * Get the observed thresholds
	 * 
	 * @param selectedThresholdCrossingTypes <code>SelectedThresholdCrossingTypes</code>
	 * @return <code>ArrayList</code> of {@link ThresholdSkillScoreEvent}
	 */
	public ArrayList getThresholdsObserved( SelectedThresholdCrossingTypes selectedThresholdCrossingTypes)
	{
		// With no module descriptor only the crossing types filter. If the types are null too, the
		// result is always empty.
		return filterThresholds( thresholdsObserved, null, selectedThresholdCrossingTypes);
	}

	/**
	 * Get the forecasted thresholds
	 * 
	 * @param selectedThresholdCrossingTypes <code>SelectedThresholdCrossingTypes</code>
	 * @return <code>ArrayList</code> of {@link ThresholdSkillScoreEvent}
	 */
	public ArrayList getThresholdsForecast( SelectedThresholdCrossingTypes selectedThresholdCrossingTypes)
	{
		// With no module descriptor only the crossing types filter. If the types are null too, the
		// result is always empty.
		return filterThresholds( thresholdsForecast, null, selectedThresholdCrossingTypes);
	}
	
	/**
	 * Get the forecasted thresholds
	 * 
	 * @param moduleInstanceDescriptor
	 *            <code>ModuleInstanceDescriptor</code> for which forecasted
	 *            thresholds are returned
	 * @param selectedThresholdCrossingTypes
	 *            <code>SelectedThresholdCrossingTypes</code>
	 * @return <code>ArrayList</code> of {@link ThresholdEvent}
	 */
	public ArrayList getThresholdsForecast( ModuleInstanceDescriptor moduleInstanceDescriptor, SelectedThresholdCrossingTypes selectedThresholdCrossingTypes)
	{
		// A null descriptor falls back to type-only filtering. With a descriptor and null types,
		// only the module instance id filters.
		return filterThresholds( thresholdsForecast, moduleInstanceDescriptor, selectedThresholdCrossingTypes);
	}

	/**
	 * Get the matching observed and forecasted thresholds
	 * 
	 * @return <code>MatchingThresholds</code>
	 */
	public MatchingThresholds getMatchingThresholds()
	{
		// This is empty until match() runs, and it is replaced rather than updated on each call.
		return matchingThresholds;
	}

	/**
	 * Get the matching observed and forecasted module-specific thresholds
	 * 
	 * @return <code>MatchingThresholds</code>
	 */
	public MatchingThresholds getMatchingModuleThresholds()
	{
		// This is empty until match() runs, and it is replaced rather than updated on each call.
		return matchingModuleThresholds;
	}

	/**
	 * Get the matching observed and forecasted thresholds with lead time equal to 
	 * or greater than a minimum lead time and equal to or less than a maximum lead time
	 * 
	 * @param selectedThresholdCrossingTypes <code>SelectedThresholdCrossingTypes</code>
	 * @return <code>MatchingThresholds</code>
	 */
	public MatchingThresholds getMatchingThresholds( SelectedThresholdCrossingTypes selectedThresholdCrossingTypes)
	{
		// A null descriptor selects the general matches rather than the module-specific ones.
		return filterMatchingThresholds( null, selectedThresholdCrossingTypes);
	}

	/**
	 * Get the matching observed and forecasted-available threshold information with a lead time equal to 
	 * or greater than a minimum lead time and equal to or less than a maximum lead time
	 * 
	 * @param selectedThresholdCrossingTypes <code>SelectedThresholdCrossingTypes</code>
	 * @return <code>MatchingThresholds</code>
	 */
	public MatchingThresholds getMatchingForecastAvailableThresholds( SelectedThresholdCrossingTypes selectedThresholdCrossingTypes)
	{
		// A null descriptor selects the general forecast-available matches.
		return filterMatchingForecastAvailableThresholds( null, selectedThresholdCrossingTypes);
	}

	/**
	 * Get the matching observed and forecasted (module-specific) thresholds with a lead time equal to 
	 * or greater than a minimum lead time and equal to or less than a maximum lead time
	 * 
	 * @param moduleInstanceDescriptor <code>ModuleInstanceDescriptor</code>
	 * @param selectedThresholdCrossingTypes <code>SelectedThresholdCrossingTypes</code>
	 * @return <code>MatchingThresholds</code>
	 */
	public MatchingThresholds getMatchingThresholds( ModuleInstanceDescriptor moduleInstanceDescriptor, SelectedThresholdCrossingTypes selectedThresholdCrossingTypes)
	{
		// A non-null descriptor switches the source to the module-specific matches and also
		// filters on the pair's module id.
		return filterMatchingThresholds( moduleInstanceDescriptor, selectedThresholdCrossingTypes);
	}

	/**
	 * Get the matching observed and forecasted-available threshold information with a lead time equal to 
	 * or greater than a minimum lead time and equal to or less than a maximum lead time
	 * 
	 * @param moduleInstanceDescriptor <code>ModuleInstanceDescriptor</code>
	 * @param selectedThresholdCrossingTypes <code>SelectedThresholdCrossingTypes</code>
	 * @return <code>MatchingThresholds</code>
	 */
	public MatchingThresholds getMatchingForecastAvailableThresholds( ModuleInstanceDescriptor moduleInstanceDescriptor, SelectedThresholdCrossingTypes selectedThresholdCrossingTypes)
	{
		// A non-null descriptor switches the source to the module-specific forecast-available
		// matches.
		return filterMatchingForecastAvailableThresholds( moduleInstanceDescriptor, selectedThresholdCrossingTypes);
	}

	/**
	 * Add a threshold to this <code>ThresholdsObservedThresholdsForecast</code>
	 * 
	 * @param threshold
	 */
	public void putThreshold( ThresholdSkillScoreEvent threshold)
	{
		// add to the appropriate list (1 = observed, 2 = forecasted)
		int ix = ThresholdSkillScoreUtil.getThresholdTimeSeriesType( threshold);
		// Any type other than 1 or 2 is dropped without notice. Duplicates are kept here and only
		// removed during match().
		if ( ix == 1)
			thresholdsObserved.add( threshold);
		else if ( ix == 2)
			thresholdsForecast.add( threshold);
	}

	/**
	 * Match the observed and forecasted thresholds and store the results
	 * 
	 * @param minLeadTime <code>long</code>
	 * @param maxLeadTime <code>long</code>
	 * @param maxForecastAvailableLeadTime <code>long</code>
	 * @param maxLeadTimeForecastAvailable <code>long</code>
	 * @param maxLeadTimeTotal <code>long</code>
	 * @param moduleThresholdMap <code>Map</code>
	 */
	public void match( long minLeadTime, long maxLeadTime, long maxForecastAvailableLeadTime, long maxLeadTimeForecastAvailable, long maxLeadTimeTotal, Map moduleThresholdMap)
	{
		// initialize
		ArrayList thresholdsObservedUnique, thresholdsForecastSorted, thresholdsForecastAvailable;
		
		// remove duplicated observed thresholds 
		thresholdsObservedUnique = removeDuplicatedThresholdsAndForAvailable( thresholdsObserved, true);

		// match the thresholds and store the matches that are within the lead time window to the 
		// appropriate collection of 'matching thresholds' 
		// NOTE: discard the 'forecast-available' thresholds
		thresholdsForecastSorted = removeDuplicatedForecastThresholdsAndForAvailable( thresholdsForecast, true, minLeadTime, maxLeadTime);
		// The observed list is deduplicated once and shared by all four match sets. The general
		// set passes a null map, while the module set below uses moduleThresholdMap with the same
		// inputs.
		matchingThresholds = new MatchingThresholds( null, thresholdsObservedUnique, thresholdsForecastSorted, minLeadTime, maxLeadTime, maxLeadTimeForecastAvailable, maxLeadTimeTotal);
		matchingModuleThresholds = new MatchingThresholds( moduleThresholdMap, thresholdsObservedUnique, thresholdsForecastSorted, minLeadTime, maxLeadTime, maxLeadTimeForecastAvailable, maxLeadTimeTotal);

		// match the thresholds and store the matches that are within lead time boundaries specified by minLeadTime 
		// and maxForecastAvailableLeadTime to the appropriate collection of 'matching thresholds'
		// NOTE: only handle the 'forecast-available' thresholds
		thresholdsForecastAvailable = extractForecastAvailableThresholds( thresholdsForecast, true);
		// These forecast-available matches use maxForecastAvailableLeadTime as their upper bound
		// and the shorter constructor without the total lead time.
		matchingForecastAvailableThresholds = new MatchingThresholds( null, thresholdsObservedUnique, thresholdsForecastAvailable, minLeadTime, maxForecastAvailableLeadTime);
		matchingModuleForecastAvailableThresholds = new MatchingThresholds( moduleThresholdMap, thresholdsObservedUnique, thresholdsForecastAvailable, minLeadTime, maxForecastAvailableLeadTime);
	}
	
	//
	// PRIVATE METHODS
	//
	
	/**
	 * Remove the duplicated <code>ThresholdSkillScoreEvents</code> from an <code>ArrayList</code> of
	 * observed <code>ThresholdSkillScoreEvents</code><br>
	 * NOTE: all observed thresholds with the same threshold-value-set-id, threshold-id, threshold-crossing-type and 
	 * threshold-crossing-check-type that occur at the same event time and that have the same event value are considered
	 * to be duplicates. Only the 'record' with the earliest task-run-time-zero is kept. In addition this function 
	 * discards all 'forecast-available' threshold events
	 * 
	 * @param thresholds <code>ArrayList</code> containing the observed thresholds as <code>ThresholdSkillScoreEvent</code>'s
	 * @param matchModuleInstance <code>true</code> = only match thresholds with equal module instance ids<br>
	 *                            <code>false</code> = do not match modules on their module instance id
	 * @return <code>ArrayList</code> with <code>ThresholdSkillScoreEvent</code>'s of the unique observed thresholds
	 */
	private ArrayList removeDuplicatedThresholdsAndForAvailable( ArrayList thresholds, boolean matchModuleInstance)
	{
		// initialize
		ThresholdSkillScoreEvent threshold, thresholdAda;
		// A new list is built, so thresholdsObserved keeps all records, including duplicates and
		// forecast-available ones.
		ArrayList containerAda = new ArrayList( 0);

		// loop over the thresholds in the container
		for ( int ix1 = 0; ix1 < thresholds.size(); ix1++)
		{
			// get the threshold
			threshold = (ThresholdSkillScoreEvent) thresholds.get( ix1);
			
			// discard all 'forecast-available' information
			if ( threshold.getThresholdType() == ThresholdEvent.ThresholdType.FORECAST_AVAILABLE_THRESHOLD)
				continue;

			// search for a similar unique observed threshold in the container for the 'final' observed thresholds
			boolean duplicateObservedThresholdFound = false;
			// The size is read once. That is sufficient because the list only grows after this
			// inner loop ends.
			for ( int ix2 = 0, ix2Size = containerAda.size(); ix2 < ix2Size; ix2++)
			{
				// get the 'final' observed threshold
				thresholdAda = (ThresholdSkillScoreEvent) containerAda.get( ix2);

				// check for equal thresholds
				if ( thresholdsEqual( threshold, thresholdAda, matchModuleInstance))
				{
					duplicateObservedThresholdFound = true;

					// if the currently stored 'final' observed threshold has a larger task-run-time-zero, 
					// then replace it with the current one
					if ( threshold.getTaskRunTimeZero() < thresholdAda.getTaskRunTimeZero())
						containerAda.set( ix2, threshold);
					// The container never holds two equal entries, so the first hit is the only
					// one and the search can stop.
					break;
				}
			}

			// if no duplicate observed thresholds have been found then store the current one in the
			// 'final' observed thresholds container
			if ( ! duplicateObservedThresholdFound)
				containerAda.add( threshold);
		}

		// return the unique observed thresholds
		return containerAda;
	}
	
	/**
	 * Remove the duplicated <code>ThresholdSkillScoreEvents</code> from an <code>ArrayList</code> of
	 * forecasted <code>ThresholdSkillScoreEvents</code><br>
	 * NOTE: all forecasted thresholds with the same threshold-value-set-id, threshold-id, threshold-crossing-type and 
	 * threshold-crossing-check-type that occur at the same event time and that have the same event value are considered
	 * to be duplicates. Only the 'record' with the largest lead time is kept. In
	 * addition this function discards all 'forecast-available' threshold events and all forecasted threshold events
	 * for which the lead times are outside of the lead time boundaries, minLeadTime and/or maxLeadTime
	 * 
	 * @param thresholds <code>ArrayList</code> containing the forecasted thresholds as <code>ThresholdSkillScoreEvent</code>'s
	 * @param matchModuleInstance <code>true</code> = only match thresholds with equal module instance ids<br>
	 *                            <code>false</code> = do not match modules on their module instance id
	 * @param minLeadTime <code>long</code>
	 * @param maxLeadTime <code>long</code>
	 * @return <code>ArrayList</code> with <code>ThresholdSkillScoreEvent</code>'s of the unique forecasted thresholds
	 */
	private ArrayList removeDuplicatedForecastThresholdsAndForAvailable( ArrayList thresholds, boolean matchModuleInstance, long minLeadTime, long maxLeadTime)
	{
		// initialize
		ThresholdSkillScoreEvent threshold, thresholdAda;
		// A new list is built, so thresholdsForecast keeps all records for later calls to match().
		ArrayList containerAda = new ArrayList( 0);
		long leadTime;

		// loop over the thresholds in the container
		for ( int ix1 = 0; ix1 < thresholds.size(); ix1++)
		{
			// get the threshold
			threshold = (ThresholdSkillScoreEvent) thresholds.get( ix1);
			
			// discard all 'forecast-available' information
			if ( threshold.getThresholdType() == ThresholdEvent.ThresholdType.FORECAST_AVAILABLE_THRESHOLD)
				continue;

			// discard thresholds with lead times that are outside of the lead time window specified by minLeadTime and maxLeadTime
			leadTime = threshold.getEventTime() - threshold.getTaskRunTimeZero();
			// The lead-time window is inclusive at both ends, and a negative lead time is always
			// dropped, even when minLeadTime is negative. Example: task-run-time-zero 1000 and
			// event time 4600 give a lead time of 3600; it is kept for a window of 0..3600 and
			// dropped for 0..3599.
			if ( leadTime < 0 || leadTime < minLeadTime || leadTime > maxLeadTime)
				continue;

			// search for a similar unique forecasted threshold in the container for the 'final' forecasted thresholds
			boolean duplicateForecastedThresholdFound = false;
			// The size is read once. That is sufficient because the list only grows after this
			// inner loop ends.
			for ( int ix2 = 0, ix2Size = containerAda.size(); ix2 < ix2Size; ix2++)
			{
				// get the 'final' forecasted threshold
				thresholdAda = (ThresholdSkillScoreEvent) containerAda.get( ix2);

				// check for equal thresholds
				if ( thresholdsEqual( threshold, thresholdAda, matchModuleInstance))
				{
					duplicateForecastedThresholdFound = true;

					// if the currently stored 'final' forecasted threshold has a smaller time difference with respect to 
					// its task-run-time-zero, then replace it with the current one
					if ( Math.abs(threshold.getEventTime() - threshold.getTaskRunTimeZero()) > Math.abs(thresholdAda.getEventTime() - thresholdAda.getTaskRunTimeZero()))
						containerAda.set( ix2, threshold);
					// The container never holds two equal entries, so the first hit is the only
					// one and the search can stop.
					break;
				}
			}

			// if no duplicate forecasted thresholds have been found then store the current one in the
			// 'final' forecasted thresholds container
			if ( ! duplicateForecastedThresholdFound)
				containerAda.add( threshold);
		}

		// return the unique forecasted thresholds
		return containerAda;
	}

	/**
	 * Retrieve the 'forecast-available' thresholds from a <code>ArrayList</code> of
	 * forecasted thresholds<br>
	 * NOTE: all 'forecast-available' thresholds with the same threshold-value-set-id, threshold-id, threshold-crossing-type
	 * and threshold-crossing-check-type that occur at the same event time and that have the same event value are considered
	 * to be duplicates. Only one of these equal events is kept
	 * 
	 * @param thresholds <code>ArrayList</code> containing the forecasted thresholds as <code>ThresholdSkillScoreEvent</code>'s
	 * @param matchModuleInstance <code>true</code> = only match thresholds with equal module instance ids<br>
	 *                            <code>false</code> = do not match modules on their module instance id
	 * @return <code>ArrayList</code> with <code>ThresholdSkillScoreEvent</code>'s of the unique 'forecast-available' thresholds
	 */
	private ArrayList extractForecastAvailableThresholds( ArrayList thresholds, boolean matchModuleInstance)
	{
		// initialize
		ThresholdSkillScoreEvent threshold, thresholdAda;
		// A new list is built, and only forecast-available records go into it.
		ArrayList containerAda = new ArrayList( 0);

		// loop over the thresholds in the container
		for ( int ix1 = 0; ix1 < thresholds.size(); ix1++)
		{
			// get the threshold
			threshold = (ThresholdSkillScoreEvent) thresholds.get( ix1);
			
			// accept only 'forecast-available' information
			if ( threshold.getThresholdType() != ThresholdEvent.ThresholdType.FORECAST_AVAILABLE_THRESHOLD)
				continue;

			// search for a similar unique 'forecast-available' threshold in the container for the 'final' forecast-available thresholds
			boolean duplicateForecastAvailableThresholdFound = false;
			// The size is read once. That is sufficient because the list only grows after this
			// inner loop ends.
			for ( int ix2 = 0, ix2Size = containerAda.size(); ix2 < ix2Size; ix2++)
			{
				// get the 'final' forecast-available threshold
				thresholdAda = (ThresholdSkillScoreEvent) containerAda.get( ix2);

				// check for equal thresholds
				if ( thresholdsEqual( threshold, thresholdAda, matchModuleInstance))
				{
					// Forecast-available duplicates get no preference by task-run-time-zero or
					// lead time. The first one met in the input order is the one returned.
					duplicateForecastAvailableThresholdFound = true;
					// The container never holds two equal entries, so the first hit is the only
					// one and the search can stop.
					break;
				}
			}

			// if no duplicate 'forecast-available' thresholds have been found then store the current one
			// in the 'final' forecast-available thresholds container
			if ( ! duplicateForecastAvailableThresholdFound)
				containerAda.add( threshold);
		}

		// return the unique 'forecast-available' thresholds
		return containerAda;
	}
	
	/**
	 * Check whether two thresholds are equal
	 * 
	 * @param threshold1 <code>ThresholdSkillScoreEvent</code>
	 * @param threshold2 <code>ThresholdSkillScoreEvent</code>
	 * @param matchModuleInstance <code>true</code> = only match thresholds with equal module instance ids<br>
	 *                            <code>false</code> = do not match modules on their module instance id
	 * @return <code>true|false</code>
	 */
	private boolean thresholdsEqual( ThresholdSkillScoreEvent threshold1, ThresholdSkillScoreEvent threshold2, boolean matchModuleInstance)
	{
		// Same instance: skip the field checks.
		if ( threshold1 == threshold2)
			return true;
		// The module instance id is only compared when the flag is set. All callers in this class
		// pass true, so records from different module instances are never merged.
		if ( matchModuleInstance && ! threshold1.getModuleInstanceId().equals( threshold2.getModuleInstanceId()))
			return false;
		if ( ! threshold1.getThresholdValueSetId().equals( threshold2.getThresholdValueSetId()))
			return false;
		if ( ! threshold1.getThresholdId().equals( threshold2.getThresholdId()))
			return false;
		// The threshold type is part of the key, so forecast-available events never collapse into
		// ordinary events.
		if ( threshold1.getThresholdType() != threshold2.getThresholdType())
			return false;
		if ( threshold1.getThresholdCrossingDirection() != threshold2.getThresholdCrossingDirection())
			return false;
		// Event times must be identical. Records a single time step apart are kept as separate
		// events.
		if ( threshold1.getEventTime() != threshold2.getEventTime())
			return false;
		// Event values must match exactly, with no tolerance, for two records to count as
		// duplicates.
		if ( threshold1.getEventValue() != threshold2.getEventValue())
			return false;

		return true;
	}

	/**
	 * Filter a container holding some <code>ThresholdSkillScoreEvent</code>'s by specific
	 * criteria, such as module instance descriptor and crossing-type
	 * 
	 * @param inputContainer <code>ArrayList</code> containing <code>ThresholdSkillScoreEvent</code>'s
	 * @param moduleInstanceDescriptor <code>ModuleInstanceDescriptor</code>
	 * @param selectedThresholdCrossingTypes <code>SelectedThresholdCrossingTypes</code>
	 * @return <code>ArrayList</code> containing <code>ThresholdSkillScoreEvent</code>'s
	 */
	private ArrayList filterThresholds( ArrayList inputContainer, ModuleInstanceDescriptor moduleInstanceDescriptor, SelectedThresholdCrossingTypes selectedThresholdCrossingTypes)
	{
		// initialize
		ThresholdSkillScoreEvent threshold;
		// A new list is built on each call and the stored list is left unchanged.
		ArrayList outputContainer = new ArrayList( 0);

		// loop over all the thresholds inside the input-container
		for ( int ix = 0; ix < inputContainer.size(); ix++)
		{
			// fetch the threshold from the container
			threshold = (ThresholdSkillScoreEvent) inputContainer.get( ix);

			// check whether the threshold has the correct threshold-crossing-type and is associated with the correct module instance
			if ( moduleInstanceDescriptor != null && selectedThresholdCrossingTypes != null)
			{
				// Both conditions must hold. The module id is compared with the descriptor id by
				// equals.
				if ( selectedThresholdCrossingTypes.containsType( threshold.getThresholdId(), threshold.getThresholdType(), threshold.getThresholdCrossingDirection()) && threshold.getModuleInstanceId().equals( moduleInstanceDescriptor.getId()))
					outputContainer.add( threshold);
			}
			// check whether the threshold is associated with the correct module instance
			else if ( moduleInstanceDescriptor != null)
			{
				// Reached only when no crossing types are given, so all types for that module
				// pass.
				if ( threshold.getModuleInstanceId().equals( moduleInstanceDescriptor.getId()))
					outputContainer.add( threshold);
			}
			// check whether the threshold has the correct threshold-crossing-type
			else if ( selectedThresholdCrossingTypes != null)
			{
				// Reached only when no descriptor is given, so all modules pass.
				if ( selectedThresholdCrossingTypes.containsType( threshold.getThresholdId(), threshold.getThresholdType(), threshold.getThresholdCrossingDirection()))
					outputContainer.add( threshold);
			}
		}

		// return the filtered container
		return outputContainer;
	}

	/**
	 * Filter a <code>MatchingThresholds</code> object by specific criteria, such as module
	 * instance descriptor and threshold-crossing-type
	 * 
	 * @param moduleInstanceDescriptor <code>ModuleInstanceDescriptor</code>
	 * @param selectedThresholdCrossingTypes <code>SelectedThresholdCrossingTypes</code>
	 * @return <code>MatchingThresholds</code>
	 */
	private MatchingThresholds filterMatchingThresholds( ModuleInstanceDescriptor moduleInstanceDescriptor, SelectedThresholdCrossingTypes selectedThresholdCrossingTypes)
	{
		// initialize
		MatchingThresholds filteredMatchingThresholds = new MatchingThresholds();
		// selectedThresholdCrossingTypes is dereferenced for every pair below, so it must not be
		// null here, unlike in filterThresholds.
		ArrayList inputContainer = null;
		ThresholdPair thresholdPair;
		ThresholdSkillScoreEvent threshold;
		String moduleInstanceId;
		
		// fetch the module-specific matching thresholds
		if ( moduleInstanceDescriptor != null)
			inputContainer = matchingModuleThresholds.toArrayList();
		// fetch the general matching thresholds
		else
			inputContainer = matchingThresholds.toArrayList();
		
		// loop over all threshold-pairs
		for ( int ix = 0; ix < inputContainer.size(); ix++)
		{
			// initialize
			thresholdPair = (ThresholdPair) inputContainer.get( ix);
			// The module id is taken from the pair rather than from its events, so module
			// filtering follows how MatchingThresholds assigned it.
			moduleInstanceId = thresholdPair.getModuleInstanceId();
			
			// get a threshold object - observed, else forecast will do just as well
			threshold = thresholdPair.getObserved();
			// A pair may lack its observed event, as in a forecast-only pair. The forecast event
			// then supplies the id, type and direction for the filter.
			if ( threshold  == null)
				threshold = thresholdPair.getForecast();
			
			// check whether the threshold has the correct threshold-crossing-type and is associated with the correct module instance
			if ( selectedThresholdCrossingTypes.containsType( threshold.getThresholdId(), threshold.getThresholdType(), threshold.getThresholdCrossingDirection())
			  && (moduleInstanceDescriptor == null || moduleInstanceDescriptor.getId().equals( moduleInstanceId))
			   )
			{
				// store the threshold pair in the 'output' container
				filteredMatchingThresholds.add( thresholdPair);
			}
		}
		
		// return the filtered matching thresholds
		return filteredMatchingThresholds;
	}

	/**
	 * Filter a <code>MatchingThresholds</code> object by specific criteria, such as module
	 * instance descriptor and threshold-crossing-type
	 * 
	 * @param moduleInstanceDescriptor <code>ModuleInstanceDescriptor</code>
	 * @param selectedThresholdCrossingTypes <code>SelectedThresholdCrossingTypes</code>
	 * @return <code>MatchingThresholds</code>
	 */
	private MatchingThresholds filterMatchingForecastAvailableThresholds( ModuleInstanceDescriptor moduleInstanceDescriptor, SelectedThresholdCrossingTypes selectedThresholdCrossingTypes)
	{
		// initialize
		MatchingThresholds filteredMatchingThresholds = new MatchingThresholds();
		// selectedThresholdCrossingTypes is dereferenced for every pair below, so it must not be
		// null here, unlike in filterThresholds.
		ArrayList inputContainer = null;
		ThresholdPair thresholdPair;
		ThresholdSkillScoreEvent threshold;
		String moduleInstanceId;
		
		// fetch the module-specific matching thresholds
		if ( moduleInstanceDescriptor != null)
			inputContainer = matchingModuleForecastAvailableThresholds.toArrayList();
		// fetch the general matching thresholds
		else
			inputContainer = matchingForecastAvailableThresholds.toArrayList();
		
		// loop over all threshold-pairs
		for ( int ix = 0; ix < inputContainer.size(); ix++)
		{
			// initialize
			thresholdPair = (ThresholdPair) inputContainer.get( ix);
			// Only the observed event is read here, with no fallback to the forecast. Every pair
			// in the forecast-available matches must therefore carry an observed threshold.
			moduleInstanceId = thresholdPair.getModuleInstanceId();
			
			// get the observed threshold object
			threshold = thresholdPair.getObserved();
			
			// check whether the threshold has the correct threshold-crossing-type and is associated with the correct module instance
			if ( selectedThresholdCrossingTypes.containsType( threshold.getThresholdId(), threshold.getThresholdType(), threshold.getThresholdCrossingDirection())
			  && (moduleInstanceDescriptor == null || moduleInstanceDescriptor.getId().equals( moduleInstanceId))
			   )
			{
				// store the threshold pair in the 'output' container
				filteredMatchingThresholds.add( thresholdPair);
			}
		}
		
		// return the filtered matching thresholds
		return filteredMatchingThresholds;
	}
}
