/*
 * Holds an archive database activity: an optional migration group reference and a
 * finalizeMigration flag. The flag is a primitive boolean paired with a presence field, so
 * hasFinalizeMigration can tell a stored false from a flag that was never set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ArchiveDatabaseActivityComplexType.
 * 
 * Bound through ArchiveDatabaseActivityComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ArchiveDatabaseActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _migrateArchiveDatabaseGroup.
     */
    private MigrateArchiveDatabaseGroup _migrateArchiveDatabaseGroup;

    /**
     * Field _finalizeMigration.
     */
    private boolean _finalizeMigration;

    /**
     * keeps track of state for field: _finalizeMigration
     */
    private boolean _has_finalizeMigration;


      //----------------/
     //- Constructors -/
    //----------------/

    public ArchiveDatabaseActivityComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public boolean getFinalizeMigration() {
        // Returns false both when false was set and when nothing was set. Call
        // hasFinalizeMigration to tell these cases apart.
        return this._finalizeMigration;
    }

    public MigrateArchiveDatabaseGroup getMigrateArchiveDatabaseGroup() {
        return this._migrateArchiveDatabaseGroup;
    }

    public boolean hasFinalizeMigration() {
        return this._has_finalizeMigration;
    }

    public void setFinalizeMigration(final boolean finalizeMigration) {
        this._finalizeMigration = finalizeMigration;
        // The presence flag becomes true on every call, even when false is passed, and no method
        // in this class sets it back.
        this._has_finalizeMigration = true;
    }

    public void setMigrateArchiveDatabaseGroup(final MigrateArchiveDatabaseGroup migrateArchiveDatabaseGroup) {
        this._migrateArchiveDatabaseGroup = migrateArchiveDatabaseGroup;
    }

}
