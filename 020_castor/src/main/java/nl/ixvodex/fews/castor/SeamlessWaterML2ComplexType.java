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

}
