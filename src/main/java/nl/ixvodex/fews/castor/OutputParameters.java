package nl.ixvodex.fews.castor;

/**
 * Class OutputParameters.
 */
public class OutputParameters implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.McrmOutputForecastParametersComplexType _forecastParameters;

    private nl.ixvodex.fews.castor.McrmOutputHindcastParametersComplexType _hindcastParameters;


      //----------------/
     //- Constructors -/
    //----------------/

    public OutputParameters() {
        super();
    } //-- nl.ixvodex.fews.castor.OutputParameters()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'forecastParameters'.
     * 
     * @return the value of field 'ForecastParameters'.
     */
    public nl.ixvodex.fews.castor.McrmOutputForecastParametersComplexType getForecastParameters(
    ) {
        return this._forecastParameters;
    }

    /**
     * Returns the value of field 'hindcastParameters'.
     * 
     * @return the value of field 'HindcastParameters'.
     */
    public nl.ixvodex.fews.castor.McrmOutputHindcastParametersComplexType getHindcastParameters(
    ) {
        return this._hindcastParameters;
    }

    /**
     * Sets the value of field 'forecastParameters'.
     * 
     * @param forecastParameters the value of field 'forecastParameters'.
     */
    public void setForecastParameters(
            final nl.ixvodex.fews.castor.McrmOutputForecastParametersComplexType forecastParameters) {
        this._forecastParameters = forecastParameters;
    }

    /**
     * Sets the value of field 'hindcastParameters'.
     * 
     * @param hindcastParameters the value of field 'hindcastParameters'.
     */
    public void setHindcastParameters(
            final nl.ixvodex.fews.castor.McrmOutputHindcastParametersComplexType hindcastParameters) {
        this._hindcastParameters = hindcastParameters;
    }

}
