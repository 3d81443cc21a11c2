package nl.ixvodex.fews.castor;

/**
 * Class PersistentIdsCsvFileComplexType.
 */
public class PersistentIdsCsvFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _charset;

    private java.lang.String _configId;

    private java.lang.String _file;

    private java.lang.String _persistentId;


      //----------------/
     //- Constructors -/
    //----------------/

    public PersistentIdsCsvFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PersistentIdsCsvFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'charset'.
     * 
     * @return the value of field 'Charset'.
     */
    public java.lang.String getCharset(
    ) {
        return this._charset;
    }

    /**
     * Returns the value of field 'configId'.
     * 
     * @return the value of field 'ConfigId'.
     */
    public java.lang.String getConfigId(
    ) {
        return this._configId;
    }

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public java.lang.String getFile(
    ) {
        return this._file;
    }

    /**
     * Returns the value of field 'persistentId'.
     * 
     * @return the value of field 'PersistentId'.
     */
    public java.lang.String getPersistentId(
    ) {
        return this._persistentId;
    }

    /**
     * Sets the value of field 'charset'.
     * 
     * @param charset the value of field 'charset'.
     */
    public void setCharset(
            final java.lang.String charset) {
        this._charset = charset;
    }

    /**
     * Sets the value of field 'configId'.
     * 
     * @param configId the value of field 'configId'.
     */
    public void setConfigId(
            final java.lang.String configId) {
        this._configId = configId;
    }

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(
            final java.lang.String file) {
        this._file = file;
    }

    /**
     * Sets the value of field 'persistentId'.
     * 
     * @param persistentId the value of field 'persistentId'.
     */
    public void setPersistentId(
            final java.lang.String persistentId) {
        this._persistentId = persistentId;
    }

}
