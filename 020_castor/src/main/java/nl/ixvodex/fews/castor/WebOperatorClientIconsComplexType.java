package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientIconsComplexType.
 */
public class WebOperatorClientIconsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _favicon;

    private nl.ixvodex.fews.castor.LogoComplexType _logo;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientIconsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WebOperatorClientIconsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'favicon'.
     * 
     * @return the value of field 'Favicon'.
     */
    public java.lang.String getFavicon(
    ) {
        return this._favicon;
    }

    /**
     * Returns the value of field 'logo'.
     * 
     * @return the value of field 'Logo'.
     */
    public nl.ixvodex.fews.castor.LogoComplexType getLogo(
    ) {
        return this._logo;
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
     * Sets the value of field 'favicon'.
     * 
     * @param favicon the value of field 'favicon'.
     */
    public void setFavicon(
            final java.lang.String favicon) {
        this._favicon = favicon;
    }

    /**
     * Sets the value of field 'logo'.
     * 
     * @param logo the value of field 'logo'.
     */
    public void setLogo(
            final nl.ixvodex.fews.castor.LogoComplexType logo) {
        this._logo = logo;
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
