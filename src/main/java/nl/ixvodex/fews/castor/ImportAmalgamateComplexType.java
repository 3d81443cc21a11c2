package nl.ixvodex.fews.castor;

/**
 * Class ImportAmalgamateComplexType.
 */
public class ImportAmalgamateComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ImportAmalgamateComplexTypeSequence _importAmalgamateComplexTypeSequence;

    private boolean _amalgamateClosedServiceSessions;

    /**
     * keeps track of state for field: _amalgamateClosedServiceSessions
     */
    private boolean _hasAmalgamateClosedServiceSessions;

    private boolean _amalgamateOrphans;

    /**
     * keeps track of state for field: _amalgamateOrphans
     */
    private boolean _hasAmalgamateOrphans;

    private boolean _removeIdsNoLongerInConfig;

    /**
     * keeps track of state for field: _removeIdsNoLongerInConfig
     */
    private boolean _hasRemoveIdsNoLongerInConfig;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _importRunMinimalAge;

    private java.util.ArrayList _workflowIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportAmalgamateComplexType() {
        super();
        this._workflowIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ImportAmalgamateComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addWorkflowId.
     * 
     * @param vWorkflowId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowId(
            final java.lang.String vWorkflowId)
    throws java.lang.IndexOutOfBoundsException {
        this._workflowIdList.add(vWorkflowId);
    }

    /**
     */
    public void deleteAmalgamateClosedServiceSessions(
    ) {
        this._hasAmalgamateClosedServiceSessions= false;
    }

    /**
     */
    public void deleteAmalgamateOrphans(
    ) {
        this._hasAmalgamateOrphans= false;
    }

    /**
     */
    public void deleteRemoveIdsNoLongerInConfig(
    ) {
        this._hasRemoveIdsNoLongerInConfig= false;
    }

    /**
     * Returns the value of field 'amalgamateClosedServiceSessions'.
     * 
     * @return the value of field 'AmalgamateClosedServiceSessions'.
     */
    public boolean getAmalgamateClosedServiceSessions(
    ) {
        return this._amalgamateClosedServiceSessions;
    }

    /**
     * Returns the value of field 'amalgamateOrphans'.
     * 
     * @return the value of field 'AmalgamateOrphans'.
     */
    public boolean getAmalgamateOrphans(
    ) {
        return this._amalgamateOrphans;
    }

    /**
     * Returns the value of field 'importAmalgamateComplexTypeSequence'.
     * 
     * @return the value of field 'ImportAmalgamateComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.ImportAmalgamateComplexTypeSequence getImportAmalgamateComplexTypeSequence(
    ) {
        return this._importAmalgamateComplexTypeSequence;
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
     * Returns the value of field 'removeIdsNoLongerInConfig'.
     * 
     * @return the value of field 'RemoveIdsNoLongerInConfig'.
     */
    public boolean getRemoveIdsNoLongerInConfig(
    ) {
        return this._removeIdsNoLongerInConfig;
    }

    /**
     * Method getWorkflowId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public java.lang.String getWorkflowId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._workflowIdList.size()) {
            throw new IndexOutOfBoundsException("getWorkflowId: Index value '" + index + "' not in range [0.." + (this._workflowIdList.size() - 1) + "]");
        }

        return (java.lang.String) _workflowIdList.get(index);
    }

    /**
     * Method getWorkflowId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getWorkflowId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._workflowIdList.toArray(array);
    }

    /**
     * Method getWorkflowIdCount.
     * 
     * @return the size of this collection
     */
    public int getWorkflowIdCount(
    ) {
        return this._workflowIdList.size();
    }

    /**
     * Method hasAmalgamateClosedServiceSessions.
     * 
     * @return true if at least one AmalgamateClosedServiceSessions has been added
     */
    public boolean hasAmalgamateClosedServiceSessions(
    ) {
        return this._hasAmalgamateClosedServiceSessions;
    }

    /**
     * Method hasAmalgamateOrphans.
     * 
     * @return true if at least one AmalgamateOrphans has been added
     */
    public boolean hasAmalgamateOrphans(
    ) {
        return this._hasAmalgamateOrphans;
    }

    /**
     * Method hasRemoveIdsNoLongerInConfig.
     * 
     * @return true if at least one RemoveIdsNoLongerInConfig has been added
     */
    public boolean hasRemoveIdsNoLongerInConfig(
    ) {
        return this._hasRemoveIdsNoLongerInConfig;
    }

    /**
     * Sets the value of field 'amalgamateClosedServiceSessions'.
     * 
     * @param amalgamateClosedServiceSessions the value of field 'amalgamateClosedServiceSessions'.
     */
    public void setAmalgamateClosedServiceSessions(
            final boolean amalgamateClosedServiceSessions) {
        this._amalgamateClosedServiceSessions = amalgamateClosedServiceSessions;
        this._hasAmalgamateClosedServiceSessions = true;
    }

    /**
     * Sets the value of field 'amalgamateOrphans'.
     * 
     * @param amalgamateOrphans the value of field 'amalgamateOrphans'.
     */
    public void setAmalgamateOrphans(
            final boolean amalgamateOrphans) {
        this._amalgamateOrphans = amalgamateOrphans;
        this._hasAmalgamateOrphans = true;
    }

    /**
     * Sets the value of field 'importAmalgamateComplexTypeSequence'.
     * 
     * @param importAmalgamateComplexTypeSequence the value of field 'importAmalgamateComplexTypeSequence'.
     */
    public void setImportAmalgamateComplexTypeSequence(
            final nl.ixvodex.fews.castor.ImportAmalgamateComplexTypeSequence importAmalgamateComplexTypeSequence) {
        this._importAmalgamateComplexTypeSequence = importAmalgamateComplexTypeSequence;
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

    /**
     * Sets the value of field 'removeIdsNoLongerInConfig'.
     * 
     * @param removeIdsNoLongerInConfig the value of field 'removeIdsNoLongerInConfig'.
     */
    public void setRemoveIdsNoLongerInConfig(
            final boolean removeIdsNoLongerInConfig) {
        this._removeIdsNoLongerInConfig = removeIdsNoLongerInConfig;
        this._hasRemoveIdsNoLongerInConfig = true;
    }

}
