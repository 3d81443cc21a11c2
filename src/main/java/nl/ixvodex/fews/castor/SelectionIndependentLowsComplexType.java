package nl.ixvodex.fews.castor;

/**
 * Class SelectionIndependentLowsComplexType.
 */
public class SelectionIndependentLowsComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    private long _gapLengthInSec;

    /**
     * keeps track of state for field: _gapLengthInSec
     */
    private boolean _has_gapLengthInSec;

    private nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup _selectionTransformationTotalNumberChoiceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionIndependentLowsComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionIndependentLowsFunction");
    } //-- nl.ixvodex.fews.castor.SelectionIndependentLowsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteGapLengthInSec(
    ) {
        this._has_gapLengthInSec= false;
    }

    /**
     * Returns the value of field 'gapLengthInSec'.
     * 
     * @return the value of field 'GapLengthInSec'.
     */
    public long getGapLengthInSec(
    ) {
        return this._gapLengthInSec;
    }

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
     * Method hasGapLengthInSec.
     * 
     * @return true if at least one GapLengthInSec has been added
     */
    public boolean hasGapLengthInSec(
    ) {
        return this._has_gapLengthInSec;
    }

    /**
     * Sets the value of field 'gapLengthInSec'.
     * 
     * @param gapLengthInSec the value of field 'gapLengthInSec'.
     */
    public void setGapLengthInSec(
            final long gapLengthInSec) {
        this._gapLengthInSec = gapLengthInSec;
        this._has_gapLengthInSec = true;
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
        this._inputVariable = inputVariable;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public void setOutputVariable(final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
