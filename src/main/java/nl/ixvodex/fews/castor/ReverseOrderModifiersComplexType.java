package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * ReverseOrder modifier
 */
public class ReverseOrderModifiersComplexType extends nl.ixvodex.fews.castor.ModifierBaseComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	* Periode waarvoor de modifier toegepast wordt
	*/
	private PeriodModifierDatesGroup _periodModifierDatesGroup;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ReverseOrderModifiersComplexType() {
		// This class adds only the period group; everything else comes from
		// ModifierBaseComplexType.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	* Returns the value of field 'periodModifierDatesGroup'.
	* Note: This group must be completed. See Groups in the item
	* type definition of the rules how to fill this part of the
	* object.
	* 
	* @return the value of field 'PeriodModifierDatesGroup'.
	*/
	public PeriodModifierDatesGroup getPeriodModifierDatesGroup() {
		// Null until set. The note above asks for a complete group, but this getter does not check
		// that.
		return this._periodModifierDatesGroup;
	}

	/**
	* Method isValid.
	* 
	* @return true if this object is valid according to the schema
	*/
	@Override
	public boolean isValid() {
		// Any ValidationException becomes false, so the reason is not reported; call validate to
		// see it.
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	@Override
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	@Override
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	* Sets the value of field 'periodModifierDatesGroup'. Note:
	* This group must be completed. See Groups in the item type
	* definition of the rules how to fill this part of the object.
	* 
	* @param periodModifierDatesGroup the value of field
	* 'periodModifierDatesGroup'.
	*/
	public void setPeriodModifierDatesGroup(final PeriodModifierDatesGroup periodModifierDatesGroup) {
		// Stores the given group itself, not a copy; null removes it.
		this._periodModifierDatesGroup = periodModifierDatesGroup;
	}

	/**
	* Method unmarshal.
	* 
	* @param reader
	* @return the unmarshaled
	* nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType
	*/
	public static ReverseOrderModifiersComplexType unmarshalReverseOrderModifiersComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Reads a whole document with this modifier at the root; schema violations raise
		// ValidationException.
		return (ReverseOrderModifiersComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType.class, reader);
	}

	/**
	* 
	* 
	* @throws org.exolab.castor.xml.ValidationException if this
	* object is an invalid instance according to the schema
	*/
	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on each call, so nothing is kept between validations.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
