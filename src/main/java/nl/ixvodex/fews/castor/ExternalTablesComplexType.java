package nl.ixvodex.fews.castor;

/**
 * Class ExternalTablesComplexType.
 */
public class ExternalTablesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DatabaseChoice _databaseChoice;

    private nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence _externalTablesComplexTypeSequence;

    private nl.ixvodex.fews.castor.ExternalTablesComplexTypeChoice _externalTablesComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalTablesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExternalTablesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'databaseChoice'.
     * 
     * @return the value of field 'DatabaseChoice'.
     */
    public nl.ixvodex.fews.castor.DatabaseChoice getDatabaseChoice(
    ) {
        return this._databaseChoice;
    }

    /**
     * Returns the value of field 'externalTablesComplexTypeChoice'.
     * 
     * @return the value of field 'ExternalTablesComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ExternalTablesComplexTypeChoice getExternalTablesComplexTypeChoice(
    ) {
        return this._externalTablesComplexTypeChoice;
    }

    /**
     * Returns the value of field 'externalTablesComplexTypeSequence'.
     * 
     * @return the value of field 'ExternalTablesComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence getExternalTablesComplexTypeSequence(
    ) {
        return this._externalTablesComplexTypeSequence;
    }

    /**
     * Sets the value of field 'databaseChoice'.
     * 
     * @param databaseChoice the value of field 'databaseChoice'.
     */
    public void setDatabaseChoice(
            final nl.ixvodex.fews.castor.DatabaseChoice databaseChoice) {
        this._databaseChoice = databaseChoice;
    }

    /**
     * Sets the value of field 'externalTablesComplexTypeChoice'.
     * 
     * @param externalTablesComplexTypeChoice the value of field 'externalTablesComplexTypeChoice'.
     */
    public void setExternalTablesComplexTypeChoice(
            final nl.ixvodex.fews.castor.ExternalTablesComplexTypeChoice externalTablesComplexTypeChoice) {
        this._externalTablesComplexTypeChoice = externalTablesComplexTypeChoice;
    }

    /**
     * Sets the value of field 'externalTablesComplexTypeSequence'.
     * 
     * @param externalTablesComplexTypeSequence the value of field 'externalTablesComplexTypeSequence'.
     */
    public void setExternalTablesComplexTypeSequence(
            final nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence externalTablesComplexTypeSequence) {
        this._externalTablesComplexTypeSequence = externalTablesComplexTypeSequence;
    }

}
