package nl.ixvodex.fews.castor;

/**
 * Class LocationSetCsvFileComplexTypeChoice.
 */
public class LocationSetCsvFileComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _projectionFileAvailable;

    private java.lang.String _geoDatum;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetCsvFileComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationSetCsvFileComplexTypeChoice()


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
     * @param projectionFileAvailable the value of field
     * 'projectionFileAvailable'.
     */
    public void setProjectionFileAvailable(
            final boolean projectionFileAvailable) {
        this._projectionFileAvailable = projectionFileAvailable;
    }

}
