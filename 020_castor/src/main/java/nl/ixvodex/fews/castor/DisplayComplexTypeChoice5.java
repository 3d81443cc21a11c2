package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice5.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class DisplayComplexTypeChoice5 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _displayComplexTypeChoice5Item.
     */
    private nl.ixvodex.fews.castor.DisplayComplexTypeChoice5Item _displayComplexTypeChoice5Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoice5() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice5Item getDisplayComplexTypeChoice5Item() {
        return this._displayComplexTypeChoice5Item;
    }

}
