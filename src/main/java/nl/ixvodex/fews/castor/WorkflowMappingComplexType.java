package nl.ixvodex.fews.castor;

/**
 * Class WorkflowMappingComplexType.
 */
public class WorkflowMappingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _allowFailover;

    /**
     * keeps track of state for field: _allowFailover
     */
    private boolean _has_allowFailover;

    private java.lang.String _fssGroupId;

    private java.lang.String _mcId;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowMappingComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WorkflowMappingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'allowFailover'.
     * 
     * @return the value of field 'AllowFailover'.
     */
    public boolean getAllowFailover(
    ) {
        return this._allowFailover;
    }

    /**
     * Returns the value of field 'fssGroupId'.
     * 
     * @return the value of field 'FssGroupId'.
     */
    public java.lang.String getFssGroupId(
    ) {
        return this._fssGroupId;
    }

    /**
     * Returns the value of field 'mcId'.
     * 
     * @return the value of field 'McId'.
     */
    public java.lang.String getMcId(
    ) {
        return this._mcId;
    }

    /**
     * Returns the value of field 'workflowId'.
     * 
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId(
    ) {
        return this._workflowId;
    }

    /**
     * Method hasAllowFailover.
     * 
     * @return true if at least one AllowFailover has been added
     */
    public boolean hasAllowFailover(
    ) {
        return this._has_allowFailover;
    }

    /**
     * Sets the value of field 'allowFailover'.
     * 
     * @param allowFailover the value of field 'allowFailover'.
     */
    public void setAllowFailover(
            final boolean allowFailover) {
        this._allowFailover = allowFailover;
        this._has_allowFailover = true;
    }

    /**
     * Sets the value of field 'fssGroupId'.
     * 
     * @param fssGroupId the value of field 'fssGroupId'.
     */
    public void setFssGroupId(
            final java.lang.String fssGroupId) {
        this._fssGroupId = fssGroupId;
    }

    /**
     * Sets the value of field 'mcId'.
     * 
     * @param mcId the value of field 'mcId'.
     */
    public void setMcId(
            final java.lang.String mcId) {
        this._mcId = mcId;
    }

    /**
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(
            final java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

}
