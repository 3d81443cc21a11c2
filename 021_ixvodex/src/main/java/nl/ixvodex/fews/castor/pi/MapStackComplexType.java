package nl.ixvodex.fews.castor.pi;

/**
 * Class MapStackComplexType.
 * 
 */
public class MapStackComplexType implements java.io.Serializable
{

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * the locationId refers to a <locationMap> in <map-locations>
	 */
	private java.lang.String _locationId;

	/**
	 * is a <parameter> in <parameters>
	 */
	private java.lang.String _parameterId;

	/**
	 * Field _timeStep
	 */
	private TimeStepComplexType _timeStep;

	/**
	 * Field _startDate
	 */
	private DateTimeComplexType _startDate;

	/**
	 * Field _endDate
	 */
	private DateTimeComplexType _endDate;

	/**
	 * Events are kept in insertion order and are not sorted by date.
	 */
	private java.util.ArrayList _eventList;

	/**
	 * Field _file.
	 */
	private FileComplexType _file;

	/**
	 * Describes (usually) the source of this map stack
	 */
	private java.lang.String _comment;

	// ----------------/
	// - Constructors -
	// ----------------/

	public MapStackComplexType()
	{
		// The list is created only here and no method replaces it, so it is never null.
		this._eventList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addEvent.
	 * 
	 * @param vEvent
	 */
	public void addEvent( DateTimeComplexType vEvent ) throws java.lang.IndexOutOfBoundsException
	{
		// Appends without sorting or a duplicate check, so the same event can appear more than
		// once.
		this._eventList.add( vEvent );
	}

	/**
	 * Method addEvent.
	 * 
	 * @param index
	 * @param vEvent
	 */
	public void addEvent( int index, DateTimeComplexType vEvent ) throws java.lang.IndexOutOfBoundsException
	{
		// ArrayList accepts index == size as an append and throws IndexOutOfBoundsException for a
		// negative index or one above the size.
		this._eventList.add( index, vEvent );
	}

	/**
	 * Method clearEvent.
	 */
	public void clearEvent()
	{
		this._eventList.clear();
	}

	/**
	 * Method enumerateEvent.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateEvent()
	{
		// This wraps a live iterator over the list, so changing events while the enumeration is in
		// use makes it throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration( this._eventList.iterator() );
	}

	/**
	 * Returns the value of field 'comment'. The field 'comment' has
	 * the following description: Describes (usually) the source
	 * of this map stack
	 * 
	 * @return the value of field 'Comment'.
	 */
	public java.lang.String getComment()
	{
		return this._comment;
	}

	/**
	 * Returns the value of field 'endDate'.
	 * 
	 * @return the value of field 'EndDate'.
	 */
	public DateTimeComplexType getEndDate()
	{
		return this._endDate;
	}

	/**
	 * Method getEvent.
	 * 
	 * @param index
	 * @return DateTimeComplexType
	 */
	public DateTimeComplexType getEvent( int index ) throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ( ( index < 0 ) || ( index > this._eventList.size() ) )
		{
			throw new IndexOutOfBoundsException();
		}

		// Every add and set method takes a DateTimeComplexType, so this cast always holds.
		return (DateTimeComplexType)_eventList.get( index );
	}

	/**
	 * Method getEvent.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return DateTimeComplexType[]
	 */
	public DateTimeComplexType[] getEvent()
	{
		int size = this._eventList.size();
		// This is a fresh array, zero-length when there are no events. The array and the list
		// share the same DateTimeComplexType objects.
		DateTimeComplexType[] mArray = new DateTimeComplexType[size];
		for ( int index = 0; index < size; index++ )
		{
			mArray[ index ] = (DateTimeComplexType)_eventList.get( index );
		}
		return mArray;
	}

	/**
	 * Method getEventCount.
	 * 
	 * @return int
	 */
	public int getEventCount()
	{
		return this._eventList.size();
	}

	/**
	 * Returns the value of field 'file'.
	 * 
	 * @return the value of field 'File'.
	 */
	public FileComplexType getFile()
	{
		return this._file;
	}

	/**
	 * Returns the value of field 'locationId'. The field
	 * 'locationId' has the following description: the locationId
	 * refers to a <locationMap> in <map-locations>
	 * 
	 * @return the value of field 'LocationId'.
	 */
	public java.lang.String getLocationId()
	{
		return this._locationId;
	}

	/**
	 * Returns the value of field 'parameterId'. The field
	 * 'parameterId' has the following description: is a
	 * <parameter> in <parameters>
	 * 
	 * @return the value of field 'ParameterId'.
	 */
	public java.lang.String getParameterId()
	{
		return this._parameterId;
	}

	/**
	 * Returns the value of field 'startDate'.
	 * 
	 * @return the value of field 'StartDate'.
	 */
	public DateTimeComplexType getStartDate()
	{
		// Null until set. This class does not check that startDate lies before endDate.
		return this._startDate;
	}

	/**
	 * Returns the value of field 'timeStep'.
	 * 
	 * @return the value of field 'TimeStep'.
	 */
	public TimeStepComplexType getTimeStep()
	{
		return this._timeStep;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch ( org.exolab.castor.xml.ValidationException vex )
		{
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal( java.io.Writer out ) throws org.exolab.castor.xml.MarshalException,
		org.exolab.castor.xml.ValidationException
	{

		org.exolab.castor.xml.Marshaller.marshal( this, out );
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal( org.xml.sax.ContentHandler handler )
		throws java.io.IOException, org.exolab.castor.xml.MarshalException,
		org.exolab.castor.xml.ValidationException
	{

		org.exolab.castor.xml.Marshaller.marshal( this, handler );
	}

	/**
	 * Method removeEvent.
	 * 
	 * @param vEvent
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeEvent( DateTimeComplexType vEvent )
	{
		// Matching uses the element's equals method, and only the first match is removed.
		boolean removed = _eventList.remove( vEvent );
		return removed;
	}

	/**
	 * Sets the value of field 'comment'. The field 'comment' has
	 * the following description: Describes (usually) the source
	 * of this map stack
	 * 
	 * @param comment
	 *           the value of field 'comment'.
	 */
	public void setComment( java.lang.String comment )
	{
		this._comment = comment;
	}

	/**
	 * Sets the value of field 'endDate'.
	 * 
	 * @param endDate
	 *           the value of field 'endDate'.
	 */
	public void setEndDate( DateTimeComplexType endDate )
	{
		this._endDate = endDate;
	}

	/**
	 * Method setEvent.
	 * 
	 * @param index
	 * @param vEvent
	 */
	public void setEvent( int index, DateTimeComplexType vEvent ) throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ( ( index < 0 ) || ( index > this._eventList.size() ) )
		{
			throw new IndexOutOfBoundsException();
		}
		// Replaces the element in place, so the number of events stays the same.
		this._eventList.set( index, vEvent );
	}

	/**
	 * Method setEvent.
	 * 
	 * @param eventArray
	 */
	public void setEvent( DateTimeComplexType[] eventArray )
	{
		// -- copy array
		_eventList.clear();

		// The list is cleared before the loop, so a null array empties the events and then throws
		// NullPointerException.
		for ( int i = 0; i < eventArray.length; i++ )
		{
			this._eventList.add( eventArray[ i ] );
		}
	}

	/**
	 * Sets the value of field 'file'.
	 * 
	 * @param file
	 *           the value of field 'file'.
	 */
	public void setFile( FileComplexType file )
	{
		this._file = file;
	}

	/**
	 * Sets the value of field 'locationId'. The field 'locationId'
	 * has the following description: the locationId refers to a
	 * <locationMap> in <map-locations>
	 * 
	 * @param locationId
	 *           the value of field 'locationId'.
	 */
	public void setLocationId( java.lang.String locationId )
	{
		this._locationId = locationId;
	}

	/**
	 * Sets the value of field 'parameterId'. The field
	 * 'parameterId' has the following description: is a
	 * <parameter> in <parameters>
	 * 
	 * @param parameterId
	 *           the value of field 'parameterId'.
	 */
	public void setParameterId( java.lang.String parameterId )
	{
		this._parameterId = parameterId;
	}

	/**
	 * Sets the value of field 'startDate'.
	 * 
	 * @param startDate
	 *           the value of field 'startDate'.
	 */
	public void setStartDate( DateTimeComplexType startDate )
	{
		this._startDate = startDate;
	}

	/**
	 * Sets the value of field 'timeStep'.
	 * 
	 * @param timeStep
	 *           the value of field 'timeStep'.
	 */
	public void setTimeStep( TimeStepComplexType timeStep )
	{
		this._timeStep = timeStep;
	}

	/**
	 * Method unmarshalMapStackComplexType.
	 * 
	 * @param reader
	 * @return MapStackComplexType
	 */
	public static MapStackComplexType unmarshalMapStackComplexType( java.io.Reader reader )
		throws org.exolab.castor.xml.MarshalException,
		org.exolab.castor.xml.ValidationException
	{
		return (MapStackComplexType)org.exolab.castor.xml.Unmarshaller.unmarshal( MapStackComplexType.class, reader );
	}

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate( this );
	}

}
