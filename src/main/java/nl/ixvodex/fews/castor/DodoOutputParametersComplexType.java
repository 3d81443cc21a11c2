package nl.ixvodex.fews.castor;

/**
 * Class DodoOutputParametersComplexType.
 */
public class DodoOutputParametersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DodoOutputHindcastParametersComplexType _hindcastParameters;

    private nl.ixvodex.fews.castor.DodoOutputForecastParametersComplexType _forecastParameters;


      //----------------/
     //- Constructors -/
    //----------------/

    public DodoOutputParametersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DodoOutputParametersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'forecastParameters'.
     * 
     * @return the value of field 'ForecastParameters'.
     */
    public nl.ixvodex.fews.castor.DodoOutputForecastParametersComplexType getForecastParameters(
    ) {
        return this._forecastParameters;
    }

    /**
     * Returns the value of field 'hindcastParameters'.
     * 
     * @return the value of field 'HindcastParameters'.
     */
    public nl.ixvodex.fews.castor.DodoOutputHindcastParametersComplexType getHindcastParameters(
    ) {
        return this._hindcastParameters;
    }


    public void setHindcastParameters(final nl.ixvodex.fews.castor.DodoOutputHindcastParametersComplexType hindcastParameters) {
        this._hindcastParameters = hindcastParameters;
    }

    public void setForecastParameters(final nl.ixvodex.fews.castor.DodoOutputForecastParametersComplexType forecastParameters) {
        this._forecastParameters = forecastParameters;
    }
}
