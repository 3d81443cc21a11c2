package nl.ixvodex.fews.castor;

/**
 * Class CorrelationComplexType.
 */
public class CorrelationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _forecastLocationId;

    private nl.ixvodex.fews.castor.types.EventSelectionTypeType _eventSelectionType;

    private nl.ixvodex.fews.castor.SelectionCriteriaComplexType _selectionCriteria;

    private java.lang.String _travelTimesDescriptorId;

    private java.lang.String _eventSetsDescriptorId;

    private nl.ixvodex.fews.castor.CorrelationEquationsComplexType _equationType;


      //----------------/
     //- Constructors -/
    //----------------/

    public CorrelationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CorrelationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'equationType'.
     * 
     * @return the value of field 'EquationType'.
     */
    public nl.ixvodex.fews.castor.CorrelationEquationsComplexType getEquationType(
    ) {
        return this._equationType;
    }

    /**
     * Returns the value of field 'eventSelectionType'.
     * 
     * @return the value of field 'EventSelectionType'.
     */
    public nl.ixvodex.fews.castor.types.EventSelectionTypeType getEventSelectionType(
    ) {
        return this._eventSelectionType;
    }

    /**
     * Returns the value of field 'eventSetsDescriptorId'.
     * 
     * @return the value of field 'EventSetsDescriptorId'.
     */
    public java.lang.String getEventSetsDescriptorId(
    ) {
        return this._eventSetsDescriptorId;
    }

    /**
     * Returns the value of field 'forecastLocationId'.
     * 
     * @return the value of field 'ForecastLocationId'.
     */
    public java.lang.String getForecastLocationId(
    ) {
        return this._forecastLocationId;
    }

    /**
     * Returns the value of field 'selectionCriteria'.
     * 
     * @return the value of field 'SelectionCriteria'.
     */
    public nl.ixvodex.fews.castor.SelectionCriteriaComplexType getSelectionCriteria(
    ) {
        return this._selectionCriteria;
    }

    /**
     * Returns the value of field 'travelTimesDescriptorId'.
     * 
     * @return the value of field 'TravelTimesDescriptorId'.
     */
    public java.lang.String getTravelTimesDescriptorId(
    ) {
        return this._travelTimesDescriptorId;
    }

    /**
     * Sets the value of field 'equationType'.
     * 
     * @param equationType the value of field 'equationType'.
     */
    public void setEquationType(
            final nl.ixvodex.fews.castor.CorrelationEquationsComplexType equationType) {
        this._equationType = equationType;
    }

    /**
     * Sets the value of field 'eventSelectionType'.
     * 
     * @param eventSelectionType the value of field 'eventSelectionType'.
     */
    public void setEventSelectionType(
            final nl.ixvodex.fews.castor.types.EventSelectionTypeType eventSelectionType) {
        this._eventSelectionType = eventSelectionType;
    }

    /**
     * Sets the value of field 'eventSetsDescriptorId'.
     * 
     * @param eventSetsDescriptorId the value of field 'eventSetsDescriptorId'.
     */
    public void setEventSetsDescriptorId(
            final java.lang.String eventSetsDescriptorId) {
        this._eventSetsDescriptorId = eventSetsDescriptorId;
    }

    /**
     * Sets the value of field 'forecastLocationId'.
     * 
     * @param forecastLocationId the value of field 'forecastLocationId'.
     */
    public void setForecastLocationId(
            final java.lang.String forecastLocationId) {
        this._forecastLocationId = forecastLocationId;
    }

    /**
     * Sets the value of field 'selectionCriteria'.
     * 
     * @param selectionCriteria the value of field 'selectionCriteria'.
     */
    public void setSelectionCriteria(
            final nl.ixvodex.fews.castor.SelectionCriteriaComplexType selectionCriteria) {
        this._selectionCriteria = selectionCriteria;
    }

    /**
     * Sets the value of field 'travelTimesDescriptorId'.
     * 
     * @param travelTimesDescriptorId the value of field 'travelTimesDescriptorId'.
     */
    public void setTravelTimesDescriptorId(
            final java.lang.String travelTimesDescriptorId) {
        this._travelTimesDescriptorId = travelTimesDescriptorId;
    }

}
