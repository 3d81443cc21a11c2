package nl.ixvodex.fews.castor;

/**
 * Class SchedulingComplexType.
 */
public class SchedulingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _daysOfMonth;

    private java.lang.String _times;


      //----------------/
     //- Constructors -/
    //----------------/

    public SchedulingComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SchedulingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'daysOfMonth'.
     * 
     * @return the value of field 'DaysOfMonth'.
     */
    public java.lang.String getDaysOfMonth(
    ) {
        return this._daysOfMonth;
    }

    /**
     * Returns the value of field 'times'.
     * 
     * @return the value of field 'Times'.
     */
    public java.lang.String getTimes(
    ) {
        return this._times;
    }

    /**
     * Sets the value of field 'daysOfMonth'.
     * 
     * @param daysOfMonth the value of field 'daysOfMonth'.
     */
    public void setDaysOfMonth(
            final java.lang.String daysOfMonth) {
        this._daysOfMonth = daysOfMonth;
    }

    /**
     * Sets the value of field 'times'.
     * 
     * @param times the value of field 'times'.
     */
    public void setTimes(
            final java.lang.String times) {
        this._times = times;
    }

}
