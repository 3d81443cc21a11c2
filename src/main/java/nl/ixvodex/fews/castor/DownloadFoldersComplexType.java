package nl.ixvodex.fews.castor;

/**
 * Class DownloadFoldersComplexType.
 */
public class DownloadFoldersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _downloadFolderObserved;

    private java.lang.String _downloadFolderSimulated;

    private java.lang.String _downloadFolderExternalForecasts;

    private java.lang.String _downloadFolderRatingCurves;

    private java.lang.String _downloadFolderHistoricalEvents;

    private java.lang.String _downloadFolderForecasterNotes;

    private java.lang.String _downloadFolderConfiguration;

    private java.lang.String _downloadFolderEventAttachments;

    private java.lang.String _downloadFolderSnapShots;

    private java.lang.String _downloadFolderProducts;


      //----------------/
     //- Constructors -/
    //----------------/

    public DownloadFoldersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DownloadFoldersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'downloadFolderConfiguration'.
     * 
     * @return the value of field 'DownloadFolderConfiguration'.
     */
    public java.lang.String getDownloadFolderConfiguration(
    ) {
        return this._downloadFolderConfiguration;
    }

    /**
     * Returns the value of field 'downloadFolderEventAttachments'.
     * 
     * @return the value of field 'DownloadFolderEventAttachments'.
     */
    public java.lang.String getDownloadFolderEventAttachments(
    ) {
        return this._downloadFolderEventAttachments;
    }

    /**
     * Returns the value of field 'downloadFolderExternalForecasts'.
     * 
     * @return the value of field 'DownloadFolderExternalForecasts'.
     */
    public java.lang.String getDownloadFolderExternalForecasts(
    ) {
        return this._downloadFolderExternalForecasts;
    }

    /**
     * Returns the value of field 'downloadFolderForecasterNotes'.
     * 
     * @return the value of field 'DownloadFolderForecasterNotes'.
     */
    public java.lang.String getDownloadFolderForecasterNotes(
    ) {
        return this._downloadFolderForecasterNotes;
    }

    /**
     * Returns the value of field 'downloadFolderHistoricalEvents'.
     * 
     * @return the value of field 'DownloadFolderHistoricalEvents'.
     */
    public java.lang.String getDownloadFolderHistoricalEvents(
    ) {
        return this._downloadFolderHistoricalEvents;
    }

    /**
     * Returns the value of field 'downloadFolderObserved'.
     * 
     * @return the value of field 'DownloadFolderObserved'.
     */
    public java.lang.String getDownloadFolderObserved(
    ) {
        return this._downloadFolderObserved;
    }

    /**
     * Returns the value of field 'downloadFolderProducts'.
     * 
     * @return the value of field 'DownloadFolderProducts'.
     */
    public java.lang.String getDownloadFolderProducts(
    ) {
        return this._downloadFolderProducts;
    }

    /**
     * Returns the value of field 'downloadFolderRatingCurves'.
     * 
     * @return the value of field 'DownloadFolderRatingCurves'.
     */
    public java.lang.String getDownloadFolderRatingCurves(
    ) {
        return this._downloadFolderRatingCurves;
    }

    /**
     * Returns the value of field 'downloadFolderSimulated'.
     * 
     * @return the value of field 'DownloadFolderSimulated'.
     */
    public java.lang.String getDownloadFolderSimulated(
    ) {
        return this._downloadFolderSimulated;
    }

    /**
     * Returns the value of field 'downloadFolderSnapShots'.
     * 
     * @return the value of field 'DownloadFolderSnapShots'.
     */
    public java.lang.String getDownloadFolderSnapShots(
    ) {
        return this._downloadFolderSnapShots;
    }

    /**
     * Sets the value of field 'downloadFolderObserved'.
     * 
     * @param downloadFolderObserved the value of field 'downloadFolderObserved'.
     */
    public void setDownloadFolderObserved(
            final java.lang.String downloadFolderObserved) {
        this._downloadFolderObserved = downloadFolderObserved;
    }

    /**
     * Sets the value of field 'downloadFolderSimulated'.
     * 
     * @param downloadFolderSimulated the value of field 'downloadFolderSimulated'.
     */
    public void setDownloadFolderSimulated(
            final java.lang.String downloadFolderSimulated) {
        this._downloadFolderSimulated = downloadFolderSimulated;
    }

    /**
     * Sets the value of field 'downloadFolderExternalForecasts'.
     * 
     * @param downloadFolderExternalForecasts the value of field 'downloadFolderExternalForecasts'.
     */
    public void setDownloadFolderExternalForecasts(
            final java.lang.String downloadFolderExternalForecasts) {
        this._downloadFolderExternalForecasts = downloadFolderExternalForecasts;
    }

    /**
     * Sets the value of field 'downloadFolderRatingCurves'.
     * 
     * @param downloadFolderRatingCurves the value of field 'downloadFolderRatingCurves'.
     */
    public void setDownloadFolderRatingCurves(
            final java.lang.String downloadFolderRatingCurves) {
        this._downloadFolderRatingCurves = downloadFolderRatingCurves;
    }

    /**
     * Sets the value of field 'downloadFolderHistoricalEvents'.
     * 
     * @param downloadFolderHistoricalEvents the value of field 'downloadFolderHistoricalEvents'.
     */
    public void setDownloadFolderHistoricalEvents(
            final java.lang.String downloadFolderHistoricalEvents) {
        this._downloadFolderHistoricalEvents = downloadFolderHistoricalEvents;
    }

    /**
     * Sets the value of field 'downloadFolderForecasterNotes'.
     * 
     * @param downloadFolderForecasterNotes the value of field 'downloadFolderForecasterNotes'.
     */
    public void setDownloadFolderForecasterNotes(
            final java.lang.String downloadFolderForecasterNotes) {
        this._downloadFolderForecasterNotes = downloadFolderForecasterNotes;
    }

    /**
     * Sets the value of field 'downloadFolderConfiguration'.
     * 
     * @param downloadFolderConfiguration the value of field 'downloadFolderConfiguration'.
     */
    public void setDownloadFolderConfiguration(
            final java.lang.String downloadFolderConfiguration) {
        this._downloadFolderConfiguration = downloadFolderConfiguration;
    }

    /**
     * Sets the value of field 'downloadFolderEventAttachments'.
     * 
     * @param downloadFolderEventAttachments the value of field 'downloadFolderEventAttachments'.
     */
    public void setDownloadFolderEventAttachments(
            final java.lang.String downloadFolderEventAttachments) {
        this._downloadFolderEventAttachments = downloadFolderEventAttachments;
    }

    /**
     * Sets the value of field 'downloadFolderSnapShots'.
     * 
     * @param downloadFolderSnapShots the value of field 'downloadFolderSnapShots'.
     */
    public void setDownloadFolderSnapShots(
            final java.lang.String downloadFolderSnapShots) {
        this._downloadFolderSnapShots = downloadFolderSnapShots;
    }

    /**
     * Sets the value of field 'downloadFolderProducts'.
     * 
     * @param downloadFolderProducts the value of field 'downloadFolderProducts'.
     */
    public void setDownloadFolderProducts(
            final java.lang.String downloadFolderProducts) {
        this._downloadFolderProducts = downloadFolderProducts;
    }

}
