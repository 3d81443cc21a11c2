package nl.ixvodex.fews.castor;

/**
 * The inputParameters of an MCRM configuration: the MCRM hindcast and forecast parameter ids (the
 * DODO configuration's inputParameters, class InputParameters, hold the DODO types).
 */
public class McrmInputParametersComplexType implements java.io.Serializable {

    private nl.ixvodex.fews.castor.McrmInputHindcastParametersComplexType _hindcastParameters;

    private nl.ixvodex.fews.castor.McrmInputForecastParametersComplexType _forecastParameters;

    public McrmInputParametersComplexType() {
    }

    public nl.ixvodex.fews.castor.McrmInputForecastParametersComplexType getForecastParameters() {
        return this._forecastParameters;
    }

    public nl.ixvodex.fews.castor.McrmInputHindcastParametersComplexType getHindcastParameters() {
        return this._hindcastParameters;
    }

    public void setForecastParameters(final nl.ixvodex.fews.castor.McrmInputForecastParametersComplexType forecastParameters) {
        this._forecastParameters = forecastParameters;
    }

    public void setHindcastParameters(final nl.ixvodex.fews.castor.McrmInputHindcastParametersComplexType hindcastParameters) {
        this._hindcastParameters = hindcastParameters;
    }
}
