package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveTableRecordComplexType.
 */
public class RatingCurveTableRecordComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _flow;

    /**
     * keeps track of state for field: _flow
     */
    private boolean _has_flow;

    private float _level;

    /**
     * keeps track of state for field: _level
     */
    private boolean _has_level;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveTableRecordComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RatingCurveTableRecordComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteFlow(
    ) {
        this._has_flow= false;
    }

    /**
     */
    public void deleteLevel(
    ) {
        this._has_level= false;
    }

    /**
     * Returns the value of field 'flow'.
     * 
     * @return the value of field 'Flow'.
     */
    public float getFlow(
    ) {
        return this._flow;
    }

    /**
     * Returns the value of field 'level'.
     * 
     * @return the value of field 'Level'.
     */
    public float getLevel(
    ) {
        return this._level;
    }

    /**
     * Method hasFlow.
     * 
     * @return true if at least one Flow has been added
     */
    public boolean hasFlow(
    ) {
        return this._has_flow;
    }

    /**
     * Method hasLevel.
     * 
     * @return true if at least one Level has been added
     */
    public boolean hasLevel(
    ) {
        return this._has_level;
    }

    /**
     * Sets the value of field 'flow'.
     * 
     * @param flow the value of field 'flow'.
     */
    public void setFlow(
            final float flow) {
        this._flow = flow;
        this._has_flow = true;
    }

    /**
     * Sets the value of field 'level'.
     * 
     * @param level the value of field 'level'.
     */
    public void setLevel(
            final float level) {
        this._level = level;
        this._has_level = true;
    }

}
