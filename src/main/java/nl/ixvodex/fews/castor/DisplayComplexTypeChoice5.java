package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice5.
 */
public class DisplayComplexTypeChoice5 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DisplayComplexTypeChoice5Item _displayComplexTypeChoice5Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoice5() {
        super();
    } //-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice5()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayComplexTypeChoice5Item'.
     * 
     * @return the value of field 'DisplayComplexTypeChoice5Item'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice5Item getDisplayComplexTypeChoice5Item(
    ) {
        return this._displayComplexTypeChoice5Item;
    }

}
