package nl.ixvodex.fews.castor;

/**
 * Class ExternalForecastSearchChoiceSequence.
 */
public class ExternalForecastSearchChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _externalForecastMinAge;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _externalForecastMaxAge;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalForecastSearchChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ExternalForecastSearchChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'externalForecastMaxAge'.
     * 
     * @return the value of field 'ExternalForecastMaxAge'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getExternalForecastMaxAge(
    ) {
        return this._externalForecastMaxAge;
    }

    /**
     * Returns the value of field 'externalForecastMinAge'.
     * 
     * @return the value of field 'ExternalForecastMinAge'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getExternalForecastMinAge(
    ) {
        return this._externalForecastMinAge;
    }

    /**
     * Sets the value of field 'externalForecastMaxAge'.
     * 
     * @param externalForecastMaxAge the value of field 'externalForecastMaxAge'.
     */
    public void setExternalForecastMaxAge(
            final nl.ixvodex.fews.castor.TimeSpanComplexType externalForecastMaxAge) {
        this._externalForecastMaxAge = externalForecastMaxAge;
    }

    /**
     * Sets the value of field 'externalForecastMinAge'.
     * 
     * @param externalForecastMinAge the value of field 'externalForecastMinAge'.
     */
    public void setExternalForecastMinAge(
            final nl.ixvodex.fews.castor.TimeSpanComplexType externalForecastMinAge) {
        this._externalForecastMinAge = externalForecastMinAge;
    }

}
