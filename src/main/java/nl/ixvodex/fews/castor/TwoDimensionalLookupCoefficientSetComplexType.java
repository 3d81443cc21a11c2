package nl.ixvodex.fews.castor;

/**
 * Class TwoDimensionalLookupCoefficientSetComplexType.
 */
public class TwoDimensionalLookupCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _extrapolationType;

    private java.lang.String _input2ExtrapolationType;

    private java.lang.String _input2InterpolationType;

    private java.lang.String _interpolationType;

    private nl.ixvodex.fews.castor.TwoDimensionalLookupTableComplexType _lookupTable;

    private nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexTypeSequence _twoDimensionalLookupCoefficientSetComplexTypeSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public TwoDimensionalLookupCoefficientSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'extrapolationType'.
     * 
     * @return the value of field 'ExtrapolationType'.
     */
    public java.lang.String getExtrapolationType(
    ) {
        return this._extrapolationType;
    }

    /**
     * Returns the value of field 'input2ExtrapolationType'.
     * 
     * @return the value of field 'Input2ExtrapolationType'.
     */
    public java.lang.String getInput2ExtrapolationType(
    ) {
        return this._input2ExtrapolationType;
    }

    /**
     * Returns the value of field 'input2InterpolationType'.
     * 
     * @return the value of field 'Input2InterpolationType'.
     */
    public java.lang.String getInput2InterpolationType(
    ) {
        return this._input2InterpolationType;
    }

    /**
     * Returns the value of field 'interpolationType'.
     * 
     * @return the value of field 'InterpolationType'.
     */
    public java.lang.String getInterpolationType(
    ) {
        return this._interpolationType;
    }

    /**
     * Returns the value of field 'lookupTable'.
     * 
     * @return the value of field 'LookupTable'.
     */
    public nl.ixvodex.fews.castor.TwoDimensionalLookupTableComplexType getLookupTable(
    ) {
        return this._lookupTable;
    }

    /**
     * Returns the value of field 'twoDimensionalLookupCoefficientSetComplexTypeSequence'.
     * 
     * @return the value of field 'TwoDimensionalLookupCoefficientSetComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexTypeSequence getTwoDimensionalLookupCoefficientSetComplexTypeSequence(
    ) {
        return this._twoDimensionalLookupCoefficientSetComplexTypeSequence;
    }

    /**
     * Sets the value of field 'extrapolationType'.
     * 
     * @param extrapolationType the value of field 'extrapolationType'.
     */
    public void setExtrapolationType(
            final java.lang.String extrapolationType) {
        this._extrapolationType = extrapolationType;
    }

    /**
     * Sets the value of field 'input2ExtrapolationType'.
     * 
     * @param input2ExtrapolationType the value of field 'input2ExtrapolationType'.
     */
    public void setInput2ExtrapolationType(
            final java.lang.String input2ExtrapolationType) {
        this._input2ExtrapolationType = input2ExtrapolationType;
    }

    /**
     * Sets the value of field 'input2InterpolationType'.
     * 
     * @param input2InterpolationType the value of field 'input2InterpolationType'.
     */
    public void setInput2InterpolationType(
            final java.lang.String input2InterpolationType) {
        this._input2InterpolationType = input2InterpolationType;
    }

    /**
     * Sets the value of field 'interpolationType'.
     * 
     * @param interpolationType the value of field 'interpolationType'.
     */
    public void setInterpolationType(
            final java.lang.String interpolationType) {
        this._interpolationType = interpolationType;
    }

    /**
     * Sets the value of field 'lookupTable'.
     * 
     * @param lookupTable the value of field 'lookupTable'.
     */
    public void setLookupTable(
            final nl.ixvodex.fews.castor.TwoDimensionalLookupTableComplexType lookupTable) {
        this._lookupTable = lookupTable;
    }

    /**
     * Sets the value of field 'twoDimensionalLookupCoefficientSetComplexTypeSequence'.
     * 
     * @param twoDimensionalLookupCoefficientSetComplexTypeSequence the value of field 'twoDimensionalLookupCoefficientSetComplexTypeSequence'.
     */
    public void setTwoDimensionalLookupCoefficientSetComplexTypeSequence(
            final nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexTypeSequence twoDimensionalLookupCoefficientSetComplexTypeSequence) {
        this._twoDimensionalLookupCoefficientSetComplexTypeSequence = twoDimensionalLookupCoefficientSetComplexTypeSequence;
    }

}
