package nl.ixvodex.fews.castor;

/**
 * Class SqlServerDboGroup.
 * 
 * Bound through SqlServerDboGroupDescriptor; fields and XML names follow the descriptor.
 */
public class SqlServerDboGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _dataFileDir.
     */
    private java.lang.String _dataFileDir;

    /**
     * Field _logFileDir.
     */
    private java.lang.String _logFileDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public SqlServerDboGroup() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getDataFileDir() {
        return this._dataFileDir;
    }

    public java.lang.String getLogFileDir() {
        return this._logFileDir;
    }

    public void setDataFileDir(final java.lang.String dataFileDir) {
        this._dataFileDir = dataFileDir;
    }

    public void setLogFileDir(final java.lang.String logFileDir) {
        this._logFileDir = logFileDir;
    }

}
