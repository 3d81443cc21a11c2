package nl.ixvodex.fews.castor;

/**
 * Class ProfileTimeSeriesComplexType.
 */
public class ProfileTimeSeriesComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ProfileTimeSeriesInputVariableComplexType _inputProfile;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public ProfileTimeSeriesComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.profile.ProfileTimeSeriesFunction");
    } //-- nl.ixvodex.fews.castor.ProfileTimeSeriesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputProfile'.
     * 
     * @return the value of field 'InputProfile'.
     */
    public nl.ixvodex.fews.castor.ProfileTimeSeriesInputVariableComplexType getInputProfile(
    ) {
        return this._inputProfile;
    }

    /**
     * Sets the value of field 'inputProfile'.
     * 
     * @param inputProfile the value of field 'inputProfile'.
     */
    public void setInputProfile(
            final nl.ixvodex.fews.castor.ProfileTimeSeriesInputVariableComplexType inputProfile) {
        this._inputProfile = inputProfile;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public void setOutputVariable(final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
