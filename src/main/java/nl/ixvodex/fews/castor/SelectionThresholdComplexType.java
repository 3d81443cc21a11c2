/*
 * Holds a float threshold limit and a boolean select-above-limit flag, and lets Castor marshal,
 * unmarshal and validate them as XML. Each value has a companion presence flag that only its
 * setter raises. Callers can therefore tell an unset 0.0 or false apart from a value that was set
 * explicitly.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SelectionThresholdComplexType implements Serializable {

	private float _thresholdLimit;
	// Raised only by setThresholdLimit and never lowered in this class, so hasThresholdLimit stays
	// true once any value has been set.
	private boolean _has_thresholdLimit;
	private boolean _selectAboveLimit;
	// Plays the same role for selectAboveLimit; a false getter result means nothing unless this
	// flag is true.
	private boolean _has_selectAboveLimit;

	public boolean getSelectAboveLimit(){
		return this._selectAboveLimit;
	}

	public float getThresholdLimit(){
		return this._thresholdLimit;
	}

	public boolean hasSelectAboveLimit(){
		return this._has_selectAboveLimit;
	}

	public boolean hasThresholdLimit(){
		return this._has_thresholdLimit;
	}

	public boolean isValid() {
	// Only a ValidationException is turned into false; any other exception thrown by validate
	// reaches the caller.
	try {
		this.validate();
	} catch (org.exolab.castor.xml.ValidationException vex) {
		return false;
	}
		return true;
	}

	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setSelectAboveLimit(final boolean selectAboveLimit){
		this._selectAboveLimit = selectAboveLimit;
		this._has_selectAboveLimit = true;
	}

	public void setThresholdLimit(final float thresholdLimit){
		this._thresholdLimit = thresholdLimit;
		this._has_thresholdLimit = true;
	}

	public static nl.ixvodex.fews.castor.SelectionThresholdComplexType unmarshalSelectionThresholdComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.SelectionThresholdComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SelectionThresholdComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
