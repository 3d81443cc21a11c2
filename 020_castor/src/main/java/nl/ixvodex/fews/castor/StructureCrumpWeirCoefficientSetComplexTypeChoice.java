package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirCoefficientSetComplexTypeChoice.
 */
public class StructureCrumpWeirCoefficientSetComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _doubleCrest;

    private java.lang.String _singleCrest;

    private java.lang.String _tripleCrest;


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
    public java.lang.String getDoubleCrest(
    ) {
        return this._doubleCrest;
    }

    /**
     * Returns the value of field 'singleCrest'.
     * 
     * @return the value of field 'SingleCrest'.
     */
    public java.lang.String getSingleCrest(
    ) {
        return this._singleCrest;
    }

    /**
     * Returns the value of field 'tripleCrest'.
     * 
     * @return the value of field 'TripleCrest'.
     */
    public java.lang.String getTripleCrest(
    ) {
        return this._tripleCrest;
    }

}
