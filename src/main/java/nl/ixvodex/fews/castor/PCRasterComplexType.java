/*
 * Plain holder for a PCRaster adapter configuration: two strings plus directories, adapter files
 * and model files objects, each set and read through a matching setter and getter with no checks.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PCRasterComplexType.
 * 
 * Bound through PCRasterComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class PCRasterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _version.
     */
    private java.lang.String _version;

    /**
     * Field _description.
     */
    private java.lang.String _description;

    /**
     * Field _directories.
     */
    private PCRasterDirectoriesCompexType _directories;

    /**
     * Field _adapterfiles.
     */
    private PCRasterAdapterFilesComplexType _adapterfiles;

    /**
     * Field _modelFiles.
     */
    private PCRasterModelFilesComplexType _modelFiles;


      //----------------/
     //- Constructors -/
    //----------------/

    public PCRasterComplexType() {
        // Nothing is initialised, so every getter returns null until its setter is called; callers
        // must check for null before descending into the nested objects.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public PCRasterAdapterFilesComplexType getAdapterfiles() {
        return this._adapterfiles;
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public PCRasterDirectoriesCompexType getDirectories() {
        return this._directories;
    }

    public PCRasterModelFilesComplexType getModelFiles() {
        return this._modelFiles;
    }

    public java.lang.String getVersion() {
        return this._version;
    }

    /**
     * Stores the reference itself, so a caller that later changes the passed
     * PCRasterAdapterFilesComplexType also changes what getAdapterfiles returns.
     */
    public void setAdapterfiles(final PCRasterAdapterFilesComplexType adapterfiles) {
        this._adapterfiles = adapterfiles;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setDirectories(final PCRasterDirectoriesCompexType directories) {
        this._directories = directories;
    }

    public void setModelFiles(final PCRasterModelFilesComplexType modelFiles) {
        this._modelFiles = modelFiles;
    }

    public void setVersion(final java.lang.String version) {
        this._version = version;
    }

}
