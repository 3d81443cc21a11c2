package nl.ixvodex.fews.castor;

/**
 * Class SummaryTimeSeriesComplexType.
 */
public class SummaryTimeSeriesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _content;

    private java.lang.String _mapId;

    private java.lang.String _thresholdGroupId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SummaryTimeSeriesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SummaryTimeSeriesComplexType()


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
     * Returns the value of field 'mapId'.
     * 
     * @return the value of field 'MapId'.
     */
    public java.lang.String getMapId(
    ) {
        return this._mapId;
    }

    /**
     * Returns the value of field 'thresholdGroupId'.
     * 
     * @return the value of field 'ThresholdGroupId'.
     */
    public java.lang.String getThresholdGroupId(
    ) {
        return this._thresholdGroupId;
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
     * Sets the value of field 'mapId'.
     * 
     * @param mapId the value of field 'mapId'.
     */
    public void setMapId(
            final java.lang.String mapId) {
        this._mapId = mapId;
    }

    /**
     * Sets the value of field 'thresholdGroupId'.
     * 
     * @param thresholdGroupId the value of field 'thresholdGroupId'.
     */
    public void setThresholdGroupId(
            final java.lang.String thresholdGroupId) {
        this._thresholdGroupId = thresholdGroupId;
    }

}
