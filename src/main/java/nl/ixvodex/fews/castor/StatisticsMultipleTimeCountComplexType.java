/*
 * Bean for a count statistic over multiple times. Besides the input and output variables it
 * carries an includeMissingValues flag, and its constructor presets the same implementation class
 * name as the other statistics types here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticsMultipleTimeCountComplexType.
 */
public class StatisticsMultipleTimeCountComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    /**
     * A primitive, so it starts false, and a document without the element leaves it false; an
     * explicit false and a missing element cannot be told apart.
     */
    private boolean _includeMissingValues;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsMultipleTimeCountComplexType() {
        super();
        // Same implementation class name as StatisticsMultipleTimeComplexType; this type differs
        // only by the extra flag.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsMultipleTimeFunction");
    } //-- nl.ixvodex.fews.castor.StatisticsMultipleTimeCountComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'includeMissingValues'.
     * 
     * @return the value of field 'IncludeMissingValues'.
     */
    public boolean getIncludeMissingValues(
    ) {
        // Returns false until setIncludeMissingValues has been called.
        return this._includeMissingValues;
    }

    /**
     * Sets the value of field 'includeMissingValues'.
     * 
     * @param includeMissingValues the value of field 'includeMissingValues'.
     */
    public void setIncludeMissingValues(
            final boolean includeMissingValues) {
        this._includeMissingValues = includeMissingValues;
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
