package nl.ixvodex.fews.castor;

/**
 * Class InteractiveExportFormatsComplexType.
 */
public class InteractiveExportFormatsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _interactiveExportFormatList;

    private java.lang.String _exportUnreliablePermission;

    private java.lang.String _exportDoubtfulPermission;


      //----------------/
     //- Constructors -/
    //----------------/

    public InteractiveExportFormatsComplexType() {
        super();
        this._interactiveExportFormatList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.InteractiveExportFormatsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addInteractiveExportFormat.
     * 
     * @param vInteractiveExportFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInteractiveExportFormat(
            final nl.ixvodex.fews.castor.InteractiveExportFormatComplexType vInteractiveExportFormat)
    throws java.lang.IndexOutOfBoundsException {
        this._interactiveExportFormatList.add(vInteractiveExportFormat);
    }

    /**
     * Returns the value of field 'exportDoubtfulPermission'.
     * 
     * @return the value of field 'ExportDoubtfulPermission'.
     */
    public java.lang.String getExportDoubtfulPermission(
    ) {
        return this._exportDoubtfulPermission;
    }

    /**
     * Returns the value of field 'exportUnreliablePermission'.
     * 
     * @return the value of field 'ExportUnreliablePermission'.
     */
    public java.lang.String getExportUnreliablePermission(
    ) {
        return this._exportUnreliablePermission;
    }

    /**
     * Method getInteractiveExportFormat.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.InteractiveExportFormatComplexType at the given index
     */
    public nl.ixvodex.fews.castor.InteractiveExportFormatComplexType getInteractiveExportFormat(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._interactiveExportFormatList.size()) {
            throw new IndexOutOfBoundsException("getInteractiveExportFormat: Index value '" + index + "' not in range [0.." + (this._interactiveExportFormatList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.InteractiveExportFormatComplexType) _interactiveExportFormatList.get(index);
    }

    /**
     * Method getInteractiveExportFormat.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.InteractiveExportFormatComplexType[] getInteractiveExportFormat(
    ) {
        nl.ixvodex.fews.castor.InteractiveExportFormatComplexType[] array = new nl.ixvodex.fews.castor.InteractiveExportFormatComplexType[0];
        return (nl.ixvodex.fews.castor.InteractiveExportFormatComplexType[]) this._interactiveExportFormatList.toArray(array);
    }

    /**
     * Method getInteractiveExportFormatCount.
     * 
     * @return the size of this collection
     */
    public int getInteractiveExportFormatCount(
    ) {
        return this._interactiveExportFormatList.size();
    }

    /**
     * Sets the value of field 'exportDoubtfulPermission'.
     * 
     * @param exportDoubtfulPermission the value of field 'exportDoubtfulPermission'.
     */
    public void setExportDoubtfulPermission(
            final java.lang.String exportDoubtfulPermission) {
        this._exportDoubtfulPermission = exportDoubtfulPermission;
    }

    /**
     * Sets the value of field 'exportUnreliablePermission'.
     * 
     * @param exportUnreliablePermission the value of field 'exportUnreliablePermission'.
     */
    public void setExportUnreliablePermission(
            final java.lang.String exportUnreliablePermission) {
        this._exportUnreliablePermission = exportUnreliablePermission;
    }

}
