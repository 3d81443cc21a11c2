package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.castor.types.FlagEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class CriteriaComplexType.
 */
public class CriteriaComplexType implements Serializable
{
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private CriteriaEnumStringType _criteria;

	/**
	 * Held as plain text; no parsing or range check happens in this class.
	 */
	private String _value;

	/**
	 * Defaults to "doubtful": violations of this criterion get that flag unless
	 * setViolationOfCriteriaFaggedAs says otherwise.
	 */
	private FlagEnumStringType _violationOfCriteriaFaggedAs = FlagEnumStringType
			.valueOf("doubtful");

	/**
	 * Optional, null until setDescription is called.
	 */
	private String _description;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public CriteriaComplexType()
	{
		super();
		// Applies the same "doubtful" default again, so changing the default means changing both
		// places.
		setViolationOfCriteriaFaggedAs(FlagEnumStringType
				.valueOf("doubtful"));
	} // -- nl.ixvodex.fews.castor.CriteriaComplexType()

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'criteria'.
	 * 
	 * @return the value of field 'criteria'.
	 */
	public CriteriaEnumStringType getCriteria()
	{
		// Null until setCriteria is called; unlike the flag, this field has no default.
		return this._criteria;
	} // -- CriteriaEnumStringType getCriteria()

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'description'.
	 */
	public String getDescription()
	{
		return this._description;
	} // -- String getDescription()

	/**
	 * Returns the value of field 'value'.
	 * 
	 * @return the value of field 'value'.
	 */
	public String getValue()
	{
		return this._value;
	} // -- String getValue()

	/**
	 * Returns the value of field 'violationOfCriteriaFaggedAs'.
	 * 
	 * @return the value of field 'violationOfCriteriaFaggedAs'.
	 */
	public FlagEnumStringType getViolationOfCriteriaFaggedAs()
	{
		return this._violationOfCriteriaFaggedAs;
	} // -- FlagEnumStringType getViolationOfCriteriaFaggedAs()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to
	 *         the schema
	 */
	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (final ValidationException vex)
		{
			// Only ValidationException becomes false; other exceptions propagate.
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final Writer out) throws MarshalException,
			ValidationException
	{
		Marshaller.marshal(this, out);
	} // -- void marshal(Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final ContentHandler handler) throws IOException,
			MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	} // -- void marshal(ContentHandler)

	/**
	 * Sets the value of field 'criteria'.
	 * 
	 * @param criteria
	 *            the value of field 'criteria'.
	 */
	public void setCriteria(final CriteriaEnumStringType criteria)
	{
		this._criteria = criteria;
	} // -- void setCriteria(CriteriaEnumStringType)

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description
	 *            the value of field 'description'.
	 */
	public void setDescription(final String description)
	{
		this._description = description;
	} // -- void setDescription(String)

	/**
	 * Sets the value of field 'value'.
	 * 
	 * @param value
	 *            the value of field 'value'.
	 */
	public void setValue(final String value)
	{
		this._value = value;
	} // -- void setValue(String)

	/**
	 * Sets the value of field 'violationOfCriteriaFaggedAs'.
	 * 
	 * @param violationOfCriteriaFaggedAs
	 *            the value of field 'violationOfCriteriaFaggedAs'.
	 */
	public void setViolationOfCriteriaFaggedAs(
			final FlagEnumStringType violationOfCriteriaFaggedAs)
	{
		// Accepts null, which replaces the "doubtful" default.
		this._violationOfCriteriaFaggedAs = violationOfCriteriaFaggedAs;
	} // -- void setViolationOfCriteriaFaggedAs(FlagEnumStringType)

	/**
	 * Method unmarshalCriteriaComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.CriteriaComplexType
	 */
	public static CriteriaComplexType unmarshalCriteriaComplexType(
			final java.io.Reader reader) throws MarshalException,
			ValidationException
	{
		// The unmarshaller is bound to this class, so the cast matches the result.
		return (CriteriaComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.CriteriaComplexType.class,
				reader);
	} // -- nl.ixvodex.fews.castor.CriteriaComplexType
		// unmarshalCriteriaComplexType(java.io.Reader)

	/**
	 * Method validate.
	 */
	public void validate() throws ValidationException
	{
		// A new Validator is created on every call.
		final Validator validator = new Validator();
		validator.validate(this);
	} // -- void validate()
}
