package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationInstantaneousComplexType.
 */
public class DisaggregationInstantaneousComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    private boolean _interpolate;

    /**
     * keeps track of state for field: _interpolate
     */
    private boolean _hasInterpolate;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation.DisaggregationInstantaneousFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public DisaggregationInstantaneousComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation.DisaggregationInstantaneousFunction");
    } //-- nl.ixvodex.fews.castor.DisaggregationInstantaneousComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteInterpolate(
    ) {
        this._hasInterpolate= false;
    }

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName(
    ) {
        return this._className;
    }

    /**
     * Returns the value of field 'interpolate'.
     * 
     * @return the value of field 'Interpolate'.
     */
    public boolean getInterpolate(
    ) {
        return this._interpolate;
    }

    /**
     * Method hasInterpolate.
     * 
     * @return true if at least one Interpolate has been added
     */
    public boolean hasInterpolate(
    ) {
        return this._hasInterpolate;
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(
            final java.lang.String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'interpolate'.
     * 
     * @param interpolate the value of field 'interpolate'.
     */
    public void setInterpolate(
            final boolean interpolate) {
        this._interpolate = interpolate;
        this._hasInterpolate = true;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public void setInputVariable(final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public void setOutputVariable(final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
