package nl.ixvodex.fews.castor;

/**
 * Class AdjustQModifiersComplexType.
 */
public class AdjustQModifiersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ModifierBaseComplexType _disableAdjustmentModifier;

    private nl.ixvodex.fews.castor.ModifierBaseComplexType _blendingStepsModifier;


      //----------------/
     //- Constructors -/
    //----------------/

    public AdjustQModifiersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AdjustQModifiersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'blendingStepsModifier'.
     * 
     * @return the value of field 'BlendingStepsModifier'.
     */
    public nl.ixvodex.fews.castor.ModifierBaseComplexType getBlendingStepsModifier(
    ) {
        return this._blendingStepsModifier;
    }

    /**
     * Returns the value of field 'disableAdjustmentModifier'.
     * 
     * @return the value of field 'DisableAdjustmentModifier'.
     */
    public nl.ixvodex.fews.castor.ModifierBaseComplexType getDisableAdjustmentModifier(
    ) {
        return this._disableAdjustmentModifier;
    }

    /**
     * Sets the value of field 'blendingStepsModifier'.
     * 
     * @param blendingStepsModifier the value of field 'blendingStepsModifier'.
     */
    public void setBlendingStepsModifier(
            final nl.ixvodex.fews.castor.ModifierBaseComplexType blendingStepsModifier) {
        this._blendingStepsModifier = blendingStepsModifier;
    }

    /**
     * Sets the value of field 'disableAdjustmentModifier'.
     * 
     * @param disableAdjustmentModifier the value of field 'disableAdjustmentModifier'.
     */
    public void setDisableAdjustmentModifier(
            final nl.ixvodex.fews.castor.ModifierBaseComplexType disableAdjustmentModifier) {
        this._disableAdjustmentModifier = disableAdjustmentModifier;
    }

}
