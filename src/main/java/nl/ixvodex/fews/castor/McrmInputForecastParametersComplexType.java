package nl.ixvodex.fews.castor;

/**
 * Class McrmInputForecastParametersComplexType.
 */
public class McrmInputForecastParametersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _evaporation;

    private java.lang.String _precipitation;

    private java.lang.String _temperature;


      //----------------/
     //- Constructors -/
    //----------------/

    public McrmInputForecastParametersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.McrmInputForecastParametersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'evaporation'.
     * 
     * @return the value of field 'Evaporation'.
     */
    public java.lang.String getEvaporation(
    ) {
        return this._evaporation;
    }

    /**
     * Returns the value of field 'precipitation'.
     * 
     * @return the value of field 'Precipitation'.
     */
    public java.lang.String getPrecipitation(
    ) {
        return this._precipitation;
    }

    /**
     * Returns the value of field 'temperature'.
     * 
     * @return the value of field 'Temperature'.
     */
    public java.lang.String getTemperature(
    ) {
        return this._temperature;
    }

    /**
     * Sets the value of field 'evaporation'.
     * 
     * @param evaporation the value of field 'evaporation'.
     */
    public void setEvaporation(
            final java.lang.String evaporation) {
        this._evaporation = evaporation;
    }

    /**
     * Sets the value of field 'precipitation'.
     * 
     * @param precipitation the value of field 'precipitation'.
     */
    public void setPrecipitation(
            final java.lang.String precipitation) {
        this._precipitation = precipitation;
    }

    /**
     * Sets the value of field 'temperature'.
     * 
     * @param temperature the value of field 'temperature'.
     */
    public void setTemperature(
            final java.lang.String temperature) {
        this._temperature = temperature;
    }

}
