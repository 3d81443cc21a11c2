package nl.ixvodex.fews.castor;

/**
 * Class CorrelationDisplayComplexType.
 */
public class CorrelationDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _userDefinedRelationList;

    private nl.ixvodex.fews.castor.TimeSeriesSetInfo _inputTimeSerieInfo;

    private nl.ixvodex.fews.castor.TimeSeriesSetInfo _outputTimeSerieInfo;

    private java.lang.String _eventSetsDescriptorId;

    private java.lang.String _travelTimesDescriptorId;

    private nl.ixvodex.fews.castor.types.EventSelectionTypeType _eventSelectionType;

    private nl.ixvodex.fews.castor.CorrelationDisplayOptionsComplexType _correlationDisplayOptions;

    private java.lang.String _defaultEquation;


      //----------------/
     //- Constructors -/
    //----------------/

    public CorrelationDisplayComplexType() {
        super();
        this._userDefinedRelationList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CorrelationDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addUserDefinedRelation.
     * 
     * @param vUserDefinedRelation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUserDefinedRelation(
            final nl.ixvodex.fews.castor.UserDefinedRelationComplexType vUserDefinedRelation)
    throws java.lang.IndexOutOfBoundsException {
        this._userDefinedRelationList.add(vUserDefinedRelation);
    }

    /**
     * Returns the value of field 'correlationDisplayOptions'.
     * 
     * @return the value of field 'CorrelationDisplayOptions'.
     */
    public nl.ixvodex.fews.castor.CorrelationDisplayOptionsComplexType getCorrelationDisplayOptions(
    ) {
        return this._correlationDisplayOptions;
    }

    /**
     * Returns the value of field 'defaultEquation'.
     * 
     * @return the value of field 'DefaultEquation'.
     */
    public java.lang.String getDefaultEquation(
    ) {
        return this._defaultEquation;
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
     * Returns the value of field 'inputTimeSerieInfo'.
     * 
     * @return the value of field 'InputTimeSerieInfo'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetInfo getInputTimeSerieInfo(
    ) {
        return this._inputTimeSerieInfo;
    }

    /**
     * Returns the value of field 'outputTimeSerieInfo'.
     * 
     * @return the value of field 'OutputTimeSerieInfo'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetInfo getOutputTimeSerieInfo(
    ) {
        return this._outputTimeSerieInfo;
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
     * Method getUserDefinedRelation.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.UserDefinedRelationComplexType[] getUserDefinedRelation(
    ) {
        nl.ixvodex.fews.castor.UserDefinedRelationComplexType[] array = new nl.ixvodex.fews.castor.UserDefinedRelationComplexType[0];
        return (nl.ixvodex.fews.castor.UserDefinedRelationComplexType[]) this._userDefinedRelationList.toArray(array);
    }

    /**
     * Sets the value of field 'correlationDisplayOptions'.
     * 
     * @param correlationDisplayOptions the value of field 'correlationDisplayOptions'.
     */
    public void setCorrelationDisplayOptions(
            final nl.ixvodex.fews.castor.CorrelationDisplayOptionsComplexType correlationDisplayOptions) {
        this._correlationDisplayOptions = correlationDisplayOptions;
    }

    /**
     * Sets the value of field 'defaultEquation'.
     * 
     * @param defaultEquation the value of field 'defaultEquation'.
     */
    public void setDefaultEquation(
            final java.lang.String defaultEquation) {
        this._defaultEquation = defaultEquation;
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
     * Sets the value of field 'inputTimeSerieInfo'.
     * 
     * @param inputTimeSerieInfo the value of field 'inputTimeSerieInfo'.
     */
    public void setInputTimeSerieInfo(
            final nl.ixvodex.fews.castor.TimeSeriesSetInfo inputTimeSerieInfo) {
        this._inputTimeSerieInfo = inputTimeSerieInfo;
    }

    /**
     * Sets the value of field 'outputTimeSerieInfo'.
     * 
     * @param outputTimeSerieInfo the value of field 'outputTimeSerieInfo'.
     */
    public void setOutputTimeSerieInfo(
            final nl.ixvodex.fews.castor.TimeSeriesSetInfo outputTimeSerieInfo) {
        this._outputTimeSerieInfo = outputTimeSerieInfo;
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
