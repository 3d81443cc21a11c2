package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirCoefficientSetComplexTypeChoice.
 */
public class StructureCrumpWeirCoefficientSetComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DoubleCrest _doubleCrest;

    private nl.ixvodex.fews.castor.SingleCrest _singleCrest;

    private nl.ixvodex.fews.castor.TripleCrest _tripleCrest;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureCrumpWeirCoefficientSetComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'doubleCrest'.
     * 
     * @return the value of field 'DoubleCrest'.
     */
    public nl.ixvodex.fews.castor.DoubleCrest getDoubleCrest(
    ) {
        return this._doubleCrest;
    }

    /**
     * Returns the value of field 'singleCrest'.
     * 
     * @return the value of field 'SingleCrest'.
     */
    public nl.ixvodex.fews.castor.SingleCrest getSingleCrest(
    ) {
        return this._singleCrest;
    }

    /**
     * Returns the value of field 'tripleCrest'.
     * 
     * @return the value of field 'TripleCrest'.
     */
    public nl.ixvodex.fews.castor.TripleCrest getTripleCrest(
    ) {
        return this._tripleCrest;
    }

    /**
     * Sets the value of field 'doubleCrest'.
     * 
     * @param doubleCrest the value of field 'doubleCrest'.
     */
    public void setDoubleCrest(
            final nl.ixvodex.fews.castor.DoubleCrest doubleCrest) {
        this._doubleCrest = doubleCrest;
    }

    /**
     * Sets the value of field 'singleCrest'.
     * 
     * @param singleCrest the value of field 'singleCrest'.
     */
    public void setSingleCrest(
            final nl.ixvodex.fews.castor.SingleCrest singleCrest) {
        this._singleCrest = singleCrest;
    }

    /**
     * Sets the value of field 'tripleCrest'.
     * 
     * @param tripleCrest the value of field 'tripleCrest'.
     */
    public void setTripleCrest(
            final nl.ixvodex.fews.castor.TripleCrest tripleCrest) {
        this._tripleCrest = tripleCrest;
    }

}
