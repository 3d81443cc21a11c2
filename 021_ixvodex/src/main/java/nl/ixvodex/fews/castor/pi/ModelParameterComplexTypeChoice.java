package nl.ixvodex.fews.castor.pi;

/**
 * Class ModelParameterComplexTypeChoice.
 * 
 */
public class ModelParameterComplexTypeChoice implements java.io.Serializable
{

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _dblValue
	 */
	private double _dblValue;

	/**
	 * keeps track of state for field: _dblValue
	 */
	private boolean _has_dblValue;

	/**
	 * Field _intValue
	 */
	private int _intValue;

	/**
	 * keeps track of state for field: _intValue
	 */
	private boolean _has_intValue;

	/**
	 * Field _boolValue
	 */
	private boolean _boolValue;

	/**
	 * keeps track of state for field: _boolValue
	 */
	private boolean _has_boolValue;

	/**
	 * Field _stringValue
	 */
	private java.lang.String _stringValue;

	/**
	 * Field _table
	 */
	private GlobalTableComplexType _table;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ModelParameterComplexTypeChoice()
	{}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Returns the value of field 'boolValue'.
	 * 
	 * @return the value of field 'BoolValue'.
	 */
	public boolean getBoolValue()
	{
		// Returns false both when the value was never set and when it was set to false;
		// hasBoolValue() tells these apart.
		return this._boolValue;
	}

	/**
	 * Returns the value of field 'dblValue'.
	 * 
	 * @return the value of field 'DblValue'.
	 */
	public double getDblValue()
	{
		// Returns 0.0 while unset; check hasDblValue() first.
		return this._dblValue;
	}

	/**
	 * Returns the value of field 'intValue'.
	 * 
	 * @return the value of field 'IntValue'.
	 */
	public int getIntValue()
	{
		// Returns 0 while unset; check hasIntValue() first.
		return this._intValue;
	}

	/**
	 * Returns the value of field 'stringValue'.
	 * 
	 * @return the value of field 'StringValue'.
	 */
	public java.lang.String getStringValue()
	{
		// stringValue and table have no has-flag, so null is the only sign that they are absent.
		return this._stringValue;
	}

	/**
	 * Returns the value of field 'table'.
	 * 
	 * @return the value of field 'Table'.
	 */
	public GlobalTableComplexType getTable()
	{
		return this._table;
	}

	/**
	 * Method hasBoolValue.
	 * 
	 * @return true if at least one BoolValue has been added
	 */
	public boolean hasBoolValue()
	{
		return this._has_boolValue;
	}

	/**
	 * Method hasDblValue.
	 * 
	 * @return true if at least one DblValue has been added
	 */
	public boolean hasDblValue()
	{
		return this._has_dblValue;
	}

	/**
	 * Method hasIntValue.
	 * 
	 * @return true if at least one IntValue has been added
	 */
	public boolean hasIntValue()
	{
		return this._has_intValue;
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
	 * Sets the value of field 'boolValue'.
	 * 
	 * @param boolValue
	 *           the value of field 'boolValue'.
	 */
	public void setBoolValue( boolean boolValue )
	{
		this._boolValue = boolValue;
		// Setting one alternative does not clear the others, so several has-flags can be true at
		// once.
		this._has_boolValue = true;
	}

	/**
	 * Sets the value of field 'dblValue'.
	 * 
	 * @param dblValue
	 *           the value of field 'dblValue'.
	 */
	public void setDblValue( double dblValue )
	{
		this._dblValue = dblValue;
		// Like the other setters, this leaves the remaining alternatives as they are.
		this._has_dblValue = true;
	}

	/**
	 * Sets the value of field 'intValue'.
	 * 
	 * @param intValue
	 *           the value of field 'intValue'.
	 */
	public void setIntValue( int intValue )
	{
		this._intValue = intValue;
		// The flag has no delete method, so once an int value is set it stays flagged.
		this._has_intValue = true;
	}

	/**
	 * Sets the value of field 'stringValue'.
	 * 
	 * @param stringValue
	 *           the value of field 'stringValue'.
	 */
	public void setStringValue( java.lang.String stringValue )
	{
		this._stringValue = stringValue;
	}

	/**
	 * Sets the value of field 'table'.
	 * 
	 * @param table
	 *           the value of field 'table'.
	 */
	public void setTable( GlobalTableComplexType table )
	{
		this._table = table;
	}

	/**
	 * Method unmarshalModelParameterComplexTypeChoice.
	 * 
	 * @param reader
	 * @return ModelParameterComplexTypeChoice
	 */
	public static ModelParameterComplexTypeChoice unmarshalModelParameterComplexTypeChoice( java.io.Reader reader )
		throws org.exolab.castor.xml.MarshalException,
		org.exolab.castor.xml.ValidationException
	{
		return (ModelParameterComplexTypeChoice)org.exolab.castor.xml.Unmarshaller.unmarshal( ModelParameterComplexTypeChoice.class,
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
