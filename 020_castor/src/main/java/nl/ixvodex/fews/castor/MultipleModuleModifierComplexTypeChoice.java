package nl.ixvodex.fews.castor;

/**
 * Class MultipleModuleModifierComplexTypeChoice.
 */
public class MultipleModuleModifierComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoiceItem _multipleModuleModifierComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleModuleModifierComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'multipleModuleModifierComplexTypeChoiceItem'.
     * 
     * @return the value of field 'MultipleModuleModifierComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoiceItem getMultipleModuleModifierComplexTypeChoiceItem(
    ) {
        return this._multipleModuleModifierComplexTypeChoiceItem;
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
     * Sets the value of field 'multipleModuleModifierComplexTypeChoiceItem'.
     * 
     * @param multipleModuleModifierComplexTypeChoiceItem the value of field 'multipleModuleModifierComplexTypeChoiceItem'.
     */
    public void setMultipleModuleModifierComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoiceItem multipleModuleModifierComplexTypeChoiceItem) {
        this._multipleModuleModifierComplexTypeChoiceItem = multipleModuleModifierComplexTypeChoiceItem;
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
