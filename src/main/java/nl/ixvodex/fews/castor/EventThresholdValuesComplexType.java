package nl.ixvodex.fews.castor;

/**
 * Class EventThresholdValuesComplexType.
 */
public class EventThresholdValuesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _valueFunction;

    private java.lang.String _eventThresholdId;

    private java.lang.String _labelFunction;

    private java.lang.String _parameterIdFunction;

    private java.lang.String _enabledFunction;

    private java.lang.String _description;


      //----------------/
     //- Constructors -/
    //----------------/

    public EventThresholdValuesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EventThresholdValuesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'enabledFunction'.
     * 
     * @return the value of field 'EnabledFunction'.
     */
    public java.lang.String getEnabledFunction(
    ) {
        return this._enabledFunction;
    }

    /**
     * Returns the value of field 'eventThresholdId'.
     * 
     * @return the value of field 'EventThresholdId'.
     */
    public java.lang.String getEventThresholdId(
    ) {
        return this._eventThresholdId;
    }

    /**
     * Returns the value of field 'labelFunction'.
     * 
     * @return the value of field 'LabelFunction'.
     */
    public java.lang.String getLabelFunction(
    ) {
        return this._labelFunction;
    }

    /**
     * Returns the value of field 'parameterIdFunction'.
     * 
     * @return the value of field 'ParameterIdFunction'.
     */
    public java.lang.String getParameterIdFunction(
    ) {
        return this._parameterIdFunction;
    }

    /**
     * Returns the value of field 'valueFunction'.
     * 
     * @return the value of field 'ValueFunction'.
     */
    public java.lang.String getValueFunction(
    ) {
        return this._valueFunction;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'enabledFunction'.
     * 
     * @param enabledFunction the value of field 'enabledFunction'.
     */
    public void setEnabledFunction(
            final java.lang.String enabledFunction) {
        this._enabledFunction = enabledFunction;
    }

    /**
     * Sets the value of field 'eventThresholdId'.
     * 
     * @param eventThresholdId the value of field 'eventThresholdId'.
     */
    public void setEventThresholdId(
            final java.lang.String eventThresholdId) {
        this._eventThresholdId = eventThresholdId;
    }

    /**
     * Sets the value of field 'labelFunction'.
     * 
     * @param labelFunction the value of field 'labelFunction'.
     */
    public void setLabelFunction(
            final java.lang.String labelFunction) {
        this._labelFunction = labelFunction;
    }

    /**
     * Sets the value of field 'parameterIdFunction'.
     * 
     * @param parameterIdFunction the value of field 'parameterIdFunction'.
     */
    public void setParameterIdFunction(
            final java.lang.String parameterIdFunction) {
        this._parameterIdFunction = parameterIdFunction;
    }

    /**
     * Sets the value of field 'valueFunction'.
     * 
     * @param valueFunction the value of field 'valueFunction'.
     */
    public void setValueFunction(
            final java.lang.String valueFunction) {
        this._valueFunction = valueFunction;
    }

}
