package nl.ixvodex.fews.castor;

/**
 * Class DodoParametersComplexType.
 */
public class DodoParametersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DodoOutputParametersComplexType _outputParameters;

    private nl.ixvodex.fews.castor.InputParameters _inputParameters;


      //----------------/
     //- Constructors -/
    //----------------/

    public DodoParametersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DodoParametersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputParameters'.
     * 
     * @return the value of field 'InputParameters'.
     */
    public nl.ixvodex.fews.castor.InputParameters getInputParameters(
    ) {
        return this._inputParameters;
    }

    /**
     * Returns the value of field 'outputParameters'.
     * 
     * @return the value of field 'OutputParameters'.
     */
    public nl.ixvodex.fews.castor.DodoOutputParametersComplexType getOutputParameters(
    ) {
        return this._outputParameters;
    }


    public void setOutputParameters(final nl.ixvodex.fews.castor.DodoOutputParametersComplexType outputParameters) {
        this._outputParameters = outputParameters;
    }

    public void setInputParameters(final nl.ixvodex.fews.castor.InputParameters inputParameters) {
        this._inputParameters = inputParameters;
    }
}
