package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice2.
 */
public class TimeSeriesImportGeneralComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _serverUrl;

    private nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence _timeSeriesImportGeneralComplexTypeChoice2Sequence;

    private nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2 _timeSeriesImportGeneralComplexTypeChoice2Sequence2;

    private nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence3 _timeSeriesImportGeneralComplexTypeChoice2Sequence3;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'serverUrl'.
     * 
     * @return the value of field 'ServerUrl'.
     */
    public java.lang.String getServerUrl(
    ) {
        return this._serverUrl;
    }

    /**
     * Returns the value of field 'timeSeriesImportGeneralComplexTypeChoice2Sequence'.
     * 
     * @return the value of field 'TimeSeriesImportGeneralComplexTypeChoice2Sequence'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence getTimeSeriesImportGeneralComplexTypeChoice2Sequence(
    ) {
        return this._timeSeriesImportGeneralComplexTypeChoice2Sequence;
    }

    /**
     * Returns the value of field 'timeSeriesImportGeneralComplexTypeChoice2Sequence2'.
     * 
     * @return the value of field 'TimeSeriesImportGeneralComplexTypeChoice2Sequence2'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2 getTimeSeriesImportGeneralComplexTypeChoice2Sequence2(
    ) {
        return this._timeSeriesImportGeneralComplexTypeChoice2Sequence2;
    }

    /**
     * Returns the value of field 'timeSeriesImportGeneralComplexTypeChoice2Sequence3'.
     * 
     * @return the value of field 'TimeSeriesImportGeneralComplexTypeChoice2Sequence3'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence3 getTimeSeriesImportGeneralComplexTypeChoice2Sequence3(
    ) {
        return this._timeSeriesImportGeneralComplexTypeChoice2Sequence3;
    }

    /**
     * Sets the value of field 'serverUrl'.
     * 
     * @param serverUrl the value of field 'serverUrl'.
     */
    public void setServerUrl(
            final java.lang.String serverUrl) {
        this._serverUrl = serverUrl;
    }

    /**
     * Sets the value of field 'timeSeriesImportGeneralComplexTypeChoice2Sequence'.
     * 
     * @param timeSeriesImportGeneralComplexTypeChoice2Sequence the value of field 'timeSeriesImportGeneralComplexTypeChoice2Sequence'.
     */
    public void setTimeSeriesImportGeneralComplexTypeChoice2Sequence(
            final nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence timeSeriesImportGeneralComplexTypeChoice2Sequence) {
        this._timeSeriesImportGeneralComplexTypeChoice2Sequence = timeSeriesImportGeneralComplexTypeChoice2Sequence;
    }

    /**
     * Sets the value of field 'timeSeriesImportGeneralComplexTypeChoice2Sequence2'.
     * 
     * @param timeSeriesImportGeneralComplexTypeChoice2Sequence2 the value of field 'timeSeriesImportGeneralComplexTypeChoice2Sequence2'.
     */
    public void setTimeSeriesImportGeneralComplexTypeChoice2Sequence2(
            final nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2 timeSeriesImportGeneralComplexTypeChoice2Sequence2) {
        this._timeSeriesImportGeneralComplexTypeChoice2Sequence2 = timeSeriesImportGeneralComplexTypeChoice2Sequence2;
    }

    /**
     * Sets the value of field 'timeSeriesImportGeneralComplexTypeChoice2Sequence3'.
     * 
     * @param timeSeriesImportGeneralComplexTypeChoice2Sequence3 the value of field 'timeSeriesImportGeneralComplexTypeChoice2Sequence3'.
     */
    public void setTimeSeriesImportGeneralComplexTypeChoice2Sequence3(
            final nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence3 timeSeriesImportGeneralComplexTypeChoice2Sequence3) {
        this._timeSeriesImportGeneralComplexTypeChoice2Sequence3 = timeSeriesImportGeneralComplexTypeChoice2Sequence3;
    }

}
