package nl.ixvodex.fews.castor;

/**
 * Class RateOfChangeTimeSpanFunctionsComplexType.
 */
public class RateOfChangeTimeSpanFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RateOfChangeTimeSpanFunctionsComplexTypeChoice _rateOfChangeTimeSpanFunctionsComplexTypeChoice;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _timeSpan;


      //----------------/
     //- Constructors -/
    //----------------/

    public RateOfChangeTimeSpanFunctionsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RateOfChangeTimeSpanFunctionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'rateOfChangeTimeSpanFunctionsComplexTypeChoice'.
     * 
     * @return the value of field 'RateOfChangeTimeSpanFunctionsComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.RateOfChangeTimeSpanFunctionsComplexTypeChoice getRateOfChangeTimeSpanFunctionsComplexTypeChoice(
    ) {
        return this._rateOfChangeTimeSpanFunctionsComplexTypeChoice;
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
     * Sets the value of field 'rateOfChangeTimeSpanFunctionsComplexTypeChoice'.
     * 
     * @param rateOfChangeTimeSpanFunctionsComplexTypeChoice the value of field 'rateOfChangeTimeSpanFunctionsComplexTypeChoice'.
     */
    public void setRateOfChangeTimeSpanFunctionsComplexTypeChoice(
            final nl.ixvodex.fews.castor.RateOfChangeTimeSpanFunctionsComplexTypeChoice rateOfChangeTimeSpanFunctionsComplexTypeChoice) {
        this._rateOfChangeTimeSpanFunctionsComplexTypeChoice = rateOfChangeTimeSpanFunctionsComplexTypeChoice;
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
