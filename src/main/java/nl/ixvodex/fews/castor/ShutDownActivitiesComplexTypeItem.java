package nl.ixvodex.fews.castor;

/**
 * Class ShutDownActivitiesComplexTypeItem.
 */
public class ShutDownActivitiesComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PurgeActivityComplexType _purgeActivity;

    private nl.ixvodex.fews.castor.UnzipActivityComplexType _unzipActivity;

    private nl.ixvodex.fews.castor.ZipActivityComplexType _zipActivity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShutDownActivitiesComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.ShutDownActivitiesComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'purgeActivity'.
     * 
     * @return the value of field 'PurgeActivity'.
     */
    public nl.ixvodex.fews.castor.PurgeActivityComplexType getPurgeActivity(
    ) {
        return this._purgeActivity;
    }

    /**
     * Returns the value of field 'unzipActivity'.
     * 
     * @return the value of field 'UnzipActivity'.
     */
    public nl.ixvodex.fews.castor.UnzipActivityComplexType getUnzipActivity(
    ) {
        return this._unzipActivity;
    }

    /**
     * Returns the value of field 'zipActivity'.
     * 
     * @return the value of field 'ZipActivity'.
     */
    public nl.ixvodex.fews.castor.ZipActivityComplexType getZipActivity(
    ) {
        return this._zipActivity;
    }

    /**
     * Sets the value of field 'purgeActivity'.
     * 
     * @param purgeActivity the value of field 'purgeActivity'.
     */
    public void setPurgeActivity(
            final nl.ixvodex.fews.castor.PurgeActivityComplexType purgeActivity) {
        this._purgeActivity = purgeActivity;
    }

    /**
     * Sets the value of field 'unzipActivity'.
     * 
     * @param unzipActivity the value of field 'unzipActivity'.
     */
    public void setUnzipActivity(
            final nl.ixvodex.fews.castor.UnzipActivityComplexType unzipActivity) {
        this._unzipActivity = unzipActivity;
    }

    /**
     * Sets the value of field 'zipActivity'.
     * 
     * @param zipActivity the value of field 'zipActivity'.
     */
    public void setZipActivity(
            final nl.ixvodex.fews.castor.ZipActivityComplexType zipActivity) {
        this._zipActivity = zipActivity;
    }

}
