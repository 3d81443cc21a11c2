package nl.ixvodex.fews.castor;

/**
 * Class ElevationLapseCoefficientsComplexType.
 */
public class ElevationLapseCoefficientsComplexType implements
		java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _temperatureLapseRate
	 */
	private float _temperatureLapseRate;

	/**
	 * keeps track of state for field: _temperatureLapseRate
	 */
	private boolean _has_temperatureLapseRate;

	/**
	 * Field _useReferenceElevation
	 */
	private nl.ixvodex.fews.castor.types.ElevationLapseCoefficientsComplexTypeUseReferenceElevationType _useReferenceElevation;

	/**
	 * Field _referenceElevation
	 */
	private float _referenceElevation;

	/**
	 * keeps track of state for field: _referenceElevation
	 */
	private boolean _has_referenceElevation;

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method deleteReferenceElevation.
	 */
	public void deleteReferenceElevation() {
		// This clears only the flag. The old value stays in _referenceElevation, and
		// getReferenceElevation still returns it.
		this._has_referenceElevation = false;
	}

	/**
	 * Returns the value of field 'referenceElevation'.
	 * 
	 * @return float
	 * @return the value of field 'referenceElevation'.
	 */
	public float getReferenceElevation() {
		// Returns 0.0f if never set. Call hasReferenceElevation to tell an unset value from a real
		// zero.
		return this._referenceElevation;
	}

	/**
	 * Returns the value of field 'temperatureLapseRate'.
	 * 
	 * @return float
	 * @return the value of field 'temperatureLapseRate'.
	 */
	public float getTemperatureLapseRate() {
		// Returns 0.0f until set. There is no delete method for this field, so once set it stays
		// marked as set.
		return this._temperatureLapseRate;
	}

	/**
	 * Returns the value of field 'useReferenceElevation'.
	 * 
	 * @return ElevationLapseCoefficientsComplexTypeUseReferenceElevationType
	 * @return the value of field 'useReferenceElevation'.
	 */
	public nl.ixvodex.fews.castor.types.ElevationLapseCoefficientsComplexTypeUseReferenceElevationType getUseReferenceElevation() {
		return this._useReferenceElevation;
	}

	/**
	 * Method hasReferenceElevation.
	 * 
	 * @return true if ReferenceElevation has been set
	 */
	public boolean hasReferenceElevation() {
		return this._has_referenceElevation;
	}

	/**
	 * Method hasTemperatureLapseRate.
	 * 
	 * @return true if TemperatureLapseRate has been set
	 */
	public boolean hasTemperatureLapseRate() {
		// Stays true after the first setTemperatureLapseRate, because nothing in this class resets
		// _has_temperatureLapseRate.
		return this._has_temperatureLapseRate;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException becomes false. Other exceptions from validate propagate.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any
	 *             SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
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
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any
	 *             SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'referenceElevation'.
	 * 
	 * @param referenceElevation
	 *            the value of field 'referenceElevation'.
	 */
	public void setReferenceElevation(final float referenceElevation) {
		// The flag is raised for any value. For example, setReferenceElevation(0f) makes
		// hasReferenceElevation true even though the stored value equals the default.
		this._referenceElevation = referenceElevation;
		this._has_referenceElevation = true;
	}

	/**
	 * Sets the value of field 'temperatureLapseRate'.
	 * 
	 * @param temperatureLapseRate
	 *            the value of field 'temperatureLapseRate'.
	 */
	public void setTemperatureLapseRate(final float temperatureLapseRate) {
		this._temperatureLapseRate = temperatureLapseRate;
		this._has_temperatureLapseRate = true;
	}

	/**
	 * Sets the value of field 'useReferenceElevation'.
	 * 
	 * @param useReferenceElevation
	 *            the value of field 'useReferenceElevation'.
	 */
	public void setUseReferenceElevation(
			final nl.ixvodex.fews.castor.types.ElevationLapseCoefficientsComplexTypeUseReferenceElevationType useReferenceElevation) {
		// A reference field, so null means absent and no separate has-flag is kept.
		this._useReferenceElevation = useReferenceElevation;
	}

	/**
	 * Method unmarshalElevationLapseCoefficientsComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any
	 *             SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ElevationLapseCoefficientsComplexType
	 */
	public static nl.ixvodex.fews.castor.ElevationLapseCoefficientsComplexType unmarshalElevationLapseCoefficientsComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ElevationLapseCoefficientsComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ElevationLapseCoefficientsComplexType.class,
						reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A fresh Validator per call checks this object against its class descriptor.
		validator.validate(this);
	}

}
