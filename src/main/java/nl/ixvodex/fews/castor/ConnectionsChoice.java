package nl.ixvodex.fews.castor;

/**
 * Class ConnectionsChoice.
 */
public class ConnectionsChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _connectionList;

    private nl.ixvodex.fews.castor.ServerConnectionGroup _serverConnectionGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConnectionsChoice() {
        super();
        this._connectionList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ConnectionsChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addConnection.
     * 
     * @param vConnection
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addConnection(
            final nl.ixvodex.fews.castor.ClientConnectionComplexType vConnection)
    throws java.lang.IndexOutOfBoundsException {
        this._connectionList.add(vConnection);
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
     * Method getConnection.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ClientConnectionComplexType[] getConnection(
    ) {
        nl.ixvodex.fews.castor.ClientConnectionComplexType[] array = new nl.ixvodex.fews.castor.ClientConnectionComplexType[0];
        return (nl.ixvodex.fews.castor.ClientConnectionComplexType[]) this._connectionList.toArray(array);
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

    /**
     * Returns the value of field 'serverConnectionGroup'.
     * 
     * @return the value of field 'ServerConnectionGroup'.
     */
    public nl.ixvodex.fews.castor.ServerConnectionGroup getServerConnectionGroup(
    ) {
        return this._serverConnectionGroup;
    }

    /**
     * Sets the value of field 'serverConnectionGroup'.
     * 
     * @param serverConnectionGroup the value of field 'serverConnectionGroup'.
     */
    public void setServerConnectionGroup(
            final nl.ixvodex.fews.castor.ServerConnectionGroup serverConnectionGroup) {
        this._serverConnectionGroup = serverConnectionGroup;
    }

}
