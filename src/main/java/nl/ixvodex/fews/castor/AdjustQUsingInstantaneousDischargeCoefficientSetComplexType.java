package nl.ixvodex.fews.castor;

/**
 * Class AdjustQUsingInstantaneousDischargeCoefficientSetComplexType.
 */
public class AdjustQUsingInstantaneousDischargeCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _blendingSteps;

    /**
     * keeps track of state for field: _blendingSteps
     */
    private boolean _hasBlendingSteps;

    private nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType _interpolationType;

    private boolean _disableAdjustment;

    /**
     * keeps track of state for field: _disableAdjustment
     */
    private boolean _hasDisableAdjustment;


      //----------------/
     //- Constructors -/
    //----------------/

    public AdjustQUsingInstantaneousDischargeCoefficientSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteBlendingSteps(
    ) {
        this._hasBlendingSteps= false;
    }

    /**
     */
    public void deleteDisableAdjustment(
    ) {
        this._hasDisableAdjustment= false;
    }

    /**
     * Returns the value of field 'blendingSteps'.
     * 
     * @return the value of field 'BlendingSteps'.
     */
    public int getBlendingSteps(
    ) {
        return this._blendingSteps;
    }

    /**
     * Returns the value of field 'disableAdjustment'.
     * 
     * @return the value of field 'DisableAdjustment'.
     */
    public boolean getDisableAdjustment(
    ) {
        return this._disableAdjustment;
    }

    /**
     * Returns the value of field 'interpolationType'.
     * 
     * @return the value of field 'InterpolationType'.
     */
    public nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType getInterpolationType(
    ) {
        return this._interpolationType;
    }

    /**
     * Method hasBlendingSteps.
     * 
     * @return true if at least one BlendingSteps has been added
     */
    public boolean hasBlendingSteps(
    ) {
        return this._hasBlendingSteps;
    }

    /**
     * Method hasDisableAdjustment.
     * 
     * @return true if at least one DisableAdjustment has been added
     */
    public boolean hasDisableAdjustment(
    ) {
        return this._hasDisableAdjustment;
    }

    /**
     * Sets the value of field 'blendingSteps'.
     * 
     * @param blendingSteps the value of field 'blendingSteps'.
     */
    public void setBlendingSteps(
            final int blendingSteps) {
        this._blendingSteps = blendingSteps;
        this._hasBlendingSteps = true;
    }

    /**
     * Sets the value of field 'disableAdjustment'.
     * 
     * @param disableAdjustment the value of field 'disableAdjustment'.
     */
    public void setDisableAdjustment(
            final boolean disableAdjustment) {
        this._disableAdjustment = disableAdjustment;
        this._hasDisableAdjustment = true;
    }

    /**
     * Sets the value of field 'interpolationType'.
     * 
     * @param interpolationType the value of field 'interpolationType'.
     */
    public void setInterpolationType(
            final nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType interpolationType) {
        this._interpolationType = interpolationType;
    }

}
