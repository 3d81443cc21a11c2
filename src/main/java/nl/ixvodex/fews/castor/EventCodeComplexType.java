package nl.ixvodex.fews.castor;

/**
 * Class EventCodeComplexType.
 */
public class EventCodeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.CalendarTimeSpanComplexType _expiryTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public EventCodeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EventCodeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'expiryTime'.
     * 
     * @return the value of field 'ExpiryTime'.
     */
    public nl.ixvodex.fews.castor.CalendarTimeSpanComplexType getExpiryTime(
    ) {
        return this._expiryTime;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

}
