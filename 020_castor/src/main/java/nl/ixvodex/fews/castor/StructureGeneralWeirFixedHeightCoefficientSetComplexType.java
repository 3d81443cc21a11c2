package nl.ixvodex.fews.castor;

/**
 * Class StructureGeneralWeirFixedHeightCoefficientSetComplexType.
 */
public class StructureGeneralWeirFixedHeightCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _drownedDischargeCoefficient;

    private float _freeDischargeCoefficient;

    private float _freeFlowLimitCoefficient;

    private float _height;

    private float _width;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureGeneralWeirFixedHeightCoefficientSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'drownedDischargeCoefficient'.
     * 
     * @return the value of field 'DrownedDischargeCoefficient'.
     */
    public float getDrownedDischargeCoefficient(
    ) {
        return this._drownedDischargeCoefficient;
    }

    /**
     * Returns the value of field 'freeDischargeCoefficient'.
     * 
     * @return the value of field 'FreeDischargeCoefficient'.
     */
    public float getFreeDischargeCoefficient(
    ) {
        return this._freeDischargeCoefficient;
    }

    /**
     * Returns the value of field 'freeFlowLimitCoefficient'.
     * 
     * @return the value of field 'FreeFlowLimitCoefficient'.
     */
    public float getFreeFlowLimitCoefficient(
    ) {
        return this._freeFlowLimitCoefficient;
    }

    /**
     * Returns the value of field 'height'.
     * 
     * @return the value of field 'Height'.
     */
    public float getHeight(
    ) {
        return this._height;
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
