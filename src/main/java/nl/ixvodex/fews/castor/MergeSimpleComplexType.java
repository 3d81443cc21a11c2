package nl.ixvodex.fews.castor;

/**
 * Class MergeSimpleComplexType.
 */
public class MergeSimpleComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _copyCommentWhenMissing;

    private float _fillGapConstant;

    /**
     * keeps track of state for field: _fillGapConstant
     */
    private boolean _has_fillGapConstant;

    private java.util.List<nl.ixvodex.fews.castor.InputVariableComplexType> _inputVariableList;

    private boolean _keepManualUnreliables;

    private nl.ixvodex.fews.castor.MergeSimpleComplexTypeChoice _mergeSimpleComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeSimpleComplexType() {
        super();
        this._inputVariableList = new java.util.ArrayList<nl.ixvodex.fews.castor.InputVariableComplexType>();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge.MergeSimpleFunction");
    } //-- nl.ixvodex.fews.castor.MergeSimpleComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addInputVariable.
     * 
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputVariable(
            final nl.ixvodex.fews.castor.InputVariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        this._inputVariableList.add(vInputVariable);
    }

    /**
     * Returns the value of field 'copyCommentWhenMissing'.
     * 
     * @return the value of field 'CopyCommentWhenMissing'.
     */
    public boolean getCopyCommentWhenMissing(
    ) {
        return this._copyCommentWhenMissing;
    }

    /**
     * Returns the value of field 'fillGapConstant'.
     * 
     * @return the value of field 'FillGapConstant'.
     */
    public float getFillGapConstant(
    ) {
        return this._fillGapConstant;
    }

    /**
     * Method getInputVariable.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType[] getInputVariable(
    ) {
        nl.ixvodex.fews.castor.InputVariableComplexType[] array = new nl.ixvodex.fews.castor.InputVariableComplexType[0];
        return this._inputVariableList.toArray(array);
    }

    /**
     * Returns the value of field 'keepManualUnreliables'.
     * 
     * @return the value of field 'KeepManualUnreliables'.
     */
    public boolean getKeepManualUnreliables(
    ) {
        return this._keepManualUnreliables;
    }

    /**
     * Returns the value of field 'mergeSimpleComplexTypeChoice'.
     * 
     * @return the value of field 'MergeSimpleComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.MergeSimpleComplexTypeChoice getMergeSimpleComplexTypeChoice(
    ) {
        return this._mergeSimpleComplexTypeChoice;
    }

    /**
     * Method hasFillGapConstant.
     * 
     * @return true if at least one FillGapConstant has been added
     */
    public boolean hasFillGapConstant(
    ) {
        return this._has_fillGapConstant;
    }

    /**
     * Sets the value of field 'copyCommentWhenMissing'.
     * 
     * @param copyCommentWhenMissing the value of field 'copyCommentWhenMissing'.
     */
    public void setCopyCommentWhenMissing(
            final boolean copyCommentWhenMissing) {
        this._copyCommentWhenMissing = copyCommentWhenMissing;
    }

    /**
     * Sets the value of field 'fillGapConstant'.
     * 
     * @param fillGapConstant the value of field 'fillGapConstant'.
     */
    public void setFillGapConstant(
            final float fillGapConstant) {
        this._fillGapConstant = fillGapConstant;
        this._has_fillGapConstant = true;
    }

    /**
     * Sets the value of field 'keepManualUnreliables'.
     * 
     * @param keepManualUnreliables the value of field 'keepManualUnreliables'.
     */
    public void setKeepManualUnreliables(
            final boolean keepManualUnreliables) {
        this._keepManualUnreliables = keepManualUnreliables;
    }

    /**
     * Sets the value of field 'mergeSimpleComplexTypeChoice'.
     * 
     * @param mergeSimpleComplexTypeChoice the value of field 'mergeSimpleComplexTypeChoice'.
     */
    public void setMergeSimpleComplexTypeChoice(
            final nl.ixvodex.fews.castor.MergeSimpleComplexTypeChoice mergeSimpleComplexTypeChoice) {
        this._mergeSimpleComplexTypeChoice = mergeSimpleComplexTypeChoice;
    }

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable(
    ) {
        return this._outputVariable;
    }

    /**
     * Sets the value of field 'outputVariable'.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(
            final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
