package nl.ixvodex.fews.castor;

/**
 * Class StatisticsEnsembleQuartileComplexType.
 */
public class StatisticsEnsembleQuartileComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _has_value;


    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsEnsembleQuartileComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction");
    } //-- nl.ixvodex.fews.castor.StatisticsEnsembleQuartileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteValue(
    ) {
        this._has_value= false;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public int getValue(
    ) {
        return this._value;
    }

    /**
     * Method hasValue.
     * 
     * @return true if at least one Value has been added
     */
    public boolean hasValue(
    ) {
        return this._has_value;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final int value) {
        this._value = value;
        this._has_value = true;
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
