/*
 * Stores five strings: a source element and attribute, plus a referenced config, element and
 * attribute. It also holds a boolean refOptional and a choice object, and hands itself to Castor
 * for marshalling, unmarshalling and validation. refOptional has a companion _has_ flag that
 * setRefOptional sets and deleteRefOptional clears, because a primitive cannot show absence.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class ConfigRefComplexType implements java.io.Serializable {
	/**
	 * Held by reference and not checked or copied here; the getter and setter pass the same object
	 * through.
	 */
	private ConfigRefComplexTypeChoice _configRefComplexTypeChoice;


	private java.lang.String _sourceElement;

	private java.lang.String _sourceAttribute;

	private java.lang.String _refConfig;

	private java.lang.String _refElement;

	private java.lang.String _refAttribute;

	private boolean _refOptional;

	/**
	 * Tells whether _refOptional was ever set, since the primitive alone reads false either way.
	 */
	private boolean _has_refOptional;

	/**
	 * Only marks the value as absent; _refOptional keeps whatever was stored last.
	 */
	public void deleteRefOptional() {
		this._has_refOptional = false;
	}

	public java.lang.String getRefAttribute() {
		return this._refAttribute;
	}

	public java.lang.String getRefConfig() {
		return this._refConfig;
	}

	public java.lang.String getRefElement() {
		return this._refElement;
	}

	public boolean getRefOptional() {
		return this._refOptional;
	}

	public java.lang.String getSourceAttribute() {
		return this._sourceAttribute;
	}

	public java.lang.String getSourceElement() {
		return this._sourceElement;
	}

	/**
	 * Check this before relying on getRefOptional, whose false may mean the value was never set.
	 */
	public boolean hasRefOptional() {
		return this._has_refOptional;
	}

	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setRefAttribute(final java.lang.String refAttribute) {
		this._refAttribute = refAttribute;
	}

	public void setRefConfig(final java.lang.String refConfig) {
		this._refConfig = refConfig;
	}

	public void setRefElement(final java.lang.String refElement) {
		this._refElement = refElement;
	}

	/**
	 * Sets the value and marks it present, so an explicit false counts as given.
	 */
	public void setRefOptional(final boolean refOptional) {
		this._refOptional = refOptional;
		this._has_refOptional = true;
	}

	public void setSourceAttribute(final java.lang.String sourceAttribute) {
		this._sourceAttribute = sourceAttribute;
	}

	public void setSourceElement(final java.lang.String sourceElement) {
		this._sourceElement = sourceElement;
	}

	/**
	 * Reads one instance from XML through Castor; the cast assumes the root element maps to this
	 * class.
	 */
	public static nl.ixvodex.fews.castor.ConfigRefComplexType unmarshalConfigRefComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (ConfigRefComplexType) Unmarshaller.unmarshal(ConfigRefComplexType.class, reader);
	}

	/**
	 * A new Castor Validator is created per call and throws ValidationException when the object
	 * fails its checks; isValid turns that into false.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

	/**
	 * Returns the value of field 'configRefComplexTypeChoice'.
	 * 
	 * @return the value of field 'ConfigRefComplexTypeChoice'.
	 */
	public ConfigRefComplexTypeChoice getConfigRefComplexTypeChoice() {
		return this._configRefComplexTypeChoice;
	}

	/**
	 * Sets the value of field 'configRefComplexTypeChoice'.
	 * 
	 * @param configRefComplexTypeChoice the value of field 'configRefComplexTypeChoice'.
	 */
	public void setConfigRefComplexTypeChoice(final ConfigRefComplexTypeChoice configRefComplexTypeChoice) {
		this._configRefComplexTypeChoice = configRefComplexTypeChoice;
	}

}
