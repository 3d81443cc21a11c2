package nl.ixvodex.fews.castor;

/**
 * Class DateTimeType.
 */
public class DateTimeType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.Date _date;

    private java.lang.String _time;


      //----------------/
     //- Constructors -/
    //----------------/

    public DateTimeType() {
        super();
    } //-- nl.ixvodex.fews.castor.DateTimeType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'date'.
     * 
     * @return the value of field 'Date'.
     */
    public java.util.Date getDate(
    ) {
        return this._date;
    }

    /**
     * Returns the value of field 'time'.
     * 
     * @return the value of field 'Time'.
     */
    public java.lang.String getTime(
    ) {
        return this._time;
    }

    /**
     * Sets the value of field 'date'.
     * 
     * @param date the value of field 'date'.
     */
    public void setDate(
            final java.util.Date date) {
        this._date = date;
    }

    /**
     * Sets the value of field 'time'.
     * 
     * @param time the value of field 'time'.
     */
    public void setTime(
            final java.lang.String time) {
        this._time = time;
    }

}
