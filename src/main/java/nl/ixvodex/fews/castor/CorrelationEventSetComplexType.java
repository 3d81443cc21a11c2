package nl.ixvodex.fews.castor;

/**
 * Class CorrelationEventSetComplexType.
 */
public class CorrelationEventSetComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterId;

    private java.lang.String _locationId;

    private java.util.ArrayList _eventList;

    private nl.ixvodex.fews.castor.CorrelationEventSetComplexTypeSequence _correlationEventSetComplexTypeSequence;

    private nl.ixvodex.fews.castor.CorrelationEventSetComplexTypeSequence2 _correlationEventSetComplexTypeSequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public CorrelationEventSetComplexType() {
        super();
        this._eventList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CorrelationEventSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'correlationEventSetComplexTypeSequence'.
     * 
     * @return the value of field 'CorrelationEventSetComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.CorrelationEventSetComplexTypeSequence getCorrelationEventSetComplexTypeSequence(
    ) {
        return this._correlationEventSetComplexTypeSequence;
    }

    /**
     * Returns the value of field 'correlationEventSetComplexTypeSequence2'.
     * 
     * @return the value of field 'CorrelationEventSetComplexTypeSequence2'.
     */
    public nl.ixvodex.fews.castor.CorrelationEventSetComplexTypeSequence2 getCorrelationEventSetComplexTypeSequence2(
    ) {
        return this._correlationEventSetComplexTypeSequence2;
    }

    /**
     * Method getEvent.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.CorrelationEventComplexType[] getEvent(
    ) {
        nl.ixvodex.fews.castor.CorrelationEventComplexType[] array = new nl.ixvodex.fews.castor.CorrelationEventComplexType[0];
        return (nl.ixvodex.fews.castor.CorrelationEventComplexType[]) this._eventList.toArray(array);
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

    // setters castor needs to read the correlation config files
    public void setParameterId(final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

    public void setLocationId(final java.lang.String locationId) {
        this._locationId = locationId;
    }

    public void addEvent(final nl.ixvodex.fews.castor.CorrelationEventComplexType vEvent) {
        this._eventList.add(vEvent);
    }

}
