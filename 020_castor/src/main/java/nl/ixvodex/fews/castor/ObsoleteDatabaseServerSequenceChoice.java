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

}
