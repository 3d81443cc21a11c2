package nl.ixvodex.fews.castor;

/**
 * Class SwitchOptionModifierComplexTypeChoice.
 */
public class SwitchOptionModifierComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoiceItem _switchOptionModifierComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public SwitchOptionModifierComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'switchOptionModifierComplexTypeChoiceItem'.
     * 
     * @return the value of field 'SwitchOptionModifierComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoiceItem getSwitchOptionModifierComplexTypeChoiceItem(
    ) {
        return this._switchOptionModifierComplexTypeChoiceItem;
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
     * Sets the value of field 'switchOptionModifierComplexTypeChoiceItem'.
     * 
     * @param switchOptionModifierComplexTypeChoiceItem the value of field 'switchOptionModifierComplexTypeChoiceItem'.
     */
    public void setSwitchOptionModifierComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoiceItem switchOptionModifierComplexTypeChoiceItem) {
        this._switchOptionModifierComplexTypeChoiceItem = switchOptionModifierComplexTypeChoiceItem;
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
