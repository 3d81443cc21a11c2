package nl.ixvodex.fews.castor;

/**
 * Class EventsDurationPerEventComplexType.
 */
public class EventsDurationPerEventComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _threshold;

    /**
     * keeps track of state for field: _threshold
     */
    private boolean _hasThreshold;

    private java.lang.String _outputTime;

    private java.lang.String _outputUnit;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _maxGapDuration;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.events.EventsDurationPerEventFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public EventsDurationPerEventComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.events.EventsDurationPerEventFunction");
    } //-- nl.ixvodex.fews.castor.EventsDurationPerEventComplexType()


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
     * Returns the value of field 'outputTime'.
     * 
     * @return the value of field 'OutputTime'.
     */
    public java.lang.String getOutputTime(
    ) {
        return this._outputTime;
    }

    /**
     * Returns the value of field 'outputUnit'.
     * 
     * @return the value of field 'OutputUnit'.
     */
    public java.lang.String getOutputUnit(
    ) {
        return this._outputUnit;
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
     * Sets the value of field 'outputTime'.
     * 
     * @param outputTime the value of field 'outputTime'.
     */
    public void setOutputTime(
            final java.lang.String outputTime) {
        this._outputTime = outputTime;
    }

    /**
     * Sets the value of field 'outputUnit'.
     * 
     * @param outputUnit the value of field 'outputUnit'.
     */
    public void setOutputUnit(
            final java.lang.String outputUnit) {
        this._outputUnit = outputUnit;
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
