package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientComplexType.
 */
public class WebOperatorClientComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WebOperatorClientComponentsComplexType _components;

    private nl.ixvodex.fews.castor.WebOperatorClientGeneralComplexType _general;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WebOperatorClientComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'components'.
     * 
     * @return the value of field 'Components'.
     */
    public nl.ixvodex.fews.castor.WebOperatorClientComponentsComplexType getComponents(
    ) {
        return this._components;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.WebOperatorClientGeneralComplexType getGeneral(
    ) {
        return this._general;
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
     * Sets the value of field 'components'.
     * 
     * @param components the value of field 'components'.
     */
    public void setComponents(
            final nl.ixvodex.fews.castor.WebOperatorClientComponentsComplexType components) {
        this._components = components;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.WebOperatorClientGeneralComplexType general) {
        this._general = general;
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
