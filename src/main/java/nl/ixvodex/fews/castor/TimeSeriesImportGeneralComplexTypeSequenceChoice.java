package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeSequenceChoice.
 */
public class TimeSeriesImportGeneralComplexTypeSequenceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _encryptedPassword;

    private java.lang.String _password;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeSequenceChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequenceChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'encryptedPassword'.
     * 
     * @return the value of field 'EncryptedPassword'.
     */
    public java.lang.String getEncryptedPassword(
    ) {
        return this._encryptedPassword;
    }

    /**
     * Returns the value of field 'password'.
     * 
     * @return the value of field 'Password'.
     */
    public java.lang.String getPassword(
    ) {
        return this._password;
    }

    /**
     * Sets the value of field 'encryptedPassword'.
     * 
     * @param encryptedPassword the value of field 'encryptedPassword'.
     */
    public void setEncryptedPassword(
            final java.lang.String encryptedPassword) {
        this._encryptedPassword = encryptedPassword;
    }

    /**
     * Sets the value of field 'password'.
     * 
     * @param password the value of field 'password'.
     */
    public void setPassword(
            final java.lang.String password) {
        this._password = password;
    }

}
