package nl.ixvodex.fews.castor;

/**
 * Class HistoricalEventComplexType.
 */
public class HistoricalEventComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.lang.String _locationId;

    private java.lang.String _parameterId;

    private nl.ixvodex.fews.castor.VariableComplexType _eventData;


      //----------------/
     //- Constructors -/
    //----------------/

    public HistoricalEventComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.HistoricalEventComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'eventData'.
     * 
     * @return the value of field 'EventData'.
     */
    public nl.ixvodex.fews.castor.VariableComplexType getEventData(
    ) {
        return this._eventData;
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
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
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
