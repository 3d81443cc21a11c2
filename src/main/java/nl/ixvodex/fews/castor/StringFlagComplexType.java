package nl.ixvodex.fews.castor;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure. Changing the
 * fields makes earlier serialized forms unreadable.
 */
public class StringFlagComplexType
implements java.io.Serializable
{

	/**
	 * All three strings stay null until they are set or unmarshalled. No defaults are applied.
	 */
	private java.lang.String _name;

	private java.lang.String _value;

	private java.lang.String _description;

	public java.lang.String getDescription()
	{
		return this._description;
	} //-- java.lang.String getDescription()

	public java.lang.String getName()
	{
		return this._name;
	} //-- java.lang.String getName()

	public java.lang.String getValue()
	{
		return this._value;
	} //-- java.lang.String getValue()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// Any ValidationException becomes false, which discards the reason. Call validate to get
		// the message.
		try
		{
			validate();
		}
		catch (final org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	} //-- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
				   org.exolab.castor.xml.ValidationException
			{
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer)


	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
				   org.exolab.castor.xml.MarshalException,
				   org.exolab.castor.xml.ValidationException
			{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(final java.lang.String description)
	{
		this._description = description;
	} //-- void setDescription(java.lang.String)

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(final java.lang.String name)
	{
		this._name = name;
	} //-- void setName(java.lang.String)

	/**
	 * Sets the value of field 'value'.
	 * 
	 * @param value the value of field 'value'.
	 */
	public void setValue(final java.lang.String value)
	{
		this._value = value;
	} //-- void setValue(java.lang.String)

	/**
	 * Method unmarshalStringFlagComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.StringFlagComplexType
	 */
	public static nl.ixvodex.fews.castor.StringFlagComplexType unmarshalStringFlagComplexType(
			final java.io.Reader reader)
					throws org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException
					{
		// The cast matches the target class passed to unmarshal, which is this class.
		return (nl.ixvodex.fews.castor.StringFlagComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.StringFlagComplexType.class,
				reader);
	} //-- nl.ixvodex.fews.castor.StringFlagComplexType
	// unmarshalStringFlagComplexType(java.io.Reader)

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException
			{
		// A new Validator is made on each call. It checks this object against the rules in its
		// Castor descriptor.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate()

}
