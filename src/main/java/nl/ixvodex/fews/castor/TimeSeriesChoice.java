package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesChoice.
 */
public class TimeSeriesChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _content;

    private nl.ixvodex.fews.castor.ExportExternalForecastComplexType _exportExternalForecast;

    private nl.ixvodex.fews.castor.ExportObservedComplexType _exportObserved;

    private nl.ixvodex.fews.castor.ExportSimulatedComplexType _exportSimulated;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public java.lang.String getContent(
    ) {
        return this._content;
    }

    /**
     * Returns the value of field 'exportExternalForecast'.
     * 
     * @return the value of field 'ExportExternalForecast'.
     */
    public nl.ixvodex.fews.castor.ExportExternalForecastComplexType getExportExternalForecast(
    ) {
        return this._exportExternalForecast;
    }

    /**
     * Returns the value of field 'exportObserved'.
     * 
     * @return the value of field 'ExportObserved'.
     */
    public nl.ixvodex.fews.castor.ExportObservedComplexType getExportObserved(
    ) {
        return this._exportObserved;
    }

    /**
     * Returns the value of field 'exportSimulated'.
     * 
     * @return the value of field 'ExportSimulated'.
     */
    public nl.ixvodex.fews.castor.ExportSimulatedComplexType getExportSimulated(
    ) {
        return this._exportSimulated;
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final java.lang.String content) {
        this._content = content;
    }

    /**
     * Sets the value of field 'exportExternalForecast'.
     * 
     * @param exportExternalForecast the value of field 'exportExternalForecast'.
     */
    public void setExportExternalForecast(
            final nl.ixvodex.fews.castor.ExportExternalForecastComplexType exportExternalForecast) {
        this._exportExternalForecast = exportExternalForecast;
    }

    /**
     * Sets the value of field 'exportObserved'.
     * 
     * @param exportObserved the value of field 'exportObserved'.
     */
    public void setExportObserved(
            final nl.ixvodex.fews.castor.ExportObservedComplexType exportObserved) {
        this._exportObserved = exportObserved;
    }

    /**
     * Sets the value of field 'exportSimulated'.
     * 
     * @param exportSimulated the value of field 'exportSimulated'.
     */
    public void setExportSimulated(
            final nl.ixvodex.fews.castor.ExportSimulatedComplexType exportSimulated) {
        this._exportSimulated = exportSimulated;
    }

}
