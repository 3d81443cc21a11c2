package nl.ixvodex.fews.castor;

/**
 * Class MultipleLinearRegressionComplexType.
 */
public class MultipleLinearRegressionComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _constantAttributeId;

    private java.lang.String _factorAttributeId;

    private java.lang.String _inputLocationAttributeId;

    private java.lang.String _variableAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleLinearRegressionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MultipleLinearRegressionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'constantAttributeId'.
     * 
     * @return the value of field 'ConstantAttributeId'.
     */
    public java.lang.String getConstantAttributeId(
    ) {
        return this._constantAttributeId;
    }

    /**
     * Returns the value of field 'factorAttributeId'.
     * 
     * @return the value of field 'FactorAttributeId'.
     */
    public java.lang.String getFactorAttributeId(
    ) {
        return this._factorAttributeId;
    }

    /**
     * Returns the value of field 'inputLocationAttributeId'.
     * 
     * @return the value of field 'InputLocationAttributeId'.
     */
    public java.lang.String getInputLocationAttributeId(
    ) {
        return this._inputLocationAttributeId;
    }

    /**
     * Returns the value of field 'variableAttributeId'.
     * 
     * @return the value of field 'VariableAttributeId'.
     */
    public java.lang.String getVariableAttributeId(
    ) {
        return this._variableAttributeId;
    }

}
