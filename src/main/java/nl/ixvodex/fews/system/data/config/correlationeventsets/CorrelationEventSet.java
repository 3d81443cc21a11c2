/*
 * Stores correlation events column-wise: index i across eventIds, forecastValues, travelTimes and
 * dates describes one event, and supportValues[j][i] is that event's value at support location j.
 * The constructor checks presence and matching lengths and derives the average travel time once.
 * getEventItem and getEventItems then rebuild per-event EventItem rows from the columns. Arrays
 * are kept and returned as given, so a caller's changes through them show in this object.
 */
package nl.ixvodex.fews.system.data.config.correlationeventsets;

import nl.ixvodex.fews.system.plugin.correlation.EventItem;

public class CorrelationEventSet
{
	private final String forecastLocationId;
	private final String[] supportLocationIds;
	private final String parameterId;
	private final String[] eventIds;
	private final float[] forecastValues;
	/**
	 * Outer index is the support location, inner index the event.
	 */
	private final float[][] supportValues;
	private final long[] travelTimes;
	private final long[] dates;
	private final long averageTravelTime;
	
	public CorrelationEventSet(final String forecastLocationId, final String[] supportLocationIds, 
							   final String parameterId,
							   final float[] forecastValues, final float[][] supportValues, 
							   final String[] eventIds,
							   final long[] travelTimes, final long[] dates)
	{
        if (forecastLocationId == null)
		    throw new NullPointerException("Argument 'forecastLocationId' missing");

        if (supportLocationIds == null)
		    throw new NullPointerException("Argument 'supportLocationIds' missing");

        if (parameterId == null)
            throw new NullPointerException("Argument 'parameterId' missing");
        
        if (forecastValues == null)
        	throw new NullPointerException("Argument 'forecastValues' missing");


        // An empty outer array is refused too, because the length check below reads
        // supportValues[0].
        if (supportValues == null || supportValues.length == 0)
		    throw new NullPointerException("Argument 'supportValues' missing");
        
        if (eventIds == null)
        	throw new NullPointerException("Argument 'eventIds' missing");

        if (travelTimes == null)
        	throw new NullPointerException("Argument 'travelTimes' missing");

        if (dates == null)
        	throw new NullPointerException("Argument 'dates' missing");

		// The event count is taken from forecastValues; eventIds, travelTimes, dates and the first
		// support row must all have that length.
		if (forecastValues.length != supportValues[0].length)
        	throw new IllegalArgumentException("Length of 'forecastValues' differs from length of 'supportValues' ");

		if (forecastValues.length != eventIds.length)
        	throw new IllegalArgumentException("Length of 'forecastValues' differs from length of 'eventIds' ");

		if (forecastValues.length != travelTimes.length)
			throw new IllegalArgumentException("Length of 'forecastValues' differs from length of 'travelTimes' ");

		if (forecastValues.length != dates.length)
			throw new IllegalArgumentException("Length of 'forecastValues' differs from length of 'dates' ");

		this.forecastLocationId = forecastLocationId;
		this.supportLocationIds = supportLocationIds;
		this.parameterId = parameterId;
		this.forecastValues = forecastValues;
		this.supportValues = supportValues;
		this.eventIds = eventIds;
		this.travelTimes = travelTimes;
		this.dates = dates;
		// Computed once here by CorrelationEventSets.calculateTravelTime, so later edits to the
		// travelTimes array are not reflected in it.
		this.averageTravelTime = CorrelationEventSets.calculateTravelTime(travelTimes);
	}

	public float[] getForecastValues()
	{
		return forecastValues;
	}

	public String getForecastLocationId()
	{
		return forecastLocationId;
	}

	public String[] getSupportLocationIds()
	{
		return supportLocationIds;
	}

	public String getParameterId()
	{
		return parameterId;
	}

	public float[][] getSupportValues()
	{
		return supportValues;
	}

	public String[] getEventIds()
	{
		return eventIds;
	}

	public long getAverageTravelTime()
	{
		return averageTravelTime;
	}

	public long[] getTravelTimes()
	{
		return travelTimes;
	}

	public long[] getForecastDates()
	{
		return dates;
	}

	public EventItem getEventItem(final int index)
    {
		// An index outside the events yields EventItem.NONE instead of an exception.
		if (index < 0 || index >= eventIds.length)
			return EventItem.NONE;
		
		// Takes entry index from each support row: with two support locations and index 1,
		// locationValues becomes {supportValues[0][1], supportValues[1][1]}.
		final float[] locationValues = new float[supportValues.length];
		
		for (int i=0;i<supportValues.length;i++)
		{
			locationValues[i] = supportValues[i][index];
		}

		return new EventItem(dates[index], eventIds[index], forecastLocationId, supportLocationIds, travelTimes[index], forecastValues[index], locationValues);
    }

	public EventItem[] getEventItems()
	{
		// One EventItem per event id, in index order, and each call builds new items.
		EventItem[] events = new EventItem[eventIds.length];
		for (int i=0;i<eventIds.length;i++)
		{
			events[i] = getEventItem(i);
		}
		return events;
	}
}
