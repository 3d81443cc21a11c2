package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * ProfileID. File synchProfiles.xml, where a synchProfile can be defined, can
 * be overruled by synchProfile.xml file under GetSynchroniseData or
 * ImportSynchroniseData to really determine the profile used.
 */
public class SynchProfileComplexType implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * The id of this synchronise profile. It must be unique within all profiles
	 * used on the same PI / Client.
	 * 
	 */
	private java.lang.String _id;

	/**
	 * Optional description of this profile
	 * 
	 */
	private java.lang.String _description;

	/**
	 * General switch to set on/off complete composite profile: Incoming calls
	 * will only work for this profile if this switch is true; this is checked
	 * on PI as well as Client.
	 */
	private boolean _autoconnect = true;

	/**
	 * keeps track of state for field: _autoconnect
	 */
	private boolean _has_autoconnect;

	/**
	 * If customizable is set to true, any synchProfile.xml in GetSynchronise
	 * data call may be used to create a CompositeSynchProfile for this
	 * customSynchProfile.
	 * 
	 */
	private boolean _customizable;

	/**
	 * keeps track of state for field: _customizable
	 */
	private boolean _has_customizable;

	/**
	 * Holds null until set; the null reference marks it absent, which is why it has no presence
	 * flag.
	 */
	private TimeSpanComplexType _maxSynchPeriod;

	/**
	 * Null until set, like _maxSynchPeriod.
	 */
	private SynchActivitiesComplexType _activities;

	// -----------/
	// - Methods -/
	// -----------/

	public void deleteCustomizable() {
		// Only the presence flag is cleared. _customizable keeps its last value, so
		// getCustomizable still returns it afterwards.
		this._has_customizable = false;
	}

	/**
	 * Returns the value of field 'activities'.
	 * 
	 * @return the value of field 'activities'.
	 */
	public SynchActivitiesComplexType getActivities() {
		return this._activities;
	}

	/**
	 * Returns the value of field 'autoconnect'. The field 'autoconnect' has the
	 * following description: General switch to set on/off complete composite
	 * profile: Incoming calls will only work for this profile if this switch is
	 * true; this is checked on PI as well as Client.
	 * 
	 * @return the value of field 'autoconnect'.
	 */
	public boolean getAutoconnect() {
		// Returns true when the value was never set, because the field starts at true. Use
		// hasAutoconnect to tell an explicit true from the default.
		return this._autoconnect;
	}

	/**
	 * Returns the value of field 'customizable'. The field 'customizable' has
	 * the following description: If customizable is set to true, any
	 * synchProfile.xml in GetSynchronise data call may be used to create a
	 * CompositeSynchProfile for this customSynchProfile.
	 * 
	 * @return the value of field 'customizable'.
	 */
	public boolean getCustomizable() {
		// Returns false when never set, the default for a boolean field. Use hasCustomizable to
		// tell an explicit false from an absent one.
		return this._customizable;
	}

	/**
	 * Returns the value of field 'description'. The field 'description' has the
	 * following description: Optional description of this profile
	 * 
	 * @return the value of field 'description'.
	 */
	public java.lang.String getDescription() {
		return this._description;
	}

	/**
	 * Returns the value of field 'id'. The field 'id' has the following
	 * description: The id of this synchronise profile. It must be unique within
	 * all profiles used on the same PI / Client.
	 * 
	 * @return the value of field 'id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field 'maxSynchPeriod'.
	 * 
	 * @return the value of field 'maxSynchPeriod'.
	 */
	public TimeSpanComplexType getMaxSynchPeriod() {
		return this._maxSynchPeriod;
	}

	/**
	 * Method hasAutoconnect.
	 * 
	 * @return true if at least one Autoconnect has been added
	 */
	public boolean hasAutoconnect() {
		return this._has_autoconnect;
	}

	/**
	 * Method hasCustomizable.
	 * 
	 * @return true if at least one Customizable has been added
	 */
	public boolean hasCustomizable() {
		return this._has_customizable;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// A failed validation becomes false here. Runtime exceptions from the validator still
		// propagate.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Declares ValidationException, so an invalid object can stop marshalling before it is
		// written.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'activities'.
	 * 
	 * @param activities
	 *            the value of field 'activities'.
	 */
	public void setActivities(SynchActivitiesComplexType activities) {
		this._activities = activities;
	}

	/**
	 * Sets the value of field 'autoconnect'. The field 'autoconnect' has the
	 * following description: General switch to set on/off complete composite
	 * profile: Incoming calls will only work for this profile if this switch is
	 * true; this is checked on PI as well as Client.
	 * 
	 * @param autoconnect
	 *            the value of field 'autoconnect'.
	 */
	public void setAutoconnect(boolean autoconnect) {
		// The flag is set even when the value passed equals the default, so explicitly setting
		// true is still recorded.
		this._autoconnect = autoconnect;
		this._has_autoconnect = true;
	}

	/**
	 * Sets the value of field 'customizable'. The field 'customizable' has the
	 * following description: If customizable is set to true, any
	 * synchProfile.xml in GetSynchronise data call may be used to create a
	 * CompositeSynchProfile for this customSynchProfile.
	 * 
	 * @param customizable
	 *            the value of field 'customizable'.
	 */
	public void setCustomizable(boolean customizable) {
		// Setting false still marks the field present, which differs from never setting it.
		this._customizable = customizable;
		this._has_customizable = true;
	}

	/**
	 * Sets the value of field 'description'. The field 'description' has the
	 * following description: Optional description of this profile
	 * 
	 * @param description
	 *            the value of field 'description'.
	 */
	public void setDescription(java.lang.String description) {
		this._description = description;
	}

	/**
	 * Sets the value of field 'id'. The field 'id' has the following
	 * description: The id of this synchronise profile. It must be unique within
	 * all profiles used on the same PI / Client.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(java.lang.String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'maxSynchPeriod'.
	 * 
	 * @param maxSynchPeriod
	 *            the value of field 'maxSynchPeriod'.
	 */
	public void setMaxSynchPeriod(TimeSpanComplexType maxSynchPeriod) {
		this._maxSynchPeriod = maxSynchPeriod;
	}

	public static nl.ixvodex.fews.castor.SynchProfileComplexType unmarshalSynchProfileComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because the target class is passed to the unmarshaller. Malformed or
		// non-matching XML surfaces as MarshalException or ValidationException.
		return (nl.ixvodex.fews.castor.SynchProfileComplexType) Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.SynchProfileComplexType.class,
						reader);
	}

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on every call, so calls keep no state between them.
		Validator validator = new Validator();
		validator.validate(this);
	}
}
