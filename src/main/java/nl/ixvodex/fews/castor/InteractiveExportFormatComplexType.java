package nl.ixvodex.fews.castor;

/**
 * Class InteractiveExportFormatComplexType.
 */
public class InteractiveExportFormatComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice _interactiveExportFormatComplexTypeChoice;

    private java.lang.String _name;

    private java.lang.String _idMapId;

    private java.lang.String _unitConversionsId;

    private java.lang.String _flagConversionsId;

    private nl.ixvodex.fews.castor.TableMetadataComplexType _table;

    private java.util.ArrayList _exportAttributeList;

    private nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice3 _interactiveExportFormatComplexTypeChoice3;

    private boolean _convertValuesToEnumerationLabels;

    /**
     * keeps track of state for field: _convertValuesToEnumerationLabels
     */
    private boolean _hasConvertValuesToEnumerationLabels;

    private nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice2 _interactiveExportFormatComplexTypeChoice2;


      //----------------/
     //- Constructors -/
    //----------------/

    public InteractiveExportFormatComplexType() {
        super();
        this._exportAttributeList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.InteractiveExportFormatComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addExportAttribute.
     * 
     * @param vExportAttribute
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExportAttribute(
            final nl.ixvodex.fews.castor.ExportAttributeType vExportAttribute)
    throws java.lang.IndexOutOfBoundsException {
        this._exportAttributeList.add(vExportAttribute);
    }

    /**
     */
    public void deleteConvertValuesToEnumerationLabels(
    ) {
        this._hasConvertValuesToEnumerationLabels= false;
    }

    /**
     * Returns the value of field 'convertValuesToEnumerationLabels'.
     * 
     * @return the value of field 'ConvertValuesToEnumerationLabels'.
     */
    public boolean getConvertValuesToEnumerationLabels(
    ) {
        return this._convertValuesToEnumerationLabels;
    }

    /**
     * Method getExportAttribute.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ExportAttributeType at the given index
     */
    public nl.ixvodex.fews.castor.ExportAttributeType getExportAttribute(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportAttributeList.size()) {
            throw new IndexOutOfBoundsException("getExportAttribute: Index value '" + index + "' not in range [0.." + (this._exportAttributeList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ExportAttributeType) _exportAttributeList.get(index);
    }

    /**
     * Method getExportAttribute.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ExportAttributeType[] getExportAttribute(
    ) {
        nl.ixvodex.fews.castor.ExportAttributeType[] array = new nl.ixvodex.fews.castor.ExportAttributeType[0];
        return (nl.ixvodex.fews.castor.ExportAttributeType[]) this._exportAttributeList.toArray(array);
    }

    /**
     * Method getExportAttributeCount.
     * 
     * @return the size of this collection
     */
    public int getExportAttributeCount(
    ) {
        return this._exportAttributeList.size();
    }

    /**
     * Returns the value of field 'flagConversionsId'.
     * 
     * @return the value of field 'FlagConversionsId'.
     */
    public java.lang.String getFlagConversionsId(
    ) {
        return this._flagConversionsId;
    }

    /**
     * Returns the value of field 'idMapId'.
     * 
     * @return the value of field 'IdMapId'.
     */
    public java.lang.String getIdMapId(
    ) {
        return this._idMapId;
    }

    /**
     * Returns the value of field 'interactiveExportFormatComplexTypeChoice'.
     * 
     * @return the value of field 'InteractiveExportFormatComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice getInteractiveExportFormatComplexTypeChoice(
    ) {
        return this._interactiveExportFormatComplexTypeChoice;
    }

    /**
     * Returns the value of field 'interactiveExportFormatComplexTypeChoice2'.
     * 
     * @return the value of field 'InteractiveExportFormatComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice2 getInteractiveExportFormatComplexTypeChoice2(
    ) {
        return this._interactiveExportFormatComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'interactiveExportFormatComplexTypeChoice3'.
     * 
     * @return the value of field 'InteractiveExportFormatComplexTypeChoice3'.
     */
    public nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice3 getInteractiveExportFormatComplexTypeChoice3(
    ) {
        return this._interactiveExportFormatComplexTypeChoice3;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'table'.
     * 
     * @return the value of field 'Table'.
     */
    public nl.ixvodex.fews.castor.TableMetadataComplexType getTable(
    ) {
        return this._table;
    }

    /**
     * Returns the value of field 'unitConversionsId'.
     * 
     * @return the value of field 'UnitConversionsId'.
     */
    public java.lang.String getUnitConversionsId(
    ) {
        return this._unitConversionsId;
    }

    /**
     * Method hasConvertValuesToEnumerationLabels.
     * 
     * @return true if at least one ConvertValuesToEnumerationLabels has been added
     */
    public boolean hasConvertValuesToEnumerationLabels(
    ) {
        return this._hasConvertValuesToEnumerationLabels;
    }

    /**
     * Sets the value of field 'convertValuesToEnumerationLabels'.
     * 
     * @param convertValuesToEnumerationLabels the value of field 'convertValuesToEnumerationLabels'.
     */
    public void setConvertValuesToEnumerationLabels(
            final boolean convertValuesToEnumerationLabels) {
        this._convertValuesToEnumerationLabels = convertValuesToEnumerationLabels;
        this._hasConvertValuesToEnumerationLabels = true;
    }

    /**
     * Sets the value of field 'flagConversionsId'.
     * 
     * @param flagConversionsId the value of field 'flagConversionsId'.
     */
    public void setFlagConversionsId(
            final java.lang.String flagConversionsId) {
        this._flagConversionsId = flagConversionsId;
    }

    /**
     * Sets the value of field 'idMapId'.
     * 
     * @param idMapId the value of field 'idMapId'.
     */
    public void setIdMapId(
            final java.lang.String idMapId) {
        this._idMapId = idMapId;
    }

    /**
     * Sets the value of field 'interactiveExportFormatComplexTypeChoice'.
     * 
     * @param interactiveExportFormatComplexTypeChoice the value of field 'interactiveExportFormatComplexTypeChoice'.
     */
    public void setInteractiveExportFormatComplexTypeChoice(
            final nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice interactiveExportFormatComplexTypeChoice) {
        this._interactiveExportFormatComplexTypeChoice = interactiveExportFormatComplexTypeChoice;
    }

    /**
     * Sets the value of field 'interactiveExportFormatComplexTypeChoice2'.
     * 
     * @param interactiveExportFormatComplexTypeChoice2 the value of field 'interactiveExportFormatComplexTypeChoice2'.
     */
    public void setInteractiveExportFormatComplexTypeChoice2(
            final nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice2 interactiveExportFormatComplexTypeChoice2) {
        this._interactiveExportFormatComplexTypeChoice2 = interactiveExportFormatComplexTypeChoice2;
    }

    /**
     * Sets the value of field 'interactiveExportFormatComplexTypeChoice3'.
     * 
     * @param interactiveExportFormatComplexTypeChoice3 the value of field 'interactiveExportFormatComplexTypeChoice3'.
     */
    public void setInteractiveExportFormatComplexTypeChoice3(
            final nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice3 interactiveExportFormatComplexTypeChoice3) {
        this._interactiveExportFormatComplexTypeChoice3 = interactiveExportFormatComplexTypeChoice3;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'table'.
     * 
     * @param table the value of field 'table'.
     */
    public void setTable(
            final nl.ixvodex.fews.castor.TableMetadataComplexType table) {
        this._table = table;
    }

    /**
     * Sets the value of field 'unitConversionsId'.
     * 
     * @param unitConversionsId the value of field 'unitConversionsId'.
     */
    public void setUnitConversionsId(
            final java.lang.String unitConversionsId) {
        this._unitConversionsId = unitConversionsId;
    }

}
