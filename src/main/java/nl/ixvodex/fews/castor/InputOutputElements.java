package nl.ixvodex.fews.castor;

/**
 * Class InputOutputElements.
 */
public class InputOutputElements implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputOutputVariableComplexType _inputOutput;

    private nl.ixvodex.fews.castor.InputOutputVariableGroupComplexType _inputOutputGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputOutputElements() {
        super();
    } //-- nl.ixvodex.fews.castor.InputOutputElements()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputOutput'.
     * 
     * @return the value of field 'InputOutput'.
     */
    public nl.ixvodex.fews.castor.InputOutputVariableComplexType getInputOutput(
    ) {
        return this._inputOutput;
    }

    /**
     * Returns the value of field 'inputOutputGroup'.
     * 
     * @return the value of field 'InputOutputGroup'.
     */
    public nl.ixvodex.fews.castor.InputOutputVariableGroupComplexType getInputOutputGroup(
    ) {
        return this._inputOutputGroup;
    }

}
