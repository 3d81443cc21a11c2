package nl.ixvodex.fews.castor;

/**
 * Class DateTimePropertyComplexType.
 */
public class DateTimePropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _key;

    private org.exolab.castor.types.Date _date;

    private org.exolab.castor.types.Time _time;


      //----------------/
     //- Constructors -/
    //----------------/

    public DateTimePropertyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DateTimePropertyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Sets the value of field 'date'.
     * 
     * @param date the value of field 'date'.
     */
    public void setDate(
            final org.exolab.castor.types.Date date) {
        this._date = date;
    }

    /**
     * Sets the value of field 'key'.
     * 
     * @param key the value of field 'key'.
     */
    public void setKey(
            final java.lang.String key) {
        this._key = key;
    }

    /**
     * Sets the value of field 'time'.
     * 
     * @param time the value of field 'time'.
     */
    public void setTime(
            final org.exolab.castor.types.Time time) {
        this._time = time;
    }

}
