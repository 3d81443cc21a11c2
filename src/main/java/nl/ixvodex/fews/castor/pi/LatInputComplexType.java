package nl.ixvodex.fews.castor.pi;

/**
 * Class LatInputComplexType.
 * 
 */
public class LatInputComplexType implements java.io.Serializable
{

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Local id of this lat lon input within this lat lon file
	 */
	private java.lang.String _latId;

	/**
	 * Field _x
	 */
	private double _x;

	/**
	 * keeps track of state for field: _x
	 */
	private boolean _has_x;

	/**
	 * Field _y
	 */
	private double _y;

	/**
	 * keeps track of state for field: _y
	 */
	private boolean _has_y;

	private java.lang.String _branchId;

	private java.lang.String _chainage;

	/**
	 * Field _value
	 */
	private double _value;

	/**
	 * keeps track of state for field: _value
	 */
	private boolean _has_value;

	private Key _key;

	// ----------------/
	// - Constructors -
	// ----------------/

	public LatInputComplexType()
	{}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Returns the value of field 'branchId'.
	 * 
	 * @return the value of field 'BranchId'.
	 */
	public java.lang.String getBranchId()
	{
		return this._branchId;
	}

	/**
	 * Returns the value of field 'chainage'.
	 * 
	 * @return the value of field 'Chainage'.
	 */
	public java.lang.String getChainage()
	{
		return this._chainage;
	}

	/**
	 * Returns the value of field 'key'.
	 * 
	 * @return the value of field 'Key'.
	 */
	public Key getKey()
	{
		return this._key;
	}

	/**
	 * Returns the value of field 'latId'. The field 'latId' has the
	 * following description: Local id of this lat lon input within
	 * this lat lon file
	 * 
	 * @return the value of field 'LatId'.
	 */
	public java.lang.String getLatId()
	{
		return this._latId;
	}

	/**
	 * Returns the value of field 'value'.
	 * 
	 * @return the value of field 'Value'.
	 */
	public double getValue()
	{
		// Returns 0.0 while value has never been set, so check hasValue() to tell an unset value
		// from a real 0.0.
		return this._value;
	}

	/**
	 * Returns the value of field 'x'.
	 * 
	 * @return the value of field 'X'.
	 */
	public double getX()
	{
		// Returns 0.0 while x has never been set, so check hasX() to tell an unset coordinate from
		// a real 0.0.
		return this._x;
	}

	/**
	 * Returns the value of field 'y'.
	 * 
	 * @return the value of field 'Y'.
	 */
	public double getY()
	{
		// Returns 0.0 while y has never been set, so check hasY() to tell an unset coordinate from
		// a real 0.0.
		return this._y;
	}

	/**
	 * Method hasValue.
	 * 
	 * @return true if at least one Value has been added
	 */
	public boolean hasValue()
	{
		// This class has no delete method for value, x or y, so once one of these flags turns true
		// it stays true for the life of the object.
		return this._has_value;
	}

	/**
	 * Method hasX.
	 * 
	 * @return true if at least one X has been added
	 */
	public boolean hasX()
	{
		return this._has_x;
	}

	/**
	 * Method hasY.
	 * 
	 * @return true if at least one Y has been added
	 */
	public boolean hasY()
	{
		return this._has_y;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// Only ValidationException is turned into false; any other exception thrown during
		// validation still reaches the caller.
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
	 * Sets the value of field 'branchId'.
	 * 
	 * @param branchId
	 *           the value of field 'branchId'.
	 */
	public void setBranchId( java.lang.String branchId )
	{
		this._branchId = branchId;
	}

	/**
	 * Sets the value of field 'chainage'.
	 * 
	 * @param chainage
	 *           the value of field 'chainage'.
	 */
	public void setChainage( java.lang.String chainage )
	{
		this._chainage = chainage;
	}

	/**
	 * Sets the value of field 'key'.
	 * 
	 * @param key
	 *           the value of field 'key'.
	 */
	public void setKey( Key key )
	{
		this._key = key;
	}

	/**
	 * Sets the value of field 'latId'. The field 'latId' has the
	 * following description: Local id of this lat lon input within
	 * this lat lon file
	 * 
	 * @param latId
	 *           the value of field 'latId'.
	 */
	public void setLatId( java.lang.String latId )
	{
		this._latId = latId;
	}

	/**
	 * Sets the value of field 'value'.
	 * 
	 * @param value
	 *           the value of field 'value'.
	 */
	public void setValue( double value )
	{
		// Any double is stored, NaN and infinities included, and the flag turns true for those as
		// well.
		this._value = value;
		this._has_value = true;
	}

	/**
	 * Sets the value of field 'x'.
	 * 
	 * @param x
	 *           the value of field 'x'.
	 */
	public void setX( double x )
	{
		this._x = x;
		this._has_x = true;
	}

	/**
	 * Sets the value of field 'y'.
	 * 
	 * @param y
	 *           the value of field 'y'.
	 */
	public void setY( double y )
	{
		this._y = y;
		this._has_y = true;
	}

	/**
	 * Method unmarshalLatInputComplexType.
	 * 
	 * @param reader
	 * @return LatInputComplexType
	 */
	public static LatInputComplexType unmarshalLatInputComplexType( java.io.Reader reader )
		throws org.exolab.castor.xml.MarshalException,
		org.exolab.castor.xml.ValidationException
	{
		// Castor builds an instance of the class passed in, so this cast matches what it returns.
		return (LatInputComplexType)org.exolab.castor.xml.Unmarshaller.unmarshal( LatInputComplexType.class, reader );
	}

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator is made on every call, so no validation state is shared between calls or
		// objects.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate( this );
	}

}
