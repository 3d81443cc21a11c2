package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientLoginComplexType.
 */
public class WebOperatorClientLoginComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _backgroundImage;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientLoginComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WebOperatorClientLoginComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'backgroundImage'.
     * 
     * @return the value of field 'BackgroundImage'.
     */
    public java.lang.String getBackgroundImage(
    ) {
        return this._backgroundImage;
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
     * Sets the value of field 'backgroundImage'.
     * 
     * @param backgroundImage the value of field 'backgroundImage'.
     */
    public void setBackgroundImage(
            final java.lang.String backgroundImage) {
        this._backgroundImage = backgroundImage;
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
