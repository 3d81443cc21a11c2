package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice3.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class DisplayComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _displayComplexTypeChoice3Item.
     */
    private nl.ixvodex.fews.castor.DisplayComplexTypeChoice3Item _displayComplexTypeChoice3Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoice3() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice3Item getDisplayComplexTypeChoice3Item() {
        return this._displayComplexTypeChoice3Item;
    }

}
