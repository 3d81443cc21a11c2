package nl.ixvodex.fews.castor;

/**
 * Configuration options for the ConfigUpdate Script
 *         
 */
public class ConfigUpdateScriptConfigComplexType
implements java.io.Serializable {


      //--------------------------/
     //           Fields         /
    //--------------------------/

    private java.lang.String _scriptDirectory;

    /**
     * The directory fields stay null until a setter or unmarshalling fills them. This class never
     * checks that they are non-empty.
     */
    private java.lang.String _failedDirectory;

    private java.lang.String _backupDirectory;

    /**
     * The literal is the float nearest 0.1, about 0.100000001. It is returned even when no value
     * was ever set, so use hasVersionIncrement to tell an explicit value from this default.
     */
    private float _versionIncrement = 0.10000000000000001F;

    /**
     * keeps track of state for field: _versionIncrement
     */
    private boolean _has_versionIncrement;

    /**
     * Null until set, so callers have to check before use.
     */
    private nl.ixvodex.fews.castor.ImportMapLayerFilesSettingsComplexType _importMapLayerFilesSettings;


      //----------------/
     //- Constructors -/
    //----------------/
    public ConfigUpdateScriptConfigComplexType() {
        // Only the field initialisers apply, and there is no list to create.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /** 
     * Returns the value of field 'backupDirectory'.
     * 
     * @return the value of field 'BackupDirectory'.
     */
    public java.lang.String getBackupDirectory(
    ) {
        return this._backupDirectory;
    }

    /** 
     * Returns the value of field 'failedDirectory'.
     * 
     * @return the value of field 'FailedDirectory'.
     */
    public java.lang.String getFailedDirectory(
    ) {
        return this._failedDirectory;
    }

    /** 
     * Returns the value of field 'importMapLayerFilesSettings'.
     * 
     * @return the value of field 'ImportMapLayerFilesSettings'.
     */
    public nl.ixvodex.fews.castor.ImportMapLayerFilesSettingsComplexType getImportMapLayerFilesSettings(
    ) {
        return this._importMapLayerFilesSettings;
    }

    /** 
     * Returns the value of field 'scriptDirectory'.
     * 
     * @return the value of field 'ScriptDirectory'.
     */
    public java.lang.String getScriptDirectory(
    ) {
        return this._scriptDirectory;
    }

    /** 
     * Returns the value of field 'versionIncrement'.
     * 
     * @return the value of field 'VersionIncrement'.
     */
    public float getVersionIncrement(
    ) {
        // A fresh instance returns 0.1 here while hasVersionIncrement is still false.
        return this._versionIncrement;
    }

    /** 
     * Method hasVersionIncrement.
     * 
     * @return true if at least one VersionIncrement has been added
     */
    public boolean hasVersionIncrement(
    ) {
        // Tells whether setVersionIncrement was ever called, not whether the value differs from
        // 0.1. Nothing in this class resets the flag.
        return this._has_versionIncrement;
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
            // Only ValidationException becomes false. Any other exception from validation still
            // reaches the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /** 
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /** 
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /** 
     * Sets the value of field 'backupDirectory'.
     * 
     * @param backupDirectory the value of field 'backupDirectory'.
     */
    public void setBackupDirectory(
            java.lang.String backupDirectory) {
        this._backupDirectory = backupDirectory;
    }

    /** 
     * Sets the value of field 'failedDirectory'.
     * 
     * @param failedDirectory the value of field 'failedDirectory'.
     */
    public void setFailedDirectory(
            java.lang.String failedDirectory) {
        this._failedDirectory = failedDirectory;
    }

    /** 
     * Sets the value of field 'importMapLayerFilesSettings'.
     * 
     * @param importMapLayerFilesSettings the value of field
     * 'importMapLayerFilesSettings'.
     */
    public void setImportMapLayerFilesSettings(
            nl.ixvodex.fews.castor.ImportMapLayerFilesSettingsComplexType importMapLayerFilesSettings) {
        this._importMapLayerFilesSettings = importMapLayerFilesSettings;
    }

    /** 
     * Sets the value of field 'scriptDirectory'.
     * 
     * @param scriptDirectory the value of field 'scriptDirectory'.
     */
    public void setScriptDirectory(
            java.lang.String scriptDirectory) {
        this._scriptDirectory = scriptDirectory;
    }

    /** 
     * Sets the value of field 'versionIncrement'.
     * 
     * @param versionIncrement the value of field 'versionIncrement'
     */
    public void setVersionIncrement(
            float versionIncrement) {
        this._versionIncrement = versionIncrement;
        // The flag is raised together with the value, so an explicit 0.1 still counts as given.
        this._has_versionIncrement = true;
    }

    /** 
     * Method unmarshalConfigUpdateScriptConfigComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ConfigUpdateScriptConfigComplexType
     */
    public static nl.ixvodex.fews.castor.ConfigUpdateScriptConfigComplexType unmarshalConfigUpdateScriptConfigComplexType(
            java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Passing the class tells Castor which type to build, so the cast matches what it returns.
        return (nl.ixvodex.fews.castor.ConfigUpdateScriptConfigComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConfigUpdateScriptConfigComplexType.class, reader);
    }

    /** 
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Creates a new Validator on each call and checks this object against the rules Castor
        // holds for this class.
        validator.validate(this);
    }

}
