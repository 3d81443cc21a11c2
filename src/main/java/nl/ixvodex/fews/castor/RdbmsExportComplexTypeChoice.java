package nl.ixvodex.fews.castor;

/**
 * Class RdbmsExportComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class RdbmsExportComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _encryptedPassword.
     */
    private java.lang.String _encryptedPassword;

    /**
     * Field _password.
     */
    private java.lang.String _password;


      //----------------/
     //- Constructors -/
    //----------------/

    public RdbmsExportComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getEncryptedPassword() {
        return this._encryptedPassword;
    }

    public java.lang.String getPassword() {
        return this._password;
    }


    public void setEncryptedPassword(java.lang.String encryptedPassword) {
        this._encryptedPassword = encryptedPassword;
    }

    public void setPassword(java.lang.String password) {
        this._password = password;
    }
}
