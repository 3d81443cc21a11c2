package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesExportGeneralComplexTypeChoice4.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class TimeSeriesExportGeneralComplexTypeChoice4 implements java.io.Serializable {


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
    private nl.ixvodex.fews.castor.EmptyElement _disableDataFeedInfo;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportGeneralComplexTypeChoice4() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getDataFeedId() {
        return this._dataFeedId;
    }

    public nl.ixvodex.fews.castor.EmptyElement getDisableDataFeedInfo() {
        return this._disableDataFeedInfo;
    }

}
