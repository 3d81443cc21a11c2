package nl.ixvodex.fews.castor;

/**
 * Class InputParameters.
 */
public class InputParameters implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.McrmInputForecastParametersComplexType _forecastParameters;

    private nl.ixvodex.fews.castor.McrmInputHindcastParametersComplexType _hindcastParameters;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputParameters() {
        super();
    } //-- nl.ixvodex.fews.castor.InputParameters()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'forecastParameters'.
     * 
     * @return the value of field 'ForecastParameters'.
     */
    public nl.ixvodex.fews.castor.McrmInputForecastParametersComplexType getForecastParameters(
    ) {
        return this._forecastParameters;
    }

    /**
     * Returns the value of field 'hindcastParameters'.
     * 
     * @return the value of field 'HindcastParameters'.
     */
    public nl.ixvodex.fews.castor.McrmInputHindcastParametersComplexType getHindcastParameters(
    ) {
        return this._hindcastParameters;
    }

    /**
     * Sets the value of field 'forecastParameters'.
     * 
     * @param forecastParameters the value of field 'forecastParameters'.
     */
    public void setForecastParameters(
            final nl.ixvodex.fews.castor.McrmInputForecastParametersComplexType forecastParameters) {
        this._forecastParameters = forecastParameters;
    }

    /**
     * Sets the value of field 'hindcastParameters'.
     * 
     * @param hindcastParameters the value of field 'hindcastParameters'.
     */
    public void setHindcastParameters(
            final nl.ixvodex.fews.castor.McrmInputHindcastParametersComplexType hindcastParameters) {
        this._hindcastParameters = hindcastParameters;
    }

}
