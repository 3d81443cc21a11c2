/*
 * Holds the input and output variables plus an optional include-missing-values flag for an
 * ensemble count function, and sets the implementation class name when it is built. The flag is a
 * primitive, so a second boolean records whether it was ever set. The class name lives in a
 * _className field declared in this class and is read and written only through this class's own
 * accessors.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticsEnsembleCountComplexType.
 * 
 * Bound through StatisticsEnsembleCountComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class StatisticsEnsembleCountComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _inputVariable.
     */
    private InputVariableComplexType _inputVariable;

    /**
     * Field _includeMissingValues.
     */
    private boolean _includeMissingValues;

    /**
     * keeps track of state for field: _includeMissingValues
     */
    private boolean _has_includeMissingValues;

    /**
     * Field _outputVariable.
     */
    private OutputVariableComplexType _outputVariable;

    /**
     * Field _className.
     */
    private java.lang.String _className;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsEnsembleCountComplexType() {
        super();
        // Dynamic dispatch sends this call to the setClassName override below, so the name lands
        // in this class's _className field.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getClassName() {
        return this._className;
    }

    public boolean getIncludeMissingValues() {
        // Returns false both when the flag was never set and when it was set to false. Use
        // hasIncludeMissingValues to tell these cases apart.
        return this._includeMissingValues;
    }

    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public boolean hasIncludeMissingValues() {
        // For example, a new instance gives has=false and get=false. After
        // setIncludeMissingValues(false) it gives has=true and get=false.
        return this._has_includeMissingValues;
    }

    public void setClassName(final java.lang.String className) {
        this._className = className;
    }

    public void setIncludeMissingValues(final boolean includeMissingValues) {
        this._includeMissingValues = includeMissingValues;
        // The class has no delete method, so once this flag is set it stays true for the life of
        // the object.
        this._has_includeMissingValues = true;
    }

    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
