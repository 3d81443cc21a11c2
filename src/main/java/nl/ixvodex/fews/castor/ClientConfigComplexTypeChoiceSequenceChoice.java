package nl.ixvodex.fews.castor;

/**
 * Class ClientConfigComplexTypeChoiceSequenceChoice.
 */
public class ClientConfigComplexTypeChoiceSequenceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _connectionList;

    private nl.ixvodex.fews.castor.ClientConnectionGroup _clientConnectionGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClientConfigComplexTypeChoiceSequenceChoice() {
        super();
        this._connectionList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ClientConfigComplexTypeChoiceSequenceChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'clientConnectionGroup'.
     * 
     * @return the value of field 'ClientConnectionGroup'.
     */
    public nl.ixvodex.fews.castor.ClientConnectionGroup getClientConnectionGroup(
    ) {
        return this._clientConnectionGroup;
    }

    /**
     * Method getConnection.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ClientConnectionComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ClientConnectionComplexType getConnection(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._connectionList.size()) {
            throw new IndexOutOfBoundsException("getConnection: Index value '" + index + "' not in range [0.." + (this._connectionList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ClientConnectionComplexType) _connectionList.get(index);
    }

    /**
     * Method getConnectionCount.
     * 
     * @return the size of this collection
     */
    public int getConnectionCount(
    ) {
        return this._connectionList.size();
    }

}
