package nl.ixvodex.fews.castor;

/**
 * Class TemplateListItemComplexTypeChoice.
 */
public class TemplateListItemComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoiceItem _templateListItemComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public TemplateListItemComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'templateListItemComplexTypeChoiceItem'.
     * 
     * @return the value of field 'TemplateListItemComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoiceItem getTemplateListItemComplexTypeChoiceItem(
    ) {
        return this._templateListItemComplexTypeChoiceItem;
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
     * Sets the value of field 'templateListItemComplexTypeChoiceItem'.
     * 
     * @param templateListItemComplexTypeChoiceItem the value of field 'templateListItemComplexTypeChoiceItem'.
     */
    public void setTemplateListItemComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoiceItem templateListItemComplexTypeChoiceItem) {
        this._templateListItemComplexTypeChoiceItem = templateListItemComplexTypeChoiceItem;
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
