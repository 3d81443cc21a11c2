package nl.ixvodex.fews.castor;

/**
 * Class PanelChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class PanelChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _panelChoiceItem.
     */
    private nl.ixvodex.fews.castor.PanelChoiceItem _panelChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public PanelChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.PanelChoiceItem getPanelChoiceItem() {
        return this._panelChoiceItem;
    }

}
