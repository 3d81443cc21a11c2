package nl.ixvodex.fews.castor;

/**
 * Class SelectionMinimumComplexType.
 */
public class SelectionMinimumComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _selectNumberOfLowestMin;

    /**
     * keeps track of state for field: _selectNumberOfLowestMin
     */
    private boolean _has_selectNumberOfLowestMin;


    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionMinimumComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionMinimumFunction");
    } //-- nl.ixvodex.fews.castor.SelectionMinimumComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteSelectNumberOfLowestMin(
    ) {
        this._has_selectNumberOfLowestMin= false;
    }

    /**
     * Returns the value of field 'selectNumberOfLowestMin'.
     * 
     * @return the value of field 'SelectNumberOfLowestMin'.
     */
    public int getSelectNumberOfLowestMin(
    ) {
        return this._selectNumberOfLowestMin;
    }

    /**
     * Method hasSelectNumberOfLowestMin.
     * 
     * @return true if at least one SelectNumberOfLowestMin has been added
     */
    public boolean hasSelectNumberOfLowestMin(
    ) {
        return this._has_selectNumberOfLowestMin;
    }

    /**
     * Sets the value of field 'selectNumberOfLowestMin'.
     * 
     * @param selectNumberOfLowestMin the value of field 'selectNumberOfLowestMin'.
     */
    public void setSelectNumberOfLowestMin(
            final int selectNumberOfLowestMin) {
        this._selectNumberOfLowestMin = selectNumberOfLowestMin;
        this._has_selectNumberOfLowestMin = true;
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
