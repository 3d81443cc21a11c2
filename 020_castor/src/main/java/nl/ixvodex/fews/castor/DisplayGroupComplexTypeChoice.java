package nl.ixvodex.fews.castor;

/**
 * Class DisplayGroupComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class DisplayGroupComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _displayGroupComplexTypeChoiceItem.
     */
    private nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoiceItem _displayGroupComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayGroupComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoiceItem getDisplayGroupComplexTypeChoiceItem() {
        return this._displayGroupComplexTypeChoiceItem;
    }

}
