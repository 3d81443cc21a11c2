package nl.ixvodex.fews.castor;

/**
 * Class ClientConfigComplexTypeChoice.
 */
public class ClientConfigComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ConnectionsSequence _connectionsSequence;

    private java.lang.String _clientType;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClientConfigComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ClientConfigComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'clientType'.
     * 
     * @return the value of field 'ClientType'.
     */
    public java.lang.String getClientType(
    ) {
        return this._clientType;
    }

    /**
     * Returns the value of field 'connectionsSequence'.
     * 
     * @return the value of field 'ConnectionsSequence'.
     */
    public nl.ixvodex.fews.castor.ConnectionsSequence getConnectionsSequence(
    ) {
        return this._connectionsSequence;
    }

}
