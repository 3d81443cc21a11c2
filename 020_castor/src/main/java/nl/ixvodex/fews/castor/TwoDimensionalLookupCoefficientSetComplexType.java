package nl.ixvodex.fews.castor;

/**
 * Class TwoDimensionalLookupCoefficientSetComplexType.
 */
public class TwoDimensionalLookupCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.ExtrapolationType _extrapolationType;

    private java.lang.String _input2ExtrapolationType;

    private java.lang.String _input2InterpolationType;

    private nl.ixvodex.fews.castor.types.InterpolationType _interpolationType;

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
    public nl.ixvodex.fews.castor.types.ExtrapolationType getExtrapolationType(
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
    public nl.ixvodex.fews.castor.types.InterpolationType getInterpolationType(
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

}
