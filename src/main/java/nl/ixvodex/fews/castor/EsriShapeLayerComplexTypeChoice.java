package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeLayerComplexTypeChoice.
 */
public class EsriShapeLayerComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _projectionFileAvailable;

    private java.lang.String _geoDatum;


      //----------------/
     //- Constructors -/
    //----------------/

    public EsriShapeLayerComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'projectionFileAvailable'.
     * 
     * @return the value of field 'ProjectionFileAvailable'.
     */
    public boolean getProjectionFileAvailable(
    ) {
        return this._projectionFileAvailable;
    }

}
