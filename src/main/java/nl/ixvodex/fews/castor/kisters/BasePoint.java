package nl.ixvodex.fews.castor.kisters;

/**
 * Class BasePoint.
 */
@SuppressWarnings("serial")
public class BasePoint implements java.io.Serializable {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * X
	 */
	private double _x;

	/**
	 * keeps track of state for field: _x
	 */
	private boolean _has_x;

	/**
	 * Y
	 */
	private double _y;

	/**
	 * keeps track of state for field: _y
	 */
	private boolean _has_y;

	/**
	 * Yz
	 */
	private double _yz;

	/**
	 * keeps track of state for field: _yz
	 */
	private boolean _has_yz;

	/**
	 * Quality
	 */
	private int _quality;

	/**
	 * keeps track of state for field: _quality
	 */
	private boolean _has_quality;


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method deleteQuality
	 */
	public void deleteQuality() {
		// Only the presence flag is cleared. _quality keeps its old value, so getQuality still
		// returns it; check hasQuality first.
		this._has_quality= false;
	}

	/**
	 * Method deleteY
	 */
	public void deleteY() {
		// Clears only the flag. The last value set stays in _y and getY keeps returning it.
		this._has_y= false;
	}

	/**
	 * Method deleteYz
	 */
	public void deleteYz() {
		// Clears only the flag. getYz keeps returning the last value set.
		this._has_yz= false;
	}

	/**
	 * Returns the value of field 'quality'.
	 * 
	 * @return the value of field 'Quality'.
	 */
	public int getQuality() {
		// Returns 0 if never set. Only hasQuality tells a stored 0 apart from an unset field.
		return this._quality;
	}

	/**
	 * Returns the value of field 'x'.
	 * 
	 * @return the value of field 'X'.
	 */
	public double getX() {
		return this._x;
	}

	/**
	 * Returns the value of field 'y'.
	 * 
	 * @return the value of field 'Y'.
	 */
	public double getY() {
		return this._y;
	}

	/**
	 * Returns the value of field 'yz'.
	 * 
	 * @return the value of field 'Yz'.
	 */
	public double getYz() {
		return this._yz;
	}

	/**
	 * Method hasQuality
	 */
	public boolean hasQuality() {
		return this._has_quality;
	}

	/**
	 * Method hasX
	 */
	public boolean hasX() {
		// There is no deleteX, so once setX has run this stays true for the life of the object.
		return this._has_x;
	}

	/**
	 * Method hasY
	 */
	public boolean hasY() {
		return this._has_y;
	}

	/**
	 * Method hasYz
	 */
	public boolean hasYz() {
		return this._has_yz;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 * any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 */
	public void marshal(
			final java.io.Writer out)
					throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 * any SAXException is thrown during marshaling
	 */
	public void marshal(
			final org.xml.sax.ContentHandler handler)
					throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param quality
	 */
	public void setQuality(
			final int quality) {
		this._quality= quality;
		// Any call, even with 0, marks the field as present.
		this._has_quality= true;
	}

	/**
	 * Sets the value of field 'x'.
	 * 
	 * @param x the value of field 'X'.
	 */
	public void setX(
			final double x) {
		this._x= x;
		this._has_x= true;
	}

	/**
	 * Sets the value of field 'y'.
	 * 
	 * @param y the value of field 'Y'.
	 */
	public void setY(
			final double y) {
		this._y= y;
		this._has_y= true;
	}

	/**
	 * Sets the value of field 'yz'.
	 * 
	 * @param yz the value of field 'Yz'.
	 */
	public void setYz(
			final double yz) {
		this._yz= yz;
		this._has_yz= true;
	}

	/**
	 * Method unmarshalBasePoint
	 * 
	 * 
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 * any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 */
	public static nl.ixvodex.fews.castor.kisters.BasePoint unmarshalBasePoint(
			final java.io.Reader reader)
					throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.kisters.BasePoint) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.kisters.BasePoint.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on each call, so no state carries over between validations.
		final org.exolab.castor.xml.Validator validator= new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

	public boolean isValid() {
		try {
			// Only a ValidationException becomes false. Other runtime exceptions from the
			// validator still propagate.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

}
