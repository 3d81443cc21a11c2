package nl.ixvodex.fews.castor;

/**
 * Class StructureGeneralWeirVariableHeightCoefficientSetComplexType.
 */
public class StructureGeneralWeirVariableHeightCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _drownedDischargeCoefficient;

    private float _freeDischargeCoefficient;

    private float _freeFlowLimitCoefficient;

    private float _width;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureGeneralWeirVariableHeightCoefficientSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType()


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
     * Returns the value of field 'width'.
     * 
     * @return the value of field 'Width'.
     */
    public float getWidth(
    ) {
        return this._width;
    }

}
