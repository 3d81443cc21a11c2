package nl.ixvodex.fews.castor;

/**
 * Class VADColumnChoice.
 */
public class VADColumnChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.VADLocationColumnComplexType _forecastLowerValueColumn;

    private nl.ixvodex.fews.castor.VADLocationColumnComplexType _forecastPredictionTimeColumn;

    private nl.ixvodex.fews.castor.VADLocationColumnComplexType _forecastTimeColumn;

    private nl.ixvodex.fews.castor.VADLocationColumnComplexType _forecastUpperValueColumn;

    private nl.ixvodex.fews.castor.VADLocationColumnComplexType _forecastValueColumn;

    private nl.ixvodex.fews.castor.VADLocationColumnComplexType _locationIdColumn;

    private nl.ixvodex.fews.castor.VADLocationColumnComplexType _locationNameColumn;

    private nl.ixvodex.fews.castor.ValuePropertyColumnComplexType _valuePropertyColumn;


      //----------------/
     //- Constructors -/
    //----------------/

    public VADColumnChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.VADColumnChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'forecastLowerValueColumn'.
     * 
     * @return the value of field 'ForecastLowerValueColumn'.
     */
    public nl.ixvodex.fews.castor.VADLocationColumnComplexType getForecastLowerValueColumn(
    ) {
        return this._forecastLowerValueColumn;
    }

    /**
     * Returns the value of field 'forecastPredictionTimeColumn'.
     * 
     * @return the value of field 'ForecastPredictionTimeColumn'.
     */
    public nl.ixvodex.fews.castor.VADLocationColumnComplexType getForecastPredictionTimeColumn(
    ) {
        return this._forecastPredictionTimeColumn;
    }

    /**
     * Returns the value of field 'forecastTimeColumn'.
     * 
     * @return the value of field 'ForecastTimeColumn'.
     */
    public nl.ixvodex.fews.castor.VADLocationColumnComplexType getForecastTimeColumn(
    ) {
        return this._forecastTimeColumn;
    }

    /**
     * Returns the value of field 'forecastUpperValueColumn'.
     * 
     * @return the value of field 'ForecastUpperValueColumn'.
     */
    public nl.ixvodex.fews.castor.VADLocationColumnComplexType getForecastUpperValueColumn(
    ) {
        return this._forecastUpperValueColumn;
    }

    /**
     * Returns the value of field 'forecastValueColumn'.
     * 
     * @return the value of field 'ForecastValueColumn'.
     */
    public nl.ixvodex.fews.castor.VADLocationColumnComplexType getForecastValueColumn(
    ) {
        return this._forecastValueColumn;
    }

    /**
     * Returns the value of field 'locationIdColumn'.
     * 
     * @return the value of field 'LocationIdColumn'.
     */
    public nl.ixvodex.fews.castor.VADLocationColumnComplexType getLocationIdColumn(
    ) {
        return this._locationIdColumn;
    }

    /**
     * Returns the value of field 'locationNameColumn'.
     * 
     * @return the value of field 'LocationNameColumn'.
     */
    public nl.ixvodex.fews.castor.VADLocationColumnComplexType getLocationNameColumn(
    ) {
        return this._locationNameColumn;
    }

    /**
     * Returns the value of field 'valuePropertyColumn'.
     * 
     * @return the value of field 'ValuePropertyColumn'.
     */
    public nl.ixvodex.fews.castor.ValuePropertyColumnComplexType getValuePropertyColumn(
    ) {
        return this._valuePropertyColumn;
    }

    /**
     * Sets the value of field 'forecastLowerValueColumn'.
     * 
     * @param forecastLowerValueColumn the value of field 'forecastLowerValueColumn'.
     */
    public void setForecastLowerValueColumn(
            final nl.ixvodex.fews.castor.VADLocationColumnComplexType forecastLowerValueColumn) {
        this._forecastLowerValueColumn = forecastLowerValueColumn;
    }

    /**
     * Sets the value of field 'forecastPredictionTimeColumn'.
     * 
     * @param forecastPredictionTimeColumn the value of field 'forecastPredictionTimeColumn'.
     */
    public void setForecastPredictionTimeColumn(
            final nl.ixvodex.fews.castor.VADLocationColumnComplexType forecastPredictionTimeColumn) {
        this._forecastPredictionTimeColumn = forecastPredictionTimeColumn;
    }

    /**
     * Sets the value of field 'forecastTimeColumn'.
     * 
     * @param forecastTimeColumn the value of field 'forecastTimeColumn'.
     */
    public void setForecastTimeColumn(
            final nl.ixvodex.fews.castor.VADLocationColumnComplexType forecastTimeColumn) {
        this._forecastTimeColumn = forecastTimeColumn;
    }

    /**
     * Sets the value of field 'forecastUpperValueColumn'.
     * 
     * @param forecastUpperValueColumn the value of field 'forecastUpperValueColumn'.
     */
    public void setForecastUpperValueColumn(
            final nl.ixvodex.fews.castor.VADLocationColumnComplexType forecastUpperValueColumn) {
        this._forecastUpperValueColumn = forecastUpperValueColumn;
    }

    /**
     * Sets the value of field 'forecastValueColumn'.
     * 
     * @param forecastValueColumn the value of field 'forecastValueColumn'.
     */
    public void setForecastValueColumn(
            final nl.ixvodex.fews.castor.VADLocationColumnComplexType forecastValueColumn) {
        this._forecastValueColumn = forecastValueColumn;
    }

    /**
     * Sets the value of field 'locationIdColumn'.
     * 
     * @param locationIdColumn the value of field 'locationIdColumn'.
     */
    public void setLocationIdColumn(
            final nl.ixvodex.fews.castor.VADLocationColumnComplexType locationIdColumn) {
        this._locationIdColumn = locationIdColumn;
    }

    /**
     * Sets the value of field 'locationNameColumn'.
     * 
     * @param locationNameColumn the value of field 'locationNameColumn'.
     */
    public void setLocationNameColumn(
            final nl.ixvodex.fews.castor.VADLocationColumnComplexType locationNameColumn) {
        this._locationNameColumn = locationNameColumn;
    }

    /**
     * Sets the value of field 'valuePropertyColumn'.
     * 
     * @param valuePropertyColumn the value of field 'valuePropertyColumn'.
     */
    public void setValuePropertyColumn(
            final nl.ixvodex.fews.castor.ValuePropertyColumnComplexType valuePropertyColumn) {
        this._valuePropertyColumn = valuePropertyColumn;
    }

}
