package nl.ixvodex.fews.castor;

/**
 * Class PanelLayoutComplexTypeChoice.
 */
public class PanelLayoutComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PanelLayoutComplexTypeChoiceItem _panelLayoutComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public PanelLayoutComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.PanelLayoutComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'panelLayoutComplexTypeChoiceItem'.
     * 
     * @return the value of field 'PanelLayoutComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.PanelLayoutComplexTypeChoiceItem getPanelLayoutComplexTypeChoiceItem(
    ) {
        return this._panelLayoutComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'panelLayoutComplexTypeChoiceItem'.
     * 
     * @param panelLayoutComplexTypeChoiceItem the value of field 'panelLayoutComplexTypeChoiceItem'.
     */
    public void setPanelLayoutComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.PanelLayoutComplexTypeChoiceItem panelLayoutComplexTypeChoiceItem) {
        this._panelLayoutComplexTypeChoiceItem = panelLayoutComplexTypeChoiceItem;
    }

}
