/*
 * Holds one correlation event and formats its parts for display: its time in milliseconds, event
 * id, forecast location and value, support locations and values, and a travel time in
 * milliseconds. Equality and hashing use only the event id, time, forecast location and travel
 * time, while compareTo orders items by time alone. NONE is a placeholder built by the private
 * constructor with the current time, empty strings, empty arrays and a NaN forecast value.
 */
package nl.ixvodex.fews.system.plugin.correlation;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.util.TextUtils;

/**
 * This item represents an event.
 */
public final class EventItem implements Comparable
{
	private final long myDate;
	private final String myForecastLocation;
	private final long myTravelTime;
	private final String myEventId;
	private final String[] mySupportLocations;
	private final float[] mySupportValues;
	private final float myForecastValue;
	/**
	 * Cached hash code; zero or a negative value means no hash is cached yet.
	 */
	private int result;
	private SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
	private NumberFormat timeFormat = NumberFormat.getIntegerInstance();
	public static final EventItem
			NONE = new EventItem();

	private EventItem()
	{
		this.myDate = new Date().getTime();
		this.myForecastLocation = new String();
		this.myTravelTime = 0;
		this.myEventId = new String();
		this.mySupportLocations = new String[0];
		this.myForecastValue = Float.NaN;
		this.mySupportValues = new float[0];
	}

	public EventItem( long myDate,
					  String myEventId,
					  String myForecastLocation,
					  String[] mySupportLocations,
					  long myTarvelTime,
					  float forecastValue,
					  float[] supportValues )
	{
		if( myForecastLocation == null )
			throw new NullPointerException( "Argument myForecastLocation missing" );
		if( myEventId == null )
			throw new NullPointerException( "Argument myEventId missing" );
		if( mySupportLocations == null )
			throw new NullPointerException( "Argument mySupportLocations missing" );
		this.myDate = myDate;
		this.myForecastLocation = myForecastLocation;
		this.myTravelTime = myTarvelTime;
		this.myEventId = myEventId;
		this.mySupportLocations = mySupportLocations;
		this.myForecastValue = forecastValue;
		this.mySupportValues = supportValues;
		// Pads hours and minutes to at least two digits for getMyTravelTimeText, so 5 becomes
		// "05".
		this.timeFormat.setMinimumIntegerDigits( 2 );
	}

	public String getMyDate()
	{
		return this.dateFormat.format( new Date( this.myDate ) );
	}

	public long getMyTime()
	{
		return this.myDate;
	}

	public String getMyForecastLocation()
	{
		return this.myForecastLocation;
	}

	public String getMyTravelTimeText()
	{
		// Travel time is in milliseconds. 5,400,000 ms gives 1 hour and 30 minutes, shown as
		// "01:30". For -5,400,000 the minutes come out as -30, and the sign is written once before
		// the hours: "-01:30".
		long hours = this.myTravelTime / (1000 * 60 * 60);
		long minutes = (this.myTravelTime % (1000 * 60 * 60)) / (1000 * 60);
		String text = (this.myTravelTime < 0 ? "-" : "") + this.timeFormat.format( Math.abs( hours ) ) + ":" +
				this.timeFormat.format( Math.abs( minutes ) );
		return text;
	}

	public long getMyTravelTime()
	{
		return this.myTravelTime;
	}

	public String getMyEventId()
	{
		return this.myEventId;
	}

	public Float[] getMySupportValues()
	{
		// A new boxed array is built on each call, so changing it does not touch the stored
		// values.
		Float[] values = new Float[this.mySupportValues.length];
		for( int i = 0; i < this.mySupportValues.length; i++ )
		{
			values[i] = new Float( this.mySupportValues[i] );
		}
		return values;
	}

	public Float getMyForecastValue()
	{
		return new Float( this.myForecastValue );
	}

	public boolean equals( Object o )
	{
		if( this == o ) return true;
		if( o == null ) return false;
		// Comparing hashes first is a quick reject. The class must match EventItem exactly before
		// the typed equals runs.
		if( hashCode() != o.hashCode() ) return false;
		if( EventItem.class != o.getClass() ) return false;
		return equals( (EventItem)o );
	}

	public boolean equals( EventItem o )
	{
		if( this == o ) return true;
		if( o == null ) return false;
		if( hashCode() != o.hashCode() ) return false;
		// Support locations and values, and the forecast value, are not compared. Two items that
		// differ only there are equal.
		if( !TextUtils.equals( this.myEventId, o.myEventId ) ) return false;
		if( this.myDate != o.myDate ) return false;
		if( !TextUtils.equals( this.myForecastLocation,
							   o.myForecastLocation ) )
			return false;
		if( this.myTravelTime != o.myTravelTime ) return false;
		return true;
	}

	public String[] getMySupportLocations()
	{
		// Returns the array passed to the constructor, not a copy.
		return this.mySupportLocations;
	}

	public String getMySupportLocationsText()
	{
		StringBuffer buffer = new StringBuffer();
		for( int i = 0; i < this.mySupportLocations.length; i++ )
		{
			buffer.append( this.mySupportLocations[i] );
			if( i < this.mySupportLocations.length - 1 )
			{
				buffer.append( ", " );
			}
		}
		return buffer.toString();
	}

	public int hashCode()
	{
		// Caching works because every hashed field is final. A computed hash of zero or below is
		// not reused and is recomputed with the same result on each call.
		if( this.result > 0 ) return this.result;
		// Each 64-bit value is folded into 32 bits by XOR-ing its high and low halves, then
		// combined with the other fields using multiplier 29.
		this.result = (int)(this.myDate ^ (this.myDate >>> 32));
		this.result = 29 * this.result + (this.myForecastLocation != null ? this.myForecastLocation.hashCode() : 0);
		this.result = 29 * this.result + (int)(this.myTravelTime ^ (this.myTravelTime >>> 32));
		this.result = 29 * this.result + (this.myEventId != null ? this.myEventId.hashCode() : 0);
		return this.result;
	}


	public void setDateFormat( SimpleDateFormat dateFormat )
	{
		if( dateFormat == null )
			throw new NullPointerException( "Argument dataFormat missing" );
		// The new format changes the output of getMyDate and toString from then on.
		this.dateFormat = dateFormat;
	}

	public String toString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		// Example: a forecast of 1.5 prints as "001.500" in a locale using '.', giving for
		// instance "date, 001.500, 002.250, 01:30" with one support value of 2.25.
		NumberFormat numberInstance = NumberFormat.getNumberInstance();
		numberInstance.setMaximumFractionDigits( 3 );
		numberInstance.setMinimumFractionDigits( 3 );
		numberInstance.setMinimumIntegerDigits( 3 );
		stringBuffer.append( getMyDate() );
		stringBuffer.append( ", " );
		stringBuffer.append( numberInstance.format( getMyForecastValue() ) );
		stringBuffer.append( ", " );
		Float[] mySupportValues = getMySupportValues();
		for( int i = 0; i < mySupportValues.length; i++ )
		{
			stringBuffer.append( numberInstance.format( mySupportValues[i] ) );
			stringBuffer.append( ", " );
		}
		stringBuffer.append( getMyTravelTimeText() );
		return stringBuffer.toString();
	}

	public int compareTo( Object event )
	{
		// A null argument sorts after this item. Equal times return 0 even when equals is false
		// because the ids differ, and any non-EventItem argument gives -1.
		if( event == null ) return -1;
		if( event instanceof EventItem )
		{
			EventItem eventItem = (EventItem)event;
			if( getMyTime() > eventItem.getMyTime() ) return 1;
			else
			if( getMyTime() == eventItem.getMyTime() ) return 0;
			else
			if( getMyTime() < eventItem.getMyTime() ) return -1;
		}
		return -1;
	}
}
