package nl.ixvodex.fews.castor;

/**
 * Class EventsMaximumComplexType.
 */
public class EventsMaximumComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _maxGapDuration;

    private float _threshold;

    /**
     * keeps track of state for field: _threshold
     */
    private boolean _hasThreshold;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.events.EventsMaximumFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public EventsMaximumComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.events.EventsMaximumFunction");
    } //-- nl.ixvodex.fews.castor.EventsMaximumComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteThreshold(
    ) {
        this._hasThreshold= false;
    }

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName(
    ) {
        return this._className;
    }

    /**
     * Returns the value of field 'maxGapDuration'.
     * 
     * @return the value of field 'MaxGapDuration'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getMaxGapDuration(
    ) {
        return this._maxGapDuration;
    }

    /**
     * Returns the value of field 'threshold'.
     * 
     * @return the value of field 'Threshold'.
     */
    public float getThreshold(
    ) {
        return this._threshold;
    }

    /**
     * Method hasThreshold.
     * 
     * @return true if at least one Threshold has been added
     */
    public boolean hasThreshold(
    ) {
        return this._hasThreshold;
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(
            final java.lang.String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'maxGapDuration'.
     * 
     * @param maxGapDuration the value of field 'maxGapDuration'.
     */
    public void setMaxGapDuration(
            final nl.ixvodex.fews.castor.TimeSpanComplexType maxGapDuration) {
        this._maxGapDuration = maxGapDuration;
    }

    /**
     * Sets the value of field 'threshold'.
     * 
     * @param threshold the value of field 'threshold'.
     */
    public void setThreshold(
            final float threshold) {
        this._threshold = threshold;
        this._hasThreshold = true;
    }

}
