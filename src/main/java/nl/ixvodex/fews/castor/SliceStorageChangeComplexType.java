package nl.ixvodex.fews.castor;

/**
 * Class SliceStorageChangeComplexType.
 */
public class SliceStorageChangeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _multiplyByCellSize;

    /**
     * keeps track of state for field: _multiplyByCellSize
     */
    private boolean _has_multiplyByCellSize;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _outputTimeSeriesSet;

    private nl.ixvodex.fews.castor.SliceStorageChangeComplexTypeChoice _sliceStorageChangeComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceStorageChangeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceStorageChangeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMultiplyByCellSize(
    ) {
        this._has_multiplyByCellSize= false;
    }

    /**
     * Returns the value of field 'multiplyByCellSize'.
     * 
     * @return the value of field 'MultiplyByCellSize'.
     */
    public boolean getMultiplyByCellSize(
    ) {
        return this._multiplyByCellSize;
    }

    /**
     * Returns the value of field 'outputTimeSeriesSet'.
     * 
     * @return the value of field 'OutputTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getOutputTimeSeriesSet(
    ) {
        return this._outputTimeSeriesSet;
    }

    /**
     * Returns the value of field 'sliceStorageChangeComplexTypeChoice'.
     * 
     * @return the value of field 'SliceStorageChangeComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.SliceStorageChangeComplexTypeChoice getSliceStorageChangeComplexTypeChoice(
    ) {
        return this._sliceStorageChangeComplexTypeChoice;
    }

    /**
     * Method hasMultiplyByCellSize.
     * 
     * @return true if at least one MultiplyByCellSize has been added
     */
    public boolean hasMultiplyByCellSize(
    ) {
        return this._has_multiplyByCellSize;
    }

    /**
     * Sets the value of field 'multiplyByCellSize'.
     * 
     * @param multiplyByCellSize the value of field 'multiplyByCellSize'.
     */
    public void setMultiplyByCellSize(
            final boolean multiplyByCellSize) {
        this._multiplyByCellSize = multiplyByCellSize;
        this._has_multiplyByCellSize = true;
    }

    /**
     * Sets the value of field 'outputTimeSeriesSet'.
     * 
     * @param outputTimeSeriesSet the value of field 'outputTimeSeriesSet'.
     */
    public void setOutputTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType outputTimeSeriesSet) {
        this._outputTimeSeriesSet = outputTimeSeriesSet;
    }

    /**
     * Sets the value of field 'sliceStorageChangeComplexTypeChoice'.
     * 
     * @param sliceStorageChangeComplexTypeChoice the value of field 'sliceStorageChangeComplexTypeChoice'.
     */
    public void setSliceStorageChangeComplexTypeChoice(
            final nl.ixvodex.fews.castor.SliceStorageChangeComplexTypeChoice sliceStorageChangeComplexTypeChoice) {
        this._sliceStorageChangeComplexTypeChoice = sliceStorageChangeComplexTypeChoice;
    }

}
