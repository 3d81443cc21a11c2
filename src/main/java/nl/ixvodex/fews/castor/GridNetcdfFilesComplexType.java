package nl.ixvodex.fews.castor;

/**
 * Class GridNetcdfFilesComplexType.
 */
public class GridNetcdfFilesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileNameLocationIdPattern;

    private java.lang.String _gridNetcdfFileSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridNetcdfFilesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GridNetcdfFilesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fileNameLocationIdPattern'.
     * 
     * @return the value of field 'FileNameLocationIdPattern'.
     */
    public java.lang.String getFileNameLocationIdPattern(
    ) {
        return this._fileNameLocationIdPattern;
    }

    /**
     * Returns the value of field 'gridNetcdfFileSequence'.
     * 
     * @return the value of field 'GridNetcdfFileSequence'.
     */
    public java.lang.String getGridNetcdfFileSequence(
    ) {
        return this._gridNetcdfFileSequence;
    }

    /**
     * Sets the value of field 'fileNameLocationIdPattern'.
     * 
     * @param fileNameLocationIdPattern the value of field 'fileNameLocationIdPattern'.
     */
    public void setFileNameLocationIdPattern(
            final java.lang.String fileNameLocationIdPattern) {
        this._fileNameLocationIdPattern = fileNameLocationIdPattern;
    }

    /**
     * Sets the value of field 'gridNetcdfFileSequence'.
     * 
     * @param gridNetcdfFileSequence the value of field 'gridNetcdfFileSequence'.
     */
    public void setGridNetcdfFileSequence(
            final java.lang.String gridNetcdfFileSequence) {
        this._gridNetcdfFileSequence = gridNetcdfFileSequence;
    }

}
