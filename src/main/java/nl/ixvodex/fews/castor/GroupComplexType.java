package nl.ixvodex.fews.castor;

/**
 * Class GroupComplexType.
 */
public class GroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.util.ArrayList _nodesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public GroupComplexType() {
        super();
        this._nodesList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.GroupComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Method getNodes.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.NodesComplexType at the given index
     */
    public nl.ixvodex.fews.castor.NodesComplexType getNodes(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._nodesList.size()) {
            throw new IndexOutOfBoundsException("getNodes: Index value '" + index + "' not in range [0.." + (this._nodesList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.NodesComplexType) _nodesList.get(index);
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

}
