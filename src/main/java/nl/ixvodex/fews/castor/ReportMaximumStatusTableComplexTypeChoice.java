package nl.ixvodex.fews.castor;

/**
 * Class ReportMaximumStatusTableComplexTypeChoice.
 */
public class ReportMaximumStatusTableComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _timeHeaderDisplayFormat;

    private boolean _timeHeaderDisplayMinutes;

    /**
     * keeps track of state for field: _timeHeaderDisplayMinutes
     */
    private boolean _has_timeHeaderDisplayMinutes;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportMaximumStatusTableComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeHeaderDisplayFormat'.
     * 
     * @return the value of field 'TimeHeaderDisplayFormat'.
     */
    public java.lang.String getTimeHeaderDisplayFormat(
    ) {
        return this._timeHeaderDisplayFormat;
    }

    /**
     * Returns the value of field 'timeHeaderDisplayMinutes'.
     * 
     * @return the value of field 'TimeHeaderDisplayMinutes'.
     */
    public boolean getTimeHeaderDisplayMinutes(
    ) {
        return this._timeHeaderDisplayMinutes;
    }

    /**
     * Method hasTimeHeaderDisplayMinutes.
     * 
     * @return true if at least one TimeHeaderDisplayMinutes has been added
     */
    public boolean hasTimeHeaderDisplayMinutes(
    ) {
        return this._has_timeHeaderDisplayMinutes;
    }

    /**
     * Sets the value of field 'timeHeaderDisplayFormat'.
     * 
     * @param timeHeaderDisplayFormat the value of field 'timeHeaderDisplayFormat'.
     */
    public void setTimeHeaderDisplayFormat(
            final java.lang.String timeHeaderDisplayFormat) {
        this._timeHeaderDisplayFormat = timeHeaderDisplayFormat;
    }

    /**
     * Sets the value of field 'timeHeaderDisplayMinutes'.
     * 
     * @param timeHeaderDisplayMinutes the value of field 'timeHeaderDisplayMinutes'.
     */
    public void setTimeHeaderDisplayMinutes(
            final boolean timeHeaderDisplayMinutes) {
        this._timeHeaderDisplayMinutes = timeHeaderDisplayMinutes;
        this._has_timeHeaderDisplayMinutes = true;
    }

}
