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

    /**
     * Sets the value of field 'constantAttributeId'.
     * 
     * @param constantAttributeId the value of field 'constantAttributeId'.
     */
    public void setConstantAttributeId(
            final java.lang.String constantAttributeId) {
        this._constantAttributeId = constantAttributeId;
    }

    /**
     * Sets the value of field 'factorAttributeId'.
     * 
     * @param factorAttributeId the value of field 'factorAttributeId'.
     */
    public void setFactorAttributeId(
            final java.lang.String factorAttributeId) {
        this._factorAttributeId = factorAttributeId;
    }

    /**
     * Sets the value of field 'inputLocationAttributeId'.
     * 
     * @param inputLocationAttributeId the value of field 'inputLocationAttributeId'.
     */
    public void setInputLocationAttributeId(
            final java.lang.String inputLocationAttributeId) {
        this._inputLocationAttributeId = inputLocationAttributeId;
    }

    /**
     * Sets the value of field 'variableAttributeId'.
     * 
     * @param variableAttributeId the value of field 'variableAttributeId'.
     */
    public void setVariableAttributeId(
            final java.lang.String variableAttributeId) {
        this._variableAttributeId = variableAttributeId;
    }

}
