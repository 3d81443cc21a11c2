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
     * Sets the value of field 'templateListItemComplexTypeChoiceItem'.
     * 
     * @param templateListItemComplexTypeChoiceItem the value of field 'templateListItemComplexTypeChoiceItem'.
     */
    public void setTemplateListItemComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoiceItem templateListItemComplexTypeChoiceItem) {
        this._templateListItemComplexTypeChoiceItem = templateListItemComplexTypeChoiceItem;
    }

}
