package nl.ixvodex.fews.castor;

/**
 * Class GridNetcdfFileComplexType.
 */
public class GridNetcdfFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _file;

    private nl.ixvodex.fews.castor.GridNetcdfFileSequence _gridNetcdfFileSequence;

    private java.lang.String _geoDatum;

    private nl.ixvodex.fews.castor.GridNetcdfFileComplexTypeChoice _gridNetcdfFileComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridNetcdfFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GridNetcdfFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public java.lang.String getFile(
    ) {
        return this._file;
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
     * Returns the value of field 'gridNetcdfFileComplexTypeChoice'.
     * 
     * @return the value of field 'GridNetcdfFileComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.GridNetcdfFileComplexTypeChoice getGridNetcdfFileComplexTypeChoice(
    ) {
        return this._gridNetcdfFileComplexTypeChoice;
    }

    /**
     * Returns the value of field 'gridNetcdfFileSequence'.
     * 
     * @return the value of field 'GridNetcdfFileSequence'.
     */
    public nl.ixvodex.fews.castor.GridNetcdfFileSequence getGridNetcdfFileSequence(
    ) {
        return this._gridNetcdfFileSequence;
    }

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(
            final java.lang.String file) {
        this._file = file;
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
     * Sets the value of field 'gridNetcdfFileComplexTypeChoice'.
     * 
     * @param gridNetcdfFileComplexTypeChoice the value of field 'gridNetcdfFileComplexTypeChoice'.
     */
    public void setGridNetcdfFileComplexTypeChoice(
            final nl.ixvodex.fews.castor.GridNetcdfFileComplexTypeChoice gridNetcdfFileComplexTypeChoice) {
        this._gridNetcdfFileComplexTypeChoice = gridNetcdfFileComplexTypeChoice;
    }

    /**
     * Sets the value of field 'gridNetcdfFileSequence'.
     * 
     * @param gridNetcdfFileSequence the value of field 'gridNetcdfFileSequence'.
     */
    public void setGridNetcdfFileSequence(
            final nl.ixvodex.fews.castor.GridNetcdfFileSequence gridNetcdfFileSequence) {
        this._gridNetcdfFileSequence = gridNetcdfFileSequence;
    }

}
