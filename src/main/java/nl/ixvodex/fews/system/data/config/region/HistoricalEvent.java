/*
 * Holds a named historical event as one or more time series, built from configuration by
 * createFromCastor. Each configured data list becomes an irregular-step series whose header
 * carries the event or set name as location name plus the configured location and parameter ids.
 * Other code pairs its own series with the event by location id and parameter id: matches tests
 * for any pair, findTimeSeriesArrays returns relabelled copies. applyDelay shifts the event's own
 * series in place.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;

import nl.ixvodex.fews.castor.HistoricalEventComplexType;
import nl.ixvodex.fews.castor.HistoricalEventSetComplexType;
import nl.ixvodex.fews.castor.HistoricalEventsComplexType;
import nl.ixvodex.fews.castor.HistoricalEventsComplexTypeChoice;
import nl.ixvodex.fews.castor.HistoricalEventsComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.TimeSeriesDataComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public final class HistoricalEvent
{
	private final TimeSeriesArrays timeSeriesArrays;
	private final String name;

	public HistoricalEvent(String name, TimeSeriesArray timeSeriesArray)
	{
		this.name = name;
		this.timeSeriesArrays = new TimeSeriesArrays(timeSeriesArray);
	}

	public HistoricalEvent(String name, TimeSeriesArrays timeSeriesArrays)
	{
		this.name = name;
		this.timeSeriesArrays = timeSeriesArrays;
	}

	/**
	 * Goes to the typed equals only for a non-null object of exactly this class with an equal hash
	 * code.
	 */
	public boolean equals(Object o)
	{
		return this == o ||
				!(o == null || hashCode() != o.hashCode()) &&
						HistoricalEvent.class == o.getClass() &&
						equals((HistoricalEvent)o);
	}

	public boolean equals(HistoricalEvent o)
	{
		if(this == o) return true;
		if(o == null) return false;
		if(hashCode() != o.hashCode()) return false;

		if(!TextUtils.equals(name, o.name)) return false;
		// The cast makes the call resolve to equals(Object) of the arrays container.
		if(timeSeriesArrays != null ? !((Object)timeSeriesArrays).equals(o.timeSeriesArrays) : o.timeSeriesArrays != null)
			return false;

		return true;
	}

	/**
	 * Combines the arrays and name hashes with the usual factor 31 and maps a result of 0 to 1, so
	 * the hash code is never 0.
	 */
	public int hashCode()
	{
		int h = timeSeriesArrays != null ? timeSeriesArrays.hashCode() : 0;
		h = 31 * h + (name != null ? name.hashCode() : 0);
		return h != 0 ? h : 1;
	}

	public String getName()
	{
		return name;
	}

	public TimeSeriesArrays getTimeSeriesArrays()
	{
		return timeSeriesArrays;
	}

	/**
	 * Returns null when the event data has no value sequence; the caller stores that result
	 * without checking.
	 */
	private static TimeSeriesArray createTimeSeriesArray(String name, String locationId, String parameterId, VariableComplexType variableComplexType)
	{
		TimeSeriesArray timeSeriesArray = null;
		if(variableComplexType.getVariableComplexTypeSequence() != null)
		{
			DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
			header.setLocationName(name);
			header.setLocationId(locationId);
			header.setParameterId(parameterId);
			timeSeriesArray = createTimeSeriesArray(variableComplexType, header);
		}
		return timeSeriesArray;
	}

	public static void createFromCastor(HistoricalEventsComplexType castor, Collection<HistoricalEvent> events)
	{
		for(HistoricalEventsComplexTypeChoice choice : castor.getHistoricalEventsComplexTypeChoice())
		{
			HistoricalEventsComplexTypeChoiceItem choiceItem = choice.getHistoricalEventsComplexTypeChoiceItem();
			// Event and event set are checked independently, so one choice item carrying both adds
			// two events.
			if(choiceItem.getHistoricalEvent() != null)
			{
				HistoricalEventComplexType eventComplexType = choiceItem.getHistoricalEvent();
				String name = eventComplexType.getName();
				String locationId = eventComplexType.getLocationId();
				String parameterId = eventComplexType.getParameterId();
				VariableComplexType eventData = eventComplexType.getEventData();
				TimeSeriesArray timeSeriesArray = createTimeSeriesArray(name, locationId, parameterId, eventData);
				events.add(new HistoricalEvent(name, timeSeriesArray));
			}
			if(choiceItem.getHistoricalEventSet() != null)
			{
				HistoricalEventSetComplexType eventSetComplexType = choiceItem.getHistoricalEventSet();
				String name = eventSetComplexType.getName();
				// Every member series of a set gets the set name as location name in its header.
				TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(DefaultTimeSeriesHeader.class, 1);
				for(HistoricalEventComplexType eventComplexType : eventSetComplexType.getHistoricalEvent())
				{
					String locationId = eventComplexType.getLocationId();
					String parameterId = eventComplexType.getParameterId();
					VariableComplexType eventData = eventComplexType.getEventData();
					timeSeriesArrays.add(createTimeSeriesArray(name, locationId, parameterId, eventData));
				}
				events.add(new HistoricalEvent(name, timeSeriesArrays));
			}
		}
	}

	/**
	 * Entries without a date-time are skipped; a comment is attached at the index where that
	 * entry's time was stored.
	 */
	private static TimeSeriesArray createTimeSeriesArray(VariableComplexType variableComplexType, TimeSeriesHeader header)
	{
		int size = variableComplexType.getVariableComplexTypeSequence().getDataCount();
		TimeSeriesArray seriesFloatArray = new TimeSeriesArray(header, IrregularTimeStep.INSTANCE, 10);
		for(int i = 0; i < size; i++)
		{
			TimeSeriesDataComplexType dataComplexType = variableComplexType.getVariableComplexTypeSequence().getData(i);
			if(dataComplexType.getDateTime() != null)
			{
				long time = dataComplexType.getDateTime().getTime();
				seriesFloatArray.putValue(time, dataComplexType.getValue());
				String comment = dataComplexType.getComment();
				if(comment != null)
					seriesFloatArray.addComment(seriesFloatArray.indexOfTime(time), comment);
			}
		}
		seriesFloatArray.getPeriod();
		return seriesFloatArray;
	}

	/**
	 * Every caller series whose FewsTimeSeriesHeader location and parameter ids match an event
	 * series yields a new array with that event series' values under a HistoricalEventHeader built
	 * from the caller header and the event name; e.g. two caller series each matching one event
	 * series give two results.
	 */
	public TimeSeriesArrays findTimeSeriesArrays(TimeSeriesArrays arrays)
	{
		// equality test is done based on locationId and parameterId
		TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 16);
		for(int i = 0, n = arrays.size(); i < n; i++)
		{
			TimeSeriesArray array = arrays.get(i);
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)array.getHeader();
			String locationId = fewsHeader.getLocationId();
			String parameterId = fewsHeader.getParameterId();

			for(int j = 0, m = timeSeriesArrays.size(); j < m; j++)
			{
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(j);
				TimeSeriesHeader header = timeSeriesArray.getHeader();
				if(header.locationIdEquals(locationId) && header.parameterIdEquals(parameterId))
				{
					HistoricalEventHeader historicalEventHeader = new HistoricalEventHeader(fewsHeader, name);
					res.add(new TimeSeriesArray(historicalEventHeader, timeSeriesArray));
				}
			}

		}

		return res;
	}

	public long getStartTime()
	{
		return timeSeriesArrays.getPeriod().getStartTime();
	}

	/**
	 * Shifts every series of this event in place by millis, so the event object itself changes.
	 */
	public void applyDelay(long millis)
	{
		for(int i = 0, n = timeSeriesArrays.size(); i < n; i++)
			timeSeriesArrays.get(i).applyDelay(millis);
	}

	/**
	 * Returns true on the first caller series whose location and parameter ids match any event
	 * series; false for an empty argument.
	 */
	public boolean matches(TimeSeriesArrays arrays)
	{
		for(int i = 0, n = arrays.size(); i < n; i++)
		{
			TimeSeriesArray array = arrays.get(i);
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)array.getHeader();
			String locationId = fewsHeader.getLocationId();
			String parameterId = fewsHeader.getParameterId();

			for(int j = 0, m = timeSeriesArrays.size(); j < m; j++)
			{
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(j);
				TimeSeriesHeader header = timeSeriesArray.getHeader();
				if(header.locationIdEquals(locationId) && header.parameterIdEquals(parameterId))
					return true;
			}
		}
		return false;
	}
}
