package nl.ixvodex.fews.castor;

/**
 * Class SelectionMaximumComplexType.
 */
public class SelectionMaximumComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _selectNumberOfHighestMax;

    /**
     * keeps track of state for field: _selectNumberOfHighestMax
     */
    private boolean _has_selectNumberOfHighestMax;


    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionMaximumComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionMaximumFunction");
    } //-- nl.ixvodex.fews.castor.SelectionMaximumComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteSelectNumberOfHighestMax(
    ) {
        this._has_selectNumberOfHighestMax= false;
    }

    /**
     * Returns the value of field 'selectNumberOfHighestMax'.
     * 
     * @return the value of field 'SelectNumberOfHighestMax'.
     */
    public int getSelectNumberOfHighestMax(
    ) {
        return this._selectNumberOfHighestMax;
    }

    /**
     * Method hasSelectNumberOfHighestMax.
     * 
     * @return true if at least one SelectNumberOfHighestMax has been added
     */
    public boolean hasSelectNumberOfHighestMax(
    ) {
        return this._has_selectNumberOfHighestMax;
    }

    /**
     * Sets the value of field 'selectNumberOfHighestMax'.
     * 
     * @param selectNumberOfHighestMax the value of field 'selectNumberOfHighestMax'.
     */
    public void setSelectNumberOfHighestMax(
            final int selectNumberOfHighestMax) {
        this._selectNumberOfHighestMax = selectNumberOfHighestMax;
        this._has_selectNumberOfHighestMax = true;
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
