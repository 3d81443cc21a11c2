/*
 * Holds one flood-map-sets record: scalar text fields for version, description, geo datum and
 * diagnostic file, a nested directories object, and an ordered list of FloodMapSetComplexType
 * entries. Entries enter only through addFloodMapSet and are read back as an array copy or a
 * count, so callers never touch the list itself.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FloodMapSetsComplexType.
 * 
 * Bound through FloodMapSetsComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class FloodMapSetsComplexType implements java.io.Serializable {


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
     * Field _floodMapDirectories.
     */
    private FloodMapDirectoriesCompexType _floodMapDirectories;

    /**
     * Field _geoDatum.
     */
    private java.lang.String _geoDatum;

    /**
     * Field _diagnosticFile.
     */
    private java.lang.String _diagnosticFile;

    /**
     * Field _floodMapSetList.
     */
    private java.util.ArrayList _floodMapSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public FloodMapSetsComplexType() {
        super();
        // The list is created here so that add, array and count calls work on a fresh instance;
        // with no entries the count is 0 and the array has length 0.
        this._floodMapSetList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addFloodMapSet(final FloodMapSetComplexType vFloodMapSet) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, so the array keeps insertion order; duplicates and null are stored
        // as given.
        this._floodMapSetList.add(vFloodMapSet);
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public java.lang.String getDiagnosticFile() {
        return this._diagnosticFile;
    }

    public FloodMapDirectoriesCompexType getFloodMapDirectories() {
        return this._floodMapDirectories;
    }

    public FloodMapSetComplexType[] getFloodMapSet() {
        // A zero-length array makes toArray allocate a new, exactly sized one: three entries give
        // a fresh array of length 3.
        FloodMapSetComplexType[] array = new FloodMapSetComplexType[0];
        // Changing the returned array leaves the list unchanged, but its elements are the same
        // objects.
        return (FloodMapSetComplexType[]) this._floodMapSetList.toArray(array);
    }

    public int getFloodMapSetCount() {
        return this._floodMapSetList.size();
    }

    public java.lang.String getGeoDatum() {
        return this._geoDatum;
    }

    public java.lang.String getVersion() {
        return this._version;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setDiagnosticFile(final java.lang.String diagnosticFile) {
        this._diagnosticFile = diagnosticFile;
    }

    public void setFloodMapDirectories(final FloodMapDirectoriesCompexType floodMapDirectories) {
        this._floodMapDirectories = floodMapDirectories;
    }

    public void setGeoDatum(final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    public void setVersion(final java.lang.String version) {
        this._version = version;
    }

}
