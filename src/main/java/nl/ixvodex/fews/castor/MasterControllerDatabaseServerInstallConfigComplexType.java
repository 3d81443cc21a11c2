/*
 * Holds one configuration record: a string id, an optional int database id, a database server
 * connection object and a choice object with the installation group. The getters and setters only
 * read and write fields, without checks or copies, so every reference is stored as given, null
 * included. The int id is a primitive, so a separate presence flag records whether it was ever
 * set. Nothing here links the fields to each other.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MasterControllerDatabaseServerInstallConfigComplexType.
 * 
 * Bound through MasterControllerDatabaseServerInstallConfigComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class MasterControllerDatabaseServerInstallConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _databaseIntId.
     */
    private int _databaseIntId;

    /**
     * keeps track of state for field: _databaseIntId
     */
    private boolean _has_databaseIntId;

    /**
     * Field _databaseServer.
     */
    private DatabaseServerConnectionConfigComplexType _databaseServer;

    /**
     * Field _masterControllerDatabaseServerInstallConfigComplexTypeChoice.
     */
    private MasterControllerDatabaseServerInstallConfigComplexTypeChoice _masterControllerDatabaseServerInstallConfigComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public MasterControllerDatabaseServerInstallConfigComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public int getDatabaseIntId() {
        // Returns 0 when the value was never set, because an int field starts at 0. Check
        // hasDatabaseIntId to tell that case from an explicit 0.
        return this._databaseIntId;
    }

    public DatabaseServerConnectionConfigComplexType getDatabaseServer() {
        return this._databaseServer;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public MasterControllerDatabaseServerInstallConfigComplexTypeChoice getMasterControllerDatabaseServerInstallConfigComplexTypeChoice() {
        return this._masterControllerDatabaseServerInstallConfigComplexTypeChoice;
    }

    public boolean hasDatabaseIntId() {
        // False on a new object. It turns true on the first setDatabaseIntId and stays true,
        // because no method here clears it.
        return this._has_databaseIntId;
    }

    public void setDatabaseIntId(final int databaseIntId) {
        this._databaseIntId = databaseIntId;
        // The value and the flag are written together. Without this write, hasDatabaseIntId would
        // stay false after an explicit value.
        this._has_databaseIntId = true;
    }

    public void setDatabaseServer(final DatabaseServerConnectionConfigComplexType databaseServer) {
        this._databaseServer = databaseServer;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setMasterControllerDatabaseServerInstallConfigComplexTypeChoice(final MasterControllerDatabaseServerInstallConfigComplexTypeChoice masterControllerDatabaseServerInstallConfigComplexTypeChoice) {
        // Replaces the whole choice object. A null argument leaves the record with no installation
        // group.
        this._masterControllerDatabaseServerInstallConfigComplexTypeChoice = masterControllerDatabaseServerInstallConfigComplexTypeChoice;
    }

}
