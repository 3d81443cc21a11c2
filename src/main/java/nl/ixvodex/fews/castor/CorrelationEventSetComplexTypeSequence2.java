package nl.ixvodex.fews.castor;

/**
 * Class CorrelationEventSetComplexTypeSequence2.
 */
public class CorrelationEventSetComplexTypeSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationSetId;

    private java.lang.String _eventIdAttributeId;

    private java.lang.String _eventParameterLocationAttributeId;

    private java.lang.String _eventTimeLocationAttributeId;

    private java.lang.String _eventValueLocationAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public CorrelationEventSetComplexTypeSequence2() {
        super();
    } //-- nl.ixvodex.fews.castor.CorrelationEventSetComplexTypeSequence2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'eventIdAttributeId'.
     * 
     * @return the value of field 'EventIdAttributeId'.
     */
    public java.lang.String getEventIdAttributeId(
    ) {
        return this._eventIdAttributeId;
    }

    /**
     * Returns the value of field 'eventParameterLocationAttributeId'.
     * 
     * @return the value of field 'EventParameterLocationAttributeId'.
     */
    public java.lang.String getEventParameterLocationAttributeId(
    ) {
        return this._eventParameterLocationAttributeId;
    }

    /**
     * Returns the value of field 'eventTimeLocationAttributeId'.
     * 
     * @return the value of field 'EventTimeLocationAttributeId'.
     */
    public java.lang.String getEventTimeLocationAttributeId(
    ) {
        return this._eventTimeLocationAttributeId;
    }

    /**
     * Returns the value of field 'eventValueLocationAttributeId'.
     * 
     * @return the value of field 'EventValueLocationAttributeId'.
     */
    public java.lang.String getEventValueLocationAttributeId(
    ) {
        return this._eventValueLocationAttributeId;
    }

    /**
     * Returns the value of field 'locationSetId'.
     * 
     * @return the value of field 'LocationSetId'.
     */
    public java.lang.String getLocationSetId(
    ) {
        return this._locationSetId;
    }

}
