package nl.ixvodex.fews.castor;

/**
 * Class GridFile.
 */
public class GridFile implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private java.lang.String _gridName;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridFile() {
        super();
    } //-- nl.ixvodex.fews.castor.GridFile()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridName'.
     * 
     * @return the value of field 'GridName'.
     */
    public java.lang.String getGridName(
    ) {
        return this._gridName;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

}
