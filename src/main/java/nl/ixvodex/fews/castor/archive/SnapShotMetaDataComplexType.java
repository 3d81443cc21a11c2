package nl.ixvodex.fews.castor.archive;

/**
 * Class SnapShotMetaDataComplexType.
 */
public class SnapShotMetaDataComplexType implements
        java.io.Serializable {
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private SnapShotComplexType _snapShot;

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'config'.
     * 
     * @return the value of field 'Config'.
     */
    public SnapShotComplexType getSnapShot() {
        // This type wraps a single SnapShotComplexType. Returns null until a config is set or read.
        return this._snapShot;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException becomes false; any other exception raised while validating
        // reaches the caller.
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
        // The declared ValidationException signals that this object does not satisfy the schema.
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
     * Sets the value of field 'config'.
     * 
     * @param config the value of field 'config'.
     */
    public void setSnapShot(final SnapShotComplexType config) {
        // Stores the reference as given, without a copy, so changes to the passed
        // SnapShotComplexType show up when this object is marshalled.
        this._snapShot = config;
    }

    /**
     * Method unmarshalSnapShotMetaDataComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.archive.SnapShotMetaDataComplexType
     */
    public static SnapShotMetaDataComplexType unmarshalSnapShotMetaDataComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Passing the class makes the unmarshaller build this type, so the cast matches.
        return (SnapShotMetaDataComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(SnapShotMetaDataComplexType.class,
                reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created per call, so no state carries between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
