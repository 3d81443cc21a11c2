package nl.ixvodex.fews.castor;

/**
 * Class DownloadFoldersComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class DownloadFoldersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _downloadFolderConfiguration.
     */
    private java.lang.String _downloadFolderConfiguration;

    /**
     * Field _downloadFolderEventAttachments.
     */
    private java.lang.String _downloadFolderEventAttachments;

    /**
     * Field _downloadFolderExternalForecasts.
     */
    private java.lang.String _downloadFolderExternalForecasts;

    /**
     * Field _downloadFolderForecasterNotes.
     */
    private java.lang.String _downloadFolderForecasterNotes;

    /**
     * Field _downloadFolderHistoricalEvents.
     */
    private java.lang.String _downloadFolderHistoricalEvents;

    /**
     * Field _downloadFolderObserved.
     */
    private java.lang.String _downloadFolderObserved;

    /**
     * Field _downloadFolderProducts.
     */
    private java.lang.String _downloadFolderProducts;

    /**
     * Field _downloadFolderRatingCurves.
     */
    private java.lang.String _downloadFolderRatingCurves;

    /**
     * Field _downloadFolderSimulated.
     */
    private java.lang.String _downloadFolderSimulated;

    /**
     * Field _downloadFolderSnapShots.
     */
    private java.lang.String _downloadFolderSnapShots;


      //----------------/
     //- Constructors -/
    //----------------/

    public DownloadFoldersComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getDownloadFolderConfiguration() {
        return this._downloadFolderConfiguration;
    }

    public java.lang.String getDownloadFolderEventAttachments() {
        return this._downloadFolderEventAttachments;
    }

    public java.lang.String getDownloadFolderExternalForecasts() {
        return this._downloadFolderExternalForecasts;
    }

    public java.lang.String getDownloadFolderForecasterNotes() {
        return this._downloadFolderForecasterNotes;
    }

    public java.lang.String getDownloadFolderHistoricalEvents() {
        return this._downloadFolderHistoricalEvents;
    }

    public java.lang.String getDownloadFolderObserved() {
        return this._downloadFolderObserved;
    }

    public java.lang.String getDownloadFolderProducts() {
        return this._downloadFolderProducts;
    }

    public java.lang.String getDownloadFolderRatingCurves() {
        return this._downloadFolderRatingCurves;
    }

    public java.lang.String getDownloadFolderSimulated() {
        return this._downloadFolderSimulated;
    }

    public java.lang.String getDownloadFolderSnapShots() {
        return this._downloadFolderSnapShots;
    }

}
