package nl.ixvodex.fews.castor;

/**
 * Class ImportAmalgamateComplexTypeSequence.
 */
public class ImportAmalgamateComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _importRunMinimalAge;

    private java.util.ArrayList _workflowIdGroupList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportAmalgamateComplexTypeSequence() {
        super();
        this._workflowIdGroupList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ImportAmalgamateComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addWorkflowIdGroup.
     * 
     * @param vWorkflowIdGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowIdGroup(
            final nl.ixvodex.fews.castor.WorkflowIdGroup vWorkflowIdGroup)
    throws java.lang.IndexOutOfBoundsException {
        this._workflowIdGroupList.add(vWorkflowIdGroup);
    }

    /**
     * Returns the value of field 'importRunMinimalAge'.
     * 
     * @return the value of field 'ImportRunMinimalAge'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getImportRunMinimalAge(
    ) {
        return this._importRunMinimalAge;
    }

    /**
     * Method getWorkflowIdGroup.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.WorkflowIdGroup at the given index
     */
    public nl.ixvodex.fews.castor.WorkflowIdGroup getWorkflowIdGroup(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._workflowIdGroupList.size()) {
            throw new IndexOutOfBoundsException("getWorkflowIdGroup: Index value '" + index + "' not in range [0.." + (this._workflowIdGroupList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.WorkflowIdGroup) _workflowIdGroupList.get(index);
    }

    /**
     * Method getWorkflowIdGroup.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WorkflowIdGroup[] getWorkflowIdGroup(
    ) {
        nl.ixvodex.fews.castor.WorkflowIdGroup[] array = new nl.ixvodex.fews.castor.WorkflowIdGroup[0];
        return (nl.ixvodex.fews.castor.WorkflowIdGroup[]) this._workflowIdGroupList.toArray(array);
    }

    /**
     * Method getWorkflowIdGroupCount.
     * 
     * @return the size of this collection
     */
    public int getWorkflowIdGroupCount(
    ) {
        return this._workflowIdGroupList.size();
    }

    /**
     * Sets the value of field 'importRunMinimalAge'.
     * 
     * @param importRunMinimalAge the value of field 'importRunMinimalAge'.
     */
    public void setImportRunMinimalAge(
            final nl.ixvodex.fews.castor.TimeSpanComplexType importRunMinimalAge) {
        this._importRunMinimalAge = importRunMinimalAge;
    }

}
