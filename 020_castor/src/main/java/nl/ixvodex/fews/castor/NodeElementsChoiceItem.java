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

    private java.lang.String _workflowElements;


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
    public java.lang.String getWorkflowElements(
    ) {
        return this._workflowElements;
    }

}
