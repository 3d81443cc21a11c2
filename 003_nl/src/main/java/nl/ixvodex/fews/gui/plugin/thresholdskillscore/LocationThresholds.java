/*
 * Collects threshold events for one location, grouped by observed/forecast parameter pair, and
 * answers queries over them. putThreshold adds each event to one
 * ThresholdsObservedThresholdsForecast collector per pair, creating collectors as needed. match
 * passes the same calculation and forecast period times to every collector. The getters then read
 * events or match results back. They filter by parameter, crossing type and, in preview mode, by
 * forecast module instance.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.util.Entry;

public class LocationThresholds
{
    /**
     * Never null, because the constructor rejects null.
     */
    private final Location location;
	/**
	 * Raw map from ParameterObservedParameterForecast keys to their
	 * ThresholdsObservedThresholdsForecast collectors. Lookups rely on the key's equals and
	 * hashCode.
	 */
	private Map thresholds = new HashMap(0);

	/**
	 * Constructor, argument location must not be null.
	 */
	public LocationThresholds(final Location location)
	{
		super();
        if (location == null)
		{
			throw new IllegalArgumentException("Argument 'location' is null !");
		}
        this.location = location;
    }

	public Location getLocation()
	{
		return this.location;
	}

	/**
	 * Adds the one event to the collector of every pair in the list. Each element must be a
	 * ParameterObservedParameterForecast, or the cast throws ClassCastException. An empty list
	 * changes nothing.
	 */
	public void putThreshold( final ArrayList timeSeriesFromThresholds, final ThresholdSkillScoreEvent thresholdScope )
	{
		for ( Iterator iter = timeSeriesFromThresholds.iterator(); iter.hasNext(); )
		{
			ParameterObservedParameterForecast thresholdTimeSeries = ( ParameterObservedParameterForecast ) iter.next();
			// Pairs that are equal share a single collector, so repeated puts for the same pair
			// add to one collector.
			Object object = thresholds.get( thresholdTimeSeries );
			if ( object == null )
			{
				ThresholdsObservedThresholdsForecast thresholdsObservedTimeSeries =
						new ThresholdsObservedThresholdsForecast( thresholdTimeSeries );
				thresholdsObservedTimeSeries.putThreshold( thresholdScope );
				thresholds.put( thresholdTimeSeries, thresholdsObservedTimeSeries );
			}
			else
			{
				ThresholdsObservedThresholdsForecast thresholdsObservedTimeSeries =
						( ThresholdsObservedThresholdsForecast ) object;
				thresholdsObservedTimeSeries.putThreshold( thresholdScope );
			}
		}
	}

	/**
	 * Returns all thresholds for a specific parameter and crossing type (up,down,both)
	 * Always returns a new Arraylist, order is not garantied
	 */
	public ArrayList getThresholds(
		final Parameter parameter,
		final ModuleInstanceDescriptor forecastModuleDescriptor,
		final SelectedThresholdCrossingTypes thresholdType )
	{
		// Used as a set, with each event stored as both key and value, so events that are equal
		// under equals are kept only once.
		Map result = new HashMap();
		for ( Iterator iter = this.thresholds.values().iterator(); iter.hasNext(); )
		{
			ThresholdsObservedThresholdsForecast thresholdsObservedTimeSeries =
				( ThresholdsObservedThresholdsForecast ) iter.next();
			// The observed side is tested first. If a collector's observed and forecast parameters
			// both equal the argument, only its observed thresholds are taken, because of the
			// else-if.
			if ( parameter.fastEquals( (Entry) thresholdsObservedTimeSeries.getParameterObserved() ) == true )
			{
				ArrayList mergedList = thresholdsObservedTimeSeries.getThresholdsObserved( thresholdType );
				addUniqueThresholdEvent( result, mergedList );
			}
			else
			if ( parameter.fastEquals( (Entry) thresholdsObservedTimeSeries.getParameterForecast() ) == true )
			{
				// Only the forecast branch uses the module descriptor to narrow the thresholds.
				ArrayList mergedList = thresholdsObservedTimeSeries.getThresholdsForecast( forecastModuleDescriptor, thresholdType );
				addUniqueThresholdEvent( result, mergedList );
			}
		}

		// Order follows HashMap iteration, as the method comment warns.
		ArrayList list = new ArrayList( result.values() );
		return list;
	}

	/**
	 * Returns an arraylist of matchingthreshold objects
	 */
	public ArrayList getMatchingThresholds()
	{
		// Concatenates the module matches of every collector without any filtering, so duplicates
		// across collectors stay in.
		ArrayList matchingThresholds = new ArrayList();
		for ( Iterator iter = thresholds.values().iterator(); iter.hasNext(); )
		{
			ThresholdsObservedThresholdsForecast thresholdsObservedTimeSeries =
					( ThresholdsObservedThresholdsForecast ) iter.next();

			List matchingModuleThresholds = thresholdsObservedTimeSeries.getMatchingModuleThresholds().toArrayList();

			matchingThresholds.addAll( matchingModuleThresholds );
		}
		return matchingThresholds;
	}

	/**
	 * Returns an arraylist of matchingthreshold objects
	 */
	public ArrayList getMatchingThresholds(
			final boolean usePreviewMode,
			final ThresholdPairSelection thresholdPairSelection,
			SelectedThresholdCrossingTypes thresholdType)
	{
		ArrayList matchingThresholds = new ArrayList();

		for ( Iterator iter = thresholds.values().iterator(); iter.hasNext(); )
		{
			ThresholdsObservedThresholdsForecast thresholdsObservedTimeSeries =
					( ThresholdsObservedThresholdsForecast ) iter.next();

			// A collector counts only when both its observed and its forecast parameter equal
			// those of the selection.
			if ( thresholdPairSelection.getParameterObserved().fastEquals( (Entry) thresholdsObservedTimeSeries.getParameterObserved() ) == true &&
				 thresholdPairSelection.getParameterForecast().fastEquals( (Entry) thresholdsObservedTimeSeries.getParameterForecast() ) == true )
			{
				List matchingModuleThresholds = null;

				// Preview mode narrows the matches to the selection's forecast module instance.
				// Otherwise every module is included.
				if ( usePreviewMode )
				{
					matchingModuleThresholds = thresholdsObservedTimeSeries.getMatchingThresholds(
							thresholdPairSelection.getModuleInstanceDescriptorForecast(),thresholdType).toArrayList();
				}
				else
				{
					matchingModuleThresholds =  thresholdsObservedTimeSeries.getMatchingThresholds( thresholdType ).toArrayList();
				}
				// Unlike getThresholds, duplicates are not removed here.
				matchingThresholds.addAll( matchingModuleThresholds );
			}
		}
		return matchingThresholds;
	}

	/**
	 * Returns an arraylist of matchingthreshold objects
	 */
	public ArrayList getMatchingForecastAvailableThresholds(
			final boolean usePreviewMode,
			final ThresholdPairSelection thresholdPairSelection,
			SelectedThresholdCrossingTypes thresholdType)
	{
		ArrayList matchingThresholds = new ArrayList();

		for ( Iterator iter = thresholds.values().iterator(); iter.hasNext(); )
		{
			ThresholdsObservedThresholdsForecast thresholdsTimeSeries = ( ThresholdsObservedThresholdsForecast ) iter.next();

			// Same pair test as getMatchingThresholds, but this method reads the collectors'
			// forecast-available matches instead.
			if ( thresholdPairSelection.getParameterObserved().fastEquals( (Entry) thresholdsTimeSeries.getParameterObserved() ) == true
				 &&
				 thresholdPairSelection.getParameterForecast().fastEquals( (Entry) thresholdsTimeSeries.getParameterForecast() ) == true )
			{
				List matchingModuleThresholds = null;

				if ( usePreviewMode )
				{
					matchingModuleThresholds =
							thresholdsTimeSeries.getMatchingForecastAvailableThresholds(
								thresholdPairSelection.getModuleInstanceDescriptorForecast(),
								thresholdType ).toArrayList();
				}
				else
				{
					matchingModuleThresholds =  thresholdsTimeSeries.getMatchingForecastAvailableThresholds( thresholdType ).toArrayList();
				}
				matchingThresholds.addAll( matchingModuleThresholds );
			}
		}
		return matchingThresholds;
	}

	public void match(
		final long calculationStartTime,
		final long calculationEndTime,
		final long forecastPeriodStartTime,
		final long forecastPeriodEndTime,
		final long outsidePeriodTime,
		final Map groupedBlindForecastLinkPeriodsMap )
	{
		// Each collector gets identical period times and the same link-periods map, so all pairs
		// of this location are matched over the same window.
		for ( Iterator iter = thresholds.values().iterator(); iter.hasNext(); )
		{
			ThresholdsObservedThresholdsForecast thresholdsObservedTimeSeries = ( ThresholdsObservedThresholdsForecast ) iter.next();
			thresholdsObservedTimeSeries.match(
					calculationStartTime,
					calculationEndTime,
					forecastPeriodStartTime,
					forecastPeriodEndTime,
					outsidePeriodTime,
					groupedBlindForecastLinkPeriodsMap );
		}
	}

	/**
	 * Keeps the first instance seen for each equal event. Later equal instances are skipped, so
	 * the result holds the event object from the earliest list processed.
	 */
	private void addUniqueThresholdEvent( final Map result, final ArrayList mergedList )
	{
		for ( Iterator iterator = mergedList.iterator(); iterator.hasNext(); )
		{
			Object threshold = iterator.next();
			Object storedThreshold = result.get( threshold );
			if ( storedThreshold == null )
			{
				result.put( threshold, threshold );
			}
		}
	}
}
