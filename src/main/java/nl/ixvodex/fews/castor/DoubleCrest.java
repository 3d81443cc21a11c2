package nl.ixvodex.fews.castor;

/**
 * Class DoubleCrest.
 */
public class DoubleCrest implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType _crest1;

    private nl.ixvodex.fews.castor.StructureCrumpWeirNextCrestComplexType _crest2;


      //----------------/
     //- Constructors -/
    //----------------/

    public DoubleCrest() {
        super();
    } //-- nl.ixvodex.fews.castor.DoubleCrest()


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
     * Returns the value of field 'crest2'.
     * 
     * @return the value of field 'Crest2'.
     */
    public nl.ixvodex.fews.castor.StructureCrumpWeirNextCrestComplexType getCrest2(
    ) {
        return this._crest2;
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

    /**
     * Sets the value of field 'crest2'.
     * 
     * @param crest2 the value of field 'crest2'.
     */
    public void setCrest2(
            final nl.ixvodex.fews.castor.StructureCrumpWeirNextCrestComplexType crest2) {
        this._crest2 = crest2;
    }

}
