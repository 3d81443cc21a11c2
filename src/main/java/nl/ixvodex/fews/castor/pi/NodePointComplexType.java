package nl.ixvodex.fews.castor.pi;

/**
 * Perscoordinaten in Wereld-coordinatenstelsel of in rivierkundige
 *            afstand. De label dient om aan te geven over welke entiteit we het hebben.
 */
public class NodePointComplexType implements java.io.Serializable {
	
	
	  //--------------------------/
	 //- Class/Member Variables -/
	//--------------------------/

	private double _x;

	/**
	 * keeps track of state for field: _x
	 */
	private boolean _has_x;

	private double _y;

	/**
	 * keeps track of state for field: _y
	 */
	private boolean _has_y;

	private double _z;

	/**
	 * keeps track of state for field: _z
	 */
	private boolean _has_z;

	private double _chainage;

	/**
	 * keeps track of state for field: _chainage
	 */
	private boolean _has_chainage;

	/**
	 * Unlike the coordinates, the label has no presence flag; null means absent.
	 */
	private java.lang.String _label;


	  //----------------/
	 //- Constructors -/
	//----------------/

	public NodePointComplexType() {
		// All coordinates start at 0.0 with their flags false.
		super();
	}


	  //-----------/
	 //- Methods -/
	//-----------/

	public void deleteX(
	) {
		// Clears only the flag. getX keeps returning the last value set, or 0.0 if none was set,
		// so check hasX before reading.
		this._has_x = false;
	}

	public void deleteY(
	) {
		// Same as deleteX: the stored y value is kept.
		this._has_y = false;
	}
	
	public boolean hasX() {
		return _has_x;
	}
	
	
	public boolean hasY(){
		return _has_y;
	}

	public void deleteZ(
	) {
		// Same as deleteX: the stored z value is kept.
		this._has_z = false;
	}

	/**
	 * Returns the value of field 'chainage'.
	 * 
	 * @return the value of field 'Chainage'.
	 */
	public double getChainage(
	) {
		// Returns 0.0 when chainage was never set; hasChainage tells that apart from a real zero.
		return this._chainage;
	}

	/**
	 * Returns the value of field 'label'.
	 * 
	 * @return the value of field 'Label'.
	 */
	public java.lang.String getLabel(
	) {
		return this._label;
	}

	/**
	 * Returns the value of field 'x'.
	 * 
	 * @return the value of field 'X'.
	 */
	public double getX(
	) {
		return this._x;
	}

	/**
	 * Returns the value of field 'y'.
	 * 
	 * @return the value of field 'Y'.
	 */
	public double getY(
	) {
		return this._y;
	}

	/**
	 * Returns the value of field 'z'.
	 * 
	 * @return the value of field 'Z'.
	 */
	public double getZ(
	) {
		return this._z;
	}

	/**
	 * Method hasChainage.
	 * 
	 * @return true if field 'chainage' has been set
	 */
	public boolean hasChainage(
	) {
		return this._has_chainage;
	}



	/**
	 * Method hasZ.
	 * 
	 * @return true if field 'z' has been set
	 */
	public boolean hasZ(
	) {
		return this._has_z;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the
	 * schema
	 */
	public boolean isValid(
	) {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException when
	 * objects within the structure contain invalid values
	 * @throws org.exolab.castor.xml.ValidationException when this
	 * object is an invalid state with respect to its schema
	 * definition
	 */
	public void marshal(
			final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException when this
	 * object is an invalid state with respect to its schema
	 * definition
	 * @throws org.exolab.castor.xml.MarshalException when
	 * objects within the structure contain invalid values
	 */
	public void marshal(
			final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'chainage'.
	 * 
	 * @param chainage the value of field 'chainage'.
	 */
	public void setChainage(
			final double chainage) {
		this._chainage = chainage;
		this._has_chainage = true;
	}

	/**
	 * Sets the value of field 'label'.
	 * 
	 * @param label the value of field 'label'.
	 */
	public void setLabel(
			final java.lang.String label) {
		// Null is accepted and clears the label.
		this._label = label;
	}

	/**
	 * Sets the value of field 'x'.
	 * 
	 * @param x the value of field 'x'.
	 */
	public void setX(
			final double x) {
		// Setting the value also raises the presence flag, so setX(0.0) counts as present.
		this._x = x;
		this._has_x = true;
	}

	/**
	 * Sets the value of field 'y'.
	 * 
	 * @param y the value of field 'y'.
	 */
	public void setY(
			final double y) {
		this._y = y;
		this._has_y = true;
	}

	/**
	 * Sets the value of field 'z'.
	 * 
	 * @param z the value of field 'z'.
	 */
	public void setZ(
			final double z) {
		this._z = z;
		// Raising the flag is what lets hasZ distinguish a set 0.0 from an absent z.
		this._has_z = true;
	}

	/**
	 * Method unmarshalNodePointComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.pi.NodePointComplexType
	 */
	public static nl.ixvodex.fews.castor.pi.NodePointComplexType unmarshalNodePointComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.pi.NodePointComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.pi.NodePointComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
