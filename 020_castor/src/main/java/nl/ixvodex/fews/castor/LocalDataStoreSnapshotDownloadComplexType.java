package nl.ixvodex.fews.castor;

/**
 * Class LocalDataStoreSnapshotDownloadComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class LocalDataStoreSnapshotDownloadComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _downloadEnabled.
     */
    private java.lang.Object _downloadEnabled;

    /**
     * Field _file.
     */
    private java.lang.String _file;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocalDataStoreSnapshotDownloadComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getDownloadEnabled() {
        return this._downloadEnabled;
    }

    public java.lang.String getFile() {
        return this._file;
    }

}
