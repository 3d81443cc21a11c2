package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesExportGeneralComplexTypeChoice2Sequence2.
 */
public class TimeSeriesExportGeneralComplexTypeChoice2Sequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.String> _backupServerUrlList;

    private int _connectionTimeOutMillis;

    /**
     * keeps track of state for field: _connectionTimeOutMillis
     */
    private boolean _has_connectionTimeOutMillis;

    private java.lang.String _serverUrl;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportGeneralComplexTypeChoice2Sequence2() {
        super();
        this._backupServerUrlList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2Sequence2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addBackupServerUrl.
     * 
     * @param vBackupServerUrl
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addBackupServerUrl(
            final java.lang.String vBackupServerUrl)
    throws java.lang.IndexOutOfBoundsException {
        this._backupServerUrlList.add(vBackupServerUrl);
    }

    /**
     */
    public void deleteConnectionTimeOutMillis(
    ) {
        this._has_connectionTimeOutMillis= false;
    }

    /**
     * Method getBackupServerUrl.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getBackupServerUrl(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._backupServerUrlList.toArray(array);
    }

    /**
     * Returns the value of field 'connectionTimeOutMillis'.
     * 
     * @return the value of field 'ConnectionTimeOutMillis'.
     */
    public int getConnectionTimeOutMillis(
    ) {
        return this._connectionTimeOutMillis;
    }

    /**
     * Returns the value of field 'serverUrl'.
     * 
     * @return the value of field 'ServerUrl'.
     */
    public java.lang.String getServerUrl(
    ) {
        return this._serverUrl;
    }

    /**
     * Method hasConnectionTimeOutMillis.
     * 
     * @return true if at least one ConnectionTimeOutMillis has been added
     */
    public boolean hasConnectionTimeOutMillis(
    ) {
        return this._has_connectionTimeOutMillis;
    }

    /**
     * Sets the value of field 'connectionTimeOutMillis'.
     * 
     * @param connectionTimeOutMillis the value of field 'connectionTimeOutMillis'.
     */
    public void setConnectionTimeOutMillis(
            final int connectionTimeOutMillis) {
        this._connectionTimeOutMillis = connectionTimeOutMillis;
        this._has_connectionTimeOutMillis = true;
    }

    /**
     * Sets the value of field 'serverUrl'.
     * 
     * @param serverUrl the value of field 'serverUrl'.
     */
    public void setServerUrl(
            final java.lang.String serverUrl) {
        this._serverUrl = serverUrl;
    }

}
