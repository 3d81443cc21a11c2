package nl.ixvodex.fews.castor;

/**
 * Class CorrelationEventSetComplexTypeSequence.
 */
public class CorrelationEventSetComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterId;

    private java.lang.String _locationId;

    private java.util.ArrayList _eventList;


      //----------------/
     //- Constructors -/
    //----------------/

    public CorrelationEventSetComplexTypeSequence() {
        super();
        this._eventList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CorrelationEventSetComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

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

}
