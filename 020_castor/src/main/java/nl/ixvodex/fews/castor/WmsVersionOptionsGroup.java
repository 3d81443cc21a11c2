package nl.ixvodex.fews.castor;

/**
 * Class WmsVersionOptionsGroup.
 */
public class WmsVersionOptionsGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _wmsVersion;


      //----------------/
     //- Constructors -/
    //----------------/

    public WmsVersionOptionsGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.WmsVersionOptionsGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'wmsVersion'.
     * 
     * @return the value of field 'WmsVersion'.
     */
    public java.lang.String getWmsVersion(
    ) {
        return this._wmsVersion;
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
     * Sets the value of field 'wmsVersion'.
     * 
     * @param wmsVersion the value of field 'wmsVersion'.
     */
    public void setWmsVersion(
            final java.lang.String wmsVersion) {
        this._wmsVersion = wmsVersion;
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
