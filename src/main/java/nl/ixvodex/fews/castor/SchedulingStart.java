package nl.ixvodex.fews.castor;

/**
 * Class SchedulingStart.
 */
public class SchedulingStart implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private org.exolab.castor.types.Date _date;

    private org.exolab.castor.types.Time _time;


      //----------------/
     //- Constructors -/
    //----------------/

    public SchedulingStart() {
        super();
    } //-- nl.ixvodex.fews.castor.SchedulingStart()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'date'.
     * 
     * @return the value of field 'Date'.
     */
    public org.exolab.castor.types.Date getDate(
    ) {
        return this._date;
    }

    /**
     * Returns the value of field 'time'.
     * 
     * @return the value of field 'Time'.
     */
    public org.exolab.castor.types.Time getTime(
    ) {
        return this._time;
    }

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
     * Sets the value of field 'time'.
     * 
     * @param time the value of field 'time'.
     */
    public void setTime(
            final org.exolab.castor.types.Time time) {
        this._time = time;
    }

}
