/*
 * Builds an in-memory view of one correlation configuration read through Castor. It splits the
 * configured input time series sets into a single downstream set that carries the forecast
 * location and a list of upstream (support) sets for every other location. The private constructor
 * runs its loaders in a fixed order: the input sets are split first, then the selection criteria
 * and output set are read, and finally a map from each upstream location id to its parameter id is
 * built from the split upstream sets. Construction goes through createFromCastor and stops with a
 * ValidationException when the configuration is inconsistent. Afterwards the getters read either
 * these derived fields or the Castor object directly, and canSave and canRun check required fields
 * on the original Castor sets.
 */
package nl.ixvodex.fews.system.plugin.correlation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import nl.ixvodex.fews.castor.CorrelationEquationsComplexType;
import nl.ixvodex.fews.castor.CorrelationSetComplexType;
import nl.ixvodex.fews.castor.SelectionCriteriaComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.types.EventSelectionTypeType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.RelativePeriod;

import org.exolab.castor.xml.ValidationException;

public class CorrelationSet
{
	private CorrelationSetComplexType castor;

	/**
	 * Maps each upstream location id to the parameter id of the upstream set it came from. It is
	 * filled only during construction, so its key order stays the same for every getter that works
	 * by position.
	 */
	private HashMap upstreamLocationIds = new HashMap();

	private SelectionCriteria selectionCriteria;

	/**
	 * Copies of the input sets that do not hold the forecast location; a set that mixed the
	 * forecast location with others contributes a copy with the forecast id removed.
	 */
	private TimeSeriesSetComplexType[] upstreamSets;

	/**
	 * Copy of the one input set that holds the forecast location, reduced to that location alone
	 * when the original also listed other locations.
	 */
	private TimeSeriesSetComplexType downstreamSet;

	/**
	 * The configured output set, kept as the Castor object itself rather than a copy.
	 */
	private TimeSeriesSetComplexType forecastSet;

	private CorrelationSet( CorrelationSetComplexType castor ) throws ValidationException
	{
		this.castor = castor;
		// Input sets must be split before loadUpstreamLocationIds runs, because that step reads
		// upstreamSets; a ValidationException from any loader aborts construction.
		loadInputTimeSeriesSets();
		loadCorrelation();
		loadOutputTimeSeriesSets();
		loadUpstreamLocationIds();
	}

	private void loadOutputTimeSeriesSets()
	{
		forecastSet = castor.getOutputTimeSerieSet();
	}

	private void loadCorrelation()
	{
		SelectionCriteriaComplexType castorCriteria = castor.getCorrelation().getSelectionCriteria();

		// When no criteria are configured, selectionCriteria stays null and callers of
		// getSelectionCriteria must test for that.
		if (castorCriteria != null)
			selectionCriteria = SelectionCriteria.createFromCastor( castorCriteria );
		else
			selectionCriteria = null;
	}

	private void loadInputTimeSeriesSets() throws ValidationException
	{
		TimeSeriesSetComplexType[] inputTimeSerieSet = castor.getInputTimeSerieSet();
		// The forecast location id decides which input set becomes the downstream set.
		String forecastLocationId = castor.getCorrelation().getForecastLocationId();

		ArrayList upstreamSetsList = new ArrayList( inputTimeSerieSet.length );
		for( int i = 0; i < inputTimeSerieSet.length; i++)
		{
			boolean hasId = false;
			TimeSeriesSetComplexTypeChoice2 choice = inputTimeSerieSet[i].getTimeSeriesSetComplexTypeChoice2();
			// Every input set must list explicit location ids; a missing location choice or a
			// location set reference is rejected.
			if(choice == null)
				throw  new ValidationException("No locations defined in correlation set");
			if(choice.getLocationSetId() != null)
				throw new ValidationException("Location sets not supported by the CorrelationSet class");
			String[] locationIds = choice.getLocationId();
			// The empty-bodied loop stops at the first id equal to the forecast id, and the
			// assignment in the condition leaves hasId true on a match. Example: ids {A, F, B}
			// with forecast F stop at j = 1 with hasId true.
			for( int j = 0; j < locationIds.length && !(hasId = locationIds[j].equals(forecastLocationId)); j++ );
			if(hasId)
			{
				// Only one input set may carry the forecast location. A second one fails
				// validation.
				if(downstreamSet != null)
					throw new ValidationException("Multiple downstream locations defined: "+forecastLocationId);
				// Example: a set with {A, F, B} and forecast F yields a downstream copy with {F}
				// and an upstream copy with {A, B}. Both are copies, so the configured set keeps
				// all three ids.
				if(locationIds.length > 1)
				{
					downstreamSet = copyTimeSeriesSet(inputTimeSerieSet[i]);

					//keep only forecasted location id
					TimeSeriesSetComplexTypeChoice2 downstreamChoice = new TimeSeriesSetComplexTypeChoice2();
					downstreamChoice.addLocationId(forecastLocationId);
					downstreamSet.setTimeSeriesSetComplexTypeChoice2(downstreamChoice);

					//make a copy including all the other locations excluding the downstream one
					TimeSeriesSetComplexType upstreamSet = copyTimeSeriesSet(inputTimeSerieSet[i]);
					// The removal happens on the copy only; canRun still reads the unchanged
					// configured sets.
					upstreamSet.getTimeSeriesSetComplexTypeChoice2().removeLocationId(forecastLocationId);
					upstreamSetsList.add(upstreamSet);
				}
				else
					downstreamSet = copyTimeSeriesSet(inputTimeSerieSet[i]);
			}
			else
				upstreamSetsList.add(copyTimeSeriesSet(inputTimeSerieSet[i]));
		}
		upstreamSets = (TimeSeriesSetComplexType[])upstreamSetsList.toArray(new TimeSeriesSetComplexType[upstreamSetsList.size()]);
		// Reached when no input set named the forecast location, including when there are no input
		// sets at all.
		if(downstreamSet == null)
			throw new ValidationException("No downstream locations defined in correlation set");
	}

	/**
	 * Builds a new set field by field. Location ids and module instance ids go into newly created
	 * choice objects, so removing an id from the copy leaves the configuration's own lists alone.
	 * Explicit id lists take precedence over set ids, and when neither is present the new choice
	 * stays empty. Multiplier, divider and incrementer are copied only when the original has them,
	 * so absent values stay unset on the copy.
	 */
	private TimeSeriesSetComplexType copyTimeSeriesSet(TimeSeriesSetComplexType inputTimeSerieSet)
	{
		TimeSeriesSetComplexType newSet = new TimeSeriesSetComplexType();
		newSet.setDescription(inputTimeSerieSet.getDescription());

		TimeSeriesSetComplexTypeChoice2 newChoice2 = new TimeSeriesSetComplexTypeChoice2();
		TimeSeriesSetComplexTypeChoice2 origChoice2 = inputTimeSerieSet.getTimeSeriesSetComplexTypeChoice2();
		String[] locationId = origChoice2.getLocationId();
		if(locationId != null)
			for( int i = 0; i < locationId.length; i++ )
				newChoice2.addLocationId(locationId[i]);
		else if(origChoice2.getLocationSetId() != null)
			newChoice2.setLocationSetId(origChoice2.getLocationSetId());
		newSet.setTimeSeriesSetComplexTypeChoice2(newChoice2);

		newSet.setValueType(inputTimeSerieSet.getValueType());
		newSet.setParameterId(inputTimeSerieSet.getParameterId());

		TimeSeriesSetComplexTypeChoice origChoice = inputTimeSerieSet.getTimeSeriesSetComplexTypeChoice();
		TimeSeriesSetComplexTypeChoice newChoice = new TimeSeriesSetComplexTypeChoice();
		String[] moduleInstanceId = origChoice.getModuleInstanceId();
		if(moduleInstanceId != null)
			for( int i = 0; i < moduleInstanceId.length; i++ )
				newChoice.addModuleInstanceId(moduleInstanceId[i]);
		else if(origChoice.getModuleInstanceSetId() != null)
			newChoice.setModuleInstanceSetId(origChoice.getModuleInstanceSetId());
		newSet.setTimeSeriesSetComplexTypeChoice(newChoice);

		newSet.setTimeSeriesType(inputTimeSerieSet.getTimeSeriesType());
		newSet.setTimeStep(inputTimeSerieSet.getTimeStep());
		newSet.setTimeSeriesSetComplexTypeChoice3(inputTimeSerieSet.getTimeSeriesSetComplexTypeChoice3());
		newSet.setReadWriteMode(inputTimeSerieSet.getReadWriteMode());
		newSet.setDelay(inputTimeSerieSet.getDelay());
		if(inputTimeSerieSet.hasMultiplier())
			newSet.setMultiplier(inputTimeSerieSet.getMultiplier());
		if(inputTimeSerieSet.hasDivider())
			newSet.setDivider(inputTimeSerieSet.getDivider());
		if(inputTimeSerieSet.hasIncrementer())
			newSet.setIncrementer(inputTimeSerieSet.getIncrementer());
		return newSet;
	}

	private void loadUpstreamLocationIds() throws ValidationException
	{
		// After a normal construction upstreamSets is always assigned, possibly as an empty array.
		if(upstreamSets == null)
			return;
		for( int i = 0; i < upstreamSets.length; i++ )
		{
			TimeSeriesSetComplexTypeChoice2 choice = upstreamSets[i].getTimeSeriesSetComplexTypeChoice2();
			String[] locationIds = choice.getLocationId();
			for( int j = 0; j < locationIds.length; j++ )
			{
				// A location may appear in only one upstream set; a second occurrence fails
				// instead of silently replacing the first parameter id.
				if(upstreamLocationIds.containsKey(locationIds[j]))
					throw new ValidationException("Support time series sets contain multiple instances of location id: "+locationIds[j]);
				upstreamLocationIds.put(locationIds[j],upstreamSets[i].getParameterId());
			}
		}



	}

	public static CorrelationSet createFromCastor( CorrelationSetComplexType castor ) throws ValidationException
	{
		// The null check runs before any loader, so a null argument gives an
		// IllegalArgumentException rather than a ValidationException.
		if( castor == null ) throw new IllegalArgumentException( "castor == null" );
		return new CorrelationSet( castor );
	}

	public String[] getUpstreamLocations()
	{
		// HashMap key order is neither sorted nor the configuration order. Positions are
		// meaningful only against other calls of this same method.
		Set set = upstreamLocationIds.keySet();
		return (String[])set.toArray(new String[set.size()]);
	}

	/**
	 * The returned index matches positions in getUpstreamLocations and getUpstreamStationNames. It
	 * is -1 for any id that is not upstream, including the downstream location.
	 */
	public int getUpstreamLocationIndex(String location)
	{
		String[] upstreamLocations = getUpstreamLocations();
		for( int i = 0; i < upstreamLocations.length; i++ )
			if(upstreamLocations[i].equals(location))
				return i;
		return -1;
	}

	public String[] getUpstreamStationNames( Locations locations )
	{
		if( locations == null ) throw new NullPointerException( "Argument 'locations' missing" );

		String[] locationIds = getUpstreamLocations();
		String[] locationNames = new String[locationIds.length];
		// Names keep the order of getUpstreamLocations; an id unknown to locations falls back to
		// the id itself.
		for( int i = 0; i < locationIds.length; i++ )
		{
			Location location = locations.get( locationIds[i] );
			if(location != null)
				locationNames[i] = location.getName();
			else
				locationNames[i] = locationIds[i];
		}
		return locationNames;
	}

	public TimeSeriesSetComplexType getDownStreamTimeSeriesSet()
	{
		return downstreamSet;
	}

	public TimeSeriesSetComplexType[] getUpstreamTimeSeriesSets()
	{
		return upstreamSets;
	}

	public TimeSeriesSetComplexType getForecastTimeSeriesSet()
	{
		return forecastSet;
	}

	public String getDownstreamParameterId()
	{
		if( downstreamSet == null ) return null;

		return downstreamSet.getParameterId();
	}

	public String getUpstreamLocationParameterId( String supportLocationId ) throws ValidationException
	{
		String parId = (String)upstreamLocationIds.get( supportLocationId );
		if(parId == null)
			throw new ValidationException("No parameter defined for support location id: "+supportLocationId);
		return parId;
	}

	public String getDownstreamLocationId()
	{
		if(downstreamSet == null)
			return null;
		TimeSeriesSetComplexTypeChoice2 choice = downstreamSet.getTimeSeriesSetComplexTypeChoice2();
		if(choice == null)
			return null;
		// After construction the downstream set holds exactly one id, the forecast location, in
		// both the mixed-set and single-location cases.
		return choice.getLocationId(0); //get the first of the downstream locations
	}

	public String getDownstreamStationName( Locations locations )
	{
		if( locations == null ) throw new NullPointerException( "Argument 'locations' missing" );

		String locationId = getDownstreamLocationId();
		// When the id is not found in locations, the id itself is returned as the name.
		Location location = locations.get( locationId );
		if(location != null)
			return location.getName();
		return locationId;
	}

	public EventSelectionTypeType getEventSelectionType()
	{
		return castor.getCorrelation().getEventSelectionType();
	}

	public String getTravelTimesDescriptorId()
	{
		return castor.getCorrelation().getTravelTimesDescriptorId();
	}

	public String getEventSetsDescriptorId()
	{
		return castor.getCorrelation().getEventSetsDescriptorId();
	}

	public SelectionCriteria getSelectionCriteria()
	{
		return selectionCriteria;
	}

	public CorrelationEquationsComplexType getEquationType()
	{
		return castor.getCorrelation().getEquationType();
	}

	public String getForecastParameterId()
	{
		// Reads the configured output set, which is the same object held in forecastSet.
		if( castor.getOutputTimeSerieSet() == null ) return null;

		return castor.getOutputTimeSerieSet().getParameterId();
	}

	public String getUpstreamLocationIdsString()
	{
		String[] ids = getUpstreamLocations();
		StringBuffer buffer = new StringBuffer();
		for( int i = 0; i < ids.length; i++ )
		{
			buffer.append(ids[i]);
			// Every id is followed by ", ", including the last one: ids {A, B} give "A, B, ".
			buffer.append(", ");
		}
		return buffer.toString();
	}

	public String getUpstreamParamterIdString()
	{
		StringBuffer buffer = new StringBuffer();
		String[] ids = getUpstreamLocations();

		// The map serves only as a seen-set, so each parameter id is listed once. Example: A→H,
		// B→H, C→Q gives "H, Q, ".
		HashMap map = new HashMap();
		try
		{
			for( int i = 0; i < ids.length; i++ )
			{
				String parId = getUpstreamLocationParameterId(ids[i]);
				if(!map.containsKey(parId))
				{
					buffer.append(parId);
					buffer.append(", ");
					map.put(parId,parId);
				}

			}
		}
		catch( Exception e )
		{
			// An upstream set without a parameter id makes the lookup throw. The exception message
			// is then returned in place of the list.
			return ExceptionUtils.getMessage(e);
		}
		return buffer.toString();
	}

	public boolean canSave()
	{
		// The local variable shadows the field but reads the same configured output set. The
		// checks return false at the first missing required element.
		TimeSeriesSetComplexType forecastSet = castor.getOutputTimeSerieSet();
		if( forecastSet == null ) return false;
		if( forecastSet.getTimeSeriesSetComplexTypeChoice() == null ) return false; // moduleInstance
		if( forecastSet.getValueType() == null ) return false;
		if( forecastSet.getParameterId() == null ) return false;
		if( forecastSet.getTimeSeriesSetComplexTypeChoice2() == null ) return false; // locationId
		if( forecastSet.getTimeSeriesType() == null ) return false;
		if( forecastSet.getTimeStep() == null ) return false;
		if( forecastSet.getTimeSeriesSetComplexTypeChoice3() == null ) return false; // relativeViewPeriod
		if( forecastSet.getTimeSeriesSetComplexTypeChoice3().getRelativeViewPeriod() == null ) return false;
		return true;
	}


	public boolean canRun()
	{
		// Checks the original configured input sets, not the split copies. Any missing field in
		// any set gives false, and an empty input array gives true.
		TimeSeriesSetComplexType[] inputSets = castor.getInputTimeSerieSet();

		for( int i = 0; i < inputSets.length; i++ )
		{
			TimeSeriesSetComplexType inputSet = inputSets[i];
			if( inputSet == null ) return false;
			if( inputSet.getTimeSeriesSetComplexTypeChoice() == null ) return false; // moduleInstance
			if( inputSet.getValueType() == null ) return false;
			if( inputSet.getParameterId() == null ) return false;
			if( inputSet.getTimeSeriesSetComplexTypeChoice2() == null ) return false; // locationId
			if( inputSet.getTimeSeriesType() == null ) return false;
			if( inputSet.getTimeStep() == null ) return false;
			if( inputSet.getTimeSeriesSetComplexTypeChoice3() == null ) return false; // relativeViewPeriod
			if( inputSet.getTimeSeriesSetComplexTypeChoice3()
				.getRelativeViewPeriod() == null ) return false;
		}
		return true;
	}

	public RelativePeriod getRelativeViewPeriod()
	{
		// The period comes from the downstream set. A missing choice, a missing period or one that
		// fails conversion all give NEVER instead of an exception.
		if( downstreamSet == null ) return RelativePeriod.NEVER;
		if( downstreamSet.getTimeSeriesSetComplexTypeChoice3() == null ) return RelativePeriod.NEVER;
		TimeSeriesSetRelativePeriodComplexType rvp = downstreamSet.getTimeSeriesSetComplexTypeChoice3()
			.getRelativeViewPeriod();
		if( rvp == null ) return RelativePeriod.NEVER;
		try
		{
			return CastorUtils.createRelativePeriodFromCastor( rvp );
		}
		catch( ValidationException e )
		{
			return RelativePeriod.NEVER;
		}
	}

	public String toString()
	{
		return "Correlation Set";
	}
}
