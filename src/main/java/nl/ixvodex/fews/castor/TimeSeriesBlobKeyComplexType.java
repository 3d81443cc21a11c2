package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesBlobKeyComplexType.
 */
public class TimeSeriesBlobKeyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private java.lang.String _parameterId;

    private nl.ixvodex.fews.castor.PeriodComplexType _period;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesBlobKeyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesBlobKeyComplexType()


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
     * Returns the value of field 'period'.
     * 
     * @return the value of field 'Period'.
     */
    public nl.ixvodex.fews.castor.PeriodComplexType getPeriod(
    ) {
        return this._period;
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
     * Sets the value of field 'period'.
     * 
     * @param period the value of field 'period'.
     */
    public void setPeriod(
            final nl.ixvodex.fews.castor.PeriodComplexType period) {
        this._period = period;
    }

}
