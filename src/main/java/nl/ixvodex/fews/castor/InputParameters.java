package nl.ixvodex.fews.castor;

/**
 * Class InputParameters.
 */
public class InputParameters implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DodoInputHindcastParametersComplexType _hindcastParameters;

    private nl.ixvodex.fews.castor.DodoInputForecastParametersComplexType _forecastParameters;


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
    public nl.ixvodex.fews.castor.DodoInputForecastParametersComplexType getForecastParameters(
    ) {
        return this._forecastParameters;
    }

    /**
     * Returns the value of field 'hindcastParameters'.
     * 
     * @return the value of field 'HindcastParameters'.
     */
    public nl.ixvodex.fews.castor.DodoInputHindcastParametersComplexType getHindcastParameters(
    ) {
        return this._hindcastParameters;
    }


    public void setHindcastParameters(final nl.ixvodex.fews.castor.DodoInputHindcastParametersComplexType hindcastParameters) {
        this._hindcastParameters = hindcastParameters;
    }

    public void setForecastParameters(final nl.ixvodex.fews.castor.DodoInputForecastParametersComplexType forecastParameters) {
        this._forecastParameters = forecastParameters;
    }
}
