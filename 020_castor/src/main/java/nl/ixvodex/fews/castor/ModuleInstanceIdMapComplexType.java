package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceIdMapComplexType.
 */
public class ModuleInstanceIdMapComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _external;

    private java.lang.String _internal;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleInstanceIdMapComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ModuleInstanceIdMapComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'external'.
     * 
     * @return the value of field 'External'.
     */
    public java.lang.String getExternal(
    ) {
        return this._external;
    }

    /**
     * Returns the value of field 'internal'.
     * 
     * @return the value of field 'Internal'.
     */
    public java.lang.String getInternal(
    ) {
        return this._internal;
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
     * Sets the value of field 'external'.
     * 
     * @param external the value of field 'external'.
     */
    public void setExternal(
            final java.lang.String external) {
        this._external = external;
    }

    /**
     * Sets the value of field 'internal'.
     * 
     * @param internal the value of field 'internal'.
     */
    public void setInternal(
            final java.lang.String internal) {
        this._internal = internal;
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
