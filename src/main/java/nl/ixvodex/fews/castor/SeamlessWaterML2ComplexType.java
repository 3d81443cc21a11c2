package nl.ixvodex.fews.castor;

/**
 * Class SeamlessWaterML2ComplexType.
 */
public class SeamlessWaterML2ComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _convertDatum;

    private nl.ixvodex.fews.castor.DelayComplexType _delay;

    private java.lang.String _idMapId;

    private java.util.List<java.lang.Float> _missingValueList;

    private java.util.List<java.lang.Long> _missingValueTextList;

    private nl.ixvodex.fews.castor.KiwisOAuth2ComplexType _oauth2Config;

    private java.lang.String _requestDateFormat;

    private java.lang.String _requestTemplate;

    private java.lang.String _responseDateFormat;

    private nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup _seamlessIntegrationTimeSeries;

    private java.lang.String _serverUrl;

    private java.lang.String _unitConversionsId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SeamlessWaterML2ComplexType() {
        super();
        this._missingValueList = new java.util.ArrayList<java.lang.Float>();
        this._missingValueTextList = new java.util.ArrayList<java.lang.Long>();
    } //-- nl.ixvodex.fews.castor.SeamlessWaterML2ComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addMissingValue.
     * 
     * @param vMissingValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMissingValue(
            final float vMissingValue)
    throws java.lang.IndexOutOfBoundsException {
        this._missingValueList.add(vMissingValue);
    }

    /**
     * Method addMissingValueText.
     * 
     * @param vMissingValueText
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMissingValueText(
            final long vMissingValueText)
    throws java.lang.IndexOutOfBoundsException {
        this._missingValueTextList.add(vMissingValueText);
    }

    /**
     * Returns the value of field 'convertDatum'.
     * 
     * @return the value of field 'ConvertDatum'.
     */
    public boolean getConvertDatum(
    ) {
        return this._convertDatum;
    }

    /**
     * Returns the value of field 'delay'.
     * 
     * @return the value of field 'Delay'.
     */
    public nl.ixvodex.fews.castor.DelayComplexType getDelay(
    ) {
        return this._delay;
    }

    /**
     * Returns the value of field 'idMapId'.
     * 
     * @return the value of field 'IdMapId'.
     */
    public java.lang.String getIdMapId(
    ) {
        return this._idMapId;
    }

    /**
     * Method getMissingValue.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public float[] getMissingValue(
    ) {
        int size = this._missingValueList.size();
        float[] array = new float[size];
        java.util.Iterator<java.lang.Float> iter = _missingValueList.iterator();
        for (int index = 0; index < size; index++) {
            array[index] = iter.next();
        }

        return array;
    }

    /**
     * Method getMissingValueText.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public long[] getMissingValueText(
    ) {
        int size = this._missingValueTextList.size();
        long[] array = new long[size];
        java.util.Iterator<java.lang.Long> iter = _missingValueTextList.iterator();
        for (int index = 0; index < size; index++) {
            array[index] = iter.next();
        }

        return array;
    }

    /**
     * Returns the value of field 'oauth2Config'.
     * 
     * @return the value of field 'Oauth2Config'.
     */
    public nl.ixvodex.fews.castor.KiwisOAuth2ComplexType getOauth2Config(
    ) {
        return this._oauth2Config;
    }

    /**
     * Returns the value of field 'requestDateFormat'.
     * 
     * @return the value of field 'RequestDateFormat'.
     */
    public java.lang.String getRequestDateFormat(
    ) {
        return this._requestDateFormat;
    }

    /**
     * Returns the value of field 'requestTemplate'.
     * 
     * @return the value of field 'RequestTemplate'.
     */
    public java.lang.String getRequestTemplate(
    ) {
        return this._requestTemplate;
    }

    /**
     * Returns the value of field 'responseDateFormat'.
     * 
     * @return the value of field 'ResponseDateFormat'.
     */
    public java.lang.String getResponseDateFormat(
    ) {
        return this._responseDateFormat;
    }

    /**
     * Returns the value of field 'seamlessIntegrationTimeSeries'.
     * 
     * @return the value of field 'SeamlessIntegrationTimeSeries'.
     */
    public nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup getSeamlessIntegrationTimeSeries(
    ) {
        return this._seamlessIntegrationTimeSeries;
    }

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
     * Returns the value of field 'unitConversionsId'.
     * 
     * @return the value of field 'UnitConversionsId'.
     */
    public java.lang.String getUnitConversionsId(
    ) {
        return this._unitConversionsId;
    }

    /**
     * Sets the value of field 'convertDatum'.
     * 
     * @param convertDatum the value of field 'convertDatum'.
     */
    public void setConvertDatum(
            final boolean convertDatum) {
        this._convertDatum = convertDatum;
    }

    /**
     * Sets the value of field 'delay'.
     * 
     * @param delay the value of field 'delay'.
     */
    public void setDelay(
            final nl.ixvodex.fews.castor.DelayComplexType delay) {
        this._delay = delay;
    }

    /**
     * Sets the value of field 'idMapId'.
     * 
     * @param idMapId the value of field 'idMapId'.
     */
    public void setIdMapId(
            final java.lang.String idMapId) {
        this._idMapId = idMapId;
    }

    /**
     * Sets the value of field 'oauth2Config'.
     * 
     * @param oauth2Config the value of field 'oauth2Config'.
     */
    public void setOauth2Config(
            final nl.ixvodex.fews.castor.KiwisOAuth2ComplexType oauth2Config) {
        this._oauth2Config = oauth2Config;
    }

    /**
     * Sets the value of field 'requestDateFormat'.
     * 
     * @param requestDateFormat the value of field 'requestDateFormat'.
     */
    public void setRequestDateFormat(
            final java.lang.String requestDateFormat) {
        this._requestDateFormat = requestDateFormat;
    }

    /**
     * Sets the value of field 'requestTemplate'.
     * 
     * @param requestTemplate the value of field 'requestTemplate'.
     */
    public void setRequestTemplate(
            final java.lang.String requestTemplate) {
        this._requestTemplate = requestTemplate;
    }

    /**
     * Sets the value of field 'responseDateFormat'.
     * 
     * @param responseDateFormat the value of field 'responseDateFormat'.
     */
    public void setResponseDateFormat(
            final java.lang.String responseDateFormat) {
        this._responseDateFormat = responseDateFormat;
    }

    /**
     * Sets the value of field 'seamlessIntegrationTimeSeries'.
     * 
     * @param seamlessIntegrationTimeSeries the value of field 'seamlessIntegrationTimeSeries'.
     */
    public void setSeamlessIntegrationTimeSeries(
            final nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup seamlessIntegrationTimeSeries) {
        this._seamlessIntegrationTimeSeries = seamlessIntegrationTimeSeries;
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
     * Sets the value of field 'unitConversionsId'.
     * 
     * @param unitConversionsId the value of field 'unitConversionsId'.
     */
    public void setUnitConversionsId(
            final java.lang.String unitConversionsId) {
        this._unitConversionsId = unitConversionsId;
    }

}
