/*
 * Holds the settings of one time-shift function as a plain bean: two input variables, one output
 * variable, a lookup direction and the name of the implementing class. Every accessor reads or
 * writes a single field with no checks, so a reference that was never set stays null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeShiftLengthComplexType.
 * 
 * Bound through TimeShiftLengthComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class TimeShiftLengthComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _inputVariable.
     */
    private InputVariableComplexType _inputVariable;

    /**
     * Field _lookupVariable.
     */
    private InputVariableComplexType _lookupVariable;

    /**
     * Field _lookupDirection.
     */
    private nl.ixvodex.fews.castor.types.TimeShiftLengthLookupDirectionEnumStringType _lookupDirection;

    /**
     * Field _outputVariable.
     */
    private OutputVariableComplexType _outputVariable;

    /**
     * Field _className.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift.TimeShiftLengthFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeShiftLengthComplexType() {
        super();
        // The field initializer already holds this same class name, and the constructor stores it
        // again through the setter, so a new object starts with it either way until setClassName
        // replaces it.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift.TimeShiftLengthFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getClassName() {
        // Returns the default implementation class name unless setClassName has replaced it, and
        // returns null only if null was set.
        return this._className;
    }

    /**
     * Both input getters return null until the matching setter has been called.
     */
    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    /**
     * Null here means no lookup direction was set.
     */
    public nl.ixvodex.fews.castor.types.TimeShiftLengthLookupDirectionEnumStringType getLookupDirection() {
        return this._lookupDirection;
    }

    public InputVariableComplexType getLookupVariable() {
        return this._lookupVariable;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    /**
     * Accepts any string, including null, with no check that it names an existing class.
     */
    public void setClassName(final java.lang.String className) {
        this._className = className;
    }

    /**
     * Stores the reference itself, so later changes to the passed object show through this field.
     */
    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setLookupDirection(final nl.ixvodex.fews.castor.types.TimeShiftLengthLookupDirectionEnumStringType lookupDirection) {
        this._lookupDirection = lookupDirection;
    }

    public void setLookupVariable(final InputVariableComplexType lookupVariable) {
        this._lookupVariable = lookupVariable;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
