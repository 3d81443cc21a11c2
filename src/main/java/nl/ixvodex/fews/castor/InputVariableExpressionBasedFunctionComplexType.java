package nl.ixvodex.fews.castor;

/**
 * Class InputVariableExpressionBasedFunctionComplexType.
 */
public class InputVariableExpressionBasedFunctionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexTypeChoice _inputVariableExpressionBasedFunctionComplexTypeChoice;

    private java.lang.String _variableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputVariableExpressionBasedFunctionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputVariableExpressionBasedFunctionComplexTypeChoice'.
     * 
     * @return the value of field 'InputVariableExpressionBasedFunctionComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexTypeChoice getInputVariableExpressionBasedFunctionComplexTypeChoice(
    ) {
        return this._inputVariableExpressionBasedFunctionComplexTypeChoice;
    }

    /**
     * Returns the value of field 'variableId'.
     * 
     * @return the value of field 'VariableId'.
     */
    public java.lang.String getVariableId(
    ) {
        return this._variableId;
    }

    /**
     * Sets the value of field 'inputVariableExpressionBasedFunctionComplexTypeChoice'.
     * 
     * @param inputVariableExpressionBasedFunctionComplexTypeChoice the value of field 'inputVariableExpressionBasedFunctionComplexTypeChoice'.
     */
    public void setInputVariableExpressionBasedFunctionComplexTypeChoice(
            final nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexTypeChoice inputVariableExpressionBasedFunctionComplexTypeChoice) {
        this._inputVariableExpressionBasedFunctionComplexTypeChoice = inputVariableExpressionBasedFunctionComplexTypeChoice;
    }

    /**
     * Sets the value of field 'variableId'.
     * 
     * @param variableId the value of field 'variableId'.
     */
    public void setVariableId(
            final java.lang.String variableId) {
        this._variableId = variableId;
    }

}
