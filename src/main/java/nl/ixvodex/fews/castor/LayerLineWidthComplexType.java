/*
 * Holds a layer line width setting that Castor reads from or writes to XML: a scale string plus
 * two optional doubles, value and maxScale. A double cannot be null, so each has a boolean flag
 * that setValue or setMaxScale raise and deleteValue or deleteMaxScale lower; callers check
 * hasValue or hasMaxScale before trusting the getters. Marshalling, unmarshalling and validation
 * go through Castor's Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class LayerLineWidthComplexType implements Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _scale
	 */
	private java.lang.String _scale;

	/**
	 * Field _value
	 */
	private double _value;

	/**
	 * keeps track of state for field: _value
	 */
	private boolean _has_value;

	/**
	 * Field _maxScale
	 */
	private double _maxScale;

	/**
	 * keeps track of state for field: _maxScale
	 */
	private boolean _has_maxScale;

	public void deleteMaxScale() {
		// Only the flag is cleared; after setMaxScale(2.5) then deleteMaxScale, getMaxScale still
		// returns 2.5.
		this._has_maxScale = false;
	} // -- void deleteMaxScale()

	public void deleteValue() {
		this._has_value = false;
	} // -- void deleteValue()

	public double getMaxScale() {
		// On a new instance this returns 0.0 while hasMaxScale is false.
		return this._maxScale;
	} // -- double getMaxScale()

	public java.lang.String getScale() {
		return this._scale;
	} // -- java.lang.String getScale()

	public double getValue() {
		return this._value;
	} // -- double getValue()

	public boolean hasMaxScale() {
		return this._has_maxScale;
	} // -- boolean hasMaxScale()

	public boolean hasValue() {
		return this._has_value;
	} // -- boolean hasValue()

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// ValidationException becomes false; other exceptions still propagate.
			return false;
		}
		return true;
	} // -- boolean isValid()

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	public void setMaxScale(double maxScale) {
		this._maxScale = maxScale;
		// The flag is raised with the value so that an explicit 0.0 counts as present.
		this._has_maxScale = true;
	} // -- void setMaxScale(double)

	public void setScale(java.lang.String scale) {
		this._scale = scale;
	} // -- void setScale(java.lang.String)

	public void setValue(double value) {
		this._value = value;
		// As with maxScale, the flag is what tells an explicit 0.0 apart from no value.
		this._has_value = true;
	} // -- void setValue(double)

	public static nl.ixvodex.fews.castor.LayerLineWidthComplexType unmarshalLayerLineWidthComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor parses the reader's XML into a new instance, setting the presence flags through
		// the setters for values it finds.
		return (nl.ixvodex.fews.castor.LayerLineWidthComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.LayerLineWidthComplexType.class, reader);
	} // -- nl.ixvodex.fews.castor.LayerLineWidthComplexType unmarshalLayerLineWidthComplexType(java.io.Reader)

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} // -- void validate()
}
