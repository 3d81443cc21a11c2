package nl.ixvodex.fews.castor;

/**
 * Class NodesComplexTypeChoice.
 */
public class NodesComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.NodeComplexType> _nodeList;

    private java.util.List<nl.ixvodex.fews.castor.NodesComplexType> _nodesList;

    private nl.ixvodex.fews.castor.NodesComplexTypeChoiceItem _nodesComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public NodesComplexTypeChoice() {
        super();
        this._nodeList = new java.util.ArrayList<nl.ixvodex.fews.castor.NodeComplexType>();
        this._nodesList = new java.util.ArrayList<nl.ixvodex.fews.castor.NodesComplexType>();
    } //-- nl.ixvodex.fews.castor.NodesComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addNode.
     * 
     * @param vNode
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNode(
            final nl.ixvodex.fews.castor.NodeComplexType vNode)
    throws java.lang.IndexOutOfBoundsException {
        this._nodeList.add(vNode);
    }

    /**
     * Method addNodes.
     * 
     * @param vNodes
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNodes(
            final nl.ixvodex.fews.castor.NodesComplexType vNodes)
    throws java.lang.IndexOutOfBoundsException {
        this._nodesList.add(vNodes);
    }

    /**
     * Method getNode.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.NodeComplexType at the given index
     */
    public nl.ixvodex.fews.castor.NodeComplexType getNode(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._nodeList.size()) {
            throw new IndexOutOfBoundsException("getNode: Index value '" + index + "' not in range [0.." + (this._nodeList.size() - 1) + "]");
        }

        return this._nodeList.get(index);
    }

    /**
     * Method getNode.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.NodeComplexType[] getNode(
    ) {
        nl.ixvodex.fews.castor.NodeComplexType[] array = new nl.ixvodex.fews.castor.NodeComplexType[0];
        return this._nodeList.toArray(array);
    }

    /**
     * Method getNodeCount.
     * 
     * @return the size of this collection
     */
    public int getNodeCount(
    ) {
        return this._nodeList.size();
    }

    /**
     * Method getNodes.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.NodesComplexType at the given index
     */
    public nl.ixvodex.fews.castor.NodesComplexType getNodes(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._nodesList.size()) {
            throw new IndexOutOfBoundsException("getNodes: Index value '" + index + "' not in range [0.." + (this._nodesList.size() - 1) + "]");
        }

        return this._nodesList.get(index);
    }

    /**
     * Method getNodes.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.NodesComplexType[] getNodes(
    ) {
        nl.ixvodex.fews.castor.NodesComplexType[] array = new nl.ixvodex.fews.castor.NodesComplexType[0];
        return this._nodesList.toArray(array);
    }

    /**
     * Returns the value of field 'nodesComplexTypeChoiceItem'.
     * 
     * @return the value of field 'NodesComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.NodesComplexTypeChoiceItem getNodesComplexTypeChoiceItem(
    ) {
        return this._nodesComplexTypeChoiceItem;
    }

    /**
     * Method getNodesCount.
     * 
     * @return the size of this collection
     */
    public int getNodesCount(
    ) {
        return this._nodesList.size();
    }

    /**
     * Sets the value of field 'nodesComplexTypeChoiceItem'.
     * 
     * @param nodesComplexTypeChoiceItem the value of field 'nodesComplexTypeChoiceItem'.
     */
    public void setNodesComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.NodesComplexTypeChoiceItem nodesComplexTypeChoiceItem) {
        this._nodesComplexTypeChoiceItem = nodesComplexTypeChoiceItem;
    }

}
