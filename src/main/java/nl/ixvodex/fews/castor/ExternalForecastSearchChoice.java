package nl.ixvodex.fews.castor;

/**
 * Class ExternalForecastSearchChoice.
 */
public class ExternalForecastSearchChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _externalForecastTimeId;

    private nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType _relativeForecastSearchPeriod;

    private nl.ixvodex.fews.castor.ExternalForecastSearchChoiceSequence _externalForecastSearchChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalForecastSearchChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExternalForecastSearchChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'externalForecastSearchChoiceSequence'.
     * 
     * @return the value of field 'ExternalForecastSearchChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.ExternalForecastSearchChoiceSequence getExternalForecastSearchChoiceSequence(
    ) {
        return this._externalForecastSearchChoiceSequence;
    }

    /**
     * Returns the value of field 'externalForecastTimeId'.
     * 
     * @return the value of field 'ExternalForecastTimeId'.
     */
    public java.lang.String getExternalForecastTimeId(
    ) {
        return this._externalForecastTimeId;
    }

    /**
     * Returns the value of field 'relativeForecastSearchPeriod'.
     * 
     * @return the value of field 'RelativeForecastSearchPeriod'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType getRelativeForecastSearchPeriod(
    ) {
        return this._relativeForecastSearchPeriod;
    }

    /**
     * Sets the value of field 'externalForecastSearchChoiceSequence'.
     * 
     * @param externalForecastSearchChoiceSequence the value of field 'externalForecastSearchChoiceSequence'.
     */
    public void setExternalForecastSearchChoiceSequence(
            final nl.ixvodex.fews.castor.ExternalForecastSearchChoiceSequence externalForecastSearchChoiceSequence) {
        this._externalForecastSearchChoiceSequence = externalForecastSearchChoiceSequence;
    }

    /**
     * Sets the value of field 'externalForecastTimeId'.
     * 
     * @param externalForecastTimeId the value of field 'externalForecastTimeId'.
     */
    public void setExternalForecastTimeId(
            final java.lang.String externalForecastTimeId) {
        this._externalForecastTimeId = externalForecastTimeId;
    }

    /**
     * Sets the value of field 'relativeForecastSearchPeriod'.
     * 
     * @param relativeForecastSearchPeriod the value of field 'relativeForecastSearchPeriod'.
     */
    public void setRelativeForecastSearchPeriod(
            final nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType relativeForecastSearchPeriod) {
        this._relativeForecastSearchPeriod = relativeForecastSearchPeriod;
    }

}
