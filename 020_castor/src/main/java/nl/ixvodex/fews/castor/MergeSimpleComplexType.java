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

    private java.lang.String _inputVariable;

    private boolean _keepManualUnreliables;

    private nl.ixvodex.fews.castor.MergeSimpleComplexTypeChoice _mergeSimpleComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeSimpleComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeSimpleComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'inputVariable'.
     * 
     * @return the value of field 'InputVariable'.
     */
    public java.lang.String getInputVariable(
    ) {
        return this._inputVariable;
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
     * Sets the value of field 'inputVariable'.
     * 
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(
            final java.lang.String inputVariable) {
        this._inputVariable = inputVariable;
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

}
