/*
 * Has the same layout as the exceedence variant: a string value attribute and two required
 * variable elements, with the same implementation class name set at construction.
 * StatisticsEnsemblePercentileNonExceedenceComplexTypeDescriptor binds it under its own XML type
 * name, and only that name tells the two shapes apart in XML.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticsEnsemblePercentileNonExceedenceComplexType.
 */
public class StatisticsEnsemblePercentileNonExceedenceComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _value;


    /**
     * This field is null until a setter or unmarshalling fills it. The descriptor requires it, so
     * validation rejects an instance that still holds null.
     */
    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsEnsemblePercentileNonExceedenceComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction");
    } //-- nl.ixvodex.fews.castor.StatisticsEnsemblePercentileNonExceedenceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public java.lang.String getValue(
    ) {
        // No conversion happens here; whatever text the attribute carried comes back unchanged, or
        // null if the attribute was missing.
        return this._value;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final java.lang.String value) {
        // Accepts any string, including null, which returns the field to its unset state.
        this._value = value;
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
