/*
 * Wraps one castor correlation event, exposing its id, value and tag, and turns its separate
 * castor date and time into one millisecond value at construction. Equality compares id, value,
 * combined time and tag, while ordering uses only the id.
 */
package nl.ixvodex.fews.system.data.config.correlationeventsets;

import java.util.Date;

import nl.ixvodex.fews.castor.CorrelationEventComplexType;
import nl.ixvodex.util.TextUtils;

import org.exolab.castor.types.Time;

public final class CorrelationEvent implements Comparable
{
	private CorrelationEventComplexType castor;
	private long time, date;
	/**
	 * Zero means not yet computed, so a castor hash of exactly 0 is recomputed on every call.
	 */
	private transient int cachedHashCode = 0;

	private CorrelationEvent(final CorrelationEventComplexType castor)
    {
        this.castor = castor;
        // Converting once here lets getTime and getDate use the stored longs instead of the castor
        // date objects.
        convertCastorDateTime(castor.getDate(), castor.getTime());
    }

	public static CorrelationEvent createFromCastor(final CorrelationEventComplexType castorEvent)
    {
		if (castorEvent == null)
        	throw new IllegalArgumentException("Argument 'castorEvent' missing");

		return new CorrelationEvent(castorEvent);
    }

	public String getId()
	{
		return castor.getEventId();
	}

	public float getValue()
	{
		return castor.getValue();
	}

	public String getTag()
	{
		return castor.getTag();
	}

	public Date getDate()
	{
		return new Date(date + time);
	}

	public long getTime()
	{
		return date + time;
	}

	public String toString()
	{
		return castor.getEventId();
	}

	public boolean equals(final Object o)
	{
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Unequal hash codes reject early; the field-by-field comparison follows in the typed
		// overload.
		if (this.hashCode() != o.hashCode())
			return false;
		if (CorrelationEvent.class != o.getClass())
			return false;

		return equals((CorrelationEvent)o);
	}

	public boolean equals(final CorrelationEvent o)
	{
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (this.hashCode() != o.hashCode())
			return false;
		if (!TextUtils.equals(castor.getEventId(), o.getId()))
			return false;
		if (castor.getValue() != o.getValue())
			return false;
		if (getTime() != o.getTime())
			return false;
		if (!TextUtils.equals(castor.getTag(), o.getTag()))
			return false;

		return true;
	}

	public int hashCode()
	{
		if (cachedHashCode == 0)
			cachedHashCode = castor.hashCode();
		return cachedHashCode;
	}

    /**
     * Both castor values are switched to UTC before conversion, which changes the castor objects
     * themselves. A missing date or time counts as 0, so an event with only a time gets just that
     * time's milliseconds.
     */
    private void convertCastorDateTime(final org.exolab.castor.types.Date castorDate, final Time castorTime)
    {
    	date = 0;
        if (castorDate != null)
        {
        	castorDate.setUTC();
            date = castorDate.toDate().getTime();
        }
        time = 0;
        if (castorTime != null)
        {
       		castorTime.setUTC();
            time = castorTime.toDate().getTime();
        }
    }

    /**
     * Orders by event id alone, so two events with the same id compare as 0 even when equals
     * returns false.
     */
    public int compareTo(final Object o)
	{
		return this.toString().compareTo(o.toString());
	}
}
