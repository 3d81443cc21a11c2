package nl.ixvodex.fews.castor;

/**
 * Class NcMetaDataComplexType.
 */
public class NcMetaDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.MetadataGroup _metadataGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public NcMetaDataComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.NcMetaDataComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'metadataGroup'.
     * 
     * @return the value of field 'MetadataGroup'.
     */
    public nl.ixvodex.fews.castor.MetadataGroup getMetadataGroup(
    ) {
        return this._metadataGroup;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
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
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'metadataGroup'.
     * 
     * @param metadataGroup the value of field 'metadataGroup'.
     */
    public void setMetadataGroup(
            final nl.ixvodex.fews.castor.MetadataGroup metadataGroup) {
        this._metadataGroup = metadataGroup;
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
        validator.validate(this);
    }

}
