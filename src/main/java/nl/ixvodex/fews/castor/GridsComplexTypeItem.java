package nl.ixvodex.fews.castor;

/**
 * Class GridsComplexTypeItem.
 */
public class GridsComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RegularGridComplexType _regular;

    private nl.ixvodex.fews.castor.IrregularGridComplexType _irregular;

    private nl.ixvodex.fews.castor.GridNetcdfFilesComplexType _netcdfFiles;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridsComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.GridsComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'irregular'.
     * 
     * @return the value of field 'Irregular'.
     */
    public nl.ixvodex.fews.castor.IrregularGridComplexType getIrregular(
    ) {
        return this._irregular;
    }

    /**
     * Returns the value of field 'netcdfFiles'.
     * 
     * @return the value of field 'NetcdfFiles'.
     */
    public nl.ixvodex.fews.castor.GridNetcdfFilesComplexType getNetcdfFiles(
    ) {
        return this._netcdfFiles;
    }

    /**
     * Returns the value of field 'regular'.
     * 
     * @return the value of field 'Regular'.
     */
    public nl.ixvodex.fews.castor.RegularGridComplexType getRegular(
    ) {
        return this._regular;
    }

    /**
     * Sets the value of field 'irregular'.
     * 
     * @param irregular the value of field 'irregular'.
     */
    public void setIrregular(
            final nl.ixvodex.fews.castor.IrregularGridComplexType irregular) {
        this._irregular = irregular;
    }

    /**
     * Sets the value of field 'netcdfFiles'.
     * 
     * @param netcdfFiles the value of field 'netcdfFiles'.
     */
    public void setNetcdfFiles(
            final nl.ixvodex.fews.castor.GridNetcdfFilesComplexType netcdfFiles) {
        this._netcdfFiles = netcdfFiles;
    }

    /**
     * Sets the value of field 'regular'.
     * 
     * @param regular the value of field 'regular'.
     */
    public void setRegular(
            final nl.ixvodex.fews.castor.RegularGridComplexType regular) {
        this._regular = regular;
    }

}
