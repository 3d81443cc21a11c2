package nl.ixvodex.fews.castor;

/**
 * Class TemplateListItemComplexTypeChoiceItem.
 */
public class TemplateListItemComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PanelComplexType _panel;


      //----------------/
     //- Constructors -/
    //----------------/

    public TemplateListItemComplexTypeChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'panel'.
     * 
     * @return the value of field 'Panel'.
     */
    public nl.ixvodex.fews.castor.PanelComplexType getPanel(
    ) {
        return this._panel;
    }

    /**
     * Sets the value of field 'panel'.
     * 
     * @param panel the value of field 'panel'.
     */
    public void setPanel(
            final nl.ixvodex.fews.castor.PanelComplexType panel) {
        this._panel = panel;
    }

}
