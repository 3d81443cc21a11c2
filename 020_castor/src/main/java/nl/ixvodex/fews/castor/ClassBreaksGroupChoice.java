package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksGroupChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ClassBreaksGroupChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _classBreaksGroupChoiceItem.
     */
    private nl.ixvodex.fews.castor.ClassBreaksGroupChoiceItem _classBreaksGroupChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClassBreaksGroupChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ClassBreaksGroupChoiceItem getClassBreaksGroupChoiceItem() {
        return this._classBreaksGroupChoiceItem;
    }

}
