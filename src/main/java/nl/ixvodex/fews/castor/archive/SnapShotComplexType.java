package nl.ixvodex.fews.castor.archive;

/**
 * Class SnapShotComplexType: one archived snapshot database (written as the snapShot element of snapShotMetaData, cloned from ConfigComplexType without the revision id).
 */
public class SnapShotComplexType implements
        java.io.Serializable {
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String _relativeFilePath;

    /**
     * Validation limits this to 1 to 64 characters.
     */
    private java.lang.String _areaId;

    /**
     * Required by the descriptor, so validation fails while this is null.
     */
    private DateTimeComplexType _creationTime;

    /**
     * The group's fields are written inline within this element, not as a child element of their
     * own.
     */
    private SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'areaId'.
     * 
     * @return the value of field 'AreaId'.
     */
    public java.lang.String getAreaId() {
        // Null until set or read. The descriptor requires it, so validate() fails while it stays
        // null.
        return this._areaId;
    }

    /**
     * Returns the value of field 'creationTime'.
     * 
     * @return the value of field 'CreationTime'.
     */
    public DateTimeComplexType getCreationTime() {
        return this._creationTime;
    }

    /**
     * Returns the value of field 'relativeFilePath'.
     * 
     * @return the value of field 'RelativeFilePath'.
     */
    public java.lang.String getRelativeFilePath() {
        // relativeFilePath must have at least one character and has no upper limit.
        return this._relativeFilePath;
    }

    /**
     * Returns the value of field
     * 'sharedGeneralSettingsGroup'.
     * 
     * @return the value of field 'SharedGeneralSettingsGroup'.
     */
    public SharedGeneralSettingsGroup getSharedGeneralSettingsGroup() {
        return this._sharedGeneralSettingsGroup;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException becomes false; other exceptions from validation propagate.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'areaId'.
     * 
     * @param areaId the value of field 'areaId'.
     */
    public void setAreaId(final java.lang.String areaId) {
        this._areaId = areaId;
    }

    /**
     * Sets the value of field 'creationTime'.
     * 
     * @param creationTime the value of field 'creationTime'.
     */
    public void setCreationTime(final DateTimeComplexType creationTime) {
        this._creationTime = creationTime;
    }

    /**
     * Sets the value of field 'relativeFilePath'.
     * 
     * @param relativeFilePath the value of field 'relativeFilePath'
     */
    public void setRelativeFilePath(
            final java.lang.String relativeFilePath) {
        // Setters check nothing. An empty path is accepted here and rejected only later by validation.
        this._relativeFilePath = relativeFilePath;
    }

    /**
     * Sets the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @param sharedGeneralSettingsGroup the value of field
     *            'sharedGeneralSettingsGroup'.
     */
    public void setSharedGeneralSettingsGroup(
            final SharedGeneralSettingsGroup sharedGeneralSettingsGroup) {
        this._sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
    }

    /**
     * Method unmarshalSnapShotComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.archive.SnapShotComplexType
     */
    public static SnapShotComplexType unmarshalSnapShotComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Passing the class makes the unmarshaller build this type, so the cast matches.
        return (SnapShotComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(SnapShotComplexType.class,
                reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created per call, so nothing carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
