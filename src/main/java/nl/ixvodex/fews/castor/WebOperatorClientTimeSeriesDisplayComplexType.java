package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class WebOperatorClientTimeSeriesDisplayComplexType.
 * 
 */
public class WebOperatorClientTimeSeriesDisplayComplexType implements
		java.io.Serializable {

	/**
	 * user should be able to enable/disable this option, default it is OFF
	 * 
	 */
	private boolean _enabled = false;

	/**
	 * keeps track of state for field: _enabled
	 */
	private boolean _has_enabled;

	/**
	 * the title of the button on the main panel
	 * 
	 */
	private java.lang.String _title = "Time Series Display";

	/**
	 * required permission to show the viewer, i.e. user must have this
	 * permission
	 * 
	 */
	private java.lang.String _viewPermission;

	/**
	 * Sets the same title as the field initializer. _has_enabled stays false, so enabled counts as
	 * unset until setEnabled is called.
	 */
	public WebOperatorClientTimeSeriesDisplayComplexType() {
		super();
		this.setTitle("Time Series Display");
	}

	/**
	 * Method deleteEnabled.
	 */
	public void deleteEnabled() {
		// Clears only the presence flag. _enabled keeps whatever value was last set.
		this._has_enabled = false;
	}

	/**
	 * Returns the value of field 'enabled'. The field 'enabled' has the
	 * following description: user should be able to enable/disable this option,
	 * default it is OFF
	 * 
	 * @return the value of field 'Enabled'.
	 */
	public boolean getEnabled() {
		// Defaults to false. hasEnabled tells whether this value was explicitly given.
		return this._enabled;
	}

	/**
	 * Returns the value of field 'title'. The field 'title' has the following
	 * description: the title of the button on the main panel
	 * 
	 * @return the value of field 'Title'.
	 */
	public java.lang.String getTitle() {
		return this._title;
	}

	/**
	 * Returns the value of field 'viewPermission'. The field 'viewPermission'
	 * has the following description: required permission to show the viewer,
	 * i.e. user must have this permission
	 * 
	 * @return the value of field 'ViewPermission'.
	 */
	public java.lang.String getViewPermission() {
		return this._viewPermission;
	}

	/**
	 * Method hasEnabled.
	 * 
	 * @return true if at least one Enabled has been added
	 */
	public boolean hasEnabled() {
		return this._has_enabled;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			this.validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// The ValidationException is discarded, so callers see only true or false.
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'enabled'. The field 'enabled' has the following
	 * description: user should be able to enable/disable this option, default
	 * it is OFF
	 * 
	 * @param enabled
	 *            the value of field 'enabled'.
	 */
	public void setEnabled(final boolean enabled) {

		this._enabled = enabled;
		// Records that enabled was explicitly given, including an explicit false that matches the
		// default.
		this._has_enabled = true;
	}

	/**
	 * Sets the value of field 'title'. The field 'title' has the following
	 * description: the title of the button on the main panel
	 * 
	 * @param title
	 *            the value of field 'title'.
	 */
	public void setTitle(final java.lang.String title) {

		// The title has no presence flag. Any value, including null, is stored as given.
		this._title = title;
	}

	/**
	 * Sets the value of field 'viewPermission'. The field 'viewPermission' has
	 * the following description: required permission to show the viewer, i.e.
	 * user must have this permission
	 * 
	 * @param viewPermission
	 *            the value of field 'viewPermission'.
	 */
	public void setViewPermission(final java.lang.String viewPermission) {

		// Stays null until set, since no default is declared.
		this._viewPermission = viewPermission;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public static nl.ixvodex.fews.castor.WebOperatorClientTimeSeriesDisplayComplexType unmarshalWebOperatorClientTimeSeriesDisplayComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		// The cast holds because the unmarshaller is asked for this exact class.
		return (nl.ixvodex.fews.castor.WebOperatorClientTimeSeriesDisplayComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.WebOperatorClientTimeSeriesDisplayComplexType.class,
						reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {

		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
