package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImporStartTimeShiftComplexType.
 */
public class TimeSeriesImporStartTimeShiftComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private java.lang.String _parameterId;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativePeriod;

    private nl.ixvodex.fews.castor.TimeSeriesImporStartTimeShiftComplexTypeChoice _timeSeriesImporStartTimeShiftComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImporStartTimeShiftComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesImporStartTimeShiftComplexType()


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
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

    /**
     * Returns the value of field 'relativePeriod'.
     * 
     * @return the value of field 'RelativePeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativePeriod(
    ) {
        return this._relativePeriod;
    }

    /**
     * Returns the value of field 'timeSeriesImporStartTimeShiftComplexTypeChoice'.
     * 
     * @return the value of field 'TimeSeriesImporStartTimeShiftComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesImporStartTimeShiftComplexTypeChoice getTimeSeriesImporStartTimeShiftComplexTypeChoice(
    ) {
        return this._timeSeriesImporStartTimeShiftComplexTypeChoice;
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
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(
            final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

    /**
     * Sets the value of field 'relativePeriod'.
     * 
     * @param relativePeriod the value of field 'relativePeriod'.
     */
    public void setRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType relativePeriod) {
        this._relativePeriod = relativePeriod;
    }

    /**
     * Sets the value of field 'timeSeriesImporStartTimeShiftComplexTypeChoice'.
     * 
     * @param timeSeriesImporStartTimeShiftComplexTypeChoice the value of field 'timeSeriesImporStartTimeShiftComplexTypeChoice'.
     */
    public void setTimeSeriesImporStartTimeShiftComplexTypeChoice(
            final nl.ixvodex.fews.castor.TimeSeriesImporStartTimeShiftComplexTypeChoice timeSeriesImporStartTimeShiftComplexTypeChoice) {
        this._timeSeriesImporStartTimeShiftComplexTypeChoice = timeSeriesImporStartTimeShiftComplexTypeChoice;
    }

}
