package nl.ixvodex.fews.castor;

/**
 * Castor binding for the schema type 'ActivityComplexType'.
 */
public class ActivityComplexType implements java.io.Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private boolean _logStartedAsDebug = false;

    /**
     * keeps track of state for field: _logStartedAsDebug
     */
    private boolean _has_logStartedAsDebug;

    /**
     * Each primitive field below is paired with a _has_ flag because a boolean cannot be null. The
     * flag records whether a value was set or read. Until then the field holds its default of
     * false.
     */
    private boolean _logFinishedAsDebug = false;

    /**
     * keeps track of state for field: _logFinishedAsDebug
     */
    private boolean _has_logFinishedAsDebug;

    private PropertiesComplexType _properties;

    private EnabledComplexType _enabled;

    /**
     * No initializer, so this also reads as false until set; hasRunIndependent() tells unset from
     * an explicit false.
     */
    private boolean _runIndependent;

    /**
     * keeps track of state for field: _runIndependent
     */
    private boolean _has_runIndependent;

    private boolean _downloadMissingDataFromArchive;

    /**
     * keeps track of state for field: _downloadMissingDataFromArchive
     */
    private boolean _has_downloadMissingDataFromArchive;

    /**
     * The descriptor marks this field required with minOccurs 1, so validate() fails while it is
     * null.
     */
    private ActivityComplexTypeChoice _activityComplexTypeChoice;

    /**
     * Same type as this class, so a fallback can carry its own fallback to any depth. Null when
     * absent.
     */
    private ActivityComplexType _fallbackActivity;

    private EnsembleComplexType _ensemble;

    /**
     * Optional, unlike the choice field; validation accepts null here.
     */
    private ActivityComplexTypeSequence _activityComplexTypeSequence;

    private java.lang.String _description;

    //----------------/
    //- Constructors -/
    //----------------/

    public ActivityComplexType() {
        super();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method deleteDownloadMissingDataFromArchive
     *
     */
    public void deleteDownloadMissingDataFromArchive() {
        // Clears only the flag and keeps the stored value. Example: after
        // setDownloadMissingDataFromArchive(true) and then this call,
        // hasDownloadMissingDataFromArchive() returns false but
        // getDownloadMissingDataFromArchive() still returns true.
        this._has_downloadMissingDataFromArchive = false;
    }

    /**
     * Method deleteLogFinishedAsDebug
     *
     */
    public void deleteLogFinishedAsDebug() {
        // Flag only; getLogFinishedAsDebug() keeps returning the last value set.
        this._has_logFinishedAsDebug = false;
    }

    /**
     * Method deleteLogStartedAsDebug
     *
     */
    public void deleteLogStartedAsDebug() {
        // Flag only; getLogStartedAsDebug() keeps returning the last value set.
        this._has_logStartedAsDebug = false;
    }

    /**
     * Method deleteRunIndependent
     *
     */
    public void deleteRunIndependent() {
        // Flag only; getRunIndependent() keeps returning the last value set.
        this._has_runIndependent = false;
    }

    /**
     * Returns the value of field 'activityComplexTypeChoice'.
     *
     * @return the value of field 'ActivityComplexTypeChoice'.
     */
    public ActivityComplexTypeChoice getActivityComplexTypeChoice() {
        return this._activityComplexTypeChoice;
    }

    /**
     * Returns the value of field 'activityComplexTypeSequence'.
     *
     * @return the value of field 'ActivityComplexTypeSequence'.
     */
    public ActivityComplexTypeSequence getActivityComplexTypeSequence() {
        return this._activityComplexTypeSequence;
    }

    /**
     * Returns the value of field 'description'.
     *
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription() {
        return this._description;
    }

    /**
     * Returns the value of field 'downloadMissingDataFromArchive'.
     *
     * @return the value of field 'DownloadMissingDataFromArchive'.
     */
    public boolean getDownloadMissingDataFromArchive() {
        // Returns false both when unset and when set to false; check
        // hasDownloadMissingDataFromArchive() to tell them apart.
        return this._downloadMissingDataFromArchive;
    }

    /**
     * Returns the value of field 'enabled'.
     *
     * @return the value of field 'Enabled'.
     */
    public EnabledComplexType getEnabled() {
        return this._enabled;
    }

    /**
     * Returns the value of field 'ensemble'.
     *
     * @return the value of field 'Ensemble'.
     */
    public EnsembleComplexType getEnsemble() {
        return this._ensemble;
    }

    /**
     * Returns the value of field 'fallbackActivity'.
     *
     * @return the value of field 'FallbackActivity'.
     */
    public ActivityComplexType getFallbackActivity() {
        return this._fallbackActivity;
    }

    /**
     * Returns the value of field 'logFinishedAsDebug'.
     *
     * @return the value of field 'LogFinishedAsDebug'.
     */
    public boolean getLogFinishedAsDebug() {
        return this._logFinishedAsDebug;
    }

    /**
     * Returns the value of field 'logStartedAsDebug'.
     *
     * @return the value of field 'LogStartedAsDebug'.
     */
    public boolean getLogStartedAsDebug() {
        return this._logStartedAsDebug;
    }

    /**
     * Returns the value of field 'properties'.
     *
     * @return the value of field 'Properties'.
     */
    public PropertiesComplexType getProperties() {
        return this._properties;
    }

    /**
     * Returns the value of field 'runIndependent'.
     *
     * @return the value of field 'RunIndependent'.
     */
    public boolean getRunIndependent() {
        return this._runIndependent;
    }

    /**
     * Method hasDownloadMissingDataFromArchive
     *
     */
    public boolean hasDownloadMissingDataFromArchive() {
        return this._has_downloadMissingDataFromArchive;
    }

    /**
     * Method hasLogFinishedAsDebug
     *
     */
    public boolean hasLogFinishedAsDebug() {
        return this._has_logFinishedAsDebug;
    }

    /**
     * Method hasLogStartedAsDebug
     *
     */
    public boolean hasLogStartedAsDebug() {
        return this._has_logStartedAsDebug;
    }

    /**
     * Method hasRunIndependent
     *
     */
    public boolean hasRunIndependent() {
        return this._has_runIndependent;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Any validation failure becomes false, and the exception with its message is dropped.
            // Call validate() to learn the reason.
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     *
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Declares ValidationException, so an instance that fails validate() can fail here as
        // well.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'activityComplexTypeChoice'.
     *
     * @param activityComplexTypeChoice the value of field
     * 'activityComplexTypeChoice'.
     */
    public void setActivityComplexTypeChoice(final ActivityComplexTypeChoice activityComplexTypeChoice) {
        this._activityComplexTypeChoice = activityComplexTypeChoice;
    }

    /**
     * Sets the value of field 'activityComplexTypeSequence'.
     *
     * @param activityComplexTypeSequence the value of field
     * 'activityComplexTypeSequence'.
     */
    public void setActivityComplexTypeSequence(final ActivityComplexTypeSequence activityComplexTypeSequence) {
        this._activityComplexTypeSequence = activityComplexTypeSequence;
    }

    /**
     * Sets the value of field 'description'.
     *
     * @param description the value of field 'description'.
     */
    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'downloadMissingDataFromArchive'.
     *
     * @param downloadMissingDataFromArchive the value of field 'downloadMissingDataFromArchive'.
     */
    public void setDownloadMissingDataFromArchive(final boolean downloadMissingDataFromArchive) {
        this._downloadMissingDataFromArchive = downloadMissingDataFromArchive;
        // Setting always marks the field present, even when the value equals the default false.
        this._has_downloadMissingDataFromArchive = true;
    }

    /**
     * Sets the value of field 'enabled'.
     *
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(final EnabledComplexType enabled) {
        this._enabled = enabled;
    }

    /**
     * Sets the value of field 'ensemble'.
     *
     * @param ensemble the value of field 'ensemble'.
     */
    public void setEnsemble(final EnsembleComplexType ensemble) {
        this._ensemble = ensemble;
    }

    /**
     * Sets the value of field 'fallbackActivity'.
     *
     * @param fallbackActivity the value of field 'fallbackActivity'.
     */
    public void setFallbackActivity(final ActivityComplexType fallbackActivity) {
        this._fallbackActivity = fallbackActivity;
    }

    /**
     * Sets the value of field 'logFinishedAsDebug'.
     *
     * @param logFinishedAsDebug the value of field 'logFinishedAsDebug'.
     */
    public void setLogFinishedAsDebug(final boolean logFinishedAsDebug) {
        this._logFinishedAsDebug = logFinishedAsDebug;
        // Marks the field present, so an explicit false is kept apart from an unset value.
        this._has_logFinishedAsDebug = true;
    }

    /**
     * Sets the value of field 'logStartedAsDebug'.
     *
     * @param logStartedAsDebug the value of field 'logStartedAsDebug'.
     */
    public void setLogStartedAsDebug(final boolean logStartedAsDebug) {
        this._logStartedAsDebug = logStartedAsDebug;
        this._has_logStartedAsDebug = true;
    }

    /**
     * Sets the value of field 'properties'.
     *
     * @param properties the value of field 'properties'.
     */
    public void setProperties(final PropertiesComplexType properties) {
        this._properties = properties;
    }

    /**
     * Sets the value of field 'runIndependent'.
     *
     * @param runIndependent the value of field 'runIndependent'.
     */
    public void setRunIndependent(final boolean runIndependent) {
        this._runIndependent = runIndependent;
        // Marks the field present, so an explicit false is kept apart from an unset value.
        this._has_runIndependent = true;
    }

    /**
     * Method unmarshalActivityComplexType
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ActivityComplexType unmarshalActivityComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the target class is passed to the unmarshaller.
        return (nl.ixvodex.fews.castor.ActivityComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ActivityComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created per call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
