package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice7.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class TimeSeriesImportGeneralComplexTypeChoice7 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _dataFeedId.
     */
    private java.lang.String _dataFeedId;

    /**
     * Field _disableDataFeedInfo.
     */
    private java.lang.Object _disableDataFeedInfo;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice7() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getDataFeedId() {
        return this._dataFeedId;
    }

    public java.lang.Object getDisableDataFeedInfo() {
        return this._disableDataFeedInfo;
    }

    public void setDataFeedId(final java.lang.String dataFeedId) {
        this._dataFeedId = dataFeedId;
    }

    public void setDisableDataFeedInfo(final java.lang.Object disableDataFeedInfo) {
        this._disableDataFeedInfo = disableDataFeedInfo;
    }

}
