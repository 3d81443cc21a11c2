package nl.ixvodex.fews.castor;

/**
 * Class RateOfChangeTimeSpanComplexType.
 */
public class RateOfChangeTimeSpanComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexTypeChoice _rateOfChangeTimeSpanComplexTypeChoice;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _timeSpan;


      //----------------/
     //- Constructors -/
    //----------------/

    public RateOfChangeTimeSpanComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'rateOfChangeTimeSpanComplexTypeChoice'.
     * 
     * @return the value of field 'RateOfChangeTimeSpanComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexTypeChoice getRateOfChangeTimeSpanComplexTypeChoice(
    ) {
        return this._rateOfChangeTimeSpanComplexTypeChoice;
    }

    /**
     * Returns the value of field 'timeSpan'.
     * 
     * @return the value of field 'TimeSpan'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getTimeSpan(
    ) {
        return this._timeSpan;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'rateOfChangeTimeSpanComplexTypeChoice'.
     * 
     * @param rateOfChangeTimeSpanComplexTypeChoice the value of field 'rateOfChangeTimeSpanComplexTypeChoice'.
     */
    public void setRateOfChangeTimeSpanComplexTypeChoice(
            final nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexTypeChoice rateOfChangeTimeSpanComplexTypeChoice) {
        this._rateOfChangeTimeSpanComplexTypeChoice = rateOfChangeTimeSpanComplexTypeChoice;
    }

    /**
     * Sets the value of field 'timeSpan'.
     * 
     * @param timeSpan the value of field 'timeSpan'.
     */
    public void setTimeSpan(
            final nl.ixvodex.fews.castor.TimeSpanComplexType timeSpan) {
        this._timeSpan = timeSpan;
    }

}
