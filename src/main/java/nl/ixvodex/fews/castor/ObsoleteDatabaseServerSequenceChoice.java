package nl.ixvodex.fews.castor;

/**
 * Class ObsoleteDatabaseServerSequenceChoice.
 */
public class ObsoleteDatabaseServerSequenceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _dbInstanceEncryptedPassword;

    private java.lang.String _dbInstancePassword;


      //----------------/
     //- Constructors -/
    //----------------/

    public ObsoleteDatabaseServerSequenceChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequenceChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dbInstanceEncryptedPassword'.
     * 
     * @return the value of field 'DbInstanceEncryptedPassword'.
     */
    public java.lang.String getDbInstanceEncryptedPassword(
    ) {
        return this._dbInstanceEncryptedPassword;
    }

    /**
     * Returns the value of field 'dbInstancePassword'.
     * 
     * @return the value of field 'DbInstancePassword'.
     */
    public java.lang.String getDbInstancePassword(
    ) {
        return this._dbInstancePassword;
    }

    /**
     * Sets the value of field 'dbInstanceEncryptedPassword'.
     * 
     * @param dbInstanceEncryptedPassword the value of field 'dbInstanceEncryptedPassword'.
     */
    public void setDbInstanceEncryptedPassword(
            final java.lang.String dbInstanceEncryptedPassword) {
        this._dbInstanceEncryptedPassword = dbInstanceEncryptedPassword;
    }

    /**
     * Sets the value of field 'dbInstancePassword'.
     * 
     * @param dbInstancePassword the value of field 'dbInstancePassword'.
     */
    public void setDbInstancePassword(
            final java.lang.String dbInstancePassword) {
        this._dbInstancePassword = dbInstancePassword;
    }

}
