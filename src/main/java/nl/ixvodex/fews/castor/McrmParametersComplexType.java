package nl.ixvodex.fews.castor;

/**
 * Class McrmParametersComplexType.
 */
public class McrmParametersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.McrmInputParametersComplexType _inputParameters;

    private nl.ixvodex.fews.castor.OutputParameters _outputParameters;


      //----------------/
     //- Constructors -/
    //----------------/

    public McrmParametersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.McrmParametersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputParameters'.
     * 
     * @return the value of field 'InputParameters'.
     */
    public nl.ixvodex.fews.castor.McrmInputParametersComplexType getInputParameters(
    ) {
        return this._inputParameters;
    }

    /**
     * Returns the value of field 'outputParameters'.
     * 
     * @return the value of field 'OutputParameters'.
     */
    public nl.ixvodex.fews.castor.OutputParameters getOutputParameters(
    ) {
        return this._outputParameters;
    }

    /**
     * Sets the value of field 'inputParameters'.
     * 
     * @param inputParameters the value of field 'inputParameters'.
     */
    public void setInputParameters(
            final nl.ixvodex.fews.castor.McrmInputParametersComplexType inputParameters) {
        this._inputParameters = inputParameters;
    }

    /**
     * Sets the value of field 'outputParameters'.
     * 
     * @param outputParameters the value of field 'outputParameters'.
     */
    public void setOutputParameters(
            final nl.ixvodex.fews.castor.OutputParameters outputParameters) {
        this._outputParameters = outputParameters;
    }

}
