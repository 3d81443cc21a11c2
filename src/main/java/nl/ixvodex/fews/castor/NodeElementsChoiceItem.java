package nl.ixvodex.fews.castor;

/**
 * Class NodeElementsChoiceItem.
 */
public class NodeElementsChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WorkflowNodeComplexType _node;

    private java.lang.String _nodeId;

    private nl.ixvodex.fews.castor.WorkflowElements _workflowElements;


      //----------------/
     //- Constructors -/
    //----------------/

    public NodeElementsChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.NodeElementsChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'node'.
     * 
     * @return the value of field 'Node'.
     */
    public nl.ixvodex.fews.castor.WorkflowNodeComplexType getNode(
    ) {
        return this._node;
    }

    /**
     * Returns the value of field 'nodeId'.
     * 
     * @return the value of field 'NodeId'.
     */
    public java.lang.String getNodeId(
    ) {
        return this._nodeId;
    }

    /**
     * Returns the value of field 'workflowElements'.
     * 
     * @return the value of field 'WorkflowElements'.
     */
    public nl.ixvodex.fews.castor.WorkflowElements getWorkflowElements(
    ) {
        return this._workflowElements;
    }

    /**
     * Sets the value of field 'node'.
     * 
     * @param node the value of field 'node'.
     */
    public void setNode(
            final nl.ixvodex.fews.castor.WorkflowNodeComplexType node) {
        this._node = node;
    }

    /**
     * Sets the value of field 'nodeId'.
     * 
     * @param nodeId the value of field 'nodeId'.
     */
    public void setNodeId(
            final java.lang.String nodeId) {
        this._nodeId = nodeId;
    }

    /**
     * Sets the value of field 'workflowElements'.
     * 
     * @param workflowElements the value of field 'workflowElements'.
     */
    public void setWorkflowElements(
            final nl.ixvodex.fews.castor.WorkflowElements workflowElements) {
        this._workflowElements = workflowElements;
    }

}
