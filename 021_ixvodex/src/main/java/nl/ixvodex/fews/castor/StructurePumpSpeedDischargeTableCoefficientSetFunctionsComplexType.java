package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Functions variant of the coefficient set. It holds a single speed-discharge table record of the
 * functions type instead of a list; the descriptor marks that record required and single-valued.
 */
public class StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType extends
		CoefficientSetFunctionsBaseComplexType implements Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private StructurePumpSpeedDischargeTableRecordFunctionsComplexType _speedDischargeTableRecord;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType() {
		// The record starts as null, so a freshly built instance fails validate() until
		// setSpeedDischargeTableRecord receives a record.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'speedDischargeTableRecord'.
	 * 
	 * @return StructurePumpSpeedDischargeTableRecordFunctionsComplexType
	 */
	public StructurePumpSpeedDischargeTableRecordFunctionsComplexType getSpeedDischargeTableRecord() {
		// May be null if nothing has been set yet.
		return this._speedDischargeTableRecord;
	}

	/**
	 * Method isValid
	 * 
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isValid() {
		// Only a ValidationException becomes false; other exceptions propagate.
		try {
			this.validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	@Override
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	@Override
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'speedDischargeTableRecord'.
	 * 
	 * @param speedDischargeTableRecord
	 *            the value of field
	 *            'speedDischargeTableRecord'.
	 */
	public void setSpeedDischargeTableRecord(
			final StructurePumpSpeedDischargeTableRecordFunctionsComplexType speedDischargeTableRecord) {
		// Replaces any earlier record and stores the given reference as is; null is accepted here
		// and only rejected later by validation.
		this._speedDischargeTableRecord = speedDischargeTableRecord;
	}

	/**
	 * Method unmarshalStructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType
	 * 
	 * 
	 * @param reader
	 * @return
	 *         StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType
	 */
	public static nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType unmarshalStructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType.class,
						reader);
	}

	/**
	 * Method validate
	 * 
	 */
	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Because of the minOccurs 1 rule in the descriptor, a null record makes this throw
		// ValidationException.
		validator.validate(this);
	}

}
