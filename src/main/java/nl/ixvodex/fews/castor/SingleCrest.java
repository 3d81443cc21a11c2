package nl.ixvodex.fews.castor;

/**
 * Class SingleCrest.
 */
public class SingleCrest implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType _crest1;


      //----------------/
     //- Constructors -/
    //----------------/

    public SingleCrest() {
        super();
    } //-- nl.ixvodex.fews.castor.SingleCrest()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'crest1'.
     * 
     * @return the value of field 'Crest1'.
     */
    public nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType getCrest1(
    ) {
        return this._crest1;
    }

    /**
     * Sets the value of field 'crest1'.
     * 
     * @param crest1 the value of field 'crest1'.
     */
    public void setCrest1(
            final nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType crest1) {
        this._crest1 = crest1;
    }

}
