package nl.ixvodex.fews.castor;

/**
 * Class VariableTransformationComplexType.
 */
public class VariableTransformationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.EditorVariableChoiceComplexType _duoSpecificationVariable;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.EditorVariableComplexType _typicalProfileVariable;

    private nl.ixvodex.fews.castor.EditorVariableComplexType _userDefinedFunctionVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public VariableTransformationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.VariableTransformationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'duoSpecificationVariable'.
     * 
     * @return the value of field 'DuoSpecificationVariable'.
     */
    public nl.ixvodex.fews.castor.EditorVariableChoiceComplexType getDuoSpecificationVariable(
    ) {
        return this._duoSpecificationVariable;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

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
     * Sets the value of field 'duoSpecificationVariable'.
     * 
     * @param duoSpecificationVariable the value of field 'duoSpecificationVariable'.
     */
    public void setDuoSpecificationVariable(
            final nl.ixvodex.fews.castor.EditorVariableChoiceComplexType duoSpecificationVariable) {
        this._duoSpecificationVariable = duoSpecificationVariable;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'typicalProfileVariable'.
     * 
     * @param typicalProfileVariable the value of field 'typicalProfileVariable'.
     */
    public void setTypicalProfileVariable(
            final nl.ixvodex.fews.castor.EditorVariableComplexType typicalProfileVariable) {
        this._typicalProfileVariable = typicalProfileVariable;
    }

    /**
     * Sets the value of field 'userDefinedFunctionVariable'.
     * 
     * @param userDefinedFunctionVariable the value of field 'userDefinedFunctionVariable'.
     */
    public void setUserDefinedFunctionVariable(
            final nl.ixvodex.fews.castor.EditorVariableComplexType userDefinedFunctionVariable) {
        this._userDefinedFunctionVariable = userDefinedFunctionVariable;
    }

}
