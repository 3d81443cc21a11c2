package nl.ixvodex.fews.castor;

/**
 * Class NodesComplexTypeChoiceItem.
 */
public class NodesComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _groupId;

    private nl.ixvodex.fews.castor.NodeComplexType _node;

    private nl.ixvodex.fews.castor.NodesComplexType _nodes;


      //----------------/
     //- Constructors -/
    //----------------/

    public NodesComplexTypeChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.NodesComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'groupId'.
     * 
     * @return the value of field 'GroupId'.
     */
    public java.lang.String getGroupId(
    ) {
        return this._groupId;
    }

    /**
     * Returns the value of field 'node'.
     * 
     * @return the value of field 'Node'.
     */
    public nl.ixvodex.fews.castor.NodeComplexType getNode(
    ) {
        return this._node;
    }

    /**
     * Returns the value of field 'nodes'.
     * 
     * @return the value of field 'Nodes'.
     */
    public nl.ixvodex.fews.castor.NodesComplexType getNodes(
    ) {
        return this._nodes;
    }

    /**
     * Sets the value of field 'groupId'.
     * 
     * @param groupId the value of field 'groupId'.
     */
    public void setGroupId(
            final java.lang.String groupId) {
        this._groupId = groupId;
    }

    /**
     * Sets the value of field 'node'.
     * 
     * @param node the value of field 'node'.
     */
    public void setNode(
            final nl.ixvodex.fews.castor.NodeComplexType node) {
        this._node = node;
    }

    /**
     * Sets the value of field 'nodes'.
     * 
     * @param nodes the value of field 'nodes'.
     */
    public void setNodes(
            final nl.ixvodex.fews.castor.NodesComplexType nodes) {
        this._nodes = nodes;
    }

}
