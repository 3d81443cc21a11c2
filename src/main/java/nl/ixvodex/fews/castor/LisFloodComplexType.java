package nl.ixvodex.fews.castor;

/**
 * Class LisFloodComplexType.
 */
public class LisFloodComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private nl.ixvodex.fews.castor.LisFloodDirectoriesCompexType _directories;

    private nl.ixvodex.fews.castor.LisFloodAdapterFilesComplexType _adapterfiles;

    private nl.ixvodex.fews.castor.LisFloodModelFilesComplexType _modelFiles;


      //----------------/
     //- Constructors -/
    //----------------/

    public LisFloodComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LisFloodComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'adapterfiles'.
     * 
     * @return the value of field 'Adapterfiles'.
     */
    public nl.ixvodex.fews.castor.LisFloodAdapterFilesComplexType getAdapterfiles(
    ) {
        return this._adapterfiles;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'directories'.
     * 
     * @return the value of field 'Directories'.
     */
    public nl.ixvodex.fews.castor.LisFloodDirectoriesCompexType getDirectories(
    ) {
        return this._directories;
    }

    /**
     * Returns the value of field 'modelFiles'.
     * 
     * @return the value of field 'ModelFiles'.
     */
    public nl.ixvodex.fews.castor.LisFloodModelFilesComplexType getModelFiles(
    ) {
        return this._modelFiles;
    }

    /**
     * Sets the value of field 'adapterfiles'.
     * 
     * @param adapterfiles the value of field 'adapterfiles'.
     */
    public void setAdapterfiles(
            final nl.ixvodex.fews.castor.LisFloodAdapterFilesComplexType adapterfiles) {
        this._adapterfiles = adapterfiles;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'directories'.
     * 
     * @param directories the value of field 'directories'.
     */
    public void setDirectories(
            final nl.ixvodex.fews.castor.LisFloodDirectoriesCompexType directories) {
        this._directories = directories;
    }

    /**
     * Sets the value of field 'modelFiles'.
     * 
     * @param modelFiles the value of field 'modelFiles'.
     */
    public void setModelFiles(
            final nl.ixvodex.fews.castor.LisFloodModelFilesComplexType modelFiles) {
        this._modelFiles = modelFiles;
    }

}
