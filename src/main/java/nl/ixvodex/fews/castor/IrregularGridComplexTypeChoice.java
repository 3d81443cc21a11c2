package nl.ixvodex.fews.castor;

/**
 * Class IrregularGridComplexTypeChoice.
 */
public class IrregularGridComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridShapeFileComplexType _esriShapeFile;

    private nl.ixvodex.fews.castor.GridCsvFileComplexType _csvFile;

    private nl.ixvodex.fews.castor.GridNetcdfFileComplexType _netcdfFile;

    private nl.ixvodex.fews.castor.IrregularGridComplexTypeChoiceSequence _irregularGridComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public IrregularGridComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.IrregularGridComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'csvFile'.
     * 
     * @return the value of field 'CsvFile'.
     */
    public nl.ixvodex.fews.castor.GridCsvFileComplexType getCsvFile(
    ) {
        return this._csvFile;
    }

    /**
     * Returns the value of field 'esriShapeFile'.
     * 
     * @return the value of field 'EsriShapeFile'.
     */
    public nl.ixvodex.fews.castor.GridShapeFileComplexType getEsriShapeFile(
    ) {
        return this._esriShapeFile;
    }

    /**
     * Returns the value of field 'irregularGridComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'IrregularGridComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.IrregularGridComplexTypeChoiceSequence getIrregularGridComplexTypeChoiceSequence(
    ) {
        return this._irregularGridComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'netcdfFile'.
     * 
     * @return the value of field 'NetcdfFile'.
     */
    public nl.ixvodex.fews.castor.GridNetcdfFileComplexType getNetcdfFile(
    ) {
        return this._netcdfFile;
    }

    /**
     * Sets the value of field 'csvFile'.
     * 
     * @param csvFile the value of field 'csvFile'.
     */
    public void setCsvFile(
            final nl.ixvodex.fews.castor.GridCsvFileComplexType csvFile) {
        this._csvFile = csvFile;
    }

    /**
     * Sets the value of field 'esriShapeFile'.
     * 
     * @param esriShapeFile the value of field 'esriShapeFile'.
     */
    public void setEsriShapeFile(
            final nl.ixvodex.fews.castor.GridShapeFileComplexType esriShapeFile) {
        this._esriShapeFile = esriShapeFile;
    }

    /**
     * Sets the value of field 'irregularGridComplexTypeChoiceSequence'.
     * 
     * @param irregularGridComplexTypeChoiceSequence the value of field 'irregularGridComplexTypeChoiceSequence'.
     */
    public void setIrregularGridComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.IrregularGridComplexTypeChoiceSequence irregularGridComplexTypeChoiceSequence) {
        this._irregularGridComplexTypeChoiceSequence = irregularGridComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'netcdfFile'.
     * 
     * @param netcdfFile the value of field 'netcdfFile'.
     */
    public void setNetcdfFile(
            final nl.ixvodex.fews.castor.GridNetcdfFileComplexType netcdfFile) {
        this._netcdfFile = netcdfFile;
    }

}
