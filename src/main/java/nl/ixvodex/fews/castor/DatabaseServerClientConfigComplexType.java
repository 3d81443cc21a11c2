package nl.ixvodex.fews.castor;

/**
 * Class DatabaseServerClientConfigComplexType.
 */
public class DatabaseServerClientConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequence _obsoleteDatabaseServerSequence;

    private nl.ixvodex.fews.castor.DatabaseServerSequence _databaseServerSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public DatabaseServerClientConfigComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'databaseServerSequence'.
     * 
     * @return the value of field 'DatabaseServerSequence'.
     */
    public nl.ixvodex.fews.castor.DatabaseServerSequence getDatabaseServerSequence(
    ) {
        return this._databaseServerSequence;
    }

    /**
     * Returns the value of field 'obsoleteDatabaseServerSequence'.
     * 
     * @return the value of field 'ObsoleteDatabaseServerSequence'.
     */
    public nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequence getObsoleteDatabaseServerSequence(
    ) {
        return this._obsoleteDatabaseServerSequence;
    }

    /**
     * Sets the value of field 'databaseServerSequence'.
     * 
     * @param databaseServerSequence the value of field 'databaseServerSequence'.
     */
    public void setDatabaseServerSequence(
            final nl.ixvodex.fews.castor.DatabaseServerSequence databaseServerSequence) {
        this._databaseServerSequence = databaseServerSequence;
    }

    /**
     * Sets the value of field 'obsoleteDatabaseServerSequence'.
     * 
     * @param obsoleteDatabaseServerSequence the value of field 'obsoleteDatabaseServerSequence'.
     */
    public void setObsoleteDatabaseServerSequence(
            final nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequence obsoleteDatabaseServerSequence) {
        this._obsoleteDatabaseServerSequence = obsoleteDatabaseServerSequence;
    }

}
