package nl.ixvodex.fews.castor;

/**
 * Class ElevationStorageTableComplexType.
 */
public class ElevationStorageTableComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _elevation
	 */
	private float _elevation;

	/**
	 * keeps track of state for field: _elevation
	 */
	private boolean _has_elevation;

	/**
	 * Field _stage
	 */
	private float _stage;

	/**
	 * keeps track of state for field: _stage
	 */
	private boolean _has_stage;

	/**
	 * Field _storage
	 */
	private float _storage;

	/**
	 * keeps track of state for field: _storage
	 */
	private boolean _has_storage;

	/**
	 * Field _area
	 */
	private float _area;

	/**
	 * keeps track of state for field: _area
	 */
	private boolean _has_area;

	/**
	 * Field _outflowDischarge
	 */
	private float _outflowDischarge;

	/**
	 * keeps track of state for field: _outflowDischarge
	 */
	private boolean _has_outflowDischarge;

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method deleteArea.
	 */
	public void deleteArea() {
		// Clears only the flag. _area keeps its last value, and getArea still returns it.
		this._has_area = false;
	}

	/**
	 * Method deleteOutflowDischarge.
	 */
	public void deleteOutflowDischarge() {
		// Like deleteArea, this leaves _outflowDischarge unchanged and only marks it unset.
		this._has_outflowDischarge = false;
	}

	/**
	 * Method deleteStage.
	 */
	public void deleteStage() {
		// Marks stage unset. The stored float is not reset.
		this._has_stage = false;
	}

	/**
	 * Returns the value of field 'area'.
	 * 
	 * @return float
	 * @return the value of field 'area'.
	 */
	public float getArea() {
		// Returns 0.0f if never set, or the last value even after deleteArea. Check hasArea before
		// trusting the number.
		return this._area;
	}

	/**
	 * Returns the value of field 'elevation'.
	 * 
	 * @return float
	 * @return the value of field 'elevation'.
	 */
	public float getElevation() {
		// There is no deleteElevation, so once set, hasElevation stays true for the life of the
		// object.
		return this._elevation;
	}

	/**
	 * Returns the value of field 'outflowDischarge'.
	 * 
	 * @return float
	 * @return the value of field 'outflowDischarge'.
	 */
	public float getOutflowDischarge() {
		return this._outflowDischarge;
	}

	/**
	 * Returns the value of field 'stage'.
	 * 
	 * @return float
	 * @return the value of field 'stage'.
	 */
	public float getStage() {
		return this._stage;
	}

	/**
	 * Returns the value of field 'storage'.
	 * 
	 * @return float
	 * @return the value of field 'storage'.
	 */
	public float getStorage() {
		// Like elevation, storage has no delete method. hasStorage becomes true on the first
		// setStorage and stays true.
		return this._storage;
	}

	/**
	 * Method hasArea.
	 * 
	 * @return true if Area has been set
	 */
	public boolean hasArea() {
		return this._has_area;
	}

	/**
	 * Method hasElevation.
	 * 
	 * @return true if Elevation has been set
	 */
	public boolean hasElevation() {
		return this._has_elevation;
	}

	/**
	 * Method hasOutflowDischarge.
	 * 
	 * @return true if OutflowDischarge has been set
	 */
	public boolean hasOutflowDischarge() {
		return this._has_outflowDischarge;
	}

	/**
	 * Method hasStage.
	 * 
	 * @return true if Stage has been set
	 */
	public boolean hasStage() {
		return this._has_stage;
	}

	/**
	 * Method hasStorage.
	 * 
	 * @return true if Storage has been set
	 */
	public boolean hasStorage() {
		return this._has_storage;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException becomes false. Other exceptions from validate still propagate.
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
	 * Sets the value of field 'area'.
	 * 
	 * @param area
	 *            the value of field 'area'.
	 */
	public void setArea(final float area) {
		// The flag is set for any value. For example, setArea(0f) leaves hasArea true while
		// getArea equals the default 0.0f.
		this._area = area;
		this._has_area = true;
	}

	/**
	 * Sets the value of field 'elevation'.
	 * 
	 * @param elevation
	 *            the value of field 'elevation'.
	 */
	public void setElevation(final float elevation) {
		this._elevation = elevation;
		this._has_elevation = true;
	}

	/**
	 * Sets the value of field 'outflowDischarge'.
	 * 
	 * @param outflowDischarge
	 *            the value of field 'outflowDischarge'.
	 */
	public void setOutflowDischarge(final float outflowDischarge) {
		this._outflowDischarge = outflowDischarge;
		this._has_outflowDischarge = true;
	}

	/**
	 * Sets the value of field 'stage'.
	 * 
	 * @param stage
	 *            the value of field 'stage'.
	 */
	public void setStage(final float stage) {
		this._stage = stage;
		this._has_stage = true;
	}

	/**
	 * Sets the value of field 'storage'.
	 * 
	 * @param storage
	 *            the value of field 'storage'.
	 */
	public void setStorage(final float storage) {
		this._storage = storage;
		this._has_storage = true;
	}

	/**
	 * Method unmarshalElevationStorageTableComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any
	 *             SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ElevationStorageTableComplexType
	 */
	public static nl.ixvodex.fews.castor.ElevationStorageTableComplexType unmarshalElevationStorageTableComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast is needed because Unmarshaller.unmarshal returns Object. The class argument
		// picks the type built from the reader.
		return (nl.ixvodex.fews.castor.ElevationStorageTableComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ElevationStorageTableComplexType.class,
						reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on each call, so calls do not share validator state.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
