package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class WebOperatorClientTopologyDisplayComplexType.
 * 
 */
public class WebOperatorClientTopologyDisplayComplexType implements
		java.io.Serializable {

	/**
	 * user should be able to enable/disable this option, default it is ON
	 * 
	 */
	private boolean _enabled = true;

	/**
	 * keeps track of state for field: _enabled
	 */
	private boolean _has_enabled;

	/**
	 * the title of the button on the main panel
	 * 
	 */
	private java.lang.String _title = "Spatial Display";

	/**
	 * required permission to show the viewer, i.e. user must have this
	 * permission
	 * 
	 */
	private java.lang.String _viewPermission;

	/**
	 * Display leaf nodes in a form. When clicking on a leaf node an overview of
	 * the time series are shown.
	 * 
	 * 
	 * 
	 * Field showLeafNodesAsButtons
	 */
	private boolean _showLeafNodesAsButtons = false;

	/**
	 * keeps track of state for field: _showLeafNodesAsButtons
	 */
	private boolean _has_showLeafNodesAsButtons;

	/**
	 * Sets the same title as the field initializer. Both presence flags stay false, so enabled and
	 * showLeafNodesAsButtons count as unset.
	 */
	public WebOperatorClientTopologyDisplayComplexType() {
		super();
		this.setTitle("Spatial Display");
	}

	/**
	 * Method deleteEnabled.
	 */
	public void deleteEnabled() {
		// Clears only the presence flag. _enabled keeps its value, so getEnabled can still return
		// true.
		this._has_enabled = false;
	}

	/**
	 * Method deleteShowLeafNodesAsButtons.
	 */
	public void deleteShowLeafNodesAsButtons() {
		// Clears only the presence flag. The stored boolean is left as it was.
		this._has_showLeafNodesAsButtons = false;
	}

	/**
	 * Returns the value of field 'enabled'. The field 'enabled' has the
	 * following description: user should be able to enable/disable this option,
	 * default it is ON
	 * 
	 * @return the value of field 'Enabled'.
	 */
	public boolean getEnabled() {
		// Unlike the data viewer and time series display, this defaults to true. hasEnabled tells
		// whether the value was explicitly given.
		return this._enabled;
	}

	/**
	 * Returns the value of field 'showLeafNodesAsButtons'. The field
	 * 'showLeafNodesAsButtons' has the following description: Display leaf
	 * nodes in a form. When clicking on a leaf node an overview of the time
	 * series are shown.
	 * 
	 * 
	 * 
	 * @return the value of field 'ShowLeafNodesAsButtons'.
	 */
	public boolean getShowLeafNodesAsButtons() {
		// Defaults to false. hasShowLeafNodesAsButtons tells an unset value from an explicit
		// false.
		return this._showLeafNodesAsButtons;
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
	 * Method hasShowLeafNodesAsButtons.
	 * 
	 * @return true if at least one ShowLeafNodesAsButtons has been added
	 */
	public boolean hasShowLeafNodesAsButtons() {
		return this._has_showLeafNodesAsButtons;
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
			// The ValidationException is swallowed, so the reason for failure is lost.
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
	 * it is ON
	 * 
	 * @param enabled
	 *            the value of field 'enabled'.
	 */
	public void setEnabled(final boolean enabled) {

		this._enabled = enabled;
		// Marks enabled as explicitly given, even when set to its default of true.
		this._has_enabled = true;
	}

	/**
	 * Sets the value of field 'showLeafNodesAsButtons'. The field
	 * 'showLeafNodesAsButtons' has the following description: Display leaf
	 * nodes in a form. When clicking on a leaf node an overview of the time
	 * series are shown.
	 * 
	 * 
	 * 
	 * @param showLeafNodesAsButtons
	 *            the value of field 'showLeafNodesAsButtons'.
	 */
	public void setShowLeafNodesAsButtons(final boolean showLeafNodesAsButtons) {

		this._showLeafNodesAsButtons = showLeafNodesAsButtons;
		// Marks the value as explicitly given, including an explicit false.
		this._has_showLeafNodesAsButtons = true;
	}

	/**
	 * Sets the value of field 'title'. The field 'title' has the following
	 * description: the title of the button on the main panel
	 * 
	 * @param title
	 *            the value of field 'title'.
	 */
	public void setTitle(final java.lang.String title) {

		// No presence flag for the title. null is accepted as given.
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
	public static nl.ixvodex.fews.castor.WebOperatorClientTopologyDisplayComplexType unmarshalWebOperatorClientTopologyDisplayComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		// The cast holds because the unmarshaller is asked for this exact class.
		return (nl.ixvodex.fews.castor.WebOperatorClientTopologyDisplayComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.WebOperatorClientTopologyDisplayComplexType.class,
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
