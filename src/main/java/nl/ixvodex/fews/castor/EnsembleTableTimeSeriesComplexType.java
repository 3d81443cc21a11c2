package nl.ixvodex.fews.castor;

/**
 * Class EnsembleTableTimeSeriesComplexType.
 */
public class EnsembleTableTimeSeriesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _content;

    private java.lang.String _mapId;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnsembleTableTimeSeriesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EnsembleTableTimeSeriesComplexType()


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

}
