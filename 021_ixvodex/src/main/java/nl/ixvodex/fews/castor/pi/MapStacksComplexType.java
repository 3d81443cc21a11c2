package nl.ixvodex.fews.castor.pi;

/**
 * Class MapStacksComplexType.
 * 
 */
public class MapStacksComplexType implements java.io.Serializable
{

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	private nl.ixvodex.fews.castor.pi.types.VersionString _version = nl.ixvodex.fews.castor.pi.types.VersionString
		.valueOf( "1.2" );

	/**
	 * the datum used for goereferencing. See <geoDatum> in the
	 * global <properties>
	 */
	private java.lang.String _geoDatum = "LOCAL";

	/**
	 * Set timezone here
	 */
	private double _timeZone = (double)0.0;

	/**
	 * keeps track of state for field: _timeZone
	 */
	private boolean _has_timeZone;

	/**
	 * Map stacks keep their insertion order.
	 */
	private java.util.ArrayList _mapStackList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public MapStacksComplexType()
	{
		// These calls repeat the field defaults. The constructor body runs after the field
		// initializers, so keep both places in step when changing a default.
		setVersion(nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.2"));
		setGeoDatum("LOCAL");
		// The list is created only here and no method replaces it, so it is never null.
		this._mapStackList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addMapStack.
	 * 
	 * @param vMapStack
	 */
	public void addMapStack( MapStackComplexType vMapStack ) throws java.lang.IndexOutOfBoundsException
	{
		// No null or duplicate check is made before appending.
		this._mapStackList.add( vMapStack );
	}

	/**
	 * Method addMapStack.
	 * 
	 * @param index
	 * @param vMapStack
	 */
	public void addMapStack( int index, MapStackComplexType vMapStack ) throws java.lang.IndexOutOfBoundsException
	{
		// ArrayList accepts index == size as an append and throws IndexOutOfBoundsException for a
		// negative index or one above the size.
		this._mapStackList.add( index, vMapStack );
	}

	/**
	 * Method clearMapStack.
	 */
	public void clearMapStack()
	{
		this._mapStackList.clear();
	}

	/**
	 * Method deleteTimeZone.
	 */
	public void deleteTimeZone()
	{
		// Only the flag is cleared; getTimeZone() still returns the last value set, so callers
		// must check hasTimeZone() first.
		this._has_timeZone = false;
	}

	/**
	 * Method enumerateMapStack.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateMapStack()
	{
		// This wraps a live iterator, so changing the list during enumeration makes it throw
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration( this._mapStackList.iterator() );
	}

	/**
	 * Returns the value of field 'geoDatum'. The field 'geoDatum'
	 * has the following description: the datum used for
	 * goereferencing. See <geoDatum> in the global
	 * <properties>
	 * 
	 * @return the value of field 'GeoDatum'.
	 */
	public java.lang.String getGeoDatum()
	{
		return this._geoDatum;
	}

	public MapStackComplexType getMapStack( int index ) throws java.lang.IndexOutOfBoundsException
	{
		if ( ( index < 0 ) || ( index > this._mapStackList.size() ) )
		{
			throw new IndexOutOfBoundsException();
		}

		// Every add and set method takes a MapStackComplexType, so this cast always holds.
		return (MapStackComplexType)_mapStackList.get( index );
	}

	/**
	 * Method getMapStack.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return MapStackComplexType[]
	 */
	public MapStackComplexType[] getMapStack()
	{
		int size = this._mapStackList.size();
		// This is a fresh array, zero-length when there are no stacks. The array and the list
		// share the same stack objects.
		MapStackComplexType[] mArray = new MapStackComplexType[size];
		for ( int index = 0; index < size; index++ )
		{
			mArray[ index ] = (MapStackComplexType)_mapStackList.get( index );
		}
		return mArray;
	}

	/**
	 * Method getMapStackCount.
	 * 
	 * @return int
	 */
	public int getMapStackCount()
	{
		return this._mapStackList.size();
	}

	/**
	 * Returns the value of field 'timeZone'. The field 'timeZone'
	 * has the following description: Set timezone here
	 * 
	 * @return the value of field 'TimeZone'.
	 */
	public double getTimeZone()
	{
		// Returns 0.0 when the time zone was never set, or the stale value after deleteTimeZone(),
		// so it is only meaningful when hasTimeZone() is true.
		return this._timeZone;
	}

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'Version'.
	 */
	public nl.ixvodex.fews.castor.pi.types.VersionString getVersion()
	{
		return this._version;
	}

	/**
	 * Method hasTimeZone.
	 * 
	 * @return true if at least one TimeZone has been added
	 */
	public boolean hasTimeZone()
	{
		return this._has_timeZone;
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
	 * Method removeMapStack.
	 * 
	 * @param vMapStack
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeMapStack( MapStackComplexType vMapStack )
	{
		// MapStackComplexType does not override equals, so this removes by identity, and only the
		// first occurrence.
		boolean removed = _mapStackList.remove( vMapStack );
		return removed;
	}

	/**
	 * Sets the value of field 'geoDatum'. The field 'geoDatum' has
	 * the following description: the datum used for goereferencing.
	 * See <geoDatum> in the global <properties>
	 * 
	 * @param geoDatum
	 *           the value of field 'geoDatum'.
	 */
	public void setGeoDatum( java.lang.String geoDatum )
	{
		this._geoDatum = geoDatum;
	}

	/**
	 * Method setMapStack.
	 * 
	 * @param index
	 * @param vMapStack
	 */
	public void setMapStack( int index, MapStackComplexType vMapStack ) throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ( ( index < 0 ) || ( index > this._mapStackList.size() ) )
		{
			throw new IndexOutOfBoundsException();
		}
		// Replaces the element in place, so the list size does not change.
		this._mapStackList.set( index, vMapStack );
	}

	/**
	 * Method setMapStack.
	 * 
	 * @param mapStackArray
	 */
	public void setMapStack( MapStackComplexType[] mapStackArray )
	{
		// -- copy array
		_mapStackList.clear();

		// The list is cleared first, so a null array leaves it empty before the
		// NullPointerException is thrown.
		for ( int i = 0; i < mapStackArray.length; i++ )
		{
			this._mapStackList.add( mapStackArray[ i ] );
		}
	}

	/**
	 * Sets the value of field 'timeZone'. The field 'timeZone' has
	 * the following description: Set timezone here
	 * 
	 * @param timeZone
	 *           the value of field 'timeZone'.
	 */
	public void setTimeZone( double timeZone )
	{
		this._timeZone = timeZone;
		this._has_timeZone = true;
	}

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version
	 *           the value of field 'version'.
	 */
	public void setVersion( nl.ixvodex.fews.castor.pi.types.VersionString version )
	{
		this._version = version;
	}

	/**
	 * Method unmarshalMapStacksComplexType.
	 * 
	 * @param reader
	 * @return MapStacksComplexType
	 */
	public static MapStacksComplexType unmarshalMapStacksComplexType( java.io.Reader reader )
		throws org.exolab.castor.xml.MarshalException,
		org.exolab.castor.xml.ValidationException
	{
		return (MapStacksComplexType)org.exolab.castor.xml.Unmarshaller.unmarshal( MapStacksComplexType.class,
																																							 reader );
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
