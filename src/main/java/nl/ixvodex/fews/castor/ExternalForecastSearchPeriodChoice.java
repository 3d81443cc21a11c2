package nl.ixvodex.fews.castor;

/**
 * Class ExternalForecastSearchPeriodChoice.
 */
public class ExternalForecastSearchPeriodChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _relativeForecastSearchPeriod;

    private nl.ixvodex.fews.castor.ExternalForecastSearchPeriodChoiceSequence _externalForecastSearchPeriodChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalForecastSearchPeriodChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExternalForecastSearchPeriodChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'externalForecastSearchPeriodChoiceSequence'.
     * 
     * @return the value of field 'ExternalForecastSearchPeriodChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.ExternalForecastSearchPeriodChoiceSequence getExternalForecastSearchPeriodChoiceSequence(
    ) {
        return this._externalForecastSearchPeriodChoiceSequence;
    }

    /**
     * Returns the value of field 'relativeForecastSearchPeriod'.
     * 
     * @return the value of field 'RelativeForecastSearchPeriod'.
     */
    public java.lang.String getRelativeForecastSearchPeriod(
    ) {
        return this._relativeForecastSearchPeriod;
    }

}
