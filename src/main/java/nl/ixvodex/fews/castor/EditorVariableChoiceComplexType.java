package nl.ixvodex.fews.castor;

/**
 * Class EditorVariableChoiceComplexType.
 */
public class EditorVariableChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.EditorVariableComplexType _userDefinedFunctionVariable;

    private nl.ixvodex.fews.castor.EditorVariableComplexType _typicalProfileVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public EditorVariableChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EditorVariableChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'typicalProfileVariable'.
     * 
     * @return the value of field 'TypicalProfileVariable'.
     */
    public nl.ixvodex.fews.castor.EditorVariableComplexType getTypicalProfileVariable(
    ) {
        return this._typicalProfileVariable;
    }

    /**
     * Returns the value of field 'userDefinedFunctionVariable'.
     * 
     * @return the value of field 'UserDefinedFunctionVariable'.
     */
    public nl.ixvodex.fews.castor.EditorVariableComplexType getUserDefinedFunctionVariable(
    ) {
        return this._userDefinedFunctionVariable;
    }

    /**
     * Sets the value of field 'typicalProfileVariable'.
     * 
     * @param typicalProfileVariable the value of field
     * 'typicalProfileVariable'.
     */
    public void setTypicalProfileVariable(
            final nl.ixvodex.fews.castor.EditorVariableComplexType typicalProfileVariable) {
        this._typicalProfileVariable = typicalProfileVariable;
    }

    /**
     * Sets the value of field 'userDefinedFunctionVariable'.
     * 
     * @param userDefinedFunctionVariable the value of field
     * 'userDefinedFunctionVariable'.
     */
    public void setUserDefinedFunctionVariable(
            final nl.ixvodex.fews.castor.EditorVariableComplexType userDefinedFunctionVariable) {
        this._userDefinedFunctionVariable = userDefinedFunctionVariable;
    }

}
