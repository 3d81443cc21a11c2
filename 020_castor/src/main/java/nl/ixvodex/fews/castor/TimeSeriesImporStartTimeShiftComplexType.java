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

}
