package nl.ixvodex.fews.castor;

/**
 * Class ScadaPanelComplexTypeChoice.
 */
public class ScadaPanelComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoiceItem _scadaPanelComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScadaPanelComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'scadaPanelComplexTypeChoiceItem'.
     * 
     * @return the value of field 'ScadaPanelComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoiceItem getScadaPanelComplexTypeChoiceItem(
    ) {
        return this._scadaPanelComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'scadaPanelComplexTypeChoiceItem'.
     * 
     * @param scadaPanelComplexTypeChoiceItem the value of field 'scadaPanelComplexTypeChoiceItem'.
     */
    public void setScadaPanelComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoiceItem scadaPanelComplexTypeChoiceItem) {
        this._scadaPanelComplexTypeChoiceItem = scadaPanelComplexTypeChoiceItem;
    }

}
