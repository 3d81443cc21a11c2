package nl.ixvodex.fews.castor;

/**
 * Class OptionModifierComplexTypeChoice.
 */
public class OptionModifierComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.OptionModifierComplexTypeChoiceItem _optionModifierComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public OptionModifierComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.OptionModifierComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'optionModifierComplexTypeChoiceItem'.
     * 
     * @return the value of field 'OptionModifierComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.OptionModifierComplexTypeChoiceItem getOptionModifierComplexTypeChoiceItem(
    ) {
        return this._optionModifierComplexTypeChoiceItem;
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
     * Sets the value of field 'optionModifierComplexTypeChoiceItem'.
     * 
     * @param optionModifierComplexTypeChoiceItem the value of field 'optionModifierComplexTypeChoiceItem'.
     */
    public void setOptionModifierComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.OptionModifierComplexTypeChoiceItem optionModifierComplexTypeChoiceItem) {
        this._optionModifierComplexTypeChoiceItem = optionModifierComplexTypeChoiceItem;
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
