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

    /**
     * Sets the value of field 'cSlope'.
     * 
     * @param cSlope the value of field 'cSlope'.
     */
    public void setCSlope(
            final float cSlope) {
        this._cSlope = cSlope;
    }

    /**
     * Sets the value of field 'pUpValue'.
     * 
     * @param pUpValue the value of field 'pUpValue'.
     */
    public void setPUpValue(
            final float pUpValue) {
        this._pUpValue = pUpValue;
    }

    /**
     * Sets the value of field 'sSlope'.
     * 
     * @param sSlope the value of field 'sSlope'.
     */
    public void setSSlope(
            final float sSlope) {
        this._sSlope = sSlope;
    }

    /**
     * Sets the value of field 'width'.
     * 
     * @param width the value of field 'width'.
     */
    public void setWidth(
            final float width) {
        this._width = width;
    }

}
