package nl.ixvodex.fews.castor;

/**
 * Class ExportLocationAttributesCsvActivityComplexType.
 */
public class ExportLocationAttributesCsvActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _exportFile;

    private boolean _exportEmptyHeaderFile;

    /**
     * keeps track of state for field: _exportEmptyHeaderFile
     */
    private boolean _hasExportEmptyHeaderFile;

    private java.lang.String _locationSetId;

    private java.util.ArrayList _attributeColumnList;

    private nl.ixvodex.fews.castor.LocationIdColumnComplexType _locationIdColumn;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportLocationAttributesCsvActivityComplexType() {
        super();
        this._attributeColumnList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ExportLocationAttributesCsvActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAttributeColumn.
     * 
     * @param vAttributeColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttributeColumn(
            final nl.ixvodex.fews.castor.ExportLocationAttributeColumnComplexType vAttributeColumn)
    throws java.lang.IndexOutOfBoundsException {
        this._attributeColumnList.add(vAttributeColumn);
    }

    /**
     */
    public void deleteExportEmptyHeaderFile(
    ) {
        this._hasExportEmptyHeaderFile= false;
    }

    /**
     * Method getAttributeColumn.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ExportLocationAttributeColumnComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ExportLocationAttributeColumnComplexType getAttributeColumn(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._attributeColumnList.size()) {
            throw new IndexOutOfBoundsException("getAttributeColumn: Index value '" + index + "' not in range [0.." + (this._attributeColumnList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ExportLocationAttributeColumnComplexType) _attributeColumnList.get(index);
    }

    /**
     * Method getAttributeColumn.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ExportLocationAttributeColumnComplexType[] getAttributeColumn(
    ) {
        nl.ixvodex.fews.castor.ExportLocationAttributeColumnComplexType[] array = new nl.ixvodex.fews.castor.ExportLocationAttributeColumnComplexType[0];
        return (nl.ixvodex.fews.castor.ExportLocationAttributeColumnComplexType[]) this._attributeColumnList.toArray(array);
    }

    /**
     * Method getAttributeColumnCount.
     * 
     * @return the size of this collection
     */
    public int getAttributeColumnCount(
    ) {
        return this._attributeColumnList.size();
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
     * Returns the value of field 'exportEmptyHeaderFile'.
     * 
     * @return the value of field 'ExportEmptyHeaderFile'.
     */
    public boolean getExportEmptyHeaderFile(
    ) {
        return this._exportEmptyHeaderFile;
    }

    /**
     * Returns the value of field 'exportFile'.
     * 
     * @return the value of field 'ExportFile'.
     */
    public java.lang.String getExportFile(
    ) {
        return this._exportFile;
    }

    /**
     * Returns the value of field 'locationIdColumn'.
     * 
     * @return the value of field 'LocationIdColumn'.
     */
    public nl.ixvodex.fews.castor.LocationIdColumnComplexType getLocationIdColumn(
    ) {
        return this._locationIdColumn;
    }

    /**
     * Returns the value of field 'locationSetId'.
     * 
     * @return the value of field 'LocationSetId'.
     */
    public java.lang.String getLocationSetId(
    ) {
        return this._locationSetId;
    }

    /**
     * Method hasExportEmptyHeaderFile.
     * 
     * @return true if at least one ExportEmptyHeaderFile has been added
     */
    public boolean hasExportEmptyHeaderFile(
    ) {
        return this._hasExportEmptyHeaderFile;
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
     * Sets the value of field 'exportEmptyHeaderFile'.
     * 
     * @param exportEmptyHeaderFile the value of field 'exportEmptyHeaderFile'.
     */
    public void setExportEmptyHeaderFile(
            final boolean exportEmptyHeaderFile) {
        this._exportEmptyHeaderFile = exportEmptyHeaderFile;
        this._hasExportEmptyHeaderFile = true;
    }

    /**
     * Sets the value of field 'exportFile'.
     * 
     * @param exportFile the value of field 'exportFile'.
     */
    public void setExportFile(
            final java.lang.String exportFile) {
        this._exportFile = exportFile;
    }

    /**
     * Sets the value of field 'locationIdColumn'.
     * 
     * @param locationIdColumn the value of field 'locationIdColumn'.
     */
    public void setLocationIdColumn(
            final nl.ixvodex.fews.castor.LocationIdColumnComplexType locationIdColumn) {
        this._locationIdColumn = locationIdColumn;
    }

    /**
     * Sets the value of field 'locationSetId'.
     * 
     * @param locationSetId the value of field 'locationSetId'.
     */
    public void setLocationSetId(
            final java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
    }

}
