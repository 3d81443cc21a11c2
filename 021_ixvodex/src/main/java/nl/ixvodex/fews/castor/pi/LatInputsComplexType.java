package nl.ixvodex.fews.castor.pi;

/**
 * Class LatInputsComplexType.
 * 
 */
public class LatInputsComplexType implements java.io.Serializable
{

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	private nl.ixvodex.fews.castor.pi.types.VersionString _version = nl.ixvodex.fews.castor.pi.types.VersionString
		.valueOf( "1.2" );

	private java.lang.String _geoDatum = "LOCAL";

	private java.util.ArrayList _inputList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public LatInputsComplexType()
	{
		// These calls repeat the field defaults. The constructor body runs after the field
		// initializers, so its values are the ones a new object holds, and a change to a default
		// must be made in both places.
		setVersion(nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.2"));
		setGeoDatum("LOCAL");
		// The list is created only here and no method replaces it, so it is never null.
		this._inputList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addInput.
	 * 
	 * @param vInput
	 */
	public void addInput( LatInputComplexType vInput ) throws java.lang.IndexOutOfBoundsException
	{
		// No null or duplicate check is made, so the list can hold nulls and the same input more
		// than once.
		this._inputList.add( vInput );
	}

	/**
	 * Method addInput.
	 * 
	 * @param index
	 * @param vInput
	 */
	public void addInput( int index, LatInputComplexType vInput ) throws java.lang.IndexOutOfBoundsException
	{
		// ArrayList accepts index == size as an append and throws IndexOutOfBoundsException for a
		// negative index or one above the size.
		this._inputList.add( index, vInput );
	}

	/**
	 * Method clearInput.
	 */
	public void clearInput()
	{
		this._inputList.clear();
	}

	/**
	 * Method enumerateInput.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateInput()
	{
		// This wraps a live iterator over the list, so adding or removing inputs while the
		// enumeration is in use makes it throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration( this._inputList.iterator() );
	}

	/**
	 * Returns the value of field 'geoDatum'.
	 * 
	 * @return the value of field 'GeoDatum'.
	 */
	public java.lang.String getGeoDatum()
	{
		return this._geoDatum;
	}

	/**
	 * Method getInput.
	 * 
	 * @param index
	 * @return LatInputComplexType
	 */
	public LatInputComplexType getInput( int index ) throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ( ( index < 0 ) || ( index > this._inputList.size() ) )
		{
			throw new IndexOutOfBoundsException();
		}

		// Every add and set method takes a LatInputComplexType, so this cast always holds.
		return (LatInputComplexType)_inputList.get( index );
	}

	/**
	 * Method getInput.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return LatInputComplexType[]
	 */
	public LatInputComplexType[] getInput()
	{
		int size = this._inputList.size();
		// This is a fresh array, zero-length when the list is empty. Changing the array leaves the
		// list alone, but both share the same input objects.
		LatInputComplexType[] mArray = new LatInputComplexType[size];
		for ( int index = 0; index < size; index++ )
		{
			mArray[ index ] = (LatInputComplexType)_inputList.get( index );
		}
		return mArray;
	}

	/**
	 * Method getInputCount.
	 * 
	 * @return int
	 */
	public int getInputCount()
	{
		return this._inputList.size();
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
	 * Method removeInput.
	 * 
	 * @param vInput
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeInput( LatInputComplexType vInput )
	{
		// LatInputComplexType does not override equals, so this removes by identity, and only the
		// first occurrence.
		boolean removed = _inputList.remove( vInput );
		return removed;
	}

	/**
	 * Sets the value of field 'geoDatum'.
	 * 
	 * @param geoDatum
	 *           the value of field 'geoDatum'.
	 */
	public void setGeoDatum( java.lang.String geoDatum )
	{
		this._geoDatum = geoDatum;
	}

	/**
	 * Method setInput.
	 * 
	 * @param index
	 * @param vInput
	 */
	public void setInput( int index, LatInputComplexType vInput ) throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ( ( index < 0 ) || ( index > this._inputList.size() ) )
		{
			throw new IndexOutOfBoundsException();
		}
		// Replaces the element in place, so the list size does not change.
		this._inputList.set( index, vInput );
	}

	/**
	 * Method setInput.
	 * 
	 * @param inputArray
	 */
	public void setInput( LatInputComplexType[] inputArray )
	{
		// -- copy array
		_inputList.clear();

		// The list is cleared first, so a null array leaves the list empty before the
		// NullPointerException is thrown.
		for ( int i = 0; i < inputArray.length; i++ )
		{
			this._inputList.add( inputArray[ i ] );
		}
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
	 * Method unmarshalLatInputsComplexType.
	 * 
	 * @param reader
	 * @return LatInputsComplexType
	 */
	public static LatInputsComplexType unmarshalLatInputsComplexType( java.io.Reader reader )
		throws org.exolab.castor.xml.MarshalException,
		org.exolab.castor.xml.ValidationException
	{
		return (LatInputsComplexType)org.exolab.castor.xml.Unmarshaller.unmarshal( LatInputsComplexType.class,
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
