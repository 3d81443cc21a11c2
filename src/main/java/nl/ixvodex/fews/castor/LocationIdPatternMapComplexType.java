package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class LocationIdPatternMapComplexType.
 */
public class LocationIdPatternMapComplexType implements java.io.Serializable
{


	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _internalLocationSet
	 */
	private java.lang.String _internalLocationSet;

	/**
	 * Field _internalLocationPattern
	 */
	private java.lang.String _internalLocationPattern;

	/**
	 * Field _internalQualifier
	 */
	private java.lang.String _internalQualifier;

	/**
	 * Field _internalQualifier1
	 */
	private java.lang.String _internalQualifier1;

	/**
	 * Field _internalQualifier2
	 */
	private java.lang.String _internalQualifier2;

	/**
	 * Field _internalQualifier3
	 */
	private java.lang.String _internalQualifier3;

	/**
	 * Field _internalQualifier4
	 */
	private java.lang.String _internalQualifier4;

	/**
	 * Field _externalLocationPattern
	 */
	private java.lang.String _externalLocationPattern;

	/**
	 * Field _externalQualifier
	 */
	private java.lang.String _externalQualifier;

	/**
	 * Field _externalQualifier1
	 */
	private java.lang.String _externalQualifier1;

	/**
	 * Field _externalQualifier2
	 */
	private java.lang.String _externalQualifier2;

	/**
	 * Field _externalQualifier3
	 */
	private java.lang.String _externalQualifier3;

	/**
	 * Field _externalQualifier4
	 */
	private java.lang.String _externalQualifier4;


	// ----------------/
	// - Constructors -
	// ----------------/

	public LocationIdPatternMapComplexType() {
		// Nothing is initialised here, so every pattern, set and qualifier stays null until a
		// setter or the unmarshaller fills it.
		super();
	} //-- nl.ixvodex.fews.castor.LocationIdPatternMapComplexType()


	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Returns the value of field 'externalLocationPattern'.
	 * 
	 * @return the value of field 'externalLocationPattern'.
	 */
	public java.lang.String getExternalLocationPattern()
	{
		// Returns null when the external pattern was never set, so callers must allow for a
		// missing value.
		return this._externalLocationPattern;
	} //-- java.lang.String getExternalLocationPattern() 

	/**
	 * Returns the value of field 'externalQualifier'.
	 * 
	 * @return the value of field 'externalQualifier'.
	 */
	public java.lang.String getExternalQualifier()
	{
		// The unnumbered qualifier and qualifiers 1 to 4 are separate fields, and setting one
		// never changes another.
		return this._externalQualifier;
	} //-- java.lang.String getExternalQualifier() 

	/**
	 * Returns the value of field 'externalQualifier1'.
	 * 
	 * @return the value of field 'externalQualifier1'.
	 */
	public java.lang.String getExternalQualifier1()
	{
		return this._externalQualifier1;
	} //-- java.lang.String getExternalQualifier1() 

	/**
	 * Returns the value of field 'externalQualifier2'.
	 * 
	 * @return the value of field 'externalQualifier2'.
	 */
	public java.lang.String getExternalQualifier2()
	{
		return this._externalQualifier2;
	} //-- java.lang.String getExternalQualifier2() 

	/**
	 * Returns the value of field 'externalQualifier3'.
	 * 
	 * @return the value of field 'externalQualifier3'.
	 */
	public java.lang.String getExternalQualifier3()
	{
		return this._externalQualifier3;
	} //-- java.lang.String getExternalQualifier3() 

	/**
	 * Returns the value of field 'externalQualifier4'.
	 * 
	 * @return the value of field 'externalQualifier4'.
	 */
	public java.lang.String getExternalQualifier4()
	{
		return this._externalQualifier4;
	} //-- java.lang.String getExternalQualifier4() 

	/**
	 * Returns the value of field 'internalLocationPattern'.
	 * 
	 * @return the value of field 'internalLocationPattern'.
	 */
	public java.lang.String getInternalLocationPattern()
	{
		// The internal pattern and the internal location set are stored independently, and nothing
		// in these setters requires exactly one of them.
		return this._internalLocationPattern;
	} //-- java.lang.String getInternalLocationPattern() 

	/**
	 * Returns the value of field 'internalLocationSet'.
	 * 
	 * @return the value of field 'internalLocationSet'.
	 */
	public java.lang.String getInternalLocationSet()
	{
		return this._internalLocationSet;
	} //-- java.lang.String getInternalLocationSet() 

	/**
	 * Returns the value of field 'internalQualifier'.
	 * 
	 * @return the value of field 'internalQualifier'.
	 */
	public java.lang.String getInternalQualifier()
	{
		return this._internalQualifier;
	} //-- java.lang.String getInternalQualifier() 

	/**
	 * Returns the value of field 'internalQualifier1'.
	 * 
	 * @return the value of field 'internalQualifier1'.
	 */
	public java.lang.String getInternalQualifier1()
	{
		return this._internalQualifier1;
	} //-- java.lang.String getInternalQualifier1() 

	/**
	 * Returns the value of field 'internalQualifier2'.
	 * 
	 * @return the value of field 'internalQualifier2'.
	 */
	public java.lang.String getInternalQualifier2()
	{
		return this._internalQualifier2;
	} //-- java.lang.String getInternalQualifier2() 

	/**
	 * Returns the value of field 'internalQualifier3'.
	 * 
	 * @return the value of field 'internalQualifier3'.
	 */
	public java.lang.String getInternalQualifier3()
	{
		return this._internalQualifier3;
	} //-- java.lang.String getInternalQualifier3() 

	/**
	 * Returns the value of field 'internalQualifier4'.
	 * 
	 * @return the value of field 'internalQualifier4'.
	 */
	public java.lang.String getInternalQualifier4()
	{
		return this._internalQualifier4;
	} //-- java.lang.String getInternalQualifier4() 

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// Turns a failed validate into false, so the reason for the failure is lost; call validate
		// directly when the cause matters.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Declares ValidationException as well as MarshalException, so an object that breaks the
		// schema rules can be refused here instead of written.
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Writes the same content as SAX events to the handler instead of text, and this overload
		// also declares IOException.
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Sets the value of field 'externalLocationPattern'.
	 * 
	 * @param externalLocationPattern the value of field
	 * 'externalLocationPattern'.
	 */
	public void setExternalLocationPattern(java.lang.String externalLocationPattern)
	{
		// Null is accepted and simply clears the stored pattern.
		this._externalLocationPattern = externalLocationPattern;
	} //-- void setExternalLocationPattern(java.lang.String) 

	/**
	 * Sets the value of field 'externalQualifier'.
	 * 
	 * @param externalQualifier the value of field 'externalQualifier'.
	 */
	public void setExternalQualifier(java.lang.String externalQualifier)
	{
		// The setters do not check or trim their input, so an empty string is kept as a value
		// distinct from null.
		this._externalQualifier = externalQualifier;
	} //-- void setExternalQualifier(java.lang.String) 

	/**
	 * Sets the value of field 'externalQualifier1'.
	 * 
	 * @param externalQualifier1 the value of field 'externalQualifier1'.
	 */
	public void setExternalQualifier1(java.lang.String externalQualifier1)
	{
		this._externalQualifier1 = externalQualifier1;
	} //-- void setExternalQualifier1(java.lang.String) 

	/**
	 * Sets the value of field 'externalQualifier2'.
	 * 
	 * @param externalQualifier2 the value of field 'externalQualifier2'.
	 */
	public void setExternalQualifier2(java.lang.String externalQualifier2)
	{
		this._externalQualifier2 = externalQualifier2;
	} //-- void setExternalQualifier2(java.lang.String) 

	/**
	 * Sets the value of field 'externalQualifier3'.
	 * 
	 * @param externalQualifier3 the value of field 'externalQualifier3'.
	 */
	public void setExternalQualifier3(java.lang.String externalQualifier3)
	{
		this._externalQualifier3 = externalQualifier3;
	} //-- void setExternalQualifier3(java.lang.String) 

	/**
	 * Sets the value of field 'externalQualifier4'.
	 * 
	 * @param externalQualifier4 the value of field 'externalQualifier4'.
	 */
	public void setExternalQualifier4(java.lang.String externalQualifier4)
	{
		this._externalQualifier4 = externalQualifier4;
	} //-- void setExternalQualifier4(java.lang.String) 

	/**
	 * Sets the value of field 'internalLocationPattern'.
	 * 
	 * @param internalLocationPattern the value of field
	 * 'internalLocationPattern'.
	 */
	public void setInternalLocationPattern(java.lang.String internalLocationPattern)
	{
		this._internalLocationPattern = internalLocationPattern;
	} //-- void setInternalLocationPattern(java.lang.String) 

	/**
	 * Sets the value of field 'internalLocationSet'.
	 * 
	 * @param internalLocationSet the value of field 'internalLocationSet'.
	 */
	public void setInternalLocationSet(java.lang.String internalLocationSet)
	{
		this._internalLocationSet = internalLocationSet;
	} //-- void setInternalLocationSet(java.lang.String) 

	/**
	 * Sets the value of field 'internalQualifier'.
	 * 
	 * @param internalQualifier the value of field 'internalQualifier'.
	 */
	public void setInternalQualifier(java.lang.String internalQualifier)
	{
		this._internalQualifier = internalQualifier;
	} //-- void setInternalQualifier(java.lang.String) 

	/**
	 * Sets the value of field 'internalQualifier1'.
	 * 
	 * @param internalQualifier1 the value of field 'internalQualifier1'.
	 */
	public void setInternalQualifier1(java.lang.String internalQualifier1)
	{
		this._internalQualifier1 = internalQualifier1;
	} //-- void setInternalQualifier1(java.lang.String) 

	/**
	 * Sets the value of field 'internalQualifier2'.
	 * 
	 * @param internalQualifier2 the value of field 'internalQualifier2'.
	 */
	public void setInternalQualifier2(java.lang.String internalQualifier2)
	{
		this._internalQualifier2 = internalQualifier2;
	} //-- void setInternalQualifier2(java.lang.String) 

	/**
	 * Sets the value of field 'internalQualifier3'.
	 * 
	 * @param internalQualifier3 the value of field 'internalQualifier3'.
	 */
	public void setInternalQualifier3(java.lang.String internalQualifier3)
	{
		this._internalQualifier3 = internalQualifier3;
	} //-- void setInternalQualifier3(java.lang.String) 

	/**
	 * Sets the value of field 'internalQualifier4'.
	 * 
	 * @param internalQualifier4 the value of field 'internalQualifier4'.
	 */
	public void setInternalQualifier4(java.lang.String internalQualifier4)
	{
		this._internalQualifier4 = internalQualifier4;
	} //-- void setInternalQualifier4(java.lang.String) 

	/**
	 * Method unmarshalLocationIdPatternMapComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.LocationIdPatternMapComplexType unmarshalLocationIdPatternMapComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Static, so it builds a new instance instead of filling this one. The cast is needed
		// because Unmarshaller.unmarshal returns Object.
		return (nl.ixvodex.fews.castor.LocationIdPatternMapComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationIdPatternMapComplexType.class, reader);
	} //-- nl.ixvodex.fews.castor.LocationIdPatternMapComplexType unmarshalLocationIdPatternMapComplexType(java.io.Reader) 

	/**
	 * Method validate
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException
	{
		// A fresh Validator on each call, so no state is carried from one validation to the next.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Throws ValidationException when this object breaks a rule. The rules come from Castor's
		// schema description of this class, not from code in this file.
		validator.validate(this);
	} //-- void validate() 

}
