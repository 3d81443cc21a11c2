/*
 * Holds the settings of one model as a plain serializable bean: three free strings, a timestep
 * value, three nested folder and file objects, and an ordered list of file headers. Every field
 * starts null except the header list, which the constructor creates empty, so a new instance can
 * take headers straight away. Headers only grow through addFileHeaders and are read back as an
 * array copy. The other fields have get and set pairs that store and return the reference
 * unchanged.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RibasimModelComplexType.
 * 
 * Bound through RibasimModelComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class RibasimModelComplexType implements java.io.Serializable {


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
     * Field _simulationTimestep.
     */
    private nl.ixvodex.fews.castor.types.SimulationTimestepEnumStringType _simulationTimestep;

    /**
     * Field _ribasimVersion.
     */
    private java.lang.String _ribasimVersion;

    /**
     * Field _fileHeadersList.
     */
    private java.util.ArrayList _fileHeadersList;

    /**
     * Field _directories.
     */
    private RibasimFolderNamesComplexType _directories;

    /**
     * Field _adapterfiles.
     */
    private RibasimAdapterFilesComplexType _adapterfiles;

    /**
     * Field _modelFiles.
     */
    private RibasimModelFilesComplexType _modelFiles;


      //----------------/
     //- Constructors -/
    //----------------/

    public RibasimModelComplexType() {
        super();
        // Created here so addFileHeaders and getFileHeaders never meet a null list; it is the only
        // field with a non-null start value.
        this._fileHeadersList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addFileHeaders(final RibasimFileHeaderComplexType vFileHeaders) throws java.lang.IndexOutOfBoundsException {
        // Appends in call order without checks, so null entries and duplicates are kept and show
        // up in getFileHeaders.
        this._fileHeadersList.add(vFileHeaders);
    }

    public RibasimAdapterFilesComplexType getAdapterfiles() {
        return this._adapterfiles;
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public RibasimFolderNamesComplexType getDirectories() {
        return this._directories;
    }

    public RibasimFileHeaderComplexType[] getFileHeaders() {
        RibasimFileHeaderComplexType[] array = new RibasimFileHeaderComplexType[0];
        // The cast is needed because the list is raw. Passing a zero-length typed array makes
        // toArray return an array of exactly the list's size: two added headers give a length-2
        // array in insertion order, and an empty list gives a zero-length array, never null.
        // Writing into the returned array does not change the list.
        return (RibasimFileHeaderComplexType[]) this._fileHeadersList.toArray(array);
    }

    public RibasimModelFilesComplexType getModelFiles() {
        return this._modelFiles;
    }

    public java.lang.String getRibasimVersion() {
        return this._ribasimVersion;
    }

    public nl.ixvodex.fews.castor.types.SimulationTimestepEnumStringType getSimulationTimestep() {
        return this._simulationTimestep;
    }

    public java.lang.String getVersion() {
        return this._version;
    }

    public void setAdapterfiles(final RibasimAdapterFilesComplexType adapterfiles) {
        this._adapterfiles = adapterfiles;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setDirectories(final RibasimFolderNamesComplexType directories) {
        this._directories = directories;
    }

    public void setModelFiles(final RibasimModelFilesComplexType modelFiles) {
        this._modelFiles = modelFiles;
    }

    public void setRibasimVersion(final java.lang.String ribasimVersion) {
        this._ribasimVersion = ribasimVersion;
    }

    public void setSimulationTimestep(final nl.ixvodex.fews.castor.types.SimulationTimestepEnumStringType simulationTimestep) {
        this._simulationTimestep = simulationTimestep;
    }

    public void setVersion(final java.lang.String version) {
        this._version = version;
    }

}
