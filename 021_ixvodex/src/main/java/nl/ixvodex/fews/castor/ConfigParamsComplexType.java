/*
 * Carries two editor names, a primary-validation switch and an analysis match limit as a
 * Castor-bound bean, with marshal, unmarshal and validate delegating to Castor. The int field and
 * the boolean field each have a _has_ flag that their setter raises. A primitive field cannot show
 * by itself whether a value was ever given.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class ConfigParamsComplexType implements java.io.Serializable {

	private String _defaultXmlEditor;

	private String _defaultHtmlEditor;

	private boolean _directPrimaryValidation;

	/**
	 * Only setDirectPrimaryValidation sets this flag, and no method in this class clears it again.
	 */
	private boolean _has_directPrimaryValidation;

	private int _analysisMatchLimit;

	/**
	 * Stays false until setAnalysisMatchLimit runs. This lets a limit of 0 be told apart from an
	 * absent one through hasAnalysisMatchLimit.
	 */
	private boolean _has_analysisMatchLimit;

	public int getAnalysisMatchLimit() {
		return this._analysisMatchLimit;
	}

	public String getDefaultHtmlEditor() {
		return this._defaultHtmlEditor;
	}

	public String getDefaultXmlEditor() {
		return this._defaultXmlEditor;
	}

	public boolean getDirectPrimaryValidation() {
		return this._directPrimaryValidation;
	}

	public boolean hasAnalysisMatchLimit() {
		return this._has_analysisMatchLimit;
	}

	public boolean hasDirectPrimaryValidation() {
		return this._has_directPrimaryValidation;
	}

	/**
	 * Only a ValidationException maps to false; other exceptions propagate to the caller.
	 */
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

	/**
	 * Setting any value, including 0 or a negative number, marks the limit as present.
	 */
	public void setAnalysisMatchLimit(final int analysisMatchLimit) {
		this._analysisMatchLimit = analysisMatchLimit;
		this._has_analysisMatchLimit = true;
	}

	public void setDefaultHtmlEditor(final String defaultHtmlEditor) {
		this._defaultHtmlEditor = defaultHtmlEditor;
	}

	public void setDefaultXmlEditor(final String defaultXmlEditor) {
		this._defaultXmlEditor = defaultXmlEditor;
	}

	public void setDirectPrimaryValidation(final boolean directPrimaryValidation) {
		this._directPrimaryValidation = directPrimaryValidation;
		this._has_directPrimaryValidation = true;
	}

	/**
	 * Reads one instance from XML through Castor; the cast assumes the root element maps to this
	 * class.
	 */
	public static nl.ixvodex.fews.castor.ConfigParamsComplexType unmarshalConfigParamsComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (ConfigParamsComplexType) Unmarshaller.unmarshal(ConfigParamsComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
