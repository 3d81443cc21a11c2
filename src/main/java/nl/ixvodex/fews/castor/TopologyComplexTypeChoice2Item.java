package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Holds either a group id or a nodes element. Its descriptor declares these as alternatives.
 */
public class TopologyComplexTypeChoice2Item implements Serializable {

    /**
     * Both fields stay null until set, and null means the element is absent.
     */
    private String _groupId;

    private NodesComplexType _nodes;


    public TopologyComplexTypeChoice2Item() {
        super();
    }

    /**
     * Returns the value of field 'groupId'.
     * 
     * @return String
     * @return the value of field 'groupId'.
     */
    public String getGroupId(
    ) {
        return this._groupId;
    }

    /**
     * Returns the value of field 'nodes'.
     * 
     * @return NodesComplexType
     * @return the value of field 'nodes'.
     */
    public NodesComplexType getNodes(
    ) {
        return this._nodes;
    }

    /**
     * Sets the value of field 'groupId'.
     * 
     * @param groupId the value of field 'groupId'.
     */
    public void setGroupId(
            String groupId) {
        this._groupId = groupId;
    }

    /**
     * Sets the value of field 'nodes'.
     * 
     * @param nodes the value of field 'nodes'.
     */
    public void setNodes(
            NodesComplexType nodes) {
        this._nodes = nodes;
    }

}
