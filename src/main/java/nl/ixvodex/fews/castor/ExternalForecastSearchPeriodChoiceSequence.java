package nl.ixvodex.fews.castor;

/**
 * Class ExternalForecastSearchPeriodChoiceSequence.
 */
public class ExternalForecastSearchPeriodChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _externalForecastMinAge;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _externalForecastMaxAge;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalForecastSearchPeriodChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ExternalForecastSearchPeriodChoiceSequence()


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

}
