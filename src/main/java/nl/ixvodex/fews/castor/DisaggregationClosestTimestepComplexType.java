package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationClosestTimestepComplexType.
 */
public class DisaggregationClosestTimestepComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _fillGaps;

    /**
     * keeps track of state for field: _fillGaps
     */
    private boolean _hasFillGaps;

    private int _fillGapTimeSteps;

    /**
     * keeps track of state for field: _fillGapTimeSteps
     */
    private boolean _hasFillGapTimeSteps;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisaggregationClosestTimestepComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DisaggregationClosestTimestepComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteFillGapTimeSteps(
    ) {
        this._hasFillGapTimeSteps= false;
    }

    /**
     */
    public void deleteFillGaps(
    ) {
        this._hasFillGaps= false;
    }

    /**
     * Returns the value of field 'fillGapTimeSteps'.
     * 
     * @return the value of field 'FillGapTimeSteps'.
     */
    public int getFillGapTimeSteps(
    ) {
        return this._fillGapTimeSteps;
    }

    /**
     * Returns the value of field 'fillGaps'.
     * 
     * @return the value of field 'FillGaps'.
     */
    public boolean getFillGaps(
    ) {
        return this._fillGaps;
    }

    /**
     * Method hasFillGapTimeSteps.
     * 
     * @return true if at least one FillGapTimeSteps has been added
     */
    public boolean hasFillGapTimeSteps(
    ) {
        return this._hasFillGapTimeSteps;
    }

    /**
     * Method hasFillGaps.
     * 
     * @return true if at least one FillGaps has been added
     */
    public boolean hasFillGaps(
    ) {
        return this._hasFillGaps;
    }

    /**
     * Sets the value of field 'fillGapTimeSteps'.
     * 
     * @param fillGapTimeSteps the value of field 'fillGapTimeSteps'.
     */
    public void setFillGapTimeSteps(
            final int fillGapTimeSteps) {
        this._fillGapTimeSteps = fillGapTimeSteps;
        this._hasFillGapTimeSteps = true;
    }

    /**
     * Sets the value of field 'fillGaps'.
     * 
     * @param fillGaps the value of field 'fillGaps'.
     */
    public void setFillGaps(
            final boolean fillGaps) {
        this._fillGaps = fillGaps;
        this._hasFillGaps = true;
    }

}
