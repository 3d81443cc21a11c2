package nl.ixvodex.fews.castor;

/**
 * Class ConnectionsSequence.
 */
public class ConnectionsSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private long _localCacheSizeMB;

    /**
     * keeps track of state for field: _localCacheSizeMB
     */
    private boolean _hasLocalCacheSizeMB;

    private nl.ixvodex.fews.castor.ConnectionsSequenceChoice _connectionsSequenceChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConnectionsSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ConnectionsSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'connectionsSequenceChoice'.
     * 
     * @return the value of field 'ConnectionsSequenceChoice'.
     */
    public nl.ixvodex.fews.castor.ConnectionsSequenceChoice getConnectionsSequenceChoice(
    ) {
        return this._connectionsSequenceChoice;
    }

    /**
     * Returns the value of field 'localCacheSizeMB'.
     * 
     * @return the value of field 'LocalCacheSizeMB'.
     */
    public long getLocalCacheSizeMB(
    ) {
        return this._localCacheSizeMB;
    }

    /**
     * Method hasLocalCacheSizeMB.
     * 
     * @return true if at least one LocalCacheSizeMB has been added
     */
    public boolean hasLocalCacheSizeMB(
    ) {
        return this._hasLocalCacheSizeMB;
    }

}
