package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * An activity, optionally with a fallback activity of the same type.
 */
public class ActivityComplexType implements Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private ActivityComplexTypeChoice _activityComplexTypeChoice;

	/**
	 * A primitive starts as false, which alone cannot tell "set to false" from "never set". The
	 * paired _has_ flag records presence.
	 */
	private boolean _runIndependent;

	/**
	 * keeps track of state for field: _runIndependent
	 */
	private boolean _has_runIndependent;

	/**
	 * description of activity
	 */
	private java.lang.String _description;

	/**
	 * Activity to be used as fallback for this activity.
	 */
	private ActivityComplexType _fallbackActivity;

	private EnabledChoice _enabledChoice;

	private boolean _downloadMissingDataFromArchive;

	/**
	 * keeps track of state for field: _downloadMissingDataFromArchive
	 */
	private boolean _has_downloadMissingDataFromArchive;

	private boolean _downloadMissingStatesFromArchive;

	/**
	 * keeps track of state for field: _downloadMissingStatesFromArchive
	 */
	private boolean _has_downloadMissingStatesFromArchive;

	/**
	 * The explicit false matches the Java default. The has flag still starts false, so the
	 * attribute counts as absent until a setter runs.
	 */
	private boolean _logStartedAsDebug = false;

	/**
	 * keeps track of state for field: _logStartedAsDebug
	 */
	private boolean _has_logStartedAsDebug;

	private boolean _logFinishedAsDebug = false;

	/**
	 * keeps track of state for field: _logFinishedAsDebug
	 */
	private boolean _has_logFinishedAsDebug;

	private ActivityComplexTypeSequence _activityComplexTypeSequence;

	private EnsembleComplexType _ensemble;

	/**
	 * Activity properties.
	 */
	private WorkflowPropertiesComplexType _properties;
	
	/**
	 * Clears only the presence flag. The stored value stays, so getDownloadMissingDataFromArchive
	 * still returns the last value set. Check the has method before trusting the getter. The other
	 * delete methods behave the same way.
	 */
	public void deleteDownloadMissingDataFromArchive() {
		this._has_downloadMissingDataFromArchive = false;
	}

	public void deleteDownloadMissingStatesFromArchive() {
		this._has_downloadMissingStatesFromArchive = false;
	} 
	
	public void deleteLogFinishedAsDebug() {
		this._has_logFinishedAsDebug = false;
	} 
	
	public void deleteLogStartedAsDebug() {
		this._has_logStartedAsDebug = false;
	} 
	
	public void deleteRunIndependent() {
		this._has_runIndependent = false;
	} 
	
	/**
	 * Required by the descriptor (minOccurs 1). While this is null, validate throws and isValid
	 * returns false.
	 */
	public ActivityComplexTypeChoice getActivityComplexTypeChoice(
	) {
		return this._activityComplexTypeChoice;
	} 
	
	public ActivityComplexTypeSequence getActivityComplexTypeSequence(
	) {
		return this._activityComplexTypeSequence;
	} 
	
	public java.lang.String getDescription(
	) {
		return this._description;
	} 
	
	public boolean getDownloadMissingDataFromArchive(
	) {
		return this._downloadMissingDataFromArchive;
	} 
	
	public boolean getDownloadMissingStatesFromArchive(
	) {
		return this._downloadMissingStatesFromArchive;
	} 
	
	public EnabledChoice getEnabledChoice(
	) {
		return this._enabledChoice;
	} 
	
	public EnsembleComplexType getEnsemble(
	) {
		return this._ensemble;
	} 
	/**
	 * Returns the value of field 'fallbackActivity'.
	 * 
	 * @return the value of field 'FallbackActivity'.
	 */
	public ActivityComplexType getFallbackActivity(
	) {
		return this._fallbackActivity;
	} 
	
	public boolean getLogFinishedAsDebug(
	) {
		return this._logFinishedAsDebug;
	} 
	
	public boolean getLogStartedAsDebug(
	) {
		return this._logStartedAsDebug;
	} 
	
	public WorkflowPropertiesComplexType getProperties(
	) {
		return this._properties;
	} 
	
	public boolean getRunIndependent(
	) {
		return this._runIndependent;
	} 
	
	public boolean hasDownloadMissingDataFromArchive(
	) {
		return this._has_downloadMissingDataFromArchive;
	} 
	
	public boolean hasDownloadMissingStatesFromArchive(
	) {
		return this._has_downloadMissingStatesFromArchive;
	} 
	
	public boolean hasLogFinishedAsDebug(
	) {
		return this._has_logFinishedAsDebug;
	} 
	
	public boolean hasLogStartedAsDebug(
	) {
		return this._has_logStartedAsDebug;
	} 
	
	public boolean hasRunIndependent(
	) {
		return this._has_runIndependent;
	} 
	
	/**
	 * Turns a ValidationException into false, so the reason is lost. Call validate directly to see
	 * which rule failed.
	 */
	public boolean isValid(
	) {
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} 
	
	public void marshal(
			final java.io.Writer out)
					throws org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		
		// Declares ValidationException, so marshalling can fail on an invalid object, for example
		// one whose required activity choice is null.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} 
	
	public void marshal(
			final org.xml.sax.ContentHandler handler)
					throws java.io.IOException,
					org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} 
	
	/**
	 * Sets the value of field 'activityComplexTypeChoice'.
	 * 
	 * @param activityComplexTypeChoice the value of field
	 * 'activityComplexTypeChoice'.
	 */
	public void setActivityComplexTypeChoice(
			final ActivityComplexTypeChoice activityComplexTypeChoice) {
		
		this._activityComplexTypeChoice = activityComplexTypeChoice;
	} 
	
	public void setActivityComplexTypeSequence(
			final ActivityComplexTypeSequence activityComplexTypeSequence) {
		
		this._activityComplexTypeSequence = activityComplexTypeSequence;
	} 
	
	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(
			final java.lang.String description) {
		
		this._description = description;
	} 
	
	/**
	 * Sets the value of field 'downloadMissingDataFromArchive'.
	 * 
	 * @param downloadMissingDataFromArchive the value of field
	 * 'downloadMissingDataFromArchive'.
	 */
	public void setDownloadMissingDataFromArchive(
			final boolean downloadMissingDataFromArchive) {
		
		// Setting always marks the field present, even for false. An explicit false is then
		// distinguishable from an unset field. The other boolean setters follow the same rule.
		this._downloadMissingDataFromArchive = downloadMissingDataFromArchive;
		this._has_downloadMissingDataFromArchive = true;
	} 
	
	/**
	 * Sets the value of field 'downloadMissingStatesFromArchive'.
	 * 
	 * @param downloadMissingStatesFromArchive the value of field
	 * 'downloadMissingStatesFromArchive'.
	 */
	public void setDownloadMissingStatesFromArchive(
			final boolean downloadMissingStatesFromArchive) {
		
		this._downloadMissingStatesFromArchive = downloadMissingStatesFromArchive;
		this._has_downloadMissingStatesFromArchive = true;
	} 
	
	/**
	 * Sets the value of field 'enabledChoice'.
	 * 
	 * @param enabledChoice the value of field 'enabledChoice'.
	 */
	public void setEnabledChoice(
			final EnabledChoice enabledChoice) {
		
		this._enabledChoice = enabledChoice;
	} 
	
	/**
	 * Sets the value of field 'ensemble'.
	 * 
	 * @param ensemble the value of field 'ensemble'.
	 */
	public void setEnsemble(
			final EnsembleComplexType ensemble) {
		
		this._ensemble = ensemble;
	} 
	
	/**
	 * The fallback is of this same type and may carry its own fallback, forming a chain. Passing
	 * null removes it.
	 */
	public void setFallbackActivity(
			final ActivityComplexType fallbackActivity) {
		
		this._fallbackActivity = fallbackActivity;
	} 
	
	/**
	 * Sets the value of field 'logFinishedAsDebug'.
	 * 
	 * @param logFinishedAsDebug the value of field
	 * 'logFinishedAsDebug'.
	 */
	public void setLogFinishedAsDebug(
			final boolean logFinishedAsDebug) {
		
		this._logFinishedAsDebug = logFinishedAsDebug;
		this._has_logFinishedAsDebug = true;
	} 
	
	/**
	 * Sets the value of field 'logStartedAsDebug'.
	 * 
	 * @param logStartedAsDebug the value of field
	 * 'logStartedAsDebug'.
	 */
	public void setLogStartedAsDebug(
			final boolean logStartedAsDebug) {
		
		this._logStartedAsDebug = logStartedAsDebug;
		this._has_logStartedAsDebug = true;
	} 
	
	public void setProperties(
			final WorkflowPropertiesComplexType properties) {
		
		this._properties = properties;
	} 
	
	/**
	 * Sets the value of field 'runIndependent'.
	 * 
	 * @param runIndependent the value of field 'runIndependent'.
	 */
	public void setRunIndependent(
			final boolean runIndependent) {
		
		this._runIndependent = runIndependent;
		this._has_runIndependent = true;
	} 
	
	/**
	 * @return the unmarshaled object
	 */
	public static nl.ixvodex.fews.castor.ActivityComplexType unmarshalActivityComplexType(
			final java.io.Reader reader)
					throws org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		
		// Castor builds the object from the class passed in, so the cast matches that class.
		return (nl.ixvodex.fews.castor.ActivityComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ActivityComplexType.class, reader);
	} 
	
	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		
		// A fresh Validator on every call. It checks this object against its descriptor, including
		// the required activity choice.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} 
}
