package nl.ixvodex.fews.castor;

/**
 * Class InputOutputVariableComplexType.
 */
public class InputOutputVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputOutputVariableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InputOutputVariableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputVariable'.
     * 
     * @return the value of field 'InputVariable'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable(
    ) {
        return this._inputVariable;
    }

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable(
    ) {
        return this._outputVariable;
    }

}
