package nl.ixvodex.fews.castor;

/**
 * Class StructureFlatVWeirCoefficientSetComplexType.
 */
public class StructureFlatVWeirCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _cSlope;

    private float _pUpValue;

    private float _sSlope;

    private float _width;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureFlatVWeirCoefficientSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StructureFlatVWeirCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'cSlope'.
     * 
     * @return the value of field 'CSlope'.
     */
    public float getCSlope(
    ) {
        return this._cSlope;
    }

    /**
     * Returns the value of field 'pUpValue'.
     * 
     * @return the value of field 'PUpValue'.
     */
    public float getPUpValue(
    ) {
        return this._pUpValue;
    }

    /**
     * Returns the value of field 'sSlope'.
     * 
     * @return the value of field 'SSlope'.
     */
    public float getSSlope(
    ) {
        return this._sSlope;
    }

    /**
     * Returns the value of field 'width'.
     * 
     * @return the value of field 'Width'.
     */
    public float getWidth(
    ) {
        return this._width;
    }

}
