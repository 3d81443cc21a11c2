/*
 * Holds the configuration of a selection-of-lows function: an input variable, an output variable
 * and a choice group. Each is read and written through plain accessors that
 * SelectionLowsComplexTypeDescriptor passes to Castor as method references. The constructor
 * records the implementing function's class name in the base type, so every instance names the
 * same implementation.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SelectionLowsComplexType.
 */
public class SelectionLowsComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    /**
     * The descriptor marks this as required; it is null until set or unmarshalled.
     */
    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    /**
     * Filled from the group's members, which appear directly inside this element because the
     * descriptor treats the field as a container.
     */
    private nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup _selectionTransformationTotalNumberChoiceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionLowsComplexType() {
        super();
        // setClassName is inherited from FunctionBaseComplexType, and this name is fixed for the
        // type.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionLowsFunction");
    } //-- nl.ixvodex.fews.castor.SelectionLowsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'selectionTransformationTotalNumberChoiceGroup'.
     * 
     * @return the value of field 'SelectionTransformationTotalNumberChoiceGroup'.
     */
    public nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup getSelectionTransformationTotalNumberChoiceGroup(
    ) {
        return this._selectionTransformationTotalNumberChoiceGroup;
    }

    /**
     * Sets the value of field 'selectionTransformationTotalNumberChoiceGroup'.
     * 
     * @param selectionTransformationTotalNumberChoiceGroup the value of field 'selectionTransformationTotalNumberChoiceGroup'.
     */
    public void setSelectionTransformationTotalNumberChoiceGroup(
            final nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup selectionTransformationTotalNumberChoiceGroup) {
        this._selectionTransformationTotalNumberChoiceGroup = selectionTransformationTotalNumberChoiceGroup;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public void setInputVariable(final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable) {
        // Stores the reference as given, including null, so a missing input variable only shows up
        // when the descriptor's validation runs.
        this._inputVariable = inputVariable;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public void setOutputVariable(final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
