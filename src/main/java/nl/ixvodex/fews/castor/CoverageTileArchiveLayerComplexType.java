/*
 * Holds the values of one layer: identifying Strings, a growable list of file names, a unit, class
 * breaks and two booleans. Plain setters replace single values, addFile appends to the list, and
 * the indexed and array getters read the list back. Each boolean is paired with a _has_ flag, so a
 * caller can tell an unset value from an explicit false.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CoverageTileArchiveLayerComplexType.
 * 
 * Bound through CoverageTileArchiveLayerComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class CoverageTileArchiveLayerComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _name.
     */
    private java.lang.String _name;

    /**
     * Field _description.
     */
    private java.lang.String _description;

    /**
     * Field _viewPermission.
     */
    private java.lang.String _viewPermission;

    /**
     * Field _fileList.
     */
    private java.util.ArrayList _fileList;

    /**
     * Field _visible.
     */
    private boolean _visible;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _has_visible;

    /**
     * Field _unit.
     */
    private java.lang.String _unit;

    /**
     * Field _useAsLocalDatumReference.
     */
    private boolean _useAsLocalDatumReference;

    /**
     * keeps track of state for field: _useAsLocalDatumReference
     */
    private boolean _has_useAsLocalDatumReference;

    /**
     * Field _classBreaks.
     */
    private ClassBreaksComplexType _classBreaks;


      //----------------/
     //- Constructors -/
    //----------------/

    public CoverageTileArchiveLayerComplexType() {
        super();
        // The list is created here and never replaced, so addFile and the file getters need no
        // null check.
        this._fileList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addFile(final java.lang.String vFile) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end with no duplicate or null check, so the same name may appear twice.
        this._fileList.add(vFile);
    }

    public void deleteUseAsLocalDatumReference() {
        this._has_useAsLocalDatumReference= false;
    }

    /**
     * Clears only the flag. _visible keeps its old value, so getVisible may still return true
     * while hasVisible returns false.
     */
    public void deleteVisible() {
        this._has_visible= false;
    }

    public ClassBreaksComplexType getClassBreaks() {
        return this._classBreaks;
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public java.lang.String[] getFile() {
        java.lang.String[] array = new java.lang.String[0];
        // toArray with an empty String array allocates a new array of the list's size, so editing
        // the returned array leaves the list unchanged.
        return (java.lang.String[]) this._fileList.toArray(array);
    }

    public java.lang.String getFile(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._fileList.size()) {
            // For a list of two files, getFile(2) fails with range [0..1]; on an empty list the
            // message reads [0..-1].
            throw new IndexOutOfBoundsException("getFile: Index value '" + index + "' not in range [0.." + (this._fileList.size() - 1) + "]");
        }
        return (java.lang.String) _fileList.get(index);
    }

    public int getFileCount() {
        return this._fileList.size();
    }

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String getName() {
        return this._name;
    }

    public java.lang.String getUnit() {
        return this._unit;
    }

    public boolean getUseAsLocalDatumReference() {
        return this._useAsLocalDatumReference;
    }

    public java.lang.String getViewPermission() {
        return this._viewPermission;
    }

    /**
     * Returns false both when visible was never set and when it was set to false; check hasVisible
     * to tell the two apart.
     */
    public boolean getVisible() {
        return this._visible;
    }

    public boolean hasUseAsLocalDatumReference() {
        return this._has_useAsLocalDatumReference;
    }

    public boolean hasVisible() {
        return this._has_visible;
    }

    public void setClassBreaks(final ClassBreaksComplexType classBreaks) {
        this._classBreaks = classBreaks;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

    public void setUnit(final java.lang.String unit) {
        this._unit = unit;
    }

    public void setUseAsLocalDatumReference(final boolean useAsLocalDatumReference) {
        this._useAsLocalDatumReference = useAsLocalDatumReference;
        // Setting the flag together with the value is what lets hasUseAsLocalDatumReference report
        // true even for an explicit false.
        this._has_useAsLocalDatumReference = true;
    }

    public void setViewPermission(final java.lang.String viewPermission) {
        this._viewPermission = viewPermission;
    }

    public void setVisible(final boolean visible) {
        this._visible = visible;
        this._has_visible = true;
    }

}
