/*
 * Holds one criterion as a serializable bean that Castor binds to XML: a criteria enum value, a
 * string value, an optional description and the flag to assign when the criterion is violated. The
 * flag starts as the "doubtful" enum constant. The marshal methods write an instance, the static
 * unmarshal method reads one, and validate checks it, which isValid turns into a boolean.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.castor.types.FlagEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class CriteriaComplexType implements Serializable {

	private CriteriaEnumStringType _criteria;
	private String _value;
	/**
	 * The field initializer and the constructor both assign this same default, and any later
	 * setter call replaces it, null included.
	 */
	private FlagEnumStringType _violationOfCriteriaFaggedAs = FlagEnumStringType.valueOf("doubtful");
	private String _description;


	public CriteriaComplexType() {
		super();
		setViolationOfCriteriaFaggedAs(FlagEnumStringType.valueOf("doubtful"));
	}

	public CriteriaEnumStringType getCriteria(
	) {
		return this._criteria;
	}

	public String getDescription(
	) {
		return this._description;
	}

	public String getValue(
	) {
		return this._value;
	}

	public FlagEnumStringType getViolationOfCriteriaFaggedAs(
	) {
		return this._violationOfCriteriaFaggedAs;
	}

	/**
	 * The ValidationException from validate becomes false and its message is lost, so call
	 * validate directly to learn which rule failed.
	 */
	public boolean isValid(
	) {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Both marshal overloads hand this object to Castor's static Marshaller, so they can throw
	 * ValidationException for a bean that breaks its described rules, as well as MarshalException
	 * for output errors.
	 */
	public void marshal(
			final java.io.Writer out)
					throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(
			final org.xml.sax.ContentHandler handler)
					throws java.io.IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setCriteria(
			final CriteriaEnumStringType criteria) {
		this._criteria = criteria;
	}

	public void setDescription(
			final String description) {
		this._description = description;
	}

	public void setValue(
			final String value) {
		this._value = value;
	}

	public void setViolationOfCriteriaFaggedAs(
			final FlagEnumStringType violationOfCriteriaFaggedAs) {
		this._violationOfCriteriaFaggedAs = violationOfCriteriaFaggedAs;
	}

	/**
	 * Builds a new instance from the XML on the reader; the cast holds because the target class is
	 * passed to Unmarshaller explicitly.
	 */
	public static CriteriaComplexType unmarshalCriteriaComplexType(
			final java.io.Reader reader)
					throws MarshalException, ValidationException {
		return (CriteriaComplexType) Unmarshaller.unmarshal(CriteriaComplexType.class, reader);
	}

	public void validate(
	)
			throws ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}

}
