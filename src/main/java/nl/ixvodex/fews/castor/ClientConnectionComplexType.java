package nl.ixvodex.fews.castor;

/**
 * Class ClientConnectionComplexType.
 */
public class ClientConnectionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _synchProfileIdList;

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.ServerConnectionGroup _serverConnectionGroup;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.ClientConnectionGroup _clientConnectionGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClientConnectionComplexType() {
        super();
        this._synchProfileIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ClientConnectionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSynchProfileId.
     * 
     * @param vSynchProfileId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSynchProfileId(
            final java.lang.String vSynchProfileId)
    throws java.lang.IndexOutOfBoundsException {
        this._synchProfileIdList.add(vSynchProfileId);
    }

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
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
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
     * Method getSynchProfileId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getSynchProfileId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._synchProfileIdList.toArray(array);
    }

    /**
     * Method getSynchProfileIdCount.
     * 
     * @return the size of this collection
     */
    public int getSynchProfileIdCount(
    ) {
        return this._synchProfileIdList.size();
    }

    /**
     * Sets the value of field 'clientConnectionGroup'.
     * 
     * @param clientConnectionGroup the value of field 'clientConnectionGroup'.
     */
    public void setClientConnectionGroup(
            final nl.ixvodex.fews.castor.ClientConnectionGroup clientConnectionGroup) {
        this._clientConnectionGroup = clientConnectionGroup;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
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
