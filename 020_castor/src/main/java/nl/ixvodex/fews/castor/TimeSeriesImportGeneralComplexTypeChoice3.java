package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice3.
 */
public class TimeSeriesImportGeneralComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.OAuth2ConfigComplexType _oauth2Config;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice3() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice3()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'oauth2Config'.
     * 
     * @return the value of field 'Oauth2Config'.
     */
    public nl.ixvodex.fews.castor.OAuth2ConfigComplexType getOauth2Config(
    ) {
        return this._oauth2Config;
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
     * Sets the value of field 'oauth2Config'.
     * 
     * @param oauth2Config the value of field 'oauth2Config'.
     */
    public void setOauth2Config(
            final nl.ixvodex.fews.castor.OAuth2ConfigComplexType oauth2Config) {
        this._oauth2Config = oauth2Config;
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
