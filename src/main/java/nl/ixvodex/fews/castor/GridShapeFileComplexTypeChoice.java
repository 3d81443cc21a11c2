package nl.ixvodex.fews.castor;

/**
 * Class GridShapeFileComplexTypeChoice.
 */
public class GridShapeFileComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _geoDatum;

    private boolean _projectionFileAvailable;

    /**
     * keeps track of state for field: _projectionFileAvailable
     */
    private boolean _hasProjectionFileAvailable;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridShapeFileComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.GridShapeFileComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteProjectionFileAvailable(
    ) {
        this._hasProjectionFileAvailable= false;
    }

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

    /**
     * Method hasProjectionFileAvailable.
     * 
     * @return true if at least one ProjectionFileAvailable has been added
     */
    public boolean hasProjectionFileAvailable(
    ) {
        return this._hasProjectionFileAvailable;
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'projectionFileAvailable'.
     * 
     * @param projectionFileAvailable the value of field 'projectionFileAvailable'.
     */
    public void setProjectionFileAvailable(
            final boolean projectionFileAvailable) {
        this._projectionFileAvailable = projectionFileAvailable;
        this._hasProjectionFileAvailable = true;
    }

}
