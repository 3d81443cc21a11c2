package nl.ixvodex.fews.castor;

/**
 * Class GridFileOutputComplexType.
 */
public class GridFileOutputComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _filename;

    private java.lang.String _mapStackFilename;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridFileOutputComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GridFileOutputComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'filename'.
     * 
     * @return the value of field 'Filename'.
     */
    public java.lang.String getFilename(
    ) {
        return this._filename;
    }

    /**
     * Returns the value of field 'mapStackFilename'.
     * 
     * @return the value of field 'MapStackFilename'.
     */
    public java.lang.String getMapStackFilename(
    ) {
        return this._mapStackFilename;
    }

    /**
     * Sets the value of field 'filename'.
     * 
     * @param filename the value of field 'filename'.
     */
    public void setFilename(
            final java.lang.String filename) {
        this._filename = filename;
    }

    /**
     * Sets the value of field 'mapStackFilename'.
     * 
     * @param mapStackFilename the value of field 'mapStackFilename'.
     */
    public void setMapStackFilename(
            final java.lang.String mapStackFilename) {
        this._mapStackFilename = mapStackFilename;
    }

}
