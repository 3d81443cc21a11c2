package nl.ixvodex.fews.castor;

/**
 * Class ForecastLengthEstimatorComplexTypeChoice2.
 */
public class ForecastLengthEstimatorComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _setTime0ToLatestNonMissing;

    /**
     * keeps track of state for field: _setTime0ToLatestNonMissing
     */
    private boolean _hasSetTime0ToLatestNonMissing;

    private int _setTime0ToCurrentTime;

    /**
     * keeps track of state for field: _setTime0ToCurrentTime
     */
    private boolean _hasSetTime0ToCurrentTime;

    private nl.ixvodex.fews.castor.SetToModifiedDateTimeAttributeValueComplexType _setToModifiedDateTimeAttributeValueComplexType;

    private boolean _setTime0ToEarliestExternalForecastTime;

    /**
     * keeps track of state for field: _setTime0ToEarliestExternalForecastTime
     */
    private boolean _hasSetTime0ToEarliestExternalForecastTime;

    private boolean _setTime0ToEarliestCurrentForecast;

    /**
     * keeps track of state for field: _setTime0ToEarliestCurrentForecast
     */
    private boolean _hasSetTime0ToEarliestCurrentForecast;

    private boolean _setTime0ToLatestExternalForecastTime;

    /**
     * keeps track of state for field: _setTime0ToLatestExternalForecastTime
     */
    private boolean _hasSetTime0ToLatestExternalForecastTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastLengthEstimatorComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'setTime0ToEarliestCurrentForecast'.
     * 
     * @return the value of field 'SetTime0ToEarliestCurrentForecast'.
     */
    public boolean getSetTime0ToEarliestCurrentForecast(
    ) {
        return this._setTime0ToEarliestCurrentForecast;
    }

    /**
     * Returns the value of field 'setTime0ToEarliestExternalForecastTime'.
     * 
     * @return the value of field 'SetTime0ToEarliestExternalForecastTime'.
     */
    public boolean getSetTime0ToEarliestExternalForecastTime(
    ) {
        return this._setTime0ToEarliestExternalForecastTime;
    }

    /**
     * Returns the value of field 'setTime0ToLatestExternalForecastTime'.
     * 
     * @return the value of field 'SetTime0ToLatestExternalForecastTime'.
     */
    public boolean getSetTime0ToLatestExternalForecastTime(
    ) {
        return this._setTime0ToLatestExternalForecastTime;
    }

    /**
     * Returns the value of field 'setToModifiedDateTimeAttributeValueComplexType'.
     * 
     * @return the value of field 'SetToModifiedDateTimeAttributeValueComplexType'.
     */
    public nl.ixvodex.fews.castor.SetToModifiedDateTimeAttributeValueComplexType getSetToModifiedDateTimeAttributeValueComplexType(
    ) {
        return this._setToModifiedDateTimeAttributeValueComplexType;
    }

    /**
     * Method hasSetTime0ToCurrentTime.
     * 
     * @return true if at least one SetTime0ToCurrentTime has been added
     */
    public boolean hasSetTime0ToCurrentTime(
    ) {
        return this._hasSetTime0ToCurrentTime;
    }

    /**
     * Method hasSetTime0ToEarliestCurrentForecast.
     * 
     * @return true if at least one SetTime0ToEarliestCurrentForecast has been added
     */
    public boolean hasSetTime0ToEarliestCurrentForecast(
    ) {
        return this._hasSetTime0ToEarliestCurrentForecast;
    }

    /**
     * Method hasSetTime0ToEarliestExternalForecastTime.
     * 
     * @return true if at least one SetTime0ToEarliestExternalForecastTime has been added
     */
    public boolean hasSetTime0ToEarliestExternalForecastTime(
    ) {
        return this._hasSetTime0ToEarliestExternalForecastTime;
    }

    /**
     * Method hasSetTime0ToLatestExternalForecastTime.
     * 
     * @return true if at least one SetTime0ToLatestExternalForecastTime has been added
     */
    public boolean hasSetTime0ToLatestExternalForecastTime(
    ) {
        return this._hasSetTime0ToLatestExternalForecastTime;
    }

    /**
     * Method hasSetTime0ToLatestNonMissing.
     * 
     * @return true if at least one SetTime0ToLatestNonMissing has been added
     */
    public boolean hasSetTime0ToLatestNonMissing(
    ) {
        return this._hasSetTime0ToLatestNonMissing;
    }

}
