package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class StandardStatisticsComplexType.
 */
@SuppressWarnings("serial")
public class StandardStatisticsComplexType implements java.io.Serializable {

	/**
	 * Field _upperPercentage.
	 */
	private int _upperPercentage;

	/**
	 * keeps track of state for field: _upperPercentage
	 */
	private boolean _has_upperPercentage;

	/**
	 * Field _lowerPercentage.
	 */
	private int _lowerPercentage;

	/**
	 * keeps track of state for field: _lowerPercentage
	 */
	private boolean _has_lowerPercentage;

	/**
	 * Only clears the presence flag. The old value stays in the field and getLowerPercentage still
	 * returns it, so callers must test hasLowerPercentage first.
	 */
	public void deleteLowerPercentage() {
		this._has_lowerPercentage = false;
	}

	/**
	 * Method deleteUpperPercentage.
	 */
	public void deleteUpperPercentage() {
		// Same as deleteLowerPercentage: the flag is cleared and the stored value is kept.
		this._has_upperPercentage = false;
	}

	/**
	 * Returns the value of field 'lowerPercentage'.
	 * 
	 * @return int
	 * @return the value of field 'lowerPercentage'.
	 */
	public int getLowerPercentage() {
		// Returns 0 before any set. Without hasLowerPercentage this cannot be told apart from an
		// explicit 0.
		return this._lowerPercentage;
	}

	/**
	 * Returns the value of field 'upperPercentage'.
	 * 
	 * @return int
	 * @return the value of field 'upperPercentage'.
	 */
	public int getUpperPercentage() {
		return this._upperPercentage;
	}

	/**
	 * Method hasLowerPercentage.
	 * 
	 * @return true if the field 'lowerPercentage' has been set
	 */
	public boolean hasLowerPercentage() {
		// True only after a set, and only until the next delete.
		return this._has_lowerPercentage;
	}

	/**
	 * Method hasUpperPercentage.
	 * 
	 * @return true if the field 'upperPercentage' has been set
	 */
	public boolean hasUpperPercentage() {
		return this._has_upperPercentage;
	}

	/**
	 * Method isValid.
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			this.validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @param out
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'lowerPercentage'.
	 * 
	 * @param lowerPercentage
	 *            the value of field 'lowerPercentage'.
	 */
	public void setLowerPercentage(final int lowerPercentage) {
		// The flag, not the value, marks the field as present, since 0 is also the default. No
		// range check is made on the percentage.
		this._lowerPercentage = lowerPercentage;
		this._has_lowerPercentage = true;
	}

	/**
	 * Sets the value of field 'upperPercentage'.
	 * 
	 * @param upperPercentage
	 *            the value of field 'upperPercentage'.
	 */
	public void setUpperPercentage(final int upperPercentage) {
		// Setting the flag here is what lets an explicit 0 be told apart from an unset field.
		this._upperPercentage = upperPercentage;
		this._has_upperPercentage = true;
	}

	/**
	 * Method unmarshalStandardStatisticsComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled StandardStatisticsComplexType
	 */
	public static StandardStatisticsComplexType unmarshalStandardStatisticsComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (StandardStatisticsComplexType) Unmarshaller.unmarshal(
				StandardStatisticsComplexType.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
