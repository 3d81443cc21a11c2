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

    /**
     * Sets the value of field 'drownedDischargeCoefficient'.
     * 
     * @param drownedDischargeCoefficient the value of field 'drownedDischargeCoefficient'.
     */
    public void setDrownedDischargeCoefficient(
            final float drownedDischargeCoefficient) {
        this._drownedDischargeCoefficient = drownedDischargeCoefficient;
    }

    /**
     * Sets the value of field 'freeDischargeCoefficient'.
     * 
     * @param freeDischargeCoefficient the value of field 'freeDischargeCoefficient'.
     */
    public void setFreeDischargeCoefficient(
            final float freeDischargeCoefficient) {
        this._freeDischargeCoefficient = freeDischargeCoefficient;
    }

    /**
     * Sets the value of field 'freeFlowLimitCoefficient'.
     * 
     * @param freeFlowLimitCoefficient the value of field 'freeFlowLimitCoefficient'.
     */
    public void setFreeFlowLimitCoefficient(
            final float freeFlowLimitCoefficient) {
        this._freeFlowLimitCoefficient = freeFlowLimitCoefficient;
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
