package nl.ixvodex.fews.castor;

/**
 * Class SsdServiceComplexType.
 */
@SuppressWarnings("all")
public class SsdServiceComplexType implements java.io.Serializable {

    /**
     * The field is null until set. The instance stores the object handed to it, not a copy.
     */
    private nl.ixvodex.fews.castor.AllowedDisplayGroupIdsComplexType _allowedDisplayGroupIds;


      //----------------/
     //- Constructors -/
    //----------------/

    public SsdServiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'allowedDisplayGroupIds'.
     *
     * @return the value of field 'AllowedDisplayGroupIds'.
     */
    public nl.ixvodex.fews.castor.AllowedDisplayGroupIdsComplexType getAllowedDisplayGroupIds(
    ) {
        // The stored object is returned as is, so changes made through it show up in this
        // instance.
        return this._allowedDisplayGroupIds;
    }

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid(
    ) {
        // Only a ValidationException is turned into false. Other runtime exceptions propagate.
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
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // An invalid instance aborts with a ValidationException before any XML is produced.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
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
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'allowedDisplayGroupIds'.
     *
     * @param allowedDisplayGroupIds the value of field
     * 'allowedDisplayGroupIds'.
     */
    public void setAllowedDisplayGroupIds(
            final nl.ixvodex.fews.castor.AllowedDisplayGroupIdsComplexType allowedDisplayGroupIds) {
        // No check is done here. Passing null clears the field.
        this._allowedDisplayGroupIds = allowedDisplayGroupIds;
    }

    /**
     * Method unmarshalSsdServiceComplexType.
     *
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SsdServiceComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static nl.ixvodex.fews.castor.SsdServiceComplexType unmarshalSsdServiceComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast always succeeds because the requested type is this class.
        return (nl.ixvodex.fews.castor.SsdServiceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SsdServiceComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is created on each call, so nothing is kept between calls.
        validator.validate(this);
    }


}
