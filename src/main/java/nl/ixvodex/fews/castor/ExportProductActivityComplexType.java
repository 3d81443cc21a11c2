/*
 * Holds one export product activity's settings: area and source ids, a subfolder name, an ordered
 * list of archive attributes, a choice object and a time-zero-as-subfolder flag. The flag is a
 * primitive, so a separate presence field records whether it was ever set;
 * setUseTimeZeroAsSubFolder raises that mark and deleteUseTimeZeroAsSubFolder lowers it.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportProductActivityComplexType.
 * 
 * Bound through ExportProductActivityComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ExportProductActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _areaId.
     */
    private java.lang.String _areaId;

    /**
     * Field _sourceId.
     */
    private java.lang.String _sourceId;

    /**
     * Field _attributeList.
     */
    private java.util.ArrayList _attributeList;

    /**
     * Field _subFolderName.
     */
    private java.lang.String _subFolderName;

    /**
     * Field _useTimeZeroAsSubFolder.
     */
    private boolean _useTimeZeroAsSubFolder;

    /**
     * keeps track of state for field: _useTimeZeroAsSubFolder
     */
    private boolean _has_useTimeZeroAsSubFolder;

    /**
     * Field _exportProductActivityComplexTypeChoice.
     */
    private ExportProductActivityComplexTypeChoice _exportProductActivityComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportProductActivityComplexType() {
        super();
        // The list is created here so addAttribute and getAttribute never meet null; a new object
        // returns an empty array from getAttribute.
        this._attributeList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addAttribute(final ArchiveAttributeComplexType vAttribute) throws java.lang.IndexOutOfBoundsException {
        this._attributeList.add(vAttribute);
    }

    public void deleteUseTimeZeroAsSubFolder() {
        // Only the presence mark is cleared; the stored value stays, so getUseTimeZeroAsSubFolder
        // still returns the last value set.
        this._has_useTimeZeroAsSubFolder= false;
    }

    public java.lang.String getAreaId() {
        return this._areaId;
    }

    public ArchiveAttributeComplexType[] getAttribute() {
        ArchiveAttributeComplexType[] array = new ArchiveAttributeComplexType[0];
        // Passing a zero-length array makes toArray allocate one of the list's size, so after two
        // addAttribute calls a new array of length 2 comes back; changing that array leaves the
        // list alone, though its elements are shared.
        return (ArchiveAttributeComplexType[]) this._attributeList.toArray(array);
    }

    public ExportProductActivityComplexTypeChoice getExportProductActivityComplexTypeChoice() {
        return this._exportProductActivityComplexTypeChoice;
    }

    public java.lang.String getSourceId() {
        return this._sourceId;
    }

    public java.lang.String getSubFolderName() {
        return this._subFolderName;
    }

    public boolean getUseTimeZeroAsSubFolder() {
        return this._useTimeZeroAsSubFolder;
    }

    /**
     * Both fields start false, so this tells an unset flag apart from one explicitly set to false.
     */
    public boolean hasUseTimeZeroAsSubFolder() {
        return this._has_useTimeZeroAsSubFolder;
    }

    public void setAreaId(final java.lang.String areaId) {
        this._areaId = areaId;
    }

    public void setExportProductActivityComplexTypeChoice(final ExportProductActivityComplexTypeChoice exportProductActivityComplexTypeChoice) {
        this._exportProductActivityComplexTypeChoice = exportProductActivityComplexTypeChoice;
    }

    public void setSourceId(final java.lang.String sourceId) {
        this._sourceId = sourceId;
    }

    public void setSubFolderName(final java.lang.String subFolderName) {
        this._subFolderName = subFolderName;
    }

    public void setUseTimeZeroAsSubFolder(final boolean useTimeZeroAsSubFolder) {
        this._useTimeZeroAsSubFolder = useTimeZeroAsSubFolder;
        // For example, setUseTimeZeroAsSubFolder(false) leaves getUseTimeZeroAsSubFolder false but
        // makes hasUseTimeZeroAsSubFolder true.
        this._has_useTimeZeroAsSubFolder = true;
    }

}
